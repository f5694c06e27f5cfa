/*
 * Lays out and draws a colour key beside the map: each entry is a square filled with the map
 * colour at the same index, followed by its text. computePosition must run before drawLegend. It
 * picks the grid's rows and columns, the widest text per column, the box size and its offset, and
 * records the margin the canvas must give up on the chosen side. drawLegend reads those fields and
 * draws nothing while any of x, y, width or height is -1. readXML and writeXML store layout,
 * position and texts in a legend element with CDATA children.
 */
package sellerio.maps.svgmaps;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import org.apache.batik.svggen.SVGGraphics2D;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SvgLegend {

	private final SvgMap svgMap;
	public static final short LAYOUT_HORIZONTAL = 0;
	public static final short LAYOUT_VERTICAL = 1;
	public static final short POSITION_LEFT = 0;
	public static final short POSITION_RIGHT = 1;
	public static final short POSITION_TOP = 2;
	public static final short POSITION_BOTTOM = 3;
	static final float GAP = 10;
	/**
	 * Used as the inner margin inside the border, the gap between square and text, the space after
	 * the text, and the distance from the map.
	 */
	static final float PADDING = 10;
	private Font font = new Font("Arial", 0, 12);
	private Color fontColor = Color.black;
	private Color borderColor = new Color(0, 0, 1);
	private short layout = LAYOUT_VERTICAL;
	private short position = POSITION_RIGHT;
	private String[] text;
	
	protected float width;
	protected float height;
	protected float x;
	protected float y;
	
	/**
	 * Holds the margin this legend takes from the map; it is all zeros when the legend does not
	 * fit.
	 */
	private SvgResizableCanvas resizableCanvas = new SvgResizableCanvas();
	private int rows;
	private int columns;
	/**
	 * Widest text in each column in pixels, filled by computePosition and used by drawLegend to
	 * step from column to column.
	 */
	private int[] colWidths;

	
	public SvgLegend(SvgMap svgMap, String[] text, short layout, short position) {
		this.svgMap = svgMap;
		this.text = text;
		this.layout = layout;
		this.position = position;
	}
	
	public static SvgLegend readXML(SvgMap svgMap, Element element) throws Exception {
		NodeList list = element.getElementsByTagName("legend");
		// Returns null when there is no legend element; only the first one found is read.
		if (list == null || list.getLength() == 0) return null;
		Element e = (Element)list.item(0);
		// A missing or non-numeric attribute makes parseShort throw.
		short layout = Short.parseShort(e.getAttribute("layout"));
		short position = Short.parseShort(e.getAttribute("position"));
		NodeList textList = e.getElementsByTagName("text");
		String[] texts = new String[textList.getLength()];
		for (int i = 0; i < textList.getLength(); i++) {
			// Only a CDATA first child counts, so plain text content is read back as an empty
			// string.
			Node n = ((Element)textList.item(i)).getFirstChild();
			if (n instanceof CDATASection) {
				texts[i] = ((CDATASection)n).getData();
			}
			else {
				texts[i] = "";
			}
		}
		return new SvgLegend(svgMap, texts, layout, position);
	}
	public void writeXML(Element element) {
		Document doc = element.getOwnerDocument();
		Element e = doc.createElement("legend");
		element.appendChild(e);
		e.setAttribute("layout", layout + "");
		e.setAttribute("position", position + "");
		// Each text is written as CDATA, matching what readXML accepts.
		for (String textItem : text) {
			Element t = doc.createElement("text");
			e.appendChild(t);
			Node data = doc.createCDATASection(textItem);
			t.appendChild(data);
		}
	}
	
	public void drawLegend(Graphics2D g2d) {
		if (canDisplay() == false) return;

		AffineTransform originalTransform = g2d.getTransform();
		g2d.translate(x, y);
		g2d.setPaint(borderColor);
		g2d.draw(new Rectangle2D.Float(0,0,width, height));
		g2d.setFont(font);
		FontMetrics fm = g2d.getFontMetrics(font);
		// The square's side equals the font ascent and rows are 1.5 ascents apart; with ascent 12
		// that is a 12 pixel square and an 18 pixel row pitch.
		int squareSize = fm.getAscent();
		g2d.translate(PADDING,PADDING);
		if (layout == LAYOUT_VERTICAL) {
			float shiftY = 1.5f*squareSize;
			float currentX = 0;
			int i = 0;
			for (int col = 0; col < columns; col++) {
				// Column-major order: entries fill a column downward before the next column
				// starts. Drawing stops at the shorter of the text and colour arrays.
				for (int row = 0; row < rows && i < Math.min(text.length, svgMap.color.length); row++, i++) {
					Shape square = new Rectangle2D.Double(currentX, row*shiftY, squareSize, squareSize);
		        	g2d.setPaint(svgMap.color[i]);
			    	g2d.fill(square);
			    	g2d.setPaint(fontColor);
		        	g2d.draw(square);
		          	// The baseline sits at 0.9 of the square's height so the text lines up with
		          	// its square.
		          	g2d.drawString(text[i], currentX + PADDING + squareSize, (float) (row * shiftY + squareSize * 0.9));
				}
				// A column advances by padding before and after the text plus the square and the
				// widest text; with a 12 pixel square and a 60 pixel column that is 92.
				currentX += PADDING*2 + squareSize + colWidths[col];
			}
		}
		else {
			float shiftY = 1.5f*squareSize;
			int i = 0;
			for (int row = 0; row < rows; row++) {
				float currentX = 0;
				// Row-major order: entries fill a row left to right.
				for (int col = 0; col < columns && i < Math.min(text.length, svgMap.color.length); col++, i++) {
					Shape square = new Rectangle2D.Double(currentX, row*shiftY, squareSize, squareSize);
					g2d.setPaint(svgMap.color[i]);
			    	g2d.fill(square);
			    	g2d.setPaint(fontColor);
		        	g2d.draw(square);
		        	g2d.drawString(text[i], currentX + PADDING + squareSize, (float) (row * shiftY + squareSize * 0.9));
		        	currentX += PADDING*2 + squareSize + colWidths[col];
				}
			}
		}
		// Restores the caller's transform so later drawing is not offset.
		g2d.setTransform(originalTransform);
	}

	public boolean computePosition() {
		// This graphics object is only used to measure text with the legend font.
		SVGGraphics2D g = new SVGGraphics2D(svgMap.svgDoc);
		FontMetrics fm = g.getFontMetrics(font);
		int squareSize = fm.getAscent();

		// Without both map dimensions nothing is laid out and the previous fields are kept.
		if (svgMap.getMapHeight() != -1 && svgMap.getMapWidth() != -1) {
			if (layout == LAYOUT_VERTICAL) {
				float shiftY = 1.5f*squareSize;
				int mapHeight = svgMap.getMapImageHeight();
				if (mapHeight <= 0) {
					mapHeight = svgMap.getMapHeight();
				}
				if (position == POSITION_LEFT || position == POSITION_RIGHT) {
					// Each row is given PADDING*3 plus the row pitch. With pitch 18 that is 48, so
					// a 500 pixel map gives 10 rows, or 500/2/48 = 5 when the legend is above or
					// below.
					rows = mapHeight / (int)(PADDING*3 + shiftY);
				}
				else {
					rows = mapHeight / 2/ (int)(PADDING*3 + shiftY);
				}
				if (rows < 1) {
					return false;
				}
				columns = (int)Math.ceil(((float)text.length) / rows);
				// Rows are recomputed to balance the columns: 11 texts with 10 rows give 2
				// columns, then 6 rows.
				rows = (int)Math.ceil(((float)text.length) / columns);

				width = PADDING;
				height = PADDING;
				int i = 0;
				colWidths = new int[columns];
				for (int col = 0; col < columns; col++) {
					colWidths[col] = 0;
					for (int row = 0; row < rows && i < text.length; row++, i++) {
						if (col == 0) {
							// Only the first column adds height, since it always holds the most
							// rows.
							height += shiftY;
						}
						int w = fm.stringWidth(text[i]);
						if (w > colWidths[col]) {
							colWidths[col] = w;
						}
					}
					width += PADDING*2 + squareSize + colWidths[col];
				}
			}
			else {
				int maxWidth = 0;
				int[] widths = new int[text.length];
				for (int i = 0; i < text.length; i++) {
					widths[i] = fm.stringWidth(text[i]);
					if (widths[i] > maxWidth) {
						maxWidth = widths[i];
					}
				}
				if (position == POSITION_TOP || position == POSITION_BOTTOM) {
					// Columns come from how many cells the size of the widest entry fit across. A
					// 600 pixel image with a 12 pixel square and 80 pixel text gives 600/112 = 5,
					// or 600/2/112 = 2 on the left or right.
					columns = svgMap.getMapImageWidth() / (int)(PADDING*2 + squareSize + maxWidth);
				}
				else {
					columns = svgMap.getMapImageWidth() / 2/ (int)(PADDING*2 + squareSize + maxWidth);
				}
				rows = (int)Math.ceil(((float)text.length) / columns);
				columns = (int)Math.ceil(((float)text.length) / rows);
				colWidths = new int[columns];
				for (int col = 0; col < columns; col++) {
					colWidths[col] = 0;
					for (int row = 0; row < rows; row++) {
						// Entries are indexed row-major, as row*columns+col; cells past the last
						// text are skipped.
						if (row * columns + col < text.length) {
							if (widths[row * columns + col] > colWidths[col]) {
								colWidths[col] = widths[row * columns + col];
							}
						}
					}
				}
				width = PADDING;
				for (int colWidth : colWidths) {
					width += squareSize + PADDING*2 + colWidth;
				}
				height = PADDING + rows * 1.5f*squareSize;
			}
			// When the legend is too large, -1 in every field makes canDisplay false, and no
			// margin is reserved.
			if (!willFit(width, height)) {
				width = -1;
				height = -1;
				x = -1;
				y = -1;
				resizableCanvas.setResize(0, 0, 0, 0);
				return false;
			}
			else {
				// The legend is centred along the map edge it sits on, and the reserved margin is
				// its size plus padding on both sides.
				if (position == POSITION_RIGHT) {
					x = svgMap.getMapImageWidth() + PADDING;
					y = (svgMap.getMapImageHeight() - height) / 2;
					resizableCanvas.setResize(0, width + 2 * PADDING, 0, 0);
				}
				else if (position == POSITION_LEFT) {
					x = PADDING;
					y = (svgMap.getMapImageHeight() - height) / 2;
					resizableCanvas.setResize(width + 2 * PADDING, 0, 0, 0);
				}
				else if (position == POSITION_BOTTOM) {
					x = (svgMap.getMapImageWidth() - width) / 2;
					y = svgMap.getMapImageHeight() + PADDING;
					resizableCanvas.setResize(0, 0, 0, height + 2 * PADDING);
				}
				else {
					x = (svgMap.getMapImageWidth() - width) / 2;
					y = PADDING;
					resizableCanvas.setResize(0, 0, height + 2 * PADDING, 0);
				}
				return true;
			}
		}
		else {
			return true;
		}
	}

	/**
	 * Checks whether a legend of the given size fits next to the map image.
	 */
	private boolean willFit(float w, float h) {
		// Above or below the map, the legend must leave padding at both ends and take at most half
		// the image height; at the sides, the limits are swapped.
		if (position == POSITION_TOP || position == POSITION_BOTTOM) {
			if (w > (svgMap.getMapImageWidth() - 2 * PADDING) || h > svgMap.getMapImageHeight() / 2) {
				return false;
			}
		}
		else {
			if (w > svgMap.getMapImageWidth() / 2 || h > (svgMap.getMapImageHeight() - 2 * PADDING)) {
				return false;
			}
		}
		return true;
	}

	public SvgResizableCanvas getResizableCanvas() {
		return resizableCanvas;
	}

	protected boolean canDisplay() {
		return x != -1 && y != -1 && width != -1 && height != -1;
	}

	public short getLayout() {
		return layout;
	}

	public short getPosition() {
		return position;
	}

	public String[] getText() {
		return text;
	}


}
