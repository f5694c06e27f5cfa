package sellerio.common.paramquery;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sellerio.common.util.IQueryMultiValueInParam;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.QbUtil;
import sellerio.common.util.internal.XMLUtil;

/**
 * Parameter for the MULTI_VALUE_IN type.
 * The values used in the SQL IN clause are held in a collection 
 * which can be treated as one unit in the given context.
 * 
 */
public class QueryMultiValueInParam extends QueryInParam implements IQueryMultiValueInParam {

	/**
	 * SELECT_ALL - Special value which is used to indicate 
	 * that ParamQuery should execute the associated query 
	 * with all possible values chosen instead of specified value.
	 */
	public static final String SELECT_ALL = "SELECT_-_ALL_-_MULTIPLE_-_VALUES";
	/**
	 * NOT_SELECT_ALL - Special value which is used to indicate 
	 * that ParamQuery should execute the associated query 
	 * with NO value chosen instead of specified value.
	 */
	public static final String NOT_SELECT_ALL = "NOT_-_SELECT_-_ALL_-_MULTIPLE_-_VALUES";

	/**
	 * List of values for the element in the collection.
	 */
	Vector values = null;

	/**
	 * Default constructor. Does nothing.
	 */
	protected QueryMultiValueInParam() {
	}

	/**
	 * Constructs QueryMultiValueInParam object and sets up paramName and pathStr.
	 * @param paramName The name of the parameter
	 * @param pathStr The path name which is used to construct query file/path.
	 */
	public QueryMultiValueInParam(String paramName, String pathStr) {
		super(paramName, pathStr);
	}

	/**
	 * Constructs QueryMultiValueInParam object and sets up all properties.
	 * @param paramIndexMap The parameter index map from a given reference-parameter to this in-parameter.
	 * @param paramName The parameter name.
	 * @param promptName The prompt name of this in-parameter.
	 * @param mapToColumn Whether this in-parameter gets value from database.
	 * @param mapToFunction Whether this in-parameter is mapped to a function.
	 * @param tableName If mapToColumn is true, tableName is the table name of the column which this in-parameter gets value from.
	 * @param columnName If mapToColumn is true, columnName is the column name which this in-parameter gets value from.
	 * @param sqlType The SQL type of this in-parameter.
	 * @param defaultValue The initial default value of this in-paramter.
	 * @param defaultSql The SQL command that is executed to initialise this in-paramter.
	 * @param isAllOptionEnabled Boolean value indicated whether the select all/any option should be enabled for this in-parameter
	 * @param allOptionLabel Label for select all option checkbox
	 * @param value Current value to be assigned to this in-paramter prior to executing actual query.
	 * @param values A collection that contains possible/appropriate values for this in-parameter.
	 */
	public QueryMultiValueInParam(int[] paramIndexMap, String paramName, String promptName, boolean mapToColumn, boolean mapToFunction, String tableName, String columnName, int sqlType, Object defaultValue, String defaultSql, boolean isAllOptionEnabled, String allOptionLabel, Object value, Vector values) {
		super(paramIndexMap, paramName, promptName, mapToColumn, mapToFunction, tableName, columnName, sqlType, defaultValue, defaultSql, isAllOptionEnabled, allOptionLabel, value);
		this.values = values;
	}

	/**
	 * Constructs QueryMultiValueInParam object and sets up all properties.
	 * @param paramIndexMap The parameter index map from a given reference-parameter to this in-parameter.
	 * @param paramName The parameter name.
	 * @param promptName The prompt name of this in-parameter.
	 * @param mapToColumn Whether this in-parameter gets value from database.
	 * @param tableName If mapToColumn is true, tableName is the table name of the column which this in-parameter gets value from.
	 * @param columnName If mapToColumn is true, columnName is the column name which this in-parameter gets value from.
	 * @param sqlType The SQL type of this in-parameter.
	 * @param defaultValue The initial default value of this in-paramter.
	 * @param value Current value to be assigned to this in-paramter prior to executing actual query.
	 * @param values A collection that contains possible/appropriate values for this in-parameter.
	 */
	public QueryMultiValueInParam(int[] paramIndexMap, String paramName, String promptName, boolean mapToColumn, String tableName, String columnName, int sqlType, Object defaultValue, Object value, Vector values) {
		this(paramIndexMap, paramName, promptName, mapToColumn, tableName, columnName, sqlType, defaultValue, null, false, null , value, values);
	}

	/**
	 * Constructs QueryMultiValueInParam object and sets up all properties.
	 * @param paramIndexMap The parameter index map from a given reference-parameter to this in-parameter.
	 * @param paramName The parameter name.
	 * @param promptName The prompt name of this in-parameter.
	 * @param mapToColumn Whether this in-parameter gets value from database.
	 * @param tableName If mapToColumn is true, tableName is the table name of the column which this in-parameter gets value from.
	 * @param columnName If mapToColumn is true, columnName is the column name which this in-parameter gets value from.
	 * @param sqlType The SQL type of this in-parameter.
	 * @param defaultValue The initial default value of this in-paramter.
	 * @param defaultSql The SQL command that is executed to initialise this in-paramter.
	 * @param value Current value to be assigned to this in-paramter prior to executing actual query.
	 * @param values A collection that contains possible/appropriate values for this in-parameter.
	 */
	public QueryMultiValueInParam(int[] paramIndexMap, String paramName, String promptName, boolean mapToColumn, String tableName, String columnName, int sqlType, Object defaultValue, String defaultSql, Object value, Vector values) {
		this(paramIndexMap, paramName, promptName, mapToColumn, tableName, columnName, sqlType, defaultValue, defaultSql, false, null , value, values);
	}
	
	/**
	 * Constructs QueryMultiValueInParam object and sets up all properties.
	 * @param paramIndexMap The parameter index map from a given reference-parameter to this in-parameter.
	 * @param paramName The parameter name.
	 * @param promptName The prompt name of this in-parameter.
	 * @param mapToColumn Whether this in-parameter gets value from database.
	 * @param tableName If mapToColumn is true, tableName is the table name of the column which this in-parameter gets value from.
	 * @param columnName If mapToColumn is true, columnName is the column name which this in-parameter gets value from.
	 * @param sqlType The SQL type of this in-parameter.
	 * @param defaultValue The initial default value of this in-paramter.
	 * @param defaultSql The SQL command that is executed to initialise this in-paramter.
	 * @param isAllOptionEnabled Boolean value indicated whether the select all/any option should be enabled for this in-parameter
	 * @param allOptionLabel Label for select all option checkbox
	 * @param value Current value to be assigned to this in-paramter prior to executing actual query.
	 * @param values A collection that contains possible/appropriate values for this in-parameter.
	 */
	public QueryMultiValueInParam(int[] paramIndexMap, String paramName, String promptName, boolean mapToColumn, String tableName, String columnName, int sqlType, Object defaultValue, String defaultSql, boolean isAllOptionEnabled, String allOptionLabel, Object value, Vector values) {
		super(paramIndexMap, paramName, promptName, mapToColumn, tableName, columnName, sqlType, defaultValue, defaultSql, isAllOptionEnabled, allOptionLabel, value);
		this.values = values;
	}

	/**
	 * Constructs QueryMultiValueInParam object and sets up all properties with those of p.
	 * @param p The QueryMultiValueInParam object from which the new QueryMultiValueInParam construct all properties.
	 * @param pathStr The path string on which the new QueryMultiValueInParam will be constructed.
	 */
	public QueryMultiValueInParam(IQueryMultiValueInParam p, String pathStr) {
		super(p, pathStr);
		values = p.getValues();
	}

	/**
	 * Test with another parameter to see if they are equal.
	 * @param target The parameter to be tested with.
	 * @return True if this is equal to target; false otherwise.
	 */
	boolean equals(QueryInParam target) {
		if (target == null) return false;
		if (!(target instanceof QueryMultiValueInParam)) return false;
		if (!super.equals(target)) return false;
		// Both value lists null counts as equal; if only one side is null the method falls through
		// to return false at the end.
		if (this.values == null && ((QueryMultiValueInParam)target).getValues() == null) return true;
		if (this.values != null && ((QueryMultiValueInParam)target).getValues() != null) {
			Vector<Object> targetValues = ((QueryMultiValueInParam)target).getValues();
			if (this.values.size() != targetValues.size()) return false;
			for (int i=0; i<this.values.size();i++) {
				// Elements are compared pairwise in order, so the same values in a different order
				// are not equal; two null elements at the same index match.
				if (this.values.elementAt(i) != null && targetValues.elementAt(i) != null) {
					if (!this.values.elementAt(i).equals(targetValues.elementAt(i))) return false;
				} else {
					if (this.values.elementAt(i) != null || targetValues.elementAt(i) != null) 
						return false;
				}
			}
			return true;
		} 
		return false;
	}

	/**
	 * Test with another parameter to see if they are exactly equal.
	 * @param target The parameter to be tested with.
	 * @return True if this is exactly equal to target; false otherwise.
	 */
	boolean exactEquals(QueryInParam target) {
		if (target == null) return false;
		if (!super.exactEquals(target)) return false;
		// The subclass equals is applied after the stricter super check, so the value list must
		// match here as well.
		return this.equals(target);
	}

	/**
	 * Writes this parameter to DataOutput.
	 * @param dout The DataOutput.
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public void write(DataOutput dout) throws IOException {
		// Header of -1, then 6602, then 1 is written ahead of the details; readers must consume
		// the same three ints in this order before the fields.
		dout.writeInt(-1);
		dout.writeInt(6602);
		dout.writeInt(1);
		writeDetails(dout);
		// A boolean flag marks whether the list exists, so a null list and an empty list come back
		// differently on read: null versus size 0.
		if (values == null) {
			dout.writeBoolean(false);
		} else {
			dout.writeBoolean(true);
			dout.writeInt(values.size());
			for (int i = 0; i < values.size(); i++) {
				try {
					// Each element is encoded with the parameter's SQL type, so every element must
					// be convertible to that type.
					DataType.write(dout, this.getSqlType() , values.elementAt(i));
				} catch(Exception ex) {
					// Any conversion failure is rethrown as IOException, which aborts the write
					// partway; the output already written is not rolled back.
					throw new IOException("Value for parameter does not match the SQL type.\n" 
							+ ex.toString());
				}
			}
		}
	}

	/**
	 * A helper method to read multi-value in parameter
	 * @param din the input
	 * @param nIndex parameter index
	 * @param version data format
	 * @throws IOException
	 */
	protected void readHelper(DataInput din, int nIndex, int version) throws IOException {
		// The parent fields are read first, mirroring write, where writeDetails comes before the
		// list.
		super.readHelper(din, nIndex, version);
		if (din.readBoolean()) {
			// A fresh list is created only when the flag is true; otherwise values keeps whatever
			// it held before this read.
			values = new Vector();
			int count = din.readInt();
			for(int i=0;i<count;i++) {
				values.addElement(DataType.read(din,this.getSqlType(),version,true));
			}
		}
	}
	
	/**
	 * Writes this parameter to Writer (xml).
	 * @param dout The Writer.
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public void writeXML(Writer dout) throws IOException {
		writeXML(dout, -1);
	}

	/**
	 * Writes this parameter to Writer (xml).
	 * @param dout The Writer.
	 * @param index Parameter index.  A valid number to reference a parameter if 
	 * >= 0; any negative number if no index to be referenced.  
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public void writeXML(Writer dout, int index) throws IOException {
		// The closing PARAMETER tag is suppressed in the parent call with false, so the
		// MULTIVALUE_LIST can be nested inside it before this method closes it.
		super.writeXML(dout, index, false);

		if (values != null) {
			write(dout, "<MULTIVALUE_LIST>");
			for (int i = 0; i < values.size(); i++) {
				write(dout, "<MULTIVALUE_VALUE>" + 
						XMLUtil.encodeXML(DataType.write(values.elementAt(i))) +
						"</MULTIVALUE_VALUE>");
			}
			write(dout, "</MULTIVALUE_LIST>");		
		}
		// This tag must remain last, after the optional list.
		write(dout, "</PARAMETER>\n");
	}
	
	/**
	 * A helper method to read multi-value in parameter in xml format
	 * @param node xml document node which represents multi-value in parameter
	 * @param version data format
	 * @throws Exception
	 */
	protected void readXMLHelper(Node node, int version) throws Exception {
		super.readXMLHelper(node, version);
		
		NodeList nodeList = node.getChildNodes();
	   	for (int i = 0; i < nodeList.getLength(); i++) {
	   		Node child = nodeList.item(i);
	   		// Tag names match case-insensitively. If several MULTIVALUE_LIST children exist, the
	   		// last one replaces the earlier lists.
	   		if (child.getNodeName().equalsIgnoreCase("MULTIVALUE_LIST")) {
	   			values = new Vector();
	   			NodeList itemlist = child.getChildNodes();
			   	for (int j = 0; j < itemlist.getLength(); j++) {
			   		Node item = itemlist.item(j);
		   			if (item.getNodeName().equalsIgnoreCase("MULTIVALUE_VALUE")) {
		   				// Values from XML go through DataType.read without the SQL type, unlike
		   				// the binary path in readHelper.
		   				values.addElement(DataType.read(XMLUtil.readText(item)));
		   			}
		   		}
	   		}
	   	}
	}

	/**
	 * Returns the current value of the parameter. 
	 * The current value of this parameter is the one provided by the 
	 * calling program prior to execution. If no value has been set, 
	 * the first of the collected values is returned.
	 * @return The current value of the parameter.
	 */
	public Object getValue() {
		// An explicit value, including the SELECT_ALL and NOT_SELECT_ALL markers, takes priority
		// over the list.
		if (value != null) {
			return super.getValue();
		} else {
			// With no explicit value, the first list element stands in; for example, a list of [5,
			// 7] yields 5. An empty or null list yields null.
			if (values != null && values.size() > 0) return values.elementAt(0);
		}
		return null;
	}

	/**
	 * Sets up the current value of the parameter. 
	 * The current value of this parameter is the one provided by the 
	 * calling program prior to execution. 
	 * @param v The value to set for this parameter.
	 */
	public void setValue(Object v) {
		// The select-all markers are matched by their string form and are stored as the single
		// value, leaving the list untouched.
		if (v != null && 
				(v.toString().equals(QueryMultiValueInParam.SELECT_ALL) 
						|| v.toString().equals(QueryMultiValueInParam.NOT_SELECT_ALL))) {
			super.setValue(v);
		}
		else if (v != null && v instanceof Vector) {
			// A Vector replaces the list; the single value field is left as it was, so an older
			// value still wins in getValue.
			this.setValues((Vector) v);
		} else {
			// Any other input, including null, becomes a one-element list, and the single value is
			// set as well.
			values = new Vector();
			values.addElement(v);
			this.value = v;
		}
	}

	/**
	 * Returns a collection of values for a multi-value in parameter. 
	 * @return The collection of values for this parameter.
	 */
	public Vector<Object> getValues() {
		return values;
	}

	/**
	 * Sets up the a collection of values for a multi-value in parameter. 
	 * @param vs The collection of values to set for this parameter.
	 */
	public void setValues(Vector<Object> vs) {
		values = vs;
	}
	
	/**
	 * Executes the default SQL to retrieve the default value for the parameter. 
	 * If a default SQL has been set up and it does not return exactly one 
	 * row, the stored default value is returned. If the SQL fails, the 
	 * Variable holding the default value is used if set; otherwise 
	 * this method simply returns the stored default value.
	 * This does not necessary be a value that is suitable 
	 * as the current value for the parameter.
	 * @param fileInfo The query file information on which the parameter's 
	 * default value will be retrieved.
	 * @return The default value from SQL, Variable, or the stored default value.
	 */
	public Object getDefaultValue(QueryFileInfo fileInfo) {
		// The query result is returned as is only when it has exactly one row. Zero or several
		// rows fall back to a one-element list holding the stored default.
		if (!QbUtil.isNullOrEmpty(defaultSql)) {
			try {
				Vector result = QueryParser.executeSQLSelect(fileInfo, defaultSql, fileInfo.getInSet().getParameter(), QueryParser.DEFAULT_VALUE_USE_IF_NO_VALUE);
				// A non-null row returned here is assumed to be a Vector, because of the cast.
				if (result != null && result.size() == 1 && (Vector)result.get(0) != null) return result.get(0);
				result = new Vector();
				result.add(this.defaultValue);
				return result;
			}catch (Exception ex) { }
		} 
			
		if (this.defaultValueVariable != null) {
			try {
				Vector result = new Vector();
				result.add(this.defaultValueVariable.getValue());
				return result;
			} catch (Exception ex) { }
		}
		
		// The return value is always a Vector, so callers can treat every path the same way; a
		// stored default that is already a Vector is returned without wrapping.
		if (this.defaultValue instanceof Vector) {
			return this.defaultValue;
		} else {
			Vector result = new Vector();
			result.add(this.defaultValue);
			return result;
		}
	}
}
