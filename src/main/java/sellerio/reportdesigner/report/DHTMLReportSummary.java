/*
 * Exports a summary report, in which rows are grouped by break columns, as absolutely positioned
 * DHTML. exportDHTML(OutputStream, String) sets up image naming, page height and the output
 * writer, then runs the inherited exportDHTML(). exportDHTMLHelper writes the page and report
 * headers, each table through writeReportTable, the footers and the closing tags.
 * writeSummaryTable reads rows block by block from a ColDataBuffer that is started here and joined
 * after the export. It compares break-column values row by row to open and close group headers and
 * footers, and addRow feeds each value into per-level aggregations (preAggCol/resultCol) and table
 * or report footer aggregations (footerAggCol/footerResCol). For multi-page export, output is
 * buffered in a StringWriter and rewritten into page files at the end.
 */
package sellerio.reportdesigner.report;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.client.FileInfo;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.util.HTMLBlock;
import sellerio.reportdesigner.util.IAggregateConstants;

/***********************************************************
 * Encapsulates a DHTML verion of a printer-friendly report
 * and is responsible for carrying out the export
 * 
 */

public class DHTMLReportSummary extends DHTMLReport implements IAggregateConstants{
	private static final Logger LOGGER = Logger.getLogger(DHTMLReportSummary.class.getName());

	/**
	 * Aggregation specs and running results for the current table's footer plus the report footer;
	 * rebuilt for each table in writeReportTable and fed by every addRow call.
	 */
	Vector<int[]> footerAggCol;
	Vector<Object> footerResCol;
	/**
	 * One vector per break level, indexed like the table's dataHeader/dataFooter; non-null only
	 * while writeSummaryTable runs.
	 */
	private Vector[] preAggCol;
	private Vector[] resultCol;
    private ColDataBuffer colDataBuffer;
    private boolean firstValue = true;
    /**
     * Break-header counter whose reset and increment rule is applied when a group changes in
     * writeSummaryTable.
     */
    private int sectionID=0;

    public DHTMLReportSummary(Report report) {    		
    		super(report);    		
    }
    
    /**
     * Export the report as DHTML
     * @param outstream
     * @param filename name of the exported file, or null to write to the stream only
     * @return whether the export succeeded
     * @throws Exception
     */
    public boolean exportDHTML(OutputStream outstream, String filename) throws Exception{
        // Without a file name, images get a fixed prefix and multi-page export is refused, because
        // page files are named from the file name.
        if(filename == null){
        		imageName ="TEMPIMG_";
        		if(report.isExportToMultiPages())
        			throw new Exception("In order to export to multiple pages, you have to specify the file name");
        }
        else{
            prefix = Report.getPrefixFileName(filename);
            originalFileName = Report.getFullName(filename,4);
            lastFileName = Report.getFullName(prefix+"_LAST",4);			
				// The image prefix is the absolute path with its extension removed plus an
				// underscore; for example, a path of /out/rep.html gives /out/rep_.
				imageName = new FileInfo(originalFileName).getAbsolutePath();
            int i = imageName.lastIndexOf('.');
            if(i>=0)
                imageName = imageName.substring(0, i);
            imageName +="_";
        } 
	    reportUI = new ReportUI(report,IOUtil.getOffScreenGraphics(),false);
	    reportGraphics = reportUI.getReportGraphics();
	    //adjust page height to add page footer
		pageHeight = report.getPageHeight()- topMargin - bottomMargin - (hasNoData(report.getPageFooter())?0: resizeSection(reportGraphics,report.getPageFooter(),report.getReportTables().elementAt(report.getReportTables().size()-1)).getHeight());
		
	    // A single-page export streams straight to the caller's stream, using the export encoding
	    // if one is set; a multi-page export with a file name buffers in a StringWriter so
	    // exportDHTMLHelper can edit the bytes before writing files.
	    if(!report.isExportToMultiPages()){
		    if (report.getExportEncoding() != null) {
	        out = new PrintWriter(new OutputStreamWriter(outstream,report.getExportEncoding()), true);
	      } else {
	        out = new PrintWriter(outstream, true);
	      }	    	
	    }
	    else{
	    	if(filename == null){
	    	   if (report.getExportEncoding() != null) {
	    	    out = new PrintWriter(new OutputStreamWriter(outstream,report.getExportEncoding()), true);
	    	   } else {
	    	    out = new PrintWriter(outstream, true);
	    	   }				    		
	    	}
	    	else
	    		out = new StringWriter();
	    }
		// Leaving this false lets writeLinks emit navigation links.
		checkTotalPageNumber = false;
        boolean success = exportDHTML();
        // Waits for the row-fetching buffer to finish; it stays null when no summary table was
        // read, for example on the checkVisibility path.
        if (colDataBuffer != null)
            colDataBuffer.join();
        return success;
    }
    
    
    protected boolean exportDHTMLHelper() throws Exception{
        ReportTable table = null;

		formatTable();

        Vector<ReportTable> vec = report.getReportTables();
        if (vec.size() > 0) {
            // The first table serves as the header table and the last as the footer table; the
            // page footer is both sized and written against the last one.
            table = vec.elementAt(0);
            hTable = vec.elementAt(0);
            fTable = vec.elementAt(vec.size()-1);
            
            //add header parts
			writeHeadTag();

			writeWaterMark("Evaluation copy by Sample Software Ltd.",true);

            if(report.isExportToMultiPages())
            	writeLinks(true);
            
            // The height returned for the page header is kept in pageHeaderHeight.
            pageHeaderHeight = writeSection(report.getPageHeader(),table);
            
            writeSection(report.getReportHeader(),table);
            
           for(int i =0;i <vec.size(); i++){      
              table = vec.elementAt(i);
				initRepeatSection();
				setColumnWrap();
				// Column wrapping starts at the current Y; after the table, Y moves down to
				// curMaxY if the wrapped columns reached lower, so the next content does not
				// overlap.
				wrapInfo = new double[] { 0, elementYPos, elementYPos };
              writeReportTable(table);
				if (doColumnWrap && elementYPos < curMaxY) {
					elementYPos = curMaxY;
				}
				resetColumnWrap();
           }
            // The report footer uses the aggregation vectors of the last table written, which also
            // collected the report footer's aggregations.
            writeSection(report.getReportFooter(), table,footerAggCol, footerResCol);
            
            if (report.isExportToMultiPages()){
            	// In multi-page mode, Y is forced to the page height so the page footer is placed
            	// at the bottom of the page.
            	elementYPos = pageHeight;
            }
            
            writeSection(report.getPageFooter(), fTable,false);
            
            if(report.isExportToMultiPages())
            	writeLinks(true);
            
            writeWaterMark("Please contact sales@vendor.example for purchasing information.",false);
            
            
            if(originalFileName != null && report.isExportToMultiPages()){
                writeTailTag();
                // On the final page there is no next page, so the NEXT link is turned into plain
                // text; with only one page, LAST is also turned into plain text.
                byte[] data = report.getExportEncoding() != null ? out.toString().getBytes(report.getExportEncoding()) : out.toString().getBytes();
                data = replace(data,">NEXT</a> |","NEXT |");
                if(currentPageNumber <=1){
                	data = replace(data,">LAST</a>","LAST");
                }
                try{
                	// With several pages, the final content goes to the LAST file and this page
                	// number's file becomes an immediate redirect to it, so the previous page's
                	// NEXT link still resolves; a single page is written as the _FIRST file.
                	if(currentPageNumber > 1){
                                String redirect = "<HTML><HEAD><META HTTP-EQUIV=\"REFRESH\" CONTENT=\"0; URL="+
                                        getRelativeFileName(lastFileName)+"\"></HEAD></HTML>";
                                exportThread.queue(data,lastFileName);
                                exportThread.queue(redirect.getBytes(),getFileName(prefix, currentPageNumber, 4));
                    }
                    else{
                        new WriteDataFile().output(null, data, Report.getFullName(prefix+"_FIRST",4));
                    }
                }
                catch(Exception ex){
                	// The writer is closed before the failure is rethrown.
                	LOGGER.log(Level.FINEST, "Export failed", ex);
                    out.close();
                    throw ex;
                }
                out.flush();
                out.close();
            }
            else{
				writeTailTag();
				out.flush();
				out.close();
            }
        }
        else{
        	throw new Exception("The report does not contain any table. Please check and try again later.");
        }
        return true;
    }
    
    /**
     * FormatTable is done only when checkVisibility is true.
     */
    protected void formatTable() throws Exception{
    	if(checkVisibility) {
    		super.formatTable();
    	}
    }
    
    /**
     * With checkVisibility, the parent's table export is used; otherwise the table header, grouped
     * rows and table footer are written here.
     */
    protected void writeReportTable(ReportTable tbl) throws Exception{
    	if(checkVisibility) {
    		super.writeReportTable(tbl);
    		return;
    	}
    	
		writeSection(tbl.getHeader(),tbl);
		if (tbl.getHeader().isRepeatOnEveryPage()) {
				addRepeatSection(tbl.getHeader(),tbl);
		}
		footerAggCol = new Vector<int[]>();
		footerResCol = new Vector<Object>();
		Aggregation.getAggrColumn(tbl.getFooter(), tbl, footerAggCol, footerResCol);
		// Registering the report footer's aggregations in the same vectors lets addRow accumulate
		// both footers in one pass.
		Aggregation.getAggrColumn(report.getReportFooter(), tbl, footerAggCol, footerResCol); //treat report footer as a table footer inside report table
		writeSummaryTable((SummaryTable)tbl);
		writeSection(tbl.getFooter(),tbl,footerAggCol, footerResCol);

		if (tbl.getHeader().isRepeatOnEveryPage()) {
			removeRepeatSection();
		}    	
    }

	private void writeSummaryTable(SummaryTable tbl) throws Exception {
		if (tbl == null || tbl.mData == null) {
			return;
		}

		Report report = tbl.mData.report;
		// Break column i corresponds to group level i, that is, dataHeader[i] and dataFooter[i].
		int numBreakCol = report.breakColInfo.length;

		//Get the column data from the db
		int nRow = 0;

		int startIndex = 0;	
		// Rows arrive in blocks of this size; a shorter block marks the end of the data.
		int displayRow=Report.getInputDataBlockSize();

		if (report.dbInfo != null) { 
			DBInfoBasic dbinfo = report.dbInfo;
			
			String sqlstr = dbinfo.getQuery();
			// The query is rewritten with the column info and wrapped in a new DBInfoBasic, either
			// JNDI-based or using the original connection settings.
			sqlstr = TransformQuery.transform(sqlstr, report.colInfo);
			
			DBInfoBasic tempdbInfo = null;
			if (dbinfo.isUseJNDIDataSource()) {
				tempdbInfo = new DBInfoBasic(dbinfo.getJNDIName(), sqlstr, dbinfo.getEnvProperties());
			} else {
				tempdbInfo = new DBInfoBasic(dbinfo.getConnection(), dbinfo.getURLString(), dbinfo.getDriverName(),
					dbinfo.getUserID(), dbinfo.getPassword(), sqlstr);
			}
			colDataBuffer = new ColDataBuffer(tempdbInfo,startIndex,displayRow,dbinfo.getQuery()); 
		} else {
			colDataBuffer = new ColDataBuffer(report.originalIResultSet, startIndex,displayRow);
		}
		colDataBuffer.start();

		ColData[] colData;
		/** Holds the rows of the current break section */
		ReportTable stbl = createTable(tbl);

		int loop = 0;

		preAggCol = new Vector[tbl.dataHeader.length];
		resultCol = new Vector[tbl.dataHeader.length];
		for (int i = 0; i < tbl.dataHeader.length; i++) {
			preAggCol[i] = new Vector<int[]>();
			resultCol[i] = new Vector<Object>();
			Aggregation.getAggrColumn(tbl.dataFooter[i], stbl, preAggCol[i], resultCol[i]);
		}

		Object[] oldvalue = new Object[numBreakCol];
		Object[] newvalue = new Object[numBreakCol];
		boolean init = false;

		int recNo = 0;
		int group = 0;

		// Polls every 100 ms until the block at startIndex is ready, then drops it from the
		// buffer. startIndex advances by the rows received: with a block size of 500, a full block
		// moves it to 500, and a block of 120 ends the loop.
		while (true) {
			if (colDataBuffer.isDataReady(startIndex)) {
				colData = colDataBuffer.getData(startIndex);
				colDataBuffer.clearDataBuffer(startIndex);
			} else{
				Thread.sleep(100);
				continue;
			}

			nRow = colData[0].getSize();
			startIndex = nRow + startIndex;
			recNo = 0;

			// The first row opens every group level: its break values are stored, it is added, and
			// all headers are written, with loop counting the open levels. recNo becomes 1 so row
			// 0 is not handled twice.
			if (!init && nRow > 0) {
				//Store the first value of the break column
				for (int i = 0; i < numBreakCol; i++) {
					//get the current mapping of the break column
					int cMap = report.breakColInfo[i].getMapping();
					oldvalue[i] = colData[cMap].getData(0);
				}
				
				addRow(report,colData, stbl, recNo);
				init = true;
				recNo = 1;
				for (ReportSection element : tbl.dataHeader) {
					writeSection(element, stbl);
					if (element.isRepeatOnEveryPage()) {
						addRepeatSection(element, stbl);
					}
					loop++;
				}
				firstValue = false;
			}
			//Loop thru the rows
			for (; recNo < nRow; recNo++) {
				// Only the first changed break column i triggers a break; deeper columns are still
				// read into newvalue but not compared.
				boolean doSwap = false;
				boolean breakTime = false;

				//if any one of the break columns was changed we need to do swap for the rest
				for (int i = 0; i < numBreakCol; i++) {
					//get the current mapping of the break column
					int cMap = report.breakColInfo[i].getMapping();
					newvalue[i] = colData[cMap].getData(recNo);

					if (!doSwap) {
						//Get the current data for the mapping
						if ((oldvalue[i] == null) && (newvalue[i] == null)
							|| (oldvalue[i] != null) && newvalue[i] != null && oldvalue[i].equals(newvalue[i])) {
							//If the old value and the new value are
							//same then don't print it
							colData[cMap].setData(recNo, "");
						} else {
							doSwap = true;
							// On a break at level i, the current group's rows are written, then
							// footers close from the deepest level up to level i. For example,
							// with 3 open levels and a break at i=1, footers 2 and 1 are written,
							// loop drops from 3 to 1, and each level's results are reset.
							writeCells(stbl);
							//Apply the footer
							for (int k = tbl.dataFooter.length - 1; i <= k; k--) {
								loop--;
								writeSection(tbl.dataFooter[k], stbl, preAggCol[loop], resultCol[loop]);
								if (tbl.dataHeader[k].isRepeatOnEveryPage()) {
									removeRepeatSection();
								}
								resultCol[loop] = resetResultCol(preAggCol[loop]);
							}
							// The breaking row starts the new group table; breakTime stops it from
							// being added again below.
							if (!breakTime) {
								stbl = createTable(tbl);
								addRow(report,colData, stbl, recNo);
								breakTime = true;
							}
							//print the break header
							if ((group > i) || ((group == i) && (sectionID == 0))) {
								sectionID = 0;
							} else {
								++sectionID;
							}

							group = i;
							// Headers reopen from level i to the deepest level, bringing loop back
							// to the full count.
							for (int k = i; k < tbl.dataHeader.length; k++) {
								writeSection(tbl.dataHeader[k], stbl, preAggCol[loop], resultCol[loop]);
								if (tbl.dataHeader[k].isRepeatOnEveryPage()) {
									addRepeatSection(tbl.dataHeader[k], stbl);
								}

								loop++;
							}
						}
					}
				}

				//Store the new break value in the old value
				for (int i = 0; i < numBreakCol; i++) {
					oldvalue[i] = newvalue[i];
				}
				if (!breakTime) {
					addRow(report, colData, stbl, recNo);
				}
			}

			//Make sure any last data exported
			out.flush();
			
			if (displayRow != nRow)
				break;
		}
		// After the last block, the final group's rows are written and every open level is closed
		// from innermost to outermost; with no rows, loop is 0 and no group footer is written.
		writeCells(stbl);

		for (int k = loop - 1; k >= 0; k--) {
			/** Apply the footer */
			writeSection(tbl.dataFooter[k], stbl, preAggCol[k], resultCol[k]);
			if (tbl.dataHeader[k].isRepeatOnEveryPage()) {
				removeRepeatSection();
			}

		}
		preAggCol = null;
		resultCol = null;
	}

	protected boolean isFirstValue()
	{
		return firstValue;
	}

	protected int getCurrentSectionID()
	{
		return sectionID;
	}	

	/**
	 * Builds a vector of nulls the same size as the level's spec vector, clearing the running
	 * results while keeping their positions.
	 */
	private Vector resetResultCol(Vector vec) {
		Vector res = new Vector();
		for (int i = 0; i < vec.size(); i++) {
			res.addElement(null);
		}
		return res;
	}

	/**
	 * Builds a new table from tbl with a copied column for each of tbl's columns, so each group
	 * starts from the same column definitions.
	 */
	private ReportTable createTable(ReportTable tbl) {
		ReportTable newTbl = new ReportTable(tbl);
	
    	int ct = tbl.getColumnCount();
    	for(int i=0; i <ct; i++){
			newTbl.addColumn(new ReportColumn (tbl.getColumn(i)));
    	}
		return newTbl;
	}
	
	/**
	 * Each column's value comes from its mapped data column or, when the mapping is -1, from its
	 * formula. The value is added to both the group-level and footer aggregations before being
	 * appended to the group table.
	 */
	private void addRow(Report report,ColData[] colData, ReportTable stbl, int recNo) throws Exception{
		for(int j =0; j<report.colInfo.length; j++){
			Object obj = null;
			if(report.colInfo[j].getMapping() != -1){
				obj = colData[report.colInfo[j].getMapping()].getData(recNo);
			}
			else{
				Formula formulaObj = report.colInfo[j].getFormulaObj();
		        obj = formulaObj.getValue(stbl, recNo, 1, 1, 1, 1, report, null, null, false, null,null,colData);
			}
			Aggregation.calculateAggregation(obj, j, preAggCol,resultCol);
			Aggregation.calculateAggregation(obj, j, footerAggCol,footerResCol);
			stbl.getColumn(j).addData(obj);
		}
	}
	
	/**
	  * Method to write the links.
	  */
	public void writeLinks(boolean top) throws IOException{
		double height;
		// Default links are drawn only at the top, in a 50px band above the current Y clamped at
		// 0. PREV is plain text on page 1, points to the original file on page 2, and points to
		// the previous numbered file from page 3 on.
		if(!checkTotalPageNumber){
			if (report.getHTMLLinksProvider() == null && top){
			    linksHeight = QbUtil.toInch_export(50);
			    double y = getY(null) -linksHeight;
			    if(y < 0) y = 0;
			    out.write("<DIV ID=\"DivName" + divnameCount+"\" STYLE=\"position:absolute; width:100%; height:50px; left:0px; top:" +
			    		QbUtil.toPixel_export(y) + "px; color:#000000; font-family:Dialog; font-size:" + QbUtil.resizeExportFont(12, report.isAdjustFont()) + "pt; font-style:normal; text-align:CENTER;\" >");
				out.write("<a href=\""+getRelativeFileName(originalFileName)+"\">FIRST</a> |\n");
			    String prevString = null;
			    if(currentPageNumber>2)
			    	prevString = getRelativeFileName(getFileName(prefix,currentPageNumber -1, 4));
			    else if(currentPageNumber ==2)
			    	prevString = getRelativeFileName(originalFileName);
			    if(prevString !=null)
			    	out.write("<a href=\""+prevString+"\">PREV</a> |\n");
			    else
			    	out.write("PREV |\n");
				out.write("<a href=\""+getRelativeFileName(getFileName(prefix,currentPageNumber +1, 4))+"\">NEXT</a> |\n");		
				out.write(" <a href=\""+getRelativeFileName(lastFileName)+"\">LAST</a>\n");
				out.write("<br>Page " + currentPageNumber +"\n");				
				out.write("</DIV>\n");
				divnameCount++;
			}
			else if(report.getHTMLLinksProvider() != null){	
			    // A links provider's block is placed above the current Y at the top, where its
			    // height also becomes linksHeight, or at the current Y at the bottom; divnameCount
			    // keeps each DIV id unique.
			    HTMLBlock block = report.getHTMLLinksProvider().getLinksForDHTML(currentPageNumber, -1, getRelativeFileName(prefix),top);
			    double y=0;
			    height = QbUtil.toInch_export(block.getHeight());
			    if(height<0) height = 0;
			    if(top){
			    	linksHeight = height;
				    y = getY(null) -height;
			    }
			    else 
				     y = getY(null);			    	
			    if(y < 0)  y = 0;
			    out.write("<DIV ID=\"DivName" + divnameCount+"\" STYLE=\"position:absolute; width:100%; height:" +
			    		QbUtil.toPixel_export(height) + "px; left:0px; top:" + QbUtil.toPixel_export(y) + "px;\" >");
			    if(block.getText() != null)
			    	out.write(block.getText());
				out.write("</DIV>\n");
				divnameCount++;
			    
			}
		}
	}


}
