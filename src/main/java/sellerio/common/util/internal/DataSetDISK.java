/*
 * Stores values of one data type in a temporary file as fixed rows of blockSize bytes each. The
 * first byte of a row marks null (0), data (1) or empty string (2). Writes fill a buffer of
 * maxBuffer rows, and the buffer is appended to the file when it is full. Reads load a window of
 * up to maxBuffer rows from the requested index and serve later indexes from that window. Buffer
 * bytes are counted in a static total shared by all instances and checked against the configured
 * page buffer limit.
 */
package sellerio.common.util.internal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;

import sellerio.common.client.FileInfo;
import sellerio.common.client.ServerMessage;

public class DataSetDISK implements IDataSet
{
  /**
   * Number of rows written. Row i starts at byte i*blockSize in the file.
   */
  protected int size = 0;
  protected String fileName = "";
  /**
   * Bytes per row including the marker byte, so an encoded value may use at most blockSize-1
   * bytes.
   */
  protected int blockSize = -1;
  protected int dataType = -1;
  /**
   * Rows per write buffer and per read window. initialWriteBuffer may lower it when shared memory
   * is short.
   */
  protected int maxBuffer = -1;
  /**
   * Byte offset of the next free row in writeBuffer. It advances in whole rows.
   */
  protected int wBufferPtr = 0;
  protected byte[] writeBuffer;
  /**
   * Row index of the first row held in readBuffer.
   */
  protected int rBufferStartPt = 0;
  protected byte[] readBuffer = null;
  protected ByteArrayOutputStream bos;
  protected DataOutputStream dos;
  protected ObjectOutputStream oos;
  protected ByteArrayInputStream bis;
  protected ObjectInputStream ois;
  protected boolean isFinalized = false;
  protected static int count = 0;
  /**
   * Buffer bytes currently charged by all instances together. Buffers change it only when
   * totalMaxPageBufferMem is above zero, except for copy.
   */
  protected static int memUsed = 0;
  protected int totalMaxPageBufferMem;

  protected static final int WRITE_OBJECT = 0;
  protected static final int READ_OBJECT = 1;
  protected static final int REMOVE_ALL_OBJECTS = 2;
  protected static final int RELEASE_READ_BUFFER = 3;
  /**
   * Set when a write buffer has been charged to memUsed or adopted by copy, so finalize and
   * releaseDiskBuffer know to release it.
   */
  protected boolean initWriteBuffer = false;
  protected boolean initReadBuffer = false;

  public DataSetDISK(String name, int blockSize, int dataType, int maxBuffer)
  {
    this.dataType = dataType;
    checkDataType();
    this.blockSize = blockSize;
    this.maxBuffer = maxBuffer;
    // The configured page buffer total is multiplied by 1024*1024. A result of zero or less turns
    // off the shared memory limit.
    this.totalMaxPageBufferMem = ServerMessage.getTotalPageBufferSize() * 1024 * 1024;

    // The static counter wraps at 9999 and, together with the name and the current time, keeps
    // file names apart. Any leftover file with the same name is removed first, and errors from
    // that removal are ignored.
    count = (count+1) % 9999;
    fileName = ServerMessage.getTempDirectory() + name + "_" + System.currentTimeMillis() + "_" + count + ".bbc";
    QbDebug.println(6,"Reached Paging Threshold - " + fileName + " will be created shortly");
    // clean it up
    try{
      new DeleteFile(fileName).delete();
    }catch(Exception ex){
    }
  }

  /**
   * The source's pending rows are flushed first so the byte copy of its file includes them. The
   * counter is not advanced here. A failed copy is only printed.
   */
  public DataSetDISK(DataSetDISK _disk,String name){
    size = _disk.size;
    fileName = ServerMessage.getTempDirectory() + name + "_" + System.currentTimeMillis() + "_" + count + ".bbc";
    blockSize = _disk.blockSize;
    dataType = _disk.dataType;
    maxBuffer = _disk.maxBuffer;
    totalMaxPageBufferMem = _disk.totalMaxPageBufferMem;
    // No write buffer is allocated here, so nothing is charged to the shared total.
    try
    {
      if (_disk.writeBuffer != null && _disk.wBufferPtr > 0)
        _disk.writeToFile();
      copyFile(_disk.fileName,fileName);
    }
    catch(Exception ex){
      System.out.println("Fail to copy " + _disk.fileName + " to " + fileName);
    }
  }

  /**
   * Takes over the in-memory set's buffer array and streams by reference, so later writes go into
   * that same array. blockSize*maxBuffer bytes are charged to memUsed. A buffer that is already
   * full is written to the file at once.
   */
  protected void copy(DataSetARRAY dataARRAY)
  {
    // no check is done
    blockSize = dataARRAY.blockSize;
    dataType = dataARRAY.dataType;
    maxBuffer = dataARRAY.maxBuffer;
    size = dataARRAY.size();
    wBufferPtr = dataARRAY.wBufferPtr;
    writeBuffer = dataARRAY.buffer;
    bos = dataARRAY.bos;
    dos = dataARRAY.dos;
    oos = dataARRAY.oos;
    bis = dataARRAY.bis;
    ois = dataARRAY.ois;
    initWriteBuffer = true;
    memUsed += blockSize*maxBuffer;

    // Flushes when the pointer has reached the end of the copied buffer.
    if (wBufferPtr >= writeBuffer.length)
    {
      try
      {
        writeToFile();
      }
      catch(Exception ex)
      {
        ex.printStackTrace();
      }
    }
  }

  protected void initialWriteBuffer(){
      if(this.totalMaxPageBufferMem>0 && writeBuffer == null){
        int tryCount = 0;
        int baseBuffer = this.maxBuffer;
        // Each round restarts from the original maxBuffer and recomputes the free memory, because
        // other instances may have released buffers meanwhile.
        while(tryCount < 15){
           this.maxBuffer = baseBuffer;
           int freeMem = this.totalMaxPageBufferMem - memUsed;

           //if immediate free mem for buffering is less than one third, adjust it accordingly
           if(freeMem < this.totalMaxPageBufferMem/3){
              int newBuffer = this.maxBuffer/2;
              // Example with a 30 MB total, 24 MB used, blockSize 100 and maxBuffer 1000. freeMem
              // is 6291456, which is below a third of the total (10485760). newBuffer is 500 and
              // availBuffer is 6291456/10/100 = 6291, so maxBuffer becomes 500.
              int availBuffer = (int)Math.floor(freeMem/10/(this.blockSize));
              if(newBuffer > availBuffer)
                this.maxBuffer = availBuffer;
              else
                this.maxBuffer = newBuffer;
           }

           // No rows fit, so the method waits two seconds and tries again, up to 15 rounds. If
           // every round fails, a single-row buffer is used.
           if(this.maxBuffer <= 0){
             try{
               QbDebug.println(6,"HIT MAX MEMORY - WAITING FOR MEMORY RELEASE");
               Thread.sleep(2000L);
             }catch(Exception ex){
             }
             tryCount++;
           }else{
              if(tryCount > 0)
               QbDebug.println(6,"MEMORY RELEASED...");
              break;
           }
        }

        // probably no more available memory after waiting
        // The only action is to allocate one and waiting in the remaining phase for limited memory
        if(maxBuffer<=0)
          maxBuffer = 1;

        this.initWriteBuffer = true;
        memUsed += this.blockSize*this.maxBuffer;
      }

      QbDebug.println(6,fileName + " buffering: start");
      // With no memory limit, the buffer is allocated at the current maxBuffer and nothing is
      // charged.
      writeBuffer = new byte[this.blockSize*maxBuffer];
      wBufferPtr = 0;
  }

  protected void releaseWriteBuffer(){
    if(this.totalMaxPageBufferMem>0 && writeBuffer != null){
      memUsed -= this.writeBuffer.length;
      this.initWriteBuffer = false;
    }
    wBufferPtr = 0;
    writeBuffer = null;
  }

  /**
   * Removes the charge for any previous read buffer and charges the new size of rowBuffer rows.
   */
  protected void initialReadBuffer(int rowBuffer){
    if(this.totalMaxPageBufferMem>0){
      if(readBuffer != null)
        memUsed -= this.readBuffer.length;
      memUsed += this.blockSize*rowBuffer;
      this.initReadBuffer = true;
    }

    readBuffer = new byte[this.blockSize*rowBuffer];
  }

  protected void releaseReadBuffer(){
    if(this.totalMaxPageBufferMem>0 && readBuffer != null){
      memUsed -= this.readBuffer.length;
      this.initReadBuffer = false;
    }

    QbDebug.println(6,fileName + " buffering: done");
    readBuffer = null;
    rBufferStartPt = 0;
  }

  /**
   * size grows only after the write succeeds. A failure after finalizing is ignored instead of
   * thrown.
   */
  public void addElement(Object obj){
    if (isFinalized)
      return;
    try
    {
      processData(WRITE_OBJECT, -1, obj);
      size++;
    }
    catch(Exception ex)
    {
      if (isFinalized)
        return;
      throw new IllegalArgumentException(IOUtil.getStackTrace(ex));
    }
  }

  public int size(){
    return size;
  }

  public long getMemSizeUsed(){
    return 0;
  }

  public Object elementAt(int i){
    if (isFinalized)
      return null;
    Object res;
    // A hit needs i to fall within the readBuffer.length/blockSize rows that start at
    // rBufferStartPt. A miss loads a new window that starts at i.
    if (readBuffer != null
          && i >= rBufferStartPt
            && i < (rBufferStartPt + (readBuffer.length/blockSize))
    ){
      // read from the current buffer
      try
      {
        res = readObject(readBuffer,(i-rBufferStartPt) * blockSize);
      }
      catch(Exception ex){
        if (isFinalized)
          return null;
        throw new IllegalArgumentException(IOUtil.getStackTrace(ex));
      }
    }
    else
    {
      // read new buffer
      try
      {
        res = processData(READ_OBJECT, i, null);
      }
      catch(Exception ex)
      {
        if (isFinalized)
          return null;
        throw new IllegalArgumentException(IOUtil.getStackTrace(ex));
      }
    }
    // Reading the last row frees the read buffer, so the next read loads from the file again.
    if(i==size-1){
      try
      {
        processData(RELEASE_READ_BUFFER,-1,null);
      }
      catch(Exception ex)
      {
        if (isFinalized)
          return null;
        throw new IllegalArgumentException(IOUtil.getStackTrace(ex));
      }
     }
     return res;
  }

  public void setElementAt(Object obj,int index)
  {
    System.out.println("DATASETDISK - setElementAt");
  }

  public Object clone()
  {
    return null;
  }

  public Object cloneStructure()
  {
    return null;
  }

  public void insertElementAt(Object obj,int index)
  {
    System.out.println("DATASETDISK - insertElementAt");
  }

  public void removeElementAt(int index)
  {
    System.out.println("DATASETDISK - removeElementAt");
  }

  /**
   * Errors while clearing are swallowed.
   */
  public void removeAllElements(){
    try{
      processData(REMOVE_ALL_OBJECTS, -1, null);
    }catch(Exception ex){}
  }


  public void removeAllObjects(){
    if (size == 0)
      return;

    // delete the current
    delete(fileName);
    // Each clear appends one _R to the file name. A name that already ends with ten _R suffixes
    // goes back to the base name, so the names cycle through eleven forms.
    fileName = renameFile(fileName);

    // reset for it to be used next time
    reset();
  }

  public boolean isValid(){
    try{
      // Any exception while checking the file counts as not valid.
      return (new FileInfo(fileName)).exists();
    }catch(Exception ex){
      return false;
    }
  }

  public void cleanup(){
    try{
      finalize();
    }catch(Throwable ex){
     throw new IllegalArgumentException(IOUtil.getStackTrace(ex));
    }
  }

  protected void finalize() throws Throwable {
    try{
      // isFinalized makes this body run once. Afterwards addElement does nothing, elementAt
      // returns null, and errors raised there are swallowed.
      if (!isFinalized){
        isFinalized = true;

        if(initWriteBuffer)
          releaseWriteBuffer();

        if(initReadBuffer)
          releaseReadBuffer();

        delete(fileName);
      }
    }finally{
      super.finalize();
    }
  }

  /**
   * Writes unflushed rows to the file and frees both buffers. The file and size are kept, so rows
   * can still be read, and a later read allocates a new read buffer.
   */
  public void releaseDiskBuffer(){
    if(initWriteBuffer){
      try{
        if(writeBuffer != null)
          writeLastDataSet();
      }catch(Exception ex){
        ex.printStackTrace();
      }
      releaseWriteBuffer();
    }

    if(initReadBuffer){
      releaseReadBuffer();
    }
  }

  protected RandomAccessFile rf = null;

  private String renameFile(String filename){
    if (filename.endsWith("_R_R_R_R_R_R_R_R_R_R"))
      return filename.substring(0,filename.length() - 20);
    else
      return filename + "_R";
  }

  protected void reset(){
    rf = null;
    releaseWriteBuffer();
    releaseReadBuffer();
    bos = null;
    oos = null;
    bis = null;
    ois = null;
    dos = null;
  }

  protected void delete(String fn){
    try
    {
      // The open file handle is closed before deleting. size is reset to zero, and errors are only
      // printed.
      if (rf != null)
        closeIO();
      (new DeleteFile(fn)).delete();
      QbDebug.println(6,fileName + ": DELETE FILE");
      size = 0;
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }

  private void copyFile(String inputFN, String outputFN) throws IOException {
    QbDebug.println(6,"START COPYING " + inputFN + " to " + outputFN);
    File f1 = new File(inputFN);
    File f2 = new File(outputFN);
    InputStream in = null;
    OutputStream out = null;

    try{
      in = new FileInputStream(f1);
      out = new FileOutputStream(f2);
      byte[] buf = new byte[ 1024 ];
      int len;
        while ((len = in.read(buf)) > 0)
          out.write(buf, 0, len);
    }
    finally
    {
      CloseUtils.close(in);
      CloseUtils.close(out);
    }
    QbDebug.println(6,"DONE COPYING " + inputFN + " to " + outputFN);
  }

  protected void writeLastDataSet() throws IOException{
    if (wBufferPtr > 0)
      writeToFile();
    releaseWriteBuffer();
  }

  /**
   * Encodes the value into the next row of the write buffer, allocating the buffer on first use.
   * Primitive and date types use a DataOutputStream, and all other types use Java serialization.
   */
  protected void writeObject(Object obj) throws Exception{
    // require a write buffer if necessary
    if (writeBuffer == null)
      initialWriteBuffer();

    if (obj == null){
      writeBuffer[wBufferPtr] = 0;
    }
    else
    {
      if (obj.equals(""))
      {
        writeBuffer[wBufferPtr] = 2;
      }
      else
      {
        switch(dataType){
          case 0:
            getDataOutputStream().writeBoolean(((Boolean) obj).booleanValue());
            break;
          case 1:
            getDataOutputStream().writeLong(((Long) obj).longValue());
            break;
          case 2:
            getDataOutputStream().writeInt(((Integer) obj).intValue());
            break;
          case 3:
            getDataOutputStream().writeFloat(((Float) obj).floatValue());
            break;
          case 4:
            getDataOutputStream().writeDouble(((Double) obj).doubleValue());
            break;
          case 8:
          case 9:
          case 10:
            // important : to use .getTime(), not .getTime() / 1000 (losing .SSS)
            getDataOutputStream().writeLong(((Date) obj).getTime());
            break;
         case 11:
            getDataOutputStream().writeByte(((Byte) obj).byteValue());
            break;
         case 12:
            getDataOutputStream().writeShort(((Short) obj).shortValue());
            break;
          default:
            if (bos == null)
              bos = new ByteArrayOutputStream();
            bos.reset();
            oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            oos.flush();
            oos.close();
          break;
         }
         // Values that do not fit in a row after the marker are stored as null rather than failing the write.
         if(bos.size() > blockSize - 1){
            System.out.println("EXCEED SIZE LIMIT, size [" + bos.size() + "] max [" + blockSize + "]");
            QbDebug.println(6,"EXCEED SIZE LIMIT - OBJ CLASS = " + obj.getClass().toString() + " VAL = " + obj.toString());
            writeBuffer[wBufferPtr] = 0;
         }else{
            // no problem
            writeBuffer[wBufferPtr] = 1;
            byte[] data = bos.toByteArray();
            System.arraycopy(data,0,writeBuffer,wBufferPtr + 1,data.length);
         }
       }
     }
     // Advancing by a whole row keeps rows aligned whatever the value's length. A full buffer is
     // appended to the file and refilled from offset zero.
     wBufferPtr+= blockSize;
     if (wBufferPtr >= writeBuffer.length)
       writeToFile();
  }

  protected void writeToFile() throws IOException{
    if (rf == null)
     openIO();
    // Rows always go to the end of the file, so file order matches insertion order even after
    // reads have moved the file pointer.
    rf.seek(rf.length());
    rf.write(writeBuffer,0,wBufferPtr);
    wBufferPtr = 0;
  }

  /**
   * Synchronized so that reads, writes, clears and releases on one instance do not interleave
   * their buffer and file changes.
   */
  protected synchronized Object processData(int flag, int startIndex, Object obj) throws Exception{
    if (flag == READ_OBJECT)
      return readObject(startIndex);
    else if (flag == WRITE_OBJECT){
      writeObject(obj);
      return null;
    }else if (flag == REMOVE_ALL_OBJECTS){
      removeAllObjects();
      return null;
    }else if (flag == RELEASE_READ_BUFFER){
      releaseReadBuffer();
      return null;
    }else
      return null;
  }

  /**
   * Example with size 250, maxBuffer 100 and startIndex 200: endIndex is 250 and 50 rows are read.
   * The window reaches the end, so the file is closed, and the row at startIndex is returned.
   */
  protected Object readObject(int startIndex) throws Exception
  {
    if (isFinalized)
      return null;
    rBufferStartPt = startIndex;
    int endIndex = startIndex + maxBuffer;
    if (endIndex > size)
      endIndex = size;

    // Unflushed rows are written first so the file holds every row that may be read.
    if (writeBuffer != null && wBufferPtr > 0){
      // data still in the write buffer
      writeToFile();
    }

    if (rf == null)
     openIO();
    rf.seek(startIndex*blockSize);

    int bufSize = endIndex - startIndex;
    // The read buffer is reused when the window has the same number of rows. Otherwise it is
    // reallocated and recharged.
    if(this.readBuffer == null || this.readBuffer.length != blockSize*bufSize){
        initialReadBuffer(bufSize);
    }
    rf.read(readBuffer);

    if (endIndex == size)
     closeIO();

    return readObject(readBuffer,0);
  }

  private Object readObject(byte[] data,int offset) throws Exception{
     if (isFinalized)
      return null;

    // Only the marker byte is checked for null and empty-string rows, so any other bytes left in
    // such rows are never read.
    if (data[offset] == 0)
      return null;
    else if (data[offset] == 2)
      return "";
    else
    {
      // Decoding starts just after the marker and stays within this row. Types with no case fall
      // through to Java deserialization.
      bis = new ByteArrayInputStream(data,offset+1,blockSize-1);
      DataInputStream dis = new DataInputStream(bis);
      switch(dataType){
        case 0:
          return Boolean.valueOf(dis.readBoolean());
        case 1:
          return Long.valueOf(dis.readLong());
        case 2:
          return Integer.valueOf(dis.readInt());
        case 3:
          return Float.valueOf(dis.readFloat());
        case 4:
          return Double.valueOf(dis.readDouble());
        case 8:
          return new java.sql.Date(dis.readLong());
        case 9:
          return new Time(dis.readLong());
        case 10:
          return new Timestamp(dis.readLong());
       case 11:
          return Byte.valueOf(dis.readByte());
       case 12:
          return Short.valueOf(dis.readShort());
      }
      ois = new ObjectInputStream(bis);
      return ois.readObject();
    }
  }

  protected void openIO() throws IOException
  {
    rf = new RandomAccessFile(fileName,"rw");
  }

  protected void closeIO() throws IOException
  {
    if (rf != null)
      rf.close();
    rf = null;
  }

  /**
   * One byte stream serves both encodings. Resetting it drops the previous value's bytes, so
   * bos.size() is this value's length.
   */
  private DataOutputStream getDataOutputStream(){
    if(bos == null) bos = new ByteArrayOutputStream();
      bos.reset();
    if(dos == null) dos = new DataOutputStream(bos);
    return dos;
  }

  // string (7) and big decimal (13) columns are not supported here
  protected void checkDataType() throws IllegalArgumentException{
    if((this.dataType == 7) || (this.dataType == 13))
      throw new IllegalArgumentException("DataSetDISKIndexed should be used instead of DataSetDISK for STRING and BIGDECIMAL data type");
  }
}
