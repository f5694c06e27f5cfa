package sellerio.common.paramquery.parser;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A class which retrieves parts of a query.
 *
 */
public class GenericParser
{
	//Whitespace characters used to tokenize the query.
	private static String SEPARATOR2 = " \t\n\r";
	//Characters used to separate elements in the where criteria.
	private static String SEPARATOR3 = "'()";

	/**
	* Constant indicating the "SELECT" portion of the query.
	*/
	public static final int SELECT = 1;
	/**
	* Constant indicating the "FROM" portion of the query.
	*/
	public static final int FROM = 2;
	/**
	* Constant indicating the "WHERE" portion of the query.
	*/
	public static final int WHERE = 3;
	/**
	* Constant indicating the "GROUP BY / HAVING" portion of the query.
	*/
	public static final int GROUPBY_HAVING = 4;
	/**
	* Constant indicating the "ORDER BY"portion of the query.
	*/
	public static final int ORDERBY = 5;

	/**
	* Returns a portion of the input ANSI SQL query given which portion of the
	* query. The valid portions are represented by the fields of this class.
	* @param query The input SQL query.
	* @param part Which part of the query to return.
	* @return A portion of the SQL query.
	*/
	public static String getQueryPart(String query, int part)
	{
		return GenericParser.getQueryPart(query, part, true);
	}

	/**
	* Returns a portion of the input ANSI SQL query given which portion of the
	* query. The valid portions are represented by the fields of this class.
	* @param query The input SQL query.
	* @param part Which part of the query to return.
	* @param addSpaces Whether this method should add spaces around ',', '(' and ')'.
	* @return A portion of the SQL query.
	*/
	public static String getQueryPart(String query, int part, boolean addSpaces)
	{
		if (query == null || !(part == GenericParser.SELECT ||
		part == GenericParser.FROM || part == GenericParser.WHERE ||
		part == GenericParser.GROUPBY_HAVING || part == GenericParser.ORDERBY))
		{
			return null;
		}

		String query2 = query;
		if (addSpaces)
		{
			query2 = GenericParser.addSpaceToQuery(query2);
		}
		StringBuffer sb = null;
		StringTokenizer tokenizer = null;

		//Tokenize the query based on the separator characters.
		tokenizer = new StringTokenizer(query2, GenericParser.SEPARATOR2);

		//Returns the SELECT portion of the query.
		sb = new StringBuffer();
		// Skips every token up to and including the first "select", whatever its case.
		while (tokenizer.hasMoreTokens() &&
		!tokenizer.nextToken().equalsIgnoreCase("select"));
		while (tokenizer.hasMoreTokens())
		{
			String token = tokenizer.nextToken();
			if (token.equalsIgnoreCase("from"))
			{
				break;
			}
			sb.append(token).append(" ");
		}

		if (part == GenericParser.SELECT)
		{
			if (sb.length() > 0)
			{
				return sb.toString();
			}
			return null;
		}

		//The FROM portion of the query.
		sb = new StringBuffer();
		// The token after "order" or "group" decides whether it starts a clause ("by") or is a
		// plain name, so the word is held back for one token.
		boolean wasOrder = false;
		boolean wasGroup = false;
		String prevToken = null;
		// Set when the FROM part ends at "group by" / "order by" or at "union".
		boolean endedAtBy = false;
		boolean endedAtUnion = false;

		int openCT = 0;
		while (tokenizer.hasMoreTokens())
		{
			String token = tokenizer.nextToken();

			if (token.equals("("))
			{
				openCT++;
			}
			if (token.equals(")"))
			{
				openCT--;
			}

			// Tokens inside parentheses are copied as is, so a WHERE or UNION keyword inside a
			// subquery does not end the FROM part.
			if (openCT > 0)
			{
				sb.append(token).append(" ");
				prevToken = token;
				continue;
			}
			else if (wasOrder || wasGroup)
			{
				if (token.equalsIgnoreCase("by"))
				{
					endedAtBy = true;
					break;
				}
				else
				{
					// The held-back "order" or "group" was not followed by "by", so it is emitted
					// late, before the current token.
					sb.append(prevToken).append(" ");
				}
			}

			wasOrder = token.equalsIgnoreCase("order");
			wasGroup = token.equalsIgnoreCase("group");

			if (token.equalsIgnoreCase("where") ||
			token.equalsIgnoreCase("union"))
			{
				endedAtUnion = token.equalsIgnoreCase("union");
				break;
			}

			// The keyword is held back only when more tokens follow, so a trailing "order" or
			// "group" is kept in the result.
			if (tokenizer.hasMoreTokens() && (wasOrder || wasGroup))
			{
			}
			else
			{
				sb.append(token).append(" ");
			}
			prevToken = token;
		}

		if (part == GenericParser.FROM)
		{
			if (sb.length() > 0)
			{
				return sb.toString();
			}
			return null;
		}

		//The WHERE portion of the query.
		boolean hasGroupBy = endedAtBy && wasGroup;
		boolean hasOrderBy = endedAtBy && wasOrder;
		sb = new StringBuffer();
		// The WHERE loop starts at the token after "where". It is skipped when FROM stopped at
		// "union" or at a GROUP BY / ORDER BY clause.
		while (!endedAtBy && !endedAtUnion && tokenizer.hasMoreTokens())
		{
			String token = tokenizer.nextToken();
			if (token.equalsIgnoreCase("group") || token.equalsIgnoreCase("order") ||
			token.equalsIgnoreCase("union"))
			{
				if (token.equalsIgnoreCase("group"))
				{
					hasGroupBy = true;
				}
				else if (token.equalsIgnoreCase("order"))
				{
					hasOrderBy = true;
				}
				break;
			}
			sb.append(token).append(" ");
		}

		if (part == GenericParser.WHERE)
		{
			if (sb.length() > 0)
			{
				return sb.toString();
			}
			return null;
		}

		//The GROUP BY / HAVING portion of the query.
		if (hasGroupBy)
		{
			// Discards the "by" that follows "group", unless the FROM part already read it.
			if (!endedAtBy)
			{
				tokenizer.nextToken();
			}

			sb = new StringBuffer();
			while (tokenizer.hasMoreTokens())
			{
				String token = tokenizer.nextToken();
				if (token.equalsIgnoreCase("order") || token.equalsIgnoreCase("union"))
				{
					if (token.equalsIgnoreCase("order"))
					{
						hasOrderBy = true;
					}
					break;
				}
				sb.append(token).append(" ");
			}

			if (part == GenericParser.GROUPBY_HAVING)
			{
				if (sb.length() > 0)
				{
					return sb.toString();
				}
				return null;
			}
		}

		//The ORDER BY portion of the query.
		if (hasOrderBy)
		{
			// Discards the "by" that follows "order", unless the FROM part already read it.
			if (!(endedAtBy && wasOrder))
			{
				tokenizer.nextToken();
			}

			sb = new StringBuffer();
			while (tokenizer.hasMoreTokens())
			{
				String token = tokenizer.nextToken();
				if (token.equalsIgnoreCase("union"))
				{
					break;
				}
				sb.append(token).append(" ");
			}

			if (part == GenericParser.ORDERBY)
			{
				if (sb.length() > 0)
				{
					return sb.toString();
				}
				return null;
			}
		}

		return null;
	}

	/**
	* Adds spaces around ",", "(" and ")" characters so that the query can be tokenized easier.
	* @param query The input query.
	* @return The query with extra spaces around those characters.
	*/
	public static String addSpaceToQuery(String query)
	{
		query = GenericParser.addSpacesAround(query, ",");
		query = GenericParser.addSpacesAround(query, "(");
		query = GenericParser.addSpacesAround(query, ")");

		return query;
	}

	/**
	* Adds spaces around a particular character "character".
	* @param string The input query.
	* @param character The character to add spaces around.
	* @return The query with added spaces around the specified character.
	*/
	private static String addSpacesAround(String string, String character)
	{
		StringBuffer sb = new StringBuffer();

		// The quote is also a delimiter, so a separator inside a '...' literal is left alone; a
		// doubled quote toggles the state twice.
		StringTokenizer st = new StringTokenizer(string, character + "'", true);
		boolean insideQuotes = false;

		while(st.hasMoreTokens())
		{
			String token = st.nextToken();
			if(token.equals("'"))
			{
				insideQuotes = !insideQuotes;
				sb.append(token);
			}
			else if(token.equals(character) && !insideQuotes)
			{
				sb.append(' ').append(character).append(' ');
			}
			else
			{
				sb.append(token);
			}
		}
		return sb.toString();
	}

	/**
	* Returns all tables in the FROM clause joined by commas.
	* @param query The input SQL query.
	* @return A list of all tables in the query.
	*/
	public static String getAllFromPart(String query)
	{
		query = GenericParser.addSpaceToQuery(query);
		StringBuffer sb = null;
		StringTokenizer tokenizer = null;

		//Tokenize the query based on the separator characters.
		tokenizer = new StringTokenizer(query, GenericParser.SEPARATOR2);

		sb = new StringBuffer();

		boolean from = false;
		// A table name is due after "from", "," or "join"; the alias, "as" and ON condition that
		// follow it are skipped.
		boolean name = false;
		Vector tables = new Vector();
		while (tokenizer.hasMoreTokens())
		{
			String token = tokenizer.nextToken();
			if (token.equalsIgnoreCase("from"))
			{
				from = true;
				name = true;
				continue;
			}

			if (from)
			{
				if (token.equalsIgnoreCase("select") ||
				token.equalsIgnoreCase("where") ||
				token.equalsIgnoreCase("union"))
				{
					from = false;
				}
				else
				{
					if (token.equalsIgnoreCase("order") || token.equalsIgnoreCase("group"))
					{
						// Throws NoSuchElementException if "order" or "group" is the last token.
						String nextToken = tokenizer.nextToken();
						if (nextToken.equalsIgnoreCase("by"))
						{
							from = false;
							continue;
						}
						else if (nextToken.equalsIgnoreCase("select") ||
						nextToken.equalsIgnoreCase("where") ||
						nextToken.equalsIgnoreCase("union"))
						{
							if (!tables.contains(token))
							{
								tables.add(token);
							}
							from = false;
							continue;
						}
						else if (nextToken.equalsIgnoreCase("(") ||
						nextToken.equalsIgnoreCase(")"))
						{
						}
						else
						{
							if (!tables.contains(token))
							{
								tables.add(token);
							}
							// The table name has been stored, so the following token is checked as
							// the next candidate.
							token = nextToken;
						}
					}

					if (token.equalsIgnoreCase("left") || token.equalsIgnoreCase("right") ||
					token.equalsIgnoreCase("inner"))
					{
						// Like the order/group case, this throws if "left", "right" or "inner" is
						// the last token.
						String nextToken = tokenizer.nextToken();
						if (nextToken.equalsIgnoreCase("join") || nextToken.equalsIgnoreCase("outer"))
						{
							name = true;
							continue;
						}
						else if (nextToken.equalsIgnoreCase("select") ||
						nextToken.equalsIgnoreCase("where") ||
						nextToken.equalsIgnoreCase("union"))
						{
							if (!tables.contains(token))
							{
								tables.add(token);
							}
							from = false;
							continue;
						}
						else if (nextToken.equalsIgnoreCase("(") ||
						nextToken.equalsIgnoreCase(")"))
						{
						}
						else
						{
							if (!tables.contains(token))
							{
								tables.add(token);
							}
							token = nextToken;
						}
					}

					// Only the token where a name is due counts as a table name.
					if (token.equalsIgnoreCase(",") || token.equalsIgnoreCase("join"))
					{
						name = true;
					}
					else if (name &&
					!token.equalsIgnoreCase("(") &&
					!token.equalsIgnoreCase(")"))
					{
						name = false;
						if (!tables.contains(token))
						{
							tables.add(token);
						}
					}
				}
			}
		}

		//Convert the Vector into a comma separated string.
		for (int i=0; i<tables.size(); i++)
		{
			// Example: tables a, b give "a , b ".
			sb.append(tables.get(i)).append(" ");
			if(i<tables.size()-1)
			{
				sb.append(", ");
			}
		}
		return sb.toString();
	}

	/**
	* Return a condition tree given a query.
	* @param query The input query.
	* @return The condition tree.
	*/
	public static ConditionNode getConditionTree(String query)
	{
		String where = GenericParser.getQueryPart(query, GenericParser.WHERE, true);
		if (where != null)
		{
			ConditionNode node = GenericParser.getConditionTreeHelper(where);
			// An invalid tree gives null, the same as a query with no WHERE part.
			if (node.isValid())
			{
				return node;
			}
		}
		return null;
	}

	/**
	* Helper method to construct a condition node from the condition part of
	* the query.
	* @param where The where string.
	* @return The condition node.
	*/
	private static ConditionNode getConditionTreeHelper(String where)
	{
		// Only quotes and parentheses are delimiters. AND/OR are found inside each text token, so
		// they must have a space on both sides.
		StringTokenizer tokenizer = new StringTokenizer(where, GenericParser.SEPARATOR3, true);
		ConditionNode topNode = new ConditionNode();
		ConditionNode currentNode = new ConditionNode();
		int pendingOperator = -1;

		while (tokenizer.hasMoreTokens())
		{
			String token = tokenizer.nextToken();
			if (token.equals("'"))
			{
				// A quoted literal is copied whole into the current condition, so AND/OR inside it
				// do not split the node.
				currentNode.setCondition(currentNode.getCondition() + "'");
				boolean discard = true;
				while (discard && tokenizer.hasMoreTokens())
				{
					String intoken = tokenizer.nextToken();
					if (intoken.equals("'"))
					{
						discard = false;
					}
					currentNode.setCondition(currentNode.getCondition() + intoken);
				}
			}
			else if (token.equals("(") && currentNode.getCondition().trim().equals(""))
			{
				//Subcondition in parentheses.
				String subcondition = "";
				boolean discard = true;
				int level = 0;
				while (discard && tokenizer.hasMoreTokens())
				{
					String intoken = tokenizer.nextToken();
					if (intoken.equals(")"))
					{
						if (level == 0)
						{
							discard = false;
						}
						else
						{
							level--;
						}
					}
					else if (intoken.equals("("))
					{
						level++;
					}

					if (discard)
					{
						subcondition += intoken;
					}
				}

				//Recursively calculate the node.
				ConditionNode inNode = GenericParser.getConditionTreeHelper(subcondition);
				if (inNode != null)
				{
					if (pendingOperator != -1)
					{
						inNode.setOperator(pendingOperator);
					}
					topNode.addElement(inNode);
				}
				// Clears the current condition, so text after the closing parenthesis starts a new
				// condition.
				currentNode.setCondition("");
			}
			else
			{
				int operator = -1;
				int index = -1;
				if (token.toLowerCase().indexOf(" and ") >= 0)
				{
					operator = ConditionNode.AND;
					index = token.toLowerCase().indexOf(" and ");
				}
				// Whichever of " and " and " or " comes first is used as the next split point.
				if (token.toLowerCase().indexOf(" or ") >= 0 &&
				(index < 0 || token.toLowerCase().indexOf(" or ") < index))
				{
					operator = ConditionNode.OR;
					index = token.toLowerCase().indexOf(" or ");
				}

				int oldIndex = 0;
				while (index != -1)
				{
					currentNode.setCondition(currentNode.getCondition() + token.substring(oldIndex, index));
					// Blank pieces, such as the gap between ")" and " and ", are dropped. The
					// operator still passes to the next node.
					if (currentNode.getCondition().trim().length() > 0)
					{
						topNode.addElement(currentNode);
					}
					currentNode = new ConditionNode();
					currentNode.setOperator(operator);
					pendingOperator = operator;

					// Skips past the matched keyword: " and " is 5 characters long, " or " is 4.
					oldIndex = index + 5;
					if (operator == ConditionNode.OR)
					{
						oldIndex = index + 4;
					}

					index = -1;
					if (token.toLowerCase().indexOf(" and ", oldIndex) >= 0)
					{
						operator = ConditionNode.AND;
						index = token.toLowerCase().indexOf(" and ", oldIndex);
					}
					if (token.toLowerCase().indexOf(" or ", oldIndex) >= 0 &&
					(index < 0 || token.toLowerCase().indexOf(" or ", oldIndex) < index))
					{
						operator = ConditionNode.OR;
						index = token.toLowerCase().indexOf(" or ", oldIndex);
					}
				}

				currentNode.setCondition(currentNode.getCondition() + token.substring(oldIndex));
			}
		}

		if (currentNode.getCondition().trim().length() > 0)
		{
			topNode.addElement(currentNode);
		}
		return topNode;
	}

	/**
	* Removes a quote given which substring. This method removes the quoted
	* substring if it has two instances, else it leaves it in place.
	* @param query The input query.
	* @param quote The separator between quoted strings.
	* @return The query with the correct quoted subsections removed
	*/
	private static String removeQuote(String query, String quote)
	{
		// Only pairs are removed, together with their delimiters. Example: a='x' gives a=, while
		// one quote without a partner is kept.
		String str = query;
		int i = str.indexOf(quote);
		while (i >= 0)
		{
			int j = str.indexOf(quote, i + 1);
			if (j >= 0)
			{
				str = str.substring(0, i) + str.substring(j + 1);
				i = str.indexOf(quote);
			}
			else
			{
				i = -1;
			}
		}
		return str;
	}

	private static boolean containsName(String text, String name)
	{
		if (name.length() == 0)
		{
			return true;
		}
		int i = text.indexOf(name);
		while (i >= 0)
		{
			int end = i + name.length();
			boolean startOk = i == 0 ||
			!(Character.isLetterOrDigit(text.charAt(i - 1)) || text.charAt(i - 1) == '_');
			boolean endOk = end >= text.length() ||
			!(Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '_');
			if (startOk && endOk)
			{
				return true;
			}
			i = text.indexOf(name, i + 1);
		}
		return false;
	}

	/**
	* Removes all conditions involving the specified columnName from the query.
	* @param root The input condition tree.
	* @param columnName The column to remove.
	* @return The tree without the condition on columnName.
	*/
	public static ConditionNode removeCondition(ConditionNode root, String columnName)
	{
		if (root == null || !root.isValid())
		{
			return null;
		}

		if (root.isLeaf())
		{
			String condition = root.getCondition();
			condition = GenericParser.removeQuote(condition, "\"");
			condition = GenericParser.removeQuote(condition, "'");
			condition = GenericParser.removeQuote(condition, "#");

			//If the condition outside quotes refers to columnName, remove it.
			if (GenericParser.containsName(condition, columnName))
			{
				return null;
			}
			else
			{
				return root;
			}
		}
		else
		{
			Vector temp = new Vector();
			for (int i=0; i<root.size(); i++)
			{
				ConditionNode node = (ConditionNode)root.elementAt(i);
				node = GenericParser.removeCondition(node, columnName);

				if (node != null)
				{
					temp.addElement(node);
				}
			}

			// The node itself is refilled, so the tree passed in is changed even when null is
			// returned.
			root.removeAllElements();
			for (int i=0; i<temp.size(); i++)
			{
				root.addElement(temp.elementAt(i));
			}

			if (root.isValid())
			{
				return root;
			}
			else
			{
				return null;
			}
		}
	}

	/**
	* Remove all conditions involving parameters from the query.
	* @param root The input condition tree.
	* @return The query minus all the parametrized conditions.
	*/
	public static ConditionNode removeParameterConditions(ConditionNode root)
	{
		if (root == null || !root.isValid())
		{
			return null;
		}

		if (root.isLeaf())
		{
			String condition = root.getCondition();
			condition = GenericParser.removeQuote(condition, "\"");
			condition = GenericParser.removeQuote(condition, "'");
			condition = GenericParser.removeQuote(condition, "#");
			//A colon marks a parameter, unless another colon follows three characters later (e.g. a time value).
			if (condition.indexOf(':') >= 0)
			{
				// Example: t = 10:30:00 has ':' again 3 characters after the first one, so it is
				// treated as a time and kept. The check uses only the first colon.
				if (condition.length() > condition.indexOf(':') + 3 &&
				condition.charAt(condition.indexOf(':') + 3) == ':')
				{
					return root;
				}
				return null;
			}

			return root;
		}
		else
		{
			Vector temp = new Vector();
			for (int i=0; i<root.size(); i++)
			{
				ConditionNode node = (ConditionNode)root.elementAt(i);
				node = GenericParser.removeParameterConditions(node);
				if (node != null)
				{
					temp.addElement(node);
				}
			}

			root.removeAllElements();
			for (int i=0; i<temp.size(); i++)
			{
				root.addElement(temp.elementAt(i));
			}

			if (root.isValid())
			{
				return root;
			}
			else
			{
				return null;
			}
		}
	}

	/**
	* Returns the portion of the query beyond WHERE.
	* @param query The input query.
	* @return The part of the query beyond the where clause.
	*/
	public static String getPostWhereQuery(String query)
	{
		String result = "";
		String groupby = GenericParser.getQueryPart(query, GenericParser.GROUPBY_HAVING);
		String orderby = GenericParser.getQueryPart(query, GenericParser.ORDERBY);

		if (groupby != null)
		{
			// The returned parts already end with a space, so the two clauses join without an
			// extra separator.
			result += "GROUP BY " + groupby;
		}
		if (orderby != null)
		{
			result += "ORDER BY " + orderby;
		}

		return result;
	}
}
