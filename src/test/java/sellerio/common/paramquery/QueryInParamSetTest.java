/*
 * Builds a parameter set whose prompt sequence is one level of two parameters. The set is written
 * once as XML and once in binary, each form is read back with its matching reader, and both checks
 * confirm that the second name of the level survives.
 */
package sellerio.common.paramquery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.StringWriter;
import java.sql.Types;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;

/** A prompt sequence with one level that holds two parameters, written and read back. */
class QueryInParamSetTest {

	/**
	 * No query text is given here; a gets index 0 and b index 1 inside the single level.
	 */
	static QueryInParamSet oneLevelOfTwo() {
		QueryInParam a = new QueryInParam(new int[] { 0 }, "a", "A", false, null, null, Types.VARCHAR, null, null,
				null);
		QueryInParam b = new QueryInParam(new int[] { 1 }, "b", "B", false, null, null, Types.VARCHAR, null, null,
				null);
		return new QueryInParamSet(new QueryInParam[] { a, b }, new QueryInParam[][] { { a, b } });
	}

	@Test
	void xmlReadsBackBothNamesOfTheLevel() throws Exception {
		StringWriter out = new StringWriter();
		oneLevelOfTwo().writeXML(out);
		// The written text is encoded as UTF-8 bytes and parsed with the JDK DOM parser; readXML
		// starts from the root element that writeXML produced.
		QueryInParamSet read = QueryInParamSet.readXML(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(out.toString().getBytes("UTF-8"))).getDocumentElement(), 7004);
		assertEquals("b", read.getParameterInPromptSequence()[0][1].getParamName());
	}

	@Test
	void binaryReadsBackBothNamesOfTheLevel() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// DataOutputStream and DataInputStream use the same big-endian layout, so the bytes
		// written can be read back directly.
		oneLevelOfTwo().write(new DataOutputStream(bytes));
		QueryInParamSet read = QueryInParamSet.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())),
				7004);
		assertEquals("b", read.getParameterInPromptSequence()[0][1].getParamName());
	}
}
