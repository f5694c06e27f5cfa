/*
 * Wraps an AWT Graphics for chart drawing, turning chart coordinates whose y grows upward into
 * screen coordinates by subtracting y from height, and tracking the extent of what was drawn in
 * minX, maxX, minY and maxY. A filled shape that carries a MultiDimData can also record a hotspot
 * in maplist when image maps are enabled. On Flash graphics it also sets tooltips and links for
 * that one draw and resets them afterwards. Each fill picks its look from the current colour (a
 * QbPattern with a pattern ID or image) or from the chart's gradient support, and otherwise uses
 * plain AWT fills. getLink and its helpers turn a data point into a HyperLink from static
 * drill-down flags, a report mapping, the chart's hyperlink list, or an information-only hint.
 */
package sellerio.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.awt.Arc;
import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.IFlashGraphics;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbUtil;
import com.lowagie.text.pdf.PdfGraphics2D;
import sellerio.util.HyperLink;
import sellerio.util.IGradientSupport;
import sellerio.util.PickData;
import sellerio.util.internal.Graphics2DTool;
import sellerio.util.internal.IWMFGraphics;
import sellerio.util.internal.RenderingChart;

public class CGraphics {
	private static final Logger LOGGER = Logger.getLogger(CGraphics.class.getName());
	/**
	 * Drawing height in pixels; every y flip computes height minus y, so it must match the target
	 * surface.
	 */
	public int height;
	public int width;
	public Graphics g;
	public Chart chart;
	public Component component;
	/**
	 * When true, the methods that check it flip y so callers can pass bottom-up chart coordinates.
	 */
	boolean reverse = true;
	public boolean imagemap = false;
	/**
	 * These flags are shared by every CGraphics instance; getLink checks fieldDrillDownMap before
	 * drillDownMap, so the field variant wins when both are set.
	 */
	public static boolean drillDownMap = false;
	public static boolean fieldDrillDownMap = false;
	/**
	 * Forces the ATTACH_END hint style in getLink for every link matched from the hyperlink list.
	 */
	public static boolean qbImageMap = false;
	/**
	 * Null until enableImageMap runs; the hotspot-recording paths append to it whenever imagemap
	 * is true.
	 */
	public Vector<ImageMapNode> maplist;
	/**
	 * -1 marks minX and minY as unset; maxX and maxY start at 0, so only values above 0 raise
	 * them.
	 */
	public int minX = -1;
	public int minY = -1;
	public int maxX, maxY;
	
	/**
	 * The height comes before the width in the parameter list. A null component falls back to
	 * ServerMessage.getComponent() and a null Graphics to IOUtil's off-screen graphics.
	 */
	public CGraphics(Graphics _g, Component _component, int _h, int _w, Chart _chart) {
		 if (_component != null) {
			component = _component;
		} else {
			component = ServerMessage.getComponent();
		}
		height = _h;
		width = _w;
		if (_g != null) {
			g = _g;
		} else {
			g = IOUtil.getOffScreenGraphics();
		}
		chart = _chart;
	}
	
	/**
	 * Widens the tracked horizontal extent: the first call sets minX, and later calls only lower
	 * it or raise maxX. Example: setX(5), setX(3), setX(9) leave minX at 3 and maxX at 9.
	 */
	public void setX(int x) {
		if (minX == -1) {
			minX = x;
		}
		if (x > maxX) {
			maxX = x;
		}
		if (x < minX) {
			minX = x;
		}
	}
	
	/**
	 * Same bookkeeping as setX for the vertical extent, in the coordinates the caller passes,
	 * before any flip.
	 */
	public void setY(int y) {
		if (minY == -1) {
			minY = y;
		}
		if (y > maxY) {
			maxY = y;
		}
		if (y < minY) {
			minY = y;
		}
	}
	
	/**
	 * Does nothing unless the component implements HintInterface.
	 */
	public final void showHint(String s) {
		if (component == null) {
			return;
		}
		if (component instanceof HintInterface) {
			((HintInterface) component).displayHint(s);
		}
	}
	
	/**
	 * Must run before any hotspot is recorded, because the fill methods append to maplist whenever
	 * imagemap is true; calling it again keeps the existing list.
	 */
	public final void enableImageMap() {
		imagemap = true;
		if (maplist == null) {
			maplist = new Vector<ImageMapNode>();
		}
	}
	
	public final void drawLine(GeneralPath path, int thickness) {
		drawLine(path,thickness,null);
	}
	/**
	 * First tries to stroke the whole path through Graphics2DTool.drawShape; only when that
	 * reports false is the path walked segment by segment, with each straight segment drawn by
	 * fillLine.
	 */
	public final void drawLine(GeneralPath path,int thickness,float[] dash) {
		boolean state = Graphics2DTool.drawShape(g,path,thickness,dash);
		if (!state) {
			PathIterator it = path.getPathIterator(null);
			float[] af = new float[6];
			int px = 0, py = 0;
			while (!it.isDone()) {
				int type = it.currentSegment(af);
	            switch (type) {
	                case PathIterator.SEG_MOVETO:
	                	break;
	                case PathIterator.SEG_LINETO:
	                	// px and py hold y as height minus the path y; fillLine flips again while
	                	// reverse is set, so with the default reverse each segment ends at the
	                	// path's own screen y.
	                	fillLine(px,py,(int)af[0],(int)(height-af[1]),thickness);
	                    break;
	                // Curves and closes draw nothing here; only the point bookkeeping below runs
	                // for them.
	                default:
	                    break;
	            }
	            // The current point is updated after every segment so the next LINETO starts from
	            // it; for a MOVETO this is the only effect.
	            px = (int)af[0];
	            py = (int)(height-af[1]);
				it.next();
			}
		}
	}
	
	/**
	 * Plain fill: depth 1, no data, no corner cut and no gradient.
	 */
	public final void fillArea(int x, int y, int x2, int y2, int appear) {
		fillArea(x, y, x2, y2, appear, 1, null, false, 0, null);
	}

	/**
	 * Normalises two opposite corners given in any order into a top-left point plus a positive
	 * width and height, flipping y when reverse is set, and records both corners in the extent.
	 * Example: height 200 and corners (10,50) and (30,20) give fillRect(10, 150, 20, 30).
	 */
	public final void fillArea(int x, int y, int x2, int y2, int appear, int depth, MultiDimData data, boolean cutCorner, int cutArea, IGradientSupport gradientSupport) {
		setX(x); setY(y);
		setX(x2); setY(y2);
		if (reverse) {
			if (y > y2) {
				if (x2 > x) {
					fillRect(x, height - y, x2 - x, y - y2, appear, depth, data, cutCorner, cutArea, gradientSupport);
				} else {
					fillRect(x2, height - y, x - x2, y - y2, appear, depth, data, cutCorner, cutArea, gradientSupport);
				}
			} else {
				if (x2 > x) {
					fillRect(x, height - y2, x2 - x, y2 - y, appear, depth, data, cutCorner, cutArea, gradientSupport);
				} else {
					fillRect(x2, height - y2, x - x2, y2 - y, appear, depth, data, cutCorner, cutArea, gradientSupport);
				}
			}
		} else {
			if (y > y2) {
				if (x2 > x) {
					fillRect(x, y, x2 - x, y - y2, appear, depth, data, cutCorner, cutArea, gradientSupport);
				} else {
					fillRect(x2, y, x - x2, y - y2, appear, depth, data, cutCorner, cutArea, gradientSupport);
				}
			} else {
				if (x2 > x) {
					fillRect(x, y2, x2 - x, y2 - y, appear, depth, data, cutCorner, cutArea, gradientSupport);
				} else {
					fillRect(x2, y2, x - x2, y2 - y, appear, depth, data, cutCorner, cutArea, gradientSupport);
				}
			}
		}
	}
	
	// (nX, nY) is a point inside the width and height of dummy area bar, column or stacked bar (stacked column which is in form of bar, column, stacked area).
	// Function will return true if nX and nY exist inside the width and height of data area else it will return false.
	public final boolean containsArea(int x, int y, int x2, int y2, int nX, int nY) {
		// Builds the same rectangle fillArea would fill for these corners, so the point must be in
		// screen coordinates. A zero width or height makes Rectangle.contains return false.
		if (reverse) {
			if (y > y2) {
				if (x2 > x) {
					return (new Rectangle(x, height - y, x2 - x, y - y2)).contains(nX, nY);
				} else {
					return (new Rectangle(x2, height - y, x - x2, y - y2)).contains(nX, nY);
				}
			} else {
				if (x2 > x) {
					return (new Rectangle(x, height - y2, x2 - x, y2 - y)).contains(nX, nY);
				} else {
					return (new Rectangle(x2, height - y2, x - x2, y2 - y)).contains(nX, nY);
				}
			}
		} else {
			if (y > y2) {
				if (x2 > x) {
					return (new Rectangle(x, y, x2 - x, y - y2)).contains(nX, nY);
				} else {
					return (new Rectangle(x2, y, x - x2, y - y2)).contains(nX, nY);
				}
			} else {
				if (x2 > x) {
					return (new Rectangle(x, y2, x2 - x, y2 - y)).contains(nX, nY);
				} else {
					return (new Rectangle(x2, y2, x - x2, y2 - y)).contains(nX, nY);
				}
			}
		}
	}

	public void fillRect(int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}

	public void drawRect(int x, int y, int w, int h) {
		g.drawRect(x, y, w, h);
	}

	/**
	 * Package-level shortcut with depth 1 and no data, so no hotspot or tooltip is recorded.
	 */
	final void fillRect(int x, int y, int w, int h, int appear) {
		fillRect(x, y, w, h, appear, 1, null);
	}
					

	private void fillRect(int x, int y, int w, int h, int appear, int depth, MultiDimData data) {
		fillRect(x, y, w, h, appear, depth, data, false, 0, null);
	}
	
	/**
	 * Coordinates here are already screen coordinates. The appear code picks the look: 1 raised, 2
	 * sunken, 3 a black copy offset by depth behind the fill, 4 a polygon that can be cut at two
	 * corners, and any other value a flat fill. With data, a rectangle hotspot is added and Flash
	 * tooltips are set for the duration of this call.
	 */
	final void fillRect(int x, int y, int w, int h, int appear, int depth, MultiDimData data, boolean cutCorner, int cutArea, IGradientSupport gradientSupport) {
		boolean setToolTipsForFlash = false;
		if (data != null) {
			if (imagemap) {
				// getLink may return null, in which case no hotspot is stored.
				HyperLink lnk = getLink(data);
				if (lnk != null) {
					maplist.addElement(new ImageMapNode(new Rectangle(x, y, w, h), lnk.link, lnk.target, lnk.hint));
				}
			}
			if (g instanceof IFlashGraphics) {
				((IFlashGraphics)g).setToolTipsAndLink(data);
				setToolTipsForFlash = true;
			}
		}

		// A shape one pixel wide or less becomes a vertical line h long, and nothing is drawn when
		// both w and h are zero or below. The Flash tooltip is reset before each early return so
		// later drawing does not inherit this data's link.
		if (w <= 1) {
			if (w > 0 || h > 0) {
				g.drawLine(x, y, x, y + h);
			}
			if (setToolTipsForFlash) {
				((IFlashGraphics)g).resetToolTipsAndLink();
			}
			return;
		}
		// A shape at most one pixel high becomes a horizontal line w long.
		if (h <= 1) {
			g.drawLine(x, y, x + w, y);
			if (setToolTipsForFlash) {
				((IFlashGraphics)g).resetToolTipsAndLink();
			}
			return;
		}
		
		switch (appear) {
			case 1 :
				// Depth 1 gives a flat face with a bevel; larger depths add the outward 3D faces
				// drawn by fill3DEffectRect.
				if (depth == 1) {
					Color gColor = g.getColor();
					// A non-zero pattern ID or any gradient or 3D shading goes to
					// fill2DPatternRect, which draws the fill and its own bevel edges.
					if (gColor instanceof QbPattern && ((QbPattern)gColor).getPatternTypeID() != 0 ||  (gradientSupport != null && (gradientSupport.isGradientEnabled() || gradientSupport.is3DShadingEnabled()))) {
						fill2DPatternRect(g, x, y, w, h, true, gradientSupport);
					} else if (gradientSupport != null && (gradientSupport.isGradientEnabled() || gradientSupport.is3DShadingEnabled())) {
						Graphics2DTool.fillGradient3DRect(g, gradientSupport, gColor, x, y, w, h, true);
					} else {
						g.fill3DRect(x,y,w,h,true);
					}
				} else {
					fill3DEffectRect(x, y, w, h, true, depth, gradientSupport);
				}
				break;
			case 2 :
				if (depth == 1) {
					Color gColor = g.getColor();
					if (gColor instanceof QbPattern && ((QbPattern)gColor).getPatternTypeID() != 0 || (gradientSupport != null && (gradientSupport.isGradientEnabled() || gradientSupport.is3DShadingEnabled()))) {
						fill2DPatternRect(g, x, y, w, h, false, gradientSupport);
					} else if (gradientSupport != null && (gradientSupport.isGradientEnabled() || gradientSupport.is3DShadingEnabled())) {
						Graphics2DTool.fillGradient3DRect(g, gradientSupport, gColor, x, y, w, h, false);
					} else {
						g.fill3DRect(x,y,w,h,false);
					}
				} else {
					fill3DEffectRect(x, y, w, h, false, depth, gradientSupport);
				}
				break;
			case 3 :
				// The black shadow is drawn first, offset by depth down and to the right, so the
				// face painted next covers all of it except the exposed edges. Example: x=10,
				// y=20, depth 3 puts the shadow's corner at (13,23).
				Color c = g.getColor();
				g.setColor(Color.black);
				g.fillRect(x + depth, y + depth, w, h);
				if (c instanceof QbPattern && ((QbPattern)c).getPatternTypeID() != 0) {
					Graphics2DTool.fillPatternRect(g, (QbPattern)c, x, y, w, h);
				} else if (gradientSupport != null && (gradientSupport.isGradientEnabled() || gradientSupport.is3DShadingEnabled())) {
					Graphics2DTool.fillGradientRect(g, chart, gradientSupport, c, x, y, w, h);
				} else {
					g.setColor(c);
					g.fillRect(x, y, w, h);
				}
				break;
			case 4 :
				// The array always has six slots. Without cutCorner only four are filled, and only
				// the filled slots are passed to the polygon.
				int nPoint = 6;
				int[] xPoints = new int[nPoint];
				int[] yPoints = new int[nPoint];
				int idx = 0;
				// With cutArea 3 and x=0, y=0, w=10, h=20 the points are (3,0), (0,3), (0,20),
				// (7,20), (10,17), (10,0), so the top-left and bottom-right corners are clipped;
				// without cutCorner the four points are the plain corners.
				if (cutCorner) {
					xPoints[idx] = x + cutArea;
					yPoints[idx++] = y;
					xPoints[idx] = x;
					yPoints[idx++] = y + cutArea;
				} else {
					xPoints[idx] = x;
					yPoints[idx++] = y;
				}
				xPoints[idx] = x;
				yPoints[idx++] = y + h;
				if (cutCorner) {
					xPoints[idx] = x + w - cutArea;
					yPoints[idx++] = y + h;
					xPoints[idx] = x + w;
					yPoints[idx++] = y + h - cutArea;
				} else {
					xPoints[idx] = x + w;
					yPoints[idx++] = y + h;
				}
				xPoints[idx] = x + w;
				yPoints[idx++] = y;
				
				c = g.getColor();
				Polygon p = new Polygon(xPoints, yPoints, idx);
				if (c instanceof QbPattern && ((QbPattern)c).getPatternTypeID() != 0) {
					Graphics2DTool.fillPatternPolygon(g, (QbPattern)c, p);
				} else if (gradientSupport != null && (gradientSupport.isGradientEnabled() || gradientSupport.is3DShadingEnabled())) {
					Graphics2DTool.fillGradientPolygon(g, chart, c, p, gradientSupport);
				} else {
					g.setColor(c);
					g.fillPolygon(xPoints, yPoints, idx);
				}
				break;
			default :
				Color gColor = g.getColor();
				if (gColor instanceof QbPattern && ((QbPattern)gColor).getPatternTypeID() != 0) {
					Graphics2DTool.fillPatternRect(g, (QbPattern)gColor, x, y, w, h);
				}  else if (gradientSupport != null && (gradientSupport.isGradientEnabled() || gradientSupport.is3DShadingEnabled())) {
					Graphics2DTool.fillGradientRect(g, chart, gradientSupport, gColor, x, y, w, h);

				} else {
					g.fillRect(x, y, w, h);
				}
				break;
		}
		
		if (setToolTipsForFlash) {
			((IFlashGraphics)g).resetToolTipsAndLink();
		}
	}
	


	/**
	 * gradientSupport must be non-null whenever the current colour is not a QbPattern, because the
	 * first test dereferences it in that case. When neither a pattern nor a gradient or shading
	 * applies, or the target is an IWMFGraphics, a plain fill3DRect is drawn.
	 */
	final void fill2DPatternRect(Graphics g, int x, int y, int w, int h, boolean raise, IGradientSupport gradientSupport) {
		Color gColor = g.getColor();
		if (!(gColor instanceof QbPattern) && !gradientSupport.isGradientEnabled() && !gradientSupport.is3DShadingEnabled() || (g instanceof IWMFGraphics)) { 
			LOGGER.fine("CGraphics.fill3DTextureRext:: Error in casting");
			g.fill3DRect(x, y, w, h, raise);
			return;
		}
		// A pattern ID or a pattern image fills with the pattern; a QbPattern with neither is
		// filled as a gradient of its colour.
		if (gColor instanceof QbPattern) {
			if (((QbPattern)gColor).getPatternTypeID() != 0) {
				Graphics2DTool.fillPatternRect(g, (QbPattern)gColor, x, y, w, h);
			} else if (((QbPattern)gColor).getPatternImage() != null) { 
				Graphics2DTool.fillPatternRect(g, (QbPattern)gColor, x, y, w, h);
			} else { 
				Graphics2DTool.fillGradientRect(g, chart,gradientSupport, gColor, x, y, w, h);
			}
		} else { 
			Graphics2DTool.fillGradientRect(g, chart,gradientSupport, gColor, x, y, w, h);
		}
		// Shrinking by one puts the bevel lines on the last pixel row and column inside the fill
		// rather than one pixel past it.
		w--; h--;
		// Raised draws light top and left edges with dark bottom and right edges; sunken swaps the
		// shades.
		if (raise) {
			g.setColor(gColor.brighter());
			g.drawLine(x, y, x + w, y);
			g.setColor(gColor.darker());
			g.drawLine(x + w, y, x + w, y + h);
			g.drawLine(x, y + h, x + w, y + h);
			g.setColor(gColor.brighter());
			g.drawLine(x, y, x, y + h);

		} else {
			g.setColor(gColor.darker());
			g.drawLine(x, y, x + w, y);
			g.drawLine(x, y, x, y + h);
			g.setColor(gColor.brighter());
			g.drawLine(x + w, y, x + w, y + h);
			g.drawLine(x, y + h, x + w, y + h);

		}
	} 

	/**
	 * Paints the face, then four quadrilaterals depth pixels wide around it, with top and left in
	 * one shade and bottom and right in the other, so the face looks raised or sunken. The colour
	 * current on entry is restored at the end.
	 */
	private void fill3DEffectRect(int x, int y, int w, int h, boolean raise, int depth, IGradientSupport gradientSupport) {
		if ((gradientSupport != null && (gradientSupport.isGradientEnabled()) || (gradientSupport != null && (gradientSupport.is3DShadingEnabled())))) {

			Graphics2DTool.fillGradientRect(g, chart, gradientSupport, g.getColor(), x, y, w, h);
		} else { 
			g.fillRect(x, y, w, h);
		}	
		
		Color c = g.getColor();
		g.setColor(raise ? c.brighter() : c.darker());
		int[] xp = new int[4];
		int[] yp = new int[4];
		// Top face: from the outer corners (x-depth, y-depth) and (x+w+depth, y-depth) in to the
		// face's top edge. Example: x=10, y=10, w=20, depth 4 gives (6,6), (34,6), (30,10),
		// (10,10).
		xp[0] = x - depth;
		yp[0] = y - depth;
		xp[1] = x + w + depth;
		yp[1] = y - depth;
		xp[2] = x + w;
		yp[2] = y;
		xp[3] = x;
		yp[3] = y;
		Polygon p = new Polygon(xp, yp, 4);
		if ((gradientSupport != null && (gradientSupport.isGradientEnabled()) || (gradientSupport != null && (gradientSupport.is3DShadingEnabled())))) {
			Graphics2DTool.fillGradientPolygon(g, chart, g.getColor(), p, gradientSupport);
		} else {
			g.fillPolygon(p);
		}

		// Point 0 is kept, so the left face runs from (x-depth, y-depth) along the face's left
		// edge to (x-depth, y+h+depth).
		xp[1] = x;
		yp[1] = y;
		xp[2] = x;
		yp[2] = y + h;
		xp[3] = x - depth;
		yp[3] = y + h + depth;
		p = new Polygon(xp, yp, 4);
		if ((gradientSupport != null && (gradientSupport.isGradientEnabled()) || (gradientSupport != null && (gradientSupport.is3DShadingEnabled())))) {
			Graphics2DTool.fillGradientPolygon(g, chart, g.getColor(), p, gradientSupport);
		} else {
			g.fillPolygon(p);
		}

		g.setColor(raise ? c.darker() : c.brighter());
		xp[0] = x + w;
		yp[0] = y + h;
		xp[1] = x + w + depth;
		yp[1] = y + h + depth;
		// Copies the outer bottom-left corner from slot 3 before slot 3 is overwritten; putting
		// these assignments in another order would lose it.
		xp[2] = xp[3];
		yp[2] = yp[3];
		xp[3] = x;
		yp[3] = y + h;
		p = new Polygon(xp, yp, 4);
		if ((gradientSupport != null && (gradientSupport.isGradientEnabled()) || (gradientSupport != null && (gradientSupport.is3DShadingEnabled())))) {
			Graphics2DTool.fillGradientPolygon(g, chart, g.getColor(), p, gradientSupport);
		} else {
			g.fillPolygon(p);
		}
		
		// Saves the outer bottom-right corner from slot 1 before slot 1 is reused, giving the
		// right face (x+w,y+h), (x+w,y), (x+w+depth,y-depth), (x+w+depth,y+h+depth).
		xp[3] = xp[1];
		yp[3] = yp[1];
		xp[1] = x + w;
		yp[1] = y;
		xp[2] = x + w + depth;
		yp[2] = y - depth;
		p = new Polygon(xp, yp, 4);
		if ((gradientSupport != null && (gradientSupport.isGradientEnabled()) || (gradientSupport != null && (gradientSupport.is3DShadingEnabled())))) {
			Graphics2DTool.fillGradientPolygon(g, chart, g.getColor(), p, gradientSupport);
		} else {
			g.fillPolygon(p);
		}
		g.setColor(c);
	}

	/**
	 * Takes bottom-up corner coordinates and always flips them, whatever reverse is. Nothing is
	 * drawn when both x or both y are zero, and a zero-height border becomes one line through
	 * drawLine that stops one pixel short of x2.
	 */
	public final void drawBorder(int x, int y, int x2, int y2, int thickness, boolean cutCorner, int cornerArea) {
		if ((x == 0 && x2 == 0) || (y == 0 && y2 == 0)) {
			return;
		}
		if (y == y2) {
			drawLine(x, y, x2 - 1, y);
			return;
		} else {
			if (y > y2) {
				if (x2 > x) {
					drawRects(x, height - y, x2 - x, y - y2, thickness, cutCorner, cornerArea);
				} else {
					drawRects(x2, height - y, x - x2, y - y2, thickness, cutCorner, cornerArea);
				}
			} else {
				if (x2 > x) {
					drawRects(x, height - y2, x2 - x, y2 - y, thickness, cutCorner, cornerArea);
				} else {
					drawRects(x2, height - y2, x - x2, y2 - y, thickness, cutCorner, cornerArea);
				}
			}
		}
	}

	/**
	 * Draws thickness nested outlines centred on the rectangle's edge, each one pixel further out.
	 * Example: x=10, w=40, thickness 3 gives initX 11 and initW 37, then outlines at x 11, 10 and
	 * 9 with widths 37, 39 and 41. An outline that would start left of or above 0 is clipped there
	 * and shortened by the overhang.
	 */
	private void drawRects(int x, int y, int w, int h, int thickness, boolean cutCorner, int cornerArea) {
		int initX = x + thickness / 2;
		int initY = y + thickness / 2;
		int initH = h - thickness;
		int initW = w - thickness;

		for (int i = 0; i < thickness; i++) {
			int dx = initX - i;
			int dy = initY - i;
			int dh = initH + 2 * i;
			int dw = initW + 2 * i;

			if (dx < 0) {
				dw += dx;
				dx = 0;
			}
			if (dy < 0) {
				dh += dy;
				dy = 0;
			}
			drawRect(g, dx, dy, dw, dh, cutCorner, cornerArea);
		}
	}
	
	/**
	 * With cutCorner the outline is the same six-point shape as fill case 4, clipping the top-left
	 * and bottom-right corners by cutArea; otherwise it is a plain rectangle.
	 */
	private void drawRect(Graphics g, int x, int y, int w, int h, boolean cutCorner, int cutArea) {
		if (cutCorner) {
			int nPoint = 6;
			int[] xPoints = new int[nPoint];
			int[] yPoints = new int[nPoint];
			int idx = 0;
			if (cutCorner) {
				xPoints[idx] = x + cutArea;
				yPoints[idx++] = y;
				xPoints[idx] = x;
				yPoints[idx++] = y + cutArea;
			}
			xPoints[idx] = x;
			yPoints[idx++] = y + h;
			if (cutCorner) {
				xPoints[idx] = x + w - cutArea;
				yPoints[idx++] = y + h;
				xPoints[idx] = x + w;
				yPoints[idx++] = y + h - cutArea;
			}
			xPoints[idx] = x + w;
			yPoints[idx++] = y;
			g.drawPolygon(xPoints, yPoints, nPoint);
		} else {
			g.drawRect(x, y, w, h);
		}		
	}
	
	/**
	 * Uses the same corner normalisation and y flip as drawBorder, always applied regardless of
	 * reverse.
	 */
	final void drawOval(int x, int y, int x2, int y2) {
		if (y > y2) {
			if (x2 > x) {
				g.drawOval(x, height - y, x2 - x, y - y2);
			} else {
				g.drawOval(x2, height - y, x - x2, y - y2);
			}
		} else {
			if (x2 > x) {
				g.drawOval(x, height - y2, x2 - x, y2 - y);
			} else {
				g.drawOval(x2, height - y2, x - x2, y2 - y);
			}
		}
	}

	/**
	 * Normalises the corners like drawOval, records a full 0 to 360 degree Arc hotspot, then
	 * chooses the fill: a pattern ID or image first, then the series' gradient, then a plain
	 * fillOval. Only isGradientEnabled is checked here, not 3D shading.
	 */
	final void fillOval(int x, int y, int x2, int y2, MultiDimData data, boolean show3DEffect) {
		int x1, y1;
		int x3, y3;

		if (y > y2) {
			y1 = height - y; 
			y3 = y - y2;
			if (x2 > x) {
				x1 = x; x3 = x2 - x;
			} else {
				x1 = x2; x3 = x - x2;
			}
		} else {
			y1 = height - y2; 
			y3 = y2 - y;
			if (x2 > x) {
				x1 = x; x3 = x2 - x;
			} else { 
				x1 = x2; x3 = x - x2;
			}
		}
		Color c = g.getColor();
		boolean setToolTipsForFlash = false;
		if(data != null) {
			if(imagemap) {
				HyperLink lnk = getLink(data);
				if(lnk != null) {
					maplist.addElement(new ImageMapNode(new Arc(x1, y1, x3, y3, 0, 360), lnk.link, lnk.target, lnk.hint));
				}			
			}
			if(g instanceof IFlashGraphics) {
				((IFlashGraphics)g).setToolTipsAndLink(data);
				setToolTipsForFlash = true;
			}
		}
		IGradientSupport gradientSupport = null;
		if (data != null) {
			// Primary data uses the chart's primary gradient support, and all other data the
			// secondary one.
			gradientSupport = data.isPrimary() ? chart.getPrimaryDataGradientSupport() : chart.getSecondaryDataGradientSupport();				
		}
		if (c instanceof QbPattern) {
			if (((QbPattern)c).getPatternTypeID() != 0) {
				Graphics2DTool.fillPatternOval(g, (QbPattern)c, x1, y1, x3, y3);
			} else if (((QbPattern)c).getPatternImage() != null) { 
					Graphics2DTool.fillPatternOval(g, (QbPattern)c, x1, y1, x3, y3);
			} else if (gradientSupport != null && gradientSupport.isGradientEnabled()) { 
				Graphics2DTool.fillGradientOval(g, chart, c,  x1, y1, x3, y3, gradientSupport);
			} else {
				g.fillOval(x1, y1, x3, y3);
			}
		} else {
			if (gradientSupport != null && gradientSupport.isGradientEnabled()) {
				Graphics2DTool.fillGradientOval(g, chart, c, x1, y1, x3, y3, gradientSupport);
	
			} else {
				g.fillOval(x1, y1, x3, y3);
			}
		}

		// The brighter arc spans 45 to 225 degrees (upper left) and the darker one 45 to -135
		// degrees (lower right), drawn one pixel smaller; the colour is restored afterwards.
		if (show3DEffect) {
			g.setColor(c.brighter());
			g.drawArc(x1, y1, x3, y3, 45, 180);
			g.setColor(c.darker());
			g.drawArc(x1, y1, x3 - 1, y3 - 1, 45, -180);
			g.setColor(c);
		}		
		
		if(setToolTipsForFlash) {
			((IFlashGraphics)g).resetToolTipsAndLink();
		}
	}

	// Sets color of graphics
	public final void setColor(Color c) {
		g.setColor(c);
	}

	/**
	 * All shorter fillLine overloads default to no data, style 0 unless one is given, no border,
	 * draw3DRect true, a black border colour and useLineStyle false.
	 */
	public final void fillLine(int x1, int y1, int x2, int y2, int thick, int style) {
		fillLine(x1, y1, x2, y2, thick, null, style, false);
	}

	public final void fillLine(int x1, int y1, int x2, int y2, int thick) {
		fillLine(x1, y1, x2, y2, thick, null, 0, false);
	}

	public final void fillLine(int x1, int y1, int x2, int y2, int thick, MultiDimData data) {
		fillLine(x1, y1, x2, y2, thick, data, 0, false);
	}

	public final void fillLine(int x1, int y1, int x2, int y2, int thick, MultiDimData data, int style, boolean drawBorder) {
		fillLine(x1, y1, x2, y2, thick, data, style, drawBorder, true);
	}

	public final void fillLine(int x1, int y1, int x2, int y2, int thick, MultiDimData data, int style) {
		fillLine(x1, y1, x2, y2, thick, data, style, false);
	}

	public final void fillLine(int x1, int y1, int x2, int y2, int thick, MultiDimData data, int style, boolean drawBorder, boolean draw3DRect) {
		fillLine(x1, y1, x2, y2, thick, data, style, drawBorder, draw3DRect, Color.black);
	}

	public final void fillLine(int x1, int y1, int x2, int y2, int thick, MultiDimData data, int style, boolean drawBorder, boolean draw3DRect, Color borderColor) {
		fillLine(x1, y1, x2, y2, thick, data, style, drawBorder, draw3DRect, borderColor, false);
	}
	
	/**
	 * Every fillLine overload ends here. Both endpoints are recorded in the extent before the y
	 * flip; style 0 draws through Line's border and 3D variant, and any other style through the
	 * styled variant.
	 */
	public final void fillLine(int x1, int y1, int x2, int y2, int thick, MultiDimData data, int style, boolean drawBorder, boolean draw3DRect, Color borderColor, boolean useLineStyle) {
		setX(x1); setX(x2);
		setY(y1); setY(y2);
		if (reverse) {
			y1 = height - y1;
			y2 = height - y2;
		}
		if (style == 0) {
			Line.drawLine(this, x1, y1, x2, y2, thick, g.getColor(), data, drawBorder, draw3DRect, borderColor);
		} else {
			Line.drawLine(this, x1, y1, x2, y2, thick, g.getColor(), data, style, borderColor, useLineStyle);
		}
	}

	/**
	 * Records the endpoints in the extent, then flips y when reverse is set; unlike fillLine it
	 * draws a plain one-pixel AWT line in the current colour.
	 */
	public final void drawLine(int x1, int y1, int x2, int y2) {
		setX(x1); setX(x2);
		setY(y1); setY(y2);
		if (reverse) {
			y1 = height - y1;
			y2 = height - y2;
		}
		g.drawLine(x1, y1, x2, y2);
	}
	
	public final void drawArrow(int x1, int y1, int x2, int y2, int thick) {
		Graphics2DTool.drawArrow(g, height, x1, y1, x2, y2, thick);
	}
	
	public final void fillArc(int x, int y, int width, int h, int startAngle, int arcAngle, MultiDimData data, boolean drawDataBorder, boolean showBlackLine) {
		fillArc(x, y, width, h, startAngle, arcAngle, data, drawDataBorder, showBlackLine, Color.black);
	}

	/**
	 * x and y are the pie centre in bottom-up coordinates; x2 and y2 are the top-left of the
	 * bounding box in screen coordinates. Example: height 300, centre (100,120), width 80, h 60
	 * give x2 = 60 and y2 = round(300 - 120 - 30) = 150. The gradient choice always reads the
	 * primary gradient support, which must be non-null.
	 */
	public final void fillArc(int x, int y, int width, int h, int startAngle, int arcAngle, MultiDimData data, boolean drawDataBorder, boolean showBlackLine, Color borderColor) {
		if(data != null) {
			if(imagemap) {
				HyperLink lnk = getLink(data);
				if(lnk != null) {
					// The hotspot Arc stores the centre in screen coordinates, not the box corner.
					maplist.addElement(new ImageMapNode(new Arc(x, height - y, width, h, startAngle, arcAngle), lnk.link, lnk.target, lnk.hint));
				}
			}
			if(g instanceof IFlashGraphics) {
				((IFlashGraphics)g).setToolTipsAndLink(data);
			}
		}
		int x2 = Math.round(x - width / (float) 2);
		int y2 =  Math.round(height - y - h / (float) 2);
		Color gColor = g.getColor();

		if (gColor instanceof QbPattern) {
			if (((QbPattern)gColor).getPatternTypeID() != 0) {
				Graphics2DTool.fillPatternArc(g, (QbPattern)gColor, x2, y2, width, h, startAngle, arcAngle);
			} else if (((QbPattern)gColor).getPatternImage() != null) { 
				Graphics2DTool.fillPatternArc(g, (QbPattern)gColor, x2, y2, width, h, startAngle, arcAngle);
			} else if (chart.getPrimaryDataGradientSupport().isGradientEnabled()) { 
				Graphics2DTool.fillGradientArc(g, chart, gColor, x2, y2, width, h, startAngle, arcAngle);
			} else {
				g.fillArc(x2, y2, width, h, startAngle, arcAngle);
			}
		} else {
			if (chart.getPrimaryDataGradientSupport().isGradientEnabled()) {
				Graphics2DTool.fillGradientArc(g, chart, gColor, x2, y2, width, h, startAngle, arcAngle);
			} else {
				g.fillArc(x2, y2, width, h, startAngle, arcAngle);
			}
		}
		if (drawDataBorder) {
			g.setColor(borderColor);
			// Radial edges are drawn only for a partial slice, or for a full or empty one when the
			// chart's radial border state is on.
			boolean showLines = showBlackLine && (((arcAngle != 0) && (arcAngle != 360)) || chart.getRadialBorderState());
			// On Graphics2D the whole slice outline, the arc plus both radii, is drawn as a PIE
			// shape with a one-pixel stroke, and the previous stroke is put back.
			if (g instanceof Graphics2D && showLines) {
				Graphics2D g2d = (Graphics2D) g;
				Stroke oldStroke = g2d.getStroke();
				g2d.setStroke(new BasicStroke(1.0f,BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
				g2d.draw(new Arc2D.Double(x2, y2, width, h, startAngle, arcAngle, Arc2D.PIE));
				g2d.setStroke(oldStroke);
			} else {
				g.drawArc(x2, y2, width, h, startAngle, arcAngle);
			
				// End angle in radians; drawColorLine flips y itself, so each radius end is
				// computed upward from the bottom-up centre using +sin.
				double a = ((arcAngle + startAngle) * Math.PI) / 180.0d;
				if (!showLines) {
					if(g instanceof IFlashGraphics) {
						((IFlashGraphics)g).resetToolTipsAndLink();
					}
					// Slices without radial lines return here, after resetting the Flash tooltip
					// just as the normal path does at the end.
					return ;
				}
				drawColorLine(x, y, (int) Math.round(x + width * Math.cos(a) / 2), (int) Math.round(y + h * Math.sin(a) / 2), borderColor);
				a = (startAngle * Math.PI) / 180.0d;
				drawColorLine(
					x,
					y,
					(int) Math.round(x + width * Math.cos(a) / 2),
					y + (int) Math.round(h * Math.sin(a) / 2), borderColor);
			}
		}
		
		if(g instanceof IFlashGraphics) {
			((IFlashGraphics)g).resetToolTipsAndLink();
		}
	}
		
	/**
	 * Fills - draws Doughnut Arc.
	 **/
	public final void fillDoughnutArc(int x, int y, int w, int h, int startAngle, int arcAngle, MultiDimData data, boolean drawDataBorder, boolean showBlackLine, Color borderColor, int arcLenRatio) {
		boolean setToolTipsForFlash = false;
		if(data != null) {
			if(imagemap) {
				HyperLink lnk = getLink(data);
				if(lnk != null) {
					maplist.addElement(new ImageMapNode(new Arc(x, height - y, w, h, startAngle, arcAngle, arcLenRatio), lnk.link, lnk.target, lnk.hint));
				}
			}
			if(g instanceof IFlashGraphics) {
				((IFlashGraphics)g).setToolTipsAndLink(data);
				setToolTipsForFlash = true;
			}
		}
		int x2 = Math.round(x - w / (float) 2);
		int y2 = Math.round(height - y - h / (float) 2);

		// arcLen is the ring thickness in pixels: half of arcLenRatio percent of the width.
		// Example: w 200 and ratio 40 give 200*40/100 = 80, halved to 40, so the inner arc box is
		// inset 40 on every side.
		int arcLen = (w * arcLenRatio / 100) / 2;
		Color gColor = g.getColor();
		GeneralPath path = null;
		// Each open-arc filler receives the desktop area colour and returns the outline path,
		// which the border step reuses when it is non-null.
		if (gColor instanceof QbPattern && (((QbPattern)gColor).getPatternTypeID() != 0  || ((QbPattern)gColor).getPatternImage() != null)) {
			path = Graphics2DTool.fillPatternOpenArc(g, (QbPattern) gColor, x2, y2, w, h, startAngle, arcAngle, arcLen, chart.desktopArea.areaColor);
		} else if (chart.getPrimaryDataGradientSupport().isGradientEnabled()) {
			path = Graphics2DTool.fillGradientOpenArc(g, chart, gColor, x2, y2, w, h, startAngle, arcAngle, arcLen, chart.desktopArea.areaColor);
		} else {
			path = Graphics2DTool.fillOpenArc(g, x2, y2, w, h, startAngle, arcAngle, arcLen, chart.desktopArea.areaColor);
		}

		if (drawDataBorder) {
			g.setColor(borderColor);
			// With a path and a Graphics2D the border is that path; otherwise the two arcs and the
			// radial edges are drawn separately.
			if (path != null && g instanceof Graphics2D) {
				((Graphics2D)g).draw(path);
			} else {
				// Draws outer arc of Doughnut.
				g.drawArc(x2, y2, w, h, startAngle, arcAngle);
				// Draws inner arc of Doughnut.
				g.drawArc(x2 + arcLen, y2 + arcLen, w - 2 * arcLen, h - 2 * arcLen, startAngle, arcAngle);
				double a = ((arcAngle + startAngle) * Math.PI) / 180.0d;
				
				// The radial-edge rule is the same one fillArc uses, written here as its negation.
				if (!showBlackLine || (((arcAngle == 0) || (arcAngle == 360)) && !chart.getRadialBorderState())) {
					return ;
				}
				
				
				// Draws the edge line at the end angle.
				drawColorLine((int) Math.round(x + (w - 2.0d * arcLen) * Math.cos(a) / 2), (int) Math.round(y + (h - 2.0d * arcLen) * Math.sin(a) / 2), (int) Math.round(x + w * Math.cos(a) / 2), (int) Math.round(y + h * Math.sin(a) / 2), borderColor);
				
				a = (startAngle * Math.PI) / 180.0d;
				
				// Draws the edge line at the start angle.
				drawColorLine((int) Math.round(x + (w - 2 * arcLen) * Math.cos(a) / 2), (int) Math.round(y + (h - 2 * arcLen) * Math.sin(a) / 2), (int) Math.round(x + w * Math.cos(a) / 2), y + (int) Math.round(h * Math.sin(a) / 2), borderColor);
			}
		}
		
		if(setToolTipsForFlash) {
			((IFlashGraphics)g).resetToolTipsAndLink();
		}		
	}
	/**
	 * Centre-based: x and y are the bottom-up centre, turned into the top-left of the bounding box
	 * with the y flip.
	 */
	public final void drawArc(int x, int y, int width, int h, int startAngle, int arcAngle){
		g.drawArc(x - width / 2, height - y - h / 2, width, h, startAngle, arcAngle);
	}
	
	final void setFont(Font f, boolean unicode) {
		if(g instanceof PdfGraphics2D) {
			((PdfGraphics2D)g).setFont(f); // OpenPDF takes the encoding of a font from its FontMapper
		} else {
			g.setFont(f);
		}
	}
	/**
	 * For PdfGraphics2D the text is measured with the off-screen graphics instead of the PDF
	 * graphics.
	 */
	public final FontMetrics getFontMetrics(Font f) {
		if(g instanceof PdfGraphics2D) {
			return IOUtil.getOffScreenGraphics().getFontMetrics(f);
		}  else {
			return g.getFontMetrics(f);
		}			
	}
	
	/**
	 * The string first passes through the chart's string customizer when one is set. When the
	 * chart wants anti-aliasing for text only, it is switched on for this one drawString and off
	 * again afterwards, and the rendering hint is reapplied each time. y is the baseline and is
	 * flipped when reverse is set.
	 */
	final void drawString(String str, int x, int y) {
		if (chart != null && chart.getStringCustomizer() != null) {
			str = chart.getStringCustomizer().encodeString(str);
		}
		boolean restoreRendering = false;
		if (chart != null && chart.isAntiAliasForText() && !chart.isAntiAliasEnabled()) {
				restoreRendering = true;
				chart.setAntiAliasEnabled(true);
				RenderingChart.setRenderingHint(g, chart.renderingKey, chart.renderingValue);
			}
		if (reverse) {
			g.drawString(str, x, height - y);
		} else {
			g.drawString(str, x, y);
		}
		if (restoreRendering) {
			chart.setAntiAliasEnabled(false);
			RenderingChart.setRenderingHint(g, chart.renderingKey, chart.renderingValue);
		}
	}
  
	/**
	 * Secondary data uses the secondary gradient support and all other data the primary one;
	 * without data no gradient support is used.
	 */
	public final void fillPolygon(Polygon p, MultiDimData data) {
		IGradientSupport gradientSupport = null;
		if (data != null) {
			gradientSupport = chart.getPrimaryDataGradientSupport();
			if (data.isSecondary()) {
				gradientSupport = chart.getSecondaryDataGradientSupport();
			}
			
		}
		fillPolygon(p, data, gradientSupport);
	}
	
	/**
	 * Builds a flipped copy q, where each y becomes height minus y, and fills and registers q, so
	 * p keeps its own coordinates.
	 */
	public final void fillPolygon(Polygon p, MultiDimData data, IGradientSupport gradientSupport) {
		int[] yp = new int[p.npoints];
		for (int i = 0; i < p.npoints; i++) {
			yp[i] = height - p.ypoints[i];
		}
		Polygon q = new Polygon(p.xpoints, yp, p.npoints);
		Color gColor = g.getColor();
		boolean setToolTipsForFlash = false;
		if(data != null) {
			if(imagemap) {
				HyperLink lnk = getLink(data);
				if(lnk != null) {
					maplist.addElement(new ImageMapNode(q, lnk.link, lnk.target, lnk.hint));
				}
			}
			if(g instanceof IFlashGraphics) {
				setToolTipsForFlash = true;
				((IFlashGraphics)g).setToolTipsAndLink(data);
			}
		}

		// A pattern ID or image takes precedence over gradients; only isGradientEnabled is
		// consulted, not 3D shading.
		if (gColor instanceof QbPattern) {
			if (((QbPattern)gColor).getPatternTypeID() != 0) {
				Graphics2DTool.fillPatternPolygon(g, (QbPattern)gColor, q);
			} else if (((QbPattern)gColor).getPatternImage() != null) { 
				Graphics2DTool.fillPatternPolygon(g, (QbPattern)gColor, q);
			} else if (gradientSupport != null && gradientSupport.isGradientEnabled()) { 
				Graphics2DTool.fillGradientPolygon(g, chart, gColor, q, gradientSupport);
			} else {
				g.fillPolygon(q);
			}
		} else {
			if (gradientSupport != null && gradientSupport.isGradientEnabled()) {
				Graphics2DTool.fillGradientPolygon(g, chart, gColor, q, gradientSupport);
	
			} else {
				g.fillPolygon(q);
			}
		}

		if(setToolTipsForFlash) {
			((IFlashGraphics)g).resetToolTipsAndLink();
		}
	}

	/**
	 * Registers the hotspot and tooltips without drawing anything, and stores q as given, with no
	 * y flip. It returns true only when Flash tooltips were set, so the caller knows to draw and
	 * then call resetPolygonLink.
	 */
	public boolean setPolygonLink(Polygon q, MultiDimData data){
		if(data != null) {
			if(imagemap) {
				HyperLink lnk = getLink(data);
				if(lnk != null) {
					maplist.addElement(new ImageMapNode(q, lnk.link, lnk.target, lnk.hint));
				}
			}
			if(g instanceof IFlashGraphics) {
				((IFlashGraphics)g).setToolTipsAndLink(data);
				return true;
			}
		}
		
		return false;
	}
	
	public void resetPolygonLink() {
		if (g instanceof IFlashGraphics) {
			((IFlashGraphics)g).resetToolTipsAndLink();
		}
	}
	
	final void fillPolygon(Polygon p) {
		fillPolygon(p, null);
	}
	
	public static final HyperLink getLink(MultiDimData data) {
		return getLink(data, false);
	}
	/**
	 * Resolution order: for data that is not a pie others sector, field drill-down, then plain
	 * drill-down, then a report drill-down mapping; otherwise a match from the chart's hyperlink
	 * list; otherwise an information-only link. forLegend suppresses the information-only link
	 * and, for charts with more than one dimension, clears the category before matching.
	 */
	public static final HyperLink getLink(MultiDimData data, boolean forLegend) {
		if(data == null) {
			return null;
		}

		// The information text is computed up front; it becomes or joins the hint for list matches
		// and information-only links.
		String str = data.chart.getInformation(data);
		str = data.chart.customizeImageMapDataHintBox(str);
		if (data.plotData != null){ 
			if (!data.plotData.isPieOthersSector()) {
				if (fieldDrillDownMap) { 
					return getFieldDrillDownLink(data.chart, data.chart.pickdata);
				} else  if (drillDownMap) { 
					// getDrillDownLink leaves the target empty, so it is filled in here from the
					// chart's HTML target.
					HyperLink lnk = getDrillDownLink(data.chart.pickdata);
					lnk.target = data.chart.getHtmlTarget();
					return lnk;
				}
				int[] rptMapping = null;
				if ((rptMapping = data.chart.getReportDrillDownMapping()) != null) { 
					return getReportDrillDownLink(data.chart, data.chart.pickdata, rptMapping, data.chart.getReportDrillDownLinkPrefix());
				}
			}
		}
		
		HyperLink newLink = new HyperLink(data.chart.pickdata);
		if (forLegend && data.chart.dataDim > 1){
			newLink.category = "";
		}

		HyperLink lnk = newLink.findNewLink(data.chart.getHyperLinkList(), forLegend);
		if (lnk != null) {
			
			String hint = lnk.hint;
			if (hint == null) {
				hint = "";
			} else {
				// Newlines in the hint from the list are replaced by a fixed marker sequence
				// before it is joined with the information text.
				hint = hint.replace("\n", "\u001D/");
			}
			
			// ATTACH_START puts the list hint before the information text and ATTACH_END after it;
			// other styles leave the hint untouched.
			HyperLink.HintStyle tempStyle = qbImageMap ? HyperLink.HintStyle.ATTACH_END : lnk.getHintStyle();
			switch(tempStyle) {
			case ATTACH_START:
				lnk.setHintValue(hint + str);
				break;
			case ATTACH_END:
				lnk.setHintValue(str + hint);
				break;
			default:
				break;
			}
			
			// Inside a report, links whose lower-cased text ends in .cht or .tpl are blanked.
			if (data.chart.isChartInReport() && lnk.link != null
					&& ((lnk.link.toLowerCase().endsWith(".cht")) || ((lnk.link
							.toLowerCase().endsWith(".tpl"))))) {
				lnk.link = "";
			}
			// Only an empty target falls back to the chart's HTML target; a null target is kept.
			if ("".equals(lnk.target)) {
				lnk.target = data.chart.getHtmlTarget();
			}
			return lnk;
		}

		//This condidtion suggests that hyperlinking is not 
		//available for that chart.
		if (data.chart.chartType == Chart.SURFACE) {
			return null;
		}

		
		//Draw a link that shows information about data.
		//Do not draw a link for the legends in that case
		if(!forLegend) {
			// lnk is null here after the failed match, so a legend request returns null.
			lnk = new HyperLink();
			lnk.target = data.chart.getHtmlTarget();
			lnk.setHintValue(str);
		}
		return lnk;
	}
					
	/**
	 * Joins name and value pairs for category, series and sum-by, each item followed by the $_$
	 * separator; a missing series or sum-by name becomes the literal pair null, null. Example:
	 * category name Region, category East and no series or sum-by give
	 * Region$_$East$_$null$_$null$_$null$_$null$_$.
	 */
	public static HyperLink getDrillDownLink(PickData pickdata) { 
		final String sep = "$_$";
		String param = pickdata.categoryName + sep + pickdata.category + sep;
		if (pickdata.seriesName == null) {
			param += "null" + sep + "null" + sep;
		} else {
			param += pickdata.seriesName + sep + pickdata.series + sep;
		}
		if (pickdata.sumByName == null) {
			param += "null" + sep + "null" + sep;
		} else {
			param += pickdata.sumByName + sep + pickdata.sumBy + sep;
		}
		HyperLink lnk = new HyperLink();
		lnk.link = param;
		lnk.target = ""; 
		lnk.setHintValue(pickdata.toString());
		return lnk;
	}
	
	/**
	 * Uses only the first child of the current drill-down node and returns null when there is no
	 * child or it has no column mapping. Each mapped column i adds &PARAMi= followed by the
	 * URL-encoded picked value, series or category whose name matches the column; a column that
	 * matches none gets an empty value. Example: mapping {4, 7} yields &PARAM0=...&PARAM1=....
	 */
	private static HyperLink getFieldDrillDownLink(Chart chart, PickData pickdata) {
		if (chart.currentNode.getChildCount() <= 0) {
			return null;
		}
		DrillDownNode cNode = chart.currentNode.getChildAt(0);
		int[] mapping = cNode.getColumnMapping();
		if (mapping == null) {
			LOGGER.warning("CGraphics: Mapping is null!");
			return null;
		}
		StringBuffer paramStr = new StringBuffer();
		String param;
		for (int i = 0; i < mapping.length; i++) {
			paramStr.append("&PARAM"+i+"=");
			param = chart.colData[mapping[i]].getName();			
			if (param.equals(pickdata.valueName)) { 
				// The picked value is converted to the column's data type before it is written;
				// series and category are written as they are.
				Object val = DataType.createObject(pickdata.value + "", chart.colData[mapping[i]].getDataType()); 
				paramStr.append(QbUtil.urlEncode(DataType.write(val)));
			} else if ( param.equals(pickdata.seriesName)) { 
				paramStr.append(QbUtil.urlEncode(DataType.write(pickdata.series)));
			} else if (param.equals(pickdata.categoryName)) {
				paramStr.append(QbUtil.urlEncode(DataType.write(pickdata.category)));
			}
		}
		HyperLink lnk = new HyperLink();
		lnk.link = paramStr.toString();
		lnk.target = chart.getHtmlTarget();
		lnk.setHintValue(pickdata.toString());
		return lnk;		
	}
	
	/**
	 * Uses the same &PARAMi= scheme as the field drill-down, but also matches the sum-by name and
	 * converts every matched value to the column's data type. The link is linkPrefix followed by
	 * the parameters.
	 */
	private static HyperLink getReportDrillDownLink(Chart chart, PickData pickdata, int[] mapping, String linkPrefix) { 
		StringBuffer paramStr = new StringBuffer();
		final String sepBASE = "&PARAM";
		for (int i = 0; i < mapping.length; i++) {
			String param = chart.colData[mapping[i]].getName();
			Object value = null;
			if ( param.equals(pickdata.valueName)) { 
				value = DataType.createObject(pickdata.value + "", chart.colData[mapping[i]].getDataType());
			} else if (param.equals(pickdata.seriesName)) { 
				value = DataType.createObject(pickdata.series + "", chart.colData[mapping[i]].getDataType());
			} else if (param.equals(pickdata.categoryName)) { 
				value = DataType.createObject(pickdata.category + "", chart.colData[mapping[i]].getDataType());
			} else if (param.equals(pickdata.sumByName)) {
				value = DataType.createObject(pickdata.sumBy + "", chart.colData[mapping[i]].getDataType());
			}
			try {
				// The receiver chain appends &PARAMi= before the value is written and encoded, so
				// if that throws, the key stays in the link with an empty value and the warning is
				// logged.
				paramStr.append(sepBASE).append(i).append("=").append(QbUtil.urlEncode(DataType.write(value)));
			} catch (Exception ex) { 
				LOGGER.log(Level.WARNING, "Failed to create drilldown link", ex);
			}
		}
		HyperLink lnk = new HyperLink();
		lnk.link = linkPrefix + paramStr.toString();
		// Only a prefix containing moveToPage( gets the closing suffix; any other prefix is used
		// as is.
		if (linkPrefix.indexOf("moveToPage(") > -1) {
			lnk.link += "'); return false;";
		}
		lnk.target = chart.getHtmlTarget();
		lnk.setHintValue(pickdata.toString());
		return lnk;
	}
	
	/**
	 * @param x the x-coordinate of the point
	 * @param y the y-coordinate of the point 
	 * @return the array that contains link and target in that order, null otherwise
	 */
	public String[] findLinkContaining(int x, int y) {
		// Only rectangle hotspots are tested; arcs and polygons are skipped. The first rectangle
		// that contains the point wins, because adding maplist.size() to i ends the loop. Returns
		// null when nothing matches, and enableImageMap must have run so that maplist exists.
		String[] tmpArr = null;
		for (int i = 0; i < maplist.size(); i++) {
			if (maplist.elementAt(i).obj instanceof Rectangle) {
				if(((Rectangle)maplist.elementAt(i).obj).contains(x, y)) {
					tmpArr = new String[] { maplist.elementAt(i).link, maplist.elementAt(i).target };
					i+= maplist.size();
				}
			}
		}
		return tmpArr;
	}

	/**
	 * Takes bottom-up coordinates and flips both ends regardless of reverse; the colour stays set
	 * afterwards.
	 */
	final void drawColorLine(int x1, int y1, int x2, int y2, Color color) {
		g.setColor(color);
		g.drawLine(x1, height - y1, x2, height - y2);		
	}

	/**
	 * Expects at least four points in bottom-up coordinates, with points 0 and 3 on one side and
	 * points 1 and 2 on the other. Edges 0-1 and 3-2 are always drawn; left adds the side with the
	 * smaller x of points 0 and 1, right the side with the larger, and left wins when both are
	 * set.
	 */
	public final void drawLineForArea(Polygon p, boolean left, boolean right, Color color) {
		g.setColor(color);
		g.drawLine(p.xpoints[0], height - p.ypoints[0], p.xpoints[1], height - p.ypoints[1]);
		g.drawLine(p.xpoints[3], height - p.ypoints[3], p.xpoints[2], height - p.ypoints[2]);
		if (left) {
			if (p.xpoints[0] < p.xpoints[1]) {
				g.drawLine(p.xpoints[0], height - p.ypoints[0], p.xpoints[3], height - p.ypoints[3]);
			} else {
				g.drawLine(p.xpoints[1], height - p.ypoints[1], p.xpoints[2], height - p.ypoints[2]);
			}
		} else if (right) {
			if (p.xpoints[0] > p.xpoints[1]) {
				g.drawLine(p.xpoints[0], height - p.ypoints[0], p.xpoints[3], height - p.ypoints[3]);
			} else {
				g.drawLine(p.xpoints[1], height - p.ypoints[1], p.xpoints[2], height - p.ypoints[2]);
			}
		}
	}

	/**
	 * Direction codes for fillPolygon(Vector, Vector), where -1 means no direction yet.
	 */
	private static final int UP = 1;
	private static final int DOWN = 2;
	/**
	 * Fills the area under the line with different colors for rising (UP) and falling (DOWN) segments.
	 * Only applies to one-dimensional line charts (chart type 3) that draw the area under the line.
	 * 
	 * @param vectorX the x-coordinate of the points
	 * @param vectorY the y-coordinate of the points 
	 */
	public final void fillPolygon(Vector<Integer> vectorX, Vector<Integer> vectorY) {
		if (chart.chartType != Chart.LINE || chart.dataDim != 1 || !chart.isDrawAreaUnderLine()) {
			return;
		}
		// A size mismatch is only logged; the loop still runs over vectorY's length and reads
		// vectorX at the same indexes.
		if (vectorX.size() != vectorY.size()) {
			LOGGER.warning("An error has occured in drawing the area under the line");
		}
		// The horizontal level that splits the fill is the screen y of the final point. Each run
		// starts at the first x on that level, and the first point's own y is not added.
		int lastYValue = height - (int) vectorY.elementAt(vectorY.size() - 1);
		Vector<Integer> xVec = new Vector<Integer>();
		Vector<Integer> yVec = new Vector<Integer>();
		xVec.add(vectorX.elementAt(0));
		yVec.add(lastYValue);
		int direction = -1;
		for (int i = 1; i < vectorY.size(); i++) {
			int yPT = height - (int) vectorY.elementAt(i);
			// The first point after a reset fixes the run's side: UP when it lies above the level
			// on screen (smaller y), DOWN otherwise, including a point on the level.
			if (direction == -1) {
				if (lastYValue > yPT) {
					direction = UP;
				} else {
					direction = DOWN;
				}
				xVec.add(vectorX.elementAt(i));
				yVec.add(yPT);
			} else if (direction == UP && lastYValue > yPT || direction == DOWN && lastYValue < yPT) {
				xVec.add(vectorX.elementAt(i));
				yVec.add(yPT);
			} else if (lastYValue == yPT) {
				xVec.add(vectorX.elementAt(i));
				yVec.add(yPT);
				if (direction == UP) {
					g.setColor(chart.upAreaColor);
				} else {
					g.setColor(chart.downAreaColor);
				}
				int[] xINT = new int[xVec.size()];
				int[] yINT = new int[yVec.size()];
				for (int j = 0; j < xINT.length; j++) {
					xINT[j] = xVec.elementAt(j).intValue();
					yINT[j] = yVec.elementAt(j).intValue();
				}
				g.fillPolygon(xINT, yINT, xINT.length);
				xVec = new Vector<Integer>();
				yVec = new Vector<Integer>();
				xVec.add(vectorX.elementAt(i));
				yVec.add(yPT);
				direction = -1;
			} else {
				int lastX = xVec.elementAt(xVec.size() - 1).intValue();
				int lastY = yVec.elementAt(yVec.size() - 1).intValue();
				int desX = vectorX.elementAt(i).intValue();
				int bkX = ((lastYValue - lastY) * (desX - lastX)) / (yPT - lastY) + lastX;
				xVec.add(bkX);
				yVec.add(lastYValue);
				if (direction == UP) {
					g.setColor(chart.upAreaColor);
				} else {
					g.setColor(chart.downAreaColor);
				}
				int[] xINT = new int[xVec.size()];
				int[] yINT = new int[yVec.size()];
				for (int j = 0; j < xINT.length; j++) {
					xINT[j] = xVec.elementAt(j).intValue();
					yINT[j] = yVec.elementAt(j).intValue();
				}				
				g.fillPolygon(xINT, yINT, xINT.length);
				xVec = new Vector<Integer>();
				yVec = new Vector<Integer>();
				xVec.add(bkX);
				yVec.add(lastYValue);
				xVec.add(desX);
				yVec.add(yPT);
				if (direction == UP) {
					direction = DOWN;
				} else {
					direction = UP;
				}
			}
		}
	}
}
