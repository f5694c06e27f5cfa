/*
 * Writes a query out either as its SQL text or as CSV built from its results, using format codes
 * SQL 0 and CSV 1 that DatabaseInfo.export and getFullName share. CSV output is two header lines
 * taken from column info, then one line per result row, all fetched through the DatabaseInfo given
 * at construction.
 */
package sellerio.querybuilder.query;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Vector;

import sellerio.common.paramquery.QueryInParamSet;

public class ExportQuery {

	DatabaseInfo databaseInfo;

	public static final int SQL = 0;
	public static final int CSV = 1;

	public ExportQuery(DatabaseInfo databaseInfo) {
		this.databaseInfo = databaseInfo;
	}

	void exportCSV(OutputStream out, String query, QueryInParamSet pset) throws Exception {
		// The PrintWriter is created with auto-flush, so each println is flushed to the stream.
		exportCSV(new PrintWriter(out, true), query, pset);
	}

	private void exportCSV(PrintWriter out, String query, QueryInParamSet pset) throws Exception {

		printColNameAndDataType(out, query);
		// All rows are collected into one StringBuffer before anything is printed, so the whole
		// result is held in memory.
		Vector vec = databaseInfo.executeQuery(query, pset, 0, -1, 10);
		StringBuffer str = new StringBuffer();
		for (int i = 0; i < vec.size(); i++) {
			Vector vec1 = (Vector) vec.elementAt(i);
			int len = vec1.size();
			for (int j = 0; j < len; j++) {
				// Null values are written as empty fields; values containing commas, quotes or
				// line breaks are quoted, with embedded quotes doubled.
				String tmp = vec1.elementAt(j) == null ? "" : vec1.elementAt(j).toString();
				// The separator after the last field is a newline, so each row ends its own line.
				// For example, the row [1, null, "a,b"] becomes 1,,"a,b" followed by a newline.
				str = str.append(quoteField(tmp) + getSeparator(j, len));
			}
		}

		// println adds one more line break after the final row.
		out.println(str.toString());
	}

	private void printColNameAndDataType(PrintWriter out, String query) throws Exception {
		Object[][] tmp;
		try {
			// The query text itself is passed as the table name with isQuery true. If that fails,
			// a notice line replaces the headers and the data rows still follow.
			tmp = databaseInfo.getTableInfo(query, true);
		} catch (Exception ex) {
			out.println("failed to get Table Info... no Colume name and Data Type printed.");
			return;
		}
		int n = tmp.length;
		// Element 2 of every info row forms the first header line and element 0 the second; the
		// last value on each line ends with a newline instead of a comma.
		for (int i = 0; i < n - 1; i++) {
			out.print(tmp[i][2] + ",");
		}
		out.print(tmp[n - 1][2] + "\n");
		for (int i = 0; i < n - 1; i++) {
			out.print(tmp[i][0] + ",");
		}
		out.print(tmp[n - 1][0] + "\n");
	}

	private String quoteField(String value) {
		if (value.indexOf(',') < 0 && value.indexOf('"') < 0 && value.indexOf('\n') < 0
				&& value.indexOf('\r') < 0) {
			return value;
		}
		// For example, say "hi" becomes "say ""hi""" with the whole value wrapped in quotes.
		return "\"" + value.replace("\"", "\"\"") + "\"";
	}

	private String getSeparator(int index, int totalItem) {
		if (index == totalItem - 1) {
			return "\n";
		}
		return ",";
	}

	void exportSQL(OutputStream out, String query) throws Exception {
		exportSQL(new PrintWriter(out, true), query);
	}

	void exportSQL(PrintWriter out, String query) throws Exception {
		out.println(query);
	}

	private static String[] getExtension(int type) {
		switch (type) {
		case SQL:
			return new String[] { "SQL" };
		case CSV:
			return new String[] { "CSV" };
		default:
			return new String[] { "*" };
		}
	}

	public static String getFullName(String fileName, int type) {
		String[] ext = getExtension(type);
		// getFullName("out", CSV) gives "out.csv", while "data.csv" and "data.CSV" are kept
		// because the check upper-cases the name. An unknown type returns the name unchanged.
		if (type >= 0 && !ext[0].equals("*")) {
			for (String element : ext) {
				if (fileName.toUpperCase().endsWith(element)) {
					return fileName;
				}
			}
			return fileName + "." + ext[0].toLowerCase();
		} else {
			return fileName;
		}
	}
}
