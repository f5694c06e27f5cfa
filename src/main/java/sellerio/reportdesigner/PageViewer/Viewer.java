package sellerio.reportdesigner.PageViewer;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jnlp.ServiceManager;
import javax.jnlp.SingleInstanceListener;
import javax.jnlp.SingleInstanceService;
import javax.jnlp.UnavailableServiceException;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.FontTable;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportViewer.CApplet;
import sellerio.reportdesigner.ReportViewer.CFrame;

public class Viewer  extends CApplet {
    
    private static final Logger LOGGER = 
         Logger.getLogger(Viewer.class.getName());        
        
    boolean initialized = false;
    
    ReportCanvas reportCanvas;
    
    
    
    public Viewer()	{  	}

    public void init() {  
        if(initialized){
            return;
        }   
        //set this first
        initialized = true;
        // JNLP handling runs before the server settings are read, so the launch file is removed
        // even if later parameter parsing fails.
        initJNLP();
        ServerMessage.setCheckMachineName(false);    
        ServerMessage.useServer = getBoolean("EspressManagerUsed",true);  

        String c_proto = getParameter("comm_protocol");
        if (c_proto != null) {
            if (c_proto.equalsIgnoreCase("http")) {
                ServerMessage.useHttp();
            } else if (c_proto.equalsIgnoreCase("servlet")) {
                ServerMessage.useServlet(); 
            }
        }

        // The same comm_url goes to the servlet or the socket URL depending on the protocol chosen
        // just above, so comm_protocol must be processed first.
        String comm_url = getParameter("comm_url");
        if(comm_url!=null) {
            if (ServerMessage.isServlet()) {
                ServerMessage.setConnectServlet(comm_url);
            } else {
                ServerMessage.setConnectURL(comm_url);
            }
        }
        
        String servletContext = getParameter("servlet_context");
        if (servletContext != null) {
            ServerMessage.setServletContext(servletContext);
        }
      
        
        String address = getParameter("server_address");
        if (address != null) {
            try {
				ServerMessage.setAddress(address);
			} catch (Exception ex) {
			      LOGGER.log(Level.WARNING,"Can't set server address", ex);
			}
        }




        // A port value that is not a number is logged and ignored, and the earlier server setting
        // stays in force.
        String portno = getParameter("server_port_number");
        if (portno != null) {
            try {
            int portnumber = Integer.parseInt(portno);
            ServerMessage.setPortNumber(portnumber);
            } catch (Exception ex) {
               LOGGER.log(Level.WARNING,"Can't set port number", ex);
            }
        }


        String hosts = getParameter("server_hosts");
        if (hosts != null) {
            ServerMessage.setHosts(QbUtil.readMultiValues(hosts));
        }

        final String filename = getParameter("file");
        final String enc = getParameter("enc");
        // The language encoding is loaded only when both "file" and "enc" are given; one alone is
        // ignored.
        if (filename != null && enc != null) {
            try {
                LanguageEncoder.loadFromServer(filename, enc);
            } catch (Exception e) {
                LOGGER.log(Level.WARNING,"Can't set encoding",e);
            }
        }       
 
        // The applet must be registered with ServerMessage before the ReportInfo and ReportCanvas
        // are built from it.
        ServerMessage.setApplet(this);
        // This may be null when FileName is absent or parsing failed; the canvas is still built
        // with it.
        ReportInfo reportFile = createReportInfo(); 
        reportCanvas = new ReportCanvas(reportFile);
        setParameters(reportCanvas);
            
        
        setBorderLayout();
        add("Center", reportCanvas.getReportComponent());
        reportCanvas.setReportToolBarVisible(true);
    }

    /******************
     * main class. The input argument is the report file path.
     */
    public static void main(String[] argv) {
        // argv[0] is the report path, argv[1] an optional buffer time string that also turns
        // server use on, and argv[2] an optional security level.
        if (argv.length <= 0) {
            LOGGER.severe("Please specify file name");
            return;
        }     
        
        // A null applet makes the standalone frame, registered below, the parent for server
        // messages.
        ServerMessage.setApplet(null);
        
        CFrame frame = new CFrame("Viewer");
        WindowAdapter windowListener = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Closing the window ends the whole JVM, with exit status 1.
                System.exit(1);
            }
        };
        frame.addWindowListener(windowListener);
        ServerMessage.setFrame(frame);
        LOGGER.finest("Use server: " + (argv.length > 1));
        ServerMessage.useServer = (argv.length > 1 );
        long bufferTime = 24 * 60 * 60 * 1000 ;
        if (argv.length > 1 ) {
            bufferTime = getTime(argv[1]);
        }
        
        String securitylevel = null;
        if (argv.length > 2 ) {
            securitylevel = argv[2];
        }
        frame.setBorderLayout();
        ReportInfo reportFile = new ReportInfo(argv[0], bufferTime , securitylevel);                 
        ReportCanvas reportCanvas = new ReportCanvas(reportFile);
        frame.add("Center", reportCanvas.getReportComponent());
        reportCanvas.setReportToolBarVisible(true);
        frame.pack();
        frame.setSize(500, 500);
        frame.setVisible(true);
    }
    
    /**
     * Use this method to view the Compiled report in applet.
     *
     * @param  applet The parent applet (usually 'this')
     * @param fileName the path of compiled report.
     *
     * @param bufferTimeInSec Number of second if the same report sent from the server.
     */
    public static Component getComponent(Applet applet, String fileName, long bufferTimeInSec ) {
        if (applet != null) ServerMessage.setApplet(applet);
        return getComponent(fileName, bufferTimeInSec, null) ;
    }
    /**
     * Use this method to view the Compiled report in applet.
     *
     * @param  frame The parent frame (usually 'this')
     *
     * @param fileName the path of compiled report.
     *
     * @param bufferTimeInSec Number of second if the same report sent from the server.
     */
    public static Component getComponent(Frame frame, String fileName, long bufferTimeInSec ) {
        if (frame != null) ServerMessage.setFrame(frame);
        return getComponent(fileName, bufferTimeInSec, null) ;
    }  

    /**
     * Use this method to view the Compiled report in applet.
     *
     * @param  applet The parent applet (usually 'this')
     * @param fileName the path of compiled report.
     *
     * @param bufferTimeInSec Number of second if the same report sent from the server.
     *
     * @param securityLevel security level 
     */
    public static Component getComponent(Applet applet, String fileName, long bufferTimeInSec , String securityLevel ) {
        if (applet != null) ServerMessage.setApplet(applet);
        return getComponent(fileName, bufferTimeInSec, securityLevel ) ;
    }
    
    /**
     * Use this method to view the Compiled report in applet.
     *
     * @param  frame The parent frame (usually 'this')
     * @param fileName the path of compiled report.
     *
     * @param bufferTimeInSec Number of second if the same report sent from the server.
     *
     * @param securityLevel security level 
     */
    public static Component getComponent(Frame frame, String fileName, long bufferTimeInSec , String securityLevel ) {
        if (frame != null) ServerMessage.setFrame(frame);
        return getComponent(fileName, bufferTimeInSec, securityLevel ) ;
    }    
    
    /**
     * Negative buffer times are clamped to 0 before the seconds are converted to milliseconds, so
     * 30 becomes 30,000.
     */
    private static Component getComponent(String fileName, long bufferInSec, String securityLevel ) {
        
        if (bufferInSec < 0 ) {
            bufferInSec = 0;
        }        
        long bufferTime = bufferInSec * 1000;
        ReportInfo reportFile = new ReportInfo(fileName, bufferTime, securityLevel );
        return new ReportCanvas(reportFile).getReportComponent();
    }
    
    
    /**
     * Use this method get reportCanvas
     * 
     * @return reportCanvas.
     */
    public ReportCanvas getReportCanvas(){
        return reportCanvas;
    }
    
      /**
     * Use this method to get the reportCanvas object from the Compiled report  in applet.
     *
     * @param  applet The parent applet (usually 'this')
     * @param fileName the path of compiled report.
     *
     * @param bufferTimeInSec Number of second if the same report sent from the server.
     */
    public static ReportCanvas getReportCanvas(Applet applet, String fileName, long bufferTimeInSec ) {
        return getReportCanvas(applet, fileName, bufferTimeInSec, null);
    }
    /**
     * Use this method to get the reportCanvas object from the Compiled report  in applet.
     *
     * @param  frame The parent frame (usually 'this')
     *
     * @param fileName the path of compiled report.
     *
     * @param bufferTimeInSec Number of second if the same report sent from the server.
     */
    public static ReportCanvas getReportCanvas(Frame frame, String fileName, long bufferTimeInSec ) {
        return getReportCanvas(frame, fileName, bufferTimeInSec, null);
    }  
    
    /**
     * Use this method to get the reportCanvas object from the Compiled report in applet.
     *
     * @param  applet The parent applet (usually 'this')
     * @param fileName the path of compiled report.
     *
     * @param bufferTimeInSec Number of second if the same report sent from the server.
     *
     * @param securityLevel security level 
     */
    public static ReportCanvas getReportCanvas(Applet applet, String fileName, long bufferTimeInSec , String securityLevel ) {
        if (applet != null) ServerMessage.setApplet(applet);
        return getReportCanvas(fileName, bufferTimeInSec, securityLevel);
    }
    
    /**
     * Use this method to get the reportCanvas object from the Compiled report in applet.
     *
     * @param  frame The parent frame (usually 'this')
     * @param fileName the path of compiled report.
     *
     * @param bufferTimeInSec Number of second if the same report sent from the server.
     *
     * @param securityLevel security level 
     */
    public static ReportCanvas getReportCanvas(Frame frame, String fileName, long bufferTimeInSec , String securityLevel ) {
        if (frame != null) ServerMessage.setFrame(frame);
        return getReportCanvas(fileName, bufferTimeInSec, securityLevel); 
    }    
    
    /**
     * Same clamping and seconds-to-milliseconds conversion as getComponent, but the canvas itself
     * is returned so callers can change its menus.
     */
    private static ReportCanvas getReportCanvas(String fileName, long bufferInSec, String securityLevel ) {
        if (bufferInSec < 0 ) {
            bufferInSec = 0;
        }        
        long bufferTime = bufferInSec * 1000;
        ReportInfo reportFile = new ReportInfo(fileName, bufferTime, securityLevel );
        return new ReportCanvas(reportFile);
    }
    
    
    private ReportInfo createReportInfo() {
	    try {
    	    String tpl = getParameter("FileName");
    	    long bufferTime = getTime(getParameter("BufferTime"));  
    	    String securityLevel = getParameter("SecurityLevel");
            // The buffer time is parsed before this check, so a missing FileName still goes
            // through getTime first.
            if (tpl == null) return null;
    	    return new ReportInfo(tpl, bufferTime , securityLevel );	
        }
        catch(Exception ex) {
            LOGGER.log(Level.WARNING,
                        "Failed to create ReportInfo",ex);
        }
        return null;
    }
    
    /**
      This is to set the configuration parameters 
    */
    private void setParameters(ReportCanvas reportCanvas) {
	    // Both offsets must be present; a non-numeric value throws out of setParameters, since
	    // that parse is not guarded.
	    String hintX = getParameter("DataHintOffsetX");
        String hintY = getParameter("DataHintOffsetY");
        if(hintX != null && hintY != null)
        {
        	reportCanvas.setDataHintOffset(new Dimension(Integer.parseInt(hintX), Integer.parseInt(hintY)));
        }
        reportCanvas.dataBgColor     = getColor("DataHintBgColor", reportCanvas.dataBgColor); 
        reportCanvas.dataFontColor   = getColor("DataHintFontColor", reportCanvas.dataFontColor); 	
        reportCanvas.dataFont        = getFont("DataHintFont", reportCanvas.dataFont); 
        reportCanvas.printing        = getBoolean("Printing", reportCanvas.printing); 
        reportCanvas.refreshEnabled  = getBoolean("RefreshData", reportCanvas.refreshEnabled);
        reportCanvas.isPopupMenuEnabled = getBoolean("PopupMenu", reportCanvas.isPopupMenuEnabled);
        reportCanvas.isExportEnabled = getBoolean("EnableExport", reportCanvas.isExportEnabled);
        reportCanvas.showDataHint    = getBoolean("ShowDataHint", reportCanvas.showDataHint);	    
        reportCanvas.showLinkHint    = getBoolean("ShowLinkHint", reportCanvas.showLinkHint);	                     
    }
    
    
    /**
     * The value is "name,style,size"; the text between the first and last comma is the style. Any
     * malformed value falls back to the default font.
     */
    private Font getFont(String key, Font defaultFont) {
        try {
            String value = getParameter(key);
            if (value == null) return defaultFont; 
            int idx1 = value.indexOf(',');
            int idx2 = value.lastIndexOf(',');
            return FontTable.newFont(
                     value.substring(0, idx1).trim(), 
                     Integer.parseInt(value.substring(idx1+1, idx2).trim()), 
                     Integer.parseInt(value.substring(idx2+1).trim()));
        } catch (Exception ex) {
            LOGGER.log(Level.FINEST,"Can't get font",ex);
            return defaultFont;
        }
    } 
    
    private boolean getBoolean(String key, boolean defaultValue) {
        String value = getParameter(key);
        if (value == null) return defaultValue; 
		// Any value other than a case-insensitive "true", including empty, counts as false.
		return value.equalsIgnoreCase("true");
    }    
    
    
    private Color getColor(String key, Color defaultColor) {
	    try {
            String value = getParameter(key);
            if (value == null) return defaultColor;
            // The value is hex RGB without a prefix, so "FF0000" gives red.
            return new Color(Integer.parseInt(value, 16));	        
	    } catch (Exception ex) {
	        LOGGER.log(Level.FINEST,"Can't get color",ex);
   	        return defaultColor;
	    }
    }    
    
    
    
    
    
     /*************
      Translates a [d]dhhmm / [h]hmm / m[m] time string to milliseconds.
    */
    private static long getTime(String Time) {
		// A missing value means one day, 86,400,000 ms, the same default that main uses when no
		// buffer argument is given.
		if (Time == null) { return 24 * 60 * 60 * 1000; }
        int len = Time.length();
        int interval;
        try {
        switch(len) {
			case 6:
        	int day = Integer.valueOf(Time.substring(0, 2)).intValue();
			int hour = Integer.valueOf((Time.substring(2, 4))).intValue();
			int minute = Integer.valueOf((Time.substring(4, 6))).intValue();
            interval = day * 60 * 24 + hour * 60 + minute;
            break;

			case 5:
        	day = Integer.valueOf(Time.substring(0, 1)).intValue();
			hour = Integer.valueOf((Time.substring(1, 3))).intValue();
			minute = Integer.valueOf((Time.substring(3, 5))).intValue();
            interval = day * 60 * 24 + hour * 60 + minute;
            break;
			
			case 4:
        	hour = Integer.valueOf((Time.substring(0, 2))).intValue();
			minute = Integer.valueOf((Time.substring(2, 4))).intValue();
            interval = hour * 60 + minute;
            break;

			case 3:
        	hour = Integer.valueOf((Time.substring(0, 1))).intValue();
			minute = Integer.valueOf((Time.substring(1, 3))).intValue();
            interval = hour * 60 + minute;
            break;

		    // One or two digits are read as plain minutes, so "5" gives 300,000 ms.
		    case 1:
			case 2:
	  	  	minute = Integer.valueOf(Time).intValue();
            interval = minute;
            break;

			// Lengths 0 and above 6 are not parsed and fall back to 24 * 60 minutes; a non-numeric
			// field in any accepted length also lands on that default through the catch.
			default:
            interval = 24 * 60;
	  	}
        } catch(Exception ex) {
            LOGGER.log(Level.FINEST,"Invalid time interval, using 24 * 60",ex);
            interval = 24 * 60;
        }
        // The interval is in minutes; multiplying by long literals keeps the millisecond result
        // from overflowing int. Example: "011230" gives 1*1440 + 12*60 + 30 = 2190 minutes, which
        // is 131,400,000 ms.
        return interval * 60L * 1000L;
    }

    public static void setServletRunner (String comm_url) {
        ServerMessage.setConnectServlet(comm_url);
    }  
    public static void useServlet (boolean b) {
        if (b) ServerMessage.useServlet(); else ServerMessage.useSocket();
    }  
    public static void setServletContext (String context) {
        ServerMessage.setServletContext(context);
    }    
    public static String getServletContext () {
        return ServerMessage.getServletContext();
    }  
  
    
    /**
     * The menu setters below need init to have run first; before that reportCanvas is null.
     */
    public void setMenuVisible(boolean visible)
    {
    	reportCanvas.menuVisible = visible;
    }
    
    public void setSectionMenuVisible(boolean visible)
    {
    	reportCanvas.sectionMenuVisible = visible;
    }
    
    public void setSectionMenuItemVisible(String[] menuItem , boolean visible)
    {
    	reportCanvas.setSectionMenuItemVisible(menuItem, visible);
    }
    
    public void setPageMenuVisible(boolean visible)
    {
    	reportCanvas.pageMenuVisible = visible;
    }
    
    public void setPageMenuItemVisible(String[] menuItem , boolean visible)
    {
    	reportCanvas.setPageMenuItemVisible(menuItem ,visible);
    }
    
    public void setOutputMenuVisible(boolean visible)
    {
    	reportCanvas.outputMenuVisible = visible;
    }
    
    public void setOutputMenuItemVisible(String[] menuItem , boolean visible)
    {
    	reportCanvas.setOutputMenuItemVisible(menuItem , visible);
    }
    public void setBackMenuItemVisible(boolean visible)
    {
    	reportCanvas.backMenuItemVisible = visible;
    }
    public void setRefreshMenuItemVisible(boolean visible)
    {
    	reportCanvas.refreshMenuItemVisible = visible;
    }
    public void setGoToMenuItemVisible(boolean visible)
    {
    	reportCanvas.goToMenuItemVisible = visible;
    }
    
    public void setSortMenuVisible(boolean visible)
    {
    	reportCanvas.sortMenuVisible = visible;
    }
    
    public void setMultiDrillDownVisible(boolean visible){
    	reportCanvas.multiDrillDownVisible = visible;
    }
    
    public void setToolBarMenuVisible(boolean visible)
    {
    	reportCanvas.toolbarMenuVisible = visible;
    }
    /* This method is used to set Export Servlet dynamically
     */
    public void setExportServlet(String url){
        reportCanvas.setExportServlet(url);
    }
    
    /* This method is used to set Dynamic Export Mode
     */
    public void setDynamicExport(boolean state,
            String serverName, int serverPort, String servletDirectory){
        reportCanvas.setDynamicExport(state,serverName,serverPort,servletDirectory);
    }

    private static void initJNLP() {
        if (ServerMessage.isJnlp()) {
            deleteJNLPFile();
            registerJNLPSingleton();
        }
    }

    private static void deleteJNLPFile() {
        // This system property holds the path of the JNLP file that started the application; it is
        // absent when the application was started some other way.
        String jnlpPath = System.getProperty("jnlpx.origFilenameArg");
        if (jnlpPath != null) {
            File jnlpFile = new File(jnlpPath);
            if (!jnlpFile.delete()) {
                LOGGER.warning("Failed to delete JNLP file " + jnlpPath);
            }
        }
    }

    private static void registerJNLPSingleton() {
        try {
            SingleInstanceService singleInstanceService = (SingleInstanceService) ServiceManager.lookup("javax.jnlp.SingleInstanceService");
            // Each later launch of the same application triggers deletion of its new JNLP file,
            // too.
            singleInstanceService.addSingleInstanceListener(new SingleInstanceListener() {
                @Override
                public void newActivation(String[] strings) {
                    deleteJNLPFile();
                }
            });
        } catch (UnavailableServiceException e) {
            LOGGER.log(Level.WARNING, "Failed to register SingleInstanceService", e);
        }
    }
}
