/*
 * Shows a modal dialog with three check boxes for Gantt options: drawing arrows, showing the X
 * axis as time, and showing it by day of week. Each box starts from the chart's current setting.
 * On OK, setValues writes all three back to the chart, and the chart is then marked modified and
 * repainted.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

import sellerio.chart.Chart;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.QbDialog;
import sellerio.common.swing.SpinBox;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.util.internal.IOUtil;

public class GanttDialog extends QbDialog {

	JCheckBox checkArrowsDrawn, checkDisplayTime, checkDisplayWeek;
	SpinBox spinRatio;
	JButton okButton, cancelButton;
	Chart chart;
	ChartMain chartMain;

	public GanttDialog (JFrame frame, Chart chart) {
		super (frame, LanguageEncoder.getText("Gantt Options"), true);
		// frame must be a ChartMain; any other JFrame makes this cast throw ClassCastException.
		this.chartMain = (ChartMain) frame;
		this.chart = chart;
		init();
	}

	private void init() {
		setBackground(Color.lightGray);
		JPanel subPanel10 = new BorderPanel("Gantt Chart Option");
		subPanel10.setLayout(new BoxLayout(subPanel10, BoxLayout.Y_AXIS));

		JPanel subPanel0 = new JPanel (new BorderLayout());
		subPanel0.add ("West", checkArrowsDrawn =
		    new JCheckBox(LanguageEncoder.getText("Draw Arrows")));
		checkArrowsDrawn.setSelected(chart.isGanttArrowsDrawn());

		JPanel subPanel1 = new JPanel (new BorderLayout());
		subPanel1.add ("West", checkDisplayTime =
		    new JCheckBox(LanguageEncoder.getText("Display X-Axis in Time")));
		// The two X-axis boxes read and write the settings of axis 0 only.
		checkDisplayTime.setSelected(chart.isLabelDateTimeDisplay(0));

		JPanel subPanel2 = new JPanel (new BorderLayout());
		subPanel2.add ("West", checkDisplayWeek =
		    new JCheckBox(LanguageEncoder.getText("Display X-Axis in Day of Week")));
		checkDisplayWeek.setSelected(chart.isDisplayByWeek(0));

		subPanel10.add (subPanel0);
		subPanel10.add (subPanel1);
		subPanel10.add (subPanel2);

		// When IOUtil.isJava2D() returns false, setValues runs during construction and copies the
		// just-loaded box states straight back to the chart before the dialog is shown.
		if(!IOUtil.isJava2D()) {
			setValues();
		}

		JPanel buttonPanel = new JPanel (new FlowLayout(FlowLayout.RIGHT));
		okButton = new JButton (LanguageEncoder.getText("OK"));
		okButton.addActionListener(this);
		cancelButton = new JButton (LanguageEncoder.getText("Cancel"));
		cancelButton.addActionListener(this);
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		JPanel cop = (JPanel) getContentPane ();
		cop.add ("Center", subPanel10);
		cop.add ("South", buttonPanel);
		pack();
		setSize(getPreferredSize());
	}

	private void setValues() {
		chart.setGanttArrowsDrawn(checkArrowsDrawn.isSelected());
		chart.setLabelDateTimeDisplay(0, checkDisplayTime.isSelected());
		chart.setDisplayByWeek(0, checkDisplayWeek.isSelected());
	}

	/** @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent) */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		// OK applies the boxes before marking the document modified and repainting the chart
		// panel. Cancel closes without writing anything, and any other source leaves the dialog
		// open.
		if(source == okButton) {
			setValues();
			chartMain.setModified();
			chartMain.chartPanel.repaint();
			dispose();
		} else if(source == cancelButton) {
			dispose();
		}
	}
}
