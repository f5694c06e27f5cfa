package sellerio.reportdesigner.report;

import java.sql.Types;
import java.util.Vector;

import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportTable;

/**
 * A node of a parsed formula or script expression: a value that is computed for a row of a
 * report table. Its data type is one of 0 number, 1 string, 2 boolean, 3 date, 4 time,
 * 5 timestamp, 6 calendar field.
 */
public abstract class Operand {

	/**
	 * -1 means the type is not known yet, and getSQLType then returns -1 as well.
	 */
	int datatype = -1;

	public abstract Object getValue(ReportTable table, int index, int page, int section,
			int totalpages, int totalsections, Report r, ReportCell cell, Object dataobj,
			boolean secondRound) throws Exception;

	public abstract Object getValue(ReportTable table, int index, int page, int section,
			int totalpages, int totalsections, Report r, ReportCell cell, Object dataobj,
			boolean secondRound, Vector preAggCol, Vector resultCol) throws Exception;

	public abstract Object getValue(ReportTable table, int index, int page, int section,
			int totalpages, int totalsections, Report r, ReportCell cell, Object dataobj,
			boolean secondRound, Vector preAggCol, Vector resultCol, ColData[] colData)
			throws Exception;

	/**
	 * The type of the value, known once getValue has run for nodes whose type follows their
	 * value.
	 */
	public int getDatatype(Report report) {
		return datatype;
	}

	public void setDatatype(int datatype) {
		this.datatype = datatype;
	}

	/**
	 * Gives the type of the current cell ("this") to the nodes that read it. A node that does not
	 * read the current cell keeps its own type.
	 */
	public void setThisDataType(int datatype) {
	}

	/**
	 * The JDBC type (java.sql.Types) of the operand's value, or -1 while its type is not known.
	 */
	public int getSQLType() {
		// Type 6 (calendar field) and the unknown type -1 have no JDBC type, so both return -1.
		switch (datatype) {
		case 0:
			// Every number is reported as DOUBLE, so INTEGER maps to 0 and back to DOUBLE.
			return Types.DOUBLE;
		case 1:
			return Types.VARCHAR;
		case 2:
			// Both BIT and BOOLEAN map to 2, which always comes back as BIT.
			return Types.BIT;
		case 3:
			return Types.DATE;
		case 4:
			return Types.TIME;
		case 5:
			return Types.TIMESTAMP;
		default:
			return -1;
		}
	}

	/** Whether the operand type is one of the date types: date, time or timestamp. */
	static boolean isDate(int datatype) {
		return datatype == 3 || datatype == 4 || datatype == 5;
	}

	/**
	 * Maps a JDBC type (java.sql.Types) to the operand type: 0 number, 1 string, 2 boolean,
	 * 3 date, 4 time, 5 timestamp.
	 */
	public static int mapToOperandType(int sqlType) {
		// This never returns 6. Any type not listed here, such as CHAR or BLOB, is treated as a
		// string.
		switch (sqlType) {
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
		case Types.BIGINT:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
		case Types.NUMERIC:
		case Types.DECIMAL:
			return 0;
		case Types.BIT:
		case Types.BOOLEAN:
			return 2;
		case Types.DATE:
			return 3;
		case Types.TIME:
			return 4;
		case Types.TIMESTAMP:
			return 5;
		default:
			return 1;
		}
	}
}
