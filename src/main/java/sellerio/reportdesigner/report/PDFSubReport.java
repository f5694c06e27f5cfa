/*
 * Renders an embedded report into the parent PDFReport's content templates, running on its own
 * thread through run(). The constructor copies the parent's margins, fonts, page counters and the
 * slice of templates that starts at the horizontal page where the sub report begins. run() then
 * writes the page header, report header, every table, report footer and page footer, in that
 * order. At a page break the sub report either stops (fixed height) or notifies LOCK and waits on
 * it, handing control to the thread that waits there. run() sets finish and notifies LOCK whatever
 * the outcome, and horizontal positions are offset by offsetX and shift so output lands on the
 * matching template.
 */
package sellerio.reportdesigner.report;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.util.internal.QbUtil;
import com.lowagie.text.pdf.PdfContentByte;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTableElement;

/**
 * Utility class for processing sub reports.
 *
 * It writes a sub report into the parent's templates.
 * It contains copies of reportWidth, pageWidth, rightMargin, pageHeight, bottomMargin
 * and pageFooterHeight.
 *
 * See {@link SubReportUI}
*/
public class PDFSubReport extends sellerio.reportdesigner.report.PDFReport implements java.lang.Runnable
{
	private static final Logger LOGGER = Logger.getLogger(PDFSubReport.class.getName());

	/**
	 * Set when a fixed report height is given; a page break then throws instead of continuing, so
	 * content past that height is not written.
	 */
	protected boolean checkVisibility = false;

	/**
	 * Set in run()'s finally block on every outcome and read through isFinished().
	 */
	protected boolean finish = false;
	/**
	 * Monitor for handing control between this report's thread and the thread driving it: notify
	 * then wait at each page break, and a last notify when run() ends.
	 */
	public Object LOCK = new Object();

	/**
	 * Index of the parent template (horizontal page) in which x falls; local template 0 maps to
	 * it.
	 */
	public int templateIndex;

	/**
	 * Stays false until run() has written the page header, so a page break before that writes
	 * neither page footer nor page header.
	 */
	private boolean writePageFooter = false;

    float reportWidth;
    /**
     * Width added when sectionBreak pushes content to the next page column; getContentByteIndex
     * and writeSectionBgColor include it.
     */
    float shift;
    float offsetX;
    /**
     * Y where the sub report starts on its current page; setParentSection measures the parent
     * section's remaining height from it.
     */
    protected float pageTopY;

    protected PDFReport parent;
    protected ReportSection parentSection;
    /**
     * Points of the parent section still to shade on later pages, used up by writeSectionColor.
     */
    protected float remainingSectionHeight;
    protected float myPageHeight;

    /**
     * For extension only.
     */
    public PDFSubReport()
    {
    }

    public PDFSubReport(Report subreport, float x, float y, float reportWidth, float reportHeight, PDFReport parent)
    {
        this.report = subreport;
        this.parent = parent;

        this.leftMargin = parent.leftMargin;
        this.rightMargin = parent.rightMargin;
        this.topMargin = parent.topMargin;
        this.bottomMargin = parent.bottomMargin;
        this.reportGraphics = parent.reportGraphics;
        this.pageFooterHeight = parent.pageFooterHeight;

        // A negative height means the sub report flows with the parent's page: its own page footer
        // height is taken off the usable height and added to pageFooterHeight.
        if (reportHeight < 0)
        {
            //no page height defined, use parent's pageheight
            pageHeight = parent.pageHeight;
            float footerHeight = 0;
            try
            {
                if (!hasNoData(this.report.getPageFooter()))
                {
                    // The footer is resized against the last table, the same table run() passes
                    // when writing the page footer.
                    ReportSection ps = resizeSection(reportGraphics, this.report.getPageFooter(), this.report.getReportTables().elementAt(this.report.getReportTables().size() - 1));
                    footerHeight = ps.getHeightToPoints();
                }
            }
            catch (Exception ex)
            {
                // On failure footerHeight stays 0, so the parent's full page height is used.
                LOGGER.log(Level.FINEST, "Can't set footer height", ex);
            }
            pageHeight -= footerHeight;
            pageFooterHeight += footerHeight;
        }
        else
        {
            //page height defined
            checkVisibility = true;

            // A fixed height is capped at the parent's body plus footer and top margin, and
            // bottomMargin grows by the height left unused. Example: parent pageHeight 700,
            // pageFooterHeight 30, topMargin 36, bottomMargin 36 and reportHeight 200 give a cap
            // of 766, pageHeight 200 and bottomMargin 700 - 200 + 36 = 536.
            float actualPageHeight = parent.pageHeight + parent.pageFooterHeight + parent.topMargin;
            pageHeight = (reportHeight < actualPageHeight) ? reportHeight : actualPageHeight;
            bottomMargin = parent.pageHeight - pageHeight + parent.bottomMargin;
        }
        this.reportWidth = reportWidth;
        this.pageWidth = parent.pageWidth;

        this.elementXPos = 0;
        this.elementYPos = y;
        this.offsetX = x;

        this.pageHeaderHeight = parent.pageHeaderHeight;
        this.currentPageNumber = parent.currentPageNumber;
        this.totalPageNumber = parent.totalPageNumber;
        this.currentSection = parent.currentSection;
        this.totalSections = parent.totalSections;
        this.fontMapping = parent.fontMapping;

        try
        {
            // SubReportUI takes inches, so the point values are converted; if creation throws, it
            // is only logged and reportUI is left unassigned by this constructor.
            this.reportUI = new SubReportUI(subreport, QbUtil.pointsToInch(x), QbUtil.pointsToInch(y), QbUtil.pointsToInch(reportWidth), QbUtil.pointsToInch(reportHeight), parent.reportUI);
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.WARNING, "Can't create SubReport UI", ex);
        }

        this.checkTotalPageNumber = parent.checkTotalPageNumber;

        // Must come before templates is sized, because the array covers the parent templates from
        // templateIndex up to totalSections.
        this.templateIndex = parent.getContentByteIndex(x);
        this.totalSections = parent.getTotalSections();

        this.templates = new PdfContentByte[totalSections - templateIndex];
        // In fit-group-on-page mode only slot 0 gets a new page-sized template instead of a parent
        // template; the other slots stay null.
        if (parent.checkFitGroupOnPage)
        {
            this.templates[0] = parent.templates[0].createTemplate(parent.document.getPageSize().getWidth(), parent.document.getPageSize().getHeight());
        }
        else
        {
            // Otherwise slot i is the parent's template templateIndex + i, so both reports draw on
            // the same content.
            for (int i = 0; i < this.templates.length; i++)
                this.templates[i] = parent.templates[templateIndex + i];
        }

        this.document = parent.document;
        this.language = parent.language;
        pageTopY = elementYPos;
    }

    @Override
    public void run()
    {
        try
        {
            //format table and group headers, footers element positions.

            formatTable();

            //write the group headers/footers/table headers/footers

            Vector vec = this.report.getReportTables();
            ReportTable table = (ReportTable) vec.elementAt(0);

            // The first table is used for page headers after a break and the last for page
            // footers.
            this.hTable = table;
            this.fTable = (ReportTable) vec.elementAt(vec.size() - 1);

            if (this.report.getInitializeReportError() != null)
            {
                // An initialization error replaces the whole output with a single error section.
                this.writeSection(ReportUI.createErrorSection(this.report.getActualPageWidth(), this.report.getActualPageHeight(), this.report.getInitializeReportError()), table);
            }
            else
            {
                initRepeatSection();

                // write page header
                this.writeSection(this.report.getPageHeader(), table);
                // From here on, each page break writes a footer before the break and a header
                // after it.
                this.writePageFooter = true;

                //write report Header
                this.writeSection(this.report.getReportHeader(), table);

                //write TableHeader/TableFooter and grouped elements
                for (int i = 0; i < vec.size(); i++)
                {
                    table = (ReportTable) vec.elementAt(i);

                    initRepeatSection();

                    // Column wrapping is set per table from reportWidth (see setColumnWrap) and
                    // reset after the table.
                    setColumnWrap();

                    wrapInfo = new float[]
                    {
                        0.0f, elementYPos, elementYPos
                    };

                    writeReportTable(table);

                    resetColumnWrap();
                }

                //write report footer
                table = (ReportTable) vec.elementAt(vec.size() - 1);
                this.writeSection(this.report.getReportFooter(), table);

                //write page footer
                this.writeSection(this.report.getPageFooter(), table, checkVisibility);
            }
        }
        catch (Exception ex)
        {
            // The fixed-height page-break exception is how a clipped sub report normally stops, so
            // it is logged at FINEST only.
            if (!"Subreport page break.".equals(ex.getMessage())) {
                LOGGER.log(Level.WARNING, "Failed to run PDFSubReport", ex);
            } else {
                LOGGER.log(Level.FINEST, "PDFSubReport - page break", ex);
			}
		}
		catch (Error err)
		{
			LOGGER.log(Level.WARNING, "Failed to run PDFSubReport", err);
        }
        finally
        {
            // Runs after success, exception or Error, so a thread waiting on LOCK is woken when
            // the work ends.
            finish = true;
            synchronized (LOCK)
            {
                LOCK.notify();
            }
		}
    }

    protected boolean isFinished()
    {
        return this.finish;
    }

    @Override
    void setColumnWrap()
    {
        // Wraps columns at the sub report's own width instead of a page width.
        super.setColumnWrap(reportWidth);
    }

    @Override
    protected void pageBreak(ReportSection section) throws Exception
    {
        pageBreak(section, false);
    }

    @Override
    protected void pageBreak(ReportSection section, boolean isTOC) throws Exception
    {
        // Fixed height: there is no new page; the exception ends run() and the remaining content
        // is not written.
        if (checkVisibility)
        {
            throw new Exception("Subreport page break.");
        }
        else
        {
            // Nothing has been written below the page header yet, so breaking here would only
            // produce an empty page.
            if (this.elementYPos <= this.pageHeaderHeight)
                return;

            //write bottom section
            if (this.writePageFooter)
                writeSection(this.report.getPageFooter(), this.fTable, false);

            //only when checkVisibility, currentPageNumber not increase
            currentPageNumber++;
            pagebreaks++;
            rowCount = 0;

            // In fit-group-on-page mode the first overflow ends the run through this exception.
            if (checkFitGroupOnPage)
            {
                throw new Exception("stop writing because of fit group on page");
            }

            //hand control back to the parent and wait until it continues
            synchronized (LOCK)
            {
                // notify wakes the waiting thread and wait releases LOCK until this thread is
                // notified back; an interrupt simply resumes drawing.
                LOCK.notify();
                try {
                    LOCK.wait();
                } catch (InterruptedException e) {
                }
			}

            elementXPos = 0;

            //write shading, section header and group headers on new page.
            writeSectionColor();

            if (this.writePageFooter)
                writeSection(this.report.getPageHeader(), this.hTable);

            // Repeats the headers of the section being broken, then the body top is recorded below
            // them.
            writeRepeatSection(section);
            pageBodyTopY = elementYPos;
        }
    }

    @Override
    protected int getContentByteIndex(float x)
    {
        // Turns an absolute x into an index within this report's template slice. Example:
        // pageWidth 612, templateIndex 1, shift 0 and x 650 give floor(650.001 / 612) - 1 = 0; the
        // 0.001 keeps an x a hair under a page boundary through float error from falling onto the
        // previous page.
        return (int) Math.floor((x + shift + 0.001) / pageWidth) - templateIndex;
    }

    /**
    *Adjust shift value when a sectionbreak happens.
    */
    @Override
    protected void sectionBreak(float x, float requiredWidth)
    {
        // Acts only when the span from the element start to start + requiredWidth crosses a
        // page-width boundary; the element is then pushed to the start of the next page column.
        // Example: pageWidth 600, offsetX 100, elementXPos 0, x 450 and requiredWidth 100: 550 and
        // 650 round up to 1 and 2, temp = 50 and elementXPos becomes 50.
        if (Math.ceil((x + this.elementXPos + this.offsetX + requiredWidth) / this.pageWidth) != Math.ceil((x + this.elementXPos + this.offsetX) / this.pageWidth))
        {
            if ((x + this.elementXPos + this.offsetX) % pageWidth != 0)
            {
                float temp = pageWidth - (x + this.elementXPos + this.offsetX) % pageWidth;
                this.elementXPos += temp;
                // Landing on the page right after the first one sets shift to this push (in the
                // example, with templateIndex 0, floor(600 / 600) = 1 and shift = 50); pushes onto
                // later pages add to it.
                if (Math.floor((x + this.elementXPos + this.offsetX) / this.pageWidth) == templateIndex + 1)//just shift
                {
                    this.shift = temp;
                } else
                    this.shift += temp;
            }
        }

        // Outside page sections, currentSection becomes the 1-based horizontal page on which the
        // next element starts.
        if (!this.inPageSection)
            this.currentSection = (int) Math.floor((this.offsetX + x + this.elementXPos) / pageWidth) + 1;
    }

    @Override
    protected float getX(ReportElement elt)
    {
        // Adding offsetX turns positions relative to the sub report into positions on the parent's
        // pages.
        return elt.getXToPoints() + elementXPos + offsetX;
    }

    protected void writeTableDataElementPDFReport(ReportElement elt, ReportTable table, ReportTableElement panel) throws Exception, IOException, MalformedURLException
    {
        // The super call reaches PDFReport's row variant directly with row 0, so the reportWidth
        // clip in this class's row override is skipped; PDFTOCObject writes its cells through this
        // path.
        super.writeTableDataElement(elt, table, panel, 0);
    }

    /**
   	 * This function is responsible for drawing all the data included in the table.
   	 **/
    @Override
    protected void writeTableDataElement(ReportElement elt, ReportTable table, ReportTableElement panel) throws Exception, IOException, MalformedURLException
    {
        // Elements whose right edge passes reportWidth are dropped, with 0.001 of slack for float
        // rounding. Example: x 300 plus width 120 against reportWidth 400 gives 420 > 400.001, so
        // the element is not written.
        if (elt.getXToPoints() + elt.getWidthToPoints() > reportWidth + 0.001)
            return;

        super.writeTableDataElement(elt, table, panel);
    }

    @Override
    protected void writeTableDataElement(ReportElement elt, ReportTable table, ReportTableElement panel, int row) throws Exception, IOException, MalformedURLException
    {
        // The same clip for the row-based overload.
        if (elt.getXToPoints() + elt.getWidthToPoints() > reportWidth + 0.001)
            return;

        super.writeTableDataElement(elt, table, panel, row);
    }

    @Override
    protected void writeSectionBgColor(ReportElement section)
    {
        if (section.getBgColor() != null && !this.checkFitGroupOnPage)
        {
            float lly = getY(section) - section.getHeightToPoints();
            float ury = getY(section);

            // minX is the start within its page column and count that column's index; the first
            // rectangle ends at the report's right edge if that edge fits in the column, otherwise
            // at the column's right edge.
            float minX = (offsetX + elementXPos) % pageWidth;
            int count = (int) Math.floor((offsetX + elementXPos) / pageWidth);

            float availableWidth = pageWidth - minX;
            float maxX = (availableWidth > this.reportWidth) ? reportWidth + minX : pageWidth;
            maxX += pageWidth * count;

            writeFilledRectangle(offsetX + elementXPos, lly, maxX, ury, section.getBgColor());

            int i = templateIndex + 1;
            // count becomes the number of page columns the report reaches, shift included; full
            // columns in between are filled whole and the last only up to the report's right edge.
            // Example: pageWidth 600, offsetX 400, elementXPos 0, reportWidth 500, shift 0,
            // templateIndex 0: first rectangle 400 to 600, count 2, no full column, last rectangle
            // 600 to 900.
            count = (int) Math.ceil((offsetX + reportWidth + shift) / pageWidth);

            for (; i < count - 1; i++)
            {
                writeFilledRectangle(pageWidth * i, lly, pageWidth * (i + 1), ury, section.getBgColor());
            }

            if (count > templateIndex + 1)
                writeFilledRectangle(pageWidth * i, lly, pageWidth * i + (offsetX + reportWidth + shift) % pageWidth, ury, section.getBgColor());
        }
    }

    @Override
    protected float writeRemainingSubReports(Vector remainingSubReports, Vector oneTime, Vector oneTimeY, ReportSection section, ReportTable tbl, ReportElement[] relts, float[] shifts) throws Exception
    {
        float bottomYOfSection = 0;
        while ((remainingSubReports != null && remainingSubReports.size() > 0) || (oneTime != null && oneTime.size() > 0))
        {
            // Each pass moves one point down before deciding on a page break.
            elementYPos += 1;

            // page should be break only when subreport overlaps significantly
            // with bottomsection.
            if (oneTime == null || ((elementYPos + this.pageFooterHeight + this.bottomMargin) >= this.pageHeight))
            {
                // Without one-time elements every pass breaks the page; otherwise it breaks only
                // once Y plus footer and bottom margin reaches pageHeight.
                pageBreak(section);
            }

            bottomYOfSection = writeVisibleOneTimeElements(oneTime, oneTimeY, remainingSubReports, tbl, relts, shifts);
        }
        // Stays 0 when neither list had entries.
        return bottomYOfSection;
    }

    void setParentSection(ReportSection parentSection, float myPageHeight) {
        this.parentSection = parentSection;
        // A null section turns shading off, and remainingSectionHeight keeps its old value.
        if (parentSection == null)
            return;
        // The part of the parent section not covered on this page. Example: section 500,
        // myPageHeight 700 and pageTopY 400 give 500 - 300 = 200 points left for later pages.
        remainingSectionHeight = parentSection.getHeightToPoints() - (myPageHeight - this.pageTopY);
        this.myPageHeight = myPageHeight;
    }

    void writeSectionColor() throws IOException
    {
        if (parentSection == null)
            return;
        // Shades at most one page height per call and subtracts it. Example: 900 remaining with
        // myPageHeight 700 writes 700 and leaves 200; the next call writes 200 and leaves 0.
        float writeHeight = remainingSectionHeight;
        if (writeHeight > myPageHeight) {
            writeHeight = myPageHeight;
            remainingSectionHeight -= myPageHeight;
        }
        else {
            remainingSectionHeight = 0;
        }
        if (writeHeight > 0) {
            // The parent section's height is set to this slice in inches for the parent's drawing
            // call and then restored, so the section itself ends unchanged.
            double d = parentSection.getHeight();
            parentSection.setHeight(QbUtil.pointsToInch(writeHeight));
            parent.writeSectionBgColor(this.parentSection);
            parentSection.setHeight(d);
        }
    }
}
