package sellerio.reportdesigner.util;

/**
 * A piece of HTML that an IHTMLLinksProvider hands to the DHTML export for the links bar of a page,
 * with the height in pixels that it takes.
 */
public class HTMLBlock {

	private String text;
	private int height;

	/**
	 * Both values are kept exactly as given, with no check.
	 */
	public HTMLBlock(String text, int height) {
		this.text = text;
		this.height = height;
	}

	public String getText() {
		return text;
	}

	public int getHeight() {
		return height;
	}
}
