package sellerio.reportdesigner.report;

import java.util.Vector;

/**
 * Which column break values of a cross-tab table hold data. The tree follows the column break
 * levels of the table's MultiDimData: crossTabColumn[j] is the attribute of the j-th value of the
 * next level. A value that is missing from the data (a null MultiDimData) or whose data is empty is
 * a null column; a fixed-field cross-tab hides the columns of null values.
 */
public class CrossTabColumnAttr {

    public CrossTabColumnAttr[] crossTabColumn;

    private boolean nullColumn;

    /* the leaves in the order of the table's column break columns */
    private Vector<CrossTabColumnAttr> leaves;
    /* the table's columns for each leaf: one per column break value column */
    private int columnsPerLeaf = 1;

    /**
     * Builds the attributes of a cross-tab table's data.
     */
    public CrossTabColumnAttr(MultiDimData mData) {
        // Only the root collects leaves and columnsPerLeaf; child nodes keep leaves null, so
        // isNullColumn(k) on them returns false.
        this(mData, null);
        leaves = new Vector<CrossTabColumnAttr>();
        collectLeaves(leaves);
        if (mData != null && mData.getReport() != null)
            columnsPerLeaf = Math.max(1, mData.getReport().getColumnBreakValueCount());
    }

    /**
     * @param shape a node of the same level that has data, whose children a missing node copies
     */
    private CrossTabColumnAttr(MultiDimData mData, CrossTabColumnAttr shape) {
        MultiDimData[] children = mData != null ? mData.multiData : null;
        if (children != null) {
            crossTabColumn = new CrossTabColumnAttr[children.length];
            // The first child with data; missing children copy its shape, so every value of a
            // level has the same number of leaves.
            CrossTabColumnAttr sibling = null;
            for (int j = 0; j < children.length; j++) {
                if (children[j] != null) {
                    crossTabColumn[j] = new CrossTabColumnAttr(children[j], null);
                    if (sibling == null)
                        sibling = crossTabColumn[j];
                }
            }
            for (int j = 0; j < children.length; j++) {
                if (crossTabColumn[j] == null)
                    crossTabColumn[j] = new CrossTabColumnAttr(null, sibling);
            }
            // A node is null only if all children are; with zero children the loop runs no times
            // and it stays null.
            nullColumn = true;
            for (CrossTabColumnAttr child : crossTabColumn)
                nullColumn &= child.nullColumn;
        } else if (mData == null && shape != null && shape.crossTabColumn != null) {
            crossTabColumn = new CrossTabColumnAttr[shape.crossTabColumn.length];
            for (int j = 0; j < crossTabColumn.length; j++)
                crossTabColumn[j] = new CrossTabColumnAttr(null, shape.crossTabColumn[j]);
            // A copied shape has no data, so it and all its children are null columns.
            nullColumn = true;
        } else {
            nullColumn = mData == null || mData.plotData == null || mData.plotData.isEmpty();
        }
    }

    private void collectLeaves(Vector<CrossTabColumnAttr> list) {
        if (crossTabColumn == null) {
            list.addElement(this);
            return;
        }
        for (CrossTabColumnAttr child : crossTabColumn)
            child.collectLeaves(list);
    }

    /** Whether this column break value holds no data. */
    public boolean isNullColumn() {
        return nullColumn;
    }

    /**
     * Whether the k-th column break column of the table (counted in the table's order) belongs
     * to a value that holds no data.
     */
    public boolean isNullColumn(int k) {
        // With 2 columns per leaf, k=5 gives leaf 2.
        int leaf = k / columnsPerLeaf;
        if (leaves == null || leaf < 0 || leaf >= leaves.size())
            return false;
        return leaves.elementAt(leaf).isNullColumn();
    }
}
