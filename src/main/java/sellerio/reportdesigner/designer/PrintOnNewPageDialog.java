/*
 * Shows a modal dialog that edits a ReportTable's print-on-new-page flag and its rows-per-page
 * count. The constructor builds the controls from the table's current values, then sizes the
 * dialog and centers it on the owner. Ticking the checkbox turns the count field on or off. OK
 * writes both values back, closes the dialog and marks the report modified. Cancel closes without
 * touching the table.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.ReportTable;

public
class PrintOnNewPageDialog
extends JDialog
implements ActionListener, ItemListener
{
	private static final Logger LOGGER = Logger.getLogger(PrintOnNewPageDialog.class.getName());

	JButton okButton;
	JButton cancelButton;
	ReportMain reportMain;
	JCheckBox setPrintOnNewPage;
	JTextField rowCount;
	ReportTable table;

	/**
	 * The table must be non-null, because init reads it at once. init must run before setPosition
	 * so that pack measures the finished layout.
	 */
	public PrintOnNewPageDialog(ReportMain reportMain, ReportTable table)
	{
		super(reportMain, LanguageEncoder.getText("Set Print On New Page ..."),
				true);
		this.reportMain = reportMain;
		this.table = table;
		init();
		setPosition();
	}

	private
	void setPosition()
	{
		pack();
		setLocationRelativeTo(getParent());
	}

	private
	void init()
	{
		setBackground(Color.lightGray);
		JPanel upperPanel = new JPanel();
		upperPanel.setBorder(new TitledBorder(LanguageEncoder.getText(
		"Print On New Page")));
		upperPanel.setLayout(new BorderLayout());
		JPanel p1 = new JPanel();
		p1.setLayout(new FlowLayout(FlowLayout.LEFT));
		// The checkbox starts from the table's current flag, so reopening the dialog shows what
		// was saved.
		p1.add(setPrintOnNewPage = new JCheckBox(LanguageEncoder.getText("Set print on new page"), table.isPrintOnNewPage()));
		setPrintOnNewPage.addItemListener(this);

		JPanel p2 = new JPanel();
		p2.setLayout(new FlowLayout(FlowLayout.LEFT));
		p2.add(new JLabel(LanguageEncoder.getText("Row count per page")));

		p2.add(rowCount = new JTextField(3));

		// The field is editable only while the flag is set, matching the checkbox;
		// itemStateChanged keeps the two in step after this.
		rowCount.setEnabled(table.isPrintOnNewPage());
		// The stored count is shown as plain text, e.g. 25 becomes "25".
		rowCount.setText(table.getPrintOnNewPageRowCount() + "");

		upperPanel.add("Center", p1);
		upperPanel.add("South", p2);

		//*** Button Panel ***//
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		okButton = new JButton(LanguageEncoder.getText("OK"));
		okButton.addActionListener(this);
		cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
		cancelButton.addActionListener(this);
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		JPanel contentPane = (JPanel)getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add("Center", upperPanel);
		contentPane.add("South", buttonPanel);
		pack();
	}

	public
	void itemStateChanged(ItemEvent e)
	{
		// The listener is attached before rowCount is created, so the null check stops an early
		// event from reaching a field that does not exist yet.
		if (e.getSource() == setPrintOnNewPage && rowCount != null)
			rowCount.setEnabled(setPrintOnNewPage.isSelected());
	}

	public
	void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == okButton)
		{
			// The flag is written whatever happens to the count below.
			table.setPrintOnNewPage(setPrintOnNewPage.isSelected());
			// The count is parsed only when the box is ticked, and parseInt does not trim. So
			// "abc", "" or " 5" all fail, and the table keeps its old count.
			if (setPrintOnNewPage.isSelected())
			try
			{
				int count = Integer.parseInt(rowCount.getText());
				table.setPrintOnNewPageRowCount(count);
			}
			catch (Exception ex)
			{
				LOGGER.log(Level.FINEST, "Row count: Invalid number", ex);
				new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Integer only"));
			}

			// The dialog closes and the report is marked modified even after a parse error
			// message.
			setVisible(false);
			dispose();
			reportMain.setModified(true);
		}
		else if (e.getSource() == cancelButton)
		{
			setVisible(false);
			dispose();
		}
	}
}
