/*
 * Appends STRING (7) and BIGDECIMAL (13) values as variable-length bytes packed end to end in the
 * inherited buffer, with an offset list so that element i spans index[i] up to index[i+1]. The
 * base class addElement and processData drive the writeObject defined here. elementAt reads a span
 * back and turns it into a String or a BigDecimal. Null and the empty string each take a single
 * marker byte.
 */
package sellerio.common.util.internal;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.util.Vector;

/*
 Stores variable length STRING and BIGDECIMAL values in the byte[] buffer.
 The index vector holds the start offset of each element in the buffer.
 */
public class DataSetARRAYIndexed extends DataSetARRAY {

	/**
	 * Holds size()+1 boxed offsets: the initial 0 plus the end offset of every element.
	 */
	Vector index;

	public DataSetARRAYIndexed(int blockSize, int dataType, int maxBuffer) {
		super (blockSize, dataType, maxBuffer);
	}

	/**
	 * The starting offset is recorded so the first element's span is known.
	 */
	protected void initialBuffer() {
		super.initialBuffer() ;
		index = new Vector (maxBuffer);
		index.addElement(wBufferPtr) ;
	}

	protected void releaseBuffer() {
		super.releaseBuffer() ;
		index = null;
	}

	// checks if the total bytes of the data fit in the buffer
	public boolean willFit(IDataSet data) {
		// Counts one byte for each null or empty value and the default-charset byte length for the
		// others, returning false as soon as the total reaches the buffer size.
		int dataSize=0;
		for (int i=0; i<data.size(); i++) {
			if (data.elementAt(i) == null || data.elementAt(i).equals("")) 
				dataSize++;
			else 
				dataSize += data.elementAt(i).toString().getBytes().length;
			if ( dataSize >= blockSize*maxBuffer) return false;
		}
		return true;
	}

	/**
	 * Measures the actual value; e.g. with a 100-byte buffer and wBufferPtr at 90, a 9-byte value
	 * fits (99 < 100) but a 10-byte one does not.
	 */
	public boolean willFit(Object obj) {
		if (obj == null || obj.equals("")) 
			return wBufferPtr+1 < blockSize*maxBuffer;
		else 
			return wBufferPtr+obj.toString().getBytes().length < blockSize*maxBuffer;
	}

	public Object elementAt(int i) {
		if (isFinalized) return null;
		if (buffer == null) return null;

		try {
			// Element i ends where element i+1 begins; e.g. offsets 0, 3 and 4 give element 0 as
			// bytes 0 to 2 and element 1 as the single byte 3.
			int startIndex = ((Integer) index.get(i)).intValue();
			int endIndex = ((Integer) index.get(i+1)).intValue();
			return readObject(buffer, startIndex, endIndex -startIndex);
		} catch (Exception ex) {
			if (isFinalized) return null;
			throw new 
			IllegalArgumentException(sellerio.common.util.internal.IOUtil.getStackTrace(
				ex) );
		}
	}

	protected void writeObject(Object obj) throws Exception  {
		if (buffer == null) initialBuffer();
		
		if (!willFit(obj)) 
			throw new Exception("Object " + obj + " will not fit " +
				"in the DataSetARRAY!");

		// Markers take one byte, and data is written without a marker; after each write the new
		// end offset is appended to the index.
		if (obj == null) {
			buffer[wBufferPtr++] = 0;
			index.addElement (wBufferPtr) ;
		} else 
		if (obj.equals("")) {
			buffer[wBufferPtr++] = 2;
			index.addElement (wBufferPtr) ;
		} else {
			// Encoded with the platform default charset, which readObject also uses to decode.
			byte []barray = obj.toString().getBytes();
			System.arraycopy (barray, 0, buffer, wBufferPtr, barray.length);
			wBufferPtr += barray.length;
			index.addElement (wBufferPtr) ;				
		}
	}

	/**
	 * A one-byte span holding 0 or 2 is read as a marker; any other span is decoded as text and
	 * parsed into a BigDecimal when dataType is 13.
	 */
	private Object readObject (byte[] data, int offset, int length) throws Exception  {
		if (length == 1 && data[offset] == 0) 
			return null;
		else 
		if (length == 1 && data[offset] == 2) 
			return "";
		else {
			if (isFinalized) return null;
			bis = new ByteArrayInputStream(data, offset, length);
			byte []barray = new byte[length];
			bis.read (barray,0,length);
			String tmpStr = new String(barray);
			if (dataType == 13)   // BIGDECIMAL
				return new BigDecimal(tmpStr);
			else
				return tmpStr ;
		}
	}

	/**
	 * Accepts only the two variable-length types, the reverse of the base class check.
	 */
	protected void checkDataType()
	throws IllegalArgumentException {  
		if (dataType == 7  || dataType == 13)   // STRING or BIGDECIMAL
			return;
		else 
			throw new IllegalArgumentException ("DataSetARRAYIndexed works only " 
				+ "with STRING or BIGDECIMAL data type"); 
	}
}
