/*
 * Edits line chart options in a modal dialog. These are either the uniform point option, for one
 * data dimension, or the drop bar series and flags, plus horizontal or vertical layout and step
 * lines with a step ratio. Turning step lines on or off is applied to the chart at once through
 * itemStateChanged, while the other options are written only when OK passes validation. OK checks
 * the ratio first and then the chart-type options. Any message returned keeps the dialog open and
 * is shown in an error dialog. Cancel only has to undo the live step line state, using
 * initialStepLine captured in init.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import sellerio.chart.Chart;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * <p>Contains the options of a line chart.</p>
 */
public class LineDialog extends QbDialog {

	JButton okButton, cancelButton;
	Chart chart;
	ChartMain chartMain;
	JCheckBox checkBorder, checkDropBar, checkUniform, checkStep;
	JRadioButton verCheckbox, horCheckbox;
	JComboBox series1, series2;
	JTextField stepRatio;
	/**
	 * Set by any checkbox item event and cleared on OK or Cancel; Cancel restores the step line
	 * state only when it is true.
	 */
	boolean stateChanged = false;
	/** Step line state of the chart when the dialog was built. Cancel restores it. */
	boolean initialStepLine;

	/**
	 * Constructs the Dialog window.
	 * @param frame The owner of the constructed Dialog.
	 * @param chart Chart.
	 */
	public LineDialog(JFrame frame, Chart chart) {
		super(frame, LanguageEncoder.getText("Line Chart Options"), true);
		// The owner frame must be a ChartMain, or this cast throws ClassCastException.
		chartMain = (ChartMain) frame;
		this.chart = chart;
		init();
	}

	private void init() {
		setBackground(Color.lightGray);

		JPanel cop = (JPanel)getContentPane();
		cop.setLayout(new BorderLayout());
		JPanel optionPanel = new BorderPanel();
		optionPanel.setLayout(new BorderLayout());
		JPanel mainPanel;
		// Only the branch chosen here creates its controls. In drop bar mode checkUniform stays
		// null, and in uniform mode checkDropBar, checkBorder, series1 and series2 stay null.
		if (chart.dataDim == 1) {
			mainPanel = createUniformPanel();
		} else {
			mainPanel = createDropBarPanel();
		}

		JPanel layoutPanel = new BorderPanel(LanguageEncoder.getText("Set Layout"));
		layoutPanel.setLayout(new GridLayout(1, 2, 5, 5));
		// Layout code 0 is horizontal and 1 is vertical, the same mapping that OK writes back; any
		// other value leaves both buttons unselected.
		horCheckbox = new JRadioButton(LanguageEncoder.getText("Horizontal"), (chart.getLayout() == 0));
		verCheckbox = new JRadioButton(LanguageEncoder.getText("Vertical"), (chart.getLayout() == 1));
		ButtonGroup bg = new ButtonGroup();
		bg.add(horCheckbox);
		bg.add(verCheckbox);
		layoutPanel.add(horCheckbox);
		layoutPanel.add(verCheckbox);

		BorderPanel stepPanel = new BorderPanel(LanguageEncoder.getText("Step Line"));
		stepPanel.setLayout(new GridLayout(0, 1));
		checkStep = new JCheckBox(LanguageEncoder.getText("Draw Step Lines"), chart.showStepLine);		
		// Brings the second step line state in line with showStepLine before the snapshot is
		// taken, so both states agree with what Cancel restores.
		chart.setStepLineState2(chart.showStepLine);
		initialStepLine = chart.showStepLine;
		checkStep.addItemListener(this);
		stepRatio = new JTextField(5);
		stepRatio.setText(Double.toString(chart.stepRatio));
		// The ratio field is editable only while step lines are on; setStepLineEnabled keeps it in
		// step with the checkbox.
		stepRatio.setEnabled(chart.showStepLine);
		// Pressing Enter here reaches actionPerformed, which acts only on the OK and Cancel
		// buttons, so it does nothing.
		stepRatio.addActionListener(this);
		JPanel ratioPanel = new JPanel();
		ratioPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		ratioPanel.add((new JLabel(LanguageEncoder.getText("The ratio of the step line"))));
		ratioPanel.add(stepRatio);
		stepPanel.add(checkStep);		
		stepPanel.add(ratioPanel);

		optionPanel.add("North", mainPanel);
		optionPanel.add("Center", layoutPanel);
		optionPanel.add("South", stepPanel);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		okButton = new JButton(LanguageEncoder.getText("OK"));
		okButton.addActionListener(this);
		cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
		cancelButton.addActionListener(this);
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		cop.add("North", optionPanel);
		cop.add("Center",buttonPanel);
		pack();
		setSize(getPreferredSize());
	}

	private JPanel createUniformPanel() {
		JPanel uniformPanel = new BorderPanel(LanguageEncoder.getText("Line Options"));
		uniformPanel.setLayout(new BorderLayout());
		uniformPanel.add("Center", checkUniform = new JCheckBox(LanguageEncoder.getText("Set Points Uniform")));
		checkUniform.setSelected(chart.isSyncPointColorForLine());
		return uniformPanel;
	}

	private JPanel createDropBarPanel() {
		JPanel dropBarPanel = new BorderPanel(LanguageEncoder.getText("Drop Bar Options"));
		dropBarPanel.setLayout(new GridLayout(0, 2, 5, 5));

		// Both series lists offer the field names of the first mapped data column, and a selected
		// combo index is stored on the chart as is.
		Object[] fieldName = chart.colData[chart.mDataMap[0]].getFieldName();
		series1 = new JComboBox();
		series2 = new JComboBox();

		for (Object element : fieldName) {
			series1.addItem(element.toString());
			series2.addItem(element.toString());
		}

		dropBarPanel.add(new JLabel(LanguageEncoder.getText("Series A")));
		dropBarPanel.add(series1);
		dropBarPanel.add(new JLabel(LanguageEncoder.getText("Series B")));
		dropBarPanel.add(series2);

		dropBarPanel.add(checkDropBar = new JCheckBox(LanguageEncoder.getText("Draw Drop Bar")));
		dropBarPanel.add(checkBorder = new JCheckBox(LanguageEncoder.getText("Draw Border")));
		// A stored series index past the end of the list falls back to 0. For example, a stored
		// index of 7 with 5 field names selects the first name.
		series1.setSelectedIndex(
			chart.getDropBarSeries1() >= fieldName.length ? 0 : chart.getDropBarSeries1());
		series2.setSelectedIndex(
			chart.getDropBarSeries2() >= fieldName.length ? 0 : chart.getDropBarSeries2());
		checkDropBar.setSelected(chart.isShowDropBarForLine());
		checkBorder.setSelected(chart.getDropBarBorderState());
		// Series and border controls start enabled only if drop bars are already shown.
		setDropBarEnabled(chart.isShowDropBarForLine());
		checkDropBar.addItemListener(this);
		return dropBarPanel;
	}

	/**
	 * Uniform mode cannot fail, so it returns null after writing; drop bar mode may return a
	 * validation message.
	 */
	private String setValues() {
		if (chart.dataDim == 1) {
			chart.setSyncPointColorForLine(checkUniform.isSelected());
			return null;
		} else {
			return setDropBarValues();
		}
	}
	
	/**
	 * Blank or non-numeric input returns a message, which blocks OK. The same ratio is written to
	 * both step ratio fields.
	 */
	private String setLineRatio() {
		// Checked on every OK, even when step lines are off and the field is disabled.
		if (stepRatio.getText() == null || stepRatio.getText().trim().equals("")) {
			return "Please enter step ratio value!";
		}
		try {
			// The ratio reaches the chart before setValues runs in actionPerformed. If the
			// chart-type options then fail, the new ratio stays on the chart even after Cancel.
			chart.setStepLineRatio(Double.valueOf(stepRatio.getText()));
			chart.setStepLineRatio2(Double.valueOf(stepRatio.getText()));
		} catch (NumberFormatException e) {
			return "Please enter a numeric step ratio value!";
		}
		return null;
	}

	private String setDropBarValues() {
		// Series and border are checked and written only while drop bars are ticked; when
		// unticked, the stored values stay as they were.
		if (checkDropBar.isSelected()) {
			int index1 = series1.getSelectedIndex();
			int index2 = series2.getSelectedIndex();
			// -1 means the combo has no selection.
			if (index1 == -1) {
				return LanguageEncoder.getText("Please select Series A!");
			}
			if (index2 == -1) {
				return LanguageEncoder.getText("Please select Series B!");
			}
			// Choosing the same series twice is rejected; for example, A and B both at index 2
			// return this message and write nothing.
			if (index1 == index2) {
				return LanguageEncoder.getText("Series A cannot be the same as Series B!");
			}
			chart.setDropBarSeries1(index1);
			chart.setDropBarSeries2(index2);
			chart.setShowDropBarForLine(checkDropBar.isSelected());
			chart.setDropBarBorderState(checkBorder.isSelected());
		}
		// The show flag is written in both cases, which is how unticking turns drop bars off.
		chart.setShowDropBarForLine(checkDropBar.isSelected());
		return null;
	}

	/**
	 * Reached from the step checkbox and, in drop bar mode, the drop bar checkbox. Each event
	 * refreshes both groups instead of checking the source.
	 */
	public void itemStateChanged(ItemEvent e) {
		// checkDropBar is null in uniform mode.
		if (checkDropBar != null) {
			setDropBarEnabled(checkDropBar.isSelected());
		}
		setStepLineEnabled(checkStep.isSelected());
		stateChanged = true;
	}
	
	public void setStepLineEnabled(boolean b) {
		stepRatio.setEnabled(b);
		// Both step line states on the chart change together, so the chart follows the checkbox
		// while the dialog is open rather than waiting for OK.
		chart.setStepLineState(b);
		chart.setStepLineState2(b);
	}

	public void setDropBarEnabled(boolean b) {
		series1.setEnabled(b);
		series2.setEnabled(b);
		checkBorder.setEnabled(b);
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == okButton) {
			// The ratio is checked first and the chart-type options second; the second check is
			// skipped once the first returns a message.
			String msg = setLineRatio();
			if (msg == null) {
				msg = setValues();
			}
			if (msg == null) {
				chartMain.setModified();
				// Layout is written only after all checks pass, mapping the radio buttons back to
				// 0 or 1.
				chart.setLayout(horCheckbox.isSelected() ? 0 : 1);
				chartMain.chartPanel.repaint();
				stateChanged = false;
				dispose();
			} else {
				// The dialog stays open, so the user can correct the input and press OK again.
				new MessageDialog(chartMain, LanguageEncoder.getText("Error")).show(msg);
			}
		} else if (source == cancelButton) {
			// Only the step line state needs undoing, since the other options reach the chart
			// through OK, apart from a ratio written during a failed OK.
			if (stateChanged) {
				// Undoes a live step line change by restoring the state the chart had when the
				// dialog was built.
				setStepLineEnabled(initialStepLine);
			}
			stateChanged = false;
			dispose();
		}
	}
}
