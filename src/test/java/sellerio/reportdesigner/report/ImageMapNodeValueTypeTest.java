/*
 * Writes an image-map node with drill-down values to a data stream and reads it back, checking
 * that each value keeps both its Java type and its exact value.
 */
package sellerio.reportdesigner.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Drill-down values of an image map node written to a page file and read back.
 */
class ImageMapNodeValueTypeTest {

	@Test
	void numbersKeepTheirTypeAndValue() throws Exception {
		// 9007199254740993 is 2^53+1, which a double cannot hold exactly, so passing it through a
		// double would change it. The Integer 5 must stay an Integer, since List equality compares
		// Integer and Long as unequal.
		Object[] values = { 5, 9007199254740993L };
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ImageMapNode(new Rectangle(1, 2, 3, 4), null, null, "d.rpt", "node", values, 0, "m.rpt")
				.write(new DataOutputStream(bytes), false, null);
		ImageMapNode read = ImageMapNode.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(Arrays.asList(values), Arrays.asList(read.getParameters()));
	}
}
