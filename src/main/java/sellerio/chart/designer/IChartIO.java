/*
 * Declares a single save operation taking chart file bytes and a file name.
 */
package sellerio.chart.designer;

public interface IChartIO {
	public String saveChartFile(byte[] chartFileBytes ,String fileName);
}
