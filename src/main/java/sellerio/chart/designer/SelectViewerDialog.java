/*
 * Modal dialog with a single check box that asks whether the viewer should use Swing. OK stores
 * the box state for getSwingValue and closes the dialog. Any other action source, or closing the
 * window, marks the dialog cancelled instead. The caller reads that through isCancelled after the
 * modal call returns.
 */
package sellerio.chart.designer;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.LanguageEncoder;

public class SelectViewerDialog extends QbDialog {

	ButtonGroup bg1;
	JCheckBox swingBox;
	JButton okButton;
	int value = 0;
	boolean useSwing = false;
	boolean isCancelled = false;

	public SelectViewerDialog(Frame frame) {
		super(frame, LanguageEncoder.getText("Select Viewer"), true);
		initdialog();
	}

	private void initdialog() {
		this.setBackground(Color.lightGray);
		JPanel swingPanel = new BorderPanel(LanguageEncoder.getText("Swing Version"));
		swingBox = new JCheckBox(LanguageEncoder.getText("Use Swing"),false);
		swingPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		swingPanel.add(swingBox);


		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		okButton = new JButton(LanguageEncoder.getText("OK"));
		okButton.addActionListener(this);
		buttonPanel.add(okButton);

		JPanel cop = (JPanel)getContentPane();
		cop.add("Center", swingPanel);
		cop.add("South", buttonPanel);
		pack();
		this.setSize(this.getPreferredSize());
	}

	int getValue() {
		return value;
	}

	boolean getSwingValue() {
		return useSwing;
	}

	boolean isCancelled() {
		return isCancelled;
	}

	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == okButton) {
			// value is set back to 0 on OK, and nothing else here assigns it.
			value = 0;
			useSwing = swingBox.isSelected();
			setVisible(false);
			this.dispose();
		} else {
			isCancelled = true;
			setVisible(false);
			this.dispose();
		}
	}

	/**
	 * The cancel flag is set before the inherited closing handling runs.
	 */
	public void windowClosing(WindowEvent e) { 
		isCancelled = true;
		super.windowClosing(e);
	} 
}
