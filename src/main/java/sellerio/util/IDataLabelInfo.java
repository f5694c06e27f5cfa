package sellerio.util;

/**
 * Supplies the text of the top label of a data point, in place of its formatted value.
 */
public interface IDataLabelInfo {
	/**
	 * The PickData argument identifies the point whose label is asked for.
	 */
	public String getDataLabel(PickData data);
}
