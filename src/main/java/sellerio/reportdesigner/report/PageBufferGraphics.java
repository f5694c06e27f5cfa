/*
 * Renders a paginated report into a sliding window of in-memory page buffers and writes finished
 * pages out as byte files. getDimension maps a report coordinate to a page row counted from pageY
 * and a section column of width pageW, and points g at that buffer's QbGraphics. isDrawEnabled
 * advances the window when a coordinate lands past the last row. Each advance runs newPage, which
 * finishes row 0 with its footer, appends it to the current page file, shifts the rows up and
 * opens a fresh last row with its header. Ten-page files, a FIRST copy and a LAST marker go to
 * ExportThread for background writing; the LAST marker is queued only if done was called before
 * closeFile.
 */
package sellerio.reportdesigner.report;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.QbGraphics;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.util.Dimension2D;

public class PageBufferGraphics extends ReportGraphics {

	private static final Logger LOGGER = Logger.getLogger(PageBufferGraphics.class.getName());

	/**
	 * Number of horizontal sections per page, which is the second dimension of every buffer array.
	 */
	int totalSections;
	/**
	 * Buffer arrays are indexed [page offset from curPage][section]; row 0 is the oldest open
	 * page, each QbGraphics writes through its dsout into the matching bstream, and mapFiles
	 * collects that page's image map nodes.
	 */
	ByteArrayOutputStream[][] bstream;
	DataOutputStream[][] dsout;
	/**
	 * Stream of the current ten-page output file, reopened by newFile and handed to ExportThread
	 * when full.
	 */
	ByteArrayOutputStream fbout;
	DataOutputStream fdout;
	QbGraphics[][] qbGraphics;
	Vector[][] mapFiles;
	/**
	 * Marks which rows have received drawing, set in getDimension; done checks row 1 to decide
	 * whether more pages must be flushed.
	 */
	private boolean[] isBufferUsed;
	/**
	 * Version ints written first in page files and in the LAST marker file respectively.
	 */
	static int PAGE_VERSION = 2;
	static int LAST_VERSION = 1;
	/**
	 * Count of pages already flushed from row 0, so buffer row i holds page curPage + 1 + i.
	 */
	int curPage = 0;
	String baseFile;
	ExportThread exportThread;
	PageReport pageReport;
	/**
	 * Set by done; written into each page record, and makes the next newPage close the output
	 * instead of opening a page.
	 */
	boolean done = false;
	long time = 0;

	private int PAGEBUFFERSIZE = 20;
	/**
	 * Outer report UI saved while a sub-report UI is active, so headers and footers keep coming
	 * from the outer report.
	 */
	private ReportUI parentReportUI = null;

	public PageBufferGraphics(ReportUI repUI, String baseFile, PageReport pr) {
		super(repUI, null);

		pageReport = pr;

		totalSections = reportUI.getTotalSections();

		// Must be decided before the arrays below are sized.
		if (repUI.report.containsZIndex()) {
			PAGEBUFFERSIZE = 50;
		}

		setCurrentPosition(repUI.report.getLeftMargin(), repUI.report.getTopMargin() + repUI.pageHeaderH);
		setDrawablePageSection(0, 0, repUI.pageSize.getWidth(), repUI.pageSize.getHeight());

		this.baseFile = baseFile;
		bstream = new ByteArrayOutputStream[PAGEBUFFERSIZE][totalSections];
		dsout = new DataOutputStream[PAGEBUFFERSIZE][totalSections];
		qbGraphics = new QbGraphics[PAGEBUFFERSIZE][totalSections];
		mapFiles = new Vector[PAGEBUFFERSIZE][totalSections];
		isBufferUsed = new boolean[PAGEBUFFERSIZE];

		exportThread = new ExportThread();
		exportThread.start();

		try {
			// With no buffers yet, newPage only opens the first file and builds every row through
			// initPages.
			newPage();
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Can't open new page", ex);
		}
		// Drawing starts on page 1, section 1.
		g = qbGraphics[0][0];
		this.textG = repUI.textGraphics;
	}

	/**
	 * Opens a new output file when curPage is a multiple of ten, first queuing the previous one.
	 * Since the flushed page is appended before this runs, reaching curPage 10 queues
	 * baseFile_0.page holding pages 1 to 10 and starts file 1.
	 */
	private void newFile() throws IOException {
		if ((curPage % 10) == 0) {
			if (fbout != null) {
				fdout.close();
				fbout.close();
				LOGGER.finest("Close1: " + getFileName(baseFile, (curPage / 10 - 1), "page"));
				LOGGER.finest("Time: " + (System.currentTimeMillis() - time) / 1000.0);
				exportThread.queue(fbout.toByteArray(), getFileName(baseFile, (curPage / 10 - 1), "page"));

				// After done, the LAST marker follows the final file, carrying curPage as the last
				// page number.
				if (done) {
					exportThread.queue(writeLastPage(curPage), getFileName(baseFile, "LAST", "page"));
				}
			}
			time = System.currentTimeMillis();
			fbout = new ByteArrayOutputStream(1024);
			fdout = new DataOutputStream(fbout);
			// Every file begins with PAGE_VERSION before any page records.
			fdout.writeInt(PAGE_VERSION);
		}
	}

	/**
	 * Only the first switch to a sub-report stores the UI it replaces; later nested switches leave
	 * it, so resetReportUI returns to that stored UI.
	 */
	void setReportUI(ReportUI rptUI) {
		LOGGER.finest("Set report UI");
		if (rptUI instanceof SubReportUI) {
			if (parentReportUI == null) {
				parentReportUI = this.reportUI;
			}
		}
		this.reportUI = rptUI;
	}

	void resetReportUI() {
		LOGGER.finest("Reset report UI");
		if (parentReportUI == null) {
			return;
		}

		reportUI = parentReportUI;
		parentReportUI = null;
	}

	/**
	 * Flushes buffered rows by advancing one page at a time while row 1 has been drawn to, then
	 * sets done so closeFile queues the LAST marker.
	 */
	void done() {
		// call newPage() to flush every thing
		while (isBufferUsed[1]) {
			curPage++;
			LOGGER.finest("Done: print page: " + curPage);
			pageY += pageH;
			try {
				newPage();
			} catch (Exception ex) {
				LOGGER.log(Level.WARNING, "Can't open new page", ex);
			}
		}
		done = true;
	}

	/**
	 * Writes the page still in row 0 as page curPage + 1, closes and queues the current file, adds
	 * the FIRST copy if no page was flushed before and the LAST marker if done is set, then lets
	 * ExportThread drain and stop.
	 */
	public void closeFile() throws Exception {
		// Row 0 is nulled after newPage closes the output, so a second close does nothing.
		if (qbGraphics[0][0] == null) {
			return;
		}

		for (int i = 0; i < totalSections; i++) {
			// save out old values:
			drawPageFooter(qbGraphics[0][i], mapFiles[0][i], curPage + 1, i + 1);
			qbGraphics[0][i].done();
			dsout[0][i].close();

			bstream[0][i].close();
			writePage(curPage + 1, i, bstream[0][i].toByteArray(), mapFiles[0][i]);
		}
		fdout.close();
		fbout.close();

		// Reached when no page was flushed earlier; the notify wakes a thread waiting on
		// pageReport.LOCK for firstPage.
		if (pageReport != null && pageReport.firstPage == null) {
			pageReport.firstPage = writeFirstPage(curPage + 1);
			if (pageReport.LOCK != null) {
				synchronized (pageReport.LOCK) {
					pageReport.LOCK.notify();
				}
			}
			exportThread.queue(pageReport.firstPage, getFileName(baseFile, "FIRST", "page"));
		}

		LOGGER.finest("Close2: " + getFileName(baseFile, (curPage / 10), "page"));
		LOGGER.finest("Time: " + (System.currentTimeMillis() - time) / 1000.0);
		// Example: with curPage 12, the final page 13 goes into baseFile_1.page.
		exportThread.queue(fbout.toByteArray(), getFileName(baseFile, (curPage / 10), "page"));

		if (done) {
			exportThread.queue(writeLastPage(curPage + 1), getFileName(baseFile, "LAST", "page"));
		}

		exportThread.finish();
	}

	/**
	 * Finishes row 0 (footer, close, append to the current file), then either closes the whole
	 * output if done is set or opens a file as needed and rotates the rows. Callers increment
	 * curPage and pageY first, so the flushed page is numbered curPage.
	 */
	private void newPage() throws Exception {
		if (qbGraphics[0][0] != null) {
			// save out old values:
			for (int i = 0; i < totalSections; i++) {
				drawPageFooter(qbGraphics[0][i], mapFiles[0][i], curPage, i + 1);
				qbGraphics[0][i].done();
				dsout[0][i].close();

				bstream[0][i].close();
				writePage(curPage, i, bstream[0][i].toByteArray(), mapFiles[0][i]);
			}

			// The first page flushed is also kept in pageReport.firstPage and queued as a
			// standalone FIRST file.
			if (pageReport != null && pageReport.firstPage == null) {
				pageReport.firstPage = writeFirstPage(curPage);
				if (pageReport.LOCK != null) {
					synchronized (pageReport.LOCK) {
						pageReport.LOCK.notify();
					}
				}
				exportThread.queue(pageReport.firstPage, getFileName(baseFile, "FIRST", "page"));
			}
		}

		if (done) {
			LOGGER.finest("Last page");
			closeFile();
			qbGraphics[0][0] = null;
			return;
		}

		newFile();
		LOGGER.finest("New page");
		// Row 0 is null only before the first page, so every row is built once and afterwards only
		// the last row is replaced.
		if (qbGraphics[0][0] == null) {
			initPages();
		} else {
			initLastBuffer();
		}
	}

	/**
	 * Creates every buffer row with its header drawn, numbering row i as page i + 1.
	 */
	private void initPages() throws Exception {
		LOGGER.finest("Init all buffer");
		for (int i = 0; i < PAGEBUFFERSIZE; i++) {
			for (int j = 0; j < totalSections; j++) {
				bstream[i][j] = new ByteArrayOutputStream(1024);
				dsout[i][j] = new DataOutputStream(bstream[i][j]);

				qbGraphics[i][j] = new QbGraphics(reportUI.report.getPWidth(),
						reportUI.report.getPHeight(), dsout[i][j]);
				mapFiles[i][j] = new Vector<Object>();
				drawPageHeader(qbGraphics[i][j], mapFiles[i][j], i + 1, j + 1);

				isBufferUsed[i] = false;
			}
		}
	}

	/**
	 * Moves rows 1 to N-1 down one place, reusing their streams, and puts a fresh row at the end.
	 * Its header uses page curPage + PAGEBUFFERSIZE, e.g. curPage 1 with 20 rows gives page 21,
	 * matching row index plus curPage + 1.
	 */
	private void initLastBuffer() throws Exception {
		LOGGER.finest("Init last buffer");
		for (int i = 1; i < PAGEBUFFERSIZE; i++) {
			for (int j = 0; j < totalSections; j++) {
				bstream[i - 1][j] = bstream[i][j];
				dsout[i - 1][j] = dsout[i][j];
				qbGraphics[i - 1][j] = qbGraphics[i][j];
				mapFiles[i - 1][j] = mapFiles[i][j];
			}
			isBufferUsed[i - 1] = isBufferUsed[i];
		}

		int lastPage = PAGEBUFFERSIZE - 1;
		for (int i = 0; i < totalSections; i++) {
			bstream[lastPage][i] = new ByteArrayOutputStream(1024);
			dsout[lastPage][i] = new DataOutputStream(bstream[lastPage][i]);

			qbGraphics[lastPage][i] = new QbGraphics(reportUI.report.getPWidth(),
					reportUI.report.getPHeight(), dsout[lastPage][i]);
			mapFiles[lastPage][i] = new Vector<Object>();
			drawPageHeader(qbGraphics[lastPage][i], mapFiles[lastPage][i], curPage + lastPage + 1, i + 1);

			isBufferUsed[lastPage] = false;
		}
	}

	private void writePage(int page, int sec, byte[] rptData, Vector mapFile) throws Exception {
		writePage(fdout, page, sec, rptData, mapFile);
	}

	/**
	 * Builds a standalone page file from row 0 alone, with its own version header, for the FIRST
	 * copy.
	 */
	private byte[] writeFirstPage(int page) throws Exception {
		ByteArrayOutputStream ffbout = new ByteArrayOutputStream(1024);
		DataOutputStream ffdout = new DataOutputStream(ffbout);
		ffdout.writeInt(PAGE_VERSION);
		for (int i = 0; i < totalSections; i++) {
			writePage(ffdout, page, i, bstream[0][i].toByteArray(), mapFiles[0][i]);
		}
		ffdout.close();
		ffbout.close();
		return ffbout.toByteArray();
	}

	/**
	 * Record layout: page int, section int, the raw QbGraphics bytes with no length prefix, the
	 * image map node count and nodes, then the done flag.
	 */
	private void writePage(DataOutputStream ffdout, int page, int sec, byte[] rptData, Vector mapFile) throws Exception {

		ffdout.writeInt(page);
		ffdout.writeInt(sec);
		ffdout.write(rptData, 0, rptData.length);

		// write out the image map info
		int size = mapFile.size();
		ffdout.writeInt(size);
		for (int i = 0; i < size; i++) {
			((ImageMapNode) mapFile.elementAt(i)).write(ffdout, true, reportUI.report);
		}

		ffdout.writeBoolean(done);
	}

	/**
	 * The LAST file holds only LAST_VERSION and the final page number.
	 */
	private byte[] writeLastPage(int lastPage) throws IOException {
		ByteArrayOutputStream bLast = new ByteArrayOutputStream(1024);
		DataOutputStream dLast = new DataOutputStream(bLast);
		dLast.writeInt(LAST_VERSION);
		dLast.writeInt(lastPage);
		LOGGER.finest("Last page: " + lastPage);
		dLast.close();
		bLast.close();
		return bLast.toByteArray();
	}

	private void drawPageHeader(QbGraphics graphics, Vector mapFile, int page, int section) throws Exception {

		// While a sub-report UI is active with a saved outer UI, headers come from the outer
		// report.
		if (parentReportUI != null && reportUI instanceof SubReportUI) {
			drawPageHeader(parentReportUI, graphics, mapFile, page, section);
		} else {
			drawPageHeader(reportUI, graphics, mapFile, page, section);
		}
	}

	/**
	 * Draws the background and the report's page header into one buffer at the top margin. The
	 * UI's page, section, maxX and curY are changed for the header and restored afterwards so the
	 * body layout is undisturbed; the image map is left pointing at this buffer's map.
	 */
	private void drawPageHeader(ReportUI reportUI, QbGraphics graphics, Vector mapFile, int page, int section)
			throws Exception {
		Report report = reportUI.report;
		reportUI.setPageSection(section);
		int backupPage = reportUI.getPage();
		reportUI.setPage(page);
		reportUI.imageMap = mapFile;
		PageGraphics rpg = new PageGraphics(reportUI, graphics, report.getLeftMargin(), report.getTopMargin());
		rpg.drawPage(report.getSubFilesTable(), report.getPageWidth(), report.getPageHeight());
		Vector vec = report.getReportTables();
		ReportTable table = null;
		// Page sections are drawn against the first report table, or null if there is none.
		table = (ReportTable) ((vec.size() > 0) ? vec.elementAt(0) : null);
		double tmpMaxX = reportUI.maxX, tmpCurY = reportUI.curY;
		reportUI.drawPageSection(rpg, report.getPageHeader(), table);
		reportUI.maxX = tmpMaxX;
		reportUI.curY = tmpCurY;
		reportUI.setPageSection(-1);
		reportUI.setPage(backupPage);

	}

	private void drawPageFooter(QbGraphics graphics, Vector mapFile, int page, int section) throws Exception {

		if (parentReportUI != null && reportUI instanceof SubReportUI) {
			drawPageFooter(parentReportUI, graphics, mapFile, page, section);
		} else {
			drawPageFooter(reportUI, graphics, mapFile, page, section);
		}
	}

	/**
	 * Places the footer below the page header height plus one body page height from the top
	 * margin, with the same save and restore of UI state as the header.
	 */
	private void drawPageFooter(ReportUI reportUI, QbGraphics graphics, Vector mapFile, int page, int section)
			throws Exception {
		Report report = reportUI.report;
		reportUI.setPageSection(section);
		int backupPage = reportUI.getPage();
		reportUI.setPage(page);
		reportUI.imageMap = mapFile;
		PageGraphics rpg = new PageGraphics(reportUI, graphics, report.getLeftMargin(), report.getTopMargin());
		rpg.incCurY(reportUI.pageHeaderH);
		rpg.incCurY(pageH);
		Vector<ReportTable> vec = report.getReportTables();
		ReportTable table = (vec.size() > 0) ? vec.elementAt(0) : null;
		double tmpMaxX = reportUI.maxX, tmpCurY = reportUI.curY;
		reportUI.drawPageSection(rpg, report.getPageFooter(), table);
		reportUI.maxX = tmpMaxX;
		reportUI.curY = tmpCurY;
		reportUI.setPageSection(-1);
		reportUI.setPage(backupPage);
		// When ServerMessage reports an evaluation version, the evaluation statement is drawn on
		// each page footer.
		if (ServerMessage.isEvalVersion()) {
			rpg.drawEvalStatement();
		}
	}

	/**
	 * Sets the UI's page number for y and, if y lies past the last buffer row, advances the window
	 * by one page. Returns true in every case, so drawing is not suppressed here.
	 */
	boolean isDrawEnabled(double y) {
		boolean newPage = false;
		int pageIndex = getPageIndex(y);
		reportUI.setPage(curPage + 1 + pageIndex);

		if (getPageIndex(y) >= PAGEBUFFERSIZE) {
			// shift pages
			LOGGER.finest("Cur page: " + curPage);
			curPage++;
			LOGGER.finest("Shift to: " + curPage);
			newPage = true;
			pageY += pageH;
			try {
				if (newPage) {
					newPage();
				}
			} catch (Exception ex) {
				LOGGER.log(Level.WARNING, "Can't open new page", ex);
			}
		}

		return true;
	}

	/**
	 * Counts whole page heights from pageY up to y; a y within 0.0001 below a boundary counts as
	 * the next page. Example: pageY 0, pageH 10: y 25 gives 2, y 9.99995 gives 1.
	 */
	private int getPageIndex(double y) {
		int pageIdx = 0;
		double tmpY = pageY;
		while (y >= tmpY + pageH - .0001) {
			pageIdx++;
			tmpY += pageH;
		}
		return pageIdx;
	}

	/**
	 * Returns the buffer-local position of a report rectangle and selects the buffer to draw into,
	 * or null when it is chopped, spans sections in a sub-report, or lies beyond the last section.
	 */
	Dimension2D getDimension(double x, double y, double w, double h) {
		// *** if the rectangle exceeds the page height, chop it off ***
		if (chopOffTable(y, h)) {
			return null;
		}

		// *** if rectangle is at end of next buffer, shift to a new file to
		// save memory ***
		isDrawEnabled(y);

		// *** get the x positioning ***
		int curSec = (int) Math.floor(x / pageW);

		// *** skip if the rectangle spans more than one section
		if (reportUI instanceof SubReportUI) {
			// The .001 widening lets a rectangle ending exactly on a section edge stay in its
			// section.
			int endSec = (int) Math.floor((x + w) / (pageW + .001));
			if (curSec != endSec) {
				return null;
			}
		}

		// Columns past the report's section count are dropped.
		if (curSec >= qbGraphics[0].length) {
			return null;
		}

		pageX = curSec * pageW;

		// *** get the y positioning ***
		int curPageIdx = getPageIndex(y);
		isBufferUsed[curPageIdx] = true;

		// *** set the variables ***
		g = qbGraphics[curPageIdx][curSec];
		// Setting g, the image map and the section here routes the following draw call to this
		// page and section.
		reportUI.imageMap = mapFiles[curPageIdx][curSec];
		reportUI.setSection(curSec + 1);

		// *** calculate position based on page (not including report wide
		// pageheader) ***
		double wShift = (x - pageX), hShift = (y % pageH);

		// *** check to see if we are at the end of the page ***
		if (Math.abs(wShift - pageW) < .001) {
			// A shift within .001 of a full page width or height is placed at 0; hShift comes from
			// y modulo pageH, e.g. y 25 with pageH 10 gives 5.
			wShift = 0;
		}
		if (Math.abs(hShift - pageH) < .001) {
			hShift = 0;
		}

		return new Dimension2D(wShift + curX, hShift + curY);
	}

	protected static String getFileName(String prefix, int fileNumber, String ext) {
		return prefix + "_" + fileNumber + "." + ext;
	}

	protected static String getFileName(String prefix, String key, String ext) {
		return prefix + "_" + key + "." + ext;
	}

	/**
	 * Writes queued byte arrays to named files off the drawing thread. queue appends name and
	 * bytes; run exports, then waits on lock until more arrives or finish sets stop, and exports
	 * once more after stopping.
	 */
	protected class ExportThread extends Thread {

		private boolean stop = false;
		private Vector<Object> content = new Vector<Object>(), location = new Vector<Object>();
		private Object lock = new Object();

		public ExportThread() {
		}

		public void run() {
			while (!stop) {
				export();
				synchronized (lock) {
					if (!stop && content.isEmpty()) {
						try {
							lock.wait();
						} catch (InterruptedException ie) {
						}// Ignore
					}
				}
			}
			export();
		}

		public void queue(Object c, Object l) {
			location.addElement(l);
			content.addElement(c);
			synchronized (lock) {
				lock.notify();
			}
		}

		public void finish() {
			stop = true;
			synchronized (lock) {
				lock.notify();
			}
		}

		/**
		 * Writes each pending entry, calling firstPageFinishedAction for names containing FIRST
		 * and endAction for LAST, nulls its slots, then removes processed indices from the highest
		 * down so lower indices stay valid. The outer loop repeats while entries queued meanwhile
		 * remain.
		 */
		private void export() {
			while (content.size() > 0) {
				int i = 0;
				for (i = 0; i < content.size(); i++) {
					Object obj = content.elementAt(i);
					if (obj != null) {
						try {
							byte[] barray = (byte[]) obj;
							// A failed write is logged and the entry is still discarded.
							new WriteDataFile().output(null, barray, (String) location.elementAt(i),
									pageReport.isPageViewer);
						} catch (Exception ex) {
							LOGGER.log(Level.WARNING, "Failed to write element", ex);
						}
						if (pageReport.expListener != null) {
							String fileName = (String) location.elementAt(i);
							if (fileName.indexOf("FIRST") >= 0) {
								pageReport.expListener.firstPageFinishedAction();
							} else if (fileName.indexOf("LAST") >= 0) {
								pageReport.expListener.endAction();
							}
						}
					}
					content.setElementAt(null, i);
					location.setElementAt(null, i);
				}
				i--;
				for (; i >= 0; i--) {
					content.removeElementAt(i);
					location.removeElementAt(i);
				}
			}
		}

	}// ~ExportThread

}
