/*
 * Loads a report for the Swing page viewer and serves its pages one section at a time. Pages come
 * either from a server request or from a stored view file. For a server request, writeToServer
 * builds a binary request and getFirstPage reads the layout header, any parameter prompt and the
 * first page. Later pages are read from cache files named baseFile plus a file index plus ".page",
 * each holding up to ten pages, into the shared report and dataMap arrays, with curFile recording
 * which file they hold. getDrawingMethod decodes each page's drawing commands into flat vectors,
 * scaling coordinates by width and height. Export and parameter-choice requests reuse the same
 * request layout.
 */
package sellerio.reportdesigner.PageViewer.swing;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.client.FileInfo;
import sellerio.common.client.ServerMessage;
import sellerio.common.network.IConnection;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.FontTable;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.ReadDataFile;
import sellerio.reportdesigner.report.ImageMapNode;

/**
 * Holds the state of one opened report: the request inputs sent to the server, the page cache, and
 * the header values read back, such as page size, sections, sort columns and drill-down choices.
 */
public class ReportInfo {

    private static final Logger LOGGER = Logger.getLogger(ReportInfo.class.getName());
    public static final int REPORTFILE = 0x0001;
    public static final int DATAFILE = 0x0002;
    /**
     * Job request codes written into the request header. This class itself sends GETFIRSTPAGE,
     * EXPORTFILE, GETFILENAME and GETNEXTPARAMORDERVALUES.
     */
    public static final int RECEIVEDATA = 0;
    public static final int SHOWPARAMDIALOG = 1;
    public static final int EXPORTFILE = 2;
    public static final int GETFIRSTPAGE = 3;
    public static final int GETFILENAME = 4;
    public static final int GETNEXTPARAMORDERVALUES = 5;
    /**
     * Report file sent to the server. Its extension picks the loader in the constructor, and
     * export and getNextParamOrderValues reuse it.
     */
    String fileName;
    String rootFileName;
    /**
     * Optional report bytes sent inline with each request; when null, a zero length is written
     * instead.
     */
    private byte[] reportData;
    /**
     * Page cache with ten page slots by totalSections entries. Each entry is the drawing-command
     * vector from getDrawingMethod for one page and section. It is reallocated wherever
     * totalSections may have changed, since section indexes come straight from callers.
     */
    Vector[][] report;
    /**
     * Image-map nodes in the same slot layout as report. They are filled only from page files of
     * version 1 or later.
     */
    Vector[][] dataMap;
    /**
     * Page size used to normalise coordinates. readX and readY divide by these, so a value of 0
     * would give infinite or NaN floats rather than an exception.
     */
    int width,  height,  reportType;
    String fieldDrillDownLink = "";
    /**
     * Selects whether readArray scales its values by width or by height.
     */
    private final int REL_TO_X = 1;
    private final int REL_TO_Y = 2;
    /**
     * Cleared when pages come from a stored view file rather than a live request.
     */
    boolean refreshData = true;
    /**
     * Cache key and file prefix. It is built from the report name, one hash per parameter and the
     * security level, then mapped by the server through getFileName, then given a trailing
     * underscore, so page file index 2 is read from baseFile + "2.page".
     */
    String baseFile;
    /**
     * Index of the page file whose pages sit in report and dataMap. A value of -1 means none,
     * which forces the next page request to load a file.
     */
    int curFile = -1;
    /**
     * Number of the last page once known. It stays -1 until a last-page flag or the LAST.page file
     * supplies it.
     */
    private int totalPages = -1;
    /**
     * Highest page number seen in any loaded page. It is used as the available count while
     * totalPages is unknown.
     */
    private int curMaxPage = 0;
    /**
     * Sections per page. Every cache row holds this many entries, and section numbers passed in by
     * callers are 1-based.
     */
    int totalSections = 1;  //multi-section feature
    public static final int PORTRAIT = 0;
    public static final int LANDSCAPE = 1;
    /**
     * Read from the server header, or from view files of version 5 or later.
     */
    int orientation = PORTRAIT;
    /**
     * Parameter values sent with each request. Each one also adds a hash to baseFile, so different
     * values use different cache files.
     */
    Object[] sqlparams;
    /**
     * Page and section recorded by backupInfo.
     */
    int lastPage = 1,  lastSection = 1;
    /**
     * Column names from the server header or from a version 2 view file.
     */
    String[] columnList;
    /**
     * Created once from the columnar flag and kept across refreshes; writeToServer writes it into
     * every request.
     */
    SortKeys sortKeys;
    /**
     * Turned off for stored views that carry their own pages.
     */
    private boolean sortingEnabled = true;
    String[] paramName;
    Object[][] paramChoice;
    /**
     * Set once a page file has been read, or when prebuilt pages are given. isFirstFileAvail()
     * uses it to skip the file check.
     */
    boolean isFirstFileAvail = false;
    ValueTable valueTable;
    /**
     * Sent as the last field of every request. The constructor keeps this default when it is given
     * a negative value.
     */
    long bufferTime = 3600000;
    /**
     * Multi drill-down data, read from the first-page header when the server sets its flag.
     * mDrillColName, mDrillSQLType and mDrillColData share one index per column.
     */
    boolean showMultiDrillDownSelectionOption = false;
    String nextLevelReport = null;
    String[] mDrillColName = null;
    int[] mDrillSQLType = null;
    Object[][] mDrillColData = null;
    Frame parent = null;
    String securityLevel = null;
    /**
     * Export settings, written only into EXPORTFILE requests.
     */
    boolean exportTarget = true;
    String exportServlet = "http://localhost:8080/servlet/ViewerExportServlet";
    boolean isDynamicExport = false;
    String serverName = "localhost";
    int serverPort = 8080;
    String servletDirectory = "servlet/";
    /**
     * Parameters merged after the last prompt. Once this is set, getFirstPage skips counting the
     * passed-in values.
     */
    Object[] newSQLParam = null;
    Object[] newFUNParam = null;
    /**
     * Set when the user closes the parameter dialog without giving values.
     */
    boolean cancelled = false;

    /**
     * Short form that loads from the file name alone, with no inline data, parameters, parent
     * frame or root file.
     */
    ReportInfo(String fileName, long bTime, String securityLevel) {
        this(fileName, null, null, bTime, null, securityLevel, null);
    }

    /**
     * Chooses the loader by case-insensitive extension: .view reads a stored view, .rpt, .pak,
     * .qrp and .xml go to the server, and any other name loads nothing. A failure is logged rather
     * than thrown, so callers can get an object whose page cache was never filled.
     */
    ReportInfo(String fileName, byte[] reportData, Object[] sqlparams, long bTime, Frame parent, String securityLevel, String rootFileName) {
        try {
            this.parent = parent;
            this.fileName = fileName;
            this.rootFileName = rootFileName;
            this.reportData = reportData;
            this.sqlparams = sqlparams;
            this.valueTable = new ValueTable(this);
            this.securityLevel = securityLevel;
            // A negative bTime keeps the default of 3600000.
            if (bTime >= 0) {
                this.bufferTime = bTime;
            }
            if (fileName.toUpperCase().endsWith(".VIEW")) {
                loadViewFile(fileName);
            } else if (fileName.toUpperCase().endsWith(".RPT") || fileName.toUpperCase().endsWith(".PAK") || fileName.toUpperCase().endsWith(".QRP") || fileName.toUpperCase().endsWith(".XML")) {
                loadRPTFile(fileName, reportData, securityLevel);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot create new ReportInfo object", ex);
        }
    }

    /**
     * Builds a viewer over page files already produced under baseFile, with the totals known up
     * front, so no server request is made here. A width and height of 1 leave coordinates unscaled
     * in readX and readY, and the first file is treated as available without checking.
     */
    public ReportInfo(String baseFile, int totalPages, int totalSections) {
        this.valueTable = new ValueTable(this);

        isFirstFileAvail = true;
        this.totalPages = totalPages;
        curMaxPage = totalPages;
        this.totalSections = totalSections;
        this.baseFile = baseFile + "_";
        this.width = this.height = 1;
        // Ten slots per file, each sized to the given section count.
        report = new Vector[10][totalSections];
        dataMap = new Vector[10][totalSections];
    }

    /**
     * Loads with order 0.
     */
    private void loadRPTFile(String reportFileName, byte[] reportData, String securityLevel) throws Exception {
        loadRPTFile(reportFileName, reportData, securityLevel, 0);
    }

    /**
     * Requests the first page from the server and primes the cache with it. baseFile must be
     * complete before getFirstPage, because a parameter prompt appends more hashes to it. The
     * arrays are allocated only afterwards, because getFirstPage reads totalSections from the
     * header. Example: report.rpt with one parameter and security level A gives report_<hash>_A,
     * then the name the server maps it to, then that name plus "_".
     */
    private void loadRPTFile(String reportFileName, byte[] reportData, String securityLevel, int order) throws Exception {
        // useServer is a static flag on ServerMessage, so setting it affects every user of
        // ServerMessage, not only this report.
        ServerMessage.useServer = true;
        DataInputStream in;
        // Resets the page totals, so a refresh finds the last page again.
        this.isFirstFileAvail = false;
        this.totalPages = -1;
        this.curMaxPage = 0;
        baseFile = getPrefixFileName(reportFileName);
        if (sqlparams != null) {
            // Each parameter is hashed through String.valueOf, so a null one hashes as "null".
            // formatName keeps the minus sign of a negative hash.
            for (Object sqlparam : sqlparams) {
                baseFile += "_" + formatName(String.valueOf(sqlparam).hashCode() + "");
            }
        }
        if (securityLevel != null) {
            baseFile += "_" + formatName(securityLevel);
        }
        LOGGER.finest("Load base file: " + baseFile);
        // The server maps the local key to the name its cache files use.
        baseFile = getFileName(baseFile);
        LOGGER.finest("Base file: " + baseFile);
        in = getFirstPage(reportFileName, reportData, sqlparams, securityLevel, order, null);
        // A null stream means the user cancelled the parameter dialog, so the cache is filled with
        // error pages instead.
        if (in == null) {
            loadErrorPages("This page is currently unavailable!");
            return;
        }
        curFile = 0;

        baseFile += "_";
        report = new Vector[10][totalSections];	//multi-section feature
        dataMap = new Vector[10][totalSections];	//multi-section feature
        // The first-page payload holds a single page. The other nine slots stay null until a page
        // file is read.
        loadFirstPageFile(in);
        try {
            in.close();
        } catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Failed to close input data stream", ex);
        }
    }

    /**
     * Rebuilds baseFile the same way as loadRPTFile, but without the trailing underscore, then
     * sends an export request. It returns the key the server answers with.
     */
    int export(int exportType, String exportFile, boolean isExportToMultiPages, boolean paginatedSinglePage) throws Exception {
        ServerMessage.useServer = true;
        this.baseFile = getPrefixFileName(fileName);
        if (sqlparams != null) {
            for (Object sqlparam : sqlparams) {
                baseFile += "_" + formatName(String.valueOf(sqlparam).hashCode() + "");
            }
        }
        if (securityLevel != null) {
            baseFile += "_" + formatName(securityLevel);
        }
        LOGGER.finest("Export base file: " + baseFile);
        baseFile = getFileName(baseFile);
        LOGGER.finest("Base file: " + baseFile);
        return export(fileName, reportData, sqlparams, exportType, exportFile, isExportToMultiPages, paginatedSinglePage);
    }

    /**
     * Reloads from the server with the same file, data and security level, reusing the current
     * sqlparams and sortKeys.
     */
    void refresh() throws Exception {
        this.loadRPTFile(this.fileName, this.reportData, this.securityLevel);
    }

    /**
     * Like refresh(), but sends the given order value to the server.
     */
    void refresh(int order) throws Exception {
        this.loadRPTFile(this.fileName, this.reportData, this.securityLevel, order);
    }

    /**
     * Clears the parameters, so the next load sends none and builds baseFile without parameter
     * hashes.
     */
    void resetParameters() throws Exception {
        sqlparams = null;
    }

    void resetSortKeys() throws Exception {
        if (sortKeys != null) {
            sortKeys.reset();
        }
    }

    /**
     * Drops each character that isInvalid rejects and keeps the rest in order. For example, "a
     * b:c" becomes "abc", and an empty name stays empty.
     */
    private String formatName(String name) {
        String output = "";
        int i = 0;
        while (i < name.length()) {
            char c = name.charAt(i);
            if (!isInvalid(c)) {
                output += c;
            }
            i++;
        }
        return output;
    }

    /**
     * Rejects space, backslash, slash, colon, asterisk, question mark, double quote, single quote,
     * both angle brackets and the vertical bar.
     */
    private boolean isInvalid(char c) {
        char[] letters = {' ', '\\', '/', ':', '*', '?', '"', '<', '>', '|', '\''};
        boolean result = false;
        for (int i = 0; i < letters.length; i++) {
            if (c == letters[i]) {
                result = true;
                break;
            }
        }
        return result;
    }

    boolean sortingEnabled() {
        return this.sortingEnabled;
    }

    boolean showMultiDrillDownSelectionOption() {
        return this.showMultiDrillDownSelectionOption;
    }

    String getNextLevelReport() {
        return this.nextLevelReport;
    }

    void setParent(Frame frame) {
        this.parent = frame;
    }

    /**
     * Falls back to the frame ServerMessage gives when no parent was set.
     */
    Frame getParent() {
        return this.parent != null ? this.parent : ServerMessage.getFrame();
    }

    private void loadViewFile(String fileName) throws Exception {
        ReadDataFile readDataFile = new ReadDataFile();
        DataInputStream in = readDataFile.getInputStream(fileName, true);
        loadViewFile(fileName, in);
        readDataFile.close();
    }

    /**
     * Parses a view file whose fields depend on the leading version number. Version 4 adds a
     * security level, version 1 the live-data flag, version 2 the columns and sort flag, and
     * version 5 the orientation; versions below 3 store the page total. With the live flag set,
     * the named report is loaded from the server. Otherwise the view carries its own page files.
     */
    private void loadViewFile(String viewFile, DataInputStream in) throws Exception {
        this.refreshData = false;
        int viewVersion = in.readInt();
        this.baseFile = IOUtil.readString(in);
        if (viewVersion >= 4) {
            if (in.readBoolean()) {
                this.securityLevel = IOUtil.readString(in);
            }
        }
        // The name read from the file is replaced by the view file's own prefix, so
        // "dir/sales.view" looks for pages such as "dir/sales_0.page".
        this.baseFile = getPrefixFileName(viewFile);
        boolean loadData = false;
        if (viewVersion >= 1) {
            loadData = in.readBoolean();
        }
        if (loadData) {
            String reportFileName = IOUtil.readString(in);	// read it before loadRPTFile()
            loadRPTFile(reportFileName, null, securityLevel);	// this one may redefine baseFile, so it must be called first
            this.fileName = reportFileName;
        } else {
            this.fileName = this.baseFile + ".rpt";
            this.sortingEnabled = false;
            this.fileName = null;
            this.width = in.readInt();
            this.height = in.readInt();
            // Versions 3 and later leave the total to the page files' last-page flag or to
            // LAST.page.
            if (viewVersion < 3) {
                totalPages = in.readInt();
            }
            LOGGER.finest("ReportInfo CP1: " + totalPages);
            totalSections = in.readInt();	//multi-section feature

            if (viewVersion >= 5) {
                orientation = in.readInt();
            }

            if (viewVersion >= 2) {
                columnList = new String[in.readInt()];
                for (int i = 0; i < columnList.length; i++) {
                    columnList[i] = IOUtil.readString(in);
                }
                sortKeys = new SortKeys(in.readBoolean());
            } else {
                sortKeys = new SortKeys(false);
            }
            // Allocated after totalSections is read, so every row has one slot per section.
            report = new Vector[10][totalSections];	//multi-section feature
            dataMap = new Vector[10][totalSections];	//multi-section feature
            this.baseFile += "_";
            loadFirstSinglePage();
        }
    }

    /**
     * Loads the ten-page file holding the page into the cache and returns the page number
     * unchanged. The file index is (page - 1) / 10, so page 21 reads baseFile + "2.page". Page 0
     * also maps to index 0, because Java division truncates toward zero. When the total is known
     * and the index is past the last file, nothing is loaded: with 25 pages there are ceil(2.5) =
     * 3 files, so page 31 returns at once.
     */
    private int loadPageFile(int page) throws Exception {
        LOGGER.finest("Load page file: " + page);
        int index = (page - 1) / 10;
        if (getTotalPages() > 0) {
            int totalFiles = (int) Math.ceil(totalPages / 10.0);
            if (index >= totalFiles) {
                return page;
            }
        }
        ReadDataFile readDataFile = new ReadDataFile();
        DataInputStream in;
        try {
            in = readDataFile.getInputStream(baseFile + index + ".page", true);
            loadPageFile(in);
            // curFile is updated only after a full read, so a failure part way through goes to the
            // catch below.
            this.curFile = index;
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, "The page is unavailable", ex);
            // On failure the whole 10-page cache is filled with error pages, and curFile is cleared,
            // so the next request for any file index reloads it.
            loadErrorPages("This page is currently unavailable yet!");
            this.curFile = -1;
        }
        try {
            readDataFile.close();
        } catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Failed to close data input stream", ex);
        }
        return page;
    }

    /**
     * Reads up to ten pages. The flag is set on every file read this way, not only on file 0.
     */
    private void loadPageFile(DataInputStream in) throws Exception {
        loadPageFile(in, 10);
        LOGGER.finest("First page is avail");
        isFirstFileAvail = true;
    }

    /**
     * The first-page payload holds a single page, which becomes slot 0 of file 0.
     */
    private void loadFirstPageFile(DataInputStream in) throws Exception {
        loadPageFile(in, 1);
        this.curFile = 0;
    }

    /**
     * Reads a version int, then for each page and section: a page number, an ignored int, the
     * drawing commands, a data map from version 1 and a last-page flag from version 2. A set flag
     * on the last section records that page number as totalPages and stops the read. So a file may
     * hold fewer than pageCount pages, and later slots keep their older entries. curMaxPage tracks
     * the largest page number read.
     */
    private void loadPageFile(DataInputStream in, int pageCount) throws Exception {
        int drawPage, pageVersion = in.readInt();
        for (int i = 0; i < pageCount; i++) {
            for (int j = 0; j < totalSections; j++) {
                drawPage = in.readInt();
                in.readInt();
                if (drawPage > curMaxPage) {
                    curMaxPage = drawPage;
                }
                report[i][j] = getDrawingMethod(in);	//multi-section feature
                if (pageVersion >= 1) {
                    dataMap[i][j] = getDataMap(in);	//multi-section feature
                }
                if (pageVersion >= 2) {               // last page flag
                    if (in.readBoolean() && j == (totalSections - 1)) {
                        totalPages = drawPage;
                        LOGGER.finest("ReportInfo CP2: " + totalPages);
                        return; // prevent from further reading
                    }
                }
            }
        }
    }

    /**
     * Reads the total from baseFile + "LAST.page": the first int is skipped and the second is the
     * total. Returns false without touching totalPages when that file does not exist.
     */
    private boolean loadLastPage() throws Exception {
        FileInfo fInfo = new FileInfo(baseFile + "LAST.page");
        fInfo.isPageViewer = true;
        if (!fInfo.exists()) {
            return false;
        }
        ReadDataFile readDataFile = new ReadDataFile();
        DataInputStream in = readDataFile.getInputStream(baseFile + "LAST.page", true);
        in.readInt();
        totalPages = in.readInt();
        LOGGER.finest("ReportInfo CP 3 : " + totalPages);
        readDataFile.close();
        return true;
    }

    /**
     * Once the flag is set, no file checks happen. Otherwise it looks for file 0 and, if it
     * exists, loads its pages into the cache, which sets the flag. Read errors are logged and
     * reported as not available.
     */
    boolean isFirstFileAvail() {
        if (isFirstFileAvail) {
            return true;
        }
        DataInputStream in = null;
        try {
            FileInfo fInfo = new FileInfo(baseFile + "0.page");
            fInfo.isPageViewer = true;
            if (!fInfo.exists()) {
                return false;
            }
            ReadDataFile readDataFile = new ReadDataFile();
            in = readDataFile.getInputStream(baseFile + "0.page", true);
            loadPageFile(in);
        } catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Cannot read file", ex);
        }

        return isFirstFileAvail;
    }

    /**
     * Stored views may carry a one-page FIRST.page. Without it, the first ten-page file is loaded
     * instead.
     */
    private void loadFirstSinglePage() throws Exception {
        try {
            ReadDataFile readDataFile = new ReadDataFile();
            DataInputStream in = readDataFile.getInputStream(baseFile + "FIRST.page", true);
            loadFirstPageFile(in);
            LOGGER.finest("Use first page");
        } catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Cannot load first single page", ex);
            loadPageFile(0);
        }
    }

    /**
     * Returns the known total when there is one, otherwise the highest page loaded so far.
     */
    int getAllAvailPages() {
        int tmp = getTotalPages();
        if (tmp > 0) {
            return tmp;
        } else {
            return curMaxPage;
        }
    }

    /**
     * A positive total is cached. Otherwise each call tries LAST.page again, so this can reach the
     * file system repeatedly until the total is known. Returns -1 while the total is unknown.
     */
    int getTotalPages() {
        if (totalPages > 0) {
            return totalPages;
        }
        try {
            loadLastPage();
        } catch (Exception ex) {
            LOGGER.finest("Failed to load last page");
        }

        return totalPages;
    }

    boolean isTotalPagesReady() {
        return getTotalPages() > 0;
    }

    /**
     * A page counts as ready once the first file exists and one more condition holds: the total is
     * known, its file index is at or below curFile, or its page file exists. Example: with curFile
     * 1, page 15 (index 1) is ready at once, while page 25 (index 2) is ready only if baseFile +
     * "2.page" exists.
     */
    public boolean isSelectedPageReady(int page, int sec) {
        try {
            if (!isFirstFileAvail()) {
                return false;
            }
            if (isTotalPagesReady()) {
                return true;
            }
            int selectedFile = (page - 1) / 10;
            if (selectedFile <= curFile) {
                return true;
            }
            //now, see if the page is ready
            int index = (page - 1) / 10;
            FileInfo fInfo = new FileInfo(baseFile + index + ".page");
            fInfo.isPageViewer = true;
            return fInfo.exists();
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, "Failed to check if selected page is ready", ex);
        }
        return false;
    }

    /**
     * Returns the drawing vector for a 1-based page and section, loading the page's file first if
     * it is not the cached one. Page 23, section 2 loads file 2 and returns report[2][1]. A
     * section outside 1 to totalSections throws ArrayIndexOutOfBoundsException.
     */
    public Vector getSelectedPage(int page, int sec) throws Exception {
        int selectedFile = (page - 1) / 10;
        if (selectedFile != curFile) {
            page = loadPageFile(page);
        }
        return report[(page - 1) % 10][sec - 1];	//multi-section feature
    }

    /**
     * Unlike isSelectedPageReady, only the cached file counts as present without a check, and the
     * first file is not required.
     */
    public boolean isPageAvailable(int page, int sec) {
        try {
            int selectedFile = (page - 1) / 10;
            if (selectedFile == curFile) {
                return true;
            }
            //now, see if the page is ready
            int index = (page - 1) / 10;
            FileInfo fInfo = new FileInfo(baseFile + index + ".page");
            fInfo.isPageViewer = true;
            return fInfo.exists();
        } catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Failed to check if the page is available", ex);
        }
        return false;
    }

    /**
     * Same lookup as getSelectedPage, but returns the image-map nodes. The two share one cache, so
     * calling one may reload the file the other just read.
     */
    Vector getSelectedDataMap(int page, int sec) throws Exception {
        int selectedFile = (page - 1) / 10;
        if (selectedFile != curFile) {
            page = loadPageFile(page);
        }
        return dataMap[(page - 1) % 10][sec - 1];	//multi-section feature
    }

    /**
     * sortKeys is created by getFirstPage or loadViewFile; before either has run, this throws
     * NullPointerException.
     */
    void setOrder(String sortColumn, boolean isAsc) {
        sortKeys.addKey(sortColumn, isAsc);
    }

    /**
     * Fills every slot and section with an error drawing and an empty data map. If no cache exists
     * yet, it is allocated and curFile is set to 0, so the error pages are served as file 0.
     */
    private void loadErrorPages(String errorStr) throws Exception {
        if (report == null) {
            report = new Vector[10][totalSections];	//multi-section feature
            dataMap = new Vector[10][totalSections];	//multi-section feature
            curFile = 0;
        }
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < totalSections; j++) {
                report[i][j] = reportError(errorStr);
                dataMap[i][j] = new Vector();
            }
        }
    }

    /**
     * Builds a vector in the same flat layout getDrawingMethod produces: command 16 with a font
     * name and two shorts, then command 9 with the text and a point. The point is 50.0 divided by
     * width and by height, matching readX and readY; on a 600 by 800 page that gives about 0.083
     * and 0.0625.
     */
    private Vector<Object> reportError(String errorStr) {
        Vector<Object> vec = new Vector<Object>();
        vec.addElement(new Integer(16));
        vec.addElement("TimesRoman");
        vec.addElement(new Integer(1));
        vec.addElement(new Integer(18));
        vec.addElement(new Integer(9));
        vec.addElement(errorStr);
        vec.addElement(new Float(50.0 / width));
        vec.addElement(new Float(50.0 / height));
        return vec;
    }

    /**
     * Decodes one page's drawing commands into a flat vector. Each command code is followed by its
     * operands in read order, and the stream ends at command 0. Each loop reads the operands of
     * the current code, then reads the next code and appends it, so the trailing 0 is removed at
     * the end. A page that starts with 0 yields an empty vector. Renderers must walk the vector
     * using the same operand counts for each code.
     */
    private Vector<Object> getDrawingMethod(DataInputStream in) throws Exception {
        int command = in.readShort();
        Vector<Object> list = new Vector<Object>();
        list.addElement(new Integer(command));
        while (command != 0) {
            switch (command) {
                // Two points, each scaled by width and height.
                case 1:
                case 3:
                case 4:
                case 7:
                case 11:
                case 13:
                    list.addElement(readX(in));
                    list.addElement(readY(in));
                    list.addElement(readX(in));
                    list.addElement(readY(in));
                    break;
                // Two scaled points followed by two raw shorts.
                case 2:
                case 10:
                    list.addElement(readX(in));
                    list.addElement(readY(in));
                    list.addElement(readX(in));
                    list.addElement(readY(in));
                    list.addElement(readShort(in));
                    list.addElement(readShort(in));
                    break;
                // A count-prefixed list of x values, a count-prefixed list of y values, then one
                // short.
                case 5:
                case 6:
                case 12:
                    readArray(list, in, REL_TO_X);
                    readArray(list, in, REL_TO_Y);
                    list.addElement(readShort(in));
                    break;
                // Three scaled points.
                case 8:
                case 14:
                    list.addElement(readX(in));
                    list.addElement(readY(in));
                    list.addElement(readX(in));
                    list.addElement(readY(in));
                    list.addElement(readX(in));
                    list.addElement(readY(in));
                    break;
                // A string, then a point.
                case 9:
                    list.addElement(IOUtil.readString(in));
                    list.addElement(readX(in));
                    list.addElement(readY(in));
                    break;
                // One raw int.
                case 15:
                    list.addElement(readInt(in));
                    break;
                // A font name with two shorts, the same form reportError builds.
                case 16:
                    list.addElement(IOUtil.readString(in));
                    list.addElement(readShort(in));
                    list.addElement(readShort(in));
                    break;
                case 17:
                    list.addElement(readX(in));
                    list.addElement(readY(in));
                    break;
                case 18:
                case 19:
                    list.addElement(readX(in));
                    list.addElement(readY(in));
                    list.addElement(readX(in));
                    list.addElement(readY(in));
                    list.addElement(readBoolean(in));
                    break;
                // Two strings, two shorts, a flag, an int, a float and a point.
                case 20:
                    list.addElement(IOUtil.readString(in));
                    list.addElement(IOUtil.readString(in));
                    list.addElement(readShort(in));
                    list.addElement(readShort(in));
                    list.addElement(readBoolean(in));
                    list.addElement(readInt(in));
                    list.addElement(readFloat(in));
                    list.addElement(readX(in));
                    list.addElement(readY(in));
                    break;
                case 21:
                    list.addElement(IOUtil.readString(in));
                    list.addElement(readShort(in));
                    list.addElement(readX(in));
                    list.addElement(readY(in));
                    list.addElement(readX(in));
                    list.addElement(readY(in));
                    break;
                case 22:
                    list.addElement(readFloat(in));
                    break;
                case 23:
                case 39:
                    // no operands
                    break;
                // Length-prefixed bytes read through readBytes, which rejects a negative length,
                // then a short and two points.
                case 24:
                    int len = in.readInt();
                    byte[] ba = readBytes(in, len);
                    list.addElement(ba);

                    list.addElement(readShort(in));
                    list.addElement(readX(in));
                    list.addElement(readY(in));
                    list.addElement(readX(in));
                    list.addElement(readY(in));
                    break;
                // Four raw floats, not scaled.
                case 25:
                    list.addElement(readFloat(in));
                    list.addElement(readFloat(in));
                    list.addElement(readFloat(in));
                    list.addElement(readFloat(in));
                    break;
                case 26:
                    list.addElement(readFloat(in));
                    list.addElement(readFloat(in));
                    list.addElement(readFloat(in));
                    list.addElement(readFloat(in));
                    list.addElement(readFloat(in));
                    list.addElement(readFloat(in));
                    list.addElement(readInt(in));
                    break;
                // The optional float list is stored as its size followed by the values, and only
                // when the flag before it is true, so readers must check that flag first.
                case 27:
                    list.addElement(readFloat(in));
                    list.addElement(readInt(in));
                    list.addElement(readInt(in));
                    list.addElement(readFloat(in));
                    boolean b = readBoolean(in);
                    list.addElement(b);
                    if (b) {
                        int size = readInt(in);
                        list.addElement(size);
                        for (int i = 0; i < size; i++) {
                            list.addElement(readFloat(in));
                        }
                    }
                    list.addElement(readFloat(in));
                    break;
                case 28:
                    list.addElement(readFloat(in));
                    list.addElement(readFloat(in));
                    list.addElement(readFloat(in));
                    list.addElement(readFloat(in));
                    list.addElement(readFloat(in));
                    list.addElement(readFloat(in));
                    break;
                case 29:
                    list.addElement(readFloat(in));
                    list.addElement(readFloat(in));
                    list.addElement(readFloat(in));
                    list.addElement(readFloat(in));
                    list.addElement(readFloat(in));
                    list.addElement(readFloat(in));
                    list.addElement(readBoolean(in));
                    list.addElement(readBoolean(in));
                    break;
                // Two x values, a short, then a y value, in that order.
                case 30:
                    list.addElement(IOUtil.readString(in));
                    list.addElement(readX(in));
                    list.addElement(readX(in));
                    list.addElement(readShort(in));
                    list.addElement(readY(in));
                    list.addElement(readBoolean(in));
                    break;
                // A short count of segments, stored together as one Object[]. Type 0 gives a text
                // segment with a string, font, colour and flag; any other type gives an image
                // segment with bytes and a point.
                case 31:

                    Object[] seg = new Object[in.readShort()];
                    for (int i = 0; i < seg.length; i++) {
                        if (in.readShort() == 0) {	// text data segment
                            Object[] textSeg = new Object[4]; // 0=String text, 1=Font font, 2=Color color, 3=Boolean flag

                            textSeg[0] = IOUtil.readString(in);
                            // Font built through FontTable from a name and two shorts.
                            textSeg[1] = FontTable.newFont(IOUtil.readString(in),
                                    in.readShort(), in.readShort());
                            textSeg[2] = new Color(in.readInt());
                            textSeg[3] = readBoolean(in);
                            seg[i] = textSeg;
                        } else {										// image data segment
                            Object[] imgSeg = new Object[3]; // 0=byte[] image data, 1=Float x, 2=Float y

                            int imageSize = in.readInt();
                            // A negative size skips the bytes and leaves slot 0 null; only the
                            // point follows.
                            if (imageSize >= 0) {

                                byte[] ba2 = readBytes(in, imageSize);
                                imgSeg[0] = ba2;
                            }
                            imgSeg[1] = readX(in);
                            imgSeg[2] = readY(in);
                            seg[i] = imgSeg;
                        }
                    }
                    list.addElement(seg);
                    list.addElement(readX(in));
                    list.addElement(readY(in));
                    break;
                // Like the polyline form, but followed by three doubles scaled as x, y and x.
                case 32:
                    readArray(list, in, REL_TO_X);
                    readArray(list, in, REL_TO_Y);
                    list.addElement(readShort(in));
                    list.addElement(readDoubleX(in));
                    list.addElement(readDoubleY(in));
                    list.addElement(readDoubleX(in));
                    break;
                // Same as code 32, with one more short at the end.
                case 33:
                    readArray(list, in, REL_TO_X);
                    readArray(list, in, REL_TO_Y);
                    list.addElement(readShort(in));
                    list.addElement(readDoubleX(in));
                    list.addElement(readDoubleY(in));
                    list.addElement(readDoubleX(in));
                    list.addElement(readShort(in));
                    break;
                case 34:
                    list.addElement(readX(in));
                    list.addElement(readY(in));
                    list.addElement(readInt(in));
                    list.addElement(readX(in));
                    list.addElement(readY(in));
                    list.addElement(readInt(in));
                    list.addElement(readBoolean(in));
                    break;
                case 35:
                    list.addElement(readInt(in));
                    list.addElement(readInt(in));
                    break;
                // A whole path read by readShape, stored as a Shape.
                case 36:
                    list.addElement(readShape(in));
                    break;
                // The rounded-corner flags are stored as their count followed by each flag, so the
                // vector length varies. Four border ints come at the end.
                case 37:
                    list.addElement(readFloat(in));
                    list.addElement(readFloat(in));
                    list.addElement(readInt(in));
                    boolean roundCornersArray[] = IOUtil.readBooleans(in);
                    list.addElement(roundCornersArray.length);
                    for (boolean element : roundCornersArray) {
                        list.addElement(element);
                    }
                    list.addElement(readFloat(in));
                    list.addElement(readFloat(in));
                    list.addElement(readInt(in));
                    list.addElement(readInt(in));
                    list.addElement(readInt(in));
                    list.addElement(readBoolean(in));
                    list.addElement(readBoolean(in));
                    int borderThicknessArray[] = IOUtil.readInts(in, 4);
                    for (int element : borderThicknessArray) {
                        list.addElement(element);
                    }
                    break;
                case 38:
                    list.addElement(readInt(in));
                    list.addElement(readInt(in));
                    list.addElement(readInt(in));
                    list.addElement(readInt(in));
                    break;
                // readShort2 values are stored as Short, not Integer, so readers must cast by
                // position.
                case 40:
                    list.addElement(IOUtil.readString(in));
                    list.addElement(IOUtil.readString(in));
                    list.addElement(readShort(in));
                    list.addElement(readShort(in));
                    list.addElement(readInt(in));
                    list.addElement(readShort2(in));
                    list.addElement(readShort2(in));
                    list.addElement(readInt(in));
                    list.addElement(readInt(in));
                    list.addElement(readShort2(in));
                    list.addElement(readShort2(in));
                    list.addElement(readBoolean(in));
                    list.addElement(readDouble(in));
                    list.addElement(readInt(in));
                    list.addElement(readInt(in));
                    break;
                // An unknown code consumes no operands, so the next short is taken as the
                // following command code.
                default:
                    LOGGER.warning("ReportInfo:  unknown drawing method: " + command);
                    break;
            }
            command = in.readShort();
            list.addElement(new Integer(command));
        }
        list.removeElementAt(list.size() - 1);
        return list;
    }

    /**
     * Reads exactly len bytes in chunks of at most 8192, so a large declared length does not
     * allocate its full size before data arrives. A negative length throws IOException, and an
     * early end of stream throws EOFException. Example: len 20000 reads 8192, 8192 and 3616 bytes,
     * or takes more calls if the stream returns short reads.
     */
    private static byte[] readBytes(DataInputStream in, int len) throws IOException {
        if (len < 0) {
            throw new IOException("Invalid data length: " + len);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, 8192));
        byte[] buf = new byte[8192];
        int remaining = len;
        while (remaining > 0) {
            int n = in.read(buf, 0, Math.min(buf.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Reads an int count, then that many ImageMapNode records. A count of 0 or less gives an empty
     * vector.
     */
    private Vector<ImageMapNode> getDataMap(DataInputStream in) throws Exception {
        Vector<ImageMapNode> list = new Vector<ImageMapNode>(10);
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            list.addElement(ImageMapNode.read(in));
        }
        return list;
    }

    /**
     * Stores the short count, then that many values scaled by width for REL_TO_X and by height
     * otherwise. A count of 3 adds four elements.
     */
    private void readArray(Vector<Object> list, DataInputStream in, int state) throws Exception {
        int count = in.readShort();
        list.addElement(new Integer(count));
        if (state == REL_TO_X) {
            for (int i = 0; i < count; i++) {
                list.addElement(readX(in));
            }
        } else {
            for (int i = 0; i < count; i++) {
                list.addElement(readY(in));
            }
        }
    }

    /**
     * Reads int segment codes until -1: moveTo (0) and lineTo (1) take two floats, quadTo (2)
     * takes four and curveTo (3) takes six. Points are raw floats, not scaled like readX. Any
     * other code reads no floats and moves on to the next code.
     */
    private Shape readShape(DataInputStream in) throws Exception {
        int seg = in.readInt();
        GeneralPath path = new GeneralPath();
        while (seg != -1) {
            switch (seg) {
                case 0:
                    path.moveTo(in.readFloat(), in.readFloat());
                    break;
                case 1:
                    path.lineTo(in.readFloat(), in.readFloat());
                    break;
                case 2:
                    path.quadTo(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
                    break;
                case 3:
                    path.curveTo(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
                    break;
            }
            seg = in.readInt();
        }
        return path;
    }

    /**
     * Returns Integer, while readShort2 returns Short; callers depend on which boxed type each
     * operand uses.
     */
    private Integer readShort(DataInputStream in) throws Exception {
        return new Integer((int) in.readShort());
    }

    private Short readShort2(DataInputStream in) throws Exception {
        return new Short(in.readShort());
    }

    /**
     * Scales a short by width: on a 600-wide page, a stored 300 becomes 0.5.
     */
    private Float readX(DataInputStream in) throws Exception {
        return new Float((float) in.readShort() / width);
    }

    private Float readY(DataInputStream in) throws Exception {
        return new Float((float) in.readShort() / height);
    }

    /**
     * Same scaling as readX, but reads a double.
     */
    private Double readDoubleX(DataInputStream in) throws Exception {
        return new Double(in.readDouble() / width);
    }

    private Double readDoubleY(DataInputStream in) throws Exception {
        return new Double(in.readDouble() / height);
    }

    private Integer readInt(DataInputStream in) throws Exception {
        return new Integer(in.readInt());
    }

    private Double readDouble(DataInputStream in) throws Exception {
        return new Double(in.readDouble());
    }

    private Float readFloat(DataInputStream in) throws Exception {
        return new Float(in.readFloat());
    }

    private Boolean readBoolean(DataInputStream in) throws Exception {
        return Boolean.valueOf(in.readBoolean());
    }

    /**
     * This form passes no sort keys, so the request always marks them as unset.
     */
    private String getFileName(String basefile) throws Exception {
        return getFileName(basefile, null);
    }

    /**
     * Asks the server for the cache file name that matches basefile. The request is a shortened
     * header: magic value, the fixed name REPORTFILE, zero data length, no security level, the
     * base file, an empty root file, GETFILENAME and a flag for non-empty sort keys. A non-zero
     * reply code throws an IOException carrying the server's message; otherwise the name string
     * follows.
     */
    static String getFileName(String basefile, SortKeys sortKeys) throws Exception {
        IConnection socket = ServerMessage.createConnection();
        ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
        DataOutputStream dout = new DataOutputStream(bstream);
        DataInputStream dstream;
        short slaveType = 0x5191;
        dout.writeShort(slaveType); // magic number for check
        IOUtil.writeString(dout, "REPORTFILE");
        dout.writeInt(0); // no data
        dout.writeBoolean(false);
        IOUtil.writeString(dout, basefile); // baseFile
        IOUtil.writeString(dout, ""); // no rootFile
        dout.writeInt(GETFILENAME); // Mark it as REQUEST FILE NAME only
        dout.writeBoolean((sortKeys != null) && !sortKeys.isEmpty()); // whether sort keys are set
        String retname;
        byte[] array;
        // The message is built in memory first, so its content length can be set before writing.
        try {
            array = bstream.toByteArray();
            socket.setContentLength(array.length);
            socket.getOutputStream().write(array);
            socket.getOutputStream().flush();
            retname = null;
        } catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Failed to write data", ex);
            if (socket != null) {
                socket.close();
            }
            throw ex;
        }
        try {
            dstream = new DataInputStream(socket.getInputStream());
            int code = dstream.readInt();
            if (code != 0) {
                throw new IOException(IOUtil.getErrorString(code) + IOUtil.readString(dstream));
            }
            // in any case it returns file name for data file
            retname = IOUtil.readString(dstream);
            dstream.close();
            socket.close();
        } catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Can't read data", ex);
            try {
                socket.close();
            } catch (Exception ex2) {
                LOGGER.log(Level.FINEST, "Can't close socket", ex2);
            }
            throw ex;
        } catch (Error err) {
            LOGGER.log(Level.FINEST, "Can't read data", err);
            try {
                socket.close();
            } catch (Exception ex2) {
                LOGGER.log(Level.FINEST, "Can't close socket", ex2);
            }
            throw new Exception(err.getMessage());
        }
        return retname;
    }

    /**
     * Non-export request with export type -1 and no export file. These are never written, since
     * the export block is only for EXPORTFILE.
     */
    private void writeToServer(IConnection socket, String reportFile, byte[] reportData, Object[] sqlparams, int jobRequest, String securityLevel, int order, int[] mapping) throws Exception {
        writeToServer(socket, reportFile, reportData, sqlparams, jobRequest, -1, null, false, false, securityLevel, order, mapping);
    }

    /**
     * Export request without a parameter mapping.
     */
    private void writeToServer(IConnection socket, String reportFile, byte[] reportData, Object[] sqlparams, int jobRequest, int exportType, String exportFile, boolean isMultiPage, boolean paginatedSinglePage, String securityLevel, int order) throws Exception {
        writeToServer(socket, reportFile, reportData, sqlparams, jobRequest, exportType, exportFile, isMultiPage, paginatedSinglePage, securityLevel, order, null);
    }

    /**
     * Writes the shared request layout: magic value, report file, length-prefixed report data,
     * optional security level, baseFile, root file or empty string, and job code. Then come the
     * parameters, order, mapping and sort keys, the export fields for EXPORTFILE only, and
     * bufferTime last. The server reads fields by position, so any change here must match it. The
     * connection is left open for the caller to read the reply.
     */
    private void writeToServer(IConnection socket, String reportFile, byte[] reportData, Object[] sqlparams, int jobRequest, int exportType, String exportFile, boolean isMultiPage, boolean paginatedSinglePage, String securityLevel, int order, int[] mapping) throws Exception {
        ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
        DataOutputStream dout = new DataOutputStream(bstream);
        short slaveType = 0x5191;
        dout.writeShort(slaveType); // magic number for check
        IOUtil.writeString(dout, reportFile);
        if (reportData != null) {
            dout.writeInt(reportData.length);
            dout.write(reportData);
        } else {
            dout.writeInt(0);
        }
        if (securityLevel != null) {
            dout.writeBoolean(true);
            IOUtil.writeString(dout, securityLevel);
        } else {
            dout.writeBoolean(false);
        }

        IOUtil.writeString(dout, this.baseFile);

        IOUtil.writeString(dout, (this.rootFileName == null) ? "" : this.rootFileName);
        dout.writeInt(jobRequest);
        // Parameters are written as a presence flag and a count. Each value then has a non-null
        // flag, a Vector flag, and either a size with each element or a single value, each written
        // as a DataType string.
        if (sqlparams == null) {
            dout.writeBoolean(false);
        } else {
            dout.writeBoolean(true);
            dout.writeInt(sqlparams.length);
            for (Object sqlparam : sqlparams) {
                dout.writeBoolean(sqlparam != null);
                if (sqlparam != null) {
                    dout.writeBoolean(sqlparam instanceof Vector);
                    if (sqlparam instanceof Vector) {
                        Vector vec = (Vector) sqlparam;
                        dout.writeInt(vec.size());
                        for (int j = 0; j < vec.size(); j++) {
                            IOUtil.writeString(dout, DataType.write(vec.elementAt(j)));
                        }
                    } else {
                        IOUtil.writeString(dout, DataType.write(sqlparam));
                    }
                }
            }
        }
        dout.writeInt(order);
        // A null mapping is sent as an empty one.
        if (mapping == null) {
            dout.writeInt(0);
        } else {
            dout.writeInt(mapping.length);
            for (int element : mapping) {
                dout.writeInt(element);
            }
        }

        // With no sort keys, only a zero int is written.
        if (sortKeys != null) {
            sortKeys.write(dout);
        } else {
            dout.writeInt(0);
        }
        
        if (jobRequest == EXPORTFILE) {
        	dout.writeInt(exportType);
            IOUtil.writeString(dout, exportFile);
            dout.writeBoolean(isMultiPage);
            dout.writeBoolean(paginatedSinglePage);

            // export to server
            dout.writeBoolean(this.exportTarget);
            IOUtil.writeString(dout, this.exportServlet);
            dout.writeBoolean(this.isDynamicExport);
            IOUtil.writeString(dout, this.serverName);
            dout.writeInt(this.serverPort);
            IOUtil.writeString(dout, this.servletDirectory);
        }
        dout.writeLong(this.bufferTime);
        byte[] array;
        try {
            array = bstream.toByteArray();
            socket.setContentLength(array.length);
            socket.getOutputStream().write(array);
            socket.getOutputStream().flush();
        } catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Can't write data", ex);
            if (socket != null) {
                socket.close();
            }
            throw ex;
        }
    }

    /**
     * Sends an export request and returns the key from the reply. The key int follows the status
     * code even when the code is an error, so it is read before the code is checked and before the
     * error text.
     */
    private int export(String reportFile, byte[] reportData, Object[] sqlparams, int exportType, String exportFile, boolean isExportToMultiPages, boolean paginatedSinglePage) throws Exception {
        IConnection socket = ServerMessage.createConnection();
        int key = -1;
        writeToServer(socket, reportFile, reportData, sqlparams, EXPORTFILE, exportType, exportFile, isExportToMultiPages, paginatedSinglePage, securityLevel, -1);
        try {
            DataInputStream dstream = new DataInputStream(socket.getInputStream());
            int code = dstream.readInt();
            key = dstream.readInt();
            if (code != 0) {
                throw new IOException(IOUtil.getErrorString(code) + IOUtil.readString(dstream));
            }
            dstream.close();
            socket.close();
        } catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Cannot read data", ex);
            try {
                socket.close();
            } catch (Exception ex2) {
                LOGGER.log(Level.FINEST, "Can't close socket", ex2);
            }
            throw ex;
        } catch (Error err) {
            LOGGER.log(Level.FINEST, "Cannot read data", err);
            try {
                socket.close();
            } catch (Exception ex2) {
                LOGGER.log(Level.FINEST, "Can't close socket", ex2);
            }
            throw new Exception(err.getMessage());
        }
        return key;
    }

    /**
     * Sends prevValues as parameters with GETNEXTPARAMORDERVALUES and returns a two-element
     * vector: the choice lists per parameter, then the default values per parameter, each list
     * prefixed by its size. The local paramChoice shadows the field, which stays unchanged.
     */
    Vector getNextParamOrderValues(int order, Object[] prevValues, int[] mapping) throws Exception {
        IConnection socket = ServerMessage.createConnection();
        writeToServer(socket, fileName, reportData, prevValues, GETNEXTPARAMORDERVALUES, this.securityLevel, order, mapping);
        try {
            DataInputStream dstream = new DataInputStream(socket.getInputStream());
            int code = dstream.readInt();
            if (code != 0) {
                throw new IOException(IOUtil.getErrorString(code) + IOUtil.readString(dstream));
            }
            int len = dstream.readInt();
            Object[][] paramChoice = new Object[len][];
            for (int i = 0; i < len; i++) {
                int sze = dstream.readInt();
                paramChoice[i] = new Object[sze];
                for (int j = 0; j < paramChoice[i].length; j++) {
                    paramChoice[i][j] = DataType.read(IOUtil.readString(dstream));
                }
            }
            Object[][] defaultVals = new Object[len][];
            for (int i = 0; i < len; i++) {
                int sze = dstream.readInt();
                defaultVals[i] = new Object[sze];
                for (int j = 0; j < defaultVals[i].length; j++) {
                    defaultVals[i][j] = DataType.read(IOUtil.readString(dstream));
                }
            }
            Vector result = new Vector();
            result.add(paramChoice);
            result.add(defaultVals);
            dstream.close();
            socket.close();
            return result;
        } catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Cannot read data", ex);
            try {
                socket.close();
            } catch (Exception ex2) {
                LOGGER.log(Level.FINEST, "Can't close socket", ex2);
            }
            throw ex;
        } catch (Error err) {
            LOGGER.log(Level.FINEST, "Cannot read data", err);
            try {
                socket.close();
            } catch (Exception ex2) {
                LOGGER.log(Level.FINEST, "Can't close socket", ex2);
            }
            throw new Exception(err.getMessage());
        }
    }

    /**
     * Sends GETFIRSTPAGE and reads the reply. If the server asks for parameters, it shows the
     * dialog, merges the entered values, extends baseFile and calls itself with order + 1. This
     * repeats until the server sends page data, or the user cancels, which returns null. Otherwise
     * it reads the layout header into fields and returns the first page's bytes as an in-memory
     * stream, so the connection can be closed before parsing.
     */
    private DataInputStream getFirstPage(String reportFile, byte[] reportData, Object[] sqlparams, String securityLevel, int order, int[] mapping) throws Exception {
        byte[] indata;
        IConnection socket = ServerMessage.createConnection();
        writeToServer(socket, reportFile, reportData, sqlparams, GETFIRSTPAGE, securityLevel, order, mapping);
        try {
            DataInputStream dstream = new DataInputStream(socket.getInputStream());
            int code = dstream.readInt();
            if (code != 0) {
                throw new IOException(IOUtil.getErrorString(code) + IOUtil.readString(dstream));
            }
            // A value of 1 marks a parameter prompt. Its block carries an ignored int, the next
            // order, an optional sequence, the parameter descriptors and two mappings.
            if (dstream.readInt() == 1) {	// new prompt parameters
                dstream.readInt();
                order = dstream.readInt();
                int len = dstream.readInt();
                int seq[] = null;
                // A zero length leaves seq null rather than empty.
                if (len > 0) {
                    seq = new int[len];
                    for (int i = 0; i < seq.length; i++) {
                        seq[i] = dstream.readInt();
                    }
                }
                int paramSize = dstream.readInt();
                String[] paramName = new String[paramSize];
                Object[] defaultValue = new Object[paramSize];
                boolean[] isMultiValue = new boolean[paramSize];
                boolean[] useComboBox = new boolean[paramSize];
                String[] dateFormat = new String[paramSize];

                boolean[] isSecParamMapped = new boolean[paramSize];
                int[] sqlType = new int[paramSize];
                Object[][] paramChoice = new Object[paramSize][];
                boolean[] isAllOptionEnabled = new boolean[paramSize];
                String[] allOptionLabel = new String[paramSize];
                for (int i = 0; i < paramSize; i++) {
                    paramName[i] = IOUtil.readString(dstream);
                    isMultiValue[i] = dstream.readBoolean();
                    if (isMultiValue[i]) { // MULTIPARAM
                        Vector<Object> v = new Vector<Object>();
                        int defSize = dstream.readInt();
                        for (int j = 0; j < defSize; j++) {
                            v.add(DataType.read(IOUtil.readString(dstream)));
                        }
                        defaultValue[i] = v;
                    } else {
                        defaultValue[i] = DataType.read(IOUtil.readString(dstream));
                    }
                    useComboBox[i] = dstream.readBoolean();
                    isSecParamMapped[i] = dstream.readBoolean();
                    dateFormat[i] = IOUtil.readStr(dstream);
                    sqlType[i] = dstream.readInt();
                    paramChoice[i] = new Object[dstream.readInt()];
                    for (int j = 0; j < paramChoice[i].length; j++) {
                        paramChoice[i][j] = DataType.read(IOUtil.readString(dstream));
                    }
                    isAllOptionEnabled[i] = dstream.readBoolean();
                    allOptionLabel[i] = IOUtil.readStr(dstream);
                }
                mapping = new int[dstream.readInt()];
                for (int i = 0; i < mapping.length; i++) {
                    mapping[i] = dstream.readInt();
                }
                int reorderedMapping[] = new int[dstream.readInt()];
                for (int i = 0; i < reorderedMapping.length; i++) {
                    reorderedMapping[i] = dstream.readInt();
                }
                // The connection is closed before the dialog opens; the retry opens a new one.
                dstream.close();
                socket.close();

                Object[] newParam = promptParamDialog(paramName, paramChoice, isMultiValue, useComboBox, sqlType, defaultValue, isSecParamMapped, dateFormat, sqlparams, seq, mapping, reorderedMapping, isAllOptionEnabled, allOptionLabel);
                if (newParam == null) {
                    cancelled = true;
                    return null;
                }
                int qCt = 0;

                // if newSQLParam exists, the cached info doesn't need to be recalculated
                if (newSQLParam == null && sqlparams != null && mapping.length == 0) {
                    // Counts the passed-in values that are set and are not the string UnMapped.
                    // This runs only while no merged set exists and the server sent no mapping.
                    for (int i = 0; i < sqlparams.length; i++) {
                        if (sqlparams[i] != null && !sqlparams[i].equals("UnMapped")) {
                            qCt++;
                        }
                    }
                }
                if (qCt > 0) { // mapped sql params were passed in; merge them with the newly entered ones
                    // Example: sqlparams [A, UnMapped] with two prompted values x and y gives qCt
                    // 1 and three slots, which become [A, x, y]. Slot 1 is UnMapped, and slot 2 is
                    // past the end of sqlparams.
                    newSQLParam = new Object[paramSize + qCt];
                    int j = 0;
                    for (int i = 0; i < newSQLParam.length; i++) {
                        if (sqlparams != null && i < sqlparams.length && sqlparams[i] != null && !sqlparams[i].equals("UnMapped")) {
                            newSQLParam[i] = sqlparams[i];
                        } else if (j < paramSize) {
                            newSQLParam[i] = newParam[j++];
                        }
                    }
                } else if (sqlparams != null) {
                    // Each slot with a reorderedMapping entry of 0 or more takes that passed-in
                    // value; the others take the prompted one. reorderedMapping [1, -1] with
                    // sqlparams [p, q] and prompts [a, b] gives [q, b]. reorderedMapping needs at
                    // least paramSize entries.
                    newSQLParam = new Object[paramSize];
                    for (int i = 0; i < newSQLParam.length; i++) {
                        if (reorderedMapping[i] > -1) {
                            newSQLParam[i] = sqlparams[reorderedMapping[i]];
                        } else {
                            newSQLParam[i] = newParam[i];
                        }
                    }
                } else {
                    newSQLParam = newParam; // prompt for first time
                }

                int i = 0;
                while (newSQLParam != null && i < newSQLParam.length) {
                    // The cache key is extended with the new parameters before the retry, so
                    // different parameter values use different page files. A null entry is hashed
                    // as "null".
                    baseFile += "_" + formatName(String.valueOf(newSQLParam[i]).hashCode() + "");
                    i++;
                }
                // The retry sends the merged values and the mapping from this reply.
                return getFirstPage(reportFile, reportData, newSQLParam, securityLevel, order + 1, mapping);
            }
            // The header order is fixed: width, height, sections, orientation, column names, the
            // multi drill-down block, the columnar flag, then the length-prefixed page bytes.
            this.width = dstream.readInt();
            this.height = dstream.readInt();
            totalSections = dstream.readInt();	//multi-section feature
            orientation = dstream.readInt();
            columnList = new String[dstream.readInt()];
            for (int i = 0; i < columnList.length; i++) {
                columnList[i] = IOUtil.readString(dstream);
            }
            // multi-drill down support
            showMultiDrillDownSelectionOption = dstream.readBoolean();
            if (showMultiDrillDownSelectionOption) {
                nextLevelReport = IOUtil.readString(dstream);
                mDrillColName = new String[dstream.readInt()];
                mDrillSQLType = new int[mDrillColName.length];
                mDrillColData = new Object[mDrillColName.length][];
                for (int i = 0; i < mDrillColName.length; i++) {
                    mDrillColName[i] = IOUtil.readString(dstream);
                    mDrillSQLType[i] = dstream.readInt();
                    mDrillColData[i] = new Object[dstream.readInt()];
                    for (int j = 0; j < mDrillColData[i].length; j++) {
                        mDrillColData[i][j] = DataType.read(IOUtil.readString(dstream));
                    }
                }
            }

            boolean isColumnar = dstream.readBoolean();
            // Existing sort keys survive a refresh; only the first load creates them from the
            // columnar flag.
            if (sortKeys == null) {
                sortKeys = new SortKeys(isColumnar);
            }
            int len = dstream.readInt();
            // The page bytes go through readBytes, so a negative length is rejected.
            indata = readBytes(dstream, len);

            dstream.close();
            socket.close();
        } catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Cannot read data", ex);
            try {
                socket.close();
            } catch (Exception ex2) {
                LOGGER.log(Level.FINEST, "Failed to close socket", ex2);
            }
            throw ex;
        } catch (Error err) {
            LOGGER.log(Level.FINEST, "Cannot read data", err);
            try {
                socket.close();
            } catch (Exception ex2) {
                LOGGER.log(Level.FINEST, "Failed to close socket", ex2);
            }
            throw new Exception(err.getMessage());
        }
        return new DataInputStream(new ByteArrayInputStream(indata));
    }

    /**
     * Strips the extension only when the last dot comes after the last slash or backslash and is
     * not the first character. "a/b.rpt" gives "a/b", while "dir.v1/report" and ".rpt" are
     * returned unchanged.
     */
    private static String getPrefixFileName(String name) {
        String path = name.replace('\\', '/');
        int lastDir = path.lastIndexOf('/');
        int index = name.lastIndexOf('.');
        if (index > 0 && index > lastDir) {
            return name.substring(0, index);
        }
        return name;
    }

    /**
     * Delegates to the ValueTable created with this object.
     */
    String getRunTimeValue(String inStr) {
        return valueTable.getRunTimeValue(inStr);
    }

    /**
     * Shows the parameter dialog owned by getParent() and returns its values. getFirstPage treats
     * a null result as a cancel.
     */
    private Object[] promptParamDialog(String[] columnName, Object[][] choice, boolean[] isMultiValue, boolean[] useComboBox, int[] sqlType, Object[] defaultValue, boolean[] isSecParamMapped, String[] dateFormat, Object[] sqlparams, int[] seq, int[] mapping, int[] reorderedMapping, boolean[] isAllOptionEnabled, String[] allOptionLabel) {
        EnterParamDialog dialog = new EnterParamDialog(this, getParent(), columnName, choice, isMultiValue, useComboBox, sqlType, defaultValue, isSecParamMapped, dateFormat, sqlparams, seq, mapping, reorderedMapping, isAllOptionEnabled, allOptionLabel);
        dialog.setVisible(true);
        return dialog.getValues();
    }

    /**
     * Offers every drill-down column as a multi-value combo box with no defaults, using the
     * choices from the first-page header. Returns null when no drill-down data was received.
     */
    Object[] promptMultiDrillDownDialog() {
        if (this.mDrillColName == null) {
            return null;
        }
        int size = this.mDrillColName.length;
        boolean[] isMultiValue = new boolean[size];
        boolean[] useComboBox = new boolean[size];
        Object[] defaultValue = new Object[size];
        boolean[] isSecParamMapped = new boolean[size];
        String[] dateFormat = new String[size];
        for (int i = 0; i < size; i++) {
            isMultiValue[i] = true;
            useComboBox[i] = true;
            isSecParamMapped[i] = false;
        }
        EnterParamDialog dialog = new EnterParamDialog(this, getParent(), this.mDrillColName, this.mDrillColData, isMultiValue, useComboBox, this.mDrillSQLType, defaultValue, isSecParamMapped, dateFormat, null, null, null, null, null, null);
        dialog.setVisible(true);
        return dialog.getValues();
    }

    // export to server
    boolean getExportTarget() {
        return this.exportTarget;
    }

    void setExportTarget(boolean server) {
        this.exportTarget = server;
    }

    void setExportServlet(String url) {
        this.exportServlet = url;
    }

    /**
     * These values are written into EXPORTFILE requests after the export servlet.
     */
    void setDynamicExport(boolean state, String serverName, int serverPort, String servletDirectory) {
        this.isDynamicExport = state;
        this.serverName = serverName;
        this.serverPort = serverPort;
        this.servletDirectory = servletDirectory;
    }

    /**
     * Drops every cached page and sets curFile to -1, so the next getSelectedPage loads its file
     * again. It also records the page and section to return to.
     */
    void backupInfo(int p, int sec) {
        report = new Vector[10][this.totalSections];	//multi-section feature
        dataMap = new Vector[10][this.totalSections];	//multi-section feature
        this.curFile = -1;
        this.lastPage = p;
        this.lastSection = sec;
    }

    int getLastBrowsePage() {
        return lastPage;
    }

    int getLastBrowseSection() {
        return lastSection;
    }
}
