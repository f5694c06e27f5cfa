/*
 * Converts an XMLFieldInfo to a JSONObject and back. toJSONObject URL-encodes each path element
 * and every text value, writing JSONObject.NULL for a null text. readFromJSONObject undoes this
 * through decode, so a field written by one is read back by the other with the same path, types,
 * flags and alias.
 */
package sellerio.datasource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sellerio.common.util.internal.QbUtil;
import sellerio.common.util.internal.XMLFieldInfo;

/**
 * The JSON form of an XMLFieldInfo, a field of an XML data source: its path, attribute, data types,
 * date format, kind of node and alias. Text values are URL-encoded, as the data sources encode
 * theirs.
 */
public class JSONXMLFieldInfo {
	private XMLFieldInfo fieldInfo;

	public JSONXMLFieldInfo(XMLFieldInfo fieldInfo) {
		this.fieldInfo = fieldInfo;
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jObj = new JSONObject();
		JSONArray path = new JSONArray();
		String[] elements = fieldInfo.getPath();
		// A null path is written as an empty array, so it reads back as a zero-length path rather
		// than null.
		for (int i = 0; elements != null && i < elements.length; i++)
			path.put(QbUtil.urlEncode(elements[i]));
		jObj.put("path", path);
		jObj.put("elementDataType", encode(fieldInfo.getElementDataType()));
		jObj.put("attributeName", encode(fieldInfo.getAttributeName()));
		jObj.put("attributeDataType", encode(fieldInfo.getAttributeDataType()));
		jObj.put("dateFormat", encode(fieldInfo.getDateFormat()));
		jObj.put("xmlType", fieldInfo.getXMLType());
		jObj.put("expandable", fieldInfo.isExpandable());
		jObj.put("required", fieldInfo.isRequired());
		jObj.put("recursive", fieldInfo.isRecursive());
		jObj.put("alias", encode(fieldInfo.getAlias()));
		return jObj;
	}

	public static XMLFieldInfo readFromJSONObject(JSONObject jObj) throws JSONException {
		// The path, xmlType and the three flags must be present, or the get calls throw
		// JSONException; the text keys may be missing.
		JSONArray pathArray = jObj.getJSONArray("path");
		String[] path = new String[pathArray.length()];
		for (int i = 0; i < path.length; i++)
			path[i] = QbUtil.urlDecode(pathArray.getString(i));
		XMLFieldInfo fieldInfo = new XMLFieldInfo(path);
		fieldInfo.setElementDataType(decode(jObj, "elementDataType"));
		fieldInfo.setAttributeName(decode(jObj, "attributeName"));
		fieldInfo.setAttributeDataType(decode(jObj, "attributeDataType"));
		fieldInfo.setDateFormat(decode(jObj, "dateFormat"));
		fieldInfo.setXMLType(jObj.getInt("xmlType"));
		fieldInfo.setIsExpandable(jObj.getBoolean("expandable"));
		fieldInfo.setIsRequired(jObj.getBoolean("required"));
		fieldInfo.setRecursive(jObj.getBoolean("recursive"));
		fieldInfo.setAlias(decode(jObj, "alias"));
		return fieldInfo;
	}

	/**
	 * Null becomes JSONObject.NULL so that the key is still written; put with a plain null would
	 * remove the key.
	 */
	private static Object encode(String value) {
		return value == null ? JSONObject.NULL : QbUtil.urlEncode(value);
	}

	private static String decode(JSONObject jObj, String key) {
		// isNull is true both for JSONObject.NULL and for an absent key, and either case gives
		// null.
		return jObj.isNull(key) ? null : QbUtil.urlDecode(jObj.getString(key));
	}
}
