package sellerio.common.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads the server's console while the server runs in the foreground:
 * a line "exit" stops the server. threadExit() ends the reading.
 */
public class ServiceThread extends Thread {

	Server server;

	private volatile boolean exit = false;

	public ServiceThread(Server server) {
		super("ServiceThread");
		this.server = server;
		// As a daemon, a thread blocked on the console does not keep the JVM alive.
		setDaemon(true);
	}

	public void run() {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		try {
			String line;
			// The flag is checked only between lines. interrupt() does not unblock readLine on
			// System.in, so threadExit takes effect at the next line or at end of input.
			while (!exit && (line = in.readLine()) != null) {
				// Surrounding spaces and letter case are ignored, so " EXIT " also stops the
				// server.
				if (line.trim().equalsIgnoreCase("exit")) {
					server.stopServer();
					return;
				}
			}
		} catch (IOException ex) {
			server.writeLog("Failed to read the console: " + ex.getMessage() + "\n", true);
		}
	}

	public void threadExit() {
		exit = true;
		interrupt();
	}
}
