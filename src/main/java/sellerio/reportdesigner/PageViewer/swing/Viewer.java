package sellerio.reportdesigner.PageViewer.swing;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.FontTable;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;

/**
 * Applet compatible Viewer.
 *
 */
public class Viewer extends CApplet
{
	private static final Logger LOGGER = Logger.getLogger(Viewer.class.getName());
	boolean initialized = false;
	ReportCanvas reportCanvas;

	/**
	 * Default constructor.
	 */
	public Viewer()
	{
	}

	@Override
	public void init()
	{
		// initialize only once
		if(initialized)
		{
			return;
		}
		initialized = true;

		ServerMessage.setCheckMachineName(false);
		ServerMessage.useServer = getBoolean("EspressManagerUsed", true);

		String protocol = getParameter("comm_protocol");

		if (protocol != null)
		{
			if (protocol.equalsIgnoreCase("http"))
			{
				ServerMessage.useHttp();
			}
			else if (protocol.equalsIgnoreCase("servlet"))
			{
				ServerMessage.useServlet();
			}
		}

		String commUrl = getParameter("comm_url");

		if (commUrl != null)
		{
			// This branch depends on comm_protocol being applied first, since isServlet() reflects
			// the mode chosen above.
			if (ServerMessage.isServlet())
			{ // comm servlet
				ServerMessage.setConnectServlet(commUrl);
			}
			else
			{
				ServerMessage.setConnectURL(commUrl);
			}
		}

		String servletContext = getParameter("servlet_context");

		if (servletContext != null)
		{
			ServerMessage.setServletContext(servletContext);
		}

		String address = getParameter("server_address");

		if(address!=null)
		{
			// A bad address is logged and skipped so the applet still starts with the previous
			// address.
			try
			{
				ServerMessage.setAddress(address);
			}
			catch(Exception ex)
			{
				LOGGER.log(Level.WARNING, "Failed to set server address", ex);
			}
		}

		String portText = getParameter("server_port_number");
		if(portText!=null)
		{
			try
			{
				// A non-numeric port throws NumberFormatException, which is logged; the previous
				// port stays in effect.
				int portNumber = Integer.parseInt(portText);
				ServerMessage.setPortNumber(portNumber);
			}
			catch(Exception ex)
			{
				LOGGER.log(Level.WARNING, "Failed to set port number", ex);
			}
		}

		String hosts = getParameter("server_hosts");
		if(hosts!=null)
		{
			ServerMessage.setHosts(QbUtil.readMultiValues(hosts));
		}

		String filename = getParameter("file");
		String enc = getParameter("enc");
		//enc may not be supplied, so it is okay
		if(filename != null && enc != null)
		{
			try
			{
				LanguageEncoder.loadFromServer(filename, enc);
			}
			catch(Exception e)
			{
				LOGGER.log(Level.WARNING, "Failed to set encoding", e);
			}
		}

		// The applet must be registered before the canvas is built, because ReportCanvas is
		// created from the server settings made above.
		ServerMessage.setApplet(this);

		// Creating the ReportInfo may give null when FileName is missing or its parsing fails;
		// ReportCanvas then receives null.
		ReportInfo reportFile = createReportInfo();
		reportCanvas	= new ReportCanvas(reportFile);

		setParameters(reportCanvas);
		setBorderLayout();
		add("Center", reportCanvas.getReportComponent());
		reportCanvas.setReportToolBarVisible(true);
	}

	/**
	 * Used standalone
	 * @param argv filename [bufferTime(M/MM/HMM/HHMM/DHHMM/DDHHMM)] [securityLevel]; giving a buffer time enables server mode
	 */
	public static void main(String[] argv)
	{
		// argv[0] is the report file and is required.
		if(argv.length<=0)
		{
			LOGGER.severe("Please specify file name");
			return;
		}

		ServerMessage.setApplet(null);
		CFrame frame = new CFrame("Viewer");

		WindowAdapter windowListener = new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				// Closing the window ends the whole JVM with status 1.
				System.exit(1);
			}
		};

		frame.addWindowListener(windowListener);
		ServerMessage.setFrame(frame);

		LOGGER.finest("Use server: "+ (argv.length>1));
		// Any second argument switches to server mode, whether or not it parses as a valid time.
		ServerMessage.useServer = argv.length>1;

		// Default buffer is one day: 24*60*60*1000 = 86,400,000 ms.
		long bufferTime = 24*60*60*1000;
		if(argv.length>1)
		{
			bufferTime = getTime(argv[1]);
		}

		String securitylevel = null;
		if(argv.length>2)
		{
			securitylevel = argv[2];
		}

		frame.setBorderLayout();
		ReportInfo reportFile = new ReportInfo(argv[0], bufferTime, securitylevel);
		ReportCanvas reportCanvas = new ReportCanvas(reportFile);
		frame.add("Center", reportCanvas.getReportComponent());
		reportCanvas.setReportToolBarVisible(true);
		frame.pack();
		frame.setSize(500, 500);
		frame.setVisible(true);
	}

	/**
	 * For programmitical use
	 * @param applet if null will use the one set up earlier
	 * @param fileName file name
	 * @param bufferTimeInSec allowed expiry time in sec
	 * @return viewer component.
	 */
	public static Component getComponent(Applet applet, String fileName, long bufferTimeInSec)
	{
		if(applet!=null)
		{
			ServerMessage.setApplet(applet);
		}
		return getComponent(fileName, bufferTimeInSec, null);
	}
	
	/**
	 * for use from a normal application
	 * @param frame a reference to a frame to be remembered
	 * @param fileName file name
	 * @param bufferTimeInSec allowed expiry time in sec
	 * @return viewer component.
	 */
	public static Component getComponent(Frame frame, String fileName, long bufferTimeInSec)
	{
		if(frame!=null)
		{
			ServerMessage.setFrame(frame);
		}
		return getComponent(fileName, bufferTimeInSec, null);
	}

	/**
	 * For programmitical use
	 * @param applet if null will use the one set up earlier
	 * @param fileName file name
	 * @param bufferTimeInSec allowed expiry time in sec
	 * @param securityLevel securityInfo
	 * @return viewer component.
	 */
	public static Component getComponent(Applet applet, String fileName, long bufferTimeInSec, String securityLevel)
	{
		if(applet!=null)
		{
			ServerMessage.setApplet(applet);
		}
		return getComponent(fileName, bufferTimeInSec, securityLevel);
	}
	
	/**
	 * for use from a normal application
	 * @param frame a reference to a frame to be remembered
	 * @param fileName file name
	 * @param bufferTimeInSec allowed expiry time in sec
	 * @param securityLevel securityInfo
	 * @return viewer component.
	 */
	public static Component getComponent(Frame frame, String fileName, long bufferTimeInSec, String securityLevel)
	{
		if(frame!=null)
		{
			ServerMessage.setFrame(frame);
		}
		return getComponent(fileName, bufferTimeInSec, securityLevel);
	}
	
	/**
	 * A negative buffer is clamped to 0 and seconds become milliseconds, e.g. 90 s gives 90,000
	 * ms.
	 */
	private static Component getComponent(String fileName, long bufferInSec, String securityLevel)
	{
		if(bufferInSec<0)
		{
			bufferInSec=0;
		}
		long bufferTime = bufferInSec * 1000;				
		ReportInfo reportFile = new ReportInfo(fileName, bufferTime, securityLevel);
		return new ReportCanvas(reportFile).getReportComponent();
	}
	
	/**
	 * Returns the ReportCanvas created when the Viewer was initialized via init().
	 * To access the ReportCanvas when the Viewer is used via getComponent(), use the
	 * respective static getReportCanvas() method instead.
	 * @return ReportCanvas that is applet-initialized
	 */
	public ReportCanvas getReportCanvas()
	{
		return reportCanvas;
	}

	/**
	 * For programmitical use
	 * @param applet if null will use the one set up earlier
	 * @param fileName file name
	 * @param bufferTimeInSec allowed expiry time in sec
	 * @return a ReportCanvas instance
	 */
	public static ReportCanvas getReportCanvas(Applet applet, String fileName, long bufferTimeInSec)
	{
		return getReportCanvas(applet, fileName, bufferTimeInSec, null);
	}
	
	/**
	 * for use from a normal application
	 * @param frame a reference to a frame to be remembered
	 * @param fileName file name
	 * @param bufferTimeInSec allowed expiry time in sec
	 * @return a ReportCanvas instance
	 */
	public static ReportCanvas getReportCanvas(Frame frame, String fileName, long bufferTimeInSec)
	{
		return getReportCanvas(frame, fileName, bufferTimeInSec, null);
	}

	/**
	 * For programmitical use
	 * @param applet if null will use the one set up earlier
	 * @param fileName file name
	 * @param bufferTimeInSec allowed expiry time in sec
	 * @param securityLevel securityInfo
	 * @return a ReportCanvas instance
	 */
	public static ReportCanvas getReportCanvas(Applet applet, String fileName, long bufferTimeInSec, String securityLevel)
	{
		if(applet!=null)	ServerMessage.setApplet(applet);
		return getReportCanvas(fileName, bufferTimeInSec, securityLevel);
	}
	
	/**
	 * for use from a normal application
	 * @param frame a reference to a frame to be remembered
	 * @param fileName file name
	 * @param bufferTimeInSec allowed expiry time in sec
	 * @param securityLevel securityInfo
	 * @return a ReportCanvas instance
	 */
	public static ReportCanvas getReportCanvas(Frame frame, String fileName, long bufferTimeInSec, String securityLevel)
	{
		if(frame!=null)	ServerMessage.setFrame(frame);
		return getReportCanvas(fileName, bufferTimeInSec, securityLevel);
	}
	
	/**
	 * Same clamping and conversion as getComponent, but returns the canvas so the caller can
	 * configure it.
	 */
	private static ReportCanvas getReportCanvas(String fileName, long bufferInSec, String securityLevel)
	{
		if(bufferInSec<0)
		{
			bufferInSec=0;
		}
		long bufferTime = bufferInSec * 1000;				
		ReportInfo reportFile = new ReportInfo(fileName, bufferTime, securityLevel);
		return new ReportCanvas(reportFile);
	}
	
	private ReportInfo createReportInfo()
	{
		try
		{
			String fileName = getParameter("FileName");
			// A missing BufferTime parameter gives the one-day default from getTime.
			long bufferTime = getTime(getParameter("BufferTime"));
			String securityLevel = getParameter("SecurityLevel");
			return fileName==null? null: new ReportInfo(fileName, bufferTime, securityLevel);
		}
		catch(Exception ex)
		{
			LOGGER.log(Level.WARNING, "Failed to create ReportInfo", ex);
		}
		return null;
	}

	private void setParameters(ReportCanvas reportCanvas)
	{
		String hintX = getParameter("DataHintOffsetX");
		String hintY = getParameter("DataHintOffsetY");

		if (hintX != null && hintY != null)
		{
			// A non-integer offset throws NumberFormatException here, which is not caught inside
			// init().
			reportCanvas.setDataHintOffset(new Dimension(Integer.parseInt(hintX), Integer.parseInt(hintY)));
		}

		reportCanvas.dataBgColor = getColor("DataHintBgColor", reportCanvas.dataBgColor);
		reportCanvas.dataFontColor = getColor("DataHintFontColor", reportCanvas.dataFontColor);
		reportCanvas.dataFont = getFont("DataHintFont", reportCanvas.dataFont);
		reportCanvas.printing = getBoolean("Printing", reportCanvas.printing);
		reportCanvas.refreshEnabled = getBoolean("RefreshData", reportCanvas.refreshEnabled);
		reportCanvas.isPopupMenuEnabled = getBoolean("PopupMenu", reportCanvas.isPopupMenuEnabled);
		reportCanvas.isExportEnabled = getBoolean("EnableExport", reportCanvas.isExportEnabled);
		reportCanvas.showDataHint = getBoolean("ShowDataHint", reportCanvas.showDataHint);
		reportCanvas.showLinkHint = getBoolean("ShowLinkHint", reportCanvas.showLinkHint);
	}

	/**
	 * The value format is "name,style,size", split at the first and last comma, e.g. "Arial,1,12".
	 * A malformed value falls back to the default.
	 */
	private Font getFont(String name, Font defaultFont)
	{
		try
		{
			String value = getParameter(name);

			if (value == null)
			{
				return defaultFont;
			}

			int firstComma = value.indexOf(',');
			int lastComma = value.lastIndexOf(',');

			return FontTable.newFont(value.substring(0, firstComma).trim(), Integer.parseInt(value.substring(firstComma + 1, lastComma).trim()),Integer.parseInt(value.substring(lastComma + 1).trim()));
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.FINEST, "Cannot get font", ex);
		}

		return defaultFont;
	}

	private boolean getBoolean(String name, boolean defaultValue)
	{
		String value = getParameter(name);

		if (value == null)
		{
			return defaultValue;
		}

		// Any value other than "true", in any case, counts as false, not as the default.
		return value.equalsIgnoreCase("true");
	}

	private Color getColor(String name, Color defaultColor)
	{
		try
		{
			String value = getParameter(name);

			if (value == null)
			{
				return defaultColor;
			}

			// The value is parsed as hex RGB without a prefix, e.g. "FF0000" for red; "#FF0000"
			// fails and gives the default.
			return new Color(Integer.parseInt(value, 16));
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.FINEST, "Cannot get color", ex);
		}

		return defaultColor;
	}

	/**
	 * Returns an interval in millisecond.
	 * @param time M, MM, HMM, HHMM, DHHMM or DDHHMM, or null for one day
	 */
	private static long getTime(String time)
	{
		// Null means one day, so the return is 86,400,000 ms.
		if (time == null)
		{
			return 24 * 60 * 60 * 1000;
		}

		int len = time.length();
		int interval = 24 * 60; // minutes for a day.

		try
		{
			// The length picks the layout, e.g. "130" is 1 h 30 min = 90 min, and "10230" is 1 d
			// 02 h 30 min = 1590 min. Any other length keeps one day.
			switch(len)
			{
			case 1:
			case 2:
				int minute = Integer.valueOf(time);
				interval = minute;
				break;

			case 3:
				int hour = Integer.valueOf(time.substring(0, 1));
				minute = Integer.valueOf(time.substring(1, 3));
				interval = hour * 60 + minute;
				break;

			case 4:
				hour = Integer.valueOf(time.substring(0, 2));
				minute = Integer.valueOf(time.substring(2, 4));
				interval = hour * 60 + minute;
				break;

			case 5:
				int day = Integer.valueOf(time.substring(0, 1));
				hour = Integer.valueOf(time.substring(1, 3));
				minute = Integer.valueOf(time.substring(3, 5));
				interval = day * 60 * 24 + hour * 60 + minute;
				break;

			case 6:
				day = Integer.valueOf(time.substring(0, 2));
				hour = Integer.valueOf(time.substring(2, 4));
				minute = Integer.valueOf(time.substring(4, 6));
				interval = day * 60 * 24 + hour * 60 + minute;
				break;

			default:break;
			}
		}
		catch (Exception ex)
		{
			// A non-numeric part leaves interval at whatever it held before the failure, which is
			// normally the one-day default.
			LOGGER.log(Level.FINEST, "Invalid time interval, using 24 * 60", ex);
		}

		// The 60L makes the product long, so large intervals do not overflow int, e.g. 90 min
		// gives 5,400,000 ms.
		return interval * 60L * 1000;
	}

	/**
	 * Sets servlet runner e.g. http://localhost:80/servlet/sellerio/CommServlet.
	 * Note that useServlet() must be called.
	 * @param	commUrl url
	 * @see #useServlet(boolean)
	 */
	public static void setServletRunner(String commUrl)
	{
		ServerMessage.setConnectServlet(commUrl);
	}

	/**
	 * Sets use servlet mode.
	 * @param	 b true for servlet mode, false for socket mode
	 * @see #setServletRunner(String)
	 */
	public static void useServlet(boolean b)
	{
		if (b)
		{
			ServerMessage.useServlet();
		}
		else
		{
			ServerMessage.useSocket();
		}
	}

	/**
	 * Sets servlet context
	 * @param	context servlet context
	 */
	public static void setServletContext(String context)
	{
		ServerMessage.setServletContext(context);
	}

	/**
	 * Returns servlet context
	 */
	public static String getServletContext()
	{
		return ServerMessage.getServletContext();
	}

	/** 
	 * Sets Menu visible
	 * @param	 b true for visible
	 */
	public void setMenuVisible(boolean b)
	{
		// Every menu setter needs init() to have run first; before that reportCanvas is null.
		reportCanvas.menuVisible = b;
	}

    /** 
	 * Sets Section Menu visible
	 * @param	 b true for visible
	 */	
	public void setSectionMenuVisible(boolean b)
	{
		reportCanvas.sectionMenuVisible = b;
	}
    
    /**
     * Sets Section Menu Sub Item visible
	 * @param	 menuItem path of the section menu item
	 * @param	 b true for visible
	 */		
	public void setSectionMenuItemVisible(String[] menuItem, boolean b)
	{
		reportCanvas.setSectionMenuItemVisible(menuItem, b);
	}
    
    
	/** 
	 * Sets Page Menu visible
	 * @param	 b true for visible
	 */
	public void setPageMenuVisible(boolean b)
	{
		reportCanvas.pageMenuVisible = b;
	}
    
    /**
     * Sets Page Menu Sub Item visible
	 * @param	 menuItem path of the page menu item
	 * @param	 b true for visible
	 */	
	public void setPageMenuItemVisible(String[] menuItem, boolean b)
	{
		reportCanvas.setPageMenuItemVisible(menuItem, b);
	}
    

	/** 
	 * Sets Output Menu visible
	 * @param	 b true for visible
	 */
	public void setOutputMenuVisible(boolean b)
	{
		reportCanvas.outputMenuVisible = b;
	}
    
    /**
     * Sets Output Menu Sub Item visible
	 * @param	 menuItem path of the output menu item
	 * @param	 b true for visible
	 */	    
	public void setOutputMenuItemVisible(String[] menuItem, boolean b)
	{
		reportCanvas.setOutputMenuItemVisible(menuItem, b);
	}	    

	/** Sets Back Menu Item visible
	* @param	b true for visible
	*/
	public void setBackMenuItemVisible(boolean b)
	{
	reportCanvas.backMenuItemVisible = b;
	}
	/** Sets Refresh Menu Item visible
	* @param	b true for visible
	*/
	public void setRefreshMenuItemVisible(boolean b)
	{
	reportCanvas.refreshMenuItemVisible = b;
	}
	/** Sets GoTo Menu Item visible
	* @param	b true for visible
	*/
	public void setGoToMenuItemVisible(boolean b)
	{
	reportCanvas.goToMenuItemVisible = b;
	}
	/** Sets Sort Menu visible
	* @param	b true for visible
	*/
	public void setSortMenuVisible(boolean b)
	{
	reportCanvas.sortMenuVisible = b;
	}
	/** Sets MultiDrillDown Menu Item visible
	* @param	b true for visible
	*/
	public void setMultiDrillDownVisible(boolean b)
	{
	reportCanvas.multiDrillDownVisible = b;
	}

    /**
	 * Sets toolbar Menu Visible
	 * @param	 b false if not want to show toolbar menu
	 */
	public void setToolBarMenuVisible(boolean b)
	{
		reportCanvas.toolbarMenuVisible = b;
	}

    /**
	 * Sets dynamic export servlet URL.
	 * @param url export servlet URL
	 */
	public void setExportServlet(String url)
	{
		reportCanvas.setExportServlet(url);
	}

    /**
	 * Dynamically switches dynamic export on or off and configure the server.
	 * @param state true if "Export To" and "Output To" options are to be dynamic;
	 * false if they are to be static
	 * @param serverName name of web server
	 * @param serverPort port of web server
	 * @param servletDirectory directory on web server where the servlet to process the
	 * exports is located
	 */
	public void setDynamicExport(boolean state, String serverName, int serverPort, String servletDirectory)
	{
		reportCanvas.setDynamicExport(state, serverName, serverPort, servletDirectory);
	}
}
