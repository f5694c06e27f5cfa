package sellerio.datasource;

/***
 * Thrown when data sources are not ready yet.
 */
public class DataSourcesNotReadyException extends Exception {

	/**
	 * Signals that data sources cannot be used yet; the message carries the detail.
	 */
	public DataSourcesNotReadyException(String msg) {
		super(msg);
	}
}
