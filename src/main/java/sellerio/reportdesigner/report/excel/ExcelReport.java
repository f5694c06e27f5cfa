/*
 * Exports a Report into an Apache POI workbook, either HSSF or XSSF (streaming or not), laying
 * every section, table row, subreport, image and line onto a grid of sheet columns and rows.
 * exportExcel may first run a counting pass with no output stream, which only follows page breaks
 * to fill the page lookup table for getTotalPages; a second pass then writes the cells. Each pass
 * calls init to gather the horizontal edges of all visible elements into the shared xPositions
 * column grid. It then writes the page header, report header, every report table (header,
 * subtables or rows, footer), report footer and page footer in that order. Rows are stacked in a
 * MergedExcelRows collector or built into a MatrixGriddedSection before reaching the current
 * sheet. Shared state such as sheet, rownum, treeStructure and the font, colour and style caches
 * is reset per pass or per sheet, and a new-sheet section calls pageBreak, which opens a new sheet
 * and replays the repeat sections.
 */
package sellerio.reportdesigner.report.excel;

import java.awt.Color;
import java.awt.Point;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.DateFormatConverter;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.DefaultIndexedColorMap;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import sellerio.common.util.internal.FontTable;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.FormattedRow;
import sellerio.reportdesigner.ReportElements.FormattedRowKey;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportChartObject;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportDocument;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportRTFObject;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.ReportElements.TableOfContents;
import sellerio.reportdesigner.report.PrintUtil;
import sellerio.reportdesigner.report.ReloadReport;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.ReportGraphics;
import sellerio.reportdesigner.report.ReportMultiSectionTable;
import sellerio.reportdesigner.report.ReportUI;
import sellerio.reportdesigner.util.ColInfo;
import sellerio.reportdesigner.util.DateTimeFormat;
import sellerio.reportdesigner.util.IFormat;
import sellerio.reportdesigner.util.LocaleDateTimeFormat;
import sellerio.reportdesigner.util.LocaleNumericFormat;
import sellerio.reportdesigner.util.NumericFormat;

/**
*  This class handles the export of sellerio report into Microsoft Excel format.
*/
public class ExcelReport {

	private static final Logger LOGGER = Logger.getLogger(ExcelReport.class.getName()); 

	/**
	 * Scale from an inch gap between column edges to POI column width units (1/256 of a
	 * character), applied in setCurrentSheetPosition; a 1 inch gap gives round(1 * 3510 / 256 - 1)
	 * = 13, so 13 * 256 = 3328.
	 */
	protected final double ColWidthConverter = 3510;

	protected Report report = null;
	protected ReportGraphics reportGraphics = null;
	/**
	 * Recreated at the start of every exportExcelHelper pass, so the counting pass and the writing
	 * pass never share a workbook.
	 */
	protected Workbook wb = null;
	protected DataFormat dataFormat = null;
	/**
	 * Only created for the HSSF format; getColorIndex writes new colours into it and keeps
	 * colorMap in step with its slots.
	 */
	protected HSSFPalette palette = null;
	/**
	 * Set back to null whenever pageBreak opens a new sheet, because a drawing belongs to a single
	 * sheet.
	 */
	protected Drawing patriarch = null;
	protected CreationHelper helper = null;

	protected double leftMargin = 0.0;
	/**
	 * Negative means no height limit; when both limits are set, exportGriddedSection refuses a
	 * section that would exceed this height.
	 */
	protected double reportHeight = -1;
	/**
	 * Negative means no width limit; when set, cells whose right edge passes it by more than
	 * PRECISION are dropped, and gridded sections are appended to globalGriddedSection instead of
	 * the sheet.
	 */
	protected double reportWidth = -1;

	/**
	 * Collects gridded sections when reportWidth is set; its total height is checked against
	 * reportHeight before more content is added.
	 */
	protected MatrixGriddedSection globalGriddedSection = null;

	/**
	 * Palette colours in the order they were registered; entry i sits at HSSF palette index i + 8,
	 * so black is 8 and white is 9.
	 */
	protected Vector<Color> colorMap = null;
	/**
	 * Font cache keyed by a vector of the AWT font, the colour and the underline flag, so each
	 * distinct combination creates one workbook font.
	 */
	protected Hashtable<Vector<Object>, Font> fontMap = null;
	/**
	 * Path of subtable indices from the report level to the tree-table node being written; empty
	 * at report level. It keys formatted cells, formatted rows and page-reset entries.
	 */
	protected Vector<Integer> treeStructure = null;
	/**
	 * Extra elements attached to the current row by a formatted row; resizeTable sets it to null
	 * first and fills it only when a formatted row exists.
	 */
	protected Vector<ReportElement> rowElements = null;
	/**
	 * Formatted rows of the table being written, keyed by data row index and tree level;
	 * resizeTable looks up each row here.
	 */
	protected Hashtable<FormattedRowKey, FormattedRow> rows = null;
	protected boolean isApplyExcelFormat = true;

	/**
	 * Sorted sheet column boundaries in inches, starting at 0; sheet column i spans xPositions[i]
	 * to xPositions[i + 1].
	 */
	protected double[] xPositions = null;
	/**
	 * Row boundaries closer than this many inches are merged into one by groupPositionHelper.
	 */
	protected double ROW_MINIMUM_HEIGHT = 0.1;
	/**
	 * Step by which the column grouping interval widens in groupPositions until the column count
	 * fits the workbook limit.
	 */
	protected double COL_MINIMUM_WIDTH = 0.25;
	/**
	 * Tolerance in inches when testing whether an element fits inside a width limit.
	 */
	protected double PRECISION = 0.001;
	/**
	 * True only during the counting pass; writeSectionHelper and writeCells then return before
	 * producing any cells, so only page breaks are followed.
	 */
	protected boolean checkTotalPageNumber = false;
	protected ReportTable hTable = null;
	/**
	 * Last report table; pageBreak writes the page footer with it.
	 */
	protected ReportTable fTable = null;
	/**
	 * Absolute page counter, advanced by every pageBreak; after the counting pass it holds the
	 * total page count.
	 */
	protected int currentPageNumber = 1;
	protected int totalPageNumber = 1;
	protected boolean resetPageNumber = false;
	/**
	 * Page number inside the current section, set back to 1 when a section resets page numbering.
	 */
	protected int currentPage = 1;
	/**
	 * Records which tree keys already have a page total entry, so a repeated key replaces its last
	 * entry instead of adding another.
	 */
	protected Hashtable<String, Integer> sectionTotalPagesTable = null;
	/**
	 * Tree key of the section that last reset page numbering; totals are recorded only while the
	 * current tree key equals it.
	 */
	protected String treeCopy = "";
	/**
	 * True until the first exportExcel call finishes its counting pass; it is cleared before the
	 * writing pass and also stops later calls from counting again.
	 */
	protected boolean populateTable = true;
	/**
	 * Absolute page on which the current page-reset section started.
	 */
	protected int savedStartPage = 1;
	/**
	 * Parallel to sectionStartPage: the page count of each page-reset section, consumed by
	 * populatePageLookupTable.
	 */
	protected Vector<Integer> sectionTotalPages = null;
	protected Vector<Integer> sectionStartPage = null;
	/**
	 * Maps an absolute page number to {page within its section, total pages of that section}.
	 */
	protected Hashtable<Integer, int[]> pageLookup = null;
	/**
	 * Number of row-break headers of the first table flagged to start a new sheet; a value of
	 * exactly 1 changes the rule in printOnNewPage.
	 */
	protected int newSheetOption = 0;
	
	/**
	 * Leftmost and rightmost table element edges seen by getXPos; -1 marks that no table edge has
	 * been seen yet. Fit mode uses this range to decide which section edges become columns.
	 */
	protected double columnMinXPos = -1;
	protected double columnMaxXPos = 0;
	
	protected Map<ReportChartObject, ExcelChartRecord> excelChartRecords = new HashMap<ReportChartObject, ExcelChartRecord>();
	
	/**
	 * True while writeRepeatSection replays repeat sections, which stops those sections from
	 * starting yet another page break.
	 */
	boolean isWriteRepeatSection = false;

	private Sheet sheet = null;
	/**
	 * Sheet row index where the next gridded section begins; exportGriddedSection advances it and
	 * pageBreak sets it to 0 on each new sheet.
	 */
	private int rownum = 0;
	/**
	 * One FormulaRange per column of the first table, recording the sheet cells each column was
	 * written to; writeCells sets it to null once any supplementary grid is queued.
	 */
	private FormulaRange[] columnPositionMapping = null;

	/**
	 * Per column, the value of the previous row and the current background-toggle state;
	 * resizeTable compares against them to alternate the two colours.
	 */
	private Object[] previousRowValue; // used for dual-color column; to show which value is used
	private boolean[] previousRowIsBGColor2; // used for dual-color column; to store row color

	/**
	 * Set after the first writing pass, so dual-colour state is computed only once.
	 */
	private boolean calculated = false;
	/**
	 * Number used to name the next sheet; exportExcel resets it to 1 before the writing pass.
	 */
	private int sheetCt = 1;
	/**
	 * Stack of sections to replay at the top of each new sheet, parallel to tableList which holds
	 * each section's table.
	 */
	private Vector<ReportSection> sectionList = null;
	private Vector<ReportTable> tableList = null;
	/**
	 * Lets writeSection adjust the report title only once per exporter.
	 */
	private boolean titleAdjusted = false;
	/**
	 * True during the first getXPos pass in init; in fit mode section cells are then skipped so
	 * table edges and the column extent are known first.
	 */
	private boolean tableDataOnly;
	private ReportUI reportUI;
	
	private boolean skipFormatTable = false;
	/**
	 * Maps each style description to the workbook CellStyle created for it, so equal descriptions
	 * share one workbook style.
	 */
	private Map<ExcelCellStyle, CellStyle> cellStyleCache = new HashMap<ExcelCellStyle, CellStyle>();
	
	/**
	 * When true, section cell edges are added as columns only under the fit rules in getXPos, and
	 * groupPositions adds no half-inch ticks.
	 */
	private boolean limitExcelCellSplit = false;
	
	/** Internal flag, true if export writes at least one object that can write graphics that can increase the row height. 
	 *  False otherwise*/
	private boolean hadDrawableData = false;

	public ExcelReport(Report report) {
		this.report = report;
	}
	
	/**
	 * With skipFormatTable true, formatTable does not call report.formatTable.
	 */
	public ExcelReport(Report report, boolean skipFormatTable) {
		this(report);
		this.skipFormatTable = skipFormatTable;
	}

	static String toExcelCol(int num) {
		// Finds the name length first by subtracting the sizes of the shorter-name blocks (26,
		// then 676, ...), then writes the offset inside that block in base 26, padded on the left
		// with 'A'. For example 0 gives "A", 27 becomes offset 1 of length 2, so "AB", and 702
		// becomes offset 0 of length 3, so "AAA".
		int numChars = 1;
		while (num >= Math.pow(26, numChars)) {
			num -= (int) Math.pow(26, numChars++);
		}

		String s = "";
		while (num > 25) {
			s = (char) ('A' + (num % 26)) + s;
			num /= 26;
		}

		s = (char) ('A' + (num % 26)) + s;

		while (s.length() < numChars) {
			s = 'A' + s;
		}
		return s;
	}

	/**
	 Exports the report information to Excel format. If the report uses getTotalPages(),
	 a first pass is run to count the pages and build the page lookup table.
	 @param outstream output stream where output is written
	 @param format output in HSSF format (org.apache.poi.hssf.usermodel.HSSFWorkbook)
	 or XSSF format (org.apache.poi.xssf.usermodel.XSSFWorkbook)
	 @param limitExcelCellSplit Flag for excel cell splitting: <code>true</code> if you want to enforce the limitation, false otherwise.
	 @throws Exception general exception
	 @return true if the report was generated successfully.
	 */
	public boolean exportExcel(OutputStream outstream, int format, boolean limitExcelCellSplit) throws Exception {
		// initialize limitExcelCellSplit
		this.limitExcelCellSplit = limitExcelCellSplit;
		// The off-screen ReportUI is built before the counting pass so both passes measure text
		// with the same graphics.
		reportUI = new ReportUI(report, IOUtil.getOffScreenGraphics(), false);
		// The counting pass runs only when a formula calls getTotalPages( and populateTable is
		// still true, so a second exportExcel call on this object goes straight to writing.
		if (report.hasFormulaExp("getTotalPages(") && populateTable) {
			checkTotalPageNumber = true;
			// A null stream means nothing is written; this pass only walks page breaks and fills
			// the page-reset vectors.
			exportExcelHelper(null, format);
			totalPageNumber = currentPageNumber;
			// Must run after totalPageNumber is known, since the lookup covers pages 1 to
			// totalPageNumber.
			populatePageLookupTable();
			// Counters and column positions are reset so the writing pass starts again at page 1
			// and sheet "Sheet1".
			init();
			sheetCt = 1;
		}
		checkTotalPageNumber = false;
		populateTable = false;
		return exportExcelHelper(outstream, format);
	}

	/**
	 Exports the report information to Excel format.
	 @param outstream output stream where output is written, null to skip writing
	 @param format output in HSSF format (org.apache.poi.hssf.usermodel.HSSFWorkbook)
	 or XSSF format (org.apache.poi.xssf.usermodel.XSSFWorkbook)
	 @throws Exception general exception
	 @return true if the report was generated successfully.
	 */
	public boolean exportExcelHelper(OutputStream outstream, int format) throws Exception {
		try {
			// reset hadDrawableData flag
			hadDrawableData = false;
			if (reportUI == null) {
				reportUI = new ReportUI(report, IOUtil.getOffScreenGraphics(), false);
			}
			reportUI.preCalcTotalSections();
			reportGraphics = reportUI.getReportGraphics();
			reportGraphics.setCharWidthMultiplier(1.2);
			reportGraphics.setLineHeight(1.2);
			// Read from the report on every pass.
			isApplyExcelFormat = report.isApplyExcelFormat();

			// Format 17 selects XSSF and any other value selects HSSF; with streaming enabled only
			// Report.Excel_window_size rows stay in memory.
			if (format == 17) {
				if (Report.Excel_streaming) {
					LOGGER.info("SXSSFWorkbook: only keep "
							+ Report.Excel_window_size + " rows in memory.");
					wb = new SXSSFWorkbook(Report.Excel_window_size);
				} else
					wb = new XSSFWorkbook();
			} else {				
				wb = new HSSFWorkbook();
				// Black and white are registered first at palette slots 8 and 9, matching the two
				// setColorAtIndex calls, so getColorIndex finds them without using new slots.
				colorMap = new Vector<Color>();
				colorMap.addElement(Color.black);
				colorMap.addElement(Color.white);
				palette = ((HSSFWorkbook) wb).getCustomPalette();
				palette.setColorAtIndex((short) 8, (byte) 0, (byte) 0, (byte) 0);
				palette.setColorAtIndex((short) 9, (byte) 255, (byte) 255, (byte) 255);
			}
			dataFormat = wb.createDataFormat();
			helper = wb.getCreationHelper();
			fontMap = new Hashtable<Vector<Object>, Font>();
			
			// The first sheet must exist before init, because init's setCurrentSheetPosition sets
			// column widths on it.
			sheet = wb.createSheet("Sheet" + sheetCt);
			ReportTable table = null;
			if (report.getInitializeReportError() == null) {
				formatTable();
			}
			init();
			// The next pageBreak will therefore name its sheet "Sheet2".
			sheetCt++;
			Vector<ReportTable> vec = report.getReportTables();
			// A report without tables is rejected before any section is written.
			if (vec.size() <= 0) {
				throw new Exception("The report does not contain any table. Please check and try again later.");
			}
			table = vec.elementAt(0);
			hTable = vec.elementAt(0);
			fTable = vec.elementAt(vec.size() - 1);
			if (report.getInitializeReportError() == null) {
				// Counts row-break columns, then how many of the matching row-break headers of the
				// first table start a new sheet; init reset newSheetOption to 0 just before.
				int rowBreakCt = 0;
				for (ColInfo element : report.colInfo) {
					if (element.isRowBreak()) {
						rowBreakCt++;
					}
				}
				for (int i = 0; i < rowBreakCt; i++) {
					ReportSection rowBreakHeader = table.getRowBreakHeader(i);
					if (rowBreakHeader != null) {
						if (rowBreakHeader.isNewExcelSheet()) {
							newSheetOption++;
						}
					}
				}
				// The page header is written first and then registered as the bottom of the repeat
				// stack, so every new sheet begins with it.
				writeSection(report.getPageHeader(), table);
				writeSection(report.getReportHeader(), table);
				initRepeatSection();
				addRepeatSection(report.getPageHeader(), table);
				
				// One collector is threaded through all tables so rows can stay pending across
				// table boundaries; whatever is still pending after the last table is written
				// before the report footer.
				MergedExcelRows mergedRows = new MergedExcelRows(this);
				for (int i = 0; i < vec.size(); i++) {
					table = vec.elementAt(i);
					mergedRows = writeReportTable(table, mergedRows);
				}
				if (mergedRows != null && mergedRows.getMergedRows() > 0) {
					mergedRows.writeRows(table, false);
					mergedRows.writeSupplementSections();
				}
				writeSection(report.getReportFooter(), table);
				writeSection(report.getPageFooter(), table);
			} else {
				// When report initialisation failed, an error section sized to the page is written
				// instead of any content.
				writeSection(ReportUI.createErrorSection(report.getActualPageWidth(), report.getActualPageHeight(),
						report.getInitializeReportError()), table);
			}

			if (outstream != null) {
				wb.write(outstream);
			}
		} catch (Exception ex) {
			// Temporary files of a streaming workbook are released on failure as well, before the
			// error is rethrown with the cause's text.
			if (wb instanceof SXSSFWorkbook) {
				((SXSSFWorkbook) wb).dispose();
			}
			LOGGER.log(Level.FINE, "Failed to export to Excel", ex);
			throw new Exception("Failed to export to Excel format.\n"
					+ ex.toString());
		}

		// After the first full export that writes cells, the dual-colour row state in resizeTable
		// is no longer recalculated.
		if (!checkTotalPageNumber) {
			calculated = true;
		}
		// Called after write, since the streaming workbook needs its temporary data until it has
		// been written.
		if (wb instanceof SXSSFWorkbook) {
			((SXSSFWorkbook)wb).dispose();
		}
		return true;
	}

	/**
	 * Call if the table needs to be formatted for conditional formatting
	 * @throws Exception general exception
	 */
	protected void formatTable() throws Exception {
		if (!skipFormatTable)
			report.formatTable();
	}

	/**
	 Initialize
	 */
	private void init() {
		// Resets the per-pass page and tree state and rebuilds the column grid; exportExcel calls
		// it between passes and exportExcelHelper calls it at the start of each pass.
		currentPageNumber = 1;
		currentPage = 1;
		treeCopy = "";
		treeStructure = new Vector<Integer>();
		savedStartPage = 1;

		isWriteRepeatSection = false;
		rownum = 0;
		isWriteRepeatSection = false;
		newSheetOption = 0;
		Vector<Double> xPoss = new Vector<Double>();
		
		//optimize column position calculation
		tableDataOnly = true;
		getXPos(report, xPoss, 0, -1);
		tableDataOnly = false;
		getXPos(report, xPoss, 0, -1);
		ReportTable table = null;
		Vector<ReportTable> vec = report.getReportTables();
		if (vec.size() > 0) {
			table = vec.elementAt(0);
		}
		// Edges closer than the grouping interval merge into one column boundary, and the list
		// always starts at 0.
		xPoss = groupPositions(xPoss);
		xPositions = new double[xPoss.size()];
		for (int i = 0; i < xPoss.size(); i++) {
			xPositions[i] = xPoss.elementAt(i).doubleValue();
		}
		setCurrentSheetPosition();
		// Without a table with visible columns, columnPositionMapping keeps its old value.
		if (table == null) {
			return;
		}
		if (table.getVisibleColumnCount() == 0) {
			return;
		}
		// Sized by all columns of the first table, including hidden ones, so column indexes map
		// directly.
		columnPositionMapping = new FormulaRange[table.getColumnCount()];
		for (int i = 0; i < columnPositionMapping.length; i++) {
			columnPositionMapping[i] = new FormulaRange();
		}
	}

	private void setCurrentSheetPosition() {
		// Sheet column i - 1 takes the gap between boundaries i - 1 and i, capped at 65280 (255 *
		// 256, POI's largest column width); a 0.5 inch gap gives round(0.5 * 3510 / 256 - 1) = 6,
		// so 1536.
		for (int i = 1; i < xPositions.length; i++) {
			sheet.setColumnWidth(
				i - 1,
				Math.min(65280,
					(int)
						Math.round(
							(xPositions[i] - xPositions[i - 1])
								* ColWidthConverter
								/ 256
								- 1)
						* 256));
		}
	}

	/**
	 Passes a section to the sheet and writes it out.
	 @param section The report section to be written
	 @param tbl report table to which this section belongs, null if reportsection.
	 @throws Exception general exception
	 @return the rows still pending after the section was written
	 */
	protected MergedExcelRows writeSection(ReportSection section, ReportTable tbl) throws Exception {
		return writeSection(section, tbl, null);
	}
	
	/**
	 Passes a section to the sheet and writes it out.
	 @param section The report section to be written
	 @param tbl report table to which this section belongs, null if reportsection.
	 @param mergedRows	The current pending rows; the section 'section' should be merged 
	 	with these rows if possible
	 @throws Exception general exception
	 @return the rows still pending after the section was written
	 */
	protected MergedExcelRows writeSection(ReportSection section, ReportTable tbl, MergedExcelRows mergedRows) throws Exception {
		// The title is adjusted once, on the first section written by this exporter.
		if (titleAdjusted == false) {
			if (reportUI == null) {
				reportUI = new ReportUI(report, IOUtil.getOffScreenGraphics(), false);
			}
			titleAdjusted = reportUI.adjustReportTitle(reportUI.getReportGraphics(), report.getReportHeader());
		}
		Color bgColor = null;
		boolean printOnNewPage = false;
		boolean visible = false;
		boolean resetPageNumber = false;
		// A script may change the background, new-page, visibility and page-reset flags; the old
		// values are saved here and restored after the section and its children are written, so
		// script changes do not carry over to the next write.
		if (section.getScriptObj() != null) {
			bgColor = section.getBgColor();
			printOnNewPage = section.isPrintOnNewPage();
			visible = section.isVisible();
			resetPageNumber = section.isResetPageNumber();
			section.getScriptObj().applyScript(tbl, 1, 1, 1, 1, report, section);
		}
		mergedRows = writeSectionHelper(section, tbl, mergedRows);
		// Child sections follow their parent in order, and each receives the pending rows left by
		// the one before.
		for (int i = 0; i < section.getSectionCount(); i++) {
			mergedRows = writeSection(section.getSection(i), tbl, mergedRows);
		}
		if (section.getScriptObj() != null) {
			section.setBgColor(bgColor);
			section.setPrintOnNewPage(printOnNewPage);
			section.setVisible(visible);
			section.setResetPageNumber(resetPageNumber);
		}
		return mergedRows;
	}
	/**
	 * Replays the registered repeat sections in order at the top of a new sheet. It stops at the
	 * section that caused the break, or at its parent if that section is a direct child, because
	 * the caller writes that section itself right after pageBreak.
	 */
	protected void writeRepeatSection(ReportSection section) throws Exception {
		isWriteRepeatSection = true;
		if (sectionList != null) {
			for (int i = 0; i < sectionList.size(); i++) {
				ReportSection drawingSection = sectionList.elementAt(i);
				if (drawingSection == section) {
					isWriteRepeatSection = false;
					return;
				}
				for (int j = 0; j < drawingSection.getSectionCount(); j++) {
					if (drawingSection.getSection(j) == section) {
						isWriteRepeatSection = false;
						return;
					}
				}
				writeSection(drawingSection, tableList.elementAt(i));
			}
		}
		isWriteRepeatSection = false;
	}

	/**
	 * Must be called before addRepeatSection; exportExcelHelper calls it after the page header and
	 * report header are written.
	 */
	protected void initRepeatSection() {
		sectionList = new Vector<ReportSection>();
		tableList = new Vector<ReportTable>();
	}

	protected void addRepeatSection(ReportSection section, ReportTable tbl) {
		sectionList.addElement(section);
		tableList.addElement(tbl);
	}

	/**
	 * Pops the most recent entry; writeReportTable pushes a repeating header before its body and
	 * pops it after its footer, so entries are removed in reverse order.
	 */
	protected void removeRepeatSection() {
		sectionList.removeElementAt(sectionList.size() - 1);
		tableList.removeElementAt(tableList.size() - 1);
	}
	
	/**
	 * True when every tree index is 0, including at report level; [0, 0] is first, while [0, 1]
	 * and [1, 0] are not.
	 */
	private boolean isFirstValue() {
		int[] intArray = QbUtil.convertVectorToIntArray(treeStructure);
		for (int element : intArray) {
			if (element != 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds a key such as "Tree_1_0_2" from treeStructure [1, 0, 2]; returns null at report
	 * level.
	 */
	protected String getTreeStringKey() {
		if (treeStructure != null && treeStructure.size() > 0) {
			String str = "Tree_";
			int size = treeStructure.size();
			for (int i = 0; i < size - 1; i++) {
				str += treeStructure.elementAt(i) + "_";
			}
			str += treeStructure.elementAt(size - 1);
			return str;
		}
		return null;
	}

	/**
	 * Index of the innermost subtable, or 0 at report level.
	 */
	protected int getCurrentSectionID() {
		if (treeStructure != null && treeStructure.size() > 0) {
			int lastID = treeStructure.size();
			return treeStructure.elementAt(lastID - 1).intValue();
		}
		return 0;
	}
	
	/**
	 * Only sections flagged as new Excel sheet can break. An ID containing "RPT_FTR" always
	 * breaks. When exactly one row-break header is flagged, the break happens unless all tree
	 * indices are 0; otherwise it happens unless the innermost index is 0. For example [1, 0]
	 * breaks when newSheetOption is 1 but not when it is 2.
	 */
	private boolean printOnNewPage(ReportSection section)
	{
		if (section.isNewExcelSheet()) {
			if (section.getID().contains("RPT_FTR")) {
				return true;
			}
			if (newSheetOption == 1) {
				if (isFirstValue()) {
					return false;
				} else {
					return true;
				}
			}
			else {
				return getCurrentSectionID() != 0;
			}
		}
		return false;
	}

	protected int getPage() {
		return currentPageNumber;
	}

	protected int getTotalPageNumber() {
		return totalPageNumber;
	}

	private void pageBreak(ReportSection section) throws Exception {
		// The page footer closes the current sheet, with the last table as context, before the
		// counters move on.
		writeSection(report.getPageFooter(), fTable);
		currentPageNumber++;
		currentPage++;
		// A page-reset section restarts the in-section page count and records its absolute start
		// page for the lookup table.
		if (section != null && section.isResetPageNumber()) {
			currentPage = 1;
			savedStartPage = currentPageNumber;
		}
		// Column widths are set again on the new sheet and rows start from 0, and the repeat
		// sections are written before the section that caused the break.
		sheet = wb.createSheet("Sheet" + sheetCt++);
		patriarch = null;
		setCurrentSheetPosition();
		rownum = 0;
		writeRepeatSection(section);
	}

	/**
	 * Runs once, after the counting pass, and consumes sectionTotalPages and sectionStartPage.
	 * Entries that share a start page first take the later entry's total; then each absolute page
	 * is mapped to its position and total inside its section.
	 */
	protected void populatePageLookupTable() {
		//get rid of duplicates entries by replacing totalpages by last page
		if (sectionTotalPages == null
			|| sectionStartPage == null
			|| sectionTotalPages.size() != sectionStartPage.size()) {
			return;
		}
		if (sectionTotalPages.size() == 0) {
			return;
		}
		int count = sectionTotalPages.size();
		int lastSectionTotalPages = sectionTotalPages.elementAt(count - 1).intValue();
		int lastSectionStartPage = sectionStartPage.elementAt(count - 1).intValue();
		// Walking backwards, each entry whose start page equals the following entry's start page
		// takes that entry's total. For example starts [1, 1, 4] with totals [2, 3, 1] become
		// totals [3, 3, 1].
		for (int i = count - 2; i >= 0; i--) {
			int nextSectionStartPage = sectionStartPage.elementAt(i).intValue();
			if (nextSectionStartPage == lastSectionStartPage) {
				sectionTotalPages.setElementAt(lastSectionTotalPages, i);
			}
			lastSectionTotalPages = sectionTotalPages.elementAt(i).intValue();
			lastSectionStartPage = sectionStartPage.elementAt(i).intValue();
		}
		pageLookup = new Hashtable<Integer, int[]>();
		int nextStartPage = sectionStartPage.elementAt(0).intValue();
		int nextTotalPages = sectionTotalPages.elementAt(0).intValue();
		// Pages before the next section start map to themselves. At a start page the section's
		// pages map to {1..total, total}. For example with 5 pages, start [2] and total [3], page
		// 1 maps to {1, 1} and pages 2 to 4 map to {1, 3}, {2, 3}, {3, 3}.
		for (int i = 1; i <= totalPageNumber; i++) {
			if (i < nextStartPage) {
				pageLookup.put(
					Integer.valueOf(i),
					new int[] { i, i });
			}
			else if (i == nextStartPage) {
				nextTotalPages = sectionTotalPages.remove(0).intValue();
				nextStartPage = sectionStartPage.remove(0).intValue();
				boolean flag = false;
				for (int j = 1; j <= nextTotalPages; j++, i++) {
					pageLookup.put(
						Integer.valueOf(i),
						new int[] { j, nextTotalPages });
					flag = true;
				}
				if (sectionTotalPages.size() > 0) {
					nextTotalPages = sectionTotalPages.elementAt(0).intValue();
					nextStartPage = sectionStartPage.elementAt(0).intValue();
				}
				if (flag) {
					// Undoes the inner loop's last step so the outer loop's own step lands on the
					// first page after the section.
					i--;
				}
			}
		}
	}

	/**
	 Passes a section to the sheet and writes it out.
	 
	 @param section The report section to be written
	 @param tbl report table to which this section belongs, null if reportsection.
	 @param mergedRows	The current pending rows; the section 'section' should be merged 
	 	with these rows if possible
	 @throws Exception general exception
	 @return the rows still pending after the section was written
	 */
	protected MergedExcelRows writeSectionHelper(ReportSection section, ReportTable tbl
			, MergedExcelRows mergedRows) throws Exception {
		// Three outcomes: a new collector when pending rows were written out, the same collector
		// when rows stay pending, or null when the section was written as its own grid.
		if (section == null) {
			return mergedRows;
		}

		if (section.isVisible() == true) {

			// The tracking collections are created on first use; treeCopy remembers where the
			// reset happened, so addSectionTotalPagesTableEntry records totals only for that tree
			// position.
			if (section.isResetPageNumber()) {
				resetPageNumber = true;
				treeCopy = getTreeStringKey();
				if (sectionTotalPagesTable == null) {
					sectionTotalPagesTable = new Hashtable<String, Integer>();
				}
				if (sectionTotalPages == null) {
					sectionTotalPages = new Vector<Integer>();
				}
				if (sectionStartPage == null) {
					sectionStartPage = new Vector<Integer>();
				}
			}
			// A break happens only after something drawable was exported, so a new-sheet section
			// at the very start does not leave an empty first sheet; breaks never happen while
			// repeat sections are replayed.
			if (hadDrawableData && !isWriteRepeatSection && printOnNewPage(section)) {
				pageBreak(section);
			}

			// A section with nothing to draw adds no rows, but it may still have caused the page
			// break above.
			if (section.hasNoDrawableData()) {
				return mergedRows;
			} else {
				hadDrawableData = true;
			}
			// In the counting pass nothing more is needed once the page break has been taken.
			if (checkTotalPageNumber) {
				return mergedRows;
			}

			ReportSection orgSection = section;
			section = resizeSection(reportGraphics, section, tbl);
			// Only when resizeSection returned the original object is the section passed through
			// copySectionForSecuredInvisibleCols.
			if (orgSection == section)
				section =
				ReportUI.copySectionForSecuredInvisibleCols(
					section,
					tbl,
					report.getPreviewSecurityLevel());
			ReportCell[] cells = section.sortCell(2, false);

			cells = (ReportCell[]) ReportUI.takeAwaySecuredInvisibleCols(cells, tbl, report.getPreviewSecurityLevel(), report.getReportType());
			
			// Sized again after the security step, because that step may have returned a different
			// section.
			section = resizeSection(reportGraphics, section, tbl);
			
			// With nothing pending the section gets its own grid. Its row boundaries are the tops
			// and bottoms of all text and image cells plus the section height, with nearby ones
			// merged. For example cells at 0-0.2 and 0.25-0.5 in a 0.5 inch section give [0, 0.2,
			// 0.25, 0.5], which groups into [0, 0.225, 0.5], so two sheet rows.
			if (mergedRows == null) {
				Vector<Cell> addableCells = new Vector<Cell>();
				Vector<Double> yPos = new Vector<Double>();
				cells = section.getCells();
				ReportCell[] textCells = getTextAndImageCells(cells);
				for (ReportCell textCell : textCells) {
					Cell cell = createCell(textCell, cells, tbl, report);
					if (cell != null) {
						double y = getYPos(cell.element, false);
						insertXPos(y, yPos);
						y = getYPos(cell.element, true);
						insertXPos(y, yPos);
						addableCells.addElement(cell);
					}
				}
				insertXPos(section.getHeight(), yPos);
				yPos = groupPositionHelper(yPos, ROW_MINIMUM_HEIGHT);
				double[] yPoss = new double[yPos.size()];
				for (int i = 0; i < yPos.size(); i++) {
					yPoss[i] = yPos.elementAt(i).doubleValue();
				}
				MatrixGriddedSection gridSection = 
					new MatrixGriddedSection(this, tbl, section, rownum, xPositions, yPoss);
				for (int i = 0; i < addableCells.size(); i++) {
					Cell cell = addableCells.elementAt(i);
					gridSection.add(cell);
				}
				// Lines and grids are formatted with the current page numbers and are added only
				// if they are still visible afterwards.
				for (ReportCell cell : cells) {
					if (cell instanceof ReportLine) {
						ReportLine newCell = (ReportLine)tbl.formatCell(cell, getPage(), 1, getTotalPageNumber(), 1, report);
						if (newCell.isVisible())
							gridSection.addReportLine(newCell, 0, 0);
					} else if (cell instanceof ReportGrid) {
						ReportGrid newCell = (ReportGrid)tbl.formatCell(cell, getPage(), 1, getTotalPageNumber(), 1, report);
						if (newCell.isVisible())
							gridSection.addReportGrid(newCell, 0, 0);
					}
				}
				// Each subreport is rendered into its own grid and merged into this one; a failing
				// subreport is logged and skipped, so the rest of the section is still exported.
				for (ReportCell cell : cells) {
					if (cell instanceof SubReportObject) {
						try {
							cell = tbl.formatCell(cell, 1, 1, 1, 1, report);
							MatrixGriddedSection subGS = 
								writeSubReport((SubReportObject)cell, tbl);
							if (subGS != null) {
								gridSection.merge(subGS);
							}
						} catch (Exception ex) {
							LOGGER.log(Level.WARNING, "Failed to export sub-report", ex);
						}
					}
				}
				
				// Either goes to the sheet at rownum or, when a report width is set, to
				// globalGriddedSection.
				exportGriddedSection(gridSection); // add to globalGriddedSection or export to sheet
			} else { // if mergedRows != null
				// With rows pending, this section's cells are stacked below them by offsetting
				// every y by the height already collected.
				cells = section.getCells();
				ReportCell[] textCells = getTextAndImageCells(cells);
				for (ReportCell textCell : textCells) {
					Cell cell = createCell(textCell, cells, tbl, report);
					if (cell != null) {
						// Both top and bottom are offset by the merged height, so the bottom y
						// is checked against an offset section bottom.
						double y = getYPos(cell.element, false) + mergedRows.getMergedRowHeight();
						insertXPos(y, mergedRows.getYPos());
						y = getYPos(cell.element, true) + mergedRows.getMergedRowHeight();
						insertXPos(y, mergedRows.getYPos());
						AddableCell addableCell = new AddableCell(cell);
						addableCell.setStartY(mergedRows.getMergedRowHeight());
						// A cell is out of bounds when its bottom passes the section bottom by at
						// least ROW_MINIMUM_HEIGHT. For example with merged height 1.0 and section
						// height 0.3, a cell bottom at 0.5 gives 1.5 >= 1.4.
						addableCell.setOutOfBounds(
								y >= section.getHeight() 
								+ mergedRows.getMergedRowHeight() 
								+ ROW_MINIMUM_HEIGHT);
						mergedRows.addAddableCell(addableCell);
					}
				}
				// If any collected row edge reaches below this section, the rows stay pending so
				// the tall cell can span into the sections that follow.
				boolean outOfSectionCell = false;
				insertXPos(section.getHeight() + mergedRows.getMergedRowHeight(), 
						mergedRows.getYPos());
				for (Double yVal : mergedRows.getYPos()) {
					if (yVal >= section.getHeight() 
							+ mergedRows.getMergedRowHeight() 
							+ ROW_MINIMUM_HEIGHT) {
						outOfSectionCell = true;
					}
				}
				// merge SubReportObject, ReportLine and ReportGrid
				for (ReportCell cell : cells) {
					// Visible subreports become supplement grids, to be written after the pending
					// rows.
					if (cell instanceof SubReportObject) {
						ReportCell srCell = tbl.formatCell(cell, 
								getPage(), 1, getTotalPageNumber(), 1, report);
						if (srCell.isVisible()) {
							try {
								MatrixGriddedSection subGS = 
									writeSubReport((SubReportObject)srCell, tbl);
								if (subGS != null) {
									mergedRows.getSupplementGriddedSections().addElement(subGS);
								}
							} catch (Exception ex) {
								LOGGER.log(Level.WARNING, "Failed to export sub-report", ex);
							}
						}
					} else if (cell instanceof ReportLine) {
						ReportLine newCell = (ReportLine)tbl.formatCell(cell, 
								getPage(), 1, getTotalPageNumber(), 1, report);
						mergedRows.addReportGridOrLine(newCell);
					} else if (cell instanceof ReportGrid) {
						ReportGrid newCell = (ReportGrid)tbl.formatCell(cell, 
								getPage(), 1, getTotalPageNumber(), 1, report);
						mergedRows.addReportGridOrLine(newCell);
					}
				}
				// The section height is added so the next section's cells start below this one.
				mergedRows.incMergedRows();
				mergedRows.setMergedRowHeight(mergedRows.getMergedRowHeight()
						+ section.getHeight());
				if (outOfSectionCell) {
					return mergedRows;
				}
				mergedRows.writeRows(tbl, false);
				mergedRows.resetRowData();
				
				// When no rows remain pending, the supplement grids are written and a fresh
				// collector is started.
				if (mergedRows.getMergedRows() == 0) {
					mergedRows.writeSupplementSections();
					mergedRows = new MergedExcelRows(this);
				}
			}	// end of else
		}// if (section.isVisible() == true)
		return mergedRows;
	}

	/**
	 @throws Exception general exception
	 */
	protected MergedExcelRows writeReportTable(ReportTable table, MergedExcelRows mergedRows) throws Exception {
		// Records how many points each column range holds before this table. Afterwards each range
		// is bounded to the points added while this table and its subtables were written; -1 marks
		// a missing range.
		int[] beginPos = null;
		if (columnPositionMapping != null) {
			beginPos = new int[columnPositionMapping.length];
			for (int i = 0; i < columnPositionMapping.length; i++) {
				if (columnPositionMapping[i] != null) {
					beginPos[i] = columnPositionMapping[i].getSize();
				} else {
					beginPos[i] = -1;
				}
			}
		}
		
		// #1 -- rows before this header
		if (mergedRows != null 
				&& mergedRows.getMergedRows() > 0 
				&& table.getHeader() != null 
				&& table.getHeader().isVisible()
				&&  isSectionVisible(table, table.getHeader())){
			mergedRows.writeRows(table, true);
			mergedRows.writeSupplementSections();
			mergedRows = new MergedExcelRows(this);
		}
		
		// #2 -- header section
		mergedRows = writeSection(table.getHeader(), table, mergedRows);
		// A repeating header is registered after it is written the first time, so later sheets
		// start with it; it is removed after this table's footer.
		if (table.getHeader().isRepeatOnEveryPage()) {
			addRepeatSection(table.getHeader(), table);
		}
		if (treeStructure == null) {
			treeStructure = new Vector<Integer>();
		}
		
		// #3 -- sub tables and cells
		if (table instanceof ReportTreeTable) {
			// Each non-aggregation subtable is written recursively with its index pushed on
			// treeStructure, and the recursive call pops it at its end. For aggregation subtables
			// the index is popped right away. indexArray, when present, gives the order in which
			// subtables are written.
			ReportTreeTable sTbl = (ReportTreeTable) table;
			for (int i = 0; i < sTbl.countSubTable(); i++) {
				treeStructure.addElement(i);
				int idx = sTbl.indexArray == null ? i : sTbl.indexArray[i];
				if (!sTbl.getSubTable(idx).isAggregationTable()) {
					mergedRows = writeReportTable(sTbl.getSubTable(idx)
							, mergedRows);
				} else {
					treeStructure.removeElementAt(treeStructure.size() - 1);
				}
			}
		} else { // report table
			mergedRows = writeCells(table, mergedRows);
		}
		
		if (columnPositionMapping != null) {
			for (int i = 0; i < columnPositionMapping.length; i++) {
				if (columnPositionMapping[i] != null) {
					columnPositionMapping[i].setStartIndex(beginPos[i]);
					columnPositionMapping[i].setEndIndex(columnPositionMapping[i].getSize());
				}
			}
		}
		// writeCells returns null during the counting pass, so a collector is made here for the
		// footer logic.
		if (mergedRows == null) {
			mergedRows = new MergedExcelRows(this);
		}
		
		// #4 -- rows before footer
		if (mergedRows.getMergedRows() > 0 
				&& table.getFooter() != null
				&& table.getFooter().isVisible()
				&&  isSectionVisible(table, table.getFooter())) {
			mergedRows.writeRows(table, true);
			mergedRows.writeSupplementSections();
			mergedRows = new MergedExcelRows(this);
		}
		
		// #5 -- footer
		mergedRows = writeSection(table.getFooter(), table, mergedRows);
		// Called both before and after the tree index is popped, so a total is recorded whether
		// the reset was keyed to this table's path or to its parent's.
		addSectionTotalPagesTableEntry();
		// At depth one or less the path is cleared, leaving the report level.
		if (treeStructure.size() > 1) {
			treeStructure.removeElementAt(treeStructure.size() - 1);
		} else {
			// remove all since we are back to report level
			treeStructure.removeAllElements();
		}
		addSectionTotalPagesTableEntry();
		if (table.getHeader().isRepeatOnEveryPage()) {
			removeRepeatSection();
		}
		return mergedRows;
	}
	
	/**
	 * True when at least one cell of the section is left after secured invisible columns are
	 * removed.
	 */
	private boolean isSectionVisible(ReportTable tbl, ReportSection section) {
		ReportCell[] cells = section.sortCell(2, false);
		cells = (ReportCell[]) ReportUI.takeAwaySecuredInvisibleCols(cells, tbl, report.getPreviewSecurityLevel(),report.getReportType());
		return cells.length > 0;
	}

	/**
	 * Works only in the counting pass, and only at the tree position that last reset page numbers.
	 * It pushes the pages counted so far and the start page; a repeated key first drops the last
	 * pushed pair, so the newest count replaces it.
	 */
	protected void addSectionTotalPagesTableEntry() {
		if (sectionTotalPagesTable != null
			&& getTreeStringKey() != null
			&& getTreeStringKey().equals(treeCopy)
			&& populateTable) {
			if (sectionTotalPagesTable.containsKey(getTreeStringKey())) {
				sectionTotalPages.removeElementAt(sectionTotalPages.size() - 1);
				sectionStartPage.removeElementAt(sectionStartPage.size() - 1);
			}
			sectionTotalPagesTable.put(getTreeStringKey(), Integer.valueOf(currentPage));
			sectionTotalPages.addElement(Integer.valueOf(currentPage));
			sectionStartPage.addElement(Integer.valueOf(savedStartPage));
		}
	}
	
	/**
	 * Write cells with given input values. 
	 * @param tbl
	 * @param mergedRows
	 * @return
	 * @throws Exception
	 */
	protected MergedExcelRows writeCells(ReportTable tbl, MergedExcelRows mergedRows)
			throws Exception {
		// The counting pass never writes rows; the caller replaces the null with a new collector.
		if (checkTotalPageNumber) {
			return null;
		}

		Color bgColor = null;
		boolean printOnNewPage = false;
		boolean visible = false;
		// Script-driven changes to the table are saved and undone at the end, or right away when
		// the script hides the table.
		if (tbl.getScriptObj() != null) {
			bgColor = tbl.getBgColor();
			printOnNewPage = tbl.isPrintOnNewPage();
			visible = tbl.isVisible();
			tbl.getScriptObj().applyScript(tbl, 1, 1, 1, 1, report, tbl);
		}
		
		if (!tbl.isVisible()) {
			if (tbl.getScriptObj() != null) {
				tbl.setBgColor(bgColor);
				tbl.setPrintOnNewPage(printOnNewPage);
				tbl.setVisible(visible);
			}
			return mergedRows;
		}
		
		if (mergedRows == null) {
			mergedRows = new MergedExcelRows(this);
		}
		
		int nRow = tbl.getRowCount();
		ReportImage[] images = tbl.getImage();
		ReportRTFObject[] rtfObjects = tbl.getSortedRTFObjects();
		SubReportObject[] subReports = tbl.getSortedSubReports();
		ReportSection masterSection = tbl.getMasterSection();

		// The master section is gridded separately only if it fits inside the report width, and
		// queued only if it also fits the remaining height.
		if (!hasNoData(masterSection)) { // branch #1
			if (reportWidth < 0
				|| masterSection.getX() + masterSection.getWidth()
					<= reportWidth + PRECISION) {
				MatrixGriddedSection masterGriddedSection =
					writeMasterSection(masterSection, tbl);
				if (reportHeight < 0
					|| globalGriddedSection.getTotalHeight()
						+ masterGriddedSection.getTotalHeight()
						<= reportHeight) {
					mergedRows.getSupplementGriddedSections().addElement(masterGriddedSection);
				}
			}
		}
		// Each RTF object gets a small grid whose rows run from 0 to its top and from its top to
		// its bottom.
		for (ReportRTFObject rtfObject : rtfObjects) {
			Cell cell = createCell(rtfObject, null, tbl, report);
			if (cell != null) {
				double[] yPos = new double[3];
				yPos[0] = 0;
				yPos[1] = cell.element.getY();
				yPos[2] = cell.element.getY() + cell.element.getHeight();
				MatrixGriddedSection subGS =
					new MatrixGriddedSection(this, tbl, null, rownum, xPositions, yPos);
				subGS.add(cell);
				if (reportHeight < 0
					|| globalGriddedSection.getTotalHeight()
						+ subGS.getTotalHeight()
						<= reportHeight) {
					mergedRows.getSupplementGriddedSections().addElement(subGS);
				}
			}
		}
		// Each image gets a one-row grid spanning its own height.
		for (ReportImage image:images) {
			Cell cell = createCell(image, null, tbl, report);
			if (cell != null) {
				double[] yPos = new double[2];
				yPos[0] = cell.element.getY();
				yPos[1] = cell.element.getY() + cell.element.getHeight();
				MatrixGriddedSection subGS =
					new MatrixGriddedSection(this, tbl, null, rownum, xPositions, yPos);
				subGS.add(cell);
				if (reportHeight < 0
					|| globalGriddedSection.getTotalHeight()
						+ subGS.getTotalHeight()
						<= reportHeight) {
					mergedRows.getSupplementGriddedSections().addElement(subGS);
				}
			}
		}
		// Subreports hidden after formatting are skipped; the others are queued when their grid
		// fits the remaining height.
		for (SubReportObject subReport : subReports) {
			ReportCell subreportCell = tbl.formatCell(subReport, getPage(), 1, getTotalPageNumber(), 1, report);
			if (subreportCell != null && subreportCell.isVisible()) {
				MatrixGriddedSection subGS = writeSubReport(subReport, tbl);
				if (subGS != null
					&& (reportHeight < 0
						|| globalGriddedSection.getTotalHeight()
							+ subGS.getTotalHeight()
							<= reportHeight)) {
					mergedRows.getSupplementGriddedSections().addElement(subGS);
				}
			}
		}
		
		// Once supplementary grids exist, column FormulaRange tracking is switched off for the
		// rest of the pass.
		if (mergedRows.getSupplementGriddedSections().size() > 0) {
			columnPositionMapping = null;
		}

		ReportTable orgTable = tbl;
		rows = orgTable.getFormattedRows();
		// i is the display position and ii the data row from indexArray; resizeTable may return a
		// resized copy of the table for that row.
		for (int i = 0; i < nRow; i++) {
			int ii = i;
			if (tbl.indexArray != null) {
				ii = tbl.indexArray[i];
			}
			tbl = resizeTable(reportGraphics, orgTable, ii);
			if (tbl
				== orgTable) {
				tbl = ReportUI.copySectionForSecuredInvisibleCols(tbl, report.getPreviewSecurityLevel());
			}
			ReportColumn[] columns = tbl.getSortedVisibleColumns();
			columns = (ReportColumn[]) ReportUI.takeAwaySecuredInvisibleCols(columns, report.getPreviewSecurityLevel(), report.getReportType());
			// A row is laid out when it has extra row elements or visible elements, and the first
			// row always is.
			if (rowElements != null || tbl.hasVisibleElements() || i <= 0) {
				int rowElementCount = 0;
				if (rowElements != null) {
					rowElementCount = rowElements.size();
				}
				// Visible, non-secured columns come first, followed by any extra row elements.
				ReportElement[] elements = new ReportElement[columns.length + rowElementCount];
				for (int j = 0; j < columns.length; j++) {
					elements[j] = columns[j];
				}
				if (rowElements != null) {
					for (int j = 0; j < rowElements.size(); j++) {
						elements[j + columns.length] = rowElements.elementAt(j);
					}
				}
				boolean outOfSectionCell = false;
				double tblH = tbl.getHeight();
				for (ReportElement element:elements) {
					Cell cell = null;
					if (element instanceof ReportColumn) { // column cells
						cell =
							createCell(
								(ReportColumn) element,
								ii,
								i, 
								tbl,
								report);
						if (cell != null) {
							cell.columnIndex = tbl.getColumnIndex((ReportColumn) element);
						}
					} else if (element instanceof ReportCell) {
						cell = createCell((ReportCell) element, null, tbl, report);
					}
					// As with sections, each cell's edges are offset by the height of the rows
					// already pending.
					if (cell != null && cell.element.isVisible()) {
						double y = getYPos(cell.element, false) + mergedRows.getMergedRowHeight();
						insertXPos(y, mergedRows.getYPos());
						y = getYPos(cell.element, true) + mergedRows.getMergedRowHeight();						
						insertXPos(y, mergedRows.getYPos());
						AddableCell addableCell = new AddableCell(cell);
						addableCell.setStartY(mergedRows.getMergedRowHeight());
						addableCell.setOutOfBounds(y >= tblH + mergedRows.getMergedRowHeight() + ROW_MINIMUM_HEIGHT);
						mergedRows.addAddableCell(addableCell);
					}
				}
				// The row's bottom edge is added only when the row produced cells.
				if (mergedRows.getAddableCells().size() > 0) {
					insertXPos(tblH + mergedRows.getMergedRowHeight(), mergedRows.getYPos());
				}
				for (Double yVal : mergedRows.getYPos()) {
					if (yVal >=  tblH + mergedRows.getMergedRowHeight() + ROW_MINIMUM_HEIGHT) {
						outOfSectionCell = true;
					}
				}
				// Add the table's lines and grids to mergedRows.
				ReportImage[] rptImages = tbl.getImage();
				// Lines and grids are formatted for this data row and kept with the pending rows.
				for (ReportImage img : rptImages) {
					if (img instanceof ReportLine || img instanceof ReportGrid) {
						ReportImage newImg = (ReportImage) tbl.formatCell(img, ii, getPage(), 1, getTotalPageNumber(), 1, report, false);
						mergedRows.addReportGridOrLine(newImg);
					}
				}

				mergedRows.incMergedRows();
				mergedRows.setMergedRowHeight(
						mergedRows.getMergedRowHeight() + tblH);
				// Rows with an overflowing cell stay pending until a later row closes the span.
				if (!outOfSectionCell) {
					mergedRows.writeRows(tbl, false);
					mergedRows.resetRowData();
				}
			}
		}
		if (mergedRows.getMergedRows() == 0) {
			mergedRows.writeSupplementSections();
			mergedRows = new MergedExcelRows(this);
		}
		if (orgTable.getScriptObj() != null) {
			orgTable.setBgColor(bgColor);
			orgTable.setPrintOnNewPage(printOnNewPage);
			orgTable.setVisible(visible);
		}
		return mergedRows;
	}
	
	private boolean hasNoData(ReportSection section)
	{
		return section == null || section.hasNoDrawableData();
	}

	/**
	 * rownum is advanced first so the next section starts below this one. With a width limit the
	 * section is appended to the global grid, and going past the height limit throws instead of
	 * breaking the page.
	 */
	protected void exportGriddedSection(MatrixGriddedSection section) throws Exception {
		rownum += section.getRowCount();
		if (reportWidth >= 0) {
			if (reportHeight >= 0
				&& globalGriddedSection.getTotalHeight()
					+ section.getTotalHeight()
					> reportHeight) {
				throw new Exception(
					"No page break for subreport.");
			}
			globalGriddedSection.append(section);
		} else { 
			section.export(sheet);
		}
	}
	
	/**
	 * Leaves out images and subreports; writeMasterSection adds those separately.
	 */
	protected ReportCell[] getTextCells(ReportCell[] cells) {
		Vector<ReportCell> textCells = new Vector<ReportCell>();
		for (int i = 0; i < cells.length; i++) {
			if (! (cells[i] instanceof ReportImage) && !(cells[i] instanceof SubReportObject)) {
				textCells.addElement(cells[i]);
			}
		}
		ReportCell[] tmp = new ReportCell[textCells.size()];
		for (int i = 0; i < textCells.size(); i++) {
			tmp[i] = textCells.elementAt(i);
		}
		return tmp;
	}
	
	/**
	 * Leaves out subreports, lines and grids, which the section writers handle on their own.
	 */
	protected ReportCell[] getTextAndImageCells(ReportCell[] cells) {
		Vector<ReportCell> textAndImageCells = new Vector<ReportCell>();
		for (ReportCell cell : cells) {
			if (! (cell instanceof SubReportObject) 
					&& !(cell instanceof ReportLine)
					&& !(cell instanceof ReportGrid)) {
				textAndImageCells.addElement(cell);
			}
		}
		ReportCell[] tmp = new ReportCell[textAndImageCells.size()];
		for (int i = 0; i < textAndImageCells.size(); i++) {
			tmp[i] = textAndImageCells.elementAt(i);
		}
		return tmp;
	}

	/**
	 * Collects edges from headers, the first table and footers in page order. margin shifts a
	 * subreport's edges to its position, and a non-negative width drops cells extending past it.
	 */
	private void getXPos(Report report, Vector<Double> xPoss, double leftMargin, double width) {
		ReportTable table = null;
		Vector<ReportTable> vec = report.getReportTables();
		if (vec.size() > 0) {
			table = vec.elementAt(0);
		}
		getXPos(report.getPageHeader(), xPoss, leftMargin, width, table);
		getXPos(report.getReportHeader(), xPoss, leftMargin, width, table);
		getXPos(table, xPoss, leftMargin, width);
		getXPos(report.getReportFooter(), xPoss, leftMargin, width, table);
		getXPos(report.getPageFooter(), xPoss, leftMargin, width, table);
	}

	private void getXPos(ReportSection section, Vector<Double> xPoss, double margin, double width
			, ReportTable table) {
		if (section == null) {
			return;
		}
		// Hidden or empty sections add no edges themselves, but their child sections are still
		// visited below.
		if (section.isVisible() == false || section.hasNoDrawableData()) {
			// continue to next underlying (subreport, subtable, etc) elements
		} else {
			ReportCell[] cells = section.getCells();
			for (ReportCell cell:cells) {
				if (cell.isVisible() == false 
						|| width >= 0 
							&& cell.getX() + cell.getWidth() > width + PRECISION) {
					continue;
				}
				// The subreport is loaded the same way as in writeSubReport, and its edges are
				// offset by its x and limited to its width. If reloading fails, its first table is
				// hidden, its height becomes 0 and the error is stored on the report.
				if (cell instanceof SubReportObject) {
					try {
						SubReportObject subReport = (SubReportObject) cell;
						Report sreport;
						if (subReport.hasUsableReport()) {
							sreport = subReport.getSubReport().getReportInfo();
							if (sreport.getQueryParams().size() != 0) {
								sreport = subReport.reloadReportWithParameters(sreport, report, table);
							} else if (sreport.dbInfo.getDriverName() != null) {
								sreport = subReport.loadReport(report, table);
							} else {
								try {
									Report temp = ReloadReport.reloadData(new Report(sreport), false);
									if (temp != null) {
										sreport = temp;
									}
								} catch (Exception ex) {
									(sreport.getReportTables().elementAt(0)).setVisible(false);
									subReport.setHeight(0);
									report.setInitializeReportError(LanguageEncoder.getText("Subreport datasource not found!") + "\n" + IOUtil.getStackTrace(ex));
								}
							}
						} else {
							sreport = subReport.loadReport(report, table);
						}
						getXPos(sreport, xPoss, cell.getX() + margin, cell.getWidth());
					} catch (Exception ex) {
						LOGGER.log(Level.FINEST, "Failed to load sub-report", ex);
					}
				} else {
					// By default both edges of every cell become column boundaries. In fit mode,
					// on the second pass only, edges outside the table extent are added, and both
					// edges are added when they match the same existing boundary, so a cell
					// spanning several table columns does not split them.
					if (!Report.Excel_fitCell && !limitExcelCellSplit) {
						double x = getXPos(cell, false);
						insertXPos(x + margin, xPoss);
						x = getXPos(cell, true);
						insertXPos(x + margin, xPoss);
					} else {
						if (!tableDataOnly) {
							double[] temp = new double[xPoss.size()];
							for (int j = 0; j < xPoss.size(); j++) {
								temp[j] = xPoss.elementAt(j).doubleValue();
							}
							// call getMatchIndexHelper 2 times to make sure it is neither left column nor right column
							// both left and right column should be added
							double x = this.getXPos(cell, false);
							if (x + margin < columnMinXPos || x + margin > columnMaxXPos) {
								insertXPos(x + margin, xPoss);
							}
							int leftColumnIndex = getMatchIndexHelper(x, temp);
							double x2 = this.getXPos(cell, true);
							if (x2 + margin < columnMinXPos || x2 + margin > columnMaxXPos) {
								insertXPos(x2 + margin, xPoss);
							}
							int rightColumnIndex = getMatchIndexHelper(x2, temp);
							// add them as soon as they are in same column
							// combination of two different columns can be dropped
							if (leftColumnIndex == rightColumnIndex) {
								insertXPos(x + margin, xPoss);
								insertXPos(x2 + margin, xPoss);
							}
						}
					}
				}
			}
		}
		// A failure in one child section is logged and the others are still visited.
		for (int i = 0; i < section.getSectionCount(); i++) {
			try {
				getXPos(section.getSection(i), xPoss, margin, width, table);
			} catch (Exception ex) {
				LOGGER.finest("Cannot get XPos");
			}
		}
	}

	private void getXPos(ReportTable table, Vector<Double> xPoss, double margin, double width) {
		if (table == null) {
			return;
		}

		// Every visible table element adds both edges and widens the table extent used in fit
		// mode.
		if (table.isVisible() == true) {
			ReportElement[] cells = table.getTableElements();
			for (ReportElement cell:cells) {
				if (cell.isVisible() == false 
						|| width >= 0 
							&& cell.getX() + cell.getWidth() > width + PRECISION) {
					continue;
				}
				if (cell instanceof SubReportObject) {
					try {
						Report sreport = null;
						SubReportObject subReport = (SubReportObject) cell;
						if (subReport.hasUsableReport()) {
							sreport = subReport.getSubReport().getReportInfo();
							if (sreport.getQueryParams().size() != 0) {
								sreport = subReport.reloadReportWithParameters(sreport, report, table);
							} else if (sreport.dbInfo.getDriverName() != null) {
								sreport = subReport.loadReport(report, table);
							} else {
								try {
									Report temp = ReloadReport.reloadData(new Report(sreport), false);
									if (temp != null) {
										sreport = temp;
									}
								} catch (Exception ex) {
									(sreport.getReportTables().elementAt(0)).setVisible(false);
									subReport.setHeight(0);
									report.setInitializeReportError(LanguageEncoder.getText("Subreport datasource not found!") + "\n" + IOUtil.getStackTrace(ex));
								}
							}
						} else {
							sreport = subReport.loadReport(report, table);
						}
						getXPos(sreport, xPoss, cell.getX() + margin, cell.getWidth());
					} catch (Exception ex) {
							LOGGER.log(Level.FINEST, "Cannot get XPos", ex);
					}
				} else {
					double x = getXPos(cell, false);
					insertXPos(x + margin, xPoss);
					if (columnMinXPos == -1 || x + margin < columnMinXPos) {
						columnMinXPos = x + margin;
					}
					if (x + margin > columnMaxXPos) {
						columnMaxXPos = x + margin;
					}
					x = getXPos(cell, true);
					insertXPos(x + margin, xPoss);
					if (columnMinXPos == -1 || x + margin < columnMinXPos) {
						columnMinXPos = x + margin;
					}
					if (x + margin > columnMaxXPos) {
						columnMaxXPos = x + margin;
					}
				}
			}
		}

		// table.getHeader(), table.getFooter(), table.getMasterSection() can contain subreports
		if (table.getMasterSection() != null
			&& (width < 0 || table.getMasterSection().getX() + table.getMasterSection().getWidth() < width)) {
			getXPos(table.getMasterSection(), xPoss, table.getMasterSection().getX() + margin,
					table.getMasterSection().getWidth(), table);
		}
		getXPos(table.getHeader(), xPoss, margin, width, table);
		getXPos(table.getFooter(), xPoss, margin, width, table);
		
		// row-break headers and footers are taken into account as well
		if (table instanceof ReportMultiSectionTable) {
			ReportMultiSectionTable mTable = (ReportMultiSectionTable) table;
			for (int i = 0; i<mTable.countRowBreakHeader(); i++) {
				getXPos(mTable.getRowBreakHeader(i), xPoss, margin, width, table);
			}
			for (int i =0; i<mTable.countRowBreakFooter(); i++) {
				getXPos(mTable.getRowBreakFooter(i), xPoss, margin, width, table);
			}
		}
	}

	private double getXPos(ReportElement elt, boolean withWidth) {
		// Subreports count as position 0 here, since their content is measured separately.
		if (elt instanceof SubReportObject) {
			return 0;
		}
		return withWidth ? elt.getX() + elt.getWidth() : elt.getX();
	}
	
	private double getYPos(ReportElement elt, boolean withHeight) {
		if (elt instanceof SubReportObject) {
			return 0;
		}
		return withHeight ? elt.getY() + elt.getHeight() : elt.getY();
	}

	/**
	 * Keeps the list ascending with no exact duplicates; inserting 1.5 into [0, 1, 2] gives [0, 1,
	 * 1.5, 2].
	 */
	protected void insertXPos(double x, Vector<Double> xPoss) {
		Double d = Double.valueOf(x);
		if (xPoss.contains(d)) {
			return;
		}
		// keep the list sorted in ascending order
		for (int i = 0; i < xPoss.size(); i++) {
			Double d1 = xPoss.elementAt(i);
			if (d1.doubleValue() > x) {
				xPoss.insertElementAt(d, i);
				return;
			}
		}
		xPoss.addElement(d);
	}

	/**
	 * x values are on an inch-scale and determine the thresholds around which
	 * elements are grouped; the grouping interval is widened until the number
	 * of columns fits the workbook's limit
	 * 
	 * @param xPoss
	 * 			  list of end points of cells (one-dimensional). 
	 */
	private Vector<Double> groupPositions(Vector<Double> xPoss) {
		Vector<Double> vec = new Vector<Double>();
		vec.addElement(Double.valueOf(0));
		if (xPoss == null) {
			return vec;
		}
		// By default a tick is added every half inch up to past the last edge plus 1.5, so empty
		// areas of the page also get columns; with a last edge at 3.2, ticks run from 0.5 to 4.5.
		// The ticks are inserted into the caller's vector.
		if (!Report.Excel_fitCell && !limitExcelCellSplit) {
			double tick = 0.5;
			double max = 0;
			int i = 0;
			
			if (xPoss.size() > 0) {
				max = xPoss.elementAt(xPoss.size() - 1).doubleValue() + 1.5;
			}
			
			while (tick < max) {
				while (i < xPoss.size()
					&& xPoss.elementAt(i).doubleValue() < tick) {
					i++;
				}
				
				if (i >= xPoss.size()) {
					xPoss.addElement(tick);
				}
				else {
					xPoss.insertElementAt(tick, i);
				}
				
				tick += 0.5;
			}
		}
		double maxColumns;
		double interval = 0;
		if (wb instanceof HSSFWorkbook) {
			maxColumns = 256;
		} else {
			maxColumns = 16384;
		}
		// The interval starts at 0.25 and grows by 0.25 until the grouped boundaries number no
		// more than 256 for HSSF or 16384 otherwise.
		do {
			interval = interval + COL_MINIMUM_WIDTH;
			vec = groupPositionHelper(xPoss, interval);
		} while (vec.size() > maxColumns);
		return vec;
	}

	/**
	 * The result always starts with 0. Values up to interval fold into that 0; each run of values
	 * within interval of the run's first value becomes the midpoint of its first and last. With
	 * interval 0.25, [0.1, 0.5, 0.6, 0.9, 1.0] gives [0, 0.55, 0.95].
	 */
	protected Vector<Double> groupPositionHelper(Vector<Double> xPoss, double interval) {
		double currentMin = -1;
		double currentMax = -1;
		Vector<Double> vec = new Vector<Double>();
		vec.addElement(Double.valueOf(0));
		for (int i = 0; i < xPoss.size(); i++) {
			double d = xPoss.elementAt(i).doubleValue();
			if (d > interval) {
				if (currentMin == -1) {
					currentMin = d;
					currentMax = d;
				} else if (d <= currentMin + interval) {
					currentMax = d;
				} else {
					vec.addElement(
						Double.valueOf(
							(currentMin + currentMax) / 2));
					currentMin = d;
					currentMax = d;
				}
			}
		}
		if (currentMin != -1 && currentMax != -1) {
			vec.addElement(
				Double.valueOf(
					(currentMin + currentMax) / 2));
		}
		return vec;
	}

	/**
	 * Returns the first index whose value is at least as close to x as the next one, which for a
	 * sorted array is the nearest boundary; x = 1.2 in [0, 1, 2] gives 1, and negative x gives 0.
	 */
	protected int getMatchIndexHelper(double x, double[] xPoss) {
		if (x < 0) {
			return 0;
		}
		int i = 0;
		for (; i < xPoss.length - 1; i++) {
			if (Math.abs(x - xPoss[i]) <= Math.abs(x - xPoss[i + 1])) {
				return i;
			}
		}
		return xPoss.length - 1;
	}

	/**
	 * Copies flag, colour and style for each requested side that the source has; sides the source
	 * lacks leave the destination unchanged.
	 */
	protected void imposeBorderProperties(
		Cell dest,
		Cell source,
		boolean top,
		boolean left,
		boolean bottom,
		boolean right) {
		if (source.top && top) {
			dest.top = source.top;
			dest.topColor = source.topColor;
			dest.topStyle = source.topStyle;
		}
		if (source.left && left) {
			dest.left = source.left;
			dest.leftColor = source.leftColor;
			dest.leftStyle = source.leftStyle;
		}
		if (source.bottom && bottom) {
			dest.bottom = source.bottom;
			dest.bottomColor = source.bottomColor;
			dest.bottomStyle = source.bottomStyle;
		}
		if (source.right && right) {
			dest.right = source.right;
			dest.rightColor = source.rightColor;
			dest.rightStyle = source.rightStyle;
		}
	}
	
	/**
	 * Creates and fills a workbook style only on a cache miss, so equal descriptions, as judged by
	 * ExcelCellStyle's equals and hashCode, share one CellStyle.
	 */
	public CellStyle getCellStyle(ExcelCellStyle excelCellStyle) {
		CellStyle cellStyle = cellStyleCache.get(excelCellStyle);
		if (cellStyle == null) {
			cellStyle = wb.createCellStyle();
			excelCellStyle.applyTo(cellStyle, this);
			cellStyleCache.put(excelCellStyle, cellStyle);
		}
		return cellStyle;
	}

	/**
	 * Returns null for tables of contents, for cells hidden by security level, for cells past the
	 * report width and on any exception. RTF cells carry their full text; other cells carry a
	 * value picked by scripted value, plain text or computed value.
	 */
	private Cell createCell(
			ReportCell cell,
			ReportCell[] cells,
			ReportTable table,
			Report report) {
		if (cell instanceof TableOfContents) {
			return null;
		}
		try {
			if (cell instanceof ReportRTFObject) {
				ReportElement securityLevel =
					cell.getSecurityLevel(report.getPreviewSecurityLevel());
				if (securityLevel != null) {
					if (!securityLevel.isVisible()) {
						return null;
					}
				}
				//clone cell
				ReportCell clone = ReportCell.clone(cell);
				String fullText =
					((ReportRTFObject) cell).getFullText(report, table);
				if (fullText == null) {
					fullText = "";
				}
				// The clone gets a plain font with the reference font's name and size, and its
				// height is estimated when it resizes to fit content.
				clone.setAlign(cell.getAlign());
				if (clone.getRefFont() != null) {
					clone.setFont(
						FontTable.newFont(
							clone.getRefFont().getName(),
							java.awt.Font.PLAIN,
							clone.getRefFont().getSize()));
					if (cell.isResizeToFitContent()) {
						clone.setHeight(
							estimateRtfObjectHeight(
								(ReportRTFObject) clone,
								table,
								null));
					}
				}
				if (reportWidth < 0
					|| clone.getX() + clone.getWidth()
						<= reportWidth + PRECISION) {
					return new Cell(fullText, clone);
				}
			} else {
				ReportCell newCell =
					table.formatCell(cell, getPage(), 1, getTotalPageNumber(), 1, report);
				Object dataobj;
				// A scripted value wins. Cells with no formula, or with a security level, use
				// their formatted text, and the rest use the computed value.
				if (newCell.getScriptedValue() != null) {
					dataobj = newCell.getScriptedValue();
				} else if (
					(cell.getFormulaName() == null
						&& cell.getFormulaObj() == null && cell.getFormula() == null)
						|| cell.getSecurityLevel(report.getPreviewSecurityLevel()) != null) {
					dataobj = newCell.getText();
					// A cell without a font colour is exported as an empty string.
					if (newCell.getFontColor() == null) {
						dataobj = "";
					}
				} else {
					dataobj =
						table.getValue(
							cell,
							1,
							1, 1, 1,
							report);
					if (dataobj != null 
							&& dataobj instanceof Date) 
					{
						// Dates outside Excel's date range become empty strings rather than
						// invalid serial numbers.
						if (!DateUtil.isValidExcelDate(
								DateUtil.getExcelDate((Date) dataobj))) {
							dataobj = "";
						}
					}
				}
				// Strings, booleans and missing values are replaced by the formatted text, so the
				// sheet shows what the report shows.
				if (dataobj == null
					|| dataobj instanceof String
					|| dataobj instanceof Boolean) {
					dataobj = newCell.getText();
					if (newCell.getFontColor() == null) {
						dataobj = "";
					}
				}
				if (dataobj != null && dataobj.equals("Q#B#S#V#S#T#N")) { // marker value is exported as null
					dataobj = null;
				}
				// Chart cells record their data context so the chart can be rebuilt when it is
				// exported.
				if (newCell instanceof ReportChartObject) {
					addChartRecord(
						(ReportChartObject) newCell,
						new ExcelChartRecord(report, table, cells));
				}
				if (reportWidth < 0
					|| newCell.getX() + newCell.getWidth()
						<= reportWidth + PRECISION) {
					return new Cell(dataobj, newCell);
				}
			}
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Failed to create cell", ex);
			return null;
		}
		return null;
	}

	/**
	 * Draws the cell off-screen at the origin and uses the first value of the result as the
	 * height.
	 */
	private double estimateRtfObjectHeight(ReportRTFObject rtfObject, ReportTable table, ReportSection section) throws Exception {
		ReportGraphics temp_rg = reportUI.getReportGraphics();
		double[] res;
		res = temp_rg.drawCell(report, table, null, (ReportCell) rtfObject, section, 0, 0, 0);
		return res[0];
	}

	/**
	 * rowIndex selects the data and displayIndex is the row's display position passed to
	 * formatting; the value rules match the other createCell, and report documents are also
	 * replaced by text.
	 */
	private Cell createCell(ReportColumn cell, int rowIndex, int displayIndex, ReportTable table, Report report) {
		try {
			ReportCell newCell = table.formatCell(cell,
					rowIndex,
					getPage(),
					1, getTotalPageNumber(), 1, displayIndex, report);
			Object dataobj = cell.getData(rowIndex);
			if (newCell.getScriptedValue() != null) {
				dataobj = newCell.getScriptedValue();
			}
			if (dataobj != null
				&& dataobj instanceof Date
				&& !DateUtil.isValidExcelDate(DateUtil.getExcelDate((Date) dataobj))) {
				dataobj = "";
			}
			if (dataobj == null
				|| dataobj instanceof String
				|| dataobj instanceof Boolean
				|| dataobj instanceof ReportDocument
				) {
				dataobj = newCell.getText();
				if (newCell.getFontColor() == null) {
					dataobj = "";
				}
			}
			if (dataobj != null && dataobj.equals("Q#B#S#V#S#T#N")) { // marker value is exported as null
				dataobj = null;
			}
			if (reportWidth < 0
				|| newCell.getX() + newCell.getWidth()
					<= reportWidth + PRECISION) {
				Cell c = new Cell(dataobj, newCell);
				// Marks the cell as coming from a table column.
				c.isColumnCell = true;
				return c;
			}
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Failed to create cell", ex);
			return null;
		}
		return null;
	}

	/**
	 * Returns null for a missing subreport or one hidden by security level. A subreport with query
	 * parameters is reloaded with the parent's values, one with a database driver is loaded, and
	 * otherwise its data is reloaded from a copy.
	 */
	private MatrixGriddedSection writeSubReport(SubReportObject subReport, ReportTable tbl)
			throws Exception {
		if (subReport == null) {
			return null;
		}
		ReportElement securityLevel = subReport.getSecurityLevel(report.getPreviewSecurityLevel());
		if (securityLevel != null) {
			if (!securityLevel.isVisible()) {
				return null;
			}
		}
		Report sreport = null;
		if (subReport.hasUsableReport()) {
			sreport = subReport.getSubReport().getReportInfo();
			if (sreport.getQueryParams().size() != 0) {
				sreport = subReport.reloadReportWithParameters(sreport, report, tbl);
			} else if (sreport.dbInfo.getDriverName() != null) {
				sreport = subReport.loadReport(report, tbl);
			} else {
				try {
					Report temp = ReloadReport.reloadData(new Report(sreport), false);
					if (temp != null) {
						sreport = temp;
					}
				} catch (Exception ex) {
					(sreport.getReportTables().elementAt(0)).setVisible(false);
					subReport.setHeight(0);
					report.setInitializeReportError(LanguageEncoder.getText("Subreport datasource not found!") + "\n" + IOUtil.getStackTrace(ex));
				}
			}
		} else {
			sreport = subReport.loadReport(report, tbl);
		}
		// A fixed-size subreport is limited to its bottom edge, y + height; a resizing one gets
		// -1, meaning unlimited.
		double sreportHeight = -1;
		if (!subReport.isResizeToFitContent()) {
			sreportHeight = subReport.getHeight() + subReport.getY();
		}
		// The parent's xPositions are passed so the subreport's cells land on the same sheet
		// columns.
		ExcelSubReport excelSub =
			new ExcelSubReport(
				sreport,
				subReport.getX(),
				subReport.getY(),
				subReport.getWidth(),
				sreportHeight,
				xPositions,
				this);
		MatrixGriddedSection subResults = excelSub.run();
		report.addTriggeredAlerts(
			sreport.getTriggeredAlerts(),
			sreport.getFileNameWithoutPath());
		return subResults;
	}

	/**
	 * Converts inches to twips (1440 per inch) and rounds down to a multiple of 15; 0.3 inch is
	 * 432 twips, which becomes 420.
	 */
	protected short toTwips(double inch) {
		return (short) (((int) Math.rint(inch * 20 * 72) / 15) * 15);
	}

	/**
	 * Builds an Excel format string, registers it with the workbook and returns its index; 0, the
	 * built-in General format, is returned for no format or unsupported cases.
	 */
	protected short findFormat(Object obj, IFormat format) {
		if (format == null) {
			return 0;
		}
		if (format instanceof LocaleNumericFormat) {
			NumberFormat f = ((LocaleNumericFormat)format).getNumberFormat();
			int minFraction = f.getMinimumFractionDigits();
			// Fractional values whose format allows decimals but requires none get one required
			// decimal, so 3.5 does not display as 4.
			if ((obj instanceof BigDecimal
				|| obj instanceof Double
				|| obj instanceof Float)
				&& f.getMaximumFractionDigits() > 0
				&& minFraction <= 0
				&& ((Number) obj).doubleValue() % 1 != 0) {
				minFraction = 1;
			}
			StringBuffer fstring = new StringBuffer();
			// Required integer digits become zeros with a comma every three when grouping is used;
			// shorter patterns are padded with # and one comma. For minimum 1 digit, grouping and
			// up to 2 decimals, 3.5 gives "#,##0.0#;-#,##0.0#".
			for (int i = 0; i < f.getMinimumIntegerDigits(); i++) {
				fstring.insert(0, "0");
				if ((i + 1) % 3 == 0 && f.isGroupingUsed()) {
					fstring.insert(0, ",");
				}
			}
			if (fstring.length() < 3) {
				if (f.isGroupingUsed()) {
					while (fstring.length() < 3) {
						fstring.insert(0, "#");
					}
					fstring.insert(0, ",");
				}
			}
			fstring.insert(0, "#");
			if (minFraction > 0) {
				fstring.append(".0");
				for (int i = 1; i < minFraction; i++) {
					fstring.append("0");
				}
				for (int i = minFraction; i < f.getMaximumFractionDigits();
					i++) {
					fstring.append("#");
				}
			}
			// Instance type 2 appends a literal percent sign; type 0 prefixes the currency symbol
			// under the Java 1.4 check.
			if (((LocaleNumericFormat)format).getInstanceType()
				== 2) {
				fstring.append("\"%\"");
			}
			if (((LocaleNumericFormat)format).getInstanceType()
				== 0) {
				if (IOUtil.isJava14()) {
					fstring.insert(0, PrintUtil.getCurrency(((LocaleNumericFormat)format)));
				}
			}

			return dataFormat.getFormat(
				fstring.toString() + ";-" + fstring.toString());
		} else if (format instanceof NumericFormat) {
			NumericFormat f = (NumericFormat) format;
			// Currency position 0 goes before the negative sign, 1 between sign and number, 2
			// after the number and 3 after a closing sign. Negative style 0 is a leading minus, 1
			// a trailing minus and 2 parentheses. For example a leading zero, a separator, 2
			// decimals, position 0 and style 2 give "$"#,##0.00;"$"(#,##0.00).
			if (!f.sciExp) {
				StringBuffer fstring = new StringBuffer();
				if (f.leadingZero) {
					fstring.insert(0, "0");
				}
				if (f.thousandSep != 'N') {
					while (fstring.length() < 3) {
						fstring.insert(0, "#");
					}
					fstring.insert(0, ",");
				}
				fstring.insert(0, "#");
				if (f.decimal > 0) {
					fstring.append(".");
					for (int i = 0; i < f.decimal; i++) {
						fstring.append("0");
					}
				}
				String currencyString = "";
				String prefix = "";
				if (f.currencySymbol != ' ') {
					currencyString = "\"" + f.currencySymbol + "\"";
				}
				if (f.currencyPos == 0) {
					prefix = currencyString;
				}
				String neg_prefix = prefix;
				if (f.negative == 0) {
					neg_prefix = neg_prefix + "-";
				}
				else if (f.negative == 2) {
					neg_prefix = neg_prefix + "(";
				}
				if (f.currencyPos == 1) {
					prefix = prefix + currencyString;
					neg_prefix = neg_prefix + currencyString;
				}
				StringBuffer neg_string = new StringBuffer(fstring.toString());
				fstring.insert(0, prefix);
				neg_string.insert(0, neg_prefix);
				prefix = "";
				neg_prefix = "";
				if (f.currencyPos == 2) {
					prefix = currencyString;
				}
				neg_prefix = prefix;
				if (f.negative == 1) {
					neg_prefix = neg_prefix + "-";
				}
				else if (f.negative == 2) {
					neg_prefix = neg_prefix + ")";
				}
				if (f.currencyPos == 3) {
					prefix = prefix + currencyString;
					neg_prefix = neg_prefix + currencyString;
				}
				fstring.append(prefix);
				neg_string.append(neg_prefix);

				return dataFormat.getFormat(
					fstring.toString() + ";" + neg_string.toString());
			} else { //f.SciExp
				// Scientific format: "0.0" plus one more 0 for each decimal past the first, then
				// "E+00"; 3 decimals give "0.000E+00".
				StringBuffer fstring = new StringBuffer("0.0");
				for (int i = 1; i < f.decimal; i++) {
					fstring.append("0");
				}
				fstring.append("E+00");

				return dataFormat.getFormat(
					fstring.toString() + ";-" + fstring.toString());
			}
		} else if (format instanceof DateTimeFormat) {
			boolean includeTime = false;
			boolean includeDate = false;
			DateTimeFormat f = (DateTimeFormat) format;
			// Time and Timestamp are subclasses of Date, so they must be tested first. Time shows
			// only the time; Timestamp shows the date unless all date parts are hidden and the
			// time unless hidden; Date shows only the date.
			if (obj instanceof Time) {
				includeTime = true;
			} else if (obj instanceof Timestamp) {
				if (!f.hideyear || !f.hidemonth || !f.hidedate) {
					includeDate = true;
				}
				if (!f.hideTimestampTime) {
					includeTime = true;
				}
			} else if (obj instanceof Date) {
				if (!f.hideyear || !f.hidemonth || !f.hidedate) {
					includeDate = true;
				}
			}
			StringBuffer dstring = new StringBuffer();
			if (includeDate) { //include date

				String year = "yy";
				if (f.yearSymbol == 0) {
					year = "yyyy";
				}
				String month = "m";
				if (f.monthSymbol == 1) {
					month = "mmm";
				} else if (f.monthSymbol == 2) {
					month = "mmmm";
				} else if (f.fixDigitLen) {
					month = "mm";
				}
				String day = "d";
				if (f.fixDigitLen) {
					day = "dd";
				}
				// Order 0 is month, day, year; order 1 is day, month, year; order 2 is year,
				// month, day. Each separator is quoted and used only after a part was written;
				// order 1 with fixed digits, a 4-digit year and "/" gives dd"/"mm"/"yyyy.
				if (f.orderSymbol == 0 && !f.hidemonth) {
					dstring.append(month);
				} else if (f.orderSymbol == 1 && !f.hidedate) {
					dstring.append(day);
				} else if (f.orderSymbol == 2 && !f.hideyear) {
					dstring.append(year);
				}
				String separator = "";
				if (dstring.length() > 0) {
					separator = "\"" + f.separator1 + "\"";
				}
				if (f.orderSymbol == 0 && !f.hidedate) {
					dstring.append(separator).append(day);
				} else if (f.orderSymbol == 1 || f.orderSymbol == 2) {
					if (!f.hidemonth) {
						dstring.append(separator).append(month);
					}
				}
				separator = "";
				if (dstring.length() > 0) {
					separator = "\"" + f.separator2 + "\"";
				}
				if (f.orderSymbol == 2 && !f.hidedate) {
					dstring.append(separator).append(day);
				} else if (f.orderSymbol == 1 || f.orderSymbol == 0) {
					if (!f.hideyear) {
						dstring.append(separator).append(year);
					}
				}

			}
			StringBuffer tstring = new StringBuffer();
			// Hours are h or hh, minutes and seconds follow their quoted separators, and AM/PM is
			// appended unless 24-hour time is used.
			if (includeTime) {
				tstring.append("h");
				if (f.fixDigitLen) {
					tstring.append("h");
				}
				if (f.showMinute) {
					tstring.append("\"").append(f.hourMinuteSep).append(
						(f.fixDigitLen ? "\"mm" : "\"m"));
					if (f.showSecond) {
						tstring.append("\"").append(f.minuteSecondSep).append(
							(f.fixDigitLen ? "\"ss" : "\"s"));
					}
				}
				if (!f.hour24) {
					tstring.append("AM/PM");
				}
			}
			// The time and date parts are joined with the quoted separator in the configured
			// order; if neither part applies, the method ends up returning 0.
			if (includeTime || includeDate) {
				if (includeTime && includeDate) {
					if (f.timeBeforeDate) {
						return dataFormat.getFormat(
							tstring.toString()
								+ "\""
								+ f.timeDateSep
								+ "\""
								+ dstring.toString());
					} else {
						return dataFormat.getFormat(
							dstring.toString()
								+ "\""
								+ f.timeDateSep
								+ "\""
								+ tstring.toString());
					}
				} else if (includeDate) {
					return dataFormat.getFormat(dstring.toString());
				} else {
					return dataFormat.getFormat(tstring.toString());
				}
			}
		} else if (format instanceof LocaleDateTimeFormat) {
			DateFormat dateFormat = 
				((LocaleDateTimeFormat) format).getDateFormat();
			Locale locale = ((LocaleDateTimeFormat) format).getLocale();
			// POI's converter turns the locale's date pattern into an Excel format.
			String excelFormat = DateFormatConverter.convert(locale, dateFormat);
			return dataFormat.getFormat(excelFormat);
		}
		return 0;
	}
	
	/**
	 * HSSF palette index for a colour; null maps to 8, black. An exact RGB match at list position
	 * i returns i + 8; a new colour takes the next slot while fewer than 56 are registered, so the
	 * first one after black and white gets 10; beyond that, 8 is returned.
	 */
	protected short getColorIndex(Color color) {
		if (color == null) {
			return 8;
		}
		int i = 0;
		Color sColor;
		for (i = 0; i < colorMap.size(); i++) {
			sColor = colorMap.elementAt(i);
			if (sColor.getRed() == color.getRed()
				&& sColor.getBlue() == color.getBlue()
				&& sColor.getGreen() == color.getGreen()) {
				return (short) (i + 8);
			}
		}
		if (colorMap.size() < 56) {
			palette.setColorAtIndex(
				(short) (colorMap.size() + 8),
				(byte) color.getRed(),
				(byte) color.getGreen(),
				(byte) color.getBlue());
			colorMap.addElement(color);
			return (short) (colorMap.size() + 7);
		}
		return 8;
	}

	/**
	 * Cached per font, colour and underline. Java logical font names map to Courier New, Times New
	 * Roman or Arial. XSSF fonts take the RGB colour directly, and HSSF fonts take a palette
	 * index.
	 */
	protected Font getFont(java.awt.Font font, Color color, boolean isUnderline) {
		Vector<Object> vect = new Vector<Object>();
		vect.addElement(font);
		vect.addElement(color);
		vect.addElement(isUnderline);
		Font hf = fontMap.get(vect);
		if (hf != null) {
			return hf;
		}
		hf = wb.createFont();
		String fontName = font.getName();
		if (font.getName().equalsIgnoreCase("Monospaced")
				|| font.getName().equalsIgnoreCase("DialogInput"))
		{
			fontName = "Courier New";
		} else if (font.getName().equalsIgnoreCase("Serif")) {
			fontName = "Times New Roman";
		} else if (font.getName().equalsIgnoreCase("Dialog")) {
			fontName = "Arial";
		}
		hf.setFontName(fontName);

		short fontsize =
			(short) QbUtil.resizeExportFont(font.getSize(), report.isAdjustFont());
		hf.setFontHeightInPoints(fontsize);
		if (hf instanceof XSSFFont) {
			if (color == null) {
				hf.setColor((short) 8);
			}
			else {
				((XSSFFont) hf).setColor(
						new XSSFColor(color, new DefaultIndexedColorMap()));
			}
		}
		else {
			hf.setColor(getColorIndex(color));
		}
		boolean bold = false;
		if (font.isBold()) {
			bold = true;
		}
		hf.setBold(bold);
		hf.setItalic(font.isItalic());
		if (isUnderline) {
			hf.setUnderline(Font.U_SINGLE);
		}

		fontMap.put(vect, hf);
		return hf;
	}

	/**
	 * Returns the original section when nothing changes, stretching linked vertical lines to its
	 * bottom in place. Otherwise it returns a deep copy with the tree position's formatted cells,
	 * extra cells and height override applied, and with resize-to-fit cells grown to their
	 * content.
	 */
	protected ReportSection resizeSection(ReportGraphics g, ReportSection _sec, ReportTable tbl)
			throws Exception {
		Report temp_report = report;
		boolean shift = false;
		ReportSection sec = new ReportSection();
		boolean resize = false;

		boolean copied = false;
		if (treeStructure != null) {
			if (_sec.hasFormattedCell(treeStructure)) {
				if (!copied) {
					sec.deepCopy(_sec);
				}
				copied = true;
				Hashtable<Integer, ReportCell> cellTable = sec.getFormattedCells(treeStructure);
				ReportCell[] cell = sec.getCells();
				for (int i = 0; i < cell.length; i++) {
					if (cellTable.containsKey(i)) {
						ReportCell formattedCell = cellTable.get(i);
						cell[i] = formattedCell;
					}
				}
				resize = true;
				shift = true;
			}
			if (_sec.hasSectionCells(treeStructure)) {
				Vector<ReportCell> sectionCells = _sec.getSectionCells(treeStructure);
				if (!copied) {
					sec.deepCopy(_sec);
				}
				copied = true;
				if (sectionCells != null) {
					for (int i = 0; i < sectionCells.size(); i++) {
						sec.addData(sectionCells.elementAt(i));
					}
				}
				resize = true;
				shift = true;
			}
			if (_sec.getHeight(treeStructure) > 0) {
				if (!copied) {
					sec.deepCopy(_sec);
				}
				copied = true;
				sec.setHeight(_sec.getHeight(treeStructure));
				resize = true;
				shift = true;
			}
		}
		// Visible resize-to-fit cells alone make a copy, without marking a shift.
		for (int i = 0; i < _sec.getCellCount() && !resize; i++) {
			if (_sec.getData(i).isVisible()
				&& _sec.getData(i).isResizeToFitContent()) {
				if (!copied) {
					sec.deepCopy(_sec);
				}
				copied = true;
				resize = true;
			}
		}

		if (resize) {
			for (int i = 0; i < sec.getCellCount(); i++) {
				ReportCell element = sec.getData(i);
				if (element.isResizeToFitContent()) {
					if (element instanceof SubReportObject
						|| element instanceof TableOfContents
						|| element instanceof ReportRTFObject) {
						shift = true;
					}
	
					ReportCell cell = 
						tbl.formatCell(element, getPage(), 1, getTotalPageNumber(), 1, temp_report);
					// Height is measured from the wrapped text. RTF objects are drawn off-screen;
					// tables of contents and subreports keep their height unless the section has a
					// background colour, in which case they are drawn.
					double h = g.getTextHeight(cell.getText(),
							cell.getRefFontToDraw(report.isAdjustFont()),
							cell.getWidth(),
							cell.getAlign(),
							cell.isNoWrap());
					if (cell instanceof ReportRTFObject) {
						h = estimateRtfObjectHeight((ReportRTFObject) cell, tbl, sec);
					} else if (cell instanceof TableOfContents
						|| cell instanceof SubReportObject) {
						h = cell.getHeight();
					}

					if ((cell instanceof TableOfContents || cell instanceof SubReportObject)
							&& _sec.getBgColor() != null) {
						ReportGraphics temp_rg = reportUI.getReportGraphics();
						double[] res;
						res = temp_rg.drawCell(report, tbl, null, cell, sec, 0, 0, 0);
						h = res[0];
					}
					// Only growth counts: the cell and the images below it move down by the
					// difference.
					if (h > cell.getHeight() && cell.isVisible()) {
						shift = true;
						// move this and all ReportImages below this cell; then adjust height
						ReportSection.resizeVerticallyAndShift(element, sec, h - cell.getHeight());
					}
				}
			}
		}
		if (shift) {
			double minH = sec.getMinHeight();
			// If the content no longer fits, the section grows to its minimum height. A
			// resize-to-fit section also scales cell heights by the largest growth ratio, keeping
			// whichever height is larger, while linked vertical lines reach the new bottom.
			if (sec.getHeight() < minH) { //getHeight of _sec is too short, need to resize
				if (sec.isResizeToFitContent()) {
					double increase = ReportUI.getMaxIncreaseProportion(_sec, sec);
					for (int i = 0; i < sec.getCellCount(); i++) {
						if (sec.getData(i) instanceof ReportLine
							&& ((ReportLine) sec.getData(i)).isVertical()
							&& ((ReportLine) sec.getData(i)).next() != null) {
							sec.getData(i).setHeight(sec.getMinHeight() - sec.getData(i).getY());
						} else {
							// Cells appended from the tree position have no original, so they keep
							// their own height.
							double h1 = i < _sec.getCellCount() ? _sec.getData(i).getHeight() * increase : 0;
							double h2 = sec.getData(i).getHeight();
							sec.getData(i).setHeight(h1 > h2 ? h1 : h2);
						}
					}
					minH = sec.getMinHeight();
				}
				sec.setHeight(minH);
			}
			return sec;
		} else {
			for (int i = 0; i < _sec.getCellCount(); i++) {
				if (_sec.getData(i) instanceof ReportLine
					&& ((ReportLine) _sec.getData(i)).next() != null
					&& ((ReportLine) _sec.getData(i)).isVertical()) {
					_sec.getData(i).setHeight(_sec.getHeight() - _sec.getData(i).getY());
				}
			}
			return _sec;
		}
	}

	/**
	 * Returns the table itself or a copy sized for one data row. It also maintains the dual-colour
	 * state while calculated is false.
	 */
	protected ReportTable resizeTable(ReportGraphics g, ReportTable _tbl, int rowIndex)
			throws Exception {
		Report temp_report = report;
		boolean shift = false;
		ReportTable tbl = new ReportTable();
		boolean resize = false;
		rowElements = null;
		FormattedRowKey key;
		double rowHeight = 0;

		// A formatted row for this row index and tree level supplies the row height and extra
		// elements; the copy is given the same number of columns before it is deep-copied.
		if (rows != null) {
			if ((treeStructure == null) || (treeStructure.size() == 0)) {
				key = new FormattedRowKey(rowIndex, null);
			} else {
				key = new FormattedRowKey(rowIndex, getTreeLevel());
			}

			if (rows.containsKey(key)) {
				FormattedRow row = rows.get(key);
				if (row != null) {
					rowHeight = row.getRowHeight();
					rowElements = row.getRowElements();
					for (int j = 0; j < _tbl.getColumnCount(); j++) {
						tbl.addColumn(new ReportColumn());
					}
					tbl.deepCopy(_tbl);
					tbl.setHeight(rowHeight);
					resize = true;
					shift = true;
				}
			}
		}
		
		// The first call only records values. Afterwards each column with dual-colour indices
		// toggles its flag when any referenced value changed; a change to an empty string does not
		// count. Values A, A, B, "", C give flags false, true, true, false for rows two to five.
		if (!calculated) {
			if (previousRowValue == null) {
				previousRowValue = new Object[_tbl.getColumnCount()];
				previousRowIsBGColor2 = new boolean[_tbl.getColumnCount()];
				for (int i = 0; i < _tbl.getColumnCount(); i++) {
					previousRowValue[i] = _tbl.getColumn(i).getData(rowIndex);
					previousRowIsBGColor2[i] = false;
				}
			} else {
				for (int i = 0; i < _tbl.getColumnCount(); i++) {
					int[] index = _tbl.getColumn(i).getDualColorColInfoIndex();
					if (index != null) {
						boolean different = false;
						for (int element : index) {
							if ((previousRowValue[element] == null
									&& _tbl.getColumn(element).getData(rowIndex) != null)
									|| (previousRowValue[element] != null
									&& !previousRowValue[element].equals(_tbl.getColumn(element).getData(rowIndex))
									&& !"".equals(_tbl.getColumn(element).getData(rowIndex)))) {
								different = true;
								break;
							}
						}
						if (different) {
							previousRowIsBGColor2[i] = !previousRowIsBGColor2[i];
						}
						_tbl.getColumn(i).setIsBGColor2(rowIndex, previousRowIsBGColor2[i]);
					}
				}
			}
			for (int i = 0; i < _tbl.getColumnCount(); i++) {
				previousRowValue[i] = _tbl.getColumn(i).getData(rowIndex);
			}
		}
		// A visible resize-to-fit column alone makes a position copy without marking a shift.
		for (int i = 0; i < _tbl.getColumnCount() && !resize; i++) {
			if (_tbl.getColumn(i).isVisible() && _tbl.getColumn(i).isResizeToFitContent()) {
				tbl.positionCopy(_tbl);
				resize = true;
			}
		}

		if (resize) {
			for (int i = 0; i < tbl.getColumnCount(); i++) {
				if (tbl.getColumn(i).isResizeToFitContent()) {
					ReportCell cell = tbl.formatCell(
						tbl.getColumn(i),
						rowIndex,
						getPage(),
						1, getTotalPageNumber(), 1,
						temp_report);
					double h = g.getTextHeight(cell.getText(),
							cell.getRefFontToDraw(report.isAdjustFont()),
							cell.getWidth(),
							cell.getAlign(),
							cell.isNoWrap());

					if (cell instanceof ReportRTFObject
						&& _tbl.getBgColor() != null) {
						if (reportUI == null) {
							reportUI = new ReportUI(report, IOUtil.getOffScreenGraphics(), false);
						}
						ReportGraphics temp_rg = reportUI.getReportGraphics();
						double[] res;
						res = temp_rg.drawCell(report, tbl, null, cell, tbl, 0, 0, 0);
						h = res[0];
					}

					// Only growth counts: the column and the images below it move down by the
					// difference.
					if (h > cell.getHeight() && cell.isVisible()) {
						shift = true;
						// move this and all ReportImages below this cell; then adjust height
						ReportTable.resizeVerticallyAndShift(tbl.getColumn(i), tbl, h - cell.getHeight());
					}
				}
			}
		}
		
		if (shift) {
			double minH = tbl.getMinHeight();
			if (tbl.getHeight() < minH) { //getHeight of _tbl is too short, need to resize
				// Growth ratio of the row; a 0.2 inch row needing 0.3 gives 0.1 / 0.2 + 1 = 1.5.
				// Resize-to-fit tables scale column and grid heights by it, keeping the larger
				// value, and linked vertical lines are scaled with 0.01 added.
				double increase = (minH - tbl.getHeight()) / tbl.getHeight() + 1;
				if (tbl.isResizeToFitContent()) {
					for (int i = 0; i < tbl.getColumnCount(); i++) {
						double h1 = _tbl.getColumn(i).getHeight() * increase;
						double h2 = tbl.getColumn(i).getHeight();
						tbl.getColumn(i).setHeight(h1 > h2 ? h1 : h2);
					}
					for (int i = 0; i < tbl.getImageCount(); i++) {
						ReportImage image = tbl.getImage(i);
						if (image instanceof ReportGrid && image.getHeight() >= 0) {
							image.setHeight(image.getHeight() * increase);
						}
					}
					minH = tbl.getMinHeight();
				}
				for (int i = 0; i < tbl.getImageCount(); i++) {
					ReportImage image = tbl.getImage(i);
					if (image instanceof ReportLine
						&& ((ReportLine) image).isVertical()
						&& ((ReportLine) image).next() != null) {
						image.setHeight(image.getHeight() * increase + 0.01);
					}
				}
				tbl.setHeight(minH);
			}
			return tbl;
		} else {
			for (int i = 0; i < _tbl.getImageCount(); i++) {
				if (_tbl.getImage(i) instanceof ReportLine
					&& ((ReportLine) _tbl.getImage(i)).next() != null
					&& ((ReportLine) _tbl.getImage(i)).isVertical()) {
					_tbl.getImage(i).setHeight(_tbl.getHeight() - _tbl.getImage(i).getY());
				}
			}
			return _tbl;
		}
	}

	/**
	 * Copies treeStructure into an array for row keys, or returns null at report level.
	 */
	protected int[] getTreeLevel() {
		if ((treeStructure != null) && (treeStructure.size() > 0)) {
			int[] values = new int[treeStructure.size()];
			for (int i = 0; i < treeStructure.size(); i++) {
				values[i] = treeStructure.elementAt(i).intValue();
			}
			return values;
		}
		return null;
	}

	/**
	 * Returns null for a missing, hidden or empty master section. Only text cells lying fully
	 * inside the section are kept, shifted by the section origin so they sit in table coordinates.
	 */
	protected MatrixGriddedSection writeMasterSection(ReportSection masterSection, ReportTable tbl)
			throws Exception {
		if (masterSection == null || !masterSection.isVisible()
				|| masterSection.hasNoDrawableData()) {
			return null;
		}
		masterSection = resizeSection(reportGraphics, masterSection, tbl);
		Vector<Cell> addableCells = new Vector<Cell>();
		Vector<Double> yPos = new Vector<Double>();
		// Row boundaries start at the section's top, and its bottom is added after the cells.
		insertXPos(masterSection.getY(), yPos);
		ReportCell[] cells = masterSection.getCells();
		ReportCell[] textCells = getTextCells(cells);
		// < 1 > Add master section cells
		for (ReportCell textCell : textCells) {
			if (textCell.getX() + textCell.getWidth()
				> masterSection.getWidth() + PRECISION
				|| textCell.getY() + textCell.getHeight()
					> masterSection.getHeight()) {
				continue;
			}
			Cell cell = createCell(textCell, cells, tbl, report);
			if (cell != null) {
				cell.element.setX(
					masterSection.getX() + cell.element.getX());
				cell.element.setY(
					masterSection.getY() + cell.element.getY());
				double y = getYPos(cell.element, false);
				insertXPos(y, yPos);
				y = getYPos(cell.element, true);
				insertXPos(y, yPos);
				addableCells.addElement(cell);
			}
		}
		
		// < 2 > Calculate positions of rows
		insertXPos(masterSection.getY() + masterSection.getHeight(), yPos);
		yPos = groupPositionHelper(yPos, ROW_MINIMUM_HEIGHT);
		double[] yPoss = new double[yPos.size()];
		for (int i = 0; i < yPos.size(); i++) {
			yPoss[i] = yPos.elementAt(i).doubleValue();
		}
		// < 3 > Create the MatrixGriddedSection
		MatrixGriddedSection gridSection = 
			new MatrixGriddedSection(this, tbl, masterSection, rownum, xPositions, yPoss);
		// < 4 > Add text cells to GridSection
		for (int i = 0; i < addableCells.size(); i++) {
			Cell cell = addableCells.elementAt(i);
			gridSection.add(cell);
		}
		// < 5 > Add ReportLine, ReportGrid and ReportImage to GridSection
		for (ReportCell cell : cells) {
			if (cell instanceof ReportLine) {
				gridSection.addReportLine(
					(ReportLine) cell, masterSection.getX(), masterSection.getY());
			} else if (cell instanceof ReportGrid) {
				gridSection.addReportGrid(
					(ReportGrid) cell, masterSection.getX(), masterSection.getY());
			} else if (cell instanceof ReportImage) {
				gridSection.addReportImage((ReportImage) cell);
			}
		}
		return gridSection;
	}

	public int getRowNum() {
		return rownum;
	}
	
	public FormulaRange[] getColumnPositionMapping() {
		return columnPositionMapping;
	}
	
	protected void addChartRecord(ReportChartObject chartObject, ExcelChartRecord record) {
		excelChartRecords.put(chartObject, record);
	}
	
	protected ExcelChartRecord getExcelChartRecord(ReportChartObject chartObject) {
		return excelChartRecords.get(chartObject);
	}	
	
	public boolean isLimitExcelCellSplit() {
		return limitExcelCellSplit;
	}

	public void setLimitExcelCellSplit(boolean limitExcelCellSplit) {
		this.limitExcelCellSplit = limitExcelCellSplit;
	}

	/**
	 * Collects the (column, row) sheet cells one report column was written to. startIndex and
	 * endIndex bound the slice added by the most recent table, and toString turns that slice into
	 * an Excel reference list.
	 */
	protected class FormulaRange implements Comparator<Point> {
		private Vector<Point> points = null;
		private int startIndex = -1;
		private int endIndex = -1;

		public FormulaRange() {
			points = new Vector<Point>();
		}

		public void add(Point point) {
			points.addElement(point);
		}
		/**
		 * Orders by column, then by row, with null points last.
		 */
		public int compare(Point p1, Point p2) {
			if (p1 == null && p2 == null) {
				return 0;
			}
			if (p1 == null) {
				return 1;
			}
			if (p2 == null) {
				return -1;
			}
			if (p1.x < p2.x) {
				return -1;
			}
			if (p1.x > p2.x) {
				return 1;
			}
			if (p1.y < p2.y) {
				return -1;
			}
			if (p1.y > p2.y) {
				return 1;
			}
			return 0;
		}

		public void setStartIndex(int si) {
			startIndex = si;
		}

		public void setEndIndex(int ei) {
			endIndex = ei;
		}
		

		public int getSize() {
			return points.size();
		}

		/**
		 * True only for a non-empty slice lying inside the collected points.
		 */
		public boolean isReady() {
			if (startIndex < 0 || startIndex > points.size()) {
				return false;
			}
			if (endIndex < 0 || endIndex > points.size()) {
				return false;
			}
			if (endIndex <= startIndex) {
				return false;
			}
			return true;
		}
		
		public String toString() {
			if (startIndex < 0 || startIndex > points.size()) {
				return "";
			}
			if (endIndex < 0 || endIndex > points.size()) {
				return "";
			}
			if (endIndex <= startIndex) {
				return "";
			}
			// The slice is sorted, then runs of consecutive rows in one column are written as
			// ranges, with rows turned one-based. Points (0,0), (0,1), (0,2) and (0,4) give
			// "A1:A3,A5".
			Point[] parray = new Point[endIndex - startIndex];
			for (int i = startIndex; i < endIndex; i++) {
				parray[i - startIndex] = points.elementAt(i);
			}
			Arrays.sort(parray, this);
			String ret = "";
			for (int i = 0; i < parray.length; ) {
				ret += toExcelCol(parray[i].x) + (parray[i].y + 1);
				int j = i + 1;
				while (j < parray.length
						&& parray[j] != null
						&& parray[j].x == parray[i].x
						&& parray[j].y == parray[j - 1].y + 1) {
					j++;
				}
				if (j - 1 > i) {
					ret += ":" + toExcelCol(parray[j - 1].x) + (parray[j - 1].y + 1);
				}
				ret += ",";
				i = j;
			}
			if (ret.length() > 0) {
				ret = ret.substring(0, ret.length() - 1);
			}
			return ret;
		}
	}
}
