/*
 * Builds a subreport into a single MatrixGriddedSection and returns it to the caller. The
 * constructor shares the parent's workbook, data format, colour and font maps, palette and chart
 * record list, so styles and charts created here land in the same workbook. run writes the
 * sections and tables in report order.
 */
package sellerio.reportdesigner.report.excel;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.ReportUI;

/**
 * Prints an Excel subreport
 */
public class ExcelSubReport extends ExcelReport {
    private static final Logger LOGGER = Logger.getLogger(ExcelSubReport.class.getName());
    
    public ExcelSubReport(final Report report, final double x, final double y, final double reportWidth, double reportHeight, final double[] xPos, final ExcelReport parent) {
        super(report);
        this.initRepeatSection();
        this.leftMargin = parent.leftMargin + x;
        this.reportGraphics = parent.reportGraphics;
        this.wb = parent.wb;
        this.dataFormat = parent.dataFormat;
        this.colorMap = parent.colorMap;
        this.palette = parent.palette;
        this.fontMap = parent.fontMap;
        this.excelChartRecords = parent.excelChartRecords;
        // The caller supplies the column boundaries, so the subreport uses the same column grid as
        // the place it is put.
        this.xPositions = xPos;
        double[] yPos = null;
        // A negative height leaves the inherited reportHeight unchanged.
        if (reportHeight >= 0.0) {
            this.reportHeight = reportHeight;
        }
        this.reportWidth = reportWidth;
        // An offset larger than the minimum row height becomes its own leading row from 0 to y; a
        // smaller one is dropped and content starts at 0. For y 0.5, the rows start at 0 and 0.5.
        if (y > this.ROW_MINIMUM_HEIGHT) {
            yPos = new double[2];
            yPos[0] = 0.0;
            yPos[1] = y;
            reportHeight += y;
        }
        else {
            yPos = new double[1];
            yPos[0] = 0.0;
        }
        // Null when the report has no tables.
        final ReportTable table = report.getReportTables().isEmpty() ? null : report.getReportTables().elementAt(0);
        super.globalGriddedSection = new MatrixGriddedSection(this, table, null, 0, xPos, yPos);
    }
    
    public MatrixGriddedSection run() throws Exception {
        try {
            ReportTable table = null;
            this.formatTable();
            final Vector<ReportTable> vec = this.report.getReportTables();
            if (vec.size() > 0) {
                table = vec.elementAt(0);
            }
            // A report that failed to initialise gets a single error section in place of its
            // content.
            if (this.report.getInitializeReportError() != null) {
                this.writeSection(ReportUI.createErrorSection(this.report.getActualPageWidth(), this.report.getActualPageHeight(), this.report.getInitializeReportError()), table);
            }
            else {
                this.writeSection(this.report.getPageHeader(), table);
                this.writeSection(this.report.getReportHeader(), table);
                // One MergedExcelRows is shared by all the tables in the loop.
                final MergedExcelRows mergedRows = new MergedExcelRows(this);
                for (int i = 0; i < vec.size(); ++i) {
                    table = vec.elementAt(i);
                    this.writeReportTable(table, mergedRows);
                }
                this.writeSection(this.report.getReportFooter(), table);
                this.writeSection(this.report.getPageFooter(), table);
            }
        }
        catch (Exception ex) {
            // Any failure is logged at FINE only, and whatever was built so far is still returned.
            ExcelSubReport.LOGGER.log(Level.FINE, "Can't create sub report", ex);
        }
        return super.globalGriddedSection;
    }
}
