package sellerio.queryproc;

import sellerio.util.IResultSet;
import sellerio.util.internal.IQueryProcInfo;

/**
 * A query processor: groups the rows of a result set on a category column and group columns, and
 * aggregates columns over each group.
 */
public interface IQueryProc {
	/** Whether rows with a null category get a group of their own, named nullHandleName. */
	public void setDrawNullColumn(boolean state, String nullHandleName);

	public void setInputResultSet(IResultSet resultSet);

	/** Takes the category, group and aggregate columns, the range and the rounding from info. */
	public void setInputInfo(IQueryProcInfo info);

	public void setRoundingIntervalUnit(int unit);

	public void setRoundingIntervalSize(Number size);

	/**
	 * FilterResultSet merges the columns of getSortedColIndex into its ascending read list, so the
	 * cursor reads them in order along with the filter columns.
	 */
	public void run() throws Exception;

	/** @return one row for each group: the group values, then the aggregates */
	public IResultSet getOutputRows() throws Exception;

	/** @return the input columns the processor reads, in ascending order */
	public int[] getSortedColIndex();
}
