package sellerio.reportdesigner.report;

import java.util.Vector;

/**
 * A node of the tree that sorts a table's rows by several columns: the node holds row indexes in
 * the order of one column; its children split them into the runs of equal values of that column,
 * and each child is then sorted by the next column.
 */
public class IndexNode {

	private int[] indexArray;
	private Vector<IndexNode> children;

	public IndexNode(int[] indexArray) {
		this.indexArray = indexArray;
	}

	public int[] getIndexArray() {
		return indexArray;
	}

	public void setIndexArray(int[] indexArray) {
		this.indexArray = indexArray;
	}

	/** The children, or null for a leaf. */
	public Vector<IndexNode> getChildren() {
		return children;
	}

	/**
	 * Splits the node's rows, which are in the order of the given column's values, into one child
	 * for each run of equal values. A node that has children already splits each child instead.
	 *
	 * @param data the values of the column, by row
	 */
	public void generateChildIndexNode(Object[] data) {
		// Called once per sort column: each call adds one level below the current leaves.
		if (children != null) {
			for (IndexNode child : children)
				child.generateChildIndexNode(data);
			return;
		}
		children = new Vector<IndexNode>();
		// An empty node still gets an empty, non-null children vector, so it stops being a leaf.
		if (indexArray == null || indexArray.length == 0)
			return;
		int start = 0;
		// i runs up to the length so that the last run is closed too. For example, indexes [5, 2,
		// 7] with values A, A, B give children [5, 2] and [7].
		for (int i = 1; i <= indexArray.length; i++) {
			if (i == indexArray.length || !sameValue(data[indexArray[i]], data[indexArray[start]])) {
				int[] run = new int[i - start];
				System.arraycopy(indexArray, start, run, 0, run.length);
				children.addElement(new IndexNode(run));
				start = i;
			}
		}
	}

	private static boolean sameValue(Object a, Object b) {
		// Two nulls count as equal, so null values form one run.
		return a == null ? b == null : a.equals(b);
	}
}
