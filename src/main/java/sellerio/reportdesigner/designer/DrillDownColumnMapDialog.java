package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.report.Parameter;
import sellerio.reportdesigner.report.Report;

/**
 * Modal dialog that maps each drill-down query parameter to a compatible report column or report
 * parameter, or to "None".
 */
public class DrillDownColumnMapDialog
    extends JDialog
    implements ActionListener {
  private static final Logger LOGGER = Logger.getLogger(
      DrillDownColumnMapDialog.class.getName());

  private boolean modified = false;
  private Report report = null;

  //The ComboBox of the columnnames given as choices to select from
  private JComboBox[] columnChoices = null;
  private JButton okButton;
  private JButton cancelButton;

  /**
   * This holds one entry per parameter, in parameter order. An entry is a column index, a
   * parameter code of 1000+ or 2000+, or -1 for "None".
   */
  private int[] colInfo_indices = null;
  QueryInParam[] params = null;

  public DrillDownColumnMapDialog(JFrame parent, Report r, QueryInParamSet pset,
      boolean crossTabDrillDown) throws
      Exception {
    super(parent, true);
    init(r, pset, crossTabDrillDown);
  }

  public DrillDownColumnMapDialog(JDialog parent, Report r,
      QueryInParamSet pset, boolean crossTabDrillDown) throws
      Exception {
    super(parent, true);
    init(r, pset, crossTabDrillDown);
  }

  /**
   * This throws rather than opening the dialog when the report or parameters are missing, or when
   * no parameter has any compatible choice.
   */
  private void init(Report r, QueryInParamSet pset, boolean crossTabDrillDown) throws Exception {
    if (r == null) {
      throw new Exception(LanguageEncoder.getText("Parent report not found.\nPlease open a report and try again."));
    }
    if ( (pset == null) || (pset.getParameter() == null)) {
      throw new Exception(LanguageEncoder.getText("Parameters are not properly initialized.\nPlease modify the query and try again."));
    }

    setBackground(Color.lightGray);
    setTitle(LanguageEncoder.getText("Parameter to Column/Parameter Mapping"));
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);

    report = r;

    params = pset.getParameter();
    JPanel topPanel = new JPanel();
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    topPanel.setLayout(gbl);
    //for the stretching of the panel size
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;

    //buffer of 5 pixels around the cells
    gbc.insets = new Insets(5, 5, 5, 5);

    //top-left alignment
    gbc.anchor = gbc.NORTHWEST;

    //one combo box of compatible columns per parameter
    columnChoices = new JComboBox[params.length];
    boolean mapToColumn = false;
    for (int i = 0; i < params.length; i++) {
      //for the parameter's prompt name
      gbc.gridx = 0;
      gbc.gridy = i;

      QueryInParam currP = params[i];
      Component comp = new Label(currP.getPromptName());
      gbl.setConstraints(comp, gbc);
      topPanel.add(comp);

      // A non-null result can contain only report parameters and no column. Even so, it still
      // counts toward mapToColumn here.
      Vector compColumns = getCompatibleColumns(currP.getSqlType(), report,
          crossTabDrillDown);
      if (compColumns == null) {
        compColumns = new Vector();
      }
      else {
        //at least one param can map to a column
        mapToColumn = true;
      }

      //Add the default "None" if it does not map to a column
      compColumns.addElement("None");

      //create the ComboBox of the columns and add it to the selection panel
      this.columnChoices[i] = new JComboBox(compColumns);

      //Move to the next column
      gbc.gridx = 1;
      gbl.setConstraints( this.columnChoices[i], gbc);
      topPanel.add( this.columnChoices[i]);
    }

    if (!mapToColumn) {
      //None of the parameters have compatible columns
      throw new Exception(LanguageEncoder.getText("Failed to find a compatible column field for any of the parameters.") +
          "\n" +
          LanguageEncoder.getText("At least one parameter must map to a column."));
    }

    JPanel bottomPanel = new JPanel();
    bottomPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    okButton = new JButton(LanguageEncoder.getText("OK"));
    cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
    okButton.addActionListener(this);
    cancelButton.addActionListener(this);
    bottomPanel.add(okButton);
    bottomPanel.add(cancelButton);

    JPanel contentPanel = (JPanel) getContentPane();
    contentPanel.setLayout(new BorderLayout());
    contentPanel.add(topPanel, BorderLayout.CENTER);
    contentPanel.add(bottomPanel, BorderLayout.SOUTH);

    pack();

    //Center the dialog box with respect to the screen size
    Dimension screensize = this.getToolkit().getScreenSize();
    int width = getPreferredSize().width;
    int height = getPreferredSize().height;
    // This centres the dialog on the screen. For example, a 400-pixel-wide dialog on a 1920-pixel
    // screen starts at x = 760.
    setBounds( (screensize.width - width) / 2,
              (screensize.height - height) / 2, width, height);
  }

  /**
   * Get all columns compatible with the variable sqlType, followed by the
   * query and formula parameters, as objects of type InternalListItem.
   * Returns null if there is nothing to offer.
   *
   * @param sqlType int
   * @param report Report
   * @return Vector
   */
  public static Vector<InternalListItem> getCompatibleColumns(int sqlType, Report report) {
    return getCompatibleColumns(sqlType, report, false);
  }

  /**
   * Get all columns compatible with the variable sqlType, followed by the
   * query and formula parameters, as objects of type InternalListItem.
   * Returns null if there is nothing to offer.
   * @param sqlType int
   * @param report Report
   * @return Vector
   */
  public static Vector<InternalListItem> getCompatibleColumns(int sqlType, Report report,
      boolean crossTabDrillDown) {
    try {
      Vector<InternalListItem> ret = new Vector<>();

      // For cross-tab, the index is a colInfo index and column-break values are skipped. Otherwise
      // the index is a position in the first report table.
      if (crossTabDrillDown) {
        //grab the list of columns from the report
        for (int i = 0; i < report.colInfo.length; i++) {
          if (report.colInfo[i].isColumnBreakValue()) {
            continue; //can't be dest. of Drill Down
          }
          //pass true for checkCrossTab since i is a colInfo index
          if (DataType.isCompatibleSQLTypes(sqlType, report.getSQLType(i, true))) {
            ret.addElement(new InternalListItem(report.colInfo[i].getName(), i, null));
          }
        }
      }
      else {
        //assume that the columns exist inside the ReportTable is consistent with report.colInfo
        ReportTable tbl = report.getReportTables().elementAt(0);
        for (int i = 0; i < tbl.getColumnCount(); i++) {
          if (DataType.isCompatibleSQLTypes(sqlType, report.getSQLType(report.getColInfoIndex(tbl.getColumn(i))))) {
            ret.addElement(new InternalListItem(tbl.getColumn(i).getText(), i, tbl.getColumn(i).getID()));
          }
        }
      }

      //Now put in the query and formula params
      Vector queryParams = report.getQueryParameters();
      Vector formulaParams = report.getFormulaParameters();

      int numberOfQueryParams = queryParams.size();
      int numberOfFormulaParams = formulaParams.size();

      int l = ret.size();

      for (int i = 0; i < numberOfQueryParams; i++) {
        Parameter p = (Parameter) queryParams.elementAt(i);
        // Query parameters are coded as 1000 plus their position. Formula parameters are coded as
        // 2000 plus their position. These codes stay apart from column indices while there are
        // fewer than 1000 columns and fewer than 1000 query parameters.
        ret.addElement(new InternalListItem(":" + p.getName(), i + 1000, null));
      }

      l = ret.size();

      for (int i = 0; i < numberOfFormulaParams; i++) {
        Parameter p = (Parameter) formulaParams.elementAt(i);
        ret.addElement(new InternalListItem(":" + p.getName(), i + 2000, null));
      }

      // Null, not an empty vector, signals that there are no choices, and init relies on that.
      if (ret.size() > 0) {
        return ret;
      }
      return null;
    }
    catch (Exception e) {
      LOGGER.log(Level.FINE, "Cannot load list of compatible columns", e);
      return null;
    }
  }

  //Handles the various triggered events for the components on the panel
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == okButton) {
      boolean mapToColumn = false;
      try {
        colInfo_indices = new int[columnChoices.length];
        for (int i = 0; i < columnChoices.length; i++) {
          // Items other than InternalListItem are treated as the "None" string.
          if (columnChoices[i].getSelectedItem() instanceof InternalListItem) {
            colInfo_indices[i] = ( (InternalListItem) columnChoices[i].
                getSelectedItem()).colInfo_index;
            mapToColumn = true;
          }
          else if ( ( (String) columnChoices[i].getSelectedItem()).equals("None")) {
            if ( (params[i].getDefaultValue() == null) ||
                params[i].getDefaultValue().equals("")) {
              //If a parameter is unmapped, it MUST have a default value
              new JMessageDialog(this, LanguageEncoder.getText("Error"),
                                 LanguageEncoder.getText("Unmapped drilldown parameter must have a default value! Please cancel and modify the query parameter(s)"));
              return;
            }
            colInfo_indices[i] = -1;
          }
        }
        //always check if at least one of the parameters have been mapped
        if (!mapToColumn) {
          new JMessageDialog(this, LanguageEncoder.getText("Error"),
                             LanguageEncoder.getText("At least one parameter must map to a column"));
          return;
        }
        //Good to continue
        modified = true;
      }
      catch (Exception ex) {
        LOGGER.log(Level.FINE, "Failed to perform action", ex);
        new JMessageDialog(this, LanguageEncoder.getText("Error"),
            LanguageEncoder.getText("An unexpected error has occured.\nPlease cancel and try again."));
        colInfo_indices = null;
      }
    }
    //For all other events, simply dispose the dialog box
    this.setVisible(false);
    this.dispose();
  }

  /**
   * Once this dialog is disposed, the caller need to check if the operation
   * was a success.
   * Returns true if the operation was a success.
   * @return boolean
   */
  public boolean isModified() {
    return this.modified;
  }

  /**
   * This is null unless OK completed successfully.
   */
  public int[] getColInfoIndices() {
    //return null if update failure
    return (modified ? colInfo_indices : null);
  }
}
