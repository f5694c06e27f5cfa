/*
 * Renders a Report to PDF with iText. The public exportPDF may first run counting passes into a
 * DoNothingOutputStream to learn page totals, page-run lookups and TOC page numbers, calling init
 * between passes. It then runs the real pass into the caller's stream. Each pass opens a Document,
 * keeps one content byte per horizontal page section in templates, and writes the page header,
 * report header, every table (grouped tables recursively), report footer and page footer. Layout
 * uses a shared top-down cursor, elementXPos and elementYPos, in points. The pageBreak methods
 * flush a page and start the next, and subreports, RTF and TOC objects run as threads that hand
 * control back and forth through their LOCK monitor.
 */
package sellerio.reportdesigner.report;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import sellerio.common.util.internal.QbUtil;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfOutline;
import com.lowagie.text.pdf.PdfTemplate;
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
import sellerio.reportdesigner.ReportElements.ReportTableElement;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.ReportElements.TableOfContents;
import java.awt.Color;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.logging.Level;
import sellerio.common.util.internal.DoNothingOutputStream;
import sellerio.common.util.internal.UserLanguage;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.DocWriter;
import com.lowagie.text.pdf.PdfDestination;
import sellerio.reportdesigner.ReportElements.Bookmark;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.ReportElements.ColumnWrap;
import sellerio.reportdesigner.ReportElements.ReportChartObject;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.geom.Arc2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.net.URL;
import sellerio.chart.Chart;
import sellerio.common.awt.Arc;
import sellerio.common.util.flash.Pictures;
import sellerio.common.util.internal.DataType;
import com.lowagie.text.Image;
import com.lowagie.text.Jpeg;
import com.lowagie.text.pdf.FontMapper;
import com.lowagie.text.pdf.PdfAction;
import sellerio.common.util.output.pdf.QbFontMapper;
import sellerio.reportdesigner.ReportElements.ColumnBreakColumn;
import sellerio.util.internal.ImageEncoder;
import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.Java2DUtil;
import sellerio.common.util.internal.LanguageEncoder;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.ColumnText;
import sellerio.reportdesigner.util.BarcodeFormat;
import java.util.StringTokenizer;
import sellerio.common.client.FileInfo;
import sellerio.reportdesigner.util.internal.BarcodeUtil;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.net.URLConnection;
import sellerio.common.util.internal.FileInMemTable;
import sellerio.common.util.output.pdf.BaseFontHash;
import sellerio.common.util.internal.HttpsIO;

public class PDFReport {

	
	/**
	 * Any single match makes hasRtlChars true. writeText then draws through ColumnText with
	 * right-to-left run direction instead of a plain text matrix, and getTextX returns an
	 * alignment anchor instead of a start point.
	 */
	private static final Pattern RTL_CHARS_PATTERN = Pattern.compile(
            "[\u0591-\u07FF]" + // Hebrew, and Arabic.
            "|[\uFB1D-\uFDFD]"     + // Hebrew and Arabic, Presentation Forms.
            "|[\uFE70-\uFEFC]");
	
	private static final Logger LOGGER = Logger.getLogger(PDFReport.class.getName());


    private boolean isSectionResizeToFitContent = false;
	/**
	 * Read only when a user or owner password is set: true selects 128-bit standard encryption and
	 * false selects 40-bit. The field is static, so one setting applies to every instance.
	 */
	public static boolean pdfEncStrength = true;
	/**
	 * Holds the chart's own rotate flag while compromisePdfGraphics forces it on for a vector
	 * draw; unCompromisePdfGraphics puts it back.
	 */
	private boolean j2DRotateEnabled;
	/** dash interval */
    private float dashInterval =2.0f;

    protected Report report;
    /**
     * Margins and page sizes are all in points and are read from the report by init.
     */
    protected float leftMargin;
    protected float rightMargin;
    protected float topMargin;
    protected float bottomMargin;
    /**
     * Width of one horizontal page section. Any x beyond it belongs to a later section's template,
     * as chosen by getContentByteIndex.
     */
    protected float pageWidth; // Now page is without margin
    /**
     * Set by the public exportPDF to the page height less the top and bottom margins and the page
     * footer, so the cursor runs from 0 down to this value.
     */
    protected float pageHeight; // Now page is without margin
    /**
     * pageBreak only breaks once the cursor is below this height, so a page whose body is still
     * empty is not broken again.
     */
    protected float pageHeaderHeight;
    /**
     * Added by getAbsoluteY together with the bottom margin, which lifts every body element above
     * the footer band.
     */
    protected float pageFooterHeight;
    // Y where the body of the current page starts, below the page header and repeated sections.
    protected float pageBodyTopY;

    // Use element instead of px
    protected float elementXPos;
    /**
     * Cursor y in points, growing downwards from the top of the body. getY turns it into PDF
     * coordinates as pageHeight - elementYPos - element y.
     */
    protected float elementYPos;
    /**
     * Y at which the current table's rows started on this page. One-time elements and the master
     * section are laid out from it.
     */
    protected float oldElementYPos;

    /**
     * Scratch values overwritten by every mapTo*Font call just before BaseFont.createFont, so they
     * only hold the last mapping chosen.
     */
    private String fontName = "Times-Roman"; // Use java's name
    private String encoding = "Cp1252"; // Use default codepage
    protected ReportTable hTable = null; // current page's header table
    protected ReportTable fTable = null; // current page's footer table
    /**
     * Watermark lines written by writeWaterMark, and only on evaluation builds.
     */
    private String evalString = "Evaluation copy by Acme Reporting Ltd.";
    private String contactString =
        "Please contact sales@acme-reporting.example for purchasing information.";

    /**
     * Dual color state that resizeTable carries from row to row: the previous row's value of each
     * column, and whether each column currently uses its second background color. resetDualColor
     * clears it for each table.
     */
    Object[] previousRowValue;
    boolean[] previousRowIsBGColor2;
    /**
     * Set once the public exportPDF completes. While it is false, resizeTable advances the dual
     * color state.
     */
    boolean calculated = false;

    /**
     * Overwritten at the start of every pass from UserLanguage. mapToPDFFont switches to Korean,
     * Japanese or Chinese fonts for ko, ja and zh.
     */
    protected String language = "en";
    protected String os = "Windows";
    // for column wrapping
    protected int columnWrapCount = 0;
    /**
     * Row bookkeeping behind the row numbers that writeCells passes to formatCell: the first row
     * of the current page's wrap block, and the number of rows drawn in that block's first wrap
     * column.
     */
    protected int columnWrapInitialRow = 0;
    protected int columnWrapDisplayRow = 0;
    /**
     * Wrap column index that the table reached during the counting pass. On the last page of the
     * real pass, the repeated TBL0_HDR header is drawn only up to this column.
     */
    protected int lastDrawCol = 0;
    /**
     * Width in points of one wrap column. Sections and rows are moved right by whole multiples of
     * it.
     */
    protected float columnWrapWidth = 0;
    protected boolean doColumnWrap = false;
    /**
     * Three values per table: the current wrap column index, the y at which wrap columns start on
     * this page, and the lowest y reached before the last wrap. exportPDF creates a new array for
     * each table.
     */
    float[] wrapInfo;
    /**
     * Lowest y reached over all wrap columns. exportPDF moves the cursor down to it after a
     * wrapped table so the next content starts below every column.
     */
    float curMaxY;

    /**
     * Printed page number. A section that resets numbering sets it back to 1, while pageCt keeps
     * counting physical pages.
     */
    protected int currentPageNumber = 1;
    /**
     * Known only after a counting pass has run; without one it stays 1.
     */
    protected int totalPageNumber = 1;
    /**
     * Number of horizontal page sections, which is also the length of templates; ReportUI provides
     * it.
     */
    protected int totalSections = 1;
    protected int currentSection = 1; // starts from 1
    /**
     * True while writePageSections runs, which stops sectionBreak from changing currentSection.
     */
    protected boolean inPageSection = false;

    protected Document document;
    /**
     * One content byte per horizontal section. Index 0 is the writer's direct content and is
     * swapped for a moment inside writePageSections.
     */
    protected PdfContentByte[] templates = null;
    /**
     * Templates stamped under each section while writeCells runs, so that table fills sit beneath
     * later content. The field is null outside writeCells, and resetAllTemplates recreates these
     * templates only while it is not null.
     */
    protected PdfTemplate[] background_templates = null;
    /**
     * Rendered once per pass and stamped onto each page by writePageSections.
     */
    protected PdfTemplate backgroundImage_template = null;
    /**
     * Parent of the outline entries added by insertDestination. Group bookmarks use outlineStack
     * instead.
     */
    protected PdfOutline rootOutline = null; // add for outline
    /**
     * Outline parents by tree level: element 0 is the root Bookmarks entry, and element level+1 is
     * the bookmark of the open group at that level.
     */
    protected Vector<PdfOutline> outlineStack = null;
    protected ReportUI reportUI = null;
    protected ReportGraphics reportGraphics = null;

    // for formatted cell table
    protected Vector<Integer> treeStructure = null;
    
    // for row table
    protected Vector<ReportElement> rowElements = null; // Store all elements in a printed row
    protected Hashtable<FormattedRowKey,FormattedRow> rows = null; // Store all positioned elements in all the printed rows [cell]

    /**
     * Set once drill-down report bytes have been sent, so later passes skip sending them again. It
     * is also handed to getServletLink and to subreports.
     */
    boolean ddBytesSentToServlet= false;
    
    /**
     * Parallel vectors holding the sections repeated on every page and their tables.
     * writeReportTable pushes and pops them, and writeRepeatSection replays them after a page
     * break.
     */
    protected Vector<ReportTableElement> sectionList;
    protected Vector<ReportTable> tableList;

    // for page # total
    protected boolean checkTotalPageNumber=false;
    /**
     * Page breaks counted while checkFitGroupOnPage simulates a group. The real pass subtracts
     * that many from the page counters before it forces a single break.
     */
    protected int pagebreaks=0;

    // Page break feature
    protected boolean checkFitGroupOnPage = false;

    /**
     * Turned on by any section marked to reset page numbers. From then on getCurrentPageNumber and
     * getTotalPageNumber read pageLookup.
     */
    protected boolean resetPageNumber = false;
    protected Hashtable<String,Integer> sectionTotalPagesTable = null; // Store the group total pages of current tree level
    protected String treeCopy = ""; // Double check if the sectionTotalPagesTable is correct
    protected boolean populateTable = true; // indicates if the table can be saved
    protected int pageCt = 1; // current page count
    /**
     * Physical page where the current numbering run started. It is recorded with each section page
     * total.
     */
    protected int savedStartPage = 1;
    protected Vector<Integer> sectionTotalPages = null; // to store the total pages of particular tree
    protected Vector<Integer> sectionStartPage = null; // to store the start page of particular tree
    protected Hashtable<Integer,int []> pageLookup = null; // to store the start page & total pages of particular tree

    /**
     * Keys are a Java font name followed by " PLAIN", " BOLD", " ITALIC" or " BOLDITALIC". Values
     * are a font file, or file&ENC=...&EMBED=..., and mapToPDFFont parses them.
     */
    protected Hashtable<String,String> fontMapping = null;

    /**
     * When true, timings and servlet steps are printed to standard output.
     */
    protected boolean debugMode=false;
    
    private Vector<ReportElement> frontOneTime; // to store page header/footer elements
    private Vector<Float> frontOneTimeY;     // to store page header/footer elements

	// to store the elements in page header/footer which need height increment 
	private float[] shifts; // to store shift of page header/footer elements
	private float[] rowShifts; // to store shift of row elements
    
    /**
     * Height in points of the last column cell written, starting at 0.3 inch. A group bookmark
     * moves to the next page when less than this height remains.
     */
    float tableDataCellHeight = QbUtil.toPoints(0.3);
    /**
     * Used only to measure fonts, through getFontMetrics and ReportUI.
     */
    private Graphics offScreenGraphics = null;
    /**
     * Caches keyed by AWT Font. Each mapping method fills its own table, so the same Font can have
     * different BaseFonts per language.
     */
    Hashtable<Font, FontMetrics> fontMetricsTable = new Hashtable<Font, FontMetrics>(10);
    BaseFontHash baseFontHash = new BaseFontHash();
	Hashtable<Font, BaseFont> englishFontHash = new Hashtable<Font, BaseFont>();
	Hashtable<Font, BaseFont> japanFontHash = new Hashtable<Font, BaseFont>();
	Hashtable<Font, BaseFont> koreanFontHash = new Hashtable<Font, BaseFont>();
	Hashtable<Font, BaseFont> chineseFontHash = new Hashtable<Font, BaseFont>();
    /**
     * True while writeRepeatSection replays repeated sections, so they do not trigger
     * print-on-new-page breaks of their own.
     */
    boolean isWriteRepeatSection = false;
    /**
     * Makes formatTable call report.formatTable at most once per instance, even across several
     * passes.
     */
    boolean isTableFormatted = false;

    /**
     * Becomes true once adjustReportTitle reports success. Until then, every section write tries
     * again.
     */
    boolean titleAdjusted = false;
    /**
     * Rows written since the last page or wrap column. tbl.isPrintOnNewPage reads it to decide on
     * row-based breaks.
     */
    int rowCount = 0;
    
    boolean skipFormatTable = false;
    /**
     * Sets no report and only prepares the measuring graphics, so every field that depends on a
     * report stays unset.
     */
    public PDFReport() {
        getOffScreenGraphics();
    }

   	/**
	 * <p>
	 * A constructor for the PDFReport object.
	 * </p>
	 * 
	 * @param report
	 *            Refers to the report object for which PDF is being generated.
	 * @param skipFormatTable
	 *            whether formatting of the table is skipped.
	 * @throws java.io.IOException
	 * @throws DocumentException
	 */
    public PDFReport(Report report, boolean skipFormatTable) throws IOException, DocumentException,Exception {
     // init has already run inside this(report). The flag set next is read later by formatTable,
     // not by init.
     this(report);
     this.skipFormatTable = skipFormatTable;     
    }
  	 
   	 
 	 /**
 	  * fontMapping is captured before init, and init does not refresh it.
 	  */
 	 public PDFReport(Report report) throws IOException, DocumentException,
 	 Exception {
 		 this.report = report;
 		 this.fontMapping = report.getFontMapping();
 		 init();
 	 }
   	 
    /**
     * Resets page, tree and layout state and builds a new Document. The public exportPDF calls it
     * between passes so each pass starts at page 1 with a fresh document, because the previous
     * pass closed the old one. Margins and widths are read again from the report.
     */
    private void init() throws Exception {

        leftMargin = report.getLeftMarginToPoints();
        rightMargin = report.getRightMarginToPoints();
        topMargin = report.getTopMarginToPoints();
        bottomMargin = report.getBottomMarginToPoints();
        pageWidth = report.getActualPageWidthToPoints(); // Now page is without margin
        elementXPos = 0;
        elementYPos = 0;

        // The Document gets the full page size and its own default margins are not used; every
        // position adds the report margins through getAbsoluteX and getAbsoluteY instead.
        document =
            new Document(
                new com.lowagie.text.Rectangle(report.getPageWidthToPoints(), report.getPageHeightToPoints()));
        // Reset report state
        rootOutline = null;
        outlineStack = null;
        currentPageNumber = 1;
        treeCopy = "";
        currentSection = 1;
        treeStructure = new Vector<Integer>(); // reset tree structure
        pageCt = 1;
        savedStartPage = 1;
        isWriteRepeatSection = false;
        rowCount = 0;
        getOffScreenGraphics();
    }

    protected int getSection() {
        return currentSection;
    }

    protected int getTotalSections(){
    	return totalSections;
    }
    /**
     * Before any reset section this is the running number. Afterwards the physical page pageCt is
     * looked up in pageLookup, which a counting pass built, to get its page within its run.
     * Without an entry it falls back to currentPageNumber.
     */
    protected int getCurrentPageNumber() {
    	if(!resetPageNumber)
    		return currentPageNumber;
    	// if inpagesection we need to get the start page & total pages of that particular group
    	if(pageLookup!=null&&pageLookup.containsKey(new Integer(pageCt))){
    		int [] pages = pageLookup.get(new Integer(pageCt));
    		if(pages!=null && pages.length==2)
    			return pages[0];
    		else
    			return currentPageNumber;
    	}
    	else
    		return currentPageNumber;
    }
    /**
     * Uses the same lookup as getCurrentPageNumber but returns the run's total; for example, the
     * entry {2,5} gives 5 on page 2 of a five page run. Without an entry it returns
     * currentPageNumber, not totalPageNumber.
     */
    protected int getTotalPageNumber(){
	    if(!resetPageNumber)
	    	return totalPageNumber;
	    // if inpagesection we need to get the start page & total pages of that particular group
    	if(pageLookup!=null&&pageLookup.containsKey(new Integer(pageCt))){
    		int [] pages = pageLookup.get(new Integer(pageCt));
    		if(pages!=null && pages.length==2)
    			return pages[1];
    		else
    			return currentPageNumber;
    	}
    	else
    		return currentPageNumber;
    }

    /**
     * Returns a section sized to its content for the current tree position. The section is deep
     * copied only when something must change: formatted cells for this tree replace plain ones,
     * section cells for this tree are added, a tree-specific height applies, or a visible cell
     * resizes to fit. Every resize-to-fit cell is formatted and measured, and growth beyond its
     * height pushes lower cells down. If anything shifted, the copy grows to its minimum height
     * and is returned. Otherwise the original is returned with its linked vertical lines stretched
     * to its bottom.
     */
    protected ReportSection resizeSection(ReportGraphics g, ReportSection _sec,
        ReportTable tbl) throws Exception {

        Report temp_report = report;
        boolean shift = false;
        ReportSection sec = new ReportSection();
        boolean resize = false;
        boolean copied = false;

        // Get the formatted section based on the tree, if it exists
        if(treeStructure != null) {
        	if(_sec.hasFormattedCell(treeStructure)) {
        		// copied makes every branch share one copy, so the changes made by an earlier
        		// branch are kept.
        		if(!copied)sec.deepCopy(_sec); // deep copy
        		copied = true;

        		Hashtable<Integer,ReportCell> cellTable = sec.getFormattedCells(treeStructure);
        		// Replace the plain cell with the formatted cell
        		ReportCell[] cell = sec.getCells();
        		// Cells whose index appears in cellTable are replaced in the copy; the other
        		// indexes keep the plain cell.
        		for(int i = 0; i < cell.length; i++) {
        			if(cellTable.containsKey(i)) {
        				ReportCell formattedCell = cellTable.get(i);
        				cell[i] = formattedCell;
        			}
        		}

                resize = true;
                shift = true;
            }

        	if(_sec.hasSectionCells(treeStructure)) {
        		Vector<ReportCell> sectionCells = _sec.getSectionCells(treeStructure);
           	 	// Add the section cells to the current section
        		if(!copied)sec.deepCopy(_sec); // deep copy
        		copied = true;
        		if(sectionCells != null) {
        			for(int i = 0; i < sectionCells.size(); i++)
        				sec.addData( sectionCells.
        							elementAt(i));
        		}
              
        		resize = true;
        		shift = true;
        	}

        	// A positive height stored for this tree overrides the section's design height.
        	if(_sec.getHeight(treeStructure) > 0) {
        		if(!copied)sec.deepCopy(_sec); // deep copy
        		copied = true;
        		sec.setHeight(_sec.getHeight(treeStructure));
        		resize = true;
        		shift = true;
        	}
        }
        
        // The first visible resize-to-fit cell is enough to force the copy, so the loop stops
        // there.
        for(int i = 0; i < _sec.getCellCount() && !resize; i++) {
            if(_sec.getData(i).isVisible() &&
               _sec.getData(i).isResizeToFitContent()) {
                if(!copied)
                    sec.deepCopy(_sec); // deep copy

                copied = true;
                resize = true;
            }
        }

        if(resize)
            for(int i = 0; i < sec.getCellCount(); i++) {
                ReportCell element = sec.getData(i);
                if(element.isResizeToFitContent()) {
                    // The height of these objects comes from their content rather than from
                    // measured text, so they always count as a shift.
                    if(element instanceof SubReportObject||element instanceof ReportRTFObject||element instanceof TableOfContents){
                    	shift = true; // the height follows the contents of the SubReport, RTF Object or TOC
                    }
					// Formatted with the page values in effect, so page number fields are measured
					// with their final text.
					ReportCell cell = tbl.formatCell(element,
					getCurrentPageNumber(), currentSection,getTotalPageNumber(),totalSections, temp_report);
                    double h = g.getTextHeight(cell.getText(),
                                               cell.getRefFontToDraw(report.isAdjustFont()),
                                               cell.getWidth(),
                                               cell.getAlign(),
                                               cell.isNoWrap());

					// height is already calculated and set in the cell
                    if(cell instanceof ReportRTFObject || cell instanceof TableOfContents || cell instanceof SubReportObject){
                    	h=cell.getHeight();
                    }
					// With a section background color, the object is drawn with ReportUI's
					// graphics and a null target just to get its real height, which replaces the
					// measured one.
					if((cell instanceof ReportRTFObject || cell instanceof SubReportObject || cell instanceof TableOfContents) && _sec.getBgColor() != null){
                    	ReportGraphics temp_rg = reportUI.getReportGraphics();
                    	double[] res = temp_rg.drawCell(report,tbl,null,cell,sec,0,0,0);
                    	h = res[0];
                    }
                    // Growth is the measured height minus the cell height; for example, 1.2
                    // measured for a 1.0 cell pushes the cells below down by 0.2.
                    if(	h > cell.getHeight() &&
		    				cell.isVisible()) {
                    	shift = true;
                        ReportSection.resizeVerticallyAndShift(element, sec, h - cell.getHeight());
                    }
                }
            }

        // minH is the height that contains every cell after shifting. A section that is already at
        // least that tall keeps its height.
        if(shift) {
            double minH = sec.getMinHeight();
            if(sec.getHeight() < minH) { // Preserve the height if no need to change
                 if(sec.isResizeToFitContent()) { // resize
              		// Update the section's cells and background box size/position
                    double increase = ReportUI.getMaxIncreaseProportion(_sec, sec);
                    for(int i=0;i<sec.getCellCount();i++) {
                    	if(sec.getData(i) instanceof ReportLine && ((ReportLine)sec.getData(i)).isVertical() && ((ReportLine)sec.getData(i)).next()!=null){
                    		sec.getData(i).setHeight(sec.getMinHeight()-sec.getData(i).getY());
                    	}else if(sec.getData(i)!=null && !(sec.getData(i) instanceof ReportLine) ){
                    		// Cells added from section cells have no counterpart in the original,
                    		// so they count as 0 and keep their own height.
                    		double h1 = i < _sec.getCellCount() ? _sec.getData(i).getHeight() * increase : 0;
                    		double h2 = sec.getData(i).getHeight();
                    		sec.getData(i).setHeight((h1 > h2)?h1:h2);
                    	}
                    }
             	minH = sec.getMinHeight();
                 }
                 sec.setHeight(minH);
            }
            return sec;
        }
        else {
        	// stretch linked vertical lines down to the bottom of the section
    		for(int i=0;i<_sec.getCellCount();i++) {
    			// A linked vertical line (one with a next segment) is made to run from its y to
    			// the section bottom.
    			if(_sec.getData(i) instanceof ReportLine && ((ReportLine)_sec.getData(i)).next()!=null && ((ReportLine)_sec.getData(i)).isVertical())
    				_sec.getData(i).setHeight(_sec.getHeight()-_sec.getData(i).getY());
    		}
            return _sec;
        }

    }
    
    /**
     * With previousRowValue cleared, the next resizeTable call starts a new dual color run with
     * every column on its first color.
     */
    private void resetDualColor()
    {
    	previousRowValue = null;
    }

    // version of resizeSection(ReportGraphics, ReportSection, ReportTable) for a table row given by rowIndex
    protected ReportTable resizeTable(ReportGraphics g, ReportTable _tbl,int rowIndex) throws Exception {

        // Starts from any precomputed formatted row for this row index and tree level, then
        // updates the dual colors, then measures resize-to-fit columns. Returns a resized copy, or
        // the original table when nothing grew.
        Report temp_report = report;
        boolean shift = false;

        ReportTable tbl = new ReportTable();
        boolean resize = false;

        rowElements = null;

        // Get the formatted table based on the tree, if it exists
        double rowHeight = 0;
        // The key carries the tree level, so the same row index inside different groups gets its
        // own formatted row.
        if(rows != null) {
			FormattedRowKey key = null;
			if(treeStructure != null && treeStructure.size() != 0) {
				key = new FormattedRowKey (rowIndex,getTreeLevel());
			} else {
				key = new FormattedRowKey (rowIndex,null);
			}
			
           	if(rows.containsKey(key)) {
        		FormattedRow row = rows.get(key);
        		if(row != null) {
        			rowHeight = row.getRowHeight();
                    rowElements = row.getRowElements();

                    // for clone in copy constructor
                    for(int j=0;j<_tbl.getColumnCount();j++){
                    	// The copy needs as many columns as the source before deepCopy fills them.
                    	tbl.addColumn(new ReportColumn());
                    }
                    tbl.deepCopy(_tbl); // deep copy
                    tbl.setHeight(rowHeight);
                    resize = true;
                    shift = true;
                }
            }
        	
        }

        // Dual colors advance only outside fit-group simulation and before the first export
        // completes, so each row is counted once per pass.
        if(!calculated && !checkFitGroupOnPage)
        {
            // First row: every column starts on its first color, and its values become the
            // baseline.
            if(previousRowValue == null)
            {
                previousRowValue = new Object[_tbl.getColumnCount()];
                previousRowIsBGColor2 = new boolean[_tbl.getColumnCount()];
                for(int i=0;i<_tbl.getColumnCount();i++)
                {
                	previousRowValue[i] = _tbl.getColumn(i).getData(rowIndex);
                	previousRowIsBGColor2[i] = false;
                }
            }
            else
            {
            	for(int i=0;i<_tbl.getColumnCount();i++)
        		{
                	// index lists the columns whose values decide this column's color. If any of
                	// them changed since the previous row, the color flips, but a change to an
                	// empty string does not count. For example, values A, A, B give colors 1, 1,
                	// 2.
                	int index[] = _tbl.getColumn(i).getDualColorColInfoIndex();
                	if(index != null)
                	{
                		boolean different = false;
                		for(int j : index)
                		{
                			if((previousRowValue[j] == null && _tbl.getColumn(j).getData(rowIndex) != null) ||
                					((previousRowValue[j] != null) && 
                							(!previousRowValue[j].equals(_tbl.getColumn(j).getData(rowIndex))) && 
                							(!"".equals(_tbl.getColumn(j).getData(rowIndex)))))
                			{
                				different = true;
                				break;
                			}
                		}
    					if(different)
    					{
    						previousRowIsBGColor2[i] = !previousRowIsBGColor2[i];
    					}
    					_tbl.getColumn(i).setIsBGColor2(rowIndex, previousRowIsBGColor2[i]);
                	}
                }
            }
        	// Stored after every row so that the next row compares against it.
        	for(int i=0;i<_tbl.getColumnCount();i++)
        	{
        		previousRowValue[i] = _tbl.getColumn(i).getData(rowIndex);
        	}
        }

        // Check for size changes of different types
        for(int i = 0; i < _tbl.getColumnCount() && !resize; i++) {
        	
            // Only a visible resize-to-fit column triggers measuring. positionCopy gives a copy
            // whose columns can be resized without touching the original.
            if(_tbl.getColumn(i).isVisible() &&
               _tbl.getColumn(i).isResizeToFitContent()) {
                tbl.positionCopy(_tbl); // positionCopy
                
                resize = true;
            }
        }

        if(resize) {
			for(int i = 0; i < tbl.getColumnCount(); i++) {
				if(tbl.getColumn(i).isResizeToFitContent()){
					ReportCell cell = tbl.formatCell(tbl.getColumn(i), rowIndex, temp_report);
				
					double h = g.getTextHeight(cell.getText(),
									   cell.getRefFontToDraw(report.isAdjustFont()),
									   cell.getWidth(),
									   cell.getAlign(),
									   cell.isNoWrap());

					// RTF cells in a table with a background are drawn against the table to get
					// their real height.
					if(cell instanceof ReportRTFObject  && _tbl.getBgColor() != null){
						ReportGraphics temp_rg = reportUI.getReportGraphics();
						double[] res = temp_rg.drawCell(report, tbl, null, cell, tbl, 0,0,0); // the RTF is inside the table, so its height is measured against the table
						h = res[0]; // use the RTF height directly
					}

					if(	h > cell.getHeight() &&
							cell.isVisible()) {
						shift = true;
						// Same growth rule as resizeSection: a measured 0.3 for a 0.2 column adds
						// 0.1 and shifts the lower columns down.
						ReportTable.resizeVerticallyAndShift(tbl.getColumn(i), tbl,
								 h - cell.getHeight());
					}
				}            	
            }
        }

        if(shift){
            double minH = tbl.getMinHeight();
			if(tbl.getHeight() < minH) {
				// increase is the growth ratio; for example, height 0.2 and minimum 0.3 give
				// (0.3-0.2)/0.2+1 = 1.5. It scales column heights, grid images and linked vertical
				// lines.
				double increase = (minH - tbl.getHeight()) / tbl.getHeight() + 1;
				if(tbl.isResizeToFitContent()) { 
				 // resize
					for(int i=0;i<tbl.getColumnCount();i++) {
                       double h1 = _tbl.getColumn(i).getHeight() * increase;
                       double h2 = tbl.getColumn(i).getHeight();
                       tbl.getColumn(i).setHeight((h1 > h2)?h1:h2);
                	}
                	// resize the image height as well for grids
                	for(int i=0;i<tbl.getImageCount();i++) {
                		ReportImage image = tbl.getImage(i);
                		if(image instanceof ReportGrid && ((ReportGrid)image).getHeight()>=0)
                			image.setHeight(image.getHeight() * increase);
                	}

                	minH = tbl.getMinHeight();
                }
            	// stretch linked vertical lines along with the row
            	for(int i=0;i<tbl.getImageCount();i++) {
            		ReportImage image = tbl.getImage(i);
            		if(image instanceof ReportLine && ((ReportLine)image).isVertical() && ((ReportLine)image).next()!=null){
	            		image.setHeight(image.getHeight()*increase+.01);
            		}
            	}
            		
				tbl.setHeight(minH);
			}
            
			return tbl;
        }
        else {
    		// stretch linked vertical lines down to the bottom of the table
    		for(int i=0;i<_tbl.getImageCount();i++) {
        		// Without growth, linked vertical lines are still stretched from their y to the
        		// table's bottom.
        		if(_tbl.getImage(i) instanceof ReportLine && ((ReportLine)_tbl.getImage(i)).next()!=null && ((ReportLine)_tbl.getImage(i)).isVertical())
        			_tbl.getImage(i).setHeight(_tbl.getHeight()-_tbl.getImage(i).getY());
          	}
            return _tbl;
        }
    }

        
    // converts treeStructure Vector to an array
    protected int[] getTreeLevel() {
        if(treeStructure != null && treeStructure.size() > 0) {
            int[] values = new int[treeStructure.size()];
            for(int i = 0; i < treeStructure.size(); i++)
                values[i] = treeStructure.elementAt(i).intValue();
            return values;
        }
        return null;
    }

    // returns the string key corresponding to the section related tree structure
    // e.g. Tree_0_1_2
    protected String getTreeStringKey() {
	if(treeStructure != null && treeStructure.size() > 0) {
            String key = "Tree_";
            int size = treeStructure.size();
            for(int i=0;i<size-1;i++) {
                key += treeStructure.elementAt(i).intValue()+"_";
            }
            key += treeStructure.elementAt(size-1);

            return key;
        }
        return null;
    }

    // returns the section id corresponding to the treeStructure level
    protected int getCurrentSectionID() {

        // Index of the innermost group. 0 means the first group at its level, which printOnNewPage
        // uses for skip-first-group.
        if(treeStructure != null && treeStructure.size() > 0) {
            int lastID = treeStructure.size();
            return treeStructure.elementAt(lastID-1).intValue();
        }
        return 0;
    }

    /**
     * Counting passes run first when page totals are needed: a getTotalPages formula or script,
     * draw-before-display, a TOC, or column wrap. Each one writes to a stream that discards
     * output, takes the last page number as the total, builds pageLookup and calls init again.
     * With a TOC enabled, another such pass follows. The real pass then writes to out.
     */
    public void exportPDF(OutputStream out, String fileName, String userPass,
                          String ownerPass, int permissions,
                          String javaScript) throws Exception {
        try {

            long totalTime = System.currentTimeMillis();
            long newreportUI = System.currentTimeMillis();
            this.reportUI = new ReportUI(report, offScreenGraphics, false);
            
            reportUI.preCalcTotalSections();
            if (debugMode) {
                System.out.println("REPORT UI: " + ((System.currentTimeMillis() - newreportUI)/1000.0));
            }

            totalSections = reportUI.getTotalSections();
            reportGraphics = reportUI.getReportGraphics();
            // The footer height comes from the resized page footer, measured against the last
            // table, and is 0 when the footer has nothing to draw. The body height then excludes
            // it.
            pageFooterHeight = hasNoData(report.getPageFooter())? 0: resizeSection(reportGraphics, report.getPageFooter(), report.getReportTables().elementAt(report.getReportTables().size()-1)).getHeightToPoints();
            pageHeight = report.getPageHeightToPoints() - topMargin - bottomMargin - pageFooterHeight;

            long totalPTime = System.currentTimeMillis();
            if (report.hasFormulaExp("getTotalPages(") ||
                report.hasScriptExp("getTotalPages(") ||
                report.drawBeforeDisplay || report.isTocEnabled() ||
                report.getColumnWrap() != null) {
                if (debugMode)
                    System.out.println("CONTAINS TOTAL PAGES.....");
                OutputStream temp = new DoNothingOutputStream();
                // While this is set, writeTableDataElement draws nothing and only records
                // bookmarks, and the protected exportPDF formats the tables.
                checkTotalPageNumber = true;
                exportPDF(temp,  userPass, ownerPass, permissions,
                        javaScript);
                temp.flush();
                temp.close();
                // The page counter left by the pass is the total; for example, a pass that ends on
                // page 7 makes totalPageNumber 7.
                totalPageNumber = currentPageNumber;
                populatePageLookupTable();
                // init restores the counters and supplies a new Document, since the finished pass
                // closed the old one.
                init();
            }

            if (report.isTocEnabled()) {
                OutputStream temp = new DoNothingOutputStream();
                exportPDF(temp, userPass, ownerPass, permissions, javaScript);
                temp.flush();
                temp.close();
                totalPageNumber = currentPageNumber;
                populatePageLookupTable();
                init();
            }

            if (debugMode)
                System.out.println("CAL TOTAL PAGE: " + ((System.currentTimeMillis() - totalPTime)/1000.0));

            // populateTable false stops addSectionTotalPagesTableEntry from changing the run
            // totals that pageLookup was built from.
            checkTotalPageNumber = false;
            populateTable = false;
            exportPDF(out, userPass, ownerPass, permissions, javaScript);
            if (debugMode)
                System.out.println("TOTAL TIME: " + ((System.currentTimeMillis() - totalTime)/1000.0));
            calculated = true;

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Failed to export PDF", ex);
            throw ex;
        }
    }

    // maps each page number to {page within its section, total pages of that section}
    protected void populatePageLookupTable() {

        // Both vectors are consumed here. Mismatched sizes, an empty list or a missing vector
        // leave pageLookup as it was.
        if (sectionTotalPages == null ||
            sectionStartPage == null)
            return;

        if (sectionTotalPages.size() != sectionStartPage.size()) {
            return;
        }

        if (sectionTotalPages.size() == 0) {
            return;
        }

        int count = sectionTotalPages.size();

        int lastSectionTotalPages = sectionTotalPages.elementAt(count - 1).intValue();
        int lastSectionStartPage = sectionStartPage.elementAt(count - 1).intValue();
        // Walking from last to first, an entry that shares its start page with the entry after it
        // takes that entry's total, so runs that start together share one total.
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
        // Pages before the next run's start map to {i, i}. From a start page on, that run's pages
        // map to {1..n, n}. For example, start 3, total 2 and pageCt 5 give 1:{1,1}, 2:{2,2},
        // 3:{1,2}, 4:{2,2}, and page 5 gets no entry.
        for (int i = 1; i <= pageCt; i++) {

            if (i < nextStartPage) {
                pageLookup.put(Integer.valueOf(i), new int[]{i, i});
            } else if  (i == nextStartPage) {
                nextTotalPages = sectionTotalPages.remove(0).intValue();
                nextStartPage = sectionStartPage.remove(0).intValue();
                boolean flag = false;
                for (int j = 1; j <= nextTotalPages; j++, i++) {
                    pageLookup.put(Integer.valueOf(i), new int[]{j, nextTotalPages});
                    flag = true;
                }
                if (sectionTotalPages.size() > 0) {
                    nextTotalPages = sectionTotalPages.elementAt(0).intValue();
                    nextStartPage = sectionStartPage.elementAt(0).intValue();
                }
                // The inner loop leaves i one past the run; stepping back cancels out the outer
                // loop's increment.
                if (flag)
                    i--;
            }
        }

        return;
    }


    /**
     * One pass: sends drill-down bytes if needed, opens the writer with optional encryption,
     * prepares section templates and the background image, writes the page header, report header,
     * tables, report footer and final page footer, then the watermark and the extra section pages.
     * The document is closed on success and on failure.
     */
    protected void exportPDF(OutputStream out, String userPass, String ownerPass, int permissions, String javaScript) throws Exception {
        try {

            // With a key generator, the bytes count as handled and nothing is sent from here.
            if (report.isDynamicExport() && !ddBytesSentToServlet) {
                if (report.getDynamicReportKeyGenerator() != null ) {
                    ddBytesSentToServlet = true;
                } else
                    drilldownDynamicExport(report);
            }

            language = new UserLanguage().getUserLanguage();
            os = new UserLanguage().getSystemProperty("os.name");
            PdfWriter writer = PdfWriter.getInstance(document, out);
            // An empty password counts as no password. With neither password set, the output is
            // not encrypted.
            if (userPass != null && userPass.equals(""))
                userPass = null;
            if (ownerPass != null && ownerPass.equals(""))
                ownerPass = null;
            if (userPass != null || ownerPass != null) {
                writer.setEncryption(DocWriter.getISOBytes(userPass), DocWriter.getISOBytes(ownerPass), permissions, pdfEncStrength ? PdfWriter.STANDARD_ENCRYPTION_128 : PdfWriter.STANDARD_ENCRYPTION_40);
            }
            document.open();
            // templates[0] is the live page content. Templates 1 to n-1 are page-sized templates
            // for the other horizontal sections, which addAllTemplates stamps onto extra pages.
            templates = new PdfContentByte[totalSections];
            templates[0] = writer.getDirectContent();

            ReportImage image = report.getBackgroundImage();
            if (image != null && image.getWidth()!= 0 && image.getHeight()!= 0) {
                float w = image.getWidthToPoints();
                float h = image.getHeightToPoints();
                // Image option 1 stretches the background to the whole page. Other options keep
                // the image size: option 2 tiles it and any other value centers it, both in
                // writePageSections.
                if (image.getImageOption() == 1) {
                    w = report.getPageWidthToPoints();
                    h = report.getPageHeightToPoints();
                }
                backgroundImage_template = templates[0].createTemplate(w, h);
                writeReportImageHelper(image, report.getBackgroundColor(), backgroundImage_template, 0f, 0f, w, h);
            }

            for (int i = 1; i < templates.length; i++) {
                templates[i] = templates[0].createTemplate(document.getPageSize().getWidth(), document.getPageSize().getHeight());
            }

            ReportTable table=null;

            // Formatting happens in the first counting pass and isTableFormatted prevents a
            // repeat; without a counting pass this method does not format.
            if (report.getInitializeReportError()==null && checkTotalPageNumber) {
                formatTable();
            }

            Vector<ReportTable> vec = report.getReportTables();
            // The page header takes the first table as its data context and the page footer takes
            // the last one.
            if (vec.size() > 0) {
                table = vec.elementAt(0);
                hTable = vec.elementAt(0);
                fTable = vec.elementAt(vec.size()-1);
            } else {
                throw new Exception("The report does not contain any table. Please check and try again later.");
            }

            startToGetData(table);
            
            // An initialization error replaces the whole report body with a single error section.
            if (report.getInitializeReportError()!=null) {
                ReportSection section = ReportUI.createErrorSection(report.getActualPageWidth(), report.getActualPageHeight(), report.getInitializeReportError());
                writeSection(section, table);
            } else {

                writePageSections(true);

                writeSection(report.getReportHeader(), table);

                // Each table gets its own repeat-section lists and wrap state. wrapInfo starts at
                // wrap column 0, with both y values at the cursor.
                for (int i = 0; i < vec.size(); i++) {
                    table = vec.elementAt(i);
                    initRepeatSection();
                    setColumnWrap();
                    wrapInfo = new float[]{0.0f, elementYPos, elementYPos};
                    writeReportTable(table);
                    // After a wrapped table, the cursor moves to the lowest y of any wrap column
                    // so the next table starts below all of them.
                    if ( doColumnWrap && wrapInfo != null ) {
                        if (elementYPos < curMaxY )
                            elementYPos = curMaxY;
                        resetColumnWrap();
                    }
                }

                // Subclasses that compute totals pass their aggregate and result columns so that
                // report footer cells can show them.
                if (this instanceof PDFReportSummary) {
                    writeSection(report.getReportFooter(), fTable, ((PDFReportSummary)this).footerAggCol
                                                                 ,((PDFReportSummary)this). footerResCol
                                                                 );
                } else if (this instanceof PDFReportColumnar) {
                    writeSection(report.getReportFooter(), fTable, ((PDFReportColumnar)this).footerAggCol
                                                                 , ((PDFReportColumnar)this).footerResCol
                                                                 );
                } else if (this instanceof PDFReportCrossTab) {
                    writeSection(report.getReportFooter(), fTable, ((PDFReportCrossTab)this).footerAggCol
                                                                 , ((PDFReportCrossTab)this).footerResCol
                                                                 );
                } else if (this instanceof PDFReportMasterDetails) {
                    writeSection(report.getReportFooter(), fTable, ((PDFReportMasterDetails)this).footerAggCol
                                                                 , ((PDFReportMasterDetails)this).footerResCol
                                                                 );
                } else
                    writeSection(report.getReportFooter(), fTable);

                // With the cursor at pageHeight, getY places footer cells below the body, in the
                // band that getAbsoluteY reserves for the footer.
                elementYPos = pageHeight;
                writePageSections(false);
            }
            // The watermark and the extra section pages must be added while the document is still
            // open.
            writeWaterMark();
            addAllTemplates();
            if (javaScript != null) {
                writer.addJavaScript(javaScript);
            }
        } catch (IOException ioe) {
              LOGGER.log(Level.FINER, "Failed to export PDF", ioe);
            document.close();
            throw ioe;
        } catch (Exception ex) {
              LOGGER.log(Level.SEVERE, "Failed to export PDF", ex);
            try {
                document.close();
            } catch (Exception e) {
                LOGGER.log(Level.FINEST, "Failed to close document", e);
            }
            throw ex;
        }
        // Closing flushes the PDF to out. A failure here is only logged.
        try {
            document.close();
        } catch (Exception e) {
            LOGGER.log(Level.FINEST, "Failed to close document", e);
        }
    }

    /**
     * Draws the page header or footer once per horizontal section. Header and footer cells lie
     * within the first page width, so they are written to templates[0]; pointing templates[0] at
     * section i gives every section its own copy. The header pass also paints the page background
     * and background image unless a group is being simulated. The cursor is reset for each
     * section, and currentSection counts the sections for page fields.
     */
    private void writePageSections(boolean header) throws Exception {

        currentSection = 1;

        PdfContentByte first = templates[0];

        float old_elementYPos = elementYPos;

        inPageSection = true;
        for (int i = 0; i < templates.length; i++) {
            templates[0] = templates[i];
            elementYPos = old_elementYPos;

            if (header) {
                if (!checkFitGroupOnPage) {

                    // The background rectangle covers the whole page, margins included.
                    Rectangle rect = new Rectangle(0, 0, document.getPageSize().getWidth(),
                            document.getPageSize().getHeight());
                    rect.setBorder(0);
                    rect.setBackgroundColor(report.getBackgroundColor());
                    templates[i].rectangle(rect);

                    if (backgroundImage_template != null) {
                        ReportImage image = report.getBackgroundImage();
                        if (image != null && image.getWidth()!= 0 && image.getHeight()!= 0) {
                            if (image.getImageOption() == 1) {
                                templates[i].addTemplate(backgroundImage_template, 0f, 0f);
                            } else if (report.getBackgroundImage().getImageOption() == 2) {
                                float y = report.getPageHeightToPoints();
                                float x = 0f;
                                // Option 2 tiles from the top-left corner: rows step down one
                                // image height until y reaches 0, and columns step right until the
                                // page width, so partial tiles at the right and bottom edges are
                                // drawn as well.
                                while (y > 0) {
                                    x = 0f;
                                    while (x < report.getPageWidthToPoints()) {
                                        templates[i].addTemplate(backgroundImage_template, x, y - image.getHeightToPoints());
                                        x+=image.getWidthToPoints();
                                    }
                                    y-= image.getHeightToPoints();
                                }
                            } else {
                                // Centered: the offset is half of the leftover width and half of
                                // the leftover height.
                                templates[i].addTemplate(backgroundImage_template, (report.getPageWidthToPoints() - image.getWidthToPoints())/2, (report.getPageHeightToPoints() - image.getHeightToPoints())/2);
                            }
                        }
                    }
                }

                // The height is kept so that pageBreak knows where an empty body starts.
                pageHeaderHeight = writeSection(report.getPageHeader(), hTable);
            } else {
                writeSection(report.getPageFooter(), fTable, false);
            }
            currentSection++;
        }

        // templates[0] and currentSection are restored, because every later write depends on them.
        templates[0] = first;
        currentSection = 1;

        inPageSection = false;
    }



    /**
     * Each extra horizontal section gets a new document page with its template stamped at the
     * origin, so a report two sections wide produces two consecutive PDF pages per page.
     */
    protected void addAllTemplates() throws DocumentException, Exception {
        for (int i = 1; i < templates.length; i++) {
            document.newPage();

            if (templates[i] instanceof PdfTemplate)
                templates[0].addTemplate((PdfTemplate)templates[i], 0.0f, 0.0f);
        }
    }

    /**
     * Gives the extra sections new blank templates after a break, since the old ones are already
     * stamped. Background templates are recreated under them only while writeCells has them
     * active.
     */
    protected void resetAllTemplates() {
        for (int i = 1; i < templates.length; i++)
            templates[i] = templates[0].createTemplate(document.getPageSize().getWidth(), document.getPageSize().getHeight());
        if(background_templates != null) {
            background_templates = new PdfTemplate[templates.length];
            for(int i = 0; i < templates.length; i++) {
                background_templates[i] = templates[0].createTemplate(document.getPageSize().getWidth(), document.getPageSize().getHeight());
                templates[i].addTemplate(background_templates[i], 0.0f, 0.0f);
            }
        }
    }

    void setColumnWrap() {
        setColumnWrap(pageWidth);
    }

    /**
     * Column wrap applies to report types 0, 4 and 1 when a ColumnWrap element exists. The count
     * is capped at floor(width / wrap width) - 1; for example, width 540 and wrap width 180 allow
     * 2 extra columns. A negative or too large request takes the cap, and a cap below 0 becomes 0.
     */
    void setColumnWrap(float pWidth) {
        if ( ( report.getReportType() == 0 ||
               report.getReportType() == 4 ||
               report.getReportType() == 1 ) &&
             report.getColumnWrap() != null ) {
            doColumnWrap = true;
            columnWrapWidth = report.getColumnWrap().getXToPoints();
            columnWrapCount = report.getColumnWrap().getWrapCount();
            int maxWrapCount = (int)Math.floor(pWidth/columnWrapWidth)-1;
            if ( columnWrapCount < 0 || columnWrapCount > maxWrapCount )
                columnWrapCount = maxWrapCount;
            if ( columnWrapCount < 0 ) columnWrapCount = 0;
        } else {
            resetColumnWrap();
        }
    }

    void resetColumnWrap() {
        columnWrapWidth = 0.0f;
        columnWrapCount = 0;
        doColumnWrap = false;
        resetColumnWrapTableUI();
    }

    void resetColumnWrapTableUI() {
        columnWrapInitialRow = 0;
        columnWrapDisplayRow = 0;
    }

    void formatTable() throws Exception {
        if (!isTableFormatted) {
            if (!skipFormatTable){
                report.formatTable();
            }
            isTableFormatted = true;
        }
    }


    /**
     * Fills the section background across every horizontal section, one pageWidth apart. The
     * height is limited to one page height, and nothing is filled during fit-group simulation.
     */
    protected void writeSectionBgColor(ReportElement section) {
        if (section.getBgColor() != null && !checkFitGroupOnPage) {
            float heightPoints = section.getHeightToPoints();
            if (heightPoints > pageHeight)
                heightPoints = pageHeight;
            // PDF y grows upward, so the rectangle runs from the element's top minus its height up
            // to its top.
            float lly = getY(section) - (heightPoints);
            float ury = getY(section);

            for (int i=0; i < templates.length; i++) {
                writeFilledRectangle(pageWidth * i, lly,  pageWidth * (i+1), ury, section.getBgColor());
            }
        }
    }

    /**
     * Variant that carries aggregate columns, used for report footers. Script changes to color,
     * new page, visibility and reset are applied for this write and restored afterwards, so the
     * script runs afresh for every group. Children inherit the parent's repeat flag and are drawn
     * through the helper directly.
     */
    protected void writeSection(ReportSection section, ReportTable tbl, Vector preAggCol, Vector resultCol) throws Exception, IOException, MalformedURLException {

        if (!titleAdjusted)
            titleAdjusted = reportUI.adjustReportTitle(reportUI.getReportGraphics(), report.getReportHeader());

        Color bgColor = null;
        boolean printOnNewPage = false;
        boolean visible = false;
        boolean resetPageNumber = false;
        if (section.getScriptObj() != null) {
            bgColor = section.getBgColor();
            printOnNewPage = section.isPrintOnNewPage();
            visible = section.isVisible();
            resetPageNumber = section.isResetPageNumber();
            section.getScriptObj().applyScript(tbl, currentPageNumber, currentSection, totalPageNumber, totalSections, report, section);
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
	 * Write a report section to the document.
	 *
	 * @param orgSection		section	to write
	 */
	protected void writeSectionHelper(ReportSection orgSection, ReportTable tbl, Vector preAggCol, Vector resultCol)
		throws Exception, IOException, MalformedURLException {

		// Unlike the boolean variant, this helper returns for an empty section before any
		// print-on-new-page break, and it does not start page total tracking.
		if (orgSection == null || !orgSection.isVisible()) return;

		if (orgSection.isResetPageNumber()) {
			resetPageNumber = true;
		}
		if(hasNoData(orgSection)){
			return;
		}
		boolean doColumnWrap_BAK = doColumnWrap;

		int totalDrawCol = columnWrapCount; 
		boolean repeatTableHeader = false;
		
		// Page header and footer, report header and footer, RPT_HDR and RPT_FTR sections, and
		// sections with a TOC turn column wrap off for this write. Of the remaining sections, the
		// TBL0_HDR table header is drawn once per wrap column, limited on the last page of the
		// real pass to lastDrawCol, and all others are drawn once.
		if (orgSection != report.getPageHeader() && orgSection != report.getPageFooter() &&
				orgSection != report.getReportHeader() && orgSection != report.getReportFooter() &&
				!orgSection.getID().startsWith("RPT_HDR") &&
				!orgSection.getID().startsWith("RPT_FTR") &&  
				(orgSection.getTOC() == null )) {
			if(orgSection.getID().equals("TBL0_HDR")){  // repeat table column headers
				repeatTableHeader = true;
				if (!checkTotalPageNumber && totalPageNumber == currentPageNumber) {
					totalDrawCol = lastDrawCol;
				}
			}
			else{ // suppress column wrapping for all other sections.
				totalDrawCol = 0;
			}
		} else {
			doColumnWrap = false;
			totalDrawCol = 0;
		}

		// Repeated sections being replayed after a break must not break again.
		if (!isWriteRepeatSection && printOnNewPage(orgSection)) {
				pageBreak(orgSection);
		}

		//	Resize this section for any enclosed objects requiring full section
		//(objects that expand as much as possible to fill up this section)
		ReportSection cellArray = resizeSection(reportGraphics, orgSection, tbl);

		// Breaks when the resized height no longer fits below the cursor.
		pageBreak(cellArray.getHeightToPoints(), orgSection);

		//First -- sort permanent cells.
		ReportCell[] cells = cellArray.sortCell(1, true); // sort within Row
		if (this instanceof PDFSubReport) {
			reportUI.setCurX(QbUtil.pointsToInch(elementXPos + ((PDFSubReport) this).offsetX));
		} else {
			reportUI.setCurX(QbUtil.pointsToInch(elementXPos));
		}

		double[] temp = null;
		double[] tempRowShifts = null;
		// For crosstab fixed fields, cells are split first and row shifts are computed separately
		// from column shifts; otherwise one shift array serves both. ReportUI's x is restored
		// because the row shift calculation moves it.
		if(report.isCrossTabFixedField()){
			double oldX = reportUI.curX;
			cells = reportUI.splitCells(cells);
			cells = (ReportCell[]) ReportElement.sortElement(cells,1, true); 	// sort within Row
			Object[] objs = reportUI.calculateRowShifts(cells,tbl);
			reportUI.setCurX(oldX);
			cells = (ReportCell[]) objs[0];
			tempRowShifts = (double[])objs[1];
			temp = reportUI.calculateShifts(cells,tbl);
		}
		else{
			temp = reportUI.calculateShifts(cells,tbl);
			tempRowShifts =temp;
		}

		//Convert shifts to points.
		shifts = new float[temp.length];
		for (int i=0; i<temp.length; i++) {
			shifts[i] = QbUtil.toPoints((temp[i]));
		}
		rowShifts = new float[tempRowShifts.length];
		for (int i=0; i<tempRowShifts.length; i++) {
			rowShifts[i] = QbUtil.toPoints((tempRowShifts[i]));
		}		

		// A subreport paints its background offset by the sum of all shifts, then clears the
		// offset again.
		if (!(this instanceof PDFSubReport)) {
			writeSectionBgColor(cellArray);
		} else {
			((PDFSubReport) this).shift = 0;

			for (float shift : shifts){
				((PDFSubReport) this).shift += shift;
			}
			writeSectionBgColor(cellArray);
			((PDFSubReport) this).shift = 0;
		}

		ReportElement cell; 
		float bottomY = elementYPos + cellArray.getHeightToPoints(); // initial value only

		Vector<PDFSubReport> subReports = new Vector();
		boolean hasToc = false;
		// curArea counts wrap columns. The repeated header moves one wrap width right per column,
		// and other sections move to the current wrap column.
		for(int curArea = 0; curArea<= totalDrawCol; curArea++){
			float delta = 0;
			if(repeatTableHeader){
				delta = curArea * columnWrapWidth;
			}
			else if (doColumnWrap && wrapInfo != null){
				delta = wrapInfo[0] * columnWrapWidth;
			}
			//This block calculates the location that each determinate element should
			//be placed, based on the shift amounts determined above, and elements
			//placed above it.
			for(int i=0; i<cells.length; i++){
				// drawX is the cell's x plus the row shifts of earlier cells that overlap it. An
				// ordinary cell also adds its own shift before its x, while a subreport adds its
				// own only after, so it keeps its x.
				elementXPos = 0;
				for(int l=0; l<i; l++){
					if(reportUI.isWithIn(cells[i], cells[l])){
						incElementXPos(rowShifts[l]);
					}
				}
				if(cells[i] instanceof SubReportObject){
					cells[i].setDrawX(cells[i].getXToPoints() + elementXPos);
					incElementXPos(rowShifts[i]);
				}else{
					incElementXPos(rowShifts[i]);
					cells[i].setDrawX(cells[i].getXToPoints() + elementXPos);
				}

			}
			cells = (ReportCell[]) ReportElement.sortElement(cells,2, true);

			for (ReportCell cell2 : cells) {
				// elementXPos becomes the gap between drawn and designed x, so getX(cell) yields
				// drawX plus delta.
				elementXPos =  delta + (float) cell2.getDrawX() - cell2.getXToPoints();

				if (skipCell(cell2)) continue;
				// skip page header/footer elements that extend beyond the page width
				if ((orgSection == report.getPageHeader() || orgSection == report.getPageFooter()) &&
						cell2.getXToPoints() + cell2.getWidthToPoints() > pageWidth) {
					continue;
				}

				if (cell2 instanceof ReportLine  || cell2 instanceof ReportGrid){
					// Match-column-width lines and grids span from their x to the table's total
					// column width.
					if (cell2 instanceof ReportLine && !((ReportLine) cell2).isVertical() && (((ReportLine) cell2).isMatchColumnWidths())) {
						((ReportLine) cell2).setWidth(tbl.getColumnWidths() - cell2.getX());
					}
					if (cell2 instanceof ReportGrid && (((ReportGrid) cell2).isMatchColumnWidths())) {
						((ReportGrid) cell2).setWidth(tbl.getColumnWidths() - cell2.getX());
					}
					writeTableDataElement(tbl.formatCell(cell2, currentPageNumber, currentSection, totalPageNumber, totalSections, report), tbl, cellArray);
				}
				else {
					cell = tbl.formatCell(cell2, currentPageNumber, currentSection, totalPageNumber, totalSections, report);
					if (cell == null || !cell.isVisible()) continue;

					// Subreports, RTF objects and enabled TOCs run as PDFSubReport threads. Inside
					// repeated or page sections they keep their design height.
					if (cell instanceof SubReportObject || cell instanceof ReportRTFObject || (cell instanceof TableOfContents && report.isTocEnabled())) {
						if (cellArray.isRepeatOnEveryPage() || orgSection == report.getPageHeader() || orgSection == report.getPageFooter()) {
							cell.setResizeToFitContent(false);
						}

						// During counting or fit-group passes, only objects that resize to fit are
						// run, since only those change the page count.
						if ((!checkTotalPageNumber && !checkFitGroupOnPage) || cell.isResizeToFitContent()) {
							PDFSubReport pdfSub = null;
							if (cell instanceof SubReportObject) {
								pdfSub = writeSubReport((SubReportObject) cell, tbl, cellArray);
							} else if (cell instanceof ReportRTFObject) {
								pdfSub = writeRTFObject((ReportRTFObject) cell, tbl, cellArray);
							} else if (cell instanceof TableOfContents) {
								pdfSub = writeTOCObject((TableOfContents) cell, tbl, cellArray);
							}
							// A finished object that ended below the section moves bottomY down.
							// An unfinished one is queued newest first, and the section is
							// stretched down to the page bottom.
							if (pdfSub != null && pdfSub.isFinished()) {
								if (pdfSub.elementYPos > bottomY && cell.isResizeToFitContent()) {
									bottomY = pdfSub.elementYPos;
									cellArray.setHeight(QbUtil.pointsToInch(pageHeight) - QbUtil.pointsToInch(pdfSub.pageTopY) + ((SubReportObject) cell).getY());
								}
							} else if (pdfSub != null) {
								subReports.insertElementAt(pdfSub, 0);
								cellArray.setHeight(QbUtil.pointsToInch(pageHeight) - QbUtil.pointsToInch(pdfSub.pageTopY) + ((SubReportObject) cell).getY());
							}
						}
					}
					else {
						// Ordinary cells are drawn in the real pass. In counting passes, only
						// cells whose script mentions BOOKMARK go on, so their bookmark pages get
						// recorded.
						if ((!checkTotalPageNumber && !checkFitGroupOnPage)
								|| (report.isTocEnabled() &&
								!report.getTableOfContentsObject().isUseGroups()
									&& (cell2.getScript() != null
									&& cell2.getScript().toUpperCase().indexOf("BOOKMARK") >= 0))) {
							ReportElement elt = tbl.formatCell(cell2, -1, currentPageNumber, currentSection, totalPageNumber, totalSections, report, false, preAggCol, resultCol);
							writeTableDataElement(elt, tbl, cellArray);
						}
					}
				}
			}
		}
		doColumnWrap = doColumnWrap_BAK;

		// Queued objects continue on new pages and the cursor ends where they finish. Otherwise
		// the cursor moves by the section height, or further if an object ended lower.
		if (subReports.size() > 0) {
			elementYPos = writeRemainingSubReports(subReports, orgSection);
		} else if(!hasToc){
			elementYPos += cellArray.getHeightToPoints();

			if (bottomY > elementYPos) {
				elementYPos = bottomY;
			}
		}

		// curMaxY keeps the lower of this section's bottom and the previous wrap column's bottom.
		// A repeated table header moves the wrap start y below itself.
		if (doColumnWrap && wrapInfo != null) {
			if (bottomY < wrapInfo[2]) {
				curMaxY = wrapInfo[2];
			} else {
				curMaxY = bottomY;
			}
			if (repeatTableHeader) {
				wrapInfo[1] = elementYPos;
			}
		}
		elementXPos  = 0;
	}


	protected void pageBreak(ReportSection section) throws Exception {
		//this method repeats the report header/footer whenever page breaks.
		pageBreak(section, false);
	}

	/**
	 * Nothing happens while the cursor is at or above the header bottom. With column wrap, a spare
	 * wrap column and the cursor not already at the wrap start, the break moves to the next wrap
	 * column at the same start y. Otherwise a real page break resets wrapping to column 0 at the
	 * top of the new page.
	 */
	protected void pageBreak(ReportSection section, boolean isToc) throws Exception {
		if (elementYPos > pageHeaderHeight) {
			if (doColumnWrap && wrapInfo != null) {
				if (columnWrapCount > 0 && !(wrapInfo[0] >= columnWrapCount) && elementYPos != wrapInfo[1]) {
					// for column wrapping
					wrapInfo[2] = elementYPos;
					elementYPos = wrapInfo[1];
					wrapInfo[0] = wrapInfo[0] + 1;
					rowCount = 0;
				} else {
					pageBreak2(section, isToc);
					wrapInfo[0] = 0;
					wrapInfo[1] = elementYPos;
				}
			} else {
				pageBreak2(section, isToc);
			}
		}
	}

	protected void pageBreak2(ReportSection section) throws Exception {
		pageBreak2(section, false);
	}

	/**
	 * Finishes the page with the footer (skipped for a TOC), the watermark and the extra section
	 * pages, then adds a document page unless a group is being simulated, where pagebreaks counts
	 * the break instead. Counters advance; a reset section restarts numbering at 1 and records the
	 * run start. Templates are renewed, and the header and repeated sections are written.
	 * pageBodyTopY marks where the new body begins.
	 */
	protected void pageBreak2(ReportSection section, boolean isToc) throws Exception {
		//resets variables and starts new page.
		
		elementXPos = 0;
		// The footer is drawn with the cursor at the body bottom, just as at the end of exportPDF.
		elementYPos = pageHeight;

		if(!isToc){
			writePageSections(false);
		}

		writeWaterMark();	
		elementXPos = 0;
		elementYPos = oldElementYPos;

		addAllTemplates();

		if ((!checkFitGroupOnPage && pagebreaks == 0) ||
				(!checkFitGroupOnPage && pagebreaks > 0 && totalSections == 1)){
			document.newPage();
		}
		currentPageNumber++;
		pageCt++;
		rowCount = 0;
		if (checkFitGroupOnPage) pagebreaks++;
		if (section != null && section.isResetPageNumber()) {
			currentPageNumber = 1;
			savedStartPage = pageCt;
		}
		resetAllTemplates();
		elementXPos = 0;
		elementYPos = 0;

		if(!isToc){
			writePageSections(true);
		}
		if(!isToc){
			writeRepeatSection(section);
		}
		pageBodyTopY = elementYPos;
	}

	protected void pageBreak(float requireHeight, ReportSection section) throws Exception {
		pageBreak(requireHeight, section, false);
	}

	/**
	 * ty is the space left; for example, pageHeight 700 and cursor 650 leave 50, so a 60 point
	 * section causes a break.
	 */
	protected void pageBreak(float requireHeight, ReportSection section, boolean isToc) throws Exception {
		//Checks that the vertical space remaining on the page is greater than the space required by Element.
		float ty = pageHeight - elementYPos;
		if ( ty >= requireHeight) return;
		pageBreak(section, isToc);
	}

	/**
	 * Row variant used by writeCells. wrapInfo must already exist for the table, since it is read
	 * without a null check.
	 */
	protected void pageBreak(float requiredHeight, int rowIndex) throws Exception {
		//Checks that the vertical space remaining on the page is greater than the space required by Element.
		//Different from previous method as supports column wrapping. 
		float remain = pageHeight - elementYPos ;
		if (remain >= requiredHeight) return;//No need for page break.
		if (!(wrapInfo[0] >= columnWrapCount) && elementYPos!= wrapInfo[1]) {
			//we must add a new column if :
			//(1)we haven't yet filled all available columns
			//(2)The row we are currently printing is not the first row displayed on the screen.

			wrapInfo[2] = elementYPos;
			elementYPos = wrapInfo[1];
			if(columnWrapDisplayRow == 0){
				// For example, initial row 0, a count of 2 and rowIndex 12 record 12 rows for the
				// first wrap column.
				columnWrapDisplayRow = rowIndex - columnWrapInitialRow*(columnWrapCount + 1);
			}
			wrapInfo[0] = wrapInfo[0] + 1;
			rowCount = 0;
		} else {
			pageBreak((ReportSection)null);
			wrapInfo[0] = 0;
			wrapInfo[1] = elementYPos;
			wrapInfo[2] = elementYPos;
			//Set initial row to be the first row after the row we're currently printing
			columnWrapInitialRow = columnWrapDisplayRow + columnWrapInitialRow;
			//reset column wrap display row to be empty.
			columnWrapDisplayRow = 0;
		}
	}
	protected void initRepeatSection(){
		sectionList = new Vector<ReportTableElement>();
		tableList = new Vector<ReportTable>();
	}
	/**
	 * Pushes and pops stay paired with writeReportTable's header handling, so the lists hold the
	 * headers of the tables currently open, outermost first.
	 */
	protected void addRepeatSection(ReportSection section, ReportTable tbl){
		sectionList.addElement(section);
		tableList.addElement(tbl);
	}
	protected void removeRepeatSection(){
		sectionList.removeElementAt(sectionList.size()-1);
		tableList.removeElementAt(tableList.size()-1);
	}
	/**
	 * Replays the open repeated headers, outermost first, after a page break. It stops at the
	 * section that caused the break, or at its parent, so that section is not drawn twice. Page
	 * break checks stay on while replaying.
	 */
	protected void writeRepeatSection(ReportSection section) throws Exception{
		isWriteRepeatSection = true;
		if(sectionList != null){
			for(int i = 0; i<sectionList.size(); i++){
				ReportSection drawingSection = (ReportSection)sectionList.elementAt(i);
				if(drawingSection == section){
					return;
				}
				for(int j = 0; j<drawingSection.getSectionCount(); j++) {
					if (drawingSection.getSection(j) == section) {
						return;
					}
				}
				writeSection(drawingSection, tableList.elementAt(i), true);
			}
		}
		isWriteRepeatSection = false;
	}

	protected float writeSection(ReportSection orgSection, ReportTable tbl) throws Exception {
		return writeSection(orgSection, tbl, true);
	}

	/**
	 * Same script save and restore as the aggregate variant, but children are written through this
	 * method, so nested children are handled too. Only the parent's height is returned, which
	 * writePageSections uses as the page header height.
	 */
	protected float writeSection(ReportSection section, ReportTable tbl, boolean checkPageBreak) throws Exception,
			IOException, MalformedURLException {
		// adjust page title after variables are resolved
		if (!titleAdjusted) {
			titleAdjusted = reportUI.adjustReportTitle(reportUI.getReportGraphics(), report.getReportHeader());
		}
		// save the scripted properties so they can be restored afterwards
		Color bgColor = null;
		boolean printOnNewPage = false;
		boolean visible = false;
		boolean resetPageNumber = false;

		if (section.getScriptObj() != null) {
			bgColor = section.getBgColor();
			printOnNewPage = section.isPrintOnNewPage();
			visible = section.isVisible();
			resetPageNumber = section.isResetPageNumber();
			section.getScriptObj().applyScript(tbl, currentPageNumber, currentSection, totalPageNumber, totalSections, report, section);
		}
		float height = writeSectionHelper(section, tbl, checkPageBreak);

		for (int i=0; i<section.getSectionCount(); i++) {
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
	 * True when every index on the tree stack is 0, meaning the very first group at every level.
	 */
	protected boolean isFirstValue() {
		int [] intArray = QbUtil.convertVectorToIntArray(treeStructure);
		for (int element : intArray) {
			if (element != 0) return false;
		}

		return true;
	}

	/**
	 * A reset section always breaks unless the cursor has left the top and the section skips
	 * either the first value or the first group here. Other sections break only when marked
	 * print-on-new-page, with the same skip rules. At the top of a page pageBreak ignores the
	 * request anyway.
	 */
	private boolean printOnNewPage(ReportSection section) {
		//sections marked "reset page number" are also printed on a new page
		boolean print = false;

		if (section.isResetPageNumber()) {
			if((section.isPrintOnNewPage() && elementYPos > 0 && section.isSkipFirstValue() && isFirstValue())  //skip 1st
					|| (section.isPrintOnNewPage() && elementYPos > 0
					&& section.isSkipFirstGroupValue() && (getCurrentSectionID() == 0))) {
				return false;
			} else {
				return true;
			}
		} else {
			if(section.isPrintOnNewPage()){
				if((section.isSkipFirstValue() && elementYPos > 0 && isFirstValue())
						|| (section.isSkipFirstGroupValue() && elementYPos > 0
						&& (getCurrentSectionID() == 0))) {
					print = false;
				} else {
					print = true;
				}
			}
		}
		return print;
	}

   protected void writeReportTable(ReportTable tbl) throws Exception
   {
      resetDualColor();
      writeReportTable(tbl, 0);
   }

   /**
    * Recursive walk over grouped tables: header, then for a ReportTreeTable each sub-table as a
    * group with its index pushed on treeStructure, or for a leaf table its rows via writeCells,
    * then footer. Fit-group-on-page first simulates a group to count its breaks and starts it on a
    * new page if it would span pages. When the TOC uses groups, group bookmarks are added to the
    * outline.
    */
   protected void writeReportTable(ReportTable tbl, int level) throws Exception
   {
      // Write the report table header
      writeSection(tbl.getHeader(), tbl);
      if (tbl.getHeader().isRepeatOnEveryPage())
         addRepeatSection(tbl.getHeader(), tbl);

      // Initialize the treeStructure stack
      if (treeStructure == null) {
 treeStructure = new Vector<>();
}

      if (tbl instanceof ReportTreeTable) {
         ReportTreeTable sTbl = (ReportTreeTable) tbl;
         for (int i = 0; i < sTbl.countSubTable(); i++) {
            treeStructure.addElement(i);
            // indexArray, when present, reorders the sub-tables: i stays the tree index while idx
            // picks the table.
            int idx = sTbl.indexArray == null ? i : sTbl.indexArray[i];
            // check for fit sub group on page
            if (!checkFitGroupOnPage
               && report.breakColIndex != null
               && report.breakColIndex.length > level
               && (!report.colInfo[report.breakColIndex[level]].skipFirstValueForFitGroup() || i > 0)
               && report.colInfo[report.breakColIndex[level]].isFitGroupOnPage()) {

               // reset the page break count
               pagebreaks = 0;

               // save current positions
               float x = elementXPos;
               float y = elementYPos;
               // During the simulation nothing is drawn and pageBreak2 counts breaks without
               // adding pages. Exceptions are swallowed so the real write still follows. The
               // recursion pops the tree entry, so it is pushed again after, and the cursor is
               // restored.
               checkFitGroupOnPage = true;
               try {
                  // This recursion simulates writing the group and counts
                  // the page breaks it needs. The result is used to move the
                  // group to a new page if it would break across pages.
                  if (!sTbl.getSubTable(idx).isAggregationTable())
                     writeReportTable(sTbl.getSubTable(idx), level + 1);
                  else
                     treeStructure.removeElementAt(treeStructure.size() - 1);
               } catch (Exception e) {
                  LOGGER.log(Level.FINEST, "Failed to write report table", e);
               }
               checkFitGroupOnPage = false;
               treeStructure.addElement(i);
               // restore positions
               elementXPos = x;
               elementYPos = y;
               // undo the counted page breaks and start the group on a new page
               if (pagebreaks > 0) {
                  // The counters roll back the simulated breaks; for example, a group that needed
                  // 2 breaks from page 4 returns the counters to 4, and one real break then moves
                  // to page 5.
                  currentPageNumber -= pagebreaks;
                  pageCt -= pagebreaks;
                  pageBreak(null);
                  pagebreaks = 0;
               }
            }

            // add this group's information to the ToC if enabled
            if (report.isTocEnabled() && report.getTableOfContentsObject().isUseGroups()) {
               // The bookmark is looked up by tree path and points at the cursor. It moves to the
               // next page when less than one cell height remains or when the group header prints
               // on a new page.
               Bookmark bmk = report.getTableOfContentsObject().getEntryByTree(treeStructure);
               if (bmk != null) {
                  bmk.setPageNumber(currentPageNumber);
                  bmk.setYPos(elementYPos);

                  // check if the bookmark fits on the current page,
                  // if not, beginning of next page
                  float availableHeight = pageHeight - elementYPos;
                  ReportSection sectionHeader =
                     sTbl.getSubTable(idx).getHeader();
                  boolean printOnNewPageForToc =
                     printOnNewPage(sectionHeader) && elementYPos > pageHeaderHeight;

                  boolean bookmarkOnNewPage = false;
                  if (availableHeight < tableDataCellHeight) {
                     bmk.setPageNumber(currentPageNumber + 1);
                     bmk.setYPos(0.0);
                     bookmarkOnNewPage = true;
                  }
                  if (printOnNewPageForToc) {
                     bmk.setPageNumber(currentPageNumber + 1);
                     bookmarkOnNewPage = true;
                  }

                  // write the bookmark to the PDF
                  // if first bookmark, write the root ToC folder entry
                  if (outlineStack == null) {
                     outlineStack = new Vector<>();
                     PdfDestination rootDestination =
                        new PdfDestination(0,
                           report.getPageWidthToPoints(),
                           report.getPageHeightToPoints(), 0);
                     PdfOutline root =
                        new PdfOutline(
                           templates[0].getRootOutline(),
                           rootDestination,
                           "Bookmarks");
                     outlineStack.addElement(root);
                  }
                  // The parent is the outline entry stored at this level, so nesting follows the
                  // group depth.
                  PdfOutline newOutline =
                     writeBookmark(
                        bmk.getTitle(),
                        outlineStack.elementAt(level),
                        bookmarkOnNewPage);
                  outlineStack.addElement(newOutline);
               } else {
                  // A group without a bookmark repeats its parent's entry, so the stack depth
                  // still matches the level being popped later.
                  if (outlineStack != null && outlineStack.size() > 0)
                     outlineStack.addElement(outlineStack.elementAt(outlineStack.size() - 1));
               }
            }

            if (!sTbl.getSubTable(idx).isAggregationTable())
               writeReportTable(sTbl.getSubTable(idx), level + 1);
            else
               treeStructure.removeElementAt(treeStructure.size() - 1);
         }
      } else {
         writeCells(tbl);
      }

      // Write the table footer
      writeSection(tbl.getFooter(), tbl);

      // Called both before and after the tree entry is popped, so a reset section keyed at either
      // the group level or its parent level records its page total.
      addSectionTotalPagesTableEntry();

      // remove the tree and outline stack entries
      if (treeStructure.size() > 1)
         treeStructure.removeElementAt(treeStructure.size() - 1);
      else
         treeStructure.removeAllElements();

      if (outlineStack != null && outlineStack.size() > 1)
         outlineStack.removeElementAt(outlineStack.size() - 1);

      addSectionTotalPagesTableEntry();

      if (tbl.getHeader().isRepeatOnEveryPage())
         removeRepeatSection();
   }

   /**
    * Records the page number reached when the group that last set treeCopy ends, together with the
    * run's start page. A second call for the same key replaces the last recorded pair instead of
    * adding another. This happens only in passes where populateTable is true.
    */
   protected void addSectionTotalPagesTableEntry()
   {
      if (sectionTotalPagesTable != null
         && getTreeStringKey() != null
         && getTreeStringKey().equals(treeCopy)
         && populateTable) {
         if (sectionTotalPagesTable.containsKey(getTreeStringKey())) {
            sectionTotalPages.removeElementAt(sectionTotalPages.size() - 1);
            sectionStartPage.removeElementAt(sectionStartPage.size() - 1);
         }
         sectionTotalPagesTable.put(getTreeStringKey(), currentPageNumber);
         sectionTotalPages.addElement(currentPageNumber);
         sectionStartPage.addElement(savedStartPage);
      }
   }

   /**
    * Main section writer. A reset section starts page total tracking under its tree key. Steps:
    * print-on-new-page break, resize, break if it does not fit, remove cells hidden by the preview
    * security level, compute x shifts, paint background, draw cells per wrap column, continue
    * queued objects, move the cursor. Returns the drawn height.
    */
   protected float writeSectionHelper(ReportSection orgSection, ReportTable tbl, boolean checkPageBreak) throws Exception, IOException, MalformedURLException {
      if (orgSection == null || !orgSection.isVisible()) {
          return 0f;
      }
      
      if (orgSection.isResetPageNumber()) {
         resetPageNumber = true;
         treeCopy = getTreeStringKey();
         if (sectionTotalPagesTable == null)
            sectionTotalPagesTable = new Hashtable<>();
         if (sectionTotalPages == null)
            sectionTotalPages = new Vector<>();
         if (sectionStartPage == null)
            sectionStartPage = new Vector<>();
      }

      // Unlike the aggregate variant, this break happens before the empty check, so an empty
      // section marked print-on-new-page still starts a new page.
      if (!isWriteRepeatSection && printOnNewPage(orgSection))
         pageBreak(orgSection);

         if (hasNoData(orgSection)) {
           return 0f;
         }

         boolean doColumnWrap_BAK = doColumnWrap;
         int totalDrawCol = columnWrapCount;
         boolean repeatTableHeader = false;
      // if this is a header, footer, or report header don't set the total number of columns
      if (orgSection == report.getPageHeader()
         || orgSection == report.getPageFooter()
         || orgSection == report.getReportHeader()
         || orgSection == report.getReportFooter()
         || orgSection.getID().startsWith("RPT_HDR")
         || orgSection.getID().startsWith("RPT_FTR")
         || orgSection.getTOC() != null) {
         // pageheader, pagefooter, and reportheader cannot be repeated
         doColumnWrap = false;
         totalDrawCol = 0;
      } else if (orgSection.getID().equals("TBL0_HDR")) {
         // the table header is repeated for each column wrap area
         repeatTableHeader = true;
         if (!checkTotalPageNumber && totalPageNumber == currentPageNumber) {
            totalDrawCol = lastDrawCol;
         }
      } else {
         // body write doesn't write multiple columns
         totalDrawCol = 0;
      }
      
      ReportSection resizedSection = resizeSection(reportGraphics, orgSection, tbl);
      
      if (checkPageBreak)
         pageBreak(resizedSection.getHeightToPoints(), orgSection);

      // When resizeSection returned the original section, a copy is taken before secured columns
      // are handled; a resized copy is used as it is.
      if (orgSection == resizedSection) {
         resizedSection =
            ReportUI.copySectionForSecuredInvisibleCols(
               resizedSection,
               tbl,
               report.getPreviewSecurityLevel());
      }
      ReportCell[] cells = resizedSection.sortCell(1, true);
      cells = (ReportCell[]) ReportUI.takeAwaySecuredInvisibleCols(cells, tbl, report.getPreviewSecurityLevel(), report.getReportType());
      
      // Get the shifts
      if (this instanceof PDFSubReport) {
         reportUI.setCurX(QbUtil.pointsToInch(elementXPos + ((PDFSubReport) this).offsetX));
      } else {
         reportUI.setCurX(QbUtil.pointsToInch(elementXPos));
      }
      double[] tempRowShifts = null;
      double[] temp = null;
      double oldX = reportUI.curX;
      if (report.isCrossTabFixedField()) {
         cells = reportUI.splitCells(cells);
         cells = (ReportCell[]) ReportElement.sortElement(cells, 1, true);
         Object[] objs = reportUI.calculateRowShifts(cells, tbl);
         reportUI.setCurX(oldX);
         cells = (ReportCell[]) objs[0];
         tempRowShifts = (double[]) objs[1];
         temp = reportUI.calculateShifts(cells, tbl);
         reportUI.setCurX(oldX);
      } else {
         tempRowShifts = temp = reportUI.calculateShifts(cells, tbl);
         reportUI.setCurX(oldX);
      }
      shifts = new float[temp.length];
      for (int i = 0; i < temp.length; i++)
         shifts[i] = QbUtil.toPoints(temp[i]);
      rowShifts = new float[tempRowShifts.length];
      for (int i = 0; i < tempRowShifts.length; i++)
         rowShifts[i] = QbUtil.toPoints(tempRowShifts[i]);

      // Write the fill color
      if (!(this instanceof PDFSubReport)) {
         writeSectionBgColor(resizedSection);
      } else {
         ((PDFSubReport) this).shift = 0;
         for (float a_shift : shifts)
            ((PDFSubReport) this).shift += a_shift;
         writeSectionBgColor(resizedSection);
         ((PDFSubReport) this).shift = 0;
      }

      // Write the cell
      float bottomY = elementYPos + resizedSection.getHeightToPoints();

      Vector<PDFSubReport> subReports = new Vector<PDFSubReport>();
      boolean hasToc = false;
      for (int curArea = 0; curArea <= totalDrawCol; curArea++) {
         float delta = 0f;
         if (repeatTableHeader) {
            delta = curArea * columnWrapWidth;
         } else if (doColumnWrap && wrapInfo != null) {
            delta = wrapInfo[0] * columnWrapWidth;
         }

         // Recalculate the drawX for each element
         for (int i = 0; i < cells.length; i++) {
            elementXPos = 0;
            for (int l = 0; l < i; l++) {
               if (reportUI.isWithIn(cells[i], cells[l]))
                  incElementXPos(rowShifts[l]);
            }

            if (cells[i] instanceof SubReportObject) {
               cells[i].setDrawX(cells[i].getXToPoints() + elementXPos);
               incElementXPos(rowShifts[i]);
            } else {
               incElementXPos(rowShifts[i]);
               cells[i].setDrawX(cells[i].getXToPoints() + elementXPos);
            }
         }
         cells = (ReportCell[]) ReportElement.sortElement(cells, 2, true);
         for (ReportCell srcCell1 : cells) {
            // change the original X position (using drawX)
            elementXPos = delta + (float) srcCell1.getDrawX() - srcCell1.getXToPoints();

            // do not allow printing either hidden or suppressed elements here
            if (skipCell(srcCell1))
               continue;
            // On the page header and footer, if an object is clipped,
            // do not print.
            if ((orgSection == report.getPageHeader() || orgSection == report.getPageFooter())
               && (srcCell1.getXToPoints() + srcCell1.getWidthToPoints()) > pageWidth)
               continue;
            if ((srcCell1 instanceof ReportLine) || (srcCell1 instanceof ReportGrid)) {
               if (srcCell1 instanceof ReportLine
                  && !((ReportLine) srcCell1).isVertical()
                  && ((ReportLine) srcCell1).isMatchColumnWidths())
                  ((ReportLine) srcCell1).setWidth(
                     tbl.getColumnWidths() - srcCell1.getX());
               if (srcCell1 instanceof ReportGrid
                  && ((ReportGrid) srcCell1).isMatchColumnWidths())
                  ((ReportGrid) srcCell1).setWidth(
                     tbl.getColumnWidths() - srcCell1.getX());
               writeTableDataElement(
                  tbl.formatCell(srcCell1, currentPageNumber, currentSection, totalPageNumber, totalSections, report),
                  tbl,
                  resizedSection);
            } else {
               // Uses the lookup-aware page numbers, unlike the lines and grids above, which get
               // the running counters.
               ReportElement cell = tbl.formatCell(srcCell1, getCurrentPageNumber(), currentSection, getTotalPageNumber(), totalSections, report);
               if (cell != null) {
                  if (!cell.isVisible()) {
                     continue;
                  }
                  if ((cell instanceof SubReportObject)
                     || (cell instanceof ReportRTFObject)
                     || (cell instanceof TableOfContents && report.isTocEnabled())) {
                     // objects on repeated sections and on the page header or footer
                     // do not resize to fit their content
                     if (resizedSection.isRepeatOnEveryPage()
                        || orgSection == report.getPageHeader()
                        || orgSection == report.getPageFooter())
                        cell.setResizeToFitContent(false);
                     // during the page count and fit group passes only
                     // objects that resize to fit their content are processed
                     if (checkTotalPageNumber || checkFitGroupOnPage)
                        if (!cell.isResizeToFitContent())
                           continue;

                     PDFSubReport pdfSub = null;
                     if (cell instanceof SubReportObject) {
                        pdfSub = writeSubReport((SubReportObject) cell, tbl, resizedSection);
                     } else if (cell instanceof ReportRTFObject) {
                        pdfSub = writeRTFObject((ReportRTFObject) cell, tbl, resizedSection);
                     } else if (cell instanceof TableOfContents) {
                        pdfSub = writeTOCObject((TableOfContents) cell, tbl, resizedSection);
                     }
                     if (pdfSub != null && pdfSub.isFinished()) {
                        // subreport is done processing on this page,
                        // so grow the section if the subreport ends below it
                        if (pdfSub.elementYPos > bottomY && cell.isResizeToFitContent()) {
                           bottomY = pdfSub.elementYPos;

                           // Height in inches, from the object's page top down to its bottom plus
                           // its y inside the section.
                           resizedSection.setHeight(
                              QbUtil.pointsToInch(bottomY)
                                 - QbUtil.pointsToInch(pdfSub.pageTopY)
                                 + cell.getY());
                        }
                     } else if (pdfSub != null) {
                        // the rest of the subreport is written after this section
                        subReports.insertElementAt(pdfSub, 0);

                        resizedSection.setHeight(
                           QbUtil.pointsToInch(pageHeight)
                              - QbUtil.pointsToInch(pdfSub.pageTopY)
                              + cell.getY());
                     }
                  } else {
                     if (!checkTotalPageNumber && !checkFitGroupOnPage ||
                         (report.isTocEnabled() && !report.getTableOfContentsObject().isUseGroups() && srcCell1.getScript() != null && srcCell1.getScript().toUpperCase().indexOf("BOOKMARK") >= 0)) {
                        writeTableDataElement(cell, tbl, resizedSection);
                     }
                  }
               }
            }
         }
      }

      // Restore initial conditions
      doColumnWrap = doColumnWrap_BAK;

      if (subReports.size() > 0) {
         elementYPos = writeRemainingSubReports(subReports, orgSection);
      } else if (!hasToc) {
         elementYPos += resizedSection.getHeightToPoints();

         if (bottomY > elementYPos)
            elementYPos = bottomY;
      }
              
      if (doColumnWrap && wrapInfo != null) {
         if (bottomY < wrapInfo[2])
            curMaxY = wrapInfo[2];
         else
            curMaxY = bottomY;

         if (repeatTableHeader) {
            wrapInfo[1] = elementYPos;
         }
      }
      // Reset the x position
      elementXPos = 0;

      return resizedSection.getHeightToPoints();
   }

  /**
   * Writes the rows of a leaf table. Script changes apply for this table and are restored at the
   * end, and an invisible table is skipped. One-time elements (images other than lines and grids,
   * subreports, RTF objects) are drawn from the first row and again after each page break. The
   * master section is drawn beside the rows. Each row is resized, page-broken and drawn column by
   * column, with background templates stamped under every section.
   */
  protected void writeCells(ReportTable tbl) throws Exception {
    boolean mSecWritten = false;
    Color bgColor = null;
    boolean printOnNewPage = false;
    boolean visible = false;

    if (tbl.getScriptObj() != null) {
      bgColor = tbl.getBgColor();
      printOnNewPage = tbl.isPrintOnNewPage();
      visible = tbl.isVisible();
      tbl.getScriptObj().applyScript(tbl, currentPageNumber, currentSection, totalPageNumber,
          totalSections, report, tbl);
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
    Vector<PDFSubReport> remainingSubReports = new Vector<>();

    background_templates = new PdfTemplate[templates.length];
    for (int i = 0; i < templates.length; i++) {
      background_templates[i] =
          templates[0].createTemplate(document.getPageSize().getWidth(),
              document.getPageSize().getHeight());
      templates[i].addTemplate(background_templates[i], 0, 0);
    }
    // Elements in x order drive the shift calculation; the crosstab branch computes per-row shifts
    // for fixed fields.
    ReportElement[] relts = tbl.getXSortedVisibleElements();
    if (this instanceof PDFSubReport) {
      reportUI.setCurX(QbUtil.pointsToInch(elementXPos + ((PDFSubReport) this).offsetX));
    } else {
      reportUI.setCurX(QbUtil.pointsToInch(elementXPos));
    }
    double[] tempRowShifts = null;
    double[] temp = null;
    double oldX = reportUI.curX;
    if (report.isCrossTabFixedField()) {
      // This will print the fixed fields for all the rows at the top of the
      // page.
      Object[] objs = reportUI.calculateRowShiftsForColumns(relts, tbl);
      reportUI.setCurX(oldX);

      relts = (ReportElement[]) objs[0];
      tempRowShifts = (double[]) objs[1];
      temp = reportUI.calculateShifts(relts, tbl);
      reportUI.setCurX(oldX);
    } else {
      // This will print the fixed fields on the first page only.
      temp = reportUI.calculateShifts(relts, tbl);
      tempRowShifts = temp;
      reportUI.setCurX(oldX);
    }

    shifts = new float[temp.length];
    for (int i = 0; i < temp.length; i++) {
      shifts[i] = QbUtil.toPoints(temp[i]);
    }
    rowShifts = new float[tempRowShifts.length];
    for (int i = 0; i < tempRowShifts.length; i++) {
      rowShifts[i] = QbUtil.toPoints(tempRowShifts[i]);
    }

    // One-time lists are built newest first, and writeVisibleOneTimeElements consumes their y
    // values page by page.
    Vector<ReportElement> oneTime = new Vector<>();
    Vector<Float> oneTimeY = new Vector<>();
    for (int i = 0; i < relts.length; i++) {
      if (relts[i] instanceof ReportImage && !(relts[i] instanceof ReportLine)
          && !(relts[i] instanceof ReportGrid)) {
        oneTime.insertElementAt(relts[i], 0);
        oneTimeY.insertElementAt(relts[i].getYToPoints(), 0);
      } else if (relts[i] instanceof SubReportObject) {
        oneTime.insertElementAt(relts[i], 0);
        oneTimeY.insertElementAt(relts[i].getYToPoints(), 0);
      } else if (relts[i] instanceof ReportRTFObject) {
        oneTime.insertElementAt(relts[i], 0);
        oneTimeY.insertElementAt(relts[i].getYToPoints(), 0);
      }
    }
    ReportElement[] elts = tbl.getZSortedVisibleElements();
    ReportColumn[] col = tbl.getSortedVisibleColumns();

    frontOneTime = new Vector<>();
    frontOneTimeY = new Vector<>();
    // Copies of elements above the first column in z order, or at the same z when the table has a
    // background.
    if (col != null && col.length > 0) {
      for (int i = elts.length - 1; i >= 0; i--) {
        if (!(elts[i] instanceof ReportColumn) && !(elts[i] instanceof ReportLine)
            && !(elts[i] instanceof ReportGrid)
            && ((elts[i].getZ() > col[0].getZ()) || ((elts[i].getZ() == col[0].getZ())
                && tbl.getBgColor() != null))) {
          ReportElement tmp = null;
          if (elts[i] instanceof ReportChartObject) {
            tmp = new ReportChartObject();
            tmp.copy(elts[i]);
          } else if (elts[i] instanceof ReportImage) {
            tmp = new ReportImage();
            tmp.copy(elts[i]);
          } else if (elts[i] instanceof SubReportObject) {
            tmp = new SubReportObject();
            tmp.copy(elts[i]);
          } else if (elts[i] instanceof ReportRTFObject) {
            tmp = new ReportRTFObject();
            tmp.copy(elts[i]);
          }

          frontOneTime.addElement(tmp);
          frontOneTimeY.addElement(elts[i].getYToPoints());
        }
      }
    }
    float bottomYOfSection = 0;

    ReportSection mSection = tbl.getMasterSection();

    float wrapIndex = 0;
    if (wrapInfo != null) {
      wrapIndex = wrapInfo[0];
    }
    // The counting pass records the wrap column the table starts in as lastDrawCol.
    if (checkTotalPageNumber) {
      lastDrawCol = (int) wrapIndex;
    }
    resetColumnWrapTableUI();
    ReportTable orgTable = tbl; // for saving original table
    // Precomputed formatted rows, looked up by resizeTable.
    rows = orgTable.getFormattedRows();
    // X positions are backed up before secured columns are removed and restored once drawX is set,
    // so only drawX carries the shifts.
    double[] backupX = ReportUI.backupXPos(relts);
    relts =
        ReportUI.takeAwaySecuredInvisibleCols(relts, report.getPreviewSecurityLevel(),
            report.getReportType());
    float delta = wrapIndex * columnWrapWidth;
    elementXPos = delta;

    // An element's drawX adds the shifts of every element up to and including it that overlaps it
    // vertically; for example, shifts 10 and 5 on two overlapping elements put the second 15
    // points right of its x.
    for (int j = 0; j < relts.length; j++) {
      elementXPos = 0;
      for (int l = 0; l <= j; l++) {
        if ((relts[l].getY() <= relts[j].getY() && relts[l].getY() + relts[l].getHeight() > relts[j]
            .getY())
            || (relts[l].getY() >= relts[j].getY() && (relts[l].getY() < relts[j].getY()
                + relts[j].getHeight()))) {
          incElementXPos(rowShifts[l]);
        }
      }
      relts[j].setDrawX(relts[j].getXToPoints() + elementXPos);
    }

    ReportUI.recoverXPos(relts, backupX);

    oldElementYPos = elementYPos;
    for (int i = 0; i < nRow; i++) {
      int ii = i;
      boolean hasVisibleColumn = false;
      if (tbl.indexArray != null) {
        ii = tbl.indexArray[i];
      }
      elementXPos = delta;
      // Every row gets its own resized table, and rowElements comes from its formatted row.
      tbl = resizeTable(reportGraphics, orgTable, ii);
      // Empty rows are skipped, except the first row when one-time elements or a master section
      // still need drawing.
      if ((rowElements == null && !tbl.hasVisibleElements())
          && !(i <= 0 && (oneTime.size() != 0 || !hasNoData(mSection)))) {
        continue;
      }
      float tblH = tbl.getHeightToPoints();

      col = tbl.getSortedVisibleColumns();

      // here the master section size is computed with the height of the table
      // this allows the master section to have (0,0) as its reference point
      if (!hasNoData(mSection) && i == 0) {
        // On the first row, the master section is resized and the row height raised so it covers
        // the section from the top of the table.
        mSection = resizeSection(reportGraphics, mSection, tbl);
        tblH = (mSection.getHeightToPoints() + mSection.getYToPoints()) > tblH ? (mSection
            .getHeightToPoints() + mSection.getYToPoints()) : tblH;
      }

      int oldpageN = currentPageNumber;
      // A row marked print-on-new-page forces a break; otherwise the row variant of pageBreak may
      // wrap to the next column instead.
      if (tbl.isPrintOnNewPage(rowCount)) {
        pageBreak(null);
      } else {
        pageBreak(tblH, ii);
      }
      rowCount++;
      // the page break may have moved the column wrap position
      if (wrapInfo != null) {
        wrapIndex = wrapInfo[0];
      }
      delta = wrapIndex * columnWrapWidth;
      elementXPos = delta;
      // The background is painted only in the first wrap column, once per row band.
      if (delta == 0) {
        // bg of section must be update after shift is changed
        if (!(this instanceof PDFSubReport)) {
          writeSectionBgColor(tbl);
        } else {
          ((PDFSubReport) this).shift = 0;
          for (float shift : shifts) {
            ((PDFSubReport) this).shift += shift;
          }
          writeSectionBgColor(tbl);
          ((PDFSubReport) this).shift = 0;
        }
      }

      // one-time elements are written on the first row and on every new page
      if (currentPageNumber > oldpageN || i == 0) {
        // A row that started a new page redraws the remaining one-time elements from its top.
        oldElementYPos = elementYPos;
        bottomYOfSection =
            writeVisibleOneTimeElements(oneTime, oneTimeY, remainingSubReports, tbl, relts,
                rowShifts);
      }
      if (!hasNoData(mSection)) {
        // mSecWritten tells whether the master section is already written
        if ((i == 0) || (elementYPos - oldElementYPos > mSection.getHeightToPoints() && !mSecWritten))
        {
          // Reset elementXPos to 0 for drawing MSec. elementXpos will not be
          // correct since MSection will be the first element on this page ->
          // x=0!
          elementXPos = 0;
          // The master section is drawn from the top of this page's rows and the cursor put back,
          // so rows keep their place. It is drawn on the first row and once more when rows have
          // outgrown it.
          float temp_elementYPos = elementYPos;
          elementYPos = oldElementYPos;

          // sectionBreak may push x to the next horizontal section if the master section would
          // straddle a boundary.
          sectionBreak(mSection.getXToPoints(), mSection.getWidthToPoints());

          writeMasterSection(mSection, tbl);

          if (bottomYOfSection < (elementYPos + mSection.getYPos() + mSection.getHeightToPoints())) {
            bottomYOfSection = elementYPos + mSection.getYPos() + mSection.getHeightToPoints();
          }
          elementYPos = temp_elementYPos;
          if (i > 0) {
            mSecWritten = true;
          }
        }
      }
      ReportElement[] zRelts = tbl.getZSortedVisibleElements();

      for (int p = 0; p < zRelts.length; p++) {
        ReportElement relt = zRelts[p];

        if (relt instanceof ReportImage) {
          ReportImage img = (ReportImage) relt;
          if (skipCell(img)) {
            continue;
          }
          if (img instanceof ReportLine || img instanceof ReportGrid) {
            elementXPos = delta + (float) img.getDrawX() - img.getXToPoints();
            ReportImage newImg =
                (ReportImage) tbl.formatCell(img, ii, getCurrentPageNumber(), getSection(),
                    getTotalPageNumber(), getTotalSections(), report, false);
            if (!checkTotalPageNumber && !checkFitGroupOnPage) {
              writeTableDataElement(newImg, tbl, tbl, i);
            }
          }
        }
        if (relt instanceof ReportColumn) {
          ReportColumn rc = (ReportColumn) relt;
          if (skipCell(rc)) {
            continue;
          }
          // The row number passed is the row within its wrap column: i less the rows shown in
          // earlier wrap columns and blocks. For example, i 25 with 12 rows per column in wrap
          // column 2 gives 1.
          ReportCell c =
              tbl.formatCell(rc, ii, getCurrentPageNumber(), getSection(), getTotalPageNumber(),
                  getTotalSections(), i - columnWrapDisplayRow * (int) wrapIndex - columnWrapCount
                      * columnWrapInitialRow, report);

          if (c.isVisible()) {
            hasVisibleColumn = true;
          }
          elementXPos = delta + (float) rc.getDrawX() - rc.getXToPoints();

          // while only checking page numbers, cells are written only when their
          // script may add a bookmark
          if ((!checkTotalPageNumber && !checkFitGroupOnPage)
              || (report.isTocEnabled() && !report.getTableOfContentsObject().isUseGroups()
                  && c.getScript() != null && c.getScript().toUpperCase().indexOf("BOOKMARK") >= 0)) {
            writeTableDataElement(c, tbl, tbl, i);
          }
          tableDataCellHeight = c.getHeightToPoints();
        }
      }
      // Formatted row elements are also passed on when drawBeforeDisplay is set, even in counting
      // passes, where writeTableDataElement only records bookmarks.
      if ((!checkTotalPageNumber && !checkFitGroupOnPage) || report.drawBeforeDisplay) {
        if (rowElements != null) {
          for (int j = 0; j < rowElements.size(); j++) {
            ReportElement elt = rowElements.elementAt(j);
            writeTableDataElement(elt, tbl, tbl, i);
          }
        }
      }
      // Rows with nothing visible do not move the cursor down.
      if ((!tbl.hasVisibleElements() || !hasVisibleColumn) && rowElements == null) {
        continue;
      }
      elementYPos += tbl.getHeightToPoints();
    }
    float temp_float = elementYPos;
    elementYPos = oldElementYPos;
    elementYPos = temp_float;
    // Releasing the background templates stops resetAllTemplates from recreating them after this
    // table.
    background_templates = null;
    // Pending subreports and one-time elements continue on the following pages until both are
    // done.
    if ((remainingSubReports.size() > 0) || (oneTime.size() > 0)) {
      elementYPos =
          writeRemainingSubReports(remainingSubReports, oneTime, oneTimeY, null, tbl, relts,
              rowShifts);
    } else if (elementYPos < bottomYOfSection) {
      elementYPos = bottomYOfSection;
    }
    // use to update max Y for ColumnWrap to draw empty table.
    if (doColumnWrap) {
      // Keeps curMaxY at the lowest point over this table's wrap columns, even for an empty table.
      if (wrapInfo != null && elementYPos < wrapInfo[2]) {
        curMaxY = wrapInfo[2];
      } else {
        curMaxY = elementYPos;
      }
    }
    elementXPos = 0;
    if (orgTable.getScriptObj() != null) {
      orgTable.setBgColor(bgColor);
      orgTable.setPrintOnNewPage(printOnNewPage);
      orgTable.setVisible(visible);
    }
  }

  /**
   * Outside page sections, sets currentSection from x. When an element starting at x+elementXPos
   * would cross a section boundary, elementXPos moves so it starts at the next boundary. For
   * example, width 500, x 450 and width 100: ceil(550/500)=2 differs from ceil(450/500)=1, so
   * elementXPos grows by 50.
   */
  protected void sectionBreak(float x, float requiredWidth) {
    if (!inPageSection) {
      currentSection = ((int) (x / pageWidth)) + 1;
    }
    if (Math.ceil(((x + elementXPos) + requiredWidth) / pageWidth) != Math.ceil((x + elementXPos)
        / pageWidth)
        && (x + elementXPos) % pageWidth != 0) {
      elementXPos = elementXPos + pageWidth - (x + elementXPos) % pageWidth;
    }
  }

  // for Column Wrapping
  protected boolean skipCell(ReportElement cell) {
    // ColumnWrap markers are never drawn. With column wrap on, anything reaching past one wrap
    // width is dropped.
    if (cell instanceof ColumnWrap) {
      return true;
    }
    if (!doColumnWrap) {
      return false;
    }
    if ((cell.getXToPoints() + cell.getWidthToPoints()) > columnWrapWidth) {
      return true;
    }
    return false;
  }

  /**
   * The border rectangle straddles the element edge by half the border width on each side, with
   * one pixel trimmed from the bottom and right; side mask 15 draws all four sides. Double style
   * adds a second rectangle 2.5 border widths further out.
   */
  protected void writeBorder(float x, float y, float w, float h, float border, Color color,
      String borderStyle) throws Exception {

    float halfBorder = border * 0.5f;
    writeRectangle(getContentByteIndex(x), x - halfBorder, y - h - halfBorder + pixelToPoints(1), x
        + w + halfBorder - pixelToPoints(1), y + halfBorder, border, color, 15);

    if (borderStyle.equals("double")) // draw double border
    {
      writeRectangle(getContentByteIndex(x), x - 5 * halfBorder, y - h - 5 * halfBorder, x + w
          + 5 * halfBorder, y + 5 * halfBorder, border, color, 15);
    }
  }

  protected float getX(ReportElement elt) {
    return elt.getXToPoints() + elementXPos;
  }

  /**
   * Turns top-down layout y into bottom-up PDF y within the body; for example, pageHeight 700,
   * cursor 100 and element y 20 give 580.
   */
  protected float getY(ReportElement elt) {
    return pageHeight - elementYPos - elt.getYToPoints();
  }

  /**
   * With a valid section index, subtracts that many page widths; otherwise x wraps with modulo.
   * Both add the left margin; for example, pageWidth 500, margin 36 and x 520 in section 1 give
   * 56.
   */
  protected float getAbsoluteX(float pageX, int contentByteIndex) {
    if ((contentByteIndex < 0) || (contentByteIndex >= templates.length)) {
      return getAbsoluteX(pageX);
    } else {
      return pageX - pageWidth * contentByteIndex + leftMargin;
    }
  }

  protected float getAbsoluteX(float pageX) {
    return pageX % pageWidth + leftMargin;
  }

  /**
   * Lifts body y above the footer band and the bottom margin.
   */
  protected float getAbsoluteY(float pageY) {
    return pageY + pageFooterHeight + bottomMargin;
  }

  /**
   * Floors x divided by the page width, with a small tolerance so an x just below a boundary maps
   * to the next section; for example, 499.9995 with width 500 gives 1. A negative x gives a
   * negative index, which callers reject.
   */
  protected int getContentByteIndex(float x) {
    int index = (int) Math.floor((x + 0.001) / pageWidth);

    return index;
  }

  // every element is printed here; subclasses may hide some
  protected boolean isVisible(ReportElement elt) {
    return true;
  }

  protected void writeTableDataElement(ReportElement elt, ReportTable table,
      ReportTableElement panel) throws Exception, IOException, MalformedURLException {
    this.writeTableDataElement(elt, table, panel, 0);
  }

  /**
   * Records any cell bookmark with the current page and y on every pass, then stops during
   * counting and simulation passes. Otherwise it dispatches by type to chart, line, grid, image or
   * text writers, passing the panel's background color to images.
   */
  protected void writeTableDataElement(ReportElement elt, ReportTable table,
      ReportTableElement panel, int row) throws Exception, IOException, MalformedURLException {

    if (elt instanceof ReportCell) {
      if ((((ReportCell) elt).getBookmark() != null) && report.isTocEnabled()) {
        Bookmark entry =
            report.getTableOfContentsObject().addBookmark(((ReportCell) elt).getBookmark());
        entry.setPageNumber(currentPageNumber);
        entry.setYPos(elementYPos);
      }
    }
    if (checkTotalPageNumber || checkFitGroupOnPage) {
      return;
    }
    if (!isVisible(elt) || !elt.isVisible()) {
      return;
    }
    Color color = panel.getBgColor();
    if (elt instanceof ReportChartObject) {
      ReportCell[] cells = null;
      if (panel instanceof ReportSection) {
        cells = ((ReportSection) panel).getData();
      }
      writeReportChart((ReportChartObject) elt, table, cells, row);
    } else if (elt instanceof ReportLine) {
      writeReportLine((ReportLine) elt, panel);
    } else if (elt instanceof ReportGrid) {
      writeReportGrid((ReportGrid) elt, panel);
    } else if (elt instanceof ReportImage && !(elt instanceof ReportLine)
        && !(elt instanceof ReportGrid)) {
      writeReportImage((ReportImage) elt, color);
    } else {
      writeText(elt, table, row);
    }
  }

	/**
	 * Vector path when the chart is opaque, has no overlap-highlight areas, and is 2D or not
	 * circular: it is drawn through iText's Graphics2D, scaled from export pixels to points, with
	 * J2D rotation forced on. Otherwise it is rendered to an RGB image, JPEG encoded and scaled
	 * into place. Any failure falls back to writing the chart as text. The border and drill-down
	 * links follow in both cases.
	 */
	private void writeReportChart(ReportChartObject chart, ReportTable table, ReportCell[] cells, int row)
	{
		Vector<ImageMapNode> imageMap = new Vector<ImageMapNode>();
		int tplIdx = 0;
		Graphics2D graphics = null;

		try
		{
			// The chart size is converted from inches to export pixels, and the bitmap and the
			// vector graphics both use that size.
			int width = QbUtil.toPixel(chart.getWidth());
			int height = QbUtil.toPixel(chart.getHeight());

			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			graphics = image.createGraphics();

			int[] mapping = null;
			String linkPrefix = "";
			if (chart.getDrillDownName() != null)
			{
				try
				{
					DrillDownNode node = getDrillDownNode(chart);
					mapping = node.getColumnMapping();
					linkPrefix = node.getServletLink(report,ddBytesSentToServlet,2);
				} catch (Exception e)
				{
					LOGGER.log(Level.FINEST, "Cannot load drill-down mapping", e);
				}
			}

			Vector<Object[]> preSetParams = ChartObject.getPresetParams(report, table, chart, false);
			Chart chartInstance = null;

			if (!chart.isReportDataUsed())
			{
				chartInstance = ChartObject.getIndependentChart(report, chart, preSetParams);
			}
			else
			{
				chartInstance = ChartObject.getReportDataUsedChart(report, table, cells, chart, preSetParams);
			}

			if (!chartInstance.isTranslucent() && !chartInstance.hasHighlightOverlapControlArea()
			        && (chartInstance.is2DimChart() || !chartInstance.isCircularChart()))
			{
				tplIdx = this.getContentByteIndex(getX(chart));
				PdfContentByte cb = templates[tplIdx];
				cb.saveState();
				// Points per export pixel; for example, 96 pixels per inch gives 0.75.
				float magicnum = (72.0F / QbUtil.getPixelPerInch_export());

				// The CTM scales pixels to points and moves the origin to the chart's bottom-left,
				// which is its top y minus its height.
				cb.concatCTM(magicnum, 0, 0, magicnum, getAbsoluteX(getX(chart)), getAbsoluteY(getY(chart))
				        - chart.getHeightToPoints());
				compromisePdfGraphics(chartInstance);
				Hashtable<String, String> fontMapping = chartInstance.getFontMapping();
				if (fontMapping == null || fontMapping.size() == 0)
				{
					fontMapping = report.getFontMapping();
				}
				FontMapper fontMapper = new QbFontMapper(fontMapping);
				Graphics2D g2 = cb.createGraphics(width, height, fontMapper);

				ChartObject.draw(g2, report, table, cells, chart, width, height, imageMap, 0, 0, mapping, null, null,
						null, -1, linkPrefix, preSetParams, chartInstance);
				g2.dispose();
				cb.restoreState();
				unCompromisePdfGraphics(chartInstance);
			}
			else
			{
				ChartObject.draw(graphics, report, table, cells, chart, width, height, imageMap, 0, 0, mapping, null,
						null, null, -1, linkPrefix);
				ImageEncoder.encode(ImageEncoder.ExportFormat.JPEG, image, bout, 99);
				Jpeg img = new Jpeg(bout.toByteArray());
				img.setAbsolutePosition(getAbsoluteX(getX(chart)),
						getAbsoluteY(getY(chart)) - chart.getHeightToPoints());
				img.scaleAbsolute(chart.getWidthToPoints(), chart.getHeightToPoints());
				img.setInterpolation(true);
				tplIdx = getContentByteIndex(getX(chart));
				if (tplIdx >= 0 && tplIdx < templates.length)
				{
					templates[tplIdx].addImage(img);
				}
			}
		} catch (Exception e)
		{
			LOGGER.log(Level.FINEST, "Can't export, trying to print text", e);
			try
			{
				writeText(chart, table, row);
			} catch (Exception ex)
			{
				LOGGER.log(Level.FINEST, "Failed to write text", ex);
			}
		}
		try
		{
			// Write the chart border
			if (chart.getBorderThickness() != 0)
			{
				writeBorder(getX(chart), getY(chart), chart.getWidthToPoints(), chart.getHeightToPoints(),
						pixelToPoints(chart.getBorderThickness()), chart.getBorderColor(), getBorderStyle(chart));
			}

			// Links are added only for drill-down charts. Without a drill-down name the map is
			// dropped, and insertLink returns at once.
			if (chart.getDrillDownName() == null)
			{
				imageMap = null;
			}
			if (tplIdx >= 0 && tplIdx < this.templates.length)
			{
				insertLink(templates[tplIdx], chart, imageMap, graphics);
			}
		} catch (Exception e)
		{
			LOGGER.log(Level.FINEST, "Failed to write table", e);
		}

		if (graphics != null)
		{
			graphics.dispose();
		}
	}

	private void compromisePdfGraphics(Chart c)
	{
		j2DRotateEnabled = c.isJ2DRotateEnabled();
		c.setJ2DRotateEnabled(true);
	}

	private void unCompromisePdfGraphics(Chart c)
	{
		c.setJ2DRotateEnabled(j2DRotateEnabled);
	}

	private void writeReportImage(ReportImage elt, Color color)
	{
		try
		{
			// Write the image border
			if (elt.getBorderThickness() != 0)
			{
				writeBorder(getX(elt), getY(elt), elt.getWidthToPoints(), elt.getHeightToPoints(),
						pixelToPoints(elt.getBorderThickness()), elt.getBorderColor(), getBorderStyle(elt));
			}
		} catch (Exception ex)
		{
			LOGGER.log(Level.FINEST, "Can't write image border", ex);
		}

		int tplIdx = getContentByteIndex(getX(elt));
		if (tplIdx >= 0 && tplIdx < templates.length)
		{
			writeReportImageHelper(elt, color, templates[tplIdx], getAbsoluteX(getX(elt)), getAbsoluteY(getY(elt))
					- elt.getHeightToPoints(), elt.getWidthToPoints(), elt.getHeightToPoints());
		}
	}

	/**
	 * Loads the image bytes from the database path, a local file or a URL, falling back to bytes
	 * stored on the element. Semi-transparent pixels become white, white is masked as transparent,
	 * and interpolation is off for transparent images. If adding fails, the raw bytes are tried
	 * again without the transparency step. Links are added last.
	 */
	private void writeReportImageHelper(ReportImage elt, Color color, PdfContentByte pdfTemplate, float x, float y,
			float w, float h)
	{
		String ifilename = null;
		try
		{
			Image img = null;
			color = null;
			byte[] barray;
			boolean hasTransparency = false;
			try
			{
				if (elt.isDBImage())
				{
					ifilename = elt.getRelativePath();
				}
				else if (elt.getImageURL().toString().startsWith("file:"))
				{
					ifilename = elt.getImageURL().getFile();
				}
				else
				//remote http image
				{
					ifilename = elt.getImageURL().toString();
				}
				if (ifilename != null)
				{
					ifilename = QbUtil.fixUrlString(ifilename);
				}
				ReadDataFile rdf = new ReadDataFile();
				DataInputStream dis = rdf.getInputStream(null, ifilename);
				Vector<Byte> bs = new Vector<Byte>();
				boolean notEOF = true;
				// Bytes are read one at a time until EOF ends the loop.
				while (notEOF)
				{
					try
					{
						bs.addElement(new Byte(dis.readByte()));
					} catch (EOFException e)
					{
						LOGGER.log(Level.FINEST, "Failed to read byte", e);
						notEOF = false;
					}
				}
				barray = new byte[bs.size()];
				for (int i = 0; i < bs.size(); i++)
					barray[i] = bs.elementAt(i).byteValue();

				dis.close();
				java.awt.Image image = Toolkit.getDefaultToolkit().createImage(barray);
				BufferedImage bufferedImage = Pictures.toBufferedImage(image);
				hasTransparency = this.fixTransparency(bufferedImage);
				img = Image.getInstance(bufferedImage, color);
			} catch (Exception ex)
			{ // read from the element's stored bytes
				if ((barray = elt.getBytes()) != null)
				{
					java.awt.Image image = Toolkit.getDefaultToolkit().createImage(barray);
					BufferedImage bufferedImage = Pictures.toBufferedImage(image);
					hasTransparency = this.fixTransparency(bufferedImage);
					img = Image.getInstance(bufferedImage, color);
				}
				LOGGER.log(Level.FINE, "PDF Export: Image file not found", ex);
			}
			if (img != null)
			{
				img.setAbsolutePosition(x, y);
				img.scaleAbsolute(w, h);
				// For images with transparent background, the PDF interpolation
				// is turned off
				img.setInterpolation(!hasTransparency);

				// Mask white pixels (255, 255, 255) as transparent
				img.setTransparency(new int[] { 255, 255, 255, 255, 255, 255 });
			}

			try
			{
				pdfTemplate.addImage(img);
			} catch (DocumentException e)
			{
				LOGGER.log(Level.FINEST, "Failed to add image to PDF template", e);
				img = null;
				img = Image.getInstance(Toolkit.getDefaultToolkit().createImage(barray), color);
				if (img != null)
				{
					img.setAbsolutePosition(x, y);
					img.scaleAbsolute(w, h);
					img.setInterpolation(true);
					pdfTemplate.addImage(img);
				}
			}
		} catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Failed to write image", e);
		}

		insertLink(pdfTemplate, elt);
	}

	/**
	 * Pixels with alpha below 128 become opaque white, and the result reports whether any did.
	 * Combined with the white mask this makes them transparent in the PDF.
	 */
	private boolean fixTransparency(BufferedImage bufferedImage)
	{

		boolean hasTransparency = false;

		for (int xx = 0; xx < bufferedImage.getWidth(); xx++)
		{
			for (int yy = 0; yy < bufferedImage.getHeight(); yy++)
			{
				Color originalColor = new Color(bufferedImage.getRGB(xx, yy), true);
				if (originalColor.getAlpha() < 128)
				{
					bufferedImage.setRGB(xx, yy, Color.WHITE.getRGB());
					hasTransparency = true;
				}
			}
		}

		return hasTransparency;
	}

	/**
	 * Resolves to the table-row variant with no table and row 0, since the int argument rules out
	 * the image map form.
	 */
	protected void insertLink(PdfContentByte cb, ReportElement elt)
	{
		insertLink(cb, elt, null, 0);
	}

	/**
	 * Adds chart image map links. A rectangle maps from chart pixels to points measured from the
	 * chart's top-left. An arc becomes stacked strips 3 pixels high, each clipped to the pie slice
	 * and each its own link rectangle, because PDF link areas are rectangles.
	 */
	protected void insertLink(PdfContentByte cb, ReportElement elt, Vector<ImageMapNode> imageMap,Graphics2D graphics2D)
	{
		if (imageMap == null)
		{
			return;
		}
		for (int i = 0; i < imageMap.size(); i++)
		{
			ImageMapNode node = imageMap.elementAt(i);
			try
			{
				PdfAction action = new PdfAction(node.getLink());

				Object obj = node.getObject();
				float oX = getAbsoluteX(getX(elt));
				float oY = getAbsoluteY(getY(elt));
				if (obj instanceof java.awt.Rectangle)
				{
					java.awt.Rectangle rect = (java.awt.Rectangle) obj;

					float x = sellerio.common.util.internal.QbUtil.pixelToPoints((int) rect.getX()) + oX;
					float y = oY - sellerio.common.util.internal.QbUtil.pixelToPoints((int) rect.getY());
					float w = sellerio.common.util.internal.QbUtil.pixelToPoints((int) rect.getWidth());
					float h = sellerio.common.util.internal.QbUtil.pixelToPoints((int) rect.getHeight());
					float llx = x;
					float lly = y - h;
					float urx = x + w;
					float ury = y;
					cb.setAction(action, llx, lly, urx, ury);
				}
				else if(obj instanceof sellerio.common.awt.Arc)
				{
					Arc arc = (Arc)obj;
					if(graphics2D!=null)
					{						
						Arc2D arc2D=new Arc2D.Double(arc.x-arc.w/2,arc.y-arc.h/2,arc.w,arc.h,arc.startangle,arc.angle,Arc2D.PIE);
						
						Rectangle2D rect=arc2D.getBounds2D();
						
						// Cover the arc with thin horizontal link strips
						double segHeight=3;
						double accHeight=0.0;
						// Full strips first, then one shorter strip for the rest; for example, a
						// 10 pixel high arc gives strips of 3, 3, 3 and 1.
						while(accHeight+segHeight<rect.getHeight())
						{
							graphics2D.setClip(arc2D);
							graphics2D.clipRect((int)rect.getX(),(int)(rect.getY()+accHeight),(int)rect.getWidth(),(int)segHeight);
							accHeight+=segHeight;
							
							Rectangle2D rect2=graphics2D.getClip().getBounds();
							setAction(cb,action,oX,oY,rect2);
						}
						if(accHeight<rect.getHeight())
						{
							graphics2D.setClip(arc2D);
							graphics2D.clipRect((int)rect.getX(),(int)(rect.getY()+accHeight),(int)rect.getWidth(),(int)(rect.getHeight()-accHeight));
							
							Rectangle2D rect2=graphics2D.getClip().getBounds();
							setAction(cb,action,oX,oY,rect2);
						}
					}	
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * A pixel rectangle relative to the chart's top-left becomes a link from lly up to ury in page
	 * points.
	 */
	private void setAction(PdfContentByte cb,PdfAction action,float oX,float oY,Rectangle2D rect)
	{
		float x = sellerio.common.util.internal.QbUtil.pixelToPoints((int) rect.getX()) + oX;
		float y = oY - sellerio.common.util.internal.QbUtil.pixelToPoints((int) rect.getY());
		float w = sellerio.common.util.internal.QbUtil.pixelToPoints((int) rect.getWidth());
		float h = sellerio.common.util.internal.QbUtil.pixelToPoints((int) rect.getHeight());
		float llx = x;
		float lly = y - h;
		float urx = x + w;
		float ury = y;
		cb.setAction(action, llx, lly, urx, ury);
	}

	/**
	 * Returns the current node's child with the element's drill-down name, or null. Setting i to
	 * the count ends the loop at the first match.
	 */
	private DrillDownNode getDrillDownNode(ReportElement elt)
	{
		DrillDownNode node = null;
		DrillDownNode parentNode = report.currentNode;

		for (int i = 0; i < parentNode.getChildCount(); i++)
		{
			if (elt.getDrillDownName().equals(parentNode.getChildAt(i).getName()))
			{
				node = parentNode.getChildAt(i);
				i = parentNode.getChildCount();
			}
		}
		return node;
	}

	/**
	 * Drill-down cells link to a servlet URL built from each mapped parameter: negative maps give
	 * UnMapped, 1000 to 1999 query parameters, 2000 and up formula parameters, and others the
	 * column data for this row. Crosstab cells use the column-break text or the first row, and
	 * row-break cells get no link. A null value aborts the link. Other elements link to their URL,
	 * or to a relative path with backslashes turned into slashes and leading slashes removed.
	 */
	private void insertLink(PdfContentByte cb, ReportElement elt, ReportTable table, int row)
	{
		if (elt.getDrillDownName() != null)
		{
			DrillDownNode node = getDrillDownNode(elt);

			try
			{
				if (node.isValidDrillDownNode())
				{
					node.setSubReportPath(report.getSubReportPath());
					int[] mapping = node.getColumnMapping();
					ReportTable t;
					// Descends through first sub-tables to a leaf table, whose columns hold the
					// data.
					for (t = table; t instanceof ReportTreeTable; t = ((ReportTreeTable) t).getSubTable(0));
					String parameters = "";
					boolean addLink = true;
					for (int i = 0; i < mapping.length; i++)
					{
						Object value = null;
						if (mapping[i] < 0)
						{
							value = "UnMapped";
						}
						else if (mapping[i] >= 1000 && mapping[i] < 2000)
						{
							value = report.getQueryParameters().elementAt(mapping[i] - 1000).getValue();
						}
						else if (mapping[i] >= 2000)
						{
							value = report.getFormulaParameters().elementAt(mapping[i] - 2000).getValue();
						}
						else if (node.isCrossTabDrillDown())
						{
							// column-break
							if (report.colInfo[mapping[i]].isColumnBreak()
									&& ((ReportCell) elt).getColumn() instanceof ColumnBreakColumn)
							{
								label: {
									for (ColData element : report.colData)
										// for crosstab column
										if (report.colInfo[mapping[i]].getName().equals(element.getName()))
										{
											for (int j = 0; j < element.getSize(); j++)
											{
												// Match the column-break text of this cell
												if (element.getData(j)
														.toString()
														.equalsIgnoreCase(
																((ColumnBreakColumn) ((ReportCell) elt).getColumn())
																		.getText(report, mapping[i]).toString()))
												{
													value = element.getData(j);
													break label;
												}
											}
											break label;
										}
								}
							}
							// row-break
							else if (report.getColumnType(report.getColInfoIndex(((ReportCell) elt).getColumn()))
									.equalsIgnoreCase("ROW BREAK"))
							{
								addLink = false;
							}
							else
								value = t.getColumn(report.getColumnIndex(mapping[i])).getData(0);
						}
						else
						{
							value = t.getColumn(report.getColumnIndex(mapping[i])).getDrillDownData(row);
						}

						if (value == null)
							throw new Exception("No data available for drill-down.");

						// Each value is written by DataType and URL encoded, as &PARAM0=, &PARAM1=
						// and so on.
						parameters += "&PARAM" + i + "=" + QbUtil.urlEncode(DataType.write(value));
					}

					if (addLink)
					{
						String link = node.getServletLink(report,ddBytesSentToServlet,2);
						link += parameters + "&CHARSET="
								+ (report.getHTMLCharset() == null ? "Cp1252" : report.getHTMLCharset());
						link += "&FromPDFDrillDown=true";
						if (report.getDrillDownConnection() != null)
						{
							link += "&DRILLDOWNCONN=true";
						}
						if (report.getDrillDownDatabaseInfo() != null)
						{
							link += "&DRILLDOWNDATABASEINFO=true";
						}
						PdfAction action = new PdfAction(link);

						float llx = getX(elt);
						float lly = getY(elt) - elt.getHeightToPoints();
						float urx = getX(elt) + elt.getWidthToPoints();
						float ury = getY(elt);
						// Width is taken from the element, so the left x is mapped once and the
						// right edge adds the width.
						cb.setAction(action, getAbsoluteX(llx), getAbsoluteY(lly), getAbsoluteX(llx)
								+ Math.abs(urx - llx), getAbsoluteY(ury));
					}
					return;
				}
			} catch (Exception e)
			{
				LOGGER.log(Level.FINE, "Failed to insert link", e);
				return;
			}
		}

		String url = elt.getLink().trim();
		if (url.equals(""))
			return;

		URL urlConnection = null;
		try
		{
			urlConnection = new URL(url);
		} catch (MalformedURLException e)
		{ //Don't need to print MalformedURLException
			LOGGER.log(Level.FINEST, "Invalid URL", e);
		}

		try
		{
			PdfAction action = null;
			if (urlConnection != null)
			{
				action = new PdfAction(urlConnection);
			}
			else
			{
				url = url.replace('\\', '/');
				while (url.startsWith("/"))
				{
					url = url.substring(1);
				}
				action = new PdfAction(url);
			}
			float llx = getX(elt);
			float lly = getY(elt) - elt.getHeightToPoints();
			float urx = getX(elt) + elt.getWidthToPoints();
			float ury = getY(elt);

			// Only content bytes listed in templates get links; for example, the background image
			// template does not.
			if (java.util.Arrays.asList(templates).contains(cb) && !checkFitGroupOnPage)
			{ // Place hyperlinks only if a new page has been started
				cb.setAction(action, getAbsoluteX(llx), getAbsoluteY(lly), getAbsoluteX(llx) + Math.abs(urx - llx),
						getAbsoluteY(ury));
			}

		} catch (Exception e)
		{
			LOGGER.log(Level.FINEST, "Failed to set PdfAction", e);
		}
	}

	/**
	 * For elements with a bookmark name, adds a named destination at the element's top-left and an
	 * outline entry under a Bookmarks root that is created on first use. Skipped when the TOC uses
	 * groups, which writes its own outline.
	 */
	protected void insertDestination(PdfContentByte cb, ReportElement elt)
	{
		if (report.isTocEnabled() && report.getTableOfContentsObject().isUseGroups())
		{
			return;
		}
		if (elt.getBookmark() != null)
		{
			float llx = getX(elt);
			float ury = getY(elt);

			PdfDestination dest = new PdfDestination(0, getAbsoluteX(llx), getAbsoluteY(ury), 0);
			cb.localDestination(elt.getBookmark(), dest);
			if (rootOutline == null)
			{
				PdfDestination rootDestination = new PdfDestination(0, report.getPageWidthToPoints(),
						report.getPageHeightToPoints(), 0);
				rootOutline = new PdfOutline(templates[0].getRootOutline(), rootDestination, "Bookmarks");
			}
			PdfOutline outline = new PdfOutline(rootOutline, dest, elt.getBookmark());
			cb.addOutline(outline, elt.getBookmark());
		}
	}

    /**
     * Links that start with # and have at least one more character jump to the named destination
     * of that name.
     */
    protected void insertGoToAction(PdfContentByte cb, ReportElement elt) {
        if (elt.getLink() == null || !elt.getLink().startsWith("#")
                || elt.getLink().length() <= 1) {
            return;
        }

        float llx = getX(elt);
        float lly = getY(elt) - elt.getHeightToPoints();
        float urx = getX(elt) + elt.getWidthToPoints();
        float ury = getY(elt);
        cb.localGoto(elt.getLink().substring(1), getAbsoluteX(llx),
                getAbsoluteY(lly), getAbsoluteX(llx) + Math.abs(urx - llx),
                getAbsoluteY(ury));
    }

    /**
     * Lines are drawn as thin rectangles showing one side: side 2 (bottom) for horizontal, side 4
     * (left) for vertical. Thickness is the other dimension less 0.02 inch, rounded to points.
     * Horizontal lines that cross a section boundary are not drawn, and a negative height on a
     * vertical line means it runs to the panel bottom.
     */
    private void writeReportLine(ReportLine line, ReportTableElement panel)
            throws Exception {
        if (line instanceof ColumnWrap || line.getBorderThickness() == 0) {
            return;
        }

        float w;
        float h;
        if (line.isVertical()) {
            w = toPoints(line.getWidth() - 0.02);
            h = line.getHeightToPoints();
        } else {
            w = line.getWidthToPoints();

            int lineStartPage = (int)(line.getXToPoints()/pageWidth);
            float lineEndPoint = line.getXToPoints()+line.getWidthToPoints();
            // An end exactly on a boundary belongs to the section before it; for example, x 0 and
            // width 500 with page width 500 stays in section 0.
            int lineEndPage = (lineEndPoint%pageWidth < 0.001)?(int)((lineEndPoint)/pageWidth - 1):(int)((lineEndPoint)/pageWidth);

            if(lineStartPage != lineEndPage){
                return;
            }
			h = toPoints(line.getHeight() - 0.02);
        }

        float x = getX(line);
        float y = getY(line);

        int contentByteIndex = getContentByteIndex(x);

        if (contentByteIndex >= templates.length) {
            return;
        }

        if (!line.isVertical()) { // horizontal
            if (getBorderStyle(line).equals("double")) {
                writeRectangle(contentByteIndex, x, y, x + w, y, h,
                        line.getBgColor(), 2);

                writeRectangle(contentByteIndex, x, y - 2*h, x + w, y - 2*h, h,
                        line.getBgColor(), 2);
            } else if (getBorderStyle(line).equals("solid")){
				// A solid line sits half its thickness above y, or on y when that half is under a
				// point.
				float half = (h/2);
				
				if(half < 1.0f)
					half = 0f;

				writeRectangle(contentByteIndex, x, y - half, x + w, y, h,
						line.getBgColor(), 2);

			} else {
                // Dashes start every three intervals; for example, a 20 point line gets dashes at
                // 0, 6 and 12.
                for (float i = x; i < x + w - dashInterval;
                        i += 3 * dashInterval) {
                    writeRectangle(contentByteIndex, i, y, i + dashInterval, y, h,
                            line.getBgColor(), 2);
                }
            }
        } else {

            if(line.getHeight() < 0.0) {
                ReportLine headNode = line.getHeadNode();
                if (headNode == line){
                    h = toPoints(panel.getHeight() - line.getY());
                } else {
					h = panel.getHeightToPoints();
                }
            }

            if (getBorderStyle(line).equals("double")) {
                writeRectangle(contentByteIndex, x, y - h, x, y, w,
                        line.getBgColor(), 4);

                writeRectangle(contentByteIndex, x + 2*w, y - h, x + 2*w, y, w,
                        line.getBgColor(), 4);
            } else if (getBorderStyle(line).equals("solid")){
                writeRectangle(contentByteIndex, x, y - h, x, y, w,
                        line.getBgColor(), 4);
            } else {
                // Vertical dashes run downward from the top, on the same three-interval step.
                for (float i = y; i > y - h + dashInterval;
                        i -= 3 * dashInterval) {
                    writeRectangle(contentByteIndex, x, i - dashInterval, x, i, w,
                            line.getBgColor(), 4);
                }
            }
        }
    }

    /**
     * Grids with neither a border nor a fill are skipped. Drawing goes through Java2DUtil on an
     * iText Graphics2D whose y runs down from the page top, so y is pageHeight + topMargin - getY.
     * A linked grid segment leaves out its top border when it has a previous segment and its
     * bottom border when it has a next one.
     */
    private void writeReportGrid(ReportGrid grid, ReportTableElement panel)
            throws Exception {
        if (grid.getBorderColor() == null && grid.getBgColor() == null) {
            return;
        }
        float x = getX(grid);
        float y = pageHeight + topMargin - getY(grid);
        pixelToPoints(grid.getBorderThickness());
        float w = grid.getWidthToPoints();
        float h = grid.getHeightToPoints();
        int roundCornerRadius = grid.getRoundCornerRadius();
        boolean[] roundCornersArray = grid.getRoundCornersArray();
        int contentByteIndex = getContentByteIndex(x);

        if (contentByteIndex >= templates.length) {
            return;
        }

        x = getAbsoluteX(x);

        // A negative height means the grid stretches: the head segment to the panel bottom from
        // its y, later linked segments to the full panel height.
        if(grid.getHeight() < 0.0) {
            ReportGrid headNode = grid.getHeadNode();
            if (headNode == grid){
                h = toPoints(panel.getHeight() - grid.getY());
            } else if (grid.next() != null) {
				h = panel.getHeightToPoints();
            }
        }

        PdfContentByte cb = templates[contentByteIndex];
        cb.saveState();
        Graphics2D g2 = cb.createGraphics(document.getPageSize().getWidth(), document.getPageSize().getHeight());
        boolean drawTop = true;
        boolean drawBottom = true;

        if(grid.getPrev() != null)
            drawTop = false;

        if(grid.getNext() != null)
            drawBottom = false;

        Java2DUtil.drawCellWithRoundCornersBySegments(g2,x, y, roundCornerRadius, roundCornersArray, w, h, grid.getBorderColor(), grid.getBgColor(), grid.getGridStyle(), true, drawTop, drawBottom,
                new float[]{pixelToPoints(grid.getTopBorder()), pixelToPoints(grid.getRightBorder()), pixelToPoints(grid.getBottomBorder()), pixelToPoints(grid.getLeftBorder())});
        g2.dispose();
        cb.restoreState();

    }

    /**
     * Starts a PDFTOCObject thread and waits on its LOCK until it has drawn what fits on this
     * page; the returned object reports whether it finished. A fixed-size TOC is bounded at its
     * own bottom, and -1 is passed when it resizes to fit.
     */
    protected PDFSubReport writeTOCObject(TableOfContents toc,
            ReportTable tbl, ReportSection parentSection) {
        try {
            ReportElement securityLevel =
                    toc.getSecurityLevel(report.getPreviewSecurityLevel());

            if (securityLevel != null && !securityLevel.isVisible()) {
                return null;
            }

            float pageHeight = -1;

            if (!toc.isResizeToFitContent()) {
                pageHeight = toc.getHeightToPoints() + elementYPos +
                        toc.getYToPoints();
            }

            PDFTOCObject pdfSub = new PDFTOCObject(toc, tbl,
                    getX(toc), elementYPos + toc.getYToPoints(),
                    toc.getWidthToPoints(), pageHeight, this);
            pdfSub.setParentSection(parentSection, this.pageHeight);

            // Starting the thread inside the synchronized block means it cannot notify before this
            // thread is waiting, so the wake-up is not lost.
            synchronized (pdfSub.LOCK) {
                new Thread(pdfSub).start();

                try {
                    pdfSub.LOCK.wait();
                } catch (InterruptedException e) {}

            }

            return pdfSub;
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, "Failed to write TOC object", ex);
            return null;
        }
    }

    protected PDFSubReport writeSubReport(SubReportObject subReport,
            ReportTable tbl) {
        return writeSubReport(subReport, tbl, null);
    }

    /**
     * Loads the subreport's data. With parameters, it reloads them using values from this report
     * and table. Without, it reloads from its database or reloads its own data, and on failure it
     * hides the subreport and records an error. Export settings, font mapping and drill-down
     * connections are copied over, then the PDFSubReport runs in its own thread as in
     * writeTOCObject. Triggered alerts are merged into this report.
     */
    protected PDFSubReport writeSubReport(SubReportObject subReport,
            ReportTable tbl, ReportSection parentSection) {
        try {
            ReportElement securityLevel = subReport.getSecurityLevel(
                    report.getPreviewSecurityLevel());

            if (securityLevel != null && !securityLevel.isVisible()) {
                return null;
            }

            Report sreport = null;
			
            if (subReport.hasUsableReport()) {
                sreport = subReport.getSubReport().getReportInfo();

                if (sreport.getQueryParams().size() != 0) {
                    sreport = subReport.reloadReportWithParameters(
                            sreport, report, tbl);
                } else {


					//sub report has no parameter to read.
					System.out.println("*** PDF.................................");
					if(((sreport).dbInfo.getDriverName()!=null))
						sreport = subReport.loadReport(report, tbl);	// Reload the data for the subreport
					else
					{
						try {
							Report temp = ReloadReport.reloadData(new Report(sreport), false);
							if(temp != null)
								sreport = temp;
				        }
						catch (Exception ex)
						{
							sreport.getReportTables().elementAt(0).setVisible(false);

							subReport.setHeight(0.0);
							
							report.setInitializeReportError(LanguageEncoder.getText("Subreport datasource not found!")+"\n"+IOUtil.getStackTrace(ex));
						}
					}
                }
            } else { // not a usable report
                	sreport = subReport.loadReport(report, tbl);
            }
            float pageH = -1;
            float pageW = -1;

            if (!subReport.isResizeToFitContent()) {
                pageH = subReport.getHeightToPoints() + elementYPos +
                        subReport.getYToPoints();
            }

            // Width is left open (-1) only in a counting pass for a subreport that resizes its
            // width.
            if (!subReport.isResizeWidth() || !this.checkTotalPageNumber) {
                pageW = subReport.getWidthToPoints();
            }

            sreport.setDynamicExport(report.isDynamicExport,report.serverName, report.servletRunnerPort);
            sreport.setDynamicExport(report.isDynamicExport,report.relativeUrlToServlets());
            sreport.setHttpsDynamicExport(report.isHttpsDynamicExport(), report.getHttpsServerName(), report.getHttpsServletRunnerPort());
            sreport.setServletDirectory(report.getServletDirectory());
            sreport.setFontMapping(report.getFontMapping());

            sreport.setSubReportPath(report.getSubReportPath());
            if(report.getDrillDownConnection() != null){
                sreport.setDrillDownConnection(report.getDrillDownConnection());
            }
            if(report.getDrillDownDatabaseInfo() != null){
                sreport.setDrillDownDatabaseInfo(report.getDrillDownDatabaseInfo());
            }
            PDFSubReport pdfSub = new PDFSubReport(sreport, getX(subReport),
                    elementYPos + subReport.getYToPoints(), pageW, pageH, this);
            pdfSub.setParentSection(parentSection, pageHeight);
            pdfSub.ddBytesSentToServlet = this.ddBytesSentToServlet;

            synchronized (pdfSub.LOCK) {
                new Thread(pdfSub).start();

                try {
                    pdfSub.LOCK.wait();
                } catch (InterruptedException e) {}

            }

            report.addTriggeredAlerts(sreport.getTriggeredAlerts(),
                    sreport.getFileNameWithoutPath());
            return pdfSub;
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, "Failed to write sub-report", ex);
            return null;
        }
    }

    protected PDFSubReport writeRTFObject(ReportRTFObject rtfObject,
            ReportTable tbl) {
        return writeRTFObject(rtfObject, tbl, null);
    }

    protected PDFSubReport writeRTFObject(ReportRTFObject rtfObject,
            ReportTable tbl, ReportSection parentSection) {
        try {
            ReportElement securityLevel = rtfObject.getSecurityLevel(
                    report.getPreviewSecurityLevel());

            if (securityLevel != null && !securityLevel.isVisible()) {
                return null;
            }

            // Rich text is broken into lines at the column width in pixels before the thread
            // starts.
            Vector<Vector<Object[]>> lines = reportGraphics.breakRichText(rtfObject,
                    report, tbl, QbUtil.toPixel(rtfObject.getColumnWidth()), false);

            float pageHeight = -1;

            if (!rtfObject.isResizeToFitContent()) {
                pageHeight = rtfObject.getHeightToPoints() + elementYPos +
                        rtfObject.getYToPoints();
            }

            PDFSubReport pdfSub = new PDFRTFObject(rtfObject, lines,
                    getX(rtfObject), elementYPos + rtfObject.getYToPoints(),
                    rtfObject.getWidthToPoints(), pageHeight, this);
            pdfSub.setParentSection(parentSection, this.pageHeight);

            synchronized (pdfSub.LOCK) {
                new Thread(pdfSub).start();

                try {
                    pdfSub.LOCK.wait();
                } catch (InterruptedException e) {}

            }

            return pdfSub;
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, "Failed to write PDF object", ex);
            return null;
        }
    }

    /**
     * A null color skips the text. RTL text goes through ColumnText with right-to-left run
     * direction, mapping align 0 to center and 2 to right. Other text uses a rotating text matrix
     * at the start point.
     */
    protected void writeText(PdfContentByte contentByte, String text, float x,
            float y, BaseFont bf, float size, Color color, double rotation,
            short align) {
        if (color == null) {
            return;
        }

        contentByte.beginText();
        contentByte.setFontAndSize(bf, size);
        contentByte.setRGBColorFill(color.getRed(), color.getGreen(),
                color.getBlue());

        // Negates the angle and adds 360 until it is not negative; for example, 90 becomes 270 and
        // -90 becomes 90.
        for (rotation = -rotation; rotation < 0; rotation = 360 + rotation)
            ;

        if (hasRtlChars(text)) {
            int pdfAlign;

            switch (align) {
            case 0:
                pdfAlign = 1;

                break;

            case 2:
                pdfAlign = 2;

                break;

            default:
                pdfAlign = 0;
            }

            Phrase phrase = new Phrase(text,
                    new com.lowagie.text.Font(bf, size));
            ColumnText.showTextAligned(contentByte, pdfAlign, phrase,
                    getAbsoluteX(x), getAbsoluteY(y), (float) rotation,
                    3, 1);
        } else {

            double rad = (Math.PI * rotation) / 180;
            contentByte.setTextMatrix((float) Math.cos(rad),
                    (float) Math.sin(rad), (float) -Math.sin(rad),
                    (float) Math.cos(rad), getAbsoluteX(x), getAbsoluteY(y));

            contentByte.setRGBColorFill(color.getRed(), color.getGreen(),
                    color.getBlue());
            contentByte.showText(text);
        }

        contentByte.resetRGBColorFill();
        contentByte.endText();
    }

    protected void writeTextUnderline(PdfContentByte contentByte, float x1,
            float y1, float x2, float y2, Color color) {
        if (color == null) {
            return;
        }

        contentByte.setLineWidth(1F);
        contentByte.setColorStroke(color);
        contentByte.moveTo(getAbsoluteX(x1), getAbsoluteY(y1));
        contentByte.lineTo(getAbsoluteX(x2), getAbsoluteY(y2));
        contentByte.stroke();
        contentByte.resetRGBColorStroke();
    }

    /**
     * On evaluation builds, writes two lines in random colors on each section, 40 points in from
     * the left margin: one 20 points below the page top and one 10 points above the footer band.
     */
    protected void writeWaterMark() throws DocumentException, IOException {
        if (ServerMessage.isEvalVersion()) {
            BaseFont bf = BaseFont.createFont("Times-Roman", "Cp1252", false);

            for (int i = 0; i < templates.length; i++) {
                writeText(templates[i], evalString, (i * pageWidth) + 40,
                        (pageHeight + topMargin - 20), bf, 12, // font-size
                        IOUtil.getRandomColor(), 0, (short) 1);

                writeText(templates[i], contactString, (i * pageWidth) + 40,
                        (10 - bottomMargin), bf, 12, // font-size
                        IOUtil.getRandomColor(), 0, (short) 1);
            }
        }
    }

    /**
     * Adds links and destinations and paints the cell box with border and fill through Java2D. It
     * then draws a barcode, or wraps the text to the width (or to the height when rotated) and
     * writes each line. Lines after the first are written only while they fit the height; for
     * example, charH 12 and h 30 write two lines.
     */
    private void writeText(ReportElement elt, ReportTable table, int row)
            throws IOException, Exception {

        int tplIdx = getContentByteIndex(getX(elt));

        if (tplIdx < 0 || tplIdx >= templates.length) {
            return;
        }

        insertLink(templates[tplIdx], elt, table, row);
        insertDestination(templates[tplIdx], elt);
        insertGoToAction(templates[tplIdx], elt);

        float x = toPoints(elt.getX());
        float y = toPoints(elt.getY());
        float w = toPoints(elt.getX() + elt.getWidth()) - x;
        float h = toPoints(elt.getY() + elt.getHeight()) - y;
        x = getX(elt);
        // y here is top-down from the page top, as the Java2D graphics expect.
        y = y + elementYPos + topMargin;

        int gridStyle = -1;
        Color borderColor = elt.getBorderColor();
        Color bgColor = elt.getBgColor();
        int roundCornerRadius = elt.getRoundCornerRadius();
        boolean[] roundCornersArray = elt.getRoundCornersArray();

        if(elt instanceof ReportGrid) {
            gridStyle = ((ReportGrid)elt).getGridStyle();
        } else if(elt instanceof ReportLine) {
            gridStyle = ((ReportLine)elt).getLineStyle();
        }
        PdfContentByte cb = templates[tplIdx];
        cb.saveState();
        Graphics2D g2d = cb.createGraphics(document.getPageSize().getWidth(), document.getPageSize().getHeight());
        Java2DUtil.drawCellWithRoundCornersBySegments(g2d,getAbsoluteX(x, getContentByteIndex(x)), y, roundCornerRadius, roundCornersArray, w, h, borderColor, bgColor, gridStyle, true, true, true,
                new float[]{pixelToPoints(elt.getTopBorder()), pixelToPoints(elt.getRightBorder()), pixelToPoints(elt.getBottomBorder()), pixelToPoints(elt.getLeftBorder())});
        g2d.dispose();
        cb.restoreState();
        // The cast means every element reaching this point must be a ReportCell.
        if (((ReportCell)elt).getDataFormat() instanceof BarcodeFormat) {
            writeBarcode(elt);
        } else {

            BaseFont b = this.mapToPDFFont(elt.getRefFont(), IOUtil.containsUnicode(elt.getText()) );
            float size = mapFontSize(elt.getRefFont().getSize());
            int width = elt.getWidthOfElement(true);
            h = elt.getHeightToPoints();

            short align = elt.getAlign();
            String text = elt.getText();

            try {
                Font font = elt.getRefFontToDraw(report.isAdjustFont());

                if (reportUI.report.getStringCustomizer() != null) {
                    text = reportUI.report.getStringCustomizer().encodeString(text);
                }

                FontMetrics fm = this.getFontMetrics(font);

                // Alignments 1 and 2 lose 3 pixels of wrap width for the inset.
                int offset = 3;
                final float charH = pixelToPoints(fm.getMaxAscent() +
                        fm.getMaxDescent());
                final float descent = pixelToPoints(fm.getMaxDescent());

                if (align == 1) {
                    width = width - (offset);
                } else if (align == 2) {
                    width = width - (offset);
                }

                if (width < 1) {
                    width = 1;
                }

                String[] strList = null;

                // Rotated text wraps against the element's height, since its lines run along that
                // axis.
                if (elt.getRotateAngle() != 0) {
                    strList = ReportGraphics.tokenizer(text, fm, (elt.getHeightOfElement(true)), elt.isNoWrap());
                } else {
                    strList = ReportGraphics.tokenizer(text, fm, width, elt.isNoWrap());
                }

                int i;

                for (i = 0; i < strList.length; i++) {
                    // stop at the first line after the first one that no longer fits
                    if ((i == 0) || (charH * (i + 1) <= h)) {

                        x = 0;
                        y = 0;

                        if (elt.getRotateAngle() == 0) {
                            x = getTextX(elt, strList[i], b, size,
                                    pixelToPoints(offset));

                            y = getTextY(strList.length, getY(elt), h, i, charH,
                                    descent, elt.getVAlign());
                        } else {
                            y = getRotateTextY(elt.getHeightToPoints(),
                                    b.getWidthPoint(strList[i], size),
                                    elt.getAlign(), elt, pixelToPoints(offset),
                                    elt.getRotateAngle());

                            x = getRotateTextX(strList.length, getX(elt),
                                    elt.getWidthToPoints(), i, charH, descent,
                                    elt.getVAlign(), elt.getRotateAngle());
                        }
                        writeText(templates[tplIdx], strList[i], x, y, b, size,
								elt.getFontColor(), elt.getRotateAngle(), elt.getAlign());

                        // The underline sits one font descent below the baseline and spans the
                        // string's width.
                        if (elt.isUnderline()) {
                            y = y -  QbUtil.pixelToPoints(fm.getDescent());
							float strWidth = b.getWidthPoint(strList[i], size);
                            writeTextUnderline(templates[tplIdx], x, y, x + strWidth, y,
									elt.getFontColor());
                        }
                    } else {
                        break;
                    }
                }
            } catch (NullPointerException e) {
                LOGGER.log(Level.WARNING, "Cannot write text", e);
            }
        }
    }

  /**
   * Empty text draws nothing. The barcode image is scaled to the element box, and any failure is
   * logged and thrown again as a general exception.
   */
  protected void writeBarcode(ReportElement elt) throws IOException, Exception {
    if (elt.getText().equals(""))
      return;
    try {
      BufferedImage image;
      image = BarcodeUtil.createBarCodeImage(elt);
      Image img = Image.getInstance(image, Color.white);

      img.setAbsolutePosition(getAbsoluteX(getX(elt)), getAbsoluteY(getY(elt))
          - elt.getHeightToPoints());
      img.scaleAbsolute(elt.getWidthToPoints(), elt.getHeightToPoints());

      // make sure border is not 0
      if (elt.getBorderThickness() != 0) {
        writeBorder(getX(elt), getY(elt), elt.getWidthToPoints(), elt
            .getHeightToPoints(), pixelToPoints(elt.getBorderThickness()), elt
            .getBorderColor(), getBorderStyle(elt));
      }

      int tplIdx = getContentByteIndex(getX(elt));
      if (tplIdx >= 0 && tplIdx < templates.length)
        templates[tplIdx].addImage(img);
    } catch (Exception ex) {
		LOGGER.log(Level.FINEST, "An error ocurred while exporting barcode", ex);
      throw new Exception("An error ocurred while exporting barcode.");
    }
  }

  protected float mapFontSize(int size) {
	return QbUtil.resizeExportFont(size, report.isAdjustFont());
  }
  
  protected float mapFontSize(int size, boolean isAdjustFont) {
	return  QbUtil.resizeExportFont(size, isAdjustFont);
  }

  /**
   * This method returns the y start point of rotated text, considering the
   * alignment and the direction of the rotation.
   */
  private float getRotateTextY(float h, float widthOfText, short align,
      ReportElement elt, float offset, double rotation) {
    // Align 0 centers the text run along the height, align 2 puts it at the far end less the
    // offset, and others put it at the near end plus the offset; which end is near depends on the
    // rotation direction. Wrapping text is then kept within the element's vertical extent.
    float newY = getY(elt);

    switch (align) {
      case 0:
        if ((rotation < 0.0 && rotation > -180.0) || rotation > 180.0) {
          newY -= h;
          newY += (h - widthOfText) / 2;
        } else if ((rotation > 0.0 && rotation < 180.0) || rotation < -180.0) {
          newY -= (h - widthOfText) / 2;
        } else {
          newY += (h - widthOfText) / 2;
        }
        break;
      case 2:
        if ((rotation < 0.0 && rotation > -180.0) || rotation > 180.0) {
          newY -= widthOfText;
          newY -= offset;
        } else if ((rotation > 0.0 && rotation < 180.0) || rotation < -180.0) {
          newY -= h;
          newY += widthOfText;
          newY += offset;
        } else {
          newY += h;
          newY -= widthOfText;
          newY -= offset;
        }
        break;
      default:
        if ((rotation < 0.0 && rotation > -180.0) || rotation > 180.0) {
          newY -= h;
          newY += offset;
        } else if ((rotation > 0.0 && rotation < 180.0) || rotation < -180.0) {
          newY -= offset;
        } else {
          newY += offset;
        }

        break;
    }

    if (!elt.isNoWrap() || (align != 2 && align != 0)) {
      if (rotation < 0.0 && newY > getY(elt)) {
        newY = getY(elt) + elt.getHeightToPoints();
      } else if (rotation > 0.0 && newY < getY(elt) - elt.getHeightToPoints()) {
        newY = getY(elt);
      }
    }

    return newY;
  }

  /**
   * This method returns a new x which indicates the start point of the a word
   * considering valign.
   */
  private float getRotateTextX(int numberOfLines, float x, float w, int i,
      float charH, float descent, short valign, double rotation) {
    // Lines are stacked across the width. valign 0 centers the block, 2 pushes it to the far side
    // and 1 starts at the near side, with the stacking direction reversed for positive rotations.
    float r = 0;

    switch (valign) {
      case 0:
        if ((rotation > 0.0 && rotation < 180.0) || rotation < -180.0) {
          r = (int) Math.rint((w - numberOfLines * charH) / 2);

          if (r < 0)
            r = 0;

          return x + r + numberOfLines * charH - (i + 1) * charH + descent;
        } else if ((rotation < 0.0 && rotation > -180.0) || rotation > 180.0) {
          r = (int) Math.rint((w - numberOfLines * charH) / 2);

          if (r < 0)
            r = 0;

          return x + r + i * charH + descent + 6;
        } else {
          r = (int) Math.rint((w - numberOfLines * charH) / 2);

          if (r < 0)
            r = 0;

          return x + r + (i + 1) * charH - descent;
        }
      case 1:
        if ((rotation > 0.0 && rotation < 180.0) || rotation < -180.0) {
          return x + w - (i + 1) * charH + descent;
        } else if ((rotation < 0.0 && rotation > -180.0) || rotation > 180.0) {
          return x + (i + 1) * charH - (2) * descent + 3;
        } else {
          return x + (i + 1) * charH - (2) * descent + 3;
        }
      case 2:
        if ((rotation > 0.0 && rotation < 180.0) || rotation < -180.0) {
          r = numberOfLines * charH;
          if (r < 0)
            r = 0;
          return x + r - (i + 1) * charH + descent;
        } else if ((rotation < 0.0 && rotation > -180.0) || rotation > 180.0) {
          r = w - numberOfLines * charH;

          if (r < 0)
            r = 0;

          return x + r + (i + 1) * charH - 3;
        } else {
          r = w - numberOfLines * charH;

          if (r < 0)
            r = 0;

          return x + r + (i + 1) * charH - 3;
        }
      default:
        return x + (i + 1) * charH - descent;
    }
  }

  /**
   * This method calculates the y value of the baseline of a character,
   * adjusted to the vertical alignment of the box. The parameter i is the
   * index of the current line.
   */
  private float getTextY(int numberOfLines, float y, float h, int i,
      float charH, float descent, short valign) {
    // valign 0 centers the block, rounded to whole points; for example, h 40, two lines of 12 and
    // descent 3 give r 8 and a first baseline at y - 8 - 12 + 3 = y - 17. valign 2 pushes lines to
    // the bottom, while 1 and others start at the top.
    float r = 0;

    switch (valign) {
      case 0:
        r = (int) Math.rint((h - numberOfLines * charH) / 2);
        if (r < 0)
          r = 0;
        return y - r - (i + 1) * charH + descent;
      case 1:
        return y - (i + 1) * charH + (2) * descent - 3;
      case 2:
        r = h - numberOfLines * charH;
        if (r < 0)
          r = 0;
        return y - r - (i + 1) * charH + 3;
      default:
        return y - (i + 1) * charH + descent;
    }
  }

  /**
   * This method returns a suitable X value for text, calculated from the text
   * width and the alignment.
   * 
   * @param elt
   *          the report element
   * @param text
   *          the text to write
   */
  private float getTextX(ReportElement elt, String text, BaseFont b,
      float size, float offset) {
    // RTL text returns an anchor for ColumnText instead of a start point: the center, the right
    // edge less the offset, or the left edge plus the offset. Other text starts from its measured
    // width; for example, width 100 and text 40 centered start 30 in. Wrapping text never starts
    // left of the element.
    float x = getX(elt);
    float w = elt.getWidthToPoints();

    float widthOfText = b.getWidthPoint(text, size);

    short align = elt.getAlign();

    if (hasRtlChars(text)) {
      switch (align) {
      case 0: // center
    	  return x + w / 2;
      case 2: // right
    	  return x + w - offset;
      default: // left
    	  return x + offset;
      }
    }
    
    switch (align) {
      case 0: // center
        x += ((w - widthOfText) / 2);
        break;
      case 2: // right
        if (hasRtlChars(text))
          x = x + w - offset;
        else
          x = x + w - widthOfText - offset;
        break;
      default: // left
        x += offset;
        break;
    }

    if (x < getX(elt)) {
      if (!elt.isNoWrap() || (align != 2 && align != 0)) {
        x = getX(elt);
      }
    }
    return x;
  }

  
  protected void writeFilledRectangle(float llx, float lly, float urx, float ury, Color color) {
	int tplIdx = getContentByteIndex(llx);
    if (tplIdx >= 0 && tplIdx < templates.length) {
      Rectangle rect = new Rectangle(getAbsoluteX(llx), getAbsoluteY(lly),
          getAbsoluteX(llx) + Math.abs(urx - llx), getAbsoluteY(ury)); 
      rect.setBorder(0);
      rect.setBackgroundColor(color);
      templates[tplIdx].rectangle(rect);
    }
  }
  
  
  /**
   * A null color draws nothing. borderStyle is iText's side mask, for example 2 for bottom, 4 for
   * left and 15 for all sides.
   */
  protected void writeRectangle(int contentByteIndex, float llx, float lly, float urx, float ury, float borderWidth, 
		  Color borderColor, int borderStyle) {
	if (borderColor == null)
      return;
    if (contentByteIndex >= 0 && contentByteIndex < templates.length) {
      Rectangle rect = new Rectangle(getAbsoluteX(llx, contentByteIndex), getAbsoluteY(lly),
          getAbsoluteX(llx, contentByteIndex) + Math.abs(urx - llx), getAbsoluteY(ury)); 
      rect.setBorder(borderStyle);
      rect.setBorderWidth(borderWidth);
      rect.setBorderColor(borderColor);
      templates[contentByteIndex].rectangle(rect);
    }
  }
  
  
  private String getAFMBaseName(String afm) {
	  if (afm == null)
	    return null;
	  int index = afm.lastIndexOf('.');
	  if (index > -1) {
	    return (afm.substring(0, index));
	  }
	  return afm;
  }
  
  
  /**
   * Matches .ttf files and .ttc collections named with a ",index" suffix.
   */
  private boolean isTrueTypeFontFile(String name) {
	return name.toLowerCase().endsWith(".ttf") || name.toLowerCase().indexOf(".ttc,") > 0;
  }
  
  
  /**
   * Removes the ",index" from a collection name, for example fonts.ttc,1 becomes fonts.ttc, so the
   * file itself can be checked.
   */
  private String getTrueTypeFontName(String name) {
	if (name.toLowerCase().endsWith(".ttc"))
	  return name;
	int index = name.toLowerCase().indexOf(".ttc,");
	if (index > 0)
	  return(name.substring(0, index + 4));
	return name; 
  }
  
  

  /**
   * Cached by font and Unicode flag. A mapping entry may name an AFM file with an optional PFB
   * beside it, a built-in font, or a TrueType file with encoding and embed options; Unicode text
   * defaults to Identity-H. Without a usable mapping, a built-in font is picked by name, replaced
   * by Korean, Japanese or Chinese fonts for those languages.
   */
  public BaseFont mapToPDFFont(Font font, boolean containsUnicode)
      throws IOException, Exception {
    BaseFont cache = (BaseFont) baseFontHash.get(font, containsUnicode);
    if (cache != null)
      return cache;
    
    String key = font.getName();
    
    if (font.getStyle() == Font.BOLD)
      key += " BOLD";
    else if (font.getStyle() == Font.ITALIC)
      key += " ITALIC";
    else if (font.getStyle() == Font.BOLD+Font.ITALIC)
      key += " BOLDITALIC";
    else
      key += " PLAIN";

    String ttf = null;
    String enc = containsUnicode? "Identity-H": "Cp1252";
    boolean embed = true;

    if (fontMapping != null && fontMapping.containsKey(key)) {
      String fontValue = fontMapping.get(key);
      StringTokenizer tokens = new StringTokenizer(fontValue, "&");
      Vector<String> vec = new Vector<String>();
      while (tokens.hasMoreTokens())
    	vec.addElement(tokens.nextToken());
      // One token is a file name, and three are file, ENC=... and EMBED=.... Any other count
      // leaves ttf null and falls through to the built-in fonts.
      if (vec.size() == 1)
        ttf = vec.elementAt(0);
      else if (vec.size() == 3) {
        ttf = vec.elementAt(0);
        String encStr = vec.elementAt(1);
        String embedStr = vec.elementAt(2);
        if (encStr.startsWith("ENC=")) {
          encStr = encStr.substring(4);
          if (!encStr.equals(""))
            enc = encStr;
        }
        if (embedStr.startsWith("EMBED=")) {
          embedStr = embedStr.substring(6);
          if (embedStr.equalsIgnoreCase("FALSE"))
        	embed = false;	
        }
      }
      if (ttf != null) {
        if (!isTrueTypeFontFile(ttf)) {
          if (ttf.toLowerCase().endsWith(".afm")) {
        	DataInputStream din = new ReadDataFile().getInputStream(null, ttf);
        	byte[] barray = new byte[din.available()];
        	din.read(barray);
        	din.close();
            byte[] parray = null;
            if ((new FileInfo(getAFMBaseName(ttf)+".pfb")).exists()) {
          	  String pfbName = getAFMBaseName(ttf)+".pfb";
              DataInputStream pin = new ReadDataFile().getInputStream(null, pfbName);
              parray = new byte[pin.available()];
              pin.read(parray);
              pin.close();
            }
            // pfb file missing is okay.
            BaseFont bf = BaseFont.createFont(ttf, enc, embed, true, barray, parray);
            baseFontHash.put(font, bf, containsUnicode);
            return bf;
          }
          BaseFont bf = BaseFont.createFont(ttf, enc, false);
          baseFontHash.put(font, bf, containsUnicode);
          return bf;
        }
        // Without a server under a load balancer the font is opened by path. Otherwise its bytes
        // are read through ReadDataFile and handed to iText, after the same existence check.
        if (!ServerMessage.useServer && ServerMessage.isLoadBalancer) {
          if ((new FileInfo(getTrueTypeFontName(ttf))).exists()) {
            BaseFont bf = BaseFont.createFont(ttf, enc, embed);
            baseFontHash.put(font, bf, containsUnicode);
            return bf;
          }
        } else {
          String fileName = getTrueTypeFontName(ttf);
          if ((new FileInfo(fileName)).exists()) {
        	DataInputStream din = new ReadDataFile().getInputStream(null, fileName);
          	byte[] barray = new byte[din.available()];
          	din.read(barray);
          	din.close();
            BaseFont bf = BaseFont.createFont(ttf, enc, embed, true, barray, null);
            baseFontHash.put(font, bf, containsUnicode);
            return bf;
          } 
        }
      }
    }
    // The built-in mapping is always computed first, then replaced for the ko, ja and zh
    // languages.
    BaseFont bfont = mapToEnglishFont(font);
    if (language.equalsIgnoreCase("ko"))
      bfont = mapToKoreanFont(font);
    else if (language.equalsIgnoreCase("ja"))
      bfont = mapToJapaneseFont(font);
    else if (language.startsWith("zh"))
      bfont = mapToChineseFont(font);
    // cache the BaseFont
    baseFontHash.put(font, bfont, containsUnicode);
    return bfont;
  }

  /**
   * Picks a built-in PDF font by Java font name prefix and style, setting fontName and encoding,
   * and unknown names fall back to Times. The CJK branches choose one font whatever the style.
   */
  private BaseFont mapToEnglishFont(Font font) throws IOException, Exception {
    BaseFont cache = englishFontHash.get(font);
    if (cache != null)
      return cache;

    if (font.getName().toLowerCase().startsWith("dialog")
        || font.getName().toLowerCase().startsWith("sansserif")) {
      if (font.getStyle() == Font.PLAIN)
        fontName = "Helvetica";
      else if (font.getStyle() == Font.BOLD)
        fontName = "Helvetica-Bold";
      else if (font.getStyle() == Font.ITALIC)
        fontName = "Helvetica-Oblique";
      else if (font.getStyle() == Font.BOLD+Font.ITALIC)
        fontName = "Helvetica-BoldOblique";
      encoding = "Cp1252";
    } else if (font.getName().toLowerCase().startsWith("serif")) {
      if (font.getStyle() == Font.PLAIN)
        fontName = "Times-Roman";
      else if (font.getStyle() == Font.BOLD)
        fontName = "Times-Bold";
      else if (font.getStyle() == Font.ITALIC)
        fontName = "Times-Italic";
      else if (font.getStyle() == Font.BOLD+Font.ITALIC)
        fontName = "Times-BoldItalic";
      encoding = "Cp1252";
    } else if (font.getName().toLowerCase().startsWith("monospaced")
        || font.getName().toLowerCase().startsWith("dialoginput")) {
      if (font.getStyle() == Font.PLAIN)
        fontName = "Courier";
      else if (font.getStyle() == Font.BOLD)
        fontName = "Courier-Bold";
      else if (font.getStyle() == Font.ITALIC)
        fontName = "Courier-Oblique";
      else if (font.getStyle() == Font.BOLD+Font.ITALIC)
        fontName = "Courier-BoldOblique";
      encoding = "Cp1252";
    }
    // chinese
    else if (font.getName().toLowerCase().startsWith("nsimsun")) {
      fontName = "STSong-Light";
      encoding = "UniGB-UCS2-H";
    } else if (font.getName().toLowerCase().startsWith("simsun")) {
      fontName = "MSung-Light";
      encoding = "UniCNS-UCS2-H";
    } else if (font.getName().toLowerCase().startsWith("simhei")) {
      fontName = "MHei-Medium";
      encoding = "UniCNS-UCS2-H";
    } else if (font.getName().toLowerCase().startsWith("ms gothic") || 
		       font.getName().toLowerCase().startsWith("ms pgothic") || 
		       font.getName().toLowerCase().startsWith("ms ui gothic")) {
      fontName = "HeiseiKakuGo-W5";
      encoding = "UniJIS-UCS2-H";
    } else if (font.getName().toLowerCase().startsWith("ms mincho") || 
		       font.getName().toLowerCase().startsWith("ms pmincho")) {
      fontName = "HeiseiMin-W3";
      encoding = "UniJIS-UCS2-HW-H";
    } else if (font.getName().toLowerCase().startsWith("batang") || 
    		   font.getName().toLowerCase().startsWith("dotum") || 
    		   font.getName().toLowerCase().startsWith("gulim") || 
    		   font.getName().toLowerCase().startsWith("gungsuh")) {
      fontName = "HYGoThic-Medium";
      encoding = "UniKS-UCS2-H";
    } else if (font.getName().toLowerCase().startsWith("dotumche") || 
 		       font.getName().toLowerCase().startsWith("batangche") || 
		       font.getName().toLowerCase().startsWith("gulimche") || 
		       font.getName().toLowerCase().startsWith("gungsuhche")) {
   	  fontName = "HYSMyeongJo-Medium";
      encoding = "UniKS-UCS2-H";
		   
    } else {
      fontName = "Times-Roman";
      if (font.getStyle() == Font.BOLD)
        fontName = "Times-Bold";
      else if (font.getStyle() == Font.ITALIC)
        fontName = "Times-Italic";
      else if (font.getStyle() == Font.BOLD+Font.ITALIC)
        fontName = "Times-BoldItalic";
      encoding = "Cp1252";
    }

    BaseFont bfont = BaseFont.createFont(fontName, encoding, false);
    englishFontHash.put(font, bfont);
    return bfont;
  }

  

  private BaseFont mapToKoreanFont(Font font) throws IOException,
      Exception {
    BaseFont cache = koreanFontHash.get(font);
    if (cache != null)
      return cache;

    if (font.getStyle() == Font.PLAIN)
      fontName = "HYGoThic-Medium";
    else if (font.getStyle() == Font.BOLD)
      fontName = "HYGoThic-Medium,Bold";
    else if (font.getStyle() == Font.ITALIC)
      fontName = "HYGoThic-Medium,Italic";
    else if (font.getStyle() == Font.BOLD+Font.ITALIC)
      fontName = "HYGoThic-Medium,BoldItalic";

    encoding = "UniKS-UCS2-H";

    BaseFont bfont = BaseFont.createFont(fontName, encoding, false);
    koreanFontHash.put(font, bfont);
    return bfont;
  }

  private BaseFont mapToJapaneseFont(Font font) throws IOException,
      Exception {
    BaseFont cache = japanFontHash.get(font);
    if (cache != null)
      return cache;

    if (font.getName().toLowerCase().startsWith("ms gothic") || 
        font.getName().toLowerCase().startsWith("ms pgothic") || 
        font.getName().toLowerCase().startsWith("ms ui gothic")) {
      if (font.getStyle() == Font.PLAIN)
        fontName = "HeiseiKakuGo-W5";
      else if (font.getStyle() == Font.BOLD)
        fontName = "HeiseiKakuGo-W5,Bold";
      else if (font.getStyle() == Font.ITALIC)
        fontName = "HeiseiKakuGo-W5,Italic";
      else if (font.getStyle() == Font.BOLD+Font.ITALIC)
        fontName = "HeiseiKakuGo-W5,BoldItalic";
      encoding = "UniJIS-UCS2-H";
    } else if (font.getName().toLowerCase().startsWith("ms mincho") || 
    	       font.getName().toLowerCase().startsWith("ms pmincho")) {
      if (font.getStyle() == Font.PLAIN)
        fontName = "HeiseiMin-W3";
      else if (font.getStyle() == Font.BOLD)
        fontName = "HeiseiMin-W3,Bold";
      else if (font.getStyle() == Font.ITALIC)
        fontName = "HeiseiMin-W3,Italic";
      else if (font.getStyle() == Font.BOLD+Font.ITALIC)
        fontName = "HeiseiMin-W3,BoldItalic";
      encoding = "UniJIS-UCS2-HW-H";
    } else {
      if (font.getStyle() == Font.PLAIN)
        fontName = "HeiseiKakuGo-W5";
      else if (font.getStyle() == Font.BOLD)
        fontName = "HeiseiKakuGo-W5,Bold";
      else if (font.getStyle() == Font.ITALIC)
        fontName = "HeiseiKakuGo-W5,Italic";
      else if (font.getStyle() == Font.BOLD+Font.ITALIC)
        fontName = "HeiseiKakuGo-W5,BoldItalic";
      encoding = "UniJIS-UCS2-H";
    }

    BaseFont bfont = BaseFont.createFont(fontName, encoding, false);
    japanFontHash.put(font, bfont);
    return bfont;
  }

  /**
   * Maps the java Font to the MHei-Medium font variant matching its style.
   * The original fontname from java Font is discarded.
   */
  private BaseFont mapToChineseFont(Font font) throws IOException, Exception {
    // Style values 0 to 3 are Font.PLAIN, BOLD, ITALIC and BOLD|ITALIC.
    BaseFont cache = chineseFontHash.get(font);
    if (cache != null)
      return cache;

    if (font.getStyle() == 0)
      fontName = "MHei-Medium";
    else if (font.getStyle() == 1)
      fontName = "MHei-Medium,Bold";
    else if (font.getStyle() == 2)
      fontName = "MHei-Medium,Italic";
    else if (font.getStyle() == 3)
      fontName = "MHei-Medium,BoldItalic";

    encoding = "UniCNS-UCS2-H";
    BaseFont bfont = BaseFont.createFont(fontName, encoding, false);
    chineseFontHash.put(font, bfont);
    return bfont;
  }
  
  /**
   * Line and grid style 2 maps to double and 3 to dashed. Everything else, including other element
   * types, is solid.
   */
  private String getBorderStyle(ReportElement reportelement) {
	  String s = "solid";
	    if(reportelement instanceof ReportLine) {
	    	if(((ReportLine)reportelement).getLineStyle() == 1) s = "solid"; else 
	    	if(((ReportLine)reportelement).getLineStyle() == 2) s = "double"; else 
	    	if(((ReportLine)reportelement).getLineStyle() == 3) s = "dashed"; else s = "solid"; // line supports these 3 styles only
		}else if(reportelement instanceof ReportGrid) {
			if(((ReportGrid)reportelement).getGridStyle() == 1) s = "solid"; else
			if(((ReportGrid)reportelement).getGridStyle() == 2) s = "double"; else
			if(((ReportGrid)reportelement).getGridStyle() == 3) s = "dashed"; else s = "solid";
		}
	    return s;
  }
  
  protected boolean hasNoData(ReportSection section) {
    return ((section == null) || section.hasNoDrawableData());
  }

  /**
   * Rounds to whole points, unlike the QbUtil.toPoints calls used elsewhere.
   */
  protected float toPoints(double inch) { 
	  return (float)Math.rint(QbUtil.toPoints(inch));
  }
  
  protected float pixelToPoints(int pixel) { 
	  return QbUtil.pixelToPoints(pixel);
  }

  private double pointsToInch(float points) { 
	  return QbUtil.pointsToInch(points);
  }
 
  // Writes a master section.
  private void writeMasterSection(ReportSection masterSection, ReportTable table)
      throws Exception, IOException, MalformedURLException {
    // Draws the background and border, then the cells positioned relative to the section's x and
    // y. Cells reaching past the section's width or height are left out, and the cursor is
    // restored afterwards.
    if (hasNoData(masterSection))
      return; 
    // Write background of master section
    if (masterSection.getBgColor() != null && !checkFitGroupOnPage) {
      writeFilledRectangle(getX(masterSection), getY(masterSection)
          - masterSection.getHeightToPoints(), getX(masterSection)
          + masterSection.getWidthToPoints(), getY(masterSection),
          masterSection.getBgColor());
    }
    // Write border of master section
    if (masterSection.getBorderThickness() > 0 && !checkFitGroupOnPage) {
      writeBorder(getX(masterSection), getY(masterSection), masterSection.getWidthToPoints(),
          masterSection.getHeightToPoints(), pixelToPoints(masterSection.getBorderThickness()),
          masterSection.getBorderColor(), getBorderStyle(masterSection));
    }

    // Write report elements in master section.
    float old_elementXPos = elementXPos;
    float old_elementYPos = elementYPos;
    elementXPos = getX(masterSection);
    elementYPos += masterSection.getYToPoints();
    
	// Sort the cells first
	ReportCell[] cells = masterSection.sortCell(2,true);
    for (ReportCell cell : cells)
    {
		// skip elements lying outside the bounds of the master section
		if (skipCell(cell))
			continue;
		else if ((cell.getX() + cell.getWidth() > masterSection.getWidth()) || (cell.getY() + cell.getHeight() > masterSection.getHeight()))
			continue;
		else 
		{
			ReportElement elt = table.formatCell(cell, getCurrentPageNumber(), currentSection,
					getTotalPageNumber(), totalSections, report);
			writeTableDataElement(elt, table, masterSection);
		}		
	}

    elementXPos = old_elementXPos;
    elementYPos = old_elementYPos;
  }

  protected float writeRemainingSubReports(Vector<PDFSubReport> remainingSubReports,
      ReportSection section) throws Exception {
    return writeRemainingSubReports(remainingSubReports, null, null, section,
        null, null, null);
  }

  protected float writeRemainingSubReports(Vector<PDFSubReport> remainingSubReports, Vector<ReportElement> oneTime,
                                  Vector<Float> oneTimeY, ReportSection section, ReportTable tbl) throws Exception {
    return writeRemainingSubReports(remainingSubReports, oneTime, oneTimeY, 
    		section, tbl, null, null);
  }

  /**
   * Keeps breaking pages and writing one page of subreports and one-time elements until both
   * queues are empty. The cursor is nudged 1 point so pageBreak sees a page that is not empty.
   */
  protected float writeRemainingSubReports(Vector<PDFSubReport> remainingSubReports, Vector<ReportElement> oneTime,
      Vector<Float> oneTimeY, ReportSection section, ReportTable tbl,
      ReportElement [] relts, float shifts[]) throws Exception {
    float bottomYOfSection = 0;
    while ((remainingSubReports != null && remainingSubReports.size() > 0)
        || (oneTime != null && oneTime.size() > 0)) {
      elementYPos += 1; 
      pageBreak(section);
      bottomYOfSection = writeVisibleOneTimeElements(oneTime, oneTimeY,
          remainingSubReports, tbl, relts, shifts);
    }
    return bottomYOfSection;
  }

  /**
   * Resumes queued objects oldest first, since the vector is newest first and walked backwards. An
   * object that is ahead of this page forces a page break. Each object gets the current cursor and
   * the section templates from its templateIndex, is notified and waited on for one page, and is
   * removed once finished. Returns the lowest bottom of those that finished.
   */
  protected float writeOnePageOfSubReports(Vector<PDFSubReport> subReports) {
    PDFSubReport pdfSub;
    float bottomY = 0;
    for (int i = subReports.size() - 1; i >= 0; i--) {
      pdfSub = subReports.elementAt(i);
      if (pdfSub.currentPageNumber > currentPageNumber) {
		try {
			pageBreak2(null);
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "pageBreak failed", ex); 
		}
      }
      pdfSub.elementYPos = elementYPos;
      if (!checkFitGroupOnPage) {
        for (int j = 0; j < pdfSub.templates.length; j++)
          pdfSub.templates[j] = templates[pdfSub.templateIndex + j];
      }
      synchronized (pdfSub.LOCK) {
          pdfSub.LOCK.notify();
          try {
            pdfSub.LOCK.wait();
          }catch(InterruptedException e){}
      }
      if (pdfSub.isFinished()) {
        if (pdfSub.elementYPos > bottomY)
          bottomY = pdfSub.elementYPos;
        subReports.removeElementAt(i);
      }
    }
    return bottomY;
  }
  protected float writeVisibleOneTimeElements(Vector<ReportElement> oneTime, Vector<Float> oneTimeY,
                                  Vector<PDFSubReport> remainingSubReports, ReportTable tbl) throws Exception {
    return writeVisibleOneTimeElements(oneTime, oneTimeY, remainingSubReports, tbl, null, null);
  }

  // Writes visible parts of the sub-reports and all visible one-time elements on current page.
  protected float writeVisibleOneTimeElements(Vector<ReportElement> oneTime, Vector<Float> oneTimeY,
                                  Vector<PDFSubReport> remainingSubReports, ReportTable tbl, 
                                  ReportElement [] relts, float shifts[]) throws Exception
  {
    // For each element in relts that matches a pending one-time element by ID, x is rebuilt from
    // overlapping shifts. The element is drawn if it fits; otherwise its remaining offset shrinks
    // by the space left, for example y 500 with 300 left becomes 200 for the next page, or 0 if
    // negative. An invisible element is dropped, and the method returns at once.
    float bottomYOfSection = 0;

    if (remainingSubReports != null && remainingSubReports.size() > 0) {
      bottomYOfSection = writeOnePageOfSubReports(remainingSubReports);
    }
    if (oneTime == null)
      return bottomYOfSection;

    // Write all visible one-time elements.
    float elementXPos_old = elementXPos;
    for(int i = 0; relts != null && i < relts.length; i++) {
      // Calculate elementXPos for each one-time element and 
      // perhaps a sub report is between the current one-time 
      // element and previous one-time element
      int j = 0;
	  // Finds the pending entry with this ID; j ends at -1 when there is none.
	  for (j = oneTime.size()-1; j >= 0 && !oneTime.elementAt(j).getID().equals(relts[i].getID()); j--);
      if (j != -1) {
        elementXPos = elementXPos_old;
        for(int l = 0; l < i && l < shifts.length; l++) {
          if((relts[l].getY() <= relts[i].getY() && 
             relts[l].getY()+relts[l].getHeight() > relts[i].getY()) ||
             (relts[l].getY() >= relts[i].getY() && 
              relts[l].getY() < relts[i].getY()+relts[i].getHeight())) {
             incElementXPos(shifts[l]);
          }
        }
        if(!(relts[i] instanceof SubReportObject) && shifts.length > i) {
        	incElementXPos(shifts[i]);
        }
        // Formatted as section 1 of 1, whatever the actual section count.
        ReportCell cell = tbl.formatCell((ReportCell)oneTime.elementAt(j), 
            			getCurrentPageNumber(), 1, getTotalPageNumber(), 1, report);
        if(!cell.isVisible()) {
          oneTime.removeElementAt(j);
          oneTimeY.removeElementAt(j);
          return bottomYOfSection;
        }
        float yPos = oneTimeY.elementAt(j).floatValue();
        // The element is written when it fits entirely in the space left on this page, or when it
        // is at the top of a new page's body even though it is taller than the page, because no
        // later page has more room.
        if ((pageHeight - elementYPos) >= yPos + cell.getHeightToPoints()
            || (yPos == 0 && elementYPos == pageBodyTopY)) {
          double oldY = cell.getY();
          // A skipped cell is dropped from both vectors without being written.
          if (skipCell(cell)) {
          	oneTime.removeElementAt(j);
          	oneTimeY.removeElementAt(j);
          	continue; //just skip it
          }
          else
          {
            cell.setY(pointsToInch(yPos));
            if(cell instanceof SubReportObject || cell instanceof ReportRTFObject ) {
            	if (!checkTotalPageNumber && !checkFitGroupOnPage || cell.isResizeToFitContent()) {            		
              		PDFSubReport pdfSubreport = null;
              		if(cell instanceof SubReportObject) {
              			pdfSubreport = writeSubReport((SubReportObject)cell, tbl);
              			if(shifts.length > i) 
              				incElementXPos(shifts[i]);
              		} else
            			pdfSubreport = writeRTFObject((ReportRTFObject)cell, tbl);
              		if(pdfSubreport != null && pdfSubreport.isFinished()) {
              			if(pdfSubreport.elementYPos > bottomYOfSection && cell.isResizeToFitContent())
              				bottomYOfSection = pdfSubreport.elementYPos;
              		}else if(pdfSubreport != null && remainingSubReports != null)
    			        remainingSubReports.insertElementAt(pdfSubreport, 0);
            	}
            } else if (!checkTotalPageNumber && !checkFitGroupOnPage || (report.isTocEnabled() && 
            		   !report.getTableOfContentsObject().isUseGroups() && 
            		   cell.getScript() != null && cell.getScript().toUpperCase().indexOf("BOOKMARK")>=0))
            	writeTableDataElement(cell, tbl, tbl);
            // The cell's y is restored after drawing, and the entry leaves both pending vectors.
            cell.setY(oldY);
            if(bottomYOfSection < elementYPos + yPos + cell.getHeightToPoints())
              bottomYOfSection = elementYPos + yPos + cell.getHeightToPoints();
            oneTime.removeElementAt(j);
            oneTimeY.removeElementAt(j);
          }
        } else {
          yPos = yPos - (pageHeight - elementYPos);
          if(yPos < 0) oneTimeY.setElementAt(Float.valueOf(0), j);
          else oneTimeY.setElementAt(Float.valueOf(yPos), j);
        }
      }
    }
    return bottomYOfSection;
  }
  /**
   * Posts the file name, length and bytes through an ObjectOutputStream to the named servlet under
   * the servlet directory, which is normalized to start and end with a slash and defaults to
   * /servlet/. Uses HTTPS or the report's protocol, and returns the first line of the reply as the
   * key.
   */
  private String doDynamicReportExport(byte[] barray, String fileName , String servletName) throws Exception
  {
	  // Get going with dynamic report generation
	  String servletDirectory = report.getServletDirectory();
	  if (servletDirectory!=null)
	  {
		  servletDirectory = servletDirectory.replace('\\','/');
		  if (!servletDirectory.startsWith("/"))
			  servletDirectory = "/" + servletDirectory;
		  // A directory ending in a dot gets no trailing slash.
		  if (!servletDirectory.endsWith("/") && !servletDirectory.endsWith("."))
			  servletDirectory = servletDirectory + "/";
	  }
	  else
		  servletDirectory = "/servlet/";
	  
	  if (debugMode)
		  System.out.println("Connecting to Servlet...");
	  // create connection
	  URLConnection servletConnection;
	  if (report.isHttpsDynamicExport()) {
		  String reportURL = "https://" + report.getHttpsServerName() + ":" + report.getHttpsServletRunnerPort()
			  + servletDirectory + servletName;
		  servletConnection = HttpsIO.openHttpsConnection(new URL(reportURL));
	  }else {
		  String reportURL = report.protocol + report.serverName + ":" + report.servletRunnerPort
			  + servletDirectory + servletName;
		  URL drilldownServlet = new URL(reportURL);
		  servletConnection = drilldownServlet.openConnection();
	  }
	  if (debugMode)
		  System.out.println("Connected");
	  servletConnection.setDoInput(true);
	  servletConnection.setDoOutput(true);
	  servletConnection.setUseCaches(false);
	  // set type of data being sent
	  servletConnection.setRequestProperty("Content-Type",
			  "application/octet-stream");

	  // create output object for sending data over stream
	  if (debugMode)
		  System.out.println("Sending Image to servlet....");
	  ObjectOutputStream outputToServlet = new ObjectOutputStream(servletConnection.getOutputStream());
	  IOUtil.writeString(outputToServlet, fileName);
	  outputToServlet.writeInt(barray.length);
	  outputToServlet.write(barray);
	  outputToServlet.flush();
	  outputToServlet.close();
	  if (debugMode)
		  System.out.println("Sent");

	  // Get key from server 
	  BufferedReader inFromServlet = new BufferedReader(new InputStreamReader(
			  servletConnection.getInputStream()));
	  String key = inFromServlet.readLine();
	  if (debugMode)
		  System.out.println("KEY = " + key);
	  inFromServlet.close();
	  if (debugMode)
		  System.out.println("Close");
	  return key;
  }
  /**
   * Walks drill-down children depth first. It sends each node's bytes, then loads its report from
   * the node's bytes, a packed sub file or the file, copies child file names into it and recurses.
   * Subreports are walked too. A load failure only skips that branch.
   */
  private void drilldownDynamicExport(Report report) throws Exception 
  {
    if(report == null) return;
    if(report.currentNode != null) {
      for(int i = 0; i < report.currentNode.getChildCount(); i++) {
        DrillDownNode node = report.currentNode.getChildAt(i);
        drilldownDynamicExport(node); 
        LoadReport lr = new LoadReport();
        lr.setBackupDataUsed(true);
        lr.setRelativeDomainPath(node.getDomainPath());
        Report r = null;
        try {
          lr.setSubFilesTable(report.getSubFilesTable());
          byte[] bytes = report.getSubFilesTable().get(ServerMessage.getPath(node.getFileName()));
          if (node.getByteArray() != null) {
            r = lr.loadReportFromByteArray(node.getByteArray());
          }
          else if (bytes != null) {
            r = lr.loadReportFromByteArray(bytes);
          }
          else {
            r = lr.loadReportFromFile(node.getFileName());
          }
        }catch(Exception ex) {
			LOGGER.log(Level.FINEST, "Failed to load report", ex); 
        }
        if(r != null) {
          for (int j = 0; j < node.getChildCount(); j++)
            r.currentNode.getChildAt(j).setFileName(node.getChildAt(j).getFileName());
          drilldownDynamicExport(r);
        }
      }
    }
    if(report.subReports != null && report.subReports.size() > 0) {
      Report[] subReport = report.getSubReportArray(true);
      for(int k = 0; k < subReport.length; k++)
        drilldownDynamicExport(subReport[k]);
    }
  }
  /**
   * Fills the node's bytes from the packed sub files or its unpacked source, then sends them to
   * the parameter and unmapped-parameter servlets. The drill-down servlet and hashtable are used
   * only when the current node is the root or top file.
   */
  private void drilldownDynamicExport(DrillDownNode node) throws Exception 
  {
    if (node.getByteArray() == null) {
		if (report.getSubFilesTable().containsKey (node.getFileName())){
			node.setByteArray(report.getSubFilesTable().get(node.getFileName()));
	    }else
			node.setByteArray(node.getNotPackedByteArray());
	}
    if ( node.getByteArray()!=null) 
    {
		FileInMemTable subFilesTable = report.getSubFilesTable();
		String currentNodeFileName = report.currentNode.getFileName(subFilesTable);
	
		if((report.rootNode==null || report.rootNode.getFileName(subFilesTable).equals(currentNodeFileName)) || 
	       (subFilesTable!=null && subFilesTable.getTopName()!= null && subFilesTable.getTopName().equals(currentNodeFileName)))
		  	doDynamicReportExport(node.getByteArray(),node.getFileName(report.getSubFilesTable()),"DrillDownReportServlet");
		
		if(report.getDrillDownReportHashtable()!=null && (report.rootNode==null || report.rootNode.getFileName(report.getSubFilesTable()).equals(currentNodeFileName)))
	  		report.getDrillDownReportHashtable().put(node.getFileName(), node.getByteArray());
	  	
		doDynamicReportExport(node.getByteArray(),node.getFileName(),"ParamReportGeneratorServlet");

		doDynamicReportExport(node.getByteArray(),node.getFileName(),"UnmappedParameterServlet");
		ddBytesSentToServlet=true;
	}
  }

  	// Lazily creates the off-screen graphics used for font measurement.
  	protected Graphics getOffScreenGraphics()
  	{
	  if (offScreenGraphics == null) 
	    		offScreenGraphics = IOUtil.getOffScreenGraphics();
      return offScreenGraphics;
    }
  
    /* Get the font metrics object of a particular font */
	private FontMetrics getFontMetrics(Font f) {
	    FontMetrics fm = fontMetricsTable.get(f);
	    if (fm != null)
		     return fm;
	    /* If the font metrics of current font is not created yet,
	       then generate it and put it under fontMetricsTable */
	    fm = offScreenGraphics.getFontMetrics(f);
	    fontMetricsTable.put(f, fm);
	    return fm;
	}

    /* increase X-position */
	private boolean incElementXPos(float f) {
	    elementXPos = elementXPos + f;
	    return true;
	}

  // writes bookmarks
  private PdfOutline writeBookmark(String s, PdfOutline outline, boolean bookmarkOnNewPage) throws Exception
  {
      // The destination is at the cursor, or at y 0 (the body bottom after getAbsoluteY) when the
      // bookmark moves to a new page. It is registered as a named destination and an outline entry
      // under the given parent.
      float llx = elementXPos;
      float ury;
      if(bookmarkOnNewPage) ury = 0; else ury = pageHeight - elementYPos;

	  PdfDestination dest = new PdfDestination(0,
			 		                                                  getAbsoluteX(llx), getAbsoluteY(ury), 0.0f); 
	  templates[0].localDestination(s, dest);
	  PdfOutline newOutline = new PdfOutline(outline, dest, s);
	  templates[0].addOutline(newOutline, s);
	  return newOutline;
  }

  /**
   * A single match anywhere in the string is enough.
   */
  private boolean hasRtlChars(String s){
	  return RTL_CHARS_PATTERN.matcher(s).find();
  }  

  /**
   * Hook called with the first table before anything is written. It does nothing here.
   */
  public void startToGetData(ReportTable table) throws Exception {
	  return;
  }

}
