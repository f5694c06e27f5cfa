/*
 * Turns a query-designer grid into SQL SELECT text. Each model column of the JTable is one field,
 * and fixed rows hold its table alias, column, sort, aggregate and show flag, with criteria rows
 * below; the windows supply FROM items and joinProperties supplies the joins. create picks a
 * database subclass, and quoting is dispatched by database type to that subclass's static helpers.
 * buildQuery fills groupByFields before any criteria are read, because filterCondition uses them
 * to send each criterion to WHERE or HAVING. Criteria text is split by tokenizers after quoted
 * literals and #...# prompts are masked by placeholder keys, which are restored afterwards.
 */
package sellerio.querybuilder.query;

import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTable;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;

import sellerio.common.util.internal.QbUtil;
import sellerio.querybuilder.designer.AdvanceDictionary;
import sellerio.querybuilder.designer.ColumnFieldWindow;
import sellerio.querybuilder.designer.DesignView;
import sellerio.querybuilder.designer.SimpleDictionary;

/**
 * This object is for building a SQL query
 * based on the standard query building rules.
 * This object should be extended to add special features
 * for specific databases.
 */
public abstract class QueryBuilder
{
	// Row numbers for fixed fields
	public static final int TABLE_FLD = 0;
	/**
	 * Row indexes into the grid model for one field's settings, where each model column is a
	 * field. Rows from CRITERIA_FLD to the last model row are criteria rows, each one OR
	 * alternative, which is why setConditions starts its loop at CRITERIA_FLD.
	 */
	public static final int COLUMN_FLD = 1;
	public static final int SORT_FLD = 2;
	public static final int AGGR_FLD = 3;
	public static final int SHOW_FLD = 4;
	public static final int CRITERIA_FLD = 5;
	public static final int OR_FLD = 6;

	// Supported Database list
	public static final int STANDARD = 0;
	/**
	 * Each code equals the index of its name in DATABASETYPES, which is what mapDatabaseType
	 * returns. DB2, OPENEDGE and MONGODB have no case of their own in print, printExpression and
	 * formatField, so they fall to the standard helpers.
	 */
	public static final int ACCESS = 1;
	public static final int ORACLE = 2;
	public static final int MICROSOFT = 3;
	public static final int DB2 = 4;
	public static final int MYSQL = 5;
	public static final int POSTGRESQL = 6;
	public static final int OPENEDGE = 7;
	public static final int MONGODB = 8;
	public static final int CASSANDRA = 9;
	public static final int HIVE = 10;

	// List of Supported Database Types
	public static final String[] DATABASETYPES = { "STANDARD", "ACCESS", "ORACLE", "MICROSOFT SQL SERVER", "DB2",
			"MYSQL", "POSTGRESQL", "OPENEDGE", "MONGODB", "CASSANDRA", "HIVE" };

	// Sorting
	public static final String[] SORT_ORDER = { "", "Ascending", "Descending", "[not sorted]" };
	/**
	 * ASC and DESC index the SORT_ORDER labels that isAscending compares against a trimmed sort
	 * cell; any other text, including the empty label and "[not sorted]", leaves the field
	 * unsorted.
	 */
	public static final int ASC = 1;
	public static final int DESC = 2;

	// Aggregation
	public static final int GROUPBY = 1;
	/**
	 * GROUPBY and WHERE_AGGR index AGGR: "Group By" marks grouping fields and "Where" a
	 * criteria-only field, and printName wraps neither in a function. filterCondition treats
	 * entries 2 through 10 (Sum to Last) as aggregate function names.
	 */
	public static final int NONE = 0;
	public static final int WHERE_AGGR = 11;
	public static final String EXPRESSION = "Expression";
	public static final String[] AGGR = { "", "Group By", "Sum", "Avg", "Min", "Max", "Count", "stDev", "Var", "First",
			"Last", "Where" };

	/**
	 * Order matters: indexOfOperator and conditionTokenizer take the first entry of this array
	 * found anywhere in the text, not the leftmost match, so two-character comparisons are tried
	 * before "<", ">" and "=". For "a<=5", "<=" is found first and the text splits into "a", "<=",
	 * "5".
	 */
	public static final String[] OPERATOR = { "<>", "<=", ">=", "<", ">", "=", " IS NOT NULL", " IS NULL", " NOT ",
			" LIKE ", " BETWEEN ", " IN "};

	/**
	 * Arithmetic signs, in the order functionSignTokenizer and indexOfFunctionSign search them; a
	 * text is split at the first sign of this list that occurs, so "+" is found before "-".
	 */
	private static String[] FUNCSIGN = { "+", "-", "*", "/" };

	// Join types
	public static final int INNERJOIN = 0;
	public static final int LEFTOUTERJOIN = 1;
	public static final int RIGHTOUTERJOIN = 2;
	/**
	 * Indexed by INNERJOIN, LEFTOUTERJOIN and RIGHTOUTERJOIN; join property slot 4 stores one of
	 * these texts, which setOuterJoinProperties writes straight before " JOIN".
	 */
	public static final String[] JOINPROPERTY = { "INNER", "LEFT OUTER", "RIGHT OUTER" };

	/**
	 * Exact, case-sensitive match on the join type text; text matching no entry, such as "inner"
	 * in lower case, maps to INNERJOIN.
	 */
	public static int mapJoinLineIndex(String tmp)
	{
		for (int i = 0; i < QueryBuilder.JOINPROPERTY.length; i++)
			if (tmp.equals(QueryBuilder.JOINPROPERTY[i]))
				return i;
		return INNERJOIN;
	}

	/**
	 * Uppercases the name and returns the first DATABASETYPES entry it contains, in array order;
	 * for example "Microsoft SQL Server" contains "MICROSOFT SQL SERVER" and maps to MICROSOFT.
	 * Names containing no entry map to STANDARD, and the name must not be null.
	 */
	public static int mapDatabaseType(String databaseName) {
		for (int i = 0; i < QueryBuilder.DATABASETYPES.length; i++)
			if (databaseName.toUpperCase().indexOf(QueryBuilder.DATABASETYPES[i]) > -1)
				return i;
		return STANDARD;
	}

	/**
	 * Selects the quoting dialect that print, printExpression and the tokenizers use through the
	 * static dispatch methods.
	 */
	int databaseType = STANDARD;
	/**
	 * The grid read by every clause builder; with an AdvanceDictionary window it is replaced by
	 * the rewritten copy from createNewTable, and model always follows the table in use.
	 */
	JTable table;
	DefaultTableModel model;
	/**
	 * One row per join: [0] left alias, [1] left column, [2] right alias, [3] right column, [4]
	 * join type text from JOINPROPERTY.
	 */
	String[][] joinProperties;
	ColumnFieldWindow[] windows;
	/**
	 * Output column headings in select order, with star fields expanded to their column names;
	 * getColumnNameList appends to it on every call, and getColumnNames returns this same Vector.
	 */
	Vector columnNames = new Vector();
	/**
	 * Printed names of the "Group By" fields. It stays null until setGroupByFields runs, and
	 * addGroupByToSelect needs it set, so buildQuery calls setGroupByFields first.
	 */
	Vector groupByFields = null;
	/**
	 * Clause flags passed through setConditions to filterCondition to say whether criteria are
	 * being collected for HAVING or for WHERE.
	 */
	private int HAVING = 1;
	private int WHERE = 2;
	private static boolean debug = false;
	/**
	 * Read only by buildQuery, so setSelectDistinct must be called before it.
	 */
	protected boolean selectDistinct = false;

	/**
	 * Chooses the subclass for the database code; DB2, OPENEDGE, STANDARD and any unknown code get
	 * StandardQueryBuilder.
	 */
	public static QueryBuilder create(int databaseType,
			JTable table,
			ColumnFieldWindow[] windows,
			String[][] joinProperties)
	{
		QueryBuilder qb;
		if (databaseType == QueryBuilder.ORACLE)
			qb = new OracleQueryBuilder(table, windows, joinProperties);
		else if (databaseType == QueryBuilder.MICROSOFT)
			qb = new MicrosoftQueryBuilder(table, windows, joinProperties);
		else if (databaseType == QueryBuilder.ACCESS)
			qb = new AccessQueryBuilder(table, windows, joinProperties);
		else if (databaseType == QueryBuilder.MYSQL)
			qb = new MySQLQueryBuilder(table, windows, joinProperties);
		else if (databaseType == QueryBuilder.POSTGRESQL)
			qb = new PostgreSQLQueryBuilder(table, windows, joinProperties);
		else if (databaseType == QueryBuilder.MONGODB)
			qb = new MongoDBQueryBuilder(table, windows, joinProperties);
		else if (databaseType == QueryBuilder.CASSANDRA)
			qb = new CassandraQueryBuilder(table, windows, joinProperties);
		else if (databaseType == QueryBuilder.HIVE)
			qb = new HiveQueryBuilder(table, windows, joinProperties);
		else
			qb = new StandardQueryBuilder(table, windows, joinProperties);

		return qb;
	}

	/**
	 * Stores the grid, windows and joins. When any window is an AdvanceDictionary, it works on a
	 * rewritten copy of the grid and maps each join endpoint from the dictionary alias and column
	 * to the actual table and column through getActualTableColumn.
	 */
	public QueryBuilder(int databaseType,
			JTable table,
			ColumnFieldWindow[] windows,
			String[][] joinProperties)
	{
		this.databaseType = databaseType;
		this.table = table;
		this.model = (DefaultTableModel)table.getModel();
		this.windows = windows;
		this.joinProperties = joinProperties;
		// For Advance Dictionary
		if (hasAdvanceDictionary()) {
			// windows is assigned above this point because hasAdvanceDictionary, createNewTable
			// and getWindow all read the field.
			this.table = createNewTable(table);
			this.model = (DefaultTableModel)this.table.getModel();
			this.joinProperties = new String[joinProperties.length][5];

			for (int i = 0; i < this.joinProperties.length; i++) {
				// j takes 0 and 2, covering the left (alias, column) pair and the right pair;
				// endpoints not on an AdvanceDictionary are copied unchanged.
				for (int j = 0; j <= 2; j+=2) {
					ColumnFieldWindow cfw = getWindow(joinProperties[i][j]);
					if (cfw != null && cfw instanceof AdvanceDictionary) {
						String[] table_column	= ((AdvanceDictionary)cfw).getActualTableColumn(joinProperties[i][j + 1]);

						this.joinProperties[i][j] = table_column[0];
						this.joinProperties[i][j + 1] = table_column[1];
					} else {
						this.joinProperties[i][j] = joinProperties[i][j];
						this.joinProperties[i][j + 1] = joinProperties[i][j + 1];
					}
				}

				// The join type in slot 4 is copied as is.
				this.joinProperties[i][4] = joinProperties[i][4];
			}
		}
	}

	/**
	 * create the query string
	 */
	public String buildQuery()
	{
		// The select list is built first; with no visible valid field the result is the bare word
		// "SELECT" and no other clause is produced.
		StringBuffer sql = new StringBuffer(getColumnNameList());
		if (sql.length() == 0)
			return "SELECT";

		if (selectDistinct)
			sql.insert(0, "SELECT DISTINCT ");
		else
			sql.insert(0, "SELECT ");

		// Add group by fields if they are not visibly
		// in the select clause
		setGroupByFields();
		// setGroupByFields, called just before, must come ahead of this call, which reads
		// groupByFields, and ahead of any criteria collection, because filterCondition routes
		// conditions by those fields.
		sql.append(addGroupByToSelect(sql));

		// Outer joins are written as nested JOIN ... ON text in FROM, so only criteria go to
		// WHERE; otherwise every join becomes a WHERE predicate next to the criteria. With an
		// AdvanceDictionary window the predicate form is always used.
		if (outerJoinEnabled() && !hasAdvanceDictionary())
		{
			sql.append("\nFROM ").append(setOuterJoinProperties());
			String whereclause = setConditions(WHERE).trim();
			if (!whereclause.equals(""))
				sql.append("\nWHERE ").append(whereclause);
		}
		else
		{
			sql.append("\nFROM ").append(getTableNameList());
			sql.append(setWhereClause());
		}
		sql.append(setGroupByClause());
		sql.append(setHavingClause());
		sql.append(setOrderProperties());
		return sql.toString();
	}

	/**
	 * add group by fields if they are not visibly
	 * in the select clause
	 */
	protected String addGroupByToSelect(StringBuffer sql)
	{
		// Appends ", name" for each grouping field whose printed name is not already in the
		// statement text. The test is a plain substring search, so a name found inside a longer
		// name counts as present. Example: with "SELECT t.a" and fields t.a and t.b, this returns
		// ", t.b".
		StringBuffer str = new StringBuffer();
		for (int i = 0; i < groupByFields.size(); i++)
			if (sql.indexOf((String)groupByFields.get(i)) == -1)
				str.append(", ").append(groupByFields.get(i));
		return str.toString();
	}

	/**
	 * return the table/subquery from the view
	 * given the alias name
	 */
	protected ColumnFieldWindow getWindow(String alias)
	{
		// Matches the alias against each window's display name exactly and returns the first hit;
		// null when there are no windows or no match.
		if (windows == null)
			return null;

		for (ColumnFieldWindow window : windows)
			if (window.getDisplayName().equals(alias))
				return window;

		return null;
	}

	/**
	 * the table has already been added
	 * to from clause
	 */
	protected boolean isTableUsed(ColumnFieldWindow win,
			Vector usedTable)
	{
		// Compares the window's display name with the text of each entry, as
		// setOuterJoinProperties records aliases there.
		for (int i = 0; i < usedTable.size(); i++)
			if (win.getDisplayName().equals(usedTable.elementAt(i).toString()))
				return true;

		return false;
	}

	/**
	 * A SimpleDictionary prints its table name unquoted in parentheses, as a derived table,
	 * followed by its quoted alias. A window whose alias equals its table name prints one quoted
	 * name, and any other prints "table alias". Null gives an empty string.
	 */
	protected String printNameAliasPair(ColumnFieldWindow table)
	{
		if (table == null)
			return "";

		if (table instanceof SimpleDictionary)
			return "(" + table.getTableName() + ") "
				+ print(table.getDisplayName());

		if (table.getTableName().equals(table.getDisplayName()))
			return print(table.getTableName());

		return print(table.getTableName())
				+ " " + print(table.getDisplayName());
	}

	/**
	 * check if outer joins are enabled
	 */
	private boolean outerJoinEnabled()
	{
		// True as soon as one join's type text differs from "INNER"; an empty join array gives
		// false.
		for (int i = 0; i < joinProperties.length; i++)
			if (!joinProperties[i][4].equals(JOINPROPERTY[INNERJOIN]))
				return true;
		return false;
	}

	/**
	 * build the outer joins
	 */
	private String setOuterJoinProperties()
	{
		// Builds nested join text set by set. In a set the first join yields "L TYPE JOIN R ON
		// ...", and each later join wraps the text so far: joins [A,x,B,y,INNER] then
		// [C,z,A,w,LEFT OUTER] give "C LEFT OUTER JOIN (A INNER JOIN B ON A.x = B.y) ON C.z =
		// A.w", with quoting left out. A later set cross-joins the first right table of that set
		// with everything built before it.
		String tmp = "";
		Vector joinSets = reorderJoinProperties(joinProperties);
		Vector usedTableList = new Vector();
		for (int k = 0; k < joinSets.size(); k++)
		{
			Vector joins = (Vector)joinSets.elementAt(k);
			if (k > 0)
				tmp = printNameAliasPair(getWindow(((String[])joins.elementAt(0))[2]))
								+ " CROSS JOIN ("
								+ tmp + ")";
			for (int i = 0; i < joins.size(); i++)
			{
				String[] current = (String[])joins.elementAt(i);

				// Every alias that takes part is recorded so that the final getTableNameList call
				// lists only tables outside all joins.
				usedTableList.add(current[0]);
				usedTableList.add(current[2]);
				if (tmp.equals(""))
					tmp = printNameAliasPair(getWindow(current[2]));
				else
					tmp = "(" + tmp + ")";

				tmp = printNameAliasPair(getWindow(current[0]))
						+ " " + current[4]
						+ " JOIN "
						+ tmp
						+ " ON "
						+ printExpression(current[0], print(current[1]))
						+ " = "
						+ printExpression(current[2], print(current[3]));

				// Consecutive joins with the same left alias are merged into one ON clause joined
				// by AND; insertJoin places such joins next to each other.
				while (i < joins.size() - 1
						&& current[0].equals(
								((String[])joins.elementAt(i + 1))[0]))
				{
					i++;
					current = (String[])joins.elementAt(i);
					tmp = tmp + " AND " +
							printExpression(current[0], print(current[1]))
							+ " = "
							+ printExpression(current[2], print(current[3]));
				}
			}
		}

		// Windows in no join come first as a comma list, giving an implicit cross product with the
		// join text.
		String unUsedTbl = getTableNameList(usedTableList);
		if (unUsedTbl.trim().equals(""))
			return tmp;
		else
			return unUsedTbl + ", " + tmp;
	}

	/**
	 * build the table join properties
	 */
	String setJoinProperties()
	{
		// Writes each join as "(left = right)" and chains them with a newline and AND; an empty
		// join array gives an empty string. A null alias slot means the column slot is emitted as
		// given, in parentheses, instead of through printExpression.
		String tmp = "";
		for (String[] joinPropertie : joinProperties) {
			tmp = tmp.equals("") ? tmp : tmp + "\nAND ";
			String first = "";
			String second = "";
			if (joinPropertie[0] == null)
				first = "(" + joinPropertie[1] + ")";
			else
				first = printExpression(joinPropertie[0], joinPropertie[1]);
			if (joinPropertie[2] == null)
				second = "(" + joinPropertie[3] + ")";
			else
				second = printExpression(joinPropertie[2], joinPropertie[3]);
			tmp = tmp + "(" + first + " = " + second + ")";
		}
		return tmp;
	}

	/**
	 * find the group by field and set the group by clause
	 */
	String setGroupByClause()
	{
		// Walks fields in on-screen order so GROUP BY lists them as shown; a field counts when it
		// is valid and its aggregate cell is exactly "Group By".
		String tmp = "";

		int[] viewColIndexes = getViewColIndexes();

		for (int i : viewColIndexes)
		{
			if (isValidColumn(i))
			{
				String agg = getAggregation(i);
				if (agg != null && agg.equals(AGGR[QueryBuilder.GROUPBY]))
				{
					tmp = tmp.equals("") ? "\nGROUP BY " : tmp + ", ";
					tmp = tmp + printName(i);
				}
			}
		}

		return tmp;
	}

	/**
	 * set group by statements
	 */
	void setGroupByFields()
	{
		// Rebuilt on each call with the same selection as setGroupByClause, holding printed names
		// that filterCondition later looks for as whole words in condition text.
		groupByFields = new Vector();

		int[] viewColIndexes = getViewColIndexes();
		for (int i : viewColIndexes)
		{
			if (isValidColumn(i))
			{
				String agg = getAggregation(i);
				if (agg != null && agg.equals(AGGR[QueryBuilder.GROUPBY]))
					groupByFields.addElement(printName(i));
			}
		}
	}

	/**
	 * get view column indexes
	 */
	private int[] getViewColIndexes()
	{
		// Maps view position to model index. For model columns 0, 1, 2 shown at view positions 1,
		// 2, 0 the result is [2, 0, 1]. Every model column needs a view position for the array to
		// fill.
		int[] viewColIndexes = new int[model.getColumnCount()];
		for (int i = 0; i < viewColIndexes.length; i++)
			viewColIndexes[table.convertColumnIndexToView(i)] = i;
		return viewColIndexes;
	}

	public String setWhereClause()
	{
		// Inner-join predicates plus WHERE-routed criteria, combined by setConditionClause with
		// any AdvanceDictionary filters; returns text starting with a newline and WHERE, or an
		// empty string.
		String join = setJoinProperties();
		return setConditionClause(join, WHERE);
	}

	/**
	 * combine the join and the conditions into a where clause
	 */
	private String setConditionClause(String join, int state)
	{
		// Here the local WHERE is the keyword text and hides the int field of the same name, while
		// state carries the clause flag. Joins and criteria are each parenthesized only when both
		// exist.
		String condition = setConditions(state);

		String tmp = "";
		String WHERE = "\nWHERE ";
		if (!join.equals("") && !condition.equals(""))
			tmp = "(" + join + ") \nAND (" + condition + ")";
		else
			tmp = join + condition;

		// For Advance Dictionary
		if (hasAdvanceDictionary())
			for (ColumnFieldWindow window : windows)
				if (window instanceof AdvanceDictionary)
				{
					// Each AdvanceDictionary's own filter is ANDed on in parentheses, or taken
					// alone when nothing came before; an empty filter is skipped.
					String subwc = ((AdvanceDictionary)window).getWhereClause();
					if (tmp.length() > 0 && subwc.length() > 0)
						tmp = "(" + tmp + ") \nAND (" + subwc + ")";
					else if (subwc.length() > 0)
						tmp = subwc;
				}

		if (tmp.length() > 0)
			return WHERE + tmp;
		return tmp;
	}

	/**
	 * find the having fields and set the having clause
	 */
	String setHavingClause()
	{
		// No HAVING unless some field has any aggregate cell set, Group By and Where included;
		// with criteria only on grouping fields the result is still empty.
		if (!isAggregationEnabled(model))
			return "";

		String condition = setConditions(HAVING);
		if (condition.equals(""))
			return "";
		return "\nHAVING " + condition;
	}

	/**
	 * find the conditional statements and set the conditional clause
	 */
	private String setConditions(int state)
	{
		// Each criteria row yields one alternative, joined with a newline and OR, and rows giving
		// no condition are skipped. Example: a row with "a>1" in one field and "b<2" in another,
		// plus a row with "a<0", give the first row's two conditions ANDed in parentheses, then
		// OR, then the second row's condition.
		String tmp = "";
		for (int i = QueryBuilder.CRITERIA_FLD; i < model.getRowCount(); i++)
		{
			String str = getRowCondition(i, state);
			if (str != null)
			{
				tmp = tmp.equals("") ? "" : tmp + "\nOR ";
				tmp += str;
			}
		}
		return tmp;
	}

	/**
	 * return the condition given the index of a row
	 */
	private String getRowCondition(int rowIndex, int state)
	{
		// Visits fields in on-screen order, converting each view position to its model column, so
		// ANDed conditions follow the layout. The result is parenthesized when it contains " AND
		// ", which also happens when a single condition itself holds AND.
		String tmp = "";

		for (int j = 0; j < model.getColumnCount(); j++)
		{
			String str = getCondition(rowIndex, table.convertColumnIndexToModel(j), state);
			if (str != null)
			{
				tmp = tmp.equals("") ? "" : tmp + " AND ";
				tmp += str;
			}
		}

		if (tmp.equals(""))
			return null;
		if (tmp.indexOf(" AND ") >= 0)
			return "(" + tmp + ")";
		return tmp;
	}

	/**
	 * collect all order by columns and set the order by clause
	 */
	String setOrderProperties()
	{
		// nameList is indexed by view position, so ORDER BY follows the on-screen field order, not
		// model order. A plain field, or one whose heading is "*", sorts by its printed name; a
		// field with an alias or aggregate sorts by its quoted heading, which refers to the
		// select-list alias. Descending adds " DESC".
		String tmp = "";
		String[] nameList = new String[model.getColumnCount()];
		for (int i = 0; i < model.getColumnCount(); i++)
		{
			int t = table.convertColumnIndexToView(i);
			Boolean isAsc = isAscending(i);
			if (isAsc != null)
			{
				DefaultTableColumnModel colModel = (DefaultTableColumnModel)table.getColumnModel();
				Object header = colModel.getColumn(t).getHeaderValue();
				String displayField = header instanceof DesignView.HeaderWithDataTypeObject
						? ((DesignView.HeaderWithDataTypeObject)header).getValue()
						: (String)header;
				String colField = model.getValueAt(QueryBuilder.COLUMN_FLD, i).toString();

				if (getAggregation(i) == null && displayField.equals(colField)
					|| displayField.equals("*"))
					nameList[t] = printName(i)
							+ (isAsc.booleanValue() ? "" : " DESC");
				else
					nameList[t] = print(displayField)
							+ (isAsc.booleanValue() ? "" : " DESC");
			}
		}
		for (int i = 0; i < model.getColumnCount(); i++)
			if (nameList[i] != null)
			{
				tmp = tmp.equals("") ? "\nORDER BY " : tmp + ", ";
				tmp += nameList[i];
			}
		return tmp;
	}

	/**
	 * collect all columns names that
	 * should be presented in the view
	 */
	public String getColumnNameList()
	{
		// Builds two results from the visible fields. The first is the select list, ordered by
		// view position, with each entry ", expression" or ", expression AS heading". The second
		// is the set of output headings appended to columnNames. A star column takes its headings
		// from the window's column list; a "*" heading over a comma list of columns takes each
		// item after its first dot, so "t.a,t.b" gives a and b.
		DefaultTableColumnModel colModel = (DefaultTableColumnModel)table.getColumnModel();
		String tmp = "";
		Vector<String> tablecolumns = null;
		Vector<String>[] allTablecolumns = new Vector[model.getColumnCount()];
		Object temporary_headers[] = new Object[model.getColumnCount()];
		String[] nameList = new String[model.getColumnCount()];
		for (int i = 0; i < model.getColumnCount(); i++)
		{
			if (isColumnVisible(i))
			{
				int t = table.convertColumnIndexToView(i);

				Object header = colModel.getColumn(t).getHeaderValue();
				String displayField = header instanceof DesignView.HeaderWithDataTypeObject
						? ((DesignView.HeaderWithDataTypeObject)header).getValue()
						: (String)header;
				String colField = model.getValueAt(QueryBuilder.COLUMN_FLD, i).toString();
				String tableField = model.getValueAt(QueryBuilder.TABLE_FLD, i).toString();

				// The AS alias is left out when the field has no aggregate and its heading equals
				// its column text, or when the heading is "*".
				if (getAggregation(i) == null && displayField.equals(colField)
					|| displayField.equals("*"))
					nameList[t] = ", "
							+ printName(i);
				else
					nameList[t] = ", "
							+ printName(i)
							+ " AS " + print(displayField);

				// A "*" column expands the headings to all columns of its window; an unknown alias
				// gives an empty list.
				if (colField.equals("*"))
				{
					ColumnFieldWindow cfw = getWindow(tableField);

					tablecolumns = new Vector<String>();
					if (cfw != null)
					{
						String[] cols = cfw.getColumns();

						for (String col : cols)
							tablecolumns.addElement(col);
					}
					temporary_headers[t] = tablecolumns;
				}
				else if (displayField.equals("*"))
				{
					tablecolumns = new Vector<String>();
					int start = 0;
					int end = colField.indexOf(',');
					while (end > -1)
					{
						String name = colField.substring(start, end);
						int sep = name.indexOf('.');
						if (sep > -1)
							name = name.substring(sep + 1);
						tablecolumns.add(name);
						start = end + 1;
						end = colField.indexOf(",", start);
					}
					String name = colField.substring(start);
					int sep = name.indexOf('.');
					if (sep > -1)
						name = name.substring(sep + 1);
					tablecolumns.add(name);
					temporary_headers[t] = tablecolumns;
				}
				else
					temporary_headers[t] = displayField;

				// tablecolumns is not reset for ordinary fields, so this slot, indexed by model
				// column, holds the list from the latest star field seen so far, or null.
				allTablecolumns[i] = tablecolumns;
			}
		}

		int inx = 0;
		for (String element : nameList)
			if (element != null)
			{
				// For MongoDB
				if (element.contains(".*") && databaseType == QueryBuilder.MONGODB)
				{
					// For MongoDB a star entry such as ", t.*" is expanded: tableName keeps the
					// leading comma and space, ", t", so each column c adds ", t.c". inx counts
					// expanded entries and is used directly as the index into allTablecolumns.
					String tableName = element.substring(0, element.length() - 2);
					element = "";
					for (int j = 0; j < allTablecolumns[inx].size(); j++)
						element = element + tableName + "." + allTablecolumns[inx].get(j);
					inx++;
				}
				tmp += element;
			}
		// Drops the comma in front of the first entry and trims, so ", a, b" becomes "a, b".
		if (tmp.length() > 0)
			tmp = tmp.substring(1).trim();
		// temporary_headers is indexed by view position, so headings are appended in select order,
		// with star lists expanded item by item.
		for (Object temporary_header : temporary_headers)
			if (temporary_header instanceof String)
				columnNames.addElement(temporary_header);
			else if (temporary_header instanceof Vector)
			{
				tablecolumns = (Vector)temporary_header;
				for (int i = 0; i < tablecolumns.size(); i++)
					columnNames.addElement(tablecolumns.elementAt(i));
			}
		return tmp;
	}

	public Vector getColumnNames()
	{
		return columnNames;
	}

	/**
	 * provide a list of tables, views subqueries (with aliases, if any)
	 * that should be used in the query
	 */
	String getTableNameList()
	{
		// All windows, none excluded; used by the inner-join path and by isTableIncluded.
		return getTableNameList(new Vector());
	}

	/**
	 * Comma list of FROM items for windows not in usedTable. An AdvanceDictionary contributes its
	 * underlying table and alias pairs, each printed "table alias", instead of itself; other
	 * windows print as in printNameAliasPair.
	 */
	private String getTableNameList(Vector usedTable)
	{
		String tmp = "";

		for (ColumnFieldWindow window : windows)
		{
			if (!isTableUsed(window, usedTable))
			{
				String tablestr = "";

				// For Advance Dictionary
				if (window instanceof AdvanceDictionary)
				{
					Vector tablelist = ((AdvanceDictionary)window).getTableAliasPairs();
					for (int j = 0; j < tablelist.size(); j++)
						tablestr = tablestr + ", "
								+ print(((String[])tablelist.elementAt(j))[0])
								+ " "
								+ print(((String[])tablelist.elementAt(j))[1]);
					if (tablestr.length() > 0)
						tablestr = tablestr.substring(1).trim();
				}
				else if (window instanceof SimpleDictionary)
					tablestr = "(" + window.getTableName() + ") "
							+ print(window.getDisplayName());
				else if (window.getTableName().equals(window.getDisplayName()))
					tablestr = print(window.getTableName());
				else
					tablestr = print(window.getTableName()) + " " + print(window.getDisplayName());
				if (tmp.equals(""))
					tmp = tablestr;
				else
					tmp = tmp + ", " + tablestr;
			}
		}
		return tmp;
	}

	/**
	 * check if the selected column is valid
	 */
	public static boolean isValidColumn(DefaultTableModel model,
			int colIndex)
	{
		// A field is valid only when both its table and column cells are non-blank after trimming;
		// every clause builder skips invalid fields.
		Object table = model.getValueAt(QueryBuilder.TABLE_FLD, colIndex);
		if (table == null || table.toString().trim().equals(""))
			return false;
		Object column = model.getValueAt(QueryBuilder.COLUMN_FLD, colIndex);
		if (column == null || column.toString().trim().equals(""))
			return false;
		return true;
	}

	private boolean isValidColumn(int colIndex)
	{
		return isValidColumn(model, colIndex);
	}

	/**
	 * check if the column is included in the
	 * select statement of the view
	 */
	private boolean isColumnVisible(int colIndex)
	{
		if (!isValidColumn(colIndex))
			return false;
		Object showCol = model.getValueAt(QueryBuilder.SHOW_FLD, colIndex);
		// A null show cell counts as shown; only text that is exactly "false" after trimming hides
		// the field.
		return (showCol == null || !showCol.toString().trim().equals("false"));
	}

	/**
	 * check if aggregation is enabled
	 */
	public static boolean isAggregationEnabled(DefaultTableModel model)
	{
		// True when any field, valid or not, has a non-blank aggregate cell.
		for (int i = 0; i < model.getColumnCount(); i++)
			if (getAggregation(model, i) != null)
				return true;
		return false;
	}

	/**
	 * return aggregation property for a column
	 */
	private String getAggregation(int colIndex)
	{
		return getAggregation(model, colIndex);
	}

	public static String getAggregation(DefaultTableModel model,
			int colIndex)
	{
		// Blank or null aggregate cells read as null, so callers test for null instead of for the
		// empty AGGR entry.
		Object col = model.getValueAt(QueryBuilder.AGGR_FLD, colIndex);
		if (col == null || col.toString().trim().equals(""))
			return null;
		return col.toString();
	}

	/**
	 * return TRUE for ascending, FALSE for descending,
	 * null if the column is not sorted
	 */
	private Boolean isAscending(int colIndex)
	{
		// Invalid fields and null sort cells are unsorted; only the exact "Ascending" and
		// "Descending" labels give TRUE or FALSE.
		if (!isValidColumn(colIndex))
			return null;
		Object col = model.getValueAt(QueryBuilder.SORT_FLD, colIndex);
		if (col == null)
			return null;
		if (col.toString().trim().equals(SORT_ORDER[QueryBuilder.ASC]))
			return Boolean.TRUE;
		else if (col.toString().trim().equals(SORT_ORDER[QueryBuilder.DESC]))
			return Boolean.FALSE;
		else
			return null;
	}

	/**
	 * retrieve the condition from the table model
	 */
	private String getCondition(int row,
			int col,
			int state)
	{
		// Builds one cell's condition in steps. It masks literals with placeholder keys so their
		// content cannot be split, splits on AND and OR, and rebuilds each segment against the
		// field. It then strips stray connectors, balances parentheses, wraps the result and
		// restores the literals. A blank cell or an invalid field gives null.
		if (!isValidColumn(col))
			return null;
		Object obj = model.getValueAt(row, col);
		if (obj == null || obj.toString().trim().equals(""))
			return null;
		String con = obj.toString().trim();

		// Each [key, literal] pair swaps the literal text for its key; the same pairs are reversed
		// after the condition is built.
		Vector<String[]> strKeys = getStringTokenizer(con);
		for (int i = 0; i < strKeys.size(); i++)
		{
			String[] key = strKeys.elementAt(i);
			con = QbUtil.replace(con, key[1], key[0]);
		}

		if (debug)
			System.out.println("Sub COND : " + con);

		Vector<String> condVec = new Vector<String>();
		andOrTokenizer(con, condVec);

		String str = "";
		String res = "";
		boolean isBetweenOp = false;
		boolean add = true;
		// BETWEEN keeps its AND: "BETWEEN 1 AND 5" splits into "BETWEEN 1", " AND ", "5", and the
		// flag joins them into one segment, giving "(field BETWEEN 1 AND 5)". At a real AND or OR
		// the segment so far is turned into a condition and the connector is kept. A token naming
		// an alias outside the FROM list drops the segment until the next connector.
		for (int i = 0; i < condVec.size(); i++)
		{
			String tmp = condVec.elementAt(i);
			if ((" " + tmp).toUpperCase().indexOf(" BETWEEN ") >= 0)
			{
				str = str + tmp;
				isBetweenOp = true;
			}
			else if (isBetweenOp && tmp.toUpperCase().indexOf(" AND ") >= 0)
			{
				str = str + tmp;
				isBetweenOp = false;
			}
			else if (!isBetweenOp && checkAndOr(tmp))
			{
				if (debug)
					System.out.println("GET CONDITION = " + str);

				String cond = getCondition(col, state, str.trim());
				if (cond != null && !cond.equals(""))
					res = res + cond + tmp;
				str = "";
				add = true;
			}
			else if (add && isTableIncluded(tmp))
				str = str + tmp;
			else
			{
				add = false;
				str = "";
			}
		}
		if (!str.equals(""))
		{
			String cond = getCondition(col, state, str);
			if (cond != null)
				res = res + cond;
		}

		// Dropped segments can leave a connector at either end, such as "AND (t.b = 2)"; these
		// four checks strip one leading or trailing AND or OR.
		if (res.trim().toUpperCase().startsWith("AND"))
			res = res.trim().substring(3);
		if (res.trim().toUpperCase().matches("(?s).*\\sAND"))
			res = res.trim().substring(0, res.trim().length() - 3);
		if (res.trim().toUpperCase().startsWith("OR"))
			res = res.trim().substring(2);
		if (res.trim().toUpperCase().matches("(?s).*\\sOR"))
			res = res.trim().substring(0, res.trim().length() - 2);

		// Segment removal can also leave unmatched parentheses, which balanceParentheses removes
		// before the whole result is wrapped.
		res = balanceParentheses(res);
		if (!res.trim().equals(""))
			res = "(" + res + ")";

		for (int i = 0; i < strKeys.size(); i++)
		{
			String[] key = strKeys.elementAt(i);
			res = QbUtil.replace(res, key[0], key[1]);
		}


		// A result that is blank or reads "null" means the cell contributed nothing.
		if (res == null || res.trim().equalsIgnoreCase("null") || res.trim().equals(""))
			return null;

		return res;
	}

	/**
	 * balance parentheses
	 */
	private String balanceParentheses(String str)
	{
		// Copies the text, dropping any ')' with no open '(' before it, then deletes each '('
		// still open at the end, last first so earlier positions stay valid. "(a=1" and "a=1)"
		// both become "a=1".
		StringBuffer sb = new StringBuffer();
		int parCt = 0;
		Vector openPar = new Vector();
		boolean append = true;
		for (int i = 0; i < str.length(); i++)
		{
			append = true;
			if (str.charAt(i) == '(')
			{
				parCt++;
				openPar.add(Integer.valueOf(i));
			}
			else if (str.charAt(i) == ')')
				if (parCt == 0)
					append = false;
				else
				{
					parCt--;
					openPar.remove(openPar.size() - 1);
				}
			if (append)
				sb.append(str.charAt(i));
		}
		for (int i = openPar.size() - 1; i >= 0; i--)
			sb.deleteCharAt(((Integer)openPar.get(i)).intValue());

		return sb.toString();
	}

	/**
	 * check for AND and OR keyword
	 */
	private boolean checkAndOr(String token)
	{
		// True only when the whole token is AND or OR with one whitespace character on each side,
		// such as " AND " or "\nOR ".
		if (token.toUpperCase().matches("\\sAND\\s")
				|| token.toUpperCase().matches("\\sOR\\s"))
			return true;
		return false;
	}

	/**
	 * check if the table for the token is included in the from clause
	 */
	private boolean isTableIncluded(String token)
	{
		// Tokens without a dot pass. Otherwise the letters and digits just before the dot are
		// taken as an alias, so "(t1.price" gives "t1". The token passes when that alias is found,
		// ignoring case, anywhere in the FROM list text, or when it is an all-digit number as in
		// "1.5".
		String tables = " " + getTableNameList() + " ";
		int dot = token.indexOf('.');
		if (dot == -1)
			return true;
		String table = token.substring(0, dot);

		Pattern pattern =  Pattern.compile("[a-zA-Z0-9]+$");
		Matcher matcher = pattern.matcher(table);
		boolean matchFound = matcher.find();
		if (matchFound)
			table = matcher.group();

		if (tables.toUpperCase().indexOf(table.toUpperCase()) > -1)
			return true;

		pattern = Pattern.compile("^[+-]?[0-9]+$");
		matcher = pattern.matcher(table);
		matchFound = matcher.find();
		if (matchFound)
			return true;

		return false;
	}

	/**
	 * construct the final condition line
	 */
	private String getCondition(int col,
			int state,
			String str)
	{
		// Three shapes, chosen by operator position. With no operator, "5" gives "(field = 5)";
		// with the operator first, ">5" gives "(field >5)"; with the operator later, "t.b>5" is
		// kept as written, "(t.b>5)". The result then goes through filterCondition.
		if (str.equals(""))
			return null;
		int index = indexOfOperator(str.trim());
		if (index < 0)
			return filterCondition("(" + printName(col) + " = " + str + ")", state);
		if (index == 0)
			return filterCondition("(" + printName(col) + " " + str + ")", state);
		return filterCondition("(" + str + ")", state);
	}

	/**
	 * conditions on GROUP BY columns go to the WHERE clause,
	 * conditions on aggregates go to the HAVING clause
	 */
	private String filterCondition(String str, int state)
	{
		// Routes a finished condition. Without grouping fields, all conditions go to WHERE.
		// Otherwise, text naming a grouping field as a whole word goes to WHERE, and this is
		// checked first. Text naming Sum through Last, such as a condition on a Sum field printed
		// "Sum(t.a)", goes to HAVING, and anything else goes to WHERE. The other state gets null.
		if (groupByFields == null || groupByFields.size() == 0)
		{
			if (state == WHERE)
				return str;
			return null;
		}
		for (int i = 0; i < groupByFields.size(); i++)
			if (containsWord(str.toUpperCase(), groupByFields.elementAt(i).toString().toUpperCase()))
			{
				if (state == HAVING)
					return null;
				else if (state == WHERE)
					return str;
			}
		for (int i = 2; i < AGGR.length - 1; i++)
		{
			if (containsWord(str.toUpperCase(), AGGR[i].toUpperCase()))
			{
				if (state == HAVING)
					return str;
				else if (state == WHERE)
					return null;
			}
		}
		if (state == WHERE)
			return str;
		return null;
	}

	/**
	 * Case-sensitive whole-word search; callers uppercase both texts first. The word is used as a
	 * regular expression as given.
	 */
	private boolean containsWord(String str, String word)
	{
		Pattern pattern = Pattern.compile("\\b" + word + "\\b");
		Matcher matcher = pattern.matcher(str);
		return matcher.find();
	}


	/**
	 * return the first operator
	 */
	private static int indexOfOperator(String orgStr)
	{
		// Returns the operator's position in orgStr, taking the first OPERATOR entry present
		// rather than the leftmost one. The leading space lets entries that begin with a space
		// match at the start: "<5" gives 0 and "a LIKE 'x'" gives 1. A result of 0 tells
		// getCondition to put the field in front.
		String str = " " + orgStr;

		int tmp = -1;
		for (String element : QueryBuilder.OPERATOR)
		{
			tmp = str.toUpperCase().indexOf(element);
			if (tmp >= 1)
				return tmp - 1;
			else if (tmp >= 0)
				return tmp;
		}

		tmp = str.toUpperCase().indexOf(" IN ");
		if (tmp >= 0)
			return tmp;
		// IN forms without the surrounding spaces: " IN(" and ")IN", the latter returning the
		// position of the I.
		tmp = str.toUpperCase().indexOf(" IN(");
		if (tmp >= 0)
			return tmp;
		tmp = str.toUpperCase().indexOf(")IN");
		if (tmp >= 0)
			return tmp+1;
		tmp = str.toUpperCase().indexOf("IN ");
		if (tmp == 0)
			return tmp;
		tmp = str.toUpperCase().indexOf("IN(");
		if (tmp == 0)
			return tmp;
		// EXISTS returns 1, a position after the start, so getCondition keeps the whole text as
		// written.
		tmp = str.toUpperCase().indexOf(" EXISTS ");
		if (tmp >= 0)
			return 1;
		tmp = str.toUpperCase().indexOf("EXISTS ");
		if (tmp == 0)
			return 1;

		return -1;
	}


	/**
	 * return the first function sign
	 * : + - * /
	 */
	private static int indexOfFunctionSign(String orgStr)
	{
		// Same scheme as indexOfOperator with the FUNCSIGN signs; formulaTokenizer only tests
		// whether the result is 0 or more.
		String str = " " + orgStr;

		int tmp = -1;
		for (String element : QueryBuilder.FUNCSIGN)
		{
			tmp = str.toUpperCase().indexOf(element);
			if (tmp >= 1)
				return tmp - 1;
			else if (tmp >= 0)
				return tmp;
		}
		return -1;
	}

	/**
	 * Collects quoted literals and text between # marks as [key, original] pairs, each key being
	 * "QBD_I_KEY" plus the pair's ordinal, so that operators and connectors inside them are not
	 * split. Quotes inside a # section and # inside a literal are ordinary text. A doubled quote
	 * is consumed as a pair: inside a literal one quote goes into the collected text, outside one
	 * both are skipped. A literal still open at the end is not collected.
	 */
	public static Vector getStringTokenizer(String con)
	{
		Vector vec = new Vector();

		char val;
		boolean withinString = false;
		boolean withinPrompt = false;
		String str = "";

		for (int i = 0; i < con.length(); i++)
			if ((val = con.charAt(i)) == '\'' && !withinPrompt)
			{
				if (i + 1 < con.length() && con.charAt(i + 1) == '\'')
				{
					if (withinString)
						str = str + val;
					i++;
				}
				else if (withinString)
				{
					str = str + val;
					String[] key = new String[2];
					key[0] = "QBD_I_KEY" + vec.size();
					key[1] = str;
					vec.addElement(key);
					withinString = false;
				}
				else
				{
					withinString = true;
					str = "'";
				}
			}
			else if (val == '#' && !withinString)
			{
				if (withinPrompt)
				{
					str = str + val;
					String[] key = new String[2];
					key[0] = "QBD_I_KEY" + vec.size();
					key[1] = str;
					vec.addElement(key);
					withinPrompt = false;
				}
				else
				{
					withinPrompt = true;
					str = "#";
				}
			}
			else if (withinString || withinPrompt)
				str = str + val;

		return vec;
	}

	/**
	 * format a condition statement for the given database type
	 */
	public static String formatCondition(int databaseType,
			String con)
	{
		// Formats free condition text for a database type. Operands between operators and
		// connectors go through formulaTokenizer, which formats names and bare words for that
		// database, while operators and AND/OR stay as written. The leading space lets
		// conditionTokenizer see an operator or connector at the very start. Literals are masked
		// during the work and restored before IN :param lists are wrapped.
		if (!con.startsWith(" "))
			con = " " + con;

		if (debug)
			System.out.println("Original Statement : " + con);

		Vector strKeys = getStringTokenizer(con);
		for (int i = 0; i < strKeys.size(); i++)
		{
			String[] key = (String[])strKeys.elementAt(i);
			con = QbUtil.replace(con, key[1], key[0]);
		}

		if (debug)
			System.out.println("Sub Statement : " + con);

		Vector condVec = new Vector();
		conditionTokenizer(con, condVec);
		String str = "";
		String res = "";
		for (int i = 0; i < condVec.size(); i++)
		{
			String tmp = (String)condVec.elementAt(i);
			// A token is operand text unless it contains an operator or a connector, or is a
			// connector itself. Operand text accumulates until such a token arrives; it is then
			// formatted and the token is appended unchanged.
			if (indexOfOperator(tmp) < 0
					&& tmp.toUpperCase().indexOf(" AND ") < 0
					&& tmp.toUpperCase().indexOf(" OR ") < 0
					&& !tmp.toUpperCase().startsWith("AND ")
					&& !tmp.toUpperCase().startsWith("OR ")
					&& !tmp.toUpperCase().endsWith(" AND")
					&& !tmp.toUpperCase().endsWith(" OR")
					&& !tmp.equalsIgnoreCase("AND")
					&& !tmp.equalsIgnoreCase("OR"))
				str = str + tmp;
			else
			{
				res = res +
						formulaTokenizer(databaseType, str)
						+ tmp;
				str = "";
			}
		}
		if (!str.equals(""))
			res = res + formulaTokenizer(databaseType, str);

		for (int i = 0; i < strKeys.size(); i++)
		{
			String[] key = (String[])strKeys.elementAt(i);
			res = QbUtil.replace(res, key[0], key[1]);
		}

		res = autoCorrectInClause(res);

		if (debug)
			System.out.println("Final Statement : " + res);

		return res;
	}


	/**
	 * Token Parser
	 */
	private static void conditionTokenizer(String con, Vector vec)
	{
		// Splits recursively at the first connector found: the earliest AND or OR with a space or
		// newline on each side; failing that, a leading "AND " or "OR " or a bare connector;
		// failing that, the first OPERATOR entry present. The left part is split again, the
		// operator is emitted as a token, then the right part follows. "a=1 AND b<2" gives "a",
		// "=", "1", " AND ", "b", "<", "2".
		if (debug)
			System.out.println("CONDITION TOKENIZER : " + con);

		int tmp = -1;
		int operatorLen = 0;
		int i = 0;

		int tmp2 = con.toUpperCase().indexOf(" AND ");
		if (tmp < 0 || (tmp2 > -1 && tmp2 < tmp))
		{
			tmp = tmp2;
			operatorLen = 5;
		}
		tmp2 = con.toUpperCase().indexOf(" OR ");
		if (tmp < 0 || (tmp2 > -1 && tmp2 < tmp))
		{
			tmp = tmp2;
			operatorLen = 4;
		}
		tmp2 = con.toUpperCase().indexOf(" AND\n");
		if (tmp < 0 || (tmp2 > -1 && tmp2 < tmp))
		{
			tmp = tmp2;
			operatorLen = 5;
		}
		tmp2 = con.toUpperCase().indexOf("\nAND ");
		if (tmp < 0 || (tmp2 > -1 && tmp2 < tmp))
		{
			tmp = tmp2;
			operatorLen = 5;
		}
		tmp2 = con.toUpperCase().indexOf("\nAND\n");
		if (tmp < 0 || (tmp2 > -1 && tmp2 < tmp))
		{
			tmp = tmp2;
			operatorLen = 5;
		}
		tmp2 = con.toUpperCase().indexOf(" OR\n");
		if (tmp < 0 || (tmp2 > -1 && tmp2 < tmp))
		{
			tmp = tmp2;
			operatorLen = 4;
		}
		tmp2 = con.toUpperCase().indexOf("\nOR\n");
		if (tmp < 0 || (tmp2 > -1 && tmp2 < tmp))
		{
			tmp = tmp2;
			operatorLen = 4;
		}
		tmp2 = con.toUpperCase().indexOf("\nOR ");
		if (tmp < 0 || (tmp2 > -1 && tmp2 < tmp))
		{
			tmp = tmp2;
			operatorLen = 4;
		}

		if ((tmp < 0 || con.toUpperCase().startsWith("AND "))
			&& con.toUpperCase().startsWith("AND "))
		{
			operatorLen = 4;
			tmp = 0;
		}
		if ((tmp < 0 || con.toUpperCase().startsWith("OR "))
				&& con.toUpperCase().startsWith("OR "))
		{
			operatorLen = 3;
			tmp = 0;
		}
		if ((tmp < 0 || con.toUpperCase().endsWith(" AND"))
				&& con.toUpperCase().endsWith(" AND"))
		{
			operatorLen = 4;
			tmp = 0;
		}
		if ((tmp < 0 || con.toUpperCase().endsWith(" OR"))
				&& con.toUpperCase().endsWith(" OR"))
		{
			operatorLen = 3;
			tmp = 0;
		}
		if ((tmp < 0 || con.equalsIgnoreCase("AND"))
				&& con.equalsIgnoreCase("AND"))
		{
			operatorLen = 3;
			tmp = 0;
		}
		if (tmp < 0
				&& con.equalsIgnoreCase("OR"))
		{
			operatorLen = 2;
			tmp = 0;
		}
		// When this loop finds nothing, i ends at OPERATOR.length; the tmp >= 0 test ahead of each
		// OPERATOR[i] lookup below keeps that index from being read.
		if (tmp < 0)
			for (i = 0; i < QueryBuilder.OPERATOR.length; i++)
			{
				tmp = con.toUpperCase().indexOf(QueryBuilder.OPERATOR[i]);
				if (tmp >= 0)
				{
					operatorLen = QueryBuilder.OPERATOR[i].length();
					break;
				}
			}

		if (tmp >= 0 && QueryBuilder.OPERATOR[i].equals("="))
		{
			// Comparisons with NULL are rewritten: "=NULL" and "= NULL" become an " IS NULL" token
			// between the split left and right parts, and the "<>" and " NOT NULL" cases below
			// produce " IS NOT NULL".
			int tmp3 = con.toUpperCase().indexOf("=NULL");
			if (tmp3 >= 0)
			{
				conditionTokenizer(con.substring(0, tmp3), vec);
				vec.addElement(" IS NULL");
				conditionTokenizer(con.substring(tmp + 5), vec);
				return;
			}
			tmp3 = con.toUpperCase().indexOf("= NULL");
			if (tmp3 >= 0)
			{
				conditionTokenizer(con.substring(0, tmp3), vec);
				vec.addElement(" IS NULL");
				conditionTokenizer(con.substring(tmp + 6), vec);
				return;
			}
		}

		if (tmp >= 0 && QueryBuilder.OPERATOR[i].equals("<>"))
		{
			int tmp3 = con.toUpperCase().indexOf("<>NULL");
			if (tmp3 >= 0)
			{
				conditionTokenizer(con.substring(0, tmp3), vec);
				vec.addElement(" IS NOT NULL");
				conditionTokenizer(con.substring(tmp + 6), vec);
				return;
			}
			tmp3 = con.toUpperCase().indexOf("<> NULL");
			if (tmp3 >= 0)
			{
				conditionTokenizer(con.substring(0, tmp3), vec);
				vec.addElement(" IS NOT NULL");
				conditionTokenizer(con.substring(tmp + 7), vec);
				return;
			}
		}

		if (tmp >= 0 && QueryBuilder.OPERATOR[i].equals(" NOT "))
		{
			int tmp3 = con.toUpperCase().indexOf(" NOT NULL");
			if (tmp3 >= 0)
			{
				conditionTokenizer(con.substring(0, tmp3), vec);
				vec.addElement(" IS NOT NULL");
				conditionTokenizer(con.substring(tmp + 9), vec);
				return;
			}
		}

		if (tmp < 0)
		{
			// With no operator at all, a word NULL preceded by a space becomes an " IS NULL"
			// token.
			tmp = con.toUpperCase().indexOf(" NULL");
			if (tmp >= 0)
			{
				conditionTokenizer(con.substring(0, tmp), vec);
				vec.addElement(" IS NULL");
				conditionTokenizer(con.substring(tmp + 5), vec);
				return;
			}
		}

		// With no connector or operator, the text is a leaf token.
		if (tmp < 0)
		{
			vec.addElement(con);
			if (debug)
				System.out.println("COND ADD ELEMENT : " + con);
			return;
		}

		if (tmp > 0)
			conditionTokenizer(con.substring(0, tmp), vec);

		if (operatorLen > 0)
		{
			vec.addElement(con.substring(tmp, tmp + operatorLen));
			if (debug)
				System.out.println("COND ADD ELEMENT : "
						+ con.substring(tmp, tmp + operatorLen));
			if (tmp >= 0)
				conditionTokenizer(con.substring(tmp + operatorLen), vec);
		}
	}

	/**
	 * Function Sign Tokenizer
	 */
	private static void functionSignTokenizer(String con, Vector vec) {
		// Recursive split at the first FUNCSIGN sign present, in list order; "a+b*2" gives "a",
		// "+", "b", "*", "2".
		int tmp = -1;
		int operatorLen = 0;

		for (String element : QueryBuilder.FUNCSIGN) {
			tmp = con.toUpperCase().indexOf(element);
			if (tmp >= 0) {
				operatorLen = element.length();
				break;
			}
		}

		if (tmp < 0) {
			vec.addElement(con);
			if (debug)
				System.out.println("COND ADD ELEMENT : " + con);
			return;
		}

		if (tmp > 0)
			functionSignTokenizer(con.substring(0, tmp), vec);

		if (operatorLen > 0) {
			vec.addElement(con.substring(tmp, tmp + operatorLen));
			if (debug)
				System.out.println("COND ADD ELEMENT : "
						+ con.substring(tmp, tmp + operatorLen));
			if (tmp >= 0)
				functionSignTokenizer(con.substring(tmp + operatorLen), vec);
		}
	}

	/**
	 * And Or Tokenizer
	 */
	public static void andOrTokenizer(String con, Vector vec)
	{
		// Finds the first AND or OR the same way as conditionTokenizer but hands the parts on
		// either side to conditionTokenizer, so those tokens also split at comparison operators.
		// Text with no connector is returned as one token without that split.
		if (debug)
			System.out.println("AND OR TOKENIZER : " + con);

		int tmp = -1;
		int operatorLen = 0;

		if (tmp < 0)
		{
			tmp = con.toUpperCase().indexOf(" AND ");
			operatorLen = 5;
		}

		int tmp2 = con.toUpperCase().indexOf(" AND\n");
		if (tmp < 0 || (tmp2 > -1 && tmp2 < tmp))
		{
			tmp = tmp2;
			operatorLen = 5;
		}
		tmp2 = con.toUpperCase().indexOf("\nAND ");
		if (tmp < 0 || (tmp2 > -1 && tmp2 < tmp))
		{
			tmp = con.toUpperCase().indexOf("\nAND ");
			operatorLen = 5;
		}
		tmp2 = con.toUpperCase().indexOf("\nAND\n");
		if (tmp < 0 || (tmp2 > -1 && tmp2 < tmp))
		{
			tmp = tmp2;
			operatorLen = 5;
		}
		tmp2 = con.toUpperCase().indexOf(" OR ");
		if (tmp < 0 || (tmp2 > -1 && tmp2 < tmp))
		{
			tmp = tmp2;
			operatorLen = 4;
		}
		tmp2 = con.toUpperCase().indexOf(" OR\n");
		if (tmp < 0 || (tmp2 > -1 && tmp2 < tmp))
		{
			tmp = tmp2;
			operatorLen = 4;
		}
		tmp2 = con.toUpperCase().indexOf("\nOR\n");
		if (tmp < 0 || (tmp2 > -1 && tmp2 < tmp))
		{
			tmp = tmp2;
			operatorLen = 4;
		}
		tmp2 = con.toUpperCase().indexOf("\nOR ");
		if (tmp < 0 || (tmp2 > -1 && tmp2 < tmp))
		{
			tmp = tmp2;
			operatorLen = 4;
		}

		if ((tmp < 0 || con.toUpperCase().startsWith("AND ")) && con.toUpperCase().startsWith("AND "))
		{
			operatorLen = 4;
			tmp = 0;
		}
		if ((tmp < 0 || con.toUpperCase().startsWith("OR ")) && con.toUpperCase().startsWith("OR "))
		{
			operatorLen = 3;
			tmp = 0;
		}
		if ((tmp < 0 || con.toUpperCase().endsWith(" AND"))
				&& con.toUpperCase().endsWith(" AND"))
		{
			operatorLen = 4;
			tmp = 0;
		}
		if ((tmp < 0 || con.toUpperCase().endsWith(" OR"))
				&& con.toUpperCase().endsWith(" OR"))
		{
			operatorLen = 3;
			tmp = 0;
		}
		if (tmp < 0 && con.equalsIgnoreCase("AND"))
		{
			operatorLen = 3;
			tmp = 0;
		}
		if (tmp < 0 &&
				con.equalsIgnoreCase("OR"))
		{
			operatorLen = 2;
			tmp = 0;
		}

		if (tmp < 0)
		{
			vec.addElement(con);
			if (debug)
				System.out.println("COND ADD ELEMENT : " + con);
			return;
		}

		if (tmp > 0)
			conditionTokenizer(con.substring(0, tmp), vec);

		if (operatorLen > 0)
		{
			vec.addElement(con.substring(tmp, tmp + operatorLen));
			if (debug)
				System.out.println("COND ADD ELEMENT : "
						+ con.substring(tmp, tmp + operatorLen));
			if (tmp >= 0)
				conditionTokenizer(con.substring(tmp + operatorLen), vec);
		}
	}

	/**
	 * checks if it is a function and if not
	 * call formatExpression()
	 */
	private static String functionTokenizer(int databaseType, String func) {
		// Takes the first '(' and last ')' as the outermost call, keeps the text before and after,
		// and recurses on the inside, so "UPPER(t.a)" gives "UPPER(" plus the formatted "t.a" plus
		// ")". Text with a comma and a ')' but no enclosing pair is split on commas before the
		// last ')', and the pieces are formatted and joined with ", ". Anything else goes to
		// formatExpression.
		int opB = func.indexOf('(');
		int endB = func.lastIndexOf(')');
		if (opB >= 0 && endB > opB) {
			return func.substring(0, opB + 1)
					+ functionTokenizer(databaseType, func.substring(opB + 1,
							endB)) + func.substring(endB);
		} else if (func.indexOf(',') > 0 && endB >= 0) {
			String res = null;
			StringTokenizer strTk = new StringTokenizer(func.substring(0, endB), ",");
			while (strTk.hasMoreTokens()) {
				String token = strTk.nextToken();
				if (res == null) {
					res = functionTokenizer(databaseType, token);
				} else {
					res += ", " + functionTokenizer(databaseType, token);
				}
			}
			return res + func.substring(endB);
		}
		return formatExpression(databaseType, func);
	}

	/**
	 * return the function name including the opening parenthesis
	 */
	static String getFunctionName(String tmp)
	{
		// Returns the text before the first '(' including it, so "SUM(x)" gives "SUM("; with no
		// '(' or one at the start, the text plus "(" is returned.
		int opB = tmp.indexOf('(');
		if (opB > 0)
			return tmp.substring(0, opB + 1);
		return tmp + "(";
	}

	/**
	 * to tokenize functions
	 */
	private static String formulaTokenizer(int databaseType,
			String func)
	{
		// Splits the operand text at arithmetic signs and formats each run through
		// functionTokenizer. A run whose formatted form is a quoted string, starting and ending
		// with a quote, is not flushed at a sign but keeps growing, so the sign stays inside it.
		Vector condVec = new Vector();
		functionSignTokenizer(func, condVec);
		String str = "";
		String res = "";
		for (int i = 0; i < condVec.size(); i++)
		{
			String tmp = (String)condVec.elementAt(i);
			if (debug)
				System.out.println("FORM " + i + " = " + tmp);
			if (indexOfFunctionSign(tmp) >= 0)
			{
				String orgStr = functionTokenizer(databaseType, str);
				String newStr = isString(orgStr);
				if (newStr == null)
				{
					res = res +
							orgStr
							+ tmp;
					str = "";
				}
				else
					str = str + tmp;
			}
			else
				str = str + tmp;
		}
		if (!str.equals(""))
			res = res + functionTokenizer(databaseType, str);

		// autoCorrectInClause also rejoins all tokens with single spaces, so newlines and repeated
		// spaces in the text are not kept.
		res = autoCorrectInClause(res);

		if (debug)
			System.out.println("Final Statement : " + res);

		return res;
	}

	/**
	 * wrap a parameter following IN in parentheses:
	 * IN :param becomes IN (:param)
	 */
	private static String autoCorrectInClause(String str)
	{
		// Rejoins whitespace-separated tokens with single spaces and wraps a parameter starting
		// with ':' right after IN, so "a IN :ids" becomes "a IN (:ids)".
		StringTokenizer tokenizer = new StringTokenizer(str);
		String val = "";
		String param;
		String tk;
		while (tokenizer.hasMoreTokens())
		{
			tk = tokenizer.nextToken();
			if (tk.equalsIgnoreCase("IN"))
			{
				val = (val.equals("") ? "" : val + " ") + tk;
				if (tokenizer.hasMoreTokens())
				{
					param = tokenizer.nextToken();
					if (param.startsWith(":"))
						val = val + " (" + param + ")";
					else
						val = (val.equals("") ? "" : val + " ") + param;
				}
			}
			else
				val = (val.equals("") ? "" : val + " ") + tk;
		}
		return val;
	}

	/**
	 * provide formatted expression for the given database type
	 */
	private static String formatExpression(int databaseType,
			String func)
	{
		// Formats one operand. The text between the last '(' and the first ')' after it is the
		// core, with the rest kept as prefix and suffix; unmatched parentheses leave one side
		// only. A core in braces returns the text untouched. A dot after the first character makes
		// the core a qualified name, so both sides of the first dot go through formatField:
		// "t.price" becomes formatted "t" plus "." plus formatted "price".
		String prefix = "";
		String suffix = "";
		int prefixIdx = func.lastIndexOf('(');
		int suffixIdx = func.indexOf(')');
		String mstr = func;
		if (prefixIdx >= 0 && suffixIdx >= 0 && suffixIdx > prefixIdx)
		{
			mstr = func.substring(prefixIdx + 1, suffixIdx);
			prefix = func.substring(0, prefixIdx + 1);
			suffix = func.substring(suffixIdx);
		}
		else if (prefixIdx >= 0 && prefixIdx + 1 < func.length())
		{
			mstr = func.substring(prefixIdx + 1);
			prefix = func.substring(0, prefixIdx + 1);
		}
		else if (suffixIdx >= 0)
		{
			mstr = func.substring(0, suffixIdx);
			suffix = func.substring(suffixIdx);
		}

		String trimStr = mstr.trim();
		if (trimStr.startsWith("{") && trimStr.endsWith("}"))
			return func;

		int doc = mstr.indexOf('.');
		String str;
		if (doc > 0)
		{
			str = formatField(databaseType, mstr.substring(0, doc));
			str = str
					+ "."
					+ formatField(databaseType, mstr.substring(doc + 1));
			return prefix + str + suffix;
		}

		// Blank and numeric cores return the text unchanged; placeholder keys and ':' parameters
		// keep their trimmed form; any other word is printed through printString for the database.
		if (trimStr.equals(""))
			return func;

		try
		{
			Double.parseDouble(trimStr);
			return func;
		}
		catch (Exception ex)
		{
			if (trimStr.startsWith("QBD_I_KEY"))
				return prefix + trimStr + suffix;

			if (trimStr.startsWith(":"))
				return prefix + trimStr + suffix;

			return prefix + printString(databaseType, trimStr) + suffix;
		}
	}

	/**
	 * format and wrap field names correctly
	 */
	public static String formatField(int databaseType,
			String tmp)
	{
		// Dispatches to the subclass helper for the database code; DB2, OPENEDGE, MONGODB and
		// STANDARD use the standard helper.
		if (databaseType == QueryBuilder.MICROSOFT)
			return MicrosoftQueryBuilder.formatFieldName(tmp);
		else if (databaseType == QueryBuilder.ORACLE)
			return OracleQueryBuilder.formatFieldName(tmp);
		else if (databaseType == QueryBuilder.ACCESS)
			return AccessQueryBuilder.formatFieldName(tmp);
		else if (databaseType == QueryBuilder.MYSQL)
			return MySQLQueryBuilder.formatFieldName(tmp);
		else if (databaseType == QueryBuilder.POSTGRESQL)
			return PostgreSQLQueryBuilder.formatFieldName(tmp);
		else if (databaseType == QueryBuilder.CASSANDRA)
			return CassandraQueryBuilder.formatFieldName(tmp);
		else if (databaseType == QueryBuilder.HIVE)
			return HiveQueryBuilder.formatFieldName(tmp);
		else
			return StandardQueryBuilder.formatFieldName(tmp);
	}

	/**
	 * get a matrix from the table
	 */
	static Object[][] getSortTable(JTable table)
	{
		// Row 0 holds the field headings and rows 1 onward hold the model rows, so a grid of 7
		// rows gives 8. Each model column is placed at its view position.
		DefaultTableColumnModel colModel = (DefaultTableColumnModel)table.getColumnModel();
		DefaultTableModel model = (DefaultTableModel)table.getModel();
		int nRow = model.getRowCount();
		int nCol = model.getColumnCount();
		Object[][] tbl = new Object[nRow + 1][nCol];
		for (int i = 0; i < nCol; i++)
		{
			int colIdx = table.convertColumnIndexToView(i);
			Object headerValue = colModel.getColumn(colIdx).getHeaderValue();
			tbl[0][colIdx] = headerValue instanceof DesignView.HeaderWithDataTypeObject
					? ((DesignView.HeaderWithDataTypeObject)headerValue).getValue()
					: headerValue;
			for (int j = 0; j < nRow; j++)
				tbl[j + 1][colIdx] = model.getValueAt(j, i);

		}
		return tbl;
	}

	/**
	 * A field whose table cell is "Expression" uses its column cell as written; otherwise table
	 * and column go through printExpression. No aggregate, Group By or Where leave the name bare;
	 * any other aggregate wraps it using its label, as in "Sum(t.a)".
	 */
	private String printName(int i)
	{
		String agg = getAggregation(i);
		String name = (String)model.getValueAt(QueryBuilder.COLUMN_FLD, i);
		if (!EXPRESSION.equals(model.getValueAt(QueryBuilder.TABLE_FLD, i)))
			name = printExpression(model.getValueAt(QueryBuilder.TABLE_FLD, i), name);

		if (agg == null || agg.equals(QueryBuilder.AGGR[QueryBuilder.GROUPBY]))
			return name;

		if (agg.equals(QueryBuilder.AGGR[WHERE_AGGR]))
			return name;

		return agg + "(" + name + ")";
	}

	/**
	 * The instance forms bind the static dispatchers to this builder's database type.
	 */
	String print(Object tmp)
	{
		return print(databaseType, tmp);
	}

	private String printExpression(Object tbl, Object col)
	{
		return printExpression(databaseType, tbl, col);
	}

	/**
	 * Quotes a name for the database code, with the same dispatch as formatField.
	 */
	public static String print(int databaseType, Object tmp)
	{
		if (databaseType == QueryBuilder.ORACLE)
			return OracleQueryBuilder.printObj(tmp);
		else if (databaseType == QueryBuilder.MICROSOFT)
			return MicrosoftQueryBuilder.printObj(tmp);
		else if (databaseType == QueryBuilder.ACCESS)
			return AccessQueryBuilder.printObj(tmp);
		else if (databaseType == QueryBuilder.MYSQL)
			return MySQLQueryBuilder.printObj(tmp);
		else if (databaseType == QueryBuilder.POSTGRESQL)
			return PostgreSQLQueryBuilder.printObj(tmp);
		else if (databaseType == QueryBuilder.CASSANDRA)
			return CassandraQueryBuilder.printObj(tmp);
		else if (databaseType == QueryBuilder.HIVE)
			return HiveQueryBuilder.printObj(tmp);
		else
			return StandardQueryBuilder.printObj(tmp);
	}

	public static String printExpression(int databaseType, Object tbl, Object col)
	{
		if (databaseType == QueryBuilder.ORACLE)
			return OracleQueryBuilder.printExp(tbl, col);
		else if (databaseType == QueryBuilder.MICROSOFT)
			return MicrosoftQueryBuilder.printExp(tbl, col);
		else if (databaseType == QueryBuilder.ACCESS)
			return AccessQueryBuilder.printExp(tbl, col);
		else if (databaseType == QueryBuilder.MYSQL)
			return MySQLQueryBuilder.printExp(tbl, col);
		else if (databaseType == QueryBuilder.POSTGRESQL)
			return PostgreSQLQueryBuilder.printExp(tbl, col);
		else if (databaseType == QueryBuilder.CASSANDRA)
			return CassandraQueryBuilder.printExp(tbl, col);
		else if (databaseType == QueryBuilder.HIVE)
			return HiveQueryBuilder.printExp(tbl, col);
		else
			return StandardQueryBuilder.printExp(tbl, col);
	}

	/**
	 * Only Oracle has its own string printing; every other code uses the standard one.
	 */
	private static String printString(int databaseType, String str)
	{
		if (databaseType == QueryBuilder.ORACLE)
			return OracleQueryBuilder.printString(str);
		else
			return StandardQueryBuilder.printString(str);
	}

	/**
	 * check for string
	 */
	private static String isString(String str)
	{
		// Returns the text between the outer quotes of a trimmed quoted string, so "'ab'" gives
		// "ab", and null when the text is not quoted.
		String trimStr = str.trim();
		if (trimStr.startsWith("'") && trimStr.endsWith("'"))
			return trimStr.substring(1, trimStr.length() - 1);
		return null;
	}

	/**
	 * reorder join properties
	 */
	protected Vector reorderJoinProperties(String[][] jp)
	{
		// Groups joins into connected sets for setOuterJoinProperties. Each set starts with one
		// join, and a pending join is added when it touches a known alias. When only its left
		// alias is known it is flipped so the new alias comes first, with LEFT and RIGHT OUTER
		// swapped. After [A,x,B,y,INNER], [B,b,C,c,LEFT OUTER] becomes [C,c,B,b,RIGHT OUTER],
		// keeping B's rows once C is the outer left table. A pass that adds nothing closes the set
		// and starts another. A null array gives an empty result.
		Vector rootVect = new Vector();
		Vector joinset = new Vector();
		Vector existing = new Vector();
		Vector pending = new Vector();

		if (jp == null)
			return rootVect;

		for (int i = 0; i < jp.length; i++)
			if (i == 0)
			{
				existing.add(jp[0][0]);
				existing.add(jp[0][2]);
				joinset.add(jp[0]);
			}
			else
				pending.add(jp[i]);

		while (!pending.isEmpty())
		{
			int originalsize = pending.size();
			int i = 0;

			while (i < pending.size())
			{
				String[] currentJoin = (String[])pending.elementAt(i);
				// When both aliases are already known, insertJoin places the join next to a join
				// with a matching left alias.
				if (existing.contains(currentJoin[0])
						&& existing.contains(currentJoin[2]))
				{
					insertJoin(joinset, currentJoin);
					pending.removeElementAt(i);
				}
				else if (existing.contains(currentJoin[0]))
				{
					String joinType = QueryBuilder.JOINPROPERTY[QueryBuilder.INNERJOIN];
					if (currentJoin[4].equals(QueryBuilder.JOINPROPERTY[QueryBuilder.LEFTOUTERJOIN]))
						joinType = QueryBuilder.JOINPROPERTY[QueryBuilder.RIGHTOUTERJOIN];
					else if (currentJoin[4].equals(QueryBuilder.JOINPROPERTY[QueryBuilder.RIGHTOUTERJOIN]))
						joinType = QueryBuilder.JOINPROPERTY[QueryBuilder.LEFTOUTERJOIN];

					joinset.add(new String[] { currentJoin[2], currentJoin[3], currentJoin[0], currentJoin[1], joinType });
					existing.add(currentJoin[2]);
					pending.removeElementAt(i);
				}
				else if (existing.contains(currentJoin[2]))
				{
					joinset.add(currentJoin);
					existing.add(currentJoin[0]);
					pending.removeElementAt(i);
				}
				else
					i++;
			}
			// No pending join connects to this set, so it is closed and the next set is seeded
			// with the first pending join.
			if (originalsize == pending.size())
			{
				rootVect.add(joinset);
				joinset = new Vector();
				String temp[] = (String[])pending.elementAt(0);
				joinset.add(temp);
				existing.removeAllElements();
				existing.add(temp[0]);
				existing.add(temp[2]);
				pending.removeElementAt(0);
			}
		}
		rootVect.add(joinset);

		return rootVect;
	}

	/**
	 * Finds the last join after the first whose left alias matches either alias of the new join,
	 * or the first join when none does, and inserts after it. When the new join's left alias is
	 * that join's right alias, it is flipped with LEFT and RIGHT OUTER swapped, so joins sharing a
	 * left alias can sit together and merge into one ON clause.
	 */
	private void insertJoin(Vector joins, String[] newJoin)
	{
		if (joins.size() < 1 || newJoin == null)
			return;

		int pos = 0;
		for (int i = 1; i < joins.size(); i++)
			if (((String[])joins.elementAt(i))[0].equals(newJoin[0])
					|| ((String[])joins.elementAt(i))[0].equals(newJoin[2]))
				pos = i;

		if (newJoin[0].equals(((String[])joins.elementAt(pos))[2]))
		{
			String joinType = QueryBuilder.JOINPROPERTY[QueryBuilder.INNERJOIN];
			if (newJoin[4].equals(QueryBuilder.JOINPROPERTY[QueryBuilder.LEFTOUTERJOIN]))
				joinType = QueryBuilder.JOINPROPERTY[QueryBuilder.RIGHTOUTERJOIN];
			else if (newJoin[4].equals(QueryBuilder.JOINPROPERTY[QueryBuilder.RIGHTOUTERJOIN]))
				joinType = QueryBuilder.JOINPROPERTY[QueryBuilder.LEFTOUTERJOIN];
			joins.insertElementAt(new String[] { newJoin[2], newJoin[3], newJoin[0], newJoin[1], joinType }, pos + 1);
		}
		else
			joins.insertElementAt(newJoin, pos + 1);
	}

	/**
	 * check for advance dictionary
	 */
	private boolean hasAdvanceDictionary()
	{
		// True when any window is an AdvanceDictionary; false with no windows.
		if (windows == null)
			return false;
		for (ColumnFieldWindow window : windows)
			if (window instanceof AdvanceDictionary)
				return true;
		return false;
	}

	/**
	 * create a new table based on old table
	 */
	private JTable createNewTable(JTable old_table)
	{
		// Copies the grid in model order with plain heading texts. For a field whose table cell
		// names an AdvanceDictionary window, the table cell becomes "Expression" and the column
		// cell becomes the dictionary's expression for that column. Other string cells go through
		// modifyExpression, and everything else is copied as is.
		int col;
		int row;
		DefaultTableModel old_model = (DefaultTableModel)old_table.getModel();
		Object[][] data = new Object[old_model.getRowCount()][old_model.getColumnCount()];
		String[] columnNames = new String[old_model.getColumnCount()];

		for (col = 0; col < old_model.getColumnCount(); col++)
		{
			Object obj = old_table.getColumnModel().getColumn(old_table.convertColumnIndexToView(col)).getHeaderValue();

			columnNames[col] = obj instanceof DesignView.HeaderWithDataTypeObject
					? ((DesignView.HeaderWithDataTypeObject)obj).getValue()
					: (String)obj;

			boolean failed;
			// Row 1, the column cell, may already hold the dictionary expression written while row
			// 0 was handled; the null check keeps it from being overwritten.
			for (row = 0; row < old_model.getRowCount(); row++)
				if (data[row][col] == null)
				{
					failed = true;
					if (row == QueryBuilder.TABLE_FLD)
					{
						String table_name = (String)old_model.getValueAt(row, col);
						String col_name = (String)old_model.getValueAt(QueryBuilder.COLUMN_FLD, col);

						if (table_name != null
							&& col_name != null
							&& !QueryBuilder.EXPRESSION.equals(table_name))
						{
							ColumnFieldWindow   cfw = getWindow(table_name);

							if (cfw != null && cfw instanceof AdvanceDictionary)
							{
								data[row][col] = QueryBuilder.EXPRESSION;
								data[1][col] = ((AdvanceDictionary)cfw).getExpressionForColumn(col_name);
								failed = false;
							}
						}
					}
					else
						if (old_model.getValueAt(row, col) instanceof String)
						{
							String text = (String)old_model.getValueAt(row, col);

							text = modifyExpression(text);
							data[row][col] = text;
							failed = false;
						}

					if (failed)
						data[row][col] = old_model.getValueAt(row, col);
				}
		}

		// The initial 10 by 20 size is replaced by setDataVector, and the new table builds its own
		// columns from the model, so view order equals model order.
		JTable newTable = new JTable(10, 20);
		DefaultTableModel new_model = (DefaultTableModel)newTable.getModel();
		new_model.setDataVector(data, columnNames);

		return newTable;
	}

	/**
	 * replace column references of advance dictionaries
	 * with their expressions
	 */
	private String modifyExpression(String exp)
	{
		// Rewrites alias.column references to AdvanceDictionary windows with the dictionary's
		// expression. Four separator kinds are searched: "\"." after a quoted alias, "]." and "]!"
		// after a bracketed alias, and a bare "." after an alias opened by a delimiter in
		// prefix_a[2]. With t an AdvanceDictionary, "t.amount>5" becomes the expression for amount
		// followed by ">5". References to other aliases and "*" are copied unchanged.
		String[][] prefix_a = {{"\""}, {"["}, {" ", ">", "<", "=", ",", "(", ")", "\n", "+", "-", "/", "*", "&"}, {"["}};
		String[] subfix_a = {"\".", "].", ".", "]!"};
		String[] prefix = null;
		String subfix = "";
		if (exp == null)
			return null;

		String retstr = "";

		int startIndex = 0;
		int endIndex;
		int newStartIndex;
		int newindex;

		while (startIndex < exp.length())
		{
			endIndex = -1;
			// Picks the separator nearest to startIndex, and on a tie the earlier array entry
			// wins. A separator at position 0 counts as none, and the rest of the text is copied.
			for (int i = 0; i < subfix_a.length; i++)
			{
				newindex = exp.indexOf(subfix_a[i], startIndex);
				if ((newindex < endIndex && newindex >= 0)
					|| (newindex > endIndex && endIndex < 0))
				{
					endIndex = newindex;
					prefix = prefix_a[i];
					subfix = subfix_a[i];
				}
			}

			if (endIndex > 0)
			{
				newStartIndex = -1;
				for (String element : prefix)
				{
					newindex = exp.lastIndexOf(element, endIndex - 1);
					if (newindex > newStartIndex)
						newStartIndex = newindex;
				}

				boolean failed = true;
				// An alias with no opening delimiter is accepted only for a bare "." at the very
				// start of the text.
				if (newStartIndex > -1
						|| (startIndex == 0 && subfix.equals(subfix_a[2])))
				{
					String alias = exp.substring(newStartIndex + 1, endIndex);

					ColumnFieldWindow cfw = getWindow(alias);

					// For quoted and bracketed aliases the opening quote or bracket is stepped
					// over as well, so it is replaced along with the reference.
					if (!subfix.equals(subfix_a[2]))
						newStartIndex--;

					if (cfw != null && cfw instanceof AdvanceDictionary)
					{
						int columnIndex = endIndex + subfix.length();
						if (columnIndex < exp.length())
						{
							// The column name is read up to its closing quote or bracket, or for a
							// bare name up to the next delimiter or the end of the text.
							String p = exp.substring(columnIndex, columnIndex + 1);
							if (p.equals("\"") || p.equals("["))
							{
								prefix = prefix_a[0];
								if (p.equals("["))
									prefix = new String[] {"]"};
								columnIndex++;
							}
							else
								prefix = prefix_a[2];

							if (columnIndex < exp.length())
							{
								int colEndIndex = -1;
								for (String element : prefix)
								{
									int temp = exp.indexOf(element, columnIndex);
									if ((temp > colEndIndex && colEndIndex < 0)
											|| (temp < colEndIndex && temp >= 0))
										colEndIndex = temp;
								}

								if (colEndIndex < 0 && prefix == prefix_a[2])
									colEndIndex = exp.length();
								if (colEndIndex > -1)
								{
									String column_name = exp.substring(columnIndex, colEndIndex);
									String newexpression = ((AdvanceDictionary)cfw).getExpressionForColumn(column_name);
									if (!column_name.equals("*") && newexpression.length() > 0)
									{
										retstr = retstr +
												exp.substring(startIndex, newStartIndex + 1) +
												newexpression;
										// The delimiter that ended a bare name is kept in the
										// output, and scanning resumes after it.
										if (colEndIndex < exp.length() && prefix == prefix_a[2])
											retstr = retstr + exp.charAt(colEndIndex);
										endIndex = colEndIndex + 1;
										subfix = "";
										failed = false;
									}
								}
							}
						}
					}
				}

				if (endIndex > exp.length())
					endIndex = exp.length();
				// With no replacement, the text up to and including the separator is copied and
				// scanning resumes after it.
				if (failed)
					retstr = retstr + exp.substring(startIndex, endIndex) + subfix;

				startIndex = endIndex + subfix.length();
			}
			else
			{
				retstr = retstr + exp.substring(startIndex);
				startIndex = exp.length();
			}
		}

		return retstr;
	}

	/**
	 * Sets the select distinct property
	 */
	public void setSelectDistinct(boolean state)
	{
		// Takes effect at the next buildQuery call.
		selectDistinct = state;
	}
}
