/*
 * Exercises FontMappingDialog on the Swing event thread against a table whose keys are a family
 * name and style, such as "Serif PLAIN", and whose values are font file names. One test deletes an
 * entry and then cancels, and expects the caller's Hashtable unchanged and the dialog not
 * modified. The other loads German style names through LanguageEncoder and adds a bold mapping. It
 * expects the key to use the untranslated "BOLD" while the style list shows the translated "Fett".
 * Both tests are skipped without a display.
 */
package sellerio.reportdesigner.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sellerio.common.util.internal.LanguageEncoder;

/** The report designer's font mapping dialog, read as ReportMain.setFontMapping reads it. */
class FontMappingDialogTest {

	@Test
	void deleteThenCancelLeavesTheReportsMappingAsItWas() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		Hashtable<String, String> mapping = new Hashtable<String, String>();
		mapping.put("Serif PLAIN", "serif.ttf");
		// The dialog is built and clicked on the event thread, and a failed assertion inside makes
		// invokeAndWait throw, failing the test.
		SwingUtilities.invokeAndWait(() -> {
			FontMappingDialog dialog = new FontMappingDialog(null, mapping);
			dialog.fontList.setSelectedIndex(0);
			dialog.deleteButton.doClick();
			dialog.cancelButton.doClick();
			assertFalse(dialog.isModified());
		});
		assertEquals("serif.ttf", mapping.get("Serif PLAIN"));
	}

	@Test
	void boldMappingAddedUnderATranslationIsKeyedAndShownAsBold(@TempDir File dir) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		File german = new File(dir, "german.txt");
		// Each style key is followed by its German text, so the bold style should be shown as
		// "Fett".
		Files.write(german.toPath(), Arrays.asList("PLAIN", "Normal", "BOLD", "Fett", "ITALIC", "Kursiv",
				"BOLDITALIC", "FettKursiv"), StandardCharsets.UTF_8);
		File untranslated = new File(dir, "untranslated.txt");
		Files.write(untranslated.toPath(), new byte[0]);
		LanguageEncoder.load(german.getPath(), "UTF-8");
		try {
			SwingUtilities.invokeAndWait(() -> {
				FontMappingDialog dialog = new FontMappingDialog(null, new Hashtable<String, String>());
				String family = (String) dialog.nameList.getItemAt(0);
				dialog.nameList.setSelectedItem(family);
				// Index 1 of the style list is the bold style, as the " BOLD" key checked below
				// shows.
				dialog.styleList.setSelectedIndex(1);
				dialog.fileLoc.setText("bold.ttf");
				dialog.addButton.doClick();
				assertEquals("bold.ttf", dialog.getFontMapping().get(family + " BOLD"));
				// Moving the style list away and then selecting the added entry must set the style
				// list back to that entry's style, in its translated form.
				dialog.styleList.setSelectedIndex(0);
				dialog.fontList.setSelectedIndex(0);
				assertEquals("Fett", dialog.styleList.getSelectedItem());
				dialog.dispose();
			});
		} finally {
			// An empty translation file is loaded in finally so the German words do not stay in
			// effect for later tests.
			LanguageEncoder.load(untranslated.getPath(), "UTF-8");
		}
	}
}
