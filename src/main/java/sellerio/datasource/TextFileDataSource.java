/*
 * Describes a data source backed by a single text file whose path is the only state. The path is
 * read from, and written back to, a CDATA section in the XML element, so writeXML produces the
 * form the Element constructor accepts. toJSONObj and readFromJSONObject carry the path under the
 * textFileLocation key in URL-encoded form, and data sheets are built from the path.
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

public class TextFileDataSource extends DataSource {
	private String dataFile;

	/**
	 * Accepts only an element whose first child is a CDATA section; an empty element throws "tag
	 * cannot be empty", and any other first child throws "Wrong ... tag format".
	 */
	public TextFileDataSource(Element source) throws Exception {
		NodeList list = source.getChildNodes();
		if (list.getLength() == 0) {
			throw new Exception("The " + source.getTagName()
					+ " tag cannot be empty");
		}
		Node text = list.item(0);
		// Whitespace or a text node before the CDATA section counts as the first child, so an
		// element written with a line break before the CDATA is rejected.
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

	public TextFileDataSource(String filename) {
		dataFile = filename;
	}

	public DataSheet getDataSheet(int startIndex, int count) throws Exception {
		return new DataSheet(null, dataFile, 0,
				startIndex, count);
	}

	public DataSheet getDataSheet(int startIndex, int count, boolean isAdmin) throws Exception {
		return new DataSheet(null, dataFile, 0,
				startIndex, count);
	}

	public void writeXML(Element el) {
		Document doc = el.getOwnerDocument();
		el.setAttribute("Type", "file");
		// Writes exactly one CDATA child holding the path, which is the shape the Element
		// constructor reads back.
		el.appendChild(doc.createCDATASection(dataFile));
	}

	@Override
	public DataSourceInfo getDataSourceInfo() {
		DataSourceInfo dsInfo = new DataSourceInfo();
		dsInfo.setTypeName("TXTFile");
		dsInfo.setTextFileLocation(dataFile);
		return dsInfo;
	}

	@Override
	protected JSONObject toJSONObj(JSONObject jObj) {
		// Backslashes are turned into forward slashes before URL-encoding, so a path like
		// C:\data\a.txt is stored as C:/data/a.txt; readFromJSONObject only URL-decodes and keeps
		// the forward slashes.
		String encodedDataFile = dataFile.replace('\\', '/');
		encodedDataFile = QbUtil.urlEncode(encodedDataFile);
		try {
			jObj.put("textFileLocation", encodedDataFile);
			
			//Add FieldNames-DataTypes to jObj
			jObj.put("fieldNames", new JSONArray(this.getFieldNames()));
			jObj.put("dataTypes", new JSONArray(this.getDataTypes()));
			
		} catch (JSONException e) {
			// On JSONException the trace is printed and jObj is returned holding only the keys put
			// before the failure.
			e.printStackTrace();
		}
		return jObj;
	}

	@Override
	public String getType() {
		return "file";
	}

	//Creates a TextFileDataSource object
	public static TextFileDataSource readFromJSONObject(JSONObject jObj)
			throws JSONException {
		// textFileLocation is required and getString throws JSONException if it is missing.
		String textLoc = jObj.getString("textFileLocation");
		
		textLoc = QbUtil.urlDecode(textLoc);

		return new TextFileDataSource(textLoc);
	}

}
