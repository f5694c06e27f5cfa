/*
 * Modal dialog that edits the chart's null-data column setting. The checkbox and name field start
 * from the chart's current values, and the field is enabled only while the box is checked. OK
 * writes the values back, marks the designer modified and refreshes it. Cancel only closes the
 * dialog.
 */
package sellerio.chart.designer;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import sellerio.chart.Chart;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.LanguageEncoder;

public class NullDataPropertiesDialog extends QbDialog {

	/**
	 * Width of the column-name text field, in characters.
	 */
	static final int LEN = 15;
	JTextField nullColumnField;
	JButton okButton;
	JButton cancelButton;
	JCheckBox checkDrawNullColumn;
	Chart chart;
	ChartMain chartMain;

	public NullDataPropertiesDialog(ChartMain frame, String title) {
		super(frame, title, true); // must be modal
		chartMain = frame;
		chart = chartMain.chart;
		init();
	}

	private void init() {
		this.setBackground(Color.lightGray);
		
		checkDrawNullColumn = new JCheckBox(LanguageEncoder.getText("Draw Null Column"), chart.isDrawNullColumn());
		nullColumnField = new JTextField(chart.getNullColumnName(), LEN);
		okButton = new JButton(LanguageEncoder.getText("OK"));
		cancelButton = new JButton(LanguageEncoder.getText("Cancel"));

		checkDrawNullColumn.addItemListener(this);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		
		BorderPanel borderPanel = new BorderPanel(LanguageEncoder.getText("Null Data Column"));
		borderPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		borderPanel.add(checkDrawNullColumn);
		borderPanel.add(nullColumnField);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		JPanel cop = (JPanel) getContentPane();
		cop.add("Center", borderPanel);
		cop.add("South", buttonPanel);

		pack();
		setSize(getPreferredSize());
		// Called with null to match the field's enabled state to the initial checkbox value; this
		// works because the method never reads its event argument.
		itemStateChanged(null);
	}

	public void itemStateChanged(ItemEvent e) {
		// set enabled for the column name field
		nullColumnField.setEnabled(checkDrawNullColumn.isSelected());
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == okButton) {
			chart.setDrawNullColumn(checkDrawNullColumn.isSelected());
			// The name is written only when drawing is on, so a name typed while the box is
			// unchecked is dropped and the chart keeps its previous name.
			if (checkDrawNullColumn.isSelected())
				chart.setNullColumnName(nullColumnField.getText());
			chartMain.setModified();
			setVisible(false);
			dispose();
			// The refresh runs after the dialog is disposed, so the redrawn chart is not covered
			// by the closing dialog.
			chartMain.do_Refresh();
		} else if (source == cancelButton) {
			setVisible(false);
			dispose();
		}
	}
}
