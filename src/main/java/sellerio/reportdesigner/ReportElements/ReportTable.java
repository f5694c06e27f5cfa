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
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.report.Formula;
import sellerio.reportdesigner.report.NewFormulaParser;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.Script;
import java.net.URL;
import sellerio.common.util.internal.IOUtil;
import sellerio.reportdesigner.util.IReport;
import sellerio.reportdesigner.util.ISubReport;
import java.awt.Color;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Writer;
import java.net.MalformedURLException;
import org.w3c.dom.Node;
import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.DataType;
import sellerio.reportdesigner.util.IFormat;
import sellerio.reportdesigner.util.ImageURLFormat;
import sellerio.reportdesigner.util.TextURLFormat;
import sellerio.reportdesigner.util.internal.FormatUtil;
import java.io.DataInput;
import org.w3c.dom.NodeList;
import sellerio.reportdesigner.report.LoadXMLReportHelper;

/**
 * Identity rests on the hashCode field, which holds the value super.hashCode() gives at
 * construction; equals(ReportTable), hashCode() and hasSubTable compare that value, and
 * positionCopy is the one method that overwrites it, with the source's value. Several copy methods
 * assign the charts, subReports and rtfObjects vectors by reference, so afterwards two tables
 * share and mutate the same element lists.
 */
public class ReportTable extends ReportTableElement implements Serializable {					
	/**
	 * Position in this vector is the column index used throughout: template copies pair this
	 * table's column i with the source's column i, and write/read and writeXML/readXML keep this
	 * order.
	 */
	private Vector<ReportColumn>	columns = new Vector<ReportColumn>();

	//holds ReportElement objects (charts, images, etc.)
	private Vector<ReportElement>	charts	= new Vector<ReportElement>();

	/**
	 * Passed to FormatUtil by formatCell whenever a default data format is built or replaced; the
	 * copy and template methods take both values over from the source table.
	 */
	private Locale	locale		= null;
	private TimeZone timeZone    = null;
	
	/**
	 * The constructor fills header and footer with fresh sections from the section factory;
	 * loadTable and copyTemplate copy into them, while copy, positionCopy and read replace the
	 * objects, and several copy paths skip them when the source is a ReportTreeTable.
	 */
	protected ReportSection 		header;
	protected ReportSection 		footer;

	/**
	 * Sub-reports placed in the table body; addSubReport gives one without an ID an ID derived
	 * from the table's ID.
	 */
	private Vector<SubReportObject>	subReports	= new Vector<SubReportObject>();

	/**
	 * Filled through addRTFObject; getRTFObject, write and writeXML cast entries to
	 * ReportRTFObject, so only that type belongs here.
	 */
	private Vector<ReportElement>	rtfObjects	= new Vector<ReportElement>();

	/**
	 * Row order produced by createIndexArray: entry n is the data row shown n-th. Null means data
	 * order; getFirstColumnValue and copySortingInfo read entry 0 as the first displayed row.
	 */
	public int[]					indexArray;
	/**
	 * Root of the nested sort built by the multi-column createIndexArray; each level's children
	 * hold rows sorted by the next sort column.
	 */
	private IndexNode				indexTree;
	/**
	 * Write cursor for buildIndexArrayFromIndexTree; it is shared across the recursion and must be
	 * 0 before a build, which createIndexArray sets.
	 */
	private int 					index = 0;
	/**
	 * Handed to ReportColumn.getFormatCell when a data cell is formatted, and copied between
	 * tables by the copy and template methods.
	 */
	private int 					tableNumber = 0;

	/**
	 * read() replaces this with the column whose ID matches, so afterwards the field and that
	 * column are the same object; loadStyle uses the same ID match to swap the style column into
	 * the column list.
	 */
	private ReportColumn sectionStyle; //hold style for detail section

	/**
	 * Indexed [data row][position in charts]; deleteChart sets entries and drawChart reads them.
	 * Null means no chart has been suppressed for any row.
	 */
	public boolean[][]				rowsWithMissingChart;
	/**
	 * Lazily created cache of aggregate results by string key, filled by addAggrValue and read by
	 * getAggrValue.
	 */
	public Hashtable<String, Object>	aggrResult;


	/**
	 * Optional body section; when set it takes one extra slot, the last, in the element lists, and
	 * it is persisted after the RTF objects.
	 */
	protected ReportSection		masterSection		= null;

	/**
	 * Null until the first formatted row is added; removeAllFormattedRows resets it to null, and
	 * read and readXML leave it null when they finish.
	 */
	private Hashtable<FormattedRowKey, FormattedRow>	formattedRows	= null; // Key : ny, Value : FormattedRow

	/**
	 * Same tag that writeXML writes and that createTable(Node) requires, compared
	 * case-insensitively on input.
	 */
	public static final String XMLTAG	= "REPORTTABLE";

	/**
	 * Stored and copied by the copy methods; isAggregationTable reports it.
	 */
	private boolean isAggrTable = false;
	/**
	 * Row threshold for isPrintOnNewPage; 0 turns the per-row check off.
	 */
	private int printOnNewPageRowCount = 0;
	/**
	 * Fixed identity value; see the class comment for how equality uses it.
	 */
	private int hashCode = super.hashCode();

	/**
	 * Cache for the factory built by the four-argument getReportSectionFactory; the first call's
	 * arguments stay in effect for the table's lifetime.
	 */
	protected AbstractReportSectionFactory reportSectionFactory;
	
	/**
	 * getReportSectionFactory() is overridable and runs here during construction, so an override
	 * runs before a subclass's own fields are initialised. Header and footer start as two distinct
	 * empty sections.
	 */
	public ReportTable() {
		header = getReportSectionFactory().createSection(this);
		footer = getReportSectionFactory().createSection(this);
		setBgColor(null);
	}

	/**
	 * Delegates to the no-argument constructor first so header and footer exist before the locale
	 * and time zone are stored.
	 */
	public ReportTable(Locale locale, TimeZone timeZone) {
		this();
		this.locale = locale;
		this.timeZone = timeZone;
	}

	/**
	 * Starts from fresh empty header and footer sections and copies no columns; the chart,
	 * sub-report and RTF vectors, the master section and the missing-chart matrix are shared with
	 * the source rather than duplicated.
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
	
	/**
	 * Builds a new default factory on each call; unlike the four-argument overload it does not
	 * touch the cached field.
	 */
	public AbstractReportSectionFactory getReportSectionFactory() {
		return new ReportSectionFactory();
	}

	/**
	 * Creates the factory only on the first call; later calls return the cached one even when
	 * given a different version, pack flag, sub-file table or domain path.
	 */
	public AbstractReportSectionFactory getReportSectionFactory(int version, boolean pack, 
			FileInMemTable subFilesTable, String domainPath) {
		if (reportSectionFactory == null) {
			reportSectionFactory = new ReportSectionFactory(version, pack, subFilesTable, domainPath);
		}
		return reportSectionFactory;
	}
	
	/**
	 * Replaces the overlapping columns with new ReportColumn objects built from the source while
	 * sharing the header, footer, master section and element vectors with it. Columns beyond the
	 * shorter table are left untouched.
	 */
	public void copy(ReportTable _tbl) {
		super.copy(_tbl);
		
		locale = _tbl.locale;
		timeZone = _tbl.timeZone;

		int ct = _tbl.getColumnCount();
		// Clamps to the smaller column count; with 5 source columns and 3 here only indices 0 to 2
		// are replaced, and no column is ever added.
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
 		// Uses applyFormula true, no separating index (-1), a generated grand-total column and
 		// copyRpt true.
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
		// A ReportMultiSectionTable is routed to its own superloadTable; any other table goes on
		// to the six-argument overload with copyVisible true.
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
		// Non-multi-section tables continue to the full overload with no global format templates
		// and a report type of -1.
		if (this instanceof ReportMultiSectionTable)
			((ReportMultiSectionTable)this).superloadTable(_tbl, applyFormula, separatingIndex, generateCrossTabGrandTotalColumn, copyRpt, copyVisible, null);
		else
			loadTable(_tbl, applyFormula, separatingIndex, generateCrossTabGrandTotalColumn, copyRpt, copyVisible, null, -1);
	}

	/**
	 * Copies the source table as a template: header and footer cells first, then column formatting
	 * by position, then the handling of break and break-aggregate columns, and last the shared
	 * element lists. separatingIndex marks where a trailing block of columns starts in the source;
	 * that block is aligned to the end of this table so trailing columns stay matched when the two
	 * column counts differ.
	 */
	public void loadTable(ReportTable _tbl, boolean applyFormula, int separatingIndex,
			boolean generateCrossTabGrandTotalColumn, boolean copyRpt, boolean copyVisible, 
			ReportCell[] globalFormatTemplates, int reportType) {
		// The base element's template state is copied first; the locale and time zone follow so
		// later formatting uses the source's values.
		super.copyTemplate(_tbl);
	
		locale = _tbl.locale;
		timeZone = _tbl.timeZone;
		// Tree-table sources are skipped for the sections; copyRpt is passed inverted and
		// applyFormula unchanged.
		if (!(_tbl instanceof ReportTreeTable)) {
			header.copy(_tbl.getHeader(), 0, -1, null, null, !copyRpt, false, true, applyFormula);
			footer.copy(_tbl.getFooter(), 0, -1, null, null, !copyRpt, false, true, applyFormula);
		}

		// Number of leading columns matched one to one; narrowed later when a separating block
		// applies.
		int len = (getColumnCount() <= _tbl.getColumnCount()) ? getColumnCount() : _tbl.getColumnCount();
		// Where the source's trailing block starts in this table. Example: separatingIndex 2, this
		// table 6 columns, source 4 columns gives 2 + 6 - 4 = 4, so source columns 2 and 3 map
		// onto this table's columns 4 and 5.
		int realSeparatingIndex = separatingIndex + getColumnCount() - _tbl.getColumnCount();
		int columnCount = getColumnCount(); // this is number of columns in our report
		int oldColumnCount = _tbl.getColumnCount(); // this is number of columns in the report template
		// Only the bounds check below uses these counts; adding one lets separatingIndex equal the
		// source column count when no grand-total column is generated. With 4 source columns,
		// separatingIndex 4 passes only in that case.
		if(! generateCrossTabGrandTotalColumn) {
			columnCount++;
			oldColumnCount++;
		}
		if ((separatingIndex >= 0) && (realSeparatingIndex >= 0) && separatingIndex < oldColumnCount && realSeparatingIndex < columnCount) {
			int cnt_invisible = 0;
			for (int i = realSeparatingIndex; i < columnCount; i++) {
				if (i < getColumnCount()) {				// Just in case the column & column count is out of sync.
					// Source index is separatingIndex + (i - realSeparatingIndex): in the example
					// above i = 4 reads source column 2 and i = 5 reads source column 3.
					getColumn(i).copyTemplate(_tbl.getColumn(separatingIndex + i - realSeparatingIndex), applyFormula);
					if (realSeparatingIndex > separatingIndex) {
						// When this table is wider, each trailing column moves right by the number
						// of extra columns times its own width; in the example by (4 - 2) = 2
						// widths.
						getColumn(i).setX(getColumn(i).getX() + (realSeparatingIndex - separatingIndex) * getColumn(i).getWidth());
					}
					else if (realSeparatingIndex < separatingIndex) {
						// When this table is narrower, trailing columns take the x of the source
						// column with the same index; for cross tabs that index is lowered by the
						// invisible columns met so far, and invisible columns keep their x.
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
			// Only columns before both starts are copied one to one afterwards; the example gives
			// min(4, 2) = 2.
			len = (realSeparatingIndex < separatingIndex) ? realSeparatingIndex : separatingIndex;
		}

		// copyVisible pairs columns by raw position; otherwise visible columns pair with visible
		// ones and invisible with invisible ones, each pair of lists cut to the shorter length.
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
				// For a cross tab with a generated grand-total column the paired loop stops one
				// short, and the two last visible columns are paired on their own even when the
				// visible lists differ in length.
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
		// k counts the column-break columns met so far and is the index passed to isNullColumn; j
		// is the cursor over source columns used by regular columns.
		int k = 0; //k is for nullcolumn
		int j = 0;
		for (int i = 0; i < getColumnCount(); i++) {
			ReportColumn _cell = null;
			if (getColumn(i) instanceof ColumnBreakColumn) {
				// Position is saved and restored around copyTemplate so this column stays where it
				// is and only takes formatting.
				double orgX = getColumn(i).getX();
				double orgY = getColumn(i).getY();
				// The template is the source's first break column with the same value index; when
				// there is none the column keeps its own format.
				if ((_cell = _tbl.getFirstColumnBreakColumn(((ColumnBreakColumn)getColumn(i)).getColBreakValueIndex())) != null)
					getColumn(i).copyTemplate(_cell, applyFormula);

				getColumn(i).setX(orgX);
				getColumn(i).setY(orgY);

				// Visible unless this is a cross tab outside design mode whose column attributes
				// mark the k-th break column as a null column.
				getColumn(i).setVisible(colAttr == null || isDesignMode ? 
						true : (colAttr.isNullColumn(k) ? false : true));
				k++;
			}
			else if (getColumn(i) instanceof CBAggrColumn) {
				double orgX = getColumn(i).getX();
				double orgY = getColumn(i).getY();
				// Matched on both break level and value index; no match leaves the column's format
				// as it is.
				if ((_cell = _tbl.getFirstCBAggrColumn(
					((CBAggrColumn)getColumn(i)).getColBreakLevel(), 
					((CBAggrColumn)getColumn(i)).getColBreakValueIndex())) != null)
					getColumn(i).copyTemplate(_cell, applyFormula);
				getColumn(i).setX(orgX);
				getColumn(i).setY(orgY);
				
				}
			else {
				// Regular columns take source columns in order, skipping the source's break and
				// aggregate columns. Example: source [R0, B, B, R1], this [R0', B', R1']: R0'
				// takes R0, B' takes a break template, and R1' skips both source B columns and
				// takes R1.
				int collen = _tbl.getColumnCount();
				// With a generated grand-total column the source's last column is left out of this
				// pairing.
				if(this instanceof CrossTabTable && generateCrossTabGrandTotalColumn)
					collen --; //do not use data agg column in its cell template
				while(j < collen) {
					if (_tbl.getColumn(j) instanceof ColumnBreakColumn ||
						_tbl.getColumn(j) instanceof CBAggrColumn)
						j++;
					else {
						double orgX = getColumn(i).getX();
						double orgY = getColumn(i).getY();
						// This overload passes no applyFormula flag, unlike the break-column
						// branches above.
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

		// Second pass for the columns between the two starts, which neither copy loop positioned.
		// supposeXPos is the right edge of source column separatingIndex - 1, or 0 when
		// separatingIndex is 0; in the example, columns 2 and 3 go to that edge plus 0 and 1 times
		// their own widths.
		if ((separatingIndex >= 0) && (realSeparatingIndex >= 0) && separatingIndex < oldColumnCount && realSeparatingIndex < columnCount) {
			double supposeXPos = 0;
			if (separatingIndex-1 >= 0) supposeXPos = _tbl.getColumn(separatingIndex-1).getX() + _tbl.getColumn(separatingIndex-1).getWidth();
			for (int i = separatingIndex; i < realSeparatingIndex; i++) {
				getColumn(i).setX(supposeXPos + (i-separatingIndex) * getColumn(i).getWidth());
			}
		}

		// Element vectors and master section are shared with the source, not copied.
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
	 * Maps a data column index to the index of the table column whose format it uses. Indices up
	 * to the first break position map to themselves and a column-break data column maps to that
	 * position; later indices land after the break block, offset by the non-break positions
	 * between. Example: break start 2, 3 break columns, index 6 with two non-break and one
	 * break-value position among 3 to 5: 2 + 3 + 2 = 7 when the grand total is shown, else 2 + 3 -
	 * 1 + 2 = 6.
	 */
	public int getFormatColumnIndex(MultiDimData mData, int index) {
		// In this class getStartOfColumnBreakColumn returns -1, so the early return only catches
		// negative indices unless a subclass overrides it.
		int colBreakStartIndex = getStartOfColumnBreakColumn();
		
		if(index <= colBreakStartIndex)
			return index;
		if(mData.getReport().colInfo[index].isColumnBreak())
			return colBreakStartIndex;
			

		int count_non_breaks = 0; //number of non column break columns between current pos
								  // and the first column whose index > breaak column index
		for (int i = index-1; i > colBreakStartIndex; i--)
			if (!mData.getReport().colInfo[i].isColumnBreak())
				count_non_breaks ++;
		
		int count_break_value = 0;
		for (int i = index-1; i > colBreakStartIndex; i--)
			if (mData.getReport().colInfo[i].isColumnBreakValue())
				count_break_value ++;
		if (!mData.getReport().isShowRowAggregationGrandTotal())
			return colBreakStartIndex + getColumnBreakColumnCount() - count_break_value + count_non_breaks;
		else
			return colBreakStartIndex + getColumnBreakColumnCount() + count_non_breaks;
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
		// Null when no break column has that value index; loadTable and copyTemplate then keep the
		// column's own format.
		return null;
	}
	
	// return the number of columnbreakcolumns with col break value index 0
		// for crosstab with Fixed field
		public int getFixedFieldColumnBreakColumnCount() {
			// Counts only break columns whose value index is 0; all other value indices are
			// ignored.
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
	 * First match on both break level and value index, scanning in column order; null when there
	 * is none.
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
		// Defaults: no formula application, no empty-section copy, no guide lines and not the
		// DHTML viewer variant.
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

		// Header always takes a template copy, while the footer takes only the viewer style when
		// isApplyTemplateForDHTMLViewer is set; tree-table sources skip both sections.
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
			// Runs only when both tables are fixed-field cross tabs: break columns take style from
			// the source's first break column with the same value index, aggregate columns from
			// the one with the same level and value index, and regular columns from the source's
			// regular columns in order.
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
					// j is not reset per column, so each source regular column is used at most
					// once; once they run out the remaining regular columns keep their style.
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
				// Positions are copied only when both tables have exactly the same number of
				// columns; otherwise each column keeps its x and y.
				if (getColumnCount() == _tbl.getColumnCount()) {
					getColumn(i).setX(_tbl.getColumn(i).getX());
					getColumn(i).setY(_tbl.getColumn(i).getY());
				}
				// Snap values are reset to 0 unless guide lines are copied along.
				if(!copyGuideLine) {
					getColumn(i).setSnap((short)0);
					getColumn(i).setVSnap((short)0);
				}
			}
		} // end of fixedfield crosstab part
		else {
			int len = (getColumnCount() <= _tbl.getColumnCount()) ? getColumnCount() : _tbl.getColumnCount();
			for (int i = 0; i < len; i++) {
				// Outside the fixed-field case columns are paired by index up to the shorter count
				// and copied with applyFormula and two fixed flags.
				getColumn(i).copyTemplate(_tbl.getColumn(i), applyFormula, true, false);
				if(!copyGuideLine) {
					getColumn(i).setSnap((short)0);
					getColumn(i).setVSnap((short)0);
				}
			}
		}
		// getChartsNoGuideLine leaves out guide lines and zeroes the snap values on the source's
		// own elements, which this table then shares.
		if(copyGuideLine)
			charts = _tbl.charts;
		else
			charts = _tbl.getChartsNoGuideLine();
		rtfObjects = _tbl.rtfObjects;
		// The master section is copied into only when both tables have one; a missing one is
		// neither created nor cleared.
		if (masterSection != null && _tbl.getMasterSection() != null) {
			masterSection.copyTemplate(_tbl.getMasterSection());
		}
		setTableNumber(_tbl.getTableNumber());
		isAggrTable = _tbl.isAggrTable;
		rowsWithMissingChart = _tbl.rowsWithMissingChart;
		printOnNewPageRowCount = _tbl.printOnNewPageRowCount;
	}

	public void applyStyleForFixedFieldTable(ReportTable _tbl, boolean copyScripts){
		// Height is saved and restored around the base applyTemplate so this table keeps its own
		// height.
		double orgH = height;
		super.applyTemplate(_tbl);
		setHeight(orgH);
		// Pairs as copyTemplate's fixed-field path does, but only visible columns here are styled
		// and invisible source columns are skipped too. Example: source [R0 hidden, R1], this
		// [R0']: R0' takes its style from R1.
		int j = 0;
		for (int i = 0; i < getColumnCount(); i++) {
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
 	 * Regular columns only, in table order; break and aggregate columns are dropped. The vector is
 	 * new but holds the same column objects.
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

	public void deepCopy(ReportTable _tbl) {
		// Unlike copy, gives this table its own element objects: overlapping columns are
		// deep-copied by index, and charts, sub-reports, RTF objects and the master section are
		// rebuilt as new instances. indexArray and the missing-chart matrix stay shared with the
		// source.
		super.deepCopy(_tbl);
		locale = _tbl.locale;
		timeZone = _tbl.timeZone;
		// deep copy the header/footer cells
		if (!(_tbl instanceof ReportTreeTable)) {
			header.deepCopy(_tbl.getHeader());
			footer.deepCopy(_tbl.getFooter());
		}

		int len = getColumnCount() <= _tbl.getColumnCount() ? getColumnCount()
				: _tbl.getColumnCount();
		for (int i = 0; i < len; i++) {
			getColumn(i).deepCopy(_tbl.getColumn(i));
		}

		charts = new Vector<ReportElement>();

		ReportChartObject chart;
		for (int j = 0; j < _tbl.getImageCount(); j++) {
			ReportImage temp = _tbl.getImage(j);
			// The instanceof tests run in this order and the first match picks the copy type, so a
			// subtype test has to come before the test for its supertype.
			if (_tbl.getImage(j) instanceof ReportChartObject) {
				chart = new ReportChartObject();
				chart.deepCopy((ReportChartObject) _tbl.getImage(j));
				charts.addElement(chart);
			} else if (temp instanceof ColumnWrap) {
				ColumnWrap line = new ColumnWrap(temp.getX());
				line.deepCopy((ColumnWrap) temp);
				charts.addElement(line);
			} else if (temp instanceof GuideLine) {
				GuideLine line = new GuideLine();
				line.deepCopy((GuideLine) temp);
				charts.addElement(line);
			} else if (temp instanceof ReportLine) {
				ReportLine line = new ReportLine();
				line.deepCopy((ReportLine) temp);
				charts.addElement(line);
			} else if (_tbl.getImage(j) instanceof ReportGrid) {
				ReportGrid grid = new ReportGrid();
				grid.deepCopy((ReportGrid) _tbl.getImage(j));
				charts.addElement(grid);
			} else {
				ReportImage image = new ReportImage();
				image.deepCopy(_tbl.getImage(j));
				charts.addElement(image);
			}
		}

		subReports = new Vector<SubReportObject>();
		SubReportObject[] srs = _tbl.getSubReports();
		SubReportObject s;
		for (SubReportObject sr : srs) {
			s = new SubReportObject();
			s.deepCopy(sr);
			subReports.addElement(s);
		}
		
		rtfObjects = new Vector<ReportElement>();
		ReportRTFObject[] rro = _tbl.getRTFObjects();
		ReportRTFObject s1;
		for (ReportRTFObject element : rro) {
			s1 = new ReportRTFObject(null);
			s1.deepCopy(element);
			rtfObjects.addElement(s1);
		}

		if (_tbl.getMasterSection() != null) {
			// A fresh section with this fixed ID and name receives the deep copy; a source without
			// a master section clears this one.
			ReportSection mSection = new ReportSection("MTR_SEC", "Master Section");
			mSection.deepCopy(_tbl.getMasterSection());
			this.setMasterSection(mSection);
		} else
			this.setMasterSection(null);

		indexArray = _tbl.indexArray;
		this.setTableNumber(_tbl.getTableNumber());
		isAggrTable = _tbl.isAggrTable;
		rowsWithMissingChart = _tbl.rowsWithMissingChart;
		this.setSectionStyle(_tbl.sectionStyle);
		printOnNewPageRowCount = _tbl.printOnNewPageRowCount;
	}

	/**
	 * Copies positions rather than content: the base copy, then the source's identity value, so
	 * this table then counts as equal to the source under equals and hashCode. Header and footer
	 * objects are shared, columns are appended as position copies, and only the charts are
	 * duplicated.
	 */
	public void positionCopy(ReportTable _tbl) {

		super.copy(_tbl);
		hashCode = _tbl.hashCode;
		// load the position/attributes of the header/footer cell
		locale = _tbl.locale;
		timeZone = _tbl.timeZone;
		if (!(_tbl instanceof ReportTreeTable)) {
			header = _tbl.getHeader();
			footer = _tbl.getFooter();
		}
		ReportColumn col;
		int len = _tbl.getColumnCount();
		// Columns are added after any already present rather than replacing them, so existing
		// columns stay in front of the copies.
		for (int i = 0; i < len; i++) {
			col = new ReportColumn();
			col.positionCopy(_tbl.getColumn(i));
			columns.addElement(col);
		}

		charts = new Vector<ReportElement>();

		ReportChartObject chart;
		for (int j = 0; j < _tbl.getImageCount(); j++) {
			ReportImage temp = _tbl.getImage(j);
			if (_tbl.getImage(j) instanceof ReportChartObject) {
				chart = new ReportChartObject();
				chart.deepCopy((ReportChartObject) _tbl.getImage(j));
				charts.addElement(chart);
			} else if (temp instanceof ColumnWrap) {
				ColumnWrap line = new ColumnWrap(temp.getX());
				line.deepCopy((ColumnWrap) temp);
				charts.addElement(line);
			} else if (temp instanceof GuideLine) {
				GuideLine line = new GuideLine();
				line.deepCopy((GuideLine) temp);
				charts.addElement(line);
			} else if (temp instanceof ReportLine) {
				ReportLine line = new ReportLine();
				line.deepCopy((ReportLine) temp);
				charts.addElement(line);
			} else if (_tbl.getImage(j) instanceof ReportGrid) {
				ReportGrid grid = new ReportGrid();
				grid.deepCopy((ReportGrid) _tbl.getImage(j));
				charts.addElement(grid);
			} else {
				ReportImage image = new ReportImage();
				image.deepCopy(_tbl.getImage(j));
				charts.addElement(image);
			}
		}

		// Sub-reports, RTF objects and master section stay shared with the source.
		subReports = _tbl.subReports;
		rtfObjects = _tbl.rtfObjects;
		this.setMasterSection(_tbl.getMasterSection());

		indexArray = _tbl.indexArray;
		this.setTableNumber(_tbl.getTableNumber());
		rowsWithMissingChart = _tbl.rowsWithMissingChart;
		this.setSectionStyle(_tbl.sectionStyle);
		printOnNewPageRowCount = _tbl.printOnNewPageRowCount;

	}

	/**
	 * Walks every horizontal and vertical guide line of the report and calls replace with this
	 * table's column j and the report's first table's column j for each index of this table;
	 * getColumn yields null past that table's column count, and the null is passed on.
	 */
	public void copyGuideLineElts(Report _report) {
		ReportTable _tbl = _report.getReportTables().elementAt(0);
		if (_report.getHGuideLines() != null) {
			for (int i = 0; i < _report.getHGuideLines().size(); i++) {
				for (int j = 0; j < this.getColumnCount(); j++) {
					_report.getHGuideLines().elementAt(i).replace(this.getColumn(j),
							_tbl.getColumn(j));
				}

			}

		}

		if (_report.getVGuideLines() != null) {
			for (int i = 0; i < _report.getVGuideLines().size(); i++) {
				for (int j = 0; j < this.getColumnCount(); j++) {
					_report.getVGuideLines().elementAt(i).replace(this.getColumn(j),
							_tbl.getColumn(j));
				}

			}
		}
	}

	/**
	 * Same column handling as copyGuideLineElts, extended to header and footer cells. For a
	 * horizontal guide line that is itself _tbl's j-th header or footer cell, compared by identity
	 * with _report's guide line at the same position, this table's j-th section cell is set to
	 * report's guide line instead of calling replace.
	 */
	public void copyAllGuideLineElts(Report report, Report _report, ReportTable _tbl) {

		if (report.getHGuideLines() != null) {
			for (int i = 0; i < report.getHGuideLines().size(); i++) {

				for (int j = 0; j < this.getColumnCount(); j++) {
					report.getHGuideLines().elementAt(i).replace(this.getColumn(j),
							_tbl.getColumn(j));
				}

				for (int j = 0; j < header.getCells().length; j++) {
					if (_tbl.header.getCells()[j] == _report.getHGuideLines().elementAt(i))
						header.setData(((ReportCell) report.getHGuideLines().elementAt(i)), j);
					else
						report.getHGuideLines().elementAt(i)
								.replace(header.getCells()[j], _tbl.header.getCells()[j]);

				}

				for (int j = 0; j < footer.getCells().length; j++) {
					if (_tbl.footer.getCells()[j] == _report.getHGuideLines().elementAt(i))
						footer.setData(((ReportCell) report.getHGuideLines().elementAt(i)), j);
					else
						report.getHGuideLines().elementAt(i)
								.replace(footer.getCells()[j], _tbl.footer.getCells()[j]);
				}

			}
		}

		if (report.getVGuideLines() != null) {
			for (int i = 0; i < report.getVGuideLines().size(); i++) {

				for (int j = 0; j < this.getColumnCount(); j++) {
					report.getVGuideLines().elementAt(i).replace(this.getColumn(j),
							_tbl.getColumn(j));
				}

				// Vertical guide lines only go through replace; no section cell is swapped.
				for (int j = 0; j < header.getCells().length; j++) {
					report.getVGuideLines().elementAt(i)
							.replace(header.getCells()[j], _tbl.header.getCells()[j]);
				}

				for (int j = 0; j < footer.getCells().length; j++) {
					report.getVGuideLines().elementAt(i)
							.replace(footer.getCells()[j], _tbl.footer.getCells()[j]);
				}

			}
		}
	}

	/**
	 * Takes over the locale, time zone, header, footer and section style of the
	 * other table and applies its columns as templates to the matching columns of
	 * this table.
	 * 
	 * @param _tbl
	 *            other Table object.
	 */

	public void applyTemplate(ReportTable _tbl) {
		// Pairs columns by index up to the shorter count; unlike copyTemplate both sections are
		// used even for tree-table sources.
		super.applyTemplate(_tbl);
		locale = _tbl.locale;
		timeZone = _tbl.timeZone;
		header.applyTemplate(_tbl.getHeader());
		footer.applyTemplate(_tbl.getFooter());
		this.setSectionStyle(_tbl.sectionStyle);
		int len = this.getColumnCount() <= _tbl.getColumnCount() ? this.getColumnCount()
				: _tbl.getColumnCount();
		for (int i = 0; i < len; i++) {
			this.getColumn(i).applyTemplate(_tbl.getColumn(i));
		}
	}

	/**
	 * Applies the security settings of the other table's columns to the matching
	 * columns of this table.
	 * 
	 * @param _tbl
	 *            other Table object.
	 */

	public void applySecurity(ReportTable _tbl) {

		// Index pairing up to the shorter column count; header and footer are not touched.
		int len = this.getColumnCount() <= _tbl.getColumnCount() ? this.getColumnCount()
				: _tbl.getColumnCount();
		for (int i = 0; i < len; i++) {
			this.getColumn(i).applySecurity(_tbl.getColumn(i));
		}

	}

	public void formatColumn() {
		formatColumn(false);
	}

	/**
	 * Lays out this table's columns by level and installs the returned cells as the header's data.
	 */
	public void formatColumn(boolean isFixedFieldCrossTab) {
		ReportCell[] cells = formatColumn(columns, isFixedFieldCrossTab);
		header.setData(cells);
	}

	/**
	 * Identity search; -1 when the column is not in the list.
	 */
	private static int getColumnIndex(ReportColumn rcol, Vector<ReportColumn> cols) {
		for (int i = 0; i < cols.size(); i++) {
			if (rcol == cols.elementAt(i))
				return i;
		}
		return -1;
	}

	///////////////////////////////////////////////////////////////////////////////////////////
	// Gets a sorted vector of report columns (which is supposed to have multiple columns
	// within a level) and corrects the x positions for those columns (depending on how many
	// columns exist within a level), returns a ReportCell array which has same number of cells
	// as the no of visible columns in level 0.
	////////////////////////////////////////////////////////////////////////////////////////////
	static ReportCell[] formatColumn(Vector<ReportColumn> columnsList, boolean isFixedFieldCrossTab) {

		// Copied into an array for sortElement, which returns the columns grouped into levels;
		// level 0 is handled first because only it receives header cells.
		ReportColumn[] tmpCols = new ReportColumn[columnsList.size()];
		for (int i = 0; i < tmpCols.length; i++) {
			tmpCols[i] = columnsList.elementAt(i);
		}

		Vector<ReportElement[]> vecTbl = ReportElement.sortElement(tmpCols);
		ReportElement[] levelColumns;
		ReportColumn getColumn;

		// If a fixed-field crosstab holds a visible break or aggregate column in level 0, this
		// records the x of the first such column, and the deeper levels are shifted by it;
		// otherwise it is set to 0 before the deeper levels are placed.
		double startX = -1;

		// process level 0 separately as the header needs to be set for it
		int ct = 0;
		int ic = 0;
		double invisibleColOffset = 0.0;
		levelColumns = vecTbl.elementAt(0);
		// One header cell per visible level-0 column.
		ReportCell[] nCells = new ReportCell[getVisibleColumnCount(levelColumns)];
		// Invisible columns are parked after the visible block, taken as the visible count times
		// the first level-0 column's width. Example: 3 visible and 1 invisible column, all width
		// 1: the visible ones get x 0, 1 and 2, the invisible one 3.
		if (levelColumns.length > 0)
			invisibleColOffset = nCells.length * ((ReportColumn) levelColumns[0]).getWidth();
		for (ReportElement element : levelColumns) {
			getColumn = (ReportColumn) element;
			if (getColumn.isVisible()) {
				getColumn.setX(ct * getColumn.getWidth());
				// The header formula names the column by its position in the original list, not in
				// the level: a column at list index 4 gets the text getHeader(COL(4)).
				String str = "getHeader(COL(" + getColumnIndex(getColumn, columnsList) + "))";
				// In a fixed-field cross tab, break and aggregate columns get header cells that
				// carry their value index (and level) instead of a plain ColumnHeader, and the
				// first of them sets startX.
				if (isFixedFieldCrossTab && getColumn instanceof ColumnBreakColumn) {
					if (startX == -1)
						startX = getColumn.getX();
					nCells[ct] = new CBColumnHeader(((ColumnBreakColumn) getColumn).getColBreakValueIndex());
				} else if (isFixedFieldCrossTab && getColumn instanceof CBAggrColumn) {
					if (startX == -1)
						startX = getColumn.getX();
					nCells[ct] = new CBAggrColHeader(((CBAggrColumn) getColumn).getColBreakLevel(),
							((CBAggrColumn) getColumn).getColBreakValueIndex());
				} else
					nCells[ct] = new ColumnHeader();
				// Parse failures are swallowed; the Formula built from the text is attached to the
				// header cell either way.
				Formula form = new Formula(null, str);
				try {

					ByteArrayInputStream bs = new ByteArrayInputStream(str.getBytes("UTF-8"));
					InputStreamReader inputStreamReader = new InputStreamReader(bs, "UTF-8");

					NewFormulaParser formParser = new NewFormulaParser(inputStreamReader);
					form.setFormula(formParser.parse(new Vector<>(), null, null, null));

				} catch (Exception e) {
				}
				nCells[ct].setFormulaObj(form);
				// Header cells are spaced by their own width, independent of the column widths
				// used above.
				nCells[ct].setX(ct * nCells[ct].getWidth());
				ct++;
			} else {
				getColumn.setX((ic++) * getColumn.getWidth() + invisibleColOffset);
			}
		}

		// Without a break or aggregate column in level 0, deeper levels start at x 0.
		if (startX == -1)
			startX = 0;
		// Handle multi-columns within the same level by correcting the width and X values
		for (int b = 1; b < vecTbl.size(); b++) {
			levelColumns = vecTbl.elementAt(b);
			int vColCt = getVisibleColumnCount(levelColumns);
			ct = 0;
			ic = 0;
			invisibleColOffset = 0.0;
			if (levelColumns.length > 0)
				invisibleColOffset = vColCt * ((ReportColumn) levelColumns[0]).getWidth();
			for (ReportElement element : levelColumns) {
				getColumn = (ReportColumn) element;
				if (getColumn.isVisible()) {
					// Deeper levels restart their count at 0 and are offset by startX, with
					// invisible columns again after the visible block. Example: startX 2 and two
					// visible columns of width 1 give x 2 and 3.
					getColumn.setX((ct++) * getColumn.getWidth() + startX);
				} else {
					getColumn.setX((ic++) * getColumn.getWidth() + invisibleColOffset + startX);
				}
			}
		}

		return nCells;
	}

	/**
	 * Element-wise ReportCell.clone into a new array of the same length.
	 */
	static ReportCell[] cloneNewData(ReportCell[] cells) {
		ReportCell[] nCells = new ReportCell[cells.length];
		for (int j = 0; j < cells.length; j++) {
			nCells[j] = ReportCell.clone(cells[j]);
		}
		return nCells;
	}

	@Override
	public void setID(String newID) {
		// Sections and elements without an ID get one derived from newID, while those that already
		// have an ID keep it. The header becomes newID + "_HDR" and the footer newID + "_FTR",
		// e.g. T1_HDR and T1_FTR.
		super.setID(newID);
		if (header.getID().equals(""))
			header.setID(newID + "_HDR");

		if (footer.getID().equals(""))
			footer.setID(newID + "_FTR");
		ReportElement tmp;
		for (int i = 0; i < columns.size(); i++) {
			tmp = columns.elementAt(i);
			if (tmp.getID().equals("")) {
				// Each element's ID is chosen with the full list of its siblings passed in.
				tmp.setID(newID, QbUtil.toArray(columns));
			}
		}

		for (int i = 0; i < charts.size(); i++) {
			tmp = charts.elementAt(i);
			if (tmp.getID().equals("")) {
				tmp.setID(newID, QbUtil.toArray(charts));
			}
		}

		for (int i = 0; i < subReports.size(); i++) {
			tmp = subReports.elementAt(i);
			if (tmp.getID().equals("")) {
				tmp.setID(newID, QbUtil.toArray(subReports));
			}
		}

		FormattedRow row;
		// Elements of every formatted row are named the same way, each with its own row's elements
		// as siblings.
		if (formattedRows != null && formattedRows.size() > 0) {
			Object[] temp = formattedRows.values().toArray();

			for (Object element : temp) {
				row = (FormattedRow) element;
				Vector<ReportElement> elements = row.getRowElements();
				if (elements != null) {
					for (int j = 0; j < elements.size(); j++) {
						tmp = row.getReportElement(j);
						if (tmp.getID().equals("")) {
							tmp.setID(newID, QbUtil.toArray(row.getRowElements()));
						}
					}
				}
			}
		}

	}

	/*
	 * customIDExists() checks if the customID exists in the table
	 */

	public boolean customIDExists(String id) {
		// Checks header, footer, columns, charts, sub-reports and RTF objects in that order and
		// stops at the first match; elements with a null custom ID are skipped.
		if (header.customIDExists(id))
			return true;

		if (footer.customIDExists(id))
			return true;

		for (int j = 0; j < this.getColumns().size(); j++) {
			if (this.getColumn(j).getCustomID() != null && this.getColumn(j).getCustomID().equals(id))
				return true;

		}

		for (int j = 0; j < charts.size(); j++) {
			if (charts.elementAt(j).getCustomID() != null && charts.elementAt(j).getCustomID().equals(id))
				return true;
		}

		for (int j = 0; j < subReports.size(); j++) {
			if (subReports.elementAt(j).getCustomID() != null
					&& subReports.elementAt(j).getCustomID().equals(id))
				return true;
		}
		
		for (int j = 0; j < rtfObjects.size(); j++) {
			if (rtfObjects.elementAt(j).getCustomID() != null
					&& rtfObjects.elementAt(j).getCustomID().equals(id))
				return true;
		}

		return false;
	}

	/*
	 * containsZIndex() checks if any of the report elements within the table uses
	 * a Z index greater than 0.
	 */

	public boolean containsZIndex() {
		// True as soon as any section or body element has a z above 0.
		if (header.containsZIndex())
			return true;

		if (footer.containsZIndex())
			return true;

		for (int j = 0; j < this.getColumns().size(); j++) {
			if (this.getColumn(j).getZ() > 0)
				return true;

		}

		for (int j = 0; j < charts.size(); j++) {
			if (charts.elementAt(j).getZ() > 0)
				return true;
		}

		for (int j = 0; j < subReports.size(); j++) {
			if (subReports.elementAt(j).getZ() > 0)
				return true;
		}
		
		for (int j = 0; j < rtfObjects.size(); j++) {
			if (rtfObjects.elementAt(j).getZ() > 0)
				return true;
		}

		return false;
	}

	/**
	 * formulaReferenced() returns true if the formula is used in the header or
	 * footer of the table.
	 * 
	 * @param formula
	 *            Formula object.
	 */

	public boolean formulaReferenced(Formula formula) {
		// Only header and footer are searched; columns are not.
		if (header.formulaReferenced(formula))
			return true;
		if (footer.formulaReferenced(formula))
			return true;

		return false;
	}

	/**
	 * scriptReferenced() returns true if the script is used in the table.
	 * 
	 * @param script
	 *            Script object.
	 */

	@Override
	public boolean scriptReferenced(Script script) {
		// Defaults to searching header and footer as well.
		return scriptReferenced(script, false);
	}

	// with checkTableOnly set, the header and footer are skipped
	public boolean scriptReferenced(Script script, boolean checkTableOnly) {
		// The table's own script counts too, compared by identity.
		if (!checkTableOnly && header.scriptReferenced(script))
			return true;
		if (!checkTableOnly && footer.scriptReferenced(script))
			return true;
		for (int j = 0; j < this.getColumns().size(); j++) {
			if (this.getColumn(j).scriptReferenced(script))
				return true;
		}

		if (this.getScriptObj() == script)
			return true;

		return false;
	}

	@Override
	public boolean securityScriptReferenced(Script script) {
		return securityScriptReferenced(script, false);
	}

	/**
	 * Same search as scriptReferenced, except the table's own script is not compared.
	 */
	public boolean securityScriptReferenced(Script script, boolean checkTableOnly) {
		if (!checkTableOnly && header.securityScriptReferenced(script))
			return true;
		if (!checkTableOnly && footer.securityScriptReferenced(script))
			return true;

		for (int j = 0; j < this.getColumns().size(); j++) {
			if (this.getColumn(j).securityScriptReferenced(script))
				return true;
		}

		return false;
	}

	/**
	 * removeScriptReferenced() removes the references to a script in the table.
	 * 
	 * @param script
	 *            Script object.
	 */
	@Override
	public void removeScriptReferenced(Script script) {
		removeScriptReferenced(script, false);
	}

	/**
	 * Clears references in every column and, unless checkTableOnly, in header and footer; when the
	 * table's own script is this one, its object, name and script text are all reset.
	 */
	public void removeScriptReferenced(Script script, boolean checkTableOnly) {
		if (!checkTableOnly)
			header.removeScriptReferenced(script);
		if (!checkTableOnly)
			footer.removeScriptReferenced(script);
		for (int j = 0; j < this.getColumns().size(); j++) {
			this.getColumn(j).removeScriptReferenced(script);
		}
		if (this.getScriptObj() == script) {
			this.setScriptObj(null);
			this.setScriptName(null);
			this.setScript(null);
		}

	}

	/**
	 * createFormulaObject() creates the formula objects of the header and footer
	 * cells.
	 * 
	 * @param report
	 *            Report object
	 */

	public void createFormulaObject(Report report) {
		// Formula objects are created in the two sections only.
		header.createFormulaObject(report);
		footer.createFormulaObject(report);
	}

	public void createFormulaObjectFromName(Report report) {
		header.createFormulaObjectFromName(report);
		footer.createFormulaObjectFromName(report);
	}

	/**
	 * createScriptObject() creates the script objects of the header, the columns
	 * and the footer.
	 * 
	 * @param scripts
	 *            available scripts
	 */

	@Override
	public void createScriptObject(Vector<Script> scripts) {
		// Column scripts are created between header and footer.
		header.createScriptObject(scripts);
		for (int i = 0; i < getColumns().size(); i++) {
			getColumn(i).createScriptObject(scripts);
		}
		footer.createScriptObject(scripts);
	}

	@Override
	public void createScriptObjectFromName(Vector<Script> scripts) {
		// Base element first, then sections, then every column, image, RTF object, sub-report and
		// the master section from getAllTableElements.
		super.createScriptObjectFromName(scripts);
		header.createScriptObjectFromName(scripts);
		footer.createScriptObjectFromName(scripts);
		ReportElement[] elements = getAllTableElements();
		for (ReportElement element : elements) {
			element.createScriptObjectFromName(scripts);
		}
	}

	/**
	 * Matches the system ID only; getData also accepts a custom ID.
	 */
	public ReportColumn getColumnByID(String id) {
		ReportColumn tmp;
		for (int i = 0; i < columns.size(); i++) {
			tmp = columns.elementAt(i);
			if (tmp.getID().equals(id))
				return tmp;
		}
		return null;

	}

	/**
	 * Lookup order: header, columns, charts, sub-reports, formatted-row elements, footer; the
	 * first element whose ID or custom ID equals id wins, and null means no match.
	 */
	public ReportElement getData(String id) {
		ReportElement cell;
		cell = header.getData(id);
		if (cell != null)
			return cell;
		ReportElement tmp;
		for (int i = 0; i < columns.size(); i++) {
			tmp = columns.elementAt(i);
			if (tmp.getID().equals(id) || tmp.getCustomID().equals(id))
				return tmp;
		}

		for (int i = 0; i < charts.size(); i++) {
			tmp = charts.elementAt(i);
			if (tmp.getID().equals(id) || tmp.getCustomID().equals(id))
				return tmp;
		}

		for (int i = 0; i < subReports.size(); i++) {
			tmp = subReports.elementAt(i);
			if (tmp.getID().equals(id) || tmp.getCustomID().equals(id)) {
				return tmp;
			}

		}
		FormattedRow row;
		if (formattedRows != null && formattedRows.size() > 0) {
			Object[] temp = formattedRows.values().toArray();

			for (Object element : temp) {
				row = (FormattedRow) element;
				for (int j = 0; j < row.getRowElements().size(); j++) {
					tmp = row.getReportElement(j);
					if (tmp.getID().equals(id) || tmp.getCustomID().equals(id)) {
						return tmp;
					}
				}
			}
		}

		cell = footer.getData(id);
		if (cell != null) {
			return cell;
		}
		return null;
	}


   /**
    * The base element's levels come first; levels from header, footer and visible table elements
    * are appended only when not already present, so the result keeps first-seen order.
    */
   public String[] getSecurityLevels()
   {
       Vector<String> levels = new Vector<String>();

       String[] temp = super.getSecurityLevels();

       for (String element : temp) {
		  levels.addElement(element);
       } //endfor


       temp = header.getSecurityLevels();
       for (int i = 0; i < temp.length; i++)
       {
          if (!levels.contains(temp[i]))
          {
             levels.addElement(temp[i]);
          }
       }

       temp = footer.getSecurityLevels();
       for (int i = 0; i < temp.length; i++)
       {
          if (!levels.contains(temp[i]))
          {
             levels.addElement(temp[i]);
          }
       }

       // getTableElements() yields visible columns only, so invisible columns' levels are not
       // collected.
       ReportElement[] elements = this.getTableElements();
       for (ReportElement element : elements)
       {
           temp = element.getSecurityLevels();
           for (int j = 0; j < temp.length; j++)
           {
              if (!levels.contains(temp[j]))
              {
                 levels.addElement(temp[j]);
              }
           }
       }

       String[] ls = new String[levels.size()];
       for (int i = 0; i < ls.length; i++)
       {
          ls[i] = levels.elementAt(i);
       }

       return ls;
   }


    /**
     * Same merge as getSecurityLevels, applied to secured script names.
     */
    public String[] getSecuredScripts()
    {
       Vector<String> scripts = new Vector<String>();

       String[] temp = super.getSecuredScripts();
       for (String element : temp) {
    	  scripts.addElement(element);
       } //endfor

       temp = header.getSecuredScripts();
       for (int i = 0; i < temp.length; i++)
       {
          if (!scripts.contains(temp[i]))
          {
             scripts.addElement(temp[i]);
          }
       }

       temp = footer.getSecuredScripts();
       for (int i = 0; i < temp.length; i++)
       {
          if (!scripts.contains(temp[i]))
          {
             scripts.addElement(temp[i]);
          }
       }


       ReportElement[] elements = this.getTableElements();
       for (ReportElement element : elements)
       {
           temp = element.getSecuredScripts();
           for (int j = 0; j < temp.length; j++)
           {
              if (!scripts.contains(temp[j]))
              {
                 scripts.addElement(temp[j]);
              }
           }
       }

       String[] ls = new String[scripts.size()];
       for (int i = 0; i < ls.length; i++)
       {
          ls[i] = scripts.elementAt(i);
       }

       return ls;
    }

   /**
    * Pushes the level properties to the base element, both sections and every visible table
    * element.
    */
   public void setSecurityLevelProperties(String levelName, ReportElement level)
   {
      super.setSecurityLevelProperties(levelName, level);
      header.setSecurityLevelProperties(levelName, level);
      footer.setSecurityLevelProperties(levelName, level);

      ReportElement[] elements = this.getTableElements();
      for (ReportElement element : elements)
      {
          element.setSecurityLevelProperties(levelName,level);
      }
   }

    /**
     * Sections are handled first; body sub-reports match by exact file name and null file names
     * are skipped.
     */
    public void setReportObjectForSubReports(String filename,ISubReport rptobject)
    {
      this.header.setReportObjectForSubReports(filename,rptobject);
      this.footer.setReportObjectForSubReports(filename,rptobject);

      for (int i=0; i<subReports.size(); i++)
      {
         if (subReports.elementAt(i)!=null)
         {
            SubReportObject sr = subReports.elementAt(i);
            if(sr.getFileName()!=null && sr.getFileName().equals(filename))
               sr.setSubReport(rptobject);
         }
      }
    }
	
	/**
	 * Renames matching file names in both sections and in body sub-reports; null file names are
	 * skipped.
	 */
	public void updateSubReportFileName(String oldfilename,String newfilename)
	{
		this.header.updateSubReportFileName(oldfilename,newfilename);
		this.footer.updateSubReportFileName(oldfilename,newfilename);
		
		for(int i=0;i<subReports.size();i++)
		{
			if(subReports.elementAt(i)!=null)
			{
				SubReportObject repobj=subReports.elementAt(i);
				if(repobj.getFileName()!=null && repobj.getFileName().equals(oldfilename))
				{
					repobj.setFileName(newfilename);
				}
			}
		}
		
	}

	/**
	 * Sections, the first sub-table of a tree table, chart objects and every sub-report receive
	 * the same parameters.
	 */
	public void setHTMLParameters(String dirLocation, String url, String fileName)
   {
     //directly for table sections
       header.setHTMLParameters(dirLocation, url, fileName);
       footer.setHTMLParameters(dirLocation, url, fileName);

       if(this instanceof ReportTreeTable)
    	{
    		ReportTreeTable sTbl=(ReportTreeTable)this;
    		// Only sub-table 0 is updated when the tree table has sub-tables.
    		if(sTbl.countSubTable()>0)
    		{
    			sTbl.getSubTable(0).setHTMLParameters(dirLocation, url, fileName);
    		}
    	}

       for (int i = 0; i < charts.size(); i++)
       {
			if(charts.elementAt(i) instanceof ReportChartObject)
			{
                ReportChartObject cell = (ReportChartObject)charts.elementAt(i);
                cell.setHTMLParameters(dirLocation, url, fileName);
            } // end if
       } // endfor

    if (subReports != null)
    {
         for (int i=0; i<subReports.size(); i++)
         {
                SubReportObject srobj =subReports.elementAt(i);
                srobj.setHTMLParameters(dirLocation, url, fileName);
         }
    } // end if
  } // end setHTMLParameters method

  /**
   *
   * Resets the ReportBaseCell Path where the image is saved
   *
   */
   public void setChartPath(String path)
   {
      // Moves chart files under path while keeping their file names. Example: text C:\a\b.png with
      // path /out becomes /out/b.png.
      header.setChartPath(path);
      footer.setChartPath(path);

      for (int i=0; i < charts.size(); i++)
      {
		 if(charts.elementAt(i) instanceof ReportChartObject)
         {
            ReportChartObject cell = (ReportChartObject)charts.elementAt(i);
 	        // With Report.applyChartPathToAllCharts set, only charts that use report data are
 	        // moved; otherwise every chart with non-blank text is.
 	        if ((!Report.applyChartPathToAllCharts)
               ||(cell.isReportDataUsed()))
 	        {
               String loc = cell.getText();
               if ((loc == null) || (loc.trim().equals("")))
                  continue;
               // Backslashes become slashes in both strings and path gets a trailing slash, so the
               // join has exactly one separator; path keeps its normalised value for later
               // iterations and for the sub-reports.
               loc   = loc.replace('\\', '/');
               path  = path.replace('\\', '/');
               if (!path.endsWith("/"))
               {
                  path += "/";
               }
               String fileName = QbUtil.getFileName(loc);
 		       cell.setText(path+fileName);
 	        }
		 }
      } // end for

      if (subReports!=null)
      {
	     for (int i=0; i<subReports.size(); i++)
	     {
            SubReportObject srobj =subReports.elementAt(i);
	        srobj.setChartPath(path);
	     } // endfor
	  } // end if
   } // end setChartPath method

   /**
	*
	* Resets the location of ReportSubReport
	*
	*/
	public void setSubReportPath(String path)
	{
      // Same rewrite as setChartPath for sub-report file names: the directory becomes path and the
      // file name is kept; blank names are skipped.
      header.setSubReportPath(path);
      footer.setSubReportPath(path);

	  for (int i=0; i < subReports.size(); i++)
   	  {
		if(subReports.elementAt(i) != null)
   		{
   			SubReportObject cell = subReports.elementAt(i);
   			String loc = cell.getFileName();
			if ((loc == null) || (loc.trim().equals("")))
			 	continue;
			loc   = loc.replace('\\', '/');
			path  = path.replace('\\', '/');
			if (!path.endsWith("/"))
			{
			 	path += "/";
			}
			String fileName = QbUtil.getFileName(loc);
			cell.setFileName(path+fileName);
   		}
   	  } // end for
	}
  /**
   ** Resets the ReportBaseCell Path where the image is saved
   **/
   public void setImagePath(String path)
   {
      // Chart objects, grids and lines are skipped; every other entry is cast to ReportImage and
      // its file is moved under path.
      header.setImagePath(path);
      footer.setImagePath(path);

	  for (int i=0; i < charts.size(); i++)
	  {
		  if(charts.elementAt(i) instanceof ReportChartObject)
		  {
		  }
		  else if(charts.elementAt(i) instanceof ReportGrid)
		  {
		  }
		  else if(charts.elementAt(i) instanceof ReportLine)
		  {
		  }
		  else
		  {
			  ReportImage cell = (ReportImage)charts.elementAt(i);
			  String loc = cell.getImageURL().toString();
			  if ((loc == null) || (loc.trim().equals("")))
			  	continue;
			  loc   = loc.replace('\\', '/');
			  path  = path.replace('\\', '/');
			  if (!path.endsWith("/"))
			  {
			  	path += "/";
			  }
			  String fileName = QbUtil.getFileName(loc);
			  try
			  {
			  	// A URL-like path sets an image URL, otherwise a file path; failures are printed
			  	// and that image keeps its location.
			  	if(IOUtil.isURL(path))
			  	{
			  		cell.setImageURL(new URL(path + fileName),true);
			  	}
			  	else
			  	{
			  		cell.setImagePath(path + fileName,true);
			  	}
			  }
		      catch(Exception ex)
		      {
				  ex.printStackTrace();
		      }
		   }
	   }


       if (subReports!=null)
       {
	   	   for (int i=0; i<subReports.size(); i++)
	   	   {
               SubReportObject srobj =subReports.elementAt(i);
			   srobj.setImagePath(path);
	   	   }
	   }
   }

    /**
     * Widest of the header, body and footer minimum widths.
     */
    public double getMinWidth()
    {
		double max_x = 0;
		double tmp_x = 0;
		max_x = header.getMinWidth();

        tmp_x = getBodyMinWidth();
		if (tmp_x > max_x)
		    max_x = tmp_x;

        tmp_x = footer.getMinWidth();
		if (tmp_x > max_x)
			max_x = tmp_x;

		return max_x;
	}

    /**
     * Rightmost edge (x + width) over visible columns, all non-guide-line entries of charts and
     * all sub-reports; 0 when the table has none.
     */
    public double getBodyMinWidth()
    {
        double max_x = 0;
        double tmp_x = 0;
        for(int i=0; i<columns.size(); i++)
        {
        	ReportColumn tmp = columns.elementAt(i);
            if(tmp.isVisible())
            {
                tmp_x = (tmp.getWidth() + tmp.getX());
                if(tmp_x > max_x)
                    max_x = tmp_x;
            }
        }

        for(int i=0; i<charts.size(); i++)
        {
        	ReportElement tmp = charts.elementAt(i);
            if(tmp instanceof GuideLine)
            {
            }
            else
            {
                tmp_x = (tmp.getWidth() + tmp.getX());
                if(tmp_x > max_x)
                    max_x = tmp_x;
            }
        }

        for(int i=0; i<subReports.size(); i++)
        {
        	ReportElement tmp = (ReportElement)subReports.elementAt(i);
            tmp_x = (tmp.getWidth() + tmp.getX());
            if(tmp_x > max_x)
                max_x = tmp_x;
        }
        return max_x;
    }

    /**
     * Lowest bottom edge over visible columns, lines and grids; other entries of charts add 0, and
     * column wraps are skipped.
     */
    public double getMinHeight()
    {
		double max_y = 0;
		double tmp_y = 0;

        for(int i=0; i<columns.size(); i++)
        {
        	ReportColumn tmp = columns.elementAt(i);
            if(tmp.isVisible())
            {
                tmp_y = (tmp.getHeight() + tmp.getY());
                if(tmp_y > max_y)
                    max_y = tmp_y;
            }
        }

        for(int i=0; i<charts.size(); i++)
        {
            tmp_y = 0;
       	 	if( charts.elementAt(i) instanceof ColumnWrap)
        	{
        	}
        	else
        	{
        		if(charts.elementAt(i) instanceof ReportLine)
        		{
        			ReportLine line = (ReportLine)charts.elementAt(i);
        			if(line.isVertical())
        			{
        				tmp_y = line.getHeight()+line.getY();
        			}
        			else
        			{
        				// A horizontal line subtracts 0.02 and a DOUBLE one adds twice its height
        				// minus 0.02. Example: y 1 and height 0.1 give 1.08, or 1.08 + 0.16 = 1.24
        				// for a double line.
        				tmp_y = line.getHeight()+line.getY()-0.02;
                        if(line.getLineStyle()==ReportLine.DOUBLE)
                        {
                            tmp_y = tmp_y + 2*(line.getHeight()-0.02);
                        } // end if
        			}
        		}
        		else if(charts.elementAt(i) instanceof ReportGrid)
        		{
        			tmp_y = ((ReportGrid)charts.elementAt(i)).getHeight()+((ReportGrid)charts.elementAt(i)).getY();
        		}

            }

            if(tmp_y > max_y)
                max_y = tmp_y;
        }

        return max_y;
    }


	/**
	 * Header, columns, charts and footer scale by the same ratios; sub-reports, RTF objects and
	 * the master section are not resized by this method.
	 */
	public void resize(double xratio, double yratio)
	{
		header.resize(xratio, yratio);
	    for (int i = 0; i < columns.size(); i++)
	    {
	        columns.elementAt(i).resize(xratio, yratio);
	    }
		for (int i = 0; i < charts.size(); i++)
	      charts.elementAt(i).resize(xratio, yratio);

		footer.resize(xratio, yratio);
	}

    /**
     * Rebuilds the previous/next links between lines and between grids by looking up each stored
     * previous ID in the report; when no partner is found the previous link is set to null.
     */
    public void setGridLineLink(IReport report)
    {
        header.setGridLineLink(report);

        for(int i=0; i<charts.size(); i++)
        {
            ReportElement tmp = charts.elementAt(i);
            if(tmp instanceof ReportLine)
            {
                ReportLine line = (ReportLine)tmp;
                if(line.getPreviousID() != null)
                {
                    ReportLine line2 = (ReportLine)report.getData(line.getPreviousID());
                    line.setPrevious(line2);
                    if(line2 != null)
                        line2.setNext(line);
                }
            }
            else if(tmp instanceof ReportGrid)
            {
                ReportGrid grid = (ReportGrid)tmp;
                if(grid.getPreviousID() != null)
                {
                    ReportGrid grid2 = (ReportGrid)report.getData(grid.getPreviousID());
                    grid.setPrevious(grid2);
                    if(grid2 != null)
                        grid2.setNext(grid);
                }
            }
        }

        footer.setGridLineLink(report);
    }


    /**
     * The width is pushed down to both sections.
     */
    public void setWidth(double width)
    {
       super.setWidth(width);
       header.setWidth(width);
       footer.setWidth(width);
    }

    /**
    * Find the columns containing the specified point at the given row, searched
    * from the last column to the first. Returns null if none is found.
    */
    public int[] findReportColumnIndex(double cx, double cy, int row)
    {
    	// Checks each column from last to first, using the formatted cell for this row when the
    	// column has one and the column's own bounds otherwise; indices come out in descending
    	// order, and null means no match.
    	int[] indexArray;
        Vector<Integer> index = new Vector<Integer>();
        for (int i=getColumnCount()-1; i >=0; i--)
        {
			if(this.getColumn(i).getFormattedCellAtRow(row) == null)
			{
				if(this.getColumn(i).contains(cx,cy))
				{
					index.addElement(i);
				}
			}
			else if(this.getColumn(i).getFormattedCellAtRow(row).contains(cx,cy))
			{
				index.addElement(i);
			}
		}

		if(index.size() == 0)
		{
			return null;
		}

		indexArray = new int[index.size()];

        for (int i=0; i<index.size(); i++)
        {
            // Converts each boxed index through its string form.
            indexArray[i] = Integer.parseInt(index.elementAt(i).toString());
        }

        return indexArray;
    }

    /**
	* Get the formatted rows, if any for the current table.
	*/
	public Hashtable<FormattedRowKey, FormattedRow> getFormattedRows()
	{
		return formattedRows;
	}

	/**
	 * Set the table's formatted rows.
	 *
	 * @param formattedRows the formatted rows.
	 */
	public void setFormattedRows(Hashtable<FormattedRowKey, FormattedRow> formattedRows)
	{
		this.formattedRows = formattedRows;
	}

	/**
	 * Get the formatted rows count.
	 */
	public int getFormattedRowsCount()
	{
		// 0 when no map exists yet.
		if (this.formattedRows == null)
		{
			return 0;
		}
		return formattedRows.size();
	}

	/**
	 * Add formatted row to this table.
	 *
	 *
	 * @param rowIndex
	 * @param formattedRow
	 */
	public void addFormattedRow(int rowIndex, FormattedRow formattedRow)
	{
		// Creates the map on first use. Elements without an ID get one derived from the table ID,
		// but only when the table has an ID. The key carries no tree path, so it equals the key
		// built by FormattedRowKey(rowIndex, null).
		if (this.formattedRows == null)
		{
			this.formattedRows = new Hashtable<FormattedRowKey, FormattedRow>();
		}
		// set the id for the formatted row elements
		if (!this.getID().equals(""))
		{
			Vector<ReportElement> elements = formattedRow.getRowElements();
			if (elements != null && elements.size() > 0)
			{
				for (int i = 0; i < elements.size(); i++)
				{
					ReportElement element = elements.elementAt(i);
					// only elements without an id
					if (element.getID().equals(""))
					{
						element.setID(getID(), QbUtil.toArray(elements));
					}
				}
			}
		}
		// An existing row under an equal key is replaced, not merged.
		formattedRows.put(new FormattedRowKey(rowIndex, null), formattedRow);
	}
	/**
	 * Set table's formatted row.
	 * @see getFormattedRow, isFormattedRow, getFormattedRows, removeFormattedRow
	 * @see removeAllFormattedRows
	 */
	public void setFormattedRow(int rowIndex, FormattedRow formattedRow)
	{
		addFormattedRow(rowIndex, formattedRow);
	}

	/**
	 * Add a formatted row at the given row index and tree path.
	 *
	 * @param row the rowIndex of the row.
	 * @param tree the tree path of the row, may be null or empty.
	 * @param formattedRow the formatted row values.
	 */
	public void addFormattedRow(int row, Vector<Integer> tree, FormattedRow formattedRow)
	{
		// A null or empty tree gives a null path, matching the keys built by the int-only
		// overloads.
		int[] intArray = null;

		if (tree != null && tree.size() > 0)
		{
			intArray = QbUtil.convertVectorToIntArray(tree);
		}

		FormattedRowKey key = new FormattedRowKey(row, intArray);
		addFormattedRow(key, formattedRow);
	}

	/**
	 * Add a formatted row to this table, with a currently existing or newly created key.
	 *
	 * @param rowKey the key for this formatted row.
	 * @param formattedRow the formatted row values.
	 */
	public void addFormattedRow(FormattedRowKey rowKey, FormattedRow formattedRow)
	{
		// Same ID handling as the int overload; an entry under an equal key is replaced.
		if (this.formattedRows == null)
		{
			this.formattedRows = new Hashtable<FormattedRowKey, FormattedRow>();
		}

		// set the id for the formatted row elements
		if (!this.getID().equals(""))
		{
			Vector<ReportElement> elements = formattedRow.getRowElements();
			for (int i = 0; elements != null && i < elements.size(); i++)
			{
				ReportElement element = elements.elementAt(i);
				if (element.getID().equals(""))
				{
					element.setID(getID(), QbUtil.toArray(elements));
				}
			}
		}
		formattedRows.put(rowKey, formattedRow);
	}

	/**
	 * Set formatted row using FormattedRowKey to identify the location.
	 *
	 * @param FormattedRowKey rowKey
	 *            the key to identify the row
	 * @param FormattedRow formattedRow
	 *            the formatted row value
	 */
	public void setFormattedRow(FormattedRowKey rowKey, FormattedRow formattedRow)
	{
		addFormattedRow(rowKey, formattedRow);
	}

	/**
	 * Retrieve the given formatted row using the integer rowIndex.
	 *
	 * @param rowIndex
	 *            integer specifying row.
	 *
	 */
	public FormattedRow getFormattedRow(int rowIndex, Vector<Integer> tree)
	{
		// Null and empty trees both build a key with a null path, so they find rows stored through
		// the int-only methods.
		int[] intArray = null;
		if (tree != null && tree.size() > 0)
		{
			intArray = QbUtil.convertVectorToIntArray(tree);
		}

		FormattedRowKey key = new FormattedRowKey(rowIndex, intArray);
		return getFormattedRow(key);
	}

	/**
	 * Retrieve the formatted row using the FormattedRowKey key.
	 *
	 * @param key
	 *            The key to use to retrieve the formatted row.
	 */
	public FormattedRow getFormattedRow(FormattedRowKey key)
	{
		// Null when the map is missing or has no entry for the key.
		if (formattedRows != null && formattedRows.containsKey(key))
		{
			return formattedRows.get(key);
		}
		return null;
	}

	/**
	 * Test to see if this table has a given formatted row.
	 *
	 * @param rowIndex
	 *            integer specifying row.
	 *
	 */
	public boolean isFormattedRow(int rowIndex)
	{
		// Looks only at keys without a tree path; rows stored with a path are not found.
		return isFormattedRow(new FormattedRowKey(rowIndex, null));
	}

	/**
	 * Test to see if this table has a given FormattedRowKey.
	 */
	public boolean isFormattedRow(FormattedRowKey key)
	{
		if (formattedRows != null)
			return formattedRows.containsKey(key);
		return false;
	}

	/**
	 * Remove the formatted row.
	 *
	 * @param rowIndex
	 *            integer specifying row.
	 *
	 */
	public void removeFormattedRow(int rowIndex)
	{
		removeFormattedRow(new FormattedRowKey(rowIndex, null));
	}

	/**
	 * Remove the formatted row with the given key.
	 */
	public void removeFormattedRow(FormattedRowKey key)
	{
		if (formattedRows != null && formattedRows.containsKey(key))
		{
			formattedRows.remove(key);

		}
	}

	/**
	 * Remove all the formatted rows.
	 */
	public void removeAllFormattedRows()
	{
		// Drops the map itself; the next add creates a new one.
		formattedRows = null;
	}

	/**
	 * Find the elements of the formatted row containing the specified point.
	 * Returns null if none is found.
	 *
	 * @param rowIndex
	 *            integer specifying the row that should be searched on for the element.
	 */
	public int[] findRowElementIndex(double cx, double cy, int rowIndex)
	{
		// if the row index is valid (0 or more)
		if (rowIndex >= 0)
		{
			// Negative indices return null without a lookup.
			FormattedRowKey key = new FormattedRowKey(rowIndex, null);
			return findRowElementIndex(cx, cy, key);
		}
		return null;
	}

	/**
	 * Get the element at elementIndex in the given formatted row.
	 *
	 * @param rowIndex
	 *            integer specifying the row.
	 * @param elementIndex
	 *            index of the element in the row.
	 */
	public ReportElement getRowElement(int rowIndex, int elementIndex)
	{
		if (elementIndex >= 0 && rowIndex >= 0)
		{
			FormattedRowKey key = new FormattedRowKey(rowIndex, null);
			return getRowElement(key, elementIndex);
		}
		return null;
	}

	/**
	 * Find the elements of the formatted row containing the specified point.
	 * Returns null if none is found.
	 *
	 * @param cx the x-coord
	 * @param cy the y-coord
	 * @param key the key of the row to be searched.
	 */
	public int[] findRowElementIndex(double cx, double cy, FormattedRowKey key)
	{
		// Indices of the row's elements that contain the point, in ascending order; null when the
		// row is missing or nothing contains the point.
		Vector<Integer> index = new Vector<Integer>();
		if (formattedRows != null && formattedRows.containsKey(key))
		{
			// Pick up the row and search for one containing the point.
			FormattedRow row = getFormattedRow(key);
			Vector<ReportElement> elements = row.getRowElements();
			if (elements != null && elements.size() > 0)
			{
				for (int i = 0; i < elements.size(); i++)
				{
					ReportElement elt = elements.elementAt(i);
					if (elt.contains(cx, cy))
					{
						index.addElement(i);
					}
				}
			}
		}
		if (index.size() == 0)
			return null;

		int[] indexArray = new int[index.size()];
		for (int i = 0; i < index.size(); i++)
		{
			indexArray[i] = Integer.parseInt(index.elementAt(i).toString());
		}

		return indexArray;
	}

	/**
	 * Get the element at elementIndex in the formatted row with the given key.
	 *
	 * @param key
	 *            the key of the row.
	 * @param elementIndex
	 *            index of the element in the row.
	 */
	public ReportElement getRowElement(FormattedRowKey key, int elementIndex)
	{
		// Null for a null key, a negative index, a missing row or a row without elements.
		if (key != null && elementIndex >= 0)
		{
			if (formattedRows != null && formattedRows.containsKey(key))
			{
				// Pick up the row and return the requested element.
				FormattedRow row = getFormattedRow(key);
				Vector<ReportElement> elements = row.getRowElements();
				if (elements != null && elements.size() > 0)
				{
					return elements.elementAt(elementIndex);
				}
			}
			return null;
		}
		return null;
	}

	@Deprecated
	public void addReportCellToRow(int rowIndex, ReportCell cell)
	{
		// Deprecated form; the cell goes to the row whose key has no tree path.
		FormattedRowKey key = new FormattedRowKey(rowIndex, null);
		addReportCellToRow(key, cell);
	}

	/**
	 * Add a ReportCell to the formatted row, if row does not exist it will create it.
	 *
	 * @param rowIndex the rowIndex of the row specified to add the cell to.
	 * @param tree the tree path of the row.
	 * @param cell ReportCell to add to the table's formatted row.
	 */
	public void addReportCellToRow(int rowIndex, Vector<Integer> tree, ReportCell cell)
	{
		// Unlike addFormattedRow(int, Vector, ...), the tree is converted without the
		// null-or-empty check.
		int[] intArray = QbUtil.convertVectorToIntArray(tree);
		FormattedRowKey key = new FormattedRowKey(rowIndex, intArray);
		addReportCellToRow(key, cell);
	}

	public void addReportCellToRow(int rowIndex, int[] tree, ReportCell cell)
	{
		FormattedRowKey key = new FormattedRowKey(rowIndex, tree);
		addReportCellToRow(key, cell);
	}

	/**
	 * Appends the cell to the row at key, creating a row with the table's height when there is
	 * none, then stores it again through addFormattedRow so new elements receive IDs.
	 */
	private void addReportCellToRow(FormattedRowKey key, ReportCell cell)
	{
		// The row which the cell will be added to..
		FormattedRow row = null;

		if (isFormattedRow(key))
		{
			row = getFormattedRow(key);
			if (row == null)
				row = new FormattedRow(getHeight(), null);
			row.addElement(cell);

		}
		else
		{
			row = new FormattedRow(getHeight(), null);
			row.addElement(cell);
		}

		addFormattedRow(key, row);
	}

	public void setHeightOfRow(int rowIndex, double height)
	{
		FormattedRowKey key = new FormattedRowKey(rowIndex, null);
		setHeightOfRow(key, height);
	}

	public void setHeightOfRow(int rowIndex, Vector<Integer> tree, double height)
	{
		int[] intArray = QbUtil.convertVectorToIntArray(tree);
		FormattedRowKey key = new FormattedRowKey(rowIndex, intArray);
		setHeightOfRow(key, height);
	}

	public void setHeightOfRow(int rowIndex, int[] tree, double height)
	{
		FormattedRowKey key = new FormattedRowKey(rowIndex, tree);
		setHeightOfRow(key, height);

	}

	/**
	 * Updates the height of the row at key or creates an empty row with that height; storing it
	 * through addFormattedRow also names any unnamed elements.
	 */
	public void setHeightOfRow(FormattedRowKey key, double height)
	{
		FormattedRow row = null;

		if (isFormattedRow(key))
		{
			row = getFormattedRow(key);
			if (row == null)
			{
				row = new FormattedRow(height, null);
			}
			else
			{
				row.setRowHeight(height);
			}
		}
		else
		{
			row = new FormattedRow(height, null);
		}
		addFormattedRow(key, row);
	}

	/**
	 * Section images first, header before footer, then the body's charts vector.
	 */
	public ReportImage[] getAllReportImages()
	{
		Vector<ReportImage> images = new Vector<ReportImage>();
		QbUtil.addArrayToVector(images, this.getSectionReportImages());
		QbUtil.addArrayToVector(images, this.getImage());
		ReportImage[] tmp = new ReportImage[images.size()];
		for (int i=0; i< images.size(); i++)
			tmp[i] = images.elementAt(i);
		return tmp;
	}

	protected ReportImage[] getSectionReportImages()
	{
		Vector<ReportImage> images = new Vector<ReportImage>();
		QbUtil.addArrayToVector(images, this.header.getReportImages());
		QbUtil.addArrayToVector(images, this.footer.getReportImages());
		return images.toArray(new ReportImage[images.size()]);
	}

	/**
	 * Section chart objects first, then body chart objects, each cast to ReportChartObject.
	 */
	public ReportChartObject[] getAllReportChartObjects()
	{
		Vector<ReportImage> charts = new Vector<ReportImage>();
		QbUtil.addArrayToVector(charts, this.getSectionReportChartObjects());
		QbUtil.addArrayToVector(charts, this.getReportChartObjects());
		ReportChartObject[] tmp = new ReportChartObject[charts.size()];
		for (int i=0; i< charts.size(); i++)
			tmp[i] = (ReportChartObject)charts.elementAt(i);
		return tmp;
	}

	public ReportChartObject[] getSectionReportChartObjects()
	{
		Vector<ReportImage> charts = new Vector<ReportImage>();
		QbUtil.addArrayToVector(charts, this.header.getReportChartObjects());
		QbUtil.addArrayToVector(charts, this.footer.getReportChartObjects());
		ReportChartObject[] tmp = new ReportChartObject[charts.size()];
		for (int i=0; i< charts.size(); i++)
			tmp[i] = (ReportChartObject)charts.elementAt(i);
		return tmp;
	}

    /**
     * Filters the charts vector down to ReportChartObject instances in stored order.
     */
    public ReportChartObject[] getReportChartObjects() {
        Vector<ReportElement> vec = new Vector<>();
        for (int i = 0; i < charts.size(); i++) {
            if (charts.elementAt(i) instanceof ReportChartObject) {
                vec.addElement(charts.elementAt(i));
            }
        }
        ReportChartObject[] tmp = new ReportChartObject[vec.size()];
        for (int i = 0; i < vec.size(); i++) {
            tmp[i] = (ReportChartObject) vec.elementAt(i);
        }
        return tmp;
    }

    public int getImageCount() {
        return charts.size();
    }

    public ReportImage getImage(int idx) {
        // Entries of charts are cast to ReportImage here and in most other accessors, so only
        // ReportImage subtypes belong in it.
        return (ReportImage) charts.elementAt(idx);
    }

    public ReportImage[] getImage() {
        int size = getImageCount();
        ReportImage[] temp = new ReportImage[size];
        for (int i = 0; i < size; i++) {
            temp[i] = (ReportImage) charts.elementAt(i);
        }
        return temp;
    }

    /**
     * An element without an ID gets one derived from the table's ID before it is appended.
     */
    public void addImage(ReportImage cht) {
        if (!getID().equals("") && cht.getID().equals("")) {
            cht.setID(getID(), QbUtil.toArray(charts));
        }
        charts.addElement(cht);
    }

    public void addImage(int idx, ReportImage cht) {
        if (!getID().equals("") && cht.getID().equals("")) {
            cht.setID(getID(), QbUtil.toArray(charts));
        }
        charts.insertElementAt(cht, idx);
    }

    public void removeImage(int idx) {
        charts.removeElementAt(idx);
    }

    /**
     * Uses equals, not identity.
     */
    public int indexOf(ReportImage cht) {
        for (int i = 0; i < charts.size(); i++) {
            if (getImage(i).equals(cht)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Replaces the first element with the same ID and returns its index; -1 leaves the vector
     * unchanged.
     */
    public int update(ReportImage cht) {
        for (int i = 0; i < charts.size(); i++) {
            if (getImage(i).getID().equals(cht.getID())) {
                charts.setElementAt(cht, i);
                return i;
            }
        }
        return -1;
    }

    public void removeImage(ReportImage cht) {
        int cellIndex = indexOf(cht);
        if (cellIndex < 0) {
            return;
        }
        removeImage(cellIndex);
    }

    /**
     * Removed from header, body and footer alike.
     */
    public void removeColumnWrap(ColumnWrap col) {
        header.removeData(col);
        removeImage(col);
        footer.removeData(col);
    }

    /**
     * Indices from last to first; null when nothing contains the point.
     */
    public int[] findImageIndex(double cx, double cy) {
        Vector<Integer> index = new Vector<>();
        for (int i = getImageCount() - 1; i >= 0; i--) {
            if (getImage(i).contains(cx, cy)) {
                index.addElement(i);
            }
        }
        if (index.size() == 0) {
            return null;
        }
        int[] indexArray = new int[index.size()];
        for (int i = 0; i < index.size(); i++) {
            indexArray[i] = Integer.parseInt(index.elementAt(i).toString());
        }

        return indexArray;
    }

    public ReportImage[] getSortedImages() {
        return (ReportImage[]) sortElement(getImages(), 1, true);
    }

    private ReportImage[] getImages() {
        ReportImage[] tmp = new ReportImage[charts.size()];
        for (int i = 0; i < charts.size(); i++) {
            tmp[i] = (ReportImage) charts.elementAt(i);
        }
        return tmp;
    }

    /**
     * Adds a sub report to this table
     */
    public void addSubReport(SubReportObject sreport) {
        if (!getID().equals("") && sreport.getID().equals("")) {
            sreport.setID(getID(), QbUtil.toArray(subReports));
        }
        subReports.addElement(sreport);
    }

    /**
     * returns an sorted array of sub reports
     */
    public SubReportObject[] getSortedSubReports() {
        return (SubReportObject[]) sortElement(getSubReports(), 1, true);
    }

    /**
     * removes all sub reports associated with this table
     */
    public void removeAllSubReports() {
        // Clears the vector in place, which also empties it for any table sharing it.
        subReports.removeAllElements();
    }

    /**
     * removes reference to sub reports
     */
    public void removeSubReportsReference() {
        // Swaps in a new empty vector, so tables that shared the old one keep their sub-reports.
        subReports = new Vector<>();
    }

    /**
     * returns the indices of the sub reports which contain the point, or null
     * if none does
     */
    public int[] findSubReportIndex(double cx, double cy) {
        Vector<Integer> index = new Vector<>();

        // Same descending search as findImageIndex.
        for (int i = getSubReportCount() - 1; i >= 0; i--) {
            if (getSubReport(i).contains(cx, cy)) {
                index.addElement(i);
            }
        }

        if (index.size() == 0) {
            return null;
        }
        int[] indexArray = new int[index.size()];
        for (int i = 0; i < index.size(); i++) {
            indexArray[i] = Integer.parseInt(index.elementAt(i).toString());
        }
        return indexArray;
    }

    private int indexOfSubReport(SubReportObject cht) {
        for (int i = 0; i < subReports.size(); i++) {
            if (getSubReport(i).equals(cht)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * removes the sub report from the table
     */
    public void removeSubReport(SubReportObject cht) {
        int cellIndex = indexOfSubReport(cht);
        if (cellIndex < 0) {
            return;
        }
        removeSubReport(cellIndex);
    }

    /**
     * removes the sub report with the filename from the table
     */
    public void removeSubReportWithFileName(String filename) {
        // Goes backwards so removals do not shift entries still to be checked.
        if (subReports == null) {
            return;
        }
        for (int i = subReports.size() - 1; i >= 0; i--) {
            if (subReports.elementAt(i).getFileName().equals(filename)) {
                subReports.removeElementAt(i);
            }
        }

    }

    /**
     * removes the sub report at the index from the table
     */
    public void removeSubReport(int index) {
        subReports.removeElementAt(index);
    }

    /**
     * returns the subreport at the index
     */
    public SubReportObject getSubReport(int index) {
        if (index < 0 || index >= subReports.size()) {
            return null;
        }
        return subReports.elementAt(index);
    }

    /**
     * returns the number of sub reports in this table
     */
    public int getSubReportCount() {
        return subReports.size();
    }

    private SubReportObject[] getSubReports() {
        SubReportObject[] tmp = new SubReportObject[subReports.size()];
        for (int i = 0; i < subReports.size(); i++) {
            tmp[i] = subReports.elementAt(i);
        }
        return tmp;
    }

    /**
     * returns an array of all the subreports in table and section
     */
    public SubReportObject[] getAllSubReports() {
        Vector<SubReportObject> sreports = new Vector<>();
        QbUtil.addArrayToVector(sreports, getSectionSubReports());
        QbUtil.addArrayToVector(sreports, getSubReports());

        SubReportObject[] tmp = new SubReportObject[sreports.size()];
        for (int i = 0; i < sreports.size(); i++) {
            tmp[i] = sreports.elementAt(i);
        }
        return tmp;
    }

    protected SubReportObject[] getSectionSubReports() {
        Vector<SubReportObject> sreports = new Vector<>();
        QbUtil.addArrayToVector(sreports, header.getSubReports());
        QbUtil.addArrayToVector(sreports, footer.getSubReports());

        SubReportObject[] tmp = new SubReportObject[sreports.size()];
        for (int i = 0; i < sreports.size(); i++) {
            tmp[i] = sreports.elementAt(i);
        }
        return tmp;
    }

    /**
     * renames the subreport filename
     */
    public void renameSubReportFileNames(String[] oldFileNames, String[] newFileNames) {
        // Missing or mismatched arrays leave every name unchanged; a sub-report takes the new name
        // of the first matching old name, for file name and text alike.
        if (subReports == null || oldFileNames == null || newFileNames == null || oldFileNames.length != newFileNames.length) {
            return;
        }
        for (int i = 0; i < subReports.size(); i++) {
            for (int j = 0; j < oldFileNames.length; j++) {
                if (oldFileNames[j].equals(subReports.elementAt(i).getFileName())) {
                    subReports.elementAt(i).setFileName(newFileNames[j]);
                    subReports.elementAt(i).setText(newFileNames[j]);
                    j = oldFileNames.length; // break out of loop
                }
            }
        }
    }

    /**
     * sets parameters for the sub report
     */
    public void setSubReportParameterMap(String filename, String[] paramMap) {
        // Sections first, then body sub-reports whose file name equals filename.
        header.setSubReportParameterMap(filename, paramMap);
        footer.setSubReportParameterMap(filename, paramMap);
        if (subReports == null) {
            return;
        }
        for (int i = subReports.size() - 1; i >= 0; i--) {
            if (subReports.elementAt(i).getFileName().equals(filename)) {
                subReports.elementAt(i).setParameterMap(paramMap);
            }
        }
    }

    /**
     * sets parameters for the chart
     */
    public void setChartParameterMap(String filename, String[] paramMap) {

        header.setChartParameterMap(filename, paramMap);
        footer.setChartParameterMap(filename, paramMap);
        if (charts == null) {
            return;
        }
        // Chart objects match by text, ignoring case.
        for (int i = charts.size() - 1; i >= 0; i--) {
            if ((charts.elementAt(i) instanceof ReportChartObject) && ((ReportChartObject) charts.elementAt(i)).getText() != null
                    && ((ReportChartObject) charts.elementAt(i)).getText().equalsIgnoreCase(filename)) {
                ((ReportChartObject) charts.elementAt(i)).setParameterMap(paramMap);
            }
        }

    }

    /**
     * sets the master section of the table
     */
    public void setMasterSection(ReportSection mSection) {
        masterSection = mSection;
    }

    /**
     * returns the master section of the table
     */
    public ReportSection getMasterSection() {
        return masterSection;
    }

    /**
     * returns the master section if x,y contains point
     */
    public ReportSection findMasterSection(double x, double y) {
        // Null when there is no master section, it is hidden, or the point lies outside it.
        if (masterSection != null && masterSection.isVisible()) {
            if (masterSection.contains(x, y)) {
                return masterSection;
            }
        }
        return null;
    }

    /**
     * returns the columns
     */
    public Vector<ReportColumn> getColumns() {
        return columns;
    }

    /**
     * sets the columns
     */
    void setColumns(Vector<ReportColumn> newColumns) {
        // Package-private; replaces the vector reference without assigning IDs.
        columns = newColumns;
    }

    /**
     * returns the number of columns
     */
    public int getColumnCount() {
        return columns.size();
    }

    /**
     * returns whether the table is valid
     */
    public boolean isValid() {
        for (int i = 0; i < columns.size(); i++) {
            if (!getColumn(i).isValid()) {
                return false;
            }
        }
        return true;
    }

    /**
     * returns the column at the index
     */
    public ReportColumn getColumn(int idx) {
        // Null for out-of-range indices.
        if (idx < 0 || idx >= columns.size()) {
            return null;
        }
        return columns.elementAt(idx);
    }

    /**
     * returns whether the element is a column in this table
     */
    public boolean hasColumn(ReportElement elt) {
        for (int i = 0; i < getColumnCount(); i++) {
            // Identity test; getColumnIndex(ReportElement) below matches by ID instead.
            if (getColumn(i) == elt) {
                return true;
            }
        }
        return false;
    }

    /**
     * return the index of the element in the column list
     */
    public int getColumnIndex(ReportElement elt) {
        for (int i = 0; i < getColumnCount(); i++) {
            // First column with an equal ID; -1 when there is none.
            if (getColumn(i).getID().equals(elt.getID())) {
                return i;
            }
        }
        return -1;

    }

    /**
     * returns the columns in this table
     */
    public ReportColumn[] getColumn() {
        int size = getColumnCount();
        ReportColumn[] temp = new ReportColumn[size];
        for (int i = 0; i < size; i++) {
            temp[i] = columns.elementAt(i);
        }
        return temp;
    }

    /**
     * adds a column to this table
     */
    public void addColumn(ReportColumn col) {
        // The ID is derived from the table's ID only when the table has one and the column lacks
        // one.
        if (!getID().equals("") && col.getID().equals("")) {
            col.setID(getID(), QbUtil.toArray(columns));
        }
        columns.addElement(col);
    }

    /**
     * adds a column to this table at index
     */
    public void addColumn(int idx, ReportColumn col) {
        if (!getID().equals("") && col.getID().equals("")) {
            col.setID(getID(), QbUtil.toArray(columns));
        }
        columns.insertElementAt(col, idx);
    }

    /**
     * removes the column from this table
     */
    public void removeColumn(int idx) {
        columns.removeElementAt(idx);
    }

    /**
     * returns an array of booleans representing if each column is visible
     */
    public boolean[] getVisibleColumns() {
        // Null when there are no columns, not an empty array.
        if (getColumnCount() == 0) {
            return null;
        }
        boolean[] visible = new boolean[getColumnCount()];
        for (int i = 0; i < getColumnCount(); i++) {
            visible[i] = getColumn(i).isVisible();
        }
        return visible;
    }

    /**
     * returns the number visible columns
     */
    public int getVisibleColumnCount() {
        return getVisibleColumnCount(columns);
    }

    private static int getVisibleColumnCount(Vector<ReportColumn> columns) {
        int ct = 0;
        for (int i = 0; i < columns.size(); i++) {
            if (columns.elementAt(i).isVisible()) {
                ct++;
            }
        }
        return ct;
    }

    private static int getVisibleColumnCount(ReportElement[] columns) {
        int ct = 0;
        for (ReportElement column2 : columns) {
            if (column2.isVisible()) {
                ct++;
            }
        }
        return ct;
    }

    /**
     * returns a list of all the invisible columns
     */
    public ReportColumn[] getInvisibleColumnList() {
        // Sized from the visible count; invisible columns appear in table order.
        int ct = getColumnCount() - getVisibleColumnCount();
        ReportColumn[] cols = new ReportColumn[ct];
        int ct2 = 0;
        for (int i = 0; i < getColumnCount(); i++) {
            if (!getColumn(i).isVisible()) {
                cols[ct2++] = getColumn(i);
            }
        }
        return cols;
    }

    /**
     * returns a list of all visible columns
     */
    public ReportColumn[] getVisibleColumnList() {
        ReportColumn[] cols = new ReportColumn[getVisibleColumnCount()];
        int ct2 = 0;
        for (int i = 0; i < getColumnCount(); i++) {
            if (getColumn(i).isVisible() && ct2 < cols.length) {
                cols[ct2++] = getColumn(i);
            }
        }
        return cols;
    }

    /**
     * returns a list of all visible columns sorted by x axis position
     */
    public ReportColumn[] getSortedVisibleColumns() {
        // Null when there are no columns.
        if (getColumnCount() == 0) {
            return null;
        }
        return (ReportColumn[]) sortElement(getVisibleColumnList(), 1, true);
    }

    /**
     * returns a list of all visible elements (columns and images sorted by x
     * axis
     */
    public ReportElement[] getXSortedVisibleElements() {
        if (getColumnCount() == 0) {
            return null;
        }
        ReportColumn[] col = getVisibleColumnList();
        // Slot layout before sorting: visible columns, images, RTF objects, sub-reports, then the
        // master section in the last slot. Example: 3 columns, 2 images, 1 RTF object, 2
        // sub-reports and a master section give 9 slots: 0–2 columns, 3–4 images, 5 RTF, 6–7
        // sub-reports, 8 master.
        int length = col.length + getImageCount() + getSubReportCount() + getRTFObjectCount();
        if (masterSection != null) {
            length++;
        }
        ReportElement[] elt = new ReportElement[length];
        for (int i = 0; i < elt.length; i++) {
            if (i < col.length) {
                elt[i] = col[i];
            } else if (i < col.length + getImageCount()) {
                elt[i] = getImage(i - col.length);
            } else if (i < col.length + getImageCount() + getRTFObjectCount()) {
                elt[i] = getRTFObject(i - col.length - getImageCount());
            } else if (i >= elt.length - 1 && masterSection != null) {
                elt[i] = masterSection;
            } else {
                elt[i] = getSubReport(i - col.length - getImageCount() - getRTFObjectCount());
            }
        }
        return sortElement(elt, SORT_X, true);
    }

    /**
     * returns a list of all visible elements (columns and images sorted by y
     * axis
     */
    public ReportElement[] getYSortedVisibleElements() {
        if (getColumnCount() == 0) {
            return null;
        }
        ReportColumn[] col = getVisibleColumnList();
        // Same layout as getXSortedVisibleElements, sorted by y.
        int length = col.length + getImageCount() + getSubReportCount() + getRTFObjectCount();
        if (masterSection != null) {
            length++;
        }
        ReportElement[] elt = new ReportElement[length];
        for (int i = 0; i < elt.length; i++) {
            if (i < col.length) {
                elt[i] = col[i];
            } else if (i < col.length + getImageCount()) {
                elt[i] = getImage(i - col.length);
            } else if (i < col.length + getImageCount() + getRTFObjectCount()) {
                elt[i] = getRTFObject(i - col.length - getImageCount());
            } else if (i >= elt.length - 1 && masterSection != null) {
                elt[i] = masterSection;
            } else {
                elt[i] = getSubReport(i - col.length - getImageCount() - getRTFObjectCount());
            }
        }

        return sortElement(elt, SORT_Y, true);
    }

    /**
     * returns a list of all visible elements (columns and images sorted by z
     * axis position
     */
    public ReportElement[] getZSortedVisibleElements() {
        if (getColumnCount() == 0) {
            return null;
        }
        ReportColumn[] col = getVisibleColumnList();
        // Same layout, sorted by z.
        int length = col.length + getImageCount() + getSubReportCount() + getRTFObjectCount();
        if (masterSection != null) {
            length++;
        }
        ReportElement[] elt = new ReportElement[length];
        for (int i = 0; i < elt.length; i++) {
            if (i < col.length) {
                elt[i] = col[i];
            } else if (i < col.length + getImageCount()) {
                elt[i] = getImage(i - col.length);
            } else if (i < col.length + getImageCount() + getRTFObjectCount()) {
                elt[i] = getRTFObject(i - col.length - getImageCount());
            } else if (i >= elt.length - 1 && masterSection != null) {
                elt[i] = masterSection;
            } else {
                elt[i] = getSubReport(i - col.length - getImageCount() - getRTFObjectCount());
            }
        }
        return sortElement(elt, SORT_Z, true);
    }

    /**
     * collects the colors used in this table
     */
    @Override
    public Vector<Color> getAllColors(Vector<Color> colors) {
        // Colours are gathered from the base element, header, footer and then every non-guide-line
        // visible element, each call returning the growing vector.
        colors = super.getAllColors(colors);
        ReportElement[] elts = getTableElementsNoGL();
        colors = header.getAllColors(colors);
        colors = footer.getAllColors(colors);
        for (ReportElement elt : elts) {
            colors = elt.getAllColors(colors);
        }
        return colors;
    }

    /**
     * Returns all elements in this table that are not guidelines.
     */
    public ReportElement[] getTableElementsNoGL() {
        // Visible elements only, since it starts from getTableElements().
        ReportElement[] old = getTableElements();
        Vector<ReportElement> vec = new Vector<>();
        for (int i = 0; i < old.length; i++) {
            if (!(old[i] instanceof GuideLine)) {
                vec.addElement(old[i]);
            }
        }

        ReportElement[] elts = new ReportElement[vec.size()];
        for (int i = 0; i < vec.size(); i++) {
            elts[i] = vec.elementAt(i);
        }
        return elts;
    }

    /**
     * Returns all elements in this table that are not guidelines and pass
     * the security filter.
     */
    public ReportElement[] getTableElementsNoGLWithSecuredMode() {
        ReportElement[] old = getTableElements();
        Vector<ReportElement> vec = new Vector<>();
        for (ReportElement element : old) {
            // Elements for which filterElementForSecurity returns null are dropped as well.
            if (!(element instanceof GuideLine) && filterElementForSecurity(element) != null) {
                vec.addElement(element);
            }
        }

        ReportElement[] elts = new ReportElement[vec.size()];
        for (int i = 0; i < vec.size(); i++) {
            elts[i] = vec.elementAt(i);
        }
        return elts;
    }

    /**
     * returns a list of all elements in this table
     */
    public ReportElement[] getAllTableElements() {
        // All columns, visible or not, in table order and unsorted; otherwise the same slot layout
        // as getXSortedVisibleElements.
        int length = getColumnCount() + getImageCount() + getSubReportCount() + getRTFObjectCount();
        if (masterSection != null) {
            length++;
        }
        ReportElement[] elt = new ReportElement[length];
        for (int i = 0; i < elt.length; i++) {
            if (i < getColumnCount()) {
                elt[i] = getColumn(i);
            } else if (i < getColumnCount() + getImageCount()) {
                elt[i] = getImage(i - getColumnCount());
            } else if (i < getColumnCount() + getImageCount() + getRTFObjectCount()) {
                elt[i] = getRTFObject(i - getColumnCount() - getImageCount());
            } else if (i >= elt.length - 1 && masterSection != null) {
                elt[i] = masterSection;
            } else {
                elt[i] = getSubReport(i - getColumnCount() - getImageCount() - getRTFObjectCount());
            }
        }
        return elt;
    }

    /**
     * Returns all the visible elements in the table
     */
    public ReportElement[] getTableElements() {
        return getTableElements(true);
    }

    /**
     * Returns the elements in the table
     */
    public ReportElement[] getTableElements(boolean applyToVisibleColOnly) {
        return getTableElements(applyToVisibleColOnly, false);
    }

    /**
     * Returns the elements in the table
     *
     * @param applyToVisibleColOnly if true, only visible columns will be
     * returned
     * @param sortColumns: Only relevant if applyToVisibleColOnly is set to
     * true. If this parameter is set to true, the visible columns are sorted.
     * @return An array of the ReportElement objects in the table.
     */
    public ReportElement[] getTableElements(boolean applyToVisibleColOnly, boolean sortColumns) {
        // Visible columns are sorted only on request; with applyToVisibleColOnly false all columns
        // are included and sorted by x.
        ReportColumn[] col = null;
        if (applyToVisibleColOnly) {
            if (sortColumns) {
                col = getSortedVisibleColumns();
            } else {
                col = getVisibleColumnList();
            }
        } else {
            col = new ReportColumn[columns.size()];
            for (int i = 0; i < col.length; i++) {
                col[i] = getColumn(i);
            }
            col = (ReportColumn[]) sortElement(col, SORT_X, true);
        }
        int length = col.length + getImageCount() + getSubReportCount() + getRTFObjectCount();
        if (masterSection != null) {
            length++;
        }
        ReportElement[] elt = new ReportElement[length];
        for (int i = 0; i < elt.length; i++) {
            if (i < col.length) {
                elt[i] = col[i];
            } else if (i < col.length + getImageCount()) {
                elt[i] = getImage(i - col.length);
            } else if (i < col.length + getImageCount() + getRTFObjectCount()) {
                elt[i] = getRTFObject(i - col.length - getImageCount());
            } else if (i >= elt.length - 1 && masterSection != null) {
                elt[i] = masterSection;
            } else {
                elt[i] = getSubReport(i - col.length - getImageCount() - getRTFObjectCount());
            }
        }

        return elt;
    }

    /**
     * returns a list of all visible elements in this table row
     */
    public ReportElement[] getTableElements(int rowId) {
        return getTableElements(new FormattedRowKey(rowId, null));
    }

    /**
     * returns a list of all visible elements in this table row
     */
    public ReportElement[] getTableElements(FormattedRowKey key) {
        // Falls back to the plain element list when there is no formatted row under the key.
        if (!isFormattedRow(key)) {
            return getTableElements();
        }
        FormattedRow row = getFormattedRow(key);
        Vector<ReportElement> elements = row.getRowElements();

        ReportColumn[] col = getVisibleColumnList();
        // The row's elements follow the visible columns and the remaining slots keep the usual
        // layout. Example: 2 columns and 3 row elements put the first image at slot 5.
        int length = col.length + elements.size() + getImageCount() + getSubReportCount() + getRTFObjectCount();
        if (masterSection != null) {
            length++;
        }
        ReportElement[] elt = new ReportElement[length];
        for (int i = 0; i < elt.length; i++) {
            if (i < col.length) {
                elt[i] = col[i];
            } else if (i < col.length + elements.size()) {
                elt[i] = elements.elementAt(i - col.length);
            } else if (i < col.length + elements.size() + getImageCount()) {
                elt[i] = getImage(i - col.length - elements.size());
            } else if (i < col.length + elements.size() + getImageCount() + getRTFObjectCount()) {
                elt[i] = getRTFObject(i - col.length - elements.size() - getImageCount());
            } else if (i >= elt.length - 1 && masterSection != null) {
                elt[i] = masterSection;
            } else {
                elt[i] = getSubReport(i - col.length - elements.size() - getImageCount() - getRTFObjectCount());
            }
        }

        return elt;
    }

    /**
     * Returns True if table has visible columns, lines or grids
     */
    public boolean hasVisibleElements() {
        // True for any visible column, line or grid; other entries of charts, sub-reports and RTF
        // objects do not count.
        if (getVisibleColumnCount() > 0) {
            return true;
        }
        for (int i = 0; i < getImageCount(); i++) {
            ReportImage img = getImage(i);
            if (img instanceof ReportLine || img instanceof ReportGrid) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sets the drill-down data of the column at the index; errors are ignored
     */
    public void setDrillDownData(int columnIndex, Object data) {
        // Any exception, including one from a null column at a bad index, is ignored.
        try {
            ReportColumn column = getColumn(columnIndex);
            column.setDrillDownData(data);
        } catch (Exception e) {
        }
    }

    /**
     * Moves all elements to the right or below the elt.
     */
    public void shift(ReportElement elt, boolean isHorizontal, double change) {
        // Only non-guide-line elements that pass the security filter are moved.
        ReportElement[] temp = getTableElementsNoGLWithSecuredMode();
        ReportElement.shift(elt, temp, isHorizontal, change);
    }

    /**
     * Moves all elements to the right or below the elt.
     */
    public void shiftOnMove(ReportElement elt, boolean isHorizontal, double change) {
        ReportElement[] temp = getTableElementsNoGLWithSecuredMode();
        ReportElement.shiftOnMove(elt, temp, isHorizontal, change);
    }

    public void resizeForCrossTabFixedField(Vector<ReportElement> resizeItems, double ratioW, double ratioH, double startXD, double startYD) {
        ReportElement[] temp = getTableElementsNoGLWithSecuredMode();
        ReportElement.resizeForCrossTabFixedField(resizeItems, temp, ratioW, ratioH, startXD, startYD);
    }

    /**
     * Moves all elements to the right or below the elt.
     */
    public void shiftObjectsOnMove(ReportElement elt, boolean isHorizontal, double change) {
        ReportElement[] temp = getTableElementsNoGLWithSecuredMode();
        ReportElement.shiftObjectsOnMove(elt, temp, isHorizontal, change);
    }

    /**
     * All columns, grouped by sortElement.
     */
    public Vector<ReportElement[]> getColumnsForHTML() {
        ReportElement[] elts = new ReportElement[columns.size()];

        for (int i = 0; i < columns.size(); i++) {
            elts[i] = getColumn(i);
        }

        return sortElement(elts);
    }

    /**
     * Row count is the first column's data count; 0 without columns.
     */
    public int getRowCount() {
        if (getColumnCount() == 0) {
            return 0;
        } else {
            return getColumn(0).getDataCount();
        }
    }

    public ReportSection getHeader() {
        return header;
    }

    public void setHeader(ReportSection header) {
        this.header = header;
    }

    public ReportSection getFooter() {
        return footer;
    }

    public void setFooter(ReportSection cells) {
        footer = cells;
    }

    /**
     * Hooks with empty defaults in this class: no row-break sections and no column-break block
     * (start and end -1, count 0).
     */
    public int countRowBreakHeader() {
        return 0;
    }

    public ReportSection getRowBreakHeader(int breakLevel) {
        return null;
    }

    public int countRowBreakFooter() {
        return 0;
    }

    public ReportSection getRowBreakFooter(int breakLevel) {
        return null;
    }

    public int getStartOfColumnBreakColumn() {
        return -1;
    }

    public int getEndOfColumnBreakColumn() {
        return -1;
    }

    public int getColumnBreakColumnCount() {
        return 0;
    }
        
    @Override
    public void setBorderThickness(int border) {
        super.setBorderThickness(border);

        // Border settings are pushed down to every column.
        for (int i = 0; i < getColumnCount(); i++) {
            getColumn(i).setBorderThickness(border);
        }
    }

    @Override
    @Deprecated
    public void setBorder(int border) {
        setBorderThickness(border);
    }

    @Override
    public void setBorderColor(Color color) {
        super.setBorderColor(color);

        for (int i = 0; i < getColumnCount(); i++) {
            getColumn(i).setBorderColor(color);
        }
    }

    /**
     * No-op in this class.
     */
    public void formatTable() throws Exception {
    }

    public Object getValue(ReportCell cell, int page, int section, int totalPages, int totalSections, Report r) {
        return getValue(cell, page, section, totalPages, totalSections, r, null, null);
    }
    
    /**
     * Evaluates a section cell for one page and section. The preview security level is switched
     * in, a missing formula object is built from the formula name or formula text, and the formula
     * is evaluated with row index -1; a cell without any formula yields its text.
     */
    public Object getValue(ReportCell cell, int page, int section, int totalPages, int totalSections, Report r, Vector preAggCol, Vector resultCol) {
        ReportElement securityLevel = cell.getSecurityLevel(r.getPreviewSecurityLevel());

        if (securityLevel != null) {
            // The level is copied into a new ReportCell so the switch works on a copy rather than
            // on the level object the cell holds.
            ReportCell c = new ReportCell();
            c.copy(securityLevel);
            securityLevel = c;
        }

        cell.switchSecurityProperties(securityLevel);

        try {
            // A formula name, object or text makes this a formula cell.
            if ((cell.getFormulaName() != null) || (cell.getFormulaObj() != null) || (cell.getFormula() != null)) {
                Object dataobj = null;
                if (cell.getFormulaObj() == null) {
                    if (cell.getFormulaName() != null) {
                        cell.createFormulaObjectFromName(r);
                    }
                    if (cell.getFormula() != null) {
                        cell.createFormulaObjectFromText(r);
                    }
                }
                dataobj = cell.getFormulaObj().getValue(this, -1, page, section, totalPages, totalSections, r, cell, null, true, preAggCol, resultCol);
                // An image result is copied into a new ReportImage, which then also takes the
                // cell's own properties through copy.
                if (dataobj instanceof ReportImage) {
                    ReportImage img = new ReportImage();
                    img.copy((ReportImage) dataobj);
                    img.copy(cell);
                    return img;
                } else {
                    return dataobj;
                }
            } else {
                return cell.getText();
            }
        } catch (Exception ex) {
            // Exceptions become IllegalArgumentException carrying the stack trace text; Errors are
            // printed and rethrown without a message.
            throw new IllegalArgumentException(IOUtil.getStackTrace(ex));
        } catch (java.lang.Error err) {
            err.printStackTrace();
            throw new IllegalArgumentException();
        } finally {
            // The finally block repeats the switch with the same level on every exit path.
            cell.switchSecurityProperties(securityLevel);
        }
    }

    public ReportCell formatCell(ReportCell cell, Report r) {
        return formatCell(cell, 1, 1, 1, 1, r, false);
    }
    
    public ReportCell formatCell(ReportCell cell, Report r, boolean designMode) {
        return formatCell(cell, 1, 1, 1, 1, r, designMode);
    }
    
    public ReportCell formatCell(ReportCell cell, int page, int section, int totalPages, int totalSections, Report r) {
        return formatCell(cell, page, section, totalPages, totalSections, r, false);
    }
    
    public ReportCell formatCell(ReportCell cell, int page, int section, int totalPages, int totalSections, Report r, boolean designMode) {
        return formatCell(cell, -1, page, section, totalPages, totalSections, r, designMode);
    }

    public ReportCell formatCell(ReportCell cell, int index, int page, int section, int totalPages, int totalSections, Report r, boolean designMode) {
        return formatCell(cell, index, page, section, totalPages, totalSections, r, designMode, null, null);
    }
    
    /**
     * Produces a display cell for a section cell. Plain cells take their text (sub-reports and
     * charts resolve it through the report's sub-file table); formula cells are evaluated through
     * getValue and may become an image or a document. The value is then formatted with the cell's
     * format or a default built from the locale and time zone, and a script, if any, runs on a
     * clone. designMode skips both the security switch and the script.
     */
    public ReportCell formatCell(ReportCell cell, int index, int page, int section, int totalPages, int totalSections, Report r, boolean designMode, Vector preAggCol, Vector resultCol) {        
        ReportElement securityLevel = null;
        if (designMode == false) {
            securityLevel = cell.getSecurityLevel(r.getPreviewSecurityLevel());
            if (securityLevel != null) {
                ReportCell c = new ReportCell();
                c.copy(securityLevel);
                securityLevel = c;
            }
            cell.switchSecurityProperties(securityLevel);
        }

        try {
            Object dataobj = null;
            IFormat cellFormat = cell.getDataFormat();
            // Plain-text path: a ColumnHeader or RBColumnHeader whose isFormula is false, or any
            // cell with no formula name, object or text.
            if (((cell instanceof ColumnHeader) && ((cell instanceof ColumnHeader) && (((ColumnHeader) cell).isFormula == false))) || ((cell instanceof RBColumnHeader) && (((cell instanceof RBColumnHeader) && ((RBColumnHeader) cell).isFormula == false))) || ((cell.getFormulaName() == null) && (cell.getFormulaObj() == null) && (cell.getFormula() == null))) {
                if (cell instanceof SubReportObject) {
                    dataobj = ((SubReportObject) cell).getText(r.getSubFilesTable());
                } else if (cell instanceof ReportChartObject) {
                    dataobj = ((ReportChartObject) cell).getText(r.getSubFilesTable());
                } else {
                    dataobj = cell.getText();
                }
            } else {
                dataobj = getValue(cell, page, section, totalPages, totalSections, r, preAggCol, resultCol);
                // With an image-URL format and no script the value is used as an image address; if
                // the URL cannot be built, processing falls through to normal text formatting.
                if ((cellFormat instanceof ImageURLFormat) && (cell.getScript() == null)) {
                    ReportImage img = new ReportImage();
                    img.copy(cell);
                    try {
                        img.setDataFormat(cellFormat);
                        img.setImageURL(new URL((String) dataobj), false);
                        return img;
                    } catch (java.lang.Exception ex) {
                    }
                }
                // Same for a text-URL format, where the value is a relative document path.
                if ((cellFormat instanceof TextURLFormat) && (cell.getScript() == null)) {
                    ReportDocument doc = new ReportDocument();
                    doc.copy(cell);
                    try {
                        doc.setDataFormat(cellFormat);
                        doc.setRelativePath((String) dataobj);
                        doc.setText();
                        return doc;
                    } catch (java.lang.Exception ex) {
                    }
                }
                if (dataobj instanceof ReportImage) {
                    return (ReportImage) dataobj;
                }
            }

            // The cell's format is replaced only when it is missing or not applicable to the
            // default for the cell's SQL type, and only for a non-null value.
            IFormat format = FormatUtil.getDefaultFormat(DataType.mapType(cell.getSQLType()), locale, timeZone);
            if ((cellFormat == null) || (FormatUtil.isFormatAppliabled(cellFormat, format) == false)) {
                if (dataobj != null) {
                    format = FormatUtil.createFormat(DataType.mapType(cell.getSQLType()), locale, timeZone);
                    cellFormat = format;
                    cell.setDataFormat(format);
                }
            }
            // The caller's cell is updated with the formatted text; the returned object is a clone
            // made below.
            cell.setText(cellFormat.format(dataobj));

            if ((designMode == false) && ((cell.getScriptObj() != null) || (cell.getScriptName() != null))) {
            	if (cell.getScriptObj() == null) {
            	    // A missing script object is resolved to the first report script with the same
            	    // name and stored on the cell.
            	    for (int j = 0; j < r.scripts.size(); j++) {
            		Script script = r.scripts.elementAt(j);
            		if ((script.getName() != null) && (script.getName().equals(cell.getScriptName()))) {
            		    cell.setScriptObj(script);
            		    break;
            		}
            	    }
            	}
                // The script runs on a clone, so the original cell keeps its unscripted text.
                ReportCell newCell = ReportCell.clone(cell);

                try {
                    newCell.getScriptObj().applyScript(this, index, page, section, totalPages, totalSections, r, newCell, dataobj, cellFormat);
                    Object scrVal;
                    // A scripted value replaces the formatted text; without one the original value
                    // is kept for the URL checks below.
                    if (newCell.getScriptedValue() != null) {                        
                        scrVal = newCell.getScriptedValue();
                        // marker for a script result that stands for null
                        if (scrVal != null && scrVal.equals("Q#B#S#V#S#T#N")) {
                            scrVal = null;
                        }
                        newCell.setText(cellFormat.format(scrVal));
                    } else {
                        scrVal = dataobj;
                    }

                    // An image-URL format with a non-null value makes an image. A malformed
                    // address is retried relative to the server when running as a web app; if that
                    // also fails the text cell is returned.
                    if ((cellFormat instanceof ImageURLFormat) && scrVal != null) {
                        ReportImage img = new ReportImage();
                        img.copy(newCell);
                        img.setDataFormat(cellFormat);
                        String path = scrVal.toString();
                        URL url = null;
                        
                        try {
                            url = new URL(path);
                        } catch (MalformedURLException ex) {
                            if (ServerMessage.isWebApp) {
                                try {
                                    url = new URL(ServerMessage.getServerInfo()+ServerMessage.getContext()+path);
                                } catch (MalformedURLException mex) {}
                            }
                        }
                       
                        if (url != null) {
                            img.setImageURL(url, false);
                            newCell = img;
                        }
                    }

                    if ((cellFormat instanceof TextURLFormat) && scrVal != null) {
                        ReportDocument doc = new ReportDocument();
                        doc.copy(newCell);
                        doc.setDataFormat(cellFormat);
                        doc.setRelativePath(scrVal.toString());
                        doc.setText();
                        newCell = doc;
                    }

                    // Script errors are printed and the clone returned as it stands.
                    return newCell;
                } catch (java.lang.Exception ex) {
                    ex.printStackTrace();
                    return newCell;
                }
            }

            // Without a script, or in design mode, a clone of the formatted cell is returned.
            return ReportCell.clone(cell);
        } catch (java.lang.Exception ex) {
            // Exceptions and Errors alike are wrapped in IllegalArgumentException.
            throw new IllegalArgumentException(ex);
        } catch (java.lang.Error err) {
            throw new IllegalArgumentException(err);
        } finally {
            cell.switchSecurityProperties(securityLevel);
        }
    }
    
    public ReportCell formatCell(ReportColumn col, int idx, Report r) {
        // dataidx doubles as displayidx, and all page and section numbers default to 1.
        return formatCell(col, idx, 1, 1, 1, 1, idx, r, false);
    }
    
    public ReportCell formatCell(ReportColumn col, int idx, Report r, boolean designMode) {
        return formatCell(col, idx, 1, 1, 1, 1, idx, r, designMode);
    }
    
    public ReportCell formatCell(ReportColumn col, int dataidx, int displayidx, Report r) {
        return formatCell(col, dataidx, 1, 1, 1, 1, displayidx, r, false);
    }
    
    public ReportCell formatCell(ReportColumn col, int dataidx, int displayidx, Report r, boolean designMode) {
        return formatCell(col, dataidx, 1, 1, 1, 1, displayidx, r, designMode);
    }

    public ReportCell formatCell(ReportColumn col, int dataidx, int page, int section, int totalPages, int totalSections, Report r) {
        return formatCell(col, dataidx, page, section, totalPages, totalSections, dataidx, r, false);
    }
    
    public ReportCell formatCell(ReportColumn col, int dataidx, int page, int section, int totalPages, int totalSections, Report r, boolean designMode) {
        return formatCell(col, dataidx, page, section, totalPages, totalSections, dataidx, r, designMode);
    }
    
    public ReportCell formatCell(ReportColumn col, int dataidx, int page, int section, int totalPages, int totalSections, int displayidx, Report r) {
        return formatCell(col, dataidx, page, section, totalPages, totalSections, displayidx, r, false);
    }
    
    /**
     * Produces the display cell for one data row of a column. It checks the column's format
     * against the SQL type of its colInfo entry, recomputes an uncalculated formula value for this
     * row, takes the column's format cell and, outside design mode, runs the column's script on
     * it, caching the scripted value per row.
     */
    public ReportCell formatCell(ReportColumn col, int dataidx, int page, int section, int totalPages, int totalSections, int displayidx, Report r, boolean designMode) {
        ReportElement securityLevel = null;
        if (designMode == false) {
            securityLevel = col.getSecurityLevel(r.getPreviewSecurityLevel());
            if (securityLevel != null) {
                ReportCell c = new ReportCell();
                c.copy(securityLevel);
                securityLevel = c;
            }
            col.switchSecurityProperties(securityLevel);
        }

        try {
            try {
                IFormat cellFormat = col.getDataFormat();
                // A column without a colInfo entry skips the format check and the formula
                // recalculation.
                int colInfoIndex = r.getColInfoIndex(col);
                if (colInfoIndex >= 0 && colInfoIndex < r.colInfo.length) {
                    int sqlType = r.getSQLType(colInfoIndex);
                    IFormat format = FormatUtil.getDefaultFormat(DataType.mapType(sqlType), locale, timeZone);
                    if ((cellFormat == null) || (FormatUtil.isFormatAppliabled(cellFormat, format) == false)) {
                        format = FormatUtil.createFormat(DataType.mapType(sqlType), locale, timeZone);
                        cellFormat = format;
                        col.setDataFormat(format);
                    }
                    // An uncalculated formula result replaces the stored data at dataidx before
                    // the cell is built.
                    if ((r.colInfo[colInfoIndex].getFormulaObj() != null) && (r.colInfo[colInfoIndex].getFormulaObj().calculated == false)) {
                        col.replaceData(r.colInfo[colInfoIndex].getFormulaObj().getValue(this, dataidx, page, section, totalPages, totalSections, r, null, null, true), dataidx);
                    }
                }
                ReportElement elt = col.getFormatCell(dataidx, displayidx, tableNumber, designMode);
                ReportCell cell = (ReportCell) elt;
                cell.setColumn(col);
                
                // Design mode and cells without a script return a clone straight away.
                if ((designMode == true) || ((cell.getScriptObj() == null) && (cell.getScriptName() == null))) {
                    return ReportCell.clone(cell);
                }

                // The script is resolved on the column by name, taking the first match in the
                // report's script list.
                if (col.getScriptObj() == null) {
                    for (int j = 0; j < r.scripts.size(); j++) {
                        Script script = r.scripts.elementAt(j);
                        if ((script.getName() != null) && (script.getName().equals(col.getScriptName()))) {
                            col.setScriptObj(script);
                            break;
                        }
                    }
                }

                Object dataObj = col.getData(dataidx);
                ReportCell newCell = ReportCell.clone(cell);

                try {
                    // applyScript receives the format cell itself and its result replaces the
                    // clone; if it throws, the clone made on the line above is returned.
                    newCell = col.getScriptObj().applyScript(this, dataidx, page, section, totalPages, totalSections, r, cell, dataObj, cell.getDataFormat());
                    Object scrVal = newCell.getScriptedValue();

                    if (scrVal != null) {
                        if (scrVal.equals("Q#B#S#V#S#T#N"))
                            scrVal = null;
                        
                        // The scripted value is cached per row, so a later call whose script
                        // yields null reuses it through the branch below.
                        col.insertScriptedDataAt(scrVal, dataidx);
                        newCell.setText(cellFormat.format(scrVal));
                    } else if (col.hasScriptedData(dataidx)){
                        newCell.setScriptedValue(col.getScriptedData(dataidx));
                        // In this branch the text is formatted from the stored scripted value.
                        newCell.setText(cellFormat.format(col.getScriptedData(dataidx)));
                    }

                    if (cellFormat instanceof ImageURLFormat) {
                        ReportImage img = new ReportImage();
                        img.copy(newCell);
                        img.setDataFormat(cellFormat);
                        // The address is the scripted value's text, or the raw row value cast to
                        // String.
                        String path = (scrVal != null) ? scrVal.toString() : (String)dataObj;
                        URL url = null;
                        
                        try {
                            url = new URL(path);
                        } catch (MalformedURLException ex) {
                            if (ServerMessage.isWebApp) {
                                try {
                                    url = new URL(ServerMessage.getServerInfo()+ServerMessage.getContext()+path);
                                } catch (MalformedURLException mex) {}
                            }
                        }
                        if (url != null) {
                            img.setImageURL(url, false);
                            newCell = img;
                        }
                    }

                    if (cellFormat instanceof TextURLFormat) {
                        ReportDocument doc = new ReportDocument();
                        doc.copy(newCell);
                        try {
                            doc.setDataFormat(cellFormat);
                            doc.setRelativePath((scrVal != null) ? scrVal.toString() : (String)dataObj);
                            doc.setText();
                            newCell = doc;
                        } catch (Exception ex) {}
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if ((designMode == true) && (newCell.getBorderThickness() == 1)) {
                    newCell.setBorderThickness(newCell.getBorderThickness() + 1);
                }

                return newCell;
            } catch (java.lang.Exception ex) {
                ex.printStackTrace();
                // Printed and rethrown as IllegalArgumentException with the trace text; Errors are
                // rethrown without a message.
                throw new IllegalArgumentException(IOUtil.getStackTrace(ex));
            } catch (java.lang.Error err) {
                throw new IllegalArgumentException();
            }
        } finally {
            // Same security switch as at the start, repeated on every exit path.
            col.switchSecurityProperties(securityLevel);
        }
    }

    @Override
    public void write(DataOutput out) throws IOException {
        // Unpacked form.
        write(out, false);
    }

    public void write(DataOutput out, boolean pack) throws IOException {
        // Layout: column count and tagged columns, section-style flag and column, tagged charts,
        // sub-reports, RTF objects, master-section flag and section, a false formatted-row flag,
        // the print-on-new-page count, header, footer, then the base element. read() expects
        // exactly this order.
        out.writeInt(columns.size());

        for (int i = 0; i < columns.size(); i++) {
            ReportColumn col = getColumn(i);
            // Tag 18 marks a CBAggrColumn, 19 a ColumnBreakColumn and 17 a plain column; read()
            // dispatches on these for version 271 and later.
            if (col instanceof CBAggrColumn) {
                out.writeInt(18);
                ((CBAggrColumn) getColumn(i)).write(out);
            } else if (col instanceof ColumnBreakColumn) {
                out.writeInt(19);
                ((ColumnBreakColumn) getColumn(i)).write(out);
            } else {
                out.writeInt(17);
                getColumn(i).write(out);
            }
        }
                
        ReportTable table = this;
        // A multi-section table writes the section style of its first table.
        if (this instanceof ReportMultiSectionTable) {
        	table = ((ReportMultiSectionTable)this).getFirstTable();
        }
        if (table != null && table.sectionStyle != null) {
            out.writeBoolean(true);
            table.sectionStyle.write(out);
        } else {
            out.writeBoolean(false);
        }

        out.writeInt(charts.size());
        for (int i = 0; i < charts.size(); i++) {
            ReportImage img = getImage(i);
            // Chart tags: 9 guide line, 1 chart object, 4 column wrap, 2 line, 3 grid, 0 other
            // image; the first matching test picks the tag that read() dispatches on.
            if (img instanceof GuideLine) {
                out.writeInt(9);
                ((GuideLine) img).write(out);
            } else if (img instanceof ReportChartObject) {
                out.writeInt(1);
                ((ReportChartObject) img).write(out, pack);
            } else if (img instanceof ColumnWrap) {
                out.writeInt(4);
                ((ColumnWrap) img).write(out);
            } else if (img instanceof ReportLine) {
                out.writeInt(2);
                ((ReportLine) img).write(out);
            } else if (img instanceof ReportGrid) {
                out.writeInt(3);
                ((ReportGrid) img).write(out);
            } else {
                out.writeInt(0);
                img.write(out, pack);
            }
        }
        out.writeInt(subReports.size());
        for (int i = 0; i < subReports.size(); i++) {
            subReports.elementAt(i).write(out);
        }

        out.writeInt(rtfObjects.size());
        for (int i = 0; i < rtfObjects.size(); i++) {
            ((ReportRTFObject) rtfObjects.elementAt(i)).write(out);
        }

        if (masterSection != null) {
            out.writeBoolean(true);
            masterSection.write(out, pack);
        } else {
            out.writeBoolean(false);
        }
        // Formatted rows are not written; read() sees false here and leaves them null.
        out.writeBoolean(false);
        out.writeInt(printOnNewPageRowCount);
        header.write(out, pack);
        footer.write(out, pack);
        // The base element's state comes last.
        super.write(out);
    }

    @Override
    public void writeXML(Writer out, boolean writeElementTag) throws IOException {
        // Columns, section style, charts, sub-reports, RTF objects and master section come first,
        // then the row count and the wrapped header and footer, then the base element's content
        // without its own tag.
        if (writeElementTag == true) {
            out.write("<REPORTTABLE>\n");
        }

        for (int i = 0; i < columns.size(); i++) {
            ReportColumn col = getColumn(i);
            if (col instanceof ColumnBreakColumn) {
                ((ColumnBreakColumn) col).writeXML(out, true);
            } else if (col instanceof CBAggrColumn) {
                ((CBAggrColumn) col).writeXML(out, true);
            } else {
                col.writeXML(out, true);
            }
        }

        // The style column is nested in its own wrapper, which readXML recognises by name.
        if (sectionStyle != null) {
            out.write("<REPORTTABLE_STYLE>\n");
            sectionStyle.writeXML(out, true);
            out.write("</REPORTTABLE_STYLE>\n");
        }
        
        for (int i = 0; i < charts.size(); i++) {
            ReportImage img = getImage(i);
            if (img instanceof GuideLine) {
                ((GuideLine) img).writeXML(out, true);
            } else if (img instanceof ReportChartObject) {
                ((ReportChartObject) img).writeXML(out, true);
            } else if (img instanceof ColumnWrap) {
                ((ColumnWrap) img).writeXML(out, true);
            } else if (img instanceof ReportLine) {
                ((ReportLine) img).writeXML(out, true);
            } else if (img instanceof ReportGrid) {
                ((ReportGrid) img).writeXML(out, true);
            } else {
                img.writeXML(out, true);
            }
        }

        for (int i = 0; i < subReports.size(); i++) {
            subReports.elementAt(i).writeXML(out, true);
        }

        for (int i = 0; i < rtfObjects.size(); i++) {
            ((ReportRTFObject) rtfObjects.elementAt(i)).writeXML(out, true);
        }

        if (masterSection != null) {
            masterSection.writeXML(out, true);
        }

        out.write("<PRINTONNEWPAGEROWCOUNT>" + printOnNewPageRowCount + "</PRINTONNEWPAGEROWCOUNT>\n");
        out.write("<REPORTTABLE_TABLEHEADER>\n");
        header.writeXML(out, true);
        out.write("</REPORTTABLE_TABLEHEADER>\n");
        out.write("<REPORTTABLE_TABLEFOOTER>\n");
        footer.writeXML(out, true);
        out.write("</REPORTTABLE_TABLEFOOTER>\n");
        super.writeXML(out, false);
        if (writeElementTag == true) {
            out.write("</REPORTTABLE>\n");
        }
    }

    /**
     * The name is compared case-insensitively; the new table gets its columns only from the XML.
     */
    public static ReportTable createTable(Node node, int version) throws Exception {
        if (node.getNodeName().equalsIgnoreCase("REPORTTABLE") == false) {
            throw new Exception("'REPORTTABLE' element expected, but found '" + node.getNodeName() + "' element.");
        }

        ReportTable tbl = new ReportTable();
        tbl.readXML(node, version);
        return tbl;
    }



    /**
     * Dispatches each child by tag name, so child order does not matter; a REPORTSECTION directly
     * under the table is the master section. Header and footer must both be present, otherwise an
     * exception is thrown and the base element's XML is not read.
     */
    public void readXML(Node node,int version) throws Exception
	{
		boolean check2=false, check1=false;

		NodeList nodeList = node.getChildNodes();

		for(int i=0;i<nodeList.getLength();i++)
		{
			Node child = nodeList.item(i);

            if (child.getNodeName().equalsIgnoreCase("PRINTONNEWPAGEROWCOUNT"))
            {
                // A non-numeric value throws NumberFormatException.
                printOnNewPageRowCount = Integer.parseInt(LoadXMLReportHelper.readText(child));
            }

			else if (child.getNodeName().equalsIgnoreCase("REPORTTABLE_TABLEHEADER"))
			{
				NodeList nl = child.getChildNodes();

				for(int j=0;j<nl.getLength();j++)
				{
					if(nl.item(j).getNodeName().equalsIgnoreCase("REPORTSECTION"))
					{
						setHeader(ReportSection.createSection(nl.item(j),version));
						check1= true;
						// Only the first REPORTSECTION inside the wrapper is used; setting j to
						// the length ends the loop.
						j=nl.getLength();
					}
				}
			}
			else if (child.getNodeName().equalsIgnoreCase("REPORTTABLE_TABLEFOOTER"))
			{
				NodeList nl = child.getChildNodes();

				for(int j=0;j<nl.getLength();j++)
				{
					if(nl.item(j).getNodeName().equalsIgnoreCase("REPORTSECTION"))
					{
						setFooter(ReportSection.createSection(nl.item(j),version));
						check2=true;
						j=nl.getLength();
					}
				}
			}

            else if (child.getNodeName().equalsIgnoreCase("REPORTTABLE_STYLE")) {
                // The style column is the first element child of the wrapper.
                sectionStyle = ReportColumn.createColumn(LoadXMLReportHelper.getFirstElement(child),version);
            }

            else if(child.getNodeName().equalsIgnoreCase("COLUMNBREAKCOLUMN"))
                addColumn(ColumnBreakColumn.createColumnBreakColumn(child,version));

            else if(child.getNodeName().equalsIgnoreCase("CBAGGRCOLUMN"))
                addColumn(CBAggrColumn.createCBAggrColumn(child,version));

            else if (child.getNodeName().equalsIgnoreCase("REPORTCOLUMN"))
				addColumn(ReportColumn.createColumn(child,version));

            else if (child.getNodeName().equalsIgnoreCase("REPORTIMAGE"))
                addImage(ReportImage.createImage(child,version));

            else if (child.getNodeName().equalsIgnoreCase("REPORTCHARTOBJECT"))
                addImage(ReportChartObject.createChartObject(child,version));

            else if (child.getNodeName().equalsIgnoreCase("REPORTLINE"))
                addImage(ReportLine.createLine(child,version));

            else if (child.getNodeName().equalsIgnoreCase("GUIDELINE"))
                addImage(GuideLine.createGuideLine(child,version));

            else if (child.getNodeName().equalsIgnoreCase("REPORTGRID"))
                addImage(ReportGrid.createGrid(child,version));

            else if (child.getNodeName().equalsIgnoreCase("COLUMNWRAP"))
                addImage(ColumnWrap.createColumnWrap(child,version));

			else if (child.getNodeName().equalsIgnoreCase("SUBREPORTOBJECT"))
				addSubReport(SubReportObject.createSubReportObject(child,version));

            else if (child.getNodeName().equalsIgnoreCase("RTFOBJECT"))
                addRTFObject(ReportRTFObject.createReportRTFObject(child,version));

            else if (child.getNodeName().equalsIgnoreCase("REPORTSECTION"))
                masterSection = ReportSection.createSection(child,version);

            else if (child.getNodeName().equalsIgnoreCase("REPORTTABLE_FORMATTEDROWENTRY"))
            {
                NodeList entryList =  child.getChildNodes();
                FormattedRowKey key = null;
                FormattedRow row = null;
                for (int j = 0 ; j < entryList.getLength(); j++)
                {
                    Node entry = entryList.item(j);

                    if (entry.getNodeName().equalsIgnoreCase("FORMATTEDROWKEY"))
                    {
                         key = FormattedRowKey.createFormattedRowKey(entry,version);
                    }
                    else if (entry.getNodeName().equalsIgnoreCase("FORMATTEDROW"))
                    {
                          row = FormattedRow.createFormattedRow(entry,version);
                    }
                }
                // An entry missing its key or row is ignored, though the map is still created.
                if (formattedRows == null)
                {
                    formattedRows = new Hashtable<FormattedRowKey, FormattedRow>();
                }
                if ((key != null) && (row != null))
                {
                    addFormattedRow(key, row);
                }
            }

		}

		if(check1 && check2)
		{
			super.readXML(node,version);
            // Formatted rows collected above are cleared once the table has been read.
            formattedRows = null;
        }
        else
			throw new Exception("Invalid 'REPORTTABLE' element. Missing 'TABLEHEADER' or 'TABLEFOOTER' elements.");
	}



    public static ReportTable createTable(DataInput in ,int version) throws Exception
    {
        // Unpacked, not from the designer, with no sub-file table and an empty domain path.
        return createTable(in, version, false, false, null, "");
    }

    public static ReportTable createTable(DataInput in,int version, boolean pack,boolean fromReportDesigner,FileInMemTable subFilesTable,String domainPath) throws Exception
    {
        ReportTable tbl = new ReportTable();
        tbl.read(in, version, pack, fromReportDesigner, subFilesTable, domainPath);
        return tbl;
    }

    public void read(DataInput in,int version) throws Exception
    {
        read(in, version, false, false, null, "");
    }

    /**
     * Reads the layout written by write(), with each block gated by the stream version so older
     * streams skip what they do not contain. Elements go through addColumn, addImage, addSubReport
     * and addRTFObject, so IDs are filled only if the table already has an ID.
     */
    public void read(DataInput in,int version, boolean pack,boolean fromReportDesigner,FileInMemTable subFilesTable,String domainPath) throws Exception
    {
        int len=in.readInt();
        int type;
        // Before version 271 columns carry no type tag and are all read as plain columns.
        for(int i=0;i<len;i++)
            if(version>=271)
            {
                type = in.readInt();
                if(type==18)
                    addColumn(CBAggrColumn.createCBAggrColumn(in,version));
                else if(type==19)
                    addColumn(ColumnBreakColumn.createColumnBreakColumn(in,version));
                else
                    addColumn(ReportColumn.createColumn(in,version));
            }
            else
                addColumn(ReportColumn.createColumn(in,version));

        // From version 205 the section-style flag follows; a column with the same ID then becomes
        // the section-style object itself.
        if(version>=205)
        {
            if(in.readBoolean())
            {
                sectionStyle=ReportColumn.createColumn(in, version);
            }
            for(int i=0;i<columns.size();i++)
                if(isSectionStyle(columns.elementAt(i)))
                    sectionStyle = columns.elementAt(i);
        }

        if(version>=7)
        {
            len=in.readInt();
            for(int i=0;i<len;i++)
            {
                if(version<10) // before version 10 every entry is a chart object
                    addImage(ReportChartObject.createChartObject(in,version, pack,subFilesTable,domainPath));
                else if(version>=10 && version<=13)
                {
                    if(in.readInt()==1) // a leading 1 marks a chart object, anything else an image
                        addImage(ReportChartObject.createChartObject(in,version, pack,subFilesTable,domainPath));
                    else
                        addImage(ReportImage.createImage(in,version, pack,subFilesTable));
                }
                else if(version>=14)
                {
                    // From version 14 each entry has a tag matching those write() emits; guide
                    // lines (tag 9) are read only for versions 144 to 159 and from 162 on.
                    type=in.readInt();
                    if(type==0)
                        addImage(ReportImage.createImage(in,version, pack,subFilesTable));
                    if(type==1)
                        addImage(ReportChartObject.createChartObject(in,version, pack,subFilesTable,domainPath));
                    if(type==2)
                        addImage(ReportLine.createLine(in,version));
                    if(type==3)
                        addImage(ReportGrid.createGrid(in,version));
                    if(type==4)
                        addImage(ColumnWrap.createColumnWrap(in,version));
                    if((type==9) && ((version>=144 && version<160) || (version>=162)))
                        addImage(GuideLine.createGuideLine(in,version));
                }				
            }
        }

        // Sub-reports exist from version 23, RTF objects from 49 and the master-section flag from
        // 28.
        if(version>22)
        {
            len=in.readInt();
            for(int i=0;i<len;i++)
                addSubReport(SubReportObject.createSubReportObject(in,version, pack, fromReportDesigner, subFilesTable, false, domainPath,true));
        }

        if(version>48)
        {
            len=in.readInt();
            for(int i=0;i<len;i++)
                addRTFObject(ReportRTFObject.createReportRTFObject(in,version));
        }

        if(version>=28)
        {
            boolean exists = in.readBoolean();
            if(exists)
            {
                // The cached factory is created here with this read's arguments on first use.
                AbstractReportSectionFactory reportSectionFactory = getReportSectionFactory(version, pack,subFilesTable,domainPath);
                masterSection = reportSectionFactory.createSection(in, fromReportDesigner);
            }
            else
                masterSection = null;
        }

        // From version 37 the formatted-row flag follows; the rows are still read so the stream
        // advances.
        if(version>=37)
        {
            int count;
            boolean hasFormattedRows = in.readBoolean();
            if (hasFormattedRows)
            {
                count = in.readInt();
                if ((formattedRows == null) && (count > 0))
                {
                    formattedRows = new Hashtable<FormattedRowKey, FormattedRow>();
                }

                for (int i = 0; i < count; i++)
                {
                    FormattedRowKey key = FormattedRowKey.createFormattedRowKey(in,version);
                    FormattedRow row = FormattedRow.createFormattedRow(in, version);
                    addFormattedRow(key, row);
                }
            }
            else
            {
                formattedRows = null;
            }
         }

        // The print-on-new-page count exists from version 283; older streams keep 0.
        if(version>=283)
        {
            printOnNewPageRowCount = in.readInt();
        }

        // Header and footer come after all body data, matching write().
        createHeaderAndFooter(in, version,pack, fromReportDesigner, subFilesTable, domainPath);

        super.read(in,version);

        // Rows read above are discarded, so a table from read() has no formatted rows.
        formattedRows = null;
    }


    /**
     * Overridable; the header is read before the footer, matching write().
     */
    protected void createHeaderAndFooter(DataInput in, int version, boolean pack, boolean fromReportDesigner, FileInMemTable subFilesTable, String domainPath) throws Exception
    {
        AbstractReportSectionFactory reportSectionFactory = getReportSectionFactory(version, pack,subFilesTable,domainPath);
        setHeader(reportSectionFactory.createSection(in,fromReportDesigner));
        setFooter(reportSectionFactory.createSection(in,fromReportDesigner));
    }


    /**
     * Writes a style-only form: the section style when visible, the columns, images, lines and
     * grids, then header and footer in their STL form. A multi-section table uses its first
     * table's style and columns but this table's images and sections.
     */
    public void writeSTL(DataOutput out) throws Exception
    {
        ReportTable table = this;
        if (this instanceof ReportMultiSectionTable) {
            table = ((ReportMultiSectionTable)this).getFirstTable();
        }

        if(table.sectionStyle!=null && table.sectionStyle.isVisible()) {
            out.writeBoolean(true);
            table.sectionStyle.write(out);
        }
        else {
            out.writeBoolean(false);
        }

        out.writeInt(table.getColumnCount());
        for(int i=0;i<table.getColumnCount();i++)
            table.getColumn(i).write(out);

        // Guide lines and chart objects are left out; tags 2 and 3 mark lines and grids, 0 other
        // images.
        Vector vec = getImagesAndLines();
        out.writeInt(vec.size());
        for(int i=0; i<vec.size();i++)
        {
            ReportImage img=(ReportImage)vec.elementAt(i);
            if(img instanceof ReportLine)
            {
                out.writeInt(2);
                ((ReportLine)img).write(out);
            }
            else if(img instanceof ReportGrid)
            {
                out.writeInt(3);
                ((ReportGrid)img).write(out);
            }
            else
            {
                out.writeInt(0);
                img.write(out);
            }
        }

        header.writeSTL(out);
        footer.writeSTL(out);
    }

    /**
     * Reads the writeSTL layout. A section style, when present, is also added as the first column,
     * and its style is applied to every column read after it.
     */
    public void readSTL(DataInput in,int version) throws Exception
    {
        if(in.readBoolean()) {
            sectionStyle = ReportColumn.createColumn(in, version);
            addColumn(sectionStyle);
        }
        int len=in.readInt();

        for(int i=0;i<len;i++) {
            ReportColumn col=ReportColumn.createColumn(in,version);
            if(sectionStyle!=null)
                col.applyStyle(sectionStyle);
            addColumn(col);
        }
        len=in.readInt();

        for(int i=0;i<len;i++)
        {
            // Tags other than 0, 2 and 3 are not read.
            int type=in.readInt();
            if(type==0)
                addImage(ReportImage.createImage(in,version));
            if(type==2)
                addImage(ReportLine.createLine(in,version));
            if(type==3)
                addImage(ReportGrid.createGrid(in,version));
        }

        // Header and footer are new sections filled from their STL form.
        ReportSection sect = new ReportSection();
        sect.readSTL(in, version);
        setHeader(sect);

        sect = new ReportSection();
        sect.readSTL(in, version);
        setFooter(sect);
    }

    private Vector getImagesAndLines()
    {
        Vector vec = new Vector();
        for(int i=0;i<charts.size();i++)
        {
            ReportImage image = (ReportImage)charts.elementAt(i);
            // Guide lines and chart objects are left out.
            if (!(image instanceof GuideLine) && !(image instanceof ReportChartObject))
            {
                vec.addElement(image);
            }
        }

        return vec;
    }

    /**
     * These helpers run on the table's visible elements only.
     */
    public static ReportElement[] findElementstoRight(ReportElement r, ReportTable elt) {
        ReportElement rc[] = elt.getTableElements();
        return ReportElement.findElementsToRight(r,rc);
    }

    public static ReportElement[] findElementstoLeft(ReportElement r, ReportTable elt) {
        ReportElement rc[] = elt.getTableElements();
        return ReportElement.findElementsToLeft(r,rc);
    }

    public static ReportElement[] findElementsAbove(ReportElement r, ReportTable elt) {
        ReportElement rc[] = elt.getTableElements();
        return ReportElement.findElementsAbove(r,rc);
    }

    public static void resizeVerticallyAndShift(ReportElement r, ReportTable elt, double heightChange) {
        ReportElement rc[] = elt.getTableElements();
        ReportElement.resizeVerticallyAndShift(r,rc,heightChange);
    }

    /**
     * Sorts rows by one column. A tree table sorts at this level when the column is this level's
     * break column, an aggregated column, a master column in report type 3, or when this is the
     * level before last in report type 2; otherwise each sub-table is sorted one level deeper.
     */
    public void createIndexArray(int colIndex, boolean isAsc, Report report, int level)
    {
        int [] breakColIndex = report.breakColIndex;
        int type = report.getReportType();
        boolean aggCol = report.colInfo[colIndex].isAggregatedColumn();

        if(this instanceof ReportTreeTable)
        {
            if(breakColIndex[level]!=colIndex && !aggCol &&
                !(type==3 && report.colInfo[colIndex].isMaster()) &&
                !(type==2 && level==breakColIndex.length-2))
            {
                Vector<ReportTable> subTables = ((ReportTreeTable)this).getSubTable();
                for(int i=0;i<subTables.size();i++)
                {
                    ReportTable tbl = subTables.elementAt(i);
                    tbl.createIndexArray(colIndex, isAsc, report, level+1);
                }
            }
            else
            {
                // The tree table's own sort fills this level's indexArray.
                indexArray = ((ReportTreeTable)this).sort(colIndex, isAsc);
            }
        }
        else
        {
            // A plain table takes the order straight from the column's sort.
            indexArray = columns.elementAt(colIndex).sort(isAsc);
        }
    }

    /**
     * Sorts by several columns, colIndex[idx] first. A tree table sorts at its level and passes
     * the next sort column to its sub-tables; a plain table builds an IndexNode tree and flattens
     * it into indexArray.
     */
    public void createIndexArray(int [] colIndex, int idx, boolean isAsc[], Report report, int level)
    {
        int [] breakColIndex = report.breakColIndex;
        int type = report.getReportType();
        boolean aggCol = report.colInfo[colIndex[idx]].isAggregatedColumn();

        if(this instanceof ReportTreeTable)
        {
            if(breakColIndex[level]!=colIndex[idx] && !aggCol &&
                !(type==3 && report.colInfo[colIndex[idx]].isMaster()) &&
                !(type==2 && level==breakColIndex.length-2))
            {
                Vector<ReportTable> subTables = ((ReportTreeTable)this).getSubTable();
                for(int i=0;i<subTables.size();i++)
                {
                    ReportTable tbl = subTables.elementAt(i);
                    tbl.createIndexArray(colIndex, idx, isAsc, report, level+1);
                }
            }
            else
            {
                indexArray = ((ReportTreeTable) this).sort(colIndex[idx], isAsc[idx]);
                if (idx < colIndex.length - 1) {
                    Vector<ReportTable> subTables = ((ReportTreeTable) this).getSubTable();
                    for (int i = 0; i < subTables.size(); i++) {
                        ReportTable tbl = subTables.elementAt(i);
                        tbl.createIndexArray(colIndex, idx + 1, isAsc, report, level + 1);
                    }
                }
            }
        }
        else
        {
            // Example: sort by region, then name. The root holds all rows sorted by region,
            // buildIndexTree gives it children from the region column's data and sorts each
            // child's rows by name, and flattening reads the children in order.
            int [] idxArray = columns.elementAt(colIndex[idx]).sort(isAsc[idx]);
            indexTree = new IndexNode(idxArray);
            buildIndexTree(colIndex, idx, isAsc, report, indexTree);
            indexArray = new int[idxArray.length];
            // The shared cursor must start at 0 before flattening.
            index = 0;
            buildIndexArrayFromIndexTree(indexTree);
        }
    }

    /**
     * Recurses while a further sort column remains; each child's rows are re-sorted by the next
     * column using the child's own index array.
     */
    public void buildIndexTree(int [] colIndex, int idx, boolean isAsc[], Report report, IndexNode indexNode)
    {
        if(idx < colIndex.length - 1)
        {
            indexNode.generateChildIndexNode(
                 columns.elementAt(colIndex[idx]).getData());
            idx++;

            for(int i = 0; i < indexNode.getChildren().size(); i++)
            {
                IndexNode child = indexNode.getChildren().elementAt(i);
                ReportColumn column = columns.elementAt(colIndex[idx]);
                int [] idxArray = column.sort(isAsc[idx], child.getIndexArray());
                child.setIndexArray(idxArray);
                buildIndexTree(colIndex, idx, isAsc, report, child);
            }
        }
    }

    /**
     * Leaves are written in tree order; entries beyond the array length are skipped but still
     * advance the cursor.
     */
    public void buildIndexArrayFromIndexTree(IndexNode indexNode)
    {
        if(indexNode.getChildren() == null)
        {
            for(int i = 0; indexNode.getIndexArray() != null &&
            i < indexNode.getIndexArray().length; i++)
            {
                if(index < indexArray.length)
                indexArray[index] = indexNode.getIndexArray()[i];
                index++;
            }
        }
        else
        {
            for(int i = 0; i < indexNode.getChildren().size(); i++)
            {
                buildIndexArrayFromIndexTree(
                indexNode.getChildren().elementAt(i));
            }
        }
    }

    /**
     * Takes over another table's sort order and moves the break-column value shown in data row 0
     * to the row that now sorts first. Example: with indexArray [3, 0, 1, 2] the value from row 0
     * is written to row 3, and row 0 is cleared.
     */
    public void copySortingInfo(ReportTable _tbl, int level, boolean isMasterDetails, Report report)
    {
        // In a tree table sub-tables copy recursively; then the leaf reached by following each
        // level's first sorted sub-table receives the value taken from the leftmost leaf's row 0.
        if(_tbl instanceof ReportTreeTable) {
            if(_tbl.indexArray!=null)
                indexArray = _tbl.indexArray;

            Vector<ReportTable> _subTables = ((ReportTreeTable)_tbl).getSubTable();
            Vector<ReportTable> subTables = ((ReportTreeTable)this).getSubTable();
            for(int i=0;i<_subTables.size();i++)
                subTables.elementAt(i).copySortingInfo(_subTables.elementAt(i),level+1, isMasterDetails,report);

            int idx=0;
            if(indexArray!=null)
                idx = indexArray[0];

            ReportTable tbl = subTables.elementAt(idx);
            while (tbl instanceof ReportTreeTable) {
                idx = 0;
                if(tbl.indexArray!=null)
                    idx = tbl.indexArray[0];
                tbl = ((ReportTreeTable)tbl).getSubTable().elementAt(idx);
            }

            ReportTable oldtbl = subTables.elementAt(0);
            while (oldtbl instanceof ReportTreeTable) {
                oldtbl = ((ReportTreeTable)oldtbl).getSubTable().elementAt(0);
            }

            ReportColumn column = tbl.getColumn(report.breakColIndex[level]);
            ReportColumn col = oldtbl.getColumn(report.breakColIndex[level]);
            idx=0;
            if(tbl.indexArray!=null)
                idx = tbl.indexArray[0];

            Object obj = col.getData(0);
            col.setData(0,"");
            column.setData(idx,obj);

        }
        else if(_tbl.indexArray!=null) {
            indexArray=_tbl.indexArray;

            ReportColumn column = getColumn(report.breakColIndex[level]);
            Object obj = column.getData(0);

            boolean isRepeatBreakField = false;
            // Only report type 1 checks whether the break field repeats.
            if (report.getReportType() == 1)
            {
                isRepeatBreakField = report.colInfo[report.breakColIndex[level]].isRepeatBreakField();
            }

            // Master-detail reports and repeated break fields keep the value in row 0 as well.
            if (!isMasterDetails && (!isRepeatBreakField)) {
                column.setData(0,"");
            }
            column.setData(indexArray[0],obj);
        }
    }

    /**
     * The ID is derived from the table's ID only when the table has one and the object lacks one.
     */
    public void addRTFObject(ReportRTFObject rObj) {
        if(!getID().equals("") && rObj.getID().equals("")) rObj.setID(getID(),QbUtil.toArray(rtfObjects));
        rtfObjects.addElement(rObj);
    }
    public ReportRTFObject[] getSortedRTFObjects() {
        return (ReportRTFObject[])sortElement(getRTFObjects(),1,true);
    }
    private int indexOfRTFObject(ReportRTFObject cht) {
        for(int i=0; i<rtfObjects.size(); i++) {
            if(getRTFObject(i).equals(cht)) return i;
        }
        return -1;
    }
    public void removeRTFObject(ReportRTFObject cht) {
        int cellIndex=indexOfRTFObject(cht);
        if(cellIndex<0) return;
        removeRTFObject(cellIndex);
    }
    public void removeRTFObject(int index) {
        rtfObjects.removeElementAt(index);
    }
    public ReportRTFObject getRTFObject(int index) {
        // Null for out-of-range indices.
        if(index>=0 && index<rtfObjects.size()) return (ReportRTFObject)rtfObjects.elementAt(index);
        return null;
    }
    public int getRTFObjectCount() {
        return rtfObjects.size();
    }
    private ReportRTFObject[] getRTFObjects() {
        ReportRTFObject[] tmp = new ReportRTFObject[rtfObjects.size()];
        for(int i=0; i<rtfObjects.size(); i++) {
            tmp[i] = (ReportRTFObject)rtfObjects.elementAt(i);
        }
        return tmp;
    }
    /**
     * Indices from last to first; null when none contains the point.
     */
    public int[] findRTFObjectIndex(double cx, double cy) {
        Vector<Integer> index = new Vector<Integer>();
        for(int i=getRTFObjectCount()-1;i>=0;i--) {
            if(getRTFObject(i).contains(cx, cy)) {
                index.addElement(i);
            }
        }
        if(index.size()==0) return null;

        int[] indexArray = new int[index.size()];
        for(int i=0;i<index.size();i++) {
            indexArray[i]=Integer.parseInt(index.elementAt(i).toString());
        }
        return indexArray;
    }

	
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
	
	/**
	 * Matches by ID, so a different object with the style column's ID counts too.
	 */
	public boolean isSectionStyle(ReportColumn column) {
		if (sectionStyle != null && sectionStyle.getID().equals(column.getID())) {
			return true;
		}
		return false;
	}

	/**
	 * For each column, finds the colInfo entry it maps to and recalculates only when that entry
	 * has a formula object.
	 */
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

	/**
	 * Non-fixed-field reports use the column-index layout. For fixed-field cross tabs columns are
	 * grouped by level, and in each level the break and aggregate block plus the regular columns
	 * after it are repositioned, using the other table's matching level as reference when it
	 * exists.
	 */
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
			
			// A level without break or aggregate columns ends the whole pass, so later levels are
			// left as they are.
			if (k >= elts.length) return;
			
			if (b < otherVecTbl.size()) {
				adjustColumnXPosForFixedFieldCrossTab(otherVecTbl.elementAt(b), elts, k);
			} else {
				adjustColumnXPos(elts);
			}
		}
	}
	
	/**
	 * Places the new row's break block and then its regular cells against the old row. The block
	 * is packed end to end from the old row's first block cell, and offset becomes new block width
	 * minus old block width; each visible regular old cell then places the next new regular cell
	 * at its own x plus offset.
	 */
	private static void adjustColumnXPosForFixedFieldCrossTab(ReportElement[] oCells, ReportElement[] rCells, int stIdx) {
		double offset = 0;
		ReportElement curCell = null;
		ReportElement prevCell = null;
		int i=0;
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
							// Printed when the old row has no block cell; this block cell keeps
							// its x.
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
					if (i < rCells.length) {
						// Overlap is tested only against the last block cell; when it would
						// overlap, offset grows just enough to start at that cell's right edge.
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
	
	/**
	 * First break or aggregate cell in array order; null when there is none.
	 */
	private static ReportElement getFirstCell(ReportElement[] oCells) {
		for(ReportElement oCell : oCells) {
			if(oCell instanceof ColumnBreakColumn || oCell instanceof CBAggrColumn) {
				return oCell;
			}
		}
		return null;
	}

	/**
	 * Used when there is no reference row: leading regular cells stay put, then the block cells
	 * and after them the remaining regular cells are packed end to end from the first block cell's
	 * x. Only x values change; the level array's order is not modified.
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
					// prevCol moves on only to a column further right, so a zero-width column does
					// not become the reference.
					if (prevCol.getX() < column.getX()) {
						prevCol = column;
					}
				}
			}
		}		
	}
	
	/**
	 * Column-index layout: from separatingIndex on, every visible column whose colInfo mapping is
	 * above -1 is placed at the right edge of the rightmost visible column seen before it. With
	 * separatingIndex at or beyond the column count, every mapped visible column is packed this
	 * way.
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
		// A null list leaves columns unchanged; null columns are skipped.
		if(formats==null) return;
			
		for (int i= 0; i<getColumnCount(); i++) {
			ReportColumn column = getColumn(i);
			if (column == null) continue;
			
			boolean applied = false;
			for (int j=0; j<formats.length && !applied; j++) {
				
				// The first format whose data format is applicable to the column's is applied;
				// later ones are not tried.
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
					// Runs on the first pass through the inner loop for every column, so all
					// columns take formats[0]'s second background colour and alternate-row setting
					// whenever the list is non-empty.
					column.setBgColor2(formats[0].getBgColor2());
					column.setAlternateRow(formats[0].getAlternateRow());
				}
			}
			
		}
	}
	
	/**
	 * The matrix is sized on first use from column 0's row count and the current chart count; the
	 * chart is located by identity.
	 */
	public void deleteChart(int rowIndex, ReportElement chart) {			
		// create the matrix on first use
		if(rowsWithMissingChart == null) {
			int row = getColumn(0).getDataCount();
			rowsWithMissingChart = new boolean[row][charts.size()];
		}
		
		// locate index in chart vector.
		for (int i=0; i<charts.size() ; i++) {
			if (charts.elementAt(i) == chart) {
				rowsWithMissingChart[rowIndex][i] = true;
				break;
			}
		}				
	}
	
	// Return whether the repeating master chart should be drawn.
	public boolean drawChart(int rowIndex, int chartIndex) {			
		// A missing matrix or indices outside it mean the chart is drawn.
		if(rowsWithMissingChart == null) {
			return true;
		}
		if(rowIndex >= rowsWithMissingChart.length ||
			chartIndex >= rowsWithMissingChart[0].length) {
			return true;
		}
		
		
		if(rowsWithMissingChart[rowIndex][chartIndex]) {
			return false;
		}					
		
		return true;
	}		
				
	/**
	 * Snap settings go to both sections, the master section, columns, charts, sub-reports and RTF
	 * objects.
	 */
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
		// Null when nothing has been cached.
		if(aggrResult == null) {
			return null;
		}
		return aggrResult.get(key);		
	}
	
	/**	Adds aggregate information to the table. 
	 */
	public void addAggrValue(String key, Object object) {
		if(key != null && (key.startsWith("6 ") || key.startsWith("7 "))) {	// keys of type 6 and 7 are not cached
			return;
		}
		if(aggrResult == null) {
			aggrResult = new Hashtable<String,Object>();		
		}
		aggrResult.put(key, object);
	}
	
	public boolean hasSubTable(ReportTable table) {
		// Compares identity values through equals(ReportTable); this class itself holds no
		// sub-tables to search.
		if(equals(table)) return true;
		return false;		
	}
	
	/**
	 * Returns this table only when id names a header or footer cell and table equals this one;
	 * null otherwise.
	 */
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
		
	/**
	 * First column with an equal ID; -1 when none.
	 */
	public int getColumnIndex(ReportColumn rpc) {
		for(int i=0; i<getColumnCount(); i++) {
			if(getColumn(i).getID().equals(rpc.getID())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Groups cells into rows for HTML: sorted by y, each row is the run of cells starting above
	 * the first cell's bottom edge, and each row is then sorted by x. Example: cells at y 0
	 * (height 1), y 0.5 and y 2 give rows [0, 0.5] and [2].
	 */
	private Vector<ReportElement[]> getReportCellForHTML(ReportCell[] cells) {
		Vector<ReportElement[]> vector = new Vector<ReportElement[]>();
		cells = (ReportCell[]) sortElement(cells, SORT_Y, true);

		int i = 0, j = 0;
		while(j < cells.length){
			// Only the row's first cell sets the bottom edge; a negative height is replaced by the
			// table height.
			double bottom = getHeight(cells[i]) + cells[i].getY();
			for(int k = i; k < cells.length; k++) {
				if(cells[k].getY() >= bottom){
					break;
				}
				j++;
			}
			// a cell without height still forms its own row
			if(j == i) {
				// Example: a first cell of height 0 has its bottom at its own y, so the loop takes
				// nothing and j is moved on by one.
				j++;
			}

			if(j > i) {
				ReportCell[] subCells = new ReportCell[j - i];
				for(int l = 0; l < subCells.length; l++){
					subCells[l] = cells[i + l];
				}
				vector.addElement(sortElement(subCells, SORT_X, true));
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

	/**
	 * A negative height stands for the table's height.
	 */
	private double getHeight(ReportCell cell) {
		if(cell.getHeight() >= 0) {
			return cell.getHeight();
		}
		return getHeight();
	}
	
	/**
	 * Renames in the base element, both sections and the visible table elements.
	 */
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
	
	/**
	 * As a side effect the snap values of the non-guide-line elements are set to 0 on the elements
	 * themselves, which the returned vector shares. Null when there is no chart vector.
	 */
	public Vector getChartsNoGuideLine(){
		if(charts == null) return null;
		Vector temp = new Vector();
		for(int i = 0; i < charts.size(); i++){
			if(!(charts.elementAt(i) instanceof GuideLine)){
				charts.elementAt(i).setSnap((short) 0);
				charts.elementAt(i).setVSnap((short) 0);
				temp.addElement(charts.elementAt(i));
			}
		}
		return temp;
	}


	/**
	 * True when any column, header cell or footer cell resizes to fit its content, or the table
	 * itself does.
	 */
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

	/**
	 * True when any column has a non-empty dual-colour index array.
	 */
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

	/**
	 * Pushes the locale into both sections and into each column's data format.
	 */
	public void setLocale(Locale l) {
		header.setLocale(l);
		
		for(int j =0 ; j < getColumnCount(); j++) {
			FormatUtil.setLocale(getColumn(j).getDataFormat(), l);
		}
		
		footer.setLocale(l);
	}
	
	/**
	 * Value of the first displayed row: indexArray[0] when sorted, otherwise row 0.
	 */
	public Object getFirstColumnValue(int index) {
		int i = 0;
		if(indexArray != null) {
			i = indexArray[0];
		}
		return getColumn(index).getData(i);
	}
	
	/**
	 * Prefers the scripted value cached for that row over the raw data.
	 */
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
	
	/**
	 * Sections first; each body sub-report takes the byte array of every entry in vec whose file
	 * name, resolved through subFilesTable, equals its own, so the last match wins.
	 */
	public void setPackedSubReportByteArray(FileInMemTable subFilesTable, Vector vec){
		header.setPackedSubReportByteArray(subFilesTable, vec);	
		
		for(int i=0; subReports != null && i<subReports.size(); i++) {
			SubReportObject src = subReports.elementAt(i);
			for(int j=0; j<vec.size(); j++) {
				if(src.getFileName().equals(((SubReportObject)vec.elementAt(j)).getFileName(subFilesTable))) {
					src.setByteArray(((SubReportObject)vec.elementAt(j)).getByteArray());
				}
			}
		}
		footer.setPackedSubReportByteArray(subFilesTable, vec);	
	}
	
	/**
	 * Rightmost visible column edge divided by QbUtil.toPixel(1.0).
	 */
	public double getColumnWidths(){
		return (double) ReportElement.findMaxXr(getVisibleColumnList()) / QbUtil.toPixel(1.0);
	}

	
	// Copies the sections, the column section style and the charts of the given table.
	public void loadStyle(Report report, ReportTable table) {
		
		
		// copy the sections.
		header.loadStyle(report, table.getHeader());	
		footer.loadStyle(report, table.getFooter());
		
		
		// copy the column section style.
		if(table.getSectionStyle() != null) {
			// The other table's style object is shared: the column matching it by ID is replaced
			// with that object and made visible, and the other columns take its style.
			sectionStyle = table.getSectionStyle();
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
		// Images are added as the same objects, not copies, so both tables then hold them.
		header.applyStyle(table.getHeader());	
		footer.applyStyle(table.getFooter());
		
		if(table.getSectionStyle() != null) {
			for(int i=0; i<getColumnCount(); i++) {
				getColumn(i).applyStyle(table.getSectionStyle());
			}
		}
		
		for(int i=0; i<table.getImageCount(); i++) {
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
			// The format type picks the setting entry: types 5, 7 and 8 use entry 7, 0 uses 8, 1
			// and 2 use 9, 3 and 4 use 10, and 6 uses 11; other types take none.
			int formatType = col.getDataFormat().getFormatType();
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
		
		// The section style is applied after the type-based style.
		if(table.getSectionStyle() != null) {
			for(int i=0; i<getColumnCount(); i++) {
				getColumn(i).applyStyle(table.getSectionStyle());
			}
		}

		// Each visible column's x is its own width times its visible position; with equal widths
		// this packs them end to end from 0.
		ReportColumn[] cols = getVisibleColumnList();
		for(int i=0; i<getVisibleColumnCount(); i++) {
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

	/**
	 * Membership by equals in columns, charts, sub-reports and RTF objects; sections are not
	 * searched.
	 */
	public boolean contains(ReportElement e) {
		return columns.contains(e) || 
			   charts.contains(e) || 
			   subReports.contains(e) || 
			   rtfObjects.contains(e);
	}

	/**
	 * Sections first, then every non-null body sub-report.
	 */
	public void deleteSubReportColData(){
		header.deleteSubReportColData();
		footer.deleteSubReportColData();
		for(int i = 0; i < subReports.size(); i++){
			if(subReports.elementAt(i)!=null){
				SubReportObject sr = subReports.elementAt(i);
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
	
	/**
	 * Needs the base print-on-new-page flag and a non-zero threshold. Example: a threshold of 50
	 * gives true for 50 rows and false for 49.
	 */
	public boolean isPrintOnNewPage(int rowCount) {
		if(!super.isPrintOnNewPage()) return false;
		if(printOnNewPageRowCount==0) return false;
		return rowCount>=printOnNewPageRowCount;
	}
	
	/**
	 * Calls finalize directly; any Throwable comes back as IllegalArgumentException with its stack
	 * trace text.
	 */
	public void cleanup() {
		try {
			finalize();
		} catch(Throwable ex) {
			throw new IllegalArgumentException(IOUtil.getStackTrace(ex));
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
	    // Each non-null column is finalized before the base element, and the base runs even if a
	    // column throws.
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
	
	/**
	 * Each non-null column releases its disk buffer.
	 */
	public void releaseDiskBuffer() {
		for(int i=0; i<getColumnCount(); i++) {
			if(getColumn(i) != null) {
				getColumn(i).releaseDiskBuffer();
			}    	   
		}
	}

	/**
	 * Overload taking a ReportTable, not Object; equality is the identity value fixed at
	 * construction or taken over by positionCopy.
	 */
	public boolean equals(ReportTable reportTable) {
		return hashCode == reportTable.hashCode;
	}

	/**
	 * Consistent with equals(ReportTable): returns the stored identity value.
	 */
	@Override
	public int hashCode() {
		return hashCode;
	}
}
