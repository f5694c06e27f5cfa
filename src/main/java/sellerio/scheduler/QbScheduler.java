/*
 * Entry point for embedding the scheduler panel in an applet or frame. Static methods configure
 * the shared ServerMessage connection (protocol, address, port, hosts, servlet URL and context)
 * and the debug mode. Instance methods forward to the Scheduler created by the constructor. Set
 * the protocol before calling setCommUrl, because that method picks servlet or plain URL from the
 * mode in effect at the time.
 */
package sellerio.scheduler;

import java.applet.Applet;
import java.net.UnknownHostException;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;

import sellerio.common.client.ServerMessage;
import sellerio.common.swing.BrowseDialog;
import sellerio.common.util.internal.QbDebug;

public class QbScheduler {
    Scheduler scheduler;
    /**
     * Matching is case-insensitive, and a null or unrecognized protocol leaves the current mode
     * unchanged.
     */
    public static void setCommProtocol(String protocol) {
        if (protocol != null) {
            if (protocol.equalsIgnoreCase("http"))
                ServerMessage.useHttp();
            else if (protocol.equalsIgnoreCase("servlet"))
                ServerMessage.useServlet();
        }
    }
    public static void setCommUrl(String comm_url) {
        if (comm_url != null) {
            // Routes the URL by the current mode, so calling setCommProtocol afterwards does not
            // move an already-set URL.
            if (ServerMessage.isServlet())
                ServerMessage.setConnectServlet(comm_url);
        	else
                ServerMessage.setConnectURL(comm_url);
        }
    }

    public static final void setDebugMode(String mode) {
        QbDebug.setDebugMode(mode);
    }
    public static final void setDebugMode(int mode) {
        QbDebug.setDebugMode(mode);
    }

    public QbScheduler(Applet applet, JFrame frame) {
        // Server use and the applet parent are set first, so they are in place when the Scheduler
        // constructor runs.
        ServerMessage.useServer = true;
        ServerMessage.setParent(applet);
        try {
            // If construction fails, the error is passed on to the caller.
            scheduler = new Scheduler(frame);
        } catch (Exception e) {
            // Any exception is printed and then rethrown wrapped in a RuntimeException, so this
            // constructor declares no checked exceptions.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public JPanel getScheduler() { return scheduler; }

    public void setRootDirectoryForBrowse(String browseRoot) {
        BrowseDialog.setPresetDirectory(browseRoot);
        // Going up from the preset directory is allowed only when ServerMessage reports an admin
        // at the time of this call.
        BrowseDialog.setGoUpEnabled(ServerMessage.isAdmin());
    }

    public void setInsertCommandEnabled(boolean enabled) {
        this.scheduler.isInsertCommandEnabled = enabled;
    }

	public boolean getInsertCommandEnabled()
	{
		return this.scheduler.isInsertCommandEnabled;
	}


    public void setSecurityLevel(String securityLevel) {
        this.scheduler.setSecurityLevel(securityLevel);
    }

    public String getSecurityLevel() {
        return this.scheduler.getSecurityLevel();
    }

    public static void setServerAddress(String address) throws UnknownHostException {
        ServerMessage.setAddress(address);
    }
    public static void setServerPortNumber(int port) {
        ServerMessage.setPortNumber(port);
    }
	public static void setServerHosts(Vector<String> hostnames) {
	    ServerMessage.setHosts(hostnames);
	} 
    /**
     * Unlike setCommUrl, this sets the servlet URL whatever the current mode is.
     */
    public static void setServletRunner(String comm_url) {
        ServerMessage.setConnectServlet(comm_url);
    }
	/**
	 * Passing false switches ServerMessage to socket communication.
	 */
	public static void useServlet(boolean servlet) {
		if (servlet) {
	    	ServerMessage.useServlet();
	    } else {
	    	ServerMessage.useSocket();
	    }
	}
	public static void setServletContext(String context) {
		ServerMessage.setServletContext(context);
    }
	public static String getServletContext() {
		return ServerMessage.getServletContext();
    }
    public void setSysExitOnExit(boolean state) {
        scheduler.setSysExitOnExit(state);
    }
    public boolean sysExitOnExit() {
        return scheduler.sysExitOnExit();
    }
}
