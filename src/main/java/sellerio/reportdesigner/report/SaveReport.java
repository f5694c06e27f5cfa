/*
 * Writes a report to bytes in the binary report format or the pak bundle format, hands XML output
 * over to SaveXMLReport, and stores the result in a shared FileInMemTable and, if asked, on disk
 * through WriteDataFile. A save runs saveToOutput, then getFullFilename, then saveToFile.
 * saveToFile first re-saves every sub-report and drill-down child through nested SaveReport
 * instances that share the same subFilesTable, and only then calls saveData. saveData writes the
 * version, the tree, the sub-reports, the data header from saveDataHeader, and the layout. The
 * instance flags createPAK, createXML, saveAllData and saveReportWithData stay set between calls
 * and steer every stage. Static helpers rewrite the drill-down tree inside an existing file, copy
 * or re-save drill-down children and sub-reports under new names, and map file extensions.
 */
package sellerio.reportdesigner.report;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.client.ServerMessage;
import sellerio.common.paramquery.QueryClassFileInfo;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryMultiValueInParam;
import sellerio.common.paramquery.QueryXMLFileInfo;
import sellerio.common.util.IQueryFileInfo;
import sellerio.common.util.IQueryInParam;
import sellerio.common.util.IQueryMultiValueInParam;
import sellerio.common.util.internal.Coder;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.EJBInfo;
import sellerio.common.util.internal.FileInMemTable;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.common.util.internal.VersioningDataInput;
import sellerio.common.util.internal.VersioningDataOutput;
import sellerio.common.util.internal.XMLFileQueryInfo;
import sellerio.reportdesigner.ReportElements.ReportChartObject;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.util.ColInfo;
import sellerio.reportdesigner.util.IReportMain;
import sellerio.reportdesigner.util.internal.FormatUtil;
import sellerio.reportdesigner.util.internal.ReportUtil;

/**
 * Implements method for saving report to the file.
 */

public class SaveReport {

    /**
     * Several nested saves below only log their failures here and do not rethrow them, so a broken
     * sub-file can leave the parent save successful.
     */
    private static final Logger LOGGER = Logger.getLogger(SaveReport.class.getName());

    /**
     * Release number.
     */
    public static final int VERSION = 7004;

    /**
     * Name of the product + release number
     */
    public static String VERSIONNAME = "EspressReport " + ServerMessage.getProductVersion();

    /**
     * Update version.
     */
    public static final String UPDATE_VERSION = ServerMessage.getUpdateVersion();

    /* Enum for data source */
    /**
     * No Data Source
     */
    public static final int SOURCENONE = 0;

    /**
     * Database Data Source
     */
    public static final int SOURCEDB = 1;

    /**
     * File Data Source
     */
    public static final int SOURCEFILE = 2;

    /**
     * Multiple Data Source
     */
    public static final int SOURCEMULTI = 3;

    /**
     * Xml File Data Source
     */
    public static final int SOURCEXML = 4;

    /**
     * OLAP Data Source
     */
    public static final int SOURCEOLAP = 10;

    /**
     * XML File with Query Data Source
     */
    public static final int SOURCEXMLFILEQUERY = 7;

    /**
     * XML with Database Query Data Source
     */
    public static final int SOURCEXMLDBQUERY = 8;

    /**
     * EJB Data Source
     */
    public static final int SOURCEEJB = 5;

    /**
     * Java Class Data Source
     */
    public static final int SOURCECLASS = 6;

    /**
     * SOAP Data Source
     */
    public static final int SOURCESOAP = 12;

    /**
     * Salesforce data source
     */
    public static final int SOURCESALESFORCE = 11;

    /**
     * Old SOAP Data Source.
     * Now it's used in order to display alert message and prevent save old files.
     */
    public static final int SOURCESOAPOLD = 9;

    /**
     * Excel Data Source
     */
    public static final int SOURCEEXCEL = 13;

    /**
     * Relative folder for chart files. saveAllFilesExceptRootFileFromTheMemoryTableToFileSystem
     * writes charts under this folder, and the chart objects that point at them are rewritten to
     * the same relative form.
     */
    public static final String DEFAULT_CHART_FOLDER = "chart/";

    /**
     * When true, saveDataHeader writes the column-data block with zero rows, even if saveAllData
     * is set or the report has no backup query.
     */
    private boolean saveNoData = false; 

    /**
     * Number of sample rows kept when not all data is saved and the report has no backup query.
     * saveColData caps it at the real row count, so a one-row report still writes one row.
     */
    static final int BACKUPROWCOUNT = 2;

    /**
     * Report being written, which may be a rebuilt copy made by the constructor for a fixed-field
     * cross tab. Most methods dereference it, so the constructors that leave it null only suit
     * putFileIntoMemoryTable and the tree helpers.
     */
    protected Report report;    //main report object
    //output format properties
    protected boolean createHtml = false;
    /**
     * Kept by generateHtmlFile together with createHtml and usePageViewer. The three flags are
     * only passed on to WriteDataFile.generateHtmlFile when writeFileToFileSystem runs.
     */
    protected boolean useSwing = false;
    protected boolean usePageViewer = false;
    /**
     * Makes saveToFile and exportReport hand the whole write to SaveXMLReport instead of the
     * binary path.
     */
    protected boolean createXML = false;
    /**
     * When true, sub-report and drill-down files are embedded as byte arrays instead of being
     * referenced by name. It is set by generatePAKFile, by a .pak name in saveToOutput, or inside
     * saveToFile, and then stays on for later saves with this instance.
     */
    protected boolean createPAK = false;

    /**
     * Chooses between full column data and sample rows. setSaveAllData forces it on for free-form
     * cross tabs, but the constructors copy report.saveAllData directly.
     */
    protected boolean saveAllData = false;
    /**
     * Root of the drill-down tree written near the start of saveData. A null value is written as a
     * single false flag.
     */
    protected DrillDownNode drillDownNode = null;
    /**
     * Sub-report list written by saveData. saveToFile may replace entries of this same vector
     * while re-saving them.
     */
    protected Vector<SubReportObject> subReports = null;
    /**
     * Set to true on the nested instances that saveToFile creates for sub-reports.
     */
    boolean isSubReport = false;
    /**
     * Set by saveToFile. Once set, getFullFilename returns it for any argument, so a reused
     * instance keeps reporting the first saved name.
     */
    protected String fullFilename = null;
    /**
     * Set only through saveReportWithData(). It makes saveDataHeader write source SOURCENONE with
     * the current colData embedded, and makes saveData write the formulas with fixed parameters.
     */
    protected boolean saveReportWithData = false;

    /**
     * File table keyed by file name. Nested SaveReport and LoadReport instances get this same
     * object, so sub-files saved by one are visible to the next.
     */
    private FileInMemTable subFilesTable = new FileInMemTable();

    /**
     * Constructor. In case of cross tab has fixed field
     * the constructor clone the report.
     *
     * @param report Source report.
     */
    public SaveReport(Report report) {
        // Starts as null so that the later null check can tell whether the cross-tab copy was
        // made.
        this.report = null;

        if (report != null) {
            this.saveAllData = report.saveAllData;
            // A fixed-field cross tab with more than one column-break column is saved from a copy
            // rebuilt by setNewData, not from the live report.
            if (report.isCrossTabFixedField()) {
                if (report.getReportTables().elementAt(0).getFixedFieldColumnBreakColumnCount() > 1) {
                    try {
                        Report r = report.setNewData(report.colData, report.colInfo, report.reportType, report.colDataSorted, true);
                        this.report = r;
                        this.saveAllData = report.saveAllData;
                        // The early return skips the subFilesTable and subReports assignments. A
                        // cloned instance therefore keeps the default empty table and null
                        // sub-reports until a caller sets them, as the (Report, FileInMemTable)
                        // constructor does.
                        return;
                    } catch (Exception ex) {
                        // If the copy fails, the warning is logged and construction falls through
                        // to use the original report.
                        LOGGER.log(Level.WARNING, "Failed to create SaveReport", ex);
                    }
                }
            }
            if (this.report == null) {
                this.report = report;
            }
            // Adopts the report's own file table, so files saved through this instance land where
            // the report loads its sub-files from.
            subFilesTable = report.getSubFilesTable();
            this.subReports = report.subReports;
        }
    }

    /**
     * Variant for design mode. Outside design mode every fixed-field cross tab is copied; in
     * design mode only one with more than one column-break column is. Unlike the single-argument
     * constructor, it never takes subFilesTable or subReports from the report.
     */
    public SaveReport(Report report, boolean isDesignMode) {
        this.report = null;
        if (report != null) {
            this.saveAllData = report.saveAllData;
            if (report.isCrossTabFixedField()) {
                if (!isDesignMode || report.getReportTables().elementAt(0).getFixedFieldColumnBreakColumnCount() > 1) {
                    try {
                        Report r = report.setNewData(report.colData, report.colInfo, report.reportType, report.colDataSorted, true);
                        this.report = r;
                        return;
                    } catch (Exception ex) {
                        LOGGER.log(Level.WARNING, "Failed to create SaveReport instance", ex);
                    }
                }
            }
        }

        // Reached for a null report, for a report that needs no copy, or when the copy failed.
        this.report = report;
    }

    /**
     * Leaves report null, so save methods that read report cannot be used until the fields are
     * filled in.
     */
    public SaveReport() {
    }

    /**
     * The constructor the creates SaveReport with some file tables.
     *
     * @param subFilesTable file table to save report into
     */
    public SaveReport(FileInMemTable subFilesTable) {
        // Delegates with a null report, so only the table is set, and subReports and drillDownNode
        // stay null.
        this(null, subFilesTable);
    }

    /**
     * Constructor. In case of cross tab has fixed field
     * the constructor clone the report. Has possibility to save
     * report into <code>FileInMemTable</code>
     *
     * @param report       Source report.
     * @param subFilesTable The memory table to save report into.
     */
    public SaveReport(Report report, FileInMemTable subFilesTable) {
        // Runs the single-argument constructor first, then replaces the table it chose with the
        // given one.
        this(report);
        this.subFilesTable = subFilesTable;
        if (report != null) {
            this.subReports = report.subReports;
            // Also takes the report's currentNode as the drill-down root, which the
            // single-argument constructor does not do.
            this.drillDownNode = report.currentNode;
        }
    }

    /**
     * Sets node for the further drill down with the node.
     *
     * @param t not null drill down node
     */
    public void setDrillDownNode(DrillDownNode t) {
        this.drillDownNode = t;
    }

    /**
     * Sets sub report for saving.
     *
     * @param sr not null vector of sub reports
     */
    public void setSubReports(Vector<SubReportObject> sr) {
        this.subReports = sr;
    }

    /**
     * Saves all chart files from the memory table to the file system.
     */
    public void saveAllChartsFromTheMemoryTableToFileSystem() {
        // A null table means there is nothing to write.
        if (subFilesTable != null) {
            Enumeration<String> keys = subFilesTable.keys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                // Report files (rpt, pak, qrp) stay in memory; only the remaining entries are
                // treated as charts.
                if (key.toLowerCase().endsWith(".rpt") || key.toLowerCase().endsWith(".pak") ||
                        key.toLowerCase().endsWith(".qrp")) {
                    continue;
                }
                byte[] chart = subFilesTable.get(key);
                // An .xml entry may be either an XML report or an XML chart, so QbUtil.isXMLChart
                // decides whether it is written.
                if (key.toLowerCase().endsWith(".xml")) {
                    if (!QbUtil.isXMLChart(chart)) {
                        continue;
                    }
                }
                WriteDataFile wdfile = new WriteDataFile();
                LOGGER.finest("Saving chart file, " +
                        "filename= " + key + ", to file system.");
                // A failed chart write is logged at FINEST and the loop goes on with the next key.
                try {
                    wdfile.output(subFilesTable, chart, key);
                } catch (Exception e) {
                    LOGGER.log(Level.FINEST, "Failed to save chart file, filename= " +
                            key + ", to file system.", e);
                    continue;
                }
            }
        }
    }

    /**
     * Saves all files except top report to the file system
     *
     * @param relativeDomainPath domain path
     */
    public void saveAllFilesExceptRootFileFromTheMemoryTableToFileSystem(String relativeDomainPath) {
        if (subFilesTable != null) {
            Enumeration<String> keys = subFilesTable.keys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                byte[] bytes = subFilesTable.get(key);
                String filename = key;
                // The top file is skipped because the caller writes it separately.
                if (subFilesTable.getTopName().equals(key)) {
                    continue;    //skip the top file
                }
                // Without pak output, an embedded pak sub-file is written under its rpt name. For
                // example, "a/sub1.pak" becomes "a/sub1.rpt".
                if (!createPAK && isPAKFile(key)) {
                    filename = getRptFileName(key);    //sub pak save as rpt
                } else if (!isPAKFile(key) && !isRPTFile(key) && relativeDomainPath != null) {
                    filename = relativeDomainPath + DEFAULT_CHART_FOLDER + QbUtil.getFileName(key);
                    //Chart file
                    ReportChartObject[] reportChartObjects = report.getReportChartObjects();
                    if (reportChartObjects != null) {
                        for (ReportChartObject reportChartObject : reportChartObjects) {
                            // Only the first chart object whose text matches is updated.
                            if (reportChartObject.getText().equals(key)) {
                                reportChartObject.setText(DEFAULT_CHART_FOLDER + QbUtil.getFileName(key));
                                break;
                            }
                        }
                    }
                }
                WriteDataFile wdfile = new WriteDataFile();
                LOGGER.finest("Saving file, " +
                        "filename= " + filename + ", to file system.");
                // Write failures are logged and the loop continues, so one bad file does not stop
                // the rest.
                try {
                    wdfile.output(subFilesTable, bytes, filename);
                } catch (Exception e) {
                    LOGGER.log(Level.FINEST, "Failed to save file, filename= " +
                            filename + ", to file system.", e);
                }
            }
        }
    }

    /**
     * Save a report information to a file
     *
     * @param filename the file name
     * @throws Exception thrown for any invalid writing operation
     */
    public void saveToFile(String filename) throws Exception {
        // Passes writeToFileSystem true, so the file is both built in memory and written out.
        saveToOutput(filename, true);
    }

    /**
     * Save to outputstream
     *
     * @param filename the file name
     * @return fstream The target stream formed for saving. This stream is specialized for saving report object.
     */
    public ByteArrayOutputStream saveToOutput(String filename, boolean writeToFileSystem)
            throws Exception {
        // onlyAddToMemory is false, so writeToFileSystem alone decides whether the file reaches
        // disk.
        return saveToOutput(filename, writeToFileSystem, false);
    }

    /**
     * Save to output.
     * Used as utility method to unify "save as" algorithm.
     *
     * @param filename        file name save under
     * @param writeToFileSytem if <code>true</code>
     *                        save report to file system
     * @param onlyAddToMemory <code>true</code> if
     *                        save to the memory table only
     * 
     * @return created byte array output (qrp or pak format)
     */
    public ByteArrayOutputStream saveToOutput(String filename, boolean writeToFileSytem, boolean onlyAddToMemory) throws Exception {
        // The whole file is built in memory first; the disk and the table only ever receive the
        // finished bytes.
        ByteArrayOutputStream fstream = new ByteArrayOutputStream(2048);
        DataOutputStream out = new DataOutputStream(fstream);
        // Adds the expected extension, or returns the name remembered from an earlier save on this
        // instance.
        filename = getFullFilename(filename);
        // A .pak name turns createPAK on for this save and for any later save with the same
        // instance.
        if (isPAKFile(filename)) {
            createPAK = true;
        }
        // saveToFile may change the name again, for example by appending .pak or .rpt or by taking
        // the XML writer's full name. The returned name is used from here on.
        filename = saveToFile(filename, out);

        // Closing flushes the DataOutputStream into fstream before the bytes are read.
        out.close();
        fstream.close();

        // Pak output is also stored in the memory table, so a parent pak save can later embed it;
        // rpt output is not stored here.
        if (createPAK) {
            putFileIntoMemoryTable(filename, fstream);
        }
        // Nested pak saves pass true here, which returns before any disk write.
        if (onlyAddToMemory) {
            return fstream;
        }
        if (writeToFileSytem) {
            writeFileToFileSystem(filename, fstream);
        }
        return fstream;
    }

    /**
     * Utility. Write file to the file system
     *
     * @param cname    the file name to be saved
     * @param fstream the memory stream, where
     *                the parsed file table is saved
     * @throws Exception thrown for any writing error
     */
    private void writeFileToFileSystem(String cname,
                                       ByteArrayOutputStream fstream) throws Exception {
        // Applies the HTML and XML generation flags to the writer before output, with the preview
        // security level when a report is present.
        WriteDataFile wdfile = new WriteDataFile();
        String securityLevel = null;
        if (report != null) {
            securityLevel = report.getPreviewSecurityLevel();
        }
        LOGGER.finest("Saving file, " +
                "filename= " + cname + ", to file system.");

        wdfile.generateHtmlFile(createHtml, useSwing, usePageViewer, createXML, securityLevel);
        wdfile.output(subFilesTable, fstream.toByteArray(), cname);
    }

    public boolean isCreateXML() {
        return createXML;
    }

    /**
     * Saves qrp file to the subFilesTable instead of saving to the file system.
     *
     * @param cname file name for adding to the memory table.
     * @return created byte array output
     * @throws Exception on failed report saving or invalid normalized name
     */
    public ByteArrayOutputStream saveFileToMemory(String cname) throws Exception {
        //Saves file to stream
        ByteArrayOutputStream fstream = new ByteArrayOutputStream(2048);
        // Unlike saveToOutput, this skips getFullFilename and always stores the result in the
        // memory table, whatever the format.
        DataOutputStream out = new DataOutputStream(fstream);
        cname = saveToFile(cname, out);
        out.close();
        fstream.close();
        //Then put the main report into the memory table.
        putFileIntoMemoryTable(cname, fstream);
        return fstream;
    }

    /**
     * Puts the given file into memory table.
     *
     * @param cname   file path with name
     * @param fstream byte array output stream
     */
    private void putFileIntoMemoryTable(String cname, ByteArrayOutputStream fstream) {
        // Stores the finished bytes under cname in subFilesTable, which must not be null.
        LOGGER.finest("Saving file, " +
                "filename= " + cname + ", to the memory table.");
        subFilesTable.put(cname, fstream.toByteArray());
    }

    /**
     * Marks the next save as self-contained: the current column data is embedded as a memory
     * source.
     */
    void saveReportWithData() {
        saveReportWithData = true;

        // Embedding the data also requires every row, so saveAllData is forced on.
        saveAllData = true;
    }

    /**
     * Save a report information to a file
     *
     * @param filename the file name
     * @param out      the output stream pointer
     * @throws Exception thrown for any writing error
     */
    public String saveToFile(String filename, DataOutputStream out) throws Exception {
        // Blank names are rejected before anything is written to out.
        if (filename == null || filename.trim().equals("")) {
            throw new IOException("No file name selected !");
        }

        // XML output is done completely by SaveXMLReport, and the binary steps below do not run.
        if (createXML || isXMLFile(filename)) {
            SaveXMLReport xmlreport = new SaveXMLReport(this);
            xmlreport.saveToFile(filename, out);
            this.fullFilename = xmlreport.getFullFilename(filename);
            return fullFilename;
        }

        createXML = false;

        /*generate binary file */

        if (createPAK || isPAKFile(filename)) {
            // In pak mode a name ending in .rpt keeps that extension, and other names get .pak
            // appended. For example, "sales" becomes "sales.pak" while "sales.rpt" stays the same.
            if (!isPAKFile(filename) && !isRPTFile(filename)) {
                filename += ".pak";
            }

            createPAK = true;
            // Each sub-report is loaded, has its paths and original data source restored, and is
            // saved as a pak into the shared table only. saveSubReportsByteArrays later embeds
            // those bytes in this file.
            if (subReports != null) {
                for (int i = 0; i < subReports.size(); i++) {
                    SubReportObject srObject = subReports.elementAt(i);
                    String subReportFileName = srObject.getFileName();
                    LoadReport loadReport = new LoadReport();
                    loadReport.setBackupDataUsed(true);
                    loadReport.setRelativeDomainPath(srObject.getDomainPath());
                    loadReport.setSubFilesTable(report.getSubFilesTable());
                    Report subReport = null;
                    String pakSRFileName = getPakFileName(subReportFileName);
                    byte[] subReportByteArray = null;
                    // Lookup order: an existing pak entry in the report's table, then bytes
                    // already held by the sub-report object, then the file named by the
                    // sub-report.
                    if (loadReport.getSubFilesTable() != null && Report.fileExistsInMemoryTable(loadReport.getSubFilesTable(), pakSRFileName)) {
                        subReportByteArray = loadReport.getSubFilesTable().get(pakSRFileName);
                        subReport = loadReport.loadReportFromByteArray(subReportByteArray);
                    } else if (srObject.getByteArray() != null) {
                        subReport = loadReport.loadReportFromByteArray(srObject.getByteArray());
                    } else {
                        subReport = loadReport.loadReportFromFile(subReportFileName);
                    }
                    if (srObject.getChartPath() != null) {
                        subReport.setChartPath(srObject.getChartPath());
                    }

                    if (srObject.getImagePath() != null) {
                        subReport.setImagePath(srObject.getImagePath());
                    }
                    // A non-negative original source replaces whatever source the loaded copy
                    // ended up with, so the sub-report is saved against its real data source.
                    if (subReport.getOriginalSourceData() >= 0) {
                        subReport.sourceData = subReport.getOriginalSourceData();
                    }
                    SaveReport sr = new SaveReport(subReport);
                    sr.isSubReport = true;
                    sr.setDrillDownNode(loadReport.getDrillDownNode());
                    sr.setSaveAllData(saveAllData);
                    sr.createPAK = true;
                    String subReportPakFileName = getPakFileName(subReportFileName);
                    // Sharing the table is what lets the nested pak become visible to this save.
                    sr.subFilesTable = this.subFilesTable;

                    // With onlyAddToMemory true, the nested pak goes into the table and never to
                    // disk.
                    sr.saveToOutput(subReportPakFileName, false, true);
                    // When the bytes came from the table, the entry is switched to the pak name
                    // and keeps those bytes. The parameter map and share ID are set back to their
                    // own values.
                    if (subReportByteArray != null) {
                        srObject.setFileName(pakSRFileName);
                        srObject.setByteArray(subReportByteArray);
                        srObject.setParameterMap(srObject.getParameterMap());
                        srObject.setParamShareReportID(srObject.getParamShareReportID());
                        subReports.set(i, srObject);
                    }
                }
            }
            //save drill-down tree
            if (report.currentNode != null) {
                // Each direct drill-down child is re-saved as a pak into the table, so that
                // saveDrillDownNodeByteArray can find it.
                for (int i = 0; i < report.currentNode.getChildCount(); i++) {
                    DrillDownNode ddNode = report.currentNode.getChildAt(i);
                    String ddFileName = ddNode.getFileName();
                    // An rpt child name is switched to its pak name if a pak with that name is
                    // already in the table.
                    if (createPAK && ddFileName != null && isRPTFile(ddFileName) && isFileInTheSubFilesTable(getPakFileName(ddFileName))) {
                        ddNode.setFileName(getPakFileName(ddFileName));
                    }
                    ddFileName = ddNode.getFileName(SaveReport.this.subFilesTable);
                    ddFileName = LoadReport.generateFullName(ddFileName);
                    LoadReport loadReport = new LoadReport();
                    loadReport.setSubFilesTable(SaveReport.this.subFilesTable);
                    loadReport.setBackupDataUsed(true);
                    loadReport.setRelativeDomainPath(ddNode.getDomainPath());
                    Report ddReport = null;
                    // Uses the pak bytes from the table when present, and otherwise loads the
                    // child from its file.
                    if (createPAK && SaveReport.this.subFilesTable.get(ddFileName) != null) {
                        ddReport = loadReport.loadPakReportFromByteArray(ddFileName, SaveReport.this.subFilesTable.get(ddFileName));
                    } else {
                        ddReport = loadReport.loadReportFromFile(ddFileName, null, null, false, false);
                    }

                    if (ddNode.getChartPath() != null) {
                        ddReport.setChartPath(ddNode.getChartPath());
                    }
                    if (ddNode.getImagePath() != null) {
                        ddReport.setImagePath(ddNode.getImagePath());
                    }
                    if (ddNode.getDrillDownPath() != null) {
                        ddReport.setDrillDownPath(ddNode.getDrillDownPath());
                    }
                    if (ddNode.getSubReportPath() != null) {
                        ddReport.setSubReportPath(ddNode.getSubReportPath());
                    }
                    SaveReport sr = new SaveReport(ddReport);
                    sr.setSubReports(ddReport.subReports);
                    sr.setSaveAllData(saveAllData);
                    sr.setSubFilesTable(subFilesTable);
                    sr.createPAK = true;
                    // A child loaded from a non-pak file has its own children's names refreshed
                    // and is saved under the pak form of its name; a packed child keeps its name.
                    if (!loadReport.isPacked) {
                        for (int j = 0; j < ddNode.getChildCount(); j++) {
                            String ddNodeChildFileName = ddNode.getChildAt(j).getFileName(subFilesTable);

                            if (!ddNodeChildFileName.equals(ddReport.currentNode.getChildAt(j))) {
                                ddReport.currentNode.getChildAt(j).setFileName(ddNodeChildFileName);
                            }
                        }
                        String ddPakFileName = getPakFileName(ddFileName);
                        sr.saveToOutput(ddPakFileName, false, true);
                    } else {
                        sr.saveToOutput(ddFileName, false, true);
                    }
                }
            }
        } else {
            // In rpt mode, names that are neither rpt nor qrp get .rpt appended. For example,
            // "sales" becomes "sales.rpt" and "sales.qrp" is kept.
            if (!isRPTFile(filename) && !isQRPFile(filename)) {
                filename += ".rpt";
            }

            // Only rpt saves go on to sub-reports and drill-down children; a qrp save writes this
            // report alone.
            if (isRPTFile(filename)) {
                //save sub - reports
                if (subReports != null) {
                    for (int i = 0; i < subReports.size(); i++) {
                        SubReportObject srObject = subReports.elementAt(i);
                        String subReportFileName = srObject.getFileName();
                        LoadReport loadReport = new LoadReport();
                        loadReport.setBackupDataUsed(true);
                        loadReport.setRelativeDomainPath(srObject.getDomainPath());
                        loadReport.setSubFilesTable(subFilesTable);
                        Report subReport = null;
                        String rptSRFileName = getRptFileName(subReportFileName);
                        byte[] subReportByteArray = null;
                        // Lookup order: the rpt entry in the table, then a pak entry for the same
                        // name, then bytes held by the sub-report object, then the file itself.
                        if (subFilesTable != null && Report.fileExistsInMemoryTable(subFilesTable, rptSRFileName)) {
                            subReportByteArray = subFilesTable.get(rptSRFileName);
                            subReport = loadReport.loadReportFromByteArray(subReportByteArray);
                        } else if (loadReport.getSubFilesTable() != null && Report.fileExistsInMemoryTable(subFilesTable, getPakFileName(subReportFileName))) {
                            //old version
                            subReportByteArray = subFilesTable.get(getPakFileName(subReportFileName));
                            subReport = loadReport.loadReportFromByteArray(subReportByteArray);
                        } else if (srObject.getByteArray() != null) {
                            subReport = loadReport.loadReportFromByteArray(srObject.getByteArray());
                        } else {
                            subReport = loadReport.loadReportFromFile(subReportFileName);
                        }
                        if (srObject.getChartPath() != null) {
                            subReport.setChartPath(srObject.getChartPath());
                        }

                        if (srObject.getImagePath() != null) {
                            subReport.setImagePath(srObject.getImagePath());
                        }

                        if (subReport.getOriginalSourceData() >= 0) {
                            subReport.sourceData = subReport.getOriginalSourceData();
                        }

                        // A sub-report reference that is not rpt is rewritten to the rpt name, so
                        // the parent stores rpt references in rpt mode.
                        if (srObject.getFileName() != null) {
                            if (!isRPTFile(srObject.getFileName())) {
                                srObject.setFileName(rptSRFileName);
                            }
                        }
                        SaveReport sr = new SaveReport(subReport);
                        sr.isSubReport = true;
                        DrillDownNode drillDownNode2 = loadReport.getDrillDownNode();
                        // The sub-report's drill-down root and its direct children are renamed to
                        // rpt form before the nested save writes them.
                        if (drillDownNode2 != null) {
                            drillDownNode2.setFileName(getRptFileName(drillDownNode2.getFileName()));
                            sr.setDrillDownNode(drillDownNode2);
                            if (drillDownNode2.children() != null) {
                                Enumeration<DrillDownNode> children = drillDownNode2.children();
                                while (children.hasMoreElements()) {
                                    DrillDownNode node = children.nextElement();
                                    node.setFileName(getRptFileName(node.getFileName()));
                                }
                            }
                        }
                        sr.setSaveAllData(saveAllData);
                        sr.createPAK = false;
                        sr.setSubFilesTable(this.subFilesTable);
                        // Nested rpt saves are written to disk as well, with createPAK forced off.
                        sr.saveToOutput(rptSRFileName, true, false);
                        // A sub-report taken from the table is replaced by a new object that
                        // carries only the rpt name, its bytes, the parameter map and the share
                        // ID.
                        if (subReportByteArray != null) {
                            SubReportObject subReportObj = new SubReportObject();
                            subReportObj.setFileName(rptSRFileName);
                            subReportObj.setByteArray(subReportByteArray);
                            subReportObj.setParameterMap(srObject.getParameterMap());
                            subReportObj.setParamShareReportID(srObject.getParamShareReportID());
                            subReports.set(i, subReportObj);
                        }
                    }
                }

                //save drill-down tree
                if (report.currentNode != null) {
                    for (int i = 0; i < report.currentNode.getChildCount(); i++) {
                        DrillDownNode ddNode = report.currentNode.getChildAt(i);
                        // The child's file name is resolved against the table and expanded to a
                        // full name before lookup.
                        String ddFileName = LoadReport.generateFullName(ddNode.getFileName(subFilesTable));
                        LoadReport loadReport = new LoadReport();
                        loadReport.setSubFilesTable(subFilesTable);
                        loadReport.setBackupDataUsed(true);
                        loadReport.setRelativeDomainPath(ddNode.getDomainPath());
                        Report ddReport = null;
                        // Lookup order: the exact name in the table, then its pak form, then the
                        // rpt file from disk. subFilesTable must not be null here.
                        if (subFilesTable.get(ddFileName) != null) {
                            ddReport = loadReport.loadPakReportFromByteArray(ddFileName, subFilesTable.get(ddFileName));
                        } else if (subFilesTable.get(getPakFileName(ddFileName)) != null) {
                            ddReport = loadReport.loadPakReportFromByteArray(ddFileName, subFilesTable.get(
                                    getPakFileName(ddFileName)));
                        } else {
                            ddReport = loadReport.loadReportFromFile(getRptFileName(ddFileName), null, null, false, false);
                        }

                        if (ddNode.getChartPath() != null) {
                            ddReport.setChartPath(ddNode.getChartPath());
                        }
                        if (ddNode.getImagePath() != null) {
                            ddReport.setImagePath(ddNode.getImagePath());
                        }
                        if (ddNode.getDrillDownPath() != null) {
                            ddReport.setDrillDownPath(ddNode.getDrillDownPath());
                        }
                        if (ddNode.getSubReportPath() != null) {
                            ddReport.setSubReportPath(ddNode.getSubReportPath());
                        }
                        SaveReport sr = new SaveReport(ddReport);
                        sr.setSubReports(ddReport.subReports);
                        sr.setSaveAllData(saveAllData);
                        sr.setSubFilesTable(this.subFilesTable);
                        sr.createPAK = false;
                        // The names of the child's own children are set to their rpt form inside
                        // the loaded report before it is saved.
                        for (int j = 0; j < ddNode.getChildCount(); j++) {
                            String ddNodeChildFileName = ddNode.getChildAt(j).getFileName(subFilesTable);
                            if (!ddNodeChildFileName.equals(ddReport.currentNode.getChildAt(j))) {
                                ddReport.currentNode.getChildAt(j).setFileName(getRptFileName(ddNodeChildFileName));
                            }
                        }
                        String ddRptFileName = getRptFileName(ddFileName);
                        // Each drill-down child is written to disk under its rpt name.
                        sr.saveToOutput(ddRptFileName, true, false);
                    }
                }
                // Charts held in memory are written out after all nested reports have been saved.
                saveAllChartsFromTheMemoryTableToFileSystem();
            }
        }

        // The main body is written last, after every nested file exists, so that pak embedding in
        // saveData can read them from the table.
        saveData(out);

        // Remembered so that getFullFilename returns this exact name from now on.
        this.fullFilename = filename;
        return filename;
    }

    public boolean isFileInTheSubFilesTable(String fileName) {
        // Returns false when there is no table at all.
        if (subFilesTable != null && subFilesTable.containsKey(fileName)) {
            return true;
        }
        return false;
    }

    /**
     * Generates the html file, given the parameters.
     *
     * @param createHtml      if the html will be created
     * @param useSwing        use the swing
     * @param usePageViewer   if use the page viewer
     */
    public void generateHtmlFile(boolean createHtml,
                                 boolean useSwing, boolean usePageViewer) {
        // Only stores the flags; they take effect when writeFileToFileSystem passes them to
        // WriteDataFile.
        this.createHtml = createHtml;
        this.useSwing = useSwing;
        this.usePageViewer = usePageViewer;
    }

    /**
     * Generates the XML file, given the parameters.
     *
     * @param createXML if the XML will be created
     */
    public void generateXMLFile(boolean createXML) {
        this.createXML = createXML;
    }

    /**
     * Generates the PAK file.
     *
     * @param createPAK if the PAK will be created
     */
    public void generatePAKFile(boolean createPAK) {
        this.createPAK = createPAK;
    }

    /**
     * Specifies whether all data should be saved.
     *
     * @param saveAllData if all data in the report will be saved;
     *                    for cross tab with free form field setted to <code>true</code>
     */
    public void setSaveAllData(boolean saveAllData) {
        // A free-form cross tab always saves all data; with no report, the given value is used as
        // it is.
        this.saveAllData = (report != null && report.isFreeFormCrossTab()) ? true : saveAllData;
    }

    public FileInMemTable getSubFilesTable() {
        return subFilesTable;
    }

    public void setSubFilesTable(FileInMemTable subFilesTable) {
        this.subFilesTable = subFilesTable;
    }

    /**
     * Exports the report to a data output stream.
     *
     * @param stream, the data output stream
     * @throws Exception thrown for any writing error
     */
    void exportReport(OutputStream stream) throws Exception {
        // Closing this wrapper also closes the caller's stream, because DataOutputStream.close
        // closes the stream it wraps.
        DataOutputStream out = new DataOutputStream(stream);
        if (createXML) {
            SaveXMLReport xmlreport = new SaveXMLReport(this);
            xmlreport.saveData(out);
        } else {
            saveData(out);
        }
        out.close();
    }

    /* write report information block only to datastream */
    private void saveDataHeader(DataOutput out) throws Exception {
        // Uses the original source when it is positive and the current source is none. For
        // example, original 1 with current 0 gives 1; current 2 gives 2.
        int sourceData = report.getOriginalSourceData() > 0 && report.sourceData == SOURCENONE ?
                report.getOriginalSourceData() : report.sourceData;
        // When saving with data the source is written as none, so the current colData is embedded
        // in the SOURCENONE branch below.
        if (saveReportWithData) {
            sourceData = SOURCENONE;
        }
        out.writeInt(sourceData);
        // Every source except none writes a column-data block: all rows, BACKUPROWCOUNT sample
        // rows when there is no backup query, or zero rows.
        if (sourceData != SOURCENONE) {
            if (saveAllData && !saveNoData) {
                saveColData(out, report.colData);
            } else if (report.getBackupQuery() == null && !saveNoData) {
                saveColData(out, report.colData, BACKUPROWCOUNT);
            } else {
                saveColData(out, report.colData, 0);
            }
        }

        if (sourceData == SOURCEDB) {
            DBInfoBasic dbInfo = report.dbInfo;
            // Writes a DBInfoBasic copy of dbInfo, followed by a flag that says whether a query
            // file name follows.
            new DBInfoBasic(dbInfo).write(out);
            boolean hasQueryFilename = (report.queryFilename == null || report.queryFilename.equals("")) ? false : true;
            out.writeBoolean(hasQueryFilename);
            if (hasQueryFilename) {
                IOUtil.writeString(out, Coder.encode(report.queryFilename));
            } else {
                // The parameter block is built in its own buffer and failed only clears once the
                // parameters are written. A failure therefore writes just a zero count instead of
                // a partial block.
                boolean failed = true;
                ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
                DataOutput dout = new DataOutputStream(bytestream);
                // The buffer is wrapped in its own VersioningDataOutput, so version-dependent
                // writes inside it follow the same rules as the main stream.
                dout = new VersioningDataOutput(dout);
                if (dbInfo instanceof IQueryFileInfo) {
                    try {
                        IQueryInParam[] params = null;
                        if (dbInfo instanceof QueryFileInfo) {
                            params = ((QueryFileInfo) dbInfo).getInParam();
                        } else {
                            params = ReportUtil.getInParam(report.dbInfo);
                        }
                        if (params != null) {
                            dout.writeInt(params.length);
                            for (int i = 0; i < params.length; i++) {
                                QueryInParam currP = null;
                                boolean multiValue = false;
                                // Multi-value parameters are copied as QueryMultiValueInParam and
                                // the rest as QueryInParam, both tied to the current query.
                                if (params[i] instanceof IQueryMultiValueInParam) {
                                    multiValue = true;
                                    currP = new QueryMultiValueInParam(((IQueryMultiValueInParam) params[i]), report.dbInfo.getQuery());
                                } else {
                                    currP = new QueryInParam(params[i], report.dbInfo.getQuery());
                                }
                                // For a drill-down child (parentNode set), an empty value is
                                // replaced by the default, and a non-empty value becomes both
                                // default and value. For example, "" with default "10" gives
                                // 10/10, and "5" gives 5/5.
                                if (report.parentNode != null) {
                                    if (multiValue) {
                                        if (params[i].getValue() == null || params[i].getValue().equals("")) {
                                            ((QueryMultiValueInParam) currP).setDefaultValue(((IQueryMultiValueInParam) params[i]).getDefaultValue());
                                            if (params[i] instanceof QueryMultiValueInParam) {
                                                ((QueryMultiValueInParam) currP).setValue(((QueryMultiValueInParam) params[i]).getDefaultValue((QueryFileInfo) report.dbInfo));
                                            } else {
                                                ((QueryMultiValueInParam) currP).setValue(((IQueryMultiValueInParam) params[i]).getDefaultValue());
                                            }
                                        } else {
                                            currP.setDefaultValue(params[i].getValue());
                                            ((QueryMultiValueInParam) currP).setValues(((IQueryMultiValueInParam) params[i]).getValues());
                                        }
                                    } else {
                                        if (params[i].getValue() == null || params[i].getValue().equals("")) {
                                            currP.setDefaultValue(params[i].getDefaultValue());
                                            if (params[i] instanceof QueryInParam) {
                                                currP.setValue(((QueryInParam) params[i]).getDefaultValue((QueryFileInfo) report.dbInfo));
                                            } else {
                                                currP.setValue(params[i].getDefaultValue());
                                            }
                                        } else {
                                            currP.setDefaultValue(params[i].getValue());
                                            currP.setValue(params[i].getValue());
                                        }
                                    }
                                }
                                currP.write(dout);
                            }
                            // Flushes the buffered writes so bytestream holds them before it is
                            // copied.
                            if (dout instanceof VersioningDataOutput) {
                                ((VersioningDataOutput) dout).flush();
                            } else if (dout instanceof DataOutputStream) {
                                ((DataOutputStream) dout).flush();
                            }

                            failed = false;
                        }
                        // Prompt order is written as a presence flag, the group count, and then
                        // for each group its size followed by parameter names, with null for empty
                        // slots.
                        IQueryInParam[][] parameterInPromptSequence = ReportUtil.getParamInSequence(report.dbInfo);
                        if (parameterInPromptSequence != null) {
                            dout.writeBoolean(true);
                            dout.writeInt(parameterInPromptSequence.length);
                            for (IQueryInParam[] element : parameterInPromptSequence) {
                                dout.writeInt(element.length);
                                for (IQueryInParam element2 : element) {
                                    String paramName = null;
                                    if (element2 != null) {
                                        paramName = element2.getParamName();
                                    }
                                    IOUtil.writeString(dout, paramName);
                                }
                            }
                        } else {
                            dout.writeBoolean(false);
                        }
                    } catch (Exception ex) {
                        LOGGER.log(Level.FINE, "Failed to write prameters", ex);
                    }
                }
                // A zero count tells the reader that no parameters follow.
                if (failed) {
                    out.writeInt(0);
                } else {
                    // The buffer already went through its own versioning wrapper, so its raw bytes
                    // are written to the output beneath out's wrapper.
                    if (out instanceof VersioningDataOutput) {
                        ((VersioningDataOutput) out).getOriginalDataOutput().write(bytestream.toByteArray());
                    } else {
                        out.write(bytestream.toByteArray());
                    }
                }
            }
        } else if ((sourceData == SOURCEFILE) || (sourceData == SOURCEXML) || (sourceData == SOURCECLASS)) {
            // File, XML and class sources write the encoded source file name. The flag after it is
            // true only for a class source whose dbInfo is a QueryClassFileInfo.
            IOUtil.writeString(out, Coder.encode(report.sourceFile));

            out.writeBoolean(
                    sourceData == SOURCECLASS &&
                            report.dbInfo != null &&
                            report.dbInfo instanceof QueryClassFileInfo);
        } else if (sourceData == SOURCEXMLFILEQUERY) {
            // Leading false flag before the XML query info.
            out.writeBoolean(false);
            XMLFileQueryInfo xmlFileQueryInfo = report.xmlFileQueryInfo;
            XMLFileQueryInfo temp = xmlFileQueryInfo;
            // Only when dbInfo is a QueryXMLFileInfo is a copy with adjusted parameters built;
            // otherwise the stored XMLFileQueryInfo is written unchanged.
            if (report.dbInfo instanceof QueryXMLFileInfo) {
                QueryInParam[] params = xmlFileQueryInfo.getInSet().getParameter();
                QueryInParam[] temp_params = new QueryInParam[params.length];
                for (int i = 0; i < params.length; i++) {
                    QueryInParam currP = null;
                    boolean multiValue = false;
                    if (params[i] instanceof IQueryMultiValueInParam) {
                        multiValue = true;
                        currP = new QueryMultiValueInParam(((IQueryMultiValueInParam) params[i]), xmlFileQueryInfo.getCondition());
                    } else {
                        currP = new QueryInParam(params[i], xmlFileQueryInfo.getCondition());
                    }
                    if (report.parentNode != null) {
                        if (multiValue) {
                            if (params[i].getValue() == null || params[i].getValue().equals("")) {
                                ((QueryMultiValueInParam) currP).setDefaultValue(((IQueryMultiValueInParam) params[i]).getDefaultValue());
                                ((QueryMultiValueInParam) currP).setValue(((IQueryMultiValueInParam) params[i]).getDefaultValue());
                            } else {
                                currP.setDefaultValue(params[i].getValue());
                                ((QueryMultiValueInParam) currP).setValues(((IQueryMultiValueInParam) params[i]).getValues());
                            }
                        } else {
                            // Same rule as for database parameters: for drill-down children an
                            // empty value falls back to the default, and a set value becomes the
                            // default too.
                            if (params[i].getValue() == null || params[i].getValue().equals("")) {
                                currP.setDefaultValue(params[i].getDefaultValue());
                                currP.setValue(params[i].getDefaultValue());
                            } else {
                                currP.setDefaultValue(params[i].getValue());
                                currP.setValue(params[i].getValue());
                            }
                        }
                    }
                    temp_params[i] = currP;
                }
                // The copy is built from the file name when there is one, and otherwise from the
                // in-memory XML data and DTD bytes.
                if (xmlFileQueryInfo.getFileName() != null) {
                    temp = new XMLFileQueryInfo(xmlFileQueryInfo.getFileName(),
                            xmlFileQueryInfo.getFieldInfo(),
                            xmlFileQueryInfo.getCondition(), xmlFileQueryInfo.getConditionInfo(),
                            xmlFileQueryInfo.getDTDName(), xmlFileQueryInfo.isVerify(),
                            new QueryInParamSet(temp_params, xmlFileQueryInfo.getInSet().getParameterInPromptSequence()),
                            xmlFileQueryInfo.getDTDTreeFileName());
                } else {
                    temp = new XMLFileQueryInfo(new ByteArrayInputStream(xmlFileQueryInfo.getData()),
                            xmlFileQueryInfo.getFieldInfo(),
                            xmlFileQueryInfo.getCondition(), xmlFileQueryInfo.getConditionInfo(),
                            new ByteArrayInputStream(xmlFileQueryInfo.getDTD()),
                            xmlFileQueryInfo.isVerify(),
                            new QueryInParamSet(temp_params, xmlFileQueryInfo.getInSet().getParameterInPromptSequence()));
                }
            }
            temp.write(out);
            // Trailing flag recording whether dbInfo was a QueryXMLFileInfo.
            out.writeBoolean((report.dbInfo instanceof QueryXMLFileInfo));
        } else if (sourceData == SOURCESOAPOLD) {
            // Reports still using the old SOAP source cannot be saved; the save stops here with a
            // localized message.
            throw new Exception(LanguageEncoder.getText("Cannot save report with the old SOAP data source. Please update your datasource before saving."));
        } else if (sourceData == SOURCESOAP) {
            report.soapInfo.write(out, (short) 296);
        } else if (sourceData == SOURCESALESFORCE) {
            report.sfQueryInfo.write(out);
        } else if (sourceData == SOURCEEXCEL) {
            report.excelInfo.write(out);
        } else if (sourceData == SOURCEOLAP) {
            IOUtil.writeString(out, Coder.encode(report.mondrianConnectionString));
            IOUtil.writeString(out, Coder.encode(report.MDXQuery));
            IOUtil.writeString(out, Coder.encode(report.xmlaURI));
            IOUtil.writeString(out, Coder.encode(report.xmlaDataSource));
            IOUtil.writeString(out, Coder.encode(report.xmlaCatalog));
        } else if (sourceData == SOURCEEJB) {
            // A fixed int 2 comes before the EJB fields. Each method argument is then written as
            // its class name and its toString text, so no argument may be null.
            out.writeInt(2);
            IOUtil.writeString(out, Coder.encode(report.jndiName));
            IOUtil.writeString(out, Coder.encode(report.homeName));
            IOUtil.writeString(out, Coder.encode(report.remoteName));
            IOUtil.writeString(out, Coder.encode(report.selectedMethodName));
            Object[] vals = report.selectedMethodParamVal;
            out.writeInt(vals.length);
            for (Object val : vals) {
                IOUtil.writeString(out, Coder.encode(val.getClass().getName()));
                IOUtil.writeString(out, Coder.encode(val.toString()));
            }
            // A null environment is written as size 0 with no pairs.
            int envsize = 0;
            if (report.environment != null) {
                envsize = report.environment.size();
            }
            out.writeInt(envsize);
            if (report.environment != null) {
                Enumeration<String> e = report.environment.keys();
                while (e.hasMoreElements()) {
                    Object key = e.nextElement();
                    IOUtil.writeString(out, Coder.encode((String) key));
                    IOUtil.writeString(out, Coder.encode(report.environment.get(key)));
                }
            }
        } else if (sourceData == SOURCEMULTI) {
            // Multi-source layout: a count, then for each source a type code, its payload, a
            // transpose flag and the transposed-column list.
            out.writeInt(report.sourceList.length);
            for (int i = 0; i < report.sourceList.length; i++) {
                Object temp = report.sourceList[i];
                // DBInfoBasic instances are recognised by type before sourceType is consulted, and
                // unmatched types fall through to SOURCEFILE with a string.
                if (temp instanceof DBInfoBasic) {
                    out.writeInt(SOURCEDB);
                    ((DBInfoBasic) temp).write(out);
                } else if (report.sourceType[i] == SOURCEXML) {
                    out.writeInt(SOURCEXML);
                    IOUtil.writeString(out, Coder.encode((String) temp));
                } else if (report.sourceType[i] == SOURCECLASS) {
                    out.writeInt(SOURCECLASS);
                    IOUtil.writeString(out, Coder.encode((String) temp));
                } else if (report.sourceType[i] == SOURCEXMLFILEQUERY) {
                    out.writeInt(SOURCEXMLFILEQUERY);
                    XMLFileQueryInfo xmlFileQueryInfo = (XMLFileQueryInfo) temp;
                    xmlFileQueryInfo.write(out);
                } else if (report.sourceType[i] == SOURCEEJB) {
                    out.writeInt(SOURCEEJB);
                    out.writeInt(2);

                    EJBInfo ejbInfo = (EJBInfo) temp;
                    IOUtil.writeString(out, Coder.encode(ejbInfo.getJNDIName()));
                    IOUtil.writeString(out, Coder.encode(ejbInfo.getHomeName()));
                    IOUtil.writeString(out, Coder.encode(ejbInfo.getRemoteName()));
                    IOUtil.writeString(out, Coder.encode(ejbInfo.getSelectedMethodName()));

                    Object[] vals = ejbInfo.getSelectedMethodParamVal();
                    out.writeInt(vals.length);
                    for (Object val : vals) {
                        IOUtil.writeString(out, Coder.encode(val.getClass().getName()));
                        IOUtil.writeString(out, Coder.encode(val.toString()));
                    }
                    Hashtable<String, String> thisEnvironment = ejbInfo.getEnvironment();
                    int envsize = 0;
                    if (thisEnvironment != null) {
                        envsize = thisEnvironment.size();
                    }
                    out.writeInt(envsize);
                    if (thisEnvironment != null) {
                        Enumeration<String> e = thisEnvironment.keys();
                        while (e.hasMoreElements()) {
                            String key = e.nextElement();
                            IOUtil.writeString(out, Coder.encode(key));
                            IOUtil.writeString(out, Coder.encode(thisEnvironment.get(key)));
                        }
                    }
                } else {
                    out.writeInt(SOURCEFILE);
                    IOUtil.writeString(out, Coder.encode((String) temp));
                }

                out.writeBoolean(report.doTranspose[i]);
                IOUtil.writeBooleans(out, (boolean[]) report.transposeColList[i]);
            }
        } else if (sourceData == SOURCENONE) {
            // With no source, the original in-memory data is embedded, or the current colData when
            // saving with data. A presence flag comes first.
            ColData[] memDataSrc = this.report.originalColDataFromMemSource;
            if (saveReportWithData) {
                memDataSrc = report.colData;
            }
            out.writeBoolean(memDataSrc != null); //true if there is data in memory;
            if (memDataSrc != null) {
                this.saveColData(out, memDataSrc);
            }
        }

        // Transpose state is saved as it is, except when saving with data, where false and an
        // empty column list are written.
        if (!saveReportWithData) {
            out.writeBoolean(report.isTransposed);
            IOUtil.writeBooleans(out, report.transposeCol);

        } else {
            out.writeBoolean(false);
            IOUtil.writeBooleans(out, new boolean[0]);

        }
    }

    /**
     * Write the report data object out to a data output stream.
     * This data contains all the source info, i.e. all records
     *
     * @param orgOut, the data output stream
     * @throws Exception thrown for any writing error
     */
    public void saveData(DataOutput orgOut) throws Exception {
        /* write file version */
        orgOut.writeInt(VERSION);
        // The version int was written to orgOut before any wrapping, so readers can read it raw
        // before choosing their reader, as saveTree does.
        DataOutput out = orgOut;
        // Wraps only when needed, so a caller that passes its own VersioningDataOutput keeps it
        // and its table.
        if (!(orgOut instanceof VersioningDataOutput)) {
            out = new VersioningDataOutput(orgOut);
            ((VersioningDataOutput) out).setSubFilesTable(subFilesTable);
        }
        IOUtil.writeString(out, report.registryID);
        IOUtil.writeString(out, report.dataSourceID);
        IOUtil.writeString(out, report.dataSourceLoc);
        // This flag tells readers whether the tree and sub-reports that follow are written as
        // names or as embedded bytes.
        out.writeBoolean(createPAK);
        out.writeBoolean(saveAllData);
        if (!createPAK) {
            saveTree(out, drillDownNode);
        } else {
            saveDrillDownTreeByteArrays(out, drillDownNode);
        }
        if (!createPAK) {
            saveSubReports(out, subReports);
        } else {
            saveSubReportsByteArrays(out, subReports);
        }
        //set new query for parent report when drill down
        String newQuery = null;
        // The backup query is put into dbInfo only while the header is written, then the current
        // query is put back.
        if (report.getBackupQuery() != null) {
            newQuery = report.dbInfo.getQuery();
            report.dbInfo.setQuery(report.getBackupQuery());
        }
        //save data header
        saveDataHeader(out);
        //reset query
        if (newQuery != null) {
            report.dbInfo.setQuery(newQuery);
        }

        // Formula parameters are written as a count and then each entry, passing
        // saveReportWithData to each write.
        out.writeInt(report.getFormulaParameters().size());

        for (int i = 0; i < report.getFormulaParameters().size(); i++) {
            report.getFormulaParameters().elementAt(i).write(out, saveReportWithData);
        }

        // Security parameters are written as a level count, then for each level its name, a
        // parameter count and the parameters. Null parameters are written as 0, and the level
        // order follows Hashtable enumeration.
        Hashtable<String, QueryInParam[]> securityQueryParameterMap = report.getSecurityQueryParameterMap();
        if (securityQueryParameterMap != null) {
            Enumeration<String> levels = securityQueryParameterMap.keys();
            out.writeInt(securityQueryParameterMap.size());
            while (levels.hasMoreElements()) {
                String levelname = levels.nextElement();
                IOUtil.writeStr(out, levelname);
                IQueryInParam[] params = securityQueryParameterMap.get(levelname);
                if (params != null) {
                    out.writeInt(params.length);
                    for (IQueryInParam param : params) {
                        QueryInParam currP = null;
                        if (param instanceof IQueryMultiValueInParam) {
                            currP = new QueryMultiValueInParam(((IQueryMultiValueInParam) param), null);
                            ((QueryMultiValueInParam) currP).setValues(((IQueryMultiValueInParam) param).getValues());
                        } else {
                            currP = new QueryInParam(param, null);
                            currP.setValue(param.getValue());
                        }
                        currP.write(out);
                    }
                } else {
                    out.writeInt(0);
                }
            }

        } else {
            out.writeInt(0);
        }

        // Only the sharing information of each query parameter is written.
        Vector<Parameter> queryParamVec = report.getQueryParameters();
        out.writeInt(queryParamVec.size());
        for (int i = 0; i < queryParamVec.size(); i++) {
            queryParamVec.elementAt(i).writeShareInfo(out);
        }

        out.writeBoolean(report.limitSubReportQueryExecution);
        out.writeBoolean(report.isPrevParamPrompt);
        Vector<Formula> formulas = report.formulas;
        // When saving with data, the variant of the formulas with fixed parameters is written
        // instead.
        if (saveReportWithData) {
            formulas = report.getFormulasWithFixParameters();
        }
        out.writeInt(formulas.size());
        for (int i = 0; i < formulas.size(); i++) {
            formulas.elementAt(i).write(out);
        }
        out.writeInt(report.scripts.size());
        LOGGER.finest("Save scripts: size= " + report.scripts.size());
        for (int i = 0; i < report.scripts.size(); i++) {
            report.scripts.elementAt(i).write(out);
        }

        out.writeInt(report.colInfo.length);
        for (ColInfo element : report.colInfo) {
            element.write(out);
        }

        out.writeInt(report.getReportType());

        // The font mapping is written as a size followed by encoded key and value pairs; a null
        // map is written as 0.
        int fontMappingSize = 0;
        if (report.fontMapping != null) {
            fontMappingSize = report.fontMapping.size();
        }
        out.writeInt(fontMappingSize);
        if (report.fontMapping != null) {
            Enumeration<String> e = report.fontMapping.keys();
            while (e.hasMoreElements()) {
                Object key = e.nextElement();
                IOUtil.writeString(out, Coder.encode((String) key));
                IOUtil.writeString(out, Coder.encode(report.fontMapping.get(key)));
            }
        }
        out.writeInt(report.getTopN());
        out.writeBoolean(report.isAscending());

        out.writeBoolean(report.snapToGrid);
        out.writeDouble(report.gridStepSize);
        out.writeDouble(report.cmGridStepSize);

        out.writeBoolean(report.isAdjustFont);
        IOUtil.writeBooleans(out, report.rowBreakAggrIncluded);
        IOUtil.writeBooleans(out, report.colBreakAggrIncluded);
        //for build 6604
        if (out instanceof VersioningDataOutput) {
            ((VersioningDataOutput) out).writeBoolean(report.isKeepDataSourceOrder(), (short) 6604);
        }
        //for cross-tab free form
        out.writeBoolean(report.isShowRowAggregationGrandTotal());
        out.writeBoolean(report.crossTabFreeForm);
        out.writeBoolean(report.isShowRowAggregationSubtotal());
        //for build 6603
        if (out instanceof VersioningDataOutput) {
            ((VersioningDataOutput) out).writeBoolean(report.isRowAggregationSubtotalOnLeft(), (short) 6603);
        }
        // out is always a VersioningDataOutput at this point, so this tagged write always runs;
        // the tag decides which reader versions expect it.
        if (out instanceof VersioningDataOutput) {
            ((VersioningDataOutput) out).writeBoolean(report.isRowAggregationGrandTotalOnLeft(), (short) 7003);
        }
        // Same tagged form; this tag equals VERSION, the newest field in the layout.
        if (out instanceof VersioningDataOutput) {
            ((VersioningDataOutput) out).writeBoolean(report.isReOrderColumns(), (short) 7004);
        }
        out.writeBoolean(report.isShowColumnAggregation());
        out.writeBoolean(report.isColumnAggregationInHeader());
        out.writeBoolean(report.isAlignCrossTabColBkValHori());
        /* write data */
        saveColDataAttr(out, report.colData);
        /* write report properties */
        String str = Coder.encode(report.getName());
        // Report name, encoded with Coder, followed by page size, margins and orientation.
        IOUtil.writeString(out, str);

        out.writeDouble(report.getPageWidth());
        out.writeDouble(report.getPageHeight());
        out.writeDouble(report.getLeftMargin());
        out.writeDouble(report.getRightMargin());
        out.writeDouble(report.getTopMargin());
        out.writeDouble(report.getBottomMargin());
        out.writeInt(report.getOrientation());
        // Writes the column-wrap ID, or null when there is no column wrap.
        IOUtil.writeStr(out, report.getColumnWrap() != null ? report.getColumnWrap().getID() : null);
        out.writeBoolean(report.hasTitle);
        out.writeBoolean(report.hasLogo);
        out.writeBoolean(report.hasPageNumber);
        out.writeBoolean(report.hasDate);
        IOUtil.writeStr(out, report.reportTitle);
        IOUtil.writeStr(out, report.logofile);
        out.writeInt(report.logoPos);
        out.writeInt(report.pageNumberFormat);
        out.writeInt(report.pageNumberPos);
        out.writeInt(report.dateFormat);
        out.writeInt(report.datePos);
        out.writeInt(report.reportStyle);
        IOUtil.writeStr(out, report.customStyleFile);
        //write title
        if (report.getHTMLTitle() != null) {
            out.writeBoolean(true);
            IOUtil.writeStr(out, report.getHTMLTitle());
        } else {
            out.writeBoolean(false);
        }

        out.writeBoolean(report.isUseStyleSheet());
        if (report.getExternalStyleSheetName() != null) {
            out.writeBoolean(true);
            IOUtil.writeStr(out, report.getExternalStyleSheetName());
        } else {
            out.writeBoolean(false);
        }

        if (report.getExportEncoding() != null) {
            out.writeBoolean(true);
            IOUtil.writeStr(out, report.getExportEncoding());
        } else {
            out.writeBoolean(false);
        }
        if (report.getHTMLCharset() != null) {
            out.writeBoolean(true);
            IOUtil.writeStr(out, report.getHTMLCharset());
        } else {
            out.writeBoolean(false);
        }
        if (report.getRTFEncoding() != null) {
            out.writeBoolean(true);
            IOUtil.writeStr(out, report.getRTFEncoding());
        } else {
            out.writeBoolean(false);
        }

        /* write page header */
        report.getPageHeader().write(out, createPAK);

        /* write report header */
        report.getReportHeader().write(out, createPAK);
        /* write all report tables */
        ReportTable rtable;
        // Table count, then each table; createPAK is passed to each section so embedded content
        // matches the output mode.
        Vector<ReportTable> vec = report.getReportTables();
        out.writeInt(vec.size());
        for (int i = 0; i < vec.size(); i++) {
            rtable = vec.elementAt(i);
            rtable.write(out, createPAK);
        }

        /* write report footer */
        report.getReportFooter().write(out, createPAK);
        /* write page footer */
        report.getPageFooter().write(out, createPAK);
        /* write normal Label */
        report.labelSetting.write(out);
        /* write normal Chart */
        report.chartSetting.write(out);
        /* write image */
        report.imageSetting.write(out);
        /* write formula StringFormula */
        report.stringFormulaSetting.write(out);
        /* write formula Logic Formula */
        report.logicFormulaSetting.write(out);
        /* write formula Numeric Formula */
        report.numericFormulaSetting.write(out);
        /* write formula Time Formula */
        report.timeFormulaSetting.write(out);
        /* write ReportColumn String Column */
        report.stringColumnSetting.write(out);
        /* write ReportLogic Column */
        report.logicColumnSetting.write(out);
        /* write ReportNumeric Column */
        report.numericColumnSetting.write(out);
        /* write ReportTime Column */
        report.timeColumnSetting.write(out);
        /* write ReportBarcode Column */
        report.barcodeColumnSetting.write(out);
        /* Write Line */
        report.lineSetting.write(out);
        /*write grid setting*/
        report.gridSetting.write(out);
        /*write ColumnHeaderSetting setting*/
        report.columnHeaderSetting.write(out);
        /*write TitleSetting setting*/
        report.titleSetting.write(out);
        /*write Apply Bound Setting*/
        out.writeBoolean(report.isApplyBoundSelected());
        /* write drilldown nodes */
        writeDrillDownNodes(out, report.currentNode);

        // Parent and root nodes are written without their children.
        if (report.parentNode == null) {
            LOGGER.finest("No parent node");
            out.writeBoolean(false);
        } else {
            out.writeBoolean(true);
            saveTreeNode(out, report.parentNode, false);
        }

        if (report.rootNode == null) {
            LOGGER.finest("Saving No Root Node");
            out.writeBoolean(false);
        } else {
            out.writeBoolean(true);
            saveTreeNode(out, report.rootNode, false);
        }
        out.writeBoolean(report.isSideBySideLayout());
        out.writeInt(report.getDBSourceType());
        // Query file bytes are written as a presence flag and a count, then for each entry its own
        // presence flag, length and raw bytes.
        byte[][] queryFileBytes = report.getQueryFileBytes();
        if (queryFileBytes == null) {
            out.writeBoolean(false);
        } else {
            out.writeBoolean(true);
            out.writeInt(queryFileBytes.length);
            for (byte[] queryFileByte : queryFileBytes) {
                if (queryFileByte == null) {
                    out.writeBoolean(false);
                } else {
                    out.writeBoolean(true);
                    int count = queryFileByte.length;
                    out.writeInt(count);
                    out.write(queryFileByte);
                }
            }
        }
        IOUtil.writeColor(out, report.getBackgroundColor());
        if (report.getBackgroundImage() == null) {
            out.writeBoolean(false);
        } else {
            out.writeBoolean(true);
            report.getBackgroundImage().write(out, createPAK);
        }

        // Pagination is tagged with its own version. The paginator position is written only in
        // PAGINATION mode.
        if (out instanceof VersioningDataOutput) {
            VersioningDataOutput vdo = (VersioningDataOutput) out;
            if (report.getPaginationSettings() != null) {
                vdo.writeBoolean(true, (short) 0x1B59);
                PaginationSettings ps = report.getPaginationSettings();
                vdo.writeStr(ps.getPaginationModeStr(), (short) 0x1B59);
                vdo.writeInt(ps.getSize(), (short) 0x1B59);
                if (ps.getPaginationMode().equals(PaginationSettings.PaginationMode.PAGINATION)) {
                    vdo.writeStr(ps.getPaginatorPositionStr(), (short) 0x1B59);
                }
            } else {
                vdo.writeBoolean(false, (short) 0x1B59);
            }
        }

        // The optional easy-report style name uses the same tagged presence-flag form.
        if (out instanceof VersioningDataOutput) {
            VersioningDataOutput vdo = (VersioningDataOutput) out;
            if (report.getEasyReportStyle() != null) {
                vdo.writeBoolean(true, (short) 0x1B5A);
                vdo.writeStr(report.getEasyReportStyle(), (short) 0x1B5A);
            } else {
                vdo.writeBoolean(false, (short) 0x1B5A);
            }

        }
        // Guide lines are written as a count followed by their IDs; a null list is written as 0.
        if (report.vGuideLines != null) {
            out.writeInt(report.vGuideLines.size());
            for (int i = 0; i < report.vGuideLines.size(); i++) {
                IOUtil.writeStr(out, report.vGuideLines.elementAt(i).getID());
            }
        } else {
            out.writeInt(0);
        }

        if (report.hGuideLines != null) {
            out.writeInt(report.hGuideLines.size());
            for (int i = 0; i < report.hGuideLines.size(); i++) {
                IOUtil.writeStr(out, report.hGuideLines.elementAt(i).getID());
            }
        } else {
            out.writeInt(0);
        }

        // writeBytes writes one byte per character with no length prefix, so this text must stay
        // the last thing written. A null option is written as the text "null".
        String nulldata = report.getNullDataOption();
        if (nulldata == null) {
            out.writeBytes("null");
        } else {
            out.writeBytes(nulldata);
        }
    }

    /**
     * saves col data into specified output stream.
     *
     * @param out     data output stream
     * @param colData data from column
     */
    private void saveColData(DataOutput out, ColData[] colData) throws IOException {
        // Arrays with no entries or a single entry are written as empty. Otherwise the last entry
        // is excluded. For example, 5 entries of 100 rows write 4 columns and 100 rows.
        if (colData == null || colData.length <= 1) {
            saveColData(out, colData, 0, 0);
        } else {
            saveColData(out, colData, colData.length - 1, colData[0].getSize());
        }
    }

    /**
     * saves col data into specified output stream.
     *
     * @param out     data output stream
     * @param colData data from column
     * @param nRow    row count
     */
    private void saveColData(DataOutput out, ColData[] colData, int nRow) throws IOException {
        if (colData == null || colData.length <= 1) {
            saveColData(out, colData, 0, 0);
        } else {
            // The row count is capped at the first column's size. For example, size 100 with nRow
            // 2 gives 2, and size 1 with nRow 2 gives 1.
            saveColData(out, colData, colData.length - 1, colData[0].getSize() >= nRow ? nRow : colData[0].getSize());
        }
    }

    /**
     * saves col data into specified output stream.
     *
     * @param out     data output stream
     * @param colData data from column
     * @param nCol    number of columns
     * @param nRow    row count
     */
    private void saveColData(DataOutput out, ColData[] colData, int nCol,
                             int nRow) throws IOException {
        //for encryption purpose
        ByteArrayOutputStream enstream = new ByteArrayOutputStream(2048);
        // The column block is built in a separate buffer, passed through IOUtil.encode, and
        // written with a length prefix so it is read back as one unit.
        DataOutputStream enout = new DataOutputStream(enstream);
        //write data
        enout.writeInt(nCol);
        enout.writeInt(nRow);
        for (int i = 0; i < nCol; i++) {
            // Each column writes only its first nRow values.
            colData[i].save(enout, nRow);
        }
        // Flushes before the buffer is read.
        enout.flush();
        //encode data
        byte[] encrypb = IOUtil.encode(enstream.toByteArray());
        out.writeInt(encrypb.length);
        out.write(encrypb, 0, encrypb.length);
    }

    /**
     * saves col data attribute into specified output stream.
     *
     * @param out     data output stream
     * @param colData data from column
     */
    private void saveColDataAttr(DataOutput out, ColData[] colData) throws IOException {
        // Writes type and format for every entry, including the last one that saveColData leaves
        // out; colData must not be null.
        out.writeInt(colData.length);
        for (ColData cd : colData) {
            out.writeInt(cd.getOriginalDataType());
            LOGGER.finest("saveColDataAttr, format is " + cd.dataFormat.getFormatType());
            FormatUtil.writeDataFormat(out, cd.dataFormat);
        }
    }

    /**
     * saves only drill down tree
     *
     * @param out  data output stream
     * @param node drill down node
     */
    private void saveTree(DataOutput out, DrillDownNode node) throws Exception {
        // A null tree is written as a single false flag.
        if (node == null) {
            out.writeBoolean(false);
            return;
        }
        out.writeBoolean(true);
        saveTreeNode(out, node, true);
    }

    /**
     * saves only drill down tree
     *
     * @param out          data output stream
     * @param node         drill down node
     * @param saveChildren if node's children to be saved too.
     */
    private void saveTreeNode(DataOutput out, DrillDownNode node, boolean saveChildren) throws Exception {
        IOUtil.writeString(out, node.getName());
        //Files that are not pak, rpt or xml are written out as rpt.
        String fname = node.getFileName(subFilesTable);

        // A node whose file is not pak, rpt or xml is converted to rpt. A non-root node's report
        // is loaded and saved again under the new name; the root is only renamed.
        if (!isPAKFile(fname) && !isRPTFile(fname) && !isXMLFile(fname)) {
            if (!node.isRoot()) {
                LoadReport lr = new LoadReport(true);
                lr.setSubFilesTable(report.getSubFilesTable());
                Report ddr = lr.loadReportFromFile(fname);
                SaveReport sr = new SaveReport(ddr);
                sr.setDrillDownNode(lr.getDrillDownNode());
                sr.setSubReports(lr.getSubReports());
                // Drops the last four characters before adding .rpt. For example, "a/x.qrp"
                // becomes "a/x.rpt".
                node.setFileName(node.filename.substring(0, node.filename.length() - 4) + ".rpt");
                sr.subFilesTable = report.getSubFilesTable();
                sr.saveToFile(node.getFileName(subFilesTable));
            } else {
                if (fname.indexOf('.') > -1) {
                    node.setFileName(node.filename.substring(0, node.filename.length() - 4) + ".rpt");
                } else {
                    // A root name with no dot just gets .rpt appended, for example "x" becomes
                    // "x.rpt".
                    node.setFileName(node.filename + ".rpt");
                }
            }
        }
        // Writes the node's filename field after any renaming.
        IOUtil.writeString(out, node.filename);

        int[] mapping = node.getColumnMapping();
        out.writeInt(mapping.length);
        for (int element : mapping) {
            out.writeInt(element);
        }
        out.writeBoolean(node.isCrossTabDrillDown());
        // Children are written recursively only for the drill-down tree itself; parent and root
        // nodes pass false.
        if (saveChildren) {
            out.writeInt(node.getChildCount());
            for (int i = 0; i < node.getChildCount(); i++) {
                saveTreeNode(out, node.getChildAt(i), true);
            }
        }
    }

    public static void saveTree(String url, DrillDownNode node, FileInMemTable subFilesTable,
                                boolean saveToFileSystem
    ) throws Exception {
        // Builds the rewritten file in memory, writes it to disk only when asked, and always
        // stores it in the table.
        ByteArrayOutputStream fstream = new ByteArrayOutputStream(2048);
        DataOutputStream out = new DataOutputStream(fstream);
        String filename = LoadReport.generateFullName(url);
        saveTree(filename, node, out, subFilesTable);
        out.close();
        fstream.close();
        if (saveToFileSystem) {
            WriteDataFile wdfile = new WriteDataFile();
            wdfile.output(subFilesTable, fstream.toByteArray(), filename);
        }
        // A table-only instance is enough, because putFileIntoMemoryTable uses nothing but
        // subFilesTable.
        SaveReport saveReport = new SaveReport(subFilesTable);
        saveReport.putFileIntoMemoryTable(filename, fstream);
    }

    /**
     * saves a drill down tree into a file
     *
     * @param url   url name (a main report, with or without the report path)
     * @param node  drill down node as the root
     * @param out  data output stream
     * @param subFilesTable sub files
     */
    public static void saveTree(String url, DrillDownNode node, DataOutputStream out, FileInMemTable subFilesTable) throws Exception {
        // Re-reads the file's header, writes the same header with the new tree, and then copies
        // the rest of the old file unchanged. Reading the old tree moves the input past it.
        ReadDataFile readfile = new ReadDataFile();
        DataInputStream orgIn = null;
        DataInput in = null;
        int version = -1;
        String registryID = null;
        String dataSourceID = null;
        String dataSourceLoc = null;
        boolean isPacked = false;
        boolean oldversion = false;
        boolean saveData = false;
        String filename = LoadReport.generateFullName(url);
        LoadReport loadReport = null;
        if (!IOUtil.isXMLFormat(filename)) {
            orgIn = readfile.getInputStream(subFilesTable, filename);
            in = orgIn;
            version = orgIn.readInt();
            // The version thresholds match the ones used when the file was written, so each field
            // is read only if that version wrote it.
            if (version >= 288) {
                in = new VersioningDataInput(orgIn, (short) 7004);
            }
            if (version >= 0x87) {
                registryID = IOUtil.readString(in, true);
                dataSourceID = IOUtil.readString(in, true);
                dataSourceLoc = IOUtil.readString(in, true);
            }
            if (version >= 0x84) {
                isPacked = in.readBoolean();
            }
            if (version >= 0xB3) {
                saveData = in.readBoolean();
            }
            // Unpacked files store a name tree and packed files store embedded bytes; each is read
            // only to move the input past it.
            if (!isPacked) {
                if (version > 20) {
                    loadReport = new LoadReport(version);
                    loadReport.loadTree(in);
                } else {
                    oldversion = true;
                }
            } else {
                loadReport = new LoadReport(version);
                loadReport.loadDrillDownTreeByteArrays(in);
            }
        }
        // XML files and files of version 20 or lower cannot be patched in place, so they are fully
        // reloaded and saved again with the new tree.
        if (IOUtil.isXMLFormat(filename) || oldversion) {
            Report loadedReport = null;
            if (loadReport != null) {
                loadedReport = loadReport.loadReportFromFile(filename, true);
            } else {
                loadedReport = new LoadReport().loadReportFromFile(filename, true);
            }
            SaveReport sr = new SaveReport(loadedReport);
            if (IOUtil.isXMLFormat(filename)) {
                // XML files are re-saved through SaveXMLReport so the output stays XML.
                sr = new SaveXMLReport(sr);
            }
            sr.setSubReports(loadedReport.subReports);
            sr.setDrillDownNode(node);
            sr.saveData(out);
        } else {
            // The file's own version is written back, not VERSION, so the copied remainder still
            // matches its header.
            out.writeInt(version);
            DataOutput vout = out;
            if (version >= 288) {
                vout = new VersioningDataOutput(out, subFilesTable);
            }
            if (version >= 0x87) {
                IOUtil.writeString(vout, registryID);
                IOUtil.writeString(vout, dataSourceID);
                IOUtil.writeString(vout, dataSourceLoc);
            }
            if (version >= 0x84) {
                vout.writeBoolean(isPacked);
            }
            if (version >= 0xB3) {
                vout.writeBoolean(saveData);
            }
            if (!isPacked) {
                SaveReport sr = new SaveReport(subFilesTable);
                sr.saveTree(vout, node);
            } else {
                SaveReport sr = new SaveReport(subFilesTable);
                sr.saveDrillDownTreeByteArrays(vout, node);
            }
            // Copies every remaining byte after the old tree straight into the output.
            IOUtil.copyStream(orgIn, out);
            readfile.close();
        }
    }

    private void saveDrillDownTreeByteArrays(DataOutput out, DrillDownNode node) throws Exception {
        LOGGER.finest("save drilldown node is :" + node);
        // A null tree is written as a single false flag.
        if (node == null) {
            out.writeBoolean(false);
            return;
        }
        out.writeBoolean(true);
        saveDrillDownNodeByteArray(out, node, true);
    }


    private void saveDrillDownNodeByteArray(DataOutput out, DrillDownNode node, boolean saveChildren) throws Exception {
        // Name and stored filename come first, then for non-root nodes a flag and the embedded
        // file bytes.
        IOUtil.writeString(out, node.getName());
        IOUtil.writeString(out, node.filename);
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream(2048);
        ReadDataFile readfile = new ReadDataFile();
        String filename = LoadReport.generateFullName(node.getFileName(subFilesTable));
        String pakFileName = getPakFileName(filename);
        // A pak version of the file in the table is preferred over the resolved name.
        if (Report.fileExists(subFilesTable, pakFileName)) {
            filename = pakFileName;
        }
        if (!node.isRoot()) {
            try {
                DataInputStream in = readfile.getInputStream(subFilesTable, filename);
                out.writeBoolean(true);
                // The file is copied one byte at a time into a buffer so its length can be written
                // before the bytes.
                for (int c = in.read(); c != -1; c = in.read()) {
                    bytestream.write(c);
                }
                in.close();
                bytestream.close();
                byte[] barray = bytestream.toByteArray();
                out.writeInt(barray.length);
                out.write(barray);
                // The bytes are kept on the node for use when a later read fails.
                node.setByteArray(barray);
            } catch (Exception ex) {
                LOGGER.log(Level.FINEST, "Failed to read or write data", ex);
                // On a read failure, cached bytes are used. If the node holds a loaded report, it
                // is exported again first. Without cached bytes, false is written.
                if (node.getByteArray() != null) {
                    if (node.getDrillDownReport() != null) {
                        ByteArrayOutputStream fstream = new ByteArrayOutputStream(2048);
                        DataOutputStream dout = new DataOutputStream(fstream);
                        node.getDrillDownReport().getReportInfo().export(10, dout, node.getFileName(), null);
                        dout.close();
                        fstream.close();
                        node.setByteArray(fstream.toByteArray());
                    }
                    out.writeBoolean(true);
                    out.writeInt(node.getByteArray().length);
                    out.write(node.getByteArray());
                } else {
                    out.writeBoolean(false);
                }
            }
        } else {
            out.writeBoolean(false);
        }

        // Column mapping and the cross-tab flag follow in both the byte-array form and the name
        // form.
        int[] mapping = node.getColumnMapping();
        out.writeInt(mapping.length);
        for (int element : mapping) {
            out.writeInt(element);
        }
        out.writeBoolean(node.isCrossTabDrillDown());
        if (saveChildren) {
            out.writeInt(node.getChildCount());
            LOGGER.finest("save childrencount=" + node.getChildCount());
            for (int i = 0; i < node.getChildCount(); i++) {
                saveDrillDownNodeByteArray(out, node.getChildAt(i), true);
            }
        }
    }

    /**
     * saves only all subreports
     *
     * @param out        data output stream
     * @param subreports list of sub reports
     */
    private void saveSubReports(DataOutput out, Vector<SubReportObject> subreports) throws Exception {
        // A null list is written as a single false flag.
        if (subreports == null) {
            out.writeBoolean(false);
            return;
        }
        out.writeBoolean(true);
        out.writeInt(subreports.size());

        String[] oldnames = new String[subreports.size()];
        String[] newnames = new String[subreports.size()];
        boolean rename = false;

        for (int i = 0; i < subreports.size(); i++) {
            SubReportObject sro = subreports.elementAt(i);
            oldnames[i] = sro.getFileName();
            // This case-sensitive check finds sub-reports that are neither rpt nor xml. Each one
            // is loaded and saved again under its current name, since newnames takes that same
            // name.
            if (!sro.getFileName().endsWith(".rpt") && !sro.getFileName().endsWith(".xml")) {
                rename = true;
                LoadReport lr = new LoadReport(true);
                lr.setSubFilesTable(report.getSubFilesTable());
                Report subR = lr.loadReportFromFile(sro.getFileName());
                SaveReport sr = new SaveReport(subR);
                sr.subFilesTable = report.getSubFilesTable();
                sr.setDrillDownNode(lr.getDrillDownNode());

                newnames[i] = sro.getFileName();
                sro.setFileName(newnames[i]);
                sro.setText(newnames[i]);
                sr.saveToFile(newnames[i]);
            }
            // Each entry is written as a name reference, resolved through subFilesTable.
            sro.write(subFilesTable, out);
        }
        // Without any re-saved entry, the section references are left untouched.
        if (!rename) {
            return;
        }

        // Rename pass over the report and page headers and footers, the first table's header and
        // footer, and any row-break sections.
        report.getReportHeader().renameSubReportFileNames(oldnames, newnames);
        report.getPageHeader().renameSubReportFileNames(oldnames, newnames);
        report.getPageFooter().renameSubReportFileNames(oldnames, newnames);
        report.getReportFooter().renameSubReportFileNames(oldnames, newnames);
        ReportTable table = report.getReportTables().elementAt(0);
        table.getHeader().renameSubReportFileNames(oldnames, newnames);
        table.getFooter().renameSubReportFileNames(oldnames, newnames);
        if (table instanceof ReportMultiSectionTable) {
            ReportMultiSectionTable mtbl = (ReportMultiSectionTable) table;
            for (int i = 0; i < mtbl.countRowBreakHeader(); i++) {
                mtbl.getRowBreakHeader(i).renameSubReportFileNames(oldnames, newnames);
                mtbl.getRowBreakFooter(i).renameSubReportFileNames(oldnames, newnames);
            }
        }
        table.renameSubReportFileNames(oldnames, newnames);
    }

    /**
     * saves only all subreports
     *
     * @param out        data output stream
     * @param subreports list of sub reports
     */
    private void saveSubReportsByteArrays(DataOutput out, Vector<SubReportObject> subreports) throws Exception {
        if (subreports == null) {
            out.writeBoolean(false);
            LOGGER.finest("Save sub-report byte arrays = null");
            return;
        }

        out.writeBoolean(true);
        out.writeInt(subreports.size());
        LOGGER.finest("Save sub-report byte arrays = " + subreports.size());
        for (int i = 0; i < subreports.size(); i++) {
            // Each sub-report writes its own bytes, read through subFilesTable.
            subreports.elementAt(i).writeByteArray(out, subFilesTable);
        }
    }

    private void writeDrillDownNodes(DataOutput out, DrillDownNode node) throws Exception {
        // A null node is written as a false flag; otherwise its direct children are written
        // without their own children, as names or as bytes depending on createPAK.
        if (node == null) {
            out.writeBoolean(false);
        } else {
            out.writeBoolean(true);
            out.writeInt(node.getChildCount());
            for (int i = 0; i < node.getChildCount(); i++) {
                if (!createPAK) {
                    saveTreeNode(out, node.getChildAt(i), false);
                } else {
                    saveDrillDownNodeByteArray(out, node.getChildAt(i), false);
                }
            }
        }
    }

    /**
     * Utility - formulates full file name from path and name
     *
     * @param filename user defined file name
     * @return full file name (path + name + extension)
     */
    public String getFullFilename(String filename) {
        // A remembered name always wins. Otherwise XML, then pak, then rpt/qrp rules apply. For
        // example, with createPAK, "r.rpt" becomes "r.rpt.pak", and without it "r" becomes
        // "r.rpt".
        if (fullFilename != null) {
            return fullFilename;
        } else {
            if (createXML || filename.toLowerCase().endsWith(".xml")) {
                if (!filename.toLowerCase().endsWith(".xml")) {
                    filename += ".xml";
                }
            } else if (createPAK || filename.toLowerCase().endsWith(".pak")) {
                if (!filename.toLowerCase().endsWith(".pak")) {
                    filename += ".pak";
                }
            } else if (!(filename.toUpperCase().endsWith(".RPT") || filename.toUpperCase().endsWith(".QRP"))) {
                filename += ".rpt";
            }
        }
        return filename;
    }

    /**
     * Creates a pak file name from a rpt or xml file name
     *
     * @param fileName rpt or xml file name
     * @return pak file name and path
     */
    public static String getPakFileName(String fileName) {
        // For example, "a/s.rpt" becomes "a/s.pak", "a/s.pak" stays the same, and "a/s.qrp"
        // becomes "a/s.qrp.pak".
        if (isRPTFile(fileName) || isXMLFile(fileName)) {
            return fileName.substring(0, fileName.length() - 4) + ".pak";
        } else if (isPAKFile(fileName)) {
            return fileName;
        } else {
            return fileName + ".pak";
        }
    }

    /**
     * Creates a rpt file name from pak file name
     *
     * @param fileName pak file name
     * @return a rpt file name and path
     */
    public static String getRptFileName(String fileName) {
        // Pak, rpt and xml names have their last four characters replaced by .rpt, and others get
        // .rpt appended. For example, "s.xml" becomes "s.rpt" and "s" becomes "s.rpt".
        if (isPAKFile(fileName) || isRPTFile(fileName) || isXMLFile(fileName)) {
            return fileName.substring(0, fileName.length() - 4) + ".rpt";
        } else if (isRPTFile(fileName)) {
            return fileName;
        } else {
            return fileName + ".rpt";
        }
    }

    /**
     * Saves column data into a specified file name
     *
     * @param colData data to be saved
     * @param fName   file name
     * @throws Exception thrown for any writing error
     */
    public void saveColData(ColData[] colData, String fName) throws Exception {
        // Writes the same column block as the data header, followed by the per-column attributes,
        // and hands the bytes to WriteDataFile with the table.
        ByteArrayOutputStream fstream = new ByteArrayOutputStream(2048);
        DataOutputStream out = new DataOutputStream(fstream);
        saveColData(out, colData);
        saveColDataAttr(out, colData);
        out.close();
        fstream.close();
        WriteDataFile wdfile = new WriteDataFile();
        wdfile.output(subFilesTable, fstream.toByteArray(), fName);
    }

    public static String getUpdateVersion() {
        return ServerMessage.getUpdateVersion();
    }

    /**
     * copy child nodes of this node into a new node
     *
     * @param node            node from which children are to be
     *                        copied
     * @param relativeDomainPath domain path
     * @param reportMain      report main object
     */

    public static void copyChildNodes(DrillDownNode node, String relativeDomainPath, IReportMain reportMain) {
        copyChildNodes(node, relativeDomainPath, reportMain, false);
    }

    /**
     * copy child nodes of this node into a new node
     *
     * @param node            node from which children are to be
     *                        copied
     * @param relativeDomainPath domain path
     * @param reportMain      report main object
     * @param createPAK       if create PAK file
     */
    public static void copyChildNodes(DrillDownNode node, String relativeDomainPath,
                                      IReportMain reportMain, boolean createPAK) {
        // Takes a snapshot of the children before removeAllChildren empties the node, then builds
        // each replacement from the snapshot.
        Vector<DrillDownNode> children = new Vector<DrillDownNode>();
        for (int i = 0; i < node.getChildCount(); i++) {
            children.addElement(node.getChildAt(i));
        }

        node.removeAllChildren();

        for (int i = 0; i < children.size(); i++) {
            DrillDownNode oldChild = children.elementAt(i);

            //create a new node with the same label
            DrillDownNode newChild = node.createNewChild(oldChild.getName(), reportMain.getSubFilesTable());
            newChild.setCrossTabDrillDown(oldChild.isCrossTabDrillDown());
            newChild.setColumnMapping(oldChild.getColumnMapping());
            try {
                LoadReport lr = new LoadReport(true);
                lr.setSubFilesTable(reportMain.getSubFilesTable());
                // Reads only the data header first, to learn whether the child has sub-reports
                // before loading it fully.
                lr.loadDataHeaderOnly(oldChild.getFileName());
                Vector<SubReportObject> childSRs = lr.getSubReports();
                if (childSRs != null && childSRs.size() > 0) {
                    lr = new LoadReport(true);
                    lr.setRelativeDomainPath(relativeDomainPath);
                    lr.setBackupDataUsed(true);
                    lr.setSubFilesTable(reportMain.getSubFilesTable());
                    Report ddReport = lr.loadReportFromFile(oldChild.getFileName());
                    ddReport.resetSourceData();
                    if (ddReport.rootNode != null) {
                        // The copied child points its root at this tree's root file.
                        ddReport.rootNode.setFileName(node.getRoot().getFileName());
                    }
                    childSRs = lr.getSubReports();
                    // Sub-reports are copied under names derived from the new child's file name,
                    // and their references in the loaded report are renamed.
                    copySubReports_Helper(newChild.getFileName(), ddReport, childSRs, relativeDomainPath, reportMain, createPAK);

                    SaveReport sr = new SaveReport(ddReport);
                    sr.setSubReports(childSRs);
                    saveToFile(sr, newChild.getFileName(), reportMain, createPAK);
                } else {
                    lr = new LoadReport(true);
                    lr.setSubFilesTable(reportMain.getSubFilesTable());
                    lr.setRelativeDomainPath(relativeDomainPath);
                    lr.setBackupDataUsed(true);
                    Report ddReport = lr.loadReportFromFile(oldChild.getFileName());
                    ddReport.resetSourceData();
                    if (ddReport.rootNode != null) {
                        ddReport.rootNode.setFileName(node.getRoot().getFileName());
                    }
                    SaveReport sr = new SaveReport(ddReport);
                    sr.setSubReports(childSRs);
                    saveToFile(sr, newChild.getFileName(), reportMain, createPAK);
                }
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Cannot copy drill-down nodes", ex);
            }
            if (!oldChild.isLeaf()) {
                // The loop ends only once add has taken each node out of oldChild.
                while (oldChild.getChildCount() > 0) {
                    newChild.add(oldChild.getChildAt(0));
                }
                // The recursion uses the three-argument form, so deeper levels are saved with
                // createPAK false.
                copyChildNodes(newChild, relativeDomainPath, reportMain);
            }
        }
    }

    public static void resaveChildNodes(DrillDownNode node, String relativeDomainPath, IReportMain reportMain) {
        // Works on a snapshot of the children; each child file is saved again under its existing
        // name.
        Vector<DrillDownNode> children = new Vector<DrillDownNode>();
        for (int i = 0; i < node.getChildCount(); i++) {
            children.addElement(node.getChildAt(i));
        }
        for (int i = 0; i < children.size(); i++) {
            DrillDownNode child = children.elementAt(i);
            try {
                LoadReport lr = new LoadReport(true);
                if (reportMain != null) {
                    lr.setSubFilesTable(reportMain.getSubFilesTable());
                }
                // Reads only the data header first; the full load follows on the same LoadReport.
                lr.loadDataHeaderOnly(child.getFileName());
                lr.setBackupDataUsed(true);
                lr.setRelativeDomainPath(relativeDomainPath);
                Report ddReport = lr.loadReportFromFile(child.getFileName());
                ddReport.resetSourceData();
                Vector<SubReportObject> childSRs = lr.getSubReports();
                copySubReports_Helper(child.getFileName(), ddReport, childSRs, relativeDomainPath, reportMain);

                //copy drilldown node children as well
                if (child.getChildCount() > 0 || ddReport.currentNode.getChildCount() > 0) {
                    ddReport.currentNode.removeAllChildren();
                    for (int j = 0; j < child.getChildCount(); j++) {
                        DrillDownNode newChild = child.getChildAt(j);
                        DrillDownNode copyNode = (DrillDownNode) newChild.clone();
                        ddReport.currentNode.add(copyNode);
                    }
                }

                SaveReport sr = new SaveReport(ddReport);
                sr.setSubReports(childSRs);
                saveToFile(sr, child.getFileName(), reportMain);

            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Failed to re-save drill-down nodes", ex);
            }
            // Descends into every non-leaf child so the whole subtree is saved again.
            if (!child.isLeaf()) {
                resaveChildNodes(child, relativeDomainPath, reportMain);
            }
        }
    }

    private static void copySubReports_Helper(String newtitle, Report mainReport,
                                              Vector<SubReportObject> srVector, String relativeDomainPath, IReportMain reportMain) {
        copySubReports_Helper(newtitle, mainReport, srVector, relativeDomainPath, reportMain, false);
    }

    private static void copySubReports_Helper(String newtitle, Report mainReport,
                                              Vector<SubReportObject> srVector, String relativeDomainPath,
                                              IReportMain reportMain, boolean createPAK) {
        // An empty or null list is left unchanged.
        if (srVector == null || srVector.size() <= 0) {
            return;
        }
        String[] oldnames = new String[srVector.size()];
        String[] newnames = new String[srVector.size()];
        Vector<SubReportObject> newSubReportVector = new Vector<SubReportObject>();

        for (int i = 0; i < srVector.size(); i++) {
            // Each sub-report gets a new object whose file name is derived from newtitle.
            SubReportObject newcell = new SubReportObject(newtitle, srVector.elementAt(i).getParamShareReportID(),
                    relativeDomainPath, mainReport.getSubFilesTable());

            newcell.setParameterMap(srVector.elementAt(i).getParameterMap());
            newSubReportVector.addElement(newcell);

            oldnames[i] = srVector.elementAt(i).getFileName();
            newnames[i] = newcell.getFileName();

            // When the part before the last "_sub" is the same in the old and new names, the new
            // name keeps the old stem with the new extension. For example, old "r_sub1.rpt" with
            // new "r_sub3.pak" gives "r_sub1.pak".
            int index = oldnames[i].lastIndexOf("_sub");
            String prefix_old = "";
            if (index > -1) {
                prefix_old = oldnames[i].substring(0, index);
            }

            index = newnames[i].lastIndexOf("_sub");
            // New names are expected to contain "_sub"; otherwise substring receives -1 and
            // throws.
            String prefix_new = newnames[i].substring(0, index);
            if (prefix_old.equals(prefix_new)) {
                newnames[i] = oldnames[i].substring(0, oldnames[i].length() - 4) + newnames[i].substring(newnames[i].length() - 4);
                newcell.setText(newnames[i]);
                newcell.setFileName(newnames[i]);
            }

            try {
                LoadReport lr = new LoadReport(true);
                if (reportMain != null) {
                    lr.setSubFilesTable(reportMain.getSubFilesTable());
                }
                lr.setBackupDataUsed(true);

                lr.setRelativeDomainPath(relativeDomainPath);
                Report subR = null;
                // If the file cannot be loaded, the main report's in-memory sub-report at the same
                // index is used.
                try {
                    subR = lr.loadReportFromFile(oldnames[i]);
                } catch (Exception IOExceptioin) {
                    LOGGER.log(Level.FINEST, "Cannot load sub-report from file", IOExceptioin);
                    subR = mainReport.getSubReports()[i].getSubReport().getReportInfo();
                }
                // A missing parent node is created; the parent then points at newtitle and the
                // current node at the new name.
                if (subR.parentNode == null) {
                    subR.parentNode = new DrillDownNode();
                    subR.parentNode.setDomainPath(relativeDomainPath);
                }
                subR.parentNode.setFileName(newtitle);
                subR.currentNode.setFileName(newnames[i]);

                // The sub-report's own drill-down children are copied as well.
                if (lr.getDrillDownNode() != null) {
                    copyChildNodes(lr.getDrillDownNode(), relativeDomainPath, reportMain);
                }

                SaveReport sr = new SaveReport(subR);
                sr.setDrillDownNode(lr.getDrillDownNode());

                saveToFile(sr, newnames[i], reportMain, createPAK);
            } catch (Exception ex) {
                LOGGER.log(Level.FINE, "Failed to save sub-report", ex);
                // If loading or saving fails, the raw file is copied from the old name to the new
                // one in the table.
                if (reportMain != null) {
                    Report.copyFile(
                            reportMain.getSubFilesTable(), oldnames[i], newnames[i]);
                }
            }
        }

        // The caller's vector is refilled in place, so everyone holding it sees the new sub-report
        // objects.
        srVector.removeAllElements();
        for (int i = 0; i < newSubReportVector.size(); i++) {    //copy new elements to old sub report vector
            srVector.addElement(newSubReportVector.elementAt(i));
        }

        // All layout references to the old names are renamed, in the same section order as
        // saveSubReports.
        mainReport.getReportHeader().renameSubReportFileNames(oldnames, newnames);
        mainReport.getPageHeader().renameSubReportFileNames(oldnames, newnames);
        mainReport.getPageFooter().renameSubReportFileNames(oldnames, newnames);
        mainReport.getReportFooter().renameSubReportFileNames(oldnames, newnames);

        ReportTable table = mainReport.getReportTables().elementAt(0);

        table.getHeader().renameSubReportFileNames(oldnames, newnames);
        table.getFooter().renameSubReportFileNames(oldnames, newnames);
        if (table instanceof ReportMultiSectionTable) {
            ReportMultiSectionTable mtbl = (ReportMultiSectionTable) table;
            for (int i = 0; i < mtbl.countRowBreakHeader(); i++) {
                mtbl.getRowBreakHeader(i).renameSubReportFileNames(oldnames, newnames);
                mtbl.getRowBreakFooter(i).renameSubReportFileNames(oldnames, newnames);
            }
        }
        table.renameSubReportFileNames(oldnames, newnames);
    }

    /**
     * Returns the PAK file name for the given file name.
     *
     * @param fileName inputed file name
     * @return PAK file name
     */
    public static String getPakPath(String fileName) {
        // Same result as getPakFileName.
        return getPakFileName(fileName);
    }

    public static boolean isPAKFile(String filename) {
        // The extension checks ignore case and throw on a null name.
        return filename.toLowerCase().endsWith(".pak");
    }

    public static boolean isXMLFile(String filename) {
        return filename.toLowerCase().endsWith(".xml");
    }

    public static boolean isRPTFile(String filename) {
        return filename.toLowerCase().endsWith(".rpt");
    }

    public static boolean isQRPFile(String filename) {
        return filename.toLowerCase().endsWith(".qrp");
    }

    private static void saveToFile(SaveReport saveReport, String fileName,
                                   IReportMain reportMain) throws Exception {
        saveToFile(saveReport, fileName, reportMain, false);
    }

    private static void saveToFile(SaveReport saveReport, String fileName,
                                   IReportMain reportMain, boolean createPAK) throws Exception {
        // ReportMain takes the PAK flag; other IReportMain implementations save without it. With
        // no reportMain, the file is written to the file system.
        if (reportMain != null) {
            // The report main performs the save with the pak flag.
            reportMain.saveToFile(saveReport, fileName, createPAK);
        } else {
            // The third argument of saveToOutput is onlyAddToMemory, so when createPAK is true it
            // returns before any disk write.
            saveReport.saveToOutput(fileName, true, createPAK);
        }
    }

    /**
     * saveNoData: if true, save no data to the qrp file
     * @return whether no data is saved
     */
    public boolean isSaveNoData() {
        return saveNoData;
    }

    /**
     * @param saveNoData if true, save no data to the qrp file
     */
    public void setSaveNoData(boolean saveNoData) {
        this.saveNoData = saveNoData;
    }
}
