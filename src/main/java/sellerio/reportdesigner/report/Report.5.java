package sellerio.reportdesigner.report;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import sellerio.common.util.IAlertable;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.FileInMemTable;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.CBAggrColFooter;
import sellerio.reportdesigner.ReportElements.CBAggrColumn;
import sellerio.reportdesigner.ReportElements.CBColumnFooter;
import sellerio.reportdesigner.ReportElements.ColumnBreakColumn;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.designer.ReportStyle;
import sellerio.reportdesigner.util.ColInfo;
import sellerio.reportdesigner.util.IReport;
import sellerio.reportdesigner.util.IReportTypeConstants;

public class Report implements IReportTypeConstants, IReport, IAlertable {

	private static final Logger LOGGER = Logger.getLogger(Report.class.getName());

	public int reportType = 0;

	// contains the original column information provided by the user [ i.e.
	// mapping & other layout specifications]
	public ColInfo[] colInfo;

	// contains the column information w.r.t. the break columns
	public ColInfo[] breakColInfo;

	// contains the indices of the break columns in the colInfo
	public int[] breakColIndex;

	// contains the data of the all the Columns as specified in the colInfo
	public ColData[] colData;

	// contains the actual data for the distribution columns [for cross tabs]
	public Object[] distColValue = null;

	// put the root node of the drill down tree
	public DrillDownNode currentNode = null;
	/**
	 * Sub-report representing how sub-reports must be placed within this
	 * report.
	 */
	public Vector<SubReportObject> subReports = null;

	// contains all the formulas
	public Vector<Formula> formulas = new Vector<Formula>();

	// contains the report style id
	public int reportStyle = -1;

	/**
	 * Value columns. In a cross tab these start with one copy per column break value.
	 */
	ColInfo[] valColInfo;

	/**
	 * Mapping positions of master columns, filled only for report type 3.
	 */
	int[] masterIndex;

	/**
	 * Mapping positions of the column break values.
	 */
	int[] breakColValueIndex;

	// Contains the page header section for current report
	private ReportSection pageHeader = new ReportSection("PG_HDR");

	// Contains the report header section for current report
	private ReportSection reportHeader = new ReportSection("RPT_HDR");

	// Contains the report tables for current report for all the rowbreaks
	private Vector<ReportTable> reportTables = new Vector<ReportTable>();

	// Contains the report footer section for current report
	private ReportSection reportFooter = new ReportSection("RPT_FTR");

	// Contains the page footer section for current report
	private ReportSection pageFooter = new ReportSection("PG_FTR");

	// True whenever aggregation should be performed
	private boolean doAggregation = false;

	// True when cross-tab tables must also show the Row Break Aggregation (
	// Grand Total / Sub Total )
	private boolean showRowAggregationGrandTotal = true;

	private boolean showColumnAggregation = true;

	private boolean columnAggregationInHeader = false;

	// count of column break
	private int columnBreakCount = 0;

	// count of column break value
	private int columnBreakValueCount = 0;

	// servlet directory
	private String servletDirectory = "servlet/";

	// Contains the mapping of the sub-files [of compressed/packed file] into
	// this report.
	private FileInMemTable subFilesTable = new FileInMemTable();

	// helper function for setting the subreport path
	private void setSubReportPathHelper(Report report, String path) {
		// .pak entries and blank names keep their location. Others become the normalized path,
		// with a single trailing "/", plus the name QbUtil.getFileName returns.
		if (report.subReports != null && report.subReports.size() > 0) {
			for (int i = 0; i < report.subReports.size(); i++) {
				String loc = report.subReports.elementAt(i).getFileName();
				if (loc == null || loc.trim().equals(""))
					continue;
				if (loc.toLowerCase().endsWith(".pak"))
					continue;
				// return filename part of relative path here
				loc = loc.replace('\\', '/');
				path = path.replace('\\', '/');
				// add a "/" only if it does not already exist
				if (!path.endsWith("/"))
					path += "/";
				String fileName = QbUtil.getFileName(loc);
				report.subReports.elementAt(i).setFileName(path + fileName);
			}
			// Nested subreports are updated only when this report has subreports of its own.
			Report[] subReport = report.getSubReportArray(true);
			for (Report element : subReport) {
				if (element == null)
					continue;
				setSubReportPathHelper(element, path);
			}
		}

		if (report.currentNode != null) {
			setDrillDownSubReportPath(report.currentNode, path);
			for (int i = 0; i < report.currentNode.getChildCount(); i++) {
				DrillDownNode node = report.currentNode.getChildAt(i);
				LoadReport lr = new LoadReport();
				lr.setSubFilesTable(subFilesTable);
				lr.setBackupDataUsed(true);
				lr.setRelativeDomainPath(node.getDomainPath());

				// Drill-down reports are loaded from bytes when present, else from file. A failure
				// is logged at FINEST and the next child is tried.
				try {
					Report r;
					if (node.getByteArray() != null)
						r = lr.loadReportFromByteArray(node.getByteArray());
					else
						r = lr.loadReportFromFile(node.getFileName(subFilesTable));
					setSubReportPathHelper(r, path);
				} catch (Exception e) {
					LOGGER.log(Level.FINEST, "Failed to load report", e);
				}
			}
		}
	}

	// Sets the subreport path for all the drilldown nodes
	private void setDrillDownSubReportPath(DrillDownNode node, String path) {
		node.setSubReportPath(path);
		for (int i = 0; i < node.getChildCount(); i++) {
			setDrillDownSubReportPath(node.getChildAt(i), path);
		}
	}

	// this function sets the actual drill down path
	public void setDrillDownPath(String path) {
		setDrillDownPath(path, false);
	}

	public void setDrillDownPath(String path, boolean isRoot) {
		// The drill-down tree is updated first, then this report and everything under it.
		setDrillDownPathHelper(currentNode, path, isRoot);
		setDrillDownPathHelper(this, path, isRoot);
	}

	// helper function for setting the drilldown path
	private void setDrillDownPathHelper(Report report, String path, boolean isRoot) {
		if (report.subReports != null && report.subReports.size() > 0) {
			// recurse here for each subreport
			Report[] subReport = report.getSubReportArray(true);
			for (Report element : subReport) {
				if (element == null)
					continue;
				// Subreports are treated as roots, so their own root node keeps its file name.
				setDrillDownPathHelper(element, path, true);
			}
		}

		if (report.currentNode != null) {
			setDrillDownPathHelper(report.currentNode, path, isRoot);
			for (int i = 0; i < report.currentNode.getChildCount(); i++) {
				DrillDownNode node = report.currentNode.getChildAt(i);
				LoadReport lr = new LoadReport();
				lr.setBackupDataUsed(true);
				lr.setRelativeDomainPath(node.getDomainPath());
				lr.setSubFilesTable(report.getSubFilesTable());
				try {
					Report r;
					if (node.getByteArray() != null)
						r = lr.loadReportFromByteArray(node.getByteArray());
					else
						r = lr.loadReportFromFile(node.getFileName());
					setDrillDownPathHelper(r, path, false);
				} catch (Exception e) {
					LOGGER.log(Level.FINEST, "Failed to load report", e);
				}
			}
		}
	}

	// helper function for setting the drilldown path for all nodes
	private void setDrillDownPathHelper(DrillDownNode node, String path, boolean isRoot) {
		// A missing node or path leaves the tree unchanged.
		if (node == null || path == null)
			return;
		node.setDrillDownPath(path);
		// Only the root node keeps its file name. All children are rewritten, since the recursion
		// passes false.
		if (!isRoot) {
			String loc = node.getFileName();
			if (loc != null && !loc.trim().equals("") && !loc.toLowerCase().endsWith(".pak")) {
				// return filename part of relative path here
				loc = loc.replace('\\', '/');
				path = path.replace('\\', '/');
				// add a "/" only if it does not already exist
				if (!path.endsWith("/"))
					path += "/";
				String fileName = QbUtil.getFileName(loc);
				node.setFileName(path + fileName);
			}
		}
		for (int i = 0; i < node.getChildCount(); i++) {
			this.setDrillDownPathHelper(node.getChildAt(i), path, false);
		}
	}

	// get servlet directory
	public String getServletDirectory() {
		return servletDirectory;
	}

	// set servlet directory
	public void setServletDirectory(String path) {
		this.servletDirectory = path;
	}

	//-----------------------------------------
	// This method returns the element with the given id
	//-----------------------------------------
	@Override
	public ReportElement getData(String id) {
		// Sections are searched top to bottom, so with repeated ids the first match wins.
		ReportElement obj = reportHeader.getData(id);
		if (obj != null)
			return obj;
		obj = pageHeader.getData(id);
		if (obj != null)
			return obj;
		for (int i = 0; i < reportTables.size(); i++) {
			ReportTable tbl = reportTables.elementAt(i);
			obj = tbl.getData(id);
			if (obj != null)
				return obj;
		}
		obj = pageFooter.getData(id);
		if (obj != null)
			return obj;
		obj = reportFooter.getData(id);
		return obj;
	}

	//-----------------------------------------
	// This method returns the table holding the element with the given id
	//-----------------------------------------
	public ReportTable getParentTableWithCell(String id, ReportTable table) {
		// Elements in header or footer sections, or not found anywhere, map to the first table.
		// This throws when reportTables is empty.
		ReportElement obj = reportHeader.getData(id);
		if (obj != null)
			return reportTables.elementAt(0);
		obj = pageHeader.getData(id);
		if (obj != null)
			return reportTables.elementAt(0);
		ReportTable tbl = reportTables.elementAt(0).getParentTableWithCell(id, table);
		if (tbl != null)
			return tbl;
		obj = pageFooter.getData(id);
		if (obj != null)
			return reportTables.elementAt(0);
		obj = reportFooter.getData(id);
		if (obj != null)
			return reportTables.elementAt(0);
		return reportTables.elementAt(0);
	}

	public ReportTable getParentTable(ReportTable table) {
		return reportTables.elementAt(0).getParentTable(table);
	}

	//-----------------------------------------
	// This method get minimum width of report
	//-----------------------------------------
	public double getMinWidth()
	// return maximum x
	{
		double maxX = reportHeader.getMinWidth();
		double val = pageHeader.getMinWidth();
		if (val > maxX)
			maxX = val;
		for (int i = 0; i < reportTables.size(); i++) {
			ReportTable tbl = reportTables.elementAt(i);
			val = tbl.getMinWidth();
			if (val > maxX)
				maxX = val;
		}
		val = pageFooter.getMinWidth();
		if (val > maxX)
			maxX = val;
		val = reportFooter.getMinWidth();
		if (val > maxX)
			maxX = val;
		return maxX;
	}

	//-----------------------------------------
	// This method resizes the current report
	//-----------------------------------------
	public void resize(double ratioX, double ratioY) {
		reportHeader.resize(ratioX, ratioY);
		pageHeader.resize(ratioX, ratioY);
		for (int i = 0; i < reportTables.size(); i++) {
			ReportTable tbl = reportTables.elementAt(i);
			tbl.resize(ratioX, ratioY);
		}
		pageFooter.resize(ratioX, ratioY);
		reportFooter.resize(ratioX, ratioY);
	}

	//-----------------------------------------
	// This method fits the current report
	//-----------------------------------------
	public void autoFitColumns() {
		double minX = getMinWidth();
		double pageW = getActualPageWidth();
		// Only shrinks. A report at 800 wide on a 600 page is scaled by 0.75 horizontally, with
		// height unchanged.
		if (minX <= pageW)
			return;
		resize(pageW / minX, 1);
	}

	/**
	 * Set every report element's report and parent instance
	 */
	void setGridLineLink() {
		reportHeader.setGridLineLink(this);
		pageHeader.setGridLineLink(this);
		for (int i = 0; i < reportTables.size(); i++) {
			ReportTable table = reportTables.elementAt(i);
			table.setGridLineLink(this);
		}
		pageFooter.setGridLineLink(this);
		reportFooter.setGridLineLink(this);
	}

	/**
	 * Separates break columns, values and other columns from the mapping data.
	 * @param mapping {@link ColInfo} array representing all mapped columns
	 * @param createBackup if true, we will make backup of colInfo items
	 * @throws Exception if the mapping does not fit the report type
	 */
	private void formatColInfo(ColInfo[] mapping, boolean createBackup) throws Exception {

		Vector<ColInfo> breakCol = new Vector<ColInfo>();
		Vector breakColIndex = new Vector();
		Vector masterIndex = new Vector();

		Vector colBreakIndices = new Vector();
		Vector colBreakValues = new Vector();
		Vector<ColInfo> valueCol = new Vector<ColInfo>();
		Vector infoCol = new Vector<ColInfo>();

		boolean aggregateColumn = false;

		// Only types 1 and 2 start with aggregation on. Any value column with aggregation 0, or
		// one that is not an aggregated column, turns it off again in the loop below.
		doAggregation = (reportType != 0 && reportType != 3 && reportType != 4 ? true
				: false);

		for (int i = 0; i < mapping.length; i++) {

			if (mapping[i] == null)
				continue;
			int m = mapping[i].getMapping();
			// columns without a data mapping are kept only when they are formulas
			if (m < 0 || m >= colData.length) {
				if (mapping[i].getFormulaObj() != null || mapping[i].getFormula() != null) {
					infoCol.addElement(mapping[i]);
				}
				continue;
			}

			// With createBackup, colInfo gets clones, but breakColInfo and valColInfo still hold
			// the caller's objects. So setAggregation at the cross tab step changes the mapping
			// entries, not the colInfo copies.
			if (!createBackup)
				infoCol.addElement(mapping[i]);
			else
				infoCol.addElement(mapping[i].clone());

			if (reportType == 3) {
				if (mapping[i].isMaster())
					masterIndex.addElement(new Integer(i));
			}

			if (reportType != 0 && reportType != 4) {
				if (mapping[i].isColumnBreak()) {
					colBreakIndices.addElement(new Integer(i));
					if (isForExportOnly() && reportType == 2 && distColValue != null) {
						colData[mapping[i].getMapping()].setFieldForExportOnly(distColValue);
						colData[mapping[i].getMapping()].createHashTable();
					} else {
						colData[mapping[i].getMapping()].retrieveField();
						colData[mapping[i].getMapping()].createHashTable();
					}
				} else if (mapping[i].isColumnBreakValue()) {
					colBreakValues.addElement(new Integer(i));
					valueCol.addElement(mapping[i]);
					if (mapping[i].getAggregation() == 0)
					{
						doAggregation = false;
					}
				} else if (mapping[i].isRowBreak()) {
					// In a master detail report only the first row break becomes a break column.
					// Later row breaks are treated as value columns.
					if (reportType == 3 && breakCol.size() > 0)
						valueCol.addElement(mapping[i]);
					else {
						breakCol.addElement(mapping[i]);
						breakColIndex.addElement(new Integer(i));

						// make the field array and create the hashtable for
						// the row break column
						colData[mapping[i].getMapping()].retrieveField();
						colData[mapping[i].getMapping()].createHashTable();
					}
				} else {
					valueCol.addElement(mapping[i]);
					if (mapping[i].isAggregatedColumn())
						aggregateColumn = true;

					if (mapping[i].getAggregation() == 0 || !mapping[i].isAggregatedColumn())
					{
						doAggregation = false;
					}
				}
			}
		}

		// Every type except 0 and 4 needs at least one row break.
		if (reportType != 0 && reportType != 4) {
			// validatation of the above information is carried out over here
			if (breakCol.size() == 0)
				throw new Exception("Row break is required for summary break, cross tab and master detail report!");
		}

		// Master detail never aggregates, whatever the column settings are.
		if (reportType == 3)
			doAggregation = false;

		// Throws only when some columns aggregate and others don't. A summary break with no
		// aggregated columns passes.
		if (reportType == 1) {
			if (aggregateColumn && !doAggregation)
				throw new Exception("Summary Break : Aggregation is required for all the NON ROW BREAK columns!");
		}

		if (reportType == 2) {
			if (!doAggregation)
				throw new Exception("CrossTab : Aggregation is required for all the NON COLUMN BREAK columns!");

			if (colBreakIndices.size() == 0 || colBreakValues.size() == 0)
				throw new Exception("Column break and column value are required for cross tab report!");

			// Column breaks are appended after all row breaks. So the last columnBreakCount
			// entries of breakColIndex are the column breaks, which getTableColumn relies on.
			columnBreakCount = colBreakIndices.size();

			// Safe to index 0 because the check above throws when colBreakValues is empty.
			int rowVal = ((Integer) colBreakValues.elementAt(0)).intValue();

			for (int i = 0; i < columnBreakCount; i++) {
				breakCol.addElement(mapping[((Integer) colBreakIndices.elementAt(i)).intValue()]);
				breakColIndex.addElement(colBreakIndices.elementAt(i));

				// Every column break takes the aggregation of the first column break value.
				mapping[((Integer) colBreakIndices.elementAt(i)).intValue()]
						.setAggregation(mapping[rowVal].getAggregation());

			}

			columnBreakValueCount = colBreakValues.size();
			for (int i = 0; i < columnBreakValueCount; i++) {
				rowVal = ((Integer) colBreakValues.elementAt(i)).intValue();
				// Each value gets a fresh ColInfo holding only mapping and aggregation, inserted
				// at the front in value order. The original value entries added in the loop stay
				// further down in valueCol.
				ColInfo rowInfo = new ColInfo(mapping[rowVal].getMapping());
				rowInfo.setAggregation(mapping[rowVal].getAggregation());
				valueCol.insertElementAt(rowInfo, i);
			}
		}

		colInfo = convertVectorToColInfo(infoCol);
		breakColInfo = convertVectorToColInfo(breakCol);
		this.breakColIndex = convertVectorToInt(breakColIndex);
		this.breakColValueIndex = convertVectorToInt(colBreakValues);

		valColInfo = convertVectorToColInfo(valueCol);
		this.masterIndex = convertVectorToInt(masterIndex);

	}

	// useful function for getting the mapping for column break value
	private int getColumnBreakValueMapping() {
		// Returns the first column break value's mapping, or -1 when none exists.
		for (ColInfo element : valColInfo) {
			if (element.isColumnBreakValue()) {
				return element.getMapping();
			}
		}
		return -1;
	}

	// inserts the formulas
	private void insertFormula(ReportTable tbl) throws Exception {
		// Insert Formula
		if (reportType == 2 && !showColumnAggregation)
			return;
		int colBkFooterCount = tbl.countRowBreakFooter();
		// The header height is read before it may be enlarged below. Header-placed cells are
		// offset by this original height.
		double newY = tbl.getHeader().getHeight();
		double defaultCellHeight = ReportStyle.getDefaultCellHeight(reportStyle);

		if (columnAggregationInHeader) {
			// One default cell height is added per column break value when values are stacked
			// vertically, otherwise a single row is added.
			if (placeColumnBreakValueVertically())
				tbl.getHeader().setHeight(newY + defaultCellHeight * getColumnBreakValueCount());
			else
				tbl.getHeader().setHeight(newY + defaultCellHeight);

		}

		else if (placeColumnBreakValueVertically())
			tbl.getFooter().setHeight(defaultCellHeight * getColumnBreakValueCount());

		if (reportType == 2) {

			// Cross tab formulas are placed before the per-column loop, using the header height
			// from before it grew.
			CrossTabTable.insertCrossTabFormula(this, tbl, colBkFooterCount, newY);
		}

		// insert the formulas
		ReportCell cell;
		int dataType;
		int colIndex;
		short aggr;

		Vector<String> previousColNames = new Vector<String>();

		for (int i = 0; i < colInfo.length; i++) {
			// ignore column break, rowbreak, and column Break Value if
			// isShowRowAggregationGrandTotal is false
			if (colInfo[i].isColumnBreak() || colInfo[i].isRowBreak())
				continue;
			if (!isShowRowAggregationGrandTotal() && colInfo[i].isColumnBreakValue())
				continue;
			colIndex = getTableColumn(i, tbl);
			// Shifts past the slot the hidden grand total would otherwise leave empty.
			if (!isShowRowAggregationGrandTotal() && isCrossTab())
				colIndex++;
			if ((tbl.getColumn(colIndex) == null) || !tbl.getColumn(colIndex).isVisible())
				continue;
			if (!colInfo[i].isVisible())
				continue;

			aggr = colInfo[i].getAggregation();
			// Columns with aggregation 0 get no aggregate cell.
			if (aggr == 0)
				continue;
			// Formula columns have no colData entry, so their own data type is used.
			if (colInfo[i].getFormulaObj() != null) {
				dataType = colInfo[i].getDataType();
			} else
				dataType = colData[colInfo[i].getMapping()].getOriginalDataType();

			cell = createReportCell(tbl.getColumn(colIndex), colIndex, aggr, dataType, previousColNames, false);
			cell.setX(tbl.getColumn(colIndex).getX());
			if (!columnAggregationInHeader) {
				tbl.getFooter().addData(cell);
				cell.setY(tbl.getColumn(colIndex).getY());
			} else {
				cell.setY(newY + tbl.getColumn(colIndex).getY());
				tbl.getHeader().addData(cell);
			}

			// One more cell per row break footer, or header, at the column's own position.
			for (int j = 0; j < colBkFooterCount; j++) {
				cell = createReportCell(tbl.getColumn(colIndex), colIndex, aggr, dataType, previousColNames, false);
				cell.setX(tbl.getColumn(colIndex).getX());
				cell.setY(tbl.getColumn(colIndex).getY());
				if (!columnAggregationInHeader)
					tbl.getRowBreakFooter(j).addData(cell);
				else
					tbl.getRowBreakHeader(j).addData(cell);
			}
			// Records the column text, so a later column with the same text gets the COL(i) style
			// name instead of a duplicate.
			previousColNames.add(tbl.getColumn(colIndex).getText());
		}
	}

	//creates a new Report cell with a formula
	ReportCell createReportCell(ReportColumn column, int i, short aggr, int sqlType, Vector<String> previousColNames,
			boolean forFooterSection) {
		NewFormulaParser parser;
		String text;
		String name;

		// For these mapped types an unset or negative aggregation becomes 1. aggr is later an
		// index into ColInfo.AGGR.
		int dataType = DataType.mapType(sqlType);
		switch (dataType) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 11:
		case 12:
		case 13:
			if (aggr <= 0)
				aggr = 1;
			break;
		default:
			break;
		}
		ReportCell cell = null;
		if (column instanceof ColumnBreakColumn)
			cell = new CBColumnFooter(((ColumnBreakColumn) column).getColBreakValueIndex());
		else if (column instanceof CBAggrColumn)
			cell = new CBAggrColFooter(((CBAggrColumn) column).getColBreakLevel(),
					((CBAggrColumn) column).getColBreakValueIndex());
		else
			cell = new ReportCell();
		// Cross tabs always use the positional form. Otherwise a column "Unit Price" gives name
		// AGGR[aggr] + "_Unit_Price" and text AGGR[aggr] + "({Unit Price})".
		if (reportType != 2 && !containsKey(column.getText(), previousColNames)) {
			name = (ColInfo.AGGR[aggr] + "_" + column.getText().replaceAll(" ", "_"));
			text = (ColInfo.AGGR[aggr] + "({" + column.getText() + "})");
		} else {
			name = ColInfo.AGGR[aggr] + "_COL" + i;
			text = ColInfo.AGGR[aggr] + "(COL(" + i + "))";
		}
		Formula theformula = new Formula(name, text);

		// A parse failure is only logged at FINEST. The formula is still registered and attached
		// without a parsed body.
		try {
			ByteArrayInputStream inputStream = new ByteArrayInputStream(text.getBytes("UTF-8"));
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
			parser = new NewFormulaParser(inputStreamReader);
			theformula.setFormula(parser.parse(formulas, getQueryParameters(), getFormulaParameters(), text));
		} catch (Exception e) {
			LOGGER.log(Level.FINEST, "Failed to process formula: " + text, e);
		}
		// A formula with the same name is not added twice, yet the cell still holds this new
		// Formula object.
		if (!formulaExists(name)) {
			formulas.addElement(theformula);
		}
		theformula.getDatatype(this);
		cell.setFormulaObj(theformula);
		return cell;
	}

	// useful function for checking for key in the vector
	private boolean containsKey(String key, Vector<String> vec) {
		if (vec == null)
			return false;
		for (int i = 0; i < vec.size(); i++)
			if (key.equals(vec.elementAt(i)))
				return true;
		return false;
	}

	//-----------------------------------------
	// This method returns the table column index matching the specified
	// colInfo index for the passed table
	//-----------------------------------------
	public int getTableColumn(int colInfoIndex, ReportTable tbl) {
		// Outside cross tab, table columns line up one to one with colInfo.
		if (reportType != 2)
			return colInfoIndex;
		int i;
		for (i = 0; i < getColumnBreakCount(); i++) {
			// Entries in breakColIndex are positions in the mapping array. With breakColIndex [0,
			// 2], one column break, a table with 4 column-break columns and colInfoIndex 3, the
			// result is 3 + 4 - 1 = 6. It becomes 5 when one break value is hidden with the grand
			// total.
			int breakRowIndex = breakColIndex[breakColIndex.length - getColumnBreakCount() + i];
			if (i == 0 && colInfoIndex <= breakRowIndex) {
				return colInfoIndex;
			}
			if (colInfoIndex <= breakRowIndex) {
				return colInfoIndex + tbl.getColumnBreakColumnCount() - i;
			}
		}
		// Columns after the last column break shift by the extra table columns the breaks expand
		// into.
		int temp = colInfoIndex + tbl.getColumnBreakColumnCount() - getColumnBreakCount();
		if (!showRowAggregationGrandTotal) {
			temp -= columnBreakValueCount;
		}
		return temp;
	}

	// converts vector to ColInfo array
	private ColInfo[] convertVectorToColInfo(Vector<ColInfo> vec) {
		ColInfo[] temp = new ColInfo[vec.size()];
		for (int i = 0; i < vec.size(); i++)
			temp[i] = vec.elementAt(i);
		return temp;
	}

	// converts vector to int array
	private int[] convertVectorToInt(Vector<Integer> vec) throws Exception {
		int[] temp = new int[vec.size()];
		for (int i = 0; i < vec.size(); i++)
			temp[i] = vec.elementAt(i).intValue();
		return temp;
	}

	//----------------  PUBLIC METHODS -----------------------------------

	/**
	 *  Creates and returns a new {@link ColInfo ColInfo []} by appending passed
	 *  {@link ColInfo ColInfo} at end of previous {@link ColInfo ColInfo []}
	 *  array. It will be usefull before calling
	 *  {@link #updateColInfo(ColInfo [], boolean) updateColInfo(ColInfo [], boolean)}
	 *  method .
	 *  @param newCol The {@link ColInfo ColInfo} object to be added
	 *                with the existing {@link #colInfo ColInfo[]} list.
	 *  @return The {@link ColInfo ColInfo[]} list after appending new element
	 *          at end of {@link #colInfo ColInfo []} list.
	 *  @see #getNewColInfoSet(ColInfo [], ColInfo, int) getNewColInfoSet(ColInfo [], ColInfo, int)
	 */
	public ColInfo[] getNewColInfoSet(ColInfo newCol)
	{
		return getNewColInfoSet(newCol, colInfo.length);
	}

	/**
	 *  Creates and returns a new {@link ColInfo ColInfo [] } by inserting passed
	 *  {@link ColInfo ColInfo} at passed position.
	 *  It will be usefull before calling
	 *  {@link #updateColInfo(ColInfo [], boolean) updateColInfo(ColInfo [], boolean)}
	 * method .
	 *  @param newCol The {@link ColInfo ColInfo} object to be added
	 *                with the existing {@link #colInfo ColInfo []} list.
	 *  @param index postion index of new elements in {@link #colInfo ColInfo []} .
	 *  @return The {@link ColInfo ColInfo[]} list after inserting new element
	 *          at passed position.
	 *  @see #getNewColInfoSet(ColInfo) getNewColInfoSet(ColInfo)
	 */
	public ColInfo[] getNewColInfoSet(ColInfo newCol, int index) {
		return getNewColInfoSet(colInfo, newCol, index);
	}

	/**
	 *  Creates and returns a new {@link ColInfo ColInfo [] } by adding all formula Type
	 *  {@link ColInfo} object from passed ColInfoSet.
	 *  @param fColInfo The {@link ColInfo ColInfo[]} set containing all newly
	 *                  added {@link ColInfo} object with existing
	 *                  {@link #colInfo ColInfo[]} list.
	 */
	public ColInfo[] addFormulaColumn(ColInfo[] fColInfo)
	{
		ColInfo[] newColInfo = colInfo;
		for (ColInfo element : fColInfo) {
			// Only columns with a negative mapping are appended. Mapped columns in fColInfo are
			// ignored.
			if (element.getMapping() < 0)
				newColInfo = getNewColInfoSet(newColInfo, element, newColInfo.length);
		}
		return newColInfo;
	}

	/**
	 *  Appends the new {@link ColInfo ColInfo} object at the end of the existing
	 *  {@link #colInfo ColInfo []} and updates the report with the new set.
	 *  @param newCol new Object added to the {@link #colInfo ColInfo[]}.
	 *  @param adjustCrossTabForColumnCount whether a cross tab is adjusted for
	 *  the column count
	 */
	public Report addColInfo(ColInfo newCol, boolean adjustCrossTabForColumnCount)
	{
		// Appends at the end without adjusting column headers.
		return updateColInfo(getNewColInfoSet(newCol, colInfo.length), false, adjustCrossTabForColumnCount);
	}

	/**
	 *  Adds the one new {@link ColInfo ColInfo} object at passed index.
	 *  @param newCol new Object added to the {@link #colInfo ColInfo[]}.
	 *  @param index postion index of new element in {@link #colInfo ColInfo[]}.
	 */
	public Report addColInfo(ColInfo newCol, int index)
	{
		return updateColInfo(getNewColInfoSet(newCol, index), false);
	}

	/**
	 *  Update the previous {@link #colInfo ColInfo[]} by new set of
	 *  {@link #colInfo ColInfo[]}.
	 *  @param colInfo new set of all  {@link #colInfo ColInfo[]}
	 *  @param adjustColHeader whether column header will be adjusted or not.
	 */
	public Report updateColInfo(ColInfo[] colInfo, boolean adjustColHeader) {
		// Cross tab adjustment for column count defaults to on.
		return updateColInfo(colInfo, adjustColHeader, true);
	}

}
