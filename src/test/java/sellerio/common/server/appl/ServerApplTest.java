/*
 * Each test writes a sample start script into a temp folder and points the static
 * ServerAppl.fileName at it. It then drives the window on the Swing event thread and, in finally,
 * restores the name and disposes every window it opened. The later two tests apply, close and
 * reopen the window, then check that what Apply wrote reads back the same.
 */
package sellerio.common.server.appl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ServerAppl edits the server's start script as a user does: Insert picks a jar in its file
 * dialog, Apply writes the script back. Needs a display (CI runs it under Xvfb); without one it is
 * skipped.
 */
class ServerApplTest {

	@TempDir
	File dir;

	@Test
	void insertedJarJoinsTheScriptsClassPathWithItsOwnSeparator() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		File script = new File(dir, "espressmanager.sh");
		Files.write(script.toPath(), List.of("#!/bin/sh",
				"java -Xmx256M -classpath \"target/classes:lib/a.jar\" sellerio.common.server.Server -monitor:ON"));
		File jar = new File(dir, "extra.jar");
		assertTrue(jar.createNewFile());
		String fileName = ServerAppl.fileName;
		// The file name is static and shared with any other ServerAppl, so the old value is kept
		// and put back in finally.
		ServerAppl.fileName = script.getPath();
		ServerAppl[] appl = new ServerAppl[1];
		try {
			SwingUtilities.invokeAndWait(() -> appl[0] = new ServerAppl());
			// The Insert click runs on a helper thread. This keeps the test thread free to find
			// and answer the file dialog while the click is still in progress.
			Thread insert = new Thread(() -> {
				try {
					SwingUtilities.invokeAndWait(() -> appl[0].addClasspath.doClick());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			insert.start();
			JDialog chooser = null;
			// Polls 200 times, 50 ms apart (about ten seconds), for any JDialog that is showing.
			for (int i = 0; i < 200 && chooser == null; i++) {
				Thread.sleep(50);
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing())
						chooser = (JDialog) w;
			}
			assertTrue(chooser != null, "the file dialog did not open");
			JDialog shown = chooser;
			SwingUtilities.invokeAndWait(() -> {
				// The chooser is the dialog's first content component. approveSelection closes the
				// dialog as if the user had confirmed the jar.
				JFileChooser fc = (JFileChooser) shown.getContentPane().getComponent(0);
				fc.setSelectedFile(jar);
				fc.approveSelection();
			});
			// Waits up to ten seconds for the Insert click to finish before Apply writes the
			// script.
			insert.join(10000);
			SwingUtilities.invokeAndWait(() -> appl[0].applyBut.doClick());
		} finally {
			ServerAppl.fileName = fileName;
			if (appl[0] != null)
				SwingUtilities.invokeAndWait(appl[0]::dispose);
		}
		// The jar is appended with the colon already used in the script's class path. The expected
		// line ends with a space after the server class and carries no monitor option.
		assertEquals(List.of("#!/bin/sh", "java -Xmx256M -classpath \"target/classes:lib/a.jar:"
				+ jar.getAbsolutePath() + "\" sellerio.common.server.Server "), Files.readAllLines(script.toPath()));
	}

	@Test
	void scriptAppliedWithTheDefaultSettingsOpensAgainWithThem() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		File script = new File(dir, "espressmanager.sh");
		Files.write(script.toPath(), List.of("#!/bin/sh",
				"java -Xmx256M -classpath \"target/classes:lib/a.jar\" sellerio.common.server.Server -monitor:ON"));
		String fileName = ServerAppl.fileName;
		ServerAppl.fileName = script.getPath();
		ServerAppl[] appl = new ServerAppl[2];
		try {
			// Apply, dispose and reopen run in one event-thread task, so the second window reads
			// the file just written.
			SwingUtilities.invokeAndWait(() -> {
				appl[0] = new ServerAppl();
				appl[0].applyBut.doClick();
				appl[0].dispose();
				appl[1] = new ServerAppl();
			});
			assertTrue(appl[1].isShowing(), "the window did not open again");
			// 256 comes from the -Xmx256M option, and the class path is read back without its
			// quotes.
			assertEquals(256, appl[1].memHeapSize.getValue());
			assertTrue(appl[1].showMonitor.isSelected());
			assertEquals("target/classes:lib/a.jar", appl[1].classpath.getText());
		} finally {
			ServerAppl.fileName = fileName;
			for (ServerAppl a : appl)
				if (a != null)
					SwingUtilities.invokeAndWait(a::dispose);
		}
	}

	@Test
	void globalFormatInAFolderWithSpacesOpensAgainWhole() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		File script = new File(dir, "espressmanager.sh");
		Files.write(script.toPath(), List.of("#!/bin/sh",
				"java -Xmx256M -classpath \"target/classes:lib/a.jar\" sellerio.common.server.Server -monitor:ON"));
		// A folder name with a space checks that the path is not cut at the space when it is read
		// back.
		String format = new File(dir, "My Formats/global.xml").getAbsolutePath();
		String fileName = ServerAppl.fileName;
		ServerAppl.fileName = script.getPath();
		ServerAppl[] appl = new ServerAppl[2];
		try {
			SwingUtilities.invokeAndWait(() -> {
				appl[0] = new ServerAppl();
				appl[0].globalFormat.setText(format);
				appl[0].applyBut.doClick();
				appl[0].dispose();
				appl[1] = new ServerAppl();
			});
			assertEquals(format, appl[1].globalFormat.getText());
		} finally {
			ServerAppl.fileName = fileName;
			for (ServerAppl a : appl)
				if (a != null)
					SwingUtilities.invokeAndWait(a::dispose);
		}
	}
}
