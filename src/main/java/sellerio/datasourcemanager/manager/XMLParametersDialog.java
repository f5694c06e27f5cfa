/*
 * Lets the user define the input parameters found in an XML query condition, one at a time, and
 * then bundles them into a QueryInParamSet. The constructor parses the condition, builds the
 * panels and, when the query already has a parameter set, preloads it. One attribute panel is
 * shared by all parameters and shows the one selected in paramChoice. makeQueryInParam must save
 * that panel into queryInParam before the selection moves or the dialog closes, and
 * resetAttributePanel then reloads the panel for the new choice. Callers read isModified, isCancel
 * and getQueryInParamSet after the modal dialog returns.
 */
package sellerio.datasourcemanager.manager;

import java.awt.BorderLayout;
import java.awt.Color;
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
import java.sql.Types;
import java.text.ParseException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryMultiValueInParam;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbDateFormat;
import sellerio.common.util.internal.XMLDefaultTreeNode;
import sellerio.common.util.internal.XMLFieldInfo;
import sellerio.common.util.internal.XMLFileQueryInfo;

/**
 * Dialog for defining the QueryInParam object(s).
 */
public class XMLParametersDialog extends JDialog implements ActionListener, ItemListener {
    /**
     * Built parameters, indexed like the entries of paramChoice; an entry stays null until it is
     * loaded from the existing set or makeQueryInParam succeeds for it.
     */
    QueryInParam[] queryInParam = null;
    /**
     * Prompt-sequence groups; null means the parameters are not prompted in sequence. Its entries
     * are matched to queryInParam by parameter name in makeParamInSequence.
     */
    QueryInParam[][] paramInSequence = null;
    /**
     * Indexed by the same parameter position as paramChoice; row i is handed to the constructor of
     * parameter i.
     */
    int[][] inParamMap;

    // information extracted about the table
    XMLFileQueryInfo queryInfo;
    /**
     * Tree of condition fields, looked up by parameter name to find a parameter's column name and
     * field path.
     */
    XMLDefaultTreeNode conditionRoot;

    // layout variables
    protected JPanel mainPanel;
    /**
     * Containers whose child is swapped at run time: subPanel1b holds columnChoice, and subPanel2a
     * holds either defaultText or defaultChoice.
     */
    JPanel subPanel1b, subPanel2a;

    // Buttons
    JCheckBox mapDBcheckbox, useCustomSelection, dateFormatCheckbox;
    JCheckBox sequenceCheckbox;
    JComboBox paramChoice, columnChoice, typeChoice, defaultChoice;
    JButton prevParamButton, nextParamButton, prevPanelButton;
    JButton cancelButton, nextPanelButton, setupSelection;
    JButton sequenceButton;

    JTextField promptText, defaultText, dateFormatText;

    // meta data
    Vector distinctValue;

    // variables
    boolean showingDefaultText;
    /**
     * True once parameter i has a stored QueryInParam; every entry must be true before
     * getQueryInParamSet returns a set.
     */
    boolean[] isParamInitialized;
    /**
     * True where the parameter name also appears among the condition's multi-value parameters,
     * which makes makeQueryInParam build a QueryMultiValueInParam.
     */
    boolean[] isMultiValue;
    int nParam;
    /**
     * Index of the parameter whose values the attribute panel currently shows; the item listener
     * saves this one before switching.
     */
    int prevParamIndex = 0;
    /**
     * Order matters: typeChoice indices are positions in this array, and a field's type name or a
     * SQL type code is turned into a combo index by searching it.
     */
    public static final String[] XMLDataType = {"string", "int",
            "double", "boolean", "date"};
    /**
     * Condition text the parameters are parsed from; it is also given to the built set.
     */
    String condition;

    /**
     * Set only when OK succeeds with every parameter initialized.
     */
    private boolean modified = false;
    /**
     * When true, makeDefaultValueFromText rejects an empty default text.
     */
    private boolean defaultValueRequired = false;
    /**
     * Values from CustomSelectionDialog for the parameter on screen. resetAttributePanel reloads
     * or clears them on each switch, and they are stored into the parameter only while
     * useCustomSelection is checked.
     */
    private Vector customSelection = null;
    /**
     * SQL type of customSelection, used by setTypeChoice to pick the type entry; it is VARCHAR
     * when there is no custom selection.
     */
    private int customSelectionDataType = Types.VARCHAR;
    /**
     * Window that is repacked after a widget swap so the new component gets laid out.
     */
    private Window container = this;
    private boolean isCancel = false;
    /**
     * When false, the sequence controls are hidden and no prompt sequence is loaded from the
     * existing set.
     */
    private boolean showPromptSequence = true;

    /**
     * QueryInParam ui
     * @param f The parent dialog.
     * @param queryInfo The specified query conditions.
     * @param conditionRoot The root node of the condition fields.
     * @param showPromptSequence The flag whether to display the prompt sequence or not.
     * @throws Exception The exception cannot be handled.
     */
    public XMLParametersDialog(JDialog f, XMLFileQueryInfo queryInfo, XMLDefaultTreeNode conditionRoot, boolean showPromptSequence) throws Exception {
        // Opens as a modal dialog over the parent. The fields are set before init because init and
        // makeMainPanel read condition, queryInfo and showPromptSequence.
        super(f, true);
        this.queryInfo = queryInfo;
        this.conditionRoot = conditionRoot;
        this.showPromptSequence = showPromptSequence;
        condition = queryInfo.getCondition();
        // init must run before setPosition so that pack measures the finished layout.
        init();
        setPosition();
    }

    /**
     * Order matters: paramInSequence must be known before makeMainPanel sets the sequence
     * checkbox, and makeMainPanel must set nParam and create isParamInitialized before the loop
     * below uses them.
     */
    private void init() throws Exception {
        inParamMap = QueryInParamSet.makeParamMap(condition);
        setBackground(Color.lightGray);
        setTitle(LanguageEncoder.getText("Initialize Parameters"));
        JPanel bpanel = (JPanel) getContentPane();
        bpanel.setLayout(new BorderLayout());

        if (showPromptSequence && queryInfo.getInSet() != null)
            paramInSequence = queryInfo.getInSet().getParameterInPromptSequence();

        makeMainPanel();
        if (queryInfo.getInSet() != null) {
            // Replaces the empty array made in makeMainPanel. The loop reads indexes 0 to nParam -
            // 1, so the existing set must hold at least nParam entries, in paramChoice order.
            queryInParam = queryInfo.getInSet().getParameter();
            boolean displayDefaults = false;
            for (int i = 0; i < nParam; i++)
                if (queryInParam[i] != null) {
                    isParamInitialized[i] = true;
                    if (i == 0) {
                        // only the first parameter's properties are displayed right away
                        displayDefaults = true;
                    }
                }
            // The panel shows parameter 0 at start, so it is refreshed only when that parameter
            // has stored values; the others are loaded when the user selects them.
            if (displayDefaults)
                resetAttributePanel();
        }

        // The OK and Cancel buttons are created only after makeMainPanel and the refresh above, so
        // code run earlier sees them as null, which setEnableState allows for.
        JPanel okPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        okPanel.add(nextPanelButton = new JButton(LanguageEncoder.getText("OK")));
        okPanel.add(cancelButton = new JButton(LanguageEncoder.getText("Cancel")));
        cancelButton.addActionListener(this);
        nextPanelButton.addActionListener(this);
        bpanel.add(mainPanel, BorderLayout.CENTER);
        bpanel.add(okPanel, BorderLayout.SOUTH);
    }

    private void setPosition() {
        pack();
        setLocationRelativeTo(getParent());
    }

    private void makeMainPanel() throws Exception {
        mainPanel = new JPanel();
        mainPanel.setBorder(new TitledBorder(LanguageEncoder.getText("IN Parameters")));
        mainPanel.setLayout(new BorderLayout());

        JPanel topPanel = new JPanel(new BorderLayout());
        JScrollPane scroll = new JScrollPane();
        JTextArea sqlText;
        // The condition is shown read-only so the user can see where each parameter occurs.
        scroll.getViewport().add(sqlText = new JTextArea(condition, 4, 50));
        sqlText.setEditable(false);
        Dimension d = scroll.getPreferredSize();
        // Caps the height at 150 pixels and keeps the width, so a long condition scrolls instead
        // of growing the dialog.
        if (d.getHeight() > 150)
            scroll.setPreferredSize(new Dimension((int) d.getWidth(), 150));

        JPanel sequencePanel = new JPanel();
        sequencePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        sequencePanel.add(sequenceCheckbox = new JCheckBox(LanguageEncoder.getText("Prompt parameter in sequence")));
        sequencePanel.add(sequenceButton = new JButton(LanguageEncoder.getText("Config")));
        // An existing prompt sequence turns the option on; otherwise Config stays disabled until
        // the checkbox is checked.
        if (paramInSequence != null) {
            sequenceCheckbox.setSelected(true);
            sequenceButton.setEnabled(true);
        } else {
            sequenceCheckbox.setSelected(false);
            sequenceButton.setEnabled(false);
        }

        sequenceCheckbox.addItemListener(this);
        sequenceButton.addActionListener(this);

        if (showPromptSequence) {
            topPanel.add(BorderLayout.NORTH, scroll);
            topPanel.add(BorderLayout.CENTER, sequencePanel);
        } else
            topPanel.add(BorderLayout.CENTER, scroll);

        JPanel paramPanel = new JPanel();
        paramChoice = new JComboBox();
        String[] paramName = QueryParser.getAllParameters(condition);
        String[] multiValueParamName = QueryParser.getMultiValueParameters(condition);

        // The parameter positions in this combo define the index used by every per-parameter array
        // below.
        nParam = paramName.length;
        for (int i = 0; i < nParam; i++)
            paramChoice.addItem(paramName[i]);
        isParamInitialized = new boolean[nParam];
        isMultiValue = new boolean[nParam];

        // A parameter is multi-value when its name also appears in the multi-value list; for
        // example, names {a, b} with multi-value {b} give isMultiValue {false, true}.
        for (int i = 0; i < nParam; i++) {
            isMultiValue[i] = false;
            if (multiValueParamName != null)
                for (int j = 0; j < multiValueParamName.length; j++)
                    if (paramName[i].equals(multiValueParamName[j])) {
                        isMultiValue[i] = true;
                        j = multiValueParamName.length; // jump out of the loop
                    }
            isParamInitialized[i] = false;
        }

        // Fresh array; init replaces it when the query already has a parameter set.
        queryInParam = new QueryInParam[nParam];
        paramPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        paramPanel.add(new JLabel(LanguageEncoder.getText("Parameter")));
        paramPanel.add(paramChoice);
        paramChoice.addItemListener(this);
        topPanel.add(BorderLayout.SOUTH, paramPanel);

        JPanel attributePanel = new JPanel();
        attributePanel.setBorder(new TitledBorder(LanguageEncoder.getText("Attributes")));
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        attributePanel.setLayout(gbl);

        JPanel subPanel1 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        JPanel subPanel1a = new JPanel();
        subPanel1a.add(mapDBcheckbox = new JCheckBox(LanguageEncoder.getText("Map to XML field")));
        mapDBcheckbox.addItemListener(this);
        columnChoice = new JComboBox();
        subPanel1b = new JPanel();
        subPanel1b.add(columnChoice);
        // Runs before typeChoice is created, which is why selectColumnChoice checks typeChoice for
        // null.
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

        JPanel subPanel3 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        JPanel subPanel3a = new JPanel();
        subPanel3a.add(useCustomSelection = new JCheckBox(LanguageEncoder.getText("Use custom selection choices")));
        useCustomSelection.addItemListener(this);
        setupSelection = new JButton(LanguageEncoder.getText("Setup Choices"));
        JPanel subPanel3b = new JPanel();
        subPanel3b.add(setupSelection);
        // Enabled only while useCustomSelection is checked.
        setupSelection.setEnabled(false);
        setupSelection.addActionListener(this);

        subPanel3.add(subPanel3a);
        subPanel3.add(subPanel3b);

        gbc.insets = new Insets(0, 5, 5, 5);
        gbl.setConstraints(subPanel3, gbc);
        attributePanel.add(subPanel3);

        JPanel subPanel2 = new JPanel(new BorderLayout());
        subPanel2a = new JPanel(new FlowLayout());
        subPanel2a.add(new JLabel(LanguageEncoder.getText("Default Value")));
        subPanel2a.add(defaultText = new JTextField(10));
        // The default widget starts as the text field; defaultChoice is added only when a field
        // mapping or custom selection is chosen.
        showingDefaultText = true;
        defaultChoice = new JComboBox();
        JPanel subPanel2b = new JPanel(new FlowLayout());
        subPanel2b.add(new JLabel(LanguageEncoder.getText("Data Type")));
        subPanel2b.add(typeChoice = new JComboBox());
        // addAllTypes also preselects the type of the first condition field.
        addAllTypes(typeChoice);
        subPanel2.add(BorderLayout.WEST, subPanel2a);
        subPanel2.add(BorderLayout.EAST, subPanel2b);

        gbc.insets = new Insets(5, 5, 0, 5);
        gbl.setConstraints(subPanel2, gbc);
        attributePanel.add(subPanel2);

        JPanel subPanel4 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        JPanel subPanel4a = new JPanel();
        subPanel4a.add(dateFormatCheckbox = new JCheckBox(LanguageEncoder.getText("Custom date format")));
        dateFormatCheckbox.addItemListener(this);
        dateFormatText = new JTextField(10);
        // Enabled only through the date-format checkbox.
        dateFormatText.setEnabled(false);
        JPanel subPanel4b = new JPanel();
        subPanel4b.add(dateFormatText);

        subPanel4.add(subPanel4a);
        subPanel4.add(subPanel4b);

        gbc.insets = new Insets(0, 5, 5, 5);
        gbl.setConstraints(subPanel4, gbc);
        attributePanel.add(subPanel4);

        JPanel UIpanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        UIpanel.setBorder(new TitledBorder(LanguageEncoder.getText("User Interface")));
        UIpanel.add(new JLabel(LanguageEncoder.getText("Prompt Name:")));
        // The prompt starts as the first parameter's name; resetAttributePanel sets it again on
        // each switch.
        UIpanel.add(promptText = new JTextField((String) paramChoice.getItemAt(0), 20));

        JPanel bodyPanel = new JPanel(new BorderLayout());
        bodyPanel.add(BorderLayout.NORTH, attributePanel);
        bodyPanel.add(BorderLayout.CENTER, UIpanel);

        JPanel flowPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        flowPanel.add(prevParamButton = new JButton(LanguageEncoder.getText("Previous Parameter")));
        flowPanel.add(nextParamButton = new JButton(LanguageEncoder.getText("Next Parameter")));
        prevParamButton.addActionListener(this);
        nextParamButton.addActionListener(this);

        // For example, with a single parameter both Previous and Next start disabled.
        setFlowButtons();

        mainPanel.add(BorderLayout.NORTH, topPanel);
        mainPanel.add(BorderLayout.CENTER, bodyPanel);
        mainPanel.add(BorderLayout.SOUTH, flowPanel);
    }

    /**
     * Specifies how to react when ItemEvent occurs.
     *
     * @param e ItemEvent
     */
    public void itemStateChanged(ItemEvent e) {
        Object source = e.getSource();
        // if user selects a different parameter with the drop-down list
        if (source == paramChoice &&
                prevParamIndex != paramChoice.getSelectedIndex()) {
            // The parameter being left is saved first; if its values are invalid, prevParamIndex
            // stays put, the panel is not reloaded and the combo box is set back to that
            // parameter.
            if (makeQueryInParam(prevParamIndex)) {
                prevParamIndex = paramChoice.getSelectedIndex();
                resetAttributePanel();
            } else {
                paramChoice.setSelectedIndex(prevParamIndex);
            }
        } else if (source == mapDBcheckbox) {
            // Mapping to a field and custom selection exclude each other, and unchecking the other
            // box fires its own listener. Mapping fixes the data type and date handling, so the
            // type combo and the date-format option are disabled while it is on.
            if (mapDBcheckbox.isSelected() && useCustomSelection.isSelected())
                useCustomSelection.setSelected(false);
            typeChoice.setEnabled(!mapDBcheckbox.isSelected());
            selectColumnChoice();
            setDefaultValueUI();
            if (mapDBcheckbox.isSelected()) {
                dateFormatCheckbox.setSelected(false);
                dateFormatCheckbox.setEnabled(false);
            } else {
                dateFormatCheckbox.setEnabled(true);
            }
        } else if (source == columnChoice) {
            // A new column can carry a different data type and different distinct values, so the
            // type and the default choices are refreshed.
            setTypeChoice();
            setDefaultValueUI();
        } else if (source == useCustomSelection) {
            // The custom selection's own SQL type decides the data type, so the type combo is
            // locked and any custom date format is cleared.
            if (mapDBcheckbox.isSelected() && useCustomSelection.isSelected())
                mapDBcheckbox.setSelected(false);
            setupSelection.setEnabled(useCustomSelection.isSelected());
            typeChoice.setEnabled(!useCustomSelection.isSelected());
            setTypeChoice();
            setDefaultValueUI();
            if (useCustomSelection.isSelected()) {
                dateFormatCheckbox.setSelected(false);
                dateFormatCheckbox.setEnabled(false);
            } else {
                dateFormatCheckbox.setEnabled(true);
            }
        } else if (source == dateFormatCheckbox) {
            if (dateFormatCheckbox.isSelected()) {
                dateFormatText.setEnabled(true);
            } else {
                dateFormatText.setEnabled(false);
            }
        } else if (source == sequenceCheckbox) {
            sequenceButton.setEnabled(sequenceCheckbox.isSelected());
            if (!sequenceCheckbox.isSelected()) {
                // Unchecking discards the configured sequence; checking the box again starts from
                // none until Config is used.
                paramInSequence = (QueryInParam[][]) null;
            }
        }
    }

    /**
     * Specifies actions to be performed in response to some event.
     *
     * @param e ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        // Reset on every action, so isCancel is true only when Cancel was the last button pressed.
        isCancel = false;
        Object source = e.getSource();
        int index = paramChoice.getSelectedIndex();
        if (source == prevParamButton || source == nextParamButton) {
            // The values on screen are saved before moving, and nothing moves on invalid input.
            // Changing the combo's selection fires itemStateChanged, which saves the same
            // parameter again under prevParamIndex and then reloads the panel.
            if (makeQueryInParam(index)) {
                isParamInitialized[index] = true;
                if (e.getSource() == prevParamButton && index > 0)
                    paramChoice.setSelectedIndex(--index);
                else if (e.getSource() == nextParamButton && index < (nParam - 1))
                    paramChoice.setSelectedIndex(++index);
            }
        } else if (source == nextPanelButton) {
            if (makeQueryInParam(index)) {
                // A null set means at least one parameter was never saved, so paramString below is
                // non-empty before its trailing separator is cut.
                QueryInParamSet set = getQueryInParamSet();
                if (set == null) {
                    // Find out which one is not initialized
                    String paramString = "";
                    int count = 0;
                    for (int i = 0; i < isParamInitialized.length; i++)
                        if (!isParamInitialized[i]) {
                            paramString += (String) paramChoice.getItemAt(i) + ", ";
                            count++;
                        }
                    // For example, with parameters a, b and c where a and c are unsaved, the text
                    // grows to "a, c, ", is trimmed to "a, c", count is 2 and the plural message
                    // is used.
                    paramString = paramString.substring(0, paramString.length() - 2);
                    String message;

                    if (count == 1)
                        message = LanguageEncoder.getText("Parameter:") + " " + paramString + " " + LanguageEncoder.getText("is not initialized");
                    else
                        message = LanguageEncoder.getText("Parameters:") + " " + paramString + " " + LanguageEncoder.getText("are not initialized");
                    new JMessageDialog(this, LanguageEncoder.getText("Error"), message);
                } else {
                    modified = true;
                    setVisible(false);
                    dispose();
                }
            }
        } else if (source == cancelButton) {
            isCancel = true;
            setVisible(false);
            dispose();
        } else if (source == setupSelection) {
            CustomSelectionDialog cDialog;
            // The dialog receives the SQL type of the current type choice and the current choice
            // list. Its results are kept only if it reports a change, and the type and default
            // widgets are refreshed either way.
            cDialog = new CustomSelectionDialog(this, queryInfo, DataType.findType(XMLDataType[typeChoice.getSelectedIndex()]), customSelection);
            cDialog.setVisible(true);
            if (cDialog.isModified()) {
                customSelection = cDialog.getSelectedValues();
                customSelectionDataType = cDialog.getSQLType();
            }
            setTypeChoice();
            setDefaultValueUI();
        } else if (source == sequenceButton) {
            // The dialog is given queryInParam as stored so far; values on screen count only once
            // they are saved.
            ConfigParamSequenceDialog dialog = new ConfigParamSequenceDialog(this, queryInfo, queryInParam, paramInSequence);
            dialog.setVisible(true);
            if (dialog.isModified()) {
                paramInSequence = dialog.getParameterInPromptSequence();
            }
        }
    }

    public boolean isModified() {
        return modified;
    }

    /**
     * Sets the data type choice based on whether the parameter maps
     * to an XML field or uses custom selection. If no matching type
     * is found, the first item (string) is selected.
     */
    private void setTypeChoice() {
        // mapState is true when either option fixes the type, and the type combo is then locked.
        boolean mapState = mapDBcheckbox.isSelected() ||
                useCustomSelection.isSelected();
        typeChoice.setEnabled(!mapState);
        boolean typeFound = false;
        if (mapDBcheckbox.isSelected()) {
            // columnChoice index 0 is Not Applicable, so field i sits at combo index i + 1. For
            // example, combo index 3 reads field 2, and if its type is "double", typeChoice moves
            // to index 2.
            int index = columnChoice.getSelectedIndex();
            // if mapDBcheckbox is selected, make sure
            // index is not 0 (Not Applicable)
            if (mapState && index == 0) {
                // index++ lets the loop below read the first field. selectColumnChoice then picks
                // the mapped field or the first one, and it may call this method again with a
                // nonzero index.
                index++;
                selectColumnChoice();
            }
            for (int i = 0; i < XMLDataType.length; i++) {
                if ((index > 0) && queryInfo.getConditionInfo()[index - 1].getDataType()
                        .equals(XMLDataType[i])) {
                    typeChoice.setSelectedIndex(i);
                    typeFound = true;
                }
            }
        } else if (useCustomSelection.isSelected()) {
            for (int i = 0; i < XMLDataType.length; i++) {
                // Custom selection compares SQL type codes rather than type names.
                if (customSelectionDataType == DataType.findType(XMLDataType[i])) {
                    typeChoice.setSelectedIndex(i);
                    typeFound = true;
                }
            }
        }
        // This also covers the case where neither option is checked, so typeChoice falls back to
        // string.
        if (!typeFound)
            typeChoice.setSelectedIndex(0); // default to the first (string)
    }

    /**
     * Adds all the data type options to the data-type choice.
     * If there are condition fields, the data type of the first
     * field is selected.
     *
     * @param choice The drop-down menu.
     */
    private void addAllTypes(JComboBox choice) {
        for (String element : XMLDataType)
            choice.addItem(element);
        // Nothing is preselected when the query has no condition fields; otherwise the type name
        // of field 0 is matched against XMLDataType.
        if (queryInfo.getConditionInfo() == null)
            return;

        String datatype = queryInfo.getConditionInfo()[0].getDataType();
        for (int i = 0; i < XMLDataType.length; i++) {
            if (XMLDataType[i].equals(datatype))
                choice.setSelectedIndex(i);
        }
    }

    private void setFlowButtons() {
        // For example, with 3 parameters and index 2 selected, Previous is enabled and Next is
        // disabled.
        int nParameter = paramChoice.getItemCount();
        int index = paramChoice.getSelectedIndex();
        prevParamButton.setEnabled(index > 0);
        nextParamButton.setEnabled(index < nParameter - 1);
    }

    private void setDefaultValueUI() {
        // The text field is used when neither option is on. Otherwise the combo is rebuilt on
        // every call, so its items follow the current column or custom choices.
        if (!mapDBcheckbox.isSelected() && !useCustomSelection.isSelected()) {
            if (!showingDefaultText)
                removeDefaultChoice();
        } else if (mapDBcheckbox.isSelected() || useCustomSelection.isSelected()) {
            resetDefaultChoice();
        }
    }

    private void removeDefaultChoice() {
        // setEnableState(true) enables mapDBcheckbox unconditionally, so its prior state is saved
        // here and restored at the end; the buttons are disabled only while the widget is swapped.
        boolean saveState = mapDBcheckbox.isEnabled();
        setEnableState(false);
        showingDefaultText = true;
        subPanel2a.remove(defaultChoice);
        // The typed default is cleared, because a value chosen in the combo is not carried back
        // into the text.
        defaultText.setText("");
        subPanel2a.add(defaultText);

        // Repacking and validating lay out the swapped-in component.
        container.pack();
        container.validate();

        setEnableState(true);
        mapDBcheckbox.setEnabled(saveState);
    }

    private void resetDefaultChoice() {
        boolean saveState = mapDBcheckbox.isEnabled();
        setEnableState(false);
        // Removes whichever widget is currently shown.
        if (showingDefaultText) {
            subPanel2a.remove(defaultText);
            showingDefaultText = false;
        } else
            subPanel2a.remove(defaultChoice);
        // A new combo is built each time instead of clearing the old one.
        defaultChoice.removeItemListener(this);
        defaultChoice = new JComboBox();
        if (useCustomSelection.isSelected()) {
            // An empty vector is created so that makeDefaultValueFromChoice can still read
            // customSelection.
            if (customSelection == null)
                customSelection = new Vector();
            for (int i = 0; i < customSelection.size(); i++) {
                // Null choices are skipped, so combo positions no longer match vector positions
                // when nulls exist; makeDefaultValueFromChoice skips the same nulls when reading.
                if (customSelection.elementAt(i) != null)
                    defaultChoice.addItem(customSelection.elementAt(i).toString());
            }
        } else {
            // This branch is reached only with mapping on, where selectColumnChoice keeps
            // columnChoice at index 1 or above while fields exist. index - 1 gives the field,
            // whose distinct values fill the combo and are kept in distinctValue for reading the
            // choice back.
            XMLFieldInfo fieldInfo = queryInfo.getConditionInfo()[columnChoice.getSelectedIndex() - 1];
            distinctValue = QueryParser.getDistinctValues(queryInfo, fieldInfo.getColumnName());
            if (distinctValue != null) {
                int size = distinctValue.size();
                for (int i = 0; i < size; i++) {
                    if (distinctValue.elementAt(i) != null)
                        defaultChoice.addItem(distinctValue.elementAt(i).toString());
                }
            }
        }

        // Preselects the stored default by comparing its string form with each item; with no
        // match, the combo keeps its first item.
        QueryInParam currParam = queryInParam[paramChoice.getSelectedIndex()];
        if (currParam != null) {
            Object defaultValue = currParam.getDefaultValue();
            if (defaultValue != null) {
                String defaultString = defaultValue.toString();
                for (int i = 0; i < defaultChoice.getItemCount(); i++)
                    if (((String) defaultChoice.getItemAt(i)).equals(defaultString)) {
                        defaultChoice.setSelectedIndex(i);
                        break;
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
     * An empty array, with no parameters, counts as all initialized.
     */
    private boolean areAllInitialized() {
        for (int i = 0; i < isParamInitialized.length; i++)
            if (!isParamInitialized[i])
                return false;
        return true;
    }

    private Object makeDefaultValue() {
        // A ParseException from the text makes the default null without a message.
        // IllegalArgumentException and NumberFormatException pass up to makeQueryInParam, which
        // shows the error.
        if (showingDefaultText)
            try {
                return makeDefaultValueFromText();
            } catch (ParseException ex) {
                return null;
            }
        else
            return makeDefaultValueFromChoice();
    }

    private Object makeDefaultValueFromChoice() {
        // The combo index maps back through the same list that filled the combo.
        if (useCustomSelection.isSelected())
            return elementAtChoice(customSelection, defaultChoice.getSelectedIndex());
        return elementAtChoice(distinctValue, defaultChoice.getSelectedIndex());
    }

    static Object elementAtChoice(Vector values, int index) {
        // Counts only non-null elements so that the combo index lands on the right vector element;
        // for example, values [x, null, y] show as [x, y], and index 1 skips the null and returns
        // y.
        int shown = 0;
        for (int i = 0; i < values.size(); i++)
            if (values.elementAt(i) != null && shown++ == index)
                return values.elementAt(i);
        return values.elementAt(index);
    }

    private Object makeDefaultValueFromText()
            throws IllegalArgumentException, NumberFormatException, ParseException {
        String text = defaultText.getText();
        text = text.trim();
        // Turns the chosen type name into a SQL type code, then maps that code into the form
        // DataType.createObject receives.
        int dataType = DataType.mapType(DataType.findType(XMLDataType[typeChoice.getSelectedIndex()]));
        // an empty default value is allowed unless one is required
        if (defaultValueRequired && text.equals("")) {
            // makeQueryInParam matches this exact message text, so the two must stay equal.
            throw new IllegalArgumentException("Missing default value.");
        }
        String dateformat = null;
        // A non-blank custom format is checked here. An error text from checkDateFormat is thrown,
        // and makeQueryInParam shows it as is only when it ends with the invalid-symbol wording.
        if (dateFormatCheckbox.isSelected()) {
            if ((dateFormatText.getText() != null) &&
                    !dateFormatText.getText().trim().equals("")) {
                dateformat = dateFormatText.getText();
                String error;
                if ((error = QbDateFormat.checkDateFormat(dateformat)) != null)
                    throw new IllegalArgumentException(error);
            }
        }

        // Blank text yields no default, except when the mapped type code is 7, where the empty
        // text is still passed to createObject.
        if (text.equals("") && dataType != 7)
            return null;
        return DataType.createObject(text, dataType, dateformat);
    }

    public QueryInParamSet getQueryInParamSet() {
        // A null result signals that some parameter was never saved; otherwise the prompt sequence
        // is first pointed at the current objects.
        if (!areAllInitialized())
            return null;
        makeParamInSequence();
        return new QueryInParamSet(queryInParam, paramInSequence, condition);
    }

    private boolean makeQueryInParam(int paramIndex) {
        // Reads the attribute panel as it stands, not anything stored for paramIndex, so it must
        // run while the panel still shows that parameter.
        String paramName = (String) paramChoice.getItemAt(paramIndex);
        String promptName = promptText.getText();
        boolean mapToColumn = mapDBcheckbox.isSelected();
        String dateformat = null;
        if (dateFormatCheckbox.isSelected()) {
            if ((dateFormatText.getText() != null) &&
                    !dateFormatText.getText().trim().equals("")) {
                dateformat = dateFormatText.getText();
                // invalid formatting symbols are reported by the
                // default value setup below
            }
        }
        // The column name comes from the condition tree by parameter name, not from columnChoice.
        String columnName = conditionRoot.getField(paramName).getColumnName();
        int sqlType = DataType.findType(XMLDataType[typeChoice.getSelectedIndex()]);
        Object defaultValue;
        try {
            defaultValue = makeDefaultValue();
        } catch (Exception ex) {
            // The message is chosen by matching the exception text thrown in
            // makeDefaultValueFromText; any other failure, such as a number that does not parse,
            // gets the type-mismatch message.
            if (ex.getMessage() != null &&
                    ex.getMessage().equals("Missing default value.")) {
                new JMessageDialog(this,
                        LanguageEncoder.getText("Error"),
                        LanguageEncoder.getText("Please specify a default value for this parameter."));
            } else if (ex.getMessage() != null &&
                    ex.getMessage().endsWith("is invalid symbol for date format!")) {
                new JMessageDialog(this,
                        LanguageEncoder.getText("Error"), ex.getMessage());
            } else
                new JMessageDialog(this,
                        LanguageEncoder.getText("Error"),
                        LanguageEncoder.getText("Default value doesn't match data type."));
            // Marks the parameter as unsaved and returns false, so the caller keeps the panel on
            // it.
            isParamInitialized[paramIndex] = false;
            return false;
        }
        // A name in the multi-value list gets the multi-value subclass; both classes receive the
        // same arguments, and the subclass takes one extra null.
        if (!isMultiValue[paramIndex])
            queryInParam[paramIndex] = new QueryInParam(inParamMap[paramIndex], paramName, promptName, mapToColumn, "", columnName, sqlType, defaultValue, null);
        else
            queryInParam[paramIndex] = new QueryMultiValueInParam(inParamMap[paramIndex], paramName, promptName, mapToColumn, "", columnName, sqlType, defaultValue, null, null);

        queryInParam[paramIndex].setDateFormat(dateformat);
        // Choices are stored only while custom selection is checked; resetAttributePanel treats
        // non-null choices as that option being on.
        if (useCustomSelection.isSelected())
            queryInParam[paramIndex].setSelectionChoices(customSelection);
        isParamInitialized[paramIndex] = true;
        return true;
    }

    private void resetAttributePanel() {
        // Reloads the panel for the parameter now selected; resetColumnChoice first installs a
        // fresh column combo set to Not Applicable.
        setFlowButtons();
        int paramIndex = paramChoice.getSelectedIndex();
        resetColumnChoice();

        if (isParamInitialized[paramIndex]) {
            QueryInParam currParam = queryInParam[paramIndex];
            promptText.setText(currParam.getPromptName());
            boolean state = currParam.isMapToColumn();
            String dateformat = currParam.getDateFormat();

            if (dateformat != null) {
                dateFormatCheckbox.setSelected(true);
                dateFormatText.setText(dateformat);
            } else {
                dateFormatCheckbox.setSelected(false);
                dateFormatText.setText("");
            }

            // setSelected fires this dialog's item listener when the state changes, which runs the
            // mapping branch of itemStateChanged.
            mapDBcheckbox.setSelected(state);
            selectColumnChoice();
            columnChoice.setEnabled(state);

            // FIRST - check whether this param has custom selection
            // THEN - use the param's sqlType to determine data type
            if (currParam.getSelectionChoices() != null) {
                // The stored SQL type doubles as the custom selection's type, so setTypeChoice
                // picks the same entry.
                customSelectionDataType = currParam.getSqlType();
                customSelection = currParam.getSelectionChoices();
                useCustomSelection.setSelected(true);
            } else {
                customSelectionDataType = Types.VARCHAR;
                customSelection = null;
                useCustomSelection.setSelected(false);
            }
            // Matches the stored SQL type against each type name; the type combo stays editable
            // only when neither option fixes it.
            for (int i = 0; i < XMLDataType.length; i++)
                if (DataType.findType(XMLDataType[i]) == currParam.getSqlType())
                    typeChoice.setSelectedIndex(i);

            typeChoice.setEnabled(!state && !useCustomSelection.isSelected());
            // Runs after both options are restored, so the default widget matches them.
            setDefaultValueUI();

            Object defaultValue = currParam.getDefaultValue();
            // Filled last because removeDefaultChoice clears the text when it swaps the combo out.
            defaultText.setText(DataType.toString(defaultValue, dateformat));
        } else {
            // An unsaved parameter starts with its own name as prompt, no options, and the first
            // condition field's type, as addAllTypes chose at start.
            promptText.setText((String) paramChoice.getItemAt(paramIndex));
            mapDBcheckbox.setSelected(false);
            useCustomSelection.setSelected(false);
            customSelectionDataType = Types.VARCHAR;
            customSelection = null;
            String datatype = queryInfo.getConditionInfo()[0].getDataType();
            for (int i = 0; i < XMLDataType.length; i++) {
                if (XMLDataType[i].equals(datatype))
                    typeChoice.setSelectedIndex(i);
            }

            setDefaultValueUI();
            defaultText.setText("");
            dateFormatCheckbox.setSelected(false);
            dateFormatText.setText("");
        }
    }

    private void resetColumnChoice() {
        // Swaps in a new combo instead of editing the old one. The listener is detached first and
        // attached last, so filling and selecting items here fire no events into itemStateChanged.
        boolean saveState = mapDBcheckbox.isEnabled();
        setEnableState(false);
        subPanel1b.remove(columnChoice);

        columnChoice.removeItemListener(this);
        columnChoice = new JComboBox();
        typeChoice.setEnabled(!mapDBcheckbox.isSelected());
        setupColumnChoice();
        // Starts on Not Applicable and disabled; selectColumnChoice re-enables and reselects it
        // when mapping is turned on.
        columnChoice.setSelectedIndex(0);
        columnChoice.setEnabled(false);
        columnChoice.addItemListener(this);
        subPanel1b.add(columnChoice);

        container.pack();
        container.validate();

        setEnableState(true);
        mapDBcheckbox.setEnabled(saveState);
    }

    private void setupColumnChoice() {
        // Index 0 is the Not Applicable entry, so field i of the condition info sits at index i +
        // 1.
        columnChoice.addItem(LanguageEncoder.getText("Not Applicable"));
        for (int i = 0; i < queryInfo.getConditionInfo().length; i++)
            columnChoice.addItem(queryInfo.getConditionInfo()[i].getAlias());
        selectColumnChoice();
    }

    private void selectColumnChoice() {
        // With mapping off, the combo is disabled and set to Not Applicable. With mapping on, the
        // field whose path matches the selected parameter's field in conditionRoot is chosen; if
        // none matches, the first field is used, or Not Applicable when there are no fields.
        boolean mapState = mapDBcheckbox.isSelected();
        columnChoice.setEnabled(mapState);
        if (!mapState) {
            columnChoice.setSelectedIndex(0);
            return;
        }
        boolean findColumn = false;
        for (int i = 0; i < queryInfo.getConditionInfo().length; i++) {
            if (queryInfo.getConditionInfo()[i].equalsPath(conditionRoot.getField((String) paramChoice.getSelectedItem()))) {
                columnChoice.setSelectedIndex(i + 1);
                // typeChoice is null while makeMainPanel is still building the panel, before the
                // type combo exists.
                if (typeChoice != null)
                    setTypeChoice();
                findColumn = true;
                break;
            }
        }
        if (!findColumn) {
            if (columnChoice.getItemCount() == 1)
                columnChoice.setSelectedIndex(0);
            else {
                columnChoice.setSelectedIndex(1);
                if (typeChoice != null)
                    setTypeChoice();
            }
        }
    }

    private void setEnableState(boolean state) {
        // The null checks cover buttons not yet created when this runs during construction.
        mapDBcheckbox.setEnabled(state);
        if (prevPanelButton != null)
            prevPanelButton.setEnabled(state);
        if (cancelButton != null)
            cancelButton.setEnabled(state);
        if (nextPanelButton != null)
            nextPanelButton.setEnabled(state);
    }

    /**
     * Specifies whether to require a default value.
     * @param state The boolean flag.
     */
    public void setDefaultValueRequired(boolean state) {
        // Read by makeDefaultValueFromText each time a parameter is saved, so it takes effect for
        // saves made after the call.
        defaultValueRequired = state;
    }

    /**
     * Gets the main panel.
     * @return The main panel.
     */
    public JPanel getMainPanel() {
        return mainPanel;
    }

    public boolean isCancel() {
        return isCancel;
    }

    /**
     * Replaces the entries of the prompt sequence with the current
     * QueryInParam objects of the same parameter name.
     */
    private void makeParamInSequence() {
        // Called only from getQueryInParamSet after areAllInitialized, so every queryInParam
        // element is non-null here.
        if (paramInSequence == null)
            return;
        for (int i = 0; i < paramInSequence.length; i++) {
            for (int j = 0; j < paramInSequence[i].length; j++) {
                for (QueryInParam element : queryInParam) {
                    // Null slots are left as they are; a slot whose name matches is replaced by
                    // the object now stored under that name.
                    if (paramInSequence[i][j] != null && paramInSequence[i][j].getParamName().equals(element.getParamName())) {
                        paramInSequence[i][j] = element;
                    }
                }
            }
        }
    }
}
