/*
 * Adds parent-report status and saving to the saveFile contract.
 */
package sellerio.reportdesigner.designer;

public interface IReportNavigationIO extends IReportIO {
    public String isParentReportSaved();
    public String saveParentReport();
}
