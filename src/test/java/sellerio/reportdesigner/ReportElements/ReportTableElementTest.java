package sellerio.reportdesigner.ReportElements;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** A table's page options set from a template table. */
class ReportTableElementTest {

	@Test
	void templateWithoutSkipFlagsClearsBoth() {
		ReportTable table = new ReportTable();
		table.setSkipFirstGroupValue(true);
		table.applyTemplate(new ReportTable());
		assertFalse(table.isSkipFirstGroupValue());
		assertFalse(table.isSkipFirstValue());
	}
}
