/*
 * Shows a report either inside an applet or in a standalone frame. The applet path runs in this
 * order: init reads the page parameters, sets up ServerMessage, builds a Report with createReport,
 * wraps it in a ReportCanvas and adds it to the center. start then may open a socket to a
 * parameter server and start a ReloadThread and a ParamThread; stop asks both threads to end and
 * clears the initialized flag. The embedding path is getComponent. Mouse listeners, report main
 * and background color must be set before getComponent, because it copies them into the canvas it
 * creates.
 */
package sellerio.reportdesigner.ReportViewer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.report.ColData;
import sellerio.reportdesigner.report.DBAccess;
import sellerio.reportdesigner.report.DataFileInput;
import sellerio.reportdesigner.report.IOUtil2;
import sellerio.reportdesigner.report.LoadReport;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.util.ColInfo;
import sellerio.reportdesigner.util.IAggregateConstants;
import sellerio.reportdesigner.util.IReport;
import sellerio.reportdesigner.util.IReportMain;

public class Viewer extends CApplet
{
	/**
	 * Set by init or by getComponent, and each call replaces the previous canvas. The menu setters
	 * near the end write straight into whichever canvas is current.
	 */
	ReportCanvas reportCanvas;
	
	/**
	 * start calls init every time. This flag makes those calls return at once until stop clears
	 * it, and after that init runs in full again.
	 */
	boolean initialized=false;
	
	/**
	 * Stays 0 when no RefreshInterval is given, and then start creates no ReloadThread. start
	 * multiplies it by 1000 before handing it to the thread.
	 */
	long reloadTime; //in seconds
	/**
	 * Opened in start only when paramserver is set. It is passed to ParamThread and closed in
	 * destroy.
	 */
	Socket serverSocket = null;
	int serverportno;
	/**
	 * Stays null when the ParameterServer parameter is absent, and then start opens no socket.
	 */
	InetAddress paramserver = null;
	ReloadThread rThread;
	ParamThread pThread;
	private IReportMain reportMain;
	private MouseListener mouseListener = null;
	private MouseMotionListener mouseMotionListener = null;
	/**
	 * Null means the canvas keeps its own default. setCanvasBackgroundColor never stores null
	 * here.
	 */
	private Color canvasBackgroundColor = null;
	
	public Component getComponent(IReport report)
	{
		// Uses type 0, the same type init passes when it builds its canvas.
		return getComponent(report,0);
	}

	public Component getComponent(IReport report,int type)
	{
		// Every call makes a new canvas. The listeners, report main and color are copied in only
		// at this point, so setters called later don't reach this canvas.
		reportCanvas = new ReportCanvas(report.getReportInfo(true),type);
		reportCanvas.setReportMain(reportMain);
		reportCanvas.setMouseListener(mouseListener);
		reportCanvas.setMouseMotionListener(mouseMotionListener);
		// When no color was set, the canvas keeps its own background.
		if(canvasBackgroundColor != null) 
		{
			reportCanvas.setCanvasBackgroundColor(canvasBackgroundColor);
		}
		return reportCanvas.getReportComponent();	
	}
	
	public ReportCanvas getReportCanvas()
	{
		return reportCanvas;
	}
	
	public void init()
	{
		if(initialized)
			return;
		initialized = true;
	
		// getBoolean falls back to true only when the parameter is absent. Any value other than
		// "true" (case ignored) turns useServer off.
		ServerMessage.setCheckMachineName(false);
		ServerMessage.useServer = getBoolean("EspressManagerUsed", true);             
		String c_proto = getParameter("comm_protocol");
		// Any protocol other than http or servlet leaves ServerMessage's protocol as it was.
		if(c_proto != null){
			if(c_proto.equalsIgnoreCase("http"))
				ServerMessage.useHttp();
			else if(c_proto.equalsIgnoreCase("servlet"))
				ServerMessage.useServlet();
		}
		String comm_url = getParameter("comm_url");
		if(comm_url != null){
			// The protocol has already been applied at this point, so a comm_protocol of servlet
			// sends comm_url to the servlet setter.
			if(ServerMessage.isServlet())
				ServerMessage.setConnectServlet(comm_url);
			else
				ServerMessage.setConnectURL(comm_url);
		}
		String servletContext = getParameter("servlet_context");
	    if(servletContext != null)
			ServerMessage.setServletContext(servletContext);
		String address = getParameter("server_address");
		if(address != null) 
		{
			// A bad address or port is only printed. init carries on with whatever ServerMessage
			// already held.
			try
			{
				ServerMessage.setAddress(address);
			}
			catch(Exception ex)
			{
				System.out.println(ex.toString());
			}	
		}
		String portno = getParameter("server_port_number");
    	if(portno != null) 
	    {
			try
			{
				// For example, "abc" throws NumberFormatException, which is printed and skipped.
				int portnumber = Integer.parseInt(portno);
				ServerMessage.setPortNumber(portnumber);				
			}
			catch(Exception ex)
			{
				System.out.println(ex.toString());
			}
		}
		String hosts = getParameter("server_hosts");
	    if(hosts != null)		    	
			ServerMessage.setHosts(QbUtil.readMultiValues(hosts));
		
		String filename = getParameter("file");
        String enc = getParameter("enc");
        // The language file is loaded only when both file and enc are given.
        if(filename != null && enc != null)
        {
            try
            {
                LanguageEncoder.loadFromServer(filename, enc);
            }
            catch(Exception e)
            {
                System.out.println(e); 
            }
        }
        ServerMessage.setApplet(this);
        
		setBorderLayout();
		// Any failure from here on, including bad parameter values, puts the stack trace in a
		// label where the report would have gone.
		try
		{
            // Both checks run before createReport, so a bad value stops init before any report is
            // loaded.
            getParamServer();
            getReloadInterval();
       
			reportCanvas = new ReportCanvas(createReport(),0);
			setParameters(reportCanvas);
			add("Center", reportCanvas.getReportComponent());
			reportCanvas.setReportToolBarVisible(true);
		}
		catch(Exception ex)
		{
			add("Center",new CLabel(IOUtil.getStackTrace(ex)));
			ex.printStackTrace();
		}
	}

	void error(String s)
	{
	    add("Center",new CLabel(s));	    
	    System.out.println(s);
	}

	public void start()
	{
		// This is a no-op unless this is the first start or stop has run since the last one.
		init();
		if(paramserver != null)
		{
			try{
				// If the connect fails, an error label is shown and the method returns, so neither
				// thread starts even when a refresh is configured.
				serverSocket = new Socket(paramserver,serverportno);	    
			}catch(Exception ex) {
				error("Failed to open socket for parameter server ! \n"+IOUtil.getStackTrace(ex));
				return;
			}
		}
		
		// A refresh needs a positive interval and a report whose sourceData isn't 0.
		// getDataSourceInfo sets 0, getDataFileInfo sets 2, and the database and JNDI paths set 1.
		if(reloadTime > 0 && reportCanvas.getReport().sourceData != 0)
		{
			rThread = new ReloadThread(this);
			// For example, RefreshInterval 30 gives 30000.
			rThread.setTime(reloadTime*1000);
			rThread.start();
		}			

		if(serverSocket != null)
		{
			pThread = new ParamThread(serverSocket,reportCanvas);
			pThread.start();
		}
	}

	public void destroy()
	{
		// Only the socket is closed here; the threads are stopped in stop.
		if(serverSocket != null)
        {
			try
			{
				serverSocket.close();
			}catch(Exception e){}
        }
	}

	public void stop()
	{
		// Each thread is asked to end and then dropped, so the next start creates new threads.
		if(rThread != null)
		{
			rThread.pleaseStop();
			rThread = null;
		}
		if(pThread != null)
		{
			pThread.pleaseStop();
			pThread = null;
		}	
		initialized=false;
	}
	
	void getParamServer() throws Exception
	{	
		// Expected form is "host:port". lastIndexOf takes the port after the final colon. For
		// example, ":9000" gives port 9000 on the codebase host, and "srv:x" throws
		// NumberFormatException.
		String serverPortnoStr = getParameter("ParameterServer");
		if(serverPortnoStr == null)
			return;
		
		int idx = serverPortnoStr.lastIndexOf(':');
		if(idx < 0)
			throw new IllegalArgumentException("No port no specify for the server !");
		
		serverportno = Integer.parseInt(serverPortnoStr.substring(idx+1));

		if(serverportno <= 0)
			throw new IllegalArgumentException("Invalid value for ServerPortno. It must be an interger > 0.");

		String s = serverPortnoStr.substring(0,idx).trim();

		// An empty host part falls back to the host the applet was loaded from.
		if(s.equals(""))
			paramserver = InetAddress.getByName(getCodeBase().getHost());
		else
			paramserver = InetAddress.getByName(s);
	}

	void getReloadInterval() throws Exception
	{
		String reloadstr = getParameter("RefreshInterval");
		if(reloadstr == null)
			return;

		// The parse result is assigned here. "0" or "-5" is rejected, and non-numeric text throws
		// NumberFormatException.
		if((reloadTime = Long.parseLong(reloadstr)) <= 0)
			throw new  IllegalArgumentException("Invalid value for RefreshInterval. It must be an integer > 0.");
	}

	public static void main(String argv[])
	{
		if(argv.length <= 0)
		{
			System.out.println("Please specify report file name!");
			return;
		}
		
		// argv has at least one element here, so this always sets useServer to false.
		ServerMessage.useServer = (argv.length < 1);
		ServerMessage.setApplet(null);

		Viewer viewer=null;		
		CFrame frame = new CFrame("Viewer : "+argv[0]);
		// Closing the window ends the JVM.
		WindowAdapter winAdapter = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		};
		frame.addWindowListener(winAdapter);
		ServerMessage.setFrame(frame);
		frame.setBorderLayout();
		try
		{
			viewer = new Viewer();
			LoadReport loadReport = new LoadReport();
			// For a .pak file (case ignored), the archive is registered as the top name and
			// in-memory sub-files are enabled before loading.
			if(argv[0].toLowerCase().endsWith(".pak"))
			{
				loadReport.getSubFilesTable().setTopName(argv[0]);
				loadReport.getSubFilesTable().setFileInMemEnabled(true);
			}
			// getComponent sets viewer.reportCanvas, which the next line relies on.
			frame.add("Center",viewer.getComponent(loadReport.loadReportFromFile(argv[0])));
			viewer.reportCanvas.setReportToolBarVisible(true);
		}
		catch(Exception ex)
		{
			frame.add("Center",new CLabel(IOUtil.getStackTrace(ex)));	
			System.out.println("Cannot Open Report File!");		
			ex.printStackTrace();
		}
		setPosition(frame);
		frame.setVisible(true);
	}

	static void setPosition(CFrame frame)
	{
		// pack runs first, then the frame is forced to 500x500 and centered. On a 1920x1080 screen
		// this gives x=710 and y=290.
		frame.pack();
		Dimension screenSize = frame.getToolkit().getScreenSize();
		int x = (screenSize.width - 500) / 2;
		int y = (screenSize.height - 500) / 2;
		frame.setBounds(x,y,500,500);
		frame.setSize(500,500);
	}

	Report createReport() throws Exception
	{
		// Sources are checked in this order: ReportData first, then FileName alone when no source
		// parameter is given, then SourceDB, SourceFile, SourceData and SourceJNDI. The first one
		// present wins.
		String tpl = getParameter("FileName");
		String securityLevel = getParameter("SecurityLevel");
		String reportData = getParameter("ReportData");
		if( reportData != null){
			LoadReport lr = new LoadReport();
			lr.setSecurityLevel(securityLevel);
			// ReportData is a whitespace-separated list of decimal byte values, read as a
			// serialized report.
			return lr.loadReport(new DataInputStream(new ByteArrayInputStream(convertStringToByteArray(reportData))),null);
		}
		String sourceDB = getParameter("SourceDB");
		String sourceFile = getParameter("SourceFile");
		String sourceData = getParameter("SourceData");
		String sourceJNDI = getParameter("SourceJNDI");
		// A template with no data source is opened read-only.
		if(sourceDB == null && sourceFile == null && sourceData == null && tpl != null && sourceJNDI == null)
		{
			LoadReport lr = new LoadReport();
			if(tpl.toLowerCase().endsWith(".pak"))
			{
				lr.getSubFilesTable().setTopName(tpl);
				lr.getSubFilesTable().setFileInMemEnabled(true);
			}
			lr.readOnly = true;
			lr.setSecurityLevel(securityLevel);
			return lr.loadReportFromFile(tpl);
		}

		if(sourceDB != null)
			return getDataBaseInfo(sourceDB,tpl);
		if(sourceFile != null)
			return getDataFileInfo(sourceFile,tpl);
		if(sourceData != null)
			return getDataSourceInfo(sourceData,tpl);
		if(sourceJNDI != null)
			return getJNDIInfo(sourceJNDI,tpl);
		
		throw new IllegalArgumentException("Not enough information to create report!");
	}

	private Report getDataSourceInfo(String sourceData,String template) throws Exception
	{
		ColData[] colData = IOUtil2.getColData(sourceData);
		Report report = createReport(colData,template);
		// 0 marks this report as not reloadable in start.
		report.sourceData = 0;
		return report;
	}

	private Report getDataFileInfo(String dataFile,String template) throws Exception
	{
		ColData[] colData = new DataFileInput().readProcessedData(dataFile,false,null,null);
		Report report = createReport(colData,template);
		report.sourceData = 2;
		report.sourceFile = dataFile;
		return report;
	}

	private Report getDataBaseInfo(String info,String template) throws Exception
	{
		// Expected form is "url,driver,user,password,query". The query is everything after the
		// fourth comma, so it may contain commas but the earlier fields can't. For example,
		// "u,d,usr,pw,select a, b from t" gives the query "select a, b from t".
		int idx1 = info.indexOf(',');
		if(idx1 < 0) 
			throw new Exception("url name not find");
		String url = info.substring(0,idx1).trim();

		int idx2 = info.indexOf(',',idx1+1);
		if(idx2 < 0) 
			throw new Exception("driver name not find");
		String driver = info.substring(idx1+1,idx2).trim();

		// idx1 and idx2 leapfrog each other as each comma is found.
		if((idx1 = info.indexOf(',',idx2+1)) < 0)
			throw new Exception("user name not find");
		String userID = info.substring(idx2+1,idx1).trim();

		if((idx2 = info.indexOf(',',idx1+1)) < 0)
			throw new Exception("password not find");
		String password = info.substring(idx1+1,idx2).trim();

		String query = info.substring(idx2+1).trim();

		DBInfoBasic dbInfo = new DBInfoBasic(url,driver,userID,password,query);
		ColData[] colData = DBAccess.retrieveResult(null,dbInfo,true,false,null,null,null,false);
		Report report = createReport(colData,template);
		report.sourceData = 1;
		report.dbInfo = dbInfo;
		return report;
	}
	
	private Report getJNDIInfo(String info,String template) throws Exception
	{
		// Expected form is "jndiName,contextFactory,providerUrl,query", with the rest after the
		// third comma taken as the query.
		int idx1 = info.indexOf(',');
		if(idx1 < 0) 
			throw new Exception("JNDI name not find");
		String jndiName = info.substring(0,idx1).trim();

		int idx2 = info.indexOf(',',idx1+1);
		if(idx2 < 0) 
			throw new Exception("INITIAL_CONTEXT_FACTORY not find");
		String ctxFactory = info.substring(idx1+1,idx2).trim();

		if((idx1 = info.indexOf(',',idx2+1)) < 0)
			throw new Exception("PROVIDER_URL not find");
		String providerUrl = info.substring(idx2+1,idx1).trim();

		String query = info.substring(idx1+1).trim();

		// These are the standard JNDI environment keys for the initial context factory and the
		// provider URL.
		Hashtable env = new Hashtable();
		env.put("java.naming.factory.initial",ctxFactory);
		env.put("java.naming.provider.url",providerUrl);		
		
		DBInfoBasic dbInfo = new DBInfoBasic(jndiName,query,env);
		ColData[] colData = DBAccess.retrieveResult(null,dbInfo,true,false,null,null,null,false);
		Report report = createReport(colData,template);
		report.sourceData = 1;
		report.dbInfo = dbInfo;
		return report;
	}
	
	private Report createReport(ColData[] colData,String tpl) throws Exception
	{
		// The table is first built from the column data using the ReportType and column mapping
		// parameters. A template, if given, is then loaded onto it, and its result replaces
		// report.
		Report report = new Report(colData);
		report.createTable(getReportType(),getMapping());
		if(tpl != null)
		{
			LoadReport loadReport = new LoadReport();
			if(tpl.toLowerCase().endsWith(".pak"))
			{
				loadReport.getSubFilesTable().setTopName(tpl);
				loadReport.getSubFilesTable().setFileInMemEnabled(true);
			}
			report = loadReport.loadTemplateFromFile(tpl,report);
		}
		return report;
	}

	private int getReportType() throws Exception
	{
		String s = getParameter("ReportType");
		if(s == null)
			return 0;

		// Only the first five type names are checked, case ignored, and the matching index is
		// returned. An absent ReportType gives 0.
		for(int i=0; i<5; i++)
			if(s.equalsIgnoreCase(Report.REPORTTYPENAME[i]))
				return i;

		throw new IllegalArgumentException("No such type : "+s);
	}

	private short getAggregation() throws Exception
	{
		String s = getParameter("Aggregation");
		if(s == null)
			return 0;

		// The matching index in AGGR is returned. getMapping applies that one aggregation to every
		// column.
		for(int i=0; i<IAggregateConstants.AGGR.length; i++)
			if(s.equalsIgnoreCase(IAggregateConstants.AGGR[i]))
				return (short)i;

		throw new IllegalArgumentException("No such aggregation : "+s);
	}

	private ColInfo[] getMapping() throws Exception
	{
		// Each value in ColInfo gets one ColInfo entry. It is flagged when the value appears in
		// RowBreak or Master, or equals PrimaryKey, ColumnBreak or ColumnBreakValue. For example,
		// ColInfo "0 2 3" with RowBreak "2" marks colInfo[1] as a row break. Absent single values
		// come back as -1.
		int[] mapping = getIntArray(getParameter("ColInfo"));
		short aggregation = getAggregation();
		int[] rowBreak = getIntArray(getParameter("RowBreak"));
		int colBreak = getInt(getParameter("ColumnBreak"));
		int colBreakValue = getInt(getParameter("ColumnBreakValue"));
		int primaryKey = getInt(getParameter("PrimaryKey"));
		int[] masterField = getIntArray(getParameter("Master"));
		ColInfo[] colInfo = new ColInfo[mapping.length];
		for(int i=0; i<mapping.length; i++)
		{
			colInfo[i] = new ColInfo(mapping[i]);
			if(rowBreak != null)
				for(int element : rowBreak)
					if(mapping[i] == element)
						colInfo[i].setRowBreak(true);
			if(masterField != null)
				for(int element : masterField)
					if(mapping[i] == element)
						colInfo[i].setMaster(true);
			if(mapping[i] == primaryKey)
				colInfo[i].setPrimaryKey(true);
			if(mapping[i] == colBreak)
				colInfo[i].setColumnBreak(true);
			if(mapping[i] == colBreakValue)
				colInfo[i].setColumnBreakValue(true);
			colInfo[i].setAggregation(aggregation);
		}
		return colInfo;
	}

	private void setParameters(ReportCanvas reportCanvas)
	{
		// The canvas's current values are the defaults, so an absent parameter leaves its setting
		// unchanged.
		reportCanvas.isRefreshEnabled = getBoolean("RefreshData",reportCanvas.isRefreshEnabled);
		reportCanvas.setExportEnabled(getBoolean("ExportEnabled",reportCanvas.isExportEnabled()));
	}

	private int getInt(String s) throws Exception
	{
		// -1 marks an absent value, so it matches no mapping entry unless -1 itself is listed.
		if(s == null)
			return -1;
		return Integer.parseInt(s);
	}

	private int[] getIntArray(String s) throws Exception
	{
		if(s == null)
			return null;

		Vector vec = new Vector();
		int i=0;

		// The default StreamTokenizer reads numbers as doubles and the cast truncates them, so
		// "1.7" becomes 1. Any word token throws. Newlines count as whitespace, so the loop ends
		// at EOF.
		StreamTokenizer st = new StreamTokenizer(new StringReader(s));
		int ttype;
		while( (ttype = st.nextToken()) != StreamTokenizer.TT_EOL && 
			ttype != StreamTokenizer.TT_EOF)
		{
			if(ttype == StreamTokenizer.TT_NUMBER)
				vec.addElement((int)st.nval);
			else
				throw new IllegalArgumentException("Format shall be \"n1 n2 n3 n4 ...\" where n1, n2..  . are integers");
		}

		int tmp[] = new int[vec.size()];
		for(int j=0;j<tmp.length;j++)
			tmp[j] = ((Integer)vec.elementAt(j)).intValue();
		return tmp;
	}

	private boolean getBoolean(String s,boolean b)
	{
		s = getParameter(s);
		if(s == null)
			return b;

		// A present value other than "true" gives false, not the default.
		return s.equalsIgnoreCase("true");
	}
	
	private byte[] convertStringToByteArray(String the_string) throws Exception 
	{
		
		// Tokens are split on whitespace and each int is narrowed to a byte. So 200 becomes -56
		// and 255 becomes -1, while non-integers throw NumberFormatException.
		StringTokenizer st = new StringTokenizer(the_string);
		int count = st.countTokens();
		byte[] byte_array = new byte[count];
		int i = 0;
		while( st.hasMoreTokens() )
		{
			byte_array[i] = (byte)Integer.parseInt( st.nextToken() );
			i++;
		}
		return byte_array;
	}
	
	public void setReportMain(IReportMain reportMain) 
	{
		this.reportMain = reportMain;
	}
	
	public void setMouseListener(MouseListener listener)
	{
		mouseListener = listener;
	}
	
	public void setMouseMotionListener(MouseMotionListener listener)
	{
		mouseMotionListener = listener;
	}
	
	/**
	 * The stored color reaches only canvases built later by getComponent, not the current one.
	 */
	public void setCanvasBackgroundColor(Color color)
	{
		// null falls back to white
		if(color != null)
		{
			canvasBackgroundColor = color;
		}
		else
		{
			canvasBackgroundColor = Color.white;
		}
	}
	
	/*  Viewer Menu Properties   */
	public void setMenuVisible(boolean b) { reportCanvas.menuVisible = b; }
	/**
	 * These setters change only the current reportCanvas, so they need init or getComponent to
	 * have run first. A canvas made later by getComponent doesn't get these values from Viewer.
	 */
	public void setSectionMenuVisible(boolean b) { reportCanvas.sectionMenuVisible = b; }
	public void setSectionoMenuItemVisible(String[] menuItem,boolean b)
	{
		reportCanvas.setSectionMenuItemVisible(menuItem,b);
	}
	public void setPageMenuVisible(boolean b) { reportCanvas.pageMenuVisible = b; }
	public void setPageMenuItemVisible(String[] menuItem,boolean b)
	{
		reportCanvas.setPageMenuItemVisible(menuItem,b);
	}
	public void setOutputMenuVisible(boolean b) { reportCanvas.outputMenuVisible = b; }
	public void setOutputMenuItemVisible(String[] menuItem,boolean b)
	{
		reportCanvas.setOutputMenuItemVisible(menuItem,b);
	}
	public void setBackMenuItemVisible(boolean b) { reportCanvas.backMenuItemVisible = b; }
	public void setRefreshMenuItemVisible(boolean b) { reportCanvas.refreshMenuItemVisible = b; }
	public void setGoToMenuItemVisible(boolean b) { reportCanvas.goToMenuItemVisible = b; }
	public void setZoomMenuItemVisible(boolean b) { reportCanvas.zoomMenuItemVisible = b; }
	public void setSortMenuVisible(boolean b){ reportCanvas.sortMenuVisible = b; }
	public void setMultiDrillDownVisible(boolean b){reportCanvas.multiDrillDownVisible = b;}
	public void setToolBarMenuVisible(boolean b) { reportCanvas.toolbarMenuVisible = b; }
    /**
     * Forwards the dynamic export settings unchanged to the current canvas.
     */
    public void setDynamicExport(boolean state,String serverName,int serverPort,String servletDirectory) {
        reportCanvas.setDynamicExport(state,serverName,serverPort,servletDirectory);
      }
    public void setExportServlet(String url){
        reportCanvas.setExportServlet(url);
    }
        
}
