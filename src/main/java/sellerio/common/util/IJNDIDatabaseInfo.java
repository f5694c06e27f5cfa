package sellerio.common.util;

import java.sql.Connection;
import java.util.Hashtable;

/**
 * A database reached through a JNDI data source: the lookup name, the environment of the
 * initial context and the query.
 */
public interface IJNDIDatabaseInfo {
	public String getJNDIName();

	public Hashtable<String, String> getEnvProperties();

	public String getQuery();

	public Connection getConnection();

	/**
	 * Unlike getConnection, opening a connection may fail and throw.
	 */
	public Connection openConnection() throws Exception;
}
