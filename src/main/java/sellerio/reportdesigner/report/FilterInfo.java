/*
 * Holds a filter as parallel arrays, one entry per condition, each giving a datatype code, a
 * comparison code, a column index and a comparison value. It can write the filter to a binary
 * stream and rebuild it from one. readAsStream consumes exactly the layout writeAsStream produces:
 * a count, then for each entry three ints followed by a value encoded by DataType.
 */
package sellerio.reportdesigner.report;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import sellerio.common.util.internal.DataType;

public class FilterInfo
{
	/**
	 * Taken from the datatype array's length; writeAsStream indexes every array up to it, so a
	 * shorter array throws ArrayIndexOutOfBoundsException.
	 */
	int size;

	int dataType[];
	int compareOp[];
	int colIndex[];
	Object value[];

	/**
	 * Keeps the given arrays by reference, so the getters return those same arrays and later
	 * changes to them show through.
	 */
	public FilterInfo(int[] in_dataType, int[] in_compareOp, int[] in_colIndex, Object[] in_value)
	{
		this.size = in_dataType.length;
		this.dataType = in_dataType;
		this.compareOp = in_compareOp;
		this.colIndex = in_colIndex;
		this.value = in_value;
	}

	public int getSize()
	{
		return size;
	}

	public int[] getDataType()
	{
		return dataType;
	}

	public int[] getCompareOp()
	{
		return compareOp;
	}

	public int[] getColIndex()
	{
		return colIndex;
	}

	public Object[] getValue()
	{
		return value;
	}

	public void writeAsStream(DataOutput dout) throws IOException
	{
		int size = this.getSize();
		dout.writeInt(size);
		for(int i=0;i<size;i++)
		{
			dout.writeInt(dataType[i]);
			dout.writeInt(compareOp[i]);
			dout.writeInt(colIndex[i]);

			DataType.write(dout, value[i]);
		}
	}

	public static FilterInfo readAsStream(DataInput din, int version) throws IOException
	{
		int size = din.readInt();
		// A negative count is rejected before any entry is read, while zero yields an empty
		// filter.
		if(size < 0)
		{
			throw new IOException("Invalid filter count: " + size);
		}

		List<Integer> dataTypeList = new ArrayList<Integer>();
		List<Integer> compareOpList = new ArrayList<Integer>();
		List<Integer> colIndexList = new ArrayList<Integer>();
		List<Object> valueList = new ArrayList<Object>();
		for(int i=0;i<size;i++)
		{

			int dtype = din.readInt();
			dataTypeList.add(Integer.valueOf(dtype));
			compareOpList.add(Integer.valueOf(din.readInt()));
			colIndexList.add(Integer.valueOf(din.readInt()));

			// The value decoder is chosen by the datatype code just read and by the caller's
			// stream version.
			valueList.add(DataType.read(din, dtype, version, true));

		}

		int[] in_dataType = toIntArray(dataTypeList);
		int[] in_compareOp = toIntArray(compareOpList);
		int[] in_colIndex = toIntArray(colIndexList);
		Object[] in_value = valueList.toArray(new Object[valueList.size()]);

		return new FilterInfo(in_dataType, in_compareOp, in_colIndex, in_value);

	}

	private static int[] toIntArray(List<Integer> list)
	{
		int[] result = new int[list.size()];
		for(int i=0;i<result.length;i++)
		{
			result[i] = list.get(i).intValue();
		}
		return result;
	}

}
