/*
 * Modal dialog that asks for a zoom percentage for a ReportCanvas, pre-filled with the canvas's
 * current zoom factor. On OK, the entry is parsed and clamped, then applied to the canvas, the
 * toolbar's zoom display is updated if a toolbar exists, and the canvas is repainted. Cancel just
 * closes the dialog.
 */
package sellerio.reportdesigner.PageViewer.swing;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Zoom Dialog.
 *
 */
public class ZoomDialog extends CDialog implements ActionListener
{
	private static final Logger LOGGER = Logger.getLogger(ZoomDialog.class.getName());
	CTextField zoomField;
	CButton okButton;
	CButton cancelButton;
	
	ReportCanvas canvas;
	
	/**
	 * Constructs a ZoomDialog.
	 * @param	frame - an instance of a Frame or an Applet
	 * @param	canvas - the reportCanvas associated with the zoom dialog
	 */
	public ZoomDialog(Object frame, ReportCanvas canvas)
	{

		super(frame, "Zoom ...", true);
		
		this.canvas = canvas;
		init();
		setPosition();
	}
	
	
	private void setPosition()
	{
		pack();
		setLocationRelativeTo(getParent());
	}	
	
	
	private void init()
	{
		setBackground(Color.lightGray);
		CPanel p1 = new CPanel();
		p1.setLayout(new FlowLayout(FlowLayout.LEFT));
		p1.add(new CLabel(" Zoom Factor (%) "));
		// Three-column field whose starting text is the current factor, for example "100".
		p1.add(zoomField = new CTextField(canvas.getZoomFactor() + "", 3));

		
		okButton = new CButton("OK");
		okButton.addActionListener(this);
		cancelButton = new CButton("Cancel");
		cancelButton.addActionListener(this);
		CPanel p2 = new CPanel();
		p2.setLayout(new FlowLayout(FlowLayout.RIGHT));
		p2.add(okButton);
		p2.add(cancelButton);
		
		add("Center", p1);
		add("South", p2);
		
		pack();
	}
	
	
	/**
	 * Implements ActionListener
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{

		if (e.getSource() == okButton)
		{
			String msg = null;
			
			//check the zoomfactor
			try
			{
				int zoomFac = Integer.parseInt(zoomField.getText());
				
				// Clamping examples: 0 or -5 becomes 100, 350 becomes 200, and 150 stays 150.
				if(zoomFac <=0)
				{
					zoomFac = 100; //default value
				}
				
				if(zoomFac > 200)
				{
					zoomFac = 200; //maximum value
				}
				
				canvas.setZoomFactor(zoomFac);
				
				// Runs after the new factor is set and before the repaint below.
				canvas.resetOffScreenImage();
				
				//update the zoom factor textfield in the menu
				if(canvas.getReportToolBar()!=null)
				{
					canvas.getReportToolBar().updateZoomFactor();
				}
				
			}
			catch(Exception ex)
			{ 
			   LOGGER.log(Level.FINE, "Zoom Factor Field : Invalid Input", ex);
			   msg = "Zoom Factor Field : Invalid Input!";
			}
			// Only a parse failure sets msg. Returning here keeps the dialog open for a retry and
			// skips the repaint and dispose.
			if (msg != null)
			{
				CMessageDialog.showWarning(this, msg);
				return;
			}
			
			canvas.repaint();
		}
		
		// Reached after a successful OK and for any other source, such as Cancel.
		this.setVisible(false);
		this.dispose();
	}
}
