/*
 * Runs the report server as a thread that accepts client connections and hands each one to a
 * MessageThread. The constructor resolves file paths and reads the port, users and SMTP settings
 * from CONFIG_BASE, then binds the listening socket and writes the bound address to SERVER_CFG. It
 * also loads the saved schedules. startServer or initServer must then call prepare, which applies
 * the options, builds the shared ConnectionBuffer and starts worker threads. Many settings are
 * static fields shared by every instance. Each instance keeps the login entries, the file locks
 * keyed by resolved path and the generated page file names that userCheck, checkReadPermission and
 * the cleanup methods read and change.
 */
package sellerio.common.server;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Paths;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JPanel;

import sellerio.common.client.ServerMessage;
import sellerio.common.network.HttpServerConnection;
import sellerio.common.network.IConnection;
import sellerio.common.network.SocketConnection;
import sellerio.common.util.internal.CloseUtils;
import sellerio.common.util.internal.Coder;
import sellerio.common.util.internal.LCKey;
import sellerio.common.util.internal.QbConnection;
import sellerio.common.util.internal.QbDateFormat;
import sellerio.common.util.internal.QbDebug;
import sellerio.common.util.internal.QbUtil;
import sellerio.common.util.internal.ReadDataFile;
import sellerio.common.util.internal.VersioningDataInput;
import sellerio.common.util.internal.VersioningDataOutput;
import sellerio.ext.ListenerManager;
import sellerio.queryproc.ChartDelegate;
import sellerio.reportdesigner.ReportAPI.QbReport;
import sellerio.reportdesigner.report.CSVReport;
import sellerio.reportdesigner.report.PageReport;
import sellerio.scheduler.ScheduleObject;

/**
 * run is the accept loop and keeps going until pleaseStop sets the flag it checks.
 */
public class Server extends Thread {

	/**
	 * The constructor writes this file through writeFiles with the IP address, then the port, then
	 * each host name, one per line.
	 */
	public static final String SERVER_CFG = "espressmanager.cfg";

	// tell getUserInfo to read user information from user file.
	static final int GETUSER = 0;

	/**
	 * Action codes for userCheck; any action other than GETUSER, VERIFY and LOGIN is handled there
	 * as a logout.
	 */
	static final int LOGIN = 1;

	static final int LOGOUT = 2;

	static final int VERIFY = 3;

	// send command to get the .rpt file from server.
	static final int GETSQL = 0;

	// tell server to add another .rpt file into the server.
	static final int ADDSQL = 1;

	// default configuration file name.
	public static final String CONFIG_BASE = "config.txt";

	/**
	 * Only the first line of this file is read, and its whitespace-separated tokens become the
	 * options when no command-line arguments are given.
	 */
	static final String COMMAND_BASE = "ServerCommands.txt";

	// default port no.
	static final int DEFAULT_PORTNO = 22071;

	private static final Logger LOGGER = Logger.getLogger(Server.class.getName());

	
	/**
	 * Keys looked up by readHomeProperty in the loaded properties; which one is used depends on
	 * LCKey.isERES().
	 */
	private static final String ERES_HOME_PROPERTY = "eres.home";
	private static final String EDAB_HOME_PROPERTY = "edab.home";
	
	/**
	 * setPath passes this through getPath. It only appears in messages, because getUsersInfo opens
	 * the file from configDir and CONFIG_BASE.
	 */
	public static String configFile = "userdb/" + CONFIG_BASE;

	// user database directory
	public static String configDir = "userdb";

	// servlet.cfg file location.
	public static String servletCfg = "servlet.cfg";

	// reporting server log file name.
	public static String serverLog = "espressmanager.log";

	// reporting server schedule log
	public static String scheduleLog = "schedule.log";

	// smtp host name
	public static String smtpHostName = "";

	/**
	 * getUsersInfo resets the SMTP settings and then fills them from the sections after [users];
	 * smtpPort stays -1 when no port is read.
	 */
	public static boolean smtpSecure = false;

	public static boolean smtpSSL = false;

	public static int smtpPort = -1;

	public static String smtpUserName = "";

	public static String smtpPassword = "";

	// maximum number of DB connections that this server can access
	public static int nBuffer = 5;

	// object used to periodically clean up the DB connection pool

	public static DBRefresh dbr = null;

	// server UI monitor

	static ServerMonitor sm = null;

	/**
	 * Set by the -monitor option; when false no ServerMonitor is created and every monitor update
	 * is skipped.
	 */
	static boolean showMonitor = true;

	/**
	 * When true, the console print and println helpers write nothing and run does not start the
	 * ServiceThread.
	 */
	static boolean runInBackground = false;

	// organizer server command file.
	static String orgCommand = "WEB-INF/orguserdb/" + COMMAND_BASE;

	// schedule list file

	static String scheduleFile = "userdb/scheduleList.sch";

	/**
	 * Shared pool that prepare builds with nBuffer slots; do_exit closes it.
	 */
	static ConnectionBuffer connectionBuffer;

	/**
	 * Age in milliseconds after which files in the DHTML viewer buffer directory are deleted; 2 *
	 * 3600 * 1000 is 7,200,000 ms, two hours.
	 */
	private static long dhtmlViewerBufferCleanupTime = 2 * 3600 * 1000;

	/**
	 * Age after which cleanupPageFiles drops pageNameTbl entries and deletes their pages; also
	 * 7,200,000 ms by default.
	 */
	private static long pageViewerBufferCleanupTime = 2 * 3600 * 1000;




	/**
	 * Static, and setPath rewrites it to the resolved path plus '/'; it is used only when the
	 * server is started from the organizer.
	 */
	private static String menuRoot = "menus/";

	/**
	 * Age after which cleanupTempFiles deletes files in the temp directory; 12 hours is 43,200,000
	 * ms, and -PageCleanUpTime changes it.
	 */
	long pageCleanupTime = 12 * 3600 * 1000;

	/**
	 * Concurrent-login limit checked by userCheck. It is raised from LCKey only in release builds
	 * and never drops below 1.
	 */
	int maxNoOfUser = 1;

	/**
	 * The working directory; getUsersInfo stops the server when it does not exist, is not a
	 * directory or is not writable.
	 */
	String mainPath;

	/**
	 * Set from the first non-blank line after [webroot], with one trailing slash or backslash
	 * removed.
	 */
	String urlPath;

	/**
	 * One entry per user listed under [users]; an entry's machine field is non-null while a client
	 * is logged in with it.
	 */
	Vector<UserInfo> userInfo = new Vector<UserInfo>();

	/**
	 * Set by -NTservice. It switches do_exit and error logging to console output that starts with
	 * a digit and ends with '\0'.
	 */
	boolean service = false;

	// list of locked file names
	Hashtable<String, String> lockedFiles = new Hashtable<String, String>();

	Hashtable overrideFiles = new Hashtable();

	Hashtable overrideTimeTable = new Hashtable();

	/**
	 * readScheduleList loads this at construction and writeScheduleList saves it in stopServer.
	 */
	Vector<ScheduleObject> scheduleList = new Vector<ScheduleObject>();

	// counter to hold the server message
	int requestNo = 0;

	/**
	 * When true, users are not read from the config file and schedules are neither loaded nor
	 * saved. run starts no worker threads, and userCheck and checkReadPermission apply different
	 * rules.
	 */
	boolean startFromOrganizer = false;

	// server commands from ServerCommands.txt
	Vector<String> serverCommands = new Vector<String>();

	// page file name table
	Hashtable<String, String> pageNameTbl = new Hashtable<String, String>();

	// file log stream
	DataOutputStream logstream = null;

	// for schedule log
	DataOutputStream schlogstream = null;

	/**
	 * Worker threads that run or initServer start and stopAllThread signals to stop.
	 */
	ServiceThread serviceThread;

	RunScheduleThread runScheduleThread;

	CleanupPageFilesTableThread cleanupPageFilesTableThread;

	/**
	 * Relative names until setPath resolves them and adds '/'. Every getPageFileName result starts
	 * with pageFileDirectory, and getPageFileCreateTime depends on that prefix.
	 */
	private String htmlDirectory = "html/";

	private String pageFileDirectory = "pages/";

	private String DHTMLViewerBufferDir = "DViewerBuffer/";

	/**
	 * Read from the [port] section, then replaced by a positive preset port, and finally replaced
	 * by the port the socket actually bound.
	 */
	private int portno;

	private ServerSocket socket;

	/**
	 * Number of current logins, counted against maxNoOfUser.
	 */
	private int currUserNo = 0;

	/**
	 * Changed only through userCounter, under the object lock.
	 */
	private int currThreadNo = 0;

	private int requestIONo = 0;

	private int requestSQLNo = 0;

	private String ipaddress;

	// host name list
	private Vector<String> hostName = new Vector<String>();

	// page file name id
	private int pageNameCt = 0;

	/**
	 * Set by -RequireLogin and also turned on by -QbDesignerPassword; when false, designer logins
	 * are accepted without any check.
	 */
	private boolean qbLoginRequired = false;

	private String qbDesignerPassword = null;

	
	private String schedulerCallBackClass = null;

	
	/**
	 * Created from the -ListenerManagerClass option; it stays null if that class cannot be loaded
	 * or is of the wrong type.
	 */
	private ListenerManager listenerManager = null;

	// limit # of running scheduler threads
	private int exportThreadLimit = -1;


	
	/**
	 * No preset port, host names or IP address, and not started from the organizer, so every
	 * network setting comes from the config file.
	 */
	public Server() {
		this(-1, null, null, false);
	}
	
	/**
	 * This method is to create a Server Object.
	 * 
	 * @param preSetPort --> Port on which the Server would be hosted, if positive.
	 * @param hostNameVec --> Names of the host Machine.
	 * @param ipaddr
	 * @param startFromOrganizer
	 */
	public Server(int preSetPort, Vector<String> hostNameVec, String ipaddr, boolean startFromOrganizer) {
		ServerMessage.useServer = false;
		this.startFromOrganizer = startFromOrganizer;
		mainPath = ServerMessage.getWorkingDirectory();
		// The paths must be resolved and mainPath set before getUsersInfo runs, because it opens
		// the config file from configDir and checks mainPath.
		setPath();
		if (!startFromOrganizer)
			getUsersInfo();

		// read server commands
		readServerCommands();

		// set port no. if one is provided
		if (preSetPort > 0)
			portno = preSetPort;

		// set host name if one is provided
		if (hostNameVec != null)
			hostName = hostNameVec;

		// set ipaddress if one is provided
		if (ipaddr != null)
			ipaddress = ipaddr;

		// fall back to any free port if the configured one is unavailable
		try {

			// Binding order: the configured or preset port first. If that fails for any reason,
			// port 0 asks the system for any free port, and if that also fails do_exit runs.
			socket = new ServerSocket(portno);

		}
		catch (Exception ex) {
			try {
				socket = new ServerSocket(0);
			}
			catch (IOException ex2) {
				do_exit("Can't creat server datagram socket \n !" + ex2.getMessage());
			}
		}

		// The port is read back from the socket, so SERVER_CFG gets the port actually listened on;
		// a request for port 0 is replaced by the port the system assigned.
		portno = socket.getLocalPort();

		// get host name and ip address
		if (ipaddress == null) {
			// With no IP address from the config file or the caller, the local host address and
			// its reverse-looked-up name are used. On failure the loopback address is used and no
			// name is added.
			try {

				ipaddress = InetAddress.getLocalHost().getHostAddress();
				String host = InetAddress.getByName(ipaddress).getHostName();
				hostName.addElement(host);
			}
			catch (Exception ex) {
				println("Unknown host, " + ex.toString() + " use localhost");
				ipaddress = "127.0.0.1";
			}
		}
		if (hostName == null) {
			try {
				String host = InetAddress.getLocalHost().getHostName();
				hostName.addElement(host);
			}
			catch (Exception ex) {
				println("Unknown host name, " + ex.toString() + " use ip address");
				hostName.addElement(ipaddress);
			}
		}

		// In release builds the limit comes from LCKey and is raised to at least 1; in other
		// builds it stays 1.
		if (ServerMessage.isReleaseVersion()) {
			LCKey.isValidServer();
			maxNoOfUser = LCKey.getMaxNoOfUser();
			if (maxNoOfUser <= 1) {
				maxNoOfUser = 1;
			}
			// no such limitation with organizer by far
			if (!startFromOrganizer) {
				println("Max Number Of Concurrent Developers : " + maxNoOfUser);
				println("Max Number Of CPU : " + LCKey.getMaxNoOfCPU());
			}
		}

		// An error recorded by LCKey stops construction in every build, not only in release
		// builds.
		if (LCKey.getError() != null)
			throw new IllegalArgumentException(LCKey.getError());

		// modify the espressmanager.cfg to add ip address and host name of
		// server
		writeFiles(SERVER_CFG, ipaddress, portno + "", hostName);

		// In servlet mode servlet.cfg gets a single line: the connect servlet joined with the
		// servlet context.
		if (ServerMessage.isServlet()) {
			writeFiles(servletCfg, ServerMessage.getConnectServlet() + ServerMessage.getServletContext(), null, null);
		}
		// Organizer starts also write the address file under the menus directory, and any failure
		// there is ignored.
		if (startFromOrganizer) {
			try {
				writeFilesNoErrorCheck(menuRoot + SERVER_CFG, ipaddress, portno + "", hostName);
			}
			catch (Exception ex) {
			}
		}

		DataSlave.queryProcFactory = new ChartDelegate();
		
		// If loading fails, scheduleList keeps its empty initial value and the server still
		// starts.
		try

		{
			// read schedule list
			readScheduleList();
		}
		catch (Exception ex) {

		}

	}
	
	

	/**
	 * This method returns the DHTML viewer clean up buffer time to clean the temp files
	 * @return
	 */
	public static long getCleanupIntervalForDHTMLViewerBuffer() {
		return dhtmlViewerBufferCleanupTime;
	}

	/**
	 * This methods sets the DHTML clean up buffer time to clean the temp files
	 * @param interval
	 */
	public static void setCleanupIntervalForDHTMLViewerBuffer(long interval) {
		dhtmlViewerBufferCleanupTime = interval;
	}

	/**
	 * This Method returns the PageViewer clean up buffer time to clean the temp file.
	 * @return
	 */
	public static long getCleanupIntervalForPageViewerBuffer() {
		return pageViewerBufferCleanupTime;
	}

	/**
	 * This methods sets the PageViewer clean up buffer time to clean the temp file.
	 * @param interval
	 */
	public static void setCleanupIntervalForPageViewerBuffer(long interval) {
		pageViewerBufferCleanupTime = interval;
	}

	public static String getUserLanguage() {
		return System.getProperty("user.language");
	}

	public static String getSystemProperty(String key) {
		return System.getProperty(key);
	}

	/**
	 * The console line is skipped in background mode, but this overload always writes the text to
	 * the server log as well.
	 */
	static void println(Server server, String text) {
		if (!runInBackground) {
			System.out.println(text);
		}
		server.writeLog(text);
	}

	static void println(byte b) {
		if (!runInBackground) {
			System.out.println(b);
		}
	}

	static void println(int i) {
		if (!runInBackground) {
			System.out.println(i);
		}
	}

	static void println(String text) {
		if (!runInBackground) {
			System.out.println(text);
		}
	}

	static void print(Server server, String text) {
		if (!runInBackground) {
			System.out.print(text);
		}
		server.writeLog(text);
	}

	static void print(int i) {
		if (!runInBackground) {
			System.out.print(i);
		}
	}

	static void print(char b) {
		if (!runInBackground) {
			System.out.print(b);
		}
	}

	static void print(String text) {
		if (!runInBackground) {
			System.out.print(text);
		}
	}

	/**
	 * Prints to the console and appends to the schedule log; failures while writing the schedule
	 * log are ignored.
	 */
	void printToLog(String text) {
		println(text);

		try {
			writeScheduleLog(text);
		}
		catch (Exception ex) {
		}

	}

	public static void main(String argv[]) {

		QbUtil.setWindowsLAF();
		Server sv = new Server();
		startServer(sv, argv);
	}

	/**
	 * prepare must run first, because it parses the options that set showMonitor and
	 * runInBackground and builds the connection buffer before run starts the threads. The
	 * monitor's vThread counter goes up once for the monitor and once for the server thread.
	 */
	public static Server startServer(Server sv, String argv[]) {

		sv.prepare(sv, argv);

		if (showMonitor) {

			sm = new ServerMonitor(sv);

			sm.start();

			sm.smui.vThread++;
		}
		sv.start();
		if (showMonitor)
			sm.smui.vThread++;

		return sv;
	}

	private static void showSyntax() {
		println("Syntax: sellerio.common.server.Server [-help] [-log] [-DBBuffer:nnn]");
		println("            [-DBCleanAll:ddhhmm] [-monitor:ON/OFF] [-runInBackground:ON/OFF]");
		println("            [-recordLimit:nnn] [-RequireLogin] [-QbDesignerPassword:password]");
		println("            [-SchedulerCallBackClass:classname]");
		println("            [-ListenerManagerClass:classname]");
		println("            [-PageCleanUpTime:hhh]");
		println("            [-PageViewerBufferCleanUpTime:hhh]");
		println("            [-DHTMLViewerBufferCleanUpTime:hhh]");
		println("            [-PagingThreshold:nnn] [-MaxFieldSize:nnn]");
		println("            [-PageBufferSize:nnn]");
		println("            [-TotalPageBufferSize:nnn]");
		println("            [-globalFormat:filepath] [-fontMapping:filepath]");
		println("            [-htmlDpi:integer] [-singleTableForDistinctParamValue]");
		println("            [-schedulerThreadLimit:integer]");
		println("            [-debug:debugMode]");
		println("            [-schedulerBuffer:nnn]");
		println("            [-xmlEncoding:Coder]");
		println("            [-queryTimeout:integer]");
		println("            [-disableDataViewInQuickDesigner]");
		println("            [-disableSaveQueryInQuickDesigner]");
		println("            [-ExcelExportFitCell]");
		println("            [-ExcelExportNonNumericFitCell]");
		println("            [-ExcelExportStreaming]");
		println("            [-paperSize:Letter/A4]");
		println("            [-ExportNewlineDelimiter:Windows/Others/System]");
	}

	/**
	 * This method give the Syntax error
	 */
	static void syntaxError() {
		showSyntax();
		// Exits with status 1, except in servlet mode, where control returns to the caller and
		// option parsing continues.
		if (!ServerMessage.isServlet())
			System.exit(1);
	}
	
	/**
	 * This method gives the different options that could be used to run it against the server
	 */
	static void help() {

		showSyntax();
		println("-help:       get this screen");
		println("-log:        create log file for record");
		println("-DBBuffer:   specify nnn unit buffer to speed up database access");
		println("-DBCleanAll: specify buffer refresh interval:                                                ddhhmm means dd days, hh hours and mm minutes");
		println("-monitor:    specify whether to launch server monitor");
		println("-runInBackground:    specify whether to run in background");
		println("-recordLimit:   specify maximum number of records that server can retrieve");

		println("-PagingThreshold:   specify the threshold value (in MB) for enable paging feature " + "(USE FOR PAGEVIEWER/SCHEDULING/ARCHIVE");

		println("-PageBufferSize:   specify page buffer size in memory (in MB) at a time when " + "using paging feature to generate the file " + "(USE FOR PAGEVIEWER/SCHEDULING/ARCHIVE");

		println("-TotalPageBufferSize:   specify total page buffer size in memory (in MB) at a time when using paging feature to generate the file " + "(USE FOR PAGEVIEWER/SCHEDULING/ARCHIVE");

		println("-MaxFieldSize:   specify maximum number of character for record in column " + "when using paging feature to generate the file " + "(USE FOR PAGEVIEWER/SCHEDULING/ARCHIVE");

		println("-globalFormat:filepath: file path to the global format xml file to as default");

		println("-fontMapping:filepath:  file path to the font mapping xml file to use as default");

		println("-RequireLogin:       QbReportDesigner/QbChartDesigner users have to login first before using designer");

		println("-QbDesignerPassword:nnn       QbReportDesigner/QbChartDesigner users have to pass in the preset password, nnn, in their programs before using designer");

		println("-SchedulerCallBackClass:nnn       Server will call back class, nnn, once the scheduled task is done");

		println("-PageCleanUpTime:hhh       change 'temp' directory clean up time hhh means hours");

		println("-DHTMLViewerBufferCleanUpTime:hhh       change 'DViewerBuffer' directory clean up time hhh means hours");

		println("-PageViewerBufferCleanUpTime:hhh       change 'pages' directory clean up time hhh means hours");

		println("-ListenerManagerClass:       set the class for Listener Manager");

		println("-singleTableForDistinctParamValue : whether to use single table to get distinct parameter values");

		println("-schedulerThreadLimit : sets whether to limit number of concurrent running scheduler threads");

		println("-debug:debugMode: sets debug mode to print out debug statements");

		println("-schedulerBuffer:  specify nnn unit buffer to speed up schedule tasks");

		println("-xmlEncoding:  specify xml encoding");

		println("-queryTimeout:  sets the number of seconds the driver will wait for a SQL statement object to execute");

		println("-ExcelExportFitCell: specify if numeric fields in a report exported to Excel format occupy 1 cell or not");

		println("-ExcelExportNonNumericFitCell: specify if non numeric fields in a report exported to Excel format occupy 1 cell or not");

		println("-ExcelExportStreaming: specify if use streaming when export Excel report xlsx");

		println("-paperSize: letter or A4 paper");

		println("-ExportNewlineDelimiter: specify whether the newline delimiter will follow Windows standard (\r\n), Other OS standard (\n), or use the standard set for the current OS.");

		// Like syntaxError, this exits with status 1 only outside servlet mode.
		if (!ServerMessage.isServlet())
			System.exit(1);
	}

	
	/**
	 * Writes a null-terminated string to the stream passed in the arguments
	 * @param out
	 * @param string
	 * @throws IOException
	 */
	public static void writeString(DataOutputStream out, String string) throws IOException {
		// writeBytes keeps only the low byte of each char, and a zero byte ends the string; for
		// example "ab" becomes 0x61 0x62 0x00.
		out.writeBytes(string);
		out.writeByte(0);
	}
	
	/**
	 * This method checks whether the report passed is an XML Report (i.e. not an XMLTable report)
	 * @param url
	 * @return
	 */
	public static boolean isXMLReport(String url) {
		Reader instream = null;
		BufferedReader buffer = null;
		try {
			// file:/ and http:/ locations are escaped with fixUrlString and opened as URLs;
			// anything else is opened as a local file path.
			if (url.toLowerCase().startsWith("file:/") || url.toLowerCase().startsWith("http:/")) {
				url = fixUrlString(url);
				instream = new InputStreamReader(new URL(url).openStream());
			} else
				instream = new FileReader(url);

			buffer = new BufferedReader(instream);
			String tmp = null;
			int count = 0; // check 5 line for (<REPORT NAME)

			// Only the first five lines are searched, ignoring case. A tag on a later line, an
			// empty file or any read failure counts as not an XML report.
			int readCount = 5;
			for (int i = 0; i < readCount; i++) {
				tmp = buffer.readLine();
				if (tmp != null) {
					if (tmp.toUpperCase().indexOf("<REPORT NAME") >= 0) {
						// XML
						count++;
						break;
					}
				} else
					break;
			}
			if (count == 1)
				return true;
			else
				return false;
		} catch (Exception ex) {
		} finally {
			CloseUtils.close(buffer);
			CloseUtils.close(instream);
		}

		boolean result = false; // XMLTable
		return result;
	}

	
	/**
	 * This method escapes special characters in the URL String passed
	 * @param url
	 * @return
	 */
	public static String fixUrlString(String url) {
		// Only strings that start with file:/ or contain :// are escaped; all others are returned
		// unchanged.
		if (url.toLowerCase().startsWith("file:/") || url.indexOf("://") != -1) {
			char[] chars = url.toCharArray();
			StringBuffer buf = new StringBuffer();

			for (char element : chars) {

				switch (element) {
				case '#':
				case '%':
				case '"':
				case '&':
				case '\'':
				case ' ':
				case '+':
				case '<':
				case '>': {
					// Each listed character becomes '%' plus its code in lower-case hex without
					// padding. All of them are 0x20 or above, so two digits always result: ' '
					// gives %20 and '+' gives %2b. '%' is escaped too, so an existing %20 becomes
					// %2520.
					int integer = element;

					integer &= 0xff;
					buf.append("%").append(Integer.toHexString(integer));
				}
					break;
				default:
					buf.append(element);
				}
			}
			return buf.toString();
		} else
			return url;
	}
	

	/**
	 * This method reads the Home Property for the Server.
	 * @return
	 */
	public static String readHomeProperty() {
		String configDirectoryKey = "sellerio.properties.url";

		// Check file at specific location.

		String homeConfigDirName = System.getProperty(configDirectoryKey);

		String sellerioProp = "sellerio.properties";

		InputStream is = null;

		// The system property may name the file itself or its directory. A directory value "conf"
		// gets the file separator and the file name appended, while "conf/" gets only the name
		// appended.
		if (homeConfigDirName != null) {
			String fullPath = null;
			if (homeConfigDirName.endsWith(sellerioProp))
				fullPath = homeConfigDirName;
			else {

				if (homeConfigDirName.endsWith("\\") || homeConfigDirName.endsWith("/")) {
					fullPath = homeConfigDirName + sellerioProp;
				} else {
					fullPath = homeConfigDirName + System.getProperty("file.separator") + sellerioProp;
				}

			}

			File sellerioProperties = new File(fullPath);

			if (sellerioProperties.exists() && sellerioProperties.isFile()) {

				try {
					is = new FileInputStream(sellerioProperties);
				} catch (FileNotFoundException ex) {
				}
			}
		}

		// The classpath root is used when the property is unset or the named file is missing or
		// cannot be opened.
		if (is == null)
			is = Server.class.getResourceAsStream("/sellerio.properties");

		if (is == null)
			return null;

		Properties props = new Properties();

		try {
			props.load(is);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		// Returns null when no properties could be loaded or the chosen key is absent.
		if (LCKey.isERES())
			return props.getProperty(ERES_HOME_PROPERTY);
		else
			return props.getProperty(EDAB_HOME_PROPERTY);

	}

	public String getSchedulerCallBackClass() {
		return schedulerCallBackClass;
	}

	public ListenerManager getListenerManager() {
		return listenerManager;
	}

	/**
	 * A name is the page directory, the current time in milliseconds, '_' and a counter that runs
	 * 1 to 999 and then 0; the 1000th call gives counter 0. The counter keeps up to 1000 names
	 * created in the same millisecond apart.
	 */
	public String getPageFileName() {
		pageNameCt++;
		pageNameCt %= 1000;
		return pageFileDirectory + System.currentTimeMillis() + "_" + pageNameCt;
	}

	/**
	 * The same key returns the same name until cleanupPageFiles removes the entry as expired.
	 */
	public String getPageFileName(String key) {
		Object val = pageNameTbl.get(key);
		if (val != null)
			return (String) val;
		else {
			String sval = getPageFileName();
			pageNameTbl.put(key, sval);
			return sval;
		}
	}

	public byte[] toByteArray(String fileName) throws Exception {
		// The array is sized from available() and filled by a single read call.
		DataInputStream fstream = new ReadDataFile().getInputStream(fileName);
		int length = fstream.available();

		byte barray[] = new byte[length];
		fstream.read(barray, 0, length);

		return barray;
	}

	void cleanupdhtmlViewerBuffer() {
		QbDebug.println(6, "Delete all the expired files in 'DViewerBuffer' directory");
		File dir = new File(getPath(DHTMLViewerBufferDir));
		long curtime = System.currentTimeMillis();
		long time;
		File[] listFile = dir.listFiles();
		for (File element : listFile) {
			time = element.lastModified();
			// A file is deleted once its age reaches the threshold. With the two-hour default, a
			// file last modified 3 hours ago (10,800,000 ms) is deleted and one modified 1 hour
			// ago is kept.
			if ((curtime - time) >= dhtmlViewerBufferCleanupTime)
				try {
					element.delete();
				}
				catch (Exception ex) {
				}
		}

	}

	void cleanupPageFiles() {
		if (pageNameTbl == null) {
			cleanupTempFiles();
			return;
		}
		// Entries can be removed during this walk because Hashtable key enumerations are not
		// fail-fast.
		Enumeration<String> key = pageNameTbl.keys();
		long curtime = System.currentTimeMillis();
		long time;
		while (key.hasMoreElements()) {
			Object id = key.nextElement();
			String val = pageNameTbl.get(id);
			try {
				// The age comes from the timestamp inside the page name, not from the file system.
				// A name that cannot be parsed gives 0, so it always counts as old enough and is
				// removed.
				time = getPageFileCreateTime(val);

				if ((curtime - time) >= pageViewerBufferCleanupTime) {
					pageNameTbl.remove(id);
					PageReport.deleteAllPages(val);
				}

			}
			catch (Exception ex) {
				pageNameTbl.remove(id);
				PageReport.deleteAllPages(val);
			}
		}

		// Temp files are cleaned on every pass, after the page table.
		cleanupTempFiles();

	}

	public long getPageCleanupTime() {
		return pageCleanupTime;
	}

	public void setPageCleanupTime(long cleanupTime) {
		pageCleanupTime = cleanupTime;
	}

	long getPageFileCreateTime(String val) throws Exception {

		try

		{
			// Parses the text between the page directory prefix and the next '_', so the prefix
			// plus "123_7" gives 123. Any failure returns 0 instead of throwing.
			return Long.parseLong(val.substring(pageFileDirectory.length(), val.indexOf('_', pageFileDirectory.length())));
		}
		catch (Exception ex) {
			return 0;
		}

	}

	void cleanupTempFiles() {
		QbDebug.println(6, "Delete all the expired files in 'TEMP' directory");
		File dir = new File(getPath(ServerMessage.getTempDirectory()));
		long curtime = System.currentTimeMillis();
		long time;
		File[] listFile = dir.listFiles();
		for (File element : listFile) {
			time = element.lastModified();
			// Temp files use pageCleanupTime, not the page viewer buffer time.
			if ((curtime - time) >= pageCleanupTime)
				try {
					element.delete();
				}
				catch (Exception ex) {
				}
		}
	}

	/**
	 * Unlike the cleanup methods, the deleteAll methods ignore file age. If the directory is
	 * missing, listFiles returns null and the exception that follows is swallowed by the catch.
	 */
	void deleteAllPageFiles() {
		try

		{
			File dir = new File(pageFileDirectory);
			File[] listFile = dir.listFiles();
			for (File element : listFile) {
				element.delete();
			}

		}
		catch (Exception ex) {
		}

		deleteAllTempFiles();
	}

	void deleteAllTempFiles() {
		try {
			QbDebug.println(6, "Delete all the files in 'TEMP' directory");
			File dir = new File(getPath(ServerMessage.getTempDirectory()));
			File[] listFile = dir.listFiles();
			for (File element : listFile) {
				element.delete();
			}

		}
		catch (Exception ex) {
		}
	}

	void deleteAllDHTMLViewerFiles() {
		QbDebug.println(6, "Delete all the files in 'DViewerBuffer' directory");
		try

		{
			File dir = new File(DHTMLViewerBufferDir);
			File[] listFile = dir.listFiles();
			for (File element : listFile) {
				element.delete();
			}

		}
		catch (Exception ex) {
		}
	}

	public ConnectionBuffer getConnectionBuffer() {
		return connectionBuffer;
	}

	public void setConnectionBuffer(ConnectionBuffer cb) {
		connectionBuffer = cb;
	}

	public String getHTMLDirectory() {
		return htmlDirectory;
	}

	public String getPath(String path) {
		return ServerMessage.getPath(path);
	}

	/**
	 * The path of a file name as getPath resolves it, refused when it leads out of the folder that
	 * getPath resolves folderName to ("" for the server's own folder).
	 */
	String getPathInside(String fileName, String folderName) throws IOException {
		// Both paths are normalized, which removes '..' segments before they are compared.
		// Path.startsWith compares whole name elements, so folder /a/b does not contain /a/bc. The
		// folder itself is refused too, so only entries below it pass.
		java.nio.file.Path path = Paths.get(getPath(fileName)).normalize();
		java.nio.file.Path folder = Paths.get(getPath(folderName)).normalize();
		if (path.equals(folder) || !path.startsWith(folder))
			throw new IOException("Access denied to file " + fileName);
		return path.toString();
	}

	String getDatabaseURL(String url) {
		String url2 = url.toLowerCase();
		// For jdbc:hsqldb: URLs the 12-character prefix is cut off and the rest is resolved with
		// getPath. The resolved URL is used only when that path plus ".script" exists, so
		// jdbc:hsqldb:data/db is rewritten only if data/db.script is found. The path keeps its
		// original case because it is cut from url.
		if (url2.startsWith("jdbc:hsqldb:")) {
			url2 = getPath(url.substring(12));
			File file = new File(url2 + ".script");
			file = new File(file.getAbsolutePath());
			if (file.exists())
				return "jdbc:hsqldb:" + url2;
			else
				return url;
		} else
			return url;
	}


	/**
	 * This method set the Path for the files.
	 */
	void setPath() {
		// The static fields are rewritten in place, so each new Server applies getPath again to
		// the value the previous one left. Directories get a trailing '/' so names can be appended
		// directly.
		menuRoot = getPath(menuRoot) + "/";

		configFile = getPath(configFile);
		configDir = getPath(configDir);
		orgCommand = getPath(orgCommand);
		scheduleFile = getPath(scheduleFile);
		servletCfg = getPath(servletCfg);
		serverLog = getPath(serverLog);
		scheduleLog = getPath(scheduleLog);

		htmlDirectory = getPath(htmlDirectory) + "/";
		pageFileDirectory = getPath(pageFileDirectory) + "/";

		// The temp directory is resolved the same way and stored back in ServerMessage, where the
		// temp cleanup methods read it.
		String tempDir = ServerMessage.getTempDirectory();
		tempDir = getPath(tempDir) + "/";
		ServerMessage.setTempDirectory(tempDir);
	}

	
	/* Method to write major configuration file into main directory */
	void writeFilesNoErrorCheck(String filename, String first, String second, Vector<String> hostNames) throws Exception {
		FileOutputStream fstream = null;
		// Same layout as writeFiles, but every exception goes to the caller and nothing exits.
		QbUtil.checkExtensionsBlacklist(filename);
		fstream = new FileOutputStream(getPath(filename));
		DataOutputStream dout = new DataOutputStream(fstream);
		if (first != null)
			dout.writeBytes(first + "\n");
		if (second != null)
			dout.writeBytes(second + "\n");
		if (hostNames != null) {
			for (int i = 0; i < hostNames.size(); i++) {
				dout.writeBytes(hostNames.elementAt(i) + "\n");
			}
		}
		fstream.close();

	}

	/* Method to write major configuration file into main directory */
	void writeFiles(String filename, String first, String second, Vector<String> hostNames) {
		FileOutputStream fstream = null;
		// A failure closes the listening socket and goes through do_exit, so this may run only
		// after the socket exists, as it does in the constructor.
		try {
			QbUtil.checkExtensionsBlacklist(filename);
			fstream = new FileOutputStream(getPath(filename));
		}
		catch (IOException ex) {
			try {
				socket.close();
			}
			catch (IOException ex2) {
			}
			do_exit("Failed to create file : " + getPath(filename) + ".\n" + ex.toString());
		}
		try {
			// The lines are first, second and then each host name, each ending in \n, and null
			// parts are skipped; writeFiles(servletCfg, x, null, null) gives one line.
			DataOutputStream dout = new DataOutputStream(fstream);
			if (first != null)
				dout.writeBytes(first + "\n");
			if (second != null)
				dout.writeBytes(second + "\n");
			if (hostNames != null) {
				for (int i = 0; i < hostNames.size(); i++) {
					dout.writeBytes(hostNames.elementAt(i) + "\n");
				}
			}
		}
		catch (IOException ex) {
			try {
				socket.close();
			}
			catch (IOException ex2) {
			}
			do_exit("Failed to write to configuration file.\n" + ex.getMessage());
		}

		if (fstream != null) {
			try {
				fstream.close();
			}
			catch (IOException ex) {
				do_exit("Failed to close configuration file.\n" + ex.getMessage());
			}
		}

	}

	/**
	 * Always returns true; its only effect is changing currThreadNo under the lock.
	 */
	synchronized boolean userCounter(boolean increase) {
		if (increase)
			currThreadNo++;
		else
			currThreadNo--;
		return true;
	}

	/**
	 * Count-only variant. ADDSQL takes a slot while currUserNo is below maxNoOfUser; any other
	 * action frees one, never going below 0, and starts a ReleaseFileSlave for the machine. It
	 * returns null on success and a message when the limit is reached, and organizer starts skip
	 * every check.
	 */
	synchronized String userCheck(int action, String machine) {
		if (startFromOrganizer)
			return null;

		if (action == ADDSQL) {
			if (currUserNo < maxNoOfUser) {
				currUserNo++;
				return null;
			} else {
				return "This version of EspressManager supports " + maxNoOfUser + " concurrent users only ! \n Please restart the EspressManager\n if one or more client machine crashed before the user logged out.";
			}
		}
		if (currUserNo > 0)
			currUserNo--;
		new ReleaseFileSlave(this, machine).start();
		return null;
	}

	synchronized String userCheck(int action, String user, String password, String machine, int slavetype) {

		return userCheck(action, user, password, false, machine, slavetype);
	}

	/**
	 * Returns null to accept and an error text to refuse, except that GETUSER returns the user
	 * list and VERIFY returns "OK". It is synchronized, so userInfo entries and currUserNo change
	 * atomically with respect to the other synchronized methods.
	 */
	synchronized String userCheck(int action, String user, String password, boolean isFromQbDesigner, String machine, int slavetype) {

		if (action == GETUSER) {
			// Lists only the users who are logged in, one per line, with user, machine and login
			// time separated by tabs.
			String list = "";
			for (int i = 0; i < userInfo.size(); i++) {
				UserInfo info = userInfo.elementAt(i);
				if (info.machine == null)
					continue;
				String name = info.user;
				list += name + "\t" + info.machine + "\t" + info.time + "\n";
			}
			return list;
		}

		// allow all actions if verifying a connection

		if (action == VERIFY)
			return "OK";

		if (action == LOGIN)

		{
			// Organizer logins not from the designer, and designer logins without -RequireLogin,
			// are accepted at once. When a designer password is set, it alone decides designer
			// logins. With -RequireLogin but no password, the login falls through to the user list
			// below.
			if ((startFromOrganizer && !isFromQbDesigner) || (isFromQbDesigner && !qbLoginRequired))
				return null;

			// when QbReportDesigner/QbChartDesigner users have to pass in the
			// preset QbReportDesigner/QbChartDesigner password before using
			// designer from their program
			// make sure QbReportDesigner/QbChartDesigner password is given
			else if (isFromQbDesigner && qbDesignerPassword != null) {
				if (qbDesignerPassword.equals(password)) // verified
					return null;
				else
					return "Invalid QbDesigner password !\nAccess denied.";
			}
		} else {
			// A logout frees the first entry bound to this machine, lowers the count and starts a
			// ReleaseFileSlave for that machine. A machine that is not found changes nothing.
			for (int i = 0; i < userInfo.size(); i++) {
				UserInfo info = userInfo.elementAt(i);
				if (info.machine != null && info.machine.equals(machine)) {
					info.machine = null;
					info.loggedin = false;
					currUserNo--;
					new ReleaseFileSlave(this, machine).start();
					break;
				}
			}
			return null;
		}

		for (int i = 0; i < userInfo.size(); i++) {

			Date newtime;

			UserInfo info = userInfo.elementAt(i);

			if (!info.user.equals(user))
				continue;

			// A wrong password is accepted only for "guest", and only in an evaluation or
			// LCKey.isFree() build or when the stored password is empty. A guest with stored
			// password "" can therefore log in with any text, while every other user must match
			// exactly.
			if (!info.password.equals(password) && (!(ServerMessage.isEvalVersion() || LCKey.isFree() || info.password.isEmpty()) || !info.user.equals("guest"))) {
				return "Invalid user ID or password !\nAccess denied.";
			}

			// A free entry takes a slot only while one is left under maxNoOfUser.
			if (info.machine == null) {

				if (currUserNo >= maxNoOfUser) {
					return "This version of EspressManager supports " + maxNoOfUser + " concurrent users only ! \n Please restart the EspressManager\n if one or more client machine crashed before the user logged out.";
				} else {
					info.machine = machine;
					currUserNo++;
					info.time = new Date();
					info.loggedin = true;
					new ReleaseFileSlave(this, machine).start();
					return null;
				}

			}

			// Logging in again from the same machine only refreshes the time and takes no extra
			// slot.
			if (info.machine.equals(machine)) {
				info.time = new Date();
				info.loggedin = true;
				new ReleaseFileSlave(this, machine).start();
				return null;
			}

			// Under those same conditions, another machine may take over the guest entry without
			// taking a new slot.
			if ((ServerMessage.isEvalVersion() || LCKey.isFree() || info.password.isEmpty()) && info.user.equals("guest")) {

				info.machine = machine;
				info.time = new Date();
				info.loggedin = true;
				new ReleaseFileSlave(this, machine).start();
				return null;
			}

			newtime = new Date();

			// After 3,600,000 ms, the old machine's locks are released and the entry moves to the
			// new machine. currUserNo does not change because the slot passes over.
			if ((newtime.getTime() - info.time.getTime()) > 60 * 60 * 1000) {
				// auto-logout user whose login session has expired after 1
				// hour.
				new ReleaseFileSlave(this, info.machine).start();
				info.machine = machine;
				info.time = newtime;
				info.loggedin = true;
				new ReleaseFileSlave(this, machine).start();
				return null;
			}

			// A '__' suffix is cut from the machine for the message, so "pc7__3" shows as "pc7". A
			// '__' at the very start is kept, because loc must be above 0.
			String machineName = info.machine;
			// get machine name, if it exists
			int loc = machineName.lastIndexOf("__");
			if (loc > 0)
				machineName = machineName.substring(0, loc);

			// this user has already logged in from another machineName
			// block it
			return "The user is already logged on from " + machineName + "!\nIf this client machine crashed before the user had a chance to log out,\n please reset the server or try again after 60 minutes.";
		}

		// Reached only when no entry has this user name.
		return "Invalid user ID or password !\nAccess denied.";
	}

	/**
	 * Signals the schedule, cleanup, service and DB refresh threads to stop without waiting for
	 * them. Then it deletes all page, temp and DHTML viewer buffer files whatever their age.
	 */
	public void stopAllThread() {

		if (runScheduleThread != null)
			runScheduleThread.pleaseStop();
		if (cleanupPageFilesTableThread != null)
			cleanupPageFilesTableThread.pleaseStop();
		if (serviceThread != null)
			serviceThread.threadExit();
		if (dbr != null)
			dbr.pleaseStop();
		deleteAllPageFiles();
		deleteAllDHTMLViewerFiles();
	}

	/**
	 * Forwards to runScheduleThread, which exists only after run or initServer has started it.
	 */
	public void scheduleFinished(ExportThread et) {
		runScheduleThread.scheduleFinished(et);
	}

	/**
	 * Outside service mode, prints the message, closes the connection buffer and exits with status
	 * 0; in servlet mode control returns to the caller. In service mode, the message goes to the
	 * console after a '2' and ends with '\0', and only the service thread is stopped.
	 */
	void do_exit(String message) {
		if (!service) {
			if (message != null) {
				println(message);

			}
			if (getConnectionBuffer() != null)
				getConnectionBuffer().close();

			if (!ServerMessage.isServlet()) {
				System.exit(0);
			}
		} else {

			if (message != null) {
				print('2');

				// append end of string
				println(message + '\0');

			} else
				println(51);
			if (serviceThread != null)
				serviceThread.threadExit();
		}

	}

	@Override
	public void run() {
		// In organizer mode this starts no worker threads; it only runs the accept loop.
		requestNo = 0;

		if (!startFromOrganizer) {
			if (!runInBackground) {
				serviceThread = new ServiceThread(this);
				serviceThread.start();
			}
			runScheduleThread = new RunScheduleThread(this);
			runScheduleThread.start();
			cleanupPageFilesTableThread = new CleanupPageFilesTableThread(this);
			cleanupPageFilesTableThread.start();
		}

		if (showMonitor && sm != null)
			sm.smui.vThread++;

		writeLog("Open connection using IP " + ipaddress + " , port no " + portno + "\n");

		// Each pass handles one accepted connection. If accept fails, the failure is logged and
		// the loop waits again. Any other Exception or Error is logged, so one bad request does
		// not end the loop.
		while (!pleaseStop) {
			requestNo++;
			try

			{
				writeLog("[" + requestNo + "] Waiting for request...\n");

				Socket client_socket;

				try

				{

					client_socket = socket.accept();

				}
				catch (IOException ex) {
					writeLog("Failed to accept incoming request.\n" + ex.getMessage(), true);
					continue;
				}

				BufferedInputStream bin = new BufferedInputStream(client_socket.getInputStream());

				// peek at the first bytes to tell HTTP (POST/GET) from raw socket requests
				boolean isHTTP = true;
				// mark(4) lets up to four bytes be read and then undone with reset. Only "POST"
				// with all four letters, or "GET", at the start counts as HTTP: "GETX" is HTTP,
				// while "POSX" and "PUT " are not.
				bin.mark(4);
				int b1 = bin.read();
				int b2 = 0;
				int b3 = 0;
				int b4 = 0;
				if (b1 == 'P') {
					b2 = bin.read();
					if (b2 != 'O')
						isHTTP = false;
					else {
						b3 = bin.read();
						if (b3 != 'S')
							isHTTP = false;
						else {
							b4 = bin.read();
							if (b4 != 'T')
								isHTTP = false;
						}
					}
				} else if (b1 == 'G') {
					b2 = bin.read();
					if (b2 != 'E')
						isHTTP = false;
					else {
						b3 = bin.read();
						if (b3 != 'T')
							isHTTP = false;
					}
				} else
					isHTTP = false;

				// push back the bytes to allow further reading
				bin.reset();

				// reset has rewound the stream, so the chosen connection reads the request from
				// its first byte, and each connection runs in its own MessageThread.
				if (isHTTP) {
					writeLog("HTTP request received\n");
					new MessageThread(Server.this, new HttpServerConnection(client_socket, bin), requestNo).start();
				} else {
					writeLog("Socket request received\n");
					new MessageThread(Server.this, new SocketConnection(client_socket, bin), requestNo).start();
				}

				if (showMonitor && sm != null) {
					sm.smui.vIO_request++;
				}
			}
			catch (Exception ex) {
				writeLog("[" + requestNo + "] " + ex.toString());
			}
			catch (Error err) {
				writeLog("[" + requestNo + "] " + err.toString());
			}

		}
	}

	/**
	 * Handles the connection on the caller's thread instead of starting a MessageThread, tagged
	 * with the current requestNo.
	 */
	public void processMessage(IConnection conn) {
		new MessageThread(Server.this, conn, requestNo).processMessage();
	}

	// skip lines until the given section heading has been read
	public void getSectionHeading(BufferedReader in, String heading) {
		// Lines are trimmed and consumed until one equals the heading, ignoring case. If the
		// heading is missing, the reader ends up at end of input and the following reads return
		// null.
		try {
			String line = null;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				
				if (line == null || line.equals("") || line.equals(" "))
				{ continue; }
			
				else if (!line.equalsIgnoreCase(heading))
					continue;
				else {
					break;
				}
			}
			return;
		}
		catch (Exception ex) {
			do_exit("Failed to get section heading " + heading + " from the configuration file.\n");
		}
	}

	void readScheduleList() throws Exception {
		if (startFromOrganizer)
			return;
		File fFile = new File(scheduleFile);
		if (!fFile.exists())
			return;
		FileInputStream fstream = new FileInputStream(fFile);

		DataInputStream din = new DataInputStream(fstream);

		VersioningDataInput in = new VersioningDataInput(din, (short) 148);

		// read version
		int readIn = in.readInt();
		int version = 0, size = 0;
		if (readIn == -1) {
			version = in.readInt();
			size = in.readInt();
		}
		else {
			size = readIn;
			version = ServerMessage.getVersion();
		}

		Vector<ScheduleObject> vec = new Vector<ScheduleObject>();

		for (int i = 0; i < size; i++) {

			vec.addElement(ScheduleObject.read(in, version));

		}
		din.close();
		fstream.close();
		// The list is replaced only after every object has been read, so a failure part way
		// through leaves the previous list in place.
		scheduleList = vec;
	}

	void writeScheduleList() throws Exception
	{
		if (startFromOrganizer)
			return;
		File fFile = new File(scheduleFile);

		FileOutputStream fstream = new FileOutputStream(fFile);

		DataOutputStream dout = new DataOutputStream(fstream);

		VersioningDataOutput out = new VersioningDataOutput(dout);

		// write identifier to indicate version number is here

		out.writeInt(-1);

		// Always writes the newer layout that readScheduleList detects: -1, then 148 as the
		// version, then the count.
		out.writeInt(148);

		out.writeInt(scheduleList.size());

		for (int i = 0; i < scheduleList.size(); i++) {
			ScheduleObject schObj = scheduleList.elementAt(i);

			schObj.write(out);
		}

		dout.close();
		fstream.close();

	}

	void readServerCommands() {

		// The file in configDir is used first; the organizer's copy is read only when the first
		// gives no line. Tokens are split on whitespace, so an option value cannot contain spaces.
		File fFile = new File(configDir, COMMAND_BASE);
		String line = readLineFromFile(fFile);

		if (line == null) {
			fFile = new File(orgCommand);
			line = readLineFromFile(fFile);
		}

		if (line != null) {
			StringTokenizer st = new StringTokenizer(line);

			while (st.hasMoreTokens()) {
				String token = st.nextToken();

				// Tokens that orgCommandOnly marks are dropped and never reach prepare.
				if (!orgCommandOnly(token))
					serverCommands.addElement(token);

			}
		}

	}

	/**
	 * Returns the first line, or null when the file is missing, cannot be read or is empty.
	 */
	String readLineFromFile(File fFile) {
		String line = null;
		FileInputStream fstream = null;
		BufferedReader din = null;

		try {
			fstream = new FileInputStream(fFile);

			din = new BufferedReader(new InputStreamReader(fstream));

			line = din.readLine();

		}
		catch (IOException e) {

		}
		finally {
			CloseUtils.close(din);
			CloseUtils.close(fstream);
		}
		return line;
	}

	// rewrite the plain-text user passwords of config.txt in encoded form
	private void updateConfigFile() throws Exception {
		// In servlet mode, when LCKey.isERES() and LCKey.isDashboard() are both false, the copy
		// found on the classpath under /userdb is rewritten instead, if its URL converts to a
		// file.
		File inFile = new File(configDir, CONFIG_BASE);

		if (ServerMessage.isServlet() && !LCKey.isERES() && !LCKey.isDashboard()) {
			try

			{
				URL url = Server.class.getResource("/userdb/" + CONFIG_BASE);
				if (url != null) {
					inFile = Paths.get(url.toURI()).toFile();
				}
			}
			catch (URISyntaxException e) {
				inFile = new File(configDir, CONFIG_BASE);
			}

		}

		// Output goes to tempfile.txt in the working directory and replaces the input only after
		// the whole file has been copied.
		File outFile = new File(ServerMessage.getWorkingDirectory(), "tempfile.txt");

		InputStream fis = new FileInputStream(inFile);
		BufferedReader in = new BufferedReader(new InputStreamReader(fis));

		FileOutputStream fos = new FileOutputStream(outFile);
		PrintWriter out = new PrintWriter(fos);

		String thisLine = "";
		String oldPassword = "";
		boolean encodePassword = false;
		int numOfUser = 0;

		while ((thisLine = in.readLine()) != null) {

			thisLine = thisLine.trim();
			// Reaching [smtp host] ends the user section, so that heading and every line after it
			// are copied unchanged.
			if (thisLine.equals("[smtp host]"))
				encodePassword = false;

			// passwords are already encoded
			if (thisLine.equals("{user-name encoded-password}")) {
				// A file that already contains the marker is left as it is.
				out.close();
				in.close();
				return;
			}

			// Inside [users], the marker is written before the first line after the heading. Each
			// "name password" line has its password replaced with Coder.encode of it, so "u1 pw"
			// becomes "u1 " plus Coder.encode("pw"), and a line without a space is copied as is.
			if (encodePassword) {
				if (numOfUser == 0)
					out.println("{user-name encoded-password}");

				String name = "";
				int idx = thisLine.indexOf(' ');

				if (idx > 0) {
					name = thisLine.substring(0, idx);
					oldPassword = thisLine.substring(idx + 1).trim();
					out.println(name + " " + Coder.encode(oldPassword));
				} else
					out.println(thisLine);

				numOfUser++;

			} else {
				if (thisLine.equals("[users]")) {
					encodePassword = true;
				}
				out.println(thisLine);
			}
		}
		out.flush();
		out.close();
		in.close();
		fis.close();
		// The original file is deleted and the temp file is renamed onto its name.
		inFile.delete();
		outFile.renameTo(inFile);

	}

	// get user info from user file
	void getUsersInfo() {
		// Passwords are encoded first so the parse below always sees the encoded layout; a failure
		// there ends through do_exit.
		try {
			updateConfigFile();
		}
		catch (Exception ex) {
			do_exit("Failed to update the configuration file.\n");
		}
		FileInputStream fstream = null;
		try {
			File fFile = new File(configDir, CONFIG_BASE);

			if (ServerMessage.isServlet() && !LCKey.isERES() && !LCKey.isDashboard()) {
				URL url = ServerMessage.class.getResource("/userdb/" + CONFIG_BASE);
				if (url != null) {
					try {
						fFile = Paths.get(url.toURI()).toFile();
					}
					catch (URISyntaxException e) {
						fFile = new File(configDir, CONFIG_BASE);
					}
				}
			}
			fstream = new FileInputStream(fFile);
			BufferedReader din = new BufferedReader(new InputStreamReader(fstream));
			getSectionHeading(din, "[port]");
			// get port no
			int idx, idx2;
			// DEFAULT_PORTNO is the fallback. The first non-blank line after [port] is read as
			// port, then an optional IP address, then optional host names, all separated by
			// commas.
			portno = DEFAULT_PORTNO;

			String line;
			while ((line = din.readLine()) != null) {
				line = line.trim();
				if (line == null || line.equals("") || line.equals(" "))
					continue;

				// maybe def port, ip address, host name
				idx = line.indexOf(',');
				idx2 = line.lastIndexOf(',');
				hostName = new Vector<String>();
				// Host names are taken from the right while more than one comma remains, so they
				// are stored in reverse order. "9000,ip,h1,h2" gives hostName [h2, h1], ipaddress
				// "ip" and port 9000. An empty IP field becomes null, and a port that does not
				// parse falls back to DEFAULT_PORTNO.
				while (idx != idx2) {
					hostName.addElement(line.substring(idx2 + 1).trim());
					line = line.substring(0, idx2);
					idx2 = line.lastIndexOf(',');
				}

				if (idx > 0) {
					ipaddress = line.substring(idx + 1).trim();
					if (ipaddress.equals(""))
						ipaddress = null;
					line = line.substring(0, idx);
				}

				try

				{
					portno = Integer.parseInt(line);
				}
				catch (Exception ex) {
					portno = DEFAULT_PORTNO;
					writeLog("Error in parsing port no, " + ex.toString() + "!\n Use default value " + portno + ".\n");
				}
				break;
			}

			// get web server workspace panel
			File f = null;

			try

			{

				getSectionHeading(din, "[webroot]");

				while ((line = din.readLine()) != null) {

					line = line.trim();

					if (line == null || line.equals("") || line.equals(" "))

						continue;

					// One trailing slash or backslash is removed unless it is the only character,
					// so "/srv/www/" becomes "/srv/www" and "/" is kept.
					if ((line.endsWith("/") || line.endsWith("\\")) && line.length() > 1)

						line = line.substring(0, line.length() - 1);

					urlPath = line;

					break;

				}

				// The existence, directory and write checks below apply to mainPath, the working
				// directory, not to urlPath.
				f = new File(mainPath);

			}

			catch (Exception ex) {

				// Exit server if cannot read web server root directory.
				do_exit("Fail to read information of web server root directory !");

			}

			// Exit server if not exists
			if (!f.exists())

				do_exit("Directory " + mainPath + " does not exist !");

			// Exit server if not directory
			if (!f.isDirectory())

				do_exit(mainPath + " is not a valid directory !");

			// Exit server if not writable
			if (!f.canWrite())

				do_exit("Directory " + mainPath + " is not writable !");

			// start to read in user info

			userInfo = new Vector<UserInfo>();

			try {

				getSectionHeading(din, "[users]");

				while ((line = din.readLine()) != null) {

					line = line.trim();

					if (line == null || line.equals("") || line.equals(" "))

						continue;

					// A bare name gets an empty password, and the marker line from
					// updateConfigFile is skipped. The loop stops at [smtp host] or at end of
					// file.
					idx = line.indexOf(' ');
					if (line.equals("[smtp host]"))
						break;

					if (idx <= 0) {

						userInfo.addElement(new UserInfo(line, ""));
					} else {

						if (!line.equals("{user-name encoded-password}")) {
							userInfo.addElement(new UserInfo(line.substring(0, idx), line.substring(idx + 1).trim()));
						}

					}

				}

			}

			catch (Exception e) {

			}

			// An empty user list is fatal, because the exception leads to do_exit below.
			if (userInfo.size() == 0) {

				throw new IOException("No users information in " + configFile);
			}

			// The SMTP values are reset here, so a file without these sections leaves them at
			// these defaults.
			smtpHostName = "";
			smtpSecure = false;
			smtpSSL = false;
			smtpPort = -1;
			smtpUserName = "";
			smtpPassword = "";

			try {
				// The user loop has already consumed the [smtp host] heading, so the next
				// non-blank line is the host name unless it is the following heading.
				while ((line = din.readLine()) != null) {

					line = line.trim();

					if (line == null || line.equals("") || line.equals(" "))

						continue;

					if (!line.equals("[smtp secured]")) {

						smtpHostName = line;

					}
					break;
				}

				// Each later section is found by its heading and its first non-blank line is
				// taken; if that line is the next heading, the field keeps its default.
				getSectionHeading(din, "[smtp secured]");

				while ((line = din.readLine()) != null) {

					line = line.trim();

					if (line == null || line.equals("") || line.equals(" "))

						continue;

					if (!line.equals("[smtp ssl]")) {

						smtpSecure = line.equalsIgnoreCase("true");

					}
					break;
				}

				getSectionHeading(din, "[smtp ssl]");

				while ((line = din.readLine()) != null) {

					line = line.trim();

					if (line == null || line.equals("") || line.equals(" "))

						continue;

					if (!line.equals("[smtp port]")) {

						smtpSSL = line.equalsIgnoreCase("true");

					}
					break;
				}

				getSectionHeading(din, "[smtp port]");

				while ((line = din.readLine()) != null) {

					line = line.trim();

					if (line == null || line.equals("") || line.equals(" "))

						continue;

					if (!line.equals("[smtp username]")) {

						// A port that is not a number throws, which skips the remaining SMTP
						// sections while keeping the values already read.
						smtpPort = Integer.parseInt(line);

					}
					break;
				}

				getSectionHeading(din, "[smtp username]");

				while ((line = din.readLine()) != null) {

					line = line.trim();

					if (line == null || line.equals("") || line.equals(" "))

						continue;

					if (!line.equals("[smtp password]")) {

						smtpUserName = line;

					}
					break;

				}

				getSectionHeading(din, "[smtp password]");

				while ((line = din.readLine()) != null) {

					line = line.trim();

					if (line == null || line.equals("") || line.equals(" "))

						continue;

					smtpPassword = line;

					break;
				}
			}

			catch (Exception ex) {

				System.out.println("Fail to read information of smtp information !");

			}

			din.close();
			fstream.close();

		}

		catch (Exception ex) {

			try

			{

				if (fstream != null)

					fstream.close();

			}

			catch (Exception ex2) {

			}

			// Any failure in reading closes the file and ends through do_exit with the exception's
			// message.
			do_exit("Failed to read user's database file " + configFile + " under the installation directory : " + ex.getMessage());

		}

	}

	/**
	 * open a file for writing log message.
	 */
	void createLogFile() {
		try {
			// Replaces any existing log. The file is opened only for -log; otherwise writeLog
			// skips it.
			logstream = new DataOutputStream(new FileOutputStream(serverLog));
		} catch (IOException ex) {
			do_exit("Failed to create log file !\n" + ex.getMessage());
		}

	}

	/**
	 * write log message to log file.
	 */
	synchronized void writeLog(String text) {
		writeLog(text, false);
	}

	/**
	 * In service mode, errors also go to the console after a '1' and end with '\0'. The text is
	 * written as given with no newline added, and writeBytes keeps only the low byte of each char.
	 */
	synchronized void writeLog(String text, boolean berror) {
		if (service && berror) {
			print('1' + text + '\0');
		}

		if (showMonitor && sm != null)
			sm.smui.ta.append(text);
		if (logstream != null) {
			try {
				logstream.writeBytes(text);
			} catch (IOException ex) {
				if (!service)
					println("Failed to write log !\n" + ex.getMessage());
			}
		}
	}

	/**
	 * open a file for writing schedule log message.
	 */
	void createScheduleLogFile() {
		try {
			schlogstream = new DataOutputStream(new FileOutputStream(scheduleLog));
		}
		catch (IOException ex) {
			do_exit("Failed to create schedule log file !\n" + ex.getMessage());
		}

	}

	/**
	 * write log message to schedule log file.
	 */
	synchronized void writeScheduleLog(String text) {
		writeScheduleLog(text, false);
	}

	/**
	 * Same routing as writeLog but to the schedule log, with a newline appended to each entry.
	 */
	synchronized void writeScheduleLog(String text, boolean berror) {
		if (service && berror) {
			print('1' + text + '\0');
		}

		if (showMonitor)
			sm.smui.ta.append(text);
		if (schlogstream != null) {
			try {
				schlogstream.writeBytes(text + "\n");
			}
			catch (IOException ex) {
				if (!service)
					println("Failed to write log !\n" + ex.getMessage());
			}
		}
	}

	// increase io request
	synchronized void incRequestIONo() {
		requestIONo++;

	}

	// increase sql request
	synchronized void incRequestSQLNo() {
		requestSQLNo++;
	}

	// remove file
	boolean removeFile(String filename) {
		// Returns true whenever the file existed, whether or not the delete succeeded.
		File f = new File(getPath(filename));
		if (f.exists()) {
			f.delete();
			return true;
		} else
			return false;
	}

	public void shutDownMonitor() {
		if (showMonitor && sm != null && sm.smui != null) {
			sm.smui.vThread--;
			sm.smui.setVisible(false);
			sm.smui.dispose();
		}
	}

	/**
	 * Saves the schedules so the next construction reloads them, removes all generated files, and
	 * exits unless running as a servlet.
	 */
	public void stopServer() {
		shutDownMonitor();

		try {
			writeScheduleList();
		}
		catch (Exception ex) {
			print(this, "Fail to write schedule list!");
			ex.printStackTrace();

		}
		deleteAllPageFiles();
		deleteAllDHTMLViewerFiles();

		println(this, "STOP SERVER");

		if (!ServerMessage.isServlet())
			System.exit(0);
	}

	/**
	 * Alternative to startServer: it parses the options and starts only the schedule and cleanup
	 * threads, with no monitor, accept loop or service thread.
	 */
	public void initServer(Server sv, String argv[]) {

		sv.prepare(sv, argv);

		sv.runScheduleThread = new RunScheduleThread(sv);
		sv.runScheduleThread.start();

		sv.cleanupPageFilesTableThread = new CleanupPageFilesTableThread(sv);
		sv.cleanupPageFilesTableThread.start();
	}

	// parse the server command line options
	private void prepare(Server sv, String argv[]) {
		// With no arguments, the tokens read from the server command file are used instead.
		if (argv == null || argv.length == 0)
			argv = sv.mergeCommands(argv);

		String Time = null;
		try

		{
			// Options are applied in order, so a later one overrides an earlier one that sets the
			// same value. The value is cut at an index equal to the prefix length, for example 20
			// for -QbDesignerPassword:.
			for (String element : argv) {
				if (element.equals("-help") || element.equals("-h") || element.equals("-?")) {
					Server.help();
					System.out.println("Unrecognized Option: " + element);
					syntaxError();
				}

				else if (element.equals("-log")) {
				
					// -log opens the server log and, unless the server was started from the
					// organizer, the schedule log as well.
					if (!sv.startFromOrganizer)
						sv.createScheduleLogFile();
					sv.createLogFile();

				} else if (element.equals("-NTservice"))
					sv.service = true;

				else if (element.equals("-RequireLogin"))
					sv.qbLoginRequired = true;

				else if (element.startsWith("-QbDesignerPassword:")) {
					sv.qbDesignerPassword = element.substring(20);
					sv.qbLoginRequired = true;
				}

				else if (element.startsWith("-SchedulerCallBackClass:"))
					sv.schedulerCallBackClass = element.substring(24);

				else if (element.startsWith("-debug:")) {
					QbDebug.setDebugMode(element.substring(7));
				}

				else if (element.startsWith("-DBBuffer:")) {
					// The accepted range is 0 to 999, and 0 is raised to 1, so the pool always has
					// at least one slot.
					int buffer = Integer.valueOf(element.substring(10)).intValue();
					if (buffer < 0 || buffer >= 1000) {
						println("-DBBuffer: argument incorrect or out of range");
						syntaxError();
						System.out.println("Unrecognized Option: " + element);
						syntaxError();
					} else {
						if (buffer == 0)
							buffer = 1;
						Server.nBuffer = buffer;
					}
				} else if (element.startsWith("-DBCleanAll:")) {
					// Kept until the loop ends, because the DB refresher needs the connection
					// buffer that is built after it.
					Time = element.substring(12);
				} else if (element.startsWith("-PageCleanUpTime:")) {
					// Hours become milliseconds in long arithmetic because of 3600L, so 3 gives
					// 10,800,000; in int arithmetic 600 hours would overflow.
					sv.pageCleanupTime = Integer.valueOf(element.substring(17)).intValue() * 3600L * 1000;
				}

				else if (element.startsWith("-DHTMLViewerBufferCleanUpTime:"))
				{
					dhtmlViewerBufferCleanupTime = Integer.valueOf(element.substring(30)).intValue() * 3600L * 1000;
				}
				
				else if (element.startsWith("-PageViewerBufferCleanUpTime:"))
				{
					pageViewerBufferCleanupTime = Integer.valueOf(element.substring(29)).intValue() * 3600L * 1000;
				}
				
				else if (element.startsWith("-monitor:")) {
					// ON takes effect only when a window can actually be created; otherwise the
					// monitor is turned off with a warning. Values are case-sensitive.
					String str = element.substring(9).trim();
					if (str.equals("ON")) {
						if (isUIAvailiable())
							Server.showMonitor = true;
						else {
							System.out.println("Warning:  Cannot display monitor.  Server will run without monitor.");
							Server.showMonitor = false;
						}
					} else if (str.equals("OFF"))
						Server.showMonitor = false;
					else {
						System.out.println("Unrecognized Option: " + element);
						syntaxError();
					}
				} else if (element.startsWith("-recordLimit:")) {
					int buffer = Integer.valueOf(element.substring(13)).intValue();
					ServerMessage.setRecordLimit(buffer);
				}

				else if (element.startsWith("-MaxRecordInMemory:"))
					System.out.println("WARNING: MaxRecordInMemory has been replaced by PagingThreshold");
				else if (element.startsWith("-FileRecordBufferSize:"))
					System.out.println("WARNING: FileRecordBufferSize has been replaced by PageBufferSize");
				else if (element.startsWith("-MaxCharForRecordFile:"))
					System.out.println("WARNING: MaxCharForRecordFile has been replaced by MaxFieldSize");
				else if (element.startsWith("-PagingThreshold:")) {
					// The older option names above only print a warning, while these pass their
					// integer straight to ServerMessage.
					int buffer = Integer.valueOf(element.substring(17)).intValue();
					ServerMessage.setPagingThreshold(buffer);
				} else if (element.startsWith("-PageBufferSize:")) {
					int buffer = Integer.valueOf(element.substring(16)).intValue();
					ServerMessage.setPageBufferSize(buffer);
				} else if (element.startsWith("-MaxFieldSize:")) {
					int buffer = Integer.valueOf(element.substring(14)).intValue();
					ServerMessage.setMaxFieldSize(buffer);
				} else if (element.startsWith("-TotalPageBufferSize:")) {
					int buffer = Integer.valueOf(element.substring(21)).intValue();
					ServerMessage.setTotalPageBufferSize(buffer);
				} else if (element.startsWith("-runInBackground:")) {
					String str = element.substring(17).trim();
					if (str.equals("ON"))
						Server.runInBackground = true;
					else if (str.equals("OFF"))
						Server.runInBackground = false;
					else {
						System.out.println("Unrecognized Option: " + element);
						syntaxError();
					}
				}

				else if (element.startsWith("-globalFormat:")) {
					ServerMessage.setDefaultGlobalFormat(element.substring(14, element.length()));
				}

				else if (element.startsWith("-defaultDateFormat:")) {

					// The word SPACE in the value is replaced with a blank, so
					// yyyy-MM-ddSPACEHH:mm becomes yyyy-MM-dd HH:mm.
					QbDateFormat.setDefaultDateFormat(element.substring(19, element.length()).replaceAll("SPACE", " "));
				}

				else if (element.startsWith("-defaultTimeFormat:"))
					QbDateFormat.setDefaultTimeFormat(element.substring(19, element.length()).replaceAll("SPACE", " "));

				else if (element.startsWith("-defaultTimestampFormat:"))
					QbDateFormat.setDefaultTimestampFormat(element.substring(24, element.length()).replaceAll("SPACE", " "));

				else if (element.startsWith("-fontMapping:")) {
					ServerMessage.setDefaultFontMapping(element.substring(13, element.length()));
				}

				else if (element.startsWith("-exportEncoding:")) {
					ServerMessage.setExportEncoding(element.substring(16, element.length()));
				} else if (element.startsWith("-htmlDpi:")) {
					QbUtil.pixelPerInchExport = Integer.parseInt(element.substring(9, element.length()));
				}

				// command for custom manager
				else if (element.startsWith("-ListenerManagerClass:")) {
					// If the class cannot be loaded or is not a ListenerManager, listenerManager
					// is set to null.
					sv.listenerManager = loadListenerManager(element.substring(22));
				}
				// command for limiting # scheduler threads
				else if (element.startsWith("-schedulerThreadLimit:")) {
					// Not range-checked; the default of -1 means no limit.
					exportThreadLimit = Integer.parseInt(element.substring(22));
				} else if (element.startsWith("-schedulerBuffer:")) {
					QbObjectPool.setCapacity(Integer.parseInt(element.substring(17)));
				}

				// command for setting xml encoding
				else if (element.startsWith("-xmlEncoding:")) {
					String xmlEncoding = element.substring(13);
					// A blank encoding is ignored and the current setting is kept.
					if (xmlEncoding != null && !xmlEncoding.trim().equals(""))
						ServerMessage.setXMLEncoding(xmlEncoding);
				} else if (element.startsWith("-paperSize:")) {
					String paperSize = element.substring("-paperSize:".length());
					ServerMessage.setPaperSize(paperSize);
				}

				else if (element.equals("-singleTableForDistinctParamValue")) {
					ServerMessage.setUseSingleTableForDistinctParamValue(true);
				}

				else if (element.startsWith("-queryTimeout:")) {
					QbConnection.setQueryTimeout(Integer.parseInt(element.substring("-queryTimeout:".length())));
				}

				else if (element.equals("-disableDataViewInQuickDesigner")) {
					ServerMessage.setEnableDataViewInQuickDesigner(false);
				} else if (element.equals("-disableSaveQueryInQuickDesigner")) {
					ServerMessage.setEnableSaveQueryInQuickDesigner(false);
				}
				// options accepted but ignored here
				else if (element.startsWith("-ReplaceColumnInfoList:")) {
				}

				else if (element.startsWith("-QuickDesignerSecuredParameters:")) {

				}
				else if (element.startsWith("-runMissedScheduleJob:")) {
				}

				else if (element.startsWith("-ExcelExportFitCell:")) {

					// Any value other than TRUE, in any case, turns the setting off.
					boolean fitCell = element.substring(20).equalsIgnoreCase("TRUE");
					QbReport.setExcelExportFitCell(fitCell);

				}
				else if (element.startsWith("-ExcelExportNonNumericFitCell:")) {

					boolean nonNumericFitCell = element.substring(30).equalsIgnoreCase("TRUE");
					QbReport.setExcelExportNonNumericFitCell(nonNumericFitCell);

				}

				else if (element.startsWith("-ExcelExportStreaming")) {

					// The bare 21-character flag turns streaming on. Otherwise the text after the
					// colon at index 21 decides, so -ExcelExportStreaming:false turns it off.
					boolean streaming = element.length() <= 21 || element.substring(22).equalsIgnoreCase("TRUE");
					QbReport.setExcelExportStreaming(streaming);
				}

				else if (element.startsWith("-ExportNewlineDelimiter:")) {
					// Everything after the first colon is passed on unchanged.
					String delim = element.substring(element.indexOf(':') + 1);
					CSVReport.setDefaultNewlineDelim(delim);
				}

				// options accepted but ignored here
				else if (element.startsWith("-writeLogToDatabase")) {
				}

				else if (element.startsWith("-cleanupIntervalForLog:")) {
				}
				else if (element.startsWith("-deploySOAPService")) {
				}

				else if (element.startsWith("-showViewPrivilege:")) {

				} else if (element.startsWith("-hideReportMenuItems:")) {

				} else if (element.startsWith("-removeScheduleIcon:")) {

				} else if (element.startsWith("-QDResizeToFitContentDefault:")) {

				} else if (element.startsWith("-QDNullValueHandler:")) {

				} else if (element.startsWith("-LoginListenerClass:")) {

				}

				else {
					// Any other option prints a message and goes through syntaxError.
					System.out.println("Unrecognized Option: " + element);
					syntaxError();
				}
			}

			/**
			 * construct connection buffer
			 */
			connectionBuffer = new ConnectionBuffer(Server.nBuffer);
			/**
			 * construct DB refresh class
			 */
			if (Time != null && Server.nBuffer > 0) {
				// The refresher starts only when -DBCleanAll was given; a negative interval from
				// DBRefresh is treated as a syntax error.
				Server.dbr = new DBRefresh(Time, connectionBuffer);
				if (DBRefresh.getInterval() < 0)
					syntaxError();
				Server.dbr.start();
			}
		}

		catch (Exception ex) {
			// Any parse failure, such as a non-numeric value, ends in syntaxError.
			syntaxError();
		}
	}

	private boolean isUIAvailiable() {
		// Creating a JFrame throws HeadlessException in a headless environment, so any Exception
		// or Error here means no window can be shown.
		try {
			new JFrame();
			new JPanel();
			return true;

		}
		catch (Exception ex)

		{

			return false;
		}
		catch (Error ex) {
			return false;
		}
	}

	/**
	 * Prepends the commands read from ServerCommands.txt to the given arguments.
	 */
	private String[] mergeCommands(String argv[]) {
		// The server commands come first, followed by the given arguments.
		String res[] = new String[serverCommands.size() + argv.length];
		int i = 0;
		for (i = 0; i < serverCommands.size(); i++)
			res[i] = serverCommands.elementAt(i);
		for (String element : argv) {
			res[i] = element;
			i++;
		}
		return res;
	}

	/**
	 * Returns null to allow opening and an error text to refuse; as a side effect it records or
	 * moves the lock in lockedFiles.
	 */
	synchronized String checkReadPermission(String filename, String machine) {
		try {
			String lcFilename = filename.toLowerCase();
			// Remote URLs, files other than .rpt, .pak and .xml, files under drilldown/ or
			// subreport/, and XML files that are not reports are never locked.
			if (lcFilename.startsWith("http://") || lcFilename.startsWith("https://")) {
				return null;
			}
			if (!lcFilename.endsWith(".rpt") && !lcFilename.endsWith(".pak") && !lcFilename.endsWith(".xml"))
			{
				return null;
			}
			if (lcFilename.replace('\\', '/').indexOf("drilldown/") >= 0 || lcFilename.replace('\\', '/').indexOf("subreport/") >= 0)
				return null;
			

			if (lcFilename.endsWith(".xml")) {
				if (!isXMLReport(filename)) {
					return null;
				}
			}
			// check to see if the file is already being locked
			String absPath = ServerMessage.getPath(filename).toUpperCase();
			String frommachine = lockedFiles.get(absPath);
			String candidate = null;

			if (frommachine != null) { // this file has already been locked

				// Outside organizer mode, a request is refused only when a logged-in user is bound
				// to the locking machine and that machine differs from the requester. Either side
				// must also lack an OrgUserToken, or the tokens must differ. Otherwise the lock
				// passes to the requester.
				if (!startFromOrganizer) {
					String fromMachineName = frommachine;
					String fromUserToken = "";
					Hashtable<String, String> machineAttr = parseClientAddress(frommachine);
					fromMachineName = machineAttr.get("IPAddress");
					fromUserToken = machineAttr.get("OrgUserToken");
					if (fromUserToken == null)
						fromUserToken = "";

					for (int i = 0; i < userInfo.size(); i++) {
						UserInfo info = userInfo.elementAt(i);
					
						if (frommachine.equals(info.machine) && info.isLoggedIn() && !frommachine.equals(machine)) {
							Hashtable<String, String> reqMachineAttr = parseClientAddress(machine);
							String reqUserToken = reqMachineAttr.get("OrgUserToken");
							if (reqUserToken == null)
								reqUserToken = "";
							if (fromUserToken.equals("") || reqUserToken.equals("")) {
								candidate = info.user;
								break;
							}
							if (!fromUserToken.equals(reqUserToken)) {
								candidate = info.user;
								break;
							}
						}
					}
					if (candidate == null) {
						LOGGER.finest("LOCKING FILE - frommachine not null - absPath - " + absPath + " - machine - " + machine);
						lockedFiles.put(absPath, machine);
						return null;
					} else {
						String errMsg = "Access Denied!\nThis file (" + absPath + ") is already opened by '" + candidate + "' at '" + fromMachineName + "'.";
						LOGGER.finest(errMsg);
						return errMsg;
					}
				} else {
					// In organizer mode, a different machine is allowed only when both sides carry
					// the same non-empty OrgUserToken, and the lock stays with its holder; the
					// same machine is always allowed.
					if (!frommachine.equals(machine)) {
						Hashtable<String, String> fromMachineAttr = parseClientAddress(frommachine);
						String fromMachineName = fromMachineAttr.get("IPAddress");
						String fromUserToken = fromMachineAttr.get("OrgUserToken");
						String fromUserName = fromMachineAttr.get("OrgUserName");
						if (fromUserToken == null)
							fromUserToken = "";
						Hashtable<String, String> reqMachineAttr = parseClientAddress(machine);
						String machineUserToken = reqMachineAttr.get("OrgUserToken");
						if (!fromUserToken.equals("") && fromUserToken.equals(machineUserToken)) {
							return null;
						} else {
							String errMsg = "Access Denied!\nThis file (" + absPath + ") is already opened at '" + fromMachineName
									+ (fromUserName != null ? "' by " + fromUserName : "") + ".";
							LOGGER.finest(errMsg);
							return errMsg;
						}

					}
					return null;
				}
			} else// this file has not been locked yet
			{
				// The first request for a file locks it for the requesting machine.
				if (absPath != null && machine != null) {
					LOGGER.finest("LOCKING FILE - absPath - " + absPath + " - machine - " + machine);
					lockedFiles.put(absPath, machine);
				}
			}
		}
		catch (Exception e) {

			e.printStackTrace();

		}

		return null;

	}

	private ListenerManager loadListenerManager(String className) {
		try

		{
			// The class needs a public no-argument constructor; any failure is printed and null is
			// returned.
			Class<?> objClass = Class.forName(className);
			Constructor<?> objCons = objClass.getConstructor();
			Object lmClass = objCons.newInstance();

			if (!(lmClass instanceof ListenerManager))
				return null;
			return (ListenerManager) lmClass;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * returns true if a given server command should only take effect when running from the organizer
	 */
	boolean orgCommandOnly(String token) {
		// Such tokens are removed from the server command file options by readServerCommands.
		return token.startsWith("-UserSecurityProviderClass:");
	}

	// return the limit on running scheduler threads,
	// default is -1 indicating that there is no limit
	int getExportThreadLimit() {
		return exportThreadLimit;
	}
	
	/**
	 * This method is used to parse the Client details and store it in a HashTable
	 * @param clientAddress
	 * @return
	 */
	private Hashtable<String, String> parseClientAddress(String clientAddress) {

		Hashtable<String, String> kvPair = new Hashtable<String, String>();

		// "addr?k1=v1&k2=v2" becomes IPAddress=addr plus each pair, and without '?' only IPAddress
		// is set. "pc7?OrgUserToken=t1" gives IPAddress pc7 and OrgUserToken t1. A pair without
		// '=' makes substring throw.
		int loc = clientAddress.indexOf('?');
		if (loc < 0) {
			kvPair.put("IPAddress", clientAddress);
			return kvPair;
		}

		kvPair.put("IPAddress", clientAddress.substring(0, loc));

		String kvStr = clientAddress.substring(loc + 1);
		StringTokenizer st = new StringTokenizer(kvStr, "&");
		while (st.hasMoreTokens()) {
			String pairStr = st.nextToken();
			loc = pairStr.indexOf('=');
			String key = pairStr.substring(0, loc);
			String val = pairStr.substring(loc + 1);
			kvPair.put(key, val);
		}
		return kvPair;
	}

	/**
	 * determine whether a file is already locked.
	 * 
	 * @param fileName
	 *            file name
	 * @return true if the file is already locked, false else
	 */

	public boolean isFileLocked(String fileName) {
		// The name must be in the key form that checkReadPermission stores: the resolved path in
		// upper case.
		Object obj = lockedFiles.get(fileName);
		return obj != null;
	}

	/**
	 * Return a list of locked filenames.
	 * 
	 * @return list of locked file names
	 */
	public List<String> getLockedFiles() {
		Enumeration<String> fileEnum = lockedFiles.keys();
		Vector<String> v = new Vector<String>();
		while (fileEnum.hasMoreElements()) {
			v.add(fileEnum.nextElement());
		}
		return v;
	}

	/**
	 * Each locking machine string appears once, in no defined order.
	 */
	public List<String> getLockedHosts() {
		Enumeration<String> fileEnum = lockedFiles.keys();
		Hashtable<String, String> hostList = new Hashtable<String, String>();
		while (fileEnum.hasMoreElements()) {
			hostList.put(lockedFiles.get(fileEnum.nextElement()), "1");
		}
		Vector<String> v = new Vector<String>();
		Enumeration<String> hostEnum = hostList.keys();
		while (hostEnum.hasMoreElements()) {
			v.add(hostEnum.nextElement());
		}
		return v;

	}

	/**
	 * Returns the holder's address without the attributes after '?', so "pc7?OrgUserToken=t1"
	 * gives "pc7".
	 */
	public String getLockedHostName(String fileName) {
		Object obj = lockedFiles.get(fileName);

		if (obj == null)
			return null;

		String hostInfoStr = (String) obj;
		int loc = hostInfoStr.indexOf('?');
		String machine = hostInfoStr;
		if (loc > 0) {
			machine = hostInfoStr.substring(0, loc);
		}
		return machine;
	}

	public Hashtable<String, String> getLockedFilesTable() {
		// Returns the live table itself, so changes made by the caller affect locking directly.
		return lockedFiles;
	}

	public Hashtable getOverrideTable() {
		return overrideFiles;
	}

	/**
	 * run checks this before each accept and leaves its loop once it is true.
	 */
	private boolean pleaseStop;

	/**
	 * This method is used to stop the Thread.
	 */
	public void pleaseStop() {
		// Sets the flag and interrupts the thread; run stops once it next reads the flag.
		this.pleaseStop = true;
		this.interrupt();
	}
}
