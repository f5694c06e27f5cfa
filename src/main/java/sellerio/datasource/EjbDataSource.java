/*
 * Wraps one EJB method call with fixed arguments as a data source, and saves that call to and from
 * XML (writeXML and the Element constructor) and JSON (toJSONObj and readFromJSONObject). Each
 * argument is saved as its class name plus its toString text, and EJBUtil.getRuntimeInputValue
 * rebuilds it from the two. Fetching data calls EJBAccess.retrieveResult and wraps the whole
 * result in a DataSheet.
 */
package sellerio.datasource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import sellerio.common.util.internal.EJBUtil;
import sellerio.reportdesigner.ReportAPI.DataSheet;
import sellerio.reportdesigner.report.EJBAccess;

/**
 * Data source backed by a method of an Enterprise JavaBean, called with fixed argument values.
 */
public class EjbDataSource extends DataSource {
	private String jndiName;
	private String homeName;
	private String remoteName;
	private String methodName;
	private Object[] paramValues;

	public EjbDataSource(String jndiName, String homeName, String remoteName, String methodName,
			Object[] paramValues) {
		this.jndiName = jndiName;
		this.homeName = homeName;
		this.remoteName = remoteName;
		this.methodName = methodName;
		this.paramValues = paramValues;
	}

	/**
	 * Reads the attributes written by writeXML; each PARAM child holds an argument value with its
	 * class name.
	 */
	public EjbDataSource(Element source) throws Exception {
		jndiName = source.getAttribute("jndiName");
		homeName = source.getAttribute("homeName");
		remoteName = source.getAttribute("remoteName");
		methodName = source.getAttribute("methodName");
		// getElementsByTagName finds PARAM elements at any depth under source, in document order,
		// and that order fixes the argument order.
		NodeList list = source.getElementsByTagName("PARAM");
		paramValues = new Object[list.getLength()];
		for (int i = 0; i < paramValues.length; i++) {
			Element param = (Element) list.item(i);
			paramValues[i] = EJBUtil.getRuntimeInputValue(param.getAttribute("type"), param.getTextContent());
		}
	}

	/**
	 * startIndex and count are not used: each call runs the method again and returns its full
	 * result.
	 */
	public DataSheet getDataSheet(int startIndex, int count) throws Exception {
		return new DataSheet(null,
				EJBAccess.retrieveResult(jndiName, homeName, remoteName, methodName, paramValues, null));
	}

	public DataSheet getDataSheet(int startIndex, int count, boolean isAdmin) throws Exception {
		// isAdmin does not change the result.
		return getDataSheet(startIndex, count);
	}

	public void writeXML(Element el) {
		Document doc = el.getOwnerDocument();
		el.setAttribute("Type", EJB_TYPE);
		el.setAttribute("jndiName", jndiName);
		el.setAttribute("homeName", homeName);
		el.setAttribute("remoteName", remoteName);
		el.setAttribute("methodName", methodName);
		// A null array writes no PARAM children; each value must be non-null, since its class name
		// is read.
		for (int i = 0; paramValues != null && i < paramValues.length; i++) {
			Element param = doc.createElement("PARAM");
			param.setAttribute("type", paramValues[i].getClass().getName());
			param.appendChild(doc.createTextNode(paramValues[i].toString()));
			el.appendChild(param);
		}
	}

	@Override
	public DataSourceInfo getDataSourceInfo() {
		DataSourceInfo dsInfo = new DataSourceInfo();
		// Only the type name is set here; no connection details go into the info.
		dsInfo.setTypeName("EJB");
		return dsInfo;
	}

	@Override
	protected JSONObject toJSONObj(JSONObject jObj) {
		try {
			jObj.put("jndiName", jndiName);
			jObj.put("homeName", homeName);
			jObj.put("remoteName", remoteName);
			jObj.put("methodName", methodName);
			JSONArray types = new JSONArray();
			JSONArray values = new JSONArray();
			// types and values are parallel arrays, one entry per argument, in order.
			for (int i = 0; paramValues != null && i < paramValues.length; i++) {
				types.put(paramValues[i].getClass().getName());
				values.put(paramValues[i].toString());
			}
			jObj.put("paramTypes", types);
			jObj.put("paramValues", values);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}

	@Override
	public String getType() {
		return EJB_TYPE;
	}

	public static EjbDataSource readFromJSONObject(JSONObject jObj) throws JSONException {
		JSONArray types = jObj.getJSONArray("paramTypes");
		JSONArray values = jObj.getJSONArray("paramValues");
		// The argument count comes from paramTypes; a paramValues array shorter than that makes
		// getString throw JSONException, as does any missing name attribute below.
		Object[] paramValues = new Object[types.length()];
		for (int i = 0; i < paramValues.length; i++)
			paramValues[i] = EJBUtil.getRuntimeInputValue(types.getString(i), values.getString(i));
		return new EjbDataSource(jObj.getString("jndiName"), jObj.getString("homeName"),
				jObj.getString("remoteName"), jObj.getString("methodName"), paramValues);
	}
}
