/*
 * Writes a data source's parameter set to JSON with getParamSetJSON, reads it back with
 * getParamSetFromJSON, and checks the values that are easiest to lose in that round trip. One test
 * covers a default given as a formula and a plain default on a parameter with no value; the other
 * covers a timestamp default.
 */
package sellerio.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Timestamp;
import java.sql.Types;

import org.junit.jupiter.api.Test;

import sellerio.common.formula.Formula;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;

/** A data source's parameters written to its JSON and read back. */
class ParameterJSONTest {

	/**
	 * The start parameter's default is a formula, which must come back as the same text. The count
	 * parameter's default is 5 and it has no value set.
	 */
	@Test
	void formulaAndDefaultWithoutValueAreReadBack() throws Exception {
		QueryInParam start = new QueryInParam(new int[] { 0 }, "start", "Start", false, null, null, Types.DATE,
				null, null, null);
		start.setDefaultValueVariable(new Formula("FirstOfMonth(CurrentDate) - 1 MONTH"));
		QueryInParam count = new QueryInParam(new int[] { 1 }, "count", "Count", false, null, null, Types.INTEGER,
				5, null, null);
		QueryInParam[] back = ParameterizedDataSource.getParamSetFromJSON(ParameterizedDataSource.getParamSetJSON(
				new QueryInParamSet(new QueryInParam[] { start, count }, "select * from t where d > :start and n < :count")))
				.getParameter();
		assertEquals("FirstOfMonth(CurrentDate) - 1 MONTH", back[0].getDefaultValueVariable().getText());
		assertEquals(5, back[1].getDefaultValue());
		// Reading a default must not fill in the value, so the value stays null after the round
		// trip.
		assertNull(back[1].getValue());
	}

	/**
	 * The time is after noon and has half a second, so it catches a 12-hour clock or a dropped
	 * fraction. Timestamp.equals also compares the nanoseconds.
	 */
	@Test
	void timestampAfterNoonWithFractionIsReadBack() throws Exception {
		Timestamp due = Timestamp.valueOf("2024-03-05 12:30:15.5");
		QueryInParam when = new QueryInParam(new int[] { 0 }, "due", "Due", false, null, null, Types.TIMESTAMP,
				due, null, null);
		QueryInParam[] back = ParameterizedDataSource.getParamSetFromJSON(ParameterizedDataSource.getParamSetJSON(
				new QueryInParamSet(new QueryInParam[] { when }, "select * from t where d < :due")))
				.getParameter();
		assertEquals(due, back[0].getDefaultValue());
	}
}
