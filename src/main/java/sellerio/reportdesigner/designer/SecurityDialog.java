/*
 * Modal Swing dialog for editing the security levels attached to one report element. For each
 * level it sets whether the element is visible, whether hidden columns shift, and whether a
 * literal text or a named script applies. init lists the report's level names on the left. It
 * lists the element's levels in a combo box on the right, backed by a vector of ReportCell objects
 * filled by copy from the element. updateProperties is the hub: each call first saves the form
 * into the level that was on screen, then loads the newly selected level. OK sets isModified, and
 * getSecurityMap then hands back the name-to-level table. Rename and Apply All write straight to
 * the report.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportChartObject;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportRTFObject;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.ReportElements.TableOfContents;
import sellerio.reportdesigner.report.NewScriptParser;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.Script;

/**
 * Buttons are told apart by action command in actionPerformed; the combo, radio buttons and check
 * boxes report through itemStateChanged. Both handlers lead into the do* methods and
 * updateProperties.
 */
public class SecurityDialog extends JDialog implements ActionListener,
		ItemListener {
	private static final Logger LOGGER = Logger.getLogger(SecurityDialog.class
			.getName());
	private ReportMain reportMain = null;
	/**
	 * The element whose levels are edited; its own state changes only inside doChange and through
	 * addSecurityLevel/removeSecurityLevel in doAdd.
	 */
	private ReportElement element = null;
	/**
	 * Report-wide level names, shown on the left; selecting names here and pressing ADD attaches
	 * them to the element.
	 */
	private JList allSecurityLevels = null;
	/**
	 * Working levels for the element, kept index-aligned with levelComboBox's model: every add and
	 * remove touches both at the same position, and getSecurityMap pairs them by index.
	 */
	private Vector<ReportElement> securityLevels = null;
	private JComboBox levelComboBox = null;
	private JTextField scriptText, textField;
	private JRadioButton trueButton, falseButton;
	private JCheckBox scriptEnable, textEnable, shiftColX, includeHandF;
	private JLabel textLabel, scriptLabel;
	private JButton changeButton;
	/**
	 * Index of the level whose values the form currently shows; -1 means the form belongs to no
	 * level, so updateProperties saves nothing.
	 */
	private int currentSelectedIndex = -1;
	/**
	 * Set only by OK; Cancel or closing the window leaves it false.
	 */
	private boolean modified = false;
	private JButton applyBut;
	/**
	 * True when the selected panel holds a ReportTable, which adds the "Include Header and Footer"
	 * option and changes the layout row of "Shift Column X".
	 */
	private boolean isTableSection = false;

	/**
	 * isTableSection is taken from rm.selectedPanel, not from the element argument. init must run
	 * before setPosition, because pack sizes the window from the components init adds.
	 */
	public SecurityDialog(ReportMain rm, ReportElement element) {
		super(rm, true);
		reportMain = rm;
		if (rm.selectedPanel != null
				&& rm.selectedPanel.getElement() instanceof ReportTable)
			isTableSection = true;
		this.element = element;
		init(rm.report);
		setPosition();
	}

	private void init(Report report) {

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle(LanguageEncoder.getText("Security Controls"));
		JPanel contentPane = (JPanel) this.getContentPane();
		contentPane.setLayout(new BorderLayout());
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		JPanel listPanel = new JPanel(gbl);
		listPanel.setBorder(new TitledBorder(LanguageEncoder
				.getText("Security Levels")));
		gbc.gridx = 0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridwidth = 2;

		// The list starts with the report's own level names in report order.
		DefaultListModel model = new DefaultListModel();
		String[] levels = report.getSecurityLevels();
		for (String level : levels) {
			model.addElement(level);
		}
		// When opened from the organizer, preset names are appended unless the report already has
		// them. Add New and Rename are hidden in that mode, so the list can only be picked from.
		if (reportMain.isFromOrganizer()) {
			Vector<String> presetLevels = reportMain.getPresetSecurityLevels();
			if (presetLevels != null) {
				for (int i = 0; i < presetLevels.size(); i++) {
					String value = presetLevels.elementAt(i);
					// Matching ignores case, so a preset "Admin" is skipped when the report has
					// "ADMIN".
					if (!exists(levels, value)) {
						model.addElement(value);
					}
				}
			}
		}
		allSecurityLevels = new JList(model);
		JScrollPane scroll = new JScrollPane(allSecurityLevels);
		Dimension d = scroll.getPreferredSize();
		scroll.setPreferredSize(new Dimension(200, (int) d.getHeight()));
		gbl.setConstraints(scroll, gbc);
		listPanel.add(scroll);

		if (!reportMain.isFromOrganizer()) {
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.weighty = 0.0;
			gbc.gridwidth = 1;
			gbc.fill = GridBagConstraints.NONE;
			gbc.insets = new Insets(10, 15, 10, 10);
			JButton button = new JButton(LanguageEncoder.getText("Add New"));
			gbl.setConstraints(button, gbc);
			listPanel.add(button);
			button.setActionCommand("New Security");
			button.addActionListener(this);

			gbc.gridx = 1;
			gbc.gridy = 1;
			gbc.weighty = 0.0;
			gbc.insets = new Insets(10, 10, 10, 15);
			button = new JButton(LanguageEncoder.getText("Rename"));
			gbl.setConstraints(button, gbc);
			listPanel.add(button);
			button.setActionCommand("Rename Security");
			button.addActionListener(this);
		}

		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();
		JPanel propertiesPanel = new JPanel(gbl);
		propertiesPanel.setBorder(new TitledBorder(LanguageEncoder
				.getText("Security Properties")));
		// Each level is copied into a fresh ReportCell, so edits made here go to these copies
		// rather than to the element's own level objects.
		String[] levelNames = element.getSecurityLevels();
		securityLevels = new Vector<ReportElement>();
		for (String str : levelNames) {
			ReportCell cell = new ReportCell();
			cell.copy(element.getSecurityLevel(str));
			securityLevels.add(cell);
		}
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.gridwidth = 5;
		gbc.insets = new Insets(5, 20, 20, 20);
		gbc.fill = GridBagConstraints.HORIZONTAL;

		// Built from the same levelNames array as securityLevels, which starts the index alignment
		// the rest of the class relies on.
		DefaultComboBoxModel levelNameModel = new DefaultComboBoxModel(levelNames);
		levelComboBox = new JComboBox(levelNameModel);
		gbl.setConstraints(levelComboBox, gbc);
		propertiesPanel.add(levelComboBox);
		levelComboBox.addItemListener(this);

		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.weightx = 0.0;
		gbc.gridwidth = 1;
		gbc.insets = new Insets(0, 0, 5, 10);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.EAST;
		JLabel label = new JLabel(LanguageEncoder.getText("Visible:"));
		gbl.setConstraints(label, gbc);
		propertiesPanel.add(label);

		gbc.gridx = 2;
		gbc.insets = new Insets(0, 0, 5, 0);
		gbc.anchor = GridBagConstraints.CENTER;
		ButtonGroup bgroup = new ButtonGroup();
		trueButton = new JRadioButton(LanguageEncoder.getText("True"));
		bgroup.add(trueButton);
		gbl.setConstraints(trueButton, gbc);
		propertiesPanel.add(trueButton);
		trueButton.addItemListener(this);

		gbc.gridx = 3;
		gbc.weightx = 0.0;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.WEST;
		falseButton = new JRadioButton(LanguageEncoder.getText("False"));
		bgroup.add(falseButton);
		gbl.setConstraints(falseButton, gbc);
		propertiesPanel.add(falseButton);
		falseButton.addItemListener(this);

		// Outside table sections the shift check box shares row 1 with the radio buttons. In a
		// table section it moves to row 2 next to the header/footer option, which pushes every
		// later row down by one through gridy++.
		if (!isTableSection) {
			gbc.gridx = 4;
			gbc.weightx = 0.0;
			gbc.gridwidth = 2;
			gbc.anchor = GridBagConstraints.WEST;
			shiftColX = new JCheckBox(LanguageEncoder.getText("Shift Column X"));
			gbl.setConstraints(shiftColX, gbc);
			propertiesPanel.add(shiftColX);
		} else {
			gbc.gridx = 1;
			gbc.gridy = 2;
			gbc.weightx = 0.0;
			gbc.gridwidth = 2;
			gbc.anchor = GridBagConstraints.WEST;
			shiftColX = new JCheckBox(LanguageEncoder.getText("Shift Column X"));
			gbl.setConstraints(shiftColX, gbc);
			propertiesPanel.add(shiftColX);

			gbc.gridx = 3;
			gbc.weightx = 0.0;
			gbc.gridwidth = 2;
			gbc.anchor = GridBagConstraints.WEST;
			includeHandF = new JCheckBox(LanguageEncoder.getText("Include Header and Footer"));
			gbl.setConstraints(includeHandF, gbc);
			propertiesPanel.add(includeHandF);

			// Only table sections listen to shiftColX, because its only effect in itemStateChanged
			// is enabling includeHandF.
			shiftColX.addItemListener(this);
		}

		gbc.gridx = 0;
		gbc.gridy++;
		gbc.weightx = 0.0;
		gbc.gridwidth = 1;
		gbc.insets = new Insets(0, 10, 5, 0);
		textEnable = new JCheckBox();
		gbl.setConstraints(textEnable, gbc);
		propertiesPanel.add(textEnable);
		textEnable.addItemListener(this);

		gbc.gridx = 1;
		gbc.weightx = 0.0;
		gbc.gridwidth = 1;
		gbc.insets = new Insets(0, 0, 5, 10);
		gbc.anchor = GridBagConstraints.EAST;
		textLabel = new JLabel(LanguageEncoder.getText("Text:"));
		gbl.setConstraints(textLabel, gbc);
		propertiesPanel.add(textLabel);
		textLabel.setEnabled(false);

		gbc.gridx = 2;
		gbc.weightx = 1.0;
		gbc.gridwidth = 3;
		gbc.insets = new Insets(0, 0, 5, 10);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		textField = new JTextField();
		gbl.setConstraints(textField, gbc);
		propertiesPanel.add(textField);
		textField.setEnabled(false);

		gbc.gridx = 0;
		gbc.gridy++;
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		gbc.insets = new Insets(0, 10, 0, 0);
		scriptEnable = new JCheckBox();
		gbl.setConstraints(scriptEnable, gbc);
		propertiesPanel.add(scriptEnable);
		scriptEnable.addItemListener(this);
		gbc.gridx = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		gbc.insets = new Insets(0, 0, 0, 10);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.EAST;
		scriptLabel = new JLabel(LanguageEncoder.getText("Script:"));
		gbl.setConstraints(scriptLabel, gbc);
		propertiesPanel.add(scriptLabel);
		scriptLabel.setEnabled(false);

		gbc.gridx = 2;
		gbc.gridwidth = 2;
		gbc.weightx = 1.0;
		gbc.insets = new Insets(0, 0, 0, 5);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		scriptText = new JTextField(15);
		gbl.setConstraints(scriptText, gbc);
		propertiesPanel.add(scriptText);
		// The script field only displays the chosen script's name; a script is picked through the
		// Change button and doChange.
		scriptText.setEditable(false);

		gbc.gridx = 4;
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		gbc.insets = new Insets(0, 0, 0, 10);
		changeButton = new JButton(LanguageEncoder.getText("Change..."));
		gbl.setConstraints(changeButton, gbc);
		propertiesPanel.add(changeButton);
		changeButton.setActionCommand("Change");
		changeButton.addActionListener(this);

		gbc.gridx = 0;
		gbc.gridy++;
		gbc.gridwidth = 5;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(20, 5, 0, 0);
		JLabel b = new JLabel(
				LanguageEncoder
						.getText("Click the button below to apply these properties"));
		b.setVerticalAlignment(SwingConstants.BOTTOM);
		gbl.setConstraints(b, gbc);
		propertiesPanel.add(b);
		gbc.gridy++;
		gbc.insets = new Insets(0, 5, 0, 0);
		b = new JLabel(
				LanguageEncoder.getText("to all cells with the same security level defined."));
		b.setVerticalAlignment(SwingConstants.TOP);
		gbl.setConstraints(b, gbc);
		propertiesPanel.add(b);

		gbc.gridy++;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(10, 0, 10, 0);
		applyBut = new JButton(LanguageEncoder.getText("Apply All"));
		applyBut.setActionCommand("Apply All");
		applyBut.addActionListener(this);
		gbl.setConstraints(applyBut, gbc);
		propertiesPanel.add(applyBut);

		// filler
		gbc.gridy++;
		gbc.weighty = 1.0;
		gbc.insets = new Insets(0, 0, 0, 0);
		d = new Dimension(1, 1);
		Box.Filler filler = new Box.Filler(d, d, d);
		gbl.setConstraints(filler, gbc);
		propertiesPanel.add(filler);

		// layout top part
		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();
		JPanel topPanel = new JPanel(gbl);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.0;
		gbc.weighty = 1.0;
		gbc.gridheight = 4;
		gbc.fill = GridBagConstraints.BOTH;
		gbl.setConstraints(listPanel, gbc);
		topPanel.add(listPanel);

		gbc.gridx = 1;
		gbc.weighty = 0.0;
		gbc.gridheight = 1;
		d = new Dimension(1, 40);
		filler = new Box.Filler(d, d, d);
		gbl.setConstraints(filler, gbc);
		topPanel.add(filler);

		gbc.gridy = 1;
		gbc.insets = new Insets(10, 5, 0, 5);
		JButton addButton = new JButton(LanguageEncoder.getText("ADD >>"));
		gbl.setConstraints(addButton, gbc);
		topPanel.add(addButton);
		addButton.setActionCommand("Add");
		addButton.addActionListener(this);

		gbc.gridy = 2;
		JButton removeButton = new JButton(LanguageEncoder.getText("<< REMOVE"));
		gbl.setConstraints(removeButton, gbc);
		topPanel.add(removeButton);
		removeButton.setActionCommand("Remove");
		removeButton.addActionListener(this);

		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.gridheight = 4;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.insets = new Insets(0, 0, 0, 0);
		gbl.setConstraints(propertiesPanel, gbc);
		topPanel.add(propertiesPanel);

		contentPane.add(topPanel, BorderLayout.CENTER);

		// bottom
		JPanel bottomPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton okButton = new JButton(LanguageEncoder.getText("OK"));
		bottomPanel.add(okButton);
		JButton cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
		bottomPanel.add(cancelButton);

		okButton.setActionCommand("OK");
		cancelButton.setActionCommand("Cancel");
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);

		contentPane.add(bottomPanel, BorderLayout.SOUTH);
		// currentSelectedIndex is still -1, so this call only loads the first level into the form.
		// The explicit call makes sure the form is filled even when selecting index 0 raises no
		// change event.
		if (securityLevels.size() > 0) {
			levelComboBox.setSelectedIndex(0);
			updateProperties();
		}

		// Applied last so the selected object's type can override the enabling just set.
		updateTextScriptEnable();
		DefaultComboBoxModel comboModel = (DefaultComboBoxModel) levelComboBox
				.getModel();
		// Apply All needs a selected level, so it starts disabled when the element has none.
		if (applyBut != null) {
			applyBut.setEnabled(comboModel.getSize() > 0);
		}
	}

	/**
	 * For sub-reports, tables of contents, images other than charts, and RTF objects, the text and
	 * script options are unchecked, cleared and disabled. The test uses reportMain.selectedObject
	 * rather than element.
	 */
	private void updateTextScriptEnable() {
		if (reportMain.selectedObject instanceof SubReportObject
				|| reportMain.selectedObject instanceof TableOfContents
				|| (reportMain.selectedObject instanceof ReportImage && !(reportMain.selectedObject instanceof ReportChartObject))
				|| reportMain.selectedObject instanceof ReportRTFObject) {
			textEnable.setSelected(false);
			scriptEnable.setSelected(false);
			textEnable.setEnabled(false);
			scriptEnable.setEnabled(false);
			textLabel.setEnabled(false);
			scriptLabel.setEnabled(false);
			textField.setText("");
			scriptText.setText("");
			textField.setEnabled(false);
			scriptText.setEnabled(false);
		}
	}

	/**
	 * Case-insensitive membership test; returns false for an empty array.
	 */
	private boolean exists(String[] listStr, String str) {
		for (String item : listStr) {
			if (item.equalsIgnoreCase(str)) {
				return true;
			}
		}
		return false;
	}

	private void setPosition() {
		pack();
		setLocationRelativeTo(getParent());
	}

	/**
	 * After any command, Apply All is re-enabled only while the combo still holds a level.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if ("New Security".equals(command)) {
			boolean OK = false;
			JOptionPane optionPane = new JOptionPane(
					LanguageEncoder.getText("Enter New Name:"),
					JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
			// The previous entry is put back into the prompt each pass, so after a duplicate-name
			// error the user edits what they typed.
			String tmp = "";
			while (!OK) {
				optionPane.setInputValue(tmp);
				optionPane.setWantsInput(true);
				Dialog dialog = optionPane.createDialog(this,
						LanguageEncoder.getText("New Security Level Name"));
				dialog.setVisible(true);
				dialog.dispose();
				// Any answer other than OK, including closing the prompt, leaves the method
				// without adding anything.
				if (!new Integer(JOptionPane.OK_OPTION).equals(optionPane
						.getValue()))
					return;
				tmp = (String) optionPane.getInputValue();
				DefaultListModel model = (DefaultListModel) allSecurityLevels
						.getModel();
				// An empty or blank name ends the loop quietly with nothing added.
				if (tmp == null || tmp.trim().equals("")) {
					OK = true;
					continue;
				}
				boolean error = false;
				tmp = tmp.trim();
				// This duplicate check is case-sensitive, unlike exists. A trimmed "Admin" clashes
				// only with an identical "Admin".
				for (int i = 0; i < model.size() && !error; i++) {
					if (tmp.equals(model.get(i))) {
						new JMessageDialog(this,
								LanguageEncoder.getText("Error"),
								LanguageEncoder.getText("Security level already exists:") + " "
										+ tmp);
						error = true;
					}
				}
				// A new report-wide name is also attached to this element at once by doAdd.
				if (!error) {
					model.addElement(tmp);
					doAdd(tmp);
					OK = true;
				}
			}
			this.repaint();
		} else if ("Rename Security".equals(command)) {
			// Renaming needs a name selected in the left list; the prompt then loops with the same
			// rules as Add New.
			String toBeRenamed = (String) allSecurityLevels.getSelectedValue();
			if (toBeRenamed == null || toBeRenamed.trim().equals("")) {
				new JMessageDialog(this, LanguageEncoder.getText("Error"),
						LanguageEncoder.getText("Please select a security level first"));
				return;
			}
			boolean OK = false;
			JOptionPane optionPane = new JOptionPane(
					LanguageEncoder.getText("Enter New Name:"),
					JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
			String tmp = "";
			while (!OK) {
				optionPane.setInputValue(tmp);
				optionPane.setWantsInput(true);
				Dialog dialog = optionPane.createDialog(this,
						LanguageEncoder.getText("Rename Security Level"));
				dialog.setVisible(true);
				dialog.dispose();
				if (!new Integer(JOptionPane.OK_OPTION).equals(optionPane
						.getValue()))
					return;
				tmp = (String) optionPane.getInputValue();
				DefaultListModel model = (DefaultListModel) allSecurityLevels
						.getModel();
				if (tmp == null || tmp.trim().equals("")) {
					OK = true;
					continue;
				}
				boolean error = false;
				tmp = tmp.trim();
				for (int i = 0; i < model.size() && !error; i++) {
					if (tmp.equals(model.get(i))) {
						new JMessageDialog(this,
								LanguageEncoder.getText("Error"),
								LanguageEncoder.getText("Security level already exists:") + " "
										+ tmp);
						error = true;
					}
				}
				if (!error) {
					// The renamed entry moves to the end of the left list. doRename replaces it in
					// the combo at its old index.
					model.removeElement(toBeRenamed);
					model.addElement(tmp);
					doRename(toBeRenamed, tmp);
					OK = true;
				}
			}
			this.repaint();
		} else if ("Add".equals(command)) {
			// Each selected name goes through doAdd. Names the element already has are just
			// selected, not duplicated.
			Object[] objs = allSecurityLevels.getSelectedValues();
			if (objs != null) {
				for (Object obj : objs) {
					if (obj != null) {
						doAdd(obj.toString());
					}
				}
			}
		} else if ("Remove".equals(command)) {
			doRemove();
		} else if ("Change".equals(command)) {
			doChange();
		} else if ("OK".equals(command)) {
			// Saves the form into the shown level before closing, so the last edits reach
			// getSecurityMap.
			updateProperties();
			modified = true;
			this.setVisible(false);
			this.dispose();
		} else if ("Cancel".equals(command)) {
			this.setVisible(false);
			this.dispose();
		} else if ("Apply All".equals(command)) {
			doApplyProperties();
		}

		DefaultComboBoxModel model = (DefaultComboBoxModel) levelComboBox
				.getModel();
		if (applyBut != null) {
			applyBut.setEnabled(model.getSize() > 0);
		}
	}

	/**
	 * Attaches a level to the element's working list unless the combo already has that name, then
	 * selects it and swaps the form over to it.
	 */
	private void doAdd(String levelName) {
		DefaultComboBoxModel model = (DefaultComboBoxModel) levelComboBox
				.getModel();

		int i = 0;
		for (i = 0; i < model.getSize(); i++) {
			if (levelName.equals(model.getElementAt(i))) {
				// Sentinel exit. For a 3-item model with a match at i=1, i becomes 4, the loop's
				// i++ makes it 5, and 5 != 3 skips the add. With no match the loop ends at i=3,
				// which equals the size.
				i = model.getSize() + 1;
			}
		}
		if (i == model.getSize()) {
			// The level object is created through the element and then removed from it again at
			// once. The element stays unchanged while the new object lives only in securityLevels.
			ReportElement newLevel = element.addSecurityLevel(levelName);
			element.removeSecurityLevel(levelName);
			securityLevels.add(newLevel);
			model.addElement(levelName);
		}
		levelComboBox.setSelectedItem(levelName);
		updateProperties();
	}

	/**
	 * Removes the selected level from both the combo model and securityLevels at the same index,
	 * keeping them aligned.
	 */
	private void doRemove() {
		int index = levelComboBox.getSelectedIndex();
		if (index >= 0) {
			// Reset first so updateProperties does not save the form into whichever level now sits
			// at the removed index.
			currentSelectedIndex = -1;
			securityLevels.removeElementAt(index);
			DefaultComboBoxModel model = (DefaultComboBoxModel) levelComboBox
					.getModel();
			model.removeElementAt(index);
			updateProperties();
		}
	}

	/**
	 * Opens the script dialog for the selected level. It offers, as referenced scripts, those held
	 * by the element and by every other working level.
	 */
	private void doChange() {
		ReportElement level = null;
		try {
			Vector<Script> referencedScripts = new Vector<Script>();
			if (element.getScriptObj() != null) {
				referencedScripts.add(element.getScriptObj());
			}
			for (int i = 0; i < securityLevels.size(); i++) {
				ReportElement securityLevel = securityLevels
						.elementAt(i);
				if (securityLevel.getScriptObj() != null) {
					referencedScripts.add(securityLevel.getScriptObj());
				}
			}
			int index = levelComboBox.getSelectedIndex();
			if (index >= 0 && index < securityLevels.size()) {
				level = securityLevels.elementAt(index);
				// The level's own script is dropped from the referenced list; removeElement
				// removes only the first equal entry.
				referencedScripts.removeElement(level.getScriptObj());
				// element.switchSecurityProperties is called with this level before the dialog and
				// again after it. The second call also runs after an exception, or with null when
				// nothing is selected. The chosen script is set on element between the two calls,
				// so the pair must stay together.
				element.switchSecurityProperties(level);
				Script[] scripts = new Script[referencedScripts.size()];
				for (int i = 0; i < scripts.length; i++) {
					scripts[i] = referencedScripts.elementAt(i);
				}
				// Cleared first so a non-null value after the modal dialog closes means the dialog
				// chose a script.
				reportMain.setSelectedScript(null);
				ScriptDialog sdialog = new ScriptDialog(reportMain);
				sdialog.setModal(true);
				sdialog.setReferencedScripts(scripts);
				sdialog.setVisible(true);
				if (reportMain.getSelectedScript() != null) {
					element.setScriptObj(reportMain.getSelectedScript());
					reportMain.setSelectedScript(null);
				}
			}
		} catch (Exception ex) {
			// Failures are only logged at FINE; the form is still refreshed below.
			LOGGER.log(Level.FINE, "Cannot change security properties", ex);
		}
		element.switchSecurityProperties(level);
		updateProperties();
	}

	/**
	 * Two halves. The first writes the form into the level at currentSelectedIndex, the one that
	 * was on screen. The second moves currentSelectedIndex to the combo's selection and fills the
	 * form from that level.
	 */
	private void updateProperties() {
		if (currentSelectedIndex >= 0
				&& currentSelectedIndex < securityLevels.size()) {
			ReportElement level = securityLevels
					.elementAt(currentSelectedIndex);
			// Visibility comes from trueButton alone. The "else" branch below only saves the shift
			// options and clears any script for hidden levels.
			level.setVisible(trueButton.isSelected());
			if (trueButton.isSelected()) {
				if (textEnable.isSelected()) {
					String scripttext = textField.getText();
					if (scripttext == null) {
						scripttext = "";
					}
					scripttext = scripttext.trim();
					// Escapes inner quotes and wraps the text as a string statement. For example,
					// He said "hi" becomes "He said \"hi\""; which is parsed into an internal
					// script.
					scripttext = QbUtil.replace(scripttext, "\"", "\\\"");
					scripttext = "\"" + scripttext + "\";";
					Script script = new Script("Sellerio Internal Text Script");
					try {
						NewScriptParser parser = new NewScriptParser(
								new InputStreamReader(new ByteArrayInputStream(
										scripttext.getBytes("UTF-8")), "UTF-8"));
						script.setScript(parser.parse(null, null, null,
								script.getName(), reportMain.report));
						script.setText(scripttext);
						level.setSecurityTextScript(true);
						level.setScriptObj(script);
					} catch (Exception ex) {
						LOGGER.log(Level.WARNING,
								"Cannot update security properties", ex);
						// If the text fails to parse, the level keeps no script and no text-script
						// flag, so the text is lost on the next load.
						level.setSecurityTextScript(false);
						level.setScriptObj(null);
					}
				} else {
					level.setSecurityTextScript(false);
					// With Script checked, the script assigned through doChange is kept. With
					// neither box checked, every script field is cleared.
					if (!scriptEnable.isSelected()) {
						level.setScriptObj(null);
						level.setScriptName(null);
						level.setScript(null);
					}
				}
			} else {
				level.setShiftSecuredColX(shiftColX.isSelected());
				if (isTableSection)
					level.setShiftSecuredColXIncludeHeaderAndFooter(includeHandF
							.isSelected());
				level.setSecurityTextScript(false);
				level.setScriptObj(null);
				level.setScriptName(null);
				level.setScript(null);
			}
		}
		// From here on, the form describes the newly selected level.
		currentSelectedIndex = levelComboBox.getSelectedIndex();
		textField.setText("");
		scriptText.setText("");
		if (currentSelectedIndex >= 0
				&& currentSelectedIndex < securityLevels.size()) {
			ReportElement level = securityLevels
					.elementAt(currentSelectedIndex);
			if (level.isVisible()) {
				trueButton.setSelected(true);
			} else {
				falseButton.setSelected(true);
			}
			shiftColX.setSelected(level.isShiftSecuredColX());
			if (isTableSection)
				includeHandF.setSelected(level
						.isShiftSecuredColXIncludeHeaderAndFooter());
			// A text script is shown in the Text box. Otherwise a script name, if any, is shown
			// and Script is checked.
			if (level.isSecurityTextScript()) {
				String scripttext = level.getScript();
				// A text script is shown in the text box only when it has the "...\"; form built
				// above. The outer quote and the trailing quote-semicolon are removed; escaped
				// inner quotes are shown unescaped. Any other form leaves both options unchecked.
				if (scripttext != null
						&& scripttext.trim().startsWith("\"")
						&& (scripttext.trim().endsWith("\";"))) {
					// Worked example: a stored text of "a \"b\""; loses its first quote, then its
					// last two characters, leaving a \"b\", which is shown as a "b".
					scripttext = scripttext.trim().substring(1);
					scripttext = scripttext.trim().substring(0,
							scripttext.length() - 2);
					scripttext = QbUtil.replace(scripttext, "\\\"", "\"");
					textField.setText(scripttext);
					textEnable.setSelected(true);
				} else {
					textEnable.setSelected(false);
					scriptEnable.setSelected(false);
				}
			} else {
				textEnable.setSelected(false);
				if (level.getScriptName() != null) {
					scriptText.setText(level.getScriptName());
					scriptEnable.setSelected(true);
				} else {
					scriptEnable.setSelected(false);
				}
			}

		} else {
			// With no level selected, the form resets to hidden with both options off.
			falseButton.setSelected(true);
			textEnable.setSelected(false);
			scriptEnable.setSelected(false);
		}
		repaint();
	}

	/**
	 * Enables and disables controls to match the radio buttons and check boxes. Level switches go
	 * to updateProperties.
	 */
	public void itemStateChanged(ItemEvent e) {
		// A combo box raises a deselect and a select event for one change, so this runs twice. The
		// second pass writes the just-loaded values back into the same level.
		if (e.getSource() == levelComboBox) {
			updateProperties();
		} else if (e.getItem() == falseButton && falseButton.isSelected()) {
			textEnable.setEnabled(false);
			scriptEnable.setEnabled(false);
			textLabel.setEnabled(false);
			textField.setEnabled(false);
			scriptLabel.setEnabled(false);
			scriptText.setEnabled(false);
			changeButton.setEnabled(false);
			shiftColX.setEnabled(true);
			if (isTableSection)
				includeHandF.setEnabled(shiftColX.isSelected()); 
		} else {
			// Visible levels cannot shift columns.
			if (e.getItem() == trueButton && trueButton.isSelected()) {
				textEnable.setEnabled(true);
				scriptEnable.setEnabled(true);
				shiftColX.setEnabled(false);
				if (isTableSection)
					includeHandF.setEnabled(false);
			} else if (e.getItem() == shiftColX && isTableSection) {
				includeHandF.setEnabled(shiftColX.isSelected()
						&& shiftColX.isEnabled());
			}
			// Text and Script exclude each other; the box just checked wins and unchecks the
			// other.
			if (textEnable.isSelected() && scriptEnable.isSelected()) {
				if (e.getItem() == textEnable) {
					scriptEnable.setSelected(false);
				} else if (e.getItem() == scriptEnable)
					textEnable.setSelected(false);
			}
			textLabel.setEnabled(trueButton.isSelected()
					&& textEnable.isSelected());
			textField.setEnabled(trueButton.isSelected()
					&& textEnable.isSelected());
			scriptLabel.setEnabled(trueButton.isSelected()
					&& scriptEnable.isSelected());
			scriptText.setEnabled(trueButton.isSelected()
					&& scriptEnable.isSelected());
			changeButton.setEnabled(trueButton.isSelected()
					&& scriptEnable.isSelected());
			// Runs last so object types without text or script support stay disabled whatever was
			// enabled above.
			updateTextScriptEnable();
		}
	}

	public boolean isModified() {
		return modified;
	}

	/**
	 * Returns null rather than an empty table when the element has no levels; otherwise maps each
	 * combo name to the level at the same index.
	 */
	public Hashtable<String, ReportElement> getSecurityMap() {
		DefaultComboBoxModel model = (DefaultComboBoxModel) levelComboBox
				.getModel();
		if (model.getSize() > 0) {
			Hashtable<String, ReportElement> table = new Hashtable<String, ReportElement>();
			for (int i = 0; i < model.getSize(); i++) {
				table.put(model.getElementAt(i).toString(),
						securityLevels.elementAt(i));
			}
			return table;
		}
		return null;
	}

	/**
	 * Saves the form first so the report receives current edits. The level is then stored in the
	 * report under its name and the report is marked modified.
	 */
	private void doApplyProperties() {
		updateProperties();
		if (currentSelectedIndex >= 0
				&& currentSelectedIndex < securityLevels.size()) {
			DefaultComboBoxModel model = (DefaultComboBoxModel) levelComboBox
					.getModel();
			String levelstring = (String) model.getElementAt(currentSelectedIndex);
			ReportElement level = securityLevels
					.elementAt(currentSelectedIndex);
			reportMain.report.setSecurityLevelProperties(levelstring, level);
			reportMain.setModified();
		}
	}

	/**
	 * Renames the level across the report, then replaces the name in the combo at the same index
	 * so securityLevels stays aligned. If the element lacks oldName, only the report is changed.
	 */
	private void doRename(String oldName, String newName) {
		reportMain.report.renameSecurityLevel(oldName, newName);

		DefaultComboBoxModel model = (DefaultComboBoxModel) levelComboBox
				.getModel();
		int index = -1;
		// Scans the whole model, so with repeated names the last match is used.
		for (int i = 0; i < model.getSize(); i++) {
			String levelName = (String) model.getElementAt(i);
			if (levelName.equals(oldName)) {
				index = i;
			}
		}
		if (index >= 0) {
			model.removeElementAt(index);
			model.insertElementAt(newName, index);
			updateProperties();
			model.setSelectedItem(newName);
		}
	}
}
