package sellerio.reportdesigner.report;

import java.util.Vector;

import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTableElement;
import sellerio.reportdesigner.util.Dimension2D;

/**
 * Lays a sub report out inside its parent's page, sharing the parent's page counters, fonts, image
 * map and holding sections, and tracks horizontal page crossings through offsetX, old_offsetX and
 * shift.
 */
public class SubReportUI extends ReportUI
{
	private double offsetX = 0;
	private double old_offsetX = 0; //variable used to store the starting value of offsetX
	protected double offsetY = 0;

	//added for multiplepage handling of subreport
	protected boolean multiPage = false;

	//holds the treeStructure created in the parent
	protected Vector parentTreeStructure = null;


	private double footerHeight = 0;

	//added to store the holding sections and tables of the parent
	//for use during page breaks
	protected Vector parentSectionList = null;
	protected Vector parentTableList = null;
	private double reportWidth;
	private double pageWidth;
	public double shift = 0;
	private ReportGraphics rg;
	private double leftX = 0;
	private boolean drawSubReportInPageHeader = false;

	SubReportUI()
	{
	}

	public SubReportUI(Report subreport,double x,double y,double reportWidth, double pHeight, ReportUI reportUI)
			throws Exception
	{
		super(subreport, reportUI.textGraphics, false);

		// A negative height means the sub report may span pages, so it takes the parent's page
		// height and later reserves room for its own page footer.
		if (pHeight < 0) //check if single or multiple page handling needs to be carried out
		{
			this.pageHeight = reportUI.pageHeight;
			multiPage = true;
		}
		else
			this.pageHeight = pHeight;

		//take the page width from the parent report
		if (reportUI.pageSize != null)
			pageWidth = reportUI.pageSize.getWidth();
		else
			pageWidth = reportUI.report.getActualPageWidth();

		// init() may change pageSize, so the original height is restored after it.
		double orgPageHeight = pageHeight;

		pageSize = new Dimension2D(pageWidth,pageHeight);

		if (!(this instanceof RTFUI))	// RTFUI skips the base class init here
		{
			this.maxX = x;
			this.curX = 0;
			this.curY = y;
			init();

			pageSize = new Dimension2D(pageSize.getWidth(),orgPageHeight);
		}

		this.totalPages = reportUI.totalPages;
		this.totalSections = reportUI.totalSections;
		this.page = reportUI.page;
		this.section = reportUI.section;
		designMode = reportUI.designMode;
		enableImageMap = reportUI.enableImageMap;
		imageMap = reportUI.imageMap;

		// added to keep track of the parent holding sections and tables
		this.parentSectionList = reportUI.sectionList;
		this.parentTableList = reportUI.tableList;

		//keep the treeStructure that was formed in the parent
		this.parentTreeStructure = reportUI.treeStructure;

		this.pixelPerInch = reportUI.pixelPerInch;

		this.fontTable = reportUI.getFontTable();

		this.reportWidth = reportWidth;

		// Width left on the current horizontal page. With pageWidth 8 and x 10, the start falls 2
		// into the second page, leaving 6; a negative or wider reportWidth is clipped to that.
		double availableWidth = pageWidth - curX - (x % pageWidth);
		if (reportWidth < 0 || availableWidth < reportWidth)
			leftX = availableWidth;
		else
			leftX = reportWidth;

		// Reset after init() so drawing starts at the placement point, and both offsets keep that
		// start for later page-crossing checks.
		this.maxX = x;
		this.curX = x;
		this.curY = y;
		this.offsetX = curX;
		this.old_offsetX = curX;
		this.offsetY = curY;

		initRepeatSection();
	}

	public void draw(ReportGraphics rGraphics) throws Exception
	{
		rg = rGraphics;
		if (rg.pageW > pageWidth)
			rg.pageW = pageWidth;
		report.formatTable();
		int checkBreakForPageFooter = 1;

		if(multiPage)
		{
			// On multi-page runs the footer height is measured first so getDrawablePageHeight can
			// leave room for it.
			checkBreakForPageFooter = -1;
			ReportTable tbl = report.getReportTables().elementAt(0);
			footerHeight = report.getPageFooter().hasNoDrawableData()?
					0 : resizeSection(rGraphics, report.getPageFooter(), tbl, treeStructure).getHeight();
		}

		drawReport(rGraphics,checkBreakForPageFooter);
	}

	void drawTable(ReportGraphics g, ReportTableElement tbl)
	{
		if (g != null && tbl.getBgColor() != null)
		{
			g.setColor(tbl.getBgColor());

			if (rg != null)
				rg.pageW = (old_offsetX % pageWidth) + leftX;
			g.fillRect(old_offsetX, curY, leftX, tbl.getHeight());

			// Number of horizontal pages the report touches: start 6, width 10 and shift 0 on
			// pageWidth 8 gives ceil(16/8) = 2.
			int count = (int) Math.ceil((old_offsetX + reportWidth + shift) / pageWidth);

			if (count > 1 && rg != null)
				rg.pageW = pageWidth;
			int i = 0;
			// Fills every whole middle page; the first and last partial pages are filled outside
			// the loop.
			for (i = ((int) Math.floor(old_offsetX / pageWidth)) + 1; i < count - 1; i++)
			{
				g.fillRect(i * pageWidth, curY, pageWidth, tbl.getHeight());
			}
			if (count > 1)
				g.fillRect(i * pageWidth, curY, (old_offsetX + reportWidth + shift) % pageWidth, tbl.getHeight());
		}
	}


	void setColumnWrap()
	{
		super.setColumnWrap(pageWidth);
	}

	public void initCurrentPosition()
	{

	}

	protected void sectionBreak(double x, double requiredWidth)
	{
		if(isDesignMode())
			return;
		// Only moves when the item would cross a page edge and does not already start on one.
		if (Math.ceil((x + curX + requiredWidth) / pageWidth) != Math.ceil((x + curX) / pageWidth) &&
				((x + curX) % pageWidth) != 0.0
				)
		{
			double temp = pageWidth - ((x + curX) % pageWidth);
			// Skips the move when it would push the item past the report's right edge, including
			// earlier shifts.
			if (reportWidth > 0 && x + curX + temp + requiredWidth > old_offsetX + reportWidth + shift)
				return;
			incCurX(temp);
			// shift restarts on the first move from the start page and adds up after that.
			if (offsetX == old_offsetX)
				shift = temp;
			else
				shift = shift + temp;
		}
		if (x + requiredWidth + curX > maxX)
			maxX = x + requiredWidth + curX;
		setPageW(x);
	}

	protected void setPageW(double x)
	{
		// Clip width depends on which horizontal page x lies on: the first page uses the start
		// remainder plus leftX, the last page uses the leftover width, and middle pages use the
		// full page.
		if (Math.floor((x + curX) / pageWidth) == Math.floor((old_offsetX + shift) / pageWidth))
		{
			offsetX = old_offsetX;
			if (rg != null)
				rg.pageW = (offsetX % pageWidth) + leftX;
		}
		else if (Math.floor((x + curX) / pageWidth) == Math.floor((reportWidth + old_offsetX + shift) / pageWidth))
		{
			// Width left over on the last page: reportWidth minus leftX plus shift, modulo
			// pageWidth.
			double d = reportWidth - leftX + shift - pageWidth * Math.floor((reportWidth - leftX + shift) / pageWidth);
			offsetX = pageWidth * Math.floor((x + curX) / pageWidth);
			if (rg != null)
				rg.pageW = d;
		}
		else
		{
			offsetX = pageWidth * Math.floor((x + curX) / pageWidth);
			if (rg != null)
				rg.pageW = pageWidth;
		}
	}


	protected double getPageCurY()
	{
		// Multi-page mode measures from the top of the current page; otherwise from the sub
		// report's start.
		if (multiPage)
			return curY % pageSize.getHeight();

		return curY - offsetY;
	}


	protected double getDrawablePageHeight()
	{
		if (multiPage)
		{
			double pHeight = pageSize.getHeight() - footerHeight;
			// Kept above zero so that a footer as tall as the page still leaves a positive height.
			if (pHeight <= 0)
				pHeight = .001;
			return pHeight;
		}

		return pageSize.getHeight();
	}

	protected void setPrintOnNewPage(ReportGraphics g, ReportSection section) throws Exception
	{
		setPrintOnNewPage(g, section, true);
	}

	//moves to a new page, drawing the page footer, the parent repeat sections,
	//the page header and the repeat sections as needed
	protected void setPrintOnNewPage(ReportGraphics g, ReportSection section, boolean performRoundingCheck) throws Exception
	{
		double tmp = getPageCurY();
		// Does nothing when already at a page edge, within .001, so no blank page is added.
		if (!(tmp > pageSize.getHeight() - .001) && !(tmp < .001))
		{
			boolean firstPage = false;

			// curY still equal to offsetY means nothing has been drawn yet, so there is no footer
			// and no page header.
			if(curY != offsetY)			// draw the page footer unless on the very first page
			{
				//pass a table of the sub report, not the main report
				drawSection(g, report.getPageFooter(), report.getReportTables().elementAt(0), false);
			}
			else
				//first page
				firstPage = true;


			// Moves curY on to the top of the next page.
			tmp = curY % pageSize.getHeight();
			if (tmp <= pageSize.getHeight() - .001 && tmp >= .001)
				incCurY(pageSize.getHeight() - tmp);


			//draw parent repeat sections

			if (parentSectionList != null && parentSectionList.size() > 0)
			{
				drawParentRepeatSection(g, section);
			}

			// Skipped while drawn inside a page header, so headers do not nest.
			if (!firstPage && !drawSubReportInPageHeader)
			{
				drawSection(g, report.getPageHeader(), report.getReportTables().elementAt(0),
						true);
			}

			rowCount = 0;

			if (sectionList != null && sectionList.size() > 0)
				drawRepeatSection(g, section);

		}
	}


	boolean isDrawingSubReportInPageHeader()
	{
		return drawSubReportInPageHeader;
	}

	void setDrawingSubReportInPageHeader(boolean b)
	{
		drawSubReportInPageHeader = b;
	}


	//handles the sections in the parent holding the subreport,
	//up to the given section
	protected void drawParentRepeatSection(ReportGraphics g, ReportSection section) throws Exception
	{
		if (parentSectionList != null)
		{
			for (int i = 0; i < parentSectionList.size(); i++)
			{
				// Only the holding sections above the given one are repeated.
				if (parentSectionList.elementAt(i) == section)
					break;

				incrementYForSection(g, (ReportSection)parentSectionList.elementAt(i), (ReportTable)
						parentTableList.elementAt(i));

			}
		}
	}

	//draws the section and its subsections when drawing to a page buffer,
	//otherwise only increments the y value
	private void incrementYForSection(ReportGraphics g, ReportSection sec, ReportTable tbl) throws Exception
	{
		ReportSection section = sec;

		if (section == null || !(section.isVisible()))
		{
			return;
		}
		if (section.isPrintOnNewPage())
		{
			setPrintOnNewPage(g, section);
		}

		//draw body
		if (section.getData() == null || section.hasNoDrawableData(parentTreeStructure))
			return;

		ReportSection resizedSection = null;
		//for parent treeStructure,throw away sections that do not contain any data
		resizedSection = resizeSection(g, section, tbl, parentTreeStructure);

		pageBreak(g, resizedSection.getHeight(), section);


		// Draws only into a page buffer and not in RTFUI; otherwise it just reserves the height.
		if (g instanceof PageBufferGraphics && !(this instanceof RTFUI))
		{
			drawSection(g, resizedSection, tbl, true);
		}
		else
		{
			incCurY(resizedSection.getHeight());
		}


		for (int i = 0; i < sec.getSectionCount(); i++)
		{
			section = sec.getSection(i);

			// A hidden or null subsection stops the remaining subsections, and so does one with no
			// data.
			if (section == null || !(section.isVisible()))
			{
				return;
			}

			if (section.isPrintOnNewPage())
			{
				setPrintOnNewPage(g, section);
			}

			//draw body
			if (section.getData() == null || section.hasNoDrawableData(parentTreeStructure))
				break;

			resizedSection = null;
			//for parent treeStructure,throw away sections that do not contain any data
			resizedSection = resizeSection(g, section, tbl, parentTreeStructure);

			pageBreak(g, resizedSection.getHeight(), section);


			if (g instanceof PageBufferGraphics && !(this instanceof RTFUI))
			{
				drawSection(g, resizedSection, tbl, true);
			}
			else
			{
				incCurY(resizedSection.getHeight());
			}
		}

	}


}
