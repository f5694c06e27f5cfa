package sellerio.datasourcemanager.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.IDataInterchange;

/**
 * Adding an XML data source whose DTD does not parse cancels the dialog and adds no node. Needs a
 * display.
 */
class XMLNodeDialogTest {

	@Test
	void aDtdThatFailsToParseAddsNoNode(@TempDir Path dir) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		boolean useServer = ServerMessage.useServer;
		ServerMessage.useServer = false;
		Path xml = Files.writeString(dir.resolve("orders.xml"), "<orders/>");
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
				dialog[0] = new XMLNodeDialog(manager, xmlFiles, null);
				// name, XML file and DTD fields, then OK
				Container form = (Container) dialog[0].getContentPane().getComponent(0);
				Component[] fields = ((Container) form.getComponent(1)).getComponents();
				((JTextField) fields[0]).setText("Orders");
				((JTextField) fields[1]).setText(xml.toString());
				((JTextField) fields[2]).setText(dtd.toString());
				((JButton) ((Container) dialog[0].getContentPane().getComponent(1)).getComponent(0)).doClick();
			});
			assertEquals(0, xmlFiles.getChildCount());
			assertFalse(dialog[0].isModified());
		} finally {
			ServerMessage.useServer = useServer;
			if (dialog[0] != null)
				SwingUtilities.invokeAndWait(dialog[0]::dispose);
			manager.dispose();
		}
	}
}
