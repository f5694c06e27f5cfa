package sellerio.ChartAPI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.applet.Applet;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

import com.flagstone.transform.Movie;
import com.flagstone.transform.MovieHeader;

import sellerio.util.IChartTypeConstants;

/**
 * Job 3: a chart is exported in each format that QbChart.export offers, each output readable as
 * what it claims to be; invalid arguments are refused with IllegalArgumentException.
 */
class QbChartExportTest {

	@TempDir
	Path dir;

	static final int W = 400, H = 300;

	@BeforeAll
	static void headless() {
		System.setProperty("java.awt.headless", "true");
		QbChart.setForExportOnly(true);
		QbChart.setEspressManagerUsed(false);
	}

	private static byte[] export(int format) throws Exception {
		QbChart chart = QbChartSaveLoadTest.salesChart(IChartTypeConstants.COL);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		chart.export(format, out, W, H);
		assertTrue(out.size() > 0, "format " + format + " wrote nothing");
		return out.toByteArray();
	}

	@Test
	void imagesDecodeAtTheExportSize() throws Exception {
		for (int format : new int[] { QbChart.GIF, QbChart.JPEG, QbChart.PNG, QbChart.BMP }) {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(export(format)));
			assertNotNull(img, "format " + format);
			assertEquals(W, img.getWidth());
			assertEquals(H, img.getHeight());
		}
	}

	@Test
	void wmfIsAPlaceableMetafileOfWholeRecords() throws Exception {
		ByteBuffer b = ByteBuffer.wrap(export(QbChart.WMF)).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(0x9AC6CDD7, b.getInt(0));
		assertEquals(W, b.getShort(10));
		assertEquals(H, b.getShort(12));
		int pos = 22 + 18; // placeable header, then the metafile header
		int records = 0, function;
		do {
			int size = b.getInt(pos);
			function = b.getShort(pos + 4) & 0xffff;
			pos += size * 2;
			records++;
		} while (function != 0);
		assertEquals(b.capacity(), pos);
		assertTrue(records > 5);
	}

	@Test
	void svgPdfAndFlashAreWhatTheyClaim() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document svg = factory.newDocumentBuilder().parse(new ByteArrayInputStream(export(QbChart.SVG)));
		assertEquals("svg", svg.getDocumentElement().getLocalName() == null
				? svg.getDocumentElement().getTagName() : svg.getDocumentElement().getLocalName());

		assertTrue(new String(export(QbChart.PDF), 0, 5, StandardCharsets.ISO_8859_1).equals("%PDF-"));

		Movie movie = new Movie();
		movie.decodeFromStream(new ByteArrayInputStream(export(QbChart.FLASH)));
		MovieHeader header = (MovieHeader) movie.getObjects().get(0);
		assertEquals(W * 20, header.getFrameSize().getWidth());
		assertTrue(header.getFrameCount() >= 1);
	}

	@Test
	void excelHoldsTheData() throws Exception {
		try (HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(export(QbChart.EXCEL)))) {
			Sheet data = book.getSheet("Data");
			assertEquals("Sales", data.getRow(0).getCell(2).getStringCellValue());
			assertEquals(120.5, data.getRow(1).getCell(2).getNumericCellValue(), 1e-9);
			assertEquals(1, book.getSheet("Chart").getDrawingPatriarch().getChildren().size());
		}
	}

	@Test
	void dataExportsAsTextAndXml() throws Exception {
		QbChart chart = QbChartSaveLoadTest.salesChart(IChartTypeConstants.COL);
		File txt = dir.resolve("data.txt").toFile();
		chart.exportDataFile(txt.getPath(), 1, 0);
		String text = new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8);
		assertTrue(text.contains("East") && text.contains("95.25"), text);

		File xml = dir.resolve("data.xml").toFile();
		chart.exportDataFile(xml.getPath(), 1, 1);
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
		assertTrue(doc.getDocumentElement().getTextContent().contains("West"));
	}

	@Test
	void invalidArgumentsAreRefused() {
		QbChart chart = QbChartSaveLoadTest.salesChart(IChartTypeConstants.COL);
		// a row whose sales value is text, not a number
		assertThrows(IllegalArgumentException.class,
				() -> chart.gethInputData().addRow(i -> i == 3 ? "many" : "East"));
		// a template must be a .tpl file
		assertThrows(IllegalArgumentException.class, () -> new QbChart((Applet) null, QbChart.VIEW2D,
				IChartTypeConstants.COL, new DbData(new String[] { "string", "double" }, new String[] { "a", "b" },
						new String[][] { { "x", "1" } }), new ColInfo(-1, 0, -1, 1), "style.cht"));
	}
}
