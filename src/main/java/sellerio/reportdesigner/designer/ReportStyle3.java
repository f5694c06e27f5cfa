/*
 * Applies a colour style in Dialog fonts, with a fixed font colour and background colour, to the
 * report's first table. importGlobalFormat(ReportMain) must run first: it stores the report and
 * the Graphics that styleSpecificFormat uses to measure the title, and it loads Style3.xml.
 * styleSpecificFormat sizes and places the title, styles master fields in white unbordered cells,
 * sets header heights and gives aggregation rows the highlighted font, the background colour and a
 * border of thickness 1. removeStyle has nothing to undo.
 */
package sellerio.reportdesigner.designer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

import sellerio.common.util.internal.FontTable;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ColumnHeader;
import sellerio.reportdesigner.ReportElements.RBColumnHeader;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.designer.globalformat.ImportGlobalFormat;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.ReportMultiSectionTable;
import sellerio.reportdesigner.util.ColInfo;

public class ReportStyle3 extends ReportStyle {
	Report report;
	Graphics g;
	ImportGlobalFormat import_xml;

	public ReportStyle3() {
		// cellHeight comes from the default for style 3 and is used for every section height
		// below.
		super.cellHeight = getDefaultCellHeight(3);
	}

	public void importGlobalFormat(ReportMain reportmain) throws Exception {
		g = reportmain.getGraphics();
		importGlobalFormat(reportmain.report);
		import_xml = new ImportGlobalFormat(reportmain);
		import_xml.importXML(xmlDir + "Style3.xml");
	}

	public void importGlobalFormat(Report report) throws Exception {
		this.report = report;
	}

	public void styleSpecificFormat(boolean changingStyle) {
		super.cellWidth = 1.1;
		super.titleWidth = 4.1;
		super.titleFont = FontTable.newFont("Dialog", Font.BOLD, 12);
		super.plainFont = FontTable.newFont("Dialog", Font.PLAIN, 8);
		super.highlightedFont = FontTable.newFont("Dialog", Font.BOLD, 8);
		super.fontColor = new Color(120, 36, 23);
		super.bgColor = new Color(250, 250, 225);
		ReportTable table = report.getReportTables().elementAt(0);
		ReportCell[] cell = report.getReportHeader().getData();
		// The title width is cellWidth times the number of visible columns (for type 3, non-master
		// fields), capped at the page width, minus one cellWidth. It is then widened to the
		// title's measured text width if that is larger. With 5 columns and an 8-inch page: 5.5 -
		// 1.1 = 4.4, placed at x = 0.55.
		if(cell.length > 0) {
			if (!(cell[0] instanceof ReportImage)) {
				if(report.reportType != 3) {
					titleWidth = cellWidth * table.getVisibleColumnCount();
					if(titleWidth > report.getActualPageWidth())
						titleWidth = report.getActualPageWidth();
					titleWidth = titleWidth - cellWidth;
				} else {
					int countDetailFields = 0;
					for(int j = 0; j < report.colInfo.length; j++)
						if(!(report.colInfo[j].isMaster()))
							countDetailFields++;
					titleWidth = cellWidth * countDetailFields;
					if(titleWidth > report.getActualPageWidth())
						titleWidth = report.getActualPageWidth();
					titleWidth = titleWidth - cellWidth;
				}

				// g is set only by importGlobalFormat(ReportMain); without it this line throws a
				// NullPointerException.
				FontMetrics fm = g.getFontMetrics(QbUtil.resizeViewerFont(titleFont, true));
				int pixel = fm.charsWidth(cell[0].getText().toCharArray(), 0, cell[0].getText().length());
				double width = QbUtil.toInch(pixel);
				if(width > titleWidth)
					titleWidth = width;
				cell[0].setWidth(titleWidth);
				cell[0].setX(cellWidth / 2.0);
			}
		}
		report.getReportHeader().setHeight(reportHeaderHeight);

		if(report.reportType == 3) {
			if(!report.isSideBySideLayout()) {
				cell = ((ReportTreeTable)table).getSubTable(0).getHeader().getData();
				for(int i = 0; i < cell.length; i++) {
					// colIndex is used only to check whether a column header belongs to a master
					// column.
					int colIndex = cell[i].getColIndex(table);
					//do not set column header to plainFont
					if(!(cell[i] instanceof ColumnHeader)) {
							cell[i].setFont(plainFont);
							cell[i].setBgColor(Color.white);
							cell[i].setBorderThickness(0);
					}
					if (cell[i] instanceof ColumnHeader && report.colInfo[colIndex].isMaster()) {
						cell[i].setFontColor(fontColor);
						cell[i].setBgColor(Color.white);
						cell[i].setBorderThickness(0);
						cell[i].setAlign((short) 1);
					}
				}
				if(!changingStyle)
					moveMasterFieldsIn2Columns(cell, 0.1);
			} else {
				// Side by side, master cells go two to a row at integer row i/2 with width 1, and
				// the section height rounds up, so 5 cells give 3 rows.
				cell = table.getMasterSection().getData();
				for(int i = 0; i < cell.length; i++) {
					if (cell[i] instanceof ColumnHeader) {
						cell[i].setFontColor(fontColor);
						cell[i].setBgColor(Color.white);
						cell[i].setBorderThickness(0);
						cell[i].setAlign((short) 1);
					} else {
						cell[i].setFont(plainFont);
						cell[i].setBgColor(Color.white);
						cell[i].setBorderThickness(0);
					}
					cell[i].setY(i/2 * cellHeight);
					cell[i].setWidth(1);
				}

				// set the z values on both column headers and master section columns to 1.
				ReportCell[] headerCells = ((ReportTreeTable)table).getSubTable(0).getHeader().getData();
				// Only the first element is checked before the loop; later null entries are
				// skipped inside it.
				if (headerCells != null && headerCells.length > 0 && headerCells[0] != null) {
					for (ReportCell headerCell : headerCells) {
						if (headerCell != null)
							headerCell.setZ(1);
					}
				}
				for (int i = 0; i < table.getColumnCount(); i++) {
					if (table.getColumn(i) != null)
						table.getColumn(i).setZ(1);
				}

				((ReportTreeTable)table).getSubTable(0).getHeader().setHeight(cellHeight);
				table.getMasterSection().setHeight(cellHeight * ((cell.length + 1) / 2));
			}
		}

		table.getHeader().setHeight(cellHeight);
		// ct counts header rows in the same way as style 2, but without the extra 0.2.
		if(report.reportType == 2) {
			//set table header height
			int ct = 0;
			for (ColInfo element : report.colInfo) {
				if(element.isColumnBreak())
					ct++;
			}
			int countColBreakVal = 0;
			for (ColInfo element : report.colInfo) {
				if(element.isColumnBreakValue())
					countColBreakVal++;
				if(countColBreakVal > 1 && report.isShowColumnAggregation()) {
					ct++;
					break;
				}
			}

			if(report.isColumnAggregationInHeader() && report.isShowColumnAggregation())
				ct++;
			table.getHeader().setHeight(cellHeight * ct);
			//set table height
			if(report.isAlignCrossTabColBkValHori())
				table.setHeight(cellHeight);
			else table.setHeight(cellHeight * ct);
		} else {
			table.setHeight(cellHeight);
		}


		Vector col = table.getColumns();
		// Here row-break columns become bold italic for every report type, with columns looked up
		// by colInfo index.
		for(int i = 0; i < report.colInfo.length; i++) {
			if(report.colInfo[i].isRowBreak()) {
				((ReportColumn)col.elementAt(i)).setFont(FontTable.newFont("Dialog", Font.BOLD | Font.ITALIC, 8));
			}
		}

		if(report.reportType == 1) {
			ReportMultiSectionTable mtable = (ReportMultiSectionTable)table;
			for(int i = 0; i < mtable.countRowBreakFooter(); i++) {
				cell = mtable.getRowBreakFooter(i).getData();
				for (ReportCell element : cell) {
					// d is read from cell[0] on every pass, after cell[0] has already moved. If
					// cell[0] starts at x = 2, it becomes 2.2, and each later cell moves by 0.22.
					double d = cell[0].getX();
					element.setFont(highlightedFont);
					element.setBgColor(bgColor);
					element.setX(element.getX() + d * 0.1);
					element.setBorderThickness(1);
				}
				//set height
				mtable.getRowBreakFooter(i).setHeight(cellHeight);
			}
			cell = table.getFooter().getData();
			for (ReportCell element : cell) {
				double d = cell[0].getX();
				element.setFont(highlightedFont);
				element.setBgColor(bgColor);
				element.setX(element.getX() + d * 0.1);
				element.setBorderThickness(1);
			}
			table.getFooter().setHeight(cellHeight);
		}


		// The loop bound is countRowBreakFooter even when aggregates are read from row-break
		// headers.
		if(report.reportType == 2 && report.isShowColumnAggregation()) {
			ReportMultiSectionTable mtable = (ReportMultiSectionTable)table;
			for(int i = 0; i < mtable.countRowBreakFooter(); i++) {
				if( report.isColumnAggregationInHeader())
					cell = table.getRowBreakHeader(i).getData();
				else cell = mtable.getRowBreakFooter(i).getData();
				for (ReportCell element : cell) {
					element.setFont(highlightedFont);
					element.setBgColor(bgColor);
					element.setBorderThickness(1);
				}
				//set height
				if( report.isColumnAggregationInHeader())
					mtable.getRowBreakHeader(i).setHeight(cellHeight);
				else mtable.getRowBreakFooter(i).setHeight(cellHeight);
			}

			if(report.isColumnAggregationInHeader())
				cell = table.getHeader().getData();
			else cell = table.getFooter().getData();
			for(int j = 0; j < cell.length; j++) {
				if(cell[j] instanceof ColumnHeader || cell[j] instanceof RBColumnHeader)
					continue;
				cell[j].setFont(highlightedFont);
				cell[j].setBgColor(bgColor);
				cell[j].setBorderThickness(1);
			}
			if(!report.isColumnAggregationInHeader())
				table.getFooter().setHeight(cellHeight);
		}
	}

	/**
	 * Style 3 adds no removable elements, so the report is left unchanged.
	 */
	public static void removeStyle(Report report) {
	}
}
