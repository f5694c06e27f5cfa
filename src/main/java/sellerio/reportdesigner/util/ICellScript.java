package sellerio.reportdesigner.util;

import sellerio.reportdesigner.ReportElements.ReportCell;

/**
 * Changes the cell that a report column shows for one row, after the column has formatted it.
 */
public interface ICellScript {

	/**
	 * @param dataIndex the row of the column's data
	 * @param cell the cell as the column made it
	 * @param value the row's value
	 * @param format the column's format
	 * @return the cell to show
	 */
	public ReportCell formatCell(int dataIndex, ReportCell cell, Object value, IFormat format);
}
