/*
 * Checks that the unique values of a column holding nulls can be reordered, and that a BLOB column
 * gives no sort order.
 */
package sellerio.reportdesigner.report;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Types;

import org.junit.jupiter.api.Test;

/**
 * Reordering the unique values of a report column that holds nulls.
 */
class ReportColDataOrderTest {

	@Test
	void columnsWithNullsCanBeReordered() {
		ColData numbers = new ColData("n", Types.INTEGER, 1);
		numbers.add(3);
		numbers.add(null);
		numbers.add(1);
		// Collects the column's unique values; setFieldOrder and getFieldName work on that list.
		numbers.retrieveField();
		numbers.setFieldOrder(new int[] { 2, 1, 0 });
		assertArrayEquals(new Object[] { null, 1, 3 }, numbers.getFieldName());

		ColData binary = new ColData("b", Types.BLOB, 1);
		binary.add(new byte[] { 1 });
		binary.retrieveField();
		// Byte arrays have no sort order here, and the call returns null instead of throwing.
		assertNull(binary.setSortOrder(true));
	}
}
