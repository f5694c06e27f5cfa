/*
 * Checks that two language tools, the upgrade command and the translation wizard's Save button,
 * write a file that parses as XML and loads back through LanguageEncoder.load. Each test writes a
 * two-product file with languageFile, runs the tool on it, then assertReadsBack parses and loads
 * the result. ServerMessage.useServer is a shared static flag; it is saved and switched off before
 * each test and restored after, so later tests see their original value.
 */
package sellerio.internationalization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.InputSource;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * The language tools save a language file that is well-formed XML and that the project reads back,
 * products with no files (most of those that CreateLanguageXMLFile writes) included.
 */
class LanguageToolsTest {

	@TempDir
	Path dir;

	/**
	 * Value of ServerMessage.useServer before the test, kept so restore can put it back.
	 */
	private boolean useServer;

	@BeforeEach
	void local() {
		useServer = ServerMessage.useServer;
		ServerMessage.useServer = false;
	}

	@AfterEach
	void restore() {
		ServerMessage.useServer = useServer;
	}

	private Path languageFile(String name, String text) throws Exception {
		Path f = dir.resolve(name);
		// The first product has no File element, the empty case; the second has one entry whose
		// code OPEN carries the given text.
		Files.write(f, List.of("<Product name=\"SCHEDULER\" dir=\"sellerio/scheduler\">", "</Product>",
				"<Product name=\"CHARTDESIGNER\" dir=\"sellerio/chart\">", " <File name=\"ChartFrame.java\">",
				"  <CODE>OPEN</CODE>", "  <TEXT>" + text + "</TEXT>", " </File>", "</Product>"));
		return f;
	}

	private static void assertReadsBack(Path f, String translation) throws Exception {
		// The file holds several top-level Product elements, so it is wrapped in one root element
		// to form a single document; the parse throws if any element is left unclosed.
		DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader("<root>" + Files.readString(f) + "</root>")));
		Vector<Product> products = new Vector<>();
		Hashtable<String, String> table = new Hashtable<>();
		// load fills the product list and a code-to-text table; two products and OPEN mapped to
		// the translation prove both the empty and the filled product survived.
		LanguageEncoder.load(f.toString(), "Cp1252", products, table);
		assertEquals(2, products.size());
		assertEquals(translation, table.get("OPEN"));
	}

	@Test
	void upgradeWritesEachProductClosed() throws Exception {
		// The old file carries OUVRIR and the target carries OPEN; after the upgrade the target
		// must hold the old translation.
		Path from = languageFile("Old.xml", "OUVRIR");
		Path to = languageFile("Language.xml", "OPEN");
		UpgradeLanguageXMLFile.main(new String[] { "-from:" + from, "-to:" + to, "-enc:Cp1252" });
		assertReadsBack(to, "OUVRIR");
	}

	@Test
	void translateWizardSavesEachProductClosed() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		Path file = languageFile("Language.xml", "OUVRIR");
		// A one-element array lets the lambda hand back the wizard created on the event thread.
		TranslateWizard[] wizard = new TranslateWizard[1];
		try {
			SwingUtilities.invokeAndWait(() -> wizard[0] = new TranslateWizard(file.toString(), "Cp1252"));
			// The Save click runs from a separate thread through invokeAndWait, so while the
			// message it shows holds the click open, this thread stays free to find and close that
			// message.
			Thread save = new Thread(() -> {
				try {
					SwingUtilities.invokeAndWait(() -> {
						for (AbstractButton b : buttons(wizard[0]))
							if ("Save".equals(b.getText()))
								b.doClick();
					});
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			save.start();
			JDialog done = null;
			// Polls up to 200 times at 50 ms, about 10 s, for any showing JDialog.
			for (int i = 0; i < 200 && done == null; i++) {
				Thread.sleep(50);
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing())
						done = (JDialog) w;
			}
			assertTrue(done != null, "no message after the save");
			// Closing the message lets the click return, so the save thread can end; join waits at
			// most 10 s for it.
			SwingUtilities.invokeAndWait(done::dispose);
			save.join(10000);
		} finally {
			// Disposed in finally so the wizard window does not outlive a failed assertion.
			if (wizard[0] != null)
				SwingUtilities.invokeAndWait(wizard[0]::dispose);
		}
		assertReadsBack(file, "OUVRIR");
	}

	/**
	 * Depth-first walk that also searches inside every container child, including buttons, which
	 * are themselves containers.
	 */
	private static List<AbstractButton> buttons(Container c) {
		List<AbstractButton> found = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton)
				found.add((AbstractButton) child);
			if (child instanceof Container)
				found.addAll(buttons((Container) child));
		}
		return found;
	}
}
