package sellerio.chart;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** The HTML image map of a chart: an area with a hint and no link shows only the hint. */
class ImageMapTest {

	@Test
	void areaWithAnEmptyLinkGetsNoHref() throws Exception {
		// an empty link as it is read back from a saved chart
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		// The link takes the writeUTF and readUTF path that a saved chart's link takes.
		new DataOutputStream(saved).writeUTF("");
		String link = new DataInputStream(new ByteArrayInputStream(saved.toByteArray())).readUTF();
		Vector<ImageMapNode> nodes = new Vector<ImageMapNode>();
		nodes.addElement(new ImageMapNode(new Rectangle(1, 2, 30, 40), link, "_blank", "East: 120"));
		StringWriter html = new StringWriter();
		new ImageMap("charts/sales.png", nodes).exportMap(new PrintWriter(html));
		String map = html.toString();
		// The map is named after the file alone, without "charts/".
		assertTrue(map.contains("<MAP NAME=\"sales.png\">"), map);
		// The corners are x, y and x + width, y + height: 1 + 30 = 31, 2 + 40 = 42.
		assertTrue(map.contains("shape=\"rect\" coords=\"1,2,31,42\""), map);
		// An empty link gives no href at all.
		assertFalse(map.contains("href"), map);
	}
}
