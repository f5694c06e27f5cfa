/*
 * Renders a Report as one RTF document. Every element becomes an absolutely positioned RTF frame,
 * measured in twips, and is written into one buffer per horizontal strip of the report, each strip
 * one page wide. exportRTF lays the report out twice. The first pass, with checkTotalPageNumber
 * set, writes no elements; it counts pages and records where page-number-resetting groups start
 * and how long they run. The second pass writes the real output using those counts. elementYPos
 * tracks the next free vertical position, and the pageBreak methods close a page by writing its
 * footer, merging the strips into templates[0] and starting the next header. Subreports and
 * rich-text objects are laid out by RTFSubReport workers on their own threads, one page at a time,
 * handing control back and forth through their LOCK monitor.
 */
package sellerio.reportdesigner.report;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.FontTable;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.BorderSide;
import sellerio.reportdesigner.ReportElements.ColumnWrap;
import sellerio.reportdesigner.ReportElements.FormattedRow;
import sellerio.reportdesigner.ReportElements.FormattedRowKey;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportChartObject;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportRTFObject;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTableElement;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.ReportElements.TableOfContents;
import sellerio.reportdesigner.util.BarcodeFormat;
import sellerio.reportdesigner.util.internal.BarcodeUtil;
import sellerio.util.internal.PNGJimiEncoder;

/**
 * Subclass behaviour (subreports, summary, columnar, cross-tab and master/detail reports) is
 * chosen by instanceof checks inside this class, and all layout state lives in mutable fields that
 * both export passes share.
 */
public class RTFReport {
	private static final Logger LOGGER = Logger.getLogger(RTFReport.class.getName());

	/**
	 * Leaves report null, so initFontTableCache keeps fontTbl empty and the cache indexes only the
	 * built-in FONT_TABLE.
	 */
	public RTFReport() {
		super();
		getOffScreenGraphics();
		initFontTableCache();
	}

	/**
	 * init converts the report's margins and page width to twips; it must run before any export
	 * method reads them.
	 */
	public RTFReport(Report report) {
		this.report = report;
		init();
	}

	/**
	 * The flag is set after this(report) has run init, which does not read it; it only makes
	 * formatTable skip report.formatTable().
	 */
	public RTFReport(Report report, boolean skipFormatTable) {
		this(report);
		this.skipFormatTable = skipFormatTable;
	}
	
	/**
	 * Resets position, page counters and the tree path to their starting values so the second
	 * layout pass starts clean. It keeps pageLookup, totalPageNumber, pageHeight and the section
	 * page vectors, because the second pass needs those results from the first. It also rebuilds
	 * the font cache from the report's rich-text fonts.
	 */
	private void init() {
		leftMargin = toTwips(report.getLeftMargin());
		topMargin = toTwips(report.getTopMargin());
		bottomMargin = toTwips(report.getBottomMargin());
		
		elementYPos = 0;
		elementXPos = 0;
		pageWidth = toTwips(report.getActualPageWidth());
		currentPageNumber = 1;
		treeCopy = "";
		pageCt = 1;
		savedStartPage = 1;
		treeStructure = new Vector();
		
		isWriteRepeatSection = false;
		getOffScreenGraphics();
		initFontTableCache();
		rowCount = 0;
	}

	/**
	 * The 16 fallback colours are written after colorTbl in the RTF colour table, so the RTF index
	 * of DEFAULT_COLORS[k] is k + colorTbl.length. getDefaultColorIndex returns positions in this
	 * array, and writeWaterMark relies on black being first and white last.
	 */
	private Color DEFAULT_COLORS[] = new Color[]{
			new Color(0,0,0), 	// Black
		    new Color(0,0,255),		// Blue
			new Color(0,255,255),	// Cyan
			new Color(0,255,0),		// Green
			new Color(255,0,255),	// Magenta
			new Color(255,0,0),		// Red
			new Color(255,255,0), 	// Yellow
			new Color(0,0,128),		// Dark Blue
			new Color(0,128,128),	// Dark Cyan
			new Color(0,128,0),		// Dark Green
			new Color(128,0,128),	// Dark Magenta
			new Color(128,0,0),		// Dark Red
			new Color(128,128,0),	// Dark Yellow
			new Color(128,128,128),	// Dark Gray
			new Color(192,192,192),	// Gray
			new Color(255,255,255)	// White
		};

	/**
	 * Report-specific colours placed first in the RTF colour table; exportRTF() fills it from the
	 * report or leaves it empty, and getColorIndex returns a position here when a colour matches
	 * exactly.
	 */
	public Color colorTbl[] = null;

	/**
	 * Rich-text fonts supplied by the report; they take RTF font indexes 0..n-1, which pushes
	 * every FONT_TABLE index up by fontTbl.length.
	 */
	private String fontTbl[][] = new String[][]{};

	/**
	 * Each row is the font name, the RTF family keyword (written after "\f"), the charset number
	 * and the pitch value for \fprq. Some names occur twice with different charsets, for example
	 * "MS Mincho" with 128 and later with 0; initFontTableCache puts entries in order, so the
	 * later row wins the name lookup.
	 */
	private String FONT_TABLE[][] = new String[][]{
		{"Times New Roman","roman","0","2"},{"Arial","swiss","0","2"},{"Courier New","modern","0","1"},{"Symbol","roman","2","2"},
		{"Wingdings","nil","2","2"},{"Tahoma","swiss","0","2"},{"Marlett","nil","2","2"},{"Lucida Console","modern","0","1"},
		{"Lucida Sans Unicode","swiss","0","2"},{"Verdana","swiss","0","2"},{"Arial Black","swiss","0","2"},{"Comic Sans MS","script","0","2"},
		{"Impact","swiss","0","2"},{"Georgia","roman","0","2"},{"Palatino Linotype","roman","0","2"},
		{"Trebuchet MS","swiss","0","2"},{"Webdings","roman","2","2"},{"Microsoft Sans Serif","swiss","0","2"},{"MS Mincho","modern","128","1"},
		{"MS PMincho","roman","128","2"},{"MS Gothic","modern","128","1"},{"MS PGothic","swiss","128","2"},{"MS UI Gothic","swiss","128","2"},
		{"MingLiU","modern","136","1"},{"PMingLiU","roman","136","2"},{"Haettenschweiler","swiss","0","2"},{"Arial Narrow","swiss","0","2"},
		{"Bookman Old Style","roman","0","2"},{"Garamond","roman","0","2"},{"Bookshelf Symbol 1","swiss","0","2"},{"Bookshelf Symbol 3","roman","2","2"},
		{"SimSun","nil","134","2"},{"NSimSun","modern","134","1"},{"SimHei","nil","134","2"},{"Times New Roman CE","roman","238","2"},
		{"Times New Roman Cyr","roman","204","2"},{"Times New Roman Greek","roman","161","2"},{"Times New Roman Tur","roman","162","2"},{"Times New Roman Baltic","roman","186","2"},
		{"Arial CE","swiss","238","2"},{"Arial Cyr","swiss","204","2"},{"Arial Greek","swiss","161","2"},{"Arial Tur","swiss","162","2"},
		{"Arial Baltic","swiss","186","2"},{"Courier New CE","modern","238","1"},{"Courier New Cyr","modern","204","1"},{"Courier New Greek","modern","161","1"},
		{"Courier New Tur","modern","162","1"},{"Courier New Baltic","modern","186","1"},{"Tahoma CE","swiss","238","2"},{"Tahoma Cyr","swiss","204","2"},
		{"Tahoma Greek","swiss","161","2"},{"Tahoma Tur","swiss","162","2"},{"Tahoma Baltic","swiss","186","2"},{"Lucida Console CE","modern","238","1"},
		{"Lucida Console Cyr","modern","204","1"},{"Lucida Console Greek","modern","161","1"},{"Lucida Console Tur","modern","162","1"},{"Lucida Sans Unicode CE","swiss","238","2"},
		{"Lucida Sans Unicode Cyr","swiss","204","2"},{"Lucida Sans Unicode Greek","swiss","161","2"},{"Lucida Sans Unicode Tur","swiss","162","2"},{"Verdana CE","swiss","238","2"},
		{"Verdana Cyr","swiss","204","2"},{"Verdana Greek","swiss","161","2"},{"Verdana Tur","swiss","162","2"},{"Verdana Baltic","swiss","186","2"},
		{"Arial Black CE","swiss","238","2"},{"Arial Black Cyr","swiss","204","2"},{"Arial Black Greek","swiss","161","2"},{"Arial Black Tur","swiss","162","2"},
		{"Arial Black Baltic","swiss","186","2"},{"Comic Sans MS CE","script","238","2"},{"Comic Sans MS Cyr","script","204","2"},{"Comic Sans MS Greek","script","161","2"},
		{"Comic Sans MS Tur","script","162","2"},{"Comic Sans MS Baltic","script","186","2"},{"Impact CE","swiss","238","2"},{"Impact Cyr","swiss","204","2"},
		{"Impact Greek","swiss","161","2"},{"Impact Tur","swiss","162","2"},{"Impact Baltic","swiss","186","2"},{"Georgia CE","roman","238","2"},
		{"Georgia Cyr","roman","204","2"},{"Georgia Greek","roman","161","2"},{"Georgia Tur","roman","162","2"},{"Georgia Baltic","roman","186","2"},
		{"Palatino Linotype CE","roman","238","2"},{"Palatino Linotype Cyr","roman","204","2"},{"Palatino Linotype Greek","roman","161","2"},{"Palatino Linotype Tur","roman","162","2"},
		{"Palatino Linotype Baltic","roman","186","2"},{"Trebuchet MS CE","swiss","238","2"},{"Trebuchet MS Tur","swiss","162","2"},{"Microsoft Sans Serif CE","swiss","238","2"},
		{"Microsoft Sans Serif Cyr","swiss","204","2"},{"Microsoft Sans Serif Greek","swiss","161","2"},{"Microsoft Sans Serif Tur","swiss","162","2"},{"Microsoft Sans Serif Baltic","swiss","186","2"},
		{"MS Mincho","modern","0","1"},{"MS Mincho CE","modern","238","1"},{"MS Mincho Cyr","modern","204","1"},{"MS Mincho Greek","modern","161","1"},
		{"MS Mincho Tur","modern","162","1"},{"MS Mincho Baltic","modern","186","1"},{"MS PMincho","roman","0","2"},{"MS PMincho CE","roman","238","2"},
		{"MS PMincho Cyr","roman","204","2"},{"MS PMincho Greek","roman","161","2"},{"MS PMincho Tur","roman","162","2"},{"MS PMincho Baltic","roman","186","2"},
		{"MS Gothic","modern","0","1"},{"MS Gothic CE","modern","238","1"},{"MS Gothic Cyr","modern","204","1"},{"MS Gothic Greek","modern","161","1"},
		{"MS Gothic Tur","modern","162","1"},{"MS Gothic Baltic","modern","186","1"},{"MS PGothic","swiss","0","2"},{"MS PGothic CE","swiss","238","2"},
		{"MS PGothic Cyr","swiss","204","2"},{"MS PGothic Greek","swiss","161","2"},{"MS PGothic Tur","swiss","162","2"},{"MS PGothic Baltic","swiss","186","2"},
		{"MS UI Gothic","swiss","0","2"},{"MS UI Gothic CE","swiss","238","2"},{"MS UI Gothic Cyr","swiss","204","2"},{"MS UI Gothic Greek","swiss","161","2"},
		{"MS UI Gothic Tur","swiss","162","2"},{"MS UI Gothic Baltic","swiss","186","2"},{"MingLiU","modern","0","1"},{"PMingLiU","roman","0","2"},
		{"Arial Narrow CE","swiss","238","2"},{"Arial Narrow Cyr","swiss","204","2"},{"Arial Narrow Greek","swiss","161","2"},{"Arial Narrow Tur","swiss","162","2"},
		{"Arial Narrow Baltic","swiss","186","2"},{"Bookman Old Style CE","roman","238","2"},{"Bookman Old Style Cyr","roman","204","2"},{"Bookman Old Style Greek","roman","161","2"},
		{"Bookman Old Style Tur","roman","162","2"},{"Bookman Old Style Baltic","roman","186","2"},{"Garamond CE","roman","238","2"},{"Garamond Cyr","roman","204","2"},
		{"Garamond Greek","roman","161","2"},{"Garamond Tur","roman","162","2"},{"Garamond Baltic","roman","186","2"},{"SimSun","nil","0","2"},
		{"NSimSun","modern","0","1"}
	};

	/**
	 * Maps a font name to its RTF font index as written by writeHeadTag. Lookups are
	 * case-sensitive and exact.
	 */
	protected Hashtable fontTableCache;

	/**
	 * Page geometry fields in this block are all in twips (1440 per inch).
	 */
	protected int leftMargin = 0;

	protected int topMargin = 0;

	protected int bottomMargin = 0;

	/**
	 * Height of the page body available for content: the actual page height minus the resized page
	 * footer. It is computed once in exportRTF(OutputStream), and init leaves it unchanged.
	 */
	protected int pageHeight = 0;

	/**
	 * Width of the printable area, which is also the width of each horizontal strip;
	 * getTemplateIndex divides X positions by it.
	 */
	protected int pageWidth = 0;

	/**
	 * Height returned by the last page header write; pageBreak(ReportSection) does nothing while
	 * elementYPos has not moved below it, so a page holding only its header is never broken again.
	 */
	protected int pageHeaderHeight = 0;

	// Y where the body of the current page starts, below the page header and repeated sections.
	protected int pageBodyTopY = 0;

	/**
	 * Horizontal offset added to an element's own X by getX; it carries the shift and column-wrap
	 * adjustments for the element being drawn.
	 */
	protected int elementXPos = 0;

	/**
	 * Top of the next thing to draw, relative to the page body; getY adds each element's Y to it.
	 */
	protected int elementYPos = 0;

	protected Report report = null;

	/**
	 * Stack of repeat-on-every-page table headers, kept in step with tableList, which holds the
	 * table each header is formatted against.
	 */
	private Vector sectionList = null;

	private Vector tableList = null;

	protected int currentPageNumber = 1;

	/**
	 * Page count from the first pass; the second pass uses it for total-page fields while no
	 * section resets numbering.
	 */
	protected int totalPageNumber = 1;

	/**
	 * 1-based number of the strip being written while writePageSections loops over the strips; it
	 * is 1 at every other time.
	 */
	protected int currentSection = 1;

	/**
	 * Number of horizontal strips, taken from ReportUI; it sizes templates and writers.
	 */
	protected int totalSections = 1;

	/**
	 * The first report table; the page header is formatted against it. fTable, the last table, is
	 * used for page and report footers.
	 */
	protected ReportTable hTable = null;

	protected ReportTable fTable = null;

	/**
	 * Texts placed at the top and bottom of every strip by writeWaterMark when ServerMessage
	 * reports an evaluation build.
	 */
	protected static final String evalText = "Evaluation copy by Example Vendor Corp.";

	protected static final String contactText = "Please contact sales@vendor.example for purchasing information.";

	/**
	 * Number of extra column-wrap bands after the first one; setColumnWrap caps it at what fits in
	 * the page width.
	 */
	protected int columnWrapCount = 0;

	/**
	 * Row bookkeeping for column wrap: writeCells subtracts these from the row index when
	 * formatting a cell, and pageBreak(int,int) updates them on band changes and page breaks.
	 */
	protected int columnWrapInitialRow = 0;

	protected int columnWrapDisplayRow = 0;

	/**
	 * Band index that writeCells reached during the counting pass; on the last page of the second
	 * pass the repeated table header is drawn only in that many extra bands.
	 */
	protected int lastDrawCol = 0;

	/**
	 * Width of one column-wrap band in twips; band n is drawn n times this value to the right of
	 * band 0.
	 */
	protected int columnWrapWidth = 0;

	protected boolean doColumnWrap = false;

	/**
	 * Three ints: [0] the current band index, [1] the Y where the bands on this page start, and
	 * [2] the lowest Y reached before the last jump back to the band top. exportRTF sets it before
	 * each table.
	 */
	int[] wrapInfo;

	/**
	 * Lowest Y reached across all bands; after a wrapped table, exportRTF moves elementYPos down
	 * to it so later content clears every band.
	 */
	int curMaxY;

	protected ReportUI reportUI = null;

	protected ReportGraphics reportGraphics = null;

	/**
	 * True during the first, counting pass: element output and the RTF head are suppressed, and
	 * page starts and totals are recorded.
	 */
	protected boolean checkTotalPageNumber = false;

	/**
	 * Path of sub-table indexes from the root tree table down to the group being written. It keys
	 * formatted rows and formatted section data, and it names page-numbering groups in
	 * getTreeStringKey.
	 */
	protected Vector treeStructure = null;

	/**
	 * Extra elements of the current row's FormattedRow, set by resizeTable and written after the
	 * columns in writeCells; null when the row has none.
	 */
	protected Vector rowElements = null;

	/**
	 * Formatted rows of the table being written, keyed by FormattedRowKey (row index plus tree
	 * level).
	 */
	protected Hashtable rows = null;

	/**
	 * Page breaks taken during a fit-group trial run; writeReportTable uses the count to roll back
	 * page counters.
	 */
	protected int pagebreaks = 0;

	/**
	 * True while a group is laid out as a trial to see whether it fits on the current page; output
	 * is suppressed during the trial.
	 */
	protected boolean checkFitGroupOnPage = false;

	/**
	 * Once any written section resets page numbers, this turns true and page-number fields come
	 * from pageLookup instead of the running counter.
	 */
	protected boolean resetPageNumber = false;

	/**
	 * Physical page counter. Section resets never restart it, so it keys pageLookup; only init and
	 * a fit-group rollback lower it.
	 */
	protected int pageCt = 1;

	/**
	 * Tree keys that already have an entry in sectionTotalPages, so a repeated key replaces its
	 * last entry instead of adding a new one.
	 */
	protected Hashtable sectionTotalPagesTable = null;

	/**
	 * Tree key of the group containing the last section that reset page numbers;
	 * addSectionTotalPagesTableEntry only records a group whose key matches it.
	 */
	protected String treeCopy = "";

	/**
	 * Cleared before the second pass so that the page vectors filled in the first pass are not
	 * appended to again.
	 */
	protected boolean populateTable = true;

	/**
	 * Physical page on which the current numbering run started; stored beside each recorded group
	 * total.
	 */
	protected int savedStartPage = 1;

	/**
	 * Parallel vectors: the page count within each numbered group and the physical page that group
	 * starts on; populatePageLookupTable consumes both.
	 */
	protected Vector sectionTotalPages = null;

	protected Vector sectionStartPage = null;

	protected Hashtable pageLookup = null; // page number -> int array (current
											// page number, total page numbers)

	Object[] previousRowValue;

	/**
	 * Background-colour-2 flag for each column, toggled when a value differs from
	 * previousRowValue; it gives alternating shading per value group.
	 */
	boolean[] previousRowIsBGColor2;

	/**
	 * Set at the end of a full exportRTF() pass; resizeTable then stops recomputing the
	 * alternating-colour flags and the second pass reuses the first pass's flags.
	 */
	boolean calculated = false;

	/**
	 * One RTF buffer per horizontal strip; templates[0] also gathers the whole document, because
	 * each page break appends the other strips to it.
	 */
	protected ByteArrayOutputStream[] templates = null;
	/**
	 * Per-strip buffers that insertBackgroundTemplates splices into templates at
	 * background_offset, so their content lands before anything the table wrote after that offset.
	 */
	protected ByteArrayOutputStream[] background_templates = null;
	/**
	 * Character writers over the same buffers, encoding ISO-8859-1 with auto-flush; writeText
	 * flushes explicitly so its text lands before later raw byte writes.
	 */
	protected PrintWriter[] writers = null;
	protected int[] background_offset = null;
	public static final String BACKGROUND_TEXTSTRING = " BACKGROUND ";
	public static final String COLORTABLE_TEXTSTRING = "*S#D%V$%)KME#COLORTABLE^HNBF#^(KG$^G#";
	private Graphics offScreenGraphics = null;

	/**
	 * Fills the name-to-index cache in the same order writeHeadTag writes the font table. For
	 * example, with two rich-text fonts, "Arial" (FONT_TABLE[1]) maps to index 3. Later rows
	 * overwrite earlier ones with the same name.
	 */
	protected void initFontTableCache() {
		if(report != null) {
			fontTbl = report.getRichTextFonts();
		}
		this.fontTableCache = new Hashtable(FONT_TABLE.length + fontTbl.length);
		for(int i = 0; i < fontTbl.length; ++i) {
			this.fontTableCache.put(fontTbl[i][0], new Integer(i));
		}
		for(int i = 0; i < FONT_TABLE.length; ++i) {
			this.fontTableCache.put(FONT_TABLE[i][0], new Integer(i + fontTbl.length));
		}
	}

	/**
	 * Runs the full export. It builds the ReportUI and graphics helpers, fixes the body height,
	 * runs a counting pass, converts the recorded group page data into pageLookup, resets layout
	 * state and runs the writing pass. Finally it copies the merged document from templates[0] to
	 * the stream.
	 */
	public void exportRTF(OutputStream outstream) throws Exception {
		LOGGER.finest("RTF: export");
		long totalTime = System.currentTimeMillis();
		reportUI = new ReportUI(report, getOffScreenGraphics(), false);
		reportUI.preCalcTotalSections();
		reportGraphics = reportUI.getReportGraphics();
		reportGraphics.setAdditionalOffset(3);
		
		totalSections = reportUI.getTotalSections();
		
		// The body height excludes the page footer as formatted against the last table; if the
		// footer has nothing to draw, the body uses the whole actual page height.
		double pHeight = report.getActualPageHeight()
				- (hasNoData(report.getPageFooter()) ? 0 : resizeSection(
						reportGraphics, report.getPageFooter(),
						report.getReportTables().elementAt(
								report.getReportTables().size() - 1)).getHeight());
		pageHeight = toTwips(pHeight);

		
		/* *********************************************************** 
		 * 	We want to pre-calculate the total page number and 
		 * 	keep the information in pageLookup
		 * 	
		 *  Note that we still cannot retrieve the total page number 
		 *  by calling getTotalPageNumber() by that time. Thus, pageLookup
		 *  is used to provide information of total page number 
		 *  corresponding to the current page number during pre-calculating.
		 * ***********************************************************/
		long totalPagesTime = System.currentTimeMillis();
		// While this flag is set, exportRTF() calls formatTable, and writeHeadTag and
		// writeTableDataElement return early, so the pass only advances positions and page
		// counters.
		this.checkTotalPageNumber = true;
		exportRTF();
		
		// At the end of the counting pass currentPageNumber holds the last page number, which
		// becomes the total for page fields.
		this.totalPageNumber = currentPageNumber;
		LOGGER.finest("Total sections: " + totalSections);
		LOGGER.finest("Total page number: " + currentPageNumber);
		
		/* *********************************************************** 
		 * 	After exportRTF(), we get sectionTotalPages, sectionStartPages
		 *  vectors of Integer objects. The information is probably allocated
		 *  under parent sections, but not child sections.
		 *  
		 *  Following code helps to populate child sections' information
		 *  according to parents.
		 * ***********************************************************/
		this.populatePageLookupTable();
		LOGGER.finest("Cal total pages time: " + (System.currentTimeMillis() - totalPagesTime) / 1000.0);
		LOGGER.finest("Total pages: " + this.totalPageNumber);

		// init keeps pageLookup and totalPageNumber, so the writing pass can show correct
		// per-group and total page numbers.
		init();
		this.checkTotalPageNumber = false;
		this.populateTable = false; // with information obtained in the 1st calculation
		// This second pass writes the real RTF into fresh buffers.
		exportRTF();

		// By now addAllTemplates has merged every strip into templates[0] and the closing brace
		// has been added, so it holds the complete document.
		outstream.write(templates[0].toByteArray());
		LOGGER.finest("Total time: " + (System.currentTimeMillis() - totalTime) / 1000.0);
	}

	// populate all child sections' info according to its ancestors
	private void populatePageLookupTable() {
		// Does nothing unless both vectors exist, have equal length and are non-empty; pageLookup
		// then stays null and page numbers come from the running counter.
		if (sectionTotalPages == null || sectionStartPage == null)
			return;
		if (sectionTotalPages.size() != sectionStartPage.size())
			return;
		if (sectionTotalPages.size() == 0)
			return;

		int count = sectionTotalPages.size();
		int lastSectionTotalPages = ((Integer) sectionTotalPages
				.elementAt(count - 1)).intValue(), lastSectionStartPage = ((Integer) sectionStartPage
				.elementAt(count - 1)).intValue();
		for (int i = count - 2; i >= 0; i--) {
			int nextSectionStartPage = ((Integer) sectionStartPage.elementAt(i))
					.intValue();
			if (nextSectionStartPage == lastSectionStartPage) {
				sectionTotalPages.setElementAt(new Integer(lastSectionTotalPages),
						i);
			}
			lastSectionTotalPages = ((Integer) sectionTotalPages.elementAt(i))
					.intValue();
			lastSectionStartPage = ((Integer) sectionStartPage.elementAt(i))
					.intValue();
		}

		// after getting all child section info, now let's create the page
		// lookup table
		this.pageLookup = new Hashtable();
		int nextStartPage = ((Integer) sectionStartPage.elementAt(0)).intValue();
		int nextTotalPages = ((Integer) sectionTotalPages.elementAt(0))
				.intValue();
		for (int i = 1; i <= this.totalPageNumber; i++) {
			// Pages before the next recorded group start are numbered by their physical page, with
			// the same number as their total.
			if (i < nextStartPage) {
				this.pageLookup.put(i, new int[] { i, i });
			} else if (i == nextStartPage) {
				// Reach the start page of the next section, we will update
				// nextTotalPages, nextStartPage
				boolean flag = false;

				// use a temporary variable j instead of i
				// so that we'll not miss the page number, and make sure
				// i will be increased once before next iteration
				nextTotalPages = ((Integer)sectionTotalPages.remove(0)).intValue();
				nextStartPage = ((Integer)sectionStartPage.remove(0)).intValue();
				// j numbers pages inside the group while i advances over physical pages, so one
				// group consumes nextTotalPages physical pages.
				for (int j = 1; j <= nextTotalPages; j++, i++) {
					this.pageLookup.put(i, new int[] { j, nextTotalPages });
					flag = true;
				}
				if(sectionTotalPages.size() > 0) {
					nextTotalPages = ((Integer) sectionTotalPages.elementAt(0)).intValue();
					nextStartPage = ((Integer) sectionStartPage.elementAt(0)).intValue();
				}
				
				// The inner loop leaves i one past the group's last page; stepping back lets the
				// outer loop's own increment land on that page.
				if (flag)
					i--; // recover the extra increment that we made in
				// for-loop
			}
		}
	}

	/**
	 * One layout pass. It creates a buffer and writer per strip, picks the colour table and, in
	 * the counting pass only, formats the tables. Then it writes the head, page headers in every
	 * strip, the report header, each table, the report footer and the page footers, adds the
	 * watermark and merges the strips into templates[0]. It fails when the report has no table.
	 */
	protected void exportRTF() throws Exception {
		templates = new ByteArrayOutputStream[totalSections];
		writers = new PrintWriter[totalSections];
		for (int i = 0; i < templates.length; i++) {
			templates[i] = new ByteArrayOutputStream();
		}
		for (int i = 0; i < writers.length; i++) {
			writers[i] = new PrintWriter(new OutputStreamWriter(
					templates[i], "ISO-8859-1"), true);
		}
		ReportTable table = null;

		// With all colours used, every report colour gets its own table entry; otherwise colours
		// are approximated by the 16 defaults.
		if (report.isUsingAllColorsForRTF())
			colorTbl = report.getAllColors();
		else
			colorTbl = new Color[0];

		if (this.checkTotalPageNumber)
			formatTable();

		Vector vec = report.getReportTables();
		if (vec.size() > 0) {
			table = (ReportTable) vec.elementAt(0);
			// Page headers are formatted against the first table and footers against the last.
			hTable = (ReportTable) vec.elementAt(0);
			fTable = (ReportTable) vec.elementAt(vec.size() - 1);
			writeHeadTag();
			startToGetData(table);

			// A report that failed to initialise is replaced by a single error section instead of
			// its content.
			if (report.getInitializeReportError() != null) {
				writeSection(ReportUI.createErrorSection(report
						.getActualPageWidth(), report.getActualPageHeight(),
						report.getInitializeReportError()), table);
			} else {

				writePageSections(true);
				this.writeSection(report.getReportHeader(), table);
				for (int i = 0; i < vec.size(); i++) {
					table = (ReportTable) vec.elementAt(i);

					// Repeat-on-every-page headers are collected per top-level table, so one
					// table's headers are never redrawn under the next table.
					initRepeatSection();

					setColumnWrap();
					// Band 0, with both the band top and the lowest band Y starting at the current
					// position.
					wrapInfo = new int[] { 0, elementYPos, elementYPos };
					this.writeReportTable(table);
					if (doColumnWrap) {
						// After a wrapped table, continue below the deepest band rather than below
						// the last band drawn.
						if (elementYPos < curMaxY)
							elementYPos = curMaxY;
					}

					resetColumnWrap();
				}

				// Each listed subclass passes its aggregation columns, so the report footer goes
				// through the aggregating writeSection overload.
				if (this instanceof RTFReportSummary) {
					this.writeSection(report.getReportFooter(), fTable,
							((RTFReportSummary) this).footerAggCol,
							((RTFReportSummary) this).footerResCol);
				} else if (this instanceof RTFReportColumnar) {
					this.writeSection(report.getReportFooter(), fTable,
							((RTFReportColumnar) this).footerAggCol,
							((RTFReportColumnar) this).footerResCol);
				} else if (this instanceof RTFReportCrossTab) {
					this.writeSection(report.getReportFooter(), fTable,
							((RTFReportCrossTab) this).footerAggCol,
							((RTFReportCrossTab) this).footerResCol);
				} else if (this instanceof RTFReportMasterDetails) {
					this.writeSection(report.getReportFooter(), fTable,
							((RTFReportMasterDetails) this).footerAggCol,
							((RTFReportMasterDetails) this).footerResCol);
				} else {
					this.writeSection(report.getReportFooter(), fTable);
				}

				// Moving Y to the body height makes the final page footer sit at the bottom of the
				// page like the footers written by pageBreak2.
				elementYPos = pageHeight;
				writePageSections(false);
			}

			this.writeWaterMark();
			addAllTemplates();
			// This brace closes the "{\rtf1" group opened by writeHeadTag.
			templates[0].write("}".getBytes());
			templates[0].flush();
			calculated = true;
		}

		else
			throw new Exception(
					"The report does not contain any table. Please check and try again later.");

	}

	/**
	 * Writes the page header (header true) or page footer into every strip. The loop temporarily
	 * swaps strip i into slot 0, because section writing puts header and footer elements in
	 * templates[0]/writers[0]: elements beyond the page width are skipped, so each element maps to
	 * slot 0. currentSection numbers the strips for page fields, and every strip starts from the
	 * same Y.
	 */
	private void writePageSections(boolean header) throws Exception {
		currentSection = 1;
		ByteArrayOutputStream first = templates[0];
		PrintWriter firstWriter = writers[0];
		int old_elementYPos = this.elementYPos;
		for (int i = 0; i < templates.length; i++) {
			templates[0] = templates[i];
			writers[0] = writers[i];
			this.elementYPos = old_elementYPos;
			if (header) {
				// The page background is drawn only with the header and never in a fit-group
				// trial. It is a shaded frame covering the page inset by a quarter inch on each
				// side.
				if (!checkFitGroupOnPage) {
					if (report.getBackgroundColor() != null) {
						templates[i]
								.write(new StringBuffer(200)
										.append("\\absw").append(
												toTwips(report.getPageWidth()
														- 0.5)).append(
												"\\absh").append(
												toTwips(report.getPageHeight()
														- 0.5)).append(
												"\\phpg\\posx").append(
												toTwips(0.25)).append(
												"\\pvpg\\posy").append(
												toTwips(0.25)).append(
												"\\shading10000\\cfpat").append(
												getColorIndex(report
														.getBackgroundColor()))
										.append("\\par\\pard\n").toString()
										.getBytes());
					}
					ReportImage image = report.getBackgroundImage();
					if (image != null) {
						// Image option 1 stretches the background image to the inset page size.
						// The element's own size is restored afterwards because the same image
						// object serves every page.
						if (image.getImageOption() == 1) {
							double oldwidth = image.getWidth();
							double oldheight = image.getHeight();
							image.setWidth(report.getPageWidth() - 0.5);
							image.setHeight(report.getPageHeight() - 0.5);
							writeReportImageHelper(image, toTwips(0.25),
									toTwips(0.25), templates[i]);
							image.setWidth(oldwidth);
							image.setHeight(oldheight);
						} else if (image.getImageOption() == 2) {
							double y = 0;
							double x = 0;
							while (y + image.getHeight() < report.getPageHeight() && image.getHeight() > 0) {
								x = 0;
								while (x + image.getWidth() < report
										.getPageWidth() && image.getWidth() > 0) {
									writeReportImageHelper(image, toTwips(x),
											toTwips(y), templates[i]);
									x += image.getWidth();
								}
								y += image.getHeight();
							}
						} else {
							double oldwidth = image.getWidth();
							double oldheight = image.getHeight();
							// Any other option centres the image; it is shrunk to the page only
							// when it is larger in both width and height.
							if (image.getWidth() > report.getPageWidth() - 0.5
									&& image.getHeight() > report
											.getPageHeight() - 0.5) {
								image.setWidth(report.getPageWidth() - 0.5);
								image.setHeight(report.getPageHeight() - 0.5);
							}
							int x = toTwips((float) ((report.getPageWidth() - image
									.getWidth()) / 2.0));
							int y = toTwips((float) ((report.getPageHeight() - image
									.getHeight()) / 2.0));

							writeReportImageHelper(image, x, y, templates[i]);
							image.setWidth(oldwidth);
							image.setHeight(oldheight);
						}
					}
				}
				// The header's height is kept so that pageBreak can tell an empty page from one
				// with body content.
				this.pageHeaderHeight = this.writeSection(report.getPageHeader(), hTable);
			} else {
				this.writeSection(report.getPageFooter(), fTable, false);
			}
			currentSection++;
		}
		// Slot 0 is restored so that body output goes back to the first strip.
		templates[0] = first;
		writers[0] = firstWriter;
		currentSection = 1;
	}

	/**
	 * Appends strips 1..n-1 to templates[0], each preceded by a page break, so one report page
	 * spread over n strips becomes n consecutive RTF pages. Pending background content is spliced
	 * in first.
	 */
	protected void addAllTemplates() throws Exception {
		this.insertBackgroundTemplates();
		for (int i = 1; i < templates.length; i++) {
			templates[0].write("\\pagebb\n".getBytes());
			templates[0].write(templates[i].toByteArray());
		}
	}

	/**
	 * Splices each background buffer into its strip at the offset recorded when the buffers were
	 * created. Example: offset 100, strip size 250: the first 100 bytes are kept, the background
	 * is inserted, and the remaining 150 bytes follow.
	 */
	private void insertBackgroundTemplates() throws Exception {
		if (background_templates == null)
			return;

		for (int i = 0; i < templates.length; i++) {
			if (background_offset[i] == templates[i].size())
				templates[i].write(background_templates[i].toByteArray());
			else {
				byte content[] = templates[i].toByteArray();
				templates[i].reset();
				templates[i].write(content, 0, background_offset[i]);
				templates[i].write(background_templates[i].toByteArray());
				templates[i].write(content, background_offset[i],
						content.length - background_offset[i]);
			}
		}
	}

	/**
	 * Clears strips 1..n-1 after they were merged into templates[0]; strip 0 is not cleared, so it
	 * keeps growing into the whole document. Closing a ByteArrayOutputStream has no effect, so the
	 * reset still works. Background offsets are moved to the new strip sizes so the next splice
	 * lands at the start of the new page's content.
	 */
	protected void resetAllTemplates() throws Exception {
		for (int i = 1; i < templates.length; i++) {
			if (templates[i] != null) {
				templates[i].close();
			}
			templates[i].reset();
		}
		if (background_templates != null) { // reset the background_templates
			// also
			for (int i = 0; i < background_templates.length; i++) {
				background_templates[i].reset();
				background_offset[i] = templates[i].size();
			}
		}
	}

	protected void initRepeatSection() {
		sectionList = new Vector();
		tableList = new Vector();
	}

	void setColumnWrap() {
		this.setColumnWrap(this.pageWidth);
	}

	/**
	 * Column wrap applies only to report types 0, 1 and 4 that have a ColumnWrap element. The band
	 * count is capped at what fits across the page: with a 11520-twip page and 2880-twip bands,
	 * floor(11520/2880)-1 = 3, so a request for 5 becomes 3. A negative request also becomes the
	 * maximum, and the result is never below 0.
	 */
	void setColumnWrap(int pWidth) {
		if ((report.getReportType() == 0
				|| report.getReportType() == 4
				|| report.getReportType() == 1)
						&& report.getColumnWrap() != null) {
			doColumnWrap = true;
			columnWrapWidth = toTwips(report.getColumnWrap().getX());
			columnWrapCount = report.getColumnWrap().getWrapCount();
			int maxWrapCount = (int) Math.floor(pWidth / columnWrapWidth) - 1;
			if (columnWrapCount < 0 || columnWrapCount > maxWrapCount)
				columnWrapCount = maxWrapCount;

			if (columnWrapCount < 0)
				columnWrapCount = 0;
		} else {
			resetColumnWrap();
		}
	}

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

	/**
	 * Table formatting runs only once, in the counting pass, unless the constructor asked to skip
	 * it.
	 */
	void formatTable() throws Exception {
		if (!skipFormatTable)
			report.formatTable();
	}

	/**
	 * Without a numbering reset this is the running counter. Otherwise the physical page pageCt is
	 * looked up in pageLookup and the first value, the page within the group, is returned; with no
	 * entry (for example in the counting pass, when pageLookup is still null) it falls back to the
	 * counter.
	 */
	protected int getCurrentPageNumber() {
		if (!resetPageNumber) {
			return currentPageNumber;
		} else {
			if (pageLookup != null && pageLookup.containsKey(pageCt)) {
				int[] pages = (int[]) pageLookup.get(pageCt);
				if (pages == null || pages.length != 2) {
					return currentPageNumber;
				}
				return pages[0];
			}
			return currentPageNumber;
		}
	}

	/**
	 * Same lookup as getCurrentPageNumber, but returns the group's page count. When there is no
	 * usable entry, the fallback is currentPageNumber, not totalPageNumber.
	 */
	protected int getTotalPageNumber() {
		if (!resetPageNumber) {
			return totalPageNumber;
		} else {
			if (pageLookup != null && pageLookup.containsKey(pageCt)) {
				int[] pages = (int[]) pageLookup.get(pageCt);
				if (pages == null || pages.length != 2) {
					return currentPageNumber;
				}
				return pages[1];
			}
			return currentPageNumber;
		}
	}

	/**
	 * Returns either _sec itself or a deep copy adjusted for this group and its content. A copy is
	 * made when the tree path supplies formatted cells, extra section cells or a height, or when a
	 * visible cell resizes to fit. The copy is then grown cell by cell to fit measured content,
	 * and finally raised to its minimum height. The original is copied rather than changed because
	 * the same section is written for every group and page.
	 */
	protected ReportSection resizeSection(ReportGraphics g, ReportSection _sec,
			ReportTable tbl) throws Exception {

		Report temp_report = this.report;
		boolean shift = false;
		ReportSection sec = new ReportSection();
		boolean resize = false;
		boolean copied = false;

		 //check if any sectiondata is formatted
		 if (this.treeStructure != null) {
			 // Formatted cells replace the copy's cells at the same index; cells with no formatted
			 // version stay as they were.
			 if (_sec.hasFormattedCell(this.treeStructure)) {
				 if (!copied) {
					 sec.deepCopy(_sec);
				 }
				 copied = true;
				 Hashtable cellTable = sec.getFormattedCells(this.treeStructure);
				 ReportCell[] cell = sec.getCells();
				 for (int i = 0; i < cell.length; i++) {
					 if (cellTable.containsKey(i)) {
						 ReportCell formattedCell = (ReportCell) cellTable.get(i);
						 cell[i] = formattedCell;
					 }
				 }
				 resize = true;
				 shift = true;
			 }
			
			 //check if any sectionCell is formatted	
			 if (_sec.hasSectionCells(this.treeStructure)) {
				 Vector sectionCells = _sec.getSectionCells(this.treeStructure);
				 if (!copied) {
					 sec.deepCopy(_sec);
				 }
				 copied = true;
				 if (sectionCells != null) { 
					 for (int i = 0; i < sectionCells.size(); i++) {
						 sec.addData((ReportCell) sectionCells.elementAt(i));
					 }
				 }
				 
				 resize = true;
				 shift = true;
			 }
			
			 //check if any height is formatted
			 if (_sec.getHeight(this.treeStructure) > 0) {
				 if (!copied) {
					 sec.deepCopy(_sec);
				 }
				 copied = true;
				 sec.setHeight(_sec.getHeight(this.treeStructure));
				 resize = true;
				 shift = true;
			 }
		 }
		
		 // The loop stops at the first visible resize-to-fit cell, because one is enough to
		 // require a copy and a measuring pass.
		 for (int i = 0; i < _sec.getCellCount() && !resize; i++) {
		 		if (_sec.getData(i).isVisible() && _sec.getData(i).isResizeToFitContent()) {
			 		if (!copied) {
						sec.deepCopy(_sec);
			 		}
			  copied = true;
			  resize = true;
		  		}
		 }
		
		if (resize) {
			ReportCell element, cell;
			double h;
			for (int i = 0; i < sec.getCellCount(); i++) {
				element = sec.getData(i);
				if(element.isResizeToFitContent()) {
					if (element instanceof SubReportObject || 
						  element instanceof TableOfContents || 
						  element instanceof ReportRTFObject) {
							shift = true;
					}

					// Cells are formatted with the real page and section numbers so that page
					// fields are measured with the text they will print.
					cell = tbl.formatCell(element, this.getCurrentPageNumber(),
									this.currentSection, this.getTotalPageNumber(), this.totalSections, temp_report);

					h = g.getTextHeight(cell.getText(), cell.getRefFontToDraw(report.isAdjustFont()),
									cell.getWidth(), cell.getAlign(), cell.isNoWrap());

					// Subreports, tables of contents and RTF objects keep their own height instead
					// of a text measurement.
					if (cell instanceof ReportRTFObject
							|| cell instanceof TableOfContents
							|| cell instanceof SubReportObject)
						h = cell.getHeight();

					// In sections with a background colour or extended vertical lines, subreports
					// and RTF objects are measured by a trial drawCell, whose first result is the
					// drawn height.
					if ((cell instanceof ReportRTFObject || cell instanceof SubReportObject)
							&& (sec.getBgColor() != null || sec
									.hasExtendVertLineOrGrid())) {

						ReportGraphics temp_rg = reportUI.getReportGraphics();
						double res[] = temp_rg.drawCell(report, tbl, null,
								cell, sec, 0, 0, 0);
						if (null != res && res.length > 0)
							h = res[0];
					}

					// Cells only grow: extra height moves the cells below down and never shrinks
					// anything.
					if (h > cell.getHeight() && cell.isVisible()) {
						shift = true;

						ReportSection.resizeVerticallyAndShift(element, sec, h
								- cell.getHeight());
					}
				}
			}
		}

		if (shift) {
			double increase;
			double minH = sec.getMinHeight();
			if (sec.getHeight() < minH) {
				// When the section itself resizes to fit, every cell, grid and line grows by the
				// section's largest growth proportion. Vertical lines linked to a following line
				// are stretched from their Y to the bottom of the section.
				if (sec.isResizeToFitContent()) {
					increase = ReportUI.getMaxIncreaseProportion(_sec, sec);
					double h1, h2;
					for (int i = 0; i < sec.getCellCount(); i++) {
						if (sec.getData(i) instanceof ReportLine
								&& ((ReportLine) sec.getData(i)).isVertical()
								&& ((ReportLine) sec.getData(i)).next() != null) {
							sec.getData(i).setHeight(
									sec.getMinHeight() - sec.getData(i).getY());
						} else if (sec.getData(i) instanceof ReportCell
								|| sec.getData(i) instanceof ReportGrid
								|| sec.getData(i) instanceof ReportLine) {
							// The copy may hold appended section cells with no counterpart in
							// _sec; for those h1 is 0, so they keep their own height.
							h1 = i < _sec.getCellCount() ? _sec.getData(i).getHeight() * increase : 0;
							h2 = sec.getData(i).getHeight();

							sec.getData(i).setHeight(h1 > h2 ? h1 : h2);
						}
					}
					minH = sec.getMinHeight();
				}
				sec.setHeight(minH);
			}
		} else {
			// With nothing changed, the original is returned, but its linked vertical lines are
			// still stretched to the section height, so this branch changes _sec.
			for (int i = 0; i < _sec.getCellCount(); i++) {
				if (_sec.getData(i) instanceof ReportLine
						&& ((ReportLine) _sec.getData(i)).next() != null
						&& ((ReportLine) _sec.getData(i)).isVertical()) {
					_sec.getData(i).setHeight(
							_sec.getHeight() - _sec.getData(i).getY());
				}
			}
			sec = _sec;
		}
		return sec;

	}

	/**
	 * Per-row version of resizeSection. It applies a formatted row's height and extra elements,
	 * updates the alternating-colour flags, and returns a copy grown to fit any resize-to-fit
	 * column, or the original table when nothing changed. It sets rowElements as a side effect for
	 * writeCells.
	 */
	protected ReportTable resizeTable(ReportGraphics g, ReportTable _tbl, int rowIndex)
			throws Exception {
		Report temp_report = this.report;
		boolean shift = false;

		ReportTable tbl = new ReportTable();
		ReportImage image;
		ReportCell cell;
		double h;

		boolean resize = false;
		this.rowElements = null;

		double rowHeight = 0;
		if (this.rows != null) {
			FormattedRowKey key;
			// Outside a tree table the row key has no tree level; inside one, the current tree
			// path keeps equal row numbers in different groups apart.
			if(this.treeStructure == null || this.treeStructure.size() == 0) {
				key = new FormattedRowKey(rowIndex, null);
			} else {
				key = new FormattedRowKey(rowIndex, getTreeLevel());
			}
			if (this.rows.containsKey(key)) {
				FormattedRow row = (FormattedRow) this.rows.get(key);
				if(row != null) {
					rowHeight = row.getRowHeight();
					this.rowElements = row.getRowElements();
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

		// Flags are set only before the first pass completes and outside trials, so each row is
		// toggled once. Example for one key column with values A, A, B, B, "": the flags are
		// false, false, true, true, true. A change to an empty string does not toggle.
		if (!calculated && !checkFitGroupOnPage) {
			if (previousRowValue == null) {
				previousRowValue = new Object[_tbl.getColumnCount()];
				previousRowIsBGColor2 = new boolean[_tbl.getColumnCount()];
				// The first row only records its values as the baseline; no flag is set on it.
				for (int i = 0; i < _tbl.getColumnCount(); i++) {
					previousRowValue[i] = _tbl.getColumn(i).getData(rowIndex);
					previousRowIsBGColor2[i] = false;
				}
			} else {
				for (int i = 0; i < _tbl.getColumnCount(); i++) {
					int[] index = _tbl.getColumn(i)
							.getDualColorColInfoIndex();
					if (index != null) {
						boolean different = false;
						for (int j = 0; j < index.length; j++) {
							if ((previousRowValue[index[j]] == null
									&& _tbl.getColumn(index[j]).getData(
											rowIndex) != null)
									|| ((previousRowValue[index[j]] != null
											&& !previousRowValue[index[j]]
													.equals(_tbl.getColumn(
															index[j]).getData(
															rowIndex)) && !""
											.equals(_tbl.getColumn(index[j])
													.getData(rowIndex))))) {
								different = true;
								break;
							}
						}
						if (different)
							previousRowIsBGColor2[i] = !previousRowIsBGColor2[i];

						_tbl.getColumn(i).setIsBGColor2(rowIndex,
								previousRowIsBGColor2[i]);
					}
				}
			}
			for (int i = 0; i < _tbl.getColumnCount(); i++) {
				previousRowValue[i] = _tbl.getColumn(i).getData(rowIndex);
			}
		}

		// A positional copy is enough here; only the heights of resize-to-fit columns change after
		// it.
		for (int i = 0; i < _tbl.getColumnCount() && !resize; i++) {
			if (_tbl.getColumn(i).isVisible()
					&& _tbl.getColumn(i).isResizeToFitContent()) {
				tbl.positionCopy(_tbl);
				resize = true;
			}
		}

		if (resize) {
			for (int i = 0; i < tbl.getColumnCount(); i++) {
				if (tbl.getColumn(i).isResizeToFitContent()) {
					cell = tbl.formatCell(tbl.getColumn(i), rowIndex,
							temp_report);
					h = g.getTextHeight(cell.getText(), cell.getRefFontToDraw(report.isAdjustFont()),
							cell.getWidth(), cell.getAlign(), cell.isNoWrap());

					if (cell instanceof ReportRTFObject) {
						if (_tbl.getBgColor() != null) {
							ReportGraphics temp_rg = reportUI.getReportGraphics();

							double res[] = temp_rg.drawCell(report, tbl, null,
									cell, tbl, 0, 0, 0);
							h = res[0];
						}
					}

					if (h > cell.getHeight() && cell.isVisible()) {
						shift = true;

						ReportTable.resizeVerticallyAndShift(tbl.getColumn(i),
								tbl, h - cell.getHeight());
					}
				}
			}
		}

		if (shift) {
			double increase;
			double minH = tbl.getMinHeight();
			if (tbl.getHeight() < minH) {
				// Growth factor from the current height to the minimum height. Example: height 0.2
				// and minimum 0.3 give (0.1/0.2)+1 = 1.5, so every column becomes at least 1.5
				// times its original height.
				increase = (minH - tbl.getHeight()) / tbl.getHeight() + 1;
				double h1, h2;
				if (tbl.isResizeToFitContent()) {
					for (int i = 0; i < tbl.getColumnCount(); i++) {
						h1 = _tbl.getColumn(i).getHeight() * increase;
						h2 = tbl.getColumn(i).getHeight();

						tbl.getColumn(i).setHeight(h1 > h2 ? h1 : h2);
					}
					for (int i = 0; i < tbl.getImageCount(); i++) {
						image = tbl.getImage(i);
						if (image instanceof ReportGrid
								&& ((ReportGrid) image).getHeight() >= 0)
							image.setHeight(image.getHeight() * increase);
					}
					minH = tbl.getMinHeight();
				}
				for (int i = 0; i < tbl.getImageCount(); i++) {
					image = tbl.getImage(i);
					if (image instanceof ReportLine
							&& ((ReportLine) image).isVertical()
							&& ((ReportLine) image).next() != null) {
						// Linked vertical lines grow by the same factor plus 0.01 inch so they
						// reach the enlarged row's bottom edge.
						image.setHeight(image.getHeight() * increase + 0.01);
					}
				}
				tbl.setHeight(minH);
			}
		} else {
			// With no change, the original table is returned, and its linked vertical lines are
			// stretched in place to the table height.
			for (int i = 0; i < _tbl.getImageCount(); i++) {
				if (_tbl.getImage(i) instanceof ReportLine
						&& ((ReportLine) _tbl.getImage(i)).next() != null
						&& ((ReportLine) _tbl.getImage(i)).isVertical()) {
					_tbl.getImage(i).setHeight(
							_tbl.getHeight() - _tbl.getImage(i).getY());
				}
			}
			tbl = _tbl;
		}

		return tbl;
	}

	/**
	 * Copies the tree path into an int array for FormattedRowKey; null at top level, where rows
	 * are keyed by index alone.
	 */
	protected int[] getTreeLevel() {
		if (this.treeStructure == null || this.treeStructure.size() <= 0) {
			return null;
		}

		int[] values = new int[this.treeStructure.size()];
		for (int i = 0; i < this.treeStructure.size(); i++) {
			values[i] = ((Integer) this.treeStructure.elementAt(i)).intValue();
		}
		return values;
	}

	/**
	 * Builds the group key used for page numbering. Example: the path [0,2,1] gives "Tree_0_2_1".
	 * Null at top level.
	 */
	protected String getTreeStringKey() {
		if (this.treeStructure == null || this.treeStructure.size() <= 0) {
			return null;
		}

		String str = "Tree_";
		int size = this.treeStructure.size();

		for (int i = 0; i < size - 1; i++) {
			str += ((Integer) this.treeStructure.elementAt(i)).intValue() + "_";
		}
		str += this.treeStructure.elementAt(size - 1);
		return str;
	}

	/**
	 * The last index in the tree path, which is the group's position among its siblings; 0 at top
	 * level or for a first sibling, which printOnNewPage uses to skip the first group.
	 */
	protected int getCurrentSectionID() {
		if (this.treeStructure == null || this.treeStructure.size() <= 0) {
			return 0;
		}

		int lastID = this.treeStructure.size();
		return ((Integer) this.treeStructure.elementAt(lastID - 1)).intValue();
	}

	/**
	 * Set while writeRepeatSection redraws headers after a break; writeSectionHelper then skips
	 * print-on-new-page breaks so that a redrawn header cannot force another break.
	 */
	boolean isWriteRepeatSection = false;

	/**
	 * Redraws the stacked repeat-on-every-page headers, outermost first. It stops at the section
	 * that caused the break, or at the header containing it, because that section is about to be
	 * written by its caller.
	 */
	protected void writeRepeatSection(ReportSection section) throws Exception {
		isWriteRepeatSection = true;
		if (sectionList != null) {
			for (int i = 0; i < sectionList.size(); i++) {
				ReportSection drawingSection = (ReportSection) sectionList
						.elementAt(i);

				if (drawingSection == section) {
					return;
				}
				for (int j = 0; j < drawingSection.getSectionCount(); j++) {
					if (drawingSection.getSection(j) == section) {
						return;
					}
				}
				writeSection(drawingSection, (ReportTable) tableList
						.elementAt(i), true);
			}
		}
		isWriteRepeatSection = false;
	}

	/**
	 * Push and pop are paired in writeReportTable; removeRepeatSection expects the stacks to be
	 * non-empty.
	 */
	protected void addRepeatSection(ReportSection section, ReportTable tbl) {
		sectionList.addElement(section);
		tableList.addElement(tbl);
	}

	protected void removeRepeatSection() {
		sectionList.removeElementAt(sectionList.size() - 1);
		tableList.removeElementAt(tableList.size() - 1);
	}

	/**
	 * Column-wrap marker lines are never drawn. With wrapping on, an element reaching past one
	 * band is skipped. Example with 2880-twip bands: a cell at 1.5 inches that is 0.6 inches wide
	 * ends at 3024 twips and is skipped.
	 */
	protected boolean skipCell(ReportElement cell) {
		if (cell instanceof ColumnWrap)
			return true;

		if (!doColumnWrap) {
			return false;
		} else if (toTwips(cell.getX() + cell.getWidth()) > columnWrapWidth) {
			return true;
		}
		return false;
	}

	/**
	 * Starts a new column band or a new page. It does nothing while only the page header is on the
	 * page. With wrap bands left, and something already in the current band, Y jumps back to the
	 * band top and the band index advances; otherwise a real page break happens and the band state
	 * is reset to this page's top.
	 */
	protected void pageBreak(ReportSection section) throws Exception {
		if (elementYPos <= pageHeaderHeight)
			return;
		if (doColumnWrap && wrapInfo != null) {
			if (columnWrapCount > 0 && wrapInfo[0] < columnWrapCount
					&& elementYPos != wrapInfo[1]) {
				wrapInfo[2] = elementYPos;
				elementYPos = wrapInfo[1];
				wrapInfo[0]++;
				rowCount = 0;
			} else {
				pageBreak2(section);
				wrapInfo[0] = 0;
				wrapInfo[1] = elementYPos;
			}
		} else {
			pageBreak2(section);
		}
	}

	/**
	 * Ends the current page: the footer is written at the body bottom, the watermark is added and
	 * the strips are merged into templates[0]. Then the counters advance, numbering restarts if
	 * the section asks, the strips are cleared, and the next page begins with its header and
	 * repeated headers. The order matters: the footer must be written before the strips are merged
	 * and cleared.
	 */
	protected void pageBreak2(ReportSection section) throws Exception {
		elementXPos = 0;
		elementYPos = pageHeight;
		this.writePageSections(false);
		this.writeWaterMark();
		this.addAllTemplates();

		// The page-break control word is added outside trials, but after a trial that took breaks
		// only when there is a single strip.
		if (!checkFitGroupOnPage && pagebreaks == 0 || !checkFitGroupOnPage
				&& pagebreaks > 0 && totalSections == 1)
			templates[0].write("\\pagebb\n".getBytes());

		currentPageNumber++;
		pageCt++;
		rowCount = 0;
		LOGGER.finest("Current page number: " + this.currentPageNumber);

		if (checkFitGroupOnPage)
			pagebreaks++;

		// A section that resets numbering restarts the per-group counter at 1 and records the
		// physical page where the run starts.
		if (section != null && section.isResetPageNumber()) {
			currentPageNumber = 1;
			savedStartPage = pageCt;
		}

		resetAllTemplates();

		elementXPos = 0;
		elementYPos = 0;
		this.writePageSections(true); // get Page Header

		this.writeRepeatSection(section);
		// The Y below the header and repeated headers; writeVisibleOneTimeElements treats an
		// element placed at this Y as the top of a fresh page.
		pageBodyTopY = elementYPos;
	}

	/**
	 * Breaks only when the remaining body height is too small. Example: body 14400, Y 13000, need
	 * 1800: 1400 < 1800, so break.
	 */
	protected void pageBreak(int requireHeight, ReportSection section)
			throws Exception {
		int availableHeight = pageHeight - elementYPos;
		if (availableHeight >= requireHeight) {
			return;
		}

		pageBreak(section);
	}

	/**
	 * Row-level break used by writeCells. While bands remain, and the current band is not empty,
	 * the row moves to the next band's top; with no wrapping, columnWrapCount is 0, so this always
	 * breaks the page. The first band change on a page records how many rows went into a band, and
	 * a page break adds that count to columnWrapInitialRow. wrapInfo must already exist.
	 */
	protected void pageBreak(int requiredHeight, int rowIndex) throws Exception {
		int remain = pageHeight - elementYPos;
		if (remain >= requiredHeight)
			return;
		if (wrapInfo[0] < columnWrapCount && elementYPos != wrapInfo[1]) {
			wrapInfo[2] = elementYPos;
			elementYPos = wrapInfo[1];

			// Example: two extra bands, first wrap at row 10 with initial row 0: the display row
			// becomes 10.
			if (columnWrapDisplayRow == 0)
				columnWrapDisplayRow = rowIndex - columnWrapInitialRow
						* (columnWrapCount + 1);
			wrapInfo[0]++;
			rowCount = 0;
		} else {
			this.pageBreak(null);

			wrapInfo[0] = 0;
			wrapInfo[1] = elementYPos;
			wrapInfo[2] = elementYPos;

			columnWrapInitialRow = columnWrapDisplayRow
					+ columnWrapInitialRow;
			columnWrapDisplayRow = 0;
		}
	}

	protected int writeSection(ReportSection orgSection, ReportTable tbl) throws Exception {
		return writeSection(orgSection, tbl, true);
	}
	
	/**
	 * Writes a section and then its children, each child inheriting the repeat flag. A section
	 * script may change the background colour, print-on-new-page, visibility and numbering reset
	 * for this write only; the saved values are restored afterwards, so the next group sees the
	 * designed settings. Returns the section's own height in twips, without its children.
	 */
	protected int writeSection(ReportSection section, ReportTable tbl, boolean checkPageBreak) throws Exception {
		// The report title is adjusted once per instance; init does not clear the flag.
		if (!titleAdjusted) {
			titleAdjusted = reportUI.adjustReportTitle(reportUI
					.getReportGraphics(), report.getReportHeader());
		}
		Color bgColor = null;
		boolean printOnNewPage = false;
		boolean visible = false;
		boolean resetPageNumber = false;
		if (section.getScriptObj() != null) {
			bgColor = section.getBgColor();
			printOnNewPage = section.isPrintOnNewPage();
			visible = section.isVisible();
			resetPageNumber = section.isResetPageNumber();
			
			section.getScriptObj().applyScript(tbl, getCurrentPageNumber(),
					currentSection, getTotalPageNumber(), totalSections, report, section);
		}

		int height = writeSectionHelper(section, tbl, checkPageBreak);
		for (int i = 0; i < section.getSectionCount(); i++) {
			ReportSection child = section.getSection(i);
			child.setRepeatOnEveryPage(section.isRepeatOnEveryPage());
			writeSection(child, tbl, checkPageBreak);
		}
		if (section.getScriptObj() != null) {
			section.setBgColor(bgColor);
			section.setPrintOnNewPage(printOnNewPage);
			section.setVisible(visible);
			section.setResetPageNumber(resetPageNumber);
		}
		
		return height;
	}

	/**
	 * True when every index in the tree path is 0, that is, when the current group is first at
	 * every level.
	 */
	protected boolean isFirstValue() {
		int[] intArray = QbUtil.convertVectorToIntArray(this.treeStructure);
		for (int element : intArray) {
			if(element != 0)
				return false;
		}
		return true;
	}

	/**
	 * Decides whether a section starts on a new page. A section that resets page numbers always
	 * breaks, unless it is also print-on-new-page and a skip-first option matches. Other sections
	 * break only when print-on-new-page is set and neither skip-first-value (first group at every
	 * level) nor skip-first-group-value (first sibling) applies.
	 */
	private boolean printOnNewPage(ReportSection section) {
		if (section.isResetPageNumber()) {
			if ((section.isPrintOnNewPage() && section.isSkipFirstValue() && isFirstValue())
					|| (section.isPrintOnNewPage() && (section.isSkipFirstGroupValue() && getCurrentSectionID() == 0))) {
				return false;
			}

		} else {
			if (!section.isPrintOnNewPage() || (section.isSkipFirstValue() && isFirstValue())
					|| (section.isSkipFirstGroupValue() && getCurrentSectionID() == 0))
				return false;
		}
		return true;
	}

	/**
	 * Draws one section. It records numbering-reset state and picks how many column bands the
	 * section spans, then takes the page breaks it needs and grows the section to fit its content.
	 * Next it computes the horizontal shifts and draws each cell in each band, running subreports
	 * and RTF objects on workers. Finally it moves Y below the section, or below the last page of
	 * any unfinished subreport. Returns the section height in twips.
	 */
	protected int writeSectionHelper(ReportSection orgSection,
			ReportTable tbl, boolean checkPageBreak) throws Exception {
		if (orgSection == null || !orgSection.isVisible())
			return 0;

		// A resetting section switches page fields to pageLookup and names its group, so the page
		// vectors can record where its numbering run ends.
		if (orgSection.isResetPageNumber()) {
			resetPageNumber = true;
			this.treeCopy = this.getTreeStringKey();

			if (sectionTotalPagesTable == null)
				sectionTotalPagesTable = new Hashtable();

			if (sectionTotalPages == null)
				sectionTotalPages = new Vector();

			if (sectionStartPage == null)
				sectionStartPage = new Vector();

		}

		// Empty sections are skipped after the numbering bookkeeping, so an empty resetting
		// section still starts a numbering run.
		if (hasNoData(orgSection))
			return 0;

		// if repeat column heading on every column wrap
		boolean doColumnWrap_BAK = doColumnWrap;
		int totalDrawCol = columnWrapCount;
		boolean repeatTableHeader = false;
		// Page and report headers and footers are drawn once, without band offsets. The table
		// header "TBL0_HDR" is repeated in every band, and other sections are drawn once in the
		// current band.
		if (orgSection == report.getPageHeader()
				|| orgSection == report.getPageFooter()
				|| orgSection == report.getReportHeader()
				|| orgSection == report.getReportFooter()
				|| orgSection.getID().startsWith("RPT_HDR")
				|| orgSection.getID().startsWith("RPT_FTR")) {
			doColumnWrap = false;
			totalDrawCol = 0;
		} else if (orgSection.getID().equals("TBL0_HDR")) {
			repeatTableHeader = true;
			// On the last page of the writing pass, the table header is drawn only in the bands
			// the counting pass actually used.
			if (!checkTotalPageNumber && totalPageNumber == currentPageNumber)
				totalDrawCol = lastDrawCol;
		} else {
			totalDrawCol = 0;
		}

		if (!isWriteRepeatSection) {
			if(this.printOnNewPage(orgSection)) {
				this.pageBreak(orgSection);
			}
		}
		
		// Resizing comes after the print-on-new-page break, so page fields are measured on the
		// page where they print, and before the height check, so the break uses the grown height.
		ReportSection cellArray = resizeSection(reportGraphics, orgSection, tbl);

		if (checkPageBreak) {
			this.pageBreak(toTwips(cellArray.getHeight()), orgSection);
		}
		
		
		this.writeSectionBgColor(cellArray);

		// Secured-column removal is applied only when resizeSection returned the shared original
		// section.
		if (orgSection == cellArray) {
			cellArray = ReportUI.copySectionForSecuredInvisibleCols(cellArray,
					tbl, report.getPreviewSecurityLevel());
		}
		
		ReportCell[] cells;

		cells = cellArray.sortCell(1, true);
		cells = (ReportCell[]) ReportUI.takeAwaySecuredInvisibleCols(cells,
				tbl, report.getPreviewSecurityLevel(), report.getReportType());

		if (this instanceof RTFSubReport) {
			reportUI.setCurX(toInch(elementXPos
					+ ((RTFSubReport) this).offsetX));
		} else {
			reportUI.setCurX(toInch(elementXPos));
		}

		double[] temp = null;
		double[] tempRowShifts = null;
		// For fixed-field cross-tabs, cells are split and get separate row shifts; curX is saved
		// and restored around calculateRowShifts. Otherwise one shift array serves both.
		if (report.isCrossTabFixedField()) {
			double oldX = reportUI.curX;

			cells = reportUI.splitCells(cells);
			cells = (ReportCell[]) ReportElement.sortElement(cells,
					1, true);

			Object[] objs = reportUI.calculateRowShifts(cells, tbl);
			reportUI.setCurX(oldX);

			cells = (ReportCell[]) objs[0];
			tempRowShifts = (double[]) objs[1];

			temp = reportUI.calculateShifts(cells, tbl);
		} else {
			temp = reportUI.calculateShifts(cells, tbl);
			tempRowShifts = temp;
		}

		int[] shifts = new int[temp.length];
		for (int i = 0; i < temp.length; i++) {
			shifts[i] = toTwips(temp[i]);
		}

		int[] rowShifts = new int[tempRowShifts.length];
		for (int i = 0; i < tempRowShifts.length; i++) {
			rowShifts[i] = toTwips(tempRowShifts[i]);
		}

		// A subreport writer exposes the sum of all shifts through its shift field while the
		// background is written, then clears it.
		if (!(this instanceof RTFSubReport)) {
			writeSectionBgColor(cellArray);
		} else {
			((RTFSubReport) this).shift = 0;
			for (int shift : shifts)
				((RTFSubReport) this).shift += shift;
			writeSectionBgColor(cellArray);
			((RTFSubReport) this).shift = 0;
		}
		
		// Bottom of the section in twips; a finished resize-to-fit subreport that ends lower moves
		// it down.
		int bottomY = elementYPos + toTwips(cellArray.getHeight());

		
		int curArea, delta;
		Vector subReports = new Vector();
		RTFSubReport rtfSub;

		for (curArea = 0; curArea <= totalDrawCol; curArea++) {
			// Horizontal offset of the band. Example: with 2880-twip bands, band 2 draws 5760
			// twips to the right.
			delta = 0;
			if (repeatTableHeader)
				delta = curArea * this.columnWrapWidth;
			else if (doColumnWrap && wrapInfo != null)
				delta = wrapInfo[0] * this.columnWrapWidth;

			// Each cell's draw X is its own X plus the shifts of earlier cells on the same row,
			// plus its own shift. A subreport gets its own shift only after its X is set, so the
			// shift moves later cells but not the subreport itself. Example: cell B at 1 inch
			// after cell A (shift 100), both shifts added: 1440 + 100 + B's own shift.
			for (int i = 0; i < cells.length; i++) {
				if(cells[i] instanceof TableOfContents) continue;
				elementXPos = 0;
				for (int l = 0; l < i; l++) {
					if (reportUI.isWithIn(cells[i], cells[l])) {
						incElementXPos(rowShifts[l]);
					}
				}
				if (cells[i] instanceof SubReportObject) {
					cells[i].setDrawX(toTwips(cells[i].getX()) + elementXPos);
					incElementXPos(rowShifts[i]);
				} else {
					incElementXPos(rowShifts[i]);
					cells[i].setDrawX(toTwips(cells[i].getX()) + elementXPos);
				}
			}

			cells = (ReportCell[]) ReportElement.sortElement(cells,
					2, true);

			for (int i = 0; i < cells.length; i++) {
				// Chosen so that getX(cell) = toTwips(x) + elementXPos equals the cell's draw X
				// plus the band offset.
				elementXPos = delta + (int) cells[i].getDrawX()
						- toTwips(cells[i].getX());

				if (skipCell(cells[i])) {
					continue;
				}

				// Page header and footer cells beyond the page width are dropped, because the
				// header is copied into every strip and would otherwise land in a strip that is
				// not drawn.
				if ((orgSection == report.getPageHeader()
						|| orgSection == report.getPageFooter())
						&& toTwips(cells[i].getX() + cells[i].getWidth()) > pageWidth)
					continue;

				if (cells[i] instanceof ReportLine || cells[i] instanceof ReportGrid) {
					// Lines and grids set to match column widths stretch from their X to the
					// table's total column width.
					if (cells[i] instanceof ReportLine
							&& !((ReportLine) cells[i]).isVertical()  && ((ReportLine) cells[i]).isMatchColumnWidths()) {
						((ReportLine) cells[i]).setWidth((tbl.getColumnWidths()-(cells[i].getX())));
					}
					if (cells[i] instanceof ReportGrid && ((ReportGrid)cells[i]).isMatchColumnWidths()) {
						((ReportGrid) cells[i]).setWidth((tbl.getColumnWidths()-(cells[i].getX())));
					}
					writeTableDataElement(tbl.formatCell(cells[i],
							this.getCurrentPageNumber(), this.currentSection,
							this.getTotalPageNumber(), this.totalSections, report), tbl, cellArray);
				}
				else if (cells[i] instanceof TableOfContents){
					continue;
				}
				else {
					ReportElement cell = tbl.formatCell(cells[i],
							this.getCurrentPageNumber(), this.currentSection,
							this.getTotalPageNumber(), this.totalSections, report);
					if(cell == null || !cell.isVisible())
						continue;
					if (cell instanceof SubReportObject
							|| cell instanceof ReportRTFObject) {
						// Objects in repeating sections or in the page header and footer cannot
						// grow, because the same space repeats on every page.
						if (cellArray.isRepeatOnEveryPage()
								|| orgSection == report.getPageHeader()
								|| orgSection == report.getPageFooter())
							cell.setResizeToFitContent(false);

						// The counting and trial passes run only resize-to-fit objects, because
						// only those change the layout.
						if ((!checkTotalPageNumber && !checkFitGroupOnPage)
								|| cell.isResizeToFitContent()) {
							rtfSub = null;
							if (cell instanceof SubReportObject) {
								rtfSub = writeSubReport(
										(SubReportObject) cell, tbl, cellArray);
							} else if (cell instanceof ReportRTFObject) {
								rtfSub = writeRTFObject(
										(ReportRTFObject) cell, tbl, cellArray);
							}

							if (rtfSub != null && rtfSub.isFinished()) {
								if (rtfSub.elementYPos > bottomY
										&& cell.isResizeToFitContent()) {
									bottomY = rtfSub.elementYPos;
									if (cell instanceof ReportRTFObject) {
										cellArray.setHeight(rtfSub.elementYPos);
									}
								}
							} else if (rtfSub != null) {
								// An unfinished worker goes to the front of the queue and
								// continues on later pages through writeRemainingSubReports.
								subReports.insertElementAt(rtfSub, 0);
							}
						}
					} else if (!checkTotalPageNumber
							&& !checkFitGroupOnPage) {
						writeTableDataElement(cell, tbl, cellArray);
					}
				}
			}
		}

		doColumnWrap = doColumnWrap_BAK;

		if (subReports.size() > 0) {
			// Unfinished subreports force page breaks until they are done, and the bottom of their
			// last page becomes the new Y.
			elementYPos = writeRemainingSubReports(subReports, orgSection);
		} else {
			elementYPos = elementYPos + toTwips(cellArray.getHeight());
			if (bottomY > elementYPos)
				elementYPos = bottomY;
		}

		// Keeps the deepest band bottom. A table header resets the band top to just below itself,
		// so every band's rows start under the header.
		if (doColumnWrap && wrapInfo != null) {
			if (bottomY < wrapInfo[2])
				curMaxY = wrapInfo[2];
			else
				curMaxY = bottomY;

			if(repeatTableHeader)
				wrapInfo[1] = elementYPos;
		}

		elementXPos = 0;
		return toTwips(cellArray.getHeight());
	}

	protected void writeReportTable(ReportTable tbl) throws Exception {
		this.writeReportTable(tbl, 0);
	}

	/**
	 * Writes a table's header, then either its rows or, for a tree table, each sub-table
	 * recursively, then its footer. Each sub-table's index is pushed on treeStructure and popped
	 * by the recursive call's own cleanup, or right away for an aggregation table. The header is
	 * on the repeat stack while the body is written.
	 */
	protected void writeReportTable(ReportTable tbl, int level) throws Exception {
		this.writeSection(tbl.getHeader(), tbl);

		if (tbl.getHeader().isRepeatOnEveryPage()) {
			addRepeatSection(tbl.getHeader(), tbl);
		}

		if (treeStructure == null)
			treeStructure = new Vector();

		if (tbl instanceof ReportTreeTable) {

			ReportTreeTable sTbl = (ReportTreeTable) tbl;

			for (int i = 0; i < sTbl.countSubTable(); i++) {
				treeStructure.addElement(i);

				// indexArray, when present, gives the order in which sub-tables are written.
				int idx = sTbl.indexArray == null ? i : sTbl.indexArray[i];

				// For a fit-group column, the group is first laid out as a trial, exceptions
				// logged and ignored, counting the page breaks it would take. If it breaks at all,
				// the counters are rolled back and one real break is taken, so the group starts on
				// a fresh page. A break column may skip the trial for its first group.
				if (!checkFitGroupOnPage
						&& report.breakColIndex != null
						&& report.breakColIndex.length > level
						&& (!report.colInfo[report.breakColIndex[level]]
								.skipFirstValueForFitGroup() || (i > 0))
						&& report.colInfo[report.breakColIndex[level]]
								.isFitGroupOnPage()) {
					this.pagebreaks = 0;
					int x = elementXPos;
					int y = elementYPos;
					this.checkFitGroupOnPage = true;

					try {
						if (!sTbl.getSubTable(idx).isAggregationTable()) {
							writeReportTable(sTbl.getSubTable(idx), level + 1);
						}
					} catch (Exception e) {
						LOGGER.log(Level.FINEST, "Failed to write report table", e);
					}
					this.checkFitGroupOnPage = false;
					elementXPos = x;
					elementYPos = y;

					if (pagebreaks > 0)
					{
						currentPageNumber = currentPageNumber - pagebreaks;
						pageCt -= pagebreaks;
						this.pageBreak(null);
						pagebreaks = 0;
					}
				}

				if (!sTbl.getSubTable(idx).isAggregationTable()) {
					writeReportTable(sTbl.getSubTable(idx), level + 1);
				} else {
					treeStructure.removeElementAt(treeStructure.size() - 1);
				}
			}

		} else
			writeCells(tbl);

		this.writeSection(tbl.getFooter(), tbl);

		// Called before and after popping the tree path, so both the finished group's key and its
		// parent's key are checked against treeCopy.
		addSectionTotalPagesTableEntry();

		if (treeStructure.size() > 1)
			treeStructure.removeElementAt(treeStructure.size() - 1);
		else
			treeStructure.removeAllElements();

		addSectionTotalPagesTableEntry();

		if (tbl.getHeader().isRepeatOnEveryPage()) {
			removeRepeatSection();
		}
	}

	/**
	 * In the counting pass only, records the page count and start page of the group named by
	 * treeCopy when that group's key is current. A key seen before replaces the last recorded
	 * pair.
	 */
	protected void addSectionTotalPagesTableEntry() {
		if (this.sectionTotalPagesTable == null)
			return;

		if (this.getTreeStringKey() == null)
			return;

		if (!this.getTreeStringKey().equals(this.treeCopy))
			return;

		if (!this.populateTable)
			return;

		if (sectionTotalPagesTable.containsKey(this.getTreeStringKey())) {
			sectionTotalPages.removeElementAt(sectionTotalPages.size() - 1);
			sectionStartPage.removeElementAt(sectionStartPage.size() - 1);
		}

		sectionTotalPagesTable.put(this.getTreeStringKey(), currentPageNumber);
		sectionTotalPages.addElement(currentPageNumber);
		sectionStartPage.addElement(savedStartPage);
	}

	/**
	 * Writes a detail table row by row. One-time elements (images other than lines and grids,
	 * subreports, RTF objects) are drawn once, on the first row and after page breaks, while
	 * lines, grids and columns repeat on every row. Each row can take a page or band break, may be
	 * resized, and advances Y by its height only if it shows something. Background buffers opened
	 * here are spliced in at the end.
	 */
	protected void writeCells(ReportTable tbl) throws Exception {
		Color bgColor = null;
		boolean printOnNewPage = false;
		boolean visible = false;

		if (tbl.getScriptObj() != null) {
			bgColor = tbl.getBgColor();
			printOnNewPage = tbl.isPrintOnNewPage();
			visible = tbl.isVisible();
			
			// Table scripts run with fixed page and section numbers of 1; the designed settings
			// are restored before returning.
			tbl.getScriptObj().applyScript(tbl, 1, 1, 1, 1, report, tbl);
		}

		if (!tbl.isVisible()) {
			if (tbl.getScriptObj() != null) {
				tbl.setBgColor(bgColor);
				tbl.setPrintOnNewPage(printOnNewPage);
				tbl.setVisible(visible);
			}
			return;
		}

		int nRow = tbl.getRowCount();
		ReportImage image, chart[];

		chart = tbl.getSortedImages();

		SubReportObject subReports[] = tbl.getSortedSubReports();
		ReportRTFObject rtfObjects[] = tbl.getSortedRTFObjects();

		Vector remainingSubReports = new Vector();

		background_templates = new ByteArrayOutputStream[templates.length];
		background_offset = new int[templates.length];
		for (int i = 0; i < templates.length; i++) {
			background_templates[i] = new ByteArrayOutputStream();
			background_offset[i] = templates[i].size();
		}

		ReportElement[] relts = tbl.getXSortedVisibleElements();
		if (this instanceof RTFSubReport) {
			reportUI.setCurX(toInch(elementXPos
					+ ((RTFSubReport) this).offsetX));
		} else {
			reportUI.setCurX(toInch(elementXPos));
		}
		
		double[] temp = null;
		double[] tempRowShifts = null;
		if (report.isCrossTabFixedField()) {
			double oldX = reportUI.curX;
			Object[] objs = reportUI.calculateRowShiftsForColumns(relts, tbl);
			reportUI.setCurX(oldX);

			relts = (ReportElement[]) objs[0];
			tempRowShifts = (double[]) objs[1];
			temp = reportUI.calculateShifts(relts, tbl);
		} else {
			temp = reportUI.calculateShifts(relts, tbl);
			tempRowShifts = temp;
		}

		int[] shifts = new int[temp.length];
		for (int i = 0; i < temp.length; i++) {
			shifts[i] = toTwips(temp[i]);
		}

		int[] rowShifts = new int[tempRowShifts.length];
		for (int i = 0; i < tempRowShifts.length; i++) {
			rowShifts[i] = toTwips(tempRowShifts[i]);
		}

		Vector oneTime = new Vector();
		Vector oneTimeY = new Vector();
		// The one-time lists keep each element with its Y in twips; writeVisibleOneTimeElements
		// lowers that Y as the element carries over to later pages.
		for (int i = 0; i < chart.length; i++) {
			if (!(chart[i] instanceof ReportLine) && !(chart[i] instanceof ReportGrid)
					&& !skipCell(chart[i])) {
				oneTime.insertElementAt(chart[i], 0);
				oneTimeY.insertElementAt(toTwips(chart[i].getY()), 0);
			}
		}

		for (int k = 0; k < subReports.length; k++) {
			oneTime.insertElementAt(subReports[k], 0);
			oneTimeY.insertElementAt(toTwips(subReports[k].getY()), 0);
		}

		for (int k = 0; k < rtfObjects.length; k++) {
			oneTime.insertElementAt(rtfObjects[k], 0);
			oneTimeY.insertElementAt(toTwips(rtfObjects[k].getY()), 0);
		}

		int bottomYOfSection = 0;
		ReportSection mSection = tbl.getMasterSection();

		int wrapIndex = 0;
		if (wrapInfo != null)
			wrapIndex = wrapInfo[0];

		// Records the band the table started in during the counting pass, for the last-page table
		// header.
		if (checkTotalPageNumber) {
			lastDrawCol = wrapIndex;
		}

		resetColumnWrapTableUI();

		int ii;

		ReportTable orgTable = tbl;
		rows = orgTable.getFormattedRows();

		// X values are backed up before removing secured columns and restored after the draw X
		// values are computed.
		double[] backupX = ReportUI.backupXPos(relts);
		relts = ReportUI.takeAwaySecuredInvisibleCols(relts, report.getPreviewSecurityLevel(), report.getReportType());

		int delta = wrapIndex * columnWrapWidth;
		elementXPos = delta;

		// Elements whose vertical ranges overlap count as one row: each takes the shifts of
		// overlapping elements before it and its own shift.
		for (int j = 0; j < relts.length; j++) {
			elementXPos = 0;
			for (int l = 0; l <= j; l++) {
				if (((relts[l].getY() <= relts[j].getY()) && (relts[l].getY()
						+ relts[l].getHeight() > relts[j].getY()))
						|| ((relts[l].getY() >= relts[j].getY()) && (relts[l]
								.getY() < relts[j].getY()
								+ relts[j].getHeight()))) {
					incElementXPos(rowShifts[l]);
				}
			}
			relts[j].setDrawX(toTwips(relts[j].getX()) + elementXPos);
		}
		
		ReportUI.recoverXPos(relts, backupX);

		boolean hasVisibleColumn;
		for (int i = 0; i < nRow; i++) {
			hasVisibleColumn = false;
			ii = i;
			if (tbl.indexArray != null)
				ii = tbl.indexArray[i];

			elementXPos = delta;

			tbl = resizeTable(reportGraphics, orgTable, ii);

			chart = tbl.getSortedImages();

			// A row is drawn when it has formatted extra elements or visible elements, or when it
			// is the first row and one-time elements are waiting.
			if (rowElements != null
					|| tbl.hasVisibleElements()
					|| (i <= 0 && oneTime.size() != 0)) {
				ReportColumn col[] = tbl.getSortedVisibleColumns();

				int tblH = toTwips(tbl.getHeight());

				// On the first row, the row height includes the master section's bottom edge, so
				// the page break leaves room for it.
				if (!hasNoData(mSection) && i == 0) {
					mSection = resizeSection(reportGraphics, mSection, tbl);
					tblH = toTwips(mSection.getHeight() + mSection.getY()) > tblH ? toTwips(mSection
							.getHeight()
							+ mSection.getY())
							: tblH;
				}

				int oldpageN = this.currentPageNumber;
				// rowCount counts rows on the current page or band and lets the table request a
				// break after a given number of rows.
				if (tbl.isPrintOnNewPage(rowCount))
					this.pageBreak(null);
				else
					this.pageBreak(tblH, ii);
				rowCount++;

				// One-time elements are placed on the first row and again after any page break, so
				// carried-over parts continue.
				if (this.currentPageNumber > oldpageN || i == 0)
					bottomYOfSection = this.writeVisibleOneTimeElements(
							oneTime, oneTimeY, remainingSubReports, tbl, relts, rowShifts);

				if (!hasNoData(mSection) && i == 0) {
					elementXPos = 0;
					// The master section is pushed to the next strip rather than straddling a
					// strip edge.
					sectionBreak(toTwips(mSection.getX()), toTwips(mSection
							.getWidth()));
					this.writeMasterSection(mSection, tbl);

					if (bottomYOfSection < elementYPos + toTwips(mSection.getY())
							+ toTwips(mSection.getHeight())) {
						bottomYOfSection = elementYPos + toTwips(mSection.getY())
								+ toTwips(mSection.getHeight());
					}
				}

				// doColumnWrap for next row
				if (wrapInfo != null) {
					wrapIndex = wrapInfo[0];
				}
				delta = wrapIndex * this.columnWrapWidth;

				elementXPos = delta;

				// Row backgrounds are drawn only in band 0.
				if (delta == 0) {
					if (!(this instanceof RTFSubReport)) {
						writeSectionBgColor(tbl);
					} else {
						((RTFSubReport) this).shift = 0;
						for (int shift : shifts) {
							((RTFSubReport) this).shift += shift;
						}
						writeSectionBgColor(tbl);
						((RTFSubReport) this).shift = 0;
					}
				}

				// Exclude secured fields from row
				if (tbl == orgTable) {
					tbl = ReportUI.copySectionForSecuredInvisibleCols(tbl, report.getPreviewSecurityLevel());
				}
				col = tbl.getSortedVisibleColumns();
				col = (ReportColumn[]) ReportUI.takeAwaySecuredInvisibleCols(col, report.getPreviewSecurityLevel(), report.getReportType());
				// It's sorted from back to front
				ReportElement[] zRelts = tbl.getZSortedVisibleElements();
				ReportImage newImg;
				for (ReportElement relt : zRelts) {
					if (relt instanceof ReportImage) {
						image = (ReportImage) relt;
						if (skipCell(image)
								|| !(image instanceof ReportLine || image instanceof ReportGrid)) {
							continue;
						}

						newImg = (ReportImage) tbl.formatCell(image, ii,
								this.getCurrentPageNumber(), 1, this
										.getTotalPageNumber(), 1, report, false);
						elementXPos = delta + (int) newImg.getDrawX()
								- toTwips(newImg.getX());
						if (!checkTotalPageNumber && !checkFitGroupOnPage)
							writeTableDataElement(newImg, tbl, tbl);
					}
					if (relt instanceof ReportColumn) {
						ReportColumn rc = (ReportColumn) relt;

						if (skipCell(rc))
							continue;

						// The row number passed for formatting removes rows drawn in earlier bands
						// and on earlier wrapped pages.
						ReportCell cell = tbl.formatCell(rc, ii, this
								.getCurrentPageNumber(), currentSection, this
								.getTotalPageNumber(), totalSections, i
								- columnWrapDisplayRow * wrapIndex
								- columnWrapCount * columnWrapInitialRow,
								report);
						if(cell.isVisible()) {
							hasVisibleColumn = true;
						}
						elementXPos = delta + (int) rc.getDrawX()
								- toTwips(rc.getX());
						if (!checkTotalPageNumber && !checkFitGroupOnPage)
							writeTableDataElement(cell, tbl, tbl);
					}
				}

				if (!checkTotalPageNumber && !checkFitGroupOnPage
						&& rowElements != null) {
					for (int j = 0; j < rowElements.size(); j++) {

						ReportElement elt = (ReportCell) rowElements
								.elementAt(j);

						writeTableDataElement(elt, tbl, tbl);
					}
				}

				// Exclude invisible fields
				if ((tbl.hasVisibleElements() && hasVisibleColumn) || rowElements != null) {
					elementYPos = elementYPos + toTwips(tbl.getHeight());
				}
			}
		}
		// Background content collected for this table is spliced in and released, so later tables
		// do not splice it again.
		this.insertBackgroundTemplates();
		background_templates = null;
		background_offset = null;

		if (remainingSubReports.size() > 0 || oneTime.size() > 0) {
			elementYPos = writeRemainingSubReports(remainingSubReports, oneTime, oneTimeY, null, tbl, relts, rowShifts);
		} else if (elementYPos < bottomYOfSection)
			elementYPos = bottomYOfSection;

		if (doColumnWrap) {
			if (wrapInfo != null && elementYPos < wrapInfo[2])
				curMaxY = wrapInfo[2];
			else
				curMaxY = elementYPos;
		}

		elementXPos = 0;

		if (orgTable.getScriptObj() != null) {
			orgTable.setBgColor(bgColor);
			orgTable.setPrintOnNewPage(printOnNewPage);
			orgTable.setVisible(visible);
		}
	}

	/**
	 * Moves elementXPos to the next strip edge when the element would cross one. Example: width
	 * 11520, start 10000, element 3000: the end 13000 is in strip 2 while the start is in strip 1,
	 * so 1520 is added and the element starts at 11520.
	 */
	protected void sectionBreak(int x, int requiredWidth) {

		if (Math.ceil(((double) (x + elementXPos + requiredWidth) / pageWidth)) != Math
				.ceil(((double) (x + elementXPos) / pageWidth))
				&& (x + elementXPos) % pageWidth != 0) {
			elementXPos = (elementXPos + pageWidth - ((x + elementXPos) % pageWidth));
		}
	}

	protected int getX(ReportElement elt) {
		return toTwips(elt.getX()) + elementXPos;
	}

	protected int getY(ReportElement elt) {
		return elementYPos + toTwips(elt.getY());
	}

	/**
	 * Converts a report-wide X to an X inside its strip, plus the left margin. Example: X 12000 in
	 * strip 1 with width 11520 and margin 1440 gives 1920. An out-of-range index falls back to the
	 * remainder.
	 */
	protected int getAbsoluteX(int pageX, int contentByteIndex) {
		if (contentByteIndex >= 0 && contentByteIndex < templates.length)
			return pageX - (pageWidth * contentByteIndex) + leftMargin;
		return (pageX % pageWidth) + leftMargin;
	}

	protected int getAbsoluteY(int pageY) {
		return pageY + topMargin;
	}

	/**
	 * Integer division picks the strip; anything past the last strip, or in strip 0, goes to index
	 * 0.
	 */
	protected int getTemplateIndex(int x) {
		int index = (int) Math.floor(x / pageWidth);
		if (index > 0 && index < templates.length)
			return index;
		return 0;
	}

	/**
	 * Always true here; writeTableDataElement checks it before the element's own visibility.
	 */
	protected boolean isVisible(ReportElement elt) {
		return true;
	}

	/**
	 * Sends a formatted element to the writer for its kind. Nothing is written in the counting or
	 * trial passes, or for invisible elements.
	 */
	protected void writeTableDataElement(ReportElement elt,
			ReportTable table, ReportTableElement panel) throws Exception {
		if (this.checkTotalPageNumber || this.checkFitGroupOnPage)
			return;
		if (!isVisible(elt))
			return;
		if (!elt.isVisible())
			return;

		if (elt instanceof ReportChartObject) {
			ReportCell cells[] = null;
			if (panel instanceof ReportSection)
				cells = ((ReportSection) panel).getData();
			this.writeReportChart((ReportChartObject) elt, table, cells);
		} else if (elt instanceof ReportLine) {
			this.writeReportLine((ReportLine) elt, panel);
		} else if (elt instanceof ReportGrid) {
			this.writeReportGrid((ReportGrid) elt, panel);
		} else if (elt instanceof ReportImage
				&& !(elt instanceof ReportLine) && !(elt instanceof ReportGrid)) {
			this.writeReportImage((ReportImage) elt);
		} else {
			this.writeText(elt);
		}
	}

	/**
	 * Renders the chart to PNG bytes at its pixel size and embeds them in a positioned frame as
	 * \pngblip with \bin and the byte count. A border of thickness t becomes a 20*t twip border,
	 * capped at 75, with the frame grown outward on every side: thickness 2 gives 40, so x-40 and
	 * w+80. Failures are logged and the chart is left out.
	 */
	private void writeReportChart(ReportChartObject chart, ReportTable table,
			ReportCell[] cells) {
		try {
			Report temp_report = this.report;
			byte[][] barray = ChartObject.export(10, temp_report, table,
					cells, chart, QbUtil.toPixel(chart.getWidth()), QbUtil
							.toPixel(chart.getHeight()), null, "");

			int w = toTwips(chart.getWidth());
			int h = toTwips(chart.getHeight());
			int x = getX(chart);
			int templateIndex = getTemplateIndex(x);
			x = getAbsoluteX(x, templateIndex);
			int y = getAbsoluteY(getY(chart));

			StringBuffer border = new StringBuffer(200);

			if (chart.getBorderThickness() > 0 && chart.getBorderColor() != null) {
				int b = chart.getBorderThickness() * 20;
				if (b > 75)
					b = 75;
				border.append("\\box\\brdrs\\brdrw").append(b).append("\\brdrcf")
						.append(getColorIndex(chart.getBorderColor()));
				x -= b;
				y -= b;
				w += b * 2;
				h += b * 2;
			}

			ByteArrayOutputStream writer = templates[templateIndex];
			
			writer.write(new StringBuffer(200).append("\\absw")
					.append(w).append("\\absh").append(h)
					.append("\\phpg\\posx").append(x).append("\\pvpg\\posy")
					.append(y).append("\\f0\\fs2").append(" {\\pict").append(
							border.toString()).append("\\pngblip\\bin").append(
							barray[0].length).append(" ").toString().getBytes());
			writer.write(barray[0]);
			writer.write("}\\par\\pard\n".getBytes());
		} catch (Exception e) {
			String msg = e.getMessage();
			if (msg != null
					&& msg
							.indexOf("Please include ExportLib.jar in your classpath") != -1) {
				LOGGER.log(Level.WARNING, "Please include ExportLib.jar in your classpath", e);
			} else {
				LOGGER.log(Level.FINE, "Failed to write chart", e);
			}
		}

	}

	/**
	 * Picks the strip from the element's X and converts both coordinates to page-absolute twips
	 * before embedding.
	 */
	private void writeReportImage(ReportImage elt) {
		int x = getX(elt);
		int templateIndex = getTemplateIndex(x);
		x = getAbsoluteX(x, templateIndex);
		int y = getAbsoluteY(getY(elt));
		writeReportImageHelper(elt, x, y, templates[templateIndex]);
	}

	/**
	 * Loads the image bytes from a database path, a local file path or a URL, reading byte by byte
	 * until EOF. If loading fails, the element's own bytes are used. The image is decoded,
	 * re-encoded as PNG and embedded with scale percentages from element size over natural size.
	 * Example: element 200 px wide, image 400 px: \picscalex50. Scaling stays at 100 when the size
	 * cannot be read.
	 */
	private void writeReportImageHelper(ReportImage elt, int x, int y,
			ByteArrayOutputStream writer) {
		byte barray[];
		try {
			barray = null;
			try {
				String ifilename = null;
				if (elt.isDBImage()) {
					ifilename = elt.getRelativePath();
				} else if (elt.getImageURL().toString().startsWith("file:")) {
					ifilename = elt.getImageURL().getFile();
				} else {
					ifilename = elt.getImageURL().toString();
				}

				if (ifilename != null) {
					ifilename = QbUtil.fixUrlString(ifilename);
				}

				ReadDataFile rdf = new ReadDataFile();
				DataInputStream dis = rdf.getInputStream(null, ifilename);
				ByteArrayOutputStream bout = new ByteArrayOutputStream();

				boolean notEOF = true;
				while (notEOF) {
					try {
						// The loop ends only through EOFException, which is the normal end of data
						// here.
						bout.write(dis.readByte());
					} catch (EOFException e) {
						LOGGER.log(Level.FINEST, "Cannot read", e);
						notEOF = false;
					}
				}

				barray = bout.toByteArray();
				bout.close();
				dis.close();
			} catch (Exception ex) {
				if(elt.getBytes() != null)
					barray = elt.getBytes();
				LOGGER.log(Level.FINE, "RTF Export: Image file not found", ex);
			}
			Image image = Toolkit.getDefaultToolkit().createImage(barray);

			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			if (IOUtil.isJimiIncluded()) {
				PNGJimiEncoder.createPNGImage(image, bout, 0);
			} else {
				throw new Exception(
						"Please include ExportLib.jar in your classpath.");
			}
			bout.close();
			barray = bout.toByteArray();
			
			int heightRatio = 100;
			int widthRatio = 100;
			try {
				// MediaTracker waits until the image is decoded so that getWidth and getHeight
				// return real sizes.
				MediaTracker tracker = new MediaTracker(ServerMessage.getComponent());
				tracker.addImage(image, 0);
				tracker.waitForID(0);
				if (tracker.isErrorID(0))
					throw new Exception("Failed to retrieve default size for image.");
				widthRatio = (int)Math.rint(((double) elt.getWidthOfElement() / image
						.getWidth(null) * 100));
				heightRatio = (int)Math.rint(((double) elt.getHeightOfElement() / image
						.getHeight(null) * 100));
			} catch (Exception ex) { 
				LOGGER.log(Level.FINEST, "Failed to set image", ex);
			}

			int w = toTwips(elt.getWidth());
			int h = toTwips(elt.getHeight());

			StringBuffer border = new StringBuffer(200);

			if (elt.getBorderThickness() > 0 && elt.getBorderColor() != null) {
				int b = elt.getBorderThickness() * 20;
				if (b > 75)
					b = 75;
				border.append("\\box\\brdrs\\brdrw").append(b).append("\\brdrcf")
						.append(getColorIndex(elt.getBorderColor()));
				x -= b;
				y -= b;
				w += b * 2;
				h += b * 2;
			}

			writer.write(new StringBuffer(200).append("\\absw")
					.append(w).append("\\absh").append(h)
					.append("\\phpg\\posx").append(x).append("\\pvpg\\posy")
					.append(y).append("\\f0\\fs2").append(" {\\pict").append(
							border.toString()).append("\\pngblip\\picscalex")
					.append(widthRatio).append("\\picscaley").append(
							heightRatio).append("\\bin").append(barray.length)
					.append(" ").toString().getBytes());
			writer.write(barray);
			writer.write("}\\par\\pard ".getBytes());
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Failed to write report image", ex);
		}
	}

	/**
	 * Draws a line as an empty frame with one border side: the top side for horizontal lines and
	 * the left side for vertical ones. The line's background colour is the border colour; lines
	 * with no colour, or beyond the page width, are skipped. Style 2 is double and style 3 dashed.
	 */
	private void writeReportLine(ReportLine line, ReportTableElement panel)
			throws Exception {
		if (line instanceof ColumnWrap)
			return;
		if (line.getBgColor() == null)
			return;
		if (toTwips(line.getX() + line.getWidth()) > pageWidth)
			return;

		int w = toTwips(line.getWidth());
		int h = toTwips(line.getHeight());
		int border = 0;
		String orientation = "\\brdrt", lineStyle = "\\brdrs", thicknessFactor = "";

		int x = getX(line);
		int templateIndex = getTemplateIndex(x);
		x = getAbsoluteX(x, templateIndex);
		int y = getAbsoluteY(getY(line));

		if (line.isVertical()) {
			// A negative height means the vertical line spans its panel; the first line of a
			// linked chain spans from its Y to the bottom.
			if (line.getHeight() < 0) {
				h = toTwips(panel.getHeight());
				if (line.getHeadNode() == line) {
					h = toTwips(panel.getHeight() - line.getY());
				}
			}

			orientation = "\\brdrl";
			// Border width comes from the line thickness less 0.02 inch, capped at 75. The frame
			// is 2*border+20 wide and moved right by border+25. Example: a 0.05-inch horizontal
			// line gives toTwips(0.03) = 43, so h = 106.
			border = toTwips(line.getWidth() - 0.02);
			if (border > 75)
				border = 75;
			w = border * 2 + 20;
			x = x + border + 25;
		} else {
			border = toTwips(line.getHeight() - 0.02);
			if (border > 75)
				border = 75;
			h = border * 2 + 20;
		}

		if (line.getLineStyle() == 2) {
			lineStyle = "\\brdrdb";
		} else if (line.getLineStyle() == 3) {
			lineStyle = "\\brdrdash";
		}

		ByteArrayOutputStream writer = templates[templateIndex];
		
		writer.write(new StringBuffer(200).append("\\absw")
				.append(w).append("\\absh").append(h).append("\\phpg\\posx")
				.append(x).append("\\pvpg\\posy").append(y).append(orientation)
				.append(lineStyle).append(thicknessFactor).append("\\brdrw")
				.append(border).append("\\brdrcf").append(
						getColorIndex(line.getBgColor())).append(
						"\\f0\\fs2\\par\\pard\n").toString().getBytes());
	}

	/**
	 * Draws a grid as a boxed frame. Border = thickness*20, capped at 75; the frame moves 25
	 * right, is 50 narrower and grows by the border above and below. Example, thickness 1: x+25,
	 * w-50, y-20, h+40; double style adds another y-40 and h+80.
	 */
	private void writeReportGrid(ReportGrid grid, ReportTableElement panel)
			throws Exception {
		if (grid.getBorderColor() == null)
			return;
		if (grid.getBorderThickness() <= 0)
			return;

		int w = toTwips(grid.getWidth());
		int h = toTwips(grid.getHeight());
		int border = 0;
		String lineStyle = "\\brdrs";

		int x = getX(grid);
		int templateIndex = getTemplateIndex(x);
		x = getAbsoluteX(x, templateIndex);
		int y = getAbsoluteY(getY(grid));

		if (grid.getHeight() < 0) {
			h = toTwips(panel.getHeight());
			if (grid.getHeadNode() == grid) {
				h = toTwips(panel.getHeight() - grid.getY());
			}
		}

		border = grid.getBorderThickness() * 20;
		if (border > 75)
			border = 75;
		x += 25;
		y -= border;
		w -= 50;
		h += border * 2;

		if (grid.getGridStyle() == 2) {
			lineStyle = "\\brdrdb";
			y -= border * 2;
			h += border * 4;
		} else if (grid.getGridStyle() == 3) {
			lineStyle = "\\brdrdash";
		}

		ByteArrayOutputStream writer = templates[templateIndex];
		
		writer.write(new StringBuffer(200).append("\\absw")
				.append(w).append("\\absh").append(h).append("\\phpg\\posx")
				.append(x).append("\\pvpg\\posy").append(y).append("\\box").append(
						lineStyle).append("\\brdrw").append(border).append(
						"\\brdrcf").append(
						getColorIndex(grid.getBorderColor())).append(
						"\\f0\\fs2\\par\\pard\n").toString().getBytes());
	}
	
	/**
	 * In evaluation builds only, writes two centred lines into every strip, one at the top margin
	 * and one 400 twips above the bottom margin (never above 0). Colours are random defaults:
	 * floor(random*14)+1 gives 1..14, so black (0) and white (15) are never used.
	 */
	protected void writeWaterMark() throws Exception {
		if (!ServerMessage.isEvalVersion()) {
			return;
		}
		int bottomY = toTwips(report.getPageHeight()) - bottomMargin - 400;
		if(bottomY < 0)
			bottomY = 0;
		int random1 = (int) Math.floor(Math.random()*(DEFAULT_COLORS.length-2)) + 1 + colorTbl.length;
		int random2 = (int) Math.floor(Math.random()*(DEFAULT_COLORS.length-2)) + 1 + colorTbl.length;
		for (ByteArrayOutputStream template : templates) {
			template.write(new StringBuffer(200).append("\\absw")
					.append(pageWidth).append("\\absh400").append("\\phpg\\posx").append(leftMargin)
					.append("\\pvpg\\posy").append(topMargin).append("\\qc\\f1\\fs24\\cf").append(random1)
					.append(" ").append(evalText).append("\\par\\pard\n").toString().getBytes());
	
			template.write(new StringBuffer(200).append("\\absw")
					.append(pageWidth).append("\\absh400").append("\\phpg\\posx").append(leftMargin)
					.append("\\pvpg\\posy").append(bottomY).append("\\qc\\f1\\fs24\\cf").append(random2)
					.append(" ").append(contactText).append("\\par\\pard\n").toString().getBytes());
		}
	}
	
	/**
	 * Writes a text cell as a positioned frame holding its shading, its four borders, alignment,
	 * line spacing, font, size, colour, bold, italic and underline. Text is wrapped to the cell's
	 * pixel width and written line by line. Barcode cells are drawn as images instead. A cell with
	 * no font colour gets empty text.
	 */
	private void writeText(ReportElement elt) throws Exception {
		String background = "", border = "";
		if (elt.getBgColor() != null) {
			background = "\\shading10000\\cfpat"
					+ getColorIndex(elt.getBgColor());
		}

		int topBorder = 0;
		int rightBorder = 0;
		int bottomBorder = 0;
		int leftBorder = 0;
		if(elt.hasBorder() && elt.getBorderColor() != null) {
			topBorder = computeTrueBorderThickness(elt, BorderSide.TOP);
			rightBorder = computeTrueBorderThickness(elt, BorderSide.RIGHT);
			bottomBorder = computeTrueBorderThickness(elt, BorderSide.BOTTOM);
			leftBorder = computeTrueBorderThickness(elt, BorderSide.LEFT);
	
			border = getBorderStr(elt, topBorder, rightBorder, bottomBorder, leftBorder)
					+ "\\brdrcf" + getColorIndex(elt.getBorderColor());
		}
		if (((ReportCell)elt).getDataFormat() instanceof BarcodeFormat) {
			writeBarcode(elt);
			return;
		}
		String text = elt.getText();
		if(reportUI.report.getStringCustomizer() != null) {
			text = reportUI.report.getStringCustomizer().encodeString(text);
		}
		
		if (elt.getFontColor() == null)
			text = "";
		
		String hAlign = "";
		// Align 0 is centred, 2 is right, and anything else keeps RTF's default left alignment.
		if (elt.getAlign() == 0)
			hAlign = "\\qc";
		else if (elt.getAlign() == 2)
			hAlign = "\\qr";

		int w = toTwips(elt.getWidth());
		int h = toTwips(elt.getHeight());
		int x = getX(elt);
		int templateIndex = getTemplateIndex(x);
		x = getAbsoluteX(x, templateIndex);
		int y = getAbsoluteY(getY(elt));
		
		if (elt.hasBorder()) {
			w -= rightBorder;
			x += leftBorder / 2;
		}
		
		Font font = elt.getRefFont();
		font = FontTable.newFont(font.getName(), font.getStyle(),
				QbUtil.resizeViewerFontRTF(font.getSize(), report.isAdjustFont()));
		FontMetrics fm = getOffScreenGraphics().getFontMetrics(font);
		// Pixel size becomes RTF half-points: 16 px gives rint(12)*2 = 24, which is 12 pt.
		int fontSize = mapFontSize(font.getSize());
		int charH = fm.getMaxAscent() + fm.getMaxDescent();
		int pixelHeight = elt.getHeightOfElement();
		
		String style = "";
		if(font.isBold())
			style = "\\b";
		else
			style = "\\b0";
		
		if(font.isItalic())
			style = style + "\\i";
		else
			style = style + "\\i0";
		
		String underline = "\\ul0";
		if (elt.isUnderline())
			underline = "\\ul";

		// narrow the wrapping width by a small offset for aligned text
		int offset = 3;
		int pixelWidth = elt.getWidthOfElement();
		if (elt.getAlign() == 1) {
			pixelWidth -= offset;
		} else if (elt.getAlign() == 2)
			pixelWidth -= offset;
		if (pixelWidth < 1)
			pixelWidth = 1;

		// Border adjustments: 25 twips in from the left, 50 narrower, and taller by the top and
		// bottom borders, with the top edge raised by the top border.
		if (elt.hasBorder()) {
			x += 25;
			y -= topBorder;
			w -= 50;
			h = h+topBorder+bottomBorder;
		}

		String[] strList = ReportGraphics.tokenizer(text, fm, pixelWidth, elt.isNoWrap());
		if (strList.length > 0) {
			writers[templateIndex].write(new StringBuffer(200).append("\\absw")
					.append(w).append("\\absh").append(h)
					.append("\\phpg\\posx").append(x).append("\\pvpg\\posy")
					.append(y).append(background).append(border).append(
							hAlign).append("\\sl").append(
							mapLineHeight(charH, font.getSize())).append(
							"\\f").append(getFontIndex(font)).append("\\fs")
					.append(fontSize).append("\\cf").append(
							getColorIndex(elt.getFontColor())).append(style).append(
							underline + " ").toString());
			for (int i = 0; i < strList.length; i++) {
				if (i != 0 && charH * (i+1) > pixelHeight) {
					i = strList.length;
				} else {
					writers[templateIndex].write(escapeTextForRTF(strList[i]) + "\\par\n");
				}
			}
			writers[templateIndex].write("\\pard\n");
			// The flush pushes this text into the byte buffer before any later direct byte writes
			// to the same strip, keeping the output in order.
			writers[templateIndex].flush();
		}

	}

	/**
	 * Builds a \box border with separate widths for the top, bottom, left and right sides, all in
	 * the element's border colour.
	 */
	private String getBorderStr(ReportElement elt, int topBorder, int rightBorder, int bottomBorder, int leftBorder) {
		StringBuffer border = new StringBuffer(); 
		
		String colorStr = "\\brdrcf" + getColorIndex(elt.getBorderColor());
		border.append("\\box\\brdrt\\brdrs\\brdrw").append(topBorder).append(colorStr)
			.append(" \\brdrb\\brdrs\\brdrw")
			.append(bottomBorder).append(colorStr)
			.append(" \\brdrl\\brdrs\\brdrw")
			.append(leftBorder).append(colorStr)
			.append(" \\brdrr\\brdrs\\brdrw")
			.append(rightBorder).append(colorStr);
		
		return border.toString();
	}

	/**
	 * Converts one side's pixel thickness to twips at 20 per pixel, capped at 75: 3 gives 60, 4
	 * gives 80, which is capped to 75.
	 */
	private int computeTrueBorderThickness(ReportElement elt, BorderSide borderSide) {
		int b;
		switch (borderSide) {
			case BOTTOM:
				b = elt.getBottomBorder();
				break;

			case RIGHT:
				b = elt.getRightBorder();
				break;

			case LEFT:
				b = elt.getLeftBorder();
				break;

			default:
				b = elt.getTopBorder();
				break;
		}
		b *= 20;
		if (b > 75)
			b = 75;
		
		return b;
	}
	
	/**
	 * Draws a barcode as an embedded PNG. Borders add their widths to every side of the frame.
	 * Empty text draws nothing, and any failure is logged and rethrown as a general export error.
	 */
	protected void writeBarcode(ReportElement elt) throws Exception {
		if (elt.getText().equals(""))
			return;

		try {
			BufferedImage image = BarcodeUtil.createBarCodeImage(elt);

			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			if (IOUtil.isJimiIncluded()) {
				PNGJimiEncoder.createPNGImage(image, bout, 0);
			} else {
				throw new Exception(
						"Please include ExportLib.jar in your classpath.");
			}
			bout.close();
			byte barray[] = bout.toByteArray();

			int w = toTwips(elt.getWidth());
			int h = toTwips(elt.getHeight());
			int x = getX(elt);
			int templateIndex = getTemplateIndex(x);
			x = getAbsoluteX(x, templateIndex);
			int y = getAbsoluteY(getY(elt));

			StringBuffer border = new StringBuffer();
			if(elt.hasBorder() && elt.getBorderColor() != null ) {
				int topBorder = computeTrueBorderThickness(elt, BorderSide.TOP);
				int rightBorder = computeTrueBorderThickness(elt, BorderSide.RIGHT);
				int bottomBorder = computeTrueBorderThickness(elt, BorderSide.BOTTOM);
				int leftBorder = computeTrueBorderThickness(elt, BorderSide.LEFT);

				border.append(getBorderStr(elt, topBorder, rightBorder, bottomBorder, leftBorder));
				x -= leftBorder;
				y -= topBorder;
				w = w + leftBorder + rightBorder;
				h = h + topBorder + bottomBorder;
			}

			ByteArrayOutputStream writer = templates[templateIndex];
			
			writer.write(new StringBuffer(200).append("\\absw")
					.append(w).append("\\absh").append(h).append("\\phpg\\posx")
					.append(x).append("\\pvpg\\posy").append(y).append("\\f0\\fs2")
					.append(" {\\pict").append(border.toString()).append("\\pngblip\\bin").append(
							barray.length).append(" ").toString().getBytes());
			writer.write(barray);
			writer.write("}\\par\\pard\n".getBytes());
		} catch (Exception ex) {
			LOGGER.log(Level.FINEST, "Failed to write barcode", ex);
			throw new Exception("An error ocurred while exporting barcode.");
		}
	}

	protected RTFSubReport writeSubReport(SubReportObject subReport,
			ReportTable tbl) {
		return this.writeSubReport(subReport, tbl, null);
	}

	/**
	 * Loads the subreport and starts its RTFSubReport worker, then blocks until the worker hands
	 * control back, normally after its first page. Returns the worker so callers can check
	 * isFinished, or null when the object is hidden by security or anything fails.
	 */
	protected RTFSubReport writeSubReport(SubReportObject subReport,
			ReportTable tbl, ReportSection parentSection) {
		try {
			ReportElement securityLevel = subReport.getSecurityLevel(report
					.getPreviewSecurityLevel());
			if (securityLevel != null && !securityLevel.isVisible())
				return null;

			Report sreport = null;
			// A stored report is reloaded with the parent's parameters when it has query
			// parameters, or loaded from its database when it has a driver; otherwise its data is
			// reloaded from a copy. If that reload fails, the subreport is hidden, its height is
			// set to zero and the error is recorded on the parent report.
			if (subReport.hasUsableReport()) {
				sreport = subReport.getSubReport().getReportInfo();
				if (sreport.getQueryParams().size() != 0) {
					sreport = subReport.reloadReportWithParameters(sreport,
							report, tbl);
				} else if (sreport.dbInfo.getDriverName() != null) {
					sreport = subReport.loadReport(report, tbl);
				} else {
					try {
						Report temp = ReloadReport.reloadData(new Report(sreport), false);
						if (null != temp) {
							sreport = temp;
						}
					} catch (Exception ex) {
						sreport.getReportTables().elementAt(0)
								.setVisible(false);
						subReport.setHeight(0);
						report.setInitializeReportError(LanguageEncoder.getText(
								"Subreport datasource not found!") + "\n"
								+ IOUtil.getStackTrace(ex));
					}
				}
			} else {
				sreport = subReport.loadReport(report, tbl);
			}

			int pageH = -1;
			int pageW = -1;

			// A fixed-height subreport is limited to its bottom edge in twips; -1 means no limit.
			// The width is fixed unless it resizes with the width and total sections are being
			// calculated.
			if (!subReport.isResizeToFitContent()) {
				pageH = toTwips(subReport.getHeight()) + getY(subReport);
			}
			if (!subReport.isResizeWidth() || !reportUI.isCalcTotalSections())
				pageW = toTwips(subReport.getWidth());

			RTFSubReport rtfSub = new RTFSubReport(sreport, getX(subReport),
					getY(subReport), pageW, pageH, this);

			rtfSub.setParentSection(parentSection, this.pageHeight);

			// wait() releases LOCK, so the worker can only take the monitor once this thread is
			// waiting for it.
			synchronized (rtfSub.LOCK) {
				new Thread(rtfSub).start();
				try {
					rtfSub.LOCK.wait();
				} catch (InterruptedException ex) {
				}
			}
			report.addTriggeredAlerts(sreport.getTriggeredAlerts(),
					sreport.getFileNameWithoutPath());

			return rtfSub;
		} catch (Exception ex) {
			LOGGER.log(Level.FINE, "Cannot write sub-report", ex);
			return null;
		}
	}

	protected RTFSubReport writeRTFObject(ReportRTFObject rtfObject,
			ReportTable tbl) {
		return this.writeRTFObject(rtfObject, tbl, null);
	}

	/**
	 * Breaks the rich text into lines at the column width in pixels and runs an RTFRTFObject
	 * worker with the same handshake as a subreport. The local pageHeight is the object's height
	 * limit (-1 when it resizes), while the field pageHeight goes to setParentSection.
	 */
	protected RTFSubReport writeRTFObject(ReportRTFObject rtfObject,
			ReportTable tbl, ReportSection parentSection) {
		try {
			ReportElement securityLevel = rtfObject.getSecurityLevel(report
					.getPreviewSecurityLevel());
			if (securityLevel != null && !securityLevel.isVisible())
				return null;

			Vector lines = reportGraphics.breakRichText(rtfObject, report, tbl,
					QbUtil.toPixel(rtfObject.getColumnWidth()), false);
			int pageHeight = -1;

			if (!rtfObject.isResizeToFitContent()) {
				pageHeight = toTwips(rtfObject.getHeight()) + getY(rtfObject);

			}

			RTFSubReport rtfSub = new RTFRTFObject(rtfObject, lines, getX(rtfObject),
					getY(rtfObject), toTwips(rtfObject.getWidth()), pageHeight,
					this);

			rtfSub.setParentSection(parentSection, this.pageHeight);

			synchronized (rtfSub.LOCK) {
				new Thread(rtfSub).start();
				try {
					rtfSub.LOCK.wait();
				} catch (InterruptedException ex) {
				}
			}

			return rtfSub;
		} catch (Exception ex) {
			LOGGER.log(Level.FINE, "Failed to write RTF object", ex);
			return null;
		}
	}

	/**
	 * Writes the RTF prolog into strip 0. The font table lists the rich-text fonts first and then
	 * FONT_TABLE, in the order fontTableCache assumes. The colour table lists colorTbl and then
	 * the 16 defaults, in the order getColorIndex assumes. Then come the paper size, margins and
	 * landscape (orientation 1). It is skipped in the counting and trial passes.
	 */
	protected void writeHeadTag() throws Exception {
		if(checkTotalPageNumber || checkFitGroupOnPage)
			return;
		
		// Header
		templates[0]
				.write(new StringBuffer(100).append("{\\rtf1\\ansi\\ansicpg1252").append(
						"\\deff0\\deflang1033\\deflangfe1033").toString().getBytes());

		// Font Table
		templates[0].write("{\\fonttbl".getBytes());
		StringBuffer buf = new StringBuffer(500);
		for (int i = 0; i < fontTbl.length; i++) {
			buf.append("{\\f").append(i).append("\\f").append(fontTbl[i][1]).append(
					"\\fcharset").append(fontTbl[i][2]).append("\\fprq").append(
					fontTbl[i][3]).append(" ").append(fontTbl[i][0]).append(
					";}");
		}
		for (int i = 0; i < FONT_TABLE.length; i++) {
			buf.append("{\\f").append(i + fontTbl.length).append("\\f").append(FONT_TABLE[i][1]).append(
					"\\fcharset").append(FONT_TABLE[i][2]).append("\\fprq").append(
					FONT_TABLE[i][3]).append(" ").append(FONT_TABLE[i][0]).append(
					";}");
		}
		templates[0].write(buf.toString().getBytes());
		templates[0].write("}".getBytes());

		// Color Table
		templates[0].write("{\\colortbl".getBytes());
		buf = new StringBuffer(500);
		for (Color color : colorTbl) {
			buf.append("\\red").append(color.getRed()).append("\\green").append(
					color.getGreen()).append("\\blue").append(color.getBlue()).append(
					";");
		}
		for (Color color : DEFAULT_COLORS) {
			buf.append("\\red").append(color.getRed()).append("\\green").append(
					color.getGreen()).append("\\blue").append(color.getBlue()).append(
					";");
		}

		buf.append("}");

		buf.append("\\viewkind1\\viewscale100\\uc1");
		buf.append("\\paperw").append(toTwips(report.getPageWidth()));
		buf.append("\\paperh").append(toTwips(report.getPageHeight()));

		buf.append("\\margl").append(toTwips(report.getLeftMargin()));
		buf.append("\\margr").append(toTwips(report.getRightMargin()));
		buf.append("\\margt").append(toTwips(report.getTopMargin()));
		buf.append("\\margb").append(toTwips(report.getBottomMargin()));
		if (report.getOrientation() == 1)
			buf.append("\\landscape");
		buf.append("\n");
		
		templates[0].write(buf.toString().getBytes());

	}

	/**
	 * Empty hook that exportRTF() calls with the first table before any section is written.
	 */
	public void startToGetData(ReportTable table) throws Exception {

	}

	/**
	 * Shades a full page-width band in every strip, one twip above the current Y, with the
	 * section's height capped at the body height so the shading never runs past a page.
	 */
	protected void writeSectionBgColor(ReportElement section)
			throws Exception {
		if (section.getBgColor() == null || this.checkFitGroupOnPage)
			return;
		ByteArrayOutputStream[] temp_templates = this.templates;
		int sectionHeight = toTwips(section.getHeight());
		if(sectionHeight > this.pageHeight) {
			sectionHeight = this.pageHeight;
		}
		for (ByteArrayOutputStream writer : temp_templates) {
			writer.write(new StringBuffer(200).append("\\absw")
					.append(pageWidth).append("\\absh").append(sectionHeight)
					.append("\\phpg\\posx").append(leftMargin).append("\\pvpg\\posy").append(
							getAbsoluteY(elementYPos) - 1).append("\\shading10000\\cfpat").append(
							getColorIndex(section.getBgColor())).append("\\f0\\fs2\\par\\pard\n")
					.toString().getBytes());
		}
	}

	protected boolean hasNoData(ReportSection section) {
		return section == null || section.hasNoDrawableData();
	}

	/**
	 * One inch is 72 points of 20 twips each, so 1440 twips; 0.25 inch gives 360. Math.rint rounds
	 * halves to even.
	 */
	public static int toTwips(double inch) {
		return (int) Math.rint(inch * 72 * 20);
	}

	public static double toInch(int twips) {
		return (twips / 20.0 / 72.0);
	}

	/**
	 * Java's logical font names map to the built-in rows: Monospaced and DialogInput to Courier
	 * New, and Serif to Times New Roman. Other names are looked up exactly in the cache, and
	 * unknown names or a null font use Arial, FONT_TABLE[1].
	 */
	protected int getFontIndex(Font font) {
		if(font == null) {
			return 1 + fontTbl.length; // default font
		}
		String fontname;
		if (font.getName().equalsIgnoreCase("Monospaced")
				|| font.getName().equalsIgnoreCase("DialogInput")) {
			return 2 + fontTbl.length;
		} else if (font.getName().equalsIgnoreCase("Serif")) {
			return 0 + fontTbl.length;
		} else {
			fontname = font.getName();
			Integer cache = (Integer) this.fontTableCache.get(fontname);
			if(cache != null) return cache.intValue();
			return 1 + fontTbl.length; // default font
		}
		
	}

	/**
	 * Draws the master section once, at its own position. First comes a frame with its background
	 * and border, then its non-line cells, then its lines and grids, so they lie on top. Cells
	 * extending past the section's own bounds are skipped. The drawing origin moves to the
	 * section's position and is restored afterwards.
	 */
	private void writeMasterSection(ReportSection masterSection,
			ReportTable table) throws Exception {
		if (hasNoData(masterSection))
			return;
		
		String background = "";
		
		StringBuffer borderSB = new StringBuffer(200);
		if (masterSection.getBgColor() != null && !this.checkFitGroupOnPage) {
			background = "\\shading10000\\cfpat"
					+ getColorIndex(masterSection.getBgColor());
		}

		if (masterSection.getBorderThickness() > 0
				&& masterSection.getBorderColor() != null
				&& !this.checkFitGroupOnPage) {
			String thicknessFactor = "";
			// Borders above 75 twips use \brdrth: up to 150 they are halved, above that they are
			// capped at 75. Example: thickness 5 gives 100, drawn as 50 thick; 8 gives 160, drawn
			// as 75.
			int b = masterSection.getBorderThickness() * 20;
			if (b > 75) {
				if (b > 150)
					b = 75;
				else
					b = b / 2;
				thicknessFactor = "\\brdrth";
			}
			borderSB.append("\\box\\brdrs\\brdrw").append(b).append(
					thicknessFactor).append("\\brdrcf").append(
					getColorIndex(masterSection.getBorderColor()));
		}

		int w = toTwips(masterSection.getWidth());
		int h = toTwips(masterSection.getHeight());
		int x = getX(masterSection);
		int templateIndex = getTemplateIndex(x);
		x = getAbsoluteX(x, templateIndex);
		int y = getAbsoluteY(getY(masterSection));

		if (!background.equals("") || borderSB.length() > 0) {
			templates[templateIndex].write(new StringBuffer(200).append("\\absw")
					.append(w).append("\\absh").append(h).append(
							"\\phpg\\posx").append(x).append("\\pvpg\\posy").append(
							y).append(background).append(borderSB.toString()).append(
							"\\f0\\fs2\\par\\pard\n").toString().getBytes());
		}

		ReportCell[] cells;

		int old_elementXPos = elementXPos;
		int old_elementYPos = elementYPos;
		elementXPos = getX(masterSection);
		elementYPos = getY(masterSection);

		cells = masterSection.sortCell(1,
				true);
		for (ReportCell cell : cells) {
			if (cell instanceof ReportLine || cell instanceof ReportGrid) {
				continue;
			}
			if (skipCell(cell) ||
					(cell.getX() + cell.getWidth()) > masterSection
							.getWidth()
					|| (cell.getY() + cell.getHeight()) > masterSection
							.getHeight()) {
				continue;
			}
			ReportElement elt = table.formatCell(cell, this
					.getCurrentPageNumber(), this.currentSection, this
					.getTotalPageNumber(), this.totalSections, report);
			writeTableDataElement(elt, table, masterSection);
		}

		for (int i = 0; i < cells.length; i++) {
			if (!(cells[i] instanceof ReportLine || cells[i] instanceof ReportGrid)) {
				continue;
			}
			if (skipCell(cells[i]) || (cells[i].getX() + cells[i].getWidth()) > masterSection
					.getWidth()
					|| (cells[i].getY() + cells[i].getHeight()) > masterSection
							.getHeight())
				continue;
			ReportElement elt = table.formatCell(cells[i], this
					.getCurrentPageNumber(), this.currentSection, this
					.getTotalPageNumber(), this.totalSections, report);
			writeTableDataElement(elt, table, masterSection);
		}

		elementXPos = old_elementXPos;
		elementYPos = old_elementYPos;
	}

	/**
	 * Pixels to RTF half-points at 0.75 pt per pixel: 13 px gives rint(9.75) = 10, which is 20
	 * half-points.
	 */
	protected static int mapFontSize(int size) {
		return (int) Math.rint(size * 0.75) * 2;
	}

	/**
	 * Returns line spacing in twips for \sl. Fonts under 15 use 0.75 pt per pixel and larger ones
	 * 0.72. Example: 20 px lines give 300 for a small font and rint(14.4)*20 = 280 for a large
	 * one.
	 */
	protected int mapLineHeight(int pixelHeight, int fontSize) {
		if (fontSize < 15)
			return (int) Math.rint(pixelHeight * 0.75) * 20;
		return (int) Math.rint(pixelHeight * 0.72) * 20;
	}

	protected int writeRemainingSubReports(Vector remainingSubReports, ReportSection section) throws Exception {
		return writeRemainingSubReports(remainingSubReports, null, null, section, null, null, null);
	}

	protected int writeRemainingSubReports(Vector remainingSubReports, Vector oneTime, Vector oneTimeY, ReportSection section, ReportTable tbl) throws Exception {
		return writeRemainingSubReports(remainingSubReports, oneTime, oneTimeY, section, tbl, null, null);
	}
	
	/**
	 * Breaks pages until every pending worker has finished and every one-time element has been
	 * placed, drawing one page of each per loop. Returns the bottom of content on the last page,
	 * which callers use as the new Y.
	 */
	protected int writeRemainingSubReports(Vector remainingSubReports, Vector oneTime, Vector oneTimeY, ReportSection section, ReportTable tbl, 
			ReportElement[] relts, int[] shifts) throws Exception {
		int bottomYOfSection = 0;
		while ((remainingSubReports != null && remainingSubReports.size() > 0) || 
				(oneTime != null && oneTime.size() > 0)) {
			// The 20 twips push Y past the header height when nothing was placed below it, so the
			// empty-page guard in pageBreak does not skip the break.
			elementYPos += 20;
			pageBreak(section);
			bottomYOfSection = writeVisibleOneTimeElements(oneTime, oneTimeY, remainingSubReports, tbl, relts, shifts);
		}
		return bottomYOfSection;
	}

	/**
	 * Lets each pending worker draw one page at the current Y, into the strip where it started
	 * (not redirected during trials). Each handoff notifies the worker and waits for it to return.
	 * The loop runs backwards so finished workers can be removed without skipping one; returns
	 * their lowest bottom.
	 */
	protected int writeOnePageOfSubReports(Vector subReports) {
		int bottomY = 0;

		for (int i = subReports.size() - 1; i >= 0; i--) {
			RTFSubReport rtfSub = (RTFSubReport) subReports.elementAt(i);
			rtfSub.elementYPos = elementYPos;
			if(!this.checkFitGroupOnPage) {
				rtfSub.templates[0] = templates[rtfSub.templateIndex];
				rtfSub.writers[0] = writers[rtfSub.templateIndex];
			}
			synchronized (rtfSub.LOCK) {
				rtfSub.LOCK.notify();
				try {
					rtfSub.LOCK.wait();
				} catch (InterruptedException ex) {
				}
			}

			if (rtfSub.isFinished()) {
				if (rtfSub.elementYPos > bottomY)
					bottomY = rtfSub.elementYPos;
				subReports.removeElementAt(i);
			}
		}

		return bottomY;
	}

	/**
	 * Continues pending workers, then tries to place each one-time element, matched to the
	 * laid-out elements by ID, at its X after the row shifts. An element that fits below the
	 * current Y is drawn and removed. Otherwise its Y is lowered by the room left on this page,
	 * for the next page. Example: body 14400, Y 10000, element at 6000 with height 1000: 4400 <
	 * 7000, so on the next page it sits at 6000-4400 = 1600.
	 */
	protected int writeVisibleOneTimeElements(Vector oneTime, Vector oneTimeY,
			Vector remainingSubReports, ReportTable tbl, 
			ReportElement[] relts, int[] shifts) throws Exception {
		int bottomYOfSection = 0;

		if (remainingSubReports != null && remainingSubReports.size() > 0) {
			bottomYOfSection = writeOnePageOfSubReports(remainingSubReports);
		}

		if(oneTime == null) return bottomYOfSection;
		int yPos, elementXPos_old = elementXPos;
		ReportCell cell;
		RTFSubReport rtfSub;
		
		int i, j, l;
		double oldY;
		
		for (i = 0; relts != null && i < relts.length; i++) {
			// Searches from the end for the one-time element with the same ID; j = -1 means it was
			// already placed or never was one.
			for (j = oneTime.size() - 1; j >= 0
					&& ((!((ReportElement) oneTime.elementAt(j)).getID().equals(relts[i].getID())))
					; j--);

			if (j == -1) {
				continue;
			}

			elementXPos = elementXPos_old;
			for (l = 0; l < i; l++) {
				if (((relts[l].getY() <= relts[i].getY()) && (relts[l].getY()
						+ relts[l].getHeight() > relts[i].getY()))
						|| ((relts[l].getY() >= relts[i].getY()) && (relts[l]
								.getY() < (relts[i].getY() + relts[i]
								.getHeight())))) {
					incElementXPos(shifts[l]);
				}
			}
			if(!(relts[i] instanceof SubReportObject))
				incElementXPos(shifts[i]);
			
			cell = tbl.formatCell((ReportCell) oneTime.elementAt(j),
					getCurrentPageNumber(), 1,	getTotalPageNumber(), 1, report);
			// An invisible element is dropped and the method returns at once; the remaining
			// elements are handled on the next call.
			if (!cell.isVisible()) {
				oneTime.removeElementAt(j);
				oneTimeY.removeElementAt(j);
				return bottomYOfSection;
			}

			// j is not necessarily equal to i
			yPos = ((Integer) oneTimeY.elementAt(j)).intValue();

			// An element at the top of a new page's body is written even when it is taller than
			// the page, because no later page has more room.
			if ((pageHeight - elementYPos) >= yPos
					+ toTwips(cell.getHeight()) || (yPos == 0 && elementYPos == pageBodyTopY)) {
				// if row is visible on a new page
				oldY = cell.getY();
				if (!skipCell(cell)) {
					cell.setY(toInch(yPos));

					if (cell instanceof SubReportObject || cell instanceof ReportRTFObject) {
						if ((!checkTotalPageNumber && !checkFitGroupOnPage) || cell.isResizeToFitContent()) {
							rtfSub = null;
							if (cell instanceof SubReportObject) {
								rtfSub = writeSubReport((SubReportObject) cell, tbl);
								// As in section drawing, a subreport's own shift is added only
								// after it has been placed.
								incElementXPos(shifts[i]);
							} else if (cell instanceof ReportRTFObject) {
								rtfSub = writeRTFObject((ReportRTFObject) cell, tbl);
							}

							if (rtfSub != null && rtfSub.isFinished()) {
								if (rtfSub.elementYPos > bottomYOfSection
										&& cell.isResizeToFitContent())
									bottomYOfSection = rtfSub.elementYPos;
							} else if (rtfSub != null) {
								remainingSubReports.insertElementAt(rtfSub, 0);
							}
						}
					} else if (!checkTotalPageNumber && !checkFitGroupOnPage)
						writeTableDataElement(cell, tbl, tbl);
				
					cell.setY(oldY);

					if (bottomYOfSection < elementYPos + yPos
							+ toTwips(cell.getHeight())) {
						bottomYOfSection = elementYPos + yPos
								+ toTwips(cell.getHeight());
					}
				}

				oneTime.removeElementAt(j);
				oneTimeY.removeElementAt(j);
			} else {
				yPos = yPos - (pageHeight - elementYPos);

				if (yPos < 0)
					oneTimeY.setElementAt(0, j);
				else
					oneTimeY.setElementAt(yPos, j);

			}
		}

		return bottomYOfSection;
	}
	
	/**
	 * An exact RGB match in colorTbl returns its own index; otherwise the nearest default colour
	 * is used, offset past colorTbl. Null maps to index 0.
	 */
	protected int getColorIndex(Color color) {
		if (color == null)
			return 0;
		int red =  color.getRed(), green = color.getGreen(), blue = color.getBlue();
		for (int i = 0; i < colorTbl.length; i++) {
			if (colorTbl[i].getRed() == red
					&& colorTbl[i].getGreen() == green
					&& colorTbl[i].getBlue() == blue) {
				return i;
			}
		}
		
		return getDefaultColorIndex(color) + colorTbl.length;
	}

	/**
	 * Snaps a colour to the 16 defaults. Mid greys (all channels 160..207) give Gray (14). Colours
	 * with every channel under 160 map to black or a dark colour, with 108 as the threshold for
	 * red and green. Colours with every channel under 208 use 160 as the dark threshold. Anything
	 * else maps to bright colours at 208. Examples: (120,30,30) is Dark Red 11; (60,60,200) is
	 * Dark Blue 7; (230,100,100) is Red 5.
	 */
	private int getDefaultColorIndex(Color color) {
		int r = color.getRed();
		int g = color.getGreen();
		int b = color.getBlue();
		
		if (r >= 160 && r < 208 && g >= 160 && g < 208 && b >= 160 && b < 208) // gray
			return 14;
		
		int red = 0, green = 0, blue = 0, i;
		if (r < 160 && g < 160 && b < 160) { // dark colors
			if (r >= 108)
				red = 128;
			if (g >= 108)
				green = 128;
			if (b >= 180)
				blue = 128;

			for (i = 0; i < DEFAULT_COLORS.length; i++)
				if (DEFAULT_COLORS[i].getRed() == red
						&& DEFAULT_COLORS[i].getGreen() == green
						&& DEFAULT_COLORS[i].getBlue() == blue)
					return i;
		}

		if (r < 208 && g < 208 && b < 208) { // dark gray
			if (r >= 160)
				red = 128;
			if (g >= 160)
				green = 128;
			if (b >= 160)
				blue = 128;

			for (i = 0; i < DEFAULT_COLORS.length; i++)
				if (DEFAULT_COLORS[i].getRed() == red
						&& DEFAULT_COLORS[i].getGreen() == green
						&& DEFAULT_COLORS[i].getBlue() == blue)
					return i;
		}
		
 		if (r >= 208)
			red = 255;
		if (g >= 208)
			green = 255;
		if (b >= 208)
			blue = 255;
		for (i = 0; i < DEFAULT_COLORS.length; i++)
			if (DEFAULT_COLORS[i].getRed() == red
					&& DEFAULT_COLORS[i].getGreen() == green
					&& DEFAULT_COLORS[i].getBlue() == blue)
				return i;

		return 0;
	}
	
	/**
	 * Provides the Graphics used for font metrics: the cached one if set, otherwise one from
	 * IOUtil.
	 */
	private Graphics getOffScreenGraphics() {
		if(this.offScreenGraphics != null)
			return this.offScreenGraphics;
		return IOUtil.getOffScreenGraphics();
	}
	
	private void incElementXPos(int inc) {
		elementXPos += inc;
	}

	/**
	 * Footer variant for aggregating report types. It writes the section and its direct children
	 * through the aggregating helper with the report's aggregation columns, restoring
	 * script-changed settings afterwards. Grandchildren are not visited.
	 */
	protected void writeSection(ReportSection section, ReportTable tbl,
			Vector preAggCol, Vector resultCol) throws Exception {
		if (!titleAdjusted) {
			titleAdjusted = reportUI.adjustReportTitle(reportUI
					.getReportGraphics(), report.getReportHeader());
		}
		Color bgColor = null;
		boolean printOnNewPage = false;
		boolean visible = false;
		boolean resetPageNumber = false;

		if (section.getScriptObj() != null) {
			bgColor = section.getBgColor();
			printOnNewPage = section.isPrintOnNewPage();
			visible = section.isVisible();
			resetPageNumber = section.isResetPageNumber();
			
			section.getScriptObj().applyScript(tbl, getCurrentPageNumber(),
					currentSection, getTotalPageNumber(), totalSections, report, section);
		}
		
		writeSectionHelper(section, tbl, preAggCol, resultCol);
		for (int i = 0; i < section.getSectionCount(); i++) {
			ReportSection child = section.getSection(i);
			child.setRepeatOnEveryPage(section.isRepeatOnEveryPage());
			writeSectionHelper(child, tbl, preAggCol, resultCol);
		}
		if (section.getScriptObj() != null) {
			section.setBgColor(bgColor);
			section.setPrintOnNewPage(printOnNewPage);
			section.setVisible(visible);
			section.setResetPageNumber(resetPageNumber);
		}
		
	}
	
	/**
	 * Aggregating version of writeSectionHelper. Differences: the print-on-new-page break comes
	 * before the no-data check, the height page break is always taken, secured columns are not
	 * removed, and page fields use the raw counters. Text cells are formatted with row -1 against
	 * the given aggregation columns.
	 */
	protected void writeSectionHelper(ReportSection orgSection, ReportTable tbl,
			Vector preAggCol, Vector resultCol) throws Exception {
		if(orgSection == null || !orgSection.isVisible())
			return;
		
		if (orgSection.isResetPageNumber()) {
			resetPageNumber = true;
		}
		
		// break the page before any cell of the section is formatted
		if (!isWriteRepeatSection) {
			if(this.printOnNewPage(orgSection)) {
				this.pageBreak(orgSection);
			}
		}

		if (hasNoData(orgSection))
			return;

		// if repeat column heading on every column wrap
		boolean doColumnWrap_BAK = doColumnWrap;
		int totalDrawCol = columnWrapCount;
		boolean repeatTableHeader = false;
		if (orgSection == report.getPageHeader()
				|| orgSection == report.getPageFooter()
				|| orgSection == report.getReportHeader()
				|| orgSection == report.getReportFooter()
				|| orgSection.getID().startsWith("RPT_HDR")
				|| orgSection.getID().startsWith("RPT_FTR")) {
			doColumnWrap = false;
			totalDrawCol = 0;
		} else if (orgSection.getID().equals("TBL0_HDR")) {
			repeatTableHeader = true;
			if (!checkTotalPageNumber && totalPageNumber == currentPageNumber)
				totalDrawCol = lastDrawCol;
		} else {
			totalDrawCol = 0;
		}
		
		ReportCell[] cells;
		ReportSection cellArray = resizeSection(reportGraphics, orgSection, tbl);
		
		this.pageBreak(toTwips(cellArray.getHeight()), orgSection);
		
		cells = cellArray.sortCell(1, true);
		if (this instanceof RTFSubReport) {
			reportUI.setCurX(toInch(elementXPos
					+ ((RTFSubReport) this).offsetX));
		} else {
			reportUI.setCurX(toInch(elementXPos));
		}

		double[] temp = null;
		double[] tempRowShifts = null;

		if (report.isCrossTabFixedField()) {
			double oldX = reportUI.curX;
			cells = reportUI.splitCells(cells);
			cells = (ReportCell[]) ReportElement.sortElement(cells,
					1, true);

			Object[] objs = reportUI.calculateRowShifts(cells, tbl);
			reportUI.setCurX(oldX);

			cells = (ReportCell[]) objs[0];
			tempRowShifts = (double[]) objs[1];
			temp = reportUI.calculateShifts(cells, tbl);
		} else {
			temp = reportUI.calculateShifts(cells, tbl);
			tempRowShifts = temp;
		}

		int[] shifts = new int[temp.length];
		for (int i = 0; i < temp.length; i++) {
			shifts[i] = toTwips(temp[i]);
		}

		int[] rowShifts = new int[tempRowShifts.length];
		for (int i = 0; i < tempRowShifts.length; i++) {
			rowShifts[i] = toTwips(tempRowShifts[i]);
		}

		if (!(this instanceof RTFSubReport)) {
			writeSectionBgColor(cellArray);
		} else {
			((RTFSubReport) this).shift = 0;
			for (int shift : shifts) {
				((RTFSubReport) this).shift += shift;
			}
			writeSectionBgColor(cellArray);
			((RTFSubReport) this).shift = 0;
		}

		int bottomY = elementYPos + toTwips(cellArray.getHeight());
		int curArea, delta;
		Vector subReports = new Vector();
		RTFSubReport rtfSub;

		for (curArea = 0; curArea <= totalDrawCol; curArea++) {
			delta = 0;
			if (repeatTableHeader)
				delta = curArea * this.columnWrapWidth;
			else if (doColumnWrap && wrapInfo != null)
				delta = wrapInfo[0] * this.columnWrapWidth;

			for (int i = 0; i < cells.length; i++) {
				elementXPos = 0;
				for (int l = 0; l < i; l++) {
					if (reportUI.isWithIn(cells[i], cells[l])) {
						incElementXPos(rowShifts[l]);
					}
				}
				if (cells[i] instanceof SubReportObject) {
					cells[i].setDrawX(toTwips(cells[i].getX()) + elementXPos);
					incElementXPos(rowShifts[i]);
				} else {
					incElementXPos(rowShifts[i]);
					cells[i].setDrawX(toTwips(cells[i].getX()) + elementXPos);
				}
			}

			cells = (ReportCell[]) ReportElement.sortElement(cells,
					2, true);

			for (int i = 0; i < cells.length; i++) {
				elementXPos = delta + (int) cells[i].getDrawX()
						- toTwips(cells[i].getX());

				if (skipCell(cells[i])) {
					continue;
				}

				if ((orgSection == report.getPageHeader()
						|| orgSection == report.getPageFooter())
						&& toTwips(cells[i].getX() + cells[i].getWidth()) > pageWidth)
					continue;

				if (cells[i] instanceof ReportLine || cells[i] instanceof ReportGrid) {
					if (cells[i] instanceof ReportLine
							&& !((ReportLine) cells[i]).isVertical()  && ((ReportLine) cells[i]).isMatchColumnWidths()) {
						((ReportLine) cells[i]).setWidth((tbl.getColumnWidths()-(cells[i].getX())));
					}
					if (cells[i] instanceof ReportGrid && ((ReportGrid)cells[i]).isMatchColumnWidths()) {
						((ReportGrid) cells[i]).setWidth((tbl.getColumnWidths()-(cells[i].getX())));
					}
					writeTableDataElement(tbl.formatCell(cells[i],
							this.currentPageNumber, this.currentSection,
							this.totalPageNumber, this.totalSections, report), tbl, cellArray);
				}
				else {
					if (cells[i] instanceof TableOfContents)
						continue;

					ReportElement cell = tbl.formatCell(cells[i],
							this.currentPageNumber, this.currentSection,
							this.totalPageNumber, this.totalSections, report);
					
					if(cell == null || !cell.isVisible())
						continue;

					if (cell instanceof SubReportObject
							|| cell instanceof ReportRTFObject) {
						if (cellArray.isRepeatOnEveryPage()
								|| orgSection == report.getPageHeader()
								|| orgSection == report.getPageFooter())
							cell.setResizeToFitContent(false);

						if ((!checkTotalPageNumber && !checkFitGroupOnPage)
								|| cell.isResizeToFitContent()) {
							rtfSub = null;
							if (cell instanceof SubReportObject) {
								rtfSub = writeSubReport(
										(SubReportObject) cell, tbl, cellArray);
							} else if (cell instanceof ReportRTFObject) {
								rtfSub = writeRTFObject(
										(ReportRTFObject) cell, tbl, cellArray);
							}

							if (rtfSub != null && rtfSub.isFinished()) {
								if (rtfSub.elementYPos > bottomY
										&& cell.isResizeToFitContent()) {
									bottomY = rtfSub.elementYPos;
								}
							} else if (rtfSub != null) {
								subReports.insertElementAt(rtfSub, 0);
							}
						}
					} else if (!checkTotalPageNumber
							&& !checkFitGroupOnPage) {
						// Row -1 and the aggregation vectors let this call produce totals rather
						// than a single row's value.
						writeTableDataElement(tbl.formatCell(cells[i], -1,
								this.currentPageNumber, this.currentSection,
								this.totalPageNumber, this.totalSections,
								report, false, preAggCol, resultCol), tbl,
								cellArray);
					}
				}
			}
		}

		doColumnWrap = doColumnWrap_BAK;

		if (subReports.size() > 0) {
			elementYPos = writeRemainingSubReports(subReports, orgSection);
		} else {
			elementYPos = elementYPos + toTwips(cellArray.getHeight());
			if (bottomY > elementYPos)
				elementYPos = bottomY;
		}

		if (doColumnWrap && wrapInfo != null) {
			if (bottomY < wrapInfo[2])
				curMaxY = wrapInfo[2];
			else
				curMaxY = bottomY;

			if(repeatTableHeader)
				wrapInfo[1] = elementYPos;
		}

		elementXPos = 0;
	}
	protected String escapeTextForRTF(String str) {
		StringBuffer buf = new StringBuffer(str.length());
		char[] chars = str.toCharArray(); 
		for(char c: chars) {
			switch(c) {
				case '\\':
					buf.append("\\\\");
					break;
				
				case '{':
					buf.append("\\{");
					break;
					
				case '}':
					buf.append("\\}");
					break;
					
				default:
					if(c <= '\u00FF') {
						buf.append(c);
					} else {
						buf.append("\\u" + (int)c + "?");
					}
			}
		}
		return buf.toString();
	}

	/**
	 * When set by the constructor, the counting pass does not call report.formatTable().
	 */
	boolean skipFormatTable = false;

	/**
	 * Marks that the report title has already been adjusted, so writeSection does it only once.
	 */
	boolean titleAdjusted = false;

	/**
	 * Rows drawn since the last page or band change; it is reset on every break and passed to the
	 * table's print-on-new-page check.
	 */
	int rowCount;
}
