package sellerio.reportdesigner.designer;
import java.awt.Cursor;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.event.ChangeListener;
import sellerio.common.param.ParamUtil;
import sellerio.common.util.internal.FileInMemTable;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.report.DrillDownNode;
import sellerio.reportdesigner.report.Parameter;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.SaveReport;
import sellerio.reportdesigner.report.SaveReportStyle;
import sellerio.reportdesigner.util.IReportMain;

public class ReportMain extends JFrame
        implements WindowListener, ChangeListener, KeyListener, IReportMain {

    private static final Logger LOGGER
            = Logger.getLogger(ReportMain.class.getName());
    public Report report;

    /**
     * In-memory copies of the files that make up a PAK report, keyed by path, with one top entry
     * for the main report.
     */
    private FileInMemTable subFilesTable = new FileInMemTable();

    // the file name of the report, or SaveReport.VERSIONNAME while it is unsaved
    private String title = SaveReport.VERSIONNAME;

    private boolean saveWithNoData = false;

    Cursor currentCursor;

    public boolean isDesignMode = true;

    private JTree drillDownTree = null;
    /**
     * 0 selects the main report; a positive value is one-based, so
     * subReports.elementAt(currentReportIndex - 1) is the sub-report being edited.
     */
    private int currentReportIndex = 0;

    protected Vector<SubReportObject> subReports = new Vector<SubReportObject>();
    private IByPassSaveAsForReport byPassSaveAs = null;
    
    /**
     * -1 is the value set when all data is displayed.
     */
    public int displayRow = -1;
    public int displayRowState = 0;

    public boolean useLiveData = false;
    public boolean firstTimePreview = true;

    boolean saveAllData;
    boolean openSubReport = false;
    protected boolean isReportOpenedInPakFormat = false;
    String reportFileName = null;

    public boolean save(String fileLocation, boolean saveToMemoryOnly) {
        try {
        
            try {
                deselectGroupOption();
            } catch (Exception ex) {
                LOGGER.log(Level.FINEST, "Failed to deselect group option", ex);
            }

            if (report == null) {
                return false;
            }

            if (fileLocation != null) {
                fileLocation = getPath(fileLocation);
                setTitle(fileLocation);
                title = fileLocation;
            }
            // An unsaved placeholder title, a .QRP title or a disabled save item goes through
            // save-as instead; false means this call wrote nothing.
            if (title.equals(SaveReport.VERSIONNAME) ||
                    title.toUpperCase().endsWith(".QRP") || !isSaveItemEnabled()) {
                saveAs();
                return false;
            } else {
                if(title.toLowerCase().startsWith("http://")||title.toLowerCase().startsWith("https://")) {
                    new JMessageDialog(this, LanguageEncoder.getText("Warning"), "The File cannot save in URL PATH.  Please re-save the chart in file path.", 6);
                    setModified(false);
                    return false;
                }
                // if file is being edited
                if(isFileLockOverrided(title)){
                    new JMessageDialog(this, "Question", "The File was overrided by you, you have to reopen the report", 6);
                    setModified(false);
                    return false;
                }
                // report is not a sub report
                if (!isSubReport()) {
                    // A parameter both shared and mapped in the main report aborts the save with
                    // an exception, which the catch below reports.
                    Parameter conflictParam = new ParamUtil().getShareMapConflict(report);
                    if (conflictParam != null) {
                        setModified(false);
                        throw new IllegalArgumentException((LanguageEncoder.getText("The parameter") + " "
                                + conflictParam.getName() + " "
                                + LanguageEncoder.getText("from") + " "
                                + conflictParam.getReportTitle() + " "
                                + LanguageEncoder.getText("is both shared to other parameters and mapped to a field in the main report. This is not allowed, please remove the sharing or mapping and try again.")));
                    }
                }
                // A style-only file is written from the report's style, and the method returns
                // without writing the report itself.
                if (title.toUpperCase().endsWith(".STL")) {
                    currentCursor = getCursor();
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    SaveReportStyle srs = new SaveReportStyle(report);
                    srs.saveToFile(title);
                    setModified(false);
                    setCursor(currentCursor);
                    return false;
                }
            }
            currentCursor = getCursor();
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // There are three cases. A drill-down node other than the root writes its own file and
            // then the tree. A positive currentReportIndex writes that sub-report. Otherwise the
            // main report is written.
            if (!report.currentNode.equals(
                    (DrillDownNode) drillDownTree.getModel().getRoot())) {
                SaveReport saveReport = new SaveReport(report, isDesignMode);
                saveReport.setSaveNoData(saveWithNoData);
                saveReport.setSubFilesTable(subFilesTable);
                saveReport.setSaveAllData(saveAllData);
                if ((report.subReports != null)
                        && (report.subReports.size() > 0)) {
                    saveReport.setSubReports(subReports);
                }

                boolean isPAK = isReportOpenedInPakFormat();
                String currentNodeFileName = report.currentNode.getFileName();
                // In PAK mode a drill-down node still named as an .rpt file is renamed to its PAK
                // name before writing, so the file lands under the PAK name.
                if(isPAK && currentNodeFileName != null && SaveReport.isRPTFile(currentNodeFileName)) {
                    report.currentNode.setFileName(SaveReport.getPakFileName(currentNodeFileName));
                }
                LOGGER.finest("Save drilldown file:"
                        + getPath(report.currentNode.getFileName()));
                saveToFile(saveReport, getPath(report.currentNode.getFileName()), isPAK);
                DrillDownNode rootNode = (DrillDownNode) drillDownTree.getModel().getRoot();
                saveTree(rootNode.getFileName(), rootNode);
            } else if (currentReportIndex > 0) {
                SaveReport saveReport = new SaveReport(report, isDesignMode);
                saveReport.setSaveNoData(saveWithNoData);
                saveReport.setSubFilesTable(subFilesTable);
                saveReport.setSaveAllData(saveAllData);
                saveReport.setDrillDownNode((DrillDownNode) drillDownTree.getModel().getRoot());
                SubReportObject sro
                        = subReports.elementAt(currentReportIndex - 1);
                
                if(isReportOpenedInPakFormat()) {
                    String fName = getPath(SaveReport.getPakFileName(sro.getFileName()));
                    saveToFile(saveReport, getPath(fName), true);
                    // After the sub-report is written to the in-memory table, its bytes are copied
                    // back into the SubReportObject under the same key.
                    if(subFilesTable != null && subFilesTable.containsKey(fName)) {
                        byte[] ba = subFilesTable.get(fName);
                        sro.setByteArray(ba);
                    }
                } else {
                 saveToFile(saveReport, getPath(sro.getFileName()));
                }
            } else {
                LOGGER.finest("Save main root report ( " + report.getFileName() + " )");
                SaveReport saveReport = new SaveReport(report, isDesignMode);
                saveReport.setSaveNoData(saveWithNoData);
                // The top name is set only once, from the first main-report save.
                if (subFilesTable.getTopName() == null) {
                    subFilesTable.setTopName(getFileName());
                }
                saveReport.setSubFilesTable(subFilesTable);
                saveReport.setSaveAllData(saveAllData);
                saveReport.setSubReports(subReports);
                DrillDownNode rootNode
                        = (DrillDownNode) drillDownTree.getModel().getRoot();

                // A root node with an empty file name takes the current title.
                if (rootNode.getFileName().equals("")) {
                    rootNode.setFileName(title);
                }
                
                saveReport.setDrillDownNode(rootNode);
                saveReport.setSubFilesTable(subFilesTable);

                saveToFile(saveReport, title, saveToMemoryOnly);
                if (!saveToMemoryOnly) {
                    insertFileToReportOrganizer(null, false);
                }

                cleanupTempFilesForURLReport();
            }
            // A report opened as PAK stays marked modified after this save, while every other
            // format is cleared; the failure path below always marks it modified.
            setModified(isReportOpenedInPakFormat());
            setCursor(currentCursor);
            return true;
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot save report", ex);
            setModified(true);
            setCursor(currentCursor);
            errorMessage(ex.toString());
            return false;
        }
    }
    
    private void saveToDatabase(String dbLabel) {
        try {

            try {
                deselectGroupOption();
            } catch (Exception ex) {
                LOGGER.log(Level.FINEST, "Failed to deselect group option", ex);
            }

            if (report == null) {
                return;
            }

            // A new data name is generated when the title is not report data, ends with QRP, or
            // belongs to a different database label.
            if (title == null || !isReportData(title) || title.toUpperCase().endsWith("QRP") ||
                    dbLabel != null && getItemName() != null && !dbLabel.equals(getItemName())) {
                //(if title is not database, or input stream, or different database
                //label, then create new title and save as)
                title = createReportDataName();
                setTitle(title);
            }

            currentCursor = getCursor();
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            if (!report.currentNode.equals(
                    (DrillDownNode) drillDownTree.getModel().getRoot())) {
                SaveReport saveReport = new SaveReport(report, isDesignMode);
                saveReport.setSaveNoData(saveWithNoData);
                // Saves to the database are always generated as PAK, whatever the current format.
                saveReport.generatePAKFile(true);
                saveReport.setSaveAllData(saveAllData);
                if ((report.subReports != null)
                        && (report.subReports.size() > 0)) {
                    saveReport.setSubReports(subReports);
                }

                LOGGER.finest("Save drilldown file: "
                        + getPath(report.currentNode.getFileName()));
                saveToDatabase(saveReport, getPath(report.currentNode.getFileName()));
                saveTree(((DrillDownNode) drillDownTree.getModel().getRoot())
                        .getFileName(), (DrillDownNode) drillDownTree
                        .getModel().getRoot());
            } else if (currentReportIndex > 0) {
                SaveReport saveReport = new SaveReport(report, isDesignMode);
                saveReport.setSaveNoData(saveWithNoData);
                saveReport.generatePAKFile(true);
                saveReport.setSaveAllData(saveAllData);
                saveReport.setDrillDownNode((DrillDownNode) drillDownTree.getModel().getRoot());
                SubReportObject sro
                        = subReports.elementAt(currentReportIndex - 1);
                saveToDatabase(saveReport, getPath(sro.getFileName()));
            } else {
                LOGGER.finest("Save main root report: " + report);
                SaveReport saveReport = new SaveReport(report, isDesignMode);
                saveReport.setSaveNoData(saveWithNoData);
                saveReport.generatePAKFile(true);
                saveReport.setSaveAllData(saveAllData);
                saveReport.setSubReports(subReports);
                // After a database save the main report is handled as an in-memory PAK whose top
                // entry is the title path.
                subFilesTable.setFileInMemEnabled(true);
                setReportOpenedInPakFormat(true);
                subFilesTable.setTopName(getPath(title));

                saveReport.setDrillDownNode((DrillDownNode) drillDownTree.getModel().getRoot());

                saveToDatabase(saveReport, title);
                if(dbLabel != null) {
                    setItemName(dbLabel);
                }
                insertFileToReportOrganizer(dbLabel, false);
                cleanupTempFilesForURLReport();
            }
            // Both the window's modified flag and the table's own modify tracking are cleared only
            // after a successful write.
            setModified(false);
            subFilesTable.resetModify();
            setCursor(currentCursor);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Saving to database failed", ex);
            setModified(true);
            setCursor(currentCursor);
            errorMessage(ex.toString());
        }
    }

    void saveAs() {
        // The bypass hook can supply the file name and dialog options. The placeholder title is
        // passed to it as null.
        if(byPassSaveAs != null) {
            String tmp = null;
            if(!title.equals(SaveReport.VERSIONNAME)) {
                tmp = title;
            }
            Properties prop = byPassSaveAs.getSaveAsProperties(tmp);
            tmp = byPassSaveAs.getFileName(tmp);
            if(tmp != null) {//client want to control the file Name
                // A trailing four-character extension is removed, so "a/b.rpt" becomes "a/b".
                if (tmp.toUpperCase().endsWith(".RPT")) {
                    tmp = tmp.substring(0, tmp.length() - 4);
                }
                else if (tmp.toUpperCase().endsWith(".XML")) {
                    tmp = tmp.substring(0, tmp.length() - 4);
                }
                else if (tmp.toUpperCase().endsWith(".PAK")) {
                    tmp = tmp.substring(0, tmp.length() - 4);
                }
                SaveDialog saveDialog = new SaveDialog(this);
                // Type 16 is the style-file type, the same value used for .stl in the dialog and
                // checked by getExportType().
                if(getBoolean(prop.getProperty("CREATE_STL"),false))
                    saveDialog.setType(16);
                saveDialog.setSaveAllData(getBoolean(prop.getProperty("SAVE_ALL_DATA"),false));
                saveDialog.setHTML(getBoolean(prop.getProperty("CREATE_HTML"),false));
                saveDialog.setSwing(getBoolean(prop.getProperty("USE_SWINGVIEWER"),false));
                saveDialog.setXML(getBoolean(prop.getProperty("CREATE_XML"),false));
                saveDialog.setPAK(getBoolean(prop.getProperty("CREATE_PACK"),false));
                saveDialog.setPageViewer(getBoolean(prop.getProperty("USE_PAGEVIEWER"),false));
                saveAs(tmp,saveDialog);
                return;
            }
        }
        saveAs(null, null);
    }
    
    /**
     * Only "true", in any case, yields true; null yields the default, and any other text yields
     * false.
     */
    private boolean getBoolean(String s, boolean b) {
        if(s==null) return b;
        return s.equalsIgnoreCase("true");
    }

    private void saveAs(String newName, SaveDialog sDialog) {
        saveAs(newName, sDialog, false);
    }
    
    void saveAs(String newName, SaveDialog sDialog, boolean pluginDrillDown) {
        saveAs(newName, sDialog, pluginDrillDown, false);
    }

    /**
     * With processingPAKReport true, the PAK flag and the table's top name are left as they are;
     * see the two !processingPAKReport blocks.
     */
    private void saveAs(String newName, SaveDialog sDialog, boolean pluginDrillDown, boolean processingPAKReport) {

        String oldtitle = title;
        try {
            String newtitle = newName;
            SaveDialog saveDialog = sDialog;
            boolean useXML = false;

         // if report is not a sub report
         if (!isSubReport()) {
             // Unlike save(), a conflict here shows a warning and returns instead of throwing.
             Parameter conflictParam = new ParamUtil().getShareMapConflict(report);
             if (conflictParam != null) {
                 new JMessageDialog(
                     this,
                     LanguageEncoder.getText("Warning"),
                     LanguageEncoder.getText("The parameter") + " "
                         + conflictParam.getName() + " "
                         + LanguageEncoder.getText("from") + " "
                         + conflictParam.getReportTitle() + " "
                         + LanguageEncoder.getText("is both shared to other parameters and mapped to a field in the main report.This is not allowed, please remove the sharing or mapping and try again."),
                     6);
                 setModified(false);
                 return;
             }
         }
         
            if (newtitle == null) {
                try {
                    deselectGroupOption();
                } catch (Exception ex) {
                    LOGGER.log(Level.FINEST, "Failed to deselect group option", ex);
                }

                if (report == null) {
                    return;
                }
                String directory = "";
                String filename = "";
                if(reportFileName == null)
                    directory = getTemplatesDirectory();
                else {
                    // The last separator of either kind splits the path. For example,
                    // "C:\reports\sales.rpt" gives directory "C:/reports/" and file name "sales".
                    int index = Math.max(reportFileName.lastIndexOf('\\'), reportFileName.lastIndexOf('/'));
                    filename = reportFileName.substring(index + 1);
                    int indexOfDot = filename.lastIndexOf('.');
                    if (indexOfDot != -1) {
                        filename = filename.substring(0, indexOfDot);
                    }
                    if (index != -1) {
                        directory = reportFileName.substring(0, index);
                    }
                } 
                directory = directory.replace('\\', '/');
                if(!directory.endsWith("/"))
                    directory += "/";
                
                String ext = ""; // record the current extension
                // The type stays 10 for PAK and unknown titles; RPT is 1, XML 8, STL 16.
                int rtype = 10; // record the save file type
                
                if (SaveReport.isRPTFile(title)) {
                    ext=".rpt";
                    rtype = 1;
                }
                else if (SaveReport.isPAKFile(title)) {
                    ext=".pak";
                }
                else if (SaveReport.isXMLFile(title)) {
                    ext=".xml";
                    rtype = 8;
                }
                else if(title.endsWith(".stl")){
                    ext=".stl";
                    rtype = 16;
                }
                boolean temp_saveAllData = saveAllData;
                // Report type 2 preselects save-all-data in the dialog without changing the field.
                if(report.getReportType() == 2) {
                    temp_saveAllData = true;
                }
                saveDialog = new SaveDialog(this, LanguageEncoder.getText("Save As"), directory+filename+ext,rtype,
                new String[] { "RPT", "XML", "PAK", "STL" }, directory, temp_saveAllData);
                saveDialog.setVisible(true);
                // A cancelled dialog returns no file. Choosing a database hands the whole save to
                // saveToDatabase.
                if (saveDialog.getSelectedFile() == null) {
                    return;
                } else if (saveDialog.isSaveToDatabase()) {
                    saveToDatabase(saveDialog.getDBLabel());
                    return;
                }
                
                setTemplatesDirectory(saveDialog.getCurrentDirectory());
                reportFileName = getPath(saveDialog.getSelectedFile());
                newtitle = getPath(saveDialog.getSelectedFile());
                // newTitleWithExt keeps the extension for the drill-down node, while newtitle is
                // stripped for the report's own file name.
                String newTitleWithExt = newtitle;
                useXML = false;
                if (newtitle.toLowerCase().startsWith("http://")
                    || newtitle.toLowerCase().startsWith("https://")) {
                    new JMessageDialog(
                        this,
                        LanguageEncoder.getText("Warning"),
                        "The file cannot save in URL PATH.  Please re-save the chart in file path.",
                        6);
                    return;
                } else if (newtitle.toUpperCase().endsWith(".RPT")
                    || newtitle.toUpperCase().endsWith(".PAK")) {
                    newtitle= newtitle.substring(0, newtitle.length() - 4);
                } else if (newtitle.toUpperCase().endsWith(".XML")) {
                    newtitle = newtitle.substring(0, newtitle.length() - 4);
                    useXML = true;
                }

                report.setFileName(newtitle);
                report.currentNode.setFileName(newTitleWithExt);

                // The report's own table is adopted. Its top entry is moved to the new name, so
                // "old.pak" content is stored under "new.pak" before the top name changes.
                if (saveDialog.isPAK()) {
                    if (report.getSubFilesTable() != null) {
                        subFilesTable = report.getSubFilesTable();
                    }
                    subFilesTable.setFileInMemEnabled(true);
                    if (!newTitleWithExt.toLowerCase().endsWith(".pak")) {
                        newTitleWithExt += ".pak";
                    }
                    String topName = subFilesTable.getTopName();
                    if (topName != null
                        && subFilesTable.containsKey(topName)
                        && !topName.equals(newTitleWithExt)) {
                        subFilesTable.put(
                            newTitleWithExt,
                            subFilesTable.remove(topName));
                    }
                    subFilesTable.setTopName(newTitleWithExt);
                    setReportOpenedInPakFormat(true);
                }
            }

            currentCursor = getCursor();
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // A style export writes only the .stl file and switches the title to it. The modified
            // flag is left untouched.
            if (saveDialog.getExportType() == 16) {
                if(!newtitle.toUpperCase().endsWith(".STL"))
                    newtitle+=".stl";
                SaveReportStyle srs = new SaveReportStyle(report);
                srs.saveToFile(newtitle);
                title = newtitle;
                setTitle(title);
                setCursor(currentCursor);
                insertLastOpenedFile(title);
                return;
            }
            boolean changed = false;

            // changed must be computed before saveAllData is overwritten. It drives the data
            // reload and the resave of sub-reports and drill-downs further down.
            changed = saveAllData != saveDialog.isSaveAllData();
            saveAllData = saveDialog.isSaveAllData();

            Report newReport = report;
            try {
                 // Full data is reloaded only when save-all-data was just switched on and rows are
                 // limited or live data is off. If the reload fails, the current report is saved
                 // as is.
                 if (changed && saveAllData && (!useLiveData || displayRow != -1)) {
                    displayRow = -1;
                    //display all Data
                    newReport = reloadData(false);
                    displayRowState = 0;
                    firstTimePreview = true;
                 }
            } catch (Exception ex) {
                LOGGER.log(Level.FINEST, "Failed to reload data", ex);
            }
            SaveReport saveReport = new SaveReport(newReport, isDesignMode);
            saveReport.setSaveNoData(saveWithNoData);
            saveReport.generateHtmlFile(saveDialog.isHTML(), saveDialog
                    .useSwing(), saveDialog.usePageViewer());
            saveReport.generateXMLFile(saveDialog.isXML()? true : useXML);
            saveReport.generatePAKFile(saveDialog.isPAK());
            saveReport.setSaveAllData(saveAllData);
            // An empty or null table is replaced by the report's own table before PAK settings are
            // applied.
            if ((subFilesTable == null || subFilesTable.size() == 0)
                    && report.getSubFilesTable() != null) {
                subFilesTable = report.getSubFilesTable();
            }
            if (!processingPAKReport) {
                setReportOpenedInPakFormat(saveDialog.isPAK());
                subFilesTable.setFileInMemEnabled(saveDialog.isPAK());
            }
            // Drill-down nodes and sub-reports are written by saveChangesInTheReport.
            // openSubReport is set only for a sub-report.
            if (!newReport.currentNode.equals(
                    (DrillDownNode) drillDownTree.getModel().getRoot())
                    || currentReportIndex != 0) {

                if (currentReportIndex > 0) {
                    openSubReport = true;
                    saveChangesInTheReport();
                    return;
                }
               saveChangesInTheReport();
                return;
            }
            // For PAK saves, unless a plug-in drill-down is being saved, the node keeps the name
            // set above.
            if (!saveDialog.isPAK() || pluginDrillDown) {
                if (saveDialog.isXML() || useXML) {
                    newReport.currentNode.setFileName(newtitle + ".xml");
                } else {
                    if(saveDialog.isPAK()) {
                        newReport.currentNode.setFileName(newtitle + ".pak");
                    } else {
                        newReport.currentNode.setFileName(newtitle + ".rpt");
                    }
                }
            }

            // A report still under the placeholder title has no drill-down files yet, so copying
            // is skipped unless a plug-in drill-down is being saved.
            if (oldtitle.equals(SaveReport.VERSIONNAME) && !pluginDrillDown) {
                //Don't need to save drilldowns
            } else {
                LOGGER.finest("Save drilldowns");
                // Child nodes are copied and resaved before the tree is rebuilt from the current
                // node. Sub-reports are then copied next to the new top file.
                copyChildNodes(newReport.currentNode);
                resaveChildNodes(newReport.currentNode);
                setDrillDownTree(new JTree (newReport.currentNode));
                if (useXML) {
                    copySubReports(newtitle + ".xml");
                } else {
                    copySubReports(newtitle + (saveDialog.isPAK() ? ".pak" : ""));
                }
            }

            saveReport.setDrillDownNode(newReport.currentNode);
            saveReport.setSubReports(subReports);

            // The name as typed is kept for the top-file name and the write. title takes the full
            // name returned by SaveReport.
            String newTitleBackup = newtitle;
            newtitle = saveReport.getFullFilename(newtitle);
            setModified(false);
            title = newtitle;
            //set cached report title
            setItemName(title);
            setTitle(title);

            String topFile;

            // A known four-character extension is stripped, then the one matching the dialog
            // choice is appended. For example, "sales.xml" saved as PAK gives "sales.pak", and
            // "sales" saved as RPT gives "sales.rpt".
            if (SaveReport.isPAKFile(newTitleBackup)
                            || SaveReport.isXMLFile(newTitleBackup)
                            || SaveReport.isQRPFile(newTitleBackup)
                            || SaveReport.isRPTFile(newTitleBackup)) {
                topFile = newTitleBackup.substring(0, newTitleBackup.length() - 4);
                if(saveDialog.isPAK()) {
                    topFile += ".pak";
                }
                else if(saveDialog.isXML()) {
                    topFile += ".xml";
                }
                else {
                    topFile += ".rpt";
                }
            }
            else {
                if(saveDialog.isPAK()) {
                    topFile = newTitleBackup + ".pak";
                }
                else if(saveDialog.isXML()) {
                    topFile = newTitleBackup + ".xml";
                }
                else {
                    topFile = newTitleBackup + ".rpt";
                }
            }

            if(!processingPAKReport) {
                setReportOpenedInPakFormat(getPath(topFile).toLowerCase().endsWith(".pak"));
                subFilesTable.setTopName(getPath(topFile));
            }

            saveReport.setSubFilesTable(subFilesTable);

            // When XML is written, charts held in the memory table are written out to the file
            // system first.
            if(saveReport.isCreateXML()) {
                saveReport.saveAllChartsFromTheMemoryTableToFileSystem();
            }

            saveToFile(saveReport, newTitleBackup);

            // When save-all-data changed, each sub-report and drill-down is rewritten with the new
            // setting. Index i is used both for getSubReportArray() and for subReports, so the two
            // must line up.
            if (changed) {
                for (int i = 0; (subReports != null) && (i < subReports.size()); i++) {
                    Report [] sub = newReport.getSubReportArray();
                    if (sub[i] != null) {
                        SaveReport sr = new SaveReport(sub[i], isDesignMode);
                        sr.setSaveNoData(saveWithNoData);
                        sr.setSaveAllData(saveAllData);
                        SubReportObject sro = subReports.elementAt(i);
                        saveToFile(sr, getPath(sro.getFileName()));
                    }
                }

                saveDrillDownReportWithData(newReport.currentNode, saveAllData);
            }
            if (SaveReport.isPAKFile(newtitle)) {
                insertFileToReportOrganizer(newtitle);
            } else {
                insertFileToReportOrganizer(saveDialog.getDBLabel(), saveDialog.isXML()? true : useXML);
            }

            cleanupTempFilesForURLReport();
            
            // The lock is released only when the name actually changed, ignoring case, and the old
            // title was a real file. A failure here is only logged.
            try {
                // if the file name was changed release lock for the old file
                if(!oldtitle.equalsIgnoreCase(title) && !(oldtitle.equals(SaveReport.VERSIONNAME))){
                    IOUtil.releaseFileLock(oldtitle);
                }
            } catch (Exception exc) {
                LOGGER.log(Level.FINEST, "File lock can't be released", exc);
            }
            setCursor(currentCursor);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Action failed: save as", ex);

            setModified(true);
            setCursor(currentCursor);
            title = oldtitle;
            setTitle(title);
            errorMessage(ex.toString());

        }

        // This runs after both success and failure, but not after the early returns above.
        insertLastOpenedFile(title);

    }

}
