/*
 * Standalone launcher that parses command-line switches into ServerMessage settings and then opens
 * a titled window holding an InitPanel. Closing the window asks the panel to log out, and the
 * process exits only when that returns true.
 */
package sellerio.chart.designer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JPanel;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.QbDebug;
import sellerio.common.util.internal.QbUtil;

public class InitFrame extends JFrame{
	private static final Logger LOGGER = Logger.getLogger(InitFrame.class.getName());
	
	InitPanel p;
	
	public InitFrame(String filename, String encoding) {
		this.setTitle("Chart Designer");
		
		p = new InitPanel(this, filename, encoding);
		
		JPanel contentPane = (JPanel) getContentPane();
		contentPane.add("Center", p);
		pack();
		setSize(getPreferredSize());
		setLocationRelativeTo(getParent());
		setVisible(true);
		addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent event){
				if(p.logout()) {
					System.exit(0);
				}
			}
		});
	}
	
	public static void main(String[] args) {
		QbUtil.setWindowsLAF();
		
		String filename = null;
		String enc = null;
		String address = null;
		String port = null;
		String hosts = null;
		String servletURL = null;
		// Each switch is matched by prefix, and the substring offset equals the prefix length, so
		// "-port:8080".substring(6) gives "8080". Unknown arguments are ignored, and a repeated
		// switch overwrites the earlier value.
		for (String arg : args) {
			if (arg.startsWith("-file:")) {
				filename = arg.substring(6);
			}else if(arg.startsWith("-enc:")){
				enc = arg.substring(5);
			}else if(arg.equalsIgnoreCase("-http")){
				ServerMessage.useHttp();
			} else if (arg.startsWith("-servlet:")) {
				ServerMessage.useServlet();
				String tmp = arg.substring(9);
				if (!tmp.equals("")) {
					servletURL = tmp;
				}
			}else if(arg.equalsIgnoreCase("-servlet")){
				ServerMessage.useServlet();
			}else if(arg.startsWith("-address:")){
				address = arg.substring(9);
			}
			else if(arg.startsWith("-port:")){
				port = arg.substring(6);
			}else if(arg.startsWith("-hosts:")){
				hosts = arg.substring(7);
			}
			else if (arg.startsWith("-debug:")){
				QbDebug.setDebugMode(arg.substring(7));
			}
		}

		if (address != null) {
			try {
				ServerMessage.setAddress(address);
			} catch (Exception ex) {
				LOGGER.log(Level.WARNING, "Failed to set server address", ex);
			}
		}
		// A non-numeric port is logged and skipped.
		if (port != null) {
			try {
				int portno = Integer.parseInt(port);
				ServerMessage.setPortNumber(portno);
			} catch (Exception ex) {
				LOGGER.log(Level.WARNING, "Failed to set port nr.", ex);
			}
		}
		
		if (hosts != null) {
			ServerMessage.setHosts(QbUtil.readMultiValues(hosts));
		}
		// The servlet URL is split by ServerMessage into a base string and a context, and both are
		// set together.
		if (servletURL != null) {
			String servletBaseStr = ServerMessage.getServletBaseString(servletURL);
			String servletContext = ServerMessage.getServletContext(servletURL);
			ServerMessage.setConnectServlet(servletBaseStr);
			ServerMessage.setServletContext(servletContext);
		}
		new InitFrame(filename, enc);
	}
}
