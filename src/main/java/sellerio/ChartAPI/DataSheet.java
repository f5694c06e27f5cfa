package sellerio.ChartAPI;

import sellerio.chart.ColData;
import sellerio.chart.DataFileInput;
import sellerio.common.util.IDatabaseInfo;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.util.IResultSet;

/**
 * One data source of a chart built from several (see the QbChart constructors that take
 * DataSheet[]): a database, a data file or a result set. The data of all sheets is merged into
 * the chart's data.
 */
public class DataSheet {
	/** The source type of a database, as the chart records it; a data file has DataFileInput.TEXTFILE. */
	static final int DATABASE = 1;

	/**
	 * source is null only for a result-set sheet, and getColData tests that before it looks at
	 * sourceType.
	 */
	private Object source;
	private int sourceType;
	private IResultSet rs;
	private boolean transpose;
	boolean[] transposeCol;

	/** A result set; the chart keeps its data but cannot read it again. */
	public DataSheet(IResultSet rs) {
		// source stays null and sourceType stays 0. The result set is read as it is, with no
		// transposing.
		this.rs = rs;
	}

	public DataSheet(IDatabaseInfo dbInfo) {
		this(dbInfo, false, null);
	}

	/**
	 * @param dbInfo the database and query
	 * @param transpose whether the query's result is transposed
	 * @param transposeCol the columns that are transposed
	 */
	public DataSheet(IDatabaseInfo dbInfo, boolean transpose, boolean[] transposeCol) {
		// Every database source is held as a DBInfoBasic, which is the type getColData casts to.
		this.source = (dbInfo instanceof DBInfoBasic) ? dbInfo : new DBInfo(dbInfo);
		this.sourceType = DATABASE;
		this.transpose = transpose;
		this.transposeCol = transposeCol;
	}

	public DataSheet(String dataFile) {
		this(dataFile, false, null);
	}

	/**
	 * @param dataFile the path or URL of a data file (.dat or .txt)
	 * @param transpose whether the file's data is transposed
	 * @param transposeCol the columns that are transposed
	 */
	public DataSheet(String dataFile, boolean transpose, boolean[] transposeCol) {
		this.source = dataFile;
		this.sourceType = DataFileInput.TEXTFILE;
		this.transpose = transpose;
		this.transposeCol = transposeCol;
	}

	/** @return the source (a DBInfoBasic or a file name), or null for a result set */
	public Object getSource() {
		return source;
	}

	public int getSourceType() {
		return sourceType;
	}

	public boolean isTranspose() {
		return transpose;
	}

	/** Reads the sheet's data. */
	public ColData[] getColData() throws Exception {
		if (source == null)
			return ColData.getColData(rs);
		// DATABASE is 1; any other type is read as a data file named by source.
		if (sourceType == DATABASE)
			return DBInfo.getColData((DBInfoBasic) source, transpose, transposeCol);
		// The file name, transpose flag and columns are handed to the file reader together with
		// the source type.
		return new DataFileInput().readProcessedData((String) source, transpose, transposeCol, null, sourceType);
	}
}
