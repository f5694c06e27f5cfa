/*
 * Writes a subreport as XML, either into the parent report's output stream or, while the parent is
 * checking whether a group fits on a page, into its own StringWriter. The constructor copies the
 * parent's counters, margins, graphics and page numbers and offsets the left margin by x. run then
 * writes the page header, report header, each table, report footer and page footer, in that order.
 * run and pageBreak share LOCK with whichever thread drives the export: on a multi-page break the
 * writer notifies LOCK and blocks until notified again, and on finishing it sets finish and
 * notifies once more.
 */
package sellerio.reportdesigner.report;

import java.io.StringWriter;
import java.io.Writer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;

/**
 * Prints a subreport as XML.
 */
public class XMLSubReport extends XMLReport implements ISubReportExport {
    private static final Logger LOGGER = Logger.getLogger(XMLSubReport.class.getName());
    /**
     * Set only at the end of run, after the closing REPORT tag has been attempted; read through
     * isFinished.
     */
    protected boolean finish;
    private Object LOCK;
    /**
     * False until run has written the page header; while it is false, pageBreak neither writes the
     * page footer nor repeats the page header.
     */
    private boolean writePageFooter;

    public XMLSubReport(Report subreport, double x, double y, double reportWidth, double reportHeight, XMLReport parent) {
        super(subreport);
        this.finish = false;
        this.LOCK = new Object();
        this.writePageFooter = false;
        this.imageCount = parent.imageCount;
        this.imageName = parent.imageName;
        this.barcodeCount = parent.barcodeCount;
        this.leftMargin = parent.leftMargin + x;
        this.topMargin = parent.topMargin;
        this.linksHeight = parent.linksHeight;
        this.reportGraphics = parent.reportGraphics;
        // A negative height means the subreport has no fixed height, so it takes the parent's page
        // height less its own page footer, sized against the last table. If sizing fails, the
        // footer height stays 0 and the full parent page height is kept.
        if (reportHeight < 0.0) {
            this.pageHeight = parent.pageHeight;
            double footerHeight = 0.0;
            try {
                footerHeight = this.hasNoData(this.report.getPageFooter()) ? 0.0 : this.resizeSection(reportGraphics, this.report.getPageFooter(), this.report.getReportTables().elementAt(this.report.getReportTables().size() - 1)).getHeight();
            }
            catch (Exception ex) {
                XMLSubReport.LOGGER.log(Level.FINE, "Failed to set footer height", ex);
            }
            this.pageHeight -= footerHeight;
        }
        else {
            // A fixed height turns on checkVisibility, which makes pageBreak abort with an
            // exception instead of starting a new page.
            this.checkVisibility = true;
            this.pageHeight = reportHeight;
        }
        this.pageHeaderHeight = parent.pageHeaderHeight;
        this.maxWidthOfSections = reportWidth;
        this.elementYPos = y;
        this.elementXPos = 0.0;
        this.fontFraction = parent.fontFraction;
        this.currentPageNumber = parent.currentPageNumber;
        this.totalPageNumber = parent.totalPageNumber;
        this.reportUI = parent.reportUI;
        // While the parent measures whether a group fits on a page, output goes to a separate
        // buffer rather than the parent's stream.
        if (parent.checkFitGroupOnPage) {
            this.out = new StringWriter();
        }
        else {
            this.out = parent.out;
        }
        this.checkTotalPageNumber = parent.checkTotalPageNumber;
        this.exportThread = parent.exportThread;
    }
    
    @Override
    public void run() {
        try {
            this.formatTable();
            // hTable and fTable keep the first and last tables so that pageBreak can later write
            // the page header and page footer against them.
            final Vector vec = this.report.getReportTables();
            ReportTable table = (ReportTable) vec.elementAt(0);
            this.hTable = table;
            this.fTable = (ReportTable) vec.elementAt(vec.size() - 1);
            this.initRepeatSection();
            this.writeSection(this.report.getPageHeader(), table);
            // Set after the page header and before the report header, so a break raised from the
            // report header onward writes a footer and repeats the header.
            this.writePageFooter = true;
            this.writeSection(this.report.getReportHeader(), table);
            for (int i = 0; i < vec.size(); ++i) {
                table = (ReportTable) vec.elementAt(i);
                this.initRepeatSection();
                this.setColumnWrap();
                // Reset for each table, with the current Y in its second and third slots.
                this.wrapInfo = new double[] { 0.0, this.elementYPos, this.elementYPos };
                this.writeReportTable(table);
                this.resetColumnWrap();
            }
            table = (ReportTable) vec.elementAt(vec.size() - 1);
            this.writeSection(this.report.getReportFooter(), table);
            this.writeSection(this.report.getPageFooter(), table, this.checkVisibility);
        }
        catch (Exception ex) {
            // The fixed-height break thrown by pageBreak is an expected way to stop, so it is
            // logged at FINEST rather than as a warning.
            if (!"Subreport page break.".equals(ex.getMessage())) {
                XMLSubReport.LOGGER.log(Level.WARNING, "Failed to run XMLSubReport", ex);
            }
            else {
                XMLSubReport.LOGGER.log(Level.FINEST, "XMLSubReport: page break", ex);
            }
        }
        catch (Error err) {
            XMLSubReport.LOGGER.log(Level.WARNING, "Failed to run XMLSubReport", err);
        }
        finally {
            // Runs on every exit path, including the planned page-break exception, so the REPORT
            // element is closed and any thread waiting on LOCK is woken.
            try {
                this.closeElementTag("REPORT");
            }
            catch (Exception ex3) {
                XMLSubReport.LOGGER.log(Level.FINER, "Failed to close REPORT element tag", ex3);
            }
            this.finish = true;
            synchronized (this.LOCK) {
                this.LOCK.notify();
            }
        }
    }
    
    @Override
    public boolean isFinished() {
        return this.finish;
    }
    
    @Override
    protected double getPageWidth() {
        // Uses the reportWidth passed to the constructor rather than the parent's page width.
        return this.maxWidthOfSections;
    }
    
    @Override
    protected void pageBreak(final ReportSection section) throws Exception {
        // A fixed-height subreport cannot continue on another page, so the open TABLE is closed
        // and the exception unwinds run, which treats this message as a normal stop.
        if (this.checkVisibility) {
            if (this.inTable != null) {
                this.closeElementTag("TABLE");
            }
            throw new Exception("Subreport page break.");
        }
        // Nothing below the page header has been written yet, so there is nothing to break.
        if (this.elementYPos <= this.pageHeaderHeight) {
            return;
        }
        // Without multi-page export the call does nothing, and output continues on the same page.
        if (this.report.isExportToMultiPages()) {
            try {
                if (this.inTable != null) {
                    this.closeElementTag("TABLE");
                }
                if (this.writePageFooter) {
                    this.writeSection(this.report.getPageFooter(), this.fTable, false);
                }
                this.closeElementTag("REPORT");
            }
            catch (Exception ex) {
                XMLSubReport.LOGGER.log(Level.FINER, "Failed to write multipage xml tags", ex);
            }
            ++this.currentPageNumber;
            ++this.pagebreaks;
            // A fit-on-page measurement stops at the first break, after the page counters have
            // been advanced.
            if (this.checkFitGroupOnPage) {
                throw new Exception("stop writing because of fit group on page");
            }
            // Hands control to another thread through LOCK and blocks until that thread calls
            // notify; an interrupt also ends the wait, and writing resumes.
            synchronized (this.LOCK) {
                this.LOCK.notify();
                try {
                    this.LOCK.wait();
                }
                catch (InterruptedException ex2) {}
            }
            // Reopens the REPORT element for the new page at width maxWidthOfSections, then writes
            // the page header (only once writePageFooter is set), the repeated section and, if a
            // table was open, its TABLE tag.
            final ReportCell cell = new ReportCell();
            cell.setWidth(this.maxWidthOfSections);
            final String[] names = { "X", "Y", "Width" };
            try {
                this.openElementTag("REPORT", cell, null, 0, names);
                if (this.writePageFooter) {
                    this.writeSection(this.report.getPageHeader(), this.hTable);
                }
                this.writeRepeatSection(section);
                if (this.inTable != null) {
                    final String[] names2 = { "ID", "BackgroundColor", "Row" };
                    this.openElementTag("TABLE", this.inTable, null, 0, names2);
                }
            }
            catch (Exception ex3) {
                XMLSubReport.LOGGER.log(Level.FINER, "Failed to open REPORT or TABLE XML tag", ex3);
            }
            // The new page starts again at the subreport's left edge.
            this.elementXPos = 0.0;
        }
    }
    
    @Override
    protected boolean isVisible(final ReportElement elt) {
        // An element is shown only if it is visible and its right edge fits within the subreport
        // width; for example, elementXPos 0.5, x 1 and width 2 give 3.5, which is hidden when the
        // width is 3.
        return elt.isVisible() && this.elementXPos + elt.getX() + elt.getWidth() <= this.maxWidthOfSections;
    }
    
    @Override
    public Object getLOCK() {
        return this.LOCK;
    }
    
    @Override
    public double getY() {
        return this.elementYPos;
    }
    
    @Override
    public void setY(final double y) {
        this.elementYPos = y;
    }
    
    @Override
    public void setOut(final Writer writer) {
        this.out = writer;
    }
    
    @Override
    public void setDivnameCount(final int dcount) {
        this.divnameCount = dcount;
    }
    
    @Override
    public int getDivnameCount() {
        return this.divnameCount;
    }
    
    @Override
    public void setImageCount(final int icount) {
        this.imageCount = icount;
    }
    
    @Override
    public int getImageCount() {
        return this.imageCount;
    }
    
    @Override
    public void setBarcodeCount(final int bcount) {
        this.barcodeCount = bcount;
    }
    
    @Override
    public int getBarcodeCount() {
        return this.barcodeCount;
    }
}
