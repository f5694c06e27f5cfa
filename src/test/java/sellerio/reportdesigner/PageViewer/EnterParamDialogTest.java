/*
 * Checks that the value EnterParamDialog gives for a combo parameter is the choice the user
 * picked, even when the parameter's choice list begins with a null entry.
 */
package sellerio.reportdesigner.PageViewer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.sql.Types;

import org.junit.jupiter.api.Test;

/** The value given for a combo parameter is the one shown at the picked position. */
class EnterParamDialogTest {

	@Test
	void aNullChoiceDoesNotShiftThePickedValue() {
		EnterParamDialog dialog = new EnterParamDialog(null, new Frame(), new String[] { "P" },
				new Object[][] { { null, "A", "B" } }, new boolean[] { false }, new boolean[] { true },
				new int[] { Types.VARCHAR }, new Object[] { null }, new boolean[] { false },
				new String[] { null }, null, null, null, null);
		// "B" sits after the null entry in the choices, so a position counted without that entry
		// would give a different value than "B".
		dialog.choiceArray[0].select("B");
		// Pressing OK makes the dialog take the values that getValues then returns.
		dialog.actionPerformed(new ActionEvent(dialog.okButton, ActionEvent.ACTION_PERFORMED, null));
		assertEquals("B", dialog.getValues()[0]);
	}
}
