package sellerio.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The spacing of the category labels of an axis that shows at most so many labels. */
class AxisTest {

	/**
	 * Labels 0, 11, ..., 99 are ten labels; with one label allowed over ten, the step skips all
	 * the rest.
	 */
	@Test
	void labelSpacingKeepsToTheMaximumNumberOfLabels() {
		// 100 labels, at most 10: every 11th
		assertEquals(11, Axis.calcMaxInc(10, 100, 1));
		// at most one label: only the first one is shown
		assertEquals(10, Axis.calcMaxInc(1, 10, 1));
	}
}
