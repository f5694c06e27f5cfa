/*
 * Writes a date parameter holding a default-value formula and a value formula as XML, parses the
 * output, and checks that both formula texts read back unchanged.
 */
package sellerio.common.paramquery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.sql.Types;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;

import sellerio.common.formula.Formula;

/** A query parameter written by its writeXML and read back by readXML. */
class QueryInParamXmlTest {

	@Test
	void dateVariablesReadBack() throws Exception {
		QueryInParam param = new QueryInParam(new int[] { 0 }, "start", "Start", false, null, null, Types.DATE,
				null, null, null);
		// The default formula contains a minus and spaces, and the value formula a "<", which XML
		// has to escape; both must read back character for character.
		param.setDefaultValueVariable(new Formula(null, "FirstOfMonth(CurrentDate) - 1 MONTH"));
		param.setValueVariable(new Formula(null, "CurrentDate < 1"));
		StringWriter out = new StringWriter();
		param.writeXML(out);
		// Parses the UTF-8 bytes of the written text and reads the parameter from the root
		// element.
		QueryInParam read = QueryInParam.readXML(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(out.toString().getBytes("UTF-8"))).getDocumentElement(), 7004);
		assertEquals("FirstOfMonth(CurrentDate) - 1 MONTH", read.getDefaultValueVariable().getText());
		assertEquals("CurrentDate < 1", read.getValueVariable().getText());
	}
}
