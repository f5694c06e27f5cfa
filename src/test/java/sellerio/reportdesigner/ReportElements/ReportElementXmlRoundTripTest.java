/*
 * Each test builds a report element, serialises it with writeXML into a StringWriter, reparses the
 * text into a DOM element through xml(), rebuilds it with the element's static create method at
 * VERSION, and compares the properties that must survive. VERSION and xml() are package-visible,
 * so other tests in the package reuse the same round trip.
 */
package sellerio.reportdesigner.ReportElements;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Node;

/**
 * Report elements written by their writeXML and read back by the readers the XML report loader uses.
 */
class ReportElementXmlRoundTripTest {

	/**
	 * The version handed to every reader here; it is a fixed number, not SaveReport.VERSION.
	 */
	static final int VERSION = 7004;

	/**
	 * Lets a lambda whose writeXML call throws a checked exception be passed to xml(), which a
	 * Runnable or Consumer could not carry.
	 */
	interface XmlWriter {
		void write(StringWriter out) throws Exception;
	}

	static Node xml(XmlWriter writer) throws Exception {
		StringWriter out = new StringWriter();
		writer.write(out);
		// The text is encoded as UTF-8 and parsed by a default factory; the root element returned
		// is the node the create methods take.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(out.toString().getBytes("UTF-8"))).getDocumentElement();
	}

	@Test
	void cellKeepsItsCornerRadiusAndBorders() throws Exception {
		ReportCell cell = new ReportCell("x");
		cell.setRoundCornerRadius(6);
		cell.setTopBorder(1);
		cell.setRightBorder(2);
		cell.setBottomBorder(3);
		cell.setLeftBorder(4);
		ReportCell read = ReportCell.createCell(xml(out -> cell.writeXML(out, true)), VERSION);
		// Five values in one array are compared in one assertion, in the order radius, top, right,
		// bottom, left.
		assertArrayEquals(new int[] { 6, 1, 2, 3, 4 }, new int[] { read.getRoundCornerRadius(), read.getTopBorder(),
				read.getRightBorder(), read.getBottomBorder(), read.getLeftBorder() });
	}

	@Test
	void tableAndSectionKeepTheirStyle() throws Exception {
		ReportTable table = new ReportTable();
		ReportColumn style = new ReportColumn();
		style.setRoundCornerRadius(5);
		table.setSectionStyle(style);
		ReportTable readTable = ReportTable.createTable(xml(out -> table.writeXML(out, true)), VERSION);
		assertEquals(5, readTable.getSectionStyle().getRoundCornerRadius());

		ReportSection section = new ReportSection();
		ReportCell cellStyle = new ReportCell("s");
		cellStyle.setRoundCornerRadius(7);
		section.setSectionStyle(cellStyle);
		ReportSection readSection = ReportSection.createSection(xml(out -> section.writeXML(out, true)), VERSION);
		assertNotNull(readSection.getSectionStyle());
		assertEquals(7, readSection.getSectionStyle().getRoundCornerRadius());
	}

	@Test
	void subReportKeepsUnmappedParameterSlots() throws Exception {
		SubReportObject sub = new SubReportObject("main.rpt");
		sub.setFileName("sub.rpt");
		// A null entry marks an unmapped slot; the read must keep the null at index 0 and the
		// length of 2, not drop or fill it.
		sub.setParameterMap(new String[] { null, "COL_B" });
		SubReportObject read = SubReportObject.createSubReportObject(xml(out -> sub.writeXML(out, true)), VERSION);
		assertArrayEquals(new String[] { null, "COL_B" }, read.getParameterMap());
	}

	@Test
	void documentKeepsMarkupInItsTextAndNoPath() throws Exception {
		ReportDocument doc = new ReportDocument("d");
		// The text holds "&" and the tag-like "<b>", which must come back as plain text and not as
		// a child element.
		doc.setTextString("Q&A <b>");
		ReportDocument read = ReportDocument.createDocument(xml(out -> doc.writeXML(out, true)), VERSION);
		assertEquals("Q&A <b>", read.getTextString());
		// No relative path was set, so none may appear after reading.
		assertNull(read.getRelativePath());
	}
}
