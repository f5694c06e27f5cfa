package sellerio.common.paramquery;

/**
 * A dialog in which the user enters the values of the IN parameters of a query.
 */
public interface IEnterInParamDialog {
	/** Shows the dialog and waits until the user closes it. */
	public void show();

	/** @return true when the user cancelled the dialog */
	public boolean isCancelled();

	/** @return the parameters with the values the user entered */
	public QueryInParam[] getInParamValue();
}
