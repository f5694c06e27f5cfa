/*
 * Holds a query preprocessing description: a selection column with optional lower and upper
 * bounds, up to two group columns, up to five aggregate columns with their operators, and optional
 * rounding of the selection into intervals. Unused slots hold -1, and the IQueryProcInfo getters
 * drop them through cutToSize, so callers see only the filled entries. writeAsStream and
 * readAsStream mirror each other field by field. The overloads taking an extra boolean add the
 * four bound unit and interval ints after the base record, so a stream must be read with the same
 * form it was written with.
 */
package sellerio.reportdesigner.report;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.util.internal.DataType;
import sellerio.util.internal.IQueryProcInfo;

public class PreprocInfo implements IQueryProcInfo {
    private static final Logger LOGGER = Logger.getLogger(PreprocInfo.class.getName());

    // information about the selection column, group columns and aggregate
    // columns
    public int selectColType;

    /**
     * Starts at -1 from the sqlType constructor until a column is assigned.
     */
    public int selectColIndex;

    /**
     * Keep the length at two: the copy constructor copies exactly two entries, and the stream
     * record size depends on the length.
     */
    public int[] groupColIndex;

    /**
     * Five slots, -1 when unused. getAggrCols and getAggrOps compress this array and aggrOp
     * separately, so their results line up only when the filled and empty slots match in both
     * arrays.
     */
    public int[] aggrColIndex;

    public int[] aggrOp;

    public boolean isLinear;

    public boolean bRounded;

    /**
     * Shares a single type tag with uBound in the stream, so both bounds are read back with the
     * same type.
     */
    public Object lBound;

    public Object uBound;

    /**
     * Serialized only when bRounded is true; otherwise readAsStream leaves the previous value in
     * place.
     */
    public Number intervalNum;

    public int unit;

    // units and intervals of the lower and upper bounds
    public int lUnit;

    /**
     * The four bound unit and interval fields are serialized only by the overloads that take the
     * extra boolean.
     */
    public int lInterval;

    public int uUnit;

    public int uInterval;

    /**
     * Sets every index, operator and unit to -1, leaves the bounds null and the interval at zero;
     * lInterval and uInterval stay 0.
     */
    public PreprocInfo(int sqlType) {
	selectColType = sqlType;
	selectColIndex = -1;
	groupColIndex = new int[] { -1, -1 };
	aggrColIndex = new int[] { -1, -1, -1, -1, -1 };
	aggrOp = new int[] { -1, -1, -1, -1, -1 };
	isLinear = false;
	bRounded = false;
	intervalNum = 0.0;
	uUnit = -1;
	lUnit = -1;
	unit = -1;
    }

    /**
     * The arrays are copied into fresh arrays, so edits to the copy do not touch t's arrays, but
     * the bounds and intervalNum are shared references. t must have at least 2 group and 5
     * aggregate entries.
     */
    public PreprocInfo(PreprocInfo t) {
	selectColType = t.selectColType;
	selectColIndex = t.selectColIndex;
	groupColIndex = new int[2];
	for (int i = 0; i < groupColIndex.length; i++) {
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
	uUnit = t.uUnit;
	uInterval = t.uInterval;
    }

    public void writeAsStream(DataOutput dout) throws IOException {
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
	// When both bounds are null the fixed tag 4 is written; otherwise the tag comes from lBound if
	// present, else from uBound.
	int type = 4;
	if (lBound != null) {
	    type = DataType.findType(lBound);
	} else if (uBound != null) {
	    type = DataType.findType(uBound);
	}
	dout.writeInt(type);
	DataType.write(dout, lBound);
	DataType.write(dout, uBound);

	// for rounding
	dout.writeBoolean(bRounded);
	// The unit and the interval's own type tag are written only when rounding is on, matching the
	// flag check in readAsStream.
	if (bRounded) {
	    dout.writeInt(unit);
	    type = DataType.findType(intervalNum);
	    dout.writeInt(type);
	    DataType.write(dout, intervalNum);
	}
    }

    /**
     * The flag is not inspected; every call appends the four bound unit and interval values after
     * the base record.
     */
    public void writeAsStream(DataOutput dout, boolean all) throws IOException {
	writeAsStream(dout);
	dout.writeInt(lUnit);
	dout.writeInt(lInterval);
	dout.writeInt(uUnit);
	dout.writeInt(uInterval);
    }

    /**
     * Array lengths come from this object's current arrays, so they must be 2 and 5 to match what
     * was written. An IOException is logged and rethrown; any other exception is logged and
     * swallowed, leaving the fields read so far in place.
     */
    public void readAsStream(DataInput din, int version) throws IOException {
	try {
	    selectColType = din.readInt();
	    selectColIndex = din.readInt();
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

	    // for rounding
	    bRounded = din.readBoolean();
	    if (bRounded) {
		unit = din.readInt();
		type = din.readInt();
		// A non-Number result raises ClassCastException, which falls into the general catch below.
		intervalNum = (Number) DataType.read(din, type, version, true);
	    }
	} catch (IOException ioEx) {
	    LOGGER.log(Level.FINEST, "PreprocInfo: Cannot read stream", ioEx);
	    throw ioEx;
	} catch (Exception ex) {
	    LOGGER.log(Level.WARNING, "PreprocInfo: Cannot read data as stream", ex);
	}
    }

    /**
     * Exceptions swallowed by the base read do not stop this method from reading the four trailing
     * ints.
     */
    public void readAsStream(DataInput din, int version, boolean all) throws IOException {
	readAsStream(din, version);
	lUnit = din.readInt();
	lInterval = din.readInt();
	uUnit = din.readInt();
	uInterval = din.readInt();
    }

    /**
     * Works in two passes: count the non-negative entries, then copy them in order into an array
     * of exactly that size. For example, {3,-1,7} gives a count of 2 and returns {3,7}; an all -1
     * array returns an empty array.
     */
    int[] cutToSize(int[] array) {
	int j = 0;
	for (int element : array) {
	    if (element >= 0) {
		j++;
	    }
	}
	int[] result = new int[j];
	j = 0;
	for (int element : array) {
	    if (element >= 0) {
		result[j++] = element;
	    }
	}
	return result;
    }

    @Override
    public int getSelectionColType() {
	return selectColType;
    }

    @Override
    public int getSelectionCol() {
	return selectColIndex;
    }

    @Override
    public Object getSelectionLBound() {
	return lBound;
    }

    @Override
    public Object getSelectionUBound() {
	return uBound;
    }

    @Override
    public boolean isRounded() {
	return bRounded;
    }

    @Override
    public boolean isLinearOutput() {
	return isLinear;
    }

    @Override
    public Number getRoundingIntervalSize() {
	return intervalNum;
    }

    @Override
    public int getRoundingIntervalUnit() {
	return unit;
    }

    /**
     * Returns a new compressed array on each call, so callers cannot alter the stored slots
     * through it.
     */
    @Override
    public int[] getGroupCols() {
	return cutToSize(groupColIndex);
    }

    @Override
    public int[] getAggrCols() {
	return cutToSize(aggrColIndex);
    }

    @Override
    public int[] getAggrOps() {
	return cutToSize(aggrOp);
    }

    /**
     * Logs at FINEST, so nothing appears unless that level is enabled for this logger.
     */
    public void print() {
	LOGGER.finest("ColType:" + selectColType);
	LOGGER.finest("ColIndex :" + selectColIndex);
	LOGGER.finest("groupColIndex :");
	for (int element : groupColIndex) {
	    LOGGER.finest(String.valueOf(element));
	}
	LOGGER.finest("aggrColIndex :");

	for (int element : aggrColIndex) {
	    LOGGER.finest(String.valueOf(element));
	}
	LOGGER.finest("aggrOp: ");

	for (int element : aggrOp) {
	    LOGGER.finest(String.valueOf(element));
	}
	LOGGER.finest("IsLinear :" + isLinear);
	LOGGER.finest("IsRounded :" + bRounded);
	LOGGER.finest("Bounds :" + lBound + "," + uBound);
	if (bRounded) {
	    LOGGER.finest("Interval :" + intervalNum + " " + unit);
	}
    }

    /**
     * Prints the raw arrays including the -1 slots; the four bound unit and interval fields are
     * not included.
     */
    @Override
    public String toString() {
	StringBuffer sb = new StringBuffer();

	sb.append("<< PreprocInfo >>\n");
	sb.append("selectColType\t= " + selectColType + "\n");
	sb.append("selectColIndex\t= " + selectColIndex + "\n");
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
}
