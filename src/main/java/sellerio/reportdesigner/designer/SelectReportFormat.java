/*
 * Lets the user pick one of five report formats through image radio buttons and, on Next, writes
 * the matching report type constant into the wizard before swapping in a ReportMapping panel. It
 * works in two modes. In the normal flow a previous panel is given and a Back button is shown. In
 * redo-data-mapping mode the panel starts from the wizard's current report type, hides Back, and
 * marks the wizard modified only when the type actually changes. The constructor fields must be
 * set before init, which builds the buttons and then lets setValues select the radio that matches
 * selectedItem.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.util.IReportTypeConstants;

public class SelectReportFormat extends JPanel implements ActionListener, IReportTypeConstants {

	private static final Logger LOGGER = Logger.getLogger(SelectReportFormat.class.getName());

	// navigation buttons
	private JButton next;

	private JButton cancel;

	private JButton back;

	private JRadioButton columnar;

	private JRadioButton summaryBK;

	private JRadioButton crossTab;

	private JRadioButton masterDetails;

	private JRadioButton mailingLabels;

	private ButtonGroup bg;

	/**
	 * Holds a report type constant, not a button index; setValues turns any value other than the
	 * four it checks into CROSSTAB.
	 */
	private int selectedItem = 0;

	private ReportWizard reportWizard;

	private JPanel prevPanel;

	private boolean isRedoDataMappingOp = false;

	// construction
	public SelectReportFormat(ReportWizard reportWizard, JPanel prevPanel)
	{
		this.reportWizard = reportWizard;
		this.prevPanel = prevPanel;
		init();
	}

	public SelectReportFormat(ReportWizard reportWizard, boolean isRedoDataMappingOp)
	{
		this.reportWizard = reportWizard;
		// Copying the wizard's current type here lets setValues preselect the matching radio when
		// the mapping is redone.
		this.selectedItem = reportWizard.reportType;
		// Must be assigned before init, because init reads it to decide whether the Back button is
		// laid out.
		this.isRedoDataMappingOp = isRedoDataMappingOp;
		init();
	}

	private void init()
	{
		setLayout(new BorderLayout());
		JPanel topPanel = new JPanel();
		topPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Select Report Format")));
		// The grid has two rows of three cells: five format buttons plus the empty label added
		// last, which fills the sixth cell.
		topPanel.setLayout(new GridLayout(2, 3, 0, 0));
		bg = new ButtonGroup();
		columnar = addNewButton(LanguageEncoder.getText("Simple Columnar"),
				LanguageEncoder.getText("simple columnar report"), "COLUMNAR", "simpleColumnar.gif");
		summaryBK = addNewButton(LanguageEncoder.getText("Summary Break"),
				LanguageEncoder.getText("sumary break report"), "SUMMARY", "summaryBreak.gif");
		crossTab = addNewButton(LanguageEncoder.getText("CrossTab"),
				LanguageEncoder.getText("cross tab report"), "CROSSTAB", "crossTab.gif");
		masterDetails = addNewButton(LanguageEncoder.getText("Master and Details"),
				LanguageEncoder.getText("master and details report"), "MASTERDETAILS", "masterDetails.gif");
		mailingLabels = addNewButton(LanguageEncoder.getText("Mailing Labels"),
				LanguageEncoder.getText("mailing labels report"), "MAILINGLABELS", "mailingLabels.gif");

		bg.add(columnar);
		bg.add(summaryBK);
		bg.add(crossTab);
		bg.add(masterDetails);
		bg.add(mailingLabels);

		topPanel.add(columnar);
		topPanel.add(summaryBK);
		topPanel.add(crossTab);
		topPanel.add(masterDetails);
		topPanel.add(mailingLabels);
		topPanel.add(new JLabel(""));

		add("Center", topPanel);
		JPanel buttonPanel = new JPanel();
		buttonPanel.setBorder(new EmptyBorder(20, 0, 20, 0));
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		next = new JButton(LanguageEncoder.getText("Next >>"));
		cancel = new JButton(LanguageEncoder.getText("Cancel"));
		back = new JButton(LanguageEncoder.getText("<< Back"));
		// Back is laid out only in the normal flow with a known previous panel; its listener is
		// still attached below, but a button that is never added cannot be clicked.
		if (!isRedoDataMappingOp && prevPanel != null)
		{
			buttonPanel.add(back);
		}

		buttonPanel.add(cancel);
		buttonPanel.add(next);
		next.addActionListener(this);
		cancel.addActionListener(this);
		back.addActionListener(this);
		add("South", buttonPanel);
		setValues();
	}

	private JRadioButton addNewButton(String name, String tip, String command, String img)
	{
		// The selected-state icon gets a "sel_" prefix before the base path is joined, so
		// "crossTab.gif" becomes reportImagesPath + "sel_crossTab.gif". This line has to run
		// before img is reassigned on the next line.
		String selImg = ServerMessage.reportImagesPath + "sel_" + img;
		img = ServerMessage.reportImagesPath + img;

		JRadioButton newBtn = new JRadioButton(name, IOUtil.getImageIcon(img));
		newBtn.setSelectedIcon(IOUtil.getImageIcon(selImg));
		newBtn.setText(name);
		newBtn.setHorizontalTextPosition(JLabel.CENTER);
		newBtn.setVerticalTextPosition(JLabel.TOP);
		newBtn.setFont(new Font(null, Font.BOLD, 18));
		newBtn.setToolTipText(tip);
		newBtn.setMargin(new Insets(0, 0, 0, 0));
		newBtn.addActionListener(this);
		// This command string is what actionPerformed compares to set selectedItem when the radio
		// is clicked.
		newBtn.setActionCommand(command);

		return newBtn;
	}

	// set values into panel
	private boolean setValues()
	{
		if (selectedItem == COLUMNAR)
		{
			columnar.setSelected(true);
		}
		else if (selectedItem == MAILINGLABELS)
		{
			mailingLabels.setSelected(true);
		}
		else if (selectedItem == SUMMARY)
		{
			summaryBK.setSelected(true);
		}
		else if (selectedItem == MASTERDETAILS)
		{
			masterDetails.setSelected(true);
		}
		else
		{
			// Any unmatched type, including one carried in from the wizard, falls back to CROSSTAB
			// so that exactly one radio is always selected.
			selectedItem = CROSSTAB;
			crossTab.setSelected(true);
		}

		return true;
	}

	// listen user action
	public void actionPerformed(ActionEvent e)
	{
		Object target = e.getSource();
		// Radio clicks carry the command set in addNewButton, while the navigation buttons carry
		// their label text, so only the five format strings below change selectedItem.
		String command = e.getActionCommand();

		if (command != null)
		{
			if (command.equals("COLUMNAR"))
			{
				selectedItem = COLUMNAR;
			}
			else if (command.equals("SUMMARY"))
			{
				selectedItem = SUMMARY;
			}
			else if (command.equals("CROSSTAB"))
			{
				selectedItem = CROSSTAB;
			}
			else if (command.equals("MASTERDETAILS"))
			{
				selectedItem = MASTERDETAILS;
			}
			else if (command.equals("MAILINGLABELS"))
			{
				selectedItem = MAILINGLABELS;
			}
		}

		if (target == cancel)
		{
			reportWizard.cancel();
		}

		if (target == back)
		{
			if (!isRedoDataMappingOp)
			{
				reportWizard.doReportTypeBack(this, prevPanel);
			}
		}
		else if (target == next)
		{
			if (selectedItem < 0)
			{
				String warning = LanguageEncoder.getText("Please select a report format!");
				new JMessageDialog(reportWizard, LanguageEncoder.getText("Warning"), warning);
				return;
			}

			if (isRedoDataMappingOp)
			{
				// Only a real change of format marks the wizard modified; picking the same format
				// again leaves it untouched.
				if (reportWizard.reportType != selectedItem)
				{
					reportWizard.setModified();
					reportWizard.reportType = selectedItem;
				}

				// In redo mode the flag is passed on, so the mapping panel has no previous panel
				// to go back to.
				reportWizard.swapPanel(this,
						new ReportMapping(reportWizard, isRedoDataMappingOp));
			}
			else
			{
				reportWizard.reportType = selectedItem;
				// Passing this panel as the previous one lets the mapping step come back here.
				reportWizard.swapPanel(this,
						new ReportMapping(reportWizard, this));
			}
		}
	}
}
