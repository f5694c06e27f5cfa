/*
 * Writes a report as delimited text: exportCSV wraps the stream in a PrintWriter using the
 * report's export encoding, chooses the field delimiter and line ending, and then writes the page
 * header, the report header, every table (header, rows, footer), the report footer and the page
 * footer, in that order. Sections and tables that have a script object get the script applied
 * before writing, and their colour, new-page, visibility and page-reset flags are put back
 * afterwards. Master sections, table rows and subreports are each rendered into a separate
 * in-memory list of lines. Lists with the same line count are then joined side by side. The
 * writer, the delimiters, the quote string, the row map and the tree path are instance fields, so
 * all methods of one export read and change the same state.
 */
package sellerio.reportdesigner.report;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.FormattedRow;
import sellerio.reportdesigner.ReportElements.FormattedRowKey;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportRTFObject;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.ReportElements.SubReportObject;

/**
 * Use for CSV export
 */
public class CSVReport {
    private static final Logger LOGGER = Logger.getLogger(CSVReport.class.getName());
    /**
     * Static and shared by every instance; getNewlineDelim falls back to it for any newline code
     * other than 0, 1 or 2, and setDefaultNewlineDelim changes it.
     */
    public static String defaultExportNewlineDelimiter = System.getProperty("line.separator");
    /**
     * Only records the name last passed to setDefaultNewlineDelim; the delimiter itself is held in
     * defaultExportNewlineDelimiter.
     */
    public static String defaultNewlineDelimiterPlatform = "windows";

    Report report;

    PrintWriter out;

    String delimiter = ",";

    /**
     * Line ending; it is also returned by getSeparator for the last item of a line.
     */
    String endDelimiter = null;

    /**
     * Quote string; when it is empty, quote returns text unchanged and getDelimiter is asked for
     * the text-mode delimiter.
     */
    String strQuote = "\"";

    /**
     * Path of subtable positions during tree-table output, one Integer per nesting level; it is
     * null or empty outside writeTreeCells.
     */
    protected Vector treeStructure = null;

    /**
     * Extra cells for the row now being written; getRowElements sets it, and writeCells clears it
     * after each row.
     */
    protected Vector rowElements = null;

    /**
     * Formatted rows of the table now being written, keyed by FormattedRowKey (row index plus tree
     * path).
     */
    protected Hashtable rows = null;

    private boolean skipFormatTable = false;

    public CSVReport(Report report) {
	this.report = report;
    }

    public CSVReport(Report report, boolean skipFormatTable) {
	this.report = report;
	this.skipFormatTable = skipFormatTable;
    }

    // export to text file
    public boolean exportTXT(OutputStream outstream) throws Exception {
	// Clears strQuote so that exportCSV below picks the text-mode delimiter and writes fields
	// unquoted.
	setTextExport();
	return exportCSV(outstream);
    }

    public boolean exportCSV(OutputStream outstream) throws Exception {
	try {
	    if (report.getExportEncoding() != null) {
		out = new PrintWriter(new OutputStreamWriter(outstream, report.getExportEncoding()), true);
	    } else {
		out = new PrintWriter(outstream, true);
	    }

	    // Delimiter and line ending are recomputed from the report on each export, so values set
	    // earlier by setTextExport or copy are replaced; only strQuote carries over.
	    delimiter = getDelimiter(QbUtil.isNullOrEmpty(strQuote));
	    endDelimiter = getNewlineDelim();
	    return exportCSV();
	} catch (Exception ex) {
	    LOGGER.log(Level.FINEST, "Cannot export CSV", ex);
	    throw ex;
	}

    }

    private boolean exportCSV() throws Exception {
	// When the report failed to initialize, only an error section is written against the first
	// table (or null when there are no tables), and nothing is formatted.
	if (report.getInitializeReportError() != null) {
	    ReportTable table = null;
	    Vector vec = report.getReportTables();
	    if (vec.size() > 0) {
		table = (ReportTable) vec.elementAt(0);
	    }
	    writeSection(ReportUI.createErrorSection(report.getActualPageWidth(), report.getActualPageHeight(), report
		    .getInitializeReportError()), table);
	    out.flush();
	    return true;
	}
	ReportTable table = null;
	// Formatting runs before the table list is read and before any section is written, so that
	// cells and row maps are ready.
	formatTable();
	Vector vec = report.getReportTables();
	if (vec.size() > 0) {
	    table = (ReportTable) vec.elementAt(0);
	}
	startToGetData(table);
	writeSection(report.getPageHeader(), table);
	writeSection(report.getReportHeader(), table);

	// After this loop, table refers to the last table, and the footers below are written against
	// it.
	for (int i = 0; i < vec.size(); i++) {
	    table = (ReportTable) vec.elementAt(i);
	    writeTable(table);
	}

	// The subclasses carry their own footer aggregate and result columns, which are passed to the
	// four-argument writeSection; any other class uses the plain form.
	if (this instanceof CSVReportSummary)
	    writeSection(report.getReportFooter(), table, ((CSVReportSummary) this).footerAggCol,
		    ((CSVReportSummary) this).footerResCol);
	else if (this instanceof CSVReportColumnar)
	    writeSection(report.getReportFooter(), table, ((CSVReportColumnar) this).footerAggCol,
		    ((CSVReportColumnar) this).footerResCol);
	else if (this instanceof CSVReportCrossTab)
	    writeSection(report.getReportFooter(), table, ((CSVReportCrossTab) this).footerAggCol,
		    ((CSVReportCrossTab) this).footerResCol);
	else if (this instanceof CSVReportMasterDetails)
	    writeSection(report.getReportFooter(), table, ((CSVReportMasterDetails) this).footerAggCol,
		    ((CSVReportMasterDetails) this).footerResCol);
	else
	    writeSection(report.getReportFooter(), table);

	writeSection(report.getPageFooter(), table);
	out.flush();
	return true;
    }

    private void setTextExport() {
	delimiter = getDelimiter(true);
	endDelimiter = getNewlineDelim();
	strQuote = "";
    }

    /**
     * Used for subreports; exportCSV then recomputes delimiter and endDelimiter from the
     * subreport's own settings, so in effect only the quote style is inherited.
     */
    private void copy(CSVReport _csvrpt) {
	delimiter = _csvrpt.delimiter;
	endDelimiter = _csvrpt.endDelimiter;
	strQuote = _csvrpt.strQuote;
    }

    void formatTable() throws Exception {
	if (!skipFormatTable) {
	    report.formatTable();
	}
    }

    protected void writeTable(ReportTable tbl) throws Exception {
	writeSection(tbl.getHeader(), tbl);
	writeCells(tbl);
	writeSection(tbl.getFooter(), tbl);
    }

    protected void writeSection(ReportSection section, ReportTable tbl) throws Exception {
	writeSection(section, tbl, out);
    }

    protected void writeSection(ReportSection section, ReportTable tbl, PrintWriter out) throws Exception {
	Color bgColor = null;
	boolean printOnNewPage = false;
	boolean visible = false;
	boolean resetPageNumber = false;

	// Keeps the flags the script may change, so they can be restored once this section and its
	// children are written.
	if (section.getScriptObj() != null) {
	    bgColor = section.getBgColor();
	    printOnNewPage = section.isPrintOnNewPage();
	    visible = section.isVisible();
	    resetPageNumber = section.isResetPageNumber();
	    section.getScriptObj().applyScript(tbl, 1, 1, 1, 1, report, section);
	}

	// Draw all text cell first
	writeSectionHelper(section, tbl, out);
	// Draw all Sections
	for (int i = 0; i < section.getSectionCount(); i++) {
	    // Child sections are written recursively through this same method, each with its own
	    // script handling.
	    writeSection(section.getSection(i), tbl, out);
	}

	if (section.getScriptObj() != null) {
	    section.setBgColor(bgColor);
	    section.setPrintOnNewPage(printOnNewPage);
	    section.setVisible(visible);
	    section.setResetPageNumber(resetPageNumber);
	}
    }

    protected void writeSectionHelper(ReportSection cellArray, ReportTable tbl, PrintWriter out) throws Exception {
	if (cellArray == null || cellArray.getData() == null || !cellArray.isVisible())
	    return;

	// Rows of cells are written one line per row, with invisible cells skipped. The visible cell
	// whose count reaches ctOfCells ends the line. For example, 4 cells with 1 invisible and no
	// section cells give ctOfCells 3, so the third visible cell gets endDelimiter.
	Vector cells = cellArray.getTextCellForHTML();
	cells = ReportUI.removeSecuredInvisibleCols(cells, tbl, report.getPreviewSecurityLevel());
	Vector subReportTree = cellArray.getSubReportForHTML();
	for (int r = 0; r < cells.size(); r++) {
	    ReportCell[] tmp = (ReportCell[]) cells.elementAt(r);
	    // Section cells exist only while a tree path is set; they are counted into ctOfCells and
	    // printed after the row's own cells.
	    Vector sectionCells = getSectionCells(cellArray);
	    int ctOfCells = tmp.length;
	    if (sectionCells != null)
		ctOfCells += sectionCells.size();

	    for (ReportCell element : tmp) {
		ReportCell cell = tbl.formatCell(element, report);
		if (!cell.isVisible())
		    ctOfCells--;
	    }

	    int visibleCell = 0;
	    for (int c = 0; c < tmp.length; c++) {
		ReportCell cell = tbl.formatCell(tmp[c], report);
		if (cell.isVisible()) {
		    visibleCell++;
		    if (visibleCell == ctOfCells)
			out.print(getText(cell, tbl) + endDelimiter);
		    else
			out.print(getText(cell, tbl) + getSeparator(c, tmp.length));
		}
	    }
	    if (sectionCells != null) {
		for (int j = 0; j < sectionCells.size(); j++) {
		    ReportCell cell = (ReportCell) sectionCells.elementAt(j);
		    if (cell.isVisible())
			out.print(getText(cell, tbl) + getSeparator(j + tmp.length, ctOfCells));
		}
	    }
	}
	// Each row of subreports is rendered to line lists. Lists with equal line counts are printed
	// side by side, one line each, joined with getSeparator, and groups of different lengths
	// follow one after another.
	if (subReportTree.size() <= 0)
	    return;
	for (int r = 0; r < subReportTree.size(); r++) {
	    ReportCell[] subReports = (ReportCell[]) subReportTree.elementAt(r);
	    Vector[] buffers = new Vector[subReports.length];
	    for (int c = 0; c < subReports.length; c++) {
		buffers[c] = writeSubReport((SubReportObject) subReports[c], tbl);
	    }
	    Vector subReportList = sortVectorSize(buffers);
	    for (int i = 0; i < subReportList.size(); i++) {
		Vector rowList = (Vector) subReportList.elementAt(i);
		int rowCt = ((Vector) rowList.elementAt(0)).size();
		for (int c = 0; c < rowList.size(); c++) {
		    // Reuses the buffers array to hold the current group; a group never has more lists
		    // than the array, so this stays in bounds.
		    buffers[c] = (Vector) rowList.elementAt(c);
		}

		for (int j = 0; j < rowCt; j++) {
		    for (int k = 0; k < rowList.size(); k++) {
			out.print(buffers[k].elementAt(j).toString() + getSeparator(k, rowList.size()));
		    }
		}
	    }
	}
    }

    /**
     * Groups the line lists by size, keeping first-seen order. For example, sizes 3, 5, 3 give
     * [[list0, list2], [list1]]. Every group holds at least one list, so element 0 can always be
     * read.
     */
    private Vector sortVectorSize(Vector[] buffers) {
	Vector vec = new Vector();
	for (Vector buffer : buffers) {
	    boolean addNewRow = true;
	    for (int l = 0; l < vec.size(); l++) {
		int bufSize;
		if ((bufSize = ((Vector) ((Vector) vec.elementAt(l)).elementAt(0)).size()) == buffer.size()) {
		    addNewRow = false;
		    ((Vector) vec.elementAt(l)).addElement(buffer);
		    break;
		}
	    }
	    if (addNewRow) {
		Vector subvec = new Vector();
		subvec.addElement(buffer);
		vec.addElement(subvec);
	    }
	}
	return vec;
    }

    private Vector writeSubReport(SubReportObject subReport, ReportTable tbl) throws Exception {
	Vector buffer = new Vector();
	// An invisible subreport produces an empty list, which becomes a group with zero lines and so
	// prints nothing.
	ReportCell cell = tbl.formatCell(subReport, 1, 1, 1, 1, report);
	if (!cell.isVisible())
	    return buffer;
	try {
	    Report sreport = null;
	    if (subReport.hasUsableReport()) {
		sreport = subReport.getSubReport().getReportInfo();
		// The subreport is re-analysed with parameters when it has query parameters, reloaded when
		// it has a database driver, and otherwise has its data reloaded.
		if (sreport.getQueryParams().size() != 0) {
		    // do the re-analysis
		    sreport = subReport.reloadReportWithParameters(sreport, report, tbl);
		} else if (sreport.dbInfo.getDriverName() != null) {
		    // Reload for changed query
		    sreport = subReport.loadReport(report, tbl);
		} else {
		    // Reload for changed data file
		    try {
			Report temp = ReloadReport.reloadData(new Report(sreport), false);
			if (temp != null)
			    sreport = temp;
		    } catch (Exception ex) {
			// If the data reload fails, the subreport table is hidden, the object's height is set
			// to zero and the error is recorded on the parent report; the output still goes ahead.
			sreport.getReportTables().elementAt(0).setVisible(false);
			subReport.setHeight(0.0);
			report.setInitializeReportError(LanguageEncoder.getText("Subreport datasource not found!")
				+ "\n" + IOUtil.getStackTrace(ex));
		    }
		}
	    } else {
		sreport = subReport.loadReport(report, tbl);
	    }

	    CSVReport csvReport = new CSVReport(sreport);
	    // The nested export keeps this export's quote style, so a text export stays unquoted
	    // inside subreports.
	    csvReport.copy(this);
	    ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
	    csvReport.exportCSV(out);
	    out.close();
	    // The bytes are decoded with the same export encoding used for writing.
	    StringReader sReader = new StringReader(sreport.getExportEncoding() != null ? out.toString(sreport
		    .getExportEncoding()) : out.toString());
	    BufferedReader bReader = new BufferedReader(sReader);
	    String tmp = null;
	    // readLine strips line endings, so each stored line is joined later with getSeparator
	    // instead.
	    while ((tmp = bReader.readLine()) != null) {
		buffer.addElement(tmp);
	    }
	    bReader.close();
	    sReader.close();
	    // Alerts raised by the subreport are passed up to the parent report with the subreport's
	    // file name.
	    report.addTriggeredAlerts(sreport.getTriggeredAlerts(), sreport.getFileNameWithoutPath());
	    return buffer;
	} catch (Exception ex) {
	    LOGGER.log(Level.WARNING, "Failed to write sub-report", ex);
	    return buffer;
	}
    }

    private Vector writeSectionToBuffer(ReportSection sec, ReportTable tbl) {
	Vector buffer = new Vector();
	try {
	    ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
	    PrintWriter pWriter;
	    if (report.getExportEncoding() != null) {
		pWriter = new PrintWriter(new OutputStreamWriter(out, report.getExportEncoding()), true);
	    } else {
		pWriter = new PrintWriter(out, true);
	    }
	    writeSection(sec, tbl, pWriter);
	    // Closing flushes the encoder into the byte array; print does not flush under auto-flush,
	    // so without this the bytes read below could be incomplete.
	    pWriter.close();
	    out.close();
	    // Decoded with the same encoding the PrintWriter used, so multi-byte characters come back
	    // intact.
	    StringReader sReader = new StringReader(report.getExportEncoding() != null ? out.toString(report
		    .getExportEncoding()) : out.toString());
	    BufferedReader bReader = new BufferedReader(sReader);
	    String tmp = null;
	    while ((tmp = bReader.readLine()) != null) {
		buffer.addElement(tmp);
	    }
	    bReader.close();
	    sReader.close();
	    return buffer;
	} catch (Exception ex) {
	    LOGGER.log(Level.WARNING, "Can't write section to buffer", ex);
	    return buffer;
	}
    }

    private Vector writeCellsToBuffer(ReportTable tbl) {
	Vector buffer = new Vector();
	try {
	    ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
	    PrintWriter pWriter;
	    if (report.getExportEncoding() != null) {
		pWriter = new PrintWriter(new OutputStreamWriter(out, report.getExportEncoding()), true);
	    } else {
		pWriter = new PrintWriter(out, true);
	    }
	    writeCells(tbl, pWriter);
	    // Closing flushes the encoder before the bytes are read back, as in writeSectionToBuffer.
	    pWriter.close();
	    out.close();
	    StringReader sReader = new StringReader(report.getExportEncoding() != null ? out.toString(report
		    .getExportEncoding()) : out.toString());
	    BufferedReader bReader = new BufferedReader(sReader);
	    String tmp = null;
	    while ((tmp = bReader.readLine()) != null) {
		buffer.addElement(tmp);
	    }
	    bReader.close();
	    sReader.close();
	    return buffer;
	} catch (Exception ex) {
	    LOGGER.log(Level.WARNING, "Failed to write cells to buffer", ex);
	    return buffer;
	}
    }

    protected void writeCells(ReportTable tbl) throws Exception {
	Color bgColor = null;
	boolean printOnNewPage = false;
	boolean visible = false;

	if (tbl.getScriptObj() != null) {
	    bgColor = tbl.getBgColor();
	    printOnNewPage = tbl.isPrintOnNewPage();
	    visible = tbl.isVisible();
	    tbl.getScriptObj().applyScript(tbl, 1, 1, 1, 1, report, tbl);
	}

	// Tree tables write their subtables and return here without the table-level restore below.
	if (tbl instanceof ReportTreeTable) {
	    writeTreeCells((ReportTreeTable) tbl);
	    return;
	}
	// A hidden table writes nothing but still gets its script-changed flags restored.
	if (!tbl.isVisible()) {
	    if (tbl.getScriptObj() != null) {
		tbl.setBgColor(bgColor);
		tbl.setPrintOnNewPage(printOnNewPage);
		tbl.setVisible(visible);
	    }
	    return;
	}
	ReportSection mSection = tbl.getMasterSection();
	boolean drawMaster = (mSection != null && mSection.isVisible() && mSection.getData() != null && mSection
		.getCellCount() > 0);
	// With a master section or subreports, the master, the rows and each subreport are rendered
	// into separate line lists and joined side by side instead of being streamed.
	boolean drawSubReport = (tbl.getSubReportCount() > 0);
	if (drawSubReport || drawMaster) {
	    Vector subReportTree = new Vector();
	    if (drawSubReport)
		subReportTree = tbl.getSubReportForHTML();
	    // The drawMaster term makes sure at least one pass runs when there is a master section but
	    // no subreports; it is cleared after the first pass.
	    for (int r = 0; drawMaster || r < subReportTree.size(); r++) {
		ReportCell[] subReports = new ReportCell[0];
		if (drawSubReport)
		    subReports = (ReportCell[]) subReportTree.elementAt(r);
		Vector[] buffers;
		if (r == 0) {

		    int masterCt = 0;
		    if (drawMaster)
			masterCt = 1;
		    // Layout on the first pass is [master?][rows][subreports...]. For example, a master
		    // with 2 subreports gives a length of 4: master at 0, rows at 1, subreports at 2 and
		    // 3.
		    buffers = new Vector[subReports.length + 1 + masterCt];
		    if (drawMaster) {
			buffers[0] = writeSectionToBuffer(mSection, tbl);
		    }
		    buffers[masterCt] = writeCellsToBuffer(tbl);
		    for (int c = 0; c < subReports.length; c++) {
			buffers[c + 1 + masterCt] = writeSubReport((SubReportObject) subReports[c], tbl);
		    }
		    drawMaster = false;
		} else {
		    // Later passes hold only that row's subreports.
		    buffers = new Vector[subReports.length];
		    for (int c = 0; c < subReports.length; c++) {
			buffers[c] = writeSubReport((SubReportObject) subReports[c], tbl);
		    }
		}
		Vector subReportList = sortVectorSize(buffers);
		for (int i = 0; i < subReportList.size(); i++) {
		    Vector rowList = (Vector) subReportList.elementAt(i);
		    int rowCt = ((Vector) rowList.elementAt(0)).size();
		    for (int c = 0; c < rowList.size(); c++) {
			buffers[c] = (Vector) rowList.elementAt(c);
		    }
		    for (int j = 0; j < rowCt; j++) {
			for (int k = 0; k < rowList.size(); k++) {
			    out.print(buffers[k].elementAt(j).toString() + getSeparator(k, rowList.size()));
			}
		    }
		}
	    }

	} else {
	    writeCells(tbl, out);
	}

	if (tbl.getScriptObj() != null) {
	    tbl.setBgColor(bgColor);
	    tbl.setPrintOnNewPage(printOnNewPage);
	    tbl.setVisible(visible);
	}

    }

    private void writeCells(ReportTable tbl, PrintWriter out) throws Exception {
	int nRow = tbl.getRowCount();
	// Stored in the field so that getRowElements can look up each row's extra cells.
	rows = tbl.getFormattedRows();
	ReportElement[] col = tbl.getSortedVisibleColumns();
	col = ReportUI.removeSecuredInvisibleCols((ReportColumn[]) col, report.getPreviewSecurityLevel());

	for (int i = 0; i < nRow; i++) {
	    int ii = i;
	    boolean hasVisibleColumn = false;

	    // indexArray maps output position to data row, for example after sorting; without it, rows
	    // are written in stored order.
	    if (tbl.indexArray != null) {
		ii = tbl.indexArray[i];
	    }
	    rowElements = getRowElements(ii);
	    int ctOfRowElt = 0;
	    if (rowElements != null) {
		ctOfRowElt = rowElements.size();
	    }

	    int startColIndex = 0;
	    int totalVisibleCol = col.length;
	    for (ReportElement element : col) {
		ReportCell cell = tbl.formatCell((ReportColumn) element, ii, report);
		if (cell.isVisible())
		    hasVisibleColumn = true;
		else
		    totalVisibleCol--;
	    }

	    // A line ends on the last visible column only when there are no row elements; otherwise
	    // the last row element ends it. For example, 3 visible columns and 2 row elements give
	    // positions 0 to 4 out of 5, so only row element position 4 gets endDelimiter.
	    if (hasVisibleColumn) {
		int visibleCol = 0;
		for (int j = 0; j < col.length; j++) {
		    ReportCell cell = tbl.formatCell((ReportColumn) col[j], ii, report);

		    if (cell.isVisible()) {
			visibleCol++;
			if (visibleCol == totalVisibleCol + ctOfRowElt)
			    out.print(getText(cell, tbl) + endDelimiter);
			else
			    out.print(getText(cell, tbl) + getSeparator(j, col.length + ctOfRowElt));
		    }
		}
		// When no column is visible, row elements are numbered from 0, so the last one still ends
		// the line.
		startColIndex = col.length;
	    }

	    if (rowElements != null) {
		for (int j = 0; j < rowElements.size(); j++) {
		    ReportElement elt = (ReportCell) rowElements.elementAt(j);
		    if (elt.isVisible()) {
			out.print(getText(tbl.formatCell((ReportCell) elt, report), tbl)
				+ getSeparator(j + startColIndex, rowElements.size() + startColIndex));
		    }
		}
	    }
	    rowElements = null;
	}
    }

    /**
     * treeStructure records the path of subtable indices; it is used as part of the
     * FormattedRowKey when looking up row elements. Each level pushes one entry, sets it for each
     * child and removes one entry on the way out.
     */
    protected void writeTreeCells(ReportTreeTable sTbl) throws Exception {
	if (treeStructure == null) {
	    treeStructure = new Vector();
	}
	treeStructure.addElement(0);
	for (int i = 0; i < sTbl.countSubTable(); i++) {
	    // Stores the position i, not the mapped idx, so the row keys follow output order.
	    treeStructure.setElementAt(i, treeStructure.size() - 1);
	    int idx = sTbl.indexArray == null ? i : sTbl.indexArray[i];
	    ReportTable tbl = sTbl.getSubTable(idx);
	    writeSection(tbl.getHeader(), tbl);
	    writeCells(tbl);
	    writeSection(tbl.getFooter(), tbl);
	}
	// Pops this level's entry; at the top level the list is emptied, which getRowElements and
	// getTreeLevel treat as no tree path.
	if (treeStructure.size() > 1) {
	    treeStructure.removeElementAt(treeStructure.size() - 1);
	} else {
	    treeStructure.removeAllElements();
	}
    }

    protected String getText(ReportElement elt, ReportTable tbl) {
	if (!elt.isVisible())
	    return "";
	// A null font colour also yields an empty field; the caller still adds the separator.
	if (elt.getFontColor() == null)
	    return "";
	if (elt instanceof ReportRTFObject) {
	    return quote(((ReportRTFObject) elt).getFullText(report, tbl));
	}
	return quote(elt.getText());
    }

    private String quote(String text) {
	if (QbUtil.isNullOrEmpty(strQuote))
	    return text;
	// Quote characters inside the text are doubled. For example, a"b becomes "a""b". The text must
	// not be null while quoting is on.
	return strQuote + text.replace(strQuote, strQuote + strQuote) + strQuote;
    }

    protected String getSeparator(int index, int totalItem) {
	// For example, with 3 items, indices 0 and 1 get the delimiter and index 2 gets the line
	// ending.
	if (index == totalItem - 1)
	    return endDelimiter;
	else
	    return delimiter;
    }

    protected String getNewlineDelim() {
	int nlDelim = report.getExportNewlineDelimiter();
	if (nlDelim == 0) {
	    return "\r\n";
	} else if (nlDelim == 1) {
	    return "\r";
	} else if (nlDelim == 2) {
	    return "\n";
	} else {
	    return defaultExportNewlineDelimiter;
	}
    }

    public static void setDefaultNewlineDelim(String platform) {
	// e.g. platform can be windows, mac, others or system
	defaultNewlineDelimiterPlatform = platform;
	// The platform match ignores case; an unknown name is still stored as the platform but leaves
	// the delimiter unchanged, and a null name throws.
	if (platform.equalsIgnoreCase("windows")) {
	    defaultExportNewlineDelimiter = "\r\n";
	} else if (platform.equalsIgnoreCase("mac")) {
	    defaultExportNewlineDelimiter = "\r";
	} else if (platform.equalsIgnoreCase("others")) {
	    defaultExportNewlineDelimiter = "\n";
	} else if (platform.equalsIgnoreCase("system")) {
	    defaultExportNewlineDelimiter = System.getProperty("line.separator");
	}
    }

    public static String getDefaultNewlineDelimPlatform() {
	return defaultNewlineDelimiterPlatform;
    }

    protected String getDelimiter(boolean forText) {
	switch (report.getExportDelimiter()) {
	case 0:
	    return "\t";
	case 1:
	    return " ";
	case 2:
	    return "  ";
	case 3:
	    return ",";
	case 4:
	    return ";";
	case -1:
	    // Code -1 means tab in text mode (no quote string) and comma otherwise; any unknown code
	    // gives tab.
	    return forText ? "\t" : ",";
	default:
	    return "\t";
	}
    }

    protected void writeSection(ReportSection section, ReportTable tbl, Vector preAggCol, Vector resultCol)
	    throws Exception {
	Color bgColor = null;
	boolean printOnNewPage = false;
	boolean visible = false;
	boolean resetPageNumber = false;

	if (section.getScriptObj() != null) {
	    bgColor = section.getBgColor();
	    printOnNewPage = section.isPrintOnNewPage();
	    visible = section.isVisible();
	    resetPageNumber = section.isResetPageNumber();
	    section.getScriptObj().applyScript(tbl, 1, 1, 1, 1, report, section);
	}

	// Draw all text cell first
	writeSectionHelper(section, tbl, preAggCol, resultCol);
	// Draw all Sections
	for (int i = 0; i < section.getSectionCount(); i++) {
	    // Child sections are written one level deep through the helper only, with no script
	    // handling of their own and no recursion into deeper children.
	    writeSectionHelper(section.getSection(i), tbl, preAggCol, resultCol);
	}

	if (section.getScriptObj() != null) {
	    section.setBgColor(bgColor);
	    section.setPrintOnNewPage(printOnNewPage);
	    section.setVisible(visible);
	    section.setResetPageNumber(resetPageNumber);
	}
    }

    protected void writeSectionHelper(ReportSection cellArray, ReportTable tbl, Vector preAggCol, Vector resultCol)
	    throws Exception {
	if (cellArray == null || !cellArray.isVisible() || cellArray.getData() == null)
	    return;
	Vector cells = cellArray.getCellForHTML();
	cells = ReportUI.removeSecuredInvisibleCols(cells, tbl, report.getPreviewSecurityLevel());
	for (int r = 0; r < cells.size(); r++) {
	    ReportCell[] tmp = (ReportCell[]) cells.elementAt(r);
	    int totalVisibleCol = tmp.length;
	    for (ReportCell element : tmp) {
		// Row index -1 with the aggregate and result columns formats footer cells from the summary
		// values; output always goes to the field out.
		ReportCell rc = tbl.formatCell(element, -1, 1, 1, 1, 1, report, false, preAggCol, resultCol);
		if (!rc.isVisible())
		    totalVisibleCol--;
	    }
	    int visibleCol = 0;
	    for (int c = 0; c < tmp.length; c++) {
		ReportCell rc = tbl.formatCell(tmp[c], -1, 1, 1, 1, 1, report, false, preAggCol, resultCol);
		if (rc.isVisible()) {
		    visibleCol++;
		    if (visibleCol == totalVisibleCol)
			out.print(getText(rc, tbl) + endDelimiter);
		    else
			out.print(getText(rc, tbl) + getSeparator(c, tmp.length));
		}
	    }
	}
    }

    /**
     * Copies the tree path into an int array for the row key; it returns null outside tree output.
     */
    protected int[] getTreeLevel() {
	if (treeStructure != null && treeStructure.size() > 0) {
	    int[] values = new int[treeStructure.size()];
	    for (int i = 0; i < treeStructure.size(); i++) {
		values[i] = ((Integer) treeStructure.elementAt(i)).intValue();
	    }
	    return values;
	} else
	    return null;
    }

    /**
     * Returns null when there is no row map, no entry for the key or a null entry; as a side
     * effect it also sets the rowElements field.
     */
    protected Vector getRowElements(int rowIndex) {
	if (rows == null)
	    return null;
	FormattedRowKey key;
	if (treeStructure == null || treeStructure.size() == 0) {
	    key = new FormattedRowKey(rowIndex, null);
	} else {
	    key = new FormattedRowKey(rowIndex, getTreeLevel());
	}
	if (rows.containsKey(key)) {
	    FormattedRow row = (FormattedRow) rows.get(key);
	    if (row != null) {
		rowElements = row.getRowElements();
		return rowElements;
	    }
	}
	return null;
    }

    protected Vector getSectionCells(ReportSection section) {
	// Section cells are looked up only during tree output, keyed by the current tree path.
	if (treeStructure != null && section.hasSectionCells(treeStructure))
	    return section.getSectionCells(treeStructure);
	else
	    return null;
    }

    /**
     * Does nothing here; exportCSV calls it once after formatting and before any header is
     * written, passing the first table or null.
     */
    public void startToGetData(ReportTable table) throws Exception {
    }
}
