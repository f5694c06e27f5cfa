/*
 * Identifies one parameter of one template by template info ID, parameter name and SQL type, and
 * converts it to and from JSON and a '__'-joined spec string. SharedParam keeps lists of these and
 * splits its own spec string into the segments that this class parses.
 */
package sellerio.dashboard3.components;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateParamForShare{
	
	public static final String ATTR_NAME_TEMPLATEINFOID="templateInfoID";
	public static final String ATTR_NAME_PARAMNAME="paramName";
	public static final String ATTR_NAME_SQLTYPE="sqlType";
	
	private String templateInfoID=null;
	private String paramName=null;
	private int sqlType;
	
	public TemplateParamForShare(String templateInfoID,String paramName,int sqlType){
		this.templateInfoID=templateInfoID;
		this.paramName=paramName;
		this.sqlType=sqlType;
		
	}
	public TemplateParamForShare(String templateParamSeg){
		parseSpecString(templateParamSeg);
		
	}

	public TemplateParamForShare(JSONObject templateParamJObj){
		parseJSONObject(templateParamJObj);
	}

	// Parses templateInfoID__paramName__sqlType; the "__" search starts after the second comma of the template info ID
	private void parseSpecString(String  templateParamSeg){
		// Example: for 'a,b,c__region__12' the second comma is at 3 and '__' is found at 5 and 13.
		// This gives ID 'a,b,c', name 'region' and type 12; with a further '__4' after it, the
		// type still ends at 12.
		int loc=templateParamSeg.indexOf(',');
		loc=templateParamSeg.indexOf(",",loc+1);
		int loc1=templateParamSeg.indexOf("__",loc+1);
		int loc2=templateParamSeg.indexOf("__",loc1+2);
		
		loc2=loc2<0?(templateParamSeg.length()-1):loc2;
		this.templateInfoID=templateParamSeg.substring(0, loc1);
		this.paramName=templateParamSeg.substring(loc1+2,loc2);
		loc=loc2;
		loc2=templateParamSeg.indexOf("__", loc+2);
		if(loc2<0){
			// A non-numeric type makes Integer.parseInt throw NumberFormatException out of the
			// constructor.
			this.sqlType=Integer.parseInt(templateParamSeg.substring(loc+2));
		}else{
			this.sqlType= Integer.parseInt(templateParamSeg.substring(loc+2,loc2));
		}
		
	}
	
	private void parseJSONObject(JSONObject jObj){
		this.templateInfoID=jObj.optString(ATTR_NAME_TEMPLATEINFOID);
		this.paramName=jObj.optString(ATTR_NAME_PARAMNAME);
		// Missing keys give an empty ID or name and a type of 0.
		this.sqlType=jObj.optInt(ATTR_NAME_SQLTYPE);

	}
	
	public JSONObject toJSONObject(){
		JSONObject jObj=new JSONObject();
		try{
			jObj.put(ATTR_NAME_TEMPLATEINFOID, this.templateInfoID);
			jObj.put(ATTR_NAME_PARAMNAME, this.paramName);
			jObj.put(ATTR_NAME_SQLTYPE, this.sqlType);
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		return jObj;
	}
	
	public String toSpecString(){
		String s=this.templateInfoID;
		s+="__"+this.paramName;
		s+="__"+this.sqlType;
		return s;		
	}
	
	public String getTemplateInfoID() {
		return templateInfoID;
	}
	public void setTemplateInfoID(String templateInfoID) {
		this.templateInfoID = templateInfoID;
	}
	public String getParamName() {
		return paramName;
	}
	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public int getSqlType() {
		return sqlType;
	}
	public void setSqlType(int sqlType) {
		this.sqlType = sqlType;
	}
}
