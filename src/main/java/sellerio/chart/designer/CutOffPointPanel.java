/*
 * Bordered panel that shows the chart's area cut-off point as text in one field and writes it
 * back. init fills the field from getAreaCutOffPoint and shows N/A when no value is set. setValues
 * is called by the owner to parse the field back into the chart.
 */
package sellerio.chart.designer;

import java.awt.FlowLayout;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import sellerio.chart.Chart;
import sellerio.common.swing.BorderPanel;
import sellerio.common.util.internal.LanguageEncoder;

public class CutOffPointPanel extends BorderPanel 
{
	private final static Logger LOGGER =
		Logger.getLogger( CutOffPointPanel.class.getName() );
		
	Double cutOffPt = null;
	JTextField cutOffPointField;
    JButton okButton;
    JButton cancelButton;
	Chart chart;
	ChartMain chartMain;
	
	/**
	 * frame is cast straight to ChartMain, so passing any other frame type throws
	 * ClassCastException.
	 */
	public CutOffPointPanel(JFrame frame, Chart chart)
	{
		super(LanguageEncoder.getText("Cut Off Point Options"));
		chartMain=(ChartMain)frame;
		this.chart=chart;
		init();
	}
		
	private void init()
	{
		JPanel cutOffPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		cutOffPanel.add(new JLabel(LanguageEncoder.getText("Max Y Cut Off Point:")));
		cutOffPanel.add(cutOffPointField = new JTextField(5));
		cutOffPt = chart.getAreaCutOffPoint();
		if(cutOffPt != null)
			cutOffPointField.setText(""+cutOffPt.doubleValue());
		else
			cutOffPointField.setText("N/A");
		add("Center", cutOffPanel);
	}
	
	//here is how we can get the value from this panel.
	public void setValues()
	{
		String tmp = cutOffPointField.getText();
		// An empty or all-blank field clears the cut-off point.
		if (tmp == null || tmp.trim().equals(""))
		{
			chart.setAreaCutOffPoint(null);
		}
		else
		{
			try
			{
				chart.setAreaCutOffPoint(Double.parseDouble(tmp));
			}
			catch (NumberFormatException ex)
			{
				// Any text that does not parse, including the N/A placeholder, also clears it; for
				// example "120.5" gives 120.5 and "N/A" gives null.
				LOGGER.log(Level.FINEST,"Failed to set area cutoff point (invalid number) - using null",ex);
				chart.setAreaCutOffPoint(null);
			}
		}
	}		
}
