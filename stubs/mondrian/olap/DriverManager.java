/*
 * Stand-in for Mondrian's mondrian.olap.DriverManager (the Mondrian OLAP engine), which no registry serves.
 * An OLAP engine is not rebuilt here: getConnection answers that no engine is available, so every
 * OLAP query fails with that message.
 */
package mondrian.olap;

public class DriverManager {

	private DriverManager() {
	}

	/**
	 * @param connectString the Mondrian connect string
	 * @param servletContext the servlet context, or null
	 * @param fresh whether to bypass a cached schema
	 */
	public static Connection getConnection(String connectString, Object servletContext, boolean fresh) {
		throw new UnsupportedOperationException("No Mondrian OLAP engine is available to connect to: " + connectString);
	}
}
