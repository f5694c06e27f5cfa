/*
 * Renders a table of contents element as a sub report: each bookmark becomes one line made of
 * optional numbering, a title fitted to the remaining width, an optional spacer and a page number.
 * The constructor copies the parent's layout state and reuses its report and UI, but takes a
 * single parent template and uses the element's width as the page width. run() lays entries out
 * top to bottom and, unless the element resizes to fit, stops at the first entry that no longer
 * fits the element's height. Like PDFSubReport, it hands control over LOCK at page breaks and ends
 * by setting finish and notifying LOCK.
 */
package sellerio.reportdesigner.report;

import java.awt.Color;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.util.internal.QbUtil;
import com.lowagie.text.pdf.PdfContentByte;
import sellerio.reportdesigner.ReportElements.Bookmark;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTableElement;
import sellerio.reportdesigner.ReportElements.TableOfContents;

public class PDFTOCObject extends PDFSubReport
{
	private static final Logger LOGGER = Logger.getLogger(PDFTOCObject.class.getName());

    /**
     * Element whose bookmarks are written.
     */
    private TableOfContents toc;
    /**
     * Passed as both table and panel when each cell is written.
     */
    private ReportTable tbl;

    public PDFTOCObject(TableOfContents toc, ReportTable tbl, float x, float y, float reportWidth, float reportHeight, PDFReport parent)
    {
        this.report = parent.report;
        this.tbl = tbl;
        this.parent = parent;

        // The left margin is the parent's absolute x for the element, not the parent's margin.
        this.leftMargin = parent.getAbsoluteX(x);
        this.rightMargin = parent.rightMargin;
        this.topMargin = parent.topMargin;
        this.bottomMargin = parent.bottomMargin;
        this.reportGraphics = parent.reportGraphics;
        this.pageFooterHeight = parent.pageFooterHeight;

        if (reportHeight < 0)
        {
            //no page height defined, use parent's pageheight
            pageHeight = parent.pageHeight;
            float footerHeight = 0;
            try
            {
                if (!hasNoData(this.report.getPageFooter()))
                {
                    ReportSection ps = resizeSection(reportGraphics, this.report.getPageFooter(), this.report.getReportTables().elementAt(this.report.getReportTables().size() - 1));
                    footerHeight = ps.getHeightToPoints();
                }
            }
            catch (Exception ex)
            {
                LOGGER.log(Level.FINEST, "Can't set footer height", ex);
            }
            pageHeight -= footerHeight;
        }
        else
        {
            //page height defined
            checkVisibility = true;

            // A fixed height is used as given, without PDFSubReport's cap.
            pageHeight = reportHeight;
            bottomMargin = parent.pageHeight - pageHeight + parent.bottomMargin;
        }
        // The element width serves as the page width; reportWidth and offsetX are never assigned
        // here, so they stay 0.
        this.pageWidth = reportWidth;

        this.elementXPos = 0;
        this.elementYPos = y;

        this.pageHeaderHeight = parent.pageHeaderHeight;
        this.currentPageNumber = parent.currentPageNumber;
        this.totalPageNumber = parent.totalPageNumber;
        this.currentSection = parent.currentSection;
        this.totalSections = parent.totalSections;
        this.fontMapping = parent.fontMapping;

        this.reportUI = parent.reportUI;

        this.checkTotalPageNumber = parent.checkTotalPageNumber;

        // A single template: the parent's template at templateIndex, or a new page-sized one in
        // fit-group-on-page mode.
        templates = new PdfContentByte[1];
        this.templateIndex = parent.getContentByteIndex(x);

        if (parent.checkFitGroupOnPage)
        {
            templates[0] = parent.templates[0].createTemplate(parent.document.getPageSize().getWidth(), parent.document.getPageSize().getHeight());
        }
        else
        {
            templates[0] = parent.templates[templateIndex];
        }

        this.document = parent.document;
        this.language = parent.language;

        //no page height defined, reset to parent's page height
        if (reportHeight < 0)
        {
            pageHeight = parent.pageHeight;
        }
        this.toc = toc;
        pageTopY = elementYPos;
    }

    @Override
    public void run()
    {
        try
        {
            // Both values are in inches; miniSpacer is the gap reserved between the title and the
            // page number.
            double lineSpace = 0.0d;
            double miniSpacer = 0.2d;

            float old_elementYPos = elementYPos;
            float old_elementXPos = elementXPos;
            // Entries start toc's Y below the starting point; the old positions mark the element's
            // top-left corner for the fit test and for resetting X after each line.
            elementYPos += toc.getYToPoints();

            for (int i = 0; i < toc.getBookmarks().size(); i++)
            {
                Bookmark entry = toc.getBookmarks().elementAt(i);
                double indentWidth = toc.getIndentInInches(entry);
                ReportCell numberingElt = toc.getFormattedNumbering(entry);
                // Even without a numbering cell, 0.1 inch is reserved for it.
                double numberingWidth = 0.1;
                if (numberingElt != null)
                    numberingWidth = numberingElt.getWidth();
                ReportCell pageNumberElt = toc.getFormattedPageNumber(entry);
                double pageNumberWidth = pageNumberElt.getWidth();
                // The title gets what is left of the element width. Example: width 6, indent 0.5,
                // numbering 0.3, miniSpacer 0.2 and page number 0.5 leave 4.5 inches.
                double maxTitleWidth = toc.getWidth() - indentWidth - numberingWidth - miniSpacer - pageNumberWidth;
                ReportCell titleElt = toc.getFormattedTitle(entry, maxTitleWidth);

                double entryHeight = toc.getEntryHeight(entry, maxTitleWidth);
                LOGGER.finest("entryHeight= " + entryHeight);

                // An entry is written if the element resizes to fit, or if its bottom stays within
                // the element's height measured from its top; the first entry that does not fit
                // ends the list.
                if (toc.isResizeToFitContent() || elementYPos + QbUtil.toPoints(entryHeight) <= old_elementYPos + toc.getHeightToPoints())
                {
                    pageBreak(QbUtil.toPoints(entryHeight), null, true);
                    if (toc.getBgColor() != null)
                    {
                        writeFilledRectangle(getX(titleElt), getY(titleElt) - titleElt.getHeightToPoints(), getX(titleElt) + toc.getWidthToPoints(), getY(titleElt), toc.getBgColor());
                    }
                    // Indents and widths are in inches while elementXPos is in points, hence the
                    // conversions.
                    elementXPos += QbUtil.toPoints(indentWidth);
                    if (toc.isShowNumbering())
                    {
                        if (numberingElt == null)
                        {
                            // With numbering on but no numbering cell, a 0.04-inch dark gray
                            // square is drawn with its top 0.04 above the line's middle, so it
                            // sits just above the centre.
                            numberingElt = new ReportGrid();
                            numberingElt.setWidth(0.04);
                            numberingElt.setHeight(0.04);
                            numberingElt.setBorderThickness(1);
                            numberingElt.setY(entryHeight / 2 - 0.04);
                            numberingElt.setBgColor(Color.darkGray);
                        }
                        LOGGER.finest("writeTableDataEle for TOC(xpos = " + elementYPos);
                        writeTableDataElement(numberingElt, tbl, tbl);
                        elementXPos += numberingElt.getWidthToPoints();
                    }
                    writeTableDataElement(titleElt, tbl, tbl);
                    elementXPos += titleElt.getWidthToPoints();
                    if (toc.isShowPageNumber())
                    {
                        if (toc.isShowSpacer())
                        {
                            // The spacer fills from the current X to where the page number begins.
                            // Example: start 0, width 6, current X 5.3 inches after indent,
                            // numbering and title, and page number 0.5 give a spacer of 0.2
                            // inches.
                            double spacerWidth = QbUtil.pointsToInch(old_elementXPos) + toc.getWidth() - QbUtil.pointsToInch(elementXPos) - pageNumberWidth;
                            ReportCell line = toc.getSpacer(spacerWidth, entryHeight, entry);

                            writeTableDataElement(line, tbl, tbl);
                            elementXPos += line.getWidthToPoints();
                        }
                        toc.setCellHeight(pageNumberElt, entryHeight, entry);
                        writeTableDataElement(pageNumberElt, tbl, tbl);
                    }
                    // X returns to the element's left edge and Y drops by the entry height plus
                    // lineSpace for the next line.
                    elementXPos = old_elementXPos;
                    elementYPos += QbUtil.toPoints(entryHeight + lineSpace);
                }
                else
                {
                    break;
                }
            }
        }
        catch (Exception ex)
        {
            // The fixed-height page break is an expected stop and is logged at FINEST.
            if (!"Subreport page break.".equals(ex.getMessage())) {
                LOGGER.log(Level.WARNING, "Failed to run PDFTOCObject", ex);
            } else {
                LOGGER.log(Level.FINEST, "PDFTOCObject: page break", ex);
			}
		}
		catch (Error err)
		{
			LOGGER.log(Level.WARNING, "Failed to run PDFTOCObject", err);
        }
        finally
        {
            // Runs on every outcome, so a thread waiting on LOCK is woken.
            finish = true;
            synchronized (LOCK)
            {
                LOCK.notify();
            }
		}
	}

    @Override
    protected void pageBreak(ReportSection section) throws Exception
    {
        pageBreak(section, false);
    }

    @Override
    protected void pageBreak(ReportSection section, boolean isToc) throws Exception
    {
        // Checked before the fixed-height test, so at the page header nothing breaks even when the
        // height is fixed.
        if (this.elementYPos <= this.pageHeaderHeight)
            return;

        // Fixed height: the exception ends run() and the remaining entries are left out.
        if (checkVisibility)
            throw new Exception("Subreport page break.");

        //only when checkVisibility, currentPageNumber not increase
        currentPageNumber++;

        //hand control back to the parent and wait until it continues
        synchronized (LOCK)
        {
            // notify wakes the waiting thread and wait releases LOCK until this thread is notified
            // back; an interrupt simply resumes.
            LOCK.notify();
            try {
                LOCK.wait();
            } catch (InterruptedException e) {
            }
		}
        //write shading on new page.

        this.writeSectionColor();

        elementXPos = 0;
        // The new page top is where later shading measurements start.
        pageTopY = elementYPos;
    }

    @Override
    protected void writeTableDataElement(ReportElement elt, ReportTable table, ReportTableElement panel) throws Exception, IOException, MalformedURLException
    {
        // Routes to PDFSubReport's row-0 path, skipping the reportWidth clip that, with
        // reportWidth 0 here, would drop any cell wider than 0.001 point.
        writeTableDataElementPDFReport(elt, table, panel);
    }
}
