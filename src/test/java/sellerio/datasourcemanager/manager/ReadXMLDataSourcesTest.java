/*
 * Reads data source registry XML through ReadXMLDataSources.readTree. The first test writes a
 * registry in which a SOAP service without wsdlUri sits between two that have one. It reads it
 * under a preemptive timeout, so a hang fails the test instead of blocking the run. The second
 * test writes a tree holding ReadXMLTableTest.ejb() with WriteXMLDataSources while useServer is
 * off. It reads the file back and checks that the finder's primitive int return type survives.
 */
package sellerio.datasourcemanager.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sellerio.common.client.ServerMessage;

class ReadXMLDataSourcesTest {

	@TempDir
	Path dir;

	@Test
	void soapServiceWithoutWsdlUriAfterTheFirstDoesNotHangLoading() throws Exception {
		Path file = dir.resolve("sources.xml");
		Files.writeString(file, "<DataSources><SOAPServices>"
				+ "<SOAPService id=\"1\" name=\"First\" wsdlUri=\"http://localhost/a?wsdl\"/>"
				+ "<SOAPService id=\"2\" name=\"Second\"/>"
				+ "<SOAPService id=\"3\" name=\"Third\" wsdlUri=\"http://localhost/c?wsdl\"/>"
				+ "</SOAPServices></DataSources>");
		// assertTimeoutPreemptively runs the read on another thread and abandons it after 10
		// seconds, so a read that never ends fails the test instead of hanging the build.
		DefaultMutableTreeNode root = assertTimeoutPreemptively(Duration.ofSeconds(10),
				() -> new ReadXMLDataSources(file.toString()).readTree());
		DefaultMutableTreeNode services = ManagerPane.getNode(root, ReadXMLDataSources.SOAPSERVICES);
		// Two of the three services are kept, and Third is the second child, so only the service
		// without wsdlUri is left out and reading continues past it.
		assertEquals(2, services.getChildCount());
		assertEquals("Third", ((SOAPDataSourceNode) services.getChildAt(1)).getName());
	}

	@Test
	void ejbMethodReturningAPrimitiveIsReadBack() throws Exception {
		DefaultMutableTreeNode root = ReadXMLTable.getDefaultDataSources();
		ManagerPane.getNode(root, ReadXMLDataSources.EJBS).add(ReadXMLTableTest.ejb());
		String file = dir.resolve("ejb.xml").toString();
		boolean useServer = ServerMessage.useServer;
		// The write runs with useServer off, and the finally block restores the previous value
		// even when the write throws.
		ServerMessage.useServer = false;
		try {
			WriteXMLDataSources.writeDataSources(file, root);
		} finally {
			ServerMessage.useServer = useServer;
		}

		DefaultMutableTreeNode back = new ReadXMLDataSources(file).readTree();
		EJBNode ejb = (EJBNode) ManagerPane.getNode(back, ReadXMLDataSources.EJBS + "/Orders");
		assertEquals(int.class, ejb.getReturnType("findCount"));
	}
}
