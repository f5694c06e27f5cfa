package sellerio.util;

/**
 * Maps the chart's data roles (category, series, values...) to data columns.
 */
public interface IColumnMap {
	/**
	 * @param role the slot of the data role, as QbChartBasic.setDataMap reads them
	 * @return the column index mapped to that role, or -1 for none
	 */
	public int getColumn(int role);
}
