/*
 * Modal dialog that edits a PolyLine's dash pattern, thickness, end arrows and area fill, then
 * repaints the owning ChartMain. The line style is a single int: bits 16–23 hold the fill pixel
 * count, bits 8–15 the empty pixel count, and bits 0–7 a point style. The constructor saves the
 * current style and thickness, and initStates maps the saved style onto a preset radio button or
 * the custom spin boxes. setStates keeps the spin boxes in step with the chosen preset and locks
 * controls while the area is filled. OK repacks the bytes and writes them to the line; Cancel
 * discards all changes.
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.QbDialog;
import sellerio.common.swing.SpinBox;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.util.PolyLine;

public class PolyLineDialog extends QbDialog {

	ChartMain chartMain;
	PolyLine dLine;
	JRadioButton cbSolid, cbDotted, cbDash, cbCustomize;
	JCheckBox drawStartArrow, drawEndArrow, fillArea;
	SpinBox sbFill, sbEmpty, sbThick;
	JButton okButton, cancelButton;
	/**
	 * Values captured at open. Style and thickness are compared against them on OK, and
	 * pointStyleSave is the low byte carried into the rebuilt style.
	 */
	int lineStyleSave, pointStyleSave, thicknessSave;

	public PolyLineDialog(ChartMain chartMain, PolyLine dLine) {
		super(chartMain, LanguageEncoder.getText("Define Line Style..."), true);
		this.chartMain = chartMain;
		this.dLine = dLine;
		lineStyleSave = dLine.getLineStyle();
		// Keeps the low byte; for example, a style of 0x140503 gives 3.
		pointStyleSave = lineStyleSave % 256;
		thicknessSave = dLine.getThickness();
		init();
		pack();
		this.setSize(getPreferredSize());
	}

	private void init() {

		setBackground(Color.lightGray);
		JPanel mainPanel = new JPanel(new BorderLayout());
		{
			JPanel stylePanel = new JPanel(new BorderLayout());
			{
				JPanel standardPanel = new BorderPanel(LanguageEncoder
						.getText("Standard Style"));
				{
					standardPanel.setLayout(new GridLayout(2, 2));
					standardPanel.add(cbSolid = new JRadioButton(
							LanguageEncoder.getText("Solid"), true));
					standardPanel.add(cbDotted = new JRadioButton(
							LanguageEncoder.getText("Dotted"), false));
					standardPanel.add(cbDash = new JRadioButton(LanguageEncoder
							.getText("Dash"), false));
					standardPanel
							.add(cbCustomize = new JRadioButton(
									LanguageEncoder.getText("Customize"),
									false));
					ButtonGroup bg = new ButtonGroup();
					bg.add(cbSolid);
					bg.add(cbDotted);
					bg.add(cbDash);
					bg.add(cbCustomize);
					cbSolid.addItemListener(this);
					cbDotted.addItemListener(this);
					cbDash.addItemListener(this);
					cbCustomize.addItemListener(this);
				}
				stylePanel.add("North", standardPanel);

				JPanel customizePanel = new BorderPanel(LanguageEncoder
						.getText("Customize"));
				{
					customizePanel.setLayout(new GridLayout(2, 2));
					customizePanel.add(new JLabel(LanguageEncoder
							.getText("Fill pixel")));
					// The 0–255 range keeps each count within its own byte of the packed style.
					customizePanel.add(sbFill = new SpinBox(0, 255));
					customizePanel.add(new JLabel(LanguageEncoder
							.getText("Empty pixel")));
					customizePanel.add(sbEmpty = new SpinBox(0, 255));
				}
				stylePanel.add("Center", customizePanel);
			}
			mainPanel.add("North", stylePanel);

			JPanel thicknessPanel = new JPanel();
			{
				thicknessPanel.setLayout(new GridLayout(3, 2));
				thicknessPanel.add(new JLabel(LanguageEncoder
						.getText("Line thickness")));
				thicknessPanel.add(sbThick = new SpinBox(1, 100));
				thicknessPanel.add(drawStartArrow = new JCheckBox(
						LanguageEncoder.getText("Show Start Point Arrow")));
				thicknessPanel.add(drawEndArrow = new JCheckBox(LanguageEncoder
						.getText("Show End Point Arrow")));
				thicknessPanel.add(fillArea = new JCheckBox(LanguageEncoder
						.getText("Fill Area")));
				thicknessPanel.add(new JLabel(""));
				// Only the style radios and this checkbox drive itemStateChanged; the arrow
				// checkboxes are only read on OK.
				fillArea.addItemListener(this);
			}
			mainPanel.add("Center", thicknessPanel);

			JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			{
				buttonPanel.add(okButton = new JButton(LanguageEncoder
						.getText("OK")));
				buttonPanel.add(cancelButton = new JButton(LanguageEncoder
						.getText("Cancel")));
				okButton.addActionListener(this);
				cancelButton.addActionListener(this);
			}
			mainPanel.add("South", buttonPanel);
		}
		// Runs after every control exists and after the listeners are attached, so selections made
		// here also pass through itemStateChanged.
		initStates();
		JPanel cop = (JPanel) getContentPane();
		cop.add("Center", mainPanel);
	}

	public void actionPerformed(ActionEvent e) {

		Object source = e.getSource();
		if (source == okButton) {
			// line style packs fill pixels, empty pixels and point style into bytes
			int newStyle = (sbFill.getValue() * 256 + sbEmpty.getValue()) * 256
					+ pointStyleSave;
			// For a preset, setStates has already loaded its bytes into the spin boxes, so
			// newStyle equals the preset value; for example, Dash gives (20*256+5)*256+0 =
			// 0x140500.
			int newThickness = sbThick.getValue();
			// Style and thickness are written together when either one differs. The arrow and fill
			// flags below are always written, and OK always marks the chart modified.
			if (newStyle != lineStyleSave || newThickness != thicknessSave) {
				dLine.setLineStyle(newStyle);
				dLine.setThickness(newThickness);
			}
			dLine.setArrowAtStartPointVisible(drawStartArrow.isSelected());
			dLine.setArrowAtEndPointVisible(drawEndArrow.isSelected());
			dLine.setFillArea(fillArea.isSelected());
			chartMain.setModified();
			chartMain.qbpaint();
			this.setVisible(false);
			this.dispose();
		} else if (source == cancelButton) {
			this.setVisible(false);
			this.dispose();
		}

	}

	public void itemStateChanged(ItemEvent e) {
		// Every item event, from a style radio or from the fill checkbox, runs this check because
		// filling needs at least three points. Unchecking the box here fires another item event,
		// and that event then reaches setStates.
		if (dLine.getPoints().size() < 3 && fillArea.isSelected()) {
			new MessageDialog(chartMain, LanguageEncoder.getText("Error"))
					.show("fillArea cannot be enabled when there"
							+ "     are fewer than 3 points!");
			fillArea.setSelected(false);
		} else {
			setStates();
		}
	}

	private void initStates() {
		sbThick.setValue(thicknessSave);
		drawStartArrow.setSelected(dLine.isArrowAtStartPointVisible());
		drawEndArrow.setSelected(dLine.isArrowAtEndPointVisible());
		fillArea.setSelected(dLine.isFillArea());

		// Only these three exact values map to presets; any other value, including a preset
		// pattern with a non-zero point byte, is shown as custom.
		if (lineStyleSave == 0X000000) {
			cbSolid.setSelected(true);
		} else if (lineStyleSave == 0X140500) {
			cbDash.setSelected(true);
		} else if (lineStyleSave == 0X050500) {
			cbDotted.setSelected(true);
		} else {
			cbCustomize.setSelected(true);
			// Decodes the two upper bytes; for example, 0x0A0300 gives 10 fill pixels and 3 empty
			// pixels.
			int fillValue = lineStyleSave / 256 / 256;
			int emptyValue = (lineStyleSave / 256) % 256;
			sbFill.setValue(fillValue);
			sbEmpty.setValue(emptyValue);
		}
		setStates();
	}

	/**
	 * Re-derives control values and enabled states from the current selections; it is called after
	 * each accepted item event and once from initStates.
	 */
	private void setStates() {
		if (cbCustomize.isSelected()) {
			sbFill.setEnabled(true);
			sbEmpty.setEnabled(true);
		} else {
			sbFill.setEnabled(false);
			sbEmpty.setEnabled(false);
			int style = -1;
			if (cbSolid.isSelected()) {
				style = 0X000000;
				// Each preset has a zero low byte, so choosing a preset resets the carried point
				// style to 0.
				pointStyleSave = style % 256;
			} else if (cbDash.isSelected()) {
				style = 0X140500;
				pointStyleSave = style % 256;
			} else if (cbDotted.isSelected()) {
				style = 0X050500;
				pointStyleSave = style % 256;
			}
			// Shows the preset's counts; for example, Dotted (0x050500) gives fill 5 and empty 5,
			// and Solid gives 0 and 0.
			int fillValue = style / 256 / 256;
			int emptyValue = (style / 256) % 256;
			sbFill.setValue(fillValue);
			sbEmpty.setValue(emptyValue);
		}
		// Whichever branch ran above, these lines set the final enabled state of each control from
		// fillArea alone: while the area is filled, style, thickness and arrows are all locked.
		sbFill.setEnabled(!fillArea.isSelected());
		sbEmpty.setEnabled(!fillArea.isSelected());
		cbSolid.setEnabled(!fillArea.isSelected());
		cbDash.setEnabled(!fillArea.isSelected());
		cbDotted.setEnabled(!fillArea.isSelected());
		cbCustomize.setEnabled(!fillArea.isSelected());
		sbThick.setEnabled(!fillArea.isSelected());
		drawStartArrow.setEnabled(!fillArea.isSelected());
		drawEndArrow.setEnabled(!fillArea.isSelected());

	}
}
