/*
 * Holds a two-dimensional grid of values with a row label array and a column label array, each
 * tagged with a java.sql.Types code, and notifies registered listeners when labels, types or cells
 * change. Constructors and setters set the label arrays first, so rowCount and columnCount are
 * known before setValues or resizeValues allocates the grid at those counts. Accessors take
 * 1-based indexes and reject anything outside 1..count. Listener registration and the snapshot
 * taken before each notification share the lock on this instance.
 */
package sellerio.util;

import java.sql.Types;
import java.util.Vector;

import sellerio.common.util.internal.DataType;

public class SimpleSpreadSheet implements ISpreadSheetModel {
	Object[] rowLabels;
	Object[] columnLabels;
	/**
	 * Grid indexed [row][column] from 0 and sized rowCount by columnCount; the public accessors
	 * map 1-based indexes onto it.
	 */
	Object[][] values;

	/**
	 * Type codes are java.sql.Types constants, either given by the caller or taken from
	 * DataType.findType on the first element.
	 */
	int rowLabelType;
	int columnLabelType;
	int valueType;
	int rowCount;
	int columnCount;

	/**
	 * Holds ISpreadSheetModelListener instances; guarded by this object's lock.
	 */
	Vector pushListeners = new Vector();

	/**
	 * Starts with no labels and no grid, so values stays null until a setter allocates it, and
	 * every index is rejected because both counts are 0.
	 */
	public SimpleSpreadSheet() {
		columnLabelType = Types.VARCHAR;
		rowLabelType = Types.VARCHAR;
		valueType = Types.DOUBLE;
		columnCount = 0;
		rowCount = 0;
	}

	public SimpleSpreadSheet(String[] rowVals, String[] columnVals,
			Double[][] vals) {
		rowLabels = rowVals;
		columnLabels = columnVals;
		// Counts must be set before setValues, which sizes the grid from them; a vals smaller than
		// the grid leaves the remaining cells null.
		rowCount = rowLabels.length;
		columnCount = columnLabels.length;
		setValues(vals);
		columnLabelType = Types.VARCHAR;
		rowLabelType = Types.VARCHAR;
		valueType = Types.DOUBLE;
	}

	public SimpleSpreadSheet(String[] rowVals, String[] columnVals,
			Integer[][] vals) {
		rowLabels = rowVals;
		columnLabels = columnVals;
		rowCount = rowLabels.length;
		columnCount = columnLabels.length;
		setValues(vals);
		columnLabelType = Types.VARCHAR;
		rowLabelType = Types.VARCHAR;
		valueType = Types.INTEGER;
	}

	/**
	 * Infers all three type codes from the first element of each label array and the top-left
	 * value, so vals needs at least one row and the label arrays must be non-empty.
	 */
	public SimpleSpreadSheet(Object[] rowVals, Object[] columnVals,
			Object[][] vals) throws IllegalArgumentException {
		resetAllValues(rowVals, columnVals, vals);
	}

	private void resetAllValues(Object[] rowVals, Object[] columnVals,
			Object[][] vals) throws IllegalArgumentException {
		// A null label array keeps the current labels, count and type, which lets setRowInfo and
		// setColumnInfo replace one side only.
		if (rowVals != null) {
			rowLabels = rowVals;
			rowCount = rowLabels.length;
			rowLabelType = DataType.findType(rowVals[0]);
		}
		if (columnVals != null) {
			columnLabels = columnVals;
			columnCount = columnLabels.length;
			columnLabelType = DataType.findType(columnVals[0]);
		}
		setValues(vals);
		// valueType follows the cell at [0][0] only; other cells are not checked against it.
		valueType = DataType.findType(vals[0][0]);
	}

	/**
	 * Unlike the two-argument overload, takes the type from the caller and keeps existing cells
	 * that still fit, through resizeValues.
	 */
	public void setRowInfo(int sqlType, Object[] rowVals) {
		rowLabelType = sqlType;
		rowLabels = rowVals;
		rowCount = rowLabels.length;
		resizeValues();
		fireSpreadSheetChanged(new SpreadSheetModelEvent(this, 0, -1));
	}

	public void setRowInfo(Object[] rowVals, Object[][] vals)
			throws IllegalArgumentException {
		resetAllValues(rowVals, null, vals);
		fireSpreadSheetChanged(new SpreadSheetModelEvent(this));
	}

	public void setColumnInfo(int sqlType, Object[] columnVals) {
		columnLabelType = sqlType;
		columnLabels = columnVals;
		columnCount = columnLabels.length;
		resizeValues();
		fireSpreadSheetChanged(new SpreadSheetModelEvent(this, -1, 0));
	}

	public void setColumnInfo(Object[] columnVals, Object[][] vals)
			throws IllegalArgumentException {
		resetAllValues(null, columnVals, vals);
		fireSpreadSheetChanged(new SpreadSheetModelEvent(this));
	}

	public void setValueInfo(int sqlType, Object[][] vals) {
		valueType = sqlType;
		setValues(vals);
		fireSpreadSheetChanged(new SpreadSheetModelEvent(this));
	}

	public void setValueInfo(Object[] rowVals, Object[] columnVals,
			Object[][] vals) throws IllegalArgumentException {
		resetAllValues(rowVals, columnVals, vals);
		fireSpreadSheetChanged(new SpreadSheetModelEvent(this));
	}

	private void setValues(Object[][] vals) {
		// Allocates a fresh grid at the current counts, then copies vals row by row to the width
		// of its first row; a vals larger than the grid in either direction raises
		// ArrayIndexOutOfBoundsException.
		values = new Object[rowCount][columnCount];
		for (int i = 0; i < vals.length; i++)
			for (int j = 0; j < vals[0].length; j++)
				values[i][j] = vals[i][j];
	}

	/**
	 * Reallocates the grid at the current counts, keeping the cells that still fit.
	 */
	private void resizeValues() {
		Object[][] old = values;
		values = new Object[rowCount][columnCount];
		if (old == null)
			return;
		// Copies only the overlap: resizing a 3x4 grid to 2x5 keeps rows 1-2 and columns 1-4, and
		// the fifth column starts null.
		for (int i = 0; i < Math.min(old.length, rowCount); i++)
			for (int j = 0; j < Math.min(old[i].length, columnCount); j++)
				values[i][j] = old[i][j];
	}

	/**
	 * Indexes are 1-based, so (1, 1) writes values[0][0]; an out-of-range index is rejected before
	 * the write and before any listener is notified.
	 */
	public void setCellValue(int i, int j, Object value) {
		if (i <= 0 || i > rowCount)
			throw new IllegalArgumentException("Invalid row index :" + i);
		if (j <= 0 || j > columnCount)
			throw new IllegalArgumentException("Invalid column index :" + j);
		values[i - 1][j - 1] = value;
		fireSpreadSheetChanged(new SpreadSheetModelEvent(this, i, j));
	}

	@Override
	public int getColumnCount() {
		return columnCount;
	}

	@Override
	public int getRowCount() {
		return rowCount;
	}

	@Override
	public int getColumnLabelType() {
		return columnLabelType;
	}

	@Override
	public int getRowLabelType() {
		return rowLabelType;
	}

	@Override
	public int getValueType() {
		return valueType;
	}

	@Override
	public Object getRowLabel(int i) {
		if (i <= 0 || i > rowCount)
			throw new IllegalArgumentException("Invalid row index :" + i);
		return rowLabels[i - 1];
	}

	@Override
	public Object getColumnLabel(int i) {
		if (i <= 0 || i > columnCount)
			throw new IllegalArgumentException("Invalid column index :" + i);
		return columnLabels[i - 1];
	}

	@Override
	public Object getValueAt(int i, int j) {
		if (i <= 0 || i > rowCount)
			throw new IllegalArgumentException(
					"Invalid spreadsheet row index :" + i);
		if (j <= 0 || j > columnCount)
			throw new IllegalArgumentException(
					"Invalid spreadsheet column index :" + j);
		return values[i - 1][j - 1];
	}

	public synchronized void addSpreadSheetModelListener(
			ISpreadSheetModelListener listener) {
		pushListeners.addElement(listener);
	}

	public synchronized void removeSpreadSheetModelListener(
			ISpreadSheetModelListener listener) {
		pushListeners.removeElement(listener);
	}

	protected void fireSpreadSheetChanged(final SpreadSheetModelEvent event) {
		Vector targets;
		// Listeners are copied under the lock and notified outside it, so a callback may add or
		// remove listeners without changing this round and without holding the lock.
		synchronized (this) {
			targets = (Vector) pushListeners.clone();
		}
		for (int i = 0; i < targets.size(); i++) {
			final ISpreadSheetModelListener target = (ISpreadSheetModelListener) targets
					.elementAt(i);
			target.spreadSheetChanged(event);
		}
	}
}
