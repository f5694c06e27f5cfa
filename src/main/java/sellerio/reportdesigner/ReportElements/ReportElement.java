/*
 * Defines the abstract base for every element placed on a report page. It holds the element's
 * text, ids, font, colours, alignment, geometry in inches, per-side borders, link and drill-down
 * data, script references and a table of per-security-level alternate elements. Position and size
 * setters apply lock, snap-to-grid and guide attachment rules, and round to six decimals. Static
 * helpers sort element arrays into rows or columns and then move or resize neighbours, with
 * special rules for crosstab column-break elements. The binary write/read pair and the XML
 * writeXML/readXML pair persist the fields, and each reader must consume fields in the writer's
 * order and restore the lock flag last, because a locked element ignores geometry setters.
 */
package sellerio.reportdesigner.ReportElements;

import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sellerio.common.util.internal.FontTable;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.common.util.internal.VersioningDataOutput;
import sellerio.common.util.internal.XMLUtil;
import sellerio.reportdesigner.report.LoadXMLReportHelper;
import sellerio.reportdesigner.report.NewScriptParser;
import sellerio.reportdesigner.report.Script;
import sellerio.reportdesigner.util.IFormat;

public abstract class ReportElement implements Serializable {

	/**
	 * Tag names for the four per-side border thicknesses; writeXML emits them after the single
	 * legacy border tag and readXML matches them case-insensitively.
	 */
	private static final String REPORTELEMENT_TOP_BORDER= "REPORTELEMENT_TOP_BORDER";
	private static final String REPORTELEMENT_RIGHT_BORDER= "REPORTELEMENT_RIGHT_BORDER";
	private static final String REPORTELEMENT_BOTTOM_BORDER= "REPORTELEMENT_BOTTOM_BORDER";
	private static final String REPORTELEMENT_LEFT_BORDER= "REPORTELEMENT_LEFT_BORDER";
		
	private String text = "";

	/**
	 * Generated identifier such as "LB0"; setID keeps customid in step with it only while customid
	 * is blank or still equal to the old id.
	 */
	private String id = "";

	/**
	 * User-visible identifier; once it differs from id it survives later setID calls and is copied
	 * by applyTemplate.
	 */
	private String customid = "";

	/**
	 * Default font is plain Dialog with a size taken from QbUtil.getAdjustedFont(12, true), so it
	 * need not be exactly 12.
	 */
	private Font font = FontTable.newFont("Dialog", Font.PLAIN,
			QbUtil.getAdjustedFont(12, true));

	private boolean underline = false;

	/**
	 * Lazily built scaled copy of font used for drawing; setFont and applyTemplate reset it to
	 * null so getRefFontToDraw rebuilds it from the new font.
	 */
	private Font adjustFont = null;

	/**
	 * Null means no background; getAllColors, writeXML and equals all treat null as a distinct
	 * state.
	 */
	protected Color bgColor = null;
    
	private Color fontColor = Color.black;

	/**
	 * Horizontal and vertical alignment codes are stored, copied, compared and persisted as raw
	 * shorts without range checks; the defaults are 0 and 1.
	 */
	private short align = 0;

	private short valign = 1;

	private boolean noWrap = false;

	/**
	 * Coordinates and sizes are in inches: the metric getters multiply by 2.54 and the metric
	 * setters divide by it.
	 */
	private double y = 0;

	/**
	 * A new element is 1 inch wide and 0.3 inch high; setHeight stores section and table heights
	 * raw, and contains() treats a negative height as reaching down without limit.
	 */
	protected double x = 0, width = 1, height = 0.3, min_width = 0,
			min_height = 0, rotate_angle = 0;

	protected Color borderColor = Color.black;

	private String styleName = "";

	private String link = "";

	private String hint = "";

	/**
	 * Starts as a fixed non-empty name; setTarget stores null as an empty string, which readXML
	 * relies on when it resets the field.
	 */
	private String target = "EspressReport";

	/**
	 * Null means no drill-down; equals treats null and non-null as different, and applyTemplate
	 * copies it only on request.
	 */
	private String drillDownName = null;

	/**
	 * Legacy script text; getScript returns it only while scriptObj is null, and
	 * createScriptObject turns it into a Script object.
	 */
	private String script;

	private String scriptName;

	/**
	 * When set, getScript and getScriptName read from this object and the two plain fields are
	 * ignored.
	 */
	private Script scriptObj;

	private boolean resizeToFitContent = false;

	/**
	 * While true, every position and size setter returns at once; setLocked refuses to change it
	 * while snap or vsnap is non-zero, so lock and guide snapping exclude each other through the
	 * setters.
	 */
	protected boolean isLocked = false;

	/**
	 * Non-zero snap makes setY and setY(double, boolean) drop the new value; setSnap itself is
	 * ignored while locked.
	 */
	protected short snap = 0;
	
	/**
	 * Non-zero vsnap makes setX and setX(double, boolean) drop the new value; setVSnap is ignored
	 * while locked.
	 */
	protected short vsnap = 0;

	private boolean snapToGrid = false;
    
    /**
     * Chooses between inch-grid rounding with inchGridSpace and metric rounding through
     * QbUtil.getPosAfterSnapToGrid in the single-argument setters.
     */
    boolean metric = false;
	
	double inchGridSpace = 0.1;

	/**
	 * Grid step used only by resize when metric is true; the metric setters round through QbUtil
	 * instead.
	 */
	double cmGridSpace = 0.25;

	private String bookmark = null;

	private boolean drawAgain = false;

	private double drawX = 0;

	private double drawY = 0;

	/**
	 * Per-row draw positions allocated by newArrayX and newArrayY; each slot starts at -1 and
	 * reads outside the array return 0.
	 */
	private double[] arrayX;

	private double[] arrayY;

	/**
	 * Stacking order used by SORT_Z; setZ clamps negatives to 0.
	 */
	private int z = 0;

	/**
	 * Taken from QbUtil.nextNumber, but copy and applyTemplate overwrite it with the source's
	 * number, so a copy shares its source's address.
	 */
	private int uniqueNumber = QbUtil.nextNumber();
    
	/**
	 * Built lazily from uniqueNumber by getAddress and copied as-is by copy and applyTemplate.
	 */
	private String address = null;

	protected boolean visible = true;

	/**
	 * Maps a security level name to an alternate element holding that level's properties; write
	 * and writeXML cast every value to ReportCell, and copy and applySecurity share the same table
	 * rather than copying it.
	 */
	protected Hashtable<String, ReportElement> securityMap = null;

	/**
	 * When true and scriptObj is set, write and writeXML store the whole script instead of only
	 * its name.
	 */
	private boolean securityTextScript = false;

	private boolean shiftSecuredColX = false;

	private boolean shiftSecuredColXIncludeHeaderAndFooter = false;

	protected int roundCornerRadius = 0;

	/**
	 * Four flags, one per corner; copy and the template methods clone the array, but
	 * setRoundCornersArray stores the caller's array itself.
	 */
	protected boolean [] roundCornersArray = new boolean[4];  // which corners are drawn round

	/**
	 * Per-side thicknesses; the deprecated single-value getter and the legacy single border field
	 * in both file formats carry only topBorder.
	 */
	private int topBorder;
	private int rightBorder;
	private int bottomBorder;
	private int leftBorder;

	
	/**
	 * Define a series of element type wiht sorting properties.
	 */
	public static final int SORT_Y = 0, SORT_X = 1, SORT_Z = 2;

	/**
	 * Element type codes; codes 0 to 11 index ID_TYPE, while COLUMNHEADER, TITLE and NONE have no
	 * prefix there.
	 */
	public static final int CHART = 0, GRID = 1, LINE = 2, IMAGE = 3,
			COLUMN = 4, FORMULA = 5, LABEL = 6, SECTION = 7, TABLE = 8,
			SUBREPORT = 9, RTFOBJECT = 10, TABLEOFCONTENTS = 11,
			COLUMNHEADER = 12, TITLE = 13, NONE = -1;

	/**
	 * Id prefixes indexed by type code; findElementType only returns codes 0 to 11, so
	 * setID(String, Object[]) stays inside this array.
	 */
	public static final String[] ID_TYPE = { "CHT", "RECT", "LINE", "IMG",
			"COL", "FORM", "LB", "SEC", "TBL", "SRPT", "RTF", "TOC" };

	/**
	 * Rotate angle constants
	 */
	public static final int ROTATE_NONE = 0, ROTATE_CLOCKWISE = 90,
			ROTATE_COUNTERCLOCKWISE = -90;

	public ReportElement() {
	}

	/**
	 * Stores the given name as the element's text through setText.
	 */
	public ReportElement(String name) {
		this.setText(name);
	}


	/**
	 * Copies everything that identifies this element, including scripts, security flags, the
	 * shared security map, draw state, z and uniqueNumber, then delegates style and geometry to
	 * applyTemplate; a null source leaves this element unchanged.
	 */
	public void copy(ReportElement _elt) {
		if (_elt == null) {
			return;
		}
		this.text = _elt.text;
		this.id = _elt.id;
		this.customid = _elt.customid;
		this.setScriptName(_elt.getScriptName());
		// setScript receives getScript(), which is the Script object's text when one exists, so
		// the plain script field then mirrors that text.
		this.setScriptObj(_elt.getScriptObj());
		this.setScript(_elt.getScript());
		this.setSecurityTextScript(_elt.isSecurityTextScript());
		// Passing false stores the angle without swapping width and height, so the copied geometry
		// stays as the source had it.
		this.setRotateAngle(_elt.getRotateAngle(), false);
		this.setShiftSecuredColX(_elt.isShiftSecuredColX());
		this.shiftSecuredColXIncludeHeaderAndFooter = _elt.shiftSecuredColXIncludeHeaderAndFooter;
		this.setVisible(_elt.isVisible());
		this.securityMap = _elt.securityMap;

		// Runs with applyScript false because the script fields were already copied above;
		// position uses the raw setters so lock, snap and clamping don't alter it.
		this.applyTemplate(_elt);
		this.snapToGrid = _elt.snapToGrid;
		this.inchGridSpace = _elt.inchGridSpace;
		this.cmGridSpace = _elt.cmGridSpace;
		this.drawAgain = _elt.drawAgain;
		this.drawX = _elt.drawX;
		this.drawY = _elt.drawY;
		this.setZ(_elt.getZ());
		this.uniqueNumber = _elt.uniqueNumber;
		this.address = _elt.address;
		this.roundCornerRadius = _elt.roundCornerRadius;
		// Cloned so changing a corner on the copy does not change the source's array.
		this.roundCornersArray = _elt.roundCornersArray.clone();
		this.setBorderThickness(_elt);
	}

	/**
	 * Here identical to copy; both run the same field-by-field transfer.
	 */
	public void deepCopy(ReportElement _elt){
		this.copy(_elt);
	}
	

	public void copyTemplate(ReportElement _elt) {
		this.copy(_elt);
	}

	public void applyTemplate(ReportElement _elt) {
		this.applyTemplate(_elt, false);
	}

	public void applyTemplate(ReportElement _elt, boolean applyScript) {
		this.applyTemplate(_elt, applyScript, true, true);
	}

	/**
	 * Transfers style, geometry, link data and grid settings from a template; applyElementPosition
	 * controls x and y, copyDrillDownName controls the drill-down name and applyScript controls
	 * the script fields, and a null template is a no-op.
	 */
	public void applyTemplate(ReportElement _elt, boolean applyScript,
			boolean applyElementPosition, boolean copyDrillDownName) {
		if (_elt == null) {
			return;
		}
		// Rebuilds the font from name, style and size through FontTable instead of holding the
		// template's Font, and drops the cached drawing font.
		this.font = FontTable.newFont(_elt.font.getName(), _elt.font.getStyle(), _elt.font.getSize());
		this.adjustFont = null;
		// A template whose custom id equals its id carries only a generated id, so this element
		// keeps its own custom id in that case.
		if (!_elt.id.equals(_elt.customid)) {
			this.customid = _elt.customid;
		}
		this.setBgColor(_elt.bgColor);
		this.setFontColor(_elt.fontColor);
		this.setUnderline(_elt.isUnderline());
		this.setAlign(_elt.getAlign());
		this.setVAlign(_elt.getVAlign());
		this.setRotateAngle(_elt.getRotateAngle(), false);
		this.setNoWrap(_elt.isNoWrap());
		// setXX with true writes the raw value, so this element takes the template's exact x and y
		// even if it is locked or attached to a guide.
		if (applyElementPosition) {
			this.setXX(_elt.getX(),
					true);
			this.setYY(_elt.getY(),
					true);
		}
		this.setZ(_elt.getZ());
		// Width and height go through the normal setters, so if this element is locked they keep
		// their old values and if snapping is on they are rounded to the grid.
		this.setWidth(_elt.getWidth());
		this.setHeight(_elt.getHeight());
		this.setMinWidth(_elt.getMin_Width());
		this.setMinHeight(_elt.getMin_Height());
		this.setBorderThickness(_elt);
		this.borderColor = _elt.getBorderColor();
		this.styleName = _elt.getStyleName();
		this.link = _elt.getLink();
		this.hint = _elt.getHint();
		this.target = _elt.getTarget();
		if (copyDrillDownName) {
			this.drillDownName = _elt.getDrillDownName();
		}
		this.setResizeToFitContent(_elt.isResizeToFitContent());
		// Order matters: setLocked refuses while this element's current snap values are non-zero,
		// and the following setSnap and setVSnap calls are ignored once the element is locked, so
		// the result depends on this element's prior state.
		this.setLocked(_elt.isLocked());
		this.setSnap(_elt.getSnap());
		this.setVSnap(_elt.getVSnap());
		this.snapToGrid = _elt.snapToGrid;
		this.inchGridSpace = _elt.inchGridSpace;
		this.cmGridSpace = _elt.cmGridSpace;
		if (applyScript) {
			this.setScriptObj(_elt.getScriptObj());
			this.setScriptName(_elt.getScriptName());
			this.setScript(_elt.getScript());
		}
		// Sharing the number means getAddress returns the same string for template and target
		// unless address was already set.
		this.uniqueNumber = _elt.uniqueNumber;
		this.address = _elt.address;
		this.roundCornerRadius = _elt.roundCornerRadius;
		this.roundCornersArray = _elt.roundCornersArray.clone();
		this.setBorderThickness(_elt);
	}

	/**
	 * Builds the address from uniqueNumber on first use and caches it; for example uniqueNumber 42
	 * gives "42".
	 */
	String getAddress() {
		if (address == null) {
			address = String.valueOf(uniqueNumber);
		}
		return address;
	}

	/**
	 * Applies the template's look and then its size, minimum size and y; all go through the normal
	 * setters, so lock and snapping can change or block them.
	 */
	public void applyStyle(ReportElement _elt) {
		applyStyleButNotWH(_elt);
		this.setWidth(_elt.getWidth());
		this.setHeight(_elt.getHeight());
		this.setMinWidth(_elt.getMin_Width());
		this.setMinHeight(_elt.getMin_Height());
		this.setY(_elt.getY());
	}

	/**
	 * getFont stores FontTable.clone's result back into the template before returning it, so both
	 * elements end up holding the same Font reference.
	 */
	public void applyStyleButNotWH(ReportElement _elt) {
		this.setBgColor(_elt.getBgColor());
		this.font = _elt.getFont();
		this.setFontColor(_elt.fontColor);
		this.setRotateAngle(_elt.getRotateAngle(), false);
		this.setUnderline(_elt.isUnderline());
		this.setAlign(_elt.getAlign());
		this.setVAlign(_elt.getVAlign());
		this.setNoWrap(_elt.isNoWrap());
		this.setBorderThickness(_elt);
		this.borderColor = _elt.getBorderColor();
		this.roundCornerRadius = _elt.roundCornerRadius;
		this.roundCornersArray = _elt.roundCornersArray.clone();
		this.setMinWidth(_elt.getMin_Width());
		this.setMinHeight(_elt.getMin_Height());
	}

	/**
	 * Applies the visual style without size and, when asked, also the script fields, link,
	 * drill-down name and hint.
	 */
	public void copyStyleWithScriptsButNotWH(ReportElement _elt,
			boolean copyScriptsAndDrillDownLinks) {
		this.applyStyleButNotWH(_elt);
		if (copyScriptsAndDrillDownLinks) {
			this.setScriptName(_elt.getScriptName());
			this.setScriptObj(_elt.getScriptObj());
			this.setScript(_elt.getScript());
			this.setLink(_elt.getLink());
			this.setDrillDownName(_elt.getDrillDownName());
			this.setHint(_elt.getHint());
		}

	}

	/**
	 * Content comparison that takes a ReportElement parameter, so callers whose argument is typed
	 * as ReportElement, such as the findElements helpers, reach this method; it returns true only
	 * when every listed field matches.
	 */
	public boolean equals(ReportElement _elt) {
		if (_elt == null) {
			return false;
		}
		if (_elt == this) {
			return true;
		}
		if (this.text != null && _elt.text == null) {
			return false;
		}
		if (this.text != null && !this.text.equals(_elt.text)) {
			return false;
		}

		if (this.scriptName == null && _elt.scriptName != null) {
			return false;
		}
		if (this.scriptName != null && !this.scriptName.equals(_elt.scriptName)) {
			return false;
		}

		// Script objects are compared by identity, not by content.
		if (this.scriptObj != _elt.scriptObj) {
			return false;
		}

		if (this.script == null && _elt.script != null) {
			return false;
		}
		if (this.script != null && !this.script.equals(_elt.script)) {
			return false;
		}

		if (this.isSecurityTextScript() != _elt.isSecurityTextScript()) {
			return false;
		}

		if (this.isShiftSecuredColX() != _elt.isShiftSecuredColX()) {
			return false;
		}

		if (this.shiftSecuredColXIncludeHeaderAndFooter != _elt.shiftSecuredColXIncludeHeaderAndFooter) {
			return false;
		}

		if (!this.id.equals(_elt.getID())) {
			return false;
		}

		if (this.customid != null && _elt.customid == null) {
			return false;
		}
		if (this.customid != null && !this.customid.equals(_elt.customid)) {
			return false;
		}

		// Reads the other font through getRefFont so comparing does not replace the other
		// element's stored font.
		if (!this.font.equals(_elt.getRefFont())) {
			return false;
		}

		if (this.bgColor == null && _elt.bgColor != null) {
			return false;
		}
		if (this.bgColor != null && !this.bgColor.equals(_elt.bgColor)) {
			return false;
		}

		if (this.fontColor == null && _elt.fontColor != null) {
			return false;
		}
		if (this.fontColor != null && !this.fontColor.equals(_elt.fontColor)) {
			return false;
		}

		if (this.underline != _elt.isUnderline()) {
			return false;
		}

		if (this.align != _elt.getAlign()) {
			return false;
		}

		if (this.valign != _elt.getVAlign()) {
			return false;
		}

		if (this.noWrap != _elt.isNoWrap()) {
			return false;
		}

		if (this.resizeToFitContent != _elt.resizeToFitContent) {
			return false;
		}

		if (this.isLocked != _elt.isLocked) {
			return false;
		}

		// Exact double comparison; the setters round to six decimals, which keeps values written
		// through them comparable.
		if (this.x != _elt.getX()) {
			return false;
		}

		if (this.y != _elt.getY()) {
			return false;
		}

		if (this.width != _elt.getWidth()) {
			return false;
		}

		if (this.height != _elt.getHeight()) {
			return false;
		}

		// All four sides must match; comparing only the top side would equate elements whose other
		// borders differ.
		if (this.topBorder != _elt.getTopBorder()
				|| this.rightBorder != _elt.getRightBorder()
				|| this.bottomBorder != _elt.getBottomBorder()
				|| this.leftBorder != _elt.getLeftBorder()) {
			return false;
		}

		if (this.borderColor == null && _elt.borderColor != null) {
			return false;
		}
		if (this.borderColor != null
				&& !this.borderColor.equals(_elt.getBorderColor())) {
			return false;
		}

		// These strings are never null when set through their setters, which map null to an empty
		// string.
		if (!this.styleName.equals(_elt.getStyleName())) {
			return false;
		}

		if (!this.link.equals(_elt.getLink())) {
			return false;
		}

		if (!this.hint.equals(_elt.getHint())) {
			return false;
		}

		if (!this.target.equals(_elt.getTarget())) {
			return false;
		}

		if (this.drillDownName == null && _elt.getDrillDownName() != null) {
			return false;
		}
		if (this.drillDownName != null
				&& !this.drillDownName.equals(_elt.getDrillDownName())) {
			return false;
		}

		return true;
	}

	/**
	 * Edges are inclusive; with x=1, width=2, y=1, height=0.5 the point (3, 1.5) is inside and
	 * (3.01, 1.5) is not. A negative height leaves the bottom unbounded.
	 */
	public boolean contains(double cx, double cy) {
		if (height < 0) {
			return cx >= x && cx <= x + width && cy >= y;
		}
		return cx >= x && cx <= x + width && cy >= y && cy <= y + height;
	}

	/**
	 * Overlap test on open intervals: spans that only touch at an edge do not count. With w=0 it
	 * is true only when x < cx < x+width.
	 */
	public boolean containsX(double cx, double w) {
		return x + width > cx && x < cx + w;
	}

	/**
	 * Only checks that the span ending at cy+h reaches this element's top; the element's bottom is
	 * not considered.
	 */
	public boolean containsY(double cy, double h) {
		return cy + h >= y;
	}

	/**
	 * Splits at the vertical midpoint without checking that cy lies inside the element;
	 * inBottomHalf is its exact complement.
	 */
	public boolean inTopHalf(double cy) {
		return cy < y + height * .5;
	}

	public boolean inBottomHalf(double cy) {
		return cy >= y + height * .5;
	}

	/**
	 * Requires cx strictly inside the horizontal span, then splits at the midpoint; with x=0 and
	 * width=2, cx=0.5 is left and cx=1 is right.
	 */
	public boolean inLeftHalf(double cx) {
		return containsX(cx, 0) && cx < x + width * .5;
	}

	public boolean inRightHalf(double cx) {
		return containsX(cx, 0) && cx >= x + width * .5;
	}

	/**
	 * containsX(cx, 0) already implies cx > x, so this is true whenever cx lies strictly inside
	 * the horizontal span.
	 */
	public boolean inLeftEnd(double cx) {
		return containsX(cx, 0) && cx >= x;
	}

	/**
	 * True when a span of width w starting left of this element ends strictly inside it.
	 */
	public boolean inRightEnd(double cx, double w) {
		return containsX(cx + w, 0) && cx < x;
	}

	public boolean isSecurityTextScript() {
		return securityTextScript;
	}

	public void setSecurityTextScript(boolean state) {
		this.securityTextScript = state;
	}

	public boolean isShiftSecuredColX() {
		return shiftSecuredColX;
	}

	public boolean isShiftSecuredColXIncludeHeaderAndFooter() {
		return shiftSecuredColXIncludeHeaderAndFooter;
	}

	public void setShiftSecuredColX(boolean state) {
		this.shiftSecuredColX = state;
	}
	
	public void setShiftSecuredColXIncludeHeaderAndFooter(boolean state) {
		this.shiftSecuredColXIncludeHeaderAndFooter = state;
	}

	/**
	 * Copies the security flags and shares the source's security map table.
	 */
	public void applySecurity(ReportElement _elt) {
		this.shiftSecuredColXIncludeHeaderAndFooter = _elt.shiftSecuredColXIncludeHeaderAndFooter;
		this.shiftSecuredColX = _elt.shiftSecuredColX;
		this.securityTextScript = _elt.securityTextScript;
		this.securityMap = _elt.securityMap;
	}

	/**
	 * A Script object, when present, takes precedence over the plain text field.
	 */
	public String getScript() {
		if (this.scriptObj != null) {
			return this.scriptObj.getText();
		} else {
			return this.script;
		}
	}

	public void setScript(String s) {
		this.script = s;
	}

	public String getScriptName() {
		if (this.scriptObj != null) {
			return this.scriptObj.getName();
		} else {
			return this.scriptName;
		}
	}

	public void setScriptName(String s) {
		this.scriptName = s;
	}

	public Script getScriptObj() {
		return scriptObj;
	}

	public void setScriptObj(Script scriptObj) {
		this.scriptObj = scriptObj;

	}

	/**
	 * Clearing the object also clears the name and text, so getScript and getScriptName return
	 * null instead of falling back to older values.
	 */
	public void setScriptObjNull(Script scriptObj) {
		this.scriptObj = scriptObj;
		if (scriptObj == null) {
			this.scriptName = null;
			this.script = null;
		}
	}

	public short getAlign() {
		return align;
	}

	public void setAlign(short newAlign) {
		align = newAlign;
	}

	public short getVAlign() {
		return valign;
	}

	public void setVAlign(short newVAlign) {
		valign = newVAlign;
	}

	public void setSnap(short snap) {
		if (this.isLocked) {
			return;
		}
		this.snap = snap;
	}

	public short getSnap() {
		return this.snap;
	}
	
	public void setVSnap(short vsnap) {
		if (this.isLocked) {
			return;
		}
		this.vsnap = vsnap;
	}

	public short getVSnap() {
		return this.vsnap;
	}

	public Color getBgColor() {
		return bgColor;
	}

	public void setBgColor(Color newColorBg) {
		bgColor = newColorBg;
	}

	public Color getFontColor() {
		return fontColor;
	}

	public void setFontColor(Color newColorFt) {
		fontColor = newColorFt;
	}

	/**
	 * Adds each non-null background, font and border colour not yet present (by Color.equals) to
	 * the caller's vector and returns that same vector, so the vector must not be null.
	 */
	public Vector<Color> getAllColors(Vector<Color> colors) {
		if (this.bgColor != null && !colors.contains(this.bgColor)) {
			colors.add(this.bgColor);
		}
		if (this.fontColor != null && !colors.contains(this.fontColor)) {
			colors.add(this.fontColor);
		}
		if (this.borderColor != null && !colors.contains(this.borderColor)) {
			colors.add(this.borderColor);
		}
		return colors;
	}

	public boolean isUnderline() {
		return underline;
	}

	public void setUnderline(boolean underline) {
		this.underline = underline;
	}

	/**
	 * Replaces the stored font with FontTable.clone's result on every call and returns it; code
	 * that only reads the font uses getRefFont.
	 */
	public Font getFont() {
		this.font = FontTable.clone(this.font);
		return this.font;
	}
	
	public Font getRefFont(){
		return this.font;
	}

	/**
	 * Clears the cached drawing font so the next getRefFontToDraw(true) derives it from the new
	 * font.
	 */
	public void setFont(Font newFont) {
		this.font = newFont;
		this.adjustFont = null;
	}
	
	  

	/**
	 * With adjust false returns the stored font; with adjust true builds a font resized by
	 * QbUtil.resizeViewerFont once and reuses it until the font is replaced.
	 */
	public Font getRefFontToDraw(boolean adjust) {
		if (!adjust) {
			return font;
		} else {
			if (adjustFont == null) {
				adjustFont = FontTable.newFont(font.getName(),
						font.getStyle(),
						QbUtil.resizeViewerFont(font.getSize(), adjust));
			}
			return adjustFont;
		}
	}

	public String getText() {
		return text;
	}

	public void setText(String newText) {
		text = newText;
	}

	public String getID() {
		return id;
	}

	/**
	 * The check runs before id is reassigned because it compares against the old id: with id and
	 * customid both "LB0", setID("LB1") changes both, but with customid "total" only id changes.
	 */
	public void setID(String newID) {
		if (this.customid == null || this.customid.trim().equals("")
				|| this.customid.equals(this.id)) {
			setCustomID(newID);
		}
		id = newID;
	}

	public String getCustomID() {
		return customid;
	}

	public void setCustomID(String newID) {
		customid = newID;
	}

	public boolean isNoWrap() {
		return noWrap;
	}

	public void setNoWrap(boolean w) {
		this.noWrap = w;
	}

	public boolean isResizeToFitContent() {
		return resizeToFitContent;
	}

	public void setResizeToFitContent(boolean b) {
		this.resizeToFitContent = b;
	}

	public boolean isLocked() {
		return this.isLocked;
	}

	/**
	 * An element attached to a guide through snap or vsnap cannot be locked or unlocked; the call
	 * is silently ignored.
	 */
	public void setLocked(boolean state) {
		if (this.getSnap() != 0 || this.getVSnap() != 0) {
			return;
		}
		this.isLocked = state;
	}

	/**
	 * Falls back to an empty string in case the field is null.
	 */
	public String getStyleName() {
		return this.styleName == null ? "" : this.styleName;
	}

	public void setStyleName(String newStyleName) {
		if (newStyleName == null) {
			newStyleName = "";
		}
		this.styleName = newStyleName;
	}

	public String getLink() {
		return link;
	}

	/**
	 * Null is stored as an empty string so equals and writeXML can call methods on the value;
	 * setHint and setTarget follow the same rule.
	 */
	public void setLink(String newLink) {
		if (newLink == null) {
			newLink = "";
		}
		this.link = newLink;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String newHint) {
		if (newHint == null) {
			newHint = "";
		}
		this.hint = newHint;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String newTarget) {
		if (newTarget == null) {
			newTarget = "";
		}
		this.target = newTarget;
	}

	public String getDrillDownName() {
		return drillDownName;
	}

	public void setDrillDownName(String name) {
		this.drillDownName = name;
	}

	public double getX() {
		return x;
	}

	/**
	 * Converts inches to screen pixels through QbUtil; the boolean overload switches to the export
	 * conversion.
	 */
	public int getXPos() {
		return QbUtil.toPixel(getX());
	}

	public int getXPos(boolean forExport) {
		if (forExport) {
			return QbUtil.toPixel_export(getX());
		} else {
			return this.getXPos();
		}
	}

	public float getXToPoints() {
		return QbUtil.toPoints(getX());
	}

	public float getYToPoints() {
		return QbUtil.toPoints(getY());
	}

	/**
	 * Converts inches to centimetres when asked; x=1.5 gives 3.81.
	 */
	public double getX(boolean isMetric) {
		return isMetric ? x * 2.54 : x;
	}

	/**
	 * Applies lock, then grid snapping, then guide and clamp rules. On a 0.1-inch grid, 0.37
	 * becomes Math.round(3.7)*0.1, a product slightly above 0.4, and roundUp brings it back to
	 * 0.4.
	 */
	public void setX(double x) {
		if (this.isLocked()) {
			return;
		}
		if (this.snapToGrid) {
			if(metric){
				x = QbUtil.getPosAfterSnapToGrid(x);
			}
			else{
				x = Math.round(x / inchGridSpace) * inchGridSpace;
			}
				
			// Rounding to six decimals happens only on the snapping path here; without snapping
			// the value is stored unrounded.
			x = roundUp(x);
		}
		// A non-zero vsnap or a GuideLine element keeps its current x, and a negative x is stored
		// as 0.
		if (vsnap == 0 && !(this instanceof GuideLine)) {
			this.x = x >= 0 ? x : 0;
		}
	}

	/**
	 * With doNotReCal true the value is written raw, skipping lock, snapping, rounding, clamping
	 * and guide checks; otherwise it is the same as setX.
	 */
	public void setXX(double x, boolean doNotReCal) {
		if (doNotReCal) {
			this.x = x;
		} else {
			setX(x);
		}
	}

	/**
	 * Metric input is converted to inches before snapping, so 2.54 cm becomes 1.0 inch; unlike
	 * setX(double), the result is always rounded to six decimals.
	 */
	public void setX(double x, boolean isMetric) {
		if (this.isLocked()) {
			return;
		}
		if (!isMetric) {
			if (this.snapToGrid) {
				x = Math.round(x / inchGridSpace) * inchGridSpace;
			}
		} else {
			x = x / 2.54;
			if (this.snapToGrid) {
				x = QbUtil.getPosAfterSnapToGrid(x);
			}
		}
		x = roundUp(x);
		if (vsnap == 0 && !(this instanceof GuideLine)) {
			this.x = x >= 0 ? x : 0;
		}
	}
	
	/**
	 * Like setX but ignores vsnap and the GuideLine test, so any unlocked element takes the value;
	 * read and readXML use it to restore saved positions.
	 */
	public void setXX(double x) {
		if (this.isLocked()) {
			return;
		}
		if (this.snapToGrid) {
			if(metric){
				x = QbUtil.getPosAfterSnapToGrid(x);
			}
			else{
				x = Math.round(x / inchGridSpace) * inchGridSpace;
			}
		}
		// Rounding and clamping apply whether or not snapping is on.
		x = roundUp(x);
		this.x = x >= 0 ? x : 0;
	}
	
	public double getY() {
		return y;
	}

	public int getYPos() {
		return QbUtil.toPixel(getY());
	}

	public int getYPos(boolean forExport) {
		if (forExport) {
			return QbUtil.toPixel_export(getY());
		} else {
			return this.getYPos();
		}
	}

	public double getY(boolean isMetric) {
		return isMetric ? y * 2.54 : y;
	}

	/**
	 * Mirror of setX for the vertical axis, with snap instead of vsnap blocking the change.
	 */
	public void setY(double y) {
		if (this.isLocked()) {
			return;
		}
		if (this.snapToGrid) {
			if(metric){
				y = QbUtil.getPosAfterSnapToGrid(y);
			}
			else{
				y = Math.round(y / inchGridSpace) * inchGridSpace;
			}
			// As in setX, rounding to six decimals happens only when snapping.
			y = roundUp(y);
		}
		if (snap == 0 && !(this instanceof GuideLine)) {
			this.y = y >= 0 ? y : 0;
		}
	}

	/**
	 * With doNotReCal true the value is written raw, bypassing every rule;
	 * resizeVerticallyAndShift uses this to move neighbours without snapping.
	 */
	public void setYY(double y, boolean doNotReCal) {
		if (doNotReCal) {
			this.y = y;
		} else {
			setY(y);
		}
	}

	/**
	 * Ignores snap and the GuideLine test; rounds only when snapping, then clamps negatives to 0.
	 */
	public void setYY(double y) {
		if (this.isLocked()) {
			return;
		}
		if (this.snapToGrid) {
			if(metric){
				y = QbUtil.getPosAfterSnapToGrid(y);
			}
			else{
				y = Math.round(y / inchGridSpace) * inchGridSpace;
			}
			y = roundUp(y);
		}
		this.y = y >= 0 ? y : 0;
	}
	
	/**
	 * Metric input is divided by 2.54 before snapping; the result is always rounded and then
	 * subject to the snap and GuideLine rules.
	 */
	public void setY(double y, boolean isMetric) {
		if (this.isLocked()) {
			return;
		}
		if (!isMetric) { //no conversion needed, if isinch
			if (this.snapToGrid) {
				y = Math.round(y / inchGridSpace) * inchGridSpace;
			}
		} else { //convert from cm
			y = y / 2.54;
			if (this.snapToGrid) {
				y = QbUtil.getPosAfterSnapToGrid(y);
			}
		}
		y = roundUp(y);
		if (snap == 0 && !(this instanceof GuideLine)) {
			this.y = y >= 0 ? y : 0;
		}
	}

	public double getWidth() {
		return this.width;
	}

	/**
	 * Width in screen pixels through QbUtil; the boolean overload uses the export conversion.
	 */
	public int getWidthOfElement() {
		return QbUtil.toPixel(width);
	}

	public int getWidthOfElement(boolean forExport) {
		if (forExport) {
			return QbUtil.toPixel_export(width);
		} else {
			return this.getWidthOfElement();
		}
	}

	public float getWidthToPoints() {
		return QbUtil.toPoints(width);
	}

	public double getWidth(boolean isMetric) {
		return isMetric ? getWidth() * 2.54 : getWidth();
	}

	/**
	 * Snaps width unless locked or a vertical line; a width that would snap to 0 keeps its input,
	 * so on a 0.1 grid 0.04 stays 0.04. No lower bound is enforced.
	 */
	public void setWidth(double width) {
		if (this.isLocked()) {
			return;
		}
		if (this.snapToGrid && !((this instanceof ReportLine)&&(((ReportLine) this).isVertical()))) {
			if(metric){
				double tmp = QbUtil.getPosAfterSnapToGrid(width);
				if (tmp > 0) {
					width = tmp;
				}
			} else{
				double tmp = Math.round(width / inchGridSpace) * inchGridSpace;
				if (tmp > 0) {
					width = tmp;
				}
	
				// If the right edge x+width would round down to a lower grid line, width is
				// reduced by 1e-15 before the final six-decimal rounding.
				double x2 = width + this.getX();
				double tmpx2 = Math.round(x2 / inchGridSpace) * inchGridSpace;
				if (tmpx2 < x2) {
					width -= 0.000000000000001;
				}
			}
		}
		this.width = roundUp(width);
	}

	/**
	 * Metric input is divided by 2.54 first; images and vertical lines are never snapped here, and
	 * a snapped result of 0 is discarded as in setWidth.
	 */
	public void setWidth(double width, boolean isMetric) {
		if (this.isLocked()) {
			return;
		}
		if (!isMetric) {
			if (this.snapToGrid
					&& !(this instanceof ReportImage || (this instanceof ReportLine) && ((ReportLine) this)
							.isVertical())) {
				double tmp = Math.round(width / inchGridSpace) * inchGridSpace;
				if (tmp > 0) {
					width = tmp;
				}
			}
		} else // convert using 2.54
		{
			width = width / 2.54;
			if (this.snapToGrid
					&& !(this instanceof ReportImage || (this instanceof ReportLine) && ((ReportLine) this)
							.isVertical())) {
				double tmp = QbUtil.getPosAfterSnapToGrid(width);
				if (tmp > 0) {
					width = tmp;
				}
			}
		}
		this.width = roundUp(width);
	}

	/**
	 * Minimum sizes are stored as given, with no check against width or height.
	 */
	public void setMinWidth(double mW) {
		min_width = mW;
	}

	public void setMinHeight(double mH) {
		min_height = mH;
	}

	public double getMin_Width() {
		return min_width;
	}

	public double getMin_Height() {
		return min_height;
	}

	public double getHeight() {
		return height;
	}

	public int getHeightOfElement() {
		return QbUtil.toPixel(height);
	}

	public int getHeightOfElement(boolean forExport) {
		if (forExport) {
			return QbUtil.toPixel_export(height);
		} else {
			return this.getHeightOfElement();
		}
	}

	/**
	 * Rounded to the nearest whole point, unlike getWidthToPoints, which returns the unrounded
	 * conversion.
	 */
	public float getHeightToPoints() {
		return (float) Math.rint(QbUtil.toPoints(height));
	}

	public double getHeight(boolean isMetric) {
		return isMetric ? getHeight() * 2.54 : getHeight();
	}

	/**
	 * Sections and tables store the height unchanged, with no snapping, rounding or clamping;
	 * other elements snap and round.
	 */
	public void setHeight(double height) {
		if (this.isLocked()) {
			return;
		}
		if (this instanceof ReportSection || this instanceof ReportTable) {
			this.height = height;
		} else {
			double tmp = 0;
			// A grid with neither a next nor a previous part counts as standalone; together with
			// vertical lines and any element that is neither a line nor a grid, it is snapped,
			// while other lines and grids are not.
			boolean isReportGridWithTopAndBottom = this instanceof ReportGrid
					&& ((ReportGrid) this).next() == null
					&& ((ReportGrid) this).previous() == null;
			boolean isVerticalLine = this instanceof ReportLine
					&& ((ReportLine) this).isVertical();
			if (this.snapToGrid
					&& (!(this instanceof ReportLine || this instanceof ReportGrid) || isReportGridWithTopAndBottom || isVerticalLine)) {
				if(metric){
					tmp = QbUtil.getPosAfterSnapToGrid(height);
				}
				else{
					tmp = Math.round(height / inchGridSpace) * inchGridSpace;
				}
			}
			// tmp stays 0 when no snapping happened, and a snapped result of 0 is also rejected,
			// so in both cases the input height is kept.
			if (tmp > 0)
				height = tmp;

			this.height = roundUp(height);
		}
	}

	

	/**
	 * Metric input is divided by 2.54; images and vertical lines are excluded from snapping, and
	 * sections and tables still take the raw value without conversion.
	 */
	public void setHeight(double height, boolean isMetric) {
		if (this.isLocked()) {
			return;
		}
		if (this instanceof ReportSection || this instanceof ReportTable) {
			this.height = height;
		} else {
			if (!isMetric) {
				if (this.snapToGrid
						&& !(this instanceof ReportImage || (this instanceof ReportLine) && ((ReportLine) this)
								.isVertical())) {
					double tmp = Math.round(height / inchGridSpace)
							* inchGridSpace;
					if (tmp > 0) {
						height = tmp;
					}
				}
			} else {
				height = height / 2.54;
				if (this.snapToGrid
						&& !(this instanceof ReportImage || (this instanceof ReportLine) && ((ReportLine) this)
								.isVertical())) {
					double tmp = QbUtil.getPosAfterSnapToGrid(height);
					if (tmp > 0) {
						height = tmp;
					}
				}
			}
			this.height = roundUp(height);
		}
	}

	/**
	 * Scales position and size by the two ratios. Without snapping x and width scale by xratio, y
	 * and height by yratio; with snapping an axis whose ratio is exactly 1 is left untouched.
	 */
	public void resize(double xratio, double yratio) {
		if (this.isLocked()) {
			return;
		}
		if (this.snapToGrid) {
			if(!metric){
				if (xratio != 1) {
					// Keeps the element's x-to-width proportion while the width is floored to the
					// grid. Metric example: x=2, width=1, xratio 1.6 gives width 1.6, floored on a
					// 0.25 grid to 1.5, so x becomes 2*1.5 = 3.
					double d = x / width;
					width *= xratio;
					width = Math.floor(width / inchGridSpace) * inchGridSpace;
					x = d * width;
				}
				if (yratio != 1) {
					double dd = y / height;
					height *= yratio;
					height = Math.floor(height / inchGridSpace) * inchGridSpace;
					y = dd * height;
				}
			}
			else{
				if (xratio != 1) {
					double d = x / width;
					width *= xratio;
					width = Math.floor(width / cmGridSpace) * cmGridSpace;
					x = d * width;
				}
				if (yratio != 1) {
					double dd = y / height;
					height *= yratio;
					height = Math.floor(height / cmGridSpace) * cmGridSpace;
					y = dd * height;
				}
			}
		} else {
			x *= xratio;
			width *= xratio;
			y *= yratio;
			height *= yratio;
		}
	}

	/**
	 * @deprecated Use getTopBorder() instead
	 */
	@Deprecated
	public int getBorderThickness() {
		// Returns only the top side; the binary file and the legacy XML border tag store this
		// single value.
		return this.topBorder;
	}

	public void setBorderThickness(int borderThickness) {
		setBorderThickness(borderThickness, borderThickness, borderThickness,
				borderThickness);
	}

	/**
	 * RIGHT, BOTTOM and LEFT set their own side; any other side value falls to the default branch
	 * and sets the top border.
	 */
	public void setBorderThickness(int borderThickness, BorderSide borderSide) {
		switch (borderSide) {
			case RIGHT:
				rightBorder = borderThickness;
				break;
			case BOTTOM:
				bottomBorder = borderThickness;
				break;
			case LEFT:
				leftBorder = borderThickness;
				break;
			default:
				topBorder = borderThickness;
		}
	}

	public void setBorderThickness(int topBorder, int rightBorder,
			int bottomBorder, int leftBorder) {
		this.topBorder = topBorder;
		this.rightBorder = rightBorder;
		this.bottomBorder = bottomBorder;
		this.leftBorder = leftBorder;
	}

	/**
	 * @deprecated Use setBorderThickness instead
	 */
	@Deprecated
	public void setBorder(int b) {
		setBorderThickness(b);
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(Color newBorderColor) {
		borderColor = newBorderColor;
	}

	/**
	 * Selection sort on the sort key: each pass picks the smallest (or largest) remaining entry,
	 * then marks it used by nulling it in the input. The array passed in is reordered in place and
	 * returned; arrays of 0 or 1 entries, or null, come back as given.
	 */
	public static ReportElement[] sortElement(ReportElement[] elemsToSort,
			int order, boolean asc) {
		if ((elemsToSort == null) || (elemsToSort.length <= 1))
			return elemsToSort;

		ReportElement[] result = new ReportElement[elemsToSort.length];

		for (int i = 0; i < result.length; i++) {
			ReportElement temp = null;
			double tempD = 0.0;
			int index = 0;

			for (int j = 0; j < elemsToSort.length; j++) {
				if (elemsToSort[j] == null)
					continue;

				double tempD2 = getSortValue(elemsToSort[j], order);

				// Strict comparisons keep the earliest entry on ties, so ascending Y values [2, 1,
				// 1] for a, b, c yield b, c, a.
				if (temp == null) {
					temp = elemsToSort[j];
					tempD = tempD2;
					index = j;
				} else if ((asc && tempD2 < tempD)
						|| (!asc && tempD2 > tempD)
						|| (asc && tempD == tempD2 && (elemsToSort[j] instanceof RBColumnHeader) && order == SORT_X)) {
					temp = elemsToSort[j];
					tempD = tempD2;
					index = j;
				} else if (order == SORT_Z
						&& tempD2 == tempD
						&& (temp instanceof ReportLine || temp instanceof ReportGrid)
						&& (!(elemsToSort[j] instanceof ReportLine) && !(elemsToSort[j] instanceof ReportGrid))) {
					//order by Z : need to make sure try to reverse the order of ReportLine and ReportGrid,
					//this help to make sure ReportLine and ReportGrid belong to ColumnWrap is in correct order
					temp = elemsToSort[j];
					tempD = tempD2;
					index = j;
				}
			}
			// Null entries are skipped, so any nulls in the input end up as trailing nulls in the
			// result.
			elemsToSort[index] = null;
			result[i] = temp;
		}

		// Copies the result back so callers that keep the original array reference see the sorted
		// order.
		for (int i = 0; i < result.length; i++) {
			elemsToSort[i] = result[i];
		}
		return elemsToSort;
	}

	/**
	 * An unknown order code gives every element the key 0, which keeps the input order.
	 */
	final static double getSortValue(ReportElement r, int order) {
		switch (order) {
		case SORT_Z:
			return r.getZ();

		case SORT_X:
			return r.getX();

		case SORT_Y:
			return r.getY();

		default:
			return 0;
		}
	}

	/**
	 * Flattens the rows from sortElementHorizontally into one vector, top row first and left to
	 * right within each row.
	 */
	public static Vector<ReportElement> sortElementInXYOrder(ReportElement[] areportCell) {
		Vector<ReportElement[]> vec = ReportElement.sortElementHorizontally(areportCell);
		Vector<ReportElement> res = new Vector<ReportElement>();
		for (int i = 0; i < vec.size(); i++) {
			ReportElement[] list = vec.elementAt(i);
			for (ReportElement element : list) {
				res.add(element);
			}
		}
		return res;
	}

	/**
     * Sort elements horizontally (left to right and whole row)
     *
     * @param areportcell input report cells
     * @return row arrayed elements
     */
    public static Vector<ReportElement[]> sortElementHorizontally(ReportElement[] areportcell) {
		// For a crosstab whose column-break columns span several rows, the first column-break row
		// is kept as one row sorted by x and only the rest is split into rows.
		if (ReportElement.isFixedFieldCrossTabWithMultiRows(areportcell)) {
			Vector<ReportElement>[] vec2 = ReportElement.getFirst2RowOfColumns(areportcell);
			Vector<ReportElement[]> finalSec = new Vector<ReportElement[]>();
			finalSec.add(sortElement(ReportElement.convertToREltArray(vec2[0]), SORT_X, true));
			Vector<ReportElement[]> vec3 = sortElementHorizontally2(ReportElement.convertToREltArray(vec2[1]));
			for (int i = 0; i < vec3.size(); i++) {
				finalSec.add(vec3.elementAt(i));
			}
			return finalSec;
		} else {
			return sortElementHorizontally2(areportcell);
		}
	}

	/**
	 * Sort elements horizontally (left to right and whole row)
	 *
	 * @param areportcell input report cells
	 * @return row arrayed elements
	 */
	private static Vector<ReportElement[]> sortElementHorizontally2(ReportElement[] areportcell) {
		// Sorts by y, then cuts the list into rows and sorts each row by x. As with every sort
		// here, the caller's array itself is reordered.
		Vector<ReportElement[]> vector = new Vector<ReportElement[]>();
		areportcell = sortElement(areportcell, SORT_Y, true);
		int i = 0;
		double d = 0.0d;
		ReportElement el = null;
		for (int j = 0; j < areportcell.length;) {
			// A row's bottom d comes from the first element from i on that is not a vertical line,
			// and not a plain column header at index 0; if none qualifies, d keeps the previous
			// row's value.
			double h = -1;
			for (int q = i; q < areportcell.length && h < 0; q++) {
				// the first qualifying element from i on gives the bottom d of the row
				if (areportcell[q] instanceof ReportLine) {
					ReportLine reportLine = (ReportLine) areportcell[q];
					if (reportLine.isVertical()) {
						continue;
					}
				} else if (q == 0 && (areportcell[q] instanceof ColumnHeader)
						&& !(areportcell[q] instanceof RBColumnHeader)
						&& !(areportcell[q] instanceof CBColumnHeader)) {
					//First Row for CrossTab Column Break Header is special and should not be moved UP!
					continue;
				}
				d = areportcell[q].getHeight() + areportcell[q].getY();
				h = areportcell[q].getHeight();
			}

			// Every following element whose top lies above d, with a 0.001 tolerance, joins the
			// row. With tops 0, 0.2, 0.5 and first height 0.3, d=0.3, so the first two form a row
			// and 0.5 starts the next.
			for (int k = i; k < areportcell.length; k++) {
				if (!(areportcell[k].getY() + 0.001 >= d)) {
					j++;
				} else {
					// A zero-height first element, such as a flat line, ends up alone in its row.
					if (h == 0.0d) {
						j++;
					}
					break;
				}
			}

			if (j > i) {
				ReportElement[] areportcell1 = new ReportElement[j - i];
				for (int l = 0; l < areportcell1.length; l++) {
					areportcell1[l] = areportcell[i + l];
				}

				vector.addElement(sortElement(areportcell1, SORT_X, true));
			} else if (i == j) {
				j++;
			}
			i = j;
		}
		// Reached when no row was built, for example with an empty input; then all elements form a
		// single row sorted by x.
		if (vector.size() == 0) {
			vector.addElement(sortElement(areportcell, SORT_X, true));
		}
		return vector;
	}
	
	/**
	 * Rounds to the nearest millionth with Math.rint, which removes drift such as
	 * 0.4000000000000001.
	 */
	private static double roundUp(double val) {
		double decPt = 1000000;
		return Math.rint(val * decPt) / decPt;
	}

	public static Vector<ReportElement[]> sortElement(ReportElement[] areportcell) {
		return sortElement(areportcell, true);
	}

	/**
	 * With sortX false each row keeps the y order produced by the first sort instead of being
	 * sorted by x.
	 */
	static Vector<ReportElement[]> sortElement(ReportElement[] areportcell, boolean sortX) {
		if (ReportElement.isFixedFieldCrossTabWithMultiRows(areportcell)) {
			Vector<ReportElement>[] vec2 = ReportElement.getFirst2RowOfColumns(areportcell);
			Vector<ReportElement[]> finalSec = new Vector<ReportElement[]>();
			if (sortX) {
				finalSec.add(sortElement(ReportElement.convertToREltArray(vec2[0]), SORT_X, true));
			} else {
				finalSec.add(ReportElement.convertToREltArray(vec2[0]));
			}
			Vector<ReportElement[]> vec3 = sortElement2(ReportElement.convertToREltArray(vec2[1]), sortX);
			for (int i = 0; i < vec3.size(); i++) {
				finalSec.add(vec3.elementAt(i));
			}
			return finalSec;
		} else {
			return sortElement2(areportcell, sortX);
		}
	}

	/**
	 * Same row splitting as sortElementHorizontally2, but with no tolerance, no exceptions for
	 * vertical lines or column headers, and d reset to 0 for each row.
	 */
	private static Vector<ReportElement[]> sortElement2(ReportElement[] areportcell, boolean sortX) {
		Vector<ReportElement[]> vector = new Vector<ReportElement[]>();
		areportcell = sortElement(areportcell, SORT_Y, true);
		int i = 0;
		for (int j = 0; j < areportcell.length;) {
			double h = -1;
			double d = 0;
			// The loop runs while h is negative, so an element with negative height is passed over
			// when choosing the row's bottom.
			for (int q = i; q < areportcell.length && h < 0; q++) {
				// the first element from i on gives the bottom d of the row
				d = areportcell[q].getHeight() + areportcell[q].getY();
				h = areportcell[q].getHeight();
			}
			for (int k = i; k < areportcell.length; k++) {
				if (!(areportcell[k].getY() >= d)) {
					j++;
				} else {
					if (h == 0.0d) {
						j++;
					}
					break;
				}
			}
			if (j > i) {
				ReportElement[] areportcell1 = new ReportElement[j - i];
				for (int l = 0; l < areportcell1.length; l++) {
					areportcell1[l] = areportcell[i + l];
				}
				if (sortX) {
					vector.addElement(sortElement(areportcell1, SORT_X, true));
				} else {
					vector.addElement(areportcell1);
				}
			}
			i = j;
		}
		return vector;
	}

	/**
	 * Column counterpart of the row split: sorts by x, groups elements whose left edge lies before
	 * the first element's right edge (0.001 tolerance), and sorts each column by y.
	 */
	public static Vector<ReportElement[]> sortElementVertically(ReportElement[] areportcell) {
		Vector<ReportElement[]> vector = new Vector<ReportElement[]>();
		areportcell = sortElement(areportcell, SORT_X, true);
		int i = 0;
		for (int j = 0; j < areportcell.length;) {
			double d = areportcell[i].getWidth() + areportcell[i].getX();
			double w = areportcell[i].getWidth();

			for (int k = i; k < areportcell.length; k++) {
				if (!(areportcell[k].getX() + 0.001 >= d)) {
					j++;
				} else {
					// A zero-width first element forms a column by itself.
					if (w == 0.0d) {
						j++;
					}
					break;
				}
			}

			if (j > i) {
				ReportElement[] areportcell1 = new ReportElement[j - i];
				for (int l = 0; l < areportcell1.length; l++) {
					areportcell1[l] = areportcell[i + l];
				}

				vector.addElement(sortElement(areportcell1, SORT_Y, true));
			}
			i = j;
		}

		return vector;
	}

	
	/**
	 * Splits the elements into the first column break row and the rest.
	 *
	 * @param vec the elements to split
	 * @return the first row at index 0, the remaining elements at index 1
	 */
	public static Vector<ReportElement> [] getFirst2RowOfColumns(Vector<ReportElement> vec) {
		ReportElement[] elt = convertToREltArray(vec);
		return getFirst2RowOfColumns(elt);
	}

	/**
	 * Splits the elements into the first column break row and the rest.
	 *
	 * @param elt the elements to split
	 * @return the first row at index 0, the remaining elements at index 1
	 */
	public static Vector<ReportElement> [] getFirst2RowOfColumns( ReportElement[] elt) {
		// Index 0 collects the first row and index 1 the rest; the result depends on the input
		// order, since level0H is only known after the first level-0 column is seen.
		Vector<ReportElement>[] vec2 = new Vector[2];
		vec2[0] = new Vector<ReportElement>();
		vec2[1] = new Vector<ReportElement>();
		//put the first level group header into vector1
		//put the rest into vector2;
		double level0H = -1;
		for (ReportElement element : elt) {
			if (element instanceof ColumnBreakColumn) {
				ColumnBreakColumn tmpCol = (ColumnBreakColumn) element;
				// A ColumnBreakColumn with a non-zero value index and no parent column is compared
				// against 0, so with a non-negative y it goes to the rest; with a parent, it goes
				// to the first row only if its top is above the level-0 bottom.
				if (tmpCol.getColBreakValueIndex() != 0) {
					double res = 0;
					if (tmpCol.getParentColumnName() != null) {
						res = level0H;
					}
					if (res <= tmpCol.getY()) {
						vec2[1].add(element);
					} else {
						vec2[0].add(element);
					}
				} else {
					// The first column with value index 0 fixes level0H as its bottom edge; later
					// ones only join the first row.
					if (level0H == -1) {
						level0H = tmpCol.getY() + tmpCol.getHeight();
					}
					vec2[0].add(element);
				}
			} else if (element instanceof CBAggrColumn) {
				CBAggrColumn tmpCol = (CBAggrColumn) element;
				if (tmpCol.getColBreakValueIndex() != 0) {
					// Before any level-0 column has been seen, aggregate columns and other
					// elements all go to the first row.
					if (level0H == -1) {
						vec2[0].add(element);
					} else {
						if (level0H <= tmpCol.getY()) {
							//means this aggr column is in the level1 column break. So no data to put
							vec2[1].add(element);
						} else {
							vec2[0].add(element);
						}
					}
				} else {
					vec2[0].add(element);
				}
			} else {
				if (level0H == -1) {
					vec2[0].add(element);
				} else {
					if (level0H <= element.getY()) {
						vec2[1].add(element);
					} else {
						vec2[0].add(element);
					}
				}
			}
		}
		return vec2;
	}

	static ReportElement[] convertToREltArray(Vector<ReportElement> vec) {
		ReportElement[] relt = new ReportElement[vec.size()];
		for (int i = 0; i < relt.length; i++) {
			relt[i] = vec.elementAt(i);
		}
		return relt;
	}

	static Vector<ReportElement> convertToVector(ReportElement[] relt) {
		Vector<ReportElement> vec = new Vector<ReportElement>();
		for (ReportElement element : relt) {
			vec.add(element);
		}
		return vec;
	}

	/**
	 * Scans in array order: each level-0 ColumnBreakColumn records its bottom edge, and a later
	 * non-zero-index column whose top is at or below the recorded bottom means a second row
	 * exists. Before any level-0 column is seen the bottom is 0, so such a column with y >= 0
	 * already returns true.
	 */
	private static boolean isFixedFieldCrossTabWithMultiRows(ReportElement[] elt) {
		// Check if there are any CrossTab elements with multiple rows Elements
		double level0H = 0;
		for (ReportElement element : elt) {
			if (element instanceof ColumnBreakColumn) {
				ColumnBreakColumn tmpCol = (ColumnBreakColumn) element;
				if (tmpCol.getColBreakValueIndex()==0) {
					level0H = tmpCol.getY() + tmpCol.getHeight();
				} else if (level0H <= tmpCol.getY()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Writes every field unconditionally in a fixed order; read accepts older streams by checking
	 * the version before each optional field, so both methods must stay in the same order.
	 */
	public void write(DataOutput out) throws IOException {
		IOUtil.writeStr(out, this.getText());
		IOUtil.writeStr(out, this.getID());
		IOUtil.writeStr(out, this.customid);
		// A flag of true is followed by the whole Script; false is followed by only the script
		// name.
		if (this.isSecurityTextScript() && this.getScriptObj() != null) {
			out.writeBoolean(true);
			this.getScriptObj().write(out);
		} else {
			out.writeBoolean(false);
			IOUtil.writeStr(out, this.getScriptName());
		}
		out.writeBoolean(this.isShiftSecuredColX());
		out.writeBoolean(this.isShiftSecuredColXIncludeHeaderAndFooter());
		// Uses getRefFont so writing does not replace the stored font.
		IOUtil.writeFont(out, this.getRefFont());
		IOUtil.writeColor(out, this.getBgColor());
		IOUtil.writeColor(out, this.getFontColor());
		out.writeBoolean(isUnderline());
		out.writeShort(getAlign());
		out.writeShort(getVAlign());
		out.writeBoolean(isNoWrap());
		out.writeBoolean(isResizeToFitContent());
		out.writeBoolean(isLocked());
		out.writeShort(getSnap());
		out.writeShort(getVSnap());
		out.writeDouble(getX());
		out.writeDouble(getY());
		out.writeInt(this.getZ());
		out.writeDouble(getWidth());
		out.writeDouble(getHeight());
		// Only the top thickness goes here; all four sides are appended at the end of the record.
		out.writeInt(getBorderThickness());
		IOUtil.writeColor(out, getBorderColor());
		IOUtil.writeStr(out, getStyleName());
		IOUtil.writeStr(out, getLink());
		IOUtil.writeStr(out, getHint());
		IOUtil.writeStr(out, getTarget());
		IOUtil.writeStr(out, getDrillDownName());

		//	version 134 begins:
		if (this.securityMap != null) {
			out.writeBoolean(true);
			out.writeInt(securityMap.size());
			Enumeration<String> keys = securityMap.keys();
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				IOUtil.writeStr(out, key.toString());
				((ReportCell) this.securityMap.get(key)).write(out);
			}
		} else {
			out.writeBoolean(false);
		}

		//	version 2001 begins:
		if (out instanceof VersioningDataOutput) {
			VersioningDataOutput vdo = (VersioningDataOutput) out;
			vdo.writeDouble(this.getRotateAngle(), (short) 2001);
		} else {
			out.writeDouble(this.getRotateAngle());
		}
	
		// Version 138 begins
		out.writeBoolean(visible);
		
		// Version 6601 begins
		if(out instanceof VersioningDataOutput){
			VersioningDataOutput vdo = (VersioningDataOutput) out;
			vdo.writeInt(getRoundCornerRadius(), (short) 6601);
			IOUtil.writeBooleans(vdo, this.getRoundCornersArray(), (short) 6601);
		}else{
			out.writeInt(getRoundCornerRadius());
			IOUtil.writeBooleans(out, this.getRoundCornersArray());
		}

		// Version 6605 begins
		if(out instanceof VersioningDataOutput){
			VersioningDataOutput vdo = (VersioningDataOutput) out;
			vdo.writeInt(getTopBorder(), (short) 6605);
			vdo.writeInt(getRightBorder(), (short) 6605);
			vdo.writeInt(getBottomBorder(), (short) 6605);
			vdo.writeInt(getLeftBorder(), (short) 6605);
		}else{
			out.writeInt(getTopBorder());
			out.writeInt(getRightBorder());
			out.writeInt(getBottomBorder());
			out.writeInt(getLeftBorder());
		}
	}

	/**
	 * Emits one child tag per field; readXML needs the font, alignment, wrap, position and size
	 * tags and rejects the record if any is missing.
	 */
	public void writeXML(Writer out, boolean writeElementTag) throws IOException {
		if (writeElementTag) {
			out.write("<REPORTELEMENT>\n");
		}
		if (this.getText() != null) {
			// Text is escaped with encodeXML, while ids, names and links go through encodeCDATA.
			out.write("<REPORTELEMENT_TEXT>"
					+ XMLUtil.encodeXML(this.getText())
					+ "</REPORTELEMENT_TEXT>\n");
		}
		if (this.getID() != null) {
			out.write("<REPORTELEMENT_ID>"
					+ XMLUtil.encodeCDATA(this.getID())
					+ "</REPORTELEMENT_ID>\n");
		}
		if (getCustomID() != null) {
			out.write("<REPORTELEMENT_CUSTOMID>"
					+ XMLUtil.encodeCDATA(this.customid)
					+ "</REPORTELEMENT_CUSTOMID>\n");
		}
		// The script tag holds either a nested script element or a CDATA name; readXML tells them
		// apart by looking for a SCRIPT child.
		if (this.isSecurityTextScript() && this.getScriptObj() != null) {
			out.write("<REPORTELEMENT_SCRIPT>");
			try {
				this.getScriptObj().writeXML(out);
			} catch (Exception ex) {
				// Any failure while writing the script is rethrown as an IOException carrying only
				// the message.
				throw new IOException(ex.getMessage());
			}
			out.write("</REPORTELEMENT_SCRIPT>\n");
		} else {
			if (this.getScriptName() != null) {
				out.write("<REPORTELEMENT_SCRIPT>"
						+ XMLUtil.encodeCDATA(this.getScriptName())
						+ "</REPORTELEMENT_SCRIPT>\n");
			}
		}
		out.write("<REPORTELEMENT_SHIFTSECUREDCOLX>"
				+ this.isShiftSecuredColX()
				+ "</REPORTELEMENT_SHIFTSECUREDCOLX>\n");
		out.write("<REPORTELEMENT_SHIFTSECUREDCOLXINCLUDEHEADERANDFOOTER>"
				+ this.isShiftSecuredColXIncludeHeaderAndFooter()
				+ "</REPORTELEMENT_SHIFTSECUREDCOLXINCLUDEHEADERANDFOOTER>\n");
		out.write("<REPORTELEMENT_FONTNAME>"
				+ XMLUtil.encodeCDATA(this.getRefFont().getName())
				+ "</REPORTELEMENT_FONTNAME>\n");
		out.write("<REPORTELEMENT_FONTSIZE>"
				+ this.getRefFont().getSize()
				+ "</REPORTELEMENT_FONTSIZE>\n");
		out.write("<REPORTELEMENT_FONTSTYLE>"
				+ this.getRefFont().getStyle()
				+ "</REPORTELEMENT_FONTSTYLE>\n");
		// Colours are written as signed RGB ints; readXML rebuilds them with new Color(int), which
		// yields an opaque colour.
		if (this.getBgColor() != null) {
			out.write("<REPORTELEMENT_BGCOLOR>"
					+ this.getBgColor().getRGB()
					+ "</REPORTELEMENT_BGCOLOR>\n");
		}
		if (this.getFontColor() != null) {
			out.write("<REPORTELEMENT_FONTCOLOR>"
					+ this.getFontColor().getRGB()
					+ "</REPORTELEMENT_FONTCOLOR>\n");
		}
		out.write("<REPORTELEMENT_UNDERLINE>"
				+ this.isUnderline() + "</REPORTELEMENT_UNDERLINE>\n");
		out.write("<REPORTELEMENT_ALIGN>" + this.getAlign()
				+ "</REPORTELEMENT_ALIGN>\n");
		out.write("<REPORTELEMENT_VALIGN>"
				+ this.getVAlign() + "</REPORTELEMENT_VALIGN>\n");
		out.write("<REPORTELEMENT_NOWRAP>"
				+ this.isNoWrap() + "</REPORTELEMENT_NOWRAP>\n");
		out.write("<REPORTELEMENT_RESIZE_TO_FIT_CONTENT>"
				+ this.isResizeToFitContent()
				+ "</REPORTELEMENT_RESIZE_TO_FIT_CONTENT>\n");
		out.write("<REPORTELEMENT_ISLOCKED>"
				+ this.isLocked() + "</REPORTELEMENT_ISLOCKED>\n");
		out.write("<REPORTELEMENT_SNAP>" + this.getSnap()
				+ "</REPORTELEMENT_SNAP>");
		out.write("<REPORTELEMENT_VSNAP>" + this.getVSnap()
				+ "</REPORTELEMENT_VSNAP>");
		out.write("<REPORTELEMENT_X>" + this.getX()
				+ "</REPORTELEMENT_X>\n");
		out.write("<REPORTELEMENT_Y>" + this.getY()
				+ "</REPORTELEMENT_Y>\n");
		out.write("<REPORTELEMENT_Z>" + this.getZ()
				+ "</REPORTELEMENT_Z>\n");

		out.write("<REPORTELEMENT_WIDTH>" + this.getWidth()
				+ "</REPORTELEMENT_WIDTH>\n");
		out.write("<REPORTELEMENT_HEIGHT>"
				+ this.getHeight() + "</REPORTELEMENT_HEIGHT>\n");
		out.write("<REPORTELEMENT_VISIBLE>"
				+ this.isVisible() + "</REPORTELEMENT_VISIBLE>\n");
		// Carries only the top thickness; the per-side tags written later come after it, so
		// readXML's document-order processing lets them override it.
		out.write("<REPORTELEMENT_BORDER>"
				+ this.getBorderThickness()
				+ "</REPORTELEMENT_BORDER>\n");

		if (this.getBorderColor() != null) {
			out.write("<REPORTELEMENT_BORDERCOLOR>"
					+ this.getBorderColor().getRGB()
					+ "</REPORTELEMENT_BORDERCOLOR>\n");
		}

		if (this.getStyleName() != null) {
			out.write("<REPORTELEMENT_STYLENAME>"
					+ XMLUtil.encodeCDATA((this.getStyleName()))
					+ "</REPORTELEMENT_STYLENAME>\n");
		}
		if (this.getLink() != null) {
			out.write("<REPORTELEMENT_LINK>"
					+ XMLUtil.encodeCDATA(this.getLink())
					+ "</REPORTELEMENT_LINK>\n");
		}
		if (this.getHint() != null) {
			out.write("<REPORTELEMENT_HINT>"
					+ XMLUtil.encodeCDATA(this.getHint())
					+ "</REPORTELEMENT_HINT>\n");
		}
		if (this.getTarget() != null) {
			out.write("<REPORTELEMENT_TARGET>"
					+ XMLUtil.encodeCDATA(this.getTarget())
					+ "</REPORTELEMENT_TARGET>\n");
		}
		if (this.getDrillDownName() != null) {
			out.write("<REPORTELEMENT_DRILLDOWNNAME>"
					+ XMLUtil.encodeCDATA(this.getDrillDownName())
					+ "</REPORTELEMENT_DRILLDOWNNAME>\n");
		}
		// Each level is written as a named wrapper around the cell's own XML, with the element tag
		// included.
		if (this.securityMap != null) {
			out.write("<REPORTELEMENT_SECURITYMAP>");
			Enumeration<String> keys = securityMap.keys();
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				out.write("<REPORTELEMENT_SECURITYLEVEL name=\""
						+ XMLUtil.encodeXML(key.toString()) + "\">");
				((ReportCell)(this.securityMap.get(key))).writeXML(out, true);
				out.write("</REPORTELEMENT_SECURITYLEVEL>");
			}
			out.write("</REPORTELEMENT_SECURITYMAP>\n");
		}
		out.write("<REPORTELEMENT_ROTATEANGLE>"
				+ this.getRotateAngle()
				+ "</REPORTELEMENT_ROTATEANGLE>\n");
		out.write("<REPORTELEMENT_ROUNDCORNERRADIUS>"
				+ this.getRoundCornerRadius()
				+ "</REPORTELEMENT_ROUNDCORNERRADIUS>\n");

		// Writes one item per array entry; readXML fills at most four corners.
		out.write("<REPORTELEMENT_ROUNDCORNERSARRAY>\n");
		boolean[] rCornersArray = this.getRoundCornersArray();
		for (boolean element: rCornersArray) {
			out.write("<REPORTELEMENT_ROUNDCORNERSARRAY_ITEM>" + element + "</REPORTELEMENT_ROUNDCORNERSARRAY_ITEM>\n");
		}
		out.write("</REPORTELEMENT_ROUNDCORNERSARRAY>\n");

		out.write("<"+REPORTELEMENT_TOP_BORDER+">" + this.getTopBorder() + "</"+REPORTELEMENT_TOP_BORDER+">\n");
		out.write("<"+REPORTELEMENT_RIGHT_BORDER+">" + this.getRightBorder() + "</"+REPORTELEMENT_RIGHT_BORDER+">\n");
		out.write("<"+REPORTELEMENT_BOTTOM_BORDER+">" + this.getBottomBorder() + "</"+REPORTELEMENT_BOTTOM_BORDER+">\n");
		out.write("<"+REPORTELEMENT_LEFT_BORDER+">" + this.getLeftBorder() + "</"+REPORTELEMENT_LEFT_BORDER+">\n");
	}

	/**
	 * Resets the text, ids, script name, style, link, hint, target and drill-down fields before
	 * reading, so absent tags leave empty values rather than stale ones, and unlocks the element
	 * so the geometry setters take effect.
	 */
	public void readXML(Node node, int version) throws Exception {
		this.setText(null);
		this.setID(null);
		this.setCustomID(null);
		this.setScriptName(null);
		this.setStyleName("");
		this.setLink(null);
		this.setHint(null);
		this.setTarget(null);
		this.setDrillDownName(null);
		this.setLocked(false);

		String datatext;
		String fontname = null;
		int fontstyle = -1, fontsize = -1;
		// The lock value is held locally and applied only after every child is processed, because
		// a locked element would ignore the x, y, width and height that follow.
		boolean lock = false;
		// Each flag records that a required tag was seen; font name, size and style, alignment,
		// vertical alignment, no-wrap, x, y, width and height are all required.
		boolean check15 = false;
		boolean check14 = false;
		boolean check13 = false;
		boolean check12 = false;
		boolean check11 = false;
		boolean check10 = false;
		boolean check9 = false;
		boolean check6 = false;
		boolean check5 = false;
		boolean check4 = false;
		Node child;
		Node grandchild;
		Script script;
		NodeList nlist;
		NamedNodeMap nnm;
		ReportElement level;
		NodeList nodeList = node.getChildNodes();

		for (int i = 0; i < nodeList.getLength(); i++) {
			child = nodeList.item(i);
			if (child.getNodeName().equalsIgnoreCase(
					"REPORTELEMENT_TEXT")) {
				// Prefers CDATA content and falls back to plain text when the CDATA read gives an
				// empty string.
				datatext = XMLUtil.readCDATA(child);
				if (datatext.equals("")) {
					datatext = XMLUtil.readText(child);
				}
				this.setText(datatext);
			} else if (child.getNodeName().equalsIgnoreCase(
					"REPORTELEMENT_ID")) {
				this.setID(LoadXMLReportHelper.readCDATA(child));
			} else if (child.getNodeName().equalsIgnoreCase(
					"REPORTELEMENT_CUSTOMID")) {
				this.setCustomID(LoadXMLReportHelper.readCDATA(child));
			} else if (child.getNodeName().equalsIgnoreCase(
					"REPORTELEMENT_SCRIPT")) {
				nlist = child.getChildNodes();
				// A nested SCRIPT child is parsed into a Script object and marks the element as
				// holding a secured script; the loop stops at the first one found.
				for (int j = 0; j < nlist.getLength() && !securityTextScript; j++) {
					grandchild = nlist.item(j);
					if (grandchild.getNodeName().equalsIgnoreCase(
							"SCRIPT")) {
						script = new Script();
						script.readXML(grandchild, version, null, null, null);
						this.setScriptObj(script);
						securityTextScript = true;
					}
				}
				if (!securityTextScript) {
					// Without a nested script the tag holds a script name from version 70 on, and
					// the script text itself before that.
					if (version >= 70) {
						this.setScriptName(LoadXMLReportHelper.readCDATA(child));
					} else {
						this.setScript(LoadXMLReportHelper.readCDATA(child));
					}
				}
			} else if (child.getNodeName().equalsIgnoreCase(
					"REPORTELEMENT_SHIFTSECUREDCOLX")) {
				this.setShiftSecuredColX(LoadXMLReportHelper.parseBoolean(LoadXMLReportHelper
						.readText(child)));
			} else if (child.getNodeName().equalsIgnoreCase(
					"REPORTELEMENT_SHIFTSECUREDCOLXINCLUDEHEADERANDFOOTER")) {
				this.setShiftSecuredColXIncludeHeaderAndFooter(LoadXMLReportHelper
						.parseBoolean(LoadXMLReportHelper.readText(child)));
			} else if (child.getNodeName().equalsIgnoreCase(
					"REPORTELEMENT_FONTNAME")) {
				fontname = LoadXMLReportHelper.readCDATA(child);
				check4 = true;
			} else if (child.getNodeName().equalsIgnoreCase(
					"REPORTELEMENT_FONTSIZE")) {
				fontsize = Integer.parseInt(LoadXMLReportHelper.readText(child));
				check5 = true;
			} else if (child.getNodeName().equalsIgnoreCase(
					"REPORTELEMENT_FONTSTYLE")) {
				fontstyle = Integer.parseInt(LoadXMLReportHelper
						.readText(child));
				check6 = true;
			} else if (child.getNodeName().equalsIgnoreCase(
					"REPORTELEMENT_VISIBLE")) {
				this.setVisible(LoadXMLReportHelper.parseBoolean(LoadXMLReportHelper
						.readText(child)));
			} else if (child.getNodeName().equalsIgnoreCase(
					"REPORTELEMENT_BGCOLOR")) {
				this.setBgColor(new Color(Integer.parseInt(LoadXMLReportHelper
						.readText(child))));
			} else if (child.getNodeName().equalsIgnoreCase(
					"REPORTELEMENT_FONTCOLOR")) {
				this.setFontColor(new Color(Integer
						.parseInt(LoadXMLReportHelper.readText(child))));
			} else if (child.getNodeName().equalsIgnoreCase(
					"REPORTELEMENT_UNDERLINE")) {
				this.setUnderline(LoadXMLReportHelper.parseBoolean(LoadXMLReportHelper
						.readText(child)));
			} else if (child.getNodeName().equalsIgnoreCase(
					"REPORTELEMENT_ALIGN")) {
				this.setAlign(Short.parseShort(LoadXMLReportHelper
						.readText(child)));
				check9 = true;
			} else if (child.getNodeName().equalsIgnoreCase(
					"REPORTELEMENT_VALIGN")) {
				this.setVAlign(Short.parseShort(LoadXMLReportHelper
						.readText(child)));
				check10 = true;
			} else if (child.getNodeName().equalsIgnoreCase(
					"REPORTELEMENT_NOWRAP")) {
				this.setNoWrap(LoadXMLReportHelper.parseBoolean(LoadXMLReportHelper
						.readText(child)));
				check11 = true;
			} else if (child.getNodeName().equalsIgnoreCase(
					"REPORTELEMENT_SNAP")) {
				this.setSnap(Short.parseShort(LoadXMLReportHelper
						.readText(child)));
			} else if (child.getNodeName().equalsIgnoreCase(
					"REPORTELEMENT_VSNAP")) {
				this.setVSnap(Short.parseShort(LoadXMLReportHelper
						.readText(child)));
			} else if (child.getNodeName().equalsIgnoreCase(
					"REPORTELEMENT_RESIZE_TO_FIT_CONTENT")
					&& version >= 32) {
				this.setResizeToFitContent(LoadXMLReportHelper
						.parseBoolean(LoadXMLReportHelper.readText(child)));
			} else if (child.getNodeName().equalsIgnoreCase(
					"REPORTELEMENT_ISLOCKED")
					&& version >= 173) {
				// The lock flag is honoured only from version 173 on.
				lock = LoadXMLReportHelper.parseBoolean(LoadXMLReportHelper
						.readText(child));
			} else if (child.getNodeName().equalsIgnoreCase(
					"REPORTELEMENT_X")) {
				// setXX ignores guide attachment, so saved positions load even for elements with
				// snap or vsnap set; width and height below still go through snapping.
				this.setXX(
						Double.parseDouble(LoadXMLReportHelper.readText(child)));
				check12 = true;
			} else if (child.getNodeName().equalsIgnoreCase(
					"REPORTELEMENT_Y")) {
				this.setYY(
						Double.parseDouble(LoadXMLReportHelper.readText(child)));
				check13 = true;
			} else if (child.getNodeName().equalsIgnoreCase(
					"REPORTELEMENT_Z")) {
				this.setZ(Integer.parseInt(LoadXMLReportHelper.readText(child)));
			} else if (child.getNodeName().equalsIgnoreCase(
					"REPORTELEMENT_WIDTH")) {
				this.setWidth(Double.parseDouble(LoadXMLReportHelper.readText(child)));
				check14 = true;
			} else if (child.getNodeName().equalsIgnoreCase(
					"REPORTELEMENT_HEIGHT")) {
				this.setHeight(Double.parseDouble(LoadXMLReportHelper.readText(child)));
				check15 = true;
			} else if (child.getNodeName().equalsIgnoreCase(
					"REPORTELEMENT_BORDER")) {
				// The legacy single thickness applies to all four sides until per-side tags
				// override it.
				int borderThickness = Integer.parseInt(LoadXMLReportHelper
						.readText(child));
				this.setBorderThickness(borderThickness, borderThickness,
						borderThickness, borderThickness);
			} else if (child.getNodeName().equalsIgnoreCase(
					"REPORTELEMENT_BORDERCOLOR")) {
				this.borderColor =
					new Color(Integer.parseInt(LoadXMLReportHelper
						.readText(child)));
			} else if (child.getNodeName().equalsIgnoreCase(
					"REPORTELEMENT_STYLENAME")) {
				this.setStyleName(LoadXMLReportHelper.readCDATA(child));
			} else if (child.getNodeName().equalsIgnoreCase(
					"REPORTELEMENT_LINK")) {
				this.setLink(LoadXMLReportHelper.readCDATA(child));
			} else if (child.getNodeName().equalsIgnoreCase(
					"REPORTELEMENT_HINT")) {
				this.setHint(LoadXMLReportHelper.readCDATA(child));
			} else if (child.getNodeName().equalsIgnoreCase(
					"REPORTELEMENT_TARGET")) {
				this.setTarget(LoadXMLReportHelper.readCDATA(child));
			} else if (child.getNodeName().equalsIgnoreCase(
					"REPORTELEMENT_DRILLDOWNNAME")) {
				this.setDrillDownName(LoadXMLReportHelper.readCDATA(child));
			} else if (child.getNodeName().equalsIgnoreCase(
					"REPORTELEMENT_SECURITYMAP")) {
				// Replaces any existing table; each named level takes the first REPORTCELL child,
				// setting k past the end to stop, and a level without a name attribute is skipped.
				this.securityMap = new Hashtable<String,ReportElement>();
				NodeList childList = child.getChildNodes();
				for (int j = 0; j < childList.getLength(); j++) {
					grandchild = childList.item(j);
					if (grandchild.getNodeName().equalsIgnoreCase(
							"REPORTELEMENT_SECURITYLEVEL")) {
						nnm = grandchild.getAttributes();
						if (nnm != null
								&& nnm.getNamedItem("name") != null) {
							Node attr = nnm
									.getNamedItem("name");
							String key = attr.getNodeValue();
							NodeList grandchildList = grandchild
									.getChildNodes();
							for (int k = 0; k < grandchildList.getLength(); k++) {
								Node ggchild = grandchildList.item(k);
								if (ggchild
										.getNodeName()
										.equalsIgnoreCase(
												"REPORTCELL")) {
									level = ReportCell.createCell(ggchild, version);
									this.securityMap.put(key, level);
									k = grandchildList.getLength();
								}
							}
						}
					}
				}
			} else if (child.getNodeName().equalsIgnoreCase(
					"REPORTELEMENT_ROTATEANGLE")) {
				this.setRotateAngle(Double.parseDouble(LoadXMLReportHelper.readText(child)), false);
			} else if (child.getNodeName().equalsIgnoreCase(
					"REPORTELEMENT_ROUNDCORNERRADIUS")) {
				this.setRoundCornerRadius(Integer.parseInt(LoadXMLReportHelper.readText(child)));
			} else if (child.getNodeName().equalsIgnoreCase(
					"REPORTELEMENT_ROUNDCORNERSARRAY")) {
				// Fills up to four corner flags in document order; a fifth item would throw
				// ArrayIndexOutOfBoundsException.
				boolean[] sRoundCornersArray = new boolean[4];
				NodeList childList = child.getChildNodes();
				for (int k=0, j = 0; j < childList.getLength(); j++) {
					Node grandChild = childList.item(j);
					if (grandChild.getNodeName().equalsIgnoreCase("REPORTELEMENT_ROUNDCORNERSARRAY_ITEM")) {
						sRoundCornersArray[k++] = LoadXMLReportHelper.parseBoolean(LoadXMLReportHelper.readText(grandChild));
					}
				}
				this.setRoundCornersArray(sRoundCornersArray);
			} else if (child.getNodeName().equalsIgnoreCase(
					REPORTELEMENT_TOP_BORDER)) {
				this.setTopBorder(Integer.parseInt(LoadXMLReportHelper.readText(child)));
			} else if (child.getNodeName().equalsIgnoreCase(
					REPORTELEMENT_RIGHT_BORDER)) {
				this.setRightBorder(Integer.parseInt(LoadXMLReportHelper.readText(child)));
			} else if (child.getNodeName().equalsIgnoreCase(
					REPORTELEMENT_BOTTOM_BORDER)) {
				this.setBottomBorder(Integer.parseInt(LoadXMLReportHelper.readText(child)));
			} else if (child.getNodeName().equalsIgnoreCase(
					REPORTELEMENT_LEFT_BORDER)) {
				this.setLeftBorder(Integer.parseInt(LoadXMLReportHelper.readText(child)));
			}
		}
		// Ignored when snap or vsnap was read as non-zero, since setLocked refuses in that case.
		this.setLocked(lock);

		// Checked only after every child has been applied, so a rejected record still leaves the
		// fields that were read.
		if (!check4 || !check5 || !check6 || !check9 || !check10 || !check11 || !check12 || !check13 || !check14 || !check15) {
			throw new Exception("Missing 'REPORTELEMENT' attributes.");
		}

		if (fontname!=null && fontstyle!=-1 && fontsize!=-1){
			this.setFont(FontTable.newFont(fontname, fontstyle, fontsize));
		} else {
			throw new Exception("Invalid font values.");
		}
	}

	/**
	 * Reads fields in write's order, skipping those the stream's version predates; for example the
	 * custom id needs version 172 and the underline flag version 178.
	 */
	public void read(DataInput in, int version) throws Exception {
		boolean lock = false;
		this.setText(IOUtil.readStr(in));
		if (version > 25) {
			this.setID(IOUtil.readStr(in));
		}
		// version 172
		if (version >= 172) {
			this.setCustomID(IOUtil.readStr(in));
		}
		// From version 136 a flag says whether a whole Script follows; from version 70 a script
		// name follows otherwise; versions 27 to 69 store script text instead.
		if (version >= 70) {
			if (version >= 136) {
				this.securityTextScript = in.readBoolean();
				if (this.securityTextScript) {
					Script script = new Script();
					script.read(in, version, null, null, null);
					this.setScriptObj(script);
				}
			}
			if (!this.securityTextScript) {
				this.setScriptName(IOUtil.readStr(in));
			}
		} else {
			if (version > 26) {
				this.setScript(IOUtil.readStr(in));
			}
		}
		if (version >= 242) {
			this.setShiftSecuredColX(in.readBoolean());
		}
		if (version >= 286) {
			this.setShiftSecuredColXIncludeHeaderAndFooter(in.readBoolean());
		}
		this.setFont(IOUtil.readFont(in));
		this.setBgColor(IOUtil.readColor(in));
		this.setFontColor(IOUtil.readColor(in));
		// version 178
		if (version >= 178) {
			this.setUnderline(in.readBoolean());
		}
		this.setAlign(in.readShort());
		this.setVAlign(in.readShort());
		this.setNoWrap(in.readBoolean());
		if (version >= 32) {
			this.setResizeToFitContent(in.readBoolean());
		}
		if (version >= 173) {
			lock = in.readBoolean();
		}
		// Snap values exist in versions 144 to 159 and from 162 on, so versions 160 and 161 have
		// none.
		if ((version >= 144 && version < 160) || (version >= 162)) {
			this.setSnap(in.readShort());
			this.setVSnap(in.readShort());
		}
		// Raw-ish setters bypass guide rules so the saved position loads as stored.
		this.setXX(in.readDouble());
		this.setYY(in.readDouble());
		if (version >= 160) {
			this.setZ(in.readInt());
		}

		this.setWidth(in.readDouble());
		this.setHeight(in.readDouble());
		// Always read to keep the stream aligned; it sets all four sides only before version 6605,
		// after which the per-side values at the end replace it.
		int borderThickness = in.readInt();

		// before version 6605 a single thickness applies to all sides
		if (version < 6605) {
			this.setBorderThickness(borderThickness, borderThickness,
					borderThickness, borderThickness);
		}

		this.borderColor = IOUtil.readColor(in);

		if (version >= 168) {
			this.setStyleName(IOUtil.readStr(in));
		}

		if (version >= 13) {
			this.setLink(IOUtil.readStr(in));
			this.setHint(IOUtil.readStr(in));
			this.setTarget(IOUtil.readStr(in));
		}
		if (version > 20) {
			if (version > 23) {
				this.setDrillDownName(IOUtil.readStr(in));
			} else {
				// Versions 21 to 23 hold an int in this slot; it is read and discarded to keep the
				// stream aligned.
				in.readInt();// obsolete value, skipped
			}
		}
		
		// version 134
		if(version >= 134) {
			boolean hasSecurityMap = in.readBoolean();
			if(hasSecurityMap) {
				this.securityMap = new Hashtable<String,ReportElement>();
				int count = in.readInt();
				for(int i = 0; i<count; i++) {
					String key = IOUtil.readStr(in);
					ReportCell cell = ReportCell.createCell(in, version);
					this.securityMap.put(key, cell);
				}
			} else {
				this.securityMap = null;
			}
		}
		
	 // version 2001 begins:
	 if (version >= 2001) {
		 double d = in.readDouble();
		 this.setRotateAngle(d, false);
	 }
	 
	 // version 138
	 if (version >= 138) {
		 this.visible = in.readBoolean();
	 }
	 
	 // version 6601
	 if (version >= 6601) {
		 this.setRoundCornerRadius(in.readInt());
		 this.setRoundCornersArray(IOUtil.readBooleans(in));
	 }

	 // version 6605
	 if (version >= 6605) {
		 this.setTopBorder(in.readInt());
		 this.setRightBorder(in.readInt());
		 this.setBottomBorder(in.readInt());
		 this.setLeftBorder(in.readInt());
	 }
		// Applied last for the same reason as in readXML: earlier locking would block the geometry
		// setters.
		this.setLocked(lock);
	}

	/**
	 * Maps an element to a display type string, testing subclasses in a fixed order; a ColumnWrap
	 * skips the line test and falls through to the later checks, and unmatched types give null.
	 */
	public static String getElementType(ReportElement elt) {
		if (elt instanceof ReportChartObject) {
			return "Chart";
		} else if (elt instanceof ReportLine && ! (elt instanceof ColumnWrap)) {
			return "ReportLine";
		} else if (elt instanceof ReportGrid) {
			return "ReportGrid";
		} else if (elt instanceof ReportImage) {
			return "Image";
		} else if (elt instanceof ReportColumn) {
			return "Column";
		} else if (elt instanceof ColumnHeader) {
			return "ColumnHeader";
		} else if (elt instanceof ReportTitle) {
			return "Title";
		} else if (elt instanceof ReportCell) {
			ReportCell r = (ReportCell) elt;
			// A ReportCell with a formula is a formula, otherwise a label.
			if (r.getFormula() != null) {
				return "Formula";
			}
			return "Label";
		} else {
			return null;
		}
	}

	/**
	 * Tests TableOfContents first, then the other element kinds; anything unmatched, such as
	 * columns, headers and titles, is COLUMN. All results are in 0 to 11.
	 */
	public static int findElementType(ReportElement elt) {
		if (elt instanceof TableOfContents) {
			return ReportElement.TABLEOFCONTENTS;
		} else if (elt instanceof ReportChartObject) {
			return ReportElement.CHART;
		} else if (elt instanceof ReportLine) {
			return ReportElement.LINE;
		} else if (elt instanceof ReportGrid) {
			return ReportElement.GRID;
		} else if (elt instanceof ReportImage) {
			return ReportElement.IMAGE;
		} else if (elt instanceof SubReportObject) {
			return ReportElement.SUBREPORT;
		} else if (elt instanceof ReportRTFObject) {
			return ReportElement.RTFOBJECT;
		} else if (elt instanceof ReportCell) {
			ReportCell r = (ReportCell) elt;
			if (r.getFormula() != null) {
				return ReportElement.FORMULA;
			}
			return ReportElement.LABEL;
		} else if (elt instanceof ReportSection) {
			return ReportElement.SECTION;
		} else if (elt instanceof ReportTableElement) {
			return ReportElement.TABLE;
		} else {
			//	ReportColumn, ColumnHeader, Title
			return ReportElement.COLUMN;
		}
	}
	/*
	 * This method use to get the element type for group element only. Since the
	 * group element only record 3 types of element in the summary report, it
	 * should not allow other elementtype to become group element For example:
	 * Group Summary with type of RTFObject
	 */
	public static int findGroupElementType(ReportElement elt) {
		if (elt instanceof ReportChartObject) {
			// The literal 3 has the same value as IMAGE, so charts and images share a group type.
			return 3;
		} else if (elt instanceof ReportImage && !(elt instanceof ReportLine)
				&& !(elt instanceof ReportGrid)) {
			// Only a ReportImage that is neither a line nor a grid counts as an image; lines and
			// grids that are ReportImages get -1.
			return ReportElement.IMAGE;
		} else if (elt instanceof ReportImage) {
			// For Line and Rectagle.
			return -1;
		} else if (elt instanceof SubReportObject) {
			return ReportElement.SUBREPORT;
		} else if (elt instanceof ReportRTFObject) {
			return ReportElement.RTFOBJECT;
		} else if (elt instanceof ReportCell) {
			ReportCell r = (ReportCell) elt;
			if (r.getFormula() != null) {
				return ReportElement.FORMULA;
			}
			return ReportElement.LABEL;
		} else if (elt instanceof ReportColumn) {
			return ReportElement.COLUMN;
		}
		return -1;
	}

	/**
	 * Builds prefix_TYPE, or just TYPE for an empty prefix, and appends the first free number from
	 * 0: with LB0 and LB1 taken a label gets LB2, and prefix "Hdr" gives "Hdr_LB0" first. The new
	 * id goes through setID, so customid follows the usual rule.
	 */
	public void setID(String prefix, Object[] elts) {
		String base = prefix + (prefix.equals("") ? "" : "_")
				+ ID_TYPE[findElementType(this)];
		int idx = 0;
		if (elts == null || elts.length == 0) {
			setID(base + idx);
		} else {
			do {
				String tmp = base + idx;
				if (idExists(tmp, elts) == false) {
					setID(tmp);
					break;
				}
				idx++;
			} while (true);
		}
	}

	/**
	 * Casts each entry to ReportElement and compares ids, so elts must hold only elements.
	 */
	boolean idExists(String newID, Object[] elts) {
		for (Object elt : elts) {
			if (newID.equals(((ReportElement) elt).getID())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares each element's getElementType name with type, so every element passed must map to a
	 * non-null type name.
	 */
	public static Vector<ReportElement> findSpecificElements(ReportElement[] ret, String type) {
		int i, size;
		size = Array.getLength(ret);
		Vector<ReportElement> temp = new Vector<ReportElement>();
		for (i = 0; i < size; i++) {
			ReportElement t = (ReportElement) Array.get(ret, i);
			if (ReportElement.getElementType(t).equals(type)) {
				temp.addElement(t);
			}
		}
		return temp;
	}

	/**
	 * Orders the pair so elt1 is the left one, resizes each to the other's width and height to
	 * shift neighbours, then swaps x, y and z and restores each element's own size. With elt1 at
	 * 0..1 and elt2 at 3..5, the result is elt2 at 0..2 and elt1 at 4..5, keeping the 2-inch gap.
	 */
	public static void swapElements(ReportElement elt1, ReportElement elt2, ReportElement[] cells) {
		if (elt1.getX() > elt2.getX()) {
			ReportElement tmp = elt1;
			elt1 = elt2;
			elt2 = tmp;
		}

		double elt1W = elt1.getWidth();
		double elt1H = elt1.getHeight();

		double elt2W = elt2.getWidth();
		double elt2H = elt2.getHeight();

		// Each shift grows or shrinks one element and moves the elements after it in its row, so
		// the second call sees positions already changed by the first.
		shift(elt1, cells, true, elt2W - elt1W);
		shift(elt2, cells, true, elt1W - elt2W);

		shift(elt1, cells, false, elt2H - elt1H);
		shift(elt2, cells, false, elt1H - elt2H);

		double elt1X = elt1.getX();
		double elt1Y = elt1.getY();
		int elt1Z = elt1.getZ();

		double elt2X = elt2.getX();
		double elt2Y = elt2.getY();
		int elt2Z = elt2.getZ();

		// All positions were read before any is written, so the swap uses the shifted values; setX
		// and setY still apply lock and snapping.
		elt1.setX(elt2X);
		elt1.setY(elt2Y);
		elt1.setZ(elt2Z);
		elt1.setWidth(elt1W);
		elt1.setHeight(elt1H);

		elt2.setX(elt1X);
		elt2.setY(elt1Y);
		elt2.setZ(elt1Z);
		elt2.setWidth(elt2W);
		elt2.setHeight(elt2H);
	}

	/**
	 * Finds elt's row (horizontal) or column (vertical), changes its width or height by change,
	 * and moves every later element in that group by the same amount; if elt is not found nothing
	 * changes. The sort reorders the caller's array.
	 */
	public static void shift(ReportElement elt, ReportElement[] elts, boolean isHorizontal, double change) {
		Vector<ReportElement[]> temp = new Vector<ReportElement[]>();

		if (isHorizontal) {
			temp = ReportElement.sortElementHorizontally(elts);
		} else {
			temp = ReportElement.sortElementVertically(elts);
		}

		int vectorIndex = 0;
		int objIndex = 0;
		int i = 0;
		int j = 0;

		for (i = 0; i < temp.size(); i++) {
			ReportElement[] eltArray = temp.elementAt(i);
			int size = Array.getLength(eltArray);

			for (j = 0; j < size; j++) {
				ReportElement relt = (ReportElement) Array.get(eltArray, j);
				if (relt == elt) {
					break;
				}
			}
			if (j < size) {
				break;
			}
		}

		if (i < temp.size()) {
			vectorIndex = i;
			objIndex = j;
			if (isHorizontal) {
				elt.setWidth(elt.getWidth() + change);
			} else {
				elt.setHeight(elt.getHeight() + change);
			}
			ReportElement[] arrayFound = temp.elementAt(vectorIndex);

			for (int k = objIndex + 1; k < Array.getLength(arrayFound); k++) {
				ReportElement rep = (ReportElement) Array.get(arrayFound, k);
				// Column wraps and line parts that have a previous part are left in place.
				if (!(rep instanceof ColumnWrap) && !(rep instanceof ReportLine && ((ReportLine)rep).previous()!=null)) {
					if (isHorizontal) {
						rep.setX(rep.getX() + change);
					} else {
						rep.setY(rep.getY() + change);
					}
				}
			}
		}
	}

	/**
	 * Like shift but moves elt itself instead of resizing it; only ColumnWrap elements after it
	 * are left in place.
	 */
	public static void shiftOnMove(ReportElement elt, ReportElement[] elts, boolean isHorizontal, double change) {
		Vector<ReportElement[]> temp = new Vector<ReportElement[]>();

		if (isHorizontal) {
			temp = ReportElement.sortElementHorizontally(elts);
		} else {
			temp = ReportElement.sortElementVertically(elts);
		}

		int vectorIndex = 0;
		int objIndex = 0;
		int i = 0;
		int j = 0;

		for (i = 0; i < temp.size(); i++) {
			ReportElement[] eltArray = temp.elementAt(i);
			int size = Array.getLength(eltArray);

			for (j = 0; j < size; j++) {
				ReportElement relt = (ReportElement) Array.get(eltArray, j);

				if (relt == elt) {
					break;
				}
			}

			if (j < size) {
				break;
			}
		}

		if (i < temp.size()) {
			vectorIndex = i;
			objIndex = j;
			if (isHorizontal) {
				elt.setX(elt.getX() + change);
			} else {
				elt.setY(elt.getY() + change);
			}
			ReportElement[] arrayFound = temp.elementAt(vectorIndex);

			for (int k = objIndex + 1; k < Array.getLength(arrayFound); k++) {
				ReportElement rep = (ReportElement) Array.get(arrayFound, k);
				if (!(rep instanceof ColumnWrap)) {
					if (isHorizontal) {
						rep.setX(rep.getX() + change);
					} else {
						rep.setY(rep.getY() + change);
					}
				}
			}
		}
	}
		
	/**
	 * Scales the elements listed in resizeItems, matched by id, about (startXD, startYD), one row
	 * at a time. In each row the first match whose scaled height differs decides the height
	 * change; its geometry is restored and the height is applied later.
	 */
	public static void resizeForCrossTabFixedField(Vector<ReportElement> resizeItems, ReportElement[] elts, double ratioW, double ratioH, double startXD, double startYD) {
		Vector<ReportElement[]> temp = ReportElement.sortElementHorizontally(elts);
		int i = 0;
		int j = 0;
			
			for (i = 0; i < temp.size(); i++) {
				boolean resizeH = false;
				boolean applyToAllCrossTabElts = false;
				Vector<ReportElement> resizeHList = new Vector<ReportElement>();
				ReportElement[] eltArray = temp.elementAt(i);
				int size = Array.getLength(eltArray);
				double deltaH = 0;
				for (j = 0; j < size; j++) {
					ReportElement relt = (ReportElement) Array.get(eltArray, j);
					for (int k = 0; k < resizeItems.size(); k++) {
						ReportElement e = resizeItems.elementAt(k);
						if (relt.getID().equals(e.getID())) {
							double backupX = e.getX();
							double backupY = e.getY();
							double backupW = e.getWidth();
							double backupH = e.getHeight();
							// The height is scaled only to measure the difference: ratioH 2 with
							// height 0.3 gives deltaH 0.3, and the element is then put back until
							// the whole row is processed.
							if (!resizeH) {
								double offsetY = e.getY() - startYD;
								e.setY(startYD + offsetY * ratioH);
								e.setHeight(e.getHeight() * ratioH);
								if (e.getHeight() != backupH) {
									deltaH = e.getHeight() - backupH;
									e.setY(backupY);
									e.setHeight(backupH);
									resizeH = true;
								}
							}
							if(resizeH){
								if (!applyToAllCrossTabElts) {
									applyToAllCrossTabElts = isCrossTabElt(e);
								}
								resizeHList.add(e);
							}
							// Each match is scaled horizontally; if its width changed, an element
							// not first in its row and whose x moved is placed at the previous
							// element's right edge, and the delta, adjusted by that placement, is
							// added to every later element in the row.
							double offsetX = e.getX() - startXD;
							e.setX(startXD + offsetX * ratioW);
							e.setWidth(e.getWidth() * ratioW);
							if (e.getWidth() != backupW) {
								double delta = e.getWidth() - backupW;
								if (j >= 1) {		//preset ColumnBreak Column X,W on the left
									ReportElement prevE = (ReportElement) Array.get(eltArray, j - 1);
									if(backupX != e.getX()){
										delta += (prevE.getX() + prevE.getWidth()) - e.getX();
										e.setX(prevE.getX() + prevE.getWidth());
									}
								}
								for (int l = j + 1; l < size; l++) {
									ReportElement relt2 = (ReportElement) Array.get(eltArray, l);
									relt2.setX(relt2.getX() + delta);
								}
							}
							// Stops at the first resize item with a matching id; ids are expected
							// to be unique.
							break;
						}
					}
				}
				if(resizeH){
					// If any height-resized match is a crosstab element, every crosstab element
					// and every match in the row is scaled, and all later rows move down by
					// deltaH; otherwise only the matches are scaled.
					if(applyToAllCrossTabElts){
						for (j = 0; j < size; j++) {
							ReportElement relt = (ReportElement) Array.get(eltArray, j);
							if(isCrossTabElt(relt) || contains(relt, resizeHList)){
								double offsetY = relt.getY() - startYD;
								relt.setY(startYD + offsetY * ratioH);
								relt.setHeight(relt.getHeight() * ratioH);
							}
						}
						for (int k = i + 1; k < temp.size(); k++) {
							ReportElement[] eltArray2 = temp.elementAt(k);
							size = Array.getLength(eltArray2);
							for (j = 0; j < size; j++) {
								ReportElement tmpElt = (ReportElement) Array.get(eltArray2, j);
								tmpElt.setY(tmpElt.getY() + deltaH);
							}
						}
					} else {
						for (j = 0; j < resizeHList.size(); j++) {
							ReportElement relt = resizeHList.elementAt(j);
							double offsetY = relt.getY() - startYD;
							relt.setY(startYD + offsetY * ratioH);
							relt.setHeight(relt.getHeight() * ratioH);
						}
					}
				}
			}
		}
	
	/**
	 * Membership by id equality, not by identity.
	 */
	public static boolean contains(ReportElement elt, Vector<ReportElement> eltList){
		for(int i=0; i<eltList.size(); i++){
			if(elt.getID().equals(eltList.elementAt(i).getID())){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Sets the matched element to newW and newH within its row. For the width, later elements
	 * shift right and same-kind elements also take newW: three column-break columns of width 1 at
	 * x 0, 1, 2 with newW 1.5 end at 0, 1.5 and 3, each 1.5 wide.
	 */
	public static void resizeForCrossTabFixedField(ReportElement resizeItem, ReportElement[] elts, double newW, double newH) {
		Vector<ReportElement[]> temp = ReportElement.sortElementHorizontally(elts);
		int i = 0;
		int j = 0;
		boolean foundIt = false;
		for (i = 0; i < temp.size(); i++) {
			boolean resizeH = false;
			boolean applyToAllCrossTabElts = false;
			Vector<ReportElement> resizeHList = new Vector<ReportElement>();
			ReportElement[] eltArray = temp.elementAt(i);
			int size = Array.getLength(eltArray);
			double deltaH = 0;
			for (j = 0; j < size; j++) {
				ReportElement relt = (ReportElement) Array.get(eltArray, j);
				ReportElement e = resizeItem;
				if(relt.getID().equals(e.getID())){
					foundIt = true;
					// The height is not applied here; it is set below on the matched element, and
					// on every crosstab element of the row when the match is one.
					if (newH != e.getHeight()) {
						deltaH = newH - e.getHeight();
						resizeH = true;
					}
					if(resizeH){
						if (!applyToAllCrossTabElts) {
							applyToAllCrossTabElts = isCrossTabElt(e);
						}
						resizeHList.add(e);
					}
					if (e.getWidth() != newW) {
						double delta = newW - e.getWidth();
						e.setWidth(newW);
						for (int l = j + 1; l < size; l++) {
							ReportElement relt2 = (ReportElement) Array.get(eltArray, l);
							relt2.setX(relt2.getX() + delta);
							if(sameClass(e, relt2)){
								delta += (newW - relt2.getWidth()); 
								relt2.setWidth(newW);
							}
						}
					}
					break;
				}
			}
			if(resizeH){
				if(applyToAllCrossTabElts){
					for (j = 0; j < size; j++) {
						ReportElement relt = (ReportElement) Array.get(eltArray, j);
						if(isCrossTabElt(relt) || contains(relt, resizeHList)){
							relt.setHeight(newH);
						}
					}
					// Later rows move down by the height difference only when a crosstab element
					// was resized.
					for (int k = i + 1; k < temp.size(); k++) {
						ReportElement[] eltArray2 = temp.elementAt(k);
						size = Array.getLength(eltArray2);
						for (j = 0; j < size; j++) {
							ReportElement tmpElt = (ReportElement) Array.get(eltArray2, j);
							tmpElt.setY(tmpElt.getY() + deltaH);
						}
					}
					return;
				} else {
					for (j = 0; j < resizeHList.size(); j++) {
						ReportElement relt = resizeHList.elementAt(j);
						relt.setHeight(newH);
					}
					return;
				}
			} else{
				// Once the row holding the element has been handled, the scan stops even when only
				// the width changed.
				if(foundIt){
					return;
				}
			}
		}
	}
	
	/**
	 * True for two elements of the same column-break kind; aggregate columns, aggregate headers
	 * and footers, and row-break headers must also share a column-break level.
	 */
	private static boolean sameClass(ReportElement e1, ReportElement e2){
		if(e1 instanceof ColumnBreakColumn && e2 instanceof ColumnBreakColumn){
			return true;
		}
		if(e1 instanceof ColumnBreakColumn && e2 instanceof ColumnBreakColumn){
			return true;
		}
		if(e1 instanceof CBAggrColumn && e2 instanceof CBAggrColumn 
				&& ((CBAggrColumn) e1).getColBreakLevel() == ((CBAggrColumn) e2).getColBreakLevel()){
			return true;
		}
		if(e1 instanceof CBAggrColFooter && e2 instanceof CBAggrColFooter 
				&& ((CBAggrColFooter) e1).getColBreakLevel() == ((CBAggrColFooter) e2).getColBreakLevel()){
			return true;
		}
		if(e1 instanceof CBAggrColHeader && e2 instanceof CBAggrColHeader
				&& ((CBAggrColHeader) e1).getColBreakLevel() == ((CBAggrColHeader) e2).getColBreakLevel()){
			return true;
		}
		if(e1 instanceof CBColumnFooter && e2 instanceof CBColumnFooter){
			return true;
		}
		if(e1 instanceof CBColumnHeader && e2 instanceof CBColumnHeader){
			return true;
		}
		if(e1 instanceof RBColumnHeader && e2 instanceof RBColumnHeader
				&& ((RBColumnHeader) e1).getColBreakLevel() == ((RBColumnHeader) e2).getColBreakLevel()){
			return true;
		}
		return false;
	}
	
	/**
	 * Recognises the column-break element kinds that the crosstab move and resize rules treat as
	 * one block.
	 */
	public static boolean isCrossTabElt(ReportElement elt){
		return( elt instanceof CBAggrColFooter ||
				elt instanceof CBAggrColHeader  ||
				elt instanceof CBAggrColumn  ||
				elt instanceof CBColumnFooter  ||
				elt instanceof CBColumnHeader  ||
				elt instanceof RBColumnHeader  ||
				elt instanceof ColumnBreakColumn);
	}
	
	public static void moveForCrossTabFixedField(ReportElement elt, ReportElement[] elts, boolean isHorizontal, double change) {
		Vector<ReportElement> groupFormat = new Vector<ReportElement>();
		groupFormat.add(elt);
		ReportElement.moveForCrossTabFixedField(groupFormat, elts, isHorizontal, change);
	}
	
	/**
	 * Horizontal moves act on each row's selected elements up to its first selected crosstab
	 * element; vertical moves act on one representative element. Any exception is printed and
	 * swallowed, so moves already made stay in place.
	 */
	public static void moveForCrossTabFixedField(Vector<ReportElement> groupFormat, ReportElement[] elts,
			boolean isHorizontal, double change) {
		try {
			Vector<ReportElement[]> temp = ReportElement.sortElementHorizontally(elts);
			if (isHorizontal) {
				Vector<ReportElement> selectedEltHead = getMostLeftEltList(groupFormat, temp);
				for(int i = 0; i < selectedEltHead.size(); i++){
					ReportElement elt = selectedEltHead.elementAt(i);
					ReportElement.moveForCrossTabFixedFieldHorzontally(temp, elt, change, groupFormat);
				}
			} else {
				// A negative or zero change uses the pick made with bottom set to true, a positive
				// change the pick made with bottom false.
				if (change <= 0) {
					ReportElement.moveForCrossTabFixedFieldVertically(temp, getTopOrBottomLeftGroupFormat(groupFormat, true), change);
				} else {
					ReportElement.moveForCrossTabFixedFieldVertically(temp, getTopOrBottomLeftGroupFormat(groupFormat, false), change);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Walks rows top to bottom and left to right, collecting selected elements by identity; after
	 * the first selected crosstab element in a row, the rest of that row is skipped.
	 */
	private static Vector<ReportElement> getMostLeftEltList(Vector<ReportElement> groupFormat, Vector<ReportElement[]> sortedTbl){
		Vector<ReportElement> res = new Vector<ReportElement>();
		int r, j, k;
		for (r = 0; r < sortedTbl.size(); r++) {
			ReportElement[] eltArray = sortedTbl.elementAt(r);
			int size = Array.getLength(eltArray);
			for (j = 0; j < size; j++) {
				ReportElement relt = (ReportElement) Array.get(eltArray, j);
				boolean isSelected = false;
				for(k = 0; k < groupFormat.size(); k++)
					if (relt == (ReportElement)groupFormat.elementAt(k)) {
						isSelected = true;
						break;
					}
				if(isSelected){
					res.add(relt);
					if(ReportElement.isCrossTabElt(relt))
						break;
				}
			}
		}
		return res;
	}
	
	/**
	 * A later element replaces the current pick if its x is smaller, or else if its y is larger
	 * (bottom) or smaller (top), so the result depends on list order. An empty list gives null,
	 * which the vertical move then finds nowhere.
	 */
	private static ReportElement getTopOrBottomLeftGroupFormat(Vector<ReportElement> groupFormat, boolean bottom){
		ReportElement selObj = null;
		for(int i=0; i<groupFormat.size(); i++){
			ReportElement tmpObj = groupFormat.get(i);
			if(selObj == null){
				selObj = tmpObj;
			}
			else{
				if(tmpObj.getX() < selObj.getX()){
					selObj = tmpObj;
				}
				else if( (bottom && tmpObj.getY() > selObj.getY()) || 
						(!bottom && tmpObj.getY() < selObj.getY()) ){
					selObj = tmpObj;
				}
			}
		}
		return selObj;
	}
	
	
	/*
	 * Supporting moving for CrossTab Fixed Field
	 */
	private static void moveForCrossTabFixedFieldHorzontally(Vector<ReportElement[]> temp, ReportElement elt, double change, Vector<ReportElement> groupFormat) 
	throws Exception{
		int vectorIndex = 0;
		int objIndex = 0;
		int i = 0;
		int j = 0;
		boolean eltFound = false;
		int firstCrossTabIndex = -1;
		for (i = 0; i < temp.size(); i++) {
			ReportElement[] eltArray = temp.elementAt(i);
			int size = Array.getLength(eltArray);
			firstCrossTabIndex = -1;
			for (j = 0; j < size; j++) {
				ReportElement relt = (ReportElement) Array.get(eltArray, j);
				if(((firstCrossTabIndex == -1) && isCrossTabElt(relt) && isCrossTabElt(elt))){
					firstCrossTabIndex = j;
				}
				if (relt == elt) {
					if(firstCrossTabIndex >= 0){
						j = firstCrossTabIndex;
						elt = (ReportElement) Array.get(eltArray, j);
					}
					break;
				}
			}
			if (j < size)
				break;
		}
		if (i < temp.size() && firstCrossTabIndex >= 0) {
			eltFound = true;
			vectorIndex = i;
			objIndex = j;
		}

		elt.setX(elt.getX() + change);

		// apply same x change to similar group format items
		if (!eltFound) {
			return;
		}
		ReportElement[] arrayFound = temp
				.elementAt(vectorIndex);
		// Selected followers move with the anchor; column wraps are skipped.
		for (int k = objIndex + 1; k < Array.getLength(arrayFound); k++) {
			ReportElement rep = (ReportElement) Array.get(arrayFound, k);
			if (!(rep instanceof ColumnWrap)
					&& isSelected(groupFormat, rep)) {
				rep.setX(rep.getX() + change);
			}
		}
		
		// adjust the x for gray area
		for (int k = objIndex + 1; k < Array.getLength(arrayFound); k++) {
			ReportElement prev = (ReportElement) Array.get(arrayFound, k - 1);
			ReportElement rep = (ReportElement) Array.get(arrayFound, k);
			if (!(rep instanceof ColumnWrap)
					&& !isSelected(groupFormat, rep)) {
				if (rep.getX() < prev.getX() + prev.getWidth())
					rep.setX(prev.getX() + prev.getWidth());
			}
		}
	}
	
	/**
	 * Identity membership; a null list selects nothing.
	 */
	private static boolean isSelected(Vector<ReportElement> groupFormat, ReportElement rep){
		if(groupFormat==null)
			return false;
		for(int i=0; i<groupFormat.size(); i++){
			if(rep == (ReportElement)groupFormat.elementAt(i))
				return true;
		}
		return false;
	}
	
	/**
	 * Locates elt's row. A negative change moves rows 0 through that row up; a positive change
	 * moves that row and every row below it down. Column wraps are skipped.
	 */
	private static void moveForCrossTabFixedFieldVertically(Vector<ReportElement[]> temp,	ReportElement elt, double change) throws Exception{
		int vectorIndex = 0;
		int i = 0;
		int j = 0;

		for (i = 0; i < temp.size(); i++) {
			ReportElement[] eltArray = temp.elementAt(i);
			int size = Array.getLength(eltArray);

			for (j = 0; j < size; j++) {
				ReportElement relt = (ReportElement) Array.get(eltArray, j);
				if (relt == elt)
					break;
			}
			if (j < size)
				break;
		}
		if (i < temp.size()) {
			vectorIndex = i;
			if (change < 0) {
				// Moving up is clamped row by row: the first row cannot go above 0, and each later
				// row cannot go above the bottom of the previous row's last element. With change
				// -0.5, y 0.2 becomes 0 and, after a row ending at 0.3, y 0.6 becomes 0.3.
				double min = 0;
				for (i = 0; i <= vectorIndex; i++) {
					ReportElement[] eltArray = temp.elementAt(i);
					for (j = 0; j < Array.getLength(eltArray); j++) {
						ReportElement rep = (ReportElement) Array.get(eltArray, j);
						if (!(rep instanceof ColumnWrap)) {
							if (rep.getY() + change < min) {
								rep.setY(min);
							} else {
								rep.setY(rep.getY() + change);
							}
							if (j + 1 == Array.getLength(eltArray))
								min = rep.getY() + rep.getHeight();
						}
					}
				}
			} else {
				for (i = vectorIndex; i < temp.size(); i++) {
					ReportElement[] eltArray = temp.elementAt(i);
					for (j = 0; j < Array.getLength(eltArray); j++) {
						ReportElement rep = (ReportElement) Array.get(eltArray, j);
						if (!(rep instanceof ColumnWrap)) {
							rep.setY(rep.getY() + change);
						}
					}
				}
			}
		}
	}

	/**
	 * Shifts the elements that follow elt in its row (or column) by change.
	 *
	 * @param elt          The element which is the source for moving
	 * @param elts         The report element array from which the element was retrieved
	 * @param isHorizontal true to shift along x, false to shift along y
	 * @param change       The amount of change
	 */
	public static void shiftObjectsOnMove(ReportElement elt, ReportElement[] elts, boolean isHorizontal, double change) {
		Vector<ReportElement[]> temp = new Vector<ReportElement[]>();

		if (isHorizontal) {
			temp = ReportElement.sortElementHorizontally(elts);
		} else {
			temp = ReportElement.sortElementVertically(elts);
		}

		int vectorIndex = 0;
		int objIndex = 0;
		int i = 0;
		int j = 0;

		for (i = 0; i < temp.size(); i++) {
			ReportElement[] eltArray = temp.elementAt(i);
			int size = Array.getLength(eltArray);

			for (j = 0; j < size; j++) {
				ReportElement relt = (ReportElement) Array.get(eltArray, j);
				if (relt == elt) {
					break;
				}
			}
			if (j < size) {
				break;
			}
		}

		// Unlike shiftOnMove, elt itself is not moved; only the later elements in its row or
		// column shift by change.
		if (i < temp.size()) {
			vectorIndex = i;
			objIndex = j;
			ReportElement[] arrayFound = temp.elementAt(vectorIndex);
			for (int k = objIndex + 1; k < Array.getLength(arrayFound); k++) {
				ReportElement rep = (ReportElement) Array.get(arrayFound, k);
				if (!(rep instanceof ColumnWrap)) {
					if (isHorizontal) {
						rep.setX(rep.getX() + change);
					} else {
						rep.setY(rep.getY() + change);
					}
				}
			}
		}
	}

	/*
	 * Find out the x position which is minimum for the report elements "elt"
	 */
	public static int findMinX(ReportElement[] elt) {
		// Works in pixels through QbUtil.toPixel; an empty array gives 0.
		int minX = 0;
		for (int i = 0; i < Array.getLength(elt); i++) {
			ReportElement t = (ReportElement) Array.get(elt, i);
			int x = QbUtil.toPixel(t.getX());
			if (i == 0)
				minX = x;
			if (x <= minX) {
				minX = x;
			}
		}
		return minX;
	}

	/*
	 * Find out the x position which is MOST right for the report elements "elt"
	 */
	public static int findMaxXr(ReportElement[] elt) {
		// Uses each element's right edge converted to pixels; an empty array gives 0.
		int maxXr = 0;
		for (int i = 0; i < Array.getLength(elt); i++) {
			ReportElement t = (ReportElement) Array.get(elt, i);
			int x = QbUtil.toPixel(t.getX() + t.getWidth());
			if (i == 0)
				maxXr = x;
			if (x >= maxXr) {
				maxXr = x;
			}
		}
		return maxXr;
	}

	/*
	 * Find out the x position which is minimum for the report elements "elt"
	 */
	public static double getMinX(ReportElement[] elt) {
		// Same as findMinX but in inches, without pixel conversion.
		double minX = 0;
		for (int i = 0; i < Array.getLength(elt); i++) {
			ReportElement t = (ReportElement) Array.get(elt, i);
			double x = t.getX();
			if (i == 0)
				minX = x;
			if (x <= minX) {
				minX = x;
			}
		}
		return minX;
	}

	/*
	 * Find out the x position which is MOST right for the report elements "elt"
	 */
	public static double getMaxXr(ReportElement[] elt) {
		// Same as findMaxXr but in inches.
		double maxXr = 0;
		for (int i = 0; i < Array.getLength(elt); i++) {
			ReportElement t = (ReportElement) Array.get(elt, i);
			double x = (t.getX() + t.getWidth());
			if (i == 0)
				maxXr = x;
			if (x >= maxXr) {
				maxXr = x;
			}
		}
		return maxXr;
	}

	/*
	 * Find out the y position which is minimum for the report elements "elt"
	 */
	public static int findMinY(ReportElement[] elt) {
		// Top edge in pixels; an empty array gives 0.
		int minY = 0;
		for (int i = 0; i < Array.getLength(elt); i++) {
			ReportElement t = (ReportElement) Array.get(elt, i);
			int y = QbUtil.toPixel(t.getY());
			if (i == 0)
				minY = y;
			if (y <= minY) {
				minY = y;
			}
		}
		return minY;
	}

	/*
	 * Find out the y position which is MOST below for the report elements "elt"
	 */
	public static int findMaxYd(ReportElement[] elt) {
		// Bottom edge in pixels; an empty array gives 0.
		int maxYd = 0;
		for (int i = 0; i < Array.getLength(elt); i++) {
			ReportElement t = (ReportElement) Array.get(elt, i);
			int y = QbUtil.toPixel(t.getY() + t.getHeight());
			if (i == 0)
				maxYd = y;
			if (y >= maxYd) {
				maxYd = y;
			}
		}
		return maxYd;
	}

	/**
	 * Picks elements whose left edge is at or beyond r's horizontal midpoint and whose top or
	 * bottom lies strictly inside r's vertical span, or that share r's top or bottom; an element
	 * enclosing r vertically is not matched.
	 */
	public static ReportElement[] findElementsToRight(ReportElement r, ReportElement[] ret) {
		int minX = QbUtil.toPixel(r.getX());	// Trying to find the most left
		int minY = QbUtil.toPixel(r.getY()); 	//The most top
		int maxYd = QbUtil.toPixel(r.getY() + r.getHeight());	//MOST below
		Vector<ReportElement> temp = new Vector<ReportElement>();
		int maxXr = minX + QbUtil.toPixel(r.getWidth() / 2.0);	//The most right
		
		for (int j = 0; j < Array.getLength(ret); j++) {
			ReportElement rt = (ReportElement) Array.get(ret, j);
			int xL = QbUtil.toPixel(rt.getX());
			int yU = QbUtil.toPixel(rt.getY());
			int yD = QbUtil.toPixel(rt.getY() + rt.getHeight());
			
			if ((xL >= maxXr && minY < yU && yU < maxYd)//Top overlap
					|| (xL >= maxXr && minY < yD && yD < maxYd)//Bottom overlap
					|| (xL >= maxXr && (yU == minY || yD == maxYd))//Top aligned, Bottom aligned
					) {	
				temp.addElement(rt);
			}

		}
		Vector<ReportElement> temp1 = new Vector<ReportElement>();
		for (int j = 0; j < temp.size(); j++) {
			ReportElement l = temp.elementAt(j);
			// Removal uses the content comparison, so any element equal in every compared field to
			// r is dropped as well.
			if (l.equals(r)==false) {
				temp1.addElement(l);
			}
		}
		ReportElement[] rpt = new ReportElement[temp1.size()];
		for (int k = 0; k < temp1.size(); k++) {
			ReportElement l = temp1.elementAt(k);
			rpt[k] = l;
		}
		return rpt;
	}


	/*
	 * Find the elements lying to the right of the elements "r"
	 */
	public static Vector<ReportElement> findElementsToRight(ReportElement[] r, ReportElement[] ret) {
		int minY = findMinY(r); 	//Top 
		int maxXr = findMaxXr(r);	//most right
		int maxYd = findMaxYd(r);	//MOST below
		
		Vector<ReportElement> temp = new Vector<ReportElement>();
		
		for (int j = 0; j < Array.getLength(ret); j++) {
			ReportElement rt = (ReportElement) Array.get(ret, j);
			int xL = QbUtil.toPixel(rt.getX());
			int yU = QbUtil.toPixel(rt.getY());
			int yD = QbUtil.toPixel(rt.getY() + rt.getHeight());
			
			//xL >= maxXr - Left is on the right edge or escapes from right edge
			//yU == minY   - objToShift's top is same as partially selected object
			//yD == maxYd - objToShift's bottom is same as partially selected object				
			if ((xL >= maxXr && minY < yU && yU < maxYd)//Top overlap
				|| (xL >= maxXr && minY < yD && yD < maxYd)//Bottom overlap
				|| (xL >= maxXr && (yU == minY || yD == maxYd))//Top aligned, Bottom aligned
				|| (xL >= maxXr && (yU < minY && yD > maxYd))//escape from Top, Bottom
				) {
				temp.addElement(rt);
			}

		}
		
		return temp;
	}
	
	/**
	 * Picks elements whose right edge is at or before r's horizontal midpoint, with the same
	 * vertical overlap rules as findElementsToRight.
	 */
	public static ReportElement[] findElementsToLeft(ReportElement r, ReportElement[] ret) {
		int minX = QbUtil.toPixel(r.getX());// Trying to find the most left
		int minY = QbUtil.toPixel(r.getY());// find the most top
		int maxYd = QbUtil.toPixel(r.getY() + r.getHeight());// find the MOST below
		Vector<ReportElement> temp = new Vector<ReportElement>();
		minX = minX + QbUtil.toPixel(r.getWidth() / 2.0); // most left
		for (int j = 0; j < Array.getLength(ret); j++) {
			ReportElement rt = (ReportElement) Array.get(ret, j);
			int xR = QbUtil.toPixel(rt.getX() + rt.getWidth());
			int yU = QbUtil.toPixel(rt.getY());
			int yD = QbUtil.toPixel(rt.getY() + rt.getHeight());
			
			//xR <= minX - Right is on the left edge or escapes from left edge
			//yU == minY - top is same as original most top
			//yD == maxYd - bottom is same as original most below
			if ((xR <= minX && minY < yU && yU < maxYd)//Top overlap
				|| (xR <= minX && minY < yD && yD < maxYd)//Bottom overlap
				|| (xR <= minX && (yU == minY || yD == maxYd))//Top aligned, Bottom aligned
				) {
				temp.addElement(rt);
			}
		}
		//remove "r" itself from returning non shift object
		Vector<ReportElement> temp1 = new Vector<ReportElement>();
		for (int j = 0; j < temp.size(); j++) {
			ReportElement l = temp.elementAt(j);
			if (l.equals(r) == false) {
				temp1.addElement(l);
			}
		}
		ReportElement[] rpt = new ReportElement[temp1.size()];
		for (int k = 0; k < temp1.size(); k++) {
			ReportElement l = temp1.elementAt(k);
			rpt[k] = l;
		}
		return rpt;
	}

//  find the elements lying above "r"
	public static ReportElement[] findElementsAbove(ReportElement r,	ReportElement[] ret) {
		int minX = QbUtil.toPixel(r.getX());// find the most left
		int minY = QbUtil.toPixel(r.getY());// find the most top
		int maxXr = QbUtil.toPixel(r.getX() + r.getWidth());// find the most
															// right until table
															// edge
		Vector<ReportElement> temp = new Vector<ReportElement>();
		minY = minY + QbUtil.toPixel(r.getHeight() / 2.0); // most below
		for (int j = 0; j < Array.getLength(ret); j++) {
			ReportElement rt = (ReportElement) Array.get(ret, j);
			int xL = QbUtil.toPixel(rt.getX());
			int xR = QbUtil.toPixel(rt.getX() + rt.getWidth());
			int yD = QbUtil.toPixel(rt.getY() + rt.getHeight());

			//yd <= minY - below is on top edge or escapes from top edge
			//xL == minX - left is same as most left
			//xR == maxXr - right is same as most right
			if ((yD <= minY && minX < xL && xL < maxXr)//left overlap
				|| (yD <= minY && minX < xR && xR < maxXr)//right overlap
				|| (yD <= minY && (xL == minX || xR == maxXr))//Left aligned, Right aligned
				) {	
				temp.addElement(rt);
			}
		}
		Vector<ReportElement> temp1 = new Vector<ReportElement>();
		for (int j = 0; j < temp.size(); j++) {
			ReportElement l = temp.elementAt(j);
			if (l.equals(r) == false) {
				temp1.addElement(l);
			}
		}
		ReportElement[] rpt = new ReportElement[temp1.size()];
		for (int k = 0; k < temp1.size(); k++) {
			ReportElement l = temp1.elementAt(k);
			rpt[k] = l;
		}
		return rpt;
	}

//  find the elements lying below "r"
	static ReportElement[] findElementsBelow(ReportElement r, ReportElement[] ret) {
		int minX = QbUtil.toPixel(r.getX()); 	// Most Left
		int maxXr = QbUtil.toPixel(r.getX() + r.getWidth()); 	// Most Right
		int maxYd = QbUtil.toPixel(r.getY() + r.getHeight()); 	// Most Below

		Vector<ReportElement> temp = new Vector<ReportElement>();
		for (int j = 0; j < Array.getLength(ret); j++) {
			ReportElement rt = (ReportElement) Array.get(ret, j);
			int xL = QbUtil.toPixel(rt.getX());// most left
			int xR = QbUtil.toPixel(rt.getX() + rt.getWidth());
			int yU = QbUtil.toPixel(rt.getY());
			//yU >= maxYd - top is on the bottom edge or escapes from bottom edge
			// xL < minX && xR > minX - Right is same as original most Right
			// xL >= minX && xL < maxXr - Left is same as original most left
			if (rt.equals(r) == false){
				if (yU >= maxYd) {
						if((xL < minX && xR > minX) || (xL >= minX && xL < maxXr) ){
							temp.addElement(rt);
						}
				}
			}
		}
		ReportElement[] rpt = new ReportElement[temp.size()];
		for (int k = 0; k < temp.size(); k++) {
			ReportElement l = temp.elementAt(k);
			rpt[k] = l;
		}
		return rpt;
	}

//  find the elements lying below the elements "r"
	public static Vector<ReportElement> findElementsBelow(ReportElement[] r, ReportElement[] ret) {
		int minX = findMinX(r); 
		int maxXr = findMaxXr(r);	
		int maxYd = findMaxYd(r);	
		Vector<ReportElement> temp = new Vector<ReportElement>();
		for (int j = 0; j < Array.getLength(ret); j++) {
			ReportElement rt = (ReportElement) Array.get(ret, j);
			int xL = QbUtil.toPixel(rt.getX());
			int xR = QbUtil.toPixel(rt.getX() + rt.getWidth());
			int yU = QbUtil.toPixel(rt.getY());
			//yU >= maxYd - top is on the bottom edge or escapes from bottom edge
			// minX < xL && xL < maxXr - Left is on same as original Left edge or escapes from left edge
			// minX < xR && xR < maxXr - Right is on same as original Right edge or escapes from Right edge
			// xL == minX || xR == maxXr - Left aligned
			// xL < minX && xR > maxXr - escape from both left/right
			if ((yU >= maxYd && minX < xL && xL < maxXr)
					|| (yU >= maxYd && minX < xR && xR < maxXr)
					|| (yU >= maxYd && (xL == minX || xR == maxXr))
					|| (yU >= maxYd && xL < minX && xR > maxXr)
			   ) {	
				temp.addElement(rt);
			}
		}
		return temp;
	}

	// For Horizontal resize
	static void resizeHorizontallyAndShift(ReportElement r, ReportElement[] ret, double widthChange) {
		ReportElement[] eltArray = ReportElement.findElementsToRight(r, ret);
		if(Array.getLength(eltArray)==0){
			return;
		}
		for (int j = 0; j < Array.getLength(eltArray); j++) {
			ReportElement elt = (ReportElement) Array.get(eltArray, j);
			elt.setX(elt.getX() + widthChange);
		}
		r.setWidth(r.getWidth() + widthChange);

	}

	// For Vertical resize
	static void resizeVerticallyAndShift(ReportElement r, ReportElement[] ret, double heightChange) {
		ReportElement[] eltArray1 = ReportElement.findElementsBelow(r, ret);
		for (int j = 0; j < Array.getLength(eltArray1); j++) {
			ReportElement elt = (ReportElement) Array.get(eltArray1, j);
			elt.setYY(elt.getY() + heightChange, true);//this is for resize purpose so no need to do snapping 
		}

		// Height changes through setHeight, so lock and snapping still apply to r itself.
		r.setHeight(r.getHeight() + heightChange);
	}

	/**
	 * Copies size, borders and border colour, but no position or text style.
	 */
	public void applyImageTemplate(ReportElement _elt) {
		this.setWidth(_elt.getWidth());
		this.setHeight(_elt.getHeight());
		this.setBorderThickness(_elt);
		this.borderColor = _elt.getBorderColor();
	}

	public void applyImageTemplateExceptBound(ReportElement _elt) {
		this.setBorderThickness(_elt);
		this.borderColor = _elt.getBorderColor();
	}

	/**
	 * Copies all four sides from elt in one step.
	 */
	public void setBorderThickness(ReportElement elt) {
		this.topBorder = elt.getTopBorder();
		this.rightBorder = elt.getRightBorder();
		this.bottomBorder = elt.getBottomBorder();
		this.leftBorder = elt.getLeftBorder();
	}

	/**
	 * Identity check on this element's script, then a recursive check of every security level.
	 */
	public boolean scriptReferenced(Script s) {
		if (this.scriptObj == s)
			return true;

		if (this.securityMap != null) {
			Enumeration<String> keys = this.securityMap.keys();
			while (keys.hasMoreElements()) {
				ReportElement level = this.securityMap.get(keys.nextElement());
				if (level.scriptReferenced(s)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Like scriptReferenced but ignores this element's own script.
	 */
	public boolean securityScriptReferenced(Script s) {

		if (this.securityMap != null) {
			Enumeration<String> keys = this.securityMap.keys();
			while (keys.hasMoreElements()) {
				ReportElement level = this.securityMap.get(keys.nextElement());
				if (level.scriptReferenced(s)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Clears only this element's script fields; security levels keep theirs.
	 */
	public void removeScriptReferenced(Script s) {
		if (this.scriptObj == s) {
			this.setScriptObj(null);
			this.setScriptName(null);
			this.setScript(null);
		}
	}

	/**
	 * Converts legacy script text into a Script named "script" plus the list size plus one, so a
	 * list of 2 yields "script3". The Script is appended to the shared list before parsing, and a
	 * parse failure is printed and swallowed, leaving the unparsed object in place.
	 */
	public void createScriptObject(Vector<Script> scripts) {
		if (this.scriptObj == null && this.script != null) {
			try {
				String name = "script" + (scripts.size() + 1);
				this.scriptObj = new Script(name, this.script);
				scripts.addElement(this.scriptObj);
				ByteArrayInputStream inputStream = new ByteArrayInputStream(this.script.getBytes("UTF-8"));
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream,
                                                               "UTF-8");
				NewScriptParser parser = new NewScriptParser(inputStreamReader);
				this.scriptObj.setScript(parser.parse(null, null, null, name,null));
			}catch(Throwable e){
				System.out.println(this.script);
				System.out.println(e);
			}
		}

		// Security levels are converted too, appending to the same list.
		if(this.securityMap != null) {
			Enumeration<String> keys =  this.securityMap.keys();
			while(keys.hasMoreElements()) {
				ReportElement level = this.securityMap.get(keys.nextElement());
				level.createScriptObject(scripts);				
			}
		}
	}

	/**
	 * Links the first script in the list whose name matches scriptName; setting i to the size ends
	 * the search.
	 */
	public void createScriptObjectFromName(Vector<Script> scripts) {
		if (this.scriptName != null) {
			Script s = null;
			for (int i = 0; i < scripts.size(); i++) {
				s = scripts.elementAt(i);
				if (this.scriptName.equals(s.getName())) {
					this.setScriptObj(s);
					i = scripts.size();
				}
			}
		}

		if (this.securityMap != null) {
			Enumeration<String> keys =  this.securityMap.keys();
			while(keys.hasMoreElements()) {
				ReportElement level = this.securityMap.get(keys.nextElement());
				level.createScriptObjectFromName(scripts);
			}
		}
	}

	public boolean isSnapToGrid() {
		return snapToGrid;
	}
	
	/**
	 * Sets the inch grid step and passes the metric step to QbUtil.setCM_UNIT; the metric flag is
	 * left as it was.
	 */
	public void setSnapToGrid(boolean snapToGrid, double stepSize, double cmStepSize) {
		this.snapToGrid = snapToGrid;
		this.inchGridSpace = stepSize;
		QbUtil.setCM_UNIT(cmStepSize);
	}

    /**
     * Updates only the step for the chosen unit: the inch step here, or the metric step through
     * QbUtil.
     */
    public void setSnapToGrid(boolean snapToGrid, boolean metric, double stepSize) {
        this.snapToGrid=snapToGrid;
        this.metric=metric;
        if(!metric){
        	this.inchGridSpace=stepSize;
        }else{
        	QbUtil.setCM_UNIT(stepSize);
        }
    }


	public void setInchGridSpace(double space) {
		this.inchGridSpace = space;
	}

	public boolean isVisible() {
		return this.visible;
	}

	public void setVisible(boolean b) {
		this.visible = b;
	}

	public boolean isSecurityLevelDefined() {
		if (this.securityMap == null || this.securityMap.size() == 0)
			return false;
		else
			return true;
	}

	/**
	 * The new level is a ReportCell copied from this element, so it shares this element's script
	 * object. It has no security map of its own.
	 */
	public ReportElement addSecurityLevel(String levelName) {
		if (levelName == null) return null;
		if (this.securityMap == null)
			this.securityMap = new Hashtable<String,ReportElement>();
		ReportElement newLevel = new ReportCell();
		newLevel.copy(this);
		newLevel.setSecurityMap(null);
		this.securityMap.put(levelName, newLevel);
		return newLevel;
	}

	public ReportElement getSecurityLevel(String levelName) {
		if (levelName == null || this.securityMap == null)
			return null;
		return this.securityMap.get(levelName);
	}

	public void removeSecurityLevel(String levelName) {
		if (levelName == null || this.securityMap == null)
			return;

		this.securityMap.remove(levelName);
	}

	/**
	 * Names come out in the Hashtable's enumeration order, which is not sorted.
	 */
	public String[] getSecurityLevels() {
		if (this.securityMap == null)
			return new String[0];
		Enumeration<String> keys = this.securityMap.keys();
		String[] ret = new String[this.securityMap.size()];
		int i = 0;
		while (keys.hasMoreElements()) {			
			ret[i] = keys.nextElement();
			i++;
		}
		return ret;
	}

	/**
	 * Collects each distinct script name used by the security levels, in enumeration order.
	 */
	public String[] getSecuredScripts() {
		if (this.securityMap == null)
			return new String[0];
		Enumeration<String> keys = this.securityMap.keys();
		Vector<String> ret = new Vector<String>();
		while (keys.hasMoreElements()) {
			ReportElement level = this.securityMap.get(keys.nextElement());
			if (level!=null && level.getScriptName()!=null && !ret.contains(level.getScriptName()))
				ret.addElement(level.getScriptName());
		}
		String[] scripts = new String[ret.size()];
		for(int i=0; i<ret.size(); i++){
			scripts[i] = ret.elementAt(i);
		}
		return scripts;
	}

	/**
	 * Copies level into the existing level of that name through copy, which also shares level's
	 * security map; unknown names and a missing map are ignored.
	 */
	public void setSecurityLevelProperties(String levelName, ReportElement level) {
		if (this.securityMap == null)
			return;

		ReportElement myLevel = this.getSecurityLevel(levelName);
		if (myLevel != null) {
			myLevel.copy(level);
		}
	}

	public void setSecurityMap(Hashtable<String, ReportElement> table) {
		this.securityMap = table;
	}

	protected Hashtable<String, ReportElement> getSecurityMap() {
		return this.securityMap;
	}

	/**
	 * Swaps visibility, the secured-script flag and the script fields with element; this element
	 * also takes element's shift flags, while element keeps its own. element's values are saved
	 * first because they are overwritten before this element takes them.
	 */
	public void switchSecurityProperties(ReportElement element) {
		if (element == null)
			return;
		boolean old_visible = element.isVisible();
		boolean old_securityTextScript = element.isSecurityTextScript();
		boolean old_shiftSecuredColX = element.isShiftSecuredColX();
		boolean old_shiftSecuredColXIncludeHeaderAndFooter = element.isShiftSecuredColXIncludeHeaderAndFooter();
		String old_script = element.getScript();
		String old_scriptName = element.getScriptName();
		Script old_scriptObj = element.getScriptObj();

		element.setVisible(this.isVisible());
		element.setSecurityTextScript(this.isSecurityTextScript());
		// getScript returns the Script object's text when one exists, so the plain field receives
		// that text.
		element.setScript(this.getScript());
		element.setScriptName(this.getScriptName());
		element.setScriptObj(this.getScriptObj());

		this.setVisible(old_visible);
		this.setSecurityTextScript(old_securityTextScript);
		this.setShiftSecuredColX(old_shiftSecuredColX);
		this.setShiftSecuredColXIncludeHeaderAndFooter(old_shiftSecuredColXIncludeHeaderAndFooter);
		this.setScript(old_script);
		this.setScriptName(old_scriptName);
		this.setScriptObj(old_scriptObj);
	}

	public void setBookmark(String bookmark) {
		this.bookmark = bookmark;
	}

	public String getBookmark() {
		return this.bookmark;
	}

	/**
	 * @return the z
	 */
	public int getZ() {
		return z;
	}

	/**
	 * @param z the z to set
	 */
	public void setZ(int z) {
		this.z = z < 0 ? 0 : z;
	}

	public void setDrawAgain(boolean b) {
		this.drawAgain = b;
	}

	public boolean isDrawAgain() {
		return this.drawAgain;
	}

	public double getDrawX() {
		return this.drawX;
	}

	public void setDrawX(double drawX) {
		this.drawX = drawX;
	}

	public double getDrawY() {
		return this.drawY;
	}

	public void setDrawY(double drawY) {
		this.drawY = drawY;
	}

	/**
	 * Allocates one slot per row, each set to -1 to mark a row with no recorded position; a
	 * negative nRow throws NegativeArraySizeException.
	 */
	public void newArrayY(int nRow) {
		this.arrayY = new double[nRow];
		for (int i = 0; i < nRow; i++)
			this.arrayY[i] = -1;
	}

	public void newArrayX(int nRow) {
		this.arrayX = new double[nRow];
		for (int i = 0; i < nRow; i++)
			this.arrayX[i] = -1;
	}

	/**
	 * Returns 0 when no array was allocated or the row lies past its end.
	 */
	public double getDrawY(int i) {
		if (this.arrayY == null || this.arrayY.length <= i)
			return 0;
		return this.arrayY[i];
	}

	public double getDrawX(int i) {
		if (this.arrayX == null || this.arrayX.length <= i)
			return 0;
		return this.arrayX[i];
	}

	/**
	 * Writes outside the allocated rows are ignored.
	 */
	public void setDrawY(int i, double y) {
		if (this.arrayY != null && this.arrayY.length > i)
			this.arrayY[i] = y;
	}

	public void setDrawX(int i, double x) {
		if (this.arrayX != null && this.arrayX.length > i)
			this.arrayX[i] = x;
	}

	/**
	 * Moves the level stored under oldName to newName, replacing any level already under newName;
	 * Hashtable rejects a null newName with NullPointerException.
	 */
	public void renameSecurityLevel(String oldName, String newName) {
		if (oldName == null || this.securityMap == null)
			return;

		Enumeration<String> keys = this.securityMap.keys();
		while (keys.hasMoreElements()) {
			String securityLevelName = keys.nextElement();
			if (securityLevelName.equals(oldName)) {
				ReportElement level = this.securityMap.get(oldName);
				this.removeSecurityLevel(oldName);
				this.securityMap.put(newName, level);
			}
		}
	}

	public double getRotateAngle() {
		return this.rotate_angle;
	}

	public void setRotateAngle(double rotate_angle) {
		this.setRotateAngle(rotate_angle, true);
	}

	/**
	 * Swaps width and height through the normal setters only when resizeCell is set and the angle
	 * changes by exactly 90: 0 to 90 swaps, 90 to -90 does not. copy, applyTemplate and both
	 * readers pass false.
	 */
	public void setRotateAngle(double rotate_angle, boolean resizeCell) {
		if (resizeCell && Math.abs(this.getRotateAngle()-rotate_angle)==90) {
			double w = this.getWidth();
			this.setWidth(this.getHeight());
			this.setHeight(w);
		}
		this.rotate_angle = rotate_angle;
	}

	public void setRoundCornerRadius(int roundCornerRadius) {
		this.roundCornerRadius = roundCornerRadius;
	}

	public int getRoundCornerRadius() {
		return this.roundCornerRadius;
	}
	
	/**
	 * Stores the caller's array itself, so later changes to that array show here.
	 */
	public void setRoundCornersArray(boolean roundCorners[]){
		this.roundCornersArray = roundCorners;
	}
	
	public boolean[] getRoundCornersArray(){
		return this.roundCornersArray;
	}

	/**
	 * Grids support round corners; images, lines and RTF objects do not; columns and cells do
	 * unless their data format type is 7, and a cell without a data format does; everything else
	 * does not.
	 */
	public static boolean doesElementSupportRoundCorners(ReportElement elt) {

		if (elt instanceof ReportGrid) {
			return true;
		} else if (elt instanceof ReportImage || elt instanceof ReportLine || elt instanceof ReportRTFObject) {
			return false;
		} else if (elt instanceof ReportColumn) {
			ReportColumn col = (ReportColumn) elt;
			return col.getDataFormat().getFormatType() != 7;
		} else if (elt instanceof ReportCell) {
			ReportCell cell = (ReportCell) elt;
			IFormat dataFormat = cell.getDataFormat();
			if (dataFormat != null) {
				return dataFormat.getFormatType() != 7;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * Returns a localized label through LanguageEncoder; codes without their own case, including
	 * COLUMN, SECTION, TABLE, SUBREPORT, RTFOBJECT and NONE, all get the column label.
	 */
	public static String getElementTypeName(int elementType) {
		String elTypeName = null;
		switch (elementType) {
		case ReportElement.CHART:
			elTypeName = LanguageEncoder.getText("Chart");
			break;
		case ReportElement.GRID:
			elTypeName = LanguageEncoder.getText("Rectangle");
			break;
		case ReportElement.LINE:
			elTypeName = LanguageEncoder.getText("Line");
			break;
		case ReportElement.IMAGE:
			elTypeName = LanguageEncoder.getText("Image");
			break;
		case ReportElement.LABEL:
			elTypeName = LanguageEncoder.getText("Label");
			break;
		case ReportElement.FORMULA:
			elTypeName = LanguageEncoder.getText("Formula");
			break;
		case ReportElement.TABLEOFCONTENTS:
			elTypeName = LanguageEncoder.getText("Table of Contents");
			break;
		case ReportElement.COLUMNHEADER:
			elTypeName = LanguageEncoder.getText("Column Header");
			break;
		case ReportElement.TITLE:
			elTypeName = LanguageEncoder.getText("Report Title");
			break;
		default:
			elTypeName = LanguageEncoder.getText("Column");
			break;
		}
		return elTypeName;
	}

	/**
	 * As in the matching setter, any side not RIGHT, BOTTOM or LEFT reads the top thickness.
	 */
	public int getBorder(BorderSide borderSide) {
		switch (borderSide) {
			case RIGHT:
				return rightBorder;
			case BOTTOM:
				return bottomBorder;
			case LEFT:
				return leftBorder;
			default:
				return topBorder;
		}
	}

	public int getTopBorder() {
		return topBorder;
	}

	public void setTopBorder(int topBorder) {
		this.topBorder = topBorder;
	}

	public int getBottomBorder() {
		return bottomBorder;
	}

	public void setBottomBorder(int bottomBorder) {
		this.bottomBorder = bottomBorder;
	}

	public int getLeftBorder() {
		return leftBorder;
	}

	public void setLeftBorder(int leftBorder) {
		this.leftBorder = leftBorder;
	}

	public int getRightBorder() {
		return rightBorder;
	}

	public void setRightBorder(int rightBorder) {
		this.rightBorder = rightBorder;
	}

	/**
	 * True when any side has a positive thickness; zero or negative values count as no border.
	 */
	public boolean hasBorder() {
		return topBorder > 0 || rightBorder > 0 || bottomBorder > 0
				|| leftBorder > 0;
	}
}
