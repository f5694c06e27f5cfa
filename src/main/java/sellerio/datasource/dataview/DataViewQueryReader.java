/*
 * Builds DataViewQuery objects either from a binary data view file or stream, or from a JSON
 * object. The binary path reads a fixed sequence: version, an optional parameter set, per-field
 * filter rows, selected column names, aggregation aliases, then two comma-separated order lists,
 * so the stream must sit at the start of that record. The JSON path reads scalars stored as
 * strings and often treats the literal text "null" as absent. Only the file and stream readers
 * throw; the JSON reader turns any failure into a null result.
 */
package sellerio.datasource.dataview;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import sellerio.common.formula.Formula;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryMultiValueInParam;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.ReadDataFile;

public class DataViewQueryReader {
    
    /**
     * Only version 1 is accepted; getVersions hands out this same array, so changing its contents
     * changes what isSupportVersion accepts.
     */
    private static int[] supportedVersions = {1};

    public static int[] getVersions() {
    	return supportedVersions;
    }
    
    public static DataViewQuery getDataViewQuery(String file)throws UnsupportedVersionException,IOException{
        ReadDataFile readfile = new ReadDataFile();
        // The extension test ignores case: "sales.DVW" is kept as is, while "sales" becomes
        // "sales.dvw".
        if(!file.toUpperCase().endsWith(".dvw".toUpperCase())){
            file= file+".dvw";
        }
        // Every exception from the stream reader, including UnsupportedVersionException, reaches
        // the caller as an IOException with a generic message; readfile is closed on both the
        // success and the failure path.
        try {
            DataViewQuery result = getDataViewQuery(readfile.getInputStream(file));
            readfile.close();
            return result;
        } catch (Exception e){
        	try {
        		readfile.close();
        	} catch (Exception ignore) {
        		/* do nothing */
        	}
        	e.printStackTrace();
        	throw new IOException("failed to read data view file");
        }
    }
    
    public static DataViewQuery getDataViewQuery(DataInputStream in)throws UnsupportedVersionException,IOException{
        
        // The version is the first int, and it is checked before anything else is consumed.
        int version = in.readInt();
        int chartVersion = -1;
        QueryInParamSet paramSet = null;
        DataViewQueryFilters filters =null;
        if(!isSupportVersion(version)){
            throw new UnsupportedVersionException("VERSION ["+version+"]");
        }
        boolean hasParam = in.readBoolean();
        // Without parameters, chartVersion stays -1 and paramSet stays null. QueryInParamSet.read
        // receives chartVersion, so it is read first.
        if(hasParam){
           chartVersion= in.readInt();
           paramSet = QueryInParamSet.read(in,chartVersion);
        }
        // totalFilters is only passed on to DataViewQuery; totalFields alone sets how many filter
        // rows follow.
        int totalFilters = in.readInt();
        int totalFields = in.readInt();
        filters = readFilters(in,totalFields);
        int totalSelectedFields = in.readInt();
        String[] columnOrder = readColumnOrder(in,totalSelectedFields);
        String[] aggrAlias = null;
        // A failure while reading aliases leaves aggrAlias null, and parsing continues with the
        // order lists.
        try{
        	aggrAlias =  readAggrAlias(in, totalSelectedFields);
        } catch (Exception e) {
        	/* do nothing */
        }
        // Sort orders come before aggregation orders; either may be null, and setSortOrders and
        // setAggrOrders need filters to exist, so these calls follow readFilters.
        int[] sortOrders = readOrdersIntArray(in);
        int[] aggrOrders = readOrdersIntArray(in);
        filters.setSortOrders(sortOrders);
        filters.setAggrOrders(aggrOrders);
        return new DataViewQuery(version,hasParam,chartVersion,paramSet,totalFilters,totalFields,totalSelectedFields,filters,columnOrder,aggrAlias);
    }

    /**
     * Creates a DataViewQuery object from a JSON object whose scalar values
     * are stored as strings.
     *
     * version, hasParam ("true"/"false"), chartVersion,
     * columnOrder (array of column names), paramSet (read when hasParam),
     * dataViewQueryFilters, aggrAlias
     *
     * Returns null if the JSON cannot be read.
     */
    public static DataViewQuery getDataViewQuery(JSONObject dvqObj) {
    	try {
    		/* version */
    		int version = Integer.parseInt(dvqObj.getString("version"));
    		// Only the exact lowercase text "true" turns parameters on; "TRUE" or "yes" count as
    		// false.
    		boolean hasParam = dvqObj.getString("hasParam").equals("true");
    		int chartVersion = Integer.parseInt(dvqObj.getString("chartVersion"));

    		/* columnOrder */
    		String[] columnOrder = getColumnOrder(dvqObj);

    		/* paramSet */
    		QueryInParamSet paramSet = null;
    		if (hasParam) {
    			// hasParam alone does not guarantee a set: getQueryInParamSet still returns null
    			// when "paramSet" is missing.
    			paramSet = getQueryInParamSet(dvqObj);
    		}

    		/* dataViewQueryFilters */
    		DataViewQueryFilters filters = getFilters(dvqObj);

    		// Here totalFilters is a fixed 5 and is not taken from the JSON.
    		int totalFilters = 5;
    		// Counts are derived, not read: for example, three filter objects and four column
    		// names give totalFields 3 and totalSelectedFields 4.
    		int totalFields = filters.getAggregations().length;
    		int totalSelectedFields = columnOrder.length;

    		/* aggrAlias */
    		String[] aggrAlias = getAggrAlias(dvqObj);

    		return new DataViewQuery(version, hasParam, chartVersion, paramSet, totalFilters, totalFields, totalSelectedFields,
    				filters, columnOrder, aggrAlias);
    	} catch (Exception e) {
    		e.printStackTrace();
    		return null;
    	}
    }
    
    private static boolean isSupportVersion(int version){
        for (int i:supportedVersions){
            if(version==i){
                return true;
            }
        }
        return false;
    }
    
    /**
     * Each field takes five strings in this order: sort, aggregation, show, condition, extra
     * value. Boolean.valueOf gives true only for "true" in any letter case, so any other text
     * means hidden.
     */
    private static DataViewQueryFilters readFilters(DataInputStream in,int totalFields)throws IOException{
        String[] sorts = new String[totalFields];
        String[] aggregations = new String[totalFields];
        boolean[] show = new boolean[totalFields];
        String[] conditions= new String[totalFields];
        String[] extraValue= new String[totalFields];

        for(int i=0;i<totalFields;i++){
            sorts[i]= IOUtil.readStr(in);
            aggregations[i]=IOUtil.readStr(in);
            show[i]=Boolean.valueOf(IOUtil.readStr(in));
            conditions[i]= IOUtil.readStr(in);
            extraValue[i]=IOUtil.readStr(in);
        }
        
        return new DataViewQueryFilters(sorts,aggregations,show,conditions,extraValue);
    }
    
    private static String[] readColumnOrder(DataInputStream in,int totalSelectedFields)throws IOException{
        String[] selectedFields = new String[totalSelectedFields];
        for (int i=0;i<selectedFields.length;i++){
            selectedFields[i]=IOUtil.readString(in, true);
        } 
	return selectedFields;
    }
    
    /**
     * An empty stream, the text "none", or any parse error yields null instead of an exception.
     * For example, "2,0,1" becomes [2, 0, 1].
     */
    private static int[] readOrdersIntArray(DataInputStream in){
        try {
            if(in.available()==0){
                return null;
            }
            String orderStr = IOUtil.readStr(in);
            if(orderStr.equals("none")){
               return null;
            }
            // StringTokenizer merges adjacent commas, so "1,,2" gives two entries, [1, 2], not
            // three.
            StringTokenizer st = new StringTokenizer(orderStr,",");
            int[] orders = new int[st.countTokens()];
            for(int i=0;i<orders.length;i++){
                orders[i]=Integer.parseInt(st.nextToken());
            }
            return orders;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * The alias list uses the same string format and count as the column order, one entry per
     * selected field.
     */
    private static String[] readAggrAlias(DataInputStream in,int totalSelectedFields)throws IOException{
        String[] selectedFields = new String[totalSelectedFields];
        for (int i=0;i<selectedFields.length;i++){
            selectedFields[i]=IOUtil.readString(in, true);
        } 
	return selectedFields;
    }
    
    private static String[] getColumnOrder(JSONObject dvqObj)throws Exception {
        JSONArray jColOrder = dvqObj.getJSONArray("columnOrder");
        String[] columnOrder = new String[jColOrder.length()];
        for (int i=0;i<columnOrder.length;i++){
        	columnOrder[i]= jColOrder.getString(i);
        }
        return columnOrder;
    }
    
    private static QueryInParamSet getQueryInParamSet(JSONObject dvqObj) throws Exception {
        JSONObject jsonParamSet = null;
    	JSONArray paramsJArray = null;
        // optJSONObject gives null when "paramSet" is absent, which ends the parameter read
        // without an error.
        jsonParamSet = dvqObj.optJSONObject("paramSet");
        if(jsonParamSet==null) return null;
        
        paramsJArray = jsonParamSet.getJSONArray("parameters");
        QueryInParam[] queryInParams = new QueryInParam[paramsJArray.length()];
        for (int i=0; i < paramsJArray.length(); i++) {
        	JSONObject jParam = paramsJArray.getJSONObject(i);
        	queryInParams[i] = getQueryInParam(jParam);
        }
        JSONArray paramSequenceJA = jsonParamSet.getJSONArray("parameterInPromptSequence");
        // The prompt-sequence grid is square, n by n for n parameters. Cells that the JSON leaves
        // out stay null. A sequence with more than n rows, or a row longer than n, raises an index
        // exception, and the public JSON reader then returns null.
        QueryInParam[][] paramSeq = new QueryInParam[queryInParams.length][queryInParams.length];
        if(paramSequenceJA != null && paramSequenceJA.length() > 0) {
        	for(int i=0; i<paramSequenceJA.length(); i++) {
        		JSONArray psJA2 = paramSequenceJA.getJSONArray(i);
        		if(psJA2 != null) {
        			for(int j=0; j < psJA2.length();j++) {
        				// Each entry in row i is built from the j-th element of the row.
        				JSONObject jParam = psJA2.getJSONObject(j);
                		// These are new QueryInParam objects built from the row's JSON, not the
                		// instances in queryInParams.
                		paramSeq[i][j] = getQueryInParam(jParam);
        			}
        		}
        	}
        }
        QueryInParamSet paramSet = new QueryInParamSet(queryInParams);
        paramSet.setParameterInPromptSequence(paramSeq);
        return paramSet;
    }
    
    @SuppressWarnings("unchecked")
	private static QueryInParam getQueryInParam(JSONObject paramObj) throws Exception {
    	JSONArray jpIndex = paramObj.getJSONArray("paramIndexMap");
        int[] paramIndexMap = new int[jpIndex.length()];
	    for(int i=0; i<paramIndexMap.length; i++){
	        paramIndexMap[i] = jpIndex.getInt(i);
	    }
	    String columnName = paramObj.getString("columnName");
	    String dateFormat =paramObj.optString("dateFormat",null);
	    // A dateFormat that is absent, empty, or the text "null" becomes null.
	    if(dateFormat==null||dateFormat.equals("null")||dateFormat.equals("")) {
	        dateFormat = null;
	    }

	    // Each of the three flags is true only for the exact text "true"; a missing key throws.
	    boolean isMapToColumnOnly = paramObj.getString("isMapToColumnOnly").equals("true");
	    boolean isMapToFunctionOnly = paramObj.getString("isMapToFunctionOnly").equals("true");
	    boolean isMultiValue = paramObj.getString("isMultiValue").equals("true");

	    String paramName = paramObj.getString("paramName");
	    String promptName = paramObj.getString("promptName");
	    int sqlType = Integer.parseInt(paramObj.getString("sqlType"));
	    Object defaultVal = paramObj.get("defaultValue");;
	    String defaultSql = paramObj.getString("defaultSql");
	    Object defaultValObj = null;
	    // Map the SQL type to the internal data type used to build the default values
	    int mapType = DataType.mapType(sqlType);
		// An array default becomes a Vector of converted values. A conversion failure inside the
		// array is not caught here, so the whole JSON read returns null, while a failed scalar
		// default below just becomes null.
		if (defaultVal instanceof JSONArray) {
	        Vector defaultValVect = new Vector();
	        JSONArray jdv = (JSONArray)defaultVal;
	        for (int i=0; i<jdv.length(); i++) {
	        String dfValueStr = jdv.getString(i);
	        Object obj = DataType.createObject(dfValueStr, mapType);
	        defaultValVect.add(obj);
	        }	        
	        defaultValObj = defaultValVect;		
		}
		else {
        	// A JSON null prints as "null", so it ends up as a null default.
        	String defaultValStr = defaultVal.toString();
        	if(defaultValStr.equals("null")){
        		defaultValObj = null;
        	}
        	else{
        		try {
        			defaultValObj = DataType.createObject(defaultValStr, mapType);
        		}
        		catch (Exception e) {
        			defaultValObj = null;
        		}
        	}
        }
		
		String defaultValueVariable = paramObj.getString("defaultValueVariable");
		if (defaultValueVariable.equals("null")){
			defaultValueVariable = null;
		}
		
		Vector selectionChoices = null;
		// A missing or malformed selectionChoices array is printed and left null. An empty array
		// also leaves it null rather than an empty Vector.
		try {
			JSONArray selChoices =paramObj.getJSONArray("selectionChoices");
			if (selChoices.length() > 0) {
				selectionChoices = new Vector();
				for ( int i=0; i<selChoices.length(); i++) {
					selectionChoices.add(selChoices.getString(i));
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		// optString gives "" for a missing key, so an absent sqlSelect stays "" and only the
		// literal "null" becomes null.
		String sqlSelect = paramObj.optString("sqlSelect");
		if ("null".equals(sqlSelect)){
			sqlSelect = null;
		}

	    String tableName = paramObj.getString("tableName");
	    if(tableName.equals("null")) {
	        tableName = null;
	    }

	    String paramValue = paramObj.getString("value");
	    if(paramValue.equals("null")) {
	    	paramValue = null;
	    }
	    
	    String valueVariable = paramObj.getString("valueVariable");
	    if(valueVariable.equals("null")) {
	    	valueVariable = null;
	    }
	    
	    QueryInParam queryInParam = null;
	    // The multi-value branch gets the values list but never sets selectionChoices or
	    // dateFormat. The single-value branch sets both. Both pass false and null as the same two
	    // constructor arguments.
	    if(isMultiValue) {
	    	Vector values = null;
	    	try {
    			// A missing "values" key throws inside this try, so values stays null and the
    			// parameter is still built.
    			Object jobj = paramObj.get("values");
	    	    if (jobj instanceof JSONArray) {
		    		JSONArray jval = paramObj.getJSONArray("values");
		    		// an empty array leaves values as null
	    			if (jval!=null && jval.length() > 0) {
	    	        	values = new Vector();
	    		    	for (int i=0; i<jval.length(); i++) {
	    		    		values.add(jval.getString(i));
	    		    	}
	    			}
	    	    }
	    	    // a plain string means no values
	    	    else if (jobj instanceof String) {
	    	    	values = null;
	    	    }	
			}
			catch (Exception e) {
				e.printStackTrace();
			}
	    	queryInParam = new QueryMultiValueInParam(paramIndexMap, paramName, promptName, isMapToColumnOnly,
	    							isMapToFunctionOnly, tableName, columnName, sqlType,
	    							defaultValObj, defaultSql, false, null, paramValue, values);
	    	if (defaultValueVariable!=null){
				// Formulas here are built with a null first argument and the variable text.
				Formula f = new Formula(null,defaultValueVariable);
				queryInParam.setDefaultValueVariable(f);
			}
	    	queryInParam.setSqlSelect(sqlSelect);
	    	if (valueVariable!=null){
				Formula f = new Formula(null,valueVariable);
				queryInParam.setValueVariable(f);
			}
	    }
	    else {
	    	queryInParam = new QueryInParam(paramIndexMap, paramName, promptName, isMapToColumnOnly, 
	    							isMapToFunctionOnly, tableName, columnName, sqlType, 
	    							defaultValObj, defaultSql, false, null, paramValue);
	    	queryInParam.setSelectionChoices(selectionChoices);
	    	queryInParam.setDateFormat(dateFormat);
	    	if(defaultValueVariable!=null){
	    		Formula f = new Formula(null,defaultValueVariable);
	    		queryInParam.setDefaultValueVariable(f);
	    	}
	    	queryInParam.setSqlSelect(sqlSelect);
	    	if(valueVariable!=null){
	    		Formula f = new Formula(null,valueVariable);
	    		queryInParam.setValueVariable(f);
	    	}
        }
            
	    return queryInParam;
    }
    
    /**
     * Every key in every filter object is required; a missing one throws, and the JSON reader then
     * returns null.
     */
    private static DataViewQueryFilters getFilters(JSONObject dvqObj)throws Exception {
        JSONArray jFiltersArray = dvqObj.getJSONArray("dataViewQueryFilters");
	    int totalFields = jFiltersArray.length();
	    
        String[] sorts = new String[totalFields];
        String[] aggregations = new String[totalFields];
        boolean[] show = new boolean[totalFields];
        String[] conditions= new String[totalFields];
        String[] extraValue= new String[totalFields];
        // Unlike the stream path, both order arrays always exist here, with one entry per field
        // and 0 when the value is blank or "null".
        int[] sortOrders = new int[totalFields];
        int[] aggrOrders = new int[totalFields];

        for(int i=0;i<totalFields;i++){
        	JSONObject filter = jFiltersArray.getJSONObject(i);
            // "null" becomes "" for sort, aggregation and condition, but extraRow is kept exactly
            // as read.
            sorts[i] = filter.getString("sort");
            if(sorts[i].equals("null"))
            	sorts[i] = "";
            aggregations[i] = filter.getString("aggregation");
            if(aggregations[i].equals("null"))
            	aggregations[i] = "";
            conditions[i] = filter.getString("condition");
            if(conditions[i].equals("null"))
            	conditions[i] = "";
            extraValue[i] = filter.getString("extraRow");
            String sortOrderStr =  filter.getString("sortOrder");
            if(sortOrderStr.equals("null") || sortOrderStr.equals(""))
            	sortOrders[i] = 0;
            else
            	sortOrders[i] = Integer.parseInt(sortOrderStr);
            
            String aggrOrderStr = filter.getString("aggrOrder");
            if(aggrOrderStr.equals("null") || aggrOrderStr.equals(""))
            	aggrOrders[i] = 0;
            else
            	aggrOrders[i] = Integer.parseInt(aggrOrderStr);
            
            String showStr= filter.getString("show");
            // Show defaults to true: "", "null" and "true" show the field, while any other text,
            // such as "false" or "TRUE", hides it.
            if(showStr.equals("null") || showStr.equals("") || showStr.equals("true"))
            	show[i] = true;
            else
            	show[i] = false;            
        }
        
        DataViewQueryFilters filters = new DataViewQueryFilters(sorts,aggregations,show,conditions,extraValue);
        filters.setSortOrders(sortOrders);
        filters.setAggrOrders(aggrOrders);
        return filters;
    }
    
    private static String[] getAggrAlias(JSONObject dvqObj)throws Exception {
        // The aggrAlias array is required here, whereas the stream path tolerates missing aliases.
        JSONArray jaa = dvqObj.getJSONArray("aggrAlias");
        String[] aggrAlias = new String[jaa.length()];
        for (int i=0;i<aggrAlias.length;i++){
        	aggrAlias[i]=jaa.getString(i);
        }
	return aggrAlias;
    }
}
