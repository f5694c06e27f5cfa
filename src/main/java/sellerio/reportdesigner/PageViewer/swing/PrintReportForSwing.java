/*
 * Prints a report through the Swing printing API by building one page format and queuing one
 * printable per page and section. print shows the page setup dialog and builds a Book holding a
 * PrintPage for every page and section pair. If the user confirms the print dialog, the printer
 * job calls each PrintPage, which draws its page and section through the shared Report built in
 * the constructor.
 */
package sellerio.reportdesigner.PageViewer.swing;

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

public class PrintReportForSwing {

    private static final Logger LOGGER = Logger.getLogger(PrintReportForSwing.class.getName());

    ReportInfo printInfo;
    Report report;
    /**
     * The Report built here is shared by every PrintPage for drawing.
     */
    public PrintReportForSwing(Component comp, ReportInfo reportInfo) {
        printInfo=reportInfo;
        report=new Report(comp,reportInfo);
    }
    /**
     * Show the page and print dialogs, then print every section
     * of every available page.
     */
    public void print() throws Exception {
        PrinterJob printJob = PrinterJob.getPrinterJob();
        PageFormat pf = printJob.defaultPage();
        // orientation 1 is landscape
        if(printInfo.orientation==1)
          pf.setOrientation(PageFormat.LANDSCAPE);
        Paper paper=pf.getPaper();
        double paperSize=pf.getWidth();
        if(paperSize<pf.getHeight()) paperSize=pf.getHeight();
        // Clears the margins by making the imageable area cover the whole page before the user
        // sees the page dialog.
        paper.setImageableArea(0, 0, pf.getWidth(), pf.getHeight());
        pf.setPaper(paper);
        pf=printJob.pageDialog(pf);
        paper=pf.getPaper();
        paperSize=pf.getWidth();
        if(paperSize<pf.getHeight()) paperSize=pf.getHeight();
        // Sets the imageable area again from the dialog's result, using the longer side for both
        // width and height.
        paper.setImageableArea(0, 0, paperSize, paperSize);
        pf.setPaper(paper);
        // Entries are added page by page, then section by section. For 2 pages and 3 sections the
        // Book holds 6 entries: (1,1), (1,2), (1,3), (2,1), (2,2), (2,3).
        Book bk = new Book();
        int printPages=printInfo.getAllAvailPages();
        int totalSections=printInfo.totalSections;
        for(int i=1;i<=printPages;i++){
            for(int j=1;j<=totalSections;j++){
                bk.append(new PrintPage(i,j),pf);
            }
        }
        printJob.setPageable(bk);
        // Printing starts only if the user confirms the dialog; print failures are logged, not
        // rethrown.
        if (printJob.printDialog()) {
            try {
                printJob.print();
            }
            catch(Exception ex) {
                LOGGER.log(Level.WARNING, "Cannot print report", ex);
            }
        }
    }

    /**
     * Each instance is bound to one page and section, so the pageIndex argument is not used and
     * the Book alone decides how many pages there are.
     */
    private class PrintPage implements Printable {
        int page;
        int section;
        PrintPage(int i,int j){
            page=i;
            section=j;
        }
        public int print(Graphics g, PageFormat pf, int pageIndex)
          throws PrinterException
        {
            try{
                report.print(g, printInfo,page,section);
            }
            catch(Exception ex){
                LOGGER.log(Level.WARNING, "Cannot print report", ex);
            }
            // Returned even when drawing throws, after the error is logged.
            return PAGE_EXISTS;
        }
    }

}
