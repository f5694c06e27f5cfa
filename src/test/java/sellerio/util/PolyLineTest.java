/*
 * Checks that PolyLine.set replaces the points set earlier instead of adding to them, here with
 * one 3-D point replacing two 2-D points.
 */
package sellerio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** The points of a floating line. */
class PolyLineTest {

	@Test
	void settingNewPointsReplacesTheOldOnes() {
		PolyLine line = new PolyLine();
		line.set(new Vector<>(Arrays.asList(new Point_2D(1, 1), new Point_2D(2, 2))).elements(), Color.red);
		Point_3D point = new Point_3D(1, 2, 3);
		line.set(new Vector<>(Arrays.asList(point)).elements(), Color.red);
		// Only the Point_3D from the second call may remain.
		assertEquals(Arrays.asList(point), line.getPoints());
	}
}
