package sellerio.chartviewer;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

/**
 * Mouse-motion handler that clears the data box, waits delaytime milliseconds, then shows it at
 * the pointer position.
 */
public class MouseThread extends Thread implements MouseMotionListener{	
        
	long delaytime = 300;
	ViewPanel viewPanel=null;
	public MouseThread(ViewPanel viewPanel){
		super(viewPanel);
		this.viewPanel = (ViewPanel)viewPanel;
	}

	public void mouseMoved(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();
		
		try {
			viewPanel.removeDataBox(x,y);
			
			// Sleeps the calling thread, which for a mouse listener is the event dispatch thread,
			// so every move blocks it for 300 ms.
			sleep(delaytime);
			viewPanel.showDataBox(x,y);  
			
		} catch (Exception e1) {
		}  
	}
	
	public void mouseDragged(MouseEvent e) {
	}

	/**
	 * Stops the view panel first, then interrupts this thread.
	 */
	public void pleaseStop() {
		viewPanel.stop();
		interrupt();
	}
	
}
