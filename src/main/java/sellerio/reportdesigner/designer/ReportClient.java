/*
 * Starts the report designer either as a standalone program from main, which reads "-name:value"
 * command-line arguments, or as an applet from init, which reads applet parameters. Both paths
 * write connection settings (protocol, server address, port, hosts, servlet paths, XML encoding,
 * paper size, debug mode) into static ServerMessage state and optionally load a language file
 * before calling startProgram. startProgram checks the license, then shows a LoginDialog and opens
 * ReportMain for an application, or places a LoginPanel in the applet's content pane. The static
 * servletURL links main to startProgram, and isMetricSystem is shared with the rest of the
 * program.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jnlp.ServiceManager;
import javax.jnlp.SingleInstanceListener;
import javax.jnlp.SingleInstanceService;
import javax.jnlp.UnavailableServiceException;
import javax.swing.JApplet;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.LCKey;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbDebug;
import sellerio.common.util.internal.QbUtil;

public class ReportClient extends JApplet {

    private static final Logger LOGGER = Logger.getLogger(ReportClient.class.getName());

    /**
     * Set only by "-metricSystem:" or the "metricSystem" parameter; anything other than "true",
     * ignoring case, leaves it false.
     */
    public static boolean isMetricSystem = false;
    /**
     * Set only by the "-servlet:" argument in main; on the applet path it stays null unless main
     * ran first.
     */
    private static String servletURL;

    public static void main(String[] args) {
        QbUtil.setWindowsLAF();
        
        String filename = null;
        String enc = null;
        String address = null;
        String port = null;
        String hosts = null;
        String templates_dir = null;
        String xmlEncoding = null;
        String paperSize = null;
        
        // Arguments are matched by prefix and the value is whatever follows it, so each substring
        // offset equals the prefix length: "-file:" is six characters, so "-file:lang.txt" gives
        // "lang.txt". Unknown arguments are ignored and a repeated argument overwrites the earlier
        // value.
        for(int argno = 0; argno < args.length; argno++) {
        	String arg = args[argno];
        	if(arg.startsWith("-file:")) {
        		filename = arg.substring(6);
        	} else if(arg.startsWith("-enc:")) {
        		enc = arg.substring(5);
        	} else if(arg.startsWith("-xmlEncoding:")) {
        		xmlEncoding = arg.substring(13);
        		// The substring is never null here, so only a blank value is skipped.
        		if(xmlEncoding != null && !xmlEncoding.trim().equals("")) {
                    ServerMessage.setXMLEncoding(xmlEncoding);
                }
        	} else if(arg.startsWith("-paperSize:")) {	
                paperSize = arg.substring(11);
                ServerMessage.setPaperSize(paperSize);
        	} else if(arg.startsWith("-metricSystem:")) {
        		isMetricSystem = arg.substring(14).trim().equalsIgnoreCase("true");
        	} else if(arg.startsWith("-address:")) {
        		address = arg.substring(9);
        	} else if(arg.startsWith("-port:")) {
        		port = arg.substring(6);
        	} else if(arg.startsWith("-hosts:")) {
        		hosts = arg.substring(7);
        	} else if(arg.startsWith("-templatesDirectory:")) {
        		templates_dir = arg.substring(20);
        	}  else if (arg.startsWith("-debug:")) {
                QbDebug.setDebugMode(arg.substring(7));
            }  else if (arg.equalsIgnoreCase("-http")) {
                ServerMessage.useHttp();
            }  else if (arg.startsWith("-servlet:")) {
            	ServerMessage.useServlet();
            	String tmp = arg.substring(9);
            	// "-servlet:" with nothing after it switches to servlet mode but keeps any servlet
            	// URL already set.
            	if(!tmp.equals(""))
            		servletURL = tmp;
            }  else if (arg.equalsIgnoreCase("-servlet")) {
            	ServerMessage.useServlet();
            }
        }
        
		// Server mode is forced on whatever the arguments say.
		ServerMessage.useServer = true;
		
		if(address != null) {
			try {
				ServerMessage.setAddress(address);
	        } catch(Exception ex) {
                LOGGER.warning("Failed to set server address from the argument");
	        }
		}
		
        if(port != null) {
        	try {
                // A non-numeric port throws NumberFormatException, which is logged below, and the
                // port is left as it was.
                int portno = Integer.parseInt(port);
				ServerMessage.setPortNumber(portno);
	        } catch(Exception ex) {
                LOGGER.warning("Failed to set port number from the argument");
	        }
        }
        
        if(hosts != null) {
        	ServerMessage.setHosts(QbUtil.readMultiValues(hosts));
        }
        
        // The language file is read from the server that the servlet URL, address and port name.
        if(servletURL != null) {
        	ServerMessage.setConnectServlet(ServerMessage.getServletBaseString(servletURL));
        	ServerMessage.setServletContext(ServerMessage.getServletContext(servletURL));
        }
        
        // The language file is loaded only when both name and encoding are given, and only after
        // the connection settings above, so the request goes to the configured server.
        if(filename != null && enc != null) {
        	try {
        		LanguageEncoder.loadFromServer(filename, enc);
        	} catch(Exception e) {
                LOGGER.warning("Failed to load file from server");
        	}
        }
        
        // A null applet selects the application path in startProgram.
        startProgram(null, templates_dir);
    }
    
    public void init() {
        QbUtil.setWindowsLAF();
        ServerMessage.useServer = true;

        //JNLP
        initJNLP();

        //Protocol
        String proto = getParameter("comm_protocol");
        // Values other than "http" or "servlet" leave the protocol unchanged.
        if(proto != null) {
        	if (proto.equalsIgnoreCase("http")) {
        		ServerMessage.useHttp();
	        } else if(proto.equalsIgnoreCase("servlet")) {
	        	ServerMessage.useServlet();
	        }
        }
        
        //Server URL - the connection servlet path or the http server document root
        String comm_url = getParameter("comm_url");
        if(comm_url != null) {
	        // The meaning of comm_url depends on the protocol chosen above, so the protocol must
	        // be read first.
	        if(ServerMessage.isServlet()) {
	        	ServerMessage.setConnectServlet(comm_url);
	        } else {
	        	ServerMessage.setConnectURL(comm_url);
	        }
        }
        
		//Servlet context path
		String servletContext = getParameter("servlet_context"); 
        if(servletContext != null) {
        	ServerMessage.setServletContext(servletContext);
        }
        
        //Language file
        String filename = getParameter("file");
        String enc = getParameter("enc");
        if(filename != null && enc != null) {
        	try {
        		LanguageEncoder.loadFromServer(filename, enc);
        	} catch(Exception e) {
                LOGGER.warning("Failed to load language file");
        	}
        }

       	//Metric System
        String tmp1 = getParameter("metricSystem");
        if(tmp1 != null)
        	isMetricSystem = tmp1.trim().equalsIgnoreCase("true");
        
        //Server address
        String address = getParameter("server_address");
        if(address != null) {
        	try {
				ServerMessage.setAddress(address);
	        } catch(Exception ex) {
                LOGGER.warning("Failed to set server address");
	        }
        }
        
        //Server port number
        String portno = getParameter("server_port_number");
        if(portno != null) {
        	try {
				int portnumber = Integer.parseInt(portno);
				ServerMessage.setPortNumber(portnumber);
        	} catch(Exception ex) {
                LOGGER.warning("Failed to set port number");
        	}
        }
        
        //Server hosts
        String hosts = getParameter("server_hosts");
        if(hosts != null) {
        	ServerMessage.setHosts(QbUtil.readMultiValues(hosts));
        }
        
        //User defined template dir
        String templates_dir = getParameter("templates_directory");
        
        //XML parameters
        String xml_encoding = getParameter("xml_encoding");
        String paper_size = getParameter("paper_size");
        // Blank values are ignored, like null ones.
        if(xml_encoding != null && !xml_encoding.trim().equals("")) {
            ServerMessage.setXMLEncoding(xml_encoding);
        }
        if(paper_size != null && !paper_size.trim().equals("")) {
            ServerMessage.setPaperSize(paper_size);
        }

        //Debug mode
        String debugMode = getParameter("debug");
        if(debugMode != null) {
            QbDebug.setDebugMode(debugMode);
        }

        // Registers the applet before startProgram, which sets it again.
        ServerMessage.setApplet(this);
        startProgram(this, templates_dir);
    }
    
	public static void startProgram(JApplet applet, String templates_dir) {
		try {
            // A dashboard-only license throws here; the catch below shows it to the user and
            // nothing else starts.
            if (LCKey.isDashboardOnly()) {
                throw new Exception("Invalid license key for ReportDesigner: Please contact sales@vendor.example!");
            }
            
            //Servlet URL given on the command line
            if(servletURL != null) {
            	String tmp = servletURL;
            	String servletBaseStr = ServerMessage.getServletBaseString(tmp);
            	String servletContext = ServerMessage.getServletContext(tmp);
            	ServerMessage.setConnectServlet(servletBaseStr);
                ServerMessage.setServletContext(servletContext);
            }

            ServerMessage.setApplet(applet);
            if( applet == null ) { //Application
            	LoginDialog loginDialog = new LoginDialog();
	            loginDialog.setVisible(true);
	            // ReportMain is created only when login succeeds; otherwise the program opens no
	            // window.
	            if(loginDialog.login()) {
	            	ReportMain reportMain = new ReportMain();
	            	if(templates_dir != null)
	            		reportMain.setTemplatesDirectory(templates_dir);
	            	reportMain.setLoginUser(loginDialog.loginUser());
	            	reportMain.setVisible(true);
	            }
            } else { //Applet 
        		// Inside an applet, login happens in an embedded panel instead of a separate
        		// dialog.
        		LoginPanel loginPanel = new LoginPanel(null, templates_dir);
	        	JPanel contentPane = (JPanel)applet.getContentPane();
	        	contentPane.setLayout(new BorderLayout());
	        	contentPane.add("Center", loginPanel);
            }
        } catch (Exception ex) {
            LOGGER.warning("Cannot start program!");
            JOptionPane.showMessageDialog(applet, ex.toString(), LanguageEncoder.getText("Error"),JOptionPane.ERROR_MESSAGE);
        }
    }

    private static void initJNLP() {
        // Both steps run only when ServerMessage reports a JNLP launch.
        if (ServerMessage.isJnlp()) {
            deleteJNLPFile();
            registerJNLPSingleton();
        }
    }

    private static void deleteJNLPFile() {
        String jnlpPath = System.getProperty("jnlpx.origFilenameArg");
        // When the launcher sets this property, its value is taken as a file path; a failed delete
        // is only logged.
        if (jnlpPath != null) {
            File jnlpFile = new File(jnlpPath);
            if(!jnlpFile.delete()) {
                LOGGER.warning("Failed to delete JNLP file " + jnlpPath);
            }
        }
    }

    private static void registerJNLPSingleton() {
        try
        {
            SingleInstanceService singleInstanceService = (javax.jnlp.SingleInstanceService) ServiceManager
                    .lookup("javax.jnlp.SingleInstanceService");
            // With the single-instance service, later launches reach this running instance through
            // newActivation, and each one deletes its JNLP file again.
            singleInstanceService.addSingleInstanceListener(new SingleInstanceListener() {
                public void newActivation(String[] strings) {
                    deleteJNLPFile();
                }
            });
        } catch (UnavailableServiceException e) {
            LOGGER.log(Level.WARNING, "Failed to register SingleInstanceService", e);
        }
    }
}
