/*
 * Helpers for SQL functions. They match a function call against lists of available signatures,
 * split and rebuild argument lists, extract table names from qualified column references, and find
 * the SQL type a function returns. Type lookup dispatches first on whether the database info uses
 * JNDI, then on server metadata versus a local connection. The local path runs a SELECT of the
 * function in getMetaDataForFunction and reads the first column's type. Local lookups are
 * synchronized on the class and report failure as -999.
 */
package sellerio.common.paramquery;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;
import java.util.Vector;

import sellerio.common.client.ReadDBparamFunctionMeta;
import sellerio.common.client.ServerMessage;
import sellerio.common.util.IDatabaseInfo;
import sellerio.common.util.IJNDIDatabaseInfo;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.DataType;

public class MapToFunction {

	/**
	 * availFunctions holds vectors of signature strings. The name before '(' is compared
	 * case-insensitively, and the first full signature found is returned: "sum(a)" against "SUM(x,
	 * y)" yields "SUM(x, y)". Returns null when availFunctions is null, when function has no '(',
	 * or when nothing matches. function must be non-null whenever availFunctions is not.
	 */
	public static String getSelectedFunction(String function,
			Vector availFunctions) {
		if (availFunctions != null) {
			if (function.indexOf('(') == -1)
				return null;
			String funName = function.substring(0, function.indexOf('('));
			String tmpFull, tmp;

			for (int i = 0; i < availFunctions.size(); i++) {
				for (int j = 0; j < ((Vector) (availFunctions.elementAt(i)))
						.size(); j++) {
					tmpFull = (String) ((Vector) (availFunctions.elementAt(i)))
							.elementAt(j);
					if (tmpFull.indexOf('(') != -1) {
						tmp = tmpFull.substring(0, tmpFull.indexOf('('));
						if (tmp.equalsIgnoreCase(funName)) {
							return tmpFull;
						}
					}
				}
			}
		}
		return null;
	}

	public static String getFunctionParam(QueryInParam param, int paramIndex) {
		if (param == null) {
			return null;
		}
		String funName = param.getColumnName();

		int openParen = funName.indexOf('(');
		int closeParen = funName.lastIndexOf(')');

		if (openParen == -1 || closeParen == -1) {
			return null;
		}

		// Only checks whether any non-space character sits between the parentheses, so "f( )"
		// returns null.
		int numOfParams = 0;

		for (int i = openParen + 1; i < closeParen; i++) {
			if (funName.charAt(i) != ' ') {
				numOfParams++;
				break;
			}
		}
		if (numOfParams == 0) { // no function parameters
			return null;
		}

		// Splits the text between the first '(' and the last ')' at every comma without trimming,
		// so "f(a, b)" with index 1 gives " b". Commas inside nested calls split too, and an index
		// past the last piece makes Vector.get throw.
		int foundIndex = -1, fromIndex = funName.indexOf('(') + 1;
		Vector paramValue = new Vector();
		do {
			foundIndex = funName.indexOf(",", fromIndex);
			if (foundIndex >= 0) {
				numOfParams++;
				paramValue.add(funName.substring(fromIndex, foundIndex));
				fromIndex = foundIndex + 1;
			}
		} while (foundIndex >= 0);
		// the last (or only) parameter follows the final comma
		paramValue.add(funName.substring(fromIndex, closeParen));
		return (String) paramValue.get(paramIndex);
	}

	public static String getFunctionFromQuery(String query, String paramName,
			Vector functions) throws Exception {
		// paramName is replaced by the function text that QueryParser finds for it in the query,
		// and that text is then matched.
		paramName = QueryParser.getFunction(query, paramName);
		if (paramName != null && functions != null) {
			return getSelectedFunction(paramName, functions);
		}
		return null;
	}

	public static Object[] getFunctionParamsFromQuery(String query,
			String paramName) throws Exception {

		return QueryParser.getFunctionParamsFromQuery(query, paramName);

	}

	public static int getDataType(DBInfoBasic dbInfo, String function, String table)
			throws Exception {
		// The JNDI flag decides which interface the info is cast to, so the instance must
		// implement that interface.
		if (dbInfo.isUseJNDIDataSource())
			return getDataType((IJNDIDatabaseInfo) dbInfo, function, table);
		else
			return getDataType((IDatabaseInfo) dbInfo, function, table);
	}

	public static int getDataType(IJNDIDatabaseInfo dbInfo, String function,
			String table) throws Exception {

		// ServerMessage.useServer sends the lookup to server-side metadata; otherwise a local
		// connection is used.
		if (ServerMessage.useServer)
			return ReadDBparamFunctionMeta.getMeta(dbInfo, function, table);
		else
			return getFunctionSQLTypeFromLocal(dbInfo, function, table);

	}

	public static int getDataType(IDatabaseInfo dbInfo, String function,
			String table) throws Exception {
		if (ServerMessage.useServer)
			return ReadDBparamFunctionMeta.getMeta(dbInfo, function, table);
		else
			return getFunctionSQLTypeFromLocal(dbInfo, function, table);
	}

	synchronized public static int getFunctionSQLTypeFromLocal(
			DBInfoBasic dbInfo, String function, String tableNames)
			throws Exception {
		if (dbInfo.isUseJNDIDataSource())
			return getFunctionSQLTypeFromLocal((IJNDIDatabaseInfo) dbInfo,
					function, tableNames);
		else
			return getFunctionSQLTypeFromLocal((IDatabaseInfo) dbInfo,
					function, tableNames);

	}

	synchronized public static int getFunctionSQLTypeFromLocal(
			IJNDIDatabaseInfo dbInfo, String function, String tableNames) {
		try {
			Connection con = dbInfo.openConnection();
			try {
				Object[][] columnInfo = (Object[][]) null;

				columnInfo = getMetaDataForFunction(function, tableNames, con);

				// -999 signals that no type was found. A result with no columns makes
				// columnInfo[0] throw, and the outer catch turns that into -999 as well.
				if (columnInfo == null || columnInfo[0][1] == null)
					return -999;
				else
					return ((Integer) columnInfo[0][1]).intValue();
			} finally {
				// A connection handed in to dbInfo stays open for its owner.
				if (dbInfo instanceof DBInfoBasic && ((DBInfoBasic) dbInfo).isCloseConnectionEnabled())
					closeQuietly(con);
			}

		} catch (Exception ex) {
		}
		return -999;
	}

	synchronized public static int getFunctionSQLTypeFromLocal(
			IDatabaseInfo dbInfo, String function, String tableNames) {

		try {
			// The driver class is loaded by name before DriverManager opens a connection, and that
			// connection is closed in every case.
			Class.forName(dbInfo.getDriverName());
			Connection con = DriverManager.getConnection(
					dbInfo.getURLString(), dbInfo.getUserID(), dbInfo
							.getPassword());
			try {
				Object[][] columnInfo = getMetaDataForFunction(function,
						tableNames, con);
				if (columnInfo == null || columnInfo[0][1] == null)
					return -999;
				else
					return ((Integer) columnInfo[0][1]).intValue();
			} finally {
				closeQuietly(con);
			}

		} catch (Exception ex) {
		}
		return -999;
	}

	private static void closeQuietly(Connection con) {
		try {
			if (con != null)
				con.close();
		} catch (SQLException e) {
		}
	}

	private static Object[][] getMetaDataForFunction(String function,
			String tableNames, Connection conn) throws Exception {

		Statement stmt = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		String tail = "";
		try {
			// WHERE 1=2 keeps the query from returning rows while still yielding column metadata.
			// With no tables, the query is just a SELECT of the function.
			if (tableNames != null && !tableNames.equals(""))
				tail = " FROM " + tableNames + " WHERE 1=2";
			String query = "SELECT " + function + tail;
			try {
				if (conn.getMetaData().getDatabaseProductName().toLowerCase()
						.indexOf("mysql") >= 0)// for mysql
					query = ("SELECT " + function + tail);
			} catch (Exception e) {

			}
			ResultSetMetaData rsmd = null;
			// Prepared-statement metadata avoids running the query. If that call throws or returns
			// null, the query is executed and the result set's metadata is used instead.
			try {
				ps = conn.prepareStatement(query);
				rsmd = ps.getMetaData();
			} catch (SQLException e) {

			}
			if (rsmd == null) {
				stmt = conn.createStatement();
				rs = stmt.executeQuery(query);
				rsmd = rs.getMetaData();

			}
			int nColumn = rsmd.getColumnCount();

			Object[][] tempResult = new Object[nColumn][];

			for (int j = 1; j <= nColumn; j++) {
				Object[] row = new Object[2];

				int sqlType = rsmd.getColumnType(j);
				// Unsigned columns have their type converted through DataType.convertUnsigned.
				if (!rsmd.isSigned(j))
					sqlType = DataType.convertUnsigned(sqlType);

				// Each row is {column name, Integer SQL type}, in column order.
				row[1] = Integer.valueOf(sqlType);
				row[0] = rsmd.getColumnName(j);
				tempResult[j - 1] = row;
			}

			if (ps != null)
				ps.close();
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();

			return tempResult;

		} catch (SQLException e) {
		} catch (OutOfMemoryError e) {
		} catch (Exception ex) {
			// SQL errors and OutOfMemoryError fall through to return null; any other exception
			// propagates to the caller.
			throw ex;
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e2) {
			}

			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e2) {
			}
		}
		return null;
	}

	public static String getFullFunction(String function, String[] functionParams) {

		// An index below 1 rejects both a missing '(' and a '(' at the very start, which leaves no
		// function name.
		if (function.indexOf('(') < 1) // not a function
			return null;
		StringBuffer functionBuffer = new StringBuffer();
		functionBuffer.append(function.substring(0, function.indexOf('(')));
		functionBuffer.append("(");
		for (int i = 0; i < functionParams.length; i++) {
			// A parameter that still begins with "Enter Parameter" counts as unfilled and voids
			// the result. Otherwise "sum(x)" with {"a.b", "3"} gives "sum(a.b, 3)", and with no
			// parameters it gives "sum()".
			if (functionParams[i].startsWith("Enter Parameter")) // not
			// completed
			{
				return null;
			}
			functionBuffer.append(functionParams[i]);
			if (i != functionParams.length - 1) {
				functionBuffer.append(", ");
			}
		}
		functionBuffer.append(")");
		return functionBuffer.toString();
	}
	
	/**
	 *Get table names from a function SQL.
	 *
	 *@param fullFunction function SQL
	 *@return table names
	 */

	public static String getFunctionTableNames(String fullFunction)
	{
        // Tokens are split on commas and parentheses. Each token containing a dot contributes the
        // text between the last space before its last dot and that dot. Names are de-duplicated
        // case-insensitively in first-seen order, so "sum(orders.qty, Orders.price)" gives
        // "orders" once.
        StringTokenizer st = new StringTokenizer(fullFunction , ",()");
        Vector tableNamesVec = new Vector();
        StringBuffer tableNames = new StringBuffer();
        while(st.hasMoreTokens())
        {
            String tmp = st.nextToken();
            if(tmp.trim().length() >0 )
            {
                int dotIndex = tmp.lastIndexOf('.');
                if(dotIndex > -1)
                {
                    String tmp2 = tmp.substring(0 , dotIndex);
                    int spaceIndex = tmp2.lastIndexOf(' ');
                    boolean match = false;
                    for(int i=0;i<tableNamesVec.size();i++)
                    {
                        if( ( (String)tableNamesVec.get(i)).equalsIgnoreCase(tmp.substring(spaceIndex + 1,dotIndex)))
                            match = true;
                    }
                    if(!match)
                        tableNamesVec.add(tmp.substring(spaceIndex + 1 ,dotIndex));
                }
            }
        }
		for(int i=0;i<tableNamesVec.size();i++)
		{
			tableNames.append(tableNamesVec.get(i)).append(", ");
		}
		// Drops the trailing ", "; with no names found, the result is an empty string.
		if(tableNames.length() >= 2)
			tableNames.delete(tableNames.length()-2 , tableNames.length());
		return tableNames.toString();
    }
}
