/*
 * Modal dialog that edits a chart's main title and its four axis titles, indexed 0 to 3 for the X,
 * Y, Z and second axes. init builds the fields and shows only the axis rows that suit the chart
 * type, then fills every field from the chart through getValues. OK writes all five fields back
 * through setTitles, marks the main window modified, repaints and disposes; Cancel disposes
 * without writing. The Variables button opens a VariableDialog, whose selected string is spliced
 * into whichever title field last had focus, as tracked in currentField.
 */
package sellerio.chart.designer;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import sellerio.chart.Chart;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.LanguageEncoder;

public class TitleDialog extends QbDialog implements FocusListener,
		IVariableDialogOwner {
	/**
	 * Column width, in characters, of every title text field.
	 */
	static final int LEN = 30;
	JTextField mainTitle, xtitle, ytitle, ztitle, stitle;
	/**
	 * Target of variable insertion; it starts as the main title field and is moved by focusGained.
	 */
	JTextField currentField;
	JButton okButton, cancelButton, variableButton;
	VariableDialog variableDialog;
	Chart chart;
	ChartMain chartMain;

	public TitleDialog(ChartMain frame, Chart chart) {
		super(frame, LanguageEncoder.getText("Chart Titles"), true);
		chartMain = frame;
		this.chart = chart;
		init();
	}

	private void init() {
		setBackground(Color.lightGray);
		mainTitle = new JTextField(LEN);
		xtitle = new JTextField(LEN);
		ytitle = new JTextField(LEN);
		ztitle = new JTextField(LEN);
		stitle = new JTextField(LEN);
		variableButton = new JButton(LanguageEncoder.getText("Variables..."));
		okButton = new JButton(LanguageEncoder.getText("OK"));
		cancelButton = new JButton(LanguageEncoder.getText("Cancel"));

		mainTitle.addActionListener(this);
		xtitle.addActionListener(this);
		ytitle.addActionListener(this);
		stitle.addActionListener(this);
		ztitle.addActionListener(this);
		variableButton.addActionListener(this);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		mainTitle.addFocusListener(this);
		xtitle.addFocusListener(this);
		ytitle.addFocusListener(this);
		ztitle.addFocusListener(this);
		stitle.addFocusListener(this);

		BorderPanel titlePanel = new BorderPanel(
				LanguageEncoder.getText("Titles"));
		// Zero rows with one column lets the grid grow by one row for each title panel added
		// below.
		titlePanel.setLayout(new GridLayout(0, 1));
		FlowLayout flowLayout = new FlowLayout();
		JPanel mainTitlePanel = new JPanel();
		mainTitlePanel.setLayout(flowLayout);
		mainTitlePanel.add(new JLabel(LanguageEncoder.getText("Chart :"),
				SwingConstants.LEFT));
		mainTitlePanel.add(mainTitle);
		JPanel xTitlePanel = new JPanel();
		xTitlePanel.setLayout(flowLayout);
		xTitlePanel.add(new JLabel(LanguageEncoder.getText("X-axis :"),
				SwingConstants.LEFT));
		xTitlePanel.add(xtitle);
		JPanel yTitlePanel = new JPanel();
		yTitlePanel.setLayout(flowLayout);
		int chartType = chart.getChartType();
		if (chartType == 19) {
			yTitlePanel.add(new JLabel(LanguageEncoder.getText("Axis :"),
					SwingConstants.LEFT));
		} else {
			yTitlePanel.add(new JLabel(LanguageEncoder.getText("Y-axis :"),
					SwingConstants.LEFT));
		}
		yTitlePanel.add(ytitle);
		JPanel zTitlePanel = new JPanel();
		zTitlePanel.setLayout(flowLayout);
		zTitlePanel.add(new JLabel(LanguageEncoder.getText("Z-axis :"),
				SwingConstants.LEFT));
		zTitlePanel.add(ztitle);
		JPanel sTitlePanel = new JPanel();
		sTitlePanel.setLayout(flowLayout);
		sTitlePanel.add(new JLabel(LanguageEncoder.getText("2nd-axis :"),
				SwingConstants.LEFT));
		sTitlePanel.add(stitle);

		titlePanel.add(mainTitlePanel);

		currentField = mainTitle;
		// axis title rows are shown only for chart types that have those axes
		if (!Chart.isCircularChart(chartType)
				&& (chartType != 17)) {
			// The X row is left out for types 16 and 19, while the Y row is kept; for type 19 that
			// row is labelled "Axis :" instead.
			if ((chartType != 16)
					&& (chartType != 19)) {
				titlePanel.add(xTitlePanel);
			}
			titlePanel.add(yTitlePanel);
			if (!chart.is2DimChart()) {
				titlePanel.add(zTitlePanel);
			}
		}
		if (!Chart.isCircularChart(chartType)
				&& !Chart.isCoordinateType(chartType)) {
			// The second-axis row appears only when the chart has a sub-value column, meaning
			// subvalueCol is not negative.
			if (chart.subvalueCol >= 0) {
				titlePanel.add(sTitlePanel);
			}
		}
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(variableButton);
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		JPanel cop = (JPanel) getContentPane();
		cop.add("Center", titlePanel);
		cop.add("South", buttonPanel);
		setSize(getPreferredSize());
		// Hidden rows are still loaded here, so setTitles later writes their unchanged values back
		// to the chart.
		getValues();
	}

	public ChartMain getChartMain() {
		return chartMain;
	}

	/**
	 * Clearing the reference makes the next Variables click build a new VariableDialog rather than
	 * bring the old one to the front.
	 */
	public void resetVariableDialog() {
		variableDialog = null;
	}

	/**
	 * Replaces the selected text, or inserts at the caret when nothing is selected, and puts a
	 * space between the inserted string and any following text that does not already start with
	 * one; e.g. "Sales" with the caret at 0 and "X" as the selected string becomes "X Sales".
	 */
	public void insertSelectedString() {
		String newStr = variableDialog.getSelectedString();
		String text = currentField.getText();
		String before = null;
		String after = null;
		if (currentField.getSelectedText() != null) {
			before = text.substring(0, currentField.getSelectionStart());
			after = text.substring(currentField.getSelectionEnd());
		} else {
			before = text.substring(0, currentField.getCaretPosition());
			after = text.substring(currentField.getCaretPosition());
		}
		if (after != null) {
			if ((after.length() > 0) && (after.charAt(0) != ' ')) {
				after = " " + after;
			}
		}
		currentField.setText(before + newStr + after);
	}

	private void getValues() {
		mainTitle.setText(chart.getTitle());
		xtitle.setText(chart.getAxisTitle(0));
		ytitle.setText(chart.getAxisTitle(1));
		ztitle.setText(chart.getAxisTitle(2));
		stitle.setText(chart.getAxisTitle(3));
	}

	/**
	 * Only the five title fields change currentField; focus moving to a button leaves it on the
	 * last title field, so insertion after clicking Variables still goes there.
	 */
	public void focusGained(FocusEvent e) {
		Object target = e.getSource();

		if (target == mainTitle) {
			currentField = mainTitle;
		} else if (target == xtitle) {
			currentField = xtitle;
		} else if (target == ytitle) {
			currentField = ytitle;
		} else if (target == ztitle) {
			currentField = ztitle;
		} else if (target == stitle) {
			currentField = stitle;
		}
	}

	public void focusLost(FocusEvent e) {
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == variableButton) {
			// Only one variable dialog is kept; a second click brings the existing one forward.
			if (variableDialog == null) {
				variableDialog = new VariableDialog(this);
				variableDialog.setVisible(true);
			} else {
				variableDialog.toFront();
			}
		} else if (source == okButton) {
			// The variable dialog is closed first so it does not stay open after this dialog is
			// disposed.
			if (variableDialog != null) {
				variableDialog.close();
			}
			setTitles();
			chartMain.setModified();
			chartMain.qbpaint();
			dispose();
		} else if (source == cancelButton) {
			if (variableDialog != null) {
				variableDialog.close();
			}
			dispose();
		}
	}

	private void setTitles() {
		chart.setTitle(mainTitle.getText());
		chart.setAxisTitle(xtitle.getText(), 0);
		chart.setAxisTitle(ytitle.getText(), 1);
		chart.setAxisTitle(ztitle.getText(), 2);
		chart.setAxisTitle(stitle.getText(), 3);
	}
}
