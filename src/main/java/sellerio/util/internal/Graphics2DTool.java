/*
 * Static helpers that paint chart shapes on whatever Graphics the caller passes, choosing a call
 * by the object's runtime type (WMF, Flash, IQbGraphics/QbGraphics, SVG, plain Graphics2D) so each
 * backend gets a call it can carry out. Pattern fills first install a QbPattern through
 * setTexturePaint and then fill. Gradient fills derive a second color (an explicit destination
 * color, or a shade level applied through getDarker/getBrighter), place the gradient endpoints at
 * fractions of a bounding box, install the paint and then fill. Most fill methods leave the paint
 * or color they set on g, so callers needing the old paint must restore it.
 */
package sellerio.util.internal;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import sellerio.chart.Chart;
import sellerio.chart.QbPattern;
import sellerio.common.util.flash.FlashGraphics;
import sellerio.common.util.internal.IFlashGraphics;
import sellerio.common.util.internal.IQbGraphics;
import sellerio.common.util.internal.QbGraphics;
import sellerio.util.IGradientSupport;

/**
 * Has only static methods and no fields, so it keeps no state between calls; every setting it
 * changes lives on the Graphics passed in.
 */
public class Graphics2DTool {
	/**
	 * Creates a circle shape around the given center.
	 * 
	 * @param centerX
	 *            X position of center
	 * @param centerY
	 *            Y position of center
	 * @param w
	 *            Width(Diameter) of the circle
	 * @return the circle to draw
	 */
	public static Shape drawCircle(double centerX, double centerY,double w) {
		// The bounding box starts half the diameter up and left of the center: for center (50,40)
		// and w 20, the box is at (40,30) with size 20x20.
		return new Ellipse2D.Double(centerX - w / 2, centerY - w / 2, w, w);
	}

	/**
	 * Both shapes are turned into Area geometry and area1 is narrowed in place to the overlap;
	 * with no overlap the result is an empty Area, which fills or draws nothing.
	 */
	private static Area intersect(Shape shape1, Shape shape2) {
		Area area1 = new Area(shape1);
		Area area2 = new Area(shape2);
		area1.intersect(area2);
		return area1;
	}

	/**
	 * Fills the intersection of a polygon and a circle. On WMF and Flash graphics
	 * only the polygon is filled.
	 * 
	 * @param g
	 *            (Graphics2D to fill on
	 * @param shape1
	 *            Polygon,it is just like the parameter of Graphics.fillPolygon(Polygon)
	 * @param shape2
	 *            cycle to intersection
	 */
	public static void fillIntersect(Graphics g, Polygon shape1, Shape shape2) {
		// QbPattern is held in a Color variable, so a pattern set as the current color is detected
		// here and sent down the pattern path before any backend check.
		Color gColor=g.getColor();
		if(gColor instanceof QbPattern)
			fillPatternIntersect(g,(QbPattern) gColor,shape1,shape2);
		else if (g instanceof IWMFGraphics || g instanceof IFlashGraphics) {
			// WMF and Flash targets get the whole polygon, with no clipping to the circle.
			g.fillPolygon(shape1);
		} else if (g instanceof IQbGraphics
				&& shape2 instanceof Ellipse2D.Double) {
			// Only the bounding box's x, y and width are forwarded, so the backend gets a circle
			// sized by the width; the ellipse height is not used. Other shape types on IQbGraphics
			// fall through to the Area branch below.
			Ellipse2D.Double circle = (Ellipse2D.Double) shape2;
			((IQbGraphics) g).fillIntersect(shape1, circle.getX(), circle
					.getY(), circle.getWidth());
		} else {
			// Here g is cast to Graphics2D, so this branch expects a Graphics2D.
			Area area = intersect(shape1, shape2);
			((Graphics2D) g).fill(area);
		}
	}

	/**
	 * Fills a ring segment of thickness arcLen between the outer ellipse arc and a second arc
	 * inset by arcLen on every side. Returns the built path only on the Flash/Graphics2D branch,
	 * and null on every other branch.
	 */
	public static GeneralPath fillOpenArc(Graphics g, int x, int y, int width,
			int height, int startAngle, int arcAngle, int arcLen, Color bgColor) {
		GeneralPath path = null;
		// Fills the full pie wedge, then overpaints a smaller wedge in bgColor to hollow it, so
		// the hollow only looks right on a bgColor background. The inner wedge runs 2 degrees past
		// each end (start 30, extent 90 gives 28 with extent 94) so the inner part of the first
		// wedge, straight edges included, is covered.
		if (g instanceof IWMFGraphics) {
			g.fillArc(x, y, width, height, startAngle, arcAngle);
			int i = arcLen;
			// The caller's color is saved here and put back after the bgColor overpaint.
			Color orgColor = g.getColor();
			g.setColor(bgColor);
			g.fillArc(x + i, y + i, width - 2 * i, height - 2 * i,
					startAngle - 2, arcAngle + 4);
			g.setColor(orgColor);
		} else if (g instanceof IFlashGraphics || g instanceof Graphics2D) {
			path = new GeneralPath();
			// The inner arc is traced backwards, from startAngle+arcAngle with extent -arcAngle.
			// Appending the outer arc with connect=true then joins the inner end to the outer
			// start, and closePath joins the outer end to the inner start, giving one closed ring
			// outline. For box (0,0,100,100) and arcLen 10, the inner box is (10,10,80,80).
			Arc2D innerArc = new Arc2D.Double(x + arcLen, y + arcLen, width - 2
					* arcLen, height - 2 * arcLen, startAngle + arcAngle,
					-arcAngle, Arc2D.OPEN);
			Arc2D outerArc = new Arc2D.Double(x, y, width, height, startAngle,
					arcAngle, Arc2D.OPEN);
			path.append(innerArc, false);
			path.append(outerArc, true);
			path.closePath();
			if (g instanceof IFlashGraphics)
				((IFlashGraphics) g).fill(path);
			else
				((Graphics2D) g).fill(path);
		} else if (g instanceof IQbGraphics) {
			// Draws arcLen concentric arc outlines, each inset one more pixel, with a 2-pixel
			// stroke so neighbouring rings overlap into a solid band. Afterwards the stroke is set
			// to a default BasicStroke (width 1, square cap, miter join), not to whatever stroke g
			// held before.
			BasicStroke orgstroke = new BasicStroke();
			BasicStroke stroke = new BasicStroke(2);
			((IQbGraphics) g).setBasicStroke(stroke.getLineWidth(), stroke
					.getEndCap(), stroke.getLineJoin(), stroke.getMiterLimit(),
					stroke.getDashArray(), stroke.getDashPhase());
			// With arcLen zero or negative the loop does not run and nothing is drawn; only the
			// first ring goes through plain drawArc, and the others use drawArc2D.
			for (int i = 0; i < arcLen; i++) {
				if (i != 0) {
					((IQbGraphics) g).drawArc2D(x + i, y + i, width - 2 * i,
							height - 2 * i, startAngle, arcAngle,Arc2D.OPEN);
				} else {
					g.drawArc(x + i, y + i, width - 2 * i, height - 2 * i,
							startAngle, arcAngle);
				}
			}
			((IQbGraphics) g).setBasicStroke(orgstroke.getLineWidth(), orgstroke
					.getEndCap(), orgstroke.getLineJoin(), orgstroke
					.getMiterLimit(), orgstroke.getDashArray(), orgstroke
					.getDashPhase());
		}
		// Null unless the GeneralPath branch ran.
		return path;
	}

	/**
	 * Draws the outline of the intersection of a polygon and a circle. On WMF and
	 * Flash graphics only the polygon is drawn.
	 * 
	 * @param g
	 *            (Graphics2D to draw on
	 * @param shape1
	 *            Polygon,it is just like the parameter of Graphics.drawPolygon(Polygon)
	 * @param shape2
	 *            circle to intersection
	 * @param borderWidth
	 *            the width of border
	 */
	public static void drawIntersect(Graphics g, Polygon shape1, Shape shape2,
			int borderWidth) {
		// On WMF and Flash only the polygon outline is drawn, and borderWidth is not used.
		if (g instanceof IWMFGraphics || g instanceof IFlashGraphics) {
			g.drawPolygon(shape1);
		} else {
			if (g instanceof IQbGraphics) {
				// shape2 must be an Ellipse2D.Double on this branch, because the cast is not
				// guarded.
				Ellipse2D.Double circle = (Ellipse2D.Double) shape2;
				((IQbGraphics) g).drawIntersect(shape1, circle.getX(), circle
						.getY(), circle.getWidth(), borderWidth);
			} else {
				Area area = intersect(shape1, shape2);
				// The stroke is saved and restored so the caller's stroke is unchanged. A
				// BasicStroke is centred on the outline, so half of borderWidth falls outside the
				// intersection area.
				Stroke orgStroke = ((Graphics2D) g).getStroke();
				BasicStroke basicStroke = new BasicStroke(borderWidth, BasicStroke.CAP_BUTT,BasicStroke.JOIN_MITER);
				((Graphics2D) g).setStroke(basicStroke);
				((Graphics2D) g).draw(area);
			    ((Graphics2D) g).setStroke(orgStroke);
			}
		}
	}
	
	
	/**
	 * Installs the pattern either as a real texture paint or as a plain color, depending on the
	 * backend, and leaves it installed on g.
	 */
	private static void setTexturePaint(Graphics g, QbPattern texturePattern){
		if(g instanceof IQbGraphics){
			BufferedImage bImage=texturePattern.getPatternImage();
			// Without a pattern image the QbPattern itself, being a Color, becomes the current
			// color.
			if(bImage==null)
				g.setColor(texturePattern);
			else
				((IQbGraphics)g).setTexturePaint(texturePattern.getPatternTypeID(),texturePattern);
		}else if (g instanceof IFlashGraphics || (IOUtil.isSVGIncluded() &&SVGEncoder.isSVGGraphics(g))) {
			g.setColor(texturePattern);
		} else {
			if(!(g instanceof Graphics2D))
				g.setColor(texturePattern);
			else{
				BufferedImage bImage=texturePattern.getPatternImage();
				if(bImage==null)
					g.setColor(texturePattern);
				else{
					// The anchor rectangle starts at the origin with the image's size, so tiles
					// line up with user-space (0,0), not with the shape being filled. For an 8x8
					// image, tiles start at 0, 8, 16 and so on.
					Rectangle2D tr =new Rectangle2D.Double(0, 0,bImage.getWidth(),bImage.getHeight());
				    TexturePaint tp = new TexturePaint(bImage, tr);
				    ((Graphics2D)g).setPaint(tp);
				}
			}
		}
	}

	/**
	 * The pattern must be installed before the fill so the fill uses it; it stays on g afterwards.
	 */
	public static void fillPatternRect(Graphics g,QbPattern pattern, int x, int y, int w, int h) {
		setTexturePaint(g,pattern);
		if(g instanceof Graphics2D)
			((Graphics2D)g).fillRect(x, y, w, h);
		else
			g.fillRect(x, y, w, h);
	}
	
	/**
	 * Same order as fillPatternRect: install the pattern, then fill the oval inside the given box.
	 */
	public static void fillPatternOval(Graphics g, QbPattern pattern, int x,int y, int w, int h) {
		setTexturePaint(g,pattern);
		if(g instanceof Graphics2D)
			((Graphics2D)g).fillOval(x, y, w, h);
		else
			g.fillOval(x, y, w, h);
	}
	
	/**
	 * Install the pattern, then fill the pie wedge; the angles are in degrees, as in
	 * Graphics.fillArc.
	 */
	public static void fillPatternArc(Graphics g, QbPattern pattern, int x,int y, int w, int h,int startAngle,int arcAngle) {
		setTexturePaint(g,pattern);
		if(g instanceof Graphics2D)
			((Graphics2D)g).fillArc(x, y, w, h, startAngle, arcAngle);
		else
			g.fillArc(x, y, w, h, startAngle, arcAngle);
	}
	
	/**
	 * The pattern is installed first, so the ring filled by fillOpenArc uses it. On the WMF branch
	 * the color saved there is read after this call.
	 */
	public static GeneralPath fillPatternOpenArc(Graphics g,QbPattern pattern, int x, int y, int width,
			int height, int startAngle, int arcAngle, int arcLen, Color bgColor) {
		setTexturePaint(g,pattern);
		return fillOpenArc(g,x,y,width,height,startAngle,arcAngle,arcLen,bgColor);
	}
	
	/**
	 * Install the pattern, then fill the polygon.
	 */
	public static void fillPatternPolygon(Graphics g,QbPattern pattern,Polygon p){
		setTexturePaint(g,pattern);
		if(g instanceof Graphics2D)
			((Graphics2D)g).fillPolygon(p);
		else
			g.fillPolygon(p);
	}
	
	/**
	 * Only Graphics2D and Flash targets fill the shape; for any other g the pattern is installed
	 * and nothing is drawn.
	 */
	public static void fillPatternShape(Graphics g,QbPattern pattern,Shape shape){
		setTexturePaint(g,pattern);
		if(g instanceof Graphics2D)
			((Graphics2D)g).fill(shape);
		else if(g instanceof IFlashGraphics)
			((IFlashGraphics)g).fill(shape);
	}
	
	/**
	 * The pattern is installed only on the Area branch. The WMF, Flash and IQbGraphics branches
	 * paint with g's current color, which is a QbPattern when reached from fillIntersect.
	 */
	private static void fillPatternIntersect(Graphics g,QbPattern pattern,Polygon shape1,Shape shape2) {
		if (g instanceof IWMFGraphics || g instanceof IFlashGraphics) {
			g.fillPolygon(shape1);
		} else if (g instanceof IQbGraphics
				&& shape2 instanceof Ellipse2D.Double) {
			Ellipse2D.Double circle = (Ellipse2D.Double) shape2;
			((IQbGraphics) g).fillIntersect(shape1, circle.getX(), circle
					.getY(), circle.getWidth());
		} else {
			Area area = intersect(shape1, shape2);
			setTexturePaint(g,pattern);
			((Graphics2D) g).fill(area);
		}
	}

	/**
	 * Paints a rectangle.
	 * 
	 * @param g
	 *            the graphics context
	 * @param chart
	 *            the chart to be drawn
	 * @param gradientSupport
	 *            the gradient support object.
	 */
	public static void fillGradientRect(Graphics g, Chart chart,
			IGradientSupport gradientSupport, Color color, int x, int y, int w,
			int h) {
		// Reads every gradient setting from gradientSupport and passes them as plain values to the
		// private overload.
		fillGradientRect(g, chart, color, x, y, w, h, gradientSupport
				.getGradientStartX(), gradientSupport.getGradientStartY(),
				gradientSupport.getGradientEndX(), gradientSupport
						.getGradientEndY(), gradientSupport
						.getGradientDesColor(), gradientSupport
						.getGradientShade(), gradientSupport.isGradientCyclic(),
				gradientSupport.isGradientEnabled(), gradientSupport
						.is3DShadingEnabled());
	}

	/**
	 * Installs a gradient paint for the rectangle, then fills it with fillRect. The last line runs
	 * for every g, so a g that got no gradient is filled with its current color.
	 */
	private static void fillGradientRect(Graphics g, Chart chart, Color c,
			int x, int y, int w, int h, double startX, double startY,
			double endX, double endY, Color desColor, int shade,
			boolean cyclic, boolean isGradientAllowed, boolean is3DShadingOn) {
		if (g instanceof IQbGraphics) {
			// When 3D shading is requested and the chart qualifies, the gradient runs horizontally
			// from the left edge to the centre, c to brighter, and is cyclic so it returns to c at
			// the right edge. For x 10, w 40, h 20, y 0, the gradient runs from (10,10) to
			// (30,10). The flag is tested first, so chart is only read when shading is on.
			if (is3DShadingOn && is3DShadingOn(chart, true)) {
				((IQbGraphics) g).setGradientPaint(x, y + h / 2, c,
						x + w / 2, h / 2 + y, getBrighter(c), true);
			} else if (is3DShadingOn && is3DShadingOn(chart, false)) {
				((IQbGraphics) g).setGradientPaint(x + w / 2, y, c,
						x + w / 2, h / 2 + y, getBrighter(c), true);
			} else {
				// An explicit destination color wins. Otherwise a positive shade darkens c that
				// many steps, while zero or a negative shade brightens by abs(shade) steps: shade
				// 2 gives c.darker().darker(), and shade -3 gives three brighter steps.
				Color color2 = desColor;
				if (desColor == null) {
					if (shade > 0)
						color2 = getDarker(c, shade);
					else
						color2 = getBrighter(c, Math.abs(shade));
				}
				((IQbGraphics) g).setGradientPaint(x + (int)(w*startX),
						y +(int)(h*startY), c, x + (int)(w*endX), (int)(h*endY) + y,
						color2, cyclic);
			}
		} else if (g instanceof Graphics2D || g instanceof IFlashGraphics) {
			GradientPaint gradientPaint = null;
			if (is3DShadingOn && is3DShadingOn(chart, true)) {
				gradientPaint = new GradientPaint(x, y + h / 2, c, x + w
						/ 2, h / 2 + y, getBrighter(c), true);
			} else if (is3DShadingOn && is3DShadingOn(chart, false)) {
				gradientPaint = new GradientPaint(x + w / 2, y, c, x + w
						/ 2, h / 2 + y, getBrighter(c), true);
			} else {
				// Same second-color rule as on the IQbGraphics branch.
				Color color2 = desColor;
				if (desColor == null) {
					if (shade > 0)
						color2 = getDarker(c, shade);
					else
						color2 = getBrighter(c, Math.abs(shade));
				}
				// The endpoints are the box origin plus fractions of its size, truncated to int:
				// for x 0 and w 200, startX 0 and endX 0.5 put the gradient from x 0 to x 100.
				gradientPaint = new GradientPaint(x + (int) (w * startX), y
						+ (int) (h * startY), c, x + (int) (w * endX),
						(int) (h * endY) + y, color2, cyclic);
			}
			if (g instanceof Graphics2D)
				((Graphics2D) g).setPaint(gradientPaint);
			else
				((IFlashGraphics) g).setGradientPaint(gradientPaint);
		}
		// The gradient paint stays installed on g after this fill.
		g.fillRect(x, y, w, h);
	}

	/**
	 * Paints a 3D rectangle.
	 * 
	 * @param g
	 *            the graphics context
	 * @param gradientSupport
	 *            the gradient support object.
	 */
	public static void fillGradient3DRect(Graphics g,
			IGradientSupport gradientSupport, Color c, int x, int y, int w,
			int h, boolean raised) {
		// Same gradient rule as fillGradientRect without the 3D-shading case; no chart is
		// consulted.
		double startX = gradientSupport.getGradientStartX();
		double startY = gradientSupport.getGradientStartY();
		double endX = gradientSupport.getGradientEndX();
		double endY = gradientSupport.getGradientEndY();
		Color desColor = gradientSupport.getGradientDesColor();
		int shade = gradientSupport.getGradientShade();
		boolean cyclic = gradientSupport.isGradientCyclic();
		if (g instanceof IQbGraphics) {
			// Second color: an explicit destination color, else shade steps darker for a positive
			// shade, or abs(shade) steps brighter for zero or a negative shade.
			Color color2 = desColor;
			if (desColor == null) {
				if (shade > 0)
					color2 = getDarker(c, shade);
				else
					color2 = getBrighter(c, Math.abs(shade));
			}
			((IQbGraphics) g).setGradientPaint(x + (int) (w * startX), y
					+ (int) (h * startY), c, x + (int) (w * endX), (int) (h
					* endY)
					+ y, color2, cyclic);
		} else if (g instanceof Graphics2D || g instanceof IFlashGraphics) {
			GradientPaint gradientPaint = null;
			Color color2 = desColor;
			if (desColor == null) {
				if (shade > 0)
					color2 = getDarker(c, shade);
				else
					color2 = getBrighter(c, Math.abs(shade));
			}
			gradientPaint = new GradientPaint(x + (int) (w * startX), y
					+ (int) (h * startY), c, x + (int) (w * endX), (int) (h
					* endY)
					+ y, color2, cyclic);
			if (g instanceof Graphics2D)
				((Graphics2D) g).setPaint(gradientPaint);
			else
				((IFlashGraphics) g).setGradientPaint(gradientPaint);
		}
		// raised picks the raised or the sunken bevel of fill3DRect.
		g.fill3DRect(x, y, w, h, raised);
	}

	/**
	 * The gradient is laid out over the oval's bounding box, not the curve itself.
	 */
	public static void fillGradientOval(Graphics g, Chart chart, Color color,
			int x, int y, int w, int h, IGradientSupport gradientSupport) {
		double startX = gradientSupport.getGradientStartX();
		double startY = gradientSupport.getGradientStartY();
		double endX = gradientSupport.getGradientEndX();
		double endY = gradientSupport.getGradientEndY();
		Color desColor = gradientSupport.getGradientDesColor();
		int shade = gradientSupport.getGradientShade();
		boolean cyclic = gradientSupport.isGradientCyclic();

		// The second color is worked out once, before the backend dispatch, with the same shade
		// rule as the rectangle methods.
		Color color2 = desColor;
		if (desColor == null) {
			if (shade > 0)
				color2 = getDarker(color, shade);
			else
				color2 = getBrighter(color, Math.abs(shade));
		}
		
		if (g instanceof IQbGraphics) {
			((IQbGraphics) g).setGradientPaint(x + (int) (w * startX), y
					+ (int) (h * startY), color, x + (int) (w * endX), (int) (h
					* endY)
					+ y, color2, cyclic);
		} else if (g instanceof Graphics2D || g instanceof IFlashGraphics) {
			GradientPaint gradientPaint = new GradientPaint(x
					+ (int) (w * startX), y + (int) (h * startY), color, x
					+ (int) (w * endX), (int) (h * endY) + y, color2, cyclic);
			if (g instanceof Graphics2D)
				((Graphics2D) g).setPaint(gradientPaint);
			else
				((IFlashGraphics) g).setGradientPaint(gradientPaint);
		}
		
		// Filled for every g; targets that got no gradient use their current color.
		g.fillOval(x, y, w, h);
	}

	/**
	 * Paints an arc.
	 * 
	 * @param g
	 *            the graphics context
	 * @param chart
	 *            the chart to be drawn
	 */
	public static void fillGradientArc(Graphics g, Chart chart, Color color,
			int x, int y, int w, int h, int startAngle, int arcAngle) {
		// Gradient settings come from the chart's primary data gradient support, so chart must not
		// be null.
		IGradientSupport gradientSupport = chart.getPrimaryDataGradientSupport();
		double startX = gradientSupport.getGradientStartX();
		double startY = gradientSupport.getGradientStartY();
		double endX = gradientSupport.getGradientEndX();
		double endY = gradientSupport.getGradientEndY();
		Color desColor = gradientSupport.getGradientDesColor();
		int shade = gradientSupport.getGradientShade();
		boolean cyclic = gradientSupport.isGradientCyclic();

		Color color2 = desColor;
		if (desColor == null) {
			if (shade > 0)
				color2 = getDarker(color, shade);
			else
				color2 = getBrighter(color, Math.abs(shade));
		}
		
		// The endpoints are fractions of the full ellipse box, so a narrow wedge sees only part of
		// the gradient.
		if (g instanceof IQbGraphics) {
			((IQbGraphics) g).setGradientPaint(x + (int) (w * startX), y
					+ (int) (h * startY), color, x + (int) (w * endX), (int) (h
					* endY)
					+ y, color2, cyclic);
		} else if (g instanceof Graphics2D || g instanceof IFlashGraphics) {
			GradientPaint gradientPaint = new GradientPaint(x
					+ (int) (w * startX), y + (int) (h * startY), color, x
					+ (int) (w * endX), (int) (h * endY) + y, color2, cyclic);
			if (g instanceof Graphics2D)
				((Graphics2D) g).setPaint(gradientPaint);
			else
				((IFlashGraphics) g).setGradientPaint(gradientPaint);
		}
		
		// The paint stays installed on g after the wedge is filled.
		g.fillArc(x, y, w, h, startAngle, arcAngle);
	}
	
	public static GeneralPath fillGradientOpenArc(Graphics g, Chart chart, Color color,
			int x, int y, int w, int h, int startAngle, int arcAngle, int arcLen, Color bgColor) {
		// Settings come from the chart, as in fillGradientArc. The gradient is installed before
		// fillOpenArc, so its path fill on Graphics2D and Flash uses it.
		IGradientSupport gradientSupport = chart.getPrimaryDataGradientSupport();
		double startX = gradientSupport.getGradientStartX();
		double startY = gradientSupport.getGradientStartY();
		double endX = gradientSupport.getGradientEndX();
		double endY = gradientSupport.getGradientEndY();
		Color desColor = gradientSupport.getGradientDesColor();
		int shade = gradientSupport.getGradientShade();
		boolean cyclic = gradientSupport.isGradientCyclic();
		
		Color color2 = desColor;
		if (desColor == null) {
			if (shade > 0)
				color2 = getDarker(color, shade);
			else
				color2 = getBrighter(color, Math.abs(shade));
		}
		
		if (g instanceof IQbGraphics) {
			((IQbGraphics) g).setGradientPaint(x + (int) (w * startX), y
					+ (int) (h * startY), color, x + (int) (w * endX), (int) (h
					* endY)
					+ y, color2, cyclic);
		} else if (g instanceof Graphics2D || g instanceof IFlashGraphics) {
			GradientPaint gradientPaint = new GradientPaint(x
					+ (int) (w * startX), y + (int) (h * startY), color, x
					+ (int) (w * endX), (int) (h * endY) + y, color2, cyclic);
			if (g instanceof Graphics2D)
				((Graphics2D) g).setPaint(gradientPaint);
			else
				((IFlashGraphics) g).setGradientPaint(gradientPaint);
		}
		
		// The returned path is the one fillOpenArc built, or null on its other branches.
		return fillOpenArc(g,x,y,w,h,startAngle,arcAngle,arcLen,bgColor);
	}

	/**
	 * Paints a polygon.
	 * 
	 * @param g
	 *            the graphics context
	 * @param chart
	 *            the chart to be drawn
	 * @param p
	 *            the polygon to be drawn
	 */
	public static void fillGradientPolygon(Graphics g, Chart chart, Color color, Polygon p,IGradientSupport gradientSupport) {
		// Like the other gradient fills, except the gradient box can be the whole chart area
		// instead of the polygon's bounds.
		double startX = gradientSupport.getGradientStartX();
		double startY = gradientSupport.getGradientStartY();
		double endX = gradientSupport.getGradientEndX();
		double endY = gradientSupport.getGradientEndY();
		Color desColor = gradientSupport.getGradientDesColor();
		int shade = gradientSupport.getGradientShade();
		boolean cyclic = gradientSupport.isGradientCyclic();

		Color color2 = desColor;
		if (desColor == null) {
			if (shade > 0)
				color2 = getDarker(color, shade);
			else
				color2 = getBrighter(color, Math.abs(shade));
		}
		
		int x1,y1,x2,y2;
		// When isOneGradientArea holds, every polygon of the chart shares one gradient over the
		// chart area, so adjacent shapes blend continuously.
		if(isOneGradientArea(chart)){
			if(chart.is2DimChart()){
				// The chart's y origin counts from the bottom, so the top is winHeight -
				// chartyorigin - chartheight. For winHeight 400, chartyorigin 50, chartheight 300,
				// startY 0 and endY 1, this gives y1 50 and y2 350.
				x1=chart.chartxorigin+(int)(chart.chartwidth*startX);
				y1=(chart.winHeight-chart.chartyorigin-chart.chartheight)+(int)(chart.chartheight*startY);
				x2=chart.chartxorigin+(int)(chart.chartwidth*endX);
				y2=(chart.winHeight-chart.chartyorigin-chart.chartheight)+(int)(chart.chartheight*endY);
			}else{
				// On this branch the raw bounds are the endpoints and the start/end fractions are
				// not used.
				x1=chart.xboundmin;
				y1=chart.yboundmin;
				x2=chart.xboundmax;
				y2=chart.yboundmax;
			}
		}else{
			// Per-shape gradient: for bounds (10,20,100,50) with startX 0, endX 1 and startY =
			// endY = 0.5, this gives (10,45) to (110,45).
			Rectangle rect=p.getBounds();
			x1=rect.x+(int)(rect.width*startX);
			y1=rect.y+(int)(rect.height*startY);
			x2=rect.x+(int)(rect.width*endX);
			y2=rect.y+(int)(rect.height*endY);
		}
		
		if (g instanceof IQbGraphics) {
			((IQbGraphics) g).setGradientPaint(x1, y1, color, x2, y2,
					color2, cyclic);
		} else if (g instanceof Graphics2D || g instanceof IFlashGraphics) {
			GradientPaint gradientPaint = new GradientPaint(x1, y1, color, x2,
					y2,color2, cyclic);
			if (g instanceof Graphics2D)
				((Graphics2D) g).setPaint(gradientPaint);
			else
				((IFlashGraphics) g).setGradientPaint(gradientPaint);
		}
		
		// The gradient paint stays installed on g after the fill.
		g.fillPolygon(p);
	}

	/**
	 * Paints a shape.
	 * 
	 * @param g
	 *            the graphics context
	 * @param chart
	 *            the chart to be drawn
	 * @param shape
	 *            the shape to be drawn
	 */
	public static void fillGradientShape(Graphics g, Chart chart, Color color, Shape shape) {
		// Same endpoint rules as fillGradientPolygon, using the shape's bounds; settings come from
		// the chart, which must not be null.
		IGradientSupport gradientSupport = chart.getPrimaryDataGradientSupport();
		double startX = gradientSupport.getGradientStartX();
		double startY = gradientSupport.getGradientStartY();
		double endX = gradientSupport.getGradientEndX();
		double endY = gradientSupport.getGradientEndY();
		Color desColor = gradientSupport.getGradientDesColor();
		int shade = gradientSupport.getGradientShade();
		boolean cyclic = gradientSupport.isGradientCyclic();

		Color color2 = desColor;
		if (desColor == null) {
			if (shade > 0)
				color2 = getDarker(color, shade);
			else
				color2 = getBrighter(color, Math.abs(shade));
		}
		
		int x1,y1,x2,y2;
		// Same choice as in fillGradientPolygon between one gradient over the chart area and one
		// over the shape's bounds.
		if(isOneGradientArea(chart)){
			if(chart.is2DimChart()){
				x1=chart.chartxorigin+(int)(chart.chartwidth*startX);
				y1=(chart.winHeight-chart.chartyorigin-chart.chartheight)+(int)(chart.chartheight*startY);
				x2=chart.chartxorigin+(int)(chart.chartwidth*endX);
				y2=(chart.winHeight-chart.chartyorigin-chart.chartheight)+(int)(chart.chartheight*endY);
			}else{
				x1=chart.xboundmin;
				y1=chart.yboundmin;
				x2=chart.xboundmax;
				y2=chart.yboundmax;
			}
		}else{
			Rectangle rect=shape.getBounds();
			x1=rect.x+(int)(rect.width*startX);
			y1=rect.y+(int)(rect.height*startY);
			x2=rect.x+(int)(rect.width*endX);
			y2=rect.y+(int)(rect.height*endY);
		}
		
		if (g instanceof IQbGraphics) {
			((IQbGraphics) g).setGradientPaint(x1, y1, color, x2, y2,color2, cyclic);
		} else if (g instanceof Graphics2D || g instanceof IFlashGraphics) {
			GradientPaint gradientPaint = new GradientPaint(x1, y1, color, x2,y2,color2, cyclic);
			if (g instanceof Graphics2D)
				((Graphics2D) g).setPaint(gradientPaint);
			else
				((IFlashGraphics) g).setGradientPaint(gradientPaint);
		}
		// Only Graphics2D and Flash targets fill the shape; any other g gets the paint but no
		// drawing.
		if (g instanceof Graphics2D)
			((Graphics2D) g).fill(shape);
		else if (g instanceof IFlashGraphics)
			((IFlashGraphics) g).fill(shape);
	}

	/**
	 * A null chart gives false, so gradients fall back to each shape's own bounds.
	 */
	private static boolean isOneGradientArea(Chart chart){
		if(chart==null)
			return false;
		// True for chart types 7, 8 and 14 whatever their dimension, and for non-2D charts of type
		// 6, 20 or 3, or with mData2 set.
		if(chart.getChartType()==7 || 
				chart.getChartType()==8||
				chart.getChartType()==14 ||
				(!chart.is2DimChart() && chart.getChartType()==6) || 
				(!chart.is2DimChart() && chart.getChartType()==20) || 
				(!chart.is2DimChart() && chart.getChartType()==3) ||
				(!chart.is2DimChart() && chart.mData2!=null))
			return true;
		return false;
	}
	
	/**
	 * Non-2D charts never get 3D shading. isVert true accepts types 0, 4, 11 and 14; false accepts
	 * types 1 and 5.
	 */
	private static boolean is3DShadingOn(Chart chart, boolean isVert) {
		if (!chart.is2DimChart())
			return false;
		int type = chart.getChartType();
		if (isVert) {
			if (type == 0 || type == 4
					|| type == 11 || type == 14)
				return true;
		} else {
			if (type == 1
					|| type == 5)
				return true;
		}
		return false;
	}

	/**
	 * Two brightening steps, used for the 3D-shading highlight.
	 */
	private static Color getBrighter(Color c) {
		return getBrighter(c, 2);
	}

	/**
	 * Brightens a color. When any component is >=179 (hex 0xb3), the components
	 * below 0x28 are first raised to 0x28 before brightening.
	 * @param c the color to be modified
	 * @param level the level of how much the color will be modified.
	 * @return the newly modified color.
	 */
	public static Color getBrighter(Color c, int level) {
		Color newColor = c;
		// Color.brighter leaves a zero component at zero, so (200,0,0) would just become
		// (255,0,0). Raising low components to 0x28 first lets them brighten too: (200,0,0)
		// becomes (200,40,40), then (255,57,57) after one step.
		if (c.getRed() >= 179 || c.getGreen() >= 179 || c.getBlue() >= 179) {
			newColor = new Color(Math.max(c.getRed(), 0x28), Math.max(c
					.getGreen(), 0x28), Math.max(c.getBlue(), 0x28));
		}		
		// A zero or negative level skips the loop and returns the possibly clamped color.
		for (int i = 0; i < level; i++) {
			newColor = newColor.brighter();
		}
		return newColor;
	}
	
	/**
	 * This method darkenes a color.
	 * @param c the color to be modified
	 * @param level the level of how much the color will be modified.
	 * @return the newly modified color.
	 */
	public static Color getDarker(Color c, int level) {
		Color newColor = c;
		// Each darker step scales components by 0.7 with truncation: (200,100,50) goes to
		// (140,70,35), then (98,49,24); a level of zero or less returns c itself.
		for (int i = 0; i < level; i++) {
			newColor = newColor.darker();
		}
		return newColor;
	}

	/**
	 * Draws the outline of a shape with the given width and dash pattern.
	 * 
	 * @param g
	 *            (Graphics2D to draw
	 * @param shape
	 *            the shape whose outline is drawn
	 * @param borderWidth
	 *            the width of border
	 * @param dash
	 *            the dash pattern
	 *            
	 * @return boolean, true,success,otherwise false.
	 */
	public static boolean drawShape(Graphics g,Shape shape,int borderWidth,float[] dash) {
		// WMF targets return false without drawing anything.
		if(g instanceof WMFGraphics)
			return false;
		else if(g instanceof IFlashGraphics){
			((FlashGraphics)g).draw(shape,borderWidth);
		}else if(g instanceof QbGraphics){
			// The dashed outline is turned into a filled shape, so the border covers exactly the
			// stroke geometry. A null dash gives a solid line, and QbGraphics is tested before
			// Graphics2D so it takes this branch.
			BasicStroke basicStroke = new BasicStroke(borderWidth,BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10f,dash, 0f);
			((QbGraphics)g).fill(basicStroke.createStrokedShape(shape));
		}else if (g instanceof Graphics2D) {
			BasicStroke basicStroke = new BasicStroke(borderWidth,BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10f,dash, 0f);
			((Graphics2D)g).fill(basicStroke.createStrokedShape(shape));
		}else{
			return false;
		}
		return true;
	}
	
	/**
	 * Fills an arrow head at the end of the line from (x1,y1) to (x2,y2). The head is laid out
	 * pointing along +y, rotated about (x1,y1), then flipped from bottom-up chart coordinates to
	 * screen coordinates.
	 */
	public static void drawArrow(Graphics g,int chartHeight,int x1,int y1,int x2,int y2,int thick){
		// Thin lines get a thickness one larger, so 1 becomes 2.
		if(thick<3)
			thick+=1;
		// Straight-line distance between the end points, used to push the tip to the far end.
		double len=Math.sqrt(Math.pow((x1-x2), 2)+Math.pow((y1-y2), 2));
		// For thick 3: arrh 8 (half width), arrw 15 (length), arrd 10 (notch depth).
		int arrh=(int)Math.rint(8.0*thick/3);
		int arrw=(int)Math.rint(thick*5.0);
		int arrd=(int)Math.rint(10.0*thick/3);
		// Tip y sits len plus 3*thick/4 past y1. With len 100, y1 0 and thick 3, y is 102, yp is
		// {102,87,92,87} and xp is {x1, x1+8, x1, x1-8}.
		int y=(int)Math.rint(len+y1+3.0*thick/4);
		int[] yp={y,y-arrw,y-arrd,y-arrw};
		int[] xp={x1,x1+arrh,x1,x1-arrh};
		int[] ptX=new int[4];
		int[] ptY=new int[4];
		//3.0*thick/4 is deviation of axis and arrow
	    double angle=0.0;
	    // An angle of 0 points along +y and pi/2 along +x; equal end points return without
	    // drawing.
	    if(y1-y2==0){  //horizontal
	    	if(x2>x1) //pointing right
	    		angle=Math.PI/2;
	    	else if(x2<x1) //pointing left
	    		angle=3.0*Math.PI/2;
	    	else
	    		return;
	    }else if(x2-x1==0){  //vertical
	    	if(y2>y1)
	    		angle=0;
	    	else if(y2<y1)
	    		angle=Math.PI;
	    	else
	    		return;
	    }else{
	    	// atan(dx/dy) covers only a half-turn, so pi is added when the line points toward
	    	// smaller y.
	    	angle=Math.atan(((double)(x2-x1))/(y2-y1));
	    	if(y2<y1)
	    		angle+=Math.PI;
	    }
	    
		// rotate the arrow head points around (x1, y1)
		for(int i=0; i<xp.length ;i++){
			// Each point's offset from (x1,y1) becomes a length and an angle from the +y axis;
			// adding the line angle rotates it into place, and sin/cos rebuild x and y.
			double width=x1-xp[i]; 
			double height=yp[i]-y1;
			double len2=Math.sqrt(Math.pow(width, 2)+Math.pow(height, 2));
			double angle2=angle+Math.atan(width/height);
			ptX[i]=x1+(int)(Math.rint(Math.sin(angle2)*len2));
			ptY[i]=y1+(int)(Math.rint(Math.cos(angle2)*len2));
		}
		// Points are computed with y growing upward; chartHeight - y turns them into screen rows,
		// so with chartHeight 400, y 102 becomes 298.
		for(int i=0;i<ptY.length;i++)
			ptY[i]=chartHeight-ptY[i];
		
		// Filled with whatever color or paint is current on g.
		g.fillPolygon(new Polygon(ptX,ptY,ptX.length));
	}

}
