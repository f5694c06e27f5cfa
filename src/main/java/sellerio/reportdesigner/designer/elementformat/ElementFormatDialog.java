/*
 * The constructor chooses tabs from the element's type code. Bounds is always shown, Font only for
 * text-holding types, and Border for every type except the table of contents. The border tab uses
 * the round-corner panel when the element supports it. The dialog itself applies nothing; its
 * button only closes it.
 */
package sellerio.reportdesigner.designer.elementformat;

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
import sellerio.reportdesigner.designer.ReportMain;
import sellerio.reportdesigner.designer.SetBorderPanel;
import sellerio.reportdesigner.designer.SetBorderRoundCornersPanel;
import sellerio.reportdesigner.designer.SetBoundsPanel;
import sellerio.reportdesigner.designer.SetFontPanel;

/**
 * Modal dialog that edits the attributes of one report element, one tab per attribute: bounds,
 * font (for text elements) and border. Each tab applies its own changes with its Apply button.
 */
public class ElementFormatDialog extends JDialog implements ActionListener {

	private JButton closeButton;

	public ElementFormatDialog(ReportMain reportMain, ReportElement elt) {
		// The title joins the localized word with the element's type name.
		super(reportMain, LanguageEncoder.getText("Format") + " "
				+ ReportElement.getElementTypeName(ReportElement.findElementType(elt)), true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.addTab(LanguageEncoder.getText("Set Bounds"), new SetBoundsPanel(reportMain, elt, true));
		// Columns, formulas, labels and the table of contents hold text.
		int type = ReportElement.findElementType(elt);
		// The type is computed once here and reused for both tab decisions below.
		if (type == ReportElement.COLUMN || type == ReportElement.FORMULA || type == ReportElement.LABEL
				|| type == ReportElement.TABLEOFCONTENTS) {
			tabbedPane.addTab(LanguageEncoder.getText("Font"), new SetFontPanel(reportMain, elt, true));
		}
		// A table of contents therefore gets only Bounds and Font tabs.
		if (type != ReportElement.TABLEOFCONTENTS) {
			tabbedPane.addTab(LanguageEncoder.getText("Border"),
					ReportElement.doesElementSupportRoundCorners(elt)
							? new SetBorderRoundCornersPanel(reportMain, elt)
							: new SetBorderPanel(reportMain, elt, true));
		}

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		closeButton = new JButton(LanguageEncoder.getText("Close"));
		closeButton.addActionListener(this);
		buttonPanel.add(closeButton);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(BorderLayout.CENTER, tabbedPane);
		getContentPane().add(BorderLayout.SOUTH, buttonPanel);
		// Packing after every tab is added sizes the dialog to fit its largest tab before it is
		// centred on the report window.
		pack();
		setLocationRelativeTo(getParent());
	}

	public void actionPerformed(ActionEvent e) {
		// The window's own close button also disposes, through DISPOSE_ON_CLOSE.
		if (e.getSource() == closeButton) {
			setVisible(false);
			dispose();
		}
	}
}
