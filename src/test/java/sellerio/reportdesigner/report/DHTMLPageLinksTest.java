package sellerio.reportdesigner.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The multi-page DHTML writers encode the last page in the export encoding and then unlink its
 * NEXT link in those bytes (DHTMLReport.replace); the page text must come out as it went in.
 */
class DHTMLPageLinksTest {

	@Test
	void lastPageLinkIsUnlinkedAndTextKeepsTheExportEncoding() throws Exception {
		// The characters é and ü are one byte each in ISO-8859-1 and two each in UTF-8. If replace
		// decoded or re-encoded the bytes any other way, they would come back changed.
		String page = "<div>Caf\u00e9 \u00fcber</div>\n<a href=\"r_2.html\">NEXT</a> |\n<a href=\"r_LAST.html\">LAST</a>\n";
		// As the expected text shows, the whole NEXT anchor, opening tag included, becomes plain
		// "NEXT |", while the LAST link is left as it is.
		byte[] data = DHTMLReport.replace(page.getBytes("ISO-8859-1"), ">NEXT</a> |", "NEXT |");
		assertEquals("<div>Caf\u00e9 \u00fcber</div>\nNEXT |\n<a href=\"r_LAST.html\">LAST</a>\n",
				new String(data, "ISO-8859-1"));
	}
}
