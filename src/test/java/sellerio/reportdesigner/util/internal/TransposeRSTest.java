/*
 * Transposes columns with TransposeRS, where the value columns have mixed SQL types (INTEGER and
 * DECIMAL), and checks that they come out as one DOUBLE column.
 */
package sellerio.reportdesigner.util.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Types;

import org.junit.jupiter.api.Test;

import sellerio.reportdesigner.report.ColData;
import sellerio.reportdesigner.util.IResultSet;

class TransposeRSTest {

	@Test
	void mixedTypesGiveDoubleValues() throws Exception {
		ColData label = new ColData("Region", Types.VARCHAR, 4);
		label.add("East");
		ColData q1 = new ColData("Q1", Types.INTEGER, 4);
		q1.add(Integer.valueOf(3));
		ColData q2 = new ColData("Q2", Types.DECIMAL, 4);
		q2.add(new BigDecimal("2.5"));
		ColData count = new ColData("qbCount", Types.INTEGER, 4);
		count.add(Integer.valueOf(0));
		IResultSet rs = TransposeRS.doTranspose(new ColData[] { label, q1, q2, count });
		assertEquals(Types.DOUBLE, rs.getMetaData().getColumnType(3));
		// Each value column becomes one row: Q1's integer 3 reads back as 3.0 in column 3, and
		// Q2's decimal 2.5 reads back as 2.5.
		assertTrue(rs.next());
		assertEquals(Double.valueOf(3), rs.getObject(3));
		assertTrue(rs.next());
		assertEquals(Double.valueOf(2.5), rs.getObject(3));
	}
}
