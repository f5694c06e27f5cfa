/*
 * Holds the row-level security rule for one database column: its data source (a JDBC driver and
 * URL, or a JNDI name with optional context factory and provider URL), its table and column, and a
 * map from security level to allowed value or values. Callers fill the map with addSecLevel,
 * grantAll and addOthersSecLevel, then use match to decide whether a query reads the secured table
 * on the same data source. isDenied, isSecured and getObject resolve a level against the map and
 * the "others" fallback. getCondition turns the resolved value into a SQL filter, and
 * setSecurityQueryParameterMap copies the values into a report's SECPARAM_ parameters.
 */
package sellerio.common.util;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import sellerio.common.client.ServerMessage;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryMultiValueInParam;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.util.internal.QbDebug;
import sellerio.querybuilder.query.QueryBuilder;
import sellerio.reportdesigner.ReportAPI.QbReport;

public class SecParamInfo {

	String paramName;
	boolean isJNDI;
    String driver="";
	String dbURL="";
	String JNDIName="";
	String contextFactory="";
	String providerURL="";

	String tableName;
	String colName;
	int sqlType;
	/**
	 * Keys are security level names; values are either a user value (a Vector when multi-valued)
	 * or one of the two marker objects.
	 */
	Hashtable valMap;
	/**
	 * Fallback value used for any level absent from valMap, but only once addOthersSecLevel has
	 * set isOthersSecOn.
	 */
	Object othersVal;
	boolean isOthersSecOn=false;
	// marker values stored in valMap for "grant all" and "deny all" levels
	Object grantAllObj=null;
	Object denyAllObj=null;

	boolean isMulti = true;

	/**
	 * Each instance creates its own marker objects, so identity checks with == can never confuse a
	 * marker with a stored user value.
	 */
	public SecParamInfo() {
		grantAllObj = new Object();
		denyAllObj = new Object();
		valMap = new Hashtable();
	}

	public void setParamName(String pName) {
		paramName = pName;
	}
	
	public void setDriver(String driver) {
		this.driver = driver;
	}
	
	public void setDBUrl(String dbURL) {
		this.dbURL = dbURL;
	}
	
	public void setJNDIName(String JNDIName) {
		this.JNDIName = JNDIName;
	}
	
    public void setContextFactory(String contextFactory) {
    	this.contextFactory = contextFactory;
	}
    
    public void setProviderURL(String providerURL) {
    	this.providerURL = providerURL;
	}	
	
    public void setTableName(String tableName) {
    	this.tableName = tableName;
	}	
    
    public void setColName(String colName) {
    	this.colName = colName;
	}	
    
    public void setSQLType(int sqlType) {
    	this.sqlType = sqlType;
	}	
   	
	public void setMulti(boolean isMulti) {
		this.isMulti = isMulti;
	}
	public void setJNDI(boolean isJNDI) {
		this.isJNDI = isJNDI;
	}
	
	public SecParamInfo(String driver,
						String dbURL,
						String tableName,
						String colName,
						int sqlType,
						boolean isMulti) {
		// The parameter name defaults to "table.column", e.g. ORDERS and REGION give
		// "ORDERS.REGION".
		this(tableName+"."+colName, driver, 
						dbURL,
						tableName,
						colName,
						sqlType,
						isMulti);
	}
	
	public SecParamInfo(String paramName,
						String driver,
						String dbURL,
						String tableName,
						String colName,
						int sqlType,
						boolean isMulti) {
		this.isJNDI = false;
		this.paramName = paramName;
    	this.driver = driver;
		this.dbURL   = dbURL;
		this.tableName = tableName;
		this.colName = colName;
		this.sqlType = sqlType;
		this.isMulti = isMulti;
		 
		grantAllObj = new Object();
		denyAllObj = new Object();
		valMap = new Hashtable();
	}
	
	public SecParamInfo(boolean isJNDI,
						String JNDIName,
						String contextFactory,
						String providerURL,
						String tableName,
						String colName,
						int sqlType,
						boolean isMulti) {
		this(isJNDI, tableName+"."+colName, JNDIName, contextFactory, providerURL, tableName, colName, sqlType, isMulti);	
	}

	public SecParamInfo(boolean isJNDI,
						String paramName,
						String JNDIName,
						String contextFactory,
						String providerURL,
						String tableName,
						String colName,
						int sqlType,
						boolean isMulti) {
		this.isJNDI = isJNDI;
		this.paramName = paramName;
		this.JNDIName = JNDIName;
    	this.contextFactory = contextFactory;
    	this.providerURL = providerURL;
		this.tableName = tableName;
		this.colName = colName;
		this.sqlType = sqlType;
		this.isMulti = isMulti;
		 
		grantAllObj = new Object();
		denyAllObj = new Object();
		valMap = new Hashtable();
	}
	
	public String getParamName() {
		return paramName;
	}
			
	public String getTableName() {
		return tableName;
	}

	public String getColumnName() {
		return colName;
	}

	public int getSqlType() {
		return sqlType;
	}
	
	public boolean isMulti() {
		return isMulti;
	}
	
	public String getDriver() {
		return driver;
	}
	
	public String getDBUrl() {
		return dbURL;
	}
	
	public boolean isJNDI() {
		return isJNDI;	
	}
	
	public String getJNDIName() {
		return JNDIName;	
	}	
	
	public String getContextFactory() {
		return contextFactory;	
	}	
	
	public String getProviderURL() {
		return providerURL;	
	}		
	
	/**
	 * Joins the level names with ", " in Hashtable enumeration order; returns null, not an empty
	 * string, when no level has been added.
	 */
	public String getSecurityLevels() {
		Enumeration e = valMap.keys();
		String str = null;

		while(e.hasMoreElements()) {
			if(str != null) {
				str += ", " + e.nextElement();
			} else {
				str = ""+e.nextElement();
			}
		}
		return str;
	}

	/**
	 * A null value is stored as the deny marker, so the level is explicitly denied rather than
	 * left absent.
	 */
	public void addSecLevel(String secLevel, Object val) {
		if(val == null) {
			valMap.put(secLevel, denyAllObj);	
		} else {
			valMap.put(secLevel, val);
		}
	}
	
	public void grantAll(String secLevel) {
		valMap.put(secLevel, grantAllObj);	
	}
	
	public void addOthersSecLevel(Object val) {
		isOthersSecOn = true;
		 othersVal = val;	
	}
	
	/**
	 * Checks run in order: an empty level, then a stored value whose string form is "[]" (such as
	 * an empty Vector), then the others fallback for absent levels, then the grant marker;
	 * whatever remains is denied only if it is absent or the deny marker.
	 */
	public boolean isDenied(String secLevel) {
 		if(secLevel == "") {//an empty security level is always denied
			return true;
		}  
		Object obj = valMap.get(secLevel);
		
		if(obj!=null && obj.toString().equalsIgnoreCase("[]")) {//an empty value list denies access
			return true;
		}

		if(obj == null && isOthersSecOn) {
			return false;
		}
		
		if(obj == grantAllObj) {
			return false;	
		}	
		
		return ((obj == null) || (obj == denyAllObj));
	}
	
	/**
	 * A level counts as secured when a filter applies to it: any stored entry, including the deny
	 * marker, but not the grant marker; an absent level is secured only when the others fallback
	 * is on.
	 */
	public boolean isSecured(String secLevel) {
		if(secLevel==null)
			return false;

		Object obj = valMap.get(secLevel);
		
		if(obj == null && isOthersSecOn) {
			return  true;
		}

		if(obj == grantAllObj) {
			return false;	
		}	
		return (obj != null);
	}
	
	/**
	 * Both markers resolve to null, so callers use isGrantAll or isDenied to tell the two apart;
	 * an absent level falls back to othersVal when enabled.
	 */
	public Object getObject(String secLevel) {
		if(secLevel == null) {
			return null;
		}

		Object obj = valMap.get(secLevel);
		
		if(obj == grantAllObj) {
			return null;	
		}
		else if(obj == denyAllObj) {
			return null;	
		}
		else if(obj != null) {
			return obj;	
		}
		else if(isOthersSecOn) {
			return othersVal;	
		}
		else {
			return null;
		}
	}
	
	/**
	 * Returns "" for a null level and null for an empty Vector. For example, with alias o for the
	 * table, column REGION, isMulti true and the value ["East","West"], the result is o.REGION In
	 * ('East','West'), with both identifiers formatted by QueryBuilder.print for the detected
	 * database type.
	 */
	public String getCondition(String[][] tableNamesAndAliases, String secLevel) {
		if(secLevel == null) {
			return "";
		}

		Object obj = getObject(secLevel);
		
		if(obj instanceof Vector) {
        	Vector vec = (Vector)obj;
        	if(vec.size() == 0) {
        		return null;
        	}
        }
        
        String ftableName = getTableNameOrAlias(tableNamesAndAliases);
		// For JNDI sources the database type comes from the product name reported by a live
		// connection; if the lookup or connection fails, the exception is printed and the type
		// stays -1.
		int databaseType=-1;
		if (!isJNDI)
			databaseType = QueryBuilder.mapDatabaseType(driver);
		else
		{
			Connection conn = null;
			try
			{
				Hashtable env = new Hashtable(); 
		        if (providerURL != null && !providerURL.trim().equals("")
		        	&& !providerURL.trim().equalsIgnoreCase("null"))
		            env.put(Context.PROVIDER_URL, providerURL);
		        if (contextFactory != null && !contextFactory.trim().equals("") 
		        	&& !contextFactory.trim().equalsIgnoreCase("null"))
		            env.put(Context.INITIAL_CONTEXT_FACTORY, contextFactory);
		        // With no usable provider URL or factory, the default InitialContext is used so
		        // the environment's own JNDI settings apply.
		        if (env.size() <= 0)
		        	env = null;
		        
		        Context ctx;
				if (env == null || env.size() == 0)
					ctx = new InitialContext();
				else
					ctx = new InitialContext(env);
				
				DataSource ds = (DataSource)ctx.lookup(JNDIName);
			    conn = ds.getConnection();
			    
				String dbname = conn.getMetaData().getDatabaseProductName();				
				databaseType = QueryBuilder.mapDatabaseType(dbname);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				// The connection is needed only for its metadata, so it is closed right away and
				// any close error is ignored.
				if (conn != null)
					try { conn.close(); } catch(SQLException e){}	
			}
		}
		ftableName = QueryBuilder.print(databaseType,ftableName);
		String columnName = QueryBuilder.print(databaseType,colName);

        
		if(isMulti == true) {
			return ftableName+"."+columnName+" In ("+printObject(obj)+")";
		}
		return ftableName+"."+columnName+" = "+printObject(obj);
	}
	
	/**
	 * Vectors are flattened recursively into a comma-separated list, numbers are written as they
	 * are, and everything else is single-quoted with embedded quotes doubled; e.g. [5, "O'Brien"]
	 * prints as 5,'O''Brien'.
	 */
	public String printObject(Object obj) {
		if(obj instanceof Vector) {
			Vector vec = (Vector)obj;
			String res = "";
			for(int i = 0; i < vec.size(); i++) {
				if(i == 0) {
					res = printObject(vec.elementAt(i));	
				} else {
					res += ","+printObject(vec.elementAt(i));	
				}
			}
			return res;
		}

		if(obj instanceof Number) {
			 return obj.toString();
		}
		return "'"+String.valueOf(obj).replace("'", "''")+"'";
	}
	
	/**
	 * Matches when the driver is equal ignoring case, the two URLs resolve to the same string
	 * after backslashes become slashes and ServerMessage.getDatabaseURL is applied, and any row of
	 * tblNames names or aliases the secured table.
	 */
	public boolean match(String[][] tblNames, String tdriver, String tdbURL) {
		QbDebug.println(4, "DRIVER MATCH = " + tdriver.equalsIgnoreCase(driver));
		String fName = tableName;
		if(!tdriver.equalsIgnoreCase(driver)) {
			return false;	
		}

		String dbURL_TMP = null;
		if(this.dbURL!=null)
		{
			dbURL_TMP = this.dbURL.replace('\\','/');
			dbURL_TMP = this.getAbsolutePathForHSQL(dbURL_TMP);
			QbDebug.println(4,"SEC XML [FULL URL]  = " + dbURL_TMP);
		}
		
		String tdbURL_TMP = tdbURL.replace('\\','/');
		tdbURL_TMP = this.getAbsolutePathForHSQL(tdbURL_TMP);
		QbDebug.println(4,"PARAM INFO SQL [FULL URL]  = " + tdbURL_TMP);
		
		QbDebug.println(4, "URL MATCH = " + tdbURL_TMP.equalsIgnoreCase(dbURL_TMP));
		if(!tdbURL_TMP.equalsIgnoreCase(dbURL_TMP)) {
			return false;	
		}
		//match the secured table against the query's table names or aliases
		for(String[] tblName : tblNames) {
			if(compareTableNames(fName,tblName[0]) || compareTableNames(fName, tblName[1])) {
				QbDebug.println(4, "FOUND TABLE = " + fName + "=" + tblName[0] + ", " + tblName[1] );
				return true;	
			}
		}	
		QbDebug.println(4,fName + " DID NOT FIND MATCHING TABLE");
		
		return false;
	}

	/**
	 * The JNDI name must always match ignoring case, while the factory and provider URL are
	 * compared only when both sides are non-empty.
	 */
	public boolean match(String[][] tblNames, String tjndiname, String tcontextFactory, String tproviderURL) {
		QbDebug.println(4, "JNDI MATCH = " + tjndiname.equalsIgnoreCase(JNDIName));
		String fName = tableName;
		if(!tjndiname.equalsIgnoreCase(JNDIName)) {
			return false;	
		}
		
		// A side that is null or empty is treated as a wildcard and skips this check.
		if(contextFactory != null && tcontextFactory != null && !contextFactory.equals("") && !tcontextFactory.equals("")){			
			if(!tcontextFactory.equalsIgnoreCase(contextFactory)) {
				return false;	
			}
		}
		
		if(providerURL != null && tproviderURL != null && !providerURL.equals("") && !tproviderURL.equals("")){			
			if(!tproviderURL.equalsIgnoreCase(providerURL)) {
				return false;	
			}
		}
		
		//match the secured table against the query's table names or aliases
		for(String[] tblName : tblNames) {
			if(compareTableNames(fName,tblName[0]) || compareTableNames(fName, tblName[1])) {
				QbDebug.println(4, "FOUND TABLE = " + fName + "=" + tblName[0] + ", " + tblName[1] );	
				return true;
			}
		}	
		

		QbDebug.println(4,fName + " DID NOT FIND MATCHING TABLE");
			
		return false;
	}
	
	/**
	 * For each level, takes that level's parameter array from map, or copies the report's query
	 * parameters with every value cleared, then sets the parameter named SECPARAM_ plus the column
	 * name: deny gives an empty Vector or null, grant leaves it unchanged, anything else gets the
	 * stored value.
	 */
	public void setSecurityQueryParameterMap(Hashtable map, QbReport report) {
		Enumeration keys = valMap.keys();
		while(keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			QueryInParam[] mapParam = (QueryInParam[])map.get(key);
			QueryFileInfo fileInfo = report.getReportObj().getQueryFileInfo();
			// Without query file info there are no parameters to fill, so the method stops and
			// does not store this or any later level.
			if(fileInfo == null) {
	    		return;
			}

	    	QueryInParam[] oParams = fileInfo.getInSet().getParameter();

	    	if(mapParam == null) {
                mapParam = QueryParser.verifyAndCopyParameters(oParams, oParams);
                for(int i = mapParam.length - 1; i >= 0; i--) {
                        if(mapParam[i] instanceof QueryMultiValueInParam) {
                                ((QueryMultiValueInParam)mapParam[i]).setValues((Vector)null);
                        } else {
                                mapParam[i].setValue(null);
                        }
                }
			}

			for(int i = mapParam.length - 1; i >= 0; i--) {
				if(mapParam[i].getParamName().equals("SECPARAM_" + colName)) {
					Object obj = valMap.get(key);
						if(obj != grantAllObj) {
							if(mapParam[i] instanceof QueryMultiValueInParam) {
								if(obj == denyAllObj) {
									((QueryMultiValueInParam)mapParam[i]).setValues(new Vector());
								} else {
									((QueryMultiValueInParam)mapParam[i]).setValues((Vector)obj);
								}
							}

							else {
								if(obj == denyAllObj) {
									mapParam[i].setValue(null);
								}else {
									mapParam[i].setValue(obj);
								}
							}
						}
				}
			}    
			map.put(key, mapParam);
		}
	}

	private String getAbsolutePathForHSQL(String dbURL)
	{
		return ServerMessage.getDatabaseURL(dbURL);
	}
	
	/**
	 * Returns the alias from the first row whose table name matches and whose alias is non-null;
	 * otherwise returns the bare table name.
	 */
	private String getTableNameOrAlias( String[][] tableNamesAndAliases)
	{
		for(String[] tableNamesAndAliase : tableNamesAndAliases)
		{
			if( compareTableNames(tableNamesAndAliase[0],tableName) && 
					tableNamesAndAliase[1] != null)
			{
				return tableNamesAndAliase[1];
			}else if(tableNamesAndAliase[0].matches("^\\[.*\\]$|^'.*'$|^`.*$")) {
			tableNamesAndAliase[0].substring(1, tableNamesAndAliase[0].length()-1);
			} 
		}
		return tableName;
	}
	/**
	 * True only when the level maps to the grant marker; absent levels and the others fallback
	 * never count as grant-all.
	 */
	public boolean isGrantAll(String secLevel) {
		if(secLevel==null)
			return false;
		Object obj = valMap.get(secLevel);
		if(obj!=null && obj == grantAllObj) {
			return true;
		}
		else return false;
	}
	
	/**
	 * Compares ignoring case after removing one enclosing pair of brackets or quotes, so
	 * "[Orders]" and "orders" match.
	 */
	private boolean compareTableNames(String table1,String table2)
	{
		if (table1.equalsIgnoreCase(table2)){
			return true;
		} else if (table1.matches("^\\[.*\\]$|^'.*'$|^`.*$")) {
			table1=table1.substring(1, table1.length()-1);
	}
		if (table2 != null && table2.matches("^\\[.*\\]$|^'.*'$|^`.*$")) {
			table2=table2.substring(1, table2.length()-1);
		}
	
		if (table1.equalsIgnoreCase(table2))
			return true;
		else return false;
	}}
