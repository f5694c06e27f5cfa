package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Types;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sellerio.common.paramquery.AvailColumn;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * Creates a panel which manages the specification of individual input parameters,
 * and allows users to enter which columns the parameters map to and which data types
 * they are.
 * 
 */
public class WizardStep32 extends JPanel implements ActionListener, ItemListener
{
	private static final Logger LOGGER = Logger.getLogger(WizardStep32.class.getName());
	JDialog dialog;
	ChartWizard wizard;

	// queryfile information needed for maintaining correctness of screen (e.g. combo
	// box for available parameters
	QueryFileInfo queryFileInfo;
	
	// user-interface components shared between parameters
	protected JPanel mainPanel, subPanel1b, subPanel2a;
	JCheckBox mapDBcheckbox;
	JComboBox paramChoice, columnChoice, typeChoice, defaultChoice;
	JButton prevParamButton, nextParamButton, prevPanelButton, cancelButton,
			nextPanelButton;
	JTextField promptText, defaultText;

	// Holds all columns available for the current table
	Vector<AvailColumn> availColumn = null;
	// Holds the distinct values of the selected column
	Vector<Object> distinctValue;
	// Boolean for whether default value is in text field, or in a choice box
	boolean showingDefaultText;

	// parameters for user interface
	boolean isCallableStmt, isParamInitialized[];
	int nParam;
	int prevParamIndex = 0;
	/**
	 * This array is parallel to the item order added in addAllTypes: entry k is the type whose
	 * name sits at combo index k. Reordering either one without the other makes the selected name
	 * and the stored type disagree.
	 */
	int choiceMapToType[] = {Types.BIT, Types.TINYINT, Types.SMALLINT, Types.INTEGER,
			Types.BIGINT, Types.FLOAT, Types.REAL, Types.DOUBLE, Types.NUMERIC,
			Types.DECIMAL, Types.CHAR, Types.VARCHAR, Types.LONGVARCHAR,
			Types.DATE, Types.TIME, Types.TIMESTAMP};

	// parameters relating to query and query input parameters for the select query
	String query;
	QueryInParam queryInParam[];
	int inParamMap[][];
	// type of inParam in the parameterMetaData
	// this is set only if the query is a call e.g. class.func(?..)
	// this vector is filled only for callable statements
	Vector<Integer> inParamType;
	
	// copy of the set not in the queryfileinfo - this is kept in a 
	// newly created queryfile to see if it is the different before
	// the query file is actually saved
	QueryInParamSet setSave;

	/**
	 * Creates an instance of itself without a ChartWizard reference.
	 * <p>
	 * This instance is provided to add support for WizardStep32 to be run within
	 * a stand-alone JDialog.
	 * 
	 * @param dialog dialog that holds this panel
	 * @param queryFileInfo the  QueryFileInfo object specifying the query that
	 * this program should parse for input parameters, and also to store
	 * information on individual parameters.
	 */
	public WizardStep32(JDialog dialog, QueryFileInfo queryFileInfo) throws Exception
	{
		this.dialog = dialog;
		this.queryFileInfo=queryFileInfo;
		query = queryFileInfo.getQuery();
		inParamMap = QueryInParamSet.makeParamMap(query);
		isCallableStmt = QueryParser.isCallableStmt(query);
		inParamType = QueryParser.getParamTypes(queryFileInfo); // for callable
		// This is a clone, so later edits to the query file's set are not reflected in the copy.
		// gotoNextStep compares against it.
		setSave = (queryFileInfo.getInSet() == null ? null 
			: (QueryInParamSet) queryFileInfo.getInSet().clone());
		
		setBackground(Color.lightGray);
		makeMainPanel();

		if (queryFileInfo.getInSet() != null)
		{
			// The array from makeMainPanel is replaced by the parameters stored in the set. The
			// set's order is assumed to match the paramChoice order.
			queryInParam = queryFileInfo.getInSet().getParameter();
			// Every slot already has a stored QueryInParam, so all of them are marked as set up
			// and the panel can load slot 0 from the saved set.
			for (int i = 0; i < nParam; i++)
				isParamInitialized[i] = true;
			resetAttributePanel();
		}
	}

	/**
	 * Creates an instance of itself with a reference to ChartWizard.
	 * <p>
	 * This instance is used by ChartWizard.
	 * 
	 * @param wizard parent chart wizard
	 * @param queryFileInfo the  QueryFileInfo object specifying the query that
	 * this program should parse for input parameters, and also to store
	 * information on individual parameters.
	 */
	public WizardStep32(ChartWizard wizard, QueryFileInfo queryFileInfo) throws Exception
	{
		// call the dialog constructor
		this((JDialog) wizard, queryFileInfo);
		// This is set after the delegated constructor has run, so code reached from that
		// constructor sees wizard as null.
		this.wizard = wizard;
		
		// add the cancel, prev, next buttons
		JPanel okPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		okPanel.add(prevPanelButton = new JButton(LanguageEncoder.getText("<< Back")));
		okPanel.add(cancelButton = new JButton(LanguageEncoder.getText("Cancel")));
		okPanel.add(nextPanelButton = new JButton(LanguageEncoder.getText("Next >>")));
		prevPanelButton.addActionListener(this);
		cancelButton.addActionListener(this);
		nextPanelButton.addActionListener(this);

		setLayout(new BorderLayout());
		add("North", mainPanel);
		add("Center", okPanel);
	}

	/**
	 * Initializes the main panel for user interface elements in this class.
	 */
	// notation: subpanels are denoted by subPanel{#}{c} where {#} is the number of the
	// parent panel, and {c} is a letter (a, b, c, etc) denoting the number of the child.
	// The instructions are always listed in top-down order; this applies to children
	// within each parent, and to any descendants a parent may possess.
	// For example, subPanel2a is always placed at the top of subPanel2.
	private void makeMainPanel() throws Exception
	{
		mainPanel = new JPanel();
		mainPanel.setBorder(new TitledBorder(LanguageEncoder.getText("IN parameters")));
		mainPanel.setLayout(new BorderLayout());

		////////////////////////////////////////////////////////////////////////////
		// top panel shows the parsed query, as well as the available parameters
		// within that query
		JPanel topPanel = new JPanel(new BorderLayout());

		// parsed query text area
		JPanel sqlPanel = new JPanel();
		sqlPanel.setLayout(new BorderLayout());
		sqlPanel.add("North",
				new JLabel(LanguageEncoder.getText("SQL Statement :")));
		JTextArea sqlText;
		sqlPanel.add("Center", sqlText = new JTextArea(breakQuery(query), 4, 50));
		sqlText.setEditable(false);
		topPanel.add("North", sqlPanel);

		// parameter listing
		JPanel paramPanel = new JPanel();
		paramChoice = new JComboBox();
		String paramName[] = QueryParser.getAllParameters(query);
		nParam = paramName.length;
		for (int i = 0; i < nParam; i++)
			paramChoice.addItem(paramName[i]);
		isParamInitialized = new boolean[nParam];
		// The first parameter is shown first, and its fields are filled from the panel defaults,
		// so it counts as set up. This line assumes the query has at least one parameter.
		isParamInitialized[0] = true;
		for (int i = 1; i < nParam; i++)
			isParamInitialized[i] = false;
		queryInParam = new QueryInParam[nParam];

		paramPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		paramPanel.add(new JLabel(LanguageEncoder.getText("Parameter")));
		paramPanel.add(paramChoice);
		paramChoice.addItemListener(this);
		topPanel.add("Center", paramPanel);

		///////////////////////////////////////////////////////////////////////////
		// attribute panel allows the user to specify individual attributes for
		// each in parameter
		JPanel attributePanel = new JPanel();
		attributePanel.setBorder(new TitledBorder(LanguageEncoder.getText("Attributes")));
		attributePanel.setLayout(new GridLayout(0, 1, 5, 5));

		// sub-panel 1 - choice box sets columns to be available for mapping to in parameters
		JPanel subPanel1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel subPanel1a = new JPanel(); // holds the mapDBcheckbox
		subPanel1a.add(mapDBcheckbox = new JCheckBox(
				LanguageEncoder.getText("Map to database column")));
		mapDBcheckbox.addItemListener(this);
		columnChoice = new JComboBox();
		subPanel1b = new JPanel();
		subPanel1b.add(columnChoice);

		// set up mapDBcheckbox
		availColumn = AvailColumn.makeArray(queryFileInfo, (String) paramChoice.getItemAt(0));
		// The checkbox is usable only when the first parameter has at least one candidate column.
		mapDBcheckbox.setEnabled(availColumn.size() > 0);
		setupColumnChoice();
		columnChoice.addItemListener(this);
		columnChoice.setEnabled(mapDBcheckbox.isSelected());

		subPanel1.add(subPanel1a);
		subPanel1.add(subPanel1b);
		attributePanel.add(subPanel1);

		// subpanel 2 - default value and data type choices
		JPanel subPanel2 = new JPanel(new BorderLayout());
		subPanel2a = new JPanel(new FlowLayout()); // default value textbox
		subPanel2a.add(new JLabel(LanguageEncoder.getText("Default Value")));
		subPanel2a.add(defaultText = new JTextField(10));
		showingDefaultText = true;
		defaultChoice = new JComboBox();

		JPanel subPanel2b = new JPanel(new FlowLayout());
		subPanel2b.add(new JLabel(LanguageEncoder.getText("Data Type")));
		subPanel2b.add(typeChoice = new JComboBox());
		addAllTypes(typeChoice);
		setParamTypeForProcedure();

		subPanel2.add("West", subPanel2a);
		subPanel2.add("East", subPanel2b);
		attributePanel.add(subPanel2);

		///////////////////////////////////////////////////////////////////////////
		// graphical user interface panel - allows the user to name the parameters
		JPanel UIpanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		UIpanel.setBorder(new TitledBorder(LanguageEncoder.getText("User Interface")));
		UIpanel.add(new JLabel(LanguageEncoder.getText("Prompt Name:")));
		UIpanel.add(promptText = new JTextField((String) paramChoice.getItemAt(0), 20));

		///////////////////////////////////////////////////////////////////////////
		// panel body contains both of the previous panel
		JPanel bodyPanel = new JPanel(new BorderLayout());
		bodyPanel.add("North", attributePanel);
		bodyPanel.add("Center", UIpanel);

		///////////////////////////////////////////////////////////////////////////
		// button panel lets users go forward or backward by parameter

		// prev and next parameter buttons
		JPanel flowPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		flowPanel.add(prevParamButton = new JButton(
				LanguageEncoder.getText("Previous Parameter")));
		flowPanel.add(nextParamButton = new JButton(LanguageEncoder.getText("Next Parameter")));
		prevParamButton.addActionListener(this);
		nextParamButton.addActionListener(this);

		// set these buttons to the appropriate state
		setFlowButtons();

		// add all components together
		mainPanel.add("North", topPanel);
		mainPanel.add("Center", bodyPanel);
		mainPanel.add("South", flowPanel);
	}

	private AvailColumn getAvailColumn(int index)
	{
		// This throws ArrayIndexOutOfBoundsException if the index is negative or not below
		// availColumn.size().
		return availColumn.elementAt(index);
	}

	/**
	 * Capture ItemListener events for all item listener registered in this object.
	 * When paramChoice is changed, columns combo box and default value choices are
	 * reset to match the newly selected parameter.
	 * When one of the availColumn is selected, default value choices are reset as well.
	 */
	public void itemStateChanged(ItemEvent e)
	{
		Object source = e.getSource();

		// if user changes the parameters, set default fields to the particular
		// choices for this parameter
		if (source == paramChoice)
		{
			// The fields still hold the previous parameter's values when this event fires, so they
			// are saved under prevParamIndex before the panel is reloaded. If the save fails,
			// prevParamIndex is kept, so the old slot is saved again on the next change.
			if (makeQueryInParam(prevParamIndex))
			{
				// prevParamIndex tracks the parameter whose values the panel currently shows,
				// which is the slot the next save will write.
				prevParamIndex = paramChoice.getSelectedIndex();
				resetAttributePanel();
			}
		}

		// if user wants this parameter bound to a particular selected column, disable
		// the data type choice and switch the default value field between the text
		// field and the choice of column values
		else if (source == mapDBcheckbox)
		{
			typeChoice.setEnabled(!mapDBcheckbox.isSelected());
			selectColumnChoice();
			setDefaultValueUI();
		}

		// set the data type and default value attribute when the column changes
		else if (source == columnChoice && mapDBcheckbox.isSelected())
		{
			setTypeChoice();
			resetDefaultChoice();
			setDefaultValueUI();
		}
	}

	/**
	 * Capture ActionListener events for all item listener registered in this object.
	 * <p>When prevParamButton or nextParamButton are pressed, this class creates
	 * a new QueryInParam object for the current parameter and, if it was
	 * created, moves to the previous or next parameter.
	 * <p>
	 * When prevPanelButton or nextPanelButton are pressed, users are taken to
	 * the previous step or to step 33, respectively.
	 * <p>
	 * When cancelButton is pressed, this stops any further activity by this
	 * chart wizard.  The chart wizard is closed.
	 * 
	 * @param e ActionEvent object
	 */
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		int index = paramChoice.getSelectedIndex();

		if (source == prevParamButton || source == nextParamButton)
		{
			if (makeQueryInParam(index))
			{
				isParamInitialized[index] = true;
				// If the button is pressed at either end of the list, the current parameter is
				// still saved but the selection does not move.
				if (e.getSource() == prevParamButton && index > 0)
				{
					// setSelectedIndex fires itemStateChanged, which saves the slot at
					// prevParamIndex again before this line updates it.
					paramChoice.setSelectedIndex(--index);
					prevParamIndex = index;
					resetAttributePanel();
				}
				else if (e.getSource() == nextParamButton && index < nParam - 1)
				{
					paramChoice.setSelectedIndex(++index);
					prevParamIndex = index;
					resetAttributePanel();
				}
			}
		}
		else if (source == prevPanelButton)
		{

			wizard.getStep3(this);
		}
		else if (source == nextPanelButton)
		{
			if (makeQueryInParam(index))
			{
				// A null result means some parameter was never visited or saved, so the names of
				// the unset parameters are listed instead of continuing.
				QueryInParamSet set = getQueryInParamSet();
				if (set == null)
				{
					String paramString = "";
					int count = 0;
					for (int i = 0; i < isParamInitialized.length; i++)
					{
						if (true != isParamInitialized[i])
						{
							paramString += (String) paramChoice.getItemAt(i) + ", ";
							++count;
						}
					}

					// This drops the trailing ", ". It relies on at least one uninitialized
					// parameter, which holds because getQueryInParamSet returned null.
					paramString = paramString.substring(0, paramString.length() - 2);
					String message;
					if (count == 1)
						message = LanguageEncoder.getText("Parameter:") + " " + paramString + " "
								+ LanguageEncoder.getText("is not initialized");
					else
						message = LanguageEncoder.getText("Parameter:") + " " + paramString + " "
								+ LanguageEncoder.getText("are not initialized");
					new JMessageDialog(wizard, LanguageEncoder.getText("Error"), message);
				}
				else
				{
					gotoNextStep(getQueryFileInfo());
				}
			}
		}
		else if (source == cancelButton)
		{

			cancel();
		}
	}

	/**
	 * Sets the default choice for type whenever database table is chosen.
	 */
	private void setTypeChoice()
	{
		boolean mapState = mapDBcheckbox.isSelected();
		typeChoice.setEnabled(!mapState);

		// With mapping on, index 0 ("Not Applicable") is not a usable column, so the lookup is
		// moved to the first real column. The offset by one below converts combo index to
		// availColumn index.
		int index = columnChoice.getSelectedIndex();
		if (mapState && index == 0)
		{
			index++; // go to the next index
			selectColumnChoice();
		}

		for (int i = 0; i < choiceMapToType.length; i++)
		{
			if (getAvailColumn(index - 1).getSqlType() == choiceMapToType[i])
				typeChoice.setSelectedIndex(i);
		}
	}

	/**
	 * A line break is inserted before each FROM, WHERE, GROUP, HAVING or ORDER keyword, matched
	 * without regard to case. All runs of whitespace collapse into single spaces, and the result
	 * ends with a trailing space.
	 */
	private String breakQuery(String query)
	{
		StringBuffer sb = new StringBuffer();
		StringTokenizer st = new StringTokenizer(query, " \t\n");

		while (st.hasMoreTokens())
		{
			String token = st.nextToken();
			if (token.equalsIgnoreCase("from") || token.equalsIgnoreCase("where")
					|| token.equalsIgnoreCase("group") || token.equalsIgnoreCase("having")
					|| token.equalsIgnoreCase("order"))
				sb.append("\n");
			sb.append(token);
			sb.append(" ");
		}

		return sb.toString();
	}

	private void addAllTypes(JComboBox choice)
	{
		choice.addItem(DataType.getTypeName(Types.BIT));
		choice.addItem(DataType.getTypeName(Types.TINYINT));
		choice.addItem(DataType.getTypeName(Types.SMALLINT));
		choice.addItem(DataType.getTypeName(Types.INTEGER));
		choice.addItem(DataType.getTypeName(Types.BIGINT));
		choice.addItem(DataType.getTypeName(Types.FLOAT));
		choice.addItem(DataType.getTypeName(Types.REAL));
		choice.addItem(DataType.getTypeName(Types.DOUBLE));
		choice.addItem(DataType.getTypeName(Types.NUMERIC));
		choice.addItem(DataType.getTypeName(Types.DECIMAL));
		choice.addItem(DataType.getTypeName(Types.CHAR));
		choice.addItem(DataType.getTypeName(Types.VARCHAR));
		choice.addItem(DataType.getTypeName(Types.LONGVARCHAR));
		choice.addItem(DataType.getTypeName(Types.DATE));
		choice.addItem(DataType.getTypeName(Types.TIME));
		choice.addItem(DataType.getTypeName(Types.TIMESTAMP));

		// The initial type follows the first available column, which keeps the type combo box
		// consistent with the column that would be chosen first.
		if (availColumn.size() > 0)
		{
			int target = getAvailColumn(0).getSqlType();
			for (int i = 0; i < choiceMapToType.length; i++)
			{
				if (target == choiceMapToType[i])
					choice.setSelectedIndex(i);
			}
		}
	}

	/**
	 * Disables or enables these FlowButtons depending on where the user is in
	 * the wizard.
	 */
	private void setFlowButtons()
	{
		// shift the parameter flow buttons
		int nParameter = paramChoice.getItemCount();
		int index = paramChoice.getSelectedIndex();
		prevParamButton.setEnabled(index > 0);
		nextParamButton.setEnabled(index < nParameter - 1);
	} // end setFlowButtons

	/**
	 * Depending on mapDBcheckbox and showingDefaultText, this method switches the
	 * show between default value selection to either text field or combo box.
	 */
	private void setDefaultValueUI()
	{
		// With mapping on, the choice box of column values is shown. With mapping off, the text
		// field is shown. If the choice is already visible, it is rebuilt for the current column.
		if (mapDBcheckbox.isSelected() && showingDefaultText)
		{
			removeDefaultText();
		}
		else if (!mapDBcheckbox.isSelected() && !showingDefaultText)
		{
			removeDefaultChoice();
		}
		else if (!showingDefaultText)
		{
			resetDefaultChoice();
		}
	}

	/**
	 * Sets up the JPanel so that the screen shows defaultChoice.
	 */
	private void removeDefaultText()
	{
		// if the default text is actually the choice, then remove text field
		// and add choice field to subPanel2a
		// make defaultChoice initialized according to the columnChoice

		resetDefaultChoice();
	}

	/**
	 * Sets up the JPanel so that the screen shows defaultText.
	 */
	private void removeDefaultChoice()
	{
		// set the enablestate of all components to false, and re-enable
		// mapDBcheckbox depending on what is the previous state of
		// mapDBcheckbox so that when subPanel2a is changed, user will not
		// accidentally change mapDBcheckbox
		boolean saveState = mapDBcheckbox.isEnabled();
		setEnableState(false);
		showingDefaultText = true; // now we are showing the text field
		subPanel2a.remove(defaultChoice);
		defaultText.setText("");
		subPanel2a.add(defaultText); // make sure this is the only one in there
		dialog.pack(); // repack and validate
		dialog.validate();
		setEnableState(true); // re-establish the enablestate of the components
		mapDBcheckbox.setEnabled(saveState); // except mapDBcheckbox
	}

	/**
	 * Sets up the JPanel so that the screen shows defaultChoice.  Initializes
	 * the distinctValue vector so that the default value choice is correct
	 */
	private void resetDefaultChoice()
	{
		// set the enablestate of all components to false, and re-enable
		// mapDBcheckbox depending on what is the previous state of
		// mapDBcheckbox so that when subPanel2a is changed, user will not
		// accidentally change mapDBcheckbox
		boolean saveState = mapDBcheckbox.isEnabled();
		setEnableState(false);

		// first, clear out subPanel2a
		if (showingDefaultText)
		{
			subPanel2a.remove(defaultText);
			showingDefaultText = false; // now we are not showing the text field
		}
		else
			subPanel2a.remove(defaultChoice);
		// The old combo box is detached before it is replaced, so it cannot keep sending events to
		// this listener.
		defaultChoice.removeItemListener(this);
		// The combo box is rebuilt from scratch rather than cleared. This means items are added
		// without firing selection events through this listener.
		defaultChoice = new JComboBox(); // replace the old version

		// create the new version with the correct choice
		AvailColumn temp = getAvailColumn(columnChoice.getSelectedIndex() - 1);
		distinctValue = QueryParser.getDistinctValues(queryFileInfo, temp.getTableName(), temp
				.getColumnName());

		// process the vector and add them to the default value
		int size = distinctValue.size();
		for (int i = 0; i < size; i++)
			defaultChoice.addItem(distinctValue.elementAt(i).toString());

		// default selection should be the one for the queryInParam
		QueryInParam currParam = queryInParam[paramChoice.getSelectedIndex()];
		if (null != currParam)
		{
			Object defaultValue = currParam.getDefaultValue(queryFileInfo);
			if (null != defaultValue)
			{
				String defaultString = defaultValue.toString();
				for (int i = 0; i < size; i++)
				{
					// The stored default is matched by its toString text. If nothing matches, the
					// first distinct value stays selected.
					if (((String) defaultChoice.getItemAt(i)).equals(defaultString))
					{
						defaultChoice.setSelectedIndex(i);
						break;
					}
				}
			}
		}

		subPanel2a.add(defaultChoice); // make sure this is the only one in there
		dialog.pack(); // repack and validate
		dialog.validate();
		setEnableState(true); // re-establish the enablestate of the components
		mapDBcheckbox.setEnabled(saveState); // except mapDBcheckbox
	}

	/**
	 * Verifies that each parameter in the query is initialized before
	 * returning.  If one parameter is not initialized, this method returns
	 * immediately.
	 * 
	 * @return whether all the parameters are initialized
	 */
	private boolean areAllInitialized()
	{
		// The check stops at the first parameter that is not set up.
		for (int i = 0; i < isParamInitialized.length; i++)
			if (!isParamInitialized[i])
				return false;
		return true;
	}

	/**
	 * Creates a default value.  The particular implementation depends on whether
	 * the default value has been set to a choice combo box or a text field
	 *
	 * @return Object for the default value of current QueryInParam
	 */
	private Object makeDefaultValue()
	{
		if (showingDefaultText)
			return makeDefaultValueFromText();
		else
			return makeDefaultValueFromChoice();
	}

	/**
	 * Returns the selected defaultValue from the choice
	 * 
	 * @return Object for the default value of current QueryInParam
	 */
	private Object makeDefaultValueFromChoice()
	{
		// distinctValue and defaultChoice are filled in the same order, so the selected index
		// picks the original typed object rather than its string form.
		return distinctValue.elementAt(defaultChoice.getSelectedIndex());
	}

	/**
	 * Returns object matching the value required by the data type.  If default
	 * value is unspecified blank, null is returned unless the mapped data type is 7.
	 *
	 * @return Object for the default value of current QueryInParam
	 * @throws NumberFormatException if string could not be correctly parsed.
	 * @throws IllegalArgumentException if the selected data type is not valid
	 */
	private Object makeDefaultValueFromText() throws IllegalArgumentException,
			NumberFormatException
	{
		String text = defaultText.getText();
		text = text.trim();
		// The combo index selects a java.sql.Types constant, which DataType.mapType converts into
		// the code that createObject expects.
		int dataType = DataType.mapType(choiceMapToType[typeChoice.getSelectedIndex()]);
		// A blank entry gives null for every type except the type that DataType.mapType maps to 7,
		// which still goes through createObject with the empty string.
		if (text.equals("") && dataType != DataType.STRING)
			return null;
		else
			return DataType.createObject(text, dataType);
	}

	/**
	 * Returns a QueryFileInfo including inSet, the QueryInParamSet parsed
	 * from the query.
	 * 
	 * @return QueryFileInfo specified by this UI
	 */
	public QueryFileInfo getQueryFileInfo()
	{
		if (!areAllInitialized())
			return null;

		QueryInParamSet inSet = new QueryInParamSet(queryInParam);

		// add it to the queryFileInfo as well
		queryFileInfo.setInSet(inSet);
		return queryFileInfo;
	}

	/**
	 * Returns a QueryInParamSet parsed from the query--calling program can
	 * then add this QueryInParamSet to the existing QueryFileInfo object.
	 * 
	 * @return QueryInParamSet specified by this UI.
	 */
	public QueryInParamSet getQueryInParamSet()
	{
		if (!areAllInitialized())
			return null;

		// create the new set
		return new QueryInParamSet(queryInParam);
	}

	/**
	 * Creates a QueryInParam object for the given parameter from the current
	 * state of the user interface.
	 * <p>
	 * If the default value cannot be parsed for the selected data type, an
	 * error message is shown and the parameter remains uninitialized.
	 * 
	 * @param paramIndex as indicated by combo box order--not index in the QueryInParamSet
	 * @see #areAllInitialized
	 * @return whether a QueryInParam object has been created.  If this method
	 * returns false, users must initialize it.
	 */
	private boolean makeQueryInParam(int paramIndex)
	{
		String paramName = (String) paramChoice.getItemAt(paramIndex);
		String promptName = promptText.getText();
		boolean mapToColumn = mapDBcheckbox.isSelected();
		String tableName, columnName;
		if (mapToColumn)
		{
			// Item 0 of columnChoice is always "Not Applicable", so combo index k maps to
			// availColumn element k - 1. For example, selecting the third item (index 2) reads
			// availColumn element 1.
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
		try
		{
			defaultValue = makeDefaultValue();
		}
		catch (Exception ex) // This happens when the default value is unparseable
		{
			LOGGER.log(Level.FINE, "Default value doesn't match data type", ex);
			new JMessageDialog(dialog, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Default value doesn't match data type"));
			isParamInitialized[paramIndex] = false;
			return false;			
		}		

		// inParamMap is indexed in paramChoice order, so each saved slot records the positions of
		// its parameter in the query.
		queryInParam[paramIndex] = new QueryInParam(inParamMap[paramIndex], paramName,
				promptName, mapToColumn, tableName, columnName, sqlType,
				defaultValue, null);
		isParamInitialized[paramIndex] = true;
		return true;
	}

	/**
	 * Repopulates the attribute panel with the parameter-specific details
	 * for queryInParam[paramChoice.getSelectedIndex()], or if it is not
	 * initialized, sets the panel to the default values.
	 */
	private void resetAttributePanel()
	{
		setFlowButtons(); // set the flow buttons to the right state

		int paramIndex = paramChoice.getSelectedIndex();

		// remove the column choice, and create a new column choice from
		// the db for this parameter
		resetColumnChoice(paramIndex);

		if (isParamInitialized[paramIndex])
		{
			QueryInParam currParam = queryInParam[paramIndex];
			promptText.setText(currParam.getPromptName());

			// check if the current parameter is mapped to the column
			boolean state = currParam.isMapToColumn();
			mapDBcheckbox.setSelected(state);
			if (state)
			{
				selectColumnChoice();

				// This counts only real columns, without the placeholder entry at index 0.
				int choiceSize = columnChoice.getItemCount() - 1;

				for (int i = 0; i < choiceSize; i++)
				{
					// Items are compared from combo index 1 onward, because index 0 is the "Not
					// Applicable" placeholder and is never a column name.
					if (currParam.getCompleteName().equals(columnChoice.getItemAt(i + 1)))
						columnChoice.setSelectedIndex(i + 1);
				}
			}
			else
			{
				columnChoice.setSelectedIndex(0);
			}
			columnChoice.setEnabled(state);

			// reset the SQLTypeChoice
			int choiceSize = choiceMapToType.length;
			for (int i = 0; i < choiceSize; i++)
			{
				if (choiceMapToType[i] == currParam.getSqlType())
					typeChoice.setSelectedIndex(i);
			}
			typeChoice.setEnabled(!state);

			// populate the defaultValue fields
			setDefaultValueUI();
			Object defaultValue = currParam.getDefaultValue(queryFileInfo);
			// When the choice box is shown instead of the text field, this text is set on the
			// hidden field and the visible default comes from resetDefaultChoice.
			defaultText.setText(defaultValue == null ? "" : defaultValue.toString());
		}
		else
		{
			// the default panel should have the promptText equal to the paramChoice
			promptText.setText((String) paramChoice.getItemAt(paramIndex));

			// default panel does not have mapped values
			mapDBcheckbox.setSelected(false);
			// resetColumnChoice already ran above. This second call rebuilds the list after the
			// checkbox is cleared, so the column combo box starts disabled on "Not Applicable".
			resetColumnChoice(paramIndex);

			// An unset parameter takes the type of its first candidate column. For callable
			// statements, that type is then overridden by the metadata below.
			if (availColumn.size() > 0)
			{
				int target = getAvailColumn(0).getSqlType();
				for (int i = 0; i < choiceMapToType.length; i++)
				{
					if (target == choiceMapToType[i])
						typeChoice.setSelectedIndex(i);
				}
			}

			// Callable statements gets their datatype from the metadata
			setParamTypeForProcedure();

			// default panel does not have default value
			setDefaultValueUI();
			defaultText.setText("");
			// Visiting a parameter counts as initializing it with these defaults, so a user can
			// accept the defaults by browsing through each parameter.
			isParamInitialized[paramIndex] = true;
		}
	}

	/**
	 * Replaces the columnChoice with an AvailColumn list for paramIndex.
	 * @param paramIndex as indicated by combo box order--not index in the QueryInParamSet
	 */
	private void resetColumnChoice(int paramIndex)
	{
		// set the enablestate of all components to false, and re-enable
		// mapDBcheckbox depending on what is the previous state of
		// mapDBcheckbox so that when subpanel1b is changed, user will not
		// accidentally change mapDBcheckbox
		boolean saveState = mapDBcheckbox.isEnabled();
		setEnableState(false);

		// go to panel 1 b, and change the object
		subPanel1b.remove(columnChoice);
		// The listener is removed before replacement, so the combo box being discarded cannot
		// trigger setTypeChoice or resetDefaultChoice.
		columnChoice.removeItemListener(this);
		columnChoice = new JComboBox(); // replace the old object
		try
		{
			availColumn = AvailColumn.makeArray(queryFileInfo, (String) paramChoice.getItemAt(paramIndex));
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.FINE, "Failed to create list of available columns", ex);
			new JMessageDialog(dialog, LanguageEncoder.getText("Error"), ex.toString());
			// After a failure, availColumn keeps the previous parameter's list, and the lines
			// below still run with it.
			cancel();
		}
		// The checkbox is only enabled when the parameter has at least one candidate column. The
		// saved state is restored at the end of this method.
		mapDBcheckbox.setEnabled(availColumn.size() > 0);
		typeChoice.setEnabled(!mapDBcheckbox.isSelected());
		setupColumnChoice();
		columnChoice.setSelectedIndex(0);
		columnChoice.setEnabled(false);
		columnChoice.addItemListener(this);
		subPanel1b.add(columnChoice);
		dialog.pack(); // repack and validate
		dialog.validate();
		setEnableState(true); // re-establish the enablestate of the components
		mapDBcheckbox.setEnabled(saveState); // except mapDBcheckbox

	} // end resetColumnChoice

	/**
	 * If the query is a callable statement, this method will set the selected object
	 * in the typeChoice object corresponding to the data type in the metadata.
	 * It looks for references by index of the paramChoice--not by the order of
	 * elements in queryInParam. 
	 */
	private void setParamTypeForProcedure()
	{
		if (!isCallableStmt)
			return;

		int index = paramChoice.getSelectedIndex();
		// The metadata can list fewer types than there are parameters. In that case the current
		// type selection is left unchanged.
		if (inParamType.size() <= index) // parameter types not retrievable
			return;

		int dataType = inParamType.elementAt(index).intValue();
		for (int i = 0; i < choiceMapToType.length; i++)
		{
			// The first match wins. Types not in choiceMapToType leave the current selection as it
			// is.
			if (dataType == choiceMapToType[i])
			{
				typeChoice.setSelectedIndex(i);
				return;
			}
		}
	}

	/**
	 * Moves on to step 33.  If the parameter set differs from the saved copy,
	 * the query file is saved first.
	 * @param queryFileInfo QueryFileInfo to specify query parameters and,
	 * data source connectivity options
	 */
	private void gotoNextStep(QueryFileInfo queryFileInfo)
	{
		// If the parameter set is unchanged from the saved copy, the save dialog is skipped. With
		// no saved copy (a new query file), the dialog is always shown.
		if (setSave != null && setSave.exactEquals(queryFileInfo.getInSet()))
		{
			wizard.getStep33();
			return;
		}
		
		SaveQueryFileDialog saveDialog = new SaveQueryFileDialog(wizard, queryFileInfo);
		saveDialog.setVisible(true);
		
		String tempFilename = saveDialog.getQueryFilename();
		// An empty filename from the dialog leaves the wizard's current query filename unchanged.
		if (!tempFilename.equals(""))
			wizard.queryFilename = tempFilename;
		if (!saveDialog.hasError())
		{
			// The clone becomes the new baseline, so returning here without changes will not
			// prompt for a save again.
			setSave = (QueryInParamSet) queryFileInfo.getInSet().clone();
			wizard.getStep33();
		}
		else // if there was a save error, you should not proceed!
			cancel(); // close off the chart wizard		
	}

	/**
	 * Fills the combo box with "Not Applicable" followed by every available
	 * column, then selects the default item.
	 */
	private void setupColumnChoice()
	{
		int size = availColumn.size();
		columnChoice.addItem(LanguageEncoder.getText("Not Applicable"));
		for (int i = 0; i < size; i++)
			columnChoice.addItem(getAvailColumn(i).getCompleteName());

		// set up the columnChoice according to current state
		selectColumnChoice();
	}

	/**
	 * Selects the default item for columnChoice depending on the stateChange
	 * of mapDBcheckbox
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

		// try to find the default
		boolean findColumn = false;
		int size = availColumn.size();
		for (int i = 0; i < size; i++)
		{
			if (getAvailColumn(i).isDefaultColumn())
			{
				// The plus one accounts for the "Not Applicable" entry at combo index 0.
				columnChoice.setSelectedIndex(i + 1);
				// typeChoice is still null during the first setupColumnChoice call in
				// makeMainPanel, because the type combo box is created later in that method.
				if (typeChoice != null)
					setTypeChoice();
				findColumn = true;
				break;
			}
		}

		if (!findColumn) // no described default--anything is taken instead
		{
			// A count of one means only the placeholder is present and there is no column to
			// select.
			if (columnChoice.getItemCount() == 1)
			{
				columnChoice.setSelectedIndex(0);
			}
			else
			{
				columnChoice.setSelectedIndex(1);
				if (typeChoice != null)
					setTypeChoice();
			}
		}
	}

	/**
	 * Closes the chart wizard, or the dialog when there is no wizard.
	 * This is one of the ways to leave the wizard.
	 */
	private void cancel()
	{
		// In the stand-alone dialog form, wizard is null and only the dialog is closed.
		if (wizard != null)
		{
			wizard.cancel();
		}
		else
		{
			dialog.setVisible(false);
			dialog.dispose();
		}
	}

	/**
	 * Enables or disables mapDBcheckbox and the panel navigation buttons.
	 * @param state enable or disable state of these components
	 */
	private void setEnableState(boolean state)
	{
		// The navigation buttons exist only when a ChartWizard is used, so they are null in the
		// stand-alone dialog form.
		mapDBcheckbox.setEnabled(state);
		if (prevPanelButton != null)
			prevPanelButton.setEnabled(state);
		if (cancelButton != null)
			cancelButton.setEnabled(state);
		if (nextPanelButton != null)
			nextPanelButton.setEnabled(state);
	}
}
