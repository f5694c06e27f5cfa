package sellerio.common.util;

import java.sql.Connection;
import java.util.Hashtable;

/**
 * Database information for a connection looked up through JNDI.
 */
public interface IJNDIDatabaseInfo {
	/** @return the JNDI name of the data source */
	public String getJNDIName();

	/** @return the environment for the initial context */
	public Hashtable getEnvProperties();

	/** @return the SQL query */
	public String getQuery();

	/** @return a connection opened by the caller, or null */
	public Connection getConnection();

	/** @return a connection from the JNDI data source */
	public Connection openConnection();
}
