/*
 * Applies the first built-in report style on top of the shared layout steps in ReportStyle. The
 * base applyFormat calls importGlobalFormat(ReportMain) first, which stores the report and the XML
 * importer, and then styleSpecificFormat, which reads both. styleSpecificFormat sets fonts,
 * colours and section heights for each reportType value (1, 2 and 3), bolds row break columns and
 * adds a style-marked line to the page footer. removeStyle takes that marked line back out when
 * the style changes.
 */
package sellerio.reportdesigner.designer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Vector;

import sellerio.common.util.internal.FontTable;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ColumnHeader;
import sellerio.reportdesigner.ReportElements.RBColumnHeader;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.designer.globalformat.ImportGlobalFormat;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.ReportMultiSectionTable;
import sellerio.reportdesigner.util.ColInfo;

public class ReportStyle1 extends ReportStyle {

    /**
     * Shadows the base class field of the same name; only importGlobalFormat(Report) sets this
     * copy, and styleSpecificFormat reads this one, while the inherited layout helpers read the
     * base field set by applyFormat.
     */
    Report report;
    Graphics g;
    ImportGlobalFormat import_xml;

    public ReportStyle1() {
        // REPORT_STYLE_1 is not among the thin styles, so this gives DEFAULT_CELL_HEIGHT (0.3),
        // the unit for every section height set below.
        cellHeight = ReportStyle.getDefaultCellHeight(REPORT_STYLE_1);
    }

    /**
     * Removes only the first page footer ReportLine whose custom ID carries the "ST_…_CUST" mark;
     * other images and unmarked lines stay.
     */
    public static void removeStyle(Report report) {
        ReportImage img[] = report.getPageFooter().getReportImages();

        for (ReportImage img1 : img) {
            if (img1 instanceof ReportLine) {
                if (!ReportStyle1.isStyleElement(img1)) {
                    continue;
                }
                report.getPageFooter().removeData(img1);
                // Stops after one removal because styleSpecificFormat adds one line per
                // application.
                break;
            }
        }
    }

    /**
     * Must run before styleSpecificFormat, since that method uses both the report field and
     * import_xml set here.
     */
    public void importGlobalFormat(ReportMain reportmain) throws Exception {
        this.g = reportmain.getGraphics();
        importGlobalFormat(reportmain.report);
        import_xml = new ImportGlobalFormat(reportmain);
        // Resolves to "Templates/GlobalFormat/Style1.xml" through the inherited xmlDir.
        import_xml.importXML(xmlDir + "Style1.xml");
    }

    public void importGlobalFormat(Report report) throws Exception {
        this.report = report;
    }

    public void styleSpecificFormat(boolean changingStyle) {
        plainFont = FontTable.newFont("Dialog", Font.PLAIN, 9);
        highlightedFont = FontTable.newFont("Dialog", Font.BOLD, 9);        
        fontColor = new Color(0, 50, 100);
        bgColor = new Color(206, 204, 202);

        // Runs after the base adjustXPosition, so it replaces any header height set earlier, as
        // the base applyFormat comment notes.
        report.getReportHeader().setHeight(reportHeaderHeight);        
        ReportTable table = report.getReportTables().elementAt(0);

        //adjust cross tab header height
        if (this.report.reportType == 2 ) {

            // For crosstabs (reportType 2) the header needs one cell-height row per column-break
            // column, plus rows for aggregations.
            int ct = 0;
            for (ColInfo colInfo : report.colInfo) {
                if (colInfo.isColumnBreak()) {
                    ct = ct + 1;
                }
            }

            //count the number of column breaks
            int countColBreakVal = 0;
            for (ColInfo colInfo : report.colInfo) {
                if (colInfo.isColumnBreakValue()) {
                    countColBreakVal = countColBreakVal + 1;
                }
                // One extra row is added once more than one column-break value is found and
                // aggregations are shown; the break stops it being added twice. If aggregations
                // are hidden, the loop runs to the end without changing ct.
                if (countColBreakVal > 1) {
                    if (report.isShowColumnAggregation()) {
                        ct = ct + 1;
                        break;
                    }
                }
            }


            // Example: 2 column breaks, 3 break values, aggregation shown in the header gives ct =
            // 2 + 1 + 1 = 4 and a header height of 1.2.
            if (report.isShowColumnAggregation()) {
                if (report.isColumnAggregationInHeader()) {
                        ct = ct + 1;
                }
            }
            table.getHeader().setHeight(cellHeight * ct);

            //if aligning the column break values horizontally
            if (report.isAlignCrossTabColBkValHori()) {  
                // With break values aligned horizontally the body stays one row tall; otherwise it
                // stacks ct rows.
                table.setHeight(cellHeight);
            } else {
                table.setHeight(cellHeight * ct);
            }
        }

        // Adjust the height of the table
        else {                        
            table.setHeight(cellHeight); //table height is the same as on cell height
        }       
        
        //set the table footer height to cellHeight
        table.getFooter().setHeight(cellHeight);        

        //adjust tabular
        if (this.report.reportType == 3) {

            if (!report.isSideBySideLayout()) { //tabular stacked layout
                // Stacked tabular reports keep their headers in the tree table's first sub-table,
                // not in the master section.
                ReportCell[] cell = ((ReportTreeTable)(table)).getSubTable(0).getHeader().getData(); //adjust treetable header
                for (int i = 0; i < cell.length; i++) {
                    int colIndex = cell[i].getColIndex(table);
                    // Plain font for the cells that are not column headers
                    if (!(cell[i] instanceof ColumnHeader)) {
                        cell[i].setFont(plainFont);
                        cell[i].setBgColor(Color.white);
                    }
                    // Colour the master column headers
                    if (((cell[i] instanceof ColumnHeader) && report.colInfo[colIndex].isMaster())) {
                        cell[i].setFontColor(fontColor);
                        cell[i].setBgColor(Color.white);
                    }

                }
                if (!changingStyle) {
                    // Skipped while switching styles so the two-column arrangement is done only
                    // once; the 0.1 offset puts cells still at y 0 below the section top.
                    moveMasterFieldsIn2Columns(cell,0.1);
                }

            } else { // adjust side by side header
                ReportCell[] cell = table.getMasterSection().getData();
                for (ReportCell cell1 : cell) {
                    if (cell1 instanceof ColumnHeader) {
                        cell1.setFontColor(fontColor);
                        cell1.setBgColor(Color.white);
                    } else {
                        cell1.setFont(plainFont);
                        cell1.setBgColor(Color.white);
                    }
                    //fixed cell width, because there are now two
                    //columns of properties
                    cell1.setWidth(1.0);
                }
                // Half the cell count gives the rows needed for two columns of 1.0-wide cells. The
                // height is then rounded up to a whole pixel: with 7 cells, 1.05 inches at 96
                // pixels per inch is 100.8, which becomes 101 pixels, or about 1.052.
                double masterH = cellHeight*cell.length/2;
                masterH = Math.ceil(QbUtil.getPixelPerInch()*masterH)/QbUtil.getPixelPerInch();
                table.getMasterSection().setHeight(masterH);
            }

        }

        //bold the row break columns to make them stand out
        Vector col = table.getColumns();
        // Indexes the table's column vector by colInfo position, so the two must be in the same
        // order and have the same length.
        for (int i = 0; i < report.colInfo.length; i++) {
            if (report.colInfo[i].isRowBreak()) {
                ((ReportColumn) col.elementAt(i)).setFont(highlightedFont);
            }
        } 
        
        //shade crosstab column aggregations
        if (this.report.reportType == 2 && report.isShowColumnAggregation()) {
            ReportCell[] cell;
            if (report.isColumnAggregationInHeader()) {//if column aggregation is in header                 
               cell = table.getHeader().getData();
            } else {
                cell = table.getFooter().getData(); //if column aggregation in footer
            }
            for (int i = 0; i < cell.length; i++) {                
                // Make the contents of the header background bgColor instead of white
                if (!(cell[i] instanceof ColumnHeader) && !(cell[i] instanceof RBColumnHeader)) {
                    cell[i].setBgColor(bgColor);                    
                }
            }
        }        
        //bold multisection report's row break footers
        if (this.report.reportType == 1) {
            ReportMultiSectionTable mtable = (ReportMultiSectionTable)table;
            for (int i = 0; i < mtable.countRowBreakFooter(); i++) {
                    ReportCell[] cell = mtable.getRowBreakFooter(i).getData();                    
                    for (ReportCell cell1 : cell) {
                        // d is read inside the loop, so once the first cell has moved, later cells
                        // are indented from its new x. With a first x of 1.0, the first cell moves
                        // to 1.1 and the others move by 0.11.
                        double d = cell[0].getX();
                        cell1.setX(cell1.getX() + d * .10);
                        cell1.setFont(highlightedFont);
                    }    
                    mtable.getRowBreakFooter(i).setHeight(cellHeight);                                
            }
        }
        
        //bold crosstab column aggregations
        if (this.report.reportType == 2 && report.isShowColumnAggregation()) {
            ReportMultiSectionTable mtable = (ReportMultiSectionTable)table;
            // The loop count comes from countRowBreakFooter even when the cells are taken from row
            // break headers.
            for (int i = 0; i < mtable.countRowBreakFooter(); i++) {
                ReportCell[] cell;
                if (report.isColumnAggregationInHeader()){
                    cell = mtable.getRowBreakHeader(i).getData();                    
                } else {
                    cell = mtable.getRowBreakFooter(i).getData();                    
                }                
                for (ReportCell cell1 : cell) {                    
                    cell1.setFont(highlightedFont);
                }                
                if (report.isColumnAggregationInHeader()){
                    mtable.getRowBreakHeader(i).setHeight(cellHeight);
                } else {
                    mtable.getRowBreakFooter(i).setHeight(cellHeight);                    
                }                
            }
        }

        if (this.report.reportType == 1) {
                ReportCell[] cell = table.getFooter().getData();
                for (ReportCell cell1 : cell) {
                    double d = cell[0].getX();
                    cell1.setX(cell1.getX() + d * .10); //indent
                    cell1.setFont(highlightedFont);
                }
            table.getFooter().setHeight(cellHeight);
        }

        //bold all column aggregation cells
        if (this.report.reportType == 2 && report.isShowColumnAggregation()) {           
            ReportCell[] cell;
            if (report.isColumnAggregationInHeader()) { //if column aggregation is in header
               cell = table.getHeader().getData();
            } else { //if column aggregation in footer
                cell = table.getFooter().getData(); 
            }
            for (int j=0; j<cell.length; j++){
                if (!(cell[j] instanceof ColumnHeader) && !(cell[j] instanceof RBColumnHeader)) {                    
                    cell[j].setFont(highlightedFont);
                }
            }
            if (!report.isColumnAggregationInHeader()){
                table.getFooter().setHeight(cellHeight);
            }
        }

        // A new line is added on every application; removeStyle is what keeps repeat applications
        // from stacking lines.
        ReportLine line = new ReportLine(false);
        //in side by side tabular (one line in the middle)
        if (this.report.reportType == 3 && report.isSideBySideLayout()) {
            // In side-by-side tabular layout the master fields form two 1.0-wide columns, so x 2
            // lies just past them.
            line.setX(2); //set line in the middle            
        }
        report.getPageFooter().addData(line); //add line to footer
        // Needs the importer created in importGlobalFormat(ReportMain).
        import_xml.importLine(this.report.lineSetting); //set line color
        // Gives the line the "ST_…_CUST" ID that isStyleElement checks, which lets removeStyle
        // find it later.
        setStyleID(line);
    }
}
