/*
 * Lets the user map each parameter of every parameterized chart in a report to a compatible report
 * column, or fall back to the parameter's default value. init scans the report's charts and builds
 * one tab per parameterized chart, with a checkbox and a column combo per parameter; it throws
 * when none qualify, so construction fails before anything is shown. The per-chart arrays share
 * one index order: tab j, map[j], defValue[j], columnChoices[j] and selectedCharts[j] all describe
 * the same chart. OK writes the chosen mapping back into each chart and the report, and isModified
 * tells whether that finished.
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
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import sellerio.chart.Chart;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.ReportChartObject;
import sellerio.reportdesigner.report.ChartObject;
import sellerio.reportdesigner.report.Report;

public class ChartParameterMappingDialog
    extends JDialog
    implements ActionListener {

  private static final Logger LOGGER = Logger.getLogger(ChartParameterMappingDialog.class.getName());

  private Report report = null;
  /**
   * Entry [j][i] is the checkbox for parameter i of the j-th parameterized chart; a checked box
   * means the combo's column is used instead of the default value.
   */
  private JCheckBox[][] map = null;
  private Object[][] defValue = null;
  /**
   * Entries stay null where no compatible column exists, which actionPerformed treats as
   * use-the-default.
   */
  private JComboBox[][] columnChoices = null;
  private ReportChartObject[] selectedCharts = null;
  private JButton okButton, cancelButton;
  /**
   * Set only after OK has written every chart's mapping without an exception; Cancel or a failure
   * leaves it false.
   */
  private boolean modified = false;

  public ChartParameterMappingDialog(JFrame parent, Report report) throws Exception {
    // Modal, so input to the parent is blocked while the dialog is open.
    super(parent, true);
    this.report = report;
    init();
  }

  private void init() throws Exception {
    Vector allCharts = report.getAllCharts();
    Vector paramsets = new Vector();
    Vector indices = new Vector();
    if (allCharts != null) {
      for (int i = 0; i < allCharts.size(); i++) {
        ReportChartObject rptChart = (ReportChartObject) allCharts.elementAt(i);
        Chart chart = ChartObject.getIndependentChart(report, rptChart, null);
        if (chart != null && ChartObject.isParamChart(chart)) {
          paramsets.addElement(chart.getQueryFileInfo().getInSet());
          // Positions are stored 1-based: they title the tabs and are turned back into Vector
          // indices below, e.g. parameterized charts at positions 0 and 2 give tabs Chart_1 and
          // Chart_3.
          indices.addElement(i + 1);
        }
      }
    }

    // Throwing here aborts the constructor, so callers have to handle a report without
    // parameterized charts.
    if (paramsets.size() <= 0) {
      throw new Exception(LanguageEncoder.getText("This report does not contain any parameterized charts."));
    }

    setBackground(Color.lightGray);
    setTitle(LanguageEncoder.getText("Chart Parameters"));
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

    JTabbedPane tabbedPane = new JTabbedPane();
    map = new JCheckBox[paramsets.size()][];
    defValue = new Object[paramsets.size()][];
    columnChoices = new JComboBox[paramsets.size()][];
    JPanel[] topPanel = new JPanel[paramsets.size()];
    selectedCharts = new ReportChartObject[paramsets.size()];
    for (int j = 0; j < paramsets.size(); j++) {
      QueryInParam[] params = ( (QueryInParamSet) paramsets.elementAt(j)).getParameter();
      map[j] = new JCheckBox[params.length];
      defValue[j] = new Object[params.length];
      JComboBox[] boxes = new JComboBox[params.length];
      columnChoices[j] = boxes; // copy the reference

      selectedCharts[j] = (ReportChartObject) allCharts.elementAt( ( (Integer) indices.elementAt(j)).intValue() - 1);

      topPanel[j] = new JPanel();
      GridBagLayout gbl = new GridBagLayout();
      GridBagConstraints gbc = new GridBagConstraints();
      topPanel[j].setLayout(gbl);
      gbc.weightx = 1.0;
      gbc.weighty = 1.0;
      gbc.insets = new Insets(5, 5, 5, 5);
      gbc.anchor = GridBagConstraints.NORTHWEST;

      for (int i = 0; i < params.length; i++) {

        gbc.gridx = 0;
        gbc.gridy = i;
        QueryInParam currP = params[i];
        map[j][i] = new JCheckBox(currP.getPromptName());

        defValue[j][i] = currP.getDefaultValue();

        gbl.setConstraints(map[j][i], gbc);
        topPanel[j].add(map[j][i]);

        // A null result means no report column fits this parameter's SQL type.
        Vector compColumns = DrillDownColumnMapDialog.getCompatibleColumns(currP.getSqlType(), report);
        JComboBox choice = null;

        if (compColumns == null) {
          choice = new JComboBox(new String[] {
              "No match, use default."});
          choice.setEnabled(false);
          // The disabled placeholder combo is only displayed; leaving the slot null makes OK store
          // the default value for this parameter.
          columnChoices[j][i] = null;
        }
        else {
          boxes[i] = new JComboBox(compColumns);
          // -2 marks no match: setSelectedIndex rejects it with an exception, which skips checking
          // the box and is logged below, so a parameter without a saved matching column starts
          // unchecked.
          int def = -2;
          try {
            for (int k = 0; k < compColumns.size(); k++) {
              if ( ( (InternalListItem) compColumns.elementAt(k)).column_id.equals(selectedCharts[j].getParameterMap()[i])) {
                def = k;
                // Pushing k to the size ends the loop at the first match.
                k = compColumns.size();
              }

            }
            boxes[i].setSelectedIndex(def);
            map[j][i].setSelected(true);
          }
          catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Failed to set selected index", ex);
          }
          choice = boxes[i];
        }

        gbc.gridx = 1;
        gbl.setConstraints(choice, gbc);
        topPanel[j].add(choice);
      }

      topPanel[j].setBorder(new TitledBorder("Parameter Mapping"));

      tabbedPane.addTab("Chart_" + indices.elementAt(j).toString(), topPanel[j]);
    }
    tabbedPane.setSelectedIndex(paramsets.size() - 1);

    JPanel bottomPanel = new JPanel();
    bottomPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
    okButton = new JButton(LanguageEncoder.getText("OK"));
    cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
    okButton.addActionListener(this);
    cancelButton.addActionListener(this);
    bottomPanel.add(okButton);
    bottomPanel.add(cancelButton);

    JPanel contentPanel = (JPanel) getContentPane();
    contentPanel.setLayout(new BorderLayout());
    contentPanel.add(tabbedPane, "Center");
    contentPanel.add(bottomPanel, "South");

    pack();
    Dimension screensize = getToolkit().getScreenSize();
    int width = getPreferredSize().width, height = getPreferredSize().height;
    // The packed size is raised to at least 300 by 200 and centered on the screen, e.g. on a
    // 1920x1080 screen a 300x200 dialog is placed at (810, 440).
    if (height < 200)
      height = 200;
    if (width < 300)
      width = 300;

    setBounds( (screensize.width - width) / 2,
              (screensize.height - height) / 2, width, height);
    setSize(width, height);
    tabbedPane.setSelectedIndex(0);
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == okButton) {

      try {
        for (int i = 0; i < selectedCharts.length; i++) {
          String[] params = new String[columnChoices[i].length];
          for (int j = 0; j < params.length; j++) {
            // A column is used only when a compatible one exists and its box is checked; otherwise
            // the default value's string form, or null when there is no default, is stored.
            if (columnChoices[i][j] != null && map[i][j].isSelected()) {
              params[j] = ( (InternalListItem) columnChoices[i][j].getSelectedItem()).column_id;
            }
            else {
              params[j] = defValue[i][j] == null ? null : defValue[i][j].toString();
            }
          }
          selectedCharts[i].setParameterMap(params);
          // Charts without text are updated only on the chart object, because the report-level
          // call takes that text as its first argument.
          if (selectedCharts[i].getText() != null) {
            report.setChartParameterMap(selectedCharts[i].getText(), params);
          }
        }
        modified = true;
      }
      catch (Exception ex) {
        LOGGER.log(Level.FINE, "Failed to perform action", ex);
        new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("An unexpected error has occured.\nPlease cancel and try again."));
      }

    }

    // Reached for OK, Cancel and after an error alike, so the dialog closes on every button press.
    setVisible(false);
    dispose();
  }

  public boolean isModified() {
    return modified;
  }

}
