/*
 * Applies a style built around thin rule lines to the report's first table.
 * importGlobalFormat(ReportMain) must run before styleSpecificFormat: it stores the report and
 * graphics and loads Style2.xml into import_xml, which styleSpecificFormat later uses to apply the
 * report's line settings. styleSpecificFormat sets section heights, puts row breaks and
 * aggregation cells in a bold serif font, moves header and footer cells down by lineHeight and
 * adds ReportLine rules around them. reApplyStyle repeats only the downward move for another
 * table. removeStyle deletes the tagged rules and moves cells that sit exactly at lineHeight back
 * to 0.
 */
package sellerio.reportdesigner.designer;

import java.awt.Font;
import java.awt.Graphics;
import java.util.Vector;

import sellerio.common.util.internal.FontTable;
import sellerio.reportdesigner.ReportElements.ColumnHeader;
import sellerio.reportdesigner.ReportElements.RBColumnHeader;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.designer.globalformat.ImportGlobalFormat;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.ReportMultiSectionTable;
import sellerio.reportdesigner.util.ColInfo;

public class ReportStyle2 extends ReportStyle {
	Report report;
	Graphics g;
	ImportGlobalFormat import_xml;

	public ReportStyle2() {
		// cellHeight comes from the default for style 2 and is the unit for every section height
		// set below.
		super.cellHeight = getDefaultCellHeight(2);
	}

	/**
	 * import_xml is created here and only here, so without this call styleSpecificFormat fails
	 * with a NullPointerException when it applies report.lineSetting.
	 */
	public void importGlobalFormat(ReportMain reportmain) throws Exception {
		g = reportmain.getGraphics();
		importGlobalFormat(reportmain.report);
		import_xml = new ImportGlobalFormat(reportmain);
		import_xml.importXML(xmlDir + "Style2.xml");
	}
	public void importGlobalFormat(Report report) throws Exception {
		this.report = report;
	}

	/**
	 * When changingStyle is true, a type 3 report's master fields are left where they are instead
	 * of being moved into two columns.
	 */
	public void styleSpecificFormat(boolean changingStyle) {
		super.lineHeight = 0.1;
		highlightedFont = FontTable.newFont("Serif", Font.BOLD, 9);
		ReportCell[] cell = report.getReportHeader().getData();
		// Only the first report-header cell is moved to x = 1, and only if it is not an image.
		if(cell.length > 0) {
			if (!(cell[0] instanceof ReportImage)){
				cell[0].setX(1);
			}
		}
		report.getReportHeader().setHeight(reportHeaderHeight);

		ReportTable table = report.getReportTables().elementAt(0);
		table.getHeader().setHeight(0.4);
		// ct counts header rows: one per column-break column, one more if there are at least two
		// column-break values and aggregation is shown, and one more if aggregation is shown in
		// the header. With two breaks, two values and header aggregation, ct = 4 and the header
		// height is 4 * cellHeight + 0.2.
		if(report.reportType == 2) {
			//set table header height
			int ct = 0;
			for (ColInfo element : report.colInfo) {
				if(element.isColumnBreak()) {
					ct++;
				}
			}
			int countColBreakVal = 0;
			for (ColInfo element : report.colInfo) {
				if(element.isColumnBreakValue()) {
					countColBreakVal++;
				}
				// The break stops the loop at the second column-break value, so this loop adds at
				// most one to ct.
				if(countColBreakVal > 1 && report.isShowColumnAggregation()) {
					ct++;
					break;
				}
			}

			if(report.isColumnAggregationInHeader() && report.isShowColumnAggregation())
				ct++;
			table.getHeader().setHeight(cellHeight * ct + 0.2);
			//set table height
			if(report.isAlignCrossTabColBkValHori())
				table.setHeight(cellHeight);
			else table.setHeight(cellHeight * ct);
		} else {
			table.setHeight(cellHeight);
		}

		int columnCount = 0;
		if(report.reportType != 3) {
			columnCount = table.getVisibleColumnCount();
		} else {
			for(int j = 0; j < report.colInfo.length; j++)
				if(!report.colInfo[j].isMaster() && report.colInfo[j].isVisible())
					columnCount++;
		}

		//master detail in 2 columns layout
		if(report.reportType == 3) {
			cell = ((ReportTreeTable)table).getSubTable(0).getHeader().getData();
			if(!changingStyle)
				moveMasterFieldsIn2Columns(cell);

			// Master cells go two to a row because i/2 is integer division: cells 0 and 1 get y =
			// 0 and cells 2 and 3 get y = cellHeight. The height rounds up, so 5 cells give
			// (5+1)/2 = 3 rows.
			if(report.isSideBySideLayout()) {
				cell = table.getMasterSection().getData();
				for(int i = 0; i < cell.length; i++)
					cell[i].setY(i/2 * cellHeight);
				table.getMasterSection().setHeight(cellHeight * ((table.getMasterSection().getCellCount() + 1) / 2));
			}
		}

		if(report.reportType == 1 || report.reportType == 2) {
			//centre the text of the cells used for rowBreak header(s)
			table.getHeader().getData()[0].setAlign((short) 1);

			//make row breaks bold and centred
			Vector col = table.getColumns();
			// Columns are looked up by their colInfo index, so the column vector needs at least as
			// many entries as colInfo, or elementAt throws.
			for(int i = 0; i < report.colInfo.length; i++) {
				if(report.colInfo[i].isRowBreak()) {
					((ReportColumn)col.elementAt(i)).setFont(highlightedFont);
					((ReportColumn)col.elementAt(i)).setAlign((short) 1);
				}
			}
		}

		if(report.reportType == 1) {
			ReportMultiSectionTable mtable = (ReportMultiSectionTable)table;
			for(int i = 0; i < mtable.countRowBreakFooter(); i++) {
				cell = mtable.getRowBreakFooter(i).getData();
				for (ReportCell element : cell)
					element.setFont(highlightedFont);
			}
		}

		//display the aggregation cells in the highlighted font
		if(report.reportType == 2 || report.reportType == 1) {
			// Column header cells keep their font; every other cell in the header or footer,
			// whichever holds the aggregates, becomes bold.
			if(report.isColumnAggregationInHeader())
				cell = table.getHeader().getData();
			else cell = table.getFooter().getData();
			for(int j = 0; j < cell.length; j++) {
				if(cell[j] instanceof ColumnHeader || cell[j] instanceof RBColumnHeader)
					continue;
				cell[j].setFont(highlightedFont);
			}
		}

		ReportLine line = new ReportLine(false);
        if(report.reportType == 3 && report.isSideBySideLayout())
        	line.setX(2.0);
		if(report.reportType != 3)
			table.getHeader().addData(line);
		else
			((ReportTreeTable)table).getSubTable(0).getHeader().addData(line);

		if(report.reportType != 3)
			cell = table.getHeader().getData();
		else cell = ((ReportTreeTable)table).getSubTable(0).getHeader().getData();

		// Every non-line header cell moves down by lineHeight (0.1), while rules keep their
		// position. removeStyle later resets cells sitting exactly at 0.1.
		for (int i = 0; i < cell.length; i++)
			if (!(cell[i] instanceof ReportLine))
				cell[i].setY(cell[i].getY() + lineHeight);

		if(report.reportType == 1 || report.reportType == 2) {
			// Both branches use countRowBreakFooter as the bound, even when they read row-break
			// headers.
			ReportMultiSectionTable mtable = (ReportMultiSectionTable)table;
			for(int i = 0; i < mtable.countRowBreakFooter(); i++) {
				if( report.isColumnAggregationInHeader()) {
					cell = mtable.getRowBreakHeader(i).getData();
				} else {
					cell = mtable.getRowBreakFooter(i).getData();
				}

				for (ReportCell element : cell)
					element.setFont(highlightedFont);

				if( report.isColumnAggregationInHeader())
					mtable.getRowBreakHeader(i).setHeight(cellHeight);
				else mtable.getRowBreakFooter(i).setHeight(cellHeight);
			}
		}

		if(report.reportType == 1 || report.reportType == 2) {
			if(report.isColumnAggregationInHeader())
				cell = table.getHeader().getData();
			else cell = table.getFooter().getData();
			for(int j = 0; j < cell.length; j++) {
				if(cell[j] instanceof ColumnHeader || cell[j] instanceof RBColumnHeader)
					continue;
				cell[j].setFont(highlightedFont);
			}
			// A footer that holds aggregates keeps the height it already has; otherwise its height
			// becomes 0.4.
			if(!report.isColumnAggregationInHeader())
				table.getFooter().setHeight(0.4);
		}

		//set the upper bound
		ReportLine line2 = new ReportLine(false);
		// line2 goes at the bottom edge of the next-to-last header element. With fewer than two
		// elements it falls back to cellHeight + lineHeight.
		if(report.reportType != 3) {
			cell = table.getHeader().getData();
			if(cell.length >= 2)
				line2.setY(cell[cell.length - 2].getY() + cell[cell.length - 2].getHeight());
			else line2.setY(cellHeight + lineHeight);
			table.getHeader().addData(line2);

		} else {
			// For type 3 the position is read from row-break header 0, but the rule goes into the
			// subtable header. That header's height becomes the rule's Y plus 0.1, so a rule at
			// 0.5 gives 0.6.
			ReportMultiSectionTable mtable = (ReportMultiSectionTable)table;
			cell = mtable.getRowBreakHeader(0).getData();
			if(cell.length >= 2)
				line2.setY(cell[cell.length - 2].getY() + cell[cell.length - 2].getHeight());
			else line2.setY(cellHeight + lineHeight);
			((ReportTreeTable)table).getSubTable(0).getHeader().addData(line2);
			((ReportTreeTable)table).getSubTable(0).getHeader().setHeight(line2.getY()+lineHeight);
		}

		//set the lower bound
		ReportLine line3 = new ReportLine(false);
		// Type 2 gets no bottom rule in the footer.
		if(report.reportType == 1 || report.reportType == 0 || report.reportType == 3) {
			table.getFooter().addData(line3);
		}
		// Footer cells get an absolute Y of lineHeight instead of an added offset, so running this
		// again leaves them at 0.1.
		cell = table.getFooter().getData();
		for (int i = 0; i < cell.length; i++) {
			if (!(cell[i] instanceof ReportLine)) {
				cell[i].setY(lineHeight);
			}
		}
		ReportLine line4 = new ReportLine(false);
		// line4 needs at least two footer elements. The footer height is then the rule's Y plus
		// 0.1.
		if((report.reportType == 1 || report.reportType == 2) && cell.length >= 2) {
			line4.setY(cell[cell.length - 2].getY() + cell[cell.length - 2].getHeight());
			table.getFooter().addData(line4);
			table.getFooter().setHeight(line4.getY()+lineHeight);
		}

		import_xml.importLine(report.lineSetting);

		// For type 1 the whole table header moves into row-break header 0 and the table header is
		// emptied. Each ID keeps everything after its ninth character behind the prefix
		// "TBL0_H_SEC0_", and an ID shorter than 9 characters makes substring throw. If there is
		// no row-break header, the method returns early and the four rules are never tagged.
		if(report.reportType == 1) {
			ReportSection section = ((ReportMultiSectionTable)table).getRowBreakHeader(0);
			if (section == null)
				return;

			cell = table.getHeader().getData();
			for (ReportCell element : cell) {
				String ID = element.getID();
				ID = "TBL0_H_SEC0_" + ID.substring(9);
				element.setID(ID);
			}
			section.setData(table.getHeader().getData());
			section.setHeight(table.getHeader().getHeight());
			table.getHeader().setData(new ReportCell[0]);
		}

		// Tagging matters because removeStyle deletes only ReportLine elements that
		// ReportStyle.isStyleElement accepts.
		setStyleID(line);
		setStyleID(line2);
		setStyleID(line3);
		setStyleID(line4);
	}

	/**
	 * A table whose header is a cross-tab fixed field header is returned unchanged. The header
	 * move adds to the current Y, so each call moves those cells another 0.1, while the footer Y
	 * is set outright.
	 */
	public void reApplyStyle(ReportTable table, int reportStyle) {
		super.lineHeight = 0.1;

		if(table.getHeader().isCrossTabFixedFieldHeader())
			return;

		ReportCell[] cell = table.getHeader().getData();
		for (int i = 0; i < cell.length; i++) {
			if (!(cell[i] instanceof ReportLine))
				cell[i].setY(cell[i].getY() + lineHeight);
		}
		cell = table.getFooter().getData();
		for (int i = 0; i < cell.length; i++) {
			if (!(cell[i] instanceof ReportLine))
				cell[i].setY(lineHeight);
		}
	}

	/**
	 * Works only on the first table. Tagged rules are removed from the header, from subtable 0's
	 * header in tree tables, from row-break header 0 and from the footer. Header and footer cells
	 * whose Y equals exactly 0.1 go back to 0; a cell at 0.6 keeps its position.
	 */
	public static void removeStyle(Report report) {
		ReportTable table = report.getReportTables().elementAt(0);
		ReportCell[] cell = table.getHeader().getData();
		double lineHeight = 0.1;
		for (ReportCell element : cell) {
			if (element instanceof ReportLine && ReportStyle.isStyleElement(element))
				table.getHeader().removeData(element);
			else if (element.getY() == lineHeight)
				element.setY(0);
		}
		if(table instanceof ReportTreeTable)
			if(((ReportTreeTable) table).countSubTable() > 0){
				cell = ((ReportTreeTable) table).getSubTable(0).getHeader().getData();
				for (ReportCell element : cell) {
					if (element instanceof ReportLine && ReportStyle.isStyleElement(element))
						((ReportTreeTable) table).getSubTable(0).getHeader().removeData(element);
				}
			}

		// A group report's header, with its rules, was moved into the first row break header.
		if(table.getRowBreakHeader(0) != null) {
			cell = table.getRowBreakHeader(0).getData();
			for (ReportCell element : cell) {
				if (element instanceof ReportLine && ReportStyle.isStyleElement(element))
					table.getRowBreakHeader(0).removeData(element);
			}
		}

		cell = table.getFooter().getData();
		for (ReportCell element : cell) {
			if (element instanceof ReportLine && ReportStyle.isStyleElement(element))
				table.getFooter().removeData(element);
			else if (element.getY() == lineHeight)
				element.setY(0);
		}
	}
}
