package sellerio.common.server;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The server's monitor: a window that shows the server's log, its running
 * threads, its I/O requests and its queries, refreshed every second while it is open.
 */
public class ServerMonitor extends Thread {

	ServerMonitorUI smui;

	int totalQuery = 0;

	int bufferQuery = 0;

	public ServerMonitor(Server server) {
		super("ServerMonitor");
		// As a daemon, the monitor does not keep the JVM running after the server stops.
		setDaemon(true);
		// The window is built and shown here, on the thread that constructs the monitor.
		smui = new ServerMonitorUI();
	}

	public void run() {
		// The loop ends once the window has been disposed.
		while (smui.isDisplayable()) {
			final String text = "Threads: " + smui.vThread + "    I/O requests: " + smui.vIO_request
				+ "    Queries: " + totalQuery + " (" + bufferQuery + " from the buffer)";
			// The text is built on this thread, but the label is set on the Swing event thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					smui.status.setText(text);
				}
			});
			try {
				sleep(1000);
			} catch (InterruptedException ex) {
				// An interrupt ends the monitor loop.
				return;
			}
		}
	}
}

class ServerMonitorUI extends JFrame {

	int vThread = 0;

	int vIO_request = 0;

	JTextArea ta = new JTextArea(20, 70);

	JLabel status = new JLabel(" ");

	ServerMonitorUI() {
		super("EspressManager Monitor");
		ta.setEditable(false);
		getContentPane().add(status, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(ta), BorderLayout.CENTER);
		pack();
		setVisible(true);
	}
}
