/*
 * Prints a clone of a ReportUI in two phases. First it exports the report's pages to files under a
 * generated base name. Then a PrinterJob walks a Book of PrintPage entries, each of which waits
 * for its page to appear in the ReportInfo and draws the stored drawing commands through the
 * PageViewer Report. All print overloads funnel into the six-argument form with defaults: dialogs
 * shown, page 1 to the last page, one copy. printUI, reportInfo, pageReport and abortTime are
 * instance state shared between print and the inner PrintPage objects.
 */
package sellerio.reportdesigner.report;

import java.awt.Graphics;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.IOUtil;
import com.lowagie.text.Rectangle;
import sellerio.reportdesigner.PageViewer.swing.ReportInfo;

/**
 * For Printing, this class is used in swing mode
 **/

public class PrintReportForSwing {
    private static final Logger LOGGER = Logger.getLogger(PrintReportForSwing.class.getName());

    ReportUI printUI;

    boolean printingInit = false;

    /**
     * Static counter shared by all instances; it is appended to the base file name and wraps back
     * to 0 after passing 200.
     */
    static int fileCount = 0;

    ReportInfo reportInfo;

    sellerio.reportdesigner.PageViewer.swing.Report pageReport;

    /**
     * Milliseconds per page and section. print replaces it with the total for the whole job, for
     * example 5 pages × 2 sections × 2000 = 20000.
     */
    long abortTime = 2000;

    /**
     * The font table reset applies to the clone, not to the caller's ReportUI.
     */
    public PrintReportForSwing(ReportUI reportUI) {
	printUI = (ReportUI) reportUI.clone();
	printUI.resetFontTable();
    }

    public void print() throws Exception {
	print(Boolean.TRUE, Integer.valueOf(1), Integer.valueOf(-1), null, Integer.valueOf(1));

    }

    public void print(Boolean showDialog, Integer startPge, Integer lastPge) throws Exception {
	print(showDialog, startPge, lastPge, null, Integer.valueOf(1));
    }

    public void print(Boolean showDialog, Integer startPge, Integer lastPge, String preferredPrinter)
	    throws Exception {
	print(showDialog, startPge, lastPge, preferredPrinter, Integer.valueOf(1));
    }

    /**
     * A printer name is looked up only when IOUtil.isJava14() is true. Otherwise, or when no
     * service has that exact name, the service is null and the job's default printer is used.
     */
    public void print(Boolean showDialog, Integer startPge, Integer lastPge, String preferredPrinter,
	    Integer numOfCopy) throws Exception {
	if ((preferredPrinter != null) && IOUtil.isJava14()) {
	    print(showDialog, startPge, lastPge, PrintUtil.getPrintService(preferredPrinter), null, numOfCopy);
	} else {
	    print(showDialog, startPge, lastPge, null, null, numOfCopy);
	}
    }

    public void print(Boolean showDialog, Integer startPge, Integer lastPge, Object printService,
	    Object printRequestAttributeSet, Integer numOfCopy) throws Exception {
	// A non-null printService of the wrong type throws IllegalArgumentException before any
	// PrinterJob is created.
	PrintService ps = null;
	if (printService != null) {
	    if (printService instanceof PrintService) {
		ps = (PrintService) printService;
	    } else {
		throw new IllegalArgumentException("printService is not an instance of javax.print.PrintService");
	    }
	}
	boolean promptDialog = showDialog.booleanValue();
	int startPage = startPge.intValue(), lastPage = lastPge.intValue();
	PrinterJob job = PrinterJob.getPrinterJob();
	try {
	    if (ps != null) {
		job.setPrintService(ps);
	    }
	} catch (Exception e) {
	    LOGGER.log(Level.WARNING, "Cannot set print service", e);
	}

	PageFormat pageFormat = job.defaultPage();
	// landscape report
	if (printUI.report.getOrientation() == 1) {
	    pageFormat.setOrientation(PageFormat.LANDSCAPE);
	}
	Paper paper = pageFormat.getPaper();
	Rectangle pageSize = ServerMessage.getPageSize();
	paper.setSize(pageSize.getRight(), pageSize.getTop());
	pageFormat.setPaper(paper);
	double max = pageFormat.getWidth();
	if (max < pageFormat.getHeight()) {
	    max = pageFormat.getHeight();
	}
	paper.setImageableArea(0, 0, pageFormat.getWidth(), pageFormat.getHeight());
	pageFormat.setPaper(paper);
	if (promptDialog) {
	    PageFormat newPageFormat = job.pageDialog(pageFormat);
	    // Returning here happens before any file is exported, so there is nothing to clean up.
	    if (newPageFormat == pageFormat) { // Cancel is pressed in page dialog
		return;
	    }
	    pageFormat = newPageFormat;
	}
	paper = pageFormat.getPaper();
	max = pageFormat.getWidth();
	if (max < pageFormat.getHeight()) {
	    max = pageFormat.getHeight();
	}
	paper.setImageableArea(0, 0, max, max);
	pageFormat.setPaper(paper);

	Book bk = new Book();
	int totalPages = printUI.getTotalPages();
	int totalSections = printUI.getTotalSections();
	abortTime = totalPages * totalSections * abortTime;
	LOGGER.finest("Abort time: " + abortTime);
	// For example, with 5 pages, a start of 0 becomes 1 and a last of -1 becomes 5. A start beyond
	// the last page adds no entries.
	if (startPage < 1) {
	    startPage = 1;
	}
	if ((lastPage < 1) || (lastPage > totalPages)) {
	    lastPage = totalPages;
	}
	// The name combines the current time in milliseconds and the counter; on a servlet server it
	// is turned into a path by ServerMessage.
	String baseFile = "PRINT_" + System.currentTimeMillis() + fileCount;

	if (ServerMessage.isServletServer()) {
	    baseFile = ServerMessage.getPath(baseFile);
	}
	fileCount++;
	if (fileCount > 200) {
	    fileCount = 0;
	}
	// ReportInfo is sized for every page and section, not just the requested range.
	reportInfo = new ReportInfo(baseFile, printUI.getTotalPages(), printUI.getTotalSections());

	int numOfCopy_CT = numOfCopy.intValue();
	if (numOfCopy_CT <= 0) {
	    numOfCopy_CT = 1;
	}

	for (int i = startPage; i <= lastPage; i++) {
	    for (int j = 1; j <= totalSections; j++) {
		// Copies of each page and section are added one after another, so 2 copies of a 2-section
		// page give s1, s1, s2, s2 (uncollated).
		for (int k = 0; k < numOfCopy_CT; k++) // Add job that many times
						       // (If requested for)
		{
		    bk.append(new PrintPage(i, j), pageFormat);
		}
	    }
	}

	job.setPageable(bk);
	// Pages are exported only after the print dialog is confirmed or skipped. PrintPage polls for
	// availability, so a page need not be ready when job.print starts.
	if (!promptDialog || job.printDialog()) {
	    try {

		LOGGER.finest("Exporting: " + baseFile);
		new PageReport(printUI.report).exportPages(printUI, baseFile);
		pageReport = new sellerio.reportdesigner.PageViewer.swing.Report(null, reportInfo, 1, 1);

		LOGGER.finest("Printing...");
		pageReport.setPrintingMode(true);
		// The attribute set is used only when it really is a PrintRequestAttributeSet; anything
		// else falls back to a plain print.
		if ((printRequestAttributeSet != null) && (printRequestAttributeSet instanceof PrintRequestAttributeSet)) {
		    job.print((PrintRequestAttributeSet) printRequestAttributeSet);
		} else {
		    job.print();
		}
	    } catch (Exception ex) {
		LOGGER.log(Level.WARNING, "Print failed", ex);
	    }
	}
	LOGGER.finest("Cleanup");
	// Runs after success, a caught failure or a declined print dialog, removing the files exported
	// under baseFile.
	PageReport.deleteAllPages(baseFile);
	LOGGER.finest("Done");
    }

    /**
     * The abort flag belongs to each entry: once its wait times out, that entry returns
     * NO_SUCH_PAGE on every later call without waiting again.
     */
    class PrintPage implements Printable {
	int page, section;

	boolean abort = false;

	PrintPage(int page, int section) {
	    this.page = page;
	    this.section = section;
	}

	@Override
	public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
	    if (abort) {
		return NO_SUCH_PAGE;
	    }
	    // wait until the exported page is available or the abort time has passed
	    {
		long startTime = System.currentTimeMillis();
		// Spins without sleeping until the page is available or abortTime milliseconds have passed
		// since this call began.
		while (!reportInfo.isPageAvailable(page, section)) {
		    if (System.currentTimeMillis() - startTime > abortTime) {
			LOGGER.finest("Print job: abort");
			abort = true;
			return NO_SUCH_PAGE;
		    }
		}
	    }

	    try {
		LOGGER.finest("Print page: " + page);
		// Drawing errors are logged and the page is still reported as existing.
		Vector drawingCmd = reportInfo.getSelectedPage(page, section);
		LOGGER.finest("Vector size: " + drawingCmd.size());
		pageReport.draw(reportInfo, g, drawingCmd);
	    } catch (Exception ex) {
		LOGGER.log(Level.WARNING, "Failed to print a page", ex);
	    }
	    return PAGE_EXISTS;
	}
    }
}
