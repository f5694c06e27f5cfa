package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import sellerio.chart.Legend;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * <p><b>LegendDialog is a modal dialog that allows users to configure display
 * settings of <a href="../../chart/Legend.html">Legend</a></b></p>
 */
public class LegendDialog extends QbDialog
{
	ChartMain	chartmain;
	LegendPanel legendpanel;
	LegendPanel legendpanel2;
	JTabbedPane	tabPanel;		// a tabbed panel
	
	HideLegendItemDialog hideDialog;
	
	JButton okButton;			// OK button
	JButton cancelButton;		// CANCEL button
	JButton moreButton;			// "Format..." button
	JButton hideButton;

	Legend  lg;					// desired legend
	boolean showfirstLegend;
	
	/**
	 * Constructor: to get legend of all settings
	 * @param lg first legend
	 * @param lg2 the second legend, or null if there is only one
	 */
	public LegendDialog(ChartMain chartmain, Legend lg, Legend lg2, boolean showfirstLegend, String title) 
	{
		super(chartmain , title, true);
		
		this.chartmain = chartmain;
		this.showfirstLegend = showfirstLegend;

			JPanel cop = (JPanel)getContentPane();
			cop.setLayout(new BorderLayout());
			
			JPanel but_panel = new JPanel();
			but_panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
			but_panel.add(okButton = new JButton(LanguageEncoder.getText("OK")));
			okButton.addActionListener(this);

			but_panel.add(cancelButton = new JButton(LanguageEncoder.getText("Cancel")));
			cancelButton.addActionListener(this);
			
			// may be there is no field for formating
			if( ( lg.cd != null && lg.cd.axisType != 7 && lg.cd.axisType != 99 )
					|| ( lg.cd2 != null && lg.cd2.axisType != 7 &&
							lg.cd2.axisType != 99 )
					 )
			{
				but_panel.add(moreButton = new JButton(LanguageEncoder.getText("Format...")));
				moreButton.addActionListener(this);
			}

			hideButton = new JButton(LanguageEncoder.getText("Hide..."));
			
			// the hide button is not shown for these one-dimensional chart types
			int cType = chartmain.chart.chartType;
			// The listener is still attached even when the button is not added, so the same
			// actionPerformed path handles both cases.
			if( chartmain.chart.dataDim == 1 &&
					(
							cType == 16 || cType == 3 ||
							cType == 9 || cType == 10 )
					)
			{
			} else
			{
				but_panel.add(hideButton);
			}
				
			hideButton.addActionListener(this);			
			
		
			legendpanel = new LegendPanel(chartmain, lg);
		
			// With no second legend, tabPanel and legendpanel2 stay null; setVisible and
			// actionPerformed check for that.
			if( lg2 == null )
				cop.add("Center", legendpanel);
			else
			{
				tabPanel = new JTabbedPane();
				tabPanel.add( LanguageEncoder.getText("Primary Axis"), legendpanel);
				tabPanel.add( LanguageEncoder.getText("Secondary Axis"), legendpanel2 = new LegendPanel(chartmain, lg2) );
				cop.add("Center", tabPanel);
			}

			
		setBackground(Color.lightGray);
		cop.add("South", but_panel);
		pack();
	}
	
	/**
	 * selects the tab of the requested legend before showing
	 */
	public void setVisible(boolean b)
	{
		// Index 1 exists only when there are two tabs, which is exactly when tabPanel is non-null.
		if( b && tabPanel != null )
			tabPanel.setSelectedIndex( showfirstLegend ? 0 : 1 );
		
		super.setVisible(b);
	}

	
	/**
	 * respond the operations taken to this dialog
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == moreButton)
		{
			new LegendLabelDialog(chartmain, LanguageEncoder.getText("Format Label")).setVisible(true);
		} else if (e.getSource() == hideButton)
		{
			// The hide dialog is created once and reused, so undoHide on Cancel can revert
			// everything it changed.
			if( hideDialog == null )
				hideDialog = new HideLegendItemDialog( chartmain, LanguageEncoder.getText("Hide Legend Items") );
			
			hideDialog.setVisible(true);
			
		} else
		{
			// OK and Cancel both close first; OK then writes the panels back into the legends and
			// repaints, Cancel restores the point size and undoes hiding.
			setVisible(false);
			dispose();
			
			if ( e.getSource() == okButton)
			{
				// legend hide state are already set
				legendpanel.getLegend();
				if( legendpanel2 != null )
					legendpanel2.getLegend();
	
				chartmain.setModified();
				chartmain.chartPanel.paint();
			} else
			{
				// Only the symbol size ratio is previewed live, so it is the only panel setting
				// that Cancel must restore.
				legendpanel.resortLegend();
				if( legendpanel2 != null )
					legendpanel2.resortLegend();
				
				// undo any hiding done through the hide dialog
				if( hideDialog != null )
					hideDialog.undoHide();
			}
		}
	}
}
