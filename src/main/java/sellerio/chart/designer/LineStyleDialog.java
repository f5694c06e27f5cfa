/*
 * Modal dialog that edits a DataLine's line style and, when enabled, its thickness. A style int
 * packs three bytes as (fill*256 + empty)*256 + point. The dialog keeps the point byte, lets the
 * user pick a preset or enter fill and empty pixel counts, and on OK packs them back into the
 * line. Radio-button changes drive setStates, which either loads a preset into the spin boxes and
 * locks them or unlocks them for custom input. Trend lines get no preset panel and always edit
 * fill and empty directly.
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import sellerio.chart.DataLine;
import sellerio.chart.TrendLine;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.QbDialog;
import sellerio.common.swing.SpinBox;
import sellerio.common.util.internal.LanguageEncoder;

public class LineStyleDialog extends QbDialog {

    ChartMain chartMain;

    DataLine dLine;

    // components
    JRadioButton cbSolid, // solid line
	    cbDotted, // dotted line
	    cbDash, // dash line
	    cbCustomize; // customize line style

    SpinBox sbFill, // fill pixel
	    sbEmpty, // empty pixel
	    sbThick; // thickness

    JButton okButton, cancelButton;

    /**
     * Values read from the line at construction. OK compares against them to decide whether to
     * write back and repaint, and pointStyleSave supplies the low byte of the new style.
     */
    int lineStyleSave, pointStyleSave, thicknessSave;

    /**
     * When false, sbThick is never created and stays null, so each use of it checks for null
     * first.
     */
    boolean showThickness;

    public LineStyleDialog(ChartMain chartMain, DataLine dLine) {
	this(chartMain, dLine, true);
    }

    public LineStyleDialog(ChartMain chartMain, DataLine dLine,
	    boolean showThickness) {
	super(chartMain, LanguageEncoder.getText("Define Line Style..."), true);
	this.chartMain = chartMain;
	this.dLine = dLine;
	this.lineStyleSave = dLine.getLineStyle();
	// This dialog never changes the low byte of the style; e.g. style 197121 keeps point 1.
	this.pointStyleSave = lineStyleSave % 256;
	this.thicknessSave = dLine.getThickness();
	this.showThickness = showThickness;

	// init must run before pack so the layout has every component to size.
	init();
	pack();
	setSize(getPreferredSize());
    }

    private void init() {
	setBackground(Color.lightGray);

	JPanel mainPanel = new JPanel(new BorderLayout());

	JPanel stylePanel = new JPanel(new BorderLayout());
	JPanel standardPanel = new BorderPanel(LanguageEncoder
		.getText("Standard Style"));
	standardPanel.setLayout(new GridLayout(2, 2));
	standardPanel.add(cbSolid = new JRadioButton(LanguageEncoder
		.getText("Solid"), true));
	standardPanel.add(cbDotted = new JRadioButton(LanguageEncoder
		.getText("Dotted"), false));
	standardPanel.add(cbDash = new JRadioButton(LanguageEncoder
		.getText("Dash"), false));
	standardPanel.add(cbCustomize = new JRadioButton(LanguageEncoder
		.getText("Customize"), false));
	ButtonGroup bg = new ButtonGroup();
	bg.add(cbSolid);
	bg.add(cbDotted);
	bg.add(cbDash);
	bg.add(cbCustomize);
	// A ButtonGroup switch fires one event for the deselected button and one for the selected one,
	// so setStates runs twice and ends on the same final selection.
	cbSolid.addItemListener(this);
	cbDotted.addItemListener(this);
	cbDash.addItemListener(this);
	cbCustomize.addItemListener(this);

	// if for trendline, no standard style available
	if (!(dLine instanceof TrendLine))
	    stylePanel.add("North", standardPanel);

	JPanel customizePanel = new BorderPanel(LanguageEncoder
		.getText("Customize"));
	customizePanel.setLayout(new GridLayout(2, 2));
	customizePanel.add(new JLabel(LanguageEncoder.getText("Fill pixel")));
	customizePanel.add(sbFill = new SpinBox(0, 255));
	customizePanel.add(new JLabel(LanguageEncoder.getText("Empty pixel")));
	customizePanel.add(sbEmpty = new SpinBox(0, 255));
	stylePanel.add("Center", customizePanel);
	mainPanel.add("North", stylePanel);

	if (showThickness) {
	    JPanel thicknessPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	    thicknessPanel.add(new JLabel(LanguageEncoder
		    .getText("Line thickness")));
	    thicknessPanel.add(sbThick = new SpinBox(1, 100));
	    mainPanel.add("Center", thicknessPanel);
	}

	JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	buttonPanel.add(okButton = new JButton(LanguageEncoder.getText("OK")));
	buttonPanel.add(cancelButton = new JButton(LanguageEncoder
		.getText("Cancel")));
	okButton.addActionListener(this);
	cancelButton.addActionListener(this);
	mainPanel.add("South", buttonPanel);

	// initStates must run only after every spin box exists, because it writes to sbThick, sbFill
	// and sbEmpty.
	initStates();

	JPanel pane = (JPanel) getContentPane();
	pane.add("Center", mainPanel);
    }

    public void actionPerformed(ActionEvent e) {
	Object source = e.getSource();
	if (source == okButton) {
	    // Packs fill and empty above the preserved point byte; e.g. fill 3, empty 2, point 1 gives
	    // (3*256+2)*256+1 = 197121.
	    int newStyle = (sbFill.getValue() * 256 + sbEmpty.getValue()) * 256
		    + pointStyleSave;

	    // Without a thickness box, the thickness compared and written is 1.
	    int newThickness = 1;
	    if (sbThick != null)
		newThickness = sbThick.getValue();

	    // set user define line style
	    if (newStyle != lineStyleSave || newThickness != thicknessSave) {
		dLine.setLineStyle(newStyle);
		dLine.setThickness(newThickness);
		chartMain.setModified();
		chartMain.qbpaint();
	    }

	    setVisible(false);
	    this.dispose();
	} else if (source == cancelButton) {
	    setVisible(false);
	    this.dispose();
	}
    }

    // Item state changed
    public void itemStateChanged(ItemEvent e) {
	setStates();
    }

    // set initial button check box and spin box states
    private void initStates() {
	// Exact matches with the three preset constants select a preset. Any other value, and every
	// value for a trend line, selects Customize and fills the spin boxes by reversing the packing;
	// e.g. 197121 gives fill 197121/256/256 = 3 and empty (197121/256)%256 = 2.
	if (sbThick != null)
	    sbThick.setValue(thicknessSave);

	// set button states
	if (!(dLine instanceof TrendLine) && lineStyleSave == 0)
	    cbSolid.setSelected(true);
	else if (!(dLine instanceof TrendLine) && lineStyleSave == 1312000)
	    cbDash.setSelected(true);
	else if (!(dLine instanceof TrendLine) && lineStyleSave == 328960)
	    cbDotted.setSelected(true);
	else {
	    cbCustomize.setSelected(true);
	    int fillValue = lineStyleSave / 256 / 256;
	    int emptyValue = (lineStyleSave / 256) % 256;
	    // set spin box states
	    sbFill.setValue(fillValue);
	    sbEmpty.setValue(emptyValue);
	}
	setStates();
    }

    // set button states
    private void setStates() {
	// Custom mode or a trend line leaves the spin boxes editable with their current values.
	// Otherwise the selected preset is decoded into the spin boxes and they are disabled, so OK
	// packs exactly that preset's fill and empty.
	if (cbCustomize.isSelected() || dLine instanceof TrendLine) {
	    sbFill.setEnabled(true);
	    sbEmpty.setEnabled(true);
	} else {
	    sbFill.setEnabled(false);
	    sbEmpty.setEnabled(false);

	    // If no button is selected, style stays -1, and integer division gives fill 0 and empty 0.
	    int style = -1;
	    if (cbSolid.isSelected()) {
		style = 0;
		// Each preset constant is a multiple of 256 (0, 5125*256, 1285*256), so choosing a preset
		// resets the saved point byte to 0.
		pointStyleSave = style % 256;
	    } else if (cbDash.isSelected()) {
		style = 1312000;
		pointStyleSave = style % 256;
	    } else if (cbDotted.isSelected()) {
		style = 328960;
		pointStyleSave = style % 256;
	    }
	    int fillValue = style / 256 / 256;
	    int emptyValue = (style / 256) % 256;
	    // set spin box states
	    sbFill.setValue(fillValue);
	    sbEmpty.setValue(emptyValue);
	}
    }
}
