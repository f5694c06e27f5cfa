/*
 * Measures and places a one-line map title above or below the map image, using an AWT font built
 * from the inherited title settings. computePosition must run before drawTitle. It measures the
 * text and rejects it if too big. Otherwise it sets x to the text's left edge and y to its
 * baseline, and records the vertical margin to reserve. On failure the -1 sentinels make drawTitle
 * do nothing.
 */
package sellerio.maps.svgmaps;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

import org.apache.batik.svggen.SVGGraphics2D;

import sellerio.common.util.internal.CssUtil;
import sellerio.maps.MapTitle;

public class SvgMapTitle extends MapTitle {

	protected static final float PADDING = 10;
	private SvgMap svgMap;
	private Font titleFont;
	private SvgResizableCanvas resizableCanvas = new SvgResizableCanvas();

	protected float x = -1;
	protected float y = -1;
	protected float width = -1;
	protected float height = -1;

	public SvgMapTitle(SvgMap svgMap, String text, String font, int fontStyle, int fontSize, short alignment,
			short position, String color) {
		super(text, font, fontStyle, fontSize, alignment, position, color);
		// The font is built once here, so later changes to the inherited font fields are not used
		// when drawing.
		titleFont = createFont();
		this.svgMap = svgMap;
	}

	public SvgMapTitle(SvgMap svgMap, MapTitle mapTitle) {
		super(mapTitle);
		titleFont = createFont();
		this.svgMap = svgMap;
	}


	public void drawTitle(Graphics2D g2d) {
		if (canDisplay() == false) {
			return;
		}
		g2d.setFont(titleFont);
		g2d.setPaint(CssUtil.toAwtColor(color));
		g2d.drawString(text, x, y);
	}

	public boolean computePosition() {
		SVGGraphics2D g = new SVGGraphics2D(svgMap.svgDoc);
		FontMetrics fm = g.getFontMetrics(titleFont);
		width = fm.stringWidth(text);
		// The height spans the font's maximum ascent and descent, not only this text's glyphs.
		height = fm.getMaxAscent() + fm.getMaxDescent();
		if (!willFit(width, height)) {
			width = -1;
			height = -1;
			x = -1;
			y = -1;
			resizableCanvas.setResize(0, 0, 0, 0);
			return false;
		}
		else {

			// alignment 0: left, 1: right, otherwise centered
			if (alignment == 0)  {
				x = PADDING;
			}
			else if (alignment == 1) {
				// Right alignment needs room for the text plus padding; otherwise it falls back to
				// the left edge.
				if (svgMap.getMapImageWidth() > width + PADDING) {
					x = svgMap.getMapImageWidth() - PADDING - width;
				}
				else {
					x = PADDING;
				}
			}
			else {

				if (svgMap.getMapImageWidth() > width) {
					x = (svgMap.getMapImageWidth() - width) / 2;
				}
				else {
					x = PADDING;
				}
			}
			// position 1: below the map, otherwise above
			if (position == 1) {
				// y is a baseline, so adding the maximum ascent puts the top of the glyphs PADDING
				// below the image.
				y = svgMap.getMapImageHeight() + PADDING + fm.getMaxAscent();
				resizableCanvas.setResize(0, 0, 0, height + 2 * PADDING);
			}
			else {
				y = PADDING + fm.getMaxAscent();
				resizableCanvas.setResize(0, 0, height + 2 * PADDING, 0);
			}
			return true;
		}
	}

	private boolean willFit(float w, float h) {
		// The limits use the map size rather than the image size: the text must leave padding on
		// both sides and be at most a third of the map height, for example 100 for a 300 pixel
		// map.
		if (w > svgMap.getMapWidth() - 2 * PADDING || h > svgMap.getMapHeight() / 3) {
			return false;
		}
		else {
			return true;
		}
	}

	public SvgResizableCanvas getResizableCanvas() {
		return resizableCanvas;
	}

	protected boolean canDisplay() {
		return x != -1 && y != -1 && height != -1 && width != -1;
	}

	private Font createFont() {
		return new Font(this.font, fontStyle, fontSize);
	}

}
