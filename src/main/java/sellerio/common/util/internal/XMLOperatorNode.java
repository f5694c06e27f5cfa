/*
 * A tree node that evaluates to true or false by combining exactly two child nodes with AND or OR.
 * Evaluation short-circuits: the second child is not run when the first already decides the
 * result. Each child must be a condition node or another operator node, so operators nest into a
 * tree. Any error during evaluation is printed and the result is false.
 */
package sellerio.common.util.internal;

public class XMLOperatorNode extends XMLDefaultTreeNode {

	public static final int AND = 0;
	public static final int OR = 1;

	/**
	 * Defaults to 0, which is AND, when the name-only constructor is used; values other than AND
	 * and OR make execute return false.
	 */
	int op ;
	public XMLOperatorNode(String name) {
		super(name);
	}

	public XMLOperatorNode(String name, int op) {
		super(name);
		this.op = op;
	}

        /**
         * The name is held as the node's user object, which setName writes.
         */
        public String getName()
	{  return (String)getUserObject();
	}

	public void setName (String name) {
		setUserObject(name);
	}

	public int getOp() {
		return op;
	}

	public void setOp(int opType) {
		op = opType;
	}

	public boolean execute() {
		try {
			// Throws unless there are exactly two children; the exception is printed and treated
			// as false.
			isExecutable();
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		XMLDefaultTreeNode node1 = getChildAt(0);
		XMLDefaultTreeNode node2 = getChildAt(1);
		try {
			if (op == AND)
				return executeAndOperator(node1,node2);
			else if (op == OR)
				return executeOrOperator(node1, node2);
			else
				return false;
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean isExecutable() throws Exception {
		int childCt = getChildCount();
		if (childCt != 2) {
			throw new Exception("Operator has to have 2 children");
		}
		return true;
	}

	private boolean executeAndOperator(XMLDefaultTreeNode node1, XMLDefaultTreeNode node2) throws Exception {
		boolean b1 = executeNode(node1);
		if (!b1) {
			return false;
		}
		boolean b2 = executeNode(node2);
		if (!b2)
			return false;
		return true;
	}

	private boolean executeOrOperator(XMLDefaultTreeNode node1, XMLDefaultTreeNode node2) throws Exception {
		boolean b1 = executeNode(node1);
		if (b1)
			return true;
		boolean b2 = executeNode(node2);
		if (b2)
			return true;
		return false;
	}

	private boolean executeNode(XMLDefaultTreeNode node) throws Exception {
		if (node instanceof XMLConditionNode)
			return ((XMLConditionNode)node).execute();
		else if (node instanceof XMLOperatorNode) {
			return ((XMLOperatorNode)node).execute();
		}
		else {
			throw new Exception("ERROR in PROCESSING THE QUERY");
		} 
	}


	/**
	 * Asks each child in order and returns the first non-null result, so the search descends
	 * through nested operators; returns null if no child has the field.
	 */
	public XMLFieldInfo getField(String paramName) {
		for (int i=0;i<getChildCount();i++) {
			XMLDefaultTreeNode child = getChildAt(i);
			XMLFieldInfo field = child.getField(paramName);
			if (field != null)
				return field;
		}
		return null;
	}	

}
