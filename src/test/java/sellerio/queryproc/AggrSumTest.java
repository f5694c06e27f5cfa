/*
 * Checks that summing a SMALLINT column gives a BIGINT that holds 3 × 20000 = 60000, a value
 * beyond the range of a short.
 */
package sellerio.queryproc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Types;

import org.junit.jupiter.api.Test;

import sellerio.util.IResultSet;

/** The sum of an integral column, as the query processor gives it to charts and reports. */
class AggrSumTest {

	@Test
	void sumOfSmallintsIsABigintThatDoesNotWrap() throws Exception {
		Short n = 20000;
		IQueryProc q = new ChartDelegate().createQueryProc(Types.VARCHAR, true);
		q.setInputResultSet(new RowsResultSet(new String[] { "k", "n" }, new int[] { Types.VARCHAR, Types.SMALLINT },
				new Object[][] { { "a", n }, { "a", n }, { "a", n } }));
		// Column 1 is the category; column 2 is summed, aggregation code 3 being the sum as listed
		// in QueryProcTest.
		q.setInputInfo(QueryProcTest.info(1, null, new int[] { 2 }, new int[] { 3 }, null, null, false));
		q.run();
		IResultSet rs = q.getOutputRows();
		assertEquals(Types.BIGINT, rs.getMetaData().getColumnType(2));
		rs.next();
		assertEquals(60000L, rs.getObject(2));
	}
}
