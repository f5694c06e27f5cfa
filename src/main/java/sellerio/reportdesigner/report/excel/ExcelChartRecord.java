/*
 * Package-visible holder that keeps a report, one of its tables and a set of its report cells
 * together; the fields are set once in the constructor and have no setters.
 */
package sellerio.reportdesigner.report.excel;

import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.report.Report;

public class ExcelChartRecord {
    
    private Report report;
    private ReportTable reportTable;
    private ReportCell[] reportCells;
    
    protected ExcelChartRecord(final Report report, final ReportTable reportTable, final ReportCell[] reportCells) {
        this.report = report;
        this.reportTable = reportTable;
        this.reportCells = reportCells;
    }
    
    protected Report getReport() {
        return this.report;
    }
    
    protected ReportTable getReportTable() {
        return this.reportTable;
    }
    
    protected ReportCell[] getReportCells() {
        return this.reportCells;
    }
}
