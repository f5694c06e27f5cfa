/*
 * Wraps one query info object (user ID, password, query text and optional input parameters) as a
 * parameterized data source, and every operation delegates to that sfQueryInfo. Data sheets are
 * built from it, parameter calls hand its input parameters to inherited helpers, and writeXML and
 * toJSONObj serialize it to XML or JSON. readFromJSONObject rebuilds a source from the keys
 * toJSONObj writes. getDistinctValues needs the query info to also act as a distinct-values
 * provider.
 */
package sellerio.datasource;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

import sellerio.common.paramquery.IDistinctValuesProvider;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.SalesForceQueryFileInfo;
import sellerio.common.util.IQueryFileInfo;
import sellerio.common.util.IQueryInParam;
import sellerio.common.util.internal.Coder;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportAPI.DataSheet;

public class SalesForceDataSource extends ParameterizedDataSource {
	/**
	 * The only state of the source; both constructors set it and no method replaces it afterwards.
	 */
	private SalesForceQueryFileInfo sfQueryInfo;

	public SalesForceDataSource(Element source) throws Exception {
		sfQueryInfo = SalesForceQueryFileInfo.readSalesForceQueryInfoXML(source);
	}

	public SalesForceDataSource(SalesForceQueryFileInfo sfQueryInfo) {
		this.sfQueryInfo = sfQueryInfo;
	}

	public DataSheet getDataSheet(int startIndex, int count) throws Exception {
		return new DataSheet(null, sfQueryInfo, startIndex,
				count);
	}

	public DataSheet getDataSheet(int startIndex, int count, boolean isAdmin) throws Exception {
		return new DataSheet(null, sfQueryInfo, startIndex,
				count);
	}

	public void setParameters(HashMap parameters) throws Exception {
		this.setParametersInternal(sfQueryInfo.getInParam(), parameters);
	}

	/**
	 * Set all the parameterized fields of the SalesForce query with the default values
	 */
	public void setDefaultParameters() {
		// Returning early means a non-parameterized source never asks the query info for its input
		// parameters.
		if (!(this.isParameterized())) {
			return;
		}
		IQueryInParam[] params = sfQueryInfo.getInParam();
		setDefaultParameters(params);
	}


	public IQueryInParam[] getInParam() {
		return sfQueryInfo.getInParam();
	}

	public void writeXML(Element el) throws Exception {
		el.setAttribute("Type", "salesforce");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
		sfQueryInfo.writeXML(writer);
		// OutputStreamWriter buffers characters, so without this flush the byte buffer could lack
		// the tail of the serialized query info when its bytes are handed to
		// appendChildrenFromOuputStream with el.
		writer.flush();
		appendChildrenFromOuputStream(el, out);
	}

	public boolean isParameterized() {
		return sfQueryInfo.isParameterized();
	}

	public IQueryFileInfo getQueryFileInfo() {
		return sfQueryInfo;
	}

	@Override
	public DataSourceInfo getDataSourceInfo() {
		DataSourceInfo dsInfo = new DataSourceInfo();
		dsInfo.setTypeName("SalesForceQuery");
		dsInfo.setSalesForceQueryInfo(sfQueryInfo);
		if (isParameterized()) {
			dsInfo.setQueryParamSet(sfQueryInfo.getInSet());
		}
		return dsInfo;
	}

	@Override
	protected JSONObject toJSONObj(JSONObject jObj) {
		// On JSONException the stack trace is printed and jObj is still returned with whatever
		// keys were put before the failure, so callers get a partial object rather than an
		// exception.
		try {
			jObj.put("username",
					QbUtil.urlEncode(Coder.encode(sfQueryInfo.getUserID())));
			jObj.put("password",
					QbUtil.urlEncode(Coder.encode(sfQueryInfo.getPassword())));
			jObj.put("SOQLQuery", QbUtil.urlEncode(sfQueryInfo.getQuery()));
			
			//Create FieldNames-DataType JSONArrays and add to jObj
			jObj.put("fieldNames", new JSONArray(this.getFieldNames()));
			jObj.put("dataTypes", new JSONArray(this.getDataTypes()));
			
			// hasParam ends up true only when the source is parameterized and its parameter set is
			// non-null; readFromJSONObject then requires a paramSet key whenever it reads true.
			if (this.isParameterized()) {
				QueryInParamSet paramSet = sfQueryInfo.getInSet();
				jObj.put("hasParam", paramSet != null);
				jObj.put("paramSet", this.getParamSetJSON(paramSet));
			} else
				jObj.put("hasParam", false);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}

	@Override
	public String getType() {
		return "salesforce";
	}

	//Creates a SalesForceQueryFileInfo object and returns a SalesForceDataSource object
	public static SalesForceDataSource readFromJSONObject(JSONObject jObj)
			throws JSONException {

		// username is required and getString throws JSONException if it is absent, while password
		// and SOQLQuery use optString, so a missing key yields an empty string before decoding;
		// hasParam is required as well.
		String username = QbUtil.urlDecode(Coder.decode(jObj.getString("username")));
		String password = QbUtil.urlDecode(Coder.decode(jObj.optString("password")));
		String SOQLQuery = QbUtil.urlDecode(jObj.optString("SOQLQuery"));
		boolean hasParam = jObj.getBoolean("hasParam");

		QueryInParamSet paramSet = null;
		if (hasParam) {
			JSONObject paramSetJObj = jObj.getJSONObject("paramSet");
			paramSet = getParamSetFromJSON(paramSetJObj);
		}

		// When hasParam is false, paramSet stays null and the query info is built without an
		// input-parameter set.
		SalesForceQueryFileInfo sfqfi = new SalesForceQueryFileInfo(username,
				password, SOQLQuery, paramSet);

		return new SalesForceDataSource(sfqfi);
	}

	@SuppressWarnings("unchecked")
	public Vector<Object> getDistinctValues(String tableName, String columnName) {
		// The cast throws ClassCastException unless the query info also implements
		// IDistinctValuesProvider; tableName and columnName are passed through unchanged.
		IDistinctValuesProvider valuesProvider = (IDistinctValuesProvider) this
				.getQueryFileInfo();
		return valuesProvider.getDistinctValues(tableName, columnName);
	}

}
