/*
 * Two radio groups, each starting on None, pick a horizontal and a vertical alignment. OK turns
 * the choices into short codes on the design panel's ruler panel, then marks the report modified
 * and repaints it. OK with both set to None, or Cancel, only closes the dialog.
 */
package sellerio.reportdesigner.designer.groupformat;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.designer.ReportMain;

/**
 * Modal dialog that lines up the elements selected together in group-format mode. Horizontally
 * they are packed from the left or the right edge of their bounding box, or centred across the
 * page; vertically their rows are stacked from the top or the bottom.
 */
public class GroupAlignmentDialog extends JDialog implements ActionListener {

	/**
	 * Kept to reach designPanel.rulerPanel and to mark the report modified.
	 */
	private ReportMain reportMain;
	/**
	 * Held as fields so actionPerformed can read which choice is selected.
	 */
	private JRadioButton hNone, left, right, center;
	private JRadioButton vNone, top, bottom;
	private JButton okButton, cancelButton;

	public GroupAlignmentDialog(ReportMain reportMain) {
		super(reportMain, LanguageEncoder.getText("Group Alignment"), true);
		this.reportMain = reportMain;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		// GridLayout(0, 1) stacks the buttons in one column with as many rows as needed.
		JPanel hPanel = new JPanel(new GridLayout(0, 1));
		hPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Horizontal")));
		// The group makes the choices exclusive. None starts selected, so confirming without
		// changes alters nothing.
		ButtonGroup hGroup = new ButtonGroup();
		hNone = addButton(hPanel, hGroup, LanguageEncoder.getText("None"), true);
		left = addButton(hPanel, hGroup, LanguageEncoder.getText("Left"), false);
		right = addButton(hPanel, hGroup, LanguageEncoder.getText("Right"), false);
		center = addButton(hPanel, hGroup, LanguageEncoder.getText("Center Across Page"), false);

		JPanel vPanel = new JPanel(new GridLayout(0, 1));
		vPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Vertical")));
		ButtonGroup vGroup = new ButtonGroup();
		vNone = addButton(vPanel, vGroup, LanguageEncoder.getText("None"), true);
		top = addButton(vPanel, vGroup, LanguageEncoder.getText("Top"), false);
		bottom = addButton(vPanel, vGroup, LanguageEncoder.getText("Bottom"), false);

		JPanel alignPanel = new JPanel(new GridLayout(1, 2));
		alignPanel.add(hPanel);
		alignPanel.add(vPanel);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		okButton = new JButton(LanguageEncoder.getText("OK"));
		okButton.addActionListener(this);
		cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
		cancelButton.addActionListener(this);
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(BorderLayout.CENTER, alignPanel);
		getContentPane().add(BorderLayout.SOUTH, buttonPanel);
		pack();
		setLocationRelativeTo(getParent());
	}

	/**
	 * Adds the button to its exclusive group and its panel in one step, and returns it so the
	 * caller can keep it.
	 */
	private static JRadioButton addButton(JPanel panel, ButtonGroup group, String text, boolean selected) {
		JRadioButton button = new JRadioButton(text, selected);
		group.add(button);
		panel.add(button);
		return button;
	}

	/**
	 * The alignment codes are those of ReportElementPanel: horizontally 1 left, 2 right and 0
	 * centre across the page; vertically 1 top and 2 bottom.
	 */
	public void actionPerformed(ActionEvent e) {
		// OK with both None selected skips every change, so the report is not marked modified.
		if (e.getSource() == okButton && !(hNone.isSelected() && vNone.isSelected())) {
			if (!hNone.isSelected()) {
				// Left maps to 1 and Right to 2. Code 0 is reached only for Center, because hNone
				// is excluded above.
				reportMain.designPanel.rulerPanel.setGroupAlignment(left.isSelected() ? (short) 1
						: right.isSelected() ? (short) 2 : (short) 0);
			}
			if (!vNone.isSelected()) {
				// With None excluded, Bottom is the only other choice, so it gets 2.
				reportMain.designPanel.rulerPanel.setGroupVerticalAlignment(top.isSelected() ? (short) 1 : (short) 2);
			}
			// The report is marked modified and repainted once, after both alignments are set.
			reportMain.setModified();
			reportMain.designPanel.rulerPanel.repaintPanel();
		}
		// Reached for both OK and Cancel, so the dialog always closes.
		setVisible(false);
		dispose();
	}
}
