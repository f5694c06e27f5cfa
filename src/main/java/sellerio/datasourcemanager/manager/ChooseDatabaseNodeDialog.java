package sellerio.datasourcemanager.manager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import sellerio.common.util.internal.LanguageEncoder;

/**
 * Lists the database nodes of a data registry and lets the user pick one; its connection
 * settings are then taken over by the caller.
 */
public class ChooseDatabaseNodeDialog extends JDialog implements ActionListener {

	private DefaultMutableTreeNode root;
	private JTree tree;
	private JButton okButton, cancelButton;
	private Class nodeClass;
	/**
	 * Set only when a node is accepted with OK or a double click. Cancel and closing the window
	 * leave it false, so callers check it before reading getSelectedNode.
	 */
	private boolean isModified = false;

	public ChooseDatabaseNodeDialog(JFrame parent, String fileName, IChangeDataRegistryPlus plus)
			throws Exception {
		this(parent, fileName, plus, ReadXMLDataSources.DATABASES, DatabaseNode.class,
				"Select Database");
	}

	/**
	 * Reads the registry and keeps the nodes of the given class found in the folder, leaving out
	 * the nodes hidden for that registry.
	 */
	protected ChooseDatabaseNodeDialog(JFrame parent, String fileName, IChangeDataRegistryPlus plus,
			String folder, Class nodeClass, String title) throws Exception {
		super(parent, LanguageEncoder.getText(title), true);
		this.nodeClass = nodeClass;
		// The registry may be null. The dialog then opens with an empty list.
		DefaultMutableTreeNode registry = new ReadXMLTable().getDataSources(fileName);
		Vector hidden = new Vector();
		if (plus != null && registry != null) {
			Vector paths = plus.getDataRegistryHiddenNodes(fileName);
			for (int i = 0; paths != null && i < paths.size(); i++) {
				// Hidden paths that no longer resolve in the registry are skipped.
				DefaultMutableTreeNode node = ManagerPane.getNode(registry, paths.elementAt(i).toString());
				if (node != null)
					hidden.add(node);
			}
		}

		root = new DefaultMutableTreeNode(folder);
		DefaultMutableTreeNode folderNode = registry == null ? null : ManagerPane.getNode(registry, folder);
		if (folderNode != null) {
			// the children move to the new root, so the list is copied first
			Vector children = new Vector();
			for (int i = 0; i < folderNode.getChildCount(); i++)
				children.add(folderNode.getChildAt(i));
			for (int i = 0; i < children.size(); i++) {
				DefaultMutableTreeNode child = (DefaultMutableTreeNode) children.elementAt(i);
				// DefaultMutableTreeNode does not override equals, so contains matches by
				// identity. This works because the hidden nodes and the children come from the
				// same registry tree.
				if (nodeClass.isInstance(child) && !hidden.contains(child)) {
					// The nodes are listed one level deep, so whatever they hold is dropped from
					// the copy shown here.
					child.removeAllChildren();
					root.add(child);
				}
			}
		}
		init();
	}

	private void init() {
		tree = new JTree(root);
		// The root only groups the nodes. Hiding it makes the nodes top level and keeps the folder
		// name from being picked.
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				// OK is enabled only while a node of the dialog's class is selected.
				okButton.setEnabled(getSelectedNode() != null);
			}
		});
		tree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A double click on such a node accepts it just as OK does.
				if (e.getClickCount() >= 2 && getSelectedNode() != null) {
					isModified = true;
					dispose();
				}
			}
		});
		JScrollPane scrollPane = new JScrollPane(tree);
		scrollPane.setPreferredSize(new Dimension(300, 250));

		okButton = new JButton(LanguageEncoder.getText("OK"));
		okButton.addActionListener(this);
		okButton.setEnabled(false);
		cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
		cancelButton.addActionListener(this);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		JPanel contentPane = (JPanel) getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add("Center", scrollPane);
		contentPane.add("South", buttonPanel);
		pack();
		setLocationRelativeTo(getParent());
	}

	/**
	 * Gets the folder that holds the nodes to choose from
	 */
	public DefaultMutableTreeNode getRoot() {
		return root;
	}

	/**
	 * Gets the chosen node, or null when none of the right kind is selected
	 */
	public DefaultMutableTreeNode getSelectedNode() {
		TreePath path = tree.getSelectionPath();
		if (path == null || !nodeClass.isInstance(path.getLastPathComponent()))
			return null;
		return (DefaultMutableTreeNode) path.getLastPathComponent();
	}

	public boolean isModified() {
		return isModified;
	}

	/**
	 * OK and Cancel both close the dialog. Only OK marks the choice as made.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			isModified = true;
		}
		setVisible(false);
		dispose();
	}
}
