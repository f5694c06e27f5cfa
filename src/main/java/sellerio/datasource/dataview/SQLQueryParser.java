package sellerio.datasource.dataview;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SQLQueryParser class is used for parsing SELECT clause and output array of fields.
 */
public class SQLQueryParser {
	
	/**
	 * Defines the deliminators that are not parameter deliminators. 
	 */	
	public static final char NON_PARAMETER_DELIMITERS[] = new char[]{'#', '\''};
	/**
	 * Defines the deliminators that are parameter deliminators. 
	 */
	public static final char PARAMETER_DELIMITERS[] = new char[]{')', ' '};
	
	/**
	 * Obtain the fields specified in the SQL query statement.
	 * <p>
	 * The returned string array contains the fields and their aliases
	 * specified in the SELECT clause of the SQL query.
	 * 
	 * @param queryStr the SQL query statement from which specified fields
	 * will be used to create the return value.
	 * @return the returned string array contains the fields and their aliases
	 * specified in the SELECT clause of the SQL query.
	 */	
	public static String[] getFields(String queryStr) {
		
		queryStr = queryStr.trim();
		if (!queryStr.toUpperCase().matches("(?s)SELECT\\s.*")) return null;
		// Cuts after the leading "SELECT" (6 characters), leaving the column list and the rest of
		// the query.
		queryStr = queryStr.substring(6, queryStr.length());
		// Finds the first "FROM" that stands as a whole word.
		Matcher fromMatcher = Pattern.compile("(?<!\\w)FROM(?!\\w)", Pattern.CASE_INSENSITIVE).matcher(queryStr);
		int indexOfFrom = fromMatcher.find() ? fromMatcher.start() : -1;
		if (indexOfFrom == -1) return null;
		// Drops the character just before FROM, which is assumed to be the separating space.
		queryStr = queryStr.substring(0, indexOfFrom - 1).trim();
		if (queryStr.length() == 0) return null;		
		char characters[] = queryStr.toCharArray();

		LinkedList resultList = new LinkedList();
		StringBuffer buf = new StringBuffer();
		boolean inBracket = false;
		for (int i=0;i<characters.length;i++) {
			switch (characters[i]) {
				// Spaces outside brackets are dropped around a dot or a comma, so "a . b" becomes
				// "a.b"; elsewhere each run of them becomes one space, as between a field and its alias.
				case '\t':
				case '\n':
				case '\r':
				case ' ':
					// spaces are kept as they are only inside [bracketed] names
					if (inBracket) buf.append(characters[i]);
					else if (buf.length() > 0 && buf.charAt(buf.length()-1) != '.' && i+1 < characters.length
							&& ".,\t\n\r ".indexOf(characters[i+1]) < 0) buf.append(' ');
					break;
				case ',':
					resultList.add(buf.toString());
					buf = new StringBuffer();
					break;
				case '[':
					buf.append(characters[i]);
					inBracket = true;
					break;
				case ']':
					buf.append(characters[i]);
					inBracket = false;
					// The final field is only added when the last character is ']' or an ordinary
					// character; a trailing comma or space leaves the last buffer unadded.
					if (i+1 >= characters.length) {
						resultList.add(buf.toString());
					}
					break;
				default:
					buf.append(characters[i]);
					if (i+1 >= characters.length) {
						resultList.add(buf.toString());
					}
			}
		}
		// Copies the list into an array in parse order.
		String result[] = new String[resultList.size()];
		Iterator it = resultList.iterator();
		for (int i=0;i<result.length;i++) {
			result[i] = (String)it.next();
		}
		return result;
	}
	
}
