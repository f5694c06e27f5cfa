package sellerio.util;

/**
 * A class file data source: a class with a public constructor without arguments whose
 * getResultSet gives the data.
 */
public interface IDataSource {
	/**
	 * The class must keep a public constructor without arguments, or this cannot be reached.
	 */
	public IResultSet getResultSet();
}
