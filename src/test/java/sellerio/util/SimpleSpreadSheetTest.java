/*
 * Starts a 1 by 1 sheet, widens it to 2 by 2 by giving new row and column labels, then sets the
 * new corner cell and checks the first cell still holds 1.0.
 */
package sellerio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Types;

import org.junit.jupiter.api.Test;

/** The grid of a SimpleSpreadSheet follows its row and column labels. */
class SimpleSpreadSheetTest {

	@Test
	void cellsOfAddedRowsAndColumnsCanBeSetAndKeepTheOldValues() {
		SimpleSpreadSheet sheet = new SimpleSpreadSheet(new String[] { "East" }, new String[] { "2023" },
				new Double[][] { { 1.0 } });
		sheet.setRowInfo(Types.VARCHAR, new String[] { "East", "West" });
		sheet.setColumnInfo(Types.VARCHAR, new String[] { "2023", "2024" });
		sheet.setCellValue(2, 2, 4.0);
		assertEquals(4.0, sheet.getValueAt(2, 2));
		assertEquals(1.0, sheet.getValueAt(1, 1));
	}
}
