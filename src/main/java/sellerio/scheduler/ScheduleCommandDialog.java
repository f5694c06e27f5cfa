/*
 * Collects a display name and a command line for a schedule, then hands off to SetScheduleDialog
 * for timing and saves the result. The Next handler validates both fields, creates a
 * ScheduleObject or renames the one being edited, and shows the timing dialog modally. Going back
 * from it reopens this dialog; a confirmed result is saved through ScheduleModifier, by row when
 * editing and as a new task otherwise, and a summary dialog follows. isCancelled records a window
 * close, Cancel, a cancelled timing step or an exception, for the caller to query.
 */
package sellerio.scheduler;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Calendar;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;

public class ScheduleCommandDialog extends JDialog implements ActionListener {
  private JButton ok, cancel;
  private JTextField cmdField, nameField;
  private Scheduler parent;
  private ScheduleObject schObj = null;
  /**
   * Created on the first Next and reused across Back and Next round trips.
   */
  private SetScheduleDialog schDialog = null;
  private boolean editSchedule = false;
  /**
   * Row passed to ScheduleModifier.modifyScheduleTask; only set and used in edit mode.
   */
  private int row;
  private boolean isCancelled = false;

  public ScheduleCommandDialog(Scheduler parent) {
    super(parent.getFrame(), LanguageEncoder.getText("Set Schedule"), true);
    this.parent = parent;
    init();
    setPosition();
  }

  public ScheduleCommandDialog(Scheduler parent, ScheduleObject schObj, int row) {
    // Edit mode: setValues in init fills both fields from the given object.
    super(parent.getFrame(), LanguageEncoder.getText("Edit Schedule"), true);
    this.parent = parent;
    this.editSchedule = true;
    this.schObj = schObj;
    this.row = row;
    init();
    setPosition();
  }

  void setPosition() {
    pack();
    setLocationRelativeTo(getParent());
  }

  void init() {
    JPanel contentPane = (JPanel) getContentPane();
    contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));

    JPanel topPanel = new JPanel();
    topPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Name")));
    topPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    JLabel nameLbl = new JLabel(LanguageEncoder.getText("Display Name:"));
    nameField = new JTextField(20);
    nameLbl.setAlignmentY(0.5F);
    topPanel.add(nameLbl);
    topPanel.add(nameField);

    JPanel filePanel = new JPanel();
    filePanel.setBorder(new TitledBorder(LanguageEncoder.getText("Command Line")));
    filePanel.setLayout(new BorderLayout());
    cmdField = new JTextField(20);
    filePanel.add("Center", cmdField);

    contentPane.add(topPanel);
    contentPane.add(filePanel);

    JPanel buttonPanel = new JPanel();
    buttonPanel.setBorder(new EmptyBorder(20, 0, 20, 0));
    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
    ok = new JButton(LanguageEncoder.getText("Next"));
    cancel = new JButton(LanguageEncoder.getText("Cancel"));
    buttonPanel.add(Box.createHorizontalGlue());
    buttonPanel.add(ok);
    buttonPanel.add(Box.createHorizontalGlue());
    buttonPanel.add(cancel);
    buttonPanel.add(Box.createHorizontalGlue());
    ok.addActionListener(this);
    cancel.addActionListener(this);

    contentPane.add(buttonPanel);

    setValues();
    // Closing the window counts as a cancel; JDialog hides on close by default, so the caller's
    // blocked setVisible call returns.
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        isCancelled = true;
      }
    });
  }

  private void setValues() {
    if (schObj == null)
      return;
    cmdField.setText(schObj.getCommand());
    nameField.setText(schObj.getName());
  }

  ScheduleObject getScheduleObject() {
    return schObj;
  }

  boolean isCancelled() {
    return isCancelled;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    Object target = e.getSource();

    if (target == cancel) {
      isCancelled = true;
      setVisible(false);
      dispose();
    } else if (target == ok) {
      try {
        String msg = null;
        // The command is checked first; empty or whitespace-only text shows an error and leaves
        // the dialog open.
        if ( (cmdField.getText() == null) || (cmdField.getText().trim().equals(""))) {
          msg = LanguageEncoder.getText("Please enter command!");
        }

        if (msg != null) {
          new JMessageDialog(this, LanguageEncoder.getText("Error"), msg);
          return;
        }

        if ( (nameField.getText() == null) || (nameField.getText().trim().equals(""))) {
          msg = LanguageEncoder.getText("Invalid Task Title!");
        } else {
          // The limit counts the untrimmed text, e.g. 38 letters plus 3 spaces (41 characters)
          // fails.
          if (nameField.getText().length() > 40)
            msg = LanguageEncoder.getText(
                "A task title you specified contains more than 40 characters");
        }
        if (msg != null) {
          new JMessageDialog(this, LanguageEncoder.getText("Warning"), msg);
          return;
        }

        // Hidden before the modal timing dialog opens; the goBack path shows it again.
        setVisible(false);

        String schName = "";
        schName = nameField.getText();

        if (schObj == null) {
          // new ScheduleObject
          schObj = new ScheduleObject(schName, 2);

          // for start date, end date and repeat time
          Calendar startDate = Calendar.getInstance();
          // set default to current time plus 10min
          startDate.add(Calendar.MINUTE, 10);
          Calendar endDate = Calendar.getInstance();
          // set default to current time plus 15min
          endDate.add(Calendar.MINUTE, 15);
          // Both are stored as epoch milliseconds, i.e. now plus 600000 ms and now plus 900000 ms.
          schObj.setStartDate(startDate.getTime().getTime());
          schObj.setEndDate(endDate.getTime().getTime());
        } else {
          // set name
          schObj.setName(schName);
        }
        // Set Command
        schObj.setCommand(cmdField.getText());

        // show SetScheduleDlg
        if (schDialog == null) {
          schDialog = new SetScheduleDialog(parent, schObj);
        }

        if (schObj != null) {
          // Pushes the object into the reused dialog each time, so a Next after Back reflects
          // edits made here.
          schDialog.preSetValues(schObj);
        }

        schDialog.setVisible(true);

        // Back saves nothing; the next Next runs validation again and reuses schObj.
        if (schDialog.goBack()) {
          setVisible(true);
          return;
        } else {
          dispose();

          if (!schDialog.isCancel()) {
            // Copies the timing choices into schObj before it is saved.
            schDialog.setValues(schObj);
            // save the schedule task
            if (editSchedule) {
              // reset the export time before saving the edited task
              schObj.resetExportTime();
              ScheduleModifier.modifyScheduleTask(schObj, row);
            } else {
              ScheduleModifier.addScheduleTask(schObj);
            }
            // The summary opens only after a task has been saved.
            new ScheduleSummaryDialog(parent, schObj).setVisible(true);
          } else {
            isCancelled = true;
          }
        }
        return;
      } catch (Exception ex) {
        // Any failure is printed, reported and counted as a cancel; the dialog may already be
        // hidden at that point.
        ex.printStackTrace();
        isCancelled = true;
        new JMessageDialog(this, LanguageEncoder.getText("Error"), ex.toString());
        return;
      }
    }
  }
}
