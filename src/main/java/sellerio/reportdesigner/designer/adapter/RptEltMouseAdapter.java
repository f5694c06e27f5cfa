package sellerio.reportdesigner.designer.adapter;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.designer.ReportElementPanel;

/**
 * The mouse of a report designer's section panel: a press selects the element under it (with
 * shift, adds it to the selection) or starts the box of an element to insert; a drag moves the
 * selection, shown as a dashed box; the release moves it there or inserts the element, of the
 * default size for a click, of the dragged box for a drag. A press on a right or bottom handle of
 * the selected element resizes it (the panel keeps its top left corner); a press on empty space
 * and a drag selects what the box bounds. A double click edits the element; the popup trigger
 * selects the element under it (the section on empty space) and opens its menu.
 */
public class RptEltMouseAdapter extends MouseAdapter {

	private final ReportElementPanel panel;
	private int pressX, pressY;
	private boolean dragging;
	private boolean inserting;
	private boolean resizing;
	private boolean selecting;

	public RptEltMouseAdapter(ReportElementPanel panel) {
		this.panel = panel;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		panel.requestFocusInWindow();
		pressX = e.getX();
		pressY = e.getY();
		if (e.isPopupTrigger()) {
			popupMenu(e);
			return;
		}
		if (panel.isInsertObject()) {
			inserting = true;
			panel.drawInsertObjectBox(e.getX(), e.getY());
			return;
		}
		if (onResizeHandle(e.getX(), e.getY())) {
			// in shift mode shiftOnResize does the resize, so the panel's own release only clears
			resizing = true;
			panel.mousePressedFromRuler(e.getX(), e.getY(), false, !panel.isShiftMode());
			return;
		}
		ReportElement found = panel.findSelectedObject(QbUtil.toInch(e.getX()), QbUtil.toInch(e.getY()), false,
				null);
		if (found == null) {
			if (!e.isShiftDown())
				panel.unselectAll();
			selecting = true;
			panel.setOriginX(e.getX());
			return;
		}
		if (!e.isShiftDown() && !panel.groupFormat.contains(found))
			panel.unselectAll();
		panel.select(found, e.isShiftDown());
		dragging = !NormalAdapter.isNonMovableElement(panel);
		panel.mousePressedFromRuler(e.getX(), e.getY(), dragging, false);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (dragging) {
			panel.setDrawDragDashBox(true, e.getX() - pressX, e.getY() - pressY);
			panel.repaint();
		} else if (resizing) {
			panel.setResizeElement(true, e.getX() - pressX, e.getY() - pressY);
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
			if (e.getX() == pressX && e.getY() == pressY)
				panel.insertObject(pressX, pressY);
			else
				panel.insertObject(Math.min(pressX, e.getX()), Math.min(pressY, e.getY()), Math.abs(e.getX() - pressX),
						Math.abs(e.getY() - pressY));
		} else if (dragging) {
			dragging = false;
			panel.setDrawDragDashBox(false, 0, 0);
			panel.mouseReleasedFromRuler(e.getX(), e.getY());
		} else if (resizing) {
			resizing = false;
			if (panel.isShiftMode())
				panel.shiftOnResize(e.getX() - pressX, e.getY() - pressY);
			panel.mouseReleasedFromRuler(e.getX(), e.getY());
			panel.setResizeElement(false, 0, 0);
		} else if (selecting) {
			selecting = false;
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
	 * Whether (x, y) is on a handle the panel draws on the right or bottom edge of the selected
	 * element (ReportGraphics.drawDashRect: 5 pixels square, at the middle and the corner).
	 */
	private boolean onResizeHandle(int x, int y) {
		ReportElement s = panel.selectedObject;
		if (s == null)
			return false;
		int left = QbUtil.toPixel(s.getX()), top = QbUtil.toPixel(s.getY());
		int w = QbUtil.toPixel(s.getWidth()), h = QbUtil.toPixel(s.getHeight());
		boolean right = Math.abs(x - left - w) <= 3, bottom = Math.abs(y - top - h) <= 3;
		return right && (bottom || Math.abs(y - top - h / 2) <= 3) || bottom && Math.abs(x - left - w / 2) <= 3;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2 && !e.isPopupTrigger())
			panel.editElement();
	}
}
