package sellerio.reportdesigner.report;

import java.awt.Color;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Vector;
import sellerio.common.util.internal.QbUtil;
import sellerio.common.util.output.Document;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportRTFObject;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTableElement;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.ReportElements.TableOfContents;

public class PDFReport {
	
	protected Report report;

	protected float pageWidth;
	protected float pageHeight;
	protected float pageHeaderHeight;
	protected float elementXPos;
	protected float elementYPos;
	protected float oldElementYPos;
	protected int columnWrapCount=0; // total # of columns - 1 for wrapping
	protected int columnWrapInitialRow=0;
	protected int columnWrapDisplayRow=0;
	protected int lastDrawCol=0;
	protected float columnWrapWidth=0f;
	protected boolean doColumnWrap = false;
	/**
	 * Entries are: the current wrap column, the top y of the wrap area, and the lowest y reached.
	 */
	float[] wrapInfo; // = {current wrap column, top y of the wrap area, lowest y reached};
	float curMaxY;  // bottom of current row during column wrap
	
	protected int currentPageNumber = 1;
	protected int totalPageNumber = 1;
	protected int totalSections = 1;
	protected int currentSection = 1;
	protected Document document;
	protected ReportUI reportUI = null;

	boolean titleAdjusted=false;

	protected boolean checkTotalPageNumber=false;
	protected int pagebreaks=0;
	protected boolean checkFitGroupOnPage=false;
 	protected boolean resetPageNumber = false;
 	
 	protected int pageCt = 1;
 	protected int savedStartPage = 1;

	private float[] shifts;
	private float[] rowShifts;
 	int rowCount = 0;
	/**
	 * Write a report section to the document.
	 *
	 * @param orgSection		section	to write
	 */
	protected void writeSectionHelper(ReportSection orgSection, ReportTable tbl, Vector preAggCol, Vector resultCol)
		throws Exception, IOException, MalformedURLException {

		if (orgSection == null || !orgSection.isVisible()) return;

		if (orgSection.isResetPageNumber()) {
			resetPageNumber = true;
		}
		if(hasNoData(orgSection)){
			return;
		}
		boolean doColumnWrap_BAK = doColumnWrap;

		int totalDrawCol = columnWrapCount; 
		boolean repeatTableHeader = false;
		
		// Page and report headers and footers, and TOC sections, never column-wrap. Only the table
		// header "TBL0_HDR" is drawn once per wrap column, so its column labels repeat across the
		// wrapped areas.
		if (orgSection != report.getPageHeader() && orgSection != report.getPageFooter() &&
				orgSection != report.getReportHeader() && orgSection != report.getReportFooter() &&
				!orgSection.getID().startsWith("RPT_HDR") &&
				!orgSection.getID().startsWith("RPT_FTR") &&  
				(orgSection.getTOC() == null )) {
			if(orgSection.getID().equals("TBL0_HDR")){  // repeat table column headers
				repeatTableHeader = true;
				// On the last page of a final pass, the header repeats only across the columns
				// actually drawn, which is lastDrawCol.
				if (!checkTotalPageNumber && totalPageNumber == currentPageNumber) {
					totalDrawCol = lastDrawCol;
				}
			}
			else{ // suppress column wrapping for all other sections.
				totalDrawCol = 0;
			}
		} else {
			doColumnWrap = false;
			totalDrawCol = 0;
		}

		// A forced new page is skipped while repeat sections are being redrawn. Those redraws
		// already happen right after a page break.
		if (!isWriteRepeatSection && printOnNewPage(orgSection)) {
				pageBreak(orgSection);
		}

		//	Resize this section for any enclosed objects requiring full section
		//(objects that expand as much as possible to fill up this section)
		ReportSection cellArray = resizeSection(reportGraphics, orgSection, tbl);

		// A whole section is moved to the next page when it does not fit in the remaining height.
		pageBreak(cellArray.getHeightToPoints(), orgSection);

		//First -- sort permanent cells.
		ReportCell[] cells = cellArray.sortCell(1, true); // sort within Row
		if (this instanceof PDFSubReport) {
			reportUI.setCurX(QbUtil.pointsToInch(elementXPos + ((PDFSubReport) this).offsetX));
		} else {
			reportUI.setCurX(QbUtil.pointsToInch(elementXPos));
		}

		double[] temp = null;
		double[] tempRowShifts = null;
		// For fixed-field crosstabs, row shifts and column shifts are calculated separately.
		// splitCells moves curX, so curX is restored before the shifts are computed. In other
		// reports, one shift array serves both purposes.
		if(report.isCrossTabFixedField()){
			double oldX = reportUI.curX;
			cells = reportUI.splitCells(cells);
			cells = (ReportCell[]) ReportElement.sortElement(cells,1, true); 	// sort within Row
			Object[] objs = reportUI.calculateRowShifts(cells,tbl);
			reportUI.setCurX(oldX);
			cells = (ReportCell[]) objs[0];
			tempRowShifts = (double[])objs[1];
			temp = reportUI.calculateShifts(cells,tbl);
		}
		else{
			temp = reportUI.calculateShifts(cells,tbl);
			tempRowShifts =temp;
		}

		//Convert shifts to points.
		shifts = new float[temp.length];
		for (int i=0; i<temp.length; i++) {
			shifts[i] = (float)QbUtil.toPoints((temp[i]));
		}
		rowShifts = new float[tempRowShifts.length];
		for (int i=0; i<tempRowShifts.length; i++) {
			rowShifts[i] = (float)QbUtil.toPoints((tempRowShifts[i]));
		}		

		if (!(this instanceof PDFSubReport)) {
			writeSectionBgColor(cellArray);
		} else {
			((PDFSubReport) this).shift = 0;

			// In subreports the background must span the total horizontal growth of all cells. The
			// summed shift is applied temporarily and then reset to 0.
			for (float shift : shifts){
				((PDFSubReport) this).shift += shift;
			}
			writeSectionBgColor(cellArray);
			((PDFSubReport) this).shift = 0;
		}

		ReportElement cell; 
		float bottomY = elementYPos + cellArray.getHeightToPoints(); // initial value only

		Vector<PDFSubReport> subReports = new Vector();
		boolean hasToc = false;
		for(int curArea = 0; curArea<= totalDrawCol; curArea++){
			float delta = 0;
			if(repeatTableHeader){
				delta = curArea * columnWrapWidth;
			}
			else if (doColumnWrap && wrapInfo != null){
				delta = wrapInfo[0] * columnWrapWidth;
			}
			//This block calculates the location that each determinate element should
			//be placed, based on the shift amounts determined above, and elements
			//placed above it.
			for(int i=0; i<cells.length; i++){
				// A cell's x offset is the sum of the row shifts of earlier cells it lies within,
				// plus its own shift. A subreport is placed before its own shift is added, so it
				// keeps its left edge.
				elementXPos = 0;
				for(int l=0; l<i; l++){
					if(reportUI.isWithIn(cells[i], cells[l])){
						incElementXPos(rowShifts[l]);
					}
				}
				if(cells[i] instanceof SubReportObject){
					cells[i].setDrawX(cells[i].getXToPoints() + elementXPos);
					incElementXPos(rowShifts[i]);
				}else{
					incElementXPos(rowShifts[i]);
					cells[i].setDrawX(cells[i].getXToPoints() + elementXPos);
				}

			}
			// Cells are drawn in a second sort order once their draw positions are fixed.
			cells = (ReportCell[]) ReportElement.sortElement(cells,2, true);

			for (ReportCell cell2 : cells) {
				// elementXPos holds only the shift relative to the cell's own x, plus the offset
				// of the current wrap area.
				elementXPos =  delta + (float) cell2.getDrawX() - cell2.getXToPoints();

				if (skipCell(cell2)) continue;
				// skip page header/footer elements that extend beyond the page width
				if ((orgSection == report.getPageHeader() || orgSection == report.getPageFooter()) &&
						cell2.getXToPoints() + cell2.getWidthToPoints() > pageWidth) {
					continue;
				}

				if (cell2 instanceof ReportLine  || cell2 instanceof ReportGrid){
					if (cell2 instanceof ReportLine && !((ReportLine) cell2).isVertical() && (((ReportLine) cell2).isMatchColumnWidths())) {
						((ReportLine) cell2).setWidth(tbl.getColumnWidths() - cell2.getX());
					}
					if (cell2 instanceof ReportGrid && (((ReportGrid) cell2).isMatchColumnWidths())) {
						((ReportGrid) cell2).setWidth(tbl.getColumnWidths() - cell2.getX());
					}
					writeTableDataElement(tbl.formatCell(cell2, currentPageNumber, currentSection, totalPageNumber, totalSections, report), tbl, cellArray);
				}
				else {
					cell = tbl.formatCell(cell2, currentPageNumber, currentSection, totalPageNumber, totalSections, report);
					if (cell == null || !cell.isVisible()) continue;

					if (cell instanceof SubReportObject || cell instanceof ReportRTFObject || (cell instanceof TableOfContents && report.isTocEnabled())) {
						// Objects in repeating sections or page headers and footers cannot grow,
						// because they are redrawn on every page.
						if (cellArray.isRepeatOnEveryPage() || orgSection == report.getPageHeader() || orgSection == report.getPageFooter()) {
							cell.setResizeToFitContent(false);
						}

						// In measuring passes (total page count or group fitting), only growable
						// objects are written, since they change layout height.
						if ((!checkTotalPageNumber && !checkFitGroupOnPage) || cell.isResizeToFitContent()) {
							PDFSubReport pdfSub = null;
							if (cell instanceof SubReportObject) {
								pdfSub = writeSubReport((SubReportObject) cell, tbl, cellArray);
							} else if (cell instanceof ReportRTFObject) {
								pdfSub = writeRTFObject((ReportRTFObject) cell, tbl, cellArray);
							} else if (cell instanceof TableOfContents) {
								pdfSub = writeTOCObject((TableOfContents) cell, tbl, cellArray);
							}
							if (pdfSub != null && pdfSub.isFinished()) {
								// A finished subreport that grew pushes the section bottom down to
								// where it ended.
								if (pdfSub.elementYPos > bottomY && cell.isResizeToFitContent()) {
									bottomY = pdfSub.elementYPos;
									cellArray.setHeight(QbUtil.pointsToInch(pageHeight) - QbUtil.pointsToInch(pdfSub.pageTopY) + ((SubReportObject) cell).getY());
								}
							} else if (pdfSub != null) {
								// Unfinished subreports are kept newest-first and continue after
								// the section. Their page output then determines elementYPos.
								subReports.insertElementAt(pdfSub, 0);
								cellArray.setHeight(QbUtil.pointsToInch(pageHeight) - QbUtil.pointsToInch(pdfSub.pageTopY) + ((SubReportObject) cell).getY());
							}
						}
					}
					else {
						// In measuring passes, plain cells are skipped unless a script containing
						// "BOOKMARK" must register TOC entries.
						if ((!checkTotalPageNumber && !checkFitGroupOnPage)
								|| (report.isTocEnabled() &&
								!report.getTableOfContentsObject().isUseGroups()
									&& (cell2.getScript() != null
									&& cell2.getScript().toUpperCase().indexOf("BOOKMARK") >= 0))) {
							ReportElement elt = tbl.formatCell(cell2, -1, currentPageNumber, currentSection, totalPageNumber, totalSections, report, false, preAggCol, resultCol);
							writeTableDataElement(elt, tbl, cellArray);
						}
					}
				}
			}
		}
		// doColumnWrap was turned off for header and footer sections only; this restores it.
		doColumnWrap = doColumnWrap_BAK;

		if (subReports.size() > 0) {
			elementYPos = writeRemainingSubReports(subReports, orgSection);
		} else if(!hasToc){
			elementYPos += cellArray.getHeightToPoints();

			if (bottomY > elementYPos) {
				elementYPos = bottomY;
			}
		}

		// curMaxY is set to the lower of this section's bottom and the deepest wrap column, so the
		// next row starts below both.
		if (doColumnWrap && wrapInfo != null) {
			if (bottomY < wrapInfo[2]) {
				curMaxY = wrapInfo[2];
			} else {
				curMaxY = bottomY;
			}
			if (repeatTableHeader) {
				// After a repeated table header, the wrap area's top moves below it, so wrapped
				// columns start under the labels.
				wrapInfo[1] = elementYPos;
			}
		}
		elementXPos  = 0;
	}


	protected void pageBreak(ReportSection section) throws Exception {
		//this method repeats the report header/footer whenever page breaks.
		pageBreak(section, false);
	}

	protected void pageBreak(ReportSection section, boolean isToc) throws Exception {
		if (elementYPos > pageHeaderHeight) {
			if (doColumnWrap && wrapInfo != null) {
				// This mirrors the row-based wrap check. It moves to the next wrap column while
				// columns remain. Once all columns are used it starts a real page and resets
				// column 0 to the new page's top y.
				if (columnWrapCount > 0 && !(wrapInfo[0] >= columnWrapCount) && elementYPos != wrapInfo[1]) {
					// for column wrapping
					wrapInfo[2] = elementYPos;
					elementYPos = wrapInfo[1];
					wrapInfo[0] = wrapInfo[0] + 1;
					rowCount = 0;
				} else {
					pageBreak2(section, isToc);
					wrapInfo[0] = 0;
					wrapInfo[1] = elementYPos;
				}
			} else {
				pageBreak2(section, isToc);
			}
		}
	}

	protected void pageBreak2(ReportSection section) throws Exception {
		pageBreak2(section, false);
	}

	protected void pageBreak2(ReportSection section, boolean isToc) throws Exception {
		//resets variables and starts new page.
		
		elementXPos = 0;
		elementYPos = pageHeight;

		if(!isToc){
			writePageSections(false);
		}

		writeWaterMark();	
		elementXPos = 0;
		// Page sections are drawn with elementYPos at pageHeight; this step restores the body
		// cursor saved in oldElementYPos.
		elementYPos = oldElementYPos;

		addAllTemplates();

		if ((!checkFitGroupOnPage && pagebreaks == 0) ||
				(!checkFitGroupOnPage && pagebreaks > 0 && totalSections == 1)){
			document.newPage();
		}
		currentPageNumber++;
		pageCt++;
		rowCount = 0;
		if (checkFitGroupOnPage) pagebreaks++;
		// The page number is reset after the increment, so the new page is number 1.
		// savedStartPage records the absolute page count where this numbering began.
		if (section != null && section.isResetPageNumber()) {
			currentPageNumber = 1;
			savedStartPage = pageCt;
		}
		resetAllTemplates();
		elementXPos = 0;
		elementYPos = 0;

		if(!isToc){
			writePageSections(true);
		}
		if(!isToc){
			// Repeating sections are redrawn at the top of each new page, after the page header.
			writeRepeatSection(section);
		}
	}

	protected void pageBreak(float requireHeight, ReportSection section) throws Exception {
		pageBreak(requireHeight, section, false);
	}

	protected void pageBreak(float requireHeight, ReportSection section, boolean isToc) throws Exception {
		//Checks that the vertical space remaining on the page is greater than the space required by Element.
		float ty = pageHeight - elementYPos;
		// No break is needed when the remaining height is at least the required height. An exact
		// fit stays on this page.
		if ( ty >= requireHeight) return;
		pageBreak(section, isToc);
	}

	protected void pageBreak(float requiredHeight, int rowIndex) throws Exception {
		//Checks that the vertical space remaining on the page is greater than the space required by Element.
		//Different from previous method as supports column wrapping. 
		float remain = pageHeight - elementYPos ;
		if (remain >= requiredHeight) return;//No need for page break.
		// A new wrap column starts only while wrapInfo[0] is below columnWrapCount and the cursor
		// is not already at the wrap area's top. Otherwise a row taller than the free space would
		// keep opening empty columns at the same y.
		if (!(wrapInfo[0] >= columnWrapCount) && elementYPos!= wrapInfo[1]) {
			//we must add a new column if :
			//(1)we haven't yet filled all available columns
			//(2)The row we are currently printing is not the first row displayed on the screen.

			wrapInfo[2] = elementYPos;
			elementYPos = wrapInfo[1];
			if(columnWrapDisplayRow == 0){
				// The display row is recorded only on the first wrap of a page. It counts rows
				// drawn per column, measured from the page's first row. Example: with rowIndex 25,
				// columnWrapInitialRow 2 and columnWrapCount 3, the result is 25 - 2*4 = 17.
				columnWrapDisplayRow = rowIndex - columnWrapInitialRow*(columnWrapCount + 1);
			}
			wrapInfo[0] = wrapInfo[0] + 1;
			rowCount = 0;
		} else {
			pageBreak((ReportSection)null);
			wrapInfo[0] = 0;
			wrapInfo[1] = elementYPos;
			wrapInfo[2] = elementYPos;
			//Set initial row to be the first row after the row we're currently printing
			columnWrapInitialRow = columnWrapDisplayRow + columnWrapInitialRow;
			//reset column wrap display row to be empty.
			columnWrapDisplayRow = 0;
		}
	}
	boolean isWriteRepeatSection = false;


	protected Vector<ReportTableElement>sectionList;
	protected Vector<ReportTable>tableList;
	protected void initRepeatSection(){
		sectionList = new Vector<ReportTableElement>();
		tableList = new Vector<ReportTable>();
	}
	protected void addRepeatSection(ReportSection section, ReportTable tbl){
		sectionList.addElement(section);
		tableList.addElement(tbl);
	}
	protected void removeRepeatSection(){
		sectionList.removeElementAt(sectionList.size()-1);
		tableList.removeElementAt(tableList.size()-1);
	}
	protected void writeRepeatSection(ReportSection section) throws Exception{
		isWriteRepeatSection = true;
		if(sectionList != null){
			for(int i = 0; i<sectionList.size(); i++){
				ReportSection drawingSection = (ReportSection)sectionList.elementAt(i);
				// Only sections enclosing the one being broken are repeated. The loop stops at
				// that section or at its parent, so the section is not drawn twice.
				if(drawingSection == section){
					return;
				}
				for(int j = 0; j<drawingSection.getSectionCount(); j++) {
					if (drawingSection.getSection(j) == section) {
						return;
					}
				}
				writeSection(drawingSection, tableList.elementAt(i), true);
			}
		}
		isWriteRepeatSection = false;
	}

	protected float writeSection(ReportSection orgSection, ReportTable tbl) throws Exception {
		return writeSection(orgSection, tbl, true);
	}

	protected float writeSection(ReportSection section, ReportTable tbl, boolean checkPageBreak) throws Exception,
			IOException, MalformedURLException {
		// adjust page title after variables are resolved
		if (!titleAdjusted) {
			titleAdjusted = reportUI.adjustReportTitle(reportUI.getReportGraphics(), report.getReportHeader());
		}
		// save the scripted properties so they can be restored afterwards
		Color bgColor = null;
		boolean printOnNewPage = false;
		boolean visible = false;
		boolean resetPageNumber = false;

		// Scripts may change these properties for this instance only. They are saved here and
		// restored after the section and its children are written.
		if (section.getScriptObj() != null) {
			bgColor = section.getBgColor();
			printOnNewPage = section.isPrintOnNewPage();
			visible = section.isVisible();
			resetPageNumber = section.isResetPageNumber();
			section.getScriptObj().applyScript(tbl, currentPageNumber, currentSection, totalPageNumber, totalSections, report, section);
		}
		float height = writeSectionHelper(section, tbl, checkPageBreak);

		for (int i=0; i<section.getSectionCount(); i++) {
			ReportSection child = section.getSection(i);
			// Children inherit the repeat flag, so objects in a repeated parent are also kept from
			// resizing.
			child.setRepeatOnEveryPage(section.isRepeatOnEveryPage());
			writeSection(child, tbl, checkPageBreak);
		}

		if (section.getScriptObj() != null) {
			section.setBgColor(bgColor);
			section.setPrintOnNewPage(printOnNewPage);
			section.setVisible(visible);
			section.setResetPageNumber(resetPageNumber);
		}
		return height;
	}

	protected boolean isFirstValue() {
		int [] intArray = QbUtil.convertVectorToIntArray(treeStructure);
		for (int element : intArray) {
			// The value is first only when every level index in treeStructure is 0. An empty
			// structure also counts as first.
			if (element != 0) return false;
		}

		return true;
	}

	private boolean printOnNewPage(ReportSection section) {
		//sections marked "reset page number" are also printed on a new page
		boolean print = false;

		if (section.isResetPageNumber()) {
			// Sections that reset page numbering always start a new page, unless a skip-first
			// option applies and content is already on the page.
			if((section.isPrintOnNewPage() && elementYPos > 0 && section.isSkipFirstValue() && isFirstValue())  //skip 1st
					|| (section.isPrintOnNewPage() && elementYPos > 0
					&& section.isSkipFirstGroupValue() && (getCurrentSectionID() == 0))) {
				return false;
			} else {
				return true;
			}
		} else {
			if(section.isPrintOnNewPage()){
				if((section.isSkipFirstValue() && elementYPos > 0 && isFirstValue())
						|| (section.isSkipFirstGroupValue() && elementYPos > 0
						&& (getCurrentSectionID() == 0))) {
					print = false;
				} else {
					print = true;
				}
			}
		}
		return print;
	}

	
	protected ReportGraphics reportGraphics = null;

	protected Vector<Integer> treeStructure = null;

}
