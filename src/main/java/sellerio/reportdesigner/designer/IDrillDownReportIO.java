package sellerio.reportdesigner.designer;

/**
 * This interface allows the user to save the report containing an opened drill
 * down chart
 */
public interface IDrillDownReportIO {
    /**
     * Saves the report before a drill-down operation.
     */
    public void saveReportForDrillDownOp();
    public void saveReportForSubReportOp();
}
