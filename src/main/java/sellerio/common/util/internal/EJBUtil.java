/*
 * Converts type names given as strings into JDBC type codes, boxed argument values and Class
 * objects, and pairs short property names with the JNDI Context property constants. The numeric
 * primitives int, double, long, short, float and byte get their own cases. Every other name falls
 * back to VARCHAR, to the value string itself or to a loaded class.
 */
package sellerio.common.util.internal;

public class EJBUtil
{
    /**
     * Parallel to PROP_STRINGS: the name at each index labels the Context constant at the same
     * index, so the two arrays must change together.
     */
    public static final String[] PROP_KEYS = {
        "APPLET",  
        "AUTHORITATIVE",
        "BATCHSIZE",
        "DNS_URL",
        "INITIAL_CONTEXT_FACTORY",
        "LANGUAGE",
        "OBJECT_FACTORIES",
        "PROVIDER_URL",
        "REFERRAL",
        "SECURITY_AUTHENTICATION",
        "SECURITY_CREDENTIALS",
        "SECURITY_PRINCIPAL",
        "SECURITY_PROTOCOL",
        "STATE_FACTORIES",
        "URL_PKG_PREFIXES"
    };
    
    public static final String[] PROP_STRINGS = {
        javax.naming.Context.APPLET,
        javax.naming.Context.AUTHORITATIVE,
        javax.naming.Context.BATCHSIZE,
        javax.naming.Context.DNS_URL,
        javax.naming.Context.INITIAL_CONTEXT_FACTORY,
        javax.naming.Context.LANGUAGE,
        javax.naming.Context.OBJECT_FACTORIES,
        javax.naming.Context.PROVIDER_URL,
        javax.naming.Context.REFERRAL,
        javax.naming.Context.SECURITY_AUTHENTICATION,
        javax.naming.Context.SECURITY_CREDENTIALS,
        javax.naming.Context.SECURITY_PRINCIPAL,
        javax.naming.Context.SECURITY_PROTOCOL,
        javax.naming.Context.STATE_FACTORIES,
        javax.naming.Context.URL_PKG_PREFIXES};
	
	/**
	 * Example: "long" maps to BIGINT and "float" to REAL, while "boolean" or "String" fall through
	 * to VARCHAR; names must match exactly, including case.
	 */
	public static int mapFieldType(String type) {
		if (type.equals("int"))
			return java.sql.Types.INTEGER;
		if (type.equals("double"))
			return java.sql.Types.DOUBLE;
		if (type.equals("long"))
			return java.sql.Types.BIGINT;
		if (type.equals("short"))
			return java.sql.Types.SMALLINT;
		if (type.equals("float"))
			return java.sql.Types.REAL;
		if (type.equals("byte"))
			return java.sql.Types.TINYINT;

		return java.sql.Types.VARCHAR;
	}
    
	/**
	 * Keyed on primitive names. A null value becomes that type's zero, autoboxed, and any other
	 * value is parsed, throwing NumberFormatException when it does not fit the type.
	 */
	public static Object getInputValue(String type, String value)
	{
		if(type.equals("int"))
		{
			if (value == null)
				return 0;
			else
				return Integer.valueOf(value);
		}
		else if(type.equals("double"))
		{
			if (value == null)
				return 0.0;
			else
				return Double.valueOf(value);
		}
		else if(type.equals("long"))
		{
			if (value == null)
				return 0L;
			else
				return Long.valueOf(value);
		}
		else if(type.equals("short"))
		{
			if (value == null)
				return (short) 0;
			else
				return Short.valueOf(value);
		}
		else if(type.equals("float"))
		{
			if (value == null)
				return 0.0F;
			else
				return Float.valueOf(value);
		}
		else if(type.equals("byte"))
		{
			// new Byte(value) parses the string as a decimal number from -128 to 127.
			if (value == null)
				return (byte) 0;
			else
				return new Byte(value);
		}
		else
		{ 
			// For non-numeric types a null value becomes the string "null", not a null reference.
			if(value == null)
				return new String("null");
			else
				return value;
		}
	}
    
    /**
     * Performs the same conversions keyed on fully qualified wrapper names. For example,
     * "java.lang.Integer" with "42" gives Integer 42 and with null gives Integer 0, while a
     * primitive name such as "int" is not matched here and returns the value string.
     */
    public static Object getRuntimeInputValue(String type, String value)
    {
        if(type.equals("java.lang.Integer"))
        {
            if (value == null)
                return new Integer(0);
            else
                return Integer.valueOf(value);
        }
        else if(type.equals("java.lang.Double"))
        {
            if (value == null)
                return new Double(0.0);
            else
                return Double.valueOf(value);
        }
        else if(type.equals("java.lang.Long"))
        {
            if (value == null)
                return new Long(0L);
            else
                return Long.valueOf(value);
        }
        else if(type.equals("java.lang.Short"))
        {
            if (value == null)
                return new Short((short)0);
            else
                return Short.valueOf(value);
        }
        else if(type.equals("java.lang.Float"))
        {
            if (value == null)
                return new Float(0.0f);
            else
                return Float.valueOf(value);
        }
        else if(type.equals("java.lang.Byte"))
        {
            if (value == null)
                return new Byte((byte)0);
            else
                return new Byte(value);
        }
        else
        { 
            if(value == null)
                return new String("null");
            else
                return value;
        }
    }
    
    /**
     * Maps primitive names and void to their Class and loads any other name by class name.
     */
    public static Class mapTypeToClass(String paramType)
    {
        // Class.forName cannot load primitive types by name, so those are mapped to their TYPE
        // constants first.
        try
        {
            if(paramType.equals("int"))
            {
                return Integer.TYPE;
            }
            else if(paramType.equals("double"))
            {
                return Double.TYPE;
            }
            else if(paramType.equals("long"))
            {
                return Long.TYPE;
            }
            else if(paramType.equals("short"))
            {
                return Short.TYPE;
            }
            else if(paramType.equals("float"))
            {
                return Float.TYPE;
            }
            else if(paramType.equals("byte"))
            {
                return Byte.TYPE;
            }
            else if(paramType.equals("boolean"))
            {
                return Boolean.TYPE;
            }
            else if(paramType.equals("char"))
            {
                return Character.TYPE;
            }
            else if(paramType.equals("void"))
            {
                return Void.TYPE;
            }
            else
            { 
                return Class.forName(paramType);
            }
        }
        catch(ClassNotFoundException e)
        {
	        // An unknown class name is printed and returned as null, so callers must check for
	        // null rather than catch an exception.
	        e.printStackTrace();
	        return null;
        }
    }
}
