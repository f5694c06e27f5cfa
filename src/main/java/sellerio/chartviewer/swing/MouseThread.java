package sellerio.chartviewer.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

// thread to show the data point information 
// after the user moves the mouse and waits for a time
// show the data box
public class MouseThread extends Thread implements MouseMotionListener {
	/**
	 * Milliseconds to wait after a move before the data box is shown.
	 */
	long delaytime = 300;
	ViewPanel viewPanel=null;
	private javax.swing.Timer showTimer = null;
	public MouseThread(ViewPanel viewPanel) {
		// The panel is passed as the thread's Runnable, so starting this thread runs the panel's
		// run method.
		super(viewPanel);
		this.viewPanel = viewPanel;
	}
	
	public void mouseDragged(MouseEvent e){}
	
	public void mouseMoved(MouseEvent e) {
		final int x = e.getX();
		final int y = e.getY();
		try {
			viewPanel.removeDataBox(x, y);
			// Shows the data box after the delay without blocking the thread that delivered the event.
			if (showTimer != null) {
				showTimer.stop();
			}
			showTimer = new javax.swing.Timer((int) delaytime, new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					try {
						viewPanel.showDataBox(x, y);
					} catch(Exception e2) {
					}
				}
			});
			showTimer.setRepeats(false);
			showTimer.start();
		} catch(Exception e1) {
		}
	}
	
	public void pleaseStop() {
		// The flag and the interrupt together end the panel's run loop and wake any sleep.
		viewPanel.please_stop = true;
		interrupt();
	}
}
