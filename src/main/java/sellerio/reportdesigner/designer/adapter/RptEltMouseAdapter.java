package sellerio.reportdesigner.designer.adapter;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.designer.ReportElementPanel;

/**
 * The mouse of a report designer's section panel: a press selects the element under it (with
 * shift, adds it to the selection) or starts the box of an element to insert; a drag moves the
 * selection, shown as a dashed box; the release moves it there or inserts the element; a double
 * click edits the element; the popup trigger opens the element's menu.
 */
public class RptEltMouseAdapter extends MouseAdapter {

	private final ReportElementPanel panel;
	private int pressX, pressY;
	private boolean dragging;
	private boolean inserting;

	public RptEltMouseAdapter(ReportElementPanel panel) {
		this.panel = panel;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		panel.requestFocusInWindow();
		pressX = e.getX();
		pressY = e.getY();
		if (e.isPopupTrigger()) {
			panel.popupMenu(e.getX(), e.getY());
			return;
		}
		if (panel.isInsertObject()) {
			inserting = true;
			panel.drawInsertObjectBox(e.getX(), e.getY());
			return;
		}
		ReportElement found = panel.findSelectedObject(QbUtil.toInch(e.getX()), QbUtil.toInch(e.getY()), false,
				null);
		if (found == null) {
			if (!e.isShiftDown())
				panel.unselectAll();
			return;
		}
		panel.select(found, e.isShiftDown());
		dragging = !NormalAdapter.isNonMovableElement(panel);
		panel.mousePressedFromRuler(e.getX(), e.getY(), dragging, false);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (dragging) {
			panel.setDrawDragDashBox(true, e.getX() - pressX, e.getY() - pressY);
			panel.repaint();
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) {
			panel.popupMenu(e.getX(), e.getY());
			return;
		}
		if (inserting) {
			inserting = false;
			panel.insertObject(Math.min(pressX, e.getX()), Math.min(pressY, e.getY()), Math.abs(e.getX() - pressX),
					Math.abs(e.getY() - pressY));
		} else if (dragging) {
			dragging = false;
			panel.setDrawDragDashBox(false, 0, 0);
			panel.mouseReleasedFromRuler(e.getX(), e.getY());
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2 && !e.isPopupTrigger())
			panel.editElement();
	}
}
