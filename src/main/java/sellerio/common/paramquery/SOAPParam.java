package sellerio.common.paramquery;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sellerio.common.util.IQueryInParam;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.FixedVersionDataOutput;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.VersioningDataInput;
import sellerio.common.util.internal.XMLUtil;

/**
 * A parameter that has no table or column mapping. The mapping setters throw an exception, and the
 * mapping getters return null or false.
 */
public class SOAPParam implements IQueryInParam, Serializable
{
	public static final String XMLTAG = "SOAPParam";
	protected Object defaultValue;
	protected Object value;
	protected String paramName;
	protected String paramPrompt;
	protected int sqlType;
	protected boolean alwaysUseDefault;

	public SOAPParam(String paramName, int sqlType)
	{
		this.paramName = paramName;
		this.sqlType = sqlType;
		this.paramPrompt = paramName;
		value = null;
		defaultValue = null;
		alwaysUseDefault = false;
	}
	
	public SOAPParam(String paramName, int sqlType, String paramPrompt, Object defaultValue, Object value, boolean alwaysUseDefault)
	{
		this.defaultValue = defaultValue;
		this.value = value;
		this.paramName = paramName;
		this.paramPrompt = paramPrompt;
		this.sqlType = sqlType;
		this.alwaysUseDefault = alwaysUseDefault;
	}
	
	public boolean isAlwaysUseDefault()
	{
		return alwaysUseDefault;
	}

	public void setAlwaysUseDefault(boolean alwaysUseDefault)
	{
		this.alwaysUseDefault = alwaysUseDefault;
	}

	/**
	 * Returns column name that this parameter is mapped to. 
	 *@return Column name that this parameter is mapped to.
	 */
	public String getColumnName()
	{
		return null;
	}
	
	/**
	 * Returns initial default value of this parameter.
	 * @return Initial default value of this parameter.
	 */
	public Object getDefaultValue()
	{
		return defaultValue;
	}

	/**
	 * Returns parameter name.
	 * @return Parameter name.
	 */
	public String getParamName()
	{
		return paramName;
	}

	/**
	 * Returns prompt name of this parameter.
	 * @return Prompt name of this parameter.
	 */
	public String getPromptName()
	{
		return paramPrompt;
	}

	/**
	 * Returns SQL type of this parameter.
	 * @return SQL type of this parameter. 
	 */
	public int getSqlType()
	{
		return sqlType;
	}

	/**
	 * Returns table name that this parameter is mapped to.
	 * @return Table name that this parameter is mapped to.
	 */
	public String getTableName()
	{
		return null;
	}

	/**
	 * Returns the current value of the parameter. The current value of this parameter is the one provided by 
	 * the calling program prior to execution. 
	 * @return The current value of the parameter.
	 */
	public Object getValue()
	{
		// When alwaysUseDefault is set, the default value overrides any value that was set,
		// including null.
		if (alwaysUseDefault)
			return defaultValue;
		return value;
	}

	/**
	 * Returns true if this parameter is mapped to a column; otherwise, false.
	 * @return True if this parameter is mapped to a column; otherwise, false.
	 */
	public boolean isMapToColumn()
	{
		return false;
	}

	/**
	 * Sets up the column name that this parameter is mapped to.
	 * @param columnName The column name that this parameter to be mapped to.
	 */
	public void setColumnName(String columnName)
	{
		throw new UnsupportedOperationException("method not supported");
	}

	/**
	 * Sets up the initial default value for this parameter.
	 * @param defaultValue The initial default value for this parameter.
	 */
	public void setDefaultValue(Object defaultValue)
	{
		this.defaultValue = defaultValue;
	}

	/**
	 * Sets up whether this parameter is mapped to a column.
	 * @param mapToColumn The value to be set for this parameter is mapped to a column.
	 */
	public void setMapToColumn(boolean mapToColumn)
	{
		throw new UnsupportedOperationException("method not supported");
	}
	
	/**
	 * Sets up the prompt name for this parameter.
	 * @param promptName The prompt name for this parameter.
	 */
	public void setPromptName(String promptName)
	{
		this.paramPrompt = promptName;
	}
	
	/**
	 * Sets up SQL type of this paramter.
	 * @param sqlType The SQL type of this parameter.
	 */
	public void setSqlType(int sqlType)
	{
		this.sqlType = sqlType;
	}
	
	/**
	 * Sets up the table name that this parameter is mapped to.
	 * @param tableName The table name that this parameter is mapped to.
	 */
	public void setTableName(String tableName)
	{
		throw new UnsupportedOperationException("method not supported");
	}

	/**
	 * Sets up the current value for this parameter.
	 */
	public void setValue(Object value)
	{
		this.value = value;
	}

	@Override
	public String getDefaultSql() {
		return null;		
	}

	@Override
	public void setDefaultSql(String defaultSql) { }
	
	
	/**
	 * The field order must match read(). The choices count at the end doubles as the enumeration
	 * marker, with 0 meaning a plain parameter.
	 */
	private void write(FixedVersionDataOutput vout) throws IOException
	{
		IOUtil.writeStr(vout, paramName);
		vout.writeInt(sqlType);
		IOUtil.writeStr(vout, paramPrompt);
		DataType.write(vout, defaultValue);
		DataType.write(vout, value);
		vout.writeBoolean(alwaysUseDefault);
		//write whether an enumeration
		Vector choices = null;
		if (this instanceof SOAPParamEnumeration)
			choices = ((SOAPParamEnumeration)this).getSelectionChoices();
		if (choices == null)
			vout.writeInt(0);
		else
		{
			vout.writeInt(choices.size());
			Iterator iterator = choices.iterator();
			while (iterator.hasNext())
				IOUtil.writeStr(vout, (String)iterator.next());
		}
	}
	
	private static SOAPParam read(VersioningDataInput din) throws IOException
	{
		String name = IOUtil.readStr(din);
		int type = din.readInt();
		String prompt = IOUtil.readStr(din);
		// The values are always decoded with format version 6602, whatever the stream's own
		// version is.
		Object defaultValue = DataType.read(din, type, 6602, true);
		Object value = DataType.read(din, type, 6602, true);
		boolean alwaysUseDefault = din.readBoolean();
		int choicesCount = din.readInt();
		// An enumeration with an empty choice list is written as count 0, so it reads back as a
		// plain SOAPParam.
		if (choicesCount == 0)
		{//not an enumeration
			return new SOAPParam(name, type, prompt, defaultValue, value, alwaysUseDefault);
		}
		else
		{//an enumeration
			Vector choices = new Vector(choicesCount);
			for (int i = 0; i < choicesCount; ++i)
				choices.add(IOUtil.readStr(din));
			return new SOAPParamEnumeration(name, type, prompt, defaultValue, value, alwaysUseDefault, choices);
		}

	}
	
	public static void writeArrayXML(Writer out, SOAPParam[] parameters) throws IOException
	{
		if (parameters == null || parameters.length == 0)
			return;
		for (SOAPParam parameter : parameters)
		{
			out.write("<SOAPParam" + " name = \"" + XMLUtil.encodeXML(parameter.paramName) + "\" sqlType = \"" + parameter.sqlType 
					+ "\" prompt = \"" + XMLUtil.encodeXML(parameter.paramPrompt) + "\" alwaysUseDefault = \"" + parameter.alwaysUseDefault
					+ "\" defaultValue = \"" + XMLUtil.encodeXML(DataType.write(parameter.defaultValue))
					+ "\" value = \"" + XMLUtil.encodeXML(DataType.write(parameter.value))
					+ "\">\n");
			if (parameter instanceof SOAPParamEnumeration)
			{
				Vector serializableChoices = ((SOAPParamEnumeration)parameter).getSelectionChoices();
				if (serializableChoices != null)
				{
					out.write("\n");
					Iterator iterator = serializableChoices.iterator();
					while (iterator.hasNext())
						out.write("<choice><![CDATA[" + (String)iterator.next() + "]]></choice>\n");
				}
			}
			out.write("</SOAPParam>\n");		  
		}
	}

	public static SOAPParam[] readArrayXML(Node node) throws Exception
	{
		if (!(node instanceof Element))
			throw new IllegalArgumentException("Wrong parameter element " + node.getLocalName());
		Element el = (Element)node;		
		// The lookup by tag name searches all descendants, not only the direct children.
		NodeList list = el.getElementsByTagName(XMLTAG);
		if (list == null || list.getLength() == 0)
			return null;
		SOAPParam[] result = new SOAPParam[list.getLength()];
		for (int i = 0; i < list.getLength(); ++i)
		{
			el = (Element)list.item(i);
			String name = el.getAttribute("name");
			int sqlType = Integer.parseInt(el.getAttribute("sqlType"));
			String prompt = el.getAttribute("prompt");
			boolean alwaysUseDefault = Boolean.valueOf(el.getAttribute("alwaysUseDefault"));
			Object defaultValue = null;
			String tmpDefault = el.getAttribute("defaultValue");
			// An empty attribute is read as null, so a null written by DataType.write is assumed
			// to come back as an empty string.
			if (!tmpDefault.equals(""))
				defaultValue = DataType.read(tmpDefault);
			Object value = null;
			String tmpValue = el.getAttribute("value");
			if (!tmpValue.equals(""))
				value = DataType.read(tmpValue);
			//get the enumeration choices
			NodeList choicesElements = el.getElementsByTagName("choice");
			// Missing choice elements give a plain parameter, matching how the binary read treats
			// a count of 0.
			if (choicesElements == null || choicesElements.getLength() == 0)
				result[i] = new SOAPParam(name, sqlType, prompt, defaultValue, value, alwaysUseDefault);
			else
			{
				Vector choices = new Vector(choicesElements.getLength());
				for (int j = 0; j < choicesElements.getLength(); ++j)
					choices.add(XMLUtil.readCDATA(choicesElements.item(j)));
				result[i] = new SOAPParamEnumeration(name, sqlType, prompt, defaultValue, value, alwaysUseDefault, choices);
			}
		}
		return result;
	}

	public static void writeArray(FixedVersionDataOutput vout, SOAPParam[] parameters) throws IOException
	{
		// Null and empty arrays are both written as 0, and readArray returns null for both.
		if (parameters == null || parameters.length == 0)
			vout.writeInt(0);
		else
		{
			vout.writeInt(parameters.length);
			for (SOAPParam parameter : parameters)
				parameter.write(vout);
		}
	}
	
	public static SOAPParam[] readArray(VersioningDataInput din) throws IOException
	{
		int count = din.readInt();
		// A count of 0 gives null rather than an empty array; callers must check for null.
		if (count == 0)
			return null;
		SOAPParam[] result = new SOAPParam[count];
		for (int i = 0; i < count; ++i)
			result[i] = read(din);
		return result;
	}	
}
