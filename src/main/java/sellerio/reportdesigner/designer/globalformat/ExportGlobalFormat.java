/*
 * Writes the report's default styling for each element type (label, title, image, chart, line,
 * grid and so on) to a file as XML. exportXML creates the shared out stream over an in-memory
 * buffer and writes the GlobalFormat root and the AdjustViewerFont flag. It then calls the export
 * methods in a fixed order, and each one emits a single element or nothing when its setting is
 * null. Nearly all attributes go through writeAttribute, which maps an attribute name to the
 * element getter and value format. Formula and Column also nest one child per data format found in
 * their arrays. The buffered bytes are then handed to WriteDataFile.
 */
package sellerio.reportdesigner.designer.globalformat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.QbUtil;
import sellerio.common.util.internal.XMLUtil;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportTitle;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.WriteDataFile;
import sellerio.reportdesigner.util.DateTimeFormat;
import sellerio.reportdesigner.util.IFormat;
import sellerio.reportdesigner.util.LocaleDateTimeFormat;
import sellerio.reportdesigner.util.LocaleNumericFormat;
import sellerio.reportdesigner.util.LogicalFormat;
import sellerio.reportdesigner.util.NumericFormat;
import sellerio.reportdesigner.util.StringFormat;

/**
* Used to export XML files
*/
public class ExportGlobalFormat{

	private static final Logger LOGGER = Logger.getLogger( ExportGlobalFormat.class.getName() );
	
	/**
	 * These strings serve both as XML tag or attribute names in the output and as the keys that
	 * writeAttribute dispatches on.
	 */
	public static final String GLOBALFORMAT="GlobalFormat";
	public static final String ADJUSTVIEWERFONT="AdjustViewerFont";
	public static final String LABEL="Label";
	public static final String IMAGE="Image";
	public static final String FORMULA = "Formula";
	public static final String COLUMN = "Column";
	public static final String CHART = "Chart";
	public static final String LINE = "Line";
	public static final String GRID = "Grid";
	public static final String COLUMNHEADER="ColumnHeader";
	public static final String TITLE="Title";
	
	public static final String FONTCOLOR="FontColor";
	public static final String FONTTYPE="FontType";
	public static final String FONTSTYLE="FontStyle";
	public static final String FONTSIZE="FontSize";
	public static final String BACKGROUNDCOLOR="BackgroundColor";
	public static final String BORDERCOLOR="BorderColor";
	public static final String BORDERTHICKNESS="BorderThickness";
	public static final String ROTATION="Rotation";
	public static final String ALIGNMENT="Alignment";
	public static final String ALIGNMENT_VERT="AlignmentVertical";
	public static final String WIDTH="Width";
	public static final String HEIGHT="Height";
	public static final String RADIUS="Radius";
	
	//Column
	public static final String FONTCOLOR2="FontColor2";
	public static final String FONTTYPE2="FontType2";
	public static final String FONTSTYLE2="FontStyle2";
	public static final String FONTSIZE2="FontSize2";
	public static final String BACKGROUNDCOLOR2="BackgroundColor2";
	public static final String ALTERNATEROW="AlternateRow";
	
	public static final String AUTO_RESIZE="AutoResize";
	public static final String POSITION="Position";
	
	//Line
	public static final String LENGTH="Length";
	public static final String THICKNESS="Thickness";
	public static final String LINESTYLE="LineStyle";
	
	//Line & Grid
	public static final String MATCHCOLUMNWIDTHS="MatchColumnWidthS";	
	
	//Format
	public static final String STRING = "String";
	public static final String LOGICAL = "Logical";
	public static final String NUMERIC = "Numeric";
	public static final String LOCALENUMERIC = "LocaleNumeric";
	public static final String DATETIME = "DateTime";
	public static final String LOCALEDATETIME = "LocaleDateTime";
	public static final String USEDEFAULTSIZE="UseDefaultSize";
	public static final String FORMAT="Format";
	
	/**
	 * Indent written before each child element of the root.
	 */
	private static final String TAB = "  ";	
	
	private Report report = null;
    
	/**
	 * Created in exportXML, which is the only place it is assigned, so the private export methods
	 * produce output only when called from there.
	 */
	private PrintStream out;
    
    public ExportGlobalFormat(Report report)
    {
        this.report = report;
    }
    
    public void exportXML(String file) throws IOException
    {

        // A blank or whitespace-only name is rejected before any XML is generated.
        if(file==null || file.trim().equals("") )
        {
        	throw new IOException("No file name selected !");
        }    	
        
    	// The whole document is built in memory first, so nothing is written to disk unless
    	// generation completes.
    	ByteArrayOutputStream outstream = new ByteArrayOutputStream(2048);
    	
    	// The same encoding is used to turn characters into bytes and is declared in the XML
    	// prolog on the next line, so the two always agree.
    	out = new PrintStream(outstream, false, ServerMessage.xmlEncoding);
    	out.println("<?xml version=\"1.0\" encoding=\"" + ServerMessage.xmlEncoding + "\"?>");
    	
        out.println("<"+GLOBALFORMAT+">");
        out.println("<"+ADJUSTVIEWERFONT+">"+report.isAdjustFont()+"</"+ADJUSTVIEWERFONT+">");
        
        exportLabel();
        exportColumnHeader();
        exportTitle();
        exportImage();
        exportFormula();
        exportColumn();
        exportChart();
        exportLine();
        exportGrid();
        
        out.println("</"+GLOBALFORMAT+">");
        out.flush(); 
        // Closing the PrintStream also closes the byte buffer, but a ByteArrayOutputStream can
        // still return its contents after close, so toByteArray below works.
        out.close();

        try
        {
	        WriteDataFile wdfile = new WriteDataFile();
	        
	        // The check is case-sensitive: "styles" becomes "styles.xml", and "styles.XML" becomes
	        // "styles.XML.xml".
	        if (!file.endsWith(".xml"))
	        	file += ".xml";
	        
	        wdfile.output(null, outstream.toByteArray(), file);
        }
        catch(Exception ex)
	    {
        	// The full exception goes only to the log at FINE level; the caller gets a new
        	// IOException carrying just the original message text.
        	LOGGER.log( Level.FINE, "Failed to export XML file", ex );
	    	throw new IOException(ex.getMessage());
	    }
        finally {
        	outstream.close();
        }
    }
    
    private void exportLabel() {
    	// When there is no label setting, the Label element is left out entirely rather than
    	// written empty.
    	if (report == null || report.labelSetting==null || out == null)
    		return;

    	ReportElement element = report.labelSetting;

        out.print(TAB);
    	out.print("<"+LABEL+" ");    	

    	writeAttribute(element,FONTCOLOR);
        writeAttribute(element,FONTTYPE);
        writeAttribute(element,FONTSTYLE);
        writeAttribute(element,FONTSIZE);
        writeAttribute(element,ROTATION);
        writeAttribute(element,BACKGROUNDCOLOR);
        writeAttribute(element,BORDERCOLOR);
        writeAttribute(element,BORDERTHICKNESS);
        writeAttribute(element,ALIGNMENT);
        writeAttribute(element,ALIGNMENT_VERT);
        writeAttribute(element,WIDTH);
        writeAttribute(element,HEIGHT);
        
    	out.println("/>");    	
    }
    
    private void exportTitle() {
    	if (report == null || report.titleSetting==null || out == null)
    		return;

    	ReportElement element =report.titleSetting;

        // The title uses println, so its opening tag and some attributes fall on separate lines;
        // XML allows newlines between attributes, so the tag still parses.
        out.println(TAB);
    	out.println("<"+TITLE+" ");
    	
    	// These two are written only when titleSetting is a ReportTitle; otherwise writeAttribute
    	// prints nothing for them.
    	writeAttribute(element,AUTO_RESIZE);
    	writeAttribute(element,POSITION);
    	
    	writeAttribute(element,FONTCOLOR);
        writeAttribute(element,FONTTYPE);
        writeAttribute(element,FONTSTYLE);
        writeAttribute(element,FONTSIZE);
        writeAttribute(element,BACKGROUNDCOLOR);
        writeAttribute(element,BORDERCOLOR);
        writeAttribute(element,BORDERTHICKNESS);
        writeAttribute(element,ALIGNMENT);
        writeAttribute(element,ALIGNMENT_VERT);
        writeAttribute(element,WIDTH);
        writeAttribute(element,HEIGHT);
    	out.println("/>");    	
    }
    
    private void exportColumnHeader() {
    	if (report == null || report.columnHeaderSetting == null || out == null)
    		return;

    	ReportElement element =report.columnHeaderSetting;

        out.print(TAB);
    	out.print("<"+COLUMNHEADER+" ");
    	
    	writeAttribute(element,FONTCOLOR);
        writeAttribute(element,FONTTYPE);
        writeAttribute(element,FONTSTYLE);
        writeAttribute(element,FONTSIZE);
        writeAttribute(element,BACKGROUNDCOLOR);
        writeAttribute(element,BORDERCOLOR);
        writeAttribute(element,BORDERTHICKNESS);
        writeAttribute(element,ROTATION);
        writeAttribute(element,ALIGNMENT);
        writeAttribute(element,ALIGNMENT_VERT);
        writeAttribute(element,WIDTH);
        writeAttribute(element,HEIGHT);

    	out.println("/>");    	
    }

    private void exportImage() {
    	if (report == null || report.imageSetting == null || out == null)
    		return;

    	ReportElement element =report.imageSetting;

        out.print(TAB);
    	out.print("<"+IMAGE+" ");
    	writeAttribute(element,BORDERCOLOR);
        writeAttribute(element,BORDERTHICKNESS);
        writeAttribute(element,ALIGNMENT);
        writeAttribute(element,WIDTH);
        writeAttribute(element,HEIGHT);
        // UseDefaultSize is the negation of the report's apply-bound flag, for example
        // isApplyBoundSelected() true gives UseDefaultSize="false".
        out.print(USEDEFAULTSIZE+"=\""+!report.isApplyBoundSelected()+"\" ");
    	out.println("/>");    	
    }    
    
    private void exportFormula() {
    	if (report == null || report.formula == null || out == null)
    		return;

    	// The attributes of the opening Formula tag come from the first cell only, while the
    	// nested format list covers every non-null cell in the array.
    	ReportElement element =report.formula[0];
    	IFormat format;

        out.print(TAB);
    	out.print("<"+FORMULA+" ");
    	
    	writeAttribute(element,FONTCOLOR);
    	writeAttribute(element,FONTTYPE);
    	writeAttribute(element,FONTSTYLE);
    	writeAttribute(element,FONTSIZE);
    	writeAttribute(element,BACKGROUNDCOLOR);    
        writeAttribute(element,BORDERCOLOR);
        writeAttribute(element,BORDERTHICKNESS);
        writeAttribute(element,ROTATION);
        writeAttribute(element,ALIGNMENT);
        writeAttribute(element,ALIGNMENT_VERT);
        writeAttribute(element,WIDTH);
        writeAttribute(element,HEIGHT);
    	// The tag ends with ">" instead of "/>" because format children follow, and the closing
    	// tag is written after the loop.
    	out.println(">");    	
    	
        // One child is written per cell that has a data format, and duplicates are not merged, so
        // two cells with the same numeric format give two Numeric children. Format text is escaped
        // with XMLUtil.encodeXML so quotes and angle brackets cannot break the attribute.
        for (ReportCell element2 : report.formula) {
            element = element2;
			if (element != null) {
				if ((format = ((ReportCell)element).getDataFormat()) != null) {
	    	        if (format instanceof StringFormat)
	    	            out.println("    <"+STRING+" "+FORMAT+"=\""+XMLUtil.encodeXML(format.getTextFormat())+"\" />");
	    	        if (format instanceof LogicalFormat)
	    	            out.println("    <"+LOGICAL+" "+FORMAT+"=\""+XMLUtil.encodeXML(format.getTextFormat())+"\" />");
	    	        if (format instanceof NumericFormat)
	    	            out.println("    <"+NUMERIC+" "+FORMAT+"=\""+XMLUtil.encodeXML(format.getTextFormat())+"\" />");
	    	        if (format instanceof LocaleNumericFormat)
	    	        	out.println("    <"+LOCALENUMERIC+" "+FORMAT+"=\""+XMLUtil.encodeXML(format.getTextFormat())+"\" />");
	    	        if (format instanceof DateTimeFormat)
	    	            out.println("    <"+DATETIME+" "+FORMAT+"=\""+XMLUtil.encodeXML(format.getTextFormat())+"\" />");
	    	        if (format instanceof LocaleDateTimeFormat)
	    	        	out.println("    <"+LOCALEDATETIME+" "+FORMAT+"=\""+XMLUtil.encodeXML(format.getTextFormat())+"\" />");
	    		}
			}
        }
    	out.println("  </"+FORMULA+">");    	
    }    
    
    private void exportColumn() {
    	if (report == null || report.column == null || out == null)
    		return;

    	// Styling comes from the first column only; the loop below still walks every column to
    	// collect data formats.
    	ReportColumn element =report.column[0];
    	IFormat format;

        out.print(TAB);
    	out.print("<"+COLUMN+" ");
    	
    	writeAttribute(element,FONTCOLOR);
    	writeAttribute(element,FONTTYPE);
    	writeAttribute(element,FONTSTYLE);
    	writeAttribute(element,FONTSIZE);
    	writeAttribute(element,BACKGROUNDCOLOR);

        // The secondary font and colour attributes exist only on ReportColumn, so they are written
        // here directly instead of through writeAttribute.
        out.print(FONTCOLOR2+"=\""+element.getFontColor2().getRGB()+"\" ");
        out.print(FONTTYPE2+"=\""+element.getFont2().getName()+"\" ");
        out.print(FONTSTYLE2+"=\""+element.getFont2().getStyle()+"\" ");
        out.print(FONTSIZE2+"=\""+element.getFont2().getSize()+"\" ");
        // A missing second background is written as the literal text "null", the same convention
        // writeAttribute uses for absent colours.
        if(element.getBgColor2() != null)
            out.print(BACKGROUNDCOLOR2+"=\""+element.getBgColor2().getRGB()+"\" ");
        else
            out.print(BACKGROUNDCOLOR2+"=\""+(Object)null+"\" ");        	
        // println here moves the remaining attributes of the same tag onto the next line.
        out.println(ALTERNATEROW+"=\""+element.getAlternateRow()+"\" ");
    	
        writeAttribute(element,ROTATION);
        writeAttribute(element,BORDERCOLOR);
        writeAttribute(element,BORDERTHICKNESS);
        writeAttribute(element,ALIGNMENT);
        writeAttribute(element,ALIGNMENT_VERT);
        writeAttribute(element,WIDTH);
        writeAttribute(element,HEIGHT);
        
    	out.println(">");    	
    	
    	
        for (ReportColumn element2 : report.column) {
            element = element2;
			if (element != null) {
				if ((format = element.getDataFormat()) != null) {
	    	        if (format instanceof StringFormat)
	    	            out.println("    <"+STRING+" "+FORMAT+"=\""+XMLUtil.encodeXML(format.getTextFormat())+"\" />");
	    	        if (format instanceof LogicalFormat)
	    	            out.println("    <"+LOGICAL+" "+FORMAT+"=\""+XMLUtil.encodeXML(format.getTextFormat())+"\" />");
	    	        if (format instanceof NumericFormat)
	    	            out.println("    <"+NUMERIC+" "+FORMAT+"=\""+XMLUtil.encodeXML(format.getTextFormat())+"\" />");
	    	        if (format instanceof LocaleNumericFormat)
	    	        	out.println("    <"+LOCALENUMERIC+" "+FORMAT+"=\""+XMLUtil.encodeXML(format.getTextFormat())+"\" />");
	    	        if (format instanceof DateTimeFormat)
	    	            out.println("    <"+DATETIME+" "+FORMAT+"=\""+XMLUtil.encodeXML(format.getTextFormat())+"\" />");
	    	        if (format instanceof LocaleDateTimeFormat)
	    	        	out.println("    <"+LOCALEDATETIME+" "+FORMAT+"=\""+XMLUtil.encodeXML(format.getTextFormat())+"\" />");
				}
			}
        }
        
    	out.println("  </"+COLUMN+">");    	
    }    
    
    private void exportChart() {
    	if (report == null || report.chartSetting == null || out == null)
    		return;

    	// Chart records only border, alignment and size; no font or colour other than the border
    	// colour is written.
    	ReportElement element =report.chartSetting;
    	

        out.print(TAB);
    	out.print("<"+CHART+" ");
    	
    	writeAttribute(element,BORDERCOLOR);
        writeAttribute(element,BORDERTHICKNESS);
        writeAttribute(element,ALIGNMENT);
        writeAttribute(element,WIDTH);
        writeAttribute(element,HEIGHT);
    	out.println("/>");    	    	
    }    
    
    private void exportLine() {
    	if (report == null || report.lineSetting == null || out == null)
    		return;

    	ReportLine element =report.lineSetting;
    	
        out.print(TAB);
    	out.print("<"+LINE+" ");
    	
    	// Length is taken from the element's width, and Thickness is derived from its height
    	// through QbUtil.toPixel. For a ReportLine, BackgroundColor is written under the name
    	// LineColor.
    	writeAttribute(element,LENGTH);
        writeAttribute(element,THICKNESS);
        writeAttribute(element,LINESTYLE);
        writeAttribute(element,BACKGROUNDCOLOR);
        // Written only when the line is horizontal; a vertical line gets no MatchColumnWidthS
        // attribute.
        writeAttribute(element,MATCHCOLUMNWIDTHS);
    	out.println("/>");    	
    }    
    
    private void exportGrid() {
    	if (report == null || report.gridSetting == null || out == null)
    		return;

    	// The grid's style is written through the LineStyle mapping, so grid and line styles share
    	// the solid, double and dash words.
    	ReportGrid element =report.gridSetting;
    	
        out.print(TAB);
    	out.print("<"+GRID+" ");
    	
        writeAttribute(element,BORDERCOLOR);
        writeAttribute(element,BORDERTHICKNESS);
        writeAttribute(element,BACKGROUNDCOLOR);
        writeAttribute(element,LINESTYLE);
        writeAttribute(element,WIDTH);
        writeAttribute(element,HEIGHT);
        writeAttribute(element,RADIUS);
        writeAttribute(element,MATCHCOLUMNWIDTHS);
    	out.println("/>");    	
    }      
    
	/**
	 * Each recognised name prints Name="value" followed by a space, so successive calls build up
	 * the attributes of one open tag. A name with no branch prints nothing, and a null element or
	 * stream also prints nothing.
	 */
	private void writeAttribute(ReportElement element,String Attr) {  
	
		if (out == null || element == null)
			return;
		
    	// Colours are written as Color.getRGB integers with alpha in the top byte, so opaque white
    	// is -1 and opaque black is -16777216.
    	if (Attr.equals(FONTCOLOR))
    		out.print(FONTCOLOR+"=\""+element.getFontColor().getRGB()+"\" ");
    	else if (Attr.equals(FONTTYPE))
    		out.print(FONTTYPE+"=\""+element.getFont().getName()+"\" ");
    	else if (Attr.equals(FONTSTYLE))
    		out.print(FONTSTYLE+"=\""+element.getFont().getStyle()+"\" ");
    	else if (Attr.equals(FONTSIZE))
    		out.print(FONTSIZE+"=\""+element.getFont().getSize()+"\" ");
    	else if (Attr.equals(BACKGROUNDCOLOR))
    	{    		    		  
    		// ReportLine keeps its colour in the background field, so for lines the same value is
    		// exported under the name LineColor.
    		String name = "BackgroundColor";
    		if (element instanceof ReportLine)
    			name = "LineColor";
    		
    		// A null colour is written as the literal text "null" rather than leaving the
    		// attribute out.
    		if(element.getBgColor() != null)
    			out.print(name+"=\""+element.getBgColor().getRGB()+"\" ");
    		else
    			out.print(name+"=\""+(Object)null+"\" ");    		 
    	}
        else if (Attr.equals(BORDERCOLOR))
        {
        	if (element.getBorderColor()!=null)
        		out.print(BORDERCOLOR+"=\""+element.getBorderColor().getRGB()+"\" ");
    		else
    			out.print(BORDERCOLOR+"=\""+(Object)null+"\" ");
        }
    	else if (Attr.equals(BORDERTHICKNESS))
    		out.print(BORDERTHICKNESS+"=\""+element.getBorderThickness()+"\" ");  
    	else if (Attr.equals(ROTATION))
    		out.print(ROTATION+"=\""+element.getRotateAngle()+"\" ");
    	else if (Attr.equals(ALIGNMENT))
    		out.print(ALIGNMENT+"=\""+element.getAlign()+"\" ");
    	else if (Attr.equals(ALIGNMENT_VERT))
        	out.print(ALIGNMENT_VERT+"=\""+element.getVAlign()+"\" ");        
    	else if (Attr.equals(WIDTH))
    		out.print(WIDTH+"=\""+element.getWidth()+"\" ");
    	else if (Attr.equals(HEIGHT))
    		out.print(HEIGHT+"=\""+element.getHeight()+"\" ");
    	else if (Attr.equals(LENGTH))
    		out.print(LENGTH+"=\""+element.getWidth()+"\" ");
    	else if (Attr.equals(THICKNESS))
    		out.print(THICKNESS+"=\""+QbUtil.toPixel((element.getHeight()-0.02))+"\" ");
    	else if (Attr.equals(LINESTYLE))
    	{
    		// 1 = solid, 2 = double, 3 = dash
    		int lineStyle = ReportLine.SOLID;
    		// Elements that are neither a ReportLine nor a ReportGrid keep the SOLID default.
    		if (element instanceof ReportLine)
    			lineStyle = ((ReportLine)element).getLineStyle();
    		else if (element instanceof ReportGrid)
    			lineStyle = ((ReportGrid)element).getGridStyle();
    		
    		// Any style value other than DOUBLE or DASH, including unknown ones, is written as
    		// "solid".
    		String text = "solid";
    		if (lineStyle == ReportLine.DOUBLE)
    			text = "double";
    		else if (lineStyle == ReportLine.DASH)
    			text = "dash";
    		
    		out.print(LINESTYLE+"=\""+text+"\" "); 		    			
    	}
    	else if (Attr.equals(AUTO_RESIZE))
    	{
    		// For non-title elements AutoResize and Position produce nothing; println puts a
    		// newline after the attribute.
    		if (element instanceof ReportTitle)
    			out.println(AUTO_RESIZE+"=\""+((ReportTitle)element).autoResize+"\" "); 
    	}
    	else if (Attr.equals(POSITION))
    	{
    		if (element instanceof ReportTitle)
    			out.println(POSITION+"=\""+((ReportTitle)element).position+"\" "); 
    	}
    	else if (Attr.equals(MATCHCOLUMNWIDTHS)) {
    		// Grids always get this attribute; lines get it only when horizontal, and other
    		// element types never do.
    		if (element instanceof ReportLine && !((ReportLine)element).isVertical())
        		out.println(MATCHCOLUMNWIDTHS+"=\""+((ReportLine)element).isMatchColumnWidths()+"\" ");	
    		else if (element instanceof ReportGrid)
        		out.println(MATCHCOLUMNWIDTHS+"=\""+((ReportGrid)element).isMatchColumnWidths()+"\" ");        		    		
    	}
	}
}
