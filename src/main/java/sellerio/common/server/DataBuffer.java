/*
 * Caches query results in a fixed number of slots, alongside the single JDBC connection they were
 * read from. Each slot holds a BufferedResultSet keyed by SQL text and input parameter set. A
 * ReplacementPolicy picks the slot that each addData overwrites, and it is told about priority
 * changes and freed slots. getIndex and the getResultSet and getValues overloads look results up
 * by query or by slot. A buffer count of zero, set at construction or when the driver allows only
 * one open statement, turns adding and lookup into no-ops. A slot is dropped after being read if
 * it holds a column of mapped type 15.
 */
package sellerio.common.server;

import java.sql.Connection;
import java.sql.DatabaseMetaData;

import sellerio.chart.ColData;
import sellerio.chart.ColDataResultSet;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.DataSet;
import sellerio.common.util.internal.DataType;
import sellerio.util.IRSMetaData;
import sellerio.util.IResultSet;

/**
 * This class provide buffering for the database result set
 */
public class DataBuffer
{
    /**
     * The source is either a data file named by fileName or a database described by dbInfo; equals
     * compares by whichever one applies.
     */
    boolean isFile=false ;
    String fileName = null ;
    DBInfoBasic dbInfo ;
    Connection connection ;
    /**
     * Slot capacity; zero switches off addData, getIndex, getUseBuffer and setPriority by result
     * set.
     */
    int nBuffer=0 ;
    int count = 0 ;
    /**
     * Number of leading slots that the scans look at. It grows by one whenever addData fills a
     * slot at or past it, so with capacity 3 the first add to slot 0 makes it 1.
     */
    int bufSize=0 ;
    ReplacementPolicy rp ;

    BufferedResultSet[] bufferedResultSet ;
    static final int LOWPRIORITY = 1 ;
    static final int HIGHPRIORITY = 4 ;

    public DataBuffer(int buffer, String fileName)
    {
        this(buffer) ;
        isFile = true ;
        this.fileName = fileName ;
    }
   
    public DataBuffer(int buffer, DBInfoBasic dbInfo)
    {
         this(buffer) ;
         isFile=false ;
         this.dbInfo = dbInfo ;
    }

    /**
     * Allocates the slot array and a ReplacementPolicy of the same size; both public constructors
     * go through here before they set the source.
     */
    private DataBuffer(int buffer)
    {
         nBuffer = buffer ;
         rp = new ReplacementPolicy(nBuffer) ;
         bufferedResultSet = new BufferedResultSet[nBuffer] ;
    }

    public boolean getIsFile() { return isFile ; }
    public String getFileName() {return fileName ;}
    public boolean sourceFromFile() { return isFile ; }

   public void setDataBuffer(DBInfoBasic dbInfo)
   {
        isFile = false ;
        this.dbInfo = dbInfo ;
   }

    Connection getConnection()
    {
        return connection ;
    }

    void setConnection(java.sql.Connection conn)
    {
        // Closing first releases every buffered result set and the previous connection before the
        // new one is adopted.
        close() ;
        connection = conn ;
        
        try
        {
           DatabaseMetaData dmd = connection.getMetaData() ;
           // JDBC reports 0 when the statement limit is unknown or unlimited, so only a limit of
           // exactly one sets the capacity to zero. Nothing else resets the capacity, so buffering
           // stays off for the rest of this object's life. Metadata errors are ignored and leave
           // the capacity unchanged.
           if (dmd.getMaxStatements() == 1)
                nBuffer = 0 ;
        }
        catch (Exception e) {}
    }

    synchronized Connection createConnection() throws Exception
    {
        setConnection(dbInfo.openConnection()) ;
        return connection ;
    }

    synchronized void close()
    {
        for (int i = 0 ; i < bufSize ; i++)
           try { if (bufferedResultSet[i] != null) bufferedResultSet[i].close() ; }  catch (Exception e) {}  

        try { if ((connection != null) && (!connection.isClosed())) connection.close() ; connection = null ;} catch (Exception e) {} 
    }

    /**
    * Test query  request to see if it can the connection
    * from this buffer
    */
    boolean equals(DataBuffer ds)
    {
        // Sharing is refused outright when ConnectionBuffer.nBuffer is below 1. A file source
        // matches only another file source with an equal name; otherwise the database details are
        // compared while ignoring the query text.
        if (ConnectionBuffer.nBuffer < 1)
            return false ;

        if (ds.getIsFile()) {
            if (getIsFile() && ds.getFileName().equals(getFileName()))
                return true ;
            else
                return false ;
        }
        else
        return ds.dbInfo.equalsIgnoreQuery(dbInfo);
    }

    public synchronized void addData(String sql, QueryInParamSet qSet, ColData[] colData,
                                                        int priority)
    {
        if (nBuffer == 0) return ;
        // The policy chooses which slot to reuse. Any result set already in that slot is closed
        // before it is replaced, and the slot is then marked used with the given priority.
        int index = rp.getNextIndex() ;

        if (bufferedResultSet[index] != null)  bufferedResultSet[index].close() ;
        bufferedResultSet[index] = new BufferedResultSet(sql, qSet, (ColDataResultSet)ColData.getResultSet(colData)) ;

        if (index >= bufSize) bufSize++ ;
        rp.setUsed(index, priority) ;
    }

    public synchronized void addData(String sql, QueryInParamSet qSet, IResultSet rs, int priority)
    throws Exception
    {
        if (nBuffer == 0) return ;
        int index = rp.getNextIndex() ;

        if (bufferedResultSet[index] != null)  bufferedResultSet[index].close() ;
        bufferedResultSet[index] = new BufferedResultSet(sql, qSet, rs) ;

        if (index >= bufSize) bufSize++ ;
        rp.setUsed(index, priority) ;
    }

    public int getUseBuffer()
    {
        if (nBuffer == 0)
           return 0 ;

        int buf = 0 ;

        for (int i = 0 ; i < bufSize ; i++)
          if (bufferedResultSet[i] != null)
             buf++ ;
        
        return buf ;
    }

    public boolean isInBuffer(String qry, QueryInParamSet qSet) 
    { 
        return (getIndex(qry, qSet) >= 0)  ; 
    }

    public int getIndex(String qry, QueryInParamSet qSet)
    {
        // Returns the first slot whose stored query and parameter set both match, or -1 when
        // buffering is off or nothing matches.
        if (nBuffer == 0) return -1 ;

        for (int i = 0 ; i < bufSize ; i++)
        {
           if ((bufferedResultSet[i] != null) &&
               (bufferedResultSet[i].equals(qry, qSet))) return i ;
        }
        return -1 ;
    }

    public boolean refresh(BufferedResultSet rs)
    {
        for (int i = 0 ; i < bufSize ; i++)
        {
           // The matching slot is closed, emptied and released to the policy so that addData may
           // reuse it; only the first match is removed.
           if ((bufferedResultSet[i] != null) &&
               (bufferedResultSet[i].equals(rs)))
           {
              bufferedResultSet[i].close() ;
              bufferedResultSet[i] = null ;
              rp.setNotUsed(i) ;
              return true ;
           }
        }
        return false ;
    }

    public void refreshAll()
    {
        for (int i = 0 ; i < bufSize ; i++)
        {
           if (bufferedResultSet[i] != null)
                   bufferedResultSet[i].close() ;
           bufferedResultSet[i] = null ;
           rp.setNotUsed(i) ;
        }
    }

    public synchronized void setPriority(BufferedResultSet rs, int priority)
    {
        if (nBuffer == 0) return ;

        for (int i = 0 ; i < bufSize ; i++)
        {
           if ((bufferedResultSet[i]!= null) && 
                (bufferedResultSet[i].equals(rs)))
            {      
                rp.changeUsed(i, priority) ;
                return ;
            }
        }
    }

    public synchronized void setPriority(int bufferedRSIndex, int priority)
    {
        // A negative index, such as the one getIndex returns for a miss, is ignored, so a lookup
        // result can be passed straight in.
        if (bufferedRSIndex < 0) return ;
        rp.changeUsed(bufferedRSIndex, priority) ;
    }

    public IResultSet getResultSet(String qry, QueryInParamSet qSet)
    {
       // The no-range overloads read from row 0 and pass -1 as the display row argument.
       return getResultSet(qry, qSet, 0, -1) ;
    }

    public IResultSet getResultSet(String qry, QueryInParamSet qSet, int startIndex, int displayRow)
    {
        int idx = getIndex(qry, qSet) ;
        if (idx < 0) return null ;

        return getResultSet(idx,startIndex, displayRow) ;
    }

    public IResultSet getResultSet(int index)
    {
       return getResultSet(index, 0, -1) ;
    }

    public IResultSet getResultSet(int index, int startIndex, int displayRow)
    {
        IResultSet irs = getResultSet(bufferedResultSet[index], startIndex, displayRow) ;

        /**
        * If LOB stream is used, do not cache
        */
        try
        {
            if (irs != null) 
            {
                IRSMetaData imd = irs.getMetaData() ;
                for (int i = 1 ; i <= imd.getColumnCount() ; i++) 
                {
                    // Setting i past the column count ends the loop after the first such column.
                    // Emptying the slot makes the next lookup for this query miss.
                    if (DataType.mapType(imd.getColumnType(i)) == 15) 
                    {
                        bufferedResultSet[index] = null ;
                        i = imd.getColumnCount()+1 ;
                    }
                }
            }
        }
        catch (OutOfMemoryError memoryerror)
        {
            // If memory runs out, the slot is closed, emptied and released to the policy; the
            // result set already obtained is still returned.
            try {
            bufferedResultSet[index].close() ;
            bufferedResultSet[index] = null ;
            rp.setNotUsed(index) ;
            } catch (Exception e) {}
            memoryerror.printStackTrace() ;
        }
        catch (Exception e) { e.printStackTrace() ; }

        return irs ;
    }

    public IResultSet getResultSet(BufferedResultSet rs)
    {
        return getResultSet(rs, 0, -1) ;
    }

    public IResultSet getResultSet(BufferedResultSet rs, int startIndex, int displayRow)
    {
        try {
            // Any failure is printed and turned into null, so callers see a miss rather than an
            // exception.
            return rs.getResultSet(startIndex, displayRow) ;
        }
        catch (Exception e)
        {
            e.printStackTrace() ;
            return null ;
        }
    }

    public DataSet[] getValues(int index, int startIndex, int displayRow)
    {
        try
        {
            // The values are taken first. The slot's result set is then fetched again only to
            // check its column types under the same rule for dropping slots that getResultSet
            // applies.
            DataSet[] retvect = bufferedResultSet[index].getValue(startIndex, displayRow) ;

        /**
        * If LOB stream is used, do not cache
        */
            IResultSet irs = getResultSet(bufferedResultSet[index], startIndex, displayRow) ;
        try
        {
            IRSMetaData imd = irs.getMetaData() ;
                for (int i = 1 ; i <= imd.getColumnCount() ; i++) 
                {
                    if (DataType.mapType(imd.getColumnType(i)) == 15) 
                    {
                        bufferedResultSet[index] = null ;
                        i = imd.getColumnCount()+1 ;
                    }
                }
        }
        catch (Exception e) {}
         
            return retvect ;
        }
        catch (OutOfMemoryError memoryerror)
        {
            try {
            bufferedResultSet[index].close() ;
            bufferedResultSet[index] = null ;
            rp.setNotUsed(index) ;
            } catch (Exception e) {}
            memoryerror.printStackTrace() ;
        }
        catch (Exception e)
        {
            e.printStackTrace() ;
        }

        return null ;
    }

    public int getRowCount(int index)
    { return bufferedResultSet[index].getRowCount() ; }
}
