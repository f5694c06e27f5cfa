package sellerio.datasource;

/**
 * A data source added to the registry under a name that its parent already holds.
 */
public class DuplicateNameException extends Exception {
	/**
	 * A checked exception, so every caller that adds to the registry must declare or handle it.
	 */
	public DuplicateNameException(String message) {
		super(message);
	}
}
