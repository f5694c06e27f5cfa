/*
 * Builds the Swing step where the user names a schedule, picks the report file and the export
 * location, and sets report options. On Next or Done, actionPerformed checks the fields, writes
 * them into a ScheduleObject and passes it to the owning PackageDialog, which then moves to
 * another step. The schedule object is created here for a new schedule, or updated in place when
 * the edit constructor supplies one. The two browse dialogs save the folder the user picked back
 * into the Scheduler's browseDir. popWarning and isCancelled let the caller see how the last
 * action ended.
 */
package sellerio.scheduler;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Calendar;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import sellerio.common.client.FileInfo;
import sellerio.common.swing.BrowseDialog;
import sellerio.common.util.BrowseDirectories;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;

/**
 * This panel lets the user choose the report and export location of a schedule
 */

public class ScheduleReportPanel extends JPanel
    implements ActionListener, ItemListener {
  /**
   * SCHEDULEDREPORT + SEPARATOR + the report name from QbUtil.findName makes the relative export
   * path used when the server chooses the location; FileInfo then makes it absolute.
   */
  static String SEPARATOR = "/";
  static String SCHEDULEDREPORT = "ScheduledReports";

  /**
   * browse picks the export path and browse2 the report file; ok is labelled Next; done always
   * gets a listener but is only placed on screen in edit mode.
   */
  private JButton browse, browse2, ok, cancel, done;
  private JTextField fileField;
  private JTextField nameField;
  private JTextField pathField;
  private JCheckBox chosenByServer;
  private JCheckBox attachTimestamp;
  private Scheduler parent;
  /**
   * Each dialog is created on its first use and then reused.
   */
  private BrowseDialog browseDialog, browseDialog2;
  /**
   * Stays null for a new schedule until Next or Done passes validation; in edit mode it is the
   * schedule being edited and is changed in place.
   */
  private ScheduleObject schObj = null;

  private String reportLocation;

  /**
   * Set only by the edit constructor; it hides "Chosen by server", so the export path always comes
   * from pathField.
   */
  private boolean editSchedule = false;

  /**
   * Created only when parentDialog.isScheduling(); every later use checks for null.
   */
  private ReportOptionPanel2 rptPanel;

  /**
   * Set by Cancel and never reset.
   */
  private boolean isCancelled = false;
  private PackageDialog parentDialog = null;
  /**
   * Cleared at the start of each action and set whenever a validation error dialog is shown, so a
   * caller can tell that the last Next or Done was rejected.
   */
  private boolean popWarning = false;

  public ScheduleReportPanel(Scheduler parent, PackageDialog parentDialog) {
    this.parent = parent;
    this.parentDialog = parentDialog;
    this.reportLocation = null;
    init();
  }

  /**
   * schObj must not be null, because its report location is read before init runs.
   */
  public ScheduleReportPanel(Scheduler parent, PackageDialog parentDialog, ScheduleObject schObj) {
    this.parent = parent;
    this.parentDialog = parentDialog;

    editSchedule = true;
    this.schObj = schObj;
    this.reportLocation = schObj.getReportLocation();
    init();
  }

  /**
   * Order matters: rptPanel must exist before it is added, and setValues and itemStateChanged must
   * run last, after every field they touch has been built.
   */
  void init() {
    this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

    JPanel topPanel = new JPanel();
    topPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Name")));

    topPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    JLabel nameLbl = new JLabel(LanguageEncoder.getText("Display Name:"));

    nameField = new JTextField(20);
    nameLbl.setAlignmentY(0.5f);
    topPanel.add(nameLbl);
    topPanel.add(nameField);

    // schObj is still null here for a new schedule.
    if (parentDialog.isScheduling())
      rptPanel = new ReportOptionPanel2(parentDialog, schObj);

    JPanel filePanel = new JPanel();
    filePanel.setBorder(new TitledBorder(LanguageEncoder.getText("Report Location")));

    filePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    fileField = new JTextField(20);
    browse2 = new JButton(LanguageEncoder.getText("Browse..."));
    browse2.addActionListener(this);
    filePanel.add(fileField);
    filePanel.add(browse2);

    JPanel radioPanel = new JPanel();
    radioPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Export Location")));

    radioPanel.setLayout(new BoxLayout(radioPanel, BoxLayout.Y_AXIS));

    // pathPanel and urlPanel are added to the Export Location box with no content.
    JPanel pathPanel = new JPanel();
    pathPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

    JPanel urlPanel = new JPanel();
    urlPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

    JPanel pathFieldPanel = new JPanel();
    pathFieldPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

    pathField = new JTextField(20);
    browse = new JButton(LanguageEncoder.getText("Browse..."));
    browse.addActionListener(this);
    pathFieldPanel.add(pathField);
    pathFieldPanel.add(browse);

    radioPanel.add(pathPanel);
    radioPanel.add(pathFieldPanel);
    radioPanel.add(urlPanel);

    JPanel checkBoxPanel = new JPanel();
    checkBoxPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

    // Starts selected, so in a new schedule the export path stays locked until the user clears the
    // box.
    chosenByServer = new JCheckBox(LanguageEncoder.getText("Chosen by server"), true);
    if (!editSchedule)
      checkBoxPanel.add(chosenByServer);

    attachTimestamp = new JCheckBox(LanguageEncoder.getText("Append Timestamp"), false);
    if (parentDialog.isScheduling())
      checkBoxPanel.add(attachTimestamp);

    chosenByServer.addItemListener(this);
    attachTimestamp.addItemListener(this);

    radioPanel.add(checkBoxPanel);

    add(topPanel);
    add(filePanel);
    if (rptPanel != null) {
      add(rptPanel);
    }
    add(radioPanel);

    JPanel buttonPanel = new JPanel();

    buttonPanel.setBorder(new EmptyBorder(20, 0, 20, 0));

    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
    ok = new JButton(LanguageEncoder.getText("Next"));
    cancel = new JButton(LanguageEncoder.getText("Cancel"));
    done = new JButton(LanguageEncoder.getText("Done"));

    buttonPanel.add(Box.createHorizontalGlue());
    buttonPanel.add(ok);
    buttonPanel.add(Box.createHorizontalGlue());
    buttonPanel.add(cancel);
    buttonPanel.add(Box.createHorizontalGlue());
    // Done is shown only when the dialog is in edit mode; otherwise the panel offers Next and
    // Cancel.
    if (parentDialog.inEditMode()) {
      buttonPanel.add(done);
      buttonPanel.add(Box.createHorizontalGlue());
    }
    ok.addActionListener(this);
    cancel.addActionListener(this);
    done.addActionListener(this);

    add(buttonPanel);

    // setValues clears chosenByServer when editing, and itemStateChanged then unlocks the export
    // path to match; itemStateChanged ignores its argument, so passing null is fine.
    setValues();
    itemStateChanged(null);
  }

  /**
   * Copies an existing schedule into the fields; does nothing for a new schedule.
   */
  private void setValues() {
    if (schObj == null)
      return;

    nameField.setText(schObj.getName());

    pathField.setText(schObj.getExportLocation());
    fileField.setText(schObj.getReportLocation());
    // Cleared so the saved export path can be edited, even though edit mode never shows this box.
    chosenByServer.setSelected(false);

    attachTimestamp.setSelected(schObj.isTimestampAttached());

    if (rptPanel != null)
      rptPanel.setValues();
  }

  /**
   * Returns the chosen export path, or null if nothing was chosen. The folder is saved only when a
   * file was picked, so cancelling keeps the previous starting folder.
   */
  private String loadFile() {
    if (browseDialog == null)
      browseDialog = BrowseDialog.create(parent.getFrame(),
                                             parent.browseDir.getSchedulerReportExportsDir());

    browseDialog.setVisible(true);
    if (browseDialog.getSelectedFile() != null) {
      parent.browseDir.setSchedulerReportExportsDir(browseDialog.getCurrentDirectory());
    }
    return browseDialog.getSelectedFile();
  }

  /**
   * Works like loadFile but opens in the report templates folder and passes the RPT, XML and PAK
   * types.
   */
  private String loadFile2() {
    if (browseDialog2 == null) {
         String[] types = {"RPT", "XML", "PAK"};
         browseDialog2 = BrowseDialog.create(parent.getFrame(), parent.browseDir.getReportTemplatesDirectory(), types);
    }
    browseDialog2.setVisible(true);
    if (browseDialog2.getSelectedFile() != null) {
      parent.browseDir.setReportTemplatesDirectory(browseDialog2.getCurrentDirectory());
    }
    return browseDialog2.getSelectedFile();
  }

  /**
   * Reads only the checkbox state, so init can call it with a null event.
   */
  public void itemStateChanged(ItemEvent e) {
    pathField.setEditable(!chosenByServer.isSelected());
    browse.setEnabled(!chosenByServer.isSelected());
  }

  ScheduleObject getScheduleObject() {
    return schObj;
  }
  
  public boolean popWarning() {
    return popWarning;
  }
  public void resetWarning() {
    popWarning = false;
  }
  
  public boolean isCancelled() {
    return isCancelled;
  }
  /**
   * Replaces the Scheduler's browse directories and fills only the blank location fields with
   * their default folders; text already typed is kept.
   */
  public void setBrowseDirectories(BrowseDirectories dir) {
    parent.browseDir = dir;

    if (fileField.getText() == null || fileField.getText().trim().length() == 0) {
      fileField.setText(parent.browseDir.getReportTemplatesDirectory());
    }
    if (pathField.getText() == null || pathField.getText().trim().length() == 0) {
      pathField.setText(parent.browseDir.getSchedulerReportExportsDir());
    }
  }

  public void actionPerformed(ActionEvent e) {
    popWarning = false;

    // On a tab switch the fields are checked and saved, but the move to the timing panel at the
    // end is skipped.
    boolean switchByTab = false;
    Object target;
    // a null event stands for leaving the panel by switching tabs
    if (e == null) {
      target = ok;
      switchByTab = true;
    }
    else
      target = e.getSource();

    if (target == cancel) {
      isCancelled = true;

      parentDialog.setCancelled();
      parentDialog.setVisible(false);
      parentDialog.dispose();

    }
    else if (target == browse) {
      // The display name is replaced by the new file's name when it is blank, or when it still
      // equals the name findName gives for the current export path; a name the user typed is kept.
      boolean replaceName = false;
      if(nameField.getText().trim().equals("") || nameField.getText() == null){
        replaceName = true;
      }

      if(replaceName == false && !QbUtil.findName(pathField.getText()).equals("") &&
         QbUtil.findName(pathField.getText()).equals(nameField.getText())){
        replaceName = true;
      }

      // Null means the dialog was cancelled, so both fields stay as they were.
      String path = loadFile();

      if (path != null){
        pathField.setText(path);
        if (replaceName){
          nameField.setText(QbUtil.findName(path));
        }
      }
    }
    else if (target == browse2) {
      String path = loadFile2();

      if (path != null)
        fileField.setText(path);
    }
    else if (target == ok || target == done) {
      // Any exception below is printed and swallowed, and the panel stays on screen.
      try {

        String absolutePath = "";
        // Stored as the URL mapping, but only when the dialog is not in edit mode.
        String url = "http://";
        String msg = null;

        // Checks run in order: blank, missing, then directory. Each later check runs only while
        // msg is still null, so the first failure's message is the one shown.
        if (fileField.getText() == null || fileField.getText().trim().equals("")) {
          msg = LanguageEncoder.getText("Please enter report file location!");
        }

        FileInfo fileInfo = new FileInfo(fileField.getText());
        
        if (msg == null && !fileInfo.exists())
          msg = LanguageEncoder.getText("File doesn't exist!");
        if (msg == null && fileInfo.isDirectory())
          msg = LanguageEncoder.getText("Please enter report file location!");
          
        if (msg != null) {
          popWarning = true;
          new JMessageDialog(parent.getFrame(), LanguageEncoder.getText("Error"), msg);
          return;
        }
        reportLocation = fileInfo.getAbsolutePath();

        // With the server choosing, the export path checks and the automatic display name are
        // skipped.
        if (!editSchedule && chosenByServer.isSelected()) {
          absolutePath =
              new FileInfo(SCHEDULEDREPORT + SEPARATOR + QbUtil.findName(reportLocation)).getAbsolutePath();
        }
        else {
          if (pathField.getText() == null || pathField.getText().trim().equals("")) {
            msg = LanguageEncoder.getText("Please enter export file location!");
            popWarning = true;
            new JMessageDialog(parentDialog, LanguageEncoder.getText("Error"), msg);
            return;
          }

          // A trailing slash or backslash means a folder with no file name.
          if (pathField.getText().endsWith("\\") || pathField.getText().endsWith("/")) {
            msg = LanguageEncoder.getText("Invalid path: Please enter file name!");
            popWarning = true;
            new JMessageDialog(parentDialog, LanguageEncoder.getText("Error"), msg);
            return;
          }

          if (pathField.getText() == null || pathField.getText().trim().equals("")) {
            msg = LanguageEncoder.getText("Please enter export file location!");
            new JMessageDialog(parent.getFrame(), LanguageEncoder.getText("Error"), msg);
            return;
          }

          // The check for invalid characters runs on the full absolute path, not just on what was
          // typed.
          absolutePath = new FileInfo(pathField.getText()).getAbsolutePath();
          if ( QbUtil.containInvalidChar(absolutePath)) {
            msg = LanguageEncoder.getText("A file location cannot contain any of the following characters:")+
                  " " + QbUtil.invalidCharSet;
            popWarning = true;
            new JMessageDialog(parentDialog, LanguageEncoder.getText("Error"), msg);
            return;
          }

          // The export location is stored without its extension.
          absolutePath = QbUtil.removeExtension(absolutePath);

          // A blank display name falls back to the export file's name.
          if (nameField.getText() == null || nameField.getText().trim().equals("")) {
            nameField.setText(QbUtil.findName(absolutePath));
          }

        }

        // The name must not be blank, must have at most 40 characters (41 is rejected) and must
        // have no invalid characters. If the server chose the export location, a blank name was
        // not filled in above, so it fails here.
        if (nameField.getText() == null || nameField.getText().trim().equals("")) {
          msg = LanguageEncoder.getText("Invalid Task Title!");
        } else if (nameField.getText().length() > 40) {
          msg = LanguageEncoder.getText("A task title you specified contains more than 40 characters");
        } else if (QbUtil.containInvalidChar(nameField.getText())) {
          msg = LanguageEncoder.getText("A filename cannot contain any of the following characters:")+
          " " + QbUtil.invalidCharSet;
        }

        if (msg != null) {
          popWarning = true;
          new JMessageDialog(parentDialog, LanguageEncoder.getText("Warning"), msg);
          return;
        }

        String schName = "";
        schName = nameField.getText();

        // A new schedule starts 10 minutes from now and ends one day later at the same time; for
        // example, clicking at 09:00 gives 09:10 today and 09:10 tomorrow, both in epoch
        // milliseconds.
        if (schObj == null) {
          schObj = new ScheduleObject(schName, false);
          Calendar startDate = Calendar.getInstance();
          startDate.add(Calendar.MINUTE, 10);
          Calendar endDate = Calendar.getInstance();
          endDate.add(Calendar.DATE, 1);
          endDate.add(Calendar.MINUTE, 10);

          schObj.setStartDate(startDate.getTime().getTime());
          schObj.setEndDate(endDate.getTime().getTime());

        }
        else
          schObj.setName(schName);

        schObj.setTimestampAttached(attachTimestamp.isSelected());

        if (!parentDialog.inEditMode())
          schObj.setURLMapping(url);

        // The report type is always copied. The other options are copied only when the option
        // panel reports a change; the style sheet name and the PDF passwords are copied only while
        // their option is on.
        if (rptPanel != null) {
          schObj.setReportType(rptPanel.getReportType());
          if (rptPanel.isOptionChanged()) {
            schObj.setExportToMultiPages(rptPanel.isExportToMultiPages());
            schObj.setMemoryOptimized(rptPanel.isMemoryOptimized());
            schObj.setExportToSingleWPagination(rptPanel.isExportToSingleWPagination());
            schObj.setUseInternalStyleSheet(rptPanel.isUseInternalStyleSheet());
            schObj.setUseExternalStyleSheet(rptPanel.isUseExternalStyleSheet());
            if (rptPanel.isUseExternalStyleSheet())
              schObj.setExternalStyleSheetName(rptPanel.getExternalStyleSheetName());

            schObj.setEncodePDF(rptPanel.isEncodePDF());
            if (rptPanel.isEncodePDF()) {
              schObj.setPDFUserPassword(rptPanel.getPDFUserPassword());
              schObj.setPDFOwnerPassword(rptPanel.getPDFOwnerPassword());
            }
            schObj.setTextDelimiter(rptPanel.getTextDelimiter());
            schObj.setNewLineDelimiter(rptPanel.getNewLineDelimiter());

            schObj.setLimitExcelCellSplit(rptPanel.isLimitExcelCellSplit());
          }
        }

        schObj.setReportLocation(reportLocation);
        schObj.setExportLocation(absolutePath);

        // The schedule is handed over before the parameters panel is built. If building that panel
        // throws, the method returns quietly without moving on, and the handed-over object is
        // kept.
        parentDialog.setScheduleObject(schObj);

        try {
          parentDialog.createSetParametersPanel();
        }
        catch (Exception ex1) {
          return;
        }

        // The parameters tab is enabled in edit mode, or when tab 2 or tab 3 is already enabled.
        if (parentDialog.inEditMode() || parentDialog.isTabbedPanelEnabled(2) || parentDialog.isTabbedPanelEnabled(3))
          parentDialog.enableSetParametersPanel();

        // Done opens the summary; Next goes to the timing panel unless the action came from a tab
        // switch.
        if (target == done) {
          parentDialog.showSummaryDialog();
        }
        else {
          if (!switchByTab)
            parentDialog.showSetTimingPanel(false);
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Copies only the timestamp flag and the report options into the given object, with no
   * validation; it uses the same rule as Next, so changed options are copied only when the option
   * panel reports a change.
   */
  void setValues(ScheduleObject rptObj) {
    rptObj.setTimestampAttached(attachTimestamp.isSelected());

    if (rptPanel != null) {
      rptObj.setReportType(rptPanel.getReportType());
      if (rptPanel.isOptionChanged()) {
        rptObj.setExportToMultiPages(rptPanel.isExportToMultiPages());
        rptObj.setMemoryOptimized(rptPanel.isMemoryOptimized());
        rptObj.setExportToSingleWPagination(rptPanel.isExportToSingleWPagination());
        rptObj.setUseInternalStyleSheet(rptPanel.isUseInternalStyleSheet());
        rptObj.setUseExternalStyleSheet(rptPanel.isUseExternalStyleSheet());
        if (rptPanel.isUseExternalStyleSheet())
          rptObj.setExternalStyleSheetName(rptPanel.getExternalStyleSheetName());

        rptObj.setEncodePDF(rptPanel.isEncodePDF());
        if (rptPanel.isEncodePDF()) {
          rptObj.setPDFUserPassword(rptPanel.getPDFUserPassword());
          rptObj.setPDFOwnerPassword(rptPanel.getPDFOwnerPassword());
        }
        rptObj.setTextDelimiter(rptPanel.getTextDelimiter());
        rptObj.setNewLineDelimiter(rptPanel.getNewLineDelimiter());
      }
    }
  }

}
