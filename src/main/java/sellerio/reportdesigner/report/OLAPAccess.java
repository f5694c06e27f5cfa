/*
 * Opens an OLAP result set on first use and turns its shape into report metadata and column data.
 * Every public method first makes sure olapRS exists, then reads row and column break counts from
 * it. The break-aggregation methods size flag arrays to those counts, getMapping builds ColInfo
 * arrays for report type 2, 1 or 0, and retrieveResult loads the ColData. The result set is
 * created once and reused, so the methods can be called in any order.
 */
package sellerio.reportdesigner.report;

import sellerio.common.util.IOLAPResultSet;
import sellerio.reportdesigner.util.ColInfo;

/**
 * This class extracts the Olap data.
 */
public class OLAPAccess {
    /**
     * Null when the caller supplies none; filled by the first method call and kept for all later
     * calls.
     */
    IOLAPResultSet olapRS;
    String connectionString;
    String MDXQuery;
    String uri;
    String datasource;
    String catalog;

    /**
     * OLAPAccess Constructor.
     */
    public OLAPAccess(IOLAPResultSet olapRS, String connectionString, String MDXQuery, String uri, String datasource,
            String catalog) {
        this.olapRS = olapRS;
        this.connectionString = connectionString;
        this.MDXQuery = MDXQuery;
        this.uri = uri;
        this.datasource = datasource;
        this.catalog = catalog;

    }

    /**
     * Checks to see if the row break aggregation is included.
     */
    public boolean[] isRowBreakAggrIncluded(boolean[] rowBreakAggrIncluded) throws Exception {
        // A non-empty connectionString selects a Mondrian result set built from it and the MDX
        // query; otherwise an XMLA result set is built from uri, datasource and catalog.
        if (olapRS == null) {
            if ((connectionString != null) && (!(connectionString.equals("")))) {
                olapRS = new ReadDataFile().createMondrianResultSetInstance(connectionString, MDXQuery);
            } else {
                olapRS = new ReadDataFile().createXMLAResultSetInstance(uri, datasource, catalog, MDXQuery);
            }
        }

        // When the length already matches the break count, the caller's own array is returned, not
        // a copy.
        if ((rowBreakAggrIncluded != null) && (olapRS.getRowBreakCount() == rowBreakAggrIncluded.length)) {
            return rowBreakAggrIncluded;
        }
        // Pads with false or truncates to the break count; with 3 row breaks, {true} becomes
        // {true, false, false], and with 2 row breaks, a 4-element input keeps only its first two
        // flags.
        boolean[] tmp = new boolean[olapRS.getRowBreakCount()];
        for (int i = 0; i < tmp.length; i++) {
            if ((rowBreakAggrIncluded != null) && (rowBreakAggrIncluded.length > i)) {
                tmp[i] = rowBreakAggrIncluded[i];
            } else {
                tmp[i] = false;
            }
        }
        return tmp;
    }

    /**
     * Checks if the column breaks are included.
     */
    public boolean[] isColBreakAggrIncluded(boolean[] colBreakAggrIncluded) throws Exception {
        if (olapRS == null) {
            if ((connectionString != null) && (!(connectionString.equals("")))) {
                olapRS = new ReadDataFile().createMondrianResultSetInstance(connectionString, MDXQuery);
            } else {
                olapRS = new ReadDataFile().createXMLAResultSetInstance(uri, datasource, catalog, MDXQuery);
            }
        }
        // Same length rule as for row breaks, applied to the column break count.
        if ((colBreakAggrIncluded != null) && (olapRS.getColumnBreakCount() == colBreakAggrIncluded.length)) {
            return colBreakAggrIncluded;
        }
        boolean[] tmp = new boolean[olapRS.getColumnBreakCount()];

        for (int i = 0; i < tmp.length; i++) {
            if ((colBreakAggrIncluded != null) && (colBreakAggrIncluded.length > i)) {
                tmp[i] = colBreakAggrIncluded[i];
            } else {
                tmp[i] = false;
            }
        }
        return tmp;
    }

    /**
     * This is a method to check for mapping.
     */
    public ColInfo[] getMapping(int reportType, short aggrValForValueCol) throws Exception {
        ColInfo[] mapping = null;
        if (olapRS == null) {
            if ((connectionString != null) && (!(connectionString.equals("")))) {
                olapRS = new ReadDataFile().createMondrianResultSetInstance(connectionString, MDXQuery);
            } else {
                olapRS = new ReadDataFile().createXMLAResultSetInstance(uri, datasource, catalog, MDXQuery);
            }
        }

        // Any reportType other than 0, 1 or 2 leaves mapping null.
        if (reportType == 2) {
            mapping = getColInfoForCrossTab(olapRS, aggrValForValueCol);
        } else if (reportType == 1) {
            mapping = getColInfoForSummary(olapRS, aggrValForValueCol);
        } else if (reportType == 0) {
            mapping = getColInfoForColumnar(olapRS);
        }
        return mapping;
    }

    /**
     * Method to retrieve result according to report type.
     */
    public ColData[] retrieveResult(int reportType) throws Exception {
        ColData[] colData = null;
        if (olapRS == null) {
            if ((connectionString != null) && (!(connectionString.equals("")))) {
                olapRS = new ReadDataFile().createMondrianResultSetInstance(connectionString, MDXQuery);
            } else {
                olapRS = new ReadDataFile().createXMLAResultSetInstance(uri, datasource, catalog, MDXQuery);
            }
        }

        // Types 1 and 0 both load data through getColDataForSummary.
        if (reportType == 2) {
            colData = ColData.getColDataForCrossTab(olapRS);
        } else if (reportType == 1) {
            colData = ColData.getColDataForSummary(olapRS);
        } else if (reportType == 0) {
            colData = ColData.getColDataForSummary(olapRS);
        }

        return colData;
    }

    private static final ColInfo[] getColInfoForCrossTab(IOLAPResultSet rs, short aggrValForValueCol) throws Exception {
        // Layout is all row breaks, then all column breaks, then one value column; with 2 row
        // breaks and 1 column break, indices 0–1 are row breaks, index 2 a column break and index
        // 3 the value column.
        int rowLength = rs.getRowBreakCount() + rs.getColumnBreakCount() + 1;
        ColInfo[] colInfo = new ColInfo[rowLength];
        for (int i = 0; i < rowLength; i++) {
            colInfo[i] = new ColInfo(i);
        }
        int i = 0;
        for (i = 0; i < rs.getRowBreakCount(); i++) {
            colInfo[i].setRowBreak(true);
        }

        for (int j = 0; j < rs.getColumnBreakCount(); j++) {
            colInfo[i].setColumnBreak(true);
            i++;
        }
        // After both loops, i points at the final slot, the single value column.
        colInfo[i].setColumnBreakValue(true);
        // A zero argument counts as "not supplied" and falls back to aggregation code 6.
        if (aggrValForValueCol != 0) {
            colInfo[i].setAggregation(aggrValForValueCol);
        } else {
            colInfo[i].setAggregation((short) 6);
        }

        return colInfo;
    }

    private static final ColInfo[] getColInfoForSummary(IOLAPResultSet rs, short aggrValForValueCol) throws Exception {
        // Row breaks come first, then one entry per result set column; with 1 row break and 2
        // columns, indices 1 and 2 receive the aggregation.
        int colLength = rs.getRowBreakCount() + rs.getColumnCount();
        ColInfo[] colInfo = new ColInfo[colLength];
        for (int i = 0; i < colLength; i++) {
            colInfo[i] = new ColInfo(i);
        }
        int i = 0;
        for (i = 0; i < rs.getRowBreakCount(); i++) {
            colInfo[i].setRowBreak(true);
        }
        // We will always have measures here!
        for (int j = 0; j < rs.getColumnCount(); j++) {
            // The i + j offset skips past the row-break entries, since i equals the row break
            // count after the previous loop.
            if (aggrValForValueCol != 0) {
                colInfo[i + j].setAggregation(aggrValForValueCol);
            } else {
                colInfo[i + j].setAggregation((short) 0);
            }
        }
        return colInfo;
    }

    private static final ColInfo[] getColInfoForColumnar(IOLAPResultSet rs) throws Exception {
        // Same width as the summary layout, but no break flags or aggregation are set, so every
        // entry keeps ColInfo's defaults.
        int colLength = rs.getRowBreakCount() + rs.getColumnCount();
        ColInfo[] colInfo = new ColInfo[colLength];
        for (int i = 0; i < colLength; i++) {
            colInfo[i] = new ColInfo(i);
        }
        return colInfo;
    }
}
