/*
 * Modal dialog that switches the chart's aggregation mode with a checkbox and opens an
 * AggregateDialog for the aggregation options. The checkbox starts from the chart's current
 * setting, and the Options button is enabled only while the box is ticked. Ticking the box opens
 * the options dialog at once, and cancelling that dialog unticks the box again. Nothing is written
 * to the chart until OK, which stores the checkbox state, resets the chart's gt state, reloads and
 * marks the chart modified; Cancel only hides the dialog.
 */
package sellerio.chart.designer;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * Dialog to decide if Aggregation Chart to be drawn or not.
 */
public class AggregationDialog extends QbDialog
		implements ItemListener {

	ChartMain chartMain = null;
	JPanel mainPanel = null;
	JPanel buttonPanel = null;
	JCheckBox checkAggregation = null;
	JButton okButton = null;
	JButton cancelButton = null;
	JButton optionButton = null;
	/**
	 * Re-entrancy guard: displayAggregationOptions calls checkAggregation.setSelected, which fires
	 * itemStateChanged again, and while this is false that nested event is ignored so the options
	 * dialog is not reopened recursively.
	 */
	boolean enabledItemStateChanged = true;
	/**
	 * Created on first use and then kept, so later clicks reuse the same options dialog.
	 */
	AggregateDialog aggDialog = null;

	public AggregationDialog(ChartMain chartMain) {
		super(chartMain, LanguageEncoder.getText("Draw Aggregation Chart"),
				true);
		this.chartMain = chartMain;
		init();

		JPanel contentPane = (JPanel) getContentPane();
		contentPane.add("Center", mainPanel);
		contentPane.add("South", buttonPanel);

		pack();
		setSize(getPreferredSize());
	}

	private void init() {
		setBackground(Color.lightGray);

		mainPanel = new BorderPanel(
				LanguageEncoder.getText("Draw Aggregation Chart"));
		mainPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		checkAggregation = new JCheckBox(
				LanguageEncoder.getText("Enable Aggregation"));
		checkAggregation.setSelected(chartMain.chart.isAggregationChart());
		checkAggregation.addItemListener(this);
		mainPanel.add(checkAggregation);

		buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		optionButton = new JButton(LanguageEncoder.getText("Options"));
		optionButton.setEnabled(checkAggregation.isSelected());
		optionButton.addActionListener(this);
		okButton = new JButton(LanguageEncoder.getText("OK"));
		okButton.addActionListener(this);
		cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
		cancelButton.addActionListener(this);
		buttonPanel.add(optionButton);
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object target = e.getSource();
		if (target == cancelButton) {
			this.setVisible(false);
			return;
		}
		if (target == optionButton) {
			displayAggregationOptions();
		}
		if (target == okButton) {
			// The aggregation flag is set before do_Reload so that the reload sees the new mode.
			chartMain.chart.setAggregationChart(
					this.checkAggregation.isSelected());
			chartMain.chart.gt.clear();
			chartMain.chart.gt.shift = false;
			chartMain.do_Reload();
			chartMain.setModified(); // some modification to the chart has been
										// made.
			this.setVisible(false);
		}
	}

	private void displayAggregationOptions() {
		if (aggDialog == null) {
			aggDialog = new AggregateDialog(chartMain,
					(chartMain.chart.getSubValueMap() >=0 ), chartMain.chart
							.getCategoryType(),
					false, true, true);
		} else {
			// Cleared before reuse so a cancel from an earlier showing does not carry into this
			// one.
			aggDialog.cancelDialog = false;
		}
		aggDialog.setVisible(true);
		// The result is read after setVisible returns; a cancelled options dialog unticks the box
		// and disables Options, so aggregation stays off unless the options were confirmed.
		this.checkAggregation.setSelected(!aggDialog.isCancelled());
		this.optionButton.setEnabled(!aggDialog.isCancelled());
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if (!this.enabledItemStateChanged) {
			return;
		}
		this.enabledItemStateChanged = false;
		Object target = e.getSource();
		if (target == this.checkAggregation) {
			if (checkAggregation.isSelected()) {
				optionButton.setEnabled(true);
				displayAggregationOptions();
			} else {
				optionButton.setEnabled(false);
			}
		}
		this.enabledItemStateChanged = true;
	}

}
