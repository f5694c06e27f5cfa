package sellerio.queryproc;

/**
 * Creates the nodes of the grouping tree.
 */
public interface ITreeNodeFactory {
	/**
	 * The factory is set once through ATreeNode.setNodeFactory and serves every tree.
	 */
	public ATreeNode createATreeNode(TreeLevelInfo info, ICollationKey key, boolean drawNullColumn,
			String nullHandleName) throws Exception;
}
