/*
 * Open/save dialog extended with tabs of gauge template radio buttons; choosing a button writes
 * that template's path from the gauge map into the name field. selectedGaugeTab and chartInd
 * remember which tab and index hold the selected button, so a new click on the same tab clears the
 * old selection, and a tab switch keeps the index where the new tab is long enough. With the
 * two-argument constructor no tabs are built and chartType stays null, which both listeners check
 * first.
 */
package sellerio.chart.designer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Dialog with gauge tabs for applying gauge templates.
 */
public class ApplyGaugeTemplateDialog extends OpenSaveDialog
		implements ActionListener, ChangeListener {

	ChartType chartType;

	int selectedGaugeTab = 0;
	int currentGaugeTab = 0;
	int chartInd = 0;

	public ApplyGaugeTemplateDialog(ChartMain frame, String title, int mode) {
		super(frame, title, mode);
		JPanel cop = (JPanel) getContentPane();
		chartType = new ChartType(this);
		chartType.initGaugeTabs(this);
		this.setSize(600, 400);
		chartType.loadGaugePanel(0, this, currentGaugeTab);

		cop.add("North", chartType.getGaugeTabbedPane());
		chartNameTextField
				.setText("gauges/templates/Circular/F01BlackRingWhite.tpl");
	}

	public ApplyGaugeTemplateDialog(ChartMain frame, String title) {
		super(frame, title);
	}

	/** ActionListener */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (chartType == null) {
			return;
		}
		JRadioButton gaugeBut[][] = chartType.getGaugeButtons();
		// Only the visible tab's buttons are searched; an event source not found among them falls
		// through to the parent handler.
		for (int i = 0; i < gaugeBut[chartType.currentGaugeTab].length; i++) {
			if (gaugeBut[chartType.currentGaugeTab][i] == e.getSource()) {
				// unselected previous button in this group or any
				// group
				if (selectedGaugeTab == currentGaugeTab) {
					gaugeBut[chartType.currentGaugeTab][chartInd]
							.setSelected(false);
				}
				gaugeBut[chartType.currentGaugeTab][i].setSelected(true);
				selectedGaugeTab = currentGaugeTab;
				chartInd = i;

				chartNameTextField.setText(chartType.getGaugeMap()[chartType
						.currentGaugeTab][i]);
				return;
			}
		}
		// Gauge button not found, call parent's method
		super.actionPerformed(e);
	}

	/** ChangeListener */
	@Override
	public void stateChanged(ChangeEvent evt) {
		if (chartType == null) {
			return;
		}
		// get the JTabbedPane
		JTabbedPane pane = (JTabbedPane) evt.getSource();
		// Get current tab and activate it
		int sel = pane.getSelectedIndex();
		// Called with the previous tab index, before currentGaugeTab is updated below.
		chartType.loadGaugePanel(sel, this, currentGaugeTab);
		// set current tab group one
		chartType.currentGaugeTab = sel;
		currentGaugeTab = sel;
		if (chartType.getGaugeMap()[chartType.currentGaugeTab] == null) {
			return;
		}
		// An index past the new tab's list falls back to 0; for example, index 7 on a tab with
		// five templates shows entry 0.
		if (chartInd >= chartType.getGaugeMap()[chartType.currentGaugeTab].length) {
			chartInd = 0;
		}
		chartNameTextField.setText(
				chartType.getGaugeMap()[chartType.currentGaugeTab][chartInd]);
	}

}
