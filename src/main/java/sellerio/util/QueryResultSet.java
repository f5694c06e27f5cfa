package sellerio.util;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Reads the records of a JDBC statement's result set, for a chart.
 *
 * @see sellerio.reportdesigner.util.QueryResultSet
 */
public class QueryResultSet extends sellerio.reportdesigner.util.QueryResultSet implements IResultSet, IRSMetaData {

	public QueryResultSet(Statement stmt, String productName) throws SQLException {
		super(stmt, productName);
	}

	/**
	 * The result set is its own metadata. The covariant return type and the narrower exception
	 * both still satisfy IResultSet.getMetaData.
	 */
	public QueryResultSet getMetaData() throws SQLException {
		return this;
	}
}
