/*
 * Holds appended values as fixed-size blocks in one byte array of blockSize*maxBuffer bytes,
 * allocated on the first write. writeObject encodes each value into a scratch
 * ByteArrayOutputStream and copies it after a marker byte at wBufferPtr, which then advances by
 * blockSize. readObject decodes block i from offset i*blockSize according to dataType. Writes and
 * clears go through a synchronized dispatcher, but reads do not. Once cleanup or finalize has run,
 * adds are ignored and reads return null.
 */
package sellerio.common.util.internal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;

/* 
   In-memory dataset that stores each element as a fixed size block in a
   single byte[]. The first byte of a block marks the content: 0 for null,
   2 for an empty string and 1 for data. Fixed size types are written with a
   DataOutputStream, other types are serialized.
   Elements can only be appended; set, insert and remove are not supported.
  */

public class DataSetARRAY implements IDataSet {
  /**
   * Incremented only after writeObject returns without an exception.
   */
  protected int size = 0;

  /**
   * Bytes per element, including the marker byte.
   */
  protected int blockSize = -1 ;
  protected int dataType = -1;
  /**
   * Row capacity; the buffer holds blockSize*maxBuffer bytes.
   */
  protected int maxBuffer = -1;

  /**
   * Offset of the next block; in this class always a multiple of blockSize.
   */
  protected int wBufferPtr = 0;

  protected byte[] buffer;

  protected ByteArrayOutputStream bos;
  protected DataOutputStream dos;
  protected ObjectOutputStream oos;

  protected ByteArrayInputStream bis;
  protected ObjectInputStream ois;

  /**
   * Set by finalize; exceptions raised after it is set are swallowed by addElement and elementAt.
   */
  protected boolean isFinalized = false;

  // Processing methods
  private int WRITE_OBJECT = 0;
  private int REMOVE_ALL_OBJECTS = 2;
  private int RELEASE_READ_BUFFER = 3;

  /**
   * checkDataType runs first, so a STRING or BIGDECIMAL type fails at construction; the buffer
   * itself waits for the first write.
   */
  public DataSetARRAY(int blockSize, int dataType, int maxBuffer) {
    this.dataType = dataType;
    checkDataType();
    this.blockSize = blockSize;
    this.maxBuffer = maxBuffer;
  }

  // can override this for use in other simmilar classes
  protected void initialBuffer() {
    // Created lazily by writeObject on the first add, and again after a reset.
    buffer = new byte [blockSize*maxBuffer];
    wBufferPtr = 0;
  }

  // can override this for use in other simmilar classes
  protected void releaseBuffer() {
    wBufferPtr = 0;
    buffer = null;
  }
    
  /**
   * A failed write, such as a full buffer, leaves size unchanged and becomes an
   * IllegalArgumentException unless the store was finalized meanwhile.
   */
  public void addElement(Object obj) {
    if (isFinalized) return;

    try {
      processData(WRITE_OBJECT, obj);
      size++;
    } catch (Exception ex) {
      if (isFinalized) return;
      throw new IllegalArgumentException(sellerio.common.util.internal.IOUtil.getStackTrace(ex));
    }
  }

  public int size() {
    return size;
  }

  public long getMemSizeUsed() {
    return 0;
  }

  public Object elementAt(int i) {
    if (isFinalized) return null;
    if (buffer == null) return null;

    try {
      // Block i starts at i*blockSize; e.g. with blockSize 5, element 3 is read from offset 15.
      return readObject(buffer, i*blockSize);
    } catch (Exception ex) {
      if (isFinalized) return null;
      throw new IllegalArgumentException(sellerio.common.util.internal.IOUtil.getStackTrace(ex));
    }
  }

  /**
   * Only prints a message and leaves the data unchanged; DataSet copies the data back into memory
   * before calling any of these edits.
   */
  public void setElementAt(Object obj, int index) {
    System.out.println("DATASETDISK - setElementAt");
  }
    
  public Object clone() {
    return null;
  }

  public Object cloneStructure() {
    return null;
  }

  public void insertElementAt(Object obj, int index) {
    System.out.println("DATASETDISK - insertElementAt");
  }

  public void removeElementAt(int index) {
    System.out.println("DATASETDISK - removeElementAt");
  }

  public void removeAllElements() {
    try {
      processData(REMOVE_ALL_OBJECTS, null);
    } catch (Exception e) {
    }
  }

  /**
   * reset drops the buffer, so the next add allocates a fresh one; isFinalized is left alone.
   */
  public void removeAllObjects() {
    if (size != 0) reset();
  }

  public boolean isValid() {
    return true;
  }

  /**
   * Compares only the other store's element count with the row capacity, so a store holding
   * exactly maxBuffer rows is refused.
   */
  public boolean willFit(IDataSet data) {
    return data.size() < maxBuffer;
  }

  /**
   * The object itself is not examined: writing is allowed while more than one block remains, e.g.
   * blockSize 5 and maxBuffer 4 allow offsets 0, 5 and 10 but refuse 15.
   */
  public boolean willFit(Object obj) {
    return wBufferPtr < blockSize*maxBuffer - blockSize;
  }

  /**
   * Due to high cost of finalizer, explicitly release the system resources
   * when the object is no longer used.
   */
  public void cleanup() {
    // Runs finalize now instead of waiting for the garbage collector; any Throwable becomes an
    // IllegalArgumentException.
    try {
      finalize();
    } catch (Throwable ex) {
      throw new IllegalArgumentException(sellerio.common.util.internal.IOUtil.getStackTrace(ex));
    }
  }

  protected void finalize()
  throws Throwable {
    try {
      // The flag makes repeated calls do nothing, and it is set before the buffer is released.
      if (isFinalized) return;
      isFinalized = true;
      releaseBuffer() ;
    } finally {
      super.finalize();
    }
  }

  public void releaseDiskBuffer() {
  }

  /**
   * Drops the buffer and streams and zeroes size, leaving the store usable.
   */
  private void reset() {
    releaseBuffer();

    bos = null;
    oos = null;
    dos = null;

    bis = null;
    ois = null;

    size = 0;
  }

  /**
   * A value fits only if its encoding is shorter than blockSize; a longer encoding is stored as a
   * null block instead.
   */
  protected void writeObject(Object obj) throws Exception {
    if (buffer == null) initialBuffer();

    if (!willFit(obj)) throw new Exception("Object " + obj + " will not fit " +
        "in the DataSetARRAY!");

    // Null and the empty string are written as a marker only; the rest of the block keeps whatever
    // bytes it already held.
    if (obj == null)
      buffer[wBufferPtr] = 0;
    else if (obj.equals(""))
      buffer[wBufferPtr] = 2;
    else {

      // Fixed-size types go through the shared DataOutputStream, with the date types stored as
      // their getTime milliseconds; anything else is Java-serialized, which requires a
      // Serializable value.
      switch (dataType) {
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
            getDataOutputStream().writeLong(((Date) obj).getTime());
          break;
          case 11:
            getDataOutputStream().writeByte(((Byte) obj).byteValue());
          break;
          case 12:
            getDataOutputStream().writeShort(((Short) obj).shortValue());
          break;
          default:
            if (bos == null) bos = new ByteArrayOutputStream();
            bos.reset();
  
            oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            oos.flush();
            oos.close();

      }
      //END OF SWITCH

      // the first byte of the block holds the marker
      if (bos.size() >= blockSize) {
        // A value too large for its block is marked as null, so elementAt returns null for it
        // while the add still counts.
        System.out.println("EXCEED SIZE LIMIT, size ["+bos.size()+"] max ["+blockSize+"]");
        QbDebug.println(6, "EXCEED SIZE LIMIT - OBJ CLASS = " + obj.getClass().toString() + " VAL = " + obj.toString());
        buffer[wBufferPtr] = 0;  // indicate that obj is bad
      } else {
        // The encoded bytes follow the marker; e.g. an Integer writes the marker and then 4 bytes
        // into a 5-byte block.
        buffer[wBufferPtr] = 1;  // indicate that current position has data
        byte[] data = bos.toByteArray();
        System.arraycopy(data, 0, buffer, wBufferPtr+1, data.length);
      }
    } // END ELSE

    // The pointer always moves by a whole block, whatever was written, which keeps element i at
    // offset i*blockSize.
    wBufferPtr += blockSize;
  }

  // Process I/O request to ensure only one request is processed at a time.
  private synchronized Object processData(int flag, Object obj)
  throws Exception {
    // Synchronized on this store so a write and a clear never overlap; elementAt does not take the
    // lock.
    if (flag == WRITE_OBJECT) {
      writeObject(obj);
      return null;
    } else if (flag == REMOVE_ALL_OBJECTS) {
      removeAllObjects();
      return null;
    } else if (flag == RELEASE_READ_BUFFER) {
      releaseBuffer();
      return null;
    } else {
      return null;
    }
  }

  /**
   * Marker 0 reads as null, whether the value was null or too large, and marker 2 reads as the
   * empty string; any other marker is decoded from the rest of the block according to dataType.
   */
  private Object readObject(byte[] data, int offset) throws Exception {
    if (isFinalized)
      return null;

    if (data[offset] == 0) {
      return null;
    } else if (data[offset] == 2) {
      return "";
    } else {
      // The stream stops at the block end, and each decoder reads only the bytes its type needs,
      // so the unused tail of the block is ignored.
      bis = new ByteArrayInputStream(data, offset+1, blockSize-1);

      DataInputStream dis = new DataInputStream(bis);

      switch (dataType) {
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
          default:
            // Reads back the bytes written by the serializing default branch of writeObject.
            ois = new ObjectInputStream(bis);
            return ois.readObject();
      }
    }
  }


  /**
   * Resets the shared byte stream so bos holds only the current value's encoding, which
   * writeObject then measures and copies; dos is created once and stays bound to bos.
   */
  protected DataOutputStream getDataOutputStream() {
    if (bos == null) bos = new ByteArrayOutputStream();
    bos.reset();

    if (dos == null)
      dos = new DataOutputStream(bos);

    return dos;
  }

  protected void checkDataType()
  throws IllegalArgumentException {  
    // Rejects the two variable-length types; DataSetARRAYIndexed overrides this check to accept
    // only those.
    if (dataType == 7  || dataType == 13)   // STRING or BIGDECIMAL
      throw new IllegalArgumentException ("DataSetARRAYIndexed should be used " 
        + "instead of DataSetARRAY for STRING and BIGDECIMAL data type"); 
  }

}
