/*
 * Shows one point settings panel for a line chart, or two panels in tabs when the chart has a
 * secondary legend. OK closes the dialog, calls restoreValue on each panel, repaints and marks the
 * chart modified; Cancel only closes it.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import sellerio.chart.Chart;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.LanguageEncoder;

/**<p>Dialog for the point settings of a line chart.</p>*/
public class LinePointDialog extends QbDialog {

	ChartMain chartmain;
	Chart chart;
	JButton okButton, cancelButton;

	PointPanel pointpanel;
	PointPanel pointpanel2;

	/**
	Constructs dialog for LineChart charts, manipulating the point shapes for
	each series of the chart.
	*/
	public LinePointDialog(ChartMain frame, String title){

		super(frame, title, true);

		chartmain = frame;
		chart = chartmain.chart;

		setBackground(Color.lightGray);
		JPanel gpanel = new JPanel();
		gpanel.setLayout(new BorderLayout());

		pointpanel = new PointPanel(chart, false);
		// pointpanel2 is created only in this branch, so it stays null when there is no secondary
		// legend.
		if (chart.showLegend2()) {
			JTabbedPane tabPanel = new JTabbedPane();
			tabPanel.add(LanguageEncoder.getText("Primary Axis"), pointpanel);
			tabPanel.add(LanguageEncoder.getText("Secondary Axis"), pointpanel2 = new PointPanel(chart, true));
			gpanel.add("Center", tabPanel);
		} else {
			gpanel.add("Center", pointpanel);
		}

		JPanel but_panel = new JPanel();
		but_panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		but_panel.add(okButton = new JButton(LanguageEncoder.getText("OK")));
		but_panel.add(cancelButton = new JButton(LanguageEncoder.getText("Cancel")));
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);

		JPanel contentPane = (JPanel)getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add("Center",gpanel);
		contentPane.add("South",but_panel);
	}

	public void setVisible(boolean b){
		// pack runs on every show, so the size follows the panels' preferred sizes.
		if (b) { pack();}
		super.setVisible(b);
	}

	private void restoreValue() {
		pointpanel.restoreValue();
		// This null check covers the single-panel case.
		if (pointpanel2 != null) {
			pointpanel2.restoreValue();
		}
	}

	public void actionPerformed(ActionEvent e){
		// The dialog is disposed for either button before OK's work runs; any source other than
		// okButton just closes it.
		dispose();
		if (e.getSource() == okButton){
			restoreValue();
			chartmain.chartPanel.repaint();
			chartmain.setModified();
		}
	}
}
