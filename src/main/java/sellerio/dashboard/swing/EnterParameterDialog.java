/*
 * Shows a modal dialog with one labelled input row per ParamInfo in the given Vector and returns
 * the values the user picks. A parameter without distinct values gets a free text field. A
 * multi-value parameter gets a scrollable multi-select list, and any other parameter gets a combo
 * box. The paramSelector array is filled by index in the same order as paramList, and
 * setParameterValues, getParameterValues and checkErrors all depend on that pairing. After showing
 * the dialog, a caller checks isCancelled before reading getParameterValues.
 */
package sellerio.dashboard.swing;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.border.TitledBorder;

import sellerio.common.paramquery.OurMessageDialog;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.dashboard.api.ParamInfo;
import sellerio.dashboard.api.SharedParam;

public class EnterParameterDialog extends JDialog implements ActionListener {
	private JButton okButton;
	private JButton cancelButton;
	/**
	 * Entry i is the JTextField, JList or JComboBox built for paramList element i.
	 */
	private JComponent[] paramSelector;
	private Vector paramList;
	/**
	 * Starts true so that Cancel or closing the window leaves it set; only an OK that passes
	 * validation clears it.
	 */
	private boolean cancelled = true;
	
	public EnterParameterDialog(Dialog parent, Vector paramList) {
		super(parent, true);
		this.paramList = paramList;
		init();
	}
	
	/**
	 * Values are matched to selectors by index, so the array must have no more entries than there
	 * are parameters. A JList slot expects a Vector of values.
	 */
	public void setParameterValues(Object[] values) {
		for(int i = 0; i < values.length; i++) {
			if(paramSelector[i] instanceof JTextField) {
				((JTextField) paramSelector[i]).setText(values[i] != null ? values[i].toString() : "");
			
			} else if(paramSelector[i] instanceof JList) {
				selectValues((JList) paramSelector[i], (Vector) values[i]);
			
			} else if(paramSelector[i] instanceof JComboBox) {
				selectValue((JComboBox) paramSelector[i], values[i]);				
			}
		}
	}
	
	/**
	 * Text fields give their raw String, lists give a Vector of the selected pairs' values, and
	 * combo boxes give the selected pair's value, never its description.
	 */
	public Object[] getParameterValues() {
		Object[] result = new Object[paramSelector.length];

		for(int i = 0; i < paramSelector.length; i++) {
			if(paramSelector[i] instanceof JTextField) {
				result[i] = ((JTextField) paramSelector[i]).getText();
			
			} else if(paramSelector[i] instanceof JList) {
				Object[] selectedValues = ((JList) paramSelector[i]).getSelectedValues();
				Vector valueList = new Vector(selectedValues.length);
				for(Object o : selectedValues) {
					valueList.add(((ValueDescriptionPair) o).getValue());
				}
				result[i] = valueList;
			
			} else if(paramSelector[i] instanceof JComboBox) {
				Object selectedValue = ((JComboBox) paramSelector[i]).getSelectedItem();
				result[i] = ((ValueDescriptionPair) selectedValue).getValue();
			}
		}
		return result;
	}
	
	public boolean isCancelled() {
		return cancelled;
	}
	
	private void init() {
		setTitle(LanguageEncoder.getText(LanguageEncoder.getText("Set Parameters")));
	    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	        
		setLayout(new BorderLayout());
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        
        JPanel paramPanel = new JPanel(gbl);
        paramPanel.setBorder(new TitledBorder(
        		LanguageEncoder.getText("Please enter values")));
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(3, 3, 3, 3);        
        
        // Sized from paramList so every parameter has a selector slot at the same index.
        paramSelector = new JComponent[paramList.size()];
        for(int i = 0; i < paramList.size(); i++) {
        	ParamInfo paramInfo = (ParamInfo) paramList.get(i);

        	String name;
        	// Shared parameters are labelled by name only; others are prefixed with their decoded
        	// chart name, so chart "Sales" with parameter "region" gives the label
        	// "Sales/region:".
        	if(paramInfo.isSharedParam()) {
        		name = paramInfo.getParamName() + " (shared)";
        	} else {
        		name = QbUtil.urlDecode(paramInfo.getChartInfo().name) + "/" +
        			paramInfo.getParamName();
        	}
        	
        	// The label column gets no extra width, and weightx 1 on column 1 lets the selector
        	// take up the dialog's spare width.
        	gbc.weightx = 0;
			gbc.gridy = i;
			gbc.gridx = 0;
			paramPanel.add(new JLabel(name + ":"), gbc);
			
	        gbc.weightx = 1.;
			gbc.gridx = 1;
        	
			ValueDescriptionPair[] distinctValues = convertToValueDescriptionPairs(paramInfo.getDistinctValues()); 
			// A null result means getDistinctValues was neither a Vector nor an ArrayList, so the
			// user types the value freely.
			if(distinctValues == null) {
				paramSelector[i] = new JTextField(paramInfo.getDefaultValue() != null ? 
						paramInfo.getDefaultValue().toString() : "");
				paramPanel.add(paramSelector[i], gbc);
			} else {
				if(paramInfo.isMultiValue()) {
					JList list = new JList(distinctValues);
					paramSelector[i] = list;
					JScrollPane scrollPane = new JScrollPane(list,
							JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
							JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
					list.setVisibleRowCount(5);
					// A multi-value default is held as one String and is split by
					// SharedParam.tokenizeValues into the Vector that selectValues matches
					// against.
					selectValues(list, paramInfo.getDefaultValue() != null ?
							SharedParam.tokenizeValues((String) paramInfo.getDefaultValue()) : null);
					// The scroll pane goes on the panel, but the bare list stays in paramSelector
					// so the value methods can read it.
					paramPanel.add(scrollPane, gbc);
				} else {
					JComboBox comboBox = new JComboBox(distinctValues);
					paramSelector[i] = comboBox;
					selectValue(comboBox, paramInfo.getDefaultValue());
					paramPanel.add(comboBox, gbc);
				}				
			}
        }

        /*
         * Button panel
         */
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 15, 5));
		
		okButton = new JButton(LanguageEncoder.getText("OK"));
		okButton.addActionListener(this);
		buttonPanel.add(okButton);
		
		cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton);
		
		/*
		 * Full dialog
		 */
        add("Center", paramPanel);
        add("South", buttonPanel);
        
		// pack runs after every row and button is added, so the dialog is sized to fit all of
		// them.
		pack();
		
		setLocationRelativeTo(getParent());
	}
	
	/**
	 * OK closes only when checkErrors passes. Any other source, which here is Cancel, closes with
	 * cancelled still true.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		
		if(source == okButton) {
			if(checkErrors()) {
				cancelled = false;
				setVisible(false);
				dispose();				
			}
		} else {
			setVisible(false);
			dispose();				
		}
	}
	
	/**
	 * The selection is cleared first so that an earlier choice never survives, and a null Vector
	 * leaves nothing selected. A model value matches if the Vector holds it or its string form, so
	 * a Vector holding "5" selects a model value of Integer 5.
	 */
	private void selectValues(JList list, Vector values) {
		list.clearSelection();
		
		if(values == null) return;
		
		/*
		 * Determine selected items
		 */
		ListModel model = list.getModel();
		Vector selectedIndexes = new Vector(values.size());
		for(int i = 0; i < model.getSize(); i++) {
			ValueDescriptionPair pair = (ValueDescriptionPair) model.getElementAt(i);
			Object val = pair.getValue();
			if(val != null && (values.contains(val) || values.contains(val.toString()))) {
				selectedIndexes.add(Integer.valueOf(i));
			}
		}
		int[] indexes = new int[selectedIndexes.size()];
		for(int i = 0; i < selectedIndexes.size(); i++) {
			indexes[i] = ((Integer) selectedIndexes.get(i)).intValue();
		}
		
		/*
		 * Select them
		 */
		list.setSelectedIndices(indexes);
		// Scrolls the five-row view so the first selected entry is visible.
		if(indexes.length > 0) {
			list.ensureIndexIsVisible(indexes[0]);
		}
	}	
	
	/**
	 * Unlike selectValues, a null value leaves the current selection unchanged. The first entry
	 * that is equal, or has an equal string form, is selected.
	 */
	private void selectValue(JComboBox comboBox, Object value) {
		
		if(value == null) return;
		
		/*
		 * Determine selected item
		 */
		ComboBoxModel model = comboBox.getModel();
		for(int i = 0; i < model.getSize(); i++) {
			ValueDescriptionPair pair = (ValueDescriptionPair) model.getElementAt(i);
			Object val = pair.getValue();

			if(val != null && (value.equals(val) || value.toString().equals(val.toString()))) {
				comboBox.setSelectedIndex(i);
				return;
			}
		}
	}

	/**
	 * A Vector yields pairs whose value and description are the same element. An ArrayList must
	 * hold a Vector of descriptions at index 0 and a Vector of values at index 1, paired by
	 * position, so the descriptions need at least as many entries as the values. Any other input
	 * returns null.
	 */
	private ValueDescriptionPair[] convertToValueDescriptionPairs(Object vals) {
        ValueDescriptionPair[] result;
        if(vals instanceof Vector) {
        	Vector v = (Vector) vals;
            result = new ValueDescriptionPair[v.size()];
            for(int i = 0; i < v.size(); i++) {
            	result[i] = new ValueDescriptionPair(v.get(i), v.get(i));
            }
        } else if(vals instanceof ArrayList) {
        	ArrayList list = (ArrayList) vals;
        	Vector descriptions = (Vector) list.get(0);
        	Vector values = (Vector) list.get(1);
            result = new ValueDescriptionPair[values.size()];
            for(int i = 0; i < values.size(); i++) {
            	result[i] = new ValueDescriptionPair(values.get(i), descriptions.get(i));
            }
        } else {
        	result = null;
        }
        return result;
	}

	/**
	 * Collects the message for every failing parameter before showing a single error dialog. Combo
	 * boxes are not checked.
	 */
	private boolean checkErrors() {
		String message = "";
		
		for(int i = 0; i < paramSelector.length; i++) {
			if(paramSelector[i] instanceof JList) {
				// No selected value means the user cleared every row of the list.
				if(((JList) paramSelector[i]).getSelectedValue() == null) {
					message += "Select at least one value for the '" + ((ParamInfo) paramList.get(i)).getParamName() + "'\n" +
							"parameter.\n\n";
				}				
			} else if(paramSelector[i] instanceof JTextField) {
				ParamInfo paramInfo = (ParamInfo) paramList.get(i);
				
				// A null result or a thrown exception from createObject both mean the text could
				// not become the parameter's mapped data type.
				Object value = null;
				try {
					value = DataType.createObject(((JTextField) paramSelector[i]).getText(), 
							DataType.mapType(paramInfo.getDataType()));
				} catch(Exception ex) {
					// An unparsable value is reported below as a missing value
				}
				if(value == null) {
					message += "Value for the '" + paramInfo.getParamName() + "' parameter is missing\n" +
							"or does not match its data type (" + DataType.getTypeName(paramInfo.getDataType()) + ").\n" +
							"\n";
				}
			}
		}
		
		// Returning false keeps the dialog open so the user can correct the input.
		if(message.length() > 0) {
			OurMessageDialog.showError(this, true, message);
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Lists and combo boxes render this pair through toString, which shows the description, while
	 * getValue supplies the value that goes back to the caller.
	 */
	private class ValueDescriptionPair {
		private Object value;
		private Object description;
		
		public ValueDescriptionPair(Object value, Object description) {
			this.value = value;
			this.description = description;
		}
		
		public Object getValue() {
			return value;
		}
		
		public String toString() {
			// A null description renders as an empty entry instead of the text "null".
			if(description == null) {
				return "";
			} else {
				return description.toString();
			}
		}
	}
	
}
