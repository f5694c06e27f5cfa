/*
 * Builds the text of a SQL SELECT statement from a list of column expressions, keeping per-column
 * state in parallel arrays: visibility, sort direction, custom sort and group positions, and
 * aggregation. It also collects WHERE and HAVING fragments, and toString assembles them into one
 * statement. The DataView constructor works out column aliases and the tables the attributes refer
 * to. It walks the join graph breadth-first to connect those tables, then emits either a comma
 * FROM list with the join equalities in WHERE (all inner joins) or nested JOIN ... ON text.
 * setCondition's free-expression branch and appendWhereCondition read tableList, which only the
 * DataView constructor fills, so use them only on DataView-built instances.
 */
package sellerio.datasource.dataview;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Vector;

import sellerio.common.util.internal.QbUtil;
import sellerio.querybuilder.query.QueryBuilder;

public class SQLQuery
{
	private static final String SELECT = "SELECT";	
	private static final String DISTINCT = "DISTINCT";	
	private static final String FROM = "FROM";		
	private static final String WHERE = "WHERE";		
	private static final String GROUP_BY = "GROUP BY";	
	private static final String ORDER_BY = "ORDER BY";
	private static final String HAVING = "HAVING";
	/**
	 * startWithOperator matches these as prefixes of the trimmed, upper-cased condition, so "<="
	 * and "<>" match "<", ">=" matches ">", and "NOT LIKE" or "NOT IN" match "NOT".
	 */
	public static final String[] OPERATOR_STRING = {"=",">","<","LIKE","BETWEEN","IN","NOT"};

	/**
	 * Column expressions as given; every per-field array below has the same length, and setters
	 * index all of them by the same position.
	 */
	private String[] fields;
	/**
	 * Aggregate function name per field, or null; a non-null entry makes expandSelections wrap the
	 * field and constructGroupBy emit a GROUP BY.
	 */
	private String[] aggregations;
	private boolean[] selections;
	/**
	 * Sort direction per field: -1 none, 0 ascending, 1 descending.
	 */
	private short[] orders;
	/**
	 * Extra WHERE text appended after the qualifiers without parentheses; the DataView constructor
	 * fills it with join equalities and the view's condition formula.
	 */
	private String extraCondition;
	/**
	 * Custom 1-based position of each field in ORDER BY; -1 means no custom position.
	 */
	private int[] sortOrders;
	/**
	 * Custom 1-based position of each field in GROUP BY; -1 means no custom position.
	 */
	private int[] aggrOrders;

	/**
	 * WHERE fragments; toString wraps each in parentheses and joins them with AND.
	 */
	private LinkedList qualifiers;
	/**
	 * Holds exactly one FROM entry; setTable replaces the whole list each time.
	 */
	private LinkedList tables;
	/**
	 * HAVING fragments, joined the same way as qualifiers.
	 */
	private LinkedList havingConds;

	private boolean caseSensitive=true;
	private boolean msAccess;
	private boolean distinct=false;
	/**
	 * Output column names per field, from fixAliases; an empty or null entry means no alias.
	 */
	private String[] aliases = null;
	/**
	 * Maps a table alias to its real table name, taken from dvTables rows.
	 */
	private Hashtable tableAliasMap = new Hashtable();
	/**
	 * Each row holds the table name at index 0 and its alias at index 1.
	 */
	private String[][] dvTables;
	
	/**
	 * Aliases of the tables the query needs, in the order bfSearch found them, including tables
	 * that only connect others.
	 */
	private Vector tableList;
	/**
	 * Paths that searchHelper could not extend; bfSearch uses them to attach unreachable tables.
	 */
	private Vector deadendPaths;

	/**
	 * Same as the three-argument form with the DataView's condition formula appended.
	 */
	public SQLQuery(DataView dv, String[] attributes)
	{
		this(dv,attributes,true);
	}

	/**
	 * Delegating with an empty table creates the arrays with all defaults; the FROM entry is
	 * replaced further down.
	 */
	public SQLQuery(DataView dv, String[] attributes, boolean appendCondition)
	{
		this("",attributes);
		DataViewField[] dvFields = dv.getFields();
		String[] dvfAlias = new String[attributes.length];
		Hashtable dvColNameMap = new Hashtable();
		// Only plain column fields (not expressions) take part; each is keyed by "parent.colname",
		// or just colname when it has no parent, and maps to the field's alias.
		for(DataViewField dvField: dvFields){
			if(!dvField.isExp && !dvField.isDVExp && dvField.colname!=null){
				if(dvField.parentNames[0]!=null)
					dvColNameMap.put(dvField.parentNames[0]+"."+dvField.colname, dvField.alias);
				else
					dvColNameMap.put(dvField.colname, dvField.alias);
			}
		}
		if (dvFields != null)
		{
			// Each attribute is looked up as written, then by the part after its last dot:
			// "T1.Price" is tried first, then "Price". No match gives "", which expandSelections
			// treats as "no alias".
			for (int i=0; i < attributes.length; i++)
			{
				int lastDot = attributes[i].lastIndexOf('.');
				String colName = attributes[i];
				Object obj = dvColNameMap.get(colName);
				if(obj==null && lastDot>-1){
					colName = attributes[i].substring(lastDot+1);
					obj = dvColNameMap.get(colName);
				}
				if(obj!=null)
					dvfAlias[i] = (String)obj;
				else
					dvfAlias[i] = "";
			}
		}
		this.setAliases(dvfAlias);
		JoinProperty[]joins = dv.getJoins();
		dvTables = dv.getTables();
		if(dvTables!=null){
			// dvTable[1] is the alias and dvTable[0] the real name, so lookups go alias to name.
			for (String[] dvTable : dvTables) {
				tableAliasMap.put(dvTable[1],dvTable[0]);
			}
		}
		// Chooses the FROM form below; an empty join array counts as all inner, since nothing
		// fails the check.
		boolean allInnerJoins = allInnerJoins(joins);
		// getTableList pulls the prefixes before the dots; bfSearch then reduces them to one
		// connected ordering, adding the intermediate tables found through joins.
		tableList=getTableList(attributes);
		tableList = bfSearch(tableList, joins);
		// Any outer join needs real JOIN syntax, so the whole FROM becomes nested join text
		// limited to tableList.
		if((joins!=null) &&(joins.length >=1) && !allInnerJoins){
			this.setTable(toJoinString(this.tableAliasMap,joins,tableList));
		}
		else {
			String tableStr = "";
			if(tableList.size()>0) {
				// Remove duplicates but preserve alias
				for(int i=tableList.size()-1;i>0;i--) {
					String tableName = (String)tableList.elementAt(i);
					tableName = fixTableName(tableName);
					for(int j=i-1;j>=0;j--)
						if(tableList.elementAt(j).equals(tableName)){
							tableList.remove(j);
							break;
						}
				}
				for(int i=0;i<tableList.size();i++) {
					String tableAliasName = (String)tableList.elementAt(i);
					// The alias is resolved as written, then in fixed form, then with its brackets
					// stripped; an alias that cannot be resolved is reported on the console and
					// left out of FROM.
					String tableName = (String)this.tableAliasMap.get(tableAliasName);
					if(tableName==null)
						tableName = (String)this.tableAliasMap.get(fixTableName(tableAliasName));
					
					// retry with the brackets stripped from the alias
					if(tableName==null){
						String tmp = tableAliasName.replace('[', ' ');
						tmp = tmp.replace(']', ' ');
						tmp = tmp.trim();
						tableName = (String)this.tableAliasMap.get(tmp);
					}
					
					if(tableName==null){
						System.out.println("Table Alias not found: "+tableAliasName+"\nmapping="+this.tableAliasMap);
						continue;
					}
					
					tableName = fixTableName(tableName);
					
					String tableClause = tableName;
					// The alias is written after the real name when the view asks for a name
					// format or the two differ. For example, table "Orders" with alias "o" gives
					// "Orders o", while "Orders" aliased as itself with format 0 gives just
					// "Orders".
					if(dv.getTableNameFormat()>0 || !tableName.equals(tableAliasName)) {
						tableAliasName = fixTableName(tableAliasName);
						tableClause=tableClause+" "+tableAliasName;
					}
					if(i>0)
						tableClause=", "+tableClause;
					tableStr=tableStr + tableClause;
				}
				this.setTable(tableStr);
			}
			// With only inner joins, the joins become WHERE equalities, and only those whose two
			// tables are both in tableList are kept.
			if(allInnerJoins)
				this.setWhereCondition(toJoinConditions(joins,tableList));
		}
		// The formula first passes through updateCondition, which drops the terms that refer to
		// tables outside tableList.
		if (appendCondition)
			this.appendWhereCondition(dv.getConditionFormula());
	}


	/**
	 * Breadth-first search from the first distinct selected table: each round extends every path
	 * by one join neighbour and scores paths by how many selected tables they contain. It stops
	 * when a path contains them all or no path remains. Example: selected [A, C] with joins A-B
	 * and B-C goes [A], then [A,B], then [A,B,C], which scores 2 and is returned. selectedTables
	 * must be non-empty; a single table returns at once.
	 */
	private Vector bfSearch(Vector selectedTables, JoinProperty[]joins){
		
		Vector baseNodes=new Vector();
		for (int i = 0; i < selectedTables.size(); i++) {
			if(!baseNodes.contains(selectedTables.get(i)))
				baseNodes.add(selectedTables.get(i));
		}
		
		Vector bestPath=new Vector();
		bestPath.add(baseNodes.elementAt(0));
		Vector paths=new Vector();
		paths.add(bestPath);
		Vector childpaths=new Vector();
		int bestPathScore=1;
		deadendPaths=new Vector();
		// bestPath starts at score 1 because it already holds the first base node.
		while (paths.size()>0 && bestPathScore!=baseNodes.size()){
			// The loop also stops early once a path has covered every base node.
			for (int i = 0; i < paths.size() && bestPathScore<baseNodes.size(); i++) {
				Vector path=(Vector)paths.elementAt(i);
				int temp_score=0;
				// Count tables with-in paths.
				for (int j = 0; j <baseNodes.size(); j++) {
					String baseNode=(String)baseNodes.elementAt(j);
					if(contains(path,baseNode))
						temp_score++;
				}
				if(temp_score>bestPathScore){
					bestPathScore=temp_score;
					bestPath=path;
				}
				// Only incomplete paths are extended; searchHelper records the ones that cannot
				// grow in deadendPaths.
				if(temp_score<baseNodes.size()){
					Vector temp_children=searchHelper(path,joins);
					for (int j = 0; j < temp_children.size(); j++) {
						childpaths.add(temp_children.elementAt(j));
					}
				}
			}
			// When no path can grow, one missing table is grafted onto bestPath. If a dead-end
			// path reached it, that path's nodes up to and including the table are copied;
			// otherwise the table is appended bare, so disconnected tables still reach FROM.
			// Setting i to the size ends the scan after the first missing table.
			if(childpaths.size()==0 && bestPathScore!=baseNodes.size()){
				for (int i = 0; i < baseNodes.size(); i++) {
					String baseNode=(String)baseNodes.elementAt(i);
					if(!contains(bestPath,baseNode)){
						boolean found=false;
						for (int j = 0; j < deadendPaths.size(); j++) {
							Vector deadendPath=(Vector)deadendPaths.get(j);
							if(contains(deadendPath,baseNode)){
								found=true;
								for (int k = 0; k < deadendPath.size(); k++) {
									String deadendPathNode=(String)deadendPath.get(k);
									if(!contains(bestPath,deadendPathNode))
										bestPath.add(deadendPathNode);
									if(deadendPathNode.equals(baseNode))
										break;
								}
								bestPathScore++;
								// bestPath is changed in place and queued again, so the next round
								// re-scores it and explores from its new last node.
								childpaths.add(bestPath);
			    	        	i=baseNodes.size();
							}
						}
						if(!found){
							bestPath.add(baseNodes.elementAt(i));
							bestPathScore++;
							childpaths.add(bestPath);
			    	        i=baseNodes.size();
						}
							
					}
				}
			}
			paths=childpaths;
			childpaths=new Vector();
		}

		Vector results = new Vector();
		for (int i = 0; i < bestPath.size(); i++) {
			results.add(bestPath.elementAt(i));
		}
		return results;
	}
	/**
	 * Treats bracketed and plain forms as the same name: "[My T]" matches an entry "My T", and "My
	 * T" matches "[My T]".
	 */
	private boolean contains(Vector v, String n){
		return (v.contains(n) || v.contains(n.replaceAll("\\[","").replaceAll("\\]", "")) || v.contains("["+n+"]"));
	}
	/**
	 * Makes one copied child path per neighbour of the path's last node that is not already on the
	 * path, in plain or bracketed form. A path with no such neighbour is recorded as a dead end.
	 */
	private Vector searchHelper(Vector path, JoinProperty[]joins){
		Vector neighbors=getNeighbors((String)path.elementAt(path.size()-1), joins);
		for (int i = neighbors.size()-1; i >= 0; i--) {
			String neighbor=(String)neighbors.elementAt(i);
			if(path.contains(neighbor)||path.contains("["+neighbor+"]"))
				neighbors.removeElementAt(i);
		}
		Vector ret = new Vector();
		for (int i = 0; i < neighbors.size(); i++) {
			Vector childpath = new Vector();
			for (int j = 0; j < path.size(); j++) {
				childpath.add(path.elementAt(j));
			}
			childpath.add(neighbors.elementAt(i));
			ret.add(childpath);
		}
		if(ret.size()==0)
			deadendPaths.add(path);
		return ret;
	}
	/**
	 * Every join touching the node contributes the table on its other side, with bracket variants
	 * matched either way; several joins between the same pair give repeated neighbours.
	 */
	private Vector getNeighbors(String node,JoinProperty[] joinProperties){
		Vector ret= new Vector();
		for (JoinProperty join : joinProperties) {
			if(node.equals(join.tableName1)||("["+node+"]").equals(join.tableName1)||node.equals("["+join.tableName1+"]"))
				ret.add(join.tableName2);
			else if(node.equals(join.tableName2)||("["+node+"]").equals(join.tableName2)||node.equals("["+join.tableName2+"]"))
				ret.add(join.tableName1);
		}
		return ret;
	}


	/**
	 * Constructor that used the first argument to determine which table(s) to
	 * query.
	 */
	public SQLQuery(String table, String[] attributes)
	{
		this(table, attributes, false);
	}
	
	/**
	 * Constructor that used the first argument to determine which table(s) to
	 * query.
	 */
	public SQLQuery(String table, String[] attributes, boolean msAccess)
	{
		// All per-field arrays are sized from attributes, so every index passed to a setter must
		// be below attributes.length.
		fields=new String[attributes.length];
		aggregations=new String[attributes.length];
		selections=new boolean[attributes.length];
		orders=new short[attributes.length];
		sortOrders=new int[attributes.length];
		aggrOrders=new int[attributes.length];
		this.msAccess = msAccess;
		
		// fields is a new array, so trimming in setCondition does not touch the caller's array.
		System.arraycopy(attributes, 0, fields, 0, fields.length);
		
		// Defaults: hidden, no aggregation, no direction, and no custom sort or group position.
		for (int i=0; i < selections.length; i++)
		{
			aggregations[i]=null;
			selections[i]=false;
			orders[i]=-1;
			sortOrders[i]=-1;
			aggrOrders[i]=-1;
		}
		qualifiers=new LinkedList();
		havingConds = new LinkedList();
		setTable(table);
	}
	
	/**
	 * Constructor that used the first argument to determine which table(s) to
	 * query.
	 */
	public SQLQuery(String table, String[] attributes, boolean msAccess, boolean caseSensitive)
	{
		// Case sensitivity controls whether the character comparison setters wrap the column in
		// upper() and upper-case the pattern.
		this(table, attributes, msAccess);
		setCaseSensitive(caseSensitive);
	}

	/**
	 * Sets the aliases, stripped of table prefixes and made unique.
	 */
	public void setAliases( String[] aliases ) {
		// See fixAliases for how entries are shortened and made unique; every entry must be
		// non-null.
		this.aliases = fixAliases(aliases);
	}

	/**
	 * Returns an array of field names currently selected for this query.
	 */
	public String[] getFields(){
		return fields;
	}
	
	/**
	 * Recovers [name, alias] rows from the FROM text: join keywords and ON become commas, the text
	 * is split on ",=()", and each token is matched case-insensitively against a row's name, its
	 * alias, or "name alias". Column references such as "o.id" match nothing. With no table text
	 * or no DataView tables, an empty array is returned.
	 */
	public String[][] getTables() {
		if (tables.size() == 0 || tables.get(0)==null || dvTables == null) {
			return new String[0][0];
		}
		Vector tablesVec = new Vector();
		for(int i=0;i<tables.size();i++){
			String queryTables = (String)tables.get(i);
			queryTables = queryTables.replaceAll(" LEFT OUTER JOIN ", ",");
			queryTables = queryTables.replaceAll(" RIGHT OUTER JOIN ", ",");
			queryTables = queryTables.replaceAll(" INNER JOIN ", ",");
			queryTables = queryTables.replaceAll(" ON ", ",");
			StringTokenizer st = new StringTokenizer(queryTables, ",=()");
			while (st.hasMoreTokens()) {
				String token = st.nextToken().trim();
				for (String[] dvTable : dvTables) {
					if (token.equalsIgnoreCase(dvTable[0]) || token.equalsIgnoreCase(dvTable[1]) || token.equalsIgnoreCase(dvTable[0] + " " + fixTableName(dvTable[1]))) {
						tablesVec.add(dvTable);
					}
				}
			}
		}
		String[][] result = new String[tablesVec.size()][2];
		for(int i=0; i<tablesVec.size(); i++) {
			result[i][0] = ((String[])tablesVec.get(i))[0];
			result[i][1] = ((String[])tablesVec.get(i))[1];
		}
		return result;
	}

	public void setDistinct(boolean state) {
		distinct=state;
	}

	/**
	 * With no driver, getTableWrapChar returns "", and every string starts and ends with "", so
	 * the name comes back unchanged.
	 */
	public static String fixTableName(String tableName) {
		return fixTableName(tableName, null);
	}

	/**
	 * Only names containing a space are wrapped, and a quote already present on either side is not
	 * doubled. For example, "Order Lines" with a driver whose code is 1 becomes "[Order Lines]";
	 * "Orders" is always returned as is.
	 */
	public static String fixTableName(String tableName, String driverNameOrDbName) {
		if (tableName==null) return null;
		if(tableName.indexOf(' ')!=-1) {
			String result = tableName;
			String leftChar = getTableWrapChar(driverNameOrDbName, true);
			String rightChar = getTableWrapChar(driverNameOrDbName, false);
			if(!result.startsWith(leftChar))
				result = leftChar+result;
			if(!result.endsWith(rightChar))
				result += rightChar;
			return result;
		}
		return tableName;
	}

	/**
	 * The database code comes from QueryBuilder.mapDatabaseType; when that gives 0, a fixed table
	 * of driver class names is tried. The code picks a bracket pair, a double quote, a backtick or
	 * a single quote, and any other code gets "".
	 */
	public static String getTableWrapChar(String driverNameOrDbName, boolean left) {
		int dbType = driverNameOrDbName != null ? QueryBuilder.mapDatabaseType(driverNameOrDbName) : 0;
		if(dbType==0 && driverNameOrDbName!=null) {
			switch(driverNameOrDbName) {
			case "sun.jdbc.odbc.JdbcOdbcDriver":dbType=1; break;
			case "org.postgresql.Driver":dbType=6; break;
			case "com.mysql.jdbc.Driver":dbType=5; break;
			case "com.microsoft.sqlserver.jdbc.SQLServerDriver":dbType=3; break;
			case "oracle.jdbc.driver.OracleDriver":dbType=2; break;
			}
		}
		switch(dbType) {
		case 1:
			return left?"[":"]";
		case 2: case 3: case 8: case 9:
			return "\"";
		case 5: case 10:
			return "`";
		case 6:
			return "'";
		default: return "";
		}
	}

	/**
	 * Clause order is SELECT, FROM, WHERE, GROUP BY, HAVING, ORDER BY. FROM is omitted when the
	 * table text is empty. extraCondition follows the qualifiers with AND, so qualifiers ["a > 1"]
	 * and extra "x=y" give "WHERE (a > 1) AND x=y".
	 */
	@Override
	public String toString()
	{
		String result=SELECT + (distinct ? " "+DISTINCT+" " : "") + " " + expandSelections() + " ";
		String from = expandStringArray(tables);
		if (from != null && from.length() > 0)
			result = result + FROM + " " + from;
		if (qualifiers.size() > 0) {
			result=result.concat(" " + WHERE + " " + expandStringAndArray(qualifiers));
			if (extraCondition != null && extraCondition.length()>0)
				result += " AND " + extraCondition;
		}
		else if (extraCondition != null && extraCondition.length()>0)
			result=result.concat(" " + WHERE + " " + extraCondition);

		// constructGroupBy returns "" when no field is aggregated; it may also replace a null
		// aggrOrders with an all -1 array.
		String groupBy = constructGroupBy();
		
		if (!groupBy.equals(""))
			result = result.concat(" " + groupBy);
		if(havingConds!=null && havingConds.size() >0)
			result = result.concat(" " + HAVING + " " + expandStringAndArray(havingConds));

		String orderBy = constructOrderBy();

		if (!orderBy.equals(""))
		{
			result=result.concat(" " + orderBy);
		}
		return result;
	}
	/**
	 * Sets the table to be queried; wrapped in brackets in MS Access mode.
	 */	
	public void setTable(String table)
	{
		tables=new LinkedList();
		if(msAccess)
			tables.add('[' +table+ ']');
		else 
			tables.add(table);

	}
	/**
	 * Enables the field at the specified index.
	 */
	public void setVisible(int index)
	{
		// Fields whose text is empty can never become visible.
		if (!fields[index].equals(""))
			selections[index]=true;
	}
	/**
	 * Sets the ascending sort order for the field at the specified index.
	 */
	public void setAscending(int index)
	{
		// Read by constructOrderBy; the direction only has effect when the field is visible.
		orders[index]=0;
	}

	/**
	 * Sets the descending sort order for the field at the specified index.
	 */
	public void setDescending(int index)
	{
		orders[index]=1;
	}

	/**
	 * Sets the SUM computation for the field at the specified index.
	 */
	public void setSum(int index)
	{
		// Aggregation names are written verbatim into the SELECT list as FUNC(field) and also
		// trigger GROUP BY of the visible non-aggregated fields.
		aggregations[index]="SUM";
	}

	/**
	 * Sets the AVERAGE computation for the field at the specified index.
	 */
	public void setAve(int index)
	{
		aggregations[index]="AVG";
	}
	
	/**
	 * Sets the COUNT computation for the field at the specified index.
	 * 
	 */
	public void setCount(int index)
	{
		aggregations[index]="COUNT";
	}
	
	/**
	 * Sets the MAXIMUM computation for the field at the specified index.
	 */
	public void setMax(int index)
	{
		aggregations[index]="MAX";
	}
	
	/**
	 * Sets the MINIMUM computation for the field at the specified index.
	 */
	public void setMin(int index)
	{
		aggregations[index]="MIN";
	}
	
	/**
	 *Sets the standard deviation for the field at the specified index
	 */
	public void setStdDev(int index)
	{
		aggregations[index]="STDDEV";
	}
	
	/**
	 *Sets the variance for the field at the specified index
	 */
	public void setVar(int index)
	{
		aggregations[index]="VARIANCE";
	}
	
	/**
	 * Sets the FIRST aggregation for the field at the specified index
	 */
	public void setFirst(int index)
	{
		aggregations[index]="FIRST";
	}
	
	/**
	 * Sets the LAST aggregation for the field at the specified index
	 */
	public void setLast(int index)
	{
		aggregations[index]="LAST";
	}
	
	/**
	 * Sets the "LIKE" qualifier for the field at the specified index,
	 * using a pattern value.
	 */
	public void setLike(int index, String pattern)
	{
		// In case-insensitive mode, the pattern is quoted by fixSingleQuote and then upper-cased:
		// abc% becomes 'abc%' and then 'ABC%', giving upper(name) LIKE 'ABC%'.
		if ( !this.caseSensitive )
			qualifiers.add("upper("+fields[index]+") LIKE "+ toAlphaUpperCase(fixSingleQuote(pattern)));
		else
			qualifiers.add(fields[index]+" LIKE "+fixSingleQuote(pattern));
	}

	/**
	 * Sets the "NOT LIKE" qualifier for the field at the specified index,
	 * using a pattern value.
	 */
	public void setNotLike(int index, String pattern)
	{
		if ( !this.caseSensitive )
			qualifiers.add("upper("+fields[index]+") NOT LIKE "+ toAlphaUpperCase(fixSingleQuote(pattern)));
		else
			qualifiers.add(fields[index]+" NOT LIKE "+fixSingleQuote(pattern));
	}
	
	/**
	 * Sets the "IS NULL" qualifier for the field at the specified index.
	 * 
	 */
	public void setIsNull(int index)
	{
		// Each setter appends a separate qualifier, so conditions on the same field accumulate and
		// are ANDed.
		qualifiers.add(fields[index]+" IS NULL");
	}
	
	/**
	 * Sets the "IS NOT NULL" qualifier for the field at the specified index.
	 * 
	 */
	public void setIsNotNull(int index)
	{
		qualifiers.add(fields[index]+" IS NOT NULL");
	}

	/**
	 * Sets the "=" qualifier for the field at the specified index using a
	 * pattern value.
	 */
	public void setEqual(int index, String pattern)
	{
		// The pattern is inserted as given, so the caller supplies any quoting; the setChar
		// variants add quotes through fixSingleQuote.
		qualifiers.add(fields[index]+" = " +pattern);
	}

	/**
	 * Sets the "<>" qualifier for the field at the specified index using a
	 * pattern value.
	 */
	public void setNotEqual(int index, String pattern)
	{
		qualifiers.add(fields[index]+" <> "+pattern);
	}

	/**
	 * Sets the "=" qualifier for the field at the specified index using a
	 * pattern value.
	 */
	public void setCharEqual(int index, String pattern)
	{
		if ( !this.caseSensitive )
			qualifiers.add("upper("+fields[index]+") = " + toAlphaUpperCase(fixSingleQuote(pattern)));
		else
			qualifiers.add(fields[index]+" = "+fixSingleQuote(pattern));
	}

	/**
	 * Sets the "<>" qualifier for the field at the specified index using a
	 * pattern value.
	 */
	public void setCharNotEqual(int index, String pattern)
	{
		if ( !this.caseSensitive )
			qualifiers.add("upper("+fields[index]+") <> "+ toAlphaUpperCase(fixSingleQuote(pattern)));
		else
			qualifiers.add(fields[index]+" <> "+fixSingleQuote(pattern));
	}

	/**
	 * Sets the "> " qualifier for the field at the specified index using a
	 * pattern value.
	 */
	public void setGreaterThan(int index, String pattern)
	{
		qualifiers.add(fields[index]+" > "+pattern);
	}

	/**
	 * Sets the ">=" qualifier for the field at the specified index using a
	 * pattern value.
	 * 
	 */
	public void setGreaterThanOrEq(int index, String pattern)
	{
		qualifiers.add(fields[index]+" >= "+pattern);
	}

	/**
	 * Sets the "< " qualifier for the field at the specified index using a
	 * pattern value.
	 */
	public void setLessThan(int index, String pattern)
	{
		qualifiers.add(fields[index]+" < "+pattern);
	}

	/**
	 * Sets the "<=" qualifier for the field at the specified index using a
	 * pattern value.
	 */
	public void setLessThanOrEq(int index, String pattern)
	{
		qualifiers.add(fields[index]+" <= "+pattern);
	}

	/**
	 * Sets the "IN" qualifier for the field at the specified index.
	 * 
	 */
	public void setIn(int index, String pattern)
	{
		// The pattern goes inside the parentheses unchanged, so it must already be a
		// comma-separated list of literals.
		qualifiers.add(fields[index]+ " IN (" + pattern + ")" );
	}

	/**
	 * Sets the "NOT IN" qualifier for the field at the specified index.
	 * 
	 */
	public void setNotIn(int index, String pattern)
	{
		qualifiers.add(fields[index]+ " NOT IN (" + pattern + ")" );
	}
	
	/**
	 * Sets the "IN" qualifier for the Character field at the specified index.
	 * 
	 */
	public void setCharIn(int index, String pattern)
	{
		// fixSingleQuote quotes each comma-separated value: "a, b" becomes "'a', 'b'", then IN
		// ('a', 'b').
		if ( !this.caseSensitive )
			qualifiers.add("upper("+fields[index]+ ") IN (" + toAlphaUpperCase(fixSingleQuote(pattern)) + ")" );
		else
			qualifiers.add(fields[index]+ " IN (" + fixSingleQuote(pattern) + ")" );
	}

	/**
	 * Sets the "NOT IN" qualifier for the Character field at the specified index.
	 * 
	 */
	public void setCharNotIn(int index, String pattern)
	{
		if ( !this.caseSensitive )
			qualifiers.add("upper("+fields[index]+") NOT IN (" + toAlphaUpperCase(fixSingleQuote(pattern)) + ")" );
		else	
			qualifiers.add(fields[index]+ " NOT IN (" + fixSingleQuote(pattern) + ")" );
	}

	/**
	 * Sets the "TRUE" qualifier for the field at the specified index
	 */
	public void setIsTrue(int index)
	{
		qualifiers.add(fields[index] + " = TRUE");
	}
	
	/**
	 * Sets the "FALSE" qualifier for the field at the specified index
	 */
	public void setIsFalse(int index)
	{
		qualifiers.add(fields[index] + " = FALSE");
	}
	
	/**
	 * Sets the "BIT 0" qualifer for the field at the specificed index
	 */
	public void setIsBit0(int index)
	{
		qualifiers.add(fields[index] + " = 0");
	}
	
	/**
	 * Sets the "BIT 1" qualifer for the field at the specificed index
	 */
	public void setIsBit1(int index)
	{
		qualifiers.add(fields[index] + " = 1");
	}
	
	/**
	 * Sets the alternate qualifier for the field at the specified index.
	 * The condition may start with the field itself, with an operator,
	 * or be a complete expression.
	 */
	public void setCondition(int index, String condition)
	{
		// Null or blank conditions add nothing.
		if ( condition == null ) return;
		condition = condition.trim();
		if ( condition.length()==0 ) return;

		// a leading ':' is turned into an equality
		if(condition.charAt(0)==':')
			condition = "= "+condition;
		
		// The trimmed text is stored back, so the SELECT list also uses the trimmed field.
		fields[index] = fields[index].trim(); // e.g. " a as aa" => "a as aa"
		int asLoc = fields[index].toUpperCase().indexOf(" AS ");
		// A condition that repeats the field text is used as is, except that an "AS alias" part is
		// removed. For example, field "a as xyz" with condition "a as xyz=3" gives "a=3".
		if(condition.startsWith(fields[index])) {
			// e.g. {a=x} or {a as xyz=3}
			if(asLoc <= 0)
				qualifiers.add(condition);
			else // e.g. {a as xyz=3}
				qualifiers.add(condition.substring(0, asLoc) + condition.substring(fields[index].length()));
		}
		else if(startWithOperator(condition)){
			if(asLoc <= 0) {
				String aggrField = aggregations!=null && aggregations[index]!=null ?
						aggregations[index]+"("+fields[index]+")" : fields[index];
				qualifiers.add(aggrField + " " + condition);
			}
			else {
				// e.g. {a as xyz=3}
				String formulaName = fields[index].substring(0, asLoc);
				qualifiers.add(formulaName + " " + condition);
			}
		}
		else {
			// remove all {} in condition
			condition = condition.replaceAll("[\\{\\}]", "");
			// use the table names as they appear in the table list
			for(int i=0;i<tableList.size();i++) {
				String tableName = (String)tableList.elementAt(i);
				String tn = tableName.replaceAll("[\\[\\]]","");
				if(condition.indexOf(tn+".")>=0)
					condition = condition.replace(tn+".",tableName+".");
			}
			
			qualifiers.add(condition);
		}
	}

	/**
	 * Sets the alternate having-qualifier for the field at the specified index.
	 */
	public void setHavingCondition(int index, String condition) {
		if ( condition == null ) return;
		condition = condition.trim();
		if ( condition.length()==0 ) return;

		// a leading ':' is turned into an equality
		if(condition.charAt(0)==':')
			condition = "= "+condition;

		String aggrField = fields[index].trim();
		int asloc = aggrField.toUpperCase().indexOf(" AS ");
		if(asloc>0)
			aggrField = aggrField.substring(0,asloc);

		wrapConditionWithAggregation(index, condition, aggrField);
	}

	/**
	 * A condition that already starts with the aggregation name, or that starts with no operator,
	 * is used unchanged. Otherwise the wrapped field goes in front: SUM, field "amt" and "> 100"
	 * give "SUM(amt) > 100".
	 */
	private void wrapConditionWithAggregation(int index, String condition, String aggrField)
	{
		aggrField = aggregations[index]+"("+aggrField+")";
		if(condition.startsWith(aggregations[index]) || !startWithOperator(condition))
			havingConds.add(condition);
		else
			havingConds.add(aggrField + " " + condition);
	}
	
	/**
	 * Sets the extra condition for the datarow set
	 */
	public void setWhereCondition(String condition){
		this.extraCondition = condition;
	}
	
	/**
	 * Append the condition at the end of existing query string 
	 */	
	public void appendWhereCondition(String condition){
		// A condition that filters down to nothing (null from updateCondition) leaves the existing
		// text unchanged; otherwise it is ANDed in parentheses, or becomes the whole extra
		// condition.
		if(condition==null || condition.trim().length()==0) return ;
		
		condition = updateCondition(condition);
		
		if(this.extraCondition!=null && this.extraCondition.length()!=0)
		{
			if(condition!=null)
				this.extraCondition += " AND ("+condition+")";
		}
		else	{
			this.extraCondition = condition;
		}
		
	}
	/**
	 * Keeps only the runs of terms that refer to tables in tableList. Each pair from
	 * QueryBuilder.getStringTokenizer is swapped (key[1] to key[0]) before splitting and back
	 * afterwards. For example, if the split yields "A.x = 1", " AND ", "B.y = 2" and tableList is
	 * [A], the result is "A.x = 1 " after the dangling AND is removed. It returns null when
	 * nothing is left.
	 */
	public String updateCondition(String con)
	{
		Vector strKeys = QueryBuilder.getStringTokenizer(con);
		for(int i=0;i<strKeys.size();i++){
			String[] key = (String[])strKeys.elementAt(i);
			con = QbUtil.replace(con,key[1],key[0]);
		}
			
		Vector condVec = new Vector();
		QueryBuilder.andOrTokenizer(con,condVec);
		
		String str = "";
		String res = "";
		String tmp;
		boolean betweenOp = false;
		boolean add = true;
		for(int i=0;i<condVec.size();i++){
			tmp = (String)condVec.elementAt(i);
			// A BETWEEN term is joined with the next token that holds " AND ", so the BETWEEN's
			// own AND is not taken as a connector.
			if((" "+tmp).toUpperCase().indexOf(" BETWEEN ")>=0){
				str += tmp;
				betweenOp = true;
			}
			else if(betweenOp && tmp.toUpperCase().indexOf(" AND ")>=0){
				str += tmp;
				betweenOp = false;
			}
			else if(!betweenOp && checkAndOr(tmp)){
				String cond = str.trim();
				if(cond!=null && !cond.equals(""))
					res += cond + tmp;
				str = "";
				add = true;
			}
			else if(add && isTableIncluded(tmp))
				str += tmp;
			else {
				add = false;
				str = "";
			}
		}
		if(!str.equals("")) {
			String cond = str;
			if(cond!=null)
				res += cond;
		}
		// After dropping terms, the text may start or end with a bare AND or OR, which these steps
		// remove.
		if(res.trim().toUpperCase().startsWith("AND")){
			res = res.trim().substring(3);
		}
		if(res.trim().toUpperCase().matches("(?s).*\\sAND")){
			res = res.trim().substring(0,res.trim().length()-3);
		}
		if(res.trim().toUpperCase().startsWith("OR")){
			res = res.trim().substring(2);
		}
		if(res.trim().toUpperCase().matches("(?s).*\\sOR")){
			res = res.trim().substring(0,res.trim().length()-2);
		}
		// Dropped terms can leave unmatched parentheses.
		res=balanceParentheses(res);
		for(int i=0;i<strKeys.size();i++){
			String[] key = (String[])strKeys.elementAt(i);
			res = QbUtil.replace(res,key[0],key[1]);
		}
		
		if(res==null || res.trim().equalsIgnoreCase("null") || res.trim().equals(""))
			return null;
		
		return res;	
	}
	
	/**
	 * Drops each ')' that has no open partner, then deletes each unmatched '(' by the output
	 * position it was recorded at. Deleting from the last position backwards keeps the earlier
	 * positions valid. "(a=1" gives "a=1", "a=1)" gives "a=1", and "((a)" gives "(a)".
	 */
	private String balanceParentheses(String str){
		StringBuffer sb = new StringBuffer();
		int parCt=0;
		Vector openPar = new Vector();
		for(int i=0;i<str.length();i++){
			boolean append=true;
			if(str.charAt(i)=='('){
				parCt++;
				// position in the output buffer
				openPar.add(sb.length());
			}
			else if(str.charAt(i)==')'){
				if(parCt==0)
					append=false;
				else{
					parCt--;
					openPar.remove(openPar.size()-1);
				}
			}
			if(append)
				sb.append(str.charAt(i));
		}
		if(parCt>0){
			for(int i=openPar.size()-1;i>=0;i--){
				sb.deleteCharAt((Integer)openPar.get(i));
			}
		}
		return sb.toString();
	}
	
	private boolean checkAndOr(String token){
		// The whole token must be exactly one whitespace character, AND or OR, and one whitespace
		// character, such as " AND ".
		if(token.toUpperCase().matches("\\sAND\\s")||token.toUpperCase().matches("\\sOR\\s")) 
			return true;
		return false;
	}
	
	/**
	 * Check if the var exists in join table list
	 * @param token
	 * @return  var exists in join table list
	 */
	private boolean isTableIncluded(String token){
		// tableList entries with brackets removed, each preceded by a space and followed by a
		// comma or a space, so whole names can be matched.
		String tables = " "+getTableNameList().replaceAll("\\[","").replaceAll("\\]","")+" ";
		
		int dot = token.indexOf('.');
		// A term with no dot names no table and is always kept.
		if(dot==-1) return true;
	
		String table = token.substring(0,dot);
		table = table.replace('(',' ');
		table = table.replace(')',' ');
		table = table.replace('[',' ');
		table = table.replace(']',' ');
		table = table.trim();
		
		// A numeric prefix, such as "3" from "3.5", is a number rather than a table, so the term
		// is kept.
		try{
			Integer.parseInt(table);
			return true;
		}
		catch(Exception e){
			if(tables.toUpperCase().indexOf(" "+table.toUpperCase()+",")>-1)
				return true;
			if(tables.toUpperCase().indexOf(" "+table.toUpperCase()+" ")>-1)
				return true;
			return false;
		}
	}

	/**
	 * tableList must hold at least one entry, since the last two characters are always removed.
	 */
	private String getTableNameList(){
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<tableList.size();i++){
			sb.append(tableList.get(i)).append(", ");
		}
		sb.delete(sb.length()-2,sb.length());
		return sb.toString();
	}
		
	/**
	 * Sets the custom sort order, i.e. the position of each field
	 * (1st, 2nd, 3rd ...) in the sort order.
	 */
	public void setCustomSortOrder ( int[] sortOrders ) {
		// The array is stored, not copied; its length must not exceed the field count. null makes
		// the next toString use no custom order.
		this.sortOrders = sortOrders;	
	}
	
	public void setCustomAggrOrder ( int[] aggrOrders ) {
		this.aggrOrders = aggrOrders;	
	}
	
	/**
	 * Enables the case-sensitive searching option.
	 */
	private void setCaseSensitive(boolean state) {
		this.caseSensitive=state;
	}

	/**
	 * Builds the column list from visible fields in field order. A non-aggregated field gets AS
	 * "alias" unless it already contains " AS ". An aggregated field is named by its alias, else
	 * by its own AS name without quotes, else by its text, with everything up to the last dot
	 * dropped. So "t.price" with SUM gives SUM(t.price) AS "price", and t.qty as "Q" with COUNT
	 * gives COUNT(t.qty) AS "Q".
	 */
	private String expandSelections()
	{
		String result="", selection, rename, asAlias;
		boolean isFirst=true;
		for (int i=0; i < selections.length; i++) {
			if (selections[i])
			{
				rename = null;
				if ( aliases != null && aliases.length > i && aliases[i] != null && !aliases[i].trim().equals("") ) { 
					rename = aliases [ i ]; 
				} 
				if (aggregations[i]==null) {
					if(rename != null && fields[i].indexOf(" AS ") == -1)
						selection = fields[i] + " AS \"" + rename + "\"";
					else
						selection = fields[i];
				}
				else {
					if(rename==null){
						int asLoc = fields[i].toUpperCase().indexOf(" AS ");
						if(asLoc > 0){
							asAlias = fields[i].substring(asLoc+4);
							if(asAlias.indexOf('"')>=0) asAlias = asAlias.replace('"',' ').trim();
							rename = asAlias;
						}
						else
							rename = fields[i];
					}
					// Removes every dotted prefix, so "s.t.col" becomes "col".
					while(rename.indexOf('.')!=-1) {
						rename = rename.substring(rename.indexOf('.')+1,rename.length());
					}
					
					int asLoc = fields[i].toUpperCase().lastIndexOf(" AS ");
					// The field's AS part is left out of the aggregate argument, and the name is
					// reduced to what follows its last " AS ".
					if(asLoc>0){	// agg(exp) as col2
						String tempField = fields[i].substring(0,asLoc).trim();
						asLoc = rename.toUpperCase().lastIndexOf(" AS ");
						if(asLoc>0)
							rename = rename.substring(asLoc+4).trim();
						selection = aggregations[i]+"("+tempField+") AS \""+rename+"\"";
					}
					else	// agg(exp)
						selection=aggregations[i].concat("("+fields[i]+") AS \""+rename+"\"");
				}
				if (isFirst)
				{
					result=result.concat(selection);
					isFirst=false;
				}
				else
					result=result.concat(", "+selection);
			}
		}
		return result;
	}

	/**
	 * Returns "" unless some field is aggregated; otherwise it groups every visible non-aggregated
	 * field, with its AS part removed. Fields with a positive aggrOrders position come first, in
	 * that order, and the rest follow in field order. For example, fields [region, month, amount]
	 * with amount SUM, all visible, and aggrOrders [-1,1,-1] give "GROUP BY month, region".
	 */
	private String constructGroupBy() {
		String result=new String();
		boolean hasAggregation = false;
		boolean needGroupBy[] = new boolean[selections.length];
		
		/* decide which columns should be grouped by */
		for(int i=0;i<aggregations.length;i++) {
			if (aggregations[i] == null || aggregations[i].equals("")) {
				if(selections[i]) {
					needGroupBy[i] = true;
				}
			}
			else { // has aggregation
				needGroupBy[i] = false;
				if(!hasAggregation){
					hasAggregation=true;
				}
			}
		}
		if (!hasAggregation)
			return "";
		
		Hashtable custOrderMap = new Hashtable(); /* custOrderMap< custom sort index(1st, 2nd, 3rd etc) , field > */
		Hashtable fieldIndexMap = new Hashtable();
		int maxAggrOrder = -1;
		
		// A null array is replaced and kept for later calls, so every entry counts as having no
		// custom position.
		if (aggrOrders == null)
		{
			aggrOrders = new int[aggregations.length];
			for (int i=0; i<aggrOrders.length; i++)
			{
				aggrOrders[i] = -1;
			}
		}
		else {
			for (int i=0; i<aggrOrders.length; i++) {
				if(aggrOrders[i]>0) {
					// Keys are positions and field texts, so a repeated position or repeated field
					// text keeps the last index that used it.
					custOrderMap.put(aggrOrders[i],fields[i]);
				}
				if(aggrOrders[i]>maxAggrOrder)
					maxAggrOrder = aggrOrders[i];
				fieldIndexMap.put(fields[i],i);
			}
		}
			
		Vector fieldNameList = new Vector(10);
		for(int i=1;i<=maxAggrOrder;i++) {
			String aliasTemp = (String)custOrderMap.get(i);
			if(aliasTemp!=null) {
				int fieldsIndex = (Integer)fieldIndexMap.get(aliasTemp);
				// Hidden or aggregated fields are skipped even when they have a custom position.
				if(needGroupBy[fieldsIndex]) {
					int asLoc = aliasTemp.toLowerCase().indexOf(" as ");
					if(asLoc>0){
						aliasTemp = aliasTemp.substring(0,asLoc);
					}
					fieldNameList.add(aliasTemp);
				}
			}
		}
		for (int i=0; i<aggrOrders.length; i++) {
			if (aggrOrders[i] <= 0 && needGroupBy[i]){
				String aliasTemp = fields[i];
				int asLoc = aliasTemp.toLowerCase().indexOf(" as ");
				if(asLoc>0){
					aliasTemp = fields[i].substring(0,asLoc);
				}
				fieldNameList.add(aliasTemp);
			}
		}
		if(fieldNameList.size() > 0)
			result = (String)fieldNameList.elementAt(0);
		for(int i=1;i<fieldNameList.size();i++)
			result += ", "+fieldNameList.elementAt(i);
		// With a single field, that field is the aggregated one, so nothing is grouped and ""
		// results.
		return aggregations!=null && aggregations.length>1 && fieldNameList.size() > 0 ? "GROUP BY".concat(" ".concat(result)) : result;
	}

	/**
	 * Emits positional ORDER BY, using 1-based positions among the visible columns, not field
	 * indexes. Fields with a custom position come first, in that order, then visible fields with
	 * direction but sortOrders of -1, in field order. For example, fields [a hidden, b, c] with
	 * orders [-1,1,0] and sortOrders [-1,-1,1] give "ORDER BY 2 ASC, 1 DESC".
	 */
	private String constructOrderBy() {
		String result=new String();
		Hashtable custOrderMap = new Hashtable(); /* custOrderMap< custom sort index(1st, 2nd, 3rd etc) , column index > */
		int maxSortOrder = -1;
		Vector clauseList = new Vector();

		if (sortOrders == null)
		{
			sortOrders = new int[fields.length];
			for (int i=0; i<sortOrders.length; i++)
			{
				sortOrders[i] = -1;
			}
		}
		else {
			for (int i=0; i<sortOrders.length; i++) {
				if(sortOrders[i]>0) {
					custOrderMap.put(sortOrders[i],i);
				}
				if(sortOrders[i]>maxSortOrder)
					maxSortOrder = sortOrders[i];
			}			
		}
		Hashtable sortOrderVisibleMap = new Hashtable();
		Vector noOrderSortList = new Vector();

		// Hidden fields take no column position and are never sorted.
		int visibleColIndex = 0;
		for(int i=0;i<sortOrders.length;i++) {
			if(selections[i]) {
				sortOrderVisibleMap.put(i,visibleColIndex);
				if(sortOrders[i]==-1 && orders[i]>=0) {
					String orderStr = (orders[i]==0) ? " ASC" : " DESC";
					noOrderSortList.add(((visibleColIndex+1))+orderStr);
				}
				visibleColIndex++;
			}
		}

		for(int i=1;i<=maxSortOrder;i++) {
			Object idxObj = custOrderMap.get(i);
			if(idxObj!=null) {
				int fieldIndex = ((Integer)idxObj).intValue();
				idxObj = sortOrderVisibleMap.get(fieldIndex);
				if(idxObj!=null) {
					int fieldOrderIndex = ((Integer)idxObj).intValue();
					// A custom position without a direction adds nothing.
					if(orders[fieldIndex] == -1)
						continue;
					else if(orders[fieldIndex] == 0)
						clauseList.add((fieldOrderIndex+1)+" ASC");
					else
						clauseList.add((fieldOrderIndex+1)+" DESC");
				}
			}
		}
		for(int i=0;i<noOrderSortList.size();i++) {
			clauseList.add(noOrderSortList.elementAt(i));
		}
		if(clauseList.size()==0)
			return "";

		result = (String)clauseList.elementAt(0);
		for(int i=1;i<clauseList.size();i++)
			result += ", "+clauseList.elementAt(i);

		return ORDER_BY.concat(" ".concat(result));
	}

	/**
	 * Returns a set of comma separated values from the array passed in.
	 */
	private String expandStringArray(LinkedList arr)
	{
		String result="";
		for (int i=0; i < arr.size(); i++) {
			if (arr.get(i)!=null)
			{
				result=result.concat((String)arr.get(i));
				if (i+1 != arr.size())
					result=result.concat(", ");
			}
		}
		return result;
	}

	/**
	 * Returns a set of AND operator separated values from the array passed in.
	 */
	private String expandStringAndArray(LinkedList arr)
	{
		// ["a=1","b=2"] gives "(a=1) AND (b=2)".
		String result="";
		for (int i=0; i < arr.size(); i++) {
			result=result.concat("(" + (String)arr.get(i) + ")");
			if (i+1 != arr.size())
				result=result.concat(" AND ");
		}
		return result;
	}

	/**
	 * Quotes each comma-separated value that is not already quoted. Outside a value, spaces and
	 * commas pass through and the first other character opens a quote. Inside a value, a quote
	 * closes it, and a comma closes it with an added quote. A value left open at the end gets a
	 * closing quote. "a, b" gives "'a', 'b'", while "'x'" stays unchanged.
	 */
	private String fixSingleQuote(String pattern){
		char[] characters=pattern.toCharArray();
		StringBuffer buf = new StringBuffer();
		boolean beginValue=true;

		for( int i=0; i< characters.length; i++ )
		{
			if (beginValue)
			{
				if(characters[i]=='\'')beginValue=false;
				else if(characters[i]!=' ' && characters[i]!=',')	// not finding a value yet, append single qoute
				{
					buf.append('\'');
					beginValue=false;
				}
			}
			else
			{
				if(characters[i]=='\'')beginValue=true;
				else if (characters [i] == ',')
				{
					buf.append('\'');
					beginValue=true;
				}
			}

			buf.append(characters[i]);

			if(i==characters.length-1 && !beginValue)
				buf.append('\'');
		}

		return buf.toString();
	}

	/**
	 * Upper-cases the letters of an already quoted list: "'abc', 'd'" gives "'ABC', 'D'"; commas,
	 * spaces and quotes are copied as they are.
	 */
	private  String toAlphaUpperCase(String in)
	{
		char[] inChar = in.toCharArray();
		StringBuffer buf = new StringBuffer();

		for (int i=0; i< inChar.length ; i++ )
		{
			if (inChar[i] == ',' || inChar [i] == ' ' || inChar[i] == '\'' )
			{
				buf.append (inChar[i]);
			}
			else
			{
				buf.append ( Character.toUpperCase( inChar[i] ) );
			}

		}

		return buf.toString();
	}

	/**
	 * Obsolete method, builds the join string without a table alias map.
	 */
	@Deprecated
	static String toJoinString(JoinProperty[] joins) {
		return toJoinString(null,joins);
	}
	
	/**
	 * For each connected group from buildJoins, nests the joins in order. The first join joins its
	 * two tables, and each later join joins its first table to the previous text in parentheses,
	 * with an ON equality on the two columns. For example, A LEFT OUTER JOIN B, then C joined to
	 * A, gives "TC C INNER JOIN (TA A LEFT OUTER JOIN TB B ON A.id = B.aid) ON C.x = A.y". Groups
	 * are separated by commas.
	 */
	private static String toJoinString( Hashtable tableAliasMap, JoinProperty[] joinProperties ) {
		JoinProperty[][] joins = buildJoins(joinProperties);

		String result = null;
		for (JoinProperty[] join : joins) {
			String curJoin = null;
			Hashtable alreadyInJoin = new Hashtable();
			for (int i=0; i < join.length; i++) {
				String firstTableFixed = fixTableName(join[i].tableName1);
				String firstTableClause = firstTableFixed;
	    		Object obj = alreadyInJoin.get(firstTableFixed);
	    		if (obj == null) {
	    			String tempStr = (String)tableAliasMap.get(firstTableFixed);
	    			firstTableClause = tempStr +" "+firstTableFixed;
	    		}
	    		
	    		String secondTableFixed = fixTableName(join[i].tableName2);
	    		String secondTableClause = secondTableFixed;
	    		obj = alreadyInJoin.get(secondTableFixed);
	    		if (obj == null) {
	    			String tempStr = (String)tableAliasMap.get(secondTableFixed);
	    			secondTableClause = tempStr +" " + secondTableFixed;
	    		}
	    		String secondTable = (i == 0)? secondTableClause : "(" + curJoin + ")";
	    		curJoin = firstTableClause + " " + toJoinTypeString(join[i].joinType) + " " + secondTable + " ON " 
	    									+ firstTableFixed + "." + join[i].columnName1 + " = " 
	    									+ secondTableFixed + "." + join[i].columnName2;
			}	
			if(result == null) {
			    result = curJoin;
			}
			else {
				result += ", " + curJoin;
			}
		}
		return result;
	}	

	/**
	 * Like the overload above, but only joins whose two tables are both in tableList contribute.
	 * tableList entries that no contributing join touches are listed first as "name alias". A
	 * group with no contributing join adds nothing, and the result is null when nothing at all is
	 * produced.
	 */
	private static String toJoinString(Hashtable tableAliasMap, JoinProperty[] joinProperties, Vector tableList) {
		JoinProperty[][] joins = buildJoins(joinProperties);

		String result = null;
		boolean[] colUsed = new boolean[tableList.size()];
		for(int i = 0; i<colUsed.length;i++){
			colUsed[i]=false;
		}
		
		for (JoinProperty[] join : joins) {
			String curJoin = null;
			Hashtable alreadyInJoin = new Hashtable();
			
			for (int i=0; i < join.length; i++) {
				
				String firstTableFixed = fixTableName(join[i].tableName1);
				String firstTableClause = firstTableFixed;
	    		Object obj = alreadyInJoin.get(firstTableFixed);
	    		if (obj == null) {
	    			String tempStr = (String)tableAliasMap.get(firstTableFixed);
	    			firstTableClause = tempStr +" "+firstTableFixed;
	    		}
	    		
	    		String secondTableFixed = fixTableName(join[i].tableName2);
	    		String secondTableClause = secondTableFixed;
	    		obj = alreadyInJoin.get(secondTableFixed);
	    		if (obj == null) {
	    			String tempStr = (String)tableAliasMap.get(secondTableFixed);
	    			secondTableClause = tempStr +" " + secondTableFixed;
	    		}
	    		// Testing curJoin rather than i means the first contributing join uses the plain
	    		// second table even when earlier joins in the group were skipped.
	    		String secondTable = (curJoin == null)? secondTableClause : "(" + curJoin + ")";
	    		
	    		if(isAddCondition(tableList,firstTableFixed,secondTableFixed)){
		    		curJoin = firstTableClause + " " + toJoinTypeString(join[i].joinType) + " " + secondTable + " ON " 
									+ firstTableFixed + "." + join[i].columnName1 + " = " 
									+ secondTableFixed + "." + join[i].columnName2;
		    		// Marks the tableList entries this join covers, so they are not repeated in
		    		// the leading table list.
		    		for(int k=0;k<colUsed.length;k++){
		    			if(isColUsed((String)tableList.get(k),firstTableFixed)){
		    				colUsed[k]=true;
		    			}
		    			else if(isColUsed((String)tableList.get(k),secondTableFixed)){
		    				colUsed[k]=true;
		    			}	
		    		}
		    		// check next join are same tables
	    			while(i<join.length-1 && join[i].tableName1.equals(join[i+1].tableName1)) {
	    				if(isAddCondition(tableList,join[i+1].tableName1 ,join[i+1].tableName2)){
	    					i++;
	    					firstTableFixed = fixTableName(join[i].tableName1);
	    					secondTableFixed = fixTableName(join[i].tableName2);
	    					curJoin += " AND "+firstTableFixed + "." + join[i].columnName1 + " = " 
													+ secondTableFixed + "." + join[i].columnName2;
		    			}
	    				else
	    				{
	    					break;
	    				}
	    			}
	    		}
			}
			if(result == null && curJoin ==null) {
			    result = null;
			}
			else if(result == null && curJoin !=null)
			{
				result = curJoin;
			}
			else if (result!=null && curJoin !=null)
			{
				result += ", " + curJoin;
			}
		}
		/* add the tables not covered by any join */
		StringBuffer buf = new StringBuffer();
		for(int i = 0; i<colUsed.length; i++){
			if(!colUsed[i]){
				String tmp = (String)tableList.get(i);
				// Skips a table already listed in the form "x x", where the alias equals the name.
				if(!(buf.length()==0) && existsInBuffer(buf.toString(),tmp))
					continue;
				String tableName = (String)tableAliasMap.get(tmp);
				if(buf.length()==0){
					buf.append(tableName).append(" ").append(tmp);
				}
				else{
					buf.append(", ").append(tableName).append(" ").append(tmp);
				}
				
			}
		}
		if(buf.length()>0){
			// Loose tables come before the join text: "TX X, TA A INNER JOIN ...".
			result = buf.toString()+(result==null? "":", "+result);
		}
		return result;
	}	

	/**
	 * Replaces each upper-case keyword, together with the non-word characters on both sides, by a
	 * comma so the tokenizer splits there. For example, "t.a AS x" becomes "t.a,x".
	 */
	private static String replaceKeywords(String str){
		String[] keywords = {"AND","OR","NOT","LIKE","BETWEEN","IN","IS NULL","IS NOT NULL","AS"};
		for(String keyword:keywords)
			str = str.replaceAll("\\W"+keyword+"\\W", ",");
		return str;
	}

	/**
	 * Any operator, parenthesis or comma marks the text as an expression, which getTableList then
	 * tokenizes.
	 */
	private static boolean isFunction(String str){
		String[] funSymbols = { "(",")",",","+","-","=","*","/",">","<","!","&" };
		for(String funSymbol:funSymbols)
			if(str.indexOf(funSymbol)>-1)
				return true;
		return false;
	}
	/**
	 * For each attribute, collects the text before the first dot of every dotted token that has no
	 * single quote: "SUM(o.qty*p.price)" gives o and p. A plain attribute without a dot is added
	 * whole, and a dotted one gives its prefix. Duplicates are kept for bfSearch to merge.
	 */
	private static Vector getTableList(String[] attr){
		Vector tableList = new Vector();
		
		for(String element : attr)
		{
			String tmpStr = element;
			tmpStr = replaceKeywords(tmpStr);
			
			if(isFunction(tmpStr)){
				StringTokenizer st = new StringTokenizer(tmpStr,"()+-*/%=<>,&|{}!");
				while(st.hasMoreTokens()){
					String token = st.nextToken();
					if (token.indexOf('.')>-1 && !token.contains("\'"))
						tableList.add(token.substring(0,token.indexOf('.')).trim());
				}
			}
			else if(tmpStr.indexOf('.')==-1)
			{				
				tableList.add(tmpStr);
			}
			else
			{				
				tableList.add(tmpStr.substring(0,tmpStr.indexOf('.')).trim());
			}
		}
		
		return tableList;
	}
	/**
	 * True when some comma-separated entry equals "table table", ignoring case.
	 */
	private static boolean existsInBuffer(String buffer, String table){
		StringTokenizer st = new StringTokenizer(buffer,",");
		String token="";
		while(st.hasMoreTokens()){
			token=st.nextToken().trim();
			if(token.equalsIgnoreCase(table+" "+table))
				return true;
		}
			return false;
	}
	/**
	 * Equal ignoring case, or existTabel is the name wrapped in brackets or double quotes.
	 */
	private static boolean isColUsed(String existTabel, String table){
		String tableName = table;
		
		if(existTabel.equalsIgnoreCase(tableName))
			return true;
		if(existTabel.equalsIgnoreCase("["+tableName+"]"))
			return true;
		if(existTabel.equalsIgnoreCase("\""+tableName+"\""))
			return true;
		return false;
	}
	/**
	 * Each partition is ordered by sortJoin, so every join after the first connects to a table
	 * already placed.
	 */
	static JoinProperty[][] buildJoins( JoinProperty[] joinProperties ) {
		LinkedList partitionedJoins = partitionJoins( joinProperties );
		
		Iterator it = partitionedJoins.iterator();
		JoinProperty [][] result = new JoinProperty[partitionedJoins.size()][];
		int i = 0;
		while ( it.hasNext() )
		{
			result[i] = sortJoin ( (LinkedList) it.next() );
			i++;
		}
		return result;
	}  
	/**
	 * Groups joins into partitions connected by shared table names, starting from join 0. Each
	 * pass adds the first unassigned join that touches the current partition and restarts the
	 * scan. A join touching nothing starts a new partition only when it is the highest-index
	 * unassigned join. [A-B, C-D, B-C] gives one partition; [A-B, C-D] gives two. Null or empty
	 * input returns null.
	 */
	static LinkedList partitionJoins( JoinProperty[] joinProperties ) {
		if (joinProperties == null)
			return null;
		
		if ( joinProperties.length < 1 )
			return null;
		
		LinkedList partitionsHash = new LinkedList(); /* list to hold different partitions of Hashtable */
		LinkedList partitions = new LinkedList(); /* list of join tables that are not linked with other join tables */

		LinkedList curPartition = new LinkedList();  /* list to hold backup of current partition storeJoins */
		partitions.add( curPartition ); 
		Hashtable curHash = new Hashtable();      /* a backup of current partition hash */
		partitionsHash.add( curHash );
		
		boolean [] isInPartition = new boolean[ joinProperties.length];	// to check if the element in the array is added to the partitions.
		curPartition.add( joinProperties[0] );
		String firstTableFixed = fixTableName(joinProperties[0].tableName1);
		String secondTableFixed = fixTableName(joinProperties[0].tableName2);
		curHash.put( firstTableFixed, "" );
		curHash.put( secondTableFixed, "" );

		for (int i=0; i < isInPartition.length; i++) {
			isInPartition[i] = i==0;
		}
		
		int lastNotInPartition = joinProperties.length-1;
		
		// Each pass assigns at most one join, and length-1 passes cover every join after the
		// first.
		for (int i=1;i<joinProperties.length; i++)
		{		
			for ( int j=1; j < joinProperties.length; j++)
			{
				if ( !isInPartition[j] ) {
		    		firstTableFixed = fixTableName(joinProperties[j].tableName1);
		    		secondTableFixed = fixTableName(joinProperties[j].tableName2);
		    		
		    		if ( curHash.get( firstTableFixed ) == null
		    				&& curHash.get( secondTableFixed ) == null ) {
						if ( j == lastNotInPartition )
						{
							curPartition = new LinkedList();
							partitions.add( curPartition ); 
							curHash = new Hashtable();      /* a backup of current partition hash */
							partitionsHash.add( curHash );						

				    		curPartition.add( joinProperties[j] );
				    		curHash.put( firstTableFixed, "" );
				    		curHash.put( secondTableFixed, "" );
							isInPartition[j] = true;
							
							// Moves lastNotInPartition down to the highest index above 0 still
							// unassigned.
							for (int k=lastNotInPartition; k> 0; k --) {
								if ( !isInPartition[k]) {
									lastNotInPartition = k;
									break;
								}
							}
							
						}
		    		} 
		    		else {
			    		curPartition.add( joinProperties[j] );
			    		curHash.put( firstTableFixed, "" );
			    		curHash.put( secondTableFixed, "" );
						isInPartition[j] = true;
							
						for (int k=lastNotInPartition; k> 0; k --) {
							if ( !isInPartition[k]) {
								lastNotInPartition = k;
								break;
							}
						}
						break;
					}
				}
			}
		}

		return partitions;
	}
	
	/**
	 * Keeps the first join and repeatedly appends a pending join that shares a table with those
	 * placed. The join is oriented so its tableName2 is already placed and tableName1 is new,
	 * which is the side toJoinString puts in front of the nested text. A join whose two tables are
	 * both placed goes through insertJoin. Joins that connect to nothing yet wait for a later
	 * pass.
	 */
	static JoinProperty [] sortJoin ( LinkedList join ) {		
		if ( join.size() <1)
			return new JoinProperty[0];
		
		JoinProperty [] origJoin = toJoinPropertyArray( join );
		JoinProperty currentJoin;
		Vector joinset = new Vector();
		Vector existing = new Vector();
		Vector pending = new Vector();
		int i;
	
		for (i=0;i < origJoin.length; i++) {
			if (i == 0) {
				existing.add( origJoin[i].tableName1 );
				existing.add( origJoin[i].tableName2 );
				joinset.add( origJoin[i] );
			} else {
				pending.add( origJoin[i] );
			}
		}
	
		while (!pending.isEmpty()) {
	
			i = 0;
			while (i < pending.size()) {
				currentJoin = (JoinProperty) pending.elementAt(i);
	
				if (existing.contains(currentJoin.tableName1)
				    && existing.contains(currentJoin.tableName2)) {
					insertJoin ( joinset, currentJoin );
					pending.removeElementAt(i);
				}
				else if (existing.contains(currentJoin.tableName1)) {
					// Only tableName1 is known, so the sides are swapped to put the known table
					// second.
					joinset.add(swapTable(currentJoin));
					existing.add(currentJoin.tableName2);
					pending.removeElementAt(i);
				}
				else if ( existing.contains ( currentJoin.tableName2 ) ) {
					joinset.add(currentJoin);
					existing.add(currentJoin.tableName1);
					pending.removeElementAt(i);
				}
				else
					i++;
			}
		}
		
		JoinProperty[] jp = new JoinProperty[joinset.size()];

		for (i=0; i < joinset.size(); i++)
			jp[i] = (JoinProperty) joinset.get(i);

		return jp;
	}	
	
	/**
	 * Inserts after the last join, from index 1 on, whose tableName1 equals either table of the
	 * new join, or after index 0 when none does. The new join is swapped when its tableName1
	 * equals that join's tableName2. An empty list or a null join is ignored.
	 */
	private static void insertJoin ( Vector joins, JoinProperty newJoin ) {
		if ( joins.size() < 1 || newJoin == null ) return;
		
		int pos = 0;
		// insert after the last join (from index 1) sharing a table with the new join
		for (int i = 1; i <  joins.size(); i++) {
			if  (((JoinProperty) joins.elementAt(i)).tableName1.equals(newJoin.tableName1) || 
					((JoinProperty) joins.elementAt(i)).tableName1.equals(newJoin.tableName2))

				pos = i;
		}
		if ( newJoin.tableName1.equals( ((JoinProperty) joins.elementAt(pos)).tableName2 ) ) 
			joins.insertElementAt ( swapTable( newJoin ), pos+1 );
		else 
			joins.insertElementAt ( newJoin, pos+1 );

	}
    
    /**
     * Returns a new object with the tables and columns exchanged, leaving the input unchanged.
     */
    private static JoinProperty swapTable(JoinProperty in) {
		JoinProperty result = new JoinProperty();
		result.tableName1 = in.tableName2;
		result.columnName1 = in.columnName2;
		result.tableName2 = in.tableName1;
		result.columnName2 = in.columnName1;
		
		// left outer (1) and right outer (2) swap, anything else becomes inner (0)
		if ( in.joinType == JoinProperty.JOIN_TYPE_LEFT_OUTER )
			result.joinType = JoinProperty.JOIN_TYPE_RIGHT_OUTER;
		else if (in.joinType == JoinProperty.JOIN_TYPE_RIGHT_OUTER) 
			result.joinType = JoinProperty.JOIN_TYPE_LEFT_OUTER; 
		else result.joinType = JoinProperty.JOIN_TYPE_INNER;
		
		return result;
    }
    
	private static JoinProperty[] toJoinPropertyArray( LinkedList join ) {
		JoinProperty[] result = new JoinProperty[join.size()];
		Iterator it = join.iterator();
		
		int i = 0;
		while ( it.hasNext() ) {
			result[i] = (JoinProperty)it.next();
			i++;
		}
		return result;
	}	
	
    /**
     * Any type other than the two outer ones is written as INNER JOIN.
     */
    private static String toJoinTypeString(int joinType) {
		switch (joinType) {
	    	case JoinProperty.JOIN_TYPE_LEFT_OUTER:
	    	    return "LEFT OUTER JOIN";
	    	case JoinProperty.JOIN_TYPE_RIGHT_OUTER:
	    	    return "RIGHT OUTER JOIN";
	    	default:                  
	    	    return "INNER JOIN";
		}
    }
    
   
	/**
	 * Emits one parenthesised equality for each join whose two tables are both in selectedTables,
	 * joined with AND: "(A.id=B.aid) AND (B.cid=C.id)". It returns "" when no join qualifies.
	 */
	private String toJoinConditions(JoinProperty[] joins, Vector selectedTables)
	{
		String result = "";
		String curCondition;
		for (JoinProperty join : joins) {
			String firstTableFixed = fixTableName(join.tableName1);
			String secondTableFixed = fixTableName(join.tableName2);
			
			if (isAddCondition(selectedTables,firstTableFixed,secondTableFixed)){
				curCondition = "("+firstTableFixed+"."+join.columnName1+"="+secondTableFixed+"."+join.columnName2+")";
				if(result.length()>0)
					result +=" AND "+curCondition;
				else
					result = curCondition;
			}
		}
		
		return result;
	}
    
	/**
	 * Reduces each entry to its part before any dot and joins the parts with commas; a null list
	 * means no condition is added.
	 */
	private static boolean isAddCondition(Vector selectedTables, String table1,String table2){
		if(selectedTables==null) return false;
		
		String tmpStr;
		StringBuffer buf = new StringBuffer();
		
		for(int i=0;i<selectedTables.size();i++){
			if(((String)selectedTables.get(i)).indexOf('.')>-1){
				tmpStr=(String)selectedTables.get(i);
				tmpStr=tmpStr.substring(0,tmpStr.indexOf('.'));
			}
			else
				tmpStr=(String)selectedTables.get(i);
			
			if(tmpStr!=null && tmpStr.length()>0)
				buf.append(tmpStr);
				
			if(i<selectedTables.size()-1)
				buf.append(",");
		}
		return isAddCondition(buf.toString(),table1,table2);
	}
	/**
	 * Tokens that contain a space get the missing brackets added, so "My T" becomes "[My T]". Each
	 * table is matched ignoring case as written, bracketed or double-quoted. The result is true
	 * only when both tables are found.
	 */
	private static boolean isAddCondition(String selectedTables, String table1,String table2){
		boolean table1In = false;
		boolean table2In = false;
		
		StringTokenizer st = new StringTokenizer(selectedTables,",");
		String token;
		while(st.hasMoreTokens()){
			token = st.nextToken().trim();
			if(token.indexOf(' ')>-1 && !token.startsWith("["))
				token="["+token;
			if(token.indexOf(' ')>-1 && !token.endsWith("]"))
				token=token+"]";
			
			if(token.trim().equalsIgnoreCase(table1.trim()))
				table1In=true;
			else if(token.trim().equalsIgnoreCase("["+table1.trim()+"]"))
				table1In=true;
			else if(token.trim().equalsIgnoreCase("\""+table1.trim()+"\""))
				table1In=true;
			if(token.trim().equalsIgnoreCase(table2.trim()))
				table2In=true;
			else if(token.trim().equalsIgnoreCase("["+table2.trim()+"]"))
				table2In=true;
			else if(token.trim().equalsIgnoreCase("\""+table2.trim()+"\""))
				table2In=true;
		}
		return (table1In && table2In);
	}
	
	/**
	 * Returns true if every join is an inner join.
	 * @param joins
	 * @return
	 */
	private boolean allInnerJoins(JoinProperty[] joins) {
		// True for an empty array.
		for (JoinProperty join : joins) {
			if(join.joinType!=JoinProperty.JOIN_TYPE_INNER)
				return false;
		}
		return true;
	}
	/**
	 * Drops everything up to the last dot and makes names unique with getUnique, while empty
	 * entries stay empty and are not counted. For example, ["t.name", "u.name", ""] gives ["name",
	 * "name_0", ""]. Entries must be non-null.
	 */
	private static String[] fixAliases(String[] aliases) {
		Vector currentAliases = new Vector();
		String[] result = new String[aliases.length];
		for(int i=0; i<aliases.length; i++){
			if(aliases[i].isEmpty()){
				result[i] = aliases[i];
			}
			else {
				int lastDot = aliases[i].lastIndexOf('.');
				if(lastDot!=-1){
					result[i] = aliases[i].substring(lastDot+1,aliases[i].length());
				}
				else{
					result[i] = aliases[i];
				}
				
				if(currentAliases.contains(result[i])){
					result[i] = getUnique(currentAliases, result[i]);
				}
				
				currentAliases.add(result[i]);
			}
	
		}
		return result;
	}
	/**
	 * Appends _0, _1 and so on, taking the first suffix not in v; "name" gives "name_0" when only
	 * "name" is taken.
	 */
	private static String getUnique(Vector v, String s) {
		if (!v.contains(s)) {
			return s;
		}
		int i=0;
		String s1 = s+"_"+i;
		while(v.contains(s1)){
			i++;
			s1 = s+"_"+i;
		}
		return s1;
	}
	
	/**
	 * Prefix test only, so "IN (1,2)" and "NOT LIKE 'x'" count as starting with an operator, while
	 * "a = 1" does not.
	 */
	private static boolean startWithOperator(String condition){
		String str = condition.trim().toUpperCase();
		for(String element : OPERATOR_STRING)
		{
			if(str.indexOf(element)==0) 
				return true;
		}
		return false;
	}


}
