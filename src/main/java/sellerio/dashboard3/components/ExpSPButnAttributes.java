/*
 * Holds the display settings of an expanded shared-parameter button group and converts them
 * between a comma-separated spec string and a nested JSON object. The spec string is prefixed with
 * the parameter name. Each constructor fills the fields through one parser, setAttrFromSpecString
 * or setAttrFromJSONObject. toSpecString and toJSONObject write the same fields back out, so a
 * field added to one format needs its parser and its writer changed together. The spec string
 * stores the font style as one word, while JSON splits it into HTML-like fontStyle and fontWeight,
 * and both directions translate between the two.
 */
package sellerio.dashboard3.components;

import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sellerio.dashboard3.api.DashboardUtil;

/**
 * The String constants are the JSON keys: BACKGROUND, FONT and SIZE name nested objects, and the
 * other keys sit inside those objects or at the top level.
 */
public class ExpSPButnAttributes{  
   public static final String BACKGROUND      = "background";
   public static final String  BGCOLOR          = "bgColor";
   public static final String  BGIMAGEURL       = "bgImageURL";
   public static final String  BGPOSITION       = "bgPosition";
   public static final String  BGREPEAT         = "bgRepeat";
   public static final String  ISTRANSPARENT    = "isTransparent";
   public static final String  OPACITY          = "opacity";
   public static final String  USEBGIMAGE       = "useBGImage";
   public static final String FONT     	    = "font";
   public static final String  FONTCOLOR   	    = "color";
   public static final String  FONTALIGN   	    = "align";
   public static final String  FONTNAME    	    = "fontName";
   public static final String  FONTSIZE    	    = "fontSize";
   public static final String  HTMLFONTSTYLE    = "fontStyle";
   public static final String  HTMLFONTWEIGHT   = "fontWeight";
   public static final String PADDING      = "padding";
   public static final String SHOWBORDER   = "showBorder";
   public static final String SHOWSHADE     = "showShade";
   public static final String SHOWROUNDCORNER    = "showRoundCorner";
   public static final String SIZE     	 	   = "size";
   public static final String WIDTH       	       = "width";
   public static final String HEIGHT       	   = "height";
   public static final String USERADIO       		= "useRadio";
   public static final String ADDOKBUTN      		= "addOKButn";
   public static final String OKBUTNTEXT      		= "okButnText";
   
   /**
    * Taken from the text before ':' in the spec string; toSpecString refuses to write anything
    * without it.
    */
   private String spName; //assigned by the parent
   private int width;
   private int height;
   private int padding;           // padding in pixels
   private boolean showRoundCorner;   // if round corners should be visible
   private boolean showBorder;    // if border should be visible
   private boolean showShade;    //if the shadow line should be visible
   private String fontName;
   private String fontStyle;    // plain/italic/bold/bold-italic
   private String fontAlign;    // left/center/right
   private int fontSize;        // font size
   /**
    * RGB components built by DashboardUtil.convertToColorRGB; getFontColor hands out this same
    * array, and bgColor is handled the same way.
    */
   private int [] fontColor;
   private boolean useImage;         // if BG image should be used
   private String bgImageURL;      //only used if useImage/useBGImage
   private String bgPosition;     // only used if useImage/useBGImage
   private String bgRepeat;       // only used if useImage/useBGImage
   private int [] bgColor;
   /**
    * Required by toSpecString; the JSON parser never sets it, and ExpandedSharedParam supplies it
    * after construction.
    */
   private String direction; //"horizontal": buttons arranged in one row; "vertical"
   private boolean useRadio;
   /**
    * The spec parser falls back to "100" when the token is absent, while the JSON parser gets 0
    * from optInt when the key is missing.
    */
   private int opacity;      //percentage
   private boolean addOKButn;
   private String okButnText; // the label of the OK (GO) button
   
   /**
    * specStr must be non-null, since parsing starts with indexOf on it.
    */
   public ExpSPButnAttributes(String specStr){
   	setAttrFromSpecString(specStr);
   }
      
   public ExpSPButnAttributes(JSONObject butnAttrObj){
      setAttrFromJSONObject(butnAttrObj);
   }
      
   /**
    * Expected layout is
    * spName:width,height,padding,roundCorner,border,shade,fontName,fontStyle,fontAlign,fontSize,fontColor,useImage,bgImageURL,bgPosition,bgRepeat,bgColor,direction,
    * followed by up to four optional tokens useRadio, opacity, addOKButn and okButnText, which is
    * exactly what toSpecString writes. Each early return leaves the remaining fields at their Java
    * defaults (0, false, null).
    */
   private void setAttrFromSpecString(String specStr){
      int loc = specStr.indexOf(':');
      // Without a colon no name can be taken, so nothing is set, not even spName.
      if(loc < 0){
      	System.out.println("Coding error: please set the shared param name for expSP-Button");
      	return;
      }
      spName =specStr.substring(0,loc);
      
      String butnAttr = specStr.substring(loc+1);
      // A name with no attributes, such as "region:", sets only spName.
      if(butnAttr.equals("")){
         return;   
      }
      
      // StringTokenizer skips empty tokens, so a field left empty between two commas shifts every
      // later field one place to the left.
      StringTokenizer st = new StringTokenizer(butnAttr,",");
      // The 17 required tokens run from width through direction; with fewer, parsing stops with
      // only spName set.
      if( st.countTokens()<17){
      	System.out.println("Error when parsing the button attributes");
      	return;
      }
      
      width = DashboardUtil.getInteger(st.nextToken(),100);
      height = DashboardUtil.getInteger(st.nextToken(),50);
      padding = DashboardUtil.getInteger(st.nextToken(),10);
      // Booleans match only the exact lowercase text "true", so "True" or "1" read as false.
      showRoundCorner = st.nextToken().equals("true")?true:false;
      showBorder = st.nextToken().equals("true")?true:false;
      showShade = st.nextToken().equals("true")?true:false;
      
      fontName = st.nextToken();
      fontStyle = st.nextToken();
      fontAlign = st.nextToken();
      fontSize = DashboardUtil.getInteger(st.nextToken(),12);
      String fontColorStr = st.nextToken();
      // Colours are decoded before conversion because toSpecString encodes them after converting
      // them to text.
      fontColorStr = DashboardUtil.decodeString(fontColorStr);
      fontColor = DashboardUtil.convertToColorRGB(fontColorStr);
      boolean useImage = st.nextToken().equals("true");
      bgImageURL = st.nextToken();
      bgImageURL = DashboardUtil.decodeString(bgImageURL);
      // The stored URL stays non-empty only when the flag token is "true" and the URL is not
      // "none"; for example, useImage false with url "bg.png" stores "", and toSpecString later
      // writes that back as false,none.
      if(bgImageURL.equals("none") || (!useImage)){
         bgImageURL = "";
      }
      bgPosition = st.nextToken();
      bgRepeat = st.nextToken();
      String bgColorStr = st.nextToken();
      bgColorStr = DashboardUtil.decodeString(bgColorStr);
      bgColor = DashboardUtil.convertToColorRGB(bgColorStr);
      direction = st.nextToken();
      useRadio = false;
      String opacityStr="100";
      // The four trailing tokens are optional and positional, so opacity is read only if useRadio
      // is present, and so on. A 17-token string gives useRadio false, opacity 100, addOKButn
      // false and okButnText null.
      if(st.hasMoreElements()){
         useRadio = st.nextToken().equals("true")?true:false;
      }  
      if(st.hasMoreElements()){
         opacityStr = st.nextToken();
      }
      opacity = DashboardUtil.getInteger(opacityStr,100);
      if(st.hasMoreTokens()){
      	addOKButn = st.nextToken().equals("true")?true:false;
      }
      if(st.hasMoreElements()){
         okButnText = st.nextToken();
         okButnText = DashboardUtil.decodeString(okButnText);
      }
      
      //adjust value
      this.fontName = DashboardUtil.decodeString(fontName);
      
   }
   
   /**
    * Each nested object is optional, and a missing one leaves its fields at their previous values,
    * which after construction are the Java defaults. The org.json opt getters give 0, "" or false
    * for absent keys, so a size object without width yields width 0. The direction is not read
    * here.
    */
   private void setAttrFromJSONObject(JSONObject butnAttrObj){
         //background related
      JSONObject bgJO = butnAttrObj.optJSONObject(BACKGROUND);
      if( bgJO !=null){
   	   JSONArray bgColorJA = bgJO.optJSONArray(BGCOLOR);
         bgColor = DashboardUtil.convertToColorRGB(bgColorJA);
         bgImageURL = bgJO.optString(BGIMAGEURL);
         bgPosition = bgJO.optString(BGPOSITION);
         bgRepeat = bgJO.optString(BGREPEAT);
         opacity = bgJO.optInt(OPACITY);
      }
         
         //text font related
      JSONObject fontJO = butnAttrObj.optJSONObject(FONT);
      if( fontJO !=null){
         JSONArray fontColorJA = fontJO.optJSONArray(FONTCOLOR);
         fontColor = DashboardUtil.convertToColorRGB(fontColorJA);
         fontName = fontJO.optString(FONTNAME);
         fontSize = fontJO.optInt(FONTSIZE);
         fontAlign = fontJO.optString(FONTALIGN);
         String htmlFontStyle = fontJO.optString(HTMLFONTSTYLE);
         String htmlFontWeight = fontJO.optString(HTMLFONTWEIGHT);
         // Any value other than "normal" (ignoring case) counts as set, so "oblique" maps to
         // italic and "700" to bold. An absent key gives "" from optString, which also counts as
         // set. For example, style italic with weight normal gives "italic", and both normal gives
         // "plain".
         if (htmlFontStyle != null && !htmlFontStyle.equalsIgnoreCase("normal"))
   	   {
   		if (htmlFontWeight != null && !htmlFontWeight.equalsIgnoreCase("normal"))
   		{
   			fontStyle = "bold-italic";
   		}
   		else
   		{
   			fontStyle = "italic";
   		}
   	   }
   	   else
   	   {
   		if (htmlFontWeight != null && !htmlFontWeight.equalsIgnoreCase("normal"))
   		{
   			fontStyle = "bold";
   		}
   		else
   		{
   			fontStyle = "plain";
   		}
   	   }
      }
         
         //panel size related
      JSONObject sizeJO = butnAttrObj.optJSONObject(SIZE);
      if(sizeJO !=null){   
         width = sizeJO.optInt(WIDTH);
         height = sizeJO.optInt(HEIGHT);
      }
         
         //other
      padding = butnAttrObj.optInt(PADDING);
      showBorder = butnAttrObj.optBoolean(SHOWBORDER);
      showRoundCorner = butnAttrObj.optBoolean(SHOWROUNDCORNER);
      showShade = butnAttrObj.optBoolean(SHOWSHADE);
      
      useRadio = butnAttrObj.optBoolean(USERADIO);
      addOKButn = butnAttrObj.optBoolean(ADDOKBUTN);
      okButnText = butnAttrObj.optString(OKBUTNTEXT);
   }
   
   /**
    * Builds background, font and size sub-objects plus the top-level flags. A JSONException stops
    * the build, and whatever was put so far is returned.
    */
   public JSONObject toJSONObject(){
       JSONObject jObj = new JSONObject();
       try{
      		//background related
          JSONObject bgJO = new JSONObject();
          JSONArray bgColorJA = DashboardUtil.convertToColorJSONArray(bgColor);
          bgJO.put(BGCOLOR,bgColorJA);
          bgJO.put(BGIMAGEURL, bgImageURL);
          bgJO.put(BGPOSITION,bgPosition);
          bgJO.put(BGREPEAT, bgRepeat);
          bgJO.put(OPACITY,opacity);
          // useBGImage is not stored; it is derived as true for any non-empty URL, matching how
          // setAttrFromSpecString blanks the URL when images are off.
          boolean useBGImage =  (bgImageURL != null && !bgImageURL.equals(""));
      		bgJO.put(USEBGIMAGE,useBGImage);
          jObj.put(BACKGROUND,bgJO);
          
            //text font related
          JSONObject fontJO = new JSONObject();
          fontJO.put(FONTNAME, fontName);
          fontJO.put(FONTALIGN,fontAlign);
          fontJO.put(FONTSIZE,fontSize);
          JSONArray fontColorJA = DashboardUtil.convertToColorJSONArray(fontColor);
          fontJO.put(FONTCOLOR,fontColorJA);
      		// Reverses the mapping in setAttrFromJSONObject; a style outside the four known names
      		// is written as normal/normal.
      		String htmlFontStyle = "normal", htmlFontWeight="normal";
      		// A spec string that stopped early leaves fontStyle null, which is written as normal/normal.
      		if (fontStyle != null && !fontStyle.equalsIgnoreCase("plain"))
      		{
      			if (fontStyle.equalsIgnoreCase("bold"))
      			{
      				htmlFontWeight = "bold";
      			}
      			else if (fontStyle.equalsIgnoreCase("italic"))
      			{
      				htmlFontStyle = "italic";
      			}
      			else if (fontStyle.equalsIgnoreCase("bold-italic"))
      			{
      				htmlFontWeight = "bold";
      				htmlFontStyle = "italic";
      			}
      		}
      		fontJO.put(HTMLFONTSTYLE, htmlFontStyle);
      		fontJO.put(HTMLFONTWEIGHT, htmlFontWeight);
          jObj.put(FONT,fontJO);
      	
            //panel size related
          JSONObject sizeJO = new JSONObject();
          sizeJO.put(WIDTH,width);
          sizeJO.put(HEIGHT,height);
          jObj.put(SIZE,sizeJO);
          
            //other
      	jObj.put(PADDING,padding);
          jObj.put(SHOWBORDER,showBorder);
          jObj.put(SHOWROUNDCORNER,showRoundCorner);
      	jObj.put(SHOWSHADE,showShade);
      
          jObj.put(USERADIO,useRadio);
       		jObj.put(ADDOKBUTN,addOKButn);
       		jObj.put(OKBUTNTEXT,okButnText);
       }catch(JSONException je){
       }
       return jObj;
   }
   
   /**
    * After logging, returns "" when spName or direction is missing, since the name is the prefix
    * and direction is the last required token. Otherwise it writes all 21 fields, including the
    * optional tail. Null String fields are appended as the text "null".
    */
   public String toSpecString(){
      if((spName == null) || spName.equals("")){
         System.out.println("ExpSPButnAttributes.toSpecString(): Coding error: please set the 'spName' for expSP-Button");
         return "";
      }
      
      if((direction==null) || direction.equals("")){
         System.out.println("ExpSPButnAttributes.toSpecString(): Coding error: please set 'direction' for expSP-Button");
         return "";
      }
      
      StringBuffer buf = new StringBuffer();
      buf.append(spName+":");
      buf.append(width+",");
      buf.append(height+",");
      buf.append(padding+",");
      buf.append(showRoundCorner+",");
      buf.append(showBorder+",");
      buf.append(showShade+",");
      
      String fontNameStr = fontName;
      // The free-text values (font name, both colours, image URL, OK label) go through
      // DashboardUtil.encodeString, and setAttrFromSpecString decodes the same values.
      fontNameStr = DashboardUtil.encodeString(fontNameStr);
      buf.append(fontNameStr+",");
      buf.append(fontStyle+","); 
      buf.append(fontAlign+",");
      buf.append(fontSize+",");
      String fontColorStr = DashboardUtil.convertToColorStr(fontColor);
      fontColorStr = DashboardUtil.encodeString(fontColorStr);
      buf.append(fontColorStr+",");
      // The flag is derived from the URL; for example, a url of "" gives false, and the URL itself
      // is then written as "none".
      boolean useImage = 
      (bgImageURL!= null) && (!bgImageURL.equals("none")) && (!bgImageURL.equals(""));
      buf.append(useImage+",");
      String bgImageURLStr = bgImageURL;
      if((bgImageURLStr == null) || bgImageURLStr.equals("")){
         bgImageURLStr = "none";
      }
      bgImageURLStr = DashboardUtil.encodeString(bgImageURLStr);
      buf.append(bgImageURLStr+",");
      buf.append(bgPosition+",");
      buf.append(bgRepeat+",");
      String bgColorStr = DashboardUtil.convertToColorStr(bgColor);
      bgColorStr = DashboardUtil.encodeString(bgColorStr);
      buf.append(bgColorStr+",");
      buf.append(direction+",");
      buf.append(useRadio+",");
      buf.append(opacity+",");
      buf.append(addOKButn+",");
      // The last field has no trailing comma.
      buf.append(DashboardUtil.encodeString(okButnText));
      return buf.toString();
   }
   
   public String getSpName() {
         return spName;
   }
   public void setSpName(String spName) {
         this.spName = spName;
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
   public int getPadding() {
         return padding;
   }
   public void setPadding(int padding) {
         this.padding = padding;
   }
   public boolean isShowRoundCorner() {
         return showRoundCorner;
   }
   public void setShowRoundCorner(boolean showRoundCorner) {
         this.showRoundCorner = showRoundCorner;
   }
   public boolean isShowBorder() {
         return showBorder;
   }
   public void setShowBorder(boolean showBorder) {
         this.showBorder = showBorder;
   }
   public boolean isShowShade() {
         return showShade;
   }
   public void setShowShade(boolean showShade) {
         this.showShade = showShade;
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
   public String getFontAlign() {
         return fontAlign;
   }
   public void setFontAlign(String fontAlign) {
         this.fontAlign = fontAlign;
   }
   public int getFontSize() {
         return fontSize;
   }
   public void setFontSize(int fontSize) {
         this.fontSize = fontSize;
   }
   /**
    * Returns the stored array itself, so changing its elements changes this object's colour.
    */
   public int[] getFontColor() {
         return fontColor;
   }
   public void setFontColor(int[] fontColor) {
         this.fontColor = fontColor;
   }
   public boolean isUseImage() {
         return useImage;
   }
   public void setUseImage(boolean useImage) {
         this.useImage = useImage;
   }
   public String getBgImageURL() {
         return bgImageURL;
   }
   public void setBgImageURL(String bgImageURL) {
         this.bgImageURL = bgImageURL;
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
   public int[] getBgColor() {
         return bgColor;
   }
   public void setBgColor(int[] bgColor) {
         this.bgColor = bgColor;
   }
   public String getDirection() {
   	return direction;
   }
   public void setDirection(String direction) {
   	this.direction = direction;
   }
   
   public boolean isUseRadio() {
      return useRadio;
   }
   
   public void setUseRadio(boolean useRadio) {
      this.useRadio = useRadio;
   }
   
   public int getOpacity(){
      return opacity;
   }
   
   public void setOpacity(int opacity){
      this.opacity = opacity;
   }
   public boolean isAddOKButn() {
      	return addOKButn;
   }

   public void setAddOKButn(boolean addOKButn) {
     	this.addOKButn = addOKButn;
   }
   public String getOkButnText() {
      return okButnText;
   }

   public void setOkButnText(String okButnText) {
      this.okButnText = okButnText;
   }
}
