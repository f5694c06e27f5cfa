/*
 * Holds a component's background, which is an RGB colour plus an optional image URL, position,
 * repeat and attachment, and converts it between a CSS-like style string and a JSON object. The
 * style-string constructor passes its text to parseBGStyle, which splits it into name:value pairs
 * and sends colour values to setBGColor. The JSON constructor reads the five attribute-name
 * constants, and toJSONObject writes those same five keys. toStyleString rebuilds a declaration
 * string and emits the image properties only while useBGImage is set.
 */
package sellerio.dashboard3.components;

import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background object associated with Components
 */
public class Background {
	// JSON attribute Names
	public static final String ATTR_NAME_BGCOLOR = "backgroundColor";
	public static final String ATTR_NAME_USEBGIMAGE = "useBGImage";
	public static final String ATTR_NAME_BGIMGURL = "bgImageURL";
	public static final String ATTR_NAME_BGPOSITION = "bgPosition";
	public static final String ATTR_NAME_BGREPEAT = "bgRepeat";
	
	/**
	 * Three channel values, in the order toStyleString places them in rgb(r,g,b).
	 */
	private int[] bgColor;
	private boolean useBGImage = false;
	private String bgImgURL;
	private String bgPosition;
	private String bgRepeat;
	private String bgAttachment;	
	
	/**
	 * Constructor from style string like "background-color:rgb(255,255,255); background-image:url()"
	 * @param bgStyle Background Style String
	 */
	public Background(String bgStyle) {		
		bgColor = new int[] {255, 255, 255};
		parseBGStyle(bgStyle);
	}
	/**
	 * Constructor with Background JSON
	 * @param bgJObj
	 */
	public Background(JSONObject bgJObj) {		
		bgColor = new int[3];
		JSONArray bgColorJA = bgJObj.optJSONArray(ATTR_NAME_BGCOLOR);
		// With no colour array the colour is white. Otherwise up to three entries are copied, and
		// missing or non-numeric ones stay 0, so [10,20] gives {10,20,0}.
		if (bgColorJA==null) { bgColor = new int[] {255,255,255}; }
		else { for (int i=0; i<bgColor.length && i<bgColorJA.length(); i++) { bgColor[i] = bgColorJA.optInt(i); } }
		useBGImage = bgJObj.optBoolean(ATTR_NAME_USEBGIMAGE, false);
		// The image fields are read only when the flag is true; otherwise they stay null.
		if (useBGImage) {
			bgImgURL = bgJObj.optString(ATTR_NAME_BGIMGURL);
			bgPosition = bgJObj.optString(ATTR_NAME_BGPOSITION);
			bgRepeat = bgJObj.optString(ATTR_NAME_BGREPEAT);		
		}	
	}
	
	private void parseBGStyle(String bgStyle) {
		StringTokenizer st = new StringTokenizer(bgStyle, ";");
		// Cleared first, so a style with no background-image declaration yields no image.
		useBGImage = false;
		while (st.hasMoreTokens()) {
			String attrToken = st.nextToken().trim();
			if (attrToken.length()==0) { continue; }
			// The split is at the first colon only, so any colons inside the value stay in
			// attrValue.
			int loc = attrToken.indexOf(':');
			String attrName = attrToken.substring(0,loc).trim().toLowerCase();
			String attrValue = "";
			if (loc<attrToken.length()) { attrValue = attrToken.substring(loc+1).trim(); }
			// The shorthand "background" property is skipped and not parsed.
			if (attrName.equals("background")) { continue; }
			else if (attrName.equals("background-image")) {
				bgImgURL = attrValue;	
				// handle url(mydiagram.jpg)
				if (bgImgURL!="" && bgImgURL.toLowerCase().startsWith("url")) {
					// The text between the first '(' and the last ')' is taken, so "url(
					// mydiagram.jpg )" becomes "mydiagram.jpg".
					loc = bgImgURL.indexOf('(');
					int loc2 = bgImgURL.lastIndexOf(')');
					bgImgURL = bgImgURL.substring(loc+1, loc2).trim();
				}
				// handle url('mydiagram.jpg')				
				if (bgImgURL.startsWith("'")) {
					int loc2 = bgImgURL.lastIndexOf('\'');
					bgImgURL = bgImgURL.substring(1, loc2);
				}
				// An empty url() turns the image off.
				useBGImage = !bgImgURL.isEmpty();
			}
			else if (attrName.equals("background-repeat")) { bgRepeat = attrValue; }
			else if (attrName.equals("background-color")) { setBGColor(attrValue); }
			else if (attrName.equals("background-position")) {bgPosition = attrValue;}
			else if (attrName.equals("background-attachment")) {bgAttachment = attrValue;}
		}
	}
	
	private void setBGColor(String bgColorRGB) {
		// Resets to white first, so empty strings, colour names and malformed rgb() values all
		// leave white.
		bgColor = new int[] {255, 255, 255};
		if (bgColorRGB == "") {
			// do nothing
		}
		else if (bgColorRGB.toLowerCase().startsWith("rgb")) {
			int loc1 = bgColorRGB.indexOf('(');
			int loc2 = bgColorRGB.indexOf(')');
			String cs = bgColorRGB.substring(loc1+1, loc2);
			// Both comma and space are delimiters, so "rgb(1, 2, 3)" gives three tokens. Any other
			// count leaves white.
			StringTokenizer stcs = new StringTokenizer(cs, ", ");
			if (stcs.countTokens()==3) {
				bgColor[0] = Integer.parseInt(stcs.nextToken());
				bgColor[1] = Integer.parseInt(stcs.nextToken());
				bgColor[2] = Integer.parseInt(stcs.nextToken());				
			}
			
		} 
		else if (bgColorRGB.startsWith("#") && bgColorRGB.length()==7) {
			// Each hex pair is decoded separately, so "#ff8000" gives 255, 128 and 0.
			bgColor[0] = Integer.decode("#" + bgColorRGB.substring(1,3));
			bgColor[1] = Integer.decode("#" + bgColorRGB.substring(3,5));
			bgColor[2] = Integer.decode("#" + bgColorRGB.substring(5,7));
		} 
		else {
			// Color Name
		}
	}
	
	public JSONObject toJSONObject()  {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put(ATTR_NAME_BGIMGURL, bgImgURL);
			jObj.put(ATTR_NAME_BGREPEAT, bgRepeat);
			JSONArray bgColorJA = new JSONArray();
			for (int i : bgColor) { bgColorJA.put(i); }
			jObj.put(ATTR_NAME_BGCOLOR, bgColorJA);
			jObj.put(ATTR_NAME_BGPOSITION, bgPosition);
			jObj.put(ATTR_NAME_USEBGIMAGE, useBGImage);
		} catch (JSONException e) {
			// The error is printed, and whatever keys were already put are still returned.
			e.printStackTrace();
		}
		return jObj;
	}
	
	public String toStyleString() {
		StringBuffer buf = new StringBuffer();
		// For example, {255,255,255} becomes "background-color:rgb(255,255,255);".
		String bgColorStr = "rgb(" + bgColor[0] + "," + bgColor[1] + "," + bgColor[2]+")"; 
		buf.append("background-color:" + bgColorStr + ";"); 
		if (useBGImage) {
			buf.append("background-image:url(" + bgImgURL + ");");
			buf.append("background-repeat:" + bgRepeat + ";");
			buf.append("background-position:" + bgPosition + ";");
			buf.append("background-attachment:"+bgAttachment);
		}
		return buf.toString();
	}
	
	@Override
	public String toString() {
		return toStyleString();
	}
	
	public int[] getBgColor() {
		// Returns the live array, so a caller's edits change this background.
		return bgColor;
	}

	public void setBgColor(int[] bgColor) {
		// Stores the caller's array as is. toStyleString reads indices 0 to 2, so the array needs
		// at least three entries.
		this.bgColor = bgColor;
	}

	public boolean isUseBGImage() {
		return useBGImage;
	}

	public void setUseBGImage(boolean useBGImage) {
		this.useBGImage = useBGImage;
	}

	public String getBgImgURL() {
		return bgImgURL;
	}

	public void setBgImgURL(String bgImgURL) {
		this.bgImgURL = bgImgURL;
	}

	public String getBgPosition() {
		return bgPosition;
	}

	public void setBgPosition(String bgPosition) {
		this.bgPosition = bgPosition;
	}

	public String getBgRepeat() {
		return bgRepeat;
	}

	public void setBgRepeat(String bgRepeat) {
		this.bgRepeat = bgRepeat;
	}	
	
}
