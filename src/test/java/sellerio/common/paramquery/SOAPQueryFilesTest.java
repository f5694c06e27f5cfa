/*
 * Writes a SOAP query info whose every attribute contains "&", quotes or "<" inside a DATASOURCE
 * wrapper, parses the result with the DOM parser, and checks that every string reads back
 * unchanged. The round trip succeeds only if the writer escapes those characters in attribute
 * values and the reader unescapes them.
 */
package sellerio.common.paramquery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.sql.Types;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import sellerio.common.util.internal.XMLFieldInfo;

/** A SOAP query with "&", quotes and "<" in its attributes is written to XML and read back. */
class SOAPQueryFilesTest {

	@Test
	void soapQueryWithMarkupCharactersReadsBack() throws Exception {
		String wsdl = "http://localhost/svc?wsdl&version=2";
		// The arguments read back below as name, prompt, default and value, in that order after
		// the SQL type.
		SOAPParam param = new SOAPParam("a&b", Types.VARCHAR, "Say \"<hi>\"", "AT&T", "x<y", false);
		SOAPQueryFileInfo info = new SOAPQueryFileInfo(wsdl, new QName("urn:a&b", "S\"1"), "P&1", "Op<1>",
				new XMLFieldInfo[] { new XMLFieldInfo(new String[] { "r", "v" }) }, new SOAPParam[] { param });
		StringWriter out = new StringWriter();
		// The wrapper gives the written output a single root element, which is what
		// readSOAPQueryFileInfoXML is passed.
		out.write("<DATASOURCE>");
		info.writeXML(out);
		out.write("</DATASOURCE>");
		Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(out.toString().getBytes("UTF-8"))).getDocumentElement();
		SOAPQueryFileInfo read = SOAPQueryFileInfo.readSOAPQueryFileInfoXML(e);
		assertEquals(wsdl, read.getWsdlUri());
		// QName equality compares namespace URI and local part, so both must survive the escaping.
		assertEquals(new QName("urn:a&b", "S\"1"), read.getServiceName());
		assertEquals("P&1", read.getPortName());
		assertEquals("Op<1>", read.getOperationName());
		SOAPParam p = read.getSOAPInParam()[0];
		assertEquals("a&b", p.getParamName());
		assertEquals("Say \"<hi>\"", p.getPromptName());
		assertEquals("AT&T", p.getDefaultValue());
		assertEquals("x<y", p.getValue());
	}
}
