/*
 * Groups one expanded shared parameter: its panel attributes, its button attributes, a layout
 * direction, the parameter name and an ordered list of (button value, image URL) pairs. It is
 * built either from three spec strings or from one JSON object, and it writes itself back as JSON
 * or as the same three strings. From strings, the name comes from the panel spec and the direction
 * from the button spec. From JSON, the top-level name and direction are pushed down into both
 * children with setSpName and setDirection, because the button JSON carries neither.
 */
package sellerio.dashboard3.components;

import java.util.StringTokenizer;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sellerio.dashboard3.api.DashboardUtil;

public class ExpandedSharedParam{
	
   public static final String PANELATTR = "panelAttr";
   public static final String BUTNATTR  = "buttonAttr";
   public static final String PARAMNAME = "paramName";
   public static final String BUTNIMAGEMAP = "butnImageMap";
   public static final String DIRECTION    = "direction";
   public static final String PARAMVALUE   = "paramValue";
   public static final String IMAGEURL     = "imgURL";
   
   private ExpSPPanelAttributes panelAttr;
   private ExpSPButnAttributes   butnAttr;
   /**
    * Overwritten on both construction paths, by the button spec or by optString, which yields ""
    * when the key is absent.
    */
   private String direction = "horizontal";
   private String paramName;
   private Vector <String[]> butnImageMap = new Vector <String[]>(); // elements are String[2]: button value and img url
   
   public ExpandedSharedParam(String panelAttrStr, String butnAttrStr, String butnImgMapStr){
      setAttrFromStrings(panelAttrStr,butnAttrStr,butnImgMapStr);
   }
      
   public ExpandedSharedParam(JSONObject expSpObj){
      setAttrFromJSONObject(expSpObj);
   }
   
   private void setAttrFromStrings(String panelAttrStr, String butnAttrStr, String butnImgMapStr){
      panelAttr = new ExpSPPanelAttributes(panelAttrStr);
      butnAttr  = new ExpSPButnAttributes(butnAttrStr);
      setButnImageMapFromStr(butnImgMapStr);
      // Both values are read from the already-parsed children; if the button spec had fewer than
      // 17 tokens, direction ends up null here.
      paramName = panelAttr.getSpName();
      direction  = butnAttr.getDirection();
   }
   
   /**
    * Expects paramName:value^encodedURL,value^encodedURL,..., the form that getButnImageMapString
    * writes. A missing colon, or a colon at position 0, leaves the map empty. Values are kept as
    * written while URLs are decoded, so "region:east^a,west^b" gives [east, decode(a)] and [west,
    * decode(b)]. A pair without "^" makes mapST.nextToken() throw NoSuchElementException.
    */
   private void setButnImageMapFromStr(String butnImgMapStr){
      int loc = butnImgMapStr.indexOf(':');
      String mapStr="";
      if(loc > 0){
         mapStr = butnImgMapStr.substring(loc+1);
      }
      DashboardUtil.encodeString(mapStr);
      StringTokenizer st = new StringTokenizer(mapStr,",");
      while(st.hasMoreTokens()){
         String [] mapPair = new String [2];
         String str = st.nextToken();
         StringTokenizer mapST = new StringTokenizer(str,"^");
         mapPair[0] = mapST.nextToken();
         mapPair[1] = DashboardUtil.decodeString(mapST.nextToken());
         butnImageMap.addElement(mapPair);
      }
   }
   
   private void setAttrFromJSONObject(JSONObject expSpObj){
      direction = expSpObj.optString(DIRECTION);
      paramName = expSpObj.optString(PARAMNAME);
      JSONObject panelJO = expSpObj.optJSONObject(PANELATTR);
      panelAttr  = new ExpSPPanelAttributes(panelJO);
      panelAttr.setSpName(paramName);
      JSONObject butnJO   = expSpObj.optJSONObject(BUTNATTR);
      butnAttr    = new ExpSPButnAttributes(butnJO);
      butnAttr.setSpName(paramName);
      butnAttr.setDirection(direction);
      // The butnImageMap array must be present, since the loop reads its length.
      JSONArray mapJA = expSpObj.optJSONArray(BUTNIMAGEMAP);
      setButnImageMapFromJSONArray(mapJA);
   }
   
   private void setButnImageMapFromJSONArray(JSONArray mapJArray){
      for(int i=0;i<mapJArray.length();i++){
         JSONObject mapJO = mapJArray.optJSONObject(i);
         String [] mapPair = new String[2];
         mapPair[0] = mapJO.optString(PARAMVALUE);
         mapPair[1] = mapJO.optString(IMAGEURL);
         butnImageMap.addElement(mapPair);
      }
   }
   
   /**
    * Both attribute objects must be non-null here, because their toJSONObject is called directly.
    */
   public JSONObject toJSONObject(){
      JSONObject jObj = new JSONObject();
      try{
         jObj.put(PARAMNAME,paramName);
         jObj.put(DIRECTION,direction);
         jObj.put(PANELATTR,panelAttr.toJSONObject());
         jObj.put(BUTNATTR,butnAttr.toJSONObject());
         JSONArray imageMapJA = getButnImageMapJSONArray();
         jObj.put(BUTNIMAGEMAP,imageMapJA);
      }catch(JSONException je){
      }
      return jObj;
   }
   
   private JSONArray getButnImageMapJSONArray(){
      JSONArray ja = new JSONArray();
      if((butnImageMap==null) || (butnImageMap.size()==0)){
         return ja;
      }
      try{
         for(int i=0;i<butnImageMap.size();i++){
            String [] mapPair = butnImageMap.elementAt(i);
            JSONObject jo = new JSONObject();
            jo.put(PARAMVALUE,mapPair[0]);
            jo.put(IMAGEURL,mapPair[1]);
            ja.put(jo);
         }
      }catch(JSONException je){
      }
      return ja;
   }
   
   public String getPanelSpecString(){
      return panelAttr.toSpecString();
   }
   
   public String getButnSpecString(){
      return butnAttr.toSpecString();
   }
   /* paramName:value^encodedImageURL,value^encodedImageURL,... */
   public String getButnImageMapString(){
      if((butnImageMap == null) || (butnImageMap.size()==0)){
         // An empty map is written as a single placeholder pair, so the string still has a value
         // after the colon.
         return paramName+":_$_none_$_^_$_none_$_";
      }
      else{
         StringBuffer buf = new StringBuffer();
         buf.append(paramName+":");
         for(int i=0;i<butnImageMap.size();i++){
            String [] mapPair = butnImageMap.elementAt(i);
            String mapStr = mapPair[0]+"^"+DashboardUtil.encodeString(mapPair[1]);
            // Only the first pair goes without a leading comma.
            if(i==0){
               buf.append(mapStr);
            }
            else{
               buf.append(","+mapStr);
            }
         }
         return buf.toString();
      }
   }
   
   public ExpSPPanelAttributes getPanelAttr(){
      return panelAttr;
   }
   
   public void setPanelAttr(ExpSPPanelAttributes panelAttr){
      this.panelAttr = panelAttr;
   }
   
   public ExpSPButnAttributes getButnAttr(){
      return butnAttr;
   }
   
   public void setButnAttr(ExpSPButnAttributes butnAttr){
      this.butnAttr = butnAttr;
   }
   
   public String getDirection(){
      return direction;
   }

   public void setDirection(String direction){
      this.direction = direction;
   }
   
   public String getParamName(){
      return paramName;
   }
   
   public void setParamName(String paramName){
      this.paramName = paramName;
   }
   
   /**
    * Returns the live Vector, so callers editing it change this object.
    */
   public Vector <String[]> getButnImageMap(){
      return butnImageMap;
   }
   
   public void setButnImageMap(Vector <String[]> butnImageMap){
      this.butnImageMap = butnImageMap;
   }
}
