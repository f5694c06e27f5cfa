package sellerio.datasourcemanager.manager;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.util.internal.ReadDataFile;
import sellerio.querybuilder.designer.QueryMain;

public class QueryNode extends DefaultDataSourceNode
{
	boolean useQueryBuilder;
	String sqlStatement;
	String queryFile = null;
	private boolean dictionary = false;
	private QueryInParamSet inSet = null;
	private byte[][] data = null; // loaded from the query file
	/**
	 * Constructor
	 */
	public QueryNode(String name)
	{
		super(name);
	}
	/**
	 * Get the display name of this query
	 * @return display name
	 */
	public String getName()
	{
		return (String) this.getUserObject();
	}
	/**
	 * Set the display name of this query
	 * @param name display name
	 */
	public void setName(String name)
	{
		this.setUserObject(name);
	}
	/**
	 * Get the sql statement
	 * @return the sql statement
	 */
	public String getSQL()
	{
		return sqlStatement;
	}
	/**
	 * Set the sql statement
	 * @param sql the sql statement
	 */
	public void setSQL(String sql)
	{
		sqlStatement = sql;
	}
	/**
	 * Whether the query builder is used
	 * @return query builder used = true
	 */
	public boolean isQueryBuilderUsed()
	{
		return useQueryBuilder;
	}
	/**
	 * Use the query builder
	 * @param b use the query builder?
	 */
	public void setQueryBuilderUsed(boolean b)
	{
		useQueryBuilder = b;
	}
	/**
	 * Get the query file
	 * @return the name of the query file, null if unset
	 */
	public String getQueryFile()
	{
		return queryFile;
	}
	/**
	 * Set the query file
	 * @param qf the name of the query file
	 */
	public void setQueryFile(String qf)
	{
		queryFile = qf;
	}
	/**
	 * Whether the query is dictionary-compatible
	 * @return dictionary-compatible
	 */
	public boolean isDictionaryCompatible()
	{
		return dictionary;
	}
	/**
	 * Set whether the query is dictionary-compatible
	 * @param d dictionary-compatible
	 */
	public void setDictionaryCompatible(boolean d)
	{
		dictionary = d;
	}
	/**
	 * Get the QueryInParamSet
	 * @return the QueryInParamSet
	 */
	public QueryInParamSet getInSet()
	{
		return inSet;
	}
	/**
	 * Set the QueryInParamSet
	 * @param s the QueryInParamSet
	 */
	public void setInSet(QueryInParamSet s)
	{
		inSet = s;
	}
	/**
	 * Set the raw bytes
	 * @param bytes the bytes contained in the file
	 */
	public void setBytes(byte[] bytes)
	{
		// Null clears the cache, so the next getBytes reads the query file again.
		if (bytes != null)
		{
			this.data = new byte[1][]; // there is only one file
			this.data[0] = bytes;
		}
		else
			data = null;
	}
	/**
	 * Load the raw bytes
	 * @return data the bytes contained in the file
	 */
	public byte[][] getBytes()
	{
		// Without a query file name there is nothing to load, even if bytes were cached by
		// setBytes.
		if (queryFile == null)
		{
			return null;
		}
		// Cached bytes win over the file on disk once loaded or set.
		if (data != null)
		{
			return data;
		}
		try
		{
			ReadDataFile readfile = new ReadDataFile();
			String file = QueryMain.QUERYDIR + queryFile;
			// The extension check ignores case, so "a.QRY" keeps its name while "a" becomes
			// "a.qry".
			if (!file.toUpperCase().endsWith(".qry".toUpperCase())) // this could be in mixed case
			{
				file = file + ".qry";
			}
			DataInputStream in = readfile.getInputStream(file);
			ByteArrayOutputStream bstream = new ByteArrayOutputStream();
			// Copies one byte at a time until the stream ends.
			int c = in.read();
			while (c != -1)
			{
				bstream.write(c);
				c = in.read();
			}
			in.close();
			bstream.close();
			byte barray[] = bstream.toByteArray();
			this.data = new byte[1][]; // there is only one file
			data[0] = barray;
			return data;
		}
		catch (Exception ex)
		{
			// Any read failure gives null and caches nothing, so a later call tries the file
			// again.
			return null;
		}
	}

}
