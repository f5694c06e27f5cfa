/*
 * Wraps an ExcelFileInfo, which names the file, sheet and cell range, as a data source, and saves
 * it as XML or JSON. Reading data hands the whole ExcelFileInfo to ExcelAccess.getColData, and
 * readFromJSONObject rebuilds an ExcelFileInfo from the keys toJSONObj writes.
 */
package sellerio.datasource;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

import sellerio.common.util.internal.ExcelFileInfo;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportAPI.DataSheet;
import sellerio.reportdesigner.report.ExcelAccess;

/**
 * Data source backed by a range of an Excel sheet, as described by its ExcelFileInfo.
 */
public class ExcelDataSource extends DataSource {
	private ExcelFileInfo excelInfo;

	public ExcelDataSource(Element source) throws Exception {
		excelInfo = ExcelFileInfo.readXML(source);
	}

	public ExcelDataSource(ExcelFileInfo excelInfo) {
		this.excelInfo = excelInfo;
	}

	public DataSheet getDataSheet(int startIndex, int count) throws Exception {
		// startIndex and count are ignored, as is isAdmin in the overload below; every call reads
		// the full range.
		return new DataSheet(null, ExcelAccess.getColData(excelInfo));
	}

	public DataSheet getDataSheet(int startIndex, int count, boolean isAdmin) throws Exception {
		return getDataSheet(startIndex, count);
	}

	public void writeXML(Element el) throws Exception {
		el.setAttribute("Type", EXCEL_TYPE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
		excelInfo.writeXML(writer);
		// The writer buffers its output, so the flush is needed for all of the XML to reach out
		// before its bytes are handed on.
		writer.flush();
		appendChildrenFromOuputStream(el, out);
	}

	@Override
	public DataSourceInfo getDataSourceInfo() {
		DataSourceInfo dsInfo = new DataSourceInfo();
		dsInfo.setTypeName("ExcelFile");
		dsInfo.setExcelFileInfo(excelInfo);
		return dsInfo;
	}

	@Override
	protected JSONObject toJSONObj(JSONObject jObj) {
		try {
			// Backslashes become forward slashes before URL encoding; readFromJSONObject decodes
			// the name but keeps the forward slashes.
			jObj.put("filename", QbUtil.urlEncode(excelInfo.getFilename().replace('\\', '/')));
			jObj.put("sheetName", excelInfo.getSheetName());
			jObj.put("minRow", excelInfo.getMinRow());
			jObj.put("minColumn", excelInfo.getMinColumn());
			jObj.put("maxRow", excelInfo.getMaxRow());
			jObj.put("maxColumn", excelInfo.getMaxColumn());
			jObj.put("includeNewData", excelInfo.isIncludeNewData());
			jObj.put("hasHeader", excelInfo.hasHeader());
			jObj.put("dataAreRows", excelInfo.dataAreRows());
			if (excelInfo.getDataTypes() != null)
				jObj.put("excelDataTypes", new JSONArray(excelInfo.getDataTypes()));

			// Field names and data types from the base class are written for readers of the JSON;
			// readFromJSONObject does not read them back.
			jObj.put("fieldNames", new JSONArray(this.getFieldNames()));
			jObj.put("dataTypes", new JSONArray(this.getDataTypes()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}

	@Override
	public String getType() {
		return EXCEL_TYPE;
	}

	public static ExcelDataSource readFromJSONObject(JSONObject jObj) throws JSONException {
		// The four range bounds are required and throw JSONException when missing; the sheet name
		// may be absent and becomes null, and the three flags default to false.
		ExcelFileInfo info = new ExcelFileInfo(QbUtil.urlDecode(jObj.getString("filename")),
				jObj.optString("sheetName", null), jObj.getInt("minRow"), jObj.getInt("minColumn"),
				jObj.getInt("maxRow"), jObj.getInt("maxColumn"), jObj.optBoolean("includeNewData"),
				jObj.optBoolean("hasHeader"), jObj.optBoolean("dataAreRows"));
		JSONArray types = jObj.optJSONArray("excelDataTypes");
		if (types != null) {
			int[] dataTypes = new int[types.length()];
			for (int i = 0; i < dataTypes.length; i++)
				dataTypes[i] = types.getInt(i);
			info.setDataTypes(dataTypes);
		}
		return new ExcelDataSource(info);
	}
}
