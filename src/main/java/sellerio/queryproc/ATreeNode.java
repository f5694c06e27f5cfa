package sellerio.queryproc;

import java.util.Enumeration;

import sellerio.util.IResultSet;

/**
 * A node of the grouping tree built by QueryProc. Each level groups the rows on one column: a node
 * holds the rows whose value (its key) in that column is the same. A leaf node aggregates its rows.
 */
public abstract class ATreeNode {
	/**
	 * The factories are static and shared by every tree. The aggregator factory must be set before
	 * any leaf gets its first row.
	 */
	private static ITreeNodeFactory nodeFactory;
	private static IAggregatorFactory aggrFactory;

	TreeLevelInfo info;
	ICollationKey key;
	boolean drawNullColumn;
	String nullHandleName;
	Aggregator[] aggregators;

	public ATreeNode(TreeLevelInfo info, ICollationKey key, boolean drawNullColumn, String nullHandleName) {
		this.info = info;
		this.key = key;
		this.drawNullColumn = drawNullColumn;
		this.nullHandleName = nullHandleName;
	}

	public static void setNodeFactory(ITreeNodeFactory factory) {
		nodeFactory = factory;
	}

	public static ITreeNodeFactory getNodeFactory() {
		return nodeFactory;
	}

	public static void setAggrFactory(IAggregatorFactory factory) {
		aggrFactory = factory;
	}

	public static IAggregatorFactory getAggrFactory() {
		return aggrFactory;
	}

	public TreeLevelInfo getInfo() {
		return info;
	}

	public ICollationKey getKey() {
		return key;
	}

	/** @return the value the rows of this node share */
	public Object getId() {
		// The key must not be null here.
		return key.getSourceObject();
	}

	/**
	 * Adds the current row of rs: a leaf aggregates it, any other node hands it to the child for
	 * its value in the child column. A value that the rounding function leaves out, or a null
	 * value when null columns are not drawn, leaves the row out.
	 */
	public void addRow(IResultSet rs) throws Exception {
		if (info.isLeaf()) {
			// The aggregators are made on the first row only, so a leaf that no row reached has
			// none and returns null results.
			if (aggregators == null) {
				aggregators = new Aggregator[info.getAggregateCount()];
				for (int i = 0; i < aggregators.length; i++)
					aggregators[i] = aggrFactory.createAggregator(info.getAggregateOp(i),
							info.getColType(info.getAggregateCol(i)));
			}
			for (int i = 0; i < aggregators.length; i++)
				aggregators[i].add(rs.getObject(info.getAggregateCol(i)));
			return;
		}
		TreeLevelInfo childInfo = info.getChildInfo();
		Object childId = rs.getObject(childInfo.getIdCol());
		if (childId == null) {
			if (!drawNullColumn)
				return;
			// All rows with a null value share one group named nullHandleName; rounding is applied
			// only to non-null values.
			childId = nullHandleName;
		} else if (childInfo.getRoundingFunc() != null) {
			// Rounding merges values: all values of one interval go to the same child.
			childId = childInfo.getRoundingFunc().roundOff(childId);
			if (childId == null)
				return;
		}
		ATreeNode child = getChild(childId);
		// A null child means the level is full, and the row is dropped without an error.
		if (child != null)
			child.addRow(rs);
	}

	/**
	 * @return the result of aggregate index of this leaf, or null when no row reached it
	 */
	public Object getAggregateResult(int index) {
		if (aggregators == null)
			return null;
		return aggregators[index].getResult();
	}

	public abstract int getChildCount();

	/** @return the number of nodes below this one */
	public abstract int getSubTreeCount();

	/** @return the child for childId, created when missing, or null when the level is full */
	protected abstract ATreeNode getChild(Object childId) throws Exception;

	/** @return the children in the order of their keys */
	public abstract Enumeration sortedChildren();

	public abstract ATreeNode getSmallestChild();

	public abstract ATreeNode getLargestChild();
}
