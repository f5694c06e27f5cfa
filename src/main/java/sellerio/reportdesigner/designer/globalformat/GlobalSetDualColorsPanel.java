/*
 * Edits the alternate ("dual") background colour, font colour, font and underline used for rows,
 * and the rule that decides when rows alternate. The constructor loads the starting values from
 * the report's string column setting, builds a checkbox, three radio options and a column list,
 * and enables the controls to match their state. The colour and font dialogs are opened from
 * buttons, but their values are read only in apply(). apply() turns the widget state into
 * rowIndex, rowBreak and colInfoIndex, then calls setColumnDualColors, which writes everything to
 * table panel columns and to the report's column array. verify() only checks that the index field
 * parses.
 */
package sellerio.reportdesigner.designer.globalformat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.Array;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.designer.ColorDialog;
import sellerio.reportdesigner.designer.ReportElementPanel;
import sellerio.reportdesigner.designer.ReportMain;
import sellerio.reportdesigner.designer.SetFontDialog;
import sellerio.reportdesigner.util.ColInfo;

public class GlobalSetDualColorsPanel extends JPanel
		implements
			IGlobalSet,
			ActionListener,
			ItemListener {
	private static final Logger LOGGER = Logger
			.getLogger(GlobalSetDualColorsPanel.class.getName());

	private JButton bgColorButton, fontStyleButton;
	private JCheckBox dualCheck;
	private JRadioButton rowIndexButton, rowBreakButton, columnValueButton;
	private JTextField indexField;
	private JList columnList;
	private ReportColumn column;

	private ReportMain reportMain;

	private ColorDialog bgColorDialog;
	private SetFontDialog fontStyleDialog;

	private Color bgColor;
	private Color fontColor;
	private Font font;
	private boolean isUnderline;

	private int rowIndex;
	private boolean rowBreak;
	/**
	 * Holds indices into report.colInfo, not list positions, of the columns whose value change
	 * drives the alternation. Null means the column-value mode is off.
	 */
	private int[] colInfoIndex;
	/**
	 * Maps each row of columnList to its index in report.colInfo. For example, in report type 2
	 * with row-break flags on columns 1 and 3, this is {1, 3}.
	 */
	private int[] colInfo;

	public GlobalSetDualColorsPanel(ReportMain reportMain) {
		this.reportMain = reportMain;
		init();
	}

	private void init() {
		// set init value
		setBackground(Color.lightGray);
		bgColor = new Color(233, 233, 233);
		fontColor = Color.black;
		boolean isAdjustFont = reportMain.report == null
				? true
				: reportMain.report.isAdjustFont();
		font = new Font("Dialog", Font.PLAIN,
				QbUtil.getAdjustedFont(12, isAdjustFont));
		rowIndex = 0;
		rowBreak = false;
		colInfoIndex = null;
		column = reportMain.report.stringColumnSetting;

		// Without a string column setting, the defaults assigned above stay in effect.
		if (column != null) {
			bgColor = column.getBgColor2();
			fontColor = column.getFontColor2();
			font = column.getFont2();

			rowIndex = column.getAlternateRow();
			rowBreak = column.isDualColorOnRowBreak();
			colInfoIndex = column.getDualColorColInfoIndex();
			isUnderline = column.isUnderline2();
		}

		JPanel p1 = new JPanel();
		p1.setBorder(new TitledBorder(LanguageEncoder.getText("Set Dual Colors")));

		p1.setLayout(new BorderLayout());

		JPanel upperPanel = new JPanel();
		upperPanel.setLayout(new BorderLayout());

		JPanel dualCheckPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

		// The box starts ticked when any of the three modes is stored: a positive row index, row
		// break, or a column list.
		dualCheckPanel.add(dualCheck = new JCheckBox(
				LanguageEncoder.getText("Enable Dual Colors"),
				(rowIndex > 0 || rowBreak || colInfoIndex != null)));

		dualCheck.addItemListener(this);

		ButtonGroup group = new ButtonGroup();

		JPanel radioButtonPanel = new JPanel();
		radioButtonPanel.setBorder(new TitledBorder(""));

		radioButtonPanel.setLayout(new BorderLayout());

		// first
		JPanel indexPanel = new JPanel();
		indexPanel.setLayout(new GridLayout(1, 2));
		indexPanel.add(rowIndexButton = new JRadioButton(
				LanguageEncoder.getText("Row Index"), rowIndex > 0));
		rowIndexButton.addItemListener(this);

		indexPanel.add(indexField = new JTextField(rowIndex + "", 5));

		group.add(rowIndexButton);

		// second
		JPanel breakPanel = new JPanel();
		breakPanel.setLayout(new GridLayout(1, 2));
		breakPanel.add(rowBreakButton = new JRadioButton(
				LanguageEncoder.getText("Row Break"), rowBreak));
		group.add(rowBreakButton);

		// third
		JPanel columnPanel = new JPanel();
		columnPanel.setLayout(new GridLayout(1, 2));
		columnPanel.add(columnValueButton = new JRadioButton(
				LanguageEncoder.getText("Column Value Change"),
				(colInfoIndex != null)));
		columnValueButton.addItemListener(this);
		group.add(columnValueButton);

		// Report type 2 offers only row-break columns. The first pass counts them so the array can
		// be sized before the second pass fills it. Other report types list every column in order.
		if (reportMain.report.reportType == 2) {
			// select group by
			int ct = 0;
			for (ColInfo element : reportMain.report.colInfo)
				if (element.isRowBreak())
					ct++;

			colInfo = new int[ct];
			ct = 0;

			for (int i = 0; i < reportMain.report.colInfo.length; i++)
				if (reportMain.report.colInfo[i].isRowBreak()) {
					colInfo[ct++] = i;
				}
		} else {
			colInfo = new int[reportMain.report.colInfo.length];
			for (int i = 0; i < reportMain.report.colInfo.length; i++)
				colInfo[i] = i;
		}

		String[] columnNames = new String[colInfo.length];
		for (int i = 0; i < columnNames.length; i++)
			columnNames[i] = reportMain.report.colInfo[colInfo[i]].getName();

		columnList = new JList(columnNames);
		// Converts stored colInfo indices back into list positions. With colInfo {1, 3} and stored
		// {3}, temp becomes {1}. A stored index that is not found leaves its entry at 0, which
		// selects the first row.
		if (colInfoIndex != null) {
			int[] temp = new int[colInfoIndex.length];
			for (int i = 0; i < colInfoIndex.length; i++)
				for (int j = 0; j < colInfo.length; j++) {
					if (colInfoIndex[i] == colInfo[j])
						temp[i] = j;
				}
			columnList.setSelectedIndices(temp);
		}

		columnPanel.add(new JScrollPane(columnList));

		radioButtonPanel.add(indexPanel, BorderLayout.NORTH);
		radioButtonPanel.add(breakPanel, BorderLayout.CENTER);
		radioButtonPanel.add(columnPanel, BorderLayout.SOUTH);

		upperPanel.add(dualCheckPanel, BorderLayout.NORTH);
		upperPanel.add(radioButtonPanel, BorderLayout.CENTER);
		upperPanel.add(new JPanel(), BorderLayout.SOUTH);

		JPanel optionPanel = new JPanel();
		optionPanel.setLayout(new GridLayout(1, 3, 5, 5));

		optionPanel.add(bgColorButton = new JButton(
				LanguageEncoder.getText("Background Color")));
		bgColorButton.addActionListener(this);

		optionPanel.add(fontStyleButton = new JButton(
				LanguageEncoder.getText("Font Style")));
		fontStyleButton.addActionListener(this);

		p1.add(upperPanel, BorderLayout.CENTER);
		p1.add(optionPanel, BorderLayout.SOUTH);

		// Runs once all the widgets exist, so the first enabled state matches the initial checkbox
		// and radio values.
		setDualEnabled();

		setLayout(new BorderLayout());
		add(BorderLayout.CENTER, p1);
	}

	public void setColumnDualColors(int rowIndex, boolean rowBreak,
			Color bgColor, Color fontColor, Font fontStyle,
			boolean isUnderline) {

		int size = reportMain.designPanel.rulerPanel.panelList.size();

		// The last entry of panelList is skipped. Any panel that is not a report section is
		// treated as a table.
		for (int i = 0; i < size - 1; i++) {
			ReportElementPanel elt = (ReportElementPanel) reportMain.designPanel.rulerPanel.panelList
					.elementAt(i);
			if (!elt.isReportSection()) {
				ReportTable relt = elt.getOriginalReportTable();

				ReportColumn[] rc = relt.getColumn();
				Vector<ReportElement> temp = new Vector<ReportElement>();
				temp = ReportElement.findSpecificElements(rc, "Column");
				for (int j = 0; j < temp.size(); j++) {
					ReportElement r = temp.elementAt(j);
					ReportColumn t = (ReportColumn) r;
					// For cross-tab reports with a positive row index, only the column list is
					// written to the table columns, defaulting to {0}. Their alternate-row and
					// row-break values are left as they were.
					if (reportMain.report.isCrossTab() && rowIndex > 0) {
						t.setDualColorColInfoIndex(
								colInfoIndex != null ? colInfoIndex : new int[]{0});
					} else {
						t.setAlternateRow(rowIndex);
						t.setDualColorOnRowBreak(rowBreak);
						t.setDualColorColInfoIndex(colInfoIndex);
					}

					t.setBgColor2(bgColor);
					t.setFontColor2(fontColor);
					t.setFont2(fontStyle);
					t.setUnderline2(isUnderline);

					// The repaint and the modified flag are triggered once for each column
					// updated.
					reportMain.designPanel.rulerPanel.repaintPanel();
					reportMain.setModified();
				}
			}
		}

		// Set all columns(General Column Format)
		ReportColumn[] column = reportMain.report.column;
		// The report-level column array gets every value, with no cross-tab special case.
		for (int i = 0; i < Array.getLength(column); i++) {
			column[i].setAlternateRow(rowIndex);
			column[i].setDualColorOnRowBreak(rowBreak);
			column[i].setDualColorColInfoIndex(colInfoIndex);
			column[i].setBgColor2(bgColor);
			column[i].setFontColor2(fontColor);
			column[i].setFont2(fontStyle);
			column[i].setUnderline2(isUnderline);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Only the checkbox and two of the radios have this listener. Choosing Row Break still
		// reaches here, because the button group deselects the other radio and fires its event.
		setDualEnabled();
	}

	private void setDualEnabled() {
		rowIndexButton.setEnabled(dualCheck.isSelected());
		rowBreakButton.setEnabled(dualCheck.isSelected());
		// The index field follows the Row Index radio alone, not the checkbox.
		indexField.setEnabled(rowIndexButton.isSelected());

		columnValueButton.setEnabled(dualCheck.isSelected());
		if (columnList != null)
			columnList.setEnabled(columnValueButton.isSelected());

		bgColorButton.setEnabled(dualCheck.isSelected());
		fontStyleButton.setEnabled(dualCheck.isSelected());
	}

	public void actionPerformed(ActionEvent e) {

		// Each dialog is created on first click and then reused, so reopening it shows the last
		// choice.
		if (e.getSource() == bgColorButton) {
			if (bgColorDialog == null)
				bgColorDialog = new ColorDialog(reportMain, true,
						4, bgColor);
			bgColorDialog.setVisible(true);
			return;
		} else if (e.getSource() == fontStyleButton) {
			if (fontStyleDialog == null)
				fontStyleDialog = new SetFontDialog(reportMain, font,
						isUnderline, fontColor, 4);
			fontStyleDialog.setVisible(true);
			return;
		}
	}

	/**
	 * Parses the field whenever dual colours are on, even if Row Index is not the selected mode. A
	 * value stored here is overwritten by apply().
	 */
	public void verify() throws Exception {
		if (dualCheck.isSelected()) {
			try {
				int tmpIndex = Integer.parseInt(indexField.getText());
				rowIndex = tmpIndex;
			} catch (NumberFormatException ex) {
				LOGGER.log(Level.FINEST, "Number of rows must be an integer", ex);
				throw new Exception(LanguageEncoder.getText("Number of rows must be an integer."));
			}

		}
	}

	public void apply() throws Exception {
		if (dualCheck.isSelected()) {
			// Only the chosen mode gets a value. For example, with Row Break selected the result
			// is rowIndex 0, rowBreak true and colInfoIndex null.
			if (rowIndexButton.isSelected()) {
				try {
					int tmpIndex = Integer.parseInt(indexField.getText());
					rowIndex = tmpIndex;
				} catch (NumberFormatException ex) {
					LOGGER.log(Level.FINEST, "Number of rows must be an integer", ex);
					throw new Exception(LanguageEncoder.getText("Number of rows must be an integer."));
				}
			} else {
				rowIndex = 0;
			}

			rowBreak = rowBreakButton.isSelected();

			if (columnValueButton.isSelected()) {
				if (columnList.getSelectedIndices() == null
						|| columnList.getSelectedIndices().length == 0)
					throw new Exception(LanguageEncoder.getText("You must select at least one column which the value change is based on"));

				colInfoIndex = new int[columnList.getSelectedIndices().length];
				// Turns list positions back into colInfo indices. With colInfo {1, 3}, selecting
				// list row 1 stores 3.
				for (int i = 0; i < columnList.getSelectedIndices().length; i++)
					colInfoIndex[i] = colInfo[columnList.getSelectedIndices()[i]];
			} else
				colInfoIndex = null;
		} else {
			// With dual colours off, all three modes are cleared, but the colours and font are
			// still written below.
			rowIndex = 0;
			rowBreak = false;
			colInfoIndex = null;
		}

		// A dialog that was never opened leaves the value loaded in init() unchanged.
		if (bgColorDialog != null)
			bgColor = bgColorDialog.getColor();
		if (fontStyleDialog != null) {
			font = fontStyleDialog.getFont();
			isUnderline = fontStyleDialog.isUnderline();
			fontColor = fontStyleDialog.getFontColor();
		}

		setColumnDualColors(rowIndex, rowBreak, bgColor, fontColor, font,
				isUnderline);
	}

}
