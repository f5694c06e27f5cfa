/*
 * A producer thread that double-buffers query results in blocks of displayRow rows for a consumer
 * such as CSVReportSummary. It alternates between two slots, and before refilling a slot it waits
 * until the consumer has cleared it. The consumer picks a slot from the row offset, polls
 * isDataReady, then calls getData and clearDataBuffer. Loading stops after the first block shorter
 * than displayRow, or after an error sets breakNow.
 */
package sellerio.reportdesigner.report;

import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.util.internal.DBInfoBasic;
import sellerio.reportdesigner.util.IResultSet;

public class ColDataBuffer extends Thread
{
	private static final Logger LOGGER = Logger.getLogger(ColDataBuffer.class.getName());
  /**
   * The two block slots; a null slot means it is free to refill.
   */
  volatile ColData[] cdata1 =null;
  volatile ColData[] cdata2 =null;
  DBInfoBasic dbInfo;
  IResultSet rs;
  int startIndex;
  int displayRow;
  int curRow;
  /**
   * Ready flags are set by the producer after its slot is filled and cleared by the consumer;
   * volatile makes each side's writes visible to the other thread.
   */
  volatile boolean isData1Ready = false;
  volatile boolean isData2Ready = false;
  /**
   * Set when loading fails, making every wait succeed at once so neither thread waits forever.
   */
  volatile boolean breakNow = false;
  String origQuery; // SQL statement that is NOT modified
  boolean firstTime = true;

  public ColDataBuffer(DBInfoBasic dbInfo,int startIndex,int displayRow)
  {
	this(dbInfo,startIndex,displayRow,null);
  }

  public ColDataBuffer(DBInfoBasic dbInfo,int startIndex,int displayRow,String origQuery )
  {
	this(dbInfo,null,startIndex,displayRow);
	this.origQuery = origQuery;
  }

  public ColDataBuffer(IResultSet rs,int startIndex,int displayRow)
  {
	this(null,rs,startIndex,displayRow);
  }

  public ColDataBuffer(DBInfoBasic dbInfo,IResultSet rs,int startIndex,int displayRow)
  {
	this.dbInfo = dbInfo;
	this.rs = rs;
	this.startIndex = startIndex;
	this.curRow = startIndex;
	this.displayRow = displayRow;
  }

  ColData[] getData(int stIndex)
  {
	// Block number from the row offset: even numbers use slot 1 and odd ones use slot 2. With
	// startIndex 0 and 100 rows per block, offsets 0, 100 and 200 map to slots 1, 2 and 1. This
	// relies on every block but the last having exactly displayRow rows.
	int tmp = (stIndex-startIndex)/displayRow;
	if(tmp%2==0)
	{
	  LOGGER.finest("CET buffer 1");
	  return cdata1;
	}
	else
	{
	  LOGGER.finest("CET buffer 2");
	  return cdata2;
	}
  }

  // Mark the buffer as empty, so that it can be reused
  void clearDataBuffer(int stIndex)
  {
    int tmp = (stIndex-startIndex)/displayRow;
    if(tmp%2==0)
    {
      LOGGER.finest("Clear buffer 1");
      isData1Ready = false;
      cdata1 = null;
    }
    else
    {
      LOGGER.finest("Clear buffer 2");
      isData2Ready = false;
      cdata2 = null;
    }
  }

	/**
	 * Index 0 checks slot 1 and any other index checks slot 2.
	 */
	private boolean isBufferEmpty(int index)
	{
		if (breakNow)
		{
			return true;
		}
		if (index == 0)
		{
			return (cdata1 == null);
		}
		else
		{
			return (cdata2 == null);
		}
	}

  // readiness of the data
  boolean isDataReady(int stIndex)
  {
  	if (breakNow)
  	{
  		return true;
  	}
    int tmp = (stIndex-startIndex)/displayRow;
    if(tmp%2==0)
    {
      return isData1Ready;
    }
    else
    {
      return isData2Ready;
    }
  }

  public void run()
  {
    int nRow =0;
    // The one-way result set is cleaned before loading and again after it ends.
    DBAccess.cleanOneWayResultSet();
    LOGGER.finest("Run start");
    try
    {
      while (true)
      {
        LOGGER.finest("Try to buffer cdata1");
        // check for empty
        while (!isBufferEmpty(0))
        {
          Thread.sleep(100);
        }
        LOGGER.finest("Set buffer cdata1");
        // The database path fetches displayRow rows from curRow; the result-set path reads the
        // next displayRow rows from rs.
        if (dbInfo != null)
        {
          // On the first block try the current query; if it fails, fall back
          // to the original query.
	    	  if (firstTime && origQuery != null)
	    	  {
	    	  	try
	    	  	{
		        cdata1 = DBAccess.retrieveResult(null, dbInfo, false, false, null,
				          null, null, curRow, displayRow, true);
	    	  	}
	    	  	catch (Exception e)
	    	  	{
	    	  		LOGGER.log(Level.FINEST, "Failed to retrieve results from database", e);
	    	  		// After the fallback, dbInfo keeps the original query, so later blocks use it
	    	  		// as well.
	    	  		dbInfo.setQuery(origQuery);
			        cdata1 = DBAccess.retrieveResult(null, dbInfo, false, false, null,
					          null, null, curRow, displayRow, true);
	    	  	}
	    	  	firstTime = false;
	    	  }
	    	  else
	    	  {
    	      cdata1 = DBAccess.retrieveResult(null, dbInfo,false,false, null,null,null,curRow,
	      							  displayRow,true);
	    	  }
        }
        else
        {
          cdata1 = ColData.getOneWayColData(rs,displayRow);
        }
        LOGGER.finest("Set buffer cdata1 DONE");
        // The ready flag is set only after the slot is assigned, so the consumer never sees a
        // ready but empty slot.
        isData1Ready = true;
        nRow = cdata1[0].getSize();
        curRow = nRow + curRow;
        // A short block is the last one, matching the consumer's own stop rule.
        if(displayRow!=nRow)break;
        LOGGER.finest("Try to buffer cdata2");
        // check for empty
        while (!isBufferEmpty(1))
        {
          Thread.sleep(100);
        }
        LOGGER.finest("Set buffer cdata2");
        if (dbInfo != null)
        {
          cdata2 = DBAccess.retrieveResult(null, dbInfo,false,false, null,null,null,curRow,
								 displayRow,true);
        }
        else
        {
          cdata2 = ColData.getOneWayColData(rs,displayRow);
        }
        LOGGER.finest("Set buffer cdata2 DONE");
        isData2Ready = true;
        nRow = cdata2[0].getSize();
        curRow = nRow + curRow;
        if(displayRow!=nRow)
        {
          break;
        }
      } // end of while
    }
    catch(Exception ex)
    {
    	// Any failure ends loading and releases the waiting consumer.
    	LOGGER.log(Level.WARNING, "Failed to run ColDataBuffer", ex);
      breakNow = true;
    }

    // release the result set
    try
    {
    	// The result set is closed whether loading ended normally or failed.
    	if (rs != null)
    	{
    		rs.close();
    		rs = null;
    	}
    }
    catch (Exception e)
    {
    	LOGGER.log(Level.FINE, "Cannot close IResultSet", e);
    }
    DBAccess.cleanOneWayResultSet();
    LOGGER.finest("Run end");
  }

}
