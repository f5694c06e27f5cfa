/*
 * Builds small columns by hand and checks ColData's field list: a date column that draws its null
 * column counts the null as a field, and scripted values leave one field for each distinct raw
 * value.
 */
package sellerio.chart;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Types;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

/** The fields (distinct values) of a column, and the first date of a date column. */
class ColDataTest {

	@Test
	void firstDateOfAColumnThatShowsItsNullValues() {
		java.sql.Date early = new java.sql.Date(new GregorianCalendar(2024, 0, 15).getTimeInMillis());
		java.sql.Date late = new java.sql.Date(new GregorianCalendar(2024, 5, 1).getTimeInMillis());
		ColData day = new ColData("Day", Types.DATE, 2);
		day.add(late);
		day.add(null);
		// The late date is added first, so the expected early date shows that calcStartingDate
		// does not just take the first row.
		day.add(early);
		day.setDrawNullColumn(true);
		assertEquals(3, day.getFieldName().length); // the two dates and the null column
		assertEquals(early, day.calcStartingDate());
	}

	@Test
	void scriptedValuesLeaveOneFieldPerRawValue() {
		ColData region = new ColData("Region", Types.VARCHAR, 2);
		region.add("East");
		region.add("East");
		region.add("West");
		region.initializeScriptedData();
		region.setScriptedValAt("E1", 0);
		region.setScriptedValAt("E2", 1);
		region.setScriptedValAt("W", 2);
		// Three scripted values over the raw values East, East and West still give two fields,
		// East then West.
		assertArrayEquals(new Object[] { "East", "West" }, region.getFieldName(false));
		assertEquals(2, region.noUniqueField);
	}
}
