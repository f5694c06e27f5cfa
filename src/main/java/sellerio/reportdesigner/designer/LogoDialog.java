/*
 * Shows a non-modal about box holding the logo panel and an OK button that hides and disposes it.
 * The title joins SaveReport's version name, a fixed number and the update version, and adds a
 * suffix in free mode, where the content pane also gets a tooltip.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import sellerio.common.util.internal.LCKey;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.report.SaveReport;

public class LogoDialog extends JDialog implements ActionListener {
	private JButton ok;

	/**
	 * Static, so LCKey.isFree() and the update version are read once, when the class is first
	 * loaded, and every dialog shares this title.
	 */
	private static final String Version_INFO =
        LCKey.isFree() ? SaveReport.VERSIONNAME + "." + 7004 + " Update "+SaveReport.getUpdateVersion()+" (Lite Version)" : SaveReport.VERSIONNAME + "." + 7004 + " Update "+SaveReport.getUpdateVersion();
	
	public LogoDialog(ReportMain reportMain) {
		super(reportMain, Version_INFO, false);
		init();
		setPosition();
	}
	private void init() {

		LogoPanel logoPanel = new LogoPanel();
		ok = new JButton(LanguageEncoder.getText("OK"));
		ok.addActionListener(this);

		JPanel contentPane = (JPanel) getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add("Center", logoPanel); //$NON-NLS-1$
		contentPane.add("South", ok); //$NON-NLS-1$
        if (LCKey.isFree()) {
            contentPane.setToolTipText(LanguageEncoder.getText("<html> This is a free trial version of EspressReport, with limited functionality.<br> If you want advanced functionality, such as Insert Charts, Sub-Reports,<br> and Drill-Down reports in your report design, please contact sales@vendor.example.</html>"));
        }

	}
	private void setPosition() {
        pack();
		setLocationRelativeTo(getParent());
	}
	public void actionPerformed(ActionEvent e) {
		setVisible(false);
		dispose();
	}
}
