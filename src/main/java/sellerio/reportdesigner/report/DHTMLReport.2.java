package sellerio.reportdesigner.report;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.FormattedRow;
import sellerio.reportdesigner.ReportElements.FormattedRowKey;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportRTFObject;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.ReportElements.TableOfContents;

/**
 * Writes a report as DHTML: the page frame and report sections, column wrap,
 * resizing of sections and tables to fit their content, and repeated sections.
 */
public class DHTMLReport {
	private final static Logger LOGGER = Logger.getLogger(DHTMLReport.class.getName());
	protected double topMargin;
	protected double pageHeight = 0;
	protected double pageHeaderHeight = 0;
	protected double formsHeight = QbUtil.toInch_export(200);
	protected double elementYPos = 0;
	protected Report report;
	protected String lastFileName = null;
	protected String prefix = null;
	protected String originalFileName = null;
	private Vector<ReportSection> sectionList = null;
	private Vector<ReportTable> tableList = null;
	protected int currentPageNumber = 1;
	protected int totalPageNumber = 1;
	protected ReportTable hTable = null;
	protected ReportTable fTable = null;
	protected Writer out;
	protected int columnWrapCount = 0;
	protected int columnWrapInitialRow = 0;
	protected int columnWrapDisplayRow = 0;
	protected double columnWrapWidth = 0;
	protected boolean doColumnWrap = false;
	double[] wrapInfo;
	double curMaxY;
	int rowCount;
	int totalRowCount;
	protected ReportUI reportUI = null;
	protected boolean checkTotalPageNumber = false;
	protected ExportThread exportThread = null;
	protected Vector<Integer> treeStructure = null;
	protected Vector<ReportElement> rowElements = null;
	protected Hashtable<FormattedRowKey, FormattedRow> rows = null;
	protected boolean checkFitGroupOnPage = false;
	Object[] previousRowValue;
	boolean[] previousRowIsBGColor2;
	boolean calculated = false;
	long exportTime = 0L;
	boolean ddBytesSentToServlet = false;
	boolean isWriteRepeatSection = false;
	boolean drawBeforeExport = false;
	boolean isTableFormatted = false;
	Vector<Object> lockObjects = null;
	boolean skipFormatTable = false;
	protected boolean isSliderFeature = true;
	
	protected boolean exportDHTMLHelper() throws Exception {
		ReportTable table = null;
		// Page-count passes and exports that were not drawn beforehand need formatted table data.
		// formatTable itself makes sure this happens only once.
		if (checkTotalPageNumber || !(drawBeforeExport) ) {
			formatTable();
		}
		Vector<ReportTable> vec = report.getReportTables();
		if (vec.size() > 0)
			table = vec.elementAt(0);
		else
			throw new Exception("The report does not contain any table. Please check and try again later.");
		// The report header and body take their layout from the first table. The footers use the
		// last table.
		hTable = vec.elementAt(0);
		fTable = vec.elementAt(vec.size() - 1);
		// Drilldown data is prepared at most once per export. With a key generator, it is only
		// marked as sent.
		if (report.isDynamicExport() && (!ddBytesSentToServlet)) { //Do not execute if previously sent to the servlet
			//check if passing drilldown by key
			if (report.getDynamicReportKeyGenerator() != null ) {
				ddBytesSentToServlet = true;
			} else {
				drilldownDynamicExport(report);	
			}
			
		}
		writeHeadTag();
		writeWaterMark("Evaluation copy by Acme Reporting Co.", true);
		if (report.isExportToMultiPages())
			writeLinks(true);
		writeReportContainerDiv(true);
		
		if (writeForm()) {
			elementYPos += formsHeight;
		}
		
		if (isSliderFeature) {
			out.write("<div id=\"EMPTY_SPACE\" style=\"position:relative; height:" + QbUtil.toPixel_export(topMargin) + "px\">" + writeCloseDivTag());
			
			if (report.getDHTMLTopMargin() > 0) {
				out.write("<div id=\"EMPTY_SPACE2\" style=\"position:relative; height:" + QbUtil.toPixel_export(report.getDHTMLTopMargin()) + "px\">" + writeCloseDivTag()); // create an empty space
			}
		}
		
		// see if there is an initialize report error
		if (report.getInitializeReportError() != null) {
			writeSection(ReportUI.createErrorSection(getPageWidth(), pageHeight, report.getInitializeReportError()), table);
		} else {
			startToGetData(table);
			pageHeaderHeight = writeSection(report.getPageHeader(), table); // write pageHeader
			writeSection(report.getReportHeader(), table); // write reportheader
			for (int i = 0; i < vec.size(); i++) {
				/* handle multiple reporttables */
				table = vec.elementAt(i);
				initRepeatSection();
				setColumnWrap();
				wrapInfo = new double[] { 0, elementYPos, elementYPos };
				if (doColumnWrap)
					totalRowCount = table.getRowCount();
				rowCount = 0;
				writeReportTable(table); // write the report table
				// After a wrapped table, output continues below the lowest wrapped column.
				if (doColumnWrap && elementYPos < curMaxY)
					elementYPos = curMaxY;
				resetColumnWrap();
			}
			if (this instanceof DHTMLReportSummary) {
				writeSection(report.getReportFooter(), fTable, ((DHTMLReportSummary) this).footerAggCol,
						((DHTMLReportSummary) this).footerResCol);
			} else if (this instanceof DHTMLReportColumnar) {
				writeSection(report.getReportFooter(), fTable, ((DHTMLReportColumnar) this).footerAggCol,
						((DHTMLReportColumnar) this).footerResCol);
			} else if (this instanceof DHTMLReportCrossTab) {
				writeSection(report.getReportFooter(), fTable, ((DHTMLReportCrossTab) this).footerAggCol,
						((DHTMLReportCrossTab) this).footerResCol);
			} else if (this instanceof DHTMLReportMasterDetails) {
				writeSection(report.getReportFooter(), fTable, ((DHTMLReportMasterDetails) this).footerAggCol,
						((DHTMLReportMasterDetails) this).footerResCol);
			} else
				writeSection(report.getReportFooter(), fTable); // write reportfooter
			
			if (report.isExportToMultiPages())
				elementYPos = pageHeight;
			if (report.isExportToSingleWPagination()) {
				// In single-page pagination the page footer sits at the end of the last page. For
				// example, a page height of 11, a browser margin of 0.5, page 3 and a pageHeight
				// of 10 give 10.5 * 2 + 10 = 31.
				elementYPos = (report.getPageHeight() - getBrowserMargin()) * (currentPageNumber - 1) + pageHeight;
			}
			writeSection(report.getPageFooter(), fTable, false); // write pagefooter
		}
		writeWaterMark("Please contact sales@acme-reporting.example for purchasing information.", false);
		writeReportContainerDiv(false);
		if (report.isExportToMultiPages())
			writeLinks(false);		
		// Page-count and fit-group passes only measure the layout. Only the real pass writes the
		// tail tags and flushes and closes the writer.
		if (!checkTotalPageNumber && !checkFitGroupOnPage) {
			// print the head and tail of the html file
			if (originalFileName != null && report.isExportToMultiPages()) {
				// finish tags
				writeTailTag(); // write the tail tags
				String content = out.toString();
				try {
					if (totalPageNumber > 1) {
						// queue the page content for the export thread
						LOGGER.finest("Export " + lastFileName + ": "
								+ ((System.currentTimeMillis() - exportTime) / 1000d));						if (report.getExportEncoding()!=null){
						byte []pageData=content.getBytes(report.getExportEncoding());
						// If the export queue cannot take this page, the main thread waits on a
						// lock from the export thread before queuing. lockObjects holds that lock
						// only while the wait lasts. An interrupt just ends the wait, and the page
						// is queued anyway. Without an export encoding, the platform default
						// charset is used.
						if(exportThread.isQueueFull(pageData.length)){							Object tmpLock = exportThread.getLockForMainThread();							if (lockObjects != null)								lockObjects.add(tmpLock);							synchronized (tmpLock) {								try {									tmpLock.wait();								} catch (InterruptedException e1) {}							}							if (lockObjects != null)								lockObjects.remove(tmpLock);						}							exportThread.queue(pageData, lastFileName);						}else{						byte []pageData=content.getBytes();						if(exportThread.isQueueFull(pageData.length)){							Object tmpLock = exportThread.getLockForMainThread();							if (lockObjects != null)								lockObjects.add(tmpLock);							synchronized (tmpLock) {								try {									tmpLock.wait();								} catch (InterruptedException e1) {}							}							if (lockObjects != null)								lockObjects.remove(tmpLock);						}							exportThread.queue(pageData, lastFileName);						}						exportTime = System.currentTimeMillis();					} else {						// write the content into the first html file
						// A multi-page export with only one page writes straight to the "_FIRST"
						// file and does not go through the export thread.
						LOGGER.finest("Export " + Report.getFullName(prefix + "_FIRST", getExtension()) + ": "
								+ ((System.currentTimeMillis() - exportTime) / 1000d));						String fname = Report.getFullName(prefix + "_FIRST", getExtension());						if (report.getExportEncoding()!=null){
							new WriteDataFile().output(null, content.getBytes(report.getExportEncoding()), fname, report.isDHTMLViewerUsed());						} else 							new WriteDataFile().output(null, content.getBytes(), fname, report.isDHTMLViewerUsed());						exportTime = System.currentTimeMillis();					}
				} catch (Exception ex) {
					LOGGER
							.log(Level.FINEST, "An error occurred while running DHTML export", ex);
					// The writer is closed before the exception is rethrown, so a failed export
					// does not leave it open.
					out.close();
					throw ex;
				}
				out.flush();
				out.close();
			} else {
				writeTailTag(); // write the tail tags
				out.flush();
				out.close();
			}
		}
		return true;
	}
	
	/**
	 * These lists are created fresh for each table, so repeat sections never carry over to the
	 * next table.
	 */
	protected void initRepeatSection() {
		sectionList = new Vector<ReportSection>();
		tableList = new Vector<ReportTable>();
	}
	
	/* Column wrap applies only to report types 0, 4 and 1 that have a column wrap set */
	void setColumnWrap() {
		if ((report.getReportType() == 0 || report.getReportType() == 4 || report
				.getReportType() == 1)
				&& report.getColumnWrap() != null) {
			doColumnWrap = true;
			double pageWidth = getPageWidth();
			Report temp_report = report;
			columnWrapWidth = temp_report.getColumnWrap().getX();
			columnWrapCount = temp_report.getColumnWrap().getWrapCount();
			// This is the number of extra wrapped copies that fit beside the first. For example, a
			// page width of 8.5 and a wrap X of 2.5 give floor(3.4) - 1 = 2. A negative or
			// oversized wrap count falls back to this limit.
			int maxWrapCount = (int) Math.floor(pageWidth / temp_report.getColumnWrap().getX()) - 1;
			if (columnWrapCount < 0 || columnWrapCount > maxWrapCount)
				columnWrapCount = maxWrapCount;
			// When the wrap X is wider than the page, the limit works out to -1, so it is raised
			// to 0.
			if (columnWrapCount < 0) {
				columnWrapCount = 0;
			}
		} else
			resetColumnWrap();
	}
	
	protected double getPageWidth() {
		return report.getActualPageWidth();
	}
	
	/**
	 * This also resets the wrap row counters.
	 */
	void resetColumnWrap() {
		columnWrapWidth = 0;
		columnWrapCount = 0;
		doColumnWrap = false;
		resetColumnWrapTableUI();
	}
	
	void resetColumnWrapTableUI() {
		columnWrapInitialRow = 0;
		columnWrapDisplayRow = 0;
	}
	
	void formatTable() throws Exception {
		// A skipped format still marks the table as formatted, so report.formatTable is never
		// called later on this instance.
		if (!isTableFormatted) {  // format the table only once
			if(!skipFormatTable) {
				report.formatTable();
			}
			isTableFormatted = true;
		}
	}
	
	/**
	 * Returns _sec itself when nothing about it grows. Otherwise it returns a deep copy with the
	 * current tree level's cells, extra cells and height applied, plus any content-fit growth. The
	 * copied flag makes sure at most one copy is made, so per-row changes never reach the shared
	 * section.
	 */
	protected ReportSection resizeSection(ReportGraphics g, ReportSection _sec, ReportTable tbl) throws Exception {
		Report temp_report = report;
		boolean shift = false, copied = false;
		ReportSection sec = new ReportSection();
		boolean resize = false;
		// apply the per-row data kept for the current tree level
		if (treeStructure != null) {
			if (_sec.hasFormattedCell(treeStructure)) {
				if (!copied)
					sec.deepCopy(_sec);
				copied = true;
				Hashtable<Integer,ReportCell> cellTable = sec.getFormattedCells(treeStructure);
				ReportCell cell[] = sec.getCells();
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
					// only create a new section based on _sec if treeData
					// contains information for this level and this row
					sec.deepCopy(_sec);
				}
				copied = true;
				if (sectionCells != null) {
					for (int i = 0; i < sectionCells.size(); i++)
						sec.addData(sectionCells.elementAt(i));
				}
				resize = true;
				shift = true;
			}
			if (_sec.getHeight(treeStructure) > 0) {
				if (!copied) {
					// only create a new section based on _sec if treeData
					// contains information for this level and this row
					sec.deepCopy(_sec);
				}
				copied = true;
				sec.setHeight(_sec.getHeight(treeStructure));
				resize = true;
				shift = true;
			}
		}
		// check for ResizeOfContent
		for (int i = 0; i < _sec.getCellCount() && !resize; i++) {
			if (_sec.getData(i).isVisible() && _sec.getData(i).isResizeToFitContent()) {
				// only create a new section based on _sec if the cell has to be
				// resized
				if (!copied)
					sec.deepCopy(_sec);
				copied = true;
				resize = true;
			}
		}
		// to get the final cell, we need go through formatCell too
		if (resize) {
			for (int i = 0; i < sec.getCellCount(); i++) {
				ReportCell element = sec.getData(i);
				if (element.isResizeToFitContent()) {
					if (element instanceof SubReportObject || element instanceof TableOfContents
							|| element instanceof ReportRTFObject)
						shift = true;
					ReportCell cell = tbl.formatCell(element, getPage(), 1, getTotalPageNumber(), 1, temp_report);
					if (cell.isVisible()) {
						double h = g.getTextHeight(cell.getText(), cell.getRefFontToDraw(report.isAdjustFont()),
									cell.getWidth(), cell.getAlign(), cell.isNoWrap());
						// re-calculate height for SubReport, TOC and RTF
						if (cell instanceof ReportRTFObject || cell instanceof TableOfContents || cell instanceof SubReportObject)
							h = cell.getHeight();

						if (cell instanceof ReportRTFObject || cell instanceof TableOfContents || cell instanceof SubReportObject) {
							if (_sec.getBgColor() != null) {
								ReportGraphics temp_rg = reportUI.getReportGraphics();
								double res[] = temp_rg.drawCell(report, tbl, null, cell, sec, 0, 0, 0);
								h = res[0];
							}
						}

						// Cells only grow, and the cells below them are shifted down by the
						// difference. A cell never shrinks.
						if (h > cell.getHeight()) {
							shift = true;
							ReportSection.resizeVerticallyAndShift(element, sec, h - cell.getHeight());
						}
					}
				}
			}
		}
		// only at this point, will we know if _sec and sec are the same
		if (shift) {
			// A grown section is raised to the minimum height its cells need. When the section
			// fits its content, the cells are scaled too, but never below their current height.
			double minH = sec.getMinHeight();
			if (sec.getHeight() < minH) {
				if (sec.isResizeToFitContent()) {
					double increase = ReportUI.getMaxIncreaseProportion(_sec, sec);
					for (int i = 0; i < sec.getCellCount(); i++) {
						if (sec.getData(i) instanceof ReportLine && ((ReportLine) sec.getData(i)).isVertical()
								&& ((ReportLine) sec.getData(i)).next() != null) {
							// If leg length is 0, we set leg position for these
							// vertical lines with Next set
							sec.getData(i).setHeight(sec.getMinHeight() - sec.getData(i).getY());
						} else if (sec.getData(i) != null || sec.getData(i) instanceof ReportGrid
								|| sec.getData(i) instanceof ReportLine) {
							double h1 = _sec.getData(i).getHeight() * increase;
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
			// For an unchanged section, vertical lines with a next line reach to its bottom. For
			// example, a section height of 1.0 and a line Y of 0.2 give a line height of 0.8.
			for (int i = 0; i < _sec.getCellCount(); i++) {
				if (_sec.getData(i) instanceof ReportLine && ((ReportLine) _sec.getData(i)).next() != null
						&& ((ReportLine) _sec.getData(i)).isVertical()) {
					_sec.getData(i).setHeight(_sec.getHeight() - _sec.getData(i).getY());
				}
			}
		}
		return _sec;
	}
	
	/**
	 * This works the same way as resizeSection, for a table row. rowElements is cleared here and
	 * is set again only from a precomputed row.
	 */
	protected ReportTable resizeTable(ReportGraphics g, ReportTable _tbl, int rowIndex) throws Exception {
		Report temp_report = report;
		boolean shift = false;
		ReportTable tbl = new ReportTable();
		boolean resize = false;
		rowElements = null;
		double rowHeight = 0;
		if (rows != null) { 
			FormattedRowKey key;
			// Rows outside any tree level are keyed with a null level.
			if(treeStructure == null || treeStructure.size() ==0) {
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
		// This is skipped on calculation and fit-group passes, so trial layouts cannot flip the
		// color flags a second time for the same row.
		if (!calculated && !checkFitGroupOnPage) {
			// On the first row only the previous values are recorded, and every flag starts false,
			// so the first row always uses the primary color.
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
						for (int j = 0; j < index.length; j++) {
							// A key column counts as changed when exactly one of the two values is
							// null, or when the values differ. Two nulls count as no change, and
							// so does an empty-string current value, which keeps the color of the
							// group it sits in.
							if ((previousRowValue[index[j]] != null || _tbl.getColumn(index[j]).getData(rowIndex) != null)
									&& (previousRowValue[index[j]] == null
										&& _tbl.getColumn(index[j]).getData(rowIndex) != null
										|| !previousRowValue[index[j]].equals(_tbl.getColumn(index[j]).getData(
													rowIndex)) && !"".equals(_tbl.getColumn(index[j]).getData(rowIndex)))) {
								different = true;
								break;
							}
						}
						if (different) {
							// Each change flips this column's alternate-color flag, so color bands
							// follow groups of equal key values rather than single rows.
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

		// check for ResizeOfContent
		for (int i = 0; i < _tbl.getColumnCount() && !resize; i++) {
			if (_tbl.getColumn(i).isVisible() && _tbl.getColumn(i).isResizeToFitContent()) {
				// only create a new table based on _tbl if the cell has to be
				// resized
				tbl.positionCopy(_tbl);
				resize = true;
			}
		}

		// to get the final cell, we need go through formatCell too

		if (resize) {
			for (int i = 0; i < tbl.getColumnCount(); i++) {
				if (tbl.getColumn(i).isResizeToFitContent()) {
					ReportCell cell = tbl.formatCell(tbl.getColumn(i), rowIndex, temp_report);
					double h = g.getTextHeight(cell.getText(), cell.getRefFontToDraw(report.isAdjustFont()), cell.getWidth(), cell.getAlign(),
										cell.isNoWrap());
					if (cell instanceof ReportRTFObject) {
						if (_tbl.getBgColor() != null) {
							ReportGraphics temp_rg = reportUI.getReportGraphics();
							double res[] = temp_rg.drawCell(report,tbl, null, cell, tbl, 0, 0, 0);
							h = res[0];
						}
					}
					if (h > cell.getHeight()) {
						if (cell.isVisible()) {
							shift = true;
							ReportTable.resizeVerticallyAndShift(tbl.getColumn(i), tbl, h - cell.getHeight());
						}
					}
				}
			}
		}

		if (shift) {
			double minH = tbl.getMinHeight();

			// increase is minH divided by the current height, for example 0.75 / 0.5 = 1.5. Each
			// column is scaled from its original height in _tbl, but a column never ends up
			// shorter than it already is in tbl.
			if (tbl.getHeight() < minH) {
				double increase = (minH - tbl.getHeight()) / tbl.getHeight() + 1;
				if (tbl.isResizeToFitContent()) {
					for (int i = 0; i < tbl.getColumnCount(); i++) {
						double h1 = _tbl.getColumn(i).getHeight() * increase;
						double h2 = tbl.getColumn(i).getHeight();
						tbl.getColumn(i).setHeight(h1 > h2 ? h1 : h2);
					}
					for (int i = 0; i < tbl.getImageCount(); i++) {
						ReportImage image = tbl.getImage(i);
						// Only grids with a non-negative height are scaled.
						if (image instanceof ReportGrid && ((ReportGrid) image).getHeight() >= 0)
							image.setHeight(image.getHeight() * increase);
					}
					minH = tbl.getMinHeight();
				}
				for (int i = 0; i < tbl.getImageCount(); i++) {
					ReportImage image = tbl.getImage(i);
					if (image instanceof ReportLine && ((ReportLine) image).isVertical()
								&& ((ReportLine) image).next() != null)
						image.setHeight(image.getHeight() * increase + 0.01);
				}
				tbl.setHeight(minH);
			}
			return tbl;
		} else {
			for (int i = 0; i < _tbl.getImageCount(); i++) {
				if (_tbl.getImage(i) instanceof ReportLine && ((ReportLine) _tbl.getImage(i)).next() != null
						&& ((ReportLine) _tbl.getImage(i)).isVertical()) {
					_tbl.getImage(i).setHeight(_tbl.getHeight() - _tbl.getImage(i).getY());
				}
			}
		}
		return _tbl;
	}

	/**
	 * Returns null, not an empty array, when there is no tree level.
	 */
	protected int[] getTreeLevel() {
		if (treeStructure != null && treeStructure.size() > 0) {
			int[] values = new int[treeStructure.size()];
			for (int i = 0; i < treeStructure.size(); i++) {
				values[i] = treeStructure.elementAt(i).intValue();
			}
			return values;
		}
		return null;
	}

	/**
	 * For example, the levels [1, 2, 3] give "Tree_1_2_3". It returns null when there are no
	 * levels.
	 */
	protected String getTreeStringKey() {
		if (treeStructure != null && treeStructure.size() > 0) {
			String str = "Tree_";
			int size = treeStructure.size();
			for (int i = 0; i < size - 1; i++) {
				str += treeStructure.elementAt(i).intValue() + "_";
			}
			str += treeStructure.elementAt(size - 1);
			return str;
		}
		return null;
	}

	protected int getCurrentSectionID() {
		if (treeStructure != null && treeStructure.size() > 0) {
			// This is the innermost level's ID, or 0 when there is no tree.
			int lastID = treeStructure.size();
			return treeStructure.elementAt(lastID - 1).intValue();
		}
		return 0;
	}

	/**
	 * Repeat sections are written in the order they were added. Writing stops at the given
	 * section, or at a section that contains it, so a section never repeats itself or anything
	 * added after it.
	 */
	protected void writeRepeatSection(ReportSection section) throws Exception {
		isWriteRepeatSection = true;
		if (sectionList != null) {
			for (int i = 0; i < sectionList.size(); i++) { // all repeat sections
				ReportSection drawingSection = sectionList.elementAt(i);
				if (drawingSection == section)
					return;
				for (int j = 0; j < drawingSection.getSectionCount(); j++) {
					if (drawingSection.getSection(j) == section)
						return;
				}
				writeSection(drawingSection, tableList.elementAt(i), true);
			}
		}
		isWriteRepeatSection = false;
	}

	/**
	 * sectionList and tableList stay parallel: the table at index i belongs to the section at
	 * index i.
	 */
	protected void addRepeatSection(ReportSection section, ReportTable tbl) {
		sectionList.addElement(section);
		tableList.addElement(tbl);
	}
	
	protected void removeRepeatSection() {
		// This removes the most recently added pair, so adds and removes must nest like a stack.
		// initRepeatSection must have run, and the lists must not be empty.
		sectionList.removeElementAt(sectionList.size()-1);
		tableList.removeElementAt(tableList.size()-1);		
	}

}
