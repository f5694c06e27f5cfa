/*
 * Runs a modal dialog for defining security levels, where each level is a named set of fixed
 * values for the query's input parameters. The left list offers level names from the report, plus
 * organizer presets when opened from the organizer, and ADD/REMOVE move names into a combo box of
 * configured levels. The right panel shows one row per query parameter, with a checkbox and an
 * editor. The combo box model and the securityLevels vector run in parallel, so entry i of each
 * belongs to the same level. Switching levels, removing one or pressing OK goes through
 * updateProperties, which first writes the widgets back into the level shown so far and then loads
 * the newly selected one; callers read getSecurityMap once isModified reports a successful OK.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Component;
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
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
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
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sellerio.common.client.ServerMessage;
import sellerio.common.paramquery.OurPanel;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryMultiValueInParam;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.paramquery.QueryXMLFileInfo;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.report.Report;

/**
 * Acts as its own listener: action commands route the button clicks, and item events come both
 * from the level combo box and from the per-parameter checkboxes.
 */
public class SecurityQueryParameterDialog extends JDialog implements ActionListener, ItemListener {

	
	private static final Logger LOGGER = Logger.getLogger(SecurityQueryParameterDialog.class.getName());
	
	/**
	 * Supplies the report whose levels are listed and renamed, and the organizer flag that decides
	 * which names and buttons appear.
	 */
	private ReportMain reportMain = null;
	
	private JList allSecurityLevels = null;
	/**
	 * Holds one QueryInParam[] per configured level, in the same order as levelComboBox's model;
	 * an entry is null until the level's values are first saved, or when stored settings were
	 * rejected against the current parameters.
	 */
	private Vector securityLevels = null;
	private JComboBox levelComboBox = null;

	/**
	 * Index of the level whose values are currently shown in the parameter widgets, or -1 when
	 * none, in which case updateProperties skips its save phase.
	 */
	private int currentSelectedIndex = -1;
	/**
	 * Set only when OK passes both the save and the uninitialized-level checks.
	 */
	private boolean modified = false;
	/**
	 * May be null, which every reader treats as a query with no parameters.
	 */
	private QueryFileInfo fileInfo = null;

	/**
	 * Per-parameter editors indexed by position in the query's parameter set; for each index only
	 * one of choiceArray, textArray and listArray is filled, matching the editor createParamPanel
	 * chose.
	 */
	private JComboBox[] choiceArray = null;
	private JTextField[] textArray = null;
	private JList[] listArray = null;
	private JCheckBox[] checkboxArray = null;
	/**
	 * Filled only at the indices of multi-value parameters; the other slots stay null.
	 */
	private JButton[] selectAllButtonArray;
	private JButton[] unselectAllButtonArray;
	
	public SecurityQueryParameterDialog(ReportMain main, QueryFileInfo queryFileInfo, Hashtable oldSettings) {
		super(main, true);
		this.reportMain = main;
		fileInfo = queryFileInfo;
		// Everything is built before setPosition, because pack sizes the dialog from the finished
		// components.
		init(main.report, oldSettings);
		setPosition();
	}

	private void init(Report report, Hashtable oldSettings){
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle(LanguageEncoder.getText("Security Controls"));
		
		JPanel contentPane = (JPanel)getContentPane();
		contentPane.setLayout(new BorderLayout());
		
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		
		JPanel listPanel = new JPanel(gbl);
		listPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Security Levels")));
		
		gbc.gridx = 0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridwidth = 2;
		
		DefaultListModel model = new DefaultListModel();
		String[] levels = report.getSecurityLevels();
		for (String element : levels) {
			model.addElement(element);
		}
		
		// Presets are appended only when no report level matches ignoring case; in this mode the
		// New/Rename buttons below are omitted, so names come only from these two sources.
		if (reportMain.isFromOrganizer()) {
			Vector presetLevels = reportMain.getPresetSecurityLevels();
			if (presetLevels != null) {
				for (int i = 0; i < presetLevels.size(); i++) {
					String presetLevel = (String)presetLevels.elementAt(i);
					if (!exists(levels,presetLevel)) {
						model.addElement(presetLevel);
					}
				}
			}
		}

		allSecurityLevels = new JList(model);
		JScrollPane scroll = new JScrollPane(allSecurityLevels);
		Dimension d = scroll.getPreferredSize();
		// Fixes the width at 200 while keeping the height the scroll pane asked for.
		scroll.setPreferredSize(new Dimension(200, (int)d.getHeight()));
		gbl.setConstraints(scroll, gbc);
		listPanel.add(scroll);
		
		if (!reportMain.isFromOrganizer()) {
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.weighty = 0.0;
			gbc.gridwidth = 1;
			gbc.fill = GridBagConstraints.NONE;
			gbc.insets = new Insets(10,15,10,10);
			
			JButton button = new JButton(LanguageEncoder.getText("Add New"));
			gbl.setConstraints(button, gbc);
			listPanel.add(button);
			button.setActionCommand("New Security");
			button.addActionListener(this);
			
			gbc.gridx = 1;
			gbc.gridy = 1;
			gbc.weighty = 0.0;
			gbc.insets = new Insets(10,10,10,15);
			
			button = new JButton(LanguageEncoder.getText("Rename"));
			gbl.setConstraints(button, gbc);
			listPanel.add(button);
			button.setActionCommand("Rename Security");
			button.addActionListener(this);
		}
		
		
		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();

		JPanel propertiesPanel = new JPanel(gbl);
		propertiesPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Security Properties")));
		
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.insets = new Insets(5, 20, 20, 20);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		
		DefaultComboBoxModel levelNameModel = new DefaultComboBoxModel();
		levelComboBox = new JComboBox(levelNameModel);
		
		gbl.setConstraints(levelComboBox, gbc);
		propertiesPanel.add(levelComboBox);
		
		gbc.gridy = 1;
		gbc.weighty = 1.0;
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.fill = GridBagConstraints.BOTH;
		
		JPanel container = new JPanel();
		scroll = new JScrollPane(container);
		
		// Fills the container and all per-parameter arrays before the scroll pane is measured;
		// updateProperties and the listeners index into these arrays later.
		createParamPanel(container);
		d = scroll.getPreferredSize();
		scroll.setPreferredSize(new Dimension(300, (int)d.getHeight()));
		
		gbl.setConstraints(scroll, gbc);
		propertiesPanel.add(scroll);
		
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
		
		// A fixed 40-pixel filler in the first row pushes the ADD/REMOVE buttons down below the
		// list's top.
		d = new Dimension(1, 40);
		Box.Filler filler = new Box.Filler(d, d, d);
		gbl.setConstraints(filler, gbc);
		topPanel.add(filler);
		
		gbc.gridy = 1;
		gbc.insets = new Insets(10,5,0,5);
		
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
		
		JPanel bottomPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		
		JButton okButton = new JButton(LanguageEncoder.getText("OK"));
		okButton.setActionCommand("OK");
		bottomPanel.add(okButton);
		
		JButton cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
		cancelButton.setActionCommand("Cancel");
		bottomPanel.add(cancelButton);
		
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);

		contentPane.add(bottomPanel, BorderLayout.SOUTH);
		
		QueryInParam[] masterParams = null;
		if (fileInfo == null)
			masterParams = new QueryInParam[0];
		else
			masterParams = fileInfo.getInSet().getParameter();

		securityLevels = new Vector();
		Vector levelNames = null;
		Vector errorLevelNames = new Vector();
		// oldSettings maps a level name to its QueryInParam[]. verifyAndCopyParameters gives null
		// for settings it rejects against the current parameters; that null is stored anyway so
		// indices stay aligned, and the level is reported here and blocks OK until it is saved
		// again.
		if (oldSettings != null) {
			levelNames = new Vector();

			Enumeration keys = oldSettings.keys();
			while (keys.hasMoreElements()) {
				String levelname = (String)keys.nextElement();
				QueryInParam[] levelParams = QueryParser.verifyAndCopyParameters(masterParams, (QueryInParam[])oldSettings.get(levelname));
				securityLevels.add(levelParams);
				if (levelParams == null)
					errorLevelNames.add(levelname);
				levelNames.add(levelname);
			}
		}
		
		// Names are added in the same enumeration order as securityLevels was filled, which keeps
		// combo index i paired with securityLevels entry i.
		if (levelNames != null) {
			DefaultComboBoxModel cmodel = (DefaultComboBoxModel)levelComboBox.getModel();
			for (int i = 0; i < levelNames.size(); i++) {
				cmodel.addElement(levelNames.elementAt(i));
			}
		}
	
		if (errorLevelNames.size() > 0) {
			String errorMsg = LanguageEncoder.getText("The following security levels need to be\nupdated because the datasource has changed:");
			for (int i = 0; i < errorLevelNames.size(); i++) {
				errorMsg += "\n" + errorLevelNames.elementAt(i);
			}

			new JMessageDialog(this, 
					LanguageEncoder.getText("Warning"), 
					errorMsg);
		}

		// Selecting index 0 before the item listener is attached does not reach itemStateChanged,
		// so updateProperties is called directly; since currentSelectedIndex is still -1, it only
		// loads level 0 into the widgets.
		if (securityLevels.size() > 0) {
			levelComboBox.setSelectedIndex(0);
			try{
				updateProperties();
			}catch(Exception ex){
				LOGGER.log(Level.WARNING, "Cannot update security properties", ex);
			}
		}
		levelComboBox.addItemListener(this);
	}
	
	/**
	 * Case-insensitive match, used only when merging preset names into the available list.
	 */
	private boolean exists(String[] listStr, String str) {
		for (String element : listStr) {
			if (element.equalsIgnoreCase(str))
				return true;
		}
		return false;
	}
	
	private void setPosition(){
		pack();
		setLocationRelativeTo(getParent());
	}
	
	/**
	 * Dispatches on the action command. The select/unselect icon buttons are given no command, so
	 * they fall through to the last branch, which identifies them by event source.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if ("New Security".equals(command)) {
			boolean OK = false;

			JOptionPane optionPane = new JOptionPane(LanguageEncoder.getText("Enter New Name:"),
		            JOptionPane.QUESTION_MESSAGE,
		            JOptionPane.OK_CANCEL_OPTION);
			String tmp = "";
			// Prompts repeatedly. A duplicate name shows an error and reopens the prompt prefilled
			// with the trimmed entry, an empty entry ends without adding anything, and Cancel or
			// closing the prompt returns at once.
			while (!OK) {
				optionPane.setInputValue(tmp);
				optionPane.setWantsInput(true);

				Dialog dialog = optionPane.createDialog(this,
	                							LanguageEncoder.getText("New Security Level Name"));
				dialog.setVisible(true);
				dialog.dispose();

				// getValue equals the OK_OPTION Integer only when OK was pressed; closing the
				// prompt leaves another value.
				if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(optionPane.getValue()))
					return;
				tmp = (String)optionPane.getInputValue();

				DefaultListModel model = (DefaultListModel)allSecurityLevels.getModel();
				if (tmp == null || tmp.trim().equals("")) {
					OK = true;
					continue;
				}

				boolean error = false;
				tmp = tmp.trim();

				// Exact, case-sensitive comparison against every available name.
				for (int i = 0; i < model.size() && !error; i++) {
					if (tmp.equals(model.get(i))) {
						new JMessageDialog(this,
										   LanguageEncoder.getText("Error"),
										   LanguageEncoder.getText("Security level already exists:") + " " + tmp);
						error = true;
					}
				}

				if (error == false) {
					model.addElement(tmp);
					OK = true;
					// Besides listing the name, doAdd also makes it a configured level and selects
					// it.
					doAdd(tmp);
				}					
			}
			repaint();
			
		} else if ("Rename Security".equals(command)) {
				// Renaming acts on the selection in the left list, not on the combo box.
				String toBeRenamed = (String)allSecurityLevels.getSelectedValue();
				if (toBeRenamed == null || toBeRenamed.trim().equals("")) {
					new JMessageDialog(this,
							LanguageEncoder.getText("Error"),
							LanguageEncoder.getText("Please select a security level first"));
					return;
				}

				boolean OK = false;
				JOptionPane optionPane = new JOptionPane(LanguageEncoder.getText("Enter New Name:"),
			            JOptionPane.QUESTION_MESSAGE,
			            JOptionPane.OK_CANCEL_OPTION);

				String tmp = "";
				while (!OK) {
					optionPane.setInputValue(tmp);
					optionPane.setWantsInput(true);
	
					Dialog dialog = optionPane.createDialog(this,
		                							LanguageEncoder.getText("Rename Security Level"));
					dialog.setVisible(true);
					dialog.dispose();
	
					if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(optionPane.getValue()))
						return;
					tmp = (String)optionPane.getInputValue();
					DefaultListModel model = (DefaultListModel)allSecurityLevels.getModel();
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
											   LanguageEncoder.getText("Security level already exists:") + " " + tmp);
							error = true;
						}
					}

					if (error == false) {
						// The new name moves to the end of the available list, while doRename
						// keeps the configured level at its own index.
						model.removeElement(toBeRenamed);
						model.addElement(tmp);
						OK = true;
						doRename(toBeRenamed,tmp);
					}					
				}
				repaint();
		} else if ("Add".equals(command)) {
			// Each selected name is passed on; doAdd skips names that are already configured but
			// still selects them.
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
		} else if ("OK".equals(command)) {
			// Saves the current level's widgets first; a checked parameter with no value aborts
			// here and keeps the dialog open with the exception's message.
			try{
				updateProperties();
			}catch(Exception ex){
				LOGGER.log(Level.FINEST, "An error occured while processing the parameter values", ex);
				String errorMessage = ex.getMessage();
				if(errorMessage == null)
					errorMessage = LanguageEncoder.getText("An error occured while processing the parameter values:\n")+ex.toString();
				new JMessageDialog(this, LanguageEncoder.getText("Error"), errorMessage);
				return;
			}

			// Any level still null, meaning added but never saved or rejected at load, blocks
			// closing; its name is read from the combo model at the same index.
			Vector errorLevelNames = new Vector();
			DefaultComboBoxModel model = (DefaultComboBoxModel)levelComboBox.getModel();
			for(int i = 0; i < securityLevels.size(); i++) {
				if(securityLevels.elementAt(i) == null) {
					errorLevelNames.add(model.getElementAt(i).toString());
				}
			}

			if(errorLevelNames.size() > 0) {
				String msg = LanguageEncoder.getText("The following security levels are not initialized:\n");
				for(int i = 0; i < errorLevelNames.size(); i++) {
					msg += "\n" + errorLevelNames.elementAt(i).toString();
				}
				new JMessageDialog(this, LanguageEncoder.getText("Error"), msg);
				return;
			}
			modified = true;
			setVisible(false);
			dispose();
		} else if ("Cancel".equals(command)) {
			setVisible(false);
			dispose();
		}else{
			// Only the select-all and unselect-all icon buttons reach here.
			Object source = e.getSource();
			for(int i=0;i<selectAllButtonArray.length;i++){
				if(listArray[i]==null) continue;
				int cnt = listArray[i].getModel().getSize();
				// These buttons act only while their parameter's checkbox is checked, and the
				// method returns after the first match. Example: a list of 3 items gets selected
				// indices {0, 1, 2}.
				if(i<checkboxArray.length&&checkboxArray[i].isSelected()){
					if(source==selectAllButtonArray[i]){
						int[] idices = new int[cnt];
						for(int k=0;k<idices.length;k++)
							idices[k]=k;
						listArray[i].setSelectedIndices(idices);
						return;
					}else if(source==unselectAllButtonArray[i]){
						listArray[i].clearSelection();
						return;
					}
				}
			}
		}
	}

	/**
	 * Searches the configured levels for levelName; on a match the loop pushes i past the end, so
	 * i equals getSize only when nothing matched. Example: with 2 levels and no match, the loop
	 * ends at i = 2 and the level is appended at index 2.
	 */
	private void doAdd(String levelName){
		//check if duplicate
		DefaultComboBoxModel model = (DefaultComboBoxModel)levelComboBox.getModel();
		int i = 0;
		for (i = 0; i < model.getSize(); i++) {
			if (levelName.equals(model.getElementAt(i))) {
				i = model.getSize() + 1;
			}			
		}
		if (i == model.getSize()) {
			// The null slot and the combo entry are added together, keeping the two collections
			// aligned.
			securityLevels.add(null);
			model.addElement(levelName);
		}			
		
		// Selecting fires itemStateChanged, which saves the level shown so far and switches to
		// this one; for a null slot the load phase leaves the widgets as they were.
		levelComboBox.setSelectedItem(levelName);		
	}


	private void doRemove(){
		int index = levelComboBox.getSelectedIndex();
		if(index>=0){
			// Cleared first so that updateProperties does not write widget values into the removed
			// slot, or into whichever level shifts into it; it then only loads the level now
			// selected. Failures are only logged.
			currentSelectedIndex = -1;
			securityLevels.removeElementAt(index);			
			DefaultComboBoxModel model = (DefaultComboBoxModel)levelComboBox.getModel();
			model.removeElementAt(index);
			try{
				updateProperties();
			}catch(Exception ex){
				LOGGER.log(Level.FINEST, "Failed to update security properties", ex);
			}
		}

	}

	/**
	 * Works in two phases: it saves the widgets into the level at currentSelectedIndex, then makes
	 * the combo's selection current and shows its stored values.
	 */
	private void updateProperties() throws Exception{
		if (currentSelectedIndex >= 0 && currentSelectedIndex < securityLevels.size()) {
			Vector values = new Vector();
			QueryInParam[] parameters = null;
			if(fileInfo==null)
				parameters = new QueryInParam[0];
			else
				parameters = fileInfo.getInSet().getParameter();
			// All values are read before the stored level is touched, so a thrown exception leaves
			// both the stored level and currentSelectedIndex unchanged.
			for(int i = 0; i < parameters.length; i++){
				Object obj = null;
				if(checkboxArray[i].isSelected()) {
					obj = getParameterValue(i);
					if(obj == null) {
						throw new Exception("No value entered for parameter '" +
								parameters[i].getPromptName() + "'.");
					}
				}
				values.add(obj);
			}

			QueryInParam[] level = (QueryInParam[]) securityLevels.elementAt(currentSelectedIndex);
			// A level saved for the first time gets a new array sized to the parameter list.
			if (level == null) {
				level = new QueryInParam[parameters.length];
			}

			for(int i = 0; i < parameters.length; i++) {
				// Keeps the existing entry when it equals the master parameter; otherwise it is
				// replaced with a fresh one created from the master.
				if(level[i] == null || !level[i].equals(parameters[i])) {
					//if the same, don't change level[i], this prevents from changing settings unnecessarily
					level[i] = QueryInParam.create(parameters[i]);
				}

				// A checked parameter stores its value (a Vector for multi-value parameters); an
				// unchecked one has its value cleared to null.
				if(checkboxArray[i].isSelected()) { 
					if (parameters[i] instanceof QueryMultiValueInParam) {
						((QueryMultiValueInParam)level[i]).setValues((Vector)values.elementAt(i));
					}
					else
						level[i].setValue(values.elementAt(i));
				} else { // if not selected, remove values
					if (parameters[i] instanceof QueryMultiValueInParam) {
						((QueryMultiValueInParam)level[i]).setValues(null);
					}
					else
						level[i].setValue(null);
				}
			}
			securityLevels.setElementAt(level,currentSelectedIndex);
		}

		// Load phase: from here on the widgets belong to the newly selected level.
		currentSelectedIndex = levelComboBox.getSelectedIndex();
		
		if (currentSelectedIndex >= 0 && currentSelectedIndex < securityLevels.size()) {
			QueryInParam[] level = (QueryInParam[]) securityLevels.elementAt(currentSelectedIndex);
			QueryInParam[] parameters = null;
			if(fileInfo==null)
				parameters = new QueryInParam[0];
			else
				parameters = fileInfo.getInSet().getParameter();
			
			// For a null level the widgets keep whatever they showed before.
			if (level != null) {
				for(int i = 0; i < parameters.length; i++) {
					QueryInParam currParam = parameters[i];
					// Text-field editors are used for parameters that are neither mapped to a
					// column nor given selection choices.
					if (!currParam.isMapToColumn() && currParam.getSelectionChoices() == null) {
						if (currParam instanceof QueryMultiValueInParam) {
							Vector vect = ((QueryMultiValueInParam)level[i]).getValues();
							// The placeholder is shown when no values are stored, or when the
							// vector holds a single null.
							if(vect==null||vect.toString().equals("[null]"))
								textArray[i].setText("To be filled in");
							else
								textArray[i].setText(getMultiValueString(vect,level[i].getDateFormat()));
						} else {
							Object defaultValue = level[i].getValue();
							if (defaultValue == null || defaultValue.toString().equals("")) {
								textArray[i].setText("To be filled in");
							} else {
								textArray[i].setText(DataType.toString(defaultValue,level[i].getDateFormat()));
							}
						}
					} else {
						if (currParam instanceof QueryMultiValueInParam) {
							Vector values = ((QueryMultiValueInParam)level[i]).getValues();
							listArray[i].clearSelection();
							if (values != null) {
								DefaultListModel model = (DefaultListModel) listArray[i].getModel();
								Vector indices = new Vector();
								// Collects the list positions of the stored values and skips
								// values not in the list; the first match is also scrolled into
								// view. Example: stored [B, D] with list items [A, B, C, D] gives
								// indices {1, 3}.
								for (int k = 0; k < values.size(); k++) {
									int idx = model.indexOf(values.elementAt(k));
									if (idx >= 0 && idx < model.size()) {
										if (indices.size() == 0) {
											listArray[i].setSelectedValue(values.elementAt(k), true);
										}
										indices.add(Integer.valueOf(idx));
									}
								}

								int[] idices = new int[indices.size()];
								for (int k = 0; k < idices.length; k++) {
									idices[k] = ((Integer) indices.elementAt(k)).intValue();
								}
								listArray[i].setSelectedIndices(idices);
							}
						} else {
							choiceArray[i].setSelectedItem(level[i].getValue());
						}
					}			

					// a parameter without a value is shown unchecked and disabled
					if ((currParam instanceof QueryMultiValueInParam && ((QueryMultiValueInParam)level[i]).getValues() == null) ||
						(!(currParam instanceof QueryMultiValueInParam) && level[i].getValue() == null)) {
						if (textArray[i] != null)
							textArray[i].setEnabled(false);

						if (choiceArray[i] != null)
							choiceArray[i].setEnabled(false);

						if (listArray[i] != null)
							listArray[i].setEnabled(false);

						// Changing the checkbox state also fires its item event, which applies the
						// same enabled state to the editors.
						checkboxArray[i].setSelected(false);
					} else { 
						if (textArray[i] != null)
							textArray[i].setEnabled(true);
	
						if (choiceArray[i] != null)
							choiceArray[i].setEnabled(true);

						if (listArray[i] != null)
							listArray[i].setEnabled(true);						
						
						checkboxArray[i].setSelected(true);
					}

					// Preselecting the placeholder lets typing replace it at once.
					if (textArray[i] != null && textArray[i].getText().equals("To be filled in"))
						textArray[i].selectAll();

					// Focus goes to the first parameter's editor, whichever kind it is.
					if (i == 0) { 
						if (textArray[i] != null)
							textArray[i].requestFocusInWindow();
						else if (choiceArray[i] != null)
							choiceArray[i].requestFocusInWindow();
						else if (listArray[i] != null)
							listArray[i].requestFocusInWindow();
					}

				}
			}
		}
		repaint();
	}

	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == levelComboBox) {
			// A switch fires DESELECTED for the old item and SELECTED for the new one; only the
			// latter is handled, so each switch is processed once.
			if (e.getStateChange() == ItemEvent.DESELECTED)
				return;
			//remove itemListener here, otherwise it will become an infinite loop
			levelComboBox.removeItemListener(this);
			try{
				updateProperties();
			}catch(Exception ex){
				LOGGER.log(Level.FINEST, "An error occured while processing the parameter values", ex);
				String errorMessage = ex.getMessage();
				if(errorMessage == null)
					errorMessage = LanguageEncoder.getText("An error occured while processing the parameter values:\n")+ex.toString();
				new JMessageDialog(this, LanguageEncoder.getText("Error"), errorMessage);
				// The save phase threw before currentSelectedIndex moved, so it still points at
				// the level whose values failed; reselecting it returns the combo there without
				// re-entering, because the listener is detached.
				levelComboBox.setSelectedIndex(currentSelectedIndex);
			}
			levelComboBox.addItemListener(this);
		} else {
			// Checking or unchecking a parameter enables or disables its editor.
			Object source = e.getSource();
			for(int i = 0; i < checkboxArray.length; i++) {
				if(source == checkboxArray[i]) {
					if(checkboxArray[i].isSelected()) {
						if (textArray[i] != null)
							textArray[i].setEnabled(true);
						if (choiceArray[i] != null)
							choiceArray[i].setEnabled(true);
						if (listArray[i] != null)
							listArray[i].setEnabled(true);							
					} else {
						if (textArray[i] != null)
							textArray[i].setEnabled(false);
						if (choiceArray[i] != null)
							choiceArray[i].setEnabled(false);
						if (listArray[i] != null)
							listArray[i].setEnabled(false);
					}
					break;
				}
			}
		}
	}

	/**
	 * True only after OK saved the current level and found no uninitialized levels.
	 */
	public boolean isModified() {
		return modified;
	}

	/**
	 * Reads the editor for one parameter and converts it. Text is converted with DataType using
	 * the parameter's SQL type and date format: multi-value text is split by readMultiValues and
	 * returned as a Vector, or null when it has no tokens, while single-value text returns its one
	 * converted object. A list returns a Vector of its selected items, or null when none are
	 * selected; a combo returns its selected item, or null when its index is below 0.
	 */
	private Object getParameterValue(int index) throws Exception {
		QueryInParam[] parameters = null;
		if(fileInfo==null)
			parameters = new QueryInParam[0];
		else
			parameters = fileInfo.getInSet().getParameter();
		QueryInParam currParam = parameters[index];
		String[] valueString = new String[1];
		boolean multiValue = false;
		
		if (!currParam.isMapToColumn() && currParam.getSelectionChoices() == null) {
			valueString[0] = textArray[index].getText();
			
			if (currParam instanceof QueryMultiValueInParam) {
				multiValue = true;
				valueString = readMultiValues(valueString[0]);
				if (valueString == null)
					valueString = new String[0];
			}
			
			Vector valueObject = new Vector();
			for (String element : valueString) {
				valueObject.addElement(DataType.createObject(
						element,  
						DataType.mapType(currParam.getSqlType()),
						currParam.getDateFormat()));
			}
			
			if (multiValue) {
				if (valueObject.size() == 0)
					return null;
				else
					return valueObject;
			} else
				return valueObject.elementAt(0);
		} else {
			if (currParam instanceof QueryMultiValueInParam) {
				multiValue = true;
				Object[] objs = listArray[index].getSelectedValues();
				if (objs.length == 0)
					return null;
				Vector vect = new Vector();
				for (Object obj : objs) {
					vect.add(obj);
				}
				return vect;
			} else {
				if (choiceArray[index].getSelectedIndex() < 0)
					return null;
				else
					return choiceArray[index].getSelectedItem();
			}
		}
	}

	/**
	 * Pairs each configured name with the QueryInParam[] at the same index; returns null, not an
	 * empty table, when no levels are configured.
	 */
	public Hashtable getSecurityMap() {
		DefaultComboBoxModel model = (DefaultComboBoxModel)levelComboBox.getModel(); 
		if (model.getSize() > 0) {
			Hashtable table = new Hashtable();
			for (int i = 0; i < model.getSize(); i++) {
				table.put(model.getElementAt(i), securityLevels.elementAt(i));
			}
			return table;
		}
		return null;
	}

	/**
	 * Splits a multi-value string into tokens, with whitespace or commas as separators and single
	 * or double quotes holding spaces. Example: 'a b', 12, x yields "a b", "12" and "x".
	 */
	private String[] readMultiValues(String valueString) {
		if(valueString==null)
			return null;
		try{
			Vector vect = new Vector();
			
			StreamTokenizer st = new StreamTokenizer(new StringReader(valueString));
			// Making the range '-' through '9' (that is '-', '.', '/' and the digits) word
			// characters turns off number parsing and '/' comments, so 1-2, 3/4 and 12.50 stay as
			// whole text tokens. Commas stay ordinary characters with no sval and are skipped.
			st.ordinaryChars('-', '9');
			st.wordChars('-', '9');
			int ttype = st.nextToken();
			while(ttype!=StreamTokenizer.TT_EOF){
				if(ttype==StreamTokenizer.TT_NUMBER) vect.addElement(st.nval+"");
				else if(st.sval!=null) vect.addElement(st.sval);
				ttype = st.nextToken();
			}
			// No tokens, or a tokenizer failure, gives null, which the callers treat as no value.
			if(vect.size()==0) return null;
			String[] ret = new String[vect.size()];
			for(int i=0;i<ret.length;i++)
				ret[i] = (String) vect.elementAt(i);
			return ret;
		}catch(Exception ex){
			LOGGER.log(Level.FINE, "Cannot read multi values",ex);
			return null;
		}
	}

	/**
	 * Joins values with ", ", wrapping each in single quotes, or in double quotes when it contains
	 * a single quote; null elements are skipped. Example: [x, it's] gives 'x', "it's".
	 */
	private String getMultiValueString(Vector vect, String dateFormat) {
		if (vect == null)
			return "";

		String ret = "";
		for (int i = 0; i < vect.size(); i++) {
			Object obj = vect.elementAt(i);
			if(obj!=null){
				String str = DataType.toString(obj, dateFormat);
				if(str.indexOf('\'')>=0)
					ret += ", \"" + str + "\"";
				else
					ret += ", '" + str + "'";
			}
		}
		if (ret.length() > 0) {
			// Drops the leading ", " left by the first element.
			ret = ret.substring(2);
		}

		return ret;
	}

	/**
	 * Lays out one row per parameter, with the checkbox in column 0, the prompt in column 1 and
	 * the editor in column 2. A multi-value parameter takes an extra row above, holding its select
	 * and unselect buttons.
	 */
	private void createParamPanel(JPanel container) {
		QueryInParam[] parameters = null;
		if(fileInfo == null)
			parameters = new QueryInParam[0];
		else
			parameters = fileInfo.getInSet().getParameter();

		int nParam = parameters.length;

		int gridY = 0;

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		container.setLayout(gbl);

		gbc.weightx = 1.0;
		gbc.gridwidth = 3;
		gbc.gridy = gridY;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(5,5,5,5);

		JLabel heading = new JLabel(LanguageEncoder.getText("Select Parameter:"));
		gbl.setConstraints(heading,gbc);
		container.add(heading);

		choiceArray = new JComboBox[nParam];
		textArray = new JTextField[nParam];
		listArray = new JList[nParam];
		checkboxArray = new JCheckBox[nParam];
		selectAllButtonArray = new JButton[nParam];
		unselectAllButtonArray = new JButton[nParam];

		for(int i = 0; i < nParam; i++){
			QueryInParam currParam = parameters[i];
			boolean isMultiValue = (currParam instanceof QueryMultiValueInParam);
			gridY++;

			if (isMultiValue) {
				gbc.insets = new Insets(0,5,0,0);
				gbc.gridx = 0;
				gbc.gridwidth = 3;
				gbc.weighty = 0.0;
				gbc.weightx = 0.0;
				gbc.gridy = gridY;
				gbc.fill = GridBagConstraints.NONE;
				gbc.anchor = GridBagConstraints.EAST;

				OurPanel selectUnselectAllPanel = createSelectUnselectAllPanel(i);
				gbl.setConstraints(selectUnselectAllPanel, gbc);
				container.add(selectUnselectAllPanel);
			}
			
			gbc.insets = new Insets(0,5,5,5);
			gbc.gridwidth = 1;
			gbc.gridx = 0;
			gbc.weighty = 0.0;
			gbc.weightx = 0.0;
			
			if (isMultiValue) {
				gridY++;
			}
			
			gbc.gridy = gridY;
			gbc.fill = GridBagConstraints.NONE;
			gbc.anchor = GridBagConstraints.CENTER;
			
			checkboxArray[i] = new JCheckBox();
			gbl.setConstraints(checkboxArray[i],gbc);
			container.add(checkboxArray[i]);
			checkboxArray[i].addItemListener(this);

			gbc.weightx = 1.0;
			gbc.gridx = 1;
			gbc.anchor = GridBagConstraints.WEST;
			Component comp = (Component)(new JLabel(currParam.getPromptName()));
			gbl.setConstraints(comp,gbc);
			container.add(comp);

			gbc.gridx = 2;
			gbc.fill = GridBagConstraints.HORIZONTAL;

			// Fixed selection choices give a combo box, or a stretching list for multi-value
			// parameters.
			if (currParam.getSelectionChoices() != null) {
				Object[] array = choiceArray;
				if (isMultiValue) {
					array = listArray;
					gbc.weighty = 1.0;
					gbc.fill = GridBagConstraints.BOTH;
				}				
				comp = createComponent(isMultiValue, currParam.getSelectionChoices(), array, i);
			} else if (currParam.isMapToColumn()) {
				// Column-mapped parameters fetch distinct values from the datasource, by column
				// only for XML sources; a failure is logged and leaves the editor empty.
				Vector distinctValue = new Vector();
				try{
					if(fileInfo instanceof QueryXMLFileInfo) {
						distinctValue = QueryParser.getDistinctValues(((QueryXMLFileInfo)fileInfo).getXMLFileQueryInfo(), 
							currParam.getColumnName());
					}else{
						distinctValue = QueryParser.getDistinctValues(fileInfo, currParam.getTableName(),
							currParam.getColumnName());
					}
				}catch(Exception ex){
					LOGGER.log(Level.WARNING, "Failed to parse query", ex);
				}
				Object[] array = choiceArray;
				if (isMultiValue) {
					array = listArray;
					gbc.weighty = 1.0;
					gbc.fill = GridBagConstraints.BOTH;
				}
				
				comp = createComponent(isMultiValue, distinctValue, array, i);
			} else {
				textArray[i] = new JTextField("To be filled in",20);
				comp = (Component)textArray[i];
			}
				
			// Every editor starts disabled and is enabled by checking its checkbox or by loading a
			// stored value.
			if (textArray[i] != null)
				textArray[i].setEnabled(false);
			if (choiceArray[i] != null)
				choiceArray[i].setEnabled(false);
			if (listArray[i] != null)
				listArray[i].setEnabled(false);
				
			gbl.setConstraints(comp,gbc);
			container.add(comp);
		}
	}

	/**
	 * The buttons are stored at paramIndex so that actionPerformed can match an event source to
	 * its parameter's list.
	 */
	private OurPanel createSelectUnselectAllPanel(int paramIndex) {
		OurPanel selectionPanel = new OurPanel(new FlowLayout(FlowLayout.RIGHT));
			String allStr = ServerMessage.imagesPath + "selectAll.png"; //selection icons
			String noneStr = ServerMessage.imagesPath + "unselectAll.png";

			selectionPanel.add((selectAllButtonArray[paramIndex] = new JButton(IOUtil.getImageIcon(allStr))));
			selectionPanel.add((unselectAllButtonArray[paramIndex] = new JButton(IOUtil.getImageIcon(noneStr))));
			selectAllButtonArray[paramIndex].setBorder(BorderFactory.createEmptyBorder());
			selectAllButtonArray[paramIndex].setContentAreaFilled(false);
			selectAllButtonArray[paramIndex].addActionListener(this);
			unselectAllButtonArray[paramIndex].setBorder(BorderFactory.createEmptyBorder());
			unselectAllButtonArray[paramIndex].setContentAreaFilled(false);
			unselectAllButtonArray[paramIndex].addActionListener(this);
			selectionPanel.add(selectAllButtonArray[paramIndex]);
			selectionPanel.add(unselectAllButtonArray[paramIndex]);

		return selectionPanel;
	}

	/**
	 * Skips null values. For multi-value parameters it returns the scroll pane, 100 pixels high,
	 * but stores the JList itself; array is choiceArray or listArray as chosen by the caller, so
	 * the editor lands in the right slot.
	 */
	private Component createComponent(boolean isMultiValue, Vector values, Object[] array, int index) {
		if (isMultiValue) {
			DefaultListModel model = new DefaultListModel();
			if (values != null) {
				for (int j = 0; j < values.size(); j++) {
					if (values.elementAt(j) != null)
						model.addElement(values.elementAt(j));
				}
			}

			JList list = new JList(model);
			JScrollPane scroll = new JScrollPane(list);
			Dimension d = scroll.getPreferredSize();
			scroll.setPreferredSize(new Dimension((int)d.getWidth(), 100));
			array[index] = list;
			return (Component)scroll;
		} else {
			JComboBox choice = new JComboBox();
			if (values != null) {
				for (int j = 0; j < values.size(); j++) {
					if (values.elementAt(j) != null)
						choice.addItem(values.elementAt(j));
				}
			}
			
			array[index] = choice;
			return (Component)choice;
		}

	}

	/**
	 * Renames the level in the report, then replaces the configured entry in place so that it
	 * stays aligned with securityLevels; when the name is not configured, the combo box is left
	 * unchanged.
	 */
	private void doRename(String oldName,String newName) {
		reportMain.report.renameQueryParameterSecurityLevel(oldName,newName);

		DefaultComboBoxModel model = (DefaultComboBoxModel)levelComboBox.getModel();
		int index = -1;
		for (int i = 0; i < model.getSize(); i++) {
			String levelName = (String)model.getElementAt(i);
			if (levelName.equals(oldName))
				index = i;
		}
		//for combobox display
		if (index >= 0) {
			model.removeElementAt(index);
			model.insertElementAt(newName,index);
			model.setSelectedItem(newName);
		}
	}
}
