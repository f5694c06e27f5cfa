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
import sellerio.common.util.output.Document;
import sellerio.common.util.output.DocumentException;
import sellerio.common.util.output.Rectangle;
import sellerio.common.util.output.pdf.BaseFont;
import sellerio.common.util.output.pdf.PdfContentByte;
import sellerio.common.util.output.pdf.PdfOutline;
import sellerio.common.util.output.pdf.PdfTemplate;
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

public class PDFReport {

	private static class BaseFontHash
	{
	    Hashtable<Object,Object> hash;
		Hashtable<Object,Object> uHash;

	    public BaseFontHash()
	    {
	    	this.uHash = new Hashtable<Object,Object>(10);
	    	this.hash = new Hashtable<Object,Object>(10);
	    }
	    
	    /**
	     * CJK and non-CJK fonts are kept in separate tables, so the same key can map to a
	     * different base font in each.
	     */
	    public Object put(Object key, Object value, boolean supportsCJK)
	    {
	    	if(supportsCJK)
	    	{
	    		return this.uHash.put(key, value);
	    	}
	    	else
	    	{
	    		return this.hash.put(key, value);
	    	}
	    }
	    
	    public Object get(Object key, boolean supportsCJK)
	    {
	    	if(supportsCJK)
	    	{
	    		return this.uHash.get(key);
	    	}
	    	else
	    	{
	    		return this.hash.get(key);
	    	}
	    }
	};
	
	/**
	 * Matches Hebrew and Arabic letters and their presentation forms, which are the characters
	 * written right to left.
	 */
	private static final Pattern RTL_CHARS_PATTERN = Pattern.compile(
            "[\u0591-\u07FF]" + // Hebrew, and Arabic.
            "|[\uFB1D-\uFDFD]"     + // Hebrew and Arabic, Presentation Forms.
            "|[\uFE70-\uFEFC]");
	
	private static final Logger LOGGER = Logger.getLogger(PDFReport.class.getName());


    private boolean isSectionResizeToFitContent = false;
	public static boolean pdfEncStrength = true;
	private boolean j2DRotateEnabled;
	/** dash interval */
    private float dashInterval =2.0f;

    protected Report report;
    protected float leftMargin;
    protected float rightMargin;
    protected float topMargin;
    protected float bottomMargin;
    protected float pageWidth; // Now page is without margin
    protected float pageHeight; // Now page is without margin
    protected float pageHeaderHeight;
    protected float pageFooterHeight;

    // Use element instead of px
    protected float elementXPos;
    protected float elementYPos;
    protected float oldElementYPos;

    private String fontName = "Times-Roman"; // Use java's name
    private String encoding = "Cp1252"; // Use default codepage
    protected ReportTable hTable = null; // current page's header table
    protected ReportTable fTable = null; // current page's footer table
    private String evalString = "Evaluation copy by Acme Reporting Ltd.";
    private String contactString =
        "Please contact sales@acme-reporting.example for purchasing information.";

    Object[] previousRowValue;
    boolean[] previousRowIsBGColor2;
    boolean calculated = false;

    protected String language = "en";
    protected String os = "Windows";
    // for column wrapping
    protected int columnWrapCount = 0;
    protected int columnWrapInitialRow = 0;
    protected int columnWrapDisplayRow = 0;
    protected int lastDrawCol = 0;
    protected float columnWrapWidth = 0;
    protected boolean doColumnWrap = false;
    float[] wrapInfo;
    float curMaxY;

    protected int currentPageNumber = 1;
    protected int totalPageNumber = 1;
    protected int totalSections = 1;
    protected int currentSection = 1; // starts from 1
    protected boolean inPageSection = false;

    protected Document document;
    protected PdfContentByte[] templates = null;
    protected PdfTemplate[] background_templates = null;
    protected PdfTemplate backgroundImage_template = null;
    protected PdfOutline rootOutline = null; // add for outline
    protected Vector<PdfOutline> outlineStack = null;
    protected ReportUI reportUI = null;
    protected ReportGraphics reportGraphics = null;

    // for formatted cell table
    protected Vector<Integer> treeStructure = null;
    
    // for row table
    protected Vector<ReportElement> rowElements = null; // Store all elements in a printed row
    protected Hashtable<FormattedRowKey,FormattedRow> rows = null; // Store all positioned elements in all the printed rows [cell]

    boolean ddBytesSentToServlet= false;
    
    protected Vector<ReportTableElement> sectionList;
    protected Vector<ReportTable> tableList;

    // for page # total
    protected boolean checkTotalPageNumber=false;
    protected int pagebreaks=0;

    // Page break feature
    protected boolean checkFitGroupOnPage = false;

    protected boolean resetPageNumber = false;
    protected Hashtable<String,Integer> sectionTotalPagesTable = null; // Store the group total pages of current tree level
    protected String treeCopy = ""; // Double check if the sectionTotalPagesTable is correct
    protected boolean populateTable = true; // indicates if the table can be saved
    protected int pageCt = 1; // current page count
    protected int savedStartPage = 1;
    protected Vector<Integer> sectionTotalPages = null; // to store the total pages of particular tree
    protected Vector<Integer> sectionStartPage = null; // to store the start page of particular tree
    protected Hashtable<Integer,int []> pageLookup = null; // to store the start page & total pages of particular tree

    protected Hashtable<String,String> fontMapping = null;

    protected boolean debugMode=false;
    
    private Vector<ReportElement> frontOneTime; // to store page header/footer elements
    private Vector<Float> frontOneTimeY;     // to store page header/footer elements

	// to store the elements in page header/footer which need height increment 
	private float[] shifts; // to store shift of page header/footer elements
	private float[] rowShifts; // to store shift of row elements
    
    float tableDataCellHeight = QbUtil.toPoints(0.3);
    private Graphics offScreenGraphics = null;
    Hashtable<Font, FontMetrics> fontMetricsTable = new Hashtable<Font, FontMetrics>(10);
    BaseFontHash baseFontHash = new BaseFontHash();
	Hashtable<Font, BaseFont> englishFontHash = new Hashtable<Font, BaseFont>();
	Hashtable<Font, BaseFont> japanFontHash = new Hashtable<Font, BaseFont>();
	Hashtable<Font, BaseFont> koreanFontHash = new Hashtable<Font, BaseFont>();
	Hashtable<Font, BaseFont> chineseFontHash = new Hashtable<Font, BaseFont>();
    boolean isWriteRepeatSection = false;
    boolean isTableFormatted = false;

    boolean titleAdjusted = false;
    int rowCount = 0;
    
    boolean skipFormatTable = false;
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
     // The flag is set after the main constructor has finished, so init runs with it still false.
     this(report);
     this.skipFormatTable = skipFormatTable;     
    }
  	 
   	 
 	 public PDFReport(Report report) throws IOException, DocumentException,
 	 Exception {
 		 this.report = report;
 		 this.fontMapping = report.getFontMapping();
 		 init();
 	 }
   	 
    /**
     * All layout and paging state is reset here, so a report object can be used again for a new
     * document that starts on page 1 at section 1.
     */
    private void init() throws Exception {

        leftMargin = report.getLeftMarginToPoints();
        rightMargin = report.getRightMarginToPoints();
        topMargin = report.getTopMarginToPoints();
        bottomMargin = report.getBottomMarginToPoints();
        pageWidth = report.getActualPageWidthToPoints(); // Now page is without margin
        elementXPos = 0;
        elementYPos = 0;

        // The document is sized to the full page including margins, while pageWidth holds the
        // width without margins.
        document =
            new Document(
                new sellerio.common.util.output.Rectangle(report.getPageWidthToPoints(), report.getPageHeightToPoints()));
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
    protected int getCurrentPageNumber() {
    	// Without per-group page numbering the running page number is used; otherwise the start
    	// page is looked up by the current page count.
    	if(!resetPageNumber)
    		return currentPageNumber;
    	// if inpagesection we need to get the start page & total pages of that particular group
    	if(pageLookup!=null&&pageLookup.containsKey(new Integer(pageCt))){
    		int [] pages = (int [])pageLookup.get(new Integer(pageCt));
    		// A lookup entry holds exactly two values, start page then total pages; any other
    		// shape falls back to the running page number.
    		if(pages!=null && pages.length==2)
    			return pages[0];
    		else
    			return currentPageNumber;
    	}
    	else
    		return currentPageNumber;
    }
    protected int getTotalPageNumber(){
	    if(!resetPageNumber)
	    	return totalPageNumber;
	    // if inpagesection we need to get the start page & total pages of that particular group
    	if(pageLookup!=null&&pageLookup.containsKey(new Integer(pageCt))){
    		int [] pages = (int [])pageLookup.get(new Integer(pageCt));
    		if(pages!=null && pages.length==2)
    			return pages[1];
    		else
    			return currentPageNumber;
    	}
    	else
    		return currentPageNumber;
    }

    protected ReportSection resizeSection(ReportGraphics g, ReportSection _sec,
        ReportTable tbl) throws Exception {

        Report temp_report = report;
        boolean shift = false;
        ReportSection sec = new ReportSection();
        boolean resize = false;
        boolean copied = false;

        // Get the formatted section based on the tree, if it exists
        if(treeStructure != null) {
        	// The section is deep-copied at most once, on the first change that needs it, so the
        	// template section passed in is left untouched whenever a modified copy is returned.
        	if(_sec.hasFormattedCell(treeStructure)) {
        		if(!copied)sec.deepCopy(_sec); // deep copy
        		copied = true;

        		Hashtable<Integer,ReportCell> cellTable = sec.getFormattedCells(treeStructure);
        		// Replace the plain cell with the formatted cell
        		ReportCell[] cell = sec.getCells();
        		for(int i = 0; i < cell.length; i++) {
        			if(cellTable.containsKey(i)) {
        				ReportCell formattedCell = (ReportCell)cellTable.get(i);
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
        				sec.addData( (ReportCell) sectionCells.
        							elementAt(i));
        		}
              
        		resize = true;
        		shift = true;
        	}

        	if(_sec.getHeight(treeStructure) > 0) {
        		if(!copied)sec.deepCopy(_sec); // deep copy
        		copied = true;
        		sec.setHeight(_sec.getHeight(treeStructure));
        		resize = true;
        		shift = true;
        	}
        }
        
        // This loop stops as soon as a resize is already required, so it only checks for visible
        // cells that fit their contents when no formatted cell, section cell or height override
        // was found.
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
                    // Subreports, RTF objects and tables of contents always force a shift, because
                    // their heights come from their contents, even when the measured height does
                    // not exceed the cell height.
                    if(element instanceof SubReportObject||element instanceof ReportRTFObject||element instanceof TableOfContents){
                    	shift = true; // the height follows the contents of the SubReport, RTF Object or TOC
                    }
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
					// With a section background color the object is drawn once with no output
					// target to get its real height, which replaces the stored one.
					if((cell instanceof ReportRTFObject || cell instanceof SubReportObject || cell instanceof TableOfContents) && _sec.getBgColor() != null){
                    	ReportGraphics temp_rg = reportUI.getReportGraphics();
                    	double[] res = temp_rg.drawCell(report,tbl,null,cell,sec,0,0,0);
                    	h = res[0];
                    }
                    // Hidden cells never push later cells down, even when their contents are
                    // taller.
                    if(	h > cell.getHeight() &&
		    				cell.isVisible()) {
                    	shift = true;
                        ReportSection.resizeVerticallyAndShift(element, sec, h - cell.getHeight());
                    }
                }
            }

        if(shift) {
            double minH = sec.getMinHeight();
            // The section height is only changed when its contents now need more room; a section
            // already tall enough keeps its height.
            if(sec.getHeight() < minH) { // Preserve the height if no need to change
                 if(sec.isResizeToFitContent()) { // resize
              		// Update the section's cells and background box size/position
                    double increase = ReportUI.getMaxIncreaseProportion(_sec, sec);
                    for(int i=0;i<sec.getCellCount();i++) {
                    	// Linked vertical lines are stretched from their own top down to the new
                    	// minimum height instead of being scaled.
                    	if(sec.getData(i) instanceof ReportLine && ((ReportLine)sec.getData(i)).isVertical() && ((ReportLine)sec.getData(i)).next()!=null){
                    		sec.getData(i).setHeight(sec.getMinHeight()-sec.getData(i).getY());
                    	}else if(sec.getData(i)!=null && !(sec.getData(i) instanceof ReportLine) ){
                    		double h1 = _sec.getData(i).getHeight() * increase;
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
    			if(_sec.getData(i) instanceof ReportLine && ((ReportLine)_sec.getData(i)).next()!=null && ((ReportLine)_sec.getData(i)).isVertical())
    				_sec.getData(i).setHeight(_sec.getHeight()-_sec.getData(i).getY());
    		}
            return _sec;
        }

    }
    
    private void resetDualColor()
    {
    	previousRowValue = null;
    }

    // version of resizeSection(ReportGraphics, ReportSection, ReportTable) for a table row given by rowIndex
    protected ReportTable resizeTable(ReportGraphics g, ReportTable _tbl,int rowIndex) throws Exception {

        Report temp_report = report;
        boolean shift = false;

        ReportTable tbl = new ReportTable();
        boolean resize = false;

        rowElements = null;

        // Get the formatted table based on the tree, if it exists
        double rowHeight = 0;
        if(rows != null) {
			FormattedRowKey key = null;
			if(treeStructure != null && treeStructure.size() != 0) {
				// Formatted rows are keyed by row index plus the current group path; with no
				// grouping the path is null, so the same row index at different group levels gives
				// different entries.
				key = new FormattedRowKey (rowIndex,getTreeLevel());
			} else {
				key = new FormattedRowKey (rowIndex,null);
			}
			
           	if(rows.containsKey(key)) {
        		FormattedRow row = (FormattedRow)rows.get(key);
        		if(row != null) {
        			rowHeight = row.getRowHeight();
                    rowElements = row.getRowElements();

                    // for clone in copy constructor
                    for(int j=0;j<_tbl.getColumnCount();j++){
                    	tbl.addColumn(new ReportColumn());
                    }
                    tbl.deepCopy(_tbl); // deep copy
                    tbl.setHeight(rowHeight);
                    resize = true;
                    shift = true;
                }
            }
        	
        }

        // Dual-color banding is tracked only on the real pass, not while measuring or while
        // checking whether a group fits on a page, so that the alternating state is not toggled
        // twice for the same row.
        if(!calculated && !checkFitGroupOnPage)
        {
            // The first row after a reset only records its values; every column starts on the
            // first background color.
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
                	int index[] = _tbl.getColumn(i).getDualColorColInfoIndex();
                	if(index != null)
                	{
                		boolean different = false;
                		for(int j : index)
                		{
                			// A column's color flips when any of its linked columns changes value
                			// against the previous row; a change into an empty string does not
                			// count, so blank repeated cells keep the band.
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
        	// The current row becomes the comparison base for the next call, whether or not any
        	// color changed.
        	for(int i=0;i<_tbl.getColumnCount();i++)
        	{
        		previousRowValue[i] = _tbl.getColumn(i).getData(rowIndex);
        	}
        }

        // Check for size changes of different types
        for(int i = 0; i < _tbl.getColumnCount() && !resize; i++) {
        	
            if(_tbl.getColumn(i).isVisible() &&
               _tbl.getColumn(i).isResizeToFitContent()) {
                // positionCopy is called on the new table only when no formatted row was found,
                // because any earlier branch has already set resize.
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

					// Only RTF objects are redrawn here to measure their height, and only when the
					// table has a background color.
					if(cell instanceof ReportRTFObject  && _tbl.getBgColor() != null){
						ReportGraphics temp_rg = reportUI.getReportGraphics();
						double[] res = temp_rg.drawCell(report, tbl, null, cell, tbl, 0,0,0); // the RTF is inside the table, so its height is measured against the table
						h = res[0]; // use the RTF height directly
					}

					if(	h > cell.getHeight() &&
							cell.isVisible()) {
						shift = true;
						ReportTable.resizeVerticallyAndShift(tbl.getColumn(i), tbl,
								 h - cell.getHeight());
					}
				}            	
            }
        }

        if(shift){
            double minH = tbl.getMinHeight();
			if(tbl.getHeight() < minH) {
				// The scale factor is the ratio of the required to the current height; for a row
				// of height 20 needing 30, (30 - 20) / 20 + 1 = 1.5, so every column grows to at
				// least 1.5 times its unresized height.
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
                		// Grid images scale with the row, but only those whose height is not
                		// negative.
                		if(image instanceof ReportGrid && ((ReportGrid)image).getHeight()>=0)
                			image.setHeight(image.getHeight() * increase);
                	}

                	minH = tbl.getMinHeight();
                }
            	// stretch linked vertical lines along with the row
            	for(int i=0;i<tbl.getImageCount();i++) {
            		ReportImage image = tbl.getImage(i);
            		if(image instanceof ReportLine && ((ReportLine)image).isVertical() && ((ReportLine)image).next()!=null){
	            		// Linked vertical lines are scaled by the same factor so they keep
	            		// reaching the bottom of the taller row; the extra .01 keeps them from
	            		// ending just short of the row edge after rounding.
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
        		if(_tbl.getImage(i) instanceof ReportLine && ((ReportLine)_tbl.getImage(i)).next()!=null && ((ReportLine)_tbl.getImage(i)).isVertical())
        			_tbl.getImage(i).setHeight(_tbl.getHeight()-_tbl.getImage(i).getY());
          	}
            return _tbl;
        }
    }

        
    // converts treeStructure Vector to an array
    protected int[] getTreeLevel() {
        // Returns null, not an empty array, when there is no group path, and callers use that null
        // as the key for ungrouped rows.
        if(treeStructure != null && treeStructure.size() > 0) {
            int[] values = new int[treeStructure.size()];
            for(int i = 0; i < treeStructure.size(); i++)
                values[i] = ( (Integer) treeStructure.elementAt(i)).intValue();
            return values;
        }
        return null;
    }

    // returns the string key corresponding to the section related tree structure
    // e.g. Tree_0_1_2
    protected String getTreeStringKey() {
	// For the path 0, 1, 2 this builds "Tree_0_1_2"; an empty or null path gives null.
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

        // The current section id is the last entry of the group path; it is 0 when there is no
        // path.
        if(treeStructure != null && treeStructure.size() > 0) {
            int lastID = treeStructure.size();
            return treeStructure.elementAt(lastID-1).intValue();
        }
        return 0;
    }

}
