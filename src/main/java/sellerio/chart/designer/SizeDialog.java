/*
 * Shows width and height fields filled with the given size. On OK both are parsed as integers;
 * text that is not a number counts as 0. A single test therefore rejects non-numbers and values of
 * zero or less, and keeps the dialog open. The chart is changed only when the size really differs:
 * a backup is made, the panel is resized and updated, the chart is marked modified and the size
 * label is refreshed. Cancel, or an unchanged size, just closes the dialog.
 */
package sellerio.chart.designer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * Modal dialog that sets the canvas size of the chart in pixels.
 */
public class SizeDialog extends QbDialog {
	private ChartMain chartMain;
	private JTextField widthField, heightField;
	private JButton okButton, cancelButton;

	public SizeDialog(ChartMain chartMain, int width, int height) {
		super(chartMain, LanguageEncoder.getText("Canvas Size"), true);
		this.chartMain = chartMain;
		setBackground(Color.lightGray);
		widthField = new JTextField(String.valueOf(width), 6);
		heightField = new JTextField(String.valueOf(height), 6);
		JPanel sizePanel = new BorderPanel(LanguageEncoder.getText("Canvas Size"));
		sizePanel.setLayout(new GridLayout(2, 2, 5, 5));
		sizePanel.add(new JLabel(LanguageEncoder.getText("Width")));
		sizePanel.add(widthField);
		sizePanel.add(new JLabel(LanguageEncoder.getText("Height")));
		sizePanel.add(heightField);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		okButton = new JButton(LanguageEncoder.getText("OK"));
		okButton.addActionListener(this);
		buttonPanel.add(okButton);
		cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton);
		JPanel cop = (JPanel) getContentPane();
		cop.add("Center", sizePanel);
		cop.add("South", buttonPanel);
		pack();
		setLocationRelativeTo(chartMain);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			int w, h;
			try {
				w = Integer.parseInt(widthField.getText().trim());
				h = Integer.parseInt(heightField.getText().trim());
			} catch (NumberFormatException ex) {
				// For example, "abc" or "640.5" in either field makes both values 0, which the
				// next test rejects.
				w = h = 0;
			}
			if (w <= 0 || h <= 0) {
				new MessageDialog(chartMain, LanguageEncoder.getText("Error"))
						.show(LanguageEncoder.getText("Please enter a width and a height greater than 0."));
				return;
			}
			// Comparing with the chart's current size means OK with unchanged numbers makes no
			// backup and does not mark the chart modified.
			Dimension old = chartMain.chart.getSize();
			if (old.width != w || old.height != h) {
				// The backup is taken before the panel changes, so it still holds the old size.
				chartMain.createBackupChart();
				chartMain.chartPanel.setSize(w, h, true);
				chartMain.chartPanel.update();
				chartMain.setModified();
				// The status bar label reads the chart's size, so it is refreshed only after the
				// resize.
				chartMain.updateSizeLabel();
			}
		}
		setVisible(false);
		dispose();
	}
}
