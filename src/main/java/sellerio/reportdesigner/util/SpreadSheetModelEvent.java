package sellerio.reportdesigner.util;

import java.util.EventObject;

/**
 * A change in an ISpreadSheetModel: the cell (row, column) when both are above 0; otherwise a
 * change of the row labels (column -1), the column labels (row -1) or the whole sheet (0, 0).
 */
public class SpreadSheetModelEvent extends EventObject {
	private int row;
	private int column;

	/** A change of the whole sheet. */
	public SpreadSheetModelEvent(Object source) {
		this(source, 0, 0);
	}

	/**
	 * There is no range check: any row and column are kept, so callers pass 1-based cells or the
	 * -1 and 0 markers.
	 */
	public SpreadSheetModelEvent(Object source, int row, int column) {
		super(source);
		this.row = row;
		this.column = column;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}
}
