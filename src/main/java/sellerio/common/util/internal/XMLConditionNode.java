/*
 * Holds one condition on an XML element or attribute and tests it against the values read for that
 * field; the condition is its field info, an operator code from 0 to 7 and one or more comparison
 * values. Callers set inputData and then call execute, which checks the value count through
 * isExecutable and dispatches on the operator code. Comparisons are existential: the condition
 * holds when any input value satisfies it. The compare* helpers pick the Java type (String,
 * Integer, Double, java.sql.Date, Boolean) from the field's XML type and its declared data type. A
 * comparison value given as a QueryInParam is resolved to its current value, or to its default
 * when that value is null.
 */
package sellerio.common.util.internal;

import java.sql.Date;
import java.util.Vector;

import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryMultiValueInParam;

/******************************************************
Tree node that holds a condition on an XML field
and evaluates it against input data
*******************************************************/
public class XMLConditionNode extends XMLDefaultTreeNode
{
	private XMLFieldInfo fieldInfo;     //node name + attribute
	private int conditionType;				//==,!=,>,>=,<,<=,IN,BETWEEN
	private Vector value; 				//conditional value
	/**
	 * Values found in the XML for this field; each execute* method tests them in turn and succeeds
	 * on the first match.
	 */
	private Vector inputData;
	/**
	 * Only stored and returned here; none of the evaluation methods read it.
	 */
	private String condition;
	/**
	 * Constructor for XMLConditionNode
	 * @param nodeName 						node name of the field that has condition
	 * @param fullPath							the path of the node in the xml file
	 * @param attributeName					the name of the attribute of node
	 * @param type								the type of condition ( ==,!=,>,etc )
	 * @param value								the value in the condition
	 */
	public XMLConditionNode(String nodeName, String[] fullPath, String attributeName,
									int type, Vector value)
	{
		// The node name becomes the tree node's user object, which getName and setName read and
		// write.
		super(nodeName);
		// A null or empty attribute name makes this an element-only field; otherwise the condition
		// targets the named attribute of the node at fullPath.
		if(attributeName == null || attributeName.equals(""))
		{			
			fieldInfo = new XMLFieldInfo(fullPath);
		}
		else
		{
			fieldInfo = new XMLFieldInfo(fullPath, attributeName);
		}
		this.conditionType = type;
		this.value = value;
	}
	
	
	public String getName() { return (String)getUserObject();}
	public void setName(String name) { setUserObject(name);}
	
	public XMLFieldInfo getXMLFieldInfo()
	{	return fieldInfo; }	

	public void setXMLFieldInfo(XMLFieldInfo field)
	{	
		fieldInfo = field;
	}
	
	public String[] getFullPath()
	{	return fieldInfo.getPath(); }
	
	public void setFullPath(String[] fPath)
	{	fieldInfo.setPath(fPath);}
	
	public int getConditionType()
	{	return conditionType;}
	
	public void setConditionType(int type)
	{ conditionType = type;	}
	
	public Vector getValue()
	{	return value;	}
	
	public void setValue(Vector vector)
	{	value = vector;	}

	public String getCondition()
	{
		return condition;
	}
	public void setCondition(String string)
	{
		condition = string;
	}
	
	public String getElementDataType()
	{
		return fieldInfo.getElementDataType();
	}
	public void setElementDataType(String string)
	{
		fieldInfo.setElementDataType(string);
	}
		
	public String getAttributeDataType()
	{
		return fieldInfo.getAttributeDataType();
	}
	
	public void setAttributeDataType(String string)
	{
		fieldInfo.setAttributeDataType(string);
	}
		
	public String getAttributeName()
	{
		return fieldInfo.getAttributeName();
	}
	
	public void setAttributeName(String string)
	{
		fieldInfo.setAttributeName(string);
	}
	
	public String getDateFormat()
	{
		return fieldInfo.getDateFormat();
	}
	
	public void setDateFormat(String string)
	{
		fieldInfo.setDateFormat(string);
	}
	
	public int getXMLType()
	{
		return fieldInfo.getXMLType();
	}
	
	public void setXMLType(int type)
	{
		fieldInfo.setXMLType(type);
	}
	
	public Vector getInputData()
	{
		return inputData;
	}
	
	public void setInputData(Vector vector)
	{
		inputData = vector;
	}
	
	/**
	 * Returns this node's field info when any comparison value is a QueryInParam named
	 * parameterName, and null otherwise; entries of other types are skipped.
	 */
	public XMLFieldInfo getField(String parameterName)
	{
		for(int i = 0; i < value.size(); i++)
		{
			if(value.elementAt(i) instanceof QueryInParam)
			if(((QueryInParam)value.elementAt(i)).getParamName().equals(
																			parameterName))
			{
				return fieldInfo;	
			}
		}
		return null;
	}
	
	public boolean execute()
	{
		// With no input values nothing can match, so every operator, including != and <, yields
		// false here.
		if(inputData == null || inputData.size() == 0) 
		{
			return false;
		}
		
		try
		{
			// Throws on an empty or wrongly sized value list or an unknown operator code, and the
			// catch turns that into false; it does the same for a ClassCastException when a value
			// or input does not fit the field's data type.
			isExecutable();
			if(conditionType == 0) 
			{
				return executeEqual();//==
			}
			else if(conditionType == 1) 
			{
				return executeNotEqual();//!=
			}
			
			else if(conditionType == 2) 
			{
				return executeGreaterThan();//>
			}
			else if(conditionType == 3) 
			{
				return executeGreaterThanOrEqual();//>=
			}
			else if(conditionType == 4) 
			{
				return executeLessThan();//<
			}
			else if(conditionType == 5) 
			{
				return executeLessThanOrEqual();//<=
			}
			else if(conditionType == 6) 
			{
				return executeIn();//IN
			}
			else
			{
				// Only code 7 reaches here, because isExecutable has already rejected codes
				// outside 0 to 7.
				return executeBetween();//BETWEEN
			}
		}
		catch(Exception ex)
		{
			return false;
		}
	}
	
	public boolean isExecutable() throws Exception
	{
		if(value == null || value.size() == 0)
		{
			throw new Exception("There is no preset value for this node");
		}
		// BETWEEN needs exactly two values, IN one or more, and every other operator exactly one.
		if(!(conditionType <= 7 && conditionType >= 0))
		{
			throw new Exception("Invalid Condition Type");
		}
		else if(conditionType == 7)
		{
			if(value.size() != 2)
			{
				throw new Exception("BETWEEN operator has to have 2 values");
			}
		}
		else if(conditionType == 6)
		{
			if(value.size() < 1)
			{
				throw new Exception("IN OPERATOR need at least one value");
			}
		}
		else if(value.size() != 1)
		{
			throw new Exception("OPERATOR has to have one value");
		}
		
		return true;
	}
	
	
	/**
	 * True when the field's active part is a string: element fields use the element type and
	 * attribute fields use the attribute type. The four helpers below apply the same rule to int,
	 * double, date and boolean, and the execute* methods try them in that order.
	 */
	private boolean compareString()
	{
		int xmlType = getXMLType();
		String eltDataType = getElementDataType();
		String attrDataType = getAttributeDataType();
		
		return ((xmlType == SQL.XML_TYPE_ELEMENT 
				  && eltDataType.equals("string"))
				  ||
				  (xmlType == SQL.XML_TYPE_ATTRIBUTE 
				  && attrDataType.equals("string")));
	}
	
	private boolean compareInteger()
	{
		int xmlType = getXMLType();
		String eltDataType = getElementDataType();
		String attrDataType = getAttributeDataType();
		
		return ((xmlType == SQL.XML_TYPE_ELEMENT 
				  && eltDataType.equals("int"))
				  ||
				  (xmlType == SQL.XML_TYPE_ATTRIBUTE 
				   && attrDataType.equals("int")));

	}
	
	private boolean compareDouble()
	{
		int xmlType = getXMLType();
		String eltDataType = getElementDataType();
		String attrDataType = getAttributeDataType();
		
		return ((xmlType == SQL.XML_TYPE_ELEMENT 
				  && eltDataType.equals("double"))
				  ||
				  (xmlType == SQL.XML_TYPE_ATTRIBUTE && 
				                     attrDataType.equals("double")));

	}

	private boolean compareDate()
	{
		int xmlType = getXMLType();
		String eltDataType = getElementDataType();
		String attrDataType = getAttributeDataType();
		
		return ((xmlType == SQL.XML_TYPE_ELEMENT && 
				   eltDataType.equals("date"))
				  ||
				  (xmlType == SQL.XML_TYPE_ATTRIBUTE && 
				   attrDataType.equals("date")));
	}

	private boolean compareBoolean()
	{
		int xmlType = getXMLType();
		String eltDataType = getElementDataType();
		String attrDataType = getAttributeDataType();
		
		return ((xmlType == SQL.XML_TYPE_ELEMENT && 
				  eltDataType.equals("boolean"))
				  ||
				  (xmlType == SQL.XML_TYPE_ATTRIBUTE && 
				   attrDataType.equals("boolean")));
		
	}

	/**
	 * True when at least one input value equals the single comparison value; for example, inputs
	 * [3, 8] against 8 give true. A field whose data type matches none of the five helpers never
	 * matches.
	 */
	private boolean executeEqual()
	{
		Object valObj = value.elementAt(0);
		// A parameter resolves to its current value, falling back to its default when that value
		// is null.
		if(valObj instanceof QueryInParam)
		{
			if(((QueryInParam)valObj).getValue() != null)
			{
				valObj = ((QueryInParam)valObj).getValue();
			}
			else
			{
				valObj = ((QueryInParam)valObj).getDefaultValue();
			}
		}
		
		Object[] inputValObj = inputData.toArray();

		if(compareString())
		{
			String val = (String)valObj;
			for(Object element : inputValObj)
			{
				if(((String)element).compareTo(val) == 0)
				{
					return true;
				}
			}
		}	
		else if(compareInteger())
		{
			int val = ((Integer)valObj).intValue();
			for(Object element : inputValObj)
			{
				if(((Integer)element).intValue() == val)
				{
					return true;
				}
			}
		}
		else if(compareDouble())
		{
			double	val = ((Double)valObj).doubleValue();
			for(Object element : inputValObj)
			{
				if((((Double)element).doubleValue()) == val)
				{
					return true;
				}
			}
		}
		else if(compareDate())
		{
			Date val = (Date)valObj;
			for(Object element : inputValObj)
			{
				if(((Date)element).compareTo(val) == 0)
				{
					return true;
				}
			}
		}
		else if(compareBoolean())
		{
			boolean val = ((Boolean)valObj).booleanValue();
			for(Object element : inputValObj)
			{
				if(((Boolean)element).booleanValue() == val)
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	
	/**
	 * True when at least one input value is strictly greater; inputs [3, 8] with value 5 give true
	 * because of 8. Strings compare lexicographically through compareTo, so "10" counts as less
	 * than "9".
	 */
	private boolean executeGreaterThan()
	{
		Object valObj = value.elementAt(0);
		if(valObj instanceof QueryInParam)
		{
			if(((QueryInParam)valObj).getValue() != null)
			{
				valObj = ((QueryInParam)valObj).getValue();
			}
			else
			{
				valObj = ((QueryInParam)valObj).getDefaultValue();
			}
		}
		
		Object[] inputValObj = inputData.toArray();

		if(compareString())
		{
			String val = (String)valObj;
			for(Object element : inputValObj)
			{
				if(((String)element).compareTo(val)>0)
				{
					return true;
				}
			}
		}	
		else if(compareInteger())
		{
			int val = ((Integer)valObj).intValue();
			for(Object element : inputValObj)
			{
				if(((Integer)element).intValue() > val)
				{
					return true;
				}
			}
		}
		else if(compareDouble())
		{
			double	val = ((Double)valObj).doubleValue();
			for(Object element : inputValObj)
			{
				if(((Double)element) > val)
				{
					return true;
				}
			}
		}
		else if(compareDate())
		{
			Date val = (Date)valObj;
			for(Object element : inputValObj)
			{
				if(((Date)element).compareTo(val) > 0)
				{
					return true;
				}
			}
		}
		else if(compareBoolean())
		{
			// Booleans have no ordering here, so > is always false, which also makes <= always
			// true for boolean fields.
			return false;
		}
		
		return false;
	}
	
	private boolean executeNotEqual()
	{
		// Negation of the any-match test, so it is true only when no input equals the comparison
		// value; inputs [3, 8] against 8 give false.
		return !executeEqual();
	}
	
	/**
	 * True when some input is equal or some input is greater; the two scans run separately.
	 */
	private boolean executeGreaterThanOrEqual()
	{	
		if(executeEqual())
		{
			return true;
		}
		if(executeGreaterThan())
		{
			return true;
		}
		
		return false;
	}
	
	private boolean executeLessThan()
	{
		// True only when every input is below the value; inputs [3, 8] against 5 give false
		// because 8 is not below 5.
		return !executeGreaterThanOrEqual();
	}
	
	private boolean executeLessThanOrEqual()
	{
		// True only when no input is greater than the value, so every input is at most that value.
		return !executeGreaterThan();
	}

	/**
	 * Matches when any input equals any listed value. A QueryMultiValueInParam in the first slot
	 * supplies the list from its values; otherwise the entries of value are used as they are,
	 * without QueryInParam resolution.
	 */
	private boolean executeIn()
	{
		Object[] valObj;
		if(value.elementAt(0) instanceof QueryMultiValueInParam)
		{
			valObj = ((QueryMultiValueInParam)(value.elementAt(0)))
			         .getValues().toArray();
		}
		else
		{
			valObj = value.toArray();
		}
		
		Object[] inputValObj = inputData.toArray();

		if(compareString())
		{
			for(Object element : valObj)
			{
				String val = (String)element;
				for(Object element2 : inputValObj)
				{
					if(((String)element2).compareTo(val) == 0)
					{
						return true;
					}
				}
			}
		}	
		else if(compareInteger())
		{
			for(Object element : valObj)
			{
				int val = ((Integer)element).intValue();
				for(Object element2 : inputValObj)
				{
					if(((Integer)element2).intValue() == val)
					{
						return true;
					}
				}
			}
		}
		else if(compareDouble())
		{
			for(Object element : valObj)
			{
				double val = ((Double)element).doubleValue();
				for(Object element2 : inputValObj)
				{
					if((((Double)element2).doubleValue()) == val)
					{
						return true;
					}
				}
			}		
		}
		else if(compareDate())
		{
			for(Object element : valObj)
			{
				Date val = (Date)element;
				for(Object element2 : inputValObj)
				{
					if(((Date)element2).compareTo(val) == 0)
					{
						return true;
					}
				}
			}
		}
		else if(compareBoolean())
		{
			for(Object element : valObj)
			{
				boolean val = ((Boolean)element).booleanValue();
				for(Object element2 : inputValObj)
				{
					if(((Boolean)element2).booleanValue() == val)
					{
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Inclusive range test with the lower bound first. With bounds 10 and 20, inputs [25, 15] give
	 * true because of 15, and an input of exactly 20 also matches. Boolean fields never match.
	 */
	private boolean executeBetween()
	{
		Object minValObj = value.elementAt(0);
		if(minValObj instanceof QueryInParam)
		{
			if(((QueryInParam)minValObj).getValue() != null)
			{
				minValObj = ((QueryInParam)minValObj).getValue();
			}
			else
			{
				minValObj = ((QueryInParam)minValObj).getDefaultValue();
			}
		}
		
		// The upper bound resolves the same way as the lower one.
		Object maxValObj = value.elementAt(1);
		if(maxValObj instanceof QueryInParam)
		{
			if(((QueryInParam)maxValObj).getValue() != null)
			{
				maxValObj = ((QueryInParam)maxValObj).getValue();
			}
			else
			{
				maxValObj = ((QueryInParam)maxValObj).getDefaultValue();
			}
		}
		
		Object[] inputValObj = inputData.toArray();

		if(compareString())
		{
			String minVal = (String)minValObj;
			String maxVal = (String)maxValObj;
			for(Object element : inputValObj)
			{
				if(((String)element).compareTo(minVal)>= 0 &&
				   ((String)element).compareTo(maxVal)<= 0)
				{
					return true;
				}
			}
		}	
		else if(compareInteger())
		{
			int minVal = ((Integer)minValObj).intValue();
			int maxVal = ((Integer)maxValObj).intValue();
			for(Object element : inputValObj)
			{
				if(((Integer)element).intValue() >= minVal
				   && ((Integer)element).intValue() <= maxVal)
				{
					return true;
				}
			}
		}
		else if(compareDouble())
		{
			double	minVal = ((Double)minValObj).doubleValue();
			double  maxVal = ((Double)maxValObj).doubleValue();
			for(Object element : inputValObj)
			{
				if(((Double)element) >= minVal
				   && ((Double)element) <= maxVal)
				{
					return true;
				}
			}
		}
		else if(compareDate())
		{
			Date minVal = (Date)minValObj;
			Date maxVal = (Date)maxValObj;
			for(Object element : inputValObj)
			{
				// The nested ifs require both bounds to hold, so the date range is inclusive at
				// both ends like the others.
				if(((Date)element).compareTo(minVal) >= 0)
				if(((Date)element).compareTo(maxVal) <= 0)
				{
					return true;
				}
			}
		}
		else if(compareBoolean())
		{
			return false;
		}
		
		return false;
	}	
}
