/*
 * Records java.awt.Graphics drawing calls as metafile records in a byte buffer and, in write,
 * wraps them in a placeable header, a metafile header and an end record. Each shape creates a pen
 * and a brush, selects them, records itself and deletes them, so object slots 0 and 1 are reused
 * by every call and text can take slot 0 for its font. Coordinates are shifted by the translation
 * when recorded. Graphics made by create() append to the same buffer with their own translation,
 * colour, font and clip.
 */
package sellerio.util.internal;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.AttributedCharacterIterator;

/**
 * A java.awt.Graphics that records what is drawn as the records of a placeable Windows Metafile,
 * one logical unit to a pixel, and writes the metafile with write(OutputStream). Lines, shapes,
 * text and images are kept as metafile records; XOR mode, copyArea and clipping are not kept.
 */
public class WMFGraphics extends Graphics implements IWMFGraphics {

	/**
	 * Function numbers written as the function word of each record.
	 */
	private static final int META_EOF = 0x0000, META_SETBKMODE = 0x0102, META_SETTEXTALIGN = 0x012E,
			META_SETTEXTCOLOR = 0x0209, META_SETWINDOWORG = 0x020B, META_SETWINDOWEXT = 0x020C,
			META_SELECTOBJECT = 0x012D, META_DELETEOBJECT = 0x01F0, META_CREATEPENINDIRECT = 0x02FA,
			META_CREATEFONTINDIRECT = 0x02FB, META_CREATEBRUSHINDIRECT = 0x02FC, META_POLYGON = 0x0324,
			META_POLYLINE = 0x0325, META_RECTANGLE = 0x041B, META_ROUNDRECT = 0x061C, META_ELLIPSE = 0x0418,
			META_ARC = 0x0817, META_PIE = 0x081A, META_TEXTOUT = 0x0521, META_STRETCHDIB = 0x0F43;

	/** The records and the largest record, shared by a graphics and those it creates. */
	private static class Records {
		/**
		 * Record bytes in little-endian 16-bit words, without headers or end record.
		 */
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		/**
		 * Size in words of the largest record so far, which the metafile header states.
		 */
		int maxRecord;
	}

	/**
	 * Shared with every graphics made by create(), so all their drawing lands in one metafile.
	 */
	private Records records;
	private int width, height;
	/**
	 * Added to every coordinate when it is recorded.
	 */
	private int tx, ty;
	private Color color = Color.black;
	private Font font = new Font("Dialog", Font.PLAIN, 12);
	/**
	 * Held in current user coordinates and only reported back by getClip and getClipBounds.
	 */
	private Rectangle clip;
	private boolean drawBorderFor3DRect;
	/**
	 * Its graphics supplies font metrics, since a metafile has no device to measure with.
	 */
	private static final BufferedImage measure = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);

	public WMFGraphics(int width, int height) {
		this.width = width;
		this.height = height;
		records = new Records();
		// Origin 0,0 and an extent equal to the size give one logical unit per pixel; parameters
		// go last-first, so height comes before width, as in the shapes below.
		record(META_SETWINDOWORG, 0, 0);
		record(META_SETWINDOWEXT, height, width);
		record(META_SETBKMODE, 1);		// transparent text background
		record(META_SETTEXTALIGN, 24);	// y is the baseline, as in Java
	}

	private WMFGraphics(WMFGraphics parent) {
		// Sharing the records makes the child's calls append to the same metafile.
		records = parent.records;
		width = parent.width;
		height = parent.height;
		tx = parent.tx;
		ty = parent.ty;
		color = parent.color;
		font = parent.font;
		// Copied because translate shifts the rectangle in place.
		clip = parent.clip == null ? null : new Rectangle(parent.clip);
		drawBorderFor3DRect = parent.drawBorderFor3DRect;
	}

	public void setDrawBorderFor3DRect(boolean b) {
		// When set, select always makes a real pen, so filled shapes also get an outline in the
		// current colour.
		drawBorderFor3DRect = b;
	}

	/** Writes the placeable metafile: its header, the records and the end record. */
	public void write(OutputStream os) throws IOException {
		byte[] body = records.out.toByteArray();
		// Counts 9 header words, the body's words and the 3-word end record; the body is always
		// whole words. With nothing drawn the body is the four constructor records, 5+5+4+4 = 18
		// words, so sizeWords is 30.
		int sizeWords = 9 + body.length / 2 + 3;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// placeable header: key, handle, bounds, units per inch, reserved, checksum
		int[] words = { 0xCDD7, 0x9AC6, 0, 0, 0, width, height, 96, 0, 0 };
		// XOR of the ten placeable-header words written before it.
		int checksum = 0;
		for (int w : words) {
			checksum ^= w;
			word(b, w);
		}
		word(b, checksum);
		// metafile header: in memory, 9 words, version 3.0, size, objects, largest record, 0
		word(b, 1);
		word(b, 9);
		word(b, 0x0300);
		dword(b, sizeWords);
		word(b, 3);
		// The end record is 3 words, so the largest record is at least 3.
		dword(b, Math.max(records.maxRecord, 3));
		word(b, 0);
		b.write(body);
		dword(b, 3);
		word(b, META_EOF);
		os.write(b.toByteArray());
	}

	private static void word(ByteArrayOutputStream b, int w) {
		// Low byte first, keeping only 16 bits: -12 is written as F4 FF.
		b.write(w & 0xff);
		b.write((w >> 8) & 0xff);
	}

	private static void dword(ByteArrayOutputStream b, int d) {
		// Low word first: 70000 (0x11170) gives words 0x1170 and 0x0001.
		word(b, d & 0xffff);
		word(b, (d >> 16) & 0xffff);
	}

	private void record(int function, int... params) {
		recordBytes(function, params, null);
	}

	/** A record of 16-bit parameters, then the bytes of extra (an even number of them). */
	private void recordBytes(int function, int[] params, byte[] extra) {
		// Words: 2 for the size, 1 for the function, one per parameter and half the extra bytes,
		// which is why extra must have an even length.
		int size = 3 + params.length + (extra == null ? 0 : extra.length / 2);
		dword(records.out, size);
		word(records.out, function);
		for (int p : params)
			word(records.out, p);
		if (extra != null)
			records.out.write(extra, 0, extra.length);
		records.maxRecord = Math.max(records.maxRecord, size);
	}

	private int[] colorref(Color c) {
		// Red in the low and green in the high byte of the first word, blue in the second:
		// Color(255,128,0) gives {0x80FF, 0}.
		return new int[] { (c.getRed() & 0xff) | ((c.getGreen() & 0xff) << 8), c.getBlue() & 0xff };
	}

	/** Selects a pen (or none) and a brush (or none) as objects 0 and 1. */
	private void select(boolean pen, boolean brush) {
		int[] c = colorref(color);
		// Style 0 when an outline is wanted or drawBorderFor3DRect is set, else the no-pen style
		// 5; then width 1 and the colour.
		record(META_CREATEPENINDIRECT, pen || drawBorderFor3DRect ? 0 : 5, 1, 0, c[0], c[1]);
		// Style 0 fills with the colour, 1 gives no brush.
		record(META_CREATEBRUSHINDIRECT, brush ? 0 : 1, c[0], c[1], 0);
		// Selecting slots 0 and 1 relies on the pen and brush having just taken them, which holds
		// because unselect freed both after the previous shape.
		record(META_SELECTOBJECT, 0);
		record(META_SELECTOBJECT, 1);
	}

	private void unselect() {
		// Freeing both after every shape keeps slots 0 and 1 free for the next select and for
		// drawString's font.
		record(META_DELETEOBJECT, 0);
		record(META_DELETEOBJECT, 1);
	}

	private void shape(int function, boolean fill, int... params) {
		// A fill gets a brush and no pen, an outline a pen and no brush.
		select(!fill, fill);
		record(function, params);
		unselect();
	}

	private void poly(int function, boolean fill, int[] x, int[] y, int n) {
		// Count, then x,y pairs: drawLine(0,0,10,5) with tx 2 gives {2, 2,0, 12,5}, an 8-word
		// record.
		int[] params = new int[1 + 2 * n];
		params[0] = n;
		for (int i = 0; i < n; i++) {
			params[1 + 2 * i] = x[i] + tx;
			params[2 + 2 * i] = y[i] + ty;
		}
		select(!fill, fill);
		record(function, params);
		unselect();
	}

	/**
	 * The copy shares the records; its translation, colour, font and clip change without touching
	 * this one.
	 */
	public Graphics create() {
		return new WMFGraphics(this);
	}

	/**
	 * Moves the origin for later calls and shifts the clip the other way, so it still covers the
	 * same device area.
	 */
	public void translate(int x, int y) {
		tx += x;
		ty += y;
		if (clip != null)
			clip.translate(-x, -y);
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color c) {
		// A null colour is ignored and the last one kept.
		if (c != null)
			color = c;
	}

	public void setPaintMode() {
	}

	public void setXORMode(Color c1) {
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font f) {
		if (f != null)
			font = f;
	}

	public FontMetrics getFontMetrics(Font f) {
		// Measured on the off-screen image; the metafile itself records only the family, size,
		// bold and italic.
		return measure.getGraphics().getFontMetrics(f);
	}

	public Rectangle getClipBounds() {
		return clip == null ? null : new Rectangle(clip);
	}

	public void clipRect(int x, int y, int w, int h) {
		Rectangle r = new Rectangle(x, y, w, h);
		// Intersects with any existing clip; without one the rectangle becomes the clip.
		clip = clip == null ? r : clip.intersection(r);
	}

	public void setClip(int x, int y, int w, int h) {
		clip = new Rectangle(x, y, w, h);
	}

	public Shape getClip() {
		return getClipBounds();
	}

	public void setClip(Shape s) {
		// Any shape is reduced to its bounding rectangle; null clears the clip.
		clip = s == null ? null : s.getBounds();
	}

	public void copyArea(int x, int y, int w, int h, int dx, int dy) {
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		poly(META_POLYLINE, false, new int[] { x1, x2 }, new int[] { y1, y2 }, 2);
	}

	/**
	 * Parameters run bottom, right, top, left: fillRect(10,20,30,40) with no translation gives 61,
	 * 41, 20, 10.
	 */
	public void fillRect(int x, int y, int w, int h) {
		// As in Java, zero or negative size fills nothing.
		if (w <= 0 || h <= 0)
			return;
		// a filled rectangle without a pen covers one pixel less, so it is made one larger
		shape(META_RECTANGLE, true, y + ty + h + 1, x + tx + w + 1, y + ty, x + tx);
	}

	public void drawRect(int x, int y, int w, int h) {
		// Zero width or height is still drawn, as a line; Java's outline reaches x + w and y + h,
		// hence the +1 on right and bottom.
		if (w < 0 || h < 0)
			return;
		shape(META_RECTANGLE, false, y + ty + h + 1, x + tx + w + 1, y + ty, x + tx);
	}

	public void clearRect(int x, int y, int w, int h) {
		// Fills with white and then restores the colour.
		Color c = color;
		color = Color.white;
		fillRect(x, y, w, h);
		color = c;
	}

	public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) {
		// Corner height and width come first, then the bounds, again last-first.
		shape(META_ROUNDRECT, false, ah, aw, y + ty + h + 1, x + tx + w + 1, y + ty, x + tx);
	}

	public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) {
		shape(META_ROUNDRECT, true, ah, aw, y + ty + h + 1, x + tx + w + 1, y + ty, x + tx);
	}

	public void drawOval(int x, int y, int w, int h) {
		shape(META_ELLIPSE, false, y + ty + h + 1, x + tx + w + 1, y + ty, x + tx);
	}

	public void fillOval(int x, int y, int w, int h) {
		shape(META_ELLIPSE, true, y + ty + h + 1, x + tx + w + 1, y + ty, x + tx);
	}

	public void drawArc(int x, int y, int w, int h, int start, int extent) {
		// An open arc, while fillArc records a pie wedge closed to the centre.
		arc(META_ARC, false, x, y, w, h, start, extent);
	}

	public void fillArc(int x, int y, int w, int h, int start, int extent) {
		arc(META_PIE, true, x, y, w, h, start, extent);
	}

	/** Metafile arcs run counterclockwise from a first radial point to a second one. */
	private void arc(int function, boolean fill, int x, int y, int w, int h, int start, int extent) {
		// A zero sweep records nothing.
		if (extent == 0)
			return;
		// A sweep of a whole turn or more becomes the full oval.
		if (Math.abs(extent) >= 360) {
			if (fill) fillOval(x, y, w, h); else drawOval(x, y, w, h);
			return;
		}
		// A clockwise sweep becomes the same counterclockwise one: start 90, extent -45 turns into
		// start 45, extent 45.
		if (extent < 0) {
			start += extent;
			extent = -extent;
		}
		// Radial points only give directions from the centre, so they lie a full width and height
		// out; y is subtracted because device y grows downward while Java angles turn
		// counterclockwise.
		double cx = x + tx + w / 2.0, cy = y + ty + h / 2.0;
		double a1 = Math.toRadians(start), a2 = Math.toRadians(start + extent);
		// For x=y=0, w=h=100, start 0, extent 90: centre 50,50, first point 150,50, second point
		// 50,-50.
		int x1 = (int) Math.round(cx + w * Math.cos(a1)), y1 = (int) Math.round(cy - h * Math.sin(a1));
		int x2 = (int) Math.round(cx + w * Math.cos(a2)), y2 = (int) Math.round(cy - h * Math.sin(a2));
		// Left, top, right, bottom, start point, end point, written last-first.
		shape(function, fill, y2, x2, y1, x1, y + ty + h + 1, x + tx + w + 1, y + ty, x + tx);
	}

	public void drawPolyline(int[] x, int[] y, int n) {
		// A polyline needs at least two points.
		if (n > 1)
			poly(META_POLYLINE, false, x, y, n);
	}

	public void drawPolygon(int[] x, int[] y, int n) {
		if (n > 1)
			poly(META_POLYGON, false, x, y, n);
	}

	public void fillPolygon(int[] x, int[] y, int n) {
		// A fill needs three points to enclose an area.
		if (n > 2)
			poly(META_POLYGON, true, x, y, n);
	}

	public void drawString(String s, int x, int y) {
		// Null or empty text records nothing, not even the font.
		if (s == null || s.length() == 0)
			return;
		// 32 bytes hold at most 31 name characters, leaving at least one zero byte at the end.
		byte[] face = new byte[32];
		// Characters outside Latin-1 are written as '?'.
		byte[] name = font.getFamily().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
		System.arraycopy(name, 0, face, 0, Math.min(name.length, 31));
		// height (negative: the character height), width, escapement, orientation, weight,
		// then italic/underline, strikeout/charset, precisions, quality/pitch, face name
		int[] params = { -font.getSize() & 0xffff, 0, 0, 0, font.isBold() ? 700 : 400,
				font.isItalic() ? 1 : 0, 0, 0, 0 };
		// the pen and brush of each shape are deleted after it, so the font takes object 0
		recordBytes(META_CREATEFONTINDIRECT, params, face);
		record(META_SELECTOBJECT, 0);
		int[] c = colorref(color);
		record(META_SETTEXTCOLOR, c[0], c[1]);
		byte[] text = s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
		// Padded to an even length: "Abc" takes 4 bytes while the count word still says 3.
		byte[] padded = new byte[(text.length + 1) & ~1];
		System.arraycopy(text, 0, padded, 0, text.length);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(padded, 0, padded.length);
		// TEXTOUT puts y and x after the string; with the alignment set in the constructor y is
		// the baseline. "Abc" makes a 3+1+4 = 8-word record.
		word(b, y + ty);
		word(b, x + tx);
		recordBytes(META_TEXTOUT, new int[] { text.length }, b.toByteArray());
		// Deleting the font frees slot 0 for the next pen.
		record(META_DELETEOBJECT, 0);
	}

	public void drawString(AttributedCharacterIterator it, int x, int y) {
		// Only the characters are kept; attribute runs such as font or colour are dropped.
		StringBuilder s = new StringBuilder();
		for (char ch = it.first(); ch != AttributedCharacterIterator.DONE; ch = it.next())
			s.append(ch);
		drawString(s.toString(), x, y);
	}

	public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
		// The image's own size is -1 while it is still loading, and the overload below then
		// returns false.
		return drawImage(img, x, y, img.getWidth(observer), img.getHeight(observer), null, observer);
	}

	public boolean drawImage(Image img, int x, int y, int w, int h, ImageObserver observer) {
		return drawImage(img, x, y, w, h, null, observer);
	}

	public boolean drawImage(Image img, int x, int y, Color bg, ImageObserver observer) {
		return drawImage(img, x, y, img.getWidth(observer), img.getHeight(observer), bg, observer);
	}

	public boolean drawImage(Image img, int x, int y, int w, int h, Color bg, ImageObserver observer) {
		int iw = img.getWidth(observer), ih = img.getHeight(observer);
		if (iw <= 0 || ih <= 0)
			return false;
		// The whole image is the source, stretched into x,y to x+w,y+h.
		return drawImage(img, x, y, x + w, y + h, 0, 0, iw, ih, bg, observer);
	}

	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2,
			int sy2, ImageObserver observer) {
		return drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null, observer);
	}

	/** The image goes into the metafile as a 24-bit device independent bitmap. */
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2,
			int sy2, Color bg, ImageObserver observer) {
		// An empty or reversed source rectangle records nothing.
		int w = sx2 - sx1, h = sy2 - sy1;
		if (w <= 0 || h <= 0)
			return false;
		// The source part is drawn at its own size over white or bg, so transparent pixels take
		// that colour; the bitmap has no alpha.
		BufferedImage rgb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics g = rgb.getGraphics();
		g.setColor(bg != null ? bg : Color.white);
		g.fillRect(0, 0, w, h);
		g.drawImage(img, 0, 0, w, h, sx1, sy1, sx2, sy2, observer);
		g.dispose();
		// Rows are padded to a multiple of 4 bytes: w 5 needs 15 bytes of pixels and takes 16.
		int rowSize = (w * 3 + 3) & ~3;
		ByteArrayOutputStream dib = new ByteArrayOutputStream();
		// BITMAPINFOHEADER: size, width, height, planes, bits, no compression, image size, 0...
		dword(dib, 40);
		dword(dib, w);
		dword(dib, h);
		word(dib, 1);
		word(dib, 24);
		dword(dib, 0);
		dword(dib, rowSize * h);
		dword(dib, 0);
		dword(dib, 0);
		dword(dib, 0);
		dword(dib, 0);
		for (int y = h - 1; y >= 0; y--) {	// bottom-up
			for (int x = 0; x < w; x++) {
				// Bytes go blue, green, red, the order a 24-bit bitmap stores.
				int p = rgb.getRGB(x, y);
				dib.write(p & 0xff);
				dib.write((p >> 8) & 0xff);
				dib.write((p >> 16) & 0xff);
			}
			for (int k = w * 3; k < rowSize; k++)
				dib.write(0);
		}
		// raster operation SRCCOPY, RGB colours, source and destination rectangles
		int[] params = { 0x0020, 0x00CC, 0, h, w, 0, 0, dy2 - dy1, dx2 - dx1, dy1 + ty, dx1 + tx };
		// The source rectangle is the whole bitmap; it is stretched to dx2-dx1 by dy2-dy1 at the
		// translated dx1, dy1.
		recordBytes(META_STRETCHDIB, params, dib.toByteArray());
		return true;
	}

	/**
	 * Nothing is freed, so write still works after dispose.
	 */
	public void dispose() {
	}
}
