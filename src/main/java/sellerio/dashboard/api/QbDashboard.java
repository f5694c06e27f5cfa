/*
 * Holds a dashboard as an array of ChartInfo entries, each naming an organizer node and item that
 * is opened as a chart, report or map, plus shared parameters, alert settings and many layout
 * attribute strings. Loading hands this object to LoadDashboard, after which setupSharedParams
 * turns sharedParamStr into SharedParam objects. loadTemplates then creates each template, either
 * straight from the organizer database or through an OrganizerDataProxy, applies secured-parameter
 * conditions, and records each template's parameter signature. Template parameters are addressed
 * by a templateInfoID of the form "name,nodeID,itemID", and shared parameters link to them through
 * strings of the form "templateInfoID__paramName". Alert queries go to whichever object a
 * ChartInfo holds and prefix every id with the URL-decoded template name.
 */
package sellerio.dashboard.api;

import java.applet.Applet;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sellerio.ChartAPI.QbChart;
import sellerio.common.client.ServerMessage;
import sellerio.common.param.Param;
import sellerio.common.param.ParameterGrabber;
import sellerio.common.param.Parameters;
import sellerio.common.paramquery.IDistinctValuesProvider;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.paramquery.QueryXMLFileInfo;
import sellerio.common.util.IAlertable;
import sellerio.common.util.ICustomParameterDateFormat;
import sellerio.common.util.IDatabaseInfo;
import sellerio.common.util.IQueryFileInfo;
import sellerio.common.util.IQueryInParam;
import sellerio.common.util.IQueryMultiValueInParam;
import sellerio.common.util.IQueryParamValuesProvider;
import sellerio.common.util.ReadSecParamFile;
import sellerio.common.util.SecParamInfoList;
import sellerio.common.util.internal.Coder;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.QbDateFormat;
import sellerio.common.util.internal.ReadDataFile;
import sellerio.datasource.DataSource;
import sellerio.datasource.ParameterizedDataSource;
import sellerio.maps.QbMap;
import sellerio.reportdesigner.ReportAPI.DBInfo;
import sellerio.reportdesigner.ReportAPI.QbReport;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.util.internal.ReportUtil;
import sellerio.reportorganizer.data.OrganizerDataImpl;
import sellerio.reportorganizer.data.OrganizerDataProxy;
import sellerio.reportorganizer.data.Path;
import sellerio.reportorganizer.data.PathImpl;
import sellerio.reportorganizer.data.Util;
import sellerio.util.IInputData;
import sellerio.util.internal.QbUtil;

public class QbDashboard implements IAlertable, Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * One entry per template on the dashboard. Most methods below loop over it without a null
	 * check, so it must be filled, by loading or by setChartInfos, before they are called.
	 */
	private ChartInfo[] chartInfos;
	/**
	 * Built from sharedParamStr by setupSharedParams, one SharedParam per string and in the same
	 * order; it stays null while no shared parameter strings have been set.
	 */
	private SharedParam[] sharedParams;
	private int version = 5;
	private String[] positionStr = null;
	private String[] sharedParamStr = null;
	private String[] drillDownStr = null;
	private String[] labelProperties = null;
	/**
	 * Indexed like chartInfos and written by updateTemplateParamList as "chartID-_-param
	 * list-_-CHT", "RPT" or "MAP". That method never allocates the array, so it must already hold
	 * at least chartInfos.length slots before templates are loaded.
	 */
	private String[] templateParamType = null;
	private Hashtable templatePositions = null;
	private String dbBackground = "";
	private String[] labelBGImage = null;
	private String[] spExpPanelAttrs = null;
	private String[] spExpButnAttrs = null;
	private String[] spExpIconMap = null;
	private String spDetPanelAttr = "";
	private String spDetParamAttr = "";
	private String previewOptions = "";
	/**
	 * Starts as an empty table rather than null, so getPreviewOptionProps returns a usable
	 * Hashtable even when no preview options were loaded.
	 */
	private Hashtable previewOptionProps = new Hashtable();
	private String folderAttrs = "";
	private String comboParamAttrs = "";
	private String linkAttrs = "";
	private String zIndexAttr = "";
	private String templateLinkToDB = "";
	/**
	 * Encoded JSON text of the alert settings; setAlertAttrs parses it into alertObjList, and the
	 * two are kept in step only through that setter.
	 */
	private String alertAttrs = "";
	/**
	 * Parsed alert settings, one AlertAttr per template with alerts. Lookups match each entry to a
	 * ChartInfo by the nodeID and itemID inside its templateInfoID.
	 */
	private AlertAttr[] alertObjList = null;
	private String dashboardFileName ="";
	/**
	 * The credentials are read when templates are created: for the organizer read check, the
	 * security level and, on the client path, the encoded login sent through dataProxy.
	 */
	private String userName;
	private String password;
	/**
	 * Needed by every client-side call (template creation, security level). It stays null when no
	 * proxy or server URL is given, which leaves only the load-balancer path usable.
	 */
	private OrganizerDataProxy dataProxy;
	
	/**
     * This constructor can be used as a bean, must set file location (use setDashboardFileName method) and
     * user name (use setUserName (String) method) separately.
     *
     */
	public QbDashboard(){ 
	}
	
	/**
	 * Constructor to be used on the client (cannot get secured parameter information)
	 * @param filePath String
	 * @throws Exception
	 */
	public QbDashboard(String filePath,String userName,String password) throws Exception{
		// Passes loadTemplates as false, so no templates are created and a null proxy is harmless
		// here.
		this(filePath,userName,password,(OrganizerDataProxy)null,false);
	}
	
	/**
	 * Constructor to be used on the client (cannot get secured parameter information)
	 * @param filePath String
	 * @param loadTemplates boolean
	 * @throws Exception
	 */
	public QbDashboard(String filePath, String userName,String password, boolean loadTemplates) throws Exception{
		// With loadTemplates true and a null proxy, template loading throws unless the process
		// runs as a load balancer without a server.
		this(filePath,userName,password,(OrganizerDataProxy)null,loadTemplates);
	}
	
	/**
	 * Constructor to be used on the client (cannot get secured parameter information)
	 * @param in InputStream
	 * @throws Exception
	 */
	public QbDashboard(InputStream in, String userName,String password) throws Exception{
		this(in,userName,password,(OrganizerDataProxy)null,false);
	}
	
	/**
	 * Constructor to be used on the client (cannot get secured parameter information)
	 * @param in InputStream
	 * @param loadTemplates boolean
	 * @throws Exception
	 */	
	public QbDashboard(InputStream in, String userName,String password,boolean loadTemplates) throws Exception{
		this(in,userName,password,(OrganizerDataProxy)null,loadTemplates);
	}
	
	/**
	 * A non-null eresServerURL is turned into a proxy before loading. A malformed URL throws
	 * before anything is read, and a null URL leaves dataProxy null.
	 */
	public QbDashboard(String filePath, String userName,String password,String eresServerURL,boolean loadTemplates) throws Exception{
		dashboardFileName = filePath;
		if (eresServerURL != null){
    		URL webURL = new URL(eresServerURL);
    		dataProxy = new OrganizerDataProxy(webURL);
		}
		// The credentials are stored before load runs, because load may go on to loadTemplates,
		// which needs them for the read check and the security level.
		this.userName = userName;
		this.password = password;
		load(filePath,loadTemplates,false);
	}
	
	/**
	 * The stream variant never sets dashboardFileName, so it keeps its initial empty value.
	 */
	public QbDashboard(InputStream in, String userName,String password, String eresServerURL, boolean loadTemplates) throws Exception{
		this.userName = userName;
		this.password = password;
		if (eresServerURL != null){
    		URL webURL = new URL(eresServerURL);
    		dataProxy = new OrganizerDataProxy(webURL);
		}
		
		loadDashboard(in,loadTemplates,false);
	}
	
	/**
	 * The proxy is assigned before loadDashboard so that template creation, if requested, can use
	 * it at once.
	 */
	public QbDashboard(InputStream in, String userName,String password, OrganizerDataProxy dataProxy, boolean loadTemplates) throws Exception{
		this.userName = userName;
		this.password = password;
		this.dataProxy = dataProxy;
		loadDashboard(in,loadTemplates,false);
	}
	
	public QbDashboard(String filePath, String userName,String password, OrganizerDataProxy dataProxy, boolean loadTemplates) throws Exception{
		// Delegates with useBackupData false, so requested templates are created from their
		// original data sources.
		this(filePath,userName,password,dataProxy,loadTemplates,false);
	}
	
	/**
	 * All state the template loading reads (file name, proxy, credentials) is set before load is
	 * called.
	 */
	public QbDashboard(String filePath, String userName,String password, OrganizerDataProxy dataProxy, boolean loadTemplates, boolean useBackupData) throws Exception{
		dashboardFileName = filePath;
		this.dataProxy = dataProxy;
		this.userName = userName;
		this.password = password;
		load(filePath,loadTemplates,useBackupData);
	}
	
	
	/**
	 * The dashboard structure has to be read first, because loadTemplates iterates the chartInfos
	 * that the read produces.
	 */
	private void loadDashboard(InputStream in, boolean loadTemplates, boolean useBackupData) throws Exception{
		load(in);
		setupSharedParams(sharedParamStr);
		if (loadTemplates){
			loadTemplates(useBackupData);
		}
	}
	
	/**
	 * Load dashboard objects (charts, reports and maps)
	 * @throws Exception
	 * @param proxy OrganizerDataProxy
	 */
	public void loadTemplates(OrganizerDataProxy proxy,boolean useBackupData) throws Exception{
		// The proxy replaces any earlier one and stays in place for later calls such as hasAlert
		// and the security level lookup.
		this.dataProxy = proxy;
		loadTemplates(useBackupData);
	}
	
	/**
	 * Load dashboard objects (charts, reports and maps)
	 * @param useBackupData boolean "true" - use backup data, otherwise go back to source
	 * @throws Exception
	 */
	public void loadTemplates(boolean useBackupData) throws Exception{
		// on the load balancer the objects are created directly from the organizer database,
		// otherwise they are requested through the data proxy
		if (!ServerMessage.useServer && ServerMessage.isLoadBalancer){
			// One organizer connection serves every template. Each template is created and then
			// has its parameter signature recorded under the same index i, so templateParamType[i]
			// matches chartInfos[i].
			Connection conn = OrganizerDataImpl.getConnection();
			for (int i=0;i<chartInfos.length;i++){
				createObject(chartInfos[i],conn,useBackupData);
				//record the template's parameter types
				updateTemplateParamList(i,chartInfos[i]);
			}
		}else{
			// Every other configuration goes through the organizer data proxy instead of a direct
			// connection.
			loadTemplatesFromServer(useBackupData);
		}
	}
	
	/**
	 * Fails before any template is touched when no proxy exists, so a partial load cannot happen
	 * for that reason.
	 */
	private void loadTemplatesFromServer(boolean useBackupData) throws Exception{
		if (dataProxy == null){
			throw new Exception ("Please provide OrganizerDataProxy instance using setDataProxy(...) method");
		}
		// A template that throws while being created stops the loop, and the templates after it
		// are left uncreated.
		for (int i=0;i<chartInfos.length;i++){
			createObjectFromServer(chartInfos[i],useBackupData);
			//record the template's parameter types
			updateTemplateParamList(i,chartInfos[i]);
		}
	}
	
		
	/**
     * This method can be used to save a dashboard, either to the organizer (pass argument nodeID and OrganizerDataImpl)
     * or to a file (pass argument filePath).
     *
	 * @param nodeID int
	 * @param db OrganizerDataImpl
	 * @param filePath String
	 * @param saveToDB boolean
	 * @param remoteAddr String
	 */
	public void save(int nodeID,OrganizerDataImpl db,String filePath,boolean saveToDB,String remoteAddr){
		// Saving is delegated to SaveDashboard, which receives this dashboard and the stored user
		// name. The caller picks the target through saveToDB together with nodeID/db or filePath.
		SaveDashboard saveDashboard = new SaveDashboard(this);
		saveDashboard.setDb(db);
		saveDashboard.save(nodeID,filePath,userName,saveToDB,remoteAddr);
	}
	
    /**
     * This method can be used to read a dashboard file
     *
     * @param filePath  String
     */
    public void load(String filePath) throws Exception{
    	// Reads the structure only, so no chart, report or map objects are created.
    	load(filePath,false,false);
    }
    
    /**
     * This method can be used to read a dashboard file and optionally load its templates
     *
     * @param filePath  String
     */
    public void load(String filePath,boolean loadTemplates,boolean useBackupData) throws Exception{
    	// LoadDashboard receives this object and reads the file; setupSharedParams then rebuilds
    	// sharedParams from sharedParamStr. Templates come last because they depend on chartInfos.
    	LoadDashboard loadDashboard = new LoadDashboard(this);
    	loadDashboard.load(filePath);
    	setupSharedParams(sharedParamStr);
    	if (loadTemplates){
    		loadTemplates(useBackupData);
    	}
    }
    /**
     * This method can be used to read a dashboard from a stream
     *
     * @param in  InputStream
     */
    public void load(InputStream in) throws Exception{
    	// The stream is read with loadLocally and no templates are loaded here; callers that want
    	// them call loadTemplates afterwards.
    	LoadDashboard loadDashboard = new LoadDashboard(this);
    	loadDashboard.loadLocally(in);
    	setupSharedParams(sharedParamStr);
    }
    
    /**
     * Load sharedParams
     * @param sharedParamStr String[]
     */
	private void setupSharedParams(String[] sharedParamStr) {
		// A null sharedParamStr leaves sharedParams as it was. Otherwise the array is replaced
		// wholesale, one SharedParam parsed per string.
		if (sharedParamStr != null){
			sharedParams = new SharedParam[sharedParamStr.length];
    		for (int i=0;i<sharedParamStr.length;i++){
    			sharedParams[i] = new SharedParam(sharedParamStr[i]);
    		}
    	}
	}
	
    /**
     * Create the alertable object (chart, report or map) of chartInfo from the organizer database.
     * 
     * @param chartInfo
     * @param conn
     * @param useBackupData boolean "true" - use backup data, otherwise go back to source
     * @throws Exception
     */
	private void createObject(ChartInfo chartInfo, Connection conn,boolean useBackupData) throws Exception{
		// Organizer table lookup for the template's node. Index 5 of the item row serves as the
		// owner ID for the read check, index 3 as the template path, and index 4 as the fallback
		// path.
		PathImpl pathImpl = new PathImpl(chartInfo.nodeID);
		String ownerID = (String)pathImpl.getValueAt(conn,chartInfo.itemID,5);
		
		// On this path an unreadable template is skipped with a console message. Its chart, report
		// and map stay null, so later parameter and alert code passes over it.
		if (!OrganizerDataImpl.canReadFile(userName, chartInfo.itemID, ownerID)){
			System.out.println("CANNOT READ FILE..."+chartInfo.name);
			return;
		}
		// The security level is fetched before the template type is known and is used only by the
		// report branch, but a failure to fetch it aborts creation for every type.
		String securityLevel = getSecurityLevel();
		String path = (String)pathImpl.getValueAt(conn,chartInfo.itemID,3);
		// A null or empty primary path falls back to the value at index 4. The result is stored in
		// chartInfo.path, which getFilePath and getParameterList read later.
		if (path == null || path.equals("")){
			path = (String)pathImpl.getValueAt(conn,chartInfo.itemID,4);
		}
		chartInfo.path = path;
		// The type is chosen by file extension, charts first. A path that matches none of the
		// types leaves all three objects null.
		if (isChart(path)){
			// This branch runs only when going back to the live source and a listener manager
			// exists. Restoring sourceData matters because setSecuredParameterForChart applies
			// conditions only when sourceData equals 1.
			if (!useBackupData && OrganizerDataImpl.getListenerManager() != null){
				// load from backup data, then switch back to the original data source
				Properties props = new java.util.Properties();
				props.put("prompt parameter","false");
				props.put("use backup data","true");

				chartInfo.chart = new QbChart((Applet)null,path,null,props);
				chartInfo.chart.getChart().sourceData = chartInfo.chart.getChart().getOriginalSourceData();
			}else{
				Properties props = new java.util.Properties();
				props.put("prompt parameter","false");
				// The boolean becomes the text "true" or "false" for the property.
				props.put("use backup data",useBackupData+"");
				chartInfo.chart = new QbChart((Applet)null,path,null,props);
			}
			// Secured-parameter conditions are applied only on live data, never on backup data.
			if (!useBackupData){
				chartInfo.chart = setSecuredParameterForChart(chartInfo.chart);
			}
		}else if (isReport(path)){
    		Properties props = new java.util.Properties();
    		props.put("enterprise server","true");
    		props.put("prompt parameter","false");
			props.put("use backup data",useBackupData+"");
			// The property is set only when a level exists, because a Properties table rejects
			// null values with a NullPointerException.
			if (securityLevel != null){
				props.put("security level",securityLevel);
			}
    		chartInfo.report = new QbReport((Applet)null,path,(Object[])null,(Object[])null,props);
    		
    		// On live data the secured conditions are attached first, and only then is the report
    		// refreshed with its original data, so the refresh runs with the appended conditions
    		// in place.
    		if (!useBackupData){
    			chartInfo.report = setSecuredParameterForReport(chartInfo.report);
    			chartInfo.report.setSnapToGrid(false);
    			chartInfo.report.refreshWithOriginalData();
    		}
		}else if (isMap(path)){
			// Maps are read directly from the path, and the backup flag is passed through.
			chartInfo.qbMap = QbMap.readMap(path,useBackupData);
			
			if (!useBackupData){
				chartInfo.qbMap = setSecuredParameterForMap(chartInfo.qbMap);
			}
		}
	}
	

	private void createObjectFromServer(ChartInfo chartInfo, boolean useBackupData) throws Exception{
		// Fetches the node's table through the proxy. The owner lookup below passes no
		// credentials, while the path lookups pass userName and password.
		Path path = dataProxy.getTable(null, null, chartInfo.nodeID);
		
		String ownerID = "";
		
		// Only a NullPointerException is turned into a message naming the node id. Any other
		// failure is swallowed, leaving ownerID empty for the read check.
		try{
			ownerID = (String)path.getValueAt(null,null,chartInfo.itemID,5);
		}catch(Exception e){
			if (e instanceof NullPointerException){
				throw new Exception ("The Organizer node id="+chartInfo.nodeID+" might have been removed");
			}
		}
		
		// Unlike the direct path, an unreadable template throws here, which stops
		// loadTemplatesFromServer and hasAlert.
		if (!dataProxy.canReadFile(userName, chartInfo.itemID, ownerID)){
			throw new Exception("CANNOT READ FILE..."+chartInfo.name);
		}
		String securityLevel = getSecurityLevel();
		String pathStr = (String)path.getValueAt(userName,password,chartInfo.itemID, 3);
		if (pathStr == null || pathStr.equals("")){
			pathStr= (String)path.getValueAt(userName,password,chartInfo.itemID,4);
		}
		// Both path columns were empty, so the template is reported as removed instead of failing
		// later inside a constructor.
		if (pathStr == null) {
			throw new Exception("The template '"+chartInfo.name+"' has been removed from the organizer...");
		}
		chartInfo.path = pathStr;
	
		if (isChart(pathStr)){
			// The export-only flag is static on QbChart. It is switched on just for construction
			// and restored in the finally block, even when the constructor throws.
			boolean oldState = QbChart.isForExportOnly();
			QbChart.setForExportOnly(true);
			try{
				if (!useBackupData && OrganizerDataImpl.getListenerManager() != null){
					// load from backup data, then switch back to the original data source
					Properties props = new java.util.Properties();
					props.put("prompt parameter","false");
					props.put("use backup data","true");
					// The client path passes ServerMessage.getApplet() as the applet, where the
					// direct path passes null.
					chartInfo.chart = new QbChart(ServerMessage.getApplet(),pathStr,null,props);
					chartInfo.chart.getChart().sourceData = chartInfo.chart.getChart().getOriginalSourceData();
				}else{
					Properties props = new java.util.Properties();
					props.put("prompt parameter","false");
					props.put("use backup data",useBackupData+"");
					chartInfo.chart = new QbChart(ServerMessage.getApplet(),pathStr,null,props);
				}
			}finally{
				QbChart.setForExportOnly(oldState);
			}
			
			// Same rule as the direct path: secured conditions are applied only when backup data
			// is not used.
			if (!useBackupData){
				chartInfo.chart = setSecuredParameterForChart(chartInfo.chart);
			}
		}else if (isReport(pathStr)){
    		Properties props = new java.util.Properties();
    		props.put("enterprise server","true");
    		props.put("prompt parameter","false");
			props.put("use backup data",useBackupData+"");
			if (securityLevel != null){
				props.put("security level",securityLevel);
			}
    		// Report construction mirrors the direct path, except for the applet argument.
    		chartInfo.report = new QbReport(ServerMessage.getApplet(),pathStr,(Object[])null,(Object[])null,props);
    		if (!useBackupData){
    			chartInfo.report = setSecuredParameterForReport(chartInfo.report);
    			chartInfo.report.setSnapToGrid(false);
    			chartInfo.report.refreshWithOriginalData();
    		}
		}else if (isMap(pathStr)){
			chartInfo.qbMap = QbMap.readMap(pathStr,useBackupData);
			if (!useBackupData){
				chartInfo.qbMap = setSecuredParameterForMap(chartInfo.qbMap);
			}
		}
	
	}
	
	private QbReport setSecuredParameterForReport(QbReport qbReport) throws Exception{
		// Only reports whose data source type or original source data equals 1 get conditions. Any
		// other report is returned unchanged.
		if (qbReport.getDataSourceType() != 1 && qbReport.getReportObj().getOriginalSourceData() != 1){
			return qbReport;
		}
		// Admins get no condition list, so their report passes through unchanged. A null list,
		// meaning no secured-parameter file is configured, has the same effect.
		SecParamInfoList infoList = isAdmin() ? null : getSecuredParamInfoList();
		if (infoList != null && ! isAdmin()){
			String secLevel = getSecurityLevel();
			IDatabaseInfo idbInfo = qbReport.getInputData().getDatabaseInfo();
			// A query-file source gets the conditions appended through
			// appendConditionForParamReport, is converted to the report designer's interface with
			// ReportUtil.cast2, and is set with the flag true. Any other source is wrapped in a
			// DBInfo and gets appendConditions.
			if (idbInfo instanceof IQueryFileInfo){
				QueryFileInfo iqfi = (QueryFileInfo)qbReport.getReportObj().dbInfo;
				iqfi = infoList.appendConditionForParamReport(iqfi, secLevel);
				sellerio.reportdesigner.util.IQueryFileInfo rptQueryFileInfo = ReportUtil.cast2(iqfi);
				qbReport.getInputData().setDatabaseInfo(rptQueryFileInfo,true);
			}else {
				DBInfo dbInfo = new DBInfo(idbInfo);
				dbInfo = infoList.appendConditions(dbInfo, secLevel);
				qbReport.getInputData().setDatabaseInfo(dbInfo);
			}
			return qbReport;
		}
		return qbReport;
	}
	
	private sellerio.ChartAPI.QbChart setSecuredParameterForChart(sellerio.ChartAPI.QbChart qbChart) throws Exception{
		// Charts whose sourceData is not 1 are returned untouched, so no security level is fetched
		// for them.
		if (qbChart.getChart().sourceData != 1){
			return qbChart;
		}
		// The level is fetched before the admin check, so failing to get it throws even for an
		// admin user.
		String secLevel = getSecurityLevel();
		SecParamInfoList infoList = isAdmin() ? null : getSecuredParamInfoList();
		
		if (infoList != null && !isAdmin()){
			sellerio.util.IDatabaseInfo dbInfo = qbChart.gethInputData().getDatabaseInfo();
			// A query-file source is replaced by the info that appendCondtionForParamChart
			// returns. Other sources are copied into a ChartAPI DBInfo, which
			// appendConditionsForChart changes in place before it is set back.
			if (dbInfo instanceof sellerio.util.IQueryFileInfo){
				sellerio.util.IQueryFileInfo iqfi = (sellerio.util.IQueryFileInfo)dbInfo;
				sellerio.util.IDatabaseInfo sqf = null;
				sqf = infoList.appendCondtionForParamChart(iqfi, secLevel);
				qbChart.gethInputData().setDatabaseInfo(sqf,true);
			}else {
				sellerio.ChartAPI.DBInfo dbInfoTemp = new sellerio.ChartAPI.DBInfo(dbInfo);
				infoList.appendConditionsForChart(dbInfoTemp, secLevel);
				qbChart.gethInputData().setDatabaseInfo(dbInfoTemp,true);
			}
			// The refresh runs only when conditions were attached; an admin user or a missing
			// condition list skips it.
			qbChart.refresh();
			return qbChart;
		}
		
		return qbChart;
	}
	
	private QbMap setSecuredParameterForMap(QbMap qbMap) throws Exception{
		// Maps get no admin or source-type check. Secured parameters are switched on with the
		// user's level and the map is refreshed on every call.
		String secLevel = getSecurityLevel();
		DataSource ds = qbMap.getDataSource();
		ds.setSecuredParameters(true,secLevel);
		qbMap.refresh();
		return qbMap;
	}

	
	private String getSecurityLevel() throws Exception{
		String secLevel = null;
		// Same load-balancer test as loadTemplates: the organizer database is asked directly, by
		// the user ID that belongs to userName.
		if (!ServerMessage.useServer && ServerMessage.isLoadBalancer){
			secLevel = OrganizerDataImpl.getSecurityLevel(OrganizerDataImpl.getUserID(userName), false);
			return secLevel;
		}else{
			/**
			 * Get security level on the client
			 */
			if (dataProxy == null){
				throw new Exception ("Can't get security level on the client, dataProxy is null");
			}
			
			// The client sends both the user name and the password encoded with Coder. It first
			// resolves the user ID through the proxy and then asks the proxy for the level with
			// the same encoded credentials.
			String userID = null;
    		String encUserName = Coder.encode(userName);
    		String encPassword = Coder.encode(password);
    		userID = dataProxy.getUserNameID(encUserName);
    		secLevel = dataProxy.getSecurityLevel(encUserName, encPassword, userID, false);
    		return secLevel;
		}
	}
	
	private SecParamInfoList getSecuredParamInfoList(){
        // The local variable starts as null, so the condition holds on each call and the
        // secured-parameter XML is read from disk every time.
        SecParamInfoList paramInfoList = null;
        if (OrganizerDataImpl.isReloadQuickDesignerSecuredParameters() || paramInfoList == null){
            String xmlFile = OrganizerDataImpl.getQuickDesignerSecuredParameters();
            // A missing file setting yields null, which callers treat as having no secured
            // conditions.
            if (xmlFile == null) return null;
            
            try {
                ReadDataFile fileReader = new ReadDataFile();
                DataInputStream in = fileReader.getInputStream(xmlFile);
                ReadSecParamFile readFile = new ReadSecParamFile(in);
                paramInfoList = readFile.createParamInfoList();
                // After a successful read, the reload flag in OrganizerDataImpl is set to true.
                OrganizerDataImpl.setReloadQuickDesignerSecuredParameters(true);
            }catch (Exception ex){
                // Read or parse failures are printed and rethrown unchecked with the file name,
                // which aborts template creation.
                ex.printStackTrace();
                throw new RuntimeException("Secured parameter file could not be read: "+xmlFile, ex);
            }
        }

        return paramInfoList;
	}

	
	/**
	 * Populate templateParamType for the template at index and its filterParamList
	 * @param index int
	 * @param chartInfo ChartInfo
	 */
	private void updateTemplateParamList(int index, ChartInfo chartInfo){
		// Example: chart chartID "C1" with parameters Region (sqlType 12) and Year (sqlType 4)
		// gives "C1-_-Region:12:T12,Year:4:T4-_-CHT", where T12 and T4 stand for
		// DataType.getTypeName2 of each type. Names are URL-encoded; with no parameters the result
		// is "C1-_--_-CHT".
		if (chartInfo == null) return;
		if (chartInfo.chart != null){
			String chartParamType = chartInfo.chartID;
				
			IInputData inputData = chartInfo.chart.gethInputData();
		    
		    // A chart without query-file database info returns before anything is written, so its
		    // templateParamType slot and filterParamList keep whatever they held.
		    if (inputData.getDatabaseInfo()==null || !(inputData.getDatabaseInfo() instanceof IQueryFileInfo)) return;
			IQueryFileInfo queryInfo = (IQueryFileInfo)inputData.getDatabaseInfo();
			IQueryInParam[] queryParamSet = null;
			if (queryInfo !=null) {
		    	queryParamSet = QbUtil.getInParam(queryInfo);
		    	String paramStr = "";
		    	for (int i=0;i<queryParamSet.length;i++){
		    		if (i>0){ paramStr += ",";}
		    		paramStr +=  QbUtil.urlEncode2(queryParamSet[i].getParamName())+":"+queryParamSet[i].getSqlType()+":"+DataType.getTypeName2(queryParamSet[i].getSqlType());
		    		// filterParamList is keyed by the raw parameter name and holds the default
		    		// value. A repeated name overwrites the earlier entry.
		    		chartInfo.filterParamList.put(queryParamSet[i].getParamName(),queryParamSet[i].getDefaultValue());
		    	}
		    	chartParamType += "-_-"+paramStr;
			}
			templateParamType[index] = chartParamType+"-_-CHT";
		}else if (chartInfo.report != null){
			String chartParamType = chartInfo.chartID;
			
			sellerio.reportdesigner.util.IInputData inputData = chartInfo.report.getInputData();
			
			// Reports follow the chart rules but use the report designer's interfaces, and they
			// end in "-_-RPT".
			if (inputData.getDatabaseInfo()==null || !(inputData.getDatabaseInfo() instanceof sellerio.reportdesigner.util.IQueryFileInfo)) return;
			sellerio.reportdesigner.util.IQueryFileInfo queryInfo = (sellerio.reportdesigner.util.IQueryFileInfo)inputData.getDatabaseInfo();
			IQueryInParam[] queryParamSet = null;
			
			if (queryInfo !=null) {
		    	queryParamSet = QbUtil.getInParam(queryInfo);
		    	String paramStr = "";
		    	for (int i=0;i<queryParamSet.length;i++){
		    		if (i>0){ paramStr += ",";}
		    		paramStr +=  QbUtil.urlEncode2(queryParamSet[i].getParamName())+":"+queryParamSet[i].getSqlType()+":"+DataType.getTypeName2(queryParamSet[i].getSqlType());
		    		chartInfo.filterParamList.put(queryParamSet[i].getParamName(),queryParamSet[i].getDefaultValue());
		    	}
		    	chartParamType += "-_-"+paramStr;
			}
			templateParamType[index] = chartParamType+"-_-RPT";
		}else if (chartInfo.qbMap != null){
			String chartParamType = chartInfo.chartID;
			
			DataSource ds = chartInfo.qbMap.getDataSource();
			// A map is recorded even without a parameterized source. It then gets just
			// "chartID-_-MAP", with no parameter section.
			if (ds.isParameterized()){
				ParameterizedDataSource pds = (ParameterizedDataSource)ds;
				IQueryFileInfo queryInfo = pds.getQueryFileInfo();
				IQueryInParam[] queryParamSet = null;
				
				if (queryInfo !=null) {
			    	queryParamSet = QbUtil.getInParam(queryInfo);
			    	String paramStr = "";
			    	for (int i=0;i<queryParamSet.length;i++){
			    		if (i>0){ paramStr += ",";}
			    		paramStr +=  QbUtil.urlEncode2(queryParamSet[i].getParamName())+":"+queryParamSet[i].getSqlType()+":"+DataType.getTypeName2(queryParamSet[i].getSqlType());
			    		chartInfo.filterParamList.put(queryParamSet[i].getParamName(),queryParamSet[i].getDefaultValue());
			    	}
			    	chartParamType += "-_-"+paramStr;
				}
			}
			templateParamType[index] = chartParamType+"-_-MAP";
		}
	}
	
	/////////////////////////////
	// Start;Shared Parameter  //
	/////////////////////////////
	
	/**
	 * Return names of shared parameter
	 * @return String[]
	 */
	public String[] getSharedParamNames(){
		// Null when there are no shared parameters; otherwise the names follow the sharedParams
		// order.
		if (sharedParams == null) return null;
		String[] spNames = new String[sharedParams.length];
		for (int i=0;i<spNames.length;i++){
			spNames[i] = sharedParams[i].paramName;
		}
		return spNames;
	}
	
	/**
	 * Return distinct values of shared parameters
	 * @return Object, Vector or ArrayList
	 */
	public Object getSharedParamDistinctValues(String sharedParamName){
		if (sharedParams == null) return null;
		SharedParam sp = null;
		// Takes the first shared parameter with that exact name.
		for (int i=0;i<sharedParams.length;i++){
			if (sharedParams[i].paramName.equals(sharedParamName)){
				sp = sharedParams[i];
				break;
			}
		}
			
		//use the first template parameter linked to the shared parameter
		String templateParamStr = "";
		if (sp.chartParamList != null && sp.chartParamList.size() > 0){
			templateParamStr = (String)sp.chartParamList.elementAt(0);
		}
		// The link is split at the first "__". For example, "Sales,3,7__Region" gives
		// templateInfoID "Sales,3,7" and parameter "Region", and only this first linked template
		// supplies the values.
		int loc = templateParamStr.indexOf("__");
		String templateInfoID = templateParamStr.substring(0,loc);
		String templateParamName = templateParamStr.substring(loc+2);
		return getTemplateParamDistinctValues(templateInfoID,templateParamName);
	}
	
	/**
	 * Set shared parameter value
	 * @param sharedParamName String, name of parameter
	 */
	public void setSharedParamValue(String sharedParamName, Object sharedParamValue){
		// Does nothing when no shared parameters exist.
		if (sharedParams == null) return;
		SharedParam sp = null;
		for (int i=0;i<sharedParams.length;i++){
			if (sharedParams[i].paramName.equals(sharedParamName)){
				sp = sharedParams[i];
				break;
			}
		}
			
		if (sp.chartParamList == null) return;
		// The value goes to every linked template parameter in list order. A failure on one link
		// is printed, and the remaining links are still updated.
		for (int i=0;i<sp.chartParamList.size();i++){
			String templateParamStr = (String)sp.chartParamList.elementAt(i);
			int loc = templateParamStr.indexOf("__");
			String templateInfoID = templateParamStr.substring(0,loc);
			String templateParamName = templateParamStr.substring(loc+2);
			try{
				setTemplateParamValue(templateInfoID,templateParamName,sharedParamValue);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

	}
	
	
	/////////////////////////////
	// End;Shared Parameter  //
	/////////////////////////////
	
	public ChartInfo getChartInfoById(String templateInfoID){
		// First tries an exact chartID match. If none is found, the id is parsed as
		// "name,nodeID,itemID" and matched on node and item only, so a differing template name
		// still matches.
		ChartInfo cinfo = null;
		for (int i=0;i<chartInfos.length;i++){
			if (chartInfos[i].chartID.equals(templateInfoID)){
				cinfo = chartInfos[i];
				break;
			}
		}
		if (cinfo == null){
			//no exact id match, look the template up by node id and item id
			StringTokenizer st = new StringTokenizer(templateInfoID,",");
			// The fallback needs at least three comma-separated tokens with numeric node and item.
			// Otherwise StringTokenizer or Integer.parseInt throws.
			st.nextToken(); //name of template
			int inNodeID  = Integer.parseInt(st.nextToken());
			int inItemID = Integer.parseInt(st.nextToken());
			for (int i=0;i<chartInfos.length;i++){
				int nodeID = chartInfos[i].nodeID;
				int itemID = chartInfos[i].itemID;
				if (inNodeID == nodeID && inItemID == itemID){
					cinfo = chartInfos[i];
					break;
				}
			}
				
		}
		return cinfo;
	}
	
	/**
	 * Collects charts that report at least one triggered alert. The result is an empty array, not
	 * null, when none do.
	 */
	public QbChart[] getTriggeredChart(){
		Vector chartList = new Vector();
		for (int i=0;i<chartInfos.length;i++){
			if (chartInfos[i].chart != null){
				String[] triggeredAlertIds = chartInfos[i].chart.getTriggeredAlertIds();
				if (triggeredAlertIds != null && triggeredAlertIds.length > 0){
					chartList.add(chartInfos[i].chart);
				}
			}
		}
		QbChart[] chartArray = new QbChart[chartList.size()];
		for (int i=0;i<chartList.size();i++){
			chartArray[i] = (QbChart)chartList.elementAt(i);
		}
		return chartArray;
	}
	
	/**
	 * Same rule as getTriggeredChart, applied to reports.
	 */
	public QbReport[] getTriggeredReport(){
		Vector reportList = new Vector();
		for (int i=0;i<chartInfos.length;i++){
			if (chartInfos[i].report != null){
				String[] triggeredAlertIds = chartInfos[i].report.getTriggeredAlertIds();
				if (triggeredAlertIds != null && triggeredAlertIds.length > 0){
					reportList.add(chartInfos[i].report);
				}
			}
		}
		QbReport[] reportArray = new QbReport[reportList.size()];
		for (int i=0;i<reportList.size();i++){
			reportArray[i] = (QbReport)reportList.elementAt(i);
		}
		return reportArray;
	}
	
	/**
	 * Same rule again, applied to maps.
	 */
	public QbMap[] getTriggeredMap(){
		Vector mapList = new Vector();
		for (int i=0;i<chartInfos.length;i++){
			if (chartInfos[i].qbMap != null){
				String[] triggeredAlertIds = chartInfos[i].qbMap.getTriggeredAlertIds();
				if (triggeredAlertIds != null && triggeredAlertIds.length > 0){
					mapList.add(chartInfos[i].qbMap);
				}
			}
		}
		QbMap[] mapArray = new QbMap[mapList.size()];
		for (int i=0;i<mapList.size();i++){
			mapArray[i] = (QbMap)mapList.elementAt(i);
		}
		return mapArray;
	}
	
	/**
	 * Generate a URL for this dashboard.
	 * @param httpProtocol String
	 * @param serverName String
	 * @param portNum int
	 * @param servletContext String
	 * @param dashboardPath String
	 * @return String
	 */
	public String generateURL(String httpProtocol, String serverName, int portNum, String servletContext, String dashboardPath,Hashtable sharedParamsValueList,TemplateParamValue[] templateParams){
		StringBuffer buf = new StringBuffer();
		buf.append(httpProtocol).append("://");
        buf.append(serverName);
        buf.append(":").append(portNum);
		if (servletContext.startsWith("/")){
			buf.append(servletContext);
		}else{
			buf.append("/").append(servletContext);
		}
		dashboardPath = QbUtil.urlEncode2IfNecessary(dashboardPath);
		buf.append("?OpenFile=").append(dashboardPath);
		
		// Each shared parameter adds its name, then QueryParamSize=1 and one value for a String,
		// or the size and one value per element for a Vector. Any other type adds only the name.
		// Names and values are appended as given, and order follows Hashtable enumeration.
		if (sharedParamsValueList != null){
			Enumeration spNameEnum = sharedParamsValueList.keys();
			while (spNameEnum.hasMoreElements()){
				String spName = (String)spNameEnum.nextElement();
				buf.append("&QueryParamName=").append(spName);
				Object spValue = sharedParamsValueList.get(spName);
				if (spValue instanceof String){
					buf.append("&QueryParamSize=1&QueryParamValue=").append(spValue.toString());
				}else if (spValue instanceof Vector){
					Vector valVect = (Vector)spValue;
					buf.append("&QueryParamSize=").append(valVect.size());
					for (int i=0;i<valVect.size();i++){
						buf.append("&QueryParamValue=").append((String)valVect.elementAt(i));
					}
				}
			}
		}
		
		// Template parameters go into one JSON array of each entry's toJSONObject, appended as a
		// single encoded TemplateParams value.
		if (templateParams != null){
			JSONArray tpJA = new JSONArray();
			for (int j=0;j<templateParams.length;j++){
				JSONObject tpJObj = templateParams[j].toJSONObject();
				tpJA.put(tpJObj);
			}
			buf.append("&TemplateParams=").append(QbUtil.urlEncode2IfNecessary(tpJA.toString()));
		}
		
		return buf.toString();
	}
	
	/**
	 * Null, empty or "none" yields an empty array. Otherwise the text is URL-decoded and parsed as
	 * a JSON array with one AlertAttr per element. Any JSON error discards the entries already
	 * built and returns an empty array.
	 */
	private AlertAttr[] toAlertAttrArray(String encodedAlertAttrJSONStr){
		String str = encodedAlertAttrJSONStr;
		if (str != null && !str.equals("") && !str.equals("none")){
			str = QbUtil.urlDecode(encodedAlertAttrJSONStr);
			try{
				JSONArray ja = new JSONArray(str);
				AlertAttr[] aa = new AlertAttr[ja.length()];
				for (int i=0;i<ja.length();i++){
					JSONObject jObj = ja.getJSONObject(i);
					aa[i] = new AlertAttr(jObj);
				}
				return aa;
			}catch(JSONException je){
				return new AlertAttr[0];
			}
		}else{
			return new AlertAttr[0];
		}
	}
	
	
	/**
	 * Retrieve the distinct values of a template parameter.
	 * @param templateInfoID String (The template info id)
	 * @param templateParamName String
	 * @return Object, Vector or ArrayList
	 */
	
	public Object getTemplateParamDistinctValues(String templateInfoID,String templateParamName){
		
		//get the corresponding chart or report object using the chartInfoID
		ChartInfo chartInfo = null;
		// Only an exact chartID match is used here, without the node and item fallback of
		// getChartInfoById. Null is returned when nothing matches or no object was created.
		for (int i=0;i<chartInfos.length;i++){
			if (chartInfos[i].chartID.equals(templateInfoID)){
				chartInfo = chartInfos[i];
				break;
			}
		}
		
		if (chartInfo == null) return null;
		//ChartInfo is instantiated, get its distinct values
		Object valueObj = null;
		// The first non-null object decides, in the order chart, report, map, the same order
		// getIAlertable uses.
		if (chartInfo.chart != null){
			valueObj = getParamValuesForChart(chartInfo.chart,templateParamName);
		}else if (chartInfo.report != null) {
			valueObj = getParamValuesForReport(chartInfo.report,templateParamName);
		}else if (chartInfo.qbMap != null){
			valueObj = getParamValuesForMap(chartInfo.qbMap,templateParamName);
		}
		return valueObj;
	}
	
	
	/**
	 * Set the corresponding chart or report parameter value (when user changes parameter from the UI)
	 * @param templateInfoID String (The template info id
	 * @param templateParamName String
	 * @param paramValue Object (String or Vector object) if single value (String) if multiple-value (Vector)
	 */
	public void setTemplateParamValue(String templateInfoID,String templateParamName, Object paramValue) throws Exception{
		
		//get the corresponding chart or report object using the chartInfoID
		ChartInfo chartInfo = null;
		// An unknown id, or a template whose objects were never created, is silently ignored.
		for (int i=0;i<chartInfos.length;i++){
			if (chartInfos[i].chartID.equals(templateInfoID)){
				chartInfo = chartInfos[i];
				break;
			}
		}
		if (chartInfo == null) return;
		//ChartInfo is instantiated, set the parameter value
		
		if (chartInfo.chart != null){
			setChartParamValue(chartInfo.chart,templateParamName,paramValue);
		}else if (chartInfo.report != null){
			setReportParamValue(chartInfo.report,templateParamName,paramValue);
		}else if (chartInfo.qbMap != null){
			setMapParamValue(chartInfo.qbMap, templateParamName, paramValue);
		}
		
	}
	
	@SuppressWarnings("unchecked")
	private Object getParamValuesForChart(QbChart chart,String paramName){
		// The chart's database info must be null or an IQueryFileInfo, since it is cast without a
		// check.
		IInputData inputData = chart.gethInputData();
		IQueryFileInfo queryInfo = (IQueryFileInfo)inputData.getDatabaseInfo();
		IQueryInParam[] queryParamSet = null;
		if (queryInfo !=null) {
	    	queryParamSet = QbUtil.getInParam(queryInfo);
		}
			
		if (queryParamSet == null) return null;
		IQueryInParam queryParam = null;
		for (int i=0;i<queryParamSet.length;i++){
			if (queryParamSet[i].getParamName().equals(paramName)){
				queryParam = queryParamSet[i];
				break;
			}
		}
		if (queryParam == null) return null;
		
		Object choiceList = null;
		
		if (queryParam instanceof IQueryParamValuesProvider) {
			choiceList = ((IQueryParamValuesProvider)queryParam).getSelectionChoices();
		}
		// Choices from a values provider take priority. Without them, a column-mapped parameter
		// reads distinct values from an IDistinctValuesProvider, from an XML query file, or by
		// querying through DBInfoBasic, in that order.
		if (queryParam.isMapToColumn() && choiceList == null){
			Vector distinctValue = null;
			if (queryInfo instanceof QbUtil.CQueryFileInfo && ((QbUtil.CQueryFileInfo)queryInfo).getIQueryFileInfo() instanceof IDistinctValuesProvider){	
				IDistinctValuesProvider valuesProvider = (IDistinctValuesProvider)((QbUtil.CQueryFileInfo)queryInfo).getIQueryFileInfo();
				distinctValue = valuesProvider.getDistinctValues(queryParam.getTableName(), queryParam.getColumnName());
			}else if (queryInfo instanceof QbUtil.CQueryFileInfo && ((QbUtil.CQueryFileInfo)queryInfo).getIQueryFileInfo() instanceof QueryXMLFileInfo){
				QueryXMLFileInfo xmlFileInfo = (QueryXMLFileInfo)((QbUtil.CQueryFileInfo)queryInfo).getIQueryFileInfo();
				distinctValue = QueryParser.getDistinctValues(xmlFileInfo.getXMLFileQueryInfo(), queryParam.getColumnName(),-1);
			}else{
				distinctValue = QueryParser.getDistinctValues((DBInfoBasic)queryInfo, queryParam.getTableName(), queryParam.getColumnName());
			}
			
			// With a custom date format, the result is an ArrayList of two parallel Vectors:
			// display text, where each Date is formatted and other values pass through, and the
			// raw values at the same indexes.
			if (queryParam instanceof QbUtil.CQueryInParam && ((QbUtil.CQueryInParam)queryParam).getDateFormat()!=null) {
	        	Vector promptVals = new Vector();
	        	for (int j=0;j<distinctValue.size();j++){
	        		if (distinctValue.get(j) instanceof java.util.Date){
	        			promptVals.add(QbDateFormat.getFormattedDateTime((java.util.Date)distinctValue.get(j),((QbUtil.CQueryInParam)queryParam).getDateFormat()));
	        		}else{
	        			promptVals.add(distinctValue.get(j));
	        		}
	        	}
	        	choiceList = new ArrayList();
	        	((ArrayList)choiceList).add(promptVals);
	        	((ArrayList)choiceList).add(distinctValue);
	        } else if (queryParam instanceof QbUtil.CQueryMultiValueInParam && ((QbUtil.CQueryMultiValueInParam)queryParam).getDateFormat()!=null) {
	        	Vector promptVals = new Vector();
	        	for (int j=0;j<distinctValue.size();j++){
	        		if (distinctValue.get(j) instanceof java.util.Date){
	        			promptVals.add(QbDateFormat.getFormattedDateTime((java.util.Date)distinctValue.get(j),((QbUtil.CQueryMultiValueInParam)queryParam).getDateFormat()));
	        		}else{
	        			promptVals.add(distinctValue.get(j));
	        		}
	        	}
	        	choiceList = new ArrayList();
	        	((ArrayList)choiceList).add(promptVals);
	        	((ArrayList)choiceList).add(distinctValue);
	        	
	        }else{
	        	// Without a date format, the distinct values are returned directly as one Vector.
	        	choiceList = distinctValue;
	        }
		} else {
			return null;
		}
		return choiceList;
	}
	
	@SuppressWarnings("unchecked")
	private Object getParamValuesForReport(QbReport report, String templateParamName){
		// Gathers every prompt parameter of the report with ParameterGrabber, passing -1, and
		// picks the first one with the given name.
		Parameters allPromptParams = ParameterGrabber.getParameters(report.getReportObj(), -1);
		
		Param param = null;
		for (int i=0;i<allPromptParams.size();i++){
			if (allPromptParams.get(i).name().equals(templateParamName)){
				param = allPromptParams.get(i);
				break;
			}
		}
		if (param == null) return null;

		Object choiceList = null;
		
		// Choices are searched in order: a values provider, then the parameter's own selection
		// choices, then the database.
		if (param instanceof IQueryParamValuesProvider) {
			choiceList = ((IQueryParamValuesProvider)param).getSelectionChoices();	
		}
		
		if (choiceList == null){
			choiceList = param.getSelectionChoices(); //might be null
		}
		
			// A column-mapped parameter without choices gets distinct values from an XML query
			// file or through DBInfoBasic. A custom date format wraps them in the two-Vector
			// display/raw shape.
			if (param.isMapToColumn()){
				if (choiceList == null) {
					Vector distinctValue = null;
					if (param.getQueryFileInfo() instanceof QueryXMLFileInfo){
						QueryXMLFileInfo xmlFileInfo = (QueryXMLFileInfo)param.getQueryFileInfo();
						distinctValue = QueryParser.getDistinctValues(xmlFileInfo.getXMLFileQueryInfo(), param.getColumnName(),-1);	
					}else{
						distinctValue = QueryParser.getDistinctValues((DBInfoBasic)param.getQueryFileInfo(), param.getTableName(), param.getColumnName());
					}
					if (param.isCustomDateFormat()) {
			        	Vector promptVals = new Vector();
			        	for (int j=0;j<distinctValue.size();j++){
			        		if (distinctValue.get(j) instanceof java.util.Date){
			        			promptVals.add(QbDateFormat.getFormattedDateTime((java.util.Date)distinctValue.get(j),param.getDateFormat()));
			        		}else{
			        			promptVals.add(distinctValue.get(j));
			        		}
			        	}
			        	choiceList = new ArrayList();
			        	((ArrayList)choiceList).add(promptVals);
			        	((ArrayList)choiceList).add(distinctValue);
			        } else {
			        	choiceList = distinctValue;
			        } 
				}
			} else{
				// A non-mapped parameter with an SQL select runs it with all prompt parameters.
				// One result Vector becomes the choices; two become an ArrayList of distinct
				// values and SQL condition values. Without an SQL select the result is null.
				if (param.getSqlSelect() != null) { // query type prompt
					Vector result = new Vector();
					result = QueryParser.executeSQLSelect(param.getQueryFileInfo(),param.getSqlSelect(),allPromptParams, false);
					if (result.size()== 1) {
						choiceList = result.elementAt(0);
					} else {
						Vector distinctValue = (Vector)result.elementAt(0);
						Vector sqlConditionValue = (Vector)result.elementAt(1);
						choiceList = new ArrayList();
						((ArrayList)choiceList).add(distinctValue);
						((ArrayList)choiceList).add(sqlConditionValue);
					}
				}else{
					choiceList = null;
				}
			}
			
		return choiceList;
	}
	
	@SuppressWarnings("unchecked")
	private Object getParamValuesForMap(QbMap qbMap, String templateParamName){
		// The map's data source is cast to ParameterizedDataSource without a check, so it must be
		// parameterized for this call.
		IQueryInParam[] queryInParam = ((ParameterizedDataSource)qbMap.getDataSource()).getInParam();
		IQueryInParam param = null;
		for (int i=0;i<queryInParam.length;i++){
			if (queryInParam[i].getParamName().equals(templateParamName)){
				param = queryInParam[i];
				break;
			}
		}
		if (param == null) return null;
		IQueryFileInfo queryInfo = null;
		// The query info stays null for a non-parameterized source and is passed on that way.
		if (qbMap.getDataSource().isParameterized()){
			ParameterizedDataSource pds = (ParameterizedDataSource)qbMap.getDataSource();
			queryInfo = pds.getQueryFileInfo();
		}
		return getParamChoiceList(param,queryInfo);
	}

	/**
	 * Like the chart lookup but without date formatting. Provider choices are returned as they
	 * are, and column-mapped parameters without choices get distinct values from the same three
	 * sources.
	 */
	private Object getParamChoiceList(IQueryInParam queryInParam, IQueryFileInfo queryInfo){
		Object choiceList = null;
		if (queryInParam instanceof IQueryParamValuesProvider) {
			choiceList = ((IQueryParamValuesProvider)queryInParam).getSelectionChoices();	
		}
		if (queryInParam.isMapToColumn() && choiceList == null){
			if (queryInfo != null && queryInfo instanceof QbUtil.CQueryFileInfo && ((QbUtil.CQueryFileInfo )queryInfo).getIQueryFileInfo() instanceof IDistinctValuesProvider){	
				IDistinctValuesProvider valuesProvider = (IDistinctValuesProvider)((QbUtil.CQueryFileInfo)queryInfo).getIQueryFileInfo();
				choiceList = valuesProvider.getDistinctValues(queryInParam.getTableName(), queryInParam.getColumnName());
			}else if (queryInfo != null && queryInfo instanceof QbUtil.CQueryFileInfo && ((QbUtil.CQueryFileInfo )queryInfo).getIQueryFileInfo() instanceof QueryXMLFileInfo){
				QueryXMLFileInfo xmlFileInfo = (QueryXMLFileInfo)((QbUtil.CQueryFileInfo)queryInfo).getIQueryFileInfo();
				choiceList = QueryParser.getDistinctValues(xmlFileInfo.getXMLFileQueryInfo(), queryInParam.getColumnName(),-1);
			}else{
				choiceList = QueryParser.getDistinctValues((DBInfoBasic)queryInfo, queryInParam.getTableName(), queryInParam.getColumnName());
			}
		}
		return choiceList;
	}

	
	@SuppressWarnings("unchecked")
	private QbChart setChartParamValue(QbChart chart,String paramName, Object paramValue) throws Exception{
		// The chart's database info must be null or an IQueryFileInfo. An unknown parameter name
		// returns null without refreshing the chart.
		IInputData inputData = chart.gethInputData();
		
		
		IQueryFileInfo queryInfo = (IQueryFileInfo)inputData.getDatabaseInfo();
		IQueryInParam[] queryParamSet = null;
		if (queryInfo !=null) {
	    	queryParamSet = QbUtil.getInParam(queryInfo);
		}
			
		if (queryParamSet == null) return null;
		IQueryInParam queryParam = null;
		for (int i=0;i<queryParamSet.length;i++){
			if (queryParamSet[i].getParamName().equals(paramName)){
				queryParam = queryParamSet[i];
				break;
			}
		}
		if (queryParam == null) return null;

		String[] paramValueArray = null;
		// A Vector value must hold only Strings, because toArray into a String[] fails on anything
		// else. A single value is turned into one String with toString, so it must not be null.
		if (paramValue instanceof Vector){
			Vector v = (Vector)paramValue;
			paramValueArray = (String[])v.toArray(new String[v.size()]);
		}else{
			paramValueArray = new String[1];
			paramValueArray[0] = paramValue.toString();
		}
		try {
			
			// The custom date format applies only to parameters that are not mapped to a column.
			// Mapped values are parsed with a null format.
			String dateFormat = null;
			if (queryParam instanceof ICustomParameterDateFormat){
				dateFormat = ((ICustomParameterDateFormat)queryParam).getDateFormat();
			}
			
			if (queryParam instanceof IQueryMultiValueInParam) {
				Vector multiVect = null;
				if (queryParam.isMapToColumn()) {
					multiVect = QbUtil.getMultiValueObject(queryParam.getSqlType(),paramValueArray,null);
				} else {
					multiVect = QbUtil.getMultiValueObject(queryParam.getSqlType(),paramValueArray,dateFormat);
				}
				((IQueryMultiValueInParam) queryParam).setValues(multiVect);
			} else { //single value parameter
				//month, day and year entered separately
				String[] temp = paramValueArray;
				
				// A single-value parameter given exactly three strings is read as month, day and
				// year. An empty year becomes "2003", so ["4","15",""] is parsed as "4/15/2003" in
				// MM/dd/yyyy.
				if (paramValueArray.length == 3) { 
					if (paramValueArray[2]==null || temp[2].equals(""))
						paramValueArray[2]= "2003";							
					String date = paramValueArray[0]+"/"+paramValueArray[1]+"/"+paramValueArray[2];
					Object valObj = QbUtil.getValueObject( queryParam.getSqlType(), date, "MM/dd/yyyy");
					queryParam.setValue(valObj);
				} else {
					
					Object valObj = null;
					if (queryParam.isMapToColumn()) {
						valObj = QbUtil.getValueObject(queryParam.getSqlType(), paramValueArray[0],null);
					} else {
						valObj = QbUtil.getValueObject(queryParam.getSqlType(), paramValueArray[0],dateFormat);
					}
					queryParam.setValue(valObj);
				}		
			}
		} catch (Exception ex){
			throw new Exception ("Invalid input in "+paramValue);
		}
		
		// The refresh runs only after a value was set successfully.
		chart.refresh();
		
		return chart;
	}
	
	private QbReport setReportParamValue(QbReport qbReport,String paramName, Object paramValue) throws Exception{
		Report report = qbReport.getReportObj();
		// get(paramName) may return several parameters with that name. A missing name leaves the
		// report unchanged.
		Parameters allParams = report.getParametersInSequence();
		Parameters selectedParams = allParams.get(paramName);
		if (selectedParams == null) return qbReport;
		Object[] multiParamValues = new Object[selectedParams.size()];
		String[] pvStrs = null;
		
		if (paramValue instanceof Vector){
			Vector pvect = (Vector)paramValue;
			pvStrs = (String[])pvect.toArray(new String[pvect.size()]);
		}else{
			pvStrs = new String[]{paramValue.toString()};
		}
		// Every matching parameter receives the same String array. For example, two parameters
		// named Region given "East" get [["East"],["East"]].
		for (int i=0;i<multiParamValues.length;i++){
			multiParamValues[i] = pvStrs;
		}
		qbReport.setParameterValues(selectedParams, allParams, multiParamValues, true);
		return qbReport;
	}
	
	private QbMap setMapParamValue(QbMap qbMap, String paramName, Object paramValue) throws Exception{
		DataSource dataSource = qbMap.getDataSource();
		// A map without a parameterized source is returned unchanged and is not refreshed.
		if (!(dataSource instanceof ParameterizedDataSource)) return qbMap;
		ParameterizedDataSource pds = (ParameterizedDataSource)dataSource;
		HashMap kvMap = new HashMap();
		// A Vector becomes an Object[] for a multi-value parameter, while a single value is passed
		// as it is. The map holds only this one parameter.
		if (paramValue instanceof Vector){
			Vector pvVect = (Vector)paramValue;
			Object[] paramValueArray = pvVect.toArray(new Object[pvVect.size()]);
			kvMap.put(paramName, paramValueArray);
		}else{
			kvMap.put(paramName, paramValue);
		}
		
		pds.setParameters(kvMap);
		qbMap.refresh();
		return qbMap;
	}
	
	///////////////////////
	// Start;Alert capability
	///////////////////////
	/**
	 * The allAlertIds value is a string array. Each element of value has
	 * format "Alert Object Name/Alert Id"
	 */
	@Override
	public String[] getAllAlertIds() {
		// Each id is "decoded template name/alert id". Null, not an empty array, is returned when
		// no template has alerts.
		Vector allAlertIdVect = new Vector();

		for (int i=0;i<chartInfos.length;i++){
			IAlertable alertable = getIAlertable(chartInfos[i]);
			if (alertable != null){
				String[] aaIds =  alertable.getAllAlertIds();
				if (aaIds != null){
					for (int j=0;j<aaIds.length;j++){
						allAlertIdVect.add(QbUtil.urlDecode(chartInfos[i].name)+"/"+aaIds[j]);
					}
				}
			}
		}

		if (allAlertIdVect.size() == 0) return null;

		return (String[])allAlertIdVect.toArray(new String[allAlertIdVect.size()]);
	}
	
	/**
	 * Return dashboard refresh status.
	 * @return true if dashboard contains an alert
	 */
	
	public boolean hasAlert() throws Exception{
		// A template whose object is missing is created from backup data and stored in chartInfos,
		// so this check changes the dashboard and skips secured conditions for those objects. It
		// returns at the first template with alerts, leaving later ones uncreated.
		for (int i=0;i<chartInfos.length;i++){
			IAlertable alertable = getIAlertable(chartInfos[i]);
			
			//the alertable objects may not have been created yet
			if (alertable == null){
				// Uses the same load-balancer test as loadTemplates, and any creation error
				// propagates to the caller.
				if (!ServerMessage.useServer && ServerMessage.isLoadBalancer){
					Connection conn = OrganizerDataImpl.getConnection();
					createObject(chartInfos[i],conn,true);
				}else{
					createObjectFromServer(chartInfos[i],true);
				}
			}
			alertable = getIAlertable(chartInfos[i]);
			if (alertable != null){
				String[] aaIds =  alertable.getAllAlertIds();
				if (aaIds != null && aaIds.length > 0){
					return true;
				}
			}
		}
		
		return false;
	}

	
	
	/**
	 * Return all watched alert ids
	 * @return String[]; each element has format "Alert Object Name/Alert Id"
	 */
	public String[] getWatchedAlertIds() {
		// For each template with alert ids and an AlertAttr matched by node and item, it keeps ids
		// that are flagged watched and also present on the object. getIsWatched and getAlertIds
		// are read as parallel arrays.
		Vector allAlertIdVect = new Vector();
		for (int i=0;i<chartInfos.length;i++){
			IAlertable alertable = getIAlertable(chartInfos[i]);
			if (alertable != null){
				String[] aaIds =  alertable.getAllAlertIds();
				if (aaIds != null){
					AlertAttr aa = getAlertAttrFor(chartInfos[i]);
					
					if (aa != null){
						boolean[] isWatched = aa.getIsWatched();
						Vector watchedAlertIdList = new Vector();
						for (int j=0;j<isWatched.length;j++){
							if (isWatched[j]){
								String alertID = aa.getAlertIds()[j];
								for (int k=0;k<aaIds.length;k++){
									if (aaIds[k].equals(alertID)){
										watchedAlertIdList.add(alertID);
										break;
									}
								}
							}
						}
						for (int j=0;j<watchedAlertIdList.size();j++){
							allAlertIdVect.add(QbUtil.urlDecode(chartInfos[i].name)+"/"+watchedAlertIdList.elementAt(j));
						}
					}
				}
			}
		}
		// Null when nothing is watched, matching getAllAlertIds.
		if (allAlertIdVect.size() == 0) return null;

		String[]allAlertIds = new String[allAlertIdVect.size()];
		for (int i=0;i<allAlertIdVect.size();i++){
			allAlertIds[i] = (String)allAlertIdVect.elementAt(i);
		}

		return allAlertIds ;
	}

	
	/**
	 * getAllTriggeredAlertIds
	 * @return String[] All triggered alertIDs. Each ID is prefixed with object name.
	 */
	@Override
	public String[] getTriggeredAlertIds() {
		// Every id is prefixed with the decoded template name. Null is returned when nothing has
		// triggered.
		Vector triggeredAlertVect = new Vector();

		for (int i=0;i<chartInfos.length;i++){
			IAlertable alertable = getIAlertable(chartInfos[i]);
			if (alertable != null){
				String[] taIds =  alertable.getTriggeredAlertIds();
				if (taIds != null){
					for (int j=0;j<taIds.length;j++){
						triggeredAlertVect.add(QbUtil.urlDecode(chartInfos[i].name)+"/"+taIds[j]);
					}
				}
			}
		}

		if (triggeredAlertVect.size() == 0) return null;

		return (String[])triggeredAlertVect.toArray(new String[triggeredAlertVect.size()]);
	}

	
	/**
	 * Return the triggered alert details of all templates.
	 * @return Map; key = Alert Object Name/alertid, value = details of the template's triggered alert
	 */
	@Override
	public Map getTriggeredAlertDetails() {
		// An empty map, not null, is returned when nothing has triggered. Templates whose decoded
		// names match can overwrite each other's entries.
		HashMap result = new HashMap();
		for (int i=0;i<chartInfos.length;i++){
			IAlertable alertable = getIAlertable(chartInfos[i]);
			if (alertable != null){
				Map taDetails =  alertable.getTriggeredAlertDetails();
				if (taDetails != null){
					Iterator it = taDetails.entrySet().iterator();
					while (it.hasNext()){
						Map.Entry entry = (Map.Entry)it.next();
						result.put(QbUtil.urlDecode(chartInfos[i].name)+"/"+entry.getKey(), entry.getValue());
					}
				}
			}
		}

		return result;
	}

	
	/**
	 * Returns the object that alert and parameter calls go to, preferring chart, then report, then
	 * map. Null means the template was not created.
	 */
	private IAlertable getIAlertable(ChartInfo chartInfo){
		if (chartInfo.chart != null){
			return chartInfo.chart;
		}else if (chartInfo.report != null){
			return chartInfo.report;
		}else if (chartInfo.qbMap != null){
			return chartInfo.qbMap;
		}
		return null;
	}
	
	///////////////////////
	// End;Alert capability
	///////////////////////
	
	/**
	 * Return the templates that have at least one watched alert.
	 *
	 * @return Vector of ChartInfo objects, null if there are no alert attributes
	 */
	public Vector getWatchedTemplates(){
		// Null when no alert settings exist. Each AlertAttr with at least one watched flag adds
		// the first ChartInfo with the same node and item, so two entries for one template add it
		// twice.
		if (alertObjList == null) return null;
		
		Vector templateList = new Vector();
		for (int i=0;i<alertObjList.length;i++){
			boolean[] isWatched = alertObjList[i].getIsWatched();
			
			String templateInfoID = null;
			for (int j=0;j<isWatched.length;j++){
				if (isWatched[j]) {
					templateInfoID = alertObjList[i].getTemplateInfoID();
					break;
				}
			}
			if (templateInfoID != null){
				// The templateInfoID must be "name,nodeID,itemID"; the name token is skipped.
				StringTokenizer st = new StringTokenizer(templateInfoID,",");
				st.nextToken(); //name of template
				String nodeIDStr = st.nextToken();
				String itemIDStr = st.nextToken();
				int nodeID  = Integer.parseInt(nodeIDStr);
				int itemID = Integer.parseInt(itemIDStr);
				for (int j=0;j<chartInfos.length;j++){
					if (nodeID == chartInfos[j].nodeID && itemID == chartInfos[j].itemID){
						templateList.add(chartInfos[j]);
						break;
					}
				}
			}
		}
		
		return templateList;
	}
	
	/**
	 * Return parameter list without distinct values. The returned parameter values has format:
	 *
	 * paramName, parameterDataType, sharedTemplates, multiple value
	 * 
	 * @return Vector; an Vector of ParamInfo objects
	 */
	public Vector getParameterList(){
		return getParameterList(false);
	}
	
	/**
	 * Return parameter list. The returned parameter values has format:
	 *
	 * paramName, parameterDataType, sharedTemplates, multiple value, distinct values (if loadDistinctValue = true);
	 * @param loadDistinctValue boolean, if true, load distinct values.
	 * @return Vector; an Vector of ParamInfo objects 
	 */
	public Vector getParameterList(boolean loadDistinctValue){
		// Shared parameters come first. For each one, only the first linked template decides the
		// multi-value flag and distinct values, while every link adds its file path and parameter
		// name in link order.
		Vector paramInfoList = new Vector();
		if (sharedParams != null && sharedParams.length > 0){
			for (int i=0;i<sharedParams.length;i++){
				ParamInfo pInfo = new ParamInfo();
				pInfo.setParamName(sharedParams[i].paramName);
				pInfo.setDataType(sharedParams[i].sqlType);
				pInfo.setDefaultValue(sharedParams[i].defaultValue);
				Vector templateParamList = sharedParams[i].chartParamList;
				Vector templatePaths = new Vector();
				Vector paramNameList = new Vector();
				for (int j=0;j<templateParamList.size();j++){
					String templateParamStr = (String)templateParamList.elementAt(j);
					int loc = templateParamStr.indexOf("__");
					String templateInfoID = templateParamStr.substring(0,loc);
					String paramName = templateParamStr.substring(loc+2);
					if (j==0){
						boolean isMultiple = isTemplateParamMultiValue(templateInfoID,paramName);
						pInfo.setMultiValue(isMultiple);
						
						if (loadDistinctValue){
							Object distVals = getTemplateParamDistinctValues(templateInfoID,paramName);
							pInfo.setDistinctValues(getDistinctValues(distVals));	
						}
					}
					
					// A file path is null for a template that was never created, because
					// chartInfo.path is set only during creation.
					templatePaths.add(getFilePath(templateInfoID));
					paramNameList.add(paramName);
					
				}
				pInfo.setFilePaths(templatePaths);
				pInfo.setParamNameForTemplate(paramNameList);
				pInfo.setSharedParam(true);
				
				paramInfoList.add(pInfo);
			}
		}
		
		
		// Each template's own parameters come from filterParamList, which holds only entries
		// recorded when templates were loaded. Parameters linked to a shared parameter are
		// skipped, so they appear once, under the shared entry.
		for (int i=0;i<chartInfos.length;i++){
			// Built in the "name,nodeID,itemID" form used across this class, so node and item
			// matching works for the type and multi-value lookups.
			String templateInfoID = chartInfos[i].name+","+chartInfos[i].nodeID+","+chartInfos[i].itemID;
			Map paramList = chartInfos[i].filterParamList;
			Iterator it = paramList.entrySet().iterator();
			while (it.hasNext()){
				Map.Entry entry = (Map.Entry)it.next();
				String paramName = (String)entry.getKey();
				//if parameter is a shared parameter, do not handle it here
				if (isParamShared(templateInfoID,paramName)) continue;
				Object obj = entry.getValue();
				ParamInfo pInfo = new ParamInfo();
				pInfo.setParamName(paramName);
				pInfo.setDataType(getTemplateParamDataType(templateInfoID,paramName));
				pInfo.setMultiValue(isTemplateParamMultiValue(templateInfoID,paramName));
				pInfo.setDefaultValue(obj);
				Vector filePaths = new Vector();
				Vector paramNameVect = new Vector();
				filePaths.add(chartInfos[i].path);
				paramNameVect.add(paramName);
				pInfo.setFilePaths(filePaths);
				pInfo.setParamNameForTemplate(paramNameVect);
				pInfo.setSharedParam(false); //means single parameter
				// A failure to attach the ChartInfo is printed, and the parameter is still added
				// to the list.
				try{
					pInfo.setChartInfo(chartInfos[i]);
				}catch(Exception e){
					e.printStackTrace();
				}
				
				if (loadDistinctValue){
					Object distVals = getTemplateParamDistinctValues(templateInfoID,paramName);
					pInfo.setDistinctValues(getDistinctValues(distVals));
				}
				
				paramInfoList.add(pInfo);
			}
			
		}
		
		return paramInfoList;
	}
	
	/**
	 * A Vector is returned as it is. An ArrayList from the two-Vector shape yields its second
	 * element: the raw values, or for report SQL prompts the condition values. Any other type
	 * yields null.
	 */
	private Vector getDistinctValues(Object distValObj){
		if (distValObj == null) return null;
		
		Vector distinctValues = null;
		if (distValObj instanceof Vector){
			distinctValues = (Vector)distValObj;
		}else if (distValObj instanceof ArrayList){
			ArrayList al = (ArrayList)distValObj;
			distinctValues = (Vector)al.get(1);
		}
		return distinctValues;
	}
	
	/**
	 * Finds the path by node and item, ignoring the name. Null when no template matches or its
	 * path was never set.
	 */
	private String getFilePath(String templateInfoID){
		String path = null;
		StringTokenizer st = new StringTokenizer(templateInfoID,",");
		st.nextToken(); //name of template
		String nodeIDStr = st.nextToken();
		String itemIDStr = st.nextToken();
		int nodeID  = Integer.parseInt(nodeIDStr);
		int itemID = Integer.parseInt(itemIDStr);
		for (int i=0;i<chartInfos.length;i++){
			if (nodeID == chartInfos[i].nodeID && itemID == chartInfos[i].itemID){
				path = chartInfos[i].path;
				break;
			}
		}
		return path;
	}
	
	/**
	 * Get AlertAttr 
	 * @param chartInfo ChartInfo
	 * @return AlertAttr if found, otherwise null
	 */
	private AlertAttr getAlertAttrFor(ChartInfo chartInfo){
		// The first AlertAttr whose templateInfoID has the same node and item is used; later
		// duplicates are ignored.
		AlertAttr aa = null;
		if (alertObjList == null) return null;
		for (int i=0;i<alertObjList.length;i++){
			String templateInfoID =alertObjList[i].getTemplateInfoID(); 
			StringTokenizer st = new StringTokenizer(templateInfoID,",");
			st.nextToken(); //name of template
			String nodeIDStr = st.nextToken();
			String itemIDStr = st.nextToken();
			int nodeID  = Integer.parseInt(nodeIDStr);
			int itemID = Integer.parseInt(itemIDStr);
			if (chartInfo.nodeID == nodeID && chartInfo.itemID == itemID){
				aa = alertObjList[i];
				break;
			}
		}
		return aa;
	}
	
	/**
	 * Return true if the parameter belong to a shared parameter
	 * @param templateParamName String
	 * @return boolean 
	 */
	private boolean isParamShared(String templateInfoID,String templateParamName){
		// Matches on node, item and parameter name but ignores the template name. For example,
		// "Sales,3,7" with "Region" matches the link "Old,3,7__Region".
		if (sharedParams == null || sharedParams.length == 0) return false;
		boolean found = false;
		StringTokenizer st = new StringTokenizer(templateInfoID,",");
		st.nextToken(); //name of template
		int inNodeID = Integer.parseInt(st.nextToken());
		int inItemID = Integer.parseInt(st.nextToken());
		for (int i=0;i<sharedParams.length;i++){
			Vector templateParamList = sharedParams[i].chartParamList;
			for (int j=0;j<templateParamList.size();j++){
				String templateParamStr = (String)templateParamList.elementAt(j);
				int loc = templateParamStr.indexOf("__");
				String tiid = templateParamStr.substring(0,loc);
				st = new StringTokenizer(tiid,",");
				st.nextToken(); //name of template
				int nodeID = Integer.parseInt(st.nextToken());
				int itemID = Integer.parseInt(st.nextToken());
				
				String paramName = templateParamStr.substring(loc+2);
				if (inNodeID == nodeID && inItemID == itemID && paramName.equals(templateParamName)){
					found = true;
					break;
				}
			}
			if (found) return found;
		}
		return found;
	}
	
	/**
	 * 
	 * @param templateInfoID
	 * @param paramName
	 * @return type base on IQueryInParam.getSqlType(), return -999 if type not found
	 */
	private int getTemplateParamDataType(String templateInfoID,String paramName){
		// -999 marks a parameter that was not found, so callers cannot mistake it for a real SQL
		// type.
		IQueryInParam targetParam = getTemplateParam(templateInfoID,paramName);
		if (targetParam == null) return -999;
		return targetParam.getSqlType();
	}
	
	/**
	 * 
	 * @param templateInfoID
	 * @param paramName
	 * @return true if it is a multivalue parameter, false otherwise
	 */
	private boolean isTemplateParamMultiValue(String templateInfoID,String paramName){
		// A parameter counts as multi-value only when it implements IQueryMultiValueInParam. A
		// missing parameter counts as single-value.
		IQueryInParam targetParam = getTemplateParam(templateInfoID,paramName);
		if (targetParam == null) return false;
		if (targetParam instanceof IQueryMultiValueInParam){
			return true;
		}else{
			return false;
		}
	}
	
	
	/**
	 * Get a parameter for a chart/report/map
	 * @param templateInfoID
	 * @param paramName
	 * @return IQueryInParam
	 */
	private IQueryInParam getTemplateParam(String templateInfoID,String paramName){
		// Goes through getChartInfoById, so the node and item fallback applies here, unlike
		// getTemplateParamDistinctValues.
		if (chartInfos == null) return null;
		ChartInfo chartInfo = getChartInfoById(templateInfoID); 
		if (chartInfo == null) return null;
		IQueryInParam targetParam = null;
		if (chartInfo.chart != null){
			targetParam = getChartParam(chartInfo.chart,paramName);
		}else if (chartInfo.report != null){
			targetParam = getReportParam(chartInfo.report,paramName);
		}else if (chartInfo.qbMap != null){
			targetParam = getMapParam(chartInfo.qbMap, paramName);
		}
		return targetParam;
	}
	
	/**
	 * Returns the first parameter with the exact name, or null when the report has no query-file
	 * database info.
	 */
	private IQueryInParam getReportParam(QbReport report, String paramName){
		sellerio.reportdesigner.util.IInputData inputData = report.getInputData();

		if (inputData.getDatabaseInfo()==null || !(inputData.getDatabaseInfo() instanceof sellerio.reportdesigner.util.IQueryFileInfo)) return null;
		sellerio.reportdesigner.util.IQueryFileInfo queryInfo = (sellerio.reportdesigner.util.IQueryFileInfo)inputData.getDatabaseInfo();
		IQueryInParam targetParam = null;
		if (queryInfo != null){
			IQueryInParam[] queryParamSet = QbUtil.getInParam(queryInfo);	
			for (int i=0;i<queryParamSet.length;i++){
				if (queryParamSet[i].getParamName().equals(paramName)){
					targetParam = queryParamSet[i];
					break;
				}
			}
			return targetParam;
		}
		return null;
	}
	
	/**
	 * Same lookup as getReportParam, applied to the chart's own database info.
	 */
	private IQueryInParam getChartParam(QbChart chart, String paramName){
		IInputData inputData = chart.gethInputData();
		if (inputData.getDatabaseInfo()==null || !(inputData.getDatabaseInfo() instanceof IQueryFileInfo)) return null;
		IQueryFileInfo queryInfo = (IQueryFileInfo)inputData.getDatabaseInfo();
		
		if (queryInfo != null){
			IQueryInParam targetParam = null;
			IQueryInParam[] queryParamSet = QbUtil.getInParam(queryInfo);	
			for (int i=0;i<queryParamSet.length;i++){
				if (queryParamSet[i].getParamName().equals(paramName)){
					targetParam = queryParamSet[i];
					break;
				}
			}
			return targetParam;
		}
		return null;
	}
	
	
	/**
	 * Null for non-parameterized maps or when there is no query file info.
	 */
	private IQueryInParam getMapParam(QbMap qbMap, String paramName){
		DataSource ds = qbMap.getDataSource();
		if (!ds.isParameterized()) return null;
		ParameterizedDataSource pds = (ParameterizedDataSource)ds;
		IQueryFileInfo queryInfo = pds.getQueryFileInfo();
		if (queryInfo != null){
			IQueryInParam targetParam = null;
			IQueryInParam[] queryParamSet = QbUtil.getInParam(queryInfo);	
			for (int i=0;i<queryParamSet.length;i++){
				if (queryParamSet[i].getParamName().equals(paramName)){
					targetParam = queryParamSet[i];
					break;
				}
			}
			return targetParam;
		}
		return null;
	}
	
	public static boolean isChart(String fileLocation){
		if (fileLocation == null) return false;
		// Suffixes are compared in upper case, so ".cht" and ".CHT" both match. An ".XML" file
		// counts as a chart only when isXMLChart says so.
		if (fileLocation.toUpperCase().endsWith(".CHT") ||
			fileLocation.toUpperCase().endsWith(".QCH") ||
			fileLocation.toUpperCase().endsWith(".TPL") ||
			fileLocation.toUpperCase().endsWith(".PAC") ||
			(fileLocation.toUpperCase().endsWith(".XML") && sellerio.common.util.internal.QbUtil.isXMLChart(fileLocation))){
			return true;
		}
		return false;
	}
	
	public static boolean isReport(String fileLocation){
		if (fileLocation == null) return false;
		// An ".XML" file that passes both content checks is still opened as a chart, because
		// createObject tests isChart first.
		if (fileLocation.toUpperCase().endsWith(".RPT") ||
			fileLocation.toUpperCase().endsWith(".QRP") ||
			fileLocation.toUpperCase().endsWith(".PAK") ||
			(fileLocation.toUpperCase().endsWith(".XML") && sellerio.common.util.internal.QbUtil.isXMLReport(fileLocation))){
			return true;
		}
		return false;
	}
	public static boolean isPakReport(String fileLocation){
		if (fileLocation == null) return false;
		// ".PAK" files also count as reports in isReport.
		if (fileLocation.toUpperCase().endsWith(".PAK")){
			return true;
		}
		return false;
	}
	
	public static boolean isGoogleMap(String fileLocation){
		if (fileLocation == null) return false;
		if(fileLocation.toUpperCase().endsWith(".GXML")){
			return true;
		}else{
			return false;
		}
	}
	
	public static boolean isSvgMap(String fileLocation){
		if (fileLocation == null) return false;
		if(fileLocation.toUpperCase().endsWith(".SXML")){
			return true;
		}else{
			return false;
		}
	}
	
	public static boolean isMap(String fileLocation){
		// A map is any ".GXML" or ".SXML" file, compared regardless of case.
		return (isGoogleMap(fileLocation) || isSvgMap(fileLocation));
	}
	
	public static boolean isDashboard(String fileLocation){
		if (fileLocation == null) return false;
		if (fileLocation.toUpperCase().endsWith(".DSB")){
			return true;
		}else
			return false;
	}
	
	/**
	 * A saved name may carry a "-NODE-XXX" suffix where XXX is the nodeID of the template.
	 * This method strips out the nodeID information and keeps a "-K-" filter list after it.
	 * @param savedChartName String
	 * @return String
	 */
	public String getChartName(String savedChartName){
		// Example: "Sales-NODE-12-K-a,b" has "-NODE-" at index 5 and "-K-" at index 13, giving
		// "Sales-K-a,b", while "Sales-NODE-12" gives "Sales". Because loc must be above 0, a name
		// that starts with "-NODE-" is returned unchanged.
		int loc = savedChartName.indexOf("-NODE-");
		String s = savedChartName;
		if (loc > 0){
			s = savedChartName.substring(0,loc);
			int kLoc = savedChartName.indexOf("-K-", loc);
			if (kLoc > 0)
				s += savedChartName.substring(kLoc);
		}
		return s;
	}
	
	/**
	 * @return ChartInfo[]
	 */
	public ChartInfo[] getChartInfos() {
		// Returns the internal array itself, so changes to its entries affect this dashboard.
		return chartInfos;
	}
	
	/**
	 * @return String
	 */
	public String getDashboardFileName() {
		return dashboardFileName;
	}
	
	/**
	 * @param dashboardFileName String
	 */
	public void setDashboardFileName(String dashboardFileName) {
		this.dashboardFileName = dashboardFileName;
	}
	
	/**
	 * @param chartInfos ChartInfo[]
	 */
	public void setChartInfos(ChartInfo[] chartInfos) {
		// Replacing the array does not resize templateParamType or reset any recorded parameter
		// data.
		this.chartInfos = chartInfos;
	}
	
	/**
	 * @return SharedParam[]
	 */
	public SharedParam[] getSharedParams() {
		return sharedParams;
	}
	
	/**
	 * @param sharedParams SharedParam[]
	 */
	public void setSharedParams(SharedParam[] sharedParams) {
		// Replaces the parsed shared parameters directly. A later load rebuilds them from
		// sharedParamStr when that is non-null.
		this.sharedParams = sharedParams;
	}
	
	/**
	 * @return int
	 */
	public int getVersion() {
		return version;
	}
	
	/**
	 * @param version int
	 */
	public void setVersion(int version) {
		this.version = version;
	}
	
	/**
	 * @return String[]
	 */
	public String[] getLabelProperties() {
		return labelProperties;
	}
	
	/**
	 * @param labelProperties String[]
	 */
	public void setLabelProperties(String[] labelProperties) {
		this.labelProperties = labelProperties;
	}
	
	/**
	 * @return String[]
	 */
	public String[] getTemplateParamType() {
		return templateParamType;
	}
	
	/**
	 * @param templateParamType String[]
	 */
	public void setTemplateParamType(String[] templateParamType) {
		this.templateParamType = templateParamType;
	}
	
	/**
	 * @return Hashtable
	 */
	public Hashtable getTemplatePositions() {
		return templatePositions;
	}
	
	/**
	 * @param templatePositions Hashtable
	 */
	public void setTemplatePositions(Hashtable templatePositions) {
		this.templatePositions = templatePositions;
	}
	
	/**
	 * @return String
	 */
	public String getDbBackground() {
		return dbBackground;
	}
	
	/**
	 * @param dbBackground String
	 */
	public void setDbBackground(String dbBackground) {
		this.dbBackground = dbBackground;
	}
	
	/**
	 * @return String[]
	 */
	public String[] getLabelBGImage() {
		return labelBGImage;
	}
	
	/**
	 * @param labelBGImage String[]
	 */
	public void setLabelBGImage(String[] labelBGImage) {
		this.labelBGImage = labelBGImage;
	}
	
	/**
	 * @return String[]
	 */
	public String[] getSpExpPanelAttrs() {
		return spExpPanelAttrs;
	}
	
	/**
	 * @param spExpPanelAttrs String[]
	 */
	public void setSpExpPanelAttrs(String[] spExpPanelAttrs) {
		this.spExpPanelAttrs = spExpPanelAttrs;
	}
	
	/**
	 * @return String[]
	 */
	public String[] getSpExpButnAttrs() {
		return spExpButnAttrs;
	}
	
	/**
	 * @param spExpButnAttrs String[]
	 */
	public void setSpExpButnAttrs(String[] spExpButnAttrs) {
		this.spExpButnAttrs = spExpButnAttrs;
	}
	
	/**
	 * @return String[]
	 */
	public String[] getSpExpIconMap() {
		return spExpIconMap;
	}
	
	/**
	 * @param spExpIconMap String[]
	 */
	public void setSpExpIconMap(String[] spExpIconMap) {
		this.spExpIconMap = spExpIconMap;
	}
	
	/**
	 * @return String
	 */
	public String getSpDetPanelAttr() {
		return spDetPanelAttr;
	}
	
	/**
	 * @param spDetPanelAttr String
	 */
	public void setSpDetPanelAttr(String spDetPanelAttr) {
		this.spDetPanelAttr = spDetPanelAttr;
	}
	
	/**
	 * @return String
	 */
	public String getSpDetParamAttr() {
		return spDetParamAttr;
	}
	
	/**
	 * @param spDetParamAttr String
	 */
	public void setSpDetParamAttr(String spDetParamAttr) {
		this.spDetParamAttr = spDetParamAttr;
	}
	
	/**
	 * @return Hashtable
	 */
	public Hashtable getPreviewOptionProps() {
		return previewOptionProps;
	}
	
	/**
	 * @param previewOptionProps Hashtable
	 */
	public void setPreviewOptionProps(Hashtable previewOptionProps) {
		this.previewOptionProps = previewOptionProps;
	}
	
	/**
	 * @return String
	 */
	public String getFolderAttrs() {
		return folderAttrs;
	}
	
	/**
	 * @param folderAttrs String
	 */
	public void setFolderAttrs(String folderAttrs) {
		this.folderAttrs = folderAttrs;
	}
	
	/**
	 * @return String
	 */
	public String getComboParamAttrs() {
		return comboParamAttrs;
	}
	
	/**
	 * @param comboParamAttrs String
	 */
	public void setComboParamAttrs(String comboParamAttrs) {
		this.comboParamAttrs = comboParamAttrs;
	}

	/**
	 * @return Returns the linkAttrs.
	 */
	public String getLinkAttrs() {
		return linkAttrs;
	}

	/**
	 * @param linkAttrs The linkAttrs to set.
	 */
	public void setLinkAttrs(String linkAttrs) {
		this.linkAttrs = linkAttrs;
	}

	/**
	 * @return Returns the zIndexAttr.
	 */
	public String getZIndexAttr() {
		return zIndexAttr;
	}

	/**
	 * @param indexAttr The zIndexAttr to set.
	 */
	public void setZIndexAttr(String indexAttr) {
		zIndexAttr = indexAttr;
	}

	/**
	 * @return Returns the templateLinkToDB.
	 */
	public String getTemplateLinkToDB() {
		return this.templateLinkToDB;
	}

	/**
	 * @param templateLinkToDB The templateLinkToDB to set.
	 */
	public void setTemplateLinkToDB(String templateLinkToDB) {
		this.templateLinkToDB = templateLinkToDB;
	}
	
	/**
	 * @return String
	 */
	public String getAlertAttrs() {
		return alertAttrs;
	}
	
	/**
	 * @param alertAttrs String
	 */
	public void setAlertAttrs(String alertAttrs) {
		this.alertAttrs = alertAttrs;
		// A null or empty value leaves alertObjList as it was. Any other value replaces it, with
		// an empty array when the text cannot be parsed.
		if (alertAttrs != null && alertAttrs.length() > 0){
			this.alertObjList = toAlertAttrArray(alertAttrs);
		}
	}
	
	/**
	 * @return AlertAttr[]
	 */
	public AlertAttr[] getAlertObjList() {
		return alertObjList;
	}
	
	/**
	 * @param alertObjList AlertAttr[]
	 */
	public void setAlertObjList(AlertAttr[] alertObjList) {
		// Sets the parsed list without touching the alertAttrs text, so the two can differ
		// afterwards.
		this.alertObjList = alertObjList;
	}
	
	/**
	 * @return Returns the userName.
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @param userName the userName to set.
	 */
	public void setUserName(String userName) {
		// Takes effect on later template creation, security lookups and isAdmin checks, not on
		// objects already created.
		this.userName = userName;
	}
	
	/**
	 * @return Returns the password.
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password the password to set.
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	
	public String[] getPositionStr() {
		return positionStr;
	}

	public void setPositionStr(String[] positionStr) {
		this.positionStr = positionStr;
	}

	public String[] getSharedParamStr() {
		return sharedParamStr;
	}

	public void setSharedParamStr(String[] sharedParamStr) {
		// Parsed into sharedParams only when a load method runs setupSharedParams, not by this
		// setter.
		this.sharedParamStr = sharedParamStr;
	}

	public String[] getDrillDownStr() {
		return drillDownStr;
	}

	public void setDrillDownStr(String[] drillDownStr) {
		this.drillDownStr = drillDownStr;
	}

	public String getPreviewOptions() {
		return previewOptions;
	}

	public void setPreviewOptions(String previewOptions) {
		this.previewOptions = previewOptions;
	}

	public OrganizerDataProxy getDataProxy() {
		return dataProxy;
	}

	public void setDataProxy(OrganizerDataProxy dataProxy) {
		// Required before loading templates or checking alerts on the client path.
		this.dataProxy = dataProxy;
	}

	private boolean isAdmin(){
		String user = userName;
		// A null user name is treated as a non-admin, so secured conditions still apply.
		if (user == null) return false;
		if (OrganizerDataImpl.isAdmin(user)){
			return true;
		}else{
			return false;
		}
	}
	
}
