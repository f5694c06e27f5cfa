package sellerio.datasource;

import org.json.JSONObject;
import org.w3c.dom.Element;

import sellerio.reportdesigner.ReportAPI.DataSheet;
import sellerio.reportdesigner.report.ColData;

/**
 * Data source over column data already held in memory, such as the data of a report.
 */
public class MemoryDataSource extends DataSource {
	private ColData[] colData;

	public MemoryDataSource(ColData[] colData) {
		this.colData = colData;
	}

	/**
	 * The same colData array is returned on every call; startIndex and count are ignored.
	 */
	public DataSheet getDataSheet(int startIndex, int count) throws Exception {
		return new DataSheet(null, colData);
	}

	public DataSheet getDataSheet(int startIndex, int count, boolean isAdmin) throws Exception {
		return getDataSheet(startIndex, count);
	}

	/** The data stays in memory; only the type is written. */
	public void writeXML(Element el) {
		el.setAttribute("Type", MEMORY_TYPE);
	}

	@Override
	public DataSourceInfo getDataSourceInfo() {
		DataSourceInfo dsInfo = new DataSourceInfo();
		dsInfo.setTypeName(MEMORY_TYPE);
		return dsInfo;
	}

	@Override
	protected JSONObject toJSONObj(JSONObject jObj) {
		// No fields of its own are added, so, as with writeXML, the data itself is not serialized.
		return jObj;
	}

	@Override
	public String getType() {
		return MEMORY_TYPE;
	}
}
