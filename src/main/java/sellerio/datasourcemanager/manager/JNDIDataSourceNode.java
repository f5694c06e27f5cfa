package sellerio.datasourcemanager.manager;

import java.util.Hashtable;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * DefaultDataSourceNode that holds JNDI informations
 */
public class JNDIDataSourceNode extends DefaultDataSourceNode
{
	/**
	 * Null until setJNDIName is called; the dialog sets it from the lookup field on every OK.
	 */
	private String JNDIName;
	/**
	 * Holds only the keys put by setContextFactory and setProviderURL, unless replaced whole
	 * through setEnvProperties.
	 */
	private Hashtable env = new Hashtable();
	private boolean autoJoin = true;
	/**
	 * Kept within 0..2 by setTableNameFormat, so it can index the dialog's three-entry format list
	 * directly.
	 */
	private int tableNameFormat = 0; // normal

	/**
	 * Constructor
	 * @param name display name of this data source
	 */
	public JNDIDataSourceNode(String name)
	{
		super(name);
	}

	/**
	 * Get the display name of this data source
	 * @return display name
	 */
	public String getName()
	{
		return (String) this.getUserObject();
	}

	/**
	 * Set the display name of this data source
	 * @param name display name
	 */
	public void setName(String name)
	{
		this.setUserObject(name);
	}

	/**
	 * Get JNDI name associated with this JNDI data source
	 * @return JNDIName
	 */
	public String getJNDIName()
	{
		return JNDIName;
	}

	/**
	 * Set JNDI name for this JNDI data source
	 * @param JNDIName JNDI name
	 */
	public void setJNDIName(String JNDIName)
	{
		this.JNDIName = JNDIName;
	}

	///////////////////////////////////////////////////////////////////////////
	//The following methods are specific information that attached to server //
	//which provides JNDI service. It will be stored in                      //
	//Hashtable with the format {key1=value1,key2=value2...}                 //
	//Here we defines 2 key name:"java.naming.provider.url" and              //
	//"java.naming.factory.initial" with corresponding method                //
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Set JNDI factory for this JNDI data source
	 * @param ctxFactory JNDI factory
	 */
	public void setContextFactory(String ctxFactory)
	{
		// Null or empty input is ignored rather than removing the key, so an earlier factory stays
		// in place.
		if (ctxFactory != null && !ctxFactory.equals(""))
		{
			env.put("java.naming.factory.initial", ctxFactory);
		}
	}
	/**
	 * Get JNDI factory associated with this JNDI data source
	 * @return JNDI factory
	 */
	public String getContextFactory()
	{
		return (String) env.get("java.naming.factory.initial");
	}

	/**
	 * Set Provider URL for this JNDI data source
	 * @param url Provider URL
	 */
	public void setProviderURL(String url)
	{
		// As with the factory, null or empty input leaves any earlier URL untouched.
		if (url != null && !url.equals(""))
		{
			env.put("java.naming.provider.url", url);
		}
	}

	/**
	 * Get Provider URL associated with this JNDI data source
	 * @return Provider URL
	 */
	public String getProviderURL()
	{
		return (String) env.get("java.naming.provider.url");
	}

	/**
	 * Get properties used in Hashtable format
	 * @return properties used in Hashtable format
	 */
	public Hashtable getEnvProperties()
	{
		// The live table is returned, so changes by the caller show up in this node's factory and
		// URL.
		return env;
	}

	/**
	 * Set properties used in Hashtable format
	 * @param env properties used in Hashtable format
	 */
	public void setEnvProperties(Hashtable env)
	{
		this.env = env;
	}

	/**
	 * Get the "Queries" child node, creating it if it does not exist
	 * @return the "Queries" child node
	 */
	public DefaultMutableTreeNode getQueryNode()
	{
		// Looks up the child by its user object text; the first match wins if duplicates exist.
		for (int i = 0; i < this.getChildCount(); i++)
		{
			// Assumes every child has a non-null user object, or this comparison throws.
			if (((DefaultMutableTreeNode) this.getChildAt(i)).getUserObject().equals("Queries"))
			{
				return (DefaultMutableTreeNode) this.getChildAt(i);
			}
		}
		// Reached only when no child matches, so repeated calls never add a second "Queries" node.
		DefaultMutableTreeNode subnode = new DefaultMutableTreeNode("Queries");
		this.add(subnode);
		return subnode;
	}

	/**
	 * Get the "Data Views" child node, creating it if it does not exist
	 * @return the "Data Views" child node
	 */
	public DefaultMutableTreeNode getDataViewNode()
	{
		for (int i = 0; i < this.getChildCount(); i++)
		{
			if (((DefaultMutableTreeNode) this.getChildAt(i)).getUserObject().equals("Data Views"))
			{
				return (DefaultMutableTreeNode) this.getChildAt(i);
			}
		}
		DefaultMutableTreeNode subnode = new DefaultMutableTreeNode("Data Views");
		this.add(subnode);
		return subnode;
	}

	/**
	 * Set the state of automatic joining of related tables through metadata.
	 * @param state the flag which indicates if auto-join should be on or off. 
	 */
	public void setAutoJoin(boolean state)
	{
		this.autoJoin = state;
	}

	/**
	 * Return the state of automatic joining of related tables through metadata.
	 * @return state of automatic joining of related tables through metadata
	 */
	public boolean isAutoJoin()
	{
		return autoJoin;
	}

	/**
	 * Set the table name format; values outside 0..2 are clamped.
	 * 0: normal table name, without schema or catalog
	 * 1: qualified table name
	 * 2: fully qualified (with schema and catalog) table name
	 * @param format the table name format
	 */
	public void setTableNameFormat(int format)
	{
		// Clamps rather than rejects, for example -3 becomes 0 and 7 becomes 2.
		if (format < 0)
			format = 0;
		if (format > 2)
			format = 2;
		tableNameFormat = format;
	}
	/**
	 * 0: normal table name, without schema or catalog
	 * 1: qualified table name
	 * 2: fully qualified (with schema and catalog) table name
	 * @return tableNameFormat qualified table name
	 */
	public int getTableNameFormat()
	{
		return tableNameFormat;
	}

}
