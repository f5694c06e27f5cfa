/*
 * Opens the options dialog of ReportOptionPanel2 twice for a PDF schedule. The first time it turns
 * on encryption with user password "first" and presses OK. The second time it types "second" and
 * cancels, and the panel must still report "first". The dialog is modal, so its button is clicked
 * through invokeLater, and the test polls until the dialog shows before touching its fields.
 */
package sellerio.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Container;
import java.awt.GraphicsEnvironment;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The export options of a schedule and their modal options dialog. Needs a display. */
class ReportOptionPanel2Test {

	@Test
	void cancelKeepsTheOptionsAcceptedEarlier() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		ScheduleObject schObj = new ScheduleObject("sales", false);
		schObj.setReportType(2); // PDF
		JDialog parent = new JDialog();
		ReportOptionPanel2[] panel = new ReportOptionPanel2[1];
		try {
			SwingUtilities.invokeAndWait(() -> panel[0] = new ReportOptionPanel2(parent, schObj));
			// The options button is found by position: it is the first child of the panel's second
			// component.
			JButton options = (JButton) ((Container) panel[0].getComponent(1)).getComponent(0);

			// first time: encrypt with password "first", OK
			SwingUtilities.invokeLater(options::doClick);
			waitShown(panel[0]);
			SwingUtilities.invokeAndWait(() -> {
				panel[0].optionDialog.chkEncodePDF.setSelected(true);
				panel[0].optionDialog.userPassField.setText("first");
				panel[0].optionDialog.okButton.doClick();
			});
			// second time: type "second", Cancel
			SwingUtilities.invokeLater(options::doClick);
			waitShown(panel[0]);
			SwingUtilities.invokeAndWait(() -> {
				panel[0].optionDialog.userPassField.setText("second");
				panel[0].optionDialog.cancelButton.doClick();
			});
			// This empty event-thread task lets events queued by the cancel run before the
			// password is read.
			SwingUtilities.invokeAndWait(() -> { });

			String[] pass = new String[1];
			SwingUtilities.invokeAndWait(() -> pass[0] = panel[0].getPDFUserPassword());
			assertEquals("first", pass[0]);
		} finally {
			// The dialogs are disposed on the event thread even when an assertion fails, so no
			// window stays open.
			SwingUtilities.invokeAndWait(() -> {
				if (panel[0] != null && panel[0].optionDialog != null)
					panel[0].optionDialog.dispose();
				parent.dispose();
			});
		}
	}

	/**
	 * Polls up to 300 times, 20 ms apart (about six seconds), reading optionDialog on the event
	 * thread, and throws AssertionError if the dialog never shows.
	 */
	private static void waitShown(ReportOptionPanel2 panel) throws Exception {
		for (int i = 0; i < 300; i++) {
			boolean[] shown = new boolean[1];
			SwingUtilities.invokeAndWait(() -> shown[0] = panel.optionDialog != null && panel.optionDialog.isShowing());
			if (shown[0])
				return;
			Thread.sleep(20);
		}
		throw new AssertionError("options dialog not shown");
	}
}
