/*
 * Modal dialog that builds one format tab per legend column of the current chart and, on OK,
 * writes the edited formats back into those columns and updates the chart panel. Non-circular
 * charts get up to two tabs, from legend.cd and legend.cd2, each skipped when the column is null
 * or has axis type 7. Circular charts get a single tab for the column chosen by mDataMap[0].
 * newPanel picks the editor from the axis type and stores it in formatPanel, and restoreValues
 * later reads each slot back by instanceof.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.Legend;
import sellerio.common.swing.DateTimeSamplePanel;
import sellerio.common.swing.LogicalPanel;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.util.IFormat;
import sellerio.util.LogicalFormat;

/**
 * <p><b>LegendLabelDialog is a modal dialog that allows users to configure
 * label settings of a <a href="../../chart/Legend.html">Legend</a></b></p>
 */
public class LegendLabelDialog extends QbDialog
{ 
	/**
	 * Variables
	 */
	JTabbedPane				tabPanel;			// a tabbed panel that will include DateTime Panel or Logical Panel
	JButton					butcancel, butOK;	// cancel and OK button
	Legend					legend;				// the legend of the current chart
	
	ChartMain				chartmain;
	Chart					chart;
	
	final static short width = 550, height = 550;
	
	/**
	 * Slot 0 holds the first tab's editor and slot 1 the editor for legend.cd2; a slot stays null
	 * when no tab was made for it.
	 */
	Object[] formatPanel; // 0 for the first legend column; 1 for the second

	/**
	 * Constructor: to create a modal dialog
	 */
	public LegendLabelDialog(ChartMain frame, String title)
	{
		super(frame, title, true);

		chartmain = frame;
		chart = chartmain.chart;
		legend = frame.chart.legend;
		setBackground(Color.lightGray);

		tabPanel = new JTabbedPane();

		formatPanel = new Object[2];

		// chart mode
		if( !chart.isCircularChart() )
		{
			if( legend.cd != null )
			{
				if( legend.cd.axisType != 7 )
				{
					formatPanel[0] = newPanel(legend.cd.axisType, legend.cd.dataFormat);
					// The tab title falls back to the column name when lgName1 is null.
					tabPanel.add( ( legend.lgName1 != null ? legend.lgName1 : legend.cd.colName ), (JPanel)formatPanel[0] );
				}
			}

			if( legend.cd2 != null )
			{
				if( legend.cd2.axisType != 7 )
				{
					formatPanel[1] = newPanel(legend.cd2.axisType, legend.cd2.dataFormat);
					tabPanel.add( legend.lgName2, (JPanel)formatPanel[1] );
				}
			}

		// circular chart mode
		} else
		{
			ColData cd = chart.colData[ chart.mDataMap[0] ];
			formatPanel[0] = newPanel( cd.axisType, cd.dataFormat );
			tabPanel.add( cd.colName, (JPanel)formatPanel[0] );
		}

		JPanel cop = (JPanel) getContentPane();
		cop.setLayout(new BorderLayout());
		cop.add("Center", tabPanel);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		butcancel = new JButton(LanguageEncoder.getText("Cancel"));
		butcancel.addActionListener(this);		
		butOK = new JButton(LanguageEncoder.getText("OK"));
		butOK.addActionListener(this);
		buttonPanel.add(butOK);
		buttonPanel.add(butcancel);

		cop.add("South", buttonPanel);

		pack();
		setLocationRelativeTo(frame);
	}

	/**
	 * Axis types 8, 9 and 10 give a DateTimeSamplePanel whose first two flags are (true, false),
	 * (false, true) and (true, true). Type 0 gives a LogicalPanel seeded from the current format,
	 * so dataFormat must then be a LogicalFormat or the cast throws ClassCastException. Any other
	 * type returns null.
	 */
	private Object newPanel(int axType, IFormat dataFormat)
	{
		Object dpanel = null;
		
		if( axType == 8 )
			dpanel = new DateTimeSamplePanel(chartmain, dataFormat , true , false, false);
		else if( axType == 9 )
			dpanel = new DateTimeSamplePanel(chartmain, dataFormat , false, true,  false);
		else if( axType == 10 )
			dpanel = new DateTimeSamplePanel(chartmain, dataFormat , true , true,  false);
		else if( axType == 0 )
		{
			dpanel = new LogicalPanel();
			((LogicalPanel)dpanel).setFormat( ( (LogicalFormat)dataFormat).getformat() );
		}
		return dpanel;
	}
	
	/**
	 * apply format to all
	 */
	private void restoreValues()
	{
		// instanceof is false for a null slot, so only slots holding an editor overwrite their
		// column's dataFormat; the logical case builds a fresh LogicalFormat from the panel's
		// integer.
		if( formatPanel[0] instanceof DateTimeSamplePanel )
			legend.cd.dataFormat  = ( (DateTimeSamplePanel)formatPanel[0]).getFormat();
		
		if( formatPanel[1] instanceof DateTimeSamplePanel )
			legend.cd2.dataFormat  = ( (DateTimeSamplePanel)formatPanel[1]).getFormat();

		
		if( formatPanel[0] instanceof LogicalPanel )
			legend.cd.dataFormat  = new LogicalFormat( ( (LogicalPanel)formatPanel[0]).getFormatInt() );

		if( formatPanel[1] instanceof LogicalPanel )
			legend.cd2.dataFormat  = new LogicalFormat( ( (LogicalPanel)formatPanel[1]).getFormatInt() );
	}

	/**
	 * to react any action or event that happens during the life of the modal
	 * dialog
	 */
	public void actionPerformed(ActionEvent e)
	{
		// restoreValues runs before chartPanel.update so the update sees the new formats; any
		// other source just disposes and leaves the formats untouched.
		if ( e.getSource() == butOK )
		{
			chartmain.setModified();			
			restoreValues();
			chartmain.chartPanel.update();
		}

			dispose();
	}

}
