/*
 * Wraps one IDataSet store and replaces it as elements arrive, sized from ServerMessage's paging
 * threshold and page buffer size. Each addElement first runs checkSize. checkSize adds an
 * estimated heap size per object to currentSize, and once that estimate reaches the column's share
 * of the threshold it copies the memory store into a byte-array store; an array store that reports
 * no room is copied to a disk store. setElementAt, insertElementAt and removeElementAt copy the
 * data back into memory whenever useMemory is false. dataType, which picks the indexed store
 * classes, may be filled in by calculateMaxChar from the first sample it sees.
 */
package sellerio.common.util.internal;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Properties;

import sellerio.common.client.ServerMessage;

/**
 Data Structure object can house 4 types of data set. 

 Uses preliminary information of the data type,  maximum buffer size, and 
 number of columns to determine which data set to instantiate. 

 The data starts in a "DataSetMEM" that keeps the objects in memory.
 When the estimated memory use passes the paging threshold, the data is moved
 to a "DataSetARRAY" (or "DataSetARRAYIndexed" for String and BigDecimal) that
 stores the values as bytes in a single array. When that array is full, the
 data is moved to a "DataSetDISK" (or "DataSetDISKIndexed").
 Setting, inserting or removing an element moves the data back to memory.
  */
public class DataSet implements IDataSet
{
    /**
     * The current backing store; the convert methods copy its elements into a new store, clean up
     * the old one and then replace this reference.
     */
    private IDataSet data;  
    /**
     * False once the data sits in an array or disk store; the editing methods test it to decide
     * whether to copy back into memory first.
     */
    private boolean useMemory = true;  // assume data stored in memory

    /**
     * True when the paging threshold is negative at construction; checkSize then returns at once,
     * so the data never leaves the memory store.
     */
    private boolean useMemoryOnly = false;  

    /**
     * Handed to the disk stores when they are created or copied.
     */
    protected String address;
    /**
     * Block data size that calculateMaxChar returns for the variable-length STRING (7) and
     * BIGDECIMAL (13) types.
     */
    protected int maxChar;
    /**
     * Divides both the memory limit and the rows per buffer in checkSize, so it must be non-zero
     * whenever checkSize gets past its early returns; -1 until a constructor sets it.
     */
    protected int noOfCol = -1;
    /**
     * The one extra byte is the marker byte that DataSetARRAY writes at the start of every block.
     */
    private static int maxInfoChar = 1;  // maxChar overhead to store
                                              // metadata information of the object
    private int dataType = -1; 
    /**
     * Only grows; removeAllElements and the conversions do not reduce it.
     */
    private long currentSize = 0;  // currentSize of dataset

    /**
     * Bytes a value needs in a fixed-size block before the marker byte is added; e.g. an Integer
     * block is 4 + 1 = 5 bytes.
     */
    static final int BOOLEAN_BLOCK_SIZE = 1;
    static final int BYTE_BLOCK_SIZE = 1;
    static final int SHORT_BLOCK_SIZE = 2;
    static final int INT_BLOCK_SIZE = 4;
    static final int LONG_BLOCK_SIZE = 8;
    static final int FLOAT_BLOCK_SIZE = 4;
    static final int DOUBLE_BLOCK_SIZE = 8;
    static final int DATE_BLOCK_SIZE = 8;
    static final int TIME_BLOCK_SIZE = 8;
    static final int TIMESTAMP_BLOCK_SIZE = 8;

    /**
     * Estimated heap bytes per boxed value, summed into currentSize while deciding when to page;
     * the date and time types are counted larger.
     */
    static final int BOOLEAN_OBJECT_SIZE = 16;
    static final int SHORT_OBJECT_SIZE = 16;
    static final int INT_OBJECT_SIZE = 16;
    static final int LONG_OBJECT_SIZE = 16;
    static final int FLOAT_OBJECT_SIZE = 16;
    static final int DOUBLE_OBJECT_SIZE = 16;
    static final int DATE_OBJECT_SIZE = 16 + 8;
    static final int TIME_OBJECT_SIZE = 16 + 8;
    static final int TIMESTAMP_OBJECT_SIZE = 16 + 16;

    /**
     * useMemoryOnly is fixed from the threshold here, while checkSize reads the threshold again on
     * every add.
     */
    public DataSet(int initialCapacity, String address, int maxChar, 
        int noOfCol, int dataType) 
    {
	this.address = address;
	this.maxChar = maxChar;
	this.noOfCol = noOfCol;
	this.dataType = dataType;
        useMemoryOnly = ServerMessage.getPagingThreshold() < 0; 

	data = new DataSetMEM(initialCapacity);
    }


    /**
     * Delegates with dataType -1, so calculateMaxChar later infers the type from a sample value.
     */
    public DataSet(String address, int maxChar, int noOfCol,
    boolean isTreeReport,
    Properties treeProperties)   
    {
        this(address, maxChar, noOfCol, -1);  // accept Unknown datatype
    }

    /**
     * Wraps an existing store in a DataSetREF, using only the column for colDataType when given a
     * DataSetColumn; no other field is set, and checkSize returns early for a DataSetREF so adds
     * never page.
     */
    public DataSet(int colDataType, IDataSet dataSetROOT) {
	if (dataSetROOT instanceof DataSetColumn) 
	    data = new DataSetREF(((DataSetColumn) dataSetROOT).getColumnData(colDataType));
	else 
	    data = new DataSetREF(dataSetROOT);
    }


    /**
     * Same as the capacity constructor but with DataSetMEM's default capacity.
     */
    public DataSet(String address, int maxChar, 
	int noOfCol, int dataType) 
    {
	this.address = address;
	this.maxChar = maxChar;
	this.noOfCol = noOfCol;
	this.dataType = dataType;
        useMemoryOnly = ServerMessage.getPagingThreshold() < 0; 

	data = new DataSetMEM();
    }


    public DataSet(DataSet _data) {
      this(_data, true);
    }

    /**
     * On a null source every field keeps its initial value and data stays null.
     */
    public DataSet(DataSet _data, boolean copyData) {
      if (_data == null)
        return;
      
      useMemory = _data.useMemory;
      useMemoryOnly = _data.useMemoryOnly;
      address = _data.address; 
      maxChar = _data.maxChar;
      noOfCol = _data.noOfCol;

      // Stores other than memory and disk are copied element by element into memory; dataType
      // and currentSize are not copied and start fresh.
      if (!copyData) {
        // cloneStructure path: same settings with an empty memory store.
        useMemory = true;
        data = new DataSetMEM();
      } else if (_data.data instanceof DataSetMEM) {
        // Memory and disk stores have their own copy constructors; the disk copy also receives the
        // address.
        data =  new DataSetMEM((DataSetMEM) _data.data);
      } else if (_data.data instanceof DataSetDISK) {
        data =  new DataSetDISK((DataSetDISK) _data.data, address);
      } else {
        useMemory = true;
        data = new DataSetMEM();
        int mSize = _data.data.size();
        for (int i = 0; i < mSize; i++) {
          data.addElement(_data.data.elementAt(i));
        }
      }
    }

    /**
     * checkSize runs before the append so any conversion happens first and the new element lands
     * in the store chosen for it.
     */
    public void addElement(Object obj)
    {
	checkSize(obj);
	data.addElement(obj);
    }

    /**
     * currentSize is not reset, so the memory estimate still counts earlier adds.
     */
    public void removeAllElements()
    {
	data.removeAllElements(); 
    }

    public int size()
    {
	return data.size();
    }

    public Object elementAt(int i)
    {
	return data.elementAt(i);
    }

    /**
     * Paged stores are copied back into memory first, because DataSetARRAY only prints a message
     * for set, insert and remove.
     */
    public void setElementAt(Object obj, int index)
    {
	if (!useMemory) convertToMEM();
	data.setElementAt(obj, index);
    }

    public void insertElementAt(Object obj, int index)
    {
	// An insert at the end is treated as an append, which goes through checkSize and lets the data
	// stay paged.
	if (index == size()) {
	    addElement(obj);
	    return; 
        }
	if (!useMemory) convertToMEM();
	data.insertElementAt(obj, index);
    }

    public void removeElementAt(int index)
    {
	if (!useMemory) convertToMEM();
	data.removeElementAt(index);
    }

    /**
     * Deep copy through the copy constructor; the copy's dataType and currentSize start at -1 and
     * 0.
     */
    public Object clone()
    {
	return new DataSet(this);
    }

    public Object cloneStructure()
    {
      return new DataSet(this, false);
    }

    public boolean isValid()
    {
	return data.isValid();
    }

    /**
     * Due to high cost of finalizer, explicitly release the system resources
     * when the object is no longer used.
     */
    public void cleanup()
    {
        // Runs finalize directly so the store's resources are released now; any Throwable becomes
        // an IllegalArgumentException carrying its stack trace.
        try {
            finalize();
        } catch (Throwable ex) {
            throw new IllegalArgumentException(sellerio.common.util.internal.IOUtil.getStackTrace(ex));
        }
    }

    /**
     * Passes the cleanup on to the current store, then to Object.finalize.
     */
    protected void finalize()
    throws Throwable
    {
        try {
            data.cleanup();
        } finally {
            super.finalize();
        }
    }


  /**
   * Nothing happens unless the store is one of the disk store types.
   */
  public void releaseDiskBuffer() {
    if (data instanceof DataSetDISKIndexed) ((DataSetDISKIndexed)data).releaseDiskBuffer();
    if (data instanceof DataSetDISK) ((DataSetDISK)data).releaseDiskBuffer();
  }


    /**
     * Runs before every add: picks the next store when the estimate or the array is full, and
     * updates currentSize. Memory-only, disk and reference stores skip all of it.
     */
    private void checkSize(Object obj)
    {
        if (useMemoryOnly)
            return;
  
        if (data instanceof DataSetDISK) 
            return;

        if (data instanceof DataSetREF) 
            return;

        // Each column gets an equal share of half the paging threshold in MB; e.g. threshold 64
        // and 4 columns gives 64*1024*1024/2/4 = 8388608 bytes.
        int maxMem = ServerMessage.getPagingThreshold()*1024*1024/2/noOfCol;  

        // Computed before calculateBlockSize can set dataType, so a null sample is sized with the
        // type known so far.
        int objectSize = calculateObjectSize(obj);
        
        if (data instanceof DataSetMEM) {
          // The memory store pages as soon as the estimate including this object reaches the
          // share.
          if (objectSize+currentSize >= maxMem) {
            int blockSize = calculateBlockSize(obj);
  
            // A tenth of the page buffer in MB, split into rows of blockSize bytes per column;
            // e.g. 10 MB, blockSize 5 and 4 columns gives 1048576/5/4 = 52428 rows.
            int maxBuffer = ServerMessage.getPageBufferSize()*1024*1024/10;
            int maxRowInBuffer = maxBuffer/blockSize/noOfCol;

            convertToARRAY(blockSize, maxRowInBuffer);
          }

        } else 
        if (data instanceof DataSetARRAY) {
            // An array store that reports no room is copied to disk with the same sizing rules.
            if (!((DataSetARRAY) data).willFit(obj)) {  
              // No check of the actual size in memory though, 
              // will assume that it fits.
  
              int blockSize = calculateBlockSize(obj);
  
              int maxBuffer = ServerMessage.getPageBufferSize()*1024*1024/10;
              int maxRowInBuffer = maxBuffer/blockSize/noOfCol;

              convertToDISK(blockSize, maxRowInBuffer);
            }

         }

        // Once an add would reach the limit the estimate stops growing, so after paging it keeps
        // the value from the last add below the limit.
        if (objectSize+currentSize < maxMem) {
          currentSize += (long) objectSize;
        }
    }


    /**
     * If the rows already held do not fit the new array (a row count for DataSetARRAY, a byte
     * total for the indexed form), the data goes straight to disk; otherwise every element is
     * copied before the memory store is cleaned up.
     */
    private void convertToARRAY(int blockSize, int maxRowInBuffer) {
              // Converting datSet type to DataSetARRAY 
            IDataSet newData;
            // These two types need variable-length storage; DataSetARRAY rejects them in
            // checkDataType.
            if (dataType == 7 || dataType == 13)  // STRING, BIGDECIMAL 
                newData = new DataSetARRAYIndexed(blockSize, dataType, maxRowInBuffer);
            else 
            newData = new DataSetARRAY(blockSize, dataType, maxRowInBuffer);
            if (!((DataSetARRAY) newData).willFit(data)) {
                convertToDISK(blockSize, maxRowInBuffer);
            } else {
                int mSize = data.size();
                for (int i = 0; i < mSize; i++) {
                    newData.addElement(data.elementAt(i));
                }
                useMemory = false;
                data.cleanup();
                data = newData;
            } 
    }

    /**
     * An array store is handed to the disk store's copy method, and any other store is copied
     * element by element; either way the old store is cleaned up only after the copy.
     */
    private void convertToDISK(int blockSize, int maxRowInBuffer) {
        // Converting datSet type to DataSetDISK
            IDataSet newData;
            if (dataType == 7 || dataType == 13)  // STRING, BIGDECIMAL 
                newData = new DataSetDISKIndexed(address, blockSize, dataType, maxRowInBuffer);
            else 
            newData = new DataSetDISK(address, blockSize, dataType, maxRowInBuffer);
            if (data instanceof DataSetARRAY) 
                ((DataSetDISK) newData).copy((DataSetARRAY) data);
            else {
                int mSize = data.size();
                for (int i = 0; i < mSize; i++) {
                    newData.addElement(data.elementAt(i));
                }
            }
            useMemory = false;
            data.cleanup();
            data = newData;
    }

    /**
     * The cleanup must stay after the loop, because an array store returns null from elementAt
     * once it has been cleaned up.
     */
    private void convertToMEM() {
        IDataSet newData = new DataSetMEM();
        int mSize = data.size();
        for (int i = 0; i < mSize; i++) {
            newData.addElement(data.elementAt(i));
        }
        useMemory = true;
        data.cleanup(); // using cleanup() instead of finalize()
        data = newData;
    }

    /**
     * E.g. an Integer sample gives 4 + 1 = 5 bytes and a String gives maxChar + 1.
     */
    private int calculateBlockSize(Object objectSample) {
        return calculateMaxChar(objectSample) + maxInfoChar;
    }

    // returns the data size of a block without the metadata overhead,
    // and sets dataType from the sample when it matches
    private int calculateMaxChar(Object objectSample) {
            // With no sample and no known type the server's maximum field size is used and
            // dataType stays -1.
            if (objectSample == null && dataType == -1) {
	    QbDebug.println(6,"RETURN DATATYPE = " + dataType);
                return ServerMessage.getMaxFieldSize();
            } else {
                // A known dataType wins over the sample's class, and the first matching branch
                // stores its code, so later calls return the same size even for null samples.
                if ((dataType == 7) || (objectSample instanceof String)) {
                    dataType = 7;
                    return maxChar;
                } else
                if ((dataType == 0) || (objectSample instanceof Boolean)) {
                    dataType = 0;
                    return BOOLEAN_BLOCK_SIZE;
                } else 
                if ((dataType == 11) || (objectSample instanceof Byte)) {
                    dataType = 11;
                    return BYTE_BLOCK_SIZE;
                } else
                if ((dataType == 12) || (objectSample instanceof Short)) {
                    dataType = 12;
                    return SHORT_BLOCK_SIZE;
                } else
                if ((dataType == 2) || (objectSample instanceof Integer)) {
                    dataType = 2;
                    return INT_BLOCK_SIZE;
                } else
                if ((dataType == 1) || (objectSample instanceof Long)) {
                    dataType = 1;
                    return LONG_BLOCK_SIZE;
                } else
                if ((dataType == 3) || (objectSample instanceof Float)) {
                    dataType = 3;
                    return FLOAT_BLOCK_SIZE;
                } else
                if ((dataType == 4) || (objectSample instanceof Double)) {
                    dataType = 4;
                    return DOUBLE_BLOCK_SIZE;
                } else
                if ((dataType == 13) || (objectSample instanceof java.math.BigDecimal)) {
                    dataType = 13;
                    return maxChar;   // variable data size 
                } else
                if ((dataType == 8) || (objectSample instanceof java.sql.Date)) {
                    dataType = 8;
                    return DATE_BLOCK_SIZE;
                } else
                if ((dataType == 9) || (objectSample instanceof java.sql.Time)) {
                    dataType = 9;
                    return TIME_BLOCK_SIZE;
                } else
                if ((dataType == 10) || (objectSample instanceof java.sql.Timestamp)) {
                    dataType = 10;
                    return TIMESTAMP_BLOCK_SIZE;
                } else {
                    // An unmatched class under an unmatched code leaves dataType unchanged and
                    // uses the maximum field size.
                    return ServerMessage.getMaxFieldSize();
                }
            }
    }


        /**
         * Sized mainly by the sample's class; dataType matters only for null samples and for the
         * STRING/BIGDECIMAL branch.
         */
        private int calculateObjectSize(Object objectSample) {
            if (objectSample == null && dataType == -1){
                return 1;
            } else {
                if (objectSample instanceof Integer) {
                    return INT_OBJECT_SIZE;
                } else
                if (objectSample instanceof Long) {
                    return LONG_OBJECT_SIZE;
                } else
                if (objectSample instanceof Double) {
                    return DOUBLE_OBJECT_SIZE;
                } else
                if (objectSample instanceof Float) {
                    return FLOAT_OBJECT_SIZE;
                } else
                if (objectSample instanceof Date) {
                    return DATE_OBJECT_SIZE;
                } else
                if (objectSample instanceof Time) {
                    return TIME_OBJECT_SIZE;
                } else
                if (objectSample instanceof Timestamp) {
                    return TIMESTAMP_OBJECT_SIZE;
                } else
                if (objectSample instanceof Boolean) {
                    return BOOLEAN_OBJECT_SIZE;
                } else
                if (objectSample instanceof Short) {
                    return SHORT_OBJECT_SIZE;
                } else
                if ((dataType == 7) || (objectSample instanceof String) || 
                  (dataType == 13) || (objectSample instanceof BigDecimal)){
                    // E.g. the String "abc" counts 16 + 26 + 2*3 = 48 bytes, and a BigDecimal is
                    // counted by the length of its toString form.
                    if (objectSample == null)
                       return 16 /* base class java.lang.String size */ + 26; 
                    else
                       return 16 //size of base class java.lang.String
                            + 26 //size of String array  in java.lang.String
                            + 2*objectSample.toString().length(); 
                } else {
                    // Any other class, or a null value whose dataType is not a string type, counts
                    // as the maximum field size; only non-null values are reported.
                    if (objectSample != null)
                        System.err.println("Unrecognized data type: "
                            + objectSample.getClass().getName()
                            + ", use default max size");
                    return ServerMessage.getMaxFieldSize();
                }
            }
        }


    /**
     * Only a disk store has a file name; any other store gives null.
     */
    protected String getFileName() {
      if (data instanceof DataSetDISK) {
        return ((DataSetDISK) data).fileName;
      }
      return null;
    }
  
    /**
     * The estimate kept by checkSize, not a measurement of the store.
     */
    public long getMemSizeUsed() {
      return currentSize;
    }


   /**
    * The live store, which a later add or edit may replace.
    */
   public IDataSet getData() {
      return data;
   }


}
