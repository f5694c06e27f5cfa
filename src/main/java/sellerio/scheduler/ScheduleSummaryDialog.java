/*
 * Shows a modal, read-only summary of one schedule: its name and next export time, then either its
 * command or its report file and export path. When opened from a PackageDialog it offers confirm
 * and back; confirm writes the package dialog's values and closes it. Opened without one, it has
 * only an OK button. Any button closes this dialog first.
 */
package sellerio.scheduler;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.LanguageEncoder;

/**
 * This dialog shows the details of a schedule
 */

public class ScheduleSummaryDialog extends JDialog implements ActionListener{


  private JButton ok, cancel;
  private ScheduleObject schObj;
  private PackageDialog packageDialog;

  public ScheduleSummaryDialog(Scheduler org, ScheduleObject schObj) {
    this(org, schObj, null);
  }

  public ScheduleSummaryDialog(Scheduler org, ScheduleObject schObj, PackageDialog packageDialog) {
    // The dialog is modal and owned by the Scheduler's frame.
    super(org.getFrame(), LanguageEncoder.getText("Schedule Detail"), true);

    this.schObj = schObj;
    this.packageDialog = packageDialog;

    init();
    setPosition();
  }

  void setPosition() {
    // Packing comes first, so the size is known before the dialog is centred on its parent.
    pack();
    setLocationRelativeTo(getParent());

  }

  void init() {
    JPanel contentPane = (JPanel) this.getContentPane();

    contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));

    JPanel topPanel = new JPanel();

    topPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Information")));

    topPanel.setLayout(new BorderLayout());

    JLabel displayNameLbl = new JLabel(LanguageEncoder.getText("Display Name:"));
    JTextField displayNameVal = new JTextField(schObj.getName());

    displayNameVal.setEditable(false);

    JLabel exportTimeLbl = new JLabel(LanguageEncoder.getText("Next Export Time:"));
    // -1 is shown as "Deleted". Any other value is treated as epoch milliseconds and formatted as
    // a medium date with a short time in the default locale.
    long time = schObj.getNextExportTime();

    JTextField exportTimeVal;
    if(time == -1){
        exportTimeVal = new JTextField(LanguageEncoder.getText("Deleted"));
    }
    else {
        exportTimeVal = new JTextField(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(time)));
    }
    exportTimeVal.setEditable(false);

    JLabel chartLbl = new JLabel(LanguageEncoder.getText("File Name:"));
    JTextField chartVal = new JTextField(schObj.getFileLocation());

    chartVal.setEditable(false);

    JLabel exportPathLbl = new JLabel(LanguageEncoder.getText("Export Path:"));
    JTextField exportPathVal = new JTextField(schObj.getExportLocation());

    exportPathVal.setEditable(false);

    JLabel commandLbl = new JLabel(LanguageEncoder.getText("Command:"));
    JTextField commandVal = new JTextField(schObj.getCommand());

    commandVal.setEditable(false);

    // Labels and values sit in two one-column grids that pair up row by row, so both must get the
    // same rows in the same order.
    JPanel labelPanel = new JPanel();
    labelPanel.setLayout(new GridLayout(0,1,5, 5));

    labelPanel.add(displayNameLbl);
    labelPanel.add(exportTimeLbl);
    if (schObj.isCommand())
      labelPanel.add(commandLbl);
    else {
      labelPanel.add(chartLbl);
      labelPanel.add(exportPathLbl);
    }

    JPanel valPanel = new JPanel();
    valPanel.setLayout(new GridLayout(0,1,5, 5));
    valPanel.add(displayNameVal);
    valPanel.add(exportTimeVal);
    if (schObj.isCommand())
      valPanel.add(commandVal);
    else {
      valPanel.add(chartVal);
      valPanel.add(exportPathVal);
    }

    // "West" and "Center" are the BorderLayout position names, with labels on the left and values
    // filling the rest.
    topPanel.add("West", labelPanel);
    topPanel.add("Center", valPanel);

    contentPane.add(topPanel);

    JPanel buttonPanel = new JPanel();

    // Confirm and back appear only when a package dialog was given; without one, a single OK
    // button fills the button row.
    if (packageDialog != null) {
      ok = new JButton(LanguageEncoder.getText("confirm"));
      ok.addActionListener(this);
      cancel = new JButton(LanguageEncoder.getText("back"));
      cancel.addActionListener(this);

      buttonPanel.setBorder(new EmptyBorder(20, 0, 20, 0));
      buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
      buttonPanel.add(Box.createHorizontalGlue());
      buttonPanel.add(ok);
      buttonPanel.add(Box.createHorizontalGlue());
      buttonPanel.add(cancel);
      buttonPanel.add(Box.createHorizontalGlue());
    }
    else {
      ok = new JButton(LanguageEncoder.getText("ok"));
      ok.addActionListener(this);
      buttonPanel.setLayout(new BorderLayout());
      buttonPanel.add(BorderLayout.CENTER, ok);
    }

    contentPane.add(buttonPanel);
  }

  /**
   * Every button closes this dialog. Only confirm, with a package dialog present, writes its
   * values and closes it; back leaves the package dialog open.
   */
  public void actionPerformed(ActionEvent e) {
    Object target = e.getSource();

    this.setVisible(false);
    this.dispose();

    if (packageDialog != null && target == ok) {
      packageDialog.setValues();
      packageDialog.setVisible(false);
      packageDialog.dispose();
    }
  }
}
