package sellerio.reportdesigner.util;

/**
 * Writes the links of a DHTML export that spans several pages: the links bar (first, previous,
 * next, last page) of each page, and the links of the table of contents.
 */
public interface IHTMLLinksProvider {

	/**
	 * @param pageNumber the page
	 * @param totalPages the number of pages, -1 where it is not yet known
	 * @param fileName the export's file name
	 * @param top whether the bar is at the top of the page, else at its bottom
	 */
	public HTMLBlock getLinksForDHTML(int pageNumber, int totalPages, String fileName, boolean top);

	/**
	 * The link of a table of contents entry to the page it points to.
	 *
	 * @param pageNumber the page of the entry
	 * @param totalPages the number of pages
	 * @param body the HTML of the entry, which the link encloses
	 */
	public HTMLBlock getTOCLinkForDHTML(int pageNumber, int totalPages, String body);
}
