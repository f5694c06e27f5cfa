package sellerio.datasource;

/**
 * A node of the data source registry that cannot be read as a data source.
 */
public class InvalidDataSourcesNodeException extends Exception {
	/**
	 * A checked exception, so every reader of the registry must declare or handle it.
	 */
	public InvalidDataSourcesNodeException(String message) {
		super(message);
	}
}
