/*
 * Holds a dashboard's layout and display settings (moving, resizing, header, toolbar, margins,
 * grid snapping, chart and report effects, auto-refresh) and converts them to and from two text
 * forms. One form is a semicolon-delimited string of Key:value pairs, read by the String
 * constructor and written by toSpecString. The other is a JSONObject whose keys are the same names
 * with the first letter lowercased, read by the JSONObject constructor and written by
 * toJSONObject. The two readers differ: a spec string changes only the keys it names, while a JSON
 * object reassigns every field. Getters and setters read and change fields between conversions.
 */
package sellerio.dashboard3.components;

import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardOptions {
	/**
	 * Each name is the key parseSpecString looks for in a spec string and, passed through lower,
	 * the JSON key, e.g. CanResize becomes canResize.
	 */
	public final static String ATTR_NAME_CANRESIZE="CanResize";
	public final static String ATTR_NAME_CANMOVE="CanMove";
	public final static String ATTR_NAME_SHOWTOOLBAR="ShowToolbar";
	public final static String ATTR_NAME_SHOWHEADER="ShowHeader";
	public final static String ATTR_NAME_HEADERSPACEOPTION="HeaderSpaceOption";
	public final static String ATTR_NAME_RPTSINGLEPAGE="RptSinglePage";
	public final static String ATTR_NAME_USEORIGSIZE="UseOrigSize";
	public final static String ATTR_NAME_USEORIGMARGIN="UseOrigMargin";
	public final static String ATTR_NAME_CUSTMARGIN="CustMargin";
	public final static String ATTR_NAME_SNAPTOGRID="SnapToGrid";
	public final static String ATTR_NAME_FLASHCHART="FlashChart";
	public final static String ATTR_NAME_FLASHCHARTANIM="FlashChartAnim";
	public final static String ATTR_NAME_RPTEXPANDCOLLAPSE="RptExpandCollapse";
	public final static String ATTR_NAME_RPTEXPANDCOLLAPSEANIM="RptExpandCollapseAnim";
	public final static String ATTR_NAME_AUTOREFRESH="AutoRefresh";
	public final static String ATTR_NAME_REFRESHINTERVAL="RefreshInterval";
	public final static String ATTR_NAME_SHOWBORDERFORDASHBOARDCOMPONENTS="ShowBorderForDashboardComponents";
	public final static String ATTR_NAME_TRANSPARENTBACKGROUNDFORREPORTSCHARTS="TransparentBackgroundForReportsCharts";
	public final static String ATTR_NAME_MAXIMIZEONDOUBLETAP="MaximizeOnDoubleTap";
	
	/**
	 * These initial values survive only on the spec-string path, where keys left out of the string
	 * keep them; setAttrFromJSONObject assigns every field.
	 */
	private boolean canResize=true;
	private boolean canMove=true;
	private boolean showToolbar=true;
	private boolean showHeader=true;
	/**
	 * Stored as given with no check against a set of allowed values; a spec entry with no value
	 * sets it to an empty string.
	 */
	private String headerSpaceOption="moveUp";
	private boolean rptSinglePage=false;
	private boolean useOrigSize=true;
	private boolean useOrigMargin=true;
	/**
	 * Read with Double.parseDouble from a spec string, so a missing or non-numeric value there
	 * throws NumberFormatException; from JSON a missing key yields -1.
	 */
	private double custMargin=0.2;
	private boolean snapToGrid=true;
	private boolean flashChart=false;
	private boolean flashChartAnim=false;
	private boolean rptExpandCollapse=false;
	private boolean rptExpandCollapseAnim=false;
	private boolean autorefresh=false;
	/**
	 * Parsed with Integer.parseInt from a spec string, so "90" gives 90 while "90.5" or an empty
	 * value throws NumberFormatException; from JSON a missing key yields 0.
	 */
	private int refreshInterval=60;
	private boolean showBorderForDashboardComponents=true;
	private boolean transparentBackgroundforReportCharts=false;
	private boolean maximizeOnDoubleTap=true;

	/**
	 * Starts from the field defaults and overrides only the keys present in specStr, e.g.
	 * "CanMove:false;RefreshInterval:30" leaves every other field at its initial value.
	 */
	public DashboardOptions(String specStr) {
		parseSpecString(specStr);
	}
	
	/**
	 * Unlike the String constructor, this one overwrites every field from jObj, so field defaults
	 * do not carry over.
	 */
	public DashboardOptions(JSONObject jObj) {
		setAttrFromJSONObject(jObj);
	}


	
	/**
	 * Unknown keys are ignored, and a later pair for the same key overwrites an earlier one
	 * because pairs are applied in order.
	 */
	private void parseSpecString(String str) {
		//parse semicolon delimited key:value pairs
		StringTokenizer st = new StringTokenizer(str, ";");
		while (st.hasMoreTokens()) {
			String pair=st.nextToken();
			// Only the first two colon-separated pieces count: "HeaderSpaceOption:a:b" yields
			// value "a".
			StringTokenizer pairSt = new StringTokenizer(pair,":");
			String key=pairSt.nextToken();
			String value="";
			if (pairSt.hasMoreTokens())
				value=pairSt.nextToken();
			// Computed for every pair, so any value other than "true" in any letter case,
			// including "yes", "1" or an empty value, sets a boolean field to false.
			boolean boolValue=value.equalsIgnoreCase("true");
			// Keys are compared ignoring case, so "canmove:TRUE" sets canMove to true.
			if (key.equalsIgnoreCase(ATTR_NAME_CANMOVE)) 
					  canMove=boolValue;
			else if (key.equalsIgnoreCase(ATTR_NAME_CANRESIZE)) 
				  canResize=boolValue;
			else if (key.equalsIgnoreCase(ATTR_NAME_SHOWHEADER)) 
				  showHeader=boolValue;
			else if (key.equalsIgnoreCase(ATTR_NAME_HEADERSPACEOPTION)) 
				  headerSpaceOption=value;
			else if (key.equalsIgnoreCase(ATTR_NAME_SHOWTOOLBAR)) 
			      showToolbar=boolValue;
			else if (key.equalsIgnoreCase(ATTR_NAME_RPTSINGLEPAGE)) 
				  rptSinglePage=boolValue;	
			else if (key.equalsIgnoreCase(ATTR_NAME_USEORIGMARGIN)) 
				  useOrigMargin=boolValue;	
			else if (key.equalsIgnoreCase(ATTR_NAME_CUSTMARGIN)) 
				  custMargin=Double.parseDouble(value);
			else if (key.equals(ATTR_NAME_USEORIGSIZE)) 
				  useOrigSize=boolValue;	
			else if (key.equalsIgnoreCase(ATTR_NAME_SNAPTOGRID)) 
				  snapToGrid=boolValue;
			else if (key.equalsIgnoreCase(ATTR_NAME_FLASHCHART)) 
				  flashChart=boolValue;
			else if (key.equalsIgnoreCase(ATTR_NAME_FLASHCHARTANIM)) 
				  flashChartAnim=boolValue;
			else if (key.equalsIgnoreCase(ATTR_NAME_RPTEXPANDCOLLAPSE)) 
					rptExpandCollapse=boolValue;
			else if (key.equalsIgnoreCase(ATTR_NAME_RPTEXPANDCOLLAPSEANIM)) 
					rptExpandCollapseAnim=boolValue;
			else if (key.equalsIgnoreCase(ATTR_NAME_AUTOREFRESH)) 
					autorefresh=boolValue;
			else if (key.equalsIgnoreCase(ATTR_NAME_REFRESHINTERVAL)) 
					refreshInterval=Integer.parseInt(value);
			else if (key.equalsIgnoreCase(ATTR_NAME_SHOWBORDERFORDASHBOARDCOMPONENTS)) 
					showBorderForDashboardComponents=boolValue;
			else if (key.equalsIgnoreCase(ATTR_NAME_TRANSPARENTBACKGROUNDFORREPORTSCHARTS)) 
					transparentBackgroundforReportCharts=boolValue;
			else if (key.equalsIgnoreCase(ATTR_NAME_MAXIMIZEONDOUBLETAP)) 
				  maximizeOnDoubleTap=boolValue;
		}
	}
	
	/**
	 * The opt getters return a fallback on a missing key instead of throwing: false for booleans,
	 * an empty string for headerSpaceOption, 0 for refreshInterval and the explicit -1 for
	 * custMargin. A JSON object with no keys therefore leaves canMove false although its field
	 * default is true.
	 */
	private void setAttrFromJSONObject(JSONObject jObj) {
		canMove=jObj.optBoolean(lower(ATTR_NAME_CANMOVE));
		canResize=jObj.optBoolean(lower(ATTR_NAME_CANRESIZE));
		flashChart=jObj.optBoolean(lower(ATTR_NAME_FLASHCHART));
		flashChartAnim=jObj.optBoolean(lower(ATTR_NAME_FLASHCHARTANIM));
		rptSinglePage=jObj.optBoolean(lower(ATTR_NAME_RPTSINGLEPAGE));
		showHeader=jObj.optBoolean(lower(ATTR_NAME_SHOWHEADER));
		headerSpaceOption=jObj.optString(lower(ATTR_NAME_HEADERSPACEOPTION));
		showToolbar=jObj.optBoolean(lower(ATTR_NAME_SHOWTOOLBAR));
		snapToGrid=jObj.optBoolean(lower(ATTR_NAME_SNAPTOGRID));
		useOrigMargin=jObj.optBoolean(lower(ATTR_NAME_USEORIGMARGIN));
		custMargin=jObj.optDouble(lower(ATTR_NAME_CUSTMARGIN),-1);
		useOrigSize=jObj.optBoolean(lower(ATTR_NAME_USEORIGSIZE));
		rptExpandCollapse=jObj.optBoolean(lower(ATTR_NAME_RPTEXPANDCOLLAPSE));
		rptExpandCollapseAnim=jObj.optBoolean(lower(ATTR_NAME_RPTEXPANDCOLLAPSEANIM));
		autorefresh=jObj.optBoolean(lower(ATTR_NAME_AUTOREFRESH));
		refreshInterval=jObj.optInt(lower(ATTR_NAME_REFRESHINTERVAL));
		showBorderForDashboardComponents=jObj.optBoolean(lower(ATTR_NAME_SHOWBORDERFORDASHBOARDCOMPONENTS));
		transparentBackgroundforReportCharts=jObj.optBoolean(lower(ATTR_NAME_TRANSPARENTBACKGROUNDFORREPORTSCHARTS));
		maximizeOnDoubleTap=jObj.optBoolean(lower(ATTR_NAME_MAXIMIZEONDOUBLETAP));
	}
	
	
	/**
	 * Writes all nineteen keys in a fixed order. Fed back to the String constructor, the result
	 * restores the same values as long as headerSpaceOption contains no semicolon or colon. With
	 * defaults it starts "CanMove:true;CanResize:true;ShowHeader:true;HeaderSpaceOption:moveUp".
	 * The key literals here repeat the ATTR_NAME constants and must stay equal to them for that
	 * round trip.
	 */
	public String toSpecString() {
		StringBuffer buf= new StringBuffer();
		buf.append("CanMove:" + canMove);
		buf.append(";CanResize:" + canResize);
		buf.append(";ShowHeader:" + showHeader);
		buf.append(";HeaderSpaceOption:" + headerSpaceOption);
		buf.append(";ShowToolbar:" + showToolbar);
		buf.append(";RptSinglePage:" + rptSinglePage);
		buf.append(";UseOrigMargin:" + useOrigMargin);
		// custMargin is printed by Double.toString, e.g. 0.2 as "0.2", which Double.parseDouble
		// reads back.
		buf.append(";CustMargin:" + custMargin);
		buf.append(";UseOrigSize:" + useOrigSize);
		buf.append(";SnapToGrid:" + snapToGrid);
		buf.append(";FlashChart:" + flashChart);
		buf.append(";FlashChartAnim:" + flashChartAnim);
		buf.append(";RptExpandCollapse:" + rptExpandCollapse);
		buf.append(";RptExpandCollapseAnim:" + rptExpandCollapseAnim);
		buf.append(";AutoRefresh:" + autorefresh);
		buf.append(";RefreshInterval:" + refreshInterval);
		buf.append(";ShowBorderForDashboardComponents:" + showBorderForDashboardComponents);
		buf.append(";TransparentBackgroundForReportsCharts:" + transparentBackgroundforReportCharts);
		buf.append(";MaximizeOnDoubleTap:" + maximizeOnDoubleTap);
		return buf.toString();
	}
	
	
	/**
	 * Uses the same lowercased keys that setAttrFromJSONObject reads, so passing the result to the
	 * JSONObject constructor restores these fields.
	 */
	public JSONObject toJSONObject() {
		JSONObject jObj= new JSONObject();
		try {
			jObj.put(lower(ATTR_NAME_CANMOVE),canMove);
			jObj.put(lower(ATTR_NAME_CANRESIZE),canResize);
			jObj.put(lower(ATTR_NAME_SHOWHEADER),showHeader);
			jObj.put(lower(ATTR_NAME_HEADERSPACEOPTION),headerSpaceOption);
			jObj.put(lower(ATTR_NAME_SHOWTOOLBAR),showToolbar);
			jObj.put(lower(ATTR_NAME_RPTSINGLEPAGE),rptSinglePage);
			jObj.put(lower(ATTR_NAME_USEORIGMARGIN),useOrigMargin);
			jObj.put(lower(ATTR_NAME_CUSTMARGIN),custMargin);
			jObj.put(lower(ATTR_NAME_USEORIGSIZE),useOrigSize);
			jObj.put(lower(ATTR_NAME_SNAPTOGRID),snapToGrid);
			jObj.put(lower(ATTR_NAME_FLASHCHART),flashChart);
			jObj.put(lower(ATTR_NAME_FLASHCHARTANIM),flashChartAnim);
			jObj.put(lower(ATTR_NAME_RPTEXPANDCOLLAPSE),rptExpandCollapse);
			jObj.put(lower(ATTR_NAME_RPTEXPANDCOLLAPSEANIM),rptExpandCollapseAnim);
			jObj.put(lower(ATTR_NAME_AUTOREFRESH),autorefresh);
			jObj.put(lower(ATTR_NAME_REFRESHINTERVAL),refreshInterval);
			jObj.put(lower(ATTR_NAME_SHOWBORDERFORDASHBOARDCOMPONENTS),showBorderForDashboardComponents);
			jObj.put(lower(ATTR_NAME_TRANSPARENTBACKGROUNDFORREPORTSCHARTS),transparentBackgroundforReportCharts);
			jObj.put(lower(ATTR_NAME_MAXIMIZEONDOUBLETAP),maximizeOnDoubleTap);
		}catch(JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}
	
	/**
	 * Lowercases only the first character, e.g. "ShowToolbar" becomes "showToolbar"; an empty
	 * argument would throw, but only the non-empty constants are passed.
	 */
	private String lower(String str) {
		return str.substring(0,1).toLowerCase()+str.substring(1);
	}
	
	/**
	 * @return the canResize
	 */
	public boolean isCanResize() {
		return canResize;
	}
	/**
	 * @param canResize the canResize to set
	 */
	public void setCanResize(boolean canResize) {
		this.canResize = canResize;
	}
	/**
	 * @return the canMove
	 */
	public boolean isCanMove() {
		return canMove;
	}
	/**
	 * @param canMove the canMove to set
	 */
	public void setCanMove(boolean canMove) {
		this.canMove = canMove;
	}
	/**
	 * @return the showToolbar
	 */
	public boolean isShowToolbar() {
		return showToolbar;
	}
	/**
	 * @param showToolbar the showToolbar to set
	 */
	public void setShowToolbar(boolean showToolbar) {
		this.showToolbar = showToolbar;
	}
	/**
	 * @return the showHeader
	 */
	public boolean isShowHeader() {
		return showHeader;
	}
	/**
	 * @param showHeader the showHeader to set
	 */
	public void setShowHeader(boolean showHeader) {
		this.showHeader = showHeader;
	}
	/**
	 * @return the rptSinglePage
	 */
	public boolean isRptSinglePage() {
		return rptSinglePage;
	}
	/**
	 * @param rptSinglePage the rptSinglePage to set
	 */
	public void setRptSinglePage(boolean rptSinglePage) {
		this.rptSinglePage = rptSinglePage;
	}
	/**
	 * @return the useOrigSize
	 */
	public boolean isUseOrigSize() {
		return useOrigSize;
	}
	/**
	 * @param useOrigSize the useOrigSize to set
	 */
	public void setUseOrigSize(boolean useOrigSize) {
		this.useOrigSize = useOrigSize;
	}
	/**
	 * @return the useOrigMargin
	 */
	public boolean isUseOrigMargin() {
		return useOrigMargin;
	}
	/**
	 * @param useOrigMargin the useOrigMargin to set
	 */
	public void setUseOrigMargin(boolean useOrigMargin) {
		this.useOrigMargin = useOrigMargin;
	}
	/**
	 * @return the snapToGrid
	 */
	public boolean isSnapToGrid() {
		return snapToGrid;
	}
	/**
	 * @param snapToGrid the snapToGrid to set
	 */
	public void setSnapToGrid(boolean snapToGrid) {
		this.snapToGrid = snapToGrid;
	}
	/**
	 * @return the flashChart
	 */
	public boolean isFlashChart() {
		return flashChart;
	}
	/**
	 * @param flashChart the flashChart to set
	 */
	public void setFlashChart(boolean flashChart) {
		this.flashChart = flashChart;
	}
	/**
	 * @return the flashChartAnim
	 */
	public boolean isFlashChartAnim() {
		return flashChartAnim;
	}
	/**
	 * @param flashChartAnim the flashChartAnim to set
	 */
	public void setFlashChartAnim(boolean flashChartAnim) {
		this.flashChartAnim = flashChartAnim;
	}

	/**
	 * @return the headerSpaceOption
	 */
	public String getHeaderSpaceOption() {
		// Can be an empty string after JSON construction when the key is absent.
		return headerSpaceOption;
	}

	/**
	 * @param headerSpaceOption the headerSpaceOption to set
	 */
	public void setHeaderSpaceOption(String headerSpaceOption) {
		this.headerSpaceOption = headerSpaceOption;
	}

	/**
	 * @return the custMargin
	 */
	public double getCustMargin() {
		// May be -1 after JSON construction when the custMargin key is absent; neither the setter
		// nor the readers check the range.
		return custMargin;
	}

	/**
	 * @param custMargin the custMargin to set
	 */
	public void setCustMargin(double custMargin) {
		this.custMargin = custMargin;
	}

	/**
	 * @return the rptExpandCollapse
	 */
	public boolean isRptExpandCollapse() {
		return rptExpandCollapse;
	}

	/**
	 * @param rptExpandCollapse the rptExpandCollapse to set
	 */
	public void setRptExpandCollapse(boolean rptExpandCollapse) {
		this.rptExpandCollapse = rptExpandCollapse;
	}

	/**
	 * @return the rptExpandCollapseAnim
	 */
	public boolean isRptExpandCollapseAnim() {
		return rptExpandCollapseAnim;
	}

	/**
	 * @param rptExpandCollapseAnim the rptExpandCollapseAnim to set
	 */
	public void setRptExpandCollapseAnim(boolean rptExpandCollapseAnim) {
		this.rptExpandCollapseAnim = rptExpandCollapseAnim;
	}
	
	
}
