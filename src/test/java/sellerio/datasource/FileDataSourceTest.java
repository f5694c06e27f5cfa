/*
 * Checks that each file-backed data source turns its input into a DataSheet with the expected
 * field names, JDBC column types and typed row values. Input files are written at run time into a
 * temporary directory shared by the class: a typed text file, an XML document queried with a
 * condition, and an Excel sheet built with Apache POI. The class-file source is fed
 * SalesClassDataSource by its class name. Rows are compared as lists of boxed values, so both the
 * value and its Java type must match.
 */
package sellerio.datasource;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Date;
import java.sql.Types;
import java.util.Arrays;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.ExcelFileInfo;
import sellerio.common.util.internal.XMLFieldInfo;
import sellerio.common.util.internal.XMLFileQueryInfo;
import sellerio.reportdesigner.ReportAPI.DataSheet;

/** The file data sources give their rows and column types. */
class FileDataSourceTest {
	/**
	 * Static so the static write helper can use it; JUnit creates it once for the whole class.
	 */
	@TempDir
	static File dir;

	/**
	 * Runs once before any test, so every data source in this class is built with the server flag
	 * off.
	 */
	@BeforeAll
	static void local() {
		ServerMessage.useServer = false;
	}

	/**
	 * Writes the text as UTF-8, replacing any file already at that name, and returns the file.
	 */
	static File write(String name, String text) throws Exception {
		File file = new File(dir, name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/**
	 * Checks the row count first, then each row with List.equals. Integer 5 and Double 5.0 are not
	 * equal, so a wrong column type fails here even when the number is right.
	 */
	static void assertRows(DataSheet sheet, Object[]... rows) {
		assertEquals(rows.length, sheet.getRowCount());
		for (int i = 0; i < rows.length; i++)
			assertEquals(Arrays.asList(rows[i]), Arrays.asList(sheet.getRow(i)));
	}

	@Test
	void textFileGivesTypedColumnsFromItsHeader() throws Exception {
		// The first line gives the column types and the second the field names. Single-quoted
		// values lose their quotes, and the quoted dates are read as java.sql.Date values.
		File file = write("sales.txt", "string, int, double, date\n"
				+ "region, qty, amount, sold\n"
				+ "'West', 1, 2.5, '2024-01-05'\n"
				+ "'East', 3, 5, '2024-02-10'\n");
		DataSheet sheet = new TextFileDataSource(file.getPath()).getDataSheet();
		assertArrayEquals(new String[] { "region", "qty", "amount", "sold" }, sheet.getFieldNames());
		assertArrayEquals(new int[] { Types.VARCHAR, Types.INTEGER, Types.DOUBLE, Types.DATE },
				sheet.getOriginalDataTypes());
		// The amount 5 in the file is expected as 5.0 because its column is typed double.
		assertRows(sheet, new Object[] { "West", 1, 2.5, Date.valueOf("2024-01-05") },
				new Object[] { "East", 3, 5.0, Date.valueOf("2024-02-10") });
	}

	@Test
	void xmlQueryKeepsTheElementsMeetingItsCondition() throws Exception {
		File file = write("sales.xml", "<sales>"
				+ "<sale region='West'><product>pen</product><amount>2.5</amount></sale>"
				+ "<sale region='East'><product>ink</product><amount>5</amount></sale>"
				+ "<sale region='West'><product>pad</product><amount>6</amount></sale>"
				+ "</sales>");
		XMLFieldInfo product = new XMLFieldInfo(new String[] { "sales", "sale", "product" });
		XMLFieldInfo amount = new XMLFieldInfo(new String[] { "sales", "sale", "amount" });
		amount.setElementDataType("double");
		XMLFieldInfo region = new XMLFieldInfo(new String[] { "sales", "sale" }, "region");
		// Selects product and amount. The condition keeps only sales with region West and amount
		// over 3: the first West sale fails on 2.5, East fails on region, and only the pad sale at
		// 6 passes.
		XMLFileQueryInfo info = new XMLFileQueryInfo(file.getPath(), new XMLFieldInfo[] { product, amount },
				"/sales/sale/@region = 'West' and /sales/sale/amount > 3", new XMLFieldInfo[] { region, amount });
		DataSheet sheet = new XmlQueryDataSource(info).getDataSheet();
		// Only the first two types are checked; the row below holds a third value, the region,
		// after product and amount.
		assertArrayEquals(new int[] { Types.VARCHAR, Types.DOUBLE }, Arrays.copyOf(sheet.getOriginalDataTypes(), 2));
		assertRows(sheet, new Object[] { "pad", 6.0, "West" });
	}

	@Test
	void excelSheetGivesItsHeaderAndCellTypes() throws Exception {
		File file = new File(dir, "sales.xls");
		// Both the workbook and the stream are closed by try-with-resources once the sheet has
		// been written.
		try (HSSFWorkbook book = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
			Sheet sheet = book.createSheet("Data");
			// Row 0 becomes the header. Numbers are stored as doubles, since a spreadsheet cell
			// has no separate integer type.
			Object[][] cells = { { "region", "qty" }, { "West", 1.0 }, { "East", 3.0 } };
			for (int r = 0; r < cells.length; r++) {
				Row row = sheet.createRow(r);
				for (int c = 0; c < cells[r].length; c++) {
					if (cells[r][c] instanceof String)
						row.createCell(c).setCellValue((String) cells[r][c]);
					else
						row.createCell(c).setCellValue((Double) cells[r][c]);
				}
			}
			book.write(out);
		}
		ExcelFileInfo info = new ExcelFileInfo(file.getPath(), "Data", 0, 0, -1, -1, false, true, false);
		DataSheet sheet = new ExcelDataSource(info).getDataSheet();
		// whole numbers read as integers
		assertArrayEquals(new String[] { "region", "qty" }, sheet.getFieldNames());
		assertArrayEquals(new int[] { Types.VARCHAR, Types.INTEGER }, sheet.getOriginalDataTypes());
		assertRows(sheet, new Object[] { "West", 1 }, new Object[] { "East", 3 });
	}

	@Test
	void classFileGivesTheRowsOfItsResultSet() throws Exception {
		// The source is given only the fully qualified class name and builds the data source from
		// it.
		DataSheet sheet = new ClassFileDataSource(SalesClassDataSource.class.getName()).getDataSheet();
		assertArrayEquals(new String[] { "region", "qty" }, sheet.getFieldNames());
		assertArrayEquals(new int[] { Types.VARCHAR, Types.INTEGER }, sheet.getOriginalDataTypes());
		assertRows(sheet, new Object[] { "West", 1 }, new Object[] { "East", 3 });
	}
}
