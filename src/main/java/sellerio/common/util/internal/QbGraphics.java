package sellerio.common.util.internal;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.AttributedCharacterIterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

/**
 * A Graphics that records what is drawn on one page as the drawing commands of a page file, which
 * the page viewer reads back (ReportInfo) and replays (Report): a short command number followed by
 * its operands, coordinates as shorts in page pixels; done() ends the list with command 0.
 * Drawing that has no command (XOR mode, copying areas) is not recorded.
 */
public class QbGraphics extends Graphics implements IQbGraphics {

	private static final Logger LOGGER = Logger.getLogger(QbGraphics.class.getName());

	/** Measures text for the layout, as a screen graphics would. */
	private static final Graphics2D MEASURE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();

	private final int width;
	private final int height;
	private final DataOutputStream out;
	/** The graphics that this one was created from, or null. */
	private final QbGraphics parent;

	private Color color = Color.black;
	private Font font = new Font("Dialog", Font.PLAIN, 12);
	private Rectangle clip;
	private int translateX;
	private int translateY;

	/**
	 * @param width the page width in pixels
	 * @param height the page height in pixels
	 * @param out where the commands go; null to draw nowhere
	 */
	public QbGraphics(int width, int height, DataOutputStream out) {
		this.width = width;
		this.height = height;
		this.out = out;
		this.parent = null;
	}

	/**
	 * For the chart server's viewers (CreateChartSlave): update names the parts of the chart that
	 * the viewer asks to have drawn again; every part is recorded, so each of them is.
	 */
	public QbGraphics(int width, int height, DataOutputStream out, boolean[] update) {
		this(width, height, out);
	}

	private QbGraphics(QbGraphics parent) {
		this.width = parent.width;
		this.height = parent.height;
		this.out = parent.out;
		this.parent = parent;
		this.color = parent.color;
		this.font = parent.font;
		this.clip = parent.clip;
	}

	/**
	 * Ends the page's drawing list.
	 */
	public void done() {
		command(0);
		try {
			if (out != null) {
				out.flush();
			}
		} catch (IOException ex) {
			LOGGER.log(Level.WARNING, "Failed to write the page", ex);
		}
	}

	// ---- writing ----

	private interface Operands {
		void write(DataOutputStream out) throws IOException;
	}

	private void command(int command) {
		command(command, o -> { });
	}

	private void command(int command, Operands operands) {
		if (out == null) {
			return;
		}
		try {
			out.writeShort(command);
			operands.write(out);
		} catch (IOException ex) {
			LOGGER.log(Level.WARNING, "Failed to write drawing command " + command, ex);
		}
	}

	private static void writeShorts(DataOutputStream o, int... values) throws IOException {
		for (int v : values) {
			o.writeShort(v);
		}
	}

	private static void writeArray(DataOutputStream o, int[] values, int n) throws IOException {
		o.writeShort(n);
		for (int i = 0; i < n; i++) {
			o.writeShort(values[i]);
		}
	}

	private static int rgb(Color c) {
		return c == null ? 0 : c.getRGB();
	}

	// ---- Graphics ----

	@Override
	public Graphics create() {
		return new QbGraphics(this);
	}

	/**
	 * A graphics made by create() gives its translation, colour and font back to the one that it
	 * was made from, whose drawing goes on in the same list.
	 */
	@Override
	public void dispose() {
		if (parent == null) {
			return;
		}
		if (translateX != 0 || translateY != 0) {
			translate(-translateX, -translateY);
		}
		if (!parent.color.equals(color)) {
			parent.setColor(parent.color);
		}
		if (!parent.font.equals(font)) {
			parent.setFont(parent.font);
		}
		if (clip != parent.clip) {
			parent.setClip(parent.clip);
		}
	}

	@Override
	public void translate(int x, int y) {
		translateX += x;
		translateY += y;
		if (clip != null) {
			clip = new Rectangle(clip.x - x, clip.y - y, clip.width, clip.height);
		}
		command(17, o -> writeShorts(o, x, y));
	}

	@Override
	public Color getColor() {
		return color;
	}

	@Override
	public void setColor(Color c) {
		if (c == null) {
			return;
		}
		color = c;
		command(15, o -> o.writeInt(c.getRGB()));
	}

	@Override
	public void setPaintMode() {
	}

	@Override
	public void setXORMode(Color c) {
	}

	@Override
	public Font getFont() {
		return font;
	}

	@Override
	public void setFont(Font f) {
		if (f == null) {
			return;
		}
		font = f;
		command(16, o -> {
			o.writeUTF(f.getName());
			writeShorts(o, f.getStyle(), f.getSize());
		});
	}

	@Override
	public FontMetrics getFontMetrics(Font f) {
		synchronized (MEASURE) {
			return MEASURE.getFontMetrics(f);
		}
	}

	/**
	 * Without a clip, the page.
	 */
	@Override
	public Rectangle getClipBounds() {
		if (clip == null) {
			return new Rectangle(-translateTotalX(), -translateTotalY(), width, height);
		}
		return new Rectangle(clip);
	}

	@Override
	public void clipRect(int x, int y, int width, int height) {
		Rectangle r = new Rectangle(x, y, width, height);
		setClip(clip == null ? r : clip.intersection(r));
	}

	@Override
	public void setClip(int x, int y, int width, int height) {
		setClip(new Rectangle(x, y, width, height));
	}

	@Override
	public Shape getClip() {
		return clip == null ? null : new Rectangle(clip);
	}

	@Override
	public void setClip(Shape shape) {
		if (shape == null) {
			clip = null;
			command(39);
			return;
		}
		Rectangle r = shape.getBounds();
		clip = r;
		command(38, o -> {
			o.writeInt(r.x);
			o.writeInt(r.y);
			o.writeInt(r.width);
			o.writeInt(r.height);
		});
	}

	private int translateTotalX() {
		return translateX + (parent == null ? 0 : parent.translateTotalX());
	}

	private int translateTotalY() {
		return translateY + (parent == null ? 0 : parent.translateTotalY());
	}

	@Override
	public void copyArea(int x, int y, int width, int height, int dx, int dy) {
	}

	@Override
	public void clearRect(int x, int y, int width, int height) {
		command(1, o -> writeShorts(o, x, y, width, height));
	}

	@Override
	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		command(2, o -> writeShorts(o, x, y, width, height, startAngle, arcAngle));
	}

	@Override
	public void drawLine(int x1, int y1, int x2, int y2) {
		command(3, o -> writeShorts(o, x1, y1, x2, y2));
	}

	@Override
	public void drawOval(int x, int y, int width, int height) {
		command(4, o -> writeShorts(o, x, y, width, height));
	}

	@Override
	public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		command(5, o -> {
			writeArray(o, xPoints, nPoints);
			writeArray(o, yPoints, nPoints);
			o.writeShort(nPoints);
		});
	}

	@Override
	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
		command(6, o -> {
			writeArray(o, xPoints, nPoints);
			writeArray(o, yPoints, nPoints);
			o.writeShort(nPoints);
		});
	}

	@Override
	public void drawRect(int x, int y, int width, int height) {
		command(7, o -> writeShorts(o, x, y, width, height));
	}

	@Override
	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		command(8, o -> writeShorts(o, x, y, width, height, arcWidth, arcHeight));
	}

	@Override
	public void drawString(String str, int x, int y) {
		command(9, o -> {
			o.writeUTF(str);
			writeShorts(o, x, y);
		});
	}

	@Override
	public void drawString(AttributedCharacterIterator iterator, int x, int y) {
		StringBuilder sb = new StringBuilder();
		for (char c = iterator.first(); c != AttributedCharacterIterator.DONE; c = iterator.next()) {
			sb.append(c);
		}
		drawString(sb.toString(), x, y);
	}

	@Override
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		command(10, o -> writeShorts(o, x, y, width, height, startAngle, arcAngle));
	}

	@Override
	public void fillOval(int x, int y, int width, int height) {
		command(11, o -> writeShorts(o, x, y, width, height));
	}

	@Override
	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		command(12, o -> {
			writeArray(o, xPoints, nPoints);
			writeArray(o, yPoints, nPoints);
			o.writeShort(nPoints);
		});
	}

	@Override
	public void fillRect(int x, int y, int width, int height) {
		command(13, o -> writeShorts(o, x, y, width, height));
	}

	@Override
	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		command(14, o -> writeShorts(o, x, y, width, height, arcWidth, arcHeight));
	}

	@Override
	public void draw3DRect(int x, int y, int width, int height, boolean raised) {
		command(18, o -> {
			writeShorts(o, x, y, width, height);
			o.writeBoolean(raised);
		});
	}

	@Override
	public void fill3DRect(int x, int y, int width, int height, boolean raised) {
		command(19, o -> {
			writeShorts(o, x, y, width, height);
			o.writeBoolean(raised);
		});
	}

	/**
	 * Fills a shape, kept as its outline's path.
	 */
	public void fill(Shape shape) {
		command(36, o -> {
			float[] coords = new float[6];
			for (PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next()) {
				int seg = it.currentSegment(coords);
				int points;
				switch (seg) {
				case PathIterator.SEG_MOVETO:
				case PathIterator.SEG_LINETO:
					points = 1;
					break;
				case PathIterator.SEG_QUADTO:
					points = 2;
					break;
				case PathIterator.SEG_CUBICTO:
					points = 3;
					break;
				default: // SEG_CLOSE: the viewer's path is filled closed
					continue;
				}
				o.writeInt(seg);
				for (int i = 0; i < points * 2; i++) {
					o.writeFloat(coords[i]);
				}
			}
			o.writeInt(-1);
		});
	}

	// ---- images ----

	@Override
	public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
		int w = img.getWidth(observer);
		int h = img.getHeight(observer);
		if (w < 0 || h < 0) {
			return false;
		}
		return drawImage(img, x, y, w, h, observer);
	}

	@Override
	public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
		return drawImage(img, x, y, width, height, null, observer);
	}

	@Override
	public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
		int w = img.getWidth(observer);
		int h = img.getHeight(observer);
		if (w < 0 || h < 0) {
			return false;
		}
		return drawImage(img, x, y, w, h, bgcolor, observer);
	}

	/**
	 * The image is kept as PNG bytes (command 24), stretched over the rectangle.
	 */
	@Override
	public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor,
			ImageObserver observer) {
		byte[] png = toPNG(img, bgcolor, observer);
		if (png == null) {
			return false;
		}
		drawImage(png, 1, x, y, width, height);
		return true;
	}

	@Override
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2,
			int sy2, ImageObserver observer) {
		return drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null, observer);
	}

	@Override
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2,
			int sy2, Color bgcolor, ImageObserver observer) {
		int w = Math.abs(sx2 - sx1);
		int h = Math.abs(sy2 - sy1);
		if (w == 0 || h == 0) {
			return false;
		}
		BufferedImage part = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = part.createGraphics();
		g.drawImage(img, 0, 0, w, h, sx1, sy1, sx2, sy2, bgcolor, observer);
		g.dispose();
		return drawImage(part, Math.min(dx1, dx2), Math.min(dy1, dy2), Math.abs(dx2 - dx1),
				Math.abs(dy2 - dy1), null, observer);
	}

	private static byte[] toPNG(Image img, Color bgcolor, ImageObserver observer) {
		int w = img.getWidth(observer);
		int h = img.getHeight(observer);
		if (w <= 0 || h <= 0) {
			return null;
		}
		BufferedImage buffer = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = buffer.createGraphics();
		if (bgcolor != null) {
			g.setColor(bgcolor);
			g.fillRect(0, 0, w, h);
		}
		g.drawImage(img, 0, 0, observer);
		g.dispose();
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ImageIO.write(buffer, "png", bytes);
			return bytes.toByteArray();
		} catch (IOException ex) {
			LOGGER.log(Level.WARNING, "Failed to encode an image", ex);
			return null;
		}
	}

	// ---- IQbGraphics ----

	@Override
	public void setCompositeSrcOver(float ar) {
		command(22, o -> o.writeFloat(ar));
	}

	@Override
	public void setOriginalComposite() {
		command(23);
	}

	@Override
	public void fillIntersect(Polygon polygon, double x, double y, double w) {
		command(32, o -> {
			writeArray(o, polygon.xpoints, polygon.npoints);
			writeArray(o, polygon.ypoints, polygon.npoints);
			o.writeShort(polygon.npoints);
			o.writeDouble(x);
			o.writeDouble(y);
			o.writeDouble(w);
		});
	}

	/**
	 * Written as ReportInfo reads command 33: the polygon, then x, y and width of the circle and
	 * the border's thickness.
	 */
	@Override
	public void drawIntersect(Polygon polygon, double x, double y, double w, int thickness) {
		command(33, o -> {
			writeArray(o, polygon.xpoints, polygon.npoints);
			writeArray(o, polygon.ypoints, polygon.npoints);
			o.writeShort(polygon.npoints);
			o.writeDouble(x);
			o.writeDouble(y);
			o.writeDouble(w);
			o.writeShort(thickness);
		});
	}

	/**
	 * Text turned about its hook point (command 20).
	 */
	@Override
	public void drawRotateString(String name, Font far, boolean isJava2DRotate, Color color, float textAngle,
			int x, int y) {
		command(20, o -> {
			o.writeUTF(name);
			o.writeUTF(far.getName());
			writeShorts(o, far.getStyle(), far.getSize());
			o.writeBoolean(isJava2DRotate);
			o.writeInt(rgb(color));
			o.writeFloat(textAngle);
			writeShorts(o, x, y);
		});
	}

	/**
	 * One line of a cell's text (command 40).
	 */
	@Override
	public void drawRotateString2(String name, Font far, Color color, int x, int y, int w, int h, short align,
			short valign, boolean isUnderline, double angle, int length, int index) {
		command(40, o -> {
			o.writeUTF(name);
			o.writeUTF(far.getName());
			writeShorts(o, far.getStyle(), far.getSize());
			o.writeInt(rgb(color));
			writeShorts(o, x, y);
			o.writeInt(w);
			o.writeInt(h);
			writeShorts(o, align, valign);
			o.writeBoolean(isUnderline);
			o.writeDouble(angle);
			o.writeInt(length);
			o.writeInt(index);
		});
	}

	/** Marks the chart's part of a PDF page; a page file has no such parts. */
	@Override
	public void setChartTab() {
	}

	/** Marks the table's part of a PDF page; a page file has no such parts. */
	@Override
	public void setTableTab() {
	}

	/** Marks the legend's part of a PDF page; a page file has no such parts. */
	@Override
	public void setLegendTab() {
	}

	/** Ends a marked part of a PDF page; a page file has no such parts. */
	@Override
	public void setEndTab() {
	}

	/**
	 * An image read from a URL when the page is shown (command 21).
	 */
	@Override
	public void drawImage(URL imgURL, int displayOption, int x, int y, int imageWidth, int imageHeight) {
		command(21, o -> {
			o.writeUTF(imgURL.toString());
			writeShorts(o, displayOption, x, y, imageWidth, imageHeight);
		});
	}

	/**
	 * An image kept in the page as its bytes (command 24).
	 */
	@Override
	public void drawImage(byte[] imgData, int displayOption, int x, int y, int imageWidth, int imageHeight) {
		if (imgData == null) {
			return;
		}
		command(24, o -> {
			o.writeInt(imgData.length);
			o.write(imgData);
			writeShorts(o, displayOption, x, y, imageWidth, imageHeight);
		});
	}

	/**
	 * Text placed in a box of the given width from the current origin, left, centred (0) or right
	 * (2) after the alignment; with notDraw nothing is drawn.
	 */
	@Override
	public void drawString(String text, int width, int align, short hpadding, int vAlignment, boolean notDraw) {
		if (notDraw) {
			return;
		}
		command(30, o -> {
			o.writeUTF(text);
			writeShorts(o, hpadding, width - 2 * hpadding, align, 0);
			o.writeBoolean(false);
		});
	}

	/**
	 * A line of rich text: text pieces {text, font, colour, underline} and images {PNG bytes, width,
	 * height} side by side from (left, top) (command 31).
	 */
	@Override
	public void drawSegment(Object[] arObj, int left, int top) {
		command(31, o -> {
			o.writeShort(arObj.length);
			for (Object element : arObj) {
				Object[] seg = (Object[]) element;
				if (seg.length == 4) {
					Font f = (Font) seg[1];
					o.writeShort(0);
					o.writeUTF((String) seg[0]);
					o.writeUTF(f.getName());
					writeShorts(o, f.getStyle(), f.getSize());
					o.writeInt(rgb((Color) seg[2]));
					o.writeBoolean(((Boolean) seg[3]).booleanValue());
				} else {
					byte[] image = (byte[]) seg[0];
					o.writeShort(1);
					o.writeInt(image == null ? -1 : image.length);
					if (image != null) {
						o.write(image);
					}
					writeShorts(o, ((Number) seg[1]).intValue(), ((Number) seg[2]).intValue());
				}
			}
			writeShorts(o, left, top);
		});
	}

	@Override
	public void setGradientPaint(int x1, int y1, Color color1, int x2, int y2, Color color2, boolean cyclic) {
		command(34, o -> {
			writeShorts(o, x1, y1);
			o.writeInt(rgb(color1));
			writeShorts(o, x2, y2);
			o.writeInt(rgb(color2));
			o.writeBoolean(cyclic);
		});
	}

	/**
	 * A fill pattern of the given kind (QbPattern's pattern type) in the given colour.
	 */
	@Override
	public void setTexturePaint(int patternType, Color textColor) {
		command(35, o -> {
			o.writeInt(patternType);
			o.writeInt(rgb(textColor));
		});
	}

	@Override
	public void setBasicStroke(float lineWidth, int lineCap, int joinStyle, float miterlimit, float[] sourceDash,
			float phase) {
		command(27, o -> {
			o.writeFloat(lineWidth);
			o.writeInt(lineCap);
			o.writeInt(joinStyle);
			o.writeFloat(miterlimit);
			o.writeBoolean(sourceDash != null);
			if (sourceDash != null) {
				o.writeInt(sourceDash.length);
				for (float d : sourceDash) {
					o.writeFloat(d);
				}
			}
			o.writeFloat(phase);
		});
	}

	@Override
	public void drawArc2D(float x, float y, float width, float height, float start, float extent, int type) {
		command(26, o -> {
			o.writeFloat(x);
			o.writeFloat(y);
			o.writeFloat(width);
			o.writeFloat(height);
			o.writeFloat(start);
			o.writeFloat(extent);
			o.writeInt(type);
		});
	}

	/**
	 * A table cell with its background, borders and rounded corners (command 37); the arguments are
	 * given as ReportGraphics gives them: the border colour, the background colour, the grid style,
	 * whether the top and the bottom are drawn, and the thickness of each side (top, right, bottom,
	 * left).
	 */
	@Override
	public void drawCellWithRoundCornersBySegments(float x, float y, int cornerRadius, boolean[] corners,
			float width, float height, Color borderColor, Color bgColor, int gridStyle, boolean drawTop,
			boolean drawBottom, float[] borderThickness) throws Exception {
		command(37, o -> {
			o.writeFloat(x);
			o.writeFloat(y);
			o.writeInt(cornerRadius);
			IOUtil.writeBooleans(o, corners);
			o.writeFloat(width);
			o.writeFloat(height);
			o.writeInt(rgb(borderColor));
			o.writeInt(rgb(bgColor));
			o.writeInt(gridStyle);
			o.writeBoolean(drawTop);
			o.writeBoolean(drawBottom);
			for (int i = 0; i < 4; i++) {
				o.writeInt(borderThickness == null ? 0 : (int) borderThickness[i]);
			}
		});
	}
}
