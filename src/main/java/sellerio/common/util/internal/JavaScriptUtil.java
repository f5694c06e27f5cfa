package sellerio.common.util.internal;

/**
 * Puts text into a JavaScript string literal of a generated page.
 */
public class JavaScriptUtil {

	/** s with backslashes, quotes and line ends escaped; null gives "". */
	public static String escapeString(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder buf = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Both quote kinds are escaped, so the result fits a single- or double-quoted literal.
			// A raw line end would break the literal.
			switch (c) {
			case '\\':
				buf.append("\\\\");
				break;
			case '"':
				buf.append("\\\"");
				break;
			case '\'':
				buf.append("\\'");
				break;
			case '\n':
				buf.append("\\n");
				break;
			case '\r':
				buf.append("\\r");
				break;
			case '\t':
				buf.append("\\t");
				break;
			default:
				buf.append(c);
			}
		}
		return buf.toString();
	}
}
