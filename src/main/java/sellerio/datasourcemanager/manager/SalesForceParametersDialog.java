/*
 * A modal Swing dialog lets the user describe each named parameter found in a SalesForce query:
 * its prompt, its data type and default value, whether it maps to a field, and whether it uses
 * custom selection choices. Construction builds the panel, fills the parameter combo from the
 * parsed query and loads any parameter set already held by the query info. Showing another
 * parameter always first saves the visible panel into queryInParam through makeQueryInParam and
 * then refills the panel through resetAttributePanel. OK succeeds only once every parameter has
 * been saved; the caller then reads the result through getQueryFileInfo or getQueryInParamSet.
 */
package sellerio.datasourcemanager.manager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.sql.Types;
import java.text.ParseException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sellerio.common.formula.DateFormulaParser;
import sellerio.common.formula.Formula;
import sellerio.common.paramquery.AvailColumn;
import sellerio.common.paramquery.DateVariableDialog;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryMultiValueInParam;
import sellerio.common.paramquery.SalesForceQueryFileInfo;
import sellerio.common.paramquery.SalesForceQueryParser;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbDateFormat;

/**
 * Modal dialog to edit parameters
 */
public class SalesForceParametersDialog extends JDialog implements ActionListener, ItemListener
{
    /**
     * Maps the type combo to JDBC type codes. addAllTypes fills typeChoice in this order, so combo
     * index i always means choiceMapToType[i]; for example index 4 is Types.DATE. Index 0
     * (VARCHAR) is the fallback whenever no match is found.
     */
    public static final int[] choiceMapToType ={Types.VARCHAR, Types.INTEGER, Types.DOUBLE
				,Types.BOOLEAN,Types.DATE, Types.TIMESTAMP};

    private SalesForceQueryFileInfo queryInfo;
    QueryInParam[] queryInParam = null;
    /**
     * One entry per parameter index, built from the query text; each entry is handed to the
     * QueryInParam built for that index.
     */
    int[][] inParamMap;

    protected JPanel mainPanel;

    JPanel subPanel1b;
    JPanel subPanel2a;
    JCheckBox mapDBcheckbox;
    JCheckBox useCustomSelection;
    JCheckBox dateFormatCheckbox;

    JComboBox paramChoice;
    JComboBox columnChoice;
    JComboBox typeChoice;
    JComboBox defaultChoice;

    JButton prevParamButton;
    JButton nextParamButton;
    JButton prevPanelButton;
    JButton cancelButton;
    JButton nextPanelButton;
    JButton setupSelection;
    JButton dateVariableButton;

    JTextField promptText;
    JTextField defaultText;
    JTextField dateFormatText;

    /**
     * Fields of the parameter shown now. columnChoice holds "Not Applicable" at index 0, so combo
     * index k refers to availColumn element k-1; for example combo index 3 is getAvailColumn(2).
     */
    Vector availColumn = null;
    /**
     * Values last fetched for the mapped column, in the same order as the non-null entries listed
     * in defaultChoice.
     */
    Vector distinctValue;
    /**
     * True while subPanel2a shows the default text field and the Date Variable button; false while
     * it shows the defaultChoice combo instead.
     */
    boolean showingDefaultText;
	/**
	 * Both arrays are indexed like paramChoice. A parameter counts as initialized only after
	 * makeQueryInParam has stored it without error, or after it was found in the loaded set.
	 */
	boolean[] isParamInitialized;
	boolean[] isMultiValue;
	int nParam;
	/**
	 * Index whose values are on screen. itemStateChanged saves this index before it switches,
	 * because by then the combo already reports the new index.
	 */
	int prevParamIndex = 0;
	
    private boolean modified = false;
    private boolean defaultValueRequired = false; 

    /**
     * Choices from the custom selection dialog for the parameter shown. Null means none have been
     * set up; resetDefaultChoice replaces null with an empty vector.
     */
    private Vector customSelection = null;
    private int customSelectionDataType = Types.VARCHAR;

    /**
     * Target of the pack and validate calls after widgets are swapped in and out.
     */
    private Window container = this;

	/**
	 * Reset to false at the start of every action, so it is true only when the last button handled
	 * was Cancel.
	 */
	private boolean isCancel=false;

    /**
     * The parent shows a wait cursor while init runs and setPosition packs the dialog.
     */
    public SalesForceParametersDialog(JDialog parent, SalesForceQueryFileInfo queryInfo) throws Exception
    {
 		super(parent, true);
        parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        this.queryInfo = queryInfo;
		init();
		setPosition();

        parent.setCursor(Cursor.getDefaultCursor());
    }

    public SalesForceParametersDialog(JFrame parent, SalesForceQueryFileInfo queryInfo) throws Exception
    {
		super(parent, true);

		parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		this.queryInfo = queryInfo;
		init();
		setPosition();


		parent.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Order matters here: makeMainPanel sets nParam, isParamInitialized and an empty queryInParam,
     * and only after that can the stored parameters be copied in and marked.
     */
    protected void init() throws Exception
    {
		// Computed before the panel is built, because makeQueryInParam needs this map for every
		// parameter it saves.
		inParamMap = QueryInParamSet.makeParamMap(queryInfo.getQuery());
		setBackground(Color.lightGray);
		setTitle (LanguageEncoder.getText("Initialize Parameters"));

		JPanel bpanel = (JPanel)getContentPane();
		bpanel.setLayout(new BorderLayout());

		makeMainPanel();

		// A stored set replaces the empty array, and each non-null entry is then marked as
		// initialized.
		if (queryInfo.getInSet() != null)
		{
			queryInParam = queryInfo.getInSet().getParameter();

			/* only call resetAttributePanel() if the first parameter is already set */
			boolean displayDefaults = false;
                        // The combo starts on index 0, so the panel is refilled from stored values
                        // only when that first parameter exists in the set. Otherwise it keeps the
                        // defaults that makeMainPanel put in place.
                        for (int i=0; i<nParam; i++)
                        {
				if (queryInParam[i] != null)
                                {
                                        isParamInitialized[i] = true;
                                        if (i==0)
					{
						displayDefaults = true;
					}
                                }
                        }

			if (displayDefaults)
			{
		        resetAttributePanel();
			}
		}

		// The OK button is kept in nextPanelButton. These buttons are created after
		// resetAttributePanel may already have run, which is why setEnableState checks them for
		// null.
		JPanel okPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		okPanel.add( nextPanelButton = new JButton(LanguageEncoder.getText("OK")) );
		okPanel.add( cancelButton = new JButton(LanguageEncoder.getText("Cancel")) );

		cancelButton.addActionListener(this);
		nextPanelButton.addActionListener(this);

		bpanel.add(mainPanel, BorderLayout.CENTER);
		bpanel.add(okPanel, BorderLayout.SOUTH);
    }

    /**
     * Sizes the dialog to its content and centres it over the parent.
     */
    protected void setPosition()
    {
		pack();

		setLocationRelativeTo(getParent());
    }

    /**
     * Builds every widget and sets its starting state for the first parameter. Some widgets are
     * created after helpers that read them, so typeChoice is still null while setupColumnChoice
     * runs, and the helpers allow for that.
     */
    protected void makeMainPanel() throws Exception
    {
		String query = queryInfo.getQuery();

		mainPanel = new JPanel();
		mainPanel.setBorder(new TitledBorder(LanguageEncoder.getText("IN Parameters")));

		mainPanel.setLayout(new BorderLayout());

		JPanel topPanel =  new JPanel(new BorderLayout());

		JScrollPane scroll = new JScrollPane();
		JTextArea sqlText;
		// Shows the query read-only as context for the parameters.
		scroll.getViewport().add(sqlText = new JTextArea(query, 4, 50));
		sqlText.setEditable(false);
		Dimension d = scroll.getPreferredSize();
		// Limits the query area to 150 pixels high; taller queries scroll instead of growing the
		// dialog.
		if(d.getHeight() > 150) {
			scroll.setPreferredSize(new Dimension((int)d.getWidth(), 150));
		}

		topPanel.add(BorderLayout.NORTH, scroll);


		JPanel paramPanel = new JPanel();

		paramChoice = new JComboBox();
		
		String[] paramName = SalesForceQueryParser.getAllParameters(query);
		String[] multiValueParamName = SalesForceQueryParser.getMultiValueParameters(query);
		
		nParam = paramName.length;

		for (int i=0; i < nParam; i++)
		{
		    paramChoice.addItem(paramName[i]);
		}
		
		isParamInitialized = new boolean[nParam];
		isMultiValue = new boolean[nParam];
		
		// A parameter is multi-value when its name also appears in the multi-value list. The
		// result decides whether makeQueryInParam builds a QueryMultiValueInParam.
		for (int i=0; i < nParam; i++) {
		    
		    isMultiValue[i] = false;
		    if (multiValueParamName != null) {
			    for(int j=0; j < multiValueParamName.length; j++) {
					if(paramName[i].equals(multiValueParamName[j])) {
					    isMultiValue[i] = true;
					    // Setting j to the length ends the inner loop after the first match.
					    j = multiValueParamName.length;
					}
			    }
		    }
		    isParamInitialized[i] = false;
		}

		// Fresh empty slots; init replaces this array if the query info already holds a set.
		queryInParam = new QueryInParam[nParam];

		paramPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

		paramPanel.add(new JLabel (LanguageEncoder.getText("Parameter")));
		paramPanel.add(paramChoice);

		// Added only after the items are in, so filling the combo does not reach itemStateChanged.
		paramChoice.addItemListener(this);

		topPanel.add(BorderLayout.SOUTH, paramPanel);

		JPanel attributePanel = new JPanel();
		attributePanel.setBorder(new TitledBorder(LanguageEncoder.getText("Attributes")));

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		attributePanel.setLayout(gbl);

		// Panel for map to DB column selections
		JPanel subPanel1 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		JPanel subPanel1a = new JPanel();
		subPanel1a.add(mapDBcheckbox = new JCheckBox(LanguageEncoder.getText("Map to field")));
		mapDBcheckbox.addItemListener(this);

		columnChoice = new JComboBox();

		// Column lookup for the first parameter. If it fails, the list is empty and mapping stays
		// disabled rather than the dialog failing to open.
		try
		{
			availColumn = createAvailColumnList ( (String)paramChoice.getItemAt(0) );
		}
		catch (Exception ex)
		{
			availColumn = new Vector();
		}
		mapDBcheckbox.setEnabled(availColumn.size() > 0);

		subPanel1b = new JPanel();
		subPanel1b.add(columnChoice);

		// The listener is attached only after the combo is filled. The map checkbox is still
		// unchecked at this point, so the combo ends on "Not Applicable".
		setupColumnChoice();

		columnChoice.addItemListener(this);

		subPanel1.add(subPanel1a);
		subPanel1.add(subPanel1b);

		gbc.insets = new Insets(5, 5, 0, 5);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 1.0;
		gbc.gridx = 0;
		gbl.setConstraints(subPanel1, gbc);
		attributePanel.add(subPanel1);

		// Panel for custom selection
		JPanel subPanel3 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		JPanel subPanel3a = new JPanel();
		subPanel3a.add(useCustomSelection = new JCheckBox(LanguageEncoder.getText("Use custom selection choices")));
		useCustomSelection.addItemListener(this);

		setupSelection = new JButton(LanguageEncoder.getText("Setup Choices"));
		JPanel subPanel3b = new JPanel();

		subPanel3b.add(setupSelection);
		// Stays disabled until "Use custom selection choices" is checked.
		setupSelection.setEnabled(false);
		setupSelection.addActionListener(this);

		subPanel3.add(subPanel3a);
		subPanel3.add(subPanel3b);

		gbc.insets = new Insets(0, 5, 5, 5);
		gbl.setConstraints(subPanel3, gbc);
	attributePanel.add(subPanel3);

		// Panel for default value, data type
		JPanel subPanel2 = new JPanel(new BorderLayout());

		subPanel2a = new JPanel(new FlowLayout());
		subPanel2a.add(new JLabel(LanguageEncoder.getText("Default Value")));
		subPanel2a.add(defaultText = new JTextField(10));
		subPanel2a.add(dateVariableButton = new JButton(LanguageEncoder.getText("Date Variable")));
		dateVariableButton.addActionListener(this);

		// The text field is shown first; defaultChoice is built and swapped in only when the value
		// comes from a column or a custom list.
		showingDefaultText = true;

		// defaultChoice is not necessarily needed to be added to subPanel2a
		// since it may be removed later in this function
		defaultChoice = new JComboBox();

		JPanel subPanel2b = new JPanel(new FlowLayout());

		subPanel2b.add(new JLabel(LanguageEncoder.getText("Data Type")));
		subPanel2b.add(typeChoice = new JComboBox());
		// The map checkbox is unchecked at this point, so the type combo keeps its first entry.
		addAllTypes(typeChoice);

		subPanel2.add(BorderLayout.WEST, subPanel2a);
		subPanel2.add(BorderLayout.EAST, subPanel2b);

		gbc.insets = new Insets(5, 5, 0, 5);
		gbl.setConstraints(subPanel2, gbc);
		attributePanel.add(subPanel2);

		// Panel for custom date format
		JPanel subPanel4 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		JPanel subPanel4a = new JPanel();
		subPanel4a.add(dateFormatCheckbox = new JCheckBox(LanguageEncoder.getText("Custom date format")));
		dateFormatCheckbox.addItemListener(this);

		dateFormatText = new JTextField(10);
		dateFormatText.setEnabled(false);
		JPanel subPanel4b = new JPanel();

		subPanel4b.add(dateFormatText);

		subPanel4.add(subPanel4a);
		subPanel4.add(subPanel4b);

		gbc.insets = new Insets(0, 5, 5, 5);
		gbl.setConstraints(subPanel4, gbc);
		attributePanel.add(subPanel4);


		// UI stuff
		JPanel UIpanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		UIpanel.setBorder(new TitledBorder(LanguageEncoder.getText("User Interface")));

		UIpanel.add(new JLabel(LanguageEncoder.getText("Prompt Name:")));
		// The prompt starts as the first parameter's name; resetAttributePanel later sets it from
		// stored values or from the name of the selected parameter.
		UIpanel.add(promptText=new JTextField ( (String)paramChoice.getItemAt(0), 20));

		// Prev/ Next buttons
		JPanel bodyPanel = new JPanel(new BorderLayout());
		bodyPanel.add(BorderLayout.NORTH, attributePanel);
		bodyPanel.add(BorderLayout.CENTER, UIpanel);


		JPanel flowPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		flowPanel.add( prevParamButton = new JButton(LanguageEncoder.getText("Previous Parameter") ));
		flowPanel.add( nextParamButton = new JButton(LanguageEncoder.getText("Next Parameter")));
		prevParamButton.addActionListener(this);
		nextParamButton.addActionListener(this);

		// With index 0 selected, Previous starts disabled, and Next is enabled only when there are
		// two or more parameters.
		setFlowButtons();

		mainPanel.add(BorderLayout.NORTH, topPanel);
		mainPanel.add(BorderLayout.CENTER, bodyPanel);
		mainPanel.add(BorderLayout.SOUTH, flowPanel);
    }

    /**
     * Keeps the attribute widgets consistent with one another. Field mapping and custom selection
     * exclude each other, and either one locks the type combo and the date format option.
     */
    public void itemStateChanged(ItemEvent e)
    {
		Object source = e.getSource();

		if(source == paramChoice)
		{
		    // Selecting the same index again does nothing. The previous parameter is saved first;
		    // if saving fails, the selection returns to prevParamIndex and the panel is not reset, so
		    // the rejected values stay on screen.
		    if(prevParamIndex != paramChoice.getSelectedIndex()) {
				if (makeQueryInParam(prevParamIndex) == true)
				{
					prevParamIndex = paramChoice.getSelectedIndex();
					resetAttributePanel();
				}
				else
				{
					paramChoice.setSelectedIndex(prevParamIndex);
				}

			}
		}
		else if(source == mapDBcheckbox)
		{
			// Clearing the other checkbox fires this method again for useCustomSelection, which
			// then re-enables the date format option. The code below disables it again for the
			// mapping case.
			if (mapDBcheckbox.isSelected() && useCustomSelection.isSelected())
				useCustomSelection.setSelected(false);

			typeChoice.setEnabled(!mapDBcheckbox.isSelected());

			// The default column must be chosen first, because it also sets the type; then the
			// default widget is rebuilt from that column's values.
			selectColumnChoice();		
			setDefaultValueUI();

			if (mapDBcheckbox.isSelected()) {
				dateFormatCheckbox.setSelected(false);
				dateFormatCheckbox.setEnabled(false);
			}
			else {
				dateFormatCheckbox.setEnabled(true);
			}

		}
		else if(source == columnChoice)
		{
			setTypeChoice();
			setDefaultValueUI();
		}
		else if(source == useCustomSelection)
		{
			// Mirrors the mapping branch: custom choices take their type from
			// customSelectionDataType instead of a column.
			if ( mapDBcheckbox.isSelected() && useCustomSelection.isSelected())
				mapDBcheckbox.setSelected(false);

			setupSelection.setEnabled(useCustomSelection.isSelected());

			typeChoice.setEnabled(!useCustomSelection.isSelected());		
			setTypeChoice();
			setDefaultValueUI();

			if (useCustomSelection.isSelected()) {
				dateFormatCheckbox.setSelected(false);
				dateFormatCheckbox.setEnabled(false);
			}
			else {
				dateFormatCheckbox.setEnabled(true);
			}
		}
		else if(source == dateFormatCheckbox)
		{
			if (dateFormatCheckbox.isSelected()) {
				dateFormatText.setEnabled(true);
			} else {
				dateFormatText.setEnabled(false);
			}
		}
	}







    /**
     * Handles the parameter navigation buttons, OK, Cancel, the custom choices dialog and the date
     * variable dialog. Any step that saves the current parameter does nothing further if that save
     * fails.
     */
    public void actionPerformed(ActionEvent e)
    {  
		isCancel =false;
		Object source = e.getSource();
		QueryInParamSet set;

		int index = paramChoice.getSelectedIndex();

		if( source == prevParamButton || source == nextParamButton ) {
			// Changing the selection below fires itemStateChanged, which saves this same parameter
			// again from the unchanged panel and then loads the target. At the first or last index
			// the save still happens but the selection stays put.
			if( makeQueryInParam(index) == true)
			{
				isParamInitialized[index] = true;
				
				if( e.getSource() == prevParamButton)
				{
					if( index > 0)
						paramChoice.setSelectedIndex (--index);
				}
				else if(e.getSource() == nextParamButton)
				{				
					if( index < nParam - 1) 
						paramChoice.setSelectedIndex (++index);
				}
			}
		}
		else if (source == nextPanelButton)
		{
			// The visible parameter is saved first, so values typed on the current page count
			// toward the check below.
			if (makeQueryInParam(index) == true)
			{
				set = getQueryInParamSet();
				// A null set means at least one parameter is not initialized, so the loop always
				// finds a name. For example, with b and c missing the string is "b, c, ", it is
				// cut to "b, c", the count is 2 and the plural message is shown.
				if(set == null)  {
					String paramString = "";
					int count = 0;

					for (int i = 0; i<isParamInitialized.length;i++) 
					{
						if (isParamInitialized[i] == false)
						{
							paramString = paramString + (String)paramChoice.getItemAt(i) + ", ";
							count++;
						}
					}
	
					paramString = paramString.substring(0, paramString.length()-2);				
					String message; 

					if (count == 1) {
						message = LanguageEncoder.getText("Parameter:") + " " + paramString + " " + LanguageEncoder.getText("is not initialized");
					}

					else {
						message = LanguageEncoder.getText("Parameters:") + " " + paramString + " " + LanguageEncoder.getText("are not initialized");
					}

					new JMessageDialog(this, LanguageEncoder.getText("Error"), message);
				}

				else {
					modified = true;
					setVisible(false);
					dispose();
				}
			}
		}
		else if (source == cancelButton)
		{
			isCancel = true;
			setVisible(false);
			dispose();
		}
		else if (source ==	setupSelection) {

			// The custom choices dialog opens with the current type and choices. They are replaced
			// only if that dialog reports a change, and the type and default combo are refreshed
			// in either case.
			CustomSelectionDialog cDialog = new
			CustomSelectionDialog(this, queryInfo, availColumn, choiceMapToType[typeChoice.getSelectedIndex()], customSelection);

			cDialog.setVisible(true);

			if (cDialog.isModified())
			{
				customSelection = cDialog.getSelectedValues();
				customSelectionDataType = cDialog.getSQLType();
			}
			setTypeChoice();
			setDefaultValueUI();
		}
		else if (source == dateVariableButton) {
			DateVariableDialog dialog = new DateVariableDialog(this, defaultText.getText());
			dialog.setVisible(true);

			if (dialog.isModified() && dialog.getText() != null) {
				defaultText.setText(dialog.getText());
				// The "currentdatetime" check has to come first, because that text also contains
				// "currentdate".
				if (dialog.getText().toLowerCase().indexOf("currentdatetime")>-1) {
					typeChoice.setSelectedItem(DataType.getTypeName(Types.TIMESTAMP));
				}
				else if (dialog.getText().toLowerCase().indexOf("currentdate")>-1) {
					typeChoice.setSelectedItem(DataType.getTypeName(Types.DATE));
				}
				else if (dialog.getText().toLowerCase().indexOf("currenttime")>-1) {
					typeChoice.setSelectedItem(DataType.getTypeName(Types.TIME));
				}
			}
		}

    }

    /**
     * Set only when OK completes with every parameter initialized.
     */
    public boolean isModified()
    {
		return modified;
    }

    /**
     * Chooses the type entry from the mapped column's type or from the custom choices' type.
     * Otherwise, or when that type is not among the six, it falls back to index 0.
     */
    private void setTypeChoice()
    {
		boolean mapState = mapDBcheckbox.isSelected() || useCustomSelection.isSelected();
		typeChoice.setEnabled(!mapState);

		boolean typeFound = false;

		if( mapDBcheckbox.isSelected() )
		{
			int index = columnChoice.getSelectedIndex();
			// "Not Applicable" cannot be the mapped field, so a default column is selected in its
			// place.
			if(mapState == true)
				if(index == 0) {
					index++;
					selectColumnChoice();
				}

			// Combo index k refers to column k-1. For example, a column of Types.DOUBLE sets the
			// type combo to index 2.
			for (int i=0; i < choiceMapToType.length; i++)
			{
				if (index > 0 && getAvailColumn(index - 1).getSqlType() == choiceMapToType[i])
				{
					typeChoice.setSelectedIndex(i);
					typeFound = true;
					break;
				}
			}
		}
		else if ( useCustomSelection.isSelected() )
		{
			for (int i=0; i < choiceMapToType.length; i++)
			{
				if ( customSelectionDataType == choiceMapToType[i] )
				{
					typeChoice.setSelectedIndex(i);
					typeFound = true;
					break;
				}
			}
		}

		if (!typeFound)
			typeChoice.setSelectedIndex(0);
    }

    /**
     * Adds the type names in choiceMapToType order, which the rest of the class relies on for
     * index lookups.
     */
    private void addAllTypes(JComboBox choice)
    {
		for (int i=0; i < choiceMapToType.length; i++)
		{
			 choice.addItem( DataType.getTypeName(choiceMapToType[i]));
		}

		// If mapping is already on, the first column's type is preselected.
		if ( mapDBcheckbox.isSelected() && availColumn.size() > 0)
		{
			int target = getAvailColumn(0).getSqlType();
			for (int i=0; i < choiceMapToType.length; i++)
			{
				if ( target == choiceMapToType[i] )
					choice.setSelectedIndex(i);
			}
		}
    }

    /**
     * For example, with three parameters and index 2 selected, Previous is enabled and Next is
     * disabled.
     */
    private void setFlowButtons()
    {
		int nParameter = paramChoice.getItemCount();
		int index = paramChoice.getSelectedIndex();

		prevParamButton.setEnabled(index > 0);
		nextParamButton.setEnabled(index < nParameter - 1);
    }

    /**
     * Three cases. Neither checkbox is set while the combo is shown: go back to the text field.
     * Either checkbox is set: rebuild the combo, even if one is already shown, so its choices
     * reload. Neither is set while the text field is shown: nothing changes.
     */
    private void setDefaultValueUI()
    {
		if ( !mapDBcheckbox.isSelected() &&
			 !useCustomSelection.isSelected() && !showingDefaultText)
			removeDefaultChoice();
		else if( mapDBcheckbox.isSelected() ||
				 useCustomSelection.isSelected())
			resetDefaultChoice();
    }

    /**
     * Puts the text field and the Date Variable button back in place of defaultChoice and clears
     * any text they held.
     */
    private void removeDefaultChoice()
    {
		// setEnableState(true) would enable mapping even when there are no columns, so the earlier
		// state is saved and put back.
		boolean saveState = mapDBcheckbox.isEnabled();
		setEnableState(false);
		showingDefaultText = true;

		subPanel2a.remove(defaultChoice);
		defaultText.setText("");
		subPanel2a.add(defaultText);
		subPanel2a.add(dateVariableButton);
		container.pack();
		container.validate();

		setEnableState(true);
		mapDBcheckbox.setEnabled(saveState);
    }

    /**
     * Replaces the default widget with a new combo listing the custom choices or the mapped
     * column's distinct values, then reselects the stored default of the current parameter.
     */
    private void resetDefaultChoice()
    {
		boolean saveState = mapDBcheckbox.isEnabled();
		setEnableState(false);

		if (showingDefaultText)
		{
		    subPanel2a.remove(defaultText);
		    subPanel2a.remove(dateVariableButton);
		    showingDefaultText = false;
		}
		else
		    subPanel2a.remove(defaultChoice);

		// A new combo is built each time, so choices from a previous column or list never carry
		// over.
		defaultChoice.removeItemListener(this);
		defaultChoice = new JComboBox();

		if (useCustomSelection.isSelected())
		{
		    // Null entries are left out here. makeDefaultValueFromChoice skips them the same way
		    // when it maps the combo index back to a value.
		    if (customSelection == null)
				customSelection = new Vector();

		    for (int i=0; i < customSelection.size(); i++)
		    {
				if (customSelection.elementAt(i) != null)
					defaultChoice.addItem (customSelection.elementAt(i).toString());
		    }
		}
		else if (columnChoice.getSelectedIndex() > 0)
		{
		    AvailColumn temp = getAvailColumn(columnChoice.getSelectedIndex() - 1);
		    setCursor (Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		    // Can be slow, so the dialog shows a wait cursor during the fetch. The result stays in
		    // distinctValue for makeDefaultValueFromChoice.
		    distinctValue = queryInfo.getDistinctValues(temp.getTableName(), temp.getColumnName());

	  	    setCursor (Cursor.getDefaultCursor());

		    int size = distinctValue.size();

		    for (int i=0;i<size;i++)
		    {
				if (distinctValue.elementAt(i) != null)
					defaultChoice.addItem(distinctValue.elementAt(i).toString());
		    }
		}

		// show the saved default value on the screen
		QueryInParam currParam = queryInParam[paramChoice.getSelectedIndex()];
		// Matching is by toString form. If nothing matches, the combo keeps its first item.
		if (currParam != null)
		{
				Object defaultValue = currParam.getDefaultValue();
				if (defaultValue != null)
				{
						String defaultString = defaultValue.toString();
						for(int i=0; i<defaultChoice.getItemCount(); i++)
						{
								if ( ((String)defaultChoice.getItemAt(i)).equals(defaultString) )
								{
										defaultChoice.setSelectedIndex(i);
										break;
								}
						}
				}
		}


		subPanel2a.add(defaultChoice);
		container.pack();
		container.validate();

		setEnableState(true);
		mapDBcheckbox.setEnabled(saveState);
    }

    /**
     * True for an empty array, so a query with no parameters passes.
     */
    private boolean areAllInitialized ()
    {
		for (int i=0; i < isParamInitialized.length; i++)
		{
			if (isParamInitialized[i] == false) {
				return false;
			}
		}

		return true;
    }

    /**
     * In text mode a ParseException yields null instead of an error. Other exceptions, such as a
     * missing required value or a bad date format, reach makeQueryInParam, which shows a message
     * for them.
     */
    private Object makeDefaultValue() 
    {
		if (showingDefaultText) {
			try {
				return makeDefaultValueFromText();
			}
			catch (ParseException ex) {
				return null;
			}
		}
		else
			return makeDefaultValueFromChoice();
    }

    /**
     * The combo lists only non-null entries, so the same nulls are skipped when the combo index
     * is looked up in the backing vector.
     */
    private Object makeDefaultValueFromChoice()
    {
		if (useCustomSelection.isSelected())
			return XMLParametersDialog.elementAtChoice(customSelection, defaultChoice.getSelectedIndex());
		else
			return XMLParametersDialog.elementAtChoice(distinctValue, defaultChoice.getSelectedIndex());
    }

    /**
     * Turns the trimmed default text into a value of the selected type. Date keywords become a
     * parsed Formula; empty text becomes null, except for one mapped type code.
     */
    private Object makeDefaultValueFromText() throws IllegalArgumentException, NumberFormatException, ParseException
    {
		String text = defaultText.getText();
		text = text.trim();

		// The type code comes from the type combo and is converted by DataType.mapType; the checks
		// below compare against these converted codes.
		int dataType = DataType.mapType( choiceMapToType[typeChoice.getSelectedIndex()]);

		// This exact message is matched as a string in makeQueryInParam, so both places must
		// change together.
		if (defaultValueRequired && text.equals(""))
			throw new IllegalArgumentException("Missing default value.");

		String dateformat = null;

		// The custom date format is checked before the value is parsed, and its error text is
		// passed on unchanged.
		if (dateFormatCheckbox.isSelected() && dateFormatText.getText() != null && !dateFormatText.getText().trim().equals("")) {
			dateformat = dateFormatText.getText();
			String error = QbDateFormat.checkDateFormat(dateformat);
			if (error != null) {
				throw new IllegalArgumentException(error);
			}
		}

		// The formula path applies only when the text starts with a date keyword and the converted
		// type matches that keyword. A failed parse prints the trace and gives null, so the
		// parameter is saved with no default.
		if (text.toLowerCase().startsWith("currentdate") && dataType == 8
				|| text.toLowerCase().startsWith("currentTime") && dataType == 9
				|| text.toLowerCase().startsWith("currentdatetime") && dataType == 10) {
			try {
				Formula formula = new Formula(null, text);
				ByteArrayInputStream inputStream   = new ByteArrayInputStream(text.getBytes("UTF-8"));
				InputStreamReader inputStreamReader   = new InputStreamReader(inputStream,"UTF-8");
				DateFormulaParser parser = new DateFormulaParser(inputStreamReader);
				formula.setFormula(parser.parse());
				return formula;
			} 
			catch(Exception ex) {
				ex.printStackTrace();
				return null;
			}
		}

		// Empty text gives no default except for type code 7, which is still passed on to
		// createObject.
		if (text.equals("") && dataType != 7)
			return null;
		else
			return DataType.createObject(text, dataType, dateformat);
    }

    /**
     * Unlike getQueryInParamSet, this also stores the new set in the query info it returns. It
     * returns null if any parameter is still uninitialized.
     */
    public QueryFileInfo getQueryFileInfo()
    {
		if (areAllInitialized() == false)
			return null;

		QueryInParamSet inSet = new QueryInParamSet(queryInParam, queryInfo.getQuery());

		queryInfo.setInSet(inSet);

		return queryInfo;
    }

    /**
     * Builds a new set from the saved parameters without changing the query info.
     */
    public QueryInParamSet getQueryInParamSet()
    {
		if (areAllInitialized() == false)
			return null;
		
		return new QueryInParamSet(queryInParam, queryInfo.getQuery());
    }

    /* builds the parameter for the currently selected entry */
    public boolean makeCurrParam()
    {
		// Lets a caller save the visible panel before reading the set, the same way the buttons
		// do.
		return makeQueryInParam( paramChoice.getSelectedIndex() );		
    }

    /**
     * Reads the widgets as they are now and stores them under paramIndex. Callers must pass the
     * index whose values are on screen, which is why itemStateChanged passes prevParamIndex and
     * not the new selection. Returns false after showing an error.
     */
    private boolean makeQueryInParam(int paramIndex)
    {
		String paramName = (String)paramChoice.getItemAt(paramIndex);
		String promptName = promptText.getText();

		String dateformat = null;

		if (dateFormatCheckbox.isSelected() && dateFormatText.getText() != null && !dateFormatText.getText().trim().equals("")) {
			dateformat = dateFormatText.getText();
		}

		String tableName, columnName;

		boolean mapToColumn = mapDBcheckbox.isSelected();

		// Subtracting one accounts for the "Not Applicable" entry at combo index 0.
		if (mapToColumn)
		{
			int columnIndex = columnChoice.getSelectedIndex() - 1;

			tableName = getAvailColumn(columnIndex).getTableName();
			columnName = getAvailColumn(columnIndex).getColumnName();
		}
		else
		{
			tableName = "";
			columnName = "";
		}

		int sqlType = choiceMapToType[typeChoice.getSelectedIndex()];

		Object defaultValue;
		
		// The message text decides which dialog is shown; anything not recognised is reported as a
		// type mismatch.
		try {
			defaultValue = makeDefaultValue();
		}
		catch (Exception ex) {
			if (ex.getMessage() != null && ex.getMessage().equals("Missing default value.")) {
				new JMessageDialog(this, LanguageEncoder.getText("Error"),LanguageEncoder.getText("Please specify a default value for this parameter."));
			}
			else if (ex.getMessage() != null && ex.getMessage().endsWith("is invalid symbol for date format!")) {
				new JMessageDialog(this, LanguageEncoder.getText("Error"), ex.getMessage());				
			}
			else {
				new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Default value doesn't match data type."));
			}
			// A failed save marks the parameter as not initialized even if it was saved before, so
			// OK will report it.
			isParamInitialized[paramIndex] = false;
			return false;
		}

	// The multi-value flag set in makeMainPanel chooses which parameter class is built.
	if( isMultiValue[paramIndex] == false) {
	    queryInParam[paramIndex] = new QueryInParam(inParamMap[paramIndex], paramName, promptName,
			mapToColumn, tableName, columnName, sqlType, defaultValue, null);
	}
	else {
	    queryInParam[paramIndex] = new QueryMultiValueInParam(inParamMap[paramIndex], paramName, promptName,
			mapToColumn, tableName, columnName, sqlType, defaultValue, null, null);
	}
	
	queryInParam[paramIndex].setDateFormat(dateformat);

	// Choices are attached only while custom selection is checked. resetAttributePanel treats
	// non-null choices as meaning the checkbox was on.
	if (useCustomSelection.isSelected())
		queryInParam[paramIndex].setSelectionChoices(customSelection);

	isParamInitialized[paramIndex] = true;

	return true;
    }

    /**
     * Refills every attribute widget for the selected parameter, from its stored QueryInParam or
     * from defaults if none exists yet.
     */
    private void resetAttributePanel()
    {
		setFlowButtons();

		int paramIndex = paramChoice.getSelectedIndex();

		resetColumnChoice(paramIndex);

		// The column list is rebuilt first, so a stored field can be found among this parameter's
		// own columns.
		if ( isParamInitialized[paramIndex] == true)
		{
		    QueryInParam currParam = queryInParam[paramIndex];

		    promptText.setText(currParam.getPromptName());

		    boolean mapToColState = currParam.isMapToColumnOnly();

			String dateformat = currParam.getDateFormat();
			if (dateformat != null) {
			    dateFormatCheckbox.setSelected(true);
				dateFormatText.setText(dateformat);
			}
			else {
			    dateFormatCheckbox.setSelected(false);
				dateFormatText.setText("");
			}

		    // Setting the checkbox fires itemStateChanged, which may already pick a default column
		    // and type before the loop below picks the stored column.
		    mapDBcheckbox.setSelected (mapToColState);

		    if (mapToColState ) {
				selectColumnChoice();
			
				int choiceSize = columnChoice.getItemCount() - 1;
		
				boolean mapColumnFound = false;
				// No break, so the last matching name wins. Index i+1 skips "Not Applicable".
				for ( int i=0; i<choiceSize; i++)
				{
				    if ( currParam.getCompleteName().equals(columnChoice.getItemAt(i+1)) )
				    {
						columnChoice.setSelectedIndex(i+1);
						mapColumnFound = true;
				    }
				}

				// If the stored field is no longer listed, the default column is used. If there is
				// none, the column combo stays disabled.
				if (mapColumnFound == false)
				{
					if(availColumn != null) {
						for(int i=0; i < availColumn.size(); i++)
						{
							if(((AvailColumn)availColumn.get(i)).isDefaultColumn()) {
								columnChoice.setSelectedIndex(i+1);
								mapColumnFound = true;
							}
						}
					}
			
					mapToColState = mapColumnFound;
				}
		    }
		    else
		    {
			mapDBcheckbox.setSelected(mapToColState);
			columnChoice.setSelectedIndex(0);
		    }

		    columnChoice.setEnabled(mapToColState);

		    if ( currParam.getSelectionChoices() != null)
		    {
				customSelectionDataType = currParam.getSqlType();
				customSelection = currParam.getSelectionChoices();
				useCustomSelection.setSelected(true);
		    }
		    else
		    {
				customSelectionDataType = Types.VARCHAR;
				customSelection = null;
				useCustomSelection.setSelected(false);
		    }

		    int choiceSize = choiceMapToType.length;

		    // Restores the stored type by finding its JDBC code in choiceMapToType.
		    for (int i=0; i<choiceSize; i++)
		    {
				if (choiceMapToType[i] == currParam.getSqlType())
				{
					typeChoice.setSelectedIndex(i);
					break;
				}
		    }

		    typeChoice.setEnabled(!mapToColState && !useCustomSelection.isSelected());

		    // This must run before the default text is set, because switching back to the text
		    // field clears it.
		    setDefaultValueUI();

		    Object defaultValue = currParam.getDefaultValue();
		    Formula defaultValueVariable = currParam.getDefaultValueVariable();
		    // A date formula is shown by its text and ends the method; otherwise the stored value
		    // is formatted with the stored date format.
		    if(defaultValueVariable != null)
		    {
		        defaultText.setText(defaultValueVariable.getText());
		        return;
		    }
		    if (defaultValue != null)
				defaultText.setText (DataType.toString(defaultValue, dateformat));

			}
		else
		{
			promptText.setText ( (String)paramChoice.getItemAt(paramIndex));

			mapDBcheckbox.setSelected(false);

			useCustomSelection.setSelected(false);
			customSelectionDataType = Types.VARCHAR;
			customSelection = null;

			// A parameter that has not been set up yet starts with the type of its first available
			// column, when one exists.
			if (availColumn.size() > 0)
			{
				int target = getAvailColumn(0).getSqlType();
				for (int i=0; i < choiceMapToType.length; i++)
				{
					if ( target == choiceMapToType[i] )
					{
						typeChoice.setSelectedIndex(i);
						break;
					}
				}
			}

			setDefaultValueUI();
		    defaultText.setText("");

		    dateFormatCheckbox.setSelected(false);
		    dateFormatText.setText("");
		}
    }

    /**
     * Rebuilds the field combo with the columns for the given parameter. It starts disabled on
     * "Not Applicable", and the caller enables it as the stored state requires.
     */
    private void resetColumnChoice(int paramIndex)
    {
		setEnableState(false);

		// The old combo loses its listener and a new one is filled before a listener is attached,
		// so filling it never reaches itemStateChanged.
		subPanel1b.remove(columnChoice);
		columnChoice.removeItemListener(this);

		columnChoice = new JComboBox();

		try {
			availColumn = createAvailColumnList ( (String)paramChoice.getItemAt(paramIndex) );
		}
		catch (Exception ex) {
			availColumn = new Vector();
		}

		// Set here and again at the end, because setEnableState(true) enables mapping even when
		// the parameter has no columns.
		mapDBcheckbox.setEnabled(availColumn.size() > 0);
		typeChoice.setEnabled(!mapDBcheckbox.isSelected());

		setupColumnChoice();

		columnChoice.setSelectedIndex(0);
		columnChoice.setEnabled(false);

		columnChoice.addItemListener(this);
		subPanel1b.add(columnChoice);

		container.pack();
		container.validate();

		setEnableState(true);

		mapDBcheckbox.setEnabled(availColumn.size() > 0);
    }

    /**
     * Lists "Not Applicable" first and then each column's complete name, in availColumn order.
     */
    private void setupColumnChoice()
    {
		int size = availColumn.size();

		columnChoice.addItem(LanguageEncoder.getText("Not Applicable"));

		for (int i=0; i<size; i++)
		{
		    columnChoice.addItem( getAvailColumn(i).getCompleteName());
		}

		selectColumnChoice();
    }

    /**
     * Not mapped: the selection goes to "Not Applicable". Mapped: the first column marked as
     * default, else the first column, else "Not Applicable" when the list is empty.
     */
    private void selectColumnChoice()
    {
		boolean mapState = mapDBcheckbox.isSelected();

		columnChoice.setEnabled(mapState);

		if (!mapState)
		{
		    columnChoice.setSelectedIndex(0);
		    return;
		}

		boolean findColumn = false;

		int size = availColumn.size();

		for (int i=0; i<size; i++)
		{
		    if ( getAvailColumn(i).isDefaultColumn())
		    {
				columnChoice.setSelectedIndex(i+1);
				// typeChoice is still null when this runs while makeMainPanel builds the column
				// combo.
				if (typeChoice != null)
					setTypeChoice();

				findColumn = true;
				break;
		    }
		}

		if (!findColumn)
		{
		    if (columnChoice.getItemCount() == 1)
				columnChoice.setSelectedIndex(0);
		    else
		    {
				columnChoice.setSelectedIndex(1);
				if (typeChoice != null)
					setTypeChoice();
		    }
		}
    }

    /**
     * Turns mapping and the dialog buttons on or off together while widgets are being swapped. The
     * null checks cover calls made before those buttons exist.
     */
    private void setEnableState(boolean state)
    {
		mapDBcheckbox.setEnabled(state);

		if ( prevPanelButton != null)
		    prevPanelButton.setEnabled(state);

		if (cancelButton != null)
		    cancelButton.setEnabled(state);

		if (nextPanelButton != null)
		    nextPanelButton.setEnabled(state);
   }

    /* the inSet is cleared while the column list is built, then restored */
    protected Vector createAvailColumnList(String paramName) throws Exception
    {
		// The query info's set is cleared while the columns are computed. The finally block puts
		// it back even if makeArray throws.
		QueryInParamSet tmp = queryInfo.getInSet();
		queryInfo.setInSet(null);

		try {
			return AvailColumn.makeArray(queryInfo, paramName);
		}
		finally {
			queryInfo.setInSet(tmp);
		}
    }

    /**
     * The index is into availColumn, so callers holding a combo index subtract one first.
     */
    protected AvailColumn getAvailColumn(int index)
    {
		return (AvailColumn)availColumn.elementAt(index);
    }

    /**
     * When true, an empty default in the text field fails the save with a "Please specify a
     * default value" message. Values picked from the combo are not affected.
     */
    public void setDefaultValueRequired(boolean state)
    {
		defaultValueRequired = state;
    }

	/**
	 * Gives access to the built panel so it can be shown somewhere other than this dialog.
	 */
	public JPanel getMainPanel() {
		return mainPanel;
	}


	/**
	 * True only when Cancel was the last button handled.
	 */
	public boolean isCancel()
	{
		return isCancel;
	}

}
