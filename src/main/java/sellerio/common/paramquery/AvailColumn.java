/*
 * Lists the columns of the tables named in a parameter's query, each with its table, column name,
 * SQL type and a flag for the column the parameter is matched to. makeArray either asks the server
 * for this list or builds it locally; the local paths parse table names from the query, read each
 * table's columns over JDBC or from the Salesforce connection, and flag the first column that
 * matches a name the query links to the parameter. write and read move one entry through a data
 * stream in a fixed field order. The makeFromLocal methods are static synchronized, so local
 * lookups run one at a time.
 */
package sellerio.common.paramquery;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import sellerio.common.client.ReadDBparamMeta;
import sellerio.common.client.ReadSFparamMeta;
import sellerio.common.client.ServerMessage;
import sellerio.common.util.IDatabaseInfo;
import sellerio.common.util.IJNDIDatabaseInfo;
import sellerio.common.util.internal.Coder;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.SalesForceConnection;
import sellerio.querybuilder.query.QueryBuilder;

public class AvailColumn
{
	String tableName;
	String columnName;
	int sqlType;
	/**
	 * Set on at most one entry of each list built here: the first match, since every later column
	 * is added with false.
	 */
	boolean defaultColumn;

	AvailColumn(String tableName, String columnName, int sqlType, boolean defaultColumn)
	{	this.tableName = tableName;
		this.columnName = columnName;
		this.sqlType = sqlType;
		this.defaultColumn = defaultColumn;
	}

	/**
	 * Field order must stay the same as in read: table, column, type, then flag, with both names
	 * passed through Coder.encode here and Coder.decode there.
	 */
	public void write(DataOutputStream dout)
		throws IOException
	{	IOUtil.writeString(dout, Coder.encode(tableName));
		IOUtil.writeString(dout, Coder.encode(columnName));
		dout.writeInt(sqlType);
		dout.writeBoolean(defaultColumn);
	}

	public static AvailColumn read(DataInputStream din)
		throws IOException
	{	String tableName = Coder.decode(IOUtil.readString(din, true));
		String columnName = Coder.decode(IOUtil.readString(din, true));
		int sqlType = din.readInt();
		boolean defaultColumn = din.readBoolean();
		return new AvailColumn(tableName, columnName, sqlType, defaultColumn);
	}

	/**
	 * The cast depends on isUseJNDIDataSource, so dbInfo must implement the interface that matches
	 * the flag, or the cast throws ClassCastException.
	 */
	public static Vector makeArray(DBInfoBasic dbInfo, String paramName)
	 throws Exception
	 {	if(dbInfo.isUseJNDIDataSource())
			 	return makeArray((IJNDIDatabaseInfo)dbInfo, paramName);
			 else
			 	return makeArray((IDatabaseInfo)dbInfo, paramName);
	 }

	public static Vector makeArray(IJNDIDatabaseInfo dbInfo, String paramName)
		throws Exception
	{	if(ServerMessage.useServer)
			return ReadDBparamMeta.getMeta(dbInfo, paramName);
		return makeFromLocal(dbInfo, paramName);
	}

	public static Vector makeArray(IDatabaseInfo dbInfo, String paramName)
				throws Exception
			 {	if(ServerMessage.useServer)
						return ReadDBparamMeta.getMeta(dbInfo, paramName);
					return makeFromLocal(dbInfo, paramName);
			 }

	public static Vector makeArray(SalesForceQueryFileInfo sfQueryInfo, String paramName)
				throws Exception
			{	if(ServerMessage.useServer)
						return ReadSFparamMeta.getMeta(sfQueryInfo, paramName);
					return makeFromLocal(sfQueryInfo, paramName);
			}
	public static synchronized Vector makeFromLocal(DBInfoBasic dbInfo, String paramName)
		throws Exception
	{			if(dbInfo.isUseJNDIDataSource())
				return makeFromLocal((IJNDIDatabaseInfo)dbInfo, paramName);
			else
				return makeFromLocal((IDatabaseInfo)dbInfo, paramName);
	}

	private static synchronized Vector makeFromLocal(IDatabaseInfo dbInfo, String paramName)
		throws Exception
	{	// get all table names
		String query = dbInfo.getQuery();
		String[] tableNames = QueryParser.getAllTableNames(query, false);
		// A query with no table names returns an empty list before any driver is loaded or
		// connection opened.
		if(tableNames == null)
		{	return new Vector();
		}

		// get all column names that match this parameter name
		Vector columnVector = QueryParser.getColumnName(query, paramName);

		Vector buffer = new Vector(); // vector of AvailColumn's

		// Loads the driver class so DriverManager can find it for the URL.
		Class.forName(dbInfo.getDriverName());
		Connection con = DriverManager.getConnection(dbInfo.getURLString(), dbInfo.getUserID(), dbInfo.getPassword());

		// Once a match is found, all later columns, in this table and in later ones, get false.
		// Example: for tables A then B, both with ID, and a parameter linked to ID, A.ID is
		// flagged and B.ID is not.
		boolean findColumn = false;
		int columnVectorSize = columnVector.size();
		int dbType = QueryBuilder.mapDatabaseType(con.getMetaData().getDatabaseProductName());
		for(String tableName : tableNames)
		{	Object[][] columnInfo = null;
         // A table whose metadata cannot be read is skipped instead of ending the whole lookup.
         try
         {   columnInfo = getMetaDataForTable(tableName, con);
         }catch (Exception ignore) {}

			if(columnInfo == null || columnInfo.length == 0)
				continue;
			for(Object[] element : columnInfo)
			{	int sqlType = (Integer)element[1];
				String columnName = (String)element[0];
				// column name in the form the database type expects
				columnName = QueryBuilder.print(dbType, columnName);
				// The match is case-insensitive and runs on the printed name, so the stored name
				// is also the printed form.
				if(!findColumn)
				{	for(int k = 0; k < columnVectorSize; k++)
					{	if(columnName.equalsIgnoreCase((String)columnVector.elementAt(k)))
						{	buffer.addElement(new AvailColumn(tableName, columnName, sqlType, true));
							findColumn = true;
							break;
						}
					}
					if(!findColumn)
						buffer.addElement(new AvailColumn(tableName, columnName, sqlType, false));
				}
				else
					buffer.addElement(new AvailColumn(tableName, columnName, sqlType, false));
			}
		}
		con.close();
		return buffer;
	}

	private static synchronized Vector makeFromLocal(IJNDIDatabaseInfo dbInfo, String paramName)
		throws Exception
	{	// get all table names
		String query = dbInfo.getQuery();
		String[] tableNames = QueryParser.getAllTableNames(query, false);
		if(tableNames == null)
		{	return new Vector();
		}

		// get all column names that match this parameter name
		Vector columnVector = QueryParser.getColumnName(query, paramName);

		Vector buffer = new Vector(); // vector of AvailColumn's

		// The connection comes from the data source, and column names here are compared and stored
		// as the database returns them, without QueryBuilder.print.
		Connection con = dbInfo.openConnection();
		boolean findColumn = false;
		int columnVectorSize = columnVector.size();
		for(String tableName : tableNames)
		{	Object[][] columnInfo = null;
         try
         {	columnInfo = getMetaDataForTable(tableName, con);
         }catch (Exception ignore) {}

			if(columnInfo == null || columnInfo.length == 0)
				continue;
			for(Object[] element : columnInfo)
			{	int sqlType = (Integer)element[1];
				String columnName = (String)element[0];
				if(!findColumn)
				{	for(int k = 0; k < columnVectorSize; k++)
					{	if(columnName.equalsIgnoreCase((String)columnVector.elementAt(k)))
						{	buffer.addElement(new AvailColumn(tableName, columnName, sqlType, true));
							findColumn = true;
							break;
						}
					}
					if(!findColumn)
						buffer.addElement(new AvailColumn(tableName, columnName, sqlType, false));
				}
				else
					buffer.addElement(new AvailColumn(tableName, columnName, sqlType, false));
			}
		}
		con.close();
		return buffer;
	}

	public static synchronized Vector makeFromLocal(SalesForceQueryFileInfo sfQueryInfo, String paramName)
		throws Exception
	{
		SalesForceConnection conn = sfQueryInfo.getSalesForceConnection();
		String query = sfQueryInfo.getQuery();

		String[] tableNames = SalesForceQueryParser.getAllTableNames(query, conn);
		boolean findColumn = false;

		String firstMatchingColumn;
		firstMatchingColumn = SalesForceQueryParser.getFirstMatchingColumnName(query, paramName);

		// An unqualified name gets the query's default table in front so it can be compared with
		// "table.field". Example: "Name" with default table Account becomes "Account.Name".
		if(firstMatchingColumn.indexOf('.') < 0)
		{
			firstMatchingColumn = SalesForceQueryParser.getDefaultTableName(query) + "." + firstMatchingColumn;
		}
		AvailColumn ac;
		String tableName;
		String[] columnNames;
		Vector result = new Vector();
		String column;
		for(String value : tableNames)
		{
			tableName = value;
			columnNames = conn.getFieldNames(tableName);
			for(String name : columnNames)
			{
				ac = new AvailColumn(tableName, name, conn.getColumnDataType(tableName, name), false);
				if (!findColumn)
				{
					column = tableName + "." + name;
					// Unlike the JDBC paths, this comparison is exact and case-sensitive.
					if (column.equals(firstMatchingColumn))
					{
						findColumn = true;
						ac.setDefaultColumn(true);
					}
				}
				result.add(ac);
			}
		}
		// If no qualified name matched, the part after the last dot is compared with bare column
		// names instead, and the first column with that name in any table is flagged. Example:
		// "Account.Name" with no such field flags the first column named Name.
		if(!findColumn)
		{
			int lastDot = firstMatchingColumn.lastIndexOf('.');
			if(lastDot > -1)
				firstMatchingColumn = firstMatchingColumn.substring(lastDot + 1);
			for(Object aResult : result) {
				ac = (AvailColumn) aResult;
				if (ac.getColumnName().equals(firstMatchingColumn)) {
					ac.setDefaultColumn(true);
					break;
				}
			}
		}
		return result;
	}

	public String getCompleteName()
	{	return tableName + "." + columnName;
	}

	public String getTableName()
	{	return tableName;
	}

	public String getColumnName()
	{	return columnName;
	}

	public int getSqlType()
	{	return sqlType;
	}

	public String toString()
	{	return "tableName:" + tableName + ", " + "columnName:" + columnName + ", " + "sqlType:" + sqlType;
	}

	public boolean isDefaultColumn() { return defaultColumn; }
	public void    setDefaultColumn(boolean defaultColumn) { this.defaultColumn = defaultColumn; }

	/**
	 * Returns one row per column, with the name in slot 0 and the Integer SQL type in slot 1, or
	 * null when nothing can be read. It first reads result-set metadata from a query that returns
	 * no rows; if that throws SQLException or runs out of memory, it falls back to
	 * DatabaseMetaData.getColumns.
	 */
	private static Object[][] getMetaDataForTable(String tableName, Connection conn) throws Exception
   {
		 Statement stmt = null;
		 ResultSet rs = null;
		 PreparedStatement ps = null;
		 try
		 {
			 // The always-false condition lets the driver describe the columns without sending
			 // rows; MySQL instead gets LIMIT 0, 1, which returns at most one row.
			 String query = "SELECT * FROM " + tableName + " WHERE 1=2";
			 try {
				 String dbname = conn.getMetaData().getDatabaseProductName();
				 if (dbname.toLowerCase().indexOf("mysql") >= 0) {
				   query = "SELECT * FROM " + tableName + " LIMIT 0, 1";
				 }
			 } catch (Exception ignore) {}

			 ResultSetMetaData rsmd = null;
			 try {
				 ps = conn.prepareStatement(query);
				 rsmd = ps.getMetaData();
			 } catch (SQLException ignore) {}
			 // Some drivers give no metadata for an unexecuted prepared statement or throw
			 // instead; then the query is run and the metadata is read from its result set.
			 if(rsmd == null)
			 {	 stmt = conn.createStatement();
				 rs = stmt.executeQuery(query);
				 rsmd  = rs.getMetaData();
			 }

			 Object[][] tempResult = new Object[rsmd.getColumnCount()][];
			 // JDBC column indexes start at 1, so column j fills array slot j-1.
			 for(int j = 1; j <= tempResult.length; j++)
			 {   Object[] row = new Object[2];
				 int sqlType =  rsmd.getColumnType(j);
				 // Unsigned columns have their type remapped through DataType.convertUnsigned.
				 if(!rsmd.isSigned(j))
					sqlType = DataType.convertUnsigned(sqlType);
				 row[1] =  sqlType;
				 row[0] =  rsmd.getColumnName(j);
				 tempResult[j-1] = row;
			 }

			 if(ps != null)
				 ps.close();
			 if(rs != null)
				rs.close();
			 if(stmt != null)
				 stmt.close();
			 return tempResult;
		 }
		 catch(SQLException ignore)
		 {
		 }
		 catch(OutOfMemoryError ignore) {}
		 finally
		 {
			try { if(rs != null) rs.close(); } catch(Exception ignore) {}
			try { if(stmt != null) stmt.close(); } catch(Exception ignore) {}
		 }

		// fall back to the column metadata of the table
		try
		{
			DatabaseMetaData dbmd = conn.getMetaData();
			// Null catalog and schema match the table in any catalog or schema, and a null column
			// pattern matches all its columns.
			rs =  dbmd.getColumns(null, null, tableName, null);
			Vector tempResult = new Vector();
			while(rs.next())
			{
				Object[] row = new Object[2];
				// In the getColumns result, column 4 is COLUMN_NAME and column 5 is DATA_TYPE, as
				// JDBC defines them.
				row[0] =  rs.getString(4);
				row[1] =  rs.getInt(5);
				tempResult.addElement(row);
			}
			// No columns gives null, which the callers treat like an empty array and skip the
			// table.
			if(tempResult.size() == 0)
			{
				rs.close();
				return null;
			}
			Object[][] result = new Object[tempResult.size()][];
			for(int i = 0; i < tempResult.size(); i++)
			{	Object[] column = (Object[])tempResult.elementAt(i);
				result[i] = column;
			}
			rs.close();
			return result;
		}
		catch(SQLException ignore){}
		 catch(OutOfMemoryError ignore) {}
		finally
		{
			try { if(rs != null) rs.close(); } catch(Exception ignore) {}
		}

		return null;
   }
}
