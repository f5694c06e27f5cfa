package sellerio.reportdesigner.PageViewer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.QbGraphics;
import sellerio.util.internal.Graphics2DTool;

/**
 * A page file as the report's pages are written (PageBufferGraphics: QbGraphics's drawing list in
 * a page record), holding a circular radar grid (command 33, the polygon cut by the circle), is
 * read and drawn by both page viewers (AWT and Swing).
 */
class PageFileTest {

	@TempDir
	File dir;

	/** Writes dir/radar_0.page: one page, one section, the last; returns its base name. */
	private String writePage() throws Exception {
		ByteArrayOutputStream drawing = new ByteArrayOutputStream();
		QbGraphics g = new QbGraphics(200, 200, new DataOutputStream(drawing));
		g.setColor(Color.blue);
		// a square cut by a circle of radius 60 about (100, 100), as RadarChart2D draws its grid
		Polygon square = new Polygon(new int[] { 50, 150, 150, 50 }, new int[] { 50, 50, 150, 150 }, 4);
		Graphics2DTool.drawIntersect(g, square, new Ellipse2D.Double(40, 40, 120, 120), 3);
		g.done();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "radar_0.page"))) {
			out.write(pageRecord(drawing.toByteArray()));
		}
		return new File(dir, "radar").getPath();
	}

	/** The page file around a drawing list: one page, one section, the last. */
	private static byte[] pageRecord(byte[] drawing) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(2);
		out.writeInt(1);
		out.writeInt(0);
		out.write(drawing);
		out.writeInt(0);
		out.writeBoolean(true);
		return bytes.toByteArray();
	}

	private static BufferedImage blank() {
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 200, 200);
		return image;
	}

	@Test
	void aCircularRadarWrittenByQbGraphicsIsDrawnByBothPageViewers() throws Exception {
		// the page file is read here, not through a report server
		ServerMessage.useServer = false;
		String base = writePage();

		BufferedImage awt = blank();
		ReportInfo info = new ReportInfo(base, 1, 1);
		new Report(null, info).draw(info, awt.createGraphics());

		BufferedImage swing = blank();
		sellerio.reportdesigner.PageViewer.swing.ReportInfo swingInfo =
				new sellerio.reportdesigner.PageViewer.swing.ReportInfo(base, 1, 1);
		new sellerio.reportdesigner.PageViewer.swing.Report(null, swingInfo).draw(swingInfo, swing.createGraphics());

		for (BufferedImage image : new BufferedImage[] { awt, swing }) {
			// the square's top edge lies in the circle and is drawn; its corner lies outside
			assertEquals(Color.blue.getRGB(), image.getRGB(100, 50));
			assertEquals(Color.white.getRGB(), image.getRGB(52, 52));
		}
	}

	@Test
	void aCellWithoutItsTopBorderIsDrawnWithoutItByBothPageViewers() throws Exception {
		ServerMessage.useServer = false;
		ByteArrayOutputStream drawing = new ByteArrayOutputStream();
		QbGraphics g = new QbGraphics(200, 200, new DataOutputStream(drawing));
		g.drawCellWithRoundCornersBySegments(50, 50, 0, new boolean[4], 100, 100, Color.red, null, 1, false, true,
				new float[] { 2, 2, 2, 2 });
		g.done();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "cell_0.page"))) {
			out.write(pageRecord(drawing.toByteArray()));
		}
		String base = new File(dir, "cell").getPath();
		BufferedImage awt = blank();
		ReportInfo info = new ReportInfo(base, 1, 1);
		new Report(null, info).draw(info, awt.createGraphics());
		BufferedImage swing = blank();
		sellerio.reportdesigner.PageViewer.swing.ReportInfo swingInfo =
				new sellerio.reportdesigner.PageViewer.swing.ReportInfo(base, 1, 1);
		new sellerio.reportdesigner.PageViewer.swing.Report(null, swingInfo).draw(swingInfo, swing.createGraphics());
		for (BufferedImage image : new BufferedImage[] { awt, swing }) {
			assertEquals(Color.white.getRGB(), image.getRGB(100, 50));
			assertEquals(Color.red.getRGB(), image.getRGB(100, 150));
		}
	}

	@Test
	void anImageReadFromAZipIsDrawnWholeByTheAwtPageViewer() throws Exception {
		ServerMessage.useServer = false;
		// a noise image (its PNG far larger than one read from a zip returns), then a red square
		BufferedImage noise = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		Random random = new Random(1);
		for (int x = 0; x < 100; x++) {
			for (int y = 0; y < 100; y++) {
				noise.setRGB(x, y, random.nextInt());
			}
		}
		noise.setRGB(10, 10, Color.green.getRGB());
		ByteArrayOutputStream drawing = new ByteArrayOutputStream();
		QbGraphics g = new QbGraphics(200, 200, new DataOutputStream(drawing));
		g.drawImage(noise, 0, 0, null);
		g.setColor(Color.red);
		g.fillRect(120, 120, 50, 50);
		g.done();
		File zip = new File(dir, "pages.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("image_0.page"));
			out.write(pageRecord(drawing.toByteArray()));
		}

		BufferedImage awt = blank();
		ReportInfo info = new ReportInfo("zip:" + zip.getPath() + "?image", 1, 1);
		new Report(null, info).draw(info, awt.createGraphics());
		assertEquals(Color.green.getRGB(), awt.getRGB(10, 10));
		assertEquals(Color.red.getRGB(), awt.getRGB(150, 150));
	}
}
