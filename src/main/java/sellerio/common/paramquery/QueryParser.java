/*
 * Static helpers that read and rewrite SQL text whose parameters are written as a colon followed
 * by a name, and that run queries to supply values for parameter prompts. The parsing steps
 * (stripping comments and quotes, extracting parameters, tables, aliases and columns) feed the
 * rewriting steps: substituteParameters puts literal values in place, and modifyQuery then
 * rebuilds each SELECT, innermost bracket level first, with GenericParser pruning its conditions
 * and placeholder markers hiding finished brackets and keywords. Value lookups map an alias to its
 * table and then go to an IDistinctValuesProvider, to a server call when ServerMessage.useServer
 * is set, or to a local JDBC query. Three static fields hold the last getFunctionNameIndices
 * result and are shared by every caller.
 */
package sellerio.common.paramquery;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import sellerio.common.client.ReadDBFirstValue;
import sellerio.common.client.ReadDBdistinct;
import sellerio.common.client.ReadDBparamType;
import sellerio.common.client.ReadDatabase;
import sellerio.common.client.ServerMessage;
import sellerio.common.param.Param;
import sellerio.common.param.Parameters;
import sellerio.common.paramquery.parser.ConditionNode;
import sellerio.common.paramquery.parser.GenericParser;
import sellerio.common.util.IDatabaseInfo;
import sellerio.common.util.IJNDIDatabaseInfo;
import sellerio.common.util.internal.CloseUtils;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbConnection;
import sellerio.common.util.internal.QbDebug;
import sellerio.common.util.internal.QbJNDIConnection;
import sellerio.common.util.internal.XMLFieldInfo;
import sellerio.common.util.internal.XMLFileQueryInfo;
import sellerio.datasourcemanager.manager.xmlbuilder.ReadXMLData;
import sellerio.reportdesigner.util.IQueryInParam;
import sellerio.reportdesigner.util.IQueryMultiValueInParam;
import sellerio.reportdesigner.util.internal.ReportUtil;

/**
 * Purpose:		Parse a query. An SQL format sample is shown below.<P>
 *				select * from table1<P>
 *				where table1.x > :x<P>
 *				or (table1.y between :y1 and :y2)<P>
 *				or table1.z = :z.<P>
 *
 * Details:		This class is to parse a query, currently it can only handle SQL format.<P>
 *				All parameters should start with a colon mark.<P>
 */
public class QueryParser
{

    private static final Logger LOGGER = Logger.getLogger(QueryParser.class.getName());

    /**
     * A parameter is a colon followed by a name that begins with an underscore or a letter (with
     * any combining marks) and continues with letters, digits or underscores. The colon must open
     * the text or follow a separator, symbol, control character or punctuation mark other than a
     * colon. In "x = :id2" the match is " :id2" and getNameHelper keeps "id2". In "col::text" the
     * second colon follows a colon, and in "a:b" the colon follows a letter, so neither matches.
     */
    public static final String PARAMETER_REGEX = "(^|\\p{Z}|\\p{S}|\\p{C}|[\\p{P}&&[^:]]):((_|(\\p{L}\\p{M}*))((\\p{L}\\p{M}*)|(\\p{N})|_)*)\\b";

    //separator to breakdwon an SQL statement
    private static final String SEPARATOR1 = " ,()+-*/<>\t\n\r";
    /**
     * Whitespace-only separator for the FROM-clause walk, so a comma or JOIN counts as a boundary
     * only when it stands as its own token.
     */
    private static final String SEPARATOR2 = " \t\n\r";
    private static final String SEPARATOR3 = " ()\t\n\r.";
    /**
     * Quote and bracket characters used to split a table reference such as "[Users Info] u" into
     * its quoted name and the rest.
     */
    private static final String SEPARATOR4 = "[]'`";
    //placeholders used while rewriting nested queries
    public static final String LEFT_BRACKET_REPLACEMENT = "<l#E#f#T>";
    public static final String RIGHT_BRACKET_REPLACEMENT = "<R#i#G#h#T>";
    public static final String SELECT_REPLACEMENT = "<s#E#l#E#c#T>";
    public static final String FROM_REPLACEMENT = "<F#r#O#m>";
    public static final String WHERE_REPLACEMENT = "<W#h#e#R#e>";
    //temporary storage
    private static String storedQuery;
    private static String storedParamName;
    private static int[] functionNameIndices;
    /**
     * Modes for default parameter values. NO_USE takes only the current values, USE_IF_NO_VALUE
     * falls back to the default when a value or value list is missing, and USE takes the default
     * every time. executeSqlSelectLocally also appends the column type when USE is passed.
     */
    public static final int DEFAULT_VALUE_NO_USE = 0;
    public static final int DEFAULT_VALUE_USE_IF_NO_VALUE = 1;
    public static final int DEFAULT_VALUE_USE = 2;

    /**
     * Whether there are parameters
     */
    public static boolean hasParameters(String query)
    {
        // Comments are stripped first so a colon name inside a comment does not count; the result
        // is true when at least one parameter name is found.
        query = removeComments(query);
        return (getAllParameters(query) != null);
    }

    /**
     * Whether it is a CallableStatement
     */
    public static boolean isCallableStmt(String query)
    {
        // Comments go first so a leading comment cannot hide the braces or the begin keyword; null
        // input is not callable.
        query = removeComments(query);
        if (query == null) {
        	return false;
        }
        query = query.trim();
        // The JDBC escape form "{call p(...)}" and a block that starts with begin and ends with
        // "end;" both count as callable without further checks.
        if ((query.startsWith("{") && query.endsWith("}")) ||
        		(query.toLowerCase().startsWith("begin") && query.toLowerCase().endsWith("end;"))) {
        	return true;
        }

        // Tokens are split on space, newline and '(', so "call(" still yields "call". The first
        // CALL or SELECT token decides, and a query with neither is not callable.
        StringTokenizer tokenizer = new StringTokenizer(query, " \n(");
        String nextToken = null;
        while (tokenizer.hasMoreTokens()) {
            nextToken = tokenizer.nextToken();
            if (nextToken.equalsIgnoreCase("call"))
            {
                return true;
            }
            else if (nextToken.equalsIgnoreCase("select"))
            {
                return false;
            }
        }
        return false;
    }

    /**
     * The begin test runs on the untrimmed lower-cased query, so leading whitespace gives false,
     * while the "end;" test trims first. The product name must contain "oracle", ignoring case.
     */
    public static boolean isOracleStoredProcedure(String databaseName, String query) {
        return databaseName.toLowerCase().indexOf("oracle") > -1 && 
        		query.toLowerCase().startsWith("begin") && 
        		query.toLowerCase().trim().endsWith("end;");
    }

    /**
     * Determine whether it is a prepared statement by checking the existence of
     * parameters
     *
     * @param query
     *            The input query
     * @return Boolean true if query is a PreparedStatement otherwise false.
     */
    public static boolean isPreparedStmt(String query)
    {
        // A callable query is never reported as prepared, even when it has colon parameters; any
        // other query with at least one parameter is.
        return (!isCallableStmt(query) && getAllParameters(query) != null);
    }

    /**
     * Determine whether it is a statement
     */
    public static boolean isStatement(String query)
    {
        // Whatever is neither callable nor prepared counts as a plain statement, null included, so
        // the three tests split all queries between them.
        return (!isCallableStmt(query) && !isPreparedStmt(query));
    }

    /**
     * Get all parameters (with colon mark) in a query statement, including
     * repeated ones
     *
     * @param query
     *            The input query
     * @return String []
     */
    protected static String[] getCompleteParam(String query)
    {
        // Keeps repeats in order of appearance, so "a = :x or b = :x" gives {"x", "x"}; the result
        // is null when there are none.
        return getNameHelper(false, query);
    }

    /**
     * Get all parameters in a query statement
     *
     * @param query
     *            The get the parameters from
     * @return String []
     */
    public static String[] getAllParameters(String query)
    {
        // Lists each name once, in order of first appearance. It returns null rather than an empty
        // array when there are none, which hasParameters and isPreparedStmt rely on.
        return getNameHelper(true, query);
    }


    /**
     * Removes each pair of quote characters together with the text between them; an unmatched
     * opening quote ends the loop and is kept. With quote "'", the text "a 'x:y' b 'c" becomes "a
     * b 'c": the first pair spans indices 2 to 6, and the last quote has no partner.
     */
    private static String removeQuote(String query, String quote) {
        String result = query;
        int i = result.indexOf(quote);
        while (i >= 0) {
            int j = result.indexOf(quote, i+1);
            if (j >= 0) {
                // The search restarts from the beginning of the shortened text, which is correct
                // because the text before i is unchanged and holds no quote.
                result = result.substring(0,i) + result.substring(j+1);
                i = result.indexOf(quote);
            } else {
                i = -1;
            }
        }
        return result;
    }

	/**
	 * Collects the names of all colon-prefixed parameters in the query, ignoring comments and quoted text.
	 * If unique is true, each name is listed only once.
	 */
	private static String[] getNameHelper(boolean unique, String originalQuery) {
		
		// A null query gives null, the same answer as a query without parameters.
		if (originalQuery == null) {
			return null;
		}
		
		String query = originalQuery;
				
		//remove comments and quoted text
		query = removeComments(query);		
		// Comments go first, then quoted spans, so colon names inside string literals,
		// double-quoted identifiers or '#' pairs (the date form this class writes for ACCESS) are
		// not taken as parameters.
		query = removeQuote(query,"\"");
		query = removeQuote(query,"'");
		query = removeQuote(query,"#");
				
		Vector<String> buffer = new Vector<String>();
	    
		   Pattern r = Pattern.compile(PARAMETER_REGEX);		
		   Matcher m = r.matcher(query);	      
		   while (m.find()) {
	        	String hit = m.group();
	        	// The match includes the character before the colon, so everything up to and
	        	// including the first colon is cut off.
	        	hit = hit.substring(hit.indexOf(':')+1);
	        	// Uniqueness is checked with Vector.contains, which keeps each name at the
	        	// position of its first occurrence and costs a linear scan per hit.
	        	if (unique) {
	        		if (!buffer.contains(hit)) {	        			
	        			buffer.add(hit);
	        		}
	        	} else {
	        		buffer.add(hit); 
	        	}
	        }	        	      
    	
    	int size = buffer.size();
		// No hits returns null instead of an empty array.
		if (size == 0)
		{
			return null;
		}
		String[] output = new String[size];

		for (int i = 0; i < size; i++)
		{
			output[i] = buffer.elementAt(i);
		}
		return output;
	}

    /**
     * Get all multi-value parameters in a query statement
     *
     * @param query
     *            The get the parameters from
     * @return String []
     */
	public static String[] getMultiValueParameters(String query) {
		// Unlike getNameHelper, this method does not strip comments, but it does remove quoted
		// spans.
		if (query == null) {
			return null;
		}
				
		boolean unique = true;
		Vector<String> buffer = new Vector<String>();
		
		query = removeQuote(query,"\"");		
		query = removeQuote(query,"'");		
		query = removeQuote(query,"#");
				
		// Looks at every " in", which also matches the start of words such as " inner"; only spots
		// whose remaining text starts with '(' are examined further.
		int inIndex = query.toLowerCase().indexOf(" in");
		while (inIndex >= 0) {
			String subquery = query.substring(inIndex+3).trim();
			if (subquery.startsWith("(")) {
				// The list is cut at its first ')', so for "x IN (:ids)" the text becomes
				// "(:ids)"; a list with nested brackets is cut early.
				subquery = subquery.substring(0,subquery.indexOf(')')+1).trim();							
				// A bracket that holds a SELECT is a sub-query, not a value list, and yields
				// nothing.
				if (subquery.matches("(?si)^\\(.*SELECT.*\\).*")) {
					//skip any sub queries
				} else {
					subquery = subquery.replaceAll("^\\(\\s*", "");
		    		// Exactly one colon must be present, so "(:ids)" counts while "(:a, :b)" does
		    		// not. Tracing "(:ids)": the leading bracket is stripped to ":ids)", the text
		    		// after the colon is "ids)", and the first SEPARATOR1 token is "ids".
		    		if (subquery.indexOf(':') >= 0 && subquery.indexOf(':') == subquery.lastIndexOf(':')) {
		    			StringTokenizer subTokenizer = new StringTokenizer(subquery.substring(subquery.indexOf(':')+1).trim(),SEPARATOR1);
		    			if (subTokenizer.hasMoreTokens())
		    			{		    				
		    				String token = subTokenizer.nextToken();
		    				// A trailing semicolon is cut, so "ids;" becomes "ids".
		    				if (token.endsWith(";")) {
		    					token = token.substring(0,token.length()-1);
		    				}
		    				// A token that starts with '=' comes from ":=" and is skipped; for any
		    				// other token, everything from the first '=' on is dropped.
		    				if (!token.startsWith("=")){
				    			StringTokenizer equalTokenizer = new StringTokenizer(token,"=");
				    			token = equalTokenizer.nextToken();
				    			if (unique) {
			        				if (!buffer.contains(token)) {
			        					buffer.addElement(token);
			        				}
			        			} else {
			        				buffer.addElement(token);
			        			}
			        		}
		    			}
					}	    			
				}
 			}						
			// The search continues after this " in" so the same spot is not visited again.
			inIndex = query.toLowerCase().indexOf(" in",inIndex+3);
		}		
		
		int size = buffer.size();
		// Returns null when no multi-value parameter is found.
		if (size <= 0)
		{
			return null;
		}
		String[] output = new String[size];
		
		for (int i=0; i<size; i++) {
			output[i] = buffer.elementAt(i);
		}
		
		return output;
	}

    /**
     * Extract all table names (no alias) from the specified query
     */

    public static String[] getAllTableNames(String query)
    {
        // trimName strips brackets or quotes from names that contain spaces; duplicates are
        // removed.
        return getAllTableNames(query, true, true);
    }

    /**
     * Extract all table alias names from the specified query
     */

    public static String[] getAllTableAlias(String query) {
    	// Returns aliases, trimmed and unique; a table without an alias appears under its own
    	// name.
    	return getAllTableNames(query,true,false);
    }

    /**
     * Extract all table names from the specified query
     */

    public static String[] getAllTableNames(String query, boolean trimName)
    {
        return getAllTableNames(query, trimName, true);
    }

    /**
     * Extract all table names from the specified query
     *
     * @param getOriginalTableName
     *            If this is true, table name is returned. If this is false,
     *            alias name is returned.
     */
    public static String[] getAllTableNames(String query, boolean trimName, boolean getOriginalTableName)
    {
        return getAllTableNames(query, trimName, getOriginalTableName, true);
    }

    /**
     * Extract table names from the specified query, also indicate if the table
     * names have to be unique
     *
     * @param getOriginalTableName
     *            If this is true, table name is returned. If this is false,
     *            alias name is returned.
     */
    public static String[] getAllTableNames(String query, boolean trimName, boolean getOriginalTableName, boolean unique)
    {
        // With unique false, the original-name call and the alias call each add one entry per
        // table reference, so the two arrays usually line up index by index. The alias lookups in
        // this class compare them only when their lengths match.
        Vector<String> buffer = new Vector<String>();
        getAllTableNamesHelper(query, buffer, getOriginalTableName, unique);
        // if an element in buffer is only contains white spaces and punctuation.
        // it should be removed.
        for (int i = buffer.size() - 1; i >= 0; i--) {
            String comp = buffer.get(i);
            if (comp.matches("(\\p{Z}|\\p{S}|\\p{C}|\\p{P})*")) {
                buffer.remove(i);
            }
        }
        int size = buffer.size();
        if (size == 0)
        {
            return null;
        }
        String[] output = new String[size];

        for (int i = 0; i < size; i++)
        {
            // getFieldName is applied only when trimName is set, so "[Users Info]" becomes "Users
            // Info" while "[Orders]" keeps its brackets.
            if (trimName) {
                output[i] = getFieldName(buffer.elementAt(i));
            }
            else {
                output[i] = buffer.elementAt(i);
            }
        }
        return output;
    }

    /**
     * Walks the FROM text token by token, splitting on whitespace only. Words gather in tname
     * until a boundary token (",", LEFT, RIGHT, INNER, OUTER, JOIN or ON) closes a table
     * reference, which is then reduced to its name or alias and appended to buffer. Sub-queries
     * and bracketed join groups recurse into the same buffer. For "orders o , customers c" the
     * comma closes "orders o", giving "orders" or "o", and the final "customers c" is handled
     * after the loop.
     */
    private static void getAllTableNamesHelper(String query, Vector<String> buffer, boolean getOriginalTableName, boolean unique) {
		   //get the start index
		    String fromClause = GenericParser.getQueryPart(query, GenericParser.FROM);
		    // Without a FROM part but with a JOIN word, the whole query is walked. If the part
		    // still holds "from", only the text after its last occurrence is kept.
		    if (fromClause == null && query.toLowerCase().matches("(?s).*\\bjoin\\b.*")) {
		    	fromClause = query;
			} else if (fromClause != null && fromClause.toLowerCase().contains("from")) {
		    	fromClause = fromClause.substring(fromClause.toLowerCase().lastIndexOf("from")+4);
		    }

			StringTokenizer st1 = new StringTokenizer(fromClause, SEPARATOR2);
			String token = "";
			String tname = "";
			boolean joinStat = false;

			while (st1.hasMoreTokens()) {
				token = st1.nextToken();
				// check if the token is the start token of a sub-query:e.g. "select"
				if (token.startsWith("(") && joinStat) {
					// need to determine the sql query of this subquery
					StringBuffer sb = new StringBuffer();
					// A bracket that follows a JOIN opens a nested join group. Tokens are gathered
					// up to the ")" token that closes it, and that text is parsed recursively. The
					// depth count uses tokens that start with "(" and tokens that are exactly ")",
					// so brackets glued to the end of a word are not counted.
					int ctOpen = 0;
					while (st1.hasMoreTokens()) {
						String t1 = st1.nextToken();
						if (t1.startsWith("(")) {
							sb.append(t1).append(" ");
							ctOpen++;
						} else if (!t1.equals(")")) {
							sb.append(t1).append(" ");
						} else if (ctOpen > 0) { // t.equals(")")
							sb.append(t1).append(" ");
							ctOpen--;
						} else {
							break;
						}
					}
					// After the recursion the reference and the JOIN flag are reset, so the
					// group's words do not leak into the next table name.
					getAllTableNamesHelper(sb.toString(), buffer, getOriginalTableName, unique);
					token = "";
					tname = "";
					joinStat = false;
				} else if (token.startsWith("(")) {
					StringBuffer sb = new StringBuffer();
					sb.append(token);
					String discard = st1.nextToken();
					if (discard.toUpperCase().startsWith("SELECT")) {
						sb.append(discard).append(" ");
						int ctOpen = 0;
						while (st1.hasMoreTokens()) {
							String t1 = st1.nextToken();
							if (t1.startsWith("(")) {
								ctOpen++;
								sb.append(t1).append(" ");
							} else if (!t1.equals(")")) {
								sb.append(t1).append(" ");
							} else if (ctOpen > 0) { // t.equals(")")
								sb.append(t1).append(" ");
								ctOpen--;
							} else {
								sb.append(t1);
								break;
							}
						}
						String fromclause = sb.toString();
						token = "";
						// check if there exists another sub-query in the sub-query
						Pattern p = Pattern.compile("\\bSELECT\\b");
						Matcher m = p.matcher(fromclause);
						if (m.find()) {
							getAllTableNamesHelper(sb.toString(), buffer, getOriginalTableName, unique);
							tname = "";
						} else {
							if (getOriginalTableName){
								tname = fromclause;
							}
							else {
								tname = st1.nextToken();
							}

		                    if (unique) {
		                        if (!buffer.contains(tname.trim()) && !tname.trim().equals("")) {
			                        buffer.addElement(tname.trim());
		                        }
		                    } else {
		                    	if (!tname.trim().equals("")){
		                    		buffer.addElement(tname.trim());
		                    	}
		                    }
							tname = "";
							// now get to the end of the subquery, we may assume that
							// it is followed by some punctions
							try {
								// Skips the rest of this reference up to the next "," or JOIN;
								// running out of tokens ends the whole walk.
								discard = st1.nextToken();
								while (!discard.equals(",") && !discard.equalsIgnoreCase("join")) {
									discard = st1.nextToken();
								}
								tname = "";
								token = "";
							} catch (NoSuchElementException ex) {
								break;
							}
						}
					}

				}
				// A boundary token closes the current reference; JOIN also marks that a following
				// bracket opens a join group.
				if (token.equals(",") || token.equalsIgnoreCase("LEFT") || token.equalsIgnoreCase("RIGHT") ||
						token.equalsIgnoreCase("inner") || token.equalsIgnoreCase("on") || token.equalsIgnoreCase("join") ||
						token.equalsIgnoreCase("outer")) {
					if (token.equalsIgnoreCase("join")) {
						joinStat = true;
					}
					tname = tname.trim();
					// Original-name mode. When the reference splits on []'` into two or more
					// parts, it held a quoted name, which is kept with its bracket or single-quote
					// wrapping. Otherwise a trailing word after the last space is treated as the
					// alias and cut. "[Users Info] u" gives "[Users Info]" and "orders o" gives
					// "orders".
					if (getOriginalTableName) {
						Vector<String> label = new Vector<String>();
						StringTokenizer st00 = new StringTokenizer(tname, SEPARATOR4);
						while (st00.hasMoreTokens())
							label.addElement(st00.nextToken());
						if (label.size() >= 2) {
							if (tname.startsWith("[")) {
								tname = "[" + label.elementAt(0) + "]";
							} else if (tname.startsWith("'")) {
								tname = "'" + label.elementAt(0) + "'";
							} else {
								tname = label.elementAt(0);
							}
						} else if (tname.lastIndexOf(' ') >= 0 && Character.isLetterOrDigit(tname.charAt(tname.length() - 1))) {
							tname = tname.substring(0, tname.lastIndexOf(' '));
						}
					} else {
						Vector<String> label = new Vector<String>();
						StringTokenizer st00 = new StringTokenizer(tname, SEPARATOR4);
						while (st00.hasMoreTokens())
							label.addElement(st00.nextToken());
						if (label.size() >= 2) {
							if (tname.endsWith("]")) {
								tname = "[" + label.lastElement() + "]";
							} else if (tname.endsWith("'")) {
								tname = "'" + label.lastElement() + "'";
							} else {
								tname = label.lastElement();
							}
						} else if (tname.lastIndexOf(' ') >= 0 && Character.isLetterOrDigit(tname.charAt(tname.length() - 1))) {
							tname = tname.substring(tname.lastIndexOf(' '));
						}
					}
					// With unique set, repeats are skipped; empty names are never stored in either
					// mode.
					if (unique) {
						if (!buffer.contains(tname.trim()) && !tname.trim().equals("")) {
							buffer.addElement(tname.trim());
						}
					} else {
						if (!tname.trim().equals("")){
							buffer.addElement(tname.trim());
						}
					}
					tname = "";
					// After ON, the join condition is skipped up to the next JOIN or ","; its
					// brackets would otherwise start sub-query handling.
					if (token.equalsIgnoreCase("on")) {
						// on can be followed by parentheses for comparisons
						try {
							String discard = st1.nextToken();
							while (!discard.equalsIgnoreCase("join") &&
								   !discard.equalsIgnoreCase(",")) {
								discard = st1.nextToken();
							}
						} catch (NoSuchElementException ex) {
							break;
						}
					}
				} else {
					// Non-boundary tokens are appended with a leading space, which the later trims
					// remove.
					token = token.trim();
					tname = tname + " " + token;
				}

			}

	        // add the last item
	        if (!tname.trim().equals("")) {
	            // The reference still open at the end of the clause is handled here. It uses a
	            // single quote character, chosen in the order backtick, single quote, bracket,
	            // instead of splitting on all of SEPARATOR4.
	            tname = tname.trim();
	            String separator = null;
	            if (tname.contains("`")) {
	                separator = "`";
	            }
	            else if (tname.contains("'")) {
	                separator = "'";
	            }
	            else if (tname.contains("[")) {
	                separator = "[";
	            }
	            // The rules match those inside the loop, but a quote wrapper is kept only when the
	            // reference starts (original mode) or ends (alias mode) with that separator. For
	            // example, "`order items` oi" gives "`order items`" or "oi".
	            if (getOriginalTableName) {
	                Vector<String> label = new Vector<String>();
	                if (separator != null) {
	                    StringTokenizer st00 = new StringTokenizer(tname, separator);
	                    while (st00.hasMoreTokens())
	                        label.addElement(st00.nextToken());
	                    if (label.size() >= 2) {
	                    	if (separator.equals("[") && tname.startsWith("[")) {
		                        tname = "[" + label.elementAt(0) + "]";
	                    	} else if (tname.startsWith(separator)) {
		                        tname = separator + label.elementAt(0) + separator;
	                    	} else {
		                        tname = label.elementAt(0);
	                    	}
	                    }
	                }
	                else {
	                    if (tname.lastIndexOf(' ') >= 0 && Character.isLetterOrDigit(tname.charAt(tname.length() - 1))) {
	                        tname = tname.substring(0, tname.lastIndexOf(' '));
	                    }
	                }
	            }
	            else {
	                Vector<String> label = new Vector<String>();
	                if (separator != null) {
	                    StringTokenizer st00 = new StringTokenizer(tname, separator);
	                    while (st00.hasMoreTokens()) {
	                        label.addElement(st00.nextToken());
	                    }
	                    if (label.size() >= 2) {
	                    	if (separator.equals("[") && tname.endsWith("]")) {
		                        tname = "[" + label.lastElement() + "]";
	                    	} else if (tname.endsWith(separator)) {
		                        tname = separator + label.lastElement() + separator;
	                    	} else {
		                        tname = label.lastElement();
	                    	}
	                    }
	                }
	                else {
	                    if (tname.lastIndexOf(' ') >= 0 && Character.isLetterOrDigit(tname.charAt(tname.length() - 1))) {
	                        tname = tname.substring(tname.lastIndexOf(' '));
	                    }
	                }
	            }
	            // Uses the same storing rule as inside the loop.
	            if (unique) {
	                if (!buffer.contains(tname.trim()) && !tname.trim().equals("")) {
	                    buffer.addElement(tname.trim());
	                }
	            } else {
	            	if (!tname.trim().equals("")){
	            		buffer.addElement(tname.trim());
	            	}
	            }
	        }
    }

    /**
     * Extract field name if the field name is quoted out with brackets '[]' or
     * single quotation marks.
     * e.g. SELECT [Users Info].Name FROM [Users Info] =>
     * <ul>
     * <li>[Users Info] will be returned as Users Info since the field name is
     * quoted.</li>
     * <li>Name will be returned as Name</li>
     * </ul>
     *
     * @param name
     * @return String
     */
    public static String getFieldName(String name)
    {
        // Names without a space, or whose first space is at index 0, are returned unchanged.
        // Brackets or quotes are stripped only for names such as "[Users Info]" or "'Users Info'".
        if (name.indexOf(' ') <= 0)
        {
            return name;
        }
        if (	(name.startsWith("'") && name.endsWith("'")) ||
        		(name.startsWith("[") && name.endsWith("]"))) {
            return name.substring(1, name.length() - 1);
        }
        return name;
    }

    /**
     * Method name: substituteParameters Description: Substitute parameters with
     * one parameter value
     *
     */
    public static String substituteParameters(String query, Object[][] parameters)
    {
        // Either argument null gives null, the same result as an empty multi-value selection.
        if (query == null || parameters == null)
        {
            return null;
        }
        //sort the parameter name from the longest to the shortest
        for (int i = 0; i < parameters.length; i++) {
            // Sorts the pairs in place by descending name length, which changes the caller's
            // array. This way ":idx" is replaced before ":id", and the shorter name cannot consume
            // the prefix of the longer one.
            String max = (String) parameters[i][0];
            Object maxValue = parameters[i][1];
            for (int j = i + 1; j < parameters.length; j++) {
                if (((String) parameters[j][0]).length() > max.length() ) {
                    String tmp = max;
                    Object tmpValue = maxValue;
                    max = (String) parameters[j][0];
                    maxValue = parameters[j][1];
                    parameters[j][0] = tmp;
                    parameters[j][1] = tmpValue;
                }
            }
            parameters[i][0] = max;
            parameters[i][1] = maxValue;
        }
        // Each pair replaces every ":name" in turn. index moves past the inserted text, so a value
        // that contains ":name" is not searched again.
        String tempQuery = query;
        for (Object[] parameter : parameters) {
            int index = 0;
            int temp = -1;
            while ((temp = tempQuery.indexOf(":" + parameter[0], index)) >= 0) {

                //if parameter value not set
                if (parameter[1] == null) {
                    // A pair without a value leaves ":name" in the text, so modifyQuery's pruning
                    // still sees it as a parameter; the search jumps past it.
                    index = temp + (":" + parameter[0]).length();
                    continue;
                }
                
                //if multiple values for this parameter
                if (parameter[1] instanceof Vector) {
                    //return no report if multi parameter does not have a selected value
                    if (((Vector) parameter[1]).size() == 0) {
                        // An empty selection makes the whole result null, which callers treat as
                        // no result.
                        return null;
                    }
                    // A Vector is a multi-value selection whose items are already SQL literals.
                    // Items "'a'" and "'b'" turn "x IN (:ids)" into "x IN ('a', 'b')"; temp + 1 +
                    // the name length skips the colon and the name.
                    String values = "";
                    Vector param = (Vector) parameter[1];                    
                    for (int i = 0; i < param.size(); i++) {
                        values += param.get(i);
                        if (i < param.size() - 1) {
                            values += ", ";
                        }
                    }
                    tempQuery = tempQuery.substring(0, temp) + values + tempQuery.substring(temp + 1 + ((
                                    String) parameter[0]).length());
                    index = temp + values.length();
                }
                //if parameter must be replaced with NULL bypassing most of the replacement mechanisms
                else if (parameter[1].equals("IS NULL")) 
                {
                	// The text "IS NULL", which convertObjectToString produces for a null value,
                	// also replaces the comparison operator. In "where x = :p" the operator is at
                	// 8 and the name ends at 12, so the result is "where x IS NULL". With no
                	// operator found, " NULL " takes the parameter's place.
                	int operInd = findComparisonOperator(tempQuery, temp);
                	if (operInd == -1) {
                        tempQuery = tempQuery.substring(0, temp) + " NULL " + tempQuery.substring(temp + 1 + ((
                    			String) parameter[0]).length());
                		index = temp + 1 + ((String) parameter[1]).length();
                	} else {
                		int idx = tempQuery.indexOf((String) parameter[0], operInd) + ((String) parameter[0]).length();
                		tempQuery = tempQuery.substring(0, operInd) + parameter[1] + tempQuery.substring(idx);
                		index = temp + 1 + ((String) parameter[1]).length();
                	}
                }
                //if a value exists then replace the parameter name with its value.
                else {
                    // A plain value is inserted as it stands, so it must already be a SQL literal
                    // such as "'O''Brien'" or "42".
                    tempQuery = tempQuery.substring(0, temp) + parameter[1] + tempQuery.substring(temp +
                                    1 + ((String) parameter[0]).length());
                    index = temp + ((String) parameter[1]).length();
                }
            }
        }
        return tempQuery;
    }

    /**
     * Returns the position of the last comparison operator in the condition
     * that ends at index, or -1 if there is none.
     */
    public static int findComparisonOperator(String origQuery, int index) {
        // Cuts the text before index down to the last condition. It cuts after the last occurrence
        // of each listed keyword (in list order), then after the last comma and the last '('. The
        // first operator found in the order <>, :=, <=, >=, =, <, > (each by its last position)
        // gives the result. For "where x = :p" with index 10, cutting "where" leaves " x = " at
        // offset 5, and '=' at 3 gives 8.
        String query = origQuery.substring(0, index);
        //delete the parts already processed.
        int temp = 0;
        
        // The query is lower-cased before matching, so the lower-case keywords match any case; the
        // negative look-ahead picks each keyword's last occurrence.
        String [] keywords = {"select", "from", "where", "order by", "group by", "in", "between", "alter", "update", "having", "group by", "union", "and", "or", "case", "when"};
        for (String keyword : keywords) {
            Pattern pattern = Pattern.compile("\\b" + keyword + "\\b(?!.*\\b" + keyword + "\\b)", Pattern.DOTALL|Pattern.UNICODE_CASE);
            Matcher matcher = pattern.matcher(query.toLowerCase());
            if (matcher.find()) {
            	query = query.substring(matcher.end());
            	temp += matcher.end();
            }
        }
        
        //find the second parameter in a between clause or a list item in a comma delimited list.
        Pattern pattern = Pattern.compile(",(?!.*,)", Pattern.DOTALL|Pattern.UNICODE_CASE);
        // Text before the last comma belongs to an earlier list item or bound.
        Matcher matcher = pattern.matcher(query.toLowerCase());
        if (matcher.find()) {
        	query = query.substring(matcher.end());
        	temp += matcher.end();
        }
        
		//removes possible things that may be placed before the value (either a function or a parenthesis.
        pattern = Pattern.compile("\\((?!.*\\()", Pattern.DOTALL|Pattern.UNICODE_CASE);
        // Text before the last '(' is a function name or an opening bracket, not part of the
        // compared value.
        matcher = pattern.matcher(query.toLowerCase());
        if (matcher.find()) {
        	query = query.substring(matcher.end());
        	temp += matcher.end();
        }
        
        //find the last comparison operator
        int oper = -1;
        // Two-character operators are tested first, so "<>" is not found as '<' or '>', and "<="
        // is not found as '='.
        if ((oper = query.lastIndexOf("<>")) >= 0) return temp + oper;
        if ((oper = query.lastIndexOf(":=")) >= 0) return temp + oper;
        if ((oper = query.lastIndexOf("<=")) >= 0) return temp + oper;
        if ((oper = query.lastIndexOf(">=")) >= 0) return temp + oper;
        if ((oper = query.lastIndexOf('=')) >= 0) return temp + oper;
        if ((oper = query.lastIndexOf('<')) >= 0) return temp + oper;
        if ((oper = query.lastIndexOf('>')) >= 0) return temp + oper;
        return -1;
    }

    /**
     * Method name: replaceColumns Description: Replace parameter name that
     * includes with reserved symbol with quoted value
     *
     */
    public static String replaceColumns(String query, String tableName, Vector parameters)
    {
        // parameters holds String[2] pairs of {old name, new name}. An occurrence is replaced only
        // when no letter touches it on either side. When it is qualified with tableName or
        // [tableName], the qualifier is replaced too; one qualified with anything else is left
        // alone. With tableName "t" and {"price", "[Unit Price]"}, "t.price > 3" becomes "[Unit
        // Price] > 3".
        if (query == null || parameters == null)
        {
            return query;
        }
        String tempQuery = query;
        for (int i = 0; i < parameters.size(); i++) {
            int index = 0;
            int temp = -1;
            String[] param = (String[]) parameters.elementAt(i);
            while ((temp = tempQuery.indexOf(param[0], index)) >= 0) {
                if (temp > 0 && Character.isLetter(tempQuery.charAt(temp -1))) {
                    index = temp + param[0].length();
                    continue;
                } else if (tempQuery.length() > temp + param[0].length()
                                && Character.isLetter(tempQuery.charAt(temp + param[0].length()))) {
                    index = temp + param[0].length();
                    continue;
                } else {
                    String oldName = param[0];
                    String newName = param[1];
                    QbDebug.println(5, "Replace [" + oldName + "] to [" + newName + "]");
                    String firstHalf = tempQuery.substring(0, temp);
                    // Moves temp back over "t." (1 + the table name length) or "[t]." (3 + the
                    // length), so the substring replacement also takes in the qualifier.
                    if (firstHalf.endsWith(tableName + ".")) {
                        temp = temp - 1 - tableName.length();
                        oldName = tableName + "." + oldName;
                    } else if (firstHalf.endsWith("[" + tableName + "].")) {
                        temp = temp - 3 - tableName.length();
                        oldName = "[" + tableName + "]." + oldName;
                    } else if (firstHalf.endsWith(".")) {
                        index = temp + param[0].length();
                        continue;
                    }

                    // index moves past the new name so it is not matched again when it contains
                    // the old one.
                    tempQuery = tempQuery.substring(0, temp) + newName + tempQuery.substring(temp + oldName.length());
                    index = temp + newName.length();
                }
            }
        }
        return tempQuery;
    }

    /**
     * Get table and column name, the column name is in the query immediatelly
     * before the parameter name the column name can possibly be in the form of:
     * "TableName.ColumnName BETWEEN/LIKE/=/>=/<= ..."
     */
    public static Vector getTableAndColumnName(String inQuery, String paramName)
    {
        // '.' is not a separator here, so qualified names stay whole, for example "t.col".
        return getColumnName(inQuery, paramName, " ()\t\n\r");
    }

    /**
     * Get column name, the column name is in the query immediatelly before the
     * parameter name the column name can possibly be in the form of:
     * "TableName.ColumnName BETWEEN/LIKE/=/>=/<= ..."
     */
    public static Vector getColumnName(String inQuery, String paramName)
    {
        // '.' is a separator here, so only the column part of "t.col" is returned.
        return getColumnName(inQuery, paramName, " ()\t\n\r.");
    }

    /**
     * Get column name, the column name is in the query immediatelly before the
     * parameter name
     */
    public static Vector getColumnName(String inQuery, String paramName, String sep)
    {
        // preProcess puts a space before comparison operators and colons, so a parameter becomes
        // its own token. Every reference to paramName adds one column name to the result, repeats
        // included.
        String query = preProcess(inQuery);
        Vector output = new Vector();
        Vector buffer = new Vector();
        StringTokenizer st = new StringTokenizer(query, sep);
        String token = null;
        boolean isColonDetected = false;
        while (st.hasMoreTokens())
        {
            token = st.nextToken();
            String target = null;
            String columnName = null;
            buffer.addElement(token);
            int bufferSize = buffer.size();

            // A bare ":" token means a space followed the colon. The next token is then the name,
            // and the column sits four tokens back (column, operator, ":", name).
            if (token.equals(":"))
            {
                isColonDetected = true;
            }
            else if (isColonDetected)
            {
                isColonDetected = false;
                target = token;
                columnName = (String) buffer.elementAt(bufferSize - 4);
            }
            else if (token.startsWith(":"))
            {
                // For "col = :p", or the first bound of "col BETWEEN :a AND :b", the column is two
                // tokens before the parameter. For the second bound, the token four back is
                // BETWEEN, so the column is five back. "where x between :a and :b" gives "x" for
                // both ":a" and ":b".
                target = token.substring(1, token.length());
                columnName = (String) buffer.elementAt(bufferSize - 3);
                if (((String) buffer.elementAt(bufferSize - 4)).equalsIgnoreCase("between"))
                {
                    columnName = (String) buffer.elementAt(bufferSize - 5);
                }
            }

            if (target != null && target.equals(paramName))
            {
                output.addElement(columnName);
            }
        }
        return output;
    }
    
    /**
     * A plain substring test on the upper-cased text.
     */
    public static boolean isGroupByPresent(String sql) {
    	return sql.toUpperCase().indexOf("GROUP BY") >= 0;
    }

    /**
     * Looks only at the select list after the first SELECT token. Items are gathered up to each
     * "," or FROM and checked with isColumnMatched, and "*" matches anything. Commas are padded
     * with spaces first so each becomes its own token. "SELECT t.id, name FROM t" with table "t"
     * and column "id" returns true on the first item.
     */
    public static boolean isColumnPresent(String tblName, String colName, String query) {
        String sql = query.toUpperCase();
        StringBuffer sb = new StringBuffer();
        StringTokenizer st0 = new StringTokenizer(sql,",");
        if (st0.hasMoreTokens()) {
        	sb.append(st0.nextToken());
        	while (st0.hasMoreTokens()) {
        		sb.append(" , ");
        		sb.append(st0.nextToken());
        	}
        }
        sql = sb.toString();
        StringTokenizer st1 = new StringTokenizer(sql," \t\n\r");
        String token = "";
        while (st1.hasMoreTokens()) {
        	token = st1.nextToken().trim();
        	if (token.trim().equals("SELECT"))
        		break;
        } // now token = "select"

        token = "";
        String tname = "";
        // The loop stops at FROM after checking the last item, so the text after FROM is never
        // read.
        while (st1.hasMoreTokens())
        {
        	token = st1.nextToken().trim();
        	if (token.equals("FROM")) {
        		tname = tname.trim();
	         	if (tname.equals("*"))
	         		return true;
	         	else if (isColumnMatched(tblName,colName,tname)) 
	         		return true;
        		else {
        			break;
        		}
        	} else if (token.equals(",")) {
	    		tname = tname.trim();
	         	if (tname.equals("*"))
	         		return true;
	         	else if (isColumnMatched(tblName,colName,tname))
	     			return true;
	     		tname = "";
	     	}
	        else
	        {
	        	token = token.trim();
	        	tname = tname + " " + token;
	        }
        }
        return false;
    }

    /**
     * A qualified item "tbl.col" is split at its first '.'. Both halves are unwrapped by
     * getFieldName and compared ignoring case. An unqualified item is compared by column only,
     * whatever the table.
     */
    private static boolean isColumnMatched(String tblName, String colName, String token) {
    	String tblName2 = null, colName2 = null;
    	int idx = -1;
    	if ((idx = token.indexOf('.')) > 0) {
    		tblName2 = getFieldName(token.substring(0,idx));
    		colName2 = getFieldName(token.substring(idx+1));
    		return (tblName.equalsIgnoreCase(tblName2) && colName.equalsIgnoreCase(colName2));
    	} 
    	
    	colName2 = getFieldName(token);     	
    	return colName.equalsIgnoreCase(colName2);
    }
    
    /**
     * An order of -1 means no earlier prompt values filter the list.
     */
    public static Vector getDistinctValues(XMLFileQueryInfo queryInfo, String pathStr) {
    	return getDistinctValues(queryInfo, pathStr, -1);
    }
    
	 /**
	  * Returns the distinct values of one XML field. With order above 0, the values of the
	  * parameters in the first order prompt levels become "column = value" conditions joined by
	  * AND. For example, order 2 with levels {a='x'} and {b=5} gives "a = 'x' AND b = 5". Any
	  * exception yields null, and so does a path with no field info.
	  */
	 public static Vector getDistinctValues(XMLFileQueryInfo queryInfo, String pathStr, int order)
	 {
		 Vector distinctValue = null;
		 try{
			 Vector selectedFields = new Vector();
			 XMLFieldInfo fieldInfo = queryInfo.getFieldInfo(pathStr);
			 if (fieldInfo != null)
			 {
				 selectedFields.addElement(fieldInfo);
				 ReadXMLData readXMLData = new ReadXMLData(queryInfo);
				 String cond = "";
				 // add filter for order
				 if (order > 0)
				 {
					 Vector params = new Vector();
					 IQueryInParam[][] paramInSequence = ReportUtil.getParamInSequence(
							 new QueryXMLFileInfo(queryInfo));
					 for (int i = 0; i < order; i++)
					 {
						 for (int j = 0; paramInSequence != null && j < paramInSequence[i].length; j++)
						 {
							 if (paramInSequence[i][j] != null)
							 {
								 params.add(paramInSequence[i][j]);
							 }
						 }
					 }
					 for (int i = 0; i < params.size(); i++)
					 {
						 IQueryInParam param = (IQueryInParam)params.elementAt(i);
						 Object value = param.getValue();
						 String valueString = "IS NULL";
						 if (value != null)
						 {
							 valueString = value.toString();
						 }
						 // String values are wrapped in single quotes; other values use toString.
						 if (value instanceof String)
						 {
							 valueString = "'" + value + "'";
						 }
						 if (!cond.equals(""))
						 {
							 cond += " AND ";
						 }
						 cond += (param.getColumnName() + " = " + valueString);
					 }				     
				 }
				 Vector vec = readXMLData.executeQuery(cond, selectedFields, null, 0, -1);
				 distinctValue = getDistinctValueFromResultSet(vec);
			 }
		 }
		 catch (Exception e)
		 {

		 }
		 return distinctValue;
	 }
	 
	 /**
	  * Keeps the first column of each row, dropping repeats by equals while keeping first-seen
	  * order.
	  */
	 private static Vector getDistinctValueFromResultSet(Vector vec)
	 {
		 Vector newVec = new Vector();
		 for (int i = 0; i < vec.size(); i++)
		 {
			 Vector row = (Vector)vec.elementAt(i);
			 Object obj = row.elementAt(0);
			 if (!containsObject(newVec, obj))
			 {
				 newVec.addElement(obj);
			 }
		 }
		 return newVec;
	 }
	 
	 /**
	  * A linear equals scan, so removing duplicates costs one pass over newVec per row.
	  */
	 private static boolean containsObject(Vector vec, Object obj)
	 {
		 for (int i = 0; i < vec.size(); i++)
		 {
			 if (obj.equals(vec.elementAt(i)))
			 {
				 return true;
			 }
		 }
		 return false;
	 }

   /**
     * Get Distinct Values for a given Table and Column.
     * 
     * @param dbInfo
     * @param tableName
     * @param columnName
     * @return For an IDistinctValuesProvider, its own implementation of
     *         getDistinctValues is called.
     */
    public static Vector<Object> getDistinctValues(DBInfoBasic dbInfo, String tableName, String columnName)
    {
        return getDistinctValues(dbInfo, tableName, columnName, -1);
    }


    /**
     * Get Distinct Values for a given Table and Column.
     * 
     * @param dbInfo
     * @param tableName
     * @param columnName
     * @param order
     * @return For an IDistinctValuesProvider, its own implementation of
     *         getDistinctValues is called.
     */
    public static Vector getDistinctValues(DBInfoBasic dbInfo, String tableName, String columnName, int order)
    {
        // Comments are stripped before the table walk. An alias is resolved to its table through
        // the parallel arrays: "FROM orders o" gives tablenames {"orders"} and aliasnames {"o"},
        // so "o" becomes "orders".
        String originalQuery = dbInfo.getQuery();
        originalQuery = QueryParser.removeComments(originalQuery);
        
        String[] tablenames = QueryParser.getAllTableNames(originalQuery,false,true,false);
        String[] aliasnames = QueryParser.getAllTableNames(originalQuery,false,false,false);
        if (tablenames != null && aliasnames != null && tablenames.length == aliasnames.length) {
            for (int i=0; i<tablenames.length; i++) {
                if (tableName.equals(aliasnames[i])) {
                    tableName = tablenames[i];
                    break;
                }
            }
        }

        // A column prefixed with the table name, such as "orders.id", loses the prefix and the
        // next character.
        if (columnName.startsWith(tableName)) {
	            columnName = columnName.substring((tableName).length()+1);
	    }
        // A provider supplies its own values; otherwise the JNDI flag picks the overload below.
        if (dbInfo instanceof IDistinctValuesProvider) {
            return ((IDistinctValuesProvider) dbInfo).getDistinctValues(tableName, columnName, order);
        }
        if (dbInfo.isUseJNDIDataSource()) {
        	return getDistinctValues((IJNDIDatabaseInfo)dbInfo, tableName, columnName, order);
        } 
        return getDistinctValues((IDatabaseInfo)dbInfo, tableName, columnName, order);
    }

    public static Vector<Object> getDistinctValues(IJNDIDatabaseInfo dbInfo, String tableName, String columnName) {
    	return getDistinctValues(dbInfo, tableName, columnName, -1);
    }
    
    //For a data source looked up through JNDI
    public static Vector<Object> getDistinctValues(IJNDIDatabaseInfo dbInfo, 
                                String tableName, 
                                String columnName, 
                                int order) {
                                
        // Uses the same alias resolution as the DBInfoBasic overload; there is no provider check
        // here.
        String originalQuery = dbInfo.getQuery();
        originalQuery = QueryParser.removeComments(originalQuery);
        String[] tablenames = QueryParser.getAllTableNames(originalQuery,false,true,false);
        String[] aliasnames = QueryParser.getAllTableNames(originalQuery,false,false,false);
        if (tablenames != null && aliasnames != null && tablenames.length == aliasnames.length) {
            for (int i=0; i<tablenames.length; i++) {
                if (tableName.equals(aliasnames[i])) {
                    tableName = tablenames[i];
                    break;
                }
            }
        }
               
        // A server failure yields null, while the IDatabaseInfo overload yields an empty vector.
        if (ServerMessage.useServer) {
            try {
                return ReadDBdistinct.getDistinct(dbInfo, tableName, columnName, order);
            } catch (Exception ex) {
                return null;
            }
        } else {
            //local is taken care in getValuesFromLocal
            return getValuesFromLocal(dbInfo, tableName, columnName, order);
        }
    }
    

    public static Vector<Object> getDistinctValues(IDatabaseInfo dbInfo, String tableName, String columnName) {
    	return getDistinctValues(dbInfo, tableName, columnName, -1);
    }
    
    public static Vector<Object> getDistinctValues(IDatabaseInfo dbInfo,
    												String tableName,
                                                    String columnName,
                                                    int order) {
        String originalQuery = dbInfo.getQuery();
        originalQuery = QueryParser.removeComments(originalQuery);
        String[] tablenames = QueryParser.getAllTableNames(originalQuery, false, true, false);
        String[] aliasnames = QueryParser.getAllTableNames(originalQuery, false, false, false);
        if (tablenames != null && aliasnames != null && tablenames.length == aliasnames.length) {
            for (int i = 0; i < tablenames.length; i++) {
                if (tableName.equals(aliasnames[i])) {
                    tableName = tablenames[i];
                    break;
                }
            }
        }

        // The provider check comes after alias resolution, so the provider receives the real table
        // name.
        if (dbInfo instanceof IDistinctValuesProvider) {
            return ((IDistinctValuesProvider)dbInfo).getDistinctValues(tableName, columnName, order);
        }

        if (ServerMessage.useServer) {
            try {
                return ReadDBdistinct.getDistinct(dbInfo, tableName, columnName, order);
            } catch (Exception ex) {
            	// A server failure is logged and an empty vector is returned, so callers see no
            	// values rather than null.
            	LOGGER.log(Level.WARNING, "Failed to get distinct values.", ex);
                return new Vector<Object>();
            }
        } 
        return getValuesFromLocal(dbInfo, tableName, columnName, order);
    }

    public synchronized static Vector getValuesFromLocal(DBInfoBasic dbInfo, String tableName, String columnName) {
		return getValuesFromLocal(dbInfo, tableName, columnName, -1);
    }

    /**
     * Dispatches by the JNDI flag. All the synchronized static methods here share the class lock,
     * so local value fetches and type lookups run one at a time.
     */
    public synchronized static Vector getValuesFromLocal(DBInfoBasic dbInfo, 
    									String tableName, 
    									String columnName,
                                        int order)
    {                      
        if  (dbInfo.isUseJNDIDataSource()) {
        	return getValuesFromLocal((IJNDIDatabaseInfo)dbInfo, tableName, columnName, order);
        } 
        return getValuesFromLocal((IDatabaseInfo)dbInfo, tableName, columnName, order);
    }
    
    public synchronized static Vector getValuesFromLocal(IDatabaseInfo dbInfo, String tableName, String columnName) {
		return getValuesFromLocal(dbInfo, tableName, columnName, -1);       
    }
    
    /**
     * Runs a DISTINCT query locally. It first tries a narrowed query built from the saved query's
     * FROM part and its condition tree, with parameter conditions pruned and, for order above 0,
     * the earlier prompts' values substituted. If that query is missing or fails, the plain query
     * on tableName runs. Null values are skipped.
     */
    public synchronized static Vector getValuesFromLocal(IDatabaseInfo dbInfo, 
    									String tableName, 
    									String columnName,
                                        int order)
    {
        
        Vector output = new Vector();
        String modifiedQuery = null;
        String originalQuery = null;
        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;
        // Marks a connection opened here, so finally closes it even though dbInfo did not supply
        // it.
        boolean ourConnection = false;       
        
        try {
            con = dbInfo.getConnection();
            
            if (con == null) {
            	con = new QbConnection(dbInfo.getDriverName(),
						    			ServerMessage.getDatabaseURL(dbInfo.getURLString()),
						    			dbInfo.getUserID(),
						    			dbInfo.getPassword());
				ourConnection = true;
            }
            
            String query = null;
                     
            if (tableName.trim().length() > 0) {                
            	// For a product name containing "postgre", a recursive query walks the distinct
            	// values one by one. It starts from min(column), then repeatedly takes the
            	// smallest value greater than the last, and stops when that sub-select gives NULL.
            	// The result is ordered and contains no NULL.
            	if (con.getMetaData().getDatabaseProductName().toLowerCase().contains("postgre")){
            		query = String.format(
		                	"WITH RECURSIVE t(n) AS (\n"+
		                			"   SELECT min(%s) FROM %s\n"+
		                			" UNION\n"+
		                			"   SELECT (SELECT %s FROM %s WHERE %s > n ORDER BY %s LIMIT 1)\n"+
		                			"   FROM t WHERE n IS NOT NULL\n"+
		                			")\n"+
		                	"SELECT n FROM t ORDER BY n",columnName,tableName,columnName,tableName, columnName, columnName);	                	
	
               }else {
            	   // Other databases use SELECT DISTINCT ... ORDER BY the column.
            	   query = "select distinct "+columnName+" from "+tableName+" order by "+columnName;
               }
            } else {
            	// With an empty table name the query has no FROM, so columnName must be an
            	// expression that stands on its own.
            	query = "select distinct "+columnName;
            }
            
            stmt = con.createStatement();
            
            
            // The narrowed query is built only when the data source has a saved query. Here the
            // alias lookup runs from table to alias, the reverse of getDistinctValues, so the
            // column is qualified as it is in that query.
            originalQuery = dbInfo.getQuery();
            if (originalQuery != null) {
            	String tableAlias = null;
	            String[] tablenames = QueryParser.getAllTableNames(originalQuery, false, true, false);
	            String[] aliasnames = QueryParser.getAllTableNames(originalQuery, false, false, false);
	            if (tablenames != null && aliasnames != null && tablenames.length == aliasnames.length) {
	                for (int i=0; i<tablenames.length; i++) {
	                    if (tableName.equals(tablenames[i])) {
	                        tableAlias = aliasnames[i];
	                        break;
	                    }
	                }
	            }
            
	            ConditionNode node = GenericParser.getConditionTree(originalQuery);
	            if (node != null) {
                    // With order above 0, the narrowed query first keeps every condition. Then the
                    // parameters from the first order prompt levels, matched to getInParam entries
                    // by name, are given values before pruning.
                    if (order > 0) {
                    	
                        modifiedQuery = "Select Distinct " + 
                        (tableAlias == null?columnName:tableAlias+"."+columnName) + 
                        " From " + GenericParser.getQueryPart(originalQuery, GenericParser.FROM) + " Where " + node.toString();

                        Vector params = new Vector();
                        IQueryInParam[][] paramInSequence = ReportUtil.getParamInSequence(dbInfo);
                        IQueryInParam[] inParam = ReportUtil.getInParam(dbInfo);
                        for (int i = 0; i < order; i++) {
                            for (int j = 0; paramInSequence != null && j < paramInSequence[i].length; j++) {
                                if (paramInSequence[i][j] != null) {
                                	for (int k = 0; k < inParam.length; k++) {
                                    	if (paramInSequence[i][j].getParamName().equals(inParam[k].getParamName())) {
                                        	params.add(inParam[k]);
                                    	}
                                	}
                                }
                            }
                        }
                        // One {name, literal} row per collected parameter, the format
                        // substituteParameters expects.
                        Object [][] paramValue = new Object[params.size()][2];
                        for (int i = 0; i < params.size(); i++) {
                            paramValue[i][0] = ((IQueryInParam)params.elementAt(i)).getParamName();
                            //deal with multi values params
                            if (params.elementAt(i) instanceof IQueryMultiValueInParam) {
	                            // Multi-value parameters become a Vector of literals; null items
	                            // become the text "IS NULL".
	                            Vector vec = ((IQueryMultiValueInParam)params.elementAt(i)).getValues();
	                            Vector stringVec = new Vector();
	                            for (int j = 0; j < vec.size(); j++) {
	                                Object value = vec.elementAt(j);
	                                String valueString = "IS NULL";
	                                if (value != null) {
	                                    valueString = value.toString();
	                                }
	                                // Quotes are doubled inside strings, so O'Brien becomes
	                                // 'O''Brien'.
	                                if (value instanceof String) {
	                                    valueString = "'" + ((String) value).replace("'", "''") + "'";
	                                } else if (value instanceof Timestamp) {
	                                    // For ACCESS, a Timestamp is written between '#'
	                                    // characters and cut to 19 characters, the "yyyy-mm-dd
	                                    // hh:mm:ss" part of Timestamp.toString, which drops the
	                                    // fractional seconds.
	                                    String db = con.getMetaData().getDatabaseProductName();
	                                    if (db.equalsIgnoreCase("ACCESS"))
	                                    {
	                                        valueString = "#" + value.toString().substring(0,19) + "#";
	                                    }
	                                    else
	                                    {
	                                        valueString = "'" + value + "'";
	                                    }
	                                } else if (value instanceof java.sql.Date) {
	                                    String db = con.getMetaData().getDatabaseProductName();
	                                    //for access, the java.sql.Date should use the following form
	                                    //format is #Date#
	                                    if (db.equalsIgnoreCase("ACCESS"))
	                                    {
	                                        valueString = "#" + value + "#";
	                                    }
	                                    else
	                                    {
	                                        valueString = "'" + value + "'";
	                                    }
	                                }
	                                stringVec.addElement(valueString);
	                            }
	                            paramValue[i][1] = stringVec;
                            } else {
	                            Object value = ((IQueryInParam)params.elementAt(i)).getValue();
	                            String valueString = "IS NULL";
	                            if (value != null) {
	                                valueString = value.toString();
	                            }
                                // At prompt order 0, a value equal to the parameter's all-option
                                // label leaves the pair without a value, so that condition is
                                // pruned later instead of filtering. This path casts dbInfo to
                                // QueryFileInfo.
                                if (order >= 1) {			            			
                                    IQueryInParam iqip = (IQueryInParam)params.get(i);
                                    if (iqip instanceof ReportUtil.CQueryInParam && ((ReportUtil.CQueryInParam)iqip).getQueryInParam() instanceof QueryInParam) {
				                        QueryInParam qip = (QueryInParam)((ReportUtil.CQueryInParam)iqip).getQueryInParam();
							            if (((QueryFileInfo)dbInfo).getInSet().getParameterOrder(qip.getParamName()) == 0 &&				    			
							    			value != null &&
							    			value.equals(qip.getAllOptionLabel())) {
							    			paramValue[i][1] = null;
							    			continue;
							    		}
                                    }
			            		}
	                            if (value instanceof String) {
	                                valueString = "'" + ((String) value).replace("'", "''") + "'";
	                            } else if (value instanceof Timestamp) {
	                                String db = con.getMetaData().getDatabaseProductName();
	                                if (db.equalsIgnoreCase("ACCESS"))
	                                {
	                                    valueString = "#" + value.toString().substring(0,19) + "#";
	                                }
	                                else
	                                {
	                                    valueString = "'" + value + "'";
	                                }
	                            } else if (value instanceof java.sql.Date) {
	                                String db = con.getMetaData().getDatabaseProductName();
	                                //for access, the java.sql.Date should use the following form
	                                //format is #Date#
	                                if (db.equalsIgnoreCase("ACCESS"))
	                                {
	                                    valueString = "#" + value + "#";
	                                }
	                                else
	                                {
	                                    valueString = "'" + value + "'";
	                                }
	                            }
	                            paramValue[i][1] = valueString;
                            }
                        }
                        // After substitution the condition tree is rebuilt. Remaining parameter
                        // conditions are pruned, and the condition keyed on "tableName.columnName"
                        // is removed. If pruning leaves no tree, the substituted query is kept as
                        // it is.
                        modifiedQuery = substituteParameters(modifiedQuery, paramValue);
                        node = GenericParser.getConditionTree(modifiedQuery);
                        if (node != null) {
                            node = GenericParser.removeParameterConditions(node);
                            node = GenericParser.removeCondition(node, tableName + "." + columnName);
                            if (node != null) {
                                modifiedQuery = "Select Distinct " + 
                                (tableAlias == null?columnName:tableAlias+"."+columnName) + 
                                " From " + GenericParser.getQueryPart(originalQuery, GenericParser.FROM) + " Where " + node.toString();
                        	}
                        }
                    } else {
                        // With no order, the parameter conditions are pruned. If nothing remains,
                        // modifiedQuery stays null and the plain query runs.
                        node = GenericParser.removeParameterConditions(node);
                        if (node != null) {
                            modifiedQuery = "Select Distinct " + 
                            (tableAlias == null?columnName:tableAlias+"."+columnName) + " From " +
                             GenericParser.getQueryPart(originalQuery, GenericParser.FROM) + " Where " + node.toString();
                        }   
                    }
            	}                	
        	}
            
            // try modifiedQuery
            if (modifiedQuery != null)
            {
                // Any failure of the narrowed query is swallowed, leaving rs null so the plain
                // query runs.
                try
                {
                    rs = stmt.executeQuery(modifiedQuery);
                }
                catch (Exception e)
                {
                }
            }
            
           	// try original query
            if (rs == null) {
                rs = stmt.executeQuery(query);
            }
            
            output = new Vector();
            int count = 0;
            // Only the first column is read, and NULLs are skipped.
            while (rs.next())
            {
                Object value = rs.getObject(1);
                if (value != null)
                {
                    output.addElement(value);
                    count++;
                }
            }
            
        } catch (Exception ex) {
            // Every failure is rethrown as IllegalArgumentException carrying the original's text.
            // The stack trace is printed unless the message mentions "Wrong data type".
            if (ex.getMessage().indexOf("Wrong data type") == -1) {
                ex.printStackTrace();
            }
            throw new IllegalArgumentException(ex.toString());
        } finally {
            CloseUtils.close(rs);
            CloseUtils.close(stmt);
            // Closes the connection when it was opened here or when dbInfo no longer returns it; a
            // connection dbInfo still holds stays open.
            if (ourConnection || con != dbInfo.getConnection()) {
                CloseUtils.close(con);
            }
        }
        return output;
    }
    
    public synchronized static Vector getValuesFromLocal(IJNDIDatabaseInfo dbInfo, String tableName, String columnName) {
		return getValuesFromLocal(dbInfo, tableName, columnName, -1);       
    }
    
    //The query is done with the JNDI data source
    public synchronized static Vector getValuesFromLocal(IJNDIDatabaseInfo dbInfo, 
    									String tableName, 
    									String columnName,
                                        int order)
                                            {                      

        // JNDI version of the local lookup. It has no ORDER BY, no product-specific query and no
        // removeCondition step, and only String values are quoted. Failures return null instead of
        // throwing.
        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;

        String query = null;
        
        if (tableName.trim().length() > 0) {
        	query = "select distinct " + columnName + " from " + tableName;
        } else {
        	query = "select distinct " + columnName;
        }                                                                                          
        
        String modifiedQuery = null;
        String originalQuery = dbInfo == null?null:dbInfo.getQuery();
        try {    	
            // openConnection gets a connection from the data source; finally closes it unless it
            // is the one dbInfo holds.
            con = dbInfo.openConnection();  //gets connection from dsource

            if (originalQuery != null) {
            
		        String tableAlias = null;
                String[] tablenames = QueryParser.getAllTableNames(originalQuery,false,true,false);
                String[] aliasnames = QueryParser.getAllTableNames(originalQuery,false,false,false);
                if (tablenames != null && aliasnames != null && tablenames.length == aliasnames.length) {
                    for (int i=0; i<tablenames.length; i++) {
                        if (tableName.equals(tablenames[i])) {
                            tableAlias = aliasnames[i];
                            break;
                        }
                    }
                }
                
                ConditionNode node = GenericParser.getConditionTree(originalQuery);
                if (node != null) {
                   // Follows the same narrowing steps as the IDatabaseInfo version, but takes
                   // every parameter in the first order levels without matching them against
                   // getInParam.
                   if (order > 0) {
                        modifiedQuery = "Select Distinct " + 
                        (tableAlias == null?columnName:tableAlias+"."+columnName) + 
                        " From " + GenericParser.getQueryPart(originalQuery, GenericParser.FROM) + " Where " + node.toString();

                        Vector params = new Vector();
                        IQueryInParam[][] paramInSequence = ReportUtil.getParamInSequence(dbInfo);
                        for (int i = 0; i < order; i++) {
                            for (int j = 0; paramInSequence != null && j < paramInSequence[i].length; j++) {
                                if (paramInSequence[i][j] != null) {
                                    params.add(paramInSequence[i][j]);
                                }
                            }
                        }
                        String [][] paramValue = new String[params.size()][2];
                        for (int i = 0; i < params.size(); i++) {
                            paramValue[i][0] = ((IQueryInParam)params.elementAt(i)).getParamName();
                            Object value = ((IQueryInParam)params.elementAt(i)).getValue();
                            String valueString = "IS NULL";
                            if (value != null) {
                                valueString = value.toString();
                            }
                            if (value instanceof String) {
                                valueString = "'" + ((String) value).replace("'", "''") + "'";
                            }
                            paramValue[i][1] = valueString;
                        }
                        modifiedQuery = substituteParameters(modifiedQuery, paramValue);
                        node = GenericParser.getConditionTree(modifiedQuery);
                        if (node != null) {
                            node = GenericParser.removeParameterConditions(node);
                            if (node != null) {
                                modifiedQuery = "Select Distinct " + 
                                (tableAlias == null?columnName:tableAlias+"."+columnName) + 
                                " From " + GenericParser.getQueryPart(originalQuery, GenericParser.FROM) + " Where " + node.toString();
                            }
                        }
                   } else {
                        node = GenericParser.removeParameterConditions(node);
                        if (node != null) {
                            modifiedQuery = "Select Distinct " + 
                            (tableAlias == null?columnName:tableAlias+"."+columnName) + " From " +
                             GenericParser.getQueryPart(originalQuery, GenericParser.FROM) + " Where " + node.toString();
                        }   
                   }
                }
            }            
            stmt = con.createStatement();

            if (modifiedQuery != null) {
                try {
                    rs = stmt.executeQuery(modifiedQuery);
                } catch (Exception e) {
                }
            }


            if (rs == null) {
                rs = stmt.executeQuery(query);
            }
            
            Vector<Object> output = new Vector<Object>();
            int count = 0;
            while (rs.next()) {
                Object value = rs.getObject(1);
                if (value != null) {
                    output.addElement(value);
                    count++;
                }
            }
            
            return output;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
        	
        	CloseUtils.close(rs);
        	CloseUtils.close(stmt);
        	if (dbInfo != null && con != dbInfo.getConnection()) {
        		CloseUtils.close(con);
        	}
        }
    }
    
    /**
     * Get the first value of a given column for the indicated table. Query
     * will be modified before execution.
     * 
     * @param dbInfo
     * @param tableName
     * @param columnName
     * @return Object
     */
    public static Object getFirstValue(DBInfoBasic dbInfo,
                                        String tableName,
                                        String columnName)
    {
        // Unlike getDistinctValues, this method does not strip comments before the alias walk. The
        // same order follows (provider, then server, then local), and a server failure gives null.
        String originalQuery = dbInfo.getQuery();
        String[] tablenames = QueryParser.getAllTableNames(originalQuery,false,true,false);
        String[] aliasnames = QueryParser.getAllTableNames(originalQuery,false,false,false);
        if (tablenames != null && aliasnames != null && tablenames.length == aliasnames.length) {
            for (int i=0; i<tablenames.length; i++) {
                if (tableName.equals(aliasnames[i])) {
                    tableName = tablenames[i];
                    break;
                }
            }
        }

        if (dbInfo instanceof IDistinctValuesProvider) {
            return ((IDistinctValuesProvider)dbInfo).getFirstValue(tableName, columnName);
        }
        
        
        if (ServerMessage.useServer) {
            try {
                return ReadDBFirstValue.getFirstValue(dbInfo, tableName, columnName);
            } catch (Exception ex) {
                return null;
            }
        }
        return getFirstValueFromLocal(dbInfo, tableName, columnName);
    }
    
    /**
     * Returns the first non-null value the DISTINCT query yields, in whatever order the database
     * returns rows; any failure gives null.
     */
    public synchronized static Object getFirstValueFromLocal(DBInfoBasic dbInfo,
                                            String tableName,
                                            String columnName)
    {
        String query = "select distinct " + columnName + " from " + tableName;
        Object value = null;
        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;
        try
        {            
            con = dbInfo.openConnection();
            stmt = con.createStatement();
            rs = stmt.executeQuery(query);
            while (value == null && rs.next())
            {
                value = rs.getObject(1);
            }
            return value;
        }
        catch (Exception ex)
        {           
        }
        finally 
        {
        	CloseUtils.close(rs);
        	CloseUtils.close(stmt);
        	// The connection is closed only when dbInfo allows it.
        	if (dbInfo.isCloseConnectionEnabled()) {
        		CloseUtils.close(con);
        	}
        }
        return null;        
    }

    /**
     * Return parameter types
     *
     * @param dbInfo
     * @return Vector the parameter types
     */

    public static Vector<Integer> getParamTypes(DBInfoBasic dbInfo)
    {        
        // Server errors are rethrown with their stack trace as the message.
        if (ServerMessage.useServer) {
            try {
                return ReadDBparamType.getType(dbInfo);
            } catch (Exception ex) {
                throw new IllegalArgumentException(IOUtil.getStackTrace(ex));
            }
        }
        
        return getTypesFromLocal(dbInfo);
    }

    public synchronized static Vector<Integer> getTypesFromLocal(DBInfoBasic dbInfo)
    {
        // A query without parameters, or one that is not a CALL, yields an empty vector; metadata
        // failures become IllegalArgumentException.
        String query = dbInfo.getQuery();
        query = removeComments(query);
        
        if (getAllParameters(query) == null)
        {
            return new Vector<Integer>();
        }

        String procedureName = getProcedureName(query);
        if (procedureName == null)
            return new Vector<Integer>();
        Vector<Integer> paramType = null;

        try {            
            paramType = getParamType(dbInfo, procedureName);
        } catch (Exception ex) {
            throw new IllegalArgumentException(IOUtil.getStackTrace(ex));            
        }
        return paramType;
    }

    /**
     * Get a procedure name, if null is returned, a procedure name is not found
     * assumption: if procedure call syntax is not used, procedure name must be
     * preceded by one word starting with call.
     */
    private static String getProcedureName(String query)
    {
        // Returns the token right after the first CALL, stopping at a SELECT. "call
        // getOrders(:from, :to)" gives "getOrders" because '(' is a separator.
        StringTokenizer tokenizer = new StringTokenizer(query, " \n(");
        boolean found = false;
        String nextToken = null;
        while (tokenizer.hasMoreTokens()) {
            nextToken = tokenizer.nextToken();
            if (nextToken.equalsIgnoreCase("CALL"))
            {
                found = true;
                break;
            }
            else if (nextToken.equalsIgnoreCase("SELECT"))
            {
                break;
            }
        }
        if (found && tokenizer.hasMoreTokens())
        {
            return tokenizer.nextToken();
        }
        return null;
    }

    // Gets type info. for each IN param.
    // Note that "procedureName" is only the name of the procedure.
    private static Vector<Integer> getParamType(DBInfoBasic dbInfo, String procedureName) throws Exception
    {
        Connection con = dbInfo.openConnection();
        DatabaseMetaData dbmd = con.getMetaData();
        // In JDBC procedure-column metadata, column 5 is COLUMN_TYPE and column 6 is DATA_TYPE, a
        // java.sql.Types code. Only IN, INOUT and unknown columns are kept, in the order the
        // driver lists them.
        ResultSet rs = dbmd.getProcedureColumns(null, null, procedureName, null);
        Vector<Integer> result = new Vector<Integer>();
        int dataType;

        while (rs.next())
        {
            int columnType = rs.getInt(5);
            if (columnType == DatabaseMetaData.procedureColumnIn
                    || columnType == DatabaseMetaData.procedureColumnInOut
                    || columnType == DatabaseMetaData.procedureColumnUnknown)
            {
                dataType = rs.getInt(6);
                result.addElement(dataType);
            }
        }

        rs.close();
        con.close();
        return result;
    }
    
    /**
     * Preprocess the query, including <br>
     * 1. Separating comparison operators that have no space between the
     * parameter and the operator <br>
     */
    private static String preProcess(String inQuery)
    {
        // Prepares text for getColumnName's token walk. A trailing ';' is cut, a space goes before
        // each listed operator, each colon and each lone '=', and runs of spaces collapse to one,
        // with a single trailing space. "x<=:p" becomes "x <= :p ".
        String query = inQuery;
        // remove final ";" if
        if (query.endsWith(";"))
        {
            query = query.substring(0, query.length() - 1);
        }

        String[] target =
            {"<=", ">=", "=>", "=<", "!=", ":"};

            for (String element : target) {
                int currIndex = 0;
                int tempIndex = -1;
                // The loop condition is > 0, so an operator at the very start gets no space.
                // currIndex jumps past the inserted space and the operator.
                while ((tempIndex = query.indexOf(element, currIndex)) > 0) {
                    query = query.substring(0, tempIndex) + " " + query.substring(tempIndex, query.length());
                    currIndex = tempIndex + element.length() + 1;
                }
            }

        int currIndex = 0;
        int tempIndex = -1;
        while ((tempIndex = query.indexOf('=', currIndex)) > 0) {
            char tempChar = query.charAt(tempIndex - 1);
            // The '=' of "<=", ">=" or "!=" already has its space before the first character, so
            // it is passed over. currIndex then moves forward one step at a time until the search
            // starts past it.
            if (tempChar == '<' || tempChar == '>' || tempChar == '!') {
                currIndex = currIndex + 1;
            }
            else {
                query = query.substring(0, tempIndex) + " " + query.substring(tempIndex, query.length());
                currIndex = tempIndex + 2;
            }
        }
        // Tokenizing on spaces and rejoining collapses the doubled spaces the insertions made.
        StringTokenizer st = new StringTokenizer(query, " ");
        StringBuffer sb = new StringBuffer();
        while (st.hasMoreTokens()) {
            sb.append(st.nextToken());
            sb.append(" ");
        }
        query = sb.toString();
        return query;
    }

    /**
     * Demonstration. It prints "select * from table1 where :param > 3 " and nothing more, since
     * the query's only parameter is "param", and neither "param1" nor "param2" occurs.
     */
    public static void main(String[] argv)
    {
        String query = "select * from table1 where :param > 3";
        String result = QueryParser.preProcess(query);
        System.out.println(result);

        Vector<String> columnName = QueryParser.getColumnName(query, "param1");
        for (int i = 0; i < columnName.size(); i++)
        {
            System.out.println(columnName.elementAt(i));
        }

        columnName = QueryParser.getColumnName(query, "param2");
        for (int i = 0; i < columnName.size(); i++)
        {
            System.out.println(columnName.elementAt(i));
        }

    }

    /**
     * Only preserve those parameters that are specified in the query. Could
     * reorder parameters.
     */
    public static QueryInParamSet filterParameters(String query, QueryInParamSet paramSet)
    {
        // Builds a set holding the existing parameter objects whose names appear in the query, in
        // the query's order. Comments are stripped first, and the stripped query is stored in the
        // new set. A query without parameters yields null.
        query = removeComments(query);
        
        String[] paramNames = getAllParameters(query);
        String[] mvParam = QueryParser.getMultiValueParameters(query);
        if (paramNames != null) {
        	try {
	            QueryInParam[] params = new QueryInParam[paramNames.length];
	            QueryInParam[][] paramsInSequence = null;
	            int index[] = null;
	
	            // Prompt levels are rebuilt only when the old set has them. Each level gets room
	            // for every parameter, and index tracks the next free slot per level.
	            if (paramSet.getParameterInPromptSequence() != null)
	            {
	                paramsInSequence = new QueryInParam[paramNames.length][paramNames.length];
	                index = new int[paramNames.length];
	            }
	
	            for (int i = 0; i < paramNames.length; i++) {
	            	boolean isMultiValueParam = false;
	            	if (mvParam != null) {
	            		for (int j=0; j<mvParam.length; j++) {
	            			if (paramNames[i].equals(mvParam[j])) {
	            				isMultiValueParam = true;
	            				j = mvParam.length;
	            			}
	            		}
	            	}
                    params[i] = paramSet.getParameter(paramNames[i]);
                    //use case: if the query was edited, and now contains a multi-value param,
                    //but the paramSet was until now for a single-value one,
                    //params[i] must be re-set to null.
                    if (params[i] != null && 
                    		(isMultiValueParam && !(params[i] instanceof QueryMultiValueInParam) ||
                    		!isMultiValueParam && params[i] instanceof QueryMultiValueInParam)) {
                    	// A parameter whose single-value or multi-value kind no longer matches the
                    	// query is left null.
                    	params[i] = null;
                    }
                    if ((params[i] != null) && (paramSet.getParameterInPromptSequence() != null))
                    {
                        // The old set's order picks the level; an order outside the array, or any
                        // other failure, makes the whole method return null.
                        int order = paramSet.getParameterOrder(params[i].getParamName());
                        paramsInSequence[order][index[order]++] = params[i];
                    }
	            }
	            return new QueryInParamSet(params, paramsInSequence,query);
        	} catch (Exception e) {
        		//if there is a problem with the query where there are more parameters
        		//than within the parameter set, return null
        		return null;
        	}
        }
        return null;
    }

    public static QueryInParam[] verifyAndCopyParameters(QueryInParam[] masterParams,
    										QueryInParam[] sourceParams)
    {   			    
    	// Copies the matching source parameters and casts the copies to QueryInParam.
    	sellerio.common.util.IQueryInParam[] params = verifyAndCopyParameters(masterParams, sourceParams, true);
    	if (params == null)
    		return null;
    	QueryInParam[] newParams = new QueryInParam[params.length];
    	for (int i = 0; i < params.length; i++)
    	{
    		newParams[i] = (QueryInParam)params[i];
    	}
    	return newParams;
    }

    /**
     * Only preserve those parameters that are in sourceParams. Returns null if
     * a parameter of masterParams is not found in sourceParams.
     */
    private static sellerio.common.util.IQueryInParam[] verifyAndCopyParameters(QueryInParam[] masterParams,
    										sellerio.common.util.IQueryInParam[] sourceParams, boolean copy)
    {
        // For each master parameter, takes the first source parameter with the same name, the same
        // SQL type and the same single-value or multi-value kind; the result follows the master
        // order. Any master without a match gives null, as does a null array.
        if (masterParams == null || sourceParams == null)
            return null;

        Vector dest = new Vector();
        QueryInParam currParam;

        //check contents
        for (int i=0; i<masterParams.length; i++)
        {
            currParam = masterParams[i];
            int j=0;
            for (j=0; j<sourceParams.length; j++)
            {
                if ((currParam.getParamName().equals(sourceParams[j].getParamName())) &&
                       (currParam.getSqlType() == sourceParams[j].getSqlType()) &&
                       !((!(currParam instanceof QueryMultiValueInParam) && sourceParams[j] instanceof sellerio.common.util.IQueryMultiValueInParam) ||
                       ((currParam instanceof QueryMultiValueInParam) && !(sourceParams[j] instanceof sellerio.common.util.IQueryMultiValueInParam)))) {
                    sellerio.common.util.IQueryInParam newParam = sourceParams[j];
                    // In copy mode a fresh parameter is created from the source and its value or
                    // value list is copied over; otherwise the source object itself is returned.
                    if (copy) {
                    	newParam = QueryInParam.create(sourceParams[j]);
		                if (newParam instanceof QueryMultiValueInParam)
		                {
		                    ((QueryMultiValueInParam)newParam).setValues(((sellerio.common.util.IQueryMultiValueInParam)sourceParams[j]).getValues());
		                }
		                else
		                {
		                    newParam.setValue(sourceParams[j].getValue());
		                }
                    }
                    dest.addElement(newParam);
                    // Pushing j past the end marks a match. The loop's j++ then leaves it above
                    // sourceParams.length, so the j == length test below fires only when the scan
                    // ran out.
                    j = sourceParams.length + 1;
                }
            }
            //failed to find parameter from user-specified list
            if (j==sourceParams.length)
	                return null;
        }
        //convert the array list
        sellerio.common.util.IQueryInParam[] ret = new sellerio.common.util.IQueryInParam[dest.size()];
        for (int i = 0; i < ret.length; i++)
        {
            ret[i] = (sellerio.common.util.IQueryInParam)dest.elementAt(i);
        }
        return ret;
    }

    /**
     * Only preserve those parameters that are in sourceParams. Returns null if
     * a parameter of masterParams is not found in sourceParams.
     */
    public static sellerio.common.util.IQueryInParam[] verifyParameters(QueryInParam[] masterParams,
    										sellerio.common.util.IQueryInParam[] sourceParams)
    {        
        // No copy is made, so the result holds the source objects themselves.
        return verifyAndCopyParameters(masterParams, sourceParams, false);
    }
    
    /**
     * Only preserve those parameters that are in sourceParams. Returns null if
     * a parameter of masterParams is not found in sourceParams.
     */
    public static sellerio.common.util.IQueryInParam[] verifyParameters(sellerio.common.util.IQueryInParam[] masterParams,
    										sellerio.common.util.IQueryInParam[] sourceParams) {
    	// The masters are first wrapped with QueryInParam.create so the private helper can read
    	// them as QueryInParam.
    	QueryInParam[] newMaster = new QueryInParam[masterParams.length];    	
    	for (int i=0; i<masterParams.length; i++) {
    		newMaster[i] = QueryInParam.create(masterParams[i]);
    	}
        return verifyAndCopyParameters(newMaster, sourceParams, false);
    }

    /**
     * Check whether intialization is required
     *
     * @param paramSet
     * @return boolean
     */
    public static boolean initializationRequired(QueryInParamSet paramSet)
    {
        // Returns true for a null set, for an empty parameter array and when any entry is null; it
        // returns false only when every entry is present. {p1, null} gives true.
        boolean initializationRequired = true;
        if (paramSet != null)
        {
            QueryInParam[] params = paramSet.getParameter();
            for (int i = 0; i < params.length; i++)
            {
                initializationRequired = false;
                if (params[i] == null)
                {
                    initializationRequired = true;
                    i = params.length;
                }
            }
        }
        return initializationRequired;
    }

    /**
     * Add some field name to the select part of the query
     *
     * @param query
     * @param fields
     * @return String
     */
    public static String addSelectField(String query, String[] fields)
    {
        // Inserts the fields, each followed by ", ", right after a leading "select " or "select
        // distinct ". For "select distinct a from t" and {"x", "y"}, the offset is 16 and the
        // result is "select distinct x, y, a from t". With neither keyword in place, the offset
        // stays 0 and the fields go in front.
        int offset = 0;
        StringBuffer sb = new StringBuffer(query);
        StringTokenizer tokenizer = new StringTokenizer(query, " ");
        if (tokenizer.hasMoreTokens() && tokenizer.nextToken().equalsIgnoreCase("select"))
        {
            offset = query.toLowerCase().indexOf("select ") + 7;
        }
        if (tokenizer.hasMoreTokens() && tokenizer.nextToken().equalsIgnoreCase("distinct"))
        {
            offset = query.toLowerCase().indexOf("distinct ") + 9;
        }

        for (String element : fields) {
            sb.insert(offset, element + ", ");
            offset = offset + element.length() + 2;
        }

        return sb.toString();
    }

    /*
     * 1.create new main_query 2.add (select columnName from main_query added at
     * where clause where paramName accepts
     */
    public static String substituteParameterInWhereClause(String query, String[] columnNames, String[] paramNames,
                    String main_query) throws Exception
    {
        // For each column and parameter pair, every "column = :param" becomes "column IN
        // (sub-select)", where the sub-select is main_query reduced to that column by
        // modifyMainQuery. With column "id", parameter "p" and main_query "select * from t order
        // by x", "where id = :p" becomes "where id IN (select id from t )". A pair with no such
        // comparison throws.
        for (int i = 0; i < columnNames.length; i++)
        {
            // main_query is reassigned each round, so the next pair's sub-select starts from the
            // previous reduced text.
            main_query = modifyMainQuery(main_query, columnNames[i]);
            int paramStart = query.indexOf(":" + paramNames[i]);
            boolean success = false;
            while (paramStart > 0)
            {                
                int index = query.substring(0, paramStart).lastIndexOf(columnNames[i]);
                // Only an '=' between the column and the parameter, ignoring whitespace,
                // qualifies.
                if (paramStart > 0 && query.substring(index + columnNames[i].length(), paramStart).trim().equals("="))
                {
                    query = query.substring(0, index + columnNames[i].length()) + " IN (" + main_query + ")"
                                    + query.substring(paramStart + paramNames[i].length() + 1);
                    success = true;
                }
                // The next search starts after the inserted " IN (" and sub-select.
                paramStart = query.indexOf(":" + paramNames[i], index + columnNames[i].length() + main_query.length()
                                + 5);
            }
            if (!success)
            {
                throw new Exception("substitute Parameter in where clause Failed");
            }
        }

        return query;
    }

    /**
     * An simple method to select data from where clause
     *
     */
    public static String modifyMainQuery(String query, String selectField)
    {
        // Replaces everything before the first FROM (in any case) with "select selectField ", then
        // cuts the text from the last ORDER BY onward.
        int index = query.toUpperCase().indexOf("FROM");
        query = "select " + selectField + " " + query.substring(index);
        index = query.toUpperCase().lastIndexOf("ORDER BY");
        if (index > 0)
        {
            query = query.substring(0, index);
        }
        return query;
    }

    /**
     * Add group by part at the end of query if need
     */
    public static String addGroupBy(String query, String[] columnNames)
    {
        // Inserts each column followed by a comma right after the last GROUP BY, ahead of the
        // existing columns, so "group by a" with {"x"} becomes "group by x, a". Without GROUP BY
        // the query is unchanged.
        int index = query.toUpperCase().lastIndexOf("GROUP BY");
        if (index > 0)
        {
            String remaining = query.substring(index + 8);
            query = query.substring(0, index + 8);
            for (String columnName : columnNames) {
                query = query + " " + columnName + ",";
            }
            query = query + remaining;
        }
        return query;
    }

    /**
     * Add order by part at the end of query
     */
    public static String addOrderBy(String query, String[] columnNames)
    {
        // Without ORDER BY, a new clause is appended on a new line; otherwise the columns go in
        // front of the existing ones, as in addGroupBy.
        int index = query.toUpperCase().lastIndexOf("ORDER BY");
        if  (index < 0)
        {
            query = query + " \n order by";
            for (int i = 0; i < columnNames.length; i++)
            {
                query = query + " " + columnNames[i];
                if (i < columnNames.length - 1)
                {
                    query = query + ",";
                }
            }
        }
        else
        {
            String remaining = query.substring(index + 8);
            query = query.substring(0, index + 8);
            for (String columnName : columnNames) {
                query = query + " " + columnName + ",";
            }
            query = query + remaining;
        }
        return query;
    }

    /**
     * Get function name on a column name against a parameter like
     * "SELECT Date FROM popTable1 WHERE year(Date) between :param" A string
     * "year" will be returned.
     */
    public static String getFunction(String query, String paramName) throws Exception
    {
        // Returns the text from the start of the function name up to the comparison operator, so
        // "where year(Date) between :param" gives "year(Date) " with its trailing space.
        int[] funNameIndices = getFunctionNameIndices(query, paramName);
        if (funNameIndices != null && funNameIndices.length == 3)
        {
            return query.substring(funNameIndices[0], funNameIndices[2]);
        }
        return null;
    }

    /**
     * Function name indices starts from 0 array size of 3 1st index: start index
     * of function name 2nd index: end index of function name 3rd index: start
     * index of comparision operator/statement
     */
    public static int[] getFunctionNameIndices(String query, String paramName) throws Exception
    {
        // Returns the cached answer when the query and name match the last successful call,
        // ignoring case.
        if (query.equalsIgnoreCase(storedQuery) && paramName.equalsIgnoreCase(storedParamName))
        {
            return functionNameIndices;
        }
        int paramIndex = query.indexOf(":" + paramName);
        if (paramIndex == -1)
        {
            return null;
        }
        String queryBeforeParam = query.substring(0, paramIndex);
        // Finds the comparison before the parameter: the last "<=", ">=", '>', '<', '=', BETWEEN,
        // IN or LIKE, with each test only moving the position further right.
        int lastOperatorIndex = 0;
        if (queryBeforeParam.lastIndexOf("<=") > lastOperatorIndex)
        {
            lastOperatorIndex = queryBeforeParam.lastIndexOf("<=");
        }
        if (queryBeforeParam.lastIndexOf(">=") > lastOperatorIndex)
        {
            lastOperatorIndex = queryBeforeParam.lastIndexOf(">=");
        }
        if (queryBeforeParam.lastIndexOf('>') > lastOperatorIndex)
        {
            lastOperatorIndex = queryBeforeParam.lastIndexOf('>');
        }
        if (queryBeforeParam.lastIndexOf('<') > lastOperatorIndex)
        {
            lastOperatorIndex = queryBeforeParam.lastIndexOf('<');
        }
        // '=' must lie beyond lastOperatorIndex + 1, so the '=' inside a "<=" or ">=" just found
        // does not move the position.
        if (queryBeforeParam.lastIndexOf('=') > lastOperatorIndex + 1)
        {
            lastOperatorIndex = queryBeforeParam.lastIndexOf('=');
        }
        // Keyword tests use the upper-cased text, so any case matches.
        if (queryBeforeParam.toUpperCase().lastIndexOf("BETWEEN") > lastOperatorIndex)
        {
            lastOperatorIndex = queryBeforeParam.toUpperCase().lastIndexOf("BETWEEN");
        }
        if (queryBeforeParam.toUpperCase().lastIndexOf("IN") > lastOperatorIndex)
        {
            lastOperatorIndex = queryBeforeParam.toUpperCase().lastIndexOf("IN");
        }
        if (queryBeforeParam.toUpperCase().lastIndexOf("LIKE") > lastOperatorIndex)
        {
            lastOperatorIndex = queryBeforeParam.toUpperCase().lastIndexOf("LIKE");
        }

        queryBeforeParam = queryBeforeParam.substring(0, lastOperatorIndex);

        // From the last ')' before the operator, the walk goes back to its matching '('. Without a
        // ')' there is no function, and the result is null.
        int cursor = queryBeforeParam.lastIndexOf(')') - 1;
        if (cursor < 0)
        {
            return null;
        }
        int parenSetCount = 1;
        int openParen = -1;
        while (parenSetCount > 0)
        {
            char ch = queryBeforeParam.charAt(cursor);
            if (ch == '(')
            {
                parenSetCount--;
            }
            else if (ch == ')')
            {
                parenSetCount++;
            }
            cursor--;
        }
        char ch = queryBeforeParam.charAt(cursor);
        try
        {
            // When the character before '(' is '!' or '(', or the word before it is WHERE, AND,
            // OR, NOT or LIKE, the bracket is a grouping, not a call. The code then falls through
            // and marks the first word inside the bracket instead.
            if (ch == '!' || ch == '(')
            {
                ;
            }
            else
            {
                while (ch == ' ' || ch == '\t' || ch == '\n')
                {
                    cursor--;
                    ch = queryBeforeParam.charAt(cursor);
                }
                // openParen keeps the index one past the function name's last character while
                // cursor walks back over the name.
                openParen = cursor + 1;
                if (ch == '!' || ch == '(')
                {
                    ;
                }
                else
                {
                    while (ch != ' ' && ch != '!' && ch != '(' && ch != '\t' && ch != '\n')
                    {
                        cursor--;
                        ch = queryBeforeParam.charAt(cursor);
                    }
                    String tmp = queryBeforeParam.substring(cursor + 1, openParen);
                    if (tmp.equalsIgnoreCase("WHERE") || tmp.equalsIgnoreCase("AND") || tmp.equalsIgnoreCase("OR")
                                    || tmp.equalsIgnoreCase("NOT") || tmp.equalsIgnoreCase("LIKE")
                                    || tmp.equalsIgnoreCase("NOT"))
                    {

                    }
                    else
                    {
                        // For "where year(Date) between :p", the indices mark "year", the '('
                        // after it and BETWEEN, and they are cached in the static fields.
                        storedQuery = query;
                        storedParamName = paramName;
                        functionNameIndices = new int[]
                            {
                                cursor + 1, openParen, lastOperatorIndex};
                        return functionNameIndices;
                    }
                }
            }
            if (openParen > -1)
            {
                cursor = openParen;
            }
            // Skips blanks, '(' and '!' forward to the first word inside the bracket, and marks it
            // up to the next blank, '!' or '('.
            ch = queryBeforeParam.charAt(cursor);
            while (ch == ' ' || ch == '(' || ch == '!' || ch == '\t' || ch == '\n')
            {
                cursor++;
                ch = queryBeforeParam.charAt(cursor);
            }
            openParen = cursor;
            while (ch != ' ' && ch != '!' && ch != '(' && ch != '\t' && ch != '\n')
            {
                openParen++;
                ch = queryBeforeParam.charAt(openParen);
            }
            storedQuery = query;
            storedParamName = paramName;
            functionNameIndices = new int[]
                {
                    cursor, openParen, lastOperatorIndex};
            return functionNameIndices;
        }
        catch (Exception e)
        {
        }
        // Any index error in these walks ends with null, and nothing is cached.
        return null;
    }

    /**
     * Get function Parameter name on a column name against a parameter like
     * "SELECT Date FROM popTable1 WHERE month(Date) between :param" A string
     * "Date" will be returned.
     */
    public static Object[] getFunctionParamsFromQuery(String query, String paramName) throws Exception
    {
        // Takes the text from the function's '(' to the operator, strips one enclosing pair of
        // brackets, and splits the rest at commas that are not inside nested brackets. "where
        // substr(name, 1, 3) = :p" gives {"name", "1", "3"}; the result is null when no function
        // is found.
        Vector<String> params = new Vector<String>();
        int[] funNameIndices = getFunctionNameIndices(query, paramName);
        if (funNameIndices != null && funNameIndices.length == 3)
        {
            StringBuffer querySB = new StringBuffer(query.substring(funNameIndices[1], funNameIndices[2]).trim());
            if (querySB.toString().startsWith("(") && querySB.toString().endsWith(")"))
            {
                querySB.deleteCharAt(0);
                querySB.deleteCharAt(querySB.length() - 1);
            }
            StringBuffer tmp = new StringBuffer();
            int pCount = 0;
            // pCount tracks nesting, so for "f(g(a, b), c)" the inner comma does not split and the
            // result is {"g(a, b)", "c"}.
            for (int i = 0; i < querySB.length(); i++)
            {
                tmp.append(querySB.charAt(i));
                if (querySB.charAt(i) == '(')
                {
                    pCount++;
                }
                else if (querySB.charAt(i) == ')')
                {
                    pCount--;
                }
                if (pCount == 0 && querySB.charAt(i) == ',')
                {
                    params.add(tmp.substring(0, tmp.length() - 1).trim());
                    tmp = new StringBuffer();
                }
            }
            // The last argument has no trailing comma, so it is added here.
            params.add(tmp.toString().trim());
            return params.toArray();
        }
        return null;
    }

    /**
     * @param dbInfo
     * @param query
     * @param params
     * @param defaultValue
     *            whether the default values of the parameters are used
     * @return
     */
    public static Vector executeSQLSelect(IDatabaseInfo dbInfo, String query, Parameters params, boolean defaultValue)
    {
        // true maps to DEFAULT_VALUE_USE and false to DEFAULT_VALUE_NO_USE.
        if (defaultValue)
            return executeSQLSelect(dbInfo, query, params, DEFAULT_VALUE_USE);
        else
            return executeSQLSelect(dbInfo, query, params, DEFAULT_VALUE_NO_USE);
    }

    /**
     * @param dbInfo
     * @param query
     *            this is the query to be used
     * @param params
     *            the parameters that will be set in the query
     * @param defaultValue
     *            one of the DEFAULT_VALUE_ constants
     * @return
     */
    public static Vector executeSQLSelect(IDatabaseInfo dbInfo, String query, Parameters params,
                                        int defaultValue)
    {
        try
        {
            // With parameters, the product name is read through a ReadDatabase so literals can be
            // formatted for that product. The ReadDatabase uses JNDI when a QueryFileInfo asks for
            // it, otherwise the URL and credentials. The values are then substituted and unset
            // conditions pruned.
            if (params != null) {
                ReadDatabase readDB;
                if ((dbInfo instanceof QueryFileInfo) && ((QueryFileInfo)dbInfo).isUseJNDIDataSource()) {
                    readDB = new ReadDatabase(((QueryFileInfo)dbInfo).getJNDIName(), ((QueryFileInfo)dbInfo).getEnvProperties());
                } else {
                    readDB = new ReadDatabase(
                            dbInfo.getURLString(),
                            dbInfo.getDriverName(),                            
                            dbInfo.getUserID(),
                            dbInfo.getPassword());
                    
                }
                String DBName = readDB.getProductName();
                Object[][] paramNameValue = getParamNameValuePair(params, defaultValue, DBName);
                query = modifyQuery(query, paramNameValue);
                // A null query here comes from an empty multi-value selection and means no result.
                if (query == null) {
                	return null;
                }
            }            
        }
        catch (Exception ex)
        {
            // Other failures are printed, and the query runs in whatever state it reached.
            ex.printStackTrace();
        }

        // The server path gets the prepared text and the mode; otherwise the query runs locally.
        if (ServerMessage.useServer) {
            try {
                return ReadDBdistinct.executeSqlSelect(dbInfo, query, defaultValue);
            } catch (Exception ex) {
            	ex.printStackTrace();
                return null;
            }
        } 
        return executeSqlSelectLocally(dbInfo, query, defaultValue);
    }

    /**
     * @param dbInfo
     * @param query
     * @param queryInParam
     * @param useDefaultValue
     *            whether the default values of the parameters are used
     * @return
     */
    public static Vector executeSQLSelect(IDatabaseInfo dbInfo,
                                            String query,
                                            QueryInParam[] queryInParam,
                                            boolean useDefaultValue) {
        if (useDefaultValue)
            return executeSQLSelect(dbInfo, query, queryInParam, DEFAULT_VALUE_USE);
        else
            return executeSQLSelect(dbInfo, query, queryInParam, DEFAULT_VALUE_NO_USE);
    }

    
    /**
     * @param dbInfo
     * @param query
     *            this is the query to be used
     * @param queryInParam
     *            the parameters that will be set in the query
     * @param useDefaultValue
     *            one of the DEFAULT_VALUE_ constants
     * @return
     */
    public static Vector executeSQLSelect(IDatabaseInfo dbInfo, String query,
                                        QueryInParam[] queryInParam, int useDefaultValue) {
        // QueryInParam variant of the same steps. Null entries are skipped when the pairs are
        // built, and the ReadDatabase is finalized right after use.
        try  {
            if (queryInParam != null) {
                ReadDatabase readDB;
                if ((dbInfo instanceof QueryFileInfo) && ((QueryFileInfo)dbInfo).isUseJNDIDataSource()) {
                    readDB = new ReadDatabase(((QueryFileInfo)dbInfo).getJNDIName(), ((QueryFileInfo)dbInfo).getEnvProperties());
                } else {
                    readDB = new ReadDatabase(
                            dbInfo.getURLString(),
                            dbInfo.getDriverName(),
                            dbInfo.getUserID(),
                            dbInfo.getPassword());                      
                }
                String DBName = readDB.getProductName();

                Object[][] paramNameValue = getParamNameValuePair(queryInParam, useDefaultValue, DBName, dbInfo);
                query = modifyQuery(query, paramNameValue);
                readDB.finalize();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //sends server messages.
        if (ServerMessage.useServer) {
            // A server failure yields null.
            try {
                return ReadDBdistinct.executeSqlSelect(dbInfo, query, useDefaultValue);
            } catch (Exception ex) {
                return null;
            }
        }else {
            return executeSqlSelectLocally(dbInfo, query, useDefaultValue);
        }
    }
    
    //Converts a value into an SQL literal for the given database product
	static String convertObjectToString(Object value, String DBProductName)
    {
    	// Turns one value into SQL text. null becomes "IS NULL", which substituteParameters treats
    	// as a marker, and a String is single-quoted with its quotes doubled. Timestamp and
    	// java.sql.Date values are quoted, or wrapped in '#' when the product name is ACCESS.
    	// Anything else uses toString, so 42 gives "42".
    	String valueString = "IS NULL";
        if (value != null)
        {
            valueString = value.toString();
        }
        
        if (value instanceof String)
        {
        	value = ((String)value).replace("'", "''");
            valueString = "'" + value + "'";
        }
        else if (value instanceof Timestamp)
        {                      
            // The first 19 characters of Timestamp.toString are "yyyy-mm-dd hh:mm:ss", so the
            // fractional seconds are dropped for ACCESS.
            if (DBProductName.equalsIgnoreCase("ACCESS"))
            {
                valueString = "#" + value.toString().substring(0,19) + "#";
            }
            else
            {
                valueString = "'" + value + "'";
            }
        }
        else if (value instanceof java.sql.Date)
        {                       
            //for access, the java.sql.Date should use the following form
            //format is #Date#
            if (DBProductName.equalsIgnoreCase("ACCESS"))
            {
                valueString = "#" + value + "#";
            }
            else
            {
                valueString = "'" + value + "'";
            }
        }
        
        return valueString;
    }
    
    private static Object getDefaultValueString(QueryInParam inParam, 
                                            String DBName,
                                            IDatabaseInfo dbInfo
    ) {
        
        // A multi-value parameter gets its default as a one-element Vector, so
        // substituteParameters expands it like a list.
        Object value = inParam.getDefaultValue();
        
        if (inParam instanceof QueryMultiValueInParam) {
            Vector stringVec = new Vector();
            stringVec.add(convertObjectToString(value, DBName));
           
            return stringVec;
        } else {
        	return convertObjectToString(value, DBName);
        }
    }
    
    private static Object getDefaultValueString(Param inParam, String DBName) {
        
        // Works as the overload above, for a Param; the list form is chosen by instanceof
        // QueryMultiValueInParam.
        Object value = inParam.getDefaultValue();
        
        if (inParam instanceof QueryMultiValueInParam) {
            Vector stringVec = new Vector();
            stringVec.addElement(convertObjectToString(value, DBName));
            
            return stringVec;
        } else {
        	return convertObjectToString(value, DBName);
        }
    }

    static Object[][] getParamNameValuePair(QueryInParam[] queryInParam, 
                                            int useDefaultValue, 
                                            String DBName,
                                            IDatabaseInfo dbInfo) throws Exception {
        // Null entries are left out, so the rows follow the non-null parameters in order. Each row
        // is {name, value}, where the value is a literal String, or a Vector of literals for
        // multi-value parameters.
        Vector vec = new Vector();
        for (int i = 0; i < queryInParam.length; i ++) {
            if (queryInParam[i] != null) {
                vec.addElement(queryInParam[i]);
            }
        }
        Object[][] paramValue = new Object[vec.size()][2];
      
        for (int i = 0; i < vec.size(); i++) {
            QueryInParam inParam = (QueryInParam)vec.elementAt(i);
            paramValue[i][0] = ((inParam).getParamName());
            // USE takes the default whatever the current value is.
            if (useDefaultValue == DEFAULT_VALUE_USE) {
                paramValue[i][1] = getDefaultValueString(inParam, DBName, dbInfo);
            }
            else if (((inParam) instanceof QueryMultiValueInParam)) {
                Vector temp = ((QueryMultiValueInParam)(inParam)).getValues();
                Vector stringVec = new Vector();
               
                for (int j = 0; temp != null && j < temp.size(); j++) {
                    Object value = temp.elementAt(j);
                    stringVec.addElement(convertObjectToString(value, DBName));
                }
                
                // An empty selection falls back to the default only under USE_IF_NO_VALUE;
                // otherwise the empty Vector makes substituteParameters return null.
                if (stringVec.size() == 0 && useDefaultValue == DEFAULT_VALUE_USE_IF_NO_VALUE) {
                	paramValue[i][1] = getDefaultValueString(inParam, DBName, dbInfo);
                } else {
                	paramValue[i][1] = stringVec;
                }
            }
            else
            {
                // A null single value falls back to the default under USE_IF_NO_VALUE; otherwise
                // it becomes "IS NULL".
                Object value = (inParam).getValue();
                if (value == null && useDefaultValue == DEFAULT_VALUE_USE_IF_NO_VALUE) {
                    paramValue[i][1] = getDefaultValueString(inParam, DBName, dbInfo);
                }
                else {
                    paramValue[i][1] = convertObjectToString(value, DBName);
                }
            }
        }
      
        return paramValue;
    }

    /**
     * Returns the name and the SQL literal value of each parameter.
     * @param params
     * @return
     * @throws Exception
     */
    // Used in executeSQLSelect.
    static Object[][] getParamNameValuePair(Parameters params, 
                    						int defaultValue, 
                                            String DBName) throws Exception
    {
        // Param variant; the same modes apply.
        Vector vec = new Vector();
        for(int i = 0; i < params.size(); i ++)
        {
            if(params.get(i) != null)
            {
                vec.addElement(params.get(i));
            }
        }
        Object[][] paramValue = new Object[vec.size()][2];
      
        for(int i = 0; i < vec.size(); i++)
        {
            Param param = (Param)vec.elementAt(i);
            paramValue[i][0] = param.name();
            if(defaultValue == DEFAULT_VALUE_USE)
            {
                paramValue[i][1] =  getDefaultValueString(param, DBName);
            }
            else if(param.multiValue())
            {
                // A null value list becomes empty and, under USE_IF_NO_VALUE, gets the raw default
                // as its only item; an empty but non-null list stays empty.
                Vector temp = param.getValues();
                if (temp == null) {
                	temp = new Vector();
                	if(defaultValue == DEFAULT_VALUE_USE_IF_NO_VALUE) {
                		temp.add(param.getDefaultValue());
                	}
                }
                Vector stringVec = new Vector();
                for(int j = 0; j < temp.size(); j++)
                {
                    Object value = temp.elementAt(j);
                    stringVec.addElement(convertObjectToString(value, DBName));
                }
                paramValue[i][1] = stringVec;
            }
            else
            {
                Object value = param.getValue();
                if (value == null && defaultValue == DEFAULT_VALUE_USE_IF_NO_VALUE) {
                    paramValue[i][1] = getDefaultValueString(param, DBName);
                }
                else {
                    paramValue[i][1] = convertObjectToString(value, DBName);
                }
            }
        }
      
        return paramValue;
    }

    /**
     * Substitutes the pairs, then rebuilds every SELECT with its unset parameter conditions
     * pruned, innermost bracket level first, and finally restores the markers. A query without
     * parameters is returned unchanged, and a null from substitution is passed on.
     */
    private static String modifyQuery(String query, Object[][] paramValue)
    {
        /* if no parameter, return original query*/
        if (!hasParameters(query)) 
        {
            return query;
        }
        
        String modifiedQuery = substituteParameters(query, paramValue);
        if (modifiedQuery == null) {
        	return null;
        }
        
        // Matches a bracket pair with no bracket inside, that is, an innermost pair.
        Pattern bracketPattern = Pattern.compile("\\(([^()]*)\\)");
        
        Pattern selectPattern = Pattern.compile("(?i)(?s).*\\bSELECT\\b.*");
        
        //brackets without a SELECT are masked first, so that the innermost sub-queries
        //are rewritten one level at a time
        StringBuffer sb = new StringBuffer(modifiedQuery);
        // Each outer pass first masks, innermost first, every bracket pair that holds no SELECT.
        // Brackets around ordinary expressions vanish and the sub-queries become innermost. The
        // pass then rewrites those sub-queries and masks them. Passes repeat until the text stops
        // changing.
        String oldQuery;
        do {
            oldQuery = sb.toString();
            boolean found = false;
            do {
                Matcher m = bracketPattern.matcher(sb);
                sb = new StringBuffer();
                found = false;
                while (m.find()) {
                    // appendReplacement copies the skipped text, so pairs that hold SELECT stay as
                    // they are for the rewrite step.
                    if (!selectPattern.matcher(m.group()).matches()) {
                        m.appendReplacement(sb, LEFT_BRACKET_REPLACEMENT+"$1"+RIGHT_BRACKET_REPLACEMENT);
                        found = true;
                    }
                }
                m.appendTail(sb);
            } while (found);
            Matcher m = bracketPattern.matcher(sb);
            sb = new StringBuffer();
            while (m.find()) {
                String subQuery = m.group().substring(1, m.group().length()-1);
                subQuery = modifySubquery(subQuery);
                // The rewritten sub-query goes back between bracket markers; quoteReplacement
                // keeps any '$' and '\' in it literal.
                m.appendReplacement(sb, LEFT_BRACKET_REPLACEMENT+ Matcher.quoteReplacement(subQuery) + RIGHT_BRACKET_REPLACEMENT);
            }
            m.appendTail(sb);
            modifiedQuery = sb.toString();
        } while (!modifiedQuery.equals(oldQuery));
        
        // The top-level query, with its brackets masked, is rewritten last.
        String result = modifySubquery(modifiedQuery);
        result = revertReplacements(result);
        
        return result;
    }

    /**
     * Rewrites one query level. Each UNION or UNION ALL branch that contains SELECT is rebuilt
     * from its select part, its FROM part, its pruned WHERE tree and the text after WHERE, with
     * the keywords and brackets masked. The masked SELECT no longer matches \bSELECT\b, so
     * modifyQuery treats the finished level as an ordinary bracket on the next pass, which lets
     * its loop end.
     */
    private static String modifySubquery(String query) {
        // UNION ALL is listed first so it is matched whole, not as UNION followed by "ALL".
        Pattern unionPattern = Pattern.compile("(?i)UNION ALL|UNION");
        String[] unionParts = unionPattern.split(query);
        
        for (int partNo = 0; partNo < unionParts.length; partNo++) {
            if (!unionParts[partNo].matches("(?i)(?s).*\\bSELECT\\b.*")) {
                continue;
            }

            // Markers are turned back into brackets so GenericParser sees real SQL for this
            // branch.
            String subQuery = unionParts[partNo].replace(LEFT_BRACKET_REPLACEMENT, "(").replace(RIGHT_BRACKET_REPLACEMENT, ")");
            ConditionNode node = GenericParser.getConditionTree(subQuery);
            if (node != null) {
                node = GenericParser.removeParameterConditions(node);
            }

            String result = SELECT_REPLACEMENT+" "+GenericParser.getQueryPart(subQuery, GenericParser.SELECT, false);            
            String from = GenericParser.getQueryPart(subQuery, GenericParser.FROM, false);
            if (from != null) {
                result += " " + FROM_REPLACEMENT+" " + from;
            }
            // A null tree writes no WHERE.
            if (node != null) {
                result += " "+WHERE_REPLACEMENT+" " + node.toString();
            }
            result += " " + GenericParser.getPostWhereQuery(subQuery);
            //mask the brackets again so that later passes skip this part
            unionParts[partNo] = result.replace("(", LEFT_BRACKET_REPLACEMENT).replace(")", RIGHT_BRACKET_REPLACEMENT);
            
        }
        
        // The branches are rejoined, in order, with the UNION keywords found in the original text,
        // since split removed them.
        StringBuffer newQuery = new StringBuffer(unionParts[0]);
        Matcher m = unionPattern.matcher(query);
        int i = 1;
        while (m.find()) {
            newQuery.append(" " + m.group() + " " + unionParts[i]);
            i++;
        }
        
        return newQuery.toString();
    }

    /**
     * Turns the markers back into brackets and keywords; the keywords come back in upper case.
     */
    private static String revertReplacements(String query) {
        query = query.replaceAll(LEFT_BRACKET_REPLACEMENT, "(");
        query = query.replaceAll(RIGHT_BRACKET_REPLACEMENT, ")");
        query = query.replaceAll(SELECT_REPLACEMENT, "SELECT");
        query = query.replaceAll(FROM_REPLACEMENT, "FROM");
        query = query.replaceAll(WHERE_REPLACEMENT, "WHERE");
        return query;
    }

	//Local test                                       
    public static Vector executeSqlSelectLocally(IDatabaseInfo dbInfo,
                                        String query,
                                        int useDefaultValue) {
        // Runs the query locally and returns a Vector holding the first column's values, plus a
        // second Vector of second-column values when the result has exactly two columns. A row is
        // skipped when any value read from it is NULL, so the two lists stay aligned. Other column
        // counts give an empty first list. Failures are printed; if one happens before the list
        // exists, the result holds null.
        Vector result = new Vector();                                
        Vector output = null;
        Vector output2 = null;
        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;
          
        try {                                        
            con = dbInfo.getConnection();
            
            if (con == null) {
            	if (dbInfo instanceof DBInfoBasic && ((DBInfoBasic)dbInfo).isUseJNDIDataSource()) {
					con = getConnectionForJNDI(dbInfo, con);    
                } else {
	        	    con = new QbConnection(dbInfo.getDriverName(),
	        	    		ServerMessage.getDatabaseURL(dbInfo.getURLString()),
						    dbInfo.getUserID(),
						    dbInfo.getPassword());
                }
	        }                	
            stmt = con.createStatement();    
            rs = stmt.executeQuery(query);
            int columnCt = rs.getMetaData().getColumnCount();
            // The type of the last column, a java.sql.Types code, is appended to the first list
            // under DEFAULT_VALUE_USE.
            int sqlType = rs.getMetaData().getColumnType(columnCt);
            output = new Vector();
            if (columnCt == 2) {
            	output2 = new Vector();
            }
            int count = 0;
            
            while (rs.next()) {
                Object value = rs.getObject(1);                                
                if (columnCt == 1) {
                	if (value != null) {
                        output.addElement(value);
                        count++;
                    }
                } else if (columnCt == 2) {
                    Object value2 = rs.getObject(2);                   
                    if (value != null && value2 != null) {
                    	output.addElement(value);
                    	output2.addElement(value2);
                        count++;
                    } 
                }                
            }
            
            if (useDefaultValue == DEFAULT_VALUE_USE) {
                output.addElement(sqlType);
            }
            
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
        	CloseUtils.close(rs);
        	CloseUtils.close(stmt);
        	// A connection that dbInfo still returns is left open; one opened here is closed.
        	if (con != dbInfo.getConnection()) {
        		CloseUtils.close(con);
        	}
        }
        
        result.addElement(output);
        if (output2 != null) {
        	result.addElement(output2);
        }
     
        return result;
    }


    public static String testSqlSelect(IDatabaseInfo dbInfo, String query, boolean isDefaultSQL) {
        String modifiedQuery = null;
        // An empty pair array substitutes nothing, so every parameter condition reaches
        // modifyQuery's pruning with no value.
        modifiedQuery = modifyQuery(query, new Object[][] {});

        //server messaging
        if (ServerMessage.useServer) {
        	// On the server path, an exception's message is returned as the test result.
        	try {
        		return ReadDBdistinct.testSqlSelect(dbInfo, modifiedQuery, isDefaultSQL);
        	}catch (Exception ex) {
        		return ex.getMessage();
        	}
        } else {
        	return testSqlSelectLocally(dbInfo, modifiedQuery, isDefaultSQL);
        }
        
    }
    
    /**
     * Prepares and runs the query, then checks the column count: default SQL needs exactly one
     * column, other SQL one or two. Returns "success", a translated message, or an exception's
     * message.
     */
    public static String testSqlSelectLocally(IDatabaseInfo dbInfo, String query, boolean isDefaultSQL) {
        Connection con = null;
        PreparedStatement pStat = null;
        ResultSet rs = null;
        try {
            con = dbInfo.getConnection();
            if (con == null) {
            	if (dbInfo instanceof DBInfoBasic && ((DBInfoBasic)dbInfo).isUseJNDIDataSource()) {
					con = getConnectionForJNDI(dbInfo, con);                  
                } else {
	                con = new QbConnection(dbInfo.getDriverName(),
	        	    		ServerMessage.getDatabaseURL(dbInfo.getURLString()),
							dbInfo.getUserID(),
							dbInfo.getPassword());
                }                
            }
						
            pStat = con.prepareStatement(query);
            
            rs = pStat.executeQuery();
            int columnCount = rs.getMetaData().getColumnCount();
            if(isDefaultSQL && columnCount != 1) {
                return LanguageEncoder.getText("Can only have one column in SELECT for default SQL");
            } else if (!isDefaultSQL && (columnCount < 1 || columnCount > 2)) {
                return LanguageEncoder.getText("Can only have one or two columns in SELECT");
            }

        } catch (Exception ex) {
            return ex.getMessage();
        } finally {
        	CloseUtils.close(rs);
        	CloseUtils.close(pStat);
        	if (con != dbInfo.getConnection()) {
        		CloseUtils.close(con);
        	}
        }
        return "success";
    }

    /**
     * null gives null. Block comments go first, matched non-greedily and across lines, then "//"
     * and "--" line comments.
     */
    public static String removeComments(String query) {
        if (query == null) {
            return null;
        }
        query = query.replaceAll("(?s)/\\*.*?\\*/", "");
        query = removeSingleLineComments(query, "//");
        query = removeSingleLineComments(query, "--");
        return query;
    }
    
    private static String removeSingleLineComments(String query, String leadingCharacters) {
        // Matches either a line comment up to the end of the line or a single-quoted or
        // double-quoted span on one line. Quoted spans are copied back unchanged, so comment
        // markers inside literals survive. "select '--x' from t -- note" becomes "select '--x'
        // from t ".
        Pattern pattern = Pattern.compile("(" + leadingCharacters + ".*$)|('.*')|(\".*\")", Pattern.MULTILINE);
        Matcher matcher = pattern.matcher(query);
        StringBuffer result = new StringBuffer(query.length());
        while (matcher.find()) {
            // Only group 1, the comment, is deleted.
            if (matcher.group(1) != null) {
                matcher.appendReplacement(result, "");
            } else {
                matcher.appendReplacement(result, Matcher.quoteReplacement(matcher.group()));
            }
        }
        matcher.appendTail(result);
        return result.toString();
    }
    
	// used by testSqlSelectLocally and executeSqlSelectLocally
	private static Connection getConnectionForJNDI(IDatabaseInfo dbInfo, Connection con) throws SQLException, NamingException	{
		// A null or empty environment uses the default InitialContext. The data source found under
		// the JNDI name is wrapped in QbJNDIConnection, and the con argument is overwritten.
		// Naming failures are logged and rethrown.
		try	{
			javax.naming.Context ctx;
			Hashtable<String, String> env = ((DBInfoBasic)dbInfo).getEnvProperties();
			if (env == null || env.size() == 0) {
				ctx = new InitialContext();	
			} else {
				ctx = new InitialContext(env);
			}
			
			javax.sql.DataSource ds = (javax.sql.DataSource)ctx.lookup(((DBInfoBasic)dbInfo).getJNDIName());
			con = new QbJNDIConnection(ds.getConnection());
			return con;
		}catch(NamingException ex) {
			LOGGER.log(Level.SEVERE, "Failed to get connection for JNDI data source.\n", ex);
			throw ex;
		}
	}
}
