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
}
