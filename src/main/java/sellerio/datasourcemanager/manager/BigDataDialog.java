package sellerio.datasourcemanager.manager;

import java.awt.event.ActionEvent;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Sets up a big data source (Hive, Cassandra, MongoDB and the like through their JDBC drivers).
 * It is the database dialog with its own list of drivers, and it adds a BigDataNode.
 */
public class BigDataDialog extends DBDialog {

	/**
	 * BIGDATANAMELIST, BIGDATADRIVERLIST and BIGDATAURLLIST are parallel arrays, as in DBDialog.
	 */
	final static String[] BIGDATANAMELIST = { "Hive", "Cassandra", "MongoDB", "Other" };

	/**
	 * Selecting an entry with an empty driver clears the driver field.
	 */
	final static String[] BIGDATADRIVERLIST = { "org.apache.hive.jdbc.HiveDriver", "", "", "" };

	/**
	 * The angle-bracket parts are placeholders for the user to replace.
	 */
	final static String[] BIGDATAURLLIST = {
			"jdbc:hive2://<HOST>:<PORT>/<DB>",
			"jdbc:cassandra://<HOST>:<PORT>/<KEYSPACE>",
			"jdbc:mongodb://<HOST>:<PORT>/<DB>", "" };

	public BigDataDialog(Manager manager, DefaultMutableTreeNode parent, BigDataNode node) {
		super(manager, parent, node, "Setup Big Data...");
		// Starts on entry 0, Hive, with its URL and driver; setValues(node) then applies the
		// node's settings.
		init("Big Data Information", BIGDATAURLLIST[0], BIGDATADRIVERLIST[0], 0, BIGDATANAMELIST);
		setValues(node);
		setPosition();
	}

	/**
	 * So a node added through this dialog is a BigDataNode, not a plain DatabaseNode.
	 */
	protected DatabaseNode createNode(String nodeName) {
		return new BigDataNode(nodeName);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == driverList) {
			int selIndex = driverList.getSelectedIndex();
			// No selection (-1) or an index past the arrays leaves both fields as they are;
			// checkMultipleDb runs either way.
			if (selIndex >= 0 && selIndex < BIGDATANAMELIST.length) {
				urlText.setText(BIGDATAURLLIST[selIndex]);
				driverText.setText(BIGDATADRIVERLIST[selIndex]);
			}
			checkMultipleDb();
		} else {
			super.actionPerformed(e);
		}
	}
}
