package sellerio.reportdesigner.report;

import java.awt.Color;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import sellerio.common.util.internal.ExportBarcode;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.Bookmark;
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
import sellerio.reportdesigner.util.BarcodeFormat;
import sellerio.reportdesigner.util.internal.BarcodeUtil;

public class DHTMLReport
{
  private static final Logger   LOGGER = Logger.getLogger(DHTMLReport.class.getName());

  protected static final String[] ALIGN = {
    "center",
    "left",
    "right"
  };

  protected static final String[] VALIGN = {
    "middle",
    "top",
    "bottom",
    "baseline"
  };

  protected int     barcodeCount = 0;

  protected double topMargin,
		      pageHeight = 0,
		      elementXPos = 0,
      elementYPos = 0;

  // The report being exported.
  protected Report report;

  protected String prefix = null;
  
  /**
   * The current page number. Valid values start at 1.
   */
  protected int	currentPageNumber = 1,
		totalPageNumber = 1;

  protected Writer out;

  protected int columnWrapCount   = 0;
  protected int columnWrapInitialRow = 0;
  protected int columnWrapDisplayRow = 0;
  protected int	lastDrawCol = 0;
  protected double columnWrapWidth = 0;
  protected boolean doColumnWrap  = false;
  double[] wrapInfo;
  double curMaxY;
  int	   rowCount;
  
  protected ReportGraphics reportGraphics = null;
  
  protected boolean checkTotalPageNumber = false;
  
  protected ExportThread exportThread = null;

  protected Vector<Integer> treeStructure = null;
  
  protected Vector<ReportElement> rowElements = null;

  protected Hashtable<FormattedRowKey,FormattedRow> rows = null;
  
  protected int pagebreaks = 0;

  protected boolean checkFitGroupOnPage = false;

  protected int currentPage = 1;
  protected Hashtable<String,Integer> sectionTotalPagesTable = null;

  protected String treeCopy = "";
  protected boolean populateTable = true;
  protected int savedStartPage = 1;
  protected Vector<Integer> sectionTotalPages = null;
  protected Vector<Integer> sectionStartPage = null;
  
  boolean forcePageBreak = false;
  double  tableDataCellHeight = 0.3;
  boolean printOnNewPageForToc = false;
  boolean skipFirstValueForToc = false;
  int     pageBreakRowCount = 0;
  
  /**
   * Flag to indicate whether the draw of the report section will and relative place should treat as slider UI feature
   * true -> handled as slider UI feature. 
   * false -> not travel as slider UI feature.
   */
  protected boolean isSliderFeature = true;
  
  /**
   * DIV ID counter, for increasing once when going through Tree Table rows.
   */
  private int tblDivCount = 0;
  
  /**
   * A string to indicate the current exporting report name
   */
	protected String rptName = "MAIN";
	
/**
 * Writes a table and, for a tree table, each sub-table recursively. The customIDs are replaced
 * with SLIDER_ ids for the duration and restored on both the normal and the exception path, so the
 * table model is left as it was found.
 */
private void writeReportTable(ReportTable tbl, int level,int levelCount) throws Exception {
    // Saving the original customID values
	  String backupCustomID_TBL = tbl.getCustomID();
    String backupCustomID_HDR = tbl.getHeader().getCustomID();
    String backupCustomID_FTR = tbl.getFooter().getCustomID();
    try {
      /**
       * Overriding the table headers, tables and footers customID with one given by method.
       */
  		tbl.setCustomID("SLIDER_" + rptName + "_TBL_" + tblDivCount);
  		tbl.getHeader().setCustomID("SLIDER_" + rptName + "_HDR_" + tblDivCount);
  		tbl.getFooter().setCustomID("SLIDER_" + rptName + "_FTR_" + tblDivCount);
      if (checkFitGroupOnPage) {
      } else {
      	// The counter only advances on the real pass. A fit-group simulation therefore builds the
      	// same ids as the real pass that follows it.
      	tblDivCount++;
      }
    	// Write the section header at the report bookmark tree structure level.
      writeSection(tbl.getHeader(), tbl,true,level,levelCount);
      
      if (tbl.getHeader().isRepeatOnEveryPage()) {
    		addRepeatSection(tbl.getHeader(), tbl);
      }
  		if (treeStructure == null) {
        treeStructure = new Vector<Integer>();
      }

      if (tbl instanceof ReportTreeTable) {
    		ReportTreeTable sTbl = (ReportTreeTable)tbl;
      
    		if (isSliderFeature && !checkFitGroupOnPage) {
    			out.write("<div id=\"" + sTbl.getCustomID() + "\" style=\"position:relative; \">\n");
    		}

    		// Each iteration pushes one index. The recursive call pops one element at its end, so
    		// the index for this sub-table is removed by the child itself.
    		for (int i = 0; i < sTbl.countSubTable(); i++) {
    		  treeStructure.addElement(new Integer(i));
    		  
    		  int idx = (sTbl.indexArray==null) ? i : sTbl.indexArray[i];
    		  // Fit-group-on-page check for this break level. When skipFirstValueForFitGroup is
    		  // set, the first group (i == 0) is never checked.
    		  if (!checkFitGroupOnPage && 
    		      report.breakColIndex != null && report.breakColIndex.length > level &&
    		      (!report.colInfo[report.breakColIndex[level]].skipFirstValueForFitGroup() ||
    		       i>0) &&
    		      report.colInfo[report.breakColIndex[level]].isFitGroupOnPage()) {
    		    pagebreaks = 0;
    		    
    		    double x = elementXPos;
    		    double y = elementYPos;
    		    
    		    // Dry run. With checkFitGroupOnPage set, the recursion writes no div tags and
    		    // writeTableDataElement returns before writing, but page breaks are still counted
    		    // in pagebreaks.
    		    checkFitGroupOnPage = true;	// simulate run

      		  try {
      		    if (!sTbl.getSubTable(idx).isAggregationTable()) {
      		      writeReportTable(sTbl.getSubTable(idx), level+1,levelCount);
      		    }
      		  } catch (Exception e) {
      		    LOGGER.log(Level.FINEST, "Failed to write report table", e);
      		  }
    		    checkFitGroupOnPage = false;  // finish running...
    		    
    		    // The dry run's inner call popped the index pushed above, so it is pushed again
    		    // before the real write.
    		    treeStructure.addElement(new Integer(i));
    		    elementXPos = x;
    		    elementYPos = y;

      		  // If the group spilled onto further pages, undo the page count advanced by the dry
      		  // run and force a break, so the group starts on a fresh page.
      		  if (pagebreaks > 0) {
      		    /* Correct Current Page To Correctly Draw Anchor. */
      		    currentPageNumber -= pagebreaks;

						forcePageBreak = true;
          	      pageBreak(null);
            		forcePageBreak = false;
      		  }
    		    
    		  }
    		
    		  if (report.isTocEnabled()) {
    		    Bookmark entry = report.getTableOfContentsObject().getEntryByTree(treeStructure);
    		  
    		    if (entry != null) {
    		  		entry.setPageNumber(currentPageNumber);
    		      entry.setYPos(elementYPos);
    		  
    		      double availableHeight = pageHeight - elementYPos;
    		      
    		      if (report.isExportToSingleWPagination()) {
    		        // In single-page pagination, Y is measured from the top of the whole output.
    		        // Example: page 3 with page height 11 and browser margin 1 adds 2 * 10 = 20.
    		        availableHeight += (report.getPageHeight() - getBrowserMargin()) * (currentPageNumber-1);
    		      }
    		      
    		      // If not even one data cell fits below the entry, the bookmark points to the
    		      // next page, where the row will actually land.
    		      if (availableHeight < tableDataCellHeight)  {
    		  		  entry.setPageNumber( currentPageNumber + 1);
    		  		}
    		      if (printOnNewPageForToc && (!skipFirstValueForToc || !isFirstValue())) {
    		        entry.setPageNumber( currentPageNumber + 1);
    		      }
    		      writeBookmark(entry.getKey());
    		    }
    		  }

    		  if (!sTbl.getSubTable(idx).isAggregationTable()) {
    		    writeReportTable(sTbl.getSubTable(idx), level+1,levelCount);
    		  }
    		}
    		
    		if (isSliderFeature && !checkFitGroupOnPage) {
    			out.write(writeCloseDivTag());
    		}
      } else {
    	  writeCells(tbl);
      }

    	// Write the section footer at the report bookmark tree structure level.
      writeSection(tbl.getFooter(), tbl,true,level,levelCount);
      addSectionTotalPagesTableEntry();
      
      // Pops the index the parent pushed for this table. At the top level the vector is cleared
      // instead.
      if (treeStructure.size() > 1) {
    		treeStructure.removeElementAt(treeStructure.size()-1);
      } else {
    		treeStructure.removeAllElements();
      }

      // Called both before and after the pop, so an entry is recorded whether treeCopy names this
      // table's level or the enclosing one.
      addSectionTotalPagesTableEntry();

      if (tbl.getHeader().isRepeatOnEveryPage()) {
    		removeRepeatSection();
      }
      tbl.setCustomID(backupCustomID_TBL);
      tbl.getHeader().setCustomID(backupCustomID_HDR);
      tbl.getFooter().setCustomID(backupCustomID_FTR);
    } catch (Exception ex) {
      LOGGER.log(Level.FINEST, "Cannot write report table", ex);
  	  tbl.setCustomID(backupCustomID_TBL);
      tbl.getHeader().setCustomID(backupCustomID_HDR);
      tbl.getFooter().setCustomID(backupCustomID_FTR);
      throw ex;
    }
  }
  
  /**
   * A multi-section table has one level per data header plus one. Example: 2 data headers give 3.
   */
  private int getLevelCount(ReportTable orgTbl){
    int levelCount=1;
    
    if(orgTbl instanceof ReportMultiSectionTable)
      levelCount=((ReportMultiSectionTable)orgTbl).dataHeader.length + 1;

    return levelCount;
  }
  
	/**
	 * Records the end page for the section whose tree key equals treeCopy. A repeated key replaces
	 * the last pushed entries instead of adding duplicates; sectionTotalPages and sectionStartPage
	 * stay parallel.
	 */
	protected void addSectionTotalPagesTableEntry() {
	  if (sectionTotalPagesTable != null && getTreeStringKey() != null &&
	      treeCopy.equals(getTreeStringKey()) && populateTable) {

	    if (sectionTotalPagesTable.containsKey(getTreeStringKey())) {
        sectionTotalPages.removeElementAt(sectionTotalPages.size()-1);
        sectionStartPage.removeElementAt(sectionStartPage.size()-1);
  	  }
	    
      sectionTotalPagesTable.put(getTreeStringKey(), new Integer(currentPage));
      sectionTotalPages.addElement(new Integer(currentPage));
      sectionStartPage.addElement(new Integer(savedStartPage));
    }
	}

  /**
   * Writes every row of a leaf table. In slider mode the output is buffered and wrapped in one
   * positioned div.
   */
  protected void writeCells(ReportTable tbl) throws Exception {
    Color bgColor = null;
    boolean printOnNewPage = false;
    boolean visible = false;

    if (tbl.getScriptObj() != null) {
    	// Save defaults for script applied.
    	bgColor = tbl.getBgColor();
	    printOnNewPage = tbl.isPrintOnNewPage();
      visible = tbl.isVisible();

      tbl.getScriptObj().applyScript(tbl,
                                              currentPageNumber,
                                              1,
                                              totalPageNumber,
                                              1,
                                              report,
                                              tbl);
    }
    if (!tbl.isVisible())
			return;

    Writer backupOut = out;
    try {
      // save starting Y position for slider feature cell writer process
      double backupElementYPos = elementYPos;
      double initYPos = 0;
      if(isSliderFeature){
        // Rows go into a buffer, and Y is restarted at minus the top margins so positions are
        // relative to the div.
        out = new StringWriter();
        elementYPos = 0 - topMargin - report.getDHTMLTopMargin();
        initYPos = elementYPos;
      }
      Report temp_report = report;
      int nRow = tbl.getRowCount();
      ReportImage[] chart = tbl.getSortedImages();
      SubReportObject[] subReports = tbl.getSortedSubReports();
      ReportRTFObject[] rtfObjects = tbl.getSortedRTFObjects();


      Vector<ISubReportExport> remainingSubReports = new Vector<ISubReportExport>();
      Vector<ReportCell> oneTime = new Vector<ReportCell>();
      Vector<Double> oneTimeY = new Vector<Double>();

      for (int i = 0; i < chart.length; i++) {
        if (!(chart[i] instanceof ReportLine) && !(chart[i] instanceof ReportGrid) && !skipCell(chart[i])) {
          // Inserting at index 0 reverses the order. oneTime and oneTimeY must stay index-aligned.
          // Lines and grids are left out here because they are formatted and drawn per row.
          oneTime.insertElementAt(chart[i], 0);
          oneTimeY.insertElementAt(new Double(chart[i].getY()), 0);
        }
      }

      for (SubReportObject subReport : subReports) {
        oneTime.insertElementAt(subReport, 0);
        oneTimeY.insertElementAt(new Double(subReport.getY()), 0);
      }

      for (ReportRTFObject rtfObject : rtfObjects) {
        oneTime.insertElementAt(rtfObject, 0);
        oneTimeY.insertElementAt(new Double(rtfObject.getY()), 0);
      }

      double bottomYOfSection = 0;

      ReportSection mSection = tbl.getMasterSection();
      double wrapIndex = 0;
      if (wrapInfo != null) wrapIndex = wrapInfo[0];

      resetColumnWrapTableUI(); // Start with a fresh width
      ReportTable orgTable = tbl;
      rows = orgTable.getFormattedRows();
      boolean hasVisibleElements = tbl.hasVisibleElements();
      boolean needResizeTable = tbl.hasResizeToFitElement() || tbl.hasDualColorOnColumnChange();
      // From here on, tbl is a copy with columns hidden by the preview security level.
      tbl = ReportUI.copySectionForSecuredInvisibleCols(
      		tbl, report.getPreviewSecurityLevel());

      ReportColumn[] col = tbl.getSortedVisibleColumns();
      col = (ReportColumn[]) ReportUI.takeAwaySecuredInvisibleCols(
      		col, report.getPreviewSecurityLevel(), report.getReportType());

      for (int i = 0; i < nRow; i++) {
        int ii = i;
        boolean hasVisibleColumn = false;
        
        rowCount++;
  
        if (tbl.indexArray != null) ii = tbl.indexArray[i];

        elementXPos = 0;

        if (needResizeTable || exportThisPage()) {
          // resize Table height per row
          tbl = resizeTable(reportGraphics,orgTable,ii);
          // resizeTable may return the original table. It is copied again so the row still works
          // on a security-filtered copy.
          if( tbl == orgTable)
      		  tbl = ReportUI.copySectionForSecuredInvisibleCols(tbl, report.getPreviewSecurityLevel());
          // The columns might have changed (hidden) too!
	        col = tbl.getSortedVisibleColumns();
	        col = (ReportColumn[]) ReportUI.takeAwaySecuredInvisibleCols(
              col, report.getPreviewSecurityLevel(), report.getReportType());
        }

        chart = tbl.getSortedImages();
        // With no visible elements and no row elements, only the first row is processed. Even that
        // row is skipped when there are no one-time elements and the master section has no data.
        if (!(rowElements != null || hasVisibleElements)) {
      	  if (i > 0 || oneTime.size() == 0 && hasNoData(mSection)) {
            continue;
          }
        }
        double tblH = tbl.getHeight();
        // On the first row, the table height is stretched to cover the bottom of the master
        // section.
        if (!hasNoData(mSection) && i == 0) {
          mSection = resizeSection(reportGraphics,mSection,tbl);
          tblH = (mSection.getHeight() + mSection.getY() > tblH?
        		  mSection.getHeight() + mSection.getY() : tblH);
        }

        int oldpageN = currentPageNumber;

        // The page break is forced only while forcePageBreak is set, and the flag is reset right
        // after.
        if(tbl.isPrintOnNewPage(pageBreakRowCount)){
        	  forcePageBreak = true;
          	  pageBreak(null);
        	  forcePageBreak = false;
        }else{
        	  pageBreak(tblH,ii);
        }
  
        pageBreakRowCount++;

        // One-time elements are written on the first row and again each time the row moved to a
        // new page.
        if (currentPageNumber > oldpageN || i == 0) {
          bottomYOfSection = writeVisibleOneTimeElements(oneTime,
                                                         oneTimeY,
                                                         remainingSubReports,
                                                         tbl);
        }

        if (!hasNoData(mSection) && i == 0) {
          writeMasterSection(mSection, tbl);
          if (bottomYOfSection < (elementYPos + mSection.getY() +
              	                  mSection.getHeight()))
                bottomYOfSection = elementYPos + mSection.getY() +
                					  mSection.getHeight();
        }

        if (wrapInfo != null) wrapIndex = wrapInfo[0];
        if (checkTotalPageNumber) lastDrawCol = (int)wrapIndex;
        
        // Horizontal offset of the current column-wrap band. Only band 0 opens and closes the row
        // tag and writes the section colour.
        double delta = wrapIndex*columnWrapWidth;
        elementXPos = delta;
        if (delta == 0) {
      	  writeSectionTag(tbl);
        }

        double tmpYPos = elementYPos;
  
        for (int j = 0; j < col.length; j++) {
        	if (!skipCell(col[j])) {
            ReportCell cell = tbl.formatCell(col[j],
            		                             ii,
                                             getPage(),
                                             1,
                                             getTotalPageNumber(),
                                             1,
                                             i-columnWrapDisplayRow*
                                             (int) wrapIndex-
            		                             columnWrapCount*
            		                             columnWrapInitialRow,
                                             temp_report);
            if (cell.isVisible())
            	hasVisibleColumn = true;

		  	// checkFitGroupOnPage is true only '1st' time through ReportTable 
        	if ((!checkTotalPageNumber && !checkFitGroupOnPage) || (report.isTocEnabled() && !report.getTableOfContentsObject().isUseGroups() &&
            	cell.getBookmark() != null)) {
	              writeTableDataElement(cell, tbl, ii,tbl);
		  	    }
        	  
        		// The last cell height is the threshold used when deciding whether a TOC entry
        		// still fits on the page.
        		tableDataCellHeight = cell.getHeight();
        	}
        }
  
		if (!checkTotalPageNumber && !checkFitGroupOnPage) {
	        if (rowElements != null) {
	          for (int j = 0; j < rowElements.size(); j++) {
	            ReportElement elt = (ReportElement) rowElements.elementAt(j);
	            writeTableDataElement(elt, tbl, ii,tbl);
	          }
	        }
	  
	          for (int k = 0; k < chart.length; k++) {
	              if (!skipCell(chart[k])) {
	                  ReportImage img = (ReportImage)chart[k];
	                  if (img instanceof ReportLine ||
	                      img instanceof ReportGrid) {
	                      ReportImage newImg = ((ReportImage)
	                                            tbl.formatCell(img,
	                                                                      ii,
	                                                                      getPage(),
	                                                                      1,
	                                                                      getTotalPageNumber(),
	                                                                      1,
	                                                                      report,
	                                                                      false));
	                      writeTableDataElement(newImg, tbl, ii,tbl);
	                  }
	              }
	          }
		}

        // Y advances only for rows that showed something.
        if (hasVisibleElements && hasVisibleColumn || rowElements != null) {
            elementYPos += tbl.getHeight();
        }
        double tmp2YPos = elementYPos;
        /* Set section color after rows */
        elementYPos = tmpYPos;
        /* The checks of delta are for column wrap */
        if (delta == 0) writeSectionBgColor(tbl);
        elementYPos = tmp2YPos;
        if (delta == 0) closeRowTag();
      } // for
      
      // Subreports and one-time elements that were not yet placed are written after the rows, and
      // Y moves past them.
      if (remainingSubReports.size() > 0 || oneTime.size() > 0) {
        elementYPos = writeRemainingSubReports(remainingSubReports,
                                               oneTime,
                                               oneTimeY,
                                               null,
                                               tbl);
      }
      else if (!isSliderFeature && !DHTMLSubReport.class.isInstance(this) && elementYPos < bottomYOfSection)
        /**
         * isSliderFeature is checked to disable this at the Slider draw function.
         */
        elementYPos = bottomYOfSection;
        
      
      // curMaxY keeps the deepest Y reached across wrap bands. wrapInfo[2] holds the deepest value
      // so far.
      if (doColumnWrap) {
        if (wrapInfo == null || elementYPos >= wrapInfo[2]) {
          curMaxY = elementYPos;
        } else {
          curMaxY = wrapInfo[2];
        }
      }
      
      elementXPos = 0;
      
      if (tbl.getScriptObj() != null) {
        tbl.setBgColor(bgColor);
        tbl.setPrintOnNewPage(printOnNewPage);
        tbl.setVisible(visible);
      }

      String tblStr = out.toString();
      /**
       * This portion will write out the table DIV and its content.
       */
			if (isSliderFeature) {
			  // Div height is the distance the rows advanced, in pixels. Example: initial -0.5 and
			  // final 1.0 advance 1.5, and the caller's Y moves from backupElementYPos by the same
			  // 1.5.
			  int height = QbUtil.toPixel_export(elementYPos-initYPos);
			  elementYPos = backupElementYPos+(elementYPos-initYPos);
			  out = backupOut;
			  // A table that produced no output gets no div.
			  if (tblStr.length() > 0) {
		      out.write("\n<div id=\""+tbl.getCustomID()+"\" style=\"position:relative; height: "+height+"px\">\n");
          out.write(tblStr);
          out.write(writeCloseDivTag());
		    }
			  out.flush();
			}
    } catch(Exception ex) {
      LOGGER.log(Level.FINEST, "Failed to write report cells", ex);
      /* assign back to out */
      out = backupOut;
      out.flush();
      throw ex;
    }
  }

  protected String writeBarcode(ReportElement elt) throws IOException, Exception {
    // Empty text yields no image and does not use up a barcode number.
    if (elt.getText().equals("")) {
      return "";
    }
    String barcodeFileName  = Report.getFullName(prefix+"_BARCODE_"+barcodeCount,12);
    BarcodeFormat bf = (BarcodeFormat) (BarcodeFormat) ((ReportCell)elt).getDataFormat();
    String codeText = BarcodeUtil.getBarcodeString(elt.getText(), bf.getformat());
    int codeType    = ((BarcodeFormat) bf).getformat();
    String imageURL = null;

    int imageXMargin=0;
    // Static export queues the image to a numbered file for the export thread. Dynamic export
    // builds the image bytes in memory.
    if(!report.isDynamicExport()) {
    	ExportBarcode eb = new ExportBarcode(barcodeFileName,
                                           codeText,
                                           codeType,
                                           QbUtil.toPixel_export(elt.getWidth()),
                                           QbUtil.toPixel_export(elt.getHeight()),
                                           BarcodeUtil.getBarcodeLeftMargin(elt),
                                           elt.getRefFont(),
                                           elt.getBgColor(),
                                           elt.getFontColor());
    	exportThread.queue(eb,null);
    	imageURL = getRelativeFileName(barcodeFileName);
    } else {
  		Object[] res = BarcodeUtil.getBarCodeImage(elt, null);
   		byte[] image   = (byte[]) (byte[])res[0];
   		imageXMargin   = (Integer) res[1];
    	imageURL  = doDynamicImageExport(image);
    }
    
    String str = "<IMG " + qt("SRC", imageURL) + " " +
                 qt("BORDER", 0) + " " +
                 qt("ALIGN", ALIGN[elt.getAlign()]) + " " +
                 qt("VALIGN", VALIGN[elt.getVAlign()]) + " " +
                 qt("HEIGHT", QbUtil.toPixel_export(elt.getHeight())) + " " +
                 qt("WIDTH", QbUtil.toPixel_export(elt.getWidth())) + imageXMargin + ">";
    // Advanced only after a barcode was actually built, so file names stay consecutive.
    barcodeCount++;
    return str;
  }

  protected boolean isVisible(ReportElement elt) {
    return elt.isVisible();
  }
  
  protected void writeTableDataElement(
      ReportElement elt, ReportTable tbl, ReportTableElement panel) throws Exception
  {
	  // Convenience overload for elements that are not tied to a data row; it uses row 0.
	  writeTableDataElement(elt,tbl,0,panel);
  }  
	  
  protected void writeTableDataElement(
                    ReportElement elt, ReportTable tbl, int row,ReportTableElement panel)
                                       throws Exception {

    // The bookmark is registered before the visibility and pass checks, so the TOC gets a page
    // even for hidden elements and counting passes.
    if (elt instanceof ReportCell &&
        ((ReportCell)elt).getBookmark() != null &&
        report.isTocEnabled()) {
      Bookmark entry = report.getTableOfContentsObject().addBookmark(((ReportCell)elt).getBookmark());

      entry.setPageNumber(currentPageNumber);
      entry.setYPos(elementYPos);
    }
    
    if (!exportThisPage() || !isVisible(elt))
      return;
        
	// checkFitGroupOnPage is true only '1st' time through ReportTable 
    if (checkTotalPageNumber || checkFitGroupOnPage) {
    	return;
    } 

    if (elt instanceof ReportLine) {
      writeReportLine((ReportLine)elt,panel);
    } else if (elt instanceof ReportGrid) {
      writeReportGrid((ReportGrid)elt,panel);
    } else {
      int eltW = openDivTag(elt);
      if (elt.getBookmark() != null) {
        out.write(openAnchor(elt.getBookmark()));
      }

      if (elt instanceof ReportChartObject) {
         ReportCell[] cells = null;
         if (panel instanceof ReportSection)
        	 cells = ((ReportSection)panel).getData();
         out.write(writeChart((ReportChartObject)elt,tbl,cells,row));
      } else if (elt instanceof ReportImage) {
        out.write(writeImage((ReportImage)elt,tbl,row));
      } else {
        // A failed barcode or text write is logged and skipped, so the closing tags below are
        // still written and the markup stays balanced.
        try {
          if (((ReportCell)elt).getDataFormat() instanceof BarcodeFormat) {
            out.write(writeBarcode(elt));
          } else {
            writeText(elt,tbl,row,eltW);
          }
        } catch (Exception ex) {
          LOGGER.log(Level.WARNING, "Failed to write report cell", ex);
        }
      }

      if (elt.getBookmark() != null) {
        out.write(writeCloseAnchorTag());
      }

      // Elements with rounded corners were opened as a VML shape, so they must be closed with the
      // matching tag.
      if (elt.getRoundCornerRadius() > 0) {
        out.write(writeCloseVMLShapeTag());
      } else {
        out.write(writeCloseDivTag());
      }      
    } // if else
  } // writeTableDataElement

} // DHTMLReport
