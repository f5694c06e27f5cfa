package sellerio.reportdesigner.ReportElements;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import sellerio.common.util.internal.FileInMemTable;
import sellerio.reportdesigner.report.AbstractReportSectionFactory;
import sellerio.reportdesigner.report.CrossTabColumnAttr;
import sellerio.reportdesigner.report.CrossTabTable;
import sellerio.reportdesigner.report.IndexNode;
import sellerio.reportdesigner.report.MultiDimData;
import sellerio.reportdesigner.report.ReportMultiSectionTable;
import sellerio.reportdesigner.report.ReportSectionFactory;

public class ReportTable extends ReportTableElement implements Serializable {					
	private Vector<ReportColumn>	columns = new Vector<ReportColumn>();

	//holds ReportElement objects (charts, images, etc.)
	private Vector<ReportElement>	charts	= new Vector<ReportElement>();

	private Locale	locale		= null;
	private TimeZone timeZone    = null;
	
	protected ReportSection 		header;
	protected ReportSection 		footer;

	private Vector<SubReportObject>	subReports	= new Vector<SubReportObject>();

	private Vector<ReportElement>	rtfObjects	= new Vector<ReportElement>();

	public int[]					indexArray;
	private IndexNode				indexTree;
	private int 					index = 0;
	private int 					tableNumber = 0;

	private ReportColumn sectionStyle; //hold style for detail section

	public boolean[][]				rowsWithMissingChart;
	public Hashtable<String, Object>	aggrResult;


	protected ReportSection		masterSection		= null;

	private Hashtable<FormattedRowKey, FormattedRow>	formattedRows	= null; // Key : ny, Value : FormattedRow

	public static final String XMLTAG	= "REPORTTABLE";

	private boolean isAggrTable = false;
	private int printOnNewPageRowCount = 0;
	private int hashCode = super.hashCode();

	protected AbstractReportSectionFactory reportSectionFactory;
	
	/**
	 * The header and footer come from the plain section factory, because the versioned factory is
	 * not set yet while the object is being built.
	 */
	public ReportTable() {
		header = getReportSectionFactory().createSection(this);
		footer = getReportSectionFactory().createSection(this);
		setBgColor(null);
	}

	public ReportTable(Locale locale, TimeZone timeZone) {
		this();
		this.locale = locale;
		this.timeZone = timeZone;
	}

	/**
	 * Charts, subreports, rtf objects and the master section are shared with the source, not
	 * copied; columns, header and footer are not taken from it here.
	 */
	public ReportTable(ReportTable _tbl) {
		this();
		
		super.copy(_tbl);
		
		charts = _tbl.charts;
		subReports = _tbl.subReports;
		rtfObjects = _tbl.rtfObjects;
		masterSection = _tbl.masterSection;
		locale = _tbl.locale;
		timeZone = _tbl.timeZone;
		tableNumber = _tbl.tableNumber;
		isAggrTable = _tbl.isAggrTable;
		rowsWithMissingChart = _tbl.rowsWithMissingChart;
		
		setSectionStyle(_tbl.sectionStyle);
		printOnNewPageRowCount = _tbl.printOnNewPageRowCount;
	}
	
	public AbstractReportSectionFactory getReportSectionFactory() {
		return new ReportSectionFactory();
	}

	/**
	 * The factory is built once on the first call; later calls return it and ignore their
	 * arguments.
	 */
	public AbstractReportSectionFactory getReportSectionFactory(int version, boolean pack, 
			FileInMemTable subFilesTable, String domainPath) {
		if (reportSectionFactory == null) {
			reportSectionFactory = new ReportSectionFactory(version, pack, subFilesTable, domainPath);
		}
		return reportSectionFactory;
	}
	
	/**
	 * Only the first min(this, template) columns are replaced with copies, so this table keeps its
	 * own column count.
	 */
	public void copy(ReportTable _tbl) {
		super.copy(_tbl);
		
		locale = _tbl.locale;
		timeZone = _tbl.timeZone;

		int ct = _tbl.getColumnCount();
		ct = (ct > getColumnCount()) ? getColumnCount() : ct;
		for (int i = 0; i < ct; i++) {
			columns.setElementAt(new ReportColumn(_tbl.getColumn(i)), i);
		}

		charts = _tbl.charts;
		subReports = _tbl.subReports;
		rtfObjects = _tbl.rtfObjects;
		setMasterSection(_tbl.getMasterSection());
		setHeader(_tbl.getHeader());
		setFooter(_tbl.getFooter());
		setTableNumber(_tbl.getTableNumber());
		isAggrTable = _tbl.isAggrTable;
		rowsWithMissingChart = _tbl.rowsWithMissingChart;
		setSectionStyle(_tbl.sectionStyle); 
		printOnNewPageRowCount = _tbl.printOnNewPageRowCount;
	}

 	public void loadTable(ReportTable _tbl){
 		loadTable(_tbl, true, -1, true, true);
 	}

 	/**
 	 * call loadTable(_tbl, true, separatingIndex, true, true);
 	 */
 	public void loadTable(ReportTable _tbl, int separatingIndex){
 		loadTable(_tbl, true, separatingIndex, true, true);
 	}
	
 	/**
 	 * call loadTable(_tbl, applyFormula, -1, true, true);
 	 */
 	public void loadTable(ReportTable _tbl, boolean applyFormula){
 		loadTable(_tbl, applyFormula, -1, true, true);
 	}

 	/**
 	 * call loadTable(_tbl, applyFormula, -1, true, copyRpt);
 	 */
 	public void loadTable(ReportTable _tbl, boolean applyFormula, boolean copyRpt){
 		loadTable(_tbl, applyFormula, -1, true, copyRpt);
 	}

 	/**
 	 * call loadTable(_tbl, applyFormula, separatingIndex, generateCrossTabGrandTotalColumn, true);
 	 */
 	public void loadTable(ReportTable _tbl, boolean applyFormula, int separatingIndex,
			boolean generateCrossTabGrandTotalColumn){
 		loadTable(_tbl, applyFormula, separatingIndex, generateCrossTabGrandTotalColumn, true);
 	}

/**
 * call loadTable(_tbl, applyFormula, separatingIndex, generateCrossTabGrandTotalColumn, copyRpt, true);
 */
	public void loadTable(ReportTable _tbl, boolean applyFormula, int separatingIndex,
	        boolean generateCrossTabGrandTotalColumn, boolean copyRpt) {
		// Subclass instances of ReportMultiSectionTable are sent to superloadTable with
		// copyVisible set to true.
		if (this instanceof ReportMultiSectionTable)
			((ReportMultiSectionTable)this).superloadTable(_tbl, applyFormula, separatingIndex, generateCrossTabGrandTotalColumn, copyRpt, true);
		else
			loadTable(_tbl, applyFormula, separatingIndex, generateCrossTabGrandTotalColumn, copyRpt, true);
	}
	
	/**
	 * Loads the template of the given table into this table.
	 * @param _tbl
	 * @param applyFormula
	 * @param separatingIndex
	 * @param copyRpt
	 * @param copyVisible whether columns are copied by position instead of by visible/invisible lists
	 */
	public void loadTable(ReportTable _tbl, boolean applyFormula, int separatingIndex,
	        boolean generateCrossTabGrandTotalColumn, boolean copyRpt, boolean copyVisible) {
		if (this instanceof ReportMultiSectionTable)
			((ReportMultiSectionTable)this).superloadTable(_tbl, applyFormula, separatingIndex, generateCrossTabGrandTotalColumn, copyRpt, copyVisible, null);
		else
			loadTable(_tbl, applyFormula, separatingIndex, generateCrossTabGrandTotalColumn, copyRpt, copyVisible, null, -1);
	}

	public void loadTable(ReportTable _tbl, boolean applyFormula, int separatingIndex,
			boolean generateCrossTabGrandTotalColumn, boolean copyRpt, boolean copyVisible, 
			ReportCell[] globalFormatTemplates, int reportType) {
		super.copyTemplate(_tbl);
	
		locale = _tbl.locale;
		timeZone = _tbl.timeZone;
		if (!(_tbl instanceof ReportTreeTable)) {
			header.copy(_tbl.getHeader(), 0, -1, null, null, !copyRpt, false, true, applyFormula);
			footer.copy(_tbl.getFooter(), 0, -1, null, null, !copyRpt, false, true, applyFormula);
		}

		// Columns are copied by position only up to the smaller of the two column counts, so extra
		// columns on either side keep their own template.
		int len = (getColumnCount() <= _tbl.getColumnCount()) ? getColumnCount() : _tbl.getColumnCount();
		// Aligns the separating index to this table's column count: with the template at 8
		// columns, this table at 10 and separatingIndex 5, the real index is 7, so columns from 7
		// onward take the template's columns from 5 onward.
		int realSeparatingIndex = separatingIndex + getColumnCount() - _tbl.getColumnCount();
		int columnCount = getColumnCount(); // this is number of columns in our report
		int oldColumnCount = _tbl.getColumnCount(); // this is number of columns in the report template
		// Without a crosstab grand total column, both counts grow by one so the range check below
		// allows one more position.
		if(! generateCrossTabGrandTotalColumn) {
			columnCount++;
			oldColumnCount++;
		}
		// The tail mapping runs only when both separating indexes are inside their tables;
		// otherwise every column up to len is copied by position.
		if ((separatingIndex >= 0) && (realSeparatingIndex >= 0) && separatingIndex < oldColumnCount && realSeparatingIndex < columnCount) {
			int cnt_invisible = 0;
			for (int i = realSeparatingIndex; i < columnCount; i++) {
				// columnCount may have been raised by one above, so this guard keeps getColumn
				// from going past the real last column.
				if (i < getColumnCount()) {				// Just in case the column & column count is out of sync.
					getColumn(i).copyTemplate(_tbl.getColumn(separatingIndex + i - realSeparatingIndex), applyFormula);
					if (realSeparatingIndex > separatingIndex) {
						// When this table has more columns before the separator, each shifted
						// column moves right by the gap times its own width, e.g. a gap of 2 with
						// width 50 adds 100 to X.
						getColumn(i).setX(getColumn(i).getX() + (realSeparatingIndex - separatingIndex) * getColumn(i).getWidth());
					}
					else if (realSeparatingIndex < separatingIndex) {
						// For a crosstab, invisible columns are counted so that each visible
						// column takes its X from the template column shifted left by that count.
						if (this instanceof CrossTabTable) {//for crosstab
							if (! getColumn(i).isVisible())
								cnt_invisible++;
							else
								getColumn(i).setX(_tbl.getColumn(i - cnt_invisible).getX());
						}
						else
							getColumn(i).setX(_tbl.getColumn(i).getX());
					}
				}
			}
			// After the tail mapping, the positional copy below covers only the columns before the
			// smaller of the two separating indexes.
			len = (realSeparatingIndex < separatingIndex) ? realSeparatingIndex : separatingIndex;
		}

		if(copyVisible) {
			for (int i = 0; i < len; i++) {
				getColumn(i).copyTemplate(_tbl.getColumn(i), applyFormula);
			}
		}
		else {  
			//  apply tablecell format without changing visiblity
			
			//update visible columns
			ReportColumn [] oldVCols = _tbl.getVisibleColumnList();
			ReportColumn [] newVCols = getVisibleColumnList();
			if (oldVCols != null && newVCols != null) {
				int vLen = (oldVCols.length > newVCols.length) ? newVCols.length : oldVCols.length;
				// The crosstab grand total column is left out of the paired copy so it can be
				// matched to the template's last visible column.
				if (this instanceof CrossTabTable && generateCrossTabGrandTotalColumn)
					vLen--; //the last column is handled separately below
				for (int i = 0; i < vLen; i++) {
					newVCols[i].copyTemplate(oldVCols[i], applyFormula);
				}
				
				//copy cell for the last column
				if (this instanceof CrossTabTable && generateCrossTabGrandTotalColumn)
					newVCols[newVCols.length-1].copyTemplate(
							oldVCols[oldVCols.length-1], applyFormula);
			}
		
			//update invisible columns
			ReportColumn [] oldICols = _tbl.getInvisibleColumnList();
			ReportColumn [] newICols = getInvisibleColumnList();
			if (oldICols != null && newICols != null) {
				int iLen = (oldICols.length > newICols.length) ? newICols.length : oldICols.length;
				for (int i = 0; i < iLen; i++) {
					newICols[i].copyTemplate(oldICols[i], applyFormula);
				}
				
			}			
		}

		//update empty columnbreakcolumn, columnbreakaggrcolumn
		CrossTabColumnAttr colAttr = null;
		boolean isDesignMode = false;
		if (this instanceof CrossTabTable) {
			colAttr = ((CrossTabTable)this).getColumnAttributes();
			isDesignMode = ((CrossTabTable)this).isDesignMode();
		}
		// k counts ColumnBreakColumns in order and is the index passed to isNullColumn; j walks
		// the template's ordinary columns across iterations of i.
		int k = 0; //k is for nullcolumn
		int j = 0;
		for (int i = 0; i < getColumnCount(); i++) {
			ReportColumn _cell = null;
			if (getColumn(i) instanceof ColumnBreakColumn) {
				// X and Y are saved first because copyTemplate may change position, and break
				// columns must stay where they were laid out.
				double orgX = getColumn(i).getX();
				double orgY = getColumn(i).getY();
				if ((_cell = _tbl.getFirstColumnBreakColumn(((ColumnBreakColumn)getColumn(i)).getColBreakValueIndex())) != null)
					getColumn(i).copyTemplate(_cell, applyFormula);

				getColumn(i).setX(orgX);
				getColumn(i).setY(orgY);

				// Outside design mode, a column break column whose position is a null column in
				// the crosstab attributes is hidden; in design mode or without attributes it is
				// always shown.
				getColumn(i).setVisible(colAttr == null || isDesignMode ? 
						true : (colAttr.isNullColumn(k) ? false : true));
				k++;
			}
			else if (getColumn(i) instanceof CBAggrColumn) {
				double orgX = getColumn(i).getX();
				double orgY = getColumn(i).getY();
				if ((_cell = _tbl.getFirstCBAggrColumn(
					((CBAggrColumn)getColumn(i)).getColBreakLevel(), 
					((CBAggrColumn)getColumn(i)).getColBreakValueIndex())) != null)
					getColumn(i).copyTemplate(_cell, applyFormula);
				getColumn(i).setX(orgX);
				getColumn(i).setY(orgY);
				
				}
			else {
				int collen = _tbl.getColumnCount();
				// The template's last column is the crosstab grand total column, so it is kept out
				// of the ordinary column matching.
				if(this instanceof CrossTabTable && generateCrossTabGrandTotalColumn)
					collen --; //do not use data agg column in its cell template
				// Template break and aggregate columns are skipped, so the i-th ordinary column
				// here gets the next ordinary template column; if the template runs out, the
				// column is left unchanged.
				while(j < collen) {
					if (_tbl.getColumn(j) instanceof ColumnBreakColumn ||
						_tbl.getColumn(j) instanceof CBAggrColumn)
						j++;
					else {
						double orgX = getColumn(i).getX();
						double orgY = getColumn(i).getY();
						getColumn(i).copyTemplate(_tbl.getColumn(j));
						getColumn(i).setX(orgX);
						getColumn(i).setY(orgY);
						j++;
						break;
					}
				}
				//for CrossTabTable, copy last column's cell from the template
				//without formatting the content
				if(this instanceof CrossTabTable && generateCrossTabGrandTotalColumn)
					getColumn(getColumnCount()-1).copyTemplate(_tbl.getColumn(
						_tbl.getColumnCount()-1), false, false);
			}
		}

		// Columns between the template's separator and this table's separator are placed edge to
		// edge, starting where the template column just before the separator ends.
		if ((separatingIndex >= 0) && (realSeparatingIndex >= 0) && separatingIndex < oldColumnCount && realSeparatingIndex < columnCount) {
			double supposeXPos = 0;
			// With no column before the separator, placement starts at X = 0.
			if (separatingIndex-1 >= 0) supposeXPos = _tbl.getColumn(separatingIndex-1).getX() + _tbl.getColumn(separatingIndex-1).getWidth();
			for (int i = separatingIndex; i < realSeparatingIndex; i++) {
				getColumn(i).setX(supposeXPos + (i-separatingIndex) * getColumn(i).getWidth());
			}
		}

		// These collections are shared with the template, not copied, so later changes to one
		// table's charts, subreports or rtf objects are seen by the other.
		charts = _tbl.charts;
		subReports = _tbl.subReports;
		rtfObjects = _tbl.rtfObjects;
		setMasterSection(_tbl.getMasterSection());
		setTableNumber(_tbl.getTableNumber());
		isAggrTable = _tbl.isAggrTable;
		rowsWithMissingChart = _tbl.rowsWithMissingChart;
		setSectionStyle(_tbl.sectionStyle); 
		printOnNewPageRowCount = _tbl.printOnNewPageRowCount;
	}
	
	/**
	 * Maps a data column index to the column that holds its format. Indexes up to the first column
	 * break column map to themselves, and every column break maps to that first break column.
	 */
	public int getFormatColumnIndex(MultiDimData mData, int index) {
		int breakRowIndex = getStartOfColumnBreakColumn();
		
		if(index <= breakRowIndex)
			return index;
		if(mData.getReport().colInfo[index].isColumnBreak())
			return breakRowIndex;
			

		// Columns after the break block are found by counting, between the break start and index,
		// the non-break columns and the break value columns.
		int count_non_breaks = 0; //number of non column break columns between current pos
								  // and the first column whose index > breaak column index
		for (int i = index-1; i > breakRowIndex; i--)
			if (!mData.getReport().colInfo[i].isColumnBreak())
				count_non_breaks ++;
		
		int count_break_value = 0;
		for (int i = index-1; i > breakRowIndex; i--)
			if (mData.getReport().colInfo[i].isColumnBreakValue())
				count_break_value ++;
		// Without a row aggregation grand total, break value columns are not counted in the break
		// column block, so they are subtracted.
		if (!mData.getReport().isShowRowAggregationGrandTotal())
			return breakRowIndex + getColumnBreakColumnCount() - count_break_value + count_non_breaks;
		else
			return breakRowIndex + getColumnBreakColumnCount() + count_non_breaks;
	}
	public void setAggregationTable(boolean b) {
		isAggrTable = b;
	}

	public boolean isAggregationTable() {	
		return isAggrTable;
	}


	// return the first columnbreakcolumn which with specified col break value index, user
	// for crosstab with fixed field
	public ColumnBreakColumn getFirstColumnBreakColumn(int colBkValIdx) {
		Vector<ReportColumn>colList = getColumns();
		for (int i = 0; i < colList.size(); i++) {
			if (colList.elementAt(i) instanceof ColumnBreakColumn && 
					((ColumnBreakColumn)colList.elementAt(i)).getColBreakValueIndex() == colBkValIdx)
				return (ColumnBreakColumn)colList.elementAt(i);
		}
		return null;
	}
	
	// return the number of columnbreakcolumns with col break value index 0
		// for crosstab with Fixed field
		public int getFixedFieldColumnBreakColumnCount() {
			Vector<ReportColumn>colList = getColumns();
			int ct = 0;
			for (int i = 0; i < colList.size(); i++) {
				if (colList.elementAt(i) instanceof ColumnBreakColumn && 
						((ColumnBreakColumn)colList.elementAt(i)).getColBreakValueIndex() == 0)
					ct++;
			}
			return ct;
		}

	/**
	 * Returns null when no CBAggrColumn matches both level and value index.
	 */
	public CBAggrColumn getFirstCBAggrColumn(int level, int colBkValIdx) {
		Vector<ReportColumn>colList = getColumns();
		for (int i = 0; i < colList.size(); i++) {
			if (colList.elementAt(i) instanceof CBAggrColumn && 
					((CBAggrColumn)colList.elementAt(i)).getColBreakLevel() == level &&
					((CBAggrColumn)colList.elementAt(i)).getColBreakValueIndex() == colBkValIdx)
					return (CBAggrColumn)colList.elementAt(i);
			}
			return null;
	}
	
	public void copyTemplate(ReportTable _tbl) {
		copyTemplate(_tbl, false, false);
	}

	public void copyTemplate(ReportTable _tbl, boolean applyFormula){
		copyTemplate(_tbl, applyFormula, false);
	}
	public void copyTemplate(ReportTable _tbl, boolean applyFormula, boolean copyEmptySection){
		copyTemplate(_tbl, applyFormula, copyEmptySection, false);
	}
	public void copyTemplate(ReportTable _tbl, boolean applyFormula, boolean copyEmptySection, boolean copyGuideLine){
		copyTemplate(_tbl, applyFormula, copyEmptySection, copyGuideLine, false);
	}
	public void copyTemplate(ReportTable _tbl, boolean applyFormula, boolean copyEmptySection,
			boolean copyGuideLine, boolean isApplyTemplateForDHTMLViewer) {

		super.copyTemplate(_tbl);

		locale = _tbl.locale;
		timeZone = _tbl.timeZone;
		
		if (!(_tbl instanceof ReportTreeTable)) {
			header.copyTemplate(_tbl.getHeader(), copyEmptySection);
			if (isApplyTemplateForDHTMLViewer)  {
				  //apply only the footer style used by the DHTML viewer
				footer.applyStyleForDHTMLViewer(_tbl.getFooter());
			}
			else {
				footer.copyTemplate(_tbl.getFooter(), copyEmptySection);
			}
		}
		
		//fixedfield crosstab
		
		if (ReportSection.isCrossTabFixedField(columns) && ReportSection.isCrossTabFixedField(_tbl.columns)) {
			int j = 0;
			for (int i = 0; i < getColumnCount(); i++) {
				if (getColumn(i) instanceof ColumnBreakColumn) {
					ReportColumn tmpCol = _tbl.getFirstColumnBreakColumn(
							((ColumnBreakColumn)getColumn(i)).getColBreakValueIndex());
					if (tmpCol != null)
						getColumn(i).applyStyle(tmpCol);
				}
				else if (getColumn(i) instanceof CBAggrColumn) {
					ReportColumn tmpCol = _tbl.getFirstCBAggrColumn(
							((CBAggrColumn)getColumn(i)).getColBreakLevel(), 
							((CBAggrColumn)getColumn(i)).getColBreakValueIndex());
					if (tmpCol != null)
						getColumn(i).applyStyle(tmpCol);
				}
				//do not consider columnBreakColumn and CBAggrColumn of the template
				else {
					while(j < _tbl.getColumnCount()) {
						if (_tbl.getColumn(j) instanceof ColumnBreakColumn ||
								_tbl.getColumn(j) instanceof CBAggrColumn)
							j++;
						else {
							getColumn(i).applyStyle(_tbl.getColumn(j));
							j++;
							break;
						}
					}
				}
			}
			
			int len = (getColumnCount() <= _tbl.getColumnCount()) ? getColumnCount() : _tbl.getColumnCount();
			for (int i = 0; i < len; i++) {
				// Positions are copied only when both tables have the same column count, since a
				// different layout would make template coordinates out of place.
				if (getColumnCount() == _tbl.getColumnCount()) {
					getColumn(i).setX(_tbl.getColumn(i).getX());
					getColumn(i).setY(_tbl.getColumn(i).getY());
				}
				// Snap settings are cleared unless guidelines are copied, so columns do not stay
				// tied to guidelines that were not carried over.
				if(!copyGuideLine) {
					getColumn(i).setSnap((short)0);
					getColumn(i).setVSnap((short)0);
				}
			}
		} // end of fixedfield crosstab part
		else {
			int len = (getColumnCount() <= _tbl.getColumnCount()) ? getColumnCount() : _tbl.getColumnCount();
			for (int i = 0; i < len; i++) {
				getColumn(i).copyTemplate(_tbl.getColumn(i), applyFormula, true, false);
				if(!copyGuideLine) {
					getColumn(i).setSnap((short)0);
					getColumn(i).setVSnap((short)0);
				}
			}
		}
		if(copyGuideLine)
			charts = _tbl.charts;
		else
			charts = _tbl.getChartsNoGuideLine();
		rtfObjects = _tbl.rtfObjects;
		// The master section is styled from the template only when both tables have one; it is
		// never created here.
		if (masterSection != null && _tbl.getMasterSection() != null) {
			masterSection.copyTemplate(_tbl.getMasterSection());
		}
		setTableNumber(_tbl.getTableNumber());
		isAggrTable = _tbl.isAggrTable;
		rowsWithMissingChart = _tbl.rowsWithMissingChart;
		printOnNewPageRowCount = _tbl.printOnNewPageRowCount;
	}

	public void applyStyleForFixedFieldTable(ReportTable _tbl, boolean copyScripts){
		// applyTemplate may change the height, so the current height is saved and put back.
		double orgH = height;
		super.applyTemplate(_tbl);
		setHeight(orgH);
		int j = 0;
		for (int i = 0; i < getColumnCount(); i++) {
			// Invisible columns here are skipped and do not advance j, so visible ordinary columns
			// take their styles, in order, from the template's visible ordinary columns.
			if(getColumn(i).isVisible()) {
				if (getColumn(i) instanceof ColumnBreakColumn) {
					ReportColumn tmpCol = _tbl.getFirstColumnBreakColumn(
							((ColumnBreakColumn)getColumn(i)).getColBreakValueIndex());
					if (tmpCol != null)
						getColumn(i).copyStyleWithScriptsButNotWH(tmpCol, copyScripts);
				}
				else if (getColumn(i) instanceof CBAggrColumn) {
					ReportColumn tmpCol = _tbl.getFirstCBAggrColumn(
							((CBAggrColumn)getColumn(i)).getColBreakLevel(), 
							((CBAggrColumn)getColumn(i)).getColBreakValueIndex());
					if (tmpCol != null)
						getColumn(i).copyStyleWithScriptsButNotWH(tmpCol, copyScripts);
				}
				//do not consider columnBreakColumn, CBAggrColumn and invisible columns of the template
				else {
					while(j < _tbl.getColumnCount()) {
						if (_tbl.getColumn(j) instanceof ColumnBreakColumn ||
								_tbl.getColumn(j) instanceof CBAggrColumn || !_tbl.getColumn(j).isVisible())
							j++;
						else {
							getColumn(i).copyStyleWithScriptsButNotWH(_tbl.getColumn(j), copyScripts);
							j++;
							break;
						}
					}
				}
			}
		}
	}

 	/**
 	 * Returns a new vector holding only the ordinary columns, in order; the column objects
 	 * themselves are the same as in this table.
 	 */
 	public Vector<ReportColumn> getColumnsIgnoreRepeatColumn()
 	{
		Vector<ReportColumn> newCols = new Vector<ReportColumn>();
		for (int i = 0; i < getColumnCount(); i++) {
			if (!(getColumn(i) instanceof ColumnBreakColumn) && !(getColumn(i) instanceof CBAggrColumn))
				newCols.addElement(getColumn(i));
		}
		return newCols;
 	}
}
