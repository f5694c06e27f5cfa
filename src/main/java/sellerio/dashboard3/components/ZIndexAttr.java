/*
 * Records a named item's type and stacking order (zIndex), and converts between JSON and a
 * colon-separated spec string of the form type:name:zIndex.
 */
package sellerio.dashboard3.components;

import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class ZIndexAttr{
	public static final String JSON_KEY_NAME="name";
	public static final String JSON_KEY_TYPE="type";
	public static final String JSON_KEY_ZINDEX="zIndex";
	
	private String name;
	private String type;
	private int zIndex;
	
	public ZIndexAttr(String specStr){
		setAttrFromString(specStr);
	}
	
	public ZIndexAttr(JSONObject jObj){
		setAttrFromJSON(jObj);
	}
	
	// Parses type:name[:zIndex]; a missing, invalid or too large zIndex becomes 0
	private void setAttrFromString(String specStr){
		StringTokenizer st=new StringTokenizer(specStr,":");
		// Fewer than two tokens makes nextToken throw NoSuchElementException. StringTokenizer also
		// skips empty fields, so 'chart::5' counts as two tokens and gives name '5'.
		int tokens=st.countTokens();
		this.type=st.nextToken();
		this.name=st.nextToken();
		
		// Only exactly three tokens read a z-index: 'chart:sales:12' gives 12, while four or more
		// tokens leave it at 0.
		if(tokens==3){
			String zStr=st.nextToken();
			if(zStr.equals("")){
				zIndex=0;
			}else if(zStr.equals("NaN")){
				zIndex=0;
			}else{
				
				try{
					this.zIndex=Integer.parseInt(zStr);
				}catch(NumberFormatException nfe){
					this.zIndex=0;
				}
				
				// Values above 50000 are reset to 0; 50000 itself and negative numbers are kept.
				if(this.zIndex>50000){
					this.zIndex=0;
				}
			}
			
			
		}else{
			this.zIndex=0; 
		}
	}
	
	private void setAttrFromJSON(JSONObject jObj){
		this.name=jObj.optString(JSON_KEY_NAME);
		this.type=jObj.optString(JSON_KEY_TYPE);
		// optInt gives 0 when the key is missing or not a number, the same default the spec-string
		// path uses.
		this.zIndex=jObj.optInt(JSON_KEY_ZINDEX);
	}
	
	public String toSpecString(){
		return this.type+":"+this.name+":"+this.zIndex;
	}
	
	public JSONObject toJSONObject(){
		JSONObject jObj=new JSONObject();
		try{
			jObj.put(JSON_KEY_NAME,this.name);
			jObj.put(JSON_KEY_TYPE, this.type);
			jObj.put(JSON_KEY_ZINDEX, this.zIndex);
		}catch(JSONException je){
			je.printStackTrace();
		}
		return jObj;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getZIndex() {
		return zIndex;
	}
	public void setZIndex(int index) {
		zIndex = index;
	}
}
