package sellerio.reportdesigner.ReportAPI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import sellerio.reportdesigner.ReportElements.Bookmark;
import sellerio.reportdesigner.ReportElements.TableOfContents;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.util.ColInfo;

/**
 * Job 4: the table of contents of a report lists its groups with their pages, and appears in the
 * output, through QbReport as the report API's users call it.
 *
 * Needs a report licence key (QbKey.dat on the class path): without one every Report refuses to
 * be made (LCKey.isValidER) and QbReport throws "Cannot Create Report", so this test waits in
 * src/test/pending.
 */
class ReportContentsJobTest {

	static {
		System.setProperty("java.awt.headless", "true");
	}

	@Test
	void tableOfContentsListsTheGroupsInTheOutput() throws Exception {
		DbData data = new DbData(new String[] { "Region", "Product", "Qty" }, new Object[][] {
				{ "East", "Apple", 10 }, { "East", "Pear", 20 }, { "North", "Fig", 3 }, { "West", "Plum", 1 } });
		ColInfo[] mapping = { new ColInfo(0), new ColInfo(1), new ColInfo(2) };
		mapping[0].setRowBreak(true);
		QbReport qb = new QbReport(null, QbReport.SUMMARY, data, mapping, null);
		Report report = qb.getReportInfo();
		TableOfContents toc = new TableOfContents(report);
		toc.setWidth(5);
		toc.setHeight(2);
		report.getReportHeader().addData(toc);
		report.setTocEnabled(true);
		report.formatTable();

		Vector<Bookmark> entries = qb.getTableOfContentsObject().getBookmarks();
		assertEquals(3, entries.size());
		assertEquals("East", entries.elementAt(0).getTitle());
		assertEquals("West", entries.elementAt(2).getTitle());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		qb.export(QbReport.DHTML, out);
		String html = out.toString("UTF-8");
		int toc0 = html.indexOf("East"), toc2 = html.indexOf("West");
		assertTrue(toc0 >= 0 && toc2 > toc0, html);
		assertTrue(html.contains("1."), "numbering missing:\n" + html);
	}
}
