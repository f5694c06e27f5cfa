package sellerio.datasourcemanager.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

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
		DefaultMutableTreeNode root = assertTimeoutPreemptively(Duration.ofSeconds(10),
				() -> new ReadXMLDataSources(file.toString()).readTree());
		DefaultMutableTreeNode services = ManagerPane.getNode(root, ReadXMLDataSources.SOAPSERVICES);
		assertEquals(2, services.getChildCount());
		assertEquals("Third", ((SOAPDataSourceNode) services.getChildAt(1)).getName());
	}
}
