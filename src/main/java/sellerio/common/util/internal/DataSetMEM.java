/*
 * Holds a column of values in a Vector, but while every value so far is null it stores nothing and
 * only counts them in ctData. The first non-null value that is added, inserted or set back-fills
 * the Vector with that many nulls and switches to plain Vector storage. After that, size and
 * elementAt read the Vector.
 */
package sellerio.common.util.internal;

import java.util.Vector;

public class DataSetMEM implements IDataSet {
    private Vector data;
    private boolean isNullColumn = true;
    //also keep current data count
    //in case all are null
    int ctData = 0;

    public DataSetMEM() {
        data = new Vector();
    }

    public DataSetMEM(DataSetMEM _data) {
        if (_data.data != null) {
            data = (Vector) _data.data.clone();
            ctData = _data.ctData;
            isNullColumn = _data.isNullColumn;
        }
    }

    public DataSetMEM(int intialCapacity) {
        data = new Vector(intialCapacity);
    }

    public long getMemSizeUsed() {
        return 0;
    }

    public void addElement(Object obj) {
        // Example: after two nulls ctData is 2 and the Vector is empty, so adding "x" appends
        // null, null, "x" and size becomes 3.
        if ((obj != null) && isNullColumn) {
            for (int i = 0; i < ctData; i++) {
                data.addElement(null);
            }

            data.addElement(obj);
            isNullColumn = false;
        } else if (!isNullColumn)
            data.addElement(obj);
        ctData++;
    }

    public void insertElementAt(Object obj, int index) {
        if ((obj != null) && isNullColumn) {
            for (int i = 0; i < ctData; i++) {
                data.addElement(null);
            }

            data.insertElementAt(obj, index);
            isNullColumn = false;
        } else if (!isNullColumn)
            data.insertElementAt(obj, index);

        ctData++;
    }

    public void removeElementAt(int index) {
        if(!isNullColumn)
            data.removeElementAt(index);
        // ctData keeps counting after the switch, though size then reads the Vector.
        ctData--;
    }

    public void removeAllElements() {
        if (!isNullColumn)
            data.removeAllElements();
        ctData = 0;
    }

    public int size() {
        // A copy made from a set without a Vector has none either and reports size 0.
        if (data == null)
            return 0;
        if (isNullColumn)
            return ctData;
        else
            return data.size();
    }

    public Object elementAt(int i) {
        if (isNullColumn)
            return null;
        else
            return data.elementAt(i);
    }

    public void setElementAt(Object obj, int index) {
        if ((obj != null) && isNullColumn) {
            for (int i = 0; i < ctData; i++) {
                data.addElement(null);
            }

            data.setElementAt(obj, index);
            isNullColumn = false;
        }

        if (!isNullColumn)
            data.setElementAt(obj, index);
    }

    public Object clone() {
        DataSetMEM newData = new DataSetMEM();
        // Vector.clone is shallow: the two sets share element objects but not the list.
        newData.data = (Vector) data.clone();
        newData.isNullColumn = isNullColumn;
        newData.ctData = ctData;
        return newData;
    }

    /**
     * Values are not copied, so a source that is still all null yields an equal-sized null column,
     * while any other source yields an empty one.
     */
    public Object cloneStructure() {
        DataSetMEM newData = new DataSetMEM();
        newData.isNullColumn = isNullColumn;
        newData.ctData = ctData;
        return newData;
    }

    public void cleanup() {
        try {
        	finalize();
        } catch(Throwable ex) {
        	throw new IllegalArgumentException(IOUtil.getStackTrace(ex));
        }
    }

    protected void finalize() throws Throwable {
        super.finalize();
    }

    public void releaseDiskBuffer() {
    }

    public boolean isValid() {
        return true;
    }
}
