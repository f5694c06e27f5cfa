/*
 * Modal dialog that picks a format editor panel from a data type code, shows it above OK and
 * Cancel, and on OK replaces the stored format with the one read from the panel. Callers read
 * getFormat and isModified after it closes; after Cancel, getFormat returns the format that was
 * passed in and isModified stays false. The ReportMain constructor always allows barcode options
 * and uses a fixed title, while the other constructor takes both from the caller.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.util.IFormat;
import sellerio.reportdesigner.util.LogicalFormat;

public class FormatDialog extends JDialog implements ActionListener {
	JButton okButton, cancelButton;
	JFrame parent;
	IFormat initFormat;
	int type;
	JPanel formatPanel;
	private boolean modified = false;
	/**
	 * Never changed in this class, so OK always enables undo when the owner is a ReportMain.
	 */
	private boolean setMenuUndo = true;

	public FormatDialog(ReportMain reportMain, IFormat initFormat, int dataType) {
		super(reportMain, LanguageEncoder.getText("Set Format ..."), true);
		parent = reportMain;
		this.initFormat = initFormat;
		type = dataType;
		init(true);
		setPosition();
	}

	public FormatDialog(JFrame parent, IFormat initFormat, int dataType,
			String title, boolean allowBarcode) {
		super(parent, title, true);
		this.parent = parent;
		this.initFormat = initFormat;
		type = dataType;
		init(allowBarcode);
		setPosition();
	}

	private void setPosition() {
		this.pack();
		this.setLocationRelativeTo(this.getParent());

	}

	/**
	 * Code 0 casts initFormat to LogicalFormat, so callers passing 0 must pass a LogicalFormat.
	 * Codes other than 7, 0, 9, 8 and 10 get the numeric panel, which is the only panel that
	 * receives allowBarcode.
	 */
	void init(boolean allowBarcode) {
		this.setBackground(Color.lightGray);
		// pick the format panel matching the data type code
		if (type == 7) {
			formatPanel = new StringPanel(parent, initFormat);
		} else if (type == 0) {
			formatPanel = new LogicalPanel(true);
			((LogicalPanel) formatPanel)
					.setFormat(((LogicalFormat) initFormat).getformat());
		} else if (type == 9) {
			// The three date-time cases differ only in the boolean flags passed to
			// DateTimeSamplePanel.
			formatPanel = new DateTimeSamplePanel(parent, initFormat, false,
					true, true);
		} else if (type == 8) {
			formatPanel = new DateTimeSamplePanel(parent, initFormat, true,
					false, true);
		} else if (type == 10) {
			formatPanel = new DateTimeSamplePanel(parent, initFormat, true,
					true, true);
		} else {
			formatPanel = new NumericSamplePanel(parent, initFormat,
					allowBarcode);
		}
		JPanel p2 = new JPanel();
		p2.setLayout(new FlowLayout(FlowLayout.RIGHT));
		okButton = new JButton(LanguageEncoder.getText("OK"));
		okButton.addActionListener(this);
		cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
		cancelButton.addActionListener(this);
		p2.add(okButton);
		p2.add(cancelButton);
		JPanel contentPane = (JPanel) this.getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add("Center", formatPanel);
		contentPane.add("South", p2);
		this.pack();
	}

	public IFormat getFormat() {
		return (initFormat);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			// Reads the result according to the panel's type; the logical panel returns an int,
			// which is wrapped in a new LogicalFormat.
			if (formatPanel instanceof NumericSamplePanel) {
				initFormat = ((NumericSamplePanel) formatPanel).getformat();
			} else if (formatPanel instanceof DateTimeSamplePanel) {
				initFormat = ((DateTimeSamplePanel) formatPanel).getFormat();
			} else if (formatPanel instanceof LogicalPanel) {
				initFormat = new LogicalFormat(
						((LogicalPanel) formatPanel).getFormatInt());
			} else if (formatPanel instanceof StringPanel) {
				initFormat = ((StringPanel) formatPanel).getFormat();
			}
			if (setMenuUndo && parent instanceof ReportMain)
				((ReportMain) parent).menuBar.setUndoEnabled(true);
			modified = true;
		}
		// OK and Cancel both end here, hiding and disposing the dialog.
		setVisible(false);
		dispose();
	}

	public boolean isModified() {
		return (modified);
	}
}
