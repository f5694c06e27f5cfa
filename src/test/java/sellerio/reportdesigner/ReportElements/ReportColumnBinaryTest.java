/*
 * Builds a column with one formatted cell at row index 2 and one more added through
 * addFormattedCell, writes it with ReportColumn.write, reads it back through createColumn at
 * SaveReport.VERSION, and checks the counts and the row index that come back.
 */
package sellerio.reportdesigner.ReportElements;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.jupiter.api.Test;

import sellerio.common.util.internal.VersioningDataInput;
import sellerio.common.util.internal.VersioningDataOutput;
import sellerio.reportdesigner.report.SaveReport;

/** A column written to a binary report (.rpt) and read back as LoadReport reads it. */
class ReportColumnBinaryTest {

	@Test
	void formattedCellsReadBack() throws Exception {
		ReportColumn column = new ReportColumn();
		column.setFormattedCell(new FormattedCell(new ReportCell("a"), 2));
		// The assertions expect this entry to be counted in the formatted-cells table, while the
		// plain formatted-cell list stays at one.
		column.addFormattedCell(3, new int[] { 1 }, new FormattedCell(new ReportCell("b"), 3));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		column.write(new VersioningDataOutput(new DataOutputStream(bytes)));
		VersioningDataInput in = new VersioningDataInput(
				new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), (short) SaveReport.VERSION);
		ReportColumn read = ReportColumn.createColumn(in, SaveReport.VERSION);

		assertEquals(1, read.getFormattedCellsCount());
		// The row index given to the FormattedCell constructor, 2, is what the first read entry
		// must report.
		assertEquals(2, read.getFormattedCell(0).getRowIndex());
		assertEquals(1, read.getFormattedCellsTableCount());
	}
}
