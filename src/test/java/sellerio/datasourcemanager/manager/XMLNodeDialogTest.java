/*
 * Opens XMLNodeDialog on a Manager whose ManagerPane uses a registry in a temporary directory,
 * with a proxy host that answers false or null. Each test fills fields and clicks buttons found at
 * fixed component indexes of the content pane, so a layout change breaks them. Windows opened
 * during OK, such as the schema tree builder and the delete warning, are found from the test
 * thread by polling Window.getWindows() and then closed or answered. Each test turns useServer
 * off, and one also changes QueryMain.QUERYDIR; finally restores both. Tests are skipped on a
 * headless machine.
 */
package sellerio.datasourcemanager.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.dtd.elements.XSObjectWrapper;
import sellerio.common.util.internal.IDataInterchange;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.datasourcemanager.manager.xmlschema.XMLSchemaTree;
import sellerio.datasourcemanager.manager.xmlschema.XMLSchemaTreeBuilderDialog;
import sellerio.querybuilder.designer.QueryMain;

/**
 * Adding an XML data source whose DTD does not parse cancels the dialog and adds no node; refreshing
 * the schema of an existing node keeps the data types set earlier; an edit cancelled at the delete
 * warning leaves the node as it was. Needs a display.
 */
class XMLNodeDialogTest {

	@Test
	void aDtdThatFailsToParseAddsNoNode(@TempDir Path dir) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		boolean useServer = ServerMessage.useServer;
		ServerMessage.useServer = false;
		Path xml = Files.writeString(dir.resolve("orders.xml"), "<orders/>");
		// The DTD stops after the opening parenthesis, so it cannot parse.
		Path dtd = Files.writeString(dir.resolve("orders.dtd"), "<!ELEMENT orders (");
		IDataInterchange host = (IDataInterchange) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IDataInterchange.class },
				(proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
		Manager manager = new Manager((JDialog) null, host, false, false, false, null);
		XMLNodeDialog[] dialog = new XMLNodeDialog[1];
		try {
			manager.managerPane = new ManagerPane(manager, dir.resolve("registry.xml").toString(), true, null);
			DefaultMutableTreeNode xmlFiles = ManagerPane.getNode(
					(DefaultMutableTreeNode) manager.managerPane.tree.getModel().getRoot(), "XMLFiles");
			SwingUtilities.invokeAndWait(() -> {
				// A null node as the third argument opens the dialog to add a new data source
				// instead of editing one.
				dialog[0] = new XMLNodeDialog(manager, xmlFiles, null);
				// name, XML file and DTD fields, then OK
				Container form = (Container) dialog[0].getContentPane().getComponent(0);
				Component[] fields = ((Container) form.getComponent(1)).getComponents();
				((JTextField) fields[0]).setText("Orders");
				((JTextField) fields[1]).setText(xml.toString());
				((JTextField) fields[2]).setText(dtd.toString());
				((JButton) ((Container) dialog[0].getContentPane().getComponent(1)).getComponent(0)).doClick();
			});
			// The failed parse must leave XMLFiles empty and the dialog unmodified.
			assertEquals(0, xmlFiles.getChildCount());
			assertFalse(dialog[0].isModified());
		} finally {
			ServerMessage.useServer = useServer;
			if (dialog[0] != null)
				SwingUtilities.invokeAndWait(dialog[0]::dispose);
			manager.dispose();
		}
	}

	@Test
	void refreshingTheSchemaKeepsTheDataTypesSetEarlier(@TempDir Path dir) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		boolean useServer = ServerMessage.useServer;
		String queryDir = QueryMain.QUERYDIR;
		ServerMessage.useServer = false;
		// QUERYDIR gets a trailing slash so names appended to it land inside the temporary
		// directory. Its old value is restored in finally.
		QueryMain.QUERYDIR = dir.toString() + "/";
		Path xml = Files.writeString(dir.resolve("orders.xml"), "<orders><qty>5</qty></orders>");
		Path xsd = Files.writeString(dir.resolve("orders.xsd"),
				"<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"><xs:element name=\"orders\">"
						+ "<xs:complexType><xs:sequence><xs:element name=\"qty\" type=\"xs:string\"/>"
						+ "</xs:sequence></xs:complexType></xs:element></xs:schema>");
		// the user has set qty to int (2) in the tree saved for the node
		String xst = dir.resolve("registry_Orders.xst").toString();
		// The tree is built from the XSD, where qty is declared as xs:string. It is then saved
		// with the builder dialog's VERSION, so the refresh starts from a stored type that differs
		// from the schema.
		XMLSchemaTree saved = new XMLSchemaTree(xsd.toString(), xml.toString());
		find((DefaultMutableTreeNode) saved.getModel().getRoot(), "qty").setDataType(2);
		saved.save(xst, XMLSchemaTreeBuilderDialog.VERSION);
		XMLFileNode node = new XMLFileNode("Orders");
		node.setQBFormat(false);
		node.setFile(xml.toString());
		node.setDTD(xsd.toString());
		node.setDTDTreeFileName(xst);

		IDataInterchange host = (IDataInterchange) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IDataInterchange.class },
				(proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
		Manager manager = new Manager((JDialog) null, host, false, false, false, null);
		XMLNodeDialog[] dialog = new XMLNodeDialog[1];
		// closes the schema tree window that OK opens
		Thread closer = new Thread(() -> {
			for (int i = 0; i < 300; i++) {
				for (Window w : Window.getWindows()) {
					if (w instanceof XMLSchemaTreeBuilderDialog && w.isShowing()) {
						SwingUtilities.invokeLater(() -> w.setVisible(false));
						return;
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		try {
			manager.managerPane = new ManagerPane(manager, dir.resolve("registry.xml").toString(), true, null);
			DefaultMutableTreeNode xmlFiles = ManagerPane.getNode(
					(DefaultMutableTreeNode) manager.managerPane.tree.getModel().getRoot(), "XMLFiles");
			// The node is added under XMLFiles before the dialog opens, as it would be for an
			// existing data source.
			xmlFiles.add(node);
			closer.start();
			SwingUtilities.invokeAndWait(() -> {
				dialog[0] = new XMLNodeDialog(manager, xmlFiles, node);
				// tick Refresh Schema, then OK
				Container form = (Container) dialog[0].getContentPane().getComponent(0);
				((JCheckBox) ((Container) form.getComponent(3)).getComponent(2)).setSelected(true);
				((JButton) ((Container) dialog[0].getContentPane().getComponent(1)).getComponent(0)).doClick();
			});
			// join returns once the closer has hidden the window or run out of tries.
			closer.join();
			// The tree is loaded from whatever file name the node records after OK, which need not
			// be xst.
			XMLSchemaTree refreshed = XMLSchemaTree.load(node.getDTDTreeFileName());
			// A refresh that rebuilt types from the schema alone would give qty its xs:string type
			// again. Keeping 2 shows the earlier choice was carried over.
			assertEquals(2, find((DefaultMutableTreeNode) refreshed.getModel().getRoot(), "qty").getDataType());
		} finally {
			ServerMessage.useServer = useServer;
			QueryMain.QUERYDIR = queryDir;
			closer.interrupt();
			if (dialog[0] != null)
				SwingUtilities.invokeAndWait(dialog[0]::dispose);
			manager.dispose();
		}
	}

	@Test
	void answeringNoToTheDeleteWarningLeavesTheNodeUnchanged(@TempDir Path dir) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		boolean useServer = ServerMessage.useServer;
		ServerMessage.useServer = false;
		// One child under the node stands for a saved query, so renaming it makes OK warn before
		// deleting queries.
		XMLFileNode node = new XMLFileNode("Orders");
		node.setFile(Files.writeString(dir.resolve("orders.xml"), "<orders/>").toString());
		node.add(new DefaultMutableTreeNode("query"));
		IDataInterchange host = (IDataInterchange) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IDataInterchange.class },
				(proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
		Manager manager = new Manager((JDialog) null, host, false, false, false, null);
		try {
			manager.managerPane = new ManagerPane(manager, dir.resolve("registry.xml").toString(), true, null);
			DefaultMutableTreeNode xmlFiles = ManagerPane.getNode(
					(DefaultMutableTreeNode) manager.managerPane.tree.getModel().getRoot(), "XMLFiles");
			xmlFiles.add(node);
			// rename to Sales, then OK, which asks before deleting the node's queries
			SwingUtilities.invokeLater(() -> {
				XMLNodeDialog dialog = new XMLNodeDialog(manager, xmlFiles, node);
				Container form = (Container) dialog.getContentPane().getComponent(0);
				((JTextField) ((Container) form.getComponent(1)).getComponent(0)).setText("Sales");
				((JButton) ((Container) dialog.getContentPane().getComponent(1)).getComponent(0)).doClick();
			});
			JButton no = null;
			// Polls up to 100 times, sleeping 100 ms after each scan, for a showing
			// JMessageDialog. In it, it looks for the button whose text is the localized No.
			for (int i = 0; i < 100 && no == null; i++, Thread.sleep(100))
				for (Window w : Window.getWindows())
					if (w instanceof JMessageDialog && w.isShowing())
						no = button((Container) w, LanguageEncoder.getText("No"));
			// If no warning appeared, no is still null and this call fails the test.
			SwingUtilities.invokeAndWait(no::doClick);
			// Lets the rest of OK's handling run before the node is checked.
			SwingUtilities.invokeAndWait(() -> { });
			// Answering No must keep the old name and the query child.
			assertEquals("Orders", node.getName());
			assertEquals(1, node.getChildCount());
		} finally {
			ServerMessage.useServer = useServer;
			manager.dispose();
		}
	}

	/**
	 * Depth-first search returning the first button whose text equals the given text, or null if
	 * none does.
	 */
	private static JButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof JButton && text.equals(((JButton) child).getText()))
				return (JButton) child;
			JButton found = child instanceof Container ? button((Container) child, text) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Depth-first, pre-order search for the first tree node whose user object is an
	 * XSObjectWrapper wrapping an object with the given name. It returns the wrapper, or null if
	 * none matches.
	 */
	private static XSObjectWrapper find(DefaultMutableTreeNode node, String name) {
		if (node.getUserObject() instanceof XSObjectWrapper
				&& name.equals(((XSObjectWrapper) node.getUserObject()).getObject().getName()))
			return (XSObjectWrapper) node.getUserObject();
		for (int i = 0; i < node.getChildCount(); i++) {
			XSObjectWrapper found = find((DefaultMutableTreeNode) node.getChildAt(i), name);
			if (found != null)
				return found;
		}
		return null;
	}
}
