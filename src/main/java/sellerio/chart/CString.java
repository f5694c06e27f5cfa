/*
 * A chart text label that holds a string, font, colour, anchor point and placement, measures it
 * with FontMetrics and draws it either flat, split into lines, or as a RotateText image. Before it
 * is measured or drawn, the text is resolved through the chart's value table and may be cut to the
 * chart's text cut-off threshold. The flags initFont and invalid cache the work: setters raise
 * them, measuring clears initFont, and rebuilding the rotated image clears invalid. Each draw
 * records a bounding box that select uses for hit testing and that lowers the static shiftLEFT and
 * shiftUP. Static helpers apply drawing, selection, colour and font to arrays and Vectors of
 * labels.
 */
package sellerio.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Logger;

import sellerio.awt.RotateText;
import sellerio.common.util.internal.IFlashGraphics;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbUtil;
import sellerio.util.internal.IWMFGraphics;

public class CString {
    private static final Logger LOGGER=Logger.getLogger(CString.class.getName());

	/**
	 * Every measurement and draw first passes this font through QbUtil.resizeViewerFont with the
	 * chart's adjust-font flag.
	 */
	public java.awt.Font font;
	public java.awt.Color color = Color.black;
	public String str;
	/**
	 * Last resolved text; drawRotateFont compares fresh resolution against it to decide whether
	 * the image must be rebuilt.
	 */
	transient String runTimeValue;
	/**
	 * Width of the widest line, or -1 until the label is first measured.
	 */
	public int width = -1;
	public int height = -1;
	/**
	 * Maximum ascent and descent from FontMetrics; their sum is the line step when several lines
	 * are drawn.
	 */
	public int ascent;
	public int descent;
	public Point3D pos;
	/**
	 * True means width, ascent and descent must be recomputed before use; getFontHeight, getWidth
	 * and drawHorizontalFont clear it.
	 */
	public boolean initFont = true;
	/**
	 * setText and setString clear this for an empty string, and draw then does nothing.
	 */
	public boolean bshow = true;
	/**
	 * Forces drawRotateFont to build a new RotateText instead of reusing rText.
	 */
	public boolean invalid = true;
	public int placement = C;
	public int direction = HORZ;
	/**
	 * Cached rotated rendering, rebuilt by drawRotateFont when invalid or when the chart's
	 * rotation or font settings change.
	 */
	public RotateText rText;

	public double angle = 0.0;
	/**
	 * Bounding box in the same y-up space as pos; select converts a screen y with g.height - y
	 * before testing it.
	 */
	public int minx; // bounding box
	public int maxx;
	public int miny;
	public int maxy;

	/**
	 * QbUtil.getDefaultFont chooses between the two candidate fonts given here.
	 */
	public static final Font defaultfont = QbUtil.getDefaultFont(
			new Font("TimesRoman", Font.PLAIN, 10), new Font("Dialog",
					Font.PLAIN, 9));
			
	public static final Font defaultFontForViewer = QbUtil.getDefaultFont(
			new Font("TimesRoman", Font.PLAIN, 10), new Font("Dialog",
					Font.PLAIN, 9));			
	

	// direction/orientation constants
	public final static int HORZ = 0;
	public final static int ROTATE = 2;

	// placement constants
	public final static int C = 0; // centre
	public final static int N = 1; // north (above)
	/**
	 * In drawHorizontalFont, E puts the text's left edge at pos.x, so the text runs to the right
	 * of the anchor; W puts its right edge there.
	 */
	public final static int E = 2; // east (left hand side)
	public final static int S = 3; // south (below)
	public final static int W = 4; // west (right hand side)
	public final static int NE = 5;
	public final static int SE = 6;
	public final static int SW = 7;
	public final static int NW = 8;

	/**
	 * Only the one-argument tokenizer reads this; the internal calls pass true and always split.
	 */
	private static boolean enableTokenizer = true; // to tokenize a string on
													// \n or not

	// this flag indicate if any text or label get printed outside the plot
	// area
	private static boolean outsidePlotAreaText = false;

	public boolean automatic = true;
	/**
	 * Horizontal clip range used by drawHorizontalFont only when both values differ from -1.
	 */
	public int boundX1 = -1;
	public int boundX2 = -1;

	/**
	 * When false, draw skips this label while IFlashGraphics reports that it is drawing top
	 * labels.
	 */
	public boolean showLabelInFlash = true;
	
	/**
	 * Final text is used as given and is not looked up in the chart's value table.
	 */
	private boolean isFinalText = false;
	private boolean allowCutOff = true;	
	
	// this variable used when calculating the exact drawing start point of top
	// label
	public static int shiftUP = 0;
	// this variable used when calculating the exact drawing start point of top
	// label
	public static int shiftLEFT = 0;

	/**
	 * The int argument becomes placement, not direction, by way of the five-argument constructor.
	 */
	public CString(String s, int direct) {
		this(s, defaultfont, new Point3D(), Color.black, direct);
	}

	public CString(String s) {
		this(s, defaultfont, new Point3D(), Color.black, C);
	}

	public CString() {
		this("", defaultfont, new Point3D(), Color.black, C);
	}

	public CString(String s, Font f, int direct) {
		this(s, f, new Point3D(), Color.black, direct);
	}

	public CString(String s, Font f) {
		this(s, f, new Point3D(), Color.black, C);
	}

	public CString(String s, Font f, Point3D p, int direct) {
		this(s, f, p, Color.black, direct);
	}

	public CString(String s, Point3D p) {
		this(s, defaultfont, p, Color.black, C);
	}

	/**
	 * The text is stored trimmed; direction stays HORZ and angle 0, and both dirty flags start
	 * true, so the first draw measures.
	 */
	public CString(String s, Font f, Point3D p, Color c, int direct) {
		str = s.trim();
		font = f;
		pos = p;
		color = c;
		placement = direct;

	}
	
	/**
	 * setAngle drops the fraction, reduces the angle modulo 360 and turns any non-zero angle into
	 * ROTATE.
	 */
	public CString(String s, Font f, Point3D p, Color c, int direct, double angle) {
		this(s,f,p,c,direct);
		setAngle(angle);
	}
	
	public CString(String s, Font f, Point3D p, Color c, int direct, double angle, boolean isFinalText) {
		this(s, f, p, c, direct);
		this.isFinalText = isFinalText;
		setAngle(angle);
	}

	/**
	 * Unlike setString, this does not skip unchanged text, so both dirty flags are always raised.
	 */
	public final void setText(String s) {
		str = s;
		invalid = true;
		initFont = true;

		bshow = true;
		if (s.equals("")) {
			bshow = false;
		}
	}

	/**
	 * Passing -1 for either bound turns off clipping in drawHorizontalFont.
	 */
	void setTextBound(int boundx1, int boundx2) {
		boundX1 = boundx1;
		boundX2 = boundx2;
	}

	/**
	 * Drops the fraction, so 45.7 becomes 45.
	 */
	public final void setAngle(double angle) {
		setAngle((int) angle);
	}

	/**
	 * Moves an existing rotated image at once, without raising invalid; the next rotated draw
	 * still recomputes its position through setRotateFontPos.
	 */
	public void setpos(Point3D p) {
		pos = p;
		if (rText != null) {
			rText.setPos(pos.x, pos.y);
		}

	}

	public final void setpos(Point3D p, int direct) {
		invalid = true;
		pos = p;
		placement = direct;
	}

	/**
	 * Returns early when the placement is unchanged, so the cached image is kept.
	 */
	public final void setPlacement(int _placement) {
		if (_placement == placement) {
			return;
		}
		invalid = true;
		placement = _placement;
	}

	public final int getPlacement() {
		return placement;
	}

	/**
	 * ROTATE always gives 90 degrees and any other value gives 0.
	 */
	public final void setDirection(int _direction) {
		if (direction == _direction) {
			return;
		}

		direction = _direction;
		if (direction == ROTATE) {
			angle = 90.0;
		} else {
			angle = 0.0;
		}
		invalid = true;
	}

	/**
	 * Returns early only when both the font and a non-zero angle are unchanged, so a same-font
	 * call at 0 degrees still raises the dirty flags; any change of angle clears automatic.
	 */
	public final void setFont(Font font, double angle) {
		if (this.font.equals(font)) {
			if (this.angle != 0.0 && this.angle == angle)
				return;
		}
		if (this.angle != angle)
			automatic = false;
		this.angle = angle;
		this.font = font;
		direction = (angle == 0.0 ? HORZ : ROTATE);
		invalid = true;
		initFont = true;
	}

	public final void setAutomatic(boolean automatic) {
		this.automatic = automatic;
	}

	public final void setFont(Font font, int angle) {
		setFont(font, (double) angle);
	}

	public final void setFont(Font font, int angle, boolean auto) {
		setFont(font, (double) angle);
		setAutomatic(auto);
	}

	/**
	 * Centred by default, which matters only for S placement on the horizontal path.
	 */
	public void draw(CGraphics g) {
		draw(g, true);
	}

	public void draw(CGraphics g, boolean isCentered) {
		if (!bshow)
			return;
		if (str == null)
			return;
		if (str.trim().equals(""))
			return;

		// do not draw top labels in case draw is called from draw top labels method
		if (!showLabelInFlash && (g.g instanceof IFlashGraphics) && ((IFlashGraphics) g.g).isDrawingTopLabels()) {
			return;
		}

		// Without a chart, fonts are not adjusted.
		boolean isAdjustFont = (g.chart != null ? g.chart.isAdjustFont() : false);

		// The second argument tells CGraphics whether the text contains Unicode characters.
		g.setFont(QbUtil.resizeViewerFont(font, isAdjustFont),
				IOUtil.containsUnicode(str));
		g.setColor(color);

		if (direction == N) {
			LOGGER.finest("Draw Vertical Font");
		}
		
		// The rotate path is also taken at 0 degrees when the chart disables Java2D for straight
		// text.
		if (direction == HORZ && (g.chart == null || !g.chart.isDisableJava2DForStraightText())) {
			drawHorizontalFont(g, isCentered);
		} else {
			drawRotateFont(g);
		}
		// Passes the box edges recorded by the drawing method to g.
		g.setX(minx);
		g.setX(maxx);
		g.setY(miny);
		g.setY(maxy);

		// Keeps the most negative left and bottom edges seen since resetShiftValue; for example
		// minx -5 lowers shiftLEFT from 0 to -5, while positive values leave it at 0.
		if (!isOutsidePlotAreaText()) {
			if (minx < shiftLEFT)
				shiftLEFT = minx;
			if (miny < shiftUP)
				shiftUP = miny;
		}

	}

	/**
	 * initialize the shift calculation variable to default.
	 */
	public static void resetShiftValue() {
		shiftLEFT = 0;
		shiftUP = 0;
	}

	/**
	 * Unlike the private overload, this never applies the cut-off threshold.
	 */
	public String getRunTimeValue(CGraphics g) {
		
		// final text must not be evaluated again
		if (isFinalText) return str;
		
		if (g.chart == null)
			return str;
		return g.chart.valueTable.getRunTimeValue(str);
	}

	/**
	 * A null string, or one starting with the fixed prefix tested here, is returned as it is, with
	 * no evaluation and no cut-off.
	 */
	private String getRunTimeValue(CGraphics g, String str) {
		if (g.chart == null)
			return str;
		if (str == null || str.startsWith("Evaluation copy by Sellerio Systems Inc."))
			return str;
		
		// final text must not be evaluated again
		if (isFinalText) return cutOffThreshold(g, str);
		
		return cutOffThreshold(g, g.chart.valueTable.getRunTimeValue(str));
	}
	
	/**
	 * A negative threshold turns the cut-off off; with threshold 5, "Revenue" becomes "Reven..."
	 * unless the label disallows cut-off.
	 */
	private String cutOffThreshold(CGraphics g, String str) {
		if (g.chart == null)
			return str;
		if (g.chart.getCutOffThresholdForText() < 0)
			return str;
		if (str == null)
			return str;
		if (str.length() > g.chart.getCutOffThresholdForText() && isAllowCutOff()) {
			return str.substring(0, g.chart.getCutOffThresholdForText()) + "...";
		}

		return str;
	}

	/**
	 * The first call measures and returns the height, and later calls return the cached ascent
	 * plus descent.
	 */
	int getFontHeight(CGraphics g) {
		if (initFont) {
			initFont = false;
			return getFontWidthHeight(g);
		}
		return (ascent + descent);
	}

	public int getWidth(CGraphics g) {
		if (initFont) {
			initFont = false;
			getFontWidthHeight(g);
		}
		return width;
	}

	/**
	 * Measures the resolved, possibly cut text, so width belongs to what will be drawn and is the
	 * widest of its lines.
	 */
	public int getFontWidthHeight(CGraphics g) {
		FontMetrics fm = g.getFontMetrics(QbUtil.resizeViewerFont(font,
				(g.chart != null ? g.chart.isAdjustFont() : false)));

		runTimeValue = getRunTimeValue(g, str);

		width = getStringWidth(runTimeValue, fm);
		ascent = fm.getMaxAscent();
		descent = fm.getMaxDescent();
		height = ascent + descent;

		return height;
	}

	/**
	 * pos is in y-up space and y is a baseline; with ascent 10, descent 2, width 40 and pos
	 * (100,50), C gives x 80 and y 46, N lifts the baseline to 56, and S lowers it to 38.
	 */
	private void drawHorizontalFont(CGraphics g, boolean isCentered) {

		if (initFont) {
			initFont = false;
			getFontWidthHeight(g);
		}

		int x;
		int y;

		switch (placement) {
		case N:
			x = pos.x - width / 2;
			y = pos.y + (ascent + descent) / 2;
			break;

		case E:
			x = pos.x;
			y = pos.y - (ascent - descent) / 2;
			break;

		case S:
			if (isCentered) {
				x = pos.x - width / 2;
			} else {
				x = pos.x;
			}
			y = pos.y - (ascent + descent);
			break;

		case W:
			x = pos.x - width;
			y = pos.y - (ascent - descent) / 2;
			break;

		case NE:
			x = pos.x;
			y = pos.y + (ascent + descent) / 2;
			break;

		case SE:
			x = pos.x;
			y = pos.y - (ascent + descent) / 2;
			break;

		case SW:
			x = pos.x - width;
			y = pos.y - (ascent + descent) / 2;
			break;
		case NW:
			x = pos.x - width;
			y = pos.y + (ascent + descent) / 2;
			break;

		case C:
		default:
			x = pos.x - width / 2;
			y = pos.y - (ascent - descent) / 2;
			break;
		}
		
		// Resolves again because the value table may have changed since the last measurement.
		runTimeValue = getRunTimeValue(g, str);
		String[] strList = tokenizer(runTimeValue, true);

		FontMetrics fm = g.getFontMetrics(QbUtil
				.resizeViewerFont(font,
						(g.chart != null ? g.chart.isAdjustFont() : false)));
		// Each following line sits one line height lower, so y falls by ascent plus descent per
		// line.
		for (int i = 0; i < strList.length; i++, y -= (ascent + descent)) {
			if (boundX1 != -1 && boundX2 != -1) {
				if (x < boundX1)
					x = boundX1;
				// The test uses the widest line's width, so each line is shortened to fit the
				// space left before boundX2.
				if (x + width > boundX2) {
					strList[i] = shortenText(strList[i], fm, boundX2 - x);
				}
			}
			g.drawString(strList[i], x, y);
		}
		// Undoes the last loop step so that y is the baseline of the last line again.
		y += (ascent + descent);

		// With baselines 46 and 34 for two lines, descent 2 and height 12, miny is 32 and maxy is
		// 56.
		minx = x;
		miny = y - descent;
		maxx = minx + width;
		maxy = miny + height * strList.length;
	}

	/**
	 * Tries shorter prefixes from length-2 down to one character and returns the first that fits,
	 * with ".." added; returns "" when none fits or the text has two characters or fewer.
	 */
	private String shortenText(String val, FontMetrics fm, int width) {
		for (int i = val.length() - 2; i > 0; i--) {
			String tmp = val.substring(0, i);
			int w = fm.stringWidth(tmp);
			if (width >= w) {
				return tmp + "..";
			}
		}
		return "";
	}

	/**
	 * Resolves the text and raises invalid when it differs from the last value, then lets the
	 * chart's string customizer encode it before any image is built.
	 */
	private void drawRotateFont(CGraphics g) {
		String temp = getRunTimeValue(g, str);
		if (runTimeValue == null || !temp.equals(runTimeValue)) {
			invalid = true;
			runTimeValue = temp;
		}
		if ((g.chart != null)
				&& (g.chart.getStringCustomizer() != null)) {
			runTimeValue = g.chart
					.getStringCustomizer().encodeString(runTimeValue);
		}

		boolean isJ2DRotate = ((g.chart == null) ? false : g.chart
				.isJ2DRotateEnabled());

		// At multiples of 90 degrees Java2D rotation is turned off when the chart disables Java2D
		// for straight text.
		if (g.chart != null && g.chart.isDisableJava2DForStraightText() && isJ2DRotate
				&& angle % 90 == 0) {
			isJ2DRotate = false;
		}

		// Unlike draw, a missing chart here means fonts are adjusted.
		boolean isAdjustFont = (g.chart == null ? true : g.chart
				.isAdjustFont());

		// Rebuilds the image when none exists, when it is invalid, or when the chart's rotation or
		// font-adjust setting differs from the one it was built with; the new size replaces width
		// and height.
		if (rText == null || rText.getImage() == null || invalid
				|| rText.isJava2DRotateTextEnabled() != isJ2DRotate
				|| rText.isAdjustFont() != isAdjustFont) {
			rText = new RotateText(runTimeValue, g.component, 0, 0, angle,
					isJ2DRotate, isAdjustFont);

			rText.setFont(font);
			rText.setColor(color);
			rText.prepareImage(g.g);

			width = rText.getWidth();
			height = rText.getHeight();
			invalid = false;

		}
		setRotateFontPos(g);
		rText.draw(g.g);
	}

	/**
	 * Here y is the top edge in y-up space, so C gives y = pos.y + height/2 and the box spans y -
	 * height to y; setPos receives g.height - y to turn it into screen space.
	 */
	private void setRotateFontPos(CGraphics g) {
		if (rText == null) {
			return;
		}

		int width = rText.getWidth();
		int height = rText.getHeight();
		int x;
		int y;
		switch (placement) {
		case N:
			x = pos.x - width / 2;
			y = pos.y + height;
			break;

		case E:
			x = pos.x;
			y = pos.y + height / 2;
			break;

		case S:
			x = pos.x - width / 2;
			y = pos.y;
			break;

		case W:
			x = pos.x - width;
			y = pos.y + height / 2;
			break;

		case NE:
			x = pos.x;
			y = pos.y + height;
			break;

		case SE:
			x = pos.x;
			y = pos.y;
			break;

		case SW:
			x = pos.x - width;
			y = pos.y;
			break;
		case NW:
			x = pos.x - width;
			y = pos.y + height;
			break;

		case C:
		default:
			x = pos.x - width / 2;
			y = pos.y + height / 2;
			break;
		}

		minx = x;
		miny = y - height;
		maxx = x + width;
		maxy = y;

		// WMF output moves the anchor by the quadrant of the angle; at 90 degrees x moves right by
		// half the width and the y passed down grows by the height.
		if (g.g instanceof IWMFGraphics) {
			if (angle < 45 || angle >= 315) {
				rText.setPos(x - width, g.height - y);
			} else if (angle >= 45 && angle < 135) {
				rText.setPos(x + width / 2, g.height - y + height);
			} else if (angle >= 135 && angle < 225) {
				rText.setPos(x + width, g.height - y + height);
			} else if (angle >= 225 && angle < 315) {
				rText.setPos(x + width / 2, g.height - y);
			}
		} else {
			rText.setPos(x, g.height - y);
		}
	}

	/**
	 * Returns the widest line; an empty string yields one empty line and a width of 0.
	 */
	private static int getStringWidth(String str, FontMetrics fm) {
		String[] list = tokenizer(str, true);
		int width = 0, max = 0;
		for (String element : list) {
			width = fm.stringWidth(element);
			if (width > max) {
				max = width;
			}
		}
		return max;
	}

	/**
	 * This form honours the static enableTokenizer flag, and returns the whole string as one
	 * element when splitting is off.
	 */
	public static String[] tokenizer(String str) {
		return tokenizer(str, false);
	}

	/**
	 * Tokenize the string on \n or not.
	 */
	public static String[] tokenizer(String str,
			boolean skipTokenizerEnabledCheck) {
		if (!isTokenizerEnabled() && !skipTokenizerEnabledCheck) {
			return new String[] { str };
		}

		// turn escaped \n and \r sequences into real line breaks
		char c;
		// A backslash followed by n or r becomes a line break, so the literal text a\nb splits
		// into "a" and "b"; a doubled backslash becomes one, a backslash before any other
		// character is kept, and a trailing backslash is dropped.
		String str2 = "";
		int len = str.length();
		boolean isSlash = false;
		for (int i = 0; i < len; i++) {
			if ((c = str.charAt(i)) == '\\' && !isSlash) {
				isSlash = true;
				continue;
			}

			if ((c == 'n' || c == 'r') && isSlash) {
				c = '\n';
			} else if (c != '\\' && isSlash) {
				str2 += '\\';
			}

			isSlash = false;
			str2 += c;
		}
		// StringTokenizer drops empty lines, so "x\n\ny" gives two lines; text with no tokens at
		// all comes back unchanged as one element.
		StringTokenizer st = new StringTokenizer(str2, "\r\n");
		if (st.countTokens() <= 0) {
			return new String[] { str };
		}

		// get the string array
		int i = 0;
		String[] list = new String[st.countTokens()];
		while (st.hasMoreTokens()) {
			list[i++] = st.nextToken();
		}
		return list;
	}

	/**
	 * Get the tokenizer enabled state.
	 */
	static boolean isTokenizerEnabled() {
		return enableTokenizer;
	}

	/**
	 * Set the tokenizer enabled state.
	 */
	static void setTokenizerEnabled(boolean state) {
		enableTokenizer = state;
	}

	/**
	 * get the outside plot area text flag
	 */
	public static boolean isOutsidePlotAreaText() {
		return outsidePlotAreaText;
	}

	/**
	 * set the outside plot area text flag
	 */
	public static void setOutsidePlotAreaText(boolean state) {
		outsidePlotAreaText = state;
	}

	/**
	 * Carries over text, font, a copy of pos, colour, placement, direction, angle and automatic;
	 * bounds, clip range, rText and the other flags start at their defaults, so the copy is
	 * measured afresh.
	 */
	public CString copy() {
		CString newString = new CString(str, font, pos.copy(), color, placement);
		newString.initFont = true;
		newString.bshow = true;
		newString.invalid = true;
		newString.placement = placement;
		newString.direction = direction;
		newString.angle = angle;
		newString.automatic = automatic;
		return newString;
	}

	/**
	 * The mouse y is flipped into the y-up space of the stored box.
	 */
	public boolean select(CGraphics g, int x, int y) {
		return Area.inside(maxx, maxy, minx, miny, x, g.height - y);
	}

	// static methods
	public static final void drawCStrings(CGraphics g, CString[] sarray) {
		if (sarray == null) {
			return;
		}
		for (CString element : sarray) {
			element.draw(g);
		}
	}

	public static final void drawCStrings(CGraphics g, Vector svec) {
		if (svec == null) {
			return;
		}
		for (int i = 0; i < svec.size(); i++) {
            // For Flash output each label is measured again before it is drawn.
            if (g.g instanceof IFlashGraphics) {
                ((CString) svec.elementAt(i)).initFont = true;
            }
            
			((CString) svec.elementAt(i)).draw(g);
		}
	}

	/**
	 * Returns the first label in array order whose last drawn box contains the point.
	 */
	public static final CString selectStrings(CGraphics g, int x, int y,
			CString[] sarray) {
		if (sarray == null) {
			return null;
		}
		for (CString element : sarray) {
			if (element.select(g, x, y)) {
				return element;
			}
		}
		return null;
	}

	/**
	 * Scans rows in order and returns the first hit.
	 */
	public static final CString selectStrings(CGraphics g, int x, int y,
			CString[][] sarray) {
		if (sarray == null) {
			return null;
		}
		for (CString[] element : sarray) {
			for (CString element2 : element) {
				if (element2.select(g, x, y)) {
					return element2;
				}
			}
		}
		return null;
	}

	public static final CString selectStrings(CGraphics g, int x, int y,
			Vector svec) {
		if (svec == null) {
			return null;
		}
		for (int i = 0; i < svec.size(); i++) {
			if (((CString) svec.elementAt(i)).select(g, x, y)) {
				return (CString) svec.elementAt(i);
			}
		}
		return null;
	}

	/**
	 * Returns the position of the first hit, or -1.
	 */
	public static final int selectStringIndex(CGraphics g, int x, int y,
			CString[] sarray) {
		if (sarray == null) {
			return -1;
		}
		for (int i = 0; i < sarray.length; i++) {
			if (sarray[i].select(g, x, y)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Each setColor raises invalid only when the colour actually changes.
	 */
	public static final void setStringsColor(CString[][] array, Color color) {
		if (array != null) {
			for (CString[] element : array) {
				for (CString element2 : element) {
					element2.setColor(color);
				}
			}
		}
	}

	public static final void setStringsColor(CString[] array, Color color) {
		if (array != null) {
			for (CString element : array) {
				element.setColor(color);
			}
		}
	}

	public static final void setStringsColor(Vector svec, Color color) {
		if (svec != null) {
			for (int i = 0; i < svec.size(); i++) {
				((CString) svec.elementAt(i)).setColor(color);
			}
		}
	}

	/**
	 * Each label goes through setFont(Font, double), which clears automatic when its angle
	 * changes.
	 */
	public static final void setStringsFont(Vector svec, Font font, int angle) {
		if (svec != null) {
			for (int i = 0; i < svec.size(); i++) {
				((CString) svec.elementAt(i)).setFont(font, angle);
			}
		}
	}

	public static final void setStringsFont(CString[][] array, Font font,
			int angle) {
		if (array != null) {
			for (CString[] element : array) {
				for (CString element2 : element) {
					element2.setFont(font, angle);
				}
			}
		}
	}

	public static final void setStringsFont(CString[] array, Font font,
			int angle) {
		if (array != null) {
			for (CString element : array) {
				element.setFont(font, angle);
			}
		}
	}

	public static final void setStringsFont(CString[] array, Font font,
			int angle, boolean auto) {
		if (array != null) {
			for (CString element : array) {
				element.setFont(font, angle);
				element.setAutomatic(auto);
			}
		}
	}

	public static final void setStringsFont(CString[][] array, Font font,
			int angle, boolean auto) {
		if (array != null) {
			for (CString[] element : array) {
				for (CString element2 : element) {
					element2.setFont(font, angle);
					element2.setAutomatic(auto);
				}
			}
		}
	}

	// accessors

	public final void setString(String _str) {
		// Unchanged text returns early; unlike the constructor, the new text is not trimmed.
		if (str.equals(_str)) {
			return;
		}
		str = _str;
		initFont = true;
		invalid = true;
		bshow = true;
		if (_str.equals("")) {
			bshow = false;
		}
	}

	public final String getString() {
		return str;
	}

	public String getValue() {
		return getString();
	}

	public void setValue(String value) {
		setString(value);
	}

	public final Color getColor() {
		return color;
	}

	/**
	 * Raises only invalid, because the colour is baked into the rotated image while the horizontal
	 * path reads it on every draw.
	 */
	public final void setColor(Color _color) {
		if (color.equals(_color)) {
			return;
		}
		color = _color;
		invalid = true;
	}

	public final Font getFont() {
		return font;
	}

	/**
	 * Keeps the current angle and direction and marks both measurement and image as stale.
	 */
	public final void setFont(Font f) {
		font = f;
		invalid = true;
		initFont = true;
	}

	/**
	 * The fraction of the stored angle is dropped.
	 */
	public final int getAngle() {
		return (int) angle;
	}

	/**
	 * Java's % keeps the sign, so 450 becomes 90 and -90 stays -90; direction is HORZ only for 0.
	 */
	public final void setAngle(int angle) {
		angle %= 360;

		if (this.angle == angle) {
			return;
		}
		this.angle = angle;
		direction = (angle == 0 ? HORZ : ROTATE);
		invalid = true;
	}
	public boolean isAllowCutOff() {
		return allowCutOff;
	}

	public void setAllowCutOff(boolean allowCutOff) {
		this.allowCutOff = allowCutOff;
	}

	@Override
	public String toString() {
		// A multi-line dump of the fields, with rText's own text inserted in place.
		StringBuffer sb = new StringBuffer();

		sb.append("<< CString >>\n");
		sb.append("font\t\t= " + font + "\n");
		sb.append("color\t\t= " + color + "\n");
		sb.append("str\t\t= " + str + "\n");
		sb.append("width\t\t= " + width + "\n");
		sb.append("height\t\t= " + height + "\n");
		sb.append("ascent\t\t= " + ascent + "\n");
		sb.append("descent\t\t= " + descent + "\n");
		sb.append("pos\t\t= " + pos.toString() + "\n");
		sb.append("initFont\t= " + initFont + "\n");
		sb.append("bshow\t\t= " + bshow + "\n");
		sb.append("invalid\t\t= " + invalid + "\n");
		sb.append("placement\t= " + placement + "\n");
		sb.append("direction\t= " + direction + "\n");
		sb.append(rText == null ? "rText\t\t= null\n" : rText.toString());
		sb.append("angle\t\t= " + angle + "\n");
		sb.append("minx\t\t= " + minx + "\n");
		sb.append("maxx\t\t= " + maxx + "\n");
		sb.append("miny\t\t= " + miny + "\n");
		sb.append("maxy\t\t= " + maxy + "\n");
		sb.append("automatic\t= " + automatic + "\n");
		return sb.toString();
	}
}
