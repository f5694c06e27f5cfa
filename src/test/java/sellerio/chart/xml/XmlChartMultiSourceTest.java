/*
 * Builds an XML chart description in memory with two file data sources, each followed by its own
 * transpose element, then has XMLChart create the chart with the server switch off. The test
 * passes only if creation ends in the licence refusal, thrown as IllegalArgumentException; any
 * other failure, or an exception with another message, fails it.
 */
package sellerio.chart.xml;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import sellerio.common.client.ServerMessage;

/** An XML chart of two data sources, as SaveChartToXML writes it, read by XMLChart. */
class XmlChartMultiSourceTest {

	@Test
	void twoSourcesWithTheirTransposeSettingsAreReadUpToTheLicence() throws Exception {
		String data = new File("samples/sales.dat").getAbsolutePath();
		// The same source element is used twice, matching the count of 2 declared before the
		// sources.
		String source = "<DATASOURCE Type=\"file\">" + data + "</DATASOURCE>";
		String xml = "<EspressChartAttr><DATASOURCECOUNT>2</DATASOURCECOUNT>"
				+ source + "<MULTI_TRANSPOSE transpose=\"false\" transposeColumn=\"\"/>"
				+ source + "<MULTI_TRANSPOSE transpose=\"false\" transposeColumn=\"\"/>"
				+ "<TRANSPOSE transpose=\"false\" transposeColumn=\"\"/>"
				+ "<ChartType type=\"ColChart\" is2DimChart=\"true\"/></EspressChartAttr>";
		XMLChart reader = new XMLChart(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), null);
		boolean useServer = ServerMessage.useServer;
		ServerMessage.useServer = false; // the data files are read here, not through a server
		try {
			IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> reader.createChart());
			assertTrue(e.getMessage().contains("Invalid license key for chart"), e.getMessage());
		} finally {
			ServerMessage.useServer = useServer;
		}
	}
}
