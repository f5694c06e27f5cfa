package sellerio.chart.designer;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sellerio.common.client.ServerMessage;
import sellerio.common.swing.MessageDialog;

/**
 * QbChartDesigner.save of an .xml name on a designer that has no chart fails inside do_saveChart:
 * it logs "Saving failed" (and shows its error dialog) and returns. Needs a display.
 */
class ChartDesignerSaveWithoutChartTest {

	@Test
	void saveOfAnXmlNameWithoutAChartLogsSavingFailed(@TempDir File dir) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		boolean useServer = ServerMessage.useServer;
		List<String> messages = new CopyOnWriteArrayList<>();
		// Collects every message logged to ChartMain's logger from any thread; the copy-on-write
		// list lets the save thread add while the test reads.
		Handler handler = new Handler() {
			public void publish(LogRecord r) { messages.add(r.getMessage()); }
			public void flush() {}
			public void close() {}
		};
		// The handler is removed in finally, so it does not outlive this test.
		Logger logger = Logger.getLogger(ChartMain.class.getName());
		logger.addHandler(handler);
		AtomicReference<ChartMain> main = new AtomicReference<>();
		ServerMessage.useServer = false;
		try {
			// built as QbChartDesigner.startProgram builds it, before any chart is opened
			SwingUtilities.invokeAndWait(() -> {
				main.set(new ChartMain(new ChartPanel(null)));
				main.get().init();
			});
			QbChartDesigner designer = new QbChartDesigner(null, main.get());
			// save runs on its own thread, because its modal error dialog would block the caller.
			// FutureTask carries any exception through to get.
			FutureTask<Void> save = new FutureTask<>(() -> designer.save(new File(dir, "x.xml").getPath()), null);
			new Thread(save).start();
			// the error is shown in a modal dialog, which blocks save until it is closed
			for (int i = 0; i < 200 && !save.isDone(); i++) {
				// Each error dialog is closed as it appears, for up to 200 rounds of 50 ms.
				for (Window w : Window.getWindows())
					if (w instanceof MessageDialog && w.isShowing())
						SwingUtilities.invokeAndWait(w::dispose);
				Thread.sleep(50);
			}
			// get rethrows any exception from save, wrapped in ExecutionException, and fails after
			// 10 seconds.
			save.get(10, TimeUnit.SECONDS);
			// On failure, the collected messages are printed.
			assertTrue(messages.contains("Saving failed"), messages.toString());
		} finally {
			logger.removeHandler(handler);
			ServerMessage.useServer = useServer;
			if (main.get() != null)
				SwingUtilities.invokeAndWait(main.get()::dispose);
		}
	}
}
