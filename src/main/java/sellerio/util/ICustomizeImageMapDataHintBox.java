package sellerio.util;

/**
 * A callback that changes the text of each data hint box of an exported image map.
 */
public interface ICustomizeImageMapDataHintBox {
	/**
	 * @param hint the hint text the chart made for a data point
	 * @return the text to show instead
	 */
	public String customizeDataHintBox(String hint);
}
