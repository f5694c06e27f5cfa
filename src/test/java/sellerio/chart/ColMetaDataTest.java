/*
 * Checks the column metadata a chart gets from XML fields and from a class with bean getters when
 * a transpose mask is given. The expected layout is the one TransposeRS builds: the kept columns
 * in order, then ColumnLabel, then Value. Tests that reach ColMetaData with the static server flag
 * off restore it in finally, so the change does not leak into other tests.
 */
package sellerio.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Types;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.XMLFieldInfo;

/** The columns that an XML data source or an EJB gives a chart, as they are and transposed. */
class ColMetaDataTest {

	/**
	 * Builds a field with only an alias, an XML type and an element data type set, which is all
	 * these tests need.
	 */
	private static XMLFieldInfo field(String alias, String type) {
		XMLFieldInfo f = new XMLFieldInfo();
		f.setAlias(alias);
		f.setXMLType(1);
		f.setElementDataType(type);
		return f;
	}

	@Test
	void transposedXMLColumnsKeepTheOthersAndFoldTheChosenOnesIntoValue() {
		XMLFieldInfo[] fields = { field("Region", "string"), field("Q1", "double"), field("Q2", "double") };
		Vector<ColMetaData> meta = ColMetaData.getVector(fields, true, new boolean[] { false, true, true });
		// Three columns with two folded give 3 - 2 + 2 = 3, so Region, ColumnLabel and Value.
		assertEquals(3, meta.size());
		assertEquals("Region", meta.get(0).getColumnName());
		assertEquals("ColumnLabel", meta.get(1).getColumnName());
		assertEquals(Types.VARCHAR, meta.get(1).getSQLType());
		assertEquals("Value", meta.get(2).getColumnName());

		// more columns kept than folded
		fields = new XMLFieldInfo[] { field("Region", "string"), field("Year", "string"), field("Sales", "double") };
		// Three columns with one folded give 3 - 1 + 2 = 4, so both kept columns come before the
		// label and the value.
		meta = ColMetaData.getVector(fields, true, new boolean[] { false, false, true });
		assertEquals(4, meta.size());
		assertEquals("Region", meta.get(0).getColumnName());
		assertEquals("Year", meta.get(1).getColumnName());
	}

	/**
	 * Its two getters are the two columns the EJB test reads from the class name.
	 */
	public static class Sale {
		public double getQ1() { return 1; }
		public double getQ2() { return 2; }
	}

	@Test
	void transposedEJBColumnsFoldTheChosenOnesIntoValue() {
		boolean useServer = ServerMessage.useServer;
		ServerMessage.useServer = false;
		try {
			// The mask keeps the first of the two columns and folds the second, giving 2 - 1 + 2 =
			// 3.
			Vector<ColMetaData> meta = ColMetaData.getEJBVector(Sale.class.getName(), true, new boolean[] { false, true });
			assertEquals(3, meta.size());
			assertEquals("ColumnLabel", meta.get(1).getColumnName());
			assertEquals("Value", meta.get(2).getColumnName());
		} finally {
			ServerMessage.useServer = useServer;
		}
	}
}
