package sellerio.util;

/**
 * Maps the data columns to the parts of a chart: getColumn(i) gives the data column used for chart
 * part i (0 category, 1 series, ...).
 */
public interface IColumnMap {
	public int getColumn(int i);
}
