/*
 * Keeps a chart's filter conditions as four parallel arrays, where entry i pairs a data type, a
 * comparison operator code, a column index and a comparison value. writeAsStream and readAsStream
 * share one binary layout: a count, then per condition three ints followed by the value encoded
 * through DataType.
 */
package sellerio.chart;

import sellerio.common.util.internal.DataType;

/**
 * Holds the filter conditions applied to the rows of a chart.
 */
public class FilterInfo
{
  int size;
  int[] dataType;
  int[] compareOp;
  int[] colIndex;
  Object[] value;
  public FilterInfo(int[] dataType, int[] compareOp, int[] colIndex,
                    Object[] value)
  {
    // The count comes from dataType alone, and writeAsStream indexes all four arrays up to that
    // count.
    size = dataType.length;
    this.dataType = dataType;
    this.compareOp = compareOp;
    this.colIndex = colIndex;
    this.value = value;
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

  public void writeAsStream(java.io.DataOutput dout) throws java.io.IOException
  {
    int size = getSize();
    dout.writeInt(size);
    for (int i = 0; i < size; i++) {
      dout.writeInt(dataType[i]);
      dout.writeInt(compareOp[i]);
      dout.writeInt(colIndex[i]);
      DataType.write(dout, value[i]);
    }
  }

  public static FilterInfo readAsStream(java.io.DataInput din, int version)
      throws java.io.IOException {
    int size = din.readInt();
    // A negative count is rejected before anything is allocated; zero yields a filter with empty
    // arrays.
    if (size < 0) {
      throw new java.io.IOException("Invalid filter count: " + size);
    }
    java.util.List<Integer> typeList = new java.util.ArrayList<Integer>();
    java.util.List<Integer> opList = new java.util.ArrayList<Integer>();
    java.util.List<Integer> colList = new java.util.ArrayList<Integer>();
    java.util.List<Object> valueList = new java.util.ArrayList<Object>();
    for (int i = 0; i < size; i++) {
      int type = din.readInt();
      typeList.add(type);
      opList.add(din.readInt());
      colList.add(din.readInt());
      // The type int read just before is passed on so DataType.read knows how to decode the value
      // that follows it.
      valueList.add(DataType.read(din, type, version, true));
    }
    int[] dataType = new int[size];
    int[] compareOp = new int[size];
    int[] colIndex = new int[size];
    Object[] value = valueList.toArray(new Object[size]);
    for (int i = 0; i < size; i++) {
      dataType[i] = typeList.get(i);
      compareOp[i] = opList.get(i);
      colIndex[i] = colList.get(i);
    }
    return new FilterInfo(dataType, compareOp, colIndex, value);
  }
}
