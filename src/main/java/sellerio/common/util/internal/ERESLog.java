/*
 * Records log entries and turns their numeric codes into readable labels. Product and process
 * codes are small integers whose values double as indexes into the prodType and process name
 * arrays, so each constant and its label must stay at the same position. writeLog hands a user,
 * process code, IP string, product code and details text to a log database class it finds by
 * reflection at call time. getPathInOrgainzer maps a stored file URL back to its location in the
 * organizer tree by querying pathtable and then asking DataTreeDatabase for the node's path. The
 * two array printers format arrays as comma-separated text.
 */
package sellerio.common.util.internal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

import sellerio.reportorganizer.data.DataTreeDatabase;
import sellerio.reportorganizer.data.OrganizerDataImpl;

public class ERESLog
{
	public final static String AUTO = "AUTO";
	public final static String  ERESLOGREPORT = "ERESLog/ERESLog.pak";
	public final static String  ERESSCHEDLOGREPORT = "ERESLog/Schedlog.pak";
	public final static String  ERESMONITORINGLOGREPORT = "ERESLog/Monlog.pak";
	public final static String  ERESLOGDBURL = "jdbc:hsqldb:data/quadbasedb";
	public final static String  ERESLOGDBDRIVER = "org.hsqldb.jdbcDriver";
	public final static String  ERESLOGDBUSER = "sa";
	public final static String  ERESLOGDBPWD = "";

	/**
	 * Product codes for writeLog's productType argument; each value equals the index of its name
	 * in prodType, for example REPORT is 6 and prodType[6] is "REPORT".
	 */
	public final static int LOGINPAGE = 0;
	public final static int ADMINPAGE = 1;
	public final static int MENUPAGE = 2;
	public final static int DASHBOARD = 3;
	public final static int QUICKDESIGNER = 4;
	public final static int ORGANIZER = 5;
	public final static int REPORT = 6;
	public final static int CHART = 7;
	public final static int SCHEDULER = 8;
	public final static int LOOKUPSERVLET = 9;
	public final static int DHTMLVIEWER = 10;
	public final static int DASHVIEWER = 11;
	public final static int SOAP = 12;
	public final static int DESIGNER = 13;
	public final static int ERESSERVER = 14;


	/**
	 * Names indexed by product code, 15 entries for codes 0 to 14; a new product constant needs
	 * its name appended here at the index equal to its value.
	 */
	public static String [] prodType = {"LOGINPAGE",
										"ADMINPAGE",
										"MENUPAGE",
										"DASHBOARD",
										"QUICKDESIGNER",
										"ORGANIZER",
										"REPORT",
										"CHART",
										"SCHEDULER",
										"LOOKUPSERVLET",
										"DHTMLVIEWER",
										"DASHVIEWER",
										"SOAP",
										"DESIGNER",
										"ERESSERVER"};
	public final static String UNKNOWN = "UNKNOWN";
	/**
	 * Process codes for writeLog and getProcessName; each value is the index of its label in
	 * process, covering 0 to 84 without gaps.
	 */
	public final static int LOGIN = 0;
	public final static int TIMEOUT = 1;
	public final static int LOGOUT = 2;
	public final static int SETWEBROOT = 3;
	public final static int SETSERVERNAME = 4;
	public final static int SETPROTOCOL = 5;
	public final static int SETPORTNUMBER = 6;
	public final static int SETWEBSERVERPORT = 7;
	public final static int SETJSPDEFAULTDIRECTORY = 8;
	public final static int SETSERVLETCONTEXT = 9;
	public final static int SETSMTPHOSTNAME = 10;
	public final static int REPAIRBROKENLINKS = 11;
	public final static int REPLACEDIRECTORY = 12;
	public final static int ADDNEWNODE = 13;
	public final static int REMOVENODE = 14;
	public final static int COPYNODE = 15;
	public final static int MOVENODE = 16;
	public final static int SETNODENAME = 17;
	public final static int SETNODEDESCRIPTION = 18;
	public final static int SETNODEFILENAME = 19;
	public final static int UPDATENODEOWNERID = 20;
	public final static int ADDSCHEDULETASK = 21;
	public final static int ADDREPORTSCHEDULETASK = 22;
	public final static int ADDCHARTSCHEDULETASK = 23;
	public final static int REMOVESCHEDULETASK = 24;
	public final static int MODIFYSCHEDULETASK = 25;
	public final static int RUNSCHEDULETASK = 26;
	public final static int ADDDATAREGISTRY = 27;
	public final static int REMOVEDATAREGISTRY = 28;
	public final static int SETDATAREGISTRYPERMISSION = 29;
	public final static int DELETEDATAREGISTRYFILE = 30;
	public final static int SETUSERDATAFILE = 31;
	public final static int SETUSERPERMISSION = 32;
	public final static int SETGROUPPERMISSION = 33;
	public final static int INSERTSECURITYLEVEL = 34;
	public final static int REMOVESECURITYLEVEL = 35;
	public final static int SETSECURITYLEVELS = 36;
	public final static int SETNODEPERMISSION = 37;
	public final static int SETFILEPERMISSION = 38;
	public final static int SETDATAREGISTRYINVISIBLENODE = 39;
	public final static int PATH_SETVALUE = 40;
	public final static int PATH_ADDROW = 41;
	public final static int PATH_REMOVEROW = 42;
	public final static int PATH_CREATEROW = 43;
	public final static int URLMAP_SETVALUE = 44;
	public final static int URLMAP_ADDROW = 45;
	public final static int URLMAP_INSERTROW = 46;
	public final static int URLMAP_MOVEROW = 47;
	public final static int URLMAP_REMOVEROW = 48;
	public final static int URLMAP_CREATEROW = 49;
	public final static int SCHEDULE_EXPORT = 50;
	public final static int WRITE_DATAVIEW = 51;
	public final static int WRITE_QUERYFILE = 52;
	public final static int MENU_VIEWPAGE = 53;
	public final static int MENU_LOGIN = 54;
	public final static int OPEN_REPORT = 55;
	public final static int OPEN_CHART = 56;
	public final static int EXPORT = 57;

	public final static int SETCLEANUPLOGINTERVAL = 58;
	public final static int GETCLEANUPLOGINTERVAL = 59;
	
	public final static int START_SERVER = 60;
	public final static int STOP_SERVER = 61;


	/**
	 * These data and map codes continue the same numbering, so GETNEWMAPDATAID at 84 is the last
	 * code that getProcessName resolves through the array.
	 */
	public final static int GETCHARTDATA = 62;
	public final static int ADDCHARTDATA = 63;
	public final static int MODIFYCHARTDATA = 64;
	public final static int REMOVECHARTDATA = 65;
	public final static int GETNEWCHARTDATAID = 66;
	public final static int GETREPORTDATA = 67;
	public final static int ADDREPORTDATA = 68;
	public final static int MODIFYREPORTDATA = 69;
	public final static int REMOVEREPORTDATA = 70;
	public final static int GETNEWREPORTDATAID = 71;
	public final static int GETDASHBOARDDATA = 72;
	public final static int ADDDASHBOARDDATA = 73;
	public final static int MODIFYDASHBOARDDATA = 74;
	public final static int REMOVEDASHBOARDDATA = 75;
	public final static int GETNEWDASHBOARDDATAID = 76;
	public final static int ADDPACKAGETASK = 77;
	public final static int MODIFYPACKAGETASK = 78;
	public final static int ISSCHEDULENAMEEXISTED = 79;

	public final static int GETMAPDATA = 80;
	public final static int ADDMAPDATA = 81;
	public final static int MODIFYMAPDATA = 82;
	public final static int REMOVEMAPDATA = 83;
	public final static int GETNEWMAPDATAID = 84;

	/**
	 * Labels indexed by process code, 85 entries in all; several differ from their constant's
	 * name, such as SETNODENAME (17) giving "SET_NAME" and PATH_SETVALUE (40) giving
	 * "TABLE_SETVALUE", so a label must be looked up here and cannot be derived from the constant
	 * name.
	 */
	public static String [] process = 	{"LOGIN",
									"TIMEOUT",
									"LOGOUT",
									"SET_WEBROOT",
									"SET_SERVER_NAME",
									"SET_PROTOCOL",
									"SET_PORT_NUMBER",
									"SET_WEB_SERVER_PORT",
									"SET_JSP_DEFAULT_DIRECTORY",
									"SET_SERVLET_CONTEXT",
									"SET_SMTP_HOSTNAME",
									"REPAIR_BROKEN_LINKS",
									"REPLACE_DIRECTORY",
									"ADD_NEW_NODE",
									"REMOVE_NODE",
									"COPY_NODE",
									"MOVE_NODE",
									"SET_NAME",
									"SET_NODE_DESCRIPTION",
									"SET_NODE_FILENAME",
									"UPDATE_NODE_OWNER_ID",
									"ADD_SCHEDULE_TASK",
									"ADD_REPORT_SCHEDULE_TASK",
									"ADD_CHART_SCHEDULE_TASK",
									"REMOVE_SCHEDULE_TASK",
									"MODIFY_SCHEDULE_TASK",
									"RUN_SCHEDULE_TASK",
									"ADD_DATA_REGISTRY",
									"REMOVE_DATA_REGISTRY",
									"SET_DATA_REGISTRY_PERMISSION",
									"DELETE_DATA_REGISTRY_FILE",
									"SET_USER_DATA_FILE",
									"SET_USER_PERMISSION",
									"SET_GROUP_PERMISSION",
									"INSERT_SECURITY_LEVEL",
									"REMOVE_SECURITY_LEVEL",
									"SET_SECURITY_LEVELS",
									"SET_NODE_PERMISSION",
									"SET_FILE_PERMISSION",
									"SET_DATA_REGISTRY_INVISIBLE_NODE",
									"TABLE_SETVALUE",
									"TABLE_ADD_ITEM",
									"TABLE_REMOVE_ITEM",
									"TABLE_CREATE_ITEM",
									"URLMAP_SETVALUE",
									"URLMAP_ADD_ITEM",
									"URLMAP_INSERT_ITEM",
									"URLMAP_MOVE_ITEM",
									"URLMAP_REMOVE_ITEM",
									"URLMAP_CREATE_ITEM",
									"SCHEDULE_EXPORT",
									"WRITE_DATAVIEW",
									"WRITE_QUERYFILE",
									"MENU_VIEWPAGE",
									"MENU_LOGIN",
									"OPEN_REPORT",
									"OPEN_CHART",
									"EXPORT",

									"SET_CLEANUP_LOG_INTERVAL",
									"GET_CLEANUP_LOG_INTERVAL",
									"START_SERVER",
									"STOP_SERVER",
									"GETCHARTDATA",
									"ADDCHARTDATA",
									"MODIFYCHARTDATA",
									"REMOVECHARTDATA",
									"GETNEWCHARTDATAID",
									"GETREPORTDATA",
									"ADDREPORTDATA",
									"MODIFYREPORTDATA",
									"REMOVEREPORTDATA",
									"GETNEWREPORTDATAID",
									"GETDASHBOARDDATA",
									"ADDDASHBOARDDATA",
									"MODIFYDASHBOARDDATA",
									"REMOVEDASHBOARDDATA",
									"GETNEWDASHBOARDDATAID",
									"ADDPACKAGETASK",
									"MODIFYPACKAGETASK",
									"ISSCHEDULENAMEEXISTED",
									"GETMAPDATA",
									"ADDMAPDATA",
									"MODIFYMAPDATA",
									"REMOVEMAPDATA",
									"GETNEWMAPDATAID"

									};

	public ERESLog()
	{

	}

	/**
	 * Joins the elements' toString values with ", ", writing "NULL" for null elements; for example
	 * {"a", null, 3} gives "a, NULL, 3". A null array returns null and an empty array returns an
	 * empty string.
	 */
	public static String printObjectArray(Object [] obj){
		if(obj==null)
			return null;
		String str ="";
		for(int i=0;i<obj.length;i++){
			// Without braces, the first else belongs to the inner null test on obj[0] and the
			// second else belongs to if(i==0), so element 0 starts the string and every later
			// element is appended after a separator.
			if(i==0)
			if(obj[0]!=null)
				str = obj[0].toString();
			else
				str="NULL";
			else
			if(obj[i]!=null)
			str+= ", " +obj[i].toString();
			else str+= ", NULL";
		}
		return str;
	}

	/**
	 * Same joining for int arrays, e.g. {4, 7} gives "4, 7"; unlike printObjectArray, a null array
	 * yields the text "NULL" instead of null, and an empty array yields an empty string.
	 */
	public static String printIntArray(int [] obj){
		if(obj==null)
			return "NULL";
		String str ="";
		for(int i=0;i<obj.length;i++){
			if(i==0)
			str = obj[0]+"";
			else
			str+= ", " +obj[i];
		}
		return str;
	}

	/**
	 * Hands one log entry to a newly built log database object; a null or empty user makes the
	 * call return without logging. Only Exception subclasses are swallowed, so an Error, such as
	 * one raised while initializing the loaded class, still reaches the caller.
	 */
	public static void writeLog(String user, int process, String incomingIP, int productType, String details)
		throws Exception
	{
		if(user==null || user.equals(""))
			return;
		// the log database is loaded by reflection; any failure is ignored
		try
		{
			// The class is looked up and a new instance built on every call, with nothing cached
			// between calls; getConstructor requires the class to have a public no-argument
			// constructor.
			Class objClass = Class.forName("sellerio.reportorganizer.data.ERESLogDatabase");
			Constructor objCons = objClass.getConstructor();
			Object eresLog = objCons.newInstance();
			// The lookup asks for Integer parameters, so the target's write must declare boxed
			// Integer types; a write(String, int, String, int, String) would not match and the
			// resulting NoSuchMethodException would be swallowed.
			Method objMethod1 = objClass.getMethod("write",
						new Class[] {String.class,
							Integer.class,
							String.class,
							Integer.class,
							String.class});
			// process and productType are autoboxed to Integer to fill invoke's argument array.
			objMethod1.invoke(eresLog, user, process, incomingIP, productType, details );
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Returns the label for a process code: codes below process.length (85) are read from the
	 * process array, larger ones go to the switch, and any code the switch does not list falls to
	 * "DESIGNER". For example 13 gives "ADD_NEW_NODE", 10002 gives "OUTPUTSTREAM WRITE" and 85
	 * gives "DESIGNER".
	 */
	public static String getProcessName(int processType)
	{
		// A negative code also passes this test and the array lookup then throws
		// ArrayIndexOutOfBoundsException, so callers must pass non-negative codes.
		if (processType < process.length)
			return process[processType];
		else{
			// No case value falls inside 0 to 84, so each case is reachable only through this
			// branch; a code added here must stay above the array range or the array label is
			// returned instead.
			switch(processType)
			{
			case 1076:
				return "EXPORT";
			case 20880:
				return "LOAD VIEW PAGE SLAVE";
			case 20881:
				return "LOAD VIEW PAGE EXPORT";
			case 28930:
				return "SHUT DOWN SERVER";
			case 26000:
				return "RELEASE FILE";
			case 26001:
				return "COPY FILE";
			case 26002:
				return "WORKING DIRECTORY";
			case 20876:
				return "STREAM";
			case 28929:
				return "EXPORT BARCODE";
			case 24327:
				return "XML DATA PARSER";
			case 30158:
				return "URL";
			case 20877:
				return "PAGEVIEWER STREAM";
			case 22071:
				return "CHART EXPORT";
			case 29370:
				return "FILE INFO";
			case 29371:
				return "PAGEVIEWER FILE INFO";
			case 20088:
				return "PAGEVIEWERHTML";
			case 32418:
				return "EJB HOME METHOD ACCESS";
			case 23801:
				return "DATA REGISTRY";
			case 27587:
				return "FILTER PPSQL";
			case 28816:
				return "FILTER DATA FILE";
			case 25679:
				return "DB PARAM TYPE";
			case 18657:
				return "DB PARAM META";
			case 18658:
				return "DB PARAM FUNCTION META";
			case 23612:
				return "DB QUERY META";
			case 23868:
				return "RENAME";
			case 23866:
				return "REPLACE";
			case 25330:
				return "DELETE";
			case 24097:
				return "SQL";
			case 31001:
				return "GET SCHEDULE LIST";
			case 31002:
				return "MOD SCHEDULE";
			case 31003:
				return "ADD SCHEDULE";
			case 31004:
				return "DEL SCHEDULE";
			case 31005:
				return "SCHEDULE SAVE";
			case 28648:
				return "QB SYSTEM FUNCTION";
			case 29203:
				return "IMG EXPORT";
			case 28762:
				return "QB NUMERIC FUNCTION";
			case 28928:
				return "QB SQL";
			case 28321:
				return "QB PRODUCT NAME";
			case 28356:
				return "QB STRING FUNCTION";
			case 16789:
				return "DB DISTINCT";
			case 28771:
				return "QB TABLE LIST";
			case 28232:
				return "QB TABLE INFO";
			case 28931:
				return "STREAM READ ONLY";
			case 25335:
				return "GET OS NAME";
			case 25332:
				return "USER LANGUAGE";
			case 25333:
				return "CLASSFILE";
			case 25331:
				return "DELETE TEMP FILE";
			case 31010:
				return "LICENSE INFO";
			case 22111:
				return "CREAT CHART";
			case 29399:
				return "FILEINFO ROOT";
			case 25578:
				return "XML REPORT";
			case 25993:
				return "XML REPORT DATA";
			case 25367:
				return "DATA FILE META";
			case 32415:
				return "DATA FILE";
			case 10001:
				return "OUTPUTSTREAM INITIALIZE";
			case 10002:
				return "OUTPUTSTREAM WRITE";
			case 10003:
				return "OUTPUTSTREAM CLOSE";
			case 25579:
				return "XML GLOBAL FORMAT";
			case 27678:
				return "XML TEMPLATE";
			case 30500:
				return "SERVER DIRECTORY";
			case 32420:
				return "XML DATA SHEET";
			case 29302:
				return "CHT EXPORT";
			case 24578:
				return "XML CHART";
			case 28963:
				return "QB TIME DATE FUNCTION";
			case 25588:
				return "XML FONT MAPPING";
			case 32000:
				return "TEST DB CONNECTION";
			case 32417:
				return "EJB METADATA";
			case 15765:
				return "DB FIRST VALUE";
			case 32416:
				return "EJB ACCESS";
			case 32419:
				return "XML VERIFY";
			case 10004:
				return "DEFAULT_FILES";
			default:
				return "DESIGNER";
			}
		}
	}

	/**
	 * Returns the last path segment of url together with its leading slash, e.g.
	 * "reports/q1/sales.rpt" gives "/sales.rpt"; a url without '/' or a null url is returned
	 * unchanged.
	 */
	private static String getPathName(String url)
	{
		if(url==null)
			return url;
		int index = url.lastIndexOf('/');
		if(index==-1)
			return url;
		return url.substring(index, url.length());
	}

	/**
	 * Finds the organizer location of a stored file URL: rows of pathtable whose url ends with the
	 * URL's last segment are fetched, only rows equal to the full URL are kept, and the first kept
	 * row's node path is joined with its name column. Returns null when no row matches exactly;
	 * database errors propagate as Exception.
	 */
	public static String getPathInOrgainzer(String url)
		throws Exception
	{
		// Parallel lists: entry i of nodeIds and entry i of fileNames come from the same row.
		Vector nodeIds = new Vector();
		Vector fileNames = new Vector();
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement pStat = null;
		try
		{
			conn = OrganizerDataImpl.getConnection();
			pStat = conn.prepareStatement("Select nodeid, name, url From pathtable where url LIKE ?");
			String pathName = getPathName(url);
			// The leading '%' makes LIKE an ends-with test, e.g. the pattern "%/sales.rpt".
			pStat.setString(1, '%'+pathName);
			rs = pStat.executeQuery();
			while(rs.next())
			{
				String urlInDb = rs.getString(3);
				// The suffix match returns both "x/sales.rpt" and "y/sales.rpt"; this exact,
				// case-sensitive comparison keeps only rows for the requested URL.
				if(urlInDb.equals(url))
				{
					nodeIds.addElement(new Integer(rs.getInt(1)));
					fileNames.addElement(rs.getString(2));
				}
			}
			try
			{
				// A failed commit is only printed; the rows already read are still used.
				conn.commit();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		finally
		{
			// Called in reverse order of opening, and inside finally so a failing query still
			// reaches these calls.
			CloseUtils.close(rs);
			CloseUtils.close(pStat);
			CloseUtils.close(conn);
		}
		// only the first matching node is used
		for(int i = 0; i < nodeIds.size(); i++)
		{
			int nodeId = ((Integer)nodeIds.elementAt(i)).intValue();
			String fileName = (String)fileNames.elementAt(i);
			// Runs after the query's result set, statement and connection have been passed to
			// CloseUtils.close; the returned text is that node path, a '/', and the row's name
			// column, so path P and name N give "P/N".
			String nodePath = DataTreeDatabase.getPath(nodeId, true);
			return nodePath + '/' + fileName;
		}
		return null;

	}


}
