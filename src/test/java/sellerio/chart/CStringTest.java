/*
 * Checks that setStringsFont, called with false as its last argument, leaves the automatic flag
 * false on every label of the group, here two labels built with the default font.
 */
package sellerio.chart;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Font;

import org.junit.jupiter.api.Test;

class CStringTest {

	@Test
	void fontOfLabelGroupTakesTheGivenAutomaticFlag() {
		CString[] labels = { new CString("North", CString.defaultfont), new CString("South", CString.defaultfont) };
		CString.setStringsFont(labels, new Font("Dialog", Font.BOLD, 12), 0, false);
		assertFalse(labels[0].automatic);
		assertFalse(labels[1].automatic);
	}
}
