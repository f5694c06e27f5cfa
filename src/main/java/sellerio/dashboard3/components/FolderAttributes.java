/*
 * Holds a dashboard folder's position, size, tab layout settings, template list and its two tab
 * styles, and converts them between two text forms: a flat "key:value;" spec string and a nested
 * JSON object. Each constructor fills the fields from one form, and either serializer can then
 * write either form, so data read as JSON can be written out as a spec string and back again.
 * Styling for the active and the inactive tab is delegated to two FolderTabStyle instances, which
 * read from and write into the same spec string as the folder keys.
 */
package sellerio.dashboard3.components;

import java.util.StringTokenizer;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sellerio.dashboard3.api.DashboardUtil;

public class FolderAttributes {
	public static final String ATTR_NAME_JSON_ID = "id";
	public static final String ATTR_NAME_POSITION = "position";
	public static final String ATTR_NAME_TOP = "top";
	public static final String ATTR_NAME_LEFT = "left";
	public static final String ATTR_NAME_SIZE = "size";
	public static final String ATTR_NAME_WIDTH = "width";
	public static final String ATTR_NAME_HEIGHT = "height";
	
	public static final String ATTR_NAME_TABATTR = "tabAttr";
	public static final String ATTR_NAME_MAXTABNAMELENGTH = "maxTabNameLength";
	public static final String ATTR_NAME_TABWIDTH = "tabWidth";
	public static final String ATTR_NAME_SPACING = "spacing";
	public static final String ATTR_NAME_PADDING = "padding";
	public static final String ATTR_NAME_OUTBOUNDSTYLE = "outBoundStyle";
	public static final String ATTR_NAME_TABSTYLE = "tabStyle";
	
	public static final String ATTR_NAME_ACTIVE = "active";
	public static final String ATTR_NAME_INACTIVE = "inactive";
	
	public static final String ATTR_NAME_TEMPLATELIST = "templateList";
	public static final String ATTR_NAME_ACTIVETEMPLATEINDEX = "activeTemplateIndex";
	
	//folder positioning attributes
	public static final String ATTR_NAME_SPEC_FOLDERID = "folderID";
	public static final String ATTR_NAME_SPEC_FOLDERLEFT = "folderLeft";
	public static final String ATTR_NAME_SPEC_FOLDERTOP = "folderTop";
	public static final String ATTR_NAME_SPEC_FOLDERWIDTH = "folderWidth";
	public static final String ATTR_NAME_SPEC_FOLDERHEIGHT = "folderHeight";
	
	private String folderID;
	/**
	 * Starts empty so both serializers can iterate it even when no template list was read; the
	 * getter and setter hand the array reference over without copying.
	 */
	private String[] templateList = new String[0];
	private int top;
	private int left;
	private int width;
	private int height;
	private int maxTabNameLength;
	private int tabWidth;
	private int spacing;
	private int padding;
	/**
	 * These two defaults survive only on the spec-string path when the key is absent; the JSON
	 * path always overwrites them, with an empty string and 0 when tabAttr lacks the keys.
	 */
	private String outBoundStyle = "tile";
	private int tabStyle = 1;
	/**
	 * Both are set by the spec-string constructor; on the JSON path each stays null when its
	 * object is absent, yet both serializers dereference them, so they must be set before
	 * serializing.
	 */
	private FolderTabStyle activeTabStyle;
	private FolderTabStyle inactiveTabStyle;
	
	public FolderAttributes(String specStr) {
		setAttrFromSpecString(specStr);
	}
	
	public FolderAttributes(JSONObject jObj) {
		setAttrFromJSONObject(jObj);
	}
	
	/**
	 * Splits the spec on ";" and each entry on ":", assigning recognised keys and ignoring the
	 * rest; a repeated key overwrites the earlier value. An entry must yield exactly two ":"
	 * tokens, so "templateList:" with an empty value, or a value containing ":", is skipped and
	 * the field keeps its prior value.
	 */
	private void setAttrFromSpecString(String specStr) {
		StringTokenizer st = new StringTokenizer(specStr, ";");
		while (st.hasMoreTokens()) {
			String attr = st.nextToken();
			StringTokenizer attrST = new StringTokenizer(attr, ":");
			if (attrST.countTokens() != 2) continue;
			String key = attrST.nextToken();
			String val = attrST.nextToken();
			if (key.equals(ATTR_NAME_SPEC_FOLDERID)) {
				this.folderID = val;
			} else if (key.equals(ATTR_NAME_SPEC_FOLDERTOP)) {
				this.top = DashboardUtil.getIntFromPX(val);
			} else if (key.equals(ATTR_NAME_SPEC_FOLDERLEFT)) {
				this.left = DashboardUtil.getIntFromPX(val);
			} else if (key.equals(ATTR_NAME_SPEC_FOLDERWIDTH)) {
				this.width = DashboardUtil.getIntFromPX(val);
			} else if (key.equals(ATTR_NAME_SPEC_FOLDERHEIGHT)) {
				this.height = DashboardUtil.getIntFromPX(val);
			} else if (key.equals(ATTR_NAME_MAXTABNAMELENGTH)) {
				this.maxTabNameLength = DashboardUtil.getInteger(val, 10);
			} else if (key.equals(ATTR_NAME_TABWIDTH)) {
				this.tabWidth = DashboardUtil.getIntFromPX(val);
			} else if (key.equals(ATTR_NAME_PADDING)) {
				this.padding = DashboardUtil.getIntFromPX(val);
			} else if (key.equals(ATTR_NAME_SPACING)) {
				this.spacing = DashboardUtil.getIntFromPX(val);
			} else if (key.equals(ATTR_NAME_OUTBOUNDSTYLE)) {
				this.outBoundStyle = val;
			} else if (key.equals(ATTR_NAME_TABSTYLE)) {
				this.tabStyle = DashboardUtil.getInteger(val, 1);
			} else if (key.equals(ATTR_NAME_TEMPLATELIST)) {
				this.setTemplateListFromSpecString(val);
			}
		}
		
		// The whole spec string, not only the unrecognised entries, goes to both tab styles; each
		// picks out its own keys (textColor or activeBGColor for active, inactiveTextColor or
		// inactiveBGColor for inactive) and ignores the folder keys.
		this.activeTabStyle = new FolderTabStyle(specStr, true);
		this.inactiveTabStyle = new FolderTabStyle(specStr, false);
	}
	
	/**
	 * templateList, position, size and tabAttr are dereferenced without null checks, so all four
	 * must be present; missing numbers inside them become 0 through optInt, and a missing id
	 * becomes an empty string.
	 */
	private void setAttrFromJSONObject(JSONObject jObj) {
		this.folderID = jObj.optString(ATTR_NAME_JSON_ID);
		
		JSONArray templateListJA = jObj.optJSONArray(ATTR_NAME_TEMPLATELIST);
		this.templateList = new String[templateListJA.length()];
		for (int i = 0 ; i < templateListJA.length() ; i++) {
			this.templateList[i] = templateListJA.optString(i);
		}
		
		JSONObject positionJO = jObj.optJSONObject(ATTR_NAME_POSITION);
		this.top = positionJO.optInt(ATTR_NAME_TOP);
		this.left = positionJO.optInt(ATTR_NAME_LEFT);
		
		JSONObject sizeJO = jObj.optJSONObject(ATTR_NAME_SIZE);
		this.width = sizeJO.optInt(ATTR_NAME_WIDTH);
		this.height = sizeJO.optInt(ATTR_NAME_HEIGHT);
		
		JSONObject tabAttrJO = jObj.optJSONObject(ATTR_NAME_TABATTR);
		// The tab width is read from "width" inside tabAttr, the same key name the size object
		// uses for the folder width.
		this.tabWidth = tabAttrJO.optInt(ATTR_NAME_WIDTH);
		this.maxTabNameLength = tabAttrJO.optInt(ATTR_NAME_MAXTABNAMELENGTH);
		this.spacing = tabAttrJO.optInt(ATTR_NAME_SPACING);
		this.padding = tabAttrJO.optInt(ATTR_NAME_PADDING);
		this.outBoundStyle = tabAttrJO.optString(ATTR_NAME_OUTBOUNDSTYLE);
		this.tabStyle = tabAttrJO.optInt(ATTR_NAME_TABSTYLE);
		
		// The tab styles are optional here: if either object is missing, the matching field keeps
		// its value, which is null for a new instance.
		JSONObject activeJO = jObj.optJSONObject(ATTR_NAME_ACTIVE);
		if (activeJO != null) this.activeTabStyle = new FolderTabStyle(activeJO, true);
		
		JSONObject inactiveJO = jObj.optJSONObject(ATTR_NAME_INACTIVE);
		if (inactiveJO != null) this.inactiveTabStyle = new FolderTabStyle(inactiveJO, false);
	}
	
	/**
	 * StringTokenizer never returns empty tokens, so "a^^b" yields two entries and a value made
	 * only of "^" yields an empty array.
	 */
	private void setTemplateListFromSpecString(String specStr) {
		StringTokenizer st = new StringTokenizer(specStr, "^");
		Vector<String> vect = new Vector<String>();
		while (st.hasMoreTokens()) {
			String s = st.nextToken();
			if (s == null || s.length() <= 0) continue;
			vect.add(s);
		}
		
		this.templateList = new String[vect.size()];
		for (int i = 0 ; i < vect.size() ; i++) {
			this.templateList[i] = vect.elementAt(i);
		}
	}
	
	/**
	 * The active template index is always written as 0. A JSONException is swallowed, leaving whatever was put before it.
	 */
	public JSONObject toJSONObject() {
		JSONObject jObj = new JSONObject();
		try {
			// A null folderID leaves out the id key, because JSONObject.put removes a key given
			// null; reading that back through optString gives an empty string.
			jObj.put(ATTR_NAME_JSON_ID, this.folderID);
			jObj.put(ATTR_NAME_ACTIVETEMPLATEINDEX, 0);
			
			JSONArray templateJA = new JSONArray();
			for (String element : this.templateList) templateJA.put(element);
			jObj.put(ATTR_NAME_TEMPLATELIST, templateJA);
			
			JSONObject posJO = new JSONObject();
			posJO.put(ATTR_NAME_TOP, this.top);
			posJO.put(ATTR_NAME_LEFT, this.left);
			jObj.put(ATTR_NAME_POSITION, posJO);
			
			JSONObject sizeJO = new JSONObject();
			sizeJO.put(ATTR_NAME_WIDTH, this.width);
			sizeJO.put(ATTR_NAME_HEIGHT, this.height);
			jObj.put(ATTR_NAME_SIZE, sizeJO);
			
			JSONObject tabAttrJO = new JSONObject();
			tabAttrJO.put(ATTR_NAME_MAXTABNAMELENGTH, this.maxTabNameLength);
			tabAttrJO.put(ATTR_NAME_WIDTH, this.tabWidth);
			tabAttrJO.put(ATTR_NAME_SPACING, this.spacing);
			tabAttrJO.put(ATTR_NAME_PADDING, this.padding);
			tabAttrJO.put(ATTR_NAME_OUTBOUNDSTYLE, this.outBoundStyle);
			tabAttrJO.put(ATTR_NAME_TABSTYLE, this.tabStyle);
			jObj.put(ATTR_NAME_TABATTR, tabAttrJO);
			
			// Both tab styles must be non-null here; a null style raises a NullPointerException,
			// which the JSONException catch below does not handle.
			JSONObject activeJO = this.activeTabStyle.toJSONObject();
			jObj.put(ATTR_NAME_ACTIVE, activeJO);
			
			JSONObject inactiveJO = this.inactiveTabStyle.toJSONObject();
			jObj.put(ATTR_NAME_INACTIVE, inactiveJO);
			
		} catch (JSONException e) {}
		
		return jObj;
	}
	
	/**
	 * Writes the form setAttrFromSpecString reads, with "px" after the pixel values and none after
	 * maxTabNameLength, outBoundStyle and tabStyle. A null folderID is written as the text "null"
	 * and reads back as that string.
	 */
	public String toSpecString() {
		StringBuffer buf = new StringBuffer();
		buf.append(ATTR_NAME_SPEC_FOLDERID + ":" + this.folderID + ";");
		buf.append(ATTR_NAME_SPEC_FOLDERTOP + ":" + this.top + "px;");
		buf.append(ATTR_NAME_SPEC_FOLDERLEFT + ":" + this.left + "px;");
		buf.append(ATTR_NAME_SPEC_FOLDERWIDTH + ":" + this.width + "px;");
		buf.append(ATTR_NAME_SPEC_FOLDERHEIGHT + ":" + this.height + "px;");
		
		StringBuffer templateListBuf = new StringBuffer();
		// Joins with "^" without a trailing separator, so {"a","b"} gives "a^b". An empty list
		// gives "templateList:;", which the parser skips, leaving the list empty on reading back.
		for (int i = 0 ; i < this.templateList.length ; i++) {
			if (i > 0) templateListBuf.append("^");
			templateListBuf.append(this.templateList[i]);
		}
		buf.append(ATTR_NAME_TEMPLATELIST + ":" + templateListBuf.toString() + ";");
		
		buf.append(ATTR_NAME_TABWIDTH + ":" + this.tabWidth + "px;");
		buf.append(ATTR_NAME_MAXTABNAMELENGTH + ":" + this.maxTabNameLength + ";");
		buf.append(ATTR_NAME_PADDING + ":" + this.padding + "px;");
		buf.append(ATTR_NAME_SPACING + ":" + this.spacing + "px;");
		
		buf.append(ATTR_NAME_OUTBOUNDSTYLE + ":" + this.outBoundStyle + ";");
		buf.append(ATTR_NAME_TABSTYLE + ":" + this.tabStyle + ";");
		
		String activeSpec = this.activeTabStyle.toSpecString();
		// The tab style specs come last; the active one is followed by ";" as a separator and the
		// whole string ends without one. Their keys differ from the folder keys and from each
		// other, so reparsing separates them again.
		buf.append(activeSpec + ";");
		
		String inactiveSpec = this.inactiveTabStyle.toSpecString();
		buf.append(inactiveSpec);
		
		return buf.toString();
	}

	public String[] getTemplateList() {
		return templateList;
	}

	/**
	 * Stores the reference as given; a null array would break both serializers, which iterate it.
	 */
	public void setTemplateList(String[] templateList) {
		this.templateList = templateList;
	}

	public String getFolderID() {
		return folderID;
	}

	public void setFolderID(String folderID) {
		this.folderID = folderID;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getMaxTabNameLength() {
		return maxTabNameLength;
	}

	public void setMaxTabNameLength(int maxTabNameLength) {
		this.maxTabNameLength = maxTabNameLength;
	}

	public int getTabWidth() {
		return tabWidth;
	}

	public void setTabWidth(int tabWidth) {
		this.tabWidth = tabWidth;
	}

	public int getSpacing() {
		return spacing;
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	public int getPadding() {
		return padding;
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	public String getOutBoundStyle() {
		return outBoundStyle;
	}

	public void setOutBoundStyle(String outBoundStyle) {
		this.outBoundStyle = outBoundStyle;
	}

	public int getTabStyle() {
		return tabStyle;
	}

	public void setTabStyle(int tabStyle) {
		this.tabStyle = tabStyle;
	}

	public FolderTabStyle getActiveTabStyle() {
		return activeTabStyle;
	}

	public void setActiveTabStyle(FolderTabStyle activeTabStyle) {
		this.activeTabStyle = activeTabStyle;
	}

	public FolderTabStyle getInactiveTabStyle() {
		return inactiveTabStyle;
	}

	public void setInactiveTabStyle(FolderTabStyle inactiveTabStyle) {
		this.inactiveTabStyle = inactiveTabStyle;
	}
}
