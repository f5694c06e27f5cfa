/*
 * Wraps a SOAP web-service call description (WSDL location, service, port, operation, result field
 * mapping and optional SOAP input parameters) as a parameterized data source. All behaviour
 * delegates to the single soapInfo object: data sheets are built from it, parameter calls use its
 * input parameters, and writeXML serializes it to XML. toJSONObj and readFromJSONObject convert it
 * to and from JSON, URL-encoding the service strings and prompt names and describing each
 * SOAPParam through getSOAPParamJSON and getSOAPParamFromJSONObject. Field names and data types
 * are derived lazily from the XML field mapping.
 */
package sellerio.datasource;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

import sellerio.common.paramquery.QueryParser;
import sellerio.common.paramquery.SOAPParam;
import sellerio.common.paramquery.SOAPQueryFileInfo;
import sellerio.common.util.IQueryFileInfo;
import sellerio.common.util.IQueryInParam;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.QbUtil;
import sellerio.common.util.internal.XMLFieldInfo;
import sellerio.reportdesigner.ReportAPI.DataSheet;

public class SoapDataSource extends ParameterizedDataSource {
	/**
	 * The only state of the source; set by either constructor and used by every method below.
	 */
	private SOAPQueryFileInfo soapInfo;

	public SoapDataSource(Element source) throws Exception {
		soapInfo = SOAPQueryFileInfo.readSOAPQueryFileInfoXML(source);
	}

	public SoapDataSource(SOAPQueryFileInfo soapInfo) {
		this.soapInfo = soapInfo;
	}

	public DataSheet getDataSheet(int startIndex, int count) throws Exception {
		return new DataSheet(null, soapInfo, startIndex, count);
	}

	public DataSheet getDataSheet(int startIndex, int count, boolean isAdmin) throws Exception {
		return new DataSheet(null, soapInfo, startIndex, count);
	}

	public void setParameters(HashMap parameters) throws Exception {
		this.setParametersInternal(soapInfo.getInParam(), parameters);
	}

	/**
	 * Set all the parameterized fields of SOAP query with the default values
	 */
	public void setDefaultParameters() {
		if (!(this.isParameterized())) {
			return;
		}
		IQueryInParam[] params = soapInfo.getInParam();
		setDefaultParameters(params);
	}


	public IQueryInParam[] getInParam() {
		return soapInfo.getInParam();
	}

	public void writeXML(Element el) throws Exception {
		el.setAttribute("Type", "soap");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
		soapInfo.writeXML(writer);
		// Flushing pushes the writer's buffered characters into the byte buffer before its bytes
		// are handed to appendChildrenFromOuputStream with el; skipping it could drop the end of
		// the serialized query info.
		writer.flush();
		appendChildrenFromOuputStream(el, out);
	}

	public boolean isParameterized() {
		return soapInfo.isParameterized();
	}

	public IQueryFileInfo getQueryFileInfo() {
		return soapInfo;
	}

	@Override
	public DataSourceInfo getDataSourceInfo() {
		DataSourceInfo dsInfo = new DataSourceInfo();
		dsInfo.setTypeName("SOAPView");
		dsInfo.setSoapInfo(soapInfo);
		if (isParameterized()) {
			dsInfo.setQueryParamSet(soapInfo.getInSet());
		}
		return dsInfo;
	}

	@Override
	protected JSONObject toJSONObj(JSONObject jObj) {
		// On JSONException the stack trace is printed and jObj is returned with only the keys put
		// so far, so callers never see the exception.
		try {

			String wsdlUri = soapInfo.getWsdlUri();
			// The service name is stored through toString, and readFromJSONObject rebuilds it with
			// QName.valueOf, which parses the "{namespace}local" form that QName.toString
			// produces.
			String serviceName = soapInfo.getServiceName().toString();
			String portName = soapInfo.getPortName();
			String operationName = soapInfo.getOperationName();
			XMLFieldInfo[] xmlFieldInfo = soapInfo.getXMLFieldInfo();

			wsdlUri = QbUtil.urlEncode(wsdlUri);
			serviceName = QbUtil.urlEncode(serviceName);
			portName = QbUtil.urlEncode(portName);
			operationName = QbUtil.urlEncode(operationName);

			jObj.put("wsdlUri", wsdlUri);
			jObj.put("serviceName", serviceName);
			jObj.put("portName", portName);
			jObj.put("operationName", operationName);

			JSONArray xmlInfoJSON = new JSONArray();
			JSONXMLFieldInfo jxmlFieldInfo;
			// Each XMLFieldInfo is converted through JSONXMLFieldInfo, keeping the array order so
			// readFromJSONObject can rebuild the fields by index.
			for (XMLFieldInfo element : xmlFieldInfo) {
				jxmlFieldInfo = new JSONXMLFieldInfo(element);
				xmlInfoJSON.put(jxmlFieldInfo.toJSONObject());
			}

			jObj.put("xmlFieldInfo", xmlInfoJSON);
			
			//Create FieldNames-DataType JSONArrays and add to jObj
			jObj.put("fieldNames", new JSONArray(this.getFieldNames()));
			jObj.put("dataTypes", new JSONArray(this.getDataTypes()));
			
			//Create SOAPParam JSONArray and add to jObj
			jObj.put("hasParam", this.isParameterized());

			// soapParam and paramSet are always written, as an empty array and an empty object
			// when the source is not parameterized; the reader looks at soapParam only when
			// hasParam is true.
			JSONArray soapParamJSON = new JSONArray();
			JSONObject paramSet = new JSONObject();

			if (this.isParameterized()) {
				SOAPParam[] soapParam = soapInfo.getSOAPInParam();
				for (SOAPParam element : soapParam)
					soapParamJSON.put(getSOAPParamJSON(element));

				paramSet = this.getParamSetJSON(soapInfo.getInSet());
			} 

			jObj.put("soapParam", soapParamJSON);
			jObj.put("paramSet", paramSet);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}

	@Override
	public String getType() {
		return "soap";
	}

	/**
	 * Writes one SOAPParam with flags telling the reader whether defaultValue and value hold a
	 * Vector, so getSOAPParamFromJSONObject knows to read a JSON array instead of a single string.
	 */
	private JSONObject getSOAPParamJSON(SOAPParam soapParam)
			throws JSONException {
		JSONObject json = new JSONObject();
		json.put("paramName", soapParam.getParamName());
		json.put("sqlType", soapParam.getSqlType());

		String promptName = QbUtil.urlEncode(soapParam.getPromptName());
		json.put("promptName", promptName);

		// Putting default values
		Object defaultValue = soapParam.getDefaultValue();
		json.put("isMultiDefaultValue", defaultValue instanceof Vector);
		// In org.json, putting a null value removes the key, so a param without a default has no
		// defaultValue key at all; that is why the reader checks has("defaultValue").
		json.put("defaultValue", defaultValue);

		// Putting actual values
		Object value = soapParam.getValue();
		json.put("isMultiValue", value instanceof Vector);
		json.put("value", value);

		// Only promptName is URL-encoded here; paramName is written raw, and the reader decodes
		// only promptName to match.
		json.put("alwaysUseDefault", soapParam.isAlwaysUseDefault());

		return json;
	}

	/**
	 * Rebuilds a SOAPParam from the keys getSOAPParamJSON writes; paramName, promptName, sqlType
	 * and all three boolean flags are required, and getString, getInt or getBoolean throw
	 * JSONException if one is missing.
	 */
	private static SOAPParam getSOAPParamFromJSONObject(JSONObject jObj)
			throws JSONException {
		String paramName = jObj.getString("paramName");
		String promptName = QbUtil.urlDecode(jObj.getString("promptName"));
		int sqlType = jObj.getInt("sqlType");

		boolean isMultiDefaultValue = jObj.getBoolean("isMultiDefaultValue");
		Object defaultValue = null;
		if (isMultiDefaultValue) {
			// Elements of a multi-valued default are read with getString, so the resulting Vector
			// holds Strings even if the original Vector held other types.
			JSONArray ja = jObj.getJSONArray("defaultValue");
			Vector vect = new Vector();
			for (int i = 0; i < ja.length(); i++)
				vect.add(ja.getString(i));
			defaultValue = vect;
		} else {
			if (jObj.has("defaultValue") ) {
				// A single default comes back as a String whatever its original type; when the key
				// is absent the default stays null.
				defaultValue = jObj.getString("defaultValue");
			} else {
				defaultValue = null;
			}
		}

		Object value = null;
		boolean isMultiValue = jObj.getBoolean("isMultiValue");
		if (isMultiValue) {
			// Same array handling as the default value: each element becomes a String in a new
			// Vector.
			JSONArray ja = jObj.getJSONArray("value");
			Vector vect = new Vector();
			for (int i = 0; i < ja.length(); i++)
				vect.add(ja.getString(i));
			value = vect;
		} else {
			// A missing value or the literal string "null" is turned back into Java null.
			String valStr = jObj.optString("value", "null");
			value = checkNullStringForJSON(valStr);

		}

		// The rebuilt values are passed to the SOAPParam constructor in the same roles they were
		// read from.
		boolean alwaysUseDefault = jObj.getBoolean("alwaysUseDefault");
		SOAPParam soapParam = new SOAPParam(paramName, sqlType, promptName,
				defaultValue, value, alwaysUseDefault);
		return soapParam;
	}

	/**
	 * Maps the text "null" to Java null and leaves any other text unchanged; for example "null"
	 * gives null and "42" gives "42", so a real string value spelled "null" is also read back as
	 * null.
	 */
	private static String checkNullStringForJSON(String str) {
		if (str.equals("null"))
			return null;
		else
			return str;
	}

	//Creates a SOAPQueryFileInfo object and returns a SoapDataSource object
	public static SoapDataSource readFromJSONObject(JSONObject jObj)
			throws JSONException {
		// All four service keys are required; getString throws JSONException if any is missing,
		// and each is URL-decoded to undo the encoding in toJSONObj.
		String wsdlUri = jObj.getString("wsdlUri");
		String serviceName = jObj.getString("serviceName");
		String portName = jObj.getString("portName");
		String operationName = jObj.getString("operationName");

		wsdlUri = QbUtil.urlDecode(wsdlUri);
		serviceName = QbUtil.urlDecode(serviceName);
		portName = QbUtil.urlDecode(portName);
		operationName = QbUtil.urlDecode(operationName);

		JSONArray xfInfo = jObj.getJSONArray("xmlFieldInfo");
		XMLFieldInfo[] xmlFieldInfo = new XMLFieldInfo[xfInfo.length()];

		// Each element is read with getJSONObject, so every entry of xmlFieldInfo must be a JSON
		// object or JSONException is thrown.
		for (int i = 0; i < xfInfo.length(); i++)
			xmlFieldInfo[i] = JSONXMLFieldInfo.readFromJSONObject(xfInfo
					.getJSONObject(i));

		boolean hasParam = jObj.getBoolean("hasParam");
		SOAPParam[] soapParam = null;
		// Without hasParam the soapParam key is ignored and a null parameter array is passed to
		// the query info.
		if (hasParam) {
			JSONArray jspArray = jObj.getJSONArray("soapParam");
			soapParam = new SOAPParam[jspArray.length()];
			for (int i = 0; i < jspArray.length(); i++)
				soapParam[i] = getSOAPParamFromJSONObject(jspArray
						.getJSONObject(i));
		}

		QName svcQName = QName.valueOf(serviceName);
		SOAPQueryFileInfo soapQFI = new SOAPQueryFileInfo(wsdlUri, svcQName,
				portName, operationName, xmlFieldInfo, soapParam);

		return new SoapDataSource(soapQFI);
	}
	
	

	/**
	 * Fills the inherited fieldNames and dataTypes once and is synchronized so concurrent callers
	 * do not fill them twice. If both arrays already exist, or soapInfo or its field mapping is
	 * null, it returns without changing anything, leaving the arrays as they were.
	 */
	protected synchronized void setFieldNamesAndDataTypes() throws Exception {
		if(fieldNames != null && dataTypes != null) {
			return;
		}
		if(soapInfo == null) {
			return;
		}
		XMLFieldInfo[] fields = soapInfo.getXMLFieldInfo();
		if(fields == null) {
			return;
		}
		fieldNames = new String[fields.length];
		dataTypes = new String[fields.length];
				
		// Both arrays are index-aligned with the field mapping: fieldNames[i] is the alias and
		// dataTypes[i] the data type of fields[i], so three mapped fields give two arrays of
		// length 3.
		for (int i = 0; i < fields.length; i++) {
			fieldNames[i] = fields[i].getAlias();
			dataTypes[i] = fields[i].getDataType();
		}
		
	}
	
	@SuppressWarnings("unchecked")
	public Vector<Object> getDistinctValues(String tableName, String columnName) {
		// The cast throws ClassCastException unless the query info is also a DBInfoBasic; the
		// lookup itself is done by QueryParser with the table and column names unchanged.
		return QueryParser.getDistinctValues((DBInfoBasic) this
				.getQueryFileInfo(), tableName, columnName);
	}

}
