/*
 * Modal dialog that edits line settings through SetBorderPanel when forLinesOnly is true, and
 * border corners through SetRoundCornersPanel otherwise. Only the chosen panel is built. OK saves
 * it, marks the report modified and repaints the ruler panel, and either button closes and
 * disposes the dialog.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import sellerio.common.util.internal.LanguageEncoder;

public class SetBorderDialog extends JDialog implements ActionListener
{
	private JButton okButton;
	private JButton cancelButton;
	private ReportMain reportMain;
	private SetRoundCornersPanel setRoundCornersPanel;
	private SetBorderPanel setBorderPanel;
	/**
	 * Fixed at construction; picks the title, the panel built in init and the panel saved on OK,
	 * so the other panel field stays null.
	 */
	private boolean forLinesOnly;

	public SetBorderDialog(ReportMain reportMain, boolean forLinesOnly)
	{
		super(reportMain, forLinesOnly ? LanguageEncoder.getText("Set Line ...") : LanguageEncoder.getText("Set Border ..."), true);
		this.forLinesOnly = forLinesOnly;
		this.reportMain = reportMain;
		init();
	}

	private void setPosition()
	{
		pack();
		setLocationRelativeTo(getParent());
	}

	private void init()
	{
		setBackground(Color.lightGray);
		if (forLinesOnly) {
			setBorderPanel = new SetBorderPanel(reportMain, false);
		}
		else {
			setRoundCornersPanel = new SetRoundCornersPanel(reportMain);
		}
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		okButton = new JButton(LanguageEncoder.getText("OK"));
		okButton.addActionListener(this);
		cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
		cancelButton.addActionListener(this);
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		JPanel contentPane = (JPanel)this.getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(BorderLayout.CENTER, forLinesOnly ? setBorderPanel : setRoundCornersPanel);
		contentPane.add(BorderLayout.SOUTH, buttonPanel);
		// Packs and centers after the content is added, so the size covers the chosen panel.
		setPosition();
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == okButton)
		{
			if (forLinesOnly) {
				setBorderPanel.saveChanges();
			}
			else {
				setRoundCornersPanel.saveChanges();
			}
			// Both kinds of edit mark the report changed and redraw the ruler panel.
			reportMain.setModified();
			reportMain.designPanel.rulerPanel.repaintPanel();
		}
		// Reached on OK and Cancel alike; Cancel discards the panel's edits by never calling
		// saveChanges.
		setVisible(false);
		dispose();
	}
}
