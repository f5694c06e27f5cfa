/*
 * Holds one template parameter: its name, prompt, SQL type, default and current value, plus a flag
 * that decides whether the value is a single String or a Vector of values. Instances are built
 * from query-parameter objects, from JSON, or from the compact spec string that toSpecString()
 * writes, and are written back as JSON or as a spec string. setValue keeps the value's shape in
 * line with the multi flag. toJSONObject relies on this when it casts a multi value to Vector.
 */
package sellerio.dashboard3.components;

import java.util.StringTokenizer;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sellerio.common.param.Param;
import sellerio.common.util.IQueryInParam;
import sellerio.common.util.IQueryMultiValueInParam;

public class TemplateParam {

	public static final String ATTR_NAME_NAME="name";
	public static final String ATTR_NAME_PROMPTNAME="promptName";
	public static final String ATTR_NAME_ISMULTIPLE="isMultiple";
	public static final String ATTR_NAME_SQLTYPE="sqlType";
	public static final String ATTR_NAME_DEFAULTVALUE="defaultValue";
	public static final String ATTR_NAME_VALUE="value";
	
	private String name;
	private String promptName;
	private boolean isMultiple;
	private int sqlType;
	private Object defaultValue;
	
	/**
	 * Holds a Vector when isMultiple is set and a single String otherwise; both parsers build it
	 * in that shape.
	 */
	private Object value;
	
	public TemplateParam(){
		
	}
	
	public TemplateParam(String specString){
		setTemplateParam(specString);
	}
	
	public TemplateParam(IQueryInParam queryInParam){
		this.name=queryInParam.getParamName();
		this.promptName=queryInParam.getPromptName();
		this.sqlType=queryInParam.getSqlType();
		this.defaultValue=queryInParam.getDefaultValue();
		
		// Multi-value status comes from the runtime type of the param and decides whether
		// getValues or getValue supplies the value.
		this.isMultiple=queryInParam instanceof IQueryMultiValueInParam; 
		if(this.isMultiple){
			this.value=((IQueryMultiValueInParam)queryInParam).getValues();
		}else{
			this.value=queryInParam.getValue();
		}
	}

	public TemplateParam(Param param){

		this.name=param.name();
		this.promptName=param.getPromptName();
		this.sqlType=param.getSqlType();
		this.defaultValue=param.getDefaultValue();
		
		// Here the flag comes from multiValue() instead of a type check.
		this.isMultiple=param.multiValue();  
		if(this.isMultiple){
			this.value=param.getValues();
		}else{
			this.value=param.getValue();
		}
	}

	public TemplateParam(JSONObject jObj){
		setTemplateParam(jObj);
	}
	
	// Parses the form produced by toSpecString(): -K-name-V-value, multi values comma-separated and ending in -MV
	private void setTemplateParam(String specString){

		int idx=specString.indexOf("-K-");
		int idx2=specString.indexOf("-V-");	
		
		// Example: '-K-region-V-east,west-MV' gives name 'region' and value [east, west], while
		// '-K-size-V-5' gives the String '5'. sqlType and defaultValue are not in the string, so
		// they stay at 0 and null.
		this.name=specString.substring(idx+3, idx2);
		// The spec string carries no prompt, so the name is used for it.
		this.promptName=this.name;
		
		String valueStr=specString.substring(idx2+3);
		
		if(valueStr.endsWith("-MV")){
			this.isMultiple=true;
		}else{
			this.isMultiple=false;
		}
		
		if(this.isMultiple){
			valueStr=valueStr.substring(0,valueStr.length()-3);
			StringTokenizer st=new StringTokenizer(valueStr,",");
			Vector<String> vect=new Vector<String>();
			while(st.hasMoreTokens()){
				vect.add(st.nextToken());
			}

			this.value=vect;
		}else{
			this.value=valueStr;
		}
		
	}
	
	private void setTemplateParam(JSONObject jObj){
		if(jObj==null){
			return;
		}
		
		this.name=jObj.optString(ATTR_NAME_NAME);
		this.promptName=jObj.optString(ATTR_NAME_PROMPTNAME);
		this.isMultiple=jObj.optBoolean(ATTR_NAME_ISMULTIPLE);
		this.sqlType=jObj.optInt(ATTR_NAME_SQLTYPE);
		

		try{
			// getJSONArray throws when the default is absent or not an array. The catch then keeps
			// the raw value, which is null when the key is missing.
			JSONArray defaultJA=jObj.getJSONArray(ATTR_NAME_DEFAULTVALUE);
			Vector<Object> dv=new Vector<Object>();
			for(int i=0;i<defaultJA.length();i++){
				dv.add(defaultJA.get(i));
			}
			this.defaultValue=dv;
		}catch(JSONException e){
			this.defaultValue=jObj.opt(ATTR_NAME_DEFAULTVALUE);
		}
		
		if(this.isMultiple){
			// A missing array yields an empty Vector, and null entries are dropped.
			JSONArray vJA=jObj.optJSONArray(ATTR_NAME_VALUE);
			Vector<Object> v=new Vector<Object>();
			for(int i=0;vJA!=null&&i<vJA.length();i++){
				Object obj=vJA.opt(i);
				if(obj!=null){
					v.add(obj);
				}
			}
			this.value=v;
		}else{
			// optString returns an empty string when the key is absent, so a single value is never
			// null after JSON parsing.
			this.value=jObj.optString(ATTR_NAME_VALUE);
		}
		
		// optString gives an empty string rather than null for a missing prompt, so the length
		// check is what triggers the fallback to the name.
		if((this.promptName==null) ||(this.promptName.length()==0)){
			this.promptName=this.name;
		}
	}
	
	public JSONObject toJSONObject(){
		JSONObject jObj=new JSONObject();

		try{
			jObj.put(ATTR_NAME_NAME,this.name);
			jObj.put(ATTR_NAME_PROMPTNAME, this.promptName);
			jObj.put(ATTR_NAME_ISMULTIPLE,this.isMultiple);
			jObj.put(ATTR_NAME_SQLTYPE, this.sqlType);

			// A null default leaves the key out; a Vector becomes a JSON array and anything else
			// becomes its toString().
			if(this.defaultValue!=null){
				if(this.defaultValue instanceof Vector){
					Vector<Object> defVect=(Vector<Object>)this.defaultValue;
					JSONArray defValJA=new JSONArray();
					for(int i=0;i<defVect.size();i++){
						defValJA.put(defVect.elementAt(i));
					}

					jObj.put(ATTR_NAME_DEFAULTVALUE,defValJA);
				}else{
					jObj.put(ATTR_NAME_DEFAULTVALUE, this.defaultValue.toString());	
				}
			}

			if(this.isMultiple){
				if(this.value!=null){
					// The cast expects a Vector whenever isMultiple is set, the shape that
					// setValue and the parsers produce.
					Vector<Object> valVect=(Vector<Object>)this.value;
					JSONArray valJA=new JSONArray();
					for(int i=0;i<valVect.size();i++){
						valJA.put(valVect.elementAt(i));
					}		

					jObj.put(ATTR_NAME_VALUE,valJA);
				}
			}else{
				if(this.value!=null){
					jObj.put(ATTR_NAME_VALUE,this.value.toString());
				}
			}			
		}catch(JSONException e){
			e.printStackTrace();
		}

		return jObj;
	}
	
	public String toSpecString(){
		Object valueObj=getValue();
		String valStr="";
		// A Vector value is joined with commas and tagged "-MV"; anything else uses toString(),
		// and a null value gives an empty string.
		if(valueObj!=null&&valueObj instanceof Vector){
			StringBuffer b2=new StringBuffer();
			Vector<Object> vec=(Vector)valueObj;
			for(int j=0;j<vec.size();j++){
				if(j==0){
					b2.append(vec.elementAt(j));
				}else{
					b2.append(","+vec.elementAt(j));
				}
			}
			
			// An empty Vector gives just '-MV', which the parser reads back as an empty multi
			// value.
			b2.append("-MV");
			valStr=b2.toString();
			
		}else if(valueObj!=null){
			valStr=valueObj.toString();
		}
		return "-K-"+getName()+"-V-"+valStr;
	} 
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPromptName() {
		return promptName;
	}
	public void setPromptName(String promptName) {
		this.promptName = promptName;
	}
	public boolean isMultiple() {
		return isMultiple;
	}
	public void setMultiple(boolean isMultiple) {
		this.isMultiple = isMultiple;
	}
	public int getSqlType() {
		return sqlType;
	}
	public void setSqlType(int sqlType) {
		this.sqlType = sqlType;
	}
	public Object getDefaultValue() {
		return defaultValue;
	}
	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}
	public Object getValue() {
		return value;
	}
	// Converts the value to a Vector for multi-value params and to a single String otherwise
	public void setValue(Object value) {
		if(this.isMultiple&&(value instanceof String)){
			Vector<Object> v=new Vector<Object>();
			v.add(value);
			this.value=v;
		}else if(!this.isMultiple&&(value instanceof Vector)){
			// elementAt(0) needs a non-empty Vector; only the first element is kept, as a String.
			Vector v=(Vector)value;
			this.value=v.elementAt(0).toString();
		}else{
			this.value = value;
		}
	}
	
	 
}
