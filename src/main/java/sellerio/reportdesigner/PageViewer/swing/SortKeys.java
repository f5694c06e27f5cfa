/*
 * Collects sort keys, each a column name with an ascending flag, and writes them to a stream. In
 * columnar mode it keeps only the most recently added key.
 */
package sellerio.reportdesigner.PageViewer.swing;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import sellerio.common.util.internal.IOUtil;

public class SortKeys {
    Vector list;
    boolean isColumnar = false;

    public SortKeys(boolean isColumnar) {
        list = new Vector();
        this.isColumnar = isColumnar;
    }

    void addKey(String columnName, boolean isAsc) {
        Pair pair = new Pair(columnName, isAsc);
        //Columnar databases does support only one field, others will be removed
        if (isColumnar && list.size() > 0) {
            // Earlier keys are dropped, so a columnar list holds at most one key.
            list.removeAllElements();
        }
        list.addElement(pair);
    }

    boolean isEmpty() {
        return list.size() == 0;
    }

    void reset() {
        list = new Vector();
    }

    void write(DataOutputStream dout) throws IOException {
        // The stream format is the key count as an int, then for each key the column name written
        // via IOUtil and the ascending flag as a boolean.
        dout.writeInt(list.size());
        for (int i = 0; i < list.size(); i++) {
            Pair pair = (Pair) list.elementAt(i);
            IOUtil.writeString(dout, pair.columnName);
            dout.writeBoolean(pair.isAsc);
        }
    }

    private class Pair {
        String columnName;
        boolean isAsc;

        public Pair(String columnName, boolean isAsc) {
            this.columnName = columnName;
            this.isAsc = isAsc;
        }
    }

}
