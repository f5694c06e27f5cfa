/*
 * Adapts between two parallel result-set interface families, sellerio.util and
 * sellerio.reportdesigner.util. Each wrapper forwards its calls to the wrapped object, and the
 * overloaded cast methods wrap any returned metadata in the matching adapter for the other family.
 * Column display size is resolved by two static helpers that test for known concrete types and
 * return -1 for anything else.
 */
package sellerio.common.util.internal;

import sellerio.reportdesigner.report.ColDataResultSet;
import sellerio.reportdesigner.util.QueryResultSet;
import sellerio.util.IRSMetaData;
import sellerio.util.IResultSet;

public class CastUtil {

    /**
     * Throws ClassCastException unless rs implements the report-designer IResultSet.
     */
    public static IResultSet castToChartResultSet(Object rs) {
        return cast((sellerio.reportdesigner.util.IResultSet)rs);
    }

    /**
     * The four overloads are chosen by the argument's static type, each wrapping the object as the
     * other family's interface.
     */
    public static IResultSet cast(sellerio.reportdesigner.util.IResultSet rs) {
        return new CResultSet(rs);
    }
    public static IRSMetaData cast(sellerio.reportdesigner.util.IRSMetaData rsMeta) {
        return new CRSMetaData(rsMeta);
    }
    public static sellerio.reportdesigner.util.IResultSet cast(IResultSet rs) {
        return new RResultSet(rs);
    }
    public static sellerio.reportdesigner.util.IRSMetaData cast(IRSMetaData rsMeta) {
        return new RRSMetaData(rsMeta);
    }
    
    public static class CResultSet implements IResultSet {
        sellerio.reportdesigner.util.IResultSet rs;
        public CResultSet(sellerio.reportdesigner.util.IResultSet rs) {
            this.rs = rs;
        }
        
        public boolean next() throws Exception {
            return rs.next();
        }
        
        public void close() throws Exception {
            rs.close();
        }
        
        public Object getObject(int colNo) throws Exception {
            return rs.getObject(colNo);
        }

        public IRSMetaData getMetaData() throws Exception {
            return cast(rs.getMetaData());
        }
    }
    
    public static class CRSMetaData implements IRSMetaData {
        sellerio.reportdesigner.util.IRSMetaData rsMeta;
        public CRSMetaData(sellerio.reportdesigner.util.IRSMetaData rsMeta) {
            this.rsMeta = rsMeta;
        }
        public int getColumnCount() throws Exception {
            return rsMeta.getColumnCount();
        }
        
        public String getColumnName(int col) throws Exception {
            return rsMeta.getColumnName(col);
        }
        public String getTableName(int col) throws Exception {
            return rsMeta.getTableName(col);
        }
        public int getColumnType(int col) throws Exception {
            return rsMeta.getColumnType(col);
        }
        
        public int getColumnDisplaySize(int col) throws Exception {
            // Goes through the static helper because the report-designer metadata interface has no
            // such method; the result is -1 unless the wrapped object is a known concrete type.
            return CastUtil.getColumnDisplaySize(rsMeta, col);
        }
    }
    
    
    public static class RResultSet implements sellerio.reportdesigner.util.IResultSet {
        IResultSet rs;
        public RResultSet(IResultSet rs) {
            this.rs = rs;
        }
        
        public boolean next() throws Exception {
            return rs.next();
        }
        
        public void close() throws Exception {
            rs.close();
        }
        
        public Object getObject(int colNo) throws Exception {
            return rs.getObject(colNo);
        }

        public sellerio.reportdesigner.util.IRSMetaData getMetaData() throws Exception {
            return cast(rs.getMetaData());
        }
    }

    
    public static class RRSMetaData implements sellerio.reportdesigner.util.IRSMetaData {
        IRSMetaData rsMeta;
        public RRSMetaData(IRSMetaData rsMeta) {
            this.rsMeta = rsMeta;
        }
        public int getColumnCount() throws Exception {
            return rsMeta.getColumnCount();
        }
        
        public String getColumnName(int col) throws Exception {
            return rsMeta.getColumnName(col);
        }
        public String getTableName(int col) throws Exception {
        	// The table name is not forwarded: this adapter answers null for every column.
        	return null;
        }
        public int getColumnType(int col) throws Exception {
            return rsMeta.getColumnType(col);
        }

        public int getColumnDisplaySize(int col) throws Exception {
            return CastUtil.getColumnDisplaySize(rsMeta, col);
        }
    }
    
    /**
     * When mData is an RRSMetaData, its own method passes its wrapped sellerio.util metadata to
     * the other overload, so nested adapters are unwrapped one layer per call.
     */
    public static int getColumnDisplaySize(sellerio.reportdesigner.util.IRSMetaData mData, int col) throws Exception {
        if (mData instanceof QueryResultSet)
            return ((QueryResultSet)mData).getColumnDisplaySize(col);
        else if (mData instanceof ColDataResultSet)
            return ((ColDataResultSet)mData).getColumnDisplaySize(col);
        else if (mData instanceof RRSMetaData)
            return ((RRSMetaData)mData).getColumnDisplaySize(col);
        // Any other metadata type yields -1.
        return -1;
    }
    /**
     * Mirror of the overload above for the sellerio.util family; a CRSMetaData hands its wrapped
     * object back to that overload.
     */
    public static int getColumnDisplaySize(IRSMetaData mData, int col) throws Exception {
        if (mData instanceof sellerio.util.QueryResultSet)
            return ((sellerio.util.QueryResultSet)mData).getColumnDisplaySize(col);
        else if (mData instanceof sellerio.chart.ColDataResultSet)
            return ((sellerio.chart.ColDataResultSet)mData).getColumnDisplaySize(col);
        else if (mData instanceof CRSMetaData)
            return ((CRSMetaData)mData).getColumnDisplaySize(col);
        return -1;
    }
}
