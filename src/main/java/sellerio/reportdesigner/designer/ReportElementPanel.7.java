package sellerio.reportdesigner.designer;
import java.lang.reflect.Array;
import java.sql.Types;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JPanel;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ColumnHeader;
import sellerio.reportdesigner.ReportElements.CrossTabReportSection;
import sellerio.reportdesigner.ReportElements.FormattedRow;
import sellerio.reportdesigner.ReportElements.GuideLine;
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
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.ReportElements.TableOfContents;
import sellerio.reportdesigner.report.Formula;
import sellerio.reportdesigner.util.ColInfo;
import sellerio.reportdesigner.util.internal.FormatUtil;

public class ReportElementPanel extends JPanel {

    private static final Logger LOGGER = Logger.getLogger(ReportElementPanel.class.getName());

    public ReportMain reportMain;
    ReportElement elt;
    /** The reportTable in which the elt exist */
    ReportTable reportTable;
    /** the previous mouse click location */
    int previousX = -1;
    int previousY = -1;
    int row = 0;
    Vector<Integer> treeStructure;

    public void insertObject(int ulX, int ulY, int w, int h) {
        int eX = ulX;
        int eY = ulY;

        unselectAll();

        ReportCell newCell = null;
        ReportColumn col = null;
        // Crosstab sections, and tables of a crosstab report, reject inserted elements unless the
        // designer explicitly allows crosstab element moves.
        if (!reportMain.isAllowCrosstabElementMove() && (
                elt instanceof CrossTabReportSection ||
                        (elt instanceof ReportTable &&
                                (reportMain.report.isCrossTab())))) {
            new JMessageDialog(reportMain, LanguageEncoder.getText("Warning"), LanguageEncoder.getText("You cannot insert element to CrossTab report section!"));
            return;
        }

        if (reportMain.isInsertGuideLine()) {
            int x = eX;
            int y = eY;
            GuideLine guideLine = reportMain.designPanel.rulerPanel.createGuideLine(
                    QbUtil.toInch(x), QbUtil.toInch(y),
                    reportMain.isVerticalGuideLine(), elt);
            reportMain.report.addGuideLine(guideLine);
            if (reportMain.isVerticalGuideLine()) {
                x = QbUtil.toPixel(guideLine.getX());

                reportMain.designPanel.rulerPanel.xRuler.addGuideLineToXRuler(x);
            } else {
                y = QbUtil.toPixel(guideLine.getY());
                // Horizontal guide lines are stored relative to their own panel, so that panel's
                // offset is added to get a y position on the shared vertical ruler.
                y += getOffSet(getPanel(guideLine));
                reportMain.designPanel.rulerPanel.yRuler.addGuideLineToYRuler(y);
            }
            reportMain.setSelectedPanel(this);
            reportMain.setInsertGuideLine(false);
            reportMain.setVerticalGuideLine(false);
            // Resetting the previous click to -1 marks that no click is pending for the next
            // insert.
            previousY = -1;
            previousX = -1;
            reportMain.repaintPanel();
        } else if (reportMain.isInsertLabel()) {
            if (elt instanceof ReportSection) {
                // Report Header, Page Header, Details, Page Footer and Report Footer
                if (reportMain.isDesignMode) {
                    newCell =
                            new ReportCell("NEW LABEL");
                    newCell.applyTemplate(reportMain.report.labelSetting);
                    newCell.setSnapToGrid(reportMain.report.snapToGrid, reportMain.isCm, reportMain.report.gridStepSize);
                    newCell.setX((double) (eX) / QbUtil.getPixelPerInch());
                    newCell.setY((double) (eY) / QbUtil.getPixelPerInch());
                    setWidthHeight(newCell, w, h);
                    ((ReportSection) elt).addData(newCell);
                    reportMain.setSelectedObject(newCell, this);
                    repaint();
                    // If the user cancels the text prompt, the label is taken back out of the
                    // section; nothing is inserted and no explorer entry is made.
                    if (!reportMain.setEltText(this)) {
                        ((ReportSection) elt).removeData(newCell);
                        newCell = null;
                        repaintPanel();
                    }
                } else {
                    newCell =
                            new ReportCell("NEW LABEL");
                    newCell.applyTemplate(reportMain.report.labelSetting);
                    newCell.setSnapToGrid(reportMain.report.snapToGrid, reportMain.isCm, reportMain.report.gridStepSize);
                    newCell.setX((double) (eX) / QbUtil.getPixelPerInch());
                    newCell.setY((double) (eY) / QbUtil.getPixelPerInch());
                    setWidthHeight(newCell, w, h);
                    ((ReportSection) elt).addSectionCell(newCell, treeStructure);
                    reportMain.setSelectedObject(newCell, this);
                    repaint();
                    if (!reportMain.setEltText(this)) {
                        reportMain.deleteElt();
                        newCell = null;
                    }
                }
            } else {
                // Detail
                if (reportMain.isDesignMode) {
                    newCell = new ReportCell("NEW LABEL");
                    reportMain.setSelectedObject(newCell, this);
                    setWidthHeight(newCell, w, h);
                    repaint();
                    if (reportMain.setEltText(this)) {
                        // insert formula to report
                        String text = reportMain.getSelectedObject().getText();
                        int j = 1;
                        String name = "formula" + j;
                        boolean ok = false;
                        // Starts at "formula1" and keeps incrementing the suffix until no existing
                        // formula has that name; a match anywhere resets ok so the whole list is
                        // rescanned with the new name. With formula1 and formula2 present, the
                        // name becomes formula3.
                        while (!ok) {
                            ok = true;
                            for (int i = 0; i < reportMain.report.formulas.size(); i++) {
                                if (reportMain.report.formulas.elementAt(i).getName().equals(name)) {
                                    j++;
                                    name = "formula" + j;
                                    ok = false;
                                }
                            }
                        }
                        // The typed label text becomes a string-literal formula, so it is wrapped
                        // in double quotes and escaped for the formula syntax. It is registered as
                        // a VARCHAR column.
                        Formula formula = new Formula(name, "\"" + QbUtil.escapeFormulaText(text) + "\"");
                        reportMain.addColInfo(new ColInfo(formula, name, Types.VARCHAR));
                        reportMain.report.formulas.addElement(formula);
                        // append a column to the table
                        ReportTable tbl = (ReportTable) reportMain.report.getReportTables().elementAt(0);
                        // Assumes addColInfo has just appended a column to the first table, so the
                        // last column is taken to be the one for the new formula.
                        col = tbl.getColumn(tbl.getColumnCount() - 1);
                        ReportColumn[] column = reportMain.report.column;
                        // Uses the first column template whose data format is compatible with the
                        // new column's format; later matches are ignored.
                        for (int i = 0; i < Array.getLength(column); i++) {
                            if (FormatUtil.isFormatAppliabled(col.getDataFormat(), column[i].getDataFormat())) {
                                col.applyTemplate(column[i]);
                                break;
                            }
                        }
                        // The alternate-row colouring is copied from column 0 so the new column
                        // shades like the rest of the table.
                        col.setBgColor2(tbl.getColumn(0).getBgColor2());
                        col.setAlternateRow(tbl.getColumn(0).getAlternateRow());
                        col.setSnapToGrid(reportMain.report.snapToGrid, reportMain.isCm, reportMain.report.gridStepSize);
                        col.setX((double) (eX) / QbUtil.getPixelPerInch());
                        col.setY((double) (eY) / QbUtil.getPixelPerInch());
                        setWidthHeight(col, w, h);
                    } else {
                        newCell = null;
                    }
                } else {
                    newCell =
                            new ReportCell("NEW LABEL");
                    newCell.applyTemplate(reportMain.report.labelSetting);
                    newCell.setSnapToGrid(reportMain.report.snapToGrid, reportMain.isCm, reportMain.report.gridStepSize);
                    newCell.setX((double) (eX) / QbUtil.getPixelPerInch());
                    newCell.setY((double) (eY) / QbUtil.getPixelPerInch());
                    setWidthHeight(newCell, w, h);
                    // Walks down nested tree tables along treeStructure; each entry selects a
                    // sub-table index. The walk stops descending once a level is not a
                    // ReportTreeTable.
                    ReportTable mainTable = (ReportTable) reportMain.report.getReportTables().elementAt(0);
                    ReportTable tbl = mainTable;
                    for (int i = 0; i < treeStructure.size(); i++) {
                        if (tbl instanceof ReportTreeTable) {
                            int ind = treeStructure.elementAt(i);
                            tbl = ((ReportTreeTable) tbl).getSubTable(ind);
                        }
                    }
                    FormattedRow formattedRow = tbl.getFormattedRow(row,
                            treeStructure);
                    // The row has no formatted row yet, so one is created with the table's height.
                    if (formattedRow == null) {
                        formattedRow = new FormattedRow(tbl.getHeight(),
                                null);
                    }
                    formattedRow.addElement(newCell);
                    tbl.addFormattedRow(row, treeStructure, formattedRow);
                    // When the cell sits in a sub-table, it is also registered in the main table's
                    // formatted row at the same row and tree path.
                    if (tbl != mainTable) {
                        formattedRow = mainTable.getFormattedRow(row,
                                treeStructure);
                        if (formattedRow == null) {
                            formattedRow = new FormattedRow(
                                    tbl.getHeight(), null);
                        }
                        formattedRow.addElement(newCell);
                        mainTable.addFormattedRow(row, treeStructure,
                                formattedRow);
                    }
                    reportMain.setSelectedObject(newCell, this);
                    repaint();
                    // A cancelled text prompt removes the already registered cell through
                    // deleteElt.
                    if (!reportMain.setEltText(this)) {
                        reportMain.deleteElt();
                        newCell = null;
                    }
                }
            }
            reportMain.setInsertLabel(false);
            previousY = -1;
            previousX = -1;
        } else if (reportMain.isInsertColumnHeader()) {
            if (elt instanceof ReportSection && reportMain.isDesignMode) {
                newCell =
                        new ColumnHeader();
                newCell.applyTemplate(reportMain.report.columnHeaderSetting);
                newCell.setFormulaObj(reportMain.getSelectedFormula());
                newCell.setSnapToGrid(reportMain.report.snapToGrid, reportMain.isCm, reportMain.report.gridStepSize);
                newCell.setX((double) (eX) / QbUtil.getPixelPerInch());
                newCell.setY((double) (eY) / QbUtil.getPixelPerInch());
                setWidthHeight(newCell, w, h);
                ((ReportSection) elt).addData(newCell);
                reportMain.setSelectedObject(newCell, this);
                reportMain.setModified();
                repaint();
            }
            reportMain.setInsertColumnHeader(false);
            reportMain.repaintPanel(this);
        } else if (reportMain.isInsertFormula()) {
            reportMain.designPanel.rulerPanel.resetDragAndResizeAndPopupOps();
            if (elt instanceof ReportSection) {
                // Report Header, Page Header, Details, Page Footer and Report Footer
                newCell = new ReportCell();
                Formula form = reportMain.getSelectedFormula();
                // The return value is ignored; the call is made only for its side effects on the
                // formula before the cell reads its SQL type.
                form.getDatatype(reportMain.report);
                newCell.setFormulaObj(form);
                ReportCell[] formula = reportMain.report.formula;
                // A default format is built from the formula's SQL type before searching for a
                // template, because the template lookup compares against this format.
                newCell.setDataFormat(FormatUtil.createFormat(DataType.mapType(newCell.getSQLType())));
                for (int i = 0; i < Array.getLength(formula); i++) {
                    if (FormatUtil.isFormatAppliabled(newCell.getDataFormat(), formula[i].getDataFormat())) {
                        newCell.applyTemplate(formula[i]);
                        break;
                    }
                }
                newCell.setSnapToGrid(reportMain.report.snapToGrid, reportMain.isCm, reportMain.report.gridStepSize);
                newCell.setX((double) (eX) / QbUtil.getPixelPerInch());
                newCell.setY((double) (eY) / QbUtil.getPixelPerInch());
                setWidthHeight(newCell, w, h);
                formatCellBaseOnFormula(newCell, form);
                if (reportMain.isDesignMode) {
                    ((ReportSection) elt).addData(newCell);
                } else {
                    ((ReportSection) elt).addSectionCell(newCell, treeStructure);
                }
                reportMain.setSelectedObject(newCell, this);
                reportMain.setModified();
            } else {
                // Detail
                if (reportMain.isDesignMode) {
                    newCell = new ReportCell();
                    setWidthHeight(newCell, w, h);
                    newCell.setSnapToGrid(reportMain.report.snapToGrid, reportMain.isCm, reportMain.report.gridStepSize);
                    Formula formula = reportMain.getSelectedFormula();
                    formula.getDatatype(reportMain.report);
                    newCell.setFormulaObj(formula);
                    reportMain.setSelectedObject(newCell, this);
                    // append a column to table
                    String str = newCell.getFormulaName();
                    // Column info is keyed by the bare formula name, so one pair of surrounding
                    // braces is removed, turning "{total}" into "total".
                    if (str.startsWith("{") && str.endsWith("}")) {
                        str = str.substring(1, str.length() - 1);
                    }
                    int insertColumnIndex = reportMain.addColInfo(new ColInfo(newCell.getFormulaObj(), str, newCell.getSQLType()));
                    ReportTable tbl = (ReportTable) reportMain.report.getReportTables().elementAt(0);
                    // addColInfo returns the data-column index; getTableColumn maps it to the
                    // table column that was created for it.
                    col = tbl.getColumn(reportMain.report.getTableColumn(insertColumnIndex, tbl));
                    ReportColumn[] column = reportMain.report.column;
                    col.setDataFormat(FormatUtil.createFormat(DataType.mapType(newCell.getSQLType())));
                    for (int i = 0; i < Array.getLength(column); i++) {
                        if (FormatUtil.isFormatAppliabled(col.getDataFormat(), column[i].getDataFormat())) {
                            col.applyTemplate(column[i]);
                            break;
                        }
                    }
                    col.setBgColor2(tbl.getColumn(0).getBgColor2());
                    col.setAlternateRow(tbl.getColumn(0).getAlternateRow());
                    col.setSnapToGrid(reportMain.report.snapToGrid, reportMain.isCm, reportMain.report.gridStepSize);
                    col.setX((double) (eX) / QbUtil.getPixelPerInch());
                    col.setY((double) (eY) / QbUtil.getPixelPerInch());
                    setWidthHeight(col, w, h);
                    // Runs last so that formula-based formatting overrides the template applied
                    // above.
                    formatCellBaseOnFormula(col, formula);
                    reportMain.setModified();
                } else {
                    newCell = new ReportCell();
                    newCell.setSnapToGrid(reportMain.report.snapToGrid, reportMain.isCm, reportMain.report.gridStepSize);
                    Formula form = reportMain.getSelectedFormula();
                    form.getDatatype(reportMain.report);
                    newCell.setFormulaObj(form);
                    ReportCell[] formula = reportMain.report.formula;
                    newCell.setDataFormat(FormatUtil.createFormat(DataType.mapType(newCell.getSQLType())));
                    for (int i = 0; i < Array.getLength(formula); i++) {
                        if (FormatUtil.isFormatAppliabled(newCell.getDataFormat(), formula[i].getDataFormat())) {
                            newCell.applyTemplate(formula[i]);
                            break;
                        }
                    }
                    newCell.setX((double) (eX) / QbUtil.getPixelPerInch());
                    newCell.setY((double) (eY) / QbUtil.getPixelPerInch());
                    setWidthHeight(newCell, w, h);
                    ReportTable mainTable = (ReportTable) reportMain.report.getReportTables().elementAt(0);
                    ReportTable tbl = mainTable;
                    for (int i = 0; i < treeStructure.size(); i++) {
                        if (tbl instanceof ReportTreeTable) {
                            int ind = treeStructure.elementAt(i);
                            tbl = ((ReportTreeTable) tbl).getSubTable(ind);
                        }
                    }
                    FormattedRow formattedRow = tbl.getFormattedRow(row,
                            treeStructure);
                    if (formattedRow == null) {
                        formattedRow = new FormattedRow(tbl.getHeight(),
                                null);
                    }
                    formattedRow.addElement(newCell);
                    tbl.addFormattedRow(row, treeStructure, formattedRow);
                    if (tbl != mainTable) {
                        formattedRow = mainTable.getFormattedRow(row,
                                treeStructure);
                        if (formattedRow == null) {
                            formattedRow = new FormattedRow(
                                    tbl.getHeight(), null);
                        }
                        formattedRow.addElement(newCell);
                        mainTable.addFormattedRow(row, treeStructure,
                                formattedRow);
                    }
                    reportMain.setSelectedObject(newCell, this);
                    if (!reportMain.setEltText(this)) {
                        reportMain.deleteElt();
                        newCell = null;
                    }
                }
            }
            reportMain.insertFormula = false;
            previousY = -1;
            previousX = -1;
        } else if (reportMain.isInsertDatabaseField()) {
            reportMain.designPanel.rulerPanel.resetDragAndResizeAndPopupOps();
            try {
                if (elt instanceof ReportSection) {
                    insertDatabaseFieldToReportSection(ulX, ulY, w, h);
                } else {
                    insertDatabaseFieldToReportTable(ulX, ulY, w, h);
                }
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Failed to insert database field into report", ex);
            }
            reportMain.insertDatabaseField = false;
            previousY = -1;
            previousX = -1;
            // Brings the database field dialog back so further fields can be picked after this
            // drop.
            if (reportMain.dbFieldDialog != null) {
                reportMain.dbFieldDialog.setVisible(true);
                reportMain.dbFieldDialog.toFront();
            }
        } else if (reportMain.isInsertChart()) {
            newCell =
                    new ReportChartObject();
            newCell.applyTemplate(reportMain.report.chartSetting);
            newCell.setSnapToGrid(reportMain.report.snapToGrid, reportMain.isCm, reportMain.report.gridStepSize);
            newCell.setX((double) (eX) / QbUtil.getPixelPerInch());
            newCell.setY((double) (eY) / QbUtil.getPixelPerInch());
            setWidthHeight(newCell, w, h);
            if (elt instanceof ReportSection) {
                ((ReportSection) elt).addData(newCell);
            } else {
                // Outside a section, charts are stored with the table's images.
                reportTable.addImage(
                        (ReportChartObject) newCell);
            }
            select(newCell, false);
            repaint();
            // If the chart setup is cancelled, newCell is cleared so no explorer entry is made,
            // but the chart already added to its container stays.
            if (!reportMain.setEltChart(this)) {
                newCell = null;
            }
            previousY = -1;
            previousX = -1;
        } else if (reportMain.isInsertImage()) {
            newCell =
                    new ReportImage();
            if (elt instanceof ReportSection) {
                ((ReportSection) elt).addData(newCell);
            } else {
                reportTable.addImage((ReportImage) newCell);
            }
            select(newCell, false);
            repaint();
            // Image templates and position are applied only after the image dialog is confirmed.
            if (reportMain.setEltImage(this)) {
                // The apply-bound setting decides whether the template also overrides the image's
                // size.
                if (reportMain.report.isApplyBoundSelected()) {
                    newCell.applyImageTemplate(reportMain.report.imageSetting);
                } else {
                    newCell.applyImageTemplateExceptBound(reportMain.report.imageSetting);
                }
                newCell.setSnapToGrid(reportMain.report.snapToGrid, reportMain.isCm, reportMain.report.gridStepSize);
                newCell.setX((double) (eX) / QbUtil.getPixelPerInch());
                newCell.setY((double) (eY) / QbUtil.getPixelPerInch());
                previousY = -1;
                previousX = -1;
            } else {
                newCell =
                        null;
            }
            reportMain.setInsertImage(false);
        } else if (reportMain.isPasteOp()) {
            reportMain.designPanel.rulerPanel.resetDragAndResizeAndPopupOps();
            reportMain.designPanel.rulerPanel.pasteX = eX;
            reportMain.designPanel.rulerPanel.pasteY = eY;
            // A backup is taken before pasting so the paste can be reverted.
            reportMain.createBackupReport();
            // Width and height are passed to the paste in inches, while the paste origin is given
            // in pixels.
            reportMain.designPanel.rulerPanel.pasteFromClipBoard(this,
                    QbUtil.toInch(w), QbUtil.toInch(h));
            reportMain.setIsPasteOp(false);
            previousY = -1;
            previousX = -1;
        } else if (reportMain.isInsertLine() || reportMain.isInsertGrid()) {
            // Lines and grids are only created in design mode; in any other mode newCell stays
            // null and the styling below is skipped.
            if (reportMain.isDesignMode) {
                Vector<JPanel> visiblePanels = getVisiblePanels();
                GridLine gl
                        = new GridLine(visiblePanels);
                reportMain.designPanel.rulerPanel.selectionOriginX = ulX;
                reportMain.designPanel.rulerPanel.selectionOriginY = ulY;
                reportMain.designPanel.rulerPanel.setStartPanel(this);
                // GridLine builds the element from the dragged rectangle across all visible
                // panels, starting from this panel.
                newCell = gl.set(reportMain.designPanel.rulerPanel.startPanel,
                        ulX, ulY, ulX + w, ulY + h,
                        reportMain.isInsertLine(), reportMain.isVerticalLine(), null, true, true);
                newCell.setSnapToGrid(reportMain.report.snapToGrid, reportMain.isCm, reportMain.report.gridStepSize);
                reportMain.setModified();
            }

            if (newCell instanceof ReportLine) {
                newCell.setBgColor(reportMain.report.lineSetting.getBgColor());
                ((ReportLine) newCell).setLineStyle(reportMain.report.lineSetting.getLineStyle());
                // A line's thickness setting is stored as a height, so for vertical lines it is
                // applied to the width instead.
                if (((ReportLine) newCell).isVertical()) {
                    newCell.setWidth(reportMain.report.lineSetting.getHeight());
                } else {
                    newCell.setHeight(reportMain.report.lineSetting.getHeight());
                }
            } else if (newCell instanceof ReportGrid) {
                newCell.setBorderThickness(reportMain.report.gridSetting.getBorderThickness());
                newCell.setBorderColor(reportMain.report.gridSetting.getBorderColor());
                newCell.setBgColor(reportMain.report.gridSetting.getBgColor());
                ((ReportGrid) newCell).setGridStyle(reportMain.report.gridSetting.getGridStyle());
            }

            reportMain.setSelectedObject(newCell, this);
            if (!reportMain.isDesignMode) {
                resetOffScreenImage();
                repaint();
            }
            reportMain.setInsertGrid(false);
            reportMain.setInsertLine(false);
            reportMain.setVerticalLine(false);
            reportMain.setVerticalGuideLine(false);
        } else if (reportMain.isInsertTOC()) {
            // Assumes a TOC insert only reaches panels whose element is a ReportSection; the cast
            // fails otherwise.
            ReportSection rs = (ReportSection) getElement();
            // A table of contents is allowed only inside the report header or the first table's
            // header, including their sub-sections.
            if (!reportMain.report.getReportHeader().containsSection(rs) &&
                    !((ReportTable) reportMain.report.getReportTables().elementAt(0)).getHeader().containsSection(rs)) {
                reportMain.errorMessage(LanguageEncoder.getText("Table of contents object can be inserted to Report Header/Table Header and sub-sections only"));
            } else {
                TableOfContents toc = new TableOfContents(reportMain.report);
                ((ReportSection) elt).addData(toc);
                select(toc, false);
                toc.setSnapToGrid(reportMain.report.snapToGrid, reportMain.isCm, reportMain.report.gridStepSize);
                toc.setX((double) (eX) / QbUtil.getPixelPerInch());
                toc.setY((double) (eY) / QbUtil.getPixelPerInch());
                setWidthHeight(toc, w, h);
                reportMain.setEltTableOfContents(this, true);
                reportMain.setModified();
            }
            previousY = -1;
            previousX = -1;
            repaint();
        } else if (reportMain.isInsertSubReport()) {

            // A subreport needs a file name for the current report. An unset, empty, or bare
            // ".rpt" name is replaced with the main window's file name.
            if (reportMain.report.currentNode.getFileName() == null ||
                    reportMain.report.currentNode.getFileName().equals("") ||
                    reportMain.report.currentNode.getFileName().equals(".rpt")) {
                reportMain.report.currentNode.setFileName(reportMain.getFileName());
            }
            SubReportObject newSubRepCell =
                    new SubReportObject(reportMain.report.currentNode.getFileName(), null, reportMain.relativeDomainPath, reportMain.getSubFilesTable());

            newSubRepCell.setDomainPath(reportMain.relativeDomainPath);
            if (elt instanceof ReportSection) {
                ((ReportSection) elt).addData(newSubRepCell);
            } else {
                reportTable.addSubReport(newSubRepCell);
            }
            select(newSubRepCell, false);
            newSubRepCell.setSnapToGrid(reportMain.report.snapToGrid, reportMain.isCm, reportMain.report.gridStepSize);
            newSubRepCell.setX((double) (eX) / QbUtil.getPixelPerInch());
            newSubRepCell.setY((double) (eY) / QbUtil.getPixelPerInch());
            setWidthHeight(newSubRepCell,
                    w, h);
            reportMain.setEltSubReport(this);
            previousY = -1;
            previousX = -1;
            repaint();
        } else if (reportMain.isInsertRichTextField()) {
            newCell = new ReportRTFObject(null);
            if (elt instanceof ReportSection) {
                ((ReportSection) elt).addData(newCell);
            } else {
                reportTable.addRTFObject(
                        (ReportRTFObject) newCell);
            }
            select(newCell, false);
            repaint();
            newCell.setSnapToGrid(reportMain.report.snapToGrid, reportMain.isCm, reportMain.report.gridStepSize);
            newCell.setX((double) (eX) / QbUtil.getPixelPerInch());
            newCell.setY((double) (eY) / QbUtil.getPixelPerInch());
            setWidthHeight(newCell, w, h);
            if (!reportMain.setEltRTF(this, true)) {
                newCell = null;
            }
            reportMain.setInsertRichTextField(false);
            previousY = -1;
            previousX = -1;
        }
        // A detail column takes precedence over newCell in the explorer tree, because inserting a
        // column in design mode leaves newCell as a placeholder cell.
        if (col != null) {
            insertToExplorer(elt, col);
        } else if (newCell != null) {
            insertToExplorer(elt, newCell);
        }
    }
}
