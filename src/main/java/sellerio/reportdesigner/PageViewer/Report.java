/*
 * Replays a recorded list of drawing commands for one report page and section onto an AWT
 * Graphics, and hit-tests the page's image-map nodes. update loads the command vector and data map
 * from ReportInfo, and draw walks the command vector. All read helpers share one cursor
 * (currentVector plus position), which reset points at a vector. Stored x and y values are
 * fractions that readX, readY, readW and readH multiply by the page size and by propx or propy.
 * Those factors come from zoom or from printing mode, and a font cache keyed by the unscaled font
 * is emptied whenever the scale is reset.
 */
package sellerio.reportdesigner.PageViewer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.Toolkit;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.awt.Arc;
import sellerio.common.util.internal.FontTable;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.Java2DUtil;
import sellerio.common.util.internal.QbPattern;
import sellerio.miniutil.internal.ImageData;
import sellerio.miniutil.internal.RotateText;
import sellerio.reportdesigner.report.ImageMapNode;
import sellerio.util.internal.Composite;

public class Report {

	private static final Logger LOGGER = Logger.getLogger(Report.class.getName());

	public static final int REPORT = 0;

	String fileName;
	String fieldDrillDownLink;
	int width;
	int height;
	int reportType;
	/**
	 * Offsets in the same fractional units as recorded x and y values; readX, readY, readDoubleX
	 * and readDoubleY add them before scaling, and resetOffset zeroes them.
	 */
	float dx = 0;
	float dy = 0;
	/**
	 * Extra scale factors applied after page width and height: 1 normally, the zoom factor, or 72
	 * over the screen DPI while printing.
	 */
	float propx = 1f;
	float propy = 1f;
	Component component;
	boolean showReport = true;
	/**
	 * Page and section whose commands are loaded; needToUpdate compares against these to avoid
	 * reloading the same page.
	 */
	int curPage = 1;
	int curSection = 1;
	int totalSections = 1;
	int printPage = -1;
	int printSection = -1;
	/**
	 * Maps an unscaled font to its resized version for the current scale; resetProp clears it so
	 * sizes from an earlier scale are not reused.
	 */
	Hashtable<Font, Font> fontTable;
	boolean printing = false;

	/**
	 * ImageMapNode entries for the loaded page, used by selectDataMap and isDrillDownReport.
	 */
	private Vector dataMap;
	/**
	 * The vector all read helpers take elements from; only reset changes it.
	 */
	private Vector currentVector;
	private Vector reportVector;
	/**
	 * Index of the next element in currentVector; every read helper advances it by one, so
	 * arguments must be consumed in exactly their recorded order.
	 */
	private int position = 0;
	
	public Report(Component component, ReportInfo iFile) {
		this(component, iFile, 1, 1);
	}

	/**
	 * Create the report
	 */
	public Report(Component component, ReportInfo iFile, int page, int section) {
		// update overwrites curPage and curSection again, but only if it gets past loading the
		// vectors without an exception.
		curPage = page;
		curSection = section;
		this.component = component;
		this.fontTable = new Hashtable<Font, Font>();
		update(iFile, curPage, curSection);
	}

	/**
	 * No command vector is loaded here, so draw(info, g) draws nothing until update runs.
	 */
	public Report(Component component, int width, int height) {
		this.component = component;
		this.width = width;
		this.height = height;
		this.fontTable = new Hashtable<Font, Font>();
	}

	boolean needToUpdate(int page, int section) {
		// Returns true when either the page or the section differs from the loaded one.
		if (page == curPage && section == curSection)
			return false;
		else
			return true;
	}
	
	void update(ReportInfo iFile, int page, int section) {
		// Fields are assigned in order, so an exception part way leaves earlier fields updated and
		// later ones unchanged; the error is only logged.
		try {
			this.reportVector = iFile.getSelectedPage(page, section);
			this.dataMap = iFile.getSelectedDataMap(page, section);
			this.curPage = page;
			this.curSection = section;	
			this.fileName = iFile.fileName;
			this.fieldDrillDownLink = iFile.fieldDrillDownLink;
			this.reportType = iFile.reportType;
			this.width = iFile.width;
			this.height = iFile.height;
			this.totalSections = iFile.totalSections;
		}
		catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Update error", ex);
		}
	}
	
	public String getFileName() {
		return fileName;
	}

	public String getFieldDrillDownLink() {
		return fieldDrillDownLink;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int w) {
		width = w;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int h) {
		height = h;
	}

	public int getPage() {
		return curPage;
	}

	public void setPage(int page) {
		curPage = page;
	}

	public int getSection() {
		return curSection;
	}

	public void setSection(int section) {
		curSection = section;
	}

	public int getTotalSections() {
		return totalSections;
	}

	private void setProp(float propx, float propy) {
		// The cache is cleared only when both factors change. For example, going from (1, 1) to
		// (0.75, 0.75) clears cached fonts, while changing only one axis keeps them.
		if (propx != this.propx && propy != this.propy)
			resetProp();
		this.propx = propx;
		this.propy = propy;
	}

	private void resetProp() {
		fontTable.clear();
		propy = 1f;
		propx = 1f;
	}

	private void resetOffset() {
		dy = 0;
		dx = 0;
	}

	/**
	 * Sets the size, page and section, then draws the current report page.
	 */
	public void draw(ReportInfo info, Graphics g, int w, int h, int page,
			int section) throws Exception {
		// A reload happens only for a different page or section. The w and h passed in then
		// replace the size that update copied from ReportInfo.
		if (needToUpdate(page, section))
			update(info, page, section);
		setWidth(w);
		setHeight(h);
		setPage(page);
		setSection(section);
		draw(info, g);
	}

	public void draw(ReportInfo info, Graphics g) throws Exception {
		// Offsets are zeroed before drawing so recorded positions are used as is, and zeroed again
		// afterwards.
		resetOffset();
		draw(info, g, this.reportVector);
		resetOffset();
	}

	public void print(Graphics g, ReportInfo reportInfo, int page, int section)
			throws Exception {
		// Draws a freshly fetched vector without replacing reportVector, under the print scale,
		// then returns to scale 1.
		Vector printVector = reportInfo.getSelectedPage(page, section);
		setPrintingMode(true);
		draw(reportInfo, g, printVector);
		setPrintingMode(false);
	}

	public void setPrintingMode(boolean printMode) {
		printing = printMode;
		if(printing) {
			// On a 96 DPI screen this gives 0.75, so coordinates and fonts shrink to 72-per-inch
			// units.
			float prop = (float) (72.0 / Toolkit.getDefaultToolkit().getScreenResolution());
			setProp(prop, prop);
		}
		else
			resetProp();
	}

	public void zoomZoomZOOM(float zoomFactor) {
		// Zoom applies the same factor to both axes, so the font cache is cleared whenever the
		// factor actually changes.
		setProp(zoomFactor, zoomFactor);
	}

	public void draw(ReportInfo reportInfo, Graphics g, Vector drawingMethod)
			throws Exception {

		int command;
		boolean hasArray;
		int sStrLen, abc, xPt2, xPt1, w;
		short align;
		int yPt1;
		String str;
		double doubleX, doubleY, doubleW;
		float width, mt, dp;
		float[] dashArray;
		Font font;
		Graphics2D g2;
		ImageData image;

		Object[] segment;

		int x1,y1;
		Color c1;
		int x2,y2;
		Color c2;
		boolean b1;
		int patternStyle;
		Color color5;
		
		if( g instanceof Graphics2D ) ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// A null or empty command list draws nothing and leaves the cursor where it was.
		if (drawingMethod == null || drawingMethod.size() == 0)
			return;

		// Points the shared cursor at this vector, replacing whatever reportVector or dataMap it
		// was on.
		reset(drawingMethod);

		// Each command id is followed in the vector by the arguments it consumes.
		while (this.position < drawingMethod.size()) {
			command = readInt();
			switch (command) {
			case 1:
				// Fractions become pixels here: x = 0.25 with width 800 and propx 1 gives 200.
				g.clearRect(readX(), readY(), readW(), readH());
				break;
			case 2:
				// The two trailing ints are the start and arc angles and are not scaled.
				g.drawArc(readX(), readY(), readW(), readH(), readInt(),
						readInt());
				break;
			case 3:
				g.drawLine(readX(), readY(), readX(), readY());
				break;
			case 4:
				g.drawOval(readX(), readY(), readW(), readH());
				break;
			case 5:
				// Each array read consumes its own count followed by that many coordinates; the
				// point count passed to AWT is a separate int after both arrays.
				g.drawPolygon(readXArray(), readYArray(), readInt());
				break;
			case 6:
				g.drawPolyline(readXArray(), readYArray(), readInt());
				break;
			case 7:
				g.drawRect(readX(), readY(), readW(), readH());
				break;
			case 8:
				// The corner arc width and height are scaled like the rectangle's width and
				// height.
				g.drawRoundRect(readX(), readY(), readW(), readH(), readW(),
						readH());
				break;
			case 9:
				// The stored string is resolved through reportInfo before the x and y values are
				// read.
				str = reportInfo.getRunTimeValue(readString());
				g.drawString(str, readX(), readY());
				break;
			case 10:
				g.fillArc(readX(), readY(), readW(), readH(), readInt(),
						readInt());
				break;
			case 11:
				g.fillOval(readX(), readY(), readW(), readH());
				break;
			case 12:
				g.fillPolygon(readXArray(), readYArray(), readInt());
				break;
			case 13:
				g.fillRect(readX(), readY(), readW(), readH());
				break;
			case 14:
				g.fillRoundRect(readX(), readY(), readW(), readH(), readW(),
						readH());
				break;
			case 15:
				g.setColor(readColor());
				break;
			case 16:
				// readFont consumes name, style and size, then resizes the font for the current
				// scale.
				g.setFont(readFont(g));
				break;
			case 17:
				// The translation stays on g for all later commands in this list.
				g.translate(readX(), readY());
				break;
			case 18:
				g.draw3DRect(readX(), readY(), readW(), readH(), readBoolean());
				break;
			case 19:
				g.fill3DRect(readX(), readY(), readW(), readH(), readBoolean());
				break;
			case 20:
				// Argument order here: text, font, rotate flag, color, rotation float, then x and
				// y.
				String lstr = readString();
				Font lfont = readFont(g);
				boolean lisJ2DRotate = readBoolean();
				Color lcolor = readColor();
				// RotateText is given a component; when none was supplied, an off-screen one is
				// created and kept for later commands.
				if (component == null)
					component = IOUtil.getOffScreenComponent();
				RotateText rText = new RotateText(lstr, this.component, readFloat());
				rText.setFont(lfont);
				rText.setJava2DRotateText(lisJ2DRotate);
				rText.setColor(lcolor);
				rText.prepareImage(g);				
				rText.setPos(readX(), readY());
				rText.draw(g);
				break;
			case 21:
				String imageStr = readString();
				// The image is loaded from the URL in the string; the int is passed to ImageData
				// unchanged.
				ImageData iImage = new ImageData(new URL(imageStr), readInt());
				if (this.component == null)
					this.component = IOUtil.getOffScreenComponent();
				iImage.draw(g, readX(), readY(), readW(), readH(),
						this.component);
				break;
			case 22:
				// The alpha is consumed even without Java2D so the following arguments stay
				// aligned.
				float alpha = readFloat();
				if (IOUtil.isJava2D())
					Composite.setCompositeSrcOver(g, alpha);
				break;
			case 23:
				if (IOUtil.isJava2D())
					Composite.setOriginalComposite(g);
				break;
			case 24:

				// The image bytes come straight from the vector and are decoded by the toolkit.
				byte[] ba = readBytes();
				image = new ImageData(new URL("http://temp"), readInt());

				Image awtImage = Toolkit.getDefaultToolkit().createImage(ba); 
				
				image.setImage(awtImage);
				if (this.component == null)
					this.component = IOUtil.getOffScreenComponent();
				MediaTracker tracker = new MediaTracker(this.component);
				tracker.addImage(awtImage, 0);
				// Blocks until the image has loaded. If loading fails, the whole draw returns,
				// skipping every remaining command and the x, y, w and h arguments.
				tracker.waitForID(0);
				if (tracker.isErrorID(0))
					return;
				image.draw(g, readX(), readY(), readW(), readH(), this.component);
				break;
			case 25:
				if (g instanceof Graphics2D) {
					g2 = (Graphics2D) g;
					// Float geometry commands pass their values through unscaled: no page size,
					// offset or zoom is applied.
					g2.draw(new Line2D.Float(readFloat(), readFloat(),
							readFloat(), readFloat()));
				}
				break;
			case 26:
				if (g instanceof Graphics2D) {
					g2 = (Graphics2D) g;
					g2.draw(new Arc2D.Float(readFloat(), readFloat(),
							readFloat(), readFloat(), readFloat(), readFloat(),
							readInt()));
				}
				break;
			case 27:
				if (g instanceof Graphics2D) {
					g2 = (Graphics2D) g;
					// Stroke arguments in order: width, cap, join, miter limit, a flag and, if
					// set, a count-prefixed dash array, then dash phase.
					width = readFloat();
					abc = readInt();
					sStrLen = readInt();
					mt = readFloat();
					hasArray = readBoolean();
					dashArray = null;
					if (hasArray)
						dashArray = readDashArray();
					dp = readFloat();
					g2.setStroke(new BasicStroke(width, abc, sStrLen, mt,
							dashArray, dp));
				}
				break;
			case 28:
				if (g instanceof Graphics2D) {
					g2 = (Graphics2D) g;
					
					g2.draw(new RoundRectangle2D.Float(readFloat(), readFloat(),
							readFloat(), readFloat(), readFloat(), readFloat()));
				}
				break;
			case 29:
				if (g instanceof Graphics2D) {
					g2 = (Graphics2D) g;
					// These values are used unscaled; the corner arc diameter is 2r minus the
					// border thickness.
					float x = readFloat();
					float y = readFloat();
					float rw = readFloat();
					float rh = readFloat();
					float r = readFloat();
					float thickness = readFloat();
					boolean drawTop = readBoolean();
					boolean drawBottom = readBoolean();
					Area rect = null;
					if (drawTop && drawBottom) {
						rect = new Area(new RoundRectangle2D.Float(x, y, rw, rh, 2 * r - thickness, 2 * r - thickness));
					}
					else
					{
						if (drawTop) {
							// Only top corners are rounded by making the rectangle r taller and
							// cutting that extra strip off. With y 0, rh 20 and r 5, the shape is
							// 0 to 25 minus 20 to 25.
							rect = new Area(new RoundRectangle2D.Float(x, y, rw, rh + r, 2 * r - thickness, 2 * r - thickness));
							Area rect2 = new Area(new RoundRectangle2D.Float(x, y + rh, rw, r, 0, 0));
							rect.subtract(rect2);
						}
						if (drawBottom) {
							// This is the mirror case: the rectangle starts r higher and the strip
							// from y minus r to y is removed, leaving rounded bottom corners only.
							rect = new Area(new RoundRectangle2D.Float(x, y - r, rw, rh + r, 2 * r - thickness, 2 * r - thickness));
							Area rect2 = new Area(new RoundRectangle2D.Float(x, y - r, rw, r, 0, 0));
							rect.subtract(rect2);
						}						
						if (!drawTop && !drawBottom) {
							rect = new Area(new RoundRectangle2D.Float(x, y, rw, rh, 0, 0));
						}
					}
					if (rect != null)
						g2.fill(rect);
				}
				break;
			case 30:
				str = reportInfo.getRunTimeValue(readString());
				// Argument order: text, x, box width, alignment, baseline y, then underline flag.
				xPt1 = readX();
				w = readW();
				align = (short) readInt();
				yPt1 = readY();
				boolean drawUnderline = readBoolean();
				FontMetrics fm = g.getFontMetrics(g.getFont());
				sStrLen = fm.stringWidth(str);
				xPt1 = getStringX(sStrLen, xPt1, w, align);
				g.drawString(str, xPt1, yPt1);
				if (drawUnderline && !str.trim().equals(""))
					{
						// The underline sits one font descent below the baseline and spans the
						// measured string width.
						int underLineY = yPt1 + fm.getDescent();
						g.drawLine(xPt1, underLineY, sStrLen + xPt1, underLineY);
					}
				break;
			case 31:
				// Each segment is either four elements (text, font, color, underline flag) or an
				// image (bytes, width fraction, height fraction).
				segment = readObjectArray();
				xPt2 = readX();
				int yPt2 = readY();
				for (Object o : segment) {
					Object[] seg = (Object[]) o;
					if (seg.length == 4) {
						String sStr = (String) seg[0];
						g.setFont(calcFont(seg[1], g));
						g.setColor((Color) seg[2]);
						boolean drawUnline = ((Boolean)seg[3]).booleanValue();
						g.setFont(g.getFont());
						FontMetrics fm1 = g.getFontMetrics(g.getFont());
						sStrLen = fm1.stringWidth(sStr);
						g.drawString(sStr, xPt2, yPt2);
						if (drawUnline && !sStr.trim().equals(""))
							{
								int underLineY = yPt2 + fm1.getDescent();
								g.drawLine(xPt2, underLineY, sStrLen + xPt2, underLineY);
							}
						// Segments are laid end to end on one baseline by advancing x by each
						// measured width.
						xPt2 += sStrLen;
					} else {
						byte[] sImg = (byte[]) seg[0];
						int sW = calcWidth(seg[1]);
						int sH = calcHeight(seg[2]);
						if (sImg != null) {
							ImageData idata = new ImageData(new URL("http://temp"), 1);
							Image im = Toolkit.getDefaultToolkit().createImage(sImg);
							idata.setImage(im);

							if (this.component == null)
								this.component = IOUtil.getOffScreenComponent();
							MediaTracker tracker2 = new MediaTracker(this.component);
							tracker2.addImage(im, 0);
							tracker2.waitForID(0);
							if (!tracker2.isErrorID(0))
								idata.draw(g, xPt2, (yPt2 - sH), sW, sH, this.component);
						}
						xPt2 += sW;
					}
				}
				break;
			case 32:
				Polygon poly = new Polygon(readXArray(), readYArray(), readInt());
				// The third value is also read on the x axis, so it gets dx and width times propx
				// like x does.
				doubleX = readDoubleX();
				doubleY = readDoubleY();
				doubleW = readDoubleX();
				// All arguments are consumed before the Java2D check, so skipping the fill keeps
				// the cursor aligned.
				if (IOUtil.isJava2D())
					Composite.fillIntersect(g, poly, doubleX, doubleY, doubleW);
				break;
			case 33:
				Polygon poly_1 = new Polygon(readXArray(), readYArray(), readInt());
				double doubleX_1 = readDoubleX();
				double doubleY_1 = readDoubleY();
				double doubleW_1 = readDoubleX();
				// The thickness is passed unscaled.
				int thickness = readInt();
				if (IOUtil.isJava2D())
					Composite.drawIntersect(g, poly_1, doubleX_1, doubleY_1,
							doubleW_1, thickness);
				break;
			case 34:
				// Both gradient end points and colors are read even when Java2D is absent, keeping
				// the cursor aligned.
				x1 = readX();
				y1 = readY();
				c1 = readColor();
				x2 = readX();
				y2 = readY();
				c2 = readColor();
				b1 = readBoolean();
				if (IOUtil.isJava2D())
					Composite.setGradientPaint(g, x1, y1, c1, x2, y2, c2, b1);
				break;
			case 35:
				patternStyle = readInt();
				color5 = readColor();

				// QbPattern is handed to setTexturePaint, which tiles its image or falls back to a
				// plain color.
				QbPattern pattern = new QbPattern(color5, patternStyle);
				setTexturePaint(g, pattern);
				break;
			case 36:
				// The Shape object itself is stored in the vector and filled without any scaling.
				Shape shape = readShape();
				if (g instanceof Graphics2D) {
					((Graphics2D) g).fill(shape);
				}
				break;
			case 37:
				if (g instanceof Graphics2D) {
					drawCellWithRoundCorners((Graphics2D) g);
				}
				break;
			case 38:
				if (g instanceof Graphics2D) {
					setClip((Graphics2D) g);
				}
				break;
			case 39:
				if (g instanceof Graphics2D) {
					resetClip((Graphics2D) g);
				}
				break;
			case 40:
				if (g instanceof Graphics2D) {
					str = readString();
					font = readFont(g);
					// The color is read only to advance the cursor past it.
					readColor();
					// x and y are stored as shorts and scaled, then cast back to short, so scaled
					// values above 32767 wrap.
					short x = (short) (readShort() * propx);
					short y = (short) (readShort() * propy);
					w = (int) (readInt() * propx);
					int h = (int) (readInt() * propy);
					short alignn = readShort();
					short valign = readShort();
					boolean isUnderline = readBoolean();
					double rotation = readDouble();
					int length = readInt();
					int index = readInt();
					Java2DUtil.drawRotateString(g, x, y, w, h, alignn, valign,
							isUnderline, rotation, font, str, length, index);
				}
				break;
			default:
				// Only the command id has been consumed at this point, and the loop treats the
				// next element as a command id.
				LOGGER.warning("Report:  unknown drawing method: " + command);
			}
		}
	}


	private void drawCellWithRoundCorners(Graphics2D g2d) throws Exception {		
		// Position and size are multiplied by the scale factor only, not by page width or height
		// as readX does.
		float rX = readFloat() * propx;
		float rY = readFloat() * propx;
		int roundCornerRadius = readRadius();
		boolean[] roundCornersArray = readBooleans();
		float rW = readFloat() * propx;
		float rH = readFloat() * propx;
		int bc = readInt();
		// A stored 0 means no border or no background color.
		Color borderColor = (bc == 0) ? null : new Color(bc);
		int bgc = readInt();
		Color bgColor = (bgc == 0) ? null : new Color(bgc);
		int gridStyle = readInt();
		boolean drawTop = readBoolean();
		boolean drawBottom = readBoolean();
		int[] borderThickness = readIntegers(4);
		
		Java2DUtil.drawCellWithRoundCornersBySegments(g2d, 
				rX, rY, roundCornerRadius, roundCornersArray, rW, rH, borderColor,bgColor, 
				gridStyle,
				true,drawTop,drawBottom,
				new float[] {borderThickness[0], borderThickness[1], borderThickness[2], borderThickness[3]});
	}

	private void setClip(Graphics2D g2d) throws Exception {	
		// Clip values are raw ints, with no page size or zoom applied.
		int x = readInt();
		int y = readInt();
		int width = readInt();
		int height = readInt();
		g2d.setClip(x, y, width, height);
	}
	
	private void resetClip(Graphics2D g2d) throws Exception {
		// A null clip removes clipping entirely for later commands.
		g2d.setClip(null);
	}
	
	public boolean isDrillDownReport() {
		if (this.dataMap == null)
			return false;

		reset(this.dataMap);

		int size = dataMap.size();

		ImageMapNode node = null;

		for (int i = 0; i < size; i++) {
			node = (ImageMapNode) dataMap.elementAt(i);
			// Returns true at the first node flagged as a drill-down link; elements must be
			// ImageMapNode or the cast fails.
			if (node.isDrillDownLink())
				return true;
		}

		return false;
	}

	public Vector getDataMap() {
		return this.dataMap;
	}

	public ImageMapNode selectDataMap(int xpos, int ypos) throws Exception {

		if (this.dataMap == null)
			return null;

		// Moves the shared cursor onto dataMap, so this must not run between reads of a draw.
		reset(this.dataMap);

		int size = dataMap.size();

		boolean foundIt = false;

		ImageMapNode node = null;

		// Converts a click back to unzoomed pixels. For example, with propx 2, xpos 101 becomes
		// ceil(50.5) = 51.
		xpos = (int) Math.ceil(xpos / propx);
		ypos = (int) Math.ceil(ypos / propy);

		// The first node whose Rectangle, Polygon or Arc contains the point wins; nodes holding
		// other object types never match.
		for (int i = 0; !foundIt && i < size; i++) {
			node = (ImageMapNode) dataMap.elementAt(i);

			if (node.getObject() instanceof Rectangle) {
				foundIt = ((Rectangle) node.getObject())
						.contains(xpos, ypos);
			} else if (node.getObject() instanceof Polygon) {
				foundIt = ((Polygon) node.getObject()).contains(xpos, ypos);
			} else if (node.getObject() instanceof Arc) {
				foundIt = ((Arc) node.getObject()).contains(xpos, ypos);
			}
		}

		if (!foundIt)
			node = null;
		resetOffset();
		return node;
	}

	private void reset(Vector vec) {
		position = 0;
		currentVector = vec;
	}

	private int[] readXArray() throws Exception {
		// The count comes first; a negative count throws NegativeArraySizeException.
		int count = readInt();
		int tmp[] = new int[count];
		for (int i = 0; i < count; i++) {
			tmp[i] = readX();
		}
		return tmp;
	}

	private int[] readYArray() throws Exception {
		int count = readInt();
		int tmp[] = new int[count];
		for (int i = 0; i < count; i++) {
			tmp[i] = readY();
		}
		return tmp;
	}

	private float[] readDashArray() throws Exception {
		int count = readInt();
		float[] tmp = new float[count];
		for (int i = 0; i < count; i++)
			tmp[i] = readFloat();
		return tmp;
	}

	private boolean[] readBooleans() throws Exception {
		int count = readInt();
		boolean[] tmp = new boolean[count];
		for (int i = 0; i < count; i++)
			tmp[i] = readBoolean();
		return tmp;
	}

	private int[] readIntegers(int count) throws Exception {
		int[] tmp = new int[count];
		for (int i = 0; i < count; i++)
			tmp[i] = readInt();
		return tmp;
	}

	private String readString() throws Exception {
		// Each reader casts the next element to its expected type. A type mismatch throws
		// ClassCastException, and reading past the end throws ArrayIndexOutOfBoundsException.
		String tmp = (String) currentVector.elementAt(position);
		position++;
		return tmp;
	}

	private byte[] readBytes() throws Exception {
		byte[] tmp = (byte[]) currentVector.elementAt(position);
		position++;
		return tmp;
	}

	private int readInt() throws Exception {
		int tmp = ((Integer) currentVector.elementAt(position)).intValue();
		position++;
		return tmp;
	}

	private float readFloat() throws Exception {
		float tmp = ((Float) currentVector.elementAt(position)).floatValue();
		position++;
		return tmp;
	}

	private short readShort() throws Exception {
		short tmp = ((Short) currentVector.elementAt(position)).shortValue();
		position++;
		return tmp;
	}

	private double readDouble() throws Exception {
		double tmp = ((Double) currentVector.elementAt(position)).doubleValue();
		position++;
		return tmp;
	}

	private boolean readBoolean() throws Exception {
		boolean tmp = ((Boolean) currentVector.elementAt(position))
				.booleanValue();
		position++;
		return tmp;
	}

	private Shape readShape() throws Exception {
		Shape tmp = (Shape) currentVector.elementAt(position);
		position++;
		return tmp;
	}

	private Object[] readObjectArray() throws Exception {
		Object[] tmp = (Object[]) currentVector.elementAt(position);
		position++;
		return tmp;
	}

	/**
	 * Like readW but for a value taken from a segment array rather than the cursor; no offset is
	 * added.
	 */
	private int calcWidth(Object xPt) {

		float tmp = ((Float) xPt).floatValue();
		return (int) Math.rint(tmp * width * propx);
	}

	private int calcHeight(Object yPt) {
		float tmp = ((Float) yPt).floatValue();
		return (int) Math.rint(tmp * height * propy);
	}

	private Font calcFont(Object font, Graphics g) throws Exception {
		return resizeFont(g, (Font) font);
	}

	/**
	 * The offset is added before scaling, and Math.rint rounds halves to even: 0.5 with width 201
	 * gives 100.5, which rounds to 100.
	 */
	private int readX() throws Exception {

		float tmp = ((Float) currentVector.elementAt(position)).floatValue();
		tmp += dx;
		position++;

		return (int) Math.rint(tmp * this.width * propx);
	}

	private int readY() throws Exception {
		float tmp = ((Float) currentVector.elementAt(position)).floatValue();
		tmp += dy;
		position++;
		
		return (int) Math.rint(tmp * this.height * propy);
	}

	private int readW() throws Exception {
		float tmp = ((Float) currentVector.elementAt(position)).floatValue();
		position++;
		return (int) Math.rint(tmp * width * propx);
	}

	/**
	 * The radius is stored as an int and scaled by propx only.
	 */
	private int readRadius() throws Exception {
		int tmp = ((Integer) currentVector.elementAt(position)).intValue();
		position++;
		return (int) Math.rint(tmp * propx);
	}

	private int readH() throws Exception {
		float tmp = ((Float) currentVector.elementAt(position)).floatValue();
		position++;
		return (int) Math.rint(tmp * height * propy);
	}

	/**
	 * Same scaling as readX but without rounding, for the double-precision intersect commands.
	 */
	private double readDoubleX() throws Exception {
		double tmp = ((Double) currentVector.elementAt(position))
				.doubleValue();
		tmp += dx;
		position++;
		return tmp * width * propx;
	}

	private double readDoubleY() throws Exception {
		double tmp = ((Double) currentVector.elementAt(position))
				.doubleValue();
		tmp += dy;
		position++;
		return tmp * height * propy;
	}

	private Color readColor() throws Exception {
		// Color(int) treats the value as RGB, so the result is always opaque.
		return new Color(readInt());
	}

	private Font readFont(Graphics g) throws Exception {
		return resizeFont(g, FontTable.newFont(readString(), readInt(),
				readInt()));
	}

	private Font resizeFont(Graphics g, Font font) {

		// At scale 1, or with no Graphics to measure with, fonts are used unchanged and not
		// cached.
		if (this.propx == 1.0f || g == null) {
			return font;
		}
		
		Font newFont = fontTable.get(font);
		
		if (newFont != null) return newFont;
		
		/*
		 * Use a string to calculate font size proportion.
		 */
		String text = "mibrelts ESa";

		double printToScreenRatio = this.propx;

		if (printToScreenRatio == 1.0) {
			fontTable.put(font, font);
			return font;
		}

		// The sample text is measured at the original size, and the target width is that width
		// times the scale.
		FontMetrics fm = g.getFontMetrics(font);

		int orgWidth = fm.stringWidth(text);

		double newWidth = orgWidth * printToScreenRatio;

		newFont = FontTable.newFont(font.getName(), font.getStyle(), font
				.getSize());

		if (printToScreenRatio < 1.0) {
			// Shrinking steps the size down by one until the sample fits the target, but never
			// below size 1.
			while (orgWidth > newWidth && newFont.getSize() > 1) {
				newFont = FontTable.newFont(newFont.getName(), newFont.getStyle(),
						newFont.getSize() - 1);
				fm = g.getFontMetrics(newFont);
				orgWidth = fm.stringWidth(text);
			}
		} else {
			Font testFont = newFont;
			// Growing keeps the last size whose width is still under the target. testFont is one
			// size larger, so the loop ends holding the size just before the first one that
			// reaches the target.
			while (orgWidth < newWidth) {
				newFont = testFont;
				testFont = FontTable.newFont(newFont.getName(), newFont
						.getStyle(), newFont.getSize() + 1);
				fm = g.getFontMetrics(testFont);
				orgWidth = fm.stringWidth(text);
			}
		}
		// Caching by the original font lets later commands with the same font skip the measuring
		// loop.
		fontTable.put(font, newFont);
		return newFont;
	}

	/*
	 * Alignment 0 centers the string, 2 right-aligns it, anything else keeps x.
	 */
	private int getStringX(int strLen, int x, int w, short align) {

		// With strLen 40, x 10 and w 100, centering gives 10 + 30 = 40, and right alignment gives
		// 70.
		switch (align) {
		case 0:
			return x + (int) Math.rint((w - strLen) / 2.0);
		case 2:
			return x + w - strLen;
		default:
			return x;
		}
	}

	private void setTexturePaint(Graphics g,
			QbPattern texturePattern ) {

		TexturePaint tp = null;

		if( g instanceof Graphics2D ) // if java2, use textureImage
		{
			// The pattern image is tiled at its own size from the origin.
			BufferedImage bImage = texturePattern.getPatternImage();
			if( bImage == null )
			{
				// Without a pattern image, or without Graphics2D, the pattern is used as a plain
				// color, since QbPattern is passed to setColor.
				g.setColor(texturePattern);
				return;
			}
				
			Rectangle2D tr = new Rectangle2D.Double(0, 0, bImage.getWidth(),bImage.getHeight());
			tp = new TexturePaint(bImage, tr );
			((Graphics2D)g).setPaint(tp);
		}
		else
		{
			g.setColor(texturePattern);
		}
	}
	
	
}
