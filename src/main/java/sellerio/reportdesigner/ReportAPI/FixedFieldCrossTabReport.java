/*
 * Edits the cross-tab layout of the report's first table in fixed-field mode, for column-break
 * columns, their headers and footers, nested headers, and aggregation columns with their headers
 * and footers. Each kind has up to three operations. A template getter returns a clone of the
 * first matching element. A style setter copies a source element's style onto every matching
 * element and then resizes it. A move method shifts the first matching element along one axis at a
 * time. Footer operations pick their section from seclevel and from whether the report puts column
 * aggregation in the header.
 */
package sellerio.reportdesigner.ReportAPI;

import java.util.Vector;

import sellerio.reportdesigner.ReportElements.CBAggrColFooter;
import sellerio.reportdesigner.ReportElements.CBAggrColHeader;
import sellerio.reportdesigner.ReportElements.CBAggrColumn;
import sellerio.reportdesigner.ReportElements.CBColumnFooter;
import sellerio.reportdesigner.ReportElements.CBColumnHeader;
import sellerio.reportdesigner.ReportElements.ColumnBreakColumn;
import sellerio.reportdesigner.ReportElements.RBColumnHeader;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.report.Report;

public class FixedFieldCrossTabReport{
	/**
	 * Never reassigned after construction; every method reads the report's live tables through it,
	 * so changes made by the style and move methods land on the report itself.
	 */
	Report report=null;

	public FixedFieldCrossTabReport(Report rpt) {
		report=rpt;
	}
	
	public int getColumnBreakCount() {
		return report.getColumnBreakCount();
	}
	
	public ColumnBreakColumn getColumnBreakColumnTemplate(int colBkValIdx) {
		// Takes the first column-break column whose value index is colBkValIdx from table 0 and
		// returns a clone of it, cast to ColumnBreakColumn.
		return (ColumnBreakColumn)(report.getReportTables().elementAt(0)).getFirstColumnBreakColumn(colBkValIdx).clone();
	}
	
	/**
	 * Applies col's style to every column-break column with the given value index, not only the
	 * first one, and then resizes each to col's width and height.
	 */
	public void setColumnBreakColumnStyle(ReportColumn col,int colBkValIdx) {
		int i;
		ReportTable tbl=report.getReportTables().elementAt(0);
		for (i=0;i<tbl.getColumnCount();i++) {
			if ((tbl.getColumn(i) instanceof ColumnBreakColumn)&&(((ColumnBreakColumn)tbl.getColumn(i)).getColBreakValueIndex()==colBkValIdx)) {
				// Width and height are saved before applyStyle and put back after it, so the style
				// copy does not set the size directly; the size change goes through
				// resizeForCrossTabFixedField instead.
				double backupW=tbl.getColumn(i).getWidth();
				double backupH=tbl.getColumn(i).getHeight();
				tbl.getColumn(i).applyStyle(col);
				tbl.getColumn(i).setWidth(backupW);
				tbl.getColumn(i).setHeight(backupH);
				// The resize receives all the table's elements along with the target size taken
				// from the style source, not the column's restored size.
				ReportElement.resizeForCrossTabFixedField(tbl.getColumn(i), tbl.getTableElementsNoGLWithSecuredMode(), col.getWidth(), col.getHeight());
			}
		}
	}
	
	/**
	 * Moves only the first column-break column with this value index; each nonzero delta is one
	 * call, with true for the x axis and false for the y axis.
	 */
	public void moveColumnBreakColumn(double dx,double dy,int colBkValIdx) {
		ReportTable tbl=report.getReportTables().elementAt(0);
		ReportElement elt=tbl.getFirstColumnBreakColumn(colBkValIdx);
		// A zero delta is skipped, so dx=5, dy=0 makes one horizontal call with 5, and dx=5, dy=-2
		// makes two calls, horizontal first.
		if (dx!=0)
			ReportElement.moveForCrossTabFixedField(elt,tbl.getTableElementsNoGLWithSecuredMode(),true,dx);
		if (dy!=0)
			ReportElement.moveForCrossTabFixedField(elt,tbl.getTableElementsNoGLWithSecuredMode(),false, dy);
	}
	
	/**
	 * The caller supplies the section; the clone comes from that section's first column-break
	 * header with this value index.
	 */
	public ReportCell getCBColumnHeaderTemplate(ReportSection header,int colBkValIdx) {
		return ReportCell.clone(header.getFirstCBColumnHeader(colBkValIdx));
	}
	
	/**
	 * Same save-style-restore-resize sequence as for columns, applied to every CBColumnHeader in
	 * sec whose value index matches, resized within the section's cells.
	 */
	public void setCBColumnHeaderStyle(ReportSection sec,ReportCell header,int colBkValIdx) {
		ReportCell[] data=sec.getData();
		for (ReportCell element : data) {
			if ((element instanceof CBColumnHeader)&&(((CBColumnHeader)element).getColBreakValueIndex()==colBkValIdx)) {
				double backupW=element.getWidth();
				double backupH=element.getHeight();
				element.applyStyle(header);
				element.setWidth(backupW);
				element.setHeight(backupH);
				ReportElement.resizeForCrossTabFixedField(element,sec.cellsNoGLWithSecuredMode(), header.getWidth(), header.getHeight());
			}
		}
	}
	
	public void moveCBColumnHeader(ReportSection sec,int colBkValIdx,double dx,double dy) {
		ReportElement elt=sec.getFirstCBColumnHeader(colBkValIdx);
		if (dx!=0)
			ReportElement.moveForCrossTabFixedField(elt, sec.cellsNoGLWithSecuredMode(), true, dx);
		if (dy!=0)
			ReportElement.moveForCrossTabFixedField(elt, sec.cellsNoGLWithSecuredMode(), false, dy);
	}
	
	
	/**
	 * Despite the name, this clones the first RBColumnHeader at the given level of the section.
	 */
	public ReportCell getNestedCBColumnHeaderTemplate(ReportSection header,int level) {
		return ReportCell.clone(header.getFirstRBColumnHeader(level));
	}
	
	/**
	 * Matches RBColumnHeader cells by getColBreakLevel only; there is no value index here, so
	 * every cell at that level gets header's style and size.
	 */
	public void setNestedCBColumnHeaderStyle(ReportSection sec,int level,ReportCell header) {
		ReportCell[] data=sec.getData();
		for (ReportCell element : data) {
			if ((element instanceof RBColumnHeader)&&(((RBColumnHeader)element).getColBreakLevel()==level)) {
				double backupW=element.getWidth();
				double backupH=element.getHeight();
				element.applyStyle(header);
				element.setWidth(backupW);
				element.setHeight(backupH);
				ReportElement.resizeForCrossTabFixedField(element,sec.cellsNoGLWithSecuredMode(), header.getWidth(), header.getHeight());
			}
		}
	}
	
	/**
	 * Section choice: with aggregation in the header, seclevel 0 is the table header and seclevel
	 * n is row-break header n-1; otherwise the same numbering uses the footer and the row-break
	 * footers. For example, aggregation in the footer and seclevel 2 reads getRowBreakFooter(1).
	 */
	public ReportCell getCBColumnFooterTemplate(int seclevel,int colBkValIdx) {
		if (report.isColumnAggregationInHeader()) {
			if (seclevel==0) 
				return ReportCell.clone(report.getReportTables().elementAt(0).getHeader().getFirstCBColumnFooter(colBkValIdx));
			else
				return ReportCell.clone(report.getReportTables().elementAt(0).getRowBreakHeader(seclevel - 1).getFirstCBColumnFooter(colBkValIdx));
		} else {
			if (seclevel==0)
				return ReportCell.clone(report.getReportTables().elementAt(0).getFooter().getFirstCBColumnFooter(colBkValIdx));
			else
				return ReportCell.clone(report.getReportTables().elementAt(0).getRowBreakFooter(seclevel - 1).getFirstCBColumnFooter(colBkValIdx));
		}
	}
	
	/**
	 * Resolves the section with the same seclevel rule as getCBColumnFooterTemplate, then restyles
	 * every CBColumnFooter in it with the matching value index.
	 */
	public void setCBColumnFooterStyle(int seclevel,ReportCell footer,int colBkValIdx) {
		ReportSection sec=null;
		if (report.isColumnAggregationInHeader()) {
			if (seclevel==0)
				sec=report.getReportTables().elementAt(0).getHeader();
			else
				sec=report.getReportTables().elementAt(0).getRowBreakHeader(seclevel-1);
		} else {
			if (seclevel==0)
				sec=report.getReportTables().elementAt(0).getFooter();
			else
				sec=report.getReportTables().elementAt(0).getRowBreakFooter(seclevel-1);
		}
		ReportCell[] data=sec.getData();

		for (ReportCell element : data) {
			if ((element instanceof CBColumnFooter)&&(((CBColumnFooter)element).getColBreakValueIndex()==colBkValIdx)) {
				double backupW=element.getWidth();
				double backupH=element.getHeight();
				element.applyStyle(footer);
				element.setWidth(backupW);
				element.setHeight(backupH);
				ReportElement.resizeForCrossTabFixedField(element,sec.cellsNoGLWithSecuredMode(), footer.getWidth(), footer.getHeight());
			}
		}
	}
	
	/**
	 * Finds the section by the same seclevel rule, then moves the first CBColumnFooter with this
	 * value index, one call per nonzero delta.
	 */
	public void moveCBColumnFooter(int seclevel,int colBkValIdx,double dx,double dy) {
		ReportSection sec=null;
		if (report.isColumnAggregationInHeader()) {
			if (seclevel==0)
				sec=report.getReportTables().elementAt(0).getHeader();
			else
				sec=report.getReportTables().elementAt(0).getRowBreakHeader(seclevel-1);
		} else {
			if (seclevel==0)
				sec=report.getReportTables().elementAt(0).getFooter();
			else
				sec=report.getReportTables().elementAt(0).getRowBreakFooter(seclevel-1);
		}
		ReportElement elt=sec.getFirstCBColumnFooter(colBkValIdx);
		if (dx!=0)
			ReportElement.moveForCrossTabFixedField(elt,sec.cellsNoGLWithSecuredMode(), true, dx);
		if (dy!=0)
			ReportElement.moveForCrossTabFixedField(elt,sec.cellsNoGLWithSecuredMode(),false, dy);		
	}
	
	/**
	 * Clones the first aggregation column of table 0 that matches both the break level and the
	 * value index.
	 */
	public ReportColumn getCBAggrColumnTemplate(int level ,int colBkValIdx) {
		return (ReportColumn)(report.getReportTables().elementAt(0)).getFirstCBAggrColumn(level,colBkValIdx).clone();
	}
	
	/**
	 * A column must match both level and colBkValIdx; for example level 1 and index 3 skips a
	 * CBAggrColumn at level 1 with index 2.
	 */
	public void setCBAggrColumnStyle(int level,ReportColumn col,int colBkValIdx) {
		int i;
		ReportTable tbl=report.getReportTables().elementAt(0);
		for (i=0;i<tbl.getColumnCount();i++) {
			if ((tbl.getColumn(i) instanceof CBAggrColumn)&&(((CBAggrColumn)tbl.getColumn(i)).getColBreakLevel()==level)&&
			    (((CBAggrColumn)tbl.getColumn(i)).getColBreakValueIndex()==colBkValIdx)) {
				double backupW=tbl.getColumn(i).getWidth();
				double backupH=tbl.getColumn(i).getHeight();
				tbl.getColumn(i).applyStyle(col);
				tbl.getColumn(i).setWidth(backupW);
				tbl.getColumn(i).setHeight(backupH);
				ReportElement.resizeForCrossTabFixedField(tbl.getColumn(i), tbl.getTableElementsNoGLWithSecuredMode(), col.getWidth(), col.getHeight());
			}
		}
	}
	
	/**
	 * Moves only the first aggregation column that matches both level and value index, x before y.
	 */
	public void moveCBAggrColumn(int level,int colBkValIdx,double dx,double dy) {
		ReportTable tbl=report.getReportTables().elementAt(0);
		ReportElement elt=tbl.getFirstCBAggrColumn(level,colBkValIdx);
		if (dx!=0)
			ReportElement.moveForCrossTabFixedField(elt,tbl.getTableElementsNoGLWithSecuredMode(),true,dx);
		if (dy!=0)
			ReportElement.moveForCrossTabFixedField(elt,tbl.getTableElementsNoGLWithSecuredMode(),false, dy);
	}
	
	/**
	 * Clones the first CBAggrColHeader in the given section that matches both level and value
	 * index.
	 */
	public ReportCell getCBAggrColHeaderTemplate(ReportSection header,int level,int colBkValIdx) {
		return ReportCell.clone(header.getFirstCBAggrColHeader(level,colBkValIdx));
	}
	
	/**
	 * Restyles every CBAggrColHeader in sec that matches both level and value index, keeping the
	 * size as set by applyStyle out of the way until the resize call.
	 */
	public void setCBAggrColHeaderStyle(ReportSection sec,int level,ReportCell header,int colBkValIdx) {
		ReportCell[] data=sec.getData();
		for (ReportCell element : data) {
			if ((element instanceof CBAggrColHeader)&&(((CBAggrColHeader)element).getColBreakLevel() == level) && (((CBAggrColHeader)element).getColBreakValueIndex() == colBkValIdx)) {
				double backupW=element.getWidth();
				double backupH=element.getHeight();
				element.applyStyle(header);
				element.setWidth(backupW);
				element.setHeight(backupH);
				ReportElement.resizeForCrossTabFixedField(element,sec.cellsNoGLWithSecuredMode(), header.getWidth(), header.getHeight());
			}
		}
	}
	
	/**
	 * The section is passed in here, unlike the aggregation footer methods, which derive it from
	 * seclevel.
	 */
	public void moveCBAggrColHeader(ReportSection sec,int level,int colBkValIdx,double dx,double dy) {
		ReportElement elt=sec.getFirstCBAggrColHeader(level,colBkValIdx);
		if (dx!=0)
			ReportElement.moveForCrossTabFixedField(elt, sec.cellsNoGLWithSecuredMode(), true, dx);
		if (dy!=0)
			ReportElement.moveForCrossTabFixedField(elt, sec.cellsNoGLWithSecuredMode(), false, dy);
	}

	
	/**
	 * Argument order here is level, colBkValIdx, seclevel, which differs from
	 * setCBAggrColFooterStyle (level, seclevel, footer, colBkValIdx); callers must not swap the
	 * two ints.
	 */
	public ReportCell getCBAggrColFooterTemplate(int level ,int colBkValIdx,int seclevel) {
		ReportSection sec=null;
		if (report.isColumnAggregationInHeader()) {
			if (seclevel==0)
				sec=report.getReportTables().elementAt(0).getHeader();
			else
				sec=report.getReportTables().elementAt(0).getRowBreakHeader(seclevel-1);
		} else {
			if (seclevel==0)
				sec=report.getReportTables().elementAt(0).getFooter();
			else
				sec=report.getReportTables().elementAt(0).getRowBreakFooter(seclevel-1);
		}
		return ReportCell.clone(sec.getFirstCBAggrColFooter(level,colBkValIdx));
	}

	
	/**
	 * Uses the same header/footer and seclevel mapping as the other footer methods, then restyles
	 * each CBAggrColFooter that matches both level and value index.
	 */
	public void setCBAggrColFooterStyle(int level,int seclevel,ReportCell footer,int colBkValIdx) {
		ReportSection sec=null;
		if (report.isColumnAggregationInHeader()) {
			if (seclevel==0)
				sec=report.getReportTables().elementAt(0).getHeader();
			else
				sec=report.getReportTables().elementAt(0).getRowBreakHeader(seclevel-1);
		} else {
			if (seclevel==0)
				sec=report.getReportTables().elementAt(0).getFooter();
			else
				sec=report.getReportTables().elementAt(0).getRowBreakFooter(seclevel-1);
		}
		ReportCell[] data=sec.getData();
		for (ReportCell element : data) {
			if ((element instanceof CBAggrColFooter)&&(((CBAggrColFooter)element).getColBreakLevel() == level)&&(((CBAggrColFooter)element).getColBreakValueIndex()==colBkValIdx)) {
				double backupW=element.getWidth();
				double backupH=element.getHeight();
				element.applyStyle(footer);
				element.setWidth(backupW);
				element.setHeight(backupH);
				ReportElement.resizeForCrossTabFixedField(element,sec.cellsNoGLWithSecuredMode(), footer.getWidth(), footer.getHeight());
			}
		}
	}

	
	/**
	 * Resolves the section from seclevel, then moves the first aggregation footer matching level
	 * and value index, one axis per call.
	 */
	public void moveCBAggrColFooter(int level,int colBkValIdx,int seclevel,double dx,double dy) {
		ReportSection sec=null;
		if (report.isColumnAggregationInHeader()) {
			if (seclevel==0)
				sec=report.getReportTables().elementAt(0).getHeader();
			else
				sec=report.getReportTables().elementAt(0).getRowBreakHeader(seclevel-1);
		} else {
			if (seclevel==0)
				sec=report.getReportTables().elementAt(0).getFooter();
			else
				sec=report.getReportTables().elementAt(0).getRowBreakFooter(seclevel-1);
		}
		ReportElement elt=sec.getFirstCBAggrColFooter(level,colBkValIdx);
		if (dx!=0)
			ReportElement.moveForCrossTabFixedField(elt,sec.cellsNoGLWithSecuredMode(), true, dx);
		if (dy!=0)
			ReportElement.moveForCrossTabFixedField(elt,sec.cellsNoGLWithSecuredMode(),false, dy);				
	}
		
	/**
	 * Returns the cells of table 0's header through getDataIgnoreRepeatCells rather than getData,
	 * which the style methods iterate.
	 */
	public ReportCell[] getHeaderData() {
		return (report.getReportTables().elementAt(0).getHeader()).getDataIgnoreRepeatCells();
	}
	
	/**
	 * Reads footer sections only, whatever isColumnAggregationInHeader says: seclevel 0 is the
	 * table footer and seclevel n is row-break footer n-1.
	 */
	public ReportCell[] getFooterData(int seclevel) {
		if (seclevel==0)
			return (report.getReportTables().elementAt(0)).getFooter().getDataIgnoreRepeatCells();
		else
			return (report.getReportTables().elementAt(0)).getRowBreakFooter(seclevel-1).getDataIgnoreRepeatCells();
	}
	
	/**
	 * Copies the Vector from getColumnsIgnoreRepeatColumn into an array of the same size, in the
	 * same order; an empty vector yields an empty array.
	 */
	public ReportColumn[] getColumns() {
		Vector<ReportColumn> vec=report.getReportTables().elementAt(0).getColumnsIgnoreRepeatColumn();
		ReportColumn[] rcol=new ReportColumn[vec.size()];
		for (int i=0;i<vec.size();i++)
		  rcol[i]=vec.elementAt(i);
		return rcol;
	}
}
