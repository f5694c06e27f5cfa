/*
 * Holds one drill-down link from a source template to a destination and converts it between three
 * formats: a "-_-"-delimited string, a same-page "key:value;" string, and JSON. Each constructor
 * picks a parser by the same-page flag, and toString and toJSONObject branch on that same flag, so
 * the flag decides which format is written back. Mappings live in parallel structures that share
 * an index: the destination parameter names in drillParamName, and per index mapToParam,
 * mapToChart, colIndex and the data types. Same-page mapping text passes through DashboardUtil
 * encoding and decoding.
 */
package sellerio.dashboard3.components;

import java.util.StringTokenizer;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sellerio.dashboard3.api.DashboardUtil;

public class DrillDownInfo {
	
	/*  Drill-down types */
	public static final int CHARTTYPE = 0;
	/**
	 * Codes stored in destType. Both general parsers map CHT, RPT, DB, the three map names and
	 * EASYREPORT onto these values.
	 */
	public static final int REPORTTYPE = 1;
	public static final int DASHBOARDTYPE =2;
  	public static final int MAPTYPE = 4;
	public static final int EASYREPORTTYPE = 6;
	
    /**
     * Keys used by the JSON parsers and by toJSONObject.
     */
    public static final String ATTR_NAME_ID = "id";
    public static final String ATTR_NAME_NAME = "name";
    public static final String ATTR_NAME_SRCTEMPLATEINFOID = "srcTemplateInfoID";
    public static final String ATTR_NAME_DESTTEMPLATEINFOID = "destTemplateInfoID";
    public static final String ATTR_NAME_DESTTYPE = "destType";
    public static final String ATTR_NAME_DESTPATH = "destPath";
    public static final String ATTR_NAME_PARAMMAP = "paramMap";
    public static final String ATTR_NAME_DRILLPARAMNAME = "drillParamName";
    public static final String ATTR_NAME_DRILLPARAMVALUE = "drillParamValue";
    public static final String ATTR_NAME_DESTPARAMNAME = "destParamName";
    /**
     * The Java name says chart, but the JSON key written and read is "mapToColumn".
     */
    public static final String ATTR_NAME_MAPTOCHART = "mapToColumn";
    public static final String ATTR_NAME_MAPTOPARAMNAME = "mapToName";  
    public static final String ATTR_NAME_MAPTOCOLINDEX = "colIndex";
    public static final String ATTR_NAME_SRCDATATYPE = "srcDataType";
    public static final String ATTR_NAME_DESTDATATYPE = "destDataType";
    public static final String ATTR_NAME_SAMEPAGEDRILLDOWN = "samePageDrillDown";
    /**
     * The same-page keys reuse the general keys' text, so both JSON forms read and write
     * "mapToName" and "destParamName".
     */
    public static final String ATTR_NAME_SAME_PAGE_SRCPARAMNAME = "mapToName";
    public static final String ATTR_NAME_SAME_PAGE_DESTPARAMNAME = "destParamName";
    
  
    private int id;
    private String name = "", srcTemplateInfoID="", destTemplateInfoID ="";
    private String destTypeName;
    /**
     * Derived from destTypeName. An unrecognised name leaves it unchanged, which is 0 (CHARTTYPE)
     * on a new object.
     */
    private int destType;
    private String destPath ="";
    /**
     * Parallel vectors: index i of drillParamName is a destination parameter, and index i of
     * drillParamValue is its encoded source text ("Chart:..." or "Shared:...").
     */
    private Vector drillParamName, drillParamValue;
    /**
     * Indexed like drillParamName. A true entry means the value comes from chart column
     * colIndex[i].
     */
    private boolean[] mapToChart;
    private String[] mapToParam;
    private int[] colIndex;
    private int[] srcDataType;
    private int[] destDataType;
    private boolean samePageDrillDown = false; 
    
    public DrillDownInfo(JSONObject jObj)
    {  	
    	// The flag is read from the JSON itself and defaults to false, so JSON from either
    	// toJSONObject branch goes back to the matching parser.
    	boolean isSamePageDD = jObj.optBoolean(ATTR_NAME_SAMEPAGEDRILLDOWN, false);
    	samePageDrillDown = isSamePageDD;
    	if (isSamePageDD)
    		setSamePageDrillDownInfo(jObj);
    	else
    		setDrillDownInfo(jObj);
    }
    
	public DrillDownInfo(JSONObject jObj, boolean samePageDrillDown)
	{
		// This flag picks the parser and is also stored in the field.
		this.samePageDrillDown = samePageDrillDown;
		if (samePageDrillDown)
			setSamePageDrillDownInfo(jObj);
		else
			setDrillDownInfo(jObj);
	}
	
	public DrillDownInfo(String drillDownStr)
	{
		// A plain string is taken as the general "-_-" form.
		this(drillDownStr, false);
	}
	
	public DrillDownInfo(String drillDownStr, boolean samePageDrillDown)
	{
		this.samePageDrillDown = samePageDrillDown;
		if (samePageDrillDown)
			setSamePageDrillDownInfo(drillDownStr);
		else
			setDrillDownInfo(drillDownStr);
	}

    /**
     * Parses src-_-dest-_-type-_-path, then optional name-_-value pairs. Example:
     * "A-_-B-_-RPT-_-/x-_-p1-_-Shared:q__12" gives src A, dest B, REPORTTYPE, path /x, name p1,
     * mapToParam q, srcDataType 12 and colIndex -1.
     */
    private void setDrillDownInfo(String drillDownStr)
    {
  		drillParamName = new Vector(); 
        drillParamValue = new Vector();
        
		// Null or empty input leaves both vectors empty and sets none of the arrays.
		if (drillDownStr == null || drillDownStr.equals(""))
		{  			
			return;
		}
		
		// Each of the first three fields must be followed by "-_-". Otherwise indexOf returns -1
		// and substring(0, -1) throws StringIndexOutOfBoundsException.
		int idx = drillDownStr.indexOf("-_-");        

        srcTemplateInfoID = drillDownStr.substring(0, idx);
        drillDownStr = drillDownStr.substring(idx+3);

        idx = drillDownStr.indexOf("-_-");
        destTemplateInfoID = drillDownStr.substring(0, idx);
        drillDownStr = drillDownStr.substring(idx+3);
            
        idx = drillDownStr.indexOf("-_-");
        destTypeName = drillDownStr.substring(0, idx);
        if (destTypeName.equals("CHT"))
        	destType = CHARTTYPE;
        else if (destTypeName.equals("RPT"))
        	destType = REPORTTYPE;
        else if (destTypeName.equals("DB"))
        	destType = DASHBOARDTYPE;  
        else if (destTypeName.equals("GOOGLEMAP") || destTypeName.equals("SVGMAP") || destTypeName.equals("MAP"))
        	destType = MAPTYPE;
        else if (destTypeName.equals("EASYREPORT"))
        	destType = EASYREPORTTYPE;
        
        drillDownStr = drillDownStr.substring(idx+3);
            
        idx = drillDownStr.indexOf("-_-");


		// With no separator after the type, the rest is the path and there are no parameters, so
		// every per-mapping array gets length zero.
		if (idx < 0)
		{
			destPath = drillDownStr;
			drillParamName = new Vector();
            drillParamValue = new Vector();
            mapToChart = new boolean[0];
            mapToParam = new String[0];
            colIndex = new int[0];
            destDataType = new int[0];
            srcDataType = new int[0];
			return;
		}
	        
		destPath = drillDownStr.substring(0, idx);
		drillDownStr = drillDownStr.substring(idx+3);
	        
		idx = drillDownStr.indexOf("-_-");
        
        // Reads pairs of name, then value. "p1-_-" gives value "". In "p1-_-v1-_-p2", the last p2
        // is never added, because a pair only starts when a separator follows it.
        while (idx >= 0)
        {
        	drillParamName.addElement(drillDownStr.substring(0, idx));
        	drillDownStr = drillDownStr.substring(idx+3);
        	idx = drillDownStr.indexOf("-_-");
        	if (idx == -1)
        	{
        		drillParamValue.addElement(drillDownStr);
        		break;
        	}
        	drillParamValue.addElement(drillDownStr.substring(0, idx));
        	drillDownStr = drillDownStr.substring(idx+3);
        	idx = drillDownStr.indexOf("-_-");
        }
	        
        // All arrays are sized by the value count, so they share indexes with both vectors.
        mapToChart = new boolean[drillParamValue.size()];
        mapToParam = new String[drillParamValue.size()];
        colIndex = new int[drillParamValue.size()];
        destDataType = new int[drillParamValue.size()];
        srcDataType = new int[drillParamValue.size()];
        	
        for (int i=0; i<drillParamValue.size(); i++)
    	{
    		String paramValue = (String)drillParamValue.elementAt(i);
            	
    		// Text up to the first ':' is the prefix; only "Chart:" counts as a chart mapping. A
    		// value with no ':' is parsed whole, since indexOf gives -1 and substring(0) keeps
    		// everything.
    		mapToChart[i] = paramValue.startsWith("Chart:");
    		paramValue = paramValue.substring(paramValue.indexOf(':') +1);
    		if (mapToChart[i])
    		{
    			  // paramValue: mapToParam,colIndex__srcDataType
    		    int commaLoc = paramValue.indexOf(',');
    		    // lastIndexOf lets the parameter name itself contain "__". Example:
    		    // "Chart:p,3__12" gives mapToParam p, colIndex 3 and type 12. Non-numeric parts
    		    // throw NumberFormatException.
    		    int subScoreLoc = paramValue.lastIndexOf("__");
    		    mapToParam[i] = paramValue.substring(0, commaLoc);
    		    String colIndexStr = paramValue.substring(commaLoc + 1, subScoreLoc);
    		    colIndex[i] = Integer.parseInt(colIndexStr);
    		    String typeStr = paramValue.substring(subScoreLoc + 2);
    		    srcDataType[i] = Integer.parseInt(typeStr);
    		    // The string form carries only one data type, so the destination type copies the
    		    // source type.
    		    destDataType[i] = srcDataType[i];
    		}
    		else
    		{
    		   // paramValue: mapToParam__srcDataType
    		   int subScoreLoc = paramValue.lastIndexOf("__");
               String typeStr = paramValue.substring(subScoreLoc + 2);
    		   mapToParam[i] = paramValue.substring(0, subScoreLoc);
    		   srcDataType[i] = Integer.parseInt(typeStr);
               destDataType[i] = srcDataType[i];
    		   // -1 marks that no chart column is used.
    		   colIndex[i] = -1;
    		}
    	}        
    }    

   
    /**
     * Reads the general JSON form. Missing keys become "" or 0 through the opt getters.
     */
    private void setDrillDownInfo(JSONObject jObj)
    {
    	id = jObj.optInt(ATTR_NAME_ID);
    	name = jObj.optString(ATTR_NAME_NAME, "");
    	srcTemplateInfoID = jObj.optString(ATTR_NAME_SRCTEMPLATEINFOID);
    	destTemplateInfoID = jObj.optString(ATTR_NAME_DESTTEMPLATEINFOID);
    	destTypeName = jObj.optString(ATTR_NAME_DESTTYPE);
    	destPath = jObj.optString(ATTR_NAME_DESTPATH);
    	
    	if (destTypeName.equals("CHT"))
        	destType = CHARTTYPE;
        else if (destTypeName.equals("RPT"))
        	destType = REPORTTYPE;
        else if (destTypeName.equals("DB"))
        	destType = DASHBOARDTYPE; 
        else if (destTypeName.equals("GOOGLEMAP") || destTypeName.equals("SVGMAP") || destTypeName.equals("MAP"))
        	destType = MAPTYPE;
        else if (destTypeName.equals("EASYREPORT"))
        	destType = EASYREPORTTYPE;
        
    	// An absent or empty paramMap leaves no mappings.
    	JSONArray paramMapJA = jObj.optJSONArray(ATTR_NAME_PARAMMAP);                    
        drillParamName = new Vector();
        drillParamValue = new Vector();  
        if (paramMapJA == null || paramMapJA.length() == 0)
        {  
            mapToChart = new boolean[0];
            mapToParam = new String[0]; 
            return;
        }
        
        int len = paramMapJA.length();
        mapToChart = new boolean[len];
        mapToParam = new String[len];
        colIndex = new int[len];
        srcDataType = new int[len];
        destDataType = new int[len];               
        
        for (int i=0; i<paramMapJA.length(); i++)
        {
        	JSONObject pmJO = paramMapJA.optJSONObject(i);
        	String destParamName = pmJO.optString(ATTR_NAME_DESTPARAMNAME);
        	mapToChart[i] = pmJO.optBoolean(ATTR_NAME_MAPTOCHART);
        	mapToParam[i] = pmJO.optString(ATTR_NAME_MAPTOPARAMNAME);
            colIndex[i] = pmJO.optInt(ATTR_NAME_MAPTOCOLINDEX);            
            srcDataType[i] = pmJO.optInt(ATTR_NAME_SRCDATATYPE);
            destDataType[i] = pmJO.optInt(ATTR_NAME_DESTDATATYPE);
        	// Each entry is re-encoded into drillParamValue in the same text the string parser
        	// reads, so toString works on JSON-built objects. Example: mapToColumn false,
        	// mapToName q, srcDataType 12 gives "Shared:q__12".
        	drillParamName.add(destParamName);
        	String paramValueStr = "";
        	if (mapToChart[i])
        		paramValueStr = "Chart:"+mapToParam[i]+","+colIndex[i]+"__"+srcDataType[i];
        	else
        		paramValueStr = "Shared:"+mapToParam[i]+"__"+srcDataType[i];
        	drillParamValue.add(paramValueStr);	
        }        
    }
    
    private void setSamePageDrillDownInfo(String drillDownStr)
    {
    	// The same-page string form is "srcTemplateID:a;destTemplateID:b;paramMapping:c". Every
    	// ';' token needs a ':'; a key with no text after it gets an empty value. Text after a
    	// second ':' is dropped.
    	StringTokenizer st = new StringTokenizer(drillDownStr, ";");
    	while (st.hasMoreTokens())
    	{
    		String tempStr = st.nextToken();
    		StringTokenizer pairST = new StringTokenizer(tempStr, ":");
    		String key = pairST.nextToken();
    		String val = pairST.hasMoreTokens() ? pairST.nextToken() : "";
    		if (key.equals("srcTemplateID"))
    			srcTemplateInfoID = val;
    		else if (key.equals("destTemplateID"))
    			destTemplateInfoID = val;
    		else if (key.equals("paramMapping"))
    		{
    			// maps[0] holds source names and maps[1] destination names. They are paired only
    			// by position.
    			Vector[] maps = getParamMap(val);
    			drillParamName = maps[1];
    			Vector temp = maps[0];
    			mapToParam = new String[temp.size()];
    			for (int i=0; i<temp.size(); i++)
    				mapToParam[i] = (String)temp.elementAt(i);
    		}
    	}
        // Every mapping read from a same-page string counts as a chart mapping. A paramMapping
        // token must come first, because mapToParam is read here.
        mapToChart = new boolean[mapToParam.length];
        for (int i=0; i<mapToChart.length; i++)
        	mapToChart[i] = true;
    }
    
    /**
     * Reads same-page JSON. paramMap is used without a null check, so it must be present.
     * mapToChart defaults to true when the key is missing.
     */
    private void setSamePageDrillDownInfo(JSONObject jObj)
    {
    	srcTemplateInfoID = jObj.optString(ATTR_NAME_SRCTEMPLATEINFOID);
    	destTemplateInfoID = jObj.optString(ATTR_NAME_DESTTEMPLATEINFOID);
    	JSONArray pmJA = jObj.optJSONArray(ATTR_NAME_PARAMMAP);
    	
    	int len = pmJA.length();
    	drillParamName = new Vector();
        mapToChart = new boolean[len];
        mapToParam = new String[len];
        colIndex = new int[len];
        srcDataType = new int[len];
        
        
        for (int i=0; i<pmJA.length(); i++)
        {
        	JSONObject pmJO = pmJA.optJSONObject(i);
        	// A non-object entry is skipped. Its array slot keeps the default values, and no name
        	// is added for it.
        	if (pmJO == null)
        		continue;
        	
        	String destParamName = pmJO.optString(ATTR_NAME_SAME_PAGE_DESTPARAMNAME);
        	drillParamName.add(destParamName);
        	String srcParamName = pmJO.optString(ATTR_NAME_SAME_PAGE_SRCPARAMNAME); 
            mapToParam[i] = srcParamName;
            mapToChart[i] = pmJO.optBoolean(ATTR_NAME_MAPTOCHART, true);             
        }                 
    }
    
    /**
     * 
     * @param urlEncodedStr  url encoded parameter mapping 
     * @return parameter mapping -> first: Source Parameter Name, second: destination parameter name
     */
    private Vector[] getParamMap(String urlEncodedStr)
    {	
    	// Decodes twice, first the whole value and then each comma-separated entry, matching the
    	// two encodings in getSamePageDrillDownString. Example: the entry
    	// "srcParamName:a;destParamName:b" adds a to result[0] and b to result[1].
    	Vector[] result = new Vector[2];
    	result[0] = new Vector();
    	result[1] = new Vector();
    	String paramStr = DashboardUtil.decodeString(urlEncodedStr);
    	StringTokenizer pmST = new StringTokenizer(paramStr, ",");
    	while (pmST.hasMoreTokens())
    	{	
    		String pmStr = pmST.nextToken(); 
    		pmStr = DashboardUtil.decodeString(pmStr);
    		StringTokenizer pmStrST = new StringTokenizer(pmStr, ";");
    		while (pmStrST.hasMoreTokens())
    		{
    			String attr = pmStrST.nextToken();
    			StringTokenizer pairST = new StringTokenizer(attr, ":");
    			// A pair that doesn't split into exactly two ':' tokens is skipped, so an empty
    			// value or a value containing ':' is dropped.
    			if (pairST.countTokens() != 2)
    				continue;
    			String key = pairST.nextToken();
    			String val = pairST.nextToken();
    			if (key.equals("srcParamName"))
    				result[0].add(val);
    			else if (key.equals("destParamName"))
    				result[1].add(val);
    		}
    		
    	}
    	
    	return result;
    }
    
    
    public String toString()
    {
    	if (samePageDrillDown)
    		return getSamePageDrillDownString();
    	
    	// Writes the fields in the order setDrillDownInfo(String) reads them. A destType outside
    	// the listed codes is written as CHT, and every map type is written as MAP.
    	String isCHTStr = "CHT";
        if (destType == REPORTTYPE)
        	isCHTStr = "RPT";   
        else if (destType == DASHBOARDTYPE)
        	isCHTStr = "DB";  
        else if (destType == MAPTYPE)
        	isCHTStr = "MAP";
        else if (destType == EASYREPORTTYPE)
        	isCHTStr =  "EASYREPORT";
        
        String paramStr = "";
        // Loops over names but reads drillParamValue at the same index, so the two vectors must be
        // the same length.
        for (int i=0; i<drillParamName.size(); i++)
        	paramStr += "-_-"+drillParamName.elementAt(i)+"-_-"+drillParamValue.elementAt(i);
        
        return srcTemplateInfoID+"-_-"+destTemplateInfoID+"-_-"+isCHTStr+"-_-"+destPath+paramStr;
    }
    
    private String getSamePageDrillDownString()
    {
		// Writes the format that setSamePageDrillDownInfo(String) parses. It lists the template
		// keys before paramMapping.
		StringBuffer buf = new StringBuffer();
		buf.append("srcTemplateID:"+srcTemplateInfoID+";");
		buf.append("destTemplateID:"+destTemplateInfoID+";");
		StringBuffer pmBuf = new StringBuffer();
		for (int i=0; i<drillParamName.size(); i++)
		{
			if (i > 0)
				pmBuf.append(",");
			String paramStr = "srcParamName:"+mapToParam[i]+";destParamName:"+drillParamName.elementAt(i).toString();
			paramStr = DashboardUtil.encodeString(paramStr);
			pmBuf.append(paramStr);
		}
		String paramStr = DashboardUtil.encodeString(pmBuf.toString());
		buf.append("paramMapping:"+paramStr);
		return buf.toString();
    }
    
   /**
    * Reads every per-mapping array at each index of drillParamName, so colIndex and both data-type
    * arrays must be at least that long.
    */
   public JSONObject toJSONObject()
   {
	   if (samePageDrillDown)
		   return getJSONObjectForSamePageDrillDown();
	   
	   JSONObject jObj = new JSONObject();
	   try
	   {
		   jObj.put(ATTR_NAME_ID, id);
		   jObj.put(ATTR_NAME_NAME, name);
		   jObj.put(ATTR_NAME_SRCTEMPLATEINFOID, srcTemplateInfoID);
		   jObj.put(ATTR_NAME_DESTTEMPLATEINFOID, destTemplateInfoID);
		   // Writes destTypeName, not destType, so setDestType alone does not change this output.
		   jObj.put(ATTR_NAME_DESTTYPE, destTypeName);
		   jObj.put(ATTR_NAME_DESTPATH, destPath);
		   // The explicit false makes the JSON constructor choose the general parser again.
		   jObj.put(ATTR_NAME_SAMEPAGEDRILLDOWN, false);
		   JSONArray paramMapJA = new JSONArray();
		   for (int i=0; i<drillParamName.size(); i++)
		   {
			   JSONObject pmJO = new JSONObject();
			   pmJO.put(ATTR_NAME_DESTPARAMNAME, drillParamName.elementAt(i).toString());
			   pmJO.put(ATTR_NAME_MAPTOCHART, mapToChart[i]);
			   pmJO.put(ATTR_NAME_MAPTOPARAMNAME, mapToParam[i]);
			   pmJO.put(ATTR_NAME_MAPTOCOLINDEX, colIndex[i]);
			   pmJO.put(ATTR_NAME_SRCDATATYPE, srcDataType[i]);
			   pmJO.put(ATTR_NAME_DESTDATATYPE, destDataType[i]);
			   paramMapJA.put(pmJO);
		   }
		   jObj.put(ATTR_NAME_PARAMMAP, paramMapJA);
	   }
	   catch (JSONException je)
	   {
		   
	   }
	   
	   return jObj;
   }
   
   /**
    * Writes only the fields the same-page JSON parser reads. mapToChart is not written, so it
    * reads back as true.
    */
   private JSONObject getJSONObjectForSamePageDrillDown()
   {
	   JSONObject jObj = new JSONObject();
	   try
	   {
		  
		   jObj.put(ATTR_NAME_SRCTEMPLATEINFOID, srcTemplateInfoID);
		   jObj.put(ATTR_NAME_DESTTEMPLATEINFOID, destTemplateInfoID);  
		   jObj.put(ATTR_NAME_SAMEPAGEDRILLDOWN, true);
		   JSONArray pmJA = new JSONArray();
		   for (int i=0; i<drillParamName.size(); i++)
		   {
			   JSONObject pmJO = new JSONObject();
			   pmJO.put(ATTR_NAME_SAME_PAGE_DESTPARAMNAME, drillParamName.elementAt(i).toString());			  
			   pmJO.put(ATTR_NAME_SAME_PAGE_SRCPARAMNAME, mapToParam[i]);			  
			   pmJA.put(pmJO);
		   }
		   jObj.put(ATTR_NAME_PARAMMAP, pmJA);
	   }
	   catch (JSONException je)
	   {
		   
	   }	   
	   return jObj;
   }

public int getId() {
	return id;
}

public void setId(int id) {
	this.id = id;
}

public String getName() {
	return name;
}

public void setName(String name) {
	this.name = name;
}

/**
 * Returns the array the parsers fill with each mapping's source data type.
 */
public int[] getSrcDataType() {
	return srcDataType;
}

public void setSrcDataType(int[] srcDataType) {
	this.srcDataType = srcDataType;
}

public int[] getDestDataType() {
	return destDataType;
}

/**
 * The general string form sets this array equal to the source types. Only the general JSON form
 * reads it separately.
 */
public void setDestDataType(int[] destDataType) {
	this.destDataType = destDataType;
}

public String getSrcTemplateInfoID() {
	return srcTemplateInfoID;
}

public void setSrcTemplateInfoID(String srcTemplateInfoID) {
	this.srcTemplateInfoID = srcTemplateInfoID;
}

public String getDestTemplateInfoID() {
	return destTemplateInfoID;
}

public void setDestTemplateInfoID(String destTemplateInfoID) {
	this.destTemplateInfoID = destTemplateInfoID;
}

public int getDestType() {
	return destType;
}

/**
 * Does not change destTypeName, which toJSONObject writes; toString uses destType.
 */
public void setDestType(int destType) {
	this.destType = destType;
}

public String getDestPath() {
	return destPath;
}

public void setDestPath(String destPath) {
	this.destPath = destPath;
}

public boolean isSamePageDrillDown() {
	return samePageDrillDown;
}

/**
 * Changes which format toString and toJSONObject produce, no matter which parser filled the
 * fields.
 */
public void setSamePageDrillDown(boolean samePageDrillDown) {
	this.samePageDrillDown = samePageDrillDown;
}

public boolean[] getMapToChart() {
	return mapToChart;
}

public void setMapToChart(boolean[] mapToChart) {
	this.mapToChart = mapToChart;
}

public String[] getMapToParam() {
	return mapToParam;
}

public void setMapToParam(String[] mapToParam) {
	this.mapToParam = mapToParam;
}

public Vector getDrillParamName() {
	return drillParamName;
}

/**
 * Stores the given vector itself. The caller must keep the parallel arrays and drillParamValue
 * aligned with it.
 */
public void setDrillParamName(Vector drillParamName) {
	this.drillParamName = drillParamName;
}

public Vector getDrillParamValue() {
	return drillParamValue;
}

/**
 * drillParamValue must stay the same length as drillParamName for toString.
 */
public void setDrillParamValue(Vector drillParamValue) {
	this.drillParamValue = drillParamValue;
}

public int[] getColIndex() {
	return colIndex;
}

/**
 * Holds -1 for non-chart mappings parsed from the string form.
 */
public void setColIndex(int[] colIndex) {
	this.colIndex = colIndex;
}

/**
 * Returns the same array as getSrcDataType, and setMapToDataType replaces srcDataType.
 */
public int[] getMapToDataType() {
	return srcDataType;
}

public void setMapToDataType(int[] mapToDataType) {
	this.srcDataType = mapToDataType;
}

public String getDestTypeName() {
	return destTypeName;
}

/**
 * Does not recompute destType. Only the parsers derive destType from the name.
 */
public void setDestTypeName(String destTypeName) {
	this.destTypeName = destTypeName;
}

  
}
