/*
 * Modal dialog that edits a list of report parameters one at a time. It works on cloned copies, so
 * the caller's Parameter objects change only when OK is pressed. The parameter combo box and the
 * Previous/Next buttons move a shared index into tempParams. Each move first writes the widgets
 * back into the current clone with saveCurrentParam, then reloads the widgets from the newly
 * selected clone with resetAttributePanel. A checkbox decides whether a parameter maps to a report
 * column: if so, the column sets the data type and the default is picked from that column's
 * distinct values in a combo box; if not, the type is chosen freely and the default is typed as
 * text and parsed by type.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.report.ColData;
import sellerio.reportdesigner.report.Operand;
import sellerio.reportdesigner.report.Parameter;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.util.internal.FormatUtil;

public class InitParamDialog extends JDialog 
	implements ActionListener, ItemListener {
	
	private static final Logger LOGGER = Logger.getLogger(InitParamDialog.class.getName());
	
	/**
	 * Caller's parameters; written to only when OK copies the clones back onto them.
	 */
	Vector params;
	/**
	 * Working clones, one per entry of params at the same position; every edit made in the dialog
	 * lands here.
	 */
	Vector tempParams;
	/**
	 * Position of the parameter shown in the widgets, shared by params, tempParams and
	 * paramChoice.
	 */
	int index;
	ReportMain reportMain;
	protected JPanel mainPanel, btnPanel, subPanel3, UIPanel;
	JCheckBox mapDBcheckbox;
	JComboBox paramChoice, columnChoice, typeChoice, defaultChoice;
	JButton prevParamButton, nextParamButton, cancelButton, okButton;
	JTextField defaultText, promptText;
			
	/**
	 * A position in this array is the data type code used by Parameter, by typeChoice's selected
	 * index and by the switches below, e.g. 1 is String and 3 is Date.
	 */
	String types[] = 
	{"Number", "String", "Boolean", "Date", "Time", "TimeStamp"};

	/**
	 * True while subPanel3 holds defaultText and false while it holds defaultChoice; the swap
	 * methods use it to know which component to remove.
	 */
	boolean showingDefaultText;

	public InitParamDialog(ReportMain reportMain, JDialog parent, Vector params) {
		super(parent, LanguageEncoder.getText("Initialize parameters"), true);
		this.reportMain = reportMain;
		this.params = params;

		// Copy the original parameters so that any temporary change won't affect them	
		tempParams = new Vector();
		// Clones are made before init because init reads tempParams for the first parameter's
		// default value.
		for (int i=0; i<params.size(); i++) {
			tempParams.addElement(Parameter.clone((Parameter)params.elementAt(i)));
		}

		init();
		setPosition();
	}

	private void init() {
		JPanel panel = (JPanel) getContentPane();
		panel.setLayout(new BorderLayout());

		mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(new TitledBorder(""));
		JPanel paramPanel = new JPanel();
		paramPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		paramPanel.add(new JLabel(LanguageEncoder.getText("Parameter")));
		paramPanel.add(paramChoice = new JComboBox());
		for (int i=0; i<params.size(); i++)
			paramChoice.addItem(((Parameter)params.elementAt(i)).getName());
		paramChoice.addItemListener(this);
		// params must hold at least one entry, since index 0 is selected and read at once; setting
		// index first makes the listener's equality check ignore this selection.
		index = 0;
		paramChoice.setSelectedIndex(index);

		JPanel attributePanel = new JPanel();
		attributePanel.setBorder(new TitledBorder(LanguageEncoder.getText("Attributes")));
		attributePanel.setLayout(new GridLayout(2, 2));

		//<1> Map DB Column: checkbox
		JPanel subPanel1 = new JPanel();
		subPanel1.add(mapDBcheckbox = new JCheckBox(
			LanguageEncoder.getText("Map to report column")));
		mapDBcheckbox.setEnabled(true);
		mapDBcheckbox.setSelected(((Parameter)params.elementAt(index)).isMapToColumn());
		mapDBcheckbox.addItemListener(this);
		attributePanel.add(subPanel1);

		//<2> Column selection list
		JPanel subPanel2 = new JPanel();
		subPanel2.add(columnChoice = new JComboBox());
		columnChoice.addItemListener(this);
		columnChoice.setEnabled(mapDBcheckbox.isSelected());
		attributePanel.add(subPanel2);
				
		//<3> Default Value: a combo box or a TextField for selection and input
		subPanel3 = new JPanel();
		subPanel3.add(new JLabel(LanguageEncoder.getText("Default Value:")));
		subPanel3.add(defaultText = new JTextField(10));
		// defaultChoice is created but not added, so subPanel3 starts with the text field,
		// matching showingDefaultText.
		defaultChoice = new JComboBox();
		attributePanel.add(subPanel3);
		showingDefaultText = true;
		Parameter param = (Parameter) tempParams.elementAt(index);
		// A mapped parameter's default belongs in the combo box, so the text field is filled only
		// for unmapped ones with a default.
		if(param.getDefaultValue() != null && !param.isMapToColumn()) {
			defaultText.setText(formatDefaultValue());
		}
		// typeChoice does not exist yet here; setTypeChoice returns early on null, and the type is
		// set later by setupTypeChoice.
		setupColumnChoice();

		//<4> Data Type: combo box
		JPanel subPanel4 = new JPanel();
		subPanel4.add(new JLabel(LanguageEncoder.getText("DataType:")));
		subPanel4.add(typeChoice = new JComboBox());
		attributePanel.add(subPanel4);
		setupTypeChoice();
		// For unmapped parameters the stored type overrides the String default chosen by
		// setupTypeChoice; a negative stored type keeps String.
		if(!param.isMapToColumn() && param.getDatatype(reportMain.report) >= 0) {
			typeChoice.setSelectedIndex(param.getDatatype(reportMain.report));
		}

		//<5> UI of Parameter
		UIPanel = new JPanel();
		UIPanel.setBorder(new TitledBorder(LanguageEncoder.getText("User Interface")));
		UIPanel.setLayout(new FlowLayout(FlowLayout.LEFT));		
		UIPanel.add(new JLabel(LanguageEncoder.getText("Prompting Text:"))); 
		String s = ((Parameter)params.elementAt(index)).getPromptText();
		UIPanel.add(promptText = new JTextField(s, 20));

		// Buttons
		btnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		prevParamButton = new JButton(LanguageEncoder.getText("Previous Parameter"));
		prevParamButton.addActionListener(this);
		btnPanel.add(prevParamButton);
		nextParamButton = new JButton(LanguageEncoder.getText("Next Parameter"));
		nextParamButton.addActionListener(this);
		btnPanel.add(nextParamButton);
		// Called once paramChoice has its selection and both flow buttons exist; e.g. with three
		// parameters at index 0 only Next is enabled.
		setFlowButtons();
				
		okButton = new JButton(LanguageEncoder.getText("OK"));
		okButton.addActionListener(this);
		btnPanel.add(okButton);
		cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
		cancelButton.addActionListener(this);
		btnPanel.add(cancelButton);

		mainPanel.add(paramPanel, "North");
		mainPanel.add(attributePanel, "Center");
		mainPanel.add(UIPanel, "South");

		panel.add(mainPanel, "Center");
		panel.add(btnPanel, "South");
	}

	private void setPosition() {
			pack();
			setLocationRelativeTo(getParent());		
	}
	
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();

		// One user change fires a DESELECTED and a SELECTED event; the first updates index, so the
		// index check skips the second, and it also skips the selections made by the flow buttons,
		// which update index first.
		if (source == paramChoice && index != paramChoice.getSelectedIndex()) {
			// Save must come before index changes, because it writes the widgets into the clone at
			// the old index.
			saveCurrentParam();
			index = paramChoice.getSelectedIndex();
			resetAttributePanel();
		}
		else if (source == mapDBcheckbox) {
			// A mapped parameter takes its type from the column, so the type list is locked while
			// the box is checked.
			typeChoice.setEnabled(!mapDBcheckbox.isSelected());
			selectColumnChoice();
			setDefaultValueUI();
		}
		else if (source == columnChoice) {
			setTypeChoice();
			setDefaultValueUI();
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		if (source == prevParamButton) {
			saveCurrentParam();
			// No bounds check is needed, since setFlowButtons disables Previous at index 0 and
			// Next at the last index.
			--index;
			paramChoice.setSelectedIndex(index);
			resetAttributePanel();				
		}
		else if (source == nextParamButton) {
			saveCurrentParam();
			++index;
			paramChoice.setSelectedIndex(index);
			resetAttributePanel();
		}		
		else if (source == okButton) {
			saveCurrentParam();
			// Each clone is copied onto the original at the same position, so the caller keeps its
			// own Parameter objects.
			for (int i=0; i<params.size(); i++) 
				((Parameter)params.elementAt(i)).copy((Parameter)tempParams.elementAt(i));

			setVisible(false);
			dispose();
		}
		else if (source == cancelButton) { 
			// Cancel discards the clones and leaves params untouched.
			setVisible(false);
			dispose();
		}
	}

	private void setupColumnChoice() {
		// Database Columns
		columnChoice.addItem(LanguageEncoder.getText("Not Applicable"));
		// Item 0 of columnChoice is the "Not Applicable" placeholder, so combo position p matches
		// colData[p-1] throughout this class; columns with a table name appear as table.column.
		ColData[] colData = reportMain.report.colData;
		for (int i=0; i<colData.length -1; i++){
			if(colData[i].getTableName() == null || 
				colData[i].getTableName().equals(""))
				columnChoice.addItem(colData[i].getName());
			else {
				columnChoice.addItem(colData[i].getTableName() + "."
					+ colData[i].getName());
			}
		}
		
		selectColumnChoice();
	}
	
	private void selectColumnChoice() {
		boolean mapState = mapDBcheckbox.isSelected();
		columnChoice.setEnabled(mapState);
		// Unmapped parameters always show the placeholder; mapped ones select stored column index
		// + 1, e.g. column 2 selects item 3.
		if (!mapState) {
			columnChoice.setSelectedIndex(0);
			return;
		}

		// columnChoice's 0th item is "N/A"
		columnChoice.setSelectedIndex(
			((Parameter)tempParams.elementAt(index)).getMapColIdx() + 1);
		setTypeChoice();
	}

	private void setupTypeChoice() {		
		for(String type : types) {
			typeChoice.addItem(type);
		}
		
		setTypeChoice();
	}
	
	private void setTypeChoice() {	
		if(typeChoice == null)
			return;

		boolean mapState = mapDBcheckbox.isSelected();
		typeChoice.setEnabled(!mapState);
	
		// For a mapped parameter with a real column, the column's original type goes through
		// Operand.mapToOperandType to a types position, and the loop selects the entry with that
		// name; unmapped, placeholder or unmatched cases fall through to String at position 1.
		if (mapState) {
			int idx = columnChoice.getSelectedIndex();
			if(idx > 0) {
				ColData colData;
				// columnChoice's 0th item is "N/A"
				for(int i = 0; i < types.length; i++) {
					colData = reportMain.report.colData[idx-1];
					if(types[Operand.mapToOperandType(colData.getOriginalDataType())].equals(
						types[i])) {
						typeChoice.setSelectedIndex(i);
						return;
					}
				}
			}
		}
		
		// The default type is string
		typeChoice.setSelectedIndex(1);
	}

	private void setDefaultChoice() {
		// Null guard, as for typeChoice; with the placeholder selected the list is left as it is.
		if(defaultChoice == null) 
			return;

		int idx = columnChoice.getSelectedIndex();
		if(idx > 0) {
			ColData colData;
			colData = reportMain.report.colData[idx-1];

			defaultChoice.removeAllItems();
			for(int i = 0; i <colData.getSize(); i++) {
				// Avoid duplicated items
				boolean dup = false;
				// Linear scan keeps only the first occurrence of each value in column order, e.g.
				// values 5, 3, 5 give 5, 3.
				for(int j = 0; j < defaultChoice.getItemCount(); j++) {
					if(colData.getData(i).equals(defaultChoice.getItemAt(j)))
						dup = true;
				}
				if(!dup) {
					defaultChoice.addItem(colData.getData(i));
				}
			}
		}
	}

	/**
	 * Mapped with text showing switches to the combo box; unmapped with the combo showing switches
	 * back to text; mapped with the combo showing rebuilds it for the newly selected column;
	 * unmapped with text showing does nothing.
	 */
	private void setDefaultValueUI() {
		if(mapDBcheckbox.isSelected() && showingDefaultText) {
			resetDefaultChoice();
		}
		else if(!mapDBcheckbox.isSelected() && !showingDefaultText) {
				removeDefaultChoice();
		}
		else {
			if(!showingDefaultText)
				resetDefaultChoice();
		}	
		
	}

	private void removeDefaultChoice() {
		// The checkbox's enabled state is saved here and restored after the swap.
		boolean saveState = mapDBcheckbox.isEnabled();

		showingDefaultText = true;
		subPanel3.remove(defaultChoice);
		
		Parameter param = (Parameter) tempParams.elementAt(index);
	
		// Text and type are restored from the clone only when it was stored unmapped; otherwise
		// the field keeps its current text.
		if(param.getDefaultValue() != null && !param.isMapToColumn()) {
			String defaultString = param.getDefaultValue().toString();
			defaultText.setText(defaultString);
			typeChoice.setSelectedIndex(param.getDatatype(reportMain.report));
		}	
		subPanel3.add(defaultText);			
		subPanel3.repaint();
		// pack resizes the dialog to fit the swapped-in component before validating.
		pack();
		this.validate();

		mapDBcheckbox.setEnabled(saveState);
	}


	private void resetDefaultChoice() {
		boolean saveState = mapDBcheckbox.isEnabled();

		// Removes whichever of the two default components is showing.
		if(showingDefaultText) {
			subPanel3.remove(defaultText);			
			showingDefaultText = false;
		}
		else
			subPanel3.remove(defaultChoice);
		
		// Replace defaultChoice with a fresh combo box
		defaultChoice.removeItemListener(this);
		// A fresh box per call ensures no values from a previously selected column remain.
		defaultChoice = new JComboBox();

		setDefaultChoice();
		
		Parameter param = (Parameter) tempParams.elementAt(index);
		Object defaultValue = param.getDefaultValue();
		// The stored default is preselected only if the clone is mapped and its stored type equals
		// the type now shown, meaning the chosen column has the same type.
		if(defaultValue != null 
			&& param.isMapToColumn() 
			&& typeChoice != null
			&& param.getDatatype(reportMain.report) == typeChoice.getSelectedIndex()) {
		
			for(int i = 0; i < defaultChoice.getItemCount(); i++) {
				switch(param.getDatatype(reportMain.report)) {
				// Numbers compare as doubles, so an item "5" matches a stored 5.0.
				case 0:
					double d;
					d = Double.valueOf(defaultChoice.getItemAt(i).toString());
					if( d == Double.valueOf(defaultValue.toString())) {
						defaultChoice.setSelectedIndex(i);
						break;
					}
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
					// Other types match by equals on the item object.
					if(defaultChoice.getItemAt(i).equals(defaultValue)) {
						defaultChoice.setSelectedIndex(i);
					}
					break;
				default:
				}
			}	
		}
		
		subPanel3.add(defaultChoice);			
		subPanel3.repaint();
		pack();
		this.validate();

		mapDBcheckbox.setEnabled(saveState);

	}

	private void resetAttributePanel() {
		// Runs after index has moved; it refreshes the flow buttons and copies the new clone's
		// values into the widgets.
		setFlowButtons();
			
		Parameter param = (Parameter)tempParams.elementAt(index);
		promptText.setText(param.getPromptText());
		boolean state = param.isMapToColumn();
		// If the state changes, this fires the checkbox listener, which updates the column, type
		// and default widgets.
		mapDBcheckbox.setSelected(state);
		if (state) {
			selectColumnChoice();
		}
		else
			columnChoice.setSelectedIndex(0);
		
		Object defaultValue = param.getDefaultValue();	
		// The text field is refilled for every parameter, mapped or not, and cleared when there is
		// no default.
		defaultText.setText((defaultValue == null) 
			? "" : formatDefaultValue());
	}
		
	private void setFlowButtons() {
		int nParameter = paramChoice.getItemCount();
		int idx = paramChoice.getSelectedIndex();
		// Previous needs an earlier entry and Next a later one; with one parameter both are
		// disabled.
		prevParamButton.setEnabled(idx > 0);
		nextParamButton.setEnabled(idx < nParameter - 1);
	}

	private void saveCurrentParam() {
		Parameter param = (Parameter) tempParams.elementAt(index);
				
		param.setMapToColumn(mapDBcheckbox.isSelected());
		// With the placeholder selected, the mapping flag is still stored but column index and
		// default keep their old values, and a warning dialog is shown.
		if(mapDBcheckbox.isSelected())  {
			// columnChoice's 0th item is "N/A"
			if( columnChoice.getSelectedIndex() > 0)  {
				param.setMapColIdx(columnChoice.getSelectedIndex() - 1);
				// The default is the combo box's selected item, stored without conversion.
				param.setDefaultValue(defaultChoice.getSelectedItem());
			}
			else {
				new JMessageDialog(this,
					LanguageEncoder.getText("Warning"), 
					LanguageEncoder.getText("Please select the column to map to"));
			}
		}
		else {
			// Unmapped defaults are parsed from the text by the selected type.
			param.setDefaultValue(makeDefaultValueFromText());	
		}

		// The type is stored from typeChoice in both branches, so for mapped parameters it is the
		// column-derived type.
		param.setDatatype(typeChoice.getSelectedIndex());
		param.setPromptText(promptText.getText());
	}

	private Object makeDefaultValueFromText() {
		String text = defaultText.getText();
		text = text.trim();
		// Blank text gives null for every type except String, where it gives an empty string.
		int dataType = typeChoice.getSelectedIndex();
		Object returnObject = null;
		// An empty text is only a valid value for the string type
		if (text.equals("") && dataType != 1)
			return null;
	
		try {
			switch(dataType) {
			case 0:
				// Non-numeric text such as "abc" throws here and is handled by the catch below.
				return Double.valueOf(text);
				
			case 2:			
				// Never throws; any text other than "true", ignoring case, gives false.
				return Boolean.valueOf(text);

			case 1:
				return text;
				
			case 3:
				// Date, Time and TimeStamp are parsed by FormatUtil and returned after the switch.
				returnObject = FormatUtil.createDate(text);
				break;
				
			case 4:			
				returnObject = FormatUtil.createTime(text);
				break;
				
			case 5:
				returnObject = FormatUtil.createTimestamp(text);
				break;
			default:
				return null;
			}		
		} catch (Exception e) {  
			// Any parse failure is logged at FINEST, shown in a message dialog and becomes a null
			// default.
			LOGGER.log(Level.FINEST, "Cannot determine data type", e);
			new JMessageDialog(this, LanguageEncoder.getText("Error"), e.getMessage());
			return null;  
		} 
		return returnObject;
	 }	

	private String formatDefaultValue() {
		Parameter param = (Parameter) tempParams.elementAt(index);
		Report report = reportMain.report;
		
		// Callers check that the default is non-null first; Number, String and Boolean use
		// toString.
		switch(param.getDatatype(reportMain.report)) {
		case 0:
		case 1:
		case 2:
			return param.getDefaultValue().toString();
		// Date types are cast to Date and formatted with the report's locale and time zone, as
		// month/day/year, time of day, or both.
		case 3:
			return FormatUtil.getDateTimeText(
				report.getLocale(), report.getTimeZone(), "MM'/'dd'/'yyyy",
				(Date) param.getDefaultValue());
		case 4:			
			return FormatUtil.getDateTimeText(report.getLocale(), report.getTimeZone(), "HH:mm:ss",
				(Date) param.getDefaultValue());
				
		case 5:
			return FormatUtil.getDateTimeText(report.getLocale(), report.getTimeZone(), 
				"MM'/'dd'/'yyyy HH:mm:ss",
				(Date) param.getDefaultValue());
		}	
		// Reached only for a type code outside 0 to 5.
		return null;
	 }	

}
