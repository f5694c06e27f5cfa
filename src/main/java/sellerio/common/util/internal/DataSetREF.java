/*
 * Presents a window onto a root data set: the window starts at the root's size when it is created,
 * counts its own elements, and shifts every index by startIndex before passing a call on to the
 * root. Additions go to the root's end. Copies and clones share the same root.
 */
package sellerio.common.util.internal;

public class DataSetREF implements IDataSet {
    private IDataSet dataSetROOT;
    private int startIndex;
    private int count = 0;

    public DataSetREF(IDataSet dataSetROOT) {
        this.dataSetROOT = dataSetROOT;
        // Starts at the root's current end, e.g. at 7 for a root of 7 elements, with no elements
        // of its own.
        startIndex = dataSetROOT.size();
    }

    public DataSetREF(DataSetREF _data) {
      	this.dataSetROOT = _data.dataSetROOT;
      	this.startIndex = _data.startIndex;
      	this.count = _data.count;
    }

    public long getMemSizeUsed() {
        return 0;
    }

    public void addElement(Object obj) {
        dataSetROOT.addElement(obj);
        count++;
    }

    public void insertElementAt(Object obj, int index) {
        dataSetROOT.insertElementAt(obj, index + startIndex);
        count++;
    }

    public void removeElementAt(int index) {
        dataSetROOT.removeElementAt(index + startIndex);
        count--;
    }

    public void removeAllElements() {
            // This removes only the elements inside this view, leaving the rest of the root intact.
            for (int i = count - 1; i >= 0; i--) {
                // Removing from the highest index down keeps the lower indices of the window valid
                // as the root shrinks.
                dataSetROOT.removeElementAt(startIndex + i);
            }
            count = 0;
    }

    public int size() {
        return count;
    }

    public Object elementAt(int i) {
        return dataSetROOT.elementAt(i + startIndex);
    }

    public void setElementAt(Object obj, int index) {
        dataSetROOT.setElementAt(obj, index + startIndex);
    }

    public Object clone() {
        // The constructor takes startIndex from the root's current size, so it is overwritten here
        // to keep the same window.
        DataSetREF newData = new DataSetREF(dataSetROOT);
        newData.startIndex = startIndex;
        newData.count = count;
        return newData;
    }

    public Object cloneStructure() {
        DataSetREF newData = new DataSetREF(dataSetROOT);
        newData.startIndex = startIndex;
        newData.count = count;
        return newData;
    }

    public void cleanup() {
        try {
            finalize();
        } catch (Throwable ex) {
            throw new IllegalArgumentException(IOUtil.getStackTrace(ex));
        }
    }

    protected void finalize() throws Throwable {
        try {
            // Cleaning up a window cleans up the whole shared root, then empties the window.
            dataSetROOT.cleanup();
            count = 0;
            startIndex = 0;
        } finally {
            super.finalize();
        }
    }

    public void releaseDiskBuffer() {
        dataSetROOT.releaseDiskBuffer();
    }

    public boolean isValid() {
        return dataSetROOT.isValid();
    }

    public int getStartIndex() {
        return startIndex;
    }

    public IDataSet getDataSetROOT() {
        return dataSetROOT;
    }

}
