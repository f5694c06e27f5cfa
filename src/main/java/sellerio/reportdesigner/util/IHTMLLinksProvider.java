package sellerio.reportdesigner.util;

/**
 * Writes the links bar (first, previous, next, last page) of each page of a DHTML export.
 */
public interface IHTMLLinksProvider {

	/**
	 * @param pageNumber the page
	 * @param totalPages the number of pages, -1 where it is not yet known
	 * @param fileName the export's file name
	 * @param top whether the bar is at the top of the page, else at its bottom
	 */
	public HTMLBlock getLinksForDHTML(int pageNumber, int totalPages, String fileName, boolean top);
}
