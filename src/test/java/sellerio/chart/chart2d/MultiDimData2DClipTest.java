package sellerio.chart.chart2d;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.awt.Point;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

/** Clipping a line segment to the plot area, as the 2D line charts draw their segments. */
class MultiDimData2DClipTest {

	@Test
	void segmentDrawnRightToLeftIsClippedAtTheRightEdge() throws Exception {
		// The no-argument constructor and calcIntersection are both reached by reflection, so
		// their exact signatures must match what is named here.
		Constructor<MultiDimData2D> make = MultiDimData2D.class.getDeclaredConstructor();
		make.setAccessible(true);
		Method clip = MultiDimData2D.class.getDeclaredMethod("calcIntersection", int.class, int.class, int.class,
				int.class, int.class, int.class, int.class, int.class, boolean.class, boolean.class);
		clip.setAccessible(true);
		// plot area 0..100 by 0..100; the segment starts right of it at (150, 80) and ends inside
		// at (50, 30), so it enters through the right edge at (100, 55)
		Object ends = clip.invoke(make.newInstance(), 150, 80, 50, 30, 0, 0, 100, 100, true, false);
		// The entry point comes first and the inner end is kept as given. Halfway from x 150 to 50
		// is x 100, and halfway from y 80 to 30 is y 55.
		assertArrayEquals(new Point[] { new Point(100, 55), new Point(50, 30) }, (Point[]) ends);
	}
}
