/*
 * Designer helpers that keep neighbouring report elements aligned when one element is resized by a
 * delta in inches. A width change shifts every element to the right of the selected one and widens
 * elements that share its X. A height change does the same vertically, within the one section
 * array that contains the element. Both reject a delta that would leave the selected element too
 * small, and in that case change nothing.
 */
package sellerio.reportdesigner.report.crosstab;

import java.util.Vector;
import java.util.logging.Logger;

import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.designer.ColInfoMappingPanel;
import sellerio.reportdesigner.designer.ReportElementPanel;
import sellerio.reportdesigner.designer.adapter.AbstractAdapter;
import sellerio.reportdesigner.report.Report;

public class CrossTabHelper {
    
    private static final Logger LOGGER = Logger.getLogger( ColInfoMappingPanel.class.getName() );
    
    /**
     * The smallest width, in inches, that a resize may leave the selected element with.
     */
    public static final double MIN_CELL_WIDTH = 0.1;
    public static final double MIN_CELL_HEIGHT = MIN_CELL_WIDTH;
    
    /**
     * Applies the width change separately to the header, footer and body elements of every table,
     * comparing each against the selected element's X.
     */
    public static void adjustAllElementsWithGreaterX(ReportElementPanel panel, ReportElement selected, double deltaInch) {
      
        Vector<ReportTable> reportTables = panel.reportMain.report.getReportTables();
        
        for(ReportTable reportTable : reportTables) {
            adjustReportElementsByDeltaX( deltaInch, selected, reportTable.getHeader().getData());
            adjustReportElementsByDeltaX( deltaInch, selected, reportTable.getFooter().getData());

            ReportElement[] tableElements = reportTable.getTableElements();
            adjustReportElementsByDeltaX( deltaInch, selected, tableElements );
        }
    }

    /**
     * Searches the header, then the footer, then the body elements (through getTableElementsNoGL)
     * of each table for an element with the same ID, and returns that whole array. If no array
     * matches, the last array examined is returned, or null when there are no tables.
     */
    public static ReportElement[] getReportElementNeighbours(ReportElementPanel panel, ReportElement element){

        Vector<ReportTable> reportTables = panel.reportMain.report.getReportTables();
        String elId = element.getID();
        ReportElement[] tableElements = null;

        for(ReportTable reportTable : reportTables) {
            tableElements = reportTable.getHeader().getData();
            if(containsReportElement(elId, tableElements)){
                return tableElements;
            }

            tableElements = reportTable.getFooter().getData();
            if(containsReportElement(elId, tableElements)){
                return tableElements;
            }

            tableElements = reportTable.getTableElementsNoGL();
            if(containsReportElement(elId, tableElements)){
                return tableElements;
            }
        }

        return tableElements;
    }

    public static void adjustReportElementsByDeltaY(ReportElementPanel panel, ReportElement selected, double deltaInch) {

        ReportElement[] reportElements = getReportElementNeighbours(panel, selected);

        // Rejects a change that would leave the selected height at zero or below; for example,
        // height 0.3 with delta -0.3 leaves nothing.
        if(selected.getHeight() + deltaInch <= 0) {
            return;
        }

        for (ReportElement reportElement : reportElements){
            // Horizontal lines are neither moved nor stretched; vertical lines and all other
            // elements are.
            if(((reportElement instanceof ReportLine) && !((ReportLine) reportElement).isVertical())){
                continue;
            }

            // Uses exact equality: elements with the same top edge grow with the selected one,
            // which is skipped by ID, and elements below it move by the delta, upward when the
            // delta is negative.
            if(reportElement.getY() == selected.getY()) {
                if(!reportElement.getID().equals(selected.getID())){
                    reportElement.setHeight(reportElement.getHeight() + deltaInch);
                }
            } else if(reportElement.getY() > selected.getY()){
                reportElement.setY(reportElement.getY() + deltaInch);
            }

        }
    }

    public static boolean containsReportElement(String elId, ReportElement[] tableElements) {
        for (ReportElement reportElement : tableElements){
            if(reportElement.getID().equals(elId)){
                return true;
            }
        }
        return false;
    }

    public static void adjustReportElementsByDeltaX(double deltaInch, ReportElement selectedEl, ReportElement[] tableElements) {

        // Rejects a resize that leaves the selected width at or below MIN_CELL_WIDTH; width 0.5
        // with delta -0.4 gives 0.1 - 0.1 = 0, so the method returns.
        if(selectedEl.getWidth() + deltaInch - MIN_CELL_WIDTH <= 0) {
            LOGGER.info("return "+ (selectedEl.getWidth() + deltaInch));
            return;
        }

        if(tableElements != null ) {

            double elX =  selectedEl.getX();
            for (ReportElement reportElement : tableElements){
                boolean line = reportElement instanceof ReportLine;
                // Elements starting to the right of the selected one are shifted, lines through
                // setXX rather than setX. Elements starting at the same X are widened instead,
                // except the selected element and lines.
                if(reportElement.getX() > elX) {
                    if(line){
                        reportElement.setXX(reportElement.getX() + deltaInch);
                    } else {
                        reportElement.setX(reportElement.getX() + deltaInch);
                    }
                } else if(reportElement.getX() == elX && !reportElement.getID().equals(selectedEl.getID()) && !line){
                    reportElement.setWidth(reportElement.getWidth() + deltaInch);
                }
            }
        }

    }

    /**
     * True only for a cross-tab report and an element outside the report and page headers and
     * footers.
     */
    public static boolean isElementFromCrossTabSection(Report report, ReportElement e) {
        return  report.isCrossTab() &&
                !AbstractAdapter.isReportHeader( e )    && !AbstractAdapter.isReportFooter( e ) &&
                !AbstractAdapter.isPageHeader( e )      && !AbstractAdapter.isPageFooter( e );
    }

}
