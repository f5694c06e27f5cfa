package sellerio.dashboard3.components;

import org.json.JSONException;
import org.json.JSONObject;

import sellerio.dashboard3.api.DashboardUtil;

/**
 * Panel settings for an expanded shared parameter: the panel's attributes as the dashboard page
 * sets them (a JSON object whose "background" holds the "bgImageURL"), written to a spec string as
 * "spName:" followed by the encoded JSON.
 */
public class ExpSPPanelAttributes {
   public static final String BACKGROUND = "background";
   public static final String BGIMAGEURL = "bgImageURL";

   private String spName; //assigned by the parent
   private JSONObject panelJO;

   public ExpSPPanelAttributes(String specStr){
      int loc = specStr.indexOf(':');
      // Without ':', loc is -1, so the whole string is both the name and the text decoded as JSON.
      spName = loc < 0 ? specStr : specStr.substring(0, loc);
      try{
         panelJO = new JSONObject(DashboardUtil.decodeString(specStr.substring(loc + 1)));
      }catch(JSONException je){
         System.out.println("Error when parsing the panel attributes of '" + spName + "'");
         // Attributes that cannot be parsed are dropped, and the panel starts empty instead of
         // failing.
         panelJO = new JSONObject();
      }
   }

   public ExpSPPanelAttributes(JSONObject panelAttrObj){
      // spName stays null until the parent sets it; until then toSpecString writes "null:".
      panelJO = panelAttrObj == null ? new JSONObject() : panelAttrObj;
   }

   public JSONObject toJSONObject(){
      return panelJO;
   }

   public String toSpecString(){
      return spName + ":" + DashboardUtil.encodeString(panelJO.toString());
   }

   public String getSpName() {
      return spName;
   }

   public void setSpName(String spName) {
      this.spName = spName;
   }

   public String getBgImageURL() {
      JSONObject bgJO = panelJO.optJSONObject(BACKGROUND);
      return bgJO == null ? null : bgJO.optString(BGIMAGEURL, null);
   }

   public void setBgImageURL(String bgImageURL) {
      try{
         JSONObject bgJO = panelJO.optJSONObject(BACKGROUND);
         // Creates the background object on first use so that the URL has a place to go.
         if(bgJO == null){
            bgJO = new JSONObject();
            panelJO.put(BACKGROUND, bgJO);
         }
         bgJO.put(BGIMAGEURL, bgImageURL);
      }catch(JSONException je){
         je.printStackTrace();
      }
   }
}
