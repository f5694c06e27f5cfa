package sellerio.reportdesigner.report;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Writer;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sellerio.common.paramquery.QueryInParam;
import sellerio.common.util.ICustomParameterDateFormat;
import sellerio.common.util.IQueryFileInfo;
import sellerio.common.util.IQueryInParam;
import sellerio.common.util.IQueryMultiValueInParam;
import sellerio.common.util.IQueryParamValuesProvider;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.XMLUtil;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.util.internal.FormatUtil;
import sellerio.reportdesigner.util.internal.ReportUtil;

/**
 * This class represents Parameter in "query clause" in QuaaBASE Report
 * <p>
 * This can be used to for query substitution parameter (?1 style), to reference
 * "Query Parameter ($(PARAM)$ style), or Free Parameter ({$PARAM$} style)
 * In case of query substitution parameter, isMapToColum should set to true.
 */
public class Parameter extends Operand {

    private static final Logger LOGGER = Logger.getLogger(Parameter.class.getName());
/**
 * Name of parameter
 */
    String name;
/**
 * Identify if this parameter is query substitution parameter (mapped to column)
 */
    boolean mapToColumn;
/**
 * Index of query param substitution reference (Only used if mapped to column)
 */
    int mapColIdx;
/**
 * Default parameter value
 */
    Object defaultValue;
/**
 * Parameter value 
 */
    Object value;

    Vector                  values;
    
    /** Display label for this parameter */
    String promptText;    
    
    /** Array of formula names which use this parameter, exclude paramters used by formula in table column or cell */
    Vector<String> formulaNames;
    
    /** Indicates whether the param value is multi/single value */
    boolean isMultiValueParam = false;
    
    /** Indicates whether the param value provider is queryparamvaluesprovider or not */
    boolean isQueryParamValuesProvider = false;
    
    /** Selection Choices for the query param */
    Vector selectionChoices;
    
    /** the table name of query param */
    String tableName;
    
    /** the column name of query param */
    String columnName;
    
    /** Indicates whether the param uses the custom date format or not */
    boolean isCustomDateFormat = false;
    String customDateFormat = null;
    
    /** Indicate whether this parameter is shared or not */
    boolean             shared;
    
    /** Name of the report holding the shared parameter */
    String              sharedReportName;
    
    /** Name of the shared parameter */
    String              sharedParamName;
    
    /** Used in caculating how many times this shared param reference to the origin shared param*/
    int                 referenceDegree;
    
    /** The underlying query file info */
    IQueryFileInfo queryFileInfo;
    
    /** The report to which this parameter belongs */
    Report report;
    
    /** The current report title, used to judge whether reporttitle changed or not */
    String reportTitle;

    int sqlType = -1;
    sellerio.common.formula.Formula defaultValueVariable;
    sellerio.common.formula.Formula valueVariable;
    
    String sqlSelect;
    
    String defaultSql;
    
    boolean allOptionEnabled;
    
    String allOptionLabel;
    
    /** Create new parameter */
    public Parameter() { }

    /** Create new parameter with parameter name */
    public Parameter(String name) {
        this.name = name;
        promptText = name;
    }

    /** Create new parameter with parameter name, defaultValue, and datatype */
    public Parameter(String name, Object defaultValue, int datatype) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.datatype = datatype;
    }
    
    /** Create new parameter with param as the source */
    public Parameter(IQueryInParam param) {
        name = param.getParamName();
        mapToColumn = param.isMapToColumn();
        promptText = param.getPromptName();
        sqlType = param.getSqlType();
        datatype = mapToOperandType(param.getSqlType());
        defaultValue = param.getDefaultValue();
        value = param.getValue();
        
        if(param instanceof IQueryMultiValueInParam){
            isMultiValueParam = true;
            values = ((IQueryMultiValueInParam)param).getValues();
            // A single element that is itself a Vector is unwrapped, so values holds the choices
            // directly rather than a one-element list wrapping them.
            if(values.size() == 1 && values.get(0) instanceof Vector)
                values = (Vector)values.get(0);
        }
        if(param instanceof IQueryParamValuesProvider){
            isQueryParamValuesProvider = true;
            selectionChoices = ((IQueryParamValuesProvider)param).getSelectionChoices();
        }
        if(param instanceof ICustomParameterDateFormat){
            customDateFormat = ((ICustomParameterDateFormat)param).getDateFormat();
            // The custom-format flag follows whether the provider gave a format; a provider that
            // returns null leaves the flag false.
            isCustomDateFormat = (customDateFormat!=null);
        }
        tableName = param.getTableName();
        columnName = param.getColumnName();
        // This default SQL may be overwritten just below when the underlying QueryInParam carries
        // its own.
        defaultSql = param.getDefaultSql(); 
        
        // The wrapper is unwrapped first so the QueryInParam checks below see the wrapped object;
        // fields read above were taken from the wrapper itself.
        if(param instanceof ReportUtil.CQueryInParam){
            param = ((ReportUtil.CQueryInParam)param).getQueryInParam();
        }
        // Two QueryInParam types from different packages expose the same getters, so both branches
        // copy the same four fields.
        if(param instanceof QueryInParam){
            QueryInParam qip = (QueryInParam)param;
            sqlSelect = qip.getSqlSelect();
            defaultSql = qip.getDefaultSql();
            allOptionEnabled = qip.isAllOptionEnabled();
            allOptionLabel = qip.getAllOptionLabel();
        }else if(param instanceof sellerio.datasource.util.QueryInParam){
            sellerio.datasource.util.QueryInParam qip = (sellerio.datasource.util.QueryInParam)param;
            sqlSelect = qip.getSqlSelect();
            defaultSql = qip.getDefaultSql();
            allOptionEnabled = qip.isAllOptionEnabled();
            allOptionLabel = qip.getAllOptionLabel();
        }
        
    }
    
    /** Get the parameter name */
    public String getName() {
        return name;
    }

    /** Identify if this parameter is a query substitution parameter */
    public boolean isMapToColumn() {
        return mapToColumn;
    }

    /** Set if this parameter is a query substitution parameter */
    public void setMapToColumn(boolean state) {
        mapToColumn = state;
    }

    /** Get index of column name in query parameter */
    public int getMapColIdx() {
        return mapColIdx;
    }
    
    /** Set the column name index in query parameter */
    public void setMapColIdx(int idx) {
        mapColIdx = idx;
    }

    /** 
     * Get the prompt text displayed to user, used by viewer 
     */
    public String getPromptText() {
        return promptText;
    }
    
    /** Set the prompt text, displayed to the user */
    public void setPromptText(String s) {
        promptText = s;
    }    

    /** Get the default value, used for "?" parameter substitution */
    public Object getDefaultValue() {
        return defaultValue;
    }
    
    /** Set the default value */
    public void setDefaultValue(Object value) {
        this.defaultValue = value;
    }
   
    /** get Formula Names which use this parameter */
    public Vector<String> getFormulaNames(){
        return this.formulaNames;
    }
    
    /** set Formula Names which use this parameter */
    public void setFormulaNames(Vector<String> names){
        this.formulaNames = names;
    }
    
    /** remove a Formula Name which uses this parameter */
    public void removeFormula(String formulaName){
        if(formulaNames == null || formulaName == null)
            return;
        // Elements are matched by equality and every equal entry is removed; after a removal the
        // vector shrinks while i still advances, and a non-String element would make the cast
        // fail.
        for(int i=0; i<formulaNames.size(); i++){
            if(formulaNames.elementAt(i).equals(formulaName)){
                formulaNames.remove(formulaName);
            }
        }
    }
    
    /** add a Formula Name which uses this parameter */
    public void addFormula(String formulaName){
        // A null name is ignored and the list is created on first use, so a parameter with no
        // formulas keeps formulaNames null.
        if( formulaName == null)
            return;        
        if(formulaNames == null){
            formulaNames = new Vector<String>();
        }        
        // Duplicates are not checked, so adding the same formula twice stores it twice.
        formulaNames.addElement(formulaName);
    }
    
    /** whether this param is used by specified formula name */
    public boolean isUsedBy(String formulaName){
        // A null list or null name means "not used"; this never throws on a parameter that has no
        // formulas.
        if(formulaNames == null || formulaName == null)
            return false;
        for(int i=0; i<formulaNames.size(); i++){
            if(formulaName.equals(formulaNames.elementAt(i)))
                return true;
        }
        return false;
    }
    
    /** Clone parameter */
    public static Parameter clone(Parameter _param) {
        // The clone shares the values, selection choices and formula-name vectors with the source,
        // so changing one vector changes it in both; defaultSql, the custom date format and the
        // all-option settings are not copied.
        Parameter param = new Parameter(_param.getName());
            
        param.setMapToColumn(_param.isMapToColumn());
        param.setMapColIdx(_param.getMapColIdx());
        param.setDefaultValue(_param.getDefaultValue());
        param.setPromptText(_param.getPromptText());
        param.sqlType = _param.sqlType;
        param.setDatatype(_param.datatype);
        // The raw value field is copied rather than getValue(), so a null value stays null instead
        // of being replaced by the default.
        param.setValue(_param.value);
        param.setValues(_param.values);
        param.setMultiValueParam(_param.isMultiValueParam());
        param.setQueryParamValuesProvider(_param.isQueryParamValuesProvider());
        param.setSelectionChoices(_param.getSelectionChoices());
        param.setSqlSelect(_param.getSqlSelect());
        param.setTableName(_param.getTableName());
        param.setColumnName(_param.getColumnName());
        param.setFormulaNames(_param.formulaNames);       
        param.setShared(_param.isShared());
        param.setSharedReportName(_param.getSharedReportName());
        param.setSharedParamName(_param.getSharedParamName());
        param.setReferenceDegree(_param.getReferenceDegree());
        param.setQueryFileInfo(_param.getQueryFileInfo());
        param.setReport(_param.getReport());
        
        return param;
    }
    
    /**
     * Copy the given parameter into this one
     */
    public void copy(Parameter _param) {
        // copy() also takes the custom date format, which clone() leaves out; neither copies
        // defaultSql or the all-option settings. Vectors are shared, not duplicated.
        this.name = _param.getName();
        this.mapToColumn = _param.isMapToColumn();
        this.mapColIdx = _param.getMapColIdx();
        this.defaultValue = _param.getDefaultValue();
        this.promptText = _param.getPromptText();
        this.sqlType = _param.sqlType;
        this.datatype = _param.datatype;
        this.isCustomDateFormat = _param.isCustomDateFormat;
        this.customDateFormat = _param.customDateFormat;
        this.value = _param.value;
        this.values = _param.values;
        this.setMultiValueParam(_param.isMultiValueParam());
        this.setQueryParamValuesProvider(_param.isQueryParamValuesProvider());
        this.setSelectionChoices(_param.getSelectionChoices());
        this.setSqlSelect(_param.getSqlSelect());
        this.setTableName(_param.getTableName());
        this.setColumnName(_param.getColumnName());
        this.formulaNames = _param.formulaNames;        
        this.setShared(_param.isShared());
        this.setSharedReportName(_param.getSharedReportName());
        this.setSharedParamName(_param.getSharedParamName());
        this.setReferenceDegree(_param.getReferenceDegree());
        this.setQueryFileInfo(_param.getQueryFileInfo());
        this.setReport(_param.getReport());
    }

    
    /**
     * set multi values of param
     * @param values
     */
    public void setValues(Vector values) {
        this.values = values;
    }
    
    /** get the multi values of param */
    public Vector getValues() {
        return this.values;
    }

    /** get value of parameter, return default value if undefined */
    public Object getValue() {
        // A null value falls back to the default, so callers cannot tell an unset value from one
        // set equal to the default.
        if(value != null)
            return value;
        else
            return defaultValue;
    }

    /** set value of parameter */
    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Get the value of parameter
     * @param table report table
     * @param rowNum row column
     * @param page page number
     * @param section section number
     * @param totalpages total pages
     * @param totalsections total sections
     * @param r report
     * @param cell report cell of table
     * @param dataobj data object, can be cgi session, etc
     * @return parameter value
     * @exception Exception
     */
    public Object getValue( ReportTable table, 
                            int rowNum,
                            int page, 
                            int section, 
                            int totalpages, 
                            int totalsections, 
                            Report r,
                            ReportCell cell,
                            Object dataobj) throws Exception 
    {
        
        if(value != null){
            return value;
        }else{
            return defaultValue;
        }
    }
    
    /**
     * Get the value of parameter
     * @param table report table
     * @param rowNum row column
     * @param page page number
     * @param section section number
     * @param totalpages total pages
     * @param totalsections total sections
     * @param r report
     * @param cell report cell of table
     * @param dataobj data object, can be cgi session, etc
     * @param preAggCol pre aggregation column info
     * @param resultCol result column from query stack
     * @return parameter value
     * @exception Exception
     */
    public Object getValue( ReportTable table, 
                            int rowNum,
                            int page, 
                            int section, 
                            int totalpages, 
                            int totalsections, 
                            Report r,
                            ReportCell cell,
                            Object dataobj,
                            Vector preAggCol,
                            Vector resultCol) throws Exception 
    {
        
        if(value != null){
            return value;
        }else{
            return defaultValue;
        }
    }
    
    /**
     * Multi-value parameters are flattened to one comma-separated string, for example values [A,
     * B, C] give "A, B, C"; an empty vector gives "". Without a values vector the single value or
     * default is used.
     */
    private Object getValueForOperand(){
        if(isMultiValueParam && values!=null){
            StringBuffer str = new StringBuffer();
            for(int i=0; i<values.size(); i++){
                Object o = values.get(i);
                str.append(o);
                if(i<values.size()-1)
                    str.append(", ");
            }
            return str.toString();
        }else{
            if(value != null)
                return value;
            else
                return defaultValue;
        }        
    }
    
    /**
     * Get the value of parameter
     * @param table report table
     * @param rowNum row column
     * @param page page number
     * @param section section number
     * @param totalpages total pages
     * @param totalsections total sections
     * @param r report
     * @param cell report cell of table
     * @param dataobj data object, can be cgi session, etc
     * @param secondRound is cgi parameter evaluated at second round ?
     * @return parameter value
     * @exception Exception
     */
    public Object getValue( ReportTable table, 
                            int rowNum,
                            int page, 
                            int section, 
                            int totalpages, 
                            int totalsections, 
                            Report r,
                            ReportCell cell,
                            Object dataobj,
                            boolean secondRound) throws Exception 
    {
        return getValueForOperand();
    }

    /**
     * Get the value of parameter
     * @param table report table
     * @param rowNum row column
     * @param page page number
     * @param section section number
     * @param totalpages total pages
     * @param totalsections total sections
     * @param r report
     * @param cell report cell of table
     * @param dataobj data object, can be cgi session, etc
     * @param preAggCol pre aggregation column info
     * @param resultCol result column from query stack
     * @return parameter value
     * @exception Exception
     */
    public Object getValue( ReportTable table, 
                            int rowNum,
                            int page, 
                            int section, 
                            int totalpages, 
                            int totalsections, 
                            Report r,
                            ReportCell cell,
                            Object dataobj,
                            boolean secondRound,
                            Vector preAggCol,
                            Vector resultCol) throws Exception 
    {
        return getValueForOperand();
    }
    
    public Object getValue( ReportTable table, 
                            int rowNum,
                            int page, 
                            int section, 
                            int totalpages, 
                            int totalsections, 
                            Report r,
                            ReportCell cell,
                            Object dataobj,
                            boolean secondRound,
                            Vector preAggCol,
                            Vector resultCol,
                            ColData[] colData) throws Exception 
    {
        return getValueForOperand();
    }
    
    public String toString() { return name; }

    /**
     * Write parameter data to output stream
     * @param out output writer
     * @exception IOException
     */
    public void write(DataOutput out) throws IOException {
        write(out, false);
    }

    /**
     * Write parameter data to output stream
     * @param out output writer
     * @param saveValue identify if save value instead of default value
     * @exception IOException
     */
    public void write(DataOutput out, boolean saveValue) throws IOException 
    {
        IOUtil.writeStr(out, name);
        out.writeBoolean(mapToColumn);
        out.writeInt(mapColIdx);
        out.writeInt(datatype);
        // Either the current value or the default is written into the same slot, so read() always
        // loads that string as the default value.
        if(saveValue){
            IOUtil.writeStr(out, formatValue());
        }
        else{
            IOUtil.writeStr(out, formatDefaultValue());
        }
        IOUtil.writeStr(out, promptText);
        writeShareInfo(out);
    }

    /**
     * Read parameter data from input stream
     * @param in input reader
     * @exception Exception
     */
    public void read(DataInput in, int version) throws Exception {
        name = IOUtil.readStr(in);
        mapToColumn = in.readBoolean();
        mapColIdx = in.readInt();
        datatype = in.readInt();
        // The text is turned back into an object using the datatype read just above, so datatype
        // must be read before this line.
        defaultValue = makeDefaultValueFromText(IOUtil.readStr(in));      
        
        promptText = IOUtil.readStr(in);
        
        // Share info only exists in streams of version 176 or later; older streams end after the
        // prompt text.
        if(version >= 176){
            readShareInfo(in, version);
        }

    }
    
    /**
     * Field order here must match readShareInfo exactly, as the binary stream has no tags.
     */
    public void writeShareInfo(DataOutput out) throws IOException{
        out.writeBoolean(shared);
        IOUtil.writeStr(out, sharedReportName);
        IOUtil.writeStr(out, sharedParamName);
        out.writeInt(referenceDegree);
    }
    
    public void readShareInfo(DataInput in, int version) throws Exception{
        this.shared = in.readBoolean();
        this.sharedReportName = IOUtil.readStr(in);
        this.sharedParamName = IOUtil.readStr(in);
        this.referenceDegree = in.readInt();
    }
    
    public void writeXMLShareInfo(Writer out) throws Exception{
        out.write("<PARAMETER_SHAREINFO>\n");
        out.write("<PARAMETER_SHARED>"+this.shared+"</PARAMETER_SHARED>");
        out.write("<PARAMETER_SHAREDREPORTNAME>"+XMLUtil.encodeCDATA(this.sharedReportName)+"</PARAMETER_SHAREDREPORTNAME>");
        out.write("<PARAMETER_SHAREDPARAMNAME>"+XMLUtil.encodeCDATA(this.sharedParamName)+"</PARAMETER_SHAREDPARAMNAME>");
        out.write("<PARAMETER_REFERENCEDEGREE>"+this.referenceDegree+"</PARAMETER_REFERENCEDEGREE>");
        out.write("</PARAMETER_SHAREINFO>\n");
    }
    
    public void readXMLShareInfo(Node node, int version) throws Exception{
        NodeList nodeList  = node.getChildNodes();        
        for (int i = 0; i < nodeList.getLength(); i++){
            Node child = nodeList.item(i);
            if (child.getNodeName().equalsIgnoreCase("PARAMETER_SHARED"))
                this.shared = LoadXMLReportHelper.parseBoolean(LoadXMLReportHelper.readText(child));
            else if (child.getNodeName().equalsIgnoreCase("PARAMETER_SHAREDREPORTNAME"))
                this.sharedReportName = LoadXMLReportHelper.readCDATA(child);
            else if (child.getNodeName().equalsIgnoreCase("PARAMETER_SHAREDPARAMNAME"))
                this.sharedParamName = LoadXMLReportHelper.readCDATA(child);
            else if (child.getNodeName().equalsIgnoreCase("PARAMETER_REFERENCEDEGREE"))
                this.referenceDegree = Integer.parseInt(LoadXMLReportHelper.readText(child));            
        }
    }
    
    public void writeXML(Writer out) throws Exception{
        out.write("<PARAMETER>\n");
        // Null name, default value and prompt text are omitted, so readXML leaves those fields
        // unchanged when reading.
        if (getName() != null)
            out.write("<PARAMETER_NAME>"+XMLUtil.encodeCDATA(getName())+"</PARAMETER_NAME>\n");
        out.write("<PARAMETER_MAPTOCOLUMN>"+isMapToColumn()+"</PARAMETER_MAPTOCOLUMN>\n");
        out.write("<PARAMETER_MAPCOLIDX>"+getMapColIdx()+"</PARAMETER_MAPCOLIDX>\n");
        out.write("<PARAMETER_DATATYPE>"+datatype+"</PARAMETER_DATATYPE>\n");
        if (getDefaultValue() != null)
            out.write("<PARAMETER_DEFAULTVALUE>"+XMLUtil.encodeCDATA(formatDefaultValue())+"</PARAMETER_DEFAULTVALUE>\n");
        if (getPromptText() != null)
            out.write("<PARAMETER_PROMPTTEXT>"+XMLUtil.encodeCDATA(getPromptText())+"</PARAMETER_PROMPTTEXT>\n");
        writeXMLShareInfo(out);
        out.write("</PARAMETER>\n");
    }
    
    public void readXML(Node node, int version) throws Exception{
        NodeList nodeList  = node.getChildNodes();        
        for (int i = 0; i < nodeList.getLength(); i++){
            Node child = nodeList.item(i);
            // Tags are matched case-insensitively and unknown children are skipped; a repeated tag
            // overwrites the earlier value.
            if (child.getNodeName().equalsIgnoreCase("PARAMETER_NAME"))
                name = LoadXMLReportHelper.readCDATA(child);
            else if (child.getNodeName().equalsIgnoreCase("PARAMETER_MAPTOCOLUMN"))
                mapToColumn = LoadXMLReportHelper.parseBoolean(LoadXMLReportHelper.readText(child));
            else if (child.getNodeName().equalsIgnoreCase("PARAMETER_MAPCOLIDX"))
                mapColIdx = Integer.parseInt(LoadXMLReportHelper.readText(child));
            else if (child.getNodeName().equalsIgnoreCase("PARAMETER_DATATYPE"))
                datatype = Integer.parseInt(LoadXMLReportHelper.readText(child));
            else if (child.getNodeName().equalsIgnoreCase("PARAMETER_DEFAULTVALUE"))
                defaultValue = makeDefaultValueFromText(LoadXMLReportHelper.readCDATA(child));
            else if (child.getNodeName().equalsIgnoreCase("PARAMETER_PROMPTTEXT"))
                promptText = LoadXMLReportHelper.readCDATA(child);
            else if (child.getNodeName().equalsIgnoreCase("PARAMETER_SHAREINFO"))
                readXMLShareInfo(child, version);
        }
    }

/**
 * Make Default or value object from string value and given data type
 * @param text string of default value
 * @return new object Date, Boolean, Double as per data type
 */
    public Object makeDefaultValueFromText(String text) {
        // An empty string stays a value only for datatype 1 (text); for every other type it means
        // no default.
        if(text == null) return null;
        if(text.equals("") && datatype != 1) return null;

        try {
            // Parse failures are logged and yield null; an unknown datatype also returns null.
            switch(datatype) {
                case 0: return Double.valueOf(text);
                case 1: return text;
                case 2: return Boolean.valueOf(text);
                case 3: return FormatUtil.createDate(text);
                case 4: return FormatUtil.createTime(text);
                case 5: return FormatUtil.createTimestamp(text);
            }
        }
        catch(Exception e) {
            LOGGER.log(Level.WARNING, "Cannot make default value from text", e);
        }

        return null;
    }
    
    /**
     * Same as makeDefaultValueFromText except dates and timestamps use the createDate2 and
     * createTimestamp2 parsers.
     */
    public Object getValueFromText(String text){
        if(text == null) return null;
        if(text.equals("") && datatype != 1) return null;

        try {
            switch(datatype) {
                case 0: return Double.valueOf(text);
                case 1: return text;
                case 2: return Boolean.valueOf(text);
                case 3: return FormatUtil.createDate2(text);
                case 4: return FormatUtil.createTime(text);
                case 5: return FormatUtil.createTimestamp2(text);
            }
        }
        catch(Exception e) {
            LOGGER.log(Level.WARNING, "Cannot get value from text", e);
        }
        
        return null;
    }    
    
/**
 * Convert Date, Boolean, Double, String object of default value to string
 * @return string value of default value
 */
    public String formatDefaultValue() {
        if(getDefaultValue() == null) return null;

        // Date, time and timestamp use fixed patterns, for example a date default prints as
        // "12/31/2020".
        switch(datatype) {
            case 0:
            case 1:
            case 2: return getDefaultValue().toString();
            case 3: return FormatUtil.getDateTimeText(null, null, 
                "MM'/'dd'/'yyyy", (Date)getDefaultValue());
            case 4: return FormatUtil.getDateTimeText(null, null,
                "HH:mm:ss", (Date)getDefaultValue());
            case 5: return FormatUtil.getDateTimeText(null, null,
                "MM'/'dd'/'yyyy HH:mm:ss", (Date)getDefaultValue());
        } 
        return null;
    }

/**
 * Convert Date, Boolean, Double, String object of value to string
 * @return string value of parameter value
 */
    public String formatValue() {
        // getValue() falls back to the default, so a parameter without a value formats its default
        // here.
        if(getValue() == null) return null;

        switch(datatype) {
            case 0:
            case 1:
            case 2: return getValue().toString();
            case 3: return FormatUtil.getDateTimeText(null, null, 
                "MM'/'dd'/'yyyy", (Date)getValue());
            case 4: return FormatUtil.getDateTimeText(null, null,
                "HH:mm:ss", (Date)getValue());
            case 5: return FormatUtil.getDateTimeText(null, null,
                "MM'/'dd'/'yyyy HH:mm:ss", (Date)getValue());
        }
        return null;
    }

    /** Check if default value defined */
    public boolean isInitialized() {
        // Only the default value counts; a parameter with just a current value is not initialized.
        if(defaultValue == null) return false;
        return true;
    }    
    
    /** whether param is multi-value*/
    public boolean isMultiValueParam() {
        return isMultiValueParam;
    }

    /** set whether param is multi-value*/
    public void setMultiValueParam(boolean b) {
        this.isMultiValueParam = b;
    }
    
    /** whether param value provider is queryparamvaluesprovider */
    public boolean isQueryParamValuesProvider(){
        return this.isQueryParamValuesProvider;
    }

    /** set whether param value provider is queryparamvaluesprovider */
    public void setQueryParamValuesProvider(boolean b){
        this.isQueryParamValuesProvider = b;
    }
    
    /** Get selection choices for the param */
    public Vector getSelectionChoices(){
        return this.selectionChoices;
    }

    /** Set selection choices for the param */
    public void setSelectionChoices(Vector vec){
        this.selectionChoices = vec;
    }

    public String getSqlSelect() {
        return sqlSelect;
    }

    public void setSqlSelect(String s) {
        this.sqlSelect = s;
    }

    public String getDefaultSql() {
        return defaultSql;
    }

    public void setDefaultSql(String s) {
        this.defaultSql = s;
    }
    
    /** get the table name */
    public String getTableName(){
        return this.tableName;
    }

    /** set the table name */
    public void setTableName(String tName){
        this.tableName = tName;
    }
    
    /** get the column name */
    public String getColumnName(){
        return this.columnName;
    }

    /** set the column name */
    public void setColumnName(String tName){
        this.columnName = tName;
    }
    
    /** get the shared flag */
    public boolean isShared(){
        return this.shared;
    }

    /** set the shared flag */
    public void setShared(boolean b){
        this.shared = b;
    }    
    
    public String getSharedReportName(){
        return this.sharedReportName;
    }

    public void setSharedReportName(String s){
        this.sharedReportName = s;
    }
    
    public String getSharedParamName(){
        return this.sharedParamName;
    }

    public void setSharedParamName(String s){
        this.sharedParamName = s;
    }
    
    /** Get the reference degree of this parameter */
    public int getReferenceDegree(){
        return this.referenceDegree;
    }
    
    /** Set the reference degree of this parameter */
    public void setReferenceDegree(int i){
        this.referenceDegree = i;
    }
    /** Increase the reference degree of this parameter */
    public void incReferenceDegree(){
        this.referenceDegree++;
    }
    
    /** (Decrease) the reference degree of this parameter */
    public void decReferenceDegree(){
        this.referenceDegree--;
    }
    
    /** Whether this shared parameter is referenced by parameters of other report */
    public boolean isShareReferenced(){
        // A positive degree means other reports still reference this shared parameter;
        // decReferenceDegree does not stop at zero.
        return this.referenceDegree > 0;
    }
    
    /** get isCustomDateFormat flag */
    public boolean isCustomDateFormat() {
        return isCustomDateFormat;
    }

    /** get customDateFormat */
    public String getDateFormat() {
        return customDateFormat;
    }
    /**
     * The underlying query file info
     */
    public IQueryFileInfo getQueryFileInfo() {
        return queryFileInfo;
    }
    /**
     * Set the underlying query file info
     */
    public void setQueryFileInfo(IQueryFileInfo fileInfo) {
        this.queryFileInfo = fileInfo;
    }
    
    public Report getReport() {
        return report;
    }

    public void setReport(Report report) {
        this.report = report;
    }
    
    /** get reporttitle */
    public String getReportTitle() {
        return this.reportTitle;
    }
    /**
     * Set reporttitle
     */
    public void setReportTitle(String s) {
        this.reportTitle = s;
    }

    public void setSQLType(int type){
        this.sqlType = type;
    }
    
    public int getSQLType(){
        // -1 means no SQL type was set, so the Operand's type is used instead.
        int type = super.getSQLType();
        if(this.sqlType == -1)
            return type;
        else 
            return this.sqlType;
    }

    public sellerio.common.formula.Formula getDefaultValueVariable() {
        return defaultValueVariable;
    }

    public void setDefaultValueVariable(
            sellerio.common.formula.Formula formula) {
        defaultValueVariable = formula;
    }

    public sellerio.common.formula.Formula getValueVariable() {
        return valueVariable;
    }

    public void setValueVariable(sellerio.common.formula.Formula formula) {
        valueVariable = formula;
    }

    public boolean isAllOptionEnabled() {
        return allOptionEnabled;
    }

    public void setAllOptionEnabled(boolean isAllOptionEnabled) {
        this.allOptionEnabled = isAllOptionEnabled;
    }

    public String getAllOptionLabel() {
        return allOptionLabel;
    }

    public void setAllOptionLabel(String allOptionLabel) {
        this.allOptionLabel = allOptionLabel;
    }

    public int getDatatype(Report report){
        // Choosing the "all" option makes the parameter report datatype 1 (text), because the
        // value is then the label string rather than a typed value.
        if(allOptionEnabled && value != null && value.equals(allOptionLabel))
            return 1;
        else
            return datatype;
    }
}
