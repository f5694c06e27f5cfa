package sellerio.common.util.internal;

/**IDataInterchange Interface which can pass the parameters relative to the DataSource chosen.
 *
 * */
public interface IDataInterchangeORG extends IDataInterchange {
	public void createChart();
	public void createReport();

	/**
	 * Admin status is decided from the user name alone.
	 */
	public boolean isAdmin(String userName);
}
