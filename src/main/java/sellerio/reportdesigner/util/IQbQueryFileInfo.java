package sellerio.reportdesigner.util;

/**
 * A parameterized query whose parameters are prompted for in levels: row i holds the parameters
 * prompted for together at level i (null where a level has fewer).
 */
public interface IQbQueryFileInfo extends IQueryFileInfo {
	/**
	 * Entries after a level's last parameter are null; skip them when prompting.
	 */
	public IQueryInParam[][] getParameterInPromptSequence();
}
