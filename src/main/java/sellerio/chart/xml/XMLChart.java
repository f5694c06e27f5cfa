/*
 * Builds a Chart from an XML chart description. A constructor parses the XML into a DOM Document
 * with external entities and external DTD loading switched off, and a createChart call then
 * searches that DOM for the EspressChartAttr element and hands it to parseChart. parseChart first
 * obtains a chart, either by loading data sources and a referenced chart file or by reusing a
 * chart passed in as a template. It then reads optional child elements one after another and
 * pushes each value into the chart through setters and fields. Child lookups go through the inner
 * XMLNode cursor. Data-source details, drill-down nodes and several flags land in fields inherited
 * through LoadChart, so they persist between calls on one instance.
 */
package sellerio.chart.xml;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sellerio.chart.Area;
import sellerio.chart.CAnnotation;
import sellerio.chart.CString;
import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.DataAttribute;
import sellerio.chart.DrillDownNode;
import sellerio.chart.GraphicsTable;
import sellerio.chart.IPieChart;
import sellerio.chart.Legend;
import sellerio.chart.LoadChart;
import sellerio.chart.PieChart;
import sellerio.chart.Point3D;
import sellerio.chart.ReadDataFile;
import sellerio.chart.Ticker;
import sellerio.chart.ValueTable;
import sellerio.common.client.ServerMessage;
import sellerio.common.paramquery.QueryClassFileInfo;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryXMLFileInfo;
import sellerio.common.paramquery.SOAPQueryFileInfo;
import sellerio.common.paramquery.SalesForceQueryFileInfo;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.EJBInfo;
import sellerio.common.util.internal.EJBUtil;
import sellerio.common.util.internal.ExcelFileInfo;
import sellerio.common.util.internal.QbPattern;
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

/**
 * Fields such as sourceData, sourceList, dbInfo, drillDownNode and parameters, and helpers such as
 * processColData and processChart, are not declared here and so come from the LoadChart hierarchy;
 * one instance holds one parsed document.
 */
public class XMLChart extends LoadChart {
    private static final Logger LOGGER = Logger.getLogger( XMLChart.class.getName() );

    /**
     * Public element name that parseChart looks up for the point-shadow flag.
     */
    public static final String SHOW_SHADOW_ON_POINT = "showShadowOnPoint";

    /**
     * Local aliases of the DOM node-type constants; getData and XMLNode compare getNodeType()
     * results against them.
     */
    final int ELEMENT_TYPE = Node.ELEMENT_NODE;
	final int ATTR_TYPE = Node.ATTRIBUTE_NODE;
	final int TEXT_TYPE = Node.TEXT_NODE;
	final int CDATA_TYPE = Node.CDATA_SECTION_NODE;
	final int ENTITYREF_TYPE = Node.ENTITY_REFERENCE_NODE;
	final int ENTITY_TYPE = Node.ENTITY_NODE;
	final int PROCINSTR_TYPE = Node.PROCESSING_INSTRUCTION_NODE;
	final int COMMENT_TYPE = Node.COMMENT_NODE;
	final int DOCUMENT_TYPE = Node.DOCUMENT_NODE;
	final int DOCTYPE_TYPE = Node.DOCUMENT_TYPE_NODE ;
	final int DOCFRAG_TYPE = Node.DOCUMENT_FRAGMENT_NODE;
	final int NOTATION_TYPE = Node.NOTATION_NODE;
	/**
	 * Passed to LoadChart.load when a chart file is loaded and to Chart.createChart when a chart
	 * type changes; charts built from column data in parseChart use ServerMessage.getComponent()
	 * instead.
	 */
	Component component;
	/**
	 * Set once by a constructor; each createChart call starts again from this root.
	 */
	Document document; // parsed xml

	/**
	 * Fallback thickness for data series that lack their own LineThickness. parseChart may replace
	 * it from a LineThickness element before getDataAttribute reads it, and the new value stays
	 * for later parses on this instance.
	 */
	private int defaultLineThickness = 2;

	/**
	 * Passed to processColData and LoadChart.load. Only the createChart overloads that take a flag
	 * set it; otherwise the last value, initially false, is reused.
	 */
	private boolean isEntServer = false;

	
	/**
	 * Parses the XML at a URI string into document; parse errors and unsupported parser features
	 * propagate, so no instance is created.
	 */
	public XMLChart(String uri,Component component) throws Exception {
		this.component = component;
	
		// create a build factory
		DocumentBuilderFactory factory=DocumentBuilderFactory
		.newInstance();
		// no external entities or DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// This feature name belongs to the Apache Xerces parser; DocumentBuilderFactory.setFeature
		// throws ParserConfigurationException when the installed parser does not recognise a
		// feature, and the constructor passes that on.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder=factory.newDocumentBuilder();
		
		// parse the document
		document=builder.parse(uri);
		
	}

	/**
	 * Same parser setup as the URI constructor, parsing a File.
	 */
	public XMLChart(File file,Component component) throws Exception {
	  this.component = component;
	   
	  DocumentBuilderFactory factory=DocumentBuilderFactory
	  .newInstance();
	  // no external entities or DTDs
	  factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	  factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	  factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	  DocumentBuilder builder=factory.newDocumentBuilder();
	        
	  // parse the document
	  document=builder.parse(file);
	}


	/**
	 * Same parser setup, parsing a stream the caller supplies.
	 */
	public XMLChart(InputStream xmlStream,Component component) throws Exception {
	  this.component = component;
	   
	  DocumentBuilderFactory factory=DocumentBuilderFactory
	  .newInstance();
	  // no external entities or DTDs
	  factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	  factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	  factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	  DocumentBuilder builder=factory.newDocumentBuilder();
	        
	  // parse the document
	  document=builder.parse(xmlStream);
	  
	}

	/**
	 * Uses whatever isEntServer value an earlier call left; returns null when the document holds
	 * no EspressChartAttr element.
	 */
	public Chart createChart() throws Exception {
		return createChart(document);
	}

	/**
	 * Unboxes the flag, so a null Boolean throws NullPointerException before any parsing.
	 */
	public Chart createChart(Boolean isServerSide) throws Exception {
		isEntServer = isServerSide.booleanValue();
		return createChart(document);
	}
	
	public Chart createChart(boolean isServerSide) throws Exception {
		isEntServer = isServerSide;
		return createChart(document);
	}

	/**
	 * Applies the document's display settings to an existing chart instead of building one;
	 * parseChart then skips data loading, chart type and data attributes and returns originalChart
	 * itself.
	 */
	public Chart createChart(Chart originalChart)  throws Exception {
		return createChart(document, originalChart);
	}
	
	private Chart createChart(Node domNode) throws Exception {
		return createChart(domNode, null);
	}

	/**
	 * Depth-first search. Children are visited in order; an element named EspressChartAttr (any
	 * case) is parsed at once, otherwise that child's subtree is searched before the next sibling.
	 * The first match in document order wins, and null comes back when there is none.
	 */
	private Chart createChart( Node domNode, Chart originalChart ) throws Exception {

		NodeList nodeList = domNode.getChildNodes();
		for( int i = 0 ; i < nodeList.getLength() ; i++ ) {
			Node node = nodeList.item(i);
			int type = node.getNodeType();
			if( type == ELEMENT_TYPE ) {
				if( node.getNodeName().equalsIgnoreCase("EspressChartAttr") ) {
					return parseChart( node, originalChart );
				}
			}
			Chart chart = createChart(node, originalChart);
			if( chart != null ) {
				return chart;
			}
		}
		return null;
	}

	/**
	 * Maps a type name to its index in Chart.CHARTTYPENAME, ignoring case and checking only the
	 * first 21 entries. A null or unmatched name returns oldType, so a ChartType element with no
	 * type attribute keeps the current chart type.
	 */
	private int findChartType( String type, int oldType ) {
		for( int i = 0 ; i < 21 ; i++ ) {
			if( Chart.CHARTTYPENAME[i].equalsIgnoreCase(type) ) {
				return i;
			}
		}
		return oldType;
	}

	/**
	 * Same lookup over the whole COMBOTYPENAME array; null or unmatched names return oldType.
	 */
	private int findComboType( String type, int oldType ) {
		for( int i = 0 ; i < Chart.COMBOTYPENAME.length ; i++ ) {
			if( Chart.COMBOTYPENAME[i].equalsIgnoreCase(type) ) {
				return i;
			}
		}
		return oldType;
	}

	/**
	 * Old-layout loader. It reads a chart-wide transpose flag and column list from DataSourceList,
	 * then one DataSource child per qbCount, and loads the chart file with those overrides. It
	 * returns null when qbCount is zero or negative; a missing or non-numeric qbCount throws
	 * NumberFormatException.
	 */
	private Chart initChart( String chartLocation, Node domNode ) throws Exception {

		Boolean transpose = null;
		String tmp = getAttribute( domNode, "transpose" );
		// An empty or absent attribute leaves transpose null, so the first DataSource's own flag
		// is used further down.
		if( tmp != null && !tmp.equals("") ) {
			transpose = Boolean.valueOf(tmp);
		}
		boolean[] transposeCol = getTransposeColumn( getAttribute( domNode, "transposedColumn" ) );

		int count = Integer.parseInt(getAttribute( domNode, "qbCount" ));
		XMLNode xmlNode = new XMLNode( domNode );
		
		if( count <= 0 )
			return null;

		boolean[] doTranspose = new boolean[ count ];
		String[] dataSource = new String[ count ];
		Object[] transposeColList = new Object[ count ];
		// DataSource elements come through the cursor. With qbCount 3 and two DataSource elements,
		// the third iteration wraps and gets the first again; slots stay false and null only when
		// there is no DataSource element at all.
		for( int i = 0 ; i < count ; i++ ) {
			Node node = xmlNode.getNextElement("DataSource");
			if( node != null ) {
				doTranspose[i] = Boolean.valueOf(getAttribute( node, "transpose" )).booleanValue();
				transposeColList[i] = getTransposeColumn( getAttribute( node, "transposedColumn" ) );
				dataSource[i] = getData(node);
			}
		}
		// Falls back to the first source's flag, autoboxed into the Boolean.
		if( transpose == null )
			transpose = doTranspose[0];

		return loadChartFromFile(chartLocation, transpose, transposeCol, doTranspose, transposeColList, dataSource);
	}


	/**
	 * Reads one EspressChartAttr element. Without a template it first settles the chart and its
	 * data, then its type; with a template it goes straight to the display settings. Every later
	 * element is optional and looked up by name through one cursor, so where elements sit among
	 * the children does not matter. Each present element overwrites the chart's current value.
	 */
	private Chart parseChart(Node domNode, Chart originalChart) throws Exception {
		 
		// A template chart keeps its own data, type and data attributes; only settings outside the
		// !applyTemplate blocks are applied to it.
		boolean applyTemplate = originalChart != null;

		XMLNode xmlNode = new XMLNode( domNode );
		Node node;
		
		// Data header
		
		Chart chart = null;
		String chartLocation = null;
		// ChartLocation names a saved chart file used by both data layouts. The DRILLDOWNTREE read
		// that follows replaces the inherited drillDownNode, or sets a bare ROOT when absent so a
		// tree from an earlier parse does not carry over.
		node = xmlNode.getNextElement("ChartLocation");
		if( node != null )
			chartLocation = getData(node);
			
		// read tree-based drill down structure
		if((node = xmlNode.getNextElement("DRILLDOWNTREE")) != null)
		   loadTree(node);
		else
		   drillDownNode = new DrillDownNode("ROOT");

		// Cleared on each parse so that only a DATABACKUP element in this document can supply
		// backup columns.
		backupColData = null;

		// Everything up to the matching else settles the chart and its data; the template branch
		// skips all of it.
		if( !applyTemplate ) {
		  ColData[] colData = null;
	
		  Vector parameter = null;

		  // Backup columns are read with no chart, so each ColData is built from its own COLUMN
		  // element.
		  if((node = xmlNode.getNextElement("DATABACKUP")) != null)
			backupColData = getColDataList(node,null);
	
		  // Only the presence of DATASOURCECOUNT is tested, and it selects the newer layout;
		  // without it the old DataSourceList layout in the else branch is used.
		  node = xmlNode.getNextElement("DATASOURCECOUNT");
		  if( node != null) {
			Vector datasources = new Vector();
			Vector multiTranspose = new Vector();
			// Scans the direct children rather than using the cursor, so every DATASOURCE and
			// MULTI_TRANSPOSE element is collected in document order. loadDataHeader then fills
			// the inherited source fields that processColData reads.
			NodeList nodeList = domNode.getChildNodes();
			for( int i = 0; i < nodeList.getLength(); i++)
			{
				Node node2 = nodeList.item(i);
				if( node2.getNodeName().equalsIgnoreCase("DATASOURCE") )
				{
					datasources.addElement(node2);
				}
				if( node2.getNodeName().equalsIgnoreCase("MULTI_TRANSPOSE") )
				{
					multiTranspose.addElement(node2);
				}
			}
			
			// Reading header information for both versions
			loadDataHeader(datasources);
			// MULTI_TRANSPOSE entries replace the per-source transpose settings, one entry each.
			if( multiTranspose.size() > 0 ) {
				// All three inherited arrays are replaced by arrays with one slot per
				// MULTI_TRANSPOSE element; transposeCol is left all false here, and only a
				// TRANSPOSE element below gives it content.
				doTranspose = new boolean[ multiTranspose.size() ];
				transposeColList = new Object[ multiTranspose.size() ];
				transposeCol = new boolean[ multiTranspose.size() ];
				for( int i = 0 ; i < multiTranspose.size() ; i++ ) {
					node = (Node) (multiTranspose.elementAt(i));
					String tmp = getAttribute( node, "transpose" );
					// Only the text true, in any case, turns transposing on; an absent attribute
					// counts as false.
					if( tmp == null || !tmp.equalsIgnoreCase("true") )
						doTranspose[i] = false;
					else
						doTranspose[i] = true;
					transposeColList[i] = getTransposeColumn( getAttribute( node, "transposeColumn" ) );
			   }
			}
		
			// Additional data header retrieval
	
			node = xmlNode.getNextElement("TRANSPOSE");
			// A TRANSPOSE element sets the inherited chart-wide isTransposed flag and column list
			// after the per-source settings.
			if( node != null ) {
				String tmp = getAttribute( node, "transpose" );
				isTransposed = tmp != null && tmp.equalsIgnoreCase("true");
				transposeCol = getTransposeColumn( getAttribute( node, "transposeColumn" ) );
			}
			
			// Builds the column data from the source fields set above, with parameter still null.
			// Afterwards parameter takes the inherited parameters field, and that list is what
			// setParameter receives further down.
			colData = processColData(colData, true, isEntServer, false, false, false, null, parameter, true);
			parameter = parameters;
	
			// When a chart file is named it is loaded too. A failure is only logged at FINEST,
			// leaving chart null, so the chart is then built fresh from colData.
			if( chartLocation != null ) {
			  try {
				chart = loadChartFromFile( chartLocation );
				chart.setXMLChartLocation(chartLocation);
			  } catch (Exception ex) {
			    LOGGER.log(Level.FINEST, "Cannot find chart", ex);
			  }
			}
		  } else {
			//
			// Loading old version chart file
			//
			LOGGER.finest("Old version");
			
			// Old layout: initChart applies the DataSourceList overrides. When that element is
			// absent, or initChart returns null because qbCount is zero or less, the chart file is
			// loaded unchanged.
			node = xmlNode.getNextElement("DataSourceList");
			if( node != null ) {
				chart = initChart( chartLocation, node );
			}
			if( chart == null ) {
				// Here the chart file is required: loadChartFromFile turns any failure into an
				// IOException that ends the parse.
				chart = loadChartFromFile( chartLocation );
			}

			chart.setXMLChartLocation(chartLocation);
		}

		// The parameter list reaches the query info only when both exist; in the old layout
		// parameter stays null.
		if( chart != null && chart.getQueryFileInfo() != null )
			chart.getQueryFileInfo().setParameter(parameter);

		// Additional data header retrieval done.
		
		node = xmlNode.getNextElement("ParameterPrompt");
		
		// ParameterPrompt is ignored when no chart has been loaded yet, because only the chart
		// holds that flag.
		if( chart != null && node != null ) {
			chart.setPrevParamPrompt(readBoolean(node));
		}

		node = xmlNode.getNextElement("ChartType");
		int chartType = 0;
		boolean is2DimChart = true;
		int comboType = 0;

		//
		// get chart type
		//
		if( chart != null ) {
			// Defaults come from the loaded chart; with no chart they stay at type index 0 and
			// two-dimensional.
			chartType = chart.getChartType();
			is2DimChart = chart.is2DimChart();
		}

		if( node != null ) {
			chartType = findChartType( getAttribute( node, "type" ), chartType );
			// Boolean.valueOf gives false for a missing attribute, so a ChartType element without
			// is2DimChart makes the chart not two-dimensional even when the loaded one was.
			is2DimChart = Boolean.valueOf( getAttribute( node, "is2DimChart" ) ).booleanValue();
			// comboType starts at 0 rather than at the loaded chart's value, so without a
			// ChartType element setComboType below sets 0.
			comboType = findComboType( getAttribute( node, "comboType" ), comboType );
		}

		node = xmlNode.getNextElement("DrawNullColumn");
		// With a chart the flag goes to it; without one it is copied onto every column, so the
		// chart later built from colData carries it.
		if( node != null ) {
			if( chart != null ) {
				chart.setDrawNullColumn( readBoolean( node ) );
			} else if( colData != null ) {
                boolean tmp = readBoolean( node );
				for( int i = 0 ; i < colData.length ; i++ )
				{
					colData[i].setDrawNullColumn(tmp);
				}
			}
		}
		
		node = xmlNode.getNextElement("NullColumnName");
		if( node != null ) {
			if( chart != null ) {
				chart.setNullColumnName(getData(node));
			} else if( colData != null ) {
                String tmp = getData(node);
				for( int i = 0 ; i < colData.length ; i++ ) {
					colData[i].setNullColumnName(tmp);
				}
			}
		}

		// A chart is built from the data only when none was loaded.
		if( chart == null && colData != null ) {
			// Create new chart from data
			chart = processChart(colData, ServerMessage.getComponent(), 
								  chartType, is2DimChart, false, false, false, null, parameter );
			chart.setXMLChartLocation(chartLocation);
		} else {
			LOGGER.finest("Old version 2");
			
			// A loaded chart is rebuilt through changeChartType only when the type index or
			// dimensionality read above differs from its own; otherwise the loaded chart is kept.
			if( chartType != chart.getChartType() || is2DimChart != chart.is2DimChart() ) {
				chart = changeChartType( chart, chartType, is2DimChart );
			}
		}
		
		// Applied to both loaded and newly built charts.
		chart.setComboType(comboType);

		} else {
			// Template mode: the given chart object is returned with the settings below applied.
			chart = originalChart;
		}

		node = xmlNode.getNextElement("CanvasSize");
		if( node != null ) {
			// When a table is shown, the x and y values held by chart.gt are multiplied by the
			// ratio of the new canvas size to winWidth and winHeight before setSize, with the
			// result truncated to int. For example, 50 with winWidth 400 and a new width of 800
			// becomes 100, and 50 with a new width of 333 becomes 41.
			Dimension d = getDimension(node);
			if( chart.showTable() ) { // scale to table
				GraphicsTable gt = chart.gt;
				gt.x = (int) (gt.x*((double)d.width/ (double)chart.winWidth));
				gt.y = (int) (gt.y*((double)d.height/ (double)chart.winHeight));
			}
			chart.setSize( d );
		}
		
		node = xmlNode.getNextElement("ScrollBarOption");
		if( node != null ) {
			// The state attribute is matched against SaveChartToXML.SCROLLOPTION; an unknown value
			// keeps the current option.
			chart.setScrollBarOption(getIndex( node, SaveChartToXML.SCROLLOPTION, chart.getScrollBarOption()));
		}
		node = xmlNode.getNextElement("AdjustViewerFont");
		if( node != null ) {
			chart.setAdjustFont(readBoolean( node ));
		}
		node = xmlNode.getNextElement("PopupMenuEnabled");
		if (node != null) {
			chart.setPopupMenuEnabled(readBoolean(node));
		}

		node = xmlNode.getNextElement("DimMenuEnabled");
		if (node != null) {
			chart.setDimMenuEnabled(readBoolean(node));
		}

		node = xmlNode.getNextElement("TypeMenuEnabled");
		if (node != null) {
			chart.setTypeMenuEnabled(readBoolean(node));
		}

		node = xmlNode.getNextElement("Title");
		if( node != null ) {
			// Only the parts present under Title change; see getCString.
			getCString( node, chart.mainTitle );
		}
				
		
		// Each chart type reads only its own attribute element, and types not listed read none.
		// The switch uses the chart's type after any rebuild, or the template's type.
		switch( chart.getChartType() ) {
		
			case Chart.SCATTER:
				node = xmlNode.getNextElement("ScatterAttr");
				if( node != null ) {
					getScatterAttr( node, chart );
				}
				break;
			case Chart.LINE:
				node = xmlNode.getNextElement("LineAttr");
				if( node != null ) {
					getLineAttr( node, chart );
				}
				break;
			case Chart.PIE:
			case Chart.DOUGHNUT:
				node = xmlNode.getNextElement("PieAttr");
				if( node != null ) {
					getPieAttr( node, chart );
				}
				break;
			case Chart.SURFACE:
				node = xmlNode.getNextElement("SurfaceAttr");
				if( node != null ) {
					getSurfaceAttr( node, chart );
				}
				break;
			case Chart.BUBBLE:
				node = xmlNode.getNextElement("BubbleAttr");
				if( node != null ) {
					getBubbleAttr( node, chart );
				}
				break;
			case Chart.BOX:
				node = xmlNode.getNextElement("BoxAttr");
				if( node != null ) {
					getBoxAttr( node, chart );
				}
				break;
			case Chart.RADAR:
				node = xmlNode.getNextElement("RadarAttr");
				if( node != null ) {
					getRadarAttr( node, chart );
				}
				break;
			case Chart.DIAL:
				node = xmlNode.getNextElement("DialAttr");
				if( node != null ) {
					getDialAttr( node, chart );
				}
				break;
			case Chart.GANTT:
				node = xmlNode.getNextElement("GanttAttr");
				if( node != null ) {
					getGanttAttr( node, chart );
				}
				break;
			case Chart.POLAR:
				node = xmlNode.getNextElement("PolarAttr");
				if( node != null ) {
					getPolarAttr( node, chart );
				}
				break;
		}
		
		node = xmlNode.getNextElement("AxisAttr");
		if( node != null ) {
			getAxisAttr( node, chart );
		}

		node = xmlNode.getNextElement("Legend");
		if( node != null ) {
			getLegend( node, chart.legend );
		}

		node = xmlNode.getNextElement("SecLegend");
		if( node != null ) {
			getLegend( node, chart.legend2 );
		}

		node = xmlNode.getNextElement("TopLabel");
		if( node != null ) {
			getTopLabelAttr( node, chart );
		}

		node = xmlNode.getNextElement("Position");
		if( node != null ) {
			getPosition( node, chart );
		}

		node = xmlNode.getNextElement("PlotAreaBackground");
		if( node != null ) {
			getArea( node, chart.getBackground() );
		}
		
		node = xmlNode.getNextElement("PlotAreaBorder");
		if( node != null ) {
			getArea( node, chart.getBorder() );
		}

		node = xmlNode.getNextElement("DeskTopArea");
		if( node != null ) {
			getArea( node, chart.getDesktopArea() );
		}

		// Stored rather than applied: getDataAttribute uses it for data series without their own
		// thickness, and it is read here before DataAttribute, which the order of these steps
		// depends on.
		node = xmlNode.getNextElement("LineThickness");
		if( node != null ) {
			defaultLineThickness = readInt(node);
		}

		node = xmlNode.getNextElement("BorderThickness");
		if( node != null ) {
			chart.setBorderThickness(readInt(node));
		}

		node = xmlNode.getNextElement("ShowArea");
		if( node != null ) {
			chart.setAreaState( readBoolean(node) );
		}

		node = xmlNode.getNextElement("ShowPoint");
		if( node != null ) {
			chart.setPointState( readBoolean(node) );
		}

		node = xmlNode.getNextElement("ShowPointBorder");
		if( node != null ) {
			chart.setDrawPointBorder(readBoolean(node));
		}

		node = xmlNode.getNextElement("BlackPointBorderColor");
		if( node != null ) {
			// true selects black and false selects yellow; the secondary setting below works the
			// same way.
			chart.setDrawPointBorderColor(readBoolean(node)?Color.black:Color.yellow);
		}

		node = xmlNode.getNextElement("ShowLine");
		if( node != null ) {
			chart.setLineState( readBoolean(node) );
		}

		node = xmlNode.getNextElement("ShowSecPoint");
		if( node != null ) {
			chart.setPointState2( readBoolean(node) );
		}

		node = xmlNode.getNextElement("ShowSecPointBorder");
		if( node != null ) {
			chart.setDrawPointBorder2(readBoolean(node));
		}

		node = xmlNode.getNextElement("SecBlackPointBorderColor");
		if( node != null ) {
			chart.setDrawPointBorderColor2(readBoolean(node)?Color.black:Color.yellow);
		}

		node = xmlNode.getNextElement("ShowSecLine");
		if( node != null ) {
			chart.setLineState2( readBoolean(node) );
		}

		node = xmlNode.getNextElement("AntiAliasEnabled");
		if( node != null ) {
			chart.setAntiAliasEnabled(readBoolean(node));
		}
		node = xmlNode.getNextElement("AntiAliasChartOnly");
		if (node != null) {
			chart.setAntiAliasForChartOnly = readBoolean( node );
		}
		node = xmlNode.getNextElement("ShowShadowOnLine");
		if( node != null ) {
			chart.setShowShadowOnLine(readBoolean(node));
		}
		
		node = xmlNode.getNextElement(SHOW_SHADOW_ON_POINT);
		if( node != null ) {
			chart.setShowShadowOnPoint(readBoolean(node));
		}
		
		node = xmlNode.getNextElement("Translucent");
		if( node != null ) {
			chart.setTranslucent(readBoolean(node));
		}
		node = xmlNode.getNextElement("TranslucentValue");
		if( node != null ) {
			chart.setTranslucentValue(readFloat(node));
		}
		node = xmlNode.getNextElement("Java2DRotateText");
		if( node != null ) {
			chart.setJ2DRotateEnabled(readBoolean(node));
		}
		node = xmlNode.getNextElement("DisableJava2DForStraightText");
		if (node != null) {
			chart.setDisableJava2DForStraightText( readBoolean( node ) );
		}
		// Primary gradient settings go through separate setters, so any element absent from the
		// document leaves that value of the chart unchanged.
		node = xmlNode.getNextElement("IsGradientEnabled");
		if (node != null) {
			chart.getPrimaryDataGradientSupport().setGradientEnabled(readBoolean(node));
		}
		node = xmlNode.getNextElement("Is3DShadingEnabled");
		if (node != null) {
			chart.getPrimaryDataGradientSupport().set3DShadingEnabled(readBoolean(node));
		}
		node = xmlNode.getNextElement("IsApplyGradientToChartDataOnly");
		if (node != null) {
			chart.getPrimaryDataGradientSupport().setApplyGradientToChartDataOnly(readBoolean(node));
		}
		node = xmlNode.getNextElement("GradientStartX");
		if (node != null) {
			chart.getPrimaryDataGradientSupport().setGradientStartX(readDouble(node));
		}
		node = xmlNode.getNextElement("GradientStartY");
		if (node != null) {
			chart.getPrimaryDataGradientSupport().setGradientStartY(readDouble(node));
		}
		node = xmlNode.getNextElement("GradientEndX");
		if (node != null) {
			chart.getPrimaryDataGradientSupport().setGradientEndX(readDouble(node));
		}
		node = xmlNode.getNextElement("GradientEndY");
		if (node != null) {
			chart.getPrimaryDataGradientSupport().setGradientEndY(readDouble(node));
		}
		node = xmlNode.getNextElement("GradientDesColor");
		if (node != null) {
			chart.getPrimaryDataGradientSupport().setGradientDesColor(readColor(node));
		}
		node = xmlNode.getNextElement("GradientShade");
		if (node != null) {
			chart.getPrimaryDataGradientSupport().setGradientShade(readInt(node));
		}
		node = xmlNode.getNextElement("GradientCyclic");
		if (node != null) {
			chart.getPrimaryDataGradientSupport().setGradientCyclic(readBoolean(node));
		}
		// secondary data
		node = xmlNode.getNextElement("IsGradientEnabledForSecondaryData");
		if( node != null ) {
			chart.getSecondaryDataGradientSupport().setGradientEnabled(readBoolean(node));
		}
		node = xmlNode.getNextElement("Is3DShadingEnabledForSecondaryData");
		if( node != null ) {
			chart.getSecondaryDataGradientSupport().set3DShadingEnabled(readBoolean(node));
		}
		node = xmlNode.getNextElement("GradientStartXForSecondaryData");
		if( node != null ) {
			chart.getSecondaryDataGradientSupport().setGradientStartX(readDouble(node));
		}
		node = xmlNode.getNextElement("GradientStartYForSecondaryData");
		if( node != null ) {
			chart.getSecondaryDataGradientSupport().setGradientStartY(readDouble(node));
		}
		node = xmlNode.getNextElement("GradientEndXForSecondaryData");
		if( node != null ) {
			chart.getSecondaryDataGradientSupport().setGradientEndX(readDouble(node));
		}
		node = xmlNode.getNextElement("GradientEndYForSecondaryData");
		if( node != null ) {
			chart.getSecondaryDataGradientSupport().setGradientEndY(readDouble(node));
		}
		node = xmlNode.getNextElement("GradientDesColorForSecondaryData");
		if( node != null ) {
			chart.getSecondaryDataGradientSupport().setGradientDesColor(readColor(node));
		}
		node = xmlNode.getNextElement("GradientShadeForSecondaryData");
		if( node != null ) {
			chart.getSecondaryDataGradientSupport().setGradientShade(readInt(node));
		}
		node = xmlNode.getNextElement("GradientCyclicForSecondaryData");
		if( node != null ) {
			chart.getSecondaryDataGradientSupport().setGradientCyclic(readBoolean(node));
		}

		node = xmlNode.getNextElement("MaxDisplayCharactersForText");
		if( node != null ) {
			chart.setCutOffThresholdForText(readInt(node));
		}

		node = xmlNode.getNextElement("GIFBackgroundTransparent");
		if( node != null ) {
			chart.setBackgroundTransparent(readBoolean(node));
		}

		node = xmlNode.getNextElement("DrawDataBorder");
		if( node != null ) {
			chart.setDataBorder(readBoolean(node));
		}

		node = xmlNode.getNextElement("DrawBlackBorderForWhiteArea");
		if( node != null ) {
			chart.setDrawBorderForWhiteArea(readBoolean(node));
		}

		node = xmlNode.getNextElement("DrawDataColor");
		if( node != null ) {
			chart.setDataBorderColor(readColor(node));
		}

		node = xmlNode.getNextElement("DrawDataThickness");
		if( node != null ) {
			chart.setDataBorderThickness(readInt(node));
		}

		node = xmlNode.getNextElement("BarWidthRatio");
		if( node != null ) {
			chart.setBarwidthRatio(readDouble(node));
		}

		node = xmlNode.getNextElement("ShowNullDataLine");
		if( node != null ) {
			chart.setNullDataLine(readBoolean(node));
		}

		node = xmlNode.getNextElement("ApplyLineStyleToNullData");
		if ( node != null ) {
			chart.applyLineStyleToNullData(readBoolean(node));
		}

		node = xmlNode.getNextElement("ShowNullInScatter");
		if( node != null ) {
			chart.setShowNullInScatter(readBoolean(node));
		}

		node = xmlNode.getNextElement("ShowNullDataAsZero");
		if( node != null ) {
			chart.setNullDataAsZero(readBoolean(node));
		}

		node = xmlNode.getNextElement("CandleStick");
		if( node != null ) {
			chart.setCandleStick(readBoolean(node));
		}

		node = xmlNode.getNextElement("LineXOffset");
		if( node != null ) {
			chart.set_xshift(readInt(node));
		}

		node = xmlNode.getNextElement("EndToEnd");
		if(node != null ) {
			chart.setOffsetTicker(readBoolean(node));
		}

		node = xmlNode.getNextElement("FormatHintData");
		if(node != null ) {
			chart.setFormatHint(readBoolean(node));
		}

		node = xmlNode.getNextElement("FlashHintFont");
		if(node != null ) {
			chart.flashHintFont = readFont(node);
		}

		node = xmlNode.getNextElement("FlashHintFontColor");
		if(node != null ) {
			chart.flashHintFontColor = readColor(node);
		}


		node = xmlNode.getNextElement("FlashHintBgColor");
		if(node != null ) {
			chart.flashHintBgColor = readColor(node);
		}

		node = xmlNode.getNextElement("FlashHintBorderColor");
		if(node != null ) {
			chart.flashHintBorderColor = readColor(node);
		}



		// Read only for charts that are not two-dimensional, after the chart type is final.
		if( !chart.is2DimChart() ) {
			node = xmlNode.getNextElement("Set3DAttr");
			if( node != null ) {
				get3DAttr( node, chart );
			}
		}

		// Skipped in template mode, so the template keeps its colors and shapes.
		if( !applyTemplate) {
			node = xmlNode.getNextElement("DataAttribute");
			if( node != null ) {
				
				// Attributes are built with the chart's current type and data dimension, then
				// loadAttribute applies them to chart.mData.
				getDataAttribute(node, chart.is2DimChart(), chart.getChartType(), chart.dataDim )
							.loadAttribute(chart.mData, chart.is2DimChart(), chart.getChartType() );
			}

			// Secondary attributes are read only when getSubValueMap is not negative. For the
			// COMBO_OVERLAY combo they are parsed with chart type 14 and dimension 2, while
			// loadAttribute uses the secondary chart's own dimensionality and type.
			if( chart.getSubValueMap() >= 0 ) {
				node = xmlNode.getNextElement("SecDataAttribute");
				if( node != null ) {
					int secChartType = chart.getChartType();
					int secDim = chart.dataDim;
					if( chart.getComboType() == Chart.COMBO_OVERLAY ) {
						secChartType = 14;
						secDim = 2;
					}
				
					getDataAttribute(node, chart.is2DimChart(), secChartType, secDim )
								.loadAttribute(chart.mData2, chart.mData2.chart.is2DimChart(), chart.mData2.chart.getChartType() );
				}
			}
		}

		// Direct field writes follow; readInt and readLong throw NumberFormatException when a
		// present element holds no number, which ends the parse.
		node = xmlNode.getNextElement("TopNValue");
		if( node != null ) {
			chart.maxDataLen = readInt(node);
		}

		node = xmlNode.getNextElement("RefreshInterval");
		if( node != null ) {
			chart.refreshInterval = readLong(node);
		}

		node = xmlNode.getNextElement("DisableSchedule");
		if( node != null ) {
			chart.disableSchedule = readBoolean(node);
		}

		node = xmlNode.getNextElement("BackgroundImage");
		if ( node != null ) {
			getBackgroundImage( node, chart );
		}

		node = xmlNode.getNextElement("FloatingLineList");
		if ( node != null ) {
			getFloatingLineList( node, chart );
		}

		// Applies to the chart's existing columns; getColDataList clips the count to
		// chart.colData.
		node = xmlNode.getNextElement("ColDataList");
		if ( node != null ) {
			getColDataList( node, chart );
		}

		node = xmlNode.getNextElement("SecondaryAxisFormat");
		if ( node != null ) {
			getSecondaryAxisFormat( node, chart );
		}

		node = xmlNode.getNextElement("HyperLinkList");
		if( node != null ) {
			getHyperLinkList( node, chart );
		}

		node = xmlNode.getNextElement("ControlRangeList");
		if( node != null ) {
			getControlRangeList( node, chart );
		}

		node = xmlNode.getNextElement("AnnotationList");
		if( node != null ) {
			getAnnotationList( node, chart );
		}

		node = xmlNode.getNextElement("ValueSubstitutionList");
		if( node != null ) {
			getValueSubstitutionList( node, chart );
		}

		node = xmlNode.getNextElement("ColorSpectrum");
		if( node != null ) {
			chart.setColorSpectrum(getColorSpectrum( node ));
		}

		node = xmlNode.getNextElement("ValueOrder");
		if( node != null ) {
			chart.setSortValue(getSortValue(node));
		}

		node = xmlNode.getNextElement("CHILD_DRILLDOWNNODES");
		// Child drill-down nodes are used only when the chart has no currentNode yet, so a
		// currentNode already set wins.
		if( node != null && chart.currentNode == null ){
			readDrillDownNodes(node);
				       
			try {
				// Each child becomes a direct child of a new ROOT; an exception here is logged at
				// FINE and currentNode stays null.
				DrillDownNode root = new DrillDownNode("ROOT");
				if( childDrillDownNodes != null ) {
			  		for( int i = 0 ; i < childDrillDownNodes.size() ; i++ ) {
						root.add((DrillDownNode)childDrillDownNodes.elementAt(i));
					}
				}
				chart.currentNode = root;
			} catch( Exception ex ) {
			  LOGGER.log(Level.FINE, "Failed parse drill-down nodes", ex);
			}
		}

		return chart;
	}

	/**
	 * Reads the stored layout proportions for the legends, title and plot area as floats; each is
	 * optional, but a present element without a number throws NumberFormatException.
	 */
	private void getPosition(Node domNode, Chart chart) throws Exception {
		
		XMLNode posNode = new XMLNode( domNode );
		Node node;
		
		node = posNode.getNextElement("Legend_X");
		if(node != null )
			chart.legend_XProp = readFloat(node);

		node = posNode.getNextElement("Legend_Y");
		if(node != null )
			chart.legend_YProp = readFloat(node);

		node = posNode.getNextElement("SecLegend_X");
		if(node != null )
			chart.legend2_XProp = readFloat(node);

		node = posNode.getNextElement("SecLegend_Y");
		if(node != null )
			chart.legend2_YProp = readFloat(node);

		node = posNode.getNextElement("Title_X");
		if(node != null )
			chart.title_XProp = readFloat(node);

		node = posNode.getNextElement("Title_Y");
		if(node != null )
			chart.title_YProp = readFloat(node);

		node = posNode.getNextElement("Chart_X");
		if(node != null )
			chart.chart_XProp = readFloat(node);

		node = posNode.getNextElement("Chart_Y");
		if(node != null )
			chart.chart_YProp = readFloat(node);
		node = posNode.getNextElement("Chart_Width");
		if(node != null )
			chart.chart_widthProp = readFloat(node);

		node = posNode.getNextElement("Chart_Height");
		if(node != null )
			chart.chart_heightProp = readFloat(node);
	}

	/**
	 * Url must form a valid java.net.URL, otherwise MalformedURLException is thrown, and Option
	 * must be an integer; RelativeUrl may be absent, in which case getData supplies empty text.
	 */
	private void getBackgroundImage(Node domNode, Chart chart) throws Exception {
		
		XMLNode xmlNode = new XMLNode( domNode );
		
		chart.setBackgroundImage( new URL(getData(xmlNode.getNextElement("Url"))),
									getData(xmlNode.getNextElement("RelativeUrl")),
									readInt(xmlNode.getNextElement("Option")));		
	}

	/**
	 * Unlike getIndex, compares the element text exactly and with case; unmatched or missing text
	 * returns 0.
	 */
	private int getSortValue( Node domNode ) {
		String tmp = getData( domNode );
		for( int i = 0 ; i < SaveChartToXML.SORTORDER.length ; i++ ) {
			if( SaveChartToXML.SORTORDER[i].equals(tmp) ) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Replaces the chart's annotations: the current list is emptied, then qbCount Annotation
	 * elements are read. Because the cursor wraps, a qbCount larger than the number of elements
	 * repeats annotations from the start.
	 */
	private void getAnnotationList(Node domNode, Chart chart) throws Exception {
		int count = Integer.parseInt(getAttribute( domNode, "qbCount" ));
		XMLNode xmlNode = new XMLNode(domNode);

		// clear all the earlier annotations
		Vector annoList = chart.annotationSet.getAnnotationList();

		if( annoList != null ) {
			annoList.removeAllElements();
		}

		for( int i = 0 ; i < count ; i++ ) {
			Node node = xmlNode.getNextElement("Annotation");
			if( node != null ) {
				CAnnotation anno = readCAnnotation(node, chart);
				chart.annotationSet.addAnnotation(anno);
			}
		}
	}

	/**
	 * Reads up to qbCount ColData elements. With a chart, the count is clipped to
	 * chart.colData.length and element i updates chart.colData[i] in place; without one, each
	 * column is built from its COLUMN element. Slots stay null only when no ColData element
	 * exists.
	 */
	private ColData[] getColDataList(Node domNode, Chart chart) throws Exception {
		int count = Integer.parseInt(getAttribute( domNode, "qbCount" ));
		XMLNode xmlNode = new XMLNode(domNode);
		
		if( chart != null && count > chart.colData.length )
			count = chart.colData.length;
		ColData[] colData = new ColData[count];

		for( int i = 0 ; i < count ; i++ ) {
			Node node = xmlNode.getNextElement("ColData");
			if( node != null ) {
				colData[i] = getColData( node, chart == null? null : chart.colData[i], count );
			}
		}
		return colData;
	}

	/**
	 * Fills an existing column or builds a new one. Every later setting is optional; noOfCol is
	 * only used as the column count for a newly built ColData.
	 */
	private ColData getColData(Node domNode, ColData colData, int noOfCol) throws Exception {
		
		XMLNode xmlNode = new XMLNode( domNode );
		Node node;

		if( colData == null ) { // no existing column: read it from the COLUMN element
			node = xmlNode.getNextElement("COLUMN");
			if( node != null ) {
				NamedNodeMap attrmap = node.getAttributes();
				int dtype = -1;
				String name = null;
				boolean typecheck = false;
				// The loop stops at the Type attribute, so Name is taken only when the attribute
				// map lists it before Type; a column is built only when both were found.
				for( int j = 0 ; j < attrmap.getLength() ; j++ ) {
					Node attr = attrmap.item(j);
					if( attr.getNodeName().equalsIgnoreCase("Type") ) {
						dtype = DataType.findType( attr.getNodeValue() );
						typecheck = true;
						break;
					} else if ( attr.getNodeName().equalsIgnoreCase("Name")) {
						name = attr.getNodeValue();
					}
				}
				if( typecheck && name != null ) {
					Vector data = new Vector();
					NodeList dataList = node.getChildNodes();
					// Each DATA child is converted by DataType.read in document order; other
					// children, such as whitespace text, are skipped.
					for( int j = 0 ; j < dataList.getLength() ; j++ ) {
						if( dataList.item(j).getNodeName().equalsIgnoreCase("DATA") ) {
							String datatext = getData( dataList.item(j) );
							data.addElement( DataType.read( datatext ) );
						}
					}
					colData = new ColData( name, dtype, data.size(), noOfCol );
					for( int j = 0 ; j < data.size() ; j++ ) {
						colData.add( data.elementAt(j) );
					}
				}
			}	
		}

		Node node1;
		if((node1 = xmlNode.getNextElement("LabelStepInterval")) != null) 
			colData.sepSize = readInt(node1);
		if((node1 = xmlNode.getNextElement("GridStepInterval")) != null)
			colData.tickerSepSize = readInt(node1);
		if((node1 = xmlNode.getNextElement("LabelIntervalUnit")) != null)
			colData.sepUnit = readInt(node1);

		if((node1 = xmlNode.getNextElement("MaxNumOfTickerAndLabel")) != null)
			colData.maxNumOfTickerAndLabel = readInt(node1);

		if((node1 = xmlNode.getNextElement("StartDate")) != null) {
			// Dates are stored as millisecond counts and converted through java.util.Date.
			colData.setStartingDate( (new Date(readLong(node1))) );
		}

		if((node1 = xmlNode.getNextElement("EndDate")) != null) {
			colData.setEndingDate( (new Date(readLong(node1))) );
		}

		if((node1 = xmlNode.getNextElement("Ascending")) != null) {
			colData.isAscending = readBoolean(node1);
		}
			
		// A format is kept only when it fits the column's data type; otherwise the column's
		// current dataFormat stays.
		IFormat dataFormat = getDataFormat( xmlNode, colData.getDataType() );
		
		if( dataFormat != null ) {
			colData.dataFormat = dataFormat;
		}
		
		if((node1 = xmlNode.getNextElement("DataAttrList")) != null) {
			int count = Integer.parseInt(getAttribute( node1,"qbCount"));
			XMLNode xmlNode2 = new XMLNode(node1);
			// The arrays are edited in place and handed back through their setters; entries past
			// qbCount or past the array length keep their values. The loop bound comes from
			// hideLegend, and hideData is indexed with the same i.
			boolean[] hideLegend = colData.getHideLegend();
			boolean[] hideData = colData.getHideData();
			if( hideLegend != null ) {
				for(int i = 0; i < count && i < hideLegend.length; i++) {
					Node node2 = xmlNode2.getNextElement("DataAttr");	
					if( node2 != null ) {
						XMLNode xmlNode3 = new XMLNode( node2 );
						Node node3 = xmlNode3.getNextElement("HideLegend");
						if( node3 != null ) {
							hideLegend[i] = readBoolean(node3);
						}		
						node3 = xmlNode3.getNextElement("HideData");
						if( node3 != null ) {
							hideData[i] = readBoolean(node3);
						}
					}
				}
				colData.setHideLegend(hideLegend);
				colData.setHideData(hideData);
			}
		}

		if((node1 = xmlNode.getNextElement("OverlayDataAttrList")) != null) {
			int count = Integer.parseInt(getAttribute( node1,"qbCount"));
			XMLNode xmlNode2 = new XMLNode(node1);
			int[] layerType = colData.getFieldType();
			int[] axisPosition = colData.getAxisPosition();
			if( layerType != null ) {
				for(int i = 0; i < count && i < layerType.length; i++) {
					Node node2 = xmlNode2.getNextElement("OverlayDataAttr");	
					if( node2 != null ) {
						XMLNode xmlNode3 = new XMLNode( node2 );
						Node node3 = xmlNode3.getNextElement("LayerType");
						if( node3 != null ) {
							// Layer types are matched against Chart.CHARTTYPENAME; an unknown name
							// stores -1.
							layerType[i] = getIndex(node3,Chart.CHARTTYPENAME,-1);
						}		
						node3 = xmlNode3.getNextElement("AxisPosition");
						if( node3 != null ) {
							axisPosition[i] = readInt(node3);
						}
					}
				}
				colData.setFieldType(layerType);
				colData.setAxisPosition(axisPosition);
			}
		}

		if((node1 = xmlNode.getNextElement("DialDataAttrList")) != null) {
			int count = Integer.parseInt(getAttribute( node1,"qbCount"));
			XMLNode xmlNode2 = new XMLNode(node1);
			// Needle lengths are written by index within the existing array; nothing is done when
			// getHandLength returns null.
			double[] needleLen = colData.getHandLength();
			if( needleLen != null ) {
				for(int i = 0; i < count && i < needleLen.length; i++) {
					Node node2 = xmlNode2.getNextElement("DialDataAttr");	
					if( node2 != null ) {
						XMLNode xmlNode3 = new XMLNode( node2 );
						Node node3 = xmlNode3.getNextElement("NeedleLength");
						if( node3 != null ) {
							needleLen[i] = readDouble(node3);
						}
					}
				}
				colData.setHandLength(needleLen);
			}
		}
		return colData;
	}

	/**
	 * Takes the first format element found, trying NumericFormat, DateTimeFormat, LogicalFormat,
	 * LocaleNumericFormat and LocaleDateTimeFormat in that order. The for(;;) runs once and only
	 * gives a block to break out of. The result is then checked against dataType.
	 */
	private IFormat getDataFormat(XMLNode xmlNode, int dataType) throws Exception {
		
		IFormat dataFormat = null;
		Node node;
		
		for(;;) {
			if((node = xmlNode.getNextElement("NumericFormat")) != null) {
				dataFormat = getNumericFormat( node );
				break;
			}
			if((node = xmlNode.getNextElement("DateTimeFormat")) != null) {
				dataFormat = getDateTimeFormat(node);
				break;
			}
			if((node = xmlNode.getNextElement("LogicalFormat")) != null) {
				dataFormat = getLogicalFormat(node);
				break;
			}
			if((node = xmlNode.getNextElement("LocaleNumericFormat")) != null) {
				dataFormat = getLocaleNumericFormat(node);
				break;
			} 
			if((node = xmlNode.getNextElement("LocaleDateTimeFormat")) != null) {
				dataFormat = getLocaleDateTimeFormat(node);
				break;
			}
			break;

		}
		
		if( dataFormat == null ) return null;
		
		int type = dataFormat.getFormatType();

		// keep the format only if it fits the column's data type
		switch( dataType ) {
			// Data type 0 accepts only format type 0, and types 1 to 5 and 11 to 13 accept format
			// types 1 or 2. Types 8, 9 and 10 accept format type 3, or type 4 when it is a
			// LocaleDateTimeFormat of DATE, TIME or DATETIME respectively. Any other pairing
			// returns null.
			case 0:
				if( type == 0 )
					return dataFormat;
				break;
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 11:
			case 12:
			case 13:
				if( type == 1 || type == 2 )
					return dataFormat;
				break;
			case 8:
				if( type == 3 || (type == 4 && 
					((LocaleDateTimeFormat)dataFormat).getInstanceType() == LocaleDateTimeFormat.DATE)) {
					return dataFormat;
				}
				break;
			case 9:
				if( type == 3 || (type == 4 &&
					((LocaleDateTimeFormat)dataFormat).getInstanceType() == LocaleDateTimeFormat.TIME)) {
					return dataFormat;
				}
				break;
			case 10:
				if( type == 3 || (type == 4 &&
						((LocaleDateTimeFormat)dataFormat).getInstanceType() == LocaleDateTimeFormat.DATETIME)) {
					return dataFormat;
				}
				break;
		}

		return null;
	}

	/**
	 * Starts from NumericFormat defaults and overrides each field present; symbol and separator
	 * characters are stored as integer codes and cast to char.
	 */
	private NumericFormat getNumericFormat(Node domNode) throws Exception {
		
		NumericFormat dataFormat = new NumericFormat();
		XMLNode xmlNode = new XMLNode(domNode);
		Node node;

		if((node = xmlNode.getNextElement("CurrencySymbol")) != null) 
			dataFormat.currencySymbol = (char)readInt(node);

		if((node = xmlNode.getNextElement("OneSymPerPage")) != null) 
			dataFormat.oneSymPerPage = readBoolean(node);

		if((node = xmlNode.getNextElement("CurrencyPosition")) != null) 
			dataFormat.currencyPos = getIndex(node,SaveChartToXML.CURRENCYPOS);

		if((node = xmlNode.getNextElement("Decimal")) != null) 
			dataFormat.decimal = readInt(node);

		if((node = xmlNode.getNextElement("Rounding")) != null) 
			dataFormat.rounding = readInt(node);

		if((node = xmlNode.getNextElement("NegativePosition")) != null) 
			dataFormat.negative = getIndex(node,SaveChartToXML.NEGATIVEPOS);

		if((node = xmlNode.getNextElement("DecimalSeparator")) != null) 
			dataFormat.decimalSep = (char)readInt(node);

		if((node = xmlNode.getNextElement("ThousandSeparator")) != null) 
			dataFormat.thousandSep = (char)readInt(node);

		if((node = xmlNode.getNextElement("LeadingZero")) != null) 
			dataFormat.leadingZero = readBoolean(node);

		// Uses the decimal count already read, so Decimal 2 gives setScientifExp(2); a false flag
		// changes nothing.
		if((node = xmlNode.getNextElement("SciExp")) != null) {
			if( readBoolean(node) == true ) {
				dataFormat.setScientifExp(dataFormat.decimal);
			}
		}

		return dataFormat;
	}

	/**
	 * Symbols are stored as indexes into the SaveChartToXML name lists, 0 when a name is unknown;
	 * separators are kept as raw text.
	 */
	private DateTimeFormat getDateTimeFormat(Node domNode)  throws Exception {
		
		DateTimeFormat dataFormat = new DateTimeFormat();
		XMLNode xmlNode = new XMLNode(domNode);
		Node node;

		if((node = xmlNode.getNextElement("YearSymbol")) != null) 
			dataFormat.yearSymbol = (short)getIndex(node,SaveChartToXML.YEARSYMBOL);

		if((node = xmlNode.getNextElement("MonthSymbol")) != null) 
			dataFormat.monthSymbol = (short)getIndex(node,SaveChartToXML.MONTHSYMBOL);

		if((node = xmlNode.getNextElement("OrderSymbol")) != null) 
			dataFormat.orderSymbol = (short)getIndex(node,SaveChartToXML.ORDERSYMBOL);

		if((node = xmlNode.getNextElement("DateSeparator1")) != null) 
			dataFormat.separator1 = getData( node );

		if((node = xmlNode.getNextElement("DateSeparator2")) != null) 
			dataFormat.separator2 = getData( node );

		if((node = xmlNode.getNextElement("Hour24")) != null) 
			dataFormat.hour24 = readBoolean(node);

		if((node = xmlNode.getNextElement("ShowMinute")) != null) 
			dataFormat.showMinute = readBoolean(node);

		if((node = xmlNode.getNextElement("ShowSecond")) != null) 
			dataFormat.showSecond = readBoolean(node);

		if((node = xmlNode.getNextElement("HourMinuteSeparator")) != null) 
			dataFormat.hourMinuteSep = getData( node );

		if((node = xmlNode.getNextElement("MinuteSecondSeparator")) != null) 
			dataFormat.minuteSecondSep = getData( node );

		if((node = xmlNode.getNextElement("NanoDecimal")) != null) 
			dataFormat.nanoDecimal = (short)readInt(node);

		if((node = xmlNode.getNextElement("TimeBeforeDate")) != null) 
			dataFormat.timeBeforeDate = readBoolean(node);

		if((node = xmlNode.getNextElement("TimeDateSeparator")) != null) 
			dataFormat.timeDateSep = getData( node );

		if((node = xmlNode.getNextElement("HideDate")) != null) 
			dataFormat.hidedate = readBoolean(node);

		if((node = xmlNode.getNextElement("HideMonth")) != null) 
			dataFormat.hidemonth = readBoolean(node);

		if((node = xmlNode.getNextElement("HideYear")) != null) 
			dataFormat.hideyear = readBoolean(node);

		if((node = xmlNode.getNextElement("HideTimestampTime")) != null) 
			dataFormat.hideTimestampTime = readBoolean(node);

		if((node = xmlNode.getNextElement("FixDigitLength")) != null) 
			dataFormat.fixDigitLen = readBoolean(node);

		return dataFormat;
	}

	/**
	 * LogicalType must be present, since getIndex reads its state attribute; an unknown state
	 * gives index 0.
	 */
	private LogicalFormat getLogicalFormat(Node domNode) throws Exception {
		
		XMLNode xmlNode = new XMLNode(domNode);
		return new LogicalFormat(getIndex(
									xmlNode.getNextElement("LogicalType"),
									SaveChartToXML.LOGICALFORMAT));
	}

	/**
	 * Index 0, 1 and 2 select the currency, number and percent instances, and any other index
	 * throws IOException. The optional digit and grouping settings then go to the
	 * java.text.NumberFormat inside.
	 */
	private LocaleNumericFormat getLocaleNumericFormat(Node domNode) throws Exception {
		
		XMLNode xmlNode = new XMLNode(domNode);
		int type = getIndex( xmlNode.getNextElement("LocaleNumericType"),
										SaveChartToXML.LOCALENUMERICFORMAT );
		LocaleNumericFormat result;
		if (type == 0)
			result = LocaleNumericFormat.getCurrencyInstance();
		else if (type == 1)
			result = LocaleNumericFormat.getNumberInstance();
		else if (type == 2)
			result = LocaleNumericFormat.getPercentInstance();
		else
			throw new IOException("Illegal LocaleNumericFormat: " + type);
            
		NumberFormat nf = result.getNumberFormat();
		Node node;
		if( (node = xmlNode.getNextElement("MaximumFractionDigits")) != null )
			nf.setMaximumFractionDigits(readInt(node));
		if( (node = xmlNode.getNextElement("MaximumIntegerDigits")) != null )
			nf.setMaximumIntegerDigits(readInt(node));
		if( (node = xmlNode.getNextElement("MinimumFractionDigits")) != null )
			nf.setMinimumFractionDigits(readInt(node));
		if( (node = xmlNode.getNextElement("MinimumIntegerDigits")) != null )
			nf.setMinimumIntegerDigits(readInt(node));
		if( (node = xmlNode.getNextElement("GroupingUsed")) != null )
			nf.setGroupingUsed(readBoolean(node));
		if( (node = xmlNode.getNextElement("ParseIntegerOnly")) != null )
			nf.setParseIntegerOnly(readBoolean(node));
		return result;
	}

	private LocaleDateTimeFormat getLocaleDateTimeFormat(Node domNode) throws Exception {

		XMLNode xmlNode = new XMLNode(domNode);
		int type = getIndex( xmlNode.getNextElement("LocaleDateTimeType"),
										SaveChartToXML.LOCALEDATETIMEFORMAT);
		// Both styles default to 2 when absent. The type index is compared with DATE, TIME and
		// DATETIME, and anything else throws IOException.
		int dateStyle = 2, timeStyle = 2;
		Node node;
		if( (node = xmlNode.getNextElement("DateStyle")) != null )
			dateStyle = readInt(node);
		if( (node = xmlNode.getNextElement("TimeStyle")) != null )
			timeStyle = readInt(node);
		if (type == LocaleDateTimeFormat.DATE)
			return LocaleDateTimeFormat.getDateInstance(dateStyle);
		else if (type == LocaleDateTimeFormat.TIME)
			return LocaleDateTimeFormat.getTimeInstance(timeStyle);
		else if (type == LocaleDateTimeFormat.DATETIME)
			return LocaleDateTimeFormat.getDateTimeInstance(dateStyle, timeStyle);
		throw new IOException("Illegal LocaleDateTimeFormat: " + type);
	}

	/**
	 * Creates the secondary column on first use, named and typed after the value column and
	 * copying its attributes, then applies the optional step, grid and format settings.
	 */
	private void getSecondaryAxisFormat(Node domNode, Chart chart) throws Exception {
		
		XMLNode xmlNode = new XMLNode(domNode);
		Node node;
		if( chart.secData == null ) {
			chart.secData = new ColData( chart.colData[chart.valueCol].getName(), 
									chart.colData[chart.valueCol].getOriginalDataType(),
									chart.colData.length);
			chart.secData.copyAttributes( chart.colData[chart.valueCol] );
		}
		
		if((node = xmlNode.getNextElement("LabelStepInterval")) != null) 
			chart.secData.sepSize = readInt(node);
		if((node = xmlNode.getNextElement("GridStepInterval")) != null)
			chart.secData.tickerSepSize = readInt(node);
		if((node = xmlNode.getNextElement("MaxNumOfTickerAndLabel")) != null)
			chart.secData.maxNumOfTickerAndLabel = readInt(node);

		IFormat dataFormat = getDataFormat( xmlNode, chart.secData.getDataType());
		
		if( dataFormat != null ) {
			chart.secData.dataFormat = dataFormat;
		}
	}


	/**
	 * Lines are appended with chart.addLine; existing lines are not removed first.
	 */
	private void getFloatingLineList(Node domNode, Chart chart) throws Exception {
		
		int count = Integer.parseInt(getAttribute(domNode,"qbCount"));
		XMLNode xmlNode = new XMLNode(domNode);
		
		for(int i = 0; i < count; i++) {
			Node node = xmlNode.getNextElement("FloatingLine");
			if( node != null ) {
				chart.addLine(readPolyLine(node));
			}		
		}
	}

	/**
	 * Returns a Vector of Point_3D objects; as the cursor wraps, a qbCount above the element count
	 * repeats points from the start.
	 */
	private Vector getPoint_3DList(Node domNode) throws Exception {
		
		int count = Integer.parseInt(getAttribute(domNode,"qbCount"));
		XMLNode xmlNode = new XMLNode(domNode);
		Vector list = new Vector();

		for(int i = 0; i < count; i++) {
			Node node = xmlNode.getNextElement("Point_3D");

			if( node != null ) {
				list.addElement( getPoint_3D(node));
			}		
		}
		return list;
	}

	/**
	 * Same as getPoint_3DList for Point_2D elements.
	 */
	private Vector getPoint_2DList(Node domNode) throws Exception {
		
		int count = Integer.parseInt(getAttribute(domNode,"qbCount"));
		XMLNode xmlNode = new XMLNode(domNode);
		Vector list = new Vector();

		for(int i = 0; i < count; i++) {
			Node node = xmlNode.getNextElement("Point_2D");

			if( node != null ) {
				list.addElement( getPoint_2D(node));
			}		
		}
		return list;
	}

	/**
	 * The array has qbCount slots; a slot stays null only when no element of that name exists.
	 */
	private Dimension[] getDimensionArray(Node domNode, String elt) throws Exception {
		
		int count = Integer.parseInt(getAttribute(domNode,"qbCount"));
		XMLNode xmlNode = new XMLNode(domNode);
		Dimension[] dim = new Dimension[count];
		for(int i = 0; i < count; i++) {
			Node node = xmlNode.getNextElement(elt);
			if( node != null ) {
				dim[i] = getDimension(node);
			}		
		}
		return dim;
	}

	/**
	 * Pairs each OriginalValue with its SubstitutedValue through addUniqueKeyValue; missing parts
	 * give empty text.
	 */
	private void getValueSubstitutionList( Node domNode, Chart chart ) throws Exception {
		int count = Integer.parseInt(getAttribute(domNode,"qbCount"));
		XMLNode xmlNode = new XMLNode(domNode);
		for(int i = 0; i < count; i++) {
			Node node = xmlNode.getNextElement("ValueSubstitution");
			if( node != null ) {
				XMLNode xmlNode2 = new XMLNode(node);
				String key = getData(xmlNode2.getNextElement("OriginalValue"));
				String val = getData(xmlNode2.getNextElement("SubstitutedValue"));
				chart.valueTable.addUniqueKeyValue(key, val);
			}
		}
	}

	/**
	 * Label texts are set on the ticker as one array of qbCount entries; a count of zero or less
	 * leaves the ticker's labels as they were.
	 */
	private void getLabelSubstitutionList( Node domNode, Ticker ticker ) throws Exception {
		int count = Integer.parseInt( getAttribute(domNode,"qbCount") );
		XMLNode xmlNode = new XMLNode(domNode);
		if( count <= 0 ) return;
		String[] tmp = new String[count];
		
		for( int i = 0; i < count ; i++ ) {
			Node node = xmlNode.getNextElement("LabelSubstitution");
			if( node != null ) {
				tmp[i] = getData(node);
			}
		}
		ticker.setTickerLabels(tmp);
	}

	/**
	 * Replaces the chart's control ranges with a new Vector of the ranges read here.
	 */
	private void getControlRangeList( Node domNode, Chart chart ) throws Exception {
		int count = Integer.parseInt(getAttribute(domNode,"qbCount"));
		XMLNode xmlNode = new XMLNode(domNode);
		Vector rangeList = new Vector();
		for(int i = 0; i < count; i++) {
			Node node = xmlNode.getNextElement("ControlRange");
			if( node != null ) {
				rangeList.addElement(readControlRange( node ));
			}
		}
		chart.setControlRangeList(rangeList);
	}

	/**
	 * Empties the current hyperlink list first, then passes each parsed link to updateHyperLink.
	 */
	private void getHyperLinkList( Node domNode, Chart chart ) throws Exception {
		int count = Integer.parseInt(getAttribute(domNode,"qbCount"));
		XMLNode xmlNode = new XMLNode(domNode);
		Vector hyperList = chart.getHyperLinkList();

		// clear all the earlier hyperlinks
		if( hyperList != null ) {
			hyperList.removeAllElements();
		}

		for(int i = 0; i < count; i++) {
			Node node = xmlNode.getNextElement("HyperLink");
			if( node != null ) {
				chart.updateHyperLink(readHyperLink( node ));
			}
		}
	}

	/**
	 * Same pattern for the surface hyperlinks.
	 */
	private void getSurfaceHyperLinkList( Node domNode, Chart chart ) throws Exception {
		int count = Integer.parseInt(getAttribute(domNode,"qbCount"));
		XMLNode xmlNode = new XMLNode(domNode);
		Vector hyperList = chart.getSurfaceHyperLinkList();

		// clear all the earlier hyperlinks
		if( hyperList != null ) {
			hyperList.removeAllElements();
		}

		for(int i = 0; i < count; i++) {
			Node node = xmlNode.getNextElement("SurfaceHyperLink");
			if( node != null ) {
				getSurfaceHyperLink( node, chart );
			}
		}
	}

	/**
	 * ValueX and ValueZ give the surface values the link is tied to; any missing part gives empty
	 * text.
	 */
	private void getSurfaceHyperLink( Node domNode, Chart chart ) throws Exception {
		XMLNode xmlNode = new XMLNode(domNode);

		String xValue = getData( xmlNode.getNextElement("ValueX"));
		String zValue = getData( xmlNode.getNextElement("ValueZ"));

		chart.addNewSurfaceLink(getData( xmlNode.getNextElement("Link")),
							getData( xmlNode.getNextElement("Target")),
							getData( xmlNode.getNextElement("Hint")),
							xValue, zValue);
	}

	/**
	 * Labels are kept per pie and per slice. pieCount defaults to 1 when the attribute is missing
	 * or not a number, allocateLabel sizes the arrays, and elements are read row by row: with
	 * pieCount 2 and qbCount 3, the first three PieLabel elements go to pie 0 and the next three
	 * to pie 1.
	 */
	private void getPieLabelList( Node domNode, PieChart chart ) throws Exception {
		int pieCount=1;
		String str=getAttribute(domNode,"pieCount");
		
		if (str!=null) {
			try {
				pieCount= Integer.parseInt(str);
			} catch (NumberFormatException ex) {
			    LOGGER.log(Level.FINEST, "Pie count - Invalid number, using 1", ex);
				pieCount= 1;
			}
		}
			
		int count = Integer.parseInt(getAttribute(domNode,"qbCount"));
		XMLNode xmlNode = new XMLNode(domNode);

		//Sets rows and columns of pie labels
		chart.allocateLabel(pieCount, count);

		for (int j=0; j<pieCount; j++) {
			for(int i = 0; i < count; i++) {
				Node node = xmlNode.getNextElement("PieLabel");
				if( node != null ) {
					getPieLabel( node, chart, j, i );
				}
			}
		}
	}

	/**
	 * Sets the label, value and percent offsets at [pieIdx][i]; each is optional and the arrays
	 * come from allocateLabel.
	 */
	private void getPieLabel( Node domNode, PieChart pieChart, int pieIdx, int i ) throws Exception {
		XMLNode xmlNode = new XMLNode(domNode);
		Node node;

		node = xmlNode.getNextElement("LabelX");
		if( node != null ) {
			pieChart.pieLabel[pieIdx][i].xoffset = readFloat(node);
		}
		node = xmlNode.getNextElement("LabelY");
		if( node != null ) {
			pieChart.pieLabel[pieIdx][i].yoffset = readFloat(node);
		}
		node = xmlNode.getNextElement("ValueX");
		if( node != null ) {
			pieChart.pieValue[pieIdx][i].xoffset = readFloat(node);
		}
		node = xmlNode.getNextElement("ValueY");
		if( node != null ) {
			pieChart.pieValue[pieIdx][i].yoffset = readFloat(node);
		}
		node = xmlNode.getNextElement("PercentX");
		if( node != null ) {
			pieChart.piePercent[pieIdx][i].xoffset = readFloat(node);
		}
		node = xmlNode.getNextElement("PercentY");
		if( node != null ) {
			pieChart.piePercent[pieIdx][i].yoffset = readFloat(node);
		}
	}

	/**
	 * Reads the optional 3D view settings; Scale3D's three values go to scaleSpace in ValueX,
	 * ValueY, ValueZ order.
	 */
	private void get3DAttr( Node domNode, Chart chart ) throws Exception {
		XMLNode xmlNode = new XMLNode(domNode);
		Node node;
		node = xmlNode.getNextElement("AutoRotate");		
		if( node != null ) {
			chart.setAutoRotate( readBoolean(node) );
		}
		node = xmlNode.getNextElement("ThickRatio");		
		if( node != null ) {
			chart.setThickRatio( readDouble(node) );
		}
		
		node = xmlNode.getNextElement("WallBackground");		
		if( node != null ) {
			getArea( node, chart.getWallBackground() );
		}			

		node = xmlNode.getNextElement("ShowWallFrame");		
		if( node != null ) {
			chart.setWallFrame( readBoolean(node) );
		}			

		node = xmlNode.getNextElement("Set3DDrawType");		
		if( node != null ) {
			chart.set3DDrawType( readInt(node) );
		}

		node = xmlNode.getNextElement("ZoomFactor");		
		if( node != null ) {
			chart.setZoomfactor( readFloat(node) );
		}

		node = xmlNode.getNextElement("AnimateSpeed");		
		if( node != null ) {
			chart.setAnimateSpeed( readDouble(node) );
		}
		node = xmlNode.getNextElement("Is3DApproximationUsed");		
		if( node != null ) {
			chart.is3DApproximationUsed = readBoolean(node);
		}
		node = xmlNode.getNextElement("ApproximationThreshold");		
		if( node != null ) {
			chart.approximationThreshold = readInt(node);
		}
		node = xmlNode.getNextElement("DrawSeriesOnCategoryAxis");		
		if( node != null ) {
			chart.setDrawSeriesOnCategoryAxis(readBoolean(node));
		}
		
		node = xmlNode.getNextElement("ViewDirection");
		if( node != null ) {
			// ViewDirection yields six floats, the From point followed by the To point.
			chart.setViewPoint( getViewDirection(node) );
		}
		node = xmlNode.getNextElement("ViewTranslation");
		if( node != null ) {
			chart.setViewTranslate( getFloatArray(node) );
		}

		node = xmlNode.getNextElement("LightPosition");
		if( node != null ) {
			chart.setLightPos( getFloatArray(node) );
		}
		
		node = xmlNode.getNextElement("Ambient");
		if( node != null ) {
			chart.setAmbient( getFloatArray(node) );
		}
		node = xmlNode.getNextElement("Intensity");
		if( node != null ) {
			chart.setIntensity( getFloatArray(node) );
		}

		node = xmlNode.getNextElement("Scale3D");
		if( node != null ) {
			float[] scale = getFloatArray(node);
			chart.scaleSpace( scale[0], scale[1], scale[2] );
		}

	}
	/**
	 * From and To with all three values are required; a missing one yields empty text and
	 * Float.valueOf throws NumberFormatException.
	 */
	private float[] getViewDirection(Node domNode) throws Exception {
		
		float[] dir = new float[6];
		XMLNode xmlNode = new XMLNode(domNode);
		XMLNode fNode= new XMLNode(xmlNode.getNextElement("From"));

		dir[0] = readFloat( fNode.getNextElement("ValueX"));
		dir[1] = readFloat( fNode.getNextElement("ValueY"));
		dir[2] = readFloat( fNode.getNextElement("ValueZ"));

		XMLNode tNode = new XMLNode(xmlNode.getNextElement("To"));
		dir[3] = readFloat( tNode.getNextElement("ValueX"));
		dir[4] = readFloat( tNode.getNextElement("ValueY"));
		dir[5] = readFloat( tNode.getNextElement("ValueZ"));

		return dir;
	}
	
	/**
	 * Fills a three-element array in ValueX, ValueY, ValueZ order; each value is required.
	 */
	private float[] getFloatArray(Node domNode) throws Exception {
		
		float[] dir = new float[3];
		XMLNode xmlNode = new XMLNode(domNode);

		dir[0] = readFloat( xmlNode.getNextElement("ValueX"));
		dir[1] = readFloat( xmlNode.getNextElement("ValueY"));
		dir[2] = readFloat( xmlNode.getNextElement("ValueZ"));

		return dir;
	}
	
	/**
	 * Builds count separator values and count+1 colors: ColorBefore of separator i becomes
	 * color[i] and ColorAfter fills the last slot. With CountSpectrumSeparator 2 the color array
	 * has 3 entries and the value array 2.
	 */
	private ColorSpectrum getColorSpectrum(Node domNode) throws Exception {
		
		XMLNode xmlNode = new XMLNode(domNode);
		int count = readInt( xmlNode.getNextElement("CountSpectrumSeparator"));
		double[] value = new double[count];
		Color[] color = new Color[count+1];
		for( int i = 0; i < count; i++ ) {
			Node node = xmlNode.getNextElement("SpectrumSeparator");
			if( node != null ) {
				XMLNode xmlNode2 = new XMLNode(node);
				color[i] = readColor( xmlNode2.getNextElement("ColorBefore"));
				value[i] = readDouble( xmlNode2.getNextElement("SeparatorValue"));
				
			} else {
			
				// A missing separator copies the previous one, and the first falls back to yellow
				// at 0; because the cursor wraps, this happens only when there is no
				// SpectrumSeparator element.
				if( i > 0 )	{
					color[i] = color[i-1];
					value[i] = value[i-1];
				} else {
					color[i] = Color.yellow;
					value[i] = 0;
				}
			}
		}
		
		color[count] = readColor(xmlNode.getNextElement("ColorAfter"));

		return new ColorSpectrum(color, value);
	}
	
	/**
	 * Primary and secondary label settings are delegated; the side, series and stack flags go to
	 * the chart.
	 */
	private void getTopLabelAttr(Node domNode, Chart chart) throws Exception {
	
		XMLNode labelNode = new XMLNode( domNode );
		Node node;
		
		node = labelNode.getNextElement("PrimaryTopLabel");
		if( node != null ) {
			getPrimaryTopLabel(node, chart);
		}
		node = labelNode.getNextElement("SecondaryTopLabel");
		if( node != null ) {
			getSecondaryTopLabel(node, chart);
		}
		node = labelNode.getNextElement("LabelOnPositiveSide");
		if( node != null ) {
			chart.setLabelOnPositiveSide(readBoolean(node));
		}
		node = labelNode.getNextElement("LabelOnNegativeSide");
		if( node != null ) {
			chart.setLabelOnNegativeSide(readBoolean(node));
		}
		node = labelNode.getNextElement("ShowSeriesInTopLabel");
		if( node != null ) {
			chart.showSeriesInTopLabel(readBoolean(node));
		}
		node = labelNode.getNextElement("ShowStackLabel");
		if (node != null) {
			chart.setStackLabelState(readBoolean(node));
		}
		node = labelNode.getNextElement("ShowStackTotalLabel");
		if (node != null) {
			chart.setStackTotalLabelState(readBoolean(node));
		}
		node = labelNode.getNextElement("ShowStackLabelAlignment");
		if (node != null) {
			chart.stackLabel_Alignment = readInt(node);
		}
	}

	/**
	 * Font, colors, angle and alignment replace the chart's fields directly.
	 */
	private void getPrimaryTopLabel(Node domNode, Chart chart) throws Exception {
		
		XMLNode labelNode = new XMLNode( domNode );
		Node node;
	
		node = labelNode.getNextElement("Visible");
		if( node != null ) {
			chart.setTopValueState( readBoolean(node));
		}
		
		node = labelNode.getNextElement("Font");
		if( node != null ) {
			chart.topvalueLabel_font = readFont(node);
		}
		node = labelNode.getNextElement("Color");
		if( node != null ) {
			chart.topvalueLabel_color = readColor(node);
		}
		node = labelNode.getNextElement("ColorForNegativeValue");
		if( node != null ) {
			chart.topvalueNegativeLabel_color = readColor(node);
		}

		node = labelNode.getNextElement("Angle");
		if( node != null ) {
			chart.topvalueLabel_angle = readInt(node);
		}
		node = labelNode.getNextElement("Alignment");
		if( node != null ) {
			chart.topLabel_Alignment = readInt(node);
		}
	}

	/**
	 * Same as the primary label but with fewer settings, written to the second set of fields.
	 */
	private void getSecondaryTopLabel(Node domNode, Chart chart) throws Exception {
		
		XMLNode labelNode = new XMLNode( domNode );
		Node node;
	
		node = labelNode.getNextElement("Visible");
		if( node != null ) {
			chart.setTopValueState2( readBoolean(node));
		}
		
		node = labelNode.getNextElement("Font");
		if( node != null ) {
			chart.topvalueLabel2_font = readFont(node);
		}
		node = labelNode.getNextElement("Color");
		if( node != null ) {
			chart.topvalueLabel2_color = readColor(node);
		}
		node = labelNode.getNextElement("Angle");
		if( node != null ) {
			chart.topvalueLabel2_angle = readInt(node);
		}
	}

	/**
	 * Collects root and per-column colors, shapes, sizes, line thicknesses, names and
	 * slice-explode flags into a DataAttribute. The per-column arrays stay null when
	 * DataColumnAttrList is absent and are passed on as null.
	 */
	private DataAttribute getDataAttribute(Node domNode, boolean is2DChart, int chartType, int dataDim) throws Exception {
		
		Color rootColor = Color.black;
		int rootShape = 0;
		int rootSize = 0;
		int rootLineThickness = defaultLineThickness;
		Color dataColor[] = null;
		int dataShape[] = null;
		int dataSize[] = null;
		int lineThickness[] = null;
		String name[] = null;
	  	boolean[] sliceExplode = null;

		XMLNode dataNode = new XMLNode( domNode );
		Node node;

		node = dataNode.getNextElement("RootDataAttr");
		if( node != null ) {
			XMLNode rootNode = new XMLNode( node );
			rootColor = readColor( rootNode.getNextElement("Color") );
			rootShape = getIndex( rootNode.getNextElement("Shape"), SaveChartToXML.SHAPE );
			// Shape index and line style share one int, the style shifted left by 8 bits: shape 3
			// with LineStyle 2 gives 3 + 512 = 515. Color, Shape, LineStyle and Size are required
			// once RootDataAttr exists.
			rootShape += ( readInt( rootNode.getNextElement("LineStyle") )<<8);
			rootSize = readInt( rootNode.getNextElement("Size") );
			node = rootNode.getNextElement("LineThickness");
			if( node != null ) {
				rootLineThickness = readInt( node );
			} else {
				rootLineThickness = defaultLineThickness;
			}
		}

		node = dataNode.getNextElement("DataColumnAttrList");
		if( node != null ) {
			int count = Integer.parseInt( getAttribute( node, "qbCount" ));
			dataColor = new Color[ count ];
			dataShape = new int[ count ];
			dataSize = new int[ count ];
			lineThickness = new int[ count ];
			name = new String[ count ];
			XMLNode listNode = new XMLNode( node );
			for( int i = 0; i < count; i++ ) {
				Node node2 = listNode.getNextElement("DataColumnAttr");
				if( node2 != null ) {
					XMLNode colNode = new XMLNode( node2 );
					dataColor[i] = readColor( colNode.getNextElement("Color") );

					int patternID = 0;
					// A missing PatternID gives empty text and a NumberFormatException that is
					// caught, so the column keeps its plain color. A positive ID wraps the color
					// in a QbPattern, which the Color array accepts, so QbPattern is a Color
					// subtype.
					try {
						patternID = readInt( colNode.getNextElement("PatternID") );
						if( patternID > 0 )
						{
							Color c = dataColor[i];
							dataColor[i] = new QbPattern( c, patternID );
						}
					} catch (Exception e) {
					  LOGGER.log(Level.FINEST, "Failed to use a pattern", e);
					}
					
					dataShape[i] = getIndex( colNode.getNextElement("Shape"), SaveChartToXML.SHAPE );
					dataShape[i] += ( readInt( colNode.getNextElement("LineStyle") )<<8 );
					dataSize[i] = readInt( colNode.getNextElement("Size") );
					Node node3 = colNode.getNextElement("LineThickness");
					if( node3 == null ) 
						lineThickness[i] = defaultLineThickness;
					else
						lineThickness[i] = readInt( node3 );	
					node3 = colNode.getNextElement("Name");
					name[i] = getData( node3 );
					node3 = colNode.getNextElement("SliceExplode");
					if( node3 != null ) {
						// The slice-explode array is created only when some column has
						// SliceExplode; columns without one stay false.
						if( sliceExplode == null ) {
							sliceExplode = new boolean[count];
						}
						sliceExplode[i] = readBoolean( node3 );
					}
				}
			}
		}

		return new DataAttribute( is2DChart, chartType, dataDim,
							rootColor, rootShape, rootSize, rootLineThickness,
							dataColor, dataShape, dataSize, lineThickness,sliceExplode, name );
	}

	/**
	 * Font and angle start from the legend's current values and are applied together in one
	 * setFont call; the point-size ratio is also set even when no element supplies a new one.
	 */
	private void getLegend(Node domNode, Legend legend) throws Exception {
		
		XMLNode legendNode = new XMLNode(domNode);
		Node node;
		Font font = legend.getFont();
		int angle = legend.getAngle();
		int ptSizeRatio = legend.getPointSizeRatio();

		node = legendNode.getNextElement("Font");
		if( node != null ) {
			font = readFont(node);
		}

		node = legendNode.getNextElement("Angle");
		if( node != null ) {
			angle = readInt(node);
		}

		legend.setFont(font, angle);
		
		node = legendNode.getNextElement("PointSizeRatio");
		if( node != null ) {
			ptSizeRatio = readInt(node);
		}
		legend.setPointSizeRatio(ptSizeRatio);

		node = legendNode.getNextElement("FontColor");
		if( node != null ) {
			legend.setfontColor(readColor(node));
		}

		node = legendNode.getNextElement("Background");
		if( node != null ) {
			getArea( node, legend.getBackground() );
		}
		
		node = legendNode.getNextElement("Border");
		if( node != null ) {
			getArea( node, legend.getBorder() );
		}
		
		node = legendNode.getNextElement("Appearance");
		if( node != null ) {
			legend.area.appearance = readInt(node);
		}
		
		node = legendNode.getNextElement("Depth");
		if( node != null ) {
			legend.area.depth = readInt(node);
		}
		
		node = legendNode.getNextElement("Vertical");
		if( node != null ) {
			// true gives layout 1 and false layout 0.
			legend.setLayout(readBoolean(node)?1:0);
		}

		// Vertical and Layout both set the layout; the last one present wins.
		node = legendNode.getNextElement("Layout");
		if( node != null ) {
			legend.setLayout( readInt(node));
		}
		node = legendNode.getNextElement("Fixed_Column");
		if( node != null ) {
			legend.setFixedColumnCount( readInt(node));
		}

		node = legendNode.getNextElement("Visible");
		if( node != null) {
			legend.showLegend = readBoolean(node);
		}
		
		node = legendNode.getNextElement("OneLegend");
		if( node != null ) {
			legend.useOneLegendSet =readBoolean(node);
		}
		node = legendNode.getNextElement("Reverse");
		if( node != null ) {
			legend.reverse =readBoolean(node);
		}

		node = legendNode.getNextElement("DrawSymbol");
		if( node != null ) {
			legend.drawSymbols(readBoolean(node));
		}
	}

	private void getPieAttr(Node domNode, Chart chart) throws Exception {

		// The cast requires the chart to implement IPieChart; parseChart calls this only for PIE
		// and DOUGHNUT charts.
		PieChart pieChart = ((IPieChart) chart).getPieChart();
		XMLNode pieNode = new XMLNode( domNode );
		Node node;

		node = pieNode.getNextElement("ConcentricDoughnut");
		if( node != null ) {
			pieChart.concentricDoughnut = readBoolean(node);
		}
		
		node = pieNode.getNextElement("PieSectors");
		if( node != null ) {
			pieChart.pieSectors = readInt(node);
		}

		node = pieNode.getNextElement("FontDistance");
		
		if( node != null ) {
			pieChart.fontdistance = readDouble(node);
		}
		
		node = pieNode.getNextElement("SliceDistance");
		
		if( node != null ) {
			pieChart.sliceDistance = readDouble(node);
		}
		
		node = pieNode.getNextElement("InitAngle");
		
		if( node != null ) {
			pieChart.initangle = readInt(node);
		}
		
		node = pieNode.getNextElement("LabelFont");
		
		if( node != null ) {
			pieChart.pieLabelFont = readFont(node);
		}
		
		node = pieNode.getNextElement("ValueFont");
		
		if( node != null ) {
			pieChart.pieValueFont = readFont(node);
		}
		
		node = pieNode.getNextElement("PercentFont");
		
		if( node != null ) {
			pieChart.piePercentFont = readFont(node);
		}
		
		node = pieNode.getNextElement("LabelColor");
		
		if( node != null ) {
			pieChart.pieLabelColor = readColor(node);
		}
		
		node = pieNode.getNextElement("ValueColor");
		
		if( node != null ) {
			pieChart.pieValueColor = readColor(node);
		}
		
		node = pieNode.getNextElement("PercentColor");
		
		if( node != null ) {
			pieChart.piePercentColor = readColor(node);
		}
	
		node = pieNode.getNextElement("LabelAngle");
		
		if( node != null ) {
			pieChart.pieLabelAngle = readDouble(node);
		}

		node = pieNode.getNextElement("ValueAngle");
		
		if( node != null ) {
			pieChart.pieValueAngle = readDouble(node);
		}

		node = pieNode.getNextElement("PercentAngle");
		
		if( node != null ) {
			pieChart.piePercentAngle = readDouble(node);
		}

		node = pieNode.getNextElement("ShowLabel");
		
		if( node != null ) {
			pieChart.showLabel = readBoolean(node);
		}

		node = pieNode.getNextElement("ShowValue");
		
		if( node != null ) {
			pieChart.showValue = readBoolean(node);
		}
		
		node = pieNode.getNextElement("ShowPercent");
		
		if( node != null ) {
			pieChart.showPercent = readBoolean(node);
		}

		node = pieNode.getNextElement("ShowPercentInLegend");
		
		if( node != null ) {
			pieChart.smartlabel = readBoolean(node);
		}

		node = pieNode.getNextElement("ShowValueInLegend");
		
		if( node != null ) {
			pieChart.valInLegend = readBoolean(node);
		}

		node = pieNode.getNextElement("SectorGapEnabled");
		
		if( node != null ) {
			pieChart.setSectorGapEnabled(readBoolean(node));
		}

		node = pieNode.getNextElement("PieExtendLine");
		
		if( node != null ) {
			pieChart.pieExtendLine = readBoolean(node);
		}

		node = pieNode.getNextElement("PieLabelAtTheSide");
		
		if( node != null ) {
			pieChart.labelAtTheSide = readBoolean(node);
		}

		node = pieNode.getNextElement("CategoryLabelDistance");
		
		if( node != null ) {
			pieChart.catLabelDistance = readDouble(node);
		}

		node = pieNode.getNextElement("CategoryLabelFont");
		
		if( node != null ) {
			pieChart.catLabelFont = readFont(node);
		}

		node = pieNode.getNextElement("CategoryLabelColor");
		
		if( node != null ) {
			pieChart.catLabelColor = readColor(node);
		}		

		node = pieNode.getNextElement("CategoryLabelAngle");
		
		if( node != null ) {
			pieChart.catLabelAngle = readDouble(node);
		}		

		node = pieNode.getNextElement("CategoryLabelState");
		
		if( node != null ) {
			pieChart.showCategory = readBoolean(node);
		}

		node = pieNode.getNextElement("BestFit");
		
		if( node != null ) {
			pieChart.setBestFit(readBoolean(node));
		}

		node = pieNode.getNextElement("DrawLinearly");
		
		if( node != null ) {
		  pieChart.setDrawLinearly(readBoolean(node));
		}
		
		node = pieNode.getNextElement("PiePerRow");
		
		if( node != null ) {
			pieChart.piePerRow = readInt(node);
		}

		node = pieNode.getNextElement("GapRatioBetweenPies");
		if( node != null ) {
			pieChart.setGapRatioBetweenPies(readDouble(node)); 
		}

		// Per-slice label offsets are sized and filled by getPieLabelList.
		node = pieNode.getNextElement("PieLabelList");
		
		if( node != null ) {
			getPieLabelList(node, pieChart);
		}
	}

	/**
	 * Surface color and surface hyperlinks are both optional.
	 */
	private void getSurfaceAttr(Node domNode, Chart chart) throws Exception {

		XMLNode surNode = new XMLNode( domNode );
		Node node;

		node = surNode.getNextElement("Color");
		if( node != null ) {
			chart.set3DSurfaceColor(readColor(node));
		}
		node = surNode.getNextElement("SurfaceHyperLinkList");
		if( node != null ) {
			getSurfaceHyperLinkList( node, chart );
		}
	}

	private void getBubbleAttr(Node domNode, Chart chart) throws Exception {

		XMLNode bulNode = new XMLNode( domNode );
		Node node;

		node = bulNode.getNextElement("BubbleDrawMode");
		if( node != null ) {
			// The index of the state attribute in SaveChartToXML.BUBBLEDRAWMODE, 0 when unknown.
			chart.bubbleDrawMode = getIndex(node, SaveChartToXML.BUBBLEDRAWMODE);
		}
		
		node = bulNode.getNextElement("AxisUnitToRadiusRatio");
		if( node != null ) {
			chart.axisUnitToRadiusRatio = readDouble(node);
		}
	}

	/**
	 * Step-line, double-value and point-color settings are optional; a DropBar element is
	 * delegated to getDropBar.
	 */
	private void getLineAttr(Node domNode, Chart chart) throws Exception {
		
		XMLNode lineNode = new XMLNode( domNode );
		Node node;
		
		node = lineNode.getNextElement("StepLineState");
		if( node != null ) {
			chart.setStepLineState(readBoolean(node));
		}
		
		node = lineNode.getNextElement("StepLineRatio");
		if( node != null ) {
			chart.setStepLineRatio(readDouble(node));
		}
		
		node = lineNode.getNextElement("PlotSecDataWithPriAxis");
		if( node != null ) {
			chart.setShowDoubleValueForLine(readBoolean(node));
		}
		
		node = lineNode.getNextElement("SetPointsUniform");
		if( node != null ) {
			chart.setSyncPointColorForLine(readBoolean(node));
		}

		node = lineNode.getNextElement("DropBar");
		if( node != null ) {
			getDropBar( node, chart );
		}

		node = lineNode.getNextElement("Vertical");
		if( node != null ) {
			// true gives layout 1 and false layout 0, as in getBoxAttr.
			chart.setLayout(readBoolean(node)?1:0);
		}
	}

	/**
	 * Radar label offsets come from LabelOffset elements, one Dimension each.
	 */
	private void getRadarAttr(Node domNode, Chart chart) throws Exception {
		
		XMLNode radNode = new XMLNode( domNode );
		Node node;
	
		node = radNode.getNextElement("LabelOffsetList");
		if( node != null ) {
			chart.setLabelOffset(getDimensionArray( node, "LabelOffset"));
		}
	
	}

	private void getBoxAttr(Node domNode, Chart chart) throws Exception {
		
		XMLNode radNode = new XMLNode( domNode );
		Node node;
	
		node = radNode.getNextElement("Vertical");
		if( node != null ) {
			chart.setLayout(readBoolean(node)?1:0);
		}
	}

	/**
	 * Both Gantt settings use axis index 0.
	 */
	private void getGanttAttr(Node domNode, Chart chart) throws Exception {
		
		XMLNode ganttNode = new XMLNode(domNode);
		Node node;
	
		node = ganttNode.getNextElement("DisplayInTime");
		if( node != null ) {
			chart.setLabelDateTimeDisplay(0, readBoolean(node));
		}
		node = ganttNode.getNextElement("DisplayByWeek");
		if( node != null ) {
			chart.setDisplayByWeek(0, readBoolean(node));
		}
	}

	/**
	 * Axis indexes 0, 1 and 2 receive the X, Y and Z settings read here.
	 */
	private void getScatterAttr(Node domNode, Chart chart) throws Exception {
		
		XMLNode scatterNode = new XMLNode( domNode );
		Node node;
	
		node = scatterNode.getNextElement("DisplayXAxisInTime");
		if( node != null ) {
			chart.setLabelDateTimeDisplay(0, readBoolean(node));
		}
		node = scatterNode.getNextElement("DisplayYAxisInTime");
		if( node != null ) {
			chart.setLabelDateTimeDisplay(1, readBoolean(node));
		}
		node = scatterNode.getNextElement("DisplayZAxisInTime");
		if( node != null ) {
			chart.setLabelDateTimeDisplay(2, readBoolean(node));
		}

		node = scatterNode.getNextElement("DisplayXAxisByWeek");
		if( node != null ) {
			chart.setDisplayByWeek(0, readBoolean(node));
		}
		node = scatterNode.getNextElement("DisplayYAxisByWeek");
		if( node != null ) {
			chart.setDisplayByWeek(1, readBoolean(node));
		}
		node = scatterNode.getNextElement("DisplayZAxisByWeek");
		if( node != null ) {
			chart.setDisplayByWeek(2, readBoolean(node));
		}
		
		node = scatterNode.getNextElement("DRAW_LINES_IN_DATASOURCE_ORDER");
		if( node != null ) {
			chart.setLineInOriginalOrder(readBoolean(node));
		}
		
		node = scatterNode.getNextElement("DRAW_CONNECT_LINE_ARROWS");
		if( node != null ) {
			chart.setDrawConnectLineArrows(readBoolean(node));
		}
	}

	/**
	 * Sector count, start angle, radian and clockwise flags, and label offsets are each optional.
	 */
	private void getPolarAttr(Node domNode, Chart chart) throws Exception {
		
		XMLNode polarNode = new XMLNode( domNode );
		Node node;
		
		node = polarNode.getNextElement("SectorCount");
		if( node != null ) {
			chart.setNoSectionForPolar(readInt(node));
		}
		
		node = polarNode.getNextElement("StartAngle");
		if( node != null ) {
			chart.setStartAngleForPolar(readDouble(node));
		}
		
		node = polarNode.getNextElement("IsRadian");
		if( node != null ) {
			chart.setRadianForPolar(readBoolean(node));
		}
	
		node = polarNode.getNextElement("IsClockwise");
		if( node != null ) {
			chart.setClockWiseForPolar(readBoolean(node));
		}
			
		node = polarNode.getNextElement("LabelOffsetList");
		
		if( node != null ) {
			chart.setLabelOffset(getDimensionArray( node, "LabelOffset"));
		}
	}

	/**
	 * Each dial setting is optional and goes to its own chart setter.
	 */
	private void getDialAttr(Node domNode, Chart chart) throws Exception {
		
		XMLNode dialNode = new XMLNode( domNode );
		Node node;
		
		node = dialNode.getNextElement("LabelOffsetList");
		if( node != null ) {
			chart.setLabelOffset(getDimensionArray( node, "LabelOffset"));
		}
		
		node = dialNode.getNextElement("StartAngle");
		if( node != null ) {
			chart.setStartAngleForDial(readDouble(node));
		}
    
		node = dialNode.getNextElement("EndAngle");
		if( node != null ) {
			chart.setEndAngleForDial(readDouble(node));
		}

		node = dialNode.getNextElement("RadiusForInternalDial");
		if( node != null ) {
			chart.setRadiusForInternalDial(readDouble(node));
		}
		
		node = dialNode.getNextElement("CenterColor");
		if( node != null ) {
			chart.setCenterColorForDial(readColor(node));
		}
		
		node = dialNode.getNextElement("FullCircle");
		if( node != null ) {
			chart.setDrawFullCircleForDial(readBoolean(node));
		}
		
		node = dialNode.getNextElement("SubTickerLength");
		if( node != null ) {
			chart.setSubTickerLength(readInt(node));
		}

		node = dialNode.getNextElement("TickerLength");
		if( node != null ) {
			chart.setTickerLength(readInt(node));
		}
		
		node = dialNode.getNextElement("Is3DShadowForTickerOn");
		if( node != null ) {
			chart.set3DShadowForTickerOn(readBoolean(node));
		}
		
		node = dialNode.getNextElement("SubTickerCount");
		if( node != null ) {
			chart.setSubTickerCount(readInt(node));
		}
		
		node = dialNode.getNextElement("SubTickerThickness");
		if( node != null ) {
			chart.setSubTickerThickness(readInt(node));
		}
			
		node = dialNode.getNextElement("IsPointerUsed");
		if( node != null ) {
			chart.setPointerUsed(readBoolean(node));
		}
		
		node = dialNode.getNextElement("NeedleStyle");
		if( node != null ) {
			chart.setNeedleOption(readInt(node));
		}
	}

	/**
	 * Series indexes for the two drop-bar series are integers; colors are R, G, B triples.
	 */
	private void getDropBar(Node domNode, Chart chart) throws Exception {
		
		XMLNode barNode = new XMLNode( domNode );
		Node node;
	
		node = barNode.getNextElement("Visible");
		if( node != null ) {
			chart.setShowDropBarForLine(readBoolean(node));
		}

		node = barNode.getNextElement("DrawBorder");
		if( node != null ) {
			chart.setDropBarBorderState(readBoolean(node));
		}

		node = barNode.getNextElement("UpBarColor");
		if( node != null ) {
			chart.setDropBarColor(readColor(node));
		}
		
		node = barNode.getNextElement("DownBarColor");
		if( node != null ) {
			chart.setDropBarColor2(readColor(node));
		}

		node = barNode.getNextElement("SeriesA");
		if( node != null ) {
			chart.setDropBarSeries1(readInt(node));
		}
		
		node = barNode.getNextElement("SeriesB");
		if( node != null ) {
			chart.setDropBarSeries2(readInt(node));
		}
	}
	
	/**
	 * Reads chart-wide axis flags, then up to four Axis_ elements in the order X, Y, Z, S, which
	 * map to chart.axis indexes 0 to 3.
	 */
	private void getAxisAttr(Node domNode, Chart chart) throws Exception {
		
		XMLNode axisNode = new XMLNode( domNode );
		Node node;
		
		node = axisNode.getNextElement("Color");
	
		if( node != null ) {
			chart.setAxisColor(readColor(node));
		}
		
		node = axisNode.getNextElement("Thickness");
		if( node != null ) {
			chart.axisThickness = readInt(node);
		}

		node = axisNode.getNextElement("ShowArrow");
		if( node != null ) {
			chart.setArrowState(readBoolean(node));
		}

		node = axisNode.getNextElement("XAxisLabelRow");
		if( node != null ) {
			chart.set_xlabelrow(readInt(node));
		}
		
		node = axisNode.getNextElement("SwapAxis");
		if( node != null ) {
			chart.setSwapAxis( readBoolean(node) );
		}

		node = axisNode.getNextElement("JoinAxis");
		if( node != null ) {
			chart.setJoinAxis( readBoolean(node) );
		}

		node = axisNode.getNextElement("SynchronizeRadarAxes");
		if( node != null ) {
			chart.setSynchronizeRadarAxis( readBoolean(node) );
		}

		node = axisNode.getNextElement("DrawCircularGrid");
		if( node != null ) {
			chart.setDrawCircularGrid(readBoolean(node));
		}
		
		node = axisNode.getNextElement("AreaCutOffPoint");
		if( node != null ) {
			chart.setAreaCutOffPoint(readDouble(node));
		}

		node = axisNode.getNextElement("AlignGridWithTicker");
		if( node != null ) {
			chart.setGridAlignedWithTicker(readBoolean(node));
		}

		node = axisNode.getNextElement("GridInFront");
		if( node != null ) {
			chart.setGridInFront(readBoolean(node));
		}

		String[] axisType = {"X","Y","Z","S"};
		for( int i = 0; i < axisType.length; i++ ) {
			node = axisNode.getNextElement("Axis_" + axisType[i]);
			if( node != null ) {
				getAxis( node, chart, i );
			}
		}
	}


	/**
	 * i indexes chart.axis; every setting is optional, and a Ticker element is handed to getTicker
	 * last.
	 */
	private void getAxis(Node domNode, Chart chart, int i) throws Exception {
		XMLNode axisNode = new XMLNode( domNode );
		Node node;
	
		node = axisNode.getNextElement("Visible");
		if( node != null ) {
			chart.setAxisState(i,readBoolean(node));
		}      
	
		node = axisNode.getNextElement("Title");
		if( node != null ) {
			getCString( node, chart.axis[i].title );
		}
	
		node = axisNode.getNextElement("Grid");
		if( node != null ) {
			getGrid( node, chart, i );
		}
	
		node = axisNode.getNextElement("LogScale");
		if( node != null ) {
			chart.axis[i].logScale = readBoolean(node);
		}

		node = axisNode.getNextElement("ShowLogValue");
		if( node != null ) {
			chart.axis[i].setShowLogValue(readBoolean(node));
		}

		node = axisNode.getNextElement("LogBase");
		if( node != null ) {
			chart.axis[i].setBaseForLog(readDouble(node));
		}
		
		node = axisNode.getNextElement("ShowLogSubTickers");
		if( node != null ) {
			chart.axis[i].setShowSubTickers(readBoolean(node));
		}
		
		node = axisNode.getNextElement("AutoScale");
		if( node != null ) {
			chart.axis[i].autoscale = readBoolean(node);
		}
		
		node = axisNode.getNextElement("AutoOrigin");
		if( node != null ) {
			chart.axis[i].autoOrigin = readBoolean(node);
		}
		
		node = axisNode.getNextElement("AxisPadding");
		if( node != null ) {
			chart.axis[i].addAxisPadding = readBoolean(node);
		}

		node = axisNode.getNextElement("LabelOutsidePlotArea");
		if( node != null ) {
			chart.axis[i].setLabelOutsidePlotArea(readBoolean(node));
		}

	
		node = axisNode.getNextElement("MaxScale");
		if( node != null ) {
			chart.axis[i].maxScale = readDouble(node);
		}
	
		node = axisNode.getNextElement("MinScale");
		if( node != null ) {
			chart.axis[i].minScale = readDouble(node);
		}
		
		node = axisNode.getNextElement("StepScale");
		if( node != null ) {
			chart.axis[i].stepScale = readDouble(node);
		}

		node = axisNode.getNextElement("StepScaleMonth");
		if( node != null ) {
			chart.axis[i].stepScaleMonth = readInt(node);
		}
	
		node = axisNode.getNextElement("Ticker");
		if( node != null ) {
			getTicker( node, chart, i );
		}
	}

	/**
	 * Grid visibility, color, thickness and line style are set for axis i through chart setters.
	 */
	private void getGrid(Node domNode, Chart chart, int i) throws Exception {
		XMLNode gridNode = new XMLNode( domNode );
		Node node;
	
		node = gridNode.getNextElement("Visible");
		if( node != null ) {
			chart.setGridState(i,readBoolean(node));
		}
		
		node = gridNode.getNextElement("Color");
		if( node != null ) {
			chart.setGridColor(i,readColor(node));
		}
		
		node = gridNode.getNextElement("Thickness");
		if( node != null ) {
			chart.setGridThickness(i, readInt(node));
		}
		
		node = gridNode.getNextElement("LineStyle");
		if( node != null ) {
			chart.setGridLineStyle(i, readInt(node));
		}
	}

	/**
	 * Font and angle default to the ticker's current ones and are set together; line visibility,
	 * direction and radar offsets are written straight to chart.axis[i].ticker.
	 */
	private void getTicker(Node domNode, Chart chart, int i) throws Exception {
		XMLNode tickerNode = new XMLNode( domNode );
		Node node;
	
		node = tickerNode.getNextElement("ShowLabel");
		if( node != null ) {
			chart.setTickerLabelState(i,readBoolean(node));
		}

		node = tickerNode.getNextElement("Color");
		if( node != null ) {
			chart.setTickerColor(i,readColor(node));
		}

		node = tickerNode.getNextElement("LabelColor");
		if( node != null ) {
			chart.setLabelColor(i,readColor(node));
		}
		
		Font font = chart.getTickerFont( i );
		node = tickerNode.getNextElement("Font");
		if( node != null ) {
			font = readFont(node);
		}
		
		int angle = chart.getTickerAngle( i );
		node = tickerNode.getNextElement("Angle");
		if( node != null ) {
			angle = readInt(node);
		}

		chart.setTickerFont(i, font, angle);

		node = tickerNode.getNextElement("Visible");
		if( node != null ) {
			chart.axis[i].ticker.showline = readBoolean(node);
		}

		node = tickerNode.getNextElement("Inward");
		if( node != null ) {
			chart.axis[i].ticker.tickerInward = readBoolean(node);
		}

		node = tickerNode.getNextElement("RadarXOffset");
		if( node != null ) {
			chart.axis[i].ticker.radarXOffset = readInt(node);
		}
		node = tickerNode.getNextElement("RadarYOffset");
		if( node != null ) {
			chart.axis[i].ticker.radarYOffset = readInt(node);
		}

		node = tickerNode.getNextElement("LabelSubstitutionList");
		if( node != null ) {
			getLabelSubstitutionList( node, chart.axis[i].ticker );
		}
	}

	/**
	 * Updates a chart string in place. Text, font, color, angle, visibility, placement and the
	 * automatic flag are each optional.
	 */
	private void getCString(Node domNode, CString str) throws Exception {
		XMLNode strNode = new XMLNode( domNode );
		Node node;
		
		node = strNode.getNextElement("Text");
		if( node != null ) {
			str.setText(getData(node));
		}
		
		node = strNode.getNextElement("Font");
		if( node != null ) {
			str.setFont(readFont(node));
		}
		
		Point3D pt = str.pos;
		int direction = str.direction;
		boolean setNewPosition = false;
		node = strNode.getNextElement("Point3D");
		if( node != null ) {
			pt = getPoint3D(node);
			setNewPosition = true;
		}
		
		node = strNode.getNextElement("Color");
		if( node != null ) {
			str.setColor(readColor(node));
		}
		node = strNode.getNextElement("Direction");
		if( node != null ) {
			direction = getIndex(node,SaveChartToXML.DIRECTION);
			setNewPosition = true;
		}
		// The position is set only when Point3D or Direction was present; the one that is absent
		// keeps the string's current value, so Direction alone re-applies the current point with
		// the new direction.
		if( setNewPosition ) {
			str.setpos( pt, direction );
		}
		
		node = strNode.getNextElement("Angle");
		if( node != null ) {
			str.setAngle(readDouble(node));
		}
		
		node = strNode.getNextElement("Visible");
		if( node != null ) {
			str.bshow = readBoolean(node);
		}

		node = strNode.getNextElement("Placement");
		if( node != null ) {
			str.placement = getIndex(node, SaveChartToXML.PLACEMENT);
		}

		node = strNode.getNextElement("Automatic");
		if( node != null ) {
			str.automatic = readBoolean(node);
		}
	}

	/**
	 * Turns whitespace-separated column indexes into a flag array sized by the largest index: "0 2
	 * 5" gives six entries with 0, 2 and 5 true. Null or empty input, a list of only negative
	 * numbers, or any parse error returns null; fractional numbers are cut to int.
	 */
	private boolean[] getTransposeColumn( String s ) {
		try {
			if( s == null || s.equals("") ) return null;
			Vector vec = new Vector();
			int max = -1;
			StreamTokenizer st = new StreamTokenizer(new StringReader(s));
			// End-of-line is not significant to a StreamTokenizer by default, so a list spanning
			// lines is read to the end of input.
			while( (st.nextToken() != StreamTokenizer.TT_EOL) && st.ttype != StreamTokenizer.TT_EOF ) {
				if( st.ttype != StreamTokenizer.TT_NUMBER ) {
					// A word token rejects the whole list; the catch below turns that into null.
					throw new IllegalArgumentException("Format shall be \"n1 n2 n3 n4 ...\" where n1, n2..  . are integers");
				}
				if( (int)st.nval > max )
					max = (int)st.nval;
				vec.addElement(Integer.valueOf((int)st.nval));
			}
			if( max < 0 ) return null;
			boolean[] tmp = new boolean[ max+1 ];
			for( int j = 0 ; j < vec.size() ; j++ ) {
				tmp[((Integer) vec.elementAt(j)).intValue()] = true;
			}
			return tmp;
		} catch( Exception ex ) {
			LOGGER.log(Level.FINE, "Cannot get transpose column", ex);
			return null;
		}
	}

	/**
	 * Loads with no data-source overrides.
	 */
	private Chart loadChartFromFile(String urlname) throws IOException {
		return loadChartFromFile(urlname, null, null, null, null, null);
	}

	/**
	 * Opens the chart file through ReadDataFile, sets up a fresh LoadChart with the preset
	 * parameters and the transpose and data-source overrides, and loads the chart. Any exception
	 * is logged at WARNING and rethrown as an IOException carrying only the original's text.
	 */
	private Chart loadChartFromFile(String urlname, Boolean transpose,
			boolean[] transposeCol, boolean[] doTranspose, Object[] transposeColList, String[] dataSource) throws IOException {
		try{
			
			ReadDataFile readFile = new ReadDataFile();
			DataInputStream din = readFile.getInputStream(urlname);
			
			LoadChart loadChart = new LoadChart();
			
			loadChart.setParameterField(preSetParams);
			loadChart.modifyDataSource(transpose, transposeCol, doTranspose, transposeColList, dataSource);
            // A name ending in .tpl sets LoadChart.load's flag.
            Chart newchart = loadChart.load(component, din, urlname.endsWith(".tpl"), null, isEntServer);
			
			// Close failures are only logged, so a chart that loaded is still returned.
			try {
				din.close();
				readFile.close();
			} catch (IOException io) {
			    LOGGER.log(Level.FINEST, "Can't close file", io);
			}
			
			return(newchart);
		} catch(Exception ex) {
	      LOGGER.log(Level.WARNING, "Cannot load chart from file", ex);
		  throw(new IOException(ex.toString()));
		}
	}

	/**
	 * Rebuilds a chart with a new type or dimensionality.
	 */
	private Chart changeChartType(Chart chart, int chartType, boolean is2DimChart) throws Exception {

			Chart newChart = chart;

			ValueTable valueTable = chart.valueTable;
			
			GraphicsTable.recoverTableSize( chart );
			newChart.gt.tableWidth = chart.gt.tableWidth;
			newChart.gt.tableHeight = chart.gt.tableHeight;
			
			// The new chart is made from the old one and its used columns; a copy of the old value
			// table is then bound to it, and charts that are not two-dimensional get
			// validatePosition.
			newChart = Chart.createChart( component,
							chartType, is2DimChart,
							chart, null, chart.usedColumns );
				
			if( valueTable != null ) {
				newChart.valueTable = new ValueTable( newChart, valueTable );
			}
								
			if( !(newChart.is2DimChart()) ) {
				newChart.validatePosition();
			}

			return newChart;
	}

	/**
	 * Returns null when the attribute is absent; the node must have an attribute map, as elements
	 * do.
	 */
	private String getAttribute( Node domNode, String attr ) {
		NamedNodeMap nodeMap = domNode.getAttributes();
		Node node = nodeMap.getNamedItem(attr);
		if( node != null )
			return node.getNodeValue();
		else
			return null;
	}

	/**
	 * Width and Height are both required integers.
	 */
	private Dimension getDimension( Node domNode ) throws Exception {
		XMLNode xmlNode = new XMLNode(domNode);
		return new Dimension( readInt( xmlNode.getNextElement("Width") ), 
							readInt( xmlNode.getNextElement("Height") ) );
	}

	private int getIndex( Node node, String[] itemList ) {
		return getIndex( node, itemList, 0 );
	}

	/**
	 * Takes the value from the node's state attribute, not its text, and compares without case. A
	 * missing attribute matches nothing and returns defaultValue; the node itself must not be
	 * null.
	 */
	private int getIndex( Node node, String[] itemList, int defaultValue ) {
		String type = getAttribute(node,"state");
		for( int i = 0 ; i < itemList.length ; i++ ) {
			if( (itemList[i]).equalsIgnoreCase(type) ) {
				return i;
			}
		}
		return defaultValue;
	}

	/**
	 * Numbers come from the element text. A missing element gives empty text, so Integer.parseInt
	 * throws NumberFormatException, and surrounding spaces also make it throw.
	 */
	private int readInt( Node domNode )	throws Exception {
		return Integer.parseInt(getData(domNode));
	}
	
	/**
	 * Double.valueOf ignores surrounding whitespace, unlike the integer readers.
	 */
	private double readDouble( Node domNode ) throws Exception {
		return Double.valueOf(getData(domNode)).doubleValue();
	}

	private float readFloat( Node domNode ) throws Exception {
		return Float.valueOf(getData( domNode ) ).floatValue();
	}

	/**
	 * Long.parseLong, like readInt, rejects empty text and surrounding spaces.
	 */
	private long readLong( Node domNode ) throws Exception {
		return Long.parseLong(getData( domNode ));
	}

	/**
	 * Reads the state attribute, not the text; anything but true in any case, including a missing
	 * attribute, reads as false.
	 */
	private boolean readBoolean( Node domNode ) {
		return Boolean.valueOf(getAttribute( domNode, "state" )).booleanValue();
	}

	/**
	 * R, G and B are required integers; java.awt.Color rejects values outside 0 to 255 with
	 * IllegalArgumentException.
	 */
	private Color readColor( Node domNode ) throws Exception {
		XMLNode colorNode = new XMLNode( domNode );
		return new Color(readInt( colorNode.getNextElement("R") ),
						 readInt( colorNode.getNextElement("G") ),
						readInt( colorNode.getNextElement("B") ) );
	}
	
	/**
	 * Text, Background and Border may be missing; the flag, position, font, angle, color,
	 * appearance and depth parts are required. ReferenceToChart true passes the chart as the
	 * second constructor argument, false passes null.
	 */
	private CAnnotation readCAnnotation( Node domNode, Chart chart ) throws Exception {
		
		XMLNode annoNode = new XMLNode( domNode );
		CAnnotation anno = new CAnnotation( chart,
									readBoolean( 
											annoNode.getNextElement("ReferenceToChart") )?chart:null,
									getData( annoNode.getNextElement("Text") )
									);
		anno.setVisible( readBoolean( annoNode.getNextElement("Visible") ));
		anno.setRelativePosition( new Point_2D( 
										readFloat(annoNode.getNextElement("X_Pos")),
										readFloat(annoNode.getNextElement("Y_Pos")) ) );
		anno.setFont( readFont( annoNode.getNextElement("Font") ) );
		anno.setAngle( readInt( annoNode.getNextElement("Angle") ) );
		anno.setColor( readColor( annoNode.getNextElement("Color") ) );
		getArea( annoNode.getNextElement("Background"), anno.getBackground() );
		getArea( annoNode.getNextElement("Border"), anno.getBorder() );
		anno.area.appearance = readInt( annoNode.getNextElement("Appearance") );
		anno.area.depth = readInt( annoNode.getNextElement("Depth") );
		return anno;
	}

	/**
	 * Uses Point_2DList when present, else Point_3DList, else an empty point list; color,
	 * thickness, style and the three flags are required.
	 */
	private PolyLine readPolyLine( Node domNode ) throws Exception {
		XMLNode xmlNode = new XMLNode(domNode);
		Vector points = new Vector();
		Node node = xmlNode.getNextElement("Point_2DList");
		if( node != null ) {
			points = getPoint_2DList(node);
		} else {
			node = xmlNode.getNextElement("Point_3DList");
			if( node != null ) {
				points = getPoint_3DList(node);
			}
		}
		PolyLine line = new PolyLine();
		line.set(points.elements(), readColor(xmlNode.getNextElement("Color")),
				readInt(xmlNode.getNextElement("Thickness")),
				readInt(xmlNode.getNextElement("LineStyle")),
				readBoolean(xmlNode.getNextElement("FillArea")),
				readBoolean(xmlNode.getNextElement("DrawStartArrow")),
				readBoolean(xmlNode.getNextElement("DrawEndArrow")));
		return line;
	}
	
	/**
	 * Missing parts give empty text rather than failing.
	 */
	private HyperLink readHyperLink( Node domNode ) throws Exception {
		XMLNode strNode = new XMLNode( domNode );

		HyperLink link = new HyperLink( 
							getData( strNode.getNextElement("Series")),
							getData( strNode.getNextElement("Category")),
							getData( strNode.getNextElement("Sumby")),
							getData( strNode.getNextElement("Link")),
							getData( strNode.getNextElement("Target")) );

		link.setHintValue( getData( strNode.getNextElement("Hint")) );

		return link;
	}

	/**
	 * StartScale, EndScale, Color and ShowTitleInLegend are needed for the constructor; the rest
	 * is optional.
	 */
	private ControlRange readControlRange( Node domNode ) throws Exception { 
		XMLNode xmlNode = new XMLNode( domNode );
		ControlRange range = new ControlRange (
							readDouble( xmlNode.getNextElement("StartScale") ),
							readDouble( xmlNode.getNextElement("EndScale") ),
							readColor( xmlNode.getNextElement("Color") ),
							getData( xmlNode.getNextElement("TitleInLegend") ),
							readBoolean( xmlNode.getNextElement("ShowTitleInLegend") ));
		Node node = xmlNode.getNextElement("StartScale2");
		if(node != null) {
				range.setStartScale2(readDouble(node));	
		}
		node = xmlNode.getNextElement("EndScale2");
		if(node != null) {
				range.setEndScale2(readDouble(node));	
		}
		node = xmlNode.getNextElement("IsScale1Enabled");
		if(node != null) {
				range.setScale1Enabled(readBoolean(node));	
		}
		node = xmlNode.getNextElement("IsScale2Enabled");
		if(node != null) {
				range.setScale2Enabled(readBoolean(node));	
		}
		node = xmlNode.getNextElement("Thickness");
		if(node != null) {
				range.setThickness(readInt(node));	
		}
		node = xmlNode.getNextElement("Offset");
		if(node != null) {
				range.setOffset(readInt(node));	
		}
		// The center is set only when both CenterX and CenterY exist.
		node = xmlNode.getNextElement("CenterX");
		Node node2 = xmlNode.getNextElement("CenterY");
		if(node != null && node2 != null) {
				range.setCenter(new Point(readInt(node), readInt(node2)));	
		}
		node = xmlNode.getNextElement("DrawBorder");
		if(node != null) {
				range.setDrawBorder(readBoolean(node));	
		}
		node = xmlNode.getNextElement("Appearance");
		if(node != null) {
				range.setAppearance(readInt(node));	
		}
		node = xmlNode.getNextElement("Depth");
		if(node != null) {
				range.setDepth(readInt(node));	
		}
		node = xmlNode.getNextElement("Vertical");
		if(node != null) {
				range.setDirection(readBoolean(node)?1:0);	
		}
		node = xmlNode.getNextElement("IsOverlapAreaHighlighted");
		if(node != null) {
				range.setOverlapAreaHighlighted(readBoolean(node));	
		}
		node = xmlNode.getNextElement("IsGradientEnabled");
		if(node != null) {
				range.setGradientEnabled(readBoolean(node));	
		}
		node = xmlNode.getNextElement("Is3DShadingEnabled");
		if(node != null) {
				range.set3DShadingEnabled(readBoolean(node));	
		}
		node = xmlNode.getNextElement("GradientStartX");
		if(node != null) {
				range.setGradientStartX(readDouble(node));	
		}
		node = xmlNode.getNextElement("GradientStartY");
		if(node != null) {
				range.setGradientStartY(readDouble(node));	
		}
		node = xmlNode.getNextElement("GradientEndX");
		if(node != null) {
				range.setGradientEndX(readDouble(node));	
		}
		node = xmlNode.getNextElement("GradientEndY");
		if(node != null) {
				range.setGradientEndY(readDouble(node));	
		}
		node = xmlNode.getNextElement("GradientDesColor");
		if(node != null) {
				range.setGradientDesColor(readColor(node));	
		}
		node = xmlNode.getNextElement("GradientShade");
		if(node != null) {
				range.setGradientShade(readInt(node));	
		}
		node = xmlNode.getNextElement("GradientCyclic");
		if(node != null) {
				range.setGradientCyclic(readBoolean(node));	
		}
		node = xmlNode.getNextElement("PERCENTAGE");
		if(node != null) {
				range.setPercentage(readBoolean(node));	
		}

		return range;
	}

	/**
	 * Name, Style and Size form a java.awt.Font; Style and Size must be integers.
	 */
	private Font readFont( Node domNode ) throws Exception {
			XMLNode fontNode = new XMLNode( domNode );
			return new Font( getData( fontNode.getNextElement("Name") ),
										readInt( fontNode.getNextElement("Style") ),
										readInt( fontNode.getNextElement("Size") ) );
	}

	/**
	 * All three coordinates are required floats.
	 */
	private Point_3D getPoint_3D( Node domNode ) throws Exception {
			XMLNode xmlNode = new XMLNode( domNode );
			return new Point_3D( readFloat( xmlNode.getNextElement("X_Coord") ),
										readFloat( xmlNode.getNextElement("Y_Coord") ),
										readFloat( xmlNode.getNextElement("Z_Coord") )	);
	}
	
	private Point_2D getPoint_2D( Node domNode ) throws Exception {
			XMLNode xmlNode = new XMLNode( domNode );
			return new Point_2D( readFloat( xmlNode.getNextElement("X_Coord") ),
										readFloat( xmlNode.getNextElement("Y_Coord") )	);
	}

	/**
	 * Integer coordinates plus shape index, color and automatic flag; all six children are
	 * required.
	 */
	private Point3D getPoint3D( Node domNode ) throws Exception {

		XMLNode xmlNode = new XMLNode( domNode );
		Point3D pt = new Point3D( readInt( xmlNode.getNextElement("X_Coord") ),
								readInt( xmlNode.getNextElement("Y_Coord") ),
								readInt( xmlNode.getNextElement("Z_Coord") ) );

		pt.shape = getIndex( xmlNode.getNextElement("Shape"), SaveChartToXML.SHAPE );
		pt.color = readColor( xmlNode.getNextElement("Color") );
		pt.automatic = readBoolean( xmlNode.getNextElement("Automatic") );

		return pt;
	}

	/**
	 * Updates an Area in place, each setting optional. A null domNode changes nothing because the
	 * cursor then finds no elements; readCAnnotation passes such nulls for a missing Background or
	 * Border.
	 */
	private void getArea( Node domNode, Area area) throws Exception {
			XMLNode areaNode = new XMLNode( domNode );
			Node node;

			node = areaNode.getNextElement("Color");
			if( node != null ) 
				area.areaColor = readColor(node);
			node = areaNode.getNextElement("DrawBorder");
			if( node != null )
				area.drawBorder = readBoolean(node);
			node = areaNode.getNextElement("DrawArea");
			if( node != null )
					area.drawArea = readBoolean(node);
			node = areaNode.getNextElement("Automatic");
			if( node != null )
					area.automatic = readBoolean(node);
			node = areaNode.getNextElement("PointA");
			if( node != null )
					area.p1 = getPoint3D(node);
			node = areaNode.getNextElement("PointB");
			if( node != null )
					area.p2 = getPoint3D(node);

			node = areaNode.getNextElement("IsGradientEnabled");
			if( node != null ) {
					area.setGradientEnabled(readBoolean(node));
			}
			node = areaNode.getNextElement("Is3DShadingEnabled");
			if( node != null ) {
					area.set3DShadingEnabled(readBoolean(node));
			}
			node = areaNode.getNextElement("GradientStartX");
			if( node != null ) {
					area.setGradientStartX(readDouble(node));
			}
			node = areaNode.getNextElement("GradientStartY");
			if( node != null ) {
					area.setGradientStartY(readDouble(node));
			}
			node = areaNode.getNextElement("GradientEndX");
			if( node != null ) {
					area.setGradientEndX(readDouble(node));
			}
			node = areaNode.getNextElement("GradientEndY");
			if( node != null ) {
					area.setGradientEndY(readDouble(node));
			}
			node = areaNode.getNextElement("GradientDesColor");
			if( node != null ) {
					area.setGradientDesColor(readColor(node));
			}
			node = areaNode.getNextElement("GradientShade");
			if( node != null ) {
					area.setGradientShade(readInt(node));
			}
			node = areaNode.getNextElement("GradientCyclic");
			if( node != null ) {
					area.setGradientCyclic(readBoolean(node));
			}
	}

	/**
	 * Concatenates the text and CDATA content of the node and, recursively, of child elements and
	 * entity references, in document order; comments and processing instructions are skipped. A
	 * null node gives empty text.
	 */
	private String getData( Node domNode ) {
		if( domNode == null )
			return "";
		NodeList nodeList = domNode.getChildNodes();
		String s = "";
		for( int i = 0 ; i < nodeList.getLength() ; i++ ) {
			Node node = nodeList.item(i);
			int type = node.getNodeType();
			if( type == ELEMENT_TYPE ) {
				s += getData(node);
			} else if(  type == TEXT_TYPE ) {
				s += node.getNodeValue();
			} else if(  type == ENTITYREF_TYPE ) {
				s += getData(node);
			} else if(  type == CDATA_TYPE ) {
				s += node.getNodeValue();
			}
		}
		return s;
	}

	/**
	 * Cursor over one node's children. idx is the position after the last match, so repeated calls
	 * with one name walk through successive matches. With children A1, B, A2, three calls for A
	 * return A1, A2, then A1 again.
	 */
	private class XMLNode {

			Node domNode;
			int idx = 0;

			XMLNode( Node domNode ) {
					this.domNode = domNode;
			}

			/**
			 * Element names are compared without case and only element children count. A search
			 * runs from idx to the end and then once from the start; a miss returns null with idx
			 * back at 0, and a null domNode always returns null.
			 */
			Node getNextElement( String element ) throws Exception {
					if( domNode == null ) 
							return null;
					NodeList nodeList = domNode.getChildNodes();
					for( int j=0; j < 2 ; j++ ) { // second pass wraps around to the first child
						while( idx < nodeList.getLength() ) {
								Node node = nodeList.item(idx);
								int type = node.getNodeType();
								if( type == ELEMENT_TYPE ) {
										if( node.getNodeName().equalsIgnoreCase( element ) ) {
												idx++;
												return node;
										}
								}
								idx++; 
						}
						idx = 0; // start searching from head
					}
					return null;
			}
	}
	/**
	 * Reads DATASOURCE elements into inherited fields. With more than one, sourceData becomes 3
	 * and each source gets a code in sourceType and an entry in sourceList; with exactly one,
	 * sourceData takes that source's code and the single-source fields are filled. An empty list
	 * changes nothing.
	 */
	private void loadDataHeader(Vector datasources) throws Exception {

		if( datasources.size() > 1 ) { // multiple data source

			sourceData = 3;

			sourceList = new Object[ datasources.size() ];
			sourceType = new int[ datasources.size() ];

			for( int k=0 ; k<datasources.size() ; k++ ) {
				Node source = (Node)(datasources.elementAt(k));
				NamedNodeMap map = source.getAttributes();
				// Runs one step past the last attribute so that reaching it means no Type
				// attribute exists, which throws.
				for( int i=0; i <= map.getLength(); i++ ) {
						if( i == map.getLength() )
							throw new Exception("Missing 'Type' attribute.");
						Node node = map.item(i);
						if( node.getNodeName().equalsIgnoreCase("Type") ) {
							// Type names map to database 1, file 2, xml 4, class 6, xmlfilequery
							// 7, ejb 5 and olap 10; any other name throws.
							if( node.getNodeValue().equalsIgnoreCase("database") ) {	
								sourceType[k] = 1;					
							}
							else if( node.getNodeValue().equalsIgnoreCase("file") ) {
								sourceType[k] = 2;
							}
							else if( node.getNodeValue().equalsIgnoreCase("xml") ) {
								sourceType[k] = 4;
							}
							else if( node.getNodeValue().equalsIgnoreCase("class") ) {
								sourceType[k] = 6;
							}
							else if( node.getNodeValue().equalsIgnoreCase("xmlfilequery") ) {
								sourceType[k] = 7;
							}
							else if( node.getNodeValue().equalsIgnoreCase("ejb") ) {
								sourceType[k] = 5;
							}
							else if( node.getNodeValue().equalsIgnoreCase("olap") ) {
									sourceType[k] = 10;
							}
							else {
								throw new Exception("Invalid datasource type: '"+ node.getNodeValue()+"'.");
							}
							break;
						}
				}
				
				// Uses the first DATABASE child that DBInfoBasic.readXML accepts, searching only
				// while the inherited dbInfo field is null; without a result an exception is
				// thrown. A modDataSourceArr entry replaces the query of source k.
				if( sourceType[k] == 1) {
					NodeList nodeList = source.getChildNodes();
					DBInfoBasic db = null;
					for( int i = 0 ; i < nodeList.getLength() ; i++ ) {
						Node node = nodeList.item(i);
						if( dbInfo == null ) {
							if( node.getNodeName().equalsIgnoreCase("DATABASE") ) {
								db = DBInfoBasic.readXML(node, version);
								if( db != null ) {
									break;
								}
							}
						}
					}
					if( db == null ) {
						throw new Exception("Missing or invalid 'DATABASE' element.");
					} else if(modDataSourceArr != null) {
						db.setQuery(modDataSourceArr[k]);
					}
					sourceList[k] = db;
				}
				else if( sourceType[k] == 2 ||
						sourceType[k] == 4 ||
						sourceType[k] == 6 )
				{
					// File, xml and class sources store their text, or the modDataSourceArr entry
					// for k when overrides exist.
					String file = getData(source);
					if(modDataSourceArr != null) {
						file = modDataSourceArr[k];
					}
					sourceList[k] = file;
				}
				else if( sourceType[k] == 7 )
				{
					// The first accepted XMLFILEQUERYINFO child; sourceList[k] stays null when
					// there is none.
					NodeList nodeList = source.getChildNodes();
					XMLFileQueryInfo xmlInfo = null;
					for( int i = 0 ; i < nodeList.getLength() ; i++ ) {
						Node node = nodeList.item(i);
						if( xmlInfo == null ) {
							if( node.getNodeName().equalsIgnoreCase("XMLFILEQUERYINFO") ) {
								xmlInfo = XMLFileQueryInfo.readXML(node, version);
								if(xmlInfo != null) {
									break;
								}
							}
						}
					}
					sourceList[k] = xmlInfo;
				}
				else if( sourceType[k] == 10 ) {
					// OLAP settings go to shared connection fields, so with several OLAP sources
					// the last one read sets them and sourceList[k] stays null.
					readOlapSource(source.getAttributes());
				} 
				else if( sourceType[k] == 5 ) {
					NamedNodeMap attrMap = source.getAttributes();

					Object[] vals = null;
					String[] paramTypes = null;
					int valSize = 0;
					int envsize = 0;
					String[] envKeys = null; 
					String[] envValues = null;		

					String thisJNDIName = null;
					String thisHomeName = null;
					String thisRemoteName = null;
					String thisSelectedMethodName = null;
					Object[] thisSelectedMethodParamVal = null;
					Hashtable thisEnvironment = null;

					// First pass: names, and the sizes that allocate the parameter and environment
					// arrays when not yet allocated.
					for (int i=0; i<attrMap.getLength(); i++) {
						Node node = attrMap.item(i);
						if (node.getNodeName().equalsIgnoreCase("Type")) {
							if(!node.getNodeValue().equalsIgnoreCase("ejb")) LOGGER.warning("Wrong data source");
						} 
						else if (node.getNodeName().equalsIgnoreCase("jndiName")) {
							thisJNDIName = node.getNodeValue();
						}
						else if (node.getNodeName().equalsIgnoreCase("homeName")) {
							thisHomeName = node.getNodeValue();
						}
						else if (node.getNodeName().equalsIgnoreCase("remoteName")) {
							thisRemoteName = node.getNodeValue();
						}
						else if (node.getNodeName().equalsIgnoreCase("selectedMethodName")) {
							thisSelectedMethodName = node.getNodeValue();
						}
						else if (node.getNodeName().equalsIgnoreCase("paramSize")) {
							valSize = Integer.parseInt(node.getNodeValue());
							if(vals == null) {
								vals = new Object[valSize];
							}
							if(paramTypes == null) {
								paramTypes = new String[valSize];
							}
						}
						else if (node.getNodeName().equalsIgnoreCase("envsize")) {
							envsize = Integer.parseInt(node.getNodeValue());
							if(envKeys == null) {
								envKeys = new String[envsize];
							}
							if(envValues == null) {
								envValues = new String[envsize];
							}
						}
					}

					// Each paramValValue_j is converted by EJBUtil.getRuntimeInputValue using
					// paramValType_j as read so far in attribute-map order. With paramSize 2,
					// paramValType_1 and paramValValue_1 fill slot 0.
					for (int i=0; i<attrMap.getLength(); i++) {
						for(int j=1; j<=valSize; j++) {
							Node node = attrMap.item(i);
							if(node.getNodeName().equalsIgnoreCase("paramValType_"+j)) {
								paramTypes[j-1] = node.getNodeValue();
							} else if(node.getNodeName().equalsIgnoreCase("paramValValue_"+j)) {
								vals[j-1] = EJBUtil.getRuntimeInputValue(paramTypes[j-1], node.getNodeValue());
							}
						}
					}
					thisSelectedMethodParamVal = vals;

					for (int i=0; i<attrMap.getLength(); i++) {
						for(int j=1; j<=envsize; j++) {
							Node node = attrMap.item(i);
							if(node.getNodeName().equalsIgnoreCase("envKey_"+j)) {
								envKeys[j-1] = node.getNodeValue();
							} else if(node.getNodeName().equalsIgnoreCase("envValue_"+j)) {
								envValues[j-1] = node.getNodeValue();
							}
						}
					}
					// The environment table is created only when envsize is positive; otherwise
					// EJBInfo receives null.
					for(int i=0; i<envsize; i++) {
						if(thisEnvironment == null) thisEnvironment = new Hashtable();
						thisEnvironment.put(envKeys[i], envValues[i]);
					}

					EJBInfo ejbInfo = new EJBInfo(thisJNDIName,
												 thisHomeName,
												 thisRemoteName,
												 thisSelectedMethodName,
												 thisSelectedMethodParamVal,
												 thisEnvironment);
					sourceList[k] = ejbInfo;
				}
				
			}

		} else if( datasources.size() == 1 ) { // only one data source

			// reading information from the first data source node
			Node source = (Node)(datasources.elementAt(0));
			NamedNodeMap map = source.getAttributes();
			// An attribute map without Type throws; a Type value not in the list below leaves
			// sourceData at its previous value.
			for( int i=0; i <= map.getLength(); i++ ) {
					if( i == map.getLength() )
						throw new Exception("Missing 'Type' attribute.");
					Node node = map.item(i);
					if( node.getNodeName().equalsIgnoreCase("Type") ) {
						// Codes: database 1, file 2, xml 4, xmlfilequery 7, class 6, ejb 5, soap
						// 12, salesforce 11, excel 13, olap 10 and none 0.
						if( node.getNodeValue().equalsIgnoreCase("database") ) {
							sourceData = 1;
							break;
						}
						else if( node.getNodeValue().equalsIgnoreCase("file") ) {
							sourceData = 2;
							break;
						}
						else if( node.getNodeValue().equalsIgnoreCase("xml") ) {
							sourceData = 4;
							break;
						}
						else if( node.getNodeValue().equalsIgnoreCase("xmlfilequery") ) {
							sourceData = 7;
							break;
						}
						else if( node.getNodeValue().equalsIgnoreCase("class") ) {
							sourceData = 6;
							break;
						}
						else if( node.getNodeValue().equalsIgnoreCase("ejb") ) {
							sourceData = 5;
							break;
						}
						else if( node.getNodeValue().equalsIgnoreCase("soap") ) {
							sourceData = 12;
							break;
						}
						else if( node.getNodeValue().equalsIgnoreCase("salesforce") ) {
							sourceData = 11;
							break;
						}
						else if( node.getNodeValue().equalsIgnoreCase("excel") ) {
							sourceData = 13;
							break;
						}
						else if( node.getNodeValue().equalsIgnoreCase("olap") ) {
							sourceData = 10;
							break;
						}
						else if( node.getNodeValue().equalsIgnoreCase("none") ) {
							sourceData = 0;
							break;
						}
					}
			}
			if( sourceData == 1) {
					// Access database information
					NodeList nodeList = source.getChildNodes();
					// dbInfo is cleared first, so the loop takes the first DATABASE child readXML
					// accepts, and an exception follows when none does.
					dbInfo = null;
					for( int i = 0 ; i < nodeList.getLength() ; i++ ) {
						Node node = nodeList.item(i);
						if( dbInfo == null ) {
							if( node.getNodeName().equalsIgnoreCase("DATABASE") ) {
								dbInfo = DBInfoBasic.readXML(node, version);
								if( dbInfo != null ) {
									break;
								}
							}
						}
					}
					if( dbInfo == null ) {
							throw new Exception("Missing or invalid 'DATABASE' element.");
					} else if(modDataSourceArr != null) {
						dbInfo.setQuery(modDataSourceArr[0]);
					}
	                
					// A QUERYFILE child ends the scan and names a query template; PARAMETER
					// children before it are collected.
					Vector params = new Vector();
					for( int i = 0 ; i < nodeList.getLength() ; i++ ) {
							Node node = nodeList.item(i);
							if( node.getNodeName().equalsIgnoreCase("QUERYFILE") ) {
								queryFilename = getData( node );
								break;
							} else if (node.getNodeName().equalsIgnoreCase("PARAMETER")) {
								QueryInParam p = QueryInParam.readXML(node, 0);
								if( p != null ) {
									params.addElement(p);
								}
							}
					}
					// queryFilename is an inherited field, so a name left by an earlier parse also
					// counts. Without one, collected parameters wrap dbInfo in a QueryFileInfo
					// with an empty name; with a non-empty name, the template is read and becomes
					// dbInfo.
					if( queryFilename == null && params.size() > 0 ) {
							queryFileInfo = null;
							QueryInParam[] pArray = new QueryInParam[params.size()];
							for( int i = 0 ; i < pArray.length ; i++ ) {
									pArray[i] = (QueryInParam)params.elementAt(i);
							}
							dbInfo = new QueryFileInfo( "", 0, dbInfo, new QueryInParamSet(pArray) );
					} else if( queryFilename != null && !queryFilename.equals("") ) {
							// Parse query template to get basic information
							queryFileInfo = QueryFileInfo.readFile( queryFilename );
							dbInfo = queryFileInfo;
					}
					return;
			}
			else if( sourceData == 2	||
						sourceData == 4 ||
						sourceData == 6 ) {
				// The isParameterized attribute, false when absent, makes dbInfo a
				// QueryClassFileInfo for the file.
				sourceFile = getData( source );
				if(modDataSourceArr != null) {
					sourceFile = modDataSourceArr[0];
				}

				boolean isParameterized = false;

				Node attr = map.getNamedItem("isParameterized");
				if ( attr != null  )
					isParameterized = Boolean.valueOf(attr.getNodeValue()).booleanValue();

				if ( isParameterized ) 
					dbInfo = new QueryClassFileInfo( sourceFile );
				return;
			}
			else if( sourceData == 7 ) {
				// Keeps the first XMLFILEQUERYINFO child; an ISPARAMQUERY child after it ends the
				// scan and, when true, sets dbInfo to a QueryXMLFileInfo. The file name and info
				// then go to sourceFile and xmlFileQueryInfo.
				NodeList nodeList = source.getChildNodes();
				XMLFileQueryInfo xmlInfo = null;
				for( int i = 0 ; i < nodeList.getLength() ; i++ ) {
					Node node = nodeList.item(i);
					if( xmlInfo == null ) {
						if( node.getNodeName().equalsIgnoreCase("XMLFILEQUERYINFO") ) {
							xmlInfo = XMLFileQueryInfo.readXML(node, version);
						}
					}
					if( node.getNodeName().equalsIgnoreCase("ISPARAMQUERY") ) {
						boolean isParamQuery = readBoolean( node );
						if( xmlInfo != null ) {
							if( isParamQuery )
								dbInfo = new QueryXMLFileInfo( xmlInfo );
							break;
						}
					}
				}
				sourceFile = xmlInfo.getFileName();
				xmlFileQueryInfo = xmlInfo;
				return;
			} else if( sourceData == 5 ) {
				// Same attribute scheme as the multi-source EJB branch, but results go to the
				// inherited jndiName, homeName, remoteName, selectedMethodName,
				// selectedMethodParamVal and environment fields; environment is created only when
				// still null, so entries add to an existing table.
				NamedNodeMap attrMap = source.getAttributes();

				Object[] vals = null;
				String[] paramTypes = null;
				int valSize = 0;
				int envsize = 0;
				String[] envKeys = null;
				String[] envValues = null;		
				for (int i=0; i<attrMap.getLength(); i++) {
					Node node = attrMap.item(i);
					if (node.getNodeName().equalsIgnoreCase("Type")) {
						if(!node.getNodeValue().equalsIgnoreCase("ejb")) LOGGER.warning("Wrong data source");
					} 
					else if (node.getNodeName().equalsIgnoreCase("jndiName")) {
						jndiName = node.getNodeValue();
					}
					else if (node.getNodeName().equalsIgnoreCase("homeName")) {
						homeName = node.getNodeValue();
					}
					else if (node.getNodeName().equalsIgnoreCase("remoteName")) {
						remoteName = node.getNodeValue();
					}
					else if (node.getNodeName().equalsIgnoreCase("selectedMethodName")) {
						selectedMethodName = node.getNodeValue();
					}
					else if (node.getNodeName().equalsIgnoreCase("paramSize")) {
						valSize = Integer.parseInt(node.getNodeValue());
						if(vals == null) {
							vals = new Object[valSize];
						}
						if(paramTypes == null) {
							paramTypes = new String[valSize];
						}
					}
					else if (node.getNodeName().equalsIgnoreCase("envsize")) {
						envsize = Integer.parseInt(node.getNodeValue());
						if(envKeys == null) {
							envKeys = new String[envsize];
						}
						if(envValues == null) {
							envValues = new String[envsize];
						}
					}
				}

				for (int i=0; i<attrMap.getLength(); i++) {
					for(int j=1; j<=valSize; j++) {
						Node node = attrMap.item(i);
						if(node.getNodeName().equalsIgnoreCase("paramValType_"+j)) {
							paramTypes[j-1] = node.getNodeValue();
						} else if(node.getNodeName().equalsIgnoreCase("paramValValue_"+j)) {
							vals[j-1] = EJBUtil.getRuntimeInputValue(paramTypes[j-1], node.getNodeValue());
						}
					}
				}
				selectedMethodParamVal = vals;

				for (int i=0; i<attrMap.getLength(); i++) {
					for(int j=1; j<=envsize; j++) {
						Node node = attrMap.item(i);
						if(node.getNodeName().equalsIgnoreCase("envKey_"+j)) {
							envKeys[j-1] = node.getNodeValue();
						} else if(node.getNodeName().equalsIgnoreCase("envValue_"+j)) {
							envValues[j-1] = node.getNodeValue();
						}
					}
				}
				for(int i=0; i<envsize; i++) {
					if(environment == null) environment = new Hashtable();
					environment.put(envKeys[i], envValues[i]);
				}
				
				return;
			}else if (sourceData == 12) {		
				// SOAP and Salesforce infos are stored in every case and replace dbInfo only when
				// parameterized; the Salesforce branch below works the same way.
				soapInfo = SOAPQueryFileInfo.readSOAPQueryFileInfoXML(source);
				if( soapInfo.isParameterized() ) {
					dbInfo = soapInfo;
				}
				return;
			}else if (sourceData == 11) {
				sfQueryInfo = SalesForceQueryFileInfo.readSalesForceQueryInfoXML(source);
				if( sfQueryInfo.isParameterized() ) {
					dbInfo = sfQueryInfo;
				}
				return;
			}
			else if (sourceData == 13) {
				excelInfo = ExcelFileInfo.readXML(source);
				return;
			}
			else if (sourceData == 10) {
				readOlapSource(map);
				return;
			} else if( sourceData == 0 ) {
				// A source of type none carries its data inline: each COLDATALIST child is read
				// into originalColDataFromMemSource, so the last one wins.
				NodeList nodeList = source.getChildNodes();
				for( int i = 0 ; i < nodeList.getLength() ; i++ ) {
					Node node = nodeList.item(i);
					if( node.getNodeName().equalsIgnoreCase("COLDATALIST") ) {
						this.originalColDataFromMemSource = getColDataList(node, null);
					}
				}
				return;
			} // none

		}
	}

	/** The OLAP connection of a data source, from its attributes. */
	private void readOlapSource(NamedNodeMap map) {
		// Attribute names are compared without case; InputMethod must be an integer, and
		// attributes not present leave their fields unchanged.
		for (int i=0; i<map.getLength(); i++) {
			Node node = map.item(i);
			if( node.getNodeName().equalsIgnoreCase("MondrianConnectionString") ) {
				mondrianConnectionString = node.getNodeValue();
			}
			else if( node.getNodeName().equalsIgnoreCase("MDXQuery") ) {
				MDXQuery = node.getNodeValue();
			}
			else if( node.getNodeName().equalsIgnoreCase("XmlaURI") ) {
				xmlaURI = node.getNodeValue();
			}
			else if( node.getNodeName().equalsIgnoreCase("XmlaDataSource") ) {
				xmlaDataSource = node.getNodeValue();
			}
			else if( node.getNodeName().equalsIgnoreCase("XmlaCatalog") ) {
				xmlaCatalog = node.getNodeValue();
			}
			else if( node.getNodeName().equalsIgnoreCase("InputMethod") ) {
				inputMethod = Integer.parseInt(node.getNodeValue());
			}
		}
	}

	/**
	 * Accepts only a DRILLDOWNTREE element; if its first element child is not a DRILLDOWNNODE,
	 * drillDownNode becomes null.
	 */
	private void loadTree( Node node) throws Exception {
		      
		if(!node.getNodeName().equalsIgnoreCase("DRILLDOWNTREE")) return;

		this.drillDownNode = loadTreeNode(getFirstElement(node), true);
	}

	/**
	 * Builds one node from its Name and Filename attributes, both required, and its MAPPING
	 * children. Nested DRILLDOWNNODE children are added recursively only when loadChildren is
	 * true.
	 */
	private DrillDownNode loadTreeNode( Node node, boolean loadChildren) throws Exception {

			if(!node.getNodeName().equalsIgnoreCase("DRILLDOWNNODE")) return null;

			String nodename = null;
			String filename = null;

			NamedNodeMap map = node.getAttributes();
			for( int i=0; i < map.getLength(); i++ ) {
					if( map.item(i).getNodeName().equalsIgnoreCase("Name") )			
						nodename = map.item(i).getNodeValue();
					else if( map.item(i).getNodeName().equalsIgnoreCase("Filename") )			
						filename = map.item(i).getNodeValue();
			}
			if( nodename == null || filename == null ) {
				throw new Exception("Invalid 'DRILLDOWNNODE' element. Missing 'Name' or 'Filename' attributes.");
			}

			DrillDownNode drilldownnode = new DrillDownNode( nodename );
			drilldownnode.setFileName( filename );

			// load column mappings and add subnodes
			Vector mappingvector = new Vector();
			NodeList nodeList = node.getChildNodes();
			for( int i = 0 ; i < nodeList.getLength() ; i++ ) {
				if( nodeList.item(i).getNodeName().equalsIgnoreCase("MAPPING") ) {
					// MAPPING texts are parsed as integers in document order: MAPPING 2 then
					// MAPPING 0 give {2, 0}; non-numeric text throws NumberFormatException.
					mappingvector.addElement(Integer.valueOf(getData(nodeList.item(i))));
				} else if( nodeList.item(i).getNodeName().equalsIgnoreCase("DRILLDOWNNODE") && loadChildren ) {
					drilldownnode.add( loadTreeNode(nodeList.item(i),true)); 
				}
			}
			int[] mapping = new int[mappingvector.size()];
			for( int i = 0 ; i < mappingvector.size() ; i++ ) {
				mapping[i] = ((Integer)mappingvector.elementAt(i)).intValue();
			}
			drilldownnode.setColumnMapping(mapping);

			return drilldownnode;
	}

	/**
	 * Returns the first element child, skipping text such as whitespace, or null when there is
	 * none.
	 */
	private static Node getFirstElement( Node node ) {
			NodeList nodeList = node.getChildNodes();
			for( int i = 0 ; i < nodeList.getLength() ; i++ ) {
					if( nodeList.item(i).getNodeType() == Node.ELEMENT_NODE )
							return nodeList.item(i);
			}
			return null;
	}

	/**
	 * Replaces childDrillDownNodes with the direct DRILLDOWNNODE children, each loaded without its
	 * own children; parseChart then hangs them under a new ROOT.
	 */
	private void readDrillDownNodes( Node node ) throws Exception {
		if(!node.getNodeName().equalsIgnoreCase("CHILD_DRILLDOWNNODES") ) return;

		childDrillDownNodes = new Vector();
		NodeList nodeList = node.getChildNodes();
    	for( int i = 0 ; i < nodeList.getLength() ; ++i ) {                  
    		if(nodeList.item(i).getNodeName().equalsIgnoreCase("DRILLDOWNNODE")) {
    			childDrillDownNodes.addElement(loadTreeNode( nodeList.item(i), false )); 
    		}
    	}
	}

}
