/*
 * Wizard step 3 collects database connection details and a SQL query in a DBPanel, then moves the
 * wizard on when Next is pressed. Next copies the query filename and connection info into the
 * shared ChartWizard fields. If the SQL text contains parameters, control goes to step 3-2.
 * Otherwise the result columns are fetched here and handed to wizard.displayResult. Back returns
 * to step 2, and any other button cancels the wizard.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JPanel;

import sellerio.chart.ColData;
import sellerio.chart.DBAccess;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.swing.CanShowHint;
import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.PanelAction;
import sellerio.common.util.internal.DBInfoBasic;

/**
 *
 * <p>Title: WizardStep3</p>
 * <p>Description: step 3 - enter SQL statement </p>
 */
public class WizardStep3 extends PanelAction{
  private static final Logger LOGGER = Logger.getLogger(WizardStep3.class.getName());

  JButton nextButton, prevButton, cancelButton;
  ChartWizard wizard;

  static final int width = 560, height = 485;
  CanShowHint statusBar;
  DBPanel dbpanel;

  /**
   * Builds the panel with the DBPanel on top, the button row in the centre and a status bar at the
   * bottom; the DBPanel starts from a JDBC-ODBC bridge URL and driver.
   */
  public WizardStep3(ChartWizard wizard) {
    this.wizard = wizard;
    setBackground(Color.lightGray);

    // create dbpanel
    String url = "jdbc:odbc:";
    String driver = "sun.jdbc.odbc.JdbcOdbcDriver";
    String username = "";
    String password = "";
    String query = "";
    DBInfoBasic dbInfo = new DBInfoBasic(url, driver, username, password, query);
    dbpanel = new DBPanel(dbInfo);

    setLayout(new BorderLayout());
    add("North", dbpanel);

    JPanel butpanel = new JPanel();
    butpanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    butpanel.add(prevButton = new JButton("<< Back"));
    butpanel.add(cancelButton = new JButton("Cancel"));
    butpanel.add(nextButton = new JButton("Next >>"));
    prevButton.addActionListener(this);
    cancelButton.addActionListener(this);
    nextButton.addActionListener(this);

    add("Center", butpanel);

    statusBar = new YAStatusBar();
    ((YAStatusBar)statusBar).setDelay(30000);
    add("South", (Component)statusBar);
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == nextButton) {
      // 1 = data comes from a database
      wizard.sourceData = 1;
      wizard.queryFilename = dbpanel.getQueryFilename();
      wizard.dbInfo = dbpanel.getDBInfo();

      // The parameter check looks at the panel's SQL text directly, so a parameterised query skips
      // the fetch here.
      if (hasParameters()) {
        gotoStep32();
      } else {
        gotoStep4();
      }
    }
    else if (e.getSource() == prevButton)
      wizard.getStep2(true);
    else
      wizard.cancel();
  }

  private void gotoStep32() {
    wizard.getStep32(true);
  }

  private void gotoStep4() {
    // The buttons and DBPanel stay disabled while the blocking fetch runs, so the user cannot
    // navigate away mid-query.
    disableComponents();
    ColData[] colData = null;

    statusBar.showHint("Fetching result, please wait...");
    try {
      // On success this fills wizard.colData with the columns; wizard.dbInfo must already be set,
      // which actionPerformed does first.
      colData = DBAccess.retrieveResult(null, wizard.dbInfo, true, false, null, null, null);
    }
    catch (Exception ex) {
      LOGGER.log(Level.FINE, "Cannot retrieve result from database", ex);
      String message = "Cannot retrieve result from database \n " + ex.toString();
      new MessageDialog(wizard.chartmain, sellerio.common.util.internal.LanguageEncoder.getText("Error")).show(message);
      // On failure the controls are re-enabled and the method returns, leaving the user on this
      // step with the previous wizard.colData untouched.
      enableComponents();
      return;
    }

    wizard.colData = colData;
    enableComponents();
    statusBar.showHint("Displaying result, please wait...");
    wizard.displayResult(this);
  }

  DBPanel getDBPanel() {
    return dbpanel;
  }

  QueryFileInfo getQueryFileInfo() {
    return dbpanel.getQueryFileInfo();
  }

 private boolean hasParameters() {
  // An empty query after trimming counts as having no parameters, so the wizard goes straight to
  // the fetch.
  String query = dbpanel.sqlText.getText().trim();
  if (query != null && !query.equals(""))
    return QueryParser.hasParameters(query);
  else
    return false;
 }

  private void disableComponents() {
    nextButton.setEnabled(false);
    prevButton.setEnabled(false);
    cancelButton.setEnabled(false);

    dbpanel.disableComponents();
  }

  private void enableComponents() {
    nextButton.setEnabled(true);
    prevButton.setEnabled(true);
    cancelButton.setEnabled(true);

    // Clears the fetching hint as part of re-enabling.
    statusBar.showHint("");
    dbpanel.enableComponents();
  }
}
