package sellerio.common.util.flash;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.zip.DataFormatException;

import javax.imageio.ImageIO;

import org.apache.batik.ext.awt.g2d.AbstractGraphics2D;
import org.apache.batik.ext.awt.g2d.GraphicContext;

import com.flagstone.transform.Background;
import com.flagstone.transform.Event;
import com.flagstone.transform.EventHandler;
import com.flagstone.transform.Movie;
import com.flagstone.transform.MovieHeader;
import com.flagstone.transform.MovieTag;
import com.flagstone.transform.Place2;
import com.flagstone.transform.Remove2;
import com.flagstone.transform.ShowFrame;
import com.flagstone.transform.action.Action;
import com.flagstone.transform.action.GetUrl;
import com.flagstone.transform.button.ButtonShape;
import com.flagstone.transform.button.ButtonState;
import com.flagstone.transform.button.ButtonType;
import com.flagstone.transform.button.DefineButton2;
import com.flagstone.transform.datatype.Bounds;
import com.flagstone.transform.datatype.CoordTransform;
import com.flagstone.transform.fillstyle.SolidFill;
import com.flagstone.transform.font.DefineFont2;
import com.flagstone.transform.image.ImageTag;
import com.flagstone.transform.text.DefineTextField;
import com.flagstone.transform.util.image.ImageFactory;
import com.flagstone.transform.util.image.ImageShape;
import com.flagstone.transform.util.shape.Canvas;

import sellerio.chart.CGraphics;
import sellerio.chart.MultiDimData;
import sellerio.common.util.internal.IFlashGraphics;
import sellerio.common.util.internal.QbUtil;
import sellerio.util.HyperLink;
import sellerio.util.PickData;

/**
 * A Graphics2D that records what is drawn as the shapes of a Flash movie (SWF), and writes the
 * movie with export(OutputStream). Each shape drawn becomes a shape of the movie on a layer of its
 * own, in the order drawn; text is drawn as the outlines of its glyphs and images as bitmaps. What
 * is drawn between setFrame(k) and setFrame(-1) belongs to frame k of an animation: the movie
 * shows the frames one after the other, the rest being shown in every frame. A shape drawn with a
 * link or tooltip (setToolTipsAndLink) becomes a button that shows the tooltip while the mouse is
 * over it and opens the link when it is clicked.
 */
public class FlashGraphics extends AbstractGraphics2D implements IFlashGraphics {

	/** The movie being drawn, shared by a graphics and those it creates. */
	private static class Recording {
		/**
		 * Shared by a graphics and every graphics made from it by create(), so all their drawing
		 * goes into one movie.
		 */
		int width, height;
		float frameRate = 12;
		/**
		 * Every definition (shape, button, font, text field, bitmap) takes the next id, so ids are
		 * unique across the movie.
		 */
		int nextId = 1;
		List<MovieTag> definitions = new ArrayList<MovieTag>();
		/** The places shown in every frame, and those of each animation frame. */
		List<Place2> always = new ArrayList<Place2>();
		List<List<Place2>> frames = new ArrayList<List<Place2>>();
		int depth = 1;
		/**
		 * frame is -1 outside an animation. animationBase is the first layer the frames use,
		 * animationMax the most layers any frame has used, and frameDepth the next layer of the
		 * current frame.
		 */
		int frame = -1, animationBase, animationMax, frameDepth;
		boolean topLabels, axes;
		HyperLink link;
		int fontId;
		String servletLoc, chartFile;
		PickData[] pickData;
		boolean fieldDrillDown;
		String[] argv;
	}

	private Recording rec;

	public FlashGraphics(int width, int height) {
		super(false);
		// gc must exist before setFont, which stores the font in it.
		gc = new GraphicContext();
		rec = new Recording();
		rec.width = width;
		rec.height = height;
		setFont(new Font("Dialog", Font.PLAIN, 12));
	}

	private FlashGraphics(FlashGraphics parent) {
		// The child gets its own copy of the graphic context but shares the recording.
		super(parent);
		rec = parent.rec;
	}

	public Graphics create() {
		return new FlashGraphics(this);
	}

	public void dispose() {
	}

	/* ---------------- frames ---------------- */

	/** Starts an animation of n frames. */
	public void initFrameSet(int n) {
		// Only grows the list; a smaller n keeps the frames already there.
		while (rec.frames.size() < n)
			rec.frames.add(new ArrayList<Place2>());
	}

	/**
	 * Sends what is drawn next to frame iFrames of the animation, or, with -1, back to every
	 * frame.
	 */
	public void setFrame(int iFrames) {
		// Every frame starts at the same base layer, so frame k reuses the layers of frame k-1,
		// which export removes first. For example, with depth 5, frame 0 drawing three shapes
		// (layers 5 to 7) and frame 1 drawing two (5, 6), setFrame(-1) sets depth to 8.
		if (iFrames >= 0) {
			// The base is fixed only on entering an animation. Moving straight from one frame to
			// another keeps it.
			if (rec.frame < 0) {
				rec.animationBase = rec.depth;
				rec.animationMax = 0;
			}
			initFrameSet(iFrames + 1);
			rec.frame = iFrames;
			rec.frameDepth = rec.animationBase;
		}
		else if (rec.frame >= 0) {
			rec.frame = -1;
			rec.depth = rec.animationBase + rec.animationMax;
		}
	}

	public void setFrameRate(float fRate) {
		if (fRate > 0)
			rec.frameRate = fRate;
	}

	/** Writes the movie: the shapes are defined, then placed frame by frame. */
	public void export(OutputStream os) throws Exception {
		Movie movie = new Movie();
		MovieHeader header = new MovieHeader();
		header.setVersion(6);
		// SWF sizes are in twips, 20 to the pixel: 400 by 300 pixels gives 8000 by 6000.
		header.setFrameSize(new Bounds(0, 0, rec.width * 20, rec.height * 20));
		header.setFrameRate(rec.frameRate);
		// A movie without an animation still has one frame.
		int frames = Math.max(1, rec.frames.size());
		header.setFrameCount(frames);
		movie.add(header);
		movie.add(new Background(new com.flagstone.transform.datatype.Color(255, 255, 255)));
		for (MovieTag t : rec.definitions)
			movie.add(t);
		// These are placed before the first ShowFrame and never removed, so they show in every
		// frame.
		for (Place2 p : rec.always)
			movie.add(p);
		for (int f = 0; f < frames; f++) {
			// Clears the previous frame's layers before placing this frame's shapes, which may use
			// the same layers.
			if (f > 0)
				for (Place2 p : rec.frames.get(f - 1))
					movie.add(new Remove2(p.getLayer()));
			if (f < rec.frames.size())
				for (Place2 p : rec.frames.get(f))
					movie.add(p);
			movie.add(ShowFrame.getInstance());
		}
		movie.encodeToStream(os);
	}

	/**
	 * Keeps only the size and frame rate; links, drill-down settings and frames are dropped.
	 * Graphics made by create() earlier keep the old recording.
	 */
	public void resetBuffer() {
		int w = rec.width, h = rec.height;
		float rate = rec.frameRate;
		rec = new Recording();
		rec.width = w;
		rec.height = h;
		rec.frameRate = rate;
	}

	/** Places a defined shape on the next layer of the current frame. */
	private void place(MovieTag definition, int id, CoordTransform transform) {
		// A button's shape is added to definitions before the button, so every id is defined
		// before it is used.
		rec.definitions.add(definition);
		Place2 place = new Place2();
		place.setType(com.flagstone.transform.PlaceType.NEW);
		place.setIdentifier(id);
		if (transform != null)
			place.setTransform(transform);
		if (rec.frame < 0) {
			place.setLayer(rec.depth++);
			rec.always.add(place);
		}
		else {
			place.setLayer(rec.frameDepth++);
			rec.animationMax = Math.max(rec.animationMax, rec.frameDepth - rec.animationBase);
			rec.frames.get(rec.frame).add(place);
		}
	}

	/* ---------------- drawing ---------------- */

	public void fill(Shape s) {
		// The shape is mapped to device space here, so place() gets no transform. The clip is
		// mapped with the same transform.
		Shape shape = gc.getTransform().createTransformedShape(s);
		Shape clip = gc.getClip();
		if (clip != null) {
			Area a = new Area(shape);
			a.intersect(new Area(gc.getTransform().createTransformedShape(clip)));
			shape = a;
		}
		// A paint with no colour draws nothing.
		Color c = colorOf(gc.getPaint());
		if (c == null)
			return;
		Canvas canvas = new Canvas();
		canvas.setFillStyle(new SolidFill(new com.flagstone.transform.datatype.Color(c.getRed(), c.getGreen(),
				c.getBlue(), c.getAlpha())));
		float[] p = new float[6];
		float lastX = 0, lastY = 0;
		boolean any = false;
		// A flatness of 0.25 turns curves into lines, so only move, line and close segments come
		// back.
		for (PathIterator it = shape.getPathIterator(null, 0.25); !it.isDone(); it.next()) {
			switch (it.currentSegment(p)) {
			case PathIterator.SEG_MOVETO:
				canvas.move(tw(p[0]), tw(p[1]));
				lastX = p[0];
				lastY = p[1];
				break;
			case PathIterator.SEG_LINETO:
				// Skips segments that round to the same twip. A shape with none left is neither
				// defined nor given an id.
				if (tw(p[0]) != tw(lastX) || tw(p[1]) != tw(lastY)) {
					canvas.line(tw(p[0]), tw(p[1]));
					any = true;
				}
				lastX = p[0];
				lastY = p[1];
				break;
			case PathIterator.SEG_CLOSE:
				canvas.close();
				break;
			default:
				break;
			}
		}
		if (!any)
			return;
		int id = rec.nextId++;
		MovieTag definition = canvas.defineTransparentShape(id);
		// With a link, the shape is defined on its own and the button wrapping it is what gets
		// placed.
		if (rec.link != null) {
			rec.definitions.add(definition);
			definition = button(id, shape.getBounds());
			id = ((DefineButton2) definition).getIdentifier();
		}
		place(definition, id, null);
	}

	/**
	 * The shape as a button: its tooltip (the link where it has none, as in the image map) shows
	 * over it while the mouse is on it, and a click opens its link in its target.
	 */
	private DefineButton2 button(int shapeId, Rectangle r) {
		DefineButton2 button = new DefineButton2(rec.nextId++, ButtonType.PUSH, new ArrayList<ButtonShape>(),
				new ArrayList<EventHandler>());
		button.add(new ButtonShape().addState(ButtonState.UP).addState(ButtonState.OVER).addState(ButtonState.DOWN)
				.addState(ButtonState.ACTIVE).setIdentifier(shapeId).setLayer(1));
		// Without a hint, the tooltip shows the link itself.
		String hint = rec.link.hint == null || rec.link.hint.equals("") ? rec.link.link : rec.link.hint;
		if (hint != null && !hint.equals("")) {
			hint = hint.replace("\u001D/", "\n");
			// The font is defined once per recording. 0 means none yet, since ids start at 1.
			if (rec.fontId == 0) {
				rec.fontId = rec.nextId++;
				rec.definitions.add(new DefineFont2(rec.fontId, "_sans"));
			}
			FontMetrics fm = getFontMetrics(new Font("SansSerif", Font.PLAIN, 12));
			int w = 0, lines = 0;
			for (String line : hint.split("\n")) {
				w = Math.max(w, fm.stringWidth(line));
				lines++;
			}
			// Twips, with 8 pixels of padding. For example, a widest line of 100 pixels gives
			// 2160.
			w = (w + 8) * 20;
			int h = (lines * fm.getHeight() + 4) * 20, tipId = rec.nextId++;
			// 240 twips is 12 pixels, the size the text was measured at.
			rec.definitions.add(new DefineTextField(tipId).setBounds(new Bounds(0, 0, w, h)).setFontIdentifier(rec.fontId)
					.setFontHeight(240).setColor(new com.flagstone.transform.datatype.Color(0, 0, 0)).setMultiline(true)
					.setReadOnly(true).setSelectable(false).setBordered(true).setInitialText(hint));
			// Shown only in the OVER state, on the layer above the shape. It sits under the
			// shape's bounds at their left edge and is kept inside the frame.
			button.add(new ButtonShape().addState(ButtonState.OVER).setIdentifier(tipId).setLayer(2)
					.setTransform(CoordTransform.translate(Math.max(0, Math.min(tw(r.x), rec.width * 20 - w)),
							Math.max(0, Math.min(tw(r.y + r.height), rec.height * 20 - h)))));
		}
		// Without a link, the button only shows the tooltip.
		String url = drillDownLink(rec.link.link);
		if (url != null && !url.equals(""))
			button.add(new EventHandler(EnumSet.of(Event.RELEASE), Collections.<Action> singletonList(
					new GetUrl(url, rec.link.target == null ? "" : rec.link.target))));
		return button;
	}

	/**
	 * Links the shapes' links to the servlet that drills down the chart: the drill-down of the
	 * chart's data (pickData, the picks made on the way down) or, with fieldDrillDown, of its
	 * fields, to chartFile, with the servlet's arguments argv.
	 */
	public void setDrillDown(String servletLoc, String chartFile, PickData[] pickData, boolean fieldDrillDown,
			String[] argv) {
		rec.servletLoc = servletLoc;
		rec.chartFile = chartFile;
		rec.pickData = pickData;
		rec.fieldDrillDown = fieldDrillDown;
		rec.argv = argv;
	}

	/** The link, to the drill-down servlet where there is one, as DrillDownMap and FieldDrillDownMap write it. */
	private String drillDownLink(String link) {
		// Without a servlet, the link is used as given.
		if (rec.servletLoc == null || link == null || link.equals(""))
			return link;
		// Leaves loc ending in "?" or "&": "srv" becomes "srv?", and "srv?a=1" becomes "srv?a=1&".
		String loc = rec.servletLoc.indexOf('?') < 0 ? rec.servletLoc + "?" : rec.servletLoc;
		if (!loc.endsWith("?"))
			loc += "&";
		if (!rec.fieldDrillDown) {
			// The number of picks plus one, "$_$", the picks' links, then this link. With two
			// picks it starts "3$_$".
			String prev = (rec.pickData == null ? 1 : rec.pickData.length + 1) + "$_$";
			if (rec.pickData != null)
				for (PickData element : rec.pickData)
					prev += CGraphics.getDrillDownLink(element).link;
			link = "&PARAM=" + QbUtil.encodeURIComponent(prev + link);
		}
		String url = loc + "FILENAME=" + rec.chartFile + link;
		if (rec.argv != null)
			for (String element : rec.argv)
				url += "&ARGV=" + QbUtil.encodeURIComponent(element);
		return QbUtil.tokenizeAndEscapeGETParameters(url);
	}

	/**
	 * Pixels to twips, rounded: 1.26 gives 25.
	 */
	private static int tw(float v) {
		return Math.round(v * 20);
	}

	/** The colour that a paint fills with, faded by the composite's alpha. */
	private Color colorOf(Paint paint) {
		Color c;
		if (paint instanceof Color)
			c = (Color) paint;
		else if (paint instanceof GradientPaint) {
			// A gradient is filled with the mean of its two colours, since the shape takes a
			// single solid fill.
			Color c1 = ((GradientPaint) paint).getColor1(), c2 = ((GradientPaint) paint).getColor2();
			c = new Color((c1.getRed() + c2.getRed()) / 2, (c1.getGreen() + c2.getGreen()) / 2,
					(c1.getBlue() + c2.getBlue()) / 2, (c1.getAlpha() + c2.getAlpha()) / 2);
		}
		else
			c = getColor();
		if (c == null)
			return null;
		Composite comp = gc.getComposite();
		// Only an AlphaComposite below 1 fades the colour. For example, alpha 200 at 0.5 gives
		// 100.
		if (comp instanceof AlphaComposite && ((AlphaComposite) comp).getAlpha() < 1f)
			c = new Color(c.getRed(), c.getGreen(), c.getBlue(),
					Math.round(c.getAlpha() * ((AlphaComposite) comp).getAlpha()));
		return c;
	}

	public void draw(Shape s) {
		// A stroke is recorded as the filled outline of the stroked shape.
		fill(gc.getStroke().createStrokedShape(s));
	}

	/** Draws the outline of a shape with a line of the given width. */
	public void draw(Shape s, int borderWidth) {
		fill(new java.awt.BasicStroke(borderWidth).createStrokedShape(s));
	}

	public void drawString(String s, float x, float y) {
		if (s == null || s.length() == 0)
			return;
		// Text becomes glyph outlines, so no font is embedded for it.
		fill(getFont().createGlyphVector(getFontRenderContext(), s).getOutline(x, y));
	}

	public void drawString(AttributedCharacterIterator it, float x, float y) {
		StringBuilder s = new StringBuilder();
		for (char ch = it.first(); ch != AttributedCharacterIterator.DONE; ch = it.next())
			s.append(ch);
		drawString(s.toString(), x, y);
	}

	public void drawRotateString(String text, Font font, Color color, float rotateAngle, int x, int y) {
		AffineTransform saved = getTransform();
		Font savedFont = getFont();
		Paint savedPaint = getPaint();
		setFont(font);
		setPaint(color);
		// Rotates about (x, y). Transform, font and paint are restored afterwards.
		rotate(Math.toRadians(rotateAngle), x, y);
		drawString(text, x, y);
		setTransform(saved);
		setFont(savedFont);
		setPaint(savedPaint);
	}

	/** Draws the polyline through the first count points. */
	public void drawArc(double pnts[][], int count) {
		// Fewer than two points draw nothing.
		if (count < 2)
			return;
		GeneralPath path = new GeneralPath();
		path.moveTo((float) pnts[0][0], (float) pnts[0][1]);
		for (int i = 1; i < count; i++)
			path.lineTo((float) pnts[i][0], (float) pnts[i][1]);
		draw(path);
	}

	public void setGradientPaint(GradientPaint paintDef) {
		setPaint(paintDef);
	}

	/** The link and tooltip of the chart's data (a MultiDimData), as CGraphics.getLink gives them. */
	public void setToolTipsAndLink(Object shape) {
		setToolTipsAndLink(CGraphics.getLink((MultiDimData) shape));
	}

	/** Gives the shapes drawn next the link and tooltip, until resetToolTipsAndLink. */
	public void setToolTipsAndLink(HyperLink link) {
		rec.link = link;
	}

	public void resetToolTipsAndLink() {
		rec.link = null;
	}

	public void setTopLabels() {
		rec.topLabels = true;
	}

	public boolean isDrawingTopLabels() {
		return rec.topLabels;
	}

	public void resetTopLabels() {
		rec.topLabels = false;
	}

	public void setAxes() {
		rec.axes = true;
	}

	public void resetAxes() {
		rec.axes = false;
	}

	/* ---------------- images ---------------- */

	public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
		return drawImage(img, x, y, img.getWidth(observer), img.getHeight(observer), observer);
	}

	public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
		int w = img.getWidth(observer), h = img.getHeight(observer);
		// An image whose size is not yet known draws nothing and returns false.
		if (w <= 0 || h <= 0)
			return false;
		// Redrawn as ARGB and encoded as PNG, so any Image reaches ImageFactory in one format.
		BufferedImage rgb = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics g = rgb.getGraphics();
		g.drawImage(img, 0, 0, observer);
		g.dispose();
		try {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(rgb, "png", png);
			placeImage(png.toByteArray(), x, y, width, height, w, h);
			return true;
		}
		catch (Exception ex) {
			return false;
		}
	}

	public void drawImage(URL imgURL, int x, int y, int imageWidth, int imageHeight, int transparency)
			throws DataFormatException {
		try {
			BufferedImage img = ImageIO.read(imgURL);
			// ImageIO.read gives null when no reader knows the data; nothing is drawn then.
			if (img != null)
				drawImage(img, x, y, imageWidth, imageHeight, null);
		}
		catch (java.io.IOException ex) {
			throw new DataFormatException(ex.toString());
		}
	}

	public void drawImage(byte[] imgData, int x, int y, int imageWidth, int imageHeight, int transparency)
			throws DataFormatException {
		try {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(imgData));
			if (img != null)
				drawImage(img, x, y, imageWidth, imageHeight, null);
		}
		catch (java.io.IOException ex) {
			throw new DataFormatException(ex.toString());
		}
	}

	/** The image is defined as a bitmap and placed as a shape filled with it, scaled to the size. */
	private void placeImage(byte[] png, int x, int y, int width, int height, int w, int h) throws Exception {
		ImageFactory factory = new ImageFactory();
		factory.read(new ByteArrayInputStream(png));
		int imageId = rec.nextId++;
		ImageTag image = factory.defineImage(imageId);
		rec.definitions.add(image);
		int shapeId = rec.nextId++;
		MovieTag shape = (MovieTag) new ImageShape().defineShape(shapeId, image);
		AffineTransform t = gc.getTransform();
		java.awt.geom.Point2D at = t.transform(new java.awt.geom.Point2D.Double(x, y), null);
		// Only the scale and translation of the transform carry over. For example, a
		// 100-pixel-wide image drawn 200 wide at scale 1 gives sx 2.
		float sx = (float) (width * t.getScaleX() / w), sy = (float) (height * t.getScaleY() / h);
		CoordTransform place = new CoordTransform(sx, sy, 0, 0, tw((float) at.getX()), tw((float) at.getY()));
		place(shape, shapeId, place);
	}

	public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
		// Only a BufferedImage is drawn; any other rendered image draws nothing.
		if (img instanceof BufferedImage) {
			AffineTransform saved = getTransform();
			transform(xform);
			drawImage((BufferedImage) img, 0, 0, null);
			setTransform(saved);
		}
	}

	public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
		drawRenderedImage(img.createDefaultRendering(), xform);
	}

	/* ---------------- the rest of Graphics2D ---------------- */

	public GraphicsConfiguration getDeviceConfiguration() {
		return null;
	}

	public FontMetrics getFontMetrics(Font f) {
		// There is no device to measure on, so fonts are measured on a 1 by 1 image.
		BufferedImage measure = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = measure.createGraphics();
		FontMetrics fm = g.getFontMetrics(f);
		g.dispose();
		return fm;
	}

	public void setXORMode(Color c) {
	}

	public void copyArea(int x, int y, int width, int height, int dx, int dy) {
	}

	public void setComposite(Composite compoDef) {
		super.setComposite(compoDef);
	}
}
