/*
 * Shows a view panel's data box at the pointer once the pointer has rested for delaytime
 * milliseconds. Each move removes the box and replaces the pending one-shot Swing timer, so only
 * the last position in a burst of moves is shown. The thread runs viewPanel as its Runnable.
 */
package sellerio.chartviewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.Timer;

public class MouseThread extends Thread implements MouseMotionListener{	
        
	long delaytime = 300;
	ViewPanel viewPanel=null;
	private Timer showTimer = null;
	public MouseThread(ViewPanel viewPanel){
		super(viewPanel);
		this.viewPanel = viewPanel;
	}

	public void mouseMoved(MouseEvent e) {
		final int x = e.getX();
		final int y = e.getY();
		
		try {
			viewPanel.removeDataBox(x,y);
			
			// Shows the box after delaytime milliseconds without blocking the event dispatch thread.
			if (showTimer != null) {
				// Cancels the previous pending display so boxes from earlier positions never
				// appear.
				showTimer.stop();
			}
			showTimer = new Timer((int) delaytime, new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					try {
						viewPanel.showDataBox(x,y);
					} catch (Exception e2) {
					}
				}
			});
			showTimer.setRepeats(false);
			showTimer.start();
			
		} catch (Exception e1) {
		}  
	}
	
	public void mouseDragged(MouseEvent e) {
	}

	public void pleaseStop() {
		viewPanel.stop();
		interrupt();
	}
	
}
