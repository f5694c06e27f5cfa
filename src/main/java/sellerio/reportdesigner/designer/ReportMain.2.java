package sellerio.reportdesigner.designer;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.event.ChangeListener;
import sellerio.common.client.ServerMessage;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.swing.OpenFileDialog;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.FileInMemTable;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.OrgUtil;
import sellerio.datasourcemanager.manager.Manager;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.report.CleanUpThread;
import sellerio.reportdesigner.report.ColData;
import sellerio.reportdesigner.report.LoadReport;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.SaveReport;
import sellerio.reportdesigner.util.IReportMain;
import sellerio.reportdesigner.util.internal.FormatUtil;

public class ReportMain extends JFrame implements WindowListener, ChangeListener, KeyListener, IReportMain {

    private static final Logger LOGGER = Logger.getLogger(ReportMain.class.getName());
    public Report report;
    private FileInMemTable subFilesTable = new FileInMemTable();
    protected ReportWizard wizard;
    /**
     * The default VERSIONNAME title marks a report with no file behind it. The save and exit paths
     * test for it.
     */
    private String title = SaveReport.VERSIONNAME;
    private boolean isModified = false;
    private boolean isUpdating = false;
    private boolean saveWithNoData = false;
    JTabbedPane reportDesignerPane;
    public ReportMenuBar menuBar;
    public PreviewPanel previewPanel;
    public DesignPanel designPanel;
    EditPanel editPanel;
    Cursor currentCursor;
    public boolean isDesignMode = true;
    private MasterSectionDialog masterSectionDialog = null;
    private JTree drillDownTree = null;
    private JTree old_drillDownTree = null;
    protected DrillDownNavigationFrame drillDownNavigationFrame = null;
    private int currentReportIndex = 0;
    protected Vector<SubReportObject> subReports = new Vector<SubReportObject>();
    private DBInfoBasic presetDBInfo = null;
    private String presetClassFile = null;
    private Manager presetManager = null;
    private QueryInParamSet presetQueryInParamSet = null;
    private boolean isSaveOnExit = true;
    boolean saveAllData;
    /**
     * While this is true, close() does not deselect the current node.
     */
    boolean openSubReport = false;
    private boolean sysExitOnExit = true;
    QbReportDesigner qbReportDesigner = null;
    static final String saveRptBeforeOpeningExistingReport = LanguageEncoder.getText("Do you want to save the current report?");
    public String relativeDomainPath = "";
    protected boolean isReportOpenedInPakFormat = false;
    String reportFileName = null;

    void setSubReport(Report rpt, SubReportObject holder) {
        // save the current report, before switching to a new one

        String oldFile = getFileName();
        // Links the sub-report to the node that is current in the parent, before the parent is
        // swapped out.
        rpt.parentNode = report.currentNode;
        rpt.currentNode.setFileName(holder.getFileName());

        SubReportObject cell = new SubReportObject();
        cell.copy(holder);
        if (subReports == null) {
            subReports = new Vector<SubReportObject>();
        }
        subReports.addElement(cell);
        report.subReports = subReports;
        SaveReport saveReport = new SaveReport(rpt);
        saveReport.setSaveNoData(saveWithNoData);
        saveReport.setSubFilesTable(subFilesTable);

        boolean isPAK = isReportOpenedInPakFormat();
        // In PAK mode the sub-report is written under its PAK file name and not as a separate
        // file.
        String fileName = isPAK ? SaveReport.getPakFileName(cell.getFileName()) : cell.getFileName();
        try {
            saveReport.saveToOutput(getPath(fileName), !isPAK, isPAK);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Failed to save sub-report.", e);
        }

        // The parent report is saved before close() runs, so close() finds nothing modified and
        // does not prompt.
        save(isReportOpenedInPakFormat());
        // Hold openSubReport true only while closing, so close() leaves the parent's current node
        // selected; the previous value is restored right after.
        boolean temp = openSubReport;
        openSubReport = true;
        close();
        openSubReport = temp;
        if (drillDownNavigationFrame != null) {
            drillDownNavigationFrame.setVisible(false);
            drillDownNavigationFrame.dispose();
        }
        JTabbedPane tabbed = getExistingDesignerPane();

        int tabcount = tabbed.getTabCount();
        // Removes the trailing Preview tab. The new sub-report tab is inserted where Preview was,
        // and Preview is added back after it as the last tab.
        tabbed.removeTabAt(tabcount - 1);
        designPanel = new DesignPanel(this);
        int newSRIndex = 1;
        // Scans the tabs between the first and the last for "Sub-Report_N" titles and takes one
        // above the highest N. For example, with tabs Design, Sub-Report_1, Sub-Report_3, Preview,
        // tabcount is 4 and the new tab is Sub-Report_4. Titles whose suffix does not parse are
        // logged and skipped.
        for (int i = 1; i < tabcount - 1; i++) {
            String tabTitle = tabbed.getTitleAt(i);
            if (tabTitle.startsWith(LanguageEncoder.getText("Sub-Report_"))) {
                try {
                    Integer srCount = Integer.valueOf(tabTitle.substring(11));
                    if (srCount >= newSRIndex) {
                        newSRIndex = srCount + 1;
                    }
                } catch (Exception ex) {
                    LOGGER.log(Level.FINEST, "Failed to set new SRI index", ex);
                }

            }
        }

        tabbed.insertTab(LanguageEncoder.getText("Sub-Report_") + newSRIndex, null, designPanel, null, tabcount - 1);
        tabbed.insertTab(LanguageEncoder.getText("Preview"), null, getPreviewPanel(), null, tabcount);

        // The null-data option is taken from the outgoing report, before report is replaced by the
        // sub-report.
        if (report != null) {
            setNullDataOption(report.getNullDataOption());
        }

        report = rpt;

        old_drillDownTree = drillDownTree;
        setDrillDownTree(new JTree(report.currentNode));
        // setting sub-report counter to top.
        currentReportIndex = tabcount - 1;
        menuBar.setMenuForSubReport();
        designPanel.designToolBar.setToolbarForSubReport();
        // Restores the file name captured before close(), which may have reset it.
        setFileName(oldFile);

        report.currentNode.setFileName(holder.getFileName());

        // copy the child nodes first, then resave them
        SaveReport.copyChildNodes(report.currentNode, relativeDomainPath, this);

        SaveReport.resaveChildNodes(report.currentNode, relativeDomainPath, this);

        save();

        tabbed.setSelectedIndex(tabcount - 1);
        setUpdateReport();
        updatePanel();
        checkDataSource();
        setInsertSubReport(false);
    }

    @Override
    public void updatePanel() {
        updatePanel(true);
    }

    public void updatePanel(boolean createNewExplorer) {
        isUpdating = true;
        // Scroll positions are captured here and put back at the end, so that rebuilding the
        // panels does not move the view.
        int horizontalScrollValue = designPanel.rulerPanel.getHorizontalScrollBar().getValue();
        int verticalScrollValue = designPanel.rulerPanel.getVerticalScrollBar().getValue();
        designPanel.updatePanel(createNewExplorer);
        if (masterSectionDialog != null) {
            masterSectionDialog.updatePanel();
        }
        boolean oldvalue = isUpdateReport();
        setUpdateReport(true);
        // The last tab is Preview. When another tab is selected, the design panel is refreshed a
        // second time only if the update flag was off before. Otherwise only the preview is
        // rebuilt.
        if (reportDesignerPane.getSelectedIndex() != reportDesignerPane.getTabCount() - 1) {
            if (!oldvalue) {
                designPanel.updatePanel(createNewExplorer);
            }
        } else {
            previewPanel.updatePanel();
        }
        setUpdateReport(true);
        validate();
        repaint();
        designPanel.rulerPanel.getHorizontalScrollBar().setValue(horizontalScrollValue);
        designPanel.rulerPanel.getVerticalScrollBar().setValue(verticalScrollValue);
        isUpdating = false;
    }

    void updateDesignPanelUI() {
        if (isUpdateReport()) {
            updatePanel();
        } else {
            setUpdateReport();
            isUpdating = true;
            designPanel.updatePanel();
            setUpdateReport(false);
            validate();
            repaint();
            isUpdating = false;
        }
    }

    public void newFile() {
        reportFileName = null;
        setItemName(null);
        try {
            reset_displayOptions();
            menuBar.setDefaultOptions();
            boolean closed = closeReportCompletely();
            // The user kept the old report open, so no new one is started.
            if (!closed) {
                return;
            }
            if (drillDownNavigationFrame != null) {
                drillDownNavigationFrame.setVisible(false);
                drillDownNavigationFrame.dispose();
            }
            clearUndoRedoList();
            setReportOpenedInPakFormat(false);
            // Preset sources are tried in this order: DB info, class file, Manager. With none set,
            // a blank wizard starts at step 1.
            if (presetDBInfo != null) {
                wizard = new ReportWizard(this, presetDBInfo, presetQueryInParamSet, true, false);
                wizard.setVisible(true);
            } else if (presetClassFile != null) {
                wizard = new ReportWizard(this, this, null, presetClassFile, presetQueryInParamSet,
                        null, true, false, true,
                        LanguageEncoder.getText("Report Wizard"), null);
                wizard.setVisible(true);
            } else if (presetManager != null) {
                wizard = new
                        ReportWizard(this, presetDBInfo, presetQueryInParamSet, presetManager, false, false, true);
            } else {
                wizard = new ReportWizard(this);
                wizard.init();

                wizard.newReport(false, true, wizard.step1);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Failed to perform action - new file", ex);
        }
    }

    boolean openFile() {
        if (isModified()) {
            JMessageDialog msgDialog = new JMessageDialog(this, "Question", saveRptBeforeOpeningExistingReport, 2);
            final int response = msgDialog.getResponse();
            // Response 4 saves through Save As. Any other answer drops the pending changes, so the
            // open below does not ask again.
            if (response == 4) {
                saveAs();
            } else {
                setModified(false);
            }
        }
        return openFile(null);
    }

    protected boolean openFile(String drillDownFile) {
        return openFile(drillDownFile, drillDownFile);
    }

    protected boolean openFileFromMemoryTable(String drillDownFile, byte[] data) {
        return openFile(drillDownFile, drillDownFile, null, data);
    }

    protected boolean openFile(String drillDownFile, String file) {
        return openFile(drillDownFile, file, null, null);
    }

    protected boolean openFile(String drillDownFile, String file, Report parentReport, byte[] data) {
        currentCursor = getCursor();
        String oldtitle = title;
        // The file is remembered only when it is picked from the dialog, that is, when neither a
        // drill-down file nor a file path was passed.
        boolean rememberThisFile = drillDownFile == null && file == null;
        reset_displayRow();
        try {
            //open new report
            if (file == null && data == null) {
                reset_displayOptions();
                String directory = null;
                directory = getTemplatesDirectory();
                directory = directory.replace('\\', '/');
                String[] extentions = {"RPT", "XML", "PAK", "STL", "QRP"};
                OpenFileDialog openDialog = new OpenFileDialog(this, LanguageEncoder.getText("Open File..."), null, extentions, directory);
                openDialog.setVisible(true);
                if (openDialog.isClosed()) {
                    return false;
                }
                if (openDialog.getSelectedFile() == null) {
                    return false;
                }

                file = openDialog.getSelectedFile();
                setTemplatesDirectory(openDialog.getCurrentDirectory());
                reportFileName = file;
                setItemName(null);
                subFilesTable.setFileInMemEnabled(file.toLowerCase().endsWith(".pak"));
                setReportOpenedInPakFormat(file.toLowerCase().endsWith(".pak"));
            }
            if (!tryClose(drillDownFile)) {
                return false;
            }
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, "Open dialog: action failed", ex);
            try {
                // file may still be null here when the dialog step failed.
                IOUtil.releaseFileLock(file);
            } catch (Exception exc) {
                LOGGER.log(Level.FINEST, "Failed to release file lock", exc);
            }
            String msg = ex.getMessage();
            errorMessage(msg);
            return false;

        }// end-try

        try {
            /**
             * A report file on a URL path cannot be opened in the designer;
             * a warning is shown instead.
             */
            if (file != null && (file.toLowerCase().startsWith("http://") || file.toLowerCase().startsWith("https://"))) {
                new JMessageDialog(this, LanguageEncoder.getText(
                        "Warning"), "Cannot open URL path file in designer", 6);
                return false;
            }
            return loadFile(drillDownFile, file, oldtitle, rememberThisFile, parentReport, data);
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, "Failed to open file", ex);
            String msg = ex.getMessage();
            errorMessage(msg);
            return false;
        }
    }

    boolean isSaveItemEnabled() {
        return this.report != null;
    }

    private void setNullDataOption(String option) {
        // The same option is applied to numeric, date-time, boolean and string null values.
        FormatUtil.setNumericNULLDataValue(option);
        FormatUtil.setDateTimeNULLDataValue(option);
        FormatUtil.setBooleanNULLDataValue(option);
        FormatUtil.setStringNULLDataValue(option);
    }

    public boolean closeReportCompletely() {
        // Returns the result of the first close. The second close runs only after the drill-down
        // tree, sub-reports and menu toggles have been reset.
        boolean completed = close(true);
        if (completed) {
            setDrillDownTree(null);
            setSubReports(null);
            menuBar.showCellOutline.setSelected(false);
            menuBar.shift.setSelected(false);
            menuBar.formulaName.setSelected(false);
            menuBar.prevParamPrompt.setSelected(true);
            close(true);
        }
        return completed;
    }

    boolean close() {
        return close(false);
    }

    private boolean close(boolean completely) {
        // A PAK report is saved to memory without prompting. Other reports ask the user.
        return close(completely, isReportOpenedInPakFormat());
    }

    private boolean close(boolean completely, boolean autoSave) {
        currentCursor = getCursor();
        try {
            if (isModified()) {
                if (autoSave) {
                    // If saving to memory fails, nothing is torn down.
                    if (!save(true)) {
                        return false;
                    }
                } else {
                    JMessageDialog msgDialog = new JMessageDialog(this, "Question",
                            LanguageEncoder.getText("Save changes?"), 1);
                    final int response = msgDialog.getResponse();
                    // Response 4 saves, but the close is abandoned if the report is still modified
                    // afterwards. Response 7 cancels. Any other answer discards the changes.
                    if (response == 4) {
                        save();
                        if (isModified()) {
                            return false;
                        }
                    } else if (response == 7) {
                        return false;
                    }
                }
            }
            // From here on the cursor is restored on both the return path and the error path.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                // The lock is released only on a full close, and only when the title is not the
                // default one. The title serves as the lock key.
                if (completely && !SaveReport.VERSIONNAME.equals(title)) {
                    IOUtil.releaseFileLock(title);
                }
            } catch (Exception exc) {
                LOGGER.log(Level.FINEST, "Cannot release file lock", exc);
            }
            // While a sub-report is being opened, the parent's node stays selected.
            if (report != null && report.currentNode != null && !openSubReport) {
                report.currentNode.setSelected(false);
            }
            if (report != null) {
                for (ColData element : report.colData) {
                    element.cleanup();
                }
            }

            if (report != null) {
                report.deleteSubReportColDataFiles();
            }
            setReport(null);
            ServerMessage.setComponent(null);
            closePageViewer();
            editPanel.setField("");
            if (previewPanel != null) {
                previewPanel.updatePanel();
            }
            if (masterSectionDialog != null) {
                masterSectionDialog = null;
            }
            if (wizard != null && wizard.manager != null) {
                wizard.manager.setVisible(false);
                wizard.manager.dispose();
            }
            wizard = null;
            new CleanUpThread().start();
            if (getFileName() != null) {
                setItemName(null);
            }
            title = SaveReport.VERSIONNAME;
            setTitle(title);
            setCursor(currentCursor);
            return true;
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, "Failed to close ReportDesigner", ex);
            setCursor(currentCursor);
            errorMessage(ex);
            return false;
        }
    }

    void applyTemplate() {
        try {
            if (report == null) {
                return;
            }
            ApplyTemplateDialog openDialog = new ApplyTemplateDialog(this,
                    LanguageEncoder.getText("Apply Template..."),
                    getBrowseDirectories().getApplyTemplateDir(),
                    new String[]{"RPT", "XML", "QRP", "PAK"});
            openDialog.setBrowseDirectories(getBrowseDirectories());
            openDialog.setVisible(true);

            // Nothing happens if no file was chosen or the dialog was closed.
            if (openDialog.getSelectedFile() == null || openDialog.windowClosed()) {
                return;
            }
            currentCursor = getCursor();
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            LoadReport loadReport = new LoadReport(true);
            loadReport.setSubFilesTable(subFilesTable);
            loadReport.setCopyEmptySection(openDialog.isEmptySectionApplied());
            setReport(loadReport.loadTemplateFromFile(openDialog.getSelectedFile(), openDialog.isFormulaApplied(), report));
            setCursor(currentCursor);

            menuBar.setUndoEnabled(true);

            // Guide lines are dropped after a template is applied. The rulers are updated so that
            // page margins from the template show up.
            report.hGuideLines = null;
            report.vGuideLines = null;
            //if template's page margin setting can be applied to the working report, it should be seen on the sidebar ruler
            designPanel.rulerPanel.yRuler.updateYRuler();
            designPanel.rulerPanel.xRuler.updateXRuler();

            setModified(true);
        } // end try
        catch (Exception ex) {
            LOGGER.log(Level.FINE, "Cannot apply template", ex);
            setCursor(currentCursor);
            errorMessage(ex);
        }
    }

    void setSaveOnExitEnabled(boolean b) {
        isSaveOnExit = b;
    }

    boolean isSaveOnExitEnabled() {
        return isSaveOnExit;
    }

    public boolean exit() {

        boolean state = false;

        try {

            state = softExit();
            // The JVM ends only when run standalone (not from the organizer), when softExit
            // succeeded and when sysExitOnExit is set. If softExit throws, false is returned.
            if (!isFromOrganizer() && state && sysExitOnExit) {

                System.exit(0);
            }

        } catch (Exception ex) {

            LOGGER.log(Level.FINEST, "Exit failed", ex);
        }

        return state;
    }

    public void setSysExitOnExit(boolean state) {
        sysExitOnExit = state;
    }

    public boolean sysExitOnExit() {
        return sysExitOnExit;
    }

    private static void cleanupTempFilesForURLReport() {
    }

    boolean softExit() throws Exception {
        if (isModified() && isSaveOnExitEnabled()) {
            JMessageDialog msgDialog = new JMessageDialog(this, "Question",
                    LanguageEncoder.getText("Save changes before exit?"),
                    1);
            final int response = msgDialog.getResponse();
            // Response 4 saves. If the report is still untitled afterwards, the user is asked
            // again. Only response 5 goes on without saving; any other answer cancels the exit and
            // keeps the window shown.
            if (response == 4) {
                saveFromReportDesigner();
                if (title.equals(SaveReport.VERSIONNAME)) {
                    softExit();
                    return !title.equals(SaveReport.VERSIONNAME);
                }
            } else if (response != 5) {
                this.setVisible(true);
                return false;
            }
        } else if (OrgUtil.isReportData(title) && subFilesTable.isModified() && isSaveOnExitEnabled()) {
            JMessageDialog msgDialog = new JMessageDialog(this, "Question",
                    LanguageEncoder.getText("Save changes before exit?"),
                    1);
            final int response = msgDialog.getResponse();
            if (response == 4) {
                saveToDatabase(null);
                if (title.equals(SaveReport.VERSIONNAME)) {
                    softExit();
                    return !title.equals(SaveReport.VERSIONNAME);
                }
            } else {
                if (response == 7) {
                    setVisible(true);
                    return false;
                }
            }
        }

        if (drillDownNavigationFrame != null) {
            drillDownNavigationFrame.setVisible(false);
        }
        this.setVisible(false);

        cleanupTempFilesForURLReport();
        if (report != null) {
            for (ColData element : report.colData) {
                element.cleanup();
            }
        }
        if (!isFromOrganizer()) {
            ServerMessage.setComponent(null);
        }
        // Cleared before the full close, so that close() does not prompt a second time.
        setModified(false);
        closeReportCompletely();
        if (wizard != null && wizard.manager != null) {
            wizard.manager.setVisible(false);
            wizard.manager.dispose();
        }
        wizard = null;
        System.runFinalization();
        System.gc();
        System.runFinalization();
        // Only when a server is used is the user removed from it.
        if (ServerMessage.useServer) {
            removeUser(isFromOrganizer(), qbReportDesigner != null);
        }
        this.dispose();

        return true;
    }

    @Override
    public boolean isDesignMode() {
        return isDesignMode;
    }

    @Override
    public Component getComponent() {
        return this;
    }

    public boolean isReportOpenedInPakFormat() {
        return isReportOpenedInPakFormat;
    }

    public void setReportOpenedInPakFormat(boolean b) {
        isReportOpenedInPakFormat = b;
    }

    void saveFromReportDesigner() {
        if (isReportOpenedInPakFormat()) {
            try {
                String tmp = null;
                // An untitled PAK report has nowhere to be saved to, so nothing is done.
                if (title.equals(SaveReport.VERSIONNAME)) {
                    return;
                }
                tmp = title;
                // Drops the last four characters of the title, for example "sales.pak" becomes
                // "sales".
                tmp = tmp.substring(0, tmp.length() - 4);
                // Titles that are not report data go through Save As with only the PAK format
                // enabled. Report data is written back to the database under its item name.
                if (!isReportData(title)) {
                    SaveDialog saveDialog = new SaveDialog(this);
                    saveDialog.setSaveAllData(saveAllData);
                    saveDialog.setHTML(false);
                    saveDialog.setSwing(false);
                    saveDialog.setXML(false);
                    saveDialog.setPAK(true);
                    saveDialog.setPageViewer(false);

                    saveAs(tmp, saveDialog, false, false);
                    return;
                }
                saveToDatabase(getItemName());
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Failed to initialize Save dialog for PAK", ex);
            }
            return;
        }
        save();
    }

    public void saveRootReportFromMemoryTableIntoFileSystem() throws Exception {
        // Does nothing unless the report was opened in PAK format. The top-level entry is read
        // back from the memory table and then written to a file named after it.
        if (subFilesTable != null && isReportOpenedInPakFormat) {
            String filename = subFilesTable.getTopName();
            LoadReport loadReport = new LoadReport();
            loadReport.setSubFilesTable(subFilesTable);

            Report rootReport = loadReport.loadPakReportFromByteArray(filename, subFilesTable.get(filename));

            SaveReport saveReport = new SaveReport(rootReport, subFilesTable);
            saveReport.setSaveNoData(this.saveWithNoData);
            saveReport.saveToFile(subFilesTable.getTopName());
        }
    }

    boolean save() {
        return save(null);
    }

    public boolean save(String fileLocation) {
        return save(fileLocation, false);
    }

    /**
     * true keeps the save in memory; false also writes it out.
     */
    boolean save(boolean saveToMemoryOnly) {
        return save(null, saveToMemoryOnly);
    }
}// end-class
