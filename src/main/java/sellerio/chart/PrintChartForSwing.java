/*
 * Prints a Chart through java.awt.print. The print overloads narrow down to one method that picks
 * the print service, sizes the paper from ServerMessage's page size, and optionally shows the page
 * and print dialogs. It then queues one page per copy in a Book. Each page is an inner Printable
 * that draws the whole chart on the given Graphics.
 */
package sellerio.chart;

import java.awt.Graphics;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.IOUtil;
import com.lowagie.text.Rectangle;
import sellerio.reportdesigner.PageViewer.swing.Report;

/**
  Prints a Chart object.
 */

public class PrintChartForSwing {
  private static final Logger LOGGER = Logger.getLogger(
      PrintChartForSwing.class.getName());
	/**
	 	Creates an instance
	*/
	public PrintChartForSwing( Chart chart) {
		this.chart = chart;
	}

	/**
	  Prints the report
	 */
	public void print() throws Exception {
	  // The defaults are to show the dialogs, use no preferred printer and print one copy.
	  print(Boolean.TRUE, null, Integer.valueOf(1));
	}

  /**
    Prints the report
   */
  public void print(Boolean showDialog, String preferredPrinter)
      throws Exception {
    print(showDialog, preferredPrinter, Integer.valueOf(1));
  }

  /**
	  Prints the report
	 */
  public void print( Boolean showDialog, String preferredPrinter,
      Integer numOfCopy) throws Exception {
    // A named printer is looked up only when IOUtil.isJava14 reports true; otherwise the job's
    // default service is used.
    if ( preferredPrinter != null && IOUtil.isJava14()) {
      print(showDialog, PrintUtil.getPrintService(preferredPrinter), null,
          numOfCopy);
    } else {
      print(showDialog, null, null, numOfCopy);
    }
  }

  /**
    Prints the report.
   cf) javax.print.PrintService or javax.print.attribute.PrintRequestAttributeSet
   */
  public void print( Boolean showDialog, Object ps, Object pas, Integer numOfCopy)
      throws Exception {
    PrintService printService = null;
    // A null service is accepted and means the job keeps its default printer.
    if ( ps == null || ps instanceof PrintService) {
      printService = (PrintService) ps;
    } else {
      throw new IllegalArgumentException(
          "printService is not an instance of javax.print.PrintService");
    }
  
    boolean promptDialog = showDialog;
    PrinterJob job = PrinterJob.getPrinterJob();
    
    // If the service cannot be set, the failure is logged and printing continues on the default
    // printer.
    try  {
      if ( printService != null)
        job.setPrintService(printService);
    } catch ( Exception e) {
      LOGGER.log(Level.SEVERE, "Failed to set printer service", e);
    }
    
    PageFormat pageFormat = job.defaultPage();
    Paper paper = pageFormat.getPaper();
    
    // Sets paper size
    Rectangle pageSize = ServerMessage.getPageSize();
    // The page rectangle's right and top edges are used as the paper width and height.
    paper.setSize(pageSize.getRight(), pageSize.getTop());
    pageFormat.setPaper(paper);
    
    // Center the report with no margin for JAVA default printer
    double max = pageFormat.getWidth();
    if ( max < pageFormat.getHeight())
      max = pageFormat.getHeight();
    
    paper.setImageableArea(0, 0,
         pageFormat.getWidth(),
         pageFormat.getHeight());

    pageFormat.setPaper(paper);
    
    if ( promptDialog) {
      PageFormat newPageFormat = job.pageDialog(pageFormat);
      // PrinterJob.pageDialog returns the same object when the user cancels, so the whole print is
      // abandoned.
      if (newPageFormat == pageFormat) {
        return;
      }
      pageFormat = newPageFormat;
    }

    // re-adjusts paper size for a new page format
    paper = pageFormat.getPaper();
    
    // Center the report with no margin for JAVA default printer
    max = pageFormat.getWidth();
    if ( max < pageFormat.getHeight())
      max = pageFormat.getHeight();
    
    // The imageable area becomes a square the size of the longer page side, starting at the
    // origin. For example, a 612x792 page gives 792x792.
    paper.setImageableArea(0, 0, max, max);
    
    pageFormat.setPaper(paper);
    
    Book bk = new Book();
    
    LOGGER.finest("ABORT TIME = " + abortTime);
    
    // The static counter is shared by all instances and resets to 0 after passing 200. The name is
    // used only in a log message.
    String baseFile = "PRINT_" + System.currentTimeMillis() + fileCount;
    if ( ServerMessage.isServletServer())
        baseFile = ServerMessage.getPath( baseFile);
    fileCount++;
    if ( fileCount > 200) fileCount = 0;
    
    int numOfCopy_CT = numOfCopy.intValue();
    // A copy count of zero or less is treated as a single copy.
    if ( numOfCopy_CT <= 0 ) {
      numOfCopy_CT = 1;
    }
    
    for ( int k = 0; k < numOfCopy_CT; k++) {
      bk.append( new PrintPage(), pageFormat );
    }
    
    job.setPageable(bk);
    // When dialogs are enabled, cancelling the print dialog skips printing. Print errors are
    // logged, not thrown.
    if ( !promptDialog || job.printDialog()) {
        try {
        	LOGGER.finest("EXPORTING.... " + baseFile);
        	if ( pas == null || !( pas instanceof PrintRequestAttributeSet)) {
        		job.print();
        	} else {
        		job.print( (PrintRequestAttributeSet) pas);
        	}
        } catch  ( Exception ex) {
          LOGGER.log(Level.SEVERE, "Failed to print", ex);
        }
    }
    LOGGER.finest("DONE");
  }
  
  /**
	  Just for internal use
	*/
  class PrintPage implements Printable
  {
    boolean abort = false;

    /**
     * Ignores pageIndex and always draws the full chart; the Book's page count limits how many
     * pages are printed.
     */
    public int print( Graphics g, PageFormat pf, int pageIndex) 
    	throws PrinterException {
      if ( abort)
        return NO_SUCH_PAGE;
      else {
        try {
          chart.draw(g);
        } catch ( Exception ex) {
          LOGGER.log(Level.WARNING, "Failed to draw the chart", ex);
        }
      }
    
      return PAGE_EXISTS;
    }
    
  } // EO PrintPage implements Printable
  
  Chart chart;
  boolean printingInit = false;
  static int fileCount = 0;
  Report pageReport;
  long abortTime = 2000; // 2 sec is default.
}
