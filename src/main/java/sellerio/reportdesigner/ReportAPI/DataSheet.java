package sellerio.reportdesigner.ReportAPI;

import java.util.Vector;

import sellerio.common.client.ServerMessage;
import sellerio.common.paramquery.QueryClassFileInfo;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.SOAPQueryFileInfo;
import sellerio.common.paramquery.SalesForceQueryFileInfo;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.XMLFileQueryInfo;
import sellerio.reportdesigner.report.ColData;
import sellerio.reportdesigner.report.DBAccess;
import sellerio.reportdesigner.report.DataFileInput;
import sellerio.reportdesigner.report.SOAPAccess;
import sellerio.reportdesigner.report.SalesForceAccess;

/**
 * The data of one data source, read when the sheet is made: a database query, a text, XML or class
 * file, an XML query, a SOAP service, a SalesForce query, or columns already in memory. Several
 * sheets make one report (QbReport(parent, reportType, DataSheet[], ...)); the sheet keeps its
 * source so that the report can read it again.
 */
public class DataSheet {

	/** The file types of the file constructors. */
	public static final int TEXT_FILE = 0, XML_FILE = 2, CLASS_FILE = 3;

	private ColData[] colData;
	/**
	 * Stays null for the in-memory constructor, which never calls setSource.
	 */
	private Object source;
	/* the report's source code of the source (Report.sourceData) */
	private int sourceType;
	private boolean transpose;
	/**
	 * May be null when transpose is false, as the file and SOAP constructors pass it.
	 */
	private boolean[] transposeCol;

	/** Columns already in memory; the sheet has no source. */
	public DataSheet(Object parent, ColData[] colData) {
		ServerMessage.setParent(parent);
		this.colData = colData;
	}

	/** Rows of a database query, from startIndex on, count of them (-1 for all). */
	public DataSheet(Object parent, sellerio.common.util.IDatabaseInfo dbInfo, boolean transpose,
			boolean[] transposeCol, int startIndex, int count) throws Exception {
		ServerMessage.setParent(parent);
		// a parameterized query of any kind is run through a QueryFileInfo, which binds its parameters
		DBInfoBasic db = (dbInfo instanceof sellerio.common.util.IQueryFileInfo && !(dbInfo instanceof QueryFileInfo))
				? new QueryFileInfo((sellerio.common.util.IQueryFileInfo) dbInfo)
				: (dbInfo instanceof DBInfoBasic) ? (DBInfoBasic) dbInfo : new DBInfo(dbInfo);
		// Only a QueryFileInfo has parameters to bind; every other database gets a null vector.
		Vector parameters = (db instanceof QueryFileInfo) ? ((QueryFileInfo) db).makeVector() : null;
		colData = DBAccess.retrieveResult(parameters, db, false, transpose, transposeCol, null, null,
				startIndex, count, false);
		// The wrapped db is stored, not dbInfo as given, so a later read goes through the same
		// QueryFileInfo.
		setSource(db, 1, transpose, transposeCol);
	}

	/**
	 * Rows of a file.
	 *
	 * @param fileType TEXT_FILE, XML_FILE or CLASS_FILE
	 */
	public DataSheet(Object parent, String fileName, boolean transpose, boolean[] transposeCol, int fileType,
			int startIndex, int count) throws Exception {
		ServerMessage.setParent(parent);
		int type;
		// The public codes skip 1; 1 and any other unlisted value throw IllegalArgumentException
		// before a file is read.
		switch (fileType) {
		case TEXT_FILE:
			type = DataFileInput.TEXTFILE;
			break;
		case XML_FILE:
			type = DataFileInput.XMLFILE;
			break;
		case CLASS_FILE:
			type = DataFileInput.CLASSFILE;
			break;
		default:
			throw new IllegalArgumentException("Unknown file type " + fileType);
		}
		colData = new DataFileInput().readProcessedData(fileName, transpose, transposeCol, null, null, startIndex,
				count, null, type);
		// The DataFileInput code, not fileType, is stored as the source type.
		setSource(fileName, type, transpose, transposeCol);
	}

	/** Rows of a file, not transposed. */
	public DataSheet(Object parent, String fileName, int fileType, int startIndex, int count) throws Exception {
		this(parent, fileName, false, null, fileType, startIndex, count);
	}

	/** Rows of a class file that takes query parameters. */
	public DataSheet(Object parent, QueryClassFileInfo queryInfo, int startIndex, int count) throws Exception {
		ServerMessage.setParent(parent);
		colData = new DataFileInput().readProcessedData(queryInfo.getClassFile(), false, null, null, null,
				startIndex, count, queryInfo.getInSet());
		setSource(queryInfo.getClassFile(), DataFileInput.CLASSFILE, false, null);
	}

	/** Rows of an XML query. */
	public DataSheet(Object parent, XMLFileQueryInfo xmlInfo, boolean transpose, boolean[] transposeCol,
			int startIndex, int count) throws Exception {
		ServerMessage.setParent(parent);
		colData = new DataFileInput().readProcessedData(xmlInfo.getFileName(), transpose, transposeCol, null,
				null, startIndex, count, xmlInfo, DataFileInput.XMLFILEQUERY);
		// The whole XMLFileQueryInfo is kept as the source, not only its file name.
		setSource(xmlInfo, DataFileInput.XMLFILEQUERY, transpose, transposeCol);
	}

	/** The rows that a SOAP service returns, from startIndex on, count of them (-1 for all). */
	public DataSheet(Object parent, SOAPQueryFileInfo soapInfo, int startIndex, int count) throws Exception {
		ServerMessage.setParent(parent);
		// The SOAP service returns all its rows, and the startIndex and count window is cut here.
		colData = rows(SOAPAccess.retrieveResult(soapInfo), startIndex, count);
		setSource(soapInfo, 12, false, null);
	}

	/** Rows of a SalesForce query. */
	public DataSheet(Object parent, SalesForceQueryFileInfo sfQueryInfo, int startIndex, int count)
			throws Exception {
		ServerMessage.setParent(parent);
		colData = SalesForceAccess.getColData(sfQueryInfo, startIndex, count);
		setSource(sfQueryInfo, 11, false, null);
	}

	private void setSource(Object source, int sourceType, boolean transpose, boolean[] transposeCol) {
		this.source = source;
		this.sourceType = sourceType;
		this.transpose = transpose;
		this.transposeCol = transposeCol;
	}

	/**
	 * The third argument of getColData is an end row, not a count: start 10 with count 5 passes
	 * 15, and a negative count passes -1.
	 */
	private static ColData[] rows(ColData[] all, int startIndex, int count) throws Exception {
		// With no window, e.g. start 0 and count -1, the array is returned without copying.
		if (startIndex <= 0 && count < 0)
			return all;
		return ColData.getColData(ColData.getResultSet(all), startIndex,
				count < 0 ? -1 : startIndex + count);
	}

	/** The data, with the row counter column qbCount last. */
	public ColData[] getColData() {
		return colData;
	}

	/** The source of the data, null for columns given in memory. */
	public Object getSource() {
		return source;
	}

	/** The kind of source, as a report's sourceData gives it. */
	public int getSourceType() {
		return sourceType;
	}

	public boolean isTranspose() {
		return transpose;
	}

	public boolean[] getTransposedColumn() {
		return transposeCol;
	}

	/** The number of columns, the row counter left out. */
	public int getColumnCount() {
		// The last ColData is the row counter, so 4 ColData give 3 columns; null data gives 0.
		return colData == null ? 0 : colData.length - 1;
	}

	public int getRowCount() {
		// The row count is read from the first column; null or empty data counts as 0 rows.
		return colData == null || colData.length == 0 ? 0 : colData[0].getSize();
	}

	public String[] getFieldNames() {
		String[] names = new String[getColumnCount()];
		// Stops before the counter column, as do the loops of getOriginalDataTypes and getRow.
		for (int j = 0; j < names.length; j++)
			names[j] = colData[j].getName();
		return names;
	}

	/** The types of the columns as the source gives them (java.sql.Types). */
	public int[] getOriginalDataTypes() {
		int[] types = new int[getColumnCount()];
		for (int j = 0; j < types.length; j++)
			types[j] = colData[j].getOriginalDataType();
		return types;
	}

	/** The values of a row, from 0. */
	public Object[] getRow(int row) {
		Object[] values = new Object[getColumnCount()];
		for (int j = 0; j < values.length; j++)
			values[j] = colData[j].getData(row);
		return values;
	}
}
