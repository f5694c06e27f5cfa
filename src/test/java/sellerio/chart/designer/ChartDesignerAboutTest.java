package sellerio.chart.designer;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import sellerio.common.client.ServerMessage;
import sellerio.common.swing.AboutDialog;
import sellerio.common.swing.ImageCanvas;

/**
 * The chart designer started as the README starts it, without a server, from the project root:
 * its About box shows the logo, not the canvas's "Loading" text. Needs a display (CI runs it under
 * Xvfb); without one it is skipped.
 */
class ChartDesignerAboutTest {

	/**
	 * Depth-first search for the first ImageCanvas anywhere under c; null when there is none.
	 */
	static ImageCanvas canvas(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof ImageCanvas)
				return (ImageCanvas) child;
			if (child instanceof Container && canvas((Container) child) != null)
				return canvas((Container) child);
		}
		return null;
	}

	@Test
	void aboutBoxShowsTheLogo() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		// The static flag is shared by every test in the JVM, so it is kept here and put back in
		// finally.
		boolean useServer = ServerMessage.useServer;
		AtomicReference<InitNoServerFrame> start = new AtomicReference<>();
		try {
			SwingUtilities.invokeAndWait(() -> start.set(new InitNoServerFrame(null, null)));
			ChartMain designer = null;
			// Polls every 50 ms for up to 600 rounds, about 30 seconds, until the designer exists
			// and is showing.
			for (int i = 0; i < 600 && (designer == null || !designer.isShowing()); i++) {
				Thread.sleep(50);
				designer = start.get().p.manager.getDesigner();
			}
			assertNotNull(designer, "the designer did not open");
			ChartMain shown = designer;
			// The click is queued on the event thread, so the test thread can keep polling even if
			// the click blocks while the About box is open.
			SwingUtilities.invokeLater(shown.aboutitem::doClick);
			AboutDialog about = null;
			// Up to 200 rounds of 50 ms, about 10 seconds.
			for (int i = 0; i < 200 && about == null; i++) {
				Thread.sleep(50);
				for (Window w : Window.getWindows())
					if (w instanceof AboutDialog && w.isShowing())
						about = (AboutDialog) w;
			}
			assertNotNull(about, "the About box did not open");
			// the canvas asks for 300 x 25 while it draws "Loading" in place of an unloaded logo
			assertNotEquals(new Dimension(300, 25), canvas(about).getPreferredSize());
			SwingUtilities.invokeAndWait(about::dispose);
			// hidden, not disposed: disposing the standalone designer ends the process
			SwingUtilities.invokeAndWait(() -> shown.setVisible(false));
		} finally {
			// start stays null if the frame's constructor threw, and then there is nothing to
			// dispose.
			if (start.get() != null)
				SwingUtilities.invokeAndWait(start.get()::dispose);
			ServerMessage.useServer = useServer;
		}
	}
}
