/*
 * Shows a modal dialog where the user enters one value, or a set of values, for each report
 * parameter, then converts the entries into typed objects that the caller reads after the dialog
 * closes. The constructor takes parallel per-parameter arrays, all indexed by parameter position.
 * It builds a grid with a label and an input for each parameter: a single-select choice, a
 * multi-select list with select-all and select-none icons, or a text field with an optional
 * calendar button. Parameters are split into consecutive cascade groups by seq. Changing an input
 * in one group asks ReportInfo for the next group's choices and defaults, then refills and enables
 * those inputs. OK converts every entry into the array returned by getValues, and Reset restores
 * the defaults.
 */
package sellerio.reportdesigner.PageViewer.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.sql.Types;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;

import sellerio.common.client.ServerMessage;
import sellerio.common.paramquery.OurPanel;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbDateFormat;

/**
 * The dialog is its own ActionListener for buttons, text fields and choices, and its own
 * ItemListener for multi-select lists. Every handler therefore works out what happened by
 * comparing the event source with the component arrays.
 */
public class EnterParamDialog extends CDialog implements ActionListener, ItemListener {

    private static final Logger LOGGER = Logger.getLogger(
            EnterParamDialog.class.getName());

    /**
     * Pixels added to both the packed width and the packed height in init, so the dialog opens
     * larger than its preferred size.
     */
    public static final int DIALOG_SIZE_INCREMENT = 50;

    /**
     * Holds a select-all button per parameter. Only multi-value combo parameters get one; every
     * other slot stays null.
     */
    JButton[] allButton;

    /**
     * Holds a select-none button per parameter, filled the same way as allButton.
     */
    JButton[] noneButton;

    /**
     * Per parameter, whether a single-value text field whose text equals allOptionLabel is
     * accepted as that literal label instead of being parsed to the parameter's type.
     */
    boolean[] isAllOptionEnabled;

    String[] allOptionLabel;

    String[] columnName;

    /**
     * Choice values per parameter, in the order they are shown. getPanel and the cascade handlers
     * replace each row with a null-free copy, so a selected position indexes the matching value.
     */
    Object[][] choice;

    /**
     * Together with useComboBox this picks the input kind. Combo plus multi gives a List, combo
     * alone gives a CChoice, and anything else gives a text field; multi-value text is split by
     * readMultiValues.
     */
    boolean[] isMultiValue;

    boolean[] useComboBox;

    /**
     * Holds the java.sql.Types code per parameter. It is mapped through DataType to parse text and
     * to decide whether a parameter gets a calendar button.
     */
    int[] sqlType;

    CButton okButton;

    CButton resetButton;

    /**
     * Input components per parameter index. For each index only the array matching its input kind
     * (choiceArray, textArray or listArray) holds a component; the other two hold null there.
     */
    CChoice choiceArray[];

    CTextField textArray[];

    List listArray[];

    Component parent;

    /**
     * Converted values written by areAllValid, one slot per parameter. It stays null until OK is
     * first pressed.
     */
    Object[] outputObj;

    /**
     * Default value per parameter. For multi-value combo parameters it must be a Vector, because
     * resetPanel casts it.
     */
    Object[] defaultValue;

    /**
     * Marks parameters resolved through a security option. They get no row on screen, and their
     * value is the marker string USE_SECURITY_OPTION.
     */
    boolean[] isSecParamMapped;

    String[] dateFormat;

    CButton[] dateButArray;

    /**
     * Values from an earlier run. An entry equal to UnMapped means there is none, and defaultValue
     * is used instead. Only combo parameters read it.
     */
    Object[] prevParamVal;

    ReportInfo reportInfo;

    /**
     * Sizes of consecutive cascade groups. For example, {2, 3} puts parameters 0-1 in group 0 and
     * parameters 2-4 in group 1. A null seq turns cascading off.
     */
    int[] seq;

    CPanel paramPanel;

    GridBagLayout gbl;

    GridBagConstraints gbc;

    /**
     * Passed unchanged to ReportInfo.getNextParamOrderValues.
     */
    int[] mapping;

    /**
     * Per parameter, a value above -1 keeps that parameter off screen. getFirstIndex treats the
     * first entry at or below -1 as the first visible parameter.
     */
    int[] reorderedMapping;

    public EnterParamDialog(final ReportInfo reportInfo, final Frame frame,
            final String[] columnName, final Object[][] choice,
            final boolean[] isMultiValue, final boolean[] useComboBox,
            final int[] sqlType, final Object[] defaultValue,
            final boolean[] isSecParamMapped, final String[] dateFormat,
            final Object[] prevParamVal, final int[] seq, final int[] mapping,
            final int[] reorderedMapping, final boolean[] isAllOptionEnabled,
            final String[] allOptionLabel) {
        // The dialog is modal, so showing it blocks the caller until OK succeeds or the window is
        // closed. The arrays are stored as references, so rows of choice that are replaced later
        // are also seen through the caller's array.
        super(frame, "Enter Dialog", true);

        this.reportInfo = reportInfo;
        this.columnName = columnName;
        this.choice = choice;
        this.isMultiValue = isMultiValue;
        this.useComboBox = useComboBox;
        this.sqlType = sqlType;
        this.defaultValue = defaultValue;
        this.isSecParamMapped = isSecParamMapped;
        this.dateFormat = dateFormat;
        this.prevParamVal = prevParamVal;
        this.seq = seq;
        this.mapping = mapping;
        this.reorderedMapping = reorderedMapping;
        this.isAllOptionEnabled = isAllOptionEnabled;
        this.allOptionLabel = allOptionLabel;

        // init must run after every field is assigned, because building the panel reads all of the
        // arrays.
        init();
    }

    private void init() {
        setBackground(Color.lightGray);

        // The border text uses the plural form only when there is more than one parameter.
        if (columnName.length > 1) {
            setBorder("Please enter values");
        } else {
            setBorder("Please enter value");
        }
        // getPanel also applies the defaults through resetPanel, so the size computed by pack
        // reflects the filled-in components.
        add("Center", getPanel());
        // Center the dialog on the screen.
        final Dimension screensize = getToolkit().getScreenSize();
        // pack computes the preferred size first; the width and height read below, and the centred
        // position, are derived from it.
        pack();
        final int width = getSize().width;
        final int height = getSize().height;

        // Closing the window only hides and disposes the dialog. outputObj keeps whatever
        // areAllValid last wrote, which is null if OK was never pressed.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                setVisible(false);
                dispose();
            }
        });

        // DO_NOTHING_ONCLOSE leaves closing entirely to the window listener above.
        setDefaultCloseOperation(DO_NOTHING_ONCLOSE);
        // Centres the packed size, then grows both sides by DIALOG_SIZE_INCREMENT. For example, a
        // 400x300 dialog on a 1600x900 screen is placed at (600, 300) and sized 450x350, so its
        // centre sits 25 pixels right of and below the screen centre.
        setBounds((screensize.width - width) / 2,
                (screensize.height - height) / 2,
                width + DIALOG_SIZE_INCREMENT, height + DIALOG_SIZE_INCREMENT);
    }

    private CPanel getPanel() {
        // gbl, gbc and paramPanel are kept in fields because the cascade handlers revalidate and
        // repaint paramPanel later.
        gbl = new GridBagLayout();
        gbc = new GridBagConstraints();
        paramPanel = new CPanel(gbl);

        gbc.anchor = GridBagConstraints.WEST;

        // Every array is sized to all parameters, so positions line up with columnName even for
        // parameters that get no row.
        choiceArray = new CChoice[columnName.length];
        textArray = new CTextField[columnName.length];
        dateButArray = new CButton[columnName.length];
        listArray = new List[columnName.length];
        allButton = new JButton[columnName.length];
        noneButton = new JButton[columnName.length];

        int tmp1;
        // The first pass creates calendar buttons for visible, non-combo parameters whose mapped
        // type is a date or time. The second pass then checks dateButArray to choose the text
        // field layout.
        for (tmp1 = 0; tmp1 < columnName.length; tmp1++) {
            // A reorderedMapping entry above -1 hides the parameter, so it needs no calendar
            // button.
            if ((reorderedMapping != null) && (tmp1 < reorderedMapping.length)
                    && (reorderedMapping[tmp1] > -1)) {
                continue;
            }
            if (!useComboBox[tmp1] && DataType.isDateTime(DataType
                    .mapType(sqlType[tmp1]))) {
                dateButArray[tmp1] = new CButton("Calendar");
            }
        }

        int gridy = 0;
        // Each parameter takes one grid row. A multi-value combo parameter takes an extra row
        // above it for the select-all and select-none icons, which is why gridy also advances
        // inside that branch.
        for (tmp1 = 0; tmp1 < columnName.length; tmp1++) {
            Component comp = null;
            final Component labelComp = new CLabel(columnName[tmp1]);

            if (useComboBox[tmp1]) {
                Object[] array = choiceArray;
                if (isMultiValue[tmp1]) {
                    array = listArray;
                    final OurPanel selectionPanel = makeSelectionPanel(tmp1);
                    gbc.gridx = 2;
                    gbc.gridy = gridy;
                    gridy++;
                    gbc.fill = GridBagConstraints.HORIZONTAL;
                    gbc.anchor = GridBagConstraints.LINE_END;
                    // The top inset separates the icon row from the previous parameter's input;
                    // the first parameter needs no gap.
                    if (tmp1 > 0) {
                        gbc.insets = new Insets(12, 0, 0, 0);
                    } else {
                        gbc.insets = new Insets(0, 0, 0, 0);
                    }
                    gbc.weightx = 0.5;
                    gbc.weighty = 0;
                    gbc.gridwidth = 1;
                    gbl.setConstraints(selectionPanel, gbc);
                    paramPanel.add(selectionPanel);
                }
                // The null-free copy is stored back in choice before the component is filled. This
                // keeps a list or choice position and the same position in choice[tmp1] referring
                // to the same value.
                comp = createComponent(isMultiValue[tmp1],
                        choice[tmp1] = withoutNulls(choice[tmp1]), array, tmp1);
            } else {
                // Date and time text fields get a panel with the field in the centre and the
                // calendar button on the east side.
                if (dateButArray[tmp1] != null) {
                    final CPanel panel = new CPanel(new BorderLayout());
                    textArray[tmp1] = new CTextField(
                            "To be filled in", 20);
                    // Pressing Enter in the field fires actionPerformed, which cascades to the
                    // next group.
                    textArray[tmp1].addActionListener(this);
                    panel.add("Center", textArray[tmp1]);
                    final OurPanel panel2 = new OurPanel(new GridLayout(1, 2, 0,
                            0));
                    panel2.add(dateButArray[tmp1]);
                    dateButArray[tmp1].addActionListener(this);
                    panel.add("East", panel2);
                    comp = panel;
                } else {
                    textArray[tmp1] = new CTextField(
                            "To be filled in", 20);
                    textArray[tmp1].addActionListener(this);
                    comp = textArray[tmp1];
                }
            }

            gbc.gridy = gridy;
            gridy++;
            gbc.gridx = 0;
            gbc.fill = GridBagConstraints.NONE;
            gbc.insets = new Insets(1, 1, 1, 1);
            gbc.weightx = 0;
            gbc.weighty = 0;
            gbc.gridwidth = 1;
            // The label goes in column 0 without stretching.
            gbl.setConstraints(labelComp, gbc);
            // only add the component if the parameter is visible in this dialog
            if ((reorderedMapping == null)
                    || (tmp1 >= reorderedMapping.length)
                    || (reorderedMapping[tmp1] <= -1)) {
                // Components are still created for hidden and security-mapped parameters so that
                // every index stays valid. They are simply not added to the panel.
                if (!isSecParamMapped[tmp1]) {
                    paramPanel.add(labelComp);
                }
            }

            gbc.gridx = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(1, 1, 1, 1);
            gbc.weightx = 0;
            gbc.weighty = 0;
            // The input spans columns 1 and 2, below the icon row placed in column 2.
            gbc.gridwidth = 2;
            gbl.setConstraints(comp, gbc);
            // only add the component if the parameter is visible in this dialog
            if ((reorderedMapping == null)
                    || (tmp1 >= reorderedMapping.length)
                    || (reorderedMapping[tmp1] <= -1)) {
                if (!isSecParamMapped[tmp1]) {
                    paramPanel.add(comp);
                }
            }
        }

        final CPanel mainPanel = new CPanel();
        // resetPanel touches only the parameter components, so it can run before the buttons below
        // are created.
        resetPanel();
        mainPanel.add("Center", paramPanel);
        final CPanel buttonPanel = new CPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(resetButton = new CButton("Reset"));
        buttonPanel.add(okButton = new CButton("OK"));
        // Both buttons report to actionPerformed, which tells them apart by source.
        okButton.addActionListener(this);
        resetButton.addActionListener(this);
        mainPanel.add("South", buttonPanel);
        return mainPanel;
    }

    /**
     * Returns the array filled by the last areAllValid call, not a copy. It is null before OK is
     * pressed.
     */
    Object[] getValues() {
        return outputObj;
    }

    /**
     * Restores each input to its default, enables only the inputs of the first cascade group, and
     * gives focus to parameter 0's input. Also used by the Reset button.
     */
    private void resetPanel() {
        for (int tmp1 = 0; tmp1 < columnName.length; tmp1++) {
            // With seq null, getOrderIndex returns 0 for every index. If reorderedMapping is also
            // null, getFirstIndex returns 0, so every input ends up enabled.
            final int orderIndex = getOrderIndex(tmp1);
            if (useComboBox[tmp1]) {
                if (isMultiValue[tmp1]) {
                    final Vector defaultStr = new Vector();
                    // A previous value takes priority unless it is the UnMapped marker. Its
                    // prevParamVal slot must be non-null, because equals is called on it.
                    if ((prevParamVal != null) && (tmp1 < prevParamVal.length)
                            && !prevParamVal[tmp1].equals("UnMapped")) {
                        defaultStr.add(DataType.toString(prevParamVal[tmp1],
                                dateFormat[tmp1]));
                    } else {
                        // Otherwise every entry of the default Vector is used. Items are compared
                        // as strings formatted with the parameter's date format.
                        final Iterator iter = ((Vector) defaultValue[tmp1])
                                .iterator();
                        while (iter.hasNext()) {
                            defaultStr.add(DataType.toString(iter.next(),
                                    dateFormat[tmp1]));
                        }
                    }

                    // Matching items are selected and scrolled into view. Non-matching items are
                    // deselected only when some default exists, so with no defaults the list keeps
                    // its current selection.
                    for (int tmp4 = 0; tmp4 < listArray[tmp1].getItemCount(); tmp4++) {
                        boolean isDefault = false;
                        final Iterator iter1 = defaultStr.iterator();
                        while (iter1.hasNext()) {
                            if (iter1.next().equals(
                                    listArray[tmp1].getItem(tmp4))) {
                                isDefault = true;
                                break;
                            }
                        }
                        if (isDefault) {
                            listArray[tmp1].select(tmp4);
                            listArray[tmp1].makeVisible(tmp4);
                        } else if (!defaultStr.isEmpty()) {
                            listArray[tmp1].deselect(tmp4);
                        }
                    }
                    // An input starts enabled only when its group number equals the value of
                    // getFirstIndex(). Disabled inputs wait for valueChanged or actionPerformed to
                    // refill and enable them.
                    if (orderIndex == getFirstIndex()) {
                        listArray[tmp1].setEnabled(true);
                    } else {
                        listArray[tmp1].setEnabled(false);
                    }
                } else {
                    String defaultStr = "";
                    if ((prevParamVal != null) && (tmp1 < prevParamVal.length)
                            && !prevParamVal[tmp1].equals("UnMapped")) {
                        defaultStr = DataType.toString(prevParamVal[tmp1],
                                dateFormat[tmp1]);
                    } else {
                        defaultStr = DataType.toString(defaultValue[tmp1],
                                dateFormat[tmp1]);
                    }
                    for (int tmp4 = 0; tmp4 < choiceArray[tmp1].getItemCount(); tmp4++) {
                        // If several items match, the last match stays selected.
                        if (defaultStr.equals(choiceArray[tmp1].getItem(tmp4))) {

                            choiceArray[tmp1].select(tmp4);
                        }
                    }
                    if (orderIndex == getFirstIndex()) {
                        choiceArray[tmp1].setEnabled(true);
                    } else {
                        choiceArray[tmp1].setEnabled(false);
                    }
                }
            } else {
                // Text defaults come only from defaultValue, never from prevParamVal. A default
                // whose string form is [null] is treated as absent, and the placeholder is shown
                // instead.
                if ((defaultValue[tmp1] != null)
                        && !defaultValue[tmp1].toString().equals("[null]")) {
                    final String defaultStr = DataType.toString(
                            defaultValue[tmp1], dateFormat[tmp1]);
                    textArray[tmp1].setText(defaultStr);
                } else {
                    textArray[tmp1].setText("To be filled in");
                }
                if (orderIndex == getFirstIndex()) {
                    textArray[tmp1].setEnabled(true);
                } else {
                    textArray[tmp1].setEnabled(false);
                }
            }
            // Selecting the placeholder lets the first keystroke replace it.
            if ((textArray[tmp1] != null)
                    && textArray[tmp1].getText().equals(
                    "To be filled in")) {
                textArray[tmp1].selectAll();
            }
            // Focus goes to parameter 0 whichever kind of input it has, even if that parameter is
            // hidden.
            if (tmp1 == 0) {

                if (textArray[tmp1] != null) {
                    textArray[tmp1].requestFocusInWindow();

                } else if (choiceArray[tmp1] != null) {
                    choiceArray[tmp1].requestFocusInWindow();

                } else if (listArray[tmp1] != null) {
                    listArray[tmp1].requestFocusInWindow();
                }

            }
        }
    }

    /**
     * Returns the first parameter index of cascade group order by adding up the sizes of the
     * earlier groups. With seq {2, 3, 1}, order 2 gives 2 + 3 = 5. order must not exceed
     * seq.length.
     */
    private int getParamIndex(final int order) {
        if (seq == null) {
            return 0;
        }
        int ct = 0;
        for (int tmp1 = 0; tmp1 < order; tmp1++) {
            ct += seq[tmp1];
        }
        return ct;
    }

    /**
     * Returns the cascade group that holds parameter index by walking running totals of seq. With
     * seq {2, 3, 1}, indexes 0-1 give 0, indexes 2-4 give 1 and index 5 gives 2. An index past the
     * last group, such as 6, falls back to group 0, and so does any index when seq is null.
     */
    private int getOrderIndex(final int index) {
        if (seq == null) {
            return 0;
        }
        int ct = 0;
        int tmp1;
        for (tmp1 = 0; tmp1 < seq.length; tmp1++) {
            if (index < ct + seq[tmp1]) {
                break;
            }
            ct += seq[tmp1];
        }
        if (tmp1 == seq.length) {
            tmp1 = 0;
        }
        return tmp1;
    }

    /**
     * Item events come only from multi-select lists, because they are the only components
     * registered with addItemListener.
     */
    public void itemStateChanged(ItemEvent e) {
        valueChanged(e.getSource());
    }

    /**
     * Cascades a change in a multi-select list. It finds the list that fired and, unless that list
     * is in the last group, fetches the next group's choices from ReportInfo using the values of
     * every earlier parameter. It then refills and enables the next group's inputs. The select-all
     * and select-none buttons also call it directly.
     */
    public void valueChanged(Object source) {
        try {
            for (int tmp1 = 0; tmp1 < listArray.length; tmp1++) {
                // Lists before getFirstIndex() are ignored.
                if ((listArray[tmp1] != null) && (source == listArray[tmp1])
                        && (tmp1 >= getFirstIndex())) {
                    final int order = getOrderIndex(tmp1);

                    if (seq == null) {
                        return;
                    }
                    // The last group has nothing after it to refill.
                    if (order == seq.length - 1) {
                        return;
                    }

                    final int index = getParamIndex(order + 1);

                    // values holds parameters 0 to index-1, which is every group up to and
                    // including the changed one. The whole array is null if any entry fails to
                    // convert.
                    final Object[] values = getSelectedValues(index);
                    // The returned Vector holds two Object[][] arrays: element 0 is the choices
                    // and element 1 the defaults, each with one row per parameter of the next
                    // group, in order.
                    final Vector nextLevelParams = reportInfo
                            .getNextParamOrderValues(order + 1, values, mapping);
                    final Object[][] paramChoice = (Object[][]) nextLevelParams
                            .get(0);
                    final Object[][] defaultVals = (Object[][]) nextLevelParams
                            .get(1);

                    for (int tmp2 = 0; tmp2 < paramChoice.length; tmp2++) {
                        // Nulls are removed so that list positions map back into choice, which is
                        // updated below.
                        paramChoice[tmp2] = withoutNulls(paramChoice[tmp2]);
                        if (useComboBox[index + tmp2]) {
                            if (isMultiValue[index + tmp2]) {
                                // Item listeners are detached for the rebuild and reattached
                                // afterwards in the same order, so none of them receive item
                                // events while items are removed and added.
                                final ItemListener[] il = listArray[index + tmp2]
                                        .getItemListeners();
                                int tmp3 = 0;
                                for (tmp3 = 0; tmp3 < il.length; tmp3++) {
                                    listArray[index + tmp2]
                                            .removeItemListener(il[tmp3]);
                                }
                                listArray[index + tmp2].removeAll();

                                if (paramChoice[tmp2] != null) {
                                    for (int k = 0; k < paramChoice[tmp2].length; k++) {
                                        // Date, time and timestamp values are shown formatted with
                                        // the parameter's date format; other types use toString.
                                        // This list path selects no defaults.
                                        if ((sqlType[index + tmp2] != Types.TIMESTAMP)
                                                && (sqlType[index + tmp2] != Types.TIME)
                                                && (sqlType[index + tmp2] != Types.DATE)) {
                                            listArray[index + tmp2].add(
                                                    paramChoice[tmp2][k]
                                                    .toString());
                                        } else {
                                            listArray[index + tmp2]
                                                    .add(QbDateFormat
                                                            .getFormattedDateTime(
                                                                    (java.util.Date) paramChoice[tmp2][k],
                                                                    dateFormat[index
                                                                    + tmp2]));
                                        }
                                    }
                                }

                                for (tmp3 = 0; tmp3 < il.length; tmp3++) {
                                    listArray[index + tmp2]
                                            .addItemListener(il[tmp3]);
                                }
                                listArray[index + tmp2].setEnabled(true);
                            } else {
                                // Action listeners are detached around the choice rebuild in the
                                // same way as the list listeners above.
                                final ActionListener[] il = choiceArray[index
                                        + tmp2].getActionListeners();
                                int tmp3 = 0;
                                for (tmp3 = 0; tmp3 < il.length; tmp3++) {
                                    choiceArray[index + tmp2]
                                            .removeActionListener(il[tmp3]);
                                }
                                choiceArray[index + tmp2].removeAllItems();
                                if (paramChoice[tmp2] != null) {
                                    for (int k = 0; k < paramChoice[tmp2].length; k++) {

                                        choiceArray[index + tmp2]
                                                .add(paramChoice[tmp2][k]
                                                .toString());
                                        // Each item equal to one of the defaults is selected, so
                                        // the last match wins.
                                        for (int l = 0; l < defaultVals[tmp2].length; l++) {
                                            if (paramChoice[tmp2][k]
                                                    .equals(defaultVals[tmp2][l])) {
                                                choiceArray[index + tmp2]
                                                        .setSelectedIndex(k);
                                            }
                                        }
                                    }
                                }
                                for (tmp3 = 0; tmp3 < il.length; tmp3++) {
                                    choiceArray[index + tmp2]
                                            .addActionListener(il[tmp3]);
                                }
                                choiceArray[index + tmp2].setEnabled(true);
                            }
                            // choice is updated so that later lookups by selected position read
                            // the new values.
                            choice[index + tmp2] = paramChoice[tmp2];
                        } else {
                            // Text inputs in the next group keep their text; they are only
                            // enabled, their placeholder is selected, and they get focus.
                            textArray[index + tmp2].setEnabled(true);
                            if (textArray[index + tmp2].getText().equals(
                                    "To be filled in")) {
                                textArray[index + tmp2].selectAll();
                            }
                            textArray[index + tmp2].requestFocusInWindow();
                        }
                    }
                    // Only the first list matching the source is handled.
                    break;
                }
            }

            // Revalidating lets the layout adjust to changed item counts.
            paramPanel.validate();
            paramPanel.repaint();
        } catch (final Exception ex) {
            LOGGER.log(Level.WARNING, "Failed to perform action", ex);
        }
    }

    /**
     * Checks the event source against each group of components in turn: OK and Reset, the
     * select-all and select-none icons, text fields and choices that cascade to the next group,
     * and the calendar buttons. The blocks run one after another, so an early return inside the
     * cascade blocks also skips the calendar loop.
     */
    public void actionPerformed(ActionEvent e) {
        final Object source = e.getSource();

        if (source == okButton) {
            // On success the dialog closes and getValues holds the result. On failure the dialog
            // stays open with a message listing the parameters that were not converted.
            if (areAllValid()) {
                setVisible(false);
                dispose();
            } else {
                showError();
            }
        } else if (source == resetButton) {
            resetPanel();
        }

        // allButton and noneButton slots are null for non-list parameters. The source never equals
        // null, so those indexes are skipped.
        for (int tmp1 = 0; tmp1 < allButton.length; tmp1++) {

            if (source == allButton[tmp1]) {

                final int cnt = listArray[tmp1].getItemCount();

                for (int tmp2 = 0; tmp2 < cnt; tmp2++) {
                    listArray[tmp1].select(tmp2);
                }
                // Calling select on a java.awt.List does not generate item events, so the cascade
                // is started directly.
                valueChanged(listArray[tmp1]);
            } else if (source == noneButton[tmp1]) {
                final int cnt = listArray[tmp1].getItemCount();
                for (int tmp2 = 0; tmp2 < cnt; tmp2++) {
                    listArray[tmp1].deselect(tmp2);
                }
                valueChanged(listArray[tmp1]);
            }

        }

        try {
            // Runs the same cascade as valueChanged for a text field that sent Enter, or for the
            // synthetic event from the calendar below. Here lists in the next group also get their
            // defaults selected, and listeners are not detached.
            for (int tmp1 = 0; tmp1 < textArray.length; tmp1++) {
                if ((textArray[tmp1] != null) && (source == textArray[tmp1])
                        && (tmp1 >= getFirstIndex())) {
                    final int order = getOrderIndex(tmp1);

                    if (seq == null) {
                        return;
                    }
                    if (order == seq.length - 1) {
                        return;
                    }

                    final int index = getParamIndex(order + 1);

                    final Object[] values = getSelectedValues(index);
                    final Vector nextLevelParams = reportInfo
                            .getNextParamOrderValues(order + 1, values, mapping);
                    final Object[][] paramChoice = (Object[][]) nextLevelParams
                            .get(0);
                    final Object[][] defaultVals = (Object[][]) nextLevelParams
                            .get(1);

                    for (int tmp2 = 0; tmp2 < paramChoice.length; tmp2++) {
                        paramChoice[tmp2] = withoutNulls(paramChoice[tmp2]);
                        if (useComboBox[index + tmp2]) {
                            if (isMultiValue[index + tmp2]) {
                                // The removeAll call clears this list's items before the new
                                // choices are added.
                                listArray[index + tmp2].removeAll();
                                if (paramChoice[tmp2] != null) {
                                    for (int k = 0; k < paramChoice[tmp2].length; k++) {
                                        listArray[index + tmp2].add(
                                                paramChoice[tmp2][k].toString());
                                        for (int l = 0; l < defaultVals[tmp2].length; l++) {
                                            if (paramChoice[tmp2][k]
                                                    .equals(defaultVals[tmp2][l])) {
                                                listArray[index + tmp2]
                                                        .select(k);
                                            }
                                        }
                                    }
                                }
                                listArray[index + tmp2].setEnabled(true);
                            } else {
                                choiceArray[index + tmp2].removeAll();
                                if (paramChoice[tmp2] != null) {
                                    for (int k = 0; k < paramChoice[tmp2].length; k++) {
                                        choiceArray[index + tmp2]
                                                .add(paramChoice[tmp2][k]
                                                .toString());
                                        for (int l = 0; l < defaultVals[tmp2].length; l++) {
                                            if (paramChoice[tmp2][k]
                                                    .equals(defaultVals[tmp2][l])) {
                                                choiceArray[index + tmp2]
                                                        .setSelectedIndex(k);
                                            }
                                        }

                                    }
                                }
                                choiceArray[index + tmp2].setEnabled(true);
                            }
                            choice[index + tmp2] = paramChoice[tmp2];
                        } else {
                            textArray[index + tmp2].setEnabled(true);
                            if (textArray[index + tmp2].getText().equals(
                                    "To be filled in")) {
                                textArray[index + tmp2].selectAll();
                            }
                            textArray[index + tmp2].requestFocusInWindow();
                        }
                    }
                    break;
                }
            }
            // Runs the same cascade for a changed choice. After refilling, each list in the next
            // group also gets this dialog added as an item listener.
            for (int tmp1 = 0; tmp1 < choiceArray.length; tmp1++) {
                if ((choiceArray[tmp1] != null) && (source == choiceArray[tmp1])
                        && (tmp1 >= getFirstIndex())) {
                    final int order = getOrderIndex(tmp1);

                    if (seq == null) {
                        return;
                    }
                    if (order == seq.length - 1) {
                        return;
                    }

                    final int index = getParamIndex(order + 1);

                    final Object[] values = getSelectedValues(index);
                    final Vector nextLevelParams = reportInfo
                            .getNextParamOrderValues(order + 1, values, mapping);
                    final Object[][] paramChoice = (Object[][]) nextLevelParams
                            .get(0);
                    final Object[][] defaultVals = (Object[][]) nextLevelParams
                            .get(1);

                    for (int tmp2 = 0; tmp2 < paramChoice.length; tmp2++) {
                        paramChoice[tmp2] = withoutNulls(paramChoice[tmp2]);
                        if (useComboBox[index + tmp2]) {
                            if (isMultiValue[index + tmp2]) {
                                listArray[index + tmp2].removeAll();
                                if (paramChoice[tmp2] != null) {
                                    for (int k = 0; k < paramChoice[tmp2].length; k++) {
                                        listArray[index + tmp2].add(
                                                paramChoice[tmp2][k].toString());
                                        for (int l = 0; l < defaultVals[tmp2].length; l++) {
                                            if (paramChoice[tmp2][k]
                                                    .equals(defaultVals[tmp2][l])) {
                                                listArray[index + tmp2]
                                                        .select(k);
                                            }
                                        }
                                    }
                                }
                                listArray[index + tmp2].setEnabled(true);
                                listArray[index + tmp2].addItemListener(this);
                            } else {
                                choiceArray[index + tmp2].removeAllItems();
                                if (paramChoice[tmp2] != null) {
                                    for (int k = 0; k < paramChoice[tmp2].length; k++) {
                                        choiceArray[index + tmp2]
                                                .add(paramChoice[tmp2][k]
                                                .toString());
                                        for (int l = 0; l < defaultVals[tmp2].length; l++) {
                                            if (paramChoice[tmp2][k]
                                                    .equals(defaultVals[tmp2][l])) {
                                                choiceArray[index + tmp2]
                                                        .setSelectedIndex(k);
                                            }
                                        }

                                    }
                                }
                                choiceArray[index + tmp2].setEnabled(true);
                            }
                            choice[index + tmp2] = paramChoice[tmp2];
                        } else {
                            textArray[index + tmp2].setEnabled(true);
                            if (textArray[index + tmp2].getText().equals(
                                    "To be filled in")) {
                                textArray[index + tmp2].selectAll();
                            }
                            textArray[index + tmp2].requestFocusInWindow();
                        }
                    }
                    break;
                }
            }
            paramPanel.validate();
            paramPanel.repaint();
        } catch (final Exception ex) {
            LOGGER.log(Level.WARNING, "Failed to perform action", ex);
        }

        // Opens a calendar for the matching date button, seeded with the field's current text when
        // that text parses as the parameter's type. If the text does not parse, the calendar opens
        // with its own starting time.
        for (int tmp1 = 0; tmp1 < dateButArray.length; tmp1++) {
        	if ((dateButArray[tmp1] == null) || (source != dateButArray[tmp1])) { continue; }
            final CCalendarDialog calendarDialog = new CCalendarDialog(this,
                    sqlType[tmp1]);
            java.util.Date curTime = null;
            try {
                curTime = (java.util.Date) DataType.createObject(textArray[tmp1]
                        .getText(), DataType.mapType(sqlType[tmp1]),
                        dateFormat[tmp1]);
            } catch (final Exception ex) {
                LOGGER.log(Level.FINEST, "Failed to get current time", ex);
            }
            if (curTime != null) {
                calendarDialog.setTime(curTime);
            }

            calendarDialog.setVisible(true);
            // Cancelling leaves the text unchanged and ends the handling of this event.
            if (calendarDialog.isCancelled()) {
                return;
            } else {
                textArray[tmp1].setText(DataType.toString(calendarDialog
                        .getTime(), dateFormat[tmp1]));

                textArray[tmp1].selectAll();
                textArray[tmp1].requestFocusInWindow();

                // A synthetic action event with the text field as its source reruns this method,
                // so the chosen date cascades just as pressing Enter would.
                actionPerformed(new ActionEvent(textArray[tmp1],
                        ActionEvent.ACTION_PERFORMED, null));
            }
            break;
        }

    }

    /**
     * Returns the index of the first parameter whose reorderedMapping entry is -1 or lower; for
     * example, {4, 7, -1, -1} gives 2. A null or empty array, or one with no such entry, gives 0.
     */
    private int getFirstIndex() {
        if ((reorderedMapping == null) || (reorderedMapping.length == 0)) {
            return 0;
        }

        for (int tmp1 = 0; tmp1 < reorderedMapping.length; tmp1++) {
            if (reorderedMapping[tmp1] <= -1) {
                return tmp1;
            }
        }

        return 0;
    }

    /**
     * Collects the current values of parameters 0 to index-1 for ReportInfo. Security-mapped
     * parameters get the marker string, combo inputs map selected positions back into choice, and
     * text is parsed with DataType.createObject. Any exception makes the whole result null, for
     * example unparsable text or multi-value text with no tokens, where readMultiValues returns
     * null and the loop throws.
     */
    private Object[] getSelectedValues(int index) {
        final Object[] values = new Object[index];
        int tmp2;
        try {
            for (tmp2 = 0; tmp2 < index; tmp2++) {
                if (isSecParamMapped[tmp2]) {
                    values[tmp2] = "USE_SECURITY_OPTION";
                } else if (useComboBox[tmp2]) {
                    if (isMultiValue[tmp2]) {
                        final int[] idx = listArray[tmp2]
                                                    .getSelectedIndexes();
                        Vector vec = new Vector();
                        for (final int element : idx) {
                            vec.addElement(choice[tmp2][element]);
                        }
                        // An empty selection is sent as null rather than as an empty Vector.
                        values[tmp2] = vec.size() == 0 ? null : vec;
                    } else {
                        // The selected index is used directly as a position in choice. This lines
                        // up because both the items and choice come from the same null-free array.
                        values[tmp2] = choice[tmp2][choiceArray[tmp2]
                                                             .getSelectedIndex()];
                    }
                } else {
                    if (isMultiValue[tmp2]) {
                        final String[] tmpStr = readMultiValues(textArray[tmp2]
                                                                          .getText());
                        Vector vec = new Vector();
                        for (final String element : tmpStr) {
                            vec.addElement(DataType.createObject(element,
                                    DataType.mapType(sqlType[tmp2]),
                                    dateFormat[tmp2]));
                        }
                        values[tmp2] = vec.size() == 0 ? null : vec;
                    } else {
                        values[tmp2] = DataType.createObject(textArray[tmp2]
                                                                       .getText(), DataType.mapType(sqlType[tmp2]),
                                                                       dateFormat[tmp2]);
                    }
                }
            }
            return values;
        } catch (final Exception ex) {
            LOGGER.log(Level.FINE, "Cannot get selected values", ex);
            return null;
        }
    }

    /**
     * Rebuilds outputObj from every parameter and returns false as soon as one cannot be
     * converted. Slots filled before the failure keep their values and later slots stay null, and
     * showError reports every null slot.
     */
    private boolean areAllValid() {
        int tmp2;
        outputObj = new Object[columnName.length];
        try {
            for (tmp2 = 0; tmp2 < columnName.length; tmp2++) {
                if (isSecParamMapped[tmp2]) {
                    outputObj[tmp2] = "USE_SECURITY_OPTION";
                } else if (useComboBox[tmp2]) {
                    if (isMultiValue[tmp2]) {
                        final int[] idx = listArray[tmp2].getSelectedIndexes();
                        // A multi-value list with nothing selected is invalid here, whereas
                        // getSelectedValues passes it on as null.
                        if ((idx == null) || (idx.length == 0)) {
                            return false;
                        }
                        Vector vec = new Vector();
                        for (final int element : idx) {
                            vec.addElement(choice[tmp2][element]);
                        }
                        outputObj[tmp2] = vec.size() == 0 ? null : vec;
                    } else {
                        outputObj[tmp2] = choice[tmp2][choiceArray[tmp2]
                                                                   .getSelectedIndex()];
                    }
                } else {
                    if (isMultiValue[tmp2]) {
                        // Text with no tokens makes readMultiValues return null. Iterating over
                        // that throws, and the catch below returns false.
                        final String[] tmpStr = readMultiValues(textArray[tmp2]
                                                                          .getText());
                        Vector vec = new Vector();
                        for (final String element : tmpStr) {
                            vec.addElement(DataType.createObject(element,
                                    DataType.mapType(sqlType[tmp2]),
                                    dateFormat[tmp2]));
                        }
                        outputObj[tmp2] = vec.size() == 0 ? null : vec;
                    } else {
                        // check for the special select-all option
                        if (isAllOptionEnabled[tmp2]
                                && (textArray[tmp2].getText().equals(allOptionLabel[tmp2]))) {
                            // The label is passed on as a String and is not converted to the
                            // parameter type.
                            outputObj[tmp2] = textArray[tmp2].getText();
                        } else {
                            // If DataType.createObject throws because the text does not convert,
                            // the catch returns false.
                            outputObj[tmp2] = DataType.createObject(textArray[tmp2]
                                                                              .getText(), DataType.mapType(sqlType[tmp2]),
                                                                              dateFormat[tmp2]);
                        }
                    }
                }
            }
            return true;
        } catch (final Exception ex) {
            LOGGER.log(Level.FINEST, "Failed to check validity", ex);
            return false;
        }
    }

    /**
     * Drops null values, which are not shown as items, so that a shown position picks the same
     * value from the returned array. A null array stays null.
     */
    private static Object[] withoutNulls(final Object[] values) {
        if (values == null) {
            return null;
        }
        final Vector vec = new Vector();
        for (final Object value : values) {
            if (value != null) {
                vec.addElement(value);
            }
        }
        return vec.toArray();
    }

    /**
     * Builds either a five-row multi-select List or a single CChoice from values, stores it at
     * array[index], and registers this dialog as its listener. The caller picks listArray or
     * choiceArray as array. Null values are skipped, consistent with withoutNulls.
     */
    private Component createComponent(final boolean isMultiValue,
            final Object[] values, final Object[] array, final int index) {
        if (isMultiValue) {
            final List list = new List(5, true);
            if (values != null) {
                for (final Object value : values) {
                    if (value != null) {
                        list.add(value.toString());
                    }
                }
            }
            array[index] = list;
            list.addItemListener(this);
            return list;
        } else {
            final CChoice choice = new CChoice();
            if (values != null) {
                for (final Object value : values) {
                    if (value != null) {
                        choice.add(value.toString());
                    }
                }
            }
            array[index] = choice;
            choice.addActionListener(this);
            return choice;
        }
    }

    /**
     * Splits text into tokens with StreamTokenizer. The characters from '-' to '9' (minus, dot,
     * slash and the digits) are reset and then made word characters, so numbers and dates come
     * back as words spelled exactly as typed. Whitespace and ordinary characters such as commas
     * separate tokens and are dropped; for example, "10, 2.5 a-b" gives 10, 2.5 and a-b. Returns
     * null for null or token-free text, or when reading fails.
     */
    private String[] readMultiValues(String valueString) {
        if (valueString == null) {
            return null;
        }
        try {
            final Vector vect = new Vector();
            StreamTokenizer st;
            st = new StreamTokenizer(new StringReader(valueString));
            st.ordinaryChars('-', '9');
            st.wordChars('-', '9');
            int ttype = st.nextToken();
            while (ttype != StreamTokenizer.TT_EOF) {
                if (ttype == StreamTokenizer.TT_NUMBER) {
                    vect.addElement(st.nval + "");
                } else if (st.sval != null) {
                    vect.addElement(st.sval);
                }
                ttype = st.nextToken();
            }
            if (vect.size() == 0) {
                return null;
            }
            final String[] ret = new String[vect.size()];
            for (int tmp1 = 0; tmp1 < ret.length; tmp1++) {
                ret[tmp1] = (String) vect.elementAt(tmp1);
            }
            return ret;
        } catch (final Exception ex) {
            LOGGER.log(Level.FINE, "Cannot read multi values", ex);
            return null;
        }
    }

    /**
     * Lists every parameter whose outputObj slot is null together with its expected type name. It
     * must therefore run after areAllValid has rebuilt outputObj.
     */
    private void showError() {
        String paramString = "";
        for (int tmp1 = 0; tmp1 < columnName.length; tmp1++) {
            if (outputObj[tmp1] == null) {
                paramString += "Type of " + columnName[tmp1]
                                                        + " should be "
                                                        + DataType.getTypeName(sqlType[tmp1])
                                                        + " \n   ";
            }
        }
        final String message = "Parameter value doesn't match its data type: \n \n   "
            + paramString;
        CMessageDialog.showError(this, message);
    }

    /**
     * Creates the icon-only select-all and select-none buttons for a multi-value parameter, stores
     * them at paramIndex in allButton and noneButton, and routes their clicks to actionPerformed.
     * The icons are loaded from files under ServerMessage.imagesPath.
     */
    private OurPanel makeSelectionPanel(final int paramIndex) {

        final OurPanel selectionPanel = new OurPanel(new FlowLayout(
                FlowLayout.RIGHT));
        ServerMessage.getApplet();
        final String allStr = ServerMessage.imagesPath + "selectAll.png";
        final String noneStr = ServerMessage.imagesPath
        + "unselectAll.png";
        selectionPanel.add(allButton[paramIndex] = new JButton(
                IOUtil.getImageIcon(allStr)));
        selectionPanel.add(noneButton[paramIndex] = new JButton(
                IOUtil.getImageIcon(noneStr)));
        // An empty border and an unfilled content area make each button show only its icon.
        allButton[paramIndex].setBorder(BorderFactory.createEmptyBorder());
        allButton[paramIndex].setContentAreaFilled(false);
        allButton[paramIndex].addActionListener(this);
        noneButton[paramIndex].setBorder(BorderFactory.createEmptyBorder());
        noneButton[paramIndex].setContentAreaFilled(false);
        noneButton[paramIndex].addActionListener(this);

        selectionPanel.add(allButton[paramIndex]);
        selectionPanel.add(noneButton[paramIndex]);

        return selectionPanel;
    }
}
