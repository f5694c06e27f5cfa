package sellerio.queryproc;

/**
 * Creates the query processor for a category column type.
 */
public interface IQueryProcFactory {
	/**
	 * @param sqlType the java.sql.Types type of the category column
	 * @param useObjectBuffer whether the processor reads the columns of each row in ascending order
	 */
	public IQueryProc createQueryProc(int sqlType, boolean useObjectBuffer);
}
