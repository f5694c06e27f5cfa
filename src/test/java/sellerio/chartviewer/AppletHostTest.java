package sellerio.chartviewer;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Label;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sellerio.common.client.ServerMessage;

/**
 * The chart viewers (AWT and Swing) started by the example host as the README starts them, with the
 * sample data file and with the sample chart file: without a key each reaches the chart's licence
 * refusal and shows it in its own window. Needs a display; without one it is skipped.
 */
class AppletHostTest {

	private static final String REFUSED = "Invalid license key for chart";

	@BeforeAll
	static void needsDisplay() {
		// Checked once for the whole class, because every test here opens windows.
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
	}

	/**
	 * The labels in c and its children, each as far as the window shows its message: the failure
	 * and the line after it (a Label draws a stack trace on one line, cut at the window's edge).
	 */
	private static String labels(Component c) {
		if (c instanceof Label) {
			// A limit of 3 keeps the first two lines apart and leaves the rest in a third part,
			// which is ignored. For example, "a\nb\nc\nd" gives "ab".
			String[] lines = ((Label) c).getText().split("\n", 3);
			return lines[0] + (lines.length > 1 ? lines[1] : "");
		}
		String s = "";
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				s += labels(child);
		return s;
	}

	/** Starts the host with args and returns what the applet's window shows; then closes it. */
	private static String shown(String... args) throws Exception {
		try {
			// The window is found by its title, which must equal args[0], the viewer class name.
			AppletHost.main(args);
			for (Frame f : Frame.getFrames())
				if (f.isVisible() && f.getTitle().equals(args[0]))
					return labels(f);
			return "no window";
		} finally {
			// Every frame is disposed and the static state reset even when no window was found, so
			// the next start begins clean.
			for (Frame f : Frame.getFrames())
				f.dispose();
			ServerMessage.setApplet(null);
			ServerMessage.useServer = true;
		}
	}

	@Test
	void bothViewersWithADataFileAndWithAChartFileShowTheLicenceRefusal() throws Exception {
		// Each viewer starts twice: once from a data file with a data map and chart type, and once
		// from a saved chart file.
		for (String viewer : new String[] { "sellerio.chartviewer.Viewer", "sellerio.chartviewer.swing.Viewer" }) {
			String seen = shown(viewer, "ChartServerUsed=false", "sourceFile=samples/sales.dat", "dataMap=1 0 -1 2",
					"chartType=2D Column");
			assertTrue(seen.contains(REFUSED), viewer + " with a data file: " + seen);
			seen = shown(viewer, "ChartServerUsed=false", "filename=samples/sales.xml");
			assertTrue(seen.contains(REFUSED), viewer + " with a chart file: " + seen);
		}
	}
}
