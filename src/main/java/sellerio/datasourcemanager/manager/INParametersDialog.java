/*
 * Modal Swing dialog in which the user defines each parameter of a query: its prompt name, data
 * type and default value, plus an optional source of choices (a database column, a database
 * function, a custom list or an SQL result set). Construction strips comments from the query,
 * builds one shared attribute panel, and loads any saved parameter set into queryInParam. Moving
 * to another parameter, through the combo box or the Previous/Next buttons, first validates and
 * stores the current one with makeQueryInParam, then resetAttributePanel reloads the controls for
 * the new one. Most control changes end in setDefaultValueUI, which rebuilds the default-value row
 * as either a text field or a combo box of fetched values. OK closes the dialog only once every
 * parameter is initialized, optionally after the prompt-sequence dialog has run, and it sets the
 * modified flag.
 */
package sellerio.datasourcemanager.manager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.sql.Types;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import net.sf.jsqlparser.JSQLParserException;

import sellerio.common.formula.DateFormulaParser;
import sellerio.common.formula.Formula;
import sellerio.common.paramquery.AvailColumn;
import sellerio.common.paramquery.BuildDateFormatDialog;
import sellerio.common.paramquery.DateVariableDialog;
import sellerio.common.paramquery.MapToFunction;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryMultiValueInParam;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.paramquery.allparser.AllParser;
import sellerio.common.util.ReplaceColumnInfo;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbDateFormat;
import sellerio.querybuilder.designer.QueryMain;
import sellerio.querybuilder.query.DatabaseInfo;

/**
 * The dialog is the listener for all of its own controls, and both handlers dispatch by comparing
 * the event source with fields. Any control that is replaced at runtime (columnChoice,
 * functionChoice, defaultChoice, functionParams) must therefore be registered again, or its events
 * will match no branch.
 */
public class INParametersDialog extends JDialog
    implements ActionListener, ItemListener {

    /**
     * Holds the query and the connection settings; getQueryFileInfo writes the finished parameter
     * set back into this same object.
     */
    QueryFileInfo queryFileInfo;

    protected JPanel mainPanel;
    /**
     * subPanel1b, subPanel2a, subPanel5b, subPanel6a and warningPanel are kept as fields because
     * their children are removed and re-added whenever a parameter or mapping changes.
     */
    JPanel subPanel1b;
    JPanel subPanel2a;
    JPanel subPanel5b;
    JPanel subPanel6a;
    JPanel warningPanel;

    JCheckBox mapDBcheckbox;
    JCheckBox mapFunctionCheckBox;
    JCheckBox useCustomSelection;
    JCheckBox dateFormatCheckbox;
    JCheckBox sequenceCheckbox;
    JCheckBox mapToSqlSelect;
    JCheckBox allOptionCheckBox;

    /**
     * The position of each name in paramChoice is the index used for queryInParam,
     * isParamInitialized, isMultiValue and inParamMap, so all of them follow the order of the
     * query's parameters.
     */
    JComboBox paramChoice;
    JComboBox columnChoice;
    JComboBox typeChoice;
    JComboBox defaultChoice;
    /**
     * One editable combo box per function argument, rebuilt by setParamPanel. It stays null until
     * a function panel has been built, and is an empty array when the function takes no arguments.
     */
    JComboBox[] functionParams;
    FunctionComboBox functionChoice;

    JButton prevParamButton;
    JButton nextParamButton;
    JButton prevPanelButton;
    JButton cancelButton;
    JButton nextPanelButton;
    JButton setupSelection;
    JButton sequenceButton;
    JButton dateVariableButton;
    JButton enterSQLStmt;
    JButton enterDefaultSQL;
    JButton buildDateFormatButton;
    JButton updateDateFormatButton;
    JButton allUpdateButton;

    JRadioButton regularDefaultRadio;
    JRadioButton sqlDefaultRadio;

    JLabel regDefLabel;
    JLabel sqlDefLabel;
    JLabel allLabel;
    
    JTextField promptText;
    JTextField defaultText;
    JTextField dateFormatText;
    JTextField allOptionLabelText;

    /**
     * availColumn is reloaded for each parameter, and its element positions match the columnChoice
     * items because setupColumnChoice adds them in the same order. availFunctions is a vector of
     * vectors of function signature strings, filled from databaseInfo.
     */
    Vector availColumn = null;
    Vector availFunctions = null;
    /**
     * distinctValue holds the values last loaded into defaultChoice. distinctTable maps each SQL
     * select text to a table that takes a displayed value to the value from the second result
     * column.
     */
    Vector distinctValue;
    Hashtable distinctTable; //sql, table
    DatabaseInfo databaseInfo;

    /**
     * When true, the default row shows the free-text field; when false, it shows defaultChoice.
     * makeDefaultValue picks its source according to this flag.
     */
    boolean showingDefaultText;
    boolean isCallableStmt;
	/**
	 * An entry turns true once makeQueryInParam succeeds for that parameter, and OK requires every
	 * entry to be true.
	 */
	boolean [] isParamInitialized;
    boolean[] isMultiValue;

    int nParam;
    /**
     * Index of the parameter whose settings the panel is currently showing; the paramChoice
     * handler validates that parameter before the selection is allowed to move.
     */
    int prevParamIndex=0;

    /**
     * typeChoice item i shows the name of choiceMapToType[i], so a combo index and an array index
     * can be used interchangeably. For example, index 4 is Types.INTEGER and index 11 is
     * Types.CHAR, which setTypeChoice uses as its fallback.
     */
    public static final int [] choiceMapToType = { Types.BIT, Types.BOOLEAN,
						   Types.TINYINT, Types.SMALLINT,
						   Types.INTEGER, Types.BIGINT,
                                                   Types.FLOAT, Types.REAL,
                                                   Types.DOUBLE, Types.NUMERIC,
                                                   Types.DECIMAL, Types.CHAR,
                                                   Types.VARCHAR, Types.LONGVARCHAR,
                                                   Types.DATE, Types.TIME,
                                                   Types.TIMESTAMP };

    /**
     * Turned true only by a successful OK; Cancel and closing the window leave it false.
     */
    private boolean modified = false;
    /**
     * Turned true once the user unchecks the function mapping. From then on
     * selectFunctionColumnChoice stops restoring the saved function and reads the function from
     * the query text instead.
     */
    private boolean recheckMapToFunction = false;
    /**
     * Set through setDefaultValueRequired; when true, an empty default text is rejected with a
     * "Missing default value." error.
     */
    private boolean defaultValueRequired = false;
    protected boolean isDataview = false;
    /**
     * Cleared by updateAllowMapping when the default column is listed in the replace-column
     * information. While it is false, the column, function, SQL and custom-choice mappings are
     * disabled.
     */
    private boolean allowMapping = true;

    /**
     * Comment-free query text, used for all parameter parsing. The QueryInParamSet, by contrast,
     * is built from queryFileInfo.getQuery().
     */
    String query;
    QueryInParam [] queryInParam;
    QueryInParam [][] paramInSequence;
    /**
     * One row per parameter, produced by QueryInParamSet.makeParamMap; each row is passed
     * unchanged into that parameter's QueryInParam.
     */
    int [][] inParamMap;
    /**
     * SQL types for the parameters of a callable statement, read by setParamTypeForProcedure in
     * parameter order.
     */
    Vector inParamType;
    private Vector customSelection = null;
    /**
     * The SQL type returned by the custom selection dialog. It is reset to VARCHAR whenever a
     * parameter has no custom choices.
     */
    private int customSelectionDataType = Types.VARCHAR;
	
    /**
     * sqlSelect supplies the choice list for "Map to SQL ResultSet"; defaultSql is a query whose
     * first value becomes the default when the SQL default radio is selected.
     */
    private String sqlSelect = null;
    private String defaultSql = null;
    protected boolean showPromptSequence = true;
    /**
     * The window that is repacked after every layout change: this dialog itself, or the parent
     * when the dialog is used as a container.
     */
    private Window container = this;
    /**
     * Set in init when a parameter has no saved definition while a prompt sequence exists, so that
     * OK forces the sequence to be configured again before closing.
     */
    private boolean promptSequenceBeforeClose = false;
    /**
     * If the first typeChoice item equals this text, makeQueryInParam shifts the selected index
     * down by one before reading choiceMapToType.
     */
    private String typeMessage = "Select Type";
    /**
     * Table-name display format, passed unchanged to EnterSQLSelectDialog.
     */
    private int tableNameFormat = 0;

    private static final Logger LOGGER = Logger.getLogger(INParametersDialog.class.getName());

    /**
     * Only creates the modal dialog. init is not called, so no controls, query data or parameter
     * arrays exist after this constructor.
     */
    public INParametersDialog(JDialog parent, 
			      boolean modal) {
	super(parent, modal);
 
    }

    /**
     * Same as the four-argument form, with the dialog itself as the container that gets repacked.
     */
    public INParametersDialog(JDialog parent, 
			      QueryFileInfo queryFileInfo,
			      int format)
	throws Exception {
	this(parent, 
	     queryFileInfo,
	     false,
	     format);
    }

    /**
     * Prompt sequencing is offered by default; init still hides it when the query has fewer than
     * two parameter rows.
     */
    public INParametersDialog(JDialog parent,
			      QueryFileInfo queryFileInfo,
			      boolean useAsContainer,
			      int format)
    throws Exception {
        this(parent, queryFileInfo, useAsContainer, true, format);
    }

    public INParametersDialog(JDialog parent,
			      QueryFileInfo queryFileInfo,
			      boolean useAsContainer, 
                              boolean showPromptSequence,
			      int format)
	throws Exception {
	
	super(parent, true);

        this.showPromptSequence = showPromptSequence;
	// When used as a container, pack and validate calls go to the parent window, so the parent
	// resizes along with the panel.
	if(useAsContainer)
	    container = parent;
	
	this.queryFileInfo = queryFileInfo;
        
        // Uses a JNDI lookup when a name is given, and otherwise driver, URL and credentials. Both
        // branches create an object, so databaseInfo is always non-null after this constructor.
        if (queryFileInfo.getJNDIName() != null) { 
            databaseInfo = new DatabaseInfo(queryFileInfo.getJNDIName(), 
                                            queryFileInfo.getEnvProperties());
        }
        else {
            databaseInfo = new DatabaseInfo(queryFileInfo.getDriverName(),
                                            queryFileInfo.getURLString(),
                                            queryFileInfo.getUserID(),
                                            queryFileInfo.getPassword());
        }
	// tableNameFormat and databaseInfo must be set before init, because makeMainPanel reads
	// databaseInfo to load the function list. setPosition has to follow init, since it sizes the
	// finished layout.
	tableNameFormat = format;
	init();
	setPosition();

    }

    public INParametersDialog(JFrame parent,
                              QueryFileInfo queryFileInfo, int format)
            throws Exception {
        this(parent, queryFileInfo, true, format);
    }

    /**
     * This JFrame variant never uses the parent as the container, so layout changes only repack
     * the dialog itself.
     */
    public INParametersDialog(JFrame parent,
            QueryFileInfo queryFileInfo, boolean showPromptSequence,
            int format)
    throws Exception {
        super(parent, true);

        this.showPromptSequence = showPromptSequence;
        this.queryFileInfo = queryFileInfo;

        if (queryFileInfo.getJNDIName() != null) {
            databaseInfo = new DatabaseInfo(queryFileInfo.getJNDIName(),
                                            queryFileInfo.getEnvProperties());
        }
        else {
            databaseInfo = new DatabaseInfo(queryFileInfo.getDriverName(),
                                            queryFileInfo.getURLString(),
                                            queryFileInfo.getUserID(),
                                            queryFileInfo.getPassword());
        }

        tableNameFormat = format;
        init();
        setPosition();
    }

    protected void init() throws Exception
    {
	// Every later parse works on this comment-free text, so parameters that appear only inside
	// comments are not prompted for.
	query = QueryParser.removeComments(queryFileInfo.getQuery());
	inParamMap = QueryInParamSet.makeParamMap(query);
	isCallableStmt = QueryParser.isCallableStmt(query);
	inParamType = QueryParser.getParamTypes(queryFileInfo);
        
        // The sequence option is kept only when inParamMap has more than one row; with a single
        // parameter the sequence controls are never added.
        if (showPromptSequence)
            showPromptSequence = inParamMap.length > 1;
            
        // The saved sequence must be loaded before makeMainPanel, which checks paramInSequence to
        // preset the sequence checkbox and its Config button.
        if (showPromptSequence && queryFileInfo.getInSet() != null) {
            paramInSequence = queryFileInfo.getInSet().getParameterInPromptSequence();
        }
        
	setBackground(Color.lightGray);
	setTitle(LanguageEncoder.getText("Initialize Parameters"));
       
	JPanel bpanel = (JPanel)getContentPane();
	bpanel.setLayout(new BorderLayout());

	// makeMainPanel sets nParam and allocates isParamInitialized, so the loop below depends on
	// running after it.
	makeMainPanel();

        if (queryFileInfo.getInSet() != null)
        {
            // Replaces the empty array from makeMainPanel with the saved definitions. The loop
            // below indexes this array up to nParam.
            queryInParam = queryFileInfo.getInSet().getParameter();
            boolean displayDefaults = false;
            for(int i = 0; i < nParam; i++)
            {
                if(queryInParam[i] != null)
                {
                    // A saved definition counts as already initialized, so OK can succeed without
                    // the user visiting that parameter.
                    isParamInitialized[i] = true;

                    //update default in setDefaultValueUI call
                    if (i == 0)
                        displayDefaults = true;
                }
                else
                {

                    // A parameter without a saved definition, while a saved prompt sequence
                    // exists, means the sequence may be missing that parameter, so OK will ask for
                    // the sequence again.
                    if (showPromptSequence &&
                        queryFileInfo.getInSet() != null &&
                        (queryFileInfo.getInSet().getParameterInPromptSequence() != null))
                    {
                        promptSequenceBeforeClose = true;

                    }
                }

            }

            if (displayDefaults)
                resetAttributePanel();
        }
        
	JPanel okPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	// The OK button is held in nextPanelButton, and actionPerformed handles it under that name.
	okPanel.add(nextPanelButton = new JButton(LanguageEncoder.getText("OK")));
	okPanel.add(cancelButton = new JButton(LanguageEncoder.getText("Cancel")));
	
	cancelButton.addActionListener(this);
	nextPanelButton.addActionListener(this);

	JScrollPane mainPanelScrollPane = new JScrollPane(mainPanel);
	mainPanelScrollPane.setBorder(new TitledBorder(LanguageEncoder.getText("IN Parameters")));
	
	bpanel.add(mainPanelScrollPane, BorderLayout.CENTER);
	bpanel.add(okPanel, BorderLayout.SOUTH);
	
    }

    protected void setPosition() {
	
        // Packs first so the preferred size reflects the built layout. The width then gains 20
        // pixels and the height is capped 75 pixels short of the screen; for example, a preferred
        // 700 x 900 on a 1280 x 800 screen becomes 720 x 725.
        pack();
        Dimension screenSize = getToolkit().getScreenSize();

        Dimension dim = getPreferredSize();

        dim.width = Math.min(dim.width + 20, screenSize.width);
        dim.height = Math.min(dim.height, screenSize.height - 75);

        setSize(dim);

        // After sizing, widens functionChoice's stored dimensions whenever the laid-out combo is
        // wider than they are.
        if (availFunctions != null && functionChoice.getWidth() > functionChoice.getDimensions().getWidth())
            functionChoice.setDimensions(functionChoice.getWidth(), functionChoice.getHeight());

	setLocationRelativeTo(getParent());
    }
    
    /**
     * Shrinks the height so the bottom edge stays 75 pixels above the screen's bottom, without
     * moving the window. For example, with y = 100, height 700 and screen height 768: 100 + 700 >
     * 693, so the height becomes 693 - 100 = 593.
     */
    private void adjustPosition() {
        Dimension screenSize = getToolkit().getScreenSize();
        
        Dimension dim = getSize();
        
        
        if (getY()+dim.height > screenSize.height-75) {
            dim.height = (screenSize.height-75)-getY();
        }
        
        dim.width = Math.min(dim.width, screenSize.width);
        
        setSize(dim);
    }
    
    /**
     * Builds every control once, top to bottom. nParam and the per-parameter arrays are created
     * before the attribute controls, and typeChoice is created after the column setup, which is
     * why selectColumnChoice checks typeChoice for null.
     */
    private void makeMainPanel() throws Exception
    {
	mainPanel = new JPanel();
	mainPanel.setLayout(new BorderLayout());

	JPanel topPanel = new JPanel(new BorderLayout());

	JScrollPane scroll = new JScrollPane();
       
        JTextArea sqlText;
	// breakQuery adds line breaks before the main clauses; the text area is read-only and exists
	// only for display.
	scroll.getViewport().add(sqlText = new JTextArea(breakQuery(query), 4, 50));
	sqlText.setEditable(false);
        Dimension d = scroll.getPreferredSize();
       
        
        // Caps the query preview at 150 pixels high, so long queries scroll instead of stretching
        // the dialog.
        if (d.getHeight() > 150) {
            scroll.setPreferredSize(new Dimension((int)d.getWidth(),
                                                  150));
        }

	topPanel.add("North", scroll);

        JPanel sequencePanel = new JPanel();
        sequencePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        sequencePanel.add(sequenceCheckbox = new JCheckBox(LanguageEncoder.getText("Prompt parameter in sequence")));
        sequencePanel.add(sequenceButton = new JButton(LanguageEncoder.getText("Config")));

        // The checkbox starts checked only when a saved sequence was loaded in init, and the
        // Config button is enabled only together with it.
        if (paramInSequence != null) {
            sequenceCheckbox.setSelected(true);
            sequenceButton.setEnabled(true);
        }
        else {
            sequenceCheckbox.setSelected(false);
            sequenceButton.setEnabled(false);
        }

        sequenceCheckbox.addItemListener(this);
        sequenceButton.addActionListener(this);
        // With sequencing shown, the preview stays at North and the sequence row takes Center;
        // otherwise the preview takes Center and the sequence controls are never added.
        if (showPromptSequence) {
            topPanel.add("North", scroll);
            topPanel.add("Center", sequencePanel);
        }
        else
            topPanel.add("Center", scroll);

	JPanel paramPanel = new JPanel();
       
        paramChoice = new JComboBox();
	String[] paramName = QueryParser.getAllParameters(query);
        String[] multiValueParamName = QueryParser.getMultiValueParameters(query);
        
	nParam = paramName.length;

	for (int i = 0; i < nParam; i++)
	    paramChoice.addItem(paramName[i]);

	isParamInitialized = new boolean[nParam];
        isMultiValue = new boolean[nParam];
        
        // Marks a parameter as multi-value when its name matches any name in the multi-value list.
        // Setting j to the list length ends the inner loop after the first match.
        for(int i = 0; i < nParam; i++){
            
            isMultiValue[i] = false;
            if (multiValueParamName != null)
                for (int j = 0; j < multiValueParamName.length; j++)
                    if (paramName[i].equals(multiValueParamName[j])) {
                        isMultiValue[i] = true;
                        j = multiValueParamName.length;
                    }
            isParamInitialized[i] = false;
        }
        
	// A fresh array of nulls, one per parameter; init may later replace it with the saved
	// definitions.
	queryInParam = new QueryInParam[nParam];

	paramPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
	paramPanel.add(new JLabel(LanguageEncoder.getText("Parameter")));
	paramPanel.add(paramChoice);
	paramChoice.addItemListener(this);
	
	topPanel.add("South", paramPanel);

	JPanel attributePanel = new JPanel();
	attributePanel.setBorder(new TitledBorder(LanguageEncoder.getText("Attributes")));
	GridBagLayout gbl = new GridBagLayout();
	GridBagConstraints gbc = new GridBagConstraints();
	attributePanel.setLayout(gbl);

        warningPanel = new JPanel(new BorderLayout());

	JPanel subPanel1 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

	JPanel subPanel1a = new JPanel();
	subPanel1a.add(mapDBcheckbox = new JCheckBox(LanguageEncoder.getText("Map to database column")));
	mapDBcheckbox.addItemListener(this);	
	
	columnChoice = new JComboBox();
	subPanel1b = new JPanel();
	subPanel1b.add(columnChoice);
	// Loads the columns for the first parameter. Any failure leaves an empty list, which disables
	// column mapping below.
	try {
                availColumn = createAvailColumnList((String)paramChoice.getItemAt(0));
                updateAllowMapping();
            }
	    catch (Exception ex) {
		availColumn = new Vector();
	    }
	
        // Column mapping is offered only when it is allowed and at least one column exists.
        mapDBcheckbox.setEnabled(allowMapping && availColumn.size() > 0);
        
	setupColumnChoice();
	columnChoice.addItemListener(this);
	columnChoice.setEnabled(mapDBcheckbox.isSelected());
	
	subPanel1.add(subPanel1a);
	subPanel1.add(subPanel1b);

	gbc.insets = new Insets(5, 5, 5, 5);
	gbc.anchor = GridBagConstraints.WEST;
	gbc.weightx = 1.0;
	gbc.gridx = 0;
	
	gbl.setConstraints(subPanel1, gbc);
	attributePanel.add(subPanel1);

	JPanel subPanel5 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
                                                                                
	JPanel subPanel5a = new JPanel();
	subPanel5a.add(mapFunctionCheckBox = new JCheckBox(LanguageEncoder.getText("Map to database function")));
	mapFunctionCheckBox.addItemListener(this);
                                                                                
        // availFunctions is still null at this point; createAvailFunctionList later passes the
        // loaded list to the combo through setAvailFunctions.
        functionChoice = new FunctionComboBox(this, container, availFunctions);
	subPanel5b = new JPanel();
	subPanel5b.add(functionChoice);
	
        // Function mapping needs a database connection description, but the list itself is loaded
        // only inside the block below.
        mapFunctionCheckBox.setEnabled(allowMapping && databaseInfo != null);

	if (databaseInfo != null) {
	    createAvailFunctionList();
		    
	    setupFunctionChoice();
	}

	functionChoice.addItemListener(this);
        functionChoice.addActionListener(this);
	functionChoice.setEnabled(mapFunctionCheckBox.isSelected());
        
	subPanel5.add(subPanel5a);
	subPanel5.add(subPanel5b);
                                                                                
	gbc.insets = new Insets(5, 5, 0, 5);
	gbc.anchor = GridBagConstraints.WEST;
	gbc.weightx = 1.0;
	gbc.gridx = 0;
                                                                                
	gbl.setConstraints(subPanel5, gbc);
	attributePanel.add(subPanel5);

        JPanel subPanel6 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
                                                                                
	subPanel6a = new JPanel();
	// The function-argument panel starts empty; setParamPanel fills it once a function is chosen.
	setupPanel6a();
	subPanel6.add(subPanel6a);

	gbc.insets = new Insets(5, 5, 0, 5);
	gbc.gridx = 0;
                                                                                
	gbl.setConstraints(subPanel6, gbc);
	attributePanel.add(subPanel6);
	
	JPanel subPanel7 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
	
	JPanel subPanel7a = new JPanel();
	subPanel7a.add(mapToSqlSelect = new JCheckBox(LanguageEncoder.getText("Map to SQL ResultSet")));
        mapToSqlSelect.setEnabled(allowMapping);
	mapToSqlSelect.addItemListener(this);
	
	enterSQLStmt = new JButton(LanguageEncoder.getText("Enter SQL Statement"));

	JPanel subPanel7b = new JPanel();
	subPanel7b.add(enterSQLStmt);
	// The SQL statement button stays disabled until "Map to SQL ResultSet" is checked.
	enterSQLStmt.setEnabled(false);
	enterSQLStmt.addActionListener(this);
	
	subPanel7.add(subPanel7a);
	subPanel7.add(subPanel7b);
	
	gbc.insets = new Insets(0, 5, 5, 5);
	gbl.setConstraints(subPanel7, gbc);
	attributePanel.add(subPanel7);
	
	JPanel subPanel3 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
	
	JPanel subPanel3a = new JPanel();
	subPanel3a.add(useCustomSelection = new JCheckBox(LanguageEncoder.getText("Use custom selection choices")));
        useCustomSelection.setEnabled(allowMapping);
	useCustomSelection.addItemListener(this);
	
	setupSelection = new JButton(LanguageEncoder.getText("Setup Choices"));

	JPanel subPanel3b = new JPanel();
	subPanel3b.add(setupSelection);
	setupSelection.setEnabled(false);
	setupSelection.addActionListener(this);
	
	subPanel3.add(subPanel3a);
	subPanel3.add(subPanel3b);
	
	gbc.insets = new Insets(0, 5, 5, 5);
	gbl.setConstraints(subPanel3, gbc);
	attributePanel.add(subPanel3);

        gbc.insets = new Insets(5, 5, 0, 5);
        
	gbl.setConstraints(warningPanel, gbc);
        attributePanel.add(warningPanel);

	JPanel subPanelDatatype = new JPanel(new FlowLayout());
	subPanelDatatype.add(new JLabel(LanguageEncoder.getText("Data Type")));
	subPanelDatatype.add(typeChoice = new JComboBox());
	// mapDBcheckbox was just created unchecked, so addAllTypes only adds the type names here and
	// makes no column-based selection.
	addAllTypes(typeChoice);
	typeChoice.addItemListener(this); 
	
	gbc.insets = new Insets(0, 5, 5, 5);
	gbl.setConstraints(subPanelDatatype, gbc);
	attributePanel.add(subPanelDatatype);

	JPanel subPanel2 = new JPanel(new BorderLayout());
	subPanel2.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(),
							     "Default Value:"));
	subPanel2a = new JPanel(new FlowLayout());
	
	// The regular radio starts selected, with the free-text field, and the SQL radio's Enter SQL
	// button starts disabled; the two radios form one ButtonGroup.
	subPanel2a.add(regularDefaultRadio = new JRadioButton());
	regularDefaultRadio.setSelected(true);
	regularDefaultRadio.addActionListener(this);
	subPanel2a.add(regDefLabel = new JLabel(LanguageEncoder.getText("Define Value")));
	subPanel2a.add(defaultText = new JTextField(10));
	subPanel2a.add(dateVariableButton = new JButton(LanguageEncoder.getText("Date Variable")));
	dateVariableButton.addActionListener(this);
	subPanel2a.add(sqlDefaultRadio = new JRadioButton());
	sqlDefaultRadio.addActionListener(this);
	subPanel2a.add(sqlDefLabel = new JLabel(LanguageEncoder.getText("Map to SQL")));
	subPanel2a.add(enterDefaultSQL = new JButton(LanguageEncoder.getText("Enter SQL")));
	enterDefaultSQL.addActionListener(this);
	enterDefaultSQL.setEnabled(false);

	showingDefaultText = true;

	// Placeholder only: resetDefaultChoice replaces this combo with a new instance each time a
	// mapped value list is built.
	defaultChoice = new JComboBox();
	
	ButtonGroup group = new ButtonGroup();
	group.add(regularDefaultRadio);
	group.add(sqlDefaultRadio);

	subPanel2.add(BorderLayout.CENTER, subPanel2a);

	gbc.insets = new Insets(5, 5, 0, 5);
	gbl.setConstraints(subPanel2, gbc);
	attributePanel.add(subPanel2);

    // check box and text fields for "All" Parameter Options
    JPanel subPanel8 = new JPanel(new BorderLayout());

    // The select-all option adds a label entry at the top of the default list, and that entry
    // stands for every value.
    allOptionCheckBox = new JCheckBox(LanguageEncoder.getText("Allow Select All Option"));
    allOptionCheckBox.addActionListener(this);

    allLabel = new JLabel(LanguageEncoder.getText("Select All Label:") + " ");
    allOptionLabelText = new JTextField(20);
    allOptionLabelText.setEnabled(false);
    allUpdateButton = new JButton(LanguageEncoder.getText("Update"));
    allUpdateButton.addActionListener(this);
    subPanel8.add(allOptionCheckBox, BorderLayout.WEST);

    JPanel tmpPanel = new JPanel();
    tmpPanel.add(allLabel);
    tmpPanel.add(allOptionLabelText);
    tmpPanel.add(allUpdateButton);
    subPanel8.add(tmpPanel, BorderLayout.EAST);

    subPanel8.add(new JLabel(LanguageEncoder.getText("When Select All Label is selected from the parameter list, all values will be selected.")), BorderLayout.SOUTH);

    gbc.insets = new Insets(5, 5, 5, 5);
	gbl.setConstraints(subPanel8, gbc);
	attributePanel.add(subPanel8);

    // Needs paramChoice and isMultiValue to be set already, since it reads the selected parameter
    // to decide whether the option may be enabled.
    updateAllowAllOptions(null);
	
	//
	// Date Format display
	//
	JPanel subPanel4 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

        JPanel subPanel4a = new JPanel();
        subPanel4a.add(dateFormatCheckbox = new JCheckBox(LanguageEncoder.getText("Custom date format")));
        dateFormatCheckbox.addItemListener(this);
        // The custom date format starts disabled; the typeChoice and column handlers enable it
        // only for DATE, TIME and TIMESTAMP.
        dateFormatCheckbox.setEnabled(false);

	dateFormatText = new JTextField(10);
	dateFormatText.setEnabled(false);
        JPanel subPanel4b = new JPanel();
	subPanel4b.add(dateFormatText);
        buildDateFormatButton = new JButton("Build");
        buildDateFormatButton.addActionListener(this);
	subPanel4b.add(buildDateFormatButton);

        updateDateFormatButton = new JButton("Update Defaults");
        updateDateFormatButton.addActionListener(this);
	subPanel4b.add(updateDateFormatButton);
        buildDateFormatButton.setEnabled(false);
        updateDateFormatButton.setEnabled(false);

        subPanel4.add(subPanel4a);
	subPanel4.add(subPanel4b);

	gbc.insets = new Insets(0, 5, 5, 5);
	gbl.setConstraints(subPanel4, gbc);
	attributePanel.add(subPanel4);

	
	JPanel UIpanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	UIpanel.setBorder(new TitledBorder(LanguageEncoder.getText("User Interface")));
	UIpanel.add(new JLabel(LanguageEncoder.getText("Prompt Name:")));
	// The prompt name defaults to the first parameter's name.
	UIpanel.add(promptText = new JTextField(((String)paramChoice.getItemAt(0)), 20));
	
	JPanel bodyPanel = new JPanel(new BorderLayout());
	bodyPanel.add("North", attributePanel);
	bodyPanel.add("Center", UIpanel);

	JPanel flowPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	flowPanel.add(prevParamButton = new JButton(LanguageEncoder.getText("Previous Parameter")));
	flowPanel.add(nextParamButton = new JButton(LanguageEncoder.getText("Next Parameter")));
	
	prevParamButton.addActionListener(this);
	nextParamButton.addActionListener(this);
	setFlowButtons();
	
	// For callable statements, presets the type of the first parameter from the procedure's
	// declared parameter types.
	setParamTypeForProcedure();
	
	mainPanel.add("North", topPanel);
	mainPanel.add("Center", bodyPanel);
	mainPanel.add("South", flowPanel);

    }

    /**
     * Index positions match columnChoice items; a negative index, such as an empty combo's -1,
     * makes Vector.elementAt throw.
     */
    protected AvailColumn getAvailColumn(int index) {
        return (AvailColumn) availColumn.elementAt(index);
    }

    /**
     * Checks only the first default column in availColumn (the loop breaks after it). If that
     * column's table and its name, bare or table-qualified, appear as the first item of any column
     * pair in the replace-column information, mapping is disallowed and a red warning is shown.
     * Without a replace-column list, mapping stays allowed and the warning is cleared.
     */
    private void updateAllowMapping() {
        allowMapping = true;
        
        if (QueryMain.getReplaceColInfoList() == null) {
            warningPanel.removeAll();
            return;
        }
        
        for (Object element : availColumn) {
            AvailColumn availCol = (AvailColumn) element;
            if (!availCol.isDefaultColumn())
                continue;

            Vector colInfoVect = getColInfoVector();
            for (int j = 0; colInfoVect != null && j < colInfoVect.size(); j++) {
                ReplaceColumnInfo colInfo = (ReplaceColumnInfo) colInfoVect.get(j);
                Vector colPairVect = colInfo.getColumnPair();

                for (Object element2 : colPairVect) {
                    if (((AvailColumn)element).getTableName().equals(colInfo.getTableName()) && 
                        (availCol.getColumnName().equals(((String[])element2)[0]) ||
                         (availCol.getTableName()+"."+availCol.getColumnName()).equals(((String[])element2)[0]))) {
                        allowMapping = false;
                    }
                }
            }

            break;
        }
        
        if (allowMapping)
            warningPanel.removeAll();
        else {
            JLabel warning = new JLabel(LanguageEncoder.getText("Parameters for Replace Column Info Fields Cannot Be Mapped"));
            warning.setForeground(new Color(255, 0, 0));
            warningPanel.add(warning);
        }
    }
    
    /**
     * Looks up the replace-column information for this connection's driver and URL by reflection.
     * Any failure, including a missing class or method or a wrong result type, returns null, which
     * callers treat as having no entries.
     */
    public Vector getColInfoVector() {
        try {
            Object replaceColInfoList = QueryMain.getReplaceColInfoList();
            Class c = Class.forName("sellerio.reportdesigner.util.ReplaceColumnInfoList");
            Class[] paramTypes = {String.class, String.class};
            Method getReplaceColumnInfoMethod = c.getMethod("getReplaceColumnInfo", paramTypes);
            Object[] arguments = {databaseInfo.getDriver(), databaseInfo.getURL()};
            Object result = getReplaceColumnInfoMethod.invoke(replaceColInfoList, arguments);
            return (Vector) result;
        } catch (Exception e) {
            return null;
        }
    }

    public void itemStateChanged(ItemEvent e)
    {
	Object source = e.getSource();

        // Comparing with prevParamIndex ignores the deselect half of a selection change, and also
        // the event raised when the selection is forced back below.
        if ((source == paramChoice) &&
            (prevParamIndex != paramChoice.getSelectedIndex())) {
            
            
            // The parameter being left must validate before the selection moves on; if it fails,
            // prevParamIndex stays the same, the panel is not reset, and the combo box is moved
            // back to that parameter.
            if(makeQueryInParam(prevParamIndex)) {
                prevParamIndex = paramChoice.getSelectedIndex();
                resetAttributePanel();
            }
            else
                paramChoice.setSelectedIndex(prevParamIndex);
        } else if (source == mapDBcheckbox) {
            // Each mapping checkbox clears the other three when it is checked. Those setSelected
            // calls fire their own item events, which then run with the boxes already unchecked.
            if(mapDBcheckbox.isSelected() &&
               (useCustomSelection.isSelected() || mapFunctionCheckBox.isSelected() ||
                mapToSqlSelect.isSelected())) {
                mapFunctionCheckBox.setSelected(false);
                useCustomSelection.setSelected(false);
                mapToSqlSelect.setSelected(false);
            }
            
            // A column mapping takes its type from the column, so the type combo is locked while
            // the mapping is active.
            typeChoice.setEnabled(!mapDBcheckbox.isSelected());
	    selectColumnChoice();
            
            setParamPanel(false);
            setDefaultValueUI();
            
            // selectColumnChoice has already set the type from the column, so the custom date
            // format is offered only when the mapped column is a date, time or timestamp;
            // otherwise the format is cleared.
            if (mapDBcheckbox.isSelected() && (choiceMapToType[typeChoice.getSelectedIndex()] == Types.DATE ||
                choiceMapToType[typeChoice.getSelectedIndex()] == Types.TIME ||
                choiceMapToType[typeChoice.getSelectedIndex()] == Types.TIMESTAMP)) {
	    
                dateFormatCheckbox.setEnabled(true);
                if (dateFormatCheckbox.isSelected()) {
                    buildDateFormatButton.setEnabled(true);
                    updateDateFormatButton.setEnabled(true);
                }
            }
	    else {
                dateFormatText.setText("");
		dateFormatCheckbox.setSelected(false);
                dateFormatCheckbox.setEnabled(false);
	    }
            
        }
        else if (source == mapFunctionCheckBox) {
            if(((mapDBcheckbox.isSelected() || useCustomSelection.isSelected() ||
                mapToSqlSelect.isSelected()) && (mapFunctionCheckBox.isSelected()))) {
                mapDBcheckbox.setSelected(false);
                useCustomSelection.setSelected(false);
                mapToSqlSelect.setSelected(false);
            }
            
            typeChoice.setEnabled(!mapFunctionCheckBox.isSelected());
	    
            selectFunctionColumnChoice();
            
            if (availFunctions != null && 
                functionChoice.getWidth() > functionChoice.getDimensions().getWidth()) {
                functionChoice.setDimensions(functionChoice.getWidth(),
                                            functionChoice.getHeight());
            }

            setDefaultValueUI();
            
            // Unchecking sets recheckMapToFunction, so later reloads of the function take it from
            // the query text rather than from the saved parameter.
            if (mapFunctionCheckBox.isSelected()) {
                dateFormatCheckbox.setSelected(false);
                dateFormatCheckbox.setEnabled(false);
            }
            else {
                dateFormatCheckbox.setEnabled(false);
                recheckMapToFunction = true;
            }
        }
	else if (source == columnChoice) {
	    // A different column means a different type and a different distinct-value list, so both
	    // are refreshed.
	    setTypeChoice();
	    setDefaultValueUI();
        }
	else if (source == useCustomSelection) {
            if((mapDBcheckbox.isSelected() || mapFunctionCheckBox.isSelected() ||
                mapToSqlSelect.isSelected()) && useCustomSelection.isSelected()) {
                mapDBcheckbox.setSelected(false);
                mapFunctionCheckBox.setSelected(false);
                mapToSqlSelect.setSelected(false);
            }
            
	    // Setup Choices is usable only while custom selection is checked, and the type then comes
	    // from the custom list.
	    setupSelection.setEnabled(useCustomSelection.isSelected());
	    typeChoice.setEnabled(!useCustomSelection.isSelected());
            
            setParamPanel(false);
	    setTypeChoice();
	    setDefaultValueUI();
	
            if (useCustomSelection.isSelected()) {
                dateFormatCheckbox.setSelected(false);
                dateFormatCheckbox.setEnabled(false);
            }
            else {
                dateFormatCheckbox.setEnabled(false);
            }
	}
	else if (source == mapToSqlSelect) {
            if((mapDBcheckbox.isSelected() || mapFunctionCheckBox.isSelected() ||
                useCustomSelection.isSelected()) && mapToSqlSelect.isSelected()) {
                mapDBcheckbox.setSelected(false);
                mapFunctionCheckBox.setSelected(false);
                useCustomSelection.setSelected(false);
            }
            
	    enterSQLStmt.setEnabled(mapToSqlSelect.isSelected());
	    typeChoice.setEnabled(!mapToSqlSelect.isSelected());
	    
            setParamPanel(false);
            setTypeChoice();
            setDefaultValueUI();
	
            if (mapToSqlSelect.isSelected()) {
                dateFormatCheckbox.setSelected(false);
                dateFormatCheckbox.setEnabled(false);
            }
            else {
                dateFormatCheckbox.setEnabled(false);
            }

        } else if (source == dateFormatCheckbox) {
            if (dateFormatCheckbox.isSelected()) {
                dateFormatText.setEnabled(true);
                buildDateFormatButton.setEnabled(true);
                // Update Defaults re-formats the fetched column values, so it is enabled only for
                // a column mapping. updateDateFormat then fills in the configured default pattern
                // for the current type.
                if (mapDBcheckbox.isSelected())
                    updateDateFormatButton.setEnabled(true);
                else
                    updateDateFormatButton.setEnabled(false);
                
                updateDateFormat(true);
            }
            else {
                dateFormatText.setEnabled(false);
                buildDateFormatButton.setEnabled(false);
                updateDateFormatButton.setEnabled(false);
            }
        } else if (source == sequenceCheckbox) {
            // Unchecking discards the configured sequence, so the parameter set is built without
            // one.
            sequenceButton.setEnabled(sequenceCheckbox.isSelected());
            if (!sequenceCheckbox.isSelected())
                paramInSequence = null;
            
        } else if (source == typeChoice) {
            // The date format is allowed for a date-like type only when mapped to a column or when
            // no mapping is active (free-text default). For example, TIMESTAMP with custom
            // selection clears and disables it.
            if ((typeChoice.getSelectedItem().equals(DataType.getTypeName(Types.DATE)) ||
                    typeChoice.getSelectedItem().equals(DataType.getTypeName(Types.TIME)) ||
                    typeChoice.getSelectedItem().equals(DataType.getTypeName(Types.TIMESTAMP))) && 
                    ((mapDBcheckbox.isSelected()) || 
                    ( !(mapDBcheckbox.isSelected() || mapFunctionCheckBox.isSelected() || 
                    mapToSqlSelect.isSelected() || useCustomSelection.isSelected()) ))) {
		dateFormatCheckbox.setEnabled(true);
                if (dateFormatCheckbox.isSelected()) {
                    updateDateFormat(true);
                }
            }	    
	    else {
                dateFormatCheckbox.setSelected(false);
		dateFormatCheckbox.setEnabled(false);
		dateFormatText.setText("");
	    }
	}
    }

    public void actionPerformed(ActionEvent e) {
	Object source = e.getSource();
	// The selected index is read once, before dispatch, and every branch below uses the parameter
	// that is showing when the button was pressed.
	int index = paramChoice.getSelectedIndex();
	
        if (source == prevParamButton || source == nextParamButton) {
	    // The current parameter is saved before moving, and a failed validation keeps the panel
	    // where it is. At the first or last parameter the save still happens, but nothing moves.
	    if (makeQueryInParam(index))
            {
	        isParamInitialized[index] = true;
                
	        if (e.getSource() == prevParamButton && index > 0) {
                    paramChoice.setSelectedIndex(--index);
                    prevParamIndex = index;
                    resetAttributePanel();
	        }
	        else if (e.getSource() == nextParamButton && index < nParam - 1) {
                    paramChoice.setSelectedIndex(++index);
                    prevParamIndex = index;
                    resetAttributePanel();
                }
            }
        }
        else if (source == nextPanelButton) {
	    // OK validates the showing parameter first. The set built here only serves as a
	    // completeness check: it is null whenever any parameter is still uninitialized.
	    if (makeQueryInParam(index)) {
                QueryInParamSet set = getQueryInParamSet();
                
                if (set == null) {
                    String paramString = "";
                    int count = 0;
                    
                    for (int i = 0; i < isParamInitialized.length; i++)
                        if (!isParamInitialized[i]) {
                            paramString += (String)paramChoice.getItemAt(i)+", ";
                            count++;
                        }
                    
                    // Drops the trailing ", ". For example, with b and c uninitialized, "b, c, "
                    // becomes "b, c" and the message uses "are not initialized". The string is
                    // never empty here, because a null set implies at least one uninitialized
                    // parameter.
                    paramString = paramString.substring(0, paramString.length()-2);
                    
                    String message;
                    if (count == 1)
                        message = LanguageEncoder.getText("Parameter:")+" "+paramString+" "+
                            LanguageEncoder.getText("is not initialized");
                    else
                        message = LanguageEncoder.getText("Parameter:")+" "+paramString+" "+
                            LanguageEncoder.getText("are not initialized");
                    
                    new JMessageDialog(this, LanguageEncoder.getText("Error"), message);
                }
                else {
                    // When a parameter was unsaved while a sequence existed, the sequence must be
                    // configured again; cancelling that dialog returns early and keeps this dialog
                    // open.
                    if (sequenceCheckbox.isSelected() && promptSequenceBeforeClose) {
                        ConfigParamSequenceDialog dialog = new ConfigParamSequenceDialog(this,
                                                                                         queryFileInfo,
                                                                                         queryInParam,
                                                                                         paramInSequence);
                        dialog.setVisible(true);
                        
                        if (!dialog.isModified())
                            return;
                        
                        paramInSequence = dialog.getParameterInPromptSequence();
                        promptSequenceBeforeClose = false;
                    }
                    
                        
		    modified = true;

		    setVisible(false);
		    dispose();
                }
            }
	}
	else if (source == cancelButton) {
	    // Cancel closes without setting modified, so isModified reports false.
	    setVisible(false);
	    dispose();
	}
	else if (source == enterSQLStmt) {
            showEnterSQLSelectDialog(false);
	}
        else if (source == enterDefaultSQL) {
            showEnterSQLSelectDialog(true);
        }
	else if (source == setupSelection) {
	    // The current type and the existing list are passed in. The list and its SQL type are
	    // replaced only when the dialog reports a change, but the type and defaults are refreshed
	    // either way.
	    CustomSelectionDialog cDialog = new CustomSelectionDialog(this,
	        queryFileInfo,
	        availColumn,
	        choiceMapToType[typeChoice.getSelectedIndex()],
                customSelection);
	    cDialog.setVisible(true);
	    
	    if (cDialog.isModified()) {
                customSelection = cDialog.getSelectedValues();
                customSelectionDataType = cDialog.getSQLType();
            }
            
            setTypeChoice();
            setDefaultValueUI();
	}
	else if (source == sequenceButton) {
            ConfigParamSequenceDialog dialog = new ConfigParamSequenceDialog(this,
                                                                             queryFileInfo,
                                                                             queryInParam,
                                                                             paramInSequence);
            dialog.setVisible(true);

            if (dialog.isModified()) {
                paramInSequence = dialog.getParameterInPromptSequence();
                promptSequenceBeforeClose = false;
            }
	}
	else if (source == dateVariableButton) {
            DateVariableDialog dialog = new DateVariableDialog(this, 
                                                         defaultText.getText());
            dialog.setVisible(true);
            
            if (dialog.isModified() &&
                dialog.getText() != null) {
                defaultText.setText(dialog.getText());
                
                // The order matters because "currentdatetime" also contains "currentdate". For
                // example, "CurrentDateTime-1" lowercased matches the first test and selects
                // TIMESTAMP; testing currentdate first would pick DATE.
                if (dialog.getText().toLowerCase().indexOf("currentdatetime") > -1)
                    typeChoice.setSelectedItem(DataType.getTypeName(Types.TIMESTAMP));
                else if (dialog.getText().toLowerCase().indexOf("currentdate") > -1)
                    typeChoice.setSelectedItem(DataType.getTypeName(Types.DATE));
                else if (dialog.getText().toLowerCase().indexOf("currenttime") > -1)
                    typeChoice.setSelectedItem(DataType.getTypeName(Types.TIME));
            }
	}
        else if (source == buildDateFormatButton) {
            BuildDateFormatDialog dialog = new BuildDateFormatDialog(this,
                                                         dateFormatText.getText());
            dialog.setVisible(true);
            
            if (dialog.isModified() &&
                dialog.getText() != null) {
                dateFormatText.setText(dialog.getText());
                setDefaultValueUI();
            }
	}
        else if (source ==  updateDateFormatButton) {
            // checkDateFormat returns null for a valid pattern and an error message otherwise;
            // only a valid pattern re-formats the default list.
            String checkDateFormat = QbDateFormat.checkDateFormat(dateFormatText.getText());

            if (checkDateFormat == null)
                setDefaultValueUI();
            else
                new JMessageDialog(this, LanguageEncoder.getText("Error"), checkDateFormat);
        }
        else if (source == functionChoice) {
            setParamPanel(false);
            checkParamSet();
            
            // Index 0 is the "None" entry added by setupFunctionChoice. Choosing it resets the
            // combo and disables the type and default controls.
            if (functionChoice.getSelectedIndex() == 0) {
                functionChoice.setNone();
                functionChoice.updateList();
                
                typeChoice.setEnabled(false);
                defaultChoice.setEnabled(false);
            }
            
        }
	else if ((source == regularDefaultRadio)) {
	    setDefaultValueUI();
	}
        else if ((source == sqlDefaultRadio)) {
	    setDefaultValueUI();
	}
        else if (source == allOptionCheckBox) {
            // With a column mapping, the default list is rebuilt so the select-all label appears
            // or disappears at its top.
            enableAllOptionLabelText(allOptionCheckBox.isSelected());
            if(mapDBcheckbox.isSelected())
                resetDefaultChoice();
        }
	else {
            // Function-argument combos are matched by identity. A match returns early, before the
            // allUpdateButton check below.
            if (functionParams != null) { //source is text param in function
                
                for (JComboBox functionParam : functionParams)
                {
                    if (source == functionParam) {
                        checkParamSet();
                        return;
                    }
                }
                
            }
            
            if (source == allUpdateButton) {
                updateDefaultListWithAllOption();
            }
        }
    }

    /**
     * The label defaults to "Select All" only for a column mapping, which is the only case where
     * Update is enabled; other mappings get an empty label.
     */
    private void enableAllOptionLabelText(boolean enable) {
        allOptionLabelText.setEnabled(enable);
        if(enable){
            allLabel.setEnabled(true);
            // if columnChoice is selected, default all option label text
            if(mapDBcheckbox.isSelected()){
                allOptionLabelText.setText(LanguageEncoder.getText("Select All"));
                allUpdateButton.setEnabled(true);
            }
            else{
                allOptionLabelText.setText("");
                allUpdateButton.setEnabled(false);
            }
        }
        else{
            allOptionLabelText.setText("");
            allUpdateButton.setEnabled(false);
        }
    }
    /**
     * Type and defaults are refreshed only once no argument combo still shows its "Enter
     * Parameter" placeholder. The editor text is read, so typed literals count as set.
     */
    private void checkParamSet() {
        if (functionParams != null) {
            boolean allSet = true;
            String param = "";
            for (JComboBox functionParam : functionParams) {
                param = ((JTextField)functionParam.getEditor().getEditorComponent()).getText();
                if (param.startsWith("Enter Parameter"))
                    allSet = false;
            }

            if (allSet) {
                setTypeChoice();
                setDefaultValueUI();
            }
        }
    }
    
    /**
     * The column count is the dialog width divided by the column combo's width; for example, 600 /
     * 150 gives 4 columns. Before the combo has been laid out its width is 0, and a single column
     * is used.
     */
    private void setupPanel6a() {
        int width = -1;

        if (columnChoice != null)
            width = columnChoice.getWidth();

        if (width > 0)
            subPanel6a.setLayout(new GridLayout(0, getWidth()/width));
        else
            subPanel6a.setLayout(new GridLayout(0, 1));
    }

    /**
     * Rebuilds the function-argument combos from the text in functionChoice's editor. When
     * function mapping is off, the panel is just cleared and repacked; nothing happens while
     * availColumn is null.
     */
    public void setParamPanel(boolean loadFromMemory) {
        if (availColumn != null) {
            String function = ((JTextField)functionChoice.getEditor().getEditorComponent()).getText();

            if (subPanel6a != null)
                subPanel6a.removeAll();

            if (mapFunctionCheckBox.isSelected()) {
                setupPanel6a();
                int openParen = function.indexOf('(');
                int closeParen = function.lastIndexOf(')');

                // A function needs both parentheses to get arguments. The count starts at 1 if any
                // non-space character lies between the first '(' and the last ')', so "NOW( )"
                // gets no argument combos.
                if (openParen > -1 && closeParen > -1) {
                    int numOfParams = 0;
                    for (int i = openParen+1; i < closeParen; i++) {
                        if (function.charAt(i) != ' ') {
                            numOfParams++;
                            break;
                        }
                    }

                    if (numOfParams == 0) {
                        functionParams = new JComboBox[0];
                        setDefaultValueUI();

                        container.pack();
                        container.validate();
                        adjustPosition();
                        return;
                    }

                    int fromIndex = 0;
                    int foundIndex = 0;
                    JLabel tmp = new JLabel("Set Parameter Values:");
                    subPanel6a.add(tmp);
                    // The header label is followed by blank labels that fill the rest of the first
                    // grid row, so the argument combos start on a new row.
                    for (int i = 1; i < ((GridLayout)subPanel6a.getLayout()).getColumns(); i++)
                        subPanel6a.add(new JLabel());
                    
                    // one more parameter per comma
                    do {
                        foundIndex = function.indexOf(",", fromIndex);
                        if (foundIndex >= 0) {
                            numOfParams++;
                            fromIndex = foundIndex+1;
                        }
                    } while (foundIndex >= 0);

                    functionParams = new JComboBox[numOfParams];
                    for (int i = 0; i < functionParams.length; i++) {
                        functionParams[i] = new JComboBox();
                        // Index 0 holds the "Enter Parameter n" placeholder, followed by every
                        // available column. The combo is editable, so a literal can be typed
                        // instead.
                        functionParams[i].addItem("Enter Parameter "+(i+1));

                        for (int j = 0; j < availColumn.size(); j++)
                            functionParams[i].addItem(getAvailColumn(j).getCompleteName());
                        
                        functionParams[i].setEditable(true);

                        // When restoring, each saved argument is matched to a column entry through
                        // convertName before it is selected.
                        if (loadFromMemory && queryInParam[paramChoice.getSelectedIndex()] != null) {
                            QueryInParam currentParam = queryInParam[paramChoice.getSelectedIndex()];
                            String param = MapToFunction.getFunctionParam(currentParam, i);
                            
                            if (param != null) {
                                param = convertName(param, functionParams[i]);
                                
                                functionParams[i].setSelectedItem(param);
                            }
                        }

                        // Argument combos report to actionPerformed, where a change leads to
                        // checkParamSet.
                        functionParams[i].addActionListener(this);

                        subPanel6a.add(functionParams[i]);
                    }
                }
                else {
                    functionParams = new JComboBox[0];
                    setDefaultValueUI();
                }
            }

            // Every rebuild ends with repacking the container and clamping the window to the
            // screen.
            container.pack();
            container.validate();
            adjustPosition();
        }
    }
    
    public boolean isModified() {
	return modified;
    }
	
    /**
     * Locks the type combo while any mapping is active, then takes the type from the column, from
     * the function's result type, or from the custom list. When none of these supplies a type,
     * including when no mapping is active, the type falls back to CHAR.
     */
    private void setTypeChoice() {
	boolean mapState = (mapDBcheckbox.isSelected() || 
	    useCustomSelection.isSelected() || 
            mapToSqlSelect.isSelected() ||
            mapFunctionCheckBox.isSelected());
	typeChoice.setEnabled(!mapState);
	
	int index;
        boolean typeFound = false;
	     
        if (mapDBcheckbox.isSelected()) {
            index = columnChoice.getSelectedIndex();

            for (int i = 0; i < choiceMapToType.length; i++) {
                // For example, a column whose SQL type is Types.INTEGER selects typeChoice index
                // 4. A column type that is not in choiceMapToType falls through to CHAR.
                if (index >= 0 && getAvailColumn(index).getSqlType() == choiceMapToType[i]) {
                    typeChoice.setSelectedIndex(i);
                    typeFound = true;
                    break;
                }
            }
        }
        else if (mapFunctionCheckBox.isSelected() && functionParams != null) {
            String[] funParams = new String[functionParams.length];
            String param = "";
            boolean allSet = true;

            for (int i = 0; i < functionParams.length; i++) {
                param = ((JTextField)functionParams[i].getEditor().getEditorComponent()).getText();
                funParams[i] = param;
                if (param.startsWith("Enter Parameter"))
                    allSet = false;
            }
            
            // The function's type is looked up only after every argument is set. A result of -999
            // or any exception leaves typeFound false, which gives CHAR.
            if (allSet) {
                String funName = ((JTextField)functionChoice.getEditor().getEditorComponent()).getText();
                String function = MapToFunction.getFullFunction(funName, funParams);

                if (function != null) {
                    try {
                        int dataTypeIndex = MapToFunction.getDataType(queryFileInfo,
                                                                      function, 
                                                                      MapToFunction.getFunctionTableNames(function));

                        if (dataTypeIndex != -999) {
                            for (int i = 0; i < choiceMapToType.length; i++) {
                                if (dataTypeIndex == choiceMapToType[i]) {
                                    typeChoice.setSelectedIndex(i);
                                    typeFound = true;
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {}
                }
            }
        }
        else if (useCustomSelection.isSelected()) {
            for (int i = 0; i < choiceMapToType.length; i++) {
                if (customSelectionDataType == choiceMapToType[i]) {
                    typeChoice.setSelectedIndex(i);
                    typeFound = true;
                    break;
                }
            }
        }
            
        if (!typeFound) {
            typeChoice.setSelectedIndex(11); //char
        }
	
    }

    /**
     * Collapses runs of whitespace into single spaces and starts a new line before FROM, WHERE,
     * GROUP, HAVING and ORDER. For example, "select a from t where x = ?" becomes "select a \nfrom
     * t \nwhere x = ? ".
     */
    private String breakQuery(String query) {
	StringBuffer sb = new StringBuffer();
	StringTokenizer st = new StringTokenizer(query, " \t\n");
	while(st.hasMoreTokens()) {
	    String token = st.nextToken();
	    
	    if (token.equalsIgnoreCase("from") || token.equalsIgnoreCase("where") || token.equalsIgnoreCase("group")
		|| token.equalsIgnoreCase("having") || token.equalsIgnoreCase("order")) {
		
		sb.append("\n");
	    }
	    sb.append(token);
	    sb.append(" ");
	}
	return sb.toString();
    }

    private void addAllTypes(JComboBox choice) {
	for(int element : choiceMapToType)
	    choice.addItem(DataType.getTypeName(element));

	// When a column mapping is active, preselects the type of the first available column; if
	// several entries match, the last one wins.
	if (mapDBcheckbox.isSelected() && availColumn.size() > 0) {
	    int target = getAvailColumn(0).getSqlType();

	    for(int i = 0; i < choiceMapToType.length; i++)
		if (target == choiceMapToType[i])
		    choice.setSelectedIndex(i);
	}
    }

    private void setFlowButtons() {
	int nParameter = paramChoice.getItemCount();
	int index = paramChoice.getSelectedIndex();
	
	// For example, with three parameters at index 2, Previous is enabled and Next is disabled.
	prevParamButton.setEnabled(index > 0);
	nextParamButton.setEnabled(index < nParameter - 1);
    }

    // call every time whenever some action on the map choice
    // or default choice radio happen.
    private void setDefaultValueUI() {
        setDefaultValueUI(null);
    }
    
    // call when change prompt,(call resetAttributePanel())
    private void setDefaultValueUI(QueryInParam qip) {
	// Chooses one of three cases. With no mapping while the combo is showing, it reverts to the
	// text field. With any mapping, it rebuilds the value combo. With no mapping and the text
	// field already showing, it only updates the radio state. The all-option controls are
	// refreshed afterwards with qip.
	if(!(mapDBcheckbox.isSelected() || mapFunctionCheckBox.isSelected() || useCustomSelection.isSelected() ||
            showingDefaultText || mapToSqlSelect.isSelected()))
	{
	    removeDefaultChoice();
	}
	else if(mapDBcheckbox.isSelected() || mapFunctionCheckBox.isSelected() ||
                useCustomSelection.isSelected() || mapToSqlSelect.isSelected())
	{
	    resetDefaultChoice();
	}
	else
	    updateDefaultRadio();

        updateAllowAllOptions(qip);
    }

    private void removeDefaultChoice() {
	// setEnableState(true) at the end would enable mapDBcheckbox unconditionally, so the enabled
	// states of both mapping checkboxes are saved here and put back afterwards.
	boolean saveState = mapDBcheckbox.isEnabled();
        boolean saveFunState = mapFunctionCheckBox.isEnabled();
        
	setEnableState(false);
	
	subPanel2a.removeAll();
	showingDefaultText = true;
	// Reverting clears the default text, and the components are added back in their fixed order:
	// the text field and the Date Variable button return.
	defaultText.setText("");
	subPanel2a.add(regularDefaultRadio);
	subPanel2a.add(regDefLabel);
	subPanel2a.add(defaultText);
	subPanel2a.add(dateVariableButton);
	subPanel2a.add(sqlDefaultRadio);
	subPanel2a.add(sqlDefLabel);
	subPanel2a.add(enterDefaultSQL);

	updateDefaultRadio();
	subPanel2a.revalidate();
	container.pack();
        container.validate();
        adjustPosition();
	setEnableState(true);

	mapDBcheckbox.setEnabled(saveState);
        mapFunctionCheckBox.setEnabled(saveFunState);
    }

    /**
     * Replaces defaultChoice with a new, empty combo filled from the active mapping. The new combo
     * gets no item listener; its selection is read later by makeDefaultValueFromChoice.
     */
    private void resetDefaultChoice() {
	boolean saveState = mapDBcheckbox.isEnabled();
        boolean saveFunState = mapFunctionCheckBox.isEnabled();
	setEnableState(false);
	
	subPanel2a.removeAll();
	showingDefaultText = false;
	defaultChoice.removeItemListener(this);
	defaultChoice = new JComboBox();  //default value choice

    // The select-all label goes first, which shifts the combo positions of fetched values by one;
    // makeDefaultValueFromChoice subtracts that offset. Custom lists never get the label.
    if (allOptionCheckBox.isSelected() && !useCustomSelection.isSelected()) {
        defaultChoice.addItem(allOptionLabelText.getText());
    }

	if (useCustomSelection.isSelected()) {
            if (customSelection == null)
                customSelection = new Vector();
            
            for (int i = 0; i < customSelection.size(); i++) {
                if (customSelection.elementAt(i) != null)
                    defaultChoice.addItem(customSelection.elementAt(i).toString());
            }
	}
	else if (mapToSqlSelect.isSelected()) {
	    if (sqlSelect != null) {
                Vector result = new Vector();
	        int sqlType = -1;
	    
	        try {
	            // Element 0 of the result is the list of values, whose last entry is the SQL type
	            // as an Integer; that entry is removed before display. When a second element
	            // exists, it is read as a list parallel to the values and stored in distinctTable
	            // under this SQL text.
	            result = QueryParser.executeSQLSelect(queryFileInfo,sqlSelect, queryInParam, true);
	            distinctValue = (Vector) result.elementAt(0);
	            sqlType = ((Integer) distinctValue.elementAt(distinctValue.size()-1)).intValue();
	            distinctValue.remove(distinctValue.size()-1);

                    if (result.size() > 1) {
                        if (distinctTable == null)
                            distinctTable = new Hashtable();
                        
                        Hashtable table = new Hashtable();
                        for (int i = 0; i < distinctValue.size(); i++) {
                            Object key = distinctValue.elementAt(i);
                            Object object = ((Vector)result.elementAt(1)).elementAt(i);
                            
                            table.put(key, object);
                        }
                        distinctTable.put(sqlSelect, table);
                    }
	        }
	        catch (Exception ex) {ex.printStackTrace();}
            
	        if (distinctValue != null) {
                    int size = distinctValue.size();
                    for (int i = 0; i < size; i++) {
                        if (distinctValue.elementAt(i) != null)
                            defaultChoice.addItem(distinctValue.elementAt(i).toString());
                    }
	        }
            
	        // Sets the type from the result's SQL type. If the query failed, sqlType stays -1,
	        // matches nothing, and the type is left unchanged.
	        for (int i = 0; i < choiceMapToType.length; i++) {
	            if (sqlType == choiceMapToType[i]) {
                        typeChoice.setSelectedIndex(i);
	            }
	        }
	    }
	}
	else if (mapDBcheckbox.isSelected()) {
            AvailColumn temp = getAvailColumn(columnChoice.getSelectedIndex());
            distinctValue = new Vector();
            
	    // A failed lookup is logged and leaves distinctValue as the empty vector created above, so
	    // the combo stays empty.
	    try {
                distinctValue =
                    QueryParser.getDistinctValues(queryFileInfo,
                                                  temp.getTableName(),
                                                  temp.getColumnName());
	    }
	    catch(Exception ex) {
                LOGGER.log(Level.WARNING, "Failed to get distinct values.", ex);
            }
            
            Vector vals = distinctValue;

            // For a date-like type with a non-empty custom pattern, the displayed values are
            // re-formatted with that pattern. The select-all label, when non-empty, is passed
            // along as well.
            if ((choiceMapToType[typeChoice.getSelectedIndex()] == Types.DATE ||
                choiceMapToType[typeChoice.getSelectedIndex()] == Types.TIME ||
                choiceMapToType[typeChoice.getSelectedIndex()] == Types.TIMESTAMP) &&
                dateFormatCheckbox.isSelected() && dateFormatText.getText() != null &&
                !(dateFormatText.getText().trim().equals(""))) {
	    
		QbDateFormat dateFormat = new QbDateFormat(distinctValue);
		String dateformat = dateFormatText.getText();
	 
		try {
                    String allOption = null;
                    if (allOptionLabelText.getText() != null &&
                        allOptionLabelText.getText().length() > 0)
                        allOption = allOptionLabelText.getText();

		    vals = dateFormat.getFormattedDate(dateformat, allOption);
		}
		catch (Exception e) {e.printStackTrace();}
	    }
		
	    int size = vals.size();
	    
	    for (int i = 0; i < size; i++) {
                if (vals.elementAt(i) != null)
                    defaultChoice.addItem(vals.elementAt(i).toString());
	    }
        }
        else if (mapFunctionCheckBox.isSelected()) {
            boolean skip = false;

            if (functionParams == null)
                skip = true;

            // Values are fetched only once the first argument is no longer a placeholder;
            // otherwise the combo is disabled and left empty.
            if (!skip && functionParams.length > 0 &&
                ((JTextField)functionParams[0].getEditor().getEditorComponent()).getText().startsWith("Enter Parameter")) {
                defaultChoice.setEnabled(false);
                skip = true;
            }

            if (!skip) {
                String funName = ((JTextField)functionChoice.getEditor().getEditorComponent()).getText();
                String[] funParams = new String[functionParams.length];

                for (int i = 0; i < functionParams.length; i++)
                    funParams[i] = ((JTextField)functionParams[i].getEditor().getEditorComponent()).getText();

                String fullFunction = MapToFunction.getFullFunction(funName, funParams);
                
                if (fullFunction != null) {
                    distinctValue = new Vector();

                    try {
                        distinctValue =
                                QueryParser.getDistinctValues(queryFileInfo,
                                MapToFunction.getFunctionTableNames(fullFunction),
                                fullFunction);
                    }
                    catch (Exception e) { }

                    if (distinctValue != null) {
                        int size = distinctValue.size();
                        for (int i = 0; i < size; i++) {
                            if (distinctValue.elementAt(i) != null)
                                defaultChoice.addItem(distinctValue.elementAt(i).toString());
                        }
                    }
                }
            }
        }

        // Preselects the saved default by comparing text. A date default is formatted with the
        // custom pattern first, so it matches the formatted entries; when nothing matches, the
        // combo keeps its first item.
        QueryInParam currParam = queryInParam[paramChoice.getSelectedIndex()];
        
        if (currParam != null) {
            Object defaultValue = currParam.getDefaultValue();
            
            if (defaultValue != null) {
                if ((choiceMapToType[typeChoice.getSelectedIndex()] == Types.DATE ||
                    choiceMapToType[typeChoice.getSelectedIndex()] == Types.TIME ||
                    choiceMapToType[typeChoice.getSelectedIndex()] == Types.TIMESTAMP) &&
                    dateFormatCheckbox.isSelected() && dateFormatText.getText() != null &&
                    !(dateFormatText.getText().trim().equals(""))) {
                    defaultValue = QbDateFormat.getFormattedDateTime((Date) defaultValue,
                                                                     dateFormatText.getText());
                }
                
                String defaultString = defaultValue.toString();
                                
                for (int i = 0; i < defaultChoice.getItemCount(); i++) {
                    if (((String)defaultChoice.getItemAt(i)).equals(defaultString)) {
                        defaultChoice.setSelectedIndex(i);
                        break;
                    }
                }
            }
        }
        
	// In combo mode the row has no text field and no Date Variable button; the radios and the
	// Enter SQL button are re-added around the combo.
	subPanel2a.add(regularDefaultRadio);
	subPanel2a.add(regDefLabel);
	subPanel2a.add(defaultChoice);
	subPanel2a.add(sqlDefaultRadio);
	subPanel2a.add(sqlDefLabel);
	subPanel2a.add(enterDefaultSQL);

	updateDefaultRadio();
	    
	subPanel2a.revalidate();

        container.pack();
        container.validate();
        adjustPosition();
        
        if (availFunctions != null && 
            functionChoice.getWidth() > functionChoice.getDimensions().getWidth())
            functionChoice.setDimensions(functionChoice.getWidth(),
                                         functionChoice.getHeight());
	// The original enabled states of the mapping checkboxes are restored after
	// setEnableState(true), for the same reason as in removeDefaultChoice.
	setEnableState(true);
	mapDBcheckbox.setEnabled(saveState);
        mapFunctionCheckBox.setEnabled(saveFunState);
    }

    private void showEnterSQLSelectDialog(boolean isDefaultSQL) {
        // Edits either the list SQL or the default SQL, using the same dialog; the flag decides
        // which field receives the result.
        String def = sqlSelect;
        
        if (isDefaultSQL)
            def = defaultSql;
        
	EnterSQLSelectDialog sqlDialog = 
            new EnterSQLSelectDialog(this, queryFileInfo, def,
                                     tableNameFormat, isDefaultSQL);
	sqlDialog.setVisible(true);
	
	if (sqlDialog.isModified()) {
            if (isDefaultSQL)
                defaultSql = sqlDialog.getSqlSelect();
            else
                sqlSelect = sqlDialog.getSqlSelect();
        }
        else if (isDefaultSQL && sqlDefaultRadio.isSelected() && (defaultSql == null))
            regularDefaultRadio.setSelected(true);
        
        setDefaultValueUI();
    }

    private void updateDefaultRadio() {
	// With the SQL radio selected, the text, combo and date-variable controls are disabled. A
	// missing defaultSql opens the SQL dialog right away.
	if(sqlDefaultRadio.isSelected()) {
	    defaultText.setEnabled(false);
	    defaultChoice.setEnabled(false);
	    dateVariableButton.setEnabled(false);
	    enterDefaultSQL.setEnabled(true);

            if (defaultSql == null)
                showEnterSQLSelectDialog(true);

            if (defaultSql != null) {
                Vector result = QueryParser.executeSQLSelect(queryFileInfo, 
                                                             defaultSql, 
                                                             queryInParam, 
                                                             true);
                // The default SQL is used only when the outer result has exactly one element with
                // at least one value. Its first value is put in the text field and also selected
                // in the combo if an equal item exists.
                if (result != null && result.size() == 1 &&
                    result.get(0) != null &&
                    ((Vector) result.get(0)).size() > 0) {
                    String defval = ((Vector) result.get(0)).get(0).toString();
                    
                    defaultText.setText(defval);
                    for (int i = 0; i < defaultChoice.getItemCount(); i++) {
                        if (defaultChoice.getItemAt(i).equals(defval)) {
                            defaultChoice.setSelectedIndex(i);
                        }
                    }
                }
            }
	}
	else {
	    defaultText.setEnabled(true);
	    dateVariableButton.setEnabled(true);
	    enterDefaultSQL.setEnabled(false);
	}
    }

    /**
     * Returns true when there are no parameters, so a query without parameters completes at once.
     */
    private boolean areAllInitialized() {
	for(int i = 0; i < isParamInitialized.length; i++)
	    if (!isParamInitialized[i])
		return false;
	return true;
    }

    private Object makeDefaultValue() {
	// Free text is parsed by makeDefaultValueFromText; a ParseException there means no default.
	// The IllegalArgumentException errors from either source reach makeQueryInParam, which turns
	// them into messages.
	if(showingDefaultText) {
	    try {
		return makeDefaultValueFromText();
	    }
            catch (ParseException ex) { return null; }
	}
	else
	    return makeDefaultValueFromChoice();
    }

    private Object makeDefaultValueFromChoice() {
        if (useCustomSelection.isSelected()) {
            if (customSelection == null || customSelection.size() == 0)
                throw new IllegalArgumentException("Empty parameter list.");
            
            // Custom choices are added to the combo box without the select-all label, with null
            // entries skipped, so the same nulls are skipped when the index is looked up.
            return XMLParametersDialog.elementAtChoice(customSelection, defaultChoice.getSelectedIndex());
        }
        else {
            // Column, function and SQL lists all draw from distinctValue, so an empty fetch is
            // reported as an empty parameter list.
            if (distinctValue == null || distinctValue.size() == 0)
                throw new IllegalArgumentException("Empty parameter list.");
            
            if (distinctTable == null || !mapToSqlSelect.isSelected())
            {
                if (allOptionCheckBox.isSelected() &&
                    allOptionLabelText.getText().equals(defaultChoice.getSelectedItem()))
                    return allOptionLabelText.getText();

                // The label occupies combo index 0, so fetched values sit one position later. For
                // example, with the label plus values [A, B, C], picking B gives index 2, and
                // distinctValue index 1 is B.
                if (allOptionCheckBox.isSelected())
                    return distinctValue.elementAt(defaultChoice.getSelectedIndex()-1);

                return distinctValue.elementAt(defaultChoice.getSelectedIndex());
            }
            else {
                // For an SQL mapping, the displayed value is looked up in the table stored for
                // this SQL; without a table, the displayed value itself is returned.
                Object key = distinctValue.elementAt(defaultChoice.getSelectedIndex());
                Hashtable table = (Hashtable) distinctTable.get(sqlSelect);

                if (table != null)
                    return table.get(key);
                else
                    return key;
            }
        }
    }

    private Object makeDefaultValueFromText() throws IllegalArgumentException, NumberFormatException, ParseException {
	String text = defaultText.getText();
	text = text.trim();

	// DataType.mapType turns the selected SQL type into the code used by DataType.createObject.
	int dataType = DataType.mapType(choiceMapToType[typeChoice.getSelectedIndex()]);
       
	// The required-value check runs before the date pattern is validated, so an empty required
	// default is reported first.
	if(defaultValueRequired && text.equals("")) {
	    throw new IllegalArgumentException("Missing default value.");
        }

        String dateformat = null;

        if(dateFormatCheckbox.isSelected() && dateFormatText.getText() != null &&
           !(dateFormatText.getText().trim().equals(""))) {
            dateformat = dateFormatText.getText();
            String error = QbDateFormat.checkDateFormat(dateformat);
            if (error != null)
                throw new IllegalArgumentException(error);
        }

	// Empty text means no default, except for internal type code 7, where the empty string still
	// goes to createObject.
	if(text.equals("") && dataType != 7)
	    return null;
        
        // Text equal to the select-all label is stored as the label itself, not converted to the
        // parameter's type.
        if (text.equals(allOptionLabelText.getText())) {
             return text;
        }
        
	// Text that createObject rejects is tried as a date formula, and the formula object becomes
	// the default. Text that fails both ways gives null, so it is stored as no default instead of
	// raising an error.
	try {
            return DataType.createObject(text, dataType, dateformat);
        }
        catch (Exception ex) {
            // not a plain value, try to parse it as a date formula
            try {
                Formula formula = new Formula(null, text);
                ByteArrayInputStream inputStream = new ByteArrayInputStream(text.getBytes("UTF-8"));
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");

                DateFormulaParser parser = new DateFormulaParser(inputStreamReader);
                formula.setFormula(parser.parse());
                
                return formula;
            }
            catch (Exception ex2) {
                ex2.printStackTrace();
                return null;
            }
        }
    }
	
    public QueryFileInfo getQueryFileInfo() {
	// Returns null unless every parameter is initialized. Otherwise it rewires the sequence to the
	// current definitions and stores a new set into queryFileInfo.
	if (!areAllInitialized()) return null;
        makeParamInSequence();
	QueryInParamSet inSet = new QueryInParamSet(queryInParam, paramInSequence, queryFileInfo.getQuery());
	queryFileInfo.setInSet(inSet);
	return queryFileInfo;
    }

    public QueryInParamSet getQueryInParamSet() {
	if (!areAllInitialized()) return null;
        
        makeParamInSequence();
        
	// Same completeness rule as getQueryFileInfo, but the new set is only returned, and
	// queryFileInfo is left unchanged.
	return new QueryInParamSet(queryInParam, paramInSequence, queryFileInfo.getQuery());
    }

    public boolean makeCurrParam()
    {
        // Validates and stores whatever the panel currently shows, under the selected parameter.
        return makeQueryInParam(paramChoice.getSelectedIndex());
    }
    
    /**
     * Only the parameter name comes from paramIndex; every other value is read from the controls.
     * The panel must therefore be showing that parameter when this is called. It returns false
     * after showing an error dialog.
     */
    private boolean makeQueryInParam(int paramIndex) {
	int  sqlType;
	Object defaultValue;
	String paramName = (String)paramChoice.getItemAt(paramIndex);
	String promptName = promptText.getText();
	String tableName, columnName;
	boolean mapToColumn = mapDBcheckbox.isSelected();
        boolean mapToFunction = mapFunctionCheckBox.isSelected();

        if (mapToColumn) {
            int columnIndex = columnChoice.getSelectedIndex();
            tableName = getAvailColumn(columnIndex).getTableName();
            columnName = getAvailColumn(columnIndex).getColumnName();
        }
        else if (mapToFunction) {
            String funName = ((JTextField)functionChoice.getEditor().getEditorComponent()).getText();
            String[] funParams = new String[functionParams.length];
            for (int i = 0; i < functionParams.length; i++)
                funParams[i] = ((JTextField)functionParams[i].getEditor().getEditorComponent()).getText();

            columnName = MapToFunction.getFullFunction(funName, funParams);

            if (columnName == null) {
                new JMessageDialog(this, LanguageEncoder.getText("Error"),
                                   LanguageEncoder.getText("Function or parameter values are not set correctly"));
                isParamInitialized[paramIndex] = false;
                return false;
            }

            tableName = MapToFunction.getFunctionTableNames(columnName);
        }
	else {
	    // Without a column or function mapping, both names are stored as empty strings.
	    tableName = "";
	    columnName = "";
	}

        String dateformat = null;

        if(dateFormatCheckbox.isSelected() && dateFormatText.getText() != null &&
           !(dateFormatText.getText().trim().equals(""))) {
            dateformat = dateFormatText.getText();
            String checkDateFormat = QbDateFormat.checkDateFormat(dateformat);
            
            // An invalid date pattern is reported and rejected; isParamInitialized is left
            // unchanged on this path.
            if (checkDateFormat != null) {
                new JMessageDialog(this, LanguageEncoder.getText("Error"), checkDateFormat);
                return false;
            }
        }
        
        // When the combo starts with the "Select Type" prompt, combo index i corresponds to
        // choiceMapToType[i - 1].
        if (((String) typeChoice.getItemAt(0)).equalsIgnoreCase(typeMessage) && typeChoice.getSelectedIndex() > 0)
            sqlType = choiceMapToType[typeChoice.getSelectedIndex() - 1];
        else        
	    sqlType = choiceMapToType[typeChoice.getSelectedIndex()];
	
	try {
	    defaultValue = makeDefaultValue();
	}
	catch(Exception ex) {
	    // Errors are told apart by their message text, so these strings must match the ones thrown
	    // by makeDefaultValueFromText and makeDefaultValueFromChoice.
	    if(ex.getMessage() != null && ex.getMessage().equals("Missing default value.")) {
		new JMessageDialog(this, LanguageEncoder.getText("Error"),
                                   LanguageEncoder.getText("Please specify a default value for this parameter."));
	    }
	    else if(ex.getMessage() != null && ex.getMessage().equals("Empty parameter list.")) {
		new JMessageDialog(this, LanguageEncoder.getText("Error"),
                                   LanguageEncoder.getText("Parameter value list is empty."));
	    }
            else if(ex.getMessage() != null && ex.getMessage().endsWith("is invalid symbol for date format!")) {
		new JMessageDialog(this, LanguageEncoder.getText("Error"),
                                   ex.getMessage());
	    } else {
                ex.printStackTrace();
		new JMessageDialog(this, LanguageEncoder.getText("Error"),
                                   LanguageEncoder.getText("Default value doesn't match data type."));
            }
	    isParamInitialized[paramIndex] = false;
	    return false;
	}
        
        boolean isAllParamSelected = allOptionCheckBox.isSelected();
        String allOptionText = null;
        if(isAllParamSelected){
            allOptionText = allOptionLabelText.getText();
        }

        // Multi-value parameters use QueryMultiValueInParam, which takes one more argument, passed
        // as null here.
        if (!isMultiValue[paramIndex])
            queryInParam[paramIndex] =
                new QueryInParam(inParamMap[paramIndex], paramName, promptName,
                                 mapToColumn, mapToFunction, tableName, columnName,
                                 sqlType, defaultValue, null,
                                 isAllParamSelected, allOptionText, null);
        else
            queryInParam[paramIndex] =
                new QueryMultiValueInParam(inParamMap[paramIndex], paramName, promptName,
                                 mapToColumn, mapToFunction, tableName, columnName,
                                 sqlType, defaultValue, null,
                                 isAllParamSelected, allOptionText, null, null);

        // The optional parts are set after construction. Choices and the list SQL are attached
        // only for their own mapping, and defaultSql is cleared unless the SQL default radio is
        // selected.
        queryInParam[paramIndex].setDateFormat(dateformat);

	if(useCustomSelection.isSelected())
	    queryInParam[paramIndex].setSelectionChoices(customSelection);

	if(mapToSqlSelect.isSelected())
	    queryInParam[paramIndex].setSqlSelect(sqlSelect);	

        if(sqlDefaultRadio.isSelected())
            queryInParam[paramIndex].setDefaultSql(defaultSql);
        else
            queryInParam[paramIndex].setDefaultSql(null);

	isParamInitialized[paramIndex] = true;
        
        return true;
    }

    /**
     * Reset all controls to defaut states(initial states)
     * or use contents from the current query in param(backwards/forwards flow)
     */
    private void resetAttributePanel() {
	
	setFlowButtons();
	int paramIndex = paramChoice.getSelectedIndex();
	// Rebuilds the column and function combos for this parameter first, because the restore below
	// selects entries by position.
	resetColumnChoice(paramIndex);
	
	if (isParamInitialized[paramIndex]) {
	    QueryInParam currParam = queryInParam[paramIndex];
	    
	    promptText.setText(currParam.getPromptName());
	    
	    boolean mapToColState = currParam.isMapToColumnOnly();
            boolean mapToFunState = currParam.isMapToFunctionOnly();

            // A saved function mapping takes precedence: the column checkbox is checked only when
            // the parameter maps to a column and not to a function.
            mapDBcheckbox.setSelected(mapToColState && !mapToFunState);
            mapFunctionCheckBox.setSelected(mapToFunState);
	    if(mapToColState && !mapToFunState) {
		selectColumnChoice();
		int choiceSize = columnChoice.getItemCount();
                boolean mapColumnFound = false;
		// Finds the saved column by its complete name. If it is missing, the last default column
		// is selected instead, and if there is none, the column combo stays disabled.
		for (int i = 0; i < choiceSize; i++) {
		    if(currParam.getCompleteName().equals(columnChoice.getItemAt(i))){
			columnChoice.setSelectedIndex(i);
                        mapColumnFound = true;
                    }
		}
                if (!mapColumnFound) {
                    if (availColumn != null) {
                        for (int i = 0; i < availColumn.size(); i++) {
                            if (((AvailColumn) availColumn.get(i)).isDefaultColumn()) {
                                columnChoice.setSelectedIndex(i);
                                mapColumnFound = true;
                            }
                        }
                    }
                    mapToColState = mapColumnFound;
                }
	    }
	    else {
		mapDBcheckbox.setSelected(mapToColState && !mapToFunState);
	    }
	    columnChoice.setEnabled(mapToColState && !mapToFunState);
            // A saved function is restored through selectFunctionColumnChoice; otherwise the
            // function combo is set back to "None".
            if (mapToFunState)
                selectFunctionColumnChoice();
            else {
                mapFunctionCheckBox.setSelected(mapToFunState);
                functionChoice.setSelectedIndex(0);
            }
            
	    // Custom choices and the list SQL are restored based on whether the saved parameter has
	    // them, and the custom type comes from the saved SQL type.
	    if (currParam.getSelectionChoices() != null) {
		customSelectionDataType = currParam.getSqlType();
		customSelection = currParam.getSelectionChoices();
		useCustomSelection.setSelected(true);
	    }
	    else {
		customSelectionDataType = Types.VARCHAR;
		customSelection = null;
		useCustomSelection.setSelected(false);
	    }

	    if (currParam.getSqlSelect() != null) {
		sqlSelect = currParam.getSqlSelect();
		mapToSqlSelect.setSelected(true);
	    }
	    else {
		sqlSelect = null;
		mapToSqlSelect.setSelected(false);
	    }

	    int choiceSize = choiceMapToType.length;
	    for (int i = 0; i < choiceSize; i++) 
		if(choiceMapToType[i] == currParam.getSqlType()){
		    typeChoice.setSelectedIndex(i);
		    break;
		}

	    typeChoice.setEnabled(!mapToColState && !mapToFunState && !useCustomSelection.isSelected() &&
                    !mapToSqlSelect.isSelected());
	
            if (currParam.getDefaultSql() != null) {
                defaultSql = currParam.getDefaultSql();
                sqlDefaultRadio.setSelected(true);
            }
            else {
                defaultSql = null;
                regularDefaultRadio.setSelected(true);
            }

            // The all-option state is applied before the default list is built, so a saved
            // select-all label can head the rebuilt combo.
            updateAllowAllOptions(currParam);
            setDefaultValueUI(currParam);
	    
	    String dateformat = currParam.getDateFormat();
            
	    if (dateformat != null) {
            dateFormatCheckbox.setSelected(true);
		dateFormatText.setText(dateformat);
		dateFormatText.setEnabled(true);
	    }
	    else {
            dateFormatCheckbox.setSelected(false);
		dateFormatText.setText("");
	    }
	    
	    Object defaultValue = currParam.getDefaultValue();
            
	    // A formula default is shown as its source text, and the method returns before the plain
	    // default value is written.
	    Formula defaultValueVariable = currParam.getDefaultValueVariable();
	    if(defaultValueVariable != null) {
		defaultText.setText(defaultValueVariable.getText());
		return;
	    }
	    if(defaultValue != null)
		defaultText.setText(DataType.toString(defaultValue, dateformat));
	} 
	else {
	    // A parameter seen for the first time gets its own name as the prompt, all mappings
	    // cleared, and the type of the first available column. For callable statements, that type
	    // is then replaced by the declared procedure type.
	    promptText.setText(((String)paramChoice.getItemAt(paramIndex)));

	    mapDBcheckbox.setSelected(false);
	    mapFunctionCheckBox.setSelected(false);
	    useCustomSelection.setSelected(false);
	    mapToSqlSelect.setSelected(false);
	    sqlDefaultRadio.setSelected(false);
	    regularDefaultRadio.setSelected(true);
	    
	    customSelectionDataType = Types.VARCHAR;
	    customSelection = null;
	    sqlSelect = null;
            defaultSql = null;
	    
	    if (availColumn.size() > 0) {
		int target = getAvailColumn(0).getSqlType();
		for(int i = 0; i < choiceMapToType.length; i++)
		    if(target == choiceMapToType[i]){
			typeChoice.setSelectedIndex(i);
                        break;
                    }
	    }
		
	    setParamTypeForProcedure();
	    setDefaultValueUI();

	    setParamPanel(false);

	    defaultText.setText("");
	    dateFormatCheckbox.setSelected(false);
	    dateFormatText.setText("");
	}
    }

    /**
     * Swaps in new column and function combos, detaching this listener from the old ones first,
     * and reloads the columns for the given parameter. Both combos start disabled. The mapping
     * checkboxes' enabled states are applied last, after setEnableState(true), so they reflect
     * allowMapping.
     */
    private void resetColumnChoice(int paramIndex) {
	setEnableState(false);

	subPanel1b.remove(columnChoice);
	columnChoice.removeItemListener(this);

	subPanel5b.remove(functionChoice);
	functionChoice.removeItemListener(this);
        
	columnChoice = new JComboBox();
        functionChoice = new FunctionComboBox(this, container, availFunctions);
	try {
            availColumn = createAvailColumnList((String)paramChoice.getItemAt(paramIndex));
            updateAllowMapping();
        }
	catch (Exception ex) {
		availColumn = new Vector();
	}

        mapDBcheckbox.setEnabled(allowMapping && availColumn.size() > 0);
	typeChoice.setEnabled(!mapDBcheckbox.isSelected());

	// selectColumnChoice still reads the column checkbox's current state, which belongs to the
	// previous parameter; the combo is disabled again right after.
	setupColumnChoice();
	columnChoice.setEnabled(false);
	columnChoice.addItemListener(this);

	setupFunctionChoice();
	functionChoice.setEnabled(false);
	functionChoice.addItemListener(this);
        functionChoice.addActionListener(this);

	subPanel1b.add(columnChoice);
	subPanel5b.add(functionChoice);

        container.pack();
        container.validate();
        adjustPosition();
        
        if (availFunctions != null &&
            functionChoice.getWidth() > functionChoice.getDimensions().getWidth())
            functionChoice.setDimensions(functionChoice.getWidth(),
                                         functionChoice.getHeight());
	setEnableState(true);

        mapDBcheckbox.setEnabled(allowMapping && availColumn.size() > 0);
        mapFunctionCheckBox.setEnabled(allowMapping && databaseInfo != null);
        useCustomSelection.setEnabled(allowMapping);
        mapToSqlSelect.setEnabled(allowMapping);
    }

    private void setParamTypeForProcedure() {
	int index;

	// Applies only to callable statements. It is skipped when the declared type list is shorter
	// than the index or when the declared type is not in choiceMapToType.
	if(isCallableStmt) {
	    index = paramChoice.getSelectedIndex();
	    if(inParamType.size() > index){
		int dataType = ((Integer)inParamType.elementAt(index)).intValue();
		for(int i = 0; i < choiceMapToType.length; i++)
		    if(dataType == choiceMapToType[i]){
			typeChoice.setSelectedIndex(i);
			return;
		    }
	    }	    
	}
    }

    private void setupColumnChoice() {

	int size = availColumn.size();
	for (int i = 0; i < size; i++) {
	      columnChoice.addItem(getAvailColumn(i).getCompleteName());
	}
	// Preselects the default column, or the first one, once the items exist.
	selectColumnChoice();
    }

    private void setupFunctionChoice() {
        // "None" is always item 0, which the functionChoice handler and resetAttributePanel rely
        // on.
        functionChoice.addItem(LanguageEncoder.getText("None"));
        selectFunctionColumnChoice();
    }

    /**
     * Selects the first column marked as default, or index 0 when no column is marked. The type is
     * synced only once typeChoice exists, since it is still null during makeMainPanel.
     */
    private void selectColumnChoice() {
	boolean mapState = mapDBcheckbox.isSelected();

	columnChoice.setEnabled(mapState);
	if( !mapState ) {return;}
    
	boolean findColumn = false;
	int size = availColumn.size();
	int i = 0;

	while(i < size) {
	    if ( !(getAvailColumn(i).isDefaultColumn()) ) {
		i++;
	    }
	    else {
		columnChoice.setSelectedIndex(i);
		if(typeChoice != null)
		    setTypeChoice();
		findColumn = true;
		break;
	    }
	}

	if( !findColumn && columnChoice.getItemCount() != 0) {
	    columnChoice.setSelectedIndex(0);
	    if(typeChoice != null)
		setTypeChoice();
	}
    }

    private void selectFunctionColumnChoice() {
        boolean mapState = mapFunctionCheckBox.isSelected();

        // Listeners are detached while items are removed and selected, so these changes do not
        // re-enter actionPerformed or itemStateChanged. They are put back before both returns.
        ActionListener[] al = functionChoice.getActionListeners();
        ItemListener[] il = functionChoice.getItemListeners();

        for (ActionListener element : al)
            functionChoice.removeActionListener(element);

        for (ItemListener element : il)
            functionChoice.removeItemListener(element);

        functionChoice.setEnabled(mapState);

        if (!mapState) {
            functionChoice.setSelectedIndex(0);

            for (ActionListener element : al)
                functionChoice.addActionListener(element);

            for (ItemListener element : il)
                functionChoice.addItemListener(element);

            setParamPanel(false);
            return;
        }

        // Repopulates the list with "None" plus only those entries that contain '(' after their
        // first character; for example, "NOW()" is kept and "PI" is dropped.
        if (availFunctions != null) {
            int sizeFunGroups = availFunctions.size();
            functionChoice.removeAllItems();
            functionChoice.addItem(LanguageEncoder.getText("None"));
            for (int i = 0; i < sizeFunGroups; i++) {
                int sizeFun = ((Vector) availFunctions.get(i)).size();
                for (int j = 0; j < sizeFun; j++)
                {
                    String tmp = (String) ((Vector) availFunctions.get(i)).get(j);
                    if (tmp.indexOf('(') > 0)
                        functionChoice.addItem(tmp);
                }
            }

            functionChoice.validate();
        }

        // Before the function mapping has ever been unchecked, a saved function parameter is
        // restored from its stored text. Otherwise the function and its arguments are read from
        // the query around this parameter's name.
        if (!recheckMapToFunction &&
            queryInParam[paramChoice.getSelectedIndex()] != null &&
            queryInParam[paramChoice.getSelectedIndex()].isMapToFunctionOnly()) { //reloaded query params
            QueryInParam currentParam = queryInParam[paramChoice.getSelectedIndex()];

            if (currentParam != null) {
                String function = 
                    MapToFunction.getSelectedFunction(currentParam.getColumnName(), 
                                                      availFunctions);
                if (function != null) {
                    functionChoice.setSelectedItem(function);
                }
                
                setParamPanel(true);
                checkParamSet();
            }
        }
        else {
            try {
                String function = MapToFunction.getFunctionFromQuery(query, (String)paramChoice.getSelectedItem(),
                                                                     availFunctions);

                if (function != null) {
                    functionChoice.setSelectedItem(function);
                }

                Object[] params =
                        MapToFunction.getFunctionParamsFromQuery(query,
                                                                 (String)paramChoice.getSelectedItem());
                
                if (params != null && params.length > 0) {

                    setParamPanel(false);

                    // Extra query arguments beyond the combos that were built are ignored, and
                    // combos without a matching argument keep their placeholder.
                    for (int i = 0; i < functionParams.length; i++) {
                        if (i < params.length) {
                            params[i] = convertName((String)params[i], functionParams[i]);
                            functionParams[i].setSelectedItem(params[i]);
                        }
                    }

                    checkParamSet();
                }
            }
            catch (Exception e) {
                // A failure while reading the function from the query is shown to the user, and
                // the listeners are still re-attached below.
                new JMessageDialog(this, LanguageEncoder.getText("Error"), e.getMessage());
            }
        }

        for (ActionListener element : al)
            functionChoice.addActionListener(element);

        for (ItemListener element : il)
            functionChoice.addItemListener(element);
    }
    
    /**
     * Maps a bare or qualified name to a combo item ending in "." plus that name, first with the
     * full name and then with the part after its first dot. For example, "o.ID" against
     * "ORDERS.ID" fails the first pass and matches on "ID". When nothing matches, the possibly
     * shortened name is returned.
     */
    public String convertName(String name, JComboBox comboBox) {
        for (int i = 0; i < comboBox.getItemCount(); i++)
        {
            String colName = (String)comboBox.getItemAt(i);
            if (colName.endsWith("."+name))
                return colName;
        }
        
        if (name.contains(".")) {
            name = name.substring(name.indexOf('.')+1);
            
            for (int i = 0; i < comboBox.getItemCount(); i++)
            {
                String colName = (String)comboBox.getItemAt(i);
                if (colName.endsWith("."+name))
                    return colName;
            }
        }
        
        return name;
    }
    
    /**
     * The null checks cover buttons not yet created; OK and Cancel are made in init only after
     * makeMainPanel has run.
     */
    private void setEnableState(boolean state) {
	mapDBcheckbox.setEnabled(state);
	if (prevPanelButton != null)
	    prevPanelButton.setEnabled(state);
	if (cancelButton != null)
	    cancelButton.setEnabled(state);
	if (nextPanelButton != null)
	    nextPanelButton.setEnabled(state);
    }

    /**
     * Loads the available columns for a parameter; subclasses may override it, since
     * resetColumnChoice and makeMainPanel always go through this method.
     */
    protected Vector createAvailColumnList(String paramName) throws Exception {
	return AvailColumn.makeArray(queryFileInfo, paramName);
    }
   
    /**
     * Loads the functions and checks whether any signature has more than one character between its
     * parentheses. For example, "LEFT(str, n)" counts, while "ABS()" and "ABS(x)" do not. Errors
     * are printed, and availFunctions may then stay null.
     */
    private void createAvailFunctionList()
    {
        try {
            if (databaseInfo != null) {
                availFunctions = databaseInfo.getFunctions();

                boolean withArguments = false;

                for (Object availFunction : availFunctions) {
                    Vector innerVec = (Vector) availFunction;

                    for (Object element : innerVec) {
                        String temp = (String) element;
                        if (temp.indexOf(')')-temp.indexOf('(') > 2) {
                            withArguments = true;
                            break;
                        }
                    }

                    if (withArguments)
                        break;
                }

                // no function lists its arguments, so add a placeholder to each
                if (!withArguments)
                    for (int j = 0; j < availFunctions.size(); j++)
                    {
                        Vector innerVec = (Vector) availFunctions.get(j);

                        for (int i = 0; i < innerVec.size(); i++) {
                            String temp = (String)innerVec.get(i);
                            if (temp.indexOf('(') > -1)
                                innerVec.set(i, temp.subSequence(0, temp.indexOf('(')+1)+" Enter Parameter Type )");
                        }
                    }

                functionChoice.setAvailFunctions(availFunctions);
            }
        }
        catch (Exception e){ e.printStackTrace(); }
    }

    /**
     * Must be called before the user confirms, because it is read only when a free-text default is
     * parsed.
     */
    public void setDefaultValueRequired(boolean state) {
	defaultValueRequired = state;
    }

    /**
     * Exposes the built panel so that a container window can embed it.
     */
    public JPanel getMainPanel() {
	return mainPanel;
    }

    /**
     * Replaces each sequence entry with the current definition of the same name, so the sequence
     * holds the edited parameters. Both callers run it only after areAllInitialized, so every
     * queryInParam entry is non-null here.
     */
    private void makeParamInSequence() {
        if (paramInSequence == null)
            return;

        for (int i = 0; i < paramInSequence.length; i++) {
            for (int j = 0; j < paramInSequence[i].length; j++) {
                for (QueryInParam element : queryInParam) {
                    if (paramInSequence[i][j] != null &&
                        paramInSequence[i][j].getParamName().equals(element.getParamName()))
                        paramInSequence[i][j] = element;
                }
            }
        }
    }

    /**
     * Fills in the configured default pattern for DATE, TIME or TIMESTAMP when that pattern is
     * non-empty, and always rebuilds the default row. Other types keep the current text, and
     * passing false does nothing.
     */
    private void updateDateFormat(boolean selected) {
        if (selected) {
            if (choiceMapToType[typeChoice.getSelectedIndex()] == Types.DATE) {
                if (QbDateFormat.getDefaultDateFormat() != null &&
                    QbDateFormat.getDefaultDateFormat().length() > 0) {
                    dateFormatText.setText(QbDateFormat.getDefaultDateFormat());
                }
            }
            else if (choiceMapToType[typeChoice.getSelectedIndex()] == Types.TIME) {
                if (QbDateFormat.getDefaultTimeFormat() != null &&
                    QbDateFormat.getDefaultTimeFormat().length() > 0) {
                    dateFormatText.setText(QbDateFormat.getDefaultTimeFormat());
                }
            }
            else if (choiceMapToType[typeChoice.getSelectedIndex()] == Types.TIMESTAMP) {
                if (QbDateFormat.getDefaultTimestampFormat() != null &&
                    QbDateFormat.getDefaultTimestampFormat().length() > 0) {
                    dateFormatText.setText(QbDateFormat.getDefaultTimestampFormat());
                }
            }
            
            setDefaultValueUI();
        }
    }
    
    /**
     * The all option is allowed only when the parser finds comparison operators for this
     * parameter, none of them is "<>", and no function, SQL or custom mapping is active. For
     * example, "x = ?" allows it and "x <> ?" does not.
     */
    private boolean isAllowAllOptionEnabled() throws JSQLParserException {
        
        String param = paramChoice.getSelectedItem().toString();
        AllParser ap = new AllParser(query);
        ap.parse(param);
        
        ArrayList<String> compOps = ap.getComparisonOperators();
        
        if (compOps == null)
            return false;
        else {
            for (String compOp : compOps)
                if (compOp.trim().equals("<>"))
                    return false;
        }
        
        if (mapFunctionCheckBox.isSelected() ||
            mapToSqlSelect.isSelected() ||
            useCustomSelection.isSelected())
            return false;
        
        return true;
    }
    
    private void enableAllOptions(boolean enabled){ //only call this for QueryMultiValueInParam
        allOptionCheckBox.setEnabled(enabled);
        allOptionLabelText.setEnabled(enabled);
        allLabel.setEnabled(enabled);
        allUpdateButton.setEnabled(enabled);
    }
    
    /**
     * A parse failure is logged at FINEST and leaves the option disabled. With a saved parameter,
     * the multi-value reset runs first, but the saved flag and label are applied after it
     * regardless.
     */
    private void updateAllowAllOptions(QueryInParam qip){
        boolean isAllOptionEnabled = false;

        try {
            isAllOptionEnabled = isAllowAllOptionEnabled();
        }
        catch (JSQLParserException jsqlpe) {
            LOGGER.log(Level.FINEST, "Error when checking is allow all option enabled.", jsqlpe);
        }

        allOptionCheckBox.setEnabled(isAllOptionEnabled);

        if(qip != null)        {
            if(qip instanceof QueryMultiValueInParam){
                enableAllOptions(false);
                allOptionCheckBox.setSelected(false);
                allOptionLabelText.setText("");
            }
            allOptionCheckBox.setSelected(qip.isAllOptionEnabled());
            if(qip.isAllOptionEnabled()){
                allLabel.setEnabled(true);
                allOptionLabelText.setEnabled(true);
                allUpdateButton.setEnabled(true);
            }
            if(qip.getAllOptionLabel() != null){
                allOptionLabelText.setText(qip.getAllOptionLabel());
            }
        }
        else if(isMultiValue[paramChoice.getSelectedIndex()]){
            enableAllOptions(false);
            allOptionCheckBox.setSelected(false);
            allOptionLabelText.setText("");
        }
        // default label string
        else if(!allOptionCheckBox.isSelected()){
            allOptionLabelText.setText("");
            allOptionLabelText.setEnabled(false);
            allLabel.setEnabled(false);
            allUpdateButton.setEnabled(false);
        }
        else{
            allLabel.setEnabled(true);
            allOptionLabelText.setEnabled(true);

            // A checked option defaults the label to "Select All" for a column mapping, but only
            // when the label is empty; Update is enabled only in that mapping.
            if(mapDBcheckbox.isSelected()){
                if(allOptionLabelText.getText().length() == 0)
                    allOptionLabelText.setText("Select All");
                allUpdateButton.setEnabled(true);
            }
            else
                allUpdateButton.setEnabled(false);
        }
    }
    
    /**
     * Rebuilding the column-mapped list picks up the edited label as the first entry; other
     * mappings are left unchanged.
     */
    private void updateDefaultListWithAllOption(){
        if(mapDBcheckbox.isSelected())
            resetDefaultChoice(); 
    }
}
