/*
 * Loads a dashboard definition from a file path or stream into the inherited attributes, then can
 * build one live chart, report or map object per template it lists. Templates are built either
 * straight from the organizer database or through an OrganizerDataProxy, chosen by the
 * ServerMessage flags. Secured-parameter conditions are applied to live data before each object is
 * attached. The query parameters' SQL types and defaults are then copied into the template
 * parameters. Alert ids, alert details and the parameter list are gathered across templates. The
 * user name, password, proxy and secured-parameter list are shared state and must be set before
 * load or loadTemplates runs.
 */
package sellerio.dashboard3.api;

import java.applet.Applet;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

import sellerio.ChartAPI.DBInfo;
import sellerio.ChartAPI.QbChart;
import sellerio.common.client.ServerMessage;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.util.IAlertable;
import sellerio.common.util.IQueryInParam;
import sellerio.common.util.SecParamInfoList;
import sellerio.common.util.internal.Coder;
import sellerio.dashboard3.components.AlertAttr;
import sellerio.dashboard3.components.DashboardAttributes;
import sellerio.dashboard3.components.SharedParam;
import sellerio.dashboard3.components.TemplateInfo;
import sellerio.dashboard3.components.TemplateParam;
import sellerio.dashboard3.components.TemplateParamForShare;
import sellerio.datasource.DataSource;
import sellerio.datasource.ParameterizedDataSource;
import sellerio.maps.QbMap;
import sellerio.reportdesigner.ReportAPI.QbReport;
import sellerio.reportdesigner.report.WriteDataFile;
import sellerio.reportdesigner.util.internal.ReportUtil;
import sellerio.reportorganizer.data.OrganizerDataImpl;
import sellerio.reportorganizer.data.OrganizerDataProxy;
import sellerio.reportorganizer.data.Path;
import sellerio.reportorganizer.data.PathImpl;
import sellerio.reportorganizer.data.Util;
import sellerio.util.IDatabaseInfo;
import sellerio.util.IInputData;
import sellerio.util.IQueryFileInfo;
import sellerio.util.SimpleQueryFileInfo;
import sellerio.util.internal.QbUtil;

/**
 * QbDashboard is the class which has all API methods for creating and
 * manipulating dashboard.
 */
public class QbDashboard extends DashboardAttributes implements IAlertable, Serializable {

    private static final long    serialVersionUID = 1L;
    


	/**
	 * Set only by the file-path constructors that take a server URL or a proxy; it stays empty
	 * when the dashboard comes from a stream.
	 */
	private String dashboardFileName ="";
	/**
	 * Needed by loadTemplatesFromServer, createObjectFromServer and the non-direct branch of
	 * getSecurityLevel; while it is null, those paths throw instead of loading.
	 */
	private OrganizerDataProxy  dataProxy;

    /** Creates a new instance of QbDashboard */
    public QbDashboard() {
		super();
    }
	
	public QbDashboard(DashboardAttributes da) {
		// Delegates with a null user name, so isAdmin returns false for this instance until
		// setUserName is called.
		this(da,null);
	}



	public QbDashboard(String filePath,
					   String userName,
					   String password) throws Exception {
		// The cast is needed because a plain null would match both the String server-URL overload
		// and the OrganizerDataProxy overload.
		this(filePath,userName,password,(OrganizerDataProxy)null,false);
	}

	public QbDashboard(String filePath,
					   String userName,
					   String password,
					   boolean loadTemplates) throws Exception {
		this(filePath,userName,password,(OrganizerDataProxy)null,loadTemplates);
	}

	public QbDashboard(InputStream in,
					   String userName,
					   String password) throws Exception {
		this(in,userName,password,(OrganizerDataProxy)null,false);
	}

	public QbDashboard(InputStream in,
					   String userName,
					   String password,
					   boolean loadTemplates) throws Exception {
		this(in,userName,password,(OrganizerDataProxy)null,loadTemplates);
	}

	/**
	 * Builds a proxy from the server URL only when one is given; a malformed URL throws before
	 * anything is loaded.
	 */
	public QbDashboard(String filePath,
					   String userName,
					   String password,
					   String eresServerURL,
					   boolean loadTemplates) throws Exception {

		super();
		this.dashboardFileName = filePath;
		if (eresServerURL != null) {
			URL webURL = new URL(eresServerURL);
			this.dataProxy = new OrganizerDataProxy(webURL);
		}
		// The user name must be assigned before load, because the loader receives it and later
		// template reads check permissions against it.
		this.userName = userName;
		this.password = password;
		// Templates are built from live data here, since the backup-data flag is always passed as
		// false.
		this.load(filePath,loadTemplates,false);
       }

	public QbDashboard(InputStream in,
					   String userName,
					   String password,
					   String eresServerURL,
					   boolean loadTemplates) throws Exception {
		super();

		this.userName = userName;
		this.password = password;
		// A null URL leaves dataProxy null, so template loading works only on the direct-database
		// branch.
		if (eresServerURL != null) {
			URL webURL = new URL(eresServerURL);
			this.dataProxy = new OrganizerDataProxy(webURL);
		}
		this.load(in,loadTemplates,false);
	}


	public QbDashboard(InputStream in,
					   String userName,
					   String password,
					   OrganizerDataProxy dataProxy,
					   boolean loadTemplates) throws Exception {
		super();
		this.userName = userName;
		this.password = password;
		// Stores the caller's proxy without checking it; a null proxy fails later, on the first
		// server template load.
		this.dataProxy = dataProxy;
		this.load(in,loadTemplates,false);
	}

	public QbDashboard(String filePath,
					   String userName,
					   String password,
					   OrganizerDataProxy dataProxy,
					   boolean loadTemplates) throws Exception {

		this(filePath,userName,password,dataProxy,loadTemplates,false);
	}

	public QbDashboard(String filePath,
					   String userName,
					   String password,
					   OrganizerDataProxy dataProxy,
					   boolean loadTemplates,
					   boolean useBackupData) throws Exception {

		super();
		this.dashboardFileName = filePath;
		this.dataProxy = dataProxy;
		// User name and password are stored before load because load and the later security-level
		// lookup both read them.
		this.userName = userName;
		this.password = password;
		this.load(filePath,loadTemplates,false);
       }


	public QbDashboard(String filePath,
					   String userName,
					   OrganizerDataProxy dataProxy,
					   SecParamInfoList infoList) throws Exception {
		
		super();

		// No password is stored by this constructor, so it stays null for any later server
		// lookups.
		this.userName = userName;
		this.dataProxy = dataProxy;
		// The secured-parameter list is set before load, so templates loaded later on this
		// instance get its conditions.
		this.secParamInfoList = infoList;
		this.load(filePath,false,false);
	}

	public QbDashboard(DashboardAttributes dashboardAttrs,
					   String userName) {
		// Copies existing attributes and loads nothing; templates stay without objects until a
		// loadTemplates method is called.
		super(dashboardAttrs);
		this.userName = userName;
	}

	public QbDashboard(JSONObject daJObj, String userName) {
		// Builds the attributes from JSON only; no file is read and no template objects are
		// created.
		super(daJObj);
		this.userName = userName;
	}	

	private void load(InputStream in,
					  boolean loadTemplates,
					  boolean useBackupData) throws Exception {

		// The definition is parsed first, because loadTemplates iterates the template list that
		// this step fills.
		this.load(in);
		if (loadTemplates) {
			this.loadTemplates(useBackupData);
		}
	}

	public void loadTemplates(OrganizerDataProxy proxy, boolean useBackupData) throws Exception {
		// Replaces any earlier proxy before loading, so server-side template reads use the proxy
		// given here.
		this.dataProxy = proxy;
		this.loadTemplates(useBackupData);
	}


	public void loadTemplates(boolean useBackupData) throws Exception {

		// Both branches keep the same order per template: create the object, then copy its query
		// parameter info, since the copy reads the new object's input data.
		TemplateInfo[] templateInfos = this.getTemplateInfos();

		// The direct-database branch runs only when useServer is false and isLoadBalancer is true;
		// every other combination goes through the proxy.
		if (ServerMessage.useServer == false && ServerMessage.isLoadBalancer == true) {
			// One connection is shared by all templates in the loop.
			Connection conn = OrganizerDataImpl.getConnection();

			for( TemplateInfo templateInfo: templateInfos) {
                // An exception from any template propagates and stops the loop, so later templates
                // get no object.
                createObject(templateInfo, conn, useBackupData);
				updateTemplateParamList( templateInfo);
            }

		} else {
			this.loadTemplatesFromServer(useBackupData);
		}
	}

	private void loadTemplatesFromServer(boolean useBackupData) throws Exception {

		// Checked up front so a missing proxy produces a clear message rather than a failure
		// inside createObjectFromServer.
		if (dataProxy == null) {
			throw new Exception("Please provide OrganizerDataProxy instance using setDataProxy(...) method");
		}
		
		TemplateInfo[] templateInfos = this.getTemplateInfos();
		// Stops at the first failing template, unlike the no-argument loadTemplates, which logs
		// and continues.
		for ( TemplateInfo templateInfo: templateInfos) {
			createObjectFromServer(templateInfo,useBackupData);
			updateTemplateParamList(templateInfo);
		}
	}

		
	public void load(String filePath) throws Exception 
	{
		// Loads the attributes only; templates must be loaded separately.
		this.load(filePath,false,false);
	}

	public void load(String filePath,boolean loadTemplates,boolean useBackupData) throws Exception 
	{
		//load from a dsb file
		DashboardLoader dbLoader = new DashboardLoader();
		// The loader gets the current user name, so it must be set before this call.
		JSONObject daJObj = dbLoader.loadDB(filePath,userName);
		// Replaces the current attributes with those from the file.
		this.loadDashboardFromJSON(daJObj);
		if (loadTemplates == true) {
			this.loadTemplates(useBackupData);
		}
	}

	//Load method which accepts an InputStream
	public void load(InputStream in) throws Exception {
		//load from a dsb file
		DashboardLoader dbLoader = new DashboardLoader();

		// Reads the stream through the loader's local path, then converts the result to the same
		// JSON form that the file-path load uses.
		JSONObject daJObj = dbLoader.loadLocally(in,userName).toJSONObject();

		this.loadDashboardFromJSON(daJObj);
	}

	/**
	 * Builds template objects through loadOneTemplate, always via a direct database connection and
	 * without backup data, whatever the ServerMessage flags are.
	 */
	public void loadTemplates() {

		TemplateInfo[] templateInfos = this.getTemplateInfos();

		// Return if there are no templates
		if (templateInfos == null) {
			// A dashboard with no template list is left unchanged.
			return;
		}

		// Loop through templates and call the loadOneTemplate method for each
		for(TemplateInfo templateInfo: templateInfos) {
			// Each template's failure is printed and skipped, so one bad template does not stop
			// the rest.
			try {
				loadOneTemplate(templateInfo,userName);
			} catch(Exception e) { e.printStackTrace(); }
		}
	}

	/**
	 * loadOneTemplate reads the file pointed by the nodeID and itemID in the
	 * TemplateInfo object.  Then it creates the corresponding object for that
	 * file (chart, report, etc.) and attaches that to the TemplateInfo object.
	 *
	 * @param templateInfo
	 * @param userName
	 *
	 */
	private void loadOneTemplate(TemplateInfo templateInfo,
								 String userName) throws Exception {

		// The permission check and the security-level lookups here use the resolved user ID, not
		// the raw name.
		String userID     = OrganizerDataImpl.getUserID(userName);
		int nodeID        = templateInfo.getNodeID();
		int itemID        = templateInfo.getItemID();

		Connection conn = OrganizerDataImpl.getConnection();

		PathImpl pathImpl = new PathImpl(nodeID);
		// Column index 5 of the node's row for the item is read as the owner ID for the
		// read-permission check.
		String ownerID    = (String)pathImpl.getValueAt(conn,itemID,5);
		if(!OrganizerDataImpl.canReadFile(userID,itemID,ownerID)) {
			System.out.println("Cannot read file nodeID="+nodeID+", itemID="+itemID);
			// An unreadable template is left without an object, and no exception reaches the
			// caller.
			return ;
		}

		// Column 3 is tried first; column 4 is used only when column 3 is null or empty.
		String path       = (String)pathImpl.getValueAt(conn,itemID,3);
		if(path == null || path.equals(""))
			path = (String)pathImpl.getValueAt(conn,itemID,4);

		templateInfo.setPath(path);

		// When both columns are empty, the template keeps an empty path and gets no object.
		if (path!=null && !path.equals("")) {
			String nodePath = OrganizerDataImpl.getNodePath(nodeID);
			templateInfo.setNodePath(nodePath);

			// Uses DashboardUtil's type checks here, while createObject and createObjectFromServer
			// use this class's static ones.
			if(DashboardUtil.isChart(path)) {
			
				QbChart qbChart = new QbChart((Applet)null,path,true);
				qbChart = setSecuredParameterForChart(userID, qbChart);
				templateInfo.setChart(qbChart);
		
			} else if(DashboardUtil.isReport(path)) {

				 String securityLevel = OrganizerDataImpl.getSecurityLevel(userID, false);
				 java.util.Properties props = new java.util.Properties();

				 // These properties mark the report as running on the enterprise server and stop
				 // it from prompting for parameters while it is built.
				 props.put("enterprise server", "true");
				 props.put("prompt parameter", "false");

				 if (securityLevel != null) {
					 props.put("security level",securityLevel);
				 }

				QbReport report = new QbReport((Applet)null,path,(Object[])null,(Object[])null,props);
				 report = setSecuredParameterForReport(userID, report);
				 // Refreshed after the secured conditions are set, so the report data reflects
				 // them.
				 report.refreshWithOriginalData();
				templateInfo.setReport(report);

			} else if (DashboardUtil.isMap(path)) {
				QbMap map = QbMap.readMap(path);
				map = setSecuredParameterForMap(userID, map);
				templateInfo.setMap(map);
			}
		} else {
			System.out.println("File Path is empty for nodeID="+nodeID+", itemID="+itemID);	
		}
	}

	/**
	 * save method writes the dashboard to a .dsb file.
	 */
	public void save(String filePath) {

		//save all attributes to a .dsb file
		DashboardSaver dbSaver = new DashboardSaver();
		// Adds the extension only when it is missing, ignoring case: "sales" becomes "sales.dsb",
		// while "Sales.DSB" is kept as is.
		if(!filePath.toLowerCase().endsWith(".dsb"))
			filePath = filePath+".dsb";
		// The given name is turned into an absolute location by the organizer before writing.
		String absFileName = OrganizerDataImpl.getPath(filePath);
		ByteArrayOutputStream fstream;
		try {
			// The whole dashboard is serialized into memory first (the buffer starts at 2048 bytes
			// and grows), then written out in one call.
			fstream = new ByteArrayOutputStream(2048);

			dbSaver.saveDashboard(fstream,this);

			WriteDataFile wdfile = new WriteDataFile();
			wdfile.output(null, fstream.toByteArray() ,absFileName);

		} catch (Exception e) {
			// Failures are only printed, so callers cannot tell whether the file was written.
			e.printStackTrace();
		}
	}

	public void save(int nodeID,
					 int itemID,
					 String filePath,
					 String fileName,
					 String dashboardData,
					 boolean saveToDB,
					 OrganizerDataImpl db,
					 boolean overWrite,
					 boolean updatePath,
					 String remoteAddr,
					 String userName) {

		//save all attributes to a .dsb file
		DashboardSaver dbSaver = new DashboardSaver(nodeID,itemID,
										filePath,fileName,dashboardData,
										saveToDB, db, overWrite,remoteAddr,userName);
		// The saver reports its result as a JSON string with "success" and "message" fields.
		String msg = dbSaver.saveDashboard();
		try {
			JSONObject resultJObj = new JSONObject(msg);
			// optBoolean yields false when "success" is missing, so a result without it is printed
			// like a failure; text that does not parse as JSON is ignored.
			boolean success = resultJObj.optBoolean("success");
			String message = resultJObj.optString("message");
			if(success == false) System.out.println( message);

		} catch(JSONException e) {
		}
	}
	
	private QbChart setSecuredParameterForChart(String userID, QbChart qbChart) throws Exception {

		// only query file data sources get secured parameters
		if(qbChart.getChart().sourceData != 1)
		{
			return qbChart;
		}
		
		// Conditions are skipped when no list is set or the user is an administrator; the chart is
		// returned untouched.
		if(secParamInfoList != null && isAdmin() == false)
		{
			String secLevel = OrganizerDataImpl.getSecurityLevel(userID, false);

			IDatabaseInfo dbInfo = qbChart.gethInputData().getDatabaseInfo();

			if(dbInfo instanceof IQueryFileInfo)
			{
				IQueryFileInfo iqfi = (IQueryFileInfo)dbInfo;

				SimpleQueryFileInfo sqf = null;

				// Query-file sources get the condition merged into a SimpleQueryFileInfo, which
				// then replaces the chart's database info.
				sqf = (SimpleQueryFileInfo) secParamInfoList.appendCondtionForParamChart(iqfi, secLevel);
				
				qbChart.gethInputData().setDatabaseInfo(sqf,true);

			}
			else
			{

				// Other sources are copied into a new DBInfo and the conditions are appended to
				// that copy before it is set on the chart.
				DBInfo dbInfoTemp = new DBInfo(dbInfo);
				secParamInfoList.appendConditionsForChart(dbInfoTemp,secLevel);	
				qbChart.gethInputData().setDatabaseInfo(dbInfoTemp,true);
			}

			// Refreshed only when conditions were applied, so the chart reloads with them.
			qbChart.refresh();

			return qbChart;
		}
		return qbChart;
	}
	

	/**
	 * Unlike the chart version, this method does not refresh; callers run refreshWithOriginalData
	 * afterwards.
	 */
	private QbReport setSecuredParameterForReport(String userID, QbReport qbReport) throws Exception {

		// only query file data sources get secured parameters
		if(qbReport.getDataSourceType() != 1 )
		{
			return qbReport;
		}
		
		if(secParamInfoList != null && isAdmin() == false)
		{
			String secLevel = OrganizerDataImpl.getSecurityLevel(userID, false);

			sellerio.reportdesigner.util.IDatabaseInfo idbInfo = qbReport.getInputData().getDatabaseInfo();

			if(idbInfo instanceof sellerio.reportdesigner.util.IQueryFileInfo)
			{
				// The query info is read from the report object's dbInfo field, not from the input
				// data that the type test used.
				QueryFileInfo iqfi =  (QueryFileInfo)qbReport.getReportObj().dbInfo;

				QueryFileInfo sqf = null;

				sqf = secParamInfoList.appendConditionForParamReport(iqfi, secLevel);

				
				// The condition-bearing QueryFileInfo is converted back into the report designer's
				// query-file interface before it is set.
				sellerio.reportdesigner.util.IQueryFileInfo rptQueryFileInfo = ReportUtil.cast2(sqf);
				qbReport.getInputData().setDatabaseInfo(rptQueryFileInfo,true);
			}
			else
			{
				sellerio.reportdesigner.ReportAPI.DBInfo dbInfo = new sellerio.reportdesigner.ReportAPI.DBInfo(idbInfo);
				// appendConditions returns the DBInfo to use, and that returned value replaces the
				// report's database info.
				dbInfo = secParamInfoList.appendConditions(dbInfo,secLevel);	
				qbReport.getInputData().setDatabaseInfo(dbInfo);
			}

			return qbReport;
		}
		return qbReport;
	}
	

	/**
	 * Direct-database form of createObjectFromServer: it returns quietly, instead of throwing,
	 * when the user may not read the file.
	 */
	private void createObject(TemplateInfo templateInfo, Connection conn, boolean useBackupData) throws Exception {

		int nodeID = templateInfo.getNodeID();
		int itemID = templateInfo.getItemID();

		PathImpl pathImpl = new PathImpl(nodeID);
		String ownerID = (String)pathImpl.getValueAt(conn,itemID,5);
		// Passes the user name here, where loadOneTemplate passes a resolved user ID.
		if(!OrganizerDataImpl.canReadFile(userName,itemID,ownerID)) {
			System.out.println("CANNOT READ FILE..."+templateInfo.getName());
			return ;
		}

		// Looked up before the type branch, but only the report branch uses it.
		String securityLevel = getSecurityLevel();

		String path = (String)pathImpl.getValueAt(conn,itemID,3);
		if(path == null || path.equals(""))
			path = (String)pathImpl.getValueAt(conn,itemID,4);
		templateInfo.setPath(path);

		if(isChart(path)) {
		
			QbChart chart = null;			
			// With live data requested and a listener manager present, the chart is built from
			// backup data and then switched to its original source type;
			// setSecuredParameterForChart tests that type, so the reset must happen before it
			// runs.
			if (useBackupData == false && OrganizerDataImpl.getListenerManager() != null) {
				Properties props = new Properties();
				props.put("prompt parameter", "false");
				props.put("use backup data", "true");
				chart = new QbChart((Applet)null,path, null, props );
				chart.getChart().sourceData = chart.getChart().getOriginalSourceData();
			} else {
				java.util.Properties props = new java.util.Properties();
				props.put("prompt parameter", "false");
				props.put("use backup data",useBackupData+"");
				chart = new QbChart((Applet)null,path, null, props );
			}
			// Secured conditions are applied only to live data; backup data is used as stored.
			if (useBackupData==false) {
				chart = setSecuredParameterForChart(userName, chart);			
				
			}
			templateInfo.setChart(chart);
		
		} else if(isReport(path)) {

			java.util.Properties props = new java.util.Properties();
			props.put("enterprise server", "true");
			props.put("prompt parameter", "false");
			props.put("use backup data",useBackupData+"");

			if (securityLevel != null) {
				props.put("security level",securityLevel);
			}

			QbReport report = new QbReport((Applet)null,path, (Object[])null, (Object []) null, props );
			if (useBackupData == false) {
				 report = setSecuredParameterForReport(userName, report);
				// Snap-to-grid is turned off before the refresh that loads the secured data.
				report.setSnapToGrid(false);
				report.refreshWithOriginalData();
			}
			templateInfo.setReport(report);

		} else if (isMap(path)) {
			// The backup flag is passed straight to the map reader, and conditions are added only
			// for live data.
			QbMap qbMap = QbMap.readMap(path, useBackupData);
			if (useBackupData == false) {
				qbMap = setSecuredParameterForMap(userName, qbMap);
			}
			templateInfo.setMap(qbMap);
		}

		
	}

	/**
	 * Proxy form of template creation: any failure is thrown to the caller, so
	 * loadTemplatesFromServer stops at the first bad template.
	 */
	private void createObjectFromServer(TemplateInfo templateInfo, boolean useBackupData) throws Exception {

		String  pathStr;
		String ownerID;
		int nodeID = templateInfo.getNodeID();
		int itemID = templateInfo.getItemID();

		
		Path path = dataProxy.getTable(null,null,nodeID);
		
		ownerID="";
		try {
			// The proxy calls here pass null credentials; the later path lookups pass the user
			// name and password.
			ownerID = (String)path.getValueAt(null,null,itemID,5);
		} catch(Exception e) {
			// Only a NullPointerException is reported, as a possibly removed node; other
			// exceptions are swallowed and leave ownerID empty for the permission check.
			if(e instanceof NullPointerException) {
				throw new Exception("The Organizer node id="+nodeID + " might have been removed");
			}
		}	
			
		if(!dataProxy.canReadFile(userName,itemID,ownerID)) {
			throw new Exception("CANNOT READ FILE..."+templateInfo.getName());
		}

		String securityLevel = getSecurityLevel();
		
		pathStr = (String)path.getValueAt(userName,password,itemID,3);
		if(pathStr == null || pathStr.equals(""))
			pathStr = (String)path.getValueAt(userName,password,itemID,4);
		
		// An empty string from column 4 passes this check, matches no file type below, and leaves
		// the template without an object.
		if(pathStr == null) {
			throw new Exception("The template '"+templateInfo.getName() + "' has been removed from the organizer...");
		}
		
		templateInfo.setPath(pathStr);

		if(isChart(pathStr)) {

			// The export-only flag is static on QbChart, so the previous value is saved and
			// restored in the finally block, even when chart creation throws.
			boolean oldState = sellerio.ChartAPI.QbChart.isForExportOnly();

			sellerio.ChartAPI.QbChart.setForExportOnly(true);

			try {
				QbChart chart = null;
				if (useBackupData == false && OrganizerDataImpl.getListenerManager() != null) {
					Properties props = new Properties();
					props.put("prompt parameter", "false");
					props.put("use backup data", "true");
					// Charts built here get the applet from ServerMessage, where the
					// direct-database path passes null.
					chart = new QbChart(ServerMessage.getApplet(), pathStr, null, props);
					chart.getChart().sourceData = chart.getChart().getOriginalSourceData();
				} else {
					java.util.Properties props = new java.util.Properties();
					props.put("prompt parameter", "false");
					props.put("use backup data",useBackupData+"");
					chart = new QbChart(ServerMessage.getApplet(), pathStr, null, props);
				}
				if (useBackupData == false) {
					// The return value can be ignored because setSecuredParameterForChart changes
					// and returns the same chart instance on every path.
					setSecuredParameterForChart(userName, chart);
					templateInfo.setChart(chart);
				}
				templateInfo.setChart(chart);
			} finally {
				sellerio.ChartAPI.QbChart.setForExportOnly(oldState);
			}
		} else if(isReport(pathStr)) {

			java.util.Properties props = new java.util.Properties();
			props.put("enterprise server", "true");
			props.put("prompt parameter", "false");
			props.put("use backup data",useBackupData+"");
			if (securityLevel != null) {
				props.put("security level",securityLevel);
			}
			// Built with the same properties as the direct-database path, plus the security level
			// fetched through the proxy.
			QbReport report = new QbReport(ServerMessage.getApplet(),
										   pathStr,
										   (Object[])null,
										   (Object[]) null,
										   props
							);
			if (useBackupData == false) {
				report = setSecuredParameterForReport(userName, report);
				report.setSnapToGrid(false);
				report.refreshWithOriginalData();
			}
			templateInfo.setReport(report);

		} else if (isMap(pathStr)) {
			QbMap map = QbMap.readMap(pathStr, useBackupData);
			if (useBackupData==false) {
				map = setSecuredParameterForMap(userName, map);
			}
			templateInfo.setMap(map);
		}
	}


	/**
	 * isChart checks if a file is chart and returns true if its is or else it returns false.
	 *
	 * @return boolean 
	 *
	 */
	public static boolean isChart( String fileLocation ) {

		// Type checks ignore case; a ".XML" file counts as a chart only if QbUtil.isXMLChart
		// confirms its content.
		if(fileLocation == null) return false;
		// A ".XML" file counts only when its content is recognized as a chart, so the file must be
		// readable at that location.
		if(fileLocation.toUpperCase().endsWith( ".CHT") ||
		   fileLocation.toUpperCase().endsWith( ".QCH") ||
		   fileLocation.toUpperCase().endsWith( ".TPL") ||
		   fileLocation.toUpperCase().endsWith( ".PAC") ||
		   (fileLocation.toUpperCase().endsWith( ".XML" ) && sellerio.common.util.internal.QbUtil.isXMLChart( fileLocation )))
		{	
			return true;
		} else { 
			return false;
		}
	}


	/**
	 * isReport checks if a file is report and returns true if its is or else it returns false.
	 *
	 * @return boolean 
	 *
	 */
	public static boolean isReport( String fileLocation ) {

		if(fileLocation == null) return false;
		// ".PAK" files count as reports here and are also matched by isPakReport; ".XML" files
		// again depend on a content check.
		if (fileLocation.toUpperCase().endsWith( ".RPT") ||
			fileLocation.toUpperCase().endsWith( ".QRP") ||
			fileLocation.toUpperCase().endsWith( ".PAK") ||
			(fileLocation.toUpperCase().endsWith( ".XML" ) && sellerio.common.util.internal.QbUtil.isXMLReport( fileLocation )))
		{
			return true;
		} else {
			return false;
		}
	}

	/**
	 * isPakReport checks if a file is a pak report and returns true if its is or else it returns false.
	 *
	 * @return boolean 
	 *
	 */
	public static boolean isPakReport ( String fileLocation ) {

		if(fileLocation == null) return false;
		if (fileLocation.toUpperCase().endsWith( ".PAK" ))
		{
			return true;
		} else {
			return false;
		}
	}


	public static boolean isGoogleMap(String fileLocation) {
		if (fileLocation == null) return false;
		// "city.sxml" does not match here, and it does not match ".XML" in isChart or isReport
		// either, because the character before "XML" is 'S' and not a dot.
		if (fileLocation.toUpperCase().endsWith(".GXML")) {
			return true;
		} else {
			return false;
		}
	}



	public static boolean isSvgMap(String fileLocation) {
		if (fileLocation == null) return false;
		if (fileLocation.toUpperCase().endsWith(".SXML")) {
			return true;
		} else {
			return false;
		}
	
	}

	public static boolean isMap(String fileLocation) {
		// Exactly these two suffixes make a map, so createObject and createObjectFromServer attach
		// no object to any other file type.
		return isGoogleMap(fileLocation) || isSvgMap(fileLocation);
	}


	/**
	 * isDashboard checks if a file is dashboard and returns true if its is or else it returns false.
	 *
	 * @return boolean 
	 *
	 */
	public static boolean isDashboard(String fileLocation) {

		if(fileLocation == null) return false;
		if(fileLocation.toUpperCase().endsWith(".DSB")) {
			return true;
		} else {
			return false;
		}
	}

	
// parameters 

	private void updateTemplateParamList(TemplateInfo templateInfo) {
	
		// Copies the SQL type and default value from each query in-parameter onto every template
		// parameter with the same case-sensitive name; template parameters with no match keep
		// their values.
		if(templateInfo == null)
		{
			return;
		}
		
		TemplateParam[] templateParams = templateInfo.getParams();
		
		// Only one branch runs, tried in this order: chart, then report, then map; a template with
		// no object is left unchanged.
		if(templateInfo.getChart() != null)
		{
			IInputData inputData = templateInfo.getChart().gethInputData();

			// Templates without a query-file source have no in-parameters to copy, so they return
			// early.
			if( inputData.getDatabaseInfo() == null || (inputData.getDatabaseInfo() instanceof sellerio.common.util.IQueryFileInfo) == false )
			{
				return;
			}
			
			sellerio.common.util.IQueryFileInfo queryInfo =  (sellerio.common.util.IQueryFileInfo)inputData.getDatabaseInfo();
			
			IQueryInParam queryParamSet[] = null;
			
			if(queryInfo!= null)
			{	
				queryParamSet = QbUtil.getInParam(queryInfo);

				// Example: an in-parameter "Region" with type VARCHAR and default "East" updates
				// every template parameter named "Region", while "region" is not matched.
				for(int i = 0 ; i < queryParamSet.length ; i++)
				{
					String paramName = queryParamSet[i].getParamName();

					for(int j = 0 ; j < templateParams.length ; j++)
					{
						if(paramName.equals(templateParams[j].getName()))
						{
							templateParams[j].setSqlType(queryParamSet[i].getSqlType());
							templateParams[j].setDefaultValue(queryParamSet[i].getDefaultValue());
						}
					}
				} 
			}
		}		
		else if(templateInfo.getReport() != null)
		{	
			
			sellerio.reportdesigner.util.IInputData inputData = templateInfo.getReport().getInputData();

			if( inputData.getDatabaseInfo() == null || (inputData.getDatabaseInfo() instanceof sellerio.reportdesigner.util.IQueryFileInfo) == false )
			{
				return;
			}
			
			sellerio.reportdesigner.util.IQueryFileInfo queryInfo =  (sellerio.reportdesigner.util.IQueryFileInfo)inputData.getDatabaseInfo();
			
			IQueryInParam queryParamSet[] = null;
			
			if(queryInfo!= null)
			{	
				queryParamSet = QbUtil.getInParam(queryInfo);

				for(int i = 0 ; i < queryParamSet.length ; i++)
				{
					String paramName = queryParamSet[i].getParamName();

					for(int j = 0 ; j < templateParams.length ; j++)
					{
						if(paramName.equals(templateParams[j].getName()))
						{
							templateParams[j].setSqlType(queryParamSet[i].getSqlType());
							templateParams[j].setDefaultValue(queryParamSet[i].getDefaultValue());
						}
					}
				} 
			}
		} else if (templateInfo.getMap() != null) {
			
			DataSource ds = templateInfo.getMap().getDataSource();
			// Only parameterized data sources carry query-file info, so the cast below is reached
			// only after this check.
			if (ds.isParameterized() == false) {
				return;
			}
			
			ParameterizedDataSource pds = (ParameterizedDataSource) ds;
			sellerio.common.util.IQueryFileInfo queryInfo = pds.getQueryFileInfo();

			IQueryInParam queryParamSet[] = null;
			
			if(queryInfo!= null)
			{	
				queryParamSet = QbUtil.getInParam(queryInfo);

				for(int i = 0 ; i < queryParamSet.length ; i++)
				{
					String paramName = queryParamSet[i].getParamName();

					for(int j = 0 ; j < templateParams.length ; j++)
					{
						if(paramName.equals(templateParams[j].getName()))
						{
							templateParams[j].setSqlType(queryParamSet[i].getSqlType());
							templateParams[j].setDefaultValue(queryParamSet[i].getDefaultValue());
						}
					}
				} 
			}
			
			
		}
	}

	private String getSecurityLevel() throws Exception {

		String secLevel = null;

		// Same branch condition as loadTemplates, so the security level comes from the same source
		// as the templates.
		if (ServerMessage.useServer == false && ServerMessage.isLoadBalancer == true) {
			secLevel = OrganizerDataImpl.getSecurityLevel( OrganizerDataImpl.getUserID(userName), false );
			return secLevel;
		}

		if (dataProxy == null) {
			throw new Exception("Can't get security level on the client, dataProxy is null");
		}

		String userID = null;
		// The user name and password are encoded before being sent through the proxy.
		String encUserName = Coder.encode(this.userName);
		String encPassword = Coder.encode(this.password);
		// Administrators are looked up with a null name, and all other users with their encoded
		// name.
		if (OrganizerDataImpl.isAdmin(this.userName)) {
			userID = dataProxy.getUserNameID(null);
		} else {
			userID = dataProxy.getUserNameID(encUserName);
		}
		secLevel = dataProxy.getSecurityLevel(encUserName, encPassword, userID, false);

		return secLevel;
	}

	/**
	 * Unlike the chart and report versions, this one applies secured parameters whatever
	 * secParamInfoList holds and whatever the user's admin status is.
	 */
	private QbMap setSecuredParameterForMap(String userID, QbMap qbMap) throws Exception {

		String secLevel = null;
		secLevel = OrganizerDataImpl.getSecurityLevel(userID, false);

		DataSource ds = qbMap.getDataSource();
		ds.setSecuredParameters(true, secLevel);
		// Refreshed so the map reloads its data with the secured parameters applied.
		qbMap.refresh();

		return qbMap;
	}




	@Override
	public String[] getAllAlertIds() {
		TemplateInfo[] templateInfos = this.getTemplateInfos();
		Vector<String> allAlertIdVect = new Vector<String>();
		// Each alert id is prefixed with the decoded template name and a slash: template "Sales"
		// with alert "a1" gives "Sales/a1".
		for (TemplateInfo templateInfo: templateInfos) {
			IAlertable alertable = this.getIAlertable(templateInfo);
			if (alertable != null) {
				String[] aaIds = alertable.getAllAlertIds();
				if (aaIds != null) {
					for (String aaId: aaIds) {
						allAlertIdVect.add(DashboardUtil.decodeString(templateInfo.getName()) + "/" + aaId);
					}
				}
			}
		}
		// Returns null rather than an empty array when no template has alerts.
		if (allAlertIdVect.size() == 0) {
			return null;
		}
		return allAlertIdVect.toArray(new String[allAlertIdVect.size()]);
	}


	@Override
	public String[] getTriggeredAlertIds() {
		TemplateInfo[] templateInfos = this.getTemplateInfos();
		Vector<String> triggeredAlertVect = new Vector<String>();
		for (TemplateInfo templateInfo: templateInfos) {
			IAlertable alertable = this.getIAlertable(templateInfo);
			if (alertable != null) {
				String[] taIds = alertable.getTriggeredAlertIds();
				if (taIds != null) {
					for (String taId: taIds) {
						// Uses the same "decoded template name/alert id" form as getAllAlertIds,
						// so both lists can be matched against each other.
						triggeredAlertVect.add(DashboardUtil.decodeString(templateInfo.getName()) + "/" + taId);
					}
				}
			}
		}
		// Null here, too, means that no template reported a triggered alert.
		if (triggeredAlertVect.size() == 0) {
			return null;
		}
		return triggeredAlertVect.toArray(new String[triggeredAlertVect.size()]);
	}


	public Vector<TemplateInfo> getWatchedTemplates() {
		Vector<TemplateInfo> templateList = new Vector<TemplateInfo>();
		TemplateInfo[] tInfos = this.getTemplateInfos();
		// A template is included when at least one of its watch flags is true; templates without
		// alert attributes are skipped, and the result is empty, never null, when none match.
		for (int i=0; i<tInfos.length; i++) {
			AlertAttr aa = tInfos[i].getAlertAttr();
			if (aa != null) {
				boolean[] isWatched = aa.getIsWatched();
				boolean found = false;
				for (boolean element: isWatched) {
					if (element) {
						found = true;
						break;
					}
				}
				if (found == true) {
					templateList.add(tInfos[i]);
				}
			}
		}
		return templateList;
	}


	/**
	 * Returns shared parameters first, one entry each with the paths of all linked templates, then
	 * one entry for each template parameter that no shared parameter claims.
	 */
	public Vector<ParamInfo> getParameterList() {

		Vector<ParamInfo> paramInfoList = new Vector<ParamInfo>();

		SharedParam[] sharedParams = this.getSharedParams();

		if (sharedParams != null && sharedParams.length > 0) {

			for (SharedParam sharedParam: sharedParams) {
				ParamInfo pInfo = new ParamInfo();
				pInfo.setParamName(sharedParam.getParamName());
				pInfo.setDataType(sharedParam.getSqlType());
				pInfo.setDefaultValue(sharedParam.getDefaultValue());

				Vector<TemplateParamForShare> templateParamList = sharedParam.getTemplateParamList();
				Vector<String> templatePaths = new Vector<String>();
				Vector<String> paramNameList = new Vector<String>();
				for (int j=0; j<templateParamList.size(); j++) {
					TemplateParamForShare tpfs = templateParamList.elementAt(j);
					// The path is null when no loaded template matches the linked node and item
					// IDs, and that null is still added.
					templatePaths.add( this.getFilePath(tpfs.getTemplateInfoID() ));
					paramNameList.add(tpfs.getParamName());
				}
				pInfo.setFilePaths(templatePaths);
				pInfo.setParamNameForTemplate(paramNameList);
				pInfo.setSharedParam(true);
				paramInfoList.add(pInfo);
			}
		}

		TemplateInfo[] tInfos = this.getTemplateInfos();
		for (TemplateInfo tInfo: tInfos) {
			// Built in the same "name,nodeID,itemID" form that the shared-parameter links store:
			// template "Sales" at node 3, item 7 gives "Sales,3,7".
			String templateInfoID = tInfo.getName() + "," + tInfo.getNodeID() + "," + tInfo.getItemID();
			TemplateParam[] paramList = tInfo.getParams();
			for (int j = 0; (paramList != null) && (j < paramList.length); j++) {
				// Skipping shared parameters here keeps a parameter from being listed twice.
				if (isParamShared(templateInfoID, paramList[j].getName()) == false) {
					ParamInfo pInfo = new ParamInfo();
					pInfo.setParamName(paramList[j].getName());
					pInfo.setDataType(paramList[j].getSqlType());
					pInfo.setDefaultValue( paramList[j].getDefaultValue() );
					Vector<String> filePaths = new Vector<String>();
					Vector<String> paramNameVect = new Vector<String>();
					filePaths.add(tInfo.getPath());
					paramNameVect.add(paramList[j].getName());
					pInfo.setFilePaths(filePaths);
					pInfo.setParamNameForTemplate(paramNameVect);
					pInfo.setSharedParam(false);
					paramInfoList.add(pInfo);
				}
			}
		}

		return paramInfoList;
	}

	/**
	 * Parses a "name,nodeID,itemID"-style ID by skipping the name and taking the next two comma
	 * tokens as node and item IDs. Returns null when no loaded template matches both IDs.
	 */
	private String getFilePath(String templateInfoID) {

		TemplateInfo[] tInfo = this.getTemplateInfos();
		String path = null;

		// Throws NoSuchElementException when fewer than three tokens exist and
		// NumberFormatException when an ID is not numeric.
		StringTokenizer st = new StringTokenizer(templateInfoID, ",");
		st.nextToken(); //name of template
		String nodeIDStr = st.nextToken();
		String itemIDStr = st.nextToken();
		int nodeID = Integer.parseInt(nodeIDStr);
		int itemID = Integer.parseInt(itemIDStr);
		
		// The first template matching both IDs wins.
		for (TemplateInfo element: tInfo) {
			if ((nodeID == element.getNodeID()) &&
				(itemID == element.getItemID())) {
				path = element.getPath();
				break;
			}
		}
		return path;
	}


	/**
	 * True only when some shared parameter links exactly this template ID together with this
	 * parameter name; a match on only one of the two does not count.
	 */
	private boolean isParamShared( String templateInfoID, String templateParamName ) {

		SharedParam[] sharedParams = this.getSharedParams();
		if (sharedParams == null || sharedParams.length == 0) {
			return false;
		}

		boolean found = false;
		for (SharedParam sharedParam: sharedParams) {
			Vector<TemplateParamForShare> templateParamList = sharedParam.getTemplateParamList();
			for (int j=0; j<templateParamList.size(); j++) {
				TemplateParamForShare tpfs = templateParamList.elementAt(j);
				if ((tpfs.getTemplateInfoID().equals( templateInfoID)) &&
					(tpfs.getParamName().equals(templateParamName))) {
					found = true;
					break;
				}
			}
			// Returns as soon as one shared parameter matches, so the remaining ones are not
			// scanned.
			if (found == true) {
				return found;
			}
		}

		return found;
	}


	public String getUserName() { return this.userName; }
	public void setUserName(String userName) { this.userName = userName; }
	/**
	 * Read by load, the permission checks, getSecurityLevel and isAdmin; while it is null, isAdmin
	 * returns false.
	 */
	private String userName = null;
	private String password;

	/**
	 * While this is null, setSecuredParameterForChart and setSecuredParameterForReport add no
	 * conditions.
	 */
	private SecParamInfoList secParamInfoList;
	
	public SecParamInfoList getSecParamInfoList()
	{
		return secParamInfoList;
	}

	public void setSecParamInfoList(SecParamInfoList secParamInfoList)
	{
		this.secParamInfoList = secParamInfoList;
	}
	
	@Override
	public Map getTriggeredAlertDetails() {
		// Keys take the form "decoded template name/alert key"; the map is empty, never null, when
		// nothing triggered, and a later duplicate key overwrites an earlier one.
		HashMap result = new HashMap();
		
		TemplateInfo[] templateInfos = this.getTemplateInfos();
		for (TemplateInfo templateInfo: templateInfos) {
			IAlertable alertable = this.getIAlertable(templateInfo);
			if (alertable != null) {
				Map<String, Vector<String>> alertDetails = alertable.getTriggeredAlertDetails();
				if(alertDetails!=null) {
					for (Object element: alertDetails.entrySet()) {
						Map.Entry entry = (Map.Entry) element;
						result.put(DashboardUtil.decodeString(templateInfo.getName()) + "/" + entry.getKey(), entry.getValue());
						
					}
				}
			}
		}
		return result;
	}



	/**
	 * Returns the first object present, in the order chart, report, map, or null for a template
	 * with no object loaded.
	 */
	private IAlertable getIAlertable(TemplateInfo templateInfo) {
		if (templateInfo.getChart() != null) {
			return templateInfo.getChart();
		}
		if (templateInfo.getReport() != null) {
			return templateInfo.getReport();
		}
		if (templateInfo.getMap() != null) {
			return templateInfo.getMap();
		}
		return null;
	}

	private boolean isAdmin() {
		String user=userName;
		// With no user name set, the user is treated as a non-administrator, so secured conditions
		// still apply.
		if(user == null) {
			return false;
		}
		
		if (OrganizerDataImpl.isAdmin(user)) {
			return true;
		} else {
			return false;
		}
	}	
}
