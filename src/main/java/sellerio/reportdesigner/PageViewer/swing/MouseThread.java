package sellerio.reportdesigner.PageViewer.swing;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

/**
 * Listener that, after a mouse move, clears the data box and shows it again at the same point
 * after a 300 ms pause.
 */
public class MouseThread extends Thread implements MouseMotionListener{
    long delaytime = 300;
	ReportCanvas reportCanvas = null;
	public MouseThread( ReportCanvas reportCanvas ) {
		 super(reportCanvas);
		 this.reportCanvas = reportCanvas;
	}
	public void mouseMoved(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();
		try {
			reportCanvas.removeDataBox(x,y);
			// The sleep runs on whichever thread delivers the mouse event, not on this thread;
			// exceptions, including interruption, are ignored.
			sleep( delaytime );
			reportCanvas.showDataBox(x,y);
		}
		catch(Exception ex) {
		}
	}
	public void mouseDragged(MouseEvent e) {

	}
	public void pleaseStop(){
		this.interrupt();
	}
	
}
