package sellerio.datasourcemanager.manager;

import sellerio.common.util.BrowseDirectories;
import sellerio.common.util.internal.IDataInterchangePlus;
import sellerio.querybuilder.designer.QueryMain;

/**
 * Links the query builder to a query node of the Manager.
 */
public class QueryBuilderProcess implements IDataInterchangePlus
{

	public ManagerPane managerPane;
	QueryMain queryMain;
	QueryNode node;
	boolean isNewNode;
	boolean dictionary = false; //whether dictionary-compatible or not

	public QueryBuilderProcess(ManagerPane managerPane, QueryNode node, boolean isNewNode)
	{
		this.managerPane = managerPane;
		this.node = node;
		this.isNewNode = isNewNode;
	}

	void setQueryBuilder(QueryMain queryMain)
	{
		this.queryMain = queryMain;
	}

	/**
	 * Does nothing
	 */
	public void back()
	{
	};

	/**
	 * Goes back to the registry manager, removing the node if it is new
	 */
	public void cancel()
	{
		// A node added just for this session is taken out again so an abandoned new query leaves
		// nothing behind.
		if (isNewNode)
			managerPane.doRemove(node, true, true);
		managerPane.manager.setVisible(true);
		try
		{
			managerPane.closeEditOrAddNode(true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns null
	 */
	public BrowseDirectories getBrowseDirectories()
	{
		return null;
	};

	/**
	 * Copies the builder's current state into the node; queryMain must be set first through
	 * setQueryBuilder.
	 */
	public void save()
	{
		node.setDictionaryCompatible(this.dictionary);
		node.setInSet(queryMain.getInSet());
		node.setSQL(queryMain.getSQL());
		// The raw bytes are cached on the node, so getBytes later returns them without reading a
		// file.
		node.setBytes(queryMain.getQueryFileBytes());
	}

	public void next()
	{
		// Unlike cancel, the node is kept and any error in closing is ignored.
		this.managerPane.manager.setVisible(true);
		try
		{
			this.managerPane.closeEditOrAddNode();
		}
		catch (Exception e)
		{
		}
	}
	/*
	 * Sets whether the query is dictionary-compatible
	 */
	public void setDictionaryCompatible(boolean d)
	{
		dictionary = d;
	}
}
