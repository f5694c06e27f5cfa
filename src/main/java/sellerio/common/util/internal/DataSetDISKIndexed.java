/*
 * Stores text or decimal values of any length in a disk-backed data set by writing their bytes
 * back to back and recording the running byte offset after each one in a companion DataSetDISK
 * index, so value i spans offsets index[i] up to index[i+1]. Writes go through the inherited write
 * buffer, and initialWriteBuffer seeds the index with offset 0. Reads map offsets onto blocks of
 * maxBuffer*blockSize bytes and keep one block cached in readBuffer, with its number in
 * currentBlock. Values that cross a block boundary are joined from two blocks, and readObject
 * flushes pending writes before it reads.
 */
package sellerio.common.util.internal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;

public class DataSetDISKIndexed extends DataSetDISK {
    /**
     * Cumulative end offsets: after the initial 0, each write appends one entry.
     */
    private DataSetDISK index;
    private int filePosition = 0; //the latest position in the file
    /**
     * Number of the block held in readBuffer, or -1 when no block is known to be loaded.
     */
    private int currentBlock = -1;

    public DataSetDISKIndexed(String name, int blockSize, int dataType, int maxBuffer) {
        super(name, blockSize, dataType, maxBuffer);
        index = new DataSetDISK("I_"+name, 5, 2, maxBuffer/4);
    }

    public DataSetDISKIndexed(DataSetDISKIndexed _disk, String name) {
        super(_disk, name);
        index = new DataSetDISK(_disk.index, "I_"+name);
    }

    protected void copy(DataSetARRAY dataARRAY) {
        if (!(dataARRAY instanceof DataSetARRAYIndexed))
            throw new IllegalArgumentException("Argument of DataSetDISKIndexed.copy must be DataSetARRAYIndexed");

        super.copy(dataARRAY);

        // Resumes the running offset at the write-buffer pointer left by the inherited copy, so
        // offsets of later writes follow on from the copied bytes.
        filePosition = wBufferPtr;

        DataSetARRAYIndexed dai = (DataSetARRAYIndexed) dataARRAY;
        for (int i = 0; i < dai.index.size(); i++)
            index.addElement(dai.index.elementAt(i));
    }

    protected void initialWriteBuffer() {
        super.initialWriteBuffer();

        filePosition = 0;
        // The starting offset 0 gives value 0 its lower bound.
        index.addElement(new Integer(filePosition));
    }

    protected void releaseWriteBuffer() {
        super.releaseWriteBuffer();
        filePosition = 0;
    }

    protected void releaseReadBuffer() {
        super.releaseReadBuffer();
        currentBlock = -1;
    }

    public void releaseDiskBuffer() {
        index.releaseDiskBuffer();
        super.releaseDiskBuffer();
    }

    /**
     * Returns null once this set or its index is finalized or when either offset for i is missing.
     * A value lying wholly in the cached block is decoded directly, and every other value goes
     * through processData.
     */
    public Object elementAt(int i) {
        if (isFinalized)
            return null;
        if (index == null || index.isFinalized)
            return null;

        Object res;
        try {

            Integer tmp = (Integer)index.elementAt(i);
            if (tmp == null)
                return null;
            int startPosition = tmp.intValue(), endPosition;
            tmp = (Integer)index.elementAt(i + 1);
            if (tmp == null)
                return null;
            endPosition = tmp.intValue();

            //determine if start and end is in the same block
            int startBlockNumber = startPosition/(maxBuffer * blockSize);
            int endBlockNumber = endPosition/(maxBuffer * blockSize);

            if ((startBlockNumber == endBlockNumber) &&
                    (startBlockNumber == currentBlock)) {
                startPosition -= (startBlockNumber * maxBuffer * blockSize);
                endPosition -= (endBlockNumber * maxBuffer * blockSize);

                try {
                    res = readObject(readBuffer, startPosition, endPosition - startPosition);
                } catch (Exception ex) {
                    if (isFinalized)
                        return null;
                    throw new IllegalArgumentException(IOUtil.getStackTrace(ex));
                }
            } else {
                try {
                    // Covers values outside the cached block, including values that span two
                    // blocks.
                    res = processData(1, i, null);
                } catch (Exception ex) {
                    if (isFinalized)
                        return null;
                    throw new IllegalArgumentException(IOUtil.getStackTrace(ex));
                }
            }

            // Only a read of the last element triggers the extra processData call below.
            if (i != size - 1)
                return res;

            try {
                processData(3, -1, null);
            } catch (Exception ex) {
                if (isFinalized)
                    return null;
                throw new IllegalArgumentException(IOUtil.getStackTrace(ex));
            }
        } catch (Exception ex) {
            if ((isFinalized) || (index.isFinalized))
                return null;
            throw new IllegalArgumentException(IOUtil.getStackTrace(ex));
        }

        return res;
    }

    public void removeAllObjects() {
        super.removeAllObjects();
        index.removeAllElements();
    }

    protected void finalize() throws Throwable {
        index.finalize();
        super.finalize();
    }

    protected void reset() {
        super.reset();
        index.reset();
    }

    /**
     * Null and the empty string are each written as one marker byte; any other object is written
     * as the bytes of its toString. In both cases the new end offset goes into the index.
     */
    protected void writeObject(Object obj) throws Exception {
        if(writeBuffer == null)
            initialWriteBuffer();
        if (index == null || index.isFinalized)
            return;

        try {
            if (obj == null) {
                // Flushes first when at most one free byte remains, so a marker byte always fits.
                if (wBufferPtr + 1 >= writeBuffer.length)
                    writeToFile();

                writeBuffer[wBufferPtr] = 0; // marker for null
                wBufferPtr++;
                filePosition++;
                index.addElement(new Integer(filePosition));
                return;
            }

            if (obj.equals("")) {
                if (wBufferPtr + 1 >= writeBuffer.length)
                    writeToFile();

                writeBuffer[wBufferPtr] = 2; // marker for empty string
                wBufferPtr++;
                filePosition++;
                index.addElement(new Integer(filePosition));
                return;
            }

            // Uses the platform default charset, as does the String decoding in readObject.
            byte[] barray = obj.toString().getBytes();
            // Cutting the value to the buffer length keeps the part left after one flush within
            // the buffer.
            if (barray.length > writeBuffer.length) {
                System.err.println("String is too long to fit the buffer, it will be truncated.");
                byte[] newArray = new byte[writeBuffer.length];
                System.arraycopy(barray, 0, newArray, 0, newArray.length);
                barray = newArray;
            }

            filePosition += barray.length;
            index.addElement(new Integer(filePosition));

            // Example: a 100-byte buffer at wBufferPtr 90 and a 25-byte value give splitIndex 10,
            // so 10 bytes fill the buffer, it is written out, and the other 15 follow.
            if (barray.length + wBufferPtr >= writeBuffer.length) {
                int splitIndex = writeBuffer.length - wBufferPtr;
                System.arraycopy(barray, 0, writeBuffer, wBufferPtr, splitIndex);
                wBufferPtr += splitIndex;
                writeToFile();
                System.arraycopy(barray, splitIndex, writeBuffer, wBufferPtr, barray.length - splitIndex);
                wBufferPtr += barray.length - splitIndex;
            } else {
                System.arraycopy(barray, 0, writeBuffer, wBufferPtr, barray.length);
                wBufferPtr += barray.length;
            }
        } catch (Exception ex) {
            if ((isFinalized) || (index.isFinalized))
                return;
            throw new IllegalArgumentException(IOUtil.getStackTrace(ex));
        }
    }

    protected Object readObject(int startIndex) throws Exception {
        // Flushing makes the file hold every byte the index refers to; the cached block is dropped
        // because the file has changed.
        if ((writeBuffer != null) && (wBufferPtr > 0)) {
            writeToFile();
            currentBlock = -1;
        }

        if (isFinalized)
            return null;

        int startPosition = ((Integer)index.elementAt(startIndex)).intValue();
        int endPosition = ((Integer)index.elementAt(startIndex + 1)).intValue();

        //determine if start and end is in the same block
        int startBlockNumber = startPosition/(maxBuffer * blockSize);
        int endBlockNumber = endPosition/(maxBuffer * blockSize);
        // Length is taken before the offsets become block-relative, since afterwards they may
        // refer to different blocks.
        int length = endPosition - startPosition;
        startPosition -= (startBlockNumber * maxBuffer * blockSize);
        endPosition -= (endBlockNumber * maxBuffer * blockSize);

        if (currentBlock != startBlockNumber) {
            readBlock(startBlockNumber);
        }

        if (startBlockNumber == endBlockNumber)
            return readObject(readBuffer, startPosition, length);
        else {
            byte[] barray = new byte[length];

            // Example: with a 100-byte read buffer, a value from 95 to 108 takes 5 bytes from
            // block 0, then 8 from the start of block 1.
            int splitIndex = readBuffer.length - startPosition;
            System.arraycopy(readBuffer, startPosition, barray, 0, splitIndex);
            readBlock(endBlockNumber);
            System.arraycopy(readBuffer, 0, barray, splitIndex, barray.length - splitIndex);
            return readObject(barray, 0, barray.length);
        }
    }

    private void readBlock(int blockNumber) throws IOException {
        int start = blockNumber * maxBuffer * blockSize;

        if (rf == null)
            openIO();

        rf.seek(start);

        if(readBuffer == null)
            initialReadBuffer(maxBuffer);
        rf.read(readBuffer);

        currentBlock = blockNumber;
    }

    /**
     * A single 0 byte decodes as null and a single 2 byte as the empty string, matching
     * writeObject's markers. Other bytes become a String, which is parsed as a BigDecimal when
     * dataType is 13.
     */
    private Object readObject(byte[] data, int offset, int length) throws Exception {
        if ((length == 1) && (data[offset] == 0))
            return null;
        if ((length == 1) && (data[offset] == 2))
            return "";

        if (isFinalized)
            return null;

        bis = new ByteArrayInputStream(data, offset, length);
        byte[] barray = new byte[length];
        bis.read(barray, 0, length);

        String tmpStr = new String(barray);

        if (dataType == 13)
            return new BigDecimal(tmpStr);
        else
            return tmpStr;
    }

    /**
     * Only data types 7 and 13 pass; any other value throws.
     */
    protected void checkDataType() throws IllegalArgumentException {
        if ((dataType == 7) || (dataType == 13))
            return;

        throw new IllegalArgumentException("DataSetDISKIndexed works only with STRING or BIGDECIMAL data type");
    }
}
