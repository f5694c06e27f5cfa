package sellerio.reportdesigner.ReportElements;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;
import sellerio.common.util.internal.FileInMemTable;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.util.internal.FormatUtil;

public class ReportTable extends ReportTableElement implements Serializable {
	

	/** The columns in the table. */
	private Vector<ReportColumn> columns = new Vector<ReportColumn>();
	
	private Vector<ReportElement> charts = new Vector<ReportElement>();
	
	/** The header of the table. */
	protected ReportSection header;
	
	/** The footer of the table. */
	protected ReportSection footer;
	

	private Vector<SubReportObject> subReports = new Vector<SubReportObject>();
	
	private Vector<ReportElement> rtfObjects = new Vector<ReportElement>();
	
	public int[] indexArray;
	
	private int tableNumber = 0;
	
	private ReportColumn sectionStyle;
	public boolean[][] rowsWithMissingChart;	
	public Hashtable<String,Object> aggrResult;
	protected ReportSection masterSection = null;
	
	private int printOnNewPageRowCount = 0;
	/**
	 * The hash is fixed once, from the identity hash, when the object is created;
	 * equals(ReportTable) and hashCode both use it, so two tables are equal only when they hold
	 * the same captured value.
	 */
	private int hashCode = super.hashCode();
	
	public void setTableNumber(int number) {
		tableNumber = number;
	}	
	
	public int getTableNumber() {
		return tableNumber;
	}

	public void setSectionStyle(ReportColumn column) {
		sectionStyle = column;
	}

	public ReportColumn getSectionStyle() {
		return sectionStyle;
	}

	public boolean hasSectionStyle() { 
		return (sectionStyle != null);
	}
	
	public boolean isSectionStyle(ReportColumn column) {
		if (sectionStyle != null && sectionStyle.getID().equals(column.getID())) {
			return true;
		}
		return false;
	}

	public void recalculateFormulaColumnValue(Report report) {
		for(int j=0; j<getColumnCount(); j++) {
			for (int i=0; i<report.colInfo.length; i++) {				
				if(report.colInfo[i].getFormulaObj() == null) {
					continue;
				}
				if(report.getColInfoIndex(j) == i) {					
					getColumn(j).recalculateFormulaColumnValue(report, i, this);
				}			
			}
		}
	}

	public void adjustColumnXPos(ReportTable otherTable, int separatingIndex, Report report) {
		if(!report.isCrossTabFixedField()) {
			adjustColumnXPosOLD(separatingIndex, report);
			return;
		}

		Vector<ReportElement[]> vecTbl	= ReportElement.sortElement(getColumn(), false);	
		Vector<ReportElement[]> otherVecTbl	= ReportElement.sortElement(otherTable.getColumn(), false);
		
		// iterate through the rows of cells
		for (int b=0; b < vecTbl.size(); b++) {
			ReportElement elts[] = vecTbl.elementAt(b);
	
			// find the first column-break or aggregate cell
			int k=0;
			for (; k<elts.length; k++) {
				if (elts[k] instanceof ColumnBreakColumn || elts[k] instanceof CBAggrColumn)
					break;
			}
			
			// Returns from the whole method, not just this row, so the rows after the first row
			// with no break or aggregate cell are left where they are.
			if (k >= elts.length) return;
			
			// Rows with a matching row in the other table copy its spacing; extra rows are simply
			// packed side by side.
			if (b < otherVecTbl.size()) {
				adjustColumnXPosForFixedFieldCrossTab(otherVecTbl.elementAt(b), elts, k);
			} else {
				adjustColumnXPos(elts);
			}
		}
	}
	
	/**
	 * Lays out the column-break and aggregate cells of one row of the new table in sequence from
	 * stIdx, then places each regular cell at the x of its matching regular cell in the old row,
	 * moved by the net width change. Example: new break cells of widths 50 and 60 and old ones of
	 * width 40 give an offset of 110 - 40 = 70, so an old regular cell at x=100 lands at 170.
	 */
	private static void adjustColumnXPosForFixedFieldCrossTab(ReportElement[] oCells, ReportElement[] rCells, int stIdx) {
		double offset = 0;
		ReportElement curCell = null;
		ReportElement prevCell = null;
		int i=0;
		// The loop leaves i at the first visible regular cell, or at rCells.length if there is
		// none; the second loop counts regular cells from that point.
		for (i=stIdx; i<rCells.length; i++) {
			curCell = rCells[i];
			if (curCell != null && curCell.isVisible()) {
				if (curCell instanceof CBAggrColumn || curCell instanceof ColumnBreakColumn) {
					if (prevCell != null) {
						curCell.setX(prevCell.getX()+prevCell.getWidth());
					} else {
						// find the first column-break or aggregate cell in old table
						ReportElement tmpCell = getFirstCell(oCells);
						if (tmpCell != null) {
							curCell.setX(tmpCell.getX());
						} else {
							System.out.println("ReportSection WARNING: cannot find first cell");
						}
					}
					offset += curCell.getWidth();
					prevCell = curCell;
				} else {
					break; //found the first regular cell in this row
				}			
			}
		}
		
		// i now points to the first regular cell in new table
		for (int j=stIdx; j<oCells.length; j++) {
			curCell = oCells[j];
			if (curCell != null && curCell.isVisible()) {
				if (curCell instanceof CBAggrColumn || curCell instanceof ColumnBreakColumn) {
					offset -= curCell.getWidth();
				} else {
					// Old rows can hold more regular cells than the new row; the index still
					// advances, but cells past the new row's end are not placed.
					if (i < rCells.length) {
						// If shifting by the offset would still overlap the last break cell
						// placed, the offset grows by the overlap so regular cells start no
						// earlier than that cell's right edge.
						if (prevCell != null && curCell.getX()+offset < prevCell.getX() + prevCell.getWidth()) {
							offset += (prevCell.getX() + prevCell.getWidth()) - (curCell.getX() + offset);
						}
						rCells[i].setX(curCell.getX() + offset);
					}
					i++;				
				}
			}
		}
	}
	
	private static ReportElement getFirstCell(ReportElement[] oCells) {
		for(ReportElement oCell : oCells) {
			if(oCell instanceof ColumnBreakColumn || oCell instanceof CBAggrColumn) {
				return oCell;
			}
		}
		return null;
	}

	/**
	 * Moves the break and aggregate cells that follow the first such cell ahead of the regular
	 * cells, keeping their relative order, then packs the visible cells left to right from that
	 * index. Only the local copy is reordered; the elements' x values are what change.
	 */
	private void adjustColumnXPos(ReportElement[] elts) {
		int k=0;
		for (; k<elts.length; k++) {
			if (elts[k] instanceof ColumnBreakColumn || elts[k] instanceof CBAggrColumn) {
				break;
			}
		}
		if(k >= elts.length) {
			return;
		}
		
		
		ReportElement[] newElts = new ReportElement[elts.length];
		for(int j=0; j<k; j++) {
			newElts[j] = elts[j];
		}
		
		
		Vector<ReportElement> regCells = new Vector<ReportElement>();
		int idx = k;
		for (int j=k; j<elts.length; j++) {
			if(elts[j] instanceof ColumnBreakColumn || elts[j] instanceof CBAggrColumn) {
				newElts[idx] = elts[j];
				idx++;
			} else {
				regCells.addElement(elts[j]);
			}
		}
		
		for(int j=0; j<regCells.size(); j++) {
			newElts[idx] = regCells.elementAt(j);
			idx++;
		}
		
		
		ReportElement column = null;
		ReportElement prevCol = null;
		
		for (int i=k; i<newElts.length; i++) {
			column = newElts[i];
			if (column != null && column.isVisible()) {
				if (prevCol != null) {
					column.setX(prevCol.getX() + prevCol.getWidth());
				}
				if (prevCol == null) {
					prevCol = column;
				} else {
					// The anchor moves only to a cell further right, so a cell that sits left of
					// the current anchor does not become the new base.
					if (prevCol.getX() < column.getX()) {
						prevCol = column;
					}
				}
			}
		}		
	}
	
	/**
	 * Packs visible columns left to right, but only those from separatingIndex onward (or all of
	 * them, when separatingIndex is at or past the column count) and only where the column's
	 * colInfo mapping is non-negative; a negative separatingIndex leaves every column in place.
	 */
	private void adjustColumnXPosOLD(int separatingIndex, Report report) {
		if (separatingIndex < 0) return;
		
		ReportColumn column = null;
		ReportColumn prevCol = null;

		if (getColumnCount() > separatingIndex) {
			for (int i = 0; i < getColumnCount(); i++) {
				column = getColumn(i);
				if (column != null && column.isVisible()) {
					if (prevCol != null && i >= separatingIndex	&& report.colInfo[report.getColInfoIndex(column)].getMapping() > -1) {
						column.setX(prevCol.getX() + prevCol.getWidth());
					}
					if (prevCol == null) {
						prevCol = column;
					} else {
						if (prevCol.getX() < column.getX()) {
							prevCol = column;
						}
					}
				}
			}
		} else {
			for (int i = 0; i < getColumnCount(); i++) {
				column = getColumn(i);
				if (column != null && column.isVisible()) {
					if (prevCol != null && report.colInfo[report.getColInfoIndex(column)].getMapping() > -1) {
						column.setX(prevCol.getX() + prevCol.getWidth());
					}
					if (prevCol == null) {
						prevCol = column;
					} else {
						if (prevCol.getX() < column.getX()) {
							prevCol = column;
						}
					}
				}
			}
		}
	}


	/**
	 * - Applies the first applicable format of the given list to each table
	 *   column, and the first format's alternate row color to every column.
	 */
	public void applyGlobalFormatToColumns(ReportColumn[] formats) {
		if(formats==null) return;
			
		for (int i= 0; i<getColumnCount(); i++) {
			ReportColumn column = getColumn(i);
			if (column == null) continue;
			
			boolean applied = false;
			for (int j=0; j<formats.length && !applied; j++) {
				
				// Only the first matching format is applied to a column; the loop stops once
				// applied is set.
				if (FormatUtil.isFormatAppliabled(column.getDataFormat(), formats[j].getDataFormat())) {
					double x = column.getX();
					double y = column.getY();
					boolean visible = column.isVisible(); 
					column.applyTemplate(formats[j], true, true, false);
					// keep the column's own visibility and position.
					column.setVisible(visible);
					column.setX(x);
					column.setY(y);
					applied = true;
				}
				
				// alternate back color.
				if (j==0) {
					column.setBgColor2(formats[0].getBgColor2());
					column.setAlternateRow(formats[0].getAlternateRow());
				}
			}
			
		}
	}
	
	public void deleteChart(int rowIndex, ReportElement chart) {			
		// create the matrix on first use
		if(rowsWithMissingChart == null) {
			// The matrix is sized from column 0's data count and the chart count at first use;
			// later growth in either is not reflected, and drawChart treats indexes past the
			// bounds as drawable.
			int row = getColumn(0).getDataCount();
			rowsWithMissingChart = new boolean[row][charts.size()];
		}
		
		// locate index in chart vector.
		for (int i=0; i<charts.size() ; i++) {
			if (charts.elementAt(i) == chart) {
				// Charts are matched by reference, so a chart that is not in the charts vector
				// leaves the matrix unchanged.
				rowsWithMissingChart[rowIndex][i] = true;
				break;
			}
		}				
	}
	
	// Return whether the repeating master chart should be drawn.
	public boolean drawChart(int rowIndex, int chartIndex) {			
		if(rowsWithMissingChart == null) {
			return true;
		}
		// Out-of-range rows or chart indexes default to drawing the chart.
		if(rowIndex >= rowsWithMissingChart.length ||
			chartIndex >= rowsWithMissingChart[0].length) {
			return true;
		}
		
		
		if(rowsWithMissingChart[rowIndex][chartIndex]) {
			return false;
		}					
		
		return true;
	}		
				
	@Override
	public void setSnapToGrid(boolean snapToGrid, double stepSize, double cmStepSize)
	{
		header.setSnapToGrid(snapToGrid, stepSize, cmStepSize);
		footer.setSnapToGrid(snapToGrid, stepSize, cmStepSize);
		if (masterSection != null) masterSection.setSnapToGrid(snapToGrid, stepSize, cmStepSize);
		for (int j= 0; j<getColumns().size(); j++) {
			getColumn(j).setSnapToGrid(snapToGrid, stepSize, cmStepSize);				
		}
		for (int j= 0; j<getImageCount(); j++) {
			getImage(j).setSnapToGrid(snapToGrid, stepSize, cmStepSize);				
		}
		for(int j=0; j< subReports.size(); j++) {
			subReports.elementAt(j).setSnapToGrid(snapToGrid, stepSize, cmStepSize);
		}
		for(int j=0; j< rtfObjects.size(); j++) {
			((ReportRTFObject) rtfObjects.elementAt(j)).setSnapToGrid(snapToGrid, stepSize, cmStepSize);
		}
	}
	
	@Override
	public void setSnapToGrid(boolean snapToGrid, boolean metric, double stepSize)
	{
		header.setSnapToGrid(snapToGrid, metric, stepSize);
		footer.setSnapToGrid(snapToGrid, metric, stepSize);
		if (masterSection != null) masterSection.setSnapToGrid(snapToGrid, metric, stepSize);
		for (int j= 0; j<getColumns().size(); j++) {
			getColumn(j).setSnapToGrid(snapToGrid, metric, stepSize);				
		}
		for (int j= 0; j<getImageCount(); j++) {
			getImage(j).setSnapToGrid(snapToGrid, metric, stepSize);				
		}
		for(int j=0; j< subReports.size(); j++) {
			subReports.elementAt(j).setSnapToGrid(snapToGrid, metric, stepSize);
		}
		for(int j=0; j< rtfObjects.size(); j++) {
			((ReportRTFObject) rtfObjects.elementAt(j)).setSnapToGrid(snapToGrid, metric, stepSize);
		}
	}
	
	/**	Returns the cached aggregate value for the given key.
	 */	
	public Object getAggrValue(String key) {
		if(aggrResult == null) {
			return null;
		}
		return aggrResult.get(key);		
	}
	
	/**	Adds aggregate information to the table. 
	 */
	public void addAggrValue(String key, Object object) {
		// Keys starting with "6 " or "7 " are never stored, so getAggrValue always returns null
		// for them; a null key skips this check and goes on to put, which Hashtable rejects with a
		// NullPointerException.
		if(key != null && (key.startsWith("6 ") || key.startsWith("7 "))) {	// keys of type 6 and 7 are not cached
			return;
		}
		if(aggrResult == null) {
			aggrResult = new Hashtable<String,Object>();		
		}
		aggrResult.put(key, object);
	}
	
	public boolean hasSubTable(ReportTable table) {
		// Goes through equals(ReportTable), which compares the fixed hash codes, so a table counts
		// only itself as a sub table.
		if(equals(table)) return true;
		return false;		
	}
	
	public ReportTable getParentTableWithCell(String id, ReportTable table) {					
		ReportElement obj = header.getData(id);
		if(obj == null) {
			obj = footer.getData(id);			
		}
		if(obj != null) {
			if(hasSubTable(table)) {
				return this;
			}
		}
		return null;
	}

	public ReportTable getParentTable(ReportTable table) {		
		if(hasSubTable(table)) {
			return this;
		}
		return null;
	}
		
	public int getColumnIndex(ReportColumn rpc) {
		for(int i=0; i<getColumnCount(); i++) {
			if(getColumn(i).getID().equals(rpc.getID())) {
				return i;
			}
		}
		return -1;
	}

	private Vector<ReportElement[]> getReportCellForHTML(ReportCell[] cells) {
		Vector<ReportElement[]> vector = new Vector<ReportElement[]>();
		cells = (ReportCell[]) sortElement(cells, 0, true);

		int i = 0, j = 0;
		// Groups cells sorted by y into rows: each row takes every following cell whose top lies
		// above the bottom of the row's first cell, and each group is then sorted by x. A cell
		// with negative height uses the table height.
		while(j < cells.length){
			double bottom = getHeight(cells[i]) + cells[i].getY();
			for(int k = i; k < cells.length; k++) {
				if(cells[k].getY() >= bottom){
					break;
				}
				j++;
			}
			// a cell without height still forms its own row
			if(j == i) {
				j++;
			}

			if(j > i) {
				ReportCell[] subCells = new ReportCell[j - i];
				for(int l = 0; l < subCells.length; l++){
					subCells[l] = cells[i + l];
				}
				vector.addElement(sortElement(subCells, 1, true));
			}

			i = j;
		}

		return vector;
	}	

	public Vector<ReportElement[]> getSubReportForHTML() {
		SubReportObject[] reports = new SubReportObject[subReports.size()];
		for(int i = 0; i < reports.length; i++){
			reports[i] = subReports.elementAt(i);
		}
		return getReportCellForHTML(reports);
	}

	private double getHeight(ReportCell cell) {
		if(cell.getHeight() >= 0) {
			return cell.getHeight();
		}
		return getHeight();
	}
	
	@Override
	public void renameSecurityLevel(String oldName, String newName) {
		super.renameSecurityLevel(oldName, newName);
		header.renameSecurityLevel(oldName, newName);
		footer.renameSecurityLevel(oldName, newName);
		
		ReportElement[] elements = getTableElements();		
		for(ReportElement element : elements) {
			element.renameSecurityLevel(oldName, newName);
		}		
	}
	
	public Vector getChartsNoGuideLine(){
		if(charts == null) return null;
		Vector temp = new Vector();
		for(int i = 0; i < charts.size(); i++){
			if(!(charts.elementAt(i) instanceof GuideLine)){
				// Snapping is cleared on the stored charts themselves, not on copies, as the list
				// is built.
				charts.elementAt(i).setSnap((short) 0);
				charts.elementAt(i).setVSnap((short) 0);
				temp.addElement(charts.elementAt(i));
			}
		}
		return temp;
	}


	public boolean hasResizeToFitElement() {
		ReportColumn[] cols = getColumn();
		if(hasResizeToFitElement(cols)) {
			return true;
		}
		
		if(hasResizeToFitElement(getHeader().getData())) {
			return true;
		}
		
		if(hasResizeToFitElement(getFooter().getData())) {
			return true;
		}
		
		return isResizeToFitContent();
	}

	  boolean hasResizeToFitElement(ReportElement[] elts) {
		if(elts == null) {
			return false;
		}

		for(ReportElement elt : elts) {
			if(elt.isResizeToFitContent()) {
				return true;
			}
		}

		return false;
	}

	public boolean hasDualColorOnColumnChange() {
		ReportColumn[] c = getColumn();
		for (ReportColumn element : c) {
			int[] colIndex = element.getDualColorColInfoIndex();
			if (colIndex != null && colIndex.length != 0) {
				return true;
			}
		}
		return false;
	}

	public void setLocale(Locale l) {
		header.setLocale(l);
		
		for(int j =0 ; j < getColumnCount(); j++) {
			FormatUtil.setLocale(getColumn(j).getDataFormat(), l);
		}
		
		footer.setLocale(l);
	}
	
	public Object getFirstColumnValue(int index) {
		int i = 0;
		if(indexArray != null) {
			// When indexArray is set, the first row shown is its first entry rather than row 0.
			i = indexArray[0];
		}
		return getColumn(index).getData(i);
	}
	
	public Object getFirstColumnScriptedValue(int index) {
		int i = 0;
		if(indexArray != null) {
			i = indexArray[0];
		}
		if (getColumn(index).hasScriptedData(i)){
			return getColumn(index).getScriptedData(i);
		}
		return getColumn(index).getData(i);
	} 
	
	public void setPackedSubReportByteArray(FileInMemTable subFilesTable, Vector vec){
		header.setPackedSubReportByteArray(subFilesTable, vec);	
		
		for(int i=0; subReports != null && i<subReports.size(); i++) {
			SubReportObject src = (SubReportObject)subReports.elementAt(i);
			for(int j=0; j<vec.size(); j++) {
				if(src.getFileName().equals(((SubReportObject)vec.elementAt(j)).getFileName(subFilesTable))) {
					src.setByteArray(((SubReportObject)vec.elementAt(j)).getByteArray());
				}
			}
		}
		footer.setPackedSubReportByteArray(subFilesTable, vec);	
	}
	
	public double getColumnWidths(){
		// Converts the right edge of the visible columns from pixels to the unit
		// QbUtil.toPixel(1.0) measures.
		return (double) ReportElement.findMaxXr(getVisibleColumnList()) / QbUtil.toPixel(1.0);
	}

	
	// Copies the sections, the column section style and the charts of the given table.
	public void loadStyle(Report report, ReportTable table) {
		
		
		// copy the sections.
		header.loadStyle(report, table.getHeader());	
		footer.loadStyle(report, table.getFooter());
		
		
		// copy the column section style.
		if(table.getSectionStyle() != null) {
			// The section-style column is replaced by the other table's style object itself and
			// shown; the other columns only take its properties.
			sectionStyle = (ReportColumn) table.getSectionStyle();
			for(int i=0; i<columns.size(); i++) {
				if(isSectionStyle(columns.elementAt(i))) {
					columns.setElementAt(sectionStyle, i);
					columns.elementAt(i).setVisible(true);
				} else {
					// copy the other properties to the column in current object.
					columns.elementAt(i).applyStyle(sectionStyle);
				}
			}
		}
		
		
		
		// charts.
		charts = table.charts;
	}
	
	// Applies the section styles of the given table and adds its non-chart images to the charts.
	public void applyStyle(ReportTable table) {
		header.applyStyle(table.getHeader());	
		footer.applyStyle(table.getFooter());
		
		if(table.getSectionStyle() != null) {
			for(int i=0; i<getColumnCount(); i++) {
				getColumn(i).applyStyle(table.getSectionStyle());
			}
		}
		
		for(int i=0; i<table.getImageCount(); i++) {
			// Horizontal lines, grids and any other non-null image that is not a chart are
			// appended; vertical lines and chart objects are skipped.
			if(table.getImage(i) instanceof ReportLine && !((ReportLine) table.getImage(i)).isVertical()) {
				charts.addElement(table.getImage(i));
			}
			else if (table.getImage(i) instanceof ReportGrid) {
				charts.addElement(table.getImage(i));
			}
			else if (!(table.getImage(i) instanceof ReportChartObject) && table.getImage(i) != null) {
				charts.addElement(table.getImage(i));
			}
		}
	}

	public void applyStyle(Vector setting, ReportTable table) {
		header.applyStyle(setting, table.getHeader());	
		footer.applyStyle(setting, table.getFooter());

		for(int i=0; i<getColumnCount(); i++) {
			ReportColumn col = getColumn(i);
			int formatType = col.getDataFormat().getFormatType();
			// The setting vector must hold ReportColumn styles at indexes 7 to 11, chosen by the
			// column's format type; columns of any other format type keep their style.
			if(formatType == 5 || formatType == 7 || formatType == 8) {
				col.applyStyle((ReportColumn) setting.elementAt(7));
			}
			else if(formatType == 0) {
				col.applyStyle((ReportColumn) setting.elementAt(8));
			}			
			else if(formatType == 1 || formatType == 2) {
				col.applyStyle((ReportColumn) setting.elementAt(9));
			}					
			else if(formatType == 3 || formatType == 4) {
				col.applyStyle((ReportColumn) setting.elementAt(10));
			}
			else if(formatType == 6) {
				col.applyStyle((ReportColumn) setting.elementAt(11));
			}
		}
		
		if(table.getSectionStyle() != null) {
			for(int i=0; i<getColumnCount(); i++) {
				getColumn(i).applyStyle(table.getSectionStyle());
			}
		}

		ReportColumn[] cols = getVisibleColumnList();
		for(int i=0; i<getVisibleColumnCount(); i++) {
			// Visible columns are laid out side by side using each column's own width times its
			// index, which leaves them evenly spaced only when they share one width.
			cols[i].setX(cols[i].getWidth() * i);
		}

		for(int i=0; i< table.getImageCount(); i++) {
			if(table.getImage(i) instanceof ReportLine && !((ReportLine) table.getImage(i)).isVertical()) {
				charts.addElement(table.getImage(i));
			}
			else if (table.getImage(i) instanceof ReportGrid) {
				charts.addElement(table.getImage(i));
			}
			else if (!(table.getImage(i) instanceof ReportChartObject) && table.getImage(i) != null) {
				charts.addElement(table.getImage(i));
			}
		}
	}

	public boolean contains(ReportElement e) {
		return columns.contains(e) || 
			   charts.contains(e) || 
			   subReports.contains(e) || 
			   rtfObjects.contains(e);
	}

	public void deleteSubReportColData(){
		header.deleteSubReportColData();
		footer.deleteSubReportColData();
		for(int i = 0; i < subReports.size(); i++){
			if(subReports.elementAt(i)!=null){
				SubReportObject sr = (SubReportObject)subReports.elementAt(i);
				sr.refreshColData();
			}
		}
	}
	
	public void setPrintOnNewPageRowCount(int i) {
		printOnNewPageRowCount = i;
	}
	
	public int getPrintOnNewPageRowCount() {
		return printOnNewPageRowCount;
	}
	
	public boolean isPrintOnNewPage(int rowCount) {
		if(!super.isPrintOnNewPage()) return false;
		// A row count of 0 turns the page break off even when print on new page is set.
		if(printOnNewPageRowCount==0) return false;
		return rowCount>=printOnNewPageRowCount;
	}
	
	public void cleanup() {
		try {
			// Any Throwable raised while releasing the columns comes back as an
			// IllegalArgumentException carrying its stack trace.
			finalize();
		} catch(Throwable ex) {
			throw new IllegalArgumentException(IOUtil.getStackTrace(ex));
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
	    try {
	       for(int i=0; i<getColumnCount(); i++) {
	    	   if(getColumn(i) != null) {
	    		   getColumn(i).finalize();   
	    	   }	    	   
	       }
	    } finally {
	        super.finalize();
	    }
	}
	
	public void releaseDiskBuffer() {
		for(int i=0; i<getColumnCount(); i++) {
			if(getColumn(i) != null) {
				getColumn(i).releaseDiskBuffer();
			}    	   
		}
	}

	/**
	 * This overloads equals rather than overriding equals(Object), so hash-based collections and
	 * contains still use the inherited equals(Object); a null argument throws
	 * NullPointerException.
	 */
	public boolean equals(ReportTable reportTable) {
		return hashCode == reportTable.hashCode;
	}

	@Override
	public int hashCode() {
		return hashCode;
	}
}
