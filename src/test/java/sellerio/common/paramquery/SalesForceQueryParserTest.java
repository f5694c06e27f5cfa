/*
 * Checks two SOQL helpers: adding an alias to an aggregate in the select list, and rejecting a
 * nested select.
 */
package sellerio.common.paramquery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** SOQL rewrites and checks of SalesForceQueryParser. */
class SalesForceQueryParserTest {

	@Test
	void aliasIsAddedBeforeTheFirstFrom() {
		// 'Fromage' contains "From" after the real FROM; the alias aggr0 goes only before the
		// first FROM, and the string literal is left as it was.
		assertEquals("SELECT COUNT(Id) aggr0 FROM Account WHERE Name = 'Fromage'",
				SalesForceQueryParser.addAggregationAliases("SELECT COUNT(Id) FROM Account WHERE Name = 'Fromage'"));
	}

	@Test
	void nestedSelectOnAnotherLineIsRejected() {
		// The subselect starts on its own line, so the check must find SELECT after a newline, not
		// only after a space.
		assertThrows(UnsupportedOperationException.class, () -> SalesForceQueryParser
				.checkForNestedSelects("SELECT Name,\n(SELECT LastName FROM Contacts)\nFROM Account"));
	}
}
