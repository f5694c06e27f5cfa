/*
 * Lays out a table of contents as one row per bookmark, starting at a given x/y and drawing
 * through a ReportGraphics. For each entry, draw measures the indent, numbering and page-number
 * widths, derives the room left for the title, and asks the TableOfContents for the row height.
 * Each row then advances curX across the indent, numbering, title, optional spacer and page
 * number, and resets curX before moving curY down. The private helpers rely on the rg, curX, curY
 * and entryHeight fields that draw sets.
 */
package sellerio.reportdesigner.report;

import java.awt.Color;

import sellerio.reportdesigner.ReportElements.Bookmark;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.TableOfContents;

public class TableOfContentsUI extends ReportUI
{
	TableOfContents toc;
	
	double offsetX = 0;
	double offsetY = 0;
	
	double width;
	double height;
	
	ReportGraphics rg;
	ReportUI reportUI;
	
	
	//those values are stored locally instead of in toc
	double entryHeight; 
	double lineSpace = 0;
	double miniSpacer = 0.2;
	
	public TableOfContentsUI(TableOfContents toc,
				double x,double y,
				double w, double h,
				ReportUI reportUI)
	{
		this.toc = toc;
		this.offsetX = x;
		this.offsetY = y;
		this.width = w;
		this.height = h;
		this.reportUI = reportUI;
		this.pageSize = reportUI.pageSize;
	}
	
	
	/**
	 * 
	 * @param rg
	 * @return the new Y position
	 *   
	 */
	public double draw(ReportGraphics rg) throws Exception
	{
		this.rg = rg;
		this.curX = offsetX;
		this.curY = offsetY;
		
		
		for (int i=0; i<toc.getBookmarks().size();i++)
		{
			Bookmark entry = toc.getBookmarks().elementAt(i);
			
			//calculate the various width of different portion of the text
			double indentWidth = toc.getIndentInInches(entry, rg);
			
			ReportCell numberingElt = toc.getFormattedNumbering(entry, rg);
			// 0.1 is the same width drawNumbering returns for a bullet, so the title width matches
			// what the row advances when no numbering cell exists.
			double numberingWidth = 0.1;
			if (numberingElt != null)
				numberingWidth = numberingElt.getWidth();
			
			ReportCell pageNumberElt = toc.getFormattedPageNumber(entry, rg);
			double pageNumberWidth = pageNumberElt.getWidth();
			
			// The numbering width is subtracted even when numbering is hidden. For example, a
			// width of 6 minus indent 0.5, numbering 0.3, spacer 0.2 and page number 0.4 leaves
			// 4.6 for the title.
			double maxTitleWidth = width - indentWidth - numberingWidth - miniSpacer - pageNumberWidth;
			
			entryHeight = toc.getEntryHeight(entry, maxTitleWidth, rg);
			
			// A height of -1 means no limit; otherwise the first row that would cross
			// offsetY+height ends the loop, and the remaining bookmarks are not drawn.
			if (height != -1 && curY+entryHeight > offsetY+height)
				break;
			
			// The row height is passed to pageBreak before anything is filled, so the background
			// and cells use whatever curY it leaves.
			pageBreak(rg, entryHeight, null);
			
			if (toc.getBgColor() != null)
				rg.fillRect(curX, curY, toc.getWidth(), entryHeight, toc.getBgColor());
			
			//indentation
			curX += indentWidth;
			
			//numbering
			if (toc.isShowNumbering())
			{
				rg.setColor(toc.getFontColor(entry.getLevel()));
				curX += drawNumbering(numberingElt, toc.getFontColor(entry.getLevel()));
			}			
			
			//title
			curX += drawTitle(toc.getFormattedTitle(entry, maxTitleWidth, rg));
			
			//page number
			if (toc.isShowPageNumber())
			{
				//spacer
				if (toc.isShowSpacer())
				{
					// The spacer fills the gap from the title's end up to where the page number
					// must start, so the page number ends at offsetX plus the toc width.
					double spacerWidth = offsetX+ toc.getWidth() - curX - pageNumberWidth;
					curX +=	drawSpacer(toc.getSpacer(spacerWidth, entryHeight, entry, rg));
				}
			
				drawPageNumber(pageNumberElt);
			}
			
			curX = offsetX;
			curY += entryHeight + lineSpace;
		}
		return curY;
	}
	
	private double drawNumbering(ReportCell cell, Color color) throws Exception
	{
		if (cell != null)
		{
			rg.drawCell(toc.getReport(), 
					toc.getReport().getReportTables().elementAt(0), 
					null,
					cell, 
					curX,curY);	
			return cell.getWidth();
		}
		
		rg.drawBullet(curX, curY+entryHeight/3, color);
		return 0.1;
	}
	
	
	private double drawTitle(ReportCell cell) throws Exception
	{
		rg.drawCell(toc.getReport(), 
					toc.getReport().getReportTables().elementAt(0), 
					null,
					cell, 
					curX,curY);	
		return cell.getWidth();
	}
	
	

	/*
	 * supports several rows in toc
	 */	
	
	private double drawSpacer(ReportCell cell) throws Exception
	{
		rg.drawCell(toc.getReport(), 
				toc.getReport().getReportTables().elementAt(0), 
					null,
					cell, 
					curX, curY + cell.getY());	
		
		return cell.getWidth();
	}
	
	private void drawPageNumber(ReportCell cell) throws Exception
	{
		// Stretching the page number cell to the full row height keeps it aligned with the rest of
		// the row.
		cell.setHeight(entryHeight);
		rg.drawCell(toc.getReport(), 
			toc.getReport().getReportTables().elementAt(0),
			null,
			cell,
			curX,curY);
	}
	
}
