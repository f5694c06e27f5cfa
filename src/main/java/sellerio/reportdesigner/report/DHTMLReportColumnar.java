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
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportRTFObject;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.util.HTMLBlock;

/**
 * The DHTMLReportColumnar class is the helper class for exporting a report
 * to DHTML. The table data is read in blocks from a <code>ColDataBuffer</code>
 * running in its own thread, so that the whole result set does not need to
 * be held in memory at once.
 */
public class DHTMLReportColumnar extends DHTMLReport
{    
    private static final Logger LOGGER = Logger.getLogger(DHTMLReportColumnar.class.getName());
    Vector<int[]> footerAggCol; // vector of int[3] i.e. ColumnAlias of the aggregating 
    // column, index of result and index of restricted column
    Vector<Object> footerResCol; // vector having the results of the aggregation
    private ColDataBuffer colDataBuffer;

    /* these 2 fields are for ColDataBuffer
     * used to represent the starting index (inclusive) and the size of 
     * a block of data in the integrated result set
     */
    int startIndex=0,displayRow=Report.getInputDataBlockSize();

    /**
     * Constructor. Creates a DHTMLReportColumnar object.
     *
     * @param firstPassReport the <code>Report</code> object from the first pass of getting data
     */
    public DHTMLReportColumnar(Report firstPassReport)throws Exception
    {
        super(firstPassReport);
    }

    /**
     * Sends the generated DHTML to the specified OutputStream.
     *
     * @param out  the output stream to which the DHTML outputs are sent
     * @param filename  the filename for multi-pages export
     * @return true if the export is successful
     * @exception Exception when an error occurs
     */
    public boolean exportDHTML(OutputStream out,String filename)throws Exception 
    {
        if(filename==null){
            imageName="TEMPIMG_";
            if(report.isExportToMultiPages()){
                // for multi-pages export, the parameter filename should have a value
                throw new Exception("In order to export to multiple pages, you have to specify the file name");
            }
        }else{
            prefix=Report.getPrefixFileName(filename);
            originalFileName=Report.getFullName(filename,4);
            lastFileName=Report.getFullName(prefix+"_LAST",4);
            imageName=(new FileInfo(originalFileName)).getAbsolutePath();
            int i=imageName.lastIndexOf('.');
            if(i>=0){
                imageName=imageName.substring(0,i);
            }
            imageName=imageName+"_";
        }

        reportUI=new ReportUI(report,IOUtil.getOffScreenGraphics(),false);
        reportGraphics=reportUI.getReportGraphics();
        // Top Margin / Page Footer
        pageHeight=report.getPageHeight() - topMargin - bottomMargin-(hasNoData(report.getPageFooter())?0:this.resizeSection(reportGraphics, report.getPageFooter(),report.getReportTables().elementAt(report.getReportTables().
            size()-1)).getHeight());

        if(!report.isExportToMultiPages()){
            if(report.getExportEncoding() != null)
                this.out=new PrintWriter(new OutputStreamWriter(out,report.getExportEncoding()),true);
            else
                this.out=new PrintWriter(out,true);
        }else if(filename==null){
            if(report.getExportEncoding() != null)
                this.out=new PrintWriter(new OutputStreamWriter(out,report.getExportEncoding()),true);
            else
                this.out=new PrintWriter(out,true);
        }else{
            // For multi-page export to a named file, the output is gathered in memory so the link
            // text can be patched before it is written to disk.
            this.out=new StringWriter();
        }

        // Cleared so that writeLinks and writeCells write real output on this pass rather than
        // only counting pages.
        checkTotalPageNumber=false;
        boolean success=exportDHTML();
        // Waits for the data buffer thread to finish before reporting the result, so no fetch is
        // still running when the export returns.
        colDataBuffer.join(); // join this thread
        return success;
    }

    /**
     * Invoked by the parent class to let the child fill in the content of the 
     * method. It writes the page header, report header, the report tables, 
     * report footer and page footer, and then the tail of the document.
     *
     * @return true if the writing succeeds
     * @exception Exception when an error occurs
     */
    protected boolean exportDHTMLHelper()throws Exception
    {
        ReportTable tbl=null;
        formatTable();

        Vector<ReportTable>vec=report.getReportTables();
        if(vec.size()>0){
            tbl=vec.elementAt(0);
            hTable=vec.elementAt(0);
            fTable=vec.elementAt(vec.size()-1);

            writeHeadTag();                       
            writeWaterMark("Evaluation copy by Acme Software Ltd.",true);

            // Started before any section is written so the first block is ready by the time the
            // table rows are reached.
            startToGetData(tbl);    // let the composite result sets start to get data

            if(report.isExportToMultiPages())
                writeLinks(true);
            pageHeaderHeight=writeSection(report.getPageHeader(),tbl);    // Add page header 

            writeSection(report.getReportHeader(),tbl);    // Add report header        

            int i;
            for(i=0;i<vec.size();i++){
                tbl=vec.elementAt(i);

                initRepeatSection();    // initialize lists of elements repeating on every new page
                setColumnWrap();    // initialize the members related to column wrap

                // Column wrap state: index 0 is the current wrap column, and indices 1 and 2 both
                // start at the current vertical position.
                wrapInfo=new double[]{0, elementYPos, elementYPos};

                writeReportTable(tbl);
                // With column wrap, continue below the tallest wrapped column rather than below
                // the last one written.
                if(doColumnWrap && elementYPos<curMaxY){
                    elementYPos=curMaxY;
                }

                resetColumnWrap();
            }

            writeSection(report.getReportFooter(),tbl,footerAggCol,footerResCol);                        

            if(report.isExportToMultiPages()){
                // Moves the position to the page bottom so the following page footer and links
                // land at the foot of the page.
                elementYPos=pageHeight;    // Make sure pages links is added to the bottom of the page.
            }

            writeSection(report.getPageFooter(),fTable,false);    // Add Footer to the report        

            if(report.isExportToMultiPages()){
                writeLinks(false);
            }

            writeWaterMark("Please contact sales@acme.example for purchasing information.",false);                        

            if(originalFileName!=null && report.isExportToMultiPages()){
                writeTailTag();                

                byte[] data=report.getExportEncoding()!=null?out.toString().getBytes(report.getExportEncoding()):out.toString().getBytes();

                // The last page has no following page, so the NEXT link is turned into plain text.
                data=replace(data,">NEXT</a> |","NEXT |");
                // With one page or fewer, the LAST link would point to a file that is never
                // queued, so it is also made plain text.
                if(currentPageNumber<=1)
                    data=replace(data,">LAST</a>","LAST");

                try{
                    // On multi-page output the final page goes to the LAST file, and a page with
                    // the next number gets an immediate refresh to it, so NEXT links from the
                    // previous page still resolve.
                    if(currentPageNumber>1){
                        String redirect="<HTML><HEAD><META HTTP-EQUIV=\"REFRESH\" CONTENT=\"0; URL="+getRelativeFileName(lastFileName)+"\"></HEAD></HTML>";
                        exportThread.queue(data,lastFileName);
                        exportThread.queue(redirect.getBytes(),getFileName(prefix,currentPageNumber,4));
                    }else{
                        // single page: write the file directly instead of queueing it
                        new WriteDataFile().output(null,data,Report.getFullName(prefix+"_FIRST",4));
                    }
                }catch(Exception ex){
                    // The writer is closed before rethrowing so the in-memory output is released
                    // even when the file write fails.
                    LOGGER.log(Level.FINEST,"Export failed",ex);
                    out.close();
                    throw ex;
                }
                out.flush();
                out.close();
            }else{
                writeTailTag();                                
                out.flush();
                out.close();
            }
            return true;
        }
        throw new Exception("The report does not contain any table. Please check and try again later.");
    }


    /**
     * Creates all the tables with each cell containing a valid object. 
     *
     * @exception Exception when an error occurs
     */
    protected void formatTable() throws Exception
    {
        if(checkVisibility)
            super.formatTable();
    }

    /**
     *Waits for the block of data starting at the given index and fills the 
     *columns of the table with it. Formula columns are evaluated for 
     *every row of the block.
     *
     *@param tbl the <code>ReportTable</code> to fill
     *@param startIndex the starting row index, inclusive, in the integrated result set
     *@exception Exception when an error occurs
     **/
    protected void formatTable(ReportTable tbl,int startIndex) throws Exception{
        Object obj;
        int i,j,m,rowCt;

        // Polls every 100 ms until the buffer thread has delivered the block starting at
        // startIndex; there is no timeout, so this waits as long as the buffer thread takes.
        while(!colDataBuffer.isDataReady(startIndex)){
            Thread.sleep(100);
        }

        ColData[] colData=colDataBuffer.getData(startIndex);

        // The block is released from the buffer as soon as it is taken, so each block can be read
        // only once and memory holds at most the blocks not yet consumed.
        colDataBuffer.clearDataBuffer(startIndex);

        for(i=0;i<report.colInfo.length;i++){
            // A mapping of zero or more points to a column of the fetched block; a negative
            // mapping marks a computed column, which is filled row by row from its formula
            // instead.
            if((m=(report.colInfo[i]).getMapping())>=0){
                tbl.getColumn(i).setDataSet(colData[m].getDataSet());
            }else{
                Formula formulaObj = report.colInfo[i].getFormulaObj();
                if(formulaObj!=null){
                    // Formula rows are counted from the table after the mapped columns are set, so
                    // the row count reflects the current block only when an earlier mapped column
                    // has already been assigned.
                    rowCt = tbl.getRowCount();
                    tbl.getColumn(i).removeAllData();
                    obj=null;  
                    for(j = 0; j < rowCt; j++){
                        obj=formulaObj.getValue(tbl,j,1,1,1,1,
                            report,null,null,false,null,null,colData);
                        tbl.getColumn(i).addData(obj);
                    }                    
                }
            }          
        }


    }

    /**
     *This method starts the data buffer getting data 
     *and formats the first table in report.
     *
     *@param tbl The first report table
     **/
    public void startToGetData(ReportTable tbl) throws Exception {
        colDataBuffer=new ColDataBuffer(report.dbInfo,
            report.originalIResultSet,startIndex,displayRow);
        colDataBuffer.start();                
        formatTable(tbl,startIndex);  
    }

    /**
     * Writes the report table to DHTML.
     *
     * @param tbl the <code>ReportTable</code> to write in HTML
     * @exception Exception when an error occurs
     */
    protected void writeReportTable(ReportTable tbl) throws Exception
    {
        if(checkVisibility){
            super.writeReportTable(tbl);
            return;
        }

        writeSection(tbl.getHeader(),tbl); // write the table header
        if(tbl.getHeader().isRepeatOnEveryPage()){
            addRepeatSection(tbl.getHeader(),tbl); // the header repeats on the top of page
        }

        /**
         * It sets up the Vector needed for aggregation
         */
        footerAggCol=new Vector<int[]>();
        footerResCol=new Vector<Object>();
        Aggregation.getAggrColumn(tbl.getFooter(),tbl,footerAggCol,footerResCol);
        Aggregation.getAggrColumn(report.getReportFooter(),tbl,footerAggCol,footerResCol);

        writeCells(tbl);

        writeSection(tbl.getFooter(),tbl,footerAggCol,footerResCol);                                    

        if(tbl.getHeader().isRepeatOnEveryPage())
            removeRepeatSection();
    }

    /**
     * Writes all the cells in a table to HTML
     *
     * @param tbl ReportTable for which its cells are added
     * @exception Exception when an error occurs
     */		
    protected void writeCells(ReportTable tbl) throws Exception
    {
        if(!tbl.isVisible())return;

        if (checkVisibility) {
            super.writeCells(tbl);
            return;
        }

        int i,j,k,nRow=0;
        ReportImage[] chart;
        ReportColumn[] col,originalCol;
        ReportCell cell;

        SubReportObject[] subReports;
        ReportRTFObject[] rtfObjects;

        Vector<ISubReportExport> remainingSubReports=new Vector<ISubReportExport>();
        Vector<ReportCell>oneTime=new Vector<ReportCell>();
        Vector<Double>oneTimeY=new Vector<Double>();

        chart=tbl.getSortedImages();
        subReports = tbl.getSortedSubReports();
        rtfObjects = tbl.getSortedRTFObjects();

        for(i=0;i<chart.length;i++){
            // Lines and grids repeat with each row and are written inside the row loop; every
            // other image is written once per page.
            if (chart[i] instanceof ReportLine || chart[i] instanceof ReportGrid) continue;
            if(skipCell(chart[i])) continue;
            // Inserting at index 0 keeps oneTime and oneTimeY in step, index for index, in reverse
            // of their sorted order.
            oneTime.insertElementAt(chart[i],0);
            oneTimeY.insertElementAt(chart[i].getY(),0);
        }
        for (SubReportObject subReport : subReports) {
            oneTime.insertElementAt(subReport,0);
            oneTimeY.insertElementAt(subReport.getY(),0);
        }
        for (ReportRTFObject rtfObject : rtfObjects) {
            oneTime.insertElementAt(rtfObject,0);
            oneTimeY.insertElementAt(rtfObject.getY(),0);
        }

        double bottomYOfSection=0.0;
        double wrapIndex=0;

        if(wrapInfo!=null)
            wrapIndex=wrapInfo[0];

        resetColumnWrapTableUI();    // clear existing TableUI objects from the 
        // column wrap's virtual list

        int rowIdx=0;
        ReportTable orgTable=tbl;
        boolean firstTime=true;

        // Loops over blocks of at most displayRow rows; a block shorter than displayRow is taken
        // as the last one, so a data set whose size is an exact multiple of displayRow ends with
        // one extra fetch that yields zero rows and breaks out.
        do{    // for each block of data read from the data source

            // The first block was already loaded by startToGetData, so it is only fetched again
            // from the second pass on.
            if(!firstTime)
                formatTable(orgTable,startIndex);
            firstTime=false;

            nRow=orgTable.getRowCount();

            if(nRow<=0)
                break;

            // startIndex is advanced before the rows are written, so it always names the start of
            // the next block to request from colDataBuffer.
            startIndex+=nRow;

            // for each row in the current block

            for(i=0;i<nRow;i++){

                elementXPos=0;		    // start from the leftmost

                // Each row gets a table resized for that row's content, so row height can vary
                // from row to row.
                tbl = resizeTable(reportGraphics,orgTable,i);
                chart=tbl.getSortedImages();

                col=tbl.getSortedVisibleColumns();
                originalCol=tbl.getVisibleColumnList();

                double tblH=tbl.getHeight();

                int oldpageN=currentPageNumber;

                if(tbl.isPrintOnNewPage()&&rowIdx!=0)
                    pageBreak(null);

                // pass in elementHeight to allow for the size of the next row
                else 
                    pageBreak(tblH,rowIdx);

                // One-time elements are written on the very first row and again whenever the page
                // number went up during the page break.
                if(currentPageNumber>oldpageN || rowIdx==0){
                    bottomYOfSection=writeVisibleOneTimeElements(oneTime,oneTimeY,remainingSubReports,tbl);
                }


                if(wrapInfo!=null)
                    wrapIndex=wrapInfo[0];

                // Assigns the horizontal offset of the current wrap column; only the first wrap
                // column, at offset zero, paints the section background.
                if((elementXPos=wrapIndex*columnWrapWidth)==0){
                    writeSectionBgColor(tbl);
                }

                if(!checkTotalPageNumber){
                    for(j=0;j<col.length;j++){
                        if(!skipCell(col[j])){
                            // The row index handed to formatCell is rebased so it counts from the
                            // start of the current wrap column.
                            cell=tbl.formatCell(col[j],i,rowIdx-columnWrapDisplayRow*(int)wrapIndex-columnWrapCount*columnWrapInitialRow,report);
                            writeTableDataElement(cell,tbl,i,tbl);

                            // Aggregates use the unformatted data of the original column, not the
                            // formatted cell text.
                            Aggregation.calculateAggregation(originalCol[j].getData(i),j,footerAggCol,footerResCol);
                        } // end of if !skipCell()
                    } // end of loop through all columns

                    for(k=0;k<chart.length;k++){
                        if (!skipCell(chart[k])) {

                            ReportImage img=chart[k];
                            if (!(img instanceof ReportLine || img instanceof ReportGrid)) continue;
                            writeTableDataElement(chart[k],tbl,i,tbl);
                        }
                    }
                }
                elementYPos+=tbl.getHeight();

                rowIdx++;
            }
        }while(displayRow==nRow);

        if(remainingSubReports.size()>0){
            elementYPos=writeRemainingSubReports(remainingSubReports,oneTime,oneTimeY,null,tbl);
        }else{
            // Without pending subreports, the position must not end above the bottom of the
            // one-time elements already written.
            if(elementYPos<bottomYOfSection)
                elementYPos=bottomYOfSection;
        }

        if(doColumnWrap){    // if doColumnWrap is turned on, the element 
            // changes its location from the left, right 
            // and bottom perspectives
            if(wrapInfo!=null && elementYPos<wrapInfo[2])
                curMaxY=wrapInfo[2];
            else
                curMaxY=elementYPos;
        }

        elementXPos=0;
    }



    /**
     * Writes the HTML links
     * @param top page top or bottom
     * @exception IOException
     */
    public void writeLinks(boolean top)throws IOException {            
        /**
         * Custom get links from other Provider.
         */    	
        if(checkTotalPageNumber)return;
        if(report.getHTMLLinksProvider()==null && top){
            // The default link block is 50 pixels high, converted to inches to match the layout
            // units.
            linksHeight=QbUtil.toInch_export(50.0);    // in inch             

            // The links are placed one link height above the current position, clamped to the top
            // of the page.
            double y=getY(null)-linksHeight;    // Minus one height .

            if(y<0) y=0;

            out.write("<DIV ID=\"DivName"+(divnameCount)+"\" STYLE=\"position:absolute; width:100%;"+" height:50px; left:0px; top:"+(QbUtil.toPixel_export(y))+"px; color:#000000; font-family:Dialog; "+"font-size:"+(QbUtil.resizeExportFont(12,report.isAdjustFont()))+"pt; font-style:normal; text-align:CENTER;\" >");
            out.write("<a href=\""+getRelativeFileName(originalFileName)+"\">FIRST</a> |\n");

            String prevString=null;
            // Page 2 goes back to the original file, since the first page keeps the original file
            // name; later pages go back to the page file numbered one lower.
            if(currentPageNumber>2){
                prevString=getRelativeFileName(getFileName(prefix,currentPageNumber-1,4));
            }else if(currentPageNumber==2){
                prevString=getRelativeFileName(originalFileName);
            }

            if(prevString!=null){
                out.write("<a href=\""+prevString+"\">PREV</a> "+"|\n");
            }else{
                out.write("PREV |\n");
            }

            // Well, we check the total number of pages to write the NEXT,LAST links later.
            out.write("<a href=\""+getRelativeFileName(getFileName(prefix,currentPageNumber+1,4))+"\">NEXT</a> |\n");
            out.write(" <a href=\""+getRelativeFileName(lastFileName)+"\">LAST</a>\n");    	
            out.write("<br>Page "+currentPageNumber+"\n");
            out.write("</DIV>\n");
            ++divnameCount;
        }else if(report.getHTMLLinksProvider()!=null){
            HTMLBlock block=report.getHTMLLinksProvider().getLinksForDHTML(currentPageNumber,-1,getRelativeFileName(prefix),top);
            double y=0;
            double height=QbUtil.toInch_export(block.getHeight());

            // A negative height from the links provider is treated as zero.
            if(height<0) height=0;

            if(top){
                linksHeight=height;    // in inch
                y=getY(null)-height;
            }else{
                y=getY(null);
            }

            if(y<0) y=0;

            out.write("<DIV ID=\"DivName"+(divnameCount)+"\" STYLE=\"position:absolute;"+" width:100%; height:"+(QbUtil.toPixel_export(height))+"px; left:0px; top:"+(QbUtil.toPixel_export(y))+"px;\" >");
            if(block.getText()!=null){
                out.write(block.getText());
            }
            out.write("</DIV>\n");
            ++divnameCount;
        }

    }

    /**
     * When exporting to a single page, page breaks are only applied to
     * column-wrapped reports of report type 0, 1 or 4.
     */
    protected void pageBreak(double requiredHeight, int rowIndex) throws Exception {
        // On a single-page export without visibility checks, page breaks apply only to report
        // types 0, 1 and 4 that have column wrap set; every other case uses the parent's page
        // breaks.
        if (!report.isExportToMultiPages() && !checkVisibility) {
            if (report.getReportType() == 0 || 
                report.getReportType() == 4 ||
                report.getReportType() == 1) {
                if (report.getColumnWrap() != null) {
                    super.pageBreak(requiredHeight, rowIndex);
                }
            }
        } else {
            super.pageBreak(requiredHeight, rowIndex);
        }

    }
}
