/*
 * Expands user-written chart text by replacing "&"-prefixed keywords with live chart values
 * (current date and time, column names for category, series, sum-by, value, sub-value and axes,
 * drill history and query parameters), then applying whole-word text substitutions from a string
 * map. The list of recognized keywords grows as a drill history or query file info is attached,
 * and findValue accepts only names on that list. getRunTimeValue drives the process: it finds each
 * "&" token, resolves it through findValue, and finally runs the substitution map over the result.
 * The substitution map is persisted by write and read as a count followed by key/value string
 * pairs.
 */
package sellerio.chart;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryMultiValueInParam;
import sellerio.util.LocaleDateTimeFormat;
import sellerio.util.internal.IOUtil;

public class ValueTable
{ 
	static final String PREFIX = "&";
	Chart chart;
    DrillHistory drillHistory;
    QueryFileInfo queryFileInfo;
    
    // To expand/replace the text and name strings that are used by user.
    // (e.g. replace "$subValue" by "item") 
    Hashtable<String, String> uniqueKey; 
    /**
     * Ordered, duplicate-free list of keywords that findValue will resolve; compared
     * case-insensitively.
     */
    Vector<String> key;
    
    public ValueTable(Chart chart)
    {
        this.chart = chart;
        uniqueKey = null;
        addBasicKeys();
    }
    /**
     * Builds a copy that shares the target's drill history and query info but takes its own
     * shallow copies of the keyword list and substitution map. It skips addBasicKeys and takes the
     * keyword list exactly as the target holds it, including any drillInfo or paramInfo entries.
     */
    public ValueTable(Chart chart, ValueTable target)
    {
        this.chart = chart;
        drillHistory = target.drillHistory;
        queryFileInfo = target.queryFileInfo;
        if (target.key != null)
            key = (Vector)target.key.clone();
        else
            key = null;
        if (target.uniqueKey != null)        
            uniqueKey = (Hashtable)target.uniqueKey.clone();
        else
            uniqueKey = null;
    }
	
    private void addBasicKeys()
    {
        addKey("date");//(current) date
        addKey("time");//(current) time
        addKey("category");
        addKey("series");
        addKey("sumby");
        addKey("value");
        addKey("subvalue");
        addKey("xaxis");
        addKey("yaxis");
        addKey("zaxis");
        addKey("2ndaxis");
    }
	
    /**
     * Removing before adding keeps each keyword once and moves a re-added keyword to the end of
     * the list.
     */
    private void addKey(String newKey)
    {
    	if (key == null)
    		key = new Vector<>();
    	key.removeElement(newKey);
    	key.addElement(newKey);
    }

    private void removeKey(String oldKey) 
	{
		if (key == null)
			return;
    	key.removeElement(oldKey);
    }
    
	/**
	 * Returns null rather than an empty array when no keywords are registered.
	 */
	public String []getAllVariables()
	{
		if (key == null)
			return null;
		
		int nKey = key.size();
		if (nKey == 0) {
			return null;
		}
		String []result = new String[nKey];
		for (int i = 0; i < nKey; i++) {
			result[i] = key.elementAt(i);
		}
		return result;
	}	
	
    /**
     * "drillInfo" is dropped first so that passing null stops the keyword from resolving.
     */
    public void setDrillHistory(DrillHistory drillHistory)
    {
    	removeKey("drillInfo");
        if (drillHistory != null) {
        	addKey("drillInfo");
        	this.drillHistory = drillHistory;
        }
    }
    /**
     * Registers "paramInfo", each trimmed parameter name, and indexed keywords; with two
     * parameters this adds paramInfoName0, paramInfoValue0, paramInfoName1 and paramInfoValue1.
     */
    public void setQueryFileInfo(QueryFileInfo queryFileInfo)
    {
    	removeKey("paramInfo");
        if (queryFileInfo != null) {
        	addKey("paramInfo");
    		QueryInParam param[] = queryFileInfo.getInSet().getParameter();
    		int nParam = param.length;
    		
    		// Each parameter name is a key, plus indexed keys paramInfoName<i>/paramInfoValue<i>.
    		for (int i = 0; i < nParam; i++) {
    			addKey(param[i].getParamName().trim());
    			addKey("paramInfoName" + i);
    			addKey("paramInfoValue" + i);
    		}
        	this.queryFileInfo = queryFileInfo;
        }    	
    }
    
    // FindValue finds the string for the target keyword
    private String findValue(String target)
    {
        if (target == null || key == null)
            return null;
        String endTarget = "";
        // One trailing punctuation mark is split off and appended to the result, so "value,"
        // resolves "value" and yields "<column name>,". A lone punctuation character is left as it
        // is because of the length check.
        if ((target.endsWith(",") || target.endsWith(":") || target.endsWith(".") || target.endsWith("-") || target.endsWith("!") ||  target.endsWith("?")) && target.length() > 1)
        {
            endTarget = target.substring(target.length() - 1);
            target = target.substring(0, target.length() - 1);
        }
        boolean find = false;
        for(int i =0, nKey = key.size();i < nKey;i++){
        	if(target.equalsIgnoreCase(key.elementAt(i))){
        		find = true;
        		break;
        	}
        }
        // Any token not on the keyword list resolves to null, so getRunTimeValue leaves it in the
        // text unchanged.
        if(!find)
        	return null;

		if (target.equalsIgnoreCase("drillInfo"))
			return getDrillInfoString() + endTarget;
		else if (target.equalsIgnoreCase("paramInfo"))
			return getParamInfoString() + endTarget;
		else if (target.startsWith("paramInfoName")) {
			// The index follows the 13-character prefix, so "paramInfoName2" asks for parameter 2;
			// this prefix test is case-sensitive, unlike the others.
			return getParamInfoName(Integer.valueOf(target.substring(13)).intValue()) + endTarget;
		} else if (target.startsWith("paramInfoValue")) {
			return getParamInfoValue(Integer.valueOf(target.substring(14)).intValue()) + endTarget;			
		} else if (target.equalsIgnoreCase("date"))
			return getDate() + endTarget;
		else if (target.equalsIgnoreCase("time"))
			return getTime() + endTarget;
		else if (target.equalsIgnoreCase("category"))
			return getCategory() + endTarget;
		else if (target.equalsIgnoreCase("series"))
			return getSeries() + endTarget;
		else if (target.equalsIgnoreCase("sumby"))
			return getSumBy() + endTarget;
		else if (target.equalsIgnoreCase("value"))
			return getValue() + endTarget;
		else if (target.equalsIgnoreCase("subvalue"))
			return getSubValue() + endTarget;
		else if (target.equalsIgnoreCase("xaxis"))
			return getXAxis() + endTarget;
		else if (target.equalsIgnoreCase("yaxis"))
			return getYAxis() + endTarget;
		else if (target.equalsIgnoreCase("zaxis"))
			return getZAxis() + endTarget;
		else if (target.equalsIgnoreCase("2ndaxis"))
			return get2ndAxis() + endTarget;
		else {
			// Any other registered keyword is treated as a parameter name and resolves to that
			// parameter's value, or to the name itself when the value is null or no such parameter
			// exists.
			String paramInfoValue = getParamInfoValue(target);
			if (paramInfoValue != null)
				return paramInfoValue + endTarget;
		}
		return null;
    }
    
    // DrillInfoString returns the drill information of the chart as String
    private String getDrillInfoString()
    {
        if (drillHistory == null)
            return "None";
        Vector drillVector = drillHistory.drillVector;
        int nDrillLevel = drillVector.size();
        if (nDrillLevel == 0)
            return "None";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < nDrillLevel; i++)
            drillHelper(sb, i);
        String result = sb.toString();
        if (result.endsWith(", "))
            return result.substring(0, result.length() - 2);
        else
            return result;
    }
    
	/**
	 * Appends one pair per dimension at this level, and only when both the value and the column
	 * name are non-null.
	 */
	private void drillHelper(StringBuffer sb, int level){
		Object value = null;
		String columnName = null;
		if((value = drillHistory.getCategoryValue(level)) != null && (columnName = drillHistory.getCategoryColumnName(level)) != null){
			sb.append(columnName.trim());
			sb.append(" = ");
			sb.append(value.toString().trim());
			sb.append(", ");
		}
		if((value = drillHistory.getSeriesValue(level)) != null && (columnName = drillHistory.getSeriesColumnName(level)) != null){
			sb.append(columnName.trim());
			sb.append(" = ");
			sb.append(value.toString().trim());
			sb.append(", ");
		}
		if((value = drillHistory.getSumByValue(level)) != null && (columnName = drillHistory.getSumByColumnName(level)) != null){
			sb.append(columnName.trim());
			sb.append(" = ");
			sb.append(value.toString().trim());
			sb.append(", ");
		}
	}
    
    // GetParamInfoString returns the parameter information of the chart in String
    private String getParamInfoString()
    {
    	if (queryFileInfo == null)
    		return "None";
    	QueryInParam []param = queryFileInfo.getInSet().getParameter();
    	int nParam = param.length;
    	if (nParam == 0)
    		return "None";
    	StringBuffer sb = new StringBuffer();
    	paramHelper(sb, param[0]);
    	for (int i = 1; i < nParam; i++)
    		paramHelper(sb, param[i]);
    	String result = sb.toString();
    	if (result.endsWith(", "))
    		return result.substring(0, result.length() - 2);
    	else
    		return result;
    }
    private void paramHelper(StringBuffer sb, QueryInParam param){
		sb.append(param.getParamName().trim());
		sb.append(" = ");
		if(param.getValue() != null)
			sb.append(getValue(param));
		else
			sb.append("NULL");
		sb.append(", ");
	}
    /**
     * An index past the parameter array gives "None"; a null value in getParamInfoValue gives
     * "NULL".
     */
    private String getParamInfoName(int idx) {
    	if (queryFileInfo == null)
    		return "None";
    	QueryInParam []param = queryFileInfo.getInSet().getParameter();    
    	if (idx >= param.length)
    		return "None";
    	return param[idx].getParamName().trim();
    }
    private String getParamInfoValue(int idx) {
    	if (queryFileInfo == null)
    		return "None";
    	QueryInParam []param = queryFileInfo.getInSet().getParameter();    
    	if (idx >= param.length)
    		return "None";
    	if(param[idx].getValue() != null)    	
    		return getValue(param[idx]);
    	else
    		return "NULL";
    }
    private String getParamInfoValue(String pName) {
    	if (queryFileInfo == null)
    		return pName;
    	QueryInParam []param = queryFileInfo.getInSet().getParameter();
    	for (QueryInParam element : param) {
    		if (element.getParamName().trim().equalsIgnoreCase(pName)) {
    			if (element.getValue() == null)
    				return pName;
    			return getValue(element);        	
    		}
		}
    	return pName;    	
    }
    /**
     * Multi-value parameters are joined with ", ", so values [A, B] give "A, B"; an empty or null
     * list gives "NULL". Single-value parameters require a non-null value, which every caller
     * checks first.
     */
    private String getValue(QueryInParam param){
    	if(param instanceof QueryMultiValueInParam){
    		Vector<Object> vec = ((QueryMultiValueInParam)param).getValues();
    		if(vec != null && vec.size() >0){
    			String res = vec.elementAt(0).toString().trim();
    			for(int i = 1;i < vec.size();i++)
    				res = res + ", " + vec.elementAt(i).toString().trim();
    			return res;
    		}else{
    			return "NULL";
    		}
    	}else{
    		return param.getValue().toString().trim();
    	}
    }
    /**
     * Formats the current moment with the chart's locale when set, otherwise the default instance,
     * and in the chart's time zone when one is set.
     */
    private String getDate()
    {
        LocaleDateTimeFormat format;
        if (chart.getLocale() == null)
            format = LocaleDateTimeFormat.getDateInstance();
        else
            format = LocaleDateTimeFormat.getDateInstance(chart.getLocale());
        if (chart.getTimeZone() != null)
            format.setTimeZone(chart.getTimeZone());
        return format.format(new java.util.Date());
    }

    private String getTime()
    {
        LocaleDateTimeFormat format;
        if (chart.getLocale() == null)
            format = LocaleDateTimeFormat.getTimeInstance();
        else
            format = LocaleDateTimeFormat.getTimeInstance(chart.getLocale());
        if (chart.getTimeZone() != null)
            format.setTimeZone(chart.getTimeZone());
        return format.format(new java.util.Date());
    }
    
    private String getCategory()
    {
        // The category index is used unchecked, so it must point at a valid column.
        return chart.colData[chart.getCategoryIndex()].getName();
    }

    private String getSeries()
    {
        // A negative index means the chart has no series column.
        int series = chart.getSeriesIndex();
        if (series >= 0)
            return chart.colData[series].getName();
        else
            return "None";
    }

    private String getSumBy()
    {
        int sumBy = chart.getSumByIndex();
        if (sumBy >= 0)
            return chart.colData[sumBy].getName();
        else
            return "None";
    }

    private String getValue()
    {
        return chart.colData[chart.getPrimaryIndex()].getName();
    }

    private String getSubValue()
    {
        int subValue = chart.getSecondaryIndex();
        if (subValue >= 0)
            return chart.colData[subValue].getName();
        else
            return "None";
    }

    private String getXAxis()
    {
        // Circular and dial charts report no x axis; getYAxis excludes only circular charts.
        if (chart.isCircularChart() || chart.chartType == Chart.DIAL)
            return "None";
        else
            return chart.axis[0].columnField.getName();
    }

    private String getYAxis()
    {
        if (chart.isCircularChart())
            return "None";
        else
            return chart.axis[1].columnField.getName();
    }

    private String getZAxis()
    {
        // For two-dimensional or non-coordinate charts the z axis falls back to the series column,
        // except for circular, dial and flat 2D charts; other charts read the third axis.
        if (chart.is2DimChart() || !Chart.isCoordinateType(chart.getChartType()))
        {
            if (chart.isCircularChart() || chart.chartType == Chart.DIAL)
                return "None";
            else if (chart.is2DChart)
                return "None";
            else
                return getSeries();
        }
        else
        {
            return chart.axis[2].columnField.getName();
        }
    }

    private String get2ndAxis()
    {
        return getSubValue();
    }

	/**
	 * Looks up the whole string as one key; it does not substitute within it.
	 */
	public String findUniqueKeyValue(String inString)
	{
		if (uniqueKey == null)
			return inString;
			
		Object value = uniqueKey.get(inString);
		if (value == null)
			return inString;
		else
			return (String)value;
	}

	/**
	 * Any earlier mapping for the key is dropped, and mapping a key to itself stores nothing, so
	 * such a call just deletes the mapping.
	 */
	public void addUniqueKeyValue(String key, String value)
	{
		if (uniqueKey == null)
			uniqueKey = new Hashtable<>();
		else
			uniqueKey.remove(key);
			
		if (!key.equals(value))
			uniqueKey.put(key, value);
	}
	
	public int countUniqueKeys()
	{
		if (uniqueKey == null)
			return 0;
		else
			return uniqueKey.size();
	}
	
	/**
	 * Both enumerations return null while the map has never been created, so callers must check
	 * for null.
	 */
	public Enumeration<String> getUniqueKeyList()
	{
		if (uniqueKey == null)
			return null;
		else
			return uniqueKey.keys();
	}
	
	public Enumeration<String> getUniqueElementList()
	{
	if (uniqueKey == null)
			return null;
		else
			return uniqueKey.elements();
	}
	
	/**
	 * Writes the entry count, then each key with its value, walking the key and value enumerations
	 * in step; a null map writes a count of 0.
	 */
	void write(DataOutput out) throws IOException
	{
		if (uniqueKey != null)
		{
			out.writeInt(uniqueKey.size());
			Enumeration<String> key = uniqueKey.keys();
			Enumeration<String> value = uniqueKey.elements();
			while(key.hasMoreElements())
			{
				IOUtil.writeString(out, key.nextElement());
				IOUtil.writeString(out, value.nextElement());
			}
		}
		else
			out.writeInt(0);
	}
	
	/**
	 * Streams older than version 106 carry no map, so nothing is read. Pairs go through
	 * addUniqueKeyValue, so any pair whose key equals its value is dropped.
	 */
	void read(DataInput din, int version) throws IOException
	{
		if (version < 106) {
			return;
		}
		int size = din.readInt();
		if (size == 0)
			return;
		
		for (int i = 0; i < size; i++)
		{
			String key = IOUtil.readString(din, true);
			String value = IOUtil.readString(din, true);
			addUniqueKeyValue(key, value);
		}
	}
	
	/**
	 * Each mapping is applied in turn to the result of the previous ones, so one replacement's
	 * output can be matched by a later key.
	 */
	private String getRunTimeUniqueKeyValue(String inString)
	{
		if (uniqueKey == null)
			return inString;
		
		Enumeration<String> key = uniqueKey.keys();
		Enumeration<String> value = uniqueKey.elements();
		while(key.hasMoreElements())
		{
		    inString = replace(inString, key.nextElement(), value.nextElement());
		}	
		return inString;
	}
	
	/**
	 * Replaces all occurrence of oldChars with newChars in string
	 * only if oldChars are not contained within other alphanumeric
	 * characters.
	 * i.e. Country will not get replace when find and replace Count
	 * with Aver
	 */
	private static String replace(String str, String oldChars, String newChars)
	{
		// A match counts only when bounded by whitespace or the string ends. For example, with
		// "Count Country", "Count" and "Aver": index 0 is followed by a space and becomes "Aver
		// Country"; the match at 5 is followed by 'r' and is skipped.
		int i = str.indexOf(oldChars);
		int oldCharLen = oldChars.length();
		while (i >= 0)
		{
			if ((i > 0) && (str.charAt(i-1) != '\t') && (str.charAt(i-1) != '\n') && (str.charAt(i-1) != '\r') && (str.charAt(i-1) != '\f') && (str.charAt(i-1) != ' '))
			{
				i = str.indexOf(oldChars, i+oldCharLen);
			}
			else if ((i + oldCharLen < str.length()) && (str.charAt(i + oldCharLen) != '\t') && (str.charAt(i + oldCharLen) != '\n') && (str.charAt(i + oldCharLen) != '\r') && (str.charAt(i + oldCharLen) != '\f') && (str.charAt(i + oldCharLen) != ' '))
			{
				i = str.indexOf(oldChars, i+oldCharLen);
			}
			else
			{
				String str1 = "", str2 = "";
				if (i != 0)
					str1 = str.substring(0, i);
				if (i + oldCharLen < str.length())
					str2 = str.substring(i + oldCharLen);
				str = str1 + newChars + str2;
				// Scanning resumes after the inserted text, so newChars is not searched again at
				// the same spot.
				if (i + newChars.length() >= str.length())
					break;
				else
					i = str.indexOf(oldChars, i+newChars.length());
			}
		}						
		return str;
	}

	/**
	 * 
	 * @param inString	 the string to be expanded
	 * @return 			 the expanded string
	 */
	public String getRunTimeValue(String inString)
	{
		if(inString.startsWith("Evaluation copy by Sample Vendor Ltd."))
	           return inString;
		if (inString.indexOf(PREFIX) < 0)
			return this.getRunTimeUniqueKeyValue(inString);
		
		// The token after "&" ends at whitespace; any later "&" inside the token also ends it, so
		// "&value&subvalue" first resolves "value".
		String delimiter = " \t\n\r";
		String inStringCopy = inString;
        int currentIndex = 0;
        while ((currentIndex = inStringCopy.indexOf(PREFIX, currentIndex)) >= 0)
        {
            int length = inStringCopy.length();
            if (currentIndex < length-1)
            {
            	String subString = inStringCopy.substring(currentIndex+1, length);
                StringTokenizer st = new StringTokenizer(subString, delimiter);
                if (st.hasMoreTokens())
                {
                	String token = st.nextToken();
                    int idx = -1;
                    // Only an "&" after the token's first character cuts it; a leading "&" is
                    // kept.
                    if ((idx = token.indexOf(PREFIX)) > 0)
                    	token = token.substring(0, idx);
                    String value = findValue(token);
                    // The startsWith check makes sure the token begins right after the "&", since
                    // the tokenizer skips leading whitespace; "& value" is therefore left
                    // unchanged.
                    if (value != null && subString.startsWith(token))
                    {
                    	inStringCopy = inStringCopy.substring(0, currentIndex) + value + inStringCopy.substring(currentIndex+1+token.length(), length);
                    }
                }
            }
            // Scanning moves one character past the "&" or past the start of the inserted value,
            // so each later "&" is still examined.
            currentIndex ++;
        }
        
        return this.getRunTimeUniqueKeyValue(inStringCopy);
	}
}
