/*
 * Sets one font colour, or none when "Transparent" is ticked, on every report element of the kind
 * given by elementType. init() reads the starting colour from the matching report setting.
 * Clicking the colour button opens a colour dialog, and toggling the transparent box enables or
 * disables that button; both actions tick "Apply Property". apply() does nothing unless that box
 * is ticked. Otherwise it reads the widgets and calls the setter for the element kind, which finds
 * matching elements in the design panels or report sections, colours them, and updates the
 * report-level setting or array.
 */
package sellerio.reportdesigner.designer.globalformat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.Array;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import sellerio.common.swing.ColorButton;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.designer.ColorDialog;
import sellerio.reportdesigner.designer.ReportElementPanel;
import sellerio.reportdesigner.designer.ReportMain;

public class GlobalSetFontColorPanel extends JPanel
		implements
			IGlobalSet,
			ActionListener,
			ItemListener {
	private ColorButton colorButton;
	private JCheckBox transparentCheck;
	private ReportMain reportMain;
	private Color currentColor;
	private boolean isTransparent;
	private JCheckBox apply = null;
	/**
	 * Compared with ReportElement.LABEL, COLUMNHEADER, TITLE, FORMULA and COLUMN. Any other value
	 * starts with no colour, and apply() then changes nothing.
	 */
	private int elementType;

	public GlobalSetFontColorPanel(ReportMain reportMain, int elementType) {
		this.reportMain = reportMain;
		this.elementType = elementType;
		currentColor = null;
		init();
	}

	private void init() {
		JPanel p1 = new JPanel();
		p1.setLayout(new FlowLayout(FlowLayout.LEFT));
		p1.add(new JLabel(LanguageEncoder.getText("Current Color :")));
		p1.add(colorButton = new ColorButton(LanguageEncoder.getText("Click")));

		Color c;

		if (elementType == ReportElement.LABEL)
			c = reportMain.report.labelSetting.getFontColor();
		else if (elementType == ReportElement.COLUMNHEADER)
			c = reportMain.report.columnHeaderSetting.getFontColor();
		else if (elementType == ReportElement.TITLE)
			c = reportMain.report.titleSetting.getFontColor();
		else if (elementType == ReportElement.FORMULA)
			c = reportMain.report.stringFormulaSetting.getFontColor();
		else if (elementType == ReportElement.COLUMN)
			c = reportMain.report.stringColumnSetting.getFontColor();
		else
			c = null;

		// A stored null colour is shown as transparent.
		if (c == null)
			isTransparent = true;
		else
			isTransparent = false;

		p1.add(transparentCheck = new JCheckBox(
				LanguageEncoder.getText("Transparent"), isTransparent));
		colorButton.setEnabled(!isTransparent);

		// setColor ignores null, so a transparent start leaves the button at its own default while
		// currentColor stays null.
		setColor(c);
		currentColor = c;

		JPanel p2 = new JPanel();
		p2.setLayout(new FlowLayout(FlowLayout.LEFT));

		apply = new JCheckBox(LanguageEncoder.getText("Apply Property"));
		p2.add(apply);

		colorButton.addActionListener(this);
		transparentCheck.addItemListener(this);

		setLayout(new BorderLayout());
		setBorder(new TitledBorder(LanguageEncoder.getText("Set Font Color ...")));
		add(BorderLayout.CENTER, p1);
		add(BorderLayout.SOUTH, p2);
	}

	/**
	 * Returns null while transparent, and the setters pass that null on to the elements.
	 */
	public Color getColor() {
		if (isTransparent == true)
			return null;
		else
			return currentColor;
	}

	public void setColor(Color color) {
		if (color == null)
			return;
		colorButton.setColor(color);
		// Every colour shown is also added to the main window's recent-colour list.
		reportMain.addRecentColor(color);
	}

	public void itemStateChanged(ItemEvent e) {
		colorButton.setEnabled(!transparentCheck.isSelected());
		// Ticks Apply Property so the toggle is not skipped by apply().
		apply.setSelected(true);
	}

	public void setLabelFontColor(Color color) {
		int size = reportMain.designPanel.rulerPanel.panelList.size();

		// The last panel is skipped. Only section panels are searched for "Label" elements.
		for (int i = 0; i < size - 1; i++) {
			ReportElementPanel elt = (ReportElementPanel) reportMain.designPanel.rulerPanel.panelList
					.elementAt(i);

			ReportElement relt = elt.getElement();

			if (relt instanceof ReportSection) {
				ReportCell[] rc = ((ReportSection) relt).getData();

				Vector<ReportElement> temp = new Vector<ReportElement>();
				temp = ReportElement.findSpecificElements(rc, "Label");
				for (int j = 0; j < temp.size(); j++) {
					ReportElement t = temp.elementAt(j);
					t.setFontColor(color);
				}
			}
		}

		reportMain.report.labelSetting.setFontColor(color);
	}

	public void setTitleFontColor(Color color) {
		// Only the report header is searched for titles.
		ReportSection section = reportMain.report.getReportHeader();
		ReportCell[] rc = section.getData();

		Vector<ReportElement> temp = new Vector<ReportElement>();
		temp = ReportElement.findSpecificElements(rc, "Title");
		for (int j = 0; j < temp.size(); j++) {
			ReportElement t = temp.elementAt(j);
			t.setFontColor(color);
		}
		reportMain.report.titleSetting.setFontColor(color);
	}

	public void setColumnHeaderFontColor(Color color) {
		// Only the first report table's header is searched.
		ReportTable table = reportMain.report.getReportTables()
				.elementAt(0);
		ReportSection section = table.getHeader();

		ReportCell[] rc = section.getData();

		Vector<ReportElement> temp = new Vector<ReportElement>();
		temp = ReportElement.findSpecificElements(rc, "ColumnHeader");
		for (int j = 0; j < temp.size(); j++) {
			ReportElement t = temp.elementAt(j);
			t.setFontColor(color);

		}

		// For report types 1 and 3 the table is cast to ReportTreeTable. The first subtable's
		// header is used if there is one; otherwise the main header is processed a second time.
		// The master section, when present, is also searched.
		if (reportMain.report.getReportType() == 3
				|| reportMain.report.getReportType() == 1) {
			if (((ReportTreeTable) table).getSubTable().size() > 0)
				section = ((ReportTreeTable) table).getSubTable(0).getHeader();
			rc = section.getData();
			temp = new Vector<ReportElement>();
			temp = ReportElement.findSpecificElements(rc, "ColumnHeader");
			for (int j = 0; j < temp.size(); j++) {
				ReportElement t = temp.elementAt(j);
				t.setFontColor(color);
			}

			section = table.getMasterSection();
			if (section != null) {
				rc = section.getData();
				temp = new Vector<ReportElement>();
				temp = ReportElement.findSpecificElements(rc, "ColumnHeader");
				for (int j = 0; j < temp.size(); j++) {
					ReportElement t = temp.elementAt(j);
					t.setFontColor(color);
				}
			}
		}

		reportMain.report.columnHeaderSetting.setFontColor(color);
	}

	public void setFormulaFontColor(Color color) {
		int size = reportMain.designPanel.rulerPanel.panelList.size();

		for (int i = 0; i < size - 1; i++) {
			ReportElementPanel elt = (ReportElementPanel) reportMain.designPanel.rulerPanel.panelList
					.elementAt(i);

			ReportElement relt = elt.getElement();

			if (relt instanceof ReportSection) {
				ReportCell[] rc = ((ReportSection) relt).getData();

				Vector<ReportElement> temp = new Vector<ReportElement>();
				temp = ReportElement.findSpecificElements(rc, "Formula");
				for (int j = 0; j < temp.size(); j++) {
					ReportElement t = temp.elementAt(j);
					t.setFontColor(color);
				}
			} else if (relt instanceof ReportTable) {

				// For table panels, only the master section is searched for formulas.
				ReportSection rs = ((ReportTable) relt).getMasterSection();

				if (rs != null) {
					ReportCell[] rc = rs.getData();

					Vector<ReportElement> temp = new Vector<ReportElement>();
					temp = ReportElement.findSpecificElements(rc, "Formula");
					for (int j = 0; j < temp.size(); j++) {
						ReportElement t = temp.elementAt(j);
						t.setFontColor(color);
					}
				}
			}
		}

		// The report-level formula cells get the colour as well.
		ReportCell[] formula = reportMain.report.formula;
		for (int j = 0; j < Array.getLength(reportMain.report.formula); j++) {
			formula[j].setFontColor(color);
		}
	}

	public void setColumnFontColor(Color color) {
		int size = reportMain.designPanel.rulerPanel.panelList.size();

		for (int i = 0; i < size - 1; i++) {
			ReportElementPanel elt = (ReportElementPanel) reportMain.designPanel.rulerPanel.panelList
					.elementAt(i);
			// Non-section panels are treated as tables, and their columns come from
			// getOriginalReportTable().
			if (!elt.isReportSection()) {
				ReportTable relt = elt.getOriginalReportTable();

				ReportColumn[] rc = relt.getColumn();
				Vector<ReportElement> temp = new Vector<ReportElement>();
				temp = ReportElement.findSpecificElements(rc, "Column");
				for (int j = 0; j < temp.size(); j++) {
					ReportElement t = temp.elementAt(j);
					t.setFontColor(color);
				}
			}
		}

		ReportColumn[] column = reportMain.report.column;
		for (int j = 0; j < Array.getLength(reportMain.report.column); j++) {
			column[j].setFontColor(color);
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == colorButton) {
			apply.setSelected(true);
			// The dialog opens on light grey until a colour has been chosen.
			Color initColor = Color.lightGray;

			if (currentColor != null)
				initColor = currentColor;

			currentColor = ColorDialog.showDialog(reportMain,
					LanguageEncoder.getText("Set Font Color..."), initColor);

			// If the dialog result is null, setColor leaves the button unchanged, but currentColor
			// still becomes null.
			setColor(currentColor);
		}
	}

	/**
	 * There is nothing to check.
	 */
	public void verify() {

	}

	public void apply() {
		if (!apply.isSelected()) {
			return;
		}
		isTransparent = transparentCheck.isSelected();
		// At apply time the button's colour is used, not the stored field. getColor() then returns
		// null if the box is ticked.
		currentColor = colorButton.getColor();

		if (elementType == ReportElement.LABEL)
			setLabelFontColor(this.getColor());
		else if (elementType == ReportElement.COLUMNHEADER)
			setColumnHeaderFontColor(this.getColor());
		else if (elementType == ReportElement.TITLE)
			setTitleFontColor(this.getColor());
		else if (elementType == ReportElement.FORMULA)
			setFormulaFontColor(this.getColor());
		else if (elementType == ReportElement.COLUMN)
			setColumnFontColor(this.getColor());

	}
}
