package sellerio.datasourcemanager.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;

import org.junit.jupiter.api.Test;

import sellerio.common.util.internal.DBInfoBasic;

/**
 * The JNDI environment of a data source manager node, read back through DBInfoBasic as the
 * wizards make it from the node, and written again by the database / JNDI dialog's OK.
 */
class JndiEnvironmentKeysTest {

	@Test
	void aJndiNodesFactoryAndUrlReadBackThroughDBInfoBasic() {
		JNDIDataSourceNode node = new JNDIDataSourceNode("Sales");
		node.setJNDIName("jdbc/sales");
		node.setContextFactory("org.example.NamingFactory");
		node.setProviderURL("iiop://naming.example.com:2809");
		// The environment comes only from the node's properties; the second argument is empty.
		DBInfoBasic info = new DBInfoBasic(node.getJNDIName(), "", node.getEnvProperties());
		assertEquals("org.example.NamingFactory", info.getContextFactory());
		assertEquals("iiop://naming.example.com:2809", info.getProviderURL());

		// Everything after this needs a display. On a headless machine it is skipped, while the
		// checks above still run.
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		SimpleDbJndiDialog dialog = new SimpleDbJndiDialog(null, info, null, null);
		// The dialog must give back the environment it was built from.
		assertEquals(node.getEnvProperties(), dialog.getDBInfo().getEnvProperties());
		dialog.dispose();
	}
}
