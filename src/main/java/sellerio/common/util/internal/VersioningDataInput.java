/*
 * Reads a stream in which each value is preceded by a feature version and a type tag, and returns
 * only values that the current product version accepts. The constructor maps the given product
 * version to one of four product kinds. Every read method first calls skipToNextAvailObject, which
 * reads tags and, for chart and report, discards each value whose feature version is newer than
 * the product version until a compatible value comes next. The inner DataInput then reads that
 * value. For scheduler and any other product, the first tag pair is consumed and the value after
 * it is read without skipping.
 */
package sellerio.common.util.internal;

import java.io.DataInput;
import java.io.IOException;

/**
 This class is wrapper or nester of DataInput. It implements DataInput as well.
 The new basic objects which implements DataInput are create by using this
 class. They use versioning DataInput as a inner DataInput. No one should
 use this class directly at the level of basic objects.
*/

public class VersioningDataInput implements DataInput, VersioningDataType {
	/**
	 * Version of this reader; it is compared with each value's feature version to decide whether
	 * the value can be read.
	 */
	short productVersion = 1; 
	/*
	   Inner DataInput
	*/
	DataInput in = null;
	/*
	   Product, which object was created by.
	*/
	short product = -1;
	final short PROD_REPORT    = 0;
	final short PROD_CHART     = 1;
	final short PROD_SCHEDULER = 2;
	public static final short PROD_ERES = 3;
	boolean printStackTrace = true;

	public boolean debug = false;

	/**
	 * Unwraps a nested instance, so tags are read from the raw stream once per value and not by
	 * two layers.
	 */
	public VersioningDataInput(DataInput in, short productVersion) {
		if (in instanceof VersioningDataInput) {
			this.in = ((VersioningDataInput)in).in;
		} else {
			this.in = in;
		}

		this.productVersion = productVersion ;
		// Only these three exact values select chart, report or scheduler; any other value is
		// treated as PROD_ERES.
		if( productVersion == 6612 ) {
			product = PROD_CHART;
		}
		else if( productVersion == 7004 ) {
			product = PROD_REPORT;
		}
		else if( productVersion == 148 ) {
			product = PROD_SCHEDULER;
		}
		else 
			product = PROD_ERES;
	}

	/**
	 * Translates certain chart feature numbers into a version threshold. For example, a value
	 * tagged 4004 is readable only when productVersion is at least 500; numbers not listed are
	 * compared as they are.
	 */
	int getChartFeatureVersion(int featureVersion) {
		switch(featureVersion) {
			case 2002:
			case 4002:
				return 413;
			case 2003:
			case 4003:
				return 414;
			case 4004:
				return 500;
			case 4005:
				return 502;
		}
		return featureVersion;
	}

	int getReportFeatureVersion(int featureVersion) {
		return featureVersion;
	}
	/**
	 * Reads the next tag pair without any skipping and returns the feature version, then the type,
	 * ready to pass to the two-argument reads.
	 */
	public short[] getFeatureVersionAndType() throws IOException {
		short res[] = new short[2];
		res[0] = in.readShort();
		res[1] = in.readShort();
		return res;
	}
	/**
	 * -100 means the value is not known yet and must be read from the stream.
	 */
	void skipToNextAvailObject() throws IOException {
		skipToNextAvailObject((short)-100,(short)-100);
	}
	
	void skipToNextAvailObject(short featureVersion, short type) throws IOException {
		skipToNextAvailObject(featureVersion, type, (short)-100);
	}
	
	/**
	 * When finalFeatureVersion is not -100, it replaces the value's own tag as the chart
	 * threshold. Only the first pass uses the caller's featureVersion and type; later passes read
	 * a new pair. For type 2, three ints follow the tags: total length, offset and len, followed
	 * by len data bytes.
	 */
	void skipToNextAvailObject(short featureVersion, short type, short finalFeatureVersion) throws IOException {
		int byte_len=0, off=0, len=0;
		int count = 0;
		while(true) {
			if(count == 0) {
				if(featureVersion == -100) featureVersion = in.readShort();
				if(type == -100) type = in.readShort();
				// type 2 is an array of bytes
				if(type == 2) {
					byte_len = in.readInt();
					off = in.readInt();
					len = in.readInt();
				}
			} else {
				featureVersion = in.readShort();
				type = in.readShort();
				if(type == 2) {
					byte_len = in.readInt();
					off = in.readInt();
					len = in.readInt();
				}
			}
			// Returning or breaking leaves the stream at the start of the value's data, ready for
			// the caller's read.
			if(product == PROD_CHART) {
				if(finalFeatureVersion == -100) {
					if(productVersion >= getChartFeatureVersion(featureVersion)) return;
				}
				else {
					if(productVersion >= finalFeatureVersion) return;
				}
			} else if(product == PROD_REPORT) {
				if(productVersion >= getReportFeatureVersion(featureVersion)) break;
			} else if(product == PROD_SCHEDULER) {
				break;
			} else {
				// product == PROD_ERES, we do not use feature versioning 
				// for eres for now. We could add here that code later,
				// or way to set up user view object version which we
				// would like to read 
				break;
			}
			// we have to skip all incompatible with current product verison data
			switch(type) {
				case 1:
					in.readByte();
					break;
				case 2:
					// Rejects negative or out-of-range sizes before skipping; for example,
					// byte_len 10, off 4 and len 7 fails because 4 > 10 - 7 = 3.
					if (byte_len < 0 || off < 0 || len < 0 || off > byte_len - len)
						throw new IOException("Invalid byte array length");
					skipFully(len);
					break;
				case 3:
					in.readBoolean();
					break;
				case 4:
					in.readShort();
					break;
				case 5:
					in.readChar();
					break;
				case 6:
					in.readInt();
					break;
				case 7:
					in.readLong();
					break;
				case 8:
					in.readFloat();
					break;
				case 9:
					in.readDouble();
					break;
				case 10:
				case 11:
					// Types 10 and 11 are both skipped as one line. An unknown type skips no data,
					// so the next pass reads the following bytes as tags.
					in.readLine();
					break;
				case 12:
					in.readUTF();
					break;
				default:
			}
			count++;
		}
	}

	/**
	 * Skips through a buffer of at most 8192 bytes, so a large len never allocates a large array;
	 * readFully throws EOFException if the stream ends early.
	 */
	private void skipFully(int len) throws IOException {
		byte buf[] = new byte[Math.min(len, 8192)];
		while (len > 0) {
			int n = Math.min(len, buf.length);
			in.readFully(buf, 0, n);
			len -= n;
		}
	}

	public void readFully(byte[] b) throws IOException {
		skipToNextAvailObject();
		in.readFully(b);
	}

	public void readFully(byte b[], int off, int len) throws IOException {
		skipToNextAvailObject();
		in.readFully(b, off, len);
	}

	public int skipBytes(int n) throws IOException {
		skipToNextAvailObject();
		return in.skipBytes(n);
	}

	public boolean readBoolean() throws IOException {
		skipToNextAvailObject();
		return in.readBoolean();
	}

	/**
	 * The argument acts as the chart threshold, not as the tag; the tag pair is still read from
	 * the stream.
	 */
	public boolean readBoolean(short featureVersion) throws IOException {
		skipToNextAvailObject((short)-100, (short)-100, featureVersion);
		return in.readBoolean();
	}

	public byte readByte() throws IOException {
		skipToNextAvailObject();
		return in.readByte();
	}

	public int readUnsignedByte() throws IOException {
		skipToNextAvailObject();
		return in.readUnsignedByte();
	}

	public short readShort() throws IOException {
		skipToNextAvailObject();
		return in.readShort();
	}

	public int readUnsignedShort() throws IOException {
		skipToNextAvailObject();
		return in.readUnsignedShort();
	}

	public char readChar() throws IOException {
		skipToNextAvailObject();
		return in.readChar();
	}

	public int readInt() throws IOException {
		skipToNextAvailObject();
		return in.readInt();
	}

	/**
	 * For callers that have already read the tag pair, for example with getFeatureVersionAndType;
	 * the stream must then be at the value data or at its type 2 header.
	 */
	public int readInt(short featureVersion, short type) throws IOException {
		skipToNextAvailObject(featureVersion, type);
		return in.readInt();
	}

	public int readInt(short featureVersion) throws IOException {
		skipToNextAvailObject((short) -100, (short) -100, featureVersion);
		return in.readInt();
	}

	public long readLong() throws IOException {
		skipToNextAvailObject();
		return in.readLong();
	}

	public float readFloat() throws IOException {
		skipToNextAvailObject();
		return in.readFloat();
	}

	public double readDouble() throws IOException {
		skipToNextAvailObject();
		return in.readDouble();
	}
	public String readLine() throws IOException {
		skipToNextAvailObject();
		return in.readLine();
	}
	public String readUTF() throws IOException {
		skipToNextAvailObject();
		return in.readUTF();
	}
	public String readUTF(short featureVersion, short type) throws IOException {
		skipToNextAvailObject(featureVersion, type);
		return in.readUTF();
	}

	/**
	 * Passes this wrapper, not the inner stream, to IOUtil.
	 */
	public String readStr() throws IOException {
		return IOUtil.readStr(this);
	}

}
