/*
 * Exports a report as XML by reusing the DHTML export traversal of the parent class and overriding
 * its markup hooks, so that sections, rows, tables, cells, barcodes, images, charts, lines, grids,
 * sub-reports and rich text are written as XML elements instead of div markup. Attributes are
 * built per element from its properties by getAttribute, or by getLink for table links.
 * openElementTag and closeElementTag write nothing while either checkTotalPageNumber or
 * checkFitGroupOnPage is set, and writeHeadTag, writeTailTag and writeLinks do the same. inTable
 * records the table whose element is open, so that page breaks can close and reopen it.
 * Sub-reports and rich text are rendered by helper exporters on a separate thread while the caller
 * waits on the helper's lock.
 */
package sellerio.reportdesigner.report;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.common.util.internal.XMLUtil;
import sellerio.reportdesigner.ReportElements.ColumnBreakColumn;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportChartObject;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportRTFObject;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTableElement;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.ReportElements.SubReportObject;

/**
 * Tag and attribute names are public constants, so the same strings are shared by every place that
 * writes or compares them.
 */
public class XMLReport extends DHTMLReport
{

    private static final Logger LOGGER = Logger.getLogger(XMLReport.class.getName());
	/**
	 * Element names, written as tags by openElementTag and closeElementTag.
	 */
	public final static String REPORT="REPORT";
	public final static String SECTION="SECTION";
	public final static String TABLE="TABLE";
	public final static String CELL="CELL";
	public final static String BARCODE="BARCODE";
	public final static String IMAGE="IMAGE";
	public final static String CHART="CHART";
	public final static String LINE="LINE";
	public final static String GRID="GRID";
	public final static String RICHTEXT="RICHTEXT";
	/**
	 * Attribute names. getAttribute matches each requested name against these constants, so a name
	 * not listed there produces no output.
	 */
	public final static String NAME="Name";
	public final static String ID="ID";
	public final static String FONTCOLOR="FontColor";
	public final static String FONTTYPE="FontType";
	public final static String FONTSTYLE="FontStyle";
	public final static String FONTSIZE="FontSize";
	public final static String BACKGROUNDCOLOR="BackgroundColor";
	public final static String BORDERCOLOR="BorderColor";
	public final static String BORDERTHICKNESS="BorderThickness";
	public final static String ALIGNMENT="Alignment";
	public final static String VALIGNMENT="VerticalAlignment";
	public final static String LINK="Link";
	public final static String HINT="Hint";
	public final static String TARGET="Target";
	public final static String WIDTH="Width";
	public final static String HEIGHT="Height";
	public final static String X="X";
	public final static String Y="Y";
	public final static String WORDWRAP="WordWrap";
	public final static String TOPBORDERVISIBLE="TopBorderVisible";
	public final static String BOTTOMBORDERVISIBLE="BottomBorderVisible";
	public final static String THICKNESS="Thickness";
	public final static String COLOR="Color";
	public final static String LENGTH="Length";
	public final static String ORIENTATION="Orientation";
	public final static String LINESTYLE="LineStyle";
	public final static String ROW="Row";
	/**
	 * Elements of the page navigation block written by writeLinks.
	 */
	public final static String PAGELINK="PAGELINK";
	public final static String FIRST="FIRST";
	public final static String NEXT="NEXT";
	public final static String PREVIOUS="PREVIOUS";
	public final static String LAST="LAST";
	public final static String CURRENTPAGE="CURRENTPAGE";
	public final static String TOTALPAGES="TOTALPAGES";


	/**
	 * The table whose TABLE element is open, or null when output sits directly in a section;
	 * pageBreak and writeRemainingSubReports use it to decide whether to close and reopen TABLE or
	 * SECTION.
	 */
	protected ReportTable inTable=null;

	public XMLReport(Report report)
	{
		super(report);
	}

	public XMLReport(Report report,boolean skipFormatTable) {
		super(report,skipFormatTable);
	}

	/**
	 * Both overloads hand the whole traversal to exportDHTML and return its result; this overload
	 * passes a null file name.
	 */
	public boolean exportXML(OutputStream outstream) throws Exception {
		return super.exportDHTML(outstream,null);
	}
	public boolean exportXML(OutputStream outstream,String filename) throws Exception {
		return super.exportDHTML(outstream,filename);
	}

	/**
	 * The DHTML wrapper hooks are neutralised here: no div is opened, the container div writes
	 * nothing, and the close tag is empty, so no HTML wrapper reaches the XML output.
	 */
	protected int openDivTag(sellerio.reportdesigner.ReportElements.ReportElement section) {
		return 0;
	}

	protected void writeReportContainerDiv(boolean open) throws Exception{
	}

	protected String writeCloseDivTag()
	{
		return "";
	}

	/**
	 * The parent's section and row closing hooks map to the matching SECTION and ROW end tags.
	 */
	protected void closeSectionTag() throws Exception	{
		closeElementTag(SECTION);
	}

	protected void closeRowTag() throws Exception	{
		closeElementTag(ROW);
	}


	/**
	 * For ReportSection instances the background is written as the BackgroundColor attribute by
	 * writeSectionTag, so this hook writes nothing.
	 */
	protected void writeSectionBgColor(ReportElement section)  throws IOException	{

	}

	/**
	 * A ReportSection opens SECTION with name, id, colours, border and height; any other element
	 * opens ROW carrying only Height. A failure is logged at FINEST and rethrown as an IOException
	 * with only the message, to fit this signature.
	 */
	protected void writeSectionTag(ReportElement section)  throws IOException	{
		try
		{
			if (section instanceof ReportSection) {
				String[] names={NAME,ID,BACKGROUNDCOLOR,BORDERTHICKNESS,BORDERCOLOR,HEIGHT};
				openElementTag(SECTION, section, null, 0, names);
			}
			else {
				String[] names={HEIGHT};
				openElementTag(ROW, section, null, 0, names);
			}
		}
		catch(Exception ex)
		{
			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.log(Level.FINEST, "Failed to write section tag", ex);
			}
			throw new IOException(ex.getMessage());
		}
	}

	/**
	 * TABLE is closed before the parent's break and reopened after it with the same attributes, so
	 * the open table element stays properly nested around whatever the parent writes for the page
	 * break.
	 */
	protected void pageBreak(ReportSection section) throws Exception	{
		if(inTable!=null) closeElementTag(TABLE);
		super.pageBreak(section);
		if(inTable!=null)
		{
			String[] names={ID,BACKGROUNDCOLOR,ROW};
			openElementTag(TABLE,inTable,null,0,names);
		}
	}

	/**
	 * Invisible tables produce nothing. inTable is set before the parent writes the rows so that
	 * pageBreak, if called during them, reopens TABLE; it is cleared once the element is closed.
	 */
	protected void writeCells(ReportTable tbl) throws Exception
	{
		if (!tbl.isVisible()) return;
		inTable=tbl;
		String[] names={ID,BACKGROUNDCOLOR,ROW};
		openElementTag(TABLE,tbl,null,0,names);
		super.writeCells(tbl);
		closeElementTag(TABLE);
		inTable=null;
	}

	/**
	 * Builds a one-cell section spanning the full page width with a random font colour;
	 * writeWaterMark is its only caller.
	 */
	private ReportSection createEvalSection(String text) {
		ReportSection rs = new ReportSection("EVAL_STMT");
		rs.setText("Evaluation Statement");
		ReportCell cell = new ReportCell(text);
		cell.setWidth(report.getPageWidth());
		cell.setFontColor(IOUtil.getRandomColor());
		rs.addData(cell);
		return rs;
	}

	/**
	 * The parent returns an HTML fragment, and only its image source is kept as the element's
	 * CDATA body; the method returns an empty string rather than the parent's fragment.
	 */
	protected String writeBarcode(ReportElement elt) throws IOException,Exception
	{
		String imgURL=super.writeBarcode(elt);
		// keep only the quoted value of the SRC attribute
		if(imgURL!=null)
		{
			// Example: for a fragment containing SRC="bc3.png", index points at S,
			// substring(index+5) starts at b, and cutting at the next quote leaves bc3.png. A
			// fragment without SRC=" is written unchanged.
			int index=imgURL.indexOf("SRC=\"");
							if(index>=0)
								{
									imgURL=imgURL.substring(index+5);
									index=imgURL.indexOf('"');
									imgURL=imgURL.substring(0,index);
								}
		}

		String[] names={ID,X,Y,WIDTH,HEIGHT,BACKGROUNDCOLOR,BORDERTHICKNESS,BORDERCOLOR,
		FONTSIZE,FONTTYPE,FONTSTYLE,FONTCOLOR,ALIGNMENT,VALIGNMENT,LINK,HINT,TARGET};
		openElementTag(BARCODE,elt,null,0,names);
		writeCDATA(imgURL);
		closeElementTag(BARCODE);
		return "";
	}

	protected void writeText(ReportElement elt,ReportTable tbl,int row) throws Exception
	{
		writeText(elt,tbl,row,-1);
	}

	/**
	 * The string customizer, when present, encodes the text first. The text is then broken into
	 * lines using the font metrics, the element width and the no-wrap flag, and each line is
	 * followed by a newline: lines Total and Sales become "Total\nSales\n". The result is
	 * XML-encoded as the CELL body.
	 */
	protected void writeText(ReportElement elt,ReportTable tbl,int row,int eltW) throws Exception
	{
		Font font=elt.getRefFont();
		String text=elt.getText();

		if(reportUI.report.getStringCustomizer()!=null)
			text=reportUI.report.getStringCustomizer().encodeString(text);
		FontMetrics fm=getFontMetrics(font);
		String[] strList=ReportGraphics.tokenizer(text,fm,elt.getWidthOfElement(),elt.isNoWrap());
		String str="";
		for(String element : strList) {
			str+=element+"\n";
		}
		String[] names={ID,X,Y,WIDTH,HEIGHT,BACKGROUNDCOLOR,BORDERTHICKNESS,BORDERCOLOR,
		FONTSIZE,FONTTYPE,FONTSTYLE,FONTCOLOR,ALIGNMENT,VALIGNMENT,LINK,HINT,TARGET};
		openElementTag(CELL,elt,tbl,row,names);
		out.write(encodeXML(str));
		closeElementTag(CELL);
	}

	/**
	 * Images carry the positional, colour and border attributes plus alignment and link data, but
	 * no font attributes.
	 */
	protected String writeImage(ReportImage image,ReportTable tbl,int row) throws Exception
	{
		String imgURL=super.writeImage(image,tbl,row);
		if(imgURL!=null)
		{
			int index=imgURL.indexOf("SRC=\"");
							if(index>=0)
								{
									imgURL=imgURL.substring(index);
									index=imgURL.indexOf('"');
									imgURL=imgURL.substring(0,index);
								}
		}

		String[] names={ID,X,Y,WIDTH,HEIGHT,BACKGROUNDCOLOR,BORDERTHICKNESS,BORDERCOLOR,
		ALIGNMENT,VALIGNMENT,LINK,HINT,TARGET};
		openElementTag(IMAGE,image,tbl,row,names);
		writeCDATA(imgURL);
		closeElementTag(IMAGE);
		return "";
	}

	/**
	 * Any failure, including one inside the parent's chart rendering, is logged at FINEST and
	 * yields an empty string, so a failing chart does not stop the export.
	 */
	protected String writeChart(ReportChartObject chart,ReportTable tbl,ReportCell[] cells,int row)
	{
		try
		{
			String imgURL=super.writeChart(chart,tbl,cells,row);
			if(imgURL!=null)
			{
				int index=imgURL.indexOf("SRC=\"");
								if(index>=0)
									{
										imgURL=imgURL.substring(index);
										index=imgURL.indexOf('"');
										imgURL=imgURL.substring(0,index);
									}
			}

			String[] names={ID,X,Y,WIDTH,HEIGHT,BACKGROUNDCOLOR,BORDERTHICKNESS,BORDERCOLOR,
			ALIGNMENT,VALIGNMENT,LINK,HINT,TARGET};
			openElementTag(CHART,chart,tbl,row,names);
			writeCDATA(imgURL);
			closeElementTag(CHART);
			return "";
		}
		catch(Exception e) {
			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.log(Level.FINEST, "Failed to write chart", e);
			}
			return "";
		}
	}

	//written line
	protected void writeReportLine(ReportLine line, ReportTableElement panel)
	{
		try
		{
			String[] names={ID,X,Y,THICKNESS,LENGTH,LINESTYLE,COLOR,ORIENTATION};
			openElementTag(LINE,line,panel,0,names);
			closeElementTag(LINE);
		}
		catch(Exception ex)
		{
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.log(Level.FINE, "Failed to write report line", ex);
			}
		}
	}
	//written grid
	protected void writeReportGrid(ReportGrid grid, ReportTableElement panel)
	{
		try
		{
			String[] names={ID,X,Y,WIDTH,HEIGHT,BORDERTHICKNESS,BORDERCOLOR,LINESTYLE,TOPBORDERVISIBLE,BOTTOMBORDERVISIBLE};
			openElementTag(GRID,grid,panel,0,names);
			closeElementTag(GRID);
		}
		catch(Exception ex)
		{
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.log(Level.FINE, "Failed to write report grid", ex);
			}
		}
	}

	protected void writeHeadTag() throws IOException
	{
		// Skipped during counting passes so that the XML declaration and root element are written
		// only once, in the final pass.
		if(!checkTotalPageNumber && !checkFitGroupOnPage)
		{
			out.write("<?xml version=\"1.0\" encoding=\""+ ServerMessage.xmlEncoding +"\"?>\n");
			// The background is written as a signed ARGB integer, so the white default is -1.
			String bgcolor=Color.white.getRGB()+"";
			if(report.getBackgroundColor()!=null)
				bgcolor=report.getBackgroundColor().getRGB()+"";
			out.write("<" + REPORT + " name=\""+encodeXML(report.getName())+"\" " +
					"TopMargin=\""+QbUtil.toPixel_export(topMargin)+"\" "+
					"BottomMargin=\""+QbUtil.toPixel_export(bottomMargin)+"\" "+
					"LeftMargin=\""+QbUtil.toPixel_export(leftMargin)+"\" "+
					"RightMargin=\""+QbUtil.toPixel_export(rightMargin)+"\" "+
					WIDTH+"=\""+QbUtil.toPixel_export(maxWidthOfSections)+"\" "+
					BACKGROUNDCOLOR+"=\""+bgcolor+"\">");
		}
	}

	/**
	 * Uses the same guard as writeHeadTag, so the root end tag is written only when its start tag
	 * was.
	 */
	protected void writeTailTag() throws IOException
	{
		if(!checkTotalPageNumber && !checkFitGroupOnPage)
		out.write("</"+REPORT+">");
	}

	/**
	 * Only evaluation builds insert a section here. elementYPos is saved and restored so the
	 * inserted section does not shift the vertical position of the content written after it.
	 */
	protected void writeWaterMark(String text, boolean top) throws Exception{
		if (ServerMessage.isEvalVersion()) {
			double old_elementYPos = elementYPos;
			writeSection(createEvalSection("Evaluation copy by Sample Vendor Corp."), hTable, false);
			elementYPos = old_elementYPos;
		}

	}

	/**
	 * Only the top call writes anything, and only in the final pass. The block lists the first,
	 * previous, next and last file names plus the current and total page numbers.
	 */
	public void writeLinks(boolean top) throws IOException
	{
		if(!checkTotalPageNumber && !checkFitGroupOnPage)
		{
			if(top)
			{
				try
				{
					linksHeight=0;
					openElementTag(PAGELINK, null, null, 0, null);
			    	openElementTag(FIRST, null, null, 0, null);
			    	out.write(encodeXML(getRelativeFileName(originalFileName)));
			    	closeElementTag(FIRST);

			    	String prevString=null, nextString=null;
			    	// Page 1 is the original file and later pages are numbered files. Page 3 links
			    	// back to numbered file 2, page 2 links back to the original, and page 1
			    	// leaves PREVIOUS empty.
			    	if(currentPageNumber>2) {
			    		prevString=getRelativeFileName(getFileName(prefix,currentPageNumber-1,getExtension()));
			    	}
			    	else if(currentPageNumber==2){
			    		prevString=getRelativeFileName(originalFileName);
			    	}
			    	// With 5 pages, pages 1 to 3 point to the next numbered file, page 4 points to
			    	// lastFileName, and page 5 leaves NEXT empty.
			    	if(currentPageNumber<totalPageNumber-1) {
			    		nextString=getRelativeFileName(getFileName(prefix,currentPageNumber+1,getExtension()));
			    	}
			    	else if(currentPageNumber==totalPageNumber-1) {
						nextString=getRelativeFileName(lastFileName);
					}
			    	openElementTag(PREVIOUS, null, null, 0, null);
			    	if (prevString!=null) { out.write(encodeXML(prevString)); }
			    	closeElementTag(PREVIOUS);

			    	openElementTag(NEXT, null, null, 0, null);
			    	if (nextString!=null) { out.write(encodeXML(nextString)); }
			    	closeElementTag(NEXT);

			    	openElementTag(LAST, null, null, 0, null);
			    	// A single-page report uses the original file as its last page.
			    	if(totalPageNumber==1) {
			    		out.write(encodeXML(getRelativeFileName(originalFileName)));
			    	}
			    	else {
			    		out.write(encodeXML(getRelativeFileName(lastFileName)));
			    	}
			    	closeElementTag(LAST);

			    	openElementTag(CURRENTPAGE, null, null, 0, null);
			    	out.write(currentPageNumber+"");
			    	closeElementTag(CURRENTPAGE);

			    	openElementTag(TOTALPAGES, null, null, 0, null);
			    	out.write(totalPageNumber+"");
			    	closeElementTag(TOTALPAGES);

			    	closeElementTag(PAGELINK);
				}
				catch(Exception ex)
				{
					if (LOGGER.isLoggable(Level.FINEST)) {
						LOGGER.log(Level.FINEST, "Failed to write links", ex);
					}
					// Failures are logged at FINEST and rethrown as an IOException carrying only
					// the message.
					throw new IOException(ex.getMessage());
				}

			}
		}
	}//end of writeLinks

	/**
	 * Returns the helper exporter, or null when the security level hides the sub-report or any
	 * exception occurs; the exception is logged at FINE only.
	 */
	protected ISubReportExport writeSubReport(SubReportObject subReport,ReportTable tbl)
	{
		try
		{
			ReportElement securityLevel = subReport.getSecurityLevel(report.getPreviewSecurityLevel());
			if (securityLevel!=null && !securityLevel.isVisible()) { return null; }
			Report sreport=null;
			// With a usable report, query parameters force a reload using the parent report and
			// table, and a driver name forces a fresh load. Otherwise the data are reloaded into a
			// copy. If that fails, the first table is hidden, the height is set to 0 and the error
			// text is stored on the parent report.
			if(subReport.hasUsableReport()) {
				sreport=subReport.getSubReport().getReportInfo();
				if(sreport.getQueryParams().size()!=0) {
					sreport = subReport.reloadReportWithParameters(sreport,report,tbl);
				}
				else if (sreport.dbInfo.getDriverName()!=null) {
					sreport = subReport.loadReport(report,tbl);
				}
				else
				{
					try {
						Report temp=ReloadReport.reloadData(new Report(sreport),false);
						if (temp!=null) sreport=temp;
					}
					catch(Exception ex) {
						sreport.getReportTables().elementAt(0).setVisible(false);
						subReport.setHeight(0);
						report.setInitializeReportError(LanguageEncoder.getText("Subreport datasource not found!")+"\n"+IOUtil.getStackTrace(ex));
					}
				}
			}
			else
			{
				sreport = subReport.loadReport(report,tbl);
			}

			// -1 marks a sub-report that resizes to fit its content. A fixed one gets its bottom
			// edge: height 200 at elementYPos 500 with y 30 gives 730.
			double pageHeight=-1;
			if(!subReport.isResizeToFitContent())
				pageHeight=subReport.getHeight()+elementYPos+subReport.getY();

			String[] names={ID,X,Y,WIDTH};
			openElementTag(REPORT, subReport, null, 0, names);

			// The sub-report inherits the parent's multi-page setting and DHTML top margin before
			// its exporter is built at the absolute position elementXPos plus x, elementYPos plus
			// y.
			sreport.setExportToMultiPages(report.isExportToMultiPages());
			sreport.setDHTMLTopMargin(report.getDHTMLTopMargin());
			ISubReportExport dhtmlSub=new XMLSubReport(sreport,
																			elementXPos+subReport.getX(),
																			elementYPos+subReport.getY(),
																			subReport.getWidth(),
																			pageHeight,
																			this);
			Object LOCK=dhtmlSub.getLOCK();
			// The lock is held when the thread starts and wait releases it, so a notification sent
			// under that lock after the helper finishes cannot be missed. An interrupt ends the
			// wait early without an error.
			synchronized(LOCK)
			{
				new Thread(dhtmlSub).start();
				try {
					LOCK.wait();//wait until sub-report finished
				}
				catch(InterruptedException e) {
				}
			}

			// The counts are taken over so that image and barcode numbering continues after the
			// sub-report's output. The sub-report's triggered alerts are also added to the parent
			// report.
			imageCount=dhtmlSub.getImageCount();//take over image count from sub-report
			barcodeCount=dhtmlSub.getBarcodeCount();//take over barcode count from sub-report
			report.addTriggeredAlerts(sreport.getTriggeredAlerts(), sreport.getFileNameWithoutPath());

			return dhtmlSub;
		}
		catch(Exception ex)
		{
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.log(Level.FINE, "Failed to write sub-report", ex);
			}
		}

		return null;
	}

	/**
	 * The rich text is broken into lines at the element's width before the helper is built. The
	 * visibility check, page-height rule, thread handling and counter handover match
	 * writeSubReport.
	 */
	protected ISubReportExport writeRTFObject(ReportRTFObject rtfObject,ReportTable tbl)
	{
		try
		{
			ReportElement securityLevel = rtfObject.getSecurityLevel(report.getPreviewSecurityLevel());
			if (securityLevel!=null && !securityLevel.isVisible()) { return null; }

			Vector<Vector<Object[]>> lines=reportGraphics.breakRichText(rtfObject,report,tbl,rtfObject.getWidthOfElement(),true);

			double pageHeight=-1;
			if(!rtfObject.isResizeToFitContent())
				pageHeight=rtfObject.getHeight()+elementYPos+rtfObject.getY();

			String[] names={ID,X,Y,WIDTH};
			openElementTag(RICHTEXT, rtfObject, null, 0, names);

			ISubReportExport dhtmlSub=new XMLRTFObject(
											rtfObject,
											lines,
											elementXPos+rtfObject.getX(),
											elementYPos+rtfObject.getY(),
											rtfObject.getWidth(),
											pageHeight,
											this);
			Object LOCK=dhtmlSub.getLOCK();
			synchronized(LOCK)
			{
				new Thread(dhtmlSub).start();
				try {
					LOCK.wait();//wait until sub-report finished
				}
				catch(InterruptedException e) {
				}
			}
			imageCount=dhtmlSub.getImageCount();//take over image count from sub-report
			barcodeCount=dhtmlSub.getBarcodeCount();//take over barcode count from sub-report
			return dhtmlSub;
		}
		catch(Exception ex)
		{
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.log(Level.FINE, "Failed to write RTF object", ex);
			}
		}

		return null;
	}

	/**
	 * Wraps the parent's master-section output in a SECTION element carrying position and size
	 * attributes, which plain sections do not get.
	 */
	protected void writeMasterSection(ReportSection masterSection,ReportTable tbl) throws Exception
	{
		String[] names={NAME,ID,X,Y,WIDTH,HEIGHT,BACKGROUNDCOLOR,BORDERTHICKNESS,BORDERCOLOR};
		openElementTag(SECTION, masterSection, tbl, 0, names);
		super.writeMasterSection(masterSection,tbl);
		closeElementTag(SECTION);

	}


	public static String encodeXML(String text)
	{
		return XMLUtil.encodeXML(text);
	}


	/**
	 * Each attribute fragment brings its own surrounding spaces. LINK inside a ReportTable goes
	 * through getLink, so drill-down targets are resolved for the given row. With null names, as
	 * for the navigation elements, a bare tag is written.
	 */
	protected void openElementTag(String tag, ReportElement element, ReportTableElement table, int row, String[] names) throws Exception
	{
		// Blank tags and counting passes write nothing, and closeElementTag uses the same guard,
		// so start and end tags stay paired.
		if(checkTotalPageNumber || tag==null || tag.trim().equals("") || checkFitGroupOnPage) return;
		String str="<"+tag.trim();
		if(names!=null)
		{
			for(String name : names) {
				if(name!=null && name.equals(XMLReport.LINK) && table instanceof ReportTable)
					str+=" "+XMLReport.LINK+"=\""+encodeXML(getLink(element,(ReportTable)table,row))+"\" ";
				else
					str+=getAttribute(element, name, table);
			}
		}
		str+=">\n";

		out.write(str);
	}

	protected void closeElementTag(String element) throws Exception
	{
		if(checkTotalPageNumber || element==null || element.trim().equals("") || checkFitGroupOnPage) return;
		out.write("</"+encodeXML(element.trim())+">\n");
	}

	/**
	 * Replaces the two-character sequence backslash-n with a real newline before CDATA encoding,
	 * so escaped line breaks in the text become real ones.
	 */
	private void writeCDATA(String text) throws Exception
	{
		String str=QbUtil.replace(text,"\\n","\n");
		out.write(XMLUtil.encodeCDATA(str));
	}

	/**
	 * Returns a fragment such as  Height="40"  or an empty string when the element is null, the
	 * name is unmatched, or a guarded case fails (an alignment index out of range, or a line-only
	 * or grid-only attribute on another element). Colours are written as signed RGB integers.
	 */
	private String getAttribute(ReportElement element, String Attr, ReportTableElement currentPanel) {
		if(element!=null)
		{
			if(Attr.equals(XMLReport.FONTCOLOR))
			{
				Color color=(element.getFontColor()!=null)?element.getFontColor():Color.white;
				return " "+XMLReport.FONTCOLOR+"=\""+color.getRGB()+"\" ";
			}
			else if(Attr.equals(XMLReport.FONTTYPE))
			{
				return " "+XMLReport.FONTTYPE+"=\""+encodeXML(element.getRefFont().getName())+"\" ";
			}
			else if(Attr.equals(XMLReport.FONTSTYLE))
			{
				if(element.getRefFont()==null)
				return " "+XMLReport.FONTSTYLE+"=\""+((Font)null)+"\" ";
				else
				{
				// Font.BOLD is 1 and Font.ITALIC is 2, so 3 is both together; any other style
				// value falls through to plain.
				if(element.getRefFont().getStyle()==Font.BOLD)//Bold
					return " "+XMLReport.FONTSTYLE+"=\"bold\" ";
				else if(element.getRefFont().getStyle()==Font.ITALIC)//italic
					return " "+XMLReport.FONTSTYLE+"=\"italic\" ";
				else if(element.getRefFont().getStyle()==3)//bold & italic
					return " "+XMLReport.FONTSTYLE+"=\"italic_bold\" ";
				}
					return " "+XMLReport.FONTSTYLE+"=\"plain\" ";
			}

			else if(Attr.equals(XMLReport.FONTSIZE))
			{
				return " "+XMLReport.FONTSIZE+"=\""+encodeXML(Integer.toString(element.getRefFont().getSize()))+"\" ";
			}
			else if(Attr.equals(XMLReport.BACKGROUNDCOLOR))
			{
				if(element.getBgColor()!=null)
				return " "+XMLReport.BACKGROUNDCOLOR+"=\""+element.getBgColor().getRGB()+"\" ";
				else
				return " "+XMLReport.BACKGROUNDCOLOR+"=\""+((Color)null)+"\" ";
			}
			else if(Attr.equals(XMLReport.BORDERCOLOR))
			{
				if(element.getBorderColor()!=null) return " "+XMLReport.BORDERCOLOR+"=\""+element.getBorderColor().getRGB()+"\" ";
				else return XMLReport.BORDERCOLOR+"=\""+((Color)null)+"\" ";
			}
			else if(Attr.equals(XMLReport.BORDERTHICKNESS))
			{
				return " "+XMLReport.BORDERTHICKNESS+"=\""+element.getBorderThickness()+"\" ";
			}
			else if(Attr.equals(XMLReport.ALIGNMENT) && element.getAlign() >= 0 && element.getAlign() < ALIGN.length)
			{
				return " "+XMLReport.ALIGNMENT+"=\""+ALIGN[element.getAlign()]+"\" ";
			}
			else if(Attr.equals(XMLReport.VALIGNMENT) && element.getVAlign() >= 0 && element.getVAlign() < VALIGN.length)
			{
				return " "+XMLReport.VALIGNMENT+"=\""+VALIGN[element.getVAlign()]+"\" ";
			}
			else if(Attr.equals(XMLReport.WIDTH)){
			// A double grid (style 2) adds six border thicknesses to the width, and any other
			// style adds two: width 100 with thickness 2 gives 112 or 104. X and Y shift back by
			// three or one thickness to match, so the extra space is split evenly on both sides.
			if(element instanceof ReportGrid)
				{
				ReportGrid grid=(ReportGrid)element;
				if(((ReportGrid)element).getGridStyle() == 2)//double
					return " "+XMLReport.WIDTH+"=\""+(grid.getWidthOfElement()+grid.getBorderThickness()*6)+"\" ";
				else return " "+XMLReport.WIDTH+"=\""+(grid.getWidthOfElement()+grid.getBorderThickness()*2)+"\" ";
				}
			return " "+XMLReport.WIDTH+"=\""+element.getWidthOfElement()+"\" ";
			}
			else if(Attr.equals(XMLReport.HEIGHT)){
					if(element instanceof ReportGrid)
					{
						ReportGrid grid=(ReportGrid)element;
						// A negative grid height means the grid takes its height from the
						// enclosing panel.
						if(grid.getHeight()<0) return " "+XMLReport.HEIGHT+"=\""+currentPanel.getHeightOfElement()+"\" ";

						if(((ReportGrid)element).getGridStyle() == 2)//double
						return " "+XMLReport.HEIGHT+"=\""+(element.getHeightOfElement()+grid.getBorderThickness()*6)+"\" ";
						else return " "+XMLReport.HEIGHT+"=\""+(element.getHeightOfElement()+grid.getBorderThickness()*2)+"\" ";
					}
					return " "+XMLReport.HEIGHT+"=\""+element.getHeightOfElement()+"\" ";
			}
			else if(Attr.equals(XMLReport.X)){
				if(element instanceof ReportGrid)
				{
				ReportGrid grid=(ReportGrid)element;
				if(((ReportGrid)element).getGridStyle() == 2)//double
					return " "+XMLReport.X+"=\""+(QbUtil.toPixel_export(getX(grid))-grid.getBorderThickness()*3)+"\" ";
				else return " "+XMLReport.X+"=\""+(QbUtil.toPixel_export(getX(grid))-grid.getBorderThickness())+"\" ";
				}
				return " "+XMLReport.X+"=\""+QbUtil.toPixel_export(getX(element))+"\" ";
			}
			else if(Attr.equals(XMLReport.Y)){
				if(element instanceof ReportGrid)
				{
				ReportGrid grid=(ReportGrid)element;
				if(((ReportGrid)element).getGridStyle() == 2)//double
					return " "+XMLReport.Y+"=\""+(QbUtil.toPixel_export(getY(grid))-grid.getBorderThickness()*3)+"\" ";
				else return " "+XMLReport.Y+"=\""+(QbUtil.toPixel_export(getY(grid))-grid.getBorderThickness())+"\" ";
				}
				return " "+XMLReport.Y+"=\""+QbUtil.toPixel_export(getY(element))+"\" ";
			}

			else if(Attr.equals(XMLReport.ID))
			{
				if(element.getID()!=null && !element.getID().trim().equals(""))
					return " "+XMLReport.ID+"=\""+encodeXML(element.getID())+"\" ";
				else return " "+XMLReport.ID+"=\"\" ";
			}
			else if(Attr.equals(XMLReport.NAME))
			{
				if(element.getText()!=null && !element.getText().trim().equals(""))
					return " "+XMLReport.NAME+"=\""+encodeXML(element.getText())+"\" ";
				else return " "+XMLReport.NAME+"=\"\" ";
			}
			else if(Attr.equals(XMLReport.LINK))
			{
					if(element.getLink()!=null && !element.getLink().trim().equals(""))
						return " "+XMLReport.LINK+"=\""+encodeXML(element.getLink().trim())+"\" ";
					else return " "+XMLReport.LINK+"=\"\" ";
			}
			else if(Attr.equals(XMLReport.HINT))
			{
					if(element.getHint()!=null && !element.getHint().trim().equals(""))
						return " "+XMLReport.HINT+"=\""+encodeXML(element.getHint().trim())+"\" ";
					else return " "+XMLReport.HINT+"=\"\" ";
			}

			else if(Attr.equals(XMLReport.TARGET))
			{
					if(element.getTarget()!=null && !element.getTarget().trim().equals(""))
						return " "+XMLReport.TARGET+"=\""+encodeXML(element.getTarget().trim())+"\" ";
					else return " "+XMLReport.TARGET+"=\"\" ";
			}

			else if(Attr.equals(XMLReport.THICKNESS) && element instanceof ReportLine)
			{
				ReportLine line=(ReportLine)element;
				if(line.isVertical()) return " "+XMLReport.THICKNESS+"=\""+(line.getWidthOfElement()-2)+"\" ";
				else return " "+XMLReport.THICKNESS+"=\""+(line.getHeightOfElement()-2)+"\" ";
			}
			else if(Attr.equals(XMLReport.LENGTH) && element instanceof ReportLine)
			{
				ReportLine line=(ReportLine)element;
				if(line.isVertical())
				{
					int height=line.getHeightOfElement();
					// A vertical line with a negative height spans the whole panel, so its length
					// comes from the panel height.
					if(line.getHeight()<0) height=currentPanel.getHeightOfElement();

					return " "+XMLReport.LENGTH+"=\""+height+"\" ";
				}
				else return " "+XMLReport.LENGTH+"=\""+line.getWidthOfElement()+"\" ";
			}
			else if(Attr.equals(XMLReport.ORIENTATION) && element instanceof ReportLine)
			{
				ReportLine line=(ReportLine)element;
				if(line.isVertical()) return " "+XMLReport.ORIENTATION+"=\"vertical\" ";
				else return " "+XMLReport.ORIENTATION+"=\"horizontal\" ";
			}
			else if(Attr.equals(XMLReport.LINESTYLE))
			{
				// Style 2 is double, 3 is dash, and any other value is solid; an element that is
				// neither a line nor a grid gets no LineStyle attribute.
				if (element instanceof ReportLine) {
					ReportLine line=(ReportLine)element;
					if(line.getLineStyle() == 2)
						return " "+XMLReport.LINESTYLE+"=\"double\" ";
					else if(line.getLineStyle() == 3)
						return " "+XMLReport.LINESTYLE+"=\"dash\" ";
					else return " "+XMLReport.LINESTYLE+"=\"solid\" ";
				}
				else if (element instanceof ReportGrid) {
					ReportGrid grid=(ReportGrid)element;
					if(grid.getGridStyle() == 2)
						return " "+XMLReport.LINESTYLE+"=\"double\" ";
					else if(grid.getGridStyle() == 3)
						return " "+XMLReport.LINESTYLE+"=\"dash\" ";
					else return " "+XMLReport.LINESTYLE+"=\"solid\" ";
				}
			}
			else if(Attr.equals(XMLReport.WORDWRAP))
			{
				return " "+XMLReport.WORDWRAP+"=\""+(!element.isNoWrap())+"\" ";
			}
			else if(Attr.equals(XMLReport.ROW) && element instanceof ReportTable)
			{
				return " "+XMLReport.ROW+"=\""+((ReportTable)element).getRowCount()+"\" ";
			}
			else if(Attr.equals(XMLReport.TOPBORDERVISIBLE) && (element instanceof ReportGrid))
			{
				ReportGrid grid=(ReportGrid)element;
				// A grid shows its top border only when it has no previous grid, and its bottom
				// border only when it has no next one.
				return " "+XMLReport.TOPBORDERVISIBLE+"=\""+ (grid.previous()==null) +"\" ";
			}
			else if(Attr.equals(XMLReport.BOTTOMBORDERVISIBLE) && (element instanceof ReportGrid))
			{
				ReportGrid grid=(ReportGrid)element;
				return " "+XMLReport.BOTTOMBORDERVISIBLE+"=\""+ (grid.next()==null) +"\" ";
			}
		}

		return "";
	}

	/**
	 * Without a drill-down name, the element's trimmed link is returned, or an empty string if it
	 * has none. Otherwise a servlet URL is built from the current drill-down node. Any failure,
	 * including a child that is not found or a missing value, is logged at FINER and yields an
	 * empty string.
	 */
	private String getLink(ReportElement elt,ReportTable tbl,int row)
	{
		if(elt.getDrillDownName()==null)
		{
			if(elt.getLink()==null) return "";
			else return elt.getLink().trim();
		}
		try {
			DrillDownNode node=null;

			DrillDownNode parentNode=report.currentNode;
			// Takes the first child whose name matches; setting i to the child count ends the
			// loop.
			for(int i=0;i<parentNode.getChildCount();i++) {
				if(elt.getDrillDownName().equals(parentNode.getChildAt(i).getName())) {
					node=parentNode.getChildAt(i);
					i=parentNode.getChildCount();
				}
			}

			int[] mapping=node.getColumnMapping();

			ReportTable tempTable=tbl;
			// Tree tables are descended through their first sub-table until a plain table supplies
			// the column data.
			while (tempTable instanceof ReportTreeTable) {
				tempTable=((ReportTreeTable)tempTable).getSubTable(0);
			}

			String parameters="";
			Object value=null;
			for(int i=0;i<mapping.length;i++) {
				value = null;
				// Cross-tab drill-downs read the column-break text when both the mapped column and
				// the cell's column are column breaks, and otherwise the first row's data; other
				// drill-downs read the value at the given row. Each value becomes PARAM0, PARAM1
				// and so on, URL-encoded.
				if (node.isCrossTabDrillDown()) {
					if (report.colInfo[mapping[i]].isColumnBreak() && ((ReportCell)elt).getColumn() instanceof ColumnBreakColumn)
						value = ((ColumnBreakColumn)((ReportCell)elt).getColumn()).getText(report, mapping[i]);
					else
						value = tempTable.getColumn(report.getColumnIndex(mapping[i])).getData(0);
				}
				else {
					value = tempTable.getColumn(report.getColumnIndex(mapping[i])).getDrillDownData(row);
				}
				if (value == null) {
					throw new Exception("No data available for drill-down.");
				}
				parameters+= "&PARAM"+i+"="+ QbUtil.urlEncode(DataType.write(value));
			}

			String servletDirectory = report.getServletDirectory();
			// The directory is normalised to forward slashes with leading and trailing slashes:
			// reports\drill becomes /reports/drill/. Without one, /servlet/ is used.
			if(servletDirectory != null)
			{
				servletDirectory = servletDirectory.replace('\\', '/');
				if(!servletDirectory.startsWith("/"))
				servletDirectory = "/" + servletDirectory;
				if(!servletDirectory.endsWith("/"))
				servletDirectory = servletDirectory + "/";

			}
			else	servletDirectory = "/servlet/";


			String link=report.protocol+report.serverName+":"+report.servletRunnerPort+servletDirectory+"DrillDownReportServlet?";
			// ROOT_FILENAME is added only when the root node has a non-empty file name. FORMAT
			// carries the value of getExtension.
			if(!node.getRoot().getFileName().equals(""))
				link+="ROOT_FILENAME="+QbUtil.urlEncode(node.getRoot().getFileName())+"&";
			link+="FILENAME="+QbUtil.urlEncode(node.getFileName())+"&FORMAT="+getExtension()+parameters;
			return link;
		}
		catch(Exception e) {
			if (LOGGER.isLoggable(Level.FINER)) {
				LOGGER.log(Level.FINER, "Cannot get link", e);
			}
		}
		return "";
	}

	/**
	 * This format code is used both in page file names and in the drill-down FORMAT parameter.
	 */
	protected int getExtension() {
			return 6;
	}

	/**
	 * Pages are written while sub-reports still have output pending. Each pass closes the section,
	 * or lets pageBreak close and reopen the TABLE when inside a table, then breaks the page,
	 * reopens a bare SECTION and writes one page. The loop ends only when the vector is empty, and
	 * the value returned is the bottom Y of the last page written, or 0 if there was none.
	 */
	protected double writeRemainingSubReports(Vector<ISubReportExport> subReports, ReportSection section) throws Exception
	{
		double bottomY=0;
		while(subReports!=null && subReports.size()>0)
		{
			  if(inTable==null) closeSectionTag();

				pageBreak(section);
				if(inTable==null) openElementTag(SECTION, null, null, 0, null);

				bottomY = writeOnePageOfSubReports(subReports);
		}
		return bottomY;
	}
}
