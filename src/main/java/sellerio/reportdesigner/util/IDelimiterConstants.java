package sellerio.reportdesigner.util;

/**
 * The delimiters offered for CSV and text export, in the order of their codes.
 */
public interface IDelimiterConstants {

	/** Field delimiters: tab, space, two spaces, comma, semicolon. */
	public static final String[] DELIMLIST = { "Tab", "Space", "Two Spaces", "Comma", "Semicolon" };

	/** Line ends: CR LF, CR, LF. */
	public static final String[] NEWLINEDELIMLIST = { "Windows (CR+LF)", "Mac (CR)", "Unix (LF)" };
}
