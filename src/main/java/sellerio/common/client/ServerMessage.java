/*
 * Holds the client's shared configuration and connection state in static fields, and builds the
 * connections used to reach the server. init reads the server host, port and extra host names from
 * espressmanager.cfg, or a servlet URL from servlet.cfg, taken from the applet code base, the JNLP
 * code base or the local directory. createConnection calls init and then picks, in order, a fixed
 * URL, a servlet URL or the current connection factory. Path helpers resolve relative names
 * against a code base or a working directory that is found once and cached. Settings such as paper
 * size, export encoding and default format files are kept locally, or fetched from the server by
 * getDefaultFile when useServer is set; only init and isJnlp are synchronized.
 */
package sellerio.common.client;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Component;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.util.Vector;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;

import sellerio.common.network.HttpConnection;
import sellerio.common.network.HttpConnectionFactory;
import sellerio.common.network.IConnection;
import sellerio.common.network.IConnectionFactory;
import sellerio.common.network.ServletConnection;
import sellerio.common.network.ServletConnectionFactory;
import sellerio.common.network.SocketConnectionFactory;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.LCKey;
import sellerio.common.util.internal.PatchReader;
import sellerio.common.util.internal.QbUtil;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;

public final class ServerMessage {

    /**
     * Build numbers per product; getVersion returns REPORT_VERSION when product is 1 and
     * CHART_VERSION for any other value.
     */
    public static final int CHART_VERSION = 6612;
    public static final int REPORT_VERSION = 7004;
    public static final int STYLE_VERSION = 1;
    public static final int COMMON_VERSION = 6602;
    public static final String PRODUCT_VERSION = "7.0";
    public static final int SCHEDULER_VERSION = 148;
    public static final String CHART_NAME = "EspressChart";
    public static final String REPORT_NAME = "EspressReport";
    public static final String UPDATE_VERSION = "13";

    /**
     * Data source kind codes. The numbering does not follow declaration order: SOURCEEJB is 5,
     * while SOURCEXMLFILEQUERY, declared above it, is 7.
     */
    public static final int SOURCE_BACKUP_DATA = 14;
    public static final int SOURCENONE = 0;
    public static final int SOURCEDB = 1;
    public static final int SOURCEFILE = 2;
    public static final int SOURCEMULTI = 3;
    public static final int SOURCEXML = 4;
    public static final int SOURCEXMLFILEQUERY = 7;
    public static final int SOURCEXMLDBQUERY = 8;
    public static final int SOURCEEJB = 5;
    public static final int SOURCECLASS = 6;
    public static final int SOURCESOAPOLD = 9;
    public static final int SOURCEOLAP = 10;
    public static final int SOURCESALESFORCE = 11;
    public static final int SOURCESOAP = 12;
    public static final int SOURCEEXCEL = 13;
    /**
     * Output format codes that double as indexes into extension: GIF 2 gives "gif", JPEG 4 gives
     * "jpg" and GIF_C 6 gives "gif" again, while index 3 has no code here.
     */
    public static final byte CHT = 0;
    public static final byte BMP = 1;
    public static final byte GIF = 2;
    public static final byte JPEG = 4;
    public static final byte TPL = 5;
    public static final byte GIF_C = 6;
    public static final int CHARTVIEWER = 0;
    public static final int MINIVIEWER = 1;
    public static final int MICROVIEWER = 2;
    /**
     * Outcome codes for a request; the two unknown cases are negative, so they never clash with
     * the non-negative ones.
     */
    public static final int SUCCESS = 0;
    public static final int DBERROR = 1;
    public static final int OUTOFMEMORY = 2;
    public static final int IOERROR = 3;
    public static final int OUTOFUSER = 4;
    public static final int DENIED = 5;
    public static final int FAILURE = 6;
    public static final int EJBERROR = 7;
    public static final int HEARTBEAT = 8;
    public static final int UNKNOWN_ERROR = -1;
    public static final int UNKNOWN_EXCEPTION = -2;
    /**
     * Request codes that select the server-side handler. getDefaultFile writes DEFAULT_FILES_SLAVE
     * with DataOutputStream.writeShort, and every *_SLAVE code in this class, the largest being
     * 32420, fits that signed 16-bit field.
     */
    public static final int DEFAULT_FILES_SLAVE = 10004;

    public static final int EXPORTSLAVE = 1076;
    public static final int PAGEVIEWERHTMLSLAVE = 20088;
    public static final int LOADVIEWPAGESLAVE = 20880;
    public static final int LOADVIEWPAGEEXPORTSLAVE = 20881;
    public static final int CHARTEXPORTSLAVE = 22071;
    public static final int CREATE_CHART_SLAVE = 22111;

    public static final int SQLSLAVE = 24097;
    public static final int FILTER_PPSQLSLAVE = 27587;
    public static final int STREAM_SLAVE = 20876;
    public static final int STREAM_READONLY_SLAVE = 28931;
    public static final int PAGEVIEWER_STREAM_SLAVE = 20877;
    public static final int XMLCHART_SLAVE = 24578;
    public static final int XMLTEMPLATE_SLAVE = 27678;
    public static final int XMLREPORT_SLAVE = 25578;
    public static final int XMLREPORTDATA_SLAVE = 25993;
    public static final int XMLDATAPARSER_SLAVE = 24327;
    public static final int XMLGLOBALFORMAT_SLAVE = 25579;
    public static final int XMLFONTMAPPING_SLAVE = 25588;
    public static final int DATAFILE_SLAVE = 32415;
    public static final int EJBACCESS_SLAVE = 32416;
    public static final int EJBMETADATA_SLAVE = 32417;
    public static final int EJBHOMEMETHODACCESS_SLAVE = 32418;
    public static final int XMLVERIFY_SLAVE = 32419;
    public static final int XMLDATASHEET_SLAVE = 32420;
    public static final int FILTER_DATAFILE_SLAVE = 28816;
    public static final int IMGEXPORTSLAVE = 29203;
    public static final int CHTEXPORTSLAVE = 29302;
    public static final int DELETESLAVE = 25330;
    public static final int DELETETEMPFILESLAVE = 25331;
    public static final int USERLANGUAGESLAVE = 25332;
    public static final int GETOSNAMESLAVE = 25335;
    public static final int CLASSFILE_SLAVE = 25333;
    public static final int GET_SOAP_XML_SLAVE = 25502;
    public static final int PARSE_WSDL_SLAVE = 25503;
    public static final int RELEASEFILE_SLAVE = 26000;
    public static final int COPYFILE_SLAVE = 26001;
    public static final int WORKINGDIRECTORY_SLAVE = 26002;
    public static final int RELEASEFILEBYMACHINE_SLAVE = 26003;
    public static final int FILELOCK_SLAVE = 26004;
    public static final int CREATE_PAK_SLAVE = 27001;
    public static final int UNPAK_SLAVE = 27002;
    public static final int DESIGNERSLAVE = 30831;
    public static final int URL_SLAVE = 30158;
    public static final int FILEINFO_SLAVE = 29370;
    public static final int PAGEVIEWER_FILEINFO_SLAVE = 29371;
    public static final int FILEINFO_ROOT_SLAVE = 29399;
    public static final int SERVERDIRECTORY_SLAVE = 30500;

    public static final int DBDISTINCT_SLAVE = 16789;
    public static final int DBFIRSTVALUE_SLAVE = 15765;
    public static final int DBPARAMMETA_SLAVE = 18657;
    public static final int DBPARAMFUNCTIONMETA_SLAVE = 18658;
    public static final int DATAFILEMETA_SLAVE = 25367;
    public static final int DBQUERYMETA_SLAVE = 23612;
    public static final int DBPARAMTYPE_SLAVE = 25679;
    public static final int SQL_SELECT_SLAVE = 16790;
    public static final int PREPARE_SQL_SLAVE = 16791;
    public static final int RENAME_SLAVE = 23868;
    public static final int REPLACE_SLAVE = 23866;
    public static final int DATAREGISTRY_SLAVE = 23801;

    public static final int QBPRODUCTNAME_SLAVE = 28321;
    public static final int QBTABLELIST_SLAVE = 28771;
    public static final int QBNUMERICFUNC_SLAVE = 28762;
    public static final int QBSTRINGFUNC_SLAVE = 28356;
    public static final int QBTIMEDATEFUNC_SLAVE = 28963;
    public static final int QBSYSTEMFUNC_SLAVE = 28648;
    public static final int QBTABLEINFO_SLAVE = 28232;
    public static final int QBSQL_SLAVE = 28928;
    public static final int QBFOREIGNKEY_SLAVE = 28950;

    public static final int SCHSCHEDULELIST_SLAVE = 31001;
    public static final int SCHMODSCHEDULE_SLAVE = 31002;
    public static final int SCHADDSCHEDULE_SLAVE = 31003;
    public static final int SCHDELSCHEDULE_SLAVE = 31004;
    public static final int SCHSAVESCHEDULE_SLAVE = 31005;

    public static final int LICENSEINFO_SLAVE = 31010;
    public static final int EXPORTBARCODE_SLAVE = 28929;
    public static final int SHUTDOWNSERVER_SLAVE = 28930;

    /**
     * Codes for the three steps of streaming output to the server: initialize, write, then close.
     */
    public static final int OUTPUTSTREAM_SLAVE_INITIALIZE = 10001;
    public static final int OUTPUTSTREAM_SLAVE_WRITE = 10002;
    public static final int OUTPUTSTREAM_SLAVE_CLOSE = 10003;
    /**
     * Port used when none is configured. init reads the port line of the config file only while
     * portno still equals this value.
     */
    public static final int DEFAULTPORTNO = 22071;

    public static final int TEST_DB_CONNECTION = 32000;
    public static final int TEST_SF_CONNECTION = 11001;

    public static final int SF_QUERY_SLAVE = 11002;
    public static final int SFPARAMMETA_SLAVE = 11003;

    public static final int EXCEL_SLAVE = 12001;
    public static final int EXCEL_SLAVE_GET_DATA = 12002;
    public static final int EXCEL_SLAVE_GET_SHEET_NAMES = 12003;
    /**
     * Seven entries, so the highest valid format index is 6 (GIF_C).
     */
    public static final String[] extension = {"cht", "bmp", "gif", "wrl", "jpg", "tpl", "gif"};
    public static final String BROWSER_IMAGES_PATH = "browserimages/";
    public static final String USER_FILES_PATH = "UserFiles/";
    public static final String GAUGES_PATH = "gauges/";
    public static final int ESPRESSCHART = 0;
    public static final int ESPRESSREPORT = 1;
    /**
     * Read by init: line one is the server host, line two the port, and each further non-blank
     * line is an extra host name.
     */
    public static final String SERVER_CFG = "espressmanager.cfg";

    /**
     * Read by setServletUrl; only its first line, a full servlet URL, is used.
     */
    public static final String SERVLET_CFG = "servlet.cfg";
    /**
     * Values returned by getPaperSize: A4 gives 9 and any other size gives 1.
     */
    public static final short LETTER_PAPERSIZE = 1;
    public static final short A4_PAPERSIZE = 9;
    /**
     * Read by getWorkingDirectory from the process's current directory; its first line becomes the
     * main path.
     */
    private static final String SELLERIO_DIR = "SellerioDirectory.cfg";
    public static String reportImagesPath = "reportimages/";
    public static String imagesPath = "images/";
    public static String backgroundImagesPath = "backgroundImages/";
    public static boolean useSysResourceImages = false;
    public static String tempPath = "temp/";
    /**
     * Set through setParent, setApplet, setFrame and setComponent; getParent prefers the applet,
     * while getComponent prefers the frame.
     */
    public static Applet parentApplet = null;
    public static Frame parentFrame = null;
    public static Component parentComp = null;
    /**
     * 1 (ESPRESSREPORT) selects the report build; 0 and any other value select the chart build in
     * the name, version and license checks.
     */
    public static int product = 0;
    /**
     * When true, paper size, export encoding, HTML DPI and the default format files come from the
     * server; when false, the local fields or fixed defaults are used and init reads neither
     * config file.
     */
    public static boolean useServer = true;
    public static boolean isWebApp = false;
    public static String xmlEncoding = "UTF-8";
    public static String protocol = "http://";
    public static String serverHost = "";
    public static int portNumber = 8080;
    public static boolean isLoadBalancer = true;
    public static boolean useLoadBalancer = false;
    public static Vector clusterMembers = new Vector();
    public static boolean isBackupServer = false;
    public static String backupServer = "";
    public static int backupPort = 8080;
    public static long downTime;
    public static String eresDir;
    private static boolean checkMachineName = true;
    /**
     * Server port passed to the connection factory; replaced by the config file's second line only
     * while it still holds DEFAULTPORTNO.
     */
    private static int portno = DEFAULTPORTNO;
    /**
     * Its initializer leaves it null; the static block at the end of the class then sets the
     * loopback address, because static initializers run in textual order.
     */
    private static InetAddress address = null;

    /**
     * Set by setAddress. While non-null, init copies it into address, and neither init nor
     * getDefaultHost overwrites address from the config file or host lookups.
     */
    private static InetAddress customAddress = null;

    /**
     * Extra host names handed to the factory together with address and portno. init and
     * getDefaultHost only append, so entries from earlier initialisations stay in the list.
     */
    private static Vector<String> hostName = new Vector();
    /**
     * Guards init so it reads configuration once; setApplet clears it to force a fresh read.
     */
    private static boolean isInitialized = false;

    /**
     * One factory of each kind is created up front, and myFact points at the one in use. useHttp,
     * useServlet and useSocket switch it, and createConnection may switch it too.
     */
    private static SocketConnectionFactory mySockFact = new SocketConnectionFactory();
    private static HttpConnectionFactory myHttpFact = new HttpConnectionFactory();
    private static ServletConnectionFactory myServletFact = new ServletConnectionFactory();
    private static IConnectionFactory myFact = mySockFact;
    /**
     * When set, createConnection uses this URL over HTTP, ahead of both the servlet and the
     * factory settings.
     */
    private static URL connectURL = null;
    /**
     * Base of the servlet URL (protocol, host and optional port); when set, createConnection opens
     * servlet connections and isServlet is true.
     */
    private static String connectServlet = null;
    /**
     * Path part of the servlet URL; getContext cuts a trailing seven-character segment such as
     * "servlet" from it.
     */
    private static String servletContext = "/servlet";
    /**
     * Cached by getWorkingDirectory or set directly by setInstallDir; getPath builds local
     * relative paths on it.
     */
    private static String mainPath;
    /**
     * Row limit checked by exceedLimit; a negative value means no limit.
     */
    private static int recordLimit = -1;
    private static boolean isServletServer = false;
    private static String defaultGlobalFormatXml = null;
    private static String defaultFontMappingXml = null;
    private static String exportEncoding = "UTF-8";
    /**
     * Paging defaults, which resetPagingBuffer restores; a negative pagingThreshold means the
     * record file is off.
     */
    private static int pagingThreshold = -1;
    private static int pageBufferSize = 20;
    private static int maxFieldSize = 500;
    private static int totalMaxPageBufferMem = 256;

    private static boolean useSingleTableForDistinctParamValue = false;
    private static boolean enableDataViewInQuickDesigner = true;
    private static boolean enableSaveQueryInQuickDesigner = true;
    /**
     * Filled lazily by getPageSize, or directly by setPaperSize; null until one of them runs.
     */
    private static Rectangle pageSize;
    private static String orgUserName = null;
    private static String orgUserToken = null;
    private static boolean showViewPrivilege=true;
    private static Vector hideReportMenuItems=null;
    private static boolean QdResizeToFitContentDefault = false;
    private static String QdNullValueHandler = "Null";
    private static boolean dashboardReportSinglePage = true;
    private static boolean dashboardUseOrigSize = true;
    private static boolean dashboardUseOrigMargin = true;
    private static boolean dashboardFlashChart = false;
    private static boolean dashboardAnimFlashChart = false;
    private static boolean dashboardAutoRefresh = false;
    private static int dashboardRefreshInterval = 60;
    private static boolean isAdmin = false;
    private static boolean saas = false;

    public static String getOrgUserName()
    {
        return orgUserName;
    }

    public static void setOrgUserName(String s)
    {
        orgUserName = s;
    }

    public static final boolean isCheckMachineName() {
        return checkMachineName;
    }

    public static final void setCheckMachineName(boolean b) {
        checkMachineName = b;
    }

    /**
     * An evaluation build is one whose license matches the current product and carries the
     * download flag; isReleaseVersion runs the same test with the download flag negated.
     */
    public static final boolean isEvalVersion() {
        if (product == 1) {
            return LCKey.isReport() && LCKey.isDownload();
        }
        return LCKey.isChart() && LCKey.isDownload();
    }

    public static final boolean isReleaseVersion() {
        if (product == 1) {
            return LCKey.isReport() && !LCKey.isDownload();
        }
        return LCKey.isChart() && !LCKey.isDownload();
    }

    public static final int getVersion() {
        if (product == 1) {
            return REPORT_VERSION;
        }
        return CHART_VERSION;
    }

    public static final String getUpdateVersion() {
        return UPDATE_VERSION;
    }

    /**
     * Restores the four paging settings to the values of their field initializers.
     */
    public static void resetPagingBuffer() {
        pagingThreshold = -1;
        pageBufferSize = 20;
        maxFieldSize = 500;
        totalMaxPageBufferMem = 256;
    }

    public static final String getProductName() {
        if (product == 1) {
            return REPORT_NAME;
        }
        return CHART_NAME;
    }

    /**
     * Finds a host name and, unless a custom address is set, the server address, trying three
     * sources in turn: the name derived from the applet, then the local host, then the loopback
     * address. Each fallback runs only if the one before it threw.
     */
    private static void getDefaultHost(Applet applet) {
        String host = null;
        try {
            host = IOUtil.getHostName(applet);

            if (customAddress == null) {
                address = InetAddress.getByName(host);
            }

        } catch (Exception ex2) {
            try {
                if (customAddress == null) {
                    address = InetAddress.getLocalHost();
                }
                // host is null here only if the applet lookup itself threw; a name that was
                // returned but failed to resolve is kept, and no reverse lookup is done.
                if (host == null) {
                    host = InetAddress.getByName(address.getHostAddress()).getHostName();
                }

            } catch (Exception ex3) {
                try {

                    if (customAddress == null) {
                        address = InetAddress.getByName("127.0.0.1");
                    }
                    if (host == null) {
                        host = InetAddress.getByName(address.getHostAddress()).getHostName();
                    }

                } catch (Exception ex4) {

                    System.out.println(ex4 + "");
                }

            }
        }
        // Appended even when every lookup failed and host is still null.
        hostName.addElement(host);
    }

    /**
     * Pass in the servlet self-server parm.
     */
    public static void startServletServer() {

        isServletServer = true;
    }

    public static void stopServletServer() {

        isServletServer = false;
    }

    public static boolean isServletServer() {

        return isServletServer;
    }

    /**
     * Initialize this class. This method should be called by applets whenever
     * they have are defined, and before any calls are made to
     * createConnection().
     * @param applet The applet used to get the host name using a jsp. Pass
     * NULL to get the address from espressmanager.cfg.
     */
    public static final synchronized void init(Applet applet) {
        // Later calls return at once, so createConnection can call init(null) on every request
        // without rereading files.
        if (isInitialized) {
            return;
        }

        // setHosts may have stored null, so the list is recreated before anything is appended to
        // it.
        if (hostName == null) {
            hostName = new Vector<String>();
        }
        BufferedReader instream = null;
        parentApplet = applet;

        // Servlet mode reads servlet.cfg and fills connectServlet and servletContext instead of
        // the host and port. A failure is only printed, and the class still counts as initialized.
        if (useServer && connectServlet == null && isServlet()) {
            try {
                setServletUrl(applet);
            } catch (Exception ex2) {
                System.out.println(ex2 + " - Failed to establish servlet connection.");
            }
        } else {

            // The host/port path reads espressmanager.cfg only when neither a fixed URL nor a
            // servlet is set.
            if (useServer && connectURL == null && connectServlet == null) {
                try {

                    // The host line is read only without a custom address; with one, the file is
                    // not opened here and instream stays null.
                    if (customAddress == null) {
                        instream = getInputReader(applet);
                        try {
                            // An empty file makes readLine return null and trim throw; that is
                            // caught below, the host then comes from the applet if one is given,
                            // and the same stream stays open for the port line.
                            String tmp = instream.readLine().trim();
                            address = InetAddress.getByName(tmp);
                        } catch (Exception ex2) {
                            System.out.println(ex2 + " - use default host.");
                            if (applet != null) {
                                getDefaultHost(applet);
                            }
                        }
                    } else {
                        address = customAddress;
                    }

                    // The port line is read only while portno is still the default; a missing or
                    // non-numeric line leaves the default in place.
                    if (portno == DEFAULTPORTNO) {
                        // A null stream here means the host line was never read because of a
                        // custom address, so the file is opened now and its first line discarded
                        // to reach the port.
                        if (instream == null) {
                            instream = getInputReader(applet);
                            instream.readLine();
                        }
                        try {
                            portno = Integer.valueOf(instream.readLine()).intValue();
                        } catch (Exception ex) {
                            System.out.println("Failed to read port no. Using default value 22071\n");
                        }

                    }

                    // Reached without a stream only when a custom address and a non-default port
                    // skipped both earlier reads; the host and port lines are then skipped.
                    if (instream == null) {
                        instream = getInputReader(applet);
                        instream.readLine(); //server
                        instream.readLine(); // port no.
                    }
                    // The non-null start value just enters the loop. Each remaining line that
                    // isn't blank becomes a host name, and the loop ends at end of file or on a
                    // read error.
                    String host = "temp";
                    while ((host != null)) {
                        try {
                            host = instream.readLine();
                            if (host != null && !host.trim().equals("")) {
                                hostName.addElement(host);
                            }
                        } catch (Exception ex) {
                            host = null;
                        }
                    }
                    instream.close();

                    try {

                        // The applet's own host is added after the configured names; a failure
                        // here is ignored.
                        host = IOUtil.getHostName(applet);
                        if (host != null && !host.trim().equals("")) {
                            hostName.addElement(host);
                        }
                    } catch (Exception exi) {
                    }
                } catch (Exception ex) {
                    // A missing or unreadable file lands here. address keeps its earlier value,
                    // the loopback address at first, unless an applet is given and getDefaultHost
                    // finds another.
                    if (customAddress == null) {
                        System.out.println("Failed to read espressmanager.cfg. Use default host  and port no. " + portno + ".");
                    }
                    if (applet != null) {
                        getDefaultHost(applet);
                    }
                }
            }
        }
        // Set even when every read above failed, so setup is not retried until setApplet runs.
        isInitialized = true;
    }

    private static BufferedReader getInputReader(Applet applet) throws IOException {
        return getInputReader(applet, SERVER_CFG);
    }

    /**
     * Opens a config file from the applet's code base, else the JNLP code base, else a path
     * relative to the process's current directory. The caller must close the reader.
     */
    private static BufferedReader getInputReader(Applet applet, String fileName) throws IOException {
        BufferedReader instream;
        if (applet != null) {
            instream = new BufferedReader(new InputStreamReader(new URL(IOUtil.getCodeBase(applet) + fileName
                ).openStream()));
        } else if (isJnlp()) {
            instream = new BufferedReader(new InputStreamReader(new URL(getBasicService().getCodeBase() + fileName).openStream()));
        } else {
            instream = new BufferedReader(new FileReader(fileName));
        }
        return instream;
    }

    /**
     * Get either the current applet or frame.
     * @return The current applet or frame (or null if they were both set to
     * null)
     */
    public static final Object getParent() {
        return (parentApplet != null) ? ((Object) parentApplet) : ((Object) parentFrame);
    }

    /**
     * Set the parent. This will either be an applet or a frame. The type of the
     * passed parameter will determine which field is used to store the value.
     *
     * <b>Note:</b> This method should be called (with the parent) before any of
     * the library's init methods are called to ensure proper network
     * configuration.
     * @param parent The new parent
     */
    public static final void setParent(Object parent) {
        // An argument that is neither an Applet nor a Frame, null included, changes neither field
        // and only re-initializes with the current applet.
        if (parent instanceof Applet) {
            setApplet((Applet) parent);
        } else if (parent instanceof Frame) {
            setFrame((Frame) parent);
        } else {
            setApplet(parentApplet);
        }
    }

    /**
     * Get the current frame. This may be null if an applet is being used
     * instead.
     * @return The current frame (or null if an applet is being used)
     */
    public static final Frame getFrame() {
        return parentFrame;
    }

    /**
     * Set the frame and re-initialize the connecting information with the
     * current applet.
     * @param parent The parent frame
     */
    public static final void setFrame(Frame parent) {
        // Storing the frame changes no network setting, yet the config is still reread with the
        // current applet.
        parentFrame = parent;
        setApplet(parentApplet);
    }

    /**
     * Get the current applet. This may be null if a frame is being used
     * instead.
     * @return The current applet (or null if a frame is being used)
     */
    public static final Applet getApplet() {
        return parentApplet;
    }

    /**
     * Set the parent applet and re-initialize the connecting information.
     * @param applet The applet
     */
    public static final void setApplet(Applet applet) {
        // Clearing the flag first is what makes init run again. hostName is not cleared, so the
        // reread appends to it.
        isInitialized = false;
        init(applet);
    }
    /**
     * Get either the current frame, applet, parent component or a new
     * Component. A new Component is only created if none of those has been
     * set; it is then kept as the parent component.
     * @return A Component originating from either a Frame, an Applet, the
     * parent component or a new Component if none of those have been set.
     */

    public static final Component getComponent() {
        Component result = null;
        if (parentFrame != null) {
            result = parentFrame;
        } else if (parentApplet != null) {
            result = parentApplet;
        } else {
            result = parentComp;
        }

        // Creating a Frame throws HeadlessException where no display is available, so a Canvas,
        // which needs none, is used instead.
        if (result == null) {
            // No parent set: create one and keep it as the parent component.
            Component comp;
            try {
                comp = new Frame();
            } catch (Exception e) {
                comp = new Canvas();
            }
            // Keeping the new component makes later calls return that same one instead of creating
            // another.
            setComponent(comp);
            return comp;
        } else {
            return result;
        }
    }

    /**
     * Set the parent component. This does not have to impact either applets (if
     * you use the init() method that takes an Applet) or frames (if you use
     * setFrame).
     * @param comp The new parent component.
     */
    public static final void setComponent(Component comp) {
        parentComp = comp;
    }
    /**
     * The HttpConnectionFactory should be used to establish connections simply.
     */
    public static void useHttp() {
        myFact = myHttpFact;
    }
    /**
     * The ServletConnectionFactory should be used to establish servlet
     * connections simply.
     */
    public static void useServlet() {
        myFact = myServletFact;
    }

    /**
     * True when a servlet base URL is set or the servlet factory is selected; init uses this to
     * choose servlet.cfg over espressmanager.cfg.
     */
    public static boolean isServlet() {

        return connectServlet != null
                || myFact instanceof ServletConnectionFactory;
    }
    /**
     * The SocketConnectionFactory should be used to establish connections
     * simply.
     */
    public static void useSocket() {
        myFact = mySockFact;
    }
    /**
     * Set a URL to use for connections.
     */
    public static void setConnectURL(String url) {
        // A malformed URL is ignored, and connectURL keeps its previous value.
        try {
            connectURL = new URL(url);
        } catch (Exception e) {
        }
    }

    public static String getConnectServlet() {
        return connectServlet;
    }

    public static void setConnectServlet(String url) {
        connectServlet = url;
    }

    public static String getServletContext() {
        return servletContext;
    }

    public static void setServletContext(String tmp) {
        servletContext = tmp;
    }

    /**
     * Drops the last seven characters of the servlet context: "/app/servlet" gives "/app/" and the
     * default "/servlet" gives "/". A context shorter than seven characters makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public static String getContext() {
        return servletContext.substring(0, servletContext.length() - 7);
    }

    /**
     * Create a connection to the server. Uses the connect URL or servlet if
     * set, otherwise the current connection factory; if the socket factory
     * fails, falls back to an HTTP connection.
     */
    public static IConnection createConnection() throws IOException {
        // Runs the one-time setup; after the first call it returns at once.
        init(null);
        if (connectURL != null) {
            return new HttpConnection(connectURL);
        } else if (connectServlet != null) {
            // The servlet factory stays selected even if connectServlet is cleared later.
            myFact = myServletFact;
            return new ServletConnection(connectServlet);
        } else {
            IConnection tmp = null;
            try {
                // The factory receives the shared address, port and host list as they stand at
                // this moment.
                tmp = myFact.createConnection(address, portno, hostName);
            } catch (Exception ex) {
                // Only a socket failure gets a retry: the factory is switched to HTTP for good and
                // the same address and port are tried once more, and any exception from that retry
                // reaches the caller. Failures of other factories are rewrapped as an IOException
                // carrying the original's text.
                if (!(myFact instanceof SocketConnectionFactory)) {
                    throw new IOException(ex.toString());
                } else {
                    System.out.println("Fail to use SOCKET:  Try to use HTTP Connection!");
                    myFact = myHttpFact;
                    tmp = myFact.createConnection(address, portno, hostName);
                }
            }
            return tmp;
        }
    }

    public static String getServerInfo() {
        if (connectURL != null) {
            return connectURL.toString();
        } else if (connectServlet != null) {
            return connectServlet;
        } else {
            return (address + ":" + portno);
        }
    }

    public static String getAddress() {
        if (connectURL != null) {
            return connectURL.toString();
        } else {
            return address.toString();
        }
    }

    /**
     * Only records the address; it takes effect at the next init, which setApplet forces once init
     * has already run. A name that can't be resolved throws and leaves the previous custom address
     * in place.
     */
    public static void setAddress(String ad) throws java.net.UnknownHostException {

        customAddress = InetAddress.getByName(ad);
    }

    /**
     * Get the local host address in IP address format.
     */
    public static final String getHostAddress() {
        String ipaddress = null;
        try {
            ipaddress = (java.net.InetAddress.getLocalHost()).getHostAddress();
            if (ipaddress != null) {
                return ipaddress;
            }
        } catch (Exception ex) {
        }
        try {
            ipaddress = (java.net.InetAddress.getLocalHost()).getHostAddress();
            if (ipaddress == null) {
                return null;
            } else {
                return ipaddress;
            }
        } catch (Exception ex) {
            return null;
        }
    }

    public static int getRecordLimit() {
        return recordLimit;
    }

    public static void setRecordLimit(int limit) {
        recordLimit = limit;
    }

    /**
     * With a limit of 100, 99 rows give false and 100 rows give true; a limit of 0 flags every
     * count, and a negative limit flags none.
     */
    public static boolean exceedLimit(int rowCt) {
        if (recordLimit < 0) {
            return false;
        } else {
            return (rowCt >= recordLimit);
        }
    }

    public static void setXMLEncoding(String enc) {
        xmlEncoding = enc;
    }

    /**
     * Any value other than DEFAULTPORTNO stops init from taking the port from the config file.
     */
    public static void setPortNumber(int pn) {
        portno = pn;
    }

    /**
     * Replaces the whole list the factory receives; a later init recreates the list if null is
     * stored.
     */
    public static void setHosts(Vector<String> host) {
        hostName = host;
    }

    /**
     * Get the Temp Directory of the client.
     */
    public static String getTempDirectory() {
        return tempPath;
    }

    /**
     * Set the Temp Directory of the client.
     */
    public static void setTempDirectory(String str) {
        tempPath = str;
    }

    public static int getPagingThreshold() {
        return pagingThreshold;
    }

    public static void setPagingThreshold(int r) {
        pagingThreshold = r;
    }

    public static int getPageBufferSize() {
        return pageBufferSize;
    }

    /**
     * Zero is accepted; only a negative value is rejected, and the old value is then kept.
     */
    public static void setPageBufferSize(int r) throws Exception {
        if (r < 0) {
            throw new Exception("Invalid page buffer size!");
        }
        pageBufferSize = r;
    }

    public static int getMaxFieldSize() {
        return maxFieldSize;
    }

    public static void setMaxFieldSize(int r) throws Exception {
        // Both ends, 0 and 5000, are accepted.
        if (r < 0 || r > 5000) {
            throw new Exception("Invalid max char for record file: value must be between 0 and 5000!");
        }
        maxFieldSize = r;
    }

    public static int getTotalPageBufferSize() {
        return totalMaxPageBufferMem;
    }

    public static void setTotalPageBufferSize(int r) throws Exception {
        // The total must be at least twice the per-page size. With the default page size of 20, a
        // request of 30 becomes 40, while 40 or more is kept. The check uses the page size current
        // at this call, so set that first.
        if (r < (2 * getPageBufferSize())) {
            System.out.println("Total Paging Buffer Size is too small, resetting value to double the Page Buffer Size: " + (2 * getPageBufferSize()) + "MB");
            totalMaxPageBufferMem = 2 * getPageBufferSize();
        } else {
            totalMaxPageBufferMem = r;
        }
    }

    public static boolean performOptimizeMemory(boolean optimizeMem) {

        // Memory optimisation is granted only when it is asked for and the paging threshold is
        // negative. With the record file on (threshold 0 or more), the request is refused with a
        // message.
        if (optimizeMem && getPagingThreshold() < 0) {
            return true;
        } else if (optimizeMem && getPagingThreshold() > -1) {
            System.out.println("Record file is ON: reset optimize memory to false");
        }

        return false;
    }

    public static String getMainPath() {
        return mainPath;
    }

    public static String getWorkingDirectory() {
        // The first source that yields a path is cached in mainPath, and later calls return it
        // without any further lookup.
        if (mainPath != null) {
            return mainPath;
        }

        // Inside a servlet container, unless the LCKey ERES or dashboard checks are true, the path
        // is derived from where the /userdb/config.txt resource sits on the class path.
        if(isServlet() && !LCKey.isERES() && !LCKey.isDashboard()){
            // we are running on the server. let's try to find out where
            String configtxt = "/userdb/config.txt";
            java.net.URL url = ServerMessage.class.getResource(configtxt);
            if(url!=null){
                try{
                    // Paths.get(URI) works only for file: URLs. A resource inside a jar throws an
                    // exception here, and the lookup then goes on with the other sources.
                    java.io.File inFile = java.nio.file.Paths.get(url.toURI()).toFile();
                    // For /srv/app/WEB-INF/classes/userdb/config.txt the result is /srv/app/, with
                    // the trailing separator.
                    if(inFile.getPath().contains("WEB-INF")){
                        // the main path is the part before WEB-INF
                        mainPath = inFile.getPath().substring(0, inFile.getPath().indexOf("WEB-INF"));
                    } else {
                        // otherwise strip the config file path from the end
                        configtxt = configtxt.replace('/', java.io.File.separatorChar);
                        // Converting the separators first lets indexOf match on Windows;
                        // /opt/app/userdb/config.txt gives /opt/app.
                        mainPath = inFile.getPath().substring(0, inFile.getPath().indexOf(configtxt));
                    }
                    return mainPath;
                } catch(Exception e){
                    // ignore and go on
                }
            }
        }

        java.io.FileInputStream fstream = null;
        try {

            // Next source: the first line of SellerioDirectory.cfg in the current directory. The
            // line is made absolute, and a missing or empty file is ignored.
            java.io.File fFile = new java.io.File(SELLERIO_DIR);
            fFile = new java.io.File(fFile.getAbsolutePath());
            fstream = new java.io.FileInputStream(fFile);
            BufferedReader din = new BufferedReader(new InputStreamReader(fstream));
            String line = din.readLine();
            if (line != null) {
                mainPath = new java.io.File(line).getAbsolutePath();
            }
        } catch (Exception e) {
        }
        // Closed outside the try, so the stream is released whether or not the read succeeded.
        if (fstream != null) {
            try {
                fstream.close();
            } catch (Exception ex2) {
            }
        }
        if (mainPath != null) {
            return mainPath;
        }

        // Last source is the JVM's current directory; if reading the property throws, such as a
        // SecurityException, the empty path is resolved instead.
        try {
            mainPath = System.getProperty("user.dir");

        } catch (Exception ex) {
            java.io.File file = new java.io.File("");
            mainPath = file.getAbsolutePath();
        }
        return mainPath;
    }

    /**
     * Returns its argument unchanged.
     */
    public static String getSaveFileLink(String savePath) {

        String newPath = savePath;

        return newPath;
    }

    /**
     * Get full path name of a relative path.
     * @return The full path name.
     */
    public static String getPath(String path) {

        // A path starting with http in any case, https included, is returned untouched.
        if (path.toUpperCase().startsWith("HTTP")) {
            return path;
        }
        if (path.toUpperCase().startsWith("HTTPS")) {
            return path;
        }

        // Backslashes become forward slashes before the absolute check, so Windows-style input is
        // treated the same as slash input.
        path = path.replace('\\', '/');

        if (new java.io.File(path).isAbsolute()) {
            return path;
        }


        // A relative path goes to the applet's code base, then the JNLP code base, and only
        // otherwise to the local working directory.
        if (getApplet() != null) {
            return (IOUtil.getCodeBase(getApplet()
                    ) + path);
        } else if(isJnlp()){
            return getBasicService().getCodeBase() + path;
        }

        // Computes and caches the working directory if nothing has set it yet.
        if (mainPath == null) {
            getWorkingDirectory();
        }
        // For main path /opt/app and path images\logo.gif this gives /opt/app/images/logo.gif; on
        // Windows the absolute form is turned back to forward slashes.
        String tmp = mainPath + "/" + path;

        tmp = (new java.io.File(tmp)).getAbsolutePath();
        tmp = tmp.replace('\\', '/');

        return tmp;
    }
    /**
     * Both are cached on first use; isJnlp stays null until isJnlp() runs.
     */
    private static BasicService basicService;
    private static Boolean isJnlp;
    /**
     * The service is looked up once; the result is null when not running under JNLP, or when the
     * lookup threw.
     */
    public static BasicService getBasicService(){
        if(isJnlp()){
            if (basicService == null) {
                try {
                    basicService = (BasicService) ServiceManager.lookup("javax.jnlp.BasicService");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return basicService;
        } else
            return null;
    }

    public static synchronized boolean isJnlp() {
        if(isJnlp == null){
            // Checking that the class exists first keeps the JNLP types from being touched where
            // that API is absent. Whether the service lookup succeeds then decides the answer,
            // which is cached for the rest of the JVM's life.
            if (!sellerio.common.util.internal.IOUtil.isClassAvailable("javax.jnlp.ServiceManager")) {
                isJnlp = false;
                return false;
            } else {
                try {
                    ServiceManager.lookup("javax.jnlp.BasicService");
                    isJnlp = true;
                    return true;
                } catch (Exception e) {
                    isJnlp = false;
                    return false;
                }
            }
        } else
            return isJnlp;
    }

    /**
     * Get full path name of a relative path which is in a pak file.
     * @return The full path name.
     */
    public static String getPath(String path, String pakFileName) {

        // Without a pak file this is the plain getPath. Otherwise the pak name is resolved and
        // given a "zip:" prefix unless it already has one in any case, and the entry follows a
        // '?'. Pak data/r.pak, entry a.rpt and main path /opt/app give
        // zip:/opt/app/data/r.pak?a.rpt.
        if (pakFileName == null) {
            return getPath(path);
        }
        if (!pakFileName.toLowerCase().startsWith("zip:")) {
            pakFileName = "zip:" + getPath(pakFileName);
        }
        return pakFileName + '?' + path;

    }

    /**
     * Get full path name of a relative path which is in a pak file.
     * @return The full path name.
     */
    public static String getPath(String path, String pakFileName, String prefix) {

        // Same form as the two-argument version, but the entry is the prefix (null counts as
        // empty) followed by QbUtil.getFileNameForPak applied to path.
        if (pakFileName == null) {
            return getPath(path);
        }
        if (!pakFileName.toLowerCase().startsWith("zip:")) {
            pakFileName = "zip:" + getPath(pakFileName);
        }
        if (prefix == null) {
            prefix = "";
        }
        return pakFileName + '?' + prefix + QbUtil.getFileNameForPak(path);

    }

    /**
     * A null directory is ignored; a non-null one replaces any cached working directory.
     */
    public static void setInstallDir(String dir) {
        if (dir != null) {
            mainPath = dir;
        }
    }

    public static String getDatabaseURL(String url) {
        String url2 = url.toLowerCase();
        // Server-mode URLs (jdbc:hsqldb:hsql:) name a network database and are kept as they are.
        if (url2.startsWith("jdbc:hsqldb:hsql:")) {
            return url;
        } else if (url2.startsWith("jdbc:hsqldb:")) {
            try {
                // Strips the 12-character "jdbc:hsqldb:" prefix from the original URL, so the path
                // keeps its case even though the test used the lowercase copy, then resolves the
                // rest with getPath.
                url2 = getPath(url.substring(12));
                java.io.File file = new java.io.File(url2 + ".script");
                file = new java.io.File(file.getAbsolutePath());
                // The URL is rewritten only if the database's .script file exists. For
                // jdbc:hsqldb:db/sample with main path /opt/app, /opt/app/db/sample.script must
                // exist for the result to be jdbc:hsqldb:/opt/app/db/sample.
                if (!file.exists()) {
                    return url;
                }
                return "jdbc:hsqldb:" + url2;
            } catch (Exception ex) {
                return url;
            }
        } else {
            return url;
        }
    }

    /**
     * Get the URL of the servlet from the config file if it is using the Servlet service.

     * @param applet The applet calling the client. Used to read the
     * servlet.cfg file from the applet's code base. Pass NULL to
     * get it from the real environment.
     */
    public static void setServletUrl(Applet applet) throws Exception {
        // The locals address and servletContext shadow the static fields of the same names, so the
        // address field is not touched and the context is stored only through setServletContext.
        BufferedReader instream = getInputReader(applet, SERVLET_CFG);

        // Only the first line is used; an empty file makes trim throw, and init catches that.
        String address = instream.readLine().trim();
        instream.close();
        String servletBaseStr = getServletBaseString(address);
        String servletContext = getServletContext(address);
        setConnectServlet(servletBaseStr);
        setServletContext(servletContext);
    }

    public static String getServletBaseString(String servletURL) {
        URL tmp = null;
        try {
            tmp = new URL(servletURL);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        String protocol = tmp.getProtocol();
        String host = tmp.getHost();
        int port = tmp.getPort();
        if (port > 0) {
            return protocol + "://" + host + ":" + port;
        } else {
            return protocol + "://" + host;
        }
    }

    public static String getServletContext(String servletURL) {
        String servletBaseStr = getServletBaseString(servletURL);
        int len = servletBaseStr.length();
        if (len < servletURL.length()) {
            return servletURL.substring(len);
        }
        return servletContext;
    }

    public static String getDefaultGlobalFormat() throws java.io.IOException {
        // Local mode returns the path given to setDefaultGlobalFormat, possibly null; server mode
        // opens a new connection on every call.
        if (!useServer) {
            return defaultGlobalFormatXml;
        }
        return getDefaultFile("globalFormat");
    }

    public static void setDefaultGlobalFormat(String xmlPath) {
        defaultGlobalFormatXml = xmlPath;
    }

    public static String getDefaultFontMapping() throws java.io.IOException {
        if (!useServer) {
            return defaultFontMappingXml;
        } else {
            return getDefaultFile("fontMapping");
        }
    }

    public static void setExportEncoding(String encoding) {
        exportEncoding = encoding;
    }

    public static String getExportEncoding() {
        // A server failure is printed and treated as no value; both null and the empty string then
        // fall back to UTF-8.
        String result;
        if (!useServer) {
            result = exportEncoding;
        } else {
            try {
                result = getDefaultFile("exportEncoding");
            } catch (java.io.IOException e) {
                e.printStackTrace();
                result = null;
            }
        }

        if (result == null || "".equals(result)) {
            return "UTF-8";
        } else {
            return result;
        }
    }

    public static void setDefaultFontMapping(String xmlPath) {
        defaultFontMappingXml = xmlPath;
    }

    /**
     * Local mode reports -1. In server mode the reply must be an integer string, and a null reply
     * makes Integer.parseInt throw NumberFormatException.
     */
    public static int getDefaultHtmlDpi() throws java.io.IOException {
        if (!useServer) {
            return -1;
        }
        String str = getDefaultFile("htmlDpi");
        return Integer.parseInt(str);
    }

    /**
     * Sends one request and reads one reply on a new connection. The request is the
     * DEFAULT_FILES_SLAVE code as a short, then the setting name written by IOUtil.writeString.
     * The reply is a boolean that is true when there is no value, and otherwise is followed by a
     * string read by IOUtil.readString.
     */
    private static String getDefaultFile(String filename)
            throws java.io.IOException {
        IConnection socket = createConnection();
        // The request is built in memory first so its exact length is known.
        java.io.ByteArrayOutputStream bstream = new java.io.ByteArrayOutputStream(
                50);
        java.io.DataOutputStream dout = new java.io.DataOutputStream(bstream);

        dout.writeShort(DEFAULT_FILES_SLAVE);
        IOUtil.writeString(dout, filename);
        try {
            byte[] array = bstream.toByteArray();
            // The length is declared before the body is written.
            socket.setContentLength(array.length);
            socket.getOutputStream().write(array);
            socket.getOutputStream().flush();
        } catch (java.io.IOException e) {
            // On a write failure the connection is closed before the error is rethrown. On the
            // read path it is closed once the reply has been read.
            socket.close();
            throw e;
        }

        try {
            java.io.DataInputStream din = new java.io.DataInputStream(socket.getInputStream());
            boolean isNull = din.readBoolean();
            if (isNull) {
                return null;
            } else {
                return IOUtil.readString(din, true);
            }
        } finally {
            socket.close();
        }
    }

    public static boolean useSingleTableForDistinctParamValue() {
        return useSingleTableForDistinctParamValue;
    }

    public static void setUseSingleTableForDistinctParamValue(boolean state) {
        useSingleTableForDistinctParamValue = state;
    }

    public static void setEnableDataViewInQuickDesigner(boolean enable) {
        enableDataViewInQuickDesigner = enable;
    }

    public static boolean isDataViewInQuickDesignerEnabled() {
        return enableDataViewInQuickDesigner;
    }

    public static void setEnableSaveQueryInQuickDesigner(boolean enable) {
        enableSaveQueryInQuickDesigner = enable;
    }

    public static boolean isSaveQueryInQuickDesignerEnabled() {
        return enableSaveQueryInQuickDesigner;
    }

    /**
     * A4 gives "A4"; every other size, the LETTER default included, gives "LETTER". The first call
     * may contact the server.
     */
    public static String getPaperSizeStr()
    {
       getPageSize();
       if(ServerMessage.pageSize.equals(PageSize.A4)) {
                return "A4";
            } else {
                return "LETTER";
            }
    }

    public static Rectangle getPageSize() {
        // Loaded lazily once. In server mode a failed fetch or a missing setting falls back to
        // LETTER.
        if (pageSize == null) {
            if (useServer) {
                try {
                    String s = getDefaultFile("paperSize");
                    setPaperSize(s);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (pageSize == null) {
                    pageSize = PageSize.LETTER;
                }
            } else {
                pageSize = PageSize.LETTER;
            }
        }
        return pageSize;
    }

    public static short getPaperSize() {
        getPageSize();
        if (ServerMessage.pageSize.equals(PageSize.A4)) {
            return A4_PAPERSIZE;
        } else {
            return LETTER_PAPERSIZE;
        }
    }

    /**
     * Only the exact text "A4" selects A4; "a4", the empty string and any other text give LETTER.
     * A null argument throws NullPointerException, which getPageSize catches before falling back
     * to LETTER.
     */
    public static void setPaperSize(String paperSize) {

        if (paperSize.equals("A4")) {
            pageSize = PageSize.A4;
        } else {
            pageSize = PageSize.LETTER;
        }
    }

    /**
     * getPaperSize is called only to force the lazy load of pageSize; QbUtil.pointsToInch then
     * converts the width from points.
     */
    public static double getPageWidth() {
        getPaperSize();
        return QbUtil.pointsToInch(pageSize.getWidth());
    }

    public static double getPageHeight() {
        getPaperSize();
        return QbUtil.pointsToInch(pageSize.getHeight());
    }

    /**
     * Null, or any agent without "msie ", counts as supporting the format. For MSIE only the
     * single character after "msie " is parsed: "MSIE 6.0" gives 6 and true, "MSIE 5.5" gives 5
     * and false, and a non-digit there makes parseInt throw NumberFormatException.
     */
    public static boolean isDHTMLFormatTransitionalLoose(String userAgent) {

        if (userAgent == null) {
            return true;
        }
        int idx = -1;
        if ((idx = userAgent.toLowerCase().indexOf("msie ")) != -1) {
            int version = Integer.parseInt(userAgent.charAt(idx + 5) + "");
            if (version >= 6) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public static boolean isShowViewPrivilege(){
        return showViewPrivilege;
    }

    public static void setShowViewPrivilege(boolean b){
        showViewPrivilege = b;
    }

    public static Vector getHideReportMenuItems(){
        return hideReportMenuItems;
    }

    public static void setHideReportMenuItems(Vector v){
        hideReportMenuItems = v;
    }

    public static String getOrgUserToken()
    {
        return orgUserToken;
    }

    public static void setOrgUserToken(String token)
    {
        orgUserToken = token;
    }

    public static boolean getQdResizeDefault() {
        return QdResizeToFitContentDefault;
    }

    public static void setQdResizeDefault(boolean b) {
        QdResizeToFitContentDefault = b;
    }

    public static String getQdNullValueHandler() {
        return QdNullValueHandler;
    }

    public static void setQdNullValueHandler(String s) {
        QdNullValueHandler = s;
    }

    public static boolean isDashboardReportSinglePage() {
        return dashboardReportSinglePage;
    }

    public static void setDashboardReportSinglePage(boolean dashboardReportSinglePage) {
        ServerMessage.dashboardReportSinglePage = dashboardReportSinglePage;
    }

    public static boolean isDashboardUseOrigSize() {
        return dashboardUseOrigSize;
    }

    public static void setDashboardUseOrigSize(boolean dashboardUseOrigSize) {
        ServerMessage.dashboardUseOrigSize = dashboardUseOrigSize;
    }

    public static boolean isDashboardUseOrigMargin() {
        return dashboardUseOrigMargin;
    }

    public static void setDashboardUseOrigMargin(boolean dashboardUseOrigMargin) {
        ServerMessage.dashboardUseOrigMargin = dashboardUseOrigMargin;
    }

    public static boolean isDashboardFlashChart() {
        return dashboardFlashChart;
    }

    public static void setDashboardFlashChart(boolean dashboardFlashChart) {
        ServerMessage.dashboardFlashChart = dashboardFlashChart;
    }

    public static boolean isDashboardAnimFlashChart() {
        return dashboardAnimFlashChart;
    }

    public static void setDashboardAnimFlashChart(boolean dashboardAnimFlashChart) {
        ServerMessage.dashboardAnimFlashChart = dashboardAnimFlashChart;
    }

    public static boolean isDashboardAutoRefresh() {
        return dashboardAutoRefresh;
    }

    public static void setDashboardAutoRefresh(boolean dashboardAutoRefresh) {
        ServerMessage.dashboardAutoRefresh = dashboardAutoRefresh;
    }

    public static int getDashboardRefreshInterval() {
        return dashboardRefreshInterval;
    }

    public static void setDashboardRefreshInterval(int dashboardRefreshInterval) {
        ServerMessage.dashboardRefreshInterval = dashboardRefreshInterval;
    }

    public static String getProductVersion()
    {

        return PRODUCT_VERSION;
    }
    private static String forcedSaveDirectory;
    public static String getForcedSaveDirectory(){
        return forcedSaveDirectory;
    }

    public static void setForcedSaveDirectory(String forcedSaveDirectory){
        ServerMessage.forcedSaveDirectory = forcedSaveDirectory;
    }

    /**
     * The admin flag counts only while an organisation user name is set; with orgUserName null
     * this is false, whatever setAdmin stored.
     */
    public static boolean isAdmin(){
        return orgUserName != null && isAdmin;
    }
   public static void setAdmin(boolean isAdmin) {
        ServerMessage.isAdmin = isAdmin;
    }

    public static boolean isSaas() {
        return saas;
    }

    public static void setSaas(boolean saas) {
        ServerMessage.saas = saas;
    }

    private static String extraHeaderName;
    private static String extraHeaderValue;

    /**
     * Name and value are stored as a pair; the two getters return them separately.
     */
    public static void setExtraServletHeader(String headerName, String headerValue) {
        ServerMessage.extraHeaderName = headerName;
        ServerMessage.extraHeaderValue = headerValue;
    }

    public static String getExtraHeaderName() {
        return extraHeaderName;
    }

    public static String getExtraHeaderValue() {
        return extraHeaderValue;
    }

    static {
        // Runs once when the class loads; if the lookup fails, address stays null until init or
        // getDefaultHost sets it.
        try {
            // Default to the loopback address
            address = InetAddress.getByName("127.0.0.1");
        } catch (Exception e) {
        }
        PatchReader.readPatch();
    }
}
