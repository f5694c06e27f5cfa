/*
 * Holds one query in-parameter: its name, prompt, column or function mapping, SQL type, literal or
 * formula-backed default and current values, selection choices, lookup SQL and all-option
 * settings. Instances come from the constructors, from a copy constructor that adapts several
 * parameter implementations, or from the binary and XML readers. read and readXML choose this
 * class or QueryMultiValueInParam from a type marker or MultiValue attribute, then fill the fields
 * through readHelper or readXMLHelper. writeDetails and readHelper must keep the same field order,
 * with newer fields gated by the version number. The default and value getters prefer a formula's
 * result and fall back to the stored literal when evaluation throws.
 */
package sellerio.common.paramquery;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sellerio.common.formula.Formula;
import sellerio.common.util.ICustomParameterDateFormat;
import sellerio.common.util.IQueryInParam;
import sellerio.common.util.IQueryMultiValueInParam;
import sellerio.common.util.IQueryParamValuesProvider;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.VersioningDataOutput;
import sellerio.common.util.internal.XMLUtil;
import sellerio.util.internal.QbUtil;

/**
 * All information and the value of an in-parameter of a query should be
 * stored in this class.
 * @see sellerio.common.paramquery.QueryInParamSet
 */

public class QueryInParam
implements IQueryInParam, IQueryParamValuesProvider, ICustomParameterDateFormat, Cloneable
{
    //order of this in-params as they appeared from the query.
    int[] paramIndexMap;
    /**
     * Compared in equals, and matched against the names parsed from the query when the copy
     * constructor rebuilds paramIndexMap.
     */
    String paramName;
    String promptName;
    String tableName;
    String columnName;
    /**
     * Literal default; when a constructor receives a Formula, it is stored in defaultValueVariable
     * and this field stays null.
     */
    Object defaultValue;
    Object value;
    int sqlType;
    boolean mapToColumn;
    
    /**
     * Kept apart from mapToColumn; isMapToColumn is true when either flag is set, and equals
     * compares table and column names when either is set.
     */
    boolean mapToFunction = false;
    
    public static final String XMLTAG = "PARAMETER";
    
    /**
     * Choices for the parameter, written and read with sqlType; the binary format writes a
     * presence flag, so null and an empty list stay distinct.
     */
    private Vector selectionValues = null;
    /**
     * Non-null means the parameter maps to a SQL select, as isMapToSqlSelect reports.
     */
    private String sqlSelect = null;
    
    /**
     * When non-empty, getDefaultValue(QueryFileInfo) runs this SQL to compute the default before
     * trying the formula or the literal.
     */
    protected String defaultSql = null;
    /**
     * When the default or value equals this label, writeDetails stores a flag and null data in its
     * place, and readHelper restores the label from that flag.
     */
    private String allOptionLabel = null;
    private boolean allOptionEnabled = false;
    
    private String dateFormat = null;
    
    /**
     * Formulas whose results take precedence over defaultValue and value in the getters.
     */
    Formula defaultValueVariable;
    Formula valueVariable;

    /**
     * Leaves every field at its Java default so that read and readXML can fill it through the
     * helpers.
     */
    protected QueryInParam()
    {
    }

    /**
     * Sets only the name and the column; every other field keeps its Java default, so
     * paramIndexMap stays null until it is set.
     */
    public  QueryInParam(String paramName, String pathStr)
    {
            this.paramName = paramName;
            this.columnName = pathStr;
    }

    /**
     * Full constructor including mapToFunction; a Formula passed as default or value goes to the
     * matching variable field and leaves the literal field null. sqlSelect, selectionValues and
     * dateFormat stay null.
     */
    public  QueryInParam(int[] paramIndexMap, String paramName, String promptName,
                             boolean mapToColumn, boolean mapToFunction, String tableName, String columnName,
                             int sqlType, Object defaultValue, String defaultSql,
                             boolean allOptionEnabled, String allOptionLabel, Object value)
    {
        this.paramIndexMap = paramIndexMap;
        this.paramName = paramName;
        this.promptName = promptName;
        this.mapToColumn = mapToColumn;
        this.mapToFunction = mapToFunction;
        this.tableName = tableName;
        this.columnName = columnName;
        this.sqlType = sqlType;
        
        this.defaultSql = defaultSql;
                
        this.allOptionEnabled = allOptionEnabled;
        this.allOptionLabel = allOptionLabel;
                
        if (defaultValue instanceof Formula)
            this.defaultValueVariable = (Formula) defaultValue;
        else
            this.defaultValue = defaultValue;
        
        if (value instanceof Formula)
            this.valueVariable = (Formula) value;
        else
            this.value = value;
    }
    
    /**
     * Delegates to the twelve-argument constructor with no default SQL and the all option disabled
     * with no label.
     */
    public  QueryInParam(int[] paramIndexMap, String paramName, String promptName,
                             boolean mapToColumn, String tableName, String columnName,
                             int sqlType, Object defaultValue, Object value)
    {
        this(paramIndexMap,
             paramName,
             promptName,
             mapToColumn,
             tableName,
             columnName,
             sqlType,
             defaultValue,
             null,
             false,
             null,
             value);
    }
    
    /**
     * Same as the shorter form, but keeps the given default SQL.
     */
    public QueryInParam(int[] paramIndexMap, String paramName, String promptName,
                            boolean mapToColumn, String tableName, String columnName,
                            int sqlType, Object defaultValue, String defaultSql,
                            Object value)
    {
        this(paramIndexMap,
             paramName,
             promptName,
             mapToColumn,
             tableName,
             columnName,
             sqlType,
             defaultValue,
             defaultSql,
             false,
             null,
             value);
    }

    /**
     * Same as the constructor that takes mapToFunction, except that mapToFunction is always set to
     * false.
     */
    public  QueryInParam(int[] paramIndexMap, String paramName, String promptName,
                             boolean mapToColumn, String tableName, String columnName,
                             int sqlType, Object defaultValue, String defaultSql,
                             boolean allOptionEnabled, String allOptionLabel, Object value)
    {
            this.paramIndexMap = paramIndexMap;
            this.paramName = paramName;
            this.promptName = promptName;
            this.mapToColumn = mapToColumn;
            this.mapToFunction = false;
            this.tableName = tableName;
            this.columnName = columnName;
    
            this.sqlType = sqlType;
            
            this.defaultSql = defaultSql;
            
            this.allOptionEnabled = allOptionEnabled;
            this.allOptionLabel = allOptionLabel;
            
            if (defaultValue instanceof Formula)
                this.defaultValueVariable = (Formula) defaultValue;
            else
                this.defaultValue = defaultValue;
            
            if (value instanceof Formula)
                this.valueVariable = (Formula) value;
            else
                this.value = value;
    }
    
    /**
     * Copies a parameter from any IQueryInParam. The extended settings come from whichever of four
     * known implementations the source is, checked in order; any other implementation leaves them
     * null or false. The query is parsed only when the source is not a QueryInParam, and then only
     * to rebuild paramIndexMap.
     */
    public QueryInParam(IQueryInParam source, String query) {
		
		this.paramName = source.getParamName();
		this.promptName = source.getPromptName();
		this.mapToColumn = source.isMapToColumn();

		if (source instanceof QueryInParam) {
			this.mapToFunction = ((QueryInParam) source).isMapToFunctionOnly();
			this.sqlSelect = ((QueryInParam) source).getSqlSelect();
			this.defaultSql = ((QueryInParam) source).getDefaultSql();
			this.allOptionEnabled = ((QueryInParam) source).isAllOptionEnabled();
			this.allOptionLabel = ((QueryInParam) source).getAllOptionLabel();
			this.defaultValueVariable = ((QueryInParam) source).getDefaultValueVariable();
		}
		else if (source instanceof QbUtil.CQueryInParam) {
			this.mapToFunction = ((QbUtil.CQueryInParam) source).isMapToFunctionOnly();
			this.sqlSelect = ((QbUtil.CQueryInParam) source).getSqlSelect();
			this.defaultSql = ((QbUtil.CQueryInParam) source).getDefaultSql();
			this.allOptionEnabled = ((QbUtil.CQueryInParam) source).isAllOptionEnabled();
			this.allOptionLabel = ((QbUtil.CQueryInParam) source).getAllOptionLabel();
			this.defaultValueVariable = ((QbUtil.CQueryInParam) source).getDefaultValueVariable();
		} 
		else if (source instanceof QbUtil.CQueryMultiValueInParam) {
			this.mapToFunction = ((QbUtil.CQueryMultiValueInParam) source).isMapToFunctionOnly();
			this.sqlSelect = ((QbUtil.CQueryMultiValueInParam) source).getSqlSelect();
			this.defaultSql = ((QbUtil.CQueryMultiValueInParam) source).getDefaultSql();
			this.allOptionEnabled = ((QbUtil.CQueryMultiValueInParam) source).isAllOptionEnabled();
			this.allOptionLabel = ((QbUtil.CQueryMultiValueInParam) source).getAllOptionLabel();
			this.defaultValueVariable = ((QbUtil.CQueryMultiValueInParam) source).getDefaultValueVariable();
		}
		else if (source instanceof sellerio.datasource.util.QueryInParam) {
			sellerio.datasource.util.QueryInParam qip = (sellerio.datasource.util.QueryInParam) source;
			this.sqlSelect = qip.getSqlSelect();
			this.defaultSql = qip.getDefaultSql();
			this.allOptionEnabled = qip.isAllOptionEnabled();
			this.allOptionLabel = qip.getAllOptionLabel();
			this.defaultValueVariable = qip.getDefaultValueVariable();
		}
		else {
			this.mapToFunction = false;
			this.sqlSelect = null;
			this.defaultSql = null;
			this.defaultValueVariable = null;
		}
		
		this.tableName = source.getTableName();
		this.columnName = source.getColumnName();
		this.sqlType = source.getSqlType();
		// For a QueryInParam source these getters return the formula result when a formula is set;
		// the source's valueVariable itself is not copied.
		this.defaultValue = source.getDefaultValue();
		this.value = source.getValue();
		
		if (source instanceof QueryInParam) {
			this.paramIndexMap = ((QueryInParam) source).getParamIndexMap();
		}
		else {
			// Finds the position of paramName among the names parsed from the query and takes the
			// index-map row at that position. For names [a, b] and paramName b, the result is
			// makeParamMap(query)[1]. With several matches the last one wins, with no match the
			// map stays null, and a null parse result gives an empty map.
			String[] names = QueryParser.getAllParameters(query);
			this.paramIndexMap = null;
			
			if (names != null) {
				for (int i=0; i<names.length; i++) {
					if (names[i].equals(paramName))
						this.paramIndexMap = QueryInParamSet.makeParamMap(query)[i];
				}
			}
			else
				this.paramIndexMap = new int[0];
		}
		
		// Selection choices and the date format are copied only when the source implements the
		// matching interface.
		if (source instanceof IQueryParamValuesProvider)
			selectionValues = ((IQueryParamValuesProvider) source).getSelectionChoices();
		
		if (source instanceof ICustomParameterDateFormat)
			dateFormat = ((ICustomParameterDateFormat) source).getDateFormat();
	}
    
    /**
     * Object.clone makes a shallow copy, so the clone shares paramIndexMap, selectionValues and
     * the Formula objects with this instance.
     */
    public synchronized Object clone() {
    	try {
    		return super.clone();    		
    	} catch (Exception ex) {
			System.out.println("QueryInParam: should not happen");
			return null;
    	}
    }
    
    /**
     * Package-private overload, not an override of Object.equals, so hash-based collections do not
     * call it. It compares the mapping flags, the table and column when either flag is set, the
     * literal value, the value formula, sqlSelect, defaultSql, the all-option settings, the name
     * and the type.
     */
    boolean equals(QueryInParam target)
    {
        // Parsed as (!a) == b, which is true exactly when the two flags differ.
        if (!this.mapToColumn == target.mapToColumn) return false;
        if (!this.mapToFunction == target.mapToFunction) return false;
        
        if (this.mapToColumn || this.mapToFunction)
            if (!this.tableName.equals(target.tableName) || 
                !this.columnName.equals(target.columnName)) 
                    return false;

        // Each nullable field gets two checks: null on this side only means unequal, and otherwise
        // equals decides.
        if (this.value == null && target.value != null) return false;
        if (this.value != null && !this.value.equals(target.value)) return false;
        
        if (this.valueVariable == null && target.valueVariable != null) return false;
        if (this.valueVariable != null && !this.valueVariable.equals(target.valueVariable)) return false;
        
        if (this.sqlSelect == null && target.sqlSelect != null) return false;
        if (this.sqlSelect != null && !this.sqlSelect.equals(target.getSqlSelect())) return false;
                
        if (this.defaultSql == null && target.defaultSql != null) return false;
        if (this.defaultSql != null && !this.defaultSql.equals(target.getDefaultSql())) return false;
        
        if (this.allOptionEnabled != target.allOptionEnabled) return false;
        
        if (this.allOptionLabel == null && target.allOptionLabel != null) return false;
        if (this.allOptionLabel != null && !this.allOptionLabel.equals(target.getAllOptionLabel())) return false;
        
        if (!this.paramName.equals(target.paramName)) return false;
        if (this.sqlType != target.sqlType) return false;

        return true;
    }
    
    /**
     * Adds the prompt name and the defaults to equals. A non-null literal default decides the
     * result by itself, so the default formulas are compared only when both literal defaults are
     * null.
     */
    boolean exactEquals(QueryInParam target) {
    	
    	if (!this.equals(target)) return false;
    	if (!this.promptName.equals(target.promptName)) return false;
    	
    	if (this.defaultValue == null && target.defaultValue != null) return false;
        if (this.defaultValue != null) {
        	return this.defaultValue.equals(target.defaultValue);
        }
        if (this.defaultValueVariable == null && target.defaultValueVariable != null) return false;
        if (this.defaultValueVariable != null) {
        	return this.defaultValueVariable.equals(target.defaultValueVariable);
        }
        
        return true;
    }

    /**
     * Writes a -1 marker so that read expects a version and a type next. Then it writes version
     * 6602, type 0 (which read treats as single-valued), and the fields.
     */
    public void write(DataOutput dout) throws java.io.IOException
    {            
        //versioned format marker, then version and parameter type
        dout.writeInt(-1);      
        dout.writeInt(6602);  
        dout.writeInt(0);       
        writeDetails(dout);           
    }
    
    /**
     * Field order here must match readHelper exactly. The index-map length is written before its
     * entries, so paramIndexMap must be non-null.
     */
    protected void writeDetails(DataOutput dout) throws java.io.IOException
    {
        int nIndex = paramIndexMap.length;
        dout.writeInt(nIndex);
        for (int i = 0; i < nIndex; i++)
                dout.writeInt(paramIndexMap[i]);
        IOUtil.writeString(dout, paramName);
        IOUtil.writeString(dout, promptName);
        dout.writeBoolean(mapToColumn);
        dout.writeBoolean(mapToFunction);
        IOUtil.writeString(dout, tableName);
        IOUtil.writeString(dout, columnName);
        dout.writeInt(sqlType);
                                       
        // For both the default and the value, a flag records whether the value equals
        // allOptionLabel; if so, null data is written and readHelper puts the label back. A
        // VersioningDataOutput receives the flag together with version 6602.
        if (defaultValue != null) {
			if (dout instanceof VersioningDataOutput) {
				VersioningDataOutput vdo = (VersioningDataOutput) dout;
				vdo.writeBoolean(defaultValue.equals(allOptionLabel), (short) 6602);
			} else  
				dout.writeBoolean(defaultValue.equals(allOptionLabel));
            
        	// Only the first element of a Vector default is written.
        	if (defaultValue.equals(allOptionLabel)) DataType.write(dout, sqlType, null);
        	else if (defaultValue instanceof java.util.Vector) DataType.write(dout, sqlType, ((Vector) defaultValue).get(0));
        	else DataType.write(dout, sqlType, defaultValue);
        }
        else {
        	if (dout instanceof VersioningDataOutput) {
				VersioningDataOutput vdo = (VersioningDataOutput) dout;
				vdo.writeBoolean(false, (short) 6602);
			} else
            	dout.writeBoolean(false);
        	DataType.write(dout, sqlType, defaultValue);
        }
        if (value != null) {
        	if (dout instanceof VersioningDataOutput) {
				VersioningDataOutput vdo = (VersioningDataOutput) dout;
				vdo.writeBoolean(value.equals(allOptionLabel), (short) 6602);
			} else  
				dout.writeBoolean(value.equals(allOptionLabel));
            
            if (value.equals(allOptionLabel)) DataType.write(dout, sqlType, null);
            else if (this instanceof QueryMultiValueInParam) {
								
                // Multi-value subclasses write the value with type code 1 instead of sqlType,
                // which matches the read in readHelper.
                DataType.write(dout, 1, value);
                                                                                                
            } else DataType.write(dout, sqlType, value);
        }        
        else {
        	if (dout instanceof VersioningDataOutput) {
				VersioningDataOutput vdo = (VersioningDataOutput) dout;
				vdo.writeBoolean(false, (short) 6602);
			} else  
				dout.writeBoolean(false);        	
        	DataType.write(dout, sqlType, value);
        }
        
        // A formula is written only when it has text; otherwise a false flag takes its place.
        if (defaultValueVariable != null && defaultValueVariable.getText() != null) {
                dout.writeBoolean(true);
                defaultValueVariable.write(dout);
        } else
                dout.writeBoolean(false);
                
        if (valueVariable != null && valueVariable.getText() != null) {
                dout.writeBoolean(true);
                valueVariable.write(dout);
        } else
                dout.writeBoolean(false);
                
        // A false flag means no list; otherwise the count is written first, then each choice
        // encoded with sqlType.
        if (selectionValues == null)
            dout.writeBoolean(false);
        else {
            dout.writeBoolean(true);
            dout.writeInt(selectionValues.size());
            for (int i = 0; i < selectionValues.size(); i++) {
                DataType.write(dout, sqlType, selectionValues.elementAt(i));
            }
        }
        
        // Writes sqlSelect and dateFormat, then defaultSql, then the all-option fields, in the
        // order that readHelper gates at versions 56, 51, 6600 and 6602.
        IOUtil.writeStr(dout, sqlSelect);
        IOUtil.writeStr(dout, dateFormat);
        
        if (dout instanceof VersioningDataOutput) {
			VersioningDataOutput vdo = (VersioningDataOutput) dout;
			IOUtil.writeStr(vdo, defaultSql, (short) 6600);
		} else  
			IOUtil.writeStr(dout, defaultSql);
        
        if (dout instanceof VersioningDataOutput) {
			VersioningDataOutput vdo = (VersioningDataOutput) dout;
			vdo.writeBoolean(allOptionEnabled, (short) 6602);
			IOUtil.writeStr(vdo, allOptionLabel, (short) 6602);
		} else {
			dout.writeBoolean(allOptionEnabled);
			IOUtil.writeStr(dout, allOptionLabel);
		}
    }

    /**
     * Reads the leading int. A negative value is the marker from write and is followed by the
     * version, the type and the index count. A non-negative value is itself the index count of an
     * unversioned record, and the version becomes -1. At -1 every version-gated field in
     * readHelper is skipped, so only the index map, names, mapToColumn, table, column, type,
     * default and value are read.
     */
    public static QueryInParam read(DataInput din, int version) throws java.io.IOException
    {
        int control = din.readInt();
        if (control < 0) {
            version = din.readInt();
            int type = din.readInt();
            control = din.readInt();
                
            //type 1 is a multi-valued parameter
            if (type == 1) {
                QueryMultiValueInParam param = new QueryMultiValueInParam();
                param.readHelper(din, control, version);
                return param;
            }
        } else version = -1;
                
        QueryInParam param = new QueryInParam();
        param.readHelper(din, control, version);
        return param;
    }
        
    protected void readHelper(DataInput din, int nIndex, int version) 
        throws java.io.IOException
    {
        // nIndex comes from the stream; a negative count makes the array allocation throw
        // NegativeArraySizeException.
        paramIndexMap = new int[nIndex];
        for (int i = 0; i < nIndex; i++)
                paramIndexMap[i] = din.readInt();
        paramName = IOUtil.readString(din, true);
        promptName = IOUtil.readString(din, true);
        mapToColumn = din.readBoolean();
                        
        // mapToFunction is stored from version 54 on; older records default it to false.
        if (version < 54)
            mapToFunction = false; //default value
        else
            mapToFunction = din.readBoolean();
                
        tableName = IOUtil.readString(din, true);
        columnName = IOUtil.readString(din, true);
                
        sqlType = din.readInt();
        
        boolean defAll = false, valAll = false;
        // The all-option flags are read before the data they describe, but they are applied only
        // after allOptionLabel is read at the end.
        if(version >= 6602) defAll = din.readBoolean();
        defaultValue = DataType.read(din, sqlType, version, true);
        if(version >= 6602) valAll = din.readBoolean();
        
        // Multi-value subclasses read the value with type code 1, matching writeDetails.
        if (this instanceof QueryMultiValueInParam)
            value = DataType.read(din, 1, version, true);
        else
            value = DataType.read(din, sqlType, version, true);
                
        if (version >= 55) {
            if (din.readBoolean()) {
                this.defaultValueVariable = new Formula();
                this.defaultValueVariable.read(din);
            }
            if (din.readBoolean()) {
                this.valueVariable = new Formula();
                this.valueVariable.read(din);
            }
        }
                
        // The selection list flag exists from version 1, so unversioned records have none.
        if (version >= 1) {
            boolean hasValues = din.readBoolean();
            if (hasValues) {
                selectionValues = new Vector();
                int count = din.readInt();
                for (int i = 0; i < count; i++) {
                    selectionValues.addElement(DataType.read(din, sqlType, version, true));
                }
            }
        }
                
        if (version >= 56) sqlSelect = IOUtil.readStr(din);
        // dateFormat is present for versions 42 through 49 and from 51 on; version 50 has none.
        if (version >= 42 && version < 50 ||
            version >= 51) dateFormat = IOUtil.readStr(din);
                
        if (version >= 6600) defaultSql = IOUtil.readStr(din);
        
        if(version >= 6602) {
			allOptionEnabled = din.readBoolean();
			allOptionLabel = IOUtil.readStr(din);
			
			// Replaces the null data written for an all-option default or value with the label.
			if(defAll) this.defaultValue = allOptionLabel;
			if(valAll) this.value = allOptionLabel;
        }
    }
    
    /**
     * Writes without an OrderIndex attribute and closes the element.
     */
    public void writeXML(java.io.Writer out) throws java.io.IOException {
        
        writeXML(out, -1);
    }
    
    /**
     * Always closes the element, so MultiValue is written as false.
     */
    public void writeXML(java.io.Writer out, int index) throws java.io.IOException {
    	writeXML(out, index, true);
    }
    
    static void write(Writer dout, String text) 
    throws IOException {
    	
    	dout.write(text);
    }
    
    /**
     * With writeEndTag false, the PARAMETER element is left open and marked MultiValue=true, so a
     * subclass can add its own children and close the tag. A negative index omits OrderIndex.
     * paramIndexMap must be non-null.
     */
    protected void writeXML(Writer dout, int index, boolean writeEndTag) 
    throws java.io.IOException {
        
        String indexstring = "";
        if (index >= 0) indexstring = " OrderIndex=\"" + index + "\"";
                
        write(dout, "<" + XMLTAG + " Name=\"" + 
                    XMLUtil.encodeXML(paramName) + "\" Prompt=\"" +  
                    XMLUtil.encodeXML(promptName) + "\" MapToColumn=\"" +  
                    mapToColumn + "\" MapToFunction=\"" +  
                    mapToFunction + "\" Table=\"" +  
                    XMLUtil.encodeXML(tableName) + "\" Column=\"" +  
                    XMLUtil.encodeXML(columnName) + "\" SQLType=\"" +  
                    DataType.getTypeName(sqlType) + "\" MultiValue=\"" +
                    (!writeEndTag) + "\" CommonVersion=\"" + 
                    6602 + "\"" + indexstring + 
                    ">\n");
                
        for (int element : paramIndexMap) {
        	
            write(dout, "<INDEXMAP>" + element + "</INDEXMAP>\n");
        }
            
        // Replaces a Vector default in the field itself with its first element, so the object
        // keeps that changed default after this call.
        if (defaultValue instanceof Vector) 
        	defaultValue = ((Vector) defaultValue).get(0);
                
        write(dout, "<DEFAULT_VALUE>" + 
                XMLUtil.encodeXML(DataType.write(defaultValue)) + 
                "</DEFAULT_VALUE>\n");
                        
        write(dout, "<ACTUAL_VALUE>" + 
                XMLUtil.encodeXML(DataType.write(value)) + 
                "</ACTUAL_VALUE>\n");
        
        // Errors while writing formula text are printed, and the remaining elements are still
        // written.
        try {
	        if (defaultValueVariable != null)
	        	write(dout, "<DEFAULT_VALUE_VARIABLE>" + 
	                XMLUtil.encodeXML(defaultValueVariable.getText()) + 
	                "</DEFAULT_VALUE_VARIABLE>\n");
	        
	        if (valueVariable != null)
	        	write(dout, "<VALUE_VARIABLE>" + 
	                XMLUtil.encodeXML(valueVariable.getText()) + 
	                "</VALUE_VARIABLE>");
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
                                
        if (selectionValues != null) {
            write(dout, "<SELECTION_LIST>\n");
            for (int i = 0; i < selectionValues.size(); i++) {
            	write(dout, "<SELECTION_VALUE>" +
                    XMLUtil.encodeXML(DataType.write(selectionValues.elementAt(i))) +
                    "</SELECTION_VALUE>\n");
            }
            write(dout, "</SELECTION_LIST>\n");            
        }
        
        if (dateFormat != null)
        	write(dout, "<DATE_FORMAT>" + XMLUtil.encodeXML(dateFormat) + "</DATE_FORMAT>\n");
        
        // Free SQL text and the all label are wrapped with encodeCDATA, while the other texts go
        // through encodeXML.
        if (sqlSelect != null)
        	write(dout, "<SQL_SELECT>" + XMLUtil.encodeCDATA(sqlSelect) + "</SQL_SELECT>\n");
        
        if(defaultSql != null)
        	write(dout, "<DEFAULT_SQL>" + XMLUtil.encodeCDATA(defaultSql) + "</DEFAULT_SQL>\n");
        
        write(dout, "<ALL_ENABLED>" + allOptionEnabled + "</ALL_ENABLED>");
        if(allOptionLabel != null)
        	write(dout, "<ALL_LABEL>" + XMLUtil.encodeCDATA(allOptionLabel) + "</ALL_LABEL>");
        
        if (writeEndTag)
        	write(dout, "</" + XMLTAG + ">\n");
    }

    /**
     * Returns null when the node is not a PARAMETER element. A CommonVersion attribute replaces
     * the version argument, and MultiValue equal to true selects QueryMultiValueInParam.
     */
    public static QueryInParam 
    readXML(Node node, int version) throws Exception
    {
        if (node.getNodeName().equalsIgnoreCase(XMLTAG) ) {
            NamedNodeMap nodemap = node.getAttributes();
            Node attr = nodemap.getNamedItem("CommonVersion");
            
            if (attr != null)
                version = Integer.parseInt(attr.getNodeValue());
            
            attr = nodemap.getNamedItem("MultiValue");
            if (attr != null) {
                boolean multiValue = false;
                try {
                    multiValue = Boolean.valueOf(attr.getNodeValue()).booleanValue();
                } catch (Exception ex) {}
                if (multiValue) {
                    QueryMultiValueInParam param = new QueryMultiValueInParam();
                    param.readXMLHelper(node, version);
                    return param;
                }
            }
                
            QueryInParam param = new QueryInParam();
            param.readXMLHelper(node, version);
            return param;
        }
        return null;
    }
        
    /**
     * Reads the children first, then the attributes. INDEXMAP entries are collected in document
     * order and are required; if none are present, the method throws after the children are read.
     */
    protected void readXMLHelper(Node node, int version) throws Exception
    {
        if (node.getNodeName().equalsIgnoreCase(XMLTAG) ) {
            //read indexmap and value
            Vector indexmap = new Vector();
            NodeList nodeList = node.getChildNodes();
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node child = nodeList.item(i);
                if (child.getNodeName().equalsIgnoreCase("INDEXMAP"))
                    indexmap.addElement(XMLUtil.readText(child));
                else if (child.getNodeName().equalsIgnoreCase("DEFAULT_VALUE")) {
                    // Uses the CDATA content, and falls back to plain text when the CDATA read
                    // returns an empty string.
                    String dataText = XMLUtil.readCDATA(child);
                    if (dataText.equals("")) dataText = XMLUtil.readText(child);
                    defaultValue = DataType.read(dataText);
                }
                else if (child.getNodeName().equalsIgnoreCase("ACTUAL_VALUE")) {
                    String dataText = XMLUtil.readCDATA(child);
                    if (dataText.equals("")) dataText = XMLUtil.readText(child);
                    value = DataType.read(dataText);
                }
                else if (child.getNodeName().equals("DEFAULT_VALUE_VARIABLE"))
                                                                                
					defaultValueVariable = new Formula
                    (null, XMLUtil.readText(child));
                else if (child.getNodeName().equals("VALUE_VARIABLE"))
                	
                	valueVariable = new Formula
                    (null, XMLUtil.readText(child));
                else if (child.getNodeName().equalsIgnoreCase("DATE_FORMAT"))
                	
                	dateFormat = XMLUtil.readText(child);
                
                else if (child.getNodeName().equalsIgnoreCase("SQL_SELECT"))
                	
                	sqlSelect = XMLUtil.readCDATA(child);
                
                else if (child.getNodeName().equalsIgnoreCase("DEFAULT_SQL"))
                	defaultSql = XMLUtil.readCDATA(child);
                
                else if (child.getNodeName().equalsIgnoreCase("ALL_ENABLED")) {
				
                	// Only text equal to true, ignoring case and surrounding spaces, enables the
                	// option.
                	String aOE = XMLUtil.readText(child);
                	if(aOE.trim().equalsIgnoreCase("true")) allOptionEnabled = true;
                	else allOptionEnabled = false;
                }
                else if (child.getNodeName().equalsIgnoreCase("ALL_LABEL"))
                	allOptionLabel = XMLUtil.readCDATA(child);
                
                else if (child.getNodeName().equalsIgnoreCase("SELECTION_LIST")) {
                	// Each SELECTION_LIST replaces any earlier list; its entries are parsed from
                	// text without using the parameter type.
                	selectionValues = new Vector();
                    NodeList itemlist = child.getChildNodes();
                    for (int j = 0; j < itemlist.getLength(); j++) {
                        Node item = itemlist.item(j);
                        if (item.getNodeName().equalsIgnoreCase("SELECTION_VALUE")) {
                    		selectionValues.addElement(DataType.read(XMLUtil.readText(item)));
                        }
                    }
                }
            }
                        
            if (indexmap.size() > 0) {
                paramIndexMap = new int[indexmap.size()];
                for (int i = 0; i < paramIndexMap.length; i++) {
                    // A non-numeric entry makes parseInt throw NumberFormatException.
                    paramIndexMap[i] = Integer.parseInt((String)indexmap.elementAt(i));
                }
            } else
                throw new Exception("Missing 'INDEXMAP' element.");                                            
                                                                        
            //get attributes
            NamedNodeMap nodemap = node.getAttributes();
            // Attributes not named here, such as MultiValue, CommonVersion and OrderIndex, are
            // skipped.
            for (int i = 0; i < nodemap.getLength(); i++) {
                Node child = nodemap.item(i);
                if (child.getNodeName().equalsIgnoreCase("Name")) 
                    paramName = child.getNodeValue();
                else if (child.getNodeName().equalsIgnoreCase("Prompt"))
                    promptName = child.getNodeValue();
                else if (child.getNodeName().equalsIgnoreCase("MapToColumn"))
                    mapToColumn = Boolean.valueOf(child.getNodeValue()).booleanValue();
                else if (child.getNodeName().equalsIgnoreCase("MapToFunction"))
                    mapToFunction = Boolean.valueOf(child.getNodeValue()).booleanValue();
                else if (child.getNodeName().equalsIgnoreCase("Table"))
                    tableName = child.getNodeValue();
                else if (child.getNodeName().equalsIgnoreCase("Column"))
                    columnName = child.getNodeValue();
                else if (child.getNodeName().equalsIgnoreCase("SQLType"))
                    sqlType = DataType.findType(child.getNodeValue());
            }
        }
    }

    /**
     * Returns the array itself, so changes by the caller affect this parameter.
     */
    public int[] getParamIndexMap()
    {
            return paramIndexMap;
    }
        
    public void setParamIndexMap(int[] map)
    {
            paramIndexMap = map;
    }
        
    public String getParamName()
    {
            return paramName;
    }

    public String getPromptName()
    {
            return promptName;
    }
    
    public void setPromptName(String promptName)
    {
        this.promptName = promptName;
    }
        
    /**
     * Reports the column flag alone, whereas isMapToColumn also counts a function mapping.
     */
    public boolean isMapToColumnOnly()
    {
            return mapToColumn;
    }
        
    public boolean isMapToColumn()
    {
            return mapToColumn || mapToFunction;
    }
        
    public boolean isMapToFunctionOnly()
    {
    	return mapToFunction;
    }
    
    public boolean isMapToSqlSelect()
    {
            return this.sqlSelect != null;
    }
        
    public void setMapToFunction(boolean mapToFunction)
    {
        this.mapToFunction = mapToFunction;
    }
        
    public void setMapToColumn(boolean mapToColumn)
    {
            this.mapToColumn = mapToColumn;
    }
        
    /**
     * Joins table and column with a dot; a null part appears as the text null.
     */
    public String getCompleteName()
    {
        return tableName +
               "." +
               columnName;
    }
    
    public String getTableName()
    {
            return tableName;
    }
    
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getColumnName()
    {
            return columnName;
    }
    
    public void setColumnName (String columnName) {
        this.columnName = columnName;
    }
        
    public String getSqlSelect()
    {
        return sqlSelect;
    }
        
    public void setSqlSelect(String sql)
    {
        this.sqlSelect = sql;
    }
        
    public int getSqlType()
    {
            return sqlType;
    }
        
    public void setSqlType(int sqlType)
    {
        this.sqlType = sqlType;
    }

    /**
     * Returns the default formula's result; if evaluation throws, it returns the literal default
     * without reporting the error.
     */
    public Object getDefaultValue()
    {
            if (defaultValueVariable != null) {
                try {
                    return defaultValueVariable.getValue();
                } catch (Exception ex) {
                    return defaultValue;
                }
            } else  
            	return defaultValue;
    }
    
    /**
     * Tries three sources in order: the default SQL, the default formula, then the literal. The
     * SQL runs against fileInfo with the parameters of its in-set. A result of exactly one
     * non-null row returns that row's first cell, or the row itself when that cell is null. Any
     * other result returns the literal default without trying the formula. An exception from the
     * SQL falls through to the formula, and an exception from the formula falls through to the
     * literal.
     */
    public Object getDefaultValue(QueryFileInfo fileInfo) {
    	
    	if(defaultSql != null && !defaultSql.isEmpty()) {
    		try {
				Vector result = QueryParser.executeSQLSelect
					(fileInfo, defaultSql, fileInfo.getInSet().getParameter(), 1);
				
				if (result != null && result.size() == 1 && result.get(0) != null) {
					if (((Vector) result.get(0)).get(0) != null)
						return ((Vector) result.get(0)).get(0);
					else
						return result.get(0);
				} else return defaultValue;	
			} catch (Exception e) {}
		}
		
    	if(defaultValueVariable != null) {
        	
        	try {
        		return defaultValueVariable.getValue();
        	} catch (Exception e) {}
        }
        	       
    	return defaultValue;
	}
        
    public void setDefaultValue(Object defaultValue)
    {
    	this.defaultValue = defaultValue;
    }

    /**
     * Returns the value formula's result; on failure it prints the stack trace and returns the
     * literal value.
     */
    public Object getValue()
    {
        if (valueVariable != null) {
                try {
                    return valueVariable.getValue();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return value;
                }
        } else    
                return value;
    }

    /**
     * Drops any value formula so that later getValue calls return this literal. A Vector keeps
     * only its first element, and an empty Vector stores null.
     */
    public void setValue(Object value)
    {
        valueVariable = null;
        
        //only the first element of a Vector is kept
        if (value != null && value instanceof Vector) {
            if (((Vector)value).size() > 0)
                this.value = ((Vector)value).get(0);
        	else
        		this.value = null;        	
        } else
        	this.value = value;        
    }
        
    public Formula getDefaultValueVariable()
    {
        return defaultValueVariable;
    }
        
    public void setDefaultValueVariable(Formula f)
    {
        this.defaultValueVariable = f;
    }
        
    public Formula getValueVariable()
    {
        return valueVariable;
    }
        
    public void setValueVariable(Formula f)
    {
        this.valueVariable = f;
    }
        
    /**
     * Shows the literal default and value, not formula results, and needs a non-null
     * paramIndexMap.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<< QueryInParam >>\n");
        sb.append("paramIndexMap[] = ");
        for (int element : paramIndexMap) {
        	
            sb.append(element).append(" ");
        }
        sb.append("\n");
        
        sb.append("paramName\t = ").append(paramName).append("\n");
        sb.append("promptName\t = ").append(promptName).append("\n");
        sb.append("mapToColumn\t = ").append(mapToColumn).append("\n");
        sb.append("mapToFunction\t = ").append(mapToFunction).append("\n");
        sb.append("tableName\t = ").append(tableName).append("\n");
        sb.append("columnName\t = ").append(columnName).append("\n");
        sb.append("sqlType\t = ").append(sqlType).append("\n");
        sb.append("defaultValue\t = ").append(defaultValue).append("\n");
        sb.append("value\t = ").append(value).append("\n");
        return sb.toString();
    }

    /**
     * Returns the stored Vector itself, not a copy.
     */
    public Vector getSelectionChoices()
    {
        return selectionValues;
    }
            
    public void setSelectionChoices(Vector values)
    {
        selectionValues = values;
    }        
        
    public String getDateFormat()
    {
        return dateFormat;
    }
        
    public void setDateFormat(String df)
    {
        dateFormat = df;
    }
        
    /**
     * Returns null for null. A multi-value parameter becomes a QueryMultiValueInParam and anything
     * else a QueryInParam, both built with a null query.
     */
    public static QueryInParam create(IQueryInParam param) {
            
        if (param == null)
            return null;
                
        if (param instanceof IQueryMultiValueInParam) {
                        
            return new QueryMultiValueInParam((IQueryMultiValueInParam) param, null);
                                    
        } else 
            return new QueryInParam(param, null);            
    }
    
    /**
     * Copies the whole value list only when both sides are multi-value. Otherwise it copies the
     * single value, which a QueryInParam target reduces to the first element of a Vector.
     */
    public static void copyValue(IQueryInParam des, IQueryInParam source) {
    	if (des instanceof IQueryMultiValueInParam && source instanceof IQueryMultiValueInParam) {
    		((IQueryMultiValueInParam) des).setValues(((IQueryMultiValueInParam) source).getValues());
    	} else {
    		des.setValue(source.getValue());
       }
    }
    
    public String getDefaultSql() {
		return defaultSql;
	}
	public void setDefaultSql(String defaultSql) {
		this.defaultSql = defaultSql;
	}
	
	public String getAllOptionLabel() {
		return allOptionLabel;
	}
	public void setAllOptionLabel(String allOptionLabel) {
		this.allOptionLabel = allOptionLabel;
	}
	
	public boolean isAllOptionEnabled() {
		return allOptionEnabled;
	}
	public void setAllOptionEnabled(boolean isAllOptionEnabled) {
		this.allOptionEnabled = isAllOptionEnabled;
	}
    
    
} //end of class QueryInParam
