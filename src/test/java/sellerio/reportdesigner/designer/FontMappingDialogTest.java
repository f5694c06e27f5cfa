package sellerio.reportdesigner.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.util.Hashtable;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The report designer's font mapping dialog, read as ReportMain.setFontMapping reads it. */
class FontMappingDialogTest {

	@Test
	void deleteThenCancelLeavesTheReportsMappingAsItWas() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		Hashtable<String, String> mapping = new Hashtable<String, String>();
		mapping.put("Serif PLAIN", "serif.ttf");
		SwingUtilities.invokeAndWait(() -> {
			FontMappingDialog dialog = new FontMappingDialog(null, mapping);
			dialog.fontList.setSelectedIndex(0);
			dialog.deleteButton.doClick();
			dialog.cancelButton.doClick();
			assertFalse(dialog.isModified());
		});
		assertEquals("serif.ttf", mapping.get("Serif PLAIN"));
	}
}
