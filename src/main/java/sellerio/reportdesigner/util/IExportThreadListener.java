package sellerio.reportdesigner.util;

/**
 * Told how an export that runs in its own thread goes on.
 */
public interface IExportThreadListener {

	/** The first page is exported. */
	public void firstPageFinishedAction();

	/** The export is finished. */
	public void endAction();
}
