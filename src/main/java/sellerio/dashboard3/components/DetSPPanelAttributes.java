/*
 * Holds the layout and style of a detached shared parameter panel and of each parameter placed on
 * it, and converts them between two forms: a pair of delimited spec strings (a comma-separated
 * panel string and a ';'-separated parameter list) and a nested JSON object. Each constructor
 * fills the fields through the matching setter, and getPanelSpecString, getParamSpecString and
 * toJSONObject write them back out. The string form stores no panel font, so the panel font fields
 * are taken from the first parameter's font string. In the JSON form the panel font is rebuilt
 * into one CSS-like string and pushed into every parameter. The OK button settings travel as a
 * small JSON object, embedded as the last comma token of the panel string and as a nested object
 * in the JSON form.
 */
package sellerio.dashboard3.components;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sellerio.common.util.internal.QbUtil;
import sellerio.dashboard3.api.DashboardUtil;

/**
 * 
 * Attributes of the Detached Shared Parameter Panel and of its parameters.
 * They are set either from the panel and parameter spec strings or from a JSON object,
 * and can be written back to either form.
 *
 */
public class DetSPPanelAttributes {
	
	/**
	 * JSON keys used by setPanelAttrFromJSONObject and toJSONObject. Several share the same text
	 * ("top", "left", "width", "height", "color") because they are looked up in different nested
	 * objects, such as position, okButn, border or font.
	 */
	public static final String ATTR_NAME_PANELATTR = "panelAttr";
	public static final String ATTR_NAME_POSITION = "position";
	public static final String ATTR_NAME_TOP = "top" ;
	public static final String ATTR_NAME_LEFT = "left" ;
	public static final String ATTR_NAME_SIZE = "size";
	public static final String ATTR_NAME_WIDTH = "width" ;
	public static final String ATTR_NAME_HEIGHT = "height" ;
	public static final String ATTR_NAME_BACKGROUND = "background" ;
	public static final String ATTR_NAME_BGCOLOR = "bgColor" ;
	public static final String ATTR_NAME_OPACITY = "opacity" ;
	public static final String ATTR_NAME_ISTRANSPARENT = "isTransparent" ;
	public static final String ATTR_NAME_USEBGIMAGE = "useBGImage" ;
	public static final String ATTR_NAME_BGIMAGEURL = "bgImageURL" ;
	public static final String ATTR_NAME_BGPOSITION = "bgPosition" ;
	public static final String ATTR_NAME_BGREPEAT = "bgRepeat" ;
	public static final String ATTR_NAME_BORDER = "border" ;
	public static final String ATTR_NAME_BORDER_COLOR = "color" ;
	public static final String ATTR_NAME_BORDER_THICKNESS = "thickness" ;
	public static final String ATTR_NAME_BORDER_STYLE = "style" ;
	public static final String ATTR_NAME_BORDER_PADDING = "padding" ;
	public static final String ATTR_NAME_OKBUTN = "okButn";
	public static final String ATTR_NAME_OKBUTNENABLED = "enabled";
	public static final String ATTR_NAME_OKBUTNTEXT = "text";
	public static final String ATTR_NAME_OKBUTNTOP = "top";
	public static final String ATTR_NAME_OKBUTNLEFT = "left";
	public static final String ATTR_NAME_OKBUTNWIDTH = "width";
	public static final String ATTR_NAME_OKBUTNHEIGHT = "height";
	
	public static final String ATTR_NAME_SHOWHEADER = "showHeader" ;
	public static final String ATTR_NAME_DIRECTION = "direction" ;
	public static final String ATTR_NAME_FONT = "font" ;
	public static final String ATTR_NAME_FONTCOLOR = "color" ;
	public static final String ATTR_NAME_FONTALIGN = "align" ;
	public static final String ATTR_NAME_FONTNAME = "fontName" ;
    public static final String ATTR_NAME_FONTSIZE = "fontSize" ;
    public static final String ATTR_NAME_HTMLFONTSTYLE = "fontStyle" ;;
    public static final String ATTR_NAME_HTMLFONTWEIGHT = "fontWeight";
	
    /**
     * Top-level key that sits beside panelAttr, not inside it, and holds the array of parameter
     * objects.
     */
    public static final String ATTR_NAME_PARAMATTRLIST = "paramAttrList";

	private int width ;
	private int height ;
	private int top;
	private int left;
	
	private int borderThickness ;
	private int borderPadding;
	private String borderStyle ;
	/**
	 * RGB triple; the JSON path always allocates exactly three entries.
	 */
	private int [] borderColor;
	
	private int [] bgColor;
	/**
	 * Integer opacity; the string parser sets 100 when the spec has no opacity token, and
	 * toJSONObject treats 0 as transparent.
	 */
	private int opacity;
	/**
	 * Filled only from JSON; toJSONObject does not write this field but derives the flag from
	 * opacity.
	 */
	private boolean isTransparent;
	private boolean useBGImage ;
	private String bgImageURL ;
	private String bgRepeat;
	private String bgPosition;
	
	private boolean okButnEnabled;	
	/**
	 * Keeps "OK" unless updateOKButnAttr runs, which replaces it even with an empty string.
	 */
	private String okButnText = "OK";
	private int okButnTop;
	private int okButnLeft;
	private int okButnWidth;
	private int okButnHeight;
	
	private boolean showHeader ;
	private String direction ;
	
	private String fontName; // CSS font style
	private String fontStyle ; // CSS font style
	private String fontWeight; // CSS font style
	private String fontAlign ;  // CSS text aligin
	private int fontSize;		// CSS font size
	private  int fontColor [];	// CSS font color
	
	/**
	 * Used only by the string form; getPanelSpecString turns an empty value into "none", and
	 * toJSONObject treats "none" as no inner HTML.
	 */
	private String innerHTML ; // for background case only	

	/**
	 * Holds one entry per parameter in spec or array order; it stays null if neither setter
	 * assigns it.
	 */
	private DetSPParamAttributes paramAttrList[];
	
	// Both parameter spec strings are used for initialization.
	public DetSPPanelAttributes(String panelSpecStr, String paramSpecStr) {
		
		setPanelAttrFromString(panelSpecStr);
		// This call also fills the panel font fields, which the panel string does not carry.
		setParamAttrFromString(paramSpecStr);
	}
	
	// JSONObject representing panel and parameter attributes is used for initialization.
	public DetSPPanelAttributes(JSONObject jObj) {
		// paramAttrList is set here only when the JSON holds a paramAttrList array.
		setPanelAttrFromJSONObject(jObj);		
	}
		
	/**
	 * 
	 * Set panel attributes from the string. The attributes are separated by comma.
	 */
	public void setPanelAttrFromString(String panelSpecStr) {
		StringTokenizer st = new StringTokenizer(panelSpecStr, ",");
		int numOfTokens = st.countTokens();
		
		// The count is taken before any token is read. Fewer than 13 tokens leaves every field as
		// it was, and only a console message is printed.
		if(numOfTokens < 13) {
			System.out.println("Detached Shared Parameter panel attribute not match: " + panelSpecStr);
			return ;
		}
		String panelWidth = st.nextToken();
		// Sizes are written by getPanelSpecString with a "px" suffix, e.g. "200px".
		this.width = DashboardUtil.getIntFromPX(panelWidth);
		
		String panelHeight = st.nextToken();
		this.height = DashboardUtil.getIntFromPX(panelHeight);
		
		String panelTop = st.nextToken();
		this.top = DashboardUtil.getIntFromPX(panelTop);
		
		String panelLeft = st.nextToken();
		this.left = DashboardUtil.getIntFromPX(panelLeft);
		
		String borderWidth = st.nextToken();
		this.borderThickness = DashboardUtil.getIntFromPX(borderWidth);
		
		this.borderStyle = st.nextToken();
		
		String borderColorStr = st.nextToken();
		// The color text is decoded because getPanelSpecString encodes it before writing.
		borderColorStr = DashboardUtil.decodeString(borderColorStr);
		this.borderColor = DashboardUtil.convertToColorRGB(borderColorStr);
		
		String bgColorStr = st.nextToken();
		bgColorStr = DashboardUtil.decodeString(bgColorStr);
		this.bgColor = DashboardUtil.convertToColorRGB(bgColorStr);
		
		String bgOpacityStr = st.nextToken();
		String bgImage = "none";
		// If the ninth token is an integer it is the opacity, and the image token follows.
		// Otherwise that same token is taken as the image, opacity becomes 100, and no extra token
		// is consumed. E.g. "50,none" gives opacity 50, while "none" alone gives opacity 100.
		try {		
			this.opacity = Integer.parseInt(bgOpacityStr); // handle opacity param
			bgImage = st.nextToken();
		} catch(Exception e) {
			bgImage = bgOpacityStr;
			this.opacity = 100;
		}
		
		if (bgImage.equals("none")) {
			this.bgImageURL = "";
		} else { // bgImage = "url(...)"
			// The URL is the text between the first '(' and the last ')'. For example,
			// url('img/a.png') yields 'img/a.png', and the quote removal then leaves img/a.png.
			// Every single quote is replaced, not only the outer pair.
			int loc1 = bgImage.indexOf('(');
			int loc2 = bgImage.lastIndexOf(')');
			String tmp = bgImage.substring(loc1+1, loc2).trim();
			if (tmp.startsWith("'"))
				tmp = tmp.replace('\'', ' ').trim(); // remove quotes
			this.bgImageURL = DashboardUtil.decodeString(tmp);
		}
		// useBGImage is only ever set to true here. An empty URL leaves it at its previous value,
		// which is false on a new instance.
		if (this.bgImageURL != null && this.bgImageURL.length() > 0) {
			if (this.bgImageURL.startsWith("\""))
				this.bgImageURL = this.bgImageURL.
						replace('\"', ' ').trim(); // remove double quotes			
			this.useBGImage = true;
		}
		
		this.bgRepeat = st.nextToken();
		this.bgPosition = st.nextToken();
				
		// The thirteenth fixed token. getPanelSpecString writes "none" when there is no inner
		// HTML.
		this.innerHTML = st.nextToken();
		this.innerHTML = DashboardUtil.decodeString(this.innerHTML);
		
		// with 15 or more tokens showHeader comes before direction
		direction = "horizontal";
		// The count taken before any token was read decides the layout of the tail: with 15 or
		// more tokens showHeader sits before direction, and with exactly 13 or 14 the next token
		// is direction.
		if (numOfTokens >= 15) {
			showHeader = st.nextToken().equals("true");
			direction = st.nextToken();
		} else {
			direction = st.nextToken();
		}
		// okButn attr is optional
		if (st.hasMoreElements()) {
			String okButnStr = st.nextToken();
			okButnStr = DashboardUtil.decodeString(okButnStr);
			// Handle Backwards compability
			try {
				JSONObject jObj = new JSONObject(okButnStr);
				this.updateOKButnAttr(jObj); // for 'okButn'
			} catch (JSONException e) {
				// A token that is not valid JSON leaves the OK button fields unchanged. The return
				// only ends the method, since nothing follows.
				return;							
			}
		}			
	}
	/**
	 * set parameter attributes from string.  parameter attributes is a ';' separated values
	 * @param paramSpecStr
	 */
	public void setParamAttrFromString( String paramSpecStr) {
		
		// Each token is one parameter in the "name:encodedAttributes" form produced by
		// toSpecString.
		StringTokenizer st = new StringTokenizer(paramSpecStr, ";");
		Vector<DetSPParamAttributes> vect = new Vector<DetSPParamAttributes>();
		
		while(st.hasMoreTokens()) {
			String specStr = st.nextToken();
			DetSPParamAttributes detSPParamAttr = new DetSPParamAttributes(specStr);
			vect.add(detSPParamAttr);
		}
		// Copies the Vector into the array field, keeping the order of the spec.
		this.paramAttrList = new DetSPParamAttributes[vect.size()];
		for (int i=0; i<vect.size(); i++) {
			this.paramAttrList[i] = vect.elementAt(i);
		}
		
		// Add fontStr : we don't store panel font attr so set based on first param font
		String fontStr = this.paramAttrList.length > 0 ? this.paramAttrList[0].getFontStr() : "";
		// With no parameters the empty string yields no pairs, so every panel font field takes its
		// default.
		this.setPanelFontAttr(fontStr);
	}
	
	/**
	 * Splits the string into ';'-separated "key:value" pairs. Keys are trimmed, values are not;
	 * for example, " font-size:11" gives key "font-size" and value "11". Only the text before a
	 * second ':' is kept as the value, and a pair with no ':' makes the second nextToken throw
	 * NoSuchElementException. Each missing key falls back to a default: left, Arial, plain, 12,
	 * black or normal.
	 */
	private void setPanelFontAttr(String fontStr) {		
		
		StringTokenizer st = new StringTokenizer(fontStr, ";");
		Hashtable<String, String> prop = new Hashtable<String,String>();
		while(st.hasMoreTokens()) {
			String pair = st.nextToken();
			StringTokenizer pairST = new StringTokenizer(pair, ":");
			String key = pairST.nextToken().trim();
			String val = pairST.nextToken();
			prop.put(key,  val);
		}
		
		// Any attribute is missing we will set to default
		// Should not be the case
		fontAlign = prop.get("text-align");
		if (fontAlign == null) this.fontAlign = "left";
		
		fontName = prop.get("font-family") ;
		if (fontName == null) this.fontName = "Arial";
		
		fontStyle = prop.get("font-style") ;
		if (fontStyle == null) this.fontStyle = "plain";
				
		String fontSizeStr = prop.get("font-size");
		if (fontSizeStr == null) this.fontSize=12;
		else this.fontSize = DashboardUtil.getIntFromPX(fontSizeStr);
		
		String fontColorStr = prop.get("color");
		if (fontColorStr == null) this.fontColor = new int[] { 0, 0, 0};
		else this.fontColor = DashboardUtil.convertToColorRGB(fontColorStr);
		
		fontWeight = prop.get("font-weight") ;
		if (fontWeight == null) this.fontWeight = "normal";
	}
	
	/**
	 * set panel attributes from JSON object. It is used by Dashboard component
	 * @param jObj
	 */
	public void setPanelAttrFromJSONObject(JSONObject jObj) {
		// Handle 'panelAttr' attr
		JSONObject panelAttrJObj = jObj.optJSONObject(ATTR_NAME_PANELATTR) ;
		
		// The size, position and background sub-objects are read without a null check. The border,
		// font and okButn sub-objects are applied only when present.
		JSONObject sizeJObj = panelAttrJObj.optJSONObject(ATTR_NAME_SIZE) ;
		this.width = sizeJObj.optInt(ATTR_NAME_WIDTH);
		this.height = sizeJObj.optInt(ATTR_NAME_HEIGHT);
		
		JSONObject posJObj = panelAttrJObj.optJSONObject(ATTR_NAME_POSITION);
		this.top = posJObj.optInt(ATTR_NAME_TOP);
		this.left = posJObj.optInt(ATTR_NAME_LEFT);
		
		JSONObject bgJObj = panelAttrJObj.optJSONObject(ATTR_NAME_BACKGROUND) ;
		JSONArray bgColorJA = bgJObj.optJSONArray(ATTR_NAME_BGCOLOR) ;
		// Missing array entries read as 0 through optInt, and entries past the third are ignored.
		this.bgColor = new int [3];
		for (int i = 0; i < 3; i++) {
			this.bgColor[i] = bgColorJA.optInt(i);
		}
		// Opacity reads as 0 when absent, which toJSONObject then reports as transparent.
		this.opacity = bgJObj.optInt(ATTR_NAME_OPACITY);
		this.isTransparent =  bgJObj.optBoolean(ATTR_NAME_ISTRANSPARENT);
		this.useBGImage = bgJObj.optBoolean(ATTR_NAME_USEBGIMAGE);
		// optString returns "" for a missing key, so the image URL ends up empty rather than null.
		this.bgImageURL = bgJObj.optString(ATTR_NAME_BGIMAGEURL);
		this.bgPosition = bgJObj.optString(ATTR_NAME_BGPOSITION);
		this.bgRepeat = bgJObj.optString(ATTR_NAME_BGREPEAT);
			
		JSONObject borderJObj = panelAttrJObj.optJSONObject(ATTR_NAME_BORDER);
		if(borderJObj != null) {
			JSONArray bdrColorJA = borderJObj.optJSONArray(ATTR_NAME_BORDER_COLOR);
			this.borderColor = new int [3];
			for (int i = 0; i < 3; i++) {
				this.borderColor[i] = bdrColorJA.optInt(i);
			}
			this.borderStyle = borderJObj.optString(ATTR_NAME_BORDER_STYLE);
			this.borderThickness = borderJObj.optInt(ATTR_NAME_BORDER_THICKNESS);
			this.borderPadding = borderJObj.optInt(ATTR_NAME_BORDER_PADDING);
		}
		
		JSONObject fontJObj = panelAttrJObj.optJSONObject(ATTR_NAME_FONT) ;
		if(fontJObj != null) {
			// Without a font object these fields keep their current values, which are null or 0 on
			// a new instance.
			fontName = fontJObj.optString(ATTR_NAME_FONTNAME);
			fontStyle = fontJObj.optString(ATTR_NAME_HTMLFONTSTYLE);
			fontWeight = fontJObj.optString(ATTR_NAME_HTMLFONTWEIGHT);
			fontSize = fontJObj.optInt(ATTR_NAME_FONTSIZE);
			fontAlign = fontJObj.optString(ATTR_NAME_FONTALIGN);
			
			JSONArray fcJA = fontJObj.optJSONArray(ATTR_NAME_FONTCOLOR);
			fontColor = DashboardUtil.convertToColorRGB(fcJA);	
		}
		// Missing keys default to no header and "horizontal", matching the string parser's default
		// direction.
		this.showHeader = panelAttrJObj.optBoolean(ATTR_NAME_SHOWHEADER, false) ;
		this.direction = panelAttrJObj.optString(ATTR_NAME_DIRECTION, "horizontal") ;
		
		// Set fontStr
		StringBuffer fontStrBuf = new StringBuffer();
		// The parameter JSON carries no font, so the panel font is serialized once and given to
		// every parameter. For example, Arial, normal, bold, 11 and left give
		// "font-family:Arial;font-style:normal;font-weight:bold;font-size:11px;text-align:left;color:…"
		// with no trailing ';'.
		fontStrBuf.append("font-family:"+this.fontName+";");
		fontStrBuf.append("font-style:"+this.fontStyle+";");
		fontStrBuf.append("font-weight:"+this.fontWeight+";");
		fontStrBuf.append("font-size:"+this.fontSize+"px;");
		fontStrBuf.append("text-align:"+this.fontAlign+";");
		fontStrBuf.append("color:"+DashboardUtil.convertToColorStr(this.fontColor));
		String fontStr = fontStrBuf.toString();
					
		//handle paramAttrList
		JSONArray paramAttrJA = jObj.optJSONArray(ATTR_NAME_PARAMATTRLIST) ;
		// An absent array leaves paramAttrList as it was.
		if(paramAttrJA != null) {
			this.paramAttrList = new DetSPParamAttributes[paramAttrJA.length()];
			for (int i = 0; i < paramAttrJA.length(); i++) {
				this.paramAttrList[i] = new DetSPParamAttributes(paramAttrJA.optJSONObject(i));
				this.paramAttrList[i].setFontStr(fontStr); // add font str
			}
		}
		
		// handle okButnAttr
		JSONObject okButnJObj = panelAttrJObj.optJSONObject(ATTR_NAME_OKBUTN);
		if (okButnJObj != null)  {
			updateOKButnAttr(okButnJObj);			
		}
	}
	

	/**
	 * 
	 * @return comma separated string of the attributes in specific order.
	 */
	public String getPanelSpecString() {
		
		// Writes the sixteen tokens in the order setPanelAttrFromString reads them: four sizes,
		// border thickness, style and color, background color, opacity, image, repeat, position,
		// inner HTML, showHeader, direction and the OK button JSON. For example, a width of 200
		// becomes "200px,".
		StringBuffer buf =new StringBuffer();
		// position
		buf.append(this.width+"px,");
		buf.append(this.height+"px,");
		buf.append(this.top+"px,");
		buf.append(this.left+"px,");
		
		// border thickness
		buf.append(this.borderThickness+"px,");
		// border style
		buf.append(this.borderStyle+",");
		
		// border color
		String borderColorStr = DashboardUtil.convertToColorStr(this.borderColor);
		// The color text is encoded here and decoded by the reader before conversion back to RGB.
		borderColorStr = DashboardUtil.encodeString(borderColorStr);
		buf.append(borderColorStr+",");
		
		// background color
		String bgColorStr = DashboardUtil.convertToColorStr(this.bgColor);
		bgColorStr = DashboardUtil.encodeString(bgColorStr);
		buf.append(bgColorStr+",");
		
		// background
		buf.append(this.opacity+",");
		
		// background image
		String bgImageStr ;
		// support for 'url(...)' syntax
		if (this.bgImageURL == null || this.bgImageURL.length() <= 0) {
			// An empty or null URL is written as "none", which the reader maps back to an empty
			// URL.
			bgImageStr = "none" ;
		} else {
			// The URL is wrapped as url('…'); the reader takes the text between the parentheses
			// and strips the quotes.
			bgImageStr = "url('" + QbUtil.encodeURIComponent(this.bgImageURL) + "')";
		}
		buf.append(bgImageStr+",");
		buf.append(this.bgRepeat+",");
		buf.append(this.bgPosition+",");
		// innerHTML
		if (this.innerHTML == null || this.innerHTML.equals(""))
			this.innerHTML = "none";
		// The "none" replacement above changes the field itself, so a later toJSONObject also sees
		// "none" and counts it as no inner HTML.
		buf.append(DashboardUtil.encodeString(this.innerHTML)+",");
		
		// These two tokens make the written string 15 tokens long with the OK button token,
		// so setPanelAttrFromString reads showHeader and then direction.
		buf.append(this.showHeader+","+this.direction);
		// OkButn 
		JSONObject okButnJO = getOKButnJSONObject();
		// The OK button settings become one encoded JSON token at the end, which the reader
		// decodes and parses.
		String okButnStr = okButnJO.toString();
		okButnStr = DashboardUtil.encodeString(okButnStr);
		buf.append(","+okButnStr);
		
		return buf.toString();
	}
	
	/**
	 * Joins the spec strings of the parameters with ';' and adds no trailing separator. A single
	 * parameter gives its own spec, and an empty list gives "".
	 */
	public String getParamSpecString() {
		
		StringBuffer buf = new StringBuffer();	
		
		for (int i = 0; i < this.paramAttrList.length; i++) {
			
			String specStr = this.paramAttrList[i].toSpecString();
			if (i > 0) {
				buf.append(";");
				buf.append(specStr);
			} else {
				buf.append(specStr);
			}
		}
		return buf.toString();
	}
	
	/**
	 * set 'okButn' attributes from JSON object
	 * @param jObj
	 */
	private void updateOKButnAttr(JSONObject okButnJObj) {		
		// Missing keys read as false, "" and 0, so an object without "text" clears the default
		// "OK" label.
		this.okButnEnabled = okButnJObj.optBoolean(ATTR_NAME_OKBUTNENABLED);
		this.okButnText = okButnJObj.optString(ATTR_NAME_OKBUTNTEXT);
		this.okButnTop = okButnJObj.optInt(ATTR_NAME_OKBUTNTOP);
		this.okButnLeft = okButnJObj.optInt(ATTR_NAME_OKBUTNLEFT);
		this.okButnWidth = okButnJObj.optInt(ATTR_NAME_OKBUTNWIDTH);
		this.okButnHeight = okButnJObj.optInt(ATTR_NAME_OKBUTNHEIGHT);		
	}
	/**
	 * create 'okButn' JSON object to be used to generated string representation of attributes
	 * @return
	 */
	private JSONObject getOKButnJSONObject() {
		// A JSONException from put is only printed; the returned object holds the keys added
		// before the failure.
		JSONObject jObj = new JSONObject();
		try {
			jObj.put(ATTR_NAME_OKBUTNENABLED, this.okButnEnabled);
			jObj.put(ATTR_NAME_OKBUTNTEXT, this.okButnText);
			jObj.put(ATTR_NAME_OKBUTNWIDTH, this.okButnWidth);
			jObj.put(ATTR_NAME_OKBUTNHEIGHT, this.okButnHeight);
			jObj.put(ATTR_NAME_OKBUTNTOP, this.okButnTop);
			jObj.put(ATTR_NAME_OKBUTNLEFT, this.okButnLeft);
			
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jObj;
	}

	
	/**
	 * Get JSON object to set corresponding property to .js var
	 * @return
	 */
	public JSONObject toJSONObject() {
		
		// Builds {"panelAttr":{background, border, font, size, position, okButn, showHeader,
		// direction}, "paramAttrList":[…]}. On a JSONException the trace is printed and the object
		// is returned as built so far.
		JSONObject jObj = new JSONObject();
		try {
			//handle panelAttr
			JSONObject panelAttrJObj = new JSONObject();
			
			JSONObject bgJO = new JSONObject();
			JSONArray bgColorJA = DashboardUtil.convertToColorJSONArray(this.bgColor);
			bgJO.put(ATTR_NAME_BGCOLOR, bgColorJA);
			bgJO.put(ATTR_NAME_BGIMAGEURL, this.bgImageURL);
			bgJO.put(ATTR_NAME_BGPOSITION, this.bgPosition);
			bgJO.put(ATTR_NAME_BGREPEAT, this.bgRepeat);
			// The flag is recomputed from opacity, not read from the isTransparent field. Opacity
			// 0 gives true, and 50 gives false.
			boolean isTransparent = (this.opacity == 0) ; // handle opacity
			bgJO.put(ATTR_NAME_ISTRANSPARENT, isTransparent);
			bgJO.put(ATTR_NAME_OPACITY, this.opacity);
			// True when there is an image URL, or when inner HTML is set and is not "none". An
			// empty URL with inner HTML "none" gives false.
			boolean useBGImage = (!this.bgImageURL.equals("") || (this.innerHTML != null && !this.innerHTML.equals("none")));
			bgJO.put(ATTR_NAME_USEBGIMAGE, useBGImage);
			panelAttrJObj.put(ATTR_NAME_BACKGROUND, bgJO);
			
			JSONObject borderJO = new JSONObject();
			JSONArray borderColorJA = DashboardUtil.convertToColorJSONArray(this.borderColor);
			borderJO.put(ATTR_NAME_BORDER_COLOR, borderColorJA);
			borderJO.put(ATTR_NAME_BORDER_THICKNESS, this.borderThickness);
			borderJO.put(ATTR_NAME_BORDER_STYLE, this.borderStyle);
			borderJO.put(ATTR_NAME_BORDER_PADDING, this.borderPadding);
			panelAttrJObj.put(ATTR_NAME_BORDER, borderJO);
			
			JSONObject fontJO = new JSONObject();
			JSONArray fontColorJA = DashboardUtil.convertToColorJSONArray(fontColor);
			fontJO.put(ATTR_NAME_FONTCOLOR, fontColorJA);
			fontJO.put(ATTR_NAME_FONTNAME, fontName);
			fontJO.put(ATTR_NAME_HTMLFONTSTYLE, fontStyle);
			fontJO.put(ATTR_NAME_HTMLFONTWEIGHT, fontWeight);
			fontJO.put(ATTR_NAME_FONTSIZE, fontSize);		
			fontJO.put(ATTR_NAME_FONTALIGN, fontAlign);
			panelAttrJObj.put(ATTR_NAME_FONT, fontJO);
			
			JSONObject sizeJO = new JSONObject();
			sizeJO.put(ATTR_NAME_WIDTH, this.width);
			sizeJO.put(ATTR_NAME_HEIGHT, this.height);
			panelAttrJObj.put(ATTR_NAME_SIZE,sizeJO);
			
			JSONObject posJO = new JSONObject();
			posJO.put(ATTR_NAME_TOP, this.top);
			posJO.put(ATTR_NAME_LEFT, this.left);
			panelAttrJObj.put(ATTR_NAME_POSITION, posJO);		
			
			// Handle okButnAttr
			JSONObject okButnJO = getOKButnJSONObject();
			panelAttrJObj.put(ATTR_NAME_OKBUTN, okButnJO);
			
			panelAttrJObj.put(ATTR_NAME_SHOWHEADER, this.showHeader);
			panelAttrJObj.put(ATTR_NAME_DIRECTION, this.direction);
					
			jObj.put(ATTR_NAME_PANELATTR, panelAttrJObj);
			
			// handle detachSharedParamAttributes
			JSONArray paramAttrListJA = new JSONArray();
			// Parameters are written in array order, each with its name, size and position.
			for (DetSPParamAttributes element : this.paramAttrList) {
				JSONObject paramAttrJObj = element.toJSONObject();
				paramAttrListJA.put(paramAttrJObj);
			}
			jObj.put(ATTR_NAME_PARAMATTRLIST,paramAttrListJA);
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jObj;
	}
	

	
	public String getBgImageURL() {
		return bgImageURL;
	}

	/**
	 * An empty URL makes getPanelSpecString write "none" for the image.
	 */
	public void setBgImageURL(String bgImageURL) {
		this.bgImageURL = bgImageURL;
	}
	/**
	 * @return the addOKButn
	 */
	public boolean isOKButnEnabled() {
		return okButnEnabled;
	}

	/**
	 * @param addOKButn the addOKButn to set
	 */
	public void setOKButnEnabled(boolean addOKButn) {
		// The flag is stored here and written out only through getOKButnJSONObject.
		this.okButnEnabled = addOKButn;
	}

	/**
	 * @return the okButnText
	 */
	public String getOkButnText() {
		return okButnText;
	}

	/**
	 * @param okButnText the okButnText to set
	 */
	public void setOkButnText(String okButnText) {
		this.okButnText = okButnText;
	}

	/**
	 * @return the okButnTop
	 */
	public int getOkButnTop() {
		return okButnTop;
	}

	/**
	 * @param okButnTop the okButnTop to set
	 */
	public void setOkButnTop(int okButnTop) {
		this.okButnTop = okButnTop;
	}

	/**
	 * @return the okButnLeft
	 */
	public int getOkButnLeft() {
		return okButnLeft;
	}

	/**
	 * @param okButnLeft the okButnLeft to set
	 */
	public void setOkButnLeft(int okButnLeft) {
		this.okButnLeft = okButnLeft;
	}

	/**
	 * @return the okButnWidth
	 */
	public int getOkButnWidth() {
		return okButnWidth;
	}

	/**
	 * @param okButnWidth the okButnWidth to set
	 */
	public void setOkButnWidth(int okButnWidth) {
		this.okButnWidth = okButnWidth;
	}

	/**
	 * @return the okButnHeight
	 */
	public int getOkButnHeight() {
		return okButnHeight;
	}

	/**
	 * @param okButnHeight the okButnHeight to set
	 */
	public void setOkButnHeight(int okButnHeight) {
		this.okButnHeight = okButnHeight;
	}

	/**
	 * A non-static inner class, so each instance belongs to an enclosing panel; the shown code
	 * creates them only from the panel's own setters.
	 */
	public class DetSPParamAttributes {
		
		private String paramName;
		
		private int width;
		private int height;
		private int top;
		private int left;
		
		/**
		 * CSS-like font declarations. The string parser builds them, while the JSON path leaves
		 * them empty until setFontStr supplies the panel font.
		 */
		private String fontStr;
		
		/**
		 * Set only by the string parser, as the raw "border" value, which may be null; the JSON
		 * path never sets it.
		 */
		private String borderStr;
		
		private static final String JSON_KEY_SIZE = "size";
		private static final String JSON_KEY_WIDTH = "width";
		private static final String JSON_KEY_HEIGHT = "height";
		
		private static final String JSON_KEY_POSITION = "position";
		private static final String JSON_KEY_TOP = "top";
		private static final String JSON_KEY_LEFT = "left";
		
		private static final String JSON_KEY_PARAMNAME = "paramName";
		
		public DetSPParamAttributes(String specStr) {
			setAttrFromString(specStr);
		}
		
		public DetSPParamAttributes(JSONObject jObj) {
			setAttrFromJSON(jObj);
		}
		
		/**
		 * Initialize member variables from spec string
		 * @param specStr e.g. name:position:absolute;top:62;left:14;width:72;height:18;font-family:Arial, Helvetica, sans-serif;font-style:normal;font-size:11;color:rgb(0,0,0);font-weight:plain;text-decoration:none;text-align:left;overflow:visible.
		 */
		private void setAttrFromString(String specStr) {
			// Only the first two ':'-separated tokens are read: the parameter name and the encoded
			// attribute string. A name containing ':' would therefore split wrongly.
			StringTokenizer specST = new StringTokenizer(specStr, ":");
			this.paramName = specST.nextToken();
			String attr = specST.nextToken();
			attr = DashboardUtil.decodeString(attr);
			// A raw Hashtable, hence the String casts on every lookup below.
			Hashtable prop = new Hashtable();
			StringTokenizer stAttr = new StringTokenizer(attr, ";");
			while(stAttr.hasMoreTokens()) {
				String pair = stAttr.nextToken();
				// Uses the same pair rule as setPanelAttrFromString: the key is trimmed, the value
				// is not, and the value ends at the next ':'.
				StringTokenizer pairST = new StringTokenizer(pair, ":");
				String key = pairST.nextToken().trim();
				String val = pairST.nextToken();
				prop.put(key,  val);
			}
			
			String topStr = (String)prop.get("top");
			// Only top, left, width, height, border and the six font keys are used. Other keys
			// such as position, overflow or text-decoration are parsed but dropped.
			this.top = DashboardUtil.getIntFromPX(topStr);
			String leftStr = (String)prop.get("left");
			this.left = DashboardUtil.getIntFromPX(leftStr);
			String widthStr = (String)prop.get("width");
			this.width = DashboardUtil.getIntFromPX(widthStr);
			String heightStr = (String)prop.get("height");
			this.height = DashboardUtil.getIntFromPX(heightStr);
			
			borderStr = (String)prop.get("border");
						
			String textAlign = (String)prop.get("text-align");
			if (textAlign == null) textAlign = "left";
			String fontFamily = (String)prop.get("font-family");
			if (fontFamily == null) fontFamily = "Arial";
			String fontStyle = (String)prop.get("font-style");
			if (fontStyle == null) fontStyle = "plain";
			String fontSize = (String)prop.get("font-size");
			// Font size stays a string with its unit, unlike the panel fontSize, which is an int.
			if (fontSize == null) fontSize = "12px";
			String fontColor = (String)prop.get("color");
			if (fontColor == null) fontColor = "rgb(0,0,0)";
			String fontWeight = (String)prop.get("font-weight");
			if (fontWeight == null) fontWeight = "normal";
			
			// Rebuilt in a fixed order with "; " separators, e.g. "font-family:Arial;
			// font-style:normal; font-size:11; color:rgb(0,0,0); font-weight:plain;
			// text-align:left". The panel's font parser trims keys, so the leading spaces do not
			// matter.
			this.fontStr = "font-family:" + fontFamily + "; " +
				"font-style:" + fontStyle + "; " +
				"font-size:" + fontSize + "; " +
				"color:" + fontColor + "; " +
				"font-weight:" + fontWeight + "; " +
				"text-align:"+textAlign;			
		}
		
		/**
		 * Initialize member variables from JSONObject.
		 * Font attributes are not set, caller must call setFontStr()
		 * @param jObj e.g. "size":{"width":72,"height":18},"position":{"top":51,"left":447},"paramName":"Parameter 03"}
		 */
		private void setAttrFromJSON(JSONObject jObj) {
			// width & height
			JSONObject sizeJO = jObj.optJSONObject(JSON_KEY_SIZE);
			// A missing size object leaves width and height at 0.
			if (sizeJO != null) {
				this.width = sizeJO.optInt(JSON_KEY_WIDTH);
				this.height = sizeJO.optInt(JSON_KEY_HEIGHT);
			}
			
			// top & left
			JSONObject positionJO = jObj.optJSONObject(JSON_KEY_POSITION);
			// A missing position object leaves top and left at 0.
			if (positionJO != null) {
				this.top = positionJO.optInt(JSON_KEY_TOP);
				this.left = positionJO.optInt(JSON_KEY_LEFT);
			}
			// parameter name
			this.paramName = jObj.optString(JSON_KEY_PARAMNAME);
			
			// font
			this.fontStr = ""; // Will be set later from Panel
		}
		
		/**
		 * Output format
		 * @return {"size":{"width":72,"height":18},"position":{"top":51,"left":447},"paramName":"Parameter 03"}
		 */
		public JSONObject toJSONObject() {
			// The output holds only size, position and name. Font and border are not included,
			// which is why the panel JSON setter supplies the font again.
			JSONObject jObj = new JSONObject();
			try {
				JSONObject sizeJO = new JSONObject();
				
				sizeJO.put(JSON_KEY_WIDTH, this.width);
				sizeJO.put(JSON_KEY_HEIGHT, this.height);
				jObj.put(JSON_KEY_SIZE, sizeJO);
				
				JSONObject positionJO = new JSONObject();
				positionJO.put(JSON_KEY_TOP, this.top);
				positionJO.put(JSON_KEY_LEFT, this.left);
				jObj.put(JSON_KEY_POSITION, positionJO);
				
				jObj.put(JSON_KEY_PARAMNAME, this.paramName);
			
			} catch (JSONException e) {			
			}
			return jObj;
		}
		
		/**
		 * 
		 * @return e.g. position:absolute;top:62;left:14;width:72;height:18;font-family:Arial, Helvetica, sans-serif; font-style:normal; font-size:11; color:rgb(0,0,0); font-weight:plain; text-align:left$overflow:visible 
		 */
		public String toSpecString() {			
			
			// A missing font string only prints a message, and the spec then ends right after the
			// border entry.
			if (fontStr == null || fontStr.equals("")) {
				System.out.println("Internal Error: DetSPParamAttributes.toSpecString: missing 'fontStr'");
				this.fontStr = ""; // or set default values
			}
			
			StringBuffer buf = new StringBuffer();
			
			buf.append("position:absolute;");
			// Each size gets a "px" suffix, e.g. top 62 gives "top:62px;". setAttrFromString reads
			// this back with getIntFromPX.
			buf.append("top:"+this.top+"px;");
			buf.append("left:"+this.left+"px;");
			buf.append("width:"+this.width+"px;");
			buf.append("height:"+this.height+"px;");
			// Written as it stands, so a value never set from a spec string appears here as
			// "border:null;".
			buf.append("border:"+this.borderStr+";");
			buf.append(fontStr);
			
			String attr = buf.toString();
			// The whole attribute string is encoded and prefixed with "name:", which is the form
			// setAttrFromString splits and decodes.
			attr = DashboardUtil.encodeString(attr);
			return paramName+":"+attr ;
		}
		
		/**
		 * Called by setPanelAttrFromJSONObject to give each parameter the panel's font.
		 */
		public void setFontStr(String fontStr) {
			this.fontStr = fontStr;
		}

		/**
		 * Read by setParamAttrFromString, which takes the first parameter's font as the panel
		 * font.
		 */
		public String getFontStr() {
			return fontStr;
		}	
		
		
	}
}
