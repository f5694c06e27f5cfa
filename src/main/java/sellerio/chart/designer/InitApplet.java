/*
 * Applet entry point that copies applet parameters into the shared ServerMessage connection
 * settings and then shows an InitPanel login screen. init must run before start, since start uses
 * the panel that init creates. destroy sends a logout through that panel and logs any failure at a
 * fine level. Under JNLP the launch file is deleted at startup and again on each later activation.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jnlp.ServiceManager;
import javax.jnlp.SingleInstanceListener;
import javax.jnlp.SingleInstanceService;
import javax.jnlp.UnavailableServiceException;
import javax.swing.JApplet;
import javax.swing.JPanel;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.QbDebug;
import sellerio.common.util.internal.QbUtil;

public class InitApplet extends JApplet {
	private static final Logger LOGGER = Logger.getLogger(InitApplet.class.getName());
	
	InitPanel p;
	
	public void init(){
		initJNLP();
		
		ServerMessage.setApplet(this);
		
		QbUtil.setWindowsLAF();
		
		// Each parameter is optional; a missing one leaves the current ServerMessage setting in
		// place.
		String proto = getParameter("comm_protocol");
		String file = getParameter("file");
		String enc = getParameter("enc");
		
		// The protocol is set before comm_url is read, because comm_url goes to the servlet setter
		// or the URL setter depending on isServlet. Values other than http or servlet are ignored.
		if (proto != null) {
			if (proto.equalsIgnoreCase("http")) {
				ServerMessage.useHttp();
			} else if (proto.equalsIgnoreCase("servlet")) {
				ServerMessage.useServlet();
			}
		}
		
		String comm_url = getParameter("comm_url");
		if (comm_url != null) {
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
				LOGGER.log(Level.WARNING, "Failed to set address", ex);
			}
		}
		
		// A non-numeric port is logged and skipped, keeping the previous port.
		String portno = getParameter("server_port_number");
		if (portno != null) {
			try {
				int portnumber = Integer.parseInt(portno);
				ServerMessage.setPortNumber(portnumber);
			} catch (Exception ex) {
				LOGGER.log(Level.WARNING, "Failed to set port nr.", ex);
			}
		}
		
		String hosts = getParameter("server_hosts");
		if (hosts != null) {
			ServerMessage.setHosts(QbUtil.readMultiValues(hosts));
		}
		
		String debugMode = getParameter("debug");
		if (debugMode != null) {
			QbDebug.setDebugMode(debugMode);
		}
		
		p = new InitPanel(this, file, enc);
		JPanel contentPane = (JPanel) getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add("Center",p);
	}
	
	public void start(){
		p.initFocus();
	}
	
	public void destroy(){
		try {
			p.logoutFromServer();
		} catch (Exception ex) {
			LOGGER.log(Level.FINEST, "Failed to log out from server", ex);
		}
	}
	
	/**
	 * Does nothing unless ServerMessage reports a JNLP launch.
	 */
	private static void initJNLP() {
		if (ServerMessage.isJnlp()) {
			deleteJNLPFile();
			registerJNLPSingleton();
		}
	}
	
	private static void deleteJNLPFile() {
		// Reads the launcher's original file argument from a system property; a failed delete is
		// only logged.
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
			// Each later launch of the same application fires this listener, which deletes the
			// file named by the same system property again.
			singleInstanceService.addSingleInstanceListener(new SingleInstanceListener() {
				public void newActivation(String[] args) {
					deleteJNLPFile();
				}
			});
		} catch (UnavailableServiceException e) {
			LOGGER.log(Level.WARNING, "Failed to register SingleInstanceService", e);
		}
	}
		
}
