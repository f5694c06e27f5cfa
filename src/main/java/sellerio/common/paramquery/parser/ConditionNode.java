package sellerio.common.paramquery.parser;

import java.util.Vector;

/* This class represents a condition node to construct a condition tree. */
public class ConditionNode extends Vector
{
	//The logical operator AND.
	public static final int AND = 1;
	//The logical operator OR
	public static final int OR = 2;

	//The operator of this node.
	private int operator = AND;
	//The condition of this node.
	private String condition = "";

	/**
	* Returns true if this node is a leaf node i.e. one without any children.
	* @return Whether this is a leaf node.
	*/
	public boolean isLeaf()
	{
		// A node with children ignores its own condition string, both here and in isValid and
		// toString.
		return (this.size() == 0);
	}

	/**
	* Sets the logical operator.
	* @param op AND/OR.
	*/
	public void setOperator(int op)
	{
		// Any other value is silently ignored, so the operator stays AND (1) by default.
		if (op == ConditionNode.AND || op == ConditionNode.OR)
		{
			this.operator = op;
		}
	}

	/**
	* Returns the operator.
	* @return the operator.
	*/
	public int getOperator()
	{
		return this.operator;
	}

	/**
	* Sets the condition.
	* @param cond The condition.
	*/
	public void setCondition(String cond)
	{
		// Null is stored as an empty string, so callers can always call trim() on the condition.
		if (cond == null)
		{
			this.condition = "";
		}
		else
		{
			this.condition = cond;
		}
	}

	/**
	* Returns the condition.
	* @return the condition.
	*/
	public String getCondition()
	{
		return this.condition;
	}

	/**
	* Returns whether the condition represented by a condition node and its
	* sub nodes is valid.
	* @return Whether the tree is valid.
	*/
	public boolean isValid()
	{
		if (this.size() == 0)
		{
			// An empty leaf is invalid, but a parent is valid even if its own condition is blank,
			// as long as every child is valid.
			if (this.condition.trim().equals(""))
			{
				return false;
			}
		}
		else
		{
			for (int i=0; i<this.size(); i++)
			{
				ConditionNode node = (ConditionNode)this.elementAt(i);
				if (!node.isValid())
				{
					return false;
				}
			}
		}
		return true;
	}

	/**
	* Returns the String representation of this node.
	* @return The String representation of this node.
	*/
	public String toString()
	{
		if (this.isLeaf())
		{
			return this.condition;
		}

		String ret = "";
		for (int i=0; i<this.size(); i++)
		{
			ConditionNode node = (ConditionNode)this.elementAt(i);
			if (i != 0)
			{
				// The operator of each child joins it to the previous sibling, so the first
				// child's operator is never printed.
				if (node.getOperator() == ConditionNode.AND)
				{
					ret += " AND ";
				}
				else
				{
					ret += " OR ";
				}
			}
			if (node.isLeaf())
			{
				ret += node;
			}
			else
			{
				ret += "(" + node + ")";
			}
		}
		return ret;
	}
}
