/*
 * Centres a dialog frame on the screen for editing zoom options of a Viewer3DPanel's chart, seeded
 * from the chart's preprocessing info. OK checks the range order and scale, writes the options
 * into the chart and reloads its data; Cancel hides the frame and drops the newest zoom-history
 * entry.
 */
package sellerio.chartviewer.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import sellerio.chart.Chart;
import sellerio.chart.GraphicsTable;
import sellerio.chart.PreprocInfo;

public class ZoomFrame extends OurFrame implements ActionListener
{
	public ZoomOptions zoomOpts = null;
	Viewer3DPanel panel3d = null;
	
	public ZoomFrame (Viewer3DPanel panel3d, int categoryType)
	{
		super ("Zoom Options");
		this.panel3d = panel3d;
    	setBorder ("Enter zoom options");
		zoomOpts = new ZoomOptions ("Enter zoom options", categoryType, false);
		zoomOpts.extractPreprocInfo (panel3d.chart);
		zoomOpts.addActionListener (this);		
		add ("Center", zoomOpts);		
		setBackground (Color.lightGray);
		pack ();
		Dimension screensize = getToolkit ().getScreenSize ();
		Dimension dim = getPreferredSize ();
		int x = (screensize.width - dim.width) / 2;
		int y = (screensize.height - dim.height) / 2;
		setBounds (x, y, dim.width, dim.height);
		setSize (dim);
	}
	
	public ZoomOptions getZoomOptions()
	{
		return this.zoomOpts;
	}

	public void performZoom ()
	{
		performZoom (false);	
	}
	
	/**
	 * The flag is passed to fillPreprocInfo; on invalid input an error is shown and the frame
	 * stays open for correction.
	 */
	public void performZoom (boolean performDynamicZooming)
	{
		Chart chart = panel3d.chart;
		GraphicsTable.recoverTableSize (chart);
		GraphicsTable.recoverTableSize (panel3d.chart);
		PreprocInfo tsInfo = chart.getPreprocInfo ();
		if (!zoomOpts.isValidRange ())
		{
			String msg = "Invalid Zoom Range\nLower Bound must be before Upper Bound.\nPlease correct and try again.";
			OurMessageDialog.showError (this, true, msg);
			return;	
		}
		
		if (zoomOpts.isValidScale (chart))
		{ 
			setVisible (false);
			zoomOpts.fillPreprocInfo (chart, performDynamicZooming);
			panel3d.do_Reload ();		
		} 
		else 
		{
			String msg = "Invalid Scale: \n";
			msg += "Minimum allowable scale: \n\t";
			// The allowed scale range comes from the lower and upper interval and unit of the
			// chart's preprocessing info.
			msg += zoomOpts.getStringScale (tsInfo.lInterval, tsInfo.lUnit) + "  \n ";
			msg += "Maximum allowable scale: \n\t";		
			msg += zoomOpts.getStringScale (tsInfo.uInterval, tsInfo.uUnit) + "  \n ";
			OurMessageDialog.showError (this, true, msg);
		}
	}
	
	public void actionPerformed (ActionEvent e)
	{
		Object target = e.getSource ();
		if (target == zoomOpts.cancelButton) 
		{
			// Expects a non-empty zoom history, since Vector.lastElement throws
			// NoSuchElementException on an empty vector.
			panel3d.zoomHistVector.removeElement(panel3d.zoomHistVector.lastElement()) ;
			setVisible (false);
		}
		else if (target == zoomOpts.okButton)
		{
			performZoom ();
		}		
	}
}
