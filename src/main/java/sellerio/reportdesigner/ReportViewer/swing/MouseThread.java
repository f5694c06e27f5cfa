package sellerio.reportdesigner.ReportViewer.swing;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

public class MouseThread extends Thread implements MouseMotionListener
{
	long delaytime = 300;
	ReportCanvas reportCanvas = null;

	public MouseThread(ReportCanvas reportCanvas)
	{
		super(reportCanvas);
		this.reportCanvas = reportCanvas;
	}	
	
	public void mouseMoved(MouseEvent e) 
   	{   		
   		int x = e.getX();
		int y = e.getY();
		
		try
		{
			reportCanvas.removeDataBox(x, y);
			sleep(delaytime);				
			reportCanvas.showDataBox(x, y);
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
