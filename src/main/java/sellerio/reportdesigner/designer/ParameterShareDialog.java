/*
 * Builds a modal dialog that links each query and formula parameter of one report to a parameter
 * of the main report or of another sub-report, so the linked parameters share a value. init reads
 * the report's parameters and builds one row per parameter: a checkbox, a report list, a parameter
 * list and a group-detail button. Each row is preloaded from the parameter's stored shared report
 * and parameter names. itemStateChanged enables or disables a row as its checkbox toggles, and
 * actionPerformed reloads a row's parameter list when its report changes, opens group detail
 * dialogs and, on OK, checks each row and writes it back. Writing back keeps reference degrees in
 * step: the new target parameter gains one, a previous target loses one, and every report touched
 * is flagged modified.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.report.Parameter;
import sellerio.reportdesigner.report.Report;

/**
 * Rows are indexed with query parameters first and formula parameters after them, so formula
 * parameter k sits at row k + numberOfQueryParams in every per-row array.
 */
public class ParameterShareDialog extends JDialog implements ActionListener, ItemListener {

    private static final Logger LOGGER = Logger.getLogger(ParameterShareDialog.class.getName());

    /**
     * Owner of all sub-reports; it supplies the main report's parameters and the sub-report list
     * and array that shared names and list indexes are resolved against.
     */
    public Report mainReport;

    /**
     * The report whose parameters are being linked; its rows are built from its query and formula
     * parameters.
     */
    public Report report;

    /**
     * Position of the edited report: 0 means the main report, and k means mainReport.subReports
     * element k - 1, as getReportName reads it. Sub_Report_k is left out of the report lists,
     * which shifts the list indexes of the sub-reports after it.
     */
    public int reportIndex;

    /**
     * One report list per row; entry 0 is always Main_Report, followed by the other sub-reports in
     * order.
     */
    private JComboBox[] reportChoices = null;

    /**
     * One parameter list per row, filled with the names of the chosen report's query or formula
     * parameters in vector order, so a selected index can be used directly with elementAt on that
     * vector.
     */
    private JComboBox[] parameterChoices = null;

    /**
     * One checkbox per row; a selected and enabled box means the parameter is to be shared when OK
     * is pressed.
     */
    private JCheckBox[] shareParam = null;

    /**
     * One group-detail button per row; it only opens a dialog when the row's parameter is shared
     * or referenced.
     */
    private JButton[] detailButton = null;

    private JButton okButton;

    private JButton cancelButton;

    /**
     * Set once OK has applied at least one row; callers read it through isModified.
     */
    private boolean modified = false;

    /**
     * The edited report's query parameters, read once in init; their order defines rows 0 to
     * numberOfQueryParams - 1.
     */
    private Vector<Parameter> queryParams;

    /**
     * The edited report's formula parameters, read once in init; row i + numberOfQueryParams
     * refers to element i.
     */
    private Vector<Parameter> formulaParams;

    private int numberOfQueryParams;

    private int numberOfFormulaParams;

    public ReportMain reportMain;

    /**
     * The dialog is modal to reportMain and fully built here; any failure in init, including the
     * case where the report has no parameters, propagates to the caller.
     */
    public ParameterShareDialog(ReportMain reportMain, Report mainReport, Report report, int reportIndex) throws Exception {
        super(reportMain, true);
        this.reportMain = reportMain;
        this.mainReport = mainReport;
        this.report = report;
        this.reportIndex = reportIndex;

        try {
            init();
        } catch (Exception ex) {
            // Logged only at FINEST and rethrown, so the caller decides how to report the failure.
            LOGGER.log(Level.FINEST, "Failed to initialize ParamShareDialog", ex);
            throw ex;
        }
    }

    /**
     * Layout and preloading happen in a fixed order: the parameter vectors are read first, then
     * the choice lists are built, then each row is created and set from its parameter's stored
     * sharing state, and only then are the rows added to the grid.
     */
    private void init() throws Exception {

        setBackground(Color.lightGray);
        setTitle(LanguageEncoder.getText("Sub-Report Parameter Sharing"));
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        queryParams = report.getQueryParameters();
        formulaParams = report.getFormulaParameters();
        numberOfQueryParams = queryParams.size();
        numberOfFormulaParams = formulaParams.size();

        // One header row plus one row per parameter, four columns each; for example 2 query and 1
        // formula parameter give a 4 x 4 grid.
        JPanel mainPanel = new JPanel(new GridLayout(numberOfQueryParams + numberOfFormulaParams + 1, 4, 5, 5));
        JScrollPane mainPanelScroller = new JScrollPane(mainPanel);
        mainPanelScroller.setBorder(BorderFactory.createEmptyBorder());

        mainPanel.add(new Label(LanguageEncoder.getText("share parameter")));
        mainPanel.add(new Label(LanguageEncoder.getText("report")));
        mainPanel.add(new Label(LanguageEncoder.getText("parameter")));
        mainPanel.add(new Label(LanguageEncoder.getText("view")));

        //build report choices list: main report plus every sub-report except this one
        Vector<String> vec = new Vector<String>();

        // Entry 0 is always the main report, and the index checks later in this class depend on
        // that.
        vec.addElement("Main_Report");
        // Sub-reports are numbered from 1 to match reportIndex; with reportIndex 2 and three
        // sub-reports the list becomes Main_Report, Sub_Report_1, Sub_Report_3.
        for (int i = 1; mainReport.subReports != null && i <= mainReport.subReports.size(); i++) {
            if (i != reportIndex) {
                vec.addElement("Sub_Report_" + i);
            }
        }

        int i, j;
        // Default parameter lists for a new row are the main report's parameter names, matching
        // entry 0 of the report list.
        Vector<String> vecQuery = new Vector<String>();
        Vector<Parameter> params = mainReport.getQueryParameters();

        for (j = 0; j < params.size(); j++) {
            Parameter param = params.elementAt(j);
            vecQuery.addElement(param.getName());
        }

        Vector<String> vecForm = new Vector<String>();
        params = mainReport.getFormulaParameters();

        for (j = 0; j < params.size(); j++) {
            Parameter param = params.elementAt(j);
            vecForm.addElement(param.getName());
        }
        // The arrays are allocated before the empty check below, so with no parameters they are
        // zero length and the dialog is never laid out.
        shareParam = new JCheckBox[numberOfQueryParams + numberOfFormulaParams];
        reportChoices = new JComboBox[numberOfQueryParams + numberOfFormulaParams];
        parameterChoices = new JComboBox[numberOfQueryParams + numberOfFormulaParams];
        detailButton = new JButton[numberOfQueryParams + numberOfFormulaParams];

        // A report with neither query nor formula parameters has nothing to share, so construction
        // stops with a localized message.
        if (numberOfQueryParams == 0 && numberOfFormulaParams == 0) {
            throw new IllegalArgumentException(LanguageEncoder.getText("The sub-report doesn't have any parameter to share!"));
        }

        for (i = 0; i < numberOfQueryParams; i++) {
            Parameter param = queryParams.elementAt(i);
            shareParam[i] = new JCheckBox(param.getName());
            shareParam[i].addItemListener(this);
            shareParam[i].setSelected(param.isShared());
            // Each row gets its own copy of the report names, because a DefaultComboBoxModel built
            // from a Vector works on that Vector; clearing one locked row below would otherwise
            // clear the others.
            reportChoices[i] = new JComboBox<String>((Vector<String>) vec.clone());
            reportChoices[i].addActionListener(this);
            parameterChoices[i] = new JComboBox<String>((Vector<String>) vecQuery.clone());
            parameterChoices[i].addActionListener(this);
            detailButton[i] = new JButton("Group Detail");
            detailButton[i].addActionListener(this);
            // Row controls follow the stored shared flag; the detail button is enabled only if the
            // parameter is also shared or referenced.
            enableChoices(i, param.isShared());
            // A parameter flagged as referenced whose group holds only itself has its reference
            // degree reset to 0 before the row is set up.
            if (param.isShareReferenced()) {
                if (!verifyShareReference(param, true)) {
                    param.setReferenceDegree(0);
                }
            }
            // A parameter that other parameters really share with is locked: its box stays ticked
            // but disabled, and its lists are emptied and disabled. The disabled box makes OK
            // treat the row as not sharing.
            if (param.isShareReferenced() && verifyShareReference(param, true)) {
                shareParam[i].setSelected(true);
                shareParam[i].setEnabled(false);
                reportChoices[i].removeAllItems();
                reportChoices[i].setEnabled(false);
                parameterChoices[i].removeAllItems();
                parameterChoices[i].setEnabled(false);
                continue;
            }
            // Unshared rows keep the default main-report parameter list and need no further setup.
            if (!param.isShared()) {
                continue;
            }

            params = new Vector<Parameter>();

            LOGGER.finest("param=" + param);
            LOGGER.finest("param.name=" + param.getName());
            LOGGER.finest("param.getSharedReportName()=" + param.getSharedReportName());

            if (param.getSharedReportName() != null) {
                // A stored report name of MAIN_REPORT, or any name without "_sub", means the main
                // report, which is the same rule getReportByName applies.
                if ("MAIN_REPORT".equals(param.getSharedReportName()) || param.getSharedReportName().indexOf("_sub") < 0) {
                    LOGGER.finest("share with main report");
                    reportChoices[i].setSelectedIndex(0);
                    params = mainReport.getQueryParameters();
                } else {
                    // Finds the sub-report whose share ID equals the stored name and loads that
                    // sub-report's query parameters.
                    for (j = 0; j < mainReport.subReports.size(); j++) {
                        LOGGER.finest("sub report id" + mainReport.subReports.elementAt(j).getParamShareReportID());
                        if (mainReport.subReports.elementAt(j).getParamShareReportID().equals(param.getSharedReportName())) {
                            params = mainReport.getSubReportArray()[j].getQueryParameters();
                            // map the sub-report position to its combo index (Main_Report first, current report omitted)
                            if (j < reportIndex) {
                                j++;
                            }
                            LOGGER.finest("share with sub report " + j);
                            reportChoices[i].setSelectedIndex(j);
                            break;
                        }
                    }
                }
            }

            // The parameter list is rebuilt from the resolved report so the stored shared
            // parameter name can be selected in it; if no report matched, the list ends up empty.
            parameterChoices[i].removeAllItems();
            LOGGER.finest("params.size()=" + params.size());
            for (j = 0; j < params.size(); j++) {
                Parameter sharedParam = params.elementAt(j);
                parameterChoices[i].addItem(sharedParam.getName());
            }

            parameterChoices[i].setSelectedItem(param.getSharedParamName());
        }

        // Formula rows follow the same steps as query rows but use formula parameters and vecForm.
        // Their detail button is enabled directly from the shared and referenced flags.
        for (i = 0; i < numberOfFormulaParams; i++) {
            Parameter param = formulaParams.elementAt(i);
            shareParam[i + numberOfQueryParams] = new JCheckBox(param.getName());
            shareParam[i + numberOfQueryParams].addItemListener(this);
            shareParam[i + numberOfQueryParams].setSelected(param.isShared());
            reportChoices[i + numberOfQueryParams] = new JComboBox<String>(vec);
            reportChoices[i + numberOfQueryParams].addActionListener(this);
            parameterChoices[i + numberOfQueryParams] = new JComboBox<String>((Vector<String>) vecForm.clone());
            parameterChoices[i + numberOfQueryParams].addActionListener(this);
            detailButton[i + numberOfQueryParams] = new JButton("Group Detail");
            detailButton[i + numberOfQueryParams].addActionListener(this);
            detailButton[i + numberOfQueryParams].setEnabled(param.isShareReferenced() || param.isShared());

            // Locked formula rows are disabled like query rows, but their lists keep their items.
            if (param.isShareReferenced() && verifyShareReference(param, false)) {
                shareParam[i + numberOfQueryParams].setSelected(true);
                shareParam[i + numberOfQueryParams].setEnabled(false);
                reportChoices[i + numberOfQueryParams].setEnabled(false);
                parameterChoices[i + numberOfQueryParams].setEnabled(false);
                continue;
            }
            if (!param.isShared()) {
                continue;
            }

            params = new Vector<Parameter>();

            // Same main-report rule as for query rows, used here with no null check on the stored
            // name before it is searched for "_sub".
            if ("MAIN_REPORT".equals(param.getSharedReportName()) || param.getSharedReportName().indexOf("_sub") < 0) {
                reportChoices[i + numberOfQueryParams].setSelectedIndex(0);
                params = mainReport.getFormulaParameters();
            } else {
                for (j = 0; j < mainReport.subReports.size(); j++) {
                    if (mainReport.subReports.elementAt(j).getParamShareReportID().equals(param.getSharedReportName())) {
                        params = mainReport.getSubReportArray()[j].getFormulaParameters();
                        // Same position-to-list mapping as for query rows: sub-reports before the
                        // edited one move up by one.
                        if (j < reportIndex) {
                            j++;
                        }
                        reportChoices[i + numberOfQueryParams].setSelectedIndex(j);
                        break;
                    }
                }
            }

            parameterChoices[i + numberOfQueryParams].removeAllItems();
            for (j = 0; j < params.size(); j++) {
                Parameter sharedParam = params.elementAt(j);
                parameterChoices[i + numberOfQueryParams].addItem(sharedParam.getName());
            }

            parameterChoices[i + numberOfQueryParams].setSelectedItem(param.getSharedParamName());
        }

        // Rows are added in array order, query rows first, four cells per row to fill the grid's
        // columns.
        for (i = 0; i < numberOfQueryParams + numberOfFormulaParams; i++) {
            mainPanel.add(shareParam[i]);
            mainPanel.add(reportChoices[i]);
            mainPanel.add(parameterChoices[i]);
            mainPanel.add(detailButton[i]);
        }

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        okButton = new JButton(LanguageEncoder.getText("OK"));
        okButton.addActionListener(this);
        buttonPanel.add(okButton);
        cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        JPanel contentPanel = (JPanel) getContentPane();
        contentPanel.setLayout(new BorderLayout());
        JPanel borderMainPanel = new JPanel(new BorderLayout());
        borderMainPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Parameter Sharing")));
        borderMainPanel.add("Center", mainPanelScroller);
        contentPanel.add(borderMainPanel, BorderLayout.CENTER);
        contentPanel.add(buttonPanel, BorderLayout.SOUTH);

        java.awt.Dimension screensize = getToolkit().getScreenSize();

        // pack sizes the dialog through the overridden getPreferredSize, so the dialog is always
        // 600 x 250 and the scroll pane handles extra rows.
        pack();
        int width = getSize().width;
        int height = getSize().height;

        // Centers the dialog on the screen using the packed size.
        setBounds((screensize.width - width) / 2, (screensize.height - height) / 2, width, height);

    }

    /**
     * Enables or disables row i's report and parameter lists, and the detail button if the row is
     * a query row whose parameter is shared or referenced. Formula rows, where i >=
     * queryParams.size(), always get a disabled detail button from this method.
     */
    @SuppressWarnings("unchecked")
    private void enableChoices(int i, boolean enable) {
        if (reportChoices[i] != null) {
            reportChoices[i].setEnabled((enable));
        }
        if (parameterChoices[i] != null) {
            parameterChoices[i].setEnabled((enable));
        }
        if (detailButton[i] != null) {
            if (i < queryParams.size() && queryParams.elementAt(i) != null) {
                Parameter param = queryParams.elementAt(i);
                if (param.isShared() || param.isShareReferenced()) {
                    detailButton[i].setEnabled(enable);
                } else {
                    detailButton[i].setEnabled(false);
                }
            } else {
                detailButton[i].setEnabled(false);
            }
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        for (int i = 0; i < numberOfQueryParams + numberOfFormulaParams; i++) {
            if (e.getItem() == shareParam[i]) {
                enableChoices(i, shareParam[i].isSelected());
                break;
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void actionPerformed(ActionEvent e) {

        // One event source is checked against every row, so a single pass serves report-list
        // changes, detail buttons and OK.
        Object object = e.getSource();
        int i, j, index;
        // OK clicks are handled inside this per-row loop, so each row is validated and applied in
        // turn. An error on one row returns right away, and the rows before it have already been
        // applied. The dialog is closed only after the loop, so after an error it stays open for
        // the row to be fixed.
        for (i = 0; i < numberOfQueryParams + numberOfFormulaParams; i++) {
            if (object == reportChoices[i]) {
                /////////////////////////////////////////////////////////////////////////////
                ////                Query Parameter                         ////////////////
                /////////////////////////////////////////////////////////////////////////////
                if (i < numberOfQueryParams) {
                    Vector<Parameter> params = new Vector<Parameter>();
                    // The old names are cleared first so the list only ever holds the newly chosen
                    // report's parameters.
                    parameterChoices[i].removeAllItems();
                    // The selected list index is turned back into a sub-report position:
                    // Main_Report is 0, and entries before the edited report are shifted down by
                    // one. With reportIndex 2, index 1 becomes position 0 (Sub_Report_1) and index
                    // 2 stays position 2 (Sub_Report_3).
                    index = reportChoices[i].getSelectedIndex();

                    // -1 means no report is selected; the parameter list stays empty and the next
                    // row is checked.
                    if (index < 0) {
                        continue;
                    }
                    if (index == 0) {
                        params = mainReport.getQueryParameters();
                    } else {
                        if (index < reportIndex) {
                            index--;
                        }
                        params = mainReport.getSubReportArray()[index].getQueryParameters();
                    }
                    for (j = 0; j < params.size(); j++) {
                        Parameter param = params.elementAt(j);
                        parameterChoices[i].addItem(param.getName());
                    }
                } /////////////////////////////////////////////////////////////////////////////
                /////               Formula Parameter                 ////////////////
                /////////////////////////////////////////////////////////////////////////////
                else {
                    // Same reload as for query rows, using formula parameters of the chosen
                    // report.
                    Vector<Parameter> params = new Vector<Parameter>();
                    parameterChoices[i].removeAllItems();
                    index = reportChoices[i].getSelectedIndex();

                    if (index < 0) {
                        continue;
                    }
                    if (index == 0) {
                        params = mainReport.getFormulaParameters();
                    } else {
                        if (index < reportIndex) {
                            index--;
                        }
                        params = mainReport.getSubReportArray()[index].getFormulaParameters();
                    }
                    for (j = 0; j < params.size(); j++) {
                        Parameter param = params.elementAt(j);
                        parameterChoices[i].addItem(param.getName());
                    }
                }
            }
            /////////////////////////////////////////////////////////////////////////////
            /////               Click Ok button                 ////////////////
            /////////////////////////////////////////////////////////////////////////////
            if (object == okButton) {
                /////////////////////////////////////////////////////////////////////////////
                ////                Query Parameter                         ////////////////
                /////////////////////////////////////////////////////////////////////////////
                if (i < numberOfQueryParams) {
                    // The old sharing state is captured before the row is rewritten so the old
                    // target's reference degree can be lowered afterwards.
                    Parameter param = queryParams.elementAt(i);
                    boolean shared_old = param.isShared();
                    String sharedReportName_old = param.getSharedReportName();
                    String sharedParamName_old = param.getSharedParamName();
                    Report sharedReport = null;
                    Parameter sharedParam = null;

                    // A locked row has a ticked but disabled box, and this test makes it count as
                    // not sharing, so its own links are never changed here.
                    param.setShared(shareParam[i].isSelected() && shareParam[i].isEnabled());

                    index = reportChoices[i].getSelectedIndex();

                    if (param.isShared()) {
                        // Rebuilds the sub-report parameter maps before the edited sub-report's
                        // map is read just below.
                        mainReport.setupSubReportParamMap();

                        // A query parameter that already has an entry at its position in the
                        // sub-report's parameter map is mapped to a main report column, so sharing
                        // is refused. reportIndex - 1 is used as the position in the sub-report
                        // list.
                        if (mainReport.subReports != null && mainReport.subReports.get(reportIndex - 1).getParameterMap() != null
                                && mainReport.subReports.get(reportIndex - 1).getParameterMap()[i] != null) {
                            new JMessageDialog(this, LanguageEncoder.getText("Error"),
                                    LanguageEncoder.getText("Parameter") + " " + param.getName() + " "
                                    + LanguageEncoder.getText("is already mapped to a main report column, sharing is not available."));
                            param.setShared(false);
                            shareParam[i].setSelected(false);
                            // Each failed check shows an error, clears the row's share flag and
                            // checkbox, and returns; rows already applied stay applied and the
                            // dialog stays open.
                            return;
                        }

                        if (index == 0) {
                            sharedReport = mainReport;
                            if (mainReport.getQueryParameters() == null || mainReport.getQueryParameters().size() == 0) {
                                new JMessageDialog(this, LanguageEncoder.getText("Error"),
                                        LanguageEncoder.getText("Cannot share, the report doesn't have any query parameter"));
                                param.setShared(false);
                                shareParam[i].setSelected(false);
                                return;
                            }
                            // The parameter list holds names in vector order, so its selected
                            // index picks the same element from the main report's query
                            // parameters.
                            sharedParam = mainReport.getQueryParameters().elementAt(parameterChoices[i].getSelectedIndex());
                            // Against the main report the SQL types must be equal exactly.
                            if (sharedParam.getSQLType() != param.getSQLType()) {
                                new JMessageDialog(this, LanguageEncoder.getText("Error"),
                                        "Cannot share, the data type '" + DataType.getTypeName(sharedParam.getSQLType()) + "' doesn't match '"
                                        + DataType.getTypeName(param.getSQLType()) + "'!");
                                param.setShared(false);
                                shareParam[i].setSelected(false);
                                return;
                            }
                            // Both sides must be multi-value, or both single-value.
                            if (sharedParam.isMultiValueParam() && !param.isMultiValueParam()
                                    || !sharedParam.isMultiValueParam() && param.isMultiValueParam()) {
                                new JMessageDialog(this, LanguageEncoder.getText("Error"),
                                        LanguageEncoder.getText("Cannot share single value parameter with multi-value parameter!"));
                                param.setShared(false);
                                shareParam[i].setSelected(false);
                                return;
                            }
                            // If the chosen parameter itself shares with another one, this row
                            // points straight at that final target. For example, A picking B where
                            // B shares with C stores C in A, so links never chain more than one
                            // step.
                            if (sharedParam.isShared() && !sharedParam.isShareReferenced()) {
                                param.setSharedReportName(sharedParam.getSharedReportName());
                                param.setSharedParamName(sharedParam.getSharedParamName());
                                sharedReport = getReportByName(mainReport, sharedParam.getSharedReportName());
                                sharedParam = getQueryParamByName(sharedReport, sharedParam.getSharedParamName());
                            } else {
                                // Otherwise the chosen main-report parameter becomes the target,
                                // stored under the name MAIN_REPORT.
                                param.setSharedReportName("MAIN_REPORT");
                                param.setSharedParamName(sharedParam.getName());
                            }
                        } else {
                            if (index < reportIndex) {
                                index--;
                            }
                            // After the index shift, index is a position in both subReports and
                            // getSubReportArray, and the sub-report's share ID is what gets
                            // stored.
                            SubReportObject sub = mainReport.subReports.elementAt(index);
                            sharedReport = mainReport.getSubReportArray()[index];
                            if (sharedReport.getQueryParameters() == null || sharedReport.getQueryParameters().size() == 0) {
                                new JMessageDialog(this, LanguageEncoder.getText("Error"),
                                        LanguageEncoder.getText("Cannot share, the report doesn't have any query parameter!"));
                                param.setShared(false);
                                shareParam[i].setSelected(false);
                                return;
                            }
                            sharedParam = sharedReport.getQueryParameters().elementAt(parameterChoices[i].getSelectedIndex());
                            // Against a sub-report, types only need to map to the same operand
                            // type, so SQL types that differ but map to the same operand type are
                            // accepted.
                            if (Parameter.mapToOperandType(sharedParam.getSQLType()) != Parameter.mapToOperandType(param.getSQLType())) {
                                new JMessageDialog(this, LanguageEncoder.getText("Error"),
                                        LanguageEncoder.getText("Cannot share, the data type doesn't match!"));
                                param.setShared(false);
                                shareParam[i].setSelected(false);
                                return;
                            }
                            if (sharedParam.isMultiValueParam() && !param.isMultiValueParam()
                                    || !sharedParam.isMultiValueParam() && param.isMultiValueParam()) {
                                new JMessageDialog(this, LanguageEncoder.getText("Error"),
                                        "Cannot share, the data type '" + DataType.getTypeName(sharedParam.getSQLType()) + "' doesn't match '"
                                        + DataType.getTypeName(param.getSQLType()) + "'!");
                                param.setShared(false);
                                shareParam[i].setSelected(false);
                                return;
                            }
                            if (sharedParam.isShared() && !sharedParam.isShareReferenced()) {
                                param.setSharedReportName(sharedParam.getSharedReportName());
                                param.setSharedParamName(sharedParam.getSharedParamName());
                                sharedReport = getReportByName(mainReport, sharedParam.getSharedReportName());
                                sharedParam = getQueryParamByName(sharedReport, sharedParam.getSharedParamName());
                            } else {
                                // The target is recorded by the sub-report's share ID so
                                // getReportByName can find it again.
                                param.setSharedReportName(sub.getParamShareReportID());
                                param.setSharedParamName(sharedParam.getName());
                            }
                        }
                        // A newly shared row adds one reference to its target. A row that was
                        // already shared moves its reference: the new target gains one and the old
                        // one loses one. If the target is unchanged, the two cancel, so a target
                        // shared by three rows stays at 3.
                        if (!shared_old) {
                            sharedParam.incReferenceDegree();
                            sharedReport.modified = true;
                        } else {
                            Report sharedReport_old = getReportByName(mainReport, sharedReportName_old);
                            Parameter sharedParam_old = getQueryParamByName(sharedReport_old, sharedParamName_old);
                            sharedParam.incReferenceDegree();
                            sharedReport.modified = true;
                            sharedParam_old.decReferenceDegree();
                            sharedReport_old.modified = true;
                        }
                    } else if (shared_old) {
                        Report sharedReport_old = getReportByName(mainReport, sharedReportName_old);
                        if (sharedReport_old != null) {
                            Parameter sharedParam_old = getQueryParamByName(sharedReport_old, sharedParamName_old);
                            if (sharedParam_old != null) {
                                sharedParam_old.decReferenceDegree();
                                sharedReport_old.modified = true;
                            }
                        }
                        param.setSharedParamName(null);
                        param.setSharedReportName(null);
                    }

                }
                /// Formula Parameter ////////////////
                else {
                    // Formula row k is formula parameter k - numberOfQueryParams; the checks
                    // mirror the query path except that there is no parameter-map or multi-value
                    // test, and exact SQL type equality is required for both the main report and
                    // sub-reports.
                    Parameter param = formulaParams.elementAt(i - numberOfQueryParams);
                    boolean shared_old = param.isShared();
                    String sharedReportName_old = param.getSharedReportName();
                    String sharedParamName_old = param.getSharedParamName();
                    Report sharedReport = null;
                    Parameter sharedParam = null;

                    // As for query rows, a disabled checkbox means the row is locked because others
                    // reference this parameter, so it never counts as sharing here.
                    param.setShared(shareParam[i].isSelected() && shareParam[i].isEnabled());

                    index = reportChoices[i].getSelectedIndex();

                    if (param.isShared()) {

                        if (index == 0) {
                            sharedReport = mainReport;
                            if (mainReport.getFormulaParameters() == null || mainReport.getFormulaParameters().size() == 0) {
                                new JMessageDialog(this, LanguageEncoder.getText("Error"),
                                        LanguageEncoder.getText("Cannot share, the report doesn't have any formula parameter!"));
                                param.setShared(false);
                                shareParam[i].setSelected(false);
                                return;
                            }
                            sharedParam = mainReport.getFormulaParameters().elementAt(parameterChoices[i].getSelectedIndex());
                            if (sharedParam.getSQLType() != param.getSQLType()) {
                                new JMessageDialog(this, LanguageEncoder.getText("Error"),
                                        "Cannot share, the data type '" + DataType.getTypeName(sharedParam.getSQLType()) + "' doesn't match '"
                                        + DataType.getTypeName(param.getSQLType()) + "'!");
                                param.setShared(false);
                                shareParam[i].setSelected(false);
                                return;
                            }
                            // Same flattening as for query rows, looked up among formula
                            // parameters.
                            if (sharedParam.isShared() && !sharedParam.isShareReferenced()) {
                                param.setSharedReportName(sharedParam.getSharedReportName());
                                param.setSharedParamName(sharedParam.getSharedParamName());
                                sharedReport = getReportByName(mainReport, sharedParam.getSharedReportName());
                                sharedParam = getFormulaParamByName(sharedReport, sharedParam.getSharedParamName());
                            } else {
                                param.setSharedReportName("MAIN_REPORT");
                                param.setSharedParamName(sharedParam.getName());
                            }
                        } else {
                            if (index < reportIndex) {
                                index--;
                            }
                            SubReportObject sub = mainReport.subReports.elementAt(index);
                            sharedReport = mainReport.getSubReportArray()[index];
                            if (sharedReport.getFormulaParameters() == null || sharedReport.getFormulaParameters().size() == 0) {
                                new JMessageDialog(this, LanguageEncoder.getText("Error"),
                                        LanguageEncoder.getText("Cannot share, the report doesn't have any formula parameter"));
                                param.setShared(false);
                                shareParam[i].setSelected(false);
                                return;
                            }
                            sharedParam = sharedReport.getFormulaParameters().elementAt(parameterChoices[i].getSelectedIndex());
                            if (sharedParam.getSQLType() != param.getSQLType()) {
                                new JMessageDialog(this, LanguageEncoder.getText("Error"),
                                        "Cannot share, the data type '" + DataType.getTypeName(sharedParam.getSQLType()) + "' doesn't match '"
                                        + DataType.getTypeName(param.getSQLType()) + "'!");
                                param.setShared(false);
                                shareParam[i].setSelected(false);
                                return;
                            }
                            if (sharedParam.isShared() && !sharedParam.isShareReferenced()) {
                                param.setSharedReportName(sharedParam.getSharedReportName());
                                param.setSharedParamName(sharedParam.getSharedParamName());
                                sharedReport = getReportByName(mainReport, sharedParam.getSharedReportName());
                                sharedParam = getFormulaParamByName(sharedReport, sharedParam.getSharedParamName());
                            } else {
                                param.setSharedReportName(sub.getParamShareReportID());
                                param.setSharedParamName(sharedParam.getName());
                            }
                        }
                        // Same reference bookkeeping as for query rows: increment the new target
                        // and, if the row was shared before, decrement the old one.
                        if (!shared_old) {
                            sharedParam.incReferenceDegree();
                            sharedReport.modified = true;
                        } else {
                            Report sharedReport_old = getReportByName(mainReport, sharedReportName_old);
                            Parameter sharedParam_old = getFormulaParamByName(sharedReport_old, sharedParamName_old);
                            sharedParam.incReferenceDegree();
                            sharedReport.modified = true;
                            sharedParam_old.decReferenceDegree();
                            sharedReport_old.modified = true;
                        }
                    } else if (shared_old) {
                        Report sharedReport_old = getReportByName(mainReport, sharedReportName_old);
                        if (sharedReport_old != null) {
                            Parameter sharedParam_old = getFormulaParamByName(sharedReport_old, sharedParamName_old);
                            if (sharedParam_old != null) {
                                sharedParam_old.decReferenceDegree();
                                sharedReport_old.modified = true;
                            }
                        }
                    }
                }
                // Reached only for rows that passed every check; it marks both the dialog result
                // and the edited report as changed.
                modified = true;
                report.modified = true;
            } /////////////////////////////////////////////////////////////////////////////
            /////               Group detail button clicked              ////////////////
            /////////////////////////////////////////////////////////////////////////////
            else if (object == detailButton[i]) {
                // Opens group details for this row's parameter; no dialog opens when the parameter
                // is neither shared nor referenced, or is shared with no stored names.
                GroupDetailDialog groupDetailDialog = null;
                if (i < numberOfQueryParams) {
                    Parameter param = report.getQueryParameters().elementAt(i);
                    groupDetailDialog = createGroupDetailDialog(param, true);
                } else {
                    Parameter param = report.getFormulaParameters().elementAt(i - numberOfQueryParams);
                    groupDetailDialog = createGroupDetailDialog(param, false);
                }
                if (groupDetailDialog != null) {
                    groupDetailDialog.setVisible(true);
                }
            }
        }
        // OK closes the dialog only after every row was applied without an early return; Cancel
        // closes it without writing anything.
        if (object == okButton || e.getSource() == cancelButton) {
            closeDialog();
        }
    }

    /**
     * Hides the dialog and then releases it; setVisible(false) ends the modal wait of the caller's
     * setVisible(true).
     */
    private void closeDialog() {
        setVisible(false);
        dispose();
    }

    /**
     * True once OK has applied at least one row; stays false after Cancel or after an error on the
     * first row.
     */
    public boolean isModified() {
        return modified;
    }

    /**
     * Resolves a stored report name: null gives null, MAIN_REPORT or any name without "_sub" gives
     * the given report, and otherwise the sub-report at the same position as the subReports entry
     * with that share ID, or null if none matches.
     */
    private Report getReportByName(Report report, String reportName) {
        if (reportName == null) {
            return null;
        }

        if (reportName.equals("MAIN_REPORT") || reportName.indexOf("_sub") < 0) {
            return report;
        }

        for (int i = 0; i < report.subReports.size(); i++) {
            if (report.subReports.elementAt(i).getParamShareReportID().equals(reportName)) {
                return report.getSubReportArray()[i];
            }
        }
        return null;
    }

    /**
     * Linear search by exact name over the report's query parameters; it returns the first match
     * or null.
     */
    private Parameter getQueryParamByName(Report report, String paramName) {
        for (int i = 0; i < report.getQueryParameters().size(); i++) {
            if (report.getQueryParameters().elementAt(i).getName().equals(paramName)) {
                return report.getQueryParameters().elementAt(i);
            }
        }
        return null;
    }

    /**
     * Linear search by exact name over the report's formula parameters; it returns the first match
     * or null.
     */
    private Parameter getFormulaParamByName(Report report, String paramName) {
        for (int i = 0; i < report.getFormulaParameters().size(); i++) {
            if (report.getFormulaParameters().elementAt(i).getName().equals(paramName)) {
                return report.getFormulaParameters().elementAt(i);
            }
        }
        return null;
    }

    /**
     * Name under which the edited report is stored in shared references: MAIN_REPORT for index 0,
     * otherwise the share ID of subReports element reportIndex - 1.
     */
    private String getReportName() {
        if (reportIndex == 0) {
            return "MAIN_REPORT";
        } else {
            return mainReport.subReports.elementAt(reportIndex - 1).getParamShareReportID();
        }
    }

    /**
     * A shared parameter's group is looked up from its target report and parameter; a referenced
     * parameter's group is looked up from this report's own name and the parameter's name. It
     * returns null when neither flag is set or a shared parameter lacks either stored name.
     */
    private GroupDetailDialog createGroupDetailDialog(Parameter param, boolean queryParam) {
        String reportName = getReportName();

        if (param.isShared()) {
            if (param.getSharedReportName() != null && param.getSharedParamName() != null) {
                return new GroupDetailDialog(this, param.getSharedReportName(), param.getSharedParamName(), queryParam,
                        2);
            } else {
                return null;
            }
        } else if (param.isShareReferenced()) {
            return new GroupDetailDialog(this, reportName, param.getName(), queryParam,
                    2);
        } else {
            return null;
        }
    }

    /**
     * Builds a group detail dialog without showing it and returns true only when the group counts
     * more than one parameter, meaning at least one other parameter still shares with this one.
     */
    private boolean verifyShareReference(Parameter param, boolean queryParam) {
        GroupDetailDialog groupDetailDialog = createGroupDetailDialog(param, queryParam);
        int count = groupDetailDialog.getParamsInGroupCount();
        return (count > 1);
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension dim = super.getPreferredSize();

        int maxWidth = 600;
        int maxHeight = 250;

        if (dim.width != maxWidth) {
            dim.width = maxWidth;
        }
        if (dim.height != maxHeight) {
            dim.height = maxHeight;
        }

        return dim;
    }
}
