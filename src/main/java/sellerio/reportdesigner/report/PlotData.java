package sellerio.reportdesigner.report;

import java.util.Vector;

/**
 * Holds the actual plot values of valColInfo
 * Each record in element is an Object[], that contains n-fields, where
 * n-fields = valColInfo.length.
 */
public class PlotData {
    Report report;
    /**
     * Rows are appended in record order; each array is indexed like report.valColInfo.
     */
    Vector element = new Vector(); // each rec a Object[]

    /** Creates new plot area data object with the given report */
    public PlotData(Report rpt) {
        report = rpt;
    }
/**
 * Check if plot area data is empty
 * @return true if no plot area data (plot ranges)
 */
    boolean isEmpty() {
        return element.size() == 0;
    }

/**
 * Check if plot area data at row i is empty
 * @return true if plot area data at row is empty, false as otherwise
 */
    boolean isEmpty(int row) {
        // Out-of-range rows count as empty rather than throwing.
        if(row < 0 || row >= element.size())
            return true;
        else
            return element.elementAt(row) == null;
    }

/**
 * Add plot area data
 * @param recNo current record of column data in report (master data)
 */
    void add(int recNo) {
        // Each row snapshots the mapped column of every value column at recNo; valColInfo and
        // colData must be set up before calling.
        Object[] elt = new Object[report.valColInfo.length];
        for(int i=0; i < elt.length; i++) {
            elt[i] = getObj(report.valColInfo[i].getMapping(), recNo);
        }
        element.addElement(elt);
    }

    private Object getObj(int col, int recNo) {
        return report.colData[col].getData(recNo);
    }

    private Object[] getValue(int row) {
        if(isEmpty(row)) return null;
        else return( (Object[])element.elementAt(row) );
    }

/**
 * Get plot data at column col
 */
    Object[] getColumnValue(int col) {
        Object[] obj = new Object[element.size()];
        for(int r=0; r < element.size(); r++) {
            // A null row would throw here; add() never stores one, so this assumes rows come only
            // from add().
            obj[r] = getValue(r)[col];
        }
        return obj;
    }

/**
 * Get plot data at row, column
 */
    Object getValue(int row, int col) {
        Object[] elt = getValue(row);
        if(elt == null) return null;
        if(col < 0 || col >= elt.length) return null;
        return elt[col];
    }

/**
 * Get count of plot data
 */
    int countElement() {
        return element.size();
    }

/**
 * Get computed value of plot data column (col) with configured aggregation
 */
    Object getComputedValue(int col) {
        return getComputedValue(report.valColInfo[col].getAggregation(), col);
    }

/**
 * Get computed value of plot data column (col) with given aggregation (no)
 */
    Object getComputedValue(short aggregate, int col) {
        // Aggregation runs over the whole column, one entry per row added.
        return Aggregation.getComputedValue(aggregate, getColumnValue(col));
    }
}
