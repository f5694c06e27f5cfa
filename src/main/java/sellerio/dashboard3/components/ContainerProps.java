/*
 * Holds a container header's font, background gradient and border settings, together with an
 * alias, description, shading flag and template ID, and converts them to and from a nested JSON
 * layout. Both constructors feed setAttrFromJSON, which flattens the headerFont, headerBG and
 * border sub-objects into fields. toJSONObject rebuilds the same three sub-objects, and toString
 * serializes that result. Getters and setters read and replace fields directly, and they store and
 * return the color arrays without copying them.
 */
package sellerio.dashboard3.components;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sellerio.dashboard3.api.DashboardUtil;

/**
 * ContainerProps.java
 * ContainerProps saves/retrieves a container's properties in a JSON object.
 */
public class ContainerProps {
	/**
	 * Top-level keys naming the three nested objects. Each key below is looked up either inside
	 * one of these objects or at the top level.
	 */
	public static final String JSON_KEY_HEADERFONT = "headerFont";
	public static final String JSON_KEY_HEADERBG = "headerBG";
	public static final String JSON_KEY_BORDER = "border";
	
	public static final String JSON_KEY_ALIAS = "alias";
	public static final String JSON_KEY_HASSHADING = "hasShading";
	public static final String JSON_KEY_DESCRIPTION = "description";
	public static final String JSON_KEY_FONTNAME = "fontName";
	public static final String JSON_KEY_FONTSTYLE = "fontStyle";
	public static final String JSON_KEY_FONTWEIGHT="fontWeight";
	public static final String JSON_KEY_FONTALIGN="align";
	public static final String JSON_KEY_FONTCOLOR="color";
	public static final String JSON_KEY_GRADIENTSTYLE = "gradientStyle";
	public static final String JSON_KEY_STARTCOLOR = "startColor";
	public static final String JSON_KEY_ENDCOLOR = "endColor";
	public static final String JSON_KEY_BORDERWIDTH = "width";
	/**
	 * Border color and font color share the key "color" without clashing, because one is read
	 * inside border and the other inside headerFont.
	 */
	public static final String JSON_KEY_BORDERCOLOR = "color";
	public static final String JSON_KEY_BORDERSTYLE = "style";
	public static final String JSON_KEY_TEMPLATEINFOID = "templateInfoID";

	
	/**
	 * Read from headerFont. After loading, an absent key gives an empty string here, not null.
	 */
	private String fontName,fontStyle,fontWeight,fontAlign;
	/**
	 * Holds the output of DashboardUtil.convertToColorRGB. startColor, endColor and borderColor
	 * take the same form.
	 */
	private int[] fontColor;
	private String alias,description;
	
	private int gradientStyle;
	private int[] startColor;
	private int[] endColor;
	
	private int borderWidth;
	private String borderStyle;
	private int[] borderColor;

	private boolean hasShading;
	/**
	 * Set by the two-argument constructor before parsing, otherwise taken from the JSON. It stays
	 * null when neither supplies it.
	 */
	private String templateInfoID;

	/**
	 * A JSONException from parsing is printed and swallowed. Malformed input therefore yields an
	 * object whose strings and arrays are null, ints 0 and hasShading false, and the caller gets
	 * no error.
	 */
	public ContainerProps(String jsonStr) {
		try {
			JSONObject jObj = new JSONObject(jsonStr);
			setAttrFromJSON(jObj);
		} catch (JSONException je) {
			je.printStackTrace();
		}
	}
	
	/**
	 * Assigning templateInfoID before setAttrFromJSON lets the supplied ID win, because the null
	 * check at the end of setAttrFromJSON then skips the templateInfoID key in propJObj. For
	 * example, ("t1", {"templateInfoID":"t9"}) keeps "t1".
	 */
	public ContainerProps(String templateInfoID, JSONObject propJObj) {
		this.templateInfoID = templateInfoID;
		setAttrFromJSON(propJObj);
	}
	
	/**
	 * Reads the nested headerFont, headerBG and border objects, then the top-level alias,
	 * description and hasShading. Absent strings become empty strings through optString, absent
	 * ints become 0 and an absent boolean becomes false. Color arrays are converted by
	 * DashboardUtil; an absent one leaves its color null.
	 */
	private void setAttrFromJSON(JSONObject jObj) {
		JSONObject fontJO = jObj.optJSONObject(JSON_KEY_HEADERFONT);
		if (fontJO==null) fontJO = new JSONObject();
		fontName=fontJO.optString(JSON_KEY_FONTNAME);
		fontStyle=fontJO.optString(JSON_KEY_FONTSTYLE);
		fontAlign=fontJO.optString(JSON_KEY_FONTALIGN);
		fontWeight=fontJO.optString(JSON_KEY_FONTWEIGHT);
		
		JSONArray fontColorJA = fontJO.optJSONArray(JSON_KEY_FONTCOLOR);
		fontColor = fontColorJA==null ? null : DashboardUtil.convertToColorRGB(fontColorJA);
		
		JSONObject bgJO = jObj.optJSONObject(JSON_KEY_HEADERBG);
		if (bgJO==null) bgJO = new JSONObject();
		gradientStyle = bgJO.optInt(JSON_KEY_GRADIENTSTYLE);
		JSONArray startColorJA = bgJO.optJSONArray(JSON_KEY_STARTCOLOR);
		startColor = startColorJA==null ? null : DashboardUtil.convertToColorRGB(startColorJA);
		JSONArray endColorJA = bgJO.optJSONArray(JSON_KEY_ENDCOLOR);
		endColor = endColorJA==null ? null : DashboardUtil.convertToColorRGB(endColorJA);
		
		JSONObject borderJO = jObj.optJSONObject(JSON_KEY_BORDER);
		if (borderJO==null) borderJO = new JSONObject();
		borderWidth = borderJO.optInt(JSON_KEY_BORDERWIDTH);
		borderStyle = borderJO.optString(JSON_KEY_BORDERSTYLE);
		JSONArray borderColorJA = borderJO.optJSONArray(JSON_KEY_BORDERCOLOR);
		borderColor = borderColorJA==null ? null : DashboardUtil.convertToColorRGB(borderColorJA);
		
		alias = jObj.optString(JSON_KEY_ALIAS);
		description = jObj.optString(JSON_KEY_DESCRIPTION);
		
		hasShading = jObj.optBoolean(JSON_KEY_HASSHADING);
		// Passing null as the default keeps the ID null when the key is absent. toJSONObject then
		// leaves the key out instead of writing an empty string.
		if (templateInfoID==null)
			templateInfoID=jObj.optString(JSON_KEY_TEMPLATEINFOID,null);
	}
	
	/**
	 * Convert the {@link ContainerProps} to a JSONObject
	 * @return JSONObject
	 */
	public JSONObject toJSONObject() {
		JSONObject jObj = new JSONObject();
		try {
			// Only a non-null ID is written, so an object loaded without templateInfoID serializes
			// without it too.
			if (templateInfoID!=null){
				jObj.put(JSON_KEY_TEMPLATEINFOID, templateInfoID);
			}
			
			JSONObject fontJO = new JSONObject();
			// Sub-objects are written in the same headerFont, headerBG and border nesting that
			// setAttrFromJSON reads, so the output can be fed back to the string constructor.
			fontJO.put(JSON_KEY_FONTNAME, fontName);
			fontJO.put(JSON_KEY_FONTSTYLE, fontStyle);
			fontJO.put(JSON_KEY_FONTALIGN, fontAlign);
			fontJO.put(JSON_KEY_FONTWEIGHT, fontWeight);
			JSONArray fontColorJA = DashboardUtil.convertToColorJSONArray(fontColor);
			fontJO.put(JSON_KEY_FONTCOLOR, fontColorJA);
			jObj.put(JSON_KEY_HEADERFONT,fontJO);
			
			JSONObject bgJO = new JSONObject();
			bgJO.put(JSON_KEY_GRADIENTSTYLE, gradientStyle);
			JSONArray startColorJA = DashboardUtil.convertToColorJSONArray(startColor);
			bgJO.put(JSON_KEY_STARTCOLOR, startColorJA);
			JSONArray endColorJA = DashboardUtil.convertToColorJSONArray(endColor);
			bgJO.put(JSON_KEY_ENDCOLOR, endColorJA);
			jObj.put(JSON_KEY_HEADERBG,bgJO);
			
			JSONObject borderJO = new JSONObject();
			borderJO.put(JSON_KEY_BORDERWIDTH, borderWidth);
			borderJO.put(JSON_KEY_BORDERSTYLE, borderStyle);
			JSONArray borderColorJA = DashboardUtil.convertToColorJSONArray(borderColor);
			borderJO.put(JSON_KEY_BORDERCOLOR, borderColorJA);
			jObj.put(JSON_KEY_BORDER,borderJO);
			
			jObj.put(JSON_KEY_ALIAS,alias);
			jObj.put(JSON_KEY_DESCRIPTION,description);
			jObj.put(JSON_KEY_HASSHADING,hasShading);

		} catch (JSONException je) {
			// On a JSONException the stack trace is printed, and the partly filled object built so
			// far is still returned.
			je.printStackTrace();
		} 
		return jObj;
	}

	@Override
	public String toString() {
		// Because this is the JSON text of toJSONObject, the output is valid input for the
		// single-string constructor.
		JSONObject jObj = toJSONObject();
		return jObj.toString();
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

	public String getFontAlign() {
		return fontAlign;
	}

	public void setFontAlign(String fontAlign) {
		this.fontAlign = fontAlign;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getGradientStyle() {
		return gradientStyle;
	}

	public void setGradientStyle(int gradientStyle) {
		this.gradientStyle = gradientStyle;
	}

	public int[] getStartColor() {
		return startColor;
	}

	public void setStartColor(int[] startColor) {
		this.startColor = startColor;
	}

	public int[] getEndColor() {
		return endColor;
	}

	public void setEndColor(int[] endColor) {
		this.endColor = endColor;
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
	}

	public String getBorderStyle() {
		return borderStyle;
	}

	public void setBorderStyle(String borderStyle) {
		this.borderStyle = borderStyle;
	}

	public int[] getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int[] borderColor) {
		this.borderColor = borderColor;
	}

	public boolean isHasShading() {
		return hasShading;
	}

	/**
	 * Sets the same hasShading field that isHasShading returns and that toJSONObject writes under
	 * "hasShading".
	 */
	public void setShowShadding(boolean hasShading) {
		this.hasShading = hasShading;
	}

	public String getTemplateInfoID() {
		return templateInfoID;
	}

	public void setTemplateInfoID(String templateInfoID) {
		this.templateInfoID = templateInfoID;
	}


}
