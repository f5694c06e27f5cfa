/*
 * Parses comparisons of a midnight timestamp with a date of the same day through NewFormulaParser.
 * For the same instant, <=, >= and == must give true, and < and > must give false.
 */
package sellerio.reportdesigner.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

class ExpressionTest {

	@Test
	void timestampComparesWithDateOfSameInstant() throws Exception {
		String[] texts = { "12/31/2020 00:00:00 <= 12/31/2020", "12/31/2020 00:00:00 >= 12/31/2020",
				"12/31/2020 00:00:00 < 12/31/2020", "12/31/2020 00:00:00 > 12/31/2020",
				"12/31/2020 00:00:00 == 12/31/2020" };
		Boolean[] expected = { Boolean.TRUE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.TRUE };
		for (int i = 0; i < texts.length; i++)
			assertEquals(expected[i], new NewFormulaParser(new StringReader(texts[i])).parse(null, null, null, null)
					.getValue(null, 0, 1, 1, 1, 1, null, null, null, false), texts[i]);
	}
}
