package sellerio.reportdesigner.report;

/**
 * A statement of a report script.
 */
public interface ERStatement {

	/** Runs the statement on the script's current cell. */
	public void execute(Script script) throws Exception;

	/** Runs the statement to check it, every branch of it once. */
	public void testExecute(Script script) throws Exception;

	/** Gives the type of the current cell ("this") to the statement's expressions. */
	public void setThisDataType(int datatype);
}
