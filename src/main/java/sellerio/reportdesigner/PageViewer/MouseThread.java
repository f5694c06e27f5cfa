/*
 * Hover handling for the report canvas. Each mouse move removes the data box at that point and
 * restarts a one-shot Swing timer, so the box appears only after the pointer rests for the delay.
 */
package sellerio.reportdesigner.PageViewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

public class MouseThread extends Thread implements MouseMotionListener{
    /**
     * The delay is in milliseconds and is cast to int for the Swing Timer.
     */
    long delaytime = 300;
	ReportCanvas reportCanvas = null;
	private javax.swing.Timer showTimer = null;
	public MouseThread( ReportCanvas reportCanvas ) {
		 super(reportCanvas);
		 this.reportCanvas = reportCanvas;
	}
	public void mouseMoved(MouseEvent e) {
		final int x = e.getX();
		final int y = e.getY();
		try {
			reportCanvas.removeDataBox(x,y);
			// Shows the box after the delay without blocking the thread that delivers the mouse
			// event; exceptions are ignored.
			if (showTimer != null)
				showTimer.stop();
			// The timer is recreated on every move, so it fires only for the last position reached
			// within the delay.
			showTimer = new javax.swing.Timer((int) delaytime, new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					try {
						reportCanvas.showDataBox(x,y);
					}
					catch(Exception ex) {
					}
				}
			});
			showTimer.setRepeats(false);
			showTimer.start();
		}
		catch(Exception ex) {
		}
	}
	public void mouseDragged(MouseEvent e) {

	}
	/**
	 * This only sets the interrupt flag and leaves any pending timer running.
	 */
	public void pleaseStop(){
		this.interrupt();
	}
	
}
