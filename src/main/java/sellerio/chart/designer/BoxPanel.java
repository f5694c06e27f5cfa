/*
 * Bordered panel with a horizontal/vertical radio pair for a box chart's layout; init loads the
 * pair from the chart and setValues writes the choice back.
 */
package sellerio.chart.designer;

import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import sellerio.chart.Chart;
import sellerio.common.swing.BorderPanel;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * Tab/Dialog for the Box options.
 */
public class BoxPanel extends BorderPanel  {

	JComboBox choice [];
	ChartMain chartMain;
	Chart     chart;
	JRadioButton verCheckbox;
	JRadioButton horCheckbox;

public BoxPanel(Frame frame,Chart chart) {
	super(LanguageEncoder.getText("Box Chart Options"));
	// The frame must be a ChartMain, or this cast throws ClassCastException.
	chartMain = (ChartMain) frame;
	this.chart = chart;
	init();
}

private void init() {
	JPanel layoutPanel = new JPanel(new GridLayout(1, 2, 5, 5));
	// layout: 0 = horizontal, 1 = vertical
	horCheckbox = new JRadioButton(LanguageEncoder.getText("Horizontal"), chart.getLayout() == 0);
	verCheckbox = new JRadioButton(LanguageEncoder.getText("Vertical"), chart.getLayout() == 1);
	ButtonGroup cg1 = new ButtonGroup();
	cg1.add(horCheckbox);
	cg1.add(verCheckbox);
	layoutPanel.add(horCheckbox);
	layoutPanel.add(verCheckbox);
	add("Center", layoutPanel);
}

public void setValues() {
	// Anything but the horizontal button writes 1, so a chart whose layout was neither 0 nor 1,
	// which leaves both radios unselected, becomes vertical.
	chart.setLayout(horCheckbox.isSelected() ? 0 : 1);
}
}
