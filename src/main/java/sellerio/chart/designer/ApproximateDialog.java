/*
 * Modal dialog editing two 3D display settings of a chart: approximation display with its point
 * threshold, and whether series are drawn on the category axis. init fills the controls from the
 * chart and enables them depending on the chart type. Nothing is applied until OK, which writes
 * the values back, marks the chart modified, rebuilds the 3D surface and repaints; Cancel discards
 * the edits.
 */
package sellerio.chart.designer;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import sellerio.chart.Chart;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * Dialog for 3D approximation display and draw series on Category Axis option.
 * 
 */

public class ApproximateDialog extends QbDialog {
	
	private static final Logger LOGGER = Logger.getLogger(ApproximateDialog.class.getName());

	JTextField threshold;
	JButton okButton, cancelButton;
	JCheckBox isApproximateNotUsed;
	JCheckBox drawSeriesOnCategoryAxis;
	Chart chart;
	ChartMain chartMain;

	public ApproximateDialog(ChartMain f, Chart chart) {
		super(f, LanguageEncoder.getText("3D Display Options"), true);
		chartMain = f;
		this.chart = chart;
		init();
	}

	private void init() {
		JPanel thresholdPanel;
		setBackground(Color.lightGray);

		threshold = new JTextField(
				Integer.toString(chart.approximationThreshold), 5);
		isApproximateNotUsed = new JCheckBox(
				LanguageEncoder.getText("Do Not Use Approximation Display"),
				!chart.is3DApproximationUsed);
		isApproximateNotUsed.addItemListener(this);
		// The threshold is editable only while approximation is in use, and itemStateChanged keeps
		// it in step with the checkbox.
		threshold.setEnabled(!isApproximateNotUsed.isSelected());
		okButton = new JButton(LanguageEncoder.getText("OK"));
		cancelButton = new JButton(LanguageEncoder.getText("Cancel"));

		threshold.addActionListener(this);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);

		BorderPanel titlePanel = new BorderPanel(
				LanguageEncoder.getText("3D Approximation Display"));
		titlePanel.setLayout(new GridLayout(0, 1));
		thresholdPanel = new JPanel();
		thresholdPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		thresholdPanel.add(new JLabel(LanguageEncoder.getText(
				"Use Approximation Display if point threshold is greater than")));
		thresholdPanel.add(threshold);
		titlePanel.add(isApproximateNotUsed);
		titlePanel.add(thresholdPanel);

		BorderPanel displayPanel = new BorderPanel(
				LanguageEncoder.getText("3D Display Method"));
		displayPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		drawSeriesOnCategoryAxis = new JCheckBox(
				LanguageEncoder.getText("Draw Series On Category Axis"),
				chart.isDrawSeriesOnCategoryAxis());

		displayPanel.add(drawSeriesOnCategoryAxis);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		// The approximation controls apply only to chart types 12 and 2 or to charts with a
		// subvalue column (subvalueCol >= 0); otherwise both are disabled, and actionPerformed
		// skips writing them under the same condition.
		if (chart.chartType != 12
				&& chart.chartType != 2 && chart.subvalueCol < 0) {

			threshold.setEnabled(false);
			isApproximateNotUsed.setEnabled(false);
		}

		// Series-on-category-axis can be changed only for chart types 0, 4, 1, 5 and 11; for other
		// types the box stays disabled and shows the chart's current value.
		if (chart.chartType != 0
				&& chart.chartType != 4
				&& chart.chartType != 1
				&& chart.chartType != 5
				&& chart.chartType != 11) {
			drawSeriesOnCategoryAxis.setEnabled(false);
		}

		JPanel contentPane = (JPanel) getContentPane();
		contentPane.add("North", displayPanel);
		contentPane.add("Center", titlePanel);
		contentPane.add("South", buttonPanel);

		pack();
		setLocationRelativeTo(getParent());
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		threshold.setEnabled(!isApproximateNotUsed.isSelected());
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		Object c = e.getSource();

		if (c == okButton) {
			// The Swing components keep their state after dispose, so the values below are still
			// read from them.
			dispose();

			if (chart.chartType == 12
					|| chart.chartType == 2
					|| chart.subvalueCol >= 0) {
				chart.is3DApproximationUsed = !isApproximateNotUsed
						.isSelected();
				try {
					// On text that is not an integer, such as "abc", the old threshold is kept and
					// the failure is logged at FINE.
					chart.approximationThreshold = Integer
							.parseInt(threshold.getText());
				} catch (NumberFormatException ex) {
					LOGGER.log(Level.FINE,"Failed to parse integer. Invalid number.",ex);
				}
			}

			// Written for every chart type; a disabled box writes back the same value it was
			// loaded with.
			chart.setDrawSeriesOnCategoryAxis(
					drawSeriesOnCategoryAxis.isSelected());

			chartMain.setModified();
			chart.doNewSurface(); // rebuild the 3D surface to re-draw.
			chartMain.updateNavigationPanel(chart);
			chartMain.chartPanel.repaint();

		} else if (c == cancelButton) {
			dispose();
		}
	}
}
