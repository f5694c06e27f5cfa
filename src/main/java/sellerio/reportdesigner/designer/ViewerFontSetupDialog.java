/*
 * Modal dialog holding one checkbox, which starts from the current report's adjust-font setting,
 * and OK and Cancel buttons. The caller shows it, then reads isModified and isAdjustFont. The
 * checkbox value is recorded only when OK is pressed; Cancel leaves modified false and
 * isAdjustFont at its default.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.LanguageEncoder;

@SuppressWarnings("serial")
public class ViewerFontSetupDialog extends JDialog implements ActionListener{
	ReportMain reportmain;
	JCheckBox adjustFontCheckBox;
	JButton okBtn;
	JButton cancelBtn;
	/**
	 * Set only by OK; stays false on Cancel or when the window is closed.
	 */
	boolean modified;
	boolean isAdjustFont;
	
	public ViewerFontSetupDialog(ReportMain reportmain) {
		// The true argument makes the dialog modal, so setVisible blocks the caller until a button
		// hides it.
		super(reportmain,  LanguageEncoder.getText("Adjust Font"), true);
		this.reportmain = reportmain;
		init();
		setPosition();
	}
	
	private void setPosition(){
		pack();
		setLocationRelativeTo(getParent());
	}
	private void init() {
		setBackground(Color.lightGray);
		JPanel setupPanel = new JPanel();
		setupPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
	    // Reads reportmain.report, so the frame must have a report open when the dialog is built.
	    adjustFontCheckBox = new JCheckBox(LanguageEncoder.getText("Adjust Font"), reportmain.report.isAdjustFont());
		setupPanel.add(adjustFontCheckBox);
	
		JPanel mainPanel = new JPanel();
		mainPanel.setBorder(new TitledBorder( LanguageEncoder.getText("Adjust Font")));
		mainPanel.add(setupPanel);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		okBtn = new JButton( LanguageEncoder.getText("OK"));
		cancelBtn = new JButton ( LanguageEncoder.getText("Cancel"));
		buttonPanel.add(okBtn);
		buttonPanel.add(cancelBtn);
		okBtn.addActionListener(this);
		cancelBtn.addActionListener(this);
		
		JPanel contentPane = (JPanel) getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add("Center", mainPanel);
        contentPane.add("South", buttonPanel);
	}
	
	public void actionPerformed (ActionEvent e) {
		// Both buttons share this listener; any source other than OK closes without recording
		// anything.
		if (e.getSource() == okBtn) {
			modified = true;
			isAdjustFont = adjustFontCheckBox.isSelected();
		}
        setVisible(false);
        dispose();
    }
	
	public boolean isModified() {
		return modified;
	}
	
	public boolean isAdjustFont() {
		return isAdjustFont;
	}
}
