/*
 * Modal dialog where the user types a zoom percentage for a ReportCanvas, starting from the
 * canvas's current factor. OK parses the text, clamps it, sets it on the canvas, discards the
 * canvas's off-screen image, updates the toolbar if there is one, then repaints. Input that cannot
 * be parsed shows a warning and leaves the dialog open. Cancel, or an OK that succeeds, hides and
 * disposes it.
 */
package sellerio.reportdesigner.ReportViewer;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ZoomDialog extends CDialog implements ActionListener
{
	CTextField zoomField;
	CButton okButton;
	CButton cancelButton;
	
	ReportCanvas canvas;
	
	public ZoomDialog(Object frame,ReportCanvas canvas)
	{
		super(frame,"Zoom ...",true);	
		this.canvas = canvas;
		init();
		// Runs after init so the window is sized from its finished components before it is centred
		// on its parent.
		setPosition();
	}
	
	void setPosition()
   	{
		pack();
		setLocationRelativeTo(getParent());
   	}
	
	void init()
	{
		setBackground(Color.lightGray);
		
		CPanel p1 = new CPanel();
		p1.setLayout(new FlowLayout(FlowLayout.LEFT));
		
		p1.add(new CLabel(" Zoom Factor (%) "));
		p1.add(zoomField = new CTextField(canvas.getZoomFactor()+"",3));
		
		okButton = new CButton("OK");
		okButton.addActionListener(this);
		cancelButton = new CButton("Cancel");
		cancelButton.addActionListener(this);
		
		CPanel p2 = new CPanel();
		p2.setLayout(new FlowLayout(FlowLayout.RIGHT));
		
		p2.add(okButton);
		p2.add(cancelButton);
		
		add("Center",p1);
		add("South",p2);
		pack();
	}

	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() == okButton)
		{	
			String msg = null;
			try
			{
				int zoomFac = Integer.parseInt(zoomField.getText());
				// Non-positive input falls back to 100 and anything over 200 is capped, so 0
				// becomes 100 and 350 becomes 200.
				if(zoomFac <= 0)
					zoomFac = 100;
				if(zoomFac > 200)
					zoomFac = 200;
				canvas.setZoomFactor(zoomFac);
				canvas.resetOffScreenImage();
				if(canvas.getReportToolBar() != null)
					canvas.getReportToolBar().updateZoomFactor();
			}
			catch(Exception ex)
			{
				msg = "Zoom Factor Field : Invalid Input!";
			} 
			if(msg != null)
			{
				// Returning here skips the repaint and the dispose below, so the user can correct
				// the entry.
				CMessageDialog.showWarning(this,true,msg);
				return;
			}
			canvas.repaint();				
		} 
		setVisible(false);
		dispose();
	}
}
