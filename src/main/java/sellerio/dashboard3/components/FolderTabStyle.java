/*
 * Holds the font, background and border styling of a folder tab in one state, active or inactive,
 * and converts it between a flat "key:value;" spec string and a JSON object. The isActive flag,
 * set at construction and changeable through setActive, chooses which key set the spec parser
 * reads and the spec writer emits; the JSON form uses the same nested font, background and border
 * objects for both states. Colours are held as int arrays and converted to and from text and JSON
 * arrays by DashboardUtil.
 */
package sellerio.dashboard3.components;

import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sellerio.dashboard3.api.DashboardUtil;

public class FolderTabStyle {
	public static final String ATTR_NAME_FONT = "font";
	public static final String ATTR_NAME_BACKGROUND = "background";
	public static final String ATTR_NAME_BORDER = "border";
	
	public static final String ATTR_NAME_FONTNAME = "fontName";
	public static final String ATTR_NAME_FONTSTYLE = "fontStyle";
	public static final String ATTR_NAME_FONTWEIGHT = "fontWeight";
	public static final String ATTR_NAME_FONTALIGN = "align";
	public static final String ATTR_NAME_FONTCOLOR = "color";
	public static final String ATTR_NAME_BGCOLOR = "bgColor";
	public static final String ATTR_NAME_BGOPACITY = "opacity";
	public static final String ATTR_NAME_BORDERWIDTH = "borderWidth";
	/**
	 * Shares the text "color" with the font colour key without clashing, since each sits in its
	 * own nested object.
	 */
	public static final String ATTR_NAME_BORDERCOLOR = "color";
	
	
	private String fontName;
	private String fontStyle;
	private String fontWeight;
	private String align;
	/**
	 * Colour and string fields stay null unless a matching spec key or JSON group is read.
	 */
	private int[] fontColor;
	private int[] bgColor;
	private int opacity;
	private int[] borderColor;
	private int borderWidth;
	private boolean isActive;
	
	public FolderTabStyle(String specStr, boolean isActive) {
		this.isActive = isActive;
		setAttrFromSpecString(specStr);
	}
	
	public FolderTabStyle(JSONObject jObj, boolean isActive) {
		this.isActive = isActive;
		setAttrFromJSONObject(jObj);
	}
	
	/**
	 * Reads only the keys for this instance's state and ignores all others, so one spec string can
	 * carry folder, active and inactive keys together. An entry needs at least two ":" tokens and
	 * any beyond the second are dropped, so "textColor:a:b" takes the value "a".
	 */
	private void setAttrFromSpecString(String specStr) {
		StringTokenizer st = new StringTokenizer(specStr, ";");
		
		if (this.isActive) {
			while (st.hasMoreTokens()) {
				String pair = st.nextToken();
				StringTokenizer pairST = new StringTokenizer(pair, ":");
				if (pairST.countTokens() < 2) continue;
				String key = pairST.nextToken();
				String val = pairST.nextToken();
				if (key.equals("fontFamily")) {
					this.fontName = val;
				} else if (key.equals("fontStyle")) {
					String fontStyleStr = val;
					// Both parts are reset before matching, so a later fontStyle entry fully
					// replaces an earlier one. Matching is a case-insensitive substring search:
					// "Bold-Italic" gives weight bold and style italic, while "normal" gives
					// normal and plain.
					this.fontWeight = "normal";
					this.fontStyle = "plain";
					
					if (fontStyleStr.toLowerCase().indexOf("bold") >= 0) this.fontWeight = "bold";
					if (fontStyleStr.toLowerCase().indexOf("italic") >= 0) this.fontStyle = "italic";
				} else if (key.equals("textAlign")) {
					this.align = val;
				} else if (key.equals("textColor")) {
					this.fontColor = DashboardUtil.convertToColorRGB(val);
				} else if (key.equals("activeBGColor")) {
					this.bgColor = DashboardUtil.convertToColorRGB(val);
				} else if (key.equals("activeBGOpacity")) {
					this.opacity = DashboardUtil.getInteger(val, 100);
				} else if (key.equals("borderThickness")) {
					this.borderWidth = DashboardUtil.getInteger(val, 1);
				} else if (key.equals("borderColor")) {
					this.borderColor = DashboardUtil.convertToColorRGB(val);
				}
			}
		} else {
			while (st.hasMoreTokens()) {
				String pair = st.nextToken();
				StringTokenizer pairST = new StringTokenizer(pair, ":");
				if (pairST.countTokens() < 2) continue;
				String key = pairST.nextToken();
				String val = pairST.nextToken();
				
				if (key.equals("inactiveFontFamily")) {
					this.fontName = val;
				} else if (key.equals("inactiveFontStyle")) {
					String fontStyleStr = val;
					// Same reset and substring matching as the active branch, on the
					// inactive-prefixed key.
					this.fontWeight = "normal";
					this.fontStyle = "plain";
					
					if (fontStyleStr.toLowerCase().indexOf("bold") >= 0) this.fontWeight = "bold";
					if (fontStyleStr.toLowerCase().indexOf("italic") >= 0) this.fontStyle = "italic";
				} else if (key.equals("inactiveTextAlign")) {
					this.align = val;
				} else if (key.equals("inactiveTextColor")) {
					this.fontColor = DashboardUtil.convertToColorRGB(val);
				} else if (key.equals("inactiveBGColor")) {
					this.bgColor = DashboardUtil.convertToColorRGB(val);
				} else if (key.equals("inactiveBGOpacity")) {
					this.opacity = DashboardUtil.getInteger(val, 100);
				} else if (key.equals("inactiveBorderThickness")) {
					this.borderWidth = DashboardUtil.getInteger(val, 1);
				} else if (key.equals("inactiveBorderColor")) {
					this.borderColor = DashboardUtil.convertToColorRGB(val);
				}
			}
		}
	}
	
	/**
	 * Each of font, background and border is optional and leaves its fields untouched when absent.
	 * Inside a present object, missing strings become empty and missing numbers 0, and a missing
	 * colour array reaches DashboardUtil as null.
	 */
	private void setAttrFromJSONObject(JSONObject jObj) {
		JSONObject fontJO = jObj.optJSONObject(ATTR_NAME_FONT);
		if (fontJO != null) {
			this.fontName = fontJO.optString(ATTR_NAME_FONTNAME);
			this.fontStyle = fontJO.optString(ATTR_NAME_FONTSTYLE);
			this.fontWeight = fontJO.optString(ATTR_NAME_FONTWEIGHT);
			this.align = fontJO.optString(ATTR_NAME_FONTALIGN);
			
			JSONArray fontColorJA = fontJO.optJSONArray(ATTR_NAME_FONTCOLOR);
			this.fontColor = DashboardUtil.convertToColorRGB(fontColorJA);
		}
		
		JSONObject bgJO = jObj.optJSONObject(ATTR_NAME_BACKGROUND);
		if (bgJO != null) {
			JSONArray bgColorJA = bgJO.optJSONArray(ATTR_NAME_BGCOLOR);
			this.bgColor = DashboardUtil.convertToColorRGB(bgColorJA);
			
			this.opacity = bgJO.optInt(ATTR_NAME_BGOPACITY);
		}
		
		JSONObject borderJO = jObj.optJSONObject(ATTR_NAME_BORDER);
		if (borderJO != null) {
			JSONArray borderColorJA = borderJO.optJSONArray(ATTR_NAME_BORDERCOLOR);
			this.borderColor = DashboardUtil.convertToColorRGB(borderColorJA);
			
			this.borderWidth = borderJO.optInt(ATTR_NAME_BORDERWIDTH);
		}
	}
	
	/**
	 * Ends without a trailing ";", so the caller adds the separator. fontWeight and fontStyle are
	 * dereferenced, so both must be non-null; the spec parser sets them only when a font-style key
	 * was present.
	 */
	public String toSpecString() {
		StringBuffer buf = new StringBuffer();
		
		if (this.isActive) {
			buf.append("fontFamily:" + this.fontName + ";");
			
			// Maps weight and style back to one word: normal/plain gives "normal", normal/italic
			// "italic", bold/plain "bold", bold/italic "bold-italic", which the parser turns back
			// into the same pair. Any other pair, such as the empty strings a JSON font object
			// without these keys yields, falls back to "normal".
			String fontStyleStr = "normal";
			if (this.fontWeight.equals("normal")) {
				if (this.fontStyle.equals("plain")) {
					//nothing
				}
				else if (this.fontStyle.equals("italic")) {
					fontStyleStr = "italic";
				}
			}
			else if (this.fontWeight.equals("bold")) {
				if (this.fontStyle.equals("plain")) {
					fontStyleStr = "bold";
				}
				else if (this.fontStyle.equals("italic")) {
					fontStyleStr = "bold-italic";
				}
			}
			buf.append("fontStyle:" + fontStyleStr + ";");
			
			buf.append("textAlign:" + this.align + ";");
			buf.append("textColor:" + DashboardUtil.convertToColorStr(this.fontColor) + ";");
			buf.append("activeBGColor:" + DashboardUtil.convertToColorStr(this.bgColor) + ";");
			buf.append("activeBGOpacity:" + this.opacity + ";");
			buf.append("borderThickness:" + this.borderWidth + ";");
			buf.append("borderColor:" + DashboardUtil.convertToColorStr(this.borderColor));
		} else {
			buf.append("inactiveFontFamily:" + this.fontName + ";");
			
			// Same mapping as the active branch; only the key names carry the inactive prefix.
			String fontStyleStr = "normal";
			if (this.fontWeight.equals("normal")) {
				if (this.fontStyle.equals("plain")) {
					//nothing
				}
				else if (this.fontStyle.equals("italic")) {
					fontStyleStr = "italic";
				}
			}
			else if (this.fontWeight.equals("bold")) {
				if (this.fontStyle.equals("plain")) {
					fontStyleStr = "bold";
				}
				else if (this.fontStyle.equals("italic")) {
					fontStyleStr = "bold-italic";
				}
			}
			buf.append("inactiveFontStyle:" + fontStyleStr + ";");
			
			buf.append("inactiveTextAlign:" + this.align + ";");
			buf.append("inactiveTextColor:" + DashboardUtil.convertToColorStr(this.fontColor) + ";");
			buf.append("inactiveBGColor:" + DashboardUtil.convertToColorStr(this.bgColor) + ";");
			buf.append("inactiveBGOpacity:" + this.opacity + ";");
			buf.append("inactiveBorderThickness:" + this.borderWidth + ";");
			buf.append("inactiveBorderColor:" + DashboardUtil.convertToColorStr(this.borderColor));
		}
		
		return buf.toString();
	}
	
	/**
	 * Emits all three groups whatever was set, so a style read from partial JSON gains font,
	 * background and border objects on output. A JSONException stops building early, and the
	 * partly filled object is returned.
	 */
	public JSONObject toJSONObject() {
		JSONObject jObj = new JSONObject();
		try {
			JSONObject fontJO = new JSONObject();
			// Null string fields are left out, because JSONObject.put with a null value removes
			// the key.
			fontJO.put(ATTR_NAME_FONTNAME, this.fontName);
			fontJO.put(ATTR_NAME_FONTSTYLE, this.fontStyle);
			fontJO.put(ATTR_NAME_FONTWEIGHT, this.fontWeight);
			fontJO.put(ATTR_NAME_FONTALIGN, this.align);
			JSONArray fontColorJA = DashboardUtil.convertToColorJSONArray(this.fontColor);
			fontJO.put(ATTR_NAME_FONTCOLOR, fontColorJA);
			
			jObj.put(ATTR_NAME_FONT, fontJO);
			
			JSONObject bgJO = new JSONObject();
			JSONArray bgColorJA = DashboardUtil.convertToColorJSONArray(this.bgColor);
			bgJO.put(ATTR_NAME_BGCOLOR, bgColorJA);
			bgJO.put(ATTR_NAME_BGOPACITY, this.opacity);
			
			jObj.put(ATTR_NAME_BACKGROUND, bgJO);
			
			JSONObject borderJO = new JSONObject();
			JSONArray borderColorJA = DashboardUtil.convertToColorJSONArray(this.borderColor);
			borderJO.put(ATTR_NAME_BORDERCOLOR, borderColorJA);
			borderJO.put(ATTR_NAME_BORDERWIDTH, this.borderWidth);
			
			jObj.put(ATTR_NAME_BORDER, borderJO);
		} catch (JSONException e) {}
		
		return jObj;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public String getFontStyle() {
		return fontStyle;
	}

	public void setFontStyle(String fontStyle) {
		this.fontStyle = fontStyle;
	}

	public String getFontWeight() {
		return fontWeight;
	}

	public void setFontWeight(String fontWeight) {
		this.fontWeight = fontWeight;
	}

	public String getAlign() {
		return align;
	}

	public void setAlign(String align) {
		this.align = align;
	}

	public int[] getFontColor() {
		return fontColor;
	}

	public void setFontColor(int[] fontColor) {
		this.fontColor = fontColor;
	}

	public int[] getBgColor() {
		return bgColor;
	}

	public void setBgColor(int[] bgColor) {
		this.bgColor = bgColor;
	}

	public int getOpacity() {
		return opacity;
	}

	public void setOpacity(int opacity) {
		this.opacity = opacity;
	}

	public int[] getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int[] borderColor) {
		this.borderColor = borderColor;
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
	}

	public boolean isActive() {
		return isActive;
	}

	/**
	 * Changing the flag switches the key set toSpecString writes, but it does not reparse or alter
	 * the stored values.
	 */
	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}
}
