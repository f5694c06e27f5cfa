package sellerio.reportdesigner.util;

/**
 * Gives the key under which a DHTML export's drill-down report is found again.
 */
public interface IDynamicReportKeyGenerator {

	/**
	 * @param reportData the drill-down report's bytes
	 * @return the key of the report
	 */
	public String generateReportKey(byte[] reportData);
}
