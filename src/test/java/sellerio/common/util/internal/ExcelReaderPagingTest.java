/*
 * Writes a one-column sheet of six items with Apache POI, once with a header row and once without,
 * and reads it back through ExcelReader in pages of three rows. The pages together must give each
 * item once, in order, and never the header text.
 */
package sellerio.common.util.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sellerio.common.client.ServerMessage;

/** An Excel sheet read in pages, as a report reloads its Excel data. */
class ExcelReaderPagingTest {

	@TempDir
	Path dir;

	@Test
	void everyRowIsReadOnceInPagesOfThreeWithAndWithoutAHeader() throws Exception {
		boolean useServer = ServerMessage.useServer;
		// The static flag is restored in finally so other tests see its original value.
		ServerMessage.useServer = false;
		try {
			readInPages();
		} finally {
			ServerMessage.useServer = useServer;
		}
	}

	void readInPages() throws Exception {
		for (boolean header : new boolean[] { true, false }) {
			File file = dir.resolve("items" + header + ".xls").toFile();
			try (Workbook book = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
				Sheet sheet = book.createSheet("Items");
				if (header)
					sheet.createRow(0).createCell(0).setCellValue("ITEM");
				for (int i = 1; i <= 6; i++)
					sheet.createRow(sheet.getPhysicalNumberOfRows()).createCell(0).setCellValue("item" + i);
				book.write(out);
			}
			ExcelFileInfo info = new ExcelFileInfo(file.getPath(), "Items", 0, 0, -1, -1, false, header, false);
			List<Object> read = new ArrayList<Object>();
			// Pages start at 0, 3 and 6; the page at 6 lies past the six data rows and must add
			// nothing.
			for (int start = 0; start < 9; start += 3)
				for (Object row : new ExcelReader(info, start, 3).getData())
					read.add(((Vector<?>) row).get(0));
			assertEquals(List.of("item1", "item2", "item3", "item4", "item5", "item6"), read, "header " + header);
		}
	}
}
