/*
 * Modal dialog for choosing the text shown in place of null values in the report. The field starts
 * with the report's current null data option. OK stores the typed text in the report and as
 * FormatUtil's null value for numeric, date-time, boolean and string data, then turns undo off,
 * marks the report modified and refreshes it. OK and Cancel both hide and dispose the dialog.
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
import sellerio.reportdesigner.util.internal.FormatUtil;

public class NullDataHandler extends JDialog implements ActionListener {
    private static final Logger LOGGER = Logger.getLogger(NullDataHandler.class.getName());

    JButton okButton;
    JButton cancelButton;
    ReportMain reportMain;
    JTextField optionField;

    public NullDataHandler(ReportMain reportMain) {
        super(reportMain, LanguageEncoder.getText("Null Data Handler ..."), true);
        this.reportMain = reportMain;
        init();
        setPosition();
    }

    private void setPosition() {
        pack();
        setLocationRelativeTo(getParent());
    }

    private void init() {
        this.setBackground(Color.lightGray);

        JPanel p1 = new JPanel();
        p1.setBorder(new TitledBorder(LanguageEncoder.getText("Null Data Handler ...")));
        p1.setLayout(new BorderLayout());
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayout(2, 1));
        mainPanel.add(new JLabel(LanguageEncoder.getText("You would like \"Null\" to be shown as:") + " "));

        mainPanel.add(optionField = new JTextField(10));
        p1.add("Center", mainPanel);

        JPanel p2 = new JPanel();
        p2.setLayout(new FlowLayout(FlowLayout.RIGHT));

        okButton = new JButton(LanguageEncoder.getText("OK"));
        okButton.addActionListener(this);

        cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
        cancelButton.addActionListener(this);

        p2.add(okButton);
        p2.add(cancelButton);

        setField();

        JPanel contentPane = (JPanel) this.getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add("Center", p1);
        contentPane.add("South", p2);
        pack();
    }

    private void setField() {
        String str = reportMain.report.getNullDataOption();
        optionField.setText(str);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okButton) {
            // The single-space default is used only if reading the field throws; otherwise the
            // typed text is used as is, even when empty.
            String option = " ";
            try {
                option = optionField.getText();
            } catch (Exception ex) {
                LOGGER.log(Level.FINEST, "Null data message can't be empty", ex);
                new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Please input what you would like to be shown for null data!"));
                return;
            }

            // The report is updated first, then all four FormatUtil null values, so every data
            // type shows the same replacement text.
            reportMain.report.setNullDataOption(option, false);
            FormatUtil.setNumericNULLDataValue(option);
            FormatUtil.setDateTimeNULLDataValue(option);
            FormatUtil.setBooleanNULLDataValue(option);
            FormatUtil.setStringNULLDataValue(option);
            // Undo is switched off for this change; the report is then flagged as modified and
            // refreshed.
            reportMain.menuBar.setUndoEnabled(false);
            reportMain.setModified();
            reportMain.do_Refresh();
        }
        // Reached for Cancel as well, since only OK is checked above. The dialog is disposed, so
        // any later use needs a new instance.
        this.setVisible(false);
        this.dispose();
    }
}
