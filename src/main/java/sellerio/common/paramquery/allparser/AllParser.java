/*
 * Rewrites a query so that every condition using one named parameter becomes always true, and
 * reports the comparison operators those conditions used. parse must run before getModifiedQuery
 * or getComparisonOperators, which otherwise return null. parse marks the chosen parameter, quotes
 * the other parameters, expands BETWEEN and builds the parser. getModifiedQuery undoes the quoting
 * and the marker.
 */
package sellerio.common.paramquery.allparser;

import java.util.ArrayList;
import java.util.logging.Logger;

import net.sf.jsqlparser.JSQLParserException;

import sellerio.common.paramquery.QueryParser;

public class AllParser
{
    private static final Logger LOGGER = Logger.getLogger(AllParser.class.getName());

    String sql = null;  // argument passed into constructor, with comments removed

    AllParamExpressionsParser replaceParamParser = null;
    String[] otherParams;

    public AllParser(String sql)
    {
        this.sql = QueryParser.removeComments(sql);

    }

    public void parse(String param)
        throws JSQLParserException
    {
        try
        {
        	// The chosen ":param" becomes a marker built from "?" characters. The other parameters
        	// are wrapped below as string literals such as ':other', so only the chosen one keeps
        	// parameter form during the parse.
        	String newSql = sql.replaceAll(":" + param + "\\b", "?P?A?R?A?M?");
        	newSql = replaceAllParams(newSql, false);

        	ReplaceBetweenParser replaceBetweenParser =
        			new ReplaceBetweenParser(newSql);
        	newSql = replaceBetweenParser.getModifiedQuery();

        	replaceParamParser = new AllParamExpressionsParser(newSql);
        }
        catch (JSQLParserException e)
        {
            LOGGER.warning("Unable to parse query using All Parser:\n" + sql);
            throw e;
        }
    }

    private String replaceAllParams(String newSql, boolean isBack)
    {
    	// otherParams is recomputed only on the forward pass. The backward pass in
    	// getModifiedQuery reuses the names found by parse, so it can strip the same quotes.
    	if (!isBack)
    		otherParams = QueryParser.getAllParameters(newSql);

    	// replace params with something else
    	if (otherParams == null)
    		return newSql;

        String modifiedSql = newSql;

        for (String p : otherParams)
    	{
        	if (isBack)
        		modifiedSql = modifiedSql.replaceAll("\\':" + p + "\\'", ":" + p);
        	else
        		modifiedSql = modifiedSql.replaceAll(":" + p + "\\b", "':" + p + "'");
    	}
        return modifiedSql;
    }

    public String getModifiedQuery(String param)
    {
    	if (replaceParamParser == null)
    		return null;

    	String modifiedQuery = replaceParamParser.getModifiedQuery();
    	modifiedQuery = QueryParser.removeComments(modifiedQuery);
    	modifiedQuery = replaceAllParams(modifiedQuery, true);

    	modifiedQuery = modifiedQuery.replaceAll("\\?P\\?A\\?R\\?A\\?M\\?", ":" + param);

    	return modifiedQuery;
    }

    public ArrayList<String> getComparisonOperators()
    {
    	if (replaceParamParser == null)
    		return null;

    	return replaceParamParser.getComparisonOperators();
    }
}
