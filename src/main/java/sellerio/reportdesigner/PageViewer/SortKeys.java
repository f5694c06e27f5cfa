/*
 * Collects sort keys as pairs of column name and ascending flag, then serializes them to a data
 * stream; in columnar mode only the most recently added key is kept.
 */
package sellerio.reportdesigner.PageViewer;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import sellerio.common.util.internal.IOUtil;

public class SortKeys {
	Vector list;
	boolean isColumnar = false;
	public SortKeys (boolean isColumnar) {
		list = new Vector(); 
		this.isColumnar = isColumnar;
	}
	void addKey(String columnName, boolean isAsc) {
		Pair pair = new Pair(columnName, isAsc);
		// Columnar mode clears earlier keys, so the list holds at most one.
		if (isColumnar && list.size() > 0)
			list.removeAllElements();
		list.addElement(pair);
	}
	boolean isEmpty() {
		return list.size() == 0;
	}
	void reset() {
		list = new Vector();	
	}
	void write(DataOutputStream dout) throws IOException {
		// Format: an int count, then for each key its name via IOUtil.writeString and a boolean
		// ascending flag.
		dout.writeInt(this.list.size());
		for (int i=0;i<list.size();i++) {
			Pair pair = (Pair) list.elementAt(i);
			IOUtil.writeString(dout, pair.columnName);
			dout.writeBoolean(pair.isAsc);
		}
	}
	private class Pair {
		String columnName;
		boolean isAsc;
		public Pair (String columnName, boolean isAsc) {
			this.columnName = columnName;
			this.isAsc = isAsc;
		}
	}
}
