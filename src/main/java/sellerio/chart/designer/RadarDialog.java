/*
 * A modal dialog edits a chart's radar options: axis synchronization, the circular grid and the
 * area cut-off point. Building it reads the current values from the chart into the controls and
 * keeps a copy of them. On OK, the controls are compared with that copy, and only if something
 * changed are they written back, the chart marked modified and the view repainted. The grid and
 * cut-off controls are live only while synchronization is checked.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import sellerio.chart.Chart;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.LanguageEncoder;

public class RadarDialog
extends QbDialog
{
	private static final Logger LOGGER = Logger.getLogger(RadarDialog.class.getName());

	JCheckBox checkSynchronizeAllAxes;
	JCheckBox checkCircularGrid;
	JTextField cutOffPointField;

	/**
	 * A snapshot of the chart's values taken by getValues, which isModified compares against.
	 */
	boolean synAxes = true, circularGrid = false;
	Double cutOffPt = null;

	JButton  okButton, cancelButton;

	Chart chart;
	ChartMain chartMain;

	public RadarDialog(JFrame frame, Chart chart)
	{
		super(frame, LanguageEncoder.getText("Radar Options"), true);

		// The owner frame must be a ChartMain, or this cast throws.
		chartMain = (ChartMain) frame;

		this.chart = chart;

		init();
	}

	private void init()
	{
		setBackground(Color.lightGray);

		JPanel mainPanel = new BorderPanel(LanguageEncoder.getText("Radar Options"));

		mainPanel.setLayout(new BorderLayout());

		mainPanel.add("North", checkSynchronizeAllAxes
			= new JCheckBox(LanguageEncoder.getText("Synchronize All Axes")));

		mainPanel.add("Center", checkCircularGrid
			= new JCheckBox(LanguageEncoder.getText("Draw Circular Grid")));

		checkSynchronizeAllAxes.addItemListener(this);

		JPanel cutOffPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		cutOffPanel.add(new JLabel(LanguageEncoder.getText("Cut Off Point:")));
		cutOffPanel.add(cutOffPointField = new JTextField(5));


		mainPanel.add("South", cutOffPanel);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		okButton = new JButton(LanguageEncoder.getText("OK"));
		okButton.addActionListener(this);
		cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
		cancelButton.addActionListener(this);
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		JPanel contentPane = (JPanel)getContentPane();
		contentPane.add("Center", mainPanel);
		contentPane.add("South", buttonPanel);

		pack();
		setSize(getPreferredSize());

		// Runs after the controls exist, because it fills them in.
		getValues();
	}

	private void getValues()
	{
		synAxes = chart.isSynchronizeRadarAxis();
		cutOffPt = chart.getAreaCutOffPoint();

		checkSynchronizeAllAxes.setSelected(synAxes);

		// Without synchronization, the grid box and the cut-off field are left at their defaults,
		// and circularGrid stays false.
		if (synAxes)
		{
			circularGrid = chart.isDrawCircularGrid();
			checkCircularGrid.setSelected(circularGrid);
			cutOffPt = chart.getAreaCutOffPoint();
			if (cutOffPt != null)
				cutOffPointField.setText("" + cutOffPt.doubleValue());
			else
				cutOffPointField.setText("N/A");
		}

		// Called with null to set the enabled state for the loaded values. The method ignores its
		// argument.
		itemStateChanged(null);

	}

	private void setValues()
	{
		chart.setSynchronizeRadarAxis(checkSynchronizeAllAxes.isSelected());

		// The grid and cut-off settings are written only while synchronization is on, so the chart
		// keeps its old ones otherwise.
		if (checkSynchronizeAllAxes.isSelected())
		{
			chart.setDrawCircularGrid(checkCircularGrid.isSelected());

			String tmp = cutOffPointField.getText();
			// A blank or unparsable entry clears the cut-off to null instead of failing.
			if (tmp != null && !tmp.trim().equals(""))
				try
				{
					chart.setAreaCutOffPoint(Double.parseDouble(tmp));
				}
				catch(NumberFormatException ex)
				{
					LOGGER.log(Level.FINEST,"Area cutoff point: invalid number", ex);

					chart.setAreaCutOffPoint(null);

				}
			else
				chart.setAreaCutOffPoint(null);
		}
	}

	private boolean isModified()
	{
		String tmp = cutOffPointField.getText();
		double val = 0;
		if (tmp != null)
			try
			{
				val = Double.parseDouble(tmp);
			}
			catch(NumberFormatException ex)
			{
				LOGGER.log(Level.FINEST,"Invalid number", ex);

				// Text that won't parse counts as no value. For example, "N/A" shown for a null
				// cut-off gives tmp null, which matches a null cutOffPt, so it isn't treated as a
				// change.
				tmp = null;
			}

		if ((tmp == null && cutOffPt != null)
			|| (tmp != null && cutOffPt == null)
			|| (tmp != null && val != cutOffPt.doubleValue()))
		{
			return true;
		}
		if (checkSynchronizeAllAxes.isSelected() != synAxes
			|| checkCircularGrid.isSelected() != circularGrid)
		{
			return true;
		}

		return false;
	}

	public void itemStateChanged(ItemEvent e)
	{
		checkCircularGrid.setEnabled(checkSynchronizeAllAxes.isSelected());
		cutOffPointField.setEnabled(checkSynchronizeAllAxes.isSelected());
	}

	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if (source == okButton)
		{
			// Without a change, OK just closes the dialog, with no write and no repaint.
			if (isModified())
			{
				setValues();
				chartMain.setModified();
				chartMain.qbpaint();
			}
			dispose();
		}
		else if (source == cancelButton)
		{
			dispose();
		}
	}
}
