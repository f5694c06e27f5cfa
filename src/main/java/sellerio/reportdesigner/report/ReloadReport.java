package sellerio.reportdesigner.report;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.paramquery.QueryClassFileInfo;
import sellerio.common.paramquery.QueryFileInfo;

/**
 * Reads a report's data anew from its data source (sourceData tells which) and sets it into the
 * report.
 */
public class ReloadReport {

    private static final Logger LOGGER = Logger.getLogger(ReloadReport.class.getName());

    /**
     * The data of the report's data source, read with the report's query parameters.
     *
     * @param report the report
     * @param useDBbuffer whether a database's data is held in the server
     * @return the columns of the data
     */
    public static ColData[] getOriginalColData(Report report, boolean useDBbuffer) throws Exception {
        // Index 0 and count -1 read every row; null parameters fall back to the report's own query
        // parameters.
        return getColData(report, useDBbuffer, null, 0, -1);
    }

    /**
     * Rows of the data of the report's data source, read with the report's query parameters.
     *
     * @param report the report
     * @param useDBbuffer whether a database's data is held in the server
     * @param startIndex the first row, from 0
     * @param displayRow the number of rows, -1 for all
     * @return the columns of the data
     */
    public static ColData[] getOriginalColData(Report report, boolean useDBbuffer, int startIndex,
                                               int displayRow) throws Exception {
        return getColData(report, useDBbuffer, null, startIndex, displayRow);
    }

    /**
     * Reads the report's data anew and sets it into the report.
     *
     * @param report the report
     * @param useDBbuffer whether a database's data is held in the server
     * @return the report with the new data
     */
    public static Report reloadData(Report report, boolean useDBbuffer) throws Exception {
        // Index 0 and count -1 reload every row.
        return reloadData(report, useDBbuffer, null, 0, -1);
    }

    /**
     * Reads rows of the report's data anew and sets them into the report.
     *
     * @param report the report
     * @param useDBbuffer whether a database's data is held in the server
     * @param parameters the query parameter sets, null for those of the report's query
     * @param startIndex the first row, from 0
     * @param displayRow the number of rows, -1 for all
     * @return the report with the new data
     */
    public static Report reloadData(Report report, boolean useDBbuffer, Vector parameters,
                                    int startIndex, int displayRow) throws Exception {
        // A report whose data was set in memory goes back to its data source when that data is
        // gone.
        if (report.sourceData == 0 && report.originalColDataFromMemSource == null)
            report.sourceData = report.originalSourceData;
        LOGGER.finer("Reloading report data from source " + report.sourceData);
        // The source is settled before reading, because getColData picks the reader by sourceData.
        ColData[] colData = getColData(report, useDBbuffer, parameters, startIndex, displayRow);
        return report.setNewData(colData);
    }

    /**
     * Reads rows of the report's data anew and sets them into the report; in the designer's design
     * view the new table is built for design (cross-tab fixed fields keep their empty columns).
     *
     * @param isDesignMode whether the designer shows the design view
     */
    public static Report reloadData(Report report, boolean useDBbuffer, Vector parameters,
                                    int startIndex, int displayRow, boolean isDesignMode) throws Exception {
        if (report.sourceData == 0 && report.originalColDataFromMemSource == null)
            report.sourceData = report.originalSourceData;
        ColData[] colData = getColData(report, useDBbuffer, parameters, startIndex, displayRow);
        return report.setNewData(colData, report.colInfo, true, report.reportType, true, true, isDesignMode);
    }

    private static ColData[] getColData(Report report, boolean useDBbuffer, Vector parameters,
                                        int startIndex, int displayRow) throws Exception {
        try {
            switch (report.sourceData) {
            case 1: {
                // The query file's parameters are used only when the caller passed none.
                if (parameters == null && report.getQueryFileInfo() != null)
                    parameters = report.getQueryFileInfo().makeVector();
                // Only some sources use startIndex and displayRow. Cases 2, 3, 4, 5, 10 and 12,
                // and case 6 without a QueryClassFileInfo, always return all rows.
                return DBAccess.retrieveResult(parameters, report.dbInfo, useDBbuffer, report.isTransposed,
                        report.transposeCol, null, null, startIndex, displayRow, false);
            }
            case 2:
                return new DataFileInput().readProcessedData(report.sourceFile, report.isTransposed,
                        report.transposeCol, null);
            case 4:
                return new DataFileInput().readProcessedData(report.sourceFile, report.isTransposed,
                        report.transposeCol, null, 4);
            case 6:
                if (report.dbInfo instanceof QueryClassFileInfo)
                    return new DataFileInput().readProcessedData(report.sourceFile, report.isTransposed,
                            report.transposeCol, null, null, startIndex, displayRow,
                            ((QueryFileInfo) report.dbInfo).getInSet());
                return new DataFileInput().readProcessedData(report.sourceFile, report.isTransposed,
                        report.transposeCol, null, 6);
            case 3:
                return ColData.getColData(report.sourceList, report.sourceType, report.doTranspose,
                        report.transposeColList, report.isTransposed, report.transposeCol, useDBbuffer);
            case 5:
                return EJBAccess.retrieveResult(report.jndiName, report.homeName, report.remoteName,
                        report.selectedMethodName, report.selectedMethodParamVal, report.environment);
            case 7:
                return new DataFileInput().readProcessedData(report.sourceFile, report.isTransposed,
                        report.transposeCol, null, null, startIndex, displayRow, report.xmlFileQueryInfo, 7);
            case 10: {
                OLAPAccess olapAccess = new OLAPAccess(report.olapRS, report.mondrianConnectionString,
                        report.MDXQuery, report.xmlaURI, report.xmlaDataSource, report.xmlaCatalog);
                return olapAccess.retrieveResult(report.getReportType());
            }
            case 11:
                return SalesForceAccess.getColData(report.sfQueryInfo, startIndex, displayRow);
            case 12:
                return SOAPAccess.retrieveResult(report.soapInfo);
            case 13:
                return ExcelAccess.getColData(report.excelInfo, report.isTransposed, report.transposeCol, null,
                        startIndex, displayRow);
            default:
                // Reached for any unlisted source value. Without in-memory data it throws, which
                // also covers a report whose original source is 0.
                if (report.originalColDataFromMemSource == null)
                    throw new IllegalArgumentException("No data and no data source to reload from");
                // Data held in memory is turned back into a result set and processed again, so
                // transpose settings apply anew and the rows are cut to startIndex and displayRow.
                return ColData.getColData(DBAccess.processResultSet(
                        ColData.getResultSet(report.originalColDataFromMemSource), false, report.isTransposed,
                        report.transposeCol, null, null), startIndex, displayRow);
            }
        } catch (Exception ex) {
            // Logged at FINE and thrown on unchanged, so callers still see the original exception.
            LOGGER.log(Level.FINE, "Failed to reload data", ex);
            throw ex;
        }
    }
}
