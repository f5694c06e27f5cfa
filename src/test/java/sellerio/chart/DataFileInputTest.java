/*
 * Writes a comma-separated text file made of a type row, a name row and three quoted records. It
 * reads the file with DataFileInput and compares every column with the columns that DbData builds
 * from the same arrays. A second test prints columns with ColData.print in both text and XML form
 * and reads each file back value by value.
 */
package sellerio.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.PrintStream;
import java.sql.Types;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sellerio.ChartAPI.DbData;
import sellerio.common.client.ServerMessage;

/**
 * The data input of the charts: a text data file read by DataFileInput, as QbChart and the chart
 * designer read it, gives the columns that the same records give as arrays.
 */
class DataFileInputTest {

	/**
	 * TYPES, NAMES and every row of ROWS hold one entry for each column, in the same order, so all
	 * of them must keep the same length.
	 */
	private static final String[] TYPES = { "string", "string", "double", "int", "date" };
	private static final String[] NAMES = { "Region", "Product", "Sales", "Units", "Day" };
	/**
	 * The third record's region holds a comma, which the quotes written around it keep inside one
	 * field.
	 */
	private static final String[][] ROWS = { { "East", "Apples", "17.5", "3", "2024-03-01" },
			{ "East", "Pears", "24", "5", "2024-03-02" }, { "West, far", "Apples", "31.25", "7", "2024-03-03" } };

	@Test
	void aTextDataFileGivesTheColumnsOfItsRecords(@TempDir File dir) throws Exception {
		// the file is read here, not through a chart server
		ServerMessage.useServer = false;
		StringBuilder text = new StringBuilder(String.join(",", TYPES) + "\n" + String.join(",", NAMES) + "\n");
		// Strings and dates are quoted and numbers are written bare, so the first record becomes
		// "East","Apples",17.5,3,"2024-03-01".
		for (String[] row : ROWS)
			text.append('"').append(row[0]).append("\",\"").append(row[1]).append("\",").append(row[2])
					.append(',').append(row[3]).append(",\"").append(row[4]).append("\"\n");
		File file = new File(dir, "sales.dat");
		Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));

		ColData[] read = new DataFileInput().readProcessedData(file.getPath(), false, null, null, null);
		ColData[] given = new DbData(TYPES, NAMES, ROWS).getColData();
		// the columns, and the record numbers after them
		assertEquals(NAMES.length + 1, read.length);
		assertEquals(given.length, read.length);
		for (int j = 0; j < read.length; j++) {
			assertEquals(given[j].getName(), read[j].getName());
			assertEquals(given[j].getDataType(), read[j].getDataType(), read[j].getName());
			assertEquals(ROWS.length, read[j].getSize());
			for (int i = 0; i < ROWS.length; i++)
				assertEquals(given[j].getData(i), read[j].getData(i), read[j].getName() + " " + i);
		}
		// Without the quoting, this value would have been split at its comma into two fields.
		assertEquals("West, far", read[0].getData(2));
		// The extra column after the named ones holds the record numbers, counted from zero, so
		// the third record gives 2.
		assertEquals(2, ((Number) read[NAMES.length].getData(2)).intValue());
	}

	@Test
	void aDataFileWrittenByColDataPrintReadsBackItsValues(@TempDir File dir) throws Exception {
		ServerMessage.useServer = false;
		// The notes hold a line break, backslashes, double quotes and a null, and the first
		// column's name holds quotes and a backslash, so both formats must carry all of them
		// through unchanged.
		Object[] notes = { "a\nb", "C:\\data\\new", "say \"hi\"", null };
		Integer[] units = { 1, 2, 3, null };
		ColData[] data = { new ColData("Note \"C:\\n\"", Types.VARCHAR, 3), new ColData("Units", Types.INTEGER, 3),
				new ColData("qbCount", Types.INTEGER, 3) };
		for (int i = 0; i < notes.length; i++) {
			data[0].add(notes[i]);
			data[1].add(units[i]);
			data[2].add(i);
		}
		for (String name : new String[] { "notes.dat", "notes.xml" }) {
			File file = new File(dir, name);
			try (PrintStream out = new PrintStream(file, "UTF-8")) {
				ColData.print(out, data, ColData.COMMA, name.endsWith(".xml") ? ColData.XMLFORMAT : ColData.TXTFORMAT);
			}
			ColData[] read = new DataFileInput().readProcessedData(file.getPath(), false, null, null, "UTF-8");
			assertEquals(data[0].getName(), read[0].getName(), name);
			for (int i = 0; i < notes.length; i++) {
				assertEquals(notes[i], read[0].getData(i), name + " " + i);
				assertEquals(units[i], read[1].getData(i), name + " " + i);
			}
		}
	}
}
