package sellerio.common.util.internal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.jupiter.api.Test;

/** An XML query stored by an older version, read back as a chart or report loads it. */
class XMLFileQueryInfoTest {

	@Test
	void aVersionFiveQueryHoldingItsXmlAndNoDtdNameIsRead() throws Exception {
		// The writes must follow the field order the reader expects. One extra or missing write
		// shifts every later field.
		byte[] xml = "<root><item>x</item></root>".getBytes("UTF-8");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(5); // version 5: no chart version, a DTD name that may be null
		out.writeInt(2); // XML field version
		out.writeBoolean(false); // the XML itself, not a file name
		out.writeInt(xml.length);
		out.write(xml);
		// This is the condition, an empty string that getCondition returns unchanged.
		IOUtil.writeStr(out, "");
		out.writeInt(0);
		out.writeInt(0);
		out.writeBoolean(false); // no parameters
		// The null is written through writeStr, so for this version the reader must accept that
		// form of null.
		IOUtil.writeStr(out, null); // no DTD name
		out.writeBoolean(false);

		XMLFileQueryInfo info = XMLFileQueryInfo.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertArrayEquals(xml, info.getData());
		assertEquals("", info.getCondition());
	}
}
