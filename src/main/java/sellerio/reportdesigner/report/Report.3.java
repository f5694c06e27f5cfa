package sellerio.reportdesigner.report;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import sellerio.common.client.ServerMessage;
import sellerio.common.util.IAlertable;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ColumnHeader;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportChartObject;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTitle;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.ReportElements.TableOfContents;
import sellerio.reportdesigner.util.ColInfo;
import sellerio.reportdesigner.util.IReport;
import sellerio.reportdesigner.util.IReportTypeConstants;
import sellerio.reportdesigner.util.internal.FormatUtil;

public class Report implements IReportTypeConstants, IReport, IAlertable {
	private static final Logger LOGGER = Logger.getLogger(Report.class.getName());
	/**
	 * Type codes are 0 columnar, 1 summary, 2 crosstab, 3 master details, 4 mailing labels. Code 2
	 * also changes how header and footer formula lengths are computed.
	 */
	public int reportType = 0;
	public ColInfo[] colInfo;
	public ColData[] colData;
	public ReportCell labelSetting;
	public ReportChartObject chartSetting;
	public ReportImage imageSetting;
	public ReportLine lineSetting;
	public ReportGrid gridSetting;
	public ColumnHeader columnHeaderSetting;
	public ReportTitle titleSetting;
	public ReportCell stringFormulaSetting;
	public ReportCell logicFormulaSetting;
	public ReportCell numericFormulaSetting;
	public ReportCell timeFormulaSetting;
	public ReportColumn stringColumnSetting;
	public ReportColumn logicColumnSetting;
	public ReportColumn numericColumnSetting;
	public ReportColumn timeColumnSetting;
	public ReportColumn barcodeColumnSetting;
	public ReportCell[] formula = new ReportCell[4];
	public ReportColumn[] column = new ReportColumn[5];
	public Vector<Script> scripts = new Vector<>();

	/**
	 * These section names are also the defaults setID restores when an ID is empty.
	 */
	private ReportSection pageHeader = new ReportSection("PG_HDR");
	private ReportSection reportHeader = new ReportSection("RPT_HDR");
	private Vector<ReportTable> reportTables = new Vector<>();
	private ReportSection reportFooter = new ReportSection("RPT_FTR");
	private ReportSection pageFooter = new ReportSection("PG_FTR");
	private double pageWidth = 8.5;
	private double pageHeight = 11;
	private boolean remakeTable = false;
	private boolean reformatTable = false;

	/**
	 * This defaults to an empty array rather than null. The setter stores the array it is given.
	 */
	private String[][] richTextFonts = new String[0][0];

	public String[][] getRichTextFonts() {
		return richTextFonts;
	}

	public void setRichTextFonts(String[][] fonts) {
		richTextFonts = fonts;
	}

	/**
	 * Adjusts the header formulas in all sections.
	 */
	void adjustHeaderFormulas() {
		int length = colInfo.length;
		Vector<ReportColumn> columns = null;
		try {
			// With no report tables, elementAt(0) throws and is logged at FINEST, so columns stays
			// null and length stays colInfo.length. For type 2 (crosstab), length is the first
			// table's column count instead.
			columns = ((ReportTable) getReportTables().elementAt(0)).getColumns();
			if (reportType == 2)
				length = columns.size();
		} catch (Exception ex) {
			LOGGER.log(Level.FINEST, "Failed to get columns", ex);
		}
		// Sections are visited in layout order: report header, page header, tables, page footer,
		// report footer. Only a table's own header passes true as the last argument.
		reportHeader.adjustHeaderFormulas(length, columns, this, columnHeaderSetting, false);
		pageHeader.adjustHeaderFormulas(length, columns, this, columnHeaderSetting, false);
		for (int i = 0; i < reportTables.size(); i++) {
			if (reportTables.elementAt(i) instanceof ReportMultiSectionTable) {
				ReportMultiSectionTable mTable = (ReportMultiSectionTable) reportTables.elementAt(i);
				mTable.getHeader().adjustHeaderFormulas(length, columns, this, columnHeaderSetting, true);
				mTable.getFooter().adjustHeaderFormulas(length, columns, this, columnHeaderSetting, false);
				if (mTable.getMasterSection() != null)
					mTable.getMasterSection().adjustHeaderFormulas(length, columns, this, columnHeaderSetting, false);
				for (int j = 0; j < mTable.countRowBreakHeader(); j++)
					mTable.getRowBreakHeader(j).adjustHeaderFormulas(length, columns, this, columnHeaderSetting, false);
				for (int j = 0; j < mTable.countRowBreakFooter(); j++)
					mTable.getRowBreakFooter(j).adjustHeaderFormulas(length, columns, this, columnHeaderSetting, false);
			} else if (reportTables.elementAt(i) != null) {
				ReportTable mTable = reportTables.elementAt(i);
				mTable.getHeader().adjustHeaderFormulas(length, columns, this, columnHeaderSetting, true);
				mTable.getFooter().adjustHeaderFormulas(length, columns, this, columnHeaderSetting, false);
				if (mTable.getMasterSection() != null)
					mTable.getMasterSection().adjustHeaderFormulas(length, columns, this, columnHeaderSetting, false);
			}
		}
		pageFooter.adjustHeaderFormulas(length, columns, this, columnHeaderSetting, false);
		reportFooter.adjustHeaderFormulas(length, columns, this, columnHeaderSetting, false);
	}

	/**
	 * Adjusts footer formulas position.
	 */
	void adjustFooterFormulas() {
		// Here length is read before the columns. If getColumnCount succeeds but getColumns
		// throws, length is updated while columns stays null.
		int length = colInfo.length;
		Vector columns = null;
		try {
			if (reportType == 2)
				length = ((ReportTable) getReportTables().elementAt(0)).getColumnCount();
			columns = ((ReportTable) getReportTables().elementAt(0)).getColumns();

		} catch (Exception ex) {
			LOGGER.log(Level.FINEST, "Failed to get columns", ex);
		}
		for (int i = 0; i < reportTables.size(); i++) {
			if (reportTables.elementAt(i) instanceof ReportMultiSectionTable) {
				ReportMultiSectionTable mTable = (ReportMultiSectionTable) reportTables.elementAt(i);
				// A multi-section table's footer passes true, while a plain table's footer passes
				// false. The formula array is the per-type defaults kept in step by
				// initializeSettingElements and setSetting.
				mTable.getFooter().adjustFooterFormulas(length, columns, this, formula, true);
				if (mTable.getMasterSection() != null)
					mTable.getMasterSection().adjustFooterFormulas(length, columns, this, formula, false);
				for (int j = 0; j < mTable.countRowBreakFooter(); j++)
					mTable.getRowBreakFooter(j).adjustFooterFormulas(length, columns, this, formula, false);
			} else if (reportTables.elementAt(i) != null) {
				ReportTable mTable = reportTables.elementAt(i);
				mTable.getFooter().adjustFooterFormulas(length, columns, this, formula, false);
				if (mTable.getMasterSection() != null)
					mTable.getMasterSection().adjustFooterFormulas(length, columns, this, formula, false);
			}
		}
		pageFooter.adjustFooterFormulas(length, columns, this, formula, false);
		reportFooter.adjustFooterFormulas(length, columns, this, formula, false);
	}

	/**
	 * Gets the reference name of the specified id of a section.
	 * 
	 * @param secID
	 *            The id of a section.
	 * @return The name of a section.
	 */
	String getSectionReferenceName(String secID) {
		ReportMultiSectionTable mTable;
		for (int i = 0; i < reportTables.size(); i++) {
			if (reportTables.elementAt(i) instanceof ReportMultiSectionTable) {
				mTable = (ReportMultiSectionTable) reportTables.elementAt(i);
				// The loop is bounded by the footer count but also reads getRowBreakHeader(j). It
				// relies on every row-break footer index having a header at the same index.
				for (int j = 0; j < mTable.countRowBreakFooter(); j++) {
					if (mTable.getRowBreakHeader(j).getID().equals(secID))
						return getSectionReferenceName(j, true);
					else if (mTable.getRowBreakFooter(j).getID().equals(secID))
						return getSectionReferenceName(j, false);
				}
			}
		}
		return null;
	}

	/**
	 * Index counts only row-break entries in colInfo. Example: colInfo A (break), B, C (break)
	 * with index 1 and isHeader true gives "C_HDR". It returns null when there are fewer row
	 * breaks than index + 1.
	 */
	private String getSectionReferenceName(int index, boolean isHeader) {
		int ct = 0;
		for (ColInfo element : colInfo) {
			if (element.isRowBreak()) {
				if (ct == index)
					return element.getName() + (isHeader ? "_HDR" : "_FTR");
				ct++;
			}
		}
		return null;
	}

	/**
	 * Returns true if report script contains the specified expression.
	 * 
	 * @param exp
	 *            The expression which is to be verified with report script
	 */
	public boolean hasScriptExp(String exp) {
		Script script;
		for (int i = 0; i < scripts.size(); i++) {
			script = scripts.elementAt(i);
			// Unlike the formula checks, this match is case-sensitive.
			if (script.getText().indexOf(exp) > -1)
				return true;
		}
		return false;
	}

	/**
	 * Returns true if report formula contains the specified expression.
	 * 
	 * @param exp
	 *            The expression which is to be verified with report formula
	 */
	public boolean hasFormulaExp(String exp) {
		if (checkSectionFormulaExp(pageHeader, exp))
			return true;
		if (checkSectionFormulaExp(reportHeader, exp))
			return true;
		for (int i = 0; i < reportTables.size(); i++)
			if (checkTableFormulaExp(reportTables.elementAt(i), exp))
				return true;
		if (checkSectionFormulaExp(reportFooter, exp))
			return true;
		if (checkSectionFormulaExp(pageFooter, exp))
			return true;
		return false;

	}

	private boolean checkSectionFormulaExp(ReportSection section, String exp) {
		int cellCt = section.getCellCount();
		ReportCell[] cells = section.getData();
		for (int i = 0; i < cellCt; i++)
			if (checkReportCellFormulaExp(cells[i], exp))
				return true;
		// A failure in one nested section is logged and skipped, and the search goes on with the
		// next section.
		for (int i = 0; i < section.getSectionCount(); i++) {
			try {
				if (checkSectionFormulaExp(section.getSection(i), exp))
					return true;
			} catch (Exception ex) {
				LOGGER.log(Level.FINEST, "Failed to check section formula expression", ex);
			}
		}
		return false;
	}

	private boolean checkTableFormulaExp(ReportTable table, String exp) {
		if (checkSectionFormulaExp(table.getHeader(), exp))
			return true;
		// Only tree tables are searched below header and footer. Other table types contribute just
		// those two sections.
		if (checkCellsFormulaExp(table, exp))
			return true;
		if (checkSectionFormulaExp(table.getFooter(), exp))
			return true;
		return false;
	}

	private boolean checkCellsFormulaExp(ReportTable table, String exp) {
		if (table instanceof ReportTreeTable && checkTreeTableFormulaExp((ReportTreeTable) table, exp))
			return true;
		return false;
	}

	private boolean checkTreeTableFormulaExp(ReportTreeTable sTable, String exp) {
		// Each sub-table goes through checkCellsFormulaExp again, so nested tree tables are
		// searched recursively.
		for (int i = 0; i < sTable.countSubTable(); i++) {
			ReportTable table = sTable.getSubTable(i);
			if (checkSectionFormulaExp(table.getHeader(), exp))
				return true;
			if (checkCellsFormulaExp(table, exp))
				return true;
			if (checkSectionFormulaExp(table.getFooter(), exp))
				return true;
		}
		return false;
	}

	/**
	 * This lazily binds the cell to the first script whose name matches its script name. The
	 * binding is stored on the cell, so this check changes the cell.
	 */
	private boolean checkReportCellFormulaExp(ReportCell cell, String exp) {
		String formula = cell.getFormula();
		boolean flag;
		if (cell.getScriptObj() == null && cell.getScriptName() != null) {
			Script script;
			for (int j = 0; j < scripts.size(); j++) {
				script = scripts.elementAt(j);
				if (cell.getScriptName().equals(script.getName())) {
					cell.setScriptObj(script);
					break;
				}
			}
		}
		Script scriptObj = cell.getScriptObj();
		if (scriptObj != null) {
			String script = scriptObj.getText();
			flag = false;
			// Null or empty script text never matches. Otherwise matching is case-insensitive, and
			// a script hit returns before the formula is checked.
			if (script != null && !script.equals(""))
				flag = (script.toUpperCase().indexOf(exp.toUpperCase()) != -1);
			if (flag)
				return true;
		}
		if (formula != null)
			return (formula.toUpperCase().indexOf(exp.toUpperCase()) != -1);
		return false;
	}

	/**
	 * Returns true if any script uses the total page count.
	 */
	private boolean isTotalPagesRequiredInScript() {
		Script script;
		String scriptTxt;
		for (int i = 0; i < scripts.size(); i++) {
			script = scripts.elementAt(i);
			scriptTxt = script.getText();
			// The comparison is case-insensitive, so "getTotalPages" in any casing counts. A
			// script with null text throws here.
			scriptTxt = scriptTxt.toUpperCase();
			if (scriptTxt.indexOf("GETTOTALPAGES") >= 0) // found
				return true;
		}
		return false;
	}

	/**
	 * Returns the column data.
	 */
	public ColData[] getColData() {
		return colData;
	}

	/**
	 * Checks whether the data set used in the report is valid or not.
	 * 
	 * @return true is data set is valid, otherwise false.
	 */
	public boolean isValid() {
		// A null colData array counts as valid, and an empty one passes too. Each entry's data set
		// must be non-null.
		if (colData != null) {
			for (int i = 0; i < colData.length; i++) {
				if (!colData[i].getDataSet().isValid())
					return false;
			}
			return true;
		}
		return true;
	}

	/***************************************************************************
	 * This method creates all objects used in settings panel.
	 **************************************************************************/
	private void initializeSettingElements() {
		labelSetting = new ReportCell("NEW LABEL");
		chartSetting = new ReportChartObject();
		imageSetting = new ReportImage();
		gridSetting = new ReportGrid();
		lineSetting = new ReportLine(false);
		columnHeaderSetting = new ColumnHeader();
		columnHeaderSetting.setDataFormat(FormatUtil.createFormat(7));
		titleSetting = new ReportTitle();
		titleSetting.setDataFormat(FormatUtil.createFormat(7));
		stringFormulaSetting = new ReportCell("NEW LABEL");
		stringFormulaSetting.setDataFormat(FormatUtil.createFormat(7));
		logicFormulaSetting = new ReportCell("NEW LABEL");
		logicFormulaSetting.setDataFormat(FormatUtil.createFormat(0));
		numericFormulaSetting = new ReportCell("NEW LABEL");
		numericFormulaSetting.setDataFormat(FormatUtil.createFormat(5));
		timeFormulaSetting = new ReportCell("NEW LABEL");
		timeFormulaSetting.setDataFormat(FormatUtil.createFormat(10));
		stringColumnSetting = new ReportColumn();
		stringColumnSetting.setDataFormat(FormatUtil.createFormat(7));
		logicColumnSetting = new ReportColumn();
		logicColumnSetting.setDataFormat(FormatUtil.createFormat(0));
		numericColumnSetting = new ReportColumn();
		numericColumnSetting.setDataFormat(FormatUtil.createFormat(5));
		timeColumnSetting = new ReportColumn();
		timeColumnSetting.setDataFormat(FormatUtil.createFormat(10));
		barcodeColumnSetting = new ReportColumn();
		barcodeColumnSetting.setDataFormat(FormatUtil.createBarcodeFormat(5));
		// Formula slots are indexed 0 string, 1 logic, 2 numeric, 3 time. Column slots use the
		// same order plus 4 barcode. Each formula default shares its format code with the column
		// default of the same type.
		formula[0] = stringFormulaSetting;
		formula[1] = logicFormulaSetting;
		formula[2] = numericFormulaSetting;
		formula[3] = timeFormulaSetting;
		column[0] = stringColumnSetting;
		column[1] = logicColumnSetting;
		column[2] = numericColumnSetting;
		column[3] = timeColumnSetting;
		column[4] = barcodeColumnSetting;
		// The server page size replaces the field defaults of 8.5 by 11.
		pageWidth = ServerMessage.getPageWidth();
		pageHeight = ServerMessage.getPageHeight();
	}

	/***************************************************************************
	 * Gets the settings.
	 **************************************************************************/
	public Vector<ReportElement> getSetting() {
		// The order here is positional and must match the indices read in setSetting. Settings
		// from getSetting can be passed back to setSetting unchanged.
		Vector<ReportElement> setting = new Vector<>();
		setting.addElement(labelSetting);
		setting.addElement(chartSetting);
		setting.addElement(imageSetting);
		setting.addElement(stringFormulaSetting);
		setting.addElement(logicFormulaSetting);
		setting.addElement(numericFormulaSetting);
		setting.addElement(timeFormulaSetting);
		setting.addElement(stringColumnSetting);
		setting.addElement(logicColumnSetting);
		setting.addElement(numericColumnSetting);
		setting.addElement(timeColumnSetting);
		setting.addElement(barcodeColumnSetting);
		setting.addElement(lineSetting);
		setting.addElement(gridSetting);
		setting.addElement(columnHeaderSetting);
		setting.addElement(titleSetting);
		return setting;
	}

	/***************************************************************************
	 * Sets the settings.
	 **************************************************************************/
	public void setSetting(Vector setting) {
		labelSetting = (ReportCell) setting.elementAt(0);
		chartSetting = (ReportChartObject) setting.elementAt(1);
		imageSetting = (ReportImage) setting.elementAt(2);
		stringFormulaSetting = (ReportCell) setting.elementAt(3);
		logicFormulaSetting = (ReportCell) setting.elementAt(4);
		numericFormulaSetting = (ReportCell) setting.elementAt(5);
		timeFormulaSetting = (ReportCell) setting.elementAt(6);
		stringColumnSetting = (ReportColumn) setting.elementAt(7);
		logicColumnSetting = (ReportColumn) setting.elementAt(8);
		numericColumnSetting = (ReportColumn) setting.elementAt(9);
		timeColumnSetting = (ReportColumn) setting.elementAt(10);
		barcodeColumnSetting = (ReportColumn) setting.elementAt(11);
		lineSetting = (ReportLine) setting.elementAt(12);
		gridSetting = (ReportGrid) setting.elementAt(13);
		columnHeaderSetting = (ColumnHeader) setting.elementAt(14);
		titleSetting = (ReportTitle) setting.elementAt(15);
		// The formula and column arrays must be repointed to the new settings. Otherwise
		// adjustFooterFormulas would keep using the replaced objects.
		formula[0] = stringFormulaSetting;
		formula[1] = logicFormulaSetting;
		formula[2] = numericFormulaSetting;
		formula[3] = timeFormulaSetting;
		column[0] = stringColumnSetting;
		column[1] = logicColumnSetting;
		column[2] = numericColumnSetting;
		column[3] = timeColumnSetting;
		column[4] = barcodeColumnSetting;
	}

	/**
	 * Call this to reformat report table in the next <code>formatTable()</code>
	 */
	public void setReformatTable() {
		reformatTable = true;
	}

	public boolean isReformatTable() {
		return reformatTable;
	}

	/**
	 * If a rebuild is pending, recreates the report table from the current
	 * colInfo and returns true; otherwise returns false and does nothing.
	 * 
	 * @return true if the table was rebuilt
	 * @throws IllegalArgumentException
	 *             If the table cannot be created.
	 */
	public boolean reBuildTable() throws IllegalArgumentException {
		if (!remakeTable)
			return false;
		// remakeTable is cleared only after reCreateTable returns. If the rebuild throws, the
		// rebuild stays pending.
		reCreateTable(reportType, colInfo);
		remakeTable = false;
		return true;
	}

	/**
	 * Formats the report tables outside design mode.
	 */
	public void formatTable() throws Exception {
		formatTable(false);
	}

	/**
	 * Format Report Table object.
	 * 
	 * @param isDesignMode
	 *            Whether the report is formatted in design mode.
	 */
	public void formatTable(boolean isDesignMode) throws Exception {
		Vector<ReportTable> vec = getReportTables();
		for (int i = 0; i < vec.size(); i++) {
			ReportTable table = vec.elementAt(i);
			if (table instanceof CrossTabTable)
				((CrossTabTable) table).formatTable(isDesignMode);
			else
				table.formatTable();
			/* update formula column */
			table.recalculateFormulaColumnValue(this);
			// A crosstab column inherits the drill-down name of its colInfo entry only when that
			// entry is a column break and the column has none of its own. Indexes at or past
			// colInfo.length are skipped.
			if (table instanceof CrossTabTable) {
				for (int j = 0; j < table.getColumnCount(); j++) {
					int colIdx = getColInfoIndex(table.getColumn(j));
					if (colIdx < colInfo.length && colInfo[colIdx].isColumnBreak()
							&& table.getColumn(j).getDrillDownName() == null)
						table.getColumn(j)
								.setDrillDownName(colInfo[getColInfoIndex(table.getColumn(j))].getDrillDownName());
				}
			}
		}
		TableOfContents toc = getTableOfContentsObject();
		if (toc != null) {
			// Bookmarks are regenerated when a reformat was requested or none exist yet.
			if (reformatTable || toc.getBookmarks() == null)
				toc.generatesBookmarks(this);
		}
		// The flag is cleared only after every table has been formatted. A setReformatTable call
		// therefore affects exactly one formatTable run, unless formatting throws first.
		reformatTable = false;

	}

	/**
	 * Returns the Table Of Contents object in report header otherwise in first
	 * report table.
	 *
	 * @return the TOC object
	 */
	public TableOfContents getTableOfContentsObject() {
		// When the report header has no TOC and there are no tables, elementAt(0) throws.
		// isTocEnabled and setTocEnabled inherit that.
		TableOfContents toc = getReportHeader().getTOC();
		if (toc != null)
			return toc;
		else {
			toc = ((ReportTable) getReportTables().elementAt(0)).getHeader().getTOC();
			return toc;
		}
	}

	/**
	 * Returns true if Table of contents enabled.
	 *
	 * @return TOC enabled status.
	 */
	public boolean isTocEnabled() {
		if (getTableOfContentsObject() == null)
			return false;
		else
			return getTableOfContentsObject().isEnabled();
	}

	/**
	 * Sets the Table Of Content enabled or disabled.
	 *
	 * @param b
	 *            The TOC status value.
	 */
	public void setTocEnabled(boolean b) {
		if (getTableOfContentsObject() == null)
			return;
		getTableOfContentsObject().setEnabled(b);
	}

	/**
	 * Same as {@link #createTable}, except that existing tables are removed
	 * first and the table is marked for reformatting.
	 *
	 * @param reportType
	 *            The type of table to create: 0 columnar, 1 summary, 2
	 *            crosstab, 3 master details, 4 mailing labels.
	 * @param mapping
	 *            The column information of the report.
	 * @throws IllegalArgumentException
	 *             If the table cannot be created.
	 */
	public void reCreateTable(int reportType, ColInfo[] mapping) throws IllegalArgumentException {
		// All existing tables are dropped first, so the new table becomes the only one.
		// setReformatTable then makes the next formatTable regenerate TOC bookmarks.
		if (reportTables.size() > 0) {
			reportTables.removeAllElements();
		}
		createTable(reportType, mapping);
		setReformatTable();
	}

	public void createTable(int reportType, ColInfo[] mapping) throws IllegalArgumentException {
		createTable(reportType, mapping, true);
	}

	public void createTable(int reportType, ColInfo[] mapping, boolean formatReport) throws IllegalArgumentException {
		createTable(reportType, mapping, formatReport, false);
	}

	public void createTable(int reportType, ColInfo[] mapping, boolean formatReport, boolean isDesignMode) {
		createTable(reportType, mapping, formatReport, isDesignMode, false);
	}

	/**
	 * Creates a report table and adds it to the report.
	 *
	 * @param reportType
	 *            The type of table to create: 0 columnar, 1 summary, 2
	 *            crosstab, 3 master details, 4 mailing labels.
	 * @param mapping
	 *            The column information of the report.
	 * @throws IllegalArgumentException
	 *             If the table cannot be created.
	 */
	public void createTable(int reportType, ColInfo[] mapping, boolean formatReport, boolean isDesignMode,
			boolean createBackup) throws IllegalArgumentException {
		ReportTable tbl = null;
		LOGGER.finer("Building report table started");
		long start = System.currentTimeMillis();
		try {
			// reportType and formatColInfo take effect before the table is built. They stay
			// changed even if construction throws.
			this.reportType = reportType;
			formatColInfo(mapping, createBackup);
			if (reportType == 0) {
				reportTables.addElement(tbl = new ColumnarTable(this));
			} else if (reportType == 4) {
				reportTables.addElement(tbl = new MailingLabelsTable(this, formatReport));
			} else if (reportType == 1) {
				reportTables.addElement(tbl = new SummaryTable(this));
				// Only summary and crosstab tables get formulas inserted, after the table is
				// already in the list.
				insertFormula(tbl);
			} else if (reportType == 2) {
				reportTables.addElement(tbl = new CrossTabTable(this, isDesignMode));
				insertFormula(tbl);
			} else if (reportType == 3) {
				reportTables.addElement(tbl = new MasterDetailsTable(this));
			}
			// Any type outside 0 to 4 leaves tbl null. The call then fails here and surfaces as
			// IllegalArgumentException. The ID is chosen against the current table list, which
			// already includes the new table.
			tbl.setID("", QbUtil.toArray(reportTables));
		} catch (Exception ex) {
			LOGGER.log(Level.FINEST, "Cannot create table", ex);
			// Only the message is kept. The original exception and its stack trace appear only in
			// the FINEST log.
			throw new IllegalArgumentException(ex.getMessage());
		}
		LOGGER.finer("Building report table finished in " + (System.currentTimeMillis() - start) + " ms");
	}

	/**
	 * Assigns default IDs to the sections and tables that have none.
	 */
	void setID() {
		// Only empty IDs are filled. They get the same names the sections receive at construction,
		// and custom IDs are left as they are.
		if (pageHeader.getID().equals(""))
			pageHeader.setID("PG_HDR");
		if (reportHeader.getID().equals(""))
			reportHeader.setID("RPT_HDR");
		if (reportFooter.getID().equals(""))
			reportFooter.setID("RPT_FTR");
		if (pageFooter.getID().equals(""))
			pageFooter.setID("PG_FTR");
		ReportTable tbl;
		for (int i = 0; i < reportTables.size(); i++) {
			tbl = reportTables.elementAt(i);
			// Tables with an empty ID are named against the whole table list, as in createTable.
			if (tbl.getID().equals(""))
				tbl.setID("", QbUtil.toArray(reportTables));
		}
	}

	/**
	 * Tests whether the specified string is among the custom IDs.
	 * 
	 * @param id
	 *            a string which will be tested
	 * @return <code>true</code> if the specified string is among the IDs;
	 *         <code>false</code> otherwise.
	 */
	public boolean customIDExists(String id) {
		// Sections are checked before tables, and the first match ends the search.
		if (pageHeader.customIDExists(id))
			return true;
		if (reportHeader.customIDExists(id))
			return true;
		if (reportFooter.customIDExists(id))
			return true;
		if (pageFooter.customIDExists(id))
			return true;
		for (int i = 0; i < reportTables.size(); i++) {
			ReportTable table = reportTables.elementAt(i);
			if (table.customIDExists(id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Check zIndex order is set for any Rpt element.
	 */
	public boolean containsZIndex() {
		if (pageHeader.containsZIndex())
			return true;
		if (reportHeader.containsZIndex())
			return true;
		if (reportFooter.containsZIndex())
			return true;
		if (pageFooter.containsZIndex())
			return true;
		for (int i = 0; i < reportTables.size(); i++) {
			ReportTable table = reportTables.elementAt(i);
			if (table.containsZIndex()) {
				return true;
			}
		}
		return false;
	}
}
