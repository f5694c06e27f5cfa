/*
 * Context menu for one node of the ManagerPane tree. addMenu rebuilds the menu for a node, adding
 * Edit, Add and Remove only where the pane enables them, and remembers that node. actionPerformed
 * sends the chosen command to the pane's doEdit, doAdd or doRemove for the remembered node.
 * addMenu must run before the menu is shown.
 */
package sellerio.datasourcemanager.manager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

import sellerio.common.util.internal.LanguageEncoder;

class PopupMenuForTree extends JPopupMenu implements ActionListener
{
	private boolean isReady = false;
	private ManagerPane mgrPane;
	private DefaultMutableTreeNode node;

	public PopupMenuForTree(ManagerPane mgrPane)
	{
		this.mgrPane = mgrPane;
	}

	public void addMenu(DefaultMutableTreeNode node)
	{
		// While the items and the node are being replaced, isReady is false, so any action that
		// arrives is ignored.
		isReady = false;
		removeAll();
		this.node = node;
		if (mgrPane.isEditEnabled(node))
			add(this.newMenuItem(LanguageEncoder.getText("Edit"), "Edit"));
		if (mgrPane.isAddEnabled(node))
			add(this.newMenuItem(LanguageEncoder.getText("Add"), "Add"));
		if (mgrPane.isRemoveEnabled(node))
			add(this.newMenuItem(LanguageEncoder.getText("Remove"), "Remove"));
		isReady = true;
	}

	private JMenuItem newMenuItem(String s, String cmd)
	{
		JMenuItem m = new JMenuItem(s);
		// The action command is a fixed English key, separate from the translated label, so
		// dispatch works in every language.
		m.setActionCommand(cmd);
		m.addActionListener(this);
		return m;
	}

	public void actionPerformed(ActionEvent e)
	{

		if (!isReady)
			return;

		String cmd = e.getActionCommand();

		if (cmd.equals("Edit"))
		{
			mgrPane.doEdit(node);
		}
		else if (cmd.equals("Add"))
		{
			mgrPane.doAdd(node);
		}
		else if (cmd.equals("Remove"))
		{
			mgrPane.doRemove(node);
		}
		else
		{
			System.out.println("Action = " + cmd);
		}
	}
}
