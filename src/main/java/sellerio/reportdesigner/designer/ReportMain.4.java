package sellerio.reportdesigner.designer;
import java.awt.Cursor;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.event.ChangeListener;
import javax.swing.tree.MutableTreeNode;
import sellerio.common.util.internal.FileInMemTable;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.ReportElements.TableOfContents;
import sellerio.reportdesigner.report.DrillDownNode;
import sellerio.reportdesigner.report.LoadReport;
import sellerio.reportdesigner.report.PageReport;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.SaveReport;
import sellerio.reportdesigner.report.WriteDataFile;
import sellerio.reportdesigner.util.IDBProvider;
import sellerio.reportdesigner.util.IReportMain;

/**
 * Main designer frame. Report files are staged in subFilesTable, an in-memory file table. When
 * reportIO is set, saved bytes go to it instead of the file system.
 */
public class ReportMain extends JFrame implements WindowListener, ChangeListener, KeyListener, IReportMain {
    private static final Logger LOGGER = Logger.getLogger(ReportMain.class.getName());

    public Report report;

    private FileInMemTable subFilesTable = new FileInMemTable();

    protected ReportWizard wizard;

    private boolean isModified = false;
    private boolean saveWithNoData = false;

    JTabbedPane reportDesignerPane;
    public DesignPanel designPanel;
    Cursor currentCursor;

    //This is the elmt which is selcted when insert image or textarea is clicked.
    //It is stored so that we can apply others properties to this.
    ReportElement selectedObject;
    public boolean isDesignMode = true;

    protected Vector<SubReportObject> subReports = new Vector<>();
    private IReportIO reportIO = null;

    private IDrillDownReportIO drillDownReportIO = null;

    /**
     * -1 means no single row is selected for display. Saving and exporting reset it to -1 and
     * re-retrieve so the full data set is written.
     */
    public int displayRow = -1;
    public int displayRowState = 0;

    private IDBProvider dbProvider = null;

    boolean saveAllData;

    /**
     * Translated once, when the class loads, not on each prompt.
     */
    static String saveRptBeforeDrill = LanguageEncoder.getText("Current Report must be saved before inserting a drill-down report. Continue?");
    static String saveRptBeforeSub = LanguageEncoder.getText("Current Report must be saved before inserting a sub-report. Continue?");

    public String relativeDomainPath = "";

    protected boolean isReportOpenedInPakFormat = false;

    private void saveChangesInTheReport() throws Exception {
        // save() may only write to memory, so the in-memory files must then be flushed into the
        // pak file. Only after both succeed is the modified flag cleared.
        save();
        // since the above save might only save the report data to memory,
        // we have to call the following function to save the rpt files from
        // memory into the pak file.
        saveRootReportFromMemoryTableIntoFileSystem();
        setModified(false);
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    @Override
    public void createNewDrillDownTree(Report newReport) {
        setDrillDownTree(new JTree(newReport.currentNode));
    }

    /**
     * Walks the drill-down tree depth-first, reloading and re-saving each child before its own
     * children. The catch is outside the loop, so one failing child stops every node after it, and
     * this is logged only at FINE.
     */
    private void saveDrillDownReportWithData(DrillDownNode node, boolean saveAllData) {
        try {
            for (int i = 0; i < node.getChildCount(); i++) {
                DrillDownNode child = node.getChildAt(i);
                LoadReport lr = new LoadReport(true);
                lr.setSubFilesTable(subFilesTable);
                lr.setRelativeDomainPath(relativeDomainPath);
                Report ddReport = lr.loadReportFromFile(child.getFileName());
                SaveReport sr = new SaveReport(ddReport, isDesignMode);
                sr.setSaveNoData(saveWithNoData);
                sr.setSubFilesTable(subFilesTable);
                sr.setSubReports(lr.getSubReports());
                sr.setSaveAllData(saveAllData);
                saveToFile(sr, getPath(child.getFileName()));
                saveDrillDownReportWithData(child, saveAllData);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, "Failed to save drilldown report with data", ex);
        }
    }

    @Override
    public void saveToFile(SaveReport saveReport, String fileName) throws Exception {
        saveToFile(saveReport, fileName, false);
    }

    public void saveToFile(SaveReport saveReport, String fileName, boolean saveToMemoryOnly) throws Exception {
        // The name is expanded to the full file name first, so both branches below use it.
        fileName = saveReport.getFullFilename(fileName);
        LOGGER.finest("Save to file, filename= " + fileName + ", save to memory only = " + saveToMemoryOnly);
        saveReport.setSubFilesTable(subFilesTable);
        // With saveAllData set, a single-row view would save only that row. Data is re-retrieved
        // for all rows before writing.
        if (saveAllData && displayRow != -1) {
            displayRow = -1;
            do_retrieve(isDesignMode);
            displayRowState = 2;
        }
        ByteArrayOutputStream fstream = new ByteArrayOutputStream(2048);
        DataOutputStream out = new DataOutputStream(fstream);

        // Without reportIO the buffer stays empty and is only closed. The report goes to memory
        // always and to disk unless saveToMemoryOnly.
        if (reportIO == null) {
            if (!saveToMemoryOnly) {
                saveReport.saveToFile(getPath(fileName));
            }
            saveReport.saveFileToMemory(getPath(fileName));
            out.close();
            fstream.close();
            return;
        }

        // reportIO receives the name returned by saveReport, which may differ from fileName.
        String name = saveReport.saveToFile(fileName, out);
        out.close();
        fstream.close();
        reportIO.saveFile(fstream.toByteArray(), name);
    }

    /**
     * A null table is ignored. Entries from tbl overwrite equal keys, and the top name is replaced
     * only when tbl has one.
     */
    public void mergeSubFilesTable(FileInMemTable tbl) {
        if (tbl == null) {
            return;
        }
        Enumeration<String> e = tbl.keys();
        while (e.hasMoreElements()) {
            String key = e.nextElement();
            byte[] value = tbl.get(key);
            subFilesTable.put(key, value);
        }
        if (tbl.getTopName() != null) {
            subFilesTable.setTopName(tbl.getTopName());
        }
    }

    public boolean fileExists(String filename) throws Exception {
        return Report.fileExists(subFilesTable, filename);
    }

    private void saveToDatabase(SaveReport saveReport, String fileName) throws Exception {
        saveReport.setSubFilesTable(subFilesTable);
        if (saveAllData && displayRow != -1) {
            displayRow = -1;
            do_retrieve(isDesignMode);
            displayRowState = 2;
        }
        /************************************
         * Subfile table should be regenerated
         */
        subFilesTable.resetModify();
        saveReport.setSubFilesTable(subFilesTable);
        //Fill subfiletable with modified rpt's in pak format.
        saveReport.generatePAKFile(true);
        ByteArrayOutputStream fstream = saveReport.saveToOutput(fileName, false);
        LOGGER.finest("Save to database, size = " + fstream.toByteArray().length);
        saveToDatabase(fstream.toByteArray(), fileName);
    }

    // this is no-op unless it is overridden by a subclass
    public void saveToDatabase(byte[] data, String fileName) {
    }

    // this always returns false unless it is overridden by a subclass
    public boolean isReportData(String filename) {
        return false;
    }

    // this always returns null unless it is overridden by a subclass
    public String createReportDataName() {
        return null;
    }

    /**
     * Without reportIO the tree goes through subFilesTable. The last flag is true when the report
     * was not opened in pak format.
     */
    void saveTree(String url, DrillDownNode node) throws Exception {

        if (reportIO == null) {
            SaveReport.saveTree(url, node, subFilesTable, !isReportOpenedInPakFormat());
            return;
        }

        ByteArrayOutputStream fstream = new ByteArrayOutputStream(2048);
        DataOutputStream out = new DataOutputStream(fstream);
        SaveReport.saveTree(url, node, out, subFilesTable);
        out.close();
        fstream.close();
        reportIO.saveFile(fstream.toByteArray(), url);
    }

    void writeFile(String filename, byte[] content) throws Exception {
        // Only rpt, xml or pak names are written. A null name is rejected with
        // IllegalArgumentException.
        if (filename == null || (!SaveReport.isRPTFile(filename) && !SaveReport.isXMLFile(filename) && !SaveReport.isPAKFile(filename))) {
            throw new IllegalArgumentException("Security Exception: Only report files are allowed for writing.");
        }

        WriteDataFile wdfile = new WriteDataFile();
        wdfile.output(subFilesTable, content, filename);
    }

    //This method is called when export option is selected.
    //It exports the current report to the file chosen in the save dialog.
    void export() {
        export(-1);
    }

    /**
     * type -1 comes from export(). The local report below shadows the field. The finally block
     * works on the field.
     */
    void export( int type) {

        deselectGroupOption();
        DrillDownNode backupNode = null;
        DrillDownNode nodeToCopy = null;

        try {
            if (report == null) {
                return;
            } else {
                Report report = this.report;
                // In design mode the user must supply parameter values; cancelling ends the
                // export. Data is reloaded for all rows in both branches.
                if (isDesignMode == true) {
                    if (promptParamValue() == false) {
                        return ;
                    }
                    displayRow = -1;
                    report = reloadData(false);
                } else if (displayRow != -1) {
                    displayRow = -1;
                    report = reloadData(false);
                }

                String directory = getTemplatesDirectory();
                directory = directory.replace('\\', '/');
                SaveDialog saveDialog = new SaveDialog(this, LanguageEncoder.getText("Export File"), getDefaultName(type), type, Report.getExtension(type), directory);
                saveDialog.setVisible(true);

                if (saveDialog.getSelectedFile() == null) {
                    return;
                }

                setTemplatesDirectory(saveDialog.getCurrentDirectory());
                currentCursor = getCursor();

                report.setExportToMultiPages(saveDialog.isExportToMultiPages());
                report.setExportToSingleWPagination(saveDialog.isExportToSingleWPagination());
                report.setExpandAndCollapseEnabled(saveDialog.isExpandAndCollapseEnabled());
                report.setDefaultToExpandAll(saveDialog.isDefaultToExpandAll());
                report.setExpandGroupLevelTo(saveDialog.getExpandGroupLevelTo());
                report.setAnimationOnForExpandAndCollapse(saveDialog.isAnimationOn());
                report.setExportDelimiter(saveDialog.getExportDelimiter());
                report.setExportNewlineDelimiter(saveDialog.getExportNewlineDelim());
                report.setApplyExcelFormat(saveDialog.isApplyExcelFormat());
                report.setExternalStyleSheetName(saveDialog.getExternalStyleSheetName());
                report.setUsingAllColorsForRTF(saveDialog.isUsingAllColorsForRTF());

                // These are static, so the chosen Excel options stay in effect for every Report
                // after this export.
                Report.Excel_fitCell = saveDialog.isExcelFitCell();
                Report.Excel_NonNumericFitCell = saveDialog.isExcelNonNumericFitCell();
                Report.Excel_streaming = saveDialog.isExcelStreaming();
                Report.Excel_window_size = saveDialog.getExcelWindowSize();

                report.useBackupData = false;

                boolean encodePDF = saveDialog.isEncodePDF();
                String userPass = null;
                String ownerPass = null;
                if (encodePDF) {
                    userPass = saveDialog.getPDFUserPass();
                    ownerPass = saveDialog.getPDFOwnerPass();
                }

                // Drill-down/Sub-report exports to these types need the dynamic export server settings
                if (((report.currentNode.getChildCount() > 0) || report.hasSubReportDrillDown())
                        && (saveDialog.getExportType() == 4
                        || saveDialog.getExportType() == 2
                        || saveDialog.getExportType() == 6) ) {
                    // Cancelling the server dialog aborts the export before the cursor is changed.
                    if (setDynamicExport(report) == false) {
                        return;
                    }
                }

                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // Detach the current node before exporting, keeping a backup
                // so that it can be restored afterwards.
                if (isSubReport() || isDrillDownReport()) {
                    nodeToCopy = isSubReport() ? report.parentNode : report.currentNode;
                    // The clone keeps the original parent, so the link can be restored after
                    // export. A sub-report exports its current node with parentNode cleared. A
                    // drill-down node is cut from its parent.
                    backupNode = (DrillDownNode) nodeToCopy.clone();
                    if (nodeToCopy.getParent() != null) {
                        backupNode.setParent((MutableTreeNode) nodeToCopy.getParent());
                    }
                    if (isSubReport()) {
                        report.parentNode = null;
                        nodeToCopy = report.currentNode;
                    } else if (isDrillDownReport()) {
                        nodeToCopy.setParent(null);
                    }
                }

                report.export(saveDialog.getExportType(), getPath(saveDialog.getSelectedFile()),
                        nodeToCopy, userPass, ownerPass, 3900);

                // restore the parent of the detached node
                if (nodeToCopy != null && backupNode != null && backupNode.getParent() != null) {
                    nodeToCopy.setParent((MutableTreeNode) backupNode.getParent());
                }

                // For export type 14 with the HTML option, an applet page is written next to the
                // exported file.
                if (saveDialog.getExportType() == 14 && saveDialog.isHTML()) {
                    PageReport.createAppletPage(getPath(saveDialog.getSelectedFile()), saveDialog.useSwing());
                }

                setCursor(currentCursor);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, "Export failed", ex);
            // On failure the cursor is restored and the exception text is shown to the user.
            setCursor(currentCursor);
            errorMessage(ex.toString());
        } finally {
            // Runs even on early return or failure. For a sub-report, parentNode is set to the
            // clone rather than the original node.
            if (isSubReport()) {
                report.parentNode = backupNode;
            } else if (report.isDrillDownReport() && nodeToCopy != null) {
                report.currentNode = nodeToCopy;
            }
        }
    }

    /**
     * Returns false when the dialog was closed without changes, leaving the report untouched. The
     * report's current dynamic-export flag is kept; only server, port and servlet directory
     * change.
     */
    protected boolean setDynamicExport(Report report) {
        ServerPortDialog sDialog = new ServerPortDialog(this);
        sDialog.setVisible(true);
        if (sDialog.isModified()) {
            report.setDynamicExport(report.isDynamicExport(), sDialog.getServerName(), sDialog.getPortNumber());
            report.setServletDirectory(sDialog.getServletDirectory());
        } else {
            return false;
        }
        return true;
    }

    //Called for the Drill Down Operation.
    public void addDrillDown() {
        // If the navigation IO reports the parent as already saved, the modified flag is cleared
        // so no save prompt appears.
        if (isModified() && reportIO != null && reportIO instanceof IReportNavigationIO) {
            String tmp = ((IReportNavigationIO) reportIO).isParentReportSaved();
            if (tmp != null) {
                setTitle(tmp);
                setModified(false);
            }
        }
        if (isModified()) {
            JMessageDialog msgDialog = new JMessageDialog(this, "Question", saveRptBeforeDrill, 2);
            int response = msgDialog.getResponse();
            // Response 5 from the question dialog cancels the drill-down.
            if (response == 5) {
                return;
            }
        }

        if (isModified() && reportIO != null && reportIO instanceof IReportNavigationIO) {
            String tmp = ((IReportNavigationIO) reportIO).saveParentReport();
            if (tmp != null) {
                setTitle(tmp);
            }
        }
        boolean old_state = isModified();
        // Forces the flag on so the save always runs. If the report is still modified afterwards
        // and not pak-based, the save did not complete; the old state is restored and the
        // operation stops.
        setModified(true);
        if (drillDownReportIO != null) {
            drillDownReportIO.saveReportForDrillDownOp();
        } else {
            save(isReportOpenedInPakFormat());
        }
        if (isModified() && !isReportOpenedInPakFormat()) {
            setModified(old_state);
            return;
        }
        boolean crosstab_drilldown = false;
        // Report type 2 first asks whether the drill-down is a crosstab drill-down.
        if (report.getReportType() == 2) {
            CrossTabDrillDownDialog dialog = new CrossTabDrillDownDialog(this);
            dialog.setVisible(true);
            crosstab_drilldown = dialog.getCrossTabDrillDown();
        }

        wizard = new ReportWizard(this, null, null, false, false);
        wizard.init();
        wizard.setDBProvider(dbProvider);
        wizard.setDrillDownOp(true);
        wizard.setCrossTabDrillDown(crosstab_drilldown);
        wizard.setVisible(true);
    }

    public void addTableOfContents() {
        // Only one table-of-contents object is allowed per report.
        if (report.getTableOfContentsObject() == null) {
            setInsertTOC(true);
            reset_displayRow();
        } else {
            new JMessageDialog(this, LanguageEncoder.getText("Warning"), LanguageEncoder.getText("Can only have one table of Content Object per report"));
        }
    }

    public void setEltTableOfContents(JPanel panel, boolean insert) {
        TableOfContents toc = (TableOfContents) selectedObject;
        repaintPanel(panel);
        if (insert) {
            TOCWizardStep1 step1 = new TOCWizardStep1(this, toc);
            step1.setVisible(true);
            // An unmodified TOC after the wizard means it was cancelled, so the element just
            // placed is removed again.
            if (!toc.isModified()) {
                deleteElt(toc, (ReportElementPanel) panel, true);
            }
            setInsertTOC(false);
        } else {
            // Grouped TOCs on report type 0, or with zero levels, reopen the first wizard step.
            // Other TOCs go to step two.
            if(toc.isUseGroups() && (report.getReportType() == 0 || toc.getLevels() == 0) ) {
                TOCWizardStep1 step1 = new TOCWizardStep1(this, toc);
                step1.setVisible(true);
            } else {
                TOCWizardStep2 step2 = new TOCWizardStep2(this, toc);
                step2.setVisible(true);
            }
            if (toc.isModified()) {
                setUpdateReport();
            }
        }
    }

    //This Method is called when the Insert New Sub Report Button is pressed.
    public void addSubReport() {
        if (isModified() && reportIO != null && reportIO instanceof IReportNavigationIO) {
            String tmp = ((IReportNavigationIO) reportIO).isParentReportSaved();
            if (tmp != null) {
                setTitle(tmp);
                setModified(false);
            }
        }
        // Unlike a drill-down, the prompt also appears when the report has no file name or was not
        // opened in pak format.
        if (isModified() && (getFileName() == null || getFileName().equals("") || !isReportOpenedInPakFormat)) {
            JMessageDialog msgDialog = new JMessageDialog(this, "Question", saveRptBeforeSub, 2);
            int response = msgDialog.getResponse();
            if (response == 5) {
                return;
            }
        }
        if (isModified() && reportIO != null && reportIO instanceof IReportNavigationIO) {
            String tmp = ((IReportNavigationIO) reportIO).saveParentReport();
            if (tmp != null) {
                setTitle(tmp);
            }
        }
        boolean old_state = isModified();
        setModified(true);
        if (drillDownReportIO != null) {
            drillDownReportIO.saveReportForSubReportOp();
        } else {
            save(isReportOpenedInPakFormat());
        }
        if (isModified() && !isReportOpenedInPakFormat()) {
            setModified(old_state);
            return;
        }
        setInsertSubReport(true);
    }

    public void addSubReport(String subReportName) {
        if ((subReports != null) && subReportName != null && !subReportName.equals("")) {
            SubReportObject existing = null;
            for (int i = 0; i < subReports.size(); i++) {
                try {
                    // Sub-report i is matched to tab i+1, so tab order must follow subReports with
                    // one leading tab. A failed lookup is logged and the search goes on.
                    if (reportDesignerPane.getTitleAt(i + 1).equals(subReportName)) {
                        existing = subReports.elementAt(i);
                        existing.setResizeToFitContent(true);
                        existing.setResizeWidth(true);
                        break;
                    }
                } catch (Exception ex) {
                    LOGGER.log(Level.FINEST, "Searching for sub-report with matching name failed", ex);
                }
            }
            // An unknown name does nothing.
            if (existing == null) {
                return;
            }

            if (designPanel.rulerPanel.clipBoard.size() != 0) {
                designPanel.rulerPanel.resetClipBoard();
            }

            // A copy placed at the origin is staged as a cut in an emptied clipboard. The
            // pastingSubReport flag makes the next paste insert this sub-report.
            ReportCell cell = new SubReportObject();
            ((SubReportObject) cell).copy(existing);
            cell.setX(0.0);
            cell.setY(0.0);
            designPanel.rulerPanel.isCutOp = true;
            designPanel.rulerPanel.clipBoard.addElement(cell);

            // now we have put a cell of sub-report in the clipboard,
            // we need to manual paste it.
            designPanel.rulerPanel.pastingSubReport = true;

            // Enable the edit menu option Paste
            if (designPanel.rulerPanel.clipBoard.size() != 0) {
                designPanel.rulerPanel.enablePaste();
            }

            setIsPasteOp(true);
        }
    }

}
