/*
 * Describes a data source backed by a single XML file whose path is the only state. The path is
 * read from, and written back to, a CDATA section in the XML element, so writeXML produces the
 * form the Element constructor accepts. toJSONObj and getXmlDataSourceFromJSONObject carry the
 * path under the dataFile key in URL-encoded form, and data sheets are built from the path.
 */
package sellerio.datasource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportAPI.DataSheet;

public class XmlFileDataSource extends DataSource {
	private String dataFile;

	/**
	 * Accepts only an element whose first child is a CDATA section; an empty element throws "tag
	 * cannot be empty", and any other first child, including whitespace before the CDATA, throws
	 * "Wrong ... tag format".
	 */
	public XmlFileDataSource(Element source) throws Exception {
		NodeList list = source.getChildNodes();
		if (list.getLength() == 0) {
			throw new Exception("The " + source.getTagName()
					+ " tag cannot be empty");
		}
		Node text = list.item(0);
		if (text.getNodeType() != Node.CDATA_SECTION_NODE) {
			throw new Exception("Wrong " + source.getTagName()
					+ " tag format");
		}
		dataFile = text.getNodeValue();
		if (dataFile == null) {
			throw new Exception("Wrong " + source.getTagName()
					+ " tag format");
		}
	}

	public XmlFileDataSource(String filename) {
		dataFile = filename;
	}

	public DataSheet getDataSheet(int startIndex, int count) throws Exception {
		return new DataSheet(null, dataFile, 2,
				startIndex, count);
	}

	public DataSheet getDataSheet(int startIndex, int count, boolean isAdmin) throws Exception {
		return new DataSheet(null, dataFile, 2,
				startIndex, count);
	}

	public void writeXML(Element el) {
		Document doc = el.getOwnerDocument();
		el.setAttribute("Type", "xml");
		// Writes exactly one CDATA child holding the path, the same shape the Element constructor
		// reads back.
		el.appendChild(doc.createCDATASection(dataFile));
	}

	@Override
	public DataSourceInfo getDataSourceInfo() {
		DataSourceInfo dsInfo = new DataSourceInfo();
		dsInfo.setTypeName("XMLFile");
		// The XML file path is stored through the same setter the text file source uses; only the
		// type name "XMLFile" tells the two apart.
		dsInfo.setTextFileLocation(dataFile);
		return dsInfo;
	}

	@Override
	protected JSONObject toJSONObj(JSONObject jObj) {
		try {
			// Backslashes become forward slashes before URL-encoding, so C:\data\a.xml is stored
			// as C:/data/a.xml and stays that way after decoding.
			String encodedDataFile = this.dataFile.replace('\\', '/');
			encodedDataFile = QbUtil.urlEncode(encodedDataFile);
			jObj.put("dataFile", encodedDataFile);
			
			//Add FieldNames and DataType to jObj
			jObj.put("fieldNames", new JSONArray(this.getFieldNames()));
			jObj.put("dataTypes", new JSONArray(this.getDataTypes()));
		} catch (JSONException e) {
			// On JSONException the trace is printed and jObj is returned with only the keys put so
			// far.
			e.printStackTrace();
		}
		return jObj;
	}

	@Override
	public String getType() {
		return "xml";
	}

	//creates an XmlFileDataSource object
	public static XmlFileDataSource getXmlDataSourceFromJSONObject(
			JSONObject jObj) throws JSONException {
		// Unlike the text file source, a missing dataFile key does not throw: optString supplies
		// an empty default, which is decoded and used as the path.
		String encDataFile = jObj.optString("dataFile", "");
		String dataFile = QbUtil.urlDecode(encDataFile);

		return new XmlFileDataSource(dataFile);
	}

}
