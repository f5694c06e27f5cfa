/*
 * Gives the first report table an underline look. It sets small fonts, a dark font colour and
 * section heights for each report type. It then draws one rule under the column header and one in
 * the footer or the first row break footer, plus a second table footer line for group reports.
 * styleSpecificFormat needs the report and import_xml that importGlobalFormat(ReportMain) stores.
 * removeStyle deletes the tagged rules again.
 */
package sellerio.reportdesigner.designer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import sellerio.common.util.internal.FontTable;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ColumnHeader;
import sellerio.reportdesigner.ReportElements.RBColumnHeader;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.designer.globalformat.ImportGlobalFormat;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.ReportMultiSectionTable;
import sellerio.reportdesigner.util.ColInfo;

public class ReportStyle5 extends ReportStyle{

	Report report;
	Graphics g;
	ImportGlobalFormat import_xml;//use the xml files
	
	public ReportStyle5()
	{
		// cellHeight is the unit for crosstab header rows, master rows and the header rule
		// position.
		cellHeight = getDefaultCellHeight(5);
	}

	public void importGlobalFormat(ReportMain reportmain) throws Exception
	{
		g = reportmain.getGraphics();
		
		importGlobalFormat(reportmain.report);
		
		// The same ImportGlobalFormat is kept for the importLine call at the end of
		// styleSpecificFormat.
		import_xml = new ImportGlobalFormat(reportmain);
		import_xml.importXML(xmlDir + "Style5.xml");
	}	
	
	public void importGlobalFormat(Report report) throws Exception
	{
		this.report = report;
	}
		
	public void styleSpecificFormat(boolean changingStyle)
	{
		cellWidth = 1;
		// lineHeight is two pixels converted to inches, plus 0.02.
		lineHeight = QbUtil.toInch(2.0) + 0.02;
		plainFont = FontTable.newFont("Dialog", Font.PLAIN, 8);
		highlightedFont =FontTable.newFont("Dialog", Font.BOLD, 8);
		fontColor = new Color(63, 63, 76);
		
		ReportTable table = report.getReportTables().elementAt(0);
		ReportCell[] cell = report.getReportHeader().getData();
		
		////////set the height of header
		report.getReportHeader().setHeight(reportHeaderHeight);
		
		/////set the value for table
		table.setHeight(cellHeight);///padding
		
		
		
		// Every type except crosstabs keeps a 0.24 header; crosstabs take cellHeight per header
		// row.
		table.getHeader().setHeight(0.24);
		
		int ct = 1;
		// Header row count as in ReportStyle4: the column breaks, plus one for shown aggregation
		// with two or more column break values, plus one for aggregation in the header.
		if (report.reportType == 2) {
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
			table.getHeader().setHeight(cellHeight*ct);
		}

		int columnCount = 0;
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
		//the master field
		if(report.reportType == 3)
		{
			// Stacked layout: non-header cells get the plain font and master column headers the
			// style's font colour. When changingStyle is true, the fields keep their positions.
			if (report.isSideBySideLayout() == false) {
				cell = ((ReportTreeTable) table).getSubTable(0).getHeader()
						.getData();
				for (int i = 0; i < cell.length; i++) {
					int colIndex = cell[i].getColIndex(table);
					if (!(cell[i] instanceof ColumnHeader))
						cell[i].setFont(plainFont);
					if (cell[i] instanceof ColumnHeader
							&& report.colInfo[colIndex].isMaster()) {
						cell[i].setFontColor(fontColor);
					}
				}
				if(!changingStyle) moveMasterFieldsIn2Columns(cell);
			}
			else
			{
				// Side-by-side layout puts master cells two per row. i/2 is integer division, so
				// cells 0 and 1 share row 0. The height rounds up: 5 cells give (5+1)/2 = 3 rows.
				cell = table.getMasterSection().getData();
					for (int i = 0; i < cell.length; i++)
					{
						if (cell[i] instanceof ColumnHeader){
							cell[i].setFontColor(fontColor);
						}
						else{
							cell[i].setFont(plainFont);
						}
						cell[i].setY(i/2*cellHeight);
						cell[i].setWidth(1);
					}
					table.getMasterSection().setHeight((cell.length + 1) / 2 * cellHeight);
			}
		}
		
		if(report.reportType == 1 || report.reportType == 2)
		{
			ReportMultiSectionTable mtable = (ReportMultiSectionTable)table;
			// The loop bound is the row break footer count in both branches. The chosen header or
			// footer gets bold cells and a 0.24 height.
			for(int i=0;i<mtable.countRowBreakFooter();i++)
			{
				if(report.isColumnAggregationInHeader())			    
			    {
			        cell = table.getRowBreakHeader(i).getData();
			    }
			    else
			    {
			        cell = mtable.getRowBreakFooter(i).getData();
			    }
				for ( ReportCell element : cell) {
					element.setFont(highlightedFont);
				}
				if(report.isColumnAggregationInHeader())
	                mtable.getRowBreakHeader(i).setHeight(0.24);
			    else
			        mtable.getRowBreakFooter(i).setHeight(0.24);
			}
		}

		if(report.reportType == 1 || report.reportType == 2)
		{
			if(report.isColumnAggregationInHeader())
			{
				cell = table.getHeader().getData();
			}
			else
			{
				cell = table.getFooter().getData();
			}
			// Aggregate cells turn bold, while column headers and row break column headers keep
			// their font. The footer is resized only when it holds the aggregates.
			for (int j=0;j<cell.length;j++)
			{
				if (!(cell[j] instanceof ColumnHeader) && !(cell[j] instanceof RBColumnHeader)){
					cell[j].setFont(highlightedFont);
				}
			}
			if(!report.isColumnAggregationInHeader())
				table.getFooter().setHeight(0.24);
		}

		
		ReportLine headerLine = new ReportLine(false);
		headerLine.setHeight(lineHeight);
		// For a fixed-field crosstab with ct other than 1, the rule sits 0.30 per header row down,
		// so 3 rows put it at 0.9. Otherwise it sits one cellHeight down.
		if (report.isCrossTabFixedField()&&ct!=1)
			headerLine.setY(0.30*ct);
		else
			headerLine.setY(cellHeight);
		if(report.reportType != 3){
			table.getHeader().addData(headerLine);
		}
		else
		{
			if(report.isSideBySideLayout())
			{
				headerLine.setX(2.0);
			}
			// For tree tables, cell still holds the master cells gathered above, so the rule goes
			// under the last of them. The sub table header then grows by lineHeight.
			if (cell.length >= 1) {
				headerLine.setY(cell[cell.length-1].getY() + cell[cell.length-1].getHeight());
			}
			((ReportTreeTable)table).getSubTable(0).getHeader().addData(headerLine);
			((ReportTreeTable)table).getSubTable(0).getHeader().setHeight(((ReportTreeTable)table).getSubTable(0).getHeader().getHeight()+lineHeight);
		}
		
		ReportLine footerLine = new ReportLine(false);
		ReportLine footerLine2 = null;
		// Footer rule placement depends on the type. Type 0 puts it at the top of the table
		// footer, and type 2 in the table footer. Type 1 puts it in the first row break footer
		// when present, plus a default line in the table footer. Type 3 puts it in the first row
		// break footer when present, at x 2.0 in side-by-side layout.
		if (report.reportType == 0) {
			footerLine.setY(0);
			
			table.getFooter().addData(footerLine);
		}
		
		else if (report.reportType == 1) 
		{
		    ReportMultiSectionTable mtable = (ReportMultiSectionTable)table;
			for(int i=0;i<mtable.countRowBreakFooter();i++)
			{
				cell = mtable.getRowBreakFooter(i).getData();
				for ( ReportCell element : cell) {
					element.setFont(highlightedFont);
				}
			}
			if(((ReportMultiSectionTable)table).getRowBreakFooter(0)!=null)
			{
				((ReportMultiSectionTable)table).getRowBreakFooter(0).addData(footerLine);
			}	
			
			footerLine2 = new ReportLine();
			table.getFooter().addData(footerLine2);
		}
		
		
		else if (report.reportType == 2) {
			
			if(report.isColumnAggregationInHeader())
			{
				cell = table.getHeader().getData();
			}
			else
			{
				cell = table.getFooter().getData();
			}
			for (int j=0;j<cell.length;j++)
			{
				if (!(cell[j] instanceof ColumnHeader) && !(cell[j] instanceof RBColumnHeader)){
					cell[j].setFont(highlightedFont);
				}
			}
			table.getFooter().addData(footerLine);
		}
		
		else if (report.reportType == 3) {
			
			if(report.isSideBySideLayout()){
				footerLine.setX(2.0);
			}
			footerLine.setY(0);
			if(((ReportMultiSectionTable)table).getRowBreakFooter(0)!=null)
			{	
				((ReportMultiSectionTable)table).getRowBreakFooter(0).addData(footerLine);
			}
		}

		// The report's line settings are applied only after every rule has been placed.
		import_xml.importLine(report.lineSetting);

		setStyleID(headerLine);
		setStyleID(footerLine);
		// footerLine2 is created only for group reports (type 1).
		if (null != footerLine2) setStyleID(footerLine2);
	}
	
	/**
	 * Each loop stops after the first tagged line because this style adds at most one per section.
	 * Only the first row break footer is searched, as only it gets a line.
	 */
	public static void removeStyle(Report report)
	{
		ReportTable table = report.getReportTables().elementAt(0);
		ReportCell[] cell = table.getHeader().getData();
		for ( ReportCell element : cell) {
			if(element instanceof ReportLine && isStyleElement(element))
			{			
				table.getHeader().removeData(element);
				break;
			}
		}

		// Only the first sub table header is checked, since that is where the header rule goes for
		// tree tables.
		if(table instanceof ReportTreeTable && ((ReportTreeTable)table).countSubTable() > 0)
		{
			cell = ((ReportTreeTable)table).getSubTable(0).getHeader().getData();
			for ( ReportCell element : cell) {
				if(element instanceof ReportLine && isStyleElement(element))
				{
					((ReportTreeTable)table).getSubTable(0).getHeader().removeData(element);
					break;
				}
			}			
		}

		if(table.getRowBreakFooter(0) != null)
		{
			cell = table.getRowBreakFooter(0).getData();
			for ( ReportCell element : cell) {
				if(element instanceof ReportLine && isStyleElement(element))
				{
					table.getRowBreakFooter(0).removeData(element);
					break;
				}
			}
		}
		
		cell = table.getFooter().getData();
		for ( ReportCell element : cell) {
			if(element instanceof ReportLine && isStyleElement(element))
			{
				table.getFooter().removeData(element);		
				break;
			}
		}
	}
}
