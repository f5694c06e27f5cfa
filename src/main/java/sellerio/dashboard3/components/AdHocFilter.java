package sellerio.dashboard3.components;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The model class for one adhoc filter condition
public class AdHocFilter {
	public static final String ATTR_NAME_FIELDNAME = "fieldName";
	public static final String ATTR_NAME_DATATYPE = "dataType";
	public static final String ATTR_NAME_OPERATOR = "operator";
	public static final String ATTR_NAME_ARGUMENTS = "arguments";

	// Field Name for this filter
	private String fieldName;

	// Field name in real DB, need to set from data service
	private String realFieldName;

	// operator
	private String operator;

	// Filter (column) data type
	private int dataType;

	// operand, could be multiple
	private String[] arguments;

	// For converting dashboard param operator into SQL corresponding one
	private static Hashtable<String, String> operatorMap = null;

	public AdHocFilter(JSONObject jObj) {
		setAttrFromJSON(jObj);
	}

	private void setAttrFromJSON(JSONObject jObj) {
		// Missing keys become "" and 0 through optString and optInt. The "arguments" key must be
		// present, since its length is read directly.
		this.fieldName = jObj.optString(ATTR_NAME_FIELDNAME);
		this.dataType = jObj.optInt(ATTR_NAME_DATATYPE);
		this.operator = jObj.optString(ATTR_NAME_OPERATOR);
		JSONArray argJA = jObj.optJSONArray(ATTR_NAME_ARGUMENTS);
		this.arguments = new String[argJA.length()];
		for (int i = 0; i < argJA.length(); i++) {
			this.arguments[i] = argJA.optString(i);
		}
	}

	// Double single quotes so a value cannot end the SQL string literal
	private static String escapeLiteral(String value) {
		// For example, "O'Brien" becomes "O''Brien". null stays null and is later appended as the
		// text "null".
		return value == null ? null : value.replace("'", "''");
	}

	// A value inside "#...#" must not contain the '#' delimiter
	private static String accessDateLiteral(String value) {
		// The value is rejected rather than altered, so getSQLCondition throws
		// IllegalArgumentException.
		if (value != null && value.indexOf('#') >= 0)
			throw new IllegalArgumentException("Invalid date value: " + value);
		return value;
	}

	// Numeric operands (or a list of them) may only hold number characters
	private static String numericLiteral(String value) {
		if (value != null) {
			for (int i = 0; i < value.length(); i++) {
				// Digits, sign, point, exponent, comma, parentheses and space are allowed, so a
				// list like "(1, 2, 3)" passes for the " IN " operator.
				if ("0123456789+-.eE,() ".indexOf(value.charAt(i)) < 0)
					throw new IllegalArgumentException("Invalid numeric value: " + value);
			}
			// "--" is rejected although each character is allowed alone, e.g. "1--2" throws.
			if (value.indexOf("--") >= 0)
				throw new IllegalArgumentException("Invalid numeric value: " + value);
		}
		return value;
	}

	/*
	 * Create the SQL 'where' clause code for this filter
	 */
	public String getSQLCondition(boolean isAccessDB) {
		if (operatorMap == null) {
			setOperatorMap();
		}
		
		// realFieldName must be set before this call, or the condition starts with "null".
		// "between" reads two arguments; every other operator reads only arguments[0].
		String condition = "";
		// For "startsWith", "endsWith", "contains", "notStartsWith", "notendsWith", "notContains", 
		// SQL only needs one argument  
		if ( this.operator.equalsIgnoreCase("between")) {
			// date data type (8) and MS Access, date value needs to be converted to "#...#" format
			if (this.dataType == 8 && isAccessDB) {
				// With field F and arguments a, b this gives "F BETWEEN #a# AND #b#", otherwise "F
				// BETWEEN 'a' AND 'b'".
				condition = this.realFieldName + " BETWEEN #" +  accessDateLiteral(this.arguments[0]) + 
							"# AND #" + accessDateLiteral(this.arguments[1]) + "#";
			} else {
				condition = this.realFieldName + " BETWEEN '" +  escapeLiteral(this.arguments[0]) + 
						"' AND '" + escapeLiteral(this.arguments[1])  + "'";
			}
		} else if ( this.operator.equalsIgnoreCase("startsWith")) { 
			condition = this.realFieldName + " LIKE '" + escapeLiteral(this.arguments[0]) + "%'";
		} else if ( this.operator.equalsIgnoreCase("endsWith")) { 
			condition = this.realFieldName + " LIKE '%" + escapeLiteral(this.arguments[0]) + "'";
		} else if ( this.operator.equalsIgnoreCase("notStartsWith")) { 
			condition = this.realFieldName + " NOT LIKE '" + escapeLiteral(this.arguments[0]) + "%'";
		} else if ( this.operator.equalsIgnoreCase("notendsWith")) { 
			condition = this.realFieldName + " NOT LIKE '%" + escapeLiteral(this.arguments[0]) + "'";
		} else if ( this.operator.equalsIgnoreCase("contains")) { 
			condition = this.realFieldName + " LIKE '%" + escapeLiteral(this.arguments[0]) + "%'";
		} else if ( this.operator.equalsIgnoreCase("notContains")) { 
			condition = this.realFieldName + " NOT LIKE '%" + escapeLiteral(this.arguments[0]) + "%'";
		} else {
			// Map keys are lower case, so the operator is lowered first. An unknown operator gives
			// null, which appears in the SQL as "null".
			String sqlOp = operatorMap.get(this.operator.toLowerCase());
			// 7: string data type
			if ( this.dataType == 7) {
				condition = this.realFieldName + " " + sqlOp + " '" +  escapeLiteral(this.arguments[0])  + "'";
			} else if ( this.dataType == 8) {
				// If DB type is "access", convert date value to "#...#" format
				if (isAccessDB) {
					// No space is added before '#', e.g. "F=#a#".
					condition = this.realFieldName + " " + sqlOp + "#" +  accessDateLiteral(this.arguments[0]) + "#";
				} else {
					condition = this.realFieldName + " " + sqlOp + " '" + escapeLiteral(this.arguments[0])  + "'";
				}
			} else {
				// Other data types are emitted unquoted. For example, "within" with "(1,2)" gives
				// "F  IN  (1,2)", since " IN " carries its own spaces.
				condition = this.realFieldName + " " + sqlOp + " " + numericLiteral(this.arguments[0]);
			}
		}
		return condition;
	}

	public JSONObject toJSONObject() {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put(ATTR_NAME_FIELDNAME, this.fieldName);
			jObj.put(ATTR_NAME_DATATYPE, this.dataType);
			jObj.put(ATTR_NAME_OPERATOR, this.operator);
			JSONArray ja = new JSONArray();
			// arguments must not be null here.
			for (String argument : arguments) {
				ja.put(argument);
			}
			jObj.put(ATTR_NAME_ARGUMENTS, ja);

		} catch (JSONException e) {
			// nothing to do
		}
		return jObj;
    }

    public String toString() {
		JSONObject jObj = toJSONObject();
		return jObj.toString();
	}

	private static void setOperatorMap() {
		// operator names
		String[] opNames = { "lt", "le", "eq", "ge", "gt", "ne", "within", "equals", "notequals" };

		// corresponding operator in SQL
		String[] sqlOp = { "<", "<=", "=", ">=", ">", "<>", " IN ","=", "<>" };
		operatorMap = new Hashtable<String, String>();
		for (int i = 0; i < opNames.length; i++) {
			operatorMap.put(opNames[i], sqlOp[i]);
		}
	}
	
    // Setter & Getter 
	public String getFieldName() {
		return this.fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getOperator() {
		return this.operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public int getDataType() {
		return this.dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public String[] getArguments() {
		return this.arguments;
	}

	public void setArguments(String[] arguments) {
		this.arguments = arguments;
	}

	public String getRealFieldName() {
		return this.realFieldName;
	}

	public void setRealFieldName(String realFieldName) {
		this.realFieldName = realFieldName;
	}

}
