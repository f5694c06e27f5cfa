/*
 * Fetches pages of a generated report from a report server, buffers them ten at a time, and turns
 * their binary drawing commands into Vectors that a viewer draws. Loading starts in a constructor,
 * which picks the .view path (loadViewFile) or the report path (loadRPTFile) by file extension.
 * The report path asks the server for a cache name through getFileName, then for the first page
 * through getFirstPage. getFirstPage may show a parameter dialog and repeat its request. Later
 * pages are read from files named baseFile plus a file index plus ".page", and getSelectedPage
 * reloads the buffer whenever the requested page lies in another file. Export and parameter-choice
 * requests use the same request layout, built by writeToServer.
 */
package sellerio.reportdesigner.PageViewer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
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
 * Holds one report's view state: the decoded page buffer, page and section counts, sort keys,
 * parameters, and export options. Most methods read or update these shared fields rather than
 * returning values, so the order of calls matters: a load must set width, height and totalSections
 * before any page is decoded.
 */
public class ReportInfo {

    private static final Logger LOGGER = Logger.getLogger(ReportInfo.class.getName());
    
    public static final int REPORTFILE = 1;
    public static final int DATAFILE = 2;

    public static final int RECEIVEDATA = 0;
    public static final int SHOWPARAMDIALOG = 1;
    public static final int EXPORTFILE = 2;
    public static final int GETFIRSTPAGE = 3;
    public static final int GETFILENAME = 4;
    public static final int GETNEXTPARAMORDERVALUES = 5;

    String fileName;
    String rootFileName;
    private byte[] reportData;
    /**
     * Decoded drawing commands for the buffered file, indexed [page slot 0..9][section
     * 0..totalSections-1]; each entry is the Vector built by getDrawingMethod.
     */
    Vector[][] report;
    /**
     * Image-map nodes, laid out the same way as report; left unset for page files of version 0,
     * and empty Vectors on error pages.
     */
    Vector[][] dataMap;
    int width;
    int height;
    int reportType;

    String fieldDrillDownLink = "";
    private final int REL_TO_X = 1;
    private final int REL_TO_Y = 2;

    boolean refreshData = true;
    String baseFile;
    /**
     * Index of the ten-page file now held in report and dataMap, where file n holds pages 10n+1 to
     * 10n+10; -1 means the buffer must be reloaded before its next use.
     */
    int curFile = -1;
    /**
     * Final page count, or -1 while it is not known; it is set from a page whose last flag is set,
     * from the LAST file, or by the third constructor.
     */
    private int totalPages = -1; //allpages
    /**
     * Highest drawn page number seen in any loaded page file, used as the count of available pages
     * while totalPages is still unknown.
     */
    private int curMaxPage = 0;
    int totalSections = 1;

    public static final int PORTRAIT = 0;
    public static final int LANDSCAPE = 1;
    int orientation = PORTRAIT;

    Object[] sqlparams;

    int lastPage = 1;
    int lastSection = 1;

    String[] columnList;

    SortKeys sortKeys;
    private boolean sortingEnabled = true;

    String[] paramName;
    Object[][] paramChoice;

    boolean isFirstFileAvail = false;
    ValueTable valueTable;
    /**
     * Sent as the last field of every server request; the constructor replaces it only when bTime
     * is zero or more.
     */
    long bufferTime = 60 * 60 * 1000; // 1 hour

    boolean showMultiDrillDownSelectionOption = false;
    String nextLevelReport = null;
    String[] mDrillColName = null;
    int[] mDrillSQLType = null;
    Object[][] mDrillColData = null;

    Frame parent = null;

    String securityLevel = null;
    //PDF/Printing export options
    boolean exportTarget = true;
    String exportServlet = "http://localhost:8080/servlet/ViewerExportServlet";
    boolean isDynamicExport = false;
    String serverName = "localhost";
    int serverPort = 8080;
    String servletDirectory = "servlet/";

    /**
     * Merged parameter values built in getFirstPage after the dialog; once it is non-null, later
     * prompts skip the merge that counts preset parameters.
     */
    Object[] newSQLParam = null;
    Object[] newFUNParam = null;

    /**
     * Set only when the parameter dialog returns null, which also makes getFirstPage return null.
     */
    boolean cancelled = false;

    /**
     * Short form with no report bytes, parameters, parent frame or root file name.
     */
    ReportInfo(String fileName, long bTime, String securityLevel) {
        this(fileName, null, null, bTime, null, securityLevel, null);
    }

    /**
     * Exceptions from loading are logged and not rethrown, so a failed load still returns an
     * object whose buffers may be null or hold error pages.
     */
    ReportInfo(String fileName, byte[] reportData, Object[] sqlparams, long bTime, Frame parent, String securityLevel, String rootFileName) {
        try {
            this.parent = parent;
            this.fileName = fileName;
            this.rootFileName = rootFileName;
            this.reportData = reportData;
            this.sqlparams = sqlparams;
            valueTable = new ValueTable(this);
            this.securityLevel = securityLevel;
            // A negative bTime keeps the default of one hour.
            if (bTime >= 0) {
                bufferTime = bTime;
            }
            // Extensions are compared in upper case, so ".view" and ".VIEW" both match; any other
            // extension loads nothing and leaves report null.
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
     * Builds state for page files that already exist: the page count is known, no server request
     * is made, and width and height of 1 leave decoded coordinates unscaled.
     */
    public ReportInfo(String baseFile, int totalPages, int totalSections) {
        valueTable = new ValueTable(this);
        isFirstFileAvail = true;
        this.totalPages = totalPages;
        curMaxPage = totalPages;
        this.totalSections = totalSections;
        // The trailing underscore makes page file names such as "name_0.page" for the first ten
        // pages.
        this.baseFile = baseFile + "_";
        width = 1;
        height = 1;
        // Both buffers have ten page slots, one for each page a file holds, and one column per
        // section.
        report = new Vector[10][totalSections];
        dataMap = new Vector[10][totalSections];
    }

    ///////RPT Configuration Part
    private void loadRPTFile(String reportFileName, byte[] reportData, String securityLevel) throws Exception {
        // Order 0 marks the first request of a parameter-prompting exchange.
        loadRPTFile(reportFileName, reportData, securityLevel, 0);
    }

    private void loadRPTFile(String reportFileName, byte[] reportData, String securityLevel, int order) throws Exception {
        // Sets a static flag on ServerMessage, which affects every caller of that class and not
        // just this report.
        ServerMessage.useServer = true;
        isFirstFileAvail = false;
        totalPages = -1;
        curMaxPage = 0;
        // The cache key is the report path without its extension, plus each SQL parameter and the
        // security level with unsafe characters removed, so each set of values gets its own page
        // files; for example "sales.rpt" with parameter "A B" gives "sales_AB".
        baseFile = getPrefixFileName(reportFileName);
        if (sqlparams != null) {
            for (int i = 0; i < sqlparams.length; i++) {
                baseFile += "_" + formatName(String.valueOf(sqlparams[i]));
            }
        }
        if (securityLevel != null) {
            baseFile += "_" + formatName(securityLevel);
        }
        LOGGER.finest("Load base file: " + baseFile);
        // The server turns the local key into the name under which its page files are stored, so
        // baseFile is taken from that reply.
        baseFile = getFileName(baseFile);
        LOGGER.finest("Base file: " + baseFile);
        // getFirstPage can also append the parameter values entered in the dialog to baseFile and
        // sets width, height and totalSections from the server reply.
        DataInputStream firstPageIn = getFirstPage(reportFileName, reportData, sqlparams, securityLevel, order, null);
        // A null stream means the dialog was cancelled; the buffer then holds error pages built
        // from the section count of any earlier load.
        if (firstPageIn == null) {
            loadErrorPages("This page is currently unavailable!");
            return;
        }
        curFile = 0;
        // The underscore is added only after the first page request, because baseFile is sent to
        // the server as the alias without it.
        baseFile = baseFile + "_";
        // The buffers are allocated after getFirstPage because the section count is known only
        // from its reply.
        report = new Vector[10][totalSections]; //10 means 10 pages
        dataMap = new Vector[10][totalSections]; //10 means 10 pages
        loadFirstPageFile(firstPageIn);
        try {
            firstPageIn.close();
        } catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Failed to close input data stream", ex);
        }
    }

    /**
     * Rebuilds baseFile the same way loadRPTFile does, so the export uses the same cache name as
     * the page view, and returns the key the server replies with.
     */
    int export(int exportType, String exportFile, boolean isExportToMultiPages, boolean paginatedSinglePage) throws Exception {
        ServerMessage.useServer = true;
        baseFile = getPrefixFileName(fileName);
        if (sqlparams != null) {
            for (int i = 0; i < sqlparams.length; i++) {
                baseFile += "_" + formatName(String.valueOf(sqlparams[i]));
            }
        }
        if (securityLevel != null) {
            baseFile += "_" + formatName(securityLevel);
        }
        LOGGER.finest("Export base file: " + baseFile);
        baseFile = getFileName(baseFile);
        LOGGER.finest("Base file: " + baseFile);
        // Export passes order -1 and no parameter mapping to the server.
        return export(fileName, reportData, sqlparams, exportType, exportFile, isExportToMultiPages, paginatedSinglePage);
    }

    /**
     * Runs the full load again with the current parameters, so the server may return a fresh first
     * page or prompt again.
     */
    void refresh() throws Exception {
        loadRPTFile(fileName, reportData, securityLevel);
    }

    void refresh(int order) throws Exception {
        loadRPTFile(fileName, reportData, securityLevel, order);
    }

    /**
     * With sqlparams cleared, the next refresh sends no parameters, so a server that needs them
     * prompts again.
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
     * Removes every character that isInvalid rejects and keeps the rest in order; for example "a/b
     * c" becomes "abc", and an empty name stays empty.
     */
    private String formatName(String name) {
        String output = "";
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!isInvalid(c)) {
                output += c;
            }
        }
        return output;
    }

    /**
     * Rejects the space, quotes, and the characters not allowed in common file names, so that
     * parameter values can be used inside page file names.
     */
    private boolean isInvalid(char c) {
        char invalidChar[] = {' ', '\\', '/', ':', '*', '?', '\"', '<', '>', '|', '\''};
        for (int i = 0; i < invalidChar.length; i++) {
            if (c == invalidChar[i]) {
                return true;
            }
        }
        return false;
    }

    boolean sortingEnabled() {
        return sortingEnabled;
    }
    
    boolean showMultiDrillDownSelectionOption() {
        return showMultiDrillDownSelectionOption;
    }
    
    String getNextLevelReport() {
        return nextLevelReport;
    }

    void setParent(Frame f) {
        parent = f;
    }

    /**
     * Falls back to the frame held by ServerMessage when no parent was set, so the parameter
     * dialogs always have an owner frame if one exists there.
     */
    Frame getParent() {
        if (parent != null) {
            return parent;
        }
        return ServerMessage.getFrame();
    }

    ///////View File Configuration Part
    private void loadViewFile(String fileName) throws Exception {
        // Reads the .view file through ReadDataFile and closes it after parsing; an exception
        // while parsing skips the close and passes up to the constructor.
        ReadDataFile readDataFile = new ReadDataFile();
        DataInputStream in = readDataFile.getInputStream(fileName, true);
        loadViewFile(fileName, in);
        readDataFile.close();
    }

    /**
     * A view file starts with a version int and a string, then fields that depend on the version:
     * security level from version 4, a load-data flag from version 1, orientation from version 5,
     * and a column list with sort flag from version 2.
     */
    private void loadViewFile(String viewFile, DataInputStream in) throws Exception {
        refreshData = false;
        int viewVersion = in.readInt();
        baseFile = IOUtil.readString(in);
        // The security flag is read only from version 4 on, so older files leave securityLevel
        // unchanged.
        if (viewVersion >= 4) { //Security
            if (in.readBoolean()) {
                securityLevel = IOUtil.readString(in);
            }
        }

        // baseFile is taken from the view file's own path with its extension removed, replacing
        // the string read above.
        baseFile = getPrefixFileName(viewFile);
        boolean loadData = false;
        // Files older than version 1 have no load-data flag and always use stored page files.
        if (viewVersion >= 1) {
            loadData = in.readBoolean();
        }
        // With the flag set, the file only names a report, which is then run on the server like
        // any report file.
        if (loadData) {
            String reportFileName = IOUtil.readString(in);
            loadRPTFile(reportFileName, null, securityLevel);
            fileName = reportFileName;
        } else {
            fileName = baseFile + ".rpt";
            sortingEnabled = false;
            fileName = null;

            width = in.readInt();
            height = in.readInt();
            // Only files before version 3 store a total page count; newer ones leave totalPages to
            // be found from page flags or the LAST file.
            if (viewVersion < 3) {
                totalPages = in.readInt();
            }
            LOGGER.finest("ReportInfo CP1: " + totalPages);
            totalSections = in.readInt();
            if (viewVersion >= 5) {
                orientation = in.readInt();
            }
            // Files before version 2 have no column list, so sorting is set up with a false flag
            // and columnList stays null.
            if (viewVersion >= 2) {
                columnList = new String[in.readInt()];
                for (int i = 0; i < columnList.length; i++) {
                    columnList[i] = IOUtil.readString(in);
                }
                sortKeys = new SortKeys(in.readBoolean());
            } else {
                sortKeys = new SortKeys(false);
            }
            // Allocated after totalSections is read, since the section count sizes the second
            // dimension.
            report = new Vector[10][totalSections];
            dataMap = new Vector[10][totalSections];
            baseFile = baseFile + "_";
            // Needs the trailing underscore on baseFile, because it opens "FIRST.page" or "0.page"
            // after it.
            loadFirstSinglePage();
        }
    }

    /**
     * Loads the ten-page file holding the given page and always returns the page number unchanged;
     * for example page 23 opens file index 2, which holds pages 21 to 30.
     */
    private int loadPageFile(int page) throws Exception {
        LOGGER.finest("Load page file: " + page);
        // Integer division maps pages 1 to 10 to file 0 and 11 to 20 to file 1; page 0 also gives
        // 0, because Java division truncates toward zero.
        int index = (page - 1) / 10;
        // When the total is known, a page past the last file loads nothing and the current buffer
        // stays; for example 25 pages give ceil(25/10) = 3 files, so page 31 (index 3) returns at
        // once.
        if (getTotalPages() > 0) {
            int totalFiles = (int) Math.ceil((double) totalPages / (double) 10);
            if (index >= totalFiles) {
                return page;
            }
        }

        ReadDataFile readDataFile = new ReadDataFile();
        try {
            DataInputStream in = readDataFile.getInputStream(baseFile + index + ".page", true);
            loadPageFile(in);
            curFile = index;
        } catch (Exception ex) {
          LOGGER.log(Level.FINE, "The page is unavailable", ex);
            // A missing or bad file fills every slot with an error page and sets curFile to -1, so
            // the next request for any page tries to load again.
            loadErrorPages("This page is currently unavailable yet!");
            curFile = -1;
        }
        try {
            readDataFile.close();
        } catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Failed to close data input stream", ex);
        }
        return page;
    }

    /**
     * Reads a full ten-page file; the flag it sets lets isFirstFileAvail skip checking the disk
     * again.
     */
    private void loadPageFile(DataInputStream in) throws Exception {
        loadPageFile(in, 10);
        LOGGER.finest("First page is avail");
        isFirstFileAvail = true;
    }

    /**
     * The first-page stream holds a single page, and curFile 0 marks the buffer as file 0 even
     * though only slot 0 is filled.
     */
    private void loadFirstPageFile(DataInputStream in) throws Exception {
        loadPageFile(in, 1);
        curFile = 0;
    }

    /**
     * Each page has one record per section: the drawn page number, an unused current page int,
     * drawing commands, an image map from page version 1, and a last flag from version 2. Fields
     * must be read in this order or every later record is misread.
     */
    private void loadPageFile(DataInputStream in, int pageCount) throws Exception {
        int pageVersion = in.readInt(); //Page File Version for Backward Compatibility
        for (int i = 0; i < pageCount; i++) {
            for (int j = 0; j < totalSections; j++) {
                // The drawn page number is the page's number in the whole report, not its slot in
                // this file.
                int drawPage = in.readInt(); //dpageCount
                in.readInt(); //curPage
                if (drawPage > curMaxPage) {
                    curMaxPage = drawPage;
                }
                report[i][j] = getDrawingMethod(in);
                // Version 0 pages have no image map, so their dataMap slots stay as they were.
                if (pageVersion >= 1) {
                    dataMap[i][j] = getDataMap(in);
                }
                if (pageVersion >= 2) {
                    boolean isLast = in.readBoolean();
                    // Stops only when the last flag is on the final section, so a short last file,
                    // such as one with 3 pages, ends without reading past its data and totalPages
                    // becomes that page's number.
                    if (isLast && j == (totalSections - 1)) {
                        totalPages = drawPage;
                        LOGGER.finest("ReportInfo CP2: " + totalPages);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Returns false without reading when the LAST file does not exist yet, which means the server
     * has not finished the report.
     */
    private boolean loadLastPage() throws Exception {
        FileInfo fInfo = new FileInfo(baseFile + "LAST" + ".page");
        fInfo.isPageViewer = true;
        if (!fInfo.exists()) {
            return false;
        }
        ReadDataFile readDataFile = new ReadDataFile();
        DataInputStream in = readDataFile.getInputStream(baseFile + "LAST" + ".page", true);
        // After the version int comes the final page count.
        in.readInt(); //File Version
        totalPages = in.readInt();
        LOGGER.finest("ReportInfo CP 3 : " + totalPages);
        readDataFile.close();
        return true;
    }

    /**
     * Once the flag is set it is never checked again; otherwise file 0 is loaded when it exists,
     * and any read error leaves the flag false so the caller can ask again later.
     */
    boolean isFirstFileAvail() {
        if (isFirstFileAvail) {
            return true;
        }
        try {
            //always file "0" is always generated
            FileInfo fInfo = new FileInfo(baseFile + 0 + ".page");
            fInfo.isPageViewer = true;
            if (!fInfo.exists()) {
                return false;
            }
            ReadDataFile readDataFile = new ReadDataFile();
            DataInputStream in = readDataFile.getInputStream(baseFile + 0 + ".page", true);
            loadPageFile(in);
        } catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Cannot read file", ex);
        }
        return isFirstFileAvail;
    }

    /**
     * Prefers the one-page FIRST file; when it cannot be read, page 0 falls to loadPageFile, which
     * maps it to file index 0.
     */
    private void loadFirstSinglePage() throws Exception {
        try {
            ReadDataFile readDataFile = new ReadDataFile();
            DataInputStream in = readDataFile.getInputStream(baseFile + "FIRST" + ".page", true);
            loadFirstPageFile(in);
            LOGGER.finest("Use first page");
        } catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Cannot load first single page", ex);
            loadPageFile(0);
        }
    }

    /**
     * Uses the final total when known, otherwise the highest page number seen so far, which can
     * grow as more files are loaded.
     */
    int getAllAvailPages() {
        int tmp = getTotalPages();
        if (tmp > 0) {
            return tmp;
        }
        return curMaxPage;
    }

    //////Real Total Pages, may finally not be ready
    int getTotalPages() {
        // Any positive value is final, so the LAST file is checked only while the count is
        // unknown.
        if (totalPages > 0) {
            return totalPages;
        }
        try {
            // A failure here only logs, so the method still returns -1 while the count is unknown.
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
     * True when the first file exists and either the total is known, the page's file is already
     * loaded or earlier, or that file exists on disk; the sec argument is not used.
     */
    public boolean isSelectedPageReady(int page, int sec) {
        try {
            if (!isFirstFileAvail()) {
                return false;
            }
            if (isTotalPagesReady()) {
                return true;
            }
            // Files at or below curFile count as ready, since pages are written in order.
            int selectedFile = (page - 1) / 10;
            if (selectedFile <= curFile) {
                return true;
            }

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
     * Reloads the buffer when the page lies in another file, then reads the slot for that page;
     * for example page 23, section 1 gives report[2][0]. Sections are numbered from 1 by callers.
     */
    public Vector getSelectedPage(int page, int sec) throws Exception {
        int selectedFile = (page - 1) / 10;
        if (selectedFile != curFile) {
            page = loadPageFile(page);
        }
        // When loadPageFile did not load a new file, this slot still comes from the buffer that
        // was already there.
        return report[((page - 1) % 10)][sec - 1];
    }

    /**
     * Unlike isSelectedPageReady, only the current file counts as loaded, and earlier files must
     * exist on disk.
     */
    public boolean isPageAvailable(int page, int sec) {
        try {
            int selectedFile = (page - 1) / 10;
            if (selectedFile == curFile) {
                return true;
            }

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
     * Same lookup as getSelectedPage, for the image-map nodes of the page.
     */
    Vector getSelectedDataMap(int page, int sec) throws Exception {
        int selectedFile = (page - 1) / 10;
        if (selectedFile != curFile) {
            page = loadPageFile(page);
        }
        return dataMap[((page - 1) % 10)][sec - 1];
    }

    /**
     * sortKeys is created by getFirstPage or loadViewFile, so this must run after a load.
     */
    void setOrder(String sortColumn, boolean isAsc) {
        sortKeys.addKey(sortColumn, isAsc);
    }

    /**
     * Fills all ten slots and every section with the same message, so whichever page the viewer
     * asks for shows it.
     */
    private void loadErrorPages(String errorStr) throws Exception {
        // When no buffer exists yet, one is created from the current section count and marked as
        // file 0.
        if (report == null) {
            report = new Vector[10][totalSections];
            dataMap = new Vector[10][totalSections];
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
     * Builds a command list in the layout getDrawingMethod produces: code 16 with a font name,
     * style and size, then code 9 with the text and its position.
     */
    private Vector<Object> reportError(String errorStr) {
        Vector<Object> vec = new Vector<Object>();
        vec.addElement(16);
        vec.addElement("TimesRoman");
        vec.addElement(Font.BOLD);
        vec.addElement(18);
        vec.addElement(9);
        vec.addElement(errorStr);
        // The position is 50 units from the top left corner, divided by the page size the same way
        // readX and readY scale stored coordinates.
        vec.addElement(new Float(50.0 / width));
        vec.addElement(new Float(50.0 / height));
        return vec;
    }

    /**
     * Reads short command codes until a 0, adding each code followed by its operands to one flat
     * list; values read with readX or readY are fractions of the page width or height. For
     * example, with width 400 and height 800, the stream 9, "abc", 100, 200, 0 gives [9, "abc",
     * 0.25, 0.25].
     */
    private Vector<Object> getDrawingMethod(DataInputStream in) throws Exception {
        int command = in.readShort();
        Vector<Object> list = new Vector<Object>();
        list.addElement(command);
        // A first code of 0 skips the loop, so the list holds only that 0, which is then removed,
        // leaving an empty list.
        while (command != 0) {
            switch (command) {
                case 16:
                    list.addElement(IOUtil.readString(in));
                    list.addElement(readShort(in)); //Style
                    list.addElement(readShort(in)); //Font Size
                    break;
                case 9:
                    list.addElement(IOUtil.readString(in));
                    list.addElement(readX(in));
                    list.addElement(readY(in));
                    break;
                case 15:
                    list.addElement(readInt(in));
                    break;
                case 39: // Byte Stream Report
                    break;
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
                case 2:
                case 10:
                    list.addElement(readX(in));
                    list.addElement(readY(in));
                    list.addElement(readX(in));
                    list.addElement(readY(in));
                    list.addElement(readShort(in));
                    list.addElement(readShort(in));
                    break;
                case 5:
                case 6:
                case 12:
                    // Polylines are two count-prefixed arrays, x values then y values, each stored
                    // with its count so that readers can split the list.
                    readArray(list, in, REL_TO_X);
                    readArray(list, in, REL_TO_Y);
                    list.addElement(readShort(in));
                    break;
                case 8:
                case 14:
                    list.addElement(readX(in));
                    list.addElement(readY(in));
                    list.addElement(readX(in));
                    list.addElement(readY(in));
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
                case 17:
                    list.addElement(readX(in));
                    list.addElement(readY(in));
                    break;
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
                    break;
                case 24:
                    // Length-prefixed raw bytes are kept as a byte array in the list.
                    int len = in.readInt();
                    byte[] bytes = new byte[len];
                    in.readFully(bytes, 0, len);
                    list.addElement(bytes);
                    list.addElement(readShort(in));
                    list.addElement(readX(in));
                    list.addElement(readY(in));
                    list.addElement(readX(in));
                    list.addElement(readY(in));
                    break;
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
                case 27:
                    int size;
                    list.addElement(readFloat(in));
                    list.addElement(readInt(in));
                    list.addElement(readInt(in));
                    list.addElement(readFloat(in));
                    boolean b = readBoolean(in);
                    list.addElement(b);
                    // The float list is present only when the flag is true; its count goes into
                    // the list so readers know how many floats follow.
                    if (b) {
                        size = readInt(in);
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
                case 30:
                    list.addElement(IOUtil.readString(in));
                    list.addElement(readX(in));
                    list.addElement(readX(in));
                    list.addElement(readShort(in));
                    list.addElement(readY(in));
                    list.addElement(readBoolean(in));
                    break;
                case 31:
                    // Each segment starts with a short type: 0 means a text segment of four items,
                    // with font and colour already built; any other value means an image segment
                    // of three items.
                    Object seg[] = new Object[in.readShort()];
                    for (int i = 0; i < seg.length; i++) {
                        if (in.readShort() == 0) { //Text
                            Object[] segment = new Object[4];
                            segment[0] = IOUtil.readString(in);
                            // FontTable.newFont takes the font name, then two shorts read in this
                            // order.
                            segment[1] = FontTable.newFont(IOUtil.readString(in), in.readShort(), in.readShort());
                            segment[2] = new Color(in.readInt());
                            segment[3] = readBoolean(in);
                            seg[i] = segment;
                        } else {
                            Object[] segment = new Object[3];
                            int imageSize = in.readInt();
                            // A negative size leaves the image bytes null but still reads the
                            // segment's position.
                            if (imageSize >= 0) {
                                byte[] imageBytes = new byte[imageSize];
                                in.readFully(imageBytes, 0, imageSize);
                                segment[0] = imageBytes;
                            }
                            segment[1] = readX(in);
                            segment[2] = readY(in);
                            seg[i] = segment;
                        }
                    }
                    list.addElement(seg);
                    list.addElement(readX(in));
                    list.addElement(readY(in));
                    break;
                case 32: //Polygon
                    readArray(list, in, REL_TO_X);
                    readArray(list, in, REL_TO_Y);
                    list.addElement(readShort(in)); //ColorType
                    list.addElement(readDoubleX(in));
                    list.addElement(readDoubleY(in));
                    list.addElement(readDoubleX(in));
                    break;
                case 33: //Polygon
                    readArray(list, in, REL_TO_X);
                    readArray(list, in, REL_TO_Y);
                    list.addElement(readShort(in)); //angle
                    list.addElement(readDoubleX(in));
                    list.addElement(readDoubleY(in));
                    list.addElement(readDoubleX(in));
                    list.addElement(readShort(in)); //ColorType
                    break;
                case 34: //Arc: drawArc
                    list.addElement(readX(in));
                    list.addElement(readY(in));
                    list.addElement(readInt(in));
                    list.addElement(readX(in));
                    list.addElement(readY(in));
                    list.addElement(readInt(in));
                    list.addElement(readBoolean(in));
                    break;
                case 35: //WaterMark: setWaterMark
                    list.addElement(readInt(in));
                    list.addElement(readInt(in));
                    break;
                case 36: //Shape
                    list.addElement(readShape(in));
                    break;
                case 37:// rectangle with padding
                    list.addElement(readFloat(in));//x
                    list.addElement(readFloat(in));//y
                    list.addElement(readInt(in));//alignment
                    boolean[] roundCornersArray = IOUtil.readBooleans(in);
                    // The boolean count is added before the values, because IOUtil.readBooleans
                    // reads a count from the stream that readers of this list cannot see.
                    list.addElement(roundCornersArray.length);
                    for (boolean element : roundCornersArray) {
                        list.addElement(element);
                    }
                    list.addElement(readFloat(in));//padding[0]
                    list.addElement(readFloat(in));//padding[1]
                    list.addElement(readInt(in));//type
                    list.addElement(readInt(in));//rectArc
                    list.addElement(readInt(in));//border color
                    list.addElement(readBoolean(in));//drawTop
                    list.addElement(readBoolean(in));//drawBottom
                    int[] borderThicknessArray = IOUtil.readInts(in, 4);
                    for (int element : borderThicknessArray) {
                        list.addElement(element);
                    }
                    break;
                case 38: //Line with coordinates
                    list.addElement(readInt(in));
                    list.addElement(readInt(in));
                    list.addElement(readInt(in));
                    list.addElement(readInt(in));
                    break;
                case 40: //DrawingMethod for Images
                    list.addElement(IOUtil.readString(in)); // Image Type 
                    list.addElement(IOUtil.readString(in)); // Field Alignment
                    list.addElement(readShort(in)); // Page Alignment
                    list.addElement(readShort(in)); // X
                    list.addElement(readInt(in)); // X (Fixed Relative)
                    list.addElement(readShort2(in)); // Y
                    list.addElement(readShort2(in)); // Y (Fixed Relative)
                    list.addElement(readInt(in)); // Width
                    list.addElement(readInt(in)); // Height
                    list.addElement(readShort2(in)); // Horizontal Display
                    list.addElement(readShort2(in)); // Vertical Display
                    list.addElement(readBoolean(in)); // Maintain Aspect Ratio              
                    list.addElement(readDouble(in)); // Scaling
                    list.addElement(readInt(in)); // Width (actual Image Width)
                    list.addElement(readInt(in)); // Height (Actual Image Height)
                    break;
                // An unknown code reads no operands, so the next short in the stream is taken as
                // the next command code.
                default:
                    LOGGER.warning("ReportInfo:  unknown drawing method: " + command);
            }
            command = in.readShort();
            list.addElement(command);
        }
        // Drops the terminating 0 that the loop appended after the last command.
        list.removeElementAt(list.size() - 1);
        return list;
    }

    /**
     * Reads an int count, then that many nodes through ImageMapNode.read; a count of 0 gives an
     * empty list.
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
     * The count is stored as an Integer before the values; state selects whether they are divided
     * by width or by height.
     */
    private void readArray(Vector<Object> list, DataInputStream in, int state) throws Exception {
        int count = in.readShort();
        list.addElement(count);
        if (state == REL_TO_X) {
            for (int i = 0; i < count; i++) {
                list.addElement(readX(in)); //x
            }
        } else {
            for (int i = 0; i < count; i++) {
                list.addElement(readY(in)); //y
            }
        }
    }

    /**
     * Rebuilds a path from int segment codes, each followed by its float coordinates, until a code
     * of -1. Other codes read no coordinates and add nothing to the path.
     */
    private Shape readShape(DataInputStream in) throws Exception {
        int seg = in.readInt();
        GeneralPath path = new GeneralPath();
        // segment list is terminated by -1
        while (seg != -1) {
            switch (seg) {
                case PathIterator.SEG_MOVETO:
                    path.moveTo(in.readFloat(), in.readFloat());
                    break;
                case PathIterator.SEG_LINETO:
                    path.lineTo(in.readFloat(), in.readFloat());
                    break;
                case PathIterator.SEG_QUADTO:
                    path.quadTo(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
                    break;
                case PathIterator.SEG_CUBICTO:
                    path.curveTo(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
                    break;
            }
            seg = in.readInt();
        }
        return path;
    }

    /**
     * Widens to Integer, unlike readShort2, which keeps a Short; readers of the list must unbox
     * with the matching type.
     */
    private Integer readShort(DataInputStream in) throws Exception {
        return (int) in.readShort();
    }

    private Short readShort2(DataInputStream in) throws Exception {
        return in.readShort();
    }

    /**
     * Stored coordinates are shorts, so a value of 150 with width 600 becomes 0.25.
     */
    private Float readX(DataInputStream in) throws Exception {
        return (float) in.readShort() / width;
    }

    private Float readY(DataInputStream in) throws Exception {
        return (float) in.readShort() / height;
    }

    /**
     * Same scaling as readX, for coordinates stored as doubles.
     */
    private Double readDoubleX(DataInputStream in) throws Exception {
        return in.readDouble() / width;
    }

    private Double readDoubleY(DataInputStream in) throws Exception {
        return in.readDouble() / height;
    }

    private Integer readInt(DataInputStream in) throws Exception {
        return in.readInt();
    }

    private Double readDouble(DataInputStream in) throws Exception {
        return in.readDouble();
    }

    private Float readFloat(DataInputStream in) throws Exception {
        return in.readFloat();
    }

    private Boolean readBoolean(DataInputStream in) throws Exception {
        return in.readBoolean();
    }

    /**
     * Asks the server for the cache name without sort keys.
     */
    private String getFileName(String basefile) throws Exception {
        return getFileName(basefile, null);
    }

    /**
     * Opens its own connection, sends a request in the header layout that writeToServer uses with
     * the GETFILENAME job, and reads a status int. A non-zero status becomes an IOException built
     * from the error text; an Error is turned into an Exception after closing the connection.
     */
    static String getFileName(String basefile, SortKeys sortKeys) throws Exception {
        IConnection socket = ServerMessage.createConnection();
        ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
        DataOutputStream dout = new DataOutputStream(bstream);
        dout.writeShort(20881); //thread type
        IOUtil.writeString(dout, "REPORTFILE");
        dout.writeInt(0); // reportData.length
        dout.writeBoolean(false);  //SecurityLevel is null
        IOUtil.writeString(dout, basefile);  //Alias
        IOUtil.writeString(dout, ""); //RootFileName
        dout.writeInt(GETFILENAME);
        // Sends only whether sort keys exist, not the keys themselves.
        dout.writeBoolean(sortKeys != null && !sortKeys.isEmpty());
        String retname = null;
        try {
            byte[] array = bstream.toByteArray();
            socket.setContentLength(array.length);
            socket.getOutputStream().write(array);
            socket.getOutputStream().flush();
        } catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Failed to write data", ex);
            if (socket != null) {
                socket.close();
            }
            // The connection is closed before the write failure is rethrown, so the caller gets
            // the exception but no open connection.
            throw ex;
        }
        try {
            DataInputStream dstream = new DataInputStream(socket.getInputStream());
            // A status of 0 means no error; otherwise an error message follows in the reply.
            int code = dstream.readInt();
            if (code != 0) { //NOERROR
                throw new IOException(IOUtil.getErrorString(code) + IOUtil.readString(dstream));
            }
            retname = IOUtil.readString(dstream);
            dstream.close();
            socket.close();
            return retname;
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
    }

    /**
     * Short form for requests with no export options: export type -1 and a null export file.
     */
    private void writeToServer(IConnection socket, String reportFile, byte[] reportData, 
            Object[] sqlparams, int jobRequest, String securityLevel, 
            int order, int[] mapping) throws Exception {
        writeToServer(socket, reportFile, reportData, sqlparams, jobRequest, -1, null, false, false, securityLevel, order, mapping);
    }
    
    private void writeToServer(IConnection socket, String reportFile, byte[] reportData,
            Object[] sqlparams, int jobRequest, int exportType, String exportFile,
            boolean isMultiPage, boolean paginatedSinglePage, String securityLevel, int order) throws Exception {
 
        writeToServer(socket, reportFile, reportData, sqlparams, jobRequest, exportType, exportFile,
            isMultiPage, paginatedSinglePage, securityLevel, order, null);
 
    }
    /**
     * Builds the whole request in memory and sends it with its length set first. The field order
     * here must match the server's reader: header, file name, report bytes, security, alias, root
     * name, job, parameters, order, mapping, sort keys, export options for EXPORTFILE only, then
     * buffer time.
     */
    private void writeToServer(IConnection socket, String reportFile, byte[] reportData,
            Object[] sqlparams, int jobRequest, int exportType, String exportFile,
            boolean isMultiPage, boolean paginatedSinglePage,  String securityLevel, 
            int order, int[] mapping) throws Exception {
        ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
        DataOutputStream dout = new DataOutputStream(bstream);
        // The same header value that getFileName writes.
        short slaveType = 20881;
        dout.writeShort(slaveType); //thread type
        IOUtil.writeString(dout, reportFile); //File name

        // Report bytes are sent with their length first; a length of 0 means there are none.
        if (reportData != null) {
            dout.writeInt(reportData.length);
            dout.write(reportData);
        } else {
            dout.writeInt(0);
        }

        // A flag comes before the security string so that the server can tell a null level from an
        // empty one.
        if (securityLevel != null) {
            dout.writeBoolean(true);
            IOUtil.writeString(dout, securityLevel);
        } else {
            dout.writeBoolean(false);
        }

        // The alias is the current baseFile, including any parameter values getFirstPage has
        // added.
        IOUtil.writeString(dout, baseFile);  //Alias
        IOUtil.writeString(dout, rootFileName == null ? "" : rootFileName); //RootFileName        
        dout.writeInt(jobRequest);

        // Each parameter has a non-null flag, then a Vector flag, then either a counted list of
        // values or a single value, each written as a string by DataType.write.
        if (sqlparams == null) {
            dout.writeBoolean(false);
        } else {
            dout.writeBoolean(true);
            dout.writeInt(sqlparams.length);
            for (int i = 0; i < sqlparams.length; i++) {
                dout.writeBoolean(sqlparams[i] != null);
                if (sqlparams[i] != null) {
                    dout.writeBoolean((sqlparams[i] instanceof Vector));
                    if (sqlparams[i] instanceof Vector) {
                        Vector vec = (Vector) sqlparams[i];
                        dout.writeInt(vec.size());
                        for (int j = 0; j < vec.size(); j++) {
                            IOUtil.writeString(dout, DataType.write(vec.elementAt(j)));
                        }
                    } else {
                        IOUtil.writeString(dout, DataType.write(sqlparams[i]));
                    }
                }
            }
        }
        // The order tells the server which parameter-prompt step this request belongs to;
        // getFirstPage adds 1 to it on each repeat.
        dout.writeInt(order);  //Order of Prompted Dialog
        // A null mapping is sent as a count of 0, the same as an empty array.
        if (mapping == null) {
            dout.writeInt(0);
        } else {
            dout.writeInt(mapping.length);
            for (int i = 0; i < mapping.length; i++) {
                dout.writeInt(mapping[i]);  //Mapping of Prompted Dialog
            }
        }
        
        // A count of 0 stands in for absent sort keys, so the reader always finds an int here.
        if (sortKeys != null) {
            sortKeys.write(dout);
        } else {
            dout.writeInt(0);
        }
        // Export options are written only for export jobs, so other requests end with the buffer
        // time right after the sort keys.
        if (jobRequest == EXPORTFILE) {
            dout.writeInt(exportType); //Export type
            IOUtil.writeString(dout, exportFile); //File Name for Exporting
            dout.writeBoolean(isMultiPage); //Export to Multiple Pages
            dout.writeBoolean(paginatedSinglePage);

            //PDF/Printing export options
            dout.writeBoolean(exportTarget); //Export to Server (DataStream) or Client (LocalFile)
            IOUtil.writeString(dout, exportServlet); //Export Servlet URL
            dout.writeBoolean(isDynamicExport); //Dynamic Export Servlet
            IOUtil.writeString(dout, serverName); //ServerName
            dout.writeInt(serverPort);
            IOUtil.writeString(dout, servletDirectory);
        }
        // Written last in every request.
        dout.writeLong(bufferTime);
        try {
            byte[] array = bstream.toByteArray();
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
     * Sends an export request and returns the int key from the reply.
     */
    private int export(String reportFile, byte[] reportData,
            Object[] sqlparams, int exportType, String exportFile,
            boolean isExportToMultiPages, boolean paginatedSinglePage) throws Exception {
        IConnection socket = ServerMessage.createConnection();
        int key = -1;
        writeToServer(socket, reportFile, reportData, sqlparams,
                EXPORTFILE, exportType, exportFile, isExportToMultiPages, paginatedSinglePage, securityLevel, -1);
        try {
            DataInputStream dstream = new DataInputStream(socket.getInputStream());
            int code = dstream.readInt();
            // The key is read before the status, because the reply puts it second whatever the
            // status is.
            key = dstream.readInt();
            if (code != 0) { //NOERROR
                throw new IOException(IOUtil.getErrorString(code) + IOUtil.readString(dstream));
            }
            dstream.close();
            socket.close();
            return key;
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
     * Sends the values chosen so far as the parameters of a GETNEXTPARAMORDERVALUES request, and
     * returns one array of choices per parameter, each value decoded by DataType.read.
     */
    Object[][] getNextParamOrderValues(int order, Object[] prevValues, int[] mapping) throws Exception {
        IConnection socket = ServerMessage.createConnection();
        writeToServer(socket, fileName, reportData, prevValues, GETNEXTPARAMORDERVALUES, securityLevel, order, mapping);
        try {
            DataInputStream dstream = new DataInputStream(socket.getInputStream());
            int code = dstream.readInt();
            if (code != 0) { //NOERROR
                throw new IOException(IOUtil.getErrorString(code) + IOUtil.readString(dstream));
            }
            // The reply holds a count of parameters, then for each one a count of values followed
            // by those values as strings.
            int len = dstream.readInt();
            Object[][] paramChoice = new Object[len][];
            for (int i=0; i<len; i++){
                paramChoice[i] = new Object[dstream.readInt()];
                for (int j=0; j<paramChoice[i].length; j++){
                    paramChoice[i][j] = DataType.read(IOUtil.readString(dstream));
                }
            }
            dstream.close();
            socket.close();
            return paramChoice;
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
     * Sends GETFIRSTPAGE and reads the reply. A 1 after the status means the server needs
     * parameters: a dialog collects them, and the request is sent again with order + 1. Otherwise
     * the reply carries page settings, column names, drill-down data and the bytes of the first
     * page, which are returned as a stream.
     */
    private DataInputStream getFirstPage(String reportFile, byte[] reportData, Object[] sqlparams, String securityLevel, int order, int[] mapping) throws Exception {
        IConnection socket = ServerMessage.createConnection();
        // A new connection is opened for each call, including each repeat after a prompt.
        writeToServer(socket, reportFile, reportData, sqlparams, GETFIRSTPAGE, securityLevel, order, mapping);
        byte[] indata = null;
        try {
            DataInputStream dstream = new DataInputStream(socket.getInputStream());
            int code = dstream.readInt();
            if (code != 0) { //NOERROR
                throw new IOException(IOUtil.getErrorString(code) + IOUtil.readString(dstream));
            }
            // A value of 1 here starts the parameter description; any other value means the page
            // data follows at once.
            if (dstream.readInt() == 1) {

                //Server-side version, not used
                dstream.readInt();
                // The order from the server replaces the caller's, so the repeat request continues
                // from the server's step.
                order = dstream.readInt();
                int len = dstream.readInt();
                int seq[] = null;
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

                for (int i = 0; i < paramSize; i++) {
                    paramName[i] = IOUtil.readString(dstream);
                    defaultValue[i] = (DataType.read(IOUtil.readString(dstream)));
                    isMultiValue[i] = dstream.readBoolean();
                    useComboBox[i] = dstream.readBoolean();
                    isSecParamMapped[i] = dstream.readBoolean();
                    dateFormat[i] = IOUtil.readStr(dstream);
                    sqlType[i] = dstream.readInt();
                    paramChoice[i] = new Object[dstream.readInt()];
                    for (int j = 0; j < paramChoice[i].length; j++) {
                        paramChoice[i][j] = DataType.read(IOUtil.readString(dstream));
                    }
                }

                mapping = new int[dstream.readInt()];
                for (int i = 0; i < mapping.length; i++) {
                    mapping[i] = dstream.readInt();
                }
                int reorderedMapping[] = new int[dstream.readInt()];
                for (int i = 0; i < reorderedMapping.length; i++) {
                    reorderedMapping[i] = dstream.readInt();
                }

                dstream.close();
                socket.close();
                // The connection is closed before the dialog opens, because the repeat request
                // opens its own.
                Object[] newParam = promptParamDialog(paramName, paramChoice, isMultiValue, useComboBox, sqlType, defaultValue, isSecParamMapped, dateFormat, sqlparams, seq, mapping, reorderedMapping);

                // A null result means the dialog was cancelled; this makes loadRPTFile show the
                // error page.
                if (newParam == null) {
                    cancelled = true;
                    return null;
                }
                // Counts preset parameter values other than "UnMapped", but only on the first
                // prompt with no mapping, because newSQLParam is null only then.
                int qCt = 0;
                if (newSQLParam == null && sqlparams != null && mapping.length == 0) {
                    for (int i = 0; i < sqlparams.length; i++) {
                        if (sqlparams[i] != null && !sqlparams[i].equals("UnMapped")) {
                            qCt++;
                        }
                    }
                }
                // Presets stay in place and dialog values fill the other positions in order; for
                // example presets ["A", "UnMapped"] with one dialog value v give ["A", v].
                if (qCt > 0) {
                    newSQLParam = new Object[paramSize + qCt];
                    int j = 0;
                    for (int i = 0; i < newSQLParam.length; i++) {
                        if (sqlparams == null || i >= sqlparams.length || sqlparams[i] == null || sqlparams[i].equals("UnMapped")) {
                            if (j < paramSize) {
                                newSQLParam[i] = newParam[j++];
                            }
                        } else {
                            newSQLParam[i] = sqlparams[i];
                        }
                    }
                } else {
                    // With presets and a mapping, position i takes the preset at
                    // reorderedMapping[i] when that is -1 or more, and otherwise the dialog value
                    // at the same position.
                    if (sqlparams != null) {
                        newSQLParam = new Object[paramSize];
                        for (int i = 0; i < newSQLParam.length; i++) {
                            if (reorderedMapping[i] > -1) {
                                newSQLParam[i] = sqlparams[reorderedMapping[i]];
                            } else {
                                newSQLParam[i] = newParam[i];
                            }
                        }
                    } else {
                        newSQLParam = newParam;
                    }
                }
                // Each parameter value is added to baseFile, so cached page files are kept
                // separate for each set of parameters. A null value is written as "null".
                for (int i = 0; newSQLParam != null && i < newSQLParam.length; i++) {
                    baseFile += "_" + formatName(String.valueOf(newSQLParam[i]));
                }
                // The repeat request carries the merged values and the longer baseFile, so the
                // server stores the pages under a name unique to these values.
                return getFirstPage(reportFile, reportData, newSQLParam, securityLevel, order + 1, mapping);
            }
            //Basic Info;
            width = dstream.readInt();
            height = dstream.readInt();
            totalSections = dstream.readInt();
            orientation = dstream.readInt();
            // The column list is the set of columns available for sorting.
            columnList = new String[dstream.readInt()];
            for (int i = 0; i < columnList.length; i++) {
                columnList[i] = IOUtil.readString(dstream);
            }
            // Drill-down names, SQL types and value lists are read only when this flag is set;
            // otherwise they keep their earlier values.
            showMultiDrillDownSelectionOption = dstream.readBoolean();
            if(showMultiDrillDownSelectionOption){
                nextLevelReport = IOUtil.readString(dstream);
                mDrillColName = new String[dstream.readInt()];
                mDrillSQLType = new int[mDrillColName.length];
                mDrillColData = new Object[mDrillColName.length][];
                for (int i=0; i<mDrillColName.length; i++){
                    mDrillColName[i] = IOUtil.readString(dstream);
                    mDrillSQLType[i] = dstream.readInt();
                    mDrillColData[i] = new Object[dstream.readInt()];
                    for (int j=0; j<mDrillColData[i].length; j++){
                        mDrillColData[i][j] = DataType.read(IOUtil.readString(dstream));
                    }
                }
            }
            // Existing sort keys are kept, so that a refresh with sorting sends the same keys
            // again.
            boolean isColumnar = dstream.readBoolean();
            if (sortKeys == null) {
                sortKeys = new SortKeys(isColumnar);
            }

            // The first page arrives as a length-prefixed byte block, read in full so that the
            // connection can be closed before the page is decoded.
            int len = dstream.readInt();
            indata = new byte[len];
            dstream.readFully(indata, 0, len);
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
        // Reached only after the page data has been read, so the stream is never built from null
        // bytes.
        return new DataInputStream(new ByteArrayInputStream(indata));
    }

    /**
     * Removes the last extension only when its dot comes after the last path separator and is not
     * the first character; for example "dir/report.rpt" gives "dir/report", while "dir.v1/report"
     * and ".hidden" stay unchanged. Replacing '\' with '/' keeps the length, so both indexes refer
     * to the same positions.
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
     * Delegates to the ValueTable that each constructor creates with this object.
     */
    String getRunTimeValue(String inStr) {
        return valueTable.getRunTimeValue(inStr);
    }

    /**
     * Shows the dialog, which returns only when closed if it is modal, and returns its values; a
     * null result is treated as a cancel by getFirstPage.
     */
    private Object[] promptParamDialog(String[] columnName, Object[][] choice,
            boolean[] isMultiValue, boolean[] useComboBox, int[] sqlType,
            Object[] defaultValue,
            boolean[] isSecParamMapped, String[] dateFormat, Object[] sqlparams,
            int seq[], int mapping[], int reorderedMapping[]) {
        EnterParamDialog dialog = new EnterParamDialog(this, getParent(), columnName, choice,
                isMultiValue, useComboBox, sqlType, defaultValue, isSecParamMapped,
                dateFormat, sqlparams, seq, mapping, reorderedMapping);
        dialog.setVisible(true);
        return dialog.getValues();
    }

    /**
     * Returns null when the first page brought no drill-down data; otherwise every column is
     * offered as a multi-value combo box with no preset values and no security mapping.
     */
    Object[] promptMultiDrillDownDialog() {
        if (mDrillColName == null) {
            return null;
        }
        int size = mDrillColName.length;
        boolean[] isMultiValue = new boolean[size];
        boolean[] useComboBox = new boolean[size];
        Object[] defaultValue = new Object[size];
        boolean[] isSecParamMapped = new boolean[size];
        String[] dateFormat = new String[size];
        for (int i=0; i<size; i++){
            isMultiValue[i] = true;
            useComboBox[i] = true;
            isSecParamMapped[i] = false;
        }

        EnterParamDialog dialog = new EnterParamDialog(this, getParent(), 
                mDrillColName, mDrillColData, isMultiValue, useComboBox, 
                mDrillSQLType, defaultValue, isSecParamMapped,
                dateFormat, null, null, null, null);
        dialog.setVisible(true);
        return dialog.getValues();
    }

    boolean getExportTarget() {
        return exportTarget;
    }

    void setExportTarget(boolean server) {
        exportTarget = server;
    }

    void setExportServlet(String url) {
        exportServlet = url;
    }

    /**
     * Stored for export requests; writeToServer sends these values only when the job is
     * EXPORTFILE.
     */
    void setDynamicExport(boolean state, String serverName, int serverPort, String servletDirectory) {
        isDynamicExport = state;
        this.serverName = serverName;
        this.serverPort = serverPort;
        this.servletDirectory = servletDirectory;
    }

    /**
     * Drops the buffered pages and sets curFile to -1, so the next getSelectedPage reloads from
     * disk; the page and section are kept so that the viewer can return to them.
     */
    void backupInfo(int page, int sec) {
        report = new Vector[10][totalSections];
        dataMap = new Vector[10][totalSections];
        curFile = -1;
        lastPage = page;
        lastSection = sec;
    }

    int getLastBrowsePage() {
        return lastPage;
    }

    int getLastBrowseSection() {
        return lastSection;
    }
}
