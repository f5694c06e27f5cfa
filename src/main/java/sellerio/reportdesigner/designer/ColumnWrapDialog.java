/*
 * Modal dialog that edits the report's column wrap: the x position where columns wrap and how many
 * times the wrap repeats. setField loads the stored values into two text fields, showing the
 * position in inches or centimetres according to reportMain.isCm. actionPerformed parses them back
 * and validates them against the actual page width. It then either shows an error and keeps the
 * dialog open, or writes the values to the report and refreshes the designer. The report always
 * receives the position in inches; centimetres exist only in the text field.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;

public class ColumnWrapDialog extends JDialog implements ActionListener
{
    /**
     * Unparseable input is logged only at FINEST; the user is told through a message dialog
     * instead.
     */
    private static final Logger LOGGER =
        Logger.getLogger(ColumnWrapDialog.class.getName());

    // For OK and CANCEL buttons
    JButton okButton;
    JButton cancelButton;

    // The Report Designer frame
    ReportMain reportMain;

    // The text fields, will contain x position of the wrap and repeats count
    JTextField xField;
    JTextField countField;

    // Constructor
    public ColumnWrapDialog(ReportMain reportMain)
    {
        super(reportMain, LanguageEncoder.getText("Column Wrap ..."), true);
        this.reportMain = reportMain;
        init();
        setPosition();
    }

    private void setPosition()
    {
        pack();
        setLocationRelativeTo(getParent());
    }

    // Create the dialog
    private void init()
    {
        setBackground(Color.lightGray);

        JPanel p1 = new JPanel();
        p1.setBorder(new TitledBorder(LanguageEncoder.getText("Column Wrap...")));
        p1.setLayout(new BorderLayout());

        JPanel labelPanel = new JPanel();
        labelPanel.setLayout(new GridLayout(0, 1));
        // The label follows the unit the fields use, chosen once when the dialog is built.
        if (!reportMain.isCm)
            labelPanel.add(new JLabel(LanguageEncoder
                    .getText("X Position (in inches)")));
        else
            labelPanel.add(new JLabel(LanguageEncoder
                    .getText("X Position (in cms)")));
        labelPanel.add(new JLabel(LanguageEncoder.getText("Repeat Wrap")));

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayout(0, 1));
        mainPanel.add(xField = new JTextField());
        mainPanel.add(countField = new JTextField());

        p1.add("Center", labelPanel);
        p1.add("East", mainPanel);

        JPanel p2 = new JPanel();
        p2.setLayout(new FlowLayout(FlowLayout.RIGHT));
        okButton = new JButton(LanguageEncoder.getText("OK"));
        okButton.addActionListener(this);
        cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
        cancelButton.addActionListener(this);
        p2.add(okButton);
        p2.add(cancelButton);

        // Load current values
        setField();

        // set layout of the dialog
        JPanel contentPane = (JPanel) getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add("Center", p1);
        contentPane.add("South", p2);
        pack();
    }

    // Load the current column wrap values
    private void setField()
    {
        // The stored inch value is rounded to hundredths before formatting. For example, 2 inches
        // shows as 2.00, or in centimetres 2 × 2.54 × 100 = 508, shown as 5.08.
        if (!reportMain.isCm)
            xField.setText(setFractionDigits((int) Math.round(reportMain.report
                    .getColumnWrap().getX() * 100))
                    + "");
        else
            xField
                    .setText(setFractionDigits
                            ((int) Math.round(reportMain.report
                                    .getColumnWrap().getX()
                                    * 2.54 * 100))
                            + "");
        countField.setText(reportMain.report.getColumnWrap().getWrapCount()
                + "");
    }

    // Read the values from the dialog input fields and store
    // the column wrap values into the report
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == okButton)
        {
            // x starts at 0 and ct at -1 so both hold defined values if parsing fails; in that
            // case msg is already set and the range checks below are skipped.
            double x = 0;
            int ct = -1;
            String msg = null;

            try
            {
                // Centimetre input is divided by 2.54 so the report always receives inches; for
                // example, 5.08 becomes 2.0.
                if (!reportMain.isCm)
                    x = Double.parseDouble(xField.getText());
                else
                    x = Double.parseDouble(xField.getText()) / 2.54;
                ct = Integer.parseInt(countField.getText());
            }
            catch (NumberFormatException ex)
            {
                LOGGER.log(Level.FINEST,
                    "Count & Position: Invalid number", ex);
                msg =
                    LanguageEncoder.getText("Count & Position : "
                            + "Numeric Only!");
            }

            double pageW = reportMain.report.getActualPageWidth();
            // Each check runs only while msg is still null, so just the first problem found is
            // reported.
            if (msg == null && x > pageW)
                msg =
                    LanguageEncoder.getText("Column wrap position "
                            + "cannot exceed 1/2 page!");
            // The repeat count must be strictly below the number of x-wide steps that fit in the
            // page. With page width 8 and x 3, pageW / x is about 2.67, so a count of 3 is
            // rejected and the message reports floor(2.67) = 2 times, while 2 is accepted.
            if (msg == null && ct >= pageW / x)
            {
                int times = (int) Math.floor(pageW / x);

                String timeMsg;
                // Picks the singular or plural word for the message.
                if (times > 1)
                    timeMsg = LanguageEncoder.getText("times!");
                else
                    timeMsg = LanguageEncoder.getText("time!");

                msg =
                    LanguageEncoder.getText("Column wrap cannot repeat "
                            + "more than") + " " + times + " " + timeMsg;
            }

            // Returning here skips setVisible(false) and dispose, so the modal dialog stays open
            // with the user's input for correction.
            if (msg != null)
            {
                new JMessageDialog(this, LanguageEncoder.getText("Error"), msg);
                return;
            }

            // Undo is switched off before the wrap values change. The report is then marked
            // modified, dragged selections are cleared and the panel is repainted to show the new
            // wrap.
            reportMain.menuBar.setUndoEnabled(false);

            reportMain.report.getColumnWrap().setX(x);
            reportMain.report.getColumnWrap().setWrapCount(ct);

            reportMain.setModified();

            reportMain.clearAllDraggedObjects();
            reportMain.repaintPanel();
        }
        // Reached after a valid OK or on Cancel; Cancel leaves the report untouched.
        setVisible(false);
        dispose();
    }

    /**
     * Formats a value given in hundredths as a decimal string with two fraction digits.
     * Double.toString drops a trailing zero, so when the integer ends in 0 one is added back: 150
     * gives 1.5 then 1.50, 100 gives 1.00 and 0 gives 0.00. Other values pass through unchanged,
     * so 125 gives 1.25 and 5 gives 0.05.
     */
    private String setFractionDigits(int v)
    {
        String t = Integer.toString(v);
        if (t.endsWith("0"))
        {
            double d = v / 100.0;
            t = Double.toString(d).concat("0");
            return t;
        }
        else
        {
            double d = v / 100.0;
            t = Double.toString(d);
            return t;
        }
    }
}
