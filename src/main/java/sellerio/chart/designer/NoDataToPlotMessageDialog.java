/*
 * Modal dialog that edits a chart's no-data-to-plot message: its text, color, font and angle. The
 * fields start from the chart's current settings. The color button opens a color chooser without
 * closing the dialog. OK copies every field back, makes the message visible, repaints and marks
 * the chart modified, while Cancel closes without touching the chart.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import sellerio.chart.Chart;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.ColorButton;
import sellerio.common.swing.FontPanel;
import sellerio.common.swing.QbDialog;
import sellerio.common.swing.color.ColorDialog;
import sellerio.common.util.internal.LanguageEncoder;

public class NoDataToPlotMessageDialog extends QbDialog
{
	ChartMain chartmain;
	Chart chart;

	FontPanel fontPanel;

	// component
	JButton okButton, cancelButton;

	JTextField message = null;

	ColorButton colorBut;

	public NoDataToPlotMessageDialog(ChartMain frame, String title)
	{
		super(frame, title, true);

		chartmain = frame;
		chart = chartmain.chart;

		setBackground(Color.lightGray);

		colorBut = new ColorButton(LanguageEncoder.getText("Click"));
		setButtonColor(chart.getNoDataToPlotMessageColor());

		// drawpanel
		JPanel drawpanel = new BorderPanel(
			LanguageEncoder.getText("No Data To Plot Message"));
		drawpanel.setLayout(new BorderLayout());

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new GridLayout(2, 1, 5, 5));
		labelPanel.add(new JLabel("Message "));
		labelPanel.add(new JLabel("Color   "));
		
		JPanel itemPanel = new JPanel();
		itemPanel.setLayout(new GridLayout(2, 1, 5, 5));
		itemPanel.add(message = new JTextField(
					chart.getNoDataToPlotMessage(), 15));
		itemPanel.add(colorBut);
	
		drawpanel.add("West", labelPanel);
		drawpanel.add("Center", itemPanel);
		// add listeners
		colorBut.addActionListener(this);

		// FontPanel holds both the font and the angle edited here, and restoreValue reads both
		// back from it.
		fontPanel = new FontPanel(chart.getNoDataToPlotMessageFont(), 
			chart.getNoDataToPlotMessageAngle());

		JPanel cop = (JPanel)getContentPane();
		cop.setLayout(new BorderLayout());
		cop.add("North", drawpanel);
		cop.add("Center", fontPanel);

		// buttons
		JPanel but_panel = new JPanel();
		but_panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		but_panel.add(okButton = new JButton(LanguageEncoder.getText("OK")));
		okButton.addActionListener(this);
		but_panel.add(cancelButton = new JButton(LanguageEncoder.getText("Cancel")));
		cancelButton.addActionListener(this);

		cop.add("South", but_panel);
	}

	/**
	 * Packs on every show so the dialog fits its current contents.
	 */
	public void setVisible(boolean b)
	{
		if(b)
			pack();
		super.setVisible(b);
	}

	// restore the value to chart object
	private void restoreValue()
	{
		// Writes every setting, changed or not, and always turns the message on.
		chart.setNoDataToPlotMessage(message.getText());
		chart.setNoDataToPlotMessageAngle(fontPanel.getAngle());
		chart.setNoDataToPlotMessageFont(fontPanel.getNewFont());
		chart.setNoDataToPlotMessageVisible(true);
		chart.setNoDataToPlotMessageColor(getButtonColor());
	}

	private Color getButtonColor()
	{
		return colorBut.getColor();
	}

	private void setButtonColor(Color color)
	{
		colorBut.setColor(color);
	}

	public void itemStateChanged(ItemEvent e)
	{
	}

	public void actionPerformed(ActionEvent e) 
	{
		if(e.getSource() == colorBut)
		{
			Color currentColor = showDialog(chartmain, 
						LanguageEncoder.getText("Set Border Color..."), getButtonColor());

			// A null result means the chooser was dismissed, so the old color stays.
			if(currentColor != null)
				setButtonColor(currentColor);

			return;
		}

		// Any other source, OK or Cancel, closes and disposes the dialog first; only OK then
		// writes the values back and refreshes the chart.
		setVisible(false);
		this.dispose();

		if(e.getSource() == okButton)
		{
			restoreValue();
			chartmain.chartPanel.repaint();
			chartmain.setModified();
		}
	}

	private static Color showDialog(ChartMain chartMain, String title, Color initColor)
	{
		return ColorDialog.showDialog(chartMain, title, initColor);
	}
}
