package sellerio.chart.designer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.event.WindowEvent;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import sellerio.common.client.ServerMessage;

/**
 * A designer window built as QbChartDesigner builds it, closed with its close box and shown again
 * by its host, can still be hidden by setVisible(false). Needs a display; without one it is skipped.
 */
class ChartDesignerHideTest {

	@Test
	void hidesAfterTheCloseBox() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		boolean useServer = ServerMessage.useServer;
		ServerMessage.useServer = false;
		AtomicReference<ChartMain> designer = new AtomicReference<>();
		try {
			// All steps run in one event-thread task, so no other queued event runs between the
			// close and the second show.
			SwingUtilities.invokeAndWait(() -> {
				designer.set(new ChartMain(new ChartPanel(null)));
				designer.get().init();
				designer.get().setVisible(true);
				// On the event thread, dispatchEvent delivers WINDOW_CLOSING as the close box
				// would, and runs the window's listeners before it returns.
				designer.get().dispatchEvent(new WindowEvent(designer.get(), WindowEvent.WINDOW_CLOSING));
				// Shown again, as its host shows it after a close.
				designer.get().setVisible(true);
			});
			assertTrue(designer.get().isShowing());
			SwingUtilities.invokeAndWait(() -> designer.get().setVisible(false));
			assertFalse(designer.get().isShowing(), "setVisible(false) was ignored");
		} finally {
			ServerMessage.useServer = useServer;
			if (designer.get() != null)
				SwingUtilities.invokeAndWait(designer.get()::dispose);
		}
	}
}
