package sellerio.reportdesigner.designer;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JTabbedPane;
import sellerio.common.swing.OpenFileDialog;
import sellerio.common.swing.OverWriteDialog;
import sellerio.common.util.internal.FileInMemTable;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.ColumnHeader;
import sellerio.reportdesigner.ReportElements.RBColumnHeader;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportChartObject;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportRTFObject;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTableElement;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.ReportElements.TableOfContents;
import sellerio.reportdesigner.report.DHTMLReport;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.SaveReport;
import sellerio.reportdesigner.report.WriteDataFile;
import sellerio.reportdesigner.util.ColInfo;
import sellerio.reportdesigner.util.IReportMain;

/**
 * Frame that contains a designer for report document.
 *
 */
public class ReportMain extends javax.swing.JFrame implements WindowListener, javax.swing.event.ChangeListener, KeyListener, IReportMain {

    private static final Logger LOGGER = Logger.getLogger(ReportMain.class.getName());
    public Report report;
    private FileInMemTable subFilesTable = new FileInMemTable();
    private String title = SaveReport.VERSIONNAME;
    JTabbedPane reportDesignerPane;
    public ReportMenuBar menuBar;
    public DesignPanel designPanel;
    ReportElement selectedObject;
    ReportElementPanel selectedPanel;
    public boolean isDesignMode = true;
    /**
     * Created on first use and reused afterwards.
     */
    private MasterSectionDialog masterSectionDialog = null;
    /**
     * Index i in this vector lines up with tab i + 1 of reportDesignerPane (see setEltText).
     */
    protected Vector<SubReportObject> subReports = new Vector<SubReportObject>();

    /**
     *Export all style sheet info into an .css file
     */
    public void exportStyleSheet() {
        DHTMLReport export = new DHTMLReport(report);
        ByteArrayOutputStream outstream = new ByteArrayOutputStream(2048);
        try {
            String cssDir = getBrowseDirectories().getCSSDir();
            OpenFileDialog fdlg = new OpenFileDialog(this, LanguageEncoder.getText("Export Style Sheet"), cssDir, new String[]{"CSS"}, cssDir);
            fdlg.setVisible(true);
            String selectedFile = fdlg.getSelectedFile();
            if (selectedFile == null) {
                return;
            }
            // The chosen directory is remembered before the overwrite prompt, so it is kept even
            // if the user declines to overwrite. Cancelling the file dialog returns before this,
            // so the directory is not stored.
            getBrowseDirectories().setCSSDir(fdlg.getCurrentDirectory());
            // The extension test ignores case. "style.CSS" is kept as is, while "style" becomes
            // "style.css".
            if (!selectedFile.toUpperCase().endsWith(".CSS")) {
                selectedFile += ".css";
            }
            if (!OverWriteDialog.continueSave(this, selectedFile)) {
                return;
            }
            // The stylesheet is built fully in memory and flushed before its bytes are passed to
            // WriteDataFile along with the sub-file table.
            PrintStream out = new PrintStream(outstream);
            out.print(export.writeStyleSheet());
            out.flush();
            out.close();
            WriteDataFile wdfile = new WriteDataFile();
            wdfile.output(subFilesTable, outstream.toByteArray(), selectedFile);
        } catch (IOException ex) {
            LOGGER.log(Level.FINE, "Failed to export style sheet", ex);
            errorMessage(ex.getMessage());
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, "Failed to export style sheet", ex);
            errorMessage(ex.getMessage());
        } finally {
            try {
                outstream.close();
            } catch (IOException ex) {
                LOGGER.log(Level.FINE, "Cannot close output stream", ex);
                errorMessage(ex.getMessage());
            }
        }

    }

    /**
     * This is use to set report elements dual colors
     */
    public void setEltDualColors() {
        // In group-format mode no column needs to be selected, and that mode takes precedence over
        // the current selection.
        if ((selectedObject == null || !(selectedObject instanceof ReportColumn)) && (!groupFormatFlag())) {
            new JMessageDialog(this,
                    LanguageEncoder.getText("Warning"),
                    LanguageEncoder.getText("Please select a column first!"));
            return;
        }
        if (groupFormatFlag()) {
            ReportColumn initColumn = designPanel.rulerPanel.groupFormatDualColorsInitColumn();
            DualColorsDialog secDialog = new DualColorsDialog(this, initColumn);
            secDialog.setVisible(true);
            if (secDialog.isModified() == false) {
                return;
            }
            // In group-format mode the values go to the ruler panel's group columns, and no single
            // panel is repainted.
            designPanel.rulerPanel.groupFormatSetColumnDualColors(secDialog.getRowIndex(),
                    secDialog.getRowBreak(),
                    secDialog.getDualColorColInfoIndex(),
                    secDialog.getBackgroundColor(),
                    secDialog.getFontColor(),
                    secDialog.getFontStyle(),
                    secDialog.isUnderline());
            setModified();
        } else {
            ReportColumn col = (ReportColumn) selectedObject;
            DualColorsDialog secDialog = new DualColorsDialog(this, col);
            secDialog.setVisible(true);
            if (secDialog.isModified() == false) {
                return;
            }
            // Settings are applied only when the dialog reports a change. A cancelled dialog
            // leaves the column untouched.
            col.setAlternateRow(secDialog.getRowIndex());
            col.setDualColorOnRowBreak(secDialog.getRowBreak());
            col.setDualColorColInfoIndex(secDialog.getDualColorColInfoIndex());
            col.setBgColor2(secDialog.getBackgroundColor());
            col.setFontColor2(secDialog.getFontColor());
            col.setFont2(secDialog.getFontStyle());
            col.setStyleName2(secDialog.getStyleName());
            col.setUnderline2(secDialog.isUnderline());
            setModified();
            repaintPanel(selectedPanel);
        }
    }

    public void setEltFont() {
        if ((selectedObject == null || (!(selectedObject instanceof ReportCell) && !(selectedObject instanceof ReportColumn))) && (!groupFormatFlag())) {
            new JMessageDialog(this,
                    LanguageEncoder.getText("Warning"),
                    LanguageEncoder.getText("Please select an object first!"));
            return;
        }
        SetFontDialog setFontDialog = new SetFontDialog(this);
        setFontDialog.setVisible(true);
    }

    public void setEltLineThickness() {
        if ((selectedObject == null) && (!groupFormatFlag())) {
            new JMessageDialog(this,
                    LanguageEncoder.getText("Warning"),
                    LanguageEncoder.getText("Please select an object first!"));
            return;
        }
        // In group-format mode the border dialog opens whatever is selected. The line and grid
        // check below applies only outside that mode.
        if (groupFormatFlag()) {
            SetBorderDialog setBorderDialog = new SetBorderDialog(this, true);
            setBorderDialog.setVisible(true);
            return;
        }
        if (!(selectedObject instanceof ReportLine || selectedObject instanceof ReportGrid)) {
            new JMessageDialog(this,
                    LanguageEncoder.getText("Warning"),
                    LanguageEncoder.getText("Please select a Line object first!"));
            return;
        }
        SetBorderDialog setBorderDialog = new SetBorderDialog(this, true);
        setBorderDialog.setVisible(true);
    }

    public void setEltBorder() {
        if ((selectedObject == null || (!(selectedObject instanceof ReportCell || selectedObject instanceof ReportColumn))) && (!groupFormatFlag())) {
            new JMessageDialog(this,
                    LanguageEncoder.getText("Warning"),
                    LanguageEncoder.getText("Please select an object first!"));
            return;
        }
        if (groupFormatFlag()) {
            SetBorderDialog setBorderDialog = new SetBorderDialog(this, false);
            setBorderDialog.setVisible(true);
            return;
        }
        if (selectedObject instanceof ReportLine || selectedObject instanceof ReportGrid) {
            this.setEltLineThickness();
            return;
        }
        if (selectedObject instanceof TableOfContents) {
            new JMessageDialog(this,
                    LanguageEncoder.getText("Warning"),
                    LanguageEncoder.getText("'Border' option is not available for TableOfContents!"));
            return;
        }
        SetBorderDialog setBorderDialog = new SetBorderDialog(this, false);
        setBorderDialog.setVisible(true);
    }

    public void setEltRotation() {
        if ((selectedObject == null || !(selectedObject instanceof ReportCell || selectedObject instanceof ReportColumn)) && (!groupFormatFlag())) {
            new JMessageDialog(this,
                    LanguageEncoder.getText("Warning"),
                    LanguageEncoder.getText("Please select a cell / column first!"));
            return;
        }
        // The lock check also runs in group-format mode whenever something is selected. With
        // nothing selected, the dialog receives null.
        if (selectedObject != null && selectedObject.isLocked()) {
            new JMessageDialog(this,
                    LanguageEncoder.getText("Warning"),
                    LanguageEncoder.getText("The position of this element is locked!"));
            return;
        }
        RotationDialog rotationDialog = new RotationDialog(this, selectedObject);
        rotationDialog.setVisible(true);
    }

    /**
     * With no row given, row 0 is used.
     */
    public void setEltBounds() {
        setEltBounds(0);
    }

    public void setEltBounds(int row) {
        if ((selectedObject == null || !(selectedObject instanceof ReportCell || selectedObject instanceof ReportColumn)) && (!groupFormatFlag())) {
            new JMessageDialog(this,
                    LanguageEncoder.getText("Warning"),
                    LanguageEncoder.getText("Please select a cell / column first!"));
            return;
        }
        if (selectedObject != null && selectedObject.isLocked()) {
            new JMessageDialog(this,
                    LanguageEncoder.getText("Warning"),
                    LanguageEncoder.getText("The position of this element is locked!"));
            return;
        }
        SetBoundsDialog setBoundsDialog = new SetBoundsDialog(this, selectedObject, row);
        setBoundsDialog.setVisible(true);
    }

    public void setSectionStyle(ReportElementPanel panel, ReportElement elt, boolean b) {
        if (panel.getElement() instanceof ReportSection) {
            ReportSection rs = (ReportSection) panel.getElement();
            if (elt instanceof ReportCell) {
                // true makes elt the section style, and false clears it to null. The warning is
                // shown for a wrong element type even when clearing. Panels holding neither a
                // section nor a table are ignored without a message.
                if (b) {
                    rs.setSectionStyle((ReportCell) elt);
                } else {
                    rs.setSectionStyle(null);
                }
            } else {
                new JMessageDialog(this,
                        LanguageEncoder.getText("Warning"),
                        LanguageEncoder.getText("Please select a Report Cell Object"));
            }
        } else if (panel.getElement() instanceof ReportTable) {
            ReportTable rt = (ReportTable) panel.getElement();
            if (elt instanceof ReportColumn) {
                if (b) {
                    rt.setSectionStyle((ReportColumn) elt);
                } else {
                    rt.setSectionStyle(null);
                }
            } else {
                new JMessageDialog(this,
                        LanguageEncoder.getText("Warning"),
                        LanguageEncoder.getText("Please select a Report Column Object"));
            }
        }
    }

    public void setColumnWrapInfo() {
        // only columnar report types (0, 4 and 1) support column wrap
        if (report.getReportType() != 0 &&
                report.getReportType() != 4 &&
                report.getReportType() != 1) {
            new JMessageDialog(this,
                    LanguageEncoder.getText("Warning"),
                    LanguageEncoder.getText("This feature only works for columnar report"));
            return;
        }
        // With no column wrap yet, the user confirms before one is inserted. A response of 5
        // leaves the report unchanged. When a wrap already exists, it is edited in the wrap dialog
        // instead.
        if (report.getColumnWrap() == null) {
            JMessageDialog msgDialog = new JMessageDialog(this,
                    LanguageEncoder.getText("Warning"),
                    LanguageEncoder.getText("Original report format will be lost, do you want to proceed?"),
                    2);
            int response = msgDialog.getResponse();
            if (response == 5) {
                return;
            }
            setInsertColumnWrap();
        } else {
            ColumnWrapDialog wrapDialog = new ColumnWrapDialog(this);
            wrapDialog.setVisible(true);
        }
    }

    public void setLineStyle(javax.swing.JPanel panel) {
        if (selectedObject == null) {
            new JMessageDialog(this,
                    LanguageEncoder.getText("Warning"),
                    LanguageEncoder.getText("Please select a cell / column first!"));
            return;
        }
        LineDialog lineDialog = new LineDialog(this, selectedObject);
        lineDialog.setVisible(true);
        // The report is marked modified and repainted only when the dialog reports a change.
        if (lineDialog.isModified()) {
            setModified();
            repaintPanel(panel);
        }
    }

    /**
     * Opens a dialog to edit the selected report element
     */
    public void setEltText() {
        // The undo checkpoint is set before any edit. The boolean result of the edit is dropped
        // here.
        markUndoCheckPoint();
        setEltText(selectedPanel);
    }

    public boolean setEltText(javax.swing.JPanel panel) {
        // A backup is taken on every call, even when the selection is rejected or the dialog is
        // cancelled.
        createBackupReport();



        if (selectedObject != null && selectedObject instanceof ReportSection) {
            // Only a section whose text is exactly "Master Section" opens the dialog. Any other
            // ReportSection falls through to the "Please select an object first!" warning below.
            if ("Master Section".equals(selectedObject.getText())) {
                try {
                    javax.swing.JPanel temp = panel;
                    ReportSection ms = (ReportSection) selectedObject;
                    ReportMenuBar oldMenu = menuBar;
                    // The dialog is created once and reused on every later edit of the master
                    // section.
                    if (masterSectionDialog == null) {
                        masterSectionDialog = new MasterSectionDialog(this);
                    }
                    masterSectionDialog.setParentPanel(temp);
                    masterSectionDialog.updateHeight();
                    resetSelectedObject();
                    // While the dialog is showing, the menuBar field points at the dialog's own
                    // menu bar, so code that reads menuBar acts on the dialog. The original bar is
                    // kept in oldMenu and restored below.
                    menuBar = (ReportMenuBar) masterSectionDialog.getJMenuBar();
                    masterSectionDialog.setVisible(true, oldMenu.paste.isEnabled());//we are using our own visible function

                    // The paste state set inside the dialog is copied back to the original bar
                    // before the field is restored. Swapping these two lines would read paste from
                    // the wrong bar.
                    oldMenu.setPasteEnabled(menuBar.paste.isEnabled());
                    menuBar = oldMenu;
                    // A positive minimum width is applied as the section width once the dialog
                    // closes. A zero or negative minimum leaves the width unchanged.
                    if (ms.getMinWidth() > 0) {
                        ms.setWidth(ms.getMinWidth());
                    }
                    repaintPanel(temp);
                    try {
                        ((ReportElementPanel) temp).updateRulers();
                    } catch (Exception ex) {
                        LOGGER.log(Level.FINEST, "Failed to update rulers", ex);
                        // suppress this error
                    }
                    return true;
                } catch (Exception ex) {
                    LOGGER.log(Level.FINE, "Failed to edit master section", ex);
                    errorMessage(LanguageEncoder.getText("Failed to edit master section, please re-open this report and try again."));
                    return false;
                }
            }
        }
        if (selectedObject != null && selectedObject instanceof SubReportObject) {
            if (subReports != null) {
                for (int i = 0; i < subReports.size(); i++) {
                    SubReportObject selectedSub = (SubReportObject) selectedObject;
                    SubReportObject tempSub = (SubReportObject) subReports.elementAt(i);
                    if (tempSub != null) {
                        if (selectedSub.getFileName() != null && selectedSub.getFileName().equals(tempSub.getFileName())) {
                            // Sub-report i is shown in tab i + 1. The bound keeps the target at
                            // most getTabCount() - 2, so the first and last tabs are never chosen
                            // here. For example, with 5 tabs, indices 0 to 2 map to tabs 1 to 3. A
                            // sub-report with no match, or one past the bound, leaves the method
                            // returning false.
                            if (i <= reportDesignerPane.getTabCount() - 3) {
                                reportDesignerPane.setSelectedIndex(i + 1);
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        } else if (selectedObject != null && selectedObject instanceof TableOfContents) {
            this.setEltTableOfContents(panel, false);
            return true;
        } else if (selectedObject == null || (selectedObject instanceof ReportSection || selectedObject instanceof ReportTable)) {
            new JMessageDialog(this,
                    LanguageEncoder.getText("Warning"),
                    LanguageEncoder.getText("Please select an object first!"));
            return false;
        } else if (selectedObject instanceof ReportGrid || selectedObject instanceof ReportLine) {
            new JMessageDialog(this,
                    LanguageEncoder.getText("Warning"),
                    LanguageEncoder.getText("Please select an object first!"));
            return false;
        } else if (selectedObject instanceof ReportChartObject) {
            // The report is marked modified before the chart dialog runs, so it stays marked even
            // if the edit returns false.
            setModified();
            return this.setEltChart(panel);
        } else if (selectedObject instanceof ReportImage) {
            this.setEltImage(panel);
            return true;
        } else if (selectedObject instanceof ReportRTFObject) {
            this.setEltRTF(panel, false);
            return true;
        } else if (selectedObject instanceof ReportCell) {
            ReportCell cell = (ReportCell) selectedObject;

            if (selectedObject instanceof ColumnHeader) {


                NewEditDialog editDialog = new NewEditDialog(this,
                        null, // not a formula cell, instead it is a column header
                        null,
                        cell.getText(),
                        LanguageEncoder.getText("Edit Formula") + " " + cell.getText());
                editDialog.setVisible(true);
                ((ColumnHeader) selectedObject).isFormula = false;
                if (editDialog.isModified == false) {
                    return false;
                }


            } else if (selectedObject instanceof RBColumnHeader) {


                NewEditDialog editDialog = new NewEditDialog(this,
                        null, // not a formula cell, instead it is a column header
                        null,
                        cell.getText(),
                        LanguageEncoder.getText("Edit Formula") + " " + cell.getText());
                editDialog.setVisible(true);
                ((RBColumnHeader) selectedObject).isFormula = false;

                if (editDialog.isModified == false) {
                    return false;
                }


            } else {
                String title = LanguageEncoder.getText("Edit") + " ";
                if (cell.getFormulaName() != null) {
                    title += LanguageEncoder.getText("Formula") + " " + cell.getFormulaName();
                }
                NewEditDialog editDialog = new NewEditDialog(this,
                        cell.getFormulaObj(),
                        null,
                        cell.getText(),
                        title);
                editDialog.setVisible(true);
                if (editDialog.isModified == false) {
                    return false;
                }
            }
        } else if (selectedObject instanceof ReportColumn) {

            try {
                ReportColumn col = (ReportColumn) selectedObject;
                int colIndex = report.getColInfoIndex(col);
                // A negative index means the column has no ColInfo entry. Like a non-formula
                // column below, it returns false with no message.
                if (colIndex < 0) {
                    return false;
                }
                ColInfo colInfo = report.colInfo[colIndex];
                //If not formula column, return
                if (colInfo.getFormulaObj() == null) {
                    return false;
                }
                NewEditDialog editDialog = new NewEditDialog(this,
                        colInfo.getFormulaObj(),
                        null,
                        null,
                        LanguageEncoder.getText("Edit Formula") + " " + colInfo.getFormulaObj().getName());
                editDialog.setVisible(true);
                if (editDialog.isModified == false) {
                    return false;
                }

                // After a formula edit, the report is rebuilt from the updated column info and set
                // again, rather than patched in place.
                setReport(report.updateColInfo(report.colInfo, false));
            } catch (Exception ex) {
                LOGGER.log(Level.FINE, "Failed to edit formula", ex);
                // Any failure in the column path shows the full stack trace as the warning text.
                new JMessageDialog(this,
                        LanguageEncoder.getText("Warning"),
                        IOUtil.getStackTrace(ex));
                return false;
            }
        }


        setModified();
        // The given panel is repainted only outside design mode. The whole view is repainted in
        // both modes.
        if (this.isDesignMode == false) {
            repaintPanel(panel);
        }
        repaintPanel();
        return true;

    }

    public void setEltSecurity() {
        if (selectedObject == null) {
            new JMessageDialog(this,
                    LanguageEncoder.getText("Warning"),
                    LanguageEncoder.getText("Please select an object first!"));
            return;
        }
        // Sections, lines and grids cannot carry a security map. Any other selected element opens
        // the dialog.
        if (selectedObject instanceof ReportSection) {
            new JMessageDialog(this,
                    LanguageEncoder.getText("Warning"),
                    LanguageEncoder.getText("Security cannot be set on a report section. Please select an object and try again."));
            return;
        }

        if (selectedObject instanceof ReportLine || selectedObject instanceof ReportGrid) {
            new JMessageDialog(this,
                    LanguageEncoder.getText("Warning"),
                    LanguageEncoder.getText("Security cannot be set on a line or a rectangle object. Please select an object and try again."));
            return;
        }
        SecurityDialog securityDialog = new SecurityDialog(this, selectedObject);
        securityDialog.setVisible(true);
        if (securityDialog.isModified()) {
            // The new map is applied only on change, and then the view is refreshed.
            selectedObject.setSecurityMap(
                    securityDialog.getSecurityMap());
            setModified();
            repaintPanel(selectedPanel);
            do_Refresh();
        }
    }

    public void setSectionVisible(boolean b) {
        // With no selected panel, nothing changes and undo is not enabled.
        if (selectedPanel == null) {
            return;
        }
        selectedPanel.setElementVisible(b);
        menuBar.setUndoEnabled(true);
        setModified();
        // The vertical ruler is updated before the panel, in both overloads.
        designPanel.rulerPanel.yRuler.updateYRuler();
        updatePanel();
    }

    public void setSectionVisible(boolean b, ReportTableElement elt) {
        elt.setVisible(b);
        menuBar.setUndoEnabled(true);
        setModified();
        designPanel.rulerPanel.yRuler.updateYRuler();
        updatePanel();
    }

    public void setEltVisible(boolean b) {
        this.setEltVisible(b, this.selectedPanel, 0, null);
    }

    public void setEltVisible(boolean b, javax.swing.JPanel panel, int row, Vector<Integer> tree) {
        // Cells are rejected together with a null selection. The column and table-element checks
        // are independent, so an element that is both receives both updates.
        if (selectedObject != null && !(selectedObject instanceof ReportCell)) {
            if (selectedObject instanceof ReportColumn) {
                setColumnVisible(b, panel, row, tree);
            }
            if (selectedObject instanceof ReportTableElement) {
                setSectionVisible(b);
            }
        } else {
            new JMessageDialog(this,
                    LanguageEncoder.getText("Warning"),
                    LanguageEncoder.getText("Please select a column / section first!"));
        }
    }

    public void selectRow(ReportElement elt, javax.swing.JPanel panel) {
        if (selectedObject == null) {
            new JMessageDialog(this,
                    LanguageEncoder.getText("Warning"),
                    LanguageEncoder.getText("Please select a cell first"));
            return;
        }
        ((ReportElementPanel) panel).setSelectRow(elt);
    }

    public void selectColumn(ReportElement elt, javax.swing.JPanel panel) {
        if (this.selectedObject == null) {
            new JMessageDialog(this,
                    LanguageEncoder.getText("Warning"),
                    LanguageEncoder.getText("Please select a cell first"));
            return;
        }
        ((ReportElementPanel) panel).setSelectColumn(elt);
    }

    /**
     * Returns null for null input, and an empty array when nothing matches. Order is kept.
     */
    private ReportElement[] getCellAndColumns(ReportElement[] elt) {
        if (elt == null) {
            return null;
        }
        Vector<ReportElement> vec = new Vector<ReportElement>();
        for (int i = 0; i < elt.length; i++) {

            // Images are skipped before the cell or column test, so an image that is also a cell
            // is left out.
            if (elt[i] instanceof ReportImage) {
                continue;
            } else if ((elt[i] instanceof ReportCell) || (elt[i] instanceof ReportColumn)) {
                vec.addElement(elt[i]);
            }
        }
        ReportElement[] ret = new ReportElement[vec.size()];
        for (int i = 0; i < vec.size(); i++) {
            ret[i] = (ReportElement) vec.elementAt(i);
        }
        return ret;
    }
}
