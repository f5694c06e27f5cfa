/*
 * Lets the user link each parameterized sub-report's query parameters to compatible columns of the
 * main report, with one tab per sub-report. init loads only the data header of every sub-report
 * file, keeps those whose data source carries an input parameter set, and builds one row per
 * parameter: a check box and a column combo box, preselected from the sub-report's stored
 * parameter map. The map, columnChoices and selectedSubReports arrays are parallel, indexed by tab
 * and then by parameter. On OK, actionPerformed reads them back and writes the new maps into the
 * sub-reports and the report, and callers check isModified after the modal dialog closes.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

import sellerio.common.param.ParamUtil;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryXMLFileInfo;
import sellerio.common.paramquery.SOAPQueryFileInfo;
import sellerio.common.paramquery.SalesForceQueryFileInfo;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.report.LoadReport;
import sellerio.reportdesigner.report.Parameter;
import sellerio.reportdesigner.report.Report;

public class SubReportParameterDialog extends JDialog
    implements ActionListener
{
  private static final Logger LOGGER = Logger.getLogger(SubReportParameterDialog.class.getName());
  private Report report = null;
  /**
   * Indexed by tab and then by parameter; a ticked box means the parameter is mapped to the column
   * chosen in the matching columnChoices entry.
   */
  private JCheckBox[][] map = null;
  /**
   * Same shape as map; an entry stays null when no main-report column is compatible with the
   * parameter's SQL type.
   */
  private JComboBox[][] columnChoices = null;
  /**
   * The sub-report behind each tab, in tab order; only parameterized sub-reports appear, so these
   * indices need not match those of subreports.
   */
  private SubReportObject[] selectedSubReports = null;
  private Vector<SubReportObject> subreports = null;
  private JCheckBox limitQueryExecutionCheck;
  private JButton okButton;
  private JButton cancelButton;
  /**
   * Set only after OK has passed the conflict check and written every map; read through
   * isModified.
   */
  private boolean modified = false;

  /**
   * Throws when loading a sub-report header fails or when no sub-report exposes query parameters,
   * so callers must catch before showing the dialog.
   */
  public SubReportParameterDialog(JFrame parent, Report r, Vector<SubReportObject> sr) throws Exception
  {
    super(parent, true);
    report = r;
    init(sr);
  }

  private void init(Vector<SubReportObject> subreports) throws Exception
  {
    // paramsets and indices grow together: each slot of indices holds the 1-based position in
    // subreports of the sub-report whose parameter set sits at the same slot.
    Vector<QueryInParamSet> paramsets = new Vector();
    Vector<Integer> indices = new Vector();
    if (subreports != null)
    {
      this.subreports = subreports;
      for (int i = 0; i < subreports.size(); i++)
      {
        // Only the header is loaded, with file names resolved through the report's sub-file table;
        // that is enough to read the data source type and its parameter set.
        LoadReport lr = new LoadReport(false);
        lr.setSubFilesTable(report.getSubFilesTable());
        lr.loadDataHeaderOnly(subreports.elementAt(i).getFileName());
        if (((lr.getSourceDataType() == 1) || (lr.getSourceDataType() == 6)) && 
          (lr.getDBInfo() != null) && ((lr.getDBInfo() instanceof QueryFileInfo)))
        {
          paramsets.addElement(((QueryFileInfo)lr.getDBInfo()).getInSet());
          indices.addElement(Integer.valueOf(i + 1));
        }
        if ((lr.getSourceDataType() == 7) && (lr.getDBInfo() != null) && ((lr.getDBInfo() instanceof QueryXMLFileInfo)))
        {
          paramsets.addElement(((QueryXMLFileInfo)lr.getDBInfo()).getXMLFileQueryInfo().getInSet());
          indices.addElement(Integer.valueOf(i + 1));
        }
        if (((lr.getSourceDataType() == 12) && ((lr.getDBInfo() instanceof SOAPQueryFileInfo))) || 
          ((lr.getSourceDataType() == 11) && ((lr.getDBInfo() instanceof SalesForceQueryFileInfo))))
        {
          paramsets.addElement(((QueryFileInfo)lr.getDBInfo()).getInSet());
          indices.addElement(Integer.valueOf(i + 1));
        }
      }
    }
    // Also reached when subreports is null, since nothing is collected then.
    if (paramsets.size() <= 0) {
      throw new Exception(LanguageEncoder.getText("This report does not contain any parameterized sub-reports."));
    }
    setBackground(Color.lightGray);
    setTitle(LanguageEncoder.getText("Sub-Report Parameters"));
    // 2 is the Swing DISPOSE_ON_CLOSE constant, so closing from the title bar disposes the dialog
    // without setting modified.
    setDefaultCloseOperation(2);
    JTabbedPane tabbedPane = new JTabbedPane();
    this.map = new JCheckBox[paramsets.size()][];
    this.columnChoices = new JComboBox[paramsets.size()][];
    JPanel[] topPanel = new JPanel[paramsets.size()];
    this.selectedSubReports = new SubReportObject[paramsets.size()];
    for (int j = 0; j < paramsets.size(); j++)
    {
      QueryInParam[] params = paramsets.elementAt(j).getParameter();
      this.map[j] = new JCheckBox[params.length];
      JComboBox[] boxes = new JComboBox[params.length];
      this.columnChoices[j] = boxes;
      // Maps the tab back to its sub-report: with subreports [a, b, c] where only a and c have
      // parameters, indices is [1, 3], so tab 1 gets c and is labelled Sub-Report_3.
      if (subreports != null) {
        this.selectedSubReports[j] = subreports.elementAt(indices.elementAt(j).intValue() - 
          1);
      }
      topPanel[j] = new JPanel();
      GridBagLayout gbl = new GridBagLayout();
      GridBagConstraints gbc = new GridBagConstraints();
      topPanel[j].setLayout(gbl);
      gbc.weightx = 1.0D;
      gbc.weighty = 1.0D;
      gbc.insets = new Insets(5, 5, 5, 5);
      // 18 is GridBagConstraints.NORTHWEST; each parameter takes one grid row, with the check box
      // in column 0 and the combo in column 1.
      gbc.anchor = 18;
      for (int i = 0; i < params.length; i++)
      {
        gbc.gridx = 0;
        gbc.gridy = i;
        QueryInParam currP = params[i];
        this.map[j][i] = new JCheckBox(currP.getPromptName());
        gbl.setConstraints(this.map[j][i], gbc);
        topPanel[j].add(this.map[j][i]);
        Vector<InternalListItem> compColumns = DrillDownColumnMapDialog.getCompatibleColumns(currP.getSqlType(), 
          this.report);
        JComboBox choice = null;
        // Without compatible columns, a disabled placeholder combo is shown and its check box
        // cannot be ticked, so the parameter is saved as null on OK.
        if (compColumns == null)
        {
          choice = new JComboBox(new String[] { "No match, use default." });
          choice.setEnabled(false);
          this.map[j][i].setEnabled(false);
          if (i < this.columnChoices.length) {
            this.columnChoices[j][i] = null;
          }
        }
        else
        {
          boxes[i] = new JComboBox(compColumns);
          // -2 means no stored match. The loop compares each column id with the stored mapping at
          // this parameter's position: with a stored map ["A", null] and column ids [X, A],
          // parameter 0 gets def = 1 and is ticked, while parameter 1 keeps the first entry and
          // stays unticked.
          int def = -2;
          for (int k = 0; k < compColumns.size(); k++)
          {
            String[] parameterMap = this.selectedSubReports[j].getParameterMap();
            if ((parameterMap != null) && (parameterMap.length > i) && 
              (compColumns.elementAt(k).column_id != null) && 
              (compColumns.elementAt(k).column_id.equals(parameterMap[i])))
            {
              def = k;
              // Pushes k past the end so the loop stops at the first match.
              k = compColumns.size();
            }
          }
          if (def >= 0)
          {
            boxes[i].setSelectedIndex(def);
            this.map[j][i].setSelected(true);
          }
          choice = boxes[i];
        }
        gbc.gridx = 1;
        gbl.setConstraints(choice, gbc);
        topPanel[j].add(choice);
      }
      topPanel[j].setBorder(new TitledBorder("Parameter Mapping"));
      tabbedPane.addTab("Sub-Report_" + indices.elementAt(j).toString(), topPanel[j]);
    }
    tabbedPane.setSelectedIndex(paramsets.size() - 1);
    JPanel middlePanel = new JPanel();
    middlePanel.setLayout(new FlowLayout(0));
    this.limitQueryExecutionCheck = new JCheckBox(
      LanguageEncoder.getText("Limit linked Sub-Report Query Execution"), this.report.limitSubReportQueryExecution);
    middlePanel.add(this.limitQueryExecutionCheck);
    JPanel bottomPanel = new JPanel();
    bottomPanel.setLayout(new FlowLayout(1));
    this.okButton = new JButton(LanguageEncoder.getText("OK"));
    this.cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
    this.okButton.addActionListener(this);
    this.cancelButton.addActionListener(this);
    bottomPanel.add(this.okButton);
    bottomPanel.add(this.cancelButton);
    JPanel contentPanel = (JPanel)getContentPane();
    contentPanel.setLayout(new BorderLayout());
    contentPanel.add(tabbedPane, "North");
    contentPanel.add(middlePanel, "Center");
    contentPanel.add(bottomPanel, "South");
    pack();
    // The size is held to at least 300 by 200 and the dialog is centred on screen; a preferred 250
    // by 150 on a 1920 by 1080 screen gives 300 by 200 at (810, 440).
    Dimension screensize = getToolkit().getScreenSize();
    int width = getPreferredSize().width;
    int height = getPreferredSize().height;
    if (height < 200) {
      height = 200;
    }
    if (width < 300) {
      width = 300;
    }
    setBounds((screensize.width - width) / 2, (screensize.height - height) / 2, width, height);
    setSize(width, height);
    tabbedPane.setSelectedIndex(0);
  }

  /**
   * OK builds, checks and applies the new maps; any other source, which here is Cancel, only
   * closes the dialog.
   */
  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == this.okButton) {
      try
      {
        // Every sub-report is checked before any map, limitSubReportQueryExecution or modified is
        // set, so one conflict leaves the report unchanged.
        String[][] allParams = new String[this.selectedSubReports.length][];
        for (int i = 0; i < this.selectedSubReports.length; i++)
        {
          String[] params = new String[this.columnChoices[i].length];
          allParams[i] = params;
          for (int j = 0; j < params.length; j++) {
            // Unticked parameters and those without a compatible column are stored as null in the
            // map.
            if ((this.columnChoices[i][j] == null) || (!this.map[i][j].isSelected())) {
              params[j] = null;
            } else {
              params[j] = ((InternalListItem)this.columnChoices[i][j].getSelectedItem()).column_id;
            }
          }
          // checkForConflict takes the position in the full sub-report list, found here by custom
          // ID; if no ID matches, the tab index is used unchanged.
          int subIndex = i;
          for (int inx = 0; inx < this.subreports.size(); inx++) {
            if (this.subreports.get(inx).getCustomID().equals(this.selectedSubReports[i].getCustomID()))
            {
              subIndex = inx;
              break;
            }
          }
          Parameter conflictParam = new ParamUtil().checkForConflict(this.report, subIndex, params);
          if (conflictParam != null) {
            throw new Exception(LanguageEncoder.getText("The parameter") + conflictParam.getName() + " " + 
              LanguageEncoder.getText("from") + conflictParam.getReportTitle() + " " + 
              LanguageEncoder.getText("is both shared to other parameters and mapped to a field in the main report. This is not allowed, please remove the sharing or mapping and try again."));
          }
        }
        for (int i = 0; i < this.selectedSubReports.length; i++)
        {
          this.selectedSubReports[i].setParameterMap(allParams[i]);
          this.report.setSubReportParameterMap(this.selectedSubReports[i].getFileName(), allParams[i]);
        }
        this.report.limitSubReportQueryExecution = this.limitQueryExecutionCheck.isSelected();
        this.modified = true;
      }
      catch (Exception ex)
      {
        // After the message is shown, the method returns early, so the dialog stays open for the
        // user to change the mapping or cancel.
        LOGGER.log(Level.FINE, "Failed to perform changes", ex);
        new JMessageDialog(this, LanguageEncoder.getText("Error"), ex
          .getMessage() == null ? LanguageEncoder.getText("An unexpected error has occured.\nPlease cancel and try again.") : 
          ex.getMessage());
        return;
      }
    }
    setVisible(false);
    dispose();
  }

  /**
   * True only when OK completed without error.
   */
  public boolean isModified()
  {
    return this.modified;
  }
}
