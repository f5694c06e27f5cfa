package sellerio.reportdesigner.report;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.Bookmark;
import sellerio.reportdesigner.ReportElements.CBAggrColFooter;
import sellerio.reportdesigner.ReportElements.CBColumnFooter;
import sellerio.reportdesigner.ReportElements.ColumnHeader;
import sellerio.reportdesigner.ReportElements.ColumnWrap;
import sellerio.reportdesigner.ReportElements.FormattedRow;
import sellerio.reportdesigner.ReportElements.FormattedRowKey;
import sellerio.reportdesigner.ReportElements.GuideLine;
import sellerio.reportdesigner.ReportElements.RBColumnHeader;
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
import sellerio.reportdesigner.ReportElements.ReportTableElement;
import sellerio.reportdesigner.ReportElements.ReportTitle;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.ReportElements.TableOfContents;
import sellerio.reportdesigner.util.BarcodeFormat;
import sellerio.reportdesigner.util.Dimension2D;
import sellerio.reportdesigner.util.ImageURLFormat;
import sellerio.reportdesigner.util.TextURLFormat;

public class ReportUI {

    private static final Logger LOGGER = Logger.getLogger(ReportUI.class.getName());

	/**
	 * The report model that every layout and drawing method reads; clone shares the same instance.
	 */
	Report report;
	/**
	 * Running layout cursor in report units. curY grows across pages, so the page holding a y is
	 * ceil(y / page height). maxX records the furthest right edge reached, and init uses it to
	 * count horizontal sections.
	 */
	double curX = 0, curY = 0, maxX = 0;
	/**
	 * Width is the report's actual page width; height is the drawable height that init and
	 * initPageSize compute. Every page and section boundary is a multiple of these two values.
	 */
	Dimension2D pageSize;
	/**
	 * Drawable page height: the full page height minus the page header, the page footer and both
	 * margins.
	 */
	double pageHeight;
	/**
	 * Together with tableList, a parallel stack of repeat-on-every-page table headers and the
	 * tables they belong to. drawReportTable pushes an entry on entry and pops it on exit, and
	 * setPrintOnNewPage redraws the stack after each page break.
	 */
	Vector<ReportSection> sectionList;
	Vector<ReportTable> tableList;
	/**
	 * totalPages stays -1 until init measures it, and drawCells uses -1 to detect the measuring
	 * pass. page and section are the 1-based page and horizontal section being rendered.
	 * pageSection overrides section in getSection only when fromPageViewer is set and pageSection
	 * is positive.
	 */
	int totalPages = -1, totalSections = 1, page = 1, section = 1, pageSection = -1;
	/**
	 * Design mode turns off page breaks, cell skipping, scripts and section resizing effects, and
	 * replaces objects with grey placeholder cells.
	 */
	public boolean designMode = false, previewEditWindow = false;
	public boolean enableImageMap = true;
	/**
	 * A fresh Vector is created at the start of each draw when image maps are enabled.
	 */
	Vector imageMap;

	/**
	 * When true, rows that overflow the page go into up to columnWrapCount further bands, each
	 * columnWrapWidth to the right, before a real page break happens.
	 */
	boolean doColumnWrap = false;
	/**
	 * columnWrapInitialRow counts rows placed on earlier pages, and columnWrapDisplayRow counts
	 * rows per band on the current page. Both are subtracted from the row index so that numbering
	 * restarts in each band.
	 */
	int columnWrapCount = 0, columnWrapInitialRow = 0, columnWrapDisplayRow = 0;
	/**
	 * Band index reached during the measuring pass. It limits how many copies of the wrapped table
	 * header are drawn on the last page.
	 */
	int lastDrawCol = 0;
	double columnWrapWidth = 0;
	/**
	 * Column-wrap cursor: [0] is the current band index, [1] the y where bands on this page start,
	 * and [2] the lowest y reached in a band already filled.
	 */
	double[] wrapInfo;
	/**
	 * Deepest y reached across all bands. After a wrapped table, drawReport moves curY down to it
	 * so later content starts below every band.
	 */
	double curMaxY;
	/**
	 * Graphics used to build ReportGraphics objects for measuring text and drawing.
	 */
	Graphics textGraphics;
	/**
	 * Negative means toPixel and toInch fall back to QbUtil's conversion.
	 */
	double pixelPerInch = -1;

	/**
	 * Cache of fonts keyed by font. resetFontTable replaces it, and clones share it by reference.
	 */
	protected Hashtable<Font, Font> fontTable;
	private boolean forSubReport = false;

	// Indices of the sub-tables on the path from the top-level table to the
	// table currently being drawn; one entry per nesting level.
	protected Vector<Integer> treeStructure = null;

	// Variables for drawing formatted table rows
	// Used for the grouping data
	private Vector<ReportElement> rowElements = null;
	/**
	 * Formatted-row overrides keyed by row index and tree path. drawCells sets this and clears it
	 * again at its end; resizeTable reads it to replace a row's height and add grouping elements.
	 */
	private Hashtable<FormattedRowKey, FormattedRow> rows = null;

	/**
	 * Results of locating a row or section under a point. Only rowFound is written here, and draw
	 * resets it before each content pass.
	 */
	private boolean rowFound = false;
	private int row = -1;
	private boolean sectionFound = false;
	private int headerFooterIndicator = -1;

	// when reset page number is true, we need to reset currentPageNumber
	private boolean resetPageNumber = false;
	// this is the start point of page number
	private int currentPageNumber = 1;

	// Used to calculate total pages for specific section
	private int pageCt = 1;
	/**
	 * Maps the tree-path key of a section that resets page numbering to its page count. It is
	 * created lazily by drawSectionHelper and cleared by init.
	 */
	private Hashtable<String, Integer> sectionTotalPagesTable = null;
	/**
	 * Tree-path key recorded when a page-number-resetting section was last drawn. Page-count
	 * entries are recorded only while the current key equals it.
	 */
	private String treeCopy = "";
	/**
	 * True only during init's layout passes, so that sectionTotalPages and sectionStartPage are
	 * filled while measuring and left alone while drawing.
	 */
	private boolean populateTable = true;
	/**
	 * Physical page counter (pageCt) at which the most recent page-number-resetting section began.
	 */
	protected int savedStartPage = 1;

	/**
	 * Parallel lists of page counts and start pages for sections that reset numbering.
	 * populatePageLookupTable consumes them.
	 */
	protected Vector<Integer> sectionTotalPages = null;
	protected Vector<Integer> sectionStartPage = null;
	/**
	 * Maps each physical page to {displayed page number, displayed total pages}. It is built by
	 * populatePageLookupTable.
	 */
	protected Hashtable<Integer, int[]> pageLookup = null;

	/**
	 * Value of each column in the previously laid-out row, and whether each column is currently
	 * using its second background color. resizeTable uses them to alternate row banding.
	 */
	Object[] previousRowValue;
	boolean[] previousRowIsBGColor2;
	/**
	 * Set once init has finished. While it is false, layout also records table-of-contents
	 * positions and computes row banding; fit-group trial layouts set it to true to avoid those
	 * side effects.
	 */
	boolean calculated = false;
	/**
	 * Height of the resized page header, or 0 when it has nothing to draw.
	 */
	double pageHeaderH;
	boolean fit; //whether GroupFitOnPage can fit on current page.
	/**
	 * Measuring-only mode used by preCalcTotalSections. Only the first sub-table of each tree
	 * table and one row per table are laid out, and totalPages is left unchanged.
	 */
	boolean isCalcTotalSections = false;
	/**
	 * Set when called from the page viewer. getSection then honours pageSection, sectionBreak
	 * tracks the section, and init always updates totalPages.
	 */
	boolean fromPageViewer = false;
	/**
	 * Set while repeat headers are redrawn after a page break, so that drawing those headers
	 * cannot start another print-on-new-page break.
	 */
	boolean isDrawRepeatSection = false;
	boolean printMode = false;
	/**
	 * Report titles are sized and positioned once, before the first section is drawn.
	 */
	boolean titleAdjusted = false;
	/**
	 * Height of the last drawn data cell, 0.3 before any cell is drawn. If less than this remains
	 * on the page, a table-of-contents entry is moved to the top of the next page.
	 */
	double tableDataCellHeight = 0.3;
	/**
	 * Rows drawn since the last page break; it is passed to isPrintOnNewPage(rowCount). Every page
	 * break, band switch and finished drawReport resets it.
	 */
	int rowCount = 0;

	/**
	 * Leaves every field at its default; clone fills in what it copies.
	 */
	ReportUI() {
	}

	/**
	 * Builds and initialises at once, with no page viewer and no print mode.
	 */
	public ReportUI(Report report, Graphics textGraphics) throws Exception {
		this(report, textGraphics, true, false);
	}

	public ReportUI(Report report, Graphics textGraphics, boolean init) throws Exception {
		this(report, textGraphics, init, false);
	}

	/**
	 * Constructor.
	 *
	 * @param report a Report object
	 * @param textGraphics a graphics object
	 * @param init whether initialize report
	 * @param isFromPageViewer if this report called from PageViewer.java
	 * @throws Exception
	 */
    public ReportUI(Report report, Graphics textGraphics, boolean init,
        boolean isFromPageViewer) throws Exception {
        // Page viewer callers pass isFromPageViewer so that getSection and sectionBreak track the
        // viewed section.
        this(report, textGraphics, init, isFromPageViewer, false);
    }

    public ReportUI(Report report, Graphics textGraphics, boolean init,
        boolean isFromPageViewer, boolean printMode) throws Exception {
        // Print mode is set before init so that every ReportGraphics made during measuring gets
        // the same flag.
        setPrintMode(printMode);

        this.report = report;
        this.textGraphics = textGraphics;
        // The font cache starts empty for each new instance.
        this.resetFontTable();

        this.fromPageViewer = isFromPageViewer;

        if (init) {
            // When sub reports resize their width, a measuring pre-pass runs first. It leaves
            // calculated false, so the init call that follows still does a full layout with
            // bookmarks and banding.
            if ((report != null) && (report.isResizeSubReportWidth())) {
                this.preCalcTotalSections();
            }

            init();
        }
    }

	@Override
	public Object clone() {
		// Copies layout state into a fresh instance. Fields not assigned here, such as the tree
		// path, wrapInfo, the page lookup tables, printMode, fromPageViewer and pageSection, keep
		// the defaults of the no-argument constructor.
		ReportUI ui = new ReportUI();

		ui.report = report;
		ui.curX = curX;
		ui.curY = curY;

		if (pageSize != null) {
            // pageSize is cloned so the copy can change its page size without affecting this
            // instance.
            ui.pageSize = (Dimension2D) pageSize.clone();
        }

		ui.pageHeight = pageHeight;

		if (sectionList != null) {
            // Vector.clone gives new lists holding the same section and table objects.
            ui.sectionList = (Vector) sectionList.clone();
        }

		if (tableList != null) {
            ui.tableList = (Vector) tableList.clone();
        }

		ui.totalPages = totalPages;
		ui.totalSections = totalSections;
		ui.page = page;
		ui.section = section;
		ui.designMode = designMode;
		ui.enableImageMap = enableImageMap;

		if (imageMap != null) {
            ui.imageMap = (Vector) imageMap.clone();
        }

		ui.doColumnWrap = doColumnWrap;
		ui.columnWrapCount = columnWrapCount;
		ui.columnWrapInitialRow = columnWrapInitialRow;
		ui.columnWrapDisplayRow = columnWrapDisplayRow;
		ui.columnWrapWidth = columnWrapWidth;
		ui.textGraphics = textGraphics;
		ui.pixelPerInch = pixelPerInch;

		ui.forSubReport = forSubReport;

		// The font cache is shared, not copied.
		ui.fontTable = fontTable;
		ui.pageHeaderH = pageHeaderH;

		ui.isDrawRepeatSection = isDrawRepeatSection;

		return ui;
	}

	public Hashtable<Font, Font> getFontTable() {
        return fontTable;
    }

	public void resetFontTable() {
		// Clones made earlier keep their reference to the old table.
		fontTable = new Hashtable<Font, Font>();
	}

	/***
	 * Page number to display. When a section resets the page numbering,
	 * this differs from the physical page.
	 *
	 */
	protected int getCurrentPageNumber() {
		// Without a reset-page-number section, or before the lookup is built, the physical page is
		// shown. Otherwise the lookup's first value is used. For example, a section that starts on
		// physical page 3 and spans 2 pages maps page 4 to {2, 2}, so 2 is shown.
		if (resetPageNumber == false) {
            return getPage();
        }

		if (pageLookup == null) {
			return getPage();
		}

		// Pages that have no lookup entry, or a malformed one, fall back to the physical page.
		if (pageLookup.containsKey(getPage())) {
			int[] pages = pageLookup.get(getPage());

			if ((pages != null) && (pages.length == 2)) {
                return pages[0];
            } else {
                return getPage();
            }
		} else {
            return getPage();
        }
	}

	/***
	 * Total page number to display. When a section resets the page numbering,
	 * this is the page count of that section.
	 *
	 */
	protected int getCurrentTotalPageNumber() {
		// Same lookup as getCurrentPageNumber, but takes the second value, the page count of the
		// section that reset numbering. In the example above, page 4 shows a total of 2.
		if (resetPageNumber == false) {
            return getTotalPages();
        }

		if (pageLookup == null) {
			return getTotalPages();
		}

		if (pageLookup.containsKey(getPage())) {
			int[] pages = pageLookup.get(getPage());

			if ((pages != null) && (pages.length == 2)) {
                return pages[1];
            } else {
                return getTotalPages();
            }
		} else {
            return getTotalPages();
        }
	}

	public int getPage() {
        return page;
    }

	public int getSection() {
		// In the page viewer, a positive pageSection set by the caller takes precedence over the
		// section being laid out.
		if (fromPageViewer && pageSection > 0) {
            return pageSection;
        } else {
            return section;
        }
	}

	public void setPage(int p) {
        page = p;
    }

	public void setSection(int s) {
        section = s;
    }

	public void setPageSection(int s) {
        pageSection = s;
    }

	public int getTotalPages() {
        return totalPages;
    }

	public int getTotalSections() {
        return totalSections;
    }

	/**
	 * Recalculates report page information
	 * such as TotalPageNumber, TotalSectionNumber, etc.
	 *
	 * @throws Exception
	 */
	public void resetPages() throws Exception {
        // A full init: reformats the table and repeats the measuring pass.
        init();
    }

	public boolean isResetPageNumber() {
        return resetPageNumber;
    }

	/**
	 * Resets the per-section page counters.
	 *
	 */
	private void resetSectionPages() {
		// Restores the per-section page counters to the first page. Turning populateTable off
		// means later drawing cannot append to the section page lists.
		currentPageNumber = 1;
		treeCopy = "";
		pageCt = 1;
		populateTable = false;
		savedStartPage = 1;
	}


	/**
	 * Pre-calculates total section information, used when sub reports are resized
	 * to fit the page width.
	 *
	 * @throws Exception
	 * @return boolean, if report is formatted
	 */
	public boolean preCalcTotalSections() throws Exception {
		// Runs init in measuring-only mode, where countSubTable returns at most 1 and drawCells
		// lays out a single row. This measures width (totalSections) cheaply, and leaves
		// totalPages unchanged unless called from the page viewer.
		boolean formatted;

		setCalcTotalSections(true);
		formatted = init();
		setCalcTotalSections(false);

		//We need to reinitiate everything in the init() call for the next calculations
		//so don't leave this true at the end of this function!
		calculated = false;

		return formatted;
	}

	/**
	 * Calculate report page information
	 * such as TotalPageNumber, TotalSectionNumber, etc.
	 *
	 * @return True if Report is formatted
	 * @throws Exception
	 */
	protected boolean init() throws Exception {
		boolean formatted = false;

		// The drawable page height excludes the page header, page footer and margins.
		if (!isDesignMode() && (report.getInitializeReportError() != null)) {
			pageHeaderH = 0.0;
			pageHeight = report.getPageHeight();
			pageSize = new Dimension2D(report.getActualPageWidth(), pageHeight);

			totalSections = 1;
			totalPages = 1;

			resetSectionPages();
			calculated = true;

			return formatted;
		}

		// Section page data from an earlier pass is dropped, so that this pass's reset sections
		// rebuild it.
		this.sectionTotalPagesTable = null;
		sectionTotalPages = null;
		sectionStartPage = null;

		populateTable = true;
		isDrawRepeatSection = false;

		// The table is formatted before any measuring, so that section resizing and row drawing
		// see formatted content.
		report.formatTable();
		formatted = true;
		//Performs null data option tasks as check null data option
		report.setNullDataOption(report.getNullDataOption(), true);

		//Return the ReportTable objects from Report.
		ReportTable tbl = report.getReportTables().elementAt(0);
		//Create the ReportGraphics object, to draw the page.
		ReportGraphics rpg = new ReportGraphics(this, textGraphics);
		rpg.setPrintMode(printMode);

		// Page header and footer are resized against the first report table with the current tree
		// path. Their heights reduce the drawable height of every page.
		pageHeaderH = (report.getPageHeader().hasNoDrawableData())
			? 0.0 : resizeSection(rpg, report.getPageHeader(), tbl, treeStructure).getHeight();

		// Example: with an 11 page height, a 1 header, a 0.5 footer and margins of 0.5 each, the
		// drawable height is 11 - 1 - 0.5 - 0.5 - 0.5 = 8.5.
		pageHeight = report.getPageHeight() - pageHeaderH -
			((report.getPageFooter().hasNoDrawableData())
			? 0.0
				: resizeSection(rpg, report.getPageFooter(), tbl, treeStructure).getHeight()) -
				report.getTopMargin() - report.getBottomMargin();

		pageSize = new Dimension2D(report.getActualPageWidth(), pageHeight);

		// Measuring pass. It moves curY down through the whole report and widens maxX past section
		// breaks; it also records bookmarks and section page counts.
		drawReport(rpg);

		/**
		 * When the table of contents does not use groups, draw a second time so that the
		 * bookmarks found in the first pass show up in the table of contents.
		 */
		if (report.isTocEnabled() && !report.getTableOfContentsObject().isUseGroups()) {
            drawReport(rpg);
        }

		//Get the total height of the report.
		Dimension2D reportSize = new Dimension2D(maxX, curY);

		// A width excess under 0.05 counts as a single section. Otherwise, for example, maxX 17
		// over width 8 gives ceil(2.125) = 3 sections.
		if ((reportSize.getWidth() - pageSize.getWidth()) < 0.05d) {
            this.totalSections = 1;
        } else {
            this.totalSections = (int) Math.ceil(reportSize.getWidth() / pageSize.getWidth());
        }

		// For example, a final curY of 25.5 over a drawable height of 8.5 gives 3 pages. The
		// width-only pre-pass keeps the previous totalPages unless it came from the page viewer.
		if (!isCalcTotalSections() || fromPageViewer) {
            this.totalPages = (int) Math.ceil(reportSize.getHeight() / pageSize.getHeight());
        }

		currentPageNumber = 1;
		treeCopy = "";
		pageCt = 1;
		populateTable = false;

		// The lookup is built from the section page lists filled during the pass. The counters are
		// then reset, so the first draw starts at page 1.
		populatePageLookupTable();
		resetSectionPages();
		calculated = true;

		return formatted;
	}

	/**
	 * Calculate report page Size. Used by Editor.
	 *
	 * @throws Exception
	 */
	public void initPageSize() throws Exception {
		// Recomputes only the drawable page size, the same way init does, without any layout pass.
		// It formats in design mode when design mode is on.
		sectionTotalPagesTable = null;
		sectionTotalPages = null;
		sectionStartPage = null;

		report.formatTable(isDesignMode()); // Update the raw data table with formatted content

		//Notice we only support one element in the report table vector here.
		ReportTable tbl = report.getReportTables().elementAt(0); // reportTables[0]

		ReportGraphics rpg = new ReportGraphics(this, textGraphics);
		rpg.setPrintMode(printMode);

		pageHeight = report.getPageHeight() - ((report.getPageHeader().hasNoDrawableData())
																					 ?
																					 0.0
																					 : resizeSection(rpg,
																							 report.getPageHeader(),
																							 tbl, treeStructure)
																							 .getHeight()) -
			((report.getPageFooter().hasNoDrawableData())
			 ?
			 0.0
			 : resizeSection(rpg, report.getPageFooter(), tbl, treeStructure).getHeight()) -
			report.getTopMargin() - report.getBottomMargin();

		pageSize = new Dimension2D(report.getActualPageWidth(), pageHeight);
	}

	/**
	 * Fills pageLookup from the section page lists. Nothing happens when either list is missing,
	 * the lengths differ or the lists are empty.
	 */
	protected void populatePageLookupTable() {
		if ( (sectionTotalPages == null) || (sectionStartPage == null)) {
            return;
        }

		if (sectionTotalPages.size() != sectionStartPage.size()) {
            return;
        }

		if (sectionTotalPages.size() == 0) {
            return;
        }

		int count = sectionTotalPages.size();
		// Scanning backwards, an earlier entry that shares its start page with the next one takes
		// that entry's page count. For example, starts [3, 3] with counts [1, 2] become counts [2,
		// 2].
		int lastSectionTotalPages = sectionTotalPages.elementAt(count - 1).intValue();
		int lastSectionStartPage = sectionStartPage.elementAt(count - 1).intValue();
		int nextSectionStartPage;

		//Consolidate vectors.
		for (int i = (count - 2); i >= 0; i--) {
			nextSectionStartPage = sectionStartPage.elementAt(i).intValue();

			if (nextSectionStartPage == lastSectionStartPage) {
                sectionTotalPages.setElementAt(lastSectionTotalPages, i);
            }

			lastSectionTotalPages = sectionTotalPages.elementAt(i).intValue();
			lastSectionStartPage = sectionStartPage.elementAt(i).intValue();
		}

		int nextStartPage;
		int nextTotalPages;

		// Each physical page from 1 to totalPages is mapped. Pages before the next section start
		// map to themselves; from the start page, the section's pages map to {1..n, n}. Entries
		// are removed from both lists as they are used.
		pageLookup = new Hashtable<Integer, int[]>();
		nextStartPage = sectionStartPage.elementAt(0).intValue();
		nextTotalPages = sectionTotalPages.elementAt(0).intValue();

		boolean flag;

		for (int i = 1; i <= totalPages; i++) {
			if (i < nextStartPage) {
				// Example: totalPages 8, starts [3, 6], counts [3, 2]. Pages 1 and 2 map to
				// themselves; pages 3 to 5 map to {1,3}, {2,3}, {3,3}; pages 6 and 7 map to {1,2},
				// {2,2}. Page 8 gets no entry, so it shows its physical number.
				pageLookup.put(i, new int[] { i, i });
			} else if (i == nextStartPage) {
				flag = false;
				nextTotalPages = sectionTotalPages.remove(0).intValue();
				nextStartPage = sectionStartPage.remove(0).intValue();

				for (int j = 1; j <= nextTotalPages; j++) {
					pageLookup.put(i, new int[] { j, nextTotalPages });
					flag = true;
					// The inner loop advances i past the section's pages, and the decrement undoes
					// the outer loop's extra increment. The outer loop therefore resumes at the
					// first page after the section.
					i++;
				}

				if (sectionTotalPages.size() > 0) {
					nextTotalPages = sectionTotalPages.elementAt(0).intValue();
					nextStartPage = sectionStartPage.elementAt(0).intValue();
				}

				if (flag) {
                    i--;
                }
			}
		}
	}

	/**
	 * Returns the ReportGraphics object from the ReportUI object.
	 *
	 * @return ReportGraphics
	 */
    public ReportGraphics getReportGraphics() {
        // Returns a new measuring graphics on each call, carrying the current print mode.
        // resizeSection and resizeTable use it as scratch space to measure object heights.
        ReportGraphics rpg = new ReportGraphics(this, textGraphics);
        rpg.setPrintMode(printMode);
        return rpg;
    }


	/**
	 * drawGuideLine
	 *
	 * @param g the PageGraphics object
	 * @param tbl the ReportTable object
	 * @param elt the ReportElement object
	 */
	public void drawGuideLine(PageGraphics g, ReportTable tbl, ReportElement elt) throws Exception {
		// Only GuideLine elements are drawn: the images of a table, or the cells of a section. All
		// other elements are ignored.
		if (elt instanceof ReportTable) {
			ReportImage[] chart = ( (ReportTable) elt).getImage();

			for (ReportImage element : chart) {
				if (element instanceof GuideLine) {
					g.drawCell(report, tbl, null, getReportCell(tbl, element), element.getX(),
						element.getY());
				}
			}
		} else if (elt instanceof ReportSection) {
			ReportCell[] cells = ( (ReportSection) elt).getCells();

			for (ReportCell cell : cells) {
				if (cell instanceof GuideLine) {
					g.drawCell(report, tbl, cells, getReportCell(tbl, cell), (ReportSection) elt,
						cell.getX(), cell.getY());
				}
			}
		}
	}

	public void draw(Graphics g, int page, int section) throws Exception {
		// Selects the page and section to render and resets the per-section counters before
		// drawing.
		setPage(page);
		setSection(section);
		resetSectionPages();
		draw(g);
	}

	/**
	 * Draw the report on document or canvas.
	 *
	 * @param graphics
	 *            document or canvas
	 */
	private void draw(Graphics graphics) throws Exception {
		// Rebuilds the layout first when the report needs its table rebuilt or reformatted, so
		// that the page totals match the data being drawn.
		boolean reBuild = report.reBuildTable();

		if (reBuild || report.isReformatTable()) {
            resetPages(); // Update the raw data table with formatted content
        }

		if (isImageMapEnabled()) {
			imageMap = new Vector<Object>();
		}

		// PageGraphics offset by the left and top margins draws the page itself and the page
		// header and footer.
		PageGraphics rpg = new PageGraphics(this, graphics, report.getLeftMargin(), report.getTopMargin());

		rpg.drawPage(report.getSubFilesTable(), report.getPageWidth(), report.getPageHeight());

		Vector<ReportTable> vec = report.getReportTables();
		ReportTable table = (vec.size() > 0) ? vec.elementAt(0) : null;

		// After an initialisation error, the page header and footer are drawn only in design mode.
		if (isDesignMode() || (report.getInitializeReportError() == null)) {
			drawPageSection(rpg, report.getPageHeader(), table);
			// The page graphics cursor is moved below the page header, whose height is left in
			// curY by drawPageSection.
			rpg.incCurY(curY);
		}

		try {
			// Content graphics offset by section and page. For example, page 3 of section 2, with
			// width 8 and height 8.5, starts its window at x 8 and y 17 of the virtual canvas; the
			// whole report is laid out again and only what falls in this window is drawn.
			ReportGraphics pgg = new ReportGraphics(this, graphics, report.getLeftMargin(),
				(report.getTopMargin() + curY), (section - 1) * pageSize.getWidth(),
				(page - 1) * pageSize.getHeight(), pageSize.getWidth(), pageSize.getHeight());
			pgg.setPrintMode(printMode);
			rowFound = false;
			drawReport(pgg);
		} catch (Exception ex) {

		    // An exception whose message is "finish" ends the content pass early and is only
		    // logged; any other exception is rethrown.
		    if (!"finish".equals(ex.getMessage())) {
		        LOGGER.log(Level.FINEST, "Failed to draw page content", ex);
			    throw ex;
		    }

			LOGGER.log(Level.WARNING, "Get out of draw at :" + currentPageNumber, ex);
		}

		// The footer is placed one drawable page height below the header, whatever height the
		// content reached.
		rpg.incCurY(pageSize.getHeight());

		if (isDesignMode() || (report.getInitializeReportError() == null)) {
			drawPageSection(rpg, report.getPageFooter(), table);

			if (ServerMessage.isEvalVersion()) {
                rpg.drawEvalStatement();
            }
		}
	}

	/**
	 * drawPageSection
	 *
	 * @param g the PageGraphics object
	 * @param section the ReportSection object
	 * @param table the ReportTable object
	 */
	void drawPageSection(PageGraphics g, ReportSection section, ReportTable table)
		throws Exception {
		// Starts at the origin so the header or footer is drawn at the top of its own page
		// graphics.
		initCurrentPosition();
		drawSection(g, section, table);
	}

	void drawReport(ReportGraphics g) throws Exception {
        drawReport(g, 0);
    }

	/**
	 * Called when report initialization has errored out, will show
	 * error message instead.
	 *
	 * @param pageWidth
	 * @param pageHeight
	 * @param error
	 * @return the section showing the error
	 */
	public static ReportSection createErrorSection(double pageWidth, double pageHeight, String error) {
		// Builds a section of nearly a full page height (0.2 less) holding a bold heading, a line
		// of full page width below it, and the error text filling the rest down to 0.2 above the
		// bottom. For example, a page height of 9 gives a section height of 8.8.
		ReportSection sec = new ReportSection();
		sec.setHeight(pageHeight - 0.2);

		ReportCell ops = new ReportCell("Oops...");
		ops.setFont(new Font("Dialog", Font.BOLD, 15));
		ops.setAlign((short) 1);
		ops.setVAlign((short) 1);
		sec.addData(ops);

		ReportLine line = new ReportLine(false);
		line.setWidth(pageWidth);
		line.setY(ops.getHeight());
		sec.addData(line);

		ReportCell cell = new ReportCell(error);
		cell.setY(line.getY() + line.getHeight());
		cell.setHeight(sec.getHeight() - cell.getY() - 0.2);
		cell.setWidth(pageWidth);
		cell.setAlign((short) 1);
		cell.setVAlign((short) 1);
		sec.addData(cell);

		return sec;
	}

	/**
	 * drawReport
	 *
	 * @param g the ReportGraphics object
	 */
	void drawReport(ReportGraphics g, int drawPageSection) throws Exception {
		// Lays out the whole report from the origin. A non-zero drawPageSection also draws the
		// page header and footer inside the flow; a positive value lets the footer check for a
		// page break.
		initCurrentPosition();

		Vector<ReportTable> vec = report.getReportTables();
		ReportTable table = (vec.size() > 0) ? vec.elementAt(0) : null;

		// After an initialisation error, the error section is drawn in place of the header. The
		// report sections below are still passed to drawSection, which skips them when they have
		// no drawable data.
		if (!isDesignMode() && (report.getInitializeReportError() != null)) {
			drawSection(g, createErrorSection(pageSize.getWidth(), pageHeight,
					report.getInitializeReportError()), table);
		}

		if (drawPageSection != 0) {
            drawSection(g, report.getPageHeader(), table);
        }

		drawSection(g, report.getReportHeader(), table);

		for (int i = 0; i < vec.size(); i++) {
			table = vec.elementAt(i);
			// Each top-level table starts with an empty repeat-header stack and its own
			// column-wrap settings.
			initRepeatSection();
			setColumnWrap();
			// Band 0, with both the band start y and the deepest band y at the current cursor.
			wrapInfo = new double[] { 0, curY, curY };
			drawReportTable(g, table, 0, false);

			// With column wrap, a later band may end higher than an earlier one, so the cursor
			// drops to the deepest band before the next table or the footer.
			if (doColumnWrap && (curY < curMaxY)) {
                setCurY(curMaxY);
            }

			resetColumnWrap();
		}

		drawSection(g, report.getReportFooter(), table);

		if (drawPageSection != 0) {
            drawSection(g, report.getPageFooter(), table, drawPageSection > 0);
        }

		// Sub-report layouts are nested inside another page, so only a top-level layout finishes
		// the page.
		if (!( this instanceof SubReportUI)) {
            g.done(); // Done rendering the page.  Cleans up page.
        }

		rowCount = 0;
	}

	void setColumnWrap() {
		setColumnWrap(pageSize.getWidth());
	}

	void setColumnWrap(double pageWidth) {
		// Column wrap applies only to report types 0, 1 and 4, and only when the report has a
		// ColumnWrap element; any other case turns it off.
		if ( (report.getReportType() != 0) && (report.getReportType() != 4) &&
			(report.getReportType() != 1) || (report.getColumnWrap() == null)) {
			resetColumnWrap();

			return;
		}

		doColumnWrap = true;
		columnWrapWidth = report.getColumnWrap().getX();
		columnWrapCount = report.getColumnWrap().getWrapCount();

		// Extra bands are capped to those that fit. For example, page width 8 and band width 2.5
		// give floor(3.2) - 1 = 2 extra bands. A negative or larger request becomes 2, and a band
		// wider than the page gives 0.
		int maxCt = (int) Math.floor(pageWidth / columnWrapWidth) - 1;

		if ( (columnWrapCount < 0) || (columnWrapCount > maxCt)) {
            columnWrapCount = maxCt;
        }

		if (columnWrapCount < 0) {
            columnWrapCount = 0;
        }
	}

	private void resetColumnWrap() {
		columnWrapWidth = 0;
		columnWrapCount = 0;
		doColumnWrap = false;
		resetColumnWrapTableUI();
	}

	private void resetColumnWrapTableUI() {
		columnWrapInitialRow = 0;
		columnWrapDisplayRow = 0;
	}

	/**
	 * drawReportTable
	 *
	 * @param g the ReportGraphics object
	 * @param tbl the ReportTable object to be drawn
	 * @param level the level to draw this table
	 */
	private void drawReportTable(ReportGraphics g, ReportTable tbl, int level,
		boolean checkFitGroupOnPage) throws Exception {
		// Draws the table header, then either its sub-tables (for a tree table) or its rows, then
		// its footer. It keeps treeStructure equal to the path of sub-table indices for the table
		// being drawn.
		drawSection(g, tbl.getHeader(), tbl);

		/**
		 * This section of code is executed only when the TOC is enabled. If calculated is false, then we go
		 * ahead and perform the calculations.
		 */
		if (report.isTocEnabled() && ( !calculated && ( !checkFitGroupOnPage))) {
			//keep checking if we got the key in the given table tree path
			Bookmark entry = report.getTableOfContentsObject().getEntryByTree(treeStructure);

			// Records the table-of-contents entry for this tree path. For example, curY 17 with
			// page height 8.5 gives ceil(17.001 / 8.5) = 3 and y 0; the 0.001 puts a boundary
			// position on the next page.
			if (entry != null) {
				int page = (int) Math.ceil( (curY + 0.001) / pageSize.getHeight());
				double y = (curY % pageSize.getHeight());
				entry.setPageNumber(page);
				entry.setYPos(y);

				double tmp = getDrawablePageHeight() - getPageCurY();

				// When less than one data row fits below the entry, it points to the top of the
				// next page instead.
				if (tmp < tableDataCellHeight) {
					entry.setPageNumber(page + 1);
					entry.setYPos(0.0);
				}

			}
		}

		if (tbl.getHeader().isRepeatOnEveryPage()) {
			// Pushed here and popped at the end of this method, so the header is redrawn after
			// page breaks only while its own table is being laid out.
			addRepeatSection(tbl.getHeader(), tbl);
		}

		if (treeStructure == null) {
            treeStructure = new Vector<Integer>();
        }

		if (tbl instanceof ReportTreeTable) {
			ReportTreeTable sTbl = (ReportTreeTable) tbl;

			// Each sub-table index is pushed before recursing, and the recursion pops it again, so
			// treeStructure holds the path to the sub-table being drawn. indexArray, when present,
			// reorders the sub-tables.
			for (int i = 0; i < countSubTable(sTbl); i++) {
				treeStructure.addElement(new Integer(i));

				int idx = (sTbl.indexArray == null) ? i : sTbl.indexArray[i];

				// Master-detail Fit Group on Page
				if ( (checkFitGroupOnPage == false) && (report.breakColIndex != null) &&
						(report.breakColIndex.length > (level)) &&
						( (report.colInfo[ (report.breakColIndex[ (level)])].skipFirstValueForFitGroup() == false) ||
						 (i > 0)) &&
						report.colInfo[ (report.breakColIndex[ level])].isFitGroupOnPage() == true) {
					// Trial layout on a separate graphics with the same window and cursor, with
					// calculated forced on to suppress bookmarks and banding. Any page break
					// during the trial clears fit, and the cursor is restored afterwards.
					ReportGraphics rpg = new ReportGraphics(this, g.textG);
					rpg.setPrintMode(printMode);
					rpg.setDrawablePageSection(g.pageX, g.pageY, g.pageW, g.pageH);
					rpg.setCurrentPosition(g.curX, g.curY);

					double x = curX;
					double y = curY;

					fit = true;

					boolean temp = calculated;
					calculated = true;
					drawReportTable(rpg, sTbl.getSubTable(idx), level + 1, true);
					calculated = temp;
					treeStructure.addElement(new Integer(i));
					curX = x;
					curY = y;

					// The group did not fit in the space left, so it starts on a new page before
					// the real drawing.
					if (fit == false) {
                        pageBreak(g, (ReportSection) null);
                    }
				}

				drawReportTable(g, sTbl.getSubTable(idx), level + 1, false);
			}
		} else {
            drawCells(g, tbl, checkFitGroupOnPage);
        }

		drawSection(g, tbl.getFooter(), tbl);
		// Called with the path both before and after the pop, so a reset-page-number section at
		// this level or at its parent gets its page count recorded.
		addSectionTotalPagesTableEntry();

		// The vector itself is kept, since other methods read treeStructure as a non-null path.
		if (treeStructure.size() > 1) {
            treeStructure.removeElementAt(treeStructure.size() - 1);
        } else { //treeStructure variable must be kept as an empty (not null) vector to avoid null pointer error
			treeStructure.removeAllElements();
		}

		addSectionTotalPagesTableEntry();

		if (tbl.getHeader().isRepeatOnEveryPage()) {
            removeRepeatSection();
        }
	}

	protected void addSectionTotalPagesTableEntry() {
		// Records a page count only during init's passes, and only while the current tree path
		// equals the path where a reset-page-number section was drawn. A key seen before drops the
		// last list entries first, so repeated calls keep only the newest count for that section.
		if ( (sectionTotalPagesTable != null) && (getTreeStringKey() != null) &&
			getTreeStringKey().equals(treeCopy) && populateTable) {
			if (sectionTotalPagesTable.containsKey(getTreeStringKey())) {
				sectionTotalPages.removeElementAt(sectionTotalPages.size() - 1);
				sectionStartPage.removeElementAt(sectionStartPage.size() - 1);
			}

			sectionTotalPagesTable.put( (getTreeStringKey()), new Integer(currentPageNumber));
			// The count is currentPageNumber, which setPrintOnNewPage restarts at 1 on a reset
			// section. The start page is the physical page counter saved at that restart.
			sectionTotalPages.addElement(new Integer(currentPageNumber));
			//Populate section pages for section-based reset page/pageofpage
			sectionStartPage.addElement(new Integer(savedStartPage));
		}
	}

	private void drawCells(ReportGraphics g, ReportTable tbl, boolean checkFitGroupOnPage)
		throws Exception {
		// Draws every row of the table on the current tree path, without hit testing.
		drawCells(g, tbl, -1, treeStructure, -1, -1, checkFitGroupOnPage);
	}

	/**
	 * drawCells
	 *
	 * @param g the ReportGraphics object
	 * @param tbl the ReportTable object
	 * @return the row value
	 */
	public int drawCells(ReportGraphics g, ReportTable tbl, int drawRow, Vector<Integer> tree, int x, int y)
		throws Exception {
		// drawRow -1 draws all rows; otherwise drawing starts at that row. A pixel point (x, y)
		// other than (-1, -1) turns on hit testing, and the return value is the data row under the
		// point or -1.
		return drawCells(g, tbl, drawRow, tree, x, y, false);
	}

	public int drawCells(ReportGraphics g, ReportTable tbl, int drawRow, Vector<Integer> tree, int x, int y,
		boolean checkFitGroupOnPage) throws Exception {
		// The script may change these properties; keep them to restore afterwards.
		Color bgColor = null;
		boolean printOnNewPage = false;
		boolean visible = false;

		// A script may change background, print-on-new-page and visibility for this pass. The
		// values are saved here and restored on orgTable after the rows are drawn.
		if ( (tbl.getScriptObj() != null) && !isDesignMode()) {
			bgColor = tbl.getBgColor();
			printOnNewPage = tbl.isPrintOnNewPage();
			visible = tbl.isVisible();
			tbl.getScriptObj()
				.applyScript(tbl, getCurrentPageNumber(), getSection(),
				getCurrentTotalPageNumber(), getTotalSections(),
				report, tbl);
		}

		// Aggregation tables draw no rows here; invisible tables return 0.
		if (tbl.isVisible() && !tbl.isAggregationTable()) {
			int r = -1;
			int nRow = tbl.getRowCount();

			// Measuring mode lays out one row: either drawRow when it is in range, or the first
			// row. For example, drawRow 4 of 10 rows gives a loop from 4 to 4.
			if (isPrepareMode() && (drawRow > -1) && (nRow > drawRow)) {
				nRow = drawRow + 1;
			} else if (isPrepareMode() && (nRow >= 1)) {
				nRow = 1;
			}

			ReportImage[] chart = tbl.getSortedImages();
			SubReportObject[] subReports = tbl.getSortedSubReports();
			ReportRTFObject[] rtfObjects = tbl.getSortedRTFObjects();
			double oldX = curX;
			double bottomYOfSection = 0.0d;
			ReportSection mSection = tbl.getMasterSection();
			// The master section is drawn only if it is visible, has data and cells (or in
			// measuring mode), and fits within one page in both width and height.
			boolean drawMaster = (mSection != null) && mSection.isVisible() &&
				(mSection.getData() != null) &&
					( (mSection.getCellCount() > 0) || isPrepareMode()) &&
				(mSection.getWidth() <= pageSize.getWidth()) &&
				(mSection.getHeight() <= pageHeight);

			double wrapIndex = 0;

			if (wrapInfo != null) {
                wrapIndex = wrapInfo[0];
            }

			// Row numbering across bands restarts for each table.
			resetColumnWrapTableUI();

			ReportTable orgTable = tbl;
			ReportTable mainTable = report.getReportTables().elementAt(0);

			// All-row drawing takes its formatted rows from the main table; single-row drawing
			// takes them from this table.
			if (drawRow == -1) {
				rows = mainTable.getFormattedRows();
			} else {
                rows = orgTable.getFormattedRows();
            }

			double temp_oldY = curY;
			ReportElement[] elts = tbl.getZSortedVisibleElements();

			if (elts == null) {
                return 0;
            }

			//Populate arryX and arryY for each report element.
			for (ReportElement elt : elts) {
				if ( (elt instanceof ReportColumn) || (elt instanceof ReportLine) ||
					(elt instanceof ReportGrid)) {
					elt.newArrayX(nRow);
					elt.newArrayY(nRow);
				}

				elt.setDrawAgain(false);
			}

			ReportElement[] relts = tbl.getXSortedVisibleElements();
			double[] rowShifts = null;
			double[] shifts = null;

			// For cross-tab fixed fields, elements are sorted by x, split header cells are merged
			// per horizontal row, and each element gets its own row shift. Otherwise every
			// element's shift comes from section breaks, in x order.
			if (report.isCrossTabFixedField()) {

				relts = ReportElement.sortElement(relts, 1, true);

				Object[] objs = calculateRowShiftsForColumns(relts, orgTable);
				setCurX(oldX);
				relts = (ReportElement[]) objs[0];
				rowShifts = (double[]) objs[1];
				shifts = calculateShifts(relts, orgTable);
			} else {
				shifts = calculateShifts(relts, orgTable);
				rowShifts = shifts;
			}

			// Computing shifts moves curX through sectionBreak, so the starting x is restored.
			setCurX(oldX); //original X for draw formatted row and master detail.

			for (int i = (drawRow > -1) ? drawRow : 0; i < nRow; i++) {
				int ii = i;
				boolean hasVisibleColumn = false;

				// Draw order i maps to data row ii through indexArray when drawing all rows.
				if ( (drawRow == -1) && (tbl.indexArray != null)) {
                    ii = tbl.indexArray[i];
                }

				setCurX(oldX);

				if (!isPrepareMode()) {
					// Each row gets its own resized copy of the table when its content is taller,
					// or when a formatted row override exists. Charts, sub reports and RTF objects
					// are then taken from that copy.
					tbl = resizeTable(g, orgTable, ii, tree);
					chart = tbl.getSortedImages();
					subReports = tbl.getSortedSubReports();
					rtfObjects = tbl.getSortedRTFObjects();
				}

				// A row takes part if it has grouping elements, if the table has visible elements,
				// or if it is the first row.
				if ( (rowElements != null) || tbl.hasVisibleElements() || (i <= 0)) {
					// The copy for secured invisible columns is made only when resizeTable
					// returned the template itself, so that shifting columns never moves the
					// shared template's cells.
					if (!isPrepareMode() && (tbl == orgTable)) {
						tbl = copySectionForSecuredInvisibleCols(tbl,
							report.getPreviewSecurityLevel());
					}

					ReportColumn[] col = tbl.getSortedVisibleColumns();

					if (!isPrepareMode()) {
						col = (ReportColumn[]) takeAwaySecuredInvisibleCols(col, report
								.getPreviewSecurityLevel(), report.getReportType());
					}

					//Locate master section after resizing
					double tblH = tbl.getHeight();

					// The master section is resized at the first row. If its bottom lies below the
					// row, the page-break check uses that larger height, so the master and the
					// first row start on the same page.
					if (drawMaster && (i == 0)) {
						mSection = resizeSection(g, mSection, tbl, treeStructure);
						tblH = ( ( (mSection.getHeight() + mSection.getY()) > tblH)
								? (mSection.getHeight() + mSection.getY())
									: tblH);
					}

					// A forced break when the table asks for a new page at this row count;
					// otherwise a break only when the row (or fit group) does not fit.
					if (tbl.isPrintOnNewPage(rowCount)) {
						pageBreak(g, (ReportSection) null);
					} else {
                        pageBreak(g, tblH, i, checkFitGroupOnPage);
                    }

					rowCount++;

					// Top of the first drawn row. The master section and the table's non-row
					// objects are anchored to it.
					if (i == 0) {
                        temp_oldY = curY;
                    }

					if (wrapInfo != null) {
                        wrapIndex = wrapInfo[0];
                    }

					// During the measuring pass, remember the band reached, so that the last page
					// draws only that many header copies.
					if (totalPages == -1) {
                        lastDrawCol = (int) wrapIndex;
                    }

					// x offset of the current band. For example, band 2 with band width 2.5 starts
					// 5 to the right.
					double delta = (wrapIndex * columnWrapWidth);
					setCurX(oldX + delta);

					// Background and master section are drawn only in the first band.
					if (delta == 0) { //not shift X

						// A sub report accumulates its total shift while drawing the background,
						// then resets it to 0.
						if (this instanceof SubReportUI) {
							double shift2 = 0.0d;
							((SubReportUI) this).shift = 0.0d;

							for (double element : shifts) {
                                shift2 += element;
                            }

							((SubReportUI) this).shift += shift2;
							drawTable(g, tbl);
							((SubReportUI) this).shift = 0.0d;
						} else {
							drawTable(g, tbl);
						}

						//Draw master section after resizing
						//Draw table first
						if (mSection != null) {
							// The master section is drawn once, at the top of the first row, when
							// the rows have passed its bottom or this is the last row. The cursor
							// then returns to the row position.
							if (drawMaster && (curY >= (temp_oldY + mSection.getY() +
									mSection.getHeight()) || (i == (nRow - 1)))) {
								double newY = curY;
								setCurX(oldX);
								setCurY(temp_oldY);
								sectionBreak(mSection.getX(), mSection.getWidth());
								drawMasterSection(g, report, tbl, mSection, mSection.getX() + curX,
									mSection.getY() + curY);

								if (bottomYOfSection < (curY + mSection.getY() +
										mSection.getHeight())) {
                                    bottomYOfSection = curY + mSection.getY() + mSection.getHeight();
                                }

								drawMaster = false;
								setCurY(newY);
								setCurX(oldX);
							}
						}
					}

					//LOOP 1: draw the column cells of the row
					for (int j = 0; j < relts.length; j++) {
						if (relts[j] instanceof ReportColumn) {
							ReportColumn column = (ReportColumn) relts[j];

							for (ReportColumn element : col) {
								// The column is replaced by the security-adjusted copy with the
								// same ID, so that its shifted x is the one used.
								if (column.getID().equals(element.getID())) {
									column = element;

									break;
								}
							}

							double cell_X = column.getX();
							// The per-row formatted cell's x is preferred. If reading it throws
							// (for example when it is null), the column's own x is kept.
							ReportElement relt = column.getFormatCell(ii);

							try {
								cell_X = relt.getX();
							} catch (Exception ex) {
							    LOGGER.log(Level.FINEST, "Invalid number", ex);
				            }

							if (!skipCell(column)) {
								setCurX(oldX + delta);

								// Adds the shifts of every earlier element whose vertical span
								// overlaps this one, then this element's own shift. An element is
								// therefore pushed right by section breaks that its left-hand
								// neighbours in the same horizontal row caused.
								for (int l = 0; l < j; l++) {
									if ( ( (relts[l].getY() <= relts[j].getY()) &&
											( (relts[l].getY() + relts[l].getHeight()) >
											 relts[j].getY())) ||
											( (relts[l].getY() >= relts[j].getY()) &&
											 (relts[l].getY() <
											 (relts[j].getY() + relts[j].getHeight())))) {
                                        incCurX(rowShifts[l]);
                                    }
								}

								incCurX(rowShifts[j]);

								if (this instanceof SubReportUI) {
                                    ((SubReportUI) this).shift += rowShifts[j];
                                }

								setPageW(cell_X);

								// Images and documents in a column are drawn as cells, and their
								// positions are recorded for the z-order redraw.
								if ( (relt instanceof ReportImage) ||
									(relt instanceof ReportDocument)) {
									ReportCell newCell = getReportCell(tbl, (ReportCell) relt, ii);
									g.drawCell(report, tbl, null, newCell, newCell.getX() + curX,
										newCell.getY() + curY);

									column.setDrawX(ii, newCell.getX() + curX);
									column.setDrawY(ii, newCell.getY() + curY);
									column.setDrawAgain(true);
								} else { //CELL
									// The row number given to the formatter excludes rows shown in
									// earlier bands and on earlier pages. For example, with 20
									// rows per band, row 25 in band 1 and columnWrapInitialRow 0
									// is passed 25 - 20 = 5.
									ReportCell newCell = tbl.formatCell(column, ii,
											getCurrentPageNumber(), getSection(),
											getCurrentTotalPageNumber(), getTotalSections(),
											i - (columnWrapDisplayRow * (int) wrapIndex) -
											(columnWrapCount * columnWrapInitialRow), report,
											isDesignMode());

									if ( ( (newCell != null) && (newCell.getBookmark() != null)) &&
											report.isTocEnabled()) {
										Bookmark entry = report.getTableOfContentsObject()
											.addBookmark(newCell.getBookmark());

										// Bookmark page and y come from the cell's absolute y,
										// with the same +0.001 boundary rule as table entries.
										int page =
											(int) Math.ceil( (curY + newCell.getY() + 0.001) /
													pageSize.getHeight());
										double yPos = (curY + newCell.getY()) % pageSize.getHeight();
										entry.setPageNumber(page);
										entry.setYPos(yPos);
									}

									if (newCell != null) {
										if (newCell.isVisible()) {
                                            hasVisibleColumn = true;
                                        }

										g.drawCell(report, tbl, null, newCell,
											newCell.getX() + curX, newCell.getY() + curY, ii);

										// A barcode cell sizes its column to the generated
										// barcode.
										if (newCell.getDataFormat() instanceof BarcodeFormat) {
											column.setWidth(newCell.getWidth());
											column.setHeight(newCell.getHeight());
										}

										column.setDrawX(ii, newCell.getX() + curX);
										column.setDrawY(ii, newCell.getY() + curY);
										column.setDrawAgain(true);
										// The last drawn cell height becomes the threshold for
										// moving table-of-contents entries.
										tableDataCellHeight = newCell.getHeight();
									}
								}
							}
						}
					} //for (int j = 0; j < relts.length; j++)

					if (rowElements != null) { //Draw Grouping Data
						for (int j = 0; j < rowElements.size(); j++) {
							ReportElement elt = rowElements.elementAt(j);

							// The row being drilled up is drawn at the element's own coordinates;
							// other rows are drawn relative to the cursor.
							if ( (drawRow > -1) && (drawRow == ii)) { //Draw drillup data
								ReportCell newCell = getReportCell(tbl, (ReportCell) elt, ii);
								g.drawCell(report, tbl, null, newCell, newCell.getX(),
									newCell.getY());
							} else {
								ReportCell newCell = getReportCell(tbl, (ReportCell) elt, ii);
								g.drawCell(report, tbl, null, newCell, newCell.getX() + curX,
									newCell.getY() + curY);
							}
						}
					}

					setCurX(oldX + delta);

					//Draw the lines and grids of the row
					for (int j = 0; j < relts.length; j++) {
						if (relts[j] instanceof ReportImage) {
							ReportImage img = (ReportImage) relts[j];

							if (!skipCell(img)) {
								setCurX(oldX + delta);

								for (int l = 0; l < j; l++) {
									if ( ( (relts[l].getY() <= relts[j].getY()) &&
											( (relts[l].getY() + relts[l].getHeight()) >
											 relts[j].getY())) ||
											( (relts[l].getY() >= relts[j].getY()) &&
											 (relts[l].getY() <
											 (relts[j].getY() + relts[j].getHeight())))) {
                                        incCurX(rowShifts[l]);
                                    }
								}

								incCurX(rowShifts[j]);

								if (this instanceof SubReportUI) {
                                    ((SubReportUI) this).shift += rowShifts[j];
                                }

								setPageW(img.getX());

								int k = 0;

								for (k = 0; k < chart.length; k++) {
									if (chart[k].getID().equals(img.getID())) {
										img = chart[k];

										break;
									}
								}

								if ( ( (img instanceof ReportLine) ||
										(img instanceof ReportGrid)) &&
										(isPrepareMode() || tbl.drawChart(ii, k))) {
									ReportCell newCell = getReportCell(tbl, img, ii);

									if (newCell != null) {
										g.drawCell(report, tbl, null, newCell,
											newCell.getX() + curX, newCell.getY() + curY);

										img.setDrawX(ii, newCell.getX() + curX);
										img.setDrawY(ii, newCell.getY() + curY);
										img.setDrawAgain(true);
									}
								}
							}
						}
					}

					double oldY = curY;

					// A row takes vertical space only if the table has visible elements and at
					// least one visible column cell was drawn.
					if (tbl.hasVisibleElements() && hasVisibleColumn) {
                        incCurY(tbl.getHeight());
                    }

					// Hit test in pixels, limited to points no lower than the bottom of the
					// current page. A point above the row stops the search; a point inside [row
					// top, row bottom) returns its data row.
					if ( ( (x != -1) || (y != -1)) &&
							(y <= QbUtil.toPixel(pageSize.getHeight() * page))) {
						int y_old = QbUtil.toPixel(oldY);
						int y_cur = QbUtil.toPixel(curY);

						if (y < y_old) {
                            break;
                        } else if ( (y_old <= y) && (y < y_cur)) {
							r = ii;

							break;
						}
					}
				}
			} //for (int i = (drawRow > -1) ? drawRow : 0; i < nRow; i++) {

			// Bottom of the rows. Objects that extend further push bottomYOfSection instead.
			double bottomY = curY;
			//Draw other stuff
			setCurX(oldX);

			// Table-level images are placed relative to the top of the first row; a page break
			// happens first if the image does not fit there.
			for (int j = 0; j < relts.length; j++) {
				if (relts[j] instanceof ReportImage) {
					ReportImage img = (ReportImage) relts[j];

					for (ReportImage element : chart) {
						if (element.getID().equals(img.getID())) {
							img = element;

							break;
						}
					}

					setCurY(temp_oldY);
					pageBreak(g, img.getY() + img.getHeight(),
						(ReportSection) null);

					if (!skipCell(img)) {
						setCurX(oldX);

						for (int l = 0; l < j; l++) {
							if ( ( (relts[l].getY() <= relts[j].getY()) &&
									( (relts[l].getY() + relts[l].getHeight()) >
									 relts[j].getY())) ||
									( (relts[l].getY() >= relts[j].getY()) &&
									 (relts[l].getY() <
									 (relts[j].getY() + relts[j].getHeight())))) {
                                incCurX(rowShifts[l]);
                            }
						}

						incCurX(rowShifts[j]);

						if (this instanceof SubReportUI) {
                            ((SubReportUI) this).shift += rowShifts[j];
                        }

						setPageW(img.getX());

						// Lines and grids were drawn per row above.
						if ( !(img instanceof ReportLine) && !(img instanceof ReportGrid)) {
							double printY = img.getY() + temp_oldY;

							// After a page break the cursor can be below the image's anchored y,
							// and then the image is drawn at the cursor.
							if (curY > printY) {
                                printY = curY;
                            }

							// Drawn only when the graphics accepts this y; its bottom extends
							// bottomYOfSection only when drawCell returned a result.
							if (g.isDrawEnabled(printY)) {
								ReportCell newCell = getReportCell(orgTable, img);
								double[] d = g.drawCell(report, orgTable, null, newCell,
										newCell.getX() + curX, printY);
								img.setDrawX(newCell.getX() + curX);
								img.setDrawY(printY);
								img.setDrawAgain(true);

								if ( (d != null) && (bottomYOfSection < (printY + img.getHeight()))) {
                                    bottomYOfSection = printY + img.getHeight();
                                }
							}
						}
					}
				}
			}

			setCurX(oldX);

		        for (int j = 0; j < relts.length; j++) {
		                if (relts[j] instanceof SubReportObject) {
		                        // Sub reports are placed the same way, but they are also drawn
		                        // outside the window when they resize to fit content (outside
		                        // measuring mode). The returned bottom y (res[0]) then drives the
		                        // layout below them.
		                        setCurY(temp_oldY);

			                    SubReportObject sr = (SubReportObject) relts[j];

		                        for (SubReportObject subReport : subReports) {
		                                if (subReport.getID().equals(sr.getID())) {
		                                        sr = subReport;
		                                        break;
                                        }
                                }

		                        pageBreak(g, sr.getY() + sr.getHeight(), (ReportSection) null);

				                if (!skipCell(sr)) {
					                    setCurX(oldX);

					                    for (int l = 0; l < j; l++) {
						                        if ( ( (relts[l].getY() <= relts[j].getY()) &&
								                        ( (relts[l].getY() + relts[l].getHeight()) >
								                         relts[j].getY())) ||
								                        ( (relts[l].getY() >= relts[j].getY()) &&
								                         (relts[l].getY() <
								                         (relts[j].getY() + relts[j].getHeight())))) {
		                                        incCurX(rowShifts[l]);
                                            }
                                    }

				                    if (this instanceof SubReportUI) {
		                                ((SubReportUI) this).shift += rowShifts[j];
                                    }

  		                            setPageW(sr.getX());

 		                            double printY = sr.getY() + temp_oldY;

		                            if (curY > printY) {
                                        printY = curY;
                                    }

 		                            double bY = printY + sr.getHeight();

   		                            if (g.isDrawEnabled(curY + sr.getY())
   		                                    || (!isPrepareMode() && sr.isResizeToFitContent())) {
                                        ReportCell newCell = getReportCell(orgTable, sr);
   		                                double[] res = g.drawCell(report, orgTable, null, newCell,
   		                                        newCell.getX() + curX, printY);

				                        if (res != null) {
                                            bY = res[0];
                                        }

   		                        		sr.setDrawX(newCell.getX() + curX);
   		                            	sr.setDrawY(printY);
   		                            	sr.setDrawAgain(true);
				                    }

		                            if (bottomYOfSection < bY) {
                                        bottomYOfSection = bY;
                                    }

 		                            // Unlike images, the sub report's own shift is added to curX
 		                            // only after it is drawn.
 		                            incCurX(rowShifts[j]);
                            }
                    }
            }

			setCurX(oldX);

			for (int j = 0; j < relts.length; j++) {
				if (relts[j] instanceof ReportRTFObject) {
					// RTF objects follow the sub report rules, except that resizing to fit content
					// forces drawing even in measuring mode.
					setCurY(temp_oldY);

					ReportRTFObject sr = (ReportRTFObject) relts[j];

					for (ReportRTFObject rtfObject : rtfObjects) {
						if (rtfObject.getID().equals(sr.getID())) {
							sr = rtfObject;

							break;
						}
					}

					pageBreak(g, sr.getY() + sr.getHeight(),
						(ReportSection) null);

					if (!skipCell(sr)) {
						setCurX(oldX);

						for (int l = 0; l < j; l++) {
							if ( ( (relts[l].getY() <= relts[j].getY()) &&
									( (relts[l].getY() + relts[l].getHeight()) >
									 relts[j].getY())) ||
									( (relts[l].getY() >= relts[j].getY()) &&
									 (relts[l].getY() <
									 (relts[j].getY() + relts[j].getHeight())))) {
                                incCurX(rowShifts[l]);
                            }
						}

						incCurX(rowShifts[j]);

						if (this instanceof SubReportUI) {
                            ((SubReportUI) this).shift += rowShifts[j];
                        }

						setPageW(sr.getX());

						double printY = sr.getY() + temp_oldY;

						if (curY > printY) {
                            printY = curY;
                        }

						double bY = printY + sr.getHeight();

						if (g.isDrawEnabled(curY + sr.getY()) || sr.isResizeToFitContent()) {
							ReportCell newCell = getReportCell(orgTable, sr);
							double[] res = g.drawCell(report, orgTable, null, newCell,
									newCell.getX() + curX, printY);

							if (res != null) {
                                bY = res[0];
                            }

							sr.setDrawX(newCell.getX() + curX);
							sr.setDrawY(printY);
							sr.setDrawAgain(true);
						}

						if (bottomYOfSection < bY) {
                            bottomYOfSection = bY;
                        }
					}
				}
			}

			// With column wrap, the deepest y across bands becomes the larger of this table's
			// bottom and the deepest earlier band.
			if (doColumnWrap) {
				if ( (wrapInfo != null) && (bottomY < wrapInfo[2])) {
                    curMaxY = wrapInfo[2];
                } else {
                    curMaxY = bottomY;
                }
			}

			if (wrapInfo != null) {
                wrapIndex = wrapInfo[0];
            }

			//Redraw the elements with a positive z-order on top.
			for (ReportElement elt : elts) {
				if (elt.getZ() > 0) {
					if (elt instanceof ReportColumn) {
						ReportColumn column = (ReportColumn) elt;

						for (int j = (drawRow > -1) ? drawRow : 0; j < nRow; j++) {
							int ii = j;

							if ( (drawRow == -1) && (tbl.indexArray != null)) {
                                ii = tbl.indexArray[j];
                            }

							ReportElement relt = column.getFormatCell(ii);

							if ( (relt instanceof ReportImage) || (relt instanceof ReportDocument)) {
								ReportCell newCell = getReportCell(tbl, (ReportCell) relt, ii);

								if ( (column.getDrawY(ii) != -1) && column.isDrawAgain()) {
                                    g.drawCell(report, tbl, null, newCell,
										column.getDrawX(ii), column.getDrawY(ii));
                                }
							} else { //CELL
								ReportCell newCell = tbl.formatCell(column, ii,
										j - (columnWrapDisplayRow * (int) wrapIndex) -
										(columnWrapCount * columnWrapInitialRow), report,
										isDesignMode());

								if ( (column.getDrawY(ii) != -1) && column.isDrawAgain()) {
                                    g.drawCell(report, tbl, null, newCell,
										column.getDrawX(ii), column.getDrawY(ii), ii);
                                }
							}
						}
					} else if ( (elt instanceof ReportLine) || (elt instanceof ReportGrid)) {
						for (int j = (drawRow > -1) ? drawRow : 0; j < nRow; j++) {

							ReportCell newCell = getReportCell(tbl, (ReportCell) elt);

							if (elt.isDrawAgain()) {
                                g.drawCell(report, tbl, null, newCell, elt.getDrawX(j), elt.getDrawY(j));
                            }
						}
					} else if ( (elt instanceof ReportImage) || (elt instanceof TableOfContents) ||
						(elt instanceof SubReportObject) || (elt instanceof ReportRTFObject)) {
						ReportCell newCell = getReportCell(orgTable, (ReportCell) elt);

						if (elt.isDrawAgain()) {
                            g.drawCell(report, tbl, null, newCell, elt.getDrawX(), elt.getDrawY());
                        }
					}
				}
			}

			// Moves the cursor below the tallest object, crossing page breaks if needed, so that
			// content after the table cannot overlap it.
			forcePageBreak(g, bottomY, bottomYOfSection, (ReportSection) null);

			rows = null;

			if ( (orgTable.getScriptObj() != null) && !isDesignMode()) {
				orgTable.setBgColor(bgColor);
				orgTable.setPrintOnNewPage(printOnNewPage);
				orgTable.setVisible(visible);
			}

			//Set back cur X
			setCurX(oldX);

			// -1 unless the hit test found a row.
			return r;
		}

		return 0;
	}

	private void forcePageBreak(ReportGraphics g, double bottomY, double bottomYOfSection,
		ReportSection section) throws Exception {
		// Nothing happens unless objects reach below bottomY. The cursor then starts at bottomY,
		// and each loop breaks to the next page until the page holding bottomYOfSection is
		// reached.
		if (bottomY < bottomYOfSection) {
			setCurY(bottomY);

			// Example: page height 8.5, bottomY 7, bottomYOfSection 12. The first check is 8.5 <
			// 12, so a break moves curY to 8.5; the 0.1 nudge gives 8.6, the next check is 17 >
			// 12, and the cursor ends at 12.
			while (!isDesignMode() &&
					(bottomYOfSection >
					 (Math.floor( (curY / getDrawablePageHeight())) + 1) *
					 getDrawablePageHeight())) {
				double oldY = curY;

				while ( (oldY == curY) &&
						(bottomYOfSection >
						 (Math.floor( (curY / getDrawablePageHeight())) + 1) *
						 getDrawablePageHeight())) {
					pageBreak(g, section);

					// A break that did not move the cursor (already at a page boundary) is
					// followed by a 0.1 nudge, so the loop always makes progress.
					if (oldY == curY) {
						curY += 0.1d;
						oldY = curY;
					}
				}

				curY += 0.1d;
			}

			bottomY = bottomYOfSection;
		}

		setCurY(bottomY);
	}

	/**
	 * drawSection
	 *
	 * @param g the ReportGraphics object
	 * @param cellArray the ReportSection object to be drawn
	 * @param tbl the ReportTable object
	 */
	public void drawSection(ReportGraphics g, ReportSection cellArray, ReportTable tbl)
		throws Exception {
		// Draws the section with a page-break check and the current tree path, without hit
		// testing.
		drawSection(g, cellArray, tbl, true, -1, -1, treeStructure);
	}

	public void drawSection(ReportGraphics g, ReportSection cellArray, ReportTable tbl,
		boolean checkPageBreak) throws Exception {
		drawSection(g, cellArray, tbl, checkPageBreak, -1, -1, treeStructure);
	}

	public void drawSection(ReportGraphics g, ReportSection cellArray, ReportTable tbl,
		Vector<Integer> tree) throws Exception {
		drawSection(g, cellArray, tbl, true, -1, -1, tree);
	}

	public boolean drawSection(ReportGraphics g, ReportSection section, ReportTable tbl,
		boolean checkPageBreak, int x, int y, Vector<Integer> tree)
		throws Exception {
		// Report titles are positioned once, before the first section; adjustReportTitle always
		// returns true.
		if (!titleAdjusted) {
            titleAdjusted = adjustReportTitle(g, report.getReportHeader());
        }

		// Some options can be overridden by the script.
		// remember to reset them.
		Color bgColor = null;
		boolean printOnNewPage = false;
		boolean visible = false;
		boolean resetPageNumber = false;
		double sectionHeight = 0.0;

		// Script overrides apply to this section's drawing only; they are restored below, so that
		// the next row or page starts from the designed values.
		if ( (section.getScriptObj() != null) && !isDesignMode()) {
			bgColor = section.getBgColor();
			printOnNewPage = section.isPrintOnNewPage();
			visible = section.isVisible();
			resetPageNumber = section.isResetPageNumber();
			sectionHeight = section.getHeight();
			section.getScriptObj()
				.applyScript(tbl, getCurrentPageNumber(), getSection(),
				getCurrentTotalPageNumber(), getTotalSections(),
				report, section);
		}

		boolean state = drawSectionHelper(g, section, tbl, checkPageBreak, x, y, tree);

		// Child sections inherit the parent's repeat flag and are drawn after it, one below
		// another. Only the parent's hit-test result is returned.
		for (int i = 0; i < section.getSectionCount(); i++) {
			ReportSection child = section.getSection(i);
			child.setRepeatOnEveryPage(section.isRepeatOnEveryPage());
			drawSection(g, child, tbl, checkPageBreak, x, y, tree);
		}

		if ( (section.getScriptObj() != null) && !isDesignMode()) {
			section.setBgColor(bgColor);
			section.setPrintOnNewPage(printOnNewPage);
			section.setVisible(visible);
			section.setResetPageNumber(resetPageNumber);
			section.setHeight(sectionHeight);
		}

		return state;
	}

	private boolean isFirstValue() {
		// True only for the first group at every nesting level, meaning every index on the tree
		// path is 0; always false in measuring mode.
		if (isPrepareMode()) {
            return false;
        }

		if (treeStructure == null) {
            return false;
        }

		int[] intArray = QbUtil.convertVectorToIntArray(treeStructure);

		for (int element : intArray) {
			if (element != 0) {
                return false;
            }
		}

		return true;
	}

	private boolean printOnNewPage(ReportSection section) {
		// A reset-page-number section starts a new page even when print-on-new-page is off, unless
		// print-on-new-page is set together with a skip-first option that matches.
		if (section.isResetPageNumber()) {
			if (! ( (section.isPrintOnNewPage() && section.isSkipFirstValue() && isFirstValue()) ||
					(section.isPrintOnNewPage() && section.isSkipFirstGroupValue() &&
				 (getCurrentSectionID() == 0)))) {
                return true;
            }
		} else {
			// Otherwise a break needs print-on-new-page. A set skip-first-value option exempts the
			// first value on every level, and a set skip-first-group-value option exempts the
			// first sub-table at the current level.
			if (section.isPrintOnNewPage() && (section.isSkipFirstValue() == false || !isFirstValue())
					&& (section.isSkipFirstGroupValue() == false || getCurrentSectionID() != 0)) {
                return true;
            }
		}

		return false;
	}

	/**
	 * Returns a deep copy of the section when secured invisible columns shift its cells,
	 * otherwise the given section itself.
	 *
	 * @param _sec The "_sec" object being considered
	 * @param _tbl The "_tbl" object
	 */
	public static ReportSection copySectionForSecuredInvisibleCols(ReportSection _sec, ReportTable _tbl,
		String previewSecurityLevel) {
		// A copy is needed when the table has a hidden column whose shift includes headers and
		// footers, or when a cell of this section has its own hidden, shifting security level.
		boolean copySection = containsSecuredInvisibleCols(_tbl, previewSecurityLevel, true);

		if ( !copySection) {
			ReportCell[] cells = _sec.getCells();

			for (ReportCell cell : cells) {
				ReportElement secLvl = cell.getSecurityLevel(previewSecurityLevel);

				if ( (secLvl != null) && (secLvl.isVisible() == false) &&
					(secLvl.isShiftSecuredColX() == true)) {
					copySection = true;

					break;
				}
			}
		}

		if ( !copySection) {
            return _sec;
        }

		ReportSection sec = new ReportSection();
		// A deep copy, because takeAwaySecuredInvisibleCols moves and hides cells in place.
		sec.deepCopy(_sec);

		return sec;
	}

	private static boolean containsSecuredInvisibleCols(ReportTable tbl, String previewSecurityLevel,
		boolean checkHeaderAndFooter) {
		// For a tree table the first table's elements are checked; the header-and-footer flag is
		// required only when checkHeaderAndFooter is true.
		ReportTable _tbl = null;

		if (tbl instanceof ReportTreeTable) {
            _tbl = ( (ReportTreeTable) tbl).getFirstTable();
        }

		if (_tbl == null) {
            _tbl = tbl;
        }

		ReportElement[] cells = _tbl.getAllTableElements();
		boolean copySection = false;

		for (ReportElement cell : cells) {
			ReportElement secLvl = cell.getSecurityLevel(previewSecurityLevel);

			if ( (secLvl != null) && (secLvl.isVisible() == false) &&
				(secLvl.isShiftSecuredColX() == true) &&
				(! (checkHeaderAndFooter) ||
				 (secLvl.isShiftSecuredColXIncludeHeaderAndFooter() == true))) {
				copySection = true;

				break;
			}
		}

		return copySection;
	}

	/**
	 * Returns a deep copy of the table when it contains secured invisible columns that shift
	 * other columns, otherwise the given table itself.
	 *
	 * @param _tbl The "_tbl" object
	 */
	public static ReportTable copySectionForSecuredInvisibleCols(ReportTable _tbl,
		String previewSecurityLevel) {
		// Rows shift on any hidden, shifting column, regardless of the header-and-footer flag.
		boolean copySection = containsSecuredInvisibleCols(_tbl, previewSecurityLevel, false);

		if ( !copySection) {
            return _tbl;
        }

		ReportTable tbl = new ReportTable();

		// One empty column is added per source column before deepCopy fills them.
		for (int j = 0; j < _tbl.getColumnCount(); j++) {
            tbl.addColumn(new ReportColumn());
        }

		tbl.deepCopy(_tbl);

		return tbl;
	}

	static double[] backupXPos(ReportElement[] cells) {
		// Snapshot of each element's x, meant for recoverXPos.
		double[] tmp = new double[cells.length];

		for (int i = 0; i < cells.length; i++) {
            tmp[i] = cells[i].getX();
        }

		return tmp;
	}

	static void recoverXPos(ReportElement[] cells, double[] recoverXPos) {
		for (int i = 0; i < cells.length; i++) {
            // Restores the x values from backupXPos; the arrays must be the same length and in the
            // same order.
            cells[i].setXX(recoverXPos[i], true);
        }
	}

	public static ReportElement[] takeAwaySecuredInvisibleCols(ReportElement[] cells, ReportTable _tbl,
		String previewSecurityLevel, int reportType) {
		ReportTable newTbl = null;

		// For a tree table, newTbl is resolved to its first table.
		if (_tbl instanceof ReportTreeTable) {
            newTbl = ( (ReportTreeTable) _tbl).getFirstTable();
        }

		if (newTbl == null) {
			newTbl = _tbl;
		}

		ReportColumn[] cols = _tbl.getSortedVisibleColumns();

		// For each hidden column that shifts headers and footers, a cell with the same x and width
		// is hidden, and cells at or right of the column's right edge move left by its width. For
		// example, a hidden column at x 2 with width 1 moves a cell at x 3 to 2. The cells are
		// changed in place.
		for (ReportColumn col : cols) {
			ReportElement secLvl = col.getSecurityLevel(previewSecurityLevel);

			if ( (secLvl != null) && (secLvl.isVisible() == false) &&
				(secLvl.isShiftSecuredColX() == true) &&
				(secLvl.isShiftSecuredColXIncludeHeaderAndFooter() == true)) {
				for (ReportElement cell : cells) {
					if ( (cell.getX() == secLvl.getX()) && (cell.getWidth() == secLvl.getWidth())) {
						cell.setVisible(false);
					} else if (greaterThan(cell.getX(), secLvl.getX() + secLvl.getWidth())) {
						cell.setX(cell.getX() - secLvl.getWidth());
					}
				}
			}
		}

		// Also shift the cells that follow cells which are themselves secured and invisible.
		return takeAwaySecuredInvisibleCols(cells, previewSecurityLevel, reportType);
	}

	private static boolean greaterThan(double a, double b) {
        // a >= b, treating differences under 0.00001 as equal.
        return ( (a > b) || (Math.abs(a - b) < 0.00001d));
    }

	public static ReportElement[] takeAwaySecuredInvisibleCols(ReportElement[] cells,
		String previewSecurityLevel, int reportType) {
		// Each visible cell whose own security level is hidden and shifting moves every later cell
		// in the array left by its width; for report type 3 only cells on the level's y are moved.
		// The arrays passed in are sorted by x, so later means further right.
		for (int i = 0; i < cells.length; i++) {
			if (cells[i].isVisible() == true) {
				ReportElement secLvl = cells[i].getSecurityLevel(previewSecurityLevel);

				if ( (secLvl != null) && (secLvl.isVisible() == false) &&
					(secLvl.isShiftSecuredColX() == true)) {
					for (int j = i + 1; j < cells.length; j++) {
						if ( (reportType != 3) ||
							(cells[j].getY() == secLvl.getY())) {
							cells[j].setX(cells[j].getX() - cells[i].getWidth());
						}
					}
				}
			}
		}

		return cells;
	}

	public static Vector removeSecuredInvisibleCols(Vector rows, ReportTable tbl,
		String previewSecurityLevel) {
		// Filters each row array by its element type; elements of any other type are dropped. A
		// failure is logged and returns the rows filtered so far.
		Vector res = new Vector();

		try {
			for (int k = 0; k < rows.size(); k++) {
				Object cells = rows.elementAt(k);

				if (cells instanceof ReportColumn[]) {
					res.addElement(removeSecuredInvisibleCols((ReportColumn[]) cells,
							previewSecurityLevel));
				} else if (cells instanceof ReportCell[]) {
					res.addElement(removeSecuredInvisibleCells((ReportCell[]) cells, tbl,
							previewSecurityLevel));
				} else if (cells instanceof ReportElement[]) {
					res.addElement(removeSecuredInvisibleElts((ReportElement[]) cells, tbl,
							previewSecurityLevel));
				}
			}
		} catch (Exception ex) {
		    LOGGER.log(Level.FINE, "Cannot remove invisible columns", ex);
        }

		return res;
	}

	public static ReportColumn[] removeSecuredInvisibleCols(ReportColumn[] cells,
		String previewSecurityLevel) {
		Vector<ReportColumn> tmp = new Vector<ReportColumn>();

		for (ReportColumn cell : cells) {
			ReportElement secLvl = cell.getSecurityLevel(previewSecurityLevel);

			// A column is kept unless its security level is hidden and shifting. The input array
			// is returned unchanged when nothing was removed.
			if ( (secLvl == null) || (secLvl.isVisible() == true) ||
				(secLvl.isShiftSecuredColX() == false)) {
				tmp.addElement(cell);
			}
		}

		if (tmp.size() == cells.length) {
            return cells;
        }

		ReportColumn[] tmp2 = new ReportColumn[tmp.size()];

		for (int i = 0; i < tmp.size(); i++) {
            tmp2[i] = tmp.elementAt(i);
        }

		return tmp2;
	}

	private static ReportCell[] removeSecuredInvisibleCells(ReportCell[] cells, ReportTable _tbl,
		String previewSecurityLevel) {
		boolean[] visibleElt = null;

		// When a table is given, cells that match the position and width of a hidden, shifting
		// column (including headers and footers) are marked for removal first.
		if (_tbl != null) {
			ReportTable newTbl = null;

			if (_tbl instanceof ReportTreeTable) {
                newTbl = ( (ReportTreeTable) _tbl).getFirstTable();
            }

			if (newTbl == null) {
				newTbl = _tbl;
			}

			ReportColumn[] cols = _tbl.getSortedVisibleColumns();


			visibleElt = new boolean[cells.length];

			for (int i = 0; i < visibleElt.length; i++) {
                visibleElt[i] = true;
            }

			for (ReportColumn col : cols) {
				ReportElement secLvl = col.getSecurityLevel(previewSecurityLevel);

				if ( (secLvl != null) && (secLvl.isVisible() == false) &&
					(secLvl.isShiftSecuredColX() == true) &&
					(secLvl.isShiftSecuredColXIncludeHeaderAndFooter() == true)) {
					for (int j = 0; j < cells.length; j++) {
						if ( (cells[j].getX() == secLvl.getX()) &&
							(cells[j].getWidth() == secLvl.getWidth())) {
                            visibleElt[j] = false;
                        }
					}
				}
			}
		}

		Vector<ReportCell> tmp = new Vector<ReportCell>();

		for (int i = 0; i < cells.length; i++) {
			// Remaining cells are dropped when their own security level is hidden and shifting;
			// the original array is returned if nothing was dropped.
			if ( (visibleElt == null) || visibleElt[i]) {
				ReportElement secLvl = cells[i].getSecurityLevel(previewSecurityLevel);

				if ( (secLvl == null) || (secLvl.isVisible() == true) ||
					(secLvl.isShiftSecuredColX() == false)) {
					tmp.addElement(cells[i]);
				}
			}
		}

		if (tmp.size() == cells.length) {
            return cells;
        }

		ReportCell[] tmp2 = new ReportCell[tmp.size()];

		for (int i = 0; i < tmp.size(); i++) {
            tmp2[i] = tmp.elementAt(i);
        }

		return tmp2;
	}

	private static ReportElement[] removeSecuredInvisibleElts(ReportElement[] cells, ReportTable _tbl,
		String previewSecurityLevel) {
		boolean[] visibleElt = null;

		// Same filtering as removeSecuredInvisibleCells, for general report elements.
		if (_tbl != null) {
			ReportTable newTbl = null;

			if (_tbl instanceof ReportTreeTable) {
                newTbl = ( (ReportTreeTable) _tbl).getFirstTable();
            }

			if (newTbl == null) {
				newTbl = _tbl;
			}

			ReportColumn[] cols = _tbl.getSortedVisibleColumns();


			visibleElt = new boolean[cells.length];

			for (int i = 0; i < visibleElt.length; i++) {
                visibleElt[i] = true;
            }

			for (ReportColumn col : cols) {
				ReportElement secLvl = col.getSecurityLevel(previewSecurityLevel);

				if ( (secLvl != null) && (secLvl.isVisible() == false) &&
					(secLvl.isShiftSecuredColX() == true) &&
					(secLvl.isShiftSecuredColXIncludeHeaderAndFooter() == true)) {
					for (int j = 0; j < cells.length; j++) {
						if ( (cells[j].getX() == secLvl.getX()) &&
							(cells[j].getWidth() == secLvl.getWidth())) {
                            visibleElt[j] = false;
                        }
					}
				}
			}
		}

		Vector<ReportElement> tmp = new Vector<ReportElement>();

		for (int i = 0; i < cells.length; i++) {
			if ( (visibleElt == null) || visibleElt[i]) {
				ReportElement secLvl = cells[i].getSecurityLevel(previewSecurityLevel);

				if ( (secLvl == null) || (secLvl.isVisible() == true) ||
					(secLvl.isShiftSecuredColX() == false)) {
					tmp.addElement(cells[i]);
				}
			}
		}

		if (tmp.size() == cells.length) {
            return cells;
        }

		ReportElement[] tmp2 = new ReportElement[tmp.size()];

		for (int i = 0; i < tmp.size(); i++) {
            tmp2[i] = tmp.elementAt(i);
        }

		return tmp2;
	}

	/**
	 * Draws one section without its child sections.
	 *
	 * @param section section to be printed
	 * @return true if the point (x, y) lies within the drawn section
	 */
	private boolean drawSectionHelper(ReportGraphics g, ReportSection section, ReportTable tbl,
		boolean checkPageBreak, int x, int y, Vector<Integer> tree)
		throws Exception {

		// In design mode the section background is drawn before the visibility test, so hidden
		// sections still show their area.
		if (isDesignMode()) {
            drawTable(g, section);
        }

		if ( (section != null) && section.isVisible()) {
			// A section that resets numbering records the current tree path, so that
			// addSectionTotalPagesTableEntry can count its pages, and creates the tables that hold
			// the counts.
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

			// Repeat headers drawn after a page break never start another break here, since
			// setPrintOnNewPage itself draws them.
			if ( !isDrawRepeatSection && printOnNewPage(section)) {
				setPrintOnNewPage(g, section);
			}

			// Outside design mode a section with no drawable data on this tree path takes no space
			// and is not a hit.
			if ( !isDesignMode() &&
				( (section.getData() == null) || section.hasNoDrawableData(tree))) {
				return false;
			}

			boolean doColumnWrap_BAK = doColumnWrap;
			int totalDrawCol = columnWrapCount;
			boolean repeatTableHeader = false;

			// Page and report headers and footers, sections whose ID begins with RPT_HDR or
			// RPT_FTR, and table-of-contents sections are drawn once without column wrap. The
			// section with ID TBL0_HDR is drawn once per band; on the last page it is drawn only
			// up to the band reached while measuring.
			if ( (section == report.getPageHeader()) || (section == report.getPageFooter()) ||
				(section == report.getReportHeader()) || (section == report.getReportFooter()) ||
				section.getID().startsWith("RPT_HDR") || section.getID().startsWith("RPT_FTR") ||
				(section.getTOC() != null)) {
				doColumnWrap = false;
				totalDrawCol = 0;
			} else if (section.getID().equals("TBL0_HDR")) {
				repeatTableHeader = true;

				if (totalPages == currentPageNumber) {
                    totalDrawCol = lastDrawCol;
                }
			} else {
                totalDrawCol = 0;
            }

			ReportSection cellArray;

			if (!isPrepareMode()) {
				// Resizes the section to fit its content on this tree path; the page-break check
				// uses the resized height.
				cellArray = resizeSection(g, section, tbl, tree);

				if (checkPageBreak) {
                    pageBreak(g, cellArray.getHeight(), section);
                }

			} else {
				cellArray = new ReportSection();
				cellArray.copy(section);
			}

			double oldX = curX;

			// Only a section that resizing left unchanged is copied, so shifting secured columns
			// never alters the template.
			if (!isPrepareMode() && (cellArray == section)) {
				cellArray = copySectionForSecuredInvisibleCols(section, tbl,
					report.getPreviewSecurityLevel());
            }

			ReportCell[] cells = cellArray.sortCell(1, true); // sorted by x

			if (!isPrepareMode()) {
				cells = (ReportCell[]) takeAwaySecuredInvisibleCols(cells, tbl,
						report.getPreviewSecurityLevel(), report.getReportType());
			}

			//Sort X-wise
			double[] rowShifts = null;
			double[] shifts = null;

			// For cross-tab fixed fields, split header cells are expanded, sorted by x, and given
			// per-row shifts, as in drawCells.
			if (report.isCrossTabFixedField() == true) { //shift orders
				cells = splitCells(cells);

				cells = (ReportCell[]) ReportElement.sortElement(cells, 1, true);

				Object[] objs = calculateRowShifts(cells, tbl);
				setCurX(oldX);
				cells = (ReportCell[]) objs[0];
				rowShifts = (double[]) objs[1];
				shifts = calculateShifts(cells, tbl);
			} else {
				shifts = calculateShifts(cells, tbl);
				rowShifts = shifts;
			}

			setCurX(oldX); //original X for master detail.

			// Background fill; a sub report first sets its total shift from the shifts of all
			// cells.
			if (!isPrepareMode()) {
				if (this instanceof SubReportUI) {
					double shift2 = 0.0d;
					((SubReportUI) this).shift = 0.0d;

					for (double element : shifts) {
                        shift2 += element;
                    }

					((SubReportUI) this).shift += shift2;
					drawTable(g, cellArray);
					((SubReportUI) this).shift = 0.0d;
				} //only under this condition, sub shift should be calculated.

				drawTable(g, cellArray);
			}

			double bottomY = 0;

			// One pass per band; without column wrap totalDrawCol is 0, so there is exactly one
			// pass.
			for (int curArea = 0; curArea <= totalDrawCol; curArea++) {
				double delta = 0;

				// A repeated table header is copied into every band (for example x offsets 0, 2.5
				// and 5 for two extra bands). Other sections use the offset of the band in use.
				if (repeatTableHeader) {
                    delta = (curArea * columnWrapWidth);
                } else if (doColumnWrap && (wrapInfo != null)) {
                    delta = (wrapInfo[0] * columnWrapWidth);
                }

				setCurX(oldX + delta);

				for (int i = 0; i < cells.length; i++) {
					// First pass: every cell except lines and grids, skipping cells that cross
					// section boundaries or lie outside the band.
					if ( ! (cells[i] instanceof ReportLine) &&
						! (cells[i] instanceof ReportGrid) && ! (skipCell(cells[i]))) {
						//calculate shift value.
						setCurX(oldX + delta);

						for (int l = 0; l < i; l++) {
							if (isWithIn(cells[l], cells[i])) {
                                incCurX(rowShifts[l]);
                            }
						}

						// Sub reports apply their own shift.
						if ( !(cells[i] instanceof SubReportObject)) {
                            incCurX(rowShifts[i]);
                        }

						if (this instanceof SubReportUI) {
                            ((SubReportUI) this).shift += rowShifts[i];
                        }

						setPageW(cells[i].getX());

						if ( ( (cells[i] instanceof SubReportObject) ||
								(cells[i] instanceof ReportRTFObject) ||
								(cells[i] instanceof TableOfContents)) &&
								(cellArray.isRepeatOnEveryPage() ||
								 (section == report.getPageHeader()) ||
								 (section == report.getPageFooter()))) {
                            //Don't expand subreport in page header/footer.
                            cells[i].setResizeToFitContent(false);
                        }

						// Drawn when its y is inside the window. Also drawn outside the window
						// are: cells whose script mentions BOOKMARK, when a table of contents
						// without groups needs their bookmark; and resize-to-fit sub reports, RTF
						// objects or tables of contents, whose real height the layout needs.
						if (g.isDrawEnabled(curY) ||
                                (!isDesignMode() && report.isTocEnabled()
								&& !report.getTableOfContentsObject()
                                    .isUseGroups()
								&& cells[i].getScript() != null
								&& cells[i].getScript().toUpperCase().indexOf("BOOKMARK") >= 0) || // bookmark set in script
								(!isDesignMode()
								 && (cells[i] instanceof SubReportObject
								 || cells[i] instanceof ReportRTFObject
								 || (report.isTocEnabled() && cells[i] instanceof TableOfContents))
								 && // Dynamic subreport
										 (cells[i].isResizeToFitContent()))) {

							ReportCell newCell = getReportCell(tbl, cells[i]);
							double[] res = g.drawCell(report, tbl, cellArray.getData(), newCell,
									newCell.getX() + curX, newCell.getY() + curY); // relative to page.

							double bY = 0.0d;
							double bTopY = 0.0d;

							// res[0] is the drawn bottom y. res[1] is added to curX for later
							// cells, except for RTF objects, where it is their top y.
							if (res != null) {
								bY = res[0];

								//do not increase the curX for rtf object
								if (cells[i] instanceof ReportRTFObject) {
                                    bTopY = res[1];
                                } else {
                                    incCurX(res[1]);
								}
							}

							cells[i].setDrawX(newCell.getX() + curX);
							cells[i].setDrawY(newCell.getY() + curY);
							cells[i].setDrawAgain(true);

							// Resize-to-fit objects extend bottomY. An RTF object outside a sub
							// report grows the section to its drawn height while that stays within
							// a page. A sub report stretches open-ended vertical lines (height -1)
							// to its bottom, capped at the page height.
							if ( (bottomY < bY) && cells[i].isResizeToFitContent()) {
								bottomY = bY;

								if (cells[i] instanceof ReportRTFObject) {
									if ( ! (this instanceof SubReportUI)) {
										if ( (bY < pageHeight) && (bY - bTopY) > cellArray.getHeight()) {
											cellArray.setHeight(bY - bTopY);
										}
									}
								} else if ( !isDesignMode() && (cells[i] instanceof SubReportObject)
										&& ! (this instanceof SubReportUI)) {
									for (ReportCell element : cellArray.getCells()) {
										if (element instanceof ReportLine) {
											if ( ( (ReportLine) element).isVertical() &&
													(( (ReportLine) element).getHeight() == -1)) {
												if (bY > pageHeight) {
													element.setHeight(pageHeight);
												} else {
													element.setHeight(bY - bTopY);
												}
											}
										}
									}
								}
							}
						}
					}
				}

				setCurX(oldX + delta);

				ReportCell[] tmpCells = new ReportCell[cells.length]; //Shift the X POS here.

				for (int i = 0; i < cells.length; i++) {
                    tmpCells[i] = cells[i];
                }

				// Cells grouped into horizontal rows, so that lines and grids shift only with
				// elements they share a row with.
				Vector<ReportElement[]> rows = ReportElement.sortElementHorizontally(tmpCells);

				for (int i = 0; i < cells.length; i++) {
					if ( ( (cells[i] instanceof ReportLine) ||
							(cells[i] instanceof ReportGrid)) && (skipCell(cells[i]) == false)) { //calculate shift value.
						setCurX(oldX + delta);
						shiftImageX(rows, cells, rowShifts, cells[i], i);
						incCurX(rowShifts[i]);

						// Matching lines and grids end at the table's total column width. For
						// example, columns totalling 7 and a line at x 1 give width 6.
						if ( (cells[i] instanceof ReportLine) &&
								( ! ( (ReportLine) cells[i]).isVertical()) &&
								( (ReportLine) cells[i]).isMatchColumnWidths()) {
							( (ReportLine) cells[i])
							.setWidth(tbl.getColumnWidths() - cells[i].getX());
						}

						if ( (cells[i] instanceof ReportGrid) &&
								( (ReportGrid) cells[i]).isMatchColumnWidths()) {
							( (ReportGrid) cells[i])
							.setWidth(tbl.getColumnWidths() - cells[i].getX());
						}

						ReportCell newCell = getReportCell(tbl, cells[i]);

						if (newCell != null) {
							g.drawCell(report, tbl, cellArray.getData(), newCell, cellArray,
								newCell.getX() + curX, newCell.getY() + curY); // relative

		                    cells[i].setDrawX(newCell.getX() + curX);
		                    cells[i].setDrawY(newCell.getY() + curY);
		                    cells[i].setDrawAgain(true);
						}
					}
				}

				// Cells with positive z are drawn again in z order at their recorded positions, on
				// top.
				cells = cellArray.sortCell(2, true); // sorted by z

				for (int i = 0; i < cells.length; i++) {
					if (g.isDrawEnabled(curY) && (cells[i].getZ() > 0) &&
						cells[i].isDrawAgain()) {
						ReportCell newCell = getReportCell(tbl, cells[i]);
						g.drawCell(report, tbl, cellArray.getData(), newCell, cellArray,
							newCell.getDrawX(), newCell.getDrawY());
					}
				}
			}

			// Column wrap may have been turned off for header and footer sections; it is restored
			// for the rest of the table.
			doColumnWrap = doColumnWrap_BAK;

			//Properly reset original X and update Y.
			setCurX(oldX);

			double oldY = curY;
			incCurY(cellArray.getHeight());

			// Wrapped content tracks the deepest band. A repeated table header moves the band
			// start below itself, so the bands begin under the header.
			if (doColumnWrap && (wrapInfo != null)) {
				if (bottomY < wrapInfo[2]) {
                    curMaxY = wrapInfo[2];
                } else {
                    curMaxY = bottomY;
                }

				if (repeatTableHeader) {
                    wrapInfo[1] = curY;
                }
			}

			// Moves the cursor below any object that grew past the section's height.
			forcePageBreak(g, curY, bottomY, section);

			int y_old = QbUtil.toPixel(oldY);
			int y_cur = QbUtil.toPixel(curY);

			// Hit test in pixels. A section is hit when the point lies in [top, bottom) of the
			// drawn section and no lower than the bottom of the current page.
			if ( ( (x == -1) && (y == -1)) || (y > QbUtil.toPixel((pageSize.getHeight() * page)))) {
				return false;
			} else if (y < y_old) {
				return false;
			} else if ( (y_old <= y) && (y < y_cur)) {
				//the point lies within this section
				return true;
			}
		} else {
            return false;
        }

		return false;
	}

	boolean isWithIn(ReportElement celll, ReportElement celli) {
		// Values are rounded to 5 decimals before comparing, so floating noise does not create
		// overlaps. For example, spans y 0 to 0.3 and y 0.2 to 0.5 overlap, while y 0 to 0.3 and y
		// 0.3 to 0.6 do not, since touching edges are not counted.
		double decPt = 100000.0d;
		double celllY = Math.rint(celll.getY() * decPt) / decPt;
		double celllH = Math.rint(celll.getHeight() * decPt) / decPt;

		double celliY = Math.rint(celli.getY() * decPt) / decPt;
		double celliH = Math.rint(celli.getHeight() * decPt) / decPt;
		double celllYH = Math.rint( (celllY + celllH) * decPt) / decPt;
		double celliYH = Math.rint( (celliY + celliH) * decPt) / decPt;

		return ( ( (celllY <= celliY) && (celllYH > celliY)) ||
			( (celllY >= celliY) && (celllY < celliYH)));
	}

	private void shiftImageX(Vector<ReportElement[]> rows, ReportCell[] cells, double[] rowShifts,
		ReportCell image, int idx) {
		// Finds the horizontal row holding the element, by identity, and adds the shifts of its
		// row members that come earlier in the cells array. If the element is in no row, curX is
		// left unchanged.
		boolean foundIt = false;

		for (int i = 0; i < rows.size(); i++) {
			ReportElement[] rowElts = rows.elementAt(i);

			for (ReportElement rowElt : rowElts) {
				if (rowElt == image) { //found.
					foundIt = true;

					break;
				}
			}

			if (foundIt) {
				for (ReportElement rowElt : rowElts) {
					int itemIdx = getIndex(rowElt, cells);

					if (itemIdx < idx) {
                        incCurX(rowShifts[itemIdx]);
                    }
				}

				return;
			}
		}
	}

	private int getIndex(ReportElement key, ReportCell[] data) {
		// Identity search; returns -1 when the element is not in the array.
		for (int j = 0; j < data.length; j++) {
            if (data[j] == key) // equal.
            {
                return j;
            }
        }

		return -1;
	}

	private ReportCell getReportCell(ReportTable tbl, ReportCell cell) {
		// Formats a cell that is not tied to a row.
		return getReportCell(tbl, cell, -1);
	}

	/**
	 * getReportCell
	 *
	 * @param tbl the ReportTable object
	 * @param cell the ReportCell object
	 * @return the ReportCell object
	 */
	private ReportCell getReportCell(ReportTable tbl, ReportCell cell, int index) {
		// Column headers are always formatted with page and section values, even in design mode.
		if (cell instanceof ColumnHeader) {
			ReportCell newCell = tbl.formatCell(cell, index, getCurrentPageNumber(),
					getSection(), getCurrentTotalPageNumber(), getTotalSections(), report,
					isDesignMode());

			return newCell;
		}

		if ( !isDesignMode()) {
			// Outside design mode, column-wrap markers are never drawn, and every other cell is
			// formatted for the current page.
			if (cell instanceof ColumnWrap) {
                return null;
            }

			ReportCell newCell = null;

			newCell = tbl.formatCell(cell, index, getCurrentPageNumber(), getSection(),
					getCurrentTotalPageNumber(), getTotalSections(), report, false);

			// Bookmarks on header and footer cells record a page and y from the cursor, using the
			// same +0.001 boundary rule as table bookmarks.
			if ((newCell.getBookmark() != null) && report.isTocEnabled()) {
				//For toc on table headers/footers
				Bookmark entry = report.getTableOfContentsObject().addBookmark(newCell.getBookmark());

				int page = (int) Math.ceil( (curY + 0.001) / pageSize.getHeight());
				double y = (curY % pageSize.getHeight());

				entry.setPageNumber(page);
				entry.setYPos(y);
			}

			return newCell;
		}

		// Design mode shows placeholders. Formula cells show the formula or its name, depending on
		// showFormulaNameSelected, and image or text URL formats get a grey background; a formula
		// object is created from its name first when it is missing.
		if ( (cell.getFormula() != null) || (cell.getFormulaName() != null)) {
			ReportCell newCell = null;

			if (cell instanceof CBColumnFooter) {
				newCell = new CBColumnFooter( ( (CBColumnFooter) cell).getColBreakValueIndex());
			} else if (cell instanceof CBAggrColFooter) {
				newCell = new CBAggrColFooter( ( (CBAggrColFooter) cell).getColBreakLevel(),
						( (CBAggrColFooter) cell).getColBreakValueIndex());
			} else {
                newCell = new ReportCell();
            }

			if (cell.getFormula() == null) {
                cell.createFormulaObjectFromName(report);
            }

			newCell.copy(cell);

			if (report.showFormulaNameSelected == false) {
                newCell.setText(newCell.getFormula());
            } else {
                newCell.setText(newCell.getFormulaName());
            }

			if ( (newCell.getDataFormat() instanceof ImageURLFormat) ||
				(newCell.getDataFormat() instanceof TextURLFormat)) {
                newCell.setBgColor(Color.lightGray);
            }

			return newCell;
		} else if (cell instanceof ReportChartObject) {
			ReportCell newCell = new ReportCell();
			newCell.copy(cell);
			newCell.setBgColor(Color.lightGray);

			return newCell;
		} else if (cell instanceof ReportLine) {
			ReportLine newCell = new ReportLine();
			newCell.copy( (ReportLine) cell);

			return newCell;
		} else if (cell instanceof ReportGrid) {
			ReportGrid newCell = new ReportGrid();
			newCell.copy( (ReportGrid) cell);

			return newCell;
		} else if (cell instanceof ReportImage) {
			// Image placeholders show the relative path, or else the URL when there is one.
			String relativePath = ( (ReportImage) cell).getImagePath();

			ReportCell newCell = new ReportCell();
			newCell.copy(cell);

			if (relativePath != null) {
                newCell.setText(relativePath);
            } else {
				URL url = ( (ReportImage) cell).getImageURL();

				if (url != null) {
                    newCell.setText(url.toString());
                }
			}

			newCell.setBgColor(Color.lightGray);

			return newCell;
		} else if (cell instanceof ReportDocument) {
			String path = ( (ReportDocument) cell).getRelativePath();

			ReportCell newCell = new ReportCell();
			newCell.copy(cell);

			if (path != null) {
                newCell.setText(path);
            }

			newCell.setBgColor(Color.lightGray);

			return newCell;
		} else if (cell instanceof SubReportObject) {
			ReportCell newCell = new ReportCell();
			newCell.copy(cell);
			newCell.setBgColor(Color.lightGray);

			return newCell;
		} else if (cell instanceof ReportRTFObject) {
			ReportCell newCell = new ReportCell();
			newCell.copy(cell);
			newCell.setBgColor(Color.lightGray);

			return newCell;
		} else if (cell instanceof TableOfContents) {
			ReportCell newCell = new ReportCell();
			newCell.copy(cell);
			newCell.setBgColor(Color.lightGray);

			return newCell;
		}

		// Other cells in design mode are drawn as they are, without a copy.
		return cell;
	}

	/**
	 * drawTable
	 *
	 * @param g the ReportGraphics object
	 * @param tbl the ReportTableElement object in Mutiple sections
	 */
	void drawTable(ReportGraphics g, ReportTableElement tbl) {
		// Fills the background of a section or table at the cursor. Design mode covers five page
		// widths; a PageGraphics fills one page width. Any other graphics fills in vertical
		// strips, each repeated across all horizontal sections at page-width offsets.
		if (g != null) {
			if (tbl.getBgColor() != null) {
				g.setColor(tbl.getBgColor());

				if (isDesignMode()) {
					g.fillRect(curX, curY, pageSize.getWidth() * 5, tbl.getHeight());
				} else {
					if (g instanceof PageGraphics) {
						g.fillRect(curX, curY, pageSize.getWidth(), tbl.getHeight());
					} else {
						double requireH = tbl.getHeight();
						double tmp = (curY % pageSize.getHeight());

						// A cursor exactly on a page boundary takes the full page height as its
						// first strip length.
						if (tmp < 0.0000001d) {
							tmp = (pageSize.getHeight());
						}

						double posY = curY;

						for (; requireH > tmp;) {
							for (int i = 0; i < getTotalSections(); i++) {
								g.fillRect( (i * pageSize.getWidth()) + curX, posY, pageSize.getWidth(),
									tmp, tbl.getBgColor());
							}

							posY += tmp;
							requireH -= tmp;
							tmp = posY % pageSize.getHeight();

							if (tmp == 0) {
                                tmp = (pageSize.getHeight());
                            }
						}

						for (int i = 0; i < getTotalSections(); i++) {
							g.fillRect( (i * pageSize.getWidth()) + curX, posY, pageSize.getWidth(),
								requireH, tbl.getBgColor());
						}
					}
				}
			}
		}
	}

	protected void initRepeatSection() {
		// Called for each top-level table, so repeat headers never carry over from one table to
		// the next.
		sectionList = new Vector<ReportSection>();
		tableList = new Vector<ReportTable>();
	}

	protected void addRepeatSection(ReportSection section, ReportTable tbl) {
		sectionList.addElement(section);
		tableList.addElement(tbl);
	}

	/**
	 * drawRepeatSection
	 *
	 * @param g the ReportGraphics object
	 * @param section the ReportSection object to be drawn
	 */
	protected void drawRepeatSection(ReportGraphics g, ReportSection section) throws Exception {
		// Redraws registered repeat headers, outermost first. It stops at the header being drawn
		// now, or at the parent of that header, so a header that causes a page break is not drawn
		// twice.
		isDrawRepeatSection = true;
		if (sectionList != null) {
			for (int i = 0; i < sectionList.size(); i++) {
				ReportSection drawingSection = sectionList.elementAt(i);

				if (drawingSection == section) {
                    return;
                }

				for (int j = 0; j < drawingSection.getSectionCount(); j++) {
                    if (drawingSection.getSection(j) == section) return ;
				}

				drawSection(g, drawingSection, tableList.elementAt(i), true);
			}
		}
		isDrawRepeatSection = false;
	}

	protected void removeRepeatSection() {
		// Pops the header pushed by the matching addRepeatSection; calls must stay paired.
		sectionList.removeElementAt(sectionList.size() - 1);
		tableList.removeElementAt(tableList.size() - 1);
	}

	/**
	 * skipCell
	 *
	 * @param cell the ReportElement object
	 * @return true if the cell is not draw-able
	 */
	private boolean skipCell(ReportElement cell) {
		// Outside design mode, horizontal lines and grids that would straddle a section boundary
		// are skipped. With column wrap, any element whose right edge lies past the band width is
		// skipped; for example, band width 2.5 skips a cell at x 2 with width 1.
		if (isDesignMode()) {
            return false;
        }

		if ( ( (cell instanceof ReportLine) && ! ( (ReportLine) cell).isVertical()) ||
			(cell instanceof ReportGrid)) {
			if (betweenSections(cell)) {
                return true;
            }
		}

		if (doColumnWrap == false) {
            return false;
        }

		if ( (cell.getX() + cell.getWidth()) > columnWrapWidth) {
            return true;
        }

		return false;
	}

	/**
	 * betweenSections
	 *
	 * @param cell the ReportElement object
	 * @return true if the cell is bounded by two sections
	 */
	private boolean betweenSections(ReportElement cell) {
		// Compares the sections of the element's left and right edges. A left edge exactly on a
		// boundary is nudged by 0.001 into the next section. For example, with width 8, x 6 and
		// width 4 give 1 against 2 (true), while x 8 and width 8 give 2 against 2 (false).
		double w = pageSize.getWidth();
		double xPt = cell.getX();

		if ( (xPt % w) == 0) {
            xPt += 0.001d;
        }

		return Math.ceil(xPt / w) != Math.ceil( (cell.getX() + cell.getWidth()) / w);
	}

	public void initCurrentPosition() {
		// maxX starts at the page width, so a report narrower than a page still counts one
		// section.
		maxX = report.getActualPageWidth();
		curY = 0;
		curX = 0;
	}

	/**
	 * pageBreak
	 *
	 * @param g the ReportGraphics object
	 */
	private void pageBreak(ReportGraphics g, double requiredHeight, int rowIndex,
		boolean checkFitGroupOnPage) throws Exception {
		// Row page break. It returns when the space left exceeds the row height; a fit-group trial
		// at the exact end of a page always breaks.
		if (isDesignMode()) {
            return;
        }

		double tmp = (getDrawablePageHeight() - getPageCurY());

		if ( (atEndOfPage() == true) && (checkFitGroupOnPage == true)) {
            tmp = 0.0d;
        }

		if (tmp > requiredHeight) {
            return;
        }

		// With bands left and the cursor not already at the band start, the row moves to the top
		// of the next band instead of a new page. The first band switch on a page fixes the rows
		// per band: for example, row 20 with columnWrapInitialRow 0 gives 20.
		if ( (columnWrapCount > 0) && !(wrapInfo[0] >= columnWrapCount) && (curY != wrapInfo[1])) {
			wrapInfo[2] = curY;
			setCurY(wrapInfo[1]);

			if (columnWrapDisplayRow == 0) {
                columnWrapDisplayRow = rowIndex -
                    (columnWrapInitialRow * (columnWrapCount + 1));
            }

			wrapInfo[0]++;
			rowCount = 0;
		} else {
			// A real page break, with no rounding check, then band 0. Rows on this page are added
			// to the count of rows on earlier pages.
			setPrintOnNewPage(g, (ReportSection) null, false);
			fit = false;
			wrapInfo[0] = 0;
			wrapInfo[1] = curY;
			columnWrapInitialRow += columnWrapDisplayRow;
			columnWrapDisplayRow = 0;
		}
	}

	/**
	 * Called when needed, for checking page break
	 *
	 * @param g
	 * @param requiredHeight
	 * @param section
	 * @return true if the required height exactly fills the rest of the page
	 * @throws Exception
	 */
	protected boolean pageBreak(ReportGraphics g, double requiredHeight, ReportSection section)
		throws Exception {
		// Breaks only when the required height is larger than the space left. An exact fit returns
		// true and does not break.
		if (isDesignMode()) {
            return false;
        }

		double tmp = (getDrawablePageHeight() - getPageCurY());

		if (tmp > requiredHeight) {
            return false;
        } else if (tmp == requiredHeight) {
            return true;
        }
		pageBreak(g, section);

		return false;
	}

	/**
	 * pageBreak
	 *
	 * @param g the ReportGraphics object
	 */
	private void pageBreak(ReportGraphics g, ReportSection section) throws Exception {
		if (isDesignMode()) {
            return;
        }

		// Same band logic as the row page break, without row numbering: the next band when one is
		// left, otherwise a new page.
		if (doColumnWrap && (wrapInfo != null)) {
			if ( (columnWrapCount > 0) && !(wrapInfo[0] >= columnWrapCount) && (curY != wrapInfo[1])) {
				wrapInfo[2] = curY;
				setCurY(wrapInfo[1]);
				wrapInfo[0]++;
				rowCount = 0;
			} else {
				setPrintOnNewPage(g, section);
				fit = false;
				wrapInfo[0] = 0;
				wrapInfo[1] = curY;
			}
		} else {
			setPrintOnNewPage(g, section);
			fit = false;
		}
	}

	protected void setPrintOnNewPage(ReportGraphics g, ReportSection section)
		throws Exception {
		// Skips the break when the cursor is already within 0.001 of a page boundary.
		setPrintOnNewPage(g, section, true);
	}

	/**
	 * setPrintOnNewPage
	 *
	 * @param g the ReportGraphics object
	 */
	protected void setPrintOnNewPage(ReportGraphics g, ReportSection section,
		boolean performRoundingCheck)
		throws Exception {
		// Moves the cursor to the top of the next page. For example, curY 20 with page height 8.5
		// leaves 3 into the page, and adding 5.5 lands on 25.5.
		if (isDesignMode()) {
            return;
        }

		double tmp = curY % pageSize.getHeight();

		if (performRoundingCheck && (tmp > pageSize.getHeight() - 0.001d || tmp < 0.001d)) {
            return; //Already page's top or bottom.
        }

		currentPageNumber++;

		// The physical page counter advances only for PageBufferGraphics; other graphics use page
		// as the target set by draw.
		if (g instanceof PageBufferGraphics) {
            page++;
        }

		pageCt++;

		rowCount = 0;

		// A section that resets numbering restarts the displayed page at 1 and records the
		// physical page counter where it starts.
		if ( (section != null) && section.isResetPageNumber()) {
			currentPageNumber = 1;
			savedStartPage = pageCt;
		}

		incCurY(pageSize.getHeight() - tmp);

		// Repeat headers of the enclosing tables are drawn at the top of the new page.
		if ((sectionList != null) && (sectionList.size() > 0)) {
            drawRepeatSection(g, section);
        }
	}

	protected void incCurY(double val) {
        curY += val;
    }

	private void setCurY(double val) {
        curY = val;
    }

	/**
	 * getPageCurY
	 *
	 * @return current Y within the page
	 */
	protected double getPageCurY() {
        // Offset of the cursor within its page. For example, curY 20 with page height 8.5 gives 3.
        return curY % pageSize.getHeight();
    }

	/**
	 * atEndOfPage
	 *
	 * @return true if current Y at the end of page
	 */
	private boolean atEndOfPage() {
        // True only when the cursor sits exactly on a later page boundary.
        return (curY != 0) && ( (curY % pageSize.getHeight()) == 0);
    }

	/**
	 * getDrawablePageHeight, returns the drawable page height for a page,
	 * which excludes the page header, page footer and margins.
	 *
	 * @return the drawable page height
	 */
	protected double getDrawablePageHeight() {
		// Same as the page size height; subclasses can return a different drawable height.
		return pageSize.getHeight();
	}

	/**
	 * sectionBreak: moves the current X to the next page section when the element
	 * would cross a section boundary.
	 *
	 * @param x the x position of the element
	 */
	protected void sectionBreak(double x, double requiredWidth) {
		// The page viewer's current section follows the element's x.
		if (isDesignMode()) {
            return;
        }

		if (fromPageViewer) {
            this.section = (int) (x / pageSize.getWidth()) + 1;
        }

		// An element that would cross a section boundary starts at the next section instead. For
		// example, width 8, curX 0, x 7 and width 2 give ceil(9/8) = 2 against ceil(7/8) = 1, so
		// curX moves right by 1.
		if (Math.ceil( (x + curX + requiredWidth) / pageSize.getWidth()) !=
				Math.ceil( (x + curX) / pageSize.getWidth())) {
			if ( ( (x + curX) % pageSize.getWidth()) != 0) {
                incCurX(pageSize.getWidth() - ( (x + curX) % pageSize.getWidth()));
            }
		}

		// maxX grows to the element's right edge; init divides it by the page width to count
		// sections.
		if ( (x + requiredWidth + curX) > maxX) {
            maxX = x + requiredWidth + curX;
        }
	}

	/**
	 * Does nothing here; every shift loop calls it with the element's x, for subclasses to
	 * override.
	 */
	protected void setPageW(double x) {}

	protected void incCurX(double val) {
        curX += val;
    }

	protected void setCurX(double val) {
        curX = val;
    }

	/**
	 * Resize ReportSection object to fit its content.
	 *
	 * @param g the ReportGraphics object
	 * @param _sec the ReportSection object before resizing
	 * @param tbl The "_tbl" object
	 * @return the ReportSection object after resizing
	 */
	protected ReportSection resizeSection(ReportGraphics g, ReportSection _sec, ReportTable tbl,
		Vector<Integer> tree)
		throws Exception {
		// Returns the section sized to its content on the given tree path. A deep copy is made
		// only when something changes, which leaves the template untouched. Formatted cells
		// replace their templates, extra section cells are added, and a path-specific height is
		// applied. Resize-to-fit cells are then measured and grown, shifting the cells below them.
		boolean shift = false;
		ReportSection sec = new ReportSection();
		boolean resize = false;
		boolean copied = false;

		if (tree != null) {
			if (_sec.hasFormattedCell(tree)) {
				if (copied == false) {
                    sec.deepCopy(_sec);
                }

				copied = true;

				Hashtable<Integer, ReportCell> cellTable = sec.getFormattedCells(tree);

				ReportCell[] cell = sec.getCells();

				for (int i = 0; i < cell.length; i++) {
					if (cellTable.containsKey(i)) {
						ReportCell formattedCell = cellTable.get(i);
						cell[i] = formattedCell;
					}
				}
			}

			if (_sec.hasSectionCells(tree)) {
				Vector sectionCells = _sec.getSectionCells(tree);

				if (copied == false) {
                    sec.deepCopy(_sec);
                }

				copied = true;

				if (sectionCells != null) {
					for (int i = 0; i < sectionCells.size(); i++) {
                        sec.addData( (ReportCell) sectionCells.elementAt(i));
                    }
				}

				resize = true;
				shift = true;
			}

			if (_sec.getHeight(tree) > 0) {
				if (copied == false) {
                    sec.deepCopy(_sec);
                }

				copied = true;
				sec.setHeight(_sec.getHeight(tree));
				resize = true;
				shift = true;
			}
		}

		// Without tree-specific changes, resizing is needed only when a visible cell resizes to
		// fit its content.
		for (int i = 0; i < _sec.getCellCount() && !resize; i++) {
			if (_sec.getData(i).isVisible() && _sec.getData(i).isResizeToFitContent()) {
				if (copied == false) {
                    sec.deepCopy(_sec);
                }

				copied = true;
				resize = true;
			}
		}

		if (resize == true) {
			double h;
			ReportCell cell;

			for (int i = 0; i < sec.getCellCount(); i++) {
				ReportCell element = sec.getData(i);

				if (element.isResizeToFitContent()) {
					if ( (element instanceof SubReportObject) ||
						(element instanceof TableOfContents) ||
						(element instanceof ReportRTFObject)) {
                        shift = true;
                    }

					cell = getReportCell(tbl, element);

					// Unrotated cells measure text height within their width; rotated cells
					// measure within their height, and the result is compared with their width.
					if (cell.getRotateAngle() == 0) {
						h = g.getTextHeight(cell.getText(),
								cell.getRefFontToDraw(report.isAdjustFont()), cell.getWidth(),
								cell.getAlign(), cell.isNoWrap());
					} else {
						h = g.getTextHeight(cell.getText(),
								cell.getRefFontToDraw(report.isAdjustFont()), cell.getHeight(),
								cell.getAlign(), cell.isNoWrap());
					}

					if ( (cell instanceof ReportRTFObject) || (cell instanceof TableOfContents) ||
						(cell instanceof SubReportObject)) {
                        h = cell.getHeight();
                    }

					// Objects over a coloured section are drawn into scratch graphics to get their
					// real height.
					if ( ( (cell instanceof ReportRTFObject) ||
							(cell instanceof TableOfContents) ||
							(cell instanceof SubReportObject)) && (_sec.getBgColor() != null)) {
						ReportGraphics temp_rg = getReportGraphics();

						double[] res = temp_rg.drawCell(report, tbl, null, cell, sec, 0.0d, 0.0d, 0);

						if (res != null) {
                            h = res[0];
                        }
					}

					if ( (cell.getRotateAngle() == 0) && (h > cell.getHeight()) &&
						cell.isVisible()) {
						shift = true;
						ReportSection.resizeVerticallyAndShift(element, sec, h - cell.getHeight());
					} else if ( (cell.getRotateAngle() != 0) && (h > cell.getWidth())) {
						shift = true;
						ReportSection.resizeHorizontallyAndShift(element, sec, h - cell.getWidth());
					}
				}
			}
		}

		if (shift) {
			// If growth leaves the section shorter than its cells need, a resize-to-fit section
			// grows every cell by the largest growth ratio. For example, a cell going from 0.3 to
			// 0.6 gives ratio 2, so a 0.2 cell becomes 0.4 unless it is already taller. Chained
			// vertical lines run to the new minimum height.
			double minH = sec.getMinHeight();

			if (sec.getHeight() < minH) {
				if (sec.isResizeToFitContent()) {
					double increase = getMaxIncreaseProportion(_sec, sec);

					for (int i = 0; i < sec.getCellCount(); i++) {
						if ( ((sec.getData(i) instanceof ReportLine)) &&
								((ReportLine) sec.getData(i)).isVertical() &&
								((ReportLine) sec.getData(i)).next() != null) {
							sec.getData(i).setHeight(sec.getMinHeight() - sec.getData(i).getY());
						} else if ( (sec.getData(i) != null) && !(sec.getData(i) instanceof ReportLine)) {
							double h1 = i < _sec.getCellCount() ? _sec.getData(i).getHeight() * increase : 0;
							double h2 = sec.getData(i).getHeight();
							sec.getData(i).setHeight( (h1 > h2) ? h1 : h2);
						}
					}

					minH = sec.getMinHeight();
				}

				sec.setHeight(minH);
			}

			return sec;
		}

		// An unchanged section is returned as it is, after chained vertical lines are stretched to
		// the section's bottom.
		for (int i = 0; i < _sec.getCellCount(); i++) {
			if ( ( (_sec.getData(i) instanceof ReportLine)) &&
					( ((ReportLine) _sec.getData(i)).next() != null) &&
					((ReportLine) _sec.getData(i)).isVertical()) {
				_sec.getData(i).setHeight(_sec.getHeight() - _sec.getData(i).getY());
			}
		}

		return _sec;
	}

	public static double getMaxIncreaseProportion(ReportSection _sec, ReportSection sec) {
		// Largest ratio of new to original cell height, matching cells by ID; never below 1.
		double ratio = 1.0d;

		for (int i = 0; i < _sec.getCellCount(); i++) {
			ReportElement _elt = _sec.getData(i);
			ReportElement elt = sec.getData(_elt.getID());

			double newRatio = elt.getHeight() / _elt.getHeight();

			if (newRatio > ratio) {
                ratio = newRatio;
            }
		}

		return ratio;
	}

	/**
	 * Resize ReportTable object to fit the content of a row.
	 *
	 * @param g the ReportGraphics object
	 * @param _tbl the ReportTable object before resizing
	 * @return the ReportTable object after resizing
	 */
	private ReportTable resizeTable(ReportGraphics g, ReportTable _tbl, int rowIndex,
		Vector<Integer> tree)
		throws Exception {
		// Returns the table sized for one row. A formatted row override supplies the height and
		// grouping elements on a deep copy; resize-to-fit columns are then measured and grown.
		// While calculated is false it also works out row banding.
		rowElements = null;

		double rowHeight = 0.0d;

		boolean shift = false;
		ReportCell cell;

		ReportTable tbl = new ReportTable();

		boolean resize = false;

		if (rows != null) {
			FormattedRowKey key;

			// Override key: the row index plus the tree path, or null for the top level.
			if ( (tree == null) || (tree.size() == 0)) {
                key = new FormattedRowKey(rowIndex, null);
            } else {
				int[] intArray = QbUtil.convertVectorToIntArray(tree);

				key = new FormattedRowKey(rowIndex, intArray);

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

		if (calculated == false) {
			// The first row sets the baseline values and starts every column on its first
			// background color.
			if (previousRowValue == null) {
				previousRowValue = new Object[_tbl.getColumnCount()];
				previousRowIsBGColor2 = new boolean[_tbl.getColumnCount()];

				for (int i = 0; i < _tbl.getColumnCount(); i++) {
					previousRowValue[i] = _tbl.getColumn(i).getData(rowIndex);
					previousRowIsBGColor2[i] = false;

					_tbl.getColumn(i).setIsBGColor2(rowIndex, previousRowIsBGColor2[i]);
				}
			} else {

				// A column with dual-color info switches color whenever any listed column differs
				// from the previous row. A change counts when the new value is non-empty and not
				// equal, or when the old value was null and the new one is not. For example,
				// listed column 0 going from "A" to "B" switches the color.
				for (int i = 0; i < _tbl.getColumnCount(); i++) {
					int[] index = _tbl.getColumn(i).getDualColorColInfoIndex();

					if (index != null) {
						boolean different = false;

						for (int j = 0; j < index.length; j++) {
							if (previousRowValue[index[j]] != null) {
								if ( !previousRowValue[index[j]].equals(_tbl.getColumn(index[j])
										.getData(rowIndex)) &&
										!"".equals(_tbl.getColumn(index[j]).getData(rowIndex))) {
									different = true;

									break;
								}
							} else {
								if (_tbl.getColumn(index[j]).getData(rowIndex) != null) {
									different = true;

									break;
								}
							}
						}

						if (different == true) {
                            //toggle the previousRowIsBGColor2 boolean.
							previousRowIsBGColor2[i] = ! previousRowIsBGColor2[i];
						}

						_tbl.getColumn(i).setIsBGColor2(rowIndex, previousRowIsBGColor2[i]);
					}
				}
			}

			for (int i = 0; i < _tbl.getColumnCount(); i++) {
				previousRowValue[i] = _tbl.getColumn(i).getData(rowIndex);
			}
		}

		// Without an override, a copy is made only when a visible column resizes to fit its
		// content; positionCopy supplies the layout being grown.
		for (int i = 0; i < _tbl.getColumnCount() && !resize; i++) {
			if (_tbl.getColumn(i).isVisible() && _tbl.getColumn(i).isResizeToFitContent()) {
				tbl.positionCopy(_tbl);
				resize = true;
			}
		}

		if (resize == true) {
			double h;

			for (int i = 0; i < tbl.getColumnCount(); i++) {
				if (tbl.getColumn(i).isResizeToFitContent()) {
					cell = tbl.formatCell(tbl.getColumn(i), rowIndex, report, isDesignMode());
					h = g.getTextHeight(cell.getText(),
							cell.getRefFontToDraw(report.isAdjustFont()), cell.getWidth(),
							cell.getAlign(), cell.isNoWrap());

					if ( ( (cell instanceof ReportRTFObject) ||
							(cell instanceof TableOfContents) ||
							(cell instanceof SubReportObject)) && (_tbl.getBgColor() != null)) {
						ReportGraphics temp_rg = getReportGraphics();

						double[] res = temp_rg.drawCell(report, tbl, null, cell, tbl, 0.0d, 0.0d, 0);
						h = res[0];

					}

					// A visible cell taller than its column grows the column and shifts the
					// elements below it.
					if ( (h > cell.getHeight()) && cell.isVisible()) {
						shift = true;
						ReportTable.resizeVerticallyAndShift(tbl.getColumn(i), tbl, h - cell.getHeight());
					}
				}
			}
		}

		if (shift) {
			double minH = tbl.getMinHeight();

			if (tbl.getHeight() < minH) {
				// When the table is shorter than its columns need, a resize-to-fit table grows
				// every column and every grid with non-negative height by the largest growth
				// ratio. Chained vertical lines then scale by the ratio plus 0.01.
				double increase = getMaxIncreaseProportion(_tbl, tbl);

				if (tbl.isResizeToFitContent()) {
					for (int i = 0; i < tbl.getColumnCount(); i++) {
						double h1 = _tbl.getColumn(i).getHeight() * increase;
						double h2 = tbl.getColumn(i).getHeight();
						tbl.getColumn(i).setHeight( (h1 > h2) ? h1 : h2);
					}

					ReportImage image;

					for (int i = 0; i < tbl.getImageCount(); i++) {
						image = tbl.getImage(i);

						if ( (image instanceof ReportGrid) &&
								(((ReportGrid) image).getHeight() >= 0)) {
                            image.setHeight(image.getHeight() * increase);
                        }
					}

					minH = tbl.getMinHeight();
				}

				for (int i = 0; i < tbl.getImageCount(); i++) {
					ReportImage image = tbl.getImage(i);

					if ( (image instanceof ReportLine) &&
							( ((ReportLine) image).isVertical()) &&
							( ((ReportLine) image).next() != null)) {
						image.setHeight(image.getHeight() * increase + 0.01d);
					}
				}

				tbl.setHeight(minH);
			}

			return tbl;
		}

		// An unchanged table keeps its template, with chained vertical lines stretched to the
		// table's bottom.
		for (int i = 0; i < _tbl.getImageCount(); i++) {
			if ( (_tbl.getImage(i) instanceof ReportLine) &&
					( ((ReportLine) _tbl.getImage(i)).next() != null) &&
					( ((ReportLine) _tbl.getImage(i)).isVertical())) {
				_tbl.getImage(i).setHeight(_tbl.getHeight() - _tbl.getImage(i).getY());
			}
		}

		return _tbl;
	}

	private static double getMaxIncreaseProportion(ReportTable _tbl, ReportTable tbl) {
		// Largest new-to-original column height ratio, matched by column ID; never below 1.
		double ratio = 1.0d;

		for (int i = 0; i < _tbl.getColumnCount(); i++) {
			ReportElement _elt = _tbl.getColumn(i);
			ReportElement elt = tbl.getColumnByID(_elt.getID());

			double newRatio = elt.getHeight() / _elt.getHeight();

			if (newRatio > ratio) {
                ratio = newRatio;
            }
		}

		return ratio;
	}

	/*************************************************************************************************
	 *                                       OBJECT ATTRIBUTES
	 ************************************************************************************************/
	/**
	 * getTreeStructure
	 *
	 * @return the treeStructure variable
	 */
	public Vector<Integer> getTreeStructure() {
        return treeStructure;
    }

	/**
	 * isRowFound
	 *
	 * @return the rowFound variable
	 */
	public boolean isRowFound() {
        return rowFound;
    }

	/**
	 * isSectionFound
	 *
	 * @return the sectionFound variable
	 */
	public boolean isSectionFound() {
        return sectionFound;
    }

	/**
	 * getHeaderFooterIndicator
	 *
	 * @return the headerFooterIndicator variable
	 */
	public int getHeaderFooterIndicator() {
        return headerFooterIndicator;
    }

	/**
	 * getRow
	 *
	 * @return the row variable
	 */
	public int getRow() {
        return row;
    }

	/****
	 * Returns toString version of Report tree.
	 * Note: treeStructure is a Vector of Integers
	 *
	 * @return String
	 */
	protected String getTreeStringKey() {
		// For example, path [0, 2, 1] gives "Tree_0_2_1"; an empty or missing path gives null,
		// which never matches a recorded path.
		if ( (treeStructure != null) && (treeStructure.size() > 0)) {
			String str = "Tree_";
			int size = treeStructure.size();

			for (int i = 0; i < (size - 1); i++) {
                str += (treeStructure.elementAt(i).intValue() + "_");
            }

			str += ( (Integer) treeStructure.elementAt(size - 1));

			return str;
		}

		return null;
	}

	/**
	 * getCurrentSectionID
	 *
	 * @return the current Section ID
	 */
	private int getCurrentSectionID() {
		// Index of the innermost sub-table on the path, or 0 at the top level.
		if ( (treeStructure != null) && (treeStructure.size() > 0)) {
			int lastID = treeStructure.size();

			return (treeStructure.elementAt(lastID - 1).intValue());
		}

		return 0;
	}

	public void setDesignMode(boolean b) {
        designMode = b;
    }

	public boolean isDesignMode() {
        return designMode;
    }

	private int countSubTable(ReportTreeTable tree) {
		// The width-only pre-pass lays out only the first sub-table of each tree table.
		int tmp = tree.countSubTable();

		if (isCalcTotalSections && (tmp > 0)) {
            return 1;
        } else {
            return tmp;
        }
	}

	public void setCalcTotalSections(boolean b) {
        isCalcTotalSections = b;
    }

	boolean isCalcTotalSections() {
        return isCalcTotalSections;
    }

	private boolean isPrepareMode() {
        // Both width measuring and design mode skip resizing, scripts, image maps and full row
        // loops.
        return (isCalcTotalSections() || isDesignMode());
    }

	public void setImageMapEnabled(boolean b) {
		enableImageMap = b;

		if (imageMap == null) {
            imageMap = new Vector<Object>();
        }
	}

	public boolean isImageMapEnabled() {
		// Image maps are never collected while measuring; the vector is created lazily when
		// enabled.
		boolean val = (enableImageMap && !isPrepareMode());

		if (val && (imageMap == null)) {
            imageMap = new Vector<Object>();
        }

		return val;
	}

	public Vector getImageMap() {
        return imageMap;
    }

	public void setPixelPerInch(double pixelPerInch) {
        this.pixelPerInch = pixelPerInch;
    }

	protected int toPixel(double inch) {
        // For example, 96 pixels per inch turns 1.5 into 144.
        if (pixelPerInch < 0) {
            return QbUtil.toPixel(inch);
        }

		return (int) (Math.rint(inch * pixelPerInch));
	}

	protected double toInch(int pixel) {
        // Inverse of toPixel; with a set resolution no rounding applies.
        if (pixelPerInch < 0) {
            return QbUtil.toInch(pixel);
        }

		return pixel / pixelPerInch;
	}


	private void drawMasterSection(ReportGraphics g, Report report, ReportTable tbl,
		ReportSection mSection, double x, double y) throws Exception {
		// Draws the master section at (x, y). Only cells that lie fully inside it are drawn,
		// followed by a z-order pass and the border. Failures are logged and not passed on, so a
		// bad master section cannot stop the page. Design mode draws a grey placeholder.
		try {
			if ( !isDesignMode()) {
				if (g != null) {
					if (mSection.getBgColor() != null) {
						g.setColor(mSection.getBgColor());
						g.fillRect(x, y, mSection.getWidth(), mSection.getHeight());
					}

					ReportCell[] cells = mSection.sortCell(1, true);

					for (ReportCell cell : cells) {
						if ( ( (cell.getX() + cell.getWidth()) <= mSection.getWidth()) &&
								( (cell.getY() + cell.getHeight()) <= mSection.getHeight())) {
							ReportCell newCell = getReportCell(tbl, cell);
							g.drawCell(report, tbl, mSection.getData(), newCell, mSection,
								newCell.getX() + x, newCell.getY() + y);

							cell.setDrawX(newCell.getX() + x);
							cell.setDrawY(newCell.getY() + y);
							cell.setDrawAgain(true);
						}
					}

					cells = mSection.sortCell(2, true);

					for (ReportCell cell : cells) {
						ReportCell newCell = getReportCell(tbl, cell);
						g.drawCell(report, tbl, mSection.getData(), newCell, mSection,
							newCell.getDrawX(), newCell.getDrawY());
					}

					if (mSection.getBorderColor() != null) {
						g.setColor(mSection.getBorderColor());

						Dimension2D dim = g.getDimension(x, y, mSection.getWidth(),
								mSection.getHeight());

						if (dim != null) {
							g.drawRect(toPixel(dim.getWidth()), toPixel(dim.getHeight()),
								toPixel(mSection.getWidth()), toPixel(mSection.getHeight()),
								mSection.getBorderThickness());
						}

					}
				}

			} else {
				ReportCell newCell = new ReportCell();
				newCell.copy(mSection);
				newCell.setBgColor(Color.lightGray);
				g.drawCell(report, tbl, mSection.getData(), newCell, x, y);
			}
		} catch (Exception ex) {
		    LOGGER.log(Level.WARNING, "Failed to draw master section", ex);
        }
	}

	public void setForSubReport(boolean state) {
		forSubReport = state;
	}

	public Object[] calculateRowShifts(ReportElement[] relts, ReportTable table) throws Exception {
		// Same as calculateRowShiftsForColumns, with the elements turned into a ReportCell array
		// for section drawing.
		Object[] objs = calculateRowShiftsForColumns(relts, table);

		ReportElement[] relts2 = (ReportElement[]) objs[0];
		ReportCell[] cells = new ReportCell[relts2.length];

		for (int i = 0; i < relts2.length; i++) {
            cells[i] = (ReportCell) relts2[i];
        }

		objs[0] = cells;

		return objs;
	}

	public Object[] calculateRowShiftsForColumns(ReportElement[] relts, ReportTable table)
		throws Exception {
		try {
			// Without cross-tab fixed fields, or with no elements, the plain per-element shifts
			// are used.
			if ( (report.isCrossTabFixedField() == false) || (relts.length <= 0)) {
				Object[] objs = new Object[2];
				objs[0] = relts;
				objs[1] = calculateShifts(relts, table);

				return objs;
			}

			double oldX = curX;
			Vector<ReportElement[]> rows = ReportElement.sortElementHorizontally(relts);
			Vector<ReportElement[]> rows2 = new Vector<ReportElement[]>();
			Vector<double[]> shiftArr = new Vector<double[]>();
			ReportElement[] mergedCells;
			double[] shiftList;

			ReportElement[] tmpArr;
			int ctCell = 0;
			double[] shiftTMP;

			// Each horizontal row starts from the same x. Its shifts are computed, split header
			// cells that stay in one section are merged, and the shifts are computed again for the
			// merged row.
			for (int i = 0; i < rows.size(); i++) {
				curX = oldX; //Reset X
				shiftTMP = calculateShifts(rows.elementAt(i), table);
				mergedCells = mergeCells(rows.elementAt(i), shiftTMP);
				curX = oldX;
				shiftList = calculateShifts(mergedCells, table);
				shiftArr.addElement(shiftList);
				rows2.addElement(mergedCells);
				ctCell += mergedCells.length;
			}

			relts = new ReportElement[ctCell];

			int k = 0;

			for (int i = 0; i < rows2.size(); i++) {
				tmpArr = rows2.elementAt(i);

				for (ReportElement element : tmpArr) {
                    relts[k++] = element;
                }
			}

			// The merged rows are flattened and sorted by x, and each element takes the shift
			// found for it in its own row.
			relts = ReportElement.sortElement(relts, 1, true);

			double[] res = new double[relts.length];

			for (int i = 0; i < res.length; i++) {
                res[i] = findShiftValue(relts[i], rows2, shiftArr);
            }

			Object[] objs = new Object[2];
			objs[0] = relts;
			objs[1] = res;

			return objs;
		} catch (Exception ex) {
		    LOGGER.log(Level.FINEST, "calculateRowShiftsForColumns: failed", ex);
			throw ex;
		}
	}

	private double findShiftValue(ReportElement key, Vector<ReportElement[]> rows,
		Vector<double[]> shiftArr) {
		// Matches by both ID and class; an element found in no row gets a shift of 0.
		for (int i = 0; i < rows.size(); i++) {
			ReportElement[] data = rows.elementAt(i);

			for (int j = 0; j < data.length; j++) {
				if (data[j].getID().equals(key.getID()) &&
						data[j].getClass().equals(key.getClass())) {
					double[] tmpArr = shiftArr.elementAt(i);

					return tmpArr[j];
				}
			}
		}

		return 0;
	}

	// Calculates the x shift of each element caused by section breaks and sub reports.
	public double[] calculateShifts(ReportElement[] relts, ReportTable table) throws Exception {
		// pageSize is created lazily, so shifts can be computed before init.
		if (pageSize == null) {
            pageSize = new Dimension2D(report.getActualPageWidth(), pageHeight);
        }

		double[] shifts = new double[relts.length];

		// Shifts are increments: curX accumulates through sectionBreak, and each entry records how
		// far this element moved the cursor. Invisible elements shift 0.
		for (int j = 0; j < relts.length; j++) {
			if ( !relts[j].isVisible()) {
                shifts[j] = 0.0d;
            } else if (relts[j] instanceof SubReportObject) {
				// A sub report is drawn into scratch graphics at y 0. res[1] becomes its shift,
				// and its right edge extends maxX unless it is a line wider than the page.
				ReportGraphics rg = new ReportGraphics(this, textGraphics);
				rg.setPrintMode(printMode);

				ReportCell newCell = getReportCell(table, (SubReportObject) relts[j]);

				double[] res = rg.drawCell(report, table, null, newCell, newCell.getX() + curX,
						0.0d);

				if (res != null) {
                    shifts[j] = res[1];
                }
				incCurX(shifts[j]);

				if ( !( (newCell.getWidth() > report.getActualPageWidth()) &&
						(newCell instanceof ReportLine))) {
					if ( (newCell.getX() + newCell.getWidth() + curX) > maxX) {
                        maxX = newCell.getX() + newCell.getWidth() + curX;
                    }

					if ( ( (SubReportObject) relts[j]).isResizeWidth()) {
                        relts[j].setWidth(newCell.getWidth());
                    }
				}
			} else if ( (relts[j] instanceof ReportLine) || (relts[j] instanceof ReportGrid)) {
				// Lines and grids never shift themselves, but one that fits a page can still move
				// the cursor to the next section.
				if (relts[j].getWidth() <= pageSize.getWidth()) {
                    sectionBreak(relts[j].getX(), relts[j].getWidth());
                }

				shifts[j] = 0.0d;
			} else {
				double temp = curX;
				sectionBreak(relts[j].getX(), relts[j].getWidth());
				shifts[j] = (curX - temp);
			}
		}

		// A sub report's accumulated shift restarts after every shift calculation.
		if (this instanceof SubReportUI) {
            ((SubReportUI) this).shift = 0.0d;
        }

		return shifts;
	}

	public ReportCell[] splitCells(ReportElement[] relts) {
		// Each RBColumnHeader is replaced by the cells from its splitCell, keeping their place in
		// the order.
		Vector<ReportElement> newList = new Vector<ReportElement>();

		for (int i = 0; i < relts.length; i++) {
			if ( ! (relts[i] instanceof RBColumnHeader)) {
                newList.addElement(relts[i]);
            } else {
				ReportCell[] newCells = ( (RBColumnHeader) relts[i]).splitCell();

				for (ReportCell newCell : newCells) {
                    newList.addElement(newCell);
                }
			}
		}

		ReportCell[] nElts = new ReportCell[newList.size()];

		for (int i = 0; i < newList.size(); i++) {
            nElts[i] = (ReportCell) newList.elementAt(i);
        }

		return nElts;
	}

	private ReportElement[] mergeCells(ReportElement[] relts, double[] shiftVal) {
		// Scans a row left to right, keeping the running total of shifts in offset. A run of
		// RBColumnHeaders is folded by mergeCell, which returns the last index consumed and the
		// updated offset.
		Vector<ReportElement> newList = new Vector<ReportElement>();

		double offset = 0.0d;

		for (int i = 0; i < relts.length; i++) {
			if ( ! (relts[i] instanceof RBColumnHeader)) {
				offset += shiftVal[i];
				newList.addElement(relts[i]);
			} else {
				double[] resArr = mergeCell( (RBColumnHeader) relts[i], relts, i + 1, newList,
						shiftVal, offset + shiftVal[i]);
				i = (int) resArr[0];
				offset = resArr[1];
			}
		}

		ReportElement[] nElts = new ReportElement[newList.size()];

		for (int i = 0; i < newList.size(); i++) {
            nElts[i] = newList.elementAt(i);
        }

		return nElts;
	}

	private double[] mergeCell(RBColumnHeader cHdr, ReportElement[] relts, int i,
		Vector<ReportElement> newList, double[] shiftVal, double offset) {
		// Merges the following header into cHdr while both IDs have a prefix before a final "_S"
		// (at index above 0), the prefixes match, and the shifted x values fall in the same page
		// section. For example, "H_S1" at x 0 and "H_S2" at x 1, each 1 wide, on an 8-wide page
		// become one header 2 wide.
		if (i >= relts.length) {
			newList.addElement(cHdr);

			// Returns the index of the last element consumed, so the caller's loop continues after
			// it.
			return new double[] { i - 1, offset };
		} else if ( ! (relts[i] instanceof RBColumnHeader)) {
			newList.addElement(cHdr);

			return new double[] { i - 1, offset };
		} else {
			int idx0 = cHdr.getID().lastIndexOf("_S");
			int idx1 = relts[i].getID().lastIndexOf("_S");

			if ( (idx0 > 0) && (idx1 > 0)) { //both IDs carry a "_S" suffix

				if (cHdr.getID().substring(0, idx0).equals(relts[i].getID().substring(0, idx1)) ==
						false) {
					newList.addElement(cHdr);

					return new double[] { i - 1, offset };
				} else {
					int sec0 = (int) ( (cHdr.getX() + offset) / report.getActualPageWidth());
					int sec1 = (int) ( (relts[i].getX() + offset + shiftVal[i]) /
						report.getActualPageWidth());

					if (sec0 != sec1) {
						newList.addElement(cHdr);

						return new double[] { i - 1, offset };
					} else {
						cHdr.setWidth(cHdr.getWidth() + relts[i].getWidth());

						return mergeCell(cHdr, relts, i + 1, newList, shiftVal,
							offset + shiftVal[i]);
					}
				}
			} else {
				newList.addElement(cHdr);

				return new double[] { i - 1, offset };
			}
		}
	}

	public void setPrintMode(boolean state) {
		printMode = state;
	}

	public boolean adjustReportTitle(ReportGraphics g, ReportSection _sec) throws Exception {
		// Widens auto-resizing titles to their text width. Text at least as wide as the page fixes
		// the width to the page width and makes the title resize to fit content. Position 1 puts x
		// at 0, 2 centres the title, and 3 aligns it to the right edge.
		ReportTitle title;

		for (int i = 0; i < _sec.getCellCount(); i++) {
			if (_sec.getData(i) instanceof ReportTitle) {
				title = (ReportTitle) _sec.getData(i);

				if (title.autoResize == true) {
					double width = g.getTextWidth(title.getText(),
							title.getRefFontToDraw(report.isAdjustFont()));

					if (width > title.getWidth()) {
						if (width < report.getActualPageWidth()) {
                            title.setWidth(width);
                        } else {
							title.setWidth(report.getActualPageWidth());
							title.setResizeToFitContent(true);
						}
					}
				}

				if (title.position == 2) {
                    title.setX( (report.getActualPageWidth() - title.getWidth()) / 2);
                } else if (title.position == 1) {
                    title.setX(0.0d);
                } else if (title.position == 3) {
                    title.setX(report.getActualPageWidth() - title.getWidth());
                }
			}
		}

		return true;
	}
}
