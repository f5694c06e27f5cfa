package sellerio.reportdesigner.designer.adapter;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import sellerio.reportdesigner.designer.ReportElementPanel;

/**
 * The keys of a report designer's section panel: the arrows move the selected elements a pixel,
 * ten with shift; in shift mode the elements after the selected one in its row or column move along.
 */
public class RptEltKeyAdapter extends KeyAdapter {

	private final ReportElementPanel panel;

	public RptEltKeyAdapter(ReportElementPanel panel) {
		this.panel = panel;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (panel.selectedObject == null || NormalAdapter.isNonMovableElement(panel))
			return;
		int step = e.isShiftDown() ? 10 : 1;
		int dx = 0, dy = 0;
		switch (e.getKeyCode()) {
		case KeyEvent.VK_LEFT:
			dx = -step;
			break;
		case KeyEvent.VK_RIGHT:
			dx = step;
			break;
		case KeyEvent.VK_UP:
			dy = -step;
			break;
		case KeyEvent.VK_DOWN:
			dy = step;
			break;
		default:
			return;
		}
		// The checkpoint comes before anything moves, so undo restores the whole key move at once.
		panel.markUndoCheckPoint();
		if (panel.isShiftMode()) {
			panel.shiftOnMove(dx, dy);
		} else {
			// This ruler press at (0, 0) pairs with moveSelection's release at (dx, dy), so the
			// selected element moves by the step just as it would after a mouse drag.
			panel.mousePressedFromRuler(0, 0, true, false);
			RptEltMouseAdapter.moveSelection(panel, 0, 0, dx, dy);
		}
		panel.repaintPanel();
		// Only the four arrows reach this point; every other key returns earlier without being
		// consumed.
		e.consume();
	}
}
