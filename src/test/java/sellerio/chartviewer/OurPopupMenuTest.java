package sellerio.chartviewer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.KeyEvent;

import org.junit.jupiter.api.Test;

/**
 * The AWT viewer's popup menu, shown on a component as ViewPanel shows it: once closed with Escape
 * and the pointer back over the component, it is no longer visible, so the hover hints come back.
 * Needs a display; without one it is skipped.
 */
class OurPopupMenuTest {

	@Test
	void menuClosedWithEscapeIsNotVisibleWhenThePointerMovesOn() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		Frame frame = new Frame();
		try {
			Canvas canvas = new Canvas();
			canvas.setPreferredSize(new Dimension(200, 200));
			frame.add(canvas);
			frame.pack();
			frame.setVisible(true);
			OurPopupMenu menu = new OurPopupMenu();
			menu.add(new MenuItem("Refresh"));
			canvas.add(menu);
			Robot robot = new Robot();
			// Each Robot action is followed by a 100 ms pause, which gives the native menu time to
			// open and close between steps.
			robot.setAutoDelay(100);
			robot.waitForIdle();
			Point p = canvas.getLocationOnScreen();
			// The pointer is placed over the canvas before the menu opens, so the later moves are
			// movement over the component that showed the menu.
			robot.mouseMove(p.x + 50, p.y + 50);
			EventQueue.invokeAndWait(() -> menu.show(canvas, 50, 50));
			robot.waitForIdle();
			assertTrue(menu.isVisible());
			robot.keyPress(KeyEvent.VK_ESCAPE);
			robot.keyRelease(KeyEvent.VK_ESCAPE);
			// The visibility check comes after the pointer moves on over the canvas, not right
			// after the Escape key.
			robot.mouseMove(p.x + 120, p.y + 120);
			robot.mouseMove(p.x + 130, p.y + 130);
			robot.waitForIdle();
			assertFalse(menu.isVisible());
		} finally {
			frame.dispose();
		}
	}
}
