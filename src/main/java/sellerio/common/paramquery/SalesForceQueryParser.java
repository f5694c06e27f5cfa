package sellerio.common.paramquery;

import java.sql.Types;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sellerio.common.paramquery.parser.GenericParser;
import sellerio.common.util.internal.SalesForceConnection;
import sellerio.util.SalesForceResultSet;

/**
 * Sales force query parsing utilities.
 */
public class SalesForceQueryParser
{
  /**
   * Group 2 is the argument inside the outermost parentheses, so "SUM(Amount)" yields "Amount" and
   * "COUNT()" yields an empty string.
   */
  private static final Pattern AGGREGATION_PATTERN =
    Pattern.compile("(?i)\\s*(COUNT|COUNT_DISTINCT|AVG|MIN|MAX|SUM)\\s*\\(\\s*(.*)\\s*\\)\\s*");

  /**
   * Accepts exactly one table; both an empty FROM clause and a multi-table FROM clause throw
   * IllegalArgumentException.
   */
  public static String getDefaultTableName( String query )
  {
    String[] names = QueryParser.getAllTableNames(query);
    if (names == null || names.length == 0) {
      throw new IllegalArgumentException("No table found in the FROM clause");
    }
    if (names.length > 1) {
      throw new IllegalArgumentException("More than one table found in the FROM clause");
    }
    return names[0];
  }

  /**
   * Extracts column names and aliases from the given query.
   * @param query query to be parsed
   * @return array which contains 2 arrays: first array is for column narmes
   *         second array is for aliases.
   */
  public static String[][] getColumnNamesAndAliases( String query )
  {
    // expression to split "tableName.fieldName fieldAlias"
    // tokens.countTokens() gives number of columns
    // tokens.nextToken() gives one token from the comma separated list
    String selectToken = GenericParser.getQueryPart(query, GenericParser.SELECT);
    // Splitting on every comma also splits commas inside function arguments, so a column such as
    // "MAX(a, b)" becomes two entries.
    StringTokenizer tokens =
      new StringTokenizer (selectToken,
                           ",",
                           false);

    // Array for column names
    String[] fieldNames = new String[tokens.countTokens()];
    // Array for column aliases
    String[] aliasNames = new String[tokens.countTokens()];
    // Both arrays have one slot per comma-separated token, so i never exceeds their length.
    int i = 0;
    // pattern which extracts field names and aliases
    Pattern p = Pattern.compile("^(.*)\\s+([^\\)]+)$");
    // Iterate through all tokens
    while (tokens.hasMoreElements())
    {
      // Trim token and store it
      String fieldName = ((String)tokens.nextElement()).trim();
      // Greedy group 1 takes everything up to the last whitespace, and group 2 excludes ')', so
      // "COUNT( Id )" is not split into a name and an alias.
      Matcher m = p.matcher(fieldName);
      if (m.matches())
      {
        fieldNames[i] = m.group(1);
        aliasNames[i] = m.group(2);
      }
      else
      {
        // A column without an alias uses its own text as the alias, so both arrays always hold a
        // value at every index.
        fieldNames[i] = fieldName;
        aliasNames[i] = fieldName;
      }
      i++;
    }
    return new String[][]{fieldNames, aliasNames};
  }

  /**
   * Adds aliases to aggregated columns. Every aggregated column
   * gets an artificial alias (aggr0, aggr1, ...).
   * @param query query to be parsed
   * @return String new query
   */
  public static String addAggregationAliases( String query )
  {
    // Pattern for select query
    Pattern adaptAggregatedSelectPattern =
      Pattern.compile("(?is)^\\s*SELECT(.*?)(\\bFROM\\b.*)$");
    // Try to match pattern
    Matcher m = adaptAggregatedSelectPattern.matcher(query);
    // A query with no SELECT...FROM shape is returned unchanged.
    if (m.matches())
    {

      String selectClause = m.group(1);
      StringTokenizer selectClauseTokens =
        new StringTokenizer(selectClause, ",", false);
      // Twice the query length leaves room for the added aliases and separators without regrowing
      // the buffer.
      StringBuffer buf = new StringBuffer(query.length() * 2);
      buf.append("SELECT ");
      int aliasCount = 0;
      while (selectClauseTokens.hasMoreElements())
      {
        String token = ((String)selectClauseTokens.nextElement()).trim();
        buf.append(token);
        if (isAggregatedColumn(token))
        {
          // Aliases are numbered in SELECT order among aggregated columns only, so "SELECT Name,
          // COUNT(Id), SUM(Amount) FROM X" gives aggr0 and aggr1.
          buf.append(" aggr").append(aliasCount);
          aliasCount++;
        }
        if (selectClauseTokens.hasMoreElements())
          buf.append(", ");
      }
      // Group 2 starts with "FROM", so the rebuilt query reads "... FROM ...".
      buf.append(" ").append(m.group(2));
      return buf.toString();
    }
    return query;
  }

  /**
   * Throws a plain Exception when there is no SELECT, and UnsupportedOperationException when a
   * parenthesised SELECT follows the first one.
   */
  public static void checkForNestedSelects(String stmt)
    throws Exception
  {
    String stmtUc = stmt.toUpperCase();
    int pos = stmtUc.indexOf("SELECT");
    if (pos < 0)
      throw new Exception("SELECT not found in the query");
    // Skips past the six letters of the outer SELECT so that only inner SELECTs are tested.
    stmtUc = stmtUc.substring(pos+6);
    if (stmtUc.matches("(?s).*\\(\\s*SELECT\\s.*"))
      throw new UnsupportedOperationException(
        "Parent-to-child relationship queries (nested SELECTs) are not supported");
  }

  public static String[] getAllParameters( String sql )
  {
    return QueryParser.getAllParameters( sql );
  }

  /**
   * Returns array of names of multi-value parameters.
   * @param sql Sales force WHERE-clause
   * @return array of multi-value paramter names, or <code>null</code>
   */
  public static String[] getMultiValueParameters(String sql)
  {
    return QueryParser.getMultiValueParameters(sql);
  }

  public static boolean hasParameters( String sql )
  {
    // Depends on QueryParser.getAllParameters returning null, not an empty array, when no
    // parameters exist.
    return getAllParameters( sql ) != null;
  }

  public static QueryInParamSet filterParameters(String sql,
                                                 QueryInParamSet params)
  {
    return QueryParser.filterParameters(sql, params);
  }

  public static boolean initializationRequired(QueryInParamSet params)
  {
    return QueryParser.initializationRequired(params);
  }

  public static String getFirstMatchingColumnName(String sql, String alias)
  {
    Vector columns = QueryParser.getColumnName(sql, alias, " ()\t\n\r");
    return (columns != null && columns.size() > 0) ? (String)columns.get(0) : null;
  }

  public static String removeWhere(String stmt)
  {
    String selectPart = GenericParser.getQueryPart(stmt, GenericParser.SELECT);
    String fromPart = GenericParser.getQueryPart(stmt, GenericParser.FROM);
    String nonWherePart = GenericParser.getPostWhereQuery(stmt);

    // Rebuilds the query from its SELECT and FROM parts plus whatever follows WHERE, dropping the
    // WHERE condition itself.
    return "SELECT " + selectPart + " FROM " + fromPart + nonWherePart;
  }

  public static String[] getAllTableNames(String query,
                                          SalesForceConnection connection)
    throws Exception
  {
    // The query runs without its WHERE clause, so parameter placeholders in the condition are not
    // sent to the server.
    SalesForceResultSet rs = new SalesForceResultSet(connection, removeWhere(query));

    HashSet tableNames = new HashSet();
    // Result set columns are 1-based, hence i+1; the set collapses columns that come from the same
    // table.
    for (int i=0; i < rs.getColumnCount(); i++) {
      tableNames.add(rs.getTableName(i+1));
    }
    return (String[]) tableNames.toArray(new String[0]);
  }

  /**
   * Maps SalesForce data type to JDBC data type.
   * @param sforceType SalesForce data type
   * @return JDBC data type
   */
  public static int mapDataType(String sforceType)
  {
    if (sforceType.equalsIgnoreCase("int"))
      return Types.INTEGER;
    if (sforceType.equalsIgnoreCase("double")
        || sforceType.equalsIgnoreCase("percent")
        || sforceType.equalsIgnoreCase("currency"))
      return Types.DOUBLE;
    if (sforceType.equalsIgnoreCase("boolean"))
      return Types.BOOLEAN;
    if (sforceType.equalsIgnoreCase("date"))
      return Types.DATE;
    if (sforceType.equalsIgnoreCase("datetime"))
      return Types.TIMESTAMP;
    if (sforceType.equalsIgnoreCase("base64Binary"))
      return Types.BLOB;
    // Any type not listed, including picklists and ids, is treated as text.
    return Types.VARCHAR;
  }

  /**
   * Checks if the given query is a 'COUNT()' query.
   * @param query parsed query
   * @return true if this is a 'COUNT()' query, false otherwise
   */
  public static boolean isCountQuery(String query)
  {
    // Matches only an argument-less COUNT(); "COUNT(Id)" is not a count query here.
    return query.matches("(?is)^\\s*SELECT\\s*COUNT\\s*\\(\\s*\\)\\s*FROM.*$");
  }

  /**
   * Checks whether the given column is aggregated (contains aggregation functions).
   * @param column column to be checked
   * @return true if this column is aggregated, false otherwise
   */
  public static boolean isAggregatedColumn(String column)
  {
    Matcher aggregationMatcher = AGGREGATION_PATTERN.matcher(column);
    return aggregationMatcher.matches();
  }

  public static String removeAggregation(String column)
  {
    Matcher aggregationMatcher = AGGREGATION_PATTERN.matcher(column);
    return aggregationMatcher.matches() ? aggregationMatcher.group(2) : column;
  }
}
