/*
 * Turns a DataView plus a DataViewQuery into SQL, then hands execution to a DatabaseDataSource
 * that is built anew on demand. The constructors store connection settings in a DBInfo, either
 * direct JDBC or JNDI, and fill any missing per-field filter arrays. Data sheets, query file info,
 * XML output and distinct values all go through getDatabaseDataSource. That method rebuilds the
 * SQL from the current dataView, dataViewQuery and extraCondition, copies the parameters and
 * passes on the security settings. toJSONObj and readFromJSONObject round-trip the connection,
 * view and query, and getQueryFileBytes serializes the view and query as two byte arrays.
 */
package sellerio.datasource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryMultiValueInParam;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.util.IQueryFileInfo;
import sellerio.common.util.IQueryInParam;
import sellerio.common.util.IQueryMultiValueInParam;
import sellerio.common.util.SecuredParameterException;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.datasource.dataview.DataView;
import sellerio.datasource.dataview.DataViewQuery;
import sellerio.datasource.dataview.DataViewQueryConverter;
import sellerio.datasource.dataview.DataViewQueryFilters;
import sellerio.datasource.dataview.DataViewQueryReader;
import sellerio.datasource.dataview.DataViewQueryWriter;
import sellerio.datasource.dataview.DataViewReader;
import sellerio.datasource.dataview.DataViewWriter;
import sellerio.datasource.dataview.SQLQuery;
import sellerio.reportdesigner.ReportAPI.DBInfo;
import sellerio.reportdesigner.ReportAPI.DataSheet;

/**
 * Holds no live connection: each delegate call creates a DatabaseDataSource, so changes made
 * through the setters take effect at the next call.
 */
public class DataViewQueryDataSource extends ParameterizedDataSource {

	// DataView Query
	private DataView dataView;
	/**
	 * Supplies the parameters, filters and visible fields; the constructors read its filters, so
	 * it must not be null when passed in.
	 */
	private DataViewQuery dataViewQuery;

	// additional where condition appended to the generated query
	private String extraCondition;	
	
	private HashMap parameters;

	/**
	 * Its query string is always "SELECT 1"; the SQL that actually runs comes from createQuery,
	 * and this string only goes into the parameter copies.
	 */
	private DBInfo dbInfo;


	public DataViewQueryDataSource(String url, String driver, String username,
			String password, DataView dataView, DataViewQuery dataViewQuery) {
		// Passing null for addnDB leaves the DBInfo without additional databases.
		this(url, driver, username, password, null, dataView, dataViewQuery);
	}

	public DataViewQueryDataSource(String url, String driver, String username,
			String password, Vector<String> addnDB, DataView dataView, DataViewQuery dataViewQuery) {

		dbInfo = new DBInfo(url, driver, username, password, "SELECT 1");
		this.dataView = dataView;
		this.dataViewQuery = dataViewQuery;
		if (addnDB != null) {
			dbInfo.setAdditionalDb(addnDB);
		}
		// Must run after dataViewQuery is assigned because it reads and rewrites that query's
		// filters; filters are only defaulted here, not in setDataViewQuery.
		setDefaultFilters();
	}

	public DataViewQueryDataSource(String jndiName,
			Hashtable<String, String> env, DataView dataView,
			DataViewQuery dataViewQuery) {
		this(jndiName, env, null, dataView, dataViewQuery);
	}

	public DataViewQueryDataSource(String jndiName,
			Hashtable<String, String> env, Vector<String> addnDB, DataView dataView,
			DataViewQuery dataViewQuery) {

		dbInfo = new DBInfo(jndiName, "SELECT 1", env);
		this.dataView = dataView;
		this.dataViewQuery = dataViewQuery;
		if (addnDB != null) {
			dbInfo.setAdditionalDb(addnDB);
		}
		// Same filter defaulting as the JDBC constructor, so both connection styles start with
		// complete filter arrays.
		setDefaultFilters();
	}
	

	@Override
	public boolean isParameterized() {
		// A param set that exists but holds zero parameters counts as unparameterized, so
		// getInParam then yields null rather than an empty array.
		if (dataViewQuery.getParamSet() == null || dataViewQuery.getParamSet().getParameter().length == 0) {
			return false;
		}
		return true;
	}

	@Override
	public IQueryInParam[] getInParam() {
		if(isParameterized()) {
			return dataViewQuery.getParamSet().getParameter();
		}
		return null;
	}

	@Override
	public DataSheet getDataSheet(int startIndex, int count) throws Exception, SecuredParameterException {
		// Callers without a role flag get the admin view.
		return getDataSheet(startIndex, count, true);
	}

	@Override
	public DataSheet getDataSheet(int startIndex, int count, boolean isAdmin) throws Exception, SecuredParameterException {
		// Regenerates SQL and parameters on every call, so an extraCondition set just before this
		// call is included.
		return getDatabaseDataSource().getDataSheet(startIndex, count, isAdmin);
	}

	@Override
	public IQueryFileInfo getQueryFileInfo() {
		return getDatabaseDataSource().getQueryFileInfo();
	}

	@Override
	public void setDefaultParameters() {
		// Guards the overload from receiving the null that getInParam returns for an
		// unparameterized query.
		if(! isParameterized()) {
			return;
		} 
		setDefaultParameters(getInParam());
	}

	@Override
	public void setParameters(HashMap parameters) throws Exception {
		setParametersInternal(getInParam(), parameters);
	}
	@Override
	public void writeXML(Element el) throws Exception {
		getDatabaseDataSource().writeXML(el);
	}

	@Override
	public DataSourceInfo getDataSourceInfo(){
		DataSourceInfo dsInfo =new DataSourceInfo();
		// The type name here differs in case from the string getType returns.
		dsInfo.setTypeName("DataViewQuery");
		dsInfo.setDataView(dataView);
		dsInfo.setDataViewQuery(dataViewQuery);

		// Exactly one of the JNDI or JDBC node infos is set, matching how the DBInfo was built.
		if(dbInfo.isUseJNDIDataSource()){
			JNDINodeInfo jndiNode=new JNDINodeInfo(dbInfo.getJNDIName(), dbInfo.getEnvProperties());
			dsInfo.setJndiNodeInfo(jndiNode);
		}
		else{
			String url = dbInfo.getURLString();
			String drivername = dbInfo.getDriverName();
			String username = dbInfo.getUserID();
			String password = dbInfo.getPassword();
			DatabaseNodeInfo dbNode=new DatabaseNodeInfo(url, drivername, username, password);
			dsInfo.setDatabaseNodeInfo(dbNode);
		}
		return dsInfo;
	}

	@Override
	protected JSONObject toJSONObj(JSONObject jObj) {
		try {
			// A JSONException stops filling at the failing key; the trace is printed and the
			// partly filled object is still returned.
			jObj.put("databaseNodeInfo", DatabaseDataSource.getDbInfoJSON(dbInfo, null));
			jObj.put("dataView", DataViewWriter.toJSONObject(dataView));
			jObj.put("dataViewQuery", DataViewQueryWriter.toJSONObject(dataViewQuery));
			jObj.put("fieldNames", new JSONArray(getFieldNames()));
			jObj.put("dataTypes", new JSONArray(getDataTypes()));
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		return jObj;
	}

	@Override
	public String getType() {
		return "dataviewquery";
	}

	public static DataViewQueryDataSource readFromJSONObject(JSONObject jObj)
	throws JSONException {

		JSONObject dbJson = jObj.getJSONObject("databaseNodeInfo");
		DBInfo myDbInfo = DatabaseDataSource.readDBInfoFromJSON(dbJson);

		JSONObject dvJson = jObj.getJSONObject("dataView");
		DataView dv = DataViewReader.getDataView(dvJson);

		JSONObject dvqJson = jObj.getJSONObject("dataViewQuery");
		DataViewQuery dvq = DataViewQueryReader.getDataViewQuery(dvqJson);
		replaceAliasesInParameters(dvq, dv);// parameters refer to aliases; map them to the real columns

		DataViewQueryDataSource dvqds = null;

		// The JNDI branch uses the constructor without additional databases, so only the JDBC
		// branch carries addnDB over.
		if (myDbInfo.isUseJNDIDataSource()) {
			dvqds = new DataViewQueryDataSource(myDbInfo.getJNDIName(),
					myDbInfo.getEnvProperties(), dv, dvq);
		} else {
			String urlStr = myDbInfo.getURLString();
			String driverName = myDbInfo.getDriverName();
			String userName = myDbInfo.getUserID();
			String password = myDbInfo.getPassword();
			Vector<String> addnDB = myDbInfo.getAdditionalDb(); 
			dvqds = new DataViewQueryDataSource(urlStr, driverName,
					userName, password, addnDB, dv, dvq);
		}
		return dvqds;
	}

	private static void replaceAliasesInParameters(DataViewQuery dvq, DataView dv) {
		
		// A query with no param set needs no remapping.
		if (dvq.getParamSet() == null) {
			return;
		}
		
		QueryInParam[] parameters = dvq.getParamSet().getParameter();
		for (QueryInParam parameter : parameters) {
			// getRealColumn returning null leaves the parameter's column name unchanged.
			String realColumnName = dvq.getRealColumn(parameter.getColumnName(), dv);
			if(realColumnName != null) {
				parameter.setColumnName(realColumnName);
			}
		}		
	}

	@Override
	protected synchronized void setFieldNamesAndDataTypes() throws Exception {
		// Names come from the query's visible fields, while types come from the generated SQL
		// through a fresh delegate.
		fieldNames = dataViewQuery.getVisibleFieldsNames(dataView);
		DatabaseDataSource databaseDataSource = getDatabaseDataSource();
		dataTypes = databaseDataSource.getDataTypes();
	}

	private String createQuery() {

		SQLQuery sqlQuery = DataViewQueryConverter.createQuery(dataView, dataViewQuery, dbInfo.getDriverName());
		// A non-null condition, even an empty string, is appended after the converter has built
		// the query for this driver.
		if (extraCondition != null) {
			sqlQuery.appendWhereCondition(extraCondition);
		}

		return sqlQuery.toString();
	}

	public DatabaseDataSource getDatabaseDataSource(){

		QueryInParamSet paramSet = null;
		if(isParameterized()){
			// Each parameter is copied into a new object, with multi-value parameters kept
			// multi-value, so the delegate gets its own set bound to the DBInfo query.
			IQueryInParam params[] = getInParam();
			QueryInParam inParam[] = new QueryInParam[params.length];
			for(int i=0; i<params.length; i++){
				if(params[i] instanceof IQueryMultiValueInParam){
					inParam[i] = new QueryMultiValueInParam((IQueryMultiValueInParam)params[i], dbInfo.getQuery());
				} else{
					inParam[i] = new QueryInParam(params[i], dbInfo.getQuery());
				}
			}
			paramSet = new QueryInParamSet(inParam);
		}

		DatabaseDataSource databaseDataSource;
		if (dbInfo.isUseJNDIDataSource()) {
			databaseDataSource = new DatabaseDataSource(dbInfo.getJNDIName(),
					 dbInfo.getEnvProperties(), createQuery(), paramSet);
		} else {
			databaseDataSource = new DatabaseDataSource(
					dbInfo.getURLString(), 
					dbInfo.getDriverName(), 
					dbInfo.getUserID(),
					dbInfo.getPassword(), 
					createQuery(), paramSet);
		}
		
		
		// Without this the delegate would not apply the secured-parameter mode and security level
		// held by this source.
		databaseDataSource.setSecuredParameters(useSecuredParameters, getSecurityLevel());
		return databaseDataSource;
	}
	
	private void setDefaultFilters(){
		DataViewQueryFilters filters = dataViewQuery.getFilters();
		// Arrays are sized to the query's total fields, but only when missing; an existing array
		// keeps its length even if it differs.
		int fieldCount = dataViewQuery.getTotalFields();

		int sortOrders[] = filters.getSortOrders();
		// A missing sort-order array becomes -1 for every field, e.g. three fields give [-1, -1,
		// -1].
		if(sortOrders == null){
			sortOrders = new int[fieldCount];
			for(int i=0; i<sortOrders.length; i++){
				sortOrders[i] = -1;
			}
			filters.setSortOrders(sortOrders);
		}

		int aggrOrders[] = filters.getAggrOrders();
		if(aggrOrders == null){
			aggrOrders = new int[fieldCount];
			for(int i=0; i<aggrOrders.length; i++){
				aggrOrders[i] = -1;
			}
			filters.setAggrOrders(aggrOrders);
		}

		String aggrs[] = filters.getAggregations();
		// Aggregations, sorts and conditions never stay null, so code that reads the filters gets
		// strings for every slot.
		aggrs = setDefaultStringArray(aggrs, fieldCount);
		filters.setAggregations(aggrs);
		
		String sorts[] = filters.getSorts();
		sorts = setDefaultStringArray(sorts, fieldCount);
		filters.setSorts(sorts);

		String conds[] = filters.getConditions();
		conds = setDefaultStringArray(conds, fieldCount);
		filters.setConditions(conds);
	}


	private String[] setDefaultStringArray(String [] strs, int length){
		// Null input yields length empty strings; otherwise null entries are replaced in place,
		// e.g. [null, "ASC"] becomes ["", "ASC"].
		if(strs == null){
			strs = new String[length];
			for(int i=0; i<strs.length; i++){
				strs[i] = "";
			}
		} else {
			for(int i=0; i<strs.length; i++){
				if(strs[i] == null){
					strs[i] = "";
				}
			}
		}

		return strs;
	}

	public DataView getDataView() {
		return dataView;
	}

	public void setDataView(DataView dataView) {
		this.dataView = dataView;
	}

	public DataViewQuery getDataViewQuery() {
		return dataViewQuery;
	}

	public void setDataViewQuery(DataViewQuery dataViewQuery) {
		this.dataViewQuery = dataViewQuery;
	}

	public String getExtraCondition() {
		return extraCondition;
	}

	public void setExtraCondition(String extraCondition) {
		this.extraCondition = extraCondition;
	}
	
	@Override
	public Vector<Object> getDistinctValues( String tableName, String columnName ) {
		// The cast requires the delegate's query file info to be a DBInfoBasic, otherwise a
		// ClassCastException is thrown.
		return QueryParser.getDistinctValues((DBInfoBasic)getQueryFileInfo(),tableName,columnName) ;
	}

	public byte[][] getQueryFileBytes(){
		try{
			// Slot 0 holds the saved DataView and slot 1 the saved DataViewQuery.
			byte[][] queryFileBytes = new byte[2][];
			ByteArrayOutputStream dataViewStream = new ByteArrayOutputStream();
			DataViewWriter.save(getDataView(), dataViewStream);
			queryFileBytes[0] = dataViewStream.toByteArray();
			dataViewStream.close();

			ByteArrayOutputStream dataViewQueryStream = new ByteArrayOutputStream();
			DataViewQueryWriter.saveDataViewQueryFile(getDataViewQuery(), dataViewQueryStream);
			queryFileBytes[1] = dataViewQueryStream.toByteArray();
			dataViewQueryStream.close();

			return queryFileBytes;
		} catch(IOException e){
			e.printStackTrace();
		}

		// An IOException from either save discards both arrays and returns null.
		return (byte[][])null;
	}
}
