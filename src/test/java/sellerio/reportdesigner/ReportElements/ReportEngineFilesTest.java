/*
 * Three separate round trips: a section holding a cross-tab aggregate header and footer written in
 * the binary section form and read back with their break level and value index; a table of
 * contents whose levels 1 and 2 carry their own font, colour and underline, through XML; and
 * LoadReport.generateFullName turning a name without extension into the .rpt file beside it.
 */
package sellerio.reportdesigner.ReportElements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

import sellerio.common.client.ServerMessage;
import sellerio.reportdesigner.report.LoadReport;
import sellerio.reportdesigner.report.SaveReport;

/** Cross-tab aggregate cells in the .rpt section form, the table of contents in XML, and the report file a bare name stands for. */
class ReportEngineFilesTest {

	@Test
	void sectionKeepsCrossTabAggregateCells() throws Exception {
		ReportSection section = new ReportSection();
		// Different numbers in each slot (1 and 3, 2 and 5) make a swapped level and index show up
		// on read.
		section.addData(new CBAggrColHeader(1, 3));
		section.addData(new CBAggrColFooter(2, 5));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		section.write(new DataOutputStream(bytes));
		ReportSection read = ReportSection.createSection(
				new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), SaveReport.VERSION, false, true, null, "");
		// The casts also check that each item comes back as its own class, not only with its
		// numbers.
		CBAggrColHeader header = (CBAggrColHeader) read.getData(0);
		CBAggrColFooter footer = (CBAggrColFooter) read.getData(1);
		assertEquals(1, header.getColBreakLevel());
		assertEquals(3, header.getColBreakValueIndex());
		assertEquals(2, footer.getColBreakLevel());
		assertEquals(5, footer.getColBreakValueIndex());
	}

	@Test
	void tableOfContentsKeepsLowerLevelFontsInXml() throws Exception {
		TableOfContents toc = new TableOfContents();
		for (int level = 1; level <= 2; level++) {
			// Levels 1 and 2 get useTopLevel false and fonts of size 11 and 12, so a read that
			// mixes up levels fails.
			toc.setUseTopLevel(level, false);
			toc.setFont(level, new Font("Serif", Font.BOLD, 10 + level));
			toc.setFontColor(level, Color.RED);
			toc.setUnderline(level, true);
		}
		StringWriter out = new StringWriter();
		toc.writeXML(out, true);
		Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(out.toString().getBytes("UTF-8"))).getDocumentElement();
		TableOfContents read = TableOfContents.createTableOfContents(e, SaveReport.VERSION);
		for (int level = 1; level <= 2; level++) {
			// Font.equals compares name, style and size, so the size 10 + level must come back
			// exactly.
			assertEquals(new Font("Serif", Font.BOLD, 10 + level), read.getFont(level));
			assertEquals(Color.RED, read.getFontColor(level));
			assertTrue(read.isUnderline(level));
		}
	}

	@Test
	void aNameWithoutExtensionFindsItsRptFile(@TempDir Path dir) throws Exception {
		// useServer is a static shared with other tests, so it is saved here and restored in
		// finally whatever the outcome.
		boolean useServer = ServerMessage.useServer;
		ServerMessage.useServer = false;
		try {
			// An empty file is enough; the name is resolved because the file exists.
			Files.createFile(dir.resolve("sales.rpt"));
			String name = dir.resolve("sales").toString();
			assertEquals(name + ".rpt", LoadReport.generateFullName(name));
		} finally {
			ServerMessage.useServer = useServer;
		}
	}
}
