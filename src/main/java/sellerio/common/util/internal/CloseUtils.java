package sellerio.common.util.internal;

import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.network.IConnection;

/**
 * Closes streams, readers, sockets, JDBC objects and server connections in finally blocks: a
 * null is skipped and a failure to close is logged, so it never hides the first exception.
 */
public class CloseUtils {
	private static final Logger LOGGER = Logger.getLogger(CloseUtils.class.getName());

	/**
	 * Taking AutoCloseable lets one method cover streams, readers, sockets and JDBC objects.
	 */
	public static void close(AutoCloseable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (Exception ex) {
			// Logged at FINE and swallowed, so an exception already in flight in the caller is the
			// one that propagates.
			LOGGER.log(Level.FINE, "close failed", ex);
		}
	}

	public static void close(IConnection c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (Exception ex) {
			LOGGER.log(Level.FINE, "close failed", ex);
		}
	}
}
