/*
 * Writes a chart's settings as an indented XML document, using the chart and drill-down node held
 * by SaveChart. saveToOutputStream opens an encoded writer and calls saveToDataOutput, which
 * writes the declaration and root element; saveData then visits the chart in a fixed order:
 * location, drill-down tree, data source, type, type-specific attributes, axes, legends, labels,
 * layout, rendering flags, data attributes, lists and drill-down children. The printElt overloads
 * turn one value type each into elements, and openElt and closeElt nest them. All of these share
 * the index depth counter, which sets the indentation. Integer codes from the model become names
 * through the static string tables.
 */
package sellerio.chart.xml;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.chart.Area;
import sellerio.chart.Axis;
import sellerio.chart.CAnnotation;
import sellerio.chart.CString;
import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.DataAttribute;
import sellerio.chart.DrillDownNode;
import sellerio.chart.IPieChart;
import sellerio.chart.Legend;
import sellerio.chart.PieChart;
import sellerio.chart.Point3D;
import sellerio.chart.QbPattern;
import sellerio.chart.SaveChart;
import sellerio.common.client.ServerMessage;
import sellerio.common.paramquery.QueryClassFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryMultiValueInParam;
import sellerio.common.paramquery.QueryXMLFileInfo;
import sellerio.common.util.IQueryFileInfo;
import sellerio.common.util.IQueryInParam;
import sellerio.common.util.IQueryMultiValueInParam;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.EJBInfo;
import sellerio.common.util.internal.XMLFileQueryInfo;
import sellerio.util.ColorSpectrum;
import sellerio.util.ControlRange;
import sellerio.util.DateTimeFormat;
import sellerio.util.HyperLink;
import sellerio.util.IFormat;
import sellerio.util.LocaleDateTimeFormat;
import sellerio.util.LocaleNumericFormat;
import sellerio.util.LogicalFormat;
import sellerio.util.NumericFormat;
import sellerio.util.Point_2D;
import sellerio.util.Point_3D;
import sellerio.util.PolyLine;
import sellerio.util.internal.QbUtil;

/**
 * An instance keeps out, index and chartFile as fields, so one instance can write only one
 * document at a time.
 */
public class SaveChartToXML  extends SaveChart{
	private static final Logger LOGGER = Logger.getLogger(SaveChartToXML.class.getName());

	/**
	 * Created by saveToOutputStream; every print method writes here. It is also handed directly to
	 * model objects such as ColData, DBInfoBasic and XMLFileQueryInfo, which write their own XML
	 * into it.
	 */
	Writer out;
	/**
	 * Nesting depth used by tab. It starts at -1, so the first openElt raises it to 0 and the root
	 * element gets no indentation. Each open increments it, each close decrements it, and each
	 * leaf print does both, so balanced output brings it back to -1.
	 */
	int index = -1;
	/**
	 * Set from the chartName argument and written as the first child, ChartLocation.
	 */
	String chartFile;
	/**
	 * Lookup tables that map the model's integer codes to the names written to the XML. A code
	 * outside a table's range throws ArrayIndexOutOfBoundsException, which stops the write midway.
	 * For example, a scroll bar option of 2 is written as "Never".
	 */
	static final String SCROLLOPTION[] = {"AsNeed", "Always", "Never"};
	static final String BUBBLEDRAWMODE[] = {"Draw_Frame", "Fill_Bubble"};
	/**
	 * Indexed by shape % 256, because the low byte of a shape code holds the symbol and shape /
	 * 256 holds the line style. A code of 513 writes Shape "Circle" and LineStyle 2.
	 */
	static final String SHAPE[] = {"Cross", "Circle", "Square", "Triangle", "Plus", "Star", "Line", "NoSymbol", 
	                                "InverseTriangle", "Diamond"};
	/**
	 * Indexed by CString.direction; PLACEMENT below is indexed by CString.placement.
	 */
	static final String DIRECTION[] = {"Horz", "Vert", "Rotate"};
	static final String PLACEMENT[] = {"Center", "North", "East", "South", "West", "Northeast", "Southeast", 
		"Southwest", "Northwest"};
	/**
	 * Indexed by NumericFormat.currencyPos; NEGATIVEPOS is indexed by NumericFormat.negative.
	 */
	static final String CURRENCYPOS[] = {"BeforeNumber", "AfterNegativeSign", "AfterNumber", "AfterNumberAndNegativeSign"};
	static final String NEGATIVEPOS[] = {"BeforeCurrencySign", "AfterCurrencySign", "AfterNumber"};
	/**
	 * Indexed by the yearSymbol, monthSymbol and orderSymbol fields of DateTimeFormat.
	 */
	static final String YEARSYMBOL[] = {"YEAR_1999", "YEAR_99"};
	static final String MONTHSYMBOL[] = {"MONTH_INT", "MONTH_SHORT_STRING", "MONTH_LONG_STRING"};
	static final String ORDERSYMBOL[] = {"MDY", "DMY", "YMD"};
	/**
	 * Indexed by LogicalFormat.getformat().
	 */
	static final String LOGICALFORMAT[] = {"T_F", "TRUE_FALSE", "YES_NO", "Y_N", "ONE_ZERO"};
	/**
	 * Indexed by getInstanceType() of the locale numeric format; the next table serves the locale
	 * date/time format the same way.
	 */
	final static String LOCALENUMERICFORMAT[] = {"CURRENCY", "NUMBER", "PERCENT"} ;
	final static String LOCALEDATETIMEFORMAT[] = {"DATE", "TIME", "DATETIME"} ;
	/**
	 * Indexed by chart.getSortValue(). The name is written as element text (ValueOrder), not as a
	 * state attribute.
	 */
	final static String SORTORDER[] = {"NONE", "ASCENDING", "DESCENDING", "SEC_ASCENDING", "SEC_DESCENDING"} ;

	/**
	 * Attribute name that carries booleans and enumeration names, for example <Visible
	 * state="true"></Visible>.
	 */
	private final String STATE = "state";
	/**
	 * Public element names for the control-range percentage flag and two scatter options.
	 */
	public final static String PERCENTAGE = "PERCENTAGE";
	public final static String DRAW_LINES_IN_DATASOURCE_ORDER = "DRAW_LINES_IN_DATASOURCE_ORDER";
	public final static String DRAW_CONNECT_LINE_ARROWS = "DRAW_CONNECT_LINE_ARROWS";
	
	public SaveChartToXML(Chart chart) {
		super(chart);
	}

	/**
	 * Wraps the stream in a buffered writer using ServerMessage.xmlEncoding, so the bytes match
	 * the encoding named in the XML declaration. After saveToDataOutput it flushes and closes the
	 * writer. Closing an OutputStreamWriter also closes the caller's stream, so the stream cannot
	 * be reused afterwards.
	 */
	public void saveToOutputStream(OutputStream outputStream, String chartName) throws IOException {
		chartFile = chartName;
		out = new BufferedWriter(new OutputStreamWriter(outputStream, ServerMessage.xmlEncoding));
		saveToDataOutput();
		out.flush();
		out.close();
	}

	/**
	 * Writes two spaces per nesting level. At index 0 or -1 nothing is written.
	 */
	private void tab() throws IOException {
		for (int i=0; i<index; i++) out.write("  ");
	}

	/**
	 * Writes a font as three children: name, AWT style bits and point size.
	 */
	private void printElt(String elt, Font f) throws IOException {
		openElt(elt);
		printElt("Name", f.getName());
		printElt("Style", f.getStyle());
		printElt("Size", f.getSize());
		closeElt(elt);
	}

	/**
	 * Writes an area's fill, border, corner points and gradient settings. GradientDesColor is left
	 * out when it is null, so a reader has to treat that child as optional.
	 */
	private void printElt(String elt, Area area) throws IOException {
		openElt(elt);
		printElt("Color", area.areaColor);
		printElt("DrawBorder", area.drawBorder);
		printElt("DrawArea", area.drawArea);
		printElt("Automatic", area.automatic);	
		printElt("PointA", area.p1);
		printElt("PointB", area.p2);
		printElt("IsGradientEnabled", area.isGradientEnabled());
		printElt("Is3DShadingEnabled", area.is3DShadingEnabled());
		printElt("GradientStartX", area.getGradientStartX());
		printElt("GradientStartY", area.getGradientStartY());
		printElt("GradientEndX", area.getGradientEndX());
		printElt("GradientEndY", area.getGradientEndY());
		if (area.getGradientDesColor() != null)
		    printElt("GradientDesColor", area.getGradientDesColor());
		printElt("GradientShade", area.getGradientShade());
		printElt("GradientCyclic", area.isGradientCyclic());
		closeElt(elt);
	}

	private void printAnnotation(CAnnotation anno) throws IOException {
		openElt("Annotation");
		// This is true only when a reference object is attached; the object itself is not written.
		printElt("ReferenceToChart", (anno.getReferenceObject() != null));
		// Joins the annotation's lines with newline characters. For example, {"a","b"} becomes
		// "a\nb". A null array gives "", which printElt writes as an empty self-closing element.
		String[] text = anno.getValues();
		String orgStr = "";
		if (text != null) {
			for (int i=0; i<text.length; i++) {
				if (i != 0)
					orgStr = orgStr + "\n" + text[i];
				else
					orgStr = text[i];
			}
		} 
		printElt("Text", orgStr );
		
		printElt("Visible", anno.isVisible());
		// The relative position is split into X_Pos and Y_Pos rather than written as a nested
		// point.
		printElt("X_Pos", anno.getRelativePosition().x);
		printElt("Y_Pos", anno.getRelativePosition().y);
		printElt("Font", anno.getFont());
		printElt("Angle", anno.getAngle());
		printElt("Color", anno.getfontColor());
		printElt("Background", anno.getBackground());
		printElt("Border", anno.getBorder());		
		printElt("Appearance", anno.getAppearance());
		printElt("Depth", anno.getDepth());
		closeElt("Annotation");		
	}

	/**
	 * Writes one hyperlink. A null hint is turned into "" so that it becomes an empty element.
	 */
	private void printElt(String elt, HyperLink link) throws IOException {
		openElt(elt);
		printElt("Series", link.series);
		printElt("Category", link.category);
		printElt("Sumby", link.sumBy);
		printElt("Link", link.link);
		printElt("Target", link.target);
		printElt("Hint", (link.hint==null? "" : link.hint));	
		closeElt(elt);
	}

	/**
	 * Writes a control range: both scale ranges, appearance, gradient and the percentage flag.
	 * Vertical is true only when getDirection() returns 1. As with Area, GradientDesColor is
	 * written only when it is present.
	 */
	private void printElt(String elt, ControlRange range) throws IOException {
		openElt(elt);
		printElt("StartScale", range.getStartScale());
		printElt("EndScale", range.getEndScale());
		printElt("StartScale2", range.getStartScale2());
		printElt("EndScale2", range.getEndScale2());
		printElt("IsScale1Enabled", range.isScale1Enabled());
		printElt("IsScale2Enabled", range.isScale2Enabled());
		printElt("Color", range.getColor());
		printElt("TitleInLegend", range.getTitle());
		printElt("ShowTitleInLegend", range.isShowInLegend());
		printElt("Thickness", range.getThickness());
		printElt("Offset", range.getOffset());
		printElt("CenterX", range.getCenter().x);
		printElt("CenterY", range.getCenter().y);
		printElt("DrawBorder", range.isDrawBorder());
		printElt("Appearance", range.getAppearance());
		printElt("Depth", range.getDepth());
		printElt("Vertical", (range.getDirection() == 1) );
		printElt("IsOverlapAreaHighlighted", range.isOverlapAreaHighlighted());
		printElt("IsGradientEnabled", range.isGradientEnabled());
		printElt("Is3DShadingEnabled", range.is3DShadingEnabled());
		printElt("GradientStartX", range.getGradientStartX());
		printElt("GradientStartY", range.getGradientStartY());
		printElt("GradientEndX", range.getGradientEndX());
		printElt("GradientEndY", range.getGradientEndY());
		if (range.getGradientDesColor() != null)
		    printElt("GradientDesColor", range.getGradientDesColor());
		printElt("GradientShade", range.getGradientShade());
		printElt("GradientCyclic", range.isGradientCyclic());
		printElt(PERCENTAGE, range.isPercentage());
		closeElt(elt);
	}

	/**
	 * Writes each separator value together with the colour used before it, then one closing
	 * colour. The colour array must hold one more entry than the value array. For example, with
	 * values {10, 20} and colours {red, green, blue}, the output is red before 10, green before
	 * 20, and ColorAfter blue.
	 */
	private void printElt(String elt, ColorSpectrum spec) throws IOException {
		openElt(elt);
		double[] value = spec.getValue();
		Color[] color = spec.getColor();
		// With a null value array, size is 0: no separators are written, and color[0] becomes
		// ColorAfter.
		int size = (value == null ? 0 : value.length);
		printElt("CountSpectrumSeparator", size);
		if ( size > 0 ) {
			for ( int i = 0; i < size; i++ ) {
				openElt("SpectrumSeparator");
				printElt("ColorBefore", color[i]);
				printElt("SeparatorValue", value[i]);
				closeElt("SpectrumSeparator");
			}
		}
		printElt("ColorAfter", color[size]);
		closeElt(elt);
	}

	/**
	 * Uses the first column's getSize() as the row count for every column, or 0 when the array is
	 * empty, and then delegates.
	 */
	private void saveColData( String tag, ColData[] colData ) throws IOException {
		int val = 0;
		if ( colData.length > 0 )
			val = colData[0].getSize();
		saveColData( tag, colData, val );
	}

	/**
	 * Writes nothing at all for an empty array, not even the wrapper tag. Otherwise the wrapper's
	 * qbCount attribute tells a reader how many ColData children follow.
	 */
	private void saveColData( String tag, ColData[] colData, int size ) throws IOException {
		int cSize = colData.length;
		if (cSize > 0) {
			String[] attr = {"qbCount"};
			String[] vals = {(cSize +"")};
			openElt(tag, attr, vals);
			for(int i=0; i<cSize; i++) {
				printElt("ColData", colData[i], size);
			}
			closeElt(tag);
		}
	}

	/**
	 * Writes one column's data, followed by its label and grid step settings, date range, sort
	 * direction, format, and the optional per-series lists. Each list is written only when its
	 * array is non-empty, and each carries a qbCount equal to its length.
	 */
	private void printElt(String elt, ColData cd, int dsize) throws IOException {
		openElt(elt);
		// ColData writes its own XML straight into out. The tab-based indentation does not apply
		// to that part.
		cd.saveXML(out, dsize);	
		printElt("LabelStepInterval", cd.sepSize);
		printElt("GridStepInterval", cd.tickerSepSize);
		printElt("LabelIntervalUnit", cd.sepUnit);
		printElt("MaxNumOfTickerAndLabel", cd.maxNumOfTickerAndLabel);
		if (cd.startingDate != null)
			printElt("StartDate", cd.startingDate.getTime());
		if (cd.endingDate != null)
			printElt("EndDate", cd.endingDate.getTime());
		printElt("Ascending", cd.isAscending);
		if (cd.dataFormat != null) 
			writeDataFormat(cd.dataFormat);

		// The count comes from hideLegend only, and hideData is read at the same indices. hideData
		// must therefore be at least as long as hideLegend.
		int size = (cd.hideLegend == null ? 0 : cd.hideLegend.length);	
		if (size > 0) {
			String[] attr = {"qbCount"};
			String[] vals = {(size +"")};
			openElt("DataAttrList", attr, vals);
			for(int i=0; i<size; i++) {
				openElt("DataAttr");
				printElt("HideLegend", cd.hideLegend[i]);
				printElt("HideData", cd.hideData[i]);
				closeElt("DataAttr");
			}
			closeElt("DataAttrList");
		}

		// Per-series overlay layer type and axis position. getAxisPosition() is read with the same
		// index as getFieldType().
		size = (cd.getFieldType() == null ? 0 : cd.getFieldType().length);
		if ( size > 0 ) {
			String[] attr = {"qbCount"};
			String[] vals = {(size +"")};
			openElt("OverlayDataAttrList", attr, vals);
			for ( int i = 0; i < size; i++ ) {
				openElt("OverlayDataAttr");
				// A negative field type marks a hidden layer and is written as "Invisible". Any
				// other value is used as an index into Chart.CHARTTYPENAME.
				if ( cd.getFieldType()[i] < 0 )
				    printElt("LayerType", null, STATE, "Invisible");
				else 
				    printElt("LayerType", null, STATE, Chart.CHARTTYPENAME[cd.getFieldType()[i]]);
				printElt("AxisPosition", cd.getAxisPosition()[i]);	
				closeElt("OverlayDataAttr");
			}
			closeElt("OverlayDataAttrList");
		}

		// Only the needle length of each dial hand is written.
		size = (cd.getHandLength() == null ? 0 : cd.getHandLength().length);
		if ( size > 0 ) {
			String[] attr = {"qbCount"};
			String[] vals = {(size +"")};
			openElt("DialDataAttrList", attr, vals);
			for ( int i = 0; i < size; i++ ) {
				openElt("DialDataAttr");
				printElt("NeedleLength", cd.getHandLength()[i]);
				closeElt("DialDataAttr");
			}
			closeElt("DialDataAttrList");
		}
		closeElt(elt);
	}

	/**
	 * Writes a polyline's points, colour, thickness, style, fill and arrow flags. An empty point
	 * list leaves out the list element entirely.
	 */
	private void printElt(String elt, PolyLine line) throws IOException {
		openElt(elt);
		int size = line.getPoints().size();	
		if ( size > 0 ) {
			String[] attr = {"qbCount"};
			String[] vals = {(size +"")};
			// The class of the first point decides the list type, and every later point is cast to
			// that same class. A list that mixes 2D and 3D points therefore fails with
			// ClassCastException.
			if ( line.getPoints().elementAt(0) instanceof Point_2D ) {
				openElt("Point_2DList", attr, vals);
				for ( int i = 0; i < size; i++ )
					printElt("Point_2D", (Point_2D)line.getPoints().elementAt(i));
				closeElt("Point_2DList");
			} else {
				openElt("Point_3DList", attr, vals);
				for ( int i = 0; i < size; i++ )
					printElt("Point_3D", (Point_3D)line.getPoints().elementAt(i));
				closeElt("Point_3DList");
			}
		}	
		printElt("Color", line.getColor());
		printElt("Thickness", line.getThickness());		
		printElt("LineStyle", line.getLineStyle());
		printElt("FillArea", line.isFillArea());
		printElt("DrawStartArrow", line.isArrowAtStartPointVisible());
		printElt("DrawEndArrow", line.isArrowAtEndPointVisible());
		closeElt(elt);
	}

	/**
	 * Writes a chart point with its coordinates and symbol. Only the low byte of shape picks the
	 * SHAPE name; any line-style bits above it are dropped here.
	 */
	private void printElt(String elt, Point3D pt) throws IOException {
		openElt(elt);
		printElt("X_Coord", pt.x);
		printElt("Y_Coord", pt.y);
		printElt("Z_Coord", pt.z);
		printElt("Shape", null, STATE, SHAPE[pt.shape % 256]);
		printElt("Color", pt.color);
		printElt("Automatic", pt.automatic);
		closeElt(elt);
	}

	private void printElt(String elt, Point_3D pt) throws IOException {
		openElt(elt);
		printElt("X_Coord", pt.getX());
		printElt("Y_Coord", pt.getY());
		printElt("Z_Coord", pt.getZ());
		closeElt(elt);
	}

	private void printElt(String elt, Point_2D pt) throws IOException {
		openElt(elt);
		printElt("X_Coord", pt.getX());
		printElt("Y_Coord", pt.getY());
		closeElt(elt);
	}

	/**
	 * Writes a positioned text label. Direction and placement are written as names looked up in
	 * DIRECTION and PLACEMENT.
	 */
	private void printElt(String elt, CString str) throws IOException {
		openElt(elt);
		printElt("Text", str.str);
		printElt("Font", str.font);
		printElt("Point3D", str.pos);
		printElt("Color", str.color);
		printElt("Direction", null, STATE, DIRECTION[str.direction]);
		printElt("Angle", str.angle);
		printElt("Visible", str.bshow);
		printElt("Placement", null, STATE, PLACEMENT[str.placement]);
		printElt("Automatic", str.automatic);
		closeElt(elt);
	}

	/**
	 * Only red, green and blue are written, so the alpha channel of the colour is lost.
	 */
	private void printElt(String elt, Color color) throws IOException {
		openElt(elt);
		printElt("R", color.getRed());
		printElt("G", color.getGreen());
		printElt("B", color.getBlue());
		closeElt(elt);
	}

	private void printElt(String elt, Dimension d) throws IOException {
		openElt(elt);
		printElt("Width", d.width);
		printElt("Height", d.height);
		closeElt(elt);
	}

	/**
	 * Null and "" both produce a self-closing element. Any other text is wrapped in CDATA so that
	 * markup characters need no escaping. The index is raised and then restored, which indents the
	 * leaf one level deeper than its parent.
	 */
	private void printElt(String elt, String obj) throws IOException {
		index ++;
		tab();
		if (obj == null || obj.equals("")) {
			out.write("<"+elt+"/>"+"\n");
		} else {
			out.write("<"+elt+"><![CDATA["+obj+"]]></"+elt+">"+"\n");
		}
		index --;
	}

	/**
	 * Booleans become a state attribute on an empty element, for example <DrawBorder
	 * state="false"></DrawBorder>.
	 */
	private void printElt(String elt, boolean obj) throws IOException {
	    printElt(elt, (String)null, STATE, obj + "");
	}

	/**
	 * The numeric overloads write the value with Java's default string conversion, for example
	 * 1.0E10 for a large double, as the element's text.
	 */
	private void printElt(String elt, int obj) throws IOException {
		index ++;
		tab();
		out.write("<"+elt+">"+obj+"</"+elt+">"+"\n");
		index --;
	}

	private void printElt(String elt, double obj) throws IOException {		
		index ++;
		tab();
		out.write("<"+elt+">"+obj+"</"+elt+">"+"\n");
		index --;
	}

	private void printElt(String elt, float obj) throws IOException {		
		index ++;
		tab();
		out.write("<"+elt+">"+obj+"</"+elt+">"+"\n");
		index --;
	}

	private void printElt(String elt, long obj) throws IOException {
		index ++;
		tab();
		out.write("<"+elt+">"+obj+"</"+elt+">"+"\n");
		index --;
	}

    /**
     * Wraps a single attribute/value pair into arrays for the general form below.
     */
    private void printElt(String elt, String obj, String attr, String val) throws IOException {
        printElt(elt, obj, new String[]{attr}, new String[]{val});
    }
    
    /**
     * Writes a leaf element whose attribute values pass through escapeAttr. The attribute and
     * value arrays are read in parallel, so vals must be at least as long as attr.
     */
    private void printElt(String elt, String obj, String[] attr, String[] vals) throws IOException {
        index ++;
        tab();
        out.write("<"+elt);
        if (attr != null) {
            for (int i=0; i<attr.length; i++) {
                out.write(" " + attr[i] + "=\"" + escapeAttr(vals[i]) + "\"");
            }
        }
        out.write(">");
        // Empty or null content leaves an open and close tag pair with nothing between them, not a
        // self-closing tag.
        if (obj == null || obj.equals(""))    ;
        else 
            out.write("<![CDATA["+ obj +"]]>");
        out.write("</"+elt+">"+"\n");
        index --;
    }

    /**
     * Raises the depth before indenting, so a child opened here sits one level deeper than its
     * parent. Every call needs a matching closeElt.
     */
    private void openElt(String elt) throws IOException {
        index ++;
        tab();
        out.write("<"+elt+">"+"\n");
    }

    /**
     * A null attr array is allowed and writes a plain opening tag; saveTree relies on this.
     */
    private void openElt(String elt, String[] attr, String[] vals) throws IOException {
        index ++;
        tab();
        out.write("<"+elt);
        if (attr != null)
            for (int i=0; i<attr.length; i++) {
                out.write(" " + attr[i] + "=\"" + escapeAttr(vals[i]) + "\"");
        }
        out.write(">"+"\n");
    }

    // escapes the characters that may not appear inside a quoted attribute value; null is written as "null"
    private String escapeAttr(String value) {
        // & is replaced first, so the & inside the later &lt; and &quot; is not escaped a second
        // time.
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    /**
     * Indents before lowering the depth, so the closing tag lines up with its matching opening
     * tag.
     */
    private void closeElt(String elt) throws IOException {
        tab();
        out.write("</"+elt+">"+"\n");
        index --;
    }
    
    /**
     * Lists the indices of true entries, separated by spaces. For example, {false, true, true}
     * gives "1 2". A null array, an empty array or one with no true entries gives "".
     */
    private String printArrayIndex(boolean[] array) {
        if (array == null)
            return "";
        String tmp = "" ;
        for (int i=0; i<array.length; i++) {
            if (array[i]) {			
	        if (tmp.equals(""))
		    tmp += i;
	        else 
		    tmp += (" " + i);
		}
	    }
	    return tmp;
	}

	private void saveToDataOutput() throws IOException {		
		// The encoding named here is the same one used to build the writer in saveToOutputStream.
		out.write("<?xml version=\"1.0\" encoding=\""+ServerMessage.xmlEncoding+"\"?>"+"\n");
		openElt("EspressChartAttr");
		saveData();
		closeElt("EspressChartAttr");
	}

	/**
	 * Writes the whole chart description in a fixed order. Optional blocks (type-specific
	 * attributes, axes, 3D settings, lists) are left out when they do not apply or are empty.
	 * Counted lists carry a qbCount attribute.
	 */
	private void saveData() throws IOException {
		String[] attr;
		String[] vals;

		printElt("ChartLocation", chartFile);
		// The drill-down tree comes before the data source.
		saveTree( drillDownNode );
		writeDataSource();
		printElt("ParameterPrompt", chart.isPrevParamPrompt());
		// Type and combo type are looked up by code in Chart.CHARTTYPENAME and
		// Chart.COMBOTYPENAME; is2DimChart is written as "true" or "false".
		attr = new String[]{"type", "is2DimChart", "comboType"};
		vals = new String[]{Chart.CHARTTYPENAME[chart.getChartType()], chart.is2DimChart() + "", Chart.COMBOTYPENAME[chart.getComboType()]};
		printElt("ChartType", (String)null, attr, vals);	
		printElt("DrawNullColumn", chart.isDrawNullColumn());	
		printElt("NullColumnName", chart.getNullColumnName());	
		printElt("CanvasSize", chart.getSize());
		// The scroll option code is mapped through SCROLLOPTION.
		printElt("ScrollBarOption", null, "option", SCROLLOPTION[chart.getScrollBarOption()]);
		printElt("AdjustViewerFont", chart.isAdjustFont());
		printElt("PopupMenuEnabled", chart.isPopupMenuEnabled() );
		printElt("DimMenuEnabled", chart.isDimMenuEnabled() );
		printElt("TypeMenuEnabled", chart.isTypeMenuEnabled() );

		printElt("Title", chart.mainTitle);

		int pSize, cSize, hsize, vsize, psize, asize;
		// Only the chart types listed here get an extra attribute block. Every other type writes
		// nothing at this point.
		switch (chart.getChartType()) {
		case Chart.SCATTER:
			openElt("ScatterAttr");
			printElt("DisplayXAxisInTime", chart.isLabelDateTimeDisplay(0));
			printElt("DisplayYAxisInTime", chart.isLabelDateTimeDisplay(1));
			printElt("DisplayZAxisInTime", chart.isLabelDateTimeDisplay(2));
			printElt("DisplayXAxisByWeek", chart.isDisplayByWeek(0));
			printElt("DisplayYAxisByWeek", chart.isDisplayByWeek(1));
			printElt("DisplayZAxisByWeek", chart.isDisplayByWeek(2));
			printElt(DRAW_LINES_IN_DATASOURCE_ORDER, chart.isLineInOriginalOrder());
			printElt(DRAW_CONNECT_LINE_ARROWS, chart.isDrawConnectLineArrows());
			closeElt("ScatterAttr");
			break;
		case Chart.LINE:
			openElt("LineAttr");
			printElt("StepLineState", chart.getStepLineState());
			printElt("StepLineRatio", chart.getStepLineRatio());
			printElt("PlotSecDataWithPriAxis", chart.isShowDoubleValueForLine());
			printElt("SetPointsUniform", chart.isSyncPointColorForLine());
			// The DropBar block appears only when drop bars are shown, so its Visible child is
			// always true when present.
			if (chart.isShowDropBarForLine())  {
				openElt("DropBar");
					printElt("Visible", chart.isShowDropBarForLine());
					printElt("DrawBorder", chart.getDropBarBorderState());
					printElt("UpBarColor", chart.getDropBarColor());
					printElt("DownBarColor", chart.getDropBarColor2());
					printElt("SeriesA", chart.getDropBarSeries1());
					printElt("SeriesB", chart.getDropBarSeries2());
				closeElt("DropBar");
			}
			printElt("Vertical", (chart.getLayout() == 1));				
			closeElt("LineAttr");
			break;
		case Chart.PIE:
		case Chart.DOUGHNUT:
			// Pie and doughnut charts are cast to IPieChart to reach the PieChart that holds their
			// label settings.
			PieChart pieChart = ((IPieChart)chart).getPieChart();
			openElt("PieAttr");
			printElt("ConcentricDoughnut", pieChart.concentricDoughnut);
			printElt("PieSectors", pieChart.pieSectors);
			printElt("FontDistance", pieChart.fontdistance);
			printElt("SliceDistance", pieChart.sliceDistance);
			printElt("InitAngle", pieChart.initangle);
			printElt("LabelFont", pieChart.pieLabelFont);
			printElt("ValueFont", pieChart.pieValueFont);
			printElt("PercentFont", pieChart.piePercentFont);
			printElt("LabelColor", pieChart.pieLabelColor);
			printElt("ValueColor", pieChart.pieValueColor);
			printElt("PercentColor", pieChart.piePercentColor);
			printElt("LabelAngle", pieChart.pieLabelAngle);
			printElt("ValueAngle", pieChart.pieValueAngle);
			printElt("PercentAngle", pieChart.piePercentAngle);
			printElt("ShowLabel", chart.getLabelState());
			printElt("ShowValue", chart.getValueState());
			printElt("ShowPercent", chart.getPercentState());
			printElt("ShowPercentInLegend", pieChart.smartlabel);	
			printElt("ShowValueInLegend", pieChart.valInLegend);
			printElt("SectorGapEnabled", pieChart.isSectorGapEnabled());
			printElt("PieExtendLine", pieChart.pieExtendLine);
			printElt("PieLabelAtTheSide", pieChart.labelAtTheSide);
			printElt("PieWithSeries", chart.dataDim == 2);
			printElt("CategoryLabelDistance", pieChart.catLabelDistance);
			printElt("CategoryLabelFont", pieChart.catLabelFont);
			printElt("CategoryLabelColor", pieChart.catLabelColor);
			printElt("CategoryLabelAngle", pieChart.catLabelAngle);
			printElt("CategoryLabelState", pieChart.showCategory);
			printElt("BestFit", pieChart.isBestFit());
			printElt("DrawLinearly", pieChart.isDrawLinearly());
			printElt("PiePerRow", pieChart.piePerRow);
			printElt("GapRatioBetweenPies", pieChart.getGapRatioBetweenPies());

			// The per-label count comes from the first pie's row, and every other row is read with
			// that same length. pieValue and piePercent are read at the same [j][i] indices as
			// pieLabel.
			int pieCt = pieChart.pieLabel.length;
			psize = 0;
			// With no pies, psize stays 0 and the label list is left out.
			if (pieCt > 0) {
				psize = pieChart.pieLabel[0].length;
			} 
			if (psize > 0) {
				attr = new String[]{"pieCount", "qbCount"};
				// The list carries two counts, so a reader can rebuild the pieCount-by-qbCount
				// grid from the flat sequence of PieLabel elements.
				vals = new String[]{((pieCt +"")), (psize +"")};
				openElt("PieLabelList", attr, vals);
				for (int j=0; j<pieCt; j++)  
					for (int i=0; i<psize; i++) {
						openElt("PieLabel");
						printElt("LabelX",pieChart.pieLabel[j][i].xoffset);
						printElt("LabelY",pieChart.pieLabel[j][i].yoffset);
						printElt("ValueX",pieChart.pieValue[j][i].xoffset);
						printElt("ValueY",pieChart.pieValue[j][i].yoffset);
						printElt("PercentX",pieChart.piePercent[j][i].xoffset);
						printElt("PercentY",pieChart.piePercent[j][i].yoffset);
						closeElt("PieLabel");
					}
				closeElt("PieLabelList");	
			}
			closeElt("PieAttr");
			break;	
		case Chart.SURFACE:
			openElt("SurfaceAttr");
			printElt("Color", chart.get3DSurfaceColor());
			// Each surface hyperlink is read as an array of five strings, in the order x value, z
			// value, link, target and hint.
			int ssize = chart.getSurfaceHyperLinkList().size();
			if (ssize > 0) {
				attr = new String[]{"qbCount"};
				vals = new String[]{(ssize +"")};
				openElt("SurfaceHyperLinkList", attr, vals);
				for (int i=0; i<ssize; i++) {
					openElt("SurfaceHyperLink");
					String[] tmp = chart.getSurfaceHyperLinkInString(i);
					printElt("ValueX", tmp[0]);
					printElt("ValueZ", tmp[1]);
					printElt("Link", tmp[2]);
					printElt("Target", tmp[3]);
					printElt("Hint", tmp[4]);
					closeElt("SurfaceHyperLink");
				}
				closeElt("SurfaceHyperLinkList");	
			}	
			closeElt("SurfaceAttr");
			break;
		case Chart.BUBBLE:
			openElt("BubbleAttr");
			// The bubble draw mode code is mapped through BUBBLEDRAWMODE.
			printElt("BubbleDrawMode", null, STATE, BUBBLEDRAWMODE[chart.bubbleDrawMode]);
			printElt("AxisUnitToRadiusRatio", chart.axisUnitToRadiusRatio);
			closeElt("BubbleAttr");
			break;
		case Chart.BOX:
			openElt("BoxAttr");
			printElt("Vertical", (chart.getLayout() == 1) );
			closeElt("BoxAttr");
			break;
		case Chart.RADAR:
			openElt("RadarAttr");
			// Radar, dial and polar charts each write their label offsets through saveLabelOffset.
			saveLabelOffset("LabelOffsetList", chart);
			closeElt("RadarAttr");
			break;
		case Chart.DIAL:
			openElt("DialAttr");
			saveLabelOffset("LabelOffsetList", chart);
			printElt("StartAngle", chart.getStartAngleForDial());
			printElt("EndAngle", chart.getEndAngleForDial());
			printElt("RadiusForInternalDial", chart.getRadiusForInternalDial());
			printElt("CenterColor", chart.getCenterColorForDial());
			printElt("FullCircle", chart.isDrawFullCircleForDial());
			printElt("SubTickerLength", chart.getSubTickerLength());
			printElt("TickerLength", chart.getTickerLength());
			printElt("Is3DShadowForTickerOn", chart.is3DShadowForTickerOn());
			printElt("SubTickerCount", chart.getSubTickerCount());
			printElt("SubTickerThickness", chart.getSubTickerThickness());
			printElt("IsPointerUsed", chart.isPointerUsed());
			printElt("NeedleStyle", chart.getNeedleOption());
			closeElt("DialAttr");
			break;
		case Chart.GANTT:
			openElt("GanttAttr");
			printElt("DisplayInTime", chart.isLabelDateTimeDisplay(0));
			printElt("DisplayByWeek", chart.isDisplayByWeek(0));
			closeElt("GanttAttr");
			break;
		case Chart.POLAR:
			openElt("PolarAttr");
			printElt("SectorCount", chart.getNoSectionForPolar());
			printElt("StartAngle", chart.getStartAngleForPolar());
			printElt("IsRadian", chart.isRadianForPolar());
			printElt("IsClockwise", chart.isClockWiseForPolar());
			saveLabelOffset("LabelOffsetList", chart);
			closeElt("PolarAttr");
			break;
		default:
			break;
		}

		// The axis block is written only for non-circular charts.
		if (! chart.isCircularChart() ) {

			openElt("AxisAttr");
			printElt("Color", chart.getAxisColor());
			printElt("Thickness", chart.axisThickness);
			printElt("ShowArrow", chart.getArrowState());
			printElt("XAxisLabelRow", chart.get_xlabelrow());
			printElt("SwapAxis", chart.isSwapAxis());
			printElt("JoinAxis", chart.isJoinAxis());
			printElt("SynchronizeRadarAxes", chart.isSynchronizeRadarAxis());
			printElt("DrawCircularGrid", chart.isDrawCircularGrid());
			// The area cut-off point is written only when it is set.
			if (chart.getAreaCutOffPoint() != null)
				printElt("AreaCutOffPoint", chart.getAreaCutOffPoint().doubleValue());
			printElt("AlignGridWithTicker", chart.isGridAlignedWithTicker() );
			printElt("GridInFront", chart.isGridInFront() );

			// The four axes are written in the order X, Y, Z, S, and chart.axis[i] is read for
			// each. Grid and ticker styles come from the chart's per-axis getters, while scale
			// settings come from the Axis object itself.
			String[] axisType = {"X", "Y", "Z", "S"};
			for (int i=0; i<4; i++) {
				openElt("Axis_"+axisType[i]);
				Axis ax = chart.axis[i];
				printElt("Visible", chart.getAxisState(i));
				printElt("Title", ax.title);		
				openElt("Grid");
				printElt("Visible", chart.getGridState(i));
				printElt("Color", chart.getGridColor(i));
				printElt("Thickness", chart.getGridThickness(i));
				printElt("LineStyle", chart.getGridLineStyle(i));
				closeElt("Grid");
				printElt("LogScale", ax.logScale);
				printElt("ShowLogValue", ax.isShowLogValue());
				printElt("LogBase", ax.getBaseForLog());
				printElt("ShowLogSubTickers", ax.isShowSubTickers());
				printElt("AutoScale", ax.autoscale);
				printElt("AutoOrigin", ax.autoOrigin);
				printElt("AxisPadding", ax.addAxisPadding);
				printElt("LabelOutsidePlotArea", ax.isLabelOutsidePlotArea());
				printElt("MaxScale", ax.maxScale);
				printElt("MinScale", ax.minScale);
				printElt("StepScale", ax.stepScale);
				printElt("StepScaleMonth", ax.stepScaleMonth);

				// An axis with no ticker gets no Ticker block.
				if (ax.ticker != null) {
					openElt("Ticker");
					printElt("ShowLabel", chart.getTickerLabelState(i));
					printElt("Color", chart.getTickerColor(i));
					printElt("LabelColor", chart.getLabelColor(i));
					printElt("Font", chart.getTickerFont(i));
					printElt("Angle", chart.getTickerAngle(i));
					printElt("Visible", ax.ticker.showline);
					printElt("Inward", ax.ticker.tickerInward);
					printElt("RadarXOffset", ax.ticker.radarXOffset);
					printElt("RadarYOffset", ax.ticker.radarYOffset);

					// Substitute ticker labels are written one per element, in array order.
					String []tmp = ax.ticker.getTickerLabels();
					if (tmp != null && tmp.length > 0) {
						attr = new String[]{"qbCount"};
						vals = new String[]{(tmp.length +"")};
						openElt("LabelSubstitutionList", attr, vals);
						for (String element : tmp)
							printElt("LabelSubstitution", element);
						closeElt("LabelSubstitutionList");
					}
					closeElt("Ticker");
				}
				closeElt("Axis_"+axisType[i]);
			}
			closeElt("AxisAttr");
		}

		// The primary and secondary legends are written with the same layout, using saveLegend.
		saveLegend("Legend", chart.legend);
		saveLegend("SecLegend", chart.legend2);

		openElt("TopLabel");
		// Each top-label block is written only when its state is on, so its Visible child is
		// always true when present.
		if (chart.getTopValueState()) {
			openElt("PrimaryTopLabel");
			printElt("Visible", chart.getTopValueState());
			printElt("Font", chart.topvalueLabel_font);
			printElt("Color", chart.topvalueLabel_color);
			// The colour for negative values is optional; a null colour leaves the element out.
			if (chart.topvalueNegativeLabel_color != null) {
				printElt("ColorForNegativeValue", chart.topvalueNegativeLabel_color);
			}
			printElt("Angle", chart.topvalueLabel_angle);
			printElt("Alignment", chart.topLabel_Alignment);
			closeElt("PrimaryTopLabel");
		}

		if (chart.getTopValueState2()) {
			openElt("SecondaryTopLabel");
			printElt("Visible", chart.getTopValueState2());
			printElt("Font", chart.topvalueLabel2_font);
			printElt("Color", chart.topvalueLabel2_color);
			printElt("Angle", chart.topvalueLabel2_angle);			
			closeElt("SecondaryTopLabel");	
		}
		printElt("LabelOnPositiveSide", chart.isLabelOnPositiveSide() );
		printElt("LabelOnNegativeSide", chart.isLabelOnNegativeSide() );
		printElt("ShowSeriesInTopLabel", chart.isShowSeriesInTopLabel() );
		printElt("ShowStackLabel", chart.getStackLabelState());
		printElt("ShowStackTotalLabel", chart.getStackTotalLabelState());
		printElt("ShowStackLabelAlignment", chart.stackLabel_Alignment);
		closeElt("TopLabel");	

		// Stores the legend, title and chart placement values exactly as the chart holds them.
		openElt("Position");	
		printElt("Legend_X", chart.legend_XProp);
		printElt("Legend_Y", chart.legend_YProp);
		printElt("SecLegend_X", chart.legend2_XProp);
		printElt("SecLegend_Y", chart.legend2_YProp);
		printElt("Title_X", chart.title_XProp);
		printElt("Title_Y", chart.title_YProp);
		printElt("Chart_X", chart.chart_XProp);
		printElt("Chart_Y", chart.chart_YProp);
		printElt("Chart_Width", chart.chart_widthProp);
		printElt("Chart_Height", chart.chart_heightProp);
		closeElt("Position");	

		printElt("PlotAreaBackground", chart.getBackground());
		printElt("PlotAreaBorder", chart.getBorder());
		printElt("DeskTopArea", chart.getDesktopArea());
		printElt("BorderThickness", chart.getBorderThickness());
		printElt("ShowArea", chart.getAreaState());
		printElt("ShowPoint", chart.getPointState());
		printElt("ShowPointBorder", chart.isDrawPointBorder());
		// Comparing getRGB() values compares alpha as well. A black border colour with partial
		// transparency is therefore written as false.
		printElt("BlackPointBorderColor", chart.getDrawPointBorderColor().getRGB() == Color.black.getRGB());
		printElt("ShowLine", chart.getLineState());
		printElt("ShowSecPoint", chart.getPointState2());
		printElt("ShowSecPointBorder", chart.isDrawPointBorder2());
		printElt("SecBlackPointBorderColor", chart.getDrawPointBorderColor2().getRGB() == Color.black.getRGB());
		printElt("ShowSecLine", chart.getLineState2());
		printElt("AntiAliasEnabled", chart.isAntiAliasEnabled());
		printElt("AntiAliasChartOnly", chart.setAntiAliasForChartOnly);
		printElt("ShowShadowOnLine", chart.isShowShadowOnLine());
		printElt("showShadowOnPoint", chart.isShowShadowOnPoint());
		printElt("Translucent", chart.isTranslucent());
		printElt("TranslucentValue", chart.getTranslucentValue());
		printElt("Java2DRotateText", chart.isJ2DRotateEnabled());
		printElt("DisableJava2DForStraightText", chart.isDisableJava2DForStraightText());
	
		// The gradient settings of primary and secondary data follow the same pattern as Area.
		// Each destination colour is written only when it is set.
		printElt("IsGradientEnabled", chart.getPrimaryDataGradientSupport().isGradientEnabled());
		printElt("Is3DShadingEnabled", chart.getPrimaryDataGradientSupport().is3DShadingEnabled());
		printElt("IsApplyGradientToChartDataOnly", chart.getPrimaryDataGradientSupport().isApplyGradientToChartDataOnly());
		printElt("GradientStartX", chart.getPrimaryDataGradientSupport().getGradientStartX());
		printElt("GradientStartY", chart.getPrimaryDataGradientSupport().getGradientStartY());
		printElt("GradientEndX", chart.getPrimaryDataGradientSupport().getGradientEndX());
		printElt("GradientEndY", chart.getPrimaryDataGradientSupport().getGradientEndY());
		if (chart.getPrimaryDataGradientSupport().getGradientDesColor() != null)
		    printElt("GradientDesColor", chart.getPrimaryDataGradientSupport().getGradientDesColor());
		printElt("GradientShade", chart.getPrimaryDataGradientSupport().getGradientShade());
		printElt("GradientCyclic", chart.getPrimaryDataGradientSupport().isGradientCyclic());

		printElt("IsGradientEnabledForSecondaryData", chart.getSecondaryDataGradientSupport().isGradientEnabled());
		printElt("Is3DShadingEnabledForSecondaryData", chart.getSecondaryDataGradientSupport().is3DShadingEnabled());
		printElt("GradientStartXForSecondaryData", chart.getSecondaryDataGradientSupport().getGradientStartX());
		printElt("GradientStartYForSecondaryData", chart.getSecondaryDataGradientSupport().getGradientStartY());
		printElt("GradientEndXForSecondaryData", chart.getSecondaryDataGradientSupport().getGradientEndX());
		printElt("GradientEndYForSecondaryData", chart.getSecondaryDataGradientSupport().getGradientEndY());
		if (chart.getSecondaryDataGradientSupport().getGradientDesColor() != null)
		    printElt("GradientDesColorForSecondaryData", chart.getSecondaryDataGradientSupport().getGradientDesColor());
		printElt("GradientShadeForSecondaryData", chart.getSecondaryDataGradientSupport().getGradientShade());
		printElt("GradientCyclicForSecondaryData", chart.getSecondaryDataGradientSupport().isGradientCyclic());

		printElt("MaxDisplayCharactersForText", chart.getCutOffThresholdForText());

		printElt("GIFBackgroundTransparent", chart.isBackgroundTransparent());
		printElt("DrawDataBorder", chart.getDataBorder());
		printElt("DrawBlackBorderForWhiteArea", chart.isDrawBorderForWhiteArea());
		printElt("DrawDataColor", chart.getDataBorderColor());
		printElt("DrawDataThickness", chart.getDataBorderThickness());
		printElt("BarWidthRatio", chart.getBarwidthRatio());
		printElt("ShowNullDataLine", chart.getNullDataLine());
		printElt("ApplyLineStyleToNullData", chart.isApplyLineStyleToNullData());
		printElt("ShowNullInScatter", chart.isShowNullInScatter());
		printElt("ShowNullDataAsZero", chart.isNullDataAsZero());
		printElt("CandleStick", chart.getCandleStick());
		printElt("LineXOffset", chart.get_xshift());
		printElt("EndToEnd", chart.showOffsetTicker()); 
		printElt("FormatHintData", chart.getFormatHint());	
		printElt("FlashHintFont", chart.flashHintFont);
		printElt("FlashHintFontColor", chart.flashHintFontColor);
		printElt("FlashHintBgColor", chart.flashHintBgColor);
		printElt("FlashHintBorderColor", chart.flashHintBorderColor);

		// The 3D block is written only when the chart is not 2D.
		if (! chart.is2DChart) {
			openElt("Set3DAttr");
			printElt("AutoRotate", chart.isAutoRotate());
			printElt("ThickRatio", chart.getThickRatio());
			printElt("WallBackground", chart.getWallBackground());
			printElt("ShowWallFrame", chart.getWallFrameState());
			printElt("Set3DDrawType", chart.get3DDrawType());
			printElt("ZoomFactor", chart.getZoomfactor());
			printElt("AnimateSpeed", chart.getAnimateSpeed());
			printElt("Is3DApproximationUsed", chart.is3DApproximationUsed);
			printElt("ApproximationThreshold", chart.approximationThreshold);
			printElt("DrawSeriesOnCategoryAxis", chart.isDrawSeriesOnCategoryAxis());
			openElt("ViewDirection");
			// getViewPoint() is read as six floats: the first three are the "From" point and the
			// last three the "To" point. The other 3D vectors that follow are read as three floats
			// each.
			float[] view = chart.getViewPoint();
			openElt("From");
			printElt("ValueX",view[0]);
			printElt("ValueY",view[1]);
			printElt("ValueZ",view[2]);
			closeElt("From");
			openElt("To");
			printElt("ValueX",view[3]);
			printElt("ValueY",view[4]);
			printElt("ValueZ",view[5]);
			closeElt("To");
			closeElt("ViewDirection");

			openElt("ViewTranslation");
			view = chart.getViewTranslate();
			printElt("ValueX",view[0]);
			printElt("ValueY",view[1]);
			printElt("ValueZ",view[2]);
			closeElt("ViewTranslation");

			openElt("LightPosition");
			view = chart.getLightPos();
			printElt("ValueX",view[0]);
			printElt("ValueY",view[1]);
			printElt("ValueZ",view[2]);
			closeElt("LightPosition");

			openElt("Ambient");
			view = chart.getAmbient();
			printElt("ValueX",view[0]);
			printElt("ValueY",view[1]);
			printElt("ValueZ",view[2]);
			closeElt("Ambient");

			openElt("Intensity");
			view = chart.getIntensity();
			printElt("ValueX",view[0]);
			printElt("ValueY",view[1]);
			printElt("ValueZ",view[2]);
			closeElt("Intensity");

			openElt("Scale3D");
			printElt("ValueX", chart.getX_scale());
			printElt("ValueY", chart.getY_scale());
			printElt("ValueZ", chart.getZ_scale());
			closeElt("Scale3D");
			closeElt("Set3DAttr");
		}

		// A DataAttribute is built from the primary data just for this write and then saved under
		// DataAttribute.
		saveDataAttribute(new DataAttribute(chart.mData, false, chart.is2DChart, 
				chart.chartType, true, chart.isUniqueColorForCol()), "DataAttribute");
		// Secondary data is saved only when it exists. Its DataAttribute takes the 2D flag and
		// chart type from the chart that mData2 itself refers to.
		if (chart.mData2 != null) {
			saveDataAttribute(new DataAttribute(chart.mData2, true, chart.mData2.chart.is2DChart, 
					chart.mData2.chart.chartType, true, false), "SecDataAttribute");

		}
		printElt("TopNValue", chart.maxDataLen);
		printElt("RefreshInterval", chart.refreshInterval);
		printElt("DisableSchedule", chart.disableSchedule);

		// The background image is written only when showbackgroundImage is set. Its URL is written
		// with toString().
		if (chart.showbackgroundImage) {
			openElt("BackgroundImage");
			printElt("Url", chart.getBackgroundImage().getUrl().toString());
			printElt("RelativeUrl", chart.getBackgroundImage().getRelativeUrl());
			printElt("Option", chart.getBackgroundImage().getOption());
			closeElt("BackgroundImage");
		}

		// Floating lines are written through the PolyLine overload and take their element type
		// from their first point.
		pSize = chart.lineList.size();
		if ( pSize > 0 ) {
			attr = new String[]{"qbCount"};
			vals = new String[]{(pSize +"")};
			openElt("FloatingLineList", attr, vals);
			for ( int i = 0; i < pSize; i++ )
				printElt("FloatingLine", chart.lineList.elementAt(i));
			closeElt("FloatingLineList");
		}

		// Unlike saveColData, each column here writes with its own getSize(), not the first
		// column's size.
		cSize = chart.colData.length;
		if (cSize > 0) {
			attr = new String[]{"qbCount"};
			vals = new String[]{((cSize +""))};
			openElt("ColDataList", attr, vals);
			for(int i=0; i<cSize; i++) {
				printElt("ColData", chart.colData[i], chart.colData[i].getSize());
			}
			closeElt("ColDataList");
		}

		// The secondary axis has only step settings and a data format. writeDataFormat writes
		// nothing for a format type it does not recognise.
		if (chart.secData != null) {
			openElt("SecondaryAxisFormat"); 
			printElt("LabelStepInterval", chart.secData.sepSize);
			printElt("GridStepInterval", chart.secData.tickerSepSize);
			printElt("MaxNumOfTickerAndLabel", chart.secData.maxNumOfTickerAndLabel);
			writeDataFormat(chart.secData.dataFormat);	
			closeElt("SecondaryAxisFormat"); 
			}

		hsize = chart.hyperlinkList.size();
		if (hsize > 0) {
			attr = new String[]{"qbCount"};
			vals = new String[]{(hsize +"")};
			openElt("HyperLinkList", attr, vals);
			for(int i=0; i<hsize; i++) 
				printElt("HyperLink", chart.hyperlinkList.elementAt(i));
			closeElt("HyperLinkList");
		}

		int csize = chart.getControlRangeList().size();

		if (csize > 0) {
			attr = new String[]{"qbCount"};
			vals = new String[]{(csize +"")};
			openElt("ControlRangeList", attr, vals);
			for(int i=0; i<csize; i++) 
				printElt("ControlRange", chart.getControlRangeList().elementAt(i));
			closeElt("ControlRangeList");
		}

		// A null annotation list is treated the same as an empty one.
		Vector annoList = chart.annotationSet.getAnnotationList();
		asize = (annoList == null ? 0 : annoList.size());
		if (asize > 0) {
			attr = new String[]{"qbCount"};
			vals = new String[]{(asize +"")};
			openElt("AnnotationList", attr, vals);
			for(int i=0; i<asize; i++) 
				printAnnotation((CAnnotation)annoList.elementAt(i));
			closeElt("AnnotationList");
		}

		// Keys and values are read from two separate enumerations in step with each other. The
		// loop stops when the keys run out, and both are cast to String.
		vsize = chart.valueTable.countUniqueKeys();
		if (vsize > 0) {
			attr = new String[]{"qbCount"};
			vals = new String[]{(vsize +"")};
			Enumeration key = chart.valueTable.getUniqueKeyList();
			Enumeration value =  chart.valueTable.getUniqueElementList();
			openElt("ValueSubstitutionList", attr, vals);
			while(key.hasMoreElements()) {
				openElt("ValueSubstitution");
				printElt("OriginalValue", (String)key.nextElement());
				printElt("SubstitutedValue", (String)value.nextElement());
				closeElt("ValueSubstitution");
			}
			closeElt("ValueSubstitutionList");
		}

		// The colour spectrum is written only when the chart has one.
		if (chart.getColorSpectrum() != null) {
			printElt("ColorSpectrum", chart.getColorSpectrum());
		}

		// The sort code is mapped through SORTORDER.
		printElt("ValueOrder", SORTORDER[chart.getSortValue()]);
		
		// Only the direct children of the current drill-down node are written, without their own
		// subtrees.
		writeDrillDownNodes(chart.currentNode);
	}

	/**
	 * Writes nothing when the chart has no label offsets. Each offset goes through the Point_2D
	 * overload.
	 */
	private void saveLabelOffset(String elt, Chart chart) throws IOException {
		int size = chart.countLabelOffset();
		if (size > 0) {
			String[] attr = {"qbCount"};
			String[] vals = {(size +"")};
			openElt(elt, attr, vals);
			for(int i=0; i<size; i++) {
				printElt("LabelOffset", chart.getLabelOffset(i));
			}
			closeElt(elt);
		}
	}

	/**
	 * Appearance and depth are read from the legend's background area, which must not be null.
	 */
	private void saveLegend(String elt, Legend legend) throws IOException {
		openElt(elt);	
		printElt("Font", legend.getFont());
		printElt("Angle", legend.getAngle());
		printElt("PointSizeRatio", legend.getPointSizeRatio());
		printElt("FontColor", legend.getfontColor());
		printElt("Background", legend.getBackground());
		printElt("Border", legend.getBorder());
		printElt("Appearance", legend.getBackground().appearance);
		printElt("Depth", legend.getBackground().depth);
		printElt("Vertical", legend.isVertical());
		printElt("Layout", legend.getLayout());
		printElt("Fixed_Column", legend.getFixedColumnCount());		
		printElt("Visible", legend.showLegend);
		printElt("OneLegend", legend.useOneLegendSet);
		printElt("Reverse", legend.reverse);
		printElt("DrawSymbol", legend.areSymbolsDrawn());
		closeElt(elt);	
	}

	/**
	 * Writes the root series style and then one block per data column. The dataShape, dataSize,
	 * lineThickness and name arrays are read at the same index as dataColor, so they must all be
	 * at least as long as dataColor.
	 */
	private void saveDataAttribute(DataAttribute dataAttr, String elt) throws IOException {
		
		openElt(elt);
		openElt("RootDataAttr");	
		printElt("Color", dataAttr.rootPointColor);
		// The shape code is split into symbol and line style. For example, 258 writes "Triangle"
		// with LineStyle 1.
		printElt("Shape", null, STATE, SHAPE[dataAttr.rootPointShape % 256]);
		printElt("LineStyle", dataAttr.rootPointShape / 256);
		printElt("Size", dataAttr.rootPointSize);
		printElt("LineThickness", dataAttr.rootLineThickness);
		closeElt("RootDataAttr");	

		int dsize = dataAttr.dataColor.length;
		if (dsize > 0) {
			String[] attr = {"qbCount"};
			String[] vals = {(dsize +"")};
			openElt("DataColumnAttrList", attr, vals);
			for(int i=0; i<dsize; i++) {
				openElt("DataColumnAttr");
				printElt("Color", dataAttr.dataColor[i]);
				// Plain colours are written with PatternID 0. QbPattern colours write their own
				// pattern type ID.
				int patternID = 0;
				if (dataAttr.dataColor[i] instanceof QbPattern) {
					patternID = ((QbPattern)dataAttr.dataColor[i]).getPatternTypeID();
				}
				printElt("PatternID", patternID);

				printElt("Shape", null, STATE, SHAPE[dataAttr.dataShape[i] % 256]);
				printElt("LineStyle", dataAttr.dataShape[i] / 256);
				printElt("Size", dataAttr.dataSize[i]);
				printElt("LineThickness", dataAttr.lineThickness[i]);
				printElt("Name", dataAttr.name[i]);
				// Slice explode values are written only when a slice array exists, as it does for
				// pie-type data.
				if (dataAttr.slice != null)
					printElt("SliceExplode", dataAttr.slice[i]);
				closeElt("DataColumnAttr");	
			}
			closeElt("DataColumnAttrList");
		}
		closeElt(elt);	
	}

	/**
	 * Checks the format types in this order and writes the first one that matches. A null format
	 * or any other type writes nothing.
	 */
	private void writeDataFormat(IFormat dataFormat) throws IOException {
		if ( dataFormat instanceof NumericFormat )
			writeNumericFormat((NumericFormat)dataFormat);
		else if ( dataFormat instanceof DateTimeFormat )
			writeDateTimeFormat((DateTimeFormat)dataFormat);
		else if ( dataFormat instanceof LogicalFormat )
			writeLogicalFormat((LogicalFormat)dataFormat);
		else if ( dataFormat instanceof LocaleNumericFormat )
			writeLocaleNumericFormat((LocaleNumericFormat)dataFormat);
		else if ( dataFormat instanceof LocaleDateTimeFormat )
			writeLocaleDateTimeFormat((LocaleDateTimeFormat)dataFormat);
	}

	/**
	 * Writes the fixed numeric format settings. Currency and negative-sign positions are written
	 * as names from CURRENCYPOS and NEGATIVEPOS.
	 */
	private void writeNumericFormat(NumericFormat nf) throws IOException {
		openElt("NumericFormat");
		printElt("CurrencySymbol", nf.currencySymbol);
		printElt("OneSymPerPage", nf.oneSymPerPage);
		printElt("CurrencyPosition", null, STATE, CURRENCYPOS[nf.currencyPos]);
		printElt("Decimal", nf.decimal);
		printElt("Rounding", nf.rounding);
		printElt("NegativePosition", null, STATE, NEGATIVEPOS[nf.negative]);
		printElt("DecimalSeparator", nf.decimalSep);
		printElt("ThousandSeparator", nf.thousandSep);
		printElt("LeadingZero", nf.leadingZero);		
		printElt("SciExp", nf.sciExp);
		closeElt("NumericFormat");
	}

	/**
	 * The year, month and order codes are written as names; the separators and flags are written
	 * as they are.
	 */
	private void writeDateTimeFormat(DateTimeFormat dt) throws IOException {
		openElt("DateTimeFormat");
		printElt("YearSymbol", null, STATE, YEARSYMBOL[dt.yearSymbol]);
		printElt("MonthSymbol", null, STATE, MONTHSYMBOL[dt.monthSymbol]);
		printElt("OrderSymbol", null, STATE, ORDERSYMBOL[dt.orderSymbol]);
		printElt("DateSeparator1", dt.separator1);
		printElt("DateSeparator2", dt.separator2);
		printElt("Hour24", dt.hour24);
		printElt("ShowMinute", dt.showMinute);
		printElt("ShowSecond", dt.showSecond);
		printElt("HourMinuteSeparator", dt.hourMinuteSep);
		printElt("MinuteSecondSeparator", dt.minuteSecondSep);
		printElt("NanoDecimal", dt.nanoDecimal);
		printElt("TimeBeforeDate", dt.timeBeforeDate);
		printElt("TimeDateSeparator", dt.timeDateSep);
		printElt("HideDate", dt.hidedate);
		printElt("HideMonth", dt.hidemonth);
		printElt("HideYear", dt.hideyear);
		printElt("HideTimestampTime", dt.hideTimestampTime);
		printElt("FixDigitLength", dt.fixDigitLen);
		closeElt("DateTimeFormat");
	}
	
	/**
	 * The logical format code is mapped through LOGICALFORMAT.
	 */
	private void writeLogicalFormat(LogicalFormat dataFormat) throws IOException {
		openElt("LogicalFormat");
		printElt("LogicalType", null, STATE, LOGICALFORMAT[dataFormat.getformat()]);
		closeElt("LogicalFormat");
	}

	private void writeLocaleNumericFormat(LocaleNumericFormat lnf) throws IOException {
		openElt("LocaleNumericFormat");
		// The locale numeric type code is mapped through LOCALENUMERICFORMAT.
		printElt("LocaleNumericType", null, STATE, LOCALENUMERICFORMAT[lnf.getInstanceType()]);

		// Stores the digit and grouping settings of the underlying java.text.NumberFormat, not its
		// locale.
		NumberFormat nf = lnf.getNumberFormat();
		printElt("MaximumFractionDigits", nf.getMaximumFractionDigits());
		printElt("MaximumIntegerDigits", nf.getMaximumIntegerDigits());
		printElt("MinimumFractionDigits", nf.getMinimumFractionDigits());
		printElt("MinimumIntegerDigits", nf.getMinimumIntegerDigits());
		printElt("GroupingUsed", nf.isGroupingUsed());
		printElt("ParseIntegerOnly", nf.isParseIntegerOnly());
		
		closeElt("LocaleNumericFormat");
	}

	/**
	 * The locale date/time type code is mapped through LOCALEDATETIMEFORMAT; date and time styles
	 * are written as integers.
	 */
	private void writeLocaleDateTimeFormat(LocaleDateTimeFormat ldtf) throws IOException {
		openElt("LocaleDateTimeFormat");

		printElt("LocaleDateTimeType", null, STATE, LOCALEDATETIMEFORMAT[ldtf.getInstanceType()]);
		printElt("DateStyle", ldtf.getDateStyle());
		printElt("TimeStyle", ldtf.getTimeStyle());
		closeElt("LocaleDateTimeFormat");
	}
	
	/**
	 * Describes where the chart's data comes from. The source code selects a branch, and each
	 * branch writes DATASOURCE with a Type attribute: 0 none, 1 database, 2 file, 3 several
	 * sources, 4 xml, 5 ejb, 6 class, 7 xmlfilequery, 10 olap, 11 salesforce, 12 soap and 13
	 * excel. The TRANSPOSE element is written after every branch.
	 */
	private void writeDataSource() throws IOException {
		// A positive original source code takes precedence over the current sourceData.
		int sourceData = (chart.getOriginalSourceData() > 0 ? chart.getOriginalSourceData() : chart.sourceData);
		// For every source except "none", the column data is also saved as DATABACKUP, with a
		// fixed size argument of 10.
		if (sourceData != 0)
			saveColData("DATABACKUP",chart.colData, 10);

		// DATASOURCECOUNT is 1 unless there are several sources, in which case it is the length of
		// sourceList.
		int dbCT = 1;
		
		if (sourceData == 3)
			dbCT = chart.sourceList.length;
		printElt("DATASOURCECOUNT", dbCT);

		if (sourceData == 1) {
			openElt("DATASOURCE", new String[]{"Type"}, new String[]{"database"});

			DBInfoBasic dbInfo = chart.dbInfo;
			// Writes through a new DBInfoBasic built from chart.dbInfo rather than through
			// chart.dbInfo itself.
			new DBInfoBasic(dbInfo).writeXML(out);

			// A named query file is written instead of the query parameters.
			boolean hasQueryFilename = (chart.queryFilename != null && !chart.queryFilename.equals(""));
						
			if (hasQueryFilename) {
				printElt("QUERYFILE", chart.queryFilename);
			} else { // sql 
				// The parameters are written into a byte buffer first. The buffer is copied into
				// out only when the whole loop finishes, so a failure part-way leaves no partial
				// XML.
				boolean failed = true;
				ByteArrayOutputStream bytestream = new ByteArrayOutputStream();	
				OutputStreamWriter dout = new OutputStreamWriter( bytestream, ServerMessage.xmlEncoding );
				// Only query-file infos have parameters to write. For any other dbInfo, failed
				// stays true and nothing is added.
				if (dbInfo instanceof IQueryFileInfo) {
					// write the query's input parameters
					try {
						IQueryInParam params[] = QbUtil.getInParam(dbInfo);
						// A null parameter array also leaves failed true, so nothing is written.
						if (params != null) {
							for (IQueryInParam param: params) {
								QueryInParam currP = null;
								boolean multiValue = false;
								if (param instanceof IQueryMultiValueInParam) {
									multiValue = true;
									currP = new QueryMultiValueInParam((IQueryMultiValueInParam) param, dbInfo.getQuery());
								} else {
									currP = new QueryInParam(param, dbInfo.getQuery());
								}
								// Current values are copied into the new parameter's default and
								// value only when there is no drill-down tree. Otherwise the copy
								// keeps whatever its constructor set.
								if (drillDownNode == null) {
									currP.setDefaultValue(param.getValue());
									if (multiValue) {
										((QueryMultiValueInParam) currP).setValues(((IQueryMultiValueInParam) param).getValues());
									} else {
										currP.setValue(param.getValue());
									}
								}
								currP.writeXML(dout);
							}
							dout.flush();
							dout.close();
							failed = false;
						}
					} catch (Exception ex) {
						LOGGER.log(Level.FINEST, "Failed to write query parameters", ex);
					}
				}
				if (!failed)
					out.write(bytestream.toString(ServerMessage.xmlEncoding));
			}

			closeElt("DATASOURCE");
		} else if (sourceData == 2) {
			// File, xml and class sources store only the source file name as CDATA text.
			printElt("DATASOURCE", chart.sourceFile, new String[]{"Type"}, new String[]{"file"});
		} else if (sourceData == 4) {
			printElt("DATASOURCE", chart.sourceFile, new String[]{"Type"}, new String[]{"xml"});
		} else if (sourceData == 6) {
			// isParameterized is true only when chart.dbInfo is a QueryClassFileInfo.
			boolean state = (sourceData == 6 && chart.dbInfo != null && chart.dbInfo instanceof QueryClassFileInfo);
			printElt("DATASOURCE", chart.sourceFile, new String[]{"Type", "isParameterized"},
					 new String[]{"class", state + ""});
		} else if (sourceData == 7) {

			openElt("DATASOURCE", new String[]{"Type"}, new String[]{"xmlfilequery"});

			XMLFileQueryInfo xmlFileQueryInfo = chart.xmlFileQueryInfo;
			XMLFileQueryInfo temp = xmlFileQueryInfo;
			// For a parameterised XML query, the parameters are copied with the same default/value
			// rule as the database branch. A new XMLFileQueryInfo holding the copies is written;
			// in any other case the chart's own info is written unchanged.
			if (chart.dbInfo instanceof QueryXMLFileInfo) {

				QueryInParam[] params = xmlFileQueryInfo.getInSet().getParameter();
				QueryInParam[] temp_params = new QueryInParam[params.length];
				for (int i = 0; i < params.length; i++) {
					QueryInParam currP = null;
                                        boolean multiValue = false;
                                        if (params[i] instanceof IQueryMultiValueInParam) {
                                            multiValue = true;
                                            currP = new QueryMultiValueInParam((IQueryMultiValueInParam) params[i], xmlFileQueryInfo.getCondition());
                                        } else {
                                            currP = new QueryInParam(params[i], xmlFileQueryInfo.getCondition());
                                        }
					if (drillDownNode == null) {
						currP.setDefaultValue(params[i].getValue());
                                                if (multiValue) {
                                                    ((QueryMultiValueInParam) currP).setValues(((IQueryMultiValueInParam) params[i]).getValues());
                                                } else {
                                                    currP.setValue(params[i].getValue());
                                                }
                                        }
					temp_params[i] = currP;
				}
				temp = new XMLFileQueryInfo(xmlFileQueryInfo.getFileName(), xmlFileQueryInfo. getFieldInfo(),
						xmlFileQueryInfo. getCondition(), xmlFileQueryInfo.getConditionInfo(),
						xmlFileQueryInfo.getDTDName(), xmlFileQueryInfo.isVerify(),new QueryInParamSet(temp_params));
			}

			temp.writeXML(out);
			// ISPARAMQUERY records whether the parameterised form was used.
			printElt("ISPARAMQUERY", chart.dbInfo instanceof QueryXMLFileInfo); 
			closeElt("DATASOURCE");
		}
		else if (sourceData == 5) {
			// EJB settings are flattened into attributes of an empty DATASOURCE element: six fixed
			// ones, then type and value for each parameter, then key and value for each
			// environment entry, then envsize. For example, with 2 parameters and 1 entry the
			// array holds 13 slots, numbered paramValType_1..2, paramValValue_1..2, envKey_1,
			// envValue_1 and envsize.
			Object[] vals = chart.selectedMethodParamVal;
			int valSize = vals.length;
			Hashtable env = chart.environment;
			int envsize = 0;
			if (env != null)
				envsize = env.size();
			Object[] envKeys = new Object[envsize];
			String[] envValues = new String[envsize];
			if (env != null) {
				Enumeration e = env.keys();
				// This local index shadows the depth field, so counting the keys here does not
				// affect indentation.
				int index = 0;
				while (e.hasMoreElements()) {
					envKeys[index] = e.nextElement();
					index++;
				}
			}
			for (int i = 0; i < envsize; i++)
				envValues[i] = (String)env.get(envKeys[i]);
			String[] attrs = new String[6 + valSize * 2 + envsize * 2 + 1];// paramSize + parmValClass + parmVal + envsize + env + env value
			String[] paramValues = new String[6 + valSize * 2 + envsize * 2 + 1];
			attrs[0] = "Type";
			attrs[1] = "jndiName";
			attrs[2] = "homeName";
			attrs[3] = "remoteName";
			attrs[4] = "selectedMethodName";
			attrs[5] = "paramSize";
			for (int i = 6; i < 6 + valSize; i++)
				attrs[i] = "paramValType_" + (i - 5);
			for (int i = 6 + valSize; i < 6 + valSize * 2; i++)
				attrs[i] = "paramValValue_" + (i - 5 - valSize);
			for (int i = 6 + valSize * 2; i < 6 + valSize * 2 + envsize; i++)
				attrs[i] = "envKey_" + (i - 5 - valSize * 2);
			for (int i = 6 + valSize * 2 + envsize; i < 6 + valSize * 2 + envsize * 2; i++)
				attrs[i] = "envValue_" + (i - 5 - valSize * 2 - envsize);
			attrs[6 + valSize * 2 + envsize * 2] = "envsize";

			paramValues[0] = "ejb";
			paramValues[1] = chart.jndiName;
			paramValues[2] = chart.homeName;
			paramValues[3] = chart.remoteName;
			paramValues[4] = chart.selectedMethodName;
			paramValues[5] = Integer.valueOf(valSize).toString();
			// Parameter values are stored as class name and toString() text, and environment keys
			// and values are cast to String.
			for (int i = 6; i < 6 + valSize; i++)
				paramValues[i] = vals[i - 6].getClass().getName();
			for (int i = 6 + valSize; i < 6 + valSize * 2; i++)
				paramValues[i] = vals[i - 6 - valSize].toString();
			for (int i = 6 + valSize * 2; i < 6 + valSize * 2 + envsize; i++)
				paramValues[i] = (String)envKeys[i - 6 - valSize * 2];
			for (int i = 6 + valSize * 2 + envsize; i < 6 + valSize * 2 + envsize * 2; i++)
				paramValues[i] = envValues[i - 6 - valSize * 2 - envsize];
			paramValues[6 + valSize * 2 + envsize * 2] = Integer.valueOf(envsize).toString();
			openElt("DATASOURCE", attrs, paramValues);
			closeElt("DATASOURCE");
		} else if (sourceData == 10) {
                        // OLAP settings become seven attributes; inputMethod is written as its
                        // string form.
                        String[] attrs = new String[]{"Type","MondrianConnectionString","MDXQuery","XmlaURI","XmlaDataSource","XmlaCatalog","InputMethod"};
                        String[] paramValues = new String[]{"olap",chart.mondrianConnectionString,chart.MDXQuery,chart.xmlaURI, chart.xmlaDataSource, chart.xmlaCatalog, (chart.inputMethod + "")};
			openElt("DATASOURCE", attrs, paramValues);
			closeElt("DATASOURCE");
		}
                else if (sourceData == 12) {
                        // The soap, salesforce and excel infos write their own XML inside the
                        // DATASOURCE element.
                        openElt("DATASOURCE", new String[]{"Type"}, new String[]{"soap"});
                        chart.soapInfo.writeXML(out);
                        closeElt("DATASOURCE");
                }
		else if (sourceData == 11) {
                        openElt("DATASOURCE", new String[]{"Type"}, new String[]{"salesforce"});
                        chart.sfQueryInfo.writeXML(out);
                        closeElt("DATASOURCE");
                }
                else if (sourceData == 13) {
                        openElt("DATASOURCE", new String[]{"Type"}, new String[]{"excel"});
                        chart.excelInfo.writeXML(out);
                        closeElt("DATASOURCE");
                }
		else if (sourceData == 3) {
			// Each source writes its own DATASOURCE and then a MULTI_TRANSPOSE element, using
			// doTranspose[i] and transposeColList[i] at the same index.
			for (int i=0; i < chart.sourceList.length; i++) {

				Object temp = chart.sourceList[i];

				// A DBInfoBasic entry is written as a database whatever its sourceType. Types not
				// matched below are treated as a file name.
				if (temp instanceof DBInfoBasic)  {
					openElt("DATASOURCE", new String[]{"Type"}, new String[]{"database"});
					((DBInfoBasic)temp).writeXML(out);
					closeElt("DATASOURCE");
				} else if (chart.sourceType[i] == 4) {
					printElt("DATASOURCE", (String)temp, new String[]{"Type"}, new String[]{"xml"});
				} else if (chart.sourceType[i] == 6) {
					printElt("DATASOURCE", (String)temp, new String[]{"Type"}, new String[]{"class"});					
				} else if (chart.sourceType[i] == 7) {
					openElt("DATASOURCE", new String[]{"Type"}, new String[]{"xmlfilequery"});
					XMLFileQueryInfo info = (XMLFileQueryInfo)temp;
					info.writeXML(out);
					closeElt("DATASOURCE");
				}
				else if (chart.sourceType[i] == 5) {
					// Same attribute layout as the single EJB branch, but read from the EJBInfo
					// entry.
					EJBInfo ejbInfo = (EJBInfo)temp;
					Object[] vals = ejbInfo.getSelectedMethodParamVal();
					int valSize = vals.length;
					Hashtable env = ejbInfo.getEnvironment();
					int envsize = 0;
					if (env != null)
						envsize = env.size();
					Object[] envKeys = new Object[envsize];
					String[] envValues = new String[envsize];
					if (env != null) {
						Enumeration e = env.keys();
						int index = 0;
						while (e.hasMoreElements()) {
							envKeys[index] = e.nextElement();
							index++;
						}
					}
					for (int k = 0; k < envsize; k++)
						envValues[k] = (String)env.get(envKeys[k]);
					String[] attrs = new String[6 + valSize * 2 + envsize * 2 + 1];// paramSize + parmValClass + parmVal + envsize + env + env value
					String[] paramValues = new String[6 + valSize * 2 + envsize * 2 + 1];
					attrs[0] = "Type";
					attrs[1] = "jndiName";
					attrs[2] = "homeName";
					attrs[3] = "remoteName";
					attrs[4] = "selectedMethodName";
					attrs[5] = "paramSize";
					for (int k = 6; k < 6 + valSize; k++)
						attrs[k] = "paramValType_" + (k - 5);
					for (int k = 6 + valSize; k < 6 + valSize * 2; k++)
						attrs[k] = "paramValValue_" + (k - 5 - valSize);
					for (int k = 6 + valSize * 2; k < 6 + valSize * 2 + envsize; k++)
						attrs[k] = "envKey_" + (k - 5 - valSize * 2);
					for (int k = 6 + valSize * 2 + envsize; k < 6 + valSize * 2 + envsize * 2; k++)
						attrs[k] = "envValue_" + (k - 5 - valSize * 2 - envsize);
					attrs[6 + valSize * 2 + envsize * 2] = "envsize";

					paramValues[0] = "ejb";
					paramValues[1] = ejbInfo.getJNDIName();
					paramValues[2] = ejbInfo.getHomeName();
					paramValues[3] = ejbInfo.getRemoteName();
					paramValues[4] = ejbInfo.getSelectedMethodName();
					paramValues[5] = Integer.valueOf(valSize).toString();
					for (int k = 6; k < 6 + valSize; k++)
						paramValues[k] = vals[k - 6].getClass().getName();
					for (int k = 6 + valSize; k < 6 + valSize * 2; k++)
						paramValues[k] = vals[k - 6 - valSize].toString();
					for (int k = 6 + valSize * 2; k < 6 + valSize * 2 + envsize; k++)
						paramValues[k] = (String)envKeys[k - 6 - valSize * 2];
					for (int k = 6 + valSize * 2 + envsize; k < 6 + valSize * 2 + envsize * 2; k++)
						paramValues[k] = envValues[k - 6 - valSize * 2 - envsize];
					paramValues[6 + valSize * 2 + envsize * 2] = Integer.valueOf(envsize).toString();
					openElt("DATASOURCE", attrs, paramValues);
					closeElt("DATASOURCE");
				}
				else {
					printElt("DATASOURCE", (String)temp, new String[]{"Type"}, new String[]{"file"});
				}
				String[] attr = new String[]{"transpose", "transposeColumn"};
				String[] vals = new String[]{(chart.doTranspose[i]+""), printArrayIndex((boolean[])chart.transposeColList[i])};
				openElt("MULTI_TRANSPOSE", attr, vals);
				closeElt("MULTI_TRANSPOSE");
			}
		}
		else if( sourceData == 0) {
			// A "none" source can still carry the original in-memory column data, saved as
			// COLDATALIST.
			openElt("DATASOURCE", new String[]{"Type"}, new String[]{"none"});
                        if ( chart.originalColDataFromMemSource != null )
                            saveColData( "COLDATALIST", chart.originalColDataFromMemSource );
			closeElt("DATASOURCE");
        }

		// Chart-level transposition is recorded for every source type; printArrayIndex lists the
		// transposed column indices.
		String[] attr = new String[]{"transpose", "transposeColumn"};
		String[] vals = new String[]{(chart.isTransposed+""), printArrayIndex(chart.transposeCol)};
		openElt("TRANSPOSE", attr, vals);
		closeElt("TRANSPOSE");			
	}

	/**
	 * A null root means no drill-down tree, and nothing is written.
	 */
	private void saveTree(DrillDownNode node) throws IOException {
		if (node == null)
			return;
			
		openElt("DRILLDOWNTREE", null, null);
		saveTreeNode(node, true);
		closeElt("DRILLDOWNTREE");
	}
	
	/**
	 * Writes a node's name and file name as attributes and each column mapping as a MAPPING
	 * element. When saveChildren is true it also writes the node's children, recursing down the
	 * whole subtree.
	 */
	private void saveTreeNode( DrillDownNode node, boolean saveChildren ) throws IOException {
		openElt("DRILLDOWNNODE", new String[]{"Name", "Filename"}, 
			new String[]{node.getName(), node.getFileName()});
		int[] mapping = node.getColumnMapping();
		for ( int i = 0; i < mapping.length; i++ )
			printElt("MAPPING", mapping[i]);

		if ( saveChildren ) {
			for ( int i = 0; i < node.getChildCount(); i++ )
				saveTreeNode( node.getChildAt(i), true );
		}
		closeElt("DRILLDOWNNODE");
	}
	
	/**
	 * A null current node writes nothing. Otherwise each child is written with saveChildren set to
	 * false, so only one level appears under CHILD_DRILLDOWNNODES.
	 */
	private void writeDrillDownNodes( DrillDownNode node ) throws IOException {
		if ( node != null ) {
			openElt("CHILD_DRILLDOWNNODES");
			for ( int i = 0; i < node.getChildCount(); i++ )
				saveTreeNode( node.getChildAt(i), false );
			closeElt("CHILD_DRILLDOWNNODES");
		}
	}	
}
