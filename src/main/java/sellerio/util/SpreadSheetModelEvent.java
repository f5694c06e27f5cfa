package sellerio.util;

import java.util.EventObject;

/**
 * A change of an ISpreadSheetModel: the row and column of the cell that changed, counted from 1;
 * 0 in either stands for a label or the whole layout.
 */
public class SpreadSheetModelEvent extends EventObject {
	/**
	 * Stored as given, with no range check against the model.
	 */
	private int row;
	private int column;

	/** A change of the whole model (labels, size or all values). */
	public SpreadSheetModelEvent(ISpreadSheetModel source) {
		this(source, 0, 0);
	}

	public SpreadSheetModelEvent(ISpreadSheetModel source, int row, int column) {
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
