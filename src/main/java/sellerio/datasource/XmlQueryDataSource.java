/*
 * Wraps one XML-file query description as a data source that is built from a saved
 * XMLFILEQUERYINFO element or an existing query info, and can be written back to XML or JSON and
 * rebuilt from that JSON. Whether the query info has an input parameter set decides if parameter
 * data is returned, defaulted or serialized. Rows come from a DataSheet built over the query info.
 * Field names and type names are derived from the field info and then kept in inherited fields.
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
import org.w3c.dom.NodeList;

import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.paramquery.QueryXMLFileInfo;
import sellerio.common.util.IQueryFileInfo;
import sellerio.common.util.IQueryInParam;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.QbUtil;
import sellerio.common.util.internal.XMLFieldInfo;
import sellerio.common.util.internal.XMLFileQueryInfo;
import sellerio.reportdesigner.ReportAPI.DataSheet;

public class XmlQueryDataSource extends ParameterizedDataSource {
	private sellerio.common.util.internal.XMLFileQueryInfo xmlInfo;

	public XmlQueryDataSource(Element source) throws Exception {
		// Matches any descendant with this tag, not only direct children, and only the first match
		// is read.
		NodeList list = source.getElementsByTagName("XMLFILEQUERYINFO");
		if (list.getLength() == 0)
			throw new Exception("Missing XMLFILEQUERYINFO tag in the "
					+ source.getTagName() + " tag");
		xmlInfo = XMLFileQueryInfo.readXML(list.item(0), 281);
	}

	public XmlQueryDataSource(XMLFileQueryInfo xmlInfo) {
		this.xmlInfo = xmlInfo;
	}

	public DataSheet getDataSheet(int startIndex, int count) throws Exception {
		return new DataSheet(null, xmlInfo, false, null, startIndex, count);
	}
	
	public DataSheet getDataSheet(int startIndex, int count, boolean isAdmin) throws Exception {
		return new DataSheet(null, xmlInfo, false, null, startIndex, count);
	}

	public void setParameters(HashMap parameters) throws Exception {
		setParametersInternal(xmlInfo.getInParam(), parameters);
	}

	/**
	 * Without a parameter set there is nothing to default, so this returns without touching any
	 * parameter state.
	 */
	public void setDefaultParameters() {
		if (!isParameterized())
			return;
		IQueryInParam[] params = xmlInfo.getInParam();
		setDefaultParameters(params);
	}

	public IQueryInParam[] getInParam() {
		if (!isParameterized())
			return null;
		return xmlInfo.getInParam();
	}

	public void writeXML(Element el) throws Exception {
		el.setAttribute("Type", "xmlfilequery");
		// The query info is written as UTF-8 bytes into memory and then turned into child nodes of
		// the given element.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		OutputStreamWriter writer = new OutputStreamWriter(os, "UTF-8");
		xmlInfo.writeXML(writer);
		// OutputStreamWriter buffers encoded characters, so without this flush the byte stream
		// could be incomplete when its content is appended.
		writer.flush();
		appendChildrenFromOuputStream(el, os);
	}

	public boolean isParameterized() {
		return (xmlInfo.getInSet() != null);
	}

	@Override
	public IQueryFileInfo getQueryFileInfo() {
		if (!isParameterized())
			return null;
		return new QueryXMLFileInfo(xmlInfo);
	}

	public DataSourceInfo getDataSourceInfo() {
		DataSourceInfo dsInfo = new DataSourceInfo();
		dsInfo.setTypeName("XMLQuery");
		dsInfo.setXmlFileQueryInfo(xmlInfo);
		if (isParameterized()) {
			dsInfo.setQueryParamSet(xmlInfo.getInSet());
		}
		return dsInfo;
	}

	@Override
	protected JSONObject toJSONObj(JSONObject jObj) {
		try {
			// Text values are URL-encoded here; readFromJSONObject decodes the same keys in
			// reverse.
			jObj.put("fileName", QbUtil.urlEncode(xmlInfo.getFileName()));

			XMLFieldInfo[] fieldInfo = xmlInfo.getFieldInfo();
			JSONArray fieldInfoJSON = new JSONArray();
			for (XMLFieldInfo element : fieldInfo) {
				JSONXMLFieldInfo jxmlFieldInfo = new JSONXMLFieldInfo(element);
				fieldInfoJSON.put(jxmlFieldInfo.toJSONObject());
			}
			jObj.put("fieldInfo", fieldInfoJSON);

			jObj.put("condition", QbUtil.urlEncode(xmlInfo.getCondition()));
			XMLFieldInfo[] condInfo = xmlInfo.getConditionInfo();
			JSONArray condInfoJSON = new JSONArray();
			for (XMLFieldInfo element : condInfo) {
				JSONXMLFieldInfo jxmlFieldInfo = new JSONXMLFieldInfo(element);
				condInfoJSON.put(jxmlFieldInfo.toJSONObject());
			}
			jObj.put("conditionInfo", condInfoJSON);

			jObj.put("dtdName", QbUtil.urlEncode(xmlInfo.getDTDName()));
			jObj.put("dtdTreeFileName", QbUtil.urlEncode(xmlInfo
					.getDTDTreeFileName()));
			// readFromJSONObject reads this flag and requires a "paramSet" object only when it is
			// true.
			jObj.put("hasParam", isParameterized());
			if (isParameterized()) {
				QueryInParamSet paramSet = xmlInfo.getInSet();
				jObj.put("paramSet", getParamSetJSON(paramSet));
			}
			jObj.put("fieldNames", new JSONArray(getFieldNames()));
			jObj.put("dataTypes", new JSONArray(getDataTypes()));

		} catch (JSONException e) {
			e.printStackTrace();

		}
		return jObj;
	}

	@Override
	public String getType() {
		return "xmlfilequery";
	}

	public static XmlQueryDataSource readFromJSONObject(JSONObject jObj)
			throws JSONException {

		// "fileName" is required, so getString throws when it is absent, while condition and both
		// DTD names are optional.
		String fileName = jObj.getString("fileName");
		String condition = jObj.optString("condition");
		String dtdName = jObj.optString("dtdName");
		String dtdTreeFileName = jObj.optString("dtdTreeFileName");

		fileName = QbUtil.urlDecode(fileName);
		dtdName = QbUtil.urlDecode(dtdName);
		dtdTreeFileName = QbUtil.urlDecode(dtdTreeFileName);
		condition = QbUtil.urlDecode(condition);

		// "fieldInfo", "conditionInfo" and "hasParam" are all required keys, so each getter throws
		// JSONException when one is missing.
		JSONArray fiArray = jObj.getJSONArray("fieldInfo");
		XMLFieldInfo[] fieldInfo = new XMLFieldInfo[fiArray.length()];
		for (int i = 0; i < fiArray.length(); i++) {
			JSONObject fieldInfoJObj = fiArray.getJSONObject(i);
			fieldInfo[i] = JSONXMLFieldInfo
					.readFromJSONObject(fieldInfoJObj);
		}

		JSONArray ciJArray = jObj.getJSONArray("conditionInfo");
		XMLFieldInfo[] condInfo = new XMLFieldInfo[ciJArray.length()];
		for (int i = 0; i < ciJArray.length(); i++) {
			JSONObject condInfoJObj = ciJArray.getJSONObject(i);
			condInfo[i] = JSONXMLFieldInfo
					.readFromJSONObject(condInfoJObj);
		}

		boolean hasParam = jObj.getBoolean("hasParam");
		QueryInParamSet paramSet = null;
		if (hasParam) {
			JSONObject paramSetJObj = jObj.getJSONObject("paramSet");
			paramSet = getParamSetFromJSON(paramSetJObj);
		}
		// The literal text "null", in any case such as "NULL", is turned back into a null
		// condition.
		if (condition.equalsIgnoreCase("null")) {
			condition = null;
		}

		XMLFileQueryInfo xfqi = new XMLFileQueryInfo(fileName, fieldInfo,
				condition, condInfo, dtdName, false, paramSet, dtdTreeFileName);

		XmlQueryDataSource xqs = new XmlQueryDataSource(
				xfqi);

		return xqs;
	}

	protected synchronized void setFieldNamesAndDataTypes() throws Exception {
		// Both arrays are computed once; the method is synchronized so concurrent first calls do
		// not build them twice.
		if (fieldNames != null && dataTypes != null)
			return;
		XMLFieldInfo[] xmlFieldInfo = xmlInfo.getFieldInfo();
		fieldNames = new String[xmlFieldInfo.length];
		dataTypes = new String[xmlFieldInfo.length];
		for (int i = 0; i < xmlFieldInfo.length; i++) {
			// The alias, not the raw field name, becomes the column name, at the same index as its
			// data type.
			fieldNames[i] = xmlFieldInfo[i].getAlias();

			String xmlDataType = xmlFieldInfo[i].getDataType();
			// Stays 7 if findType throws, so an unrecognised type string still yields a type name
			// instead of failing the whole loop.
			int typeID = 7;
			try {
				// "datetime" is matched case-insensitively before findType is tried, so "DateTime"
				// gives type 10 directly.
				if (xmlDataType.equalsIgnoreCase("datetime")) {
					typeID = 10;
				} else {
					typeID = DataType.findType(xmlDataType);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			dataTypes[i] = DataType.getTypeName(typeID);

		}
	}

	@SuppressWarnings("unchecked")
	public Vector<Object> getDistinctValues(String tableName, String columnName) {
		// getQueryFileInfo returns null for a non-parameterized source, so the query info is
		// wrapped directly here.
		QueryXMLFileInfo xmlFileInfo = new QueryXMLFileInfo(xmlInfo);
		// Distinct values are looked up by column name against the wrapped query info.
		return QueryParser.getDistinctValues(xmlFileInfo
				.getXMLFileQueryInfo(), columnName);
	}

}
