/*
 * Stores one float-order attribute string and emits it either as a ';'-terminated string or under
 * the floatOrderAttributes JSON key.
 */
package sellerio.dashboard3.components;

import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatOrderAttributes {

	public static final String FLOAT_ORDER_ATTRIBUTES = "floatOrderAttributes";
	
	private String floatOrderAttributes;
	
	public FloatOrderAttributes(String floatOrderAttributes){
		this.floatOrderAttributes = floatOrderAttributes;
	}
	
	/**
	 * Keeps only the text before the first ';'; empty input leaves the stored value unchanged.
	 */
	public void setFloatOrderAttributes(String paramSpecStr){
		StringTokenizer st = new StringTokenizer(paramSpecStr, ";");
		if(st.hasMoreTokens()){
			floatOrderAttributes = st.nextToken();
		}
		
		String paramAttrs = "";
		while(st.hasMoreTokens()){
			paramAttrs += st.nextToken()+ (st.hasMoreTokens()?";":"");
		}		
	}
	
	public String getFloatOrderAttributesString(){
		StringBuffer buf = new StringBuffer();
		// A null value yields an empty string.
		if(floatOrderAttributes != null){
			buf.append(floatOrderAttributes).append(";");
		}
		return buf.toString();
	}

	public JSONObject toJSONObject(){
		JSONObject jObj = new JSONObject();
		try {
			// With org.json, putting a null value leaves the key absent.
			jObj.put(FLOAT_ORDER_ATTRIBUTES, floatOrderAttributes);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}

}
