/*
 * Gives the first report table a boxed look. It sets fonts, cell sizes and section heights for
 * each report type, then draws a rectangle of ReportLine pieces around the column header. The left
 * and right edges are carried down through the table images into the footer or the first row break
 * footer. styleSpecificFormat needs the report and import_xml that importGlobalFormat(ReportMain)
 * stores. reApplyStyle moves the right-edge lines after header cells change, and removeStyle takes
 * the tagged lines out again.
 */
package sellerio.reportdesigner.designer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Vector;

import sellerio.common.util.internal.FontTable;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ColumnHeader;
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

public class ReportStyle4 extends ReportStyle{

	/**
	 * Set by importGlobalFormat; styleSpecificFormat reads report and import_xml, so calling it
	 * first fails with a NullPointerException.
	 */
	Report report;
	Graphics g;
	ImportGlobalFormat import_xml;//use the xml files

	
	public ReportStyle4()
	{
		// cellHeight is the unit for header rows, line lengths and footer heights in
		// styleSpecificFormat.
		cellHeight = getDefaultCellHeight(4);
		
	}

	public void importGlobalFormat(ReportMain reportmain) throws Exception
	{
		this.g = reportmain.getGraphics();
		
		importGlobalFormat(reportmain.report);
		
		// The same ImportGlobalFormat is kept so styleSpecificFormat can call importLine on it at
		// the end.
		import_xml = new ImportGlobalFormat(reportmain);
		import_xml.importXML(xmlDir + "Style4.xml");
	}
	
	public void importGlobalFormat(Report report) throws Exception
	{
		this.report = report;
	}
	
	public void styleSpecificFormat(boolean changingStyle)
	{
		// Fixed metrics for this style: cellWidth is used to centre the title, and lineHeight pads
		// the table and the header lines.
		cellWidth = 1.1;
		lineHeight = 0.03;
		plainFont = FontTable.newFont("Dialog", Font.PLAIN, 9);
		highlightedFont = FontTable.newFont("Dialog", Font.BOLD, 9);
		
		ReportTable table = report.getReportTables().elementAt(0);
		ReportCell[] cell = report.getReportHeader().getData();
		////////set the height of header 

		int columnCount = 0;
		// Tree tables (type 3) count only visible non-master columns, because their master fields
		// are placed separately from the detail columns.
		if(report.reportType != 3)
		{
			columnCount = table.getVisibleColumnCount();			
		}
		else
		{
			for (int j=0; j<report.colInfo.length; j++)
			{
				if (report.colInfo[j].isMaster()==false && report.colInfo[j].isVisible())
				{
					columnCount++;
				}
			}
		}
		
		// Centres the first report header cell over the data columns. For example, 4 columns give
		// 4 x 1.1 = 4.4, so a title 2.0 wide goes to x = 1.2. An image is left where it is, and an
		// empty header is skipped.
		if (cell.length > 0 && !(cell[0] instanceof ReportImage))			//center the first cell
			cell[0].setX((cellWidth * columnCount - cell[0].getWidth()) / 2.0);		
		
		report.getReportHeader().setHeight(reportHeaderHeight);	
		/////set the value for table
		int ct = 1;
		// ct is the number of header rows. For crosstabs (type 2) it is the count of column
		// breaks, plus one when aggregation is shown and there are at least two column break
		// values, plus one when the aggregation sits in the header. For example, 2 breaks with
		// both extras give 4. Other types keep one row.
		if (report.reportType == 2 ) {
			ct = 0;

			for (ColInfo element : report.colInfo) {
				if (element.isColumnBreak())
					ct++;
			}
			int countColBreakVal = 0;
			for (ColInfo element : report.colInfo) {
				if (element.isColumnBreakValue())
					countColBreakVal++;
				if (countColBreakVal>1 && report.isShowColumnAggregation())
				{
					ct++;
					break;
				}

			}
			if(report.isColumnAggregationInHeader() && report.isShowColumnAggregation())
				ct++;
			table.getHeader().setHeight(cellHeight * ct);
			// With column break values aligned horizontally, the table body keeps a single row's
			// height even though the header has ct rows.
			if(report.isAlignCrossTabColBkValHori())
				table.setHeight(cellHeight + lineHeight);
			else
				table.setHeight(cellHeight * ct + lineHeight);
		}
		else
			table.setHeight(cellHeight + lineHeight);///padding
		////////////////////////////
		//the master field
		if(report.reportType == 3)
		{
			// Stacked layout: the master cells live in the first sub table header. Non-header
			// cells get the plain font and master column headers a white background. When
			// changingStyle is true, the fields keep their current positions.
			if(report.isSideBySideLayout() == false)
			{
				cell = ((ReportTreeTable)table).getSubTable(0).getHeader().getData();
				for (int i=0; i<cell.length; i++)
				{
					int colIndex = cell[i].getColIndex(table);
					if(!(cell[i] instanceof ColumnHeader)) cell[i].setFont(plainFont);
					if (cell[i] instanceof ColumnHeader && report.colInfo[colIndex].isMaster())
					{
						cell[i].setBgColor(Color.white);						
					}
				}
				if(!changingStyle) moveMasterFieldsIn2Columns(cell);
			}
			else
			{
				// Side-by-side layout: every master cell is one unit wide. The section height
				// allows 0.31 per pair of cells, so 6 cells give 0.93.
				cell = table.getMasterSection().getData();
				for ( ReportCell element : cell) {
					if (element instanceof ColumnHeader) {
						element.setBgColor(Color.white);
					} else {
						element.setFont(plainFont);
					}
					element.setWidth(1);
				}
				table.getMasterSection().setHeight(0.31 * cell.length / 2.0);
			}
		}
		
		if(report.reportType == 1 || report.reportType == 2)
		{
			ReportMultiSectionTable mtable = (ReportMultiSectionTable)table;
			// The loop bound is the row break header count in both branches: with aggregation in
			// the header the headers are resized, otherwise the footer with the same index.
			for(int i=0;i<mtable.countRowBreakHeader();i++)
				if(report.isColumnAggregationInHeader())
				mtable.getRowBreakHeader(i).setHeight(0.4);
				else 
					mtable.getRowBreakFooter(i).setHeight(0.4);
		}
		
		//the row break column (s) 
		Vector col = table.getColumns();
		// Assumes the columns vector is indexed like colInfo, so column i is the one described by
		// colInfo[i].
		for(int i=0;i<report.colInfo.length; i++)
		{
			if(report.colInfo[i].isRowBreak())
			{
				((ReportColumn)col.elementAt(i)).setFont(highlightedFont);
			}
		}
		
		//the row break footer
		if(report.reportType == 1)
		{
			ReportMultiSectionTable mtable = (ReportMultiSectionTable)table;
			for(int i=0;i<mtable.countRowBreakFooter();i++)
			{
				// d is reread from cell[0] on every pass, and cell[0] is itself moved on the first
				// pass. With cell[0] at x = 1.0 it goes to 1.1, and each later cell moves right by
				// 0.11. An empty section skips the loop, so cell[0] is never read.
				cell = mtable.getRowBreakFooter(i).getData();
				for ( ReportCell element : cell) {
					double d = cell[0].getX();
					element.setX(element.getX() + d*0.1);
					element.setFont(highlightedFont);
				}
				mtable.getRowBreakFooter(i).setHeight(cellHeight);
			}
		}		
					
		//footer
		if(report.reportType == 1)
		{
			// Same shift and bold font as the row break footers above, applied to the table
			// footer.
			cell = table.getFooter().getData();
			for ( ReportCell element : cell) {
				double d = cell[0].getX();
				element.setX(element.getX() + d*0.1);
				element.setFont(highlightedFont);
			}
			table.getFooter().setHeight(cellHeight);
		}
		
		

		
		int masterNum = 0;				//Calculate the number of master columns
		for (ColInfo element : report.colInfo) {
			if(element.isMaster())
				masterNum++;
		}
		// When every column is a master column no border is drawn; an empty colInfo also returns
		// here, since 0 equals 0.
		if(report.colInfo.length==masterNum)		//if all the columns are master columns, do not have a line
			return;
		
		////////////////add lines
		ReportLine topLine = new ReportLine(false);
		ReportLine leftLine = new ReportLine(true);
		leftLine.setHeight(cellHeight + lineHeight);
		ReportLine rightLine = new ReportLine(true);
		rightLine.setHeight(cellHeight + lineHeight);
		
		ReportCell [] hcell = table.getHeader().getData();
		double maxX = 0.0;
		
		// With no header cells, the first row break header supplies the cells, which requires a
		// ReportMultiSectionTable.
		if(hcell.length==0)hcell = ((ReportMultiSectionTable)table).getRowBreakHeader(0).getCells();
		
		// The right edge is the furthest right end of any visible non-line cell. For example, a
		// cell at x 3.3 with width 1.1 puts the edge at 4.4.
		for(int i=0;i<hcell.length;i++)
		{
			if(hcell[i].isVisible() && !(hcell[i] instanceof ReportLine))
				if(hcell[i].getX()+hcell[i].getWidth()>maxX)
					maxX = hcell[i].getX()+hcell[i].getWidth();
		}
		rightLine.setX(maxX);		
		
		ReportLine bottomLine = new ReportLine(false);
		// The bottom line sits under the last of the ct header rows.
		bottomLine.setY(cellHeight*ct);
		
		if(report.reportType != 3)
		{
			table.getHeader().addData(topLine);
			table.getHeader().addData(leftLine);
			table.getHeader().addData(rightLine);
			table.getHeader().addData(bottomLine);
		}
		else
		{	
			if(report.isSideBySideLayout())
			{
				// Side-by-side tree tables start the box at x = 2.0 and at the top of the sub
				// table header.
				topLine.setY(0);
				topLine.setX(2.0);
				leftLine.setX(2.0);
				bottomLine.setX(2.0);
			}
			else
			{
				// Master fields sit two per row, so index ceil(masterNum/2)*2 - 1 is the second
				// cell of the last row. For example, 3 master fields give ceil(1.5)*2 - 1 = 3.
				// cell still holds the sub table header data read above, and the box starts below
				// that cell.
				int i = (int) Math.ceil(masterNum/(double)2)*2 - 1;			// the last master column
				topLine.setY(cell[i].getY() + cell[i].getHeight());
			}
			
			((ReportTreeTable)table).getSubTable(0).getHeader().addData(topLine);
			// The vertical lines start at the top line, the bottom line is one row lower, and the
			// sub table header grows by lineHeight to make room.
			leftLine.setY(topLine.getY());
			((ReportTreeTable)table).getSubTable(0).getHeader().addData(leftLine);
			rightLine.setY(topLine.getY());
			((ReportTreeTable)table).getSubTable(0).getHeader().addData(rightLine);
			bottomLine.setY(topLine.getY()+cellHeight);
			((ReportTreeTable)table).getSubTable(0).getHeader().addData(bottomLine);
			((ReportTreeTable)table).getSubTable(0).getHeader().setHeight(((ReportTreeTable)table).getSubTable(0).getHeader().getHeight()+lineHeight);
		}
		
		// The vertical edges continue as chains. leftLine links to leftLine2, a segment among the
		// table images, and then to leftLine3, a 0.01 stub placed in the footer section. The right
		// side mirrors this.
		ReportLine leftLine2 = new ReportLine(true);
		leftLine2.setY(0);
		leftLine2.setHeight(leftLine2.getHeight()+0.01);
		leftLine.setNextLine(leftLine2);
		table.addImage(leftLine2);
		
		ReportLine leftLine3 = new ReportLine(true);
		leftLine3.setY(0);
		leftLine3.setHeight(0.01);
		leftLine2.setNextLine(leftLine3);
		ReportLine rightLine2 = new ReportLine(true);
		//Make sure the lines on the right side are moving perfectly with the right edge
		rightLine2.applyTemplate(rightLine);
		rightLine2.setY(0);
		rightLine2.setHeight(rightLine2.getHeight()+0.01);
		rightLine.setNextLine(rightLine2);
		table.addImage(rightLine2);
		ReportLine rightLine3 = new ReportLine(true);
		//Make sure the lines on the right side are moving perfectly with the right edge
		rightLine3.applyTemplate(rightLine);
		rightLine3.setY(0);
		rightLine3.setHeight(0.01);
		rightLine2.setNextLine(rightLine3);
		ReportLine topLine2 = new ReportLine(false);
		topLine2.setY(0);
		
		if(report.isSideBySideLayout())
			topLine2.setX(2.0);
		
		// Types other than 1 and 3 close the box in the table footer. Types 1 and 3 use the first
		// row break footer when it exists and fall back to the table footer otherwise.
		if(report.reportType != 1 && report.reportType != 3)
		{
			table.getFooter().addData(topLine2);
			table.getFooter().addData(leftLine3);
			table.getFooter().addData(rightLine3);
		}
		else
		{
			if(((ReportMultiSectionTable)table).getRowBreakFooter(0)!=null)
			{
				((ReportMultiSectionTable)table).getRowBreakFooter(0).addData(topLine2);
				((ReportMultiSectionTable)table).getRowBreakFooter(0).addData(leftLine3);
				((ReportMultiSectionTable)table).getRowBreakFooter(0).addData(rightLine3);
			}
			else
			{
				table.getFooter().addData(topLine2);
				table.getFooter().addData(leftLine3);
				table.getFooter().addData(rightLine3);
			}
		}

		////////////////////////
		//set the line style according to the parameter 
		import_xml.importLine(report.lineSetting);
		bottomLine.setLineStyle(ReportLine.DOUBLE);
		leftLine.setHeight(cellHeight*ct + lineHeight);
		rightLine.setHeight(cellHeight*ct + lineHeight);
		
		/////Group report, put the label of the rows to the header
		if(report.reportType == 1)
		{
			// Group reports (type 1) move the column header cells into the first row break header.
			// Each ID keeps everything after its ninth character behind the new section prefix, so
			// IDs shorter than nine characters throw StringIndexOutOfBoundsException. The section
			// takes the header height, and the table header is left empty. Without a row break
			// header the method returns here, before the setStyleID calls.
			ReportSection section = (((ReportMultiSectionTable)table).getRowBreakHeader(0));
			if ( section == null )
				return;
			cell = table.getHeader().getData();
			for ( ReportCell element : cell ) {
				String ID = element.getID();
				ID = "TBL0_H_SEC0_" + ID.substring(9);
				element.setID(ID);
			}
			section.setData(table.getHeader().getData());
			section.setHeight(table.getHeader().getHeight());
			table.getHeader().setData(new ReportCell[0]);	
		}
		else if(report.reportType == 3)
		{
			ReportSection section = ((ReportTreeTable)table).getSubTable(0).getHeader();
			// Rounds the sub table header height up to a whole pixel by converting to pixels and
			// back to inches.
			section.setHeight(QbUtil.toInch(QbUtil.toPixelCeil(((ReportTreeTable)table).getSubTable(0).getHeader().getHeight())));
		}
		
		for(int i=0;i<table.getHeader().getCellCount();i++)
		{
			ReportCell rc = table.getHeader().getData(i);
			if(rc instanceof ReportLine) continue;
			else
			{
				break;
			}
		}
		if(report.reportType == 1 || report.reportType == 2)
		{
			ReportMultiSectionTable mtable = (ReportMultiSectionTable)table;
			for(int i=0;i<mtable.countRowBreakHeader();i++)
			{
				cell = mtable.getRowBreakHeader(i).getData();
				for ( ReportCell rc : cell ) {
					if(rc instanceof ReportLine) continue;
					else
					{	
						break;
					}
				}
			}
			for(int i=0;i<mtable.countRowBreakFooter();i++)
			{
				cell = mtable.getRowBreakFooter(i).getData();
				for ( ReportCell rc : cell ) {
					if(rc instanceof ReportLine) continue;
					else
					{	
						break;
					}
				}
			}
		}

		
		///setID, StyleElement
		setStyleID(topLine);
		setStyleID(leftLine);
		setStyleID(rightLine);
		setStyleID(bottomLine);
		setStyleID(leftLine2);
		setStyleID(rightLine2);
		setStyleID(topLine2);
	}
	
	/**
	 * Recomputes the right edge from the visible non-line header cells, then moves every line with
	 * x above 0 to it, both in the header and among the table images. Lines at x 0, such as the
	 * left edges, stay put, and an empty header moves those lines to 0.
	 */
	public void reApplyStyle(ReportTable table, int reportStyle)
	{
		ReportCell [] cell = table.getHeader().getData();
		double maxX = 0.0;
		
		for(int i=0;i<cell.length;i++)
		{
			if(cell[i].isVisible() && !(cell[i] instanceof ReportLine))
				if(cell[i].getX()+cell[i].getWidth()>maxX)
					maxX = cell[i].getX()+cell[i].getWidth();
		}		
		
		for ( ReportCell element : cell) {
			if(element instanceof ReportLine && element.getX()>0.0)
			{
				element.setX(maxX);
			}
		}
		
		cell = table.getImage();
		
		for ( ReportCell element : cell)
		{
			if (element instanceof ReportLine && element.getX() > 0.0) {
				element.setX(maxX);
			}
		}
	}
	
	/**
	 * Takes out the tagged lines from the header, the table images, the first sub table header,
	 * the row break headers and footers, and the footer.
	 */
	public static void removeStyle(Report report)
	{
		ReportTable table = report.getReportTables().elementAt(0);
		ReportImage[] cell = table.getHeader().getReportImages();
		for ( ReportImage element : cell) {
			if(element instanceof ReportLine && isStyleElement(element))
			{				
				table.getHeader().removeData(element);					
			}
		}

		// The table images hold the body segments that styleSpecificFormat adds through addImage.
		cell = table.getImage();
		for ( ReportImage element : cell) {
			if(element instanceof ReportLine && isStyleElement(element))
			{
				table.removeImage(element);
			}
		}
		
		// Only the first sub table header is searched, since that is the one styleSpecificFormat
		// draws in.
		if(table instanceof ReportTreeTable && ((ReportTreeTable)table).countSubTable() > 0)
		{
			cell = ((ReportTreeTable)table).getSubTable(0).getHeader().getReportImages();
			for ( ReportImage element : cell) {
				if(element instanceof ReportLine && isStyleElement(element))
				{
					((ReportTreeTable)table).getSubTable(0).getHeader().removeData(element);					
				}
			}			
		}
		
		// Every row break header and footer is scanned, whatever the report type.
		if(table instanceof ReportMultiSectionTable)
		{
			ReportMultiSectionTable mtable = (ReportMultiSectionTable)table;
			for(int i=0;i<mtable.countRowBreakHeader();i++)
			{
				cell = mtable.getRowBreakHeader(i).getReportImages();
				for ( ReportImage element : cell) {
					if(element instanceof ReportLine && isStyleElement(element))
					{
						mtable.getRowBreakHeader(i).removeData(element);
					}
				}
			}
			for(int i=0;i<mtable.countRowBreakFooter();i++)
			{
				cell = mtable.getRowBreakFooter(i).getReportImages();
				for ( ReportImage element : cell) {
					if(element instanceof ReportLine && isStyleElement(element))
					{
						mtable.getRowBreakFooter(i).removeData(element);
					}
				}
			}
		}
		
		cell = table.getFooter().getReportImages();
		for ( ReportImage element : cell) {
			if(element instanceof ReportLine && isStyleElement(element))
			{
				table.getFooter().removeData(element);
			}
		}
	}
}
