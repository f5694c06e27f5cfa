package sellerio.common.util.internal;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.ImageObserver;
import java.text.AttributedCharacterIterator;

/**
 * A Graphics that draws in unzoomed page coordinates onto a graphics whose image was made at the
 * zoomed size: every coordinate and size is scaled by zoomX and zoomY, and so is the font, while
 * getFont and getFontMetrics keep answering in page units so that the layout of the page does not
 * change with the zoom. When the wrapped graphics is a Graphics2D the scale is set on it once, so
 * that a rotation that a caller applies to <code>g</code> directly (Java2DUtil) is in page units
 * too; otherwise the coordinates are scaled here.
 */
public class ZoomGraphics extends Graphics {

	/** The wrapped graphics that receives the drawing. */
	public Graphics g;

	/** The scale that this class applies to coordinates: 1 when the wrapped graphics scales. */
	private final double sx;
	private final double sy;
	/**
	 * The unzoomed font that getFont returns. The wrapped graphics holds the zoomed one.
	 */
	private Font font;

	/**
	 * @param g the graphics of the zoomed image
	 * @param width the page width in unzoomed pixels
	 * @param height the page height in unzoomed pixels
	 * @param zoomX the horizontal zoom factor
	 * @param zoomY the vertical zoom factor
	 */
	public ZoomGraphics(Graphics g, int width, int height, double zoomX, double zoomY) {
		this.g = g;
		// Until setFont is called, a non-2D graphics keeps its own font at its own size.
		this.font = g.getFont();
		if (g instanceof Graphics2D) {
			((Graphics2D) g).scale(zoomX, zoomY);
			sx = 1;
			sy = 1;
		} else {
			sx = zoomX;
			sy = zoomY;
		}
		// drawing is kept on the page
		clipRect(0, 0, width, height);
	}

	/**
	 * Used by create. g.create() already copies the transform and clip, so only the scale and page
	 * font are carried over.
	 */
	private ZoomGraphics(ZoomGraphics parent, Graphics g) {
		this.g = g;
		this.sx = parent.sx;
		this.sy = parent.sy;
		this.font = parent.font;
	}

	/**
	 * Each value is rounded on its own. With sx 1.5, 3 gives 4.5, which rounds to 5.
	 */
	private int x(int v) {
		return (int) Math.round(v * sx);
	}

	private int y(int v) {
		return (int) Math.round(v * sy);
	}

	/**
	 * Only the first n values are copied. An array shorter than n throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int[] x(int[] v, int n) {
		int[] r = new int[n];
		for (int i = 0; i < n; i++) {
			r[i] = x(v[i]);
		}
		return r;
	}

	private int[] y(int[] v, int n) {
		int[] r = new int[n];
		for (int i = 0; i < n; i++) {
			r[i] = y(v[i]);
		}
		return r;
	}

	private Font zoomFont(Font f) {
		// When g scales itself, sy is 1 and the transform already enlarges text, so scaling again
		// would double it. Only the vertical zoom sizes the font: 10 at zoomY 1.5 becomes 15.
		if (f == null || sy == 1) {
			return f;
		}
		return f.deriveFont((float) (f.getSize2D() * sy));
	}

	@Override
	public Graphics create() {
		return new ZoomGraphics(this, g.create());
	}

	@Override
	public void translate(int x, int y) {
		// The translation is given in page units, like every other coordinate.
		g.translate(x(x), y(y));
	}

	@Override
	public Color getColor() {
		return g.getColor();
	}

	@Override
	public void setColor(Color c) {
		g.setColor(c);
	}

	@Override
	public void setPaintMode() {
		g.setPaintMode();
	}

	@Override
	public void setXORMode(Color c) {
		g.setXORMode(c);
	}

	@Override
	public Font getFont() {
		return font;
	}

	@Override
	public void setFont(Font f) {
		// Null is ignored and the current font stays.
		if (f == null) {
			return;
		}
		font = f;
		g.setFont(zoomFont(f));
	}

	@Override
	public FontMetrics getFontMetrics(Font f) {
		// With the scale on g, g's metrics are taken as page units.
		if (sy == 1) {
			return g.getFontMetrics(f);
		}
		// metrics in page units: those of the unzoomed font
		return java.awt.Toolkit.getDefaultToolkit().getFontMetrics(f);
	}

	@Override
	public Rectangle getClipBounds() {
		Rectangle r = g.getClipBounds();
		if (r == null || (sx == 1 && sy == 1)) {
			return r;
		}
		// Device units go back to page units by flooring the origin and ceiling the size. At zoom
		// 2, (3, 3, 5, 5) becomes (1, 1, 3, 3).
		return new Rectangle((int) Math.floor(r.x / sx), (int) Math.floor(r.y / sy),
				(int) Math.ceil(r.width / sx), (int) Math.ceil(r.height / sy));
	}

	@Override
	public void clipRect(int x, int y, int width, int height) {
		g.clipRect(x(x), y(y), x(width), y(height));
	}

	@Override
	public void setClip(int x, int y, int width, int height) {
		g.setClip(x(x), y(y), x(width), y(height));
	}

	@Override
	public Shape getClip() {
		if (sx == 1 && sy == 1) {
			return g.getClip();
		}
		// When scaling here, only the bounding rectangle comes back, so a non-rectangular clip
		// reads back as its bounds.
		return getClipBounds();
	}

	@Override
	public void setClip(Shape clip) {
		if (clip == null || (sx == 1 && sy == 1)) {
			g.setClip(clip);
			return;
		}
		// A non-rectangular clip is reduced to its bounds before it is scaled.
		Rectangle r = clip.getBounds();
		setClip(r.x, r.y, r.width, r.height);
	}

	@Override
	public void copyArea(int x, int y, int width, int height, int dx, int dy) {
		g.copyArea(x(x), y(y), x(width), y(height), x(dx), y(dy));
	}

	@Override
	public void drawLine(int x1, int y1, int x2, int y2) {
		g.drawLine(x(x1), y(y1), x(x2), y(y2));
	}

	@Override
	public void fillRect(int x, int y, int width, int height) {
		g.fillRect(x(x), y(y), x(width), y(height));
	}

	@Override
	public void clearRect(int x, int y, int width, int height) {
		g.clearRect(x(x), y(y), x(width), y(height));
	}

	@Override
	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		g.drawRoundRect(x(x), y(y), x(width), y(height), x(arcWidth), y(arcHeight));
	}

	@Override
	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		g.fillRoundRect(x(x), y(y), x(width), y(height), x(arcWidth), y(arcHeight));
	}

	@Override
	public void drawOval(int x, int y, int width, int height) {
		g.drawOval(x(x), y(y), x(width), y(height));
	}

	@Override
	public void fillOval(int x, int y, int width, int height) {
		g.fillOval(x(x), y(y), x(width), y(height));
	}

	@Override
	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		// Angles are not scaled; only the bounding box is.
		g.drawArc(x(x), y(y), x(width), y(height), startAngle, arcAngle);
	}

	@Override
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		g.fillArc(x(x), y(y), x(width), y(height), startAngle, arcAngle);
	}

	@Override
	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
		g.drawPolyline(x(xPoints, nPoints), y(yPoints, nPoints), nPoints);
	}

	@Override
	public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		g.drawPolygon(x(xPoints, nPoints), y(yPoints, nPoints), nPoints);
	}

	@Override
	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		g.fillPolygon(x(xPoints, nPoints), y(yPoints, nPoints), nPoints);
	}

	@Override
	public void drawString(String str, int x, int y) {
		g.drawString(str, x(x), y(y));
	}

	@Override
	public void drawString(AttributedCharacterIterator iterator, int x, int y) {
		g.drawString(iterator, x(x), y(y));
	}

	@Override
	public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
		// The scale on g already enlarges the image, so its natural size is right.
		if (sx == 1 && sy == 1) {
			return g.drawImage(img, x, y, observer);
		}
		int w = img.getWidth(observer);
		int h = img.getHeight(observer);
		// A negative size means the image is not loaded yet. False is returned, and the observer
		// given to getWidth is told later.
		if (w < 0 || h < 0) {
			return false;
		}
		return g.drawImage(img, x(x), y(y), x(w), y(h), observer);
	}

	@Override
	public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
		return g.drawImage(img, x(x), y(y), x(width), y(height), observer);
	}

	@Override
	public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
		if (sx == 1 && sy == 1) {
			return g.drawImage(img, x, y, bgcolor, observer);
		}
		int w = img.getWidth(observer);
		int h = img.getHeight(observer);
		if (w < 0 || h < 0) {
			return false;
		}
		return g.drawImage(img, x(x), y(y), x(w), y(h), bgcolor, observer);
	}

	@Override
	public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor,
			ImageObserver observer) {
		return g.drawImage(img, x(x), y(y), x(width), y(height), bgcolor, observer);
	}

	@Override
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2,
			int sy2, ImageObserver observer) {
		// The source corners are image pixels and stay unscaled; only the destination corners are
		// scaled.
		return g.drawImage(img, x(dx1), y(dy1), x(dx2), y(dy2), sx1, sy1, sx2, sy2, observer);
	}

	@Override
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2,
			int sy2, Color bgcolor, ImageObserver observer) {
		return g.drawImage(img, x(dx1), y(dy1), x(dx2), y(dy2), sx1, sy1, sx2, sy2, bgcolor, observer);
	}

	@Override
	public void dispose() {
		// This disposes the wrapped graphics, after which neither this nor g may be drawn on.
		g.dispose();
	}
}
