/*
 * Models one parameter shared across several dashboard templates: its name, prompt, default value
 * and SQL type, the list of template params it feeds, and the one that supplies its value. An
 * instance is built from a JSON object or from the delimited spec string that toString() writes,
 * and can be written back in either form. Callers read the default value as typed objects through
 * DataType, split on commas when it holds several values. containsTemplateParam tells whether a
 * given template's param is linked to this shared param.
 */
package sellerio.dashboard3.components;

import java.net.URLDecoder;
import java.util.StringTokenizer;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sellerio.common.util.internal.DataType;
import sellerio.dashboard3.api.DashboardUtil;

public class SharedParam{

	
	public static final String ATTR_NAME_PARAMNAME ="paramName";
	public static final String ATTR_NAME_PROMPTNAME ="promptName";
	public static final String ATTR_NAME_DEFAULTVALUE="defaultValue";
	public static final String ATTR_NAME_SQLTYPE="sqlType";
	
	public static final String ATTR_NAME_TEMPLATEPARAMLIST="templateParamList";
	
	public static final String ATTR_NAME_PARAMVALUEPROVIDER="paramValueProvider";
	
	
	private String paramName=null;
	private String promptName=null;
	private String defaultValue=null;
	/**
	 * -1000 stays as the type when the spec string's trailing number fails to parse; the JSON path
	 * always overwrites it from the provider.
	 */
	private int sqlType=-1000;

	private Vector<TemplateParamForShare> templateParamList=null;
	/**
	 * Spec-string parsing sets this to the first entry of templateParamList, while JSON parsing
	 * builds a separate object from its own key.
	 */
	private TemplateParamForShare paramValueProvider=null;
	
	
	public SharedParam(JSONObject jObj){
		getSharedParamFromJSON(jObj);
	}
	
	public SharedParam(String tmp){
		getSharedParamFromSpecString(tmp);
	}
	
	// Parses the form produced by toString(): paramName-_-promptName-_-defaultValue(-_-templateParam)*__sqlType
	private void getSharedParamFromSpecString(String tmp){
		int idx=tmp.indexOf("-_-");
		this.paramName=tmp.substring(0,idx);
		tmp=tmp.substring(idx+3);
		
		idx=tmp.indexOf("-_-");
		this.promptName=tmp.substring(0,idx);
		tmp=tmp.substring(idx+3);
		
		idx=tmp.indexOf("-_-");
		this.defaultValue=tmp.substring(0,idx);
		
		try{
			// Only the default value is URL-decoded, as toString() encodes it; if decoding fails
			// the raw text is kept.
			this.defaultValue=URLDecoder.decode(this.defaultValue,"UTF-8");
		}catch(Exception e){
		}
		
		// Each segment that ends in '-_-' from here on is a complete template param. The last one
		// has no trailing '-_-', so it is handled after the loop together with the shared sqlType.
		tmp=tmp.substring(idx+3);		
		while((idx=tmp.indexOf("-_-"))>=0){
			String tmp2=tmp.substring(0,idx);
			TemplateParamForShare tpfs=new TemplateParamForShare(tmp2);
			if(this.templateParamList==null){
				this.templateParamList=new Vector<TemplateParamForShare>();
			}
			this.templateParamList.add(tpfs);
			tmp=tmp.substring(idx+3);
		}
		if(this.templateParamList==null){
			this.templateParamList=new Vector<TemplateParamForShare>();
		}
		
		// Four "__"-separated segments mean the shared sqlType is appended to the last template param
		int segCounter=0; 
		// Example: the tail 'a,b,c__region__12__4' holds three '__', so segCounter becomes 4.
		// paramStr becomes 'a,b,c__region__12', and 4 is read below as the shared sqlType.
		for(idx=tmp.indexOf("__");idx>=0;idx=tmp.indexOf("__",idx+2)){
			segCounter++;
		}
		segCounter++;
		String paramStr=tmp;
		if(segCounter==4){
			idx=tmp.lastIndexOf("__");
			paramStr=tmp.substring(0,idx);
		}
		
		TemplateParamForShare tpfs=new TemplateParamForShare(paramStr);
		if(this.templateParamList==null){
			this.templateParamList=new Vector<TemplateParamForShare>();
		}
		this.templateParamList.add(tpfs);
		
		// The shared type is always the text after the final '__', whether or not it was stripped
		// above; with only three segments this is the last template param's own type.
		idx=tmp.lastIndexOf("__");
		String dataTypeStr=tmp.substring(idx+2);
		try{
			sqlType=Integer.parseInt(dataTypeStr);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		
		// elementAt(0) needs at least one entry, and the add just above ensures there is one.
		this.paramValueProvider=this.templateParamList.elementAt(0);
	}
	
	private void getSharedParamFromJSON(JSONObject jObj){
		
		this.promptName=jObj.optString(ATTR_NAME_PROMPTNAME);
		this.paramName=jObj.optString(ATTR_NAME_PARAMNAME);
		this.defaultValue=jObj.optString(ATTR_NAME_DEFAULTVALUE);
		
		JSONObject joParamProv=jObj.optJSONObject(ATTR_NAME_PARAMVALUEPROVIDER);
		
		// sqlType comes from the provider object, not from the sqlType key that toJSONObject
		// writes.
		this.paramValueProvider=new TemplateParamForShare(joParamProv);
		this.sqlType=this.paramValueProvider.getSqlType();
		
		JSONArray jArray=jObj.optJSONArray(ATTR_NAME_TEMPLATEPARAMLIST);
		this.templateParamList=new Vector<TemplateParamForShare>();
		// Array entries that are not JSON objects are skipped.
		for(int i=0;i<jArray.length();i++){
			JSONObject paramJO=jArray.optJSONObject(i);
			if(paramJO!=null){				
				TemplateParamForShare tpfs=new TemplateParamForShare(paramJO);
				this.templateParamList.add(tpfs);
			}
		}
	}
	
	public void setParamValueProvider(TemplateParamForShare paramForShare){
		this.paramValueProvider=paramForShare;
	}
	
	public Vector<TemplateParamForShare> getTemplateParamList(){
		return this.templateParamList;
	}
	
	public Object getValueObject()throws Exception{
		// The '+'-to-space replacement is stored back into defaultValue, so later calls to
		// getValueStrings, toString and toJSONObject see spaces too.
		defaultValue=defaultValue.replace('+', ' ');
		int dataType=DataType.mapType(this.sqlType);
		return DataType.createObject(defaultValue, dataType, null);
	}
	
	public Vector<String> getValueStrings() throws Exception {
		// StringTokenizer drops empty tokens: 'a,,b' gives [a, b], and an empty default gives an
		// empty vector. Unlike getValueObjects, '+' is left as is here.
		StringTokenizer st=new StringTokenizer(defaultValue,",");
		Vector<String> vect=new Vector<String>();
		while(st.hasMoreTokens()){
			vect.addElement(st.nextToken());
		}
		return vect;
	}
	
	public Vector<Object> getValueObjects() throws Exception {
		StringTokenizer st=new StringTokenizer(defaultValue,",");
		Vector<Object> vec2=new Vector<Object>();
		
		while(st.hasMoreTokens()){
			String val=st.nextToken();
			val=val.replace('+', ' ');
			// Every token is converted with the same mapped type taken from this shared param's
			// sqlType.
			int dataType=DataType.mapType(this.sqlType);
			vec2.addElement(DataType.createObject(val, dataType, null));
		}
		return vec2;
	}
	
	public boolean containsTemplateParam(String templateInfoID,String paramName){
		for(int i=0;i<this.templateParamList.size();i++){
			TemplateParamForShare tpfs=this.templateParamList.elementAt(i);
			// Template IDs are matched through DashboardUtil.isTemplateInfoIDEqual, while the
			// param name must match exactly, case included.
			if(DashboardUtil.isTemplateInfoIDEqual(tpfs.getTemplateInfoID(),templateInfoID)&&
					tpfs.getParamName().equals(paramName)){
				return true;
			}			
		}
		
		return false;
	}
	
	@Override
	public String toString(){
		StringBuffer buf=new StringBuffer();
		buf.append(this.paramName+"-_-");	
		buf.append(this.promptName+"-_-");
		buf.append(DashboardUtil.encodeString(this.defaultValue));
		
		for(int i=0;i<this.templateParamList.size();i++){
			TemplateParamForShare tpfs=this.templateParamList.elementAt(i);			
			buf.append("-_-"+tpfs.toSpecString());
		}
		
		// The type follows the last template param after '__', which is why the parser counts '__'
		// segments to tell the two apart.
		buf.append("__"+this.sqlType);
		
		return buf.toString();
	}
	
	public JSONObject toJSONObject(){
		
		JSONObject jObj=new JSONObject();
		
		// A JSONException is printed, and the partly filled object is still returned.
		try{
			jObj.put(ATTR_NAME_PARAMNAME,this.paramName);
			jObj.put(ATTR_NAME_PROMPTNAME, this.promptName);
			jObj.put(ATTR_NAME_DEFAULTVALUE,this.defaultValue);
			jObj.put(ATTR_NAME_SQLTYPE,this.sqlType);
			jObj.put(ATTR_NAME_PARAMVALUEPROVIDER,this.paramValueProvider.toJSONObject());
			
			JSONArray ja=new JSONArray();
			for(int i=0;i<this.templateParamList.size();i++){
				TemplateParamForShare tpfs=this.templateParamList.elementAt(i);			
				ja.put(tpfs.toJSONObject());
			}
			
			jObj.put(ATTR_NAME_TEMPLATEPARAMLIST,ja);
		}catch(JSONException e){
			e.printStackTrace();
		}
		return jObj;
	}
	
	public String getParamName() {
		return paramName;
	}
	public void setParamName(String paramName) {
		this.paramName = paramName;
	}
	public String getPromptName() {
		return promptName;
	}
	public void setPromptName(String promptName) {
		this.promptName = promptName;
	}
	public String getDefaultValue() {
		return defaultValue;
	}
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	public int getSqlType() {
		return sqlType;
	}
	public void setSqlType(int sqlType) {
		this.sqlType = sqlType;
	}
	
	public TemplateParamForShare getParamValueProvider(){
		return this.paramValueProvider;
	}

	public void setTemplateParamList(Vector<TemplateParamForShare> templateParamList) {
		this.templateParamList = templateParamList;
	}
	
}
