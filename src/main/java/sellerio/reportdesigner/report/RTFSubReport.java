/*
 * Renders an embedded sub-report into its parent's RTF page templates at a given offset, either
 * flowing across pages or clipped to a fixed height. The constructor copies the parent's page
 * metrics and shares the parent's template buffers and writers from the page column where the
 * sub-report starts. When the parent is checking group fit, it uses one private buffer instead.
 * run writes the sub-report's sections and tables. At each page break, pageBreak notifies LOCK and
 * waits until notified before writing the next page, and run notifies LOCK again when it ends.
 * Horizontal placement across page-width columns is tracked through offsetX, elementXPos, shift
 * and templateIndex.
 */
package sellerio.reportdesigner.report;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTableElement;

public class RTFSubReport extends RTFReport implements Runnable
{
    private static final Logger LOGGER = Logger.getLogger(RTFSubReport.class.getName());    

	/**
	 * Set when a fixed height is given; pageBreak then aborts rendering instead of starting a new
	 * page.
	 */
	protected boolean checkVisibility = false;

	protected boolean finish = false;

	/**
	 * Monitor for the page-by-page handshake between run and the thread waiting on it.
	 */
	public Object LOCK = new Object();

	/**
	 * Parent template index of the page column holding the sub-report's left edge; local template
	 * i aliases parent template templateIndex + i.
	 */
	public int templateIndex;

	private boolean writePageFooter = false;

	public int reportHeight;

	public int reportWidth;

	public int offsetX;

	/**
	 * Horizontal distance added by sectionBreak to push elements past page-column boundaries.
	 */
	public int shift;

	/**
	 * Y position where the sub-report begins on its first page, used by setParentSection.
	 */
	protected int pageTopY;

	protected RTFReport parent;

	protected ReportSection parentSection;

	/**
	 * Twips of the parent section still to be painted on later pages.
	 */
	protected int remainingSectionHeight;

	protected int myPageHeight;

	public RTFSubReport(Report subreport, int x, int y, int reportWidth,
			int reportHeight, RTFReport parent)
	{
		report = subreport;
		this.parent = parent;
		fontTableCache = parent.fontTableCache;
		leftMargin = parent.leftMargin;
		topMargin = parent.topMargin;
		bottomMargin = parent.bottomMargin;
		reportGraphics = parent.reportGraphics;
		colorTbl = parent.colorTbl;
		// A negative height lets the sub-report flow, so it uses the parent page height minus its
		// own page footer.
		if (reportHeight < 0)
		{
			pageHeight = parent.pageHeight;
			// calculate footer height
			int footerHeight = 0;
			try
			{
				footerHeight = hasNoData(report.getPageFooter()) ? 0
						: toTwips(resizeSection(reportGraphics,
								report.getPageFooter(),
								report.getReportTables()
										.elementAt(
												report.getReportTables().size() - 1))
								.getHeight());
			} catch (Exception ex)
			{
                LOGGER.log(Level.FINEST, "Cannot set footer height", ex);
			}
			pageHeight -= footerHeight;

		} else
		{
			checkVisibility = true;
			// A fixed height is clipped to the parent page, and the bottom margin grows by the
			// cut. Example: parent pageHeight 15000 and reportHeight 4000 give pageHeight 4000 and
			// bottomMargin raised by 11000.
			pageHeight = reportHeight < parent.pageHeight ? reportHeight
					: parent.pageHeight;
			bottomMargin = parent.pageHeight - pageHeight + bottomMargin;
		}
		this.reportWidth = reportWidth;
		this.reportHeight = reportHeight;
		pageWidth = parent.pageWidth;
		elementXPos = 0;
		elementYPos = y;
		offsetX = x;

		pageHeaderHeight = parent.pageHeaderHeight;
		currentPageNumber = parent.currentPageNumber;
		totalPageNumber = parent.totalPageNumber;
		currentSection = parent.currentSection;

		try
		{
			reportUI = createReportUI();
		} catch (Exception ex)
		{
            LOGGER.log(Level.WARNING, "Failed to create sub-report UI", ex);
		}

		checkTotalPageNumber = parent.checkTotalPageNumber;

		templateIndex = parent.getTemplateIndex(x);

		// total number of the pages
		totalSections = parent.totalSections;

		// initialize the template arrays for this part of report
		templates = new ByteArrayOutputStream[totalSections - templateIndex];
		// Sized to cover the parent's page columns from templateIndex to the last one.
		writers = new PrintWriter[totalSections - templateIndex];
		// initialize template arrays
		if (parent.checkFitGroupOnPage)
		{
			// When the parent is only checking whether a group fits, output goes to a separate
			// buffer and only slot 0 is filled.
			templates[0] = new ByteArrayOutputStream();
		} else
		{
			for (int i = 0; i < templates.length; i++)
				templates[i] = parent.templates[templateIndex + i];
		}

		// initialize the writers of the template
		if (parent.checkFitGroupOnPage)
		{
			try
			{
				if (report.getExportEncoding() != null)
				{
					writers[0] = new PrintWriter(new OutputStreamWriter(
							templates[0], report.getExportEncoding()), true);
				} else
					writers[0] = new PrintWriter(templates[0], true);
			} catch (UnsupportedEncodingException e)
			{
                LOGGER.log(Level.WARNING, "Unsupported encoding", e);
			}
		} else
		{
			for (int i = 0; i < writers.length; i++)
				writers[i] = parent.writers[templateIndex + i];
		}

		pageTopY = elementYPos;

	}

	protected SubReportUI createReportUI() throws Exception
	{
		// SubReportUI works in inches, so the twip positions are converted.
		return new SubReportUI(report, toInch(offsetX), toInch(elementYPos),
				toInch(reportWidth), toInch(reportHeight), parent.reportUI);
	}

	protected void initFontTableCache()
	{
		// parent is null until the constructor assigns it.
		if (parent == null)
		{
			return;
		}
		fontTableCache = parent.fontTableCache;
	}

	public void run()
	{
	    try {
			formatTable();
			
			Vector vec = report.getReportTables();
			//run the subreport
			ReportTable table = (ReportTable) vec.elementAt(0);
			hTable = table;
			fTable = (ReportTable) vec.elementAt(vec.size()-1);
			
			// If the report has initialize error, just show error message and return.
			if(report.getInitializeReportError() != null)
			{
				writeSection(ReportUI.createErrorSection(report.getActualPageWidth(),report.getActualPageHeight(), report.getInitializeReportError()), table);
				return;
			}
			
			// Repeat sections are reset before the page header and again for each table.
			initRepeatSection();
			
			writeSection(report.getPageHeader(), table);
			// Page footers are written by pageBreak only once this page header exists.
			writePageFooter = true;
			
			writeSection(report.getReportHeader(), table);
			for(int i = 0; i < vec.size(); i++) {
				table = (ReportTable) vec.elementAt(i);
				initRepeatSection();
				
				setColumnWrap();
				wrapInfo = new int[] {0, elementYPos, elementYPos};
				writeReportTable(table);
				resetColumnWrap();
			}
			
			table = (ReportTable) vec.elementAt(vec.size() - 1);
			writeSection(report.getReportFooter(), table);
			writeSection(report.getPageFooter(), table, checkVisibility);
			writeSectionColor();
			
	    } catch (Exception ex) {
	    	// The clipped-height abort thrown by pageBreak is expected and logged at FINEST.
	    	if("Subreport page break.".equals(ex.getMessage()))
	    		LOGGER.log(Level.FINEST, "RTFSubReport: page break", ex);
	    	else
	    		LOGGER.log(Level.WARNING, "Failed to run RTFSubReport", ex);
		} catch (Error err) {
            LOGGER.log(Level.WARNING, "Failed to run RTFSubReport", err);		
		} finally
		{
			// Set and notified in finally, so the waiting thread is released even after an error.
			finish = true;
			synchronized(LOCK)
			{
				LOCK.notify();
			}
		}		
	}

	protected boolean isFinished()
	{
		return finish;
	}

	void setColumnWrap()
	{
		super.setColumnWrap(reportWidth);
	}

	protected void pageBreak(ReportSection section) throws Exception
	{    	
		if (checkVisibility)
		{			
	        //throw an error to break after it runs out of visible page
            throw new Exception("Subreport page break.");
		}
		// no content on the page yet, so no need to break, otherwise, it will
		// become an infinite loop
		if (elementYPos <= pageHeaderHeight)
			return;

		// write the page footer
		if (writePageFooter)
		{
			writeSection(report.getPageFooter(), fTable, false);
		}

		// increment page count
		currentPageNumber++;

		pagebreaks++;
		// reset row number to zero on each page break
		// rowCount is the row counter among the same page, not on the whole
		// report

		rowCount = 0;

		if (checkFitGroupOnPage)
		{
			// a hack, if it is to check fitting group on one page, then throw
			// an exception to stop writing the sub report.
			throw new Exception("stop writing because of fit group on page");
		}
		// Wakes the waiting thread and blocks until it notifies back; an interrupt is ignored and
		// writing resumes as if notified.
		synchronized (LOCK)
		{
			LOCK.notify();
			try
			{
				LOCK.wait();
			} catch (InterruptedException e)
			{
			}
		}

		// The new page starts at the left edge with section color, page header and repeat sections
		// redrawn.
		elementXPos = 0;
		writeSectionColor();
			
		if (writePageFooter)
			writeSection(report.getPageHeader(), hTable);
		
		
		writeRepeatSection(section);	
		pageBodyTopY = elementYPos;
	}

	protected int getTemplateIndex(int x)
	{
		// Example: pageWidth 12240, x 13000, shift 0 and templateIndex 0 give floor(13000.001 /
		// 12240) = 1; if templates has one slot, the out-of-range result becomes 0.
		int index = (int) Math.floor((x + shift + 0.001) / pageWidth)
				- templateIndex;
		if (index <= 0 || index >= templates.length)
			index = 0;

		return index;
	}

	protected void sectionBreak(int x, int requiredWidth)
	{
		// Moves an element to the next page column when it would straddle a boundary. Example:
		// pageWidth 12240, position 12000 and requiredWidth 500 give ceilings 2 and 1, so temp is
		// 240 and elementXPos grows by 240.
		if (Math.ceil((double) (x + elementXPos + offsetX + requiredWidth) / pageWidth) != Math
				.ceil((double) (x + elementXPos + offsetX) / pageWidth)
				&& (x + elementXPos + offsetX) % pageWidth != 0)
		{
			int temp = pageWidth - (x + elementXPos + offsetX) % pageWidth;
			elementXPos += temp;		
			if (Math.floor((x + elementXPos + offsetX) / pageWidth) == templateIndex + 1)
				shift = temp;
			else
				shift += temp;
		}
		// currentSection is the 1-based page column holding the current position.
		currentSection = (int) Math.floor((offsetX + x + elementXPos)
				/ pageWidth) + 1;
	}

	protected int getX(ReportElement elt)
	{
		return toTwips(elt.getX()) + elementXPos + offsetX;
	}

	protected int getAbsoluteX(int pageX, int contentByteIndex)
	{
		// Subtracts the start of the given template's page column; indexes outside the local
		// templates fall back to the position modulo pageWidth.
		if (contentByteIndex >= 0 && contentByteIndex < templates.length)
			return pageX - pageWidth * (contentByteIndex + templateIndex)
					+ leftMargin;
		return pageX % pageWidth + leftMargin;
	}

	// write the rtf code for ReportData elements: Field, Label..
	protected void writeTableDataElement(ReportElement elt,
			ReportTable table, ReportTableElement panel) throws Exception,
			IOException, MalformedURLException
	{
		// Elements whose right edge passes reportWidth are dropped, clipping the sub-report
		// horizontally.
		if ((toTwips(elt.getX()) + toTwips(elt.getWidth())) > reportWidth)
		{
			return;
		}

		super.writeTableDataElement(elt, table, panel);

	}

	protected void writeSectionBgColor(ReportElement section)
			throws Exception
	{
		if (section.getBgColor() == null || checkFitGroupOnPage)
			return;
		ByteArrayOutputStream[] temp_templates = templates;
		ByteArrayOutputStream writer;
		// minX is the offset inside the first page column. Each frame uses RTF \absw and \absh for
		// size, \phpg and \pvpg for page-relative placement, and \shading10000 for full shading in
		// the \cfpat color.
		int minX = (offsetX + elementXPos) % pageWidth;
		int availableWidth = pageWidth - minX;
		int maxX = availableWidth > reportWidth ? reportWidth + minX
				: pageWidth;
		writer = temp_templates[0];
		writer.write(new StringBuffer(200).append("\\absw").append(maxX)
				.append("\\absh").append(toTwips(section.getHeight()))
				.append("\\phpg").append("\\posx").append(leftMargin).append(
						"\\pvpg").append("\\posy").append(
						getAbsoluteY(elementYPos) - 1).append("\\shading10000")
				.append("\\cfpat").append(getColorIndex(section.getBgColor()))
				.append("\\f0").append("\\fs2").append("\\par\\pard\n")
				.toString().getBytes());
		// count is the number of page columns spanned: middle columns get full-width frames and
		// the last gets the remainder. Example: offsetX 10000, reportWidth 5000, shift 0,
		// pageWidth 12240 and templateIndex 0 give count 2 and a last width of 2760.
		int count = (int) Math
				.ceil((double) (offsetX + reportWidth + shift) / pageWidth)
				- templateIndex;
		for (int i = 1; i < count - 1; i++)
		{
			writer = temp_templates[i];
			writer.write(new StringBuffer(200).append("\\absw").append(
					pageWidth).append("\\absh").append(
					toTwips(section.getHeight())).append("\\phpg").append(
					"\\posx").append(leftMargin).append("\\pvpg").append(
					"\\posy").append(getAbsoluteY(elementYPos) - 1).append(
					"\\shading10000").append("\\cfpat").append(
					getColorIndex(section.getBgColor())).append("\\f0")
					.append("\\fs2").append("\\par\\pard\n").toString()
					.getBytes());
		}
		maxX = (offsetX + reportWidth + shift) % pageWidth;
		if (count > 1)
		{
			writer = temp_templates[count - 1];
			writer.write(new StringBuffer(200).append("\\absw").append(maxX)
					.append("\\absh").append(
							toTwips(section.getHeight())).append("\\phpg")
					.append("\\posx").append(leftMargin).append("\\pvpg")
					.append("\\posy").append(
							getAbsoluteY(elementYPos) - 1).append(
							"\\shading10000").append("\\cfpat").append(
							getColorIndex(section.getBgColor())).append(
							"\\f0").append("\\fs2").append("\\par\\pard\n")
					.toString().getBytes());
		}
	}

	protected int writeRemainingSubReports(Vector remainingSubReports,
			Vector oneTime, Vector oneTimeY, ReportSection section,
			ReportTable tbl, ReportElement[] relts, int[] shifts)
			throws Exception
	{
		int bottomYOfSection = 0;
		while ((remainingSubReports != null && remainingSubReports.size() > 0)
				|| (oneTime != null && oneTime.size() > 0))
		{
			// Each pass moves down 20 twips. A new page starts when there are no one-time elements
			// or the position reaches the bottom margin.
			elementYPos += 20;
			if (oneTime == null || elementYPos + bottomMargin >= pageHeight)
			{
				pageBreak(section);
			}
			bottomYOfSection = writeVisibleOneTimeElements(oneTime, oneTimeY,
					remainingSubReports, tbl, relts, shifts);
		}
		return bottomYOfSection;
	}

	void setParentSection(ReportSection parentSection, int myPageHeight)
	{
		this.parentSection = parentSection;
		if (parentSection == null) // ReportHeader/ReportFooter, no section
			return;
		// Subtracts the part of the section that fits on the current page. Example: height 6000,
		// topMargin 1440, myPageHeight 10000 and pageTopY 8000 give 6000 - 3440 = 2560.
		remainingSectionHeight = RTFReport.toTwips(parentSection.getHeight())
				- (topMargin + myPageHeight - pageTopY);
		this.myPageHeight = myPageHeight;
	}

	void writeSectionColor() throws Exception
	{
		// sub report header/footer section background color
		if (parentSection == null) // no parent section
			return;
		// Paints at most one page of the remaining height per call.
		int writeHeight = remainingSectionHeight;
		if (writeHeight > myPageHeight)
		{
			writeHeight = myPageHeight;
			remainingSectionHeight -= myPageHeight;
		} else
		{
			remainingSectionHeight = 0;
		}
		if (writeHeight > 0)
		{
			// let parent.writeSectionBgColor do the work
			double d = parentSection.getHeight();
			// The height is swapped in temporarily so the parent paints only this slice, then
			// restored.
			parentSection.setHeight(RTFReport.toInch(writeHeight + topMargin));
			parent.writeSectionBgColor(parentSection);
			parentSection.setHeight(d);
		}
	}
}
