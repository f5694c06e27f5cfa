package sellerio.common.util.internal;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Writes text into the XML files of charts, reports and data sources and reads it back.
 */
public class XMLUtil {

	/**
	 * A CDATA section holding s; a "]]>" inside s is split over two sections. Null gives an
	 * empty section.
	 */
	public static String encodeCDATA(String s) {
		if (s == null) {
			s = "";
		}
		// For example, "a]]>b" becomes "<![CDATA[a]]]]><![CDATA[>b]]>". readCDATA joins the two
		// sections back into "a]]>b".
		return "<![CDATA[" + s.replace("]]>", "]]]]><![CDATA[>") + "]]>";
	}

	/** s with the five XML special characters written as entities; null gives "". */
	public static String encodeXML(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder buf = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Both quote characters are escaped, so the result fits an attribute in either kind of
			// quotes.
			switch (c) {
			case '&':
				buf.append("&amp;");
				break;
			case '<':
				buf.append("&lt;");
				break;
			case '>':
				buf.append("&gt;");
				break;
			case '"':
				buf.append("&quot;");
				break;
			case '\'':
				buf.append("&apos;");
				break;
			default:
				buf.append(c);
			}
		}
		return buf.toString();
	}

	/** True for "true" in any case, blanks around it aside; anything else, or null, is false. */
	public static boolean parseBoolean(String s) {
		return s != null && s.trim().equalsIgnoreCase("true");
	}

	/** The CDATA sections directly under node, joined; "" when it has none. */
	public static String readCDATA(Node node) {
		// Only direct children are read. Text nodes and other kinds are skipped, so mixed content
		// loses them.
		return read(node, Node.CDATA_SECTION_NODE);
	}

	/** The text directly under node (entities already resolved by the parser); "" when none. */
	public static String readText(Node node) {
		// A parser may split text into several nodes, and they are joined here. CDATA children are
		// skipped.
		return read(node, Node.TEXT_NODE);
	}

	private static String read(Node node, short type) {
		if (node == null) {
			return "";
		}
		StringBuilder buf = new StringBuilder();
		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node child = list.item(i);
			if (child.getNodeType() == type) {
				// Values are appended as they are, with no trimming.
				buf.append(child.getNodeValue());
			}
		}
		return buf.toString();
	}
}
