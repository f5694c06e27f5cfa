/*
 * Opens a URL in the desktop's default browser through java.awt.Desktop, and only logs on failure.
 */
package sellerio.common.util.internal;

import java.awt.Desktop;
import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Shows a page in the system's web browser.
 */
public class StartBrowser {

	private static final Logger LOGGER = Logger.getLogger(StartBrowser.class.getName());

	public static void startBrowser(String url) {
		try {
			// Headless or unsupported platforms log a warning and return instead of throwing.
			if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				LOGGER.warning("No web browser to show " + url);
				return;
			}
			// A malformed URL fails here with URISyntaxException, which the catch only logs.
			Desktop.getDesktop().browse(new URI(url));
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Failed to start the web browser for " + url, ex);
		}
	}
}
