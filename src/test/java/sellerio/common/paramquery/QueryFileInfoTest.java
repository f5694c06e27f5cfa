/*
 * Copies a query file info whose prompt sequence has one level holding two parameters, and checks
 * that the copy keeps the second parameter of that level.
 */
package sellerio.common.paramquery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Types;

import org.junit.jupiter.api.Test;

import sellerio.common.util.internal.DBInfoBasic;

/** A query file info copied from another one. */
class QueryFileInfoTest {

	@Test
	void copyKeepsALevelOfTwoParameters() {
		String query = "select * from items where region = :a and kind = :b";
		// The ten-argument constructor starts with an index array; a gets index 0 and b index 1.
		QueryInParam a = new QueryInParam(new int[] { 0 }, "a", "A", false, null, null, Types.VARCHAR, null, null,
				null);
		QueryInParam b = new QueryInParam(new int[] { 1 }, "b", "B", false, null, null, Types.VARCHAR, null, null,
				null);
		QueryFileInfo source = new QueryFileInfo("", 0, new DBInfoBasic("jdbc:h2:mem:x", "org.h2.Driver", "sa", "", query),
				new QueryInParamSet(new QueryInParam[] { a, b }, new QueryInParam[][] { { a, b } }, query));
		QueryFileInfo copy = new QueryFileInfo(source, false);
		// [0][1] is the second parameter of the first level; a copy that kept one parameter per
		// level would fail here.
		assertEquals("b", copy.getParameterInPromptSequence()[0][1].getParamName());
	}
}
