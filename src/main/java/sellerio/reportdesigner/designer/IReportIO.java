package sellerio.reportdesigner.designer;

/**
 * Interface to allow Drill Down back Navigation to save a report
 */
public interface IReportIO {
    /**
     * Writes the report bytes to the given file name.
     */
    public void saveFile(byte[] report, String fileName);
}
