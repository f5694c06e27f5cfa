package sellerio.datasource.util;

import java.util.Hashtable;

import sellerio.reportdesigner.util.SimpleQueryFileInfo;

/**
 * The parameterized query of a database data source, with its IN parameters and their prompt
 * sequence.
 */
public class QueryFileInfo extends SimpleQueryFileInfo {

	/**
	 * Connects through the JDBC driver and URL with the given login.
	 */
	public QueryFileInfo(String url, String driver, String username, String password, String query) {
		super(url, driver, username, password, query);
	}

	/**
	 * The JNDI form, with env for the initial context.
	 */
	public QueryFileInfo(String jndiName, String query, Hashtable env) {
		super(jndiName, query, env);
	}
}
