/*
 * Prints a report with the java.awt.print PrinterJob API. print() lets the user adjust a page
 * format and builds a Book holding one PrintPage per page and section pair. It prints the book
 * once the print dialog is confirmed. Each PrintPage is an inner class and renders through the
 * shared Report renderer with the same ReportInfo.
 */
package sellerio.reportdesigner.PageViewer;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PrintReportForSwing 
{
	private static final Logger LOGGER = Logger.getLogger(PrintReportForSwing.class.getName());
	ReportInfo printInfo; //report model info
	Report report; //reference to report renderer

	public PrintReportForSwing(Component comp, ReportInfo reportInfo)
	{
		this.printInfo = reportInfo;
		this.report = new Report(comp, reportInfo);
	}

	public void print() throws Exception
	{
		PrinterJob job = PrinterJob.getPrinterJob();
		PageFormat pageFormat = job.defaultPage();
		// orientation follows the report template
		if (printInfo.orientation == 1)
			pageFormat.setOrientation(PageFormat.LANDSCAPE);

		Paper paper = pageFormat.getPaper();
		double max = pageFormat.getWidth();	
		if (max < pageFormat.getHeight()) max = pageFormat.getHeight();
		// Before the page dialog, the imageable area is set from the origin across the format's
		// full width and height.
		paper.setImageableArea(0, 0, pageFormat.getWidth(), pageFormat.getHeight());
		pageFormat.setPaper(paper);
		
	
		pageFormat = job.pageDialog(pageFormat);
		
		paper = pageFormat.getPaper();
		max = pageFormat.getWidth();	
		if (max < pageFormat.getHeight()) max = pageFormat.getHeight();
		// After the page dialog, the imageable area becomes a square of the longer side from the
		// origin; for example, 612 by 792 points gives 792 by 792.
		paper.setImageableArea(0, 0, max, max);
		pageFormat.setPaper(paper);
		
		Book book = new Book();
		int printPages = printInfo.getAllAvailPages();
		int totalSections = printInfo.totalSections;
		
		// With 2 pages and 3 sections the book holds 6 entries, ordered by page first and then by
		// section.
		for (int i = 1; i <= printPages; i++) {
			for (int j = 1; j <= totalSections; j++)
				book.append(new PrintPage(i, j), pageFormat);
		}

		job.setPageable(book);
		// Nothing prints if the print dialog is cancelled; print errors are logged rather than
		// thrown.
		if (job.printDialog()) {
			try {
				job.print();
			}
			catch (Exception ex) {
				LOGGER.log(Level.WARNING, "Print failed", ex);
			}
		}
	}

	class PrintPage implements Printable
	{
		int page;
		int section;

		PrintPage(int page, int section) {
			this.page = page;
			this.section = section;
		}

		/**
		 * pageIndex is not read, because each Book entry carries its own page and section;
		 * returning 0 is Printable.PAGE_EXISTS.
		 */
		public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
			throws PrinterException
		{
			try {
				report.print(graphics, printInfo, page, section);
			}
			catch (Exception ex) {
				LOGGER.log(Level.WARNING, "Can't print report", ex);
			}
			
			return 0;
		}
	}
}
