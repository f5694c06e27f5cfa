/*
 * Rewrites report SQL text by slicing lowercased copies of the string, without a real parser.
 * transform rebuilds the ORDER BY clause from column roles (row break, column break, top-N) and
 * the query's own sort terms, which getOrderColumns turns into 1-based positions or raw names.
 * transformMasterDetails sorts on primary-key columns, transformDistCol reduces a query to one
 * DISTINCT column, and transformCrossTab either reorders a valid grouped query or rebuilds SELECT,
 * GROUP BY and ORDER BY with aggregates from transformAggr. Select lists are split by
 * tokenizeSelectClause so bracketed expressions stay whole, and each ColInfo mapping is a
 * zero-based index into that list.
 */
package sellerio.reportdesigner.report;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import sellerio.reportdesigner.util.ColInfo;

public class TransformQuery
{
	/**
	 * Returns the query unchanged when either argument is null; otherwise the result keeps the
	 * SELECT up to the last "order by", then sort keys in priority order: row-break columns,
	 * column-break columns, top-N columns, then the remaining original sort terms, each position
	 * listed once.
	 */
	public static String transform(String query, ColInfo colInfo[])
	{
		String forReadOnlyString = null;

		String sqlstr = query;

		if(query == null || colInfo == null) return sqlstr;

		sqlstr = sqlstr.trim();
		// A trailing semicolon is dropped so the suffix check and the appended ORDER BY are not
		// placed after it; it is not put back.
		if(sqlstr.endsWith(";")) {
			sqlstr = sqlstr.substring(0,sqlstr.length()-1);
		}

		if(sqlstr.toLowerCase().endsWith(" for read only")){
			// " for read only" is exactly 14 characters, so the last 14 are cut off and kept in
			// their original case to be re-appended after the new ORDER BY.
			forReadOnlyString = sqlstr.substring(sqlstr.length()-14);
			sqlstr = sqlstr.substring(0,sqlstr.length()-14);
		}

		/*  removing Order by if any */
		Vector orderIndices = getOrderColumns(sqlstr);

		// The original sort terms were read just above, before this cut; everything from the last
		// "order by" (any case) onward is dropped because the clause is rebuilt below.
		int orderbyIndex = sqlstr.toLowerCase().lastIndexOf("order by");
		if (orderbyIndex != -1) sqlstr = sqlstr.substring(0,orderbyIndex);

		// Holds the positions already emitted; the first one emitted opens " ORDER BY " and each
		// later one is joined with ", ".
		Vector added = new Vector();

		/* sorting on rowBreak columns first */
		for(int i=0;i<colInfo.length;i++)
		{
			if(colInfo[i] == null) continue;
			if (colInfo[i].isRowBreak())
			{

				// Mappings are zero-based and ORDER BY positions are 1-based, so a row-break
				// column with mapping 2 yields " ORDER BY 3".
				Integer index = colInfo[i].getMapping() + 1;
				boolean desc = false;
				// The column sorts descending if the original clause sorted it so, either as a
				// negative position from getOrderColumns (-3 for position 3) or, after "select *",
				// as its name plus " desc".
				if(orderIndices.contains(-index.intValue())) desc = true;
				if(orderIndices.contains(colInfo[i].getName() + " desc")) desc = true;

				if (!added.contains(index))
				{
					if (added.size() == 0)
						sqlstr += " ORDER BY " + index.intValue()+ ((desc)?" desc":"");
					else
						sqlstr += ", " + index.intValue() + ((desc)?" desc":"");
					added.addElement(index);
				}
			}
		}

		/* followed by  columnBreak columns */
		for(int i=0;i<colInfo.length;i++)
		{
			if(colInfo[i] == null) continue;
			if (colInfo[i].isColumnBreak())
			{

				Integer index = colInfo[i].getMapping() + 1;
				boolean desc = false;
				if(orderIndices.contains(-index.intValue())) desc = true;
				if(orderIndices.contains(colInfo[i].getName() + " desc")) desc = true;

				// Same rule as the row-break loop; a position already emitted there is skipped, so
				// its direction was fixed by the earlier role.
				if (!added.contains(index))
				{
					if (added.size() == 0)
						sqlstr += " ORDER BY " + index.intValue()+ ((desc)?" desc":"");
					else
						sqlstr += ", " + index.intValue() + ((desc)?" desc":"");
					added.addElement(index);
				}
			}
		}

		/* followed by topN columns */
		for(int i=0;i<colInfo.length;i++)
		{
			if(colInfo[i] == null) continue;
			if (colInfo[i].isTopN())
			{
				Integer index = colInfo[i].getMapping() + 1;
				boolean desc = false;
				if(orderIndices.contains(-index.intValue())) desc = true;
				if(orderIndices.contains(colInfo[i].getName() + " desc")) desc = true;

				if (!added.contains(index))
				{
					if (added.size() == 0)
						sqlstr += " ORDER BY " + index.intValue()+ ((desc)?" desc":"");
					else
						sqlstr += ", " + index.intValue() + ((desc)?" desc":"");
					added.addElement(index);
				}
			}
		}

		/* followed by other sort columns based on the order by clause */
		for (Object orderIndex : orderIndices)
		{
			// Integer terms are positions from getOrderColumns; anything else is a name or
			// expression string appended verbatim.
			if ( orderIndex instanceof Integer )
			{
				Integer index = (Integer) orderIndex;
				// A term of -3 becomes position 3 with " desc", and it is skipped if position 3
				// was already emitted by one of the role loops.
				Integer unsignedIndex = Math.abs(index); //to ensure that sorting on -ve column works fine;
				if( !added.contains(unsignedIndex) )
				{
					String columnstring = unsignedIndex.intValue() + "";
					if(index < 0) columnstring += " desc";
					if (added.size() == 0)
					{
						sqlstr += " ORDER BY " + columnstring;
					}
					else
					{
						sqlstr += ", " + columnstring;
					}
					added.addElement(unsignedIndex);
				}
			}
			else
			{
				if (added.size() == 0)
				{
					sqlstr += " ORDER BY " + orderIndex;
				}
				else
				{
					sqlstr += ", " + orderIndex;
				}
				// String terms are appended without a duplicate check, so a name repeated in the
				// original clause appears twice.
				added.addElement(orderIndex);

			}
		}

		if(forReadOnlyString != null) {
			// Restores the read-only suffix after the new ORDER BY, since it was cut from the end.
			sqlstr += forReadOnlyString;
		}

		return sqlstr;
	}

	/**
	 * Returns the query with its last ORDER BY replaced by one on the 1-based positions of the
	 * primary-key columns, in array order; with no primary-key column the query simply loses its
	 * ORDER BY.
	 */
	public static String transformMasterDetails(String query, ColInfo colInfo[])
	{
		String sqlstr = query;

		if(query == null || colInfo == null) return sqlstr;

		sqlstr = sqlstr.trim();
		// Drops a single trailing semicolon before the clause is appended.
		if(sqlstr.lastIndexOf(';') == sqlstr.length()-1) {
			sqlstr = sqlstr.substring(0,sqlstr.length()-1);
		}

		/*  removing Order by if any */
		int orderbyIndex = sqlstr.toLowerCase().lastIndexOf("order by");
		if (orderbyIndex != -1) sqlstr = sqlstr.substring(0,orderbyIndex);

		boolean firstKey = true;
		for(int i=0;i<colInfo.length;i++)
		{
			if(colInfo[i] == null) continue;
			if (colInfo[i].isPrimaryKey())
			{

				// The first primary key column opens the ORDER BY clause and each later one is
				// joined with a comma.
				sqlstr += (firstKey ? " ORDER BY " : ", ") + (colInfo[i].getMapping() + 1);
				firstKey = false;
			}
		}

		return sqlstr;
	}
	/**
	 * Builds "SELECT DISTINCT <item> " plus the FROM part of the query, where item is the
	 * select-list entry of the first column-break column. GROUP BY and ORDER BY are dropped.
	 * Example: "select a, f(b,c) from t group by a" with a column break mapped to 1 gives "SELECT
	 * DISTINCT f(b,c) from t ".
	 */
	public static  String transformDistCol(String query,ColInfo colInfo[])throws Exception
	{
		String sqlstr = query;
		if(query == null || colInfo == null) return sqlstr;
		sqlstr = sqlstr.trim();

		if(sqlstr.lastIndexOf(';') == sqlstr.length()-1) {
			sqlstr = sqlstr.substring(0,sqlstr.length()-1);
		}

		int fromIndex = sqlstr.toLowerCase().indexOf("from ");
		// The query must open with the six-character SELECT keyword and contain "from " (any
		// case); the select list is the text between them.
		String temp = sqlstr.substring(6,fromIndex); // to exclude select - 6 chars
		int groupByIndex = sqlstr.toLowerCase().indexOf("group by ");
		int orderByIndex = sqlstr.toLowerCase().indexOf("order by ");
		String later = null;
		// The FROM text ends at GROUP BY if present, else at ORDER BY, else runs to the end; only
		// the first occurrence of each is used.
		if (groupByIndex != -1)
		{
			later = sqlstr.substring(fromIndex,groupByIndex);
		}
		else if (orderByIndex != -1)
		{
			later = sqlstr.substring(fromIndex,orderByIndex);
		}
		else
		{
			later = sqlstr.substring(fromIndex);
		}

		//Tokenize temp based on ","
		Vector tokens = new Vector();
		// Commas inside brackets do not split, so expressions like f(a,b) stay one token.
		for(String item : tokenizeSelectClause(temp))
		{
			tokens.addElement(item.trim());
		}

		String former = null;
		for(int i=0;i < colInfo.length;i++)
		{
			if(colInfo[i].isColumnBreak()) {
				former = "SELECT DISTINCT " + tokens.elementAt(colInfo[i].getMapping()) + " ";
				break;
			}
		}

		return former + later;
	}

	/**
	 * Accepts a query for cross-tab use only if it does not select "*" and has exactly one
	 * row-break, one column-break and one column-break-value column. The row break must also be
	 * select item 0. When GROUP BY is present, its items must be the row-break then column-break
	 * select items, compared as exact text.
	 */
	public static  boolean isValidQuery(String query, ColInfo colInfo[])
	{
		if(query == null || colInfo == null) return false;
		Vector tokens = new Vector();
		StringTokenizer token = new StringTokenizer(query);
		while(token.hasMoreTokens()) tokens.addElement(token.nextToken().trim());

		// The query is split on whitespace, so token 1 is the first word after SELECT, and "select
		// * from t" is rejected.
		if (((String)tokens.elementAt(1)).equals("*")) return false;

		int rowBreakCt=0, colBreakCt=0, colBreakValueCt=0;

		for(int i=0; i < colInfo.length;i++)
		{
			// The roles are checked as an else-if chain, so a column is counted under its first
			// matching role only.
			if (colInfo[i].isRowBreak())
			{
				rowBreakCt++;
			}
			else if (colInfo[i].isColumnBreak())
			{
				colBreakCt++;
			}
			else if (colInfo[i].isColumnBreakValue())
			{
				colBreakValueCt++;
			}
		}

		if (rowBreakCt != 1 || colBreakCt!=1 || colBreakValueCt!=1) return false;

		for(int i=0;i<colInfo.length;i++)
		{
			if (colInfo[i].isRowBreak())
			{
				if (colInfo[i].getMapping() != 0) return false;
			}
		}

		int groupByIndex = query.toLowerCase().indexOf("group by ");
		int orderByIndex = query.toLowerCase().indexOf("order by ");
		if (groupByIndex != -1)
		{
			Vector groupByTokens = new Vector();
			String groupByStr = null;
			// Adding 9 skips "group by ". The group list ends at ORDER BY only if that follows
			// GROUP BY; otherwise it runs to the end, minus a trailing semicolon.
			if (orderByIndex != -1 && orderByIndex > groupByIndex) groupByStr = query.substring(groupByIndex + 9,orderByIndex);
			else
			{
				groupByStr = query.substring(groupByIndex + 9);
				if(groupByStr.lastIndexOf(';') == groupByStr.length()-1) {
					groupByStr = groupByStr.substring(0,groupByStr.length()-1);
				}
			}

			StringTokenizer groupByToken = new StringTokenizer(groupByStr.trim(),",");
			while (groupByToken.hasMoreTokens()) groupByTokens.addElement(groupByToken.nextToken().trim());

			int fromIndex = query.toLowerCase().indexOf("from ");
			String former = query.substring(6,fromIndex);
			tokens = new Vector();
			// Unlike tokenizeSelectClause, this split breaks at every comma, including those
			// inside brackets.
			token = new StringTokenizer(former,",");
			while(token.hasMoreTokens()) tokens.addElement(token.nextToken().trim());

			int index = 0;
			for (int i=0; i < colInfo.length;i++)
			{
				String temp,temp2;
				if (!colInfo[i].isRowBreak()) continue;
				// index walks the GROUP BY list in step. For example, "select region, year, sum(x)
				// from t group by region, year" with the row break on 0 and the column break on 1
				// matches "region" then "year" and passes.
				temp = (String)groupByTokens.elementAt(index);
				temp2 = (String)tokens.elementAt(colInfo[i].getMapping());
				if (!temp.equals(temp2)) return false;
				index++;
			}

			for (int i=0; i < colInfo.length;i++)
			{
				String temp,temp2;
				if (!colInfo[i].isColumnBreak()) continue;
				temp = (String)groupByTokens.elementAt(index);
				temp2 = (String)tokens.elementAt(colInfo[i].getMapping());
				if (!temp.equals(temp2)) return false;
				index++;
			}
		}

		return true;
	}


	/**
	 * With a valid query, only the ORDER BY is rewritten to repeat the GROUP BY list. Otherwise
	 * the select list is rebuilt: value columns are wrapped in their aggregation and unmapped ones
	 * in COUNT. The result is then grouped and sorted by the row-break and column-break items.
	 */
	public static  String transformCrossTab(String query, ColInfo colInfo[]) throws Exception
	{
		String sqlstr = query;
		if(query == null || colInfo == null) return sqlstr;

		sqlstr = sqlstr.trim();

		if(sqlstr.lastIndexOf(';') == sqlstr.length()-1) {
			sqlstr = sqlstr.substring(0,sqlstr.length()-1);
		}

		// Validity is checked on the raw query argument, not on the trimmed copy.
		if (isValidQuery(query,colInfo))
		{
			int groupByIndex = sqlstr.toLowerCase().indexOf("group by ");
			int orderByIndex = sqlstr.toLowerCase().indexOf("order by ");
			if (groupByIndex != -1 && orderByIndex != -1)
			{
				String str1 = sqlstr.substring(groupByIndex + 9,orderByIndex).trim();
				String str2 = sqlstr.substring(0, orderByIndex);
				// "... group by a, b order by c" becomes the text up to "order by" followed by "
				// ORDER BY a, b".
				return str2 + " ORDER BY " + str1;
			}
			else if (groupByIndex != -1)
			{
				String str1 = sqlstr.substring(groupByIndex + 9).trim();
				return sqlstr + " ORDER BY " + str1;
			}
			else if (orderByIndex != -1)
			{
				// A valid query with no GROUP BY loses its ORDER BY here and falls through to the
				// full rebuild.
				sqlstr = sqlstr.substring(0, orderByIndex);
			}
		}

		int clauseIndex = sqlstr.toLowerCase().indexOf("group by ");
		if (clauseIndex == -1) clauseIndex = sqlstr.toLowerCase().indexOf("order by ");
		// Cutting at GROUP BY also removes any ORDER BY behind it; ORDER BY is only searched for
		// when GROUP BY is absent.
		if (clauseIndex != -1) sqlstr = sqlstr.substring(0, clauseIndex);

		int fromIndex = sqlstr.toLowerCase().indexOf("from ");
		String former = sqlstr.substring(6,fromIndex); // to exclude select - 6 chars
		String later = sqlstr.substring(fromIndex);

		//Tokenize former based on ","
		Vector tokens = new Vector();
		for(String item : tokenizeSelectClause(former)) tokens.addElement(item.trim());

		for(int i=0; i < colInfo.length;i++)
		{
			// Break columns stay bare because they become the GROUP BY keys; every other mapped
			// column gets its own aggregation.
			if (colInfo[i].isColumnBreak() || colInfo[i].isRowBreak()) continue;
			String str = (String)tokens.elementAt(colInfo[i].getMapping());
			if(str.toUpperCase().indexOf(" AS ") != -1)
			{
				// This cuts at the last " AS " in the item, keeping the expression before it whole.
				int aliasIndex = str.toUpperCase().lastIndexOf(" AS ") + 1;
				// For "price AS p" the cut is at index 6, so str1 is "price  " and str2 is "AS p".
				// With aggregation 1 the item becomes "SUM(price  )AS p", keeping the alias
				// outside the call.
				String str1 = str.substring(0,aliasIndex) + " ";
				String str2 = str.substring(aliasIndex);
				String newStr = transformAggr(colInfo[i].getAggregation(),str1) + str2;
				tokens.setElementAt(newStr,colInfo[i].getMapping());
			}
			else
			{
				String newStr = transformAggr(colInfo[i].getAggregation(),str);
				tokens.setElementAt(newStr,colInfo[i].getMapping());
			}
		}

		for(int i=0; i<tokens.size(); i++)
		{
			boolean flag=false;
			for(int j=0; j<colInfo.length; j++)
			{
				// A position counts as mapped if any ColInfo, of any role, points at it.
				if((i == colInfo[j].getMapping())) flag=true;
			}

			if(flag)
				continue;

			// unmapped columns are counted
			String str = (String)tokens.elementAt(i);
			if(str.toUpperCase().indexOf(" AS ") != -1)
			{
				int aliasIndex = str.toUpperCase().lastIndexOf(" AS ") + 1;
				String str1 = str.substring(0,aliasIndex) + " ";
				String str2 = str.substring(aliasIndex);
				// Code 4 is the COUNT case in transformAggr.
				String newStr = transformAggr((short) 4,str1) + str2;
				tokens.setElementAt(newStr,i);
			}
			else
			{
				String newStr = transformAggr((short) 4,str);
				tokens.setElementAt(newStr,i);
			}
		}

		Vector groupBy = new Vector();
		//row break columns first
		for(int i=0;i<colInfo.length;i++)
		{
			if (colInfo[i].isRowBreak())
			{
				groupBy.addElement(tokens.elementAt(colInfo[i].getMapping()));
			}
		}
		//then col break columns
		for(int i=0; i<colInfo.length; i++)
		{
			if (colInfo[i].isColumnBreak()) groupBy.addElement(tokens.elementAt(colInfo[i].getMapping()));
		}

		// SELECT items are joined by ", ", with the last one followed by a space, then the FROM
		// text. The GROUP BY and ORDER BY lists are identical, so at least one token and one break
		// column are needed.
		String sql = "SELECT ";
		int size = tokens.size();
		for(int i=0;i < size-1;i++)
		{
			sql += (tokens.elementAt(i) + ", ");
		}
		sql += (tokens.elementAt(size-1) + " ");
		sql += (later + " GROUP BY ");
		size = groupBy.size();
		for(int i=0;i < size-1; i++)
			sql += (groupBy.elementAt(i) + ", ");
		sql += (groupBy.elementAt(size-1) + " ORDER BY ");
		for(int i=0;i < size-1; i++)
			sql += (groupBy.elementAt(i) + ", ");
		sql += (groupBy.elementAt(size-1));

		return sql;

	}

		/**
		 * Wraps the text in the SQL function chosen by the aggregation code; a code with no case
		 * leaves the result null.
		 */
		private static  String transformAggr(short aggr,String str)
		{
			String temp = null;
			switch(aggr) {
				case 5:
					temp = "AVG(" + str + ")";
					break;
				case 4:
					temp = "COUNT(" + str + ")";
					break;
				case 11:
					temp = "COUNTDISTINCT(" + str + ")";
					break;
				case 2:
					temp = "MAX(" + str + ")";
					break;
				case 3:
					temp = "MIN(" + str +")";
					break;
				case 10:
					temp = "STDDEV(" + str +")";
					break;
				case 1:
					temp = "SUM(" + str + ")";
					break;
				case 9:
					temp = "VARIANCE(" +str + ")";
					break;
				case 6:
					temp = "FIRST("+str+")";
					break;
				case 7:
					temp = "LAST("+str+")";
					break;
				case 8:
					temp = "SUMSQUARE("+str+")";
					break;
			}
			return temp;
		}

		/**
		 * StringTokenizer splits at every comma, so pieces are glued back together with commas
		 * while opening brackets outnumber closing ones. For example, "a, f(b,c), d" gives "a", "
		 * f(b,c)" and " d", with the spaces left for the caller to trim.
		 */
		private static List<String> tokenizeSelectClause(String select)
		{
			List<String> tokens = new ArrayList<String>();
			StringTokenizer tokenizer = new StringTokenizer(select, ",");

			String tmp = "";
			while(tokenizer.hasMoreTokens()){
				String token = tmp + (tmp.length()>0?",":"") + tokenizer.nextToken();

				int startBracketCount = token.length() - token.replace("(","").length();
				int endBracketCount = token.length() - token.replace(")","").length();
				if(startBracketCount>endBracketCount)
				{
					tmp = token;
				}
				else
				{
					tokens.add(token);
					tmp="";
				}
			}
			return tokens;
		}

		/**
		 * Turns the query's ORDER BY terms into a Vector of sort keys. A term that names a select
		 * expression or alias becomes its Integer 1-based select position, negative when
		 * descending; any other term stays a string, with " desc" appended when descending. An
		 * empty Vector is returned when the query lacks "order by" or "select", has no "from"
		 * after "select", or has an empty select list.
		 */
		private static Vector getOrderColumns(String query)
		{
			//Basic Checks
			if(query == null || query.toLowerCase().indexOf("order by") < 0 ||
					query.toLowerCase().indexOf("select") < 0 ||
					query.toLowerCase().indexOf("from") < 0 ||
					query.toLowerCase().indexOf("from") <= query.toLowerCase().indexOf("select")) return new Vector();

			// Parse Order By columns
			Vector orderby = new Vector();
			String orderclause = query.substring(query.toLowerCase().indexOf("order by")+8);
			// A second lowercase "order by" after the first makes the terms ambiguous, so no keys
			// are returned.
			if(orderclause.contains("order by")) return new Vector();
			StringTokenizer tokenizer = new StringTokenizer(orderclause, ",");
			while (tokenizer.hasMoreTokens())
			{
				String token = tokenizer.nextToken();
				token = token.trim();
				// Only the last term can carry the statement's semicolon.
				if(token.endsWith(";")) token = token.substring(0,token.length()-1);
				orderby.addElement(token);
			}

			// Parse Select Columns
			Vector select = new Vector();
			Vector selectAlias = new Vector();
			String selectclause = query.substring(query.toLowerCase().indexOf("select")+6,query.toLowerCase().indexOf("from")).trim();
			// A leading "distinct " (9 characters) is skipped so the first item is compared
			// without it.
			if(selectclause.toLowerCase().startsWith("distinct "))
				selectclause = selectclause.substring(9,selectclause.length());
			List<String> selectLines = tokenizeSelectClause(selectclause);
			for(String token : selectLines)
			{
				String alias = "";
				if(token.toLowerCase().lastIndexOf(" as ") >= 0)
				{
					// The alias is the text after the last " as "; items without one get an empty
					// alias, so both Vectors stay index-aligned.
					alias = token.substring(token.toLowerCase().lastIndexOf(" as ")+4,token.length());
					token = token.substring(0,token.toLowerCase().lastIndexOf(" as "));
				}
				token = token.trim();
				select.addElement(token);
				selectAlias.addElement(alias);
			}

			if(select.size() == 0) return new Vector();

			// Compare Both
			Vector ret = new Vector();
			for(int i = 0; i<orderby.size(); i++)
			{
				// With "select *" the positions cannot be known, so every term is kept by name,
				// descending terms ending in " desc".
				if("*".equals(select.elementAt(0)))
				{
					String ordercolumn = (String)orderby.elementAt(i);
					if(ordercolumn.toLowerCase().endsWith(" desc"))
					{
						ret.addElement(ordercolumn.substring(0,ordercolumn.length()-5) + " desc");
					}
					else ret.addElement(ordercolumn);
				}
				else
				{
					boolean foundIt = false;
					String ordercolumn = (String)orderby.elementAt(i);
					boolean desc = false;
					if(ordercolumn.toLowerCase().endsWith(" asc"))
						ordercolumn = ordercolumn.substring(0,ordercolumn.length()-4);
					if(ordercolumn.toLowerCase().endsWith(" desc")) {
						ordercolumn = ordercolumn.substring(0,ordercolumn.length()-5);
						desc = true;
					}
					// Each term is matched case-insensitively against the expression and then the
					// alias. A position already claimed is passed over, so a repeated term can
					// fall through to a later identical item.
					for(int j = 0;j < select.size();j++)
					{
						if(ordercolumn.equalsIgnoreCase((String)select.elementAt(j)))
						{
							Integer index = j+1;
							Integer neg_index = -(j+1);
							if(!ret.contains(index) && !ret.contains(neg_index))
							{
								foundIt = true;
								if(desc) ret.addElement(neg_index);
								else ret.addElement(index);
								break;
							}
						}
						if(ordercolumn.equalsIgnoreCase((String)selectAlias.elementAt(j)))
						{
							Integer index = j+1;
							Integer neg_index = -(j+1);
							if(ret.contains(index) || ret.contains(neg_index)) continue;
							foundIt = true;
							if(desc) ret.addElement(neg_index);
							else ret.addElement(index);
							break;
						}
					}

					// Example: "select a, b as x from t order by x desc, 3" yields -2 for the
					// alias x. No item is named "3", so it is parsed as a number, giving [-2, 3].
					if(!foundIt)
					{
						try {
							int oCol = Integer.parseInt(ordercolumn);
							if(desc) ret.addElement(oCol * -1); // to handle sort on -ve column
							ret.addElement(oCol);
						} catch(NumberFormatException ex) {
							if(desc) ret.addElement(ordercolumn+" desc");
							else ret.addElement(ordercolumn);
						}
					} // provide the column as is as the order column resides in a table not in the result set
				}
			}
			return ret;
		}

}
