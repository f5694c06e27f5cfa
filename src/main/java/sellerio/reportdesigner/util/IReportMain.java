package sellerio.reportdesigner.util;

import sellerio.common.util.internal.FileInMemTable;
import sellerio.reportdesigner.report.SaveReport;

/**
 * The program that shows and saves a report (the report designer), as the report viewers and the
 * report saving call it.
 */
public interface IReportMain {

	public void goToNextPage();

	public void goToPreviousPage();

	public void goToFirstPage();

	public void goToLastPage();

	public void goTo();

	public void goToPageSection(int page, int section);

	public void updatePreviewToolBar();

	public void do_Refresh();

	public void setUpdateReport();

	public String getRelativeDomainPath();

	public FileInMemTable getSubFilesTable();

	public void saveToFile(SaveReport saveReport, String fileName) throws Exception;

	/**
	 * Saves a report with the flag that SaveReport passes on (whether the report is kept as a PAK
	 * file). A program that makes no use of the flag saves as {@link #saveToFile(SaveReport, String)}.
	 */
	public default void saveToFile(SaveReport saveReport, String fileName, boolean flag) throws Exception {
		// The default drops the flag. A program that keeps reports as PAK files must override
		// this, or the flag has no effect.
		saveToFile(saveReport, fileName);
	}

	public void updatePanel();

	public void updatePreviewPanel();

	public boolean isDesignMode();

	public java.awt.Component getComponent();

	public void createNewDrillDownTree(sellerio.reportdesigner.report.Report newReport);

	public void resetSubFilesTable();
}
