package sellerio.reportdesigner.designer;
import java.awt.Font;
import java.lang.reflect.Array;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JPanel;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ColumnHeader;
import sellerio.reportdesigner.ReportElements.FormattedCell;
import sellerio.reportdesigner.ReportElements.FormattedRow;
import sellerio.reportdesigner.ReportElements.GuideLine;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.designer.groupformat.GroupAlignmentDialog;
import sellerio.reportdesigner.util.IFormat;
import sellerio.reportdesigner.util.internal.FormatUtil;

public class ReportElementPanel extends JPanel {
    private static final Logger LOGGER = Logger.getLogger(ReportElementPanel.class.getName());

	/**ReportMain object associated with this panel*/
	public ReportMain reportMain;
	/**elt refers to the element currently having focus*/
	ReportElement elt;
	/**reportTable refers to the original table the focus is until*/
	ReportTable reportTable;
	
	/**selectedObject is the report element currently having focus*/
	public ReportElement selectedObject = null;
	
	/**bouningX stores x-value of region being selected*/
	int boundingX = 0;
	/**bouningWidth stores width of region being selected*/
	int boundingWidth = 0;

	/**groupFormat vector is used for group format*/
	public Vector<ReportElement> groupFormat; 
	/**row being selected in a table*/
	int row = 0;
	/**shows the heirarchy in a column*/
	Vector<Integer> treeStructure;
	
	public void setGroupVerticalAlignment(short align) {
		setGroupVerticalAlignment(align, true);
	}

	/**Aligns more than one report element vertically*/
	public void setGroupVerticalAlignment (short align, boolean recalcBoundingBox) {
		// A backup is taken before any element moves, and undo is disabled while the group is
		// repositioned.
		reportMain.createBackupReport();
		reportMain.menuBar.setUndoEnabled(false);
		// Pass false only when boundingX and boundingWidth are already set for the current group.
		// The horizontal alignments read these fields.
		if (recalcBoundingBox) {
			setBoundingBoxForGroupAlign();
		}
		
		// Lines and grids are left out of group alignment, so only the remaining selected elements
		// are sorted and moved.
		Vector<ReportElement> vct = new Vector<ReportElement>();
		for (int i = 0; i < groupFormat.size(); i++) {
			ReportElement relt = (ReportElement) groupFormat.elementAt(i);
			if (!(relt instanceof ReportLine) && !(relt instanceof ReportGrid)) {
				vct.addElement(relt);
			}
		}
		ReportElement[] re = new ReportElement[vct.size()];
		for (int i = 0; i < vct.size(); i++) {
			re[i] = (ReportElement) vct.elementAt(i);
		}
		Vector<ReportElement[]> temp = ReportElement.sortElementHorizontally(re);
		if (temp.size() > 0) {
			// For align 2 the rows are walked in reverse, so the first row handled is the last one
			// returned by sortElementHorizontally and later rows are stacked upward from it.
			if (align == 2) {
				Vector<ReportElement[]> temp2 = new Vector<ReportElement[]>();
				for (int i = 0; i < temp.size(); i++) {
					temp2.addElement(temp.elementAt(temp.size() - 1 - i));
				}
				temp = temp2;
			}
			ReportElement row1[] = temp.elementAt(0);
			if (row1 != null && row1.length > 0) {
				// Every element of the first row gets the same Y, and h tracks the tallest element
				// seen so far. Later rows step by that running maximum, not by the height of the
				// row just placed.
				double y = findYValue(row1, align);
				double h = row1[0].getHeight();
				for (int j = 0; j < Array.getLength(row1); j++) {
					ReportElement relt = row1[j];
					relt.setY(y);
					if (row1[j].getHeight() > h) {
						h = row1[j].getHeight();
					}
				}
			for (int i = 1; i < temp.size(); i++) {
				ReportElement[] row = temp.elementAt(i);
				if (align == 1) {
					// Align 1 stacks each following row below the previous one and align 2 stacks
					// it above. For example, with y = 2.0 and h = 0.5, the next row lands at 2.5
					// for align 1 or at 1.5 for align 2.
					y += h;
				} else {
					y -= h;
				}
				for (int j = 0; j < Array.getLength(row); j++) {
					ReportElement relt = row[j];
					relt.setY(y);
					if (row[j].getHeight() > h) {
						h = row[j].getHeight();
					}
				}
			}
			}
		}
		repaintPanel();
	}
	
	/**
	 * Returns the smallest Y of the row for align 1 and the largest Y for align 2; any other align
	 * returns the first element's Y. Expects a non-empty array, since re[0] is read unguarded.
	 */
	private double findYValue(ReportElement re[], short align) {
		double y = re[0].getY();
		for (int i = 1; i < Array.getLength(re); i++) {
			if (align == 1 && re[i].getY() < y) {
				y = re[i].getY();
			} 
			if (align == 2 && re[i].getY() > y) {
				y = re[i].getY();
			}
		}
		return y;
	}
	
	public void setGroupAlignment(short align) {
		setGroupAlignment(align, true);
	}

	/**Aligns more than one report element horizontally*/
	public void setGroupAlignment(short align, boolean recalcBoundingBox){
		reportMain.createBackupReport();
		reportMain.menuBar.setUndoEnabled(false);
		if (recalcBoundingBox) {
			setBoundingBoxForGroupAlign();
		}
		
		Vector<ReportElement> vct = new Vector<ReportElement>();
		for (int i = 0; i < groupFormat.size(); i++) {
			ReportElement relt = (ReportElement) groupFormat.elementAt(i);
			if (!(relt instanceof ReportLine) && !(relt instanceof ReportGrid)) {
				vct.addElement(relt);
			}
		}
		ReportElement[] re = new ReportElement[vct.size()];
		for (int i = 0; i < vct.size(); i++) {
			re[i] = (ReportElement) vct.elementAt(i);
		}
		Vector<ReportElement[]> temp = ReportElement.sortElementHorizontally(re);
		
		if (align == 1) {
			for (int j = 0; j < temp.size(); j++) {
				ReportElement[] r = temp.elementAt(j);
				if (r == null || r.length == 0) {
					continue;
				}
				ReportElement t0 = (ReportElement) r[0];
				// boundingX is in pixels, so dividing by the pixels per inch turns it into the
				// inch value setX expects. Each following element is placed at the right edge of
				// the one before it, measured in pixels.
				t0.setX(((double)boundingX) / QbUtil.toPixel(1.0));
				int x_pixel = t0.getXPos() + t0.getWidthOfElement();
				for (int k = 0; k < Array.getLength(r) - 1; k++) {
					ReportElement t2 = (ReportElement) r[k + 1];
					t2.setX(QbUtil.toInch(x_pixel));
					x_pixel += t2.getWidthOfElement();
				}
			}
		} else if (align == 2) {
			for (int j = 0; j < temp.size(); j++) {
				ReportElement[] r = temp.elementAt(j);
				if (r == null || r.length == 0) {
					continue;
				}
				// Right alignment pins the last element of each row to the right edge of the
				// bounding box, then packs the earlier elements leftward, each one ending where
				// the next begins.
				ReportElement t0 = (ReportElement)r[r.length - 1];
				t0.setX((boundingX + (double)boundingWidth) / QbUtil.toPixel(1.0) - t0.getWidth());
				int x_pixel = t0.getXPos();
				for (int k = r.length - 1; k > 0; k--) {
					ReportElement t2 = (ReportElement) r[k - 1];
					x_pixel -= t2.getWidthOfElement();
					t2.setX(QbUtil.toInch(x_pixel));
				}
			}
			} else if (align == 0) {
				// Centering works within the page holding the leftmost element. For example, with
				// a page width of 8, minX = 9 and maxXr = 11, the midpoint is 10, or 2 on page 1,
				// so every element shifts by 4 - 2 = 2.
				double pageWidth = reportMain.report.getActualPageWidth();
				double minX = ReportElement.getMinX(re);
				int page = (int)Math.floor(minX / pageWidth);
				double groupMidPoint = (minX + ReportElement.getMaxXr(re)) / 2;
				groupMidPoint -= (pageWidth * page);
				double difference = pageWidth / 2 - groupMidPoint;
				for (ReportElement element : re) {
					element.setX(element.getX() + difference);
					// An element pushed left of zero is clamped to 0, which can break the group's
					// spacing.
					if (element.getX() < 0) {
						element.setX(0.0);
					}
				}
			}
		repaintPanel();
	}

	/**Popups group alignment dialog where user specifies different alignments*/
	void popupAlignmentDialog(){
		GroupAlignmentDialog alignment = new GroupAlignmentDialog(reportMain);
		alignment.setVisible(true);
	}


	/**To select a column in a table*/
	public void setSelectColumn(ReportElement selectedElt){
		reportMain.createBackupReport();
		Vector<JPanel> panel = getVisiblePanels();
		int startPanel = -1;
		for (int i = 0; i < panel.size(); i++){
			Object temp = panel.elementAt(i);
			if (temp instanceof ReportElementPanel){
				ReportElementPanel reportElementPanel = (ReportElementPanel) temp;				
				// isTablePanel treats every panel as a table panel except sections in the report
				// or page header and footer, so those are skipped here.
				if (isTablePanel(reportElementPanel)){
					ReportElement elt = reportElementPanel.getElement();
				
					if (elt instanceof ReportSection) {
						ReportCell rc[] = ((ReportSection)elt).getData();
						for (int j = 0; j < Array.getLength(rc); j++){
							ReportElement t = (ReportElement) (filterElementForSecurity(rc[j]));
							if (t == null || t instanceof GuideLine){
								continue;
							}
							if (selectedElt == t || isOverLapping_in_X(selectedElt,t)){
								if (startPanel == -1) startPanel = i;
								reportElementPanel.select(t, false);
							}		
						}
					}
					if (elt instanceof ReportTable) {			
						ReportTable rt = getOriginalReportTable();
						ReportElement rc[] = rt.getTableElements();
						for (int j = 0; j < Array.getLength(rc); j++){
							ReportElement t = (ReportElement) (filterElementForSecurity(rc[j]));
							if (t == null || t instanceof GuideLine){
								continue;
							}
							if (selectedElt == t || isOverLapping_in_X(selectedElt,t)){
								if (startPanel == -1) startPanel = i;
								reportElementPanel.select(t, false);
							}		
						}
					}
					// The single selection is cleared and the report is flagged as modified once
					// for every table panel visited, even when nothing in it matched.
					selectedObject = null;
					reportMain.setModified();
				}
			}
		}
	}
	
	/**To select a row in a table*/
	public void setSelectRow(ReportElement selectedElt){				
		reportMain.createBackupReport();	
		// In design mode, matching cells are selected through select(). Otherwise they are
		// appended straight to groupFormat, using formatted or section cells for the current
		// treeStructure where these exist.
		if (elt instanceof ReportSection){
			if (reportMain.isDesignMode){
				ReportCell rc[] = ((ReportSection)elt).getData();
				for (int j = 0; j < Array.getLength(rc); j++){
					ReportElement t = filterElementForSecurity(rc[j]);
					if (t == null || t instanceof GuideLine){
						continue;
					}
					if (selectedElt == t || isOverLapping_in_Y(selectedElt,t)){
						select(t, false);
					}	
			}
			}else{
				ReportCell cells[] = ((ReportSection)elt).getData();
				// Each cell is replaced in place by its formatted version for this tree position,
				// so matches refer to the cells that carry the formatting.
				for (int i = 0 ; i < cells.length ; i++ )
				if (((ReportSection)elt).hasFormattedCell((ReportCell) cells[i], treeStructure))
					cells[i] = ((ReportSection)elt).getFormattedCell(cells[i], treeStructure);
				// create ReportCell object from formattedCell object
				Vector<ReportCell> sectionCells =  ((ReportSection)elt).getSectionCells(treeStructure); 
				int sectionCellSize = 0;
				if (sectionCells != null)
					sectionCellSize = sectionCells.size();
				ReportCell[] rc = new ReportCell[cells.length + sectionCellSize];
				for (int i = 0 ; i < cells.length ; i++){
					rc[i] = cells[i];
				}
				for (int i = 0 ; i < sectionCellSize ; i++){
					rc[cells.length + i] = (ReportCell)(sectionCells.elementAt(i));
				}
		
			for (int j = 0; j < Array.getLength(rc); j++){
				ReportElement t = ((ReportElement)rc[j]);
				if (t == null || t instanceof GuideLine){
					continue;
				}
				if (selectedElt == t || isOverLapping_in_Y(selectedElt,t)){
					groupFormat.addElement(t);
				}		
			}
			}
		}
		if (elt instanceof ReportTable){			
			if (reportMain.isDesignMode){
				ReportTable rt = getOriginalReportTable();
				ReportElement rc[] = rt.getTableElements();
				for (int j = 0; j < Array.getLength(rc); j++){
					ReportElement t = filterElementForSecurity(rc[j]);
					if (t == null || t instanceof GuideLine){
						continue;
					}
					if (selectedElt == t || isOverLapping_in_Y(selectedElt,t)){
						select(t, false);
					}		
				}
			}else{		
				ReportTable rt = getOriginalReportTable();	
				Vector<ReportColumn> col = rt.getColumns();
				Vector<ReportElement> relt = new Vector<ReportElement>();
				// create ReportElemnt vector from all elements in row
				for (int i = 0 ; i < col.size() ; i++){
					ReportColumn column = (ReportColumn) col.elementAt(i);
					// A column contributes its formatted cell for this row if there is one,
					// otherwise the column itself, so each column adds exactly one element.
					FormattedCell cell = column.getFormattedCellAtRow(row);
					if (cell != null)
						relt.addElement(cell);
					else
						relt.addElement(column);
				}
				FormattedRow formattedRow = (FormattedRow) rt.getFormattedRow(row, treeStructure);
				if (formattedRow != null) {
					Vector<ReportElement> rowElements = formattedRow.getRowElements();
			   		if (rowElements != null) {
						int rowElementsSize = rowElements.size() ;
						for (int i = 0 ; i < rowElementsSize ; i++){
							relt.addElement(rowElements.elementAt(i));
						}	
			   		}
				}
				// create ReportElement Vector , rc[] from all elements of row
				ReportElement rc[] = new ReportElement[relt.size()];
				for (int i = 0 ; i < relt.size() ; i++){
					rc[i] = (ReportElement) (relt.elementAt(i));
				}		
				
				for (int j = 0; j < Array.getLength(rc); j++){
					ReportElement t = (ReportElement) (rc[j]);				
					if (t == null || t instanceof GuideLine){
						continue;
					}
					if (selectedElt == t || isOverLapping_in_Y(selectedElt,t)){
						groupFormat.addElement(t);
					}		
				}

			}
		}	
		reportMain.selectedObject = null;
		selectedObject = null;
		reportMain.setModified();
		ReportElementPanel panel1;
		// In design mode the group widths are recalculated, and the selected panel becomes the
		// ruler panel's single panel instead of this one.
		if (reportMain.isDesignMode){
			reportMain.groupSetWidth();
			panel1 = reportMain.designPanel.rulerPanel.getSinglePanel();
		}else{
			panel1 = this;
		}
		reportMain.setSelectedPanel(panel1);
		if (panel1.getElement() instanceof ReportSection){
			reportMain.setCopyCutEnabled();
		}
		ReportElement rt[] = new ReportElement[panel1.groupFormat.size()];
		for (int j = 0; j < (panel1.groupFormat).size(); j++){
			rt[j] = (ReportElement) (panel1.groupFormat.elementAt(j));
		}
	}
	
	private boolean isOverLapping_in_Y(ReportElement elt1, ReportElement elt2){
		double y11 = elt1.getY();
		double y12 = elt1.getY() + elt1.getHeight();
		double y21 = elt2.getY();
		double y22 = elt2.getY() + elt2.getHeight();
		// This is a half-open interval test: ranges that only touch at an edge do not count as
		// overlapping. Spans of zero height never overlap anything.
		return ((y11 >= y21 && y11 < y22) || (y21 >= y11 && y21 < y12));
	}
	
	private boolean isTablePanel(ReportElementPanel panel){
		if (panel.getElement() instanceof ReportSection){
			ReportSection rs = (ReportSection) (panel.getElement());
			if (reportMain.report.getReportHeader().containsSection(rs)) return false;
			else if (reportMain.report.getPageHeader().containsSection(rs)) return false;
			else if (reportMain.report.getReportFooter().containsSection(rs)) return false;
			else if (reportMain.report.getPageFooter().containsSection(rs)) return false;
		}
		return true;
	}
	
	private boolean isOverLapping_in_X(ReportElement elt1, ReportElement elt2){
		double x11 = elt1.getX();
		double x12 = elt1.getX() + elt1.getWidth();
		double x21 = elt2.getX();
		double x22 = elt2.getX() + elt2.getWidth();
		// This uses the same half-open rule as the Y test, applied to X and width.
		return ((x11 >= x21 && x11 < x22) || (x21 >= x11 &&  x21 < x12));
	}
	
	/**Repaints horizontal and vertical rulers*/
	public void updateRulers(){
		// While a group is selected, both rulers are cleared instead of showing one element's
		// extent.
		if (reportMain.groupFormatFlag()){
			reportMain.designPanel.rulerPanel.xRuler.repaintNull();
			reportMain.designPanel.rulerPanel.yRuler.repaintNull();
			reportMain.designPanel.rulerPanel.repaintButtons();
		}
		else if (selectedObject != null) {
			reportMain.setSelectedObject(selectedObject, this);
			reportMain.designPanel.rulerPanel.repaintButtons();
			buttonPressed();
			int i, j, h, w;
			ReportElement selObj = getHeadNode(selectedObject);		
			i = QbUtil.toPixel(selObj.getX()); 
			j = QbUtil.toPixel(selObj.getY());
			w = QbUtil.toPixel(selObj.getWidth());
			// The height runs from the element's Y to its total height, so it covers the whole
			// head node rather than only the element itself.
			h = QbUtil.toPixel((getTotalHeight(selObj) - selObj.getY()));
			int index = getPanelIndex();
			if (isGridLine(selObj)){
				index = getPanel((ReportImage)selObj); 
			}
			// The offset turns a Y inside this panel into a position on the shared vertical ruler.
			// Grid lines measure from the panel found for the image instead of this panel's index.
			int ht = getOffSet(index);	
			if (selObj instanceof ReportLine) {
				if(!((ReportLine)selObj).isVertical()) {
					reportMain.designPanel.rulerPanel.xRuler.repaintXRuler(i , i + w + 2);
					reportMain.designPanel.rulerPanel.yRuler.repaintNull();
				} else {
					reportMain.designPanel.rulerPanel.yRuler.repaintYRuler(j + ht , j + ht + h + 2 + (new GridLine(getVisiblePanels())).getOffset(index, j + ht , j + ht + h + 2));
					reportMain.designPanel.rulerPanel.xRuler.repaintNull();
				}
				} else if (selObj instanceof ReportGrid) {
				reportMain.designPanel.rulerPanel.xRuler.repaintXRuler(i, i + w + 2);					
				reportMain.designPanel.rulerPanel.yRuler.repaintYRuler(j + ht, j + ht + h + 2 + (new GridLine(getVisiblePanels())).getOffset(index, j + ht , j + ht + h + 2));
			} else {
				reportMain.designPanel.rulerPanel.xRuler.repaintXRuler(i , i + w + 2);
				reportMain.designPanel.rulerPanel.yRuler.repaintYRuler(j + ht, j + ht + h + 2);
			}
		} else{
			reportMain.designPanel.rulerPanel.repaintButtons();
			selectedPanel();
			reportMain.designPanel.rulerPanel.xRuler.repaintNull();
			reportMain.designPanel.rulerPanel.yRuler.repaintNull();
		}
	}
	
	/**Gets all the visible panels from the vertical panel.*/
	public Vector<JPanel> getVisiblePanels(){
		return reportMain.designPanel.rulerPanel.getVisiblePanel();
	}

	/**This function is used to set the data format of the group elements */
	public void groupFormatSetDataFormat(IFormat selectedFormat, IFormat initFormat) {
		if(groupFormat == null) return; 
		if(elt instanceof ReportTable) {
			for(int i = 0; i < groupFormat.size(); i++) {
				ReportElement t  = (ReportElement) groupFormat.elementAt(i);
				// Only cells whose current format the selected format can apply to are changed.
				// Other elements in the group are left alone.
				if(t instanceof ReportCell && FormatUtil.isFormatAppliabled (selectedFormat ,((ReportCell) t).getDataFormat())){
					((ReportCell)t).setDataFormat(initFormat);
				} else if (t instanceof ReportColumn && FormatUtil.isFormatAppliabled (selectedFormat ,((ReportColumn) t).getDataFormat())) {
				try {
				// A column is formatted through a FormattedCell for the selected row, which is
				// recorded both in this table and in the same column index of the report's first
				// table.
				ReportElement relt = ((ReportColumn)t).getFormatCell(this.row);
				if (relt instanceof ReportCell) {
				 FormattedCell cell = new FormattedCell ((ReportCell)relt,row);
				 cell.setDataFormat(initFormat);
				 ((ReportColumn) t).addFormattedCell(cell); 
				 int index = 0;
				 // If t is not found, index ends equal to the column count and the lookup that
				 // follows throws. The catch logs this at FINEST and continues with the next
				 // element.
				 for (; index < this.reportTable.getColumnCount(); index++) {
						if (this.reportTable.getColumn(index) == t)
							break;
					}
				  ReportTable mainTable = (ReportTable)this.reportMain.report.getReportTables().elementAt(0);
				  mainTable.getColumn(index).addFormattedCell (this.row,treeStructure,cell);   
				 }
				 }
				 catch (Exception ex) {
                     LOGGER.log(Level.FINEST, "Failed to apply format", ex);
					}
			} 
			}
		} 
		if(elt instanceof ReportSection) {
			for(int i = 0; i < groupFormat.size(); i++) {
				ReportElement t  = (ReportElement) groupFormat.elementAt(i);
				if(t instanceof ReportCell && FormatUtil.isFormatAppliabled (selectedFormat ,((ReportCell) t).getDataFormat())){
					// A section cell that is already formatted, or is a section cell, is changed
					// directly. A plain cell is copied into a new formatted cell, so the base cell
					// keeps its format for other tree positions.
					if (((ReportSection)elt).hasThisFormattedCell ((ReportCell)t,treeStructure) ||
					    ((ReportSection)elt).hasSectionCell((ReportCell)t,treeStructure))
						((ReportCell)t).setDataFormat(initFormat);
					else if (((ReportSection)elt).hasCell((ReportCell)t)){
						ReportCell newCell ;
						// A ColumnHeader is copied as a ColumnHeader so the formatted copy keeps
						// its subtype.
						if (!(t instanceof ColumnHeader)){
							newCell = new ReportCell(); 
							newCell.copy((ReportCell)t);
						}
						else{
							newCell = new ColumnHeader();
							newCell.copy((ColumnHeader)t);
						}
						newCell.setDataFormat(initFormat);
						((ReportSection)elt).addFormattedCell(newCell,(ReportCell)t,treeStructure); 
						}
				} 
			}
		}
		// The format selection is cleared once the group has been updated.
		deselectFormatSection();
	}
	
	
	/**This function is used to set the font of the group elements */
	public void groupFormatSetFont(Font font) {
		if(groupFormat == null) return;
		if(elt instanceof ReportTable) {
			for(int i = 0; i < groupFormat.size(); i++) {
				ReportElement t  = (ReportElement) groupFormat.elementAt(i);
				if(t instanceof ReportCell ){
					t.setFont(font);
				} 
				else if (t instanceof ReportColumn) {
				try {
							ReportElement relt = ((ReportColumn)t).getFormatCell(this.row);
							if (relt instanceof ReportCell) {
								FormattedCell cell = new FormattedCell ((ReportCell)relt,row);
								cell.setFont(font);
								((ReportColumn) t).addFormattedCell(cell); 
								int index = 0;
								for (; index < this.reportTable.getColumnCount(); index++) {
									if (this.reportTable.getColumn(index) == t)
										break;
								}
								ReportTable mainTable = (ReportTable)this.reportMain.report.getReportTables().elementAt(0);
								 mainTable.getColumn(index).addFormattedCell (this.row,treeStructure,cell);
							}
				   }	
					 catch (Exception ex) {
						  LOGGER.log(Level.FINEST, "Failed to apply format", ex);
				     }
				} 
			}
		} 
		if(elt instanceof ReportSection) {
			for(int i = 0; i < groupFormat.size(); i++) {
				ReportElement t  = (ReportElement) groupFormat.elementAt(i);
				if(t instanceof ReportCell  ){
					// Fonts follow the same rule as data formats: existing formatted or section
					// cells are changed directly, and plain cells get a formatted copy.
					if (((ReportSection)elt).hasThisFormattedCell ((ReportCell)t,treeStructure) ||
					    ((ReportSection)elt).hasSectionCell((ReportCell)t,treeStructure))
						t.setFont(font);
					else if (((ReportSection)elt).hasCell((ReportCell)t)){
							ReportCell newCell;
						 if (!(t instanceof ColumnHeader)){
							 newCell = new ReportCell(); 
							 newCell.copy((ReportCell)t);
						 }
						 else{
							 newCell = new ColumnHeader();
							 newCell.copy((ColumnHeader)t);
						 }
							 newCell.setFont(font);
							((ReportSection)elt).addFormattedCell(newCell,(ReportCell)t,treeStructure);
					}
				} 
			}
		}
		deselectFormatSection();
	}
}
