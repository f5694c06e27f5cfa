package sellerio.chart;

import java.lang.reflect.Constructor;

import sellerio.common.util.IOLAPResultSet;

/**
 * Reads the data of a chart from an OLAP result: a Mondrian query, an XMLA query, or a result set
 * the caller hands in. The cells become records, in one of three layouts.
 */
public class OLAPAccess {

	/** The column breaks become columns, and each cell a record of its row and column labels. */
	public static final int TRANSPOSECOLBREAK = 0;
	/** The row breaks become columns, and each column of cells a column of values. */
	public static final int DIRECT = 1;
	/** As DIRECT, with the labels of the row breaks joined into one column. */
	public static final int CONCATENATELABEL = 2;

	private IOLAPResultSet olapRS;
	private final String connectionString;
	private final String MDXQuery;
	private final String uri;
	private final String datasource;
	private final String catalog;

	/**
	 * @param olapRS the result to read, or null to run the query: through Mondrian when a
	 *            connection string is given, else through XMLA at the uri.
	 */
	public OLAPAccess(IOLAPResultSet olapRS, String connectionString, String MDXQuery, String uri,
			String datasource, String catalog) {
		this.olapRS = olapRS;
		this.connectionString = connectionString;
		this.MDXQuery = MDXQuery;
		this.uri = uri;
		this.datasource = datasource;
		this.catalog = catalog;
	}

	/** The columns of the result in the given layout. */
	public ColData[] retrieveResult(int inputMethod) throws Exception {
		IOLAPResultSet rs = getResultSet();
		// Any method other than TRANSPOSECOLBREAK or CONCATENATELABEL is read as DIRECT.
		if (inputMethod == TRANSPOSECOLBREAK)
			return transposeColumnBreaks(rs);
		return direct(rs, inputMethod == CONCATENATELABEL);
	}

	private IOLAPResultSet getResultSet() throws Exception {
		// A given or earlier result is reused, so the query runs at most once; an empty connection
		// string counts as none and goes to XMLA.
		if (olapRS != null)
			return olapRS;
		// The OLAP classes are loaded by name, so they are only needed when a query is run.
		if (connectionString != null && !connectionString.equals("")) {
			Constructor c = Class.forName("sellerio.common.OLAP.MondrianResultSet")
					.getConstructor(new Class[] {String.class, String.class});
			olapRS = (IOLAPResultSet) c.newInstance(new Object[] {connectionString, MDXQuery});
		} else {
			Constructor c = Class.forName("sellerio.common.OLAP.XMLAResultSet")
					.getConstructor(new Class[] {String.class, String.class, String.class, String.class});
			olapRS = (IOLAPResultSet) c.newInstance(new Object[] {uri, datasource, catalog, MDXQuery});
		}
		return olapRS;
	}

	private static String rowBreakName(IOLAPResultSet rs, int i) {
		String[] header = rs.getRowBreakColumnHeader();
		// Header names are used only when there are at least two; otherwise, or past the end, the
		// column is unnamed.
		return (header != null && header.length > 1 && i < header.length) ? header[i] : "";
	}

	private static ColData[] transposeColumnBreaks(IOLAPResultSet rs) {
		int rows = rs.getRowCount();
		int cols = rs.getColumnCount();
		// One column per row break and per column break, then values and record numbers: 2 row
		// breaks and 1 column break give 5.
		ColData[] colData = new ColData[rs.getRowBreakCount() + rs.getColumnBreakCount() + 2];
		int i = 0;
		for (; i < rs.getRowBreakCount(); i++) {
			colData[i] = new ColData(rowBreakName(rs, i), rs.getRowLabelDataType(), colData.length);
			// Every cell is a record, so each row label repeats once per column, rows times cols
			// entries.
			for (int k = 0; k < rows; k++)
				for (int l = 0; l < cols; l++)
					colData[i].add(rs.getRowLabel(k)[i]);
		}
		// i carries on from the row break columns, so the column breaks follow them.
		for (int j = 0; j < rs.getColumnBreakCount(); j++, i++) {
			colData[i] = new ColData("ColBreak" + j, rs.getColumnLabelDataType(), colData.length);
			for (int k = 0; k < rows; k++)
				for (int l = 0; l < cols; l++)
					colData[i].add(rs.getColumnLabel(l)[j]);
		}
		colData[i] = new ColData("Value", rs.getCellDataType(), colData.length);
		colData[i + 1] = new ColData("qbCount", 4, colData.length);
		// Records run row by row, each cell taking the next record number from 0.
		int recNo = 0;
		for (int k = 0; k < rows; k++)
			for (int l = 0; l < cols; l++) {
				colData[i].add(rs.getCell(l, k));
				colData[i + 1].add(recNo++);
			}
		return colData;
	}

	private static ColData[] direct(IOLAPResultSet rs, boolean concatenate) {
		int rows = rs.getRowCount();
		int cols = rs.getColumnCount();
		// With concatenation all row breaks share one column, or none when there are no row
		// breaks.
		int breaks = concatenate ? Math.min(1, rs.getRowBreakCount()) : rs.getRowBreakCount();
		ColData[] colData = new ColData[breaks + cols + 1];
		if (concatenate && breaks == 1) {
			colData[0] = new ColData(rowBreakName(rs, 0), 12, colData.length);
			for (int k = 0; k < rows; k++)
				colData[0].add(join(rs.getRowLabel(k)));
		} else {
			for (int i = 0; i < breaks; i++) {
				colData[i] = new ColData(rowBreakName(rs, i), rs.getRowLabelDataType(), colData.length);
				for (int k = 0; k < rows; k++)
					colData[i].add(rs.getRowLabel(k)[i]);
			}
		}
		for (int j = 0; j < cols; j++) {
			Object[] label = rs.getColumnLabel(j);
			// Without concatenation a column is named by its innermost break label, the last one.
			String name = concatenate ? join(label)
					: (label == null || label.length == 0 ? "" : String.valueOf(label[label.length - 1]));
			colData[breaks + j] = new ColData(name, rs.getCellDataType(), colData.length);
		}
		colData[colData.length - 1] = new ColData("qbCount", 4, colData.length);
		// Here a record is a row: its cells across the columns, and its row index as record
		// number.
		for (int k = 0; k < rows; k++) {
			for (int j = 0; j < cols; j++)
				colData[breaks + j].add(rs.getCell(j, k));
			colData[colData.length - 1].add(k);
		}
		return colData;
	}

	/** The labels of the levels of a break, joined with blanks. */
	private static String join(Object[] labels) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; labels != null && i < labels.length; i++) {
			if (i > 0)
				s.append(' ');
			s.append(labels[i]);
		}
		return s.toString();
	}
}
