/*
 * Builds a ReportMain without a report, stacks one section panel per cell in its window, feeds
 * mouse and key events straight into the panels on the event thread, and checks each cell's
 * bounds. Positions are set through QbUtil.toInch and read through toPixel, so results are in the
 * same pixel units as the events. Each test runs show inside invokeAndWait, and close() disposes
 * the window afterwards.
 */
package sellerio.reportdesigner.designer.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.designer.MasterSectionPanel;
import sellerio.reportdesigner.designer.ReportElementPanel;
import sellerio.reportdesigner.designer.ReportMain;
import sellerio.reportdesigner.designer.Ruler;

/**
 * Moves and resizes by the mouse and the arrow keys on real section panels shown in the designer's
 * window (built without a report, so without a key). Without a display they are skipped.
 */
class SectionPanelMoveResizeTest {

	/**
	 * Kept so close() can dispose the window; it stays null when show is skipped without a
	 * display.
	 */
	private ReportMain main;

	/** Shows a section panel for each cell in the designer's window, as its visible panels. */
	private ReportElementPanel[] show(boolean master, ReportCell... cells) {
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		MouseEvent.getMouseModifiersText(0); // loads MouseEvent, which takes the toolkit's lock, before a window shows
		main = new ReportMain(false);
		// Each axis gets its own Ruler on the designer's ruler panel before any section panel is
		// built.
		main.designPanel.rulerPanel.xRuler = new Ruler(0, false, main);
		main.designPanel.rulerPanel.yRuler = new Ruler(1, false, main);
		Vector<JPanel> list = new Vector<JPanel>();
		JPanel box = new JPanel();
		box.setLayout(new BoxLayout(box, BoxLayout.Y_AXIS));
		for (ReportCell cell : cells) {
			ReportSection s = new ReportSection("S" + list.size());
			// Each section has height 1 and holds the one cell, whose own bounds come from cell().
			s.setHeight(1);
			s.addData(cell);
			// Master panels get the id "MTR_0"; plain panels use the section's id.
			ReportElementPanel p = master ? new MasterSectionPanel(main, null, s, null, "MTR_0")
					: new ReportElementPanel(main, null, s, null, s.getID());
			list.add(p);
			box.add(p);
		}
		// Taken before the trailing JPanel is added, so the array holds only element panels.
		ReportElementPanel[] panels = list.toArray(new ReportElementPanel[0]);
		list.add(new JPanel()); // as RulerPanel.drawReport ends the list
		// The ruler panel's list holds every section panel, ending with a plain JPanel.
		main.designPanel.rulerPanel.panelList = list;
		main.setContentPane(box);
		main.setSize(800, 600);
		main.setVisible(true);
		return panels;
	}

	/**
	 * Generic so a ReportLine passes through with its type; the pixel values become inches, and
	 * bounds() turns them back.
	 */
	private static <T extends ReportCell> T cell(T c, int x, int y, int w, int h) {
		c.setX(QbUtil.toInch(x));
		c.setY(QbUtil.toInch(y));
		c.setWidth(QbUtil.toInch(w));
		c.setHeight(QbUtil.toInch(h));
		return c;
	}

	private static int[] bounds(ReportCell c) {
		return new int[] { QbUtil.toPixel(c.getX()), QbUtil.toPixel(c.getY()), QbUtil.toPixel(c.getWidth()),
				QbUtil.toPixel(c.getHeight()) };
	}

	private static void mouse(ReportElementPanel p, int id, int x, int y, boolean shift) {
		// The button-1 down mask is set only on drags, as a real drag holds the button; shift is
		// added on request, for adding to a selection.
		p.dispatchEvent(new MouseEvent(p, id, System.currentTimeMillis(),
				(shift ? MouseEvent.SHIFT_DOWN_MASK : 0) | (id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.BUTTON1_DOWN_MASK : 0),
				x, y, 1, false, MouseEvent.BUTTON1));
	}

	/** Clicks (x, y), with shift if asked; a drag to (x + dx, y + dy) where one is asked. */
	private static void drag(ReportElementPanel p, int x, int y, int dx, int dy, boolean shift) {
		mouse(p, MouseEvent.MOUSE_PRESSED, x, y, shift);
		// A zero offset sends no drag, so drag(p, x, y, 0, 0, ...) is a plain click that selects.
		if (dx != 0 || dy != 0)
			mouse(p, MouseEvent.MOUSE_DRAGGED, x + dx, y + dy, shift);
		mouse(p, MouseEvent.MOUSE_RELEASED, x + dx, y + dy, shift);
	}

	private static void rightArrow(ReportElementPanel p) {
		// Calls the panel's key listeners directly, so keyboard focus is not needed.
		for (KeyListener l : p.getKeyListeners())
			l.keyPressed(new KeyEvent(p, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED));
	}

	@AfterEach
	void close() throws Exception {
		// Disposed on the event thread; main is null when the test was skipped.
		if (main != null)
			SwingUtilities.invokeAndWait(main::dispose);
	}

	@Test
	void lineGrabbedByItsMiddleMoves() throws Exception {
		ReportCell[] line = { cell(new ReportLine(false), 50, 40, 200, 3) };
		SwingUtilities.invokeAndWait(() -> {
			ReportElementPanel p = show(false, line)[0];
			// The first click selects the line; the second press, at (150, 41) inside its 3-pixel
			// height, drags it by (10, 20), moving it from (50, 40) to (60, 60).
			drag(p, 150, 41, 0, 0, false);
			drag(p, 150, 41, 10, 20, false);
			line[0] = (ReportCell) p.selectedObject; // the panel moves a line as a new one
		});
		// The bounds come from the line the panel selected, not from the one first placed in the
		// section.
		assertEquals("[60, 60, 200, 3]", Arrays.toString(bounds(line[0])));
	}

	@Test
	void rightMiddleHandleChangesOnlyTheWidth() throws Exception {
		ReportCell label = cell(new ReportCell("a"), 50, 40, 100, 30);
		SwingUtilities.invokeAndWait(() -> {
			ReportElementPanel p = show(false, label)[0];
			// A click selects; the press at (150, 55) is the right-middle handle (right edge 50 +
			// 100, middle 40 + 30 / 2), and the drag of (20, 8) widens the label by 20 to 120,
			// leaving its height and y unchanged.
			drag(p, 100, 50, 0, 0, false);
			drag(p, 150, 55, 20, 8, false);
		});
		assertEquals("[50, 40, 120, 30]", Arrays.toString(bounds(label)));
	}

	@Test
	void dragAndArrowMoveEverySelectedElement() throws Exception {
		ReportCell a = cell(new ReportCell("a"), 50, 20, 100, 30), b = cell(new ReportCell("b"), 300, 20, 100, 30);
		SwingUtilities.invokeAndWait(() -> {
			ReportElementPanel[] p = show(false, a, b);
			drag(p[0], 100, 30, 0, 0, false);
			// Shift adds b to the selection, so the drag of (10, 5) moves both (a to 60, 25 and b
			// to 310, 25) and the right arrow adds one more pixel to each x, giving 61 and 311.
			drag(p[1], 350, 30, 0, 0, true);
			drag(p[0], 100, 30, 10, 5, false);
			rightArrow(p[0]);
		});
		assertEquals("[61, 25, 100, 30] [311, 25, 100, 30]",
				Arrays.toString(bounds(a)) + " " + Arrays.toString(bounds(b)));
	}

	@Test
	void masterSectionElementMovesAndResizes() throws Exception {
		ReportCell label = cell(new ReportCell("a"), 50, 20, 100, 30);
		SwingUtilities.invokeAndWait(() -> {
			ReportElementPanel p = show(true, label)[0];
			// Click and drag by (10, 5) move the label to (60, 25), the arrow to (61, 25); the
			// press at (161, 55) is its bottom-right corner (61 + 100, 25 + 30), and the drag of
			// (20, 10) grows it to 120 by 40.
			drag(p, 100, 30, 0, 0, false);
			drag(p, 100, 30, 10, 5, false);
			rightArrow(p);
			drag(p, 161, 55, 20, 10, false);
		});
		assertEquals("[61, 25, 120, 40]", Arrays.toString(bounds(label)));
	}
}
