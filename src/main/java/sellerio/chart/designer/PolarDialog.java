/*
 * Modal dialog that edits a chart's polar settings: start angle, number of sectors, clockwise or
 * counter-clockwise direction, and whether input data angles are radians or degrees. init builds
 * the form and then loads the chart's current values. The start angle field shows its value in the
 * selected unit, and switching the unit radio buttons converts the text in place. Pressing Enter
 * in either text field passes the angle through the chart's own start-angle calculation and
 * rewrites the field. OK validates and writes back to the chart, then marks the owner modified and
 * repaints it; Cancel only disposes.
 */
package sellerio.chart.designer;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import sellerio.chart.Chart;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.util.internal.QbUtil;

public class PolarDialog extends QbDialog {

	private static final Logger LOGGER = Logger.getLogger(PolarDialog.class
			.getName());
	JTextField textStartAngle, textNoSector;
	JRadioButton radioRadian, radioDegree, radioCW, radioCCW;
	JButton okButton, cancelButton;
	Chart chart;
	ChartMain chartMain;
	/**
	 * Set true only after OK has applied valid values; exposed through isModified().
	 */
	boolean isModified = false;
	/**
	 * Re-entrancy guard: while it is set, recalulateStartAngle returns immediately; the unit
	 * conversions also set it around their own rewrite of the field.
	 */
	boolean recalulateInProcess = false;
	/**
	 * Unit that the start angle text is currently written in, kept apart from the radio selection
	 * so that each conversion runs only when the unit actually changes.
	 */
	boolean isRadian = true;

	public PolarDialog(JFrame owner, Chart chart) {
		super(owner, LanguageEncoder.getText("Polar Options"), true);
		// The owner must be a ChartMain, or this cast throws.
		this.chartMain = (ChartMain) owner;
		this.chart = chart;
		init();
	}

	private void init() {
		setBackground(Color.lightGray);
		JPanel mainPanel = new BorderPanel(LanguageEncoder
				.getText("Polar Options"));

		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		JPanel subPanel1 = new BorderPanel(LanguageEncoder
				.getText("Start Angle"));
		{
			subPanel1.add("West", new JLabel(LanguageEncoder.getText("Value")));
			subPanel1.add("East", textStartAngle = new JTextField("0", 10));
			textStartAngle.addActionListener(this);

		}

		JPanel subPanel4 = new BorderPanel(LanguageEncoder
				.getText("Number Of Sectors"));
		{
			subPanel4.add("West", new JLabel(LanguageEncoder.getText("Value")));
			subPanel4.add("East", textNoSector = new JTextField("0", 10));
			textNoSector.addActionListener(this);

		}
		JPanel subPanel2 = new BorderPanel(LanguageEncoder
				.getText("Input Data Angle Units"));
		{
			ButtonGroup gp1 = new ButtonGroup();
			subPanel2.add("West", radioRadian = new JRadioButton(LanguageEncoder
					.getText("Radians"), true));
			subPanel2.add("East", radioDegree = new JRadioButton(LanguageEncoder
					.getText("Degrees"), false));
			gp1.add(radioRadian);
			gp1.add(radioDegree);
			radioRadian.addItemListener(this);
			radioDegree.addItemListener(this);
		}
		JPanel subPanel3 = new BorderPanel(LanguageEncoder.getText("Direction"));
		{
			ButtonGroup gp2 = new ButtonGroup();
			subPanel3.add("West", radioCW = new JRadioButton(LanguageEncoder
					.getText("Clockwise"), true));
			subPanel3.add("East", radioCCW = new JRadioButton(LanguageEncoder
					.getText("Counter-clockwise"), false));
			gp2.add(radioCW);
			gp2.add(radioCCW);

		}
		{
			mainPanel.add(subPanel2);
			// Empty labels act as spacers between the grouped panels.
			mainPanel.add(new JLabel(""));
			mainPanel.add(subPanel3);
			mainPanel.add(new JLabel(""));
			mainPanel.add(subPanel1);
			mainPanel.add(new JLabel(""));
			mainPanel.add(subPanel4);

		}
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		{
			okButton = new JButton(LanguageEncoder.getText("OK"));
			okButton.addActionListener(this);
			cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
			cancelButton.addActionListener(this);

			buttonPanel.add(okButton);
			buttonPanel.add(cancelButton);
		}

		JPanel contentPane = (JPanel) getContentPane();
		contentPane.add("Center", mainPanel);
		contentPane.add("South", buttonPanel);
		pack();
		this.setSize(getPreferredSize());
		// Loading runs after the radio buttons and their listeners exist, so the unit selections
		// made in getValues pass through itemStateChanged.
		getValues();
	}

	private void getValues() {
		// getStartAngleForChart sets isRadian to the chart's unit before the radio buttons are
		// selected below. When Degrees is then selected, convertToDegree sees that the text is
		// already in degrees and returns without converting again.
		textStartAngle.setText(QbUtil.roundUp(getStartAngleForChart()) + "");
		textNoSector.setText(chart.getNoSectionForPolar() + "");
		if (chart.isClockWiseForPolar()) {
			radioCW.setSelected(true);
		} else {
			radioCCW.setSelected(true);
		}
		if (chart.isRadianForPolar()) {
			radioRadian.setSelected(true);
		} else {
			radioDegree.setSelected(true);
		}
	}

	private String setValues() {
		int tmpNoSec = 0;
		try {
			// A parse failure inside the recalculation is only logged, so the parse on the next
			// line is the one that reports bad text.
			recalulateStartAngle();
			// Stored in radians whatever unit is shown; for example, 90 with Degrees selected is
			// stored as about 1.5708.
			chart.setStartAngleForPolar(getStartAngleInRadian());
		} catch (Exception ex) {
			LOGGER.log(Level.FINEST, "Please enter numeric value for start angle", ex);
			return LanguageEncoder.getText("Please enter numeric value for start angle!");
		}
		try {
			tmpNoSec = Integer.valueOf(textNoSector.getText()).intValue();
		} catch (Exception ex) {
			LOGGER.log(Level.FINEST, "Please enter numeric value for number of sectors!", ex);

			return LanguageEncoder.getText("Please enter numeric value for number of sectors!");
		}
		// Zero, negative and single-sector values are rejected, so this dialog only passes two or
		// more sectors to the chart.
		if (tmpNoSec < 2) {
			LOGGER.finest("Number of sectors:  value has to be greater than 1");
			return LanguageEncoder.getText("Number of sectors:  value has to be greater than 1!");
		}
		chart.setNoSectionForPolar(tmpNoSec);
		chart.setClockWiseForPolar(radioCW.isSelected());
		chart.setRadianForPolar(radioRadian.isSelected());

		// A null return means success; any other return is a translated message for the user.
		return null;

	}

	boolean isModified() {
		return isModified;
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == okButton) {
			String err = setValues();
			// On a validation error the dialog stays open for correction, and the owner is neither
			// marked modified nor repainted.
			if (err != null) {
				new JMessageDialog(this, LanguageEncoder.getText("Warning"),
						err);
				return;
			}
			isModified = true;
			chartMain.setModified();
			chartMain.qbpaint();
			this.dispose();
		} else if (source == textStartAngle) {
			// Enter in either text field re-runs the start-angle calculation.
			recalulateStartAngle();
		} else if (source == textNoSector) {
			recalulateStartAngle();
		} else if (source == cancelButton) {
			this.dispose();
		}
	}

	/**
	 * Parses the field and converts it according to the selected radio button, not isRadian; for
	 * example, 180 with Degrees selected returns π. Non-numeric text throws NumberFormatException.
	 */
	private double getStartAngleInRadian() throws Exception {
		double newVal = Double.valueOf(textStartAngle.getText()).doubleValue();
		if (radioRadian.isSelected()) {
			return newVal;
		}
		return newVal * Math.PI / 180.0;
	}

	/**
	 * Brings an angle into the range 0 to 2π by adding or subtracting whole turns. For example, -7
	 * becomes about -0.717 and then about 5.566. Exactly 2π is left as it is, because only values
	 * above it are reduced.
	 */
	double checkLoopInRadian(double val) {

		while (val < 0) {
			val += 2.0 * Math.PI;
			if (val >= 0) {
				return val;
			}
		}
		while (val > 2.0 * Math.PI) {
			val -= 2.0 * Math.PI;
			if (val <= 2.0 * Math.PI) {
				return val;
			}
		}
		return val;
	}

	/**
	 * Same normalisation in degrees; for example, 725 becomes 365 and then 5, and -30 becomes 330.
	 */
	private double checkLoopInDegree(double val) {
		while (val < 0) {
			val += 360.;
			if (val >= 0) {
				return val;
			}
		}
		while (val > 360.0) {
			val -= 360.0;
			if (val <= 360.0) {
				return val;
			}
		}
		return val;
	}

	/**
	 * Turns the displayed degrees into radians, normalised and rounded; for example, 180 becomes
	 * π.
	 */
	private void convertToRadian() {
		if (isRadian) {
			return;
		}
		recalulateInProcess = true;
		double newVal = Double.valueOf(textStartAngle.getText()).doubleValue();
		newVal = newVal * Math.PI / 180.0;
		newVal = checkLoopInRadian(newVal);
		textStartAngle.setText(QbUtil.roundUp(newVal) + "");
		isRadian = true;
		recalulateInProcess = false;
	}

	private void convertToDegree() {
		if (!isRadian) {
			return;
		}
		recalulateInProcess = true;
		double newVal = Double.valueOf(textStartAngle.getText()).doubleValue();
		// Rounds to whole degrees; for example, 1.5708 radians gives about 90.00002, which becomes
		// 90.
		newVal = Math.rint(newVal / Math.PI * 180.0);
		newVal = checkLoopInDegree(newVal);
		textStartAngle.setText(QbUtil.roundUp(newVal) + "");
		isRadian = false;
		recalulateInProcess = false;
	}

	private double getStartAngleForChart() {
		isRadian = chart.isRadianForPolar();
		if (isRadian) {
			return checkLoopInRadian(chart.getStartAngleForPolar());
		}
		// The chart stores radians, and degrees are shown as whole numbers; for example, a stored
		// π/4 shows as 45.
		return checkLoopInDegree(Math.rint(chart.getStartAngleForPolar()
				* 180.0 / Math.PI));
	}

	/**
	 * Sends the typed angle, in radians, to the chart's calulateStartAngleForPolar, then shows the
	 * normalised result in the unit the field currently holds.
	 */
	private void recalulateStartAngle() {
		if (recalulateInProcess) {
			return;
		}
		recalulateInProcess = true;
		try {
			double newVal = checkLoopInRadian(chart
					.calulateStartAngleForPolar(getStartAngleInRadian()));
			// isRadian, not the radio selection, decides the output unit, because it reflects what
			// the field holds.
			if (!isRadian) {
				newVal = checkLoopInDegree(Math.rint(newVal * 180.0 / Math.PI));
			}
			textStartAngle.setText(QbUtil.roundUp(newVal) + "");
		} catch (Exception ex) {
			LOGGER.log(Level.FINE, "Error recalculating start angle", ex);
		}
		recalulateInProcess = false;
	}

	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		if (source == radioRadian) {
			// Deselection events arrive here too. A conversion whose target unit already matches
			// isRadian returns without changing the text.
			convertToRadian();
		} else if (source == radioDegree) {
			convertToDegree();
		}
	}

}
