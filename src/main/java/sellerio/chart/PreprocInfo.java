/*
 * Holds the settings for preprocessing chart data (selection column and bounds, group columns,
 * aggregate columns and operators, linear output, and rounding interval) and serializes them to
 * and from a binary stream. The writeAsStream and readAsStream pairs must match, since the reader
 * relies purely on field order and on the fixed array lengths set by a constructor before reading.
 * The boolean-flagged overloads append or consume four extra unit and interval ints after the
 * basic layout. Getters return the group, aggregate and operator arrays with unset -1 slots
 * removed.
 */
package sellerio.chart;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.util.internal.DataType;
import sellerio.util.internal.IQueryProcInfo;

/**
 	Preprocessing information for charting module
*/

public class PreprocInfo implements sellerio.util.internal.IQueryProcInfo {
  private static final Logger LOGGER = Logger.getLogger(
      PreprocInfo.class.getName());

	/**
	 * 	Constructor
	 */
	public PreprocInfo( int sqlType) {
		selectColType = sqlType;

		selectColIndex = -1;
		// A value of -1 marks an unused slot; the getters drop these through cutToSize. The
		// lengths 2 and 5 also fix how many ints the stream reader consumes.
		groupColIndex = new int[] { -1, -1 };
		aggrColIndex = new int[] { -1, -1, -1, -1, -1 };
		aggrOp = new int[] { -1, -1, -1, -1, -1 };
		isLinear = false;
		bRounded = false;
		intervalNum = new Double(0.0);
		lUnit = uUnit = unit = -1;
	}

	/**
	 * 	Copy constructor
	 */
	public PreprocInfo(PreprocInfo t) {
		selectColType = t.selectColType;
		selectColIndex = t.selectColIndex;
		// The copy allocates fresh arrays of the same fixed sizes and copies element by element,
		// so the copy can change its slots without touching the source.
		groupColIndex = new int[2];
		for ( int i = 0; i < groupColIndex.length; i++) {
			groupColIndex[i] = t.groupColIndex[i];
		}

		aggrColIndex = new int[5];
		for (int i = 0; i < aggrColIndex.length; i++) {
			aggrColIndex[i] = t.aggrColIndex[i];
		}
		aggrOp = new int[aggrColIndex.length];
		for (int i = 0; i < aggrOp.length; i++) {
			aggrOp[i] = t.aggrOp[i];
		}
		isLinear = t.isLinear;
		bRounded = t.bRounded;
		lBound = t.lBound;
		uBound = t.uBound;
		unit = t.unit;
		intervalNum = t.intervalNum;
    lUnit = t.lUnit;
    lInterval = t.lInterval;
    uUnit =t.uUnit;
    uInterval = t.uInterval;
	}

	/**
	 	Write a PreprocInfo object to a DataOutput object
	 */
	public void writeAsStream(DataOutput dout) throws IOException {
		// Stream layout: type, index, 2 group ints, 5 aggregate ints, 5 operator ints, linear
		// flag, bound type, both bounds, rounded flag, then the optional rounding block.
		dout.writeInt(selectColType);
		dout.writeInt(selectColIndex);
		for (int element : groupColIndex) {
			dout.writeInt(element);
		}

		for (int element : aggrColIndex) {
			dout.writeInt(element);
		}

		for (int element : aggrOp) {
			dout.writeInt(element);
		}

		dout.writeBoolean(isLinear);

		/**
		 	Find the data type of the selection condition
		 	(type 4 when neither bound is set)
		 */
		int type = 4;
		// The lower bound decides the type when present. Only one type int is written, and the
		// reader decodes both bounds with it.
		if (lBound != null) {
			type = DataType.findType(lBound);
		}
		else if (uBound != null) {
			type = DataType.findType(uBound);
		}

		dout.writeInt(type);
		DataType.write(dout, lBound);
		DataType.write(dout, uBound);

		dout.writeBoolean(bRounded);
		// The unit and interval are written only when rounding is on; readAsStream checks the same
		// flag before reading them.
		if (bRounded) {
			dout.writeInt(unit);
			type = DataType.findType(intervalNum);
			dout.writeInt(type);
			DataType.write(dout, intervalNum);
		}
	}

  /**
   *  Write additional unit and interval information
   */
  public void writeAsStream(DataOutput dout, boolean all) throws IOException {
    // Appends lUnit, lInterval, uUnit and uInterval after the basic layout. A stream written this
    // way must be read with the three-argument readAsStream.
    writeAsStream(dout);
    dout.writeInt(lUnit);
    dout.writeInt(lInterval);
    dout.writeInt(uUnit);
    dout.writeInt(uInterval);
  }
	
	/**
	 	Read a PreprocInfo object from a stream
	 */
	public void readAsStream(DataInput din, int version) throws IOException {
    try {
  		selectColType = din.readInt();
  		selectColIndex = din.readInt();

  		// The existing array lengths decide how many ints are read, so the arrays must be
  		// allocated by a constructor first.
  		for (int i = 0; i < groupColIndex.length; i++) {
  			groupColIndex[i] = din.readInt();
  		}

  		for (int i = 0; i < aggrColIndex.length; i++) {
  			aggrColIndex[i] = din.readInt();
  		}

  		for (int i = 0; i < aggrOp.length; i++) {
  			aggrOp[i] = din.readInt();
  		}

  		isLinear = din.readBoolean();

  		int type = din.readInt();

  		lBound = DataType.read(din, type, version, true);
  		uBound = DataType.read(din, type, version, true);

  		bRounded = din.readBoolean();
  		if (bRounded) {
  			unit = din.readInt();
  			type = din.readInt();
  			intervalNum = (Number) DataType.read(din, type, version, true);
  		}
    } catch ( IOException ioEx) {
      LOGGER.log(Level.FINEST, "Failed to read data from a stream", ioEx);
      throw ioEx;
    } catch ( Exception ex) {
      LOGGER.log(Level.WARNING, "Failed to read data from a stream", ex);
    }
	}

	/**
	 	Read additional unit and interval information
	 */
	public void readAsStream(DataInput din, int version, boolean all) throws IOException {
		readAsStream(din, version);

    lUnit = din.readInt();
    lInterval = din.readInt();
    uUnit = din.readInt();
    uInterval = din.readInt();
	}

	/**
	 * Keeps the non-negative entries in their order, dropping -1 wherever it appears; for example,
	 * [3, -1, 7, -1, -1] gives [3, 7] and [-1, -1] gives an empty array.
	 */
	private int[] cutToSize(int[] array) {
		int j = 0;
		for (int element : array) {
			if (element >= 0) j++;
		}

		int[] x = new int[j];

		j = 0;
		for (int element : array) {
			if (element >= 0) x[j++] = element;
		}

		return x;
	}

	/*
	   Access methods
	*/

	public int getSelectionColType() {
		return selectColType;
	}

	public int getSelectionCol() {
		return selectColIndex;
	}

	public Object getSelectionLBound() {
		return lBound;
	}

	public Object getSelectionUBound() {
		return uBound;
	}

	public boolean isRounded() {
		return bRounded;
	}

	public boolean isLinearOutput() {
		return isLinear;
	}
  
	public Number getRoundingIntervalSize() {
		return intervalNum;
	}
	
	public int getRoundingIntervalUnit() {
		return unit;
	}
	
	public int[] getGroupCols() {
		return cutToSize(groupColIndex);
	}
	
	public int[] getAggrCols() {
		return cutToSize(aggrColIndex);
	}
	
	public int[] getAggrOps() {
		return cutToSize(aggrOp);
	}

	public String toString() {
	  StringBuffer sb = new StringBuffer();
	  sb.append("<< PreprocInfo >>\n");
	  sb.append("selectColType\t= ").append(selectColType).append("\n");
	  sb.append("selectColIndex\t= ").append(selectColIndex).append("\n");

	  sb.append("groupColIndex\t= ");
	  for (int element : groupColIndex) {
	  	sb.append(element).append(" ");
	  }
	  sb.append("\n");

	  sb.append("aggrColIndex\t= ");
	  for (int element : aggrColIndex) {
	  	sb.append(element).append(" ");
	  }
	  sb.append("\n");

	  sb.append("aggrOp\t\t= ");
	  for (int element : aggrOp) {
	  	sb.append(element).append(" ");
	  }
	  sb.append("\n");
	  
	  sb.append("isLinear\t= ").append(isLinear).append("\n");
	  sb.append("bRounded\t= ").append(bRounded).append("\n");
	  sb.append("lBound\t\t= ").append(lBound).append("\n");
	  sb.append("uBound\t\t= ").append(uBound).append("\n");
	  sb.append("intervalNum\t= ").append(intervalNum).append("\n");
	  sb.append("unit\t\t= ").append(unit).append("\n");

	  return sb.toString();
	}

	/**
	 	data members
	*/
	public int selectColType;
	public int selectColIndex;
	public int[] groupColIndex;
	public int[] aggrColIndex;
	public int[] aggrOp;
	public boolean isLinear;
	public boolean bRounded;
	public Object lBound, uBound;
	public Number intervalNum;
	public int unit;

  public int lUnit;
  public int lInterval;
  public int uUnit;
  public int uInterval;
}
