/*
 * Sends a Report to a printer by three routes: an AWT PrintJob whose Graphics this ReportUI draws
 * into, a reflective hand-off to PrintReportForSwing, and a java.awt.print PrinterJob fed a Book
 * of per-page, per-section Printables. For the PrintJob route, the constructors obtain the job
 * from the server frame or the given Frame and pass one of its Graphics to ReportUI. toPixel then
 * scales by the job's page resolution, and print draws each page and section on its own Graphics
 * before ending the job. The PrinterJob route uses a private instance that builds a separate
 * ReportUI on off-screen graphics at 72 pixels per inch, which the inner PrintPage objects draw.
 */
package sellerio.reportdesigner.report;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.PrintJob;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.concurrent.CancellationException;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.IOUtil;
import com.lowagie.text.Rectangle;

/**
 * For Printing, we need the resolution of Graphics obtained from PrintJob
 **/
public class PrintReport extends ReportUI {
    private static final Logger LOGGER = Logger.getLogger(PrintReport.class.getName());

    /**
     * Holds -1 until the first toPixel call, then caches the job's page resolution.
     */
    private int PIXEL_PER_INCH = -1;

    private PrintJob printJob;

    /**
     * Used only by the PrinterJob route; each PrintPage draws through it.
     */
    private ReportUI printUI;

    /**
     * @param component
     *            used as the frame of the print job if it is a Frame
     */
    public PrintReport(ReportUI reportUI, Component component) throws Exception {
	this(reportUI.report, component);
    }

    /**
     * The Graphics handed to ReportUI comes from the job and is separate from the ones print
     * obtains per page.
     */
    public PrintReport(Report report, PrintJob printJob) throws Exception {
	super(report, printJob.getGraphics());
	this.printJob = printJob;
	resetFontTable();
    }

    public PrintReport(Report report, Component component) throws Exception {
	this(report, getPrintJob(component));
    }

    /**
     * Leaves printJob null; such an instance only builds and drives printUI for
     * printUsingAwtPrint.
     */
    private PrintReport() {
    }

    /**
     * Scales inches by the cached resolution and rounds to the nearest pixel; for example, at 300
     * pixels per inch, 0.5 inch gives rint(150.0) = 150.
     */
    @Override
    protected int toPixel(double inch) {
	if (PIXEL_PER_INCH < 0) {
	    PIXEL_PER_INCH = printJob.getPageResolution();
	}
	return (int) Math.rint(PIXEL_PER_INCH * inch);
    }

    public void print() throws Exception {
	Frame frame = ServerMessage.getFrame();

	if (frame == null) {
	    frame = new Frame();
	}
	// Pages run in the outer loop and sections in the inner loop, so every section of page 1
	// prints before page 2. Each Graphics is disposed right after drawing, and end closes the job
	// only after all of them.
	for (int i = 1; i <= getTotalPages(); i++) {
	    for (int j = 1; j <= getTotalSections(); j++) {
		// For the first page and section, textGraphics is reused when it is set; every other draw
		// gets a fresh Graphics from the job.
		Graphics page = (i == 1 && (j == 1) && textGraphics != null) ? textGraphics : printJob.getGraphics();
		draw(page, i, j);
		page.dispose();
	    }
	}
	printJob.end();
    }

    /**
     * Uses the server frame when one exists, else the given component if it is a Frame, else a new
     * Frame. The toolkit returns null if the user cancels, which is reported as a cancellation.
     */
    private static PrintJob getPrintJob(Component component) {
	Frame frame = ServerMessage.getFrame();

	if (frame == null) {
	    frame = component instanceof Frame ? (Frame) component : new Frame();
	}
	PrintJob job = frame.getToolkit().getPrintJob(frame, "report", null);
	if (job == null) {
	    throw new CancellationException("Print cancelled");
	}
	return job;
    }

    // --- following code is without module dependency

    public static void printUsingSwing(ReportUI reportUI) throws Exception {
	// The no-argument print shows the dialogs and prints everything: it passes start 1 and last
	// -1, and the Swing side clamps a last page below 1 to the total page count.
	Class objClass = Class.forName("sellerio.reportdesigner.report.PrintReportForSwing");

	Constructor objCons = objClass.getConstructor(new Class[] { ReportUI.class });

	Object printSwing = objCons.newInstance(new Object[] { reportUI });

	Method objMethod = objClass.getMethod("print", new Class[] {});

	objMethod.invoke(printSwing, new Object[] {});

    }

    /**
     * Passes FALSE for the dialog flag, so printing starts without prompting. The ints are boxed
     * to Integer to match the reflective signature, and out-of-range pages are clamped on the
     * Swing side.
     */
    public static void printUsingSwing(ReportUI reportUI, int firstPage, int lastPage) throws Exception {
	Class objClass = Class.forName("sellerio.reportdesigner.report.PrintReportForSwing");

	Constructor objCons = objClass.getConstructor(new Class[] { ReportUI.class });

	Object printSwing = objCons.newInstance(new Object[] { reportUI });

	Method objMethod = objClass.getMethod("print", new Class[] { Boolean.class, Integer.class, Integer.class });
	objMethod.invoke(printSwing, new Object[] { Boolean.FALSE, firstPage, lastPage });
    }

    /**
     * The printer name is resolved to a print service inside PrintReportForSwing; if it is not
     * found, the default printer is used.
     */
    public static void printUsingSwing(ReportUI reportUI, int firstPage, int lastPage, String preferredPrinter,
	    int numOfCopy) throws Exception {
	Class objClass = Class.forName("sellerio.reportdesigner.report.PrintReportForSwing");

	Constructor objCons = objClass.getConstructor(new Class[] { ReportUI.class });

	Object printSwing = objCons.newInstance(new Object[] { reportUI });

	Method objMethod = objClass.getMethod("print", new Class[] { Boolean.class, Integer.class, Integer.class,
		String.class, Integer.class });
	objMethod.invoke(printSwing, new Object[] { Boolean.FALSE, firstPage, lastPage, preferredPrinter, numOfCopy });
    }

    /**
     * The service and the attribute set are typed as Object so no javax.print types are needed
     * here; the Swing side rejects a service that is not a PrintService.
     */
    public static void printUsingSwing(ReportUI reportUI, int firstPage, int lastPage, Object printService,
	    Object printRequestAttributeSet, int numOfCopy) throws Exception {
	Class objClass = Class.forName("sellerio.reportdesigner.report.PrintReportForSwing");

	Constructor objCons = objClass.getConstructor(new Class[] { ReportUI.class });

	Object printSwing = objCons.newInstance(new Object[] { reportUI });

	Method objMethod = objClass.getMethod("print", new Class[] { Boolean.class, Integer.class, Integer.class,
		Object.class, Object.class, Integer.class });
	objMethod.invoke(printSwing, new Object[] { Boolean.FALSE, firstPage, lastPage, printService,
		printRequestAttributeSet, numOfCopy });
    }

    // --- End code without module dependency

    public static void printUsingAwtPrint(Report report, boolean showPageDialog, boolean showPrintDialog, int firstPage,
	    int lastPage) throws Exception {
	// A throwaway instance is used so that the inner PrintPage objects can reach its printUI
	// field.
	new PrintReport().printUsingAwtPrintHelper(report, showPageDialog, showPrintDialog, firstPage, lastPage);
    }

    private void printUsingAwtPrintHelper(Report report, boolean showPageDialog, boolean showPrintDialog,
	    int firstPage, int lastPage) throws Exception {
	// Sets the paper to the server's page size, using right and top as width and height, and makes
	// the whole page printable. After the optional page dialog, the imageable area becomes a
	// square of the larger dimension; for example, a 612 by 792 format gets 792 by 792.
	printUI = new ReportUI(report, IOUtil.getOffScreenGraphics(), true, false, true);
	printUI.resetFontTable();
	PrinterJob job = PrinterJob.getPrinterJob();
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
	if (showPageDialog) {
	    // The page dialog returns the format unchanged on cancel, and this route keeps printing
	    // with it.
	    pageFormat = job.pageDialog(pageFormat);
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
	// 72 units per inch matches the default coordinate scale of Java2D printer graphics.
	printUI.setPixelPerInch(72d);

	// Only firstPage is capped, and -1 for lastPage means the last page. For example, with 5
	// pages, first 8 and last -1 print page 5 only; a lastPage below firstPage yields an empty
	// book.
	if (firstPage > totalPages) {
	    firstPage = totalPages;
	}
	if (lastPage == -1) {
	    lastPage = totalPages;
	}
	// One Book entry per page and section, in page-major order.
	for (int i = firstPage; i <= lastPage; i++) {
	    for (int j = 1; j <= totalSections; j++) {
		bk.append(new PrintPage(i, j), pageFormat);
	    }
	}

	job.setPageable(bk);
	// Prints directly when no print dialog is requested; otherwise prints only if the user
	// confirms. Print failures are logged, not thrown.
	if (!showPrintDialog || job.printDialog()) {
	    try {
		job.print();
	    } catch (Exception ex) {
		LOGGER.log(Level.WARNING, "Print failed", ex);
	    }
	}
    }

    /**
     * Ignores pageIndex and the format: what it draws is fixed at construction, and the Book
     * decides how many pages there are, so it always reports PAGE_EXISTS even when drawing fails.
     */
    private class PrintPage implements Printable {
	int page, section;

	PrintPage(int page, int section) {
	    this.page = page;
	    this.section = section;
	}

	@Override
	public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
	    try {
		printUI.draw(g, page, section);
	    } catch (Exception ex) {
		LOGGER.log(Level.WARNING, "Failed print a page", ex);
	    }
	    return Printable.PAGE_EXISTS;
	}
    }
}
