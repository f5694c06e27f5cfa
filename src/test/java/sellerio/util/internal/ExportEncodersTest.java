/*
 * Draws one 120 by 80 test picture, runs it through each export encoder, then reads each output
 * back and checks its header, size and sample pixels. GIF, BMP, PNG and JPEG are decoded with
 * ImageIO; the WMF test walks the metafile records by hand; the Flash tests decode the movie with
 * the Flagstone Transform library and inspect its tags. The same draw method feeds the image, the
 * WMF graphics and the first Flash test.
 */
package sellerio.util.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import com.flagstone.transform.Event;
import com.flagstone.transform.Movie;
import com.flagstone.transform.MovieHeader;
import com.flagstone.transform.MovieTag;
import com.flagstone.transform.action.GetUrl;
import com.flagstone.transform.button.ButtonShape;
import com.flagstone.transform.button.ButtonState;
import com.flagstone.transform.button.DefineButton2;
import com.flagstone.transform.datatype.Bounds;
import com.flagstone.transform.shape.DefineShape3;
import com.flagstone.transform.text.DefineTextField;

import sellerio.common.util.flash.FlashGraphics;
import sellerio.util.HyperLink;
import sellerio.util.gif.GifEncoder;
import sellerio.util.gif.GifEncoder87a;

/**
 * The encoders that ExportChart hands a drawn chart to, each on a picture of its own, as
 * ExportChart calls them: the image encoders (GIF with and without a transparent colour, BMP, JPEG,
 * PNG) on the chart's image, and the graphics that the chart draws itself into for WMF and Flash.
 * Each output reads back as what it claims to be.
 */
class ExportEncodersTest {

	/**
	 * Picture size in pixels; the Flash test expects 20 times these values, since the movie
	 * measures in twips.
	 */
	static final int W = 120, H = 80;

	/** White, with a red box and a blue line in the part from (10, 10) to (110, 70). */
	private static BufferedImage picture() {
		BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		draw(g);
		g.dispose();
		return img;
	}

	private static void draw(Graphics g) {
		g.setColor(Color.white);
		g.fillRect(0, 0, W, H);
		g.setColor(Color.red);
		// The red box covers pixels 20 to 49 each way, so (30, 30) is the red probe used by the
		// image checks.
		g.fillRect(20, 20, 30, 30);
		g.setColor(Color.blue);
		g.drawLine(60, 15, 100, 65);
		g.setFont(new Font("Dialog", Font.PLAIN, 10));
		g.drawString("Sales", 60, 30);
	}

	/**
	 * ImageIO.read returns null when no installed reader recognises the bytes, so the null check
	 * catches invalid output before the size checks.
	 */
	private static BufferedImage decode(byte[] b) throws Exception {
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(b));
		assertNotNull(img);
		assertEquals(W, img.getWidth());
		assertEquals(H, img.getHeight());
		return img;
	}

	@Test
	void imagesDecodeAsTheyWereDrawn() throws Exception {
		BufferedImage picture = picture();
		int outside = Color.yellow.getRGB();

		// GIF: the part of the chart from (10, 10) to (110, 70), the rest in the desktop colour
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Only the part from (10, 10) to (110, 70) is taken from the picture; pixels outside it,
		// such as (5, 5) and (115, 75), must come out yellow, while (15, 60) lies inside the part
		// but off the box and stays white.
		new GifEncoder87a(picture, W, H, 10, 10, 110, 70, outside).write(out);
		BufferedImage gif = decode(out.toByteArray());
		assertEquals("GIF87a", new String(out.toByteArray(), 0, 6, "US-ASCII"));
		assertEquals(Color.red.getRGB(), gif.getRGB(30, 30));
		assertEquals(Color.white.getRGB(), gif.getRGB(15, 60));
		assertEquals(outside, gif.getRGB(5, 5));
		assertEquals(outside, gif.getRGB(115, 75));

		// GIF with the desktop colour transparent
		out = new ByteArrayOutputStream();
		// This encoder covers the whole picture and, once white is set transparent, must write a
		// GIF89a file where the white pixel (5, 5) has alpha 0 while red stays opaque.
		GifEncoder transparent = new GifEncoder(picture, W, H, 0, 0, W, H, Color.white.getRGB(), out);
		transparent.setTransparentColor(Color.white);
		transparent.encode();
		gif = decode(out.toByteArray());
		assertEquals("GIF89a", new String(out.toByteArray(), 0, 6, "US-ASCII"));
		assertEquals(0, gif.getRGB(5, 5) >>> 24, "white is transparent");
		assertEquals(Color.red.getRGB(), gif.getRGB(30, 30));

		out = new ByteArrayOutputStream();
		new BMPEncoder(picture).write(out);
		BufferedImage bmp = decode(out.toByteArray());
		// BMP is lossless, so a grid of every 7th column and 3rd row must match the picture
		// exactly.
		for (int x = 0; x < W; x += 7)
			for (int y = 0; y < H; y += 3)
				assertEquals(picture.getRGB(x, y), bmp.getRGB(x, y), "BMP at " + x + "," + y);

		out = new ByteArrayOutputStream();
		ImageEncoder.encode(ImageEncoder.ExportFormat.PNG, picture, out, 100, false);
		BufferedImage png = decode(out.toByteArray());
		assertEquals(picture.getRGB(30, 30), png.getRGB(30, 30));
		assertEquals(picture.getRGB(80, 40), png.getRGB(80, 40));

		out = new ByteArrayOutputStream();
		// JPEG is lossy, so the red box is checked only loosely: red above 200, green and blue
		// under 60.
		ImageEncoder.encode(ImageEncoder.ExportFormat.JPEG, picture, out, 90);
		Color c = new Color(decode(out.toByteArray()).getRGB(30, 30));
		assertTrue(c.getRed() > 200 && c.getGreen() < 60 && c.getBlue() < 60, c.toString());
	}

	@Test
	void jpegOfAToolkitImageDecodesAsDrawn() throws Exception {
		// as ImgExportSlave hands it over: an image made from the chart's pixels, not a BufferedImage
		BufferedImage picture = picture();
		// The toolkit image is built from the picture's pixel source, so the encoder has to render
		// it into pixels itself.
		Image image = Toolkit.getDefaultToolkit().createImage(picture.getSource());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageEncoder.encode(ImageEncoder.ExportFormat.JPEG, image, out, 90);
		Color c = new Color(decode(out.toByteArray()).getRGB(30, 30));
		assertTrue(c.getRed() > 200 && c.getGreen() < 60 && c.getBlue() < 60, c.toString());
	}

	@Test
	void wmfIsAPlaceableMetafileOfWholeRecords() throws Exception {
		WMFGraphics g = new WMFGraphics(W, H);
		draw(g);
		g.drawOval(70, 40, 20, 10);
		g.fillPolygon(new int[] { 5, 15, 10 }, new int[] { 70, 70, 60 }, 3);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		g.write(out);
		g.dispose();

		// WMF values are little-endian; the first 22 bytes are the placeable header, with width
		// and height at byte offsets 10 and 12, and its checksum, the XOR of its first ten 16-bit
		// words, at offset 20.
		ByteBuffer b = ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(0x9AC6CDD7, b.getInt(0));
		assertEquals(W, b.getShort(10));
		assertEquals(H, b.getShort(12));
		int checksum = 0;
		for (int i = 0; i < 10; i++)
			checksum ^= b.getShort(2 * i) & 0xffff;
		assertEquals(checksum, b.getShort(20) & 0xffff);
		// the metafile header: the size of the file in words, after the placeable header
		assertEquals((b.capacity() - 22) / 2, b.getInt(22 + 6));
		// Records start after the 18-byte metafile header; each begins with its size in 16-bit
		// words as a 32-bit int, then a 16-bit function code, so the walk advances size * 2 bytes,
		// e.g. 10 bytes for a 5-word record.
		int pos = 22 + 18, records = 0, largest = 0, function;
		boolean text = false, polygon = false;
		do {
			int size = b.getInt(pos);
			function = b.getShort(pos + 4) & 0xffff;
			// The test counts these two codes as text records and 0x0324 as a polygon, so
			// drawString and fillPolygon must each leave a record.
			text |= function == 0x0521 || function == 0x0A32;
			polygon |= function == 0x0324;
			largest = Math.max(largest, size);
			pos += size * 2;
			records++;
		} while (function != 0);
		assertEquals(b.capacity(), pos, "the last record ends the file");
		assertEquals(largest, b.getInt(22 + 12), "the largest record");
		assertTrue(records > 10 && text && polygon, records + " records");
	}

	@Test
	void flashIsAMovieOfTheSize() throws Exception {
		FlashGraphics g = new FlashGraphics(W, H);
		g.setFrameRate(12f);
		Graphics2D g2 = g;
		draw(g2);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		g.export(out);
		g.dispose();

		Movie movie = new Movie();
		movie.decodeFromStream(new ByteArrayInputStream(out.toByteArray()));
		MovieHeader header = (MovieHeader) movie.getObjects().get(0);
		// Frame size is in twips, 20 per pixel: 120 by 80 pixels gives 2400 by 1600.
		assertEquals(W * 20, header.getFrameSize().getWidth());
		assertEquals(H * 20, header.getFrameSize().getHeight());
		assertEquals(12f, header.getFrameRate(), 1e-3);
		assertTrue(header.getFrameCount() >= 1);
		assertTrue(movie.getObjects().size() > 3, "shapes are placed in the movie");
	}

	@Test
	void flashShapesDrawnWithALinkAreButtonsThatOpenTheDrillDownAndShowTheTooltip() throws Exception {
		FlashGraphics g = new FlashGraphics(W, H);
		// as FlashEncoder sets it for a chart exported for drill-down through the servlet
		g.setDrillDown("/servlet/DrillDown", "sales.cht", null, false, new String[] { "East 1" });
		HyperLink link = new HyperLink();
		link.link = "Region$_$East$_$null$_$null$_$null$_$null$_$";
		link.target = "_blank";
		link.hint = "Region: East\nSales: 120.5";
		g.setToolTipsAndLink(link);
		g.fillRect(20, 20, 30, 30);
		g.resetToolTipsAndLink();
		g.fillRect(60, 20, 30, 30);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		g.export(out);

		Movie movie = new Movie();
		movie.decodeFromStream(new ByteArrayInputStream(out.toByteArray()));
		List<DefineButton2> buttons = new ArrayList<>();
		List<DefineTextField> fields = new ArrayList<>();
		for (MovieTag t : movie.getObjects()) {
			if (t instanceof DefineButton2)
				buttons.add((DefineButton2) t);
			if (t instanceof DefineTextField)
				fields.add((DefineTextField) t);
		}
		assertEquals(1, buttons.size(), "only the shape drawn with the link is a button");
		DefineButton2 button = buttons.get(0);
		assertEquals(1, button.getEvents().size());
		assertTrue(button.getEvents().get(0).getEvents().contains(Event.RELEASE));
		GetUrl url = (GetUrl) button.getEvents().get(0).getActions().get(0);
		// The expected URL carries the link as PARAM, prefixed by 1$_$, with each $ escaped as %24
		// and the space in the ARGV value as %20.
		assertEquals("/servlet/DrillDown?FILENAME=sales.cht&PARAM=1%24_%24Region%24_%24East%24_%24null%24_%24null"
				+ "%24_%24null%24_%24null%24_%24&ARGV=East%201", url.getUrl());
		assertEquals("_blank", url.getTarget());
		assertEquals(1, fields.size());
		assertEquals("Region: East\nSales: 120.5", fields.get(0).getInitialText());
		// The button's second shape is the tooltip text field, shown only in the OVER state.
		ButtonShape tip = button.getShapes().get(1);
		assertEquals(fields.get(0).getIdentifier(), tip.getIdentifier());
		assertEquals(List.of(ButtonState.OVER), new ArrayList<>(tip.getState()), "the tooltip shows while the mouse is over");
	}

	@Test
	void flashShapeIsClippedWhereTheClipWasSetUnderAMove() throws Exception {
		FlashGraphics g = new FlashGraphics(W, H);
		g.setColor(Color.red);
		// The clip is set after the translate, so it lies at (50, 10) to (70, 30) in picture space
		// and cuts the 40 by 40 box there.
		g.translate(50, 10);
		g.clipRect(0, 0, 20, 20);
		g.fillRect(0, 0, 40, 40);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		g.export(out);

		Movie movie = new Movie();
		movie.decodeFromStream(new ByteArrayInputStream(out.toByteArray()));
		List<Bounds> shapes = new ArrayList<>();
		for (MovieTag t : movie.getObjects())
			if (t instanceof DefineShape3)
				shapes.add(((DefineShape3) t).getBounds());
		assertEquals(1, shapes.size(), "the clipped box is drawn");
		// the clip (0, 0)-(20, 20) moved by (50, 10) ends the box at (70, 30), in twips
		Bounds b = shapes.get(0);
		// Bounds are in twips, so 70 and 30 pixels give 1400 and 600, with 20 twips, one pixel, of
		// slack.
		assertEquals(70 * 20, b.getMaxX(), 20);
		assertEquals(30 * 20, b.getMaxY(), 20);
	}
}
