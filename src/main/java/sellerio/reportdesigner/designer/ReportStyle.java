package sellerio.reportdesigner.designer;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.FontTable;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.report.GlobalFormat;
import sellerio.reportdesigner.report.ImportFontMapping;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.ReportMultiSectionTable;
import sellerio.reportdesigner.util.ColInfo;

/**
 * Superclass of all report styles. Contains all the functions to apply a report style,
 * and identify a style element.
 *
 */

public class ReportStyle {

    private static final Logger LOGGER = Logger.getLogger(ReportStyle.class.getName());

    // Adjust the default cell and image height
    public static final double DEFAULT_CELL_HEIGHT = 0.3;
    public static final double THIN_CELL_HEIGHT = 0.2;

    // Style Constants
    public static final int REPORT_STYLE_1 = 1;
    public static final int REPORT_STYLE_2 = 2;
    public static final int REPORT_STYLE_3 = 3;
    public static final int REPORT_STYLE_4 = 4;
    public static final int REPORT_STYLE_5 = 5;

    String xmlDir = "Templates/GlobalFormat/";
    ReportMain reportmain;
    Report report;   
    double reportHeaderHeight = 0.5;
    double cellWidth;
    double cellHeight;
    double titleWidth;
    double titleHeight;    
    double lineHeight; //the height of the separation line between the header and the detail
    Font titleFont, plainFont, highlightedFont;
    Color fontColor, bgColor;

    /**
     * Remove style elements from the report's page footer.
     *
     * @param style The zero-based index of the style to remove.
     * @param report
     */

    public static void removeStyle(int style, Report report) {
        // The index here is zero-based, unlike the REPORT_STYLE_n constants which start at 1, so
        // style 0 maps to ReportStyle1; unknown indexes do nothing.
        switch (style) {
            case 0:
                ReportStyle1.removeStyle(report);
                break;
            case 1:
                ReportStyle2.removeStyle(report);
                break;
            case 2:
                ReportStyle3.removeStyle(report);
                break;
            case 3:
                ReportStyle4.removeStyle(report);
                break;
            case 4:
                ReportStyle5.removeStyle(report);
                break;
            default:
                break;
        }
    }

    /**
     * Apply the desired report style to the report.
     *
     * @param reportmain ReportMain on which to apply the report style.
     * @param changingStyle whether the style is being changed.
     */

    public void applyFormat(ReportMain reportmain, boolean changingStyle) {
        // The report is cached before any step runs because every later helper reads the field
        // rather than taking a parameter.
        this.reportmain = reportmain;
        report = reportmain.report;
        try {
            importGlobalFormat(reportmain);
            // Order matters: positions are adjusted before styleSpecificFormat, which may reset
            // the report header height and lay out master fields on top of the adjusted positions.
            adjustXPosition(changingStyle);
            styleSpecificFormat(changingStyle); //overwrites reportHeader height
            applyFontMapping(report);
            reportmain.autoFitColumns();
            reportmain.updateDesignPanelUI();
        } catch (Exception e) {
            LOGGER.log(Level.FINE, "Failed to apply format", e);
            new JMessageDialog(reportmain, LanguageEncoder.getText("Error"), e.getMessage());
        }

    }

    /**
     * Apply the desired report style to the report. Subclasses override this.
     *
     * @param reportmain ReportMain on which to apply the report style.
     */
    
    public void importGlobalFormat(ReportMain reportmain) throws Exception {

    }

    /**
     * Apply the desired report style to the report. Subclasses override this.
     *
     * @param report Report on which to apply the report style.
     */
    
    public void importGlobalFormat(Report report) throws Exception {

    }

    /**
     * Complete the report style. Subclasses override this.
     *
     * @param changingStyle whether the style is being changed.
     */
    
    public void styleSpecificFormat(boolean changingStyle) {
    }

    //move all ReportTable to the begining of the vector to have the adjust execute on the table

    private Vector reorderPanels(Vector panelList) {
        // Tables are moved to the front so their columns are positioned before footer and header
        // cells copy X values from those columns.
        Vector newList = new Vector();

        for (int i = 0; i < panelList.size(); i++) {           
            if (panelList.elementAt(i) instanceof ReportTable) {
                newList.add(panelList.elementAt(i));
                // Removing from the list while iterating needs the index stepped back so the next
                // element is not skipped; the input vector is emptied of tables as a side effect.
                panelList.remove(i);
                i--;
            }

        }
        for (int i = 0; i < panelList.size(); i++) {
            newList.add(panelList.elementAt(i));
        }

        return newList;
    }

    private void adjustXPosition(boolean changingStyle) {
        // Report type 4 is left untouched by horizontal adjustment.
        if(report.reportType==4) return;
        GlobalFormat globalFormat = new GlobalFormat(report);
        Vector panelList = globalFormat.getSections();

        //reorder the vector to make sure that the tables come first
        panelList = reorderPanels(panelList);

        for (int i = 0; i < panelList.size(); i++) {
            ReportElement panel = (ReportElement) panelList.elementAt(i);

            // Don't adjust positions for the report header
            if (panel.getID().equals("RPT_HDR")) {
                continue;
            }
            if (panel.getID().startsWith("TBL0_F_SEC") 
                    || panel.getID().equals("TBL0_FTR")) {
               //Adjust the X position for Footer
                //This assumes that the reprot has only one table.
               ReportCell[] rc = ((ReportSection)panel).getData();
               // Footer cells align to the first table only, matched by column index; cells with
               // no matching column (index below zero) keep their X.
               ReportTable maintbl = report.getReportTables().elementAt(0);//assume that the report has only one table
               for (int j=0;j<rc.length;j++){
                   int colIndex = rc[j].getColIndex(maintbl);
                   if(colIndex>=0){
                   rc[j].setX(maintbl.getColumn(colIndex).getX());
                   rc[j].setFont(FontTable.newFont("Dialog", Font.BOLD, QbUtil.getAdjustedFont(12, report.isAdjustFont())));
                }
               }
            }
            
            // For tabular reports in normal layout the header sections keep their positions on
            // first apply, but are realigned when the style changes.
            if (report.reportType == 3
                    && !report.isSideBySideLayout()
                    && panel.getID().startsWith("TBL0_H_SEC")
                    && !changingStyle) {
                continue; //don't adjust the position of header if tabular and normal layout
            }

            if (panel.getID().equals("TBL0")) { //table element
             
                ReportTable table = (ReportTable) panel;
                boolean applyToVisibleColOnly = false;

                // Only include visible columns in side by side layout
                if (report.isSideBySideLayout()) {
                    applyToVisibleColOnly = true;
                }
                
                ReportElement[] rc = table.getTableElements(applyToVisibleColOnly, true);
                double[] shift = new double[rc.length];
                // Index 0 is the anchor and never moves; each later element is compared with its
                // left neighbour.
                for (int j = 1; j < rc.length; j++) {                	
                    if (rc[j] == table.getMasterSection()) {
                        continue;
                    }
                    if(changingStyle && (rc[j] instanceof ReportImage)) continue;                                                
                    // In type 2 reports only elements on the same row are packed together.
                    if(report.reportType == 2 && (rc[j].getY()!=rc[j-1].getY())) 
                        continue;
                    
                    // An element whose left edge falls inside its neighbour is pushed right to
                    // touch it, e.g. prev X 1.0, width 0.5, this X 1.2 gives shift 0.3.
                    if (rc[j].getX() < rc[j - 1].getX() + rc[j - 1].getWidth() && rc[j].getX() >= rc[j - 1].getX()) {
                        //ToDo: Eliminate any Gap is they exist
                        shift[j] = rc[j - 1].getX() + rc[j - 1].getWidth() - rc[j].getX();
                    } else if (changingStyle && rc[j].getX() > rc[j - 1].getX() + rc[j - 1].getWidth() 
                            && rc[j].getX() >= rc[j - 1].getX()) {
                        shift[j] = rc[j - 1].getX() + rc[j - 1].getWidth() - rc[j].getX();                            
                    }
                }
                for (int j = 1; j < rc.length; j++) {
                    if (rc[j] == table.getMasterSection()) {
                        continue;
                    }
                    if(changingStyle && (rc[j] instanceof ReportImage)) continue;

                    // Shifts accumulate, so moving one element carries every element to its right;
                    // e.g. shifts 0.3 and 0.1 move the third element by 0.4.
                    double sum = 0;
                    for (int k = 1; k <= j; k++) {
                        sum = sum + shift[k];
                    }
                    rc[j].setX(rc[j].getX() + sum);
                }

                // Ensure that if the crosstab has values for spanning
                // we change the position of those values that have
                // non-zero spanning values
                fixCrosstabElementsWithNonZeroY(rc);
            }

            /* Adjust position of panels.
             * Move cells to the position with y = previous block's Y.
             */
            else { //section panels            	
                ReportCell[] sectionCells = ((ReportSection) panel).getData();
                Vector vec = ReportElement.sortElementHorizontally(sectionCells);
                // Rows are grouped by Y; when the column aggregation sits in the header, its last
                // row is excluded from packing and aligned to table columns below instead.
                int colHeaderRowCt = vec.size();
                ReportElement[] rc;

                if (report.isColumnAggregationInHeader()) { //if the column aggregation is in the header
                    colHeaderRowCt--;
                }


                //for each row (from top to bottom)
                for (int kk = 0; kk < colHeaderRowCt; kk++) { //colHeaderRowCt: number of rows of column headers

                    rc = (ReportElement[]) vec.elementAt(kk);
                    double[] shift = new double[rc.length];
                    for (int j = 1; j < rc.length; j++) { //for each cell (from left to right)
                    
                        if(changingStyle && (rc[j] instanceof ReportImage)) continue;
                        
                        //Left edge within previous column
                        //If there are gaps b/w elements, they will be closed.
                        if (rc[j].getX() < rc[j - 1].getX() + rc[j - 1].getWidth() && rc[j].getX() >= rc[j - 1].getX()) {
                            shift[j] = rc[j - 1].getX() + rc[j - 1].getWidth() - rc[j].getX();
                        } //Left edge is to the right of the previous cell (only when changingStyle)
                        else if (changingStyle && rc[j].getX() > rc[j - 1].getX() + rc[j - 1].getWidth() 
                                && rc[j].getX() >= rc[j - 1].getX()) {
                            shift[j] = rc[j - 1].getX() + rc[j - 1].getWidth() - rc[j].getX();                            
                        }    
                    }

                    for (int j = 1; j < rc.length; j++) {
                        if(changingStyle && (rc[j] instanceof ReportImage)) continue;
                        //add up all the shifts of the previous columns 
                        double sum = 0;
                        for (int k = 1; k <= j; k++) {
                            sum = sum + shift[k];
                        }
                        rc[j].setX(rc[j].getX() + sum);
                    }
                } //end of for the first several rows (that contain only column headers)

                //adjust the position and font of the column aggregation name
                if (report.isColumnAggregationInHeader()) {

                    rc = (ReportElement[]) vec.elementAt(colHeaderRowCt); //column aggregation name
                    
                    ReportTable maintbl = report.getReportTables().elementAt(0);//assume that the report has only one table
                    for (int j=0;j<rc.length;j++){
                        int colIndex = ((ReportCell)rc[j]).getColIndex(maintbl);     
                        if(colIndex>=0){
                            rc[j].setX(maintbl.getColumn(colIndex).getX());                                                      
                            rc[j].setFont(FontTable.newFont("Dialog", Font.BOLD, QbUtil.getAdjustedFont(12, report.isAdjustFont())));
                        }
                    }                    
                }

                // Each row is stacked directly under the lowest visible bottom edge of the row
                // above, and the panel height is set to the bottom of the last row.
                double curPt = 0.0;
                // modify the position of the header
                for (int jj = 1; jj < vec.size(); jj++) {
                    ReportElement[] prc = (ReportElement[]) vec.elementAt(jj - 1);
                    curPt = findMaxY(prc);
                    rc = (ReportElement[]) vec.elementAt(jj);
                    for (int k = 0; k < rc.length; k++) {
                        rc[k].setY(curPt);
                    }
                }
                if (vec.size() > 1) {
                    ReportElement[] prc = (ReportElement[]) vec.lastElement();
                    curPt = findMaxY(prc);
                    panel.setHeight(curPt);
                }

            }
        }//end of for each section panel

        //Move page header and footer cells back inside the page if they have exceeded the page width.
            ReportCell[] cell = report.getPageHeader().getData();
            for (int i = 0; i < cell.length; i++) {
                if ((cell[i].getX() + cell[i].getWidth()) > report.getActualPageWidth()) {
                    cell[i].setX(report.getActualPageWidth() - cell[i].getWidth());
                }
            }
            cell = report.getPageFooter().getData();
            for (int i = 0; i < cell.length; i++) {
                if ((cell[i].getX() + cell[i].getWidth()) > report.getActualPageWidth()) {
                    cell[i].setX(report.getActualPageWidth() - cell[i].getWidth());
                }
            }
    }

    /**
     * Ensure that if the crosstab has values for spanning
     * we change the position of those values that have
     * non-zero spanning values
     *
     * @param rc The Report Elements
     */

    private void fixCrosstabElementsWithNonZeroY(ReportElement[] rc) {
        if (report.isCrossTab()) {
            for (int k = 1; k < rc.length; k++) { //for each cell
                //adjust the y position according to the span (if the cell has non-zero span)
                if (!(rc[k] instanceof ReportLine)) {
                    // Only Y values that are exact positive multiples of the default cell height
                    // are rescaled, e.g. Y 0.6 with cellHeight 0.2 becomes 0.4; floating point
                    // remainders can make this test miss.
                    if (rc[k].getY() > 0 && ((rc[k].getY() % ReportStyle.DEFAULT_CELL_HEIGHT) == 0)) {
                        rc[k].setY(this.cellHeight * rc[k].getY() / ReportStyle.DEFAULT_CELL_HEIGHT);
                    }
                }
            }
        }
    }

    /**
     * @param elt  elements
     * @return The largest Y value of the found elements..
     */
    private double findMaxY(ReportElement[] elt) {
        // Hidden elements are ignored; with no visible element the result is 0.
        double max = 0;
        double val = 0.0;
        for (int i = 0; i < elt.length; i++) {
            if (!elt[i].isVisible()) {
                continue;
            }
            val = elt[i].getY() + elt[i].getHeight();
            if (max < val) {
                max = val;
            }
        }
        return max;
    }

    /**
     * Arrange the master field headers in two columns.
     * Not applied to tabular reports in side by side layout.
     *
     * @param cell The Header cells.
     */
    public void moveMasterFieldsIn2Columns(ReportCell[] cell) {
        moveMasterFieldsIn2Columns(cell,0);
    }
    /**
     * Expects cell to hold pairs of label and value for each master column first, then the
     * remaining headers; the first table must be a ReportMultiSectionTable.
     */
    public void moveMasterFieldsIn2Columns(ReportCell[] cell,double y_offset) {
        if(report.reportType==3 && report.isSideBySideLayout()) return;
        
        double width = cell[0].getWidth(); //column width
        
        //count master columns
        int masterNum = 0;
        for (ColInfo colInfo : report.colInfo) {
            if (colInfo.isMaster()) {
                masterNum = masterNum + 1;
            }
        }
        reOrderMasterDetailHeaders(cell);
        
        
        // Master pairs are split in two halves, the first taking the rounded-up count, e.g. 5
        // masters gives 3 rows in the left pair of columns and 2 on the right.
        int first = (int)Math.ceil((double)masterNum/2); //the first part to go into the first 2 columns
        
        //move the first part
        for (int i=0;i<first*2;i++){ //for the first 2 columns
           
            // Odd positions hold the value cell of a pair and go to the second column.
            if (i % 2 == 1) { //column headers in the odd column (1,3,etc) 
                cell[i].setX(width);
            } 
            if (i>1){ //for the second row of each column header
                cell[i].setY(cell[i-2].getY()+cell[i-2].getHeight());
            }
            
            //set y
            if(cell[i].getY()==0)  cell[i].setY(y_offset);
        }
        
        //move the second part
        for (int i=first*2;i<masterNum*2;i++){ //for the next 2 columns          
            
            if (i % 2 == 0) { //column headers in the even column (0,2,etc) 
                cell[i].setX(width * 2);
                // Each right-half cell takes the Y of the matching left-half cell so both halves
                // share rows.
                cell[i].setY(cell[i-first*2].getY());
            } else {
                cell[i].setX(width * 3);//column header indented
                cell[i].setY(cell[i-first*2].getY());
            }
            //set y
            if(cell[i].getY()==0) cell[i].setY(y_offset);
        }
        
        //other columns
        for (int i = masterNum * 2; i < cell.length; i++) { //adjust the position of other column headers
            // Remaining headers start below the last left-half row, which is the tallest half.
            cell[i].setY(cell[first*2-1].getY() + cell[first*2-1].getHeight()); 
            cell[i].setX(i == masterNum * 2 ? 0 : cell[i - 1].getX() + cell[i - 1].getWidth());
        }


        ReportTable table = report.getReportTables().elementAt(0);
        ReportSection section = ((ReportMultiSectionTable)table).getRowBreakHeader(0);
        double maxHeight;
        //adjust the height of the row break header (assuming there is one and only one)
        if(cell[first*2-1].getY()+cell[first*2-1].getHeight() > cell[cell.length-1].getY()+cell[cell.length-1].getHeight()) {
            maxHeight = cell[first*2-1].getY()+cell[first*2-1].getHeight();
        }
        else{
            maxHeight = cell[cell.length-1].getY()+cell[cell.length-1].getHeight();        
        }
        section.setHeight(maxHeight);
   
    }

    //Reorder the master and details headers to make them consecutive
    private void reOrderMasterDetailHeaders(ReportCell[] cell) {
        // ct walks header positions (two per master, one per visible non-master) while pos marks
        // where the next master pair goes, so master pairs end up packed at the start.
        int ct = 0;
        int pos = 0;
        for (ColInfo colInfo : report.colInfo) {
            if (colInfo.isMaster()) {
                swap(cell, ct, pos);
                swap(cell, ct + 1, pos + 1);
                pos = pos + 2;
                ct = ct + 2;
            } else if (colInfo.isVisible()) {
                ct = ct + 1;
            }
        }
    }

    /**
     * Swap two columns in the header array.
     *
     * @param cell Array of Header Cells.
     * @param c1 Column 1
     * @param c2 Column 2
     */
    private void swap(ReportCell[] cell, int c1, int c2) {
        ReportCell temp;

        if(c1==c2) return;

        temp = cell[c1];
        cell[c1] = cell[c2];
        cell[c2] = temp;
    }

    private void applyFontMapping(Report report) throws IOException {
        // A server default mapping is applied only when the report has no font mapping of its own.
        String fontXml = ServerMessage.getDefaultFontMapping();
        if (fontXml == null) {
            return;
        }
        if (report.getFontMapping() != null && report.getFontMapping().size() > 0) {
            return;
        }
        ImportFontMapping importFontMapping = new ImportFontMapping();
        Hashtable fontMapping = importFontMapping.importXML(fontXml);
        report.setFontMapping(fontMapping);
    }

    /**
     * Re-apply style when user changes table properties.
     * To be overridden by all the styles' class.
     *
     * @param table The table whose properties have changed.
     * @param reportStyle One of:
     * <ul><li>{@link #REPORT_STYLE_1}</li>
     * <li> {@link #REPORT_STYLE_2}</li>
     * <li> {@link #REPORT_STYLE_3}</li>
     * <li> {@link #REPORT_STYLE_4}</li>
     * <li> {@link #REPORT_STYLE_5}</li></ul>
     */
    
    public void reApplyStyle(ReportTable table, int reportStyle) {
    }

    /**
     *   Mark report style elements as created by the style so they may be
     * removed and re-added when style is changed or re-applied.
     * <br>Format: "ST_" + existing_ID + "_CUST"
     *
     * @param styleElt the report element to be used for the style.
     */
    
    void setStyleID(ReportElement styleElt) {
        // The marker wraps the existing ID so isStyleElement can recognise it by prefix and suffix
        // alone.
        styleElt.setCustomID("ST_" + styleElt.getID() + "_CUST");
    }

    /**
     * Check if the given report element was created by the report style.
     *
     * @param styleElt the report element to check
     * @return true if it was, false if not.
     */
    
    static boolean isStyleElement(ReportElement styleElt) {
        return styleElt.getCustomID().startsWith("ST_") && 
                styleElt.getCustomID().endsWith("_CUST");
    }

    /**
     * Returns the default report cell height.
     * @param reportStyle One of the following constants from 
     * {@link ReportStyle ReportStyle}
     * <ul><li>REPORT_STYLE_2</li>
     * <li>REPORT_STYLE_3</li>
     * <li>REPORT_STYLE_5</li></ul>
     * @return thin cell height (0.2) if the {@code reportStyle} argument in {@code {2,3,5}};
     * otherwise return default cell height (0.3).
     */
    public static double getDefaultCellHeight(int reportStyle) {
        switch (reportStyle) {
            case REPORT_STYLE_2:
            case REPORT_STYLE_3:
            case REPORT_STYLE_5:
                return THIN_CELL_HEIGHT;
            default:
                return DEFAULT_CELL_HEIGHT;
        }
    }
}
