/*
 * Watches mouse motion over the report canvas, clearing any data box at each move and showing one
 * once the pointer has rested for delaytime milliseconds. The Thread it extends runs the canvas
 * itself as its Runnable.
 */
package sellerio.reportdesigner.ReportViewer.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

public class MouseThread extends Thread implements MouseMotionListener
{
	long delaytime = 300;
	ReportCanvas reportCanvas = null;
	private javax.swing.Timer showTimer = null;

	public MouseThread(ReportCanvas reportCanvas)
	{
		super(reportCanvas);
		this.reportCanvas = reportCanvas;
	}	
	
	public void mouseMoved(MouseEvent e) 
   	{   		
   		final int x = e.getX();
		final int y = e.getY();
		
		try
		{
			reportCanvas.removeDataBox(x, y);
			// Shows the data box after the delay without blocking the event dispatch thread.
			if (showTimer != null)
				showTimer.stop();
			// Each move stops the previous one-shot Swing timer and starts a new one, so only the
			// last position in a burst of moves gets a box. The timer fires on the event dispatch
			// thread.
			showTimer = new javax.swing.Timer((int) delaytime, new ActionListener()
			{
				public void actionPerformed(ActionEvent ev)
				{
					try
					{
						reportCanvas.showDataBox(x, y);
					}
					catch(Exception ex)
					{
						// ignored
					}
				}
			});
			showTimer.setRepeats(false);
			showTimer.start();
		}			
		catch(Exception ex)
		{
			// ignored
		}
   	}
	
	public void mouseDragged(MouseEvent e) 
   	{  
   		//Doing nothing
   	}	
	
	public void pleaseStop()
   	{   		
   		interrupt();
   	}	
}
