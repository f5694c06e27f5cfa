/*
 * Builds and shows a chart in an applet from its parameters, then keeps it refreshed. init
 * configures the shared ServerMessage connection settings, reads chart data from inline text, a
 * data file, a JDBC database or a JNDI DataSource, and builds a Chart through Chart.createChart.
 * When none of these sources is given, it loads the chart from the ChartData bytes or the file or
 * XML named by "filename" instead. It then wraps the chart in a Viewer3DPanel and applies display
 * options to the panel. start opens the optional parameter-server socket and starts the reload and
 * parameter threads, and stop halts them and clears binit so the next start runs init again.
 */
package sellerio.chartviewer.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Label;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import sellerio.chart.CString;
import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.DBAccess;
import sellerio.chart.DataFileInput;
import sellerio.chart.IOUtil2;
import sellerio.chart.LoadChart;
import sellerio.chart.ReadDataFile;
import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.util.internal.IOUtil;
import sellerio.util.internal.QbUtil;
import sellerio.util.internal.TransposeRS;

/**
 * Applet that shows a chart configured by its applet parameters.
 */
public class Viewer extends OurApplet {
   
    /**
     * Chart type index and dimension, filled in by getChartType from the chartType parameter.
     */
    int ctype;
    boolean is2DChart;
    /**
     * Connection fields split out of the sourceDB parameter by getDataBaseInfo.
     */
    String dburl, username, driver;
    String password;
    /**
     * SQL query, set by either getDataBaseInfo or getJNDIInfo.
     */
    String query;
    String JNDIName;
    /**
     * Naming environment holding the initial context factory and provider URL, built by
     * getJNDIInfo.
     */
    Hashtable env;
    /**
     * Data origin: 0 for none or inline sourceData, 1 for database or JNDI, 2 for a data file.
     * start only schedules reloads when this is nonzero.
     */
    int source = 0;

    boolean loading = false;
    ReloadThread rThread = null;
    public Viewer3DPanel v3DPanel = null;
    /**
     * Reload period in seconds; start multiplies it by 1000 for ReloadThread.
     */
    long reloadTime = -1; // in seconds
    /**
     * Guards init against running twice; stop clears it so a restarted applet initialises afresh.
     */
    boolean binit = false;
    String filename = null;

    /**
     * Socket to the parameter server; opened in start, handed to ParamThread, closed in destroy.
     */
    Socket serverSocket = null;
    int serverportno;
    InetAddress paramserver = null;
    ParamThread pThread = null;
    String sourceFile;
    
    public static final int LEFT_SINGLECLICK = 0;
    public static final int RIGHT_SINGLECLICK = 1;
    public static final int LEFT_DOUBLECLICK = 2;
    public static final int RIGHT_DOUBLECLICK = 3;

    @Override
    public void init() {
	
	// start calls init itself when binit is false, so this guard keeps a second call from
	// rebuilding the panel.
	if( binit ) return;
	binit = true;
	ServerMessage.setCheckMachineName(false);

	// ChartServerUsed and EspressManagerUsed both set the same flag, so the later one wins when
	// both are present.
	String ChartServerUsed = getParameter("ChartServerUsed");
	if( ChartServerUsed != null )
	    ServerMessage.useServer = getboolean( ChartServerUsed );
	String EspressManagerUsed = getParameter("EspressManagerUsed");
	if( EspressManagerUsed != null )
	    ServerMessage.useServer = getboolean( EspressManagerUsed );

        // The protocol must be chosen before comm_url is read, because that branch asks
        // ServerMessage.isServlet().
        String c_proto = getParameter("comm_protocol");
        if( c_proto != null ) {
		if ( c_proto.equalsIgnoreCase("http") ) {
			ServerMessage.useHttp();
		} else if ( c_proto.equalsIgnoreCase("servlet") ) {
			ServerMessage.useServlet();
		}
	}

        String comm_url = getParameter("comm_url");
        if( comm_url != null ) {
		if ( ServerMessage.isServlet() ) {
			ServerMessage.setConnectServlet( comm_url );
		} else {
			ServerMessage.setConnectURL( comm_url );
		}
	}

        String servletContext = getParameter("servlet_context");
        if( servletContext != null ) {
		ServerMessage.setServletContext( servletContext );
	}
        
        // Bad server address or port values are printed and ignored rather than aborting init.
        String address = getParameter("server_address");
        if (address != null)
            try {
                ServerMessage.setAddress(address);
            } catch (Exception ex) {
                System.out.println(ex.toString());
            }

        String portno = getParameter("server_port_number");
        if (portno != null) {
            try {
                int portnumber = Integer.parseInt(portno);
                ServerMessage.setPortNumber(portnumber);
            } catch (Exception ex) {
                System.out.println(ex.toString());
            }
        }
        
        String hosts = getParameter("server_hosts");
        if(hosts!= null)
                ServerMessage.setHosts(QbUtil.readMultiValues(hosts));
        
        
        // Language resources are loaded only when both "file" and "enc" are given. This local
        // filename is later replaced by the "filename" parameter and passed to the panel.
        String filename = getParameter("file");
        String enc = getParameter("enc");
        if (filename != null && enc != null) {
            try {
                LanguageEncoder.loadFromServer(filename, enc);
            } catch (Exception e) {
                System.out.println(e);
            }
        }
        
        ServerMessage.setApplet(this);
        
        setBorderLayout();
        
        String url = getParameter("filename");
        String chartData = getParameter("ChartData");
        filename = url;
        String navpanel = getParameter("navpanel");
        String xRuler = getParameter("xAxisRuler");
        String yRuler = getParameter("yAxisRuler");
        String sRuler = getParameter("sAxisRuler");
        // Rulers and transposition default to "f", which getboolean reads as false, unlike
        // navpanel, which defaults to true when absent.
        if (xRuler == null)
            xRuler = "f";
        if (yRuler == null)
            yRuler = "f";
        if (sRuler == null)
            sRuler = "f";
        String sourceData = getParameter("sourceData");
        sourceFile = getParameter("sourceFile");
        String sourceDB = getParameter("sourceDB");
        String sourceJNDI = getParameter("sourceJNDI");
        String dataMap = getParameter("dataMap");
        String chartType = getParameter("chartType");
        String mainTitle = getParameter("mainTitle");
        String xTitle = getParameter("xTitle");
        String yTitle = getParameter("yTitle");
        String zTitle = getParameter("zTitle");
        String reloadstr = getParameter("RefreshInterval");
        String serverPortnoStr = getParameter("ParameterServer");
        String transposeData = getParameter("transposeData");
        if (transposeData == null)
            transposeData = "f";
        String dataHint = getParameter("ShowDataHint");
        
        boolean showpanel = getboolean(navpanel);
        boolean showXRuler = getboolean(xRuler);
        boolean showYRuler = getboolean(yRuler);
        boolean showSRuler = getboolean(sRuler);
        boolean doTranspose = getboolean(transposeData);

        boolean[] transposeCol = getTransposeColumn( getParameter("transposedColumn") );
        // A non-null column set means at least one non-negative index was listed, so transposition
        // is forced on.
        if( transposeCol != null ) doTranspose = true; // must be ture if has specify user define tran col.

	ColData[] colData = null;
        int[] map = null;
	DBInfoBasic dbInfo = null;

        // ParameterServer has the form "host:port", split at the last colon. For ":5000" the host
        // part is empty and the applet's code base host is used with port 5000.
        if (serverPortnoStr != null) {
            int idx = serverPortnoStr.lastIndexOf(':');
            if (idx < 0) {
                error("No port no specify for the server !");
                return;
            }
            try {
                serverportno = Integer.parseInt(serverPortnoStr.substring(idx + 1));
                if (serverportno <= 0)
                    throw new Exception("");
            } catch (Exception ex) {
                error("Invalid value for ServerPortno. It must be an interger > 0.");
                return;
            }
            String s = serverPortnoStr.substring(0, idx).trim();
            try {
                if (s.equals(""))
                    paramserver = InetAddress.getByName(getCodeBase().getHost());
                else
                    paramserver = InetAddress.getByName(s);
            } catch (Exception ex) {
                error("Invalid parameter server name. \n" + IOUtil.getStackTrace(ex));
                return;
            }
        }
        try {
            if (reloadstr != null) {
                reloadTime = Long.parseLong(reloadstr);
                if (reloadTime <= 0)
                    throw new Exception("");
            }
        } catch (Exception ex) {
            error("Invalid value for RefreshInterval. It must be an integer > 0.");
            return;
        }

        // Data sources are tried in a fixed order: sourceData, then sourceFile, then sourceDB,
        // then sourceJNDI. Only the first one present is used, and any failure shows an error and
        // ends init.
        if (sourceData != null) {
            try {
		// Inline data leaves source at 0, so no reload thread is started for it.
		colData = IOUtil2.getColData(sourceData);
                if (doTranspose)
                    colData = ColData.getColData(TransposeRS.doTranspose(
			ColData.getResultSet( colData ),
			transposeCol ));
            } catch (Exception ex) {
                error("Failed to read data from parameter sourceData !\n" + IOUtil.getStackTrace(ex));
                return;
            }
        } else if (sourceFile != null) {
            try {
		
                DataFileInput dataFileInput = new DataFileInput();
                colData = dataFileInput.readProcessedData( sourceFile, 
			doTranspose, transposeCol, null, (String)null );
                source = 2;
            } catch (Exception ex) {
                error("Failed to read data from source data file !\n" + IOUtil.getStackTrace(ex));
                return;
            }
        } else if (sourceDB != null) {
            try {
                getDataBaseInfo(sourceDB);
            } catch (Exception ex) {
                error("Failed to get database connection information !\n" + IOUtil.getStackTrace(ex));
                return;
            }
            try {
		dbInfo = new DBInfoBasic(dburl, driver, username, password, query);
		colData = DBAccess.retrieveResult(null,dbInfo, true, doTranspose, transposeCol, null, null);
                source = 1;
            } catch (Exception ex) {
                ex.printStackTrace();
                error("Failed to retrieve data from database !\n" + IOUtil.getStackTrace(ex));
                return;
            }
        } else if (sourceJNDI != null) {
            try {
                getJNDIInfo(sourceJNDI);
            } catch (Exception ex) {
                error("Failed to get JNDI DataSource information !\n" + IOUtil.getStackTrace(ex));
                return;
            }
            try {
	        dbInfo = new DBInfoBasic(JNDIName, query, env);
                colData = DBAccess.retrieveResult(null,dbInfo, true,doTranspose, transposeCol, null, null);
                source = 1;
            } catch (Exception ex) {
                ex.printStackTrace();
                error("Failed to retrieve data from database !\n" + IOUtil.getStackTrace(ex));
                return;
            }
        }
        // When data came from a parameter, dataMap and chartType are required to build the chart.
        // Without data, both are ignored and the chart comes from a file or ChartData.
        if (colData != null) {
            if (dataMap == null) {
                error("Missing parameter dataMap !");
                return;
            }
            try {
                map = getDataMap(dataMap);
            } catch (Exception ex) {
                error("Incorrect dataMap parameters !\n" + IOUtil.getStackTrace(ex));
                return;
            }
            if (chartType == null) {
                error("Missing parameter chartType !");
                return;
            }
            try {
                getChartType(chartType);
            } catch (Exception ex) {
                error("Invalid chart Type !\n" + IOUtil.getStackTrace(ex));
                return;
            }
        }

        Chart chart = null;
        ReadDataFile readFile = new ReadDataFile();
        try {
            // Without parameter data, the chart comes from the ChartData byte list, an XML file,
            // or a binary chart file; a ".tpl" suffix sets the load call's third argument. The
            // chart's own sourceData then becomes the source.
            if (colData == null) {
		try {
		    if( chartData != null ) // base the given data in "ChartData" parameter.
			chart = new LoadChart().load( this, 
			    new DataInputStream( new ByteArrayInputStream(
				convertStringToByteArray(chartData))), false, null );
		    else if (IOUtil.isXMLFormat(url))
			chart = readFile.createXMLChart(url, this);
		    else
			chart = new LoadChart().load( this, 
			    readFile.getInputStream(url), 
			    url.endsWith(".tpl"), null );
		} catch (Exception ex) {
		    error("Failed to load data from file " + url + ".\n" + IOUtil.getStackTrace(ex));
		    return;
		}
		source = chart.sourceData;
            } else {
                // The meaning of map entries depends on the chart kind. Coordinate charts use
                // map[0] and map[1..4]; hi-low charts use all eight; the rest use map[0..3] and
                // map[4..5], passing -1 for the unused slots.
                chart = Chart.createChart(this, ctype, is2DChart, null, colData);
		if( Chart.isCoordinateType( ctype ) )
		    chart.setDataColumn( map[0], -1, -1, -1, 
			map[1], map[2], map[3], map[4], -1 );
		else if( chart.isHiLow() )
		    chart.setDataColumn(map[0], map[1], -1, map[2], map[3], map[4], map[5], map[6], map[7] );
		else
		    chart.setDataColumn(map[0], map[1], map[2], map[3], -1, -1, -1, map[4], map[5] );			
		
                // A template URL is applied on top of the data chart and may replace the chart
                // object, so source settings are assigned afterwards.
                if (url != null)
                    chart = chart.loadTemplate(url);
		chart.sourceData = source;
		chart.sourceFile = sourceFile;
		chart.dbInfo = dbInfo;
            }

            if (mainTitle != null)
                chart.setTitle(mainTitle);
            if (xTitle != null)
                chart.setAxisTitle(xTitle, 0);
            if (yTitle != null)
                chart.setAxisTitle(yTitle, 1);
            if (zTitle != null)
                chart.setAxisTitle(zTitle, 2);
	    // With no ShowDataHint parameter, the chart keeps the hint state it was loaded with.
	    if( dataHint == null )
		chart.getShowDataState(); // showDataHint initiate when read in.
	    else {
		boolean showDataHint = getboolean( dataHint );
		chart.setShowDataState( showDataHint );
	    }
	    // drawmode is ignored for 2D charts; the names map to 3D draw types flat 1, wireframe 0,
	    // flat border 2, gouraud 3, gouraud border 4, and unknown names change nothing.
	    String drawmode = getParameter("drawmode");
	    if( drawmode != null && !chart.is2DChart ) {
		if( drawmode.equalsIgnoreCase("flat") ) 
		    chart.set3DDrawType( 1 );
		else if( drawmode.equalsIgnoreCase("wireframe") )
		    chart.set3DDrawType( 0 );
		else if( drawmode.equalsIgnoreCase("flat border") )
		    chart.set3DDrawType( 2 );
		else if( drawmode.equalsIgnoreCase("gouraud") )
		    chart.set3DDrawType( 3 );
		else if( drawmode.equalsIgnoreCase("gouraud border") )
		    chart.set3DDrawType( 4 );
	    }

        } catch (Exception ex) {
            error("Failed to create chart.\n " + IOUtil.getStackTrace(ex));
            return;
        } finally {
            try {
                readFile.close();
            } catch (Exception ex) {
            }
        }
 
        v3DPanel = new Viewer3DPanel(chart);
        
        v3DPanel.filename = filename;
        v3DPanel.setNavControl(showpanel);
        AxisRuler ruler = v3DPanel.getRuler();
        ruler.setVisibleXRuler(showXRuler);
        ruler.setVisibleYRuler(showYRuler);
        ruler.setVisibleSRuler(showSRuler);
        v3DPanel.setRuler(ruler);

	v3DPanel.hidepanel = !showpanel;
	ViewPanel vp = v3DPanel.viewPanel;
	// Each getDragVal option is true when its parameter is missing or equals "true" in any case.
	vp.btogglepanel = getDragVal("Toggle3DPanel");
	vp.resizeChart = getDragVal("resizeChart");  
	vp.resizeCanvas = getDragVal("resizeCanvas");  
	vp.dragChart = getDragVal("dragChart");  
	vp.showLink = getDragVal("ShowLinkHint");
	vp.dataBgColor = getColor("DataHintBgColor", vp.dataBgColor);
	vp.dataFontColor = getColor("DataHintFontColor", vp.dataFontColor);
	vp.dataBorderColor = getColor("DataHintBorderColor", vp.dataBorderColor);
	vp.linkBgColor = getColor("LinkHintBgColor", vp.linkBgColor);
	vp.linkFontColor = getColor("LinkHintFontColor", vp.linkFontColor);
	vp.linkBorderColor = getColor("LinkHintBorderColor", vp.linkBorderColor);
	vp.dataFont = getFont("DataHintFont", CString.defaultFontForViewer );
	vp.linkFont = getFont("LinkHintFont", CString.defaultFontForViewer );
	String hintX = getParameter("DataHintOffsetX");
	String hintY = getParameter("DataHintOffsetY");
	// Offsets apply only when both X and Y are given; a non-integer value throws from init.
	if( hintX != null && hintY != null )
	    vp.setHintBoxOffset( new Dimension(Integer.parseInt(hintX), Integer.parseInt(hintY)) );
	hintX = getParameter("LinkHintOffsetX");
	hintY = getParameter("LinkHintOffsetY");
	if( hintX != null && hintY != null )
	    vp.setHyperLinkOffset( new Dimension(Integer.parseInt(hintX), Integer.parseInt(hintY)) );
	vp.printing = getDragVal("Printing");  
	vp.refreshData = getDragVal("RefreshData");  
	chart.setPopupMenuEnabled( getPopupOption( "PopupMenu", chart.isPopupMenuEnabled() ) );
	chart.setTypeMenuEnabled( getPopupOption( "TypeMenu", chart.isTypeMenuEnabled() ) );
	chart.setDimMenuEnabled( getPopupOption( "DimensionMenu", chart.isDimMenuEnabled() ) );
	String drillTplPath = getParameter("DrillDownTemplatePath");
	if( drillTplPath!= null )
	    chart.drillTemplatePath = drillTplPath;
	// Navigation control options exist only for 3D charts.
	if( !chart.is2DChart ) {
	    v3DPanel.getControlPanel().setBackground(getColor("NavColor", Color.lightGray));
	    v3DPanel.getControlPanel().setGouraudButton(getDragVal("GouraudButton"));
	    v3DPanel.getControlPanel().setAnimateButton(getDragVal("AnimateButton"));
	    v3DPanel.getControlPanel().setSpeedControl(getDragVal("SpeedControl"));
	    v3DPanel.getControlPanel().setToolTipEnabled(getDragVal("ShowToolTip"));
	    if( chart.isAutoRotate() )
		v3DPanel.getControlPanel().setAnimationButtonOn( true );
	}

        add("Center", v3DPanel);
        // Without a valid RefreshInterval, the template's refresh interval is used, converted from
        // milliseconds to seconds, unless the chart disables scheduling.
        if( reloadTime <= 0 && !chart.disableSchedule )
	    reloadTime = chart.refreshInterval / 1000; // default to tpl.
    }


    /**
     * Turns whitespace-separated decimal numbers into bytes, keeping the low 8 bits of each: "72
     * 200" gives 72 and -56. A non-number throws NumberFormatException.
     */
    private byte[] convertStringToByteArray( String the_string ) 
	throws Exception {
	
	StringTokenizer st = new StringTokenizer( the_string );

	int count = st.countTokens();
	byte byte_array[] = new byte[count];

	int i = 0;
	while( st.hasMoreTokens() ) {
	    byte_array[i] = (byte) Integer.parseInt( st.nextToken() );
	    i++;
	}

	return byte_array;
    }

    /**
     * Parses "name,style,size" into a Font, for example "Dialog,1,12" gives a bold 12-point Dialog
     * font. The style is the text between the first and last comma. A missing parameter or a bad
     * format returns f.
     */
    private final Font getFont(String s, Font f) {
	try {
	    s = getParameter(s);
	    int idx1 = s.indexOf(',');
	    int idx2 = s.lastIndexOf(',');
	    return new Font(s.substring(0,idx1).trim(), 
			    Integer.parseInt(s.substring(idx1+1,idx2).trim()),
			    Integer.parseInt(s.substring(idx2+1).trim()) );
	} catch( Exception ex ) {
	    return f;
	}
    }

    /**
     * Reads the parameter as a hexadecimal RGB value, so "FF0000" gives red. A missing or non-hex
     * value returns c.
     */
    private final Color getColor(String s, Color c) {
        try {
            return new Color(Integer.parseInt(getParameter(s), 16));
        } catch (Exception ex) {
            return c;
        }
    }

    /**
     * Unlike getboolean, a missing parameter keeps the chart's current setting b instead of
     * meaning true.
     */
    private boolean getPopupOption(String s, boolean b) {
	s = getParameter(s);
	if( s == null ) return b;
	return s.equalsIgnoreCase("true");
    }

    final boolean getDragVal(String s) {
        return getboolean(getParameter(s));
    }

    /**
     * A missing value counts as true, and any value other than "true" (case ignored) counts as
     * false.
     */
    final static boolean getboolean(String s) {
        return s == null || s.equalsIgnoreCase("true");
    }

    /**
     * Turns a list of column indexes into flags sized by the largest index. "0 2" gives {true,
     * false, true}. Returns null for empty input, a non-number, or only negative indexes. A
     * negative index mixed with positive ones throws inside the try, which also yields null.
     */
    private boolean[] getTransposeColumn(String s) {
        try {
            if( s == null || s.equals("") ) return null;
            Vector vec = new Vector();
            int i = 0;
            int  max = -1;
            int ttype;
            StreamTokenizer st = new StreamTokenizer(new StringReader(s));
            // StreamTokenizer does not report line ends by default, so the loop runs until TT_EOF.
            while ((ttype = st.nextToken()) != StreamTokenizer.TT_EOL 
                    && ttype != StreamTokenizer.TT_EOF) {
                if (ttype != StreamTokenizer.TT_NUMBER)
                    throw new IllegalArgumentException(
                            "Format shall be \"n1 n2 n3 n4 ...\" where n1, n2..  . are integers");
		if( st.nval > max ) max = (int) st.nval;
		vec.addElement( (int) st.nval );
            }
	    if( max < 0 ) return null;
	    boolean[] tmp = new boolean[ max+1 ];
	    for( int j = 0; j < vec.size(); j++ )
		tmp[ ((Integer) vec.elementAt(j)).intValue() ] = true;
	    return tmp;

        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Messages go both to the applet's center area and to standard output. Callers return right
     * after, so init stops without building a panel.
     */
    void error(String s) {
        add("Center", new Label(s));
	System.out.println(s);
    }

    @Override
    public void start() {
        // Runs init here when stop has cleared binit.
        if (!binit) init();

        if (paramserver != null) {
            try {
                serverSocket = new Socket(paramserver, serverportno);
            } catch (Exception ex) {
                error("Failed to open socket for parameter server ! \n" + IOUtil.getStackTrace(ex));
                return;
            }
        }
	// The reload thread needs both a positive period and a data origin; its time is given in
	// milliseconds.
	if( reloadTime > 0 && source != 0 ) { 
			// no point run thread if no data source.
            rThread = new ReloadThread(this);
            rThread.setTime(reloadTime * 1000);
            rThread.start();
        }
        // ParamThread reads from the already opened socket and applies changes to v3DPanel.
        if (serverSocket != null) {
        	pThread = new ParamThread(serverSocket, v3DPanel);
        	pThread.start();
        }
	
    }

    @Override
    public void destroy() {
        if (serverSocket != null)
            try {
                serverSocket.close();
            } catch (Exception ex) {
            }
    }

    @Override
    public void stop() {
		
		// Stops the threads, releases the panel's chart reference and image buffers, and clears
		// binit. A later start then rebuilds everything through init.
		if( rThread != null )
			rThread.pleaseStop();
		if( v3DPanel != null ) {
			v3DPanel.stopAnimation();
		ViewPanel vpanel = v3DPanel.viewPanel;
			vpanel.chart = null;
			vpanel.flushImage();
			vpanel.flushImage2();
		}
		if (pThread != null) {
	    	pThread.pleaseStop();
	    	pThread = null;
		}
		binit = false;
    }


    /**
     * Reads up to eight integer column indexes; missing ones stay -1 and extra ones are ignored.
     * For example, "0 1 2" gives {0, 1, 2, -1, -1, -1, -1, -1}. A non-number throws
     * IllegalArgumentException.
     */
    int[] getDataMap(String s) throws Exception {
        int i;
        int[] val = new int[8];
        for (i = 0; i < 8; i++)
            val[i] = -1;
        i = 0;
        int ttype;
        StreamTokenizer st = new StreamTokenizer(new StringReader(s));
        while ((ttype = st.nextToken()) != StreamTokenizer.TT_EOL) {
            if (ttype == StreamTokenizer.TT_EOF)
                return val;
            if (ttype != StreamTokenizer.TT_NUMBER)
                throw new IllegalArgumentException(
                        "Format shall be \"n1 n2 n3 n4 ...\" where n1, n2... are integers");
            if (i < 8)
                val[i++] = (int) st.nval;
        }
        return val;
    }


    /**
     * Expects two characters "2D" or "3D", one separator character, then a type name, with at
     * least six characters after trimming. The name is matched case-insensitively against the
     * first 21 Chart.stypeName entries, and its index becomes ctype.
     */
    void getChartType(String s) throws Exception {
        s = s.trim();
        if (s.length() < 6)
            throw new IllegalArgumentException("No such type " + s);
        String dim = s.substring(0, 2);
        if (dim.equalsIgnoreCase("2d"))
            is2DChart = true;
        else if (dim.equalsIgnoreCase("3d"))
            is2DChart = false;
        else
            throw new IllegalArgumentException("Chart type must start with '2D'or '3D'");
        String s2 = s.substring(3);
        s2.trim();
        for (int i = 0; i < 21; i++) {
            if (s2.equalsIgnoreCase(Chart.stypeName[i])) {
                ctype = i;
                return;
            }
        }
        throw new IllegalArgumentException("No such type " + s2);
    }


    /**
     * Expects "url,driver,user,password,query" and trims each part. The query is everything after
     * the fourth comma, so it may contain commas. A missing comma throws IllegalArgumentException
     * naming the first absent field.
     */
    void getDataBaseInfo(String s) throws IllegalArgumentException {
        int idx2, idx1 = s.indexOf(',');
        if (idx1 < 0)
            throw new IllegalArgumentException("url name not find");
        dburl = s.substring(0, idx1).trim();
        idx2 = s.indexOf(',', idx1 + 1);
        if (idx2 < 0)
            throw new IllegalArgumentException("driver name not find");
        driver = s.substring(idx1 + 1, idx2).trim();
        idx1 = s.indexOf(',', idx2 + 1);
        if (idx1 < 0)
            throw new IllegalArgumentException("user name not find");
        username = s.substring(idx2 + 1, idx1).trim();
        idx2 = s.indexOf(',', idx1 + 1);
        if (idx2 < 0)
            throw new IllegalArgumentException("password not find");
        password = s.substring(idx1 + 1, idx2).trim();
        query = s.substring(idx2 + 1).trim();
    }


    /**
     * Expects "jndiName,contextFactory,providerUrl,query", with the query taking the rest of the
     * string. The factory and URL are stored in env under the standard JNDI property keys.
     */
    void getJNDIInfo(String s) throws IllegalArgumentException {
        int idx2, idx1 = s.indexOf(',');
        if (idx1 < 0)
            throw new IllegalArgumentException("JNDI name not find");
        JNDIName = s.substring(0, idx1).trim();
        idx2 = s.indexOf(',', idx1 + 1);
        if (idx2 < 0)
            throw new IllegalArgumentException("INITIAL_CONTEXT_FACTORY not find");
        String ctxFactory = s.substring(idx1 + 1, idx2).trim();
        idx1 = s.indexOf(',', idx2 + 1);
        if (idx1 < 0)
            throw new IllegalArgumentException("PROVIDER_URL not find");
        String ctxUrl = s.substring(idx2 + 1, idx1).trim();
        query = s.substring(idx1 + 1).trim();

	env = new Hashtable();
	env.put( "java.naming.factory.initial", ctxFactory );
	env.put( "java.naming.provider.url",    ctxUrl );
    }

    /**
     * Starts a new parameter thread on the open socket only when none is running.
     */
    void startThread() {
        if (pThread == null && serverSocket != null) {
            pThread = new ParamThread(serverSocket, v3DPanel);
            pThread.start();
        }
    }
}
