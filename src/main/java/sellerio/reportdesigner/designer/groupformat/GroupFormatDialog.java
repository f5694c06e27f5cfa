package sellerio.reportdesigner.designer.groupformat;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.designer.ReportElementPanel;
import sellerio.reportdesigner.designer.ReportMain;
import sellerio.reportdesigner.designer.SetBorderPanel;
import sellerio.reportdesigner.designer.SetBoundsPanel;
import sellerio.reportdesigner.designer.SetFontPanel;

/**
 * Modal dialog that edits the attributes of the elements selected together in group-format mode,
 * all of one group element type: bounds, font (for text elements) and border. Each tab applies its
 * change to the whole group with its Apply button.
 */
public class GroupFormatDialog extends JDialog implements ActionListener {

	private JButton closeButton;

	public GroupFormatDialog(ReportMain reportMain, int elementType) {
		super(reportMain, LanguageEncoder.getText("Group") + " "
				+ ReportElement.getElementTypeName(elementType) + " " + LanguageEncoder.getText("Format ..."), true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		JTabbedPane tabbedPane = new JTabbedPane();
		// When no panel holds a group element, the bounds panel receives null.
		tabbedPane.addTab(LanguageEncoder.getText("Set Bounds"),
				new SetBoundsPanel(reportMain, firstGroupElement(reportMain), true));
		// The table of contents gets no font tab here, and every group type gets the border tab.
		if (elementType == ReportElement.COLUMN || elementType == ReportElement.FORMULA
				|| elementType == ReportElement.LABEL) {
			tabbedPane.addTab(LanguageEncoder.getText("Font"), new SetFontPanel(reportMain, true));
		}
		tabbedPane.addTab(LanguageEncoder.getText("Border"), new SetBorderPanel(reportMain, true));

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		closeButton = new JButton(LanguageEncoder.getText("Close"));
		closeButton.addActionListener(this);
		buttonPanel.add(closeButton);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(BorderLayout.CENTER, tabbedPane);
		getContentPane().add(BorderLayout.SOUTH, buttonPanel);
		pack();
		setLocationRelativeTo(getParent());
	}

	/**
	 * The first element of the group, in the order of the designer's panels.
	 */
	static ReportElement firstGroupElement(ReportMain reportMain) {
		// The loop stops one short of the end, so the last entry of panelList is never searched.
		for (int i = 0; i < reportMain.designPanel.rulerPanel.panelList.size() - 1; i++) {
			// The cast requires every searched entry to be a ReportElementPanel.
			ReportElementPanel panel = (ReportElementPanel) reportMain.designPanel.rulerPanel.panelList.elementAt(i);
			// Panels whose group is null or empty are skipped; the first panel that has a group
			// supplies its first element.
			if (panel.groupFormat != null && panel.groupFormat.size() > 0) {
				return panel.groupFormat.elementAt(0);
			}
		}
		return null;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == closeButton) {
			setVisible(false);
			dispose();
		}
	}
}
