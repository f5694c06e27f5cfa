package sellerio.reportdesigner.designer.adapter;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JPanel;

import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ColumnWrap;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.designer.MasterSectionPanel;
import sellerio.reportdesigner.designer.ReportElementPanel;

/**
 * The mouse of a report designer's section panel: a press selects the element under it (with
 * shift, adds it to the selection) or starts the box of an element to insert; a drag moves the
 * selection, shown as a dashed box; the release moves it there or inserts the element, of the
 * default size for a click, of the dragged box for a drag. A press on a right or bottom handle of
 * the selected element resizes it (the panel keeps its top left corner, a side handle changes only
 * its side); a press on empty space and a drag selects what the box bounds. A double click edits the element; the popup trigger
 * selects the element under it (the section on empty space) and opens its menu.
 */
public class RptEltMouseAdapter extends MouseAdapter {

	private final ReportElementPanel panel;
	private int pressX, pressY;
	private boolean dragging;
	private boolean inserting;
	private boolean resizing, resizeW, resizeH;
	private boolean selecting;

	public RptEltMouseAdapter(ReportElementPanel panel) {
		this.panel = panel;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// Takes the focus so that later key presses go to this panel.
		panel.requestFocusInWindow();
		pressX = e.getX();
		pressY = e.getY();
		// Depending on the platform, the popup trigger comes with either the press or the release,
		// so both handlers check for it.
		if (e.isPopupTrigger()) {
			popupMenu(e);
			return;
		}
		if (panel.isInsertObject()) {
			inserting = true;
			panel.drawInsertObjectBox(e.getX(), e.getY());
			return;
		}
		// The handles are tested before the hit test because they reach 3 pixels outside the
		// element, where nothing would be found.
		if (onResizeHandle(e.getX(), e.getY())) {
			// in shift mode shiftOnResize does the resize, so the panel's own release only clears
			resizing = true;
			panel.mousePressedFromRuler(e.getX(), e.getY(), false, !panel.isShiftMode());
			return;
		}
		ReportElement found = panel.findSelectedObject(QbUtil.toInch(e.getX()), QbUtil.toInch(e.getY()), false,
				null);
		if (found == null) {
			// Without shift, a press on empty space clears the selection; with shift, the box adds
			// to what is already selected.
			if (!e.isShiftDown())
				panel.unselectAll();
			selecting = true;
			panel.setOriginX(e.getX());
			return;
		}
		// A press on an element already in the group keeps the group, so the drag moves all of the
		// group.
		if (!e.isShiftDown() && !panel.groupFormat.contains(found))
			panel.unselectAll();
		panel.select(found, e.isShiftDown());
		// A non-movable element is still selected but is not dragged, and the ruler press is told
		// so.
		dragging = !NormalAdapter.isNonMovableElement(panel);
		panel.mousePressedFromRuler(e.getX(), e.getY(), dragging, false);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (dragging) {
			// The dashed box is offset by the pointer's distance from the press point, in pixels.
			panel.setDrawDragDashBox(true, e.getX() - pressX, e.getY() - pressY);
			panel.repaint();
		} else if (resizing) {
			// Only a dimension whose handle was pressed follows the pointer; on the right-middle
			// handle a vertical drag leaves dy at 0.
			panel.setResizeElement(true, resizeW ? e.getX() - pressX : 0, resizeH ? e.getY() - pressY : 0);
		} else if (selecting) {
			panel.setDrawBoundingBox(true, pressX, pressY, e.getX() - pressX, e.getY() - pressY);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) {
			// where the release is the trigger, what its press started is dropped
			dragging = inserting = resizing = selecting = false;
			popupMenu(e);
			return;
		}
		if (inserting) {
			inserting = false;
			// A click with no movement inserts at the default size; a drag is normalised, e.g.
			// press (50, 40) and release (20, 60) give x 20, y 40, width 30, height 20.
			if (e.getX() == pressX && e.getY() == pressY)
				panel.insertObject(pressX, pressY);
			else
				panel.insertObject(Math.min(pressX, e.getX()), Math.min(pressY, e.getY()), Math.abs(e.getX() - pressX),
						Math.abs(e.getY() - pressY));
		} else if (dragging) {
			dragging = false;
			panel.setDrawDragDashBox(false, 0, 0);
			moveSelection(panel, pressX, pressY, e.getX() - pressX, e.getY() - pressY);
		} else if (resizing) {
			resizing = false;
			int dx = resizeW ? e.getX() - pressX : 0, dy = resizeH ? e.getY() - pressY : 0;
			// When neither shift mode nor the master panel applies, the ruler release below does
			// the resize.
			if (panel.isShiftMode())
				panel.shiftOnResize(dx, dy);
			else if (panel instanceof MasterSectionPanel) { // it ignores its ruler
				ReportElement s = panel.selectedObject;
				// The checkpoint is taken before the size changes, so undo restores the old size.
				panel.markUndoCheckPoint();
				// Sizes are clamped to .01 inch, so dragging past the opposite edge never gives a
				// zero or negative size.
				s.setWidth(Math.max(.01, s.getWidth() + QbUtil.toInch(dx)));
				s.setHeight(Math.max(.01, s.getHeight() + QbUtil.toInch(dy)));
			}
			// The release point is the press point moved only along the allowed dimensions, so the
			// ruler sees the same restricted resize.
			panel.mouseReleasedFromRuler(pressX + dx, pressY + dy);
			panel.setResizeElement(false, 0, 0);
		} else if (selecting) {
			selecting = false;
			// Every visible element panel is asked, so one box can select across sections.
			for (JPanel p : panel.getVisiblePanels())
				if (p instanceof ReportElementPanel)
					((ReportElementPanel) p).selectBoundedObjects();
			panel.setDrawBoundingBox(false, pressX, pressY, 0, 0);
		}
	}

	/** Selects what is under the pointer, unless it is already selected, and opens its menu. */
	private void popupMenu(MouseEvent e) {
		ReportElement found = panel.findSelectedObject(QbUtil.toInch(e.getX()), QbUtil.toInch(e.getY()), false,
				null);
		if (found == null || !panel.groupFormat.contains(found)) {
			panel.unselectAll();
			panel.select(found, false);
		}
		panel.popupMenu(e.getX(), e.getY());
	}

	/**
	 * Ends a move by (dx, dy) pixels of the selection whose ruler press was at (x, y): the panel's
	 * selected element moves as its ruler moves it, every other element selected in the visible
	 * panels (but grid and vertical lines) by the same distance, as drawSelectedObjectsBorder shows
	 * them. The master section's panel ignores its ruler, so there all of them move by their bounds.
	 */
	static void moveSelection(ReportElementPanel panel, int x, int y, int dx, int dy) {
		boolean master = panel instanceof MasterSectionPanel;
		Vector<JPanel> panels = panel.getVisiblePanels();
		Vector<ReportElement> moved = new Vector<ReportElement>();
		// Nothing is gathered in shift mode or for a zero move; then only the ruler moves the
		// selected element.
		for (JPanel p : panels)
			if (!panel.isShiftMode() && (dx != 0 || dy != 0) && p instanceof ReportElementPanel)
				for (ReportElement e : ((ReportElementPanel) p).groupFormat)
					if (master || e != panel.selectedObject && !ReportElementPanel.isGridOrVertLine(e))
						moved.add(e);
		// Only the master panel marks a checkpoint here, and only when something is about to move.
		if (master && moved.size() > 0)
			panel.markUndoCheckPoint();
		// The ruler's release is at the press point plus the offset, matching the distance given
		// to the gathered elements.
		panel.mouseReleasedFromRuler(x + dx, y + dy);
		for (ReportElement e : moved) {
			e.setX(e.getX() + QbUtil.toInch(dx));
			e.setY(e.getY() + QbUtil.toInch(dy));
		}
		// The panels are repainted only when elements other than the ruler's were moved.
		for (JPanel p : panels)
			if (p instanceof ReportElementPanel && moved.size() > 0)
				((ReportElementPanel) p).repaintPanel();
	}

	/**
	 * Whether (x, y) is on a handle the panel draws (ReportElementPanel.drawDashRect, 5 pixels
	 * square) on the right or bottom edge of the selected element: the right-middle one sets
	 * resizeW, the bottom-middle one resizeH, the corner both. A horizontal line has its right end
	 * only, a vertical line (not a column wrap) and a grid their bottom end where it ends here.
	 */
	private boolean onResizeHandle(int x, int y) {
		ReportElement s = panel.selectedObject;
		// Both flags are cleared first, so a press that misses leaves neither one set for the
		// drag.
		resizeW = resizeH = false;
		if (s == null)
			return false;
		int left = QbUtil.toPixel(s.getX()), top = QbUtil.toPixel(s.getY());
		int w = QbUtil.toPixel(s.getWidth()), h = QbUtil.toPixel(s.getHeight());
		// A hit is within 3 pixels of the edge; e.g. an element 100 pixels wide at left 20 gives x
		// from 117 to 123.
		boolean right = Math.abs(x - left - w) <= 3, bottom = Math.abs(y - top - h) <= 3;
		boolean[] drawn = { true, true, true }; // right-middle, bottom-middle, bottom-right
		// Lines and grids draw fewer handles, and only a drawn handle can start a resize.
		if (s instanceof ReportLine && ((ReportLine) s).isVertical())
			drawn = new boolean[] { false, ((ReportLine) s).next() == null && !(s instanceof ColumnWrap), false };
		else if (s instanceof ReportLine)
			drawn = new boolean[] { true, false, false };
		else if (s instanceof ReportGrid)
			drawn = new boolean[] { false, ((ReportGrid) s).next() == null, ((ReportGrid) s).next() == null };
		// The corner handle sets both flags; a middle handle must also lie within 3 pixels of the
		// middle of its edge.
		resizeW = right && (bottom && drawn[2] || Math.abs(y - top - h / 2) <= 3 && drawn[0]);
		resizeH = bottom && (right && drawn[2] || Math.abs(x - left - w / 2) <= 3 && drawn[1]);
		return resizeW || resizeH;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Editing is skipped when the double click is also the popup trigger.
		if (e.getClickCount() == 2 && !e.isPopupTrigger())
			panel.editElement();
	}
}
