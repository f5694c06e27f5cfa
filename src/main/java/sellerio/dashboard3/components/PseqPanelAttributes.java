package sellerio.dashboard3.components;

import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class PseqPanelAttributes extends DetSPPanelAttributes {
	public static final String ATTR_NAME_CASCADE_PARAM_PROPERTIES = "cascadeParamProperties";
	private String cascadeParamPropertiesStr;
	
	public PseqPanelAttributes(JSONObject jObj) {
		super(jObj);
		cascadeParamPropertiesStr = jObj.optString(ATTR_NAME_CASCADE_PARAM_PROPERTIES, null);
	}
	
	public PseqPanelAttributes(String pSeqPanelAttr,String pSeqParamAttr) {
		super(pSeqPanelAttr,pSeqParamAttr);
	}
	
	/**
	 * The first ";" token is the cascade parameter properties, and the remaining tokens are
	 * rejoined with ";" and passed to the parent parser. For example, "c;a:1;b:2" stores "c" and
	 * passes "a:1;b:2". A leading ";" means there are no cascade parameter properties, so
	 * ";a:1;b:2" stores null and passes "a:1;b:2". Empty tokens vanish in the rejoin.
	 */
	public void setParamAttrFromString(String paramSpecStr) {
		StringTokenizer st = new StringTokenizer(paramSpecStr, ";");
		if (paramSpecStr.startsWith(";")) this.cascadeParamPropertiesStr = null;
		else if (st.hasMoreTokens()) this.cascadeParamPropertiesStr = st.nextToken();
		
		String paramAttrs = "";
		while (st.hasMoreTokens()) paramAttrs += st.nextToken() + (st.hasMoreTokens() ? ";" : "");
		
		super.setParamAttrFromString(paramAttrs);
	}
	
	public String getParamSpecString() {
		StringBuffer buf = new StringBuffer();
		// This writes the leading token that setParamAttrFromString strips off, so the two
		// round-trip. When the properties are null, only the ";" is prepended.
		if (cascadeParamPropertiesStr != null) buf.append(cascadeParamPropertiesStr).append(";");
		else buf.append(";");
		buf.append(super.getParamSpecString());
		
		return buf.toString();
	}
	
	public JSONObject toJSONObject() {
		JSONObject jObj = super.toJSONObject();
		try {
			jObj.put(ATTR_NAME_CASCADE_PARAM_PROPERTIES, cascadeParamPropertiesStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jObj;
	}
}
