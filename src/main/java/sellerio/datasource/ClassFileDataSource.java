package sellerio.datasource;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sellerio.common.paramquery.QueryClassFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.util.IQueryFileInfo;
import sellerio.common.util.IQueryInParam;
import sellerio.common.util.internal.ClassFileUtil;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportAPI.DataSheet;
import sellerio.reportdesigner.util.IRSMetaData;
import sellerio.reportdesigner.util.IResultSet;

/***
 * Implementation for Class data source
 */
public class ClassFileDataSource extends ParameterizedDataSource {

	/**
	 * Location of the class that produces the data; it is written back as the CDATA body by
	 * writeXML and is never null after either constructor succeeds.
	 */
	private String classfile;

	private QueryClassFileInfo queryInfo = null;
	/**
	 * Set from the XML attribute, from ClassFileUtil or from JSON; queryInfo is only created when
	 * this is true, so parameter methods must check it first.
	 */
	private boolean isParameterized = false;

	/** 
	 * Constructs an instance of ClassFileDataSource object by the map defined
	 * in the xml.
	 * @param source the Element from an xml map which has defined a 
	 * classfile data source.
	 */
	public ClassFileDataSource(Element source) throws Exception{
		NodeList list = source.getChildNodes();

		// The class location must be the first child of the tag, so an empty tag is rejected
		// before item(0) is read.
		if(list.getLength()==0)
			throw new Exception("The "+source.getTagName()+" tag cannot be empty");
		Node text = list.item(0);
		// Only a CDATA child is accepted; a plain text node (for example from whitespace before
		// the CDATA) fails with the format error.
		if(text.getNodeType()==Node.CDATA_SECTION_NODE){
			classfile = text.getNodeValue();
			if(classfile!=null){
				String tmp = source.getAttribute("isParameterized");
				// A missing attribute comes back as an empty string, which Boolean.valueOf turns
				// into false, so older maps without it load as non-parameterized.
				if(tmp!=null) isParameterized = Boolean.valueOf(tmp).booleanValue();
				if(isParameterized) queryInfo = new QueryClassFileInfo(classfile);
			}
			else{ 
				throw new Exception("Wrong "+source.getTagName()+" tag format");
			}

		}else{ 
			throw new Exception("Wrong "+source.getTagName()+" tag format");
		}
	}
	/**
	 * Constructs an instance of ClassFileDataSource object with a className.
	 * @param classname The location of the class file 
	 */
	public ClassFileDataSource(String classname) {
		classfile = classname;
		// Here the class itself is asked whether it takes parameters, unlike the XML constructor,
		// which relies on the stored attribute.
		if(ClassFileUtil.isParameterized(classfile)){
			queryInfo = new QueryClassFileInfo(classfile);
			isParameterized = true;
		}
	}
	/**
	 * Get the data stored in this data source, starting at startIndex.
	 * @param startIndex The index of the first row to be returned.
	 * @param count The number of rows to be returned.
	 * @return DataSheet containing a set of data derived from executing the datasource
	 */
	public DataSheet getDataSheet(int startIndex, int count) throws Exception{
		return getDataSheet(startIndex, count, true);
	}

	/**
	 * @param isAdmin let report/API knows this request comes from the RM so it will not require
	 * the secured parameter value from the user 
	 * @see sellerio.datasource.DataSource#getDataSheet(int, int, boolean)
	 */
	public DataSheet getDataSheet(int startIndex, int count, boolean isAdmin) throws Exception {
		if(isParameterized()){
			return new DataSheet(null, queryInfo, startIndex, count);
		}else{
			// The non-parameterized sheet is built from the class location alone; the 3 selects
			// the data source kind inside DataSheet.
			return new DataSheet(null, classfile, false, null, 3, startIndex, count);
		}
	}
	/**
	 * Sets a series of parameters to the "in_" query.
	 * @param parameters HashMap of &lt;String, Object> parameter name/value pairs are set 
	 * to this query
	 * @exception Exception if any parameters are specified incorrectly
	 */
	public void setParameters(HashMap parameters) throws Exception{
		// queryInfo is null for a non-parameterized source, so calling this on one fails with a
		// NullPointerException rather than being ignored.
		setParametersInternal(queryInfo.getInParam(), parameters);
	}
	/**
	 * Set the default value of all parameters in the data source.
	 */
	public void setDefaultParameters(){
		if(!isParameterized()) return;
		IQueryInParam[] params = queryInfo.getInParam();
		setDefaultParameters(params);
	}
	/**
	 * Return all the parameters in the ClassFileDataSource. 
	 * The <code>IQueryInParam</code> objects returned can be modified and reset into the ClassFileDataSource.
	 * @return An array of <code>IQueryInParam</code> objects.
	 */
	public IQueryInParam[] getInParam(){
		// Null rather than an empty array signals "no parameters"; callers must check for it.
		if(!isParameterized) return null;
		return queryInfo.getInParam();
	}	

	/**
	 * Write the data source definition to the XML map.
	 * @param el Element to attach all data source related xml fragments to.
	 */
        public void writeXML(Element el){
                Document doc = el.getOwnerDocument();

                el.setAttribute("Type","class");
                el.setAttribute("isParameterized",isParameterized+"");

                // The class location goes into CDATA so that the XML constructor, which requires a
                // CDATA first child, can read it back.
                el.appendChild(doc.createCDATASection(classfile));
        }

        public boolean isParameterized(){
                return isParameterized;
        }

	/**
	 * Return the query file information about the queries inside thi data source.
	 * @return IQueryFileInfo
	 */
        public IQueryFileInfo getQueryFileInfo(){

                if(!isParameterized) return null;
                return queryInfo;
        }

	/**
	 * Get the object containing the text version of the data source definition.
	 * This information is usually used by the server (for internal use) to exchange information 
	 * about the data source between client and server.
	 * @return DataSourceInfo object.
	 */
	public DataSourceInfo getDataSourceInfo() {
		DataSourceInfo dsInfo = new DataSourceInfo();   
		dsInfo.setTypeName("ClassFile");
		dsInfo.setLocation(classfile);
		if (this.isParameterized())
			dsInfo.setQueryParamSet((queryInfo.getInSet()));
		return dsInfo;
	}

	protected JSONObject toJSONObj(JSONObject jObj) {
		// Backslashes become forward slashes before URL encoding, so a Windows path such as C:\a\b
		// is stored as C:/a/b and decodes the same on any platform.
		String encodedDataFile = classfile.replace('\\', '/');
		encodedDataFile = QbUtil.urlEncode(encodedDataFile);
		try {
			jObj.put("classFile", encodedDataFile);
			jObj.put("hasParam", isParameterized);
			if(isParameterized){
				jObj.put("queryInfo", getQueryInfoJSON());
			}
			// This may run the class to discover its columns; on failure empty arrays are written,
			// not an error.
			jObj.put("fieldNames",  new JSONArray(getFieldNames()));
			jObj.put("dataTypes",  new JSONArray(getDataTypes()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}
	
	public String getType(){
		return DataSource.CLASSFILE_TYPE;
	}
	
	private JSONObject getQueryInfoJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("classFile",queryInfo.getClassFile());
		json.put("paramSet", getParamSetJSON(queryInfo.getInSet()));
		return json;		
	}
	
	public static ClassFileDataSource readFromJSONObject(JSONObject jObj) throws JSONException{
		String location = jObj.getString("classFile");
		location = QbUtil.urlDecode(location);
		ClassFileDataSource cfds = new ClassFileDataSource(location);
		// The JSON flag overrides whatever the constructor detected from the class; queryInfo is
		// created here if the flag is set and the constructor did not create one.
		cfds.isParameterized = jObj.optBoolean("hasParam");
		if(cfds.isParameterized && cfds.queryInfo == null) cfds.queryInfo = new QueryClassFileInfo(location);
		if(cfds.isParameterized()){
			JSONObject queryInfoJSON = jObj.optJSONObject("queryInfo");
			// Throws a NullPointerException if hasParam is true but queryInfo is absent, because
			// optJSONObject returns null.
			JSONObject paramSetJSON = queryInfoJSON.optJSONObject("paramSet");
			QueryInParamSet paramSet = getParamSetFromJSON(paramSetJSON);
			
			try {
				QueryInParam[] qips = paramSet.getParameter();
				Object[] vals = new Object[qips.length];
				for (int i = 0; i < vals.length; i++) {
					vals[i] = qips[i].getValue();
					// A parameter without a value falls back to its default, wrapped as a
					// one-element String array, so every slot is filled before setParameters.
					if(vals[i] == null){
						Object obj = qips[i].getDefaultValue();
						vals[i] = new String[]{obj.toString()};
					}
				}
				cfds.setParameters(vals);
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		return cfds;
	}
  
   protected synchronized void setFieldNamesAndDataTypes()  throws Exception{
      // Column info is computed once; the synchronized check stops two threads from running the
      // class twice.
      if (fieldNames != null  && dataTypes != null) return;                  
      try{
		IResultSet rs2 = null;
      	IRSMetaData md = null;
      	int colCount =0; 
      	Object rsObj = null;
      	
      	// For a parameterized class we need to provide the param values
      	QueryInParamSet paramSet = null;
      	// For a parameterized class the parameter set is read from the class so it can be run once
      	// just to read its metadata.
      	if (queryInfo != null)
      		paramSet = ClassFileUtil.getInSet(queryInfo.getClassFile());
      	rsObj = ClassFileUtil.getResultSet(classfile, paramSet);
      	
        // Two result set interfaces from different packages are accepted; any other return leaves
        // fieldNames and dataTypes null.
        if(rsObj instanceof IResultSet){
      		rs2 =(IResultSet) rsObj;
      		md = rs2.getMetaData();
      	    // Only do this the first time
            colCount =  md.getColumnCount(); 
            fieldNames = new String[colCount];                  
            dataTypes = new String[colCount];
            for(int i=0;i<colCount;i++){
                // Metadata columns are 1-based, so array slot i holds column i+1.
                fieldNames[i] = md.getColumnName(i+1);   
                int dt = md.getColumnType(i+1);
                dataTypes[i] = DataType.getTypeName(dt);
            }
      	}else if(rsObj instanceof sellerio.util.IResultSet){
      		sellerio.util.IResultSet rs =(sellerio.util.IResultSet) rsObj;
      		sellerio.util.IRSMetaData utilMd = rs.getMetaData();      		
          	    // Only do this the first time
                colCount =  utilMd.getColumnCount(); 
                fieldNames = new String[colCount];                  
                dataTypes = new String[colCount];
                for(int i=0;i<colCount;i++){
                    fieldNames[i] = utilMd.getColumnName(i+1);   
                    int dt = utilMd.getColumnType(i+1);
                    dataTypes[i] = DataType.getTypeName(dt);
                }
      	}
      }catch(Exception e)
      {
    	    // Failures are only printed, leaving the arrays null so the next call will try again.
    	    e.printStackTrace();
        }           
              
         
   }
   public Vector<Object> getDistinctValues(String tableName, String columnName){
	   // Only a parameterized source has query file info; otherwise null is passed on to
	   // QueryParser.
	   return QueryParser.getDistinctValues((DBInfoBasic)this.getQueryFileInfo(), tableName, columnName);
   }
}
