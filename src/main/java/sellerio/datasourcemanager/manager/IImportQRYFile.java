package sellerio.datasourcemanager.manager;

/**
 * Import a query file.
 */
public interface IImportQRYFile {
/**
 * Import the query file.
 */
public void importQRYFile();
}
