package sellerio.reportdesigner.report;

import java.awt.Color;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ColumnWrap;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportRTFObject;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.ReportElements.TableOfContents;

public class DHTMLReport {
	private static final Logger LOGGER = Logger.getLogger(DHTMLReport.class.getName());
	protected double leftMargin;
	protected double topMargin;
	protected double pageHeight=0;
	protected double pageHeaderHeight=0;
	protected double elementXPos=0, elementYPos=0;
	protected Report report;
	protected int currentPageNumber=1;
	protected int totalPageNumber=1;
	protected Writer out;
	protected boolean checkVisibility = false;
	protected int columnWrapCount = 0;
	protected int columnWrapInitialRow = 0;
	protected int columnWrapDisplayRow = 0;
	protected int lastDrawCol = 0;
	protected double columnWrapWidth=0;
	protected boolean doColumnWrap = false;

	protected boolean skipCell(ReportElement cell) {
		// ColumnWrap markers are never drawn. With column wrap on, any cell extending past
		// columnWrapWidth is dropped, e.g. x 2.5 with width 1 exceeds 3.
		if (cell instanceof ColumnWrap)
			return true;
		if (!doColumnWrap)
			return false;
		if (cell.getX()+cell.getWidth() > columnWrapWidth)
			return true;
		return false;
	}

	/**
	 * wrapInfo holds the current wrap column index, the y where wrap columns start, and the lowest
	 * y reached before jumping back.
	 */
	double wrapInfo[];
	double curMaxY;
	int rowCount;
	int totalRowCount;
	protected ReportUI reportUI = null;
	protected ReportGraphics reportGraphics = null;
	protected boolean checkTotalPageNumber = false;
	protected Vector<Integer> treeStructure = null;
	protected int pagebreaks = 0;
	protected boolean checkFitGroupOnPage = false;
	protected boolean resetPageNumber = false;
	protected int currentPage = 1;
	protected Hashtable<String, Integer> sectionTotalPagesTable = null;
	protected String treeCopy = "";
	protected int savedStartPage = 1;
	protected Vector<Integer> sectionTotalPages = null;
	protected Vector<Integer> sectionStartPage = null;
	boolean isWriteRepeatSection = false;
	boolean forcePageBreak = false;
	boolean printOnNewPageForToc = false;
	boolean skipFirstValueForToc = false;
	int pageBreakRowCount = 0;

	protected void pageBreak(ReportSection section) throws Exception {
		pageBreak(section, false);
	}

	protected void pageBreak(ReportSection section, boolean isToc) throws Exception {
		if (checkVisibility) {
			// just check if any page break happens in order to catch jump to next page case
			// this is for subreport, which will be redrawn in the parent report
			throw new Exception("Subreport page break.");
		}
		// Nothing is below the page header yet, so breaking would only add an empty page.
		if(elementYPos<=pageHeaderHeight)
			return;
			
		if( !(report.isExportToMultiPages() || report.isExportToSingleWPagination()) ) {
			out.flush();
		}else{
			if (doColumnWrap && wrapInfo != null) {
				// With column wrap, a break first moves to the top of the next wrap column. It
				// becomes a real page break only when all columns are used or nothing was drawn
				// since the wrap top.
				if (columnWrapCount>0 && !(wrapInfo[0] >= columnWrapCount) && elementYPos != wrapInfo[1]) {
					wrapInfo[2] = elementYPos;
					elementYPos = wrapInfo[1];
					wrapInfo[0]++;
					pageBreakRowCount = 0;
				}
				else {
					pageBreak2(section, isToc);
					wrapInfo[0] = 0;
					wrapInfo[1] = elementYPos;
				}
			} else {
				pageBreak2(section, isToc);
			}
			
		}
	}

	private void pageBreak2(ReportSection section, boolean isToc) throws Exception {
		if (report.isExportToSingleWPagination()) {
			// In single-page-with-pagination output, elementYPos runs over the whole document. pos
			// is the top of the current page, e.g. page height 11, browser margin 0.5 and page 3
			// give 10.5 * 2 = 21.
			double pos=(report.getPageHeight()-getBrowserMargin())*(currentPageNumber-1);
			if (elementYPos <= pos+ pageHeaderHeight) {
				return;
			}
			if (section != null) {
				// No break while the section still fits on this page unless a print-on-new-page
				// section forces one. Without a section, a 0.3 margin is allowed.
				if (elementYPos + section.getHeight() < pos+pageHeight && !forcePageBreak)
					return;
			}
			else if (elementYPos+0.3 < pos+pageHeight && !forcePageBreak)
				return;
		}
		if (report.isExportToMultiPages()) {
			closeCurrentFileOutput();
			// currentPageNumber counts pages absolutely. currentPage restarts at 1 for sections
			// that reset page numbering, and savedStartPage keeps the absolute page where that
			// happened.
			currentPageNumber++;
			currentPage++;
			if (section != null && section.isResetPageNumber()) {
				currentPage = 1;
				savedStartPage = currentPageNumber;
			}
			startNewFileOutput();
			if (!isToc)
				writeRepeatSection(section);
			pagebreaks++;
			pageBreakRowCount = 0;
		}
		else if (report.isExportToSingleWPagination()) {
			endPage();
			currentPageNumber++;
			currentPage++;
			if (section != null && section.isResetPageNumber()) {
				currentPage = 1;
				savedStartPage = currentPageNumber;
			}
			startNewPage();
			if (!isToc)
				writeRepeatSection(section);
			pagebreaks++;
			pageBreakRowCount = 0;
		}
	}

	private void pageBreak(double requireHeight, ReportSection section) throws Exception {
		double remain = pageHeight-elementYPos;
		if (report.isExportToSingleWPagination()) {
			// remain must be measured against the current page's bottom, because elementYPos is
			// absolute in this mode.
			remain += (report.getPageHeight()-getBrowserMargin())*(currentPageNumber-1);
		}
		if (remain >= requireHeight)
			return;
		pageBreak(section);
	}

	protected void pageBreak(double requiredHeight, int rowIndex) throws Exception {
		if (!(report.isExportToMultiPages() || report.isExportToSingleWPagination())
			&& !checkVisibility) {
			if (columnWrapCount > 0) {
				if (columnWrapDisplayRow == 0)
					columnWrapDisplayRow = (int)Math.ceil ((double)totalRowCount / (columnWrapCount+1));
				// Rows are spread evenly over the wrap columns, e.g. 10 rows and columnWrapCount 2
				// give 4 rows per column, so row 5 computes floor(4/4) = 1 and moves to wrap
				// column 1.
				if ((int)Math.floor((double)(rowCount-1) / columnWrapDisplayRow) > wrapInfo[0]) {
					wrapInfo[2] = elementYPos;
					elementYPos = wrapInfo[1];
					wrapInfo[0]++;
					pageBreakRowCount = 0;
				}
			}
			out.flush();
			return;
		}
		double remain = pageHeight-elementYPos;
		if (report.isExportToSingleWPagination()) {
			remain += (report.getPageHeight()-getBrowserMargin())*(currentPageNumber-1);
		}
		if (remain >= requiredHeight)
			return;
		if (wrapInfo != null) {
			// A real page break happens only when every wrap column on this page is used or
			// nothing has been drawn since the wrap top. The next page then restarts at column 0,
			// and its first row index is moved past the rows already placed.
			if (wrapInfo[0] >= columnWrapCount || elementYPos == wrapInfo[1]) {
				pageBreak(null);
				wrapInfo[0] = 0;
				wrapInfo[1] = elementYPos;
				wrapInfo[2] = elementYPos;
				columnWrapInitialRow = columnWrapDisplayRow + columnWrapInitialRow;
				columnWrapDisplayRow = 0;
				return;
			}
			// Otherwise jump back to the wrap top and continue in the next column, remembering how
			// far down the previous column reached.
			wrapInfo[2] = elementYPos;
			elementYPos = wrapInfo[1];
			if (columnWrapDisplayRow == 0)
				columnWrapDisplayRow = rowIndex - columnWrapInitialRow * (columnWrapCount+1);
			wrapInfo[0]++;
			pageBreakRowCount = 0;
		}
	}

	protected double writeSection(ReportSection orgSection, ReportTable tbl)
		throws Exception {
		return writeSection(orgSection, tbl, true);
	}

	protected double writeSection(ReportSection section, ReportTable tbl,
								  boolean checkPageBreak) throws Exception {
		return writeSection(section, tbl, checkPageBreak, 0, 1);
	}

	boolean titleAdjusted = false;
	protected boolean isSliderFeature = true;

	private double writeSection(ReportSection section, ReportTable tbl,
		boolean checkPageBreak, int level, int levelCount) throws Exception {
		if (!titleAdjusted)
			titleAdjusted = reportUI.adjustReportTitle(reportUI.getReportGraphics(), report.getReportHeader());
		Writer backupOut = out;
		try {
			double backupElementYPos = elementYPos;
			double initYPos=0;
			// Slider sections are rendered into a buffer with y starting at minus the top margin,
			// so their contents are positioned relative to the wrapping div. Afterwards the outer
			// elementYPos is advanced by the height consumed.
			boolean enableSliderFeature = isSliderFeature && (section.getCustomID().startsWith("SLIDER_") ||
				report.getPageHeader() == section || report.getPageFooter() == section ||
				report.getReportHeader() == section || report.getReportFooter() == section);
			if (enableSliderFeature) {
				out = new StringWriter();
				elementYPos = 0 - topMargin - report.getDHTMLTopMargin();
				initYPos = elementYPos;
			}
			Color bgColor = null;
			boolean printOnNewPage=false, visible=false, resetPageNumber = false;
			// The script may change these section properties for this instance only. They are
			// saved here and restored after drawing, so the next use starts from the design
			// values.
			if (section.getScriptObj() != null) {
				bgColor = section.getBgColor();
				printOnNewPage = section.isPrintOnNewPage();
				visible = section.isVisible();
				resetPageNumber = section.isResetPageNumber();
				section.getScriptObj().applyScript(tbl, currentPageNumber, 1, totalPageNumber, 1, report, section);
			}
			double height = writeSectionHelper(section, tbl, checkPageBreak, level, levelCount);
			for (int i = 0; i < section.getSectionCount(); i++) {
				ReportSection child = section.getSection(i);
				child.setRepeatOnEveryPage(section.isRepeatOnEveryPage());
				height += writeSection(child, tbl, checkPageBreak);
			}
			if (section.getScriptObj() != null) {
				section.setBgColor(bgColor);
				section.setPrintOnNewPage(printOnNewPage);
				section.setVisible(visible);
				section.setResetPageNumber(resetPageNumber);
			}
			String sectionStr = out.toString();
			if (enableSliderFeature) {
				elementYPos = backupElementYPos + (elementYPos - initYPos);
				out = backupOut;
				if (sectionStr.length() > 0 && containElt(sectionStr)) {
					out.write("\n<div id=\"" + section.getCustomID() + "\" style=\"position:relative; height: "+
						QbUtil.toPixel_export(height) + "px\">\n");
					out.write(sectionStr);
					out.write(writeCloseDivTag());
				}
				
				out.flush();
			}
			return height;
		} catch (Exception ex) {
			// restore the output
			LOGGER.log(Level.FINEST, "Error writing report section", ex);
			// out may still be the slider buffer, so the real writer is restored before
			// rethrowing.
			out = backupOut;
			out.flush();
			throw ex;
		}
	}

	private boolean containElt(String str) {
		int fromIndex = 0;
		int count = 0;
		String tmp = str.toLowerCase();
		// Returns true only if the buffer holds a closing div other than the single slider icon
		// div, so a section that drew nothing but its arrow gets no wrapper. The text is
		// lowercased so "ICON_" matches "icon_".
		while ((fromIndex = tmp.indexOf("/div", fromIndex)+1) > 0) {
			count++;
			if (count > 1)
				return true;
			if (tmp.indexOf("div id=\"icon_") == -1)
				return true;
		}
		return false;
	}

	protected boolean isFirstValue() {
		// True when every group level is at its first value. An empty tree structure counts as
		// first.
		int intArray[] = QbUtil.convertVectorToIntArray(treeStructure);
		for (int i : intArray) {
			if (i != 0)
				return false;
		}
		return true;
	}
	
	private boolean printOnNewPage(ReportSection section) {
		if (section.isSkipFirstValue())
			skipFirstValueForToc = true;
		if (section.isResetPageNumber()) {
			// A new page is skipped for the first value when skip-first-value or
			// skip-first-group-value applies and something is already drawn. Either way the TOC is
			// told about the break.
			if ( !(section.isPrintOnNewPage() && elementYPos > 0 && section.isSkipFirstValue() && isFirstValue())
			   && !(section.isPrintOnNewPage() && elementYPos > 0 && section.isSkipFirstGroupValue() && getCurrentSectionID() == 0)) {
				printOnNewPageForToc = true;
				return true;
			}
		}
		else if ((section.isPrintOnNewPage() && !(section.isSkipFirstValue() && elementYPos > 0 && isFirstValue()))
		 &&!(section.isSkipFirstGroupValue() && elementYPos > 0 && getCurrentSectionID() == 0)) {
			printOnNewPageForToc = true;
			return true;
		}
		return false;
	}

	private double writeSectionHelper(ReportSection orgSection, ReportTable tbl,
		boolean checkPageBreak, int level, int levelCount) throws Exception {
		if (orgSection == null || !orgSection.isVisible())
			return 0;
		
		//get the tree key so that you can create a hash table 
		if (orgSection.isResetPageNumber()) {  //get treeStr
			resetPageNumber = true;
			treeCopy = getTreeStringKey();
			if (sectionTotalPagesTable == null) 
				sectionTotalPagesTable = new Hashtable<String, Integer>();
			if (sectionTotalPages == null) 
				sectionTotalPages = new Vector<Integer>();
			if (sectionStartPage == null) 
				sectionStartPage = new Vector<Integer>();
		}

		if (!isWriteRepeatSection && printOnNewPage(orgSection)) {
			forcePageBreak = true;
			pageBreak(orgSection);
			forcePageBreak = false;
		}
		if (hasNoData(orgSection)) {
			return 0;
		}
	
		boolean doColumnWrap_BAK = doColumnWrap;
		int totalDrawCol = columnWrapCount;
		boolean repeatTableHeader = false;
		// Page and report headers and footers and TOC sections are never column wrapped.
		if (orgSection == report.getPageHeader() || orgSection == report.getPageFooter() ||
		orgSection == report.getReportHeader() || orgSection == report.getReportFooter() ||
		orgSection.getID().startsWith("RPT_HDR") || orgSection.getID().startsWith("RPT_FTR") || orgSection.getTOC() != null) {
			doColumnWrap = false;
			totalDrawCol = 0;
		}
		else {
			// The table header is repeated across every wrap column. On the last page of a
			// paginated export, only the columns drawn last are repeated.
			if (orgSection.getID().equals("TBL0_HDR")) {
				repeatTableHeader = true;
				if ((report.isExportToMultiPages() || report.isExportToSingleWPagination()) && !checkTotalPageNumber && totalPageNumber == currentPageNumber)
					totalDrawCol = lastDrawCol;
			}
			else
				totalDrawCol = 0;
		}

		ReportSection resizedSection = resizeSection(reportGraphics, orgSection, tbl);
	
		if (checkPageBreak) {
			pageBreak(resizedSection.getHeight(), orgSection);
		}

		writeSectionTag(resizedSection);

		// resizeSection may return the design section itself. It is copied before secured columns
		// are removed, so the design is left unchanged.
		if (orgSection == resizedSection) { // copy section
			resizedSection = ReportUI.copySectionForSecuredInvisibleCols(resizedSection, tbl, report.getPreviewSecurityLevel());
		}
		ReportCell cells[] = resizedSection.sortCell(1, true);//sort section cells
		
		cells = (ReportCell[]) ReportUI.takeAwaySecuredInvisibleCols(cells, tbl, report.getPreviewSecurityLevel(), report.getReportType());
		double delta;
		double bottomY = elementYPos + resizedSection.getHeight();
		Vector<ISubReportExport> subReports = new Vector<ISubReportExport>();
		for (int curArea = 0; curArea <= totalDrawCol; curArea++) {
			delta=0;
			if (repeatTableHeader) {
				delta = curArea*columnWrapWidth;
			}
			else {
				if (doColumnWrap && wrapInfo != null) {
					delta = wrapInfo[0] * columnWrapWidth;
				}
			}
			elementXPos = delta;
			boolean drawArrowButtonForSlider = orgSection.getCustomID().startsWith("SLIDER_");
			boolean isHeader = orgSection.getCustomID().startsWith("SLIDER_") && orgSection.getCustomID().indexOf("_HDR_") > 0;
			
			for (ReportCell sectionCell : cells) {
				if(sectionCell instanceof ReportLine || sectionCell instanceof ReportGrid)
					continue;
				if (skipCell(sectionCell))
					continue;
				ReportElement cell = null;
				// in single w pagination, do:
				//   not change sub report cell if current page is not the last page
				if (exportThisPage() || sectionCell.isResizeToFitContent() ||
					(report.isTocEnabled() && !report.getTableOfContentsObject().isUseGroups() &&
						sectionCell.getScript() != null &&
						sectionCell.getScript().toUpperCase().indexOf("BOOKMARK") >= 0) ) {
					cell = tbl.formatCell(sectionCell, getPage(), 1, getTotalPageNumber(), 1, report);
				}
				if (cell == null || !cell.isVisible()) continue;
				if (cell instanceof SubReportObject || cell instanceof ReportRTFObject || cell instanceof TableOfContents) {
					if (resizedSection.isRepeatOnEveryPage() || orgSection==report.getPageHeader() || orgSection==report.getPageFooter())
						((ReportElement) cell).setResizeToFitContent(false);

					// While counting pages or fitting groups, only resize-to-fit objects are
					// rendered, because only they affect the height.
					if (!(!checkTotalPageNumber && !checkFitGroupOnPage) && !((ReportElement) cell).isResizeToFitContent()) continue;

					ISubReportExport dhtmlSub=null;
					if (cell instanceof SubReportObject) {
						dhtmlSub = writeSubReport((SubReportObject) cell, tbl, resizedSection);
						report.setNullDataOption(report.getNullDataOption(), true);
					}
					else if (cell instanceof ReportRTFObject) {
						dhtmlSub = writeRTFObject((ReportRTFObject) cell, tbl, resizedSection);
					}
					else if (cell instanceof TableOfContents) {
						if (report.isTocEnabled())
							dhtmlSub = writeTOCObject((TableOfContents) cell, tbl, resizedSection);
					}
					
					// A finished sub-object that ends below the section stretches the section down
					// to its end.
					if (dhtmlSub != null && dhtmlSub.isFinished()) { // fit on page
						if (dhtmlSub.getY() > bottomY && cell.isResizeToFitContent()) {
							bottomY = dhtmlSub.getY();
							if (cell instanceof ReportRTFObject && dhtmlSub instanceof DHTMLRTFObject)
								resizedSection.setHeight(dhtmlSub.getY() - ((DHTMLRTFObject)dhtmlSub).getStartY() + ((ReportRTFObject)cell).getY());
							else if (cell instanceof TableOfContents && dhtmlSub instanceof DHTMLTOCObject && report.isTocEnabled())
								resizedSection.setHeight(dhtmlSub.getY() - ((DHTMLTOCObject)dhtmlSub).getStartY() + ((TableOfContents)cell).getY());
							else if (cell instanceof SubReportObject && dhtmlSub instanceof DHTMLSubReport) {
								resizedSection.setHeight(dhtmlSub.getY() - ((DHTMLSubReport)dhtmlSub).getStartY() + ((SubReportObject)cell).getY());
							}
						}
					}
					else if (dhtmlSub != null) {
						// add it to subReport which will be drawn to next
						elementYPos += dhtmlSub.getY();
						// Unfinished sub-objects continue on later pages. They are kept newest
						// first and drawn by writeRemainingSubReports.
						subReports.insertElementAt(dhtmlSub, 0); // insert in a reverse order
						resizedSection.setHeight(pageHeight-((DHTMLSubReport)dhtmlSub).getStartY()+cell.getY());
					}
					continue;
				}

				if (drawArrowButtonForSlider && isSliderFeature && orgSection.getCustomID().startsWith("SLIDER_")) {
					drawArrowButtonForSlider = drawArrowButtonForSlider(orgSection, tbl, level, levelCount, isHeader);
				}
				
				// During page-count and fit-group passes nothing is written, except cells whose
				// script contains BOOKMARK, which the group-less TOC needs.
				if ((checkTotalPageNumber || checkFitGroupOnPage) && !(report.isTocEnabled() && !report.getTableOfContentsObject().isUseGroups() &&
						sectionCell.getScript() != null &&
						sectionCell.getScript().toUpperCase().indexOf("BOOKMARK") >= 0) ) {
				}
				else {
					writeTableDataElement(cell, tbl, resizedSection);
				}
			}

			// Lines and grids are written after all other cells. Matching lines and grids are
			// stretched to the table's column width minus their x.
			for (int i=0;i<cells.length;i++) {
				if(!(cells[i] instanceof ReportLine) && !(cells[i] instanceof ReportGrid))
					continue;
				if (skipCell(cells[i]))
					continue;
				if((exportThisPage() || cells[i].isResizeToFitContent()) && cells[i] instanceof ReportLine && !((ReportLine)cells[i]).isVertical()) {
					if( ((ReportLine)cells[i]).isMatchColumnWidths() ) {
						((ReportLine)cells[i]).setWidth(tbl.getColumnWidths()-cells[i].getX());
					}
				}
				if(cells[i] instanceof ReportGrid) {
					if( ((ReportGrid)cells[i]).isMatchColumnWidths() ) {
						((ReportGrid)cells[i]).setWidth(tbl.getColumnWidths()-cells[i].getX());
					}
				}

				if (drawArrowButtonForSlider && isSliderFeature && orgSection.getCustomID().startsWith("SLIDER_")) {
					drawArrowButtonForSlider = drawArrowButtonForSlider(orgSection, tbl, level, levelCount, isHeader);
				}
				
				writeTableDataElement(tbl.formatCell(cells[i],getPage(),1,getTotalPageNumber(), 1, report),tbl, resizedSection);
			}

		}

		writeSectionBgColor(resizedSection);
		doColumnWrap = doColumnWrap_BAK;
		
		// Pending sub-objects decide the next y. Otherwise the next y is the section height or the
		// lowest finished sub-object, whichever is lower on the page.
		if (subReports.size() > 0) {
			// adjust elementYPos with remaining subreports 
			elementYPos = writeRemainingSubReports(subReports,orgSection);
		}
		else {
			elementYPos += resizedSection.getHeight();
			if (bottomY > elementYPos)
				elementYPos = bottomY;
		}
		// curMaxY keeps the lowest point reached in any wrap column, so later content can start
		// below all of them.
		if (doColumnWrap && wrapInfo != null) {
			if (bottomY < wrapInfo[2])
				curMaxY = wrapInfo[2];
			else
				curMaxY = bottomY;
			if (repeatTableHeader)
				wrapInfo[1] = elementYPos;
		}
		elementXPos = 0;
		closeSectionTag();
		return resizedSection.getHeight();
	}

	private boolean drawArrowButtonForSlider(ReportSection orgSection, ReportTable tbl,
		int level, int levelCount, boolean isHeader) throws IOException {
		int size = 15;
		// The arrow is indented 15px per nesting level left of the margin. For example, 100px
		// margin, levelCount 3 and level 1 give 70px.
		int leftPos = QbUtil.toPixel_export(leftMargin) - size * (levelCount - level);
		String symbol = "&#x25BA;";
		// The collapsed symbol is replaced when the level is expanded. Headers and other sections
		// get different expanded symbols.
		if (isExpand(level)) {
			if (isHeader)
				symbol = "&#x25BC;";
			else
				symbol = "&#x25B2;";
		}

		out.write("<div id=\"ICON_" + orgSection.getCustomID() + "\" class=\"links\" "+
			"onclick=\"myToggle(event, '"+tbl.getCustomID()+"', "+isHeader+")\" "+
			"STYLE=\"position:absolute; width:" + size + "px; height:19px; left:" +
			leftPos + "px;\">" + symbol + writeCloseDivTag());
		// Returning false makes callers draw the icon only once per section draw.
		return false;
	}

	protected void writeReportTable(ReportTable tbl) throws Exception {
		writeReportTable(tbl, 0);
	}

	protected void writeReportTable(ReportTable tbl, int level)
		throws Exception {
		writeReportTable(tbl, level, getLevelCount(tbl));
	}
}
