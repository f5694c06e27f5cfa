package sellerio.reportdesigner.designer.groupformat;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.designer.ReportMain;
import sellerio.reportdesigner.designer.globalformat.GlobalSetFormatDialog;
import sellerio.reportdesigner.util.DateTimeFormat;
import sellerio.reportdesigner.util.IFormat;
import sellerio.reportdesigner.util.LogicalFormat;
import sellerio.reportdesigner.util.NumericFormat;
import sellerio.reportdesigner.util.StringFormat;

/**
 * Modal dialog that sets the data format of the columns and formulas selected together in
 * group-format mode. Each button edits the format of one kind of value (string, logic, numeric,
 * time); a changed format goes at once to every element of the group whose format is of that kind.
 */
public class SetWholeGroupDataFormat extends JDialog implements ActionListener {

	private ReportMain reportMain;
	/**
	 * buttons, formats, EDITOR and kindOf share one slot index, so the four must stay in the same
	 * order.
	 */
	private JButton[] buttons = new JButton[4];
	/**
	 * Slot order: 0 string, 1 logic, 2 numeric, 3 time. Each starts from the report's setting for
	 * that kind of formula (a group of formulas) or column.
	 */
	private IFormat[] formats = new IFormat[4];
	/** Editor kinds of GlobalSetFormatDialog for the four slots. */
	private static final int[] EDITOR = {7, 0, 5, 10};
	private JButton closeButton;

	public SetWholeGroupDataFormat(ReportMain reportMain) {
		super(reportMain, LanguageEncoder.getText("Data Format..."), true);
		this.reportMain = reportMain;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		// Any group type other than formulas starts from the column settings.
		if (reportMain.designPanel.rulerPanel.getGroupEditElementType() == ReportElement.FORMULA) {
			formats[0] = reportMain.report.stringFormulaSetting.getDataFormat();
			formats[1] = reportMain.report.logicFormulaSetting.getDataFormat();
			formats[2] = reportMain.report.numericFormulaSetting.getDataFormat();
			formats[3] = reportMain.report.timeFormulaSetting.getDataFormat();
		} else {
			formats[0] = reportMain.report.stringColumnSetting.getDataFormat();
			formats[1] = reportMain.report.logicColumnSetting.getDataFormat();
			formats[2] = reportMain.report.numericColumnSetting.getDataFormat();
			formats[3] = reportMain.report.timeColumnSetting.getDataFormat();
		}

		JPanel formatPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
		formatPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Data Format...")));
		buttons[0] = new JButton(LanguageEncoder.getText("String Format"));
		buttons[1] = new JButton(LanguageEncoder.getText("Logic Format"));
		buttons[2] = new JButton(LanguageEncoder.getText("Numeric Format"));
		buttons[3] = new JButton(LanguageEncoder.getText("Time Format"));
		// All four buttons share this listener; actionPerformed tells them apart by their index in
		// buttons.
		for (JButton button : buttons) {
			button.addActionListener(this);
			formatPanel.add(button);
		}

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		closeButton = new JButton(LanguageEncoder.getText("Close"));
		closeButton.addActionListener(this);
		buttonPanel.add(closeButton);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(BorderLayout.CENTER, formatPanel);
		getContentPane().add(BorderLayout.SOUTH, buttonPanel);
		pack();
		setLocationRelativeTo(getParent());
	}

	/**
	 * A blank format of the slot's kind is the key that picks the group elements to change.
	 */
	private static IFormat kindOf(int slot) {
		// Slot 3 and any other index give a time format.
		switch (slot) {
		case 0:
			return new StringFormat();
		case 1:
			return new LogicalFormat(1);
		case 2:
			return new NumericFormat();
		default:
			return new DateTimeFormat();
		}
	}

	public void actionPerformed(ActionEvent e) {
		// The slot is found by scanning buttons for the event's source.
		for (int i = 0; i < buttons.length; i++) {
			if (e.getSource() == buttons[i]) {
				// isModified is read right after the dialog is constructed, and decides whether
				// anything is applied.
				GlobalSetFormatDialog dialog = new GlobalSetFormatDialog(reportMain, formats[i], EDITOR[i]);
				if (dialog.isModified()) {
					// The chosen format is kept, so a second edit of the same kind starts from it
					// instead of the report's setting.
					formats[i] = dialog.getFormat();
					// The group changes at once; closing the dialog later does not undo it.
					reportMain.designPanel.rulerPanel.groupFormatSetDataFormat(kindOf(i), formats[i]);
					reportMain.designPanel.rulerPanel.repaintPanel();
					reportMain.setModified();
				}
				// The dialog stays open after a format edit, so several kinds can be set in turn.
				return;
			}
		}
		// Only the Close button reaches this point.
		setVisible(false);
		dispose();
	}
}
