package sellerio.reportdesigner.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;

/**
 * Page bookkeeping of the PDF and RTF writers, driven without a report.
 */
class ExportPageStateTest {

	/** A top-level section resets page numbers (no group path, so treeCopy is null), then a group is written. */
	@Test
	void groupAfterTopLevelPageResetIsNotRecorded() throws Exception {
		RTFReport rtf = new RTFReport();
		// A null treeCopy is the state a top-level page reset leaves behind. Writing a group's
		// entry from that state must record nothing in sectionTotalPagesTable.
		rtf.treeCopy = null;
		rtf.sectionTotalPagesTable = new Hashtable();
		rtf.sectionTotalPages = new Vector();
		rtf.sectionStartPage = new Vector();
		rtf.treeStructure = new Vector();
		// One level on treeStructure, so a group is being written while treeCopy is still null.
		rtf.treeStructure.addElement(Integer.valueOf(0));
		rtf.addSectionTotalPagesTableEntry();
		assertTrue(rtf.sectionTotalPagesTable.isEmpty());

		// The PDF writer keeps the same page fields and must behave like the RTF writer.
		PDFReport pdf = new PDFReport();
		pdf.treeCopy = null;
		pdf.sectionTotalPagesTable = new Hashtable<>();
		pdf.sectionTotalPages = new Vector<>();
		pdf.sectionStartPage = new Vector<>();
		pdf.treeStructure = new Vector<>();
		pdf.treeStructure.addElement(Integer.valueOf(0));
		pdf.addSectionTotalPagesTableEntry();
		assertTrue(pdf.sectionTotalPagesTable.isEmpty());
	}

	/** An aggregation sub-table of a group table leaves the group path as it found it (fit-group dry run, no report). */
	@Test
	void aggregationSubTableLeavesGroupPath() throws Exception {
		List<String> footerKeys = new ArrayList<>();
		RTFReport rtf = new RTFReport() {
			@Override
			protected int writeSection(ReportSection section, ReportTable tbl) {
				if (section == tbl.getFooter()) {
					footerKeys.add(getTreeStringKey());
				}
				return 0;
			}
		};
		// This is a fit-group dry run: sections are only measured through writeSection, so no
		// report is needed.
		rtf.checkFitGroupOnPage = true;
		ReportTreeTable tree = new ReportTreeTable();
		ReportTable aggregation = new ReportTable();
		aggregation.setAggregationTable(true);
		tree.addSubTable(aggregation);
		rtf.writeReportTable(tree, 0);
		assertEquals(1, footerKeys.size());
		// The footer sees the same null key the writer started with. So the aggregation sub-table
		// put back every group path change it made.
		assertEquals(null, footerKeys.get(0));
	}

	/** A subreport starting in the second page slice and ending inside it colours that slice only. */
	@Test
	void subReportBackgroundStaysInItsSlice() {
		List<Float> starts = new ArrayList<>();
		PDFSubReport sub = new PDFSubReport() {
			@Override
			protected void writeFilledRectangle(float llx, float lly, float urx, float ury, Color color) {
				starts.add(llx);
			}
		};
		// Slice 1 of width 600 spans x 600 to 1200. The subreport spans 700 to 900, inside it, so
		// exactly one rectangle is drawn, starting at 700.
		sub.pageWidth = 600;
		sub.templateIndex = 1;
		sub.offsetX = 700;
		sub.reportWidth = 200;
		ReportSection section = new ReportSection();
		section.setBgColor(Color.yellow);
		sub.writeSectionBgColor(section);
		assertEquals(1, starts.size());
		assertEquals(700f, starts.get(0), 0.001f);
	}
}
