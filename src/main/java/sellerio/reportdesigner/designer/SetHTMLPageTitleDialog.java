/*
 * Modal dialog that shows the report's current HTML page title in a text field. OK trims the
 * entry, stores it in the report, marks the main window modified and refreshes it; either button
 * then closes and disposes the dialog.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.LanguageEncoder;

/**
 * Dialog for the setting HTML page title
 */
public class SetHTMLPageTitleDialog extends JDialog implements ActionListener {
    JButton okButton, cancelButton;
    ReportMain reportMain;

    JTextField htmlTitleField;

    /**
     * Constructor
     *
     * @param reportMain the main interface
     */
    public SetHTMLPageTitleDialog (ReportMain reportMain) {
        // modal dialog
        super(reportMain, LanguageEncoder.getText("Set HTML Page Title ..."), true);

        this.reportMain = reportMain;
        init();
        setPosition();
    }

    private void setPosition () {
        // Packing first gives the dialog its final size, so centering over the parent uses the
        // real dimensions.
        pack();
        setLocationRelativeTo(getParent());
    }

    /**
     * Set up UI
     */
    private void init() {
        setBackground(Color.lightGray);

        // set up Panel 1
        JPanel p1 = new JPanel();
        p1.setBorder(new TitledBorder(LanguageEncoder.getText("Set HTML Page Title ...")));
        p1.setLayout(new BorderLayout());
        p1.add(htmlTitleField = new JTextField(25));

        // set up Panel 2

        JPanel p2 = new JPanel();
        p2.setLayout(new FlowLayout(FlowLayout.RIGHT));

        okButton = new JButton(LanguageEncoder.getText("OK"));
        okButton.addActionListener(this);

        cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
        cancelButton.addActionListener(this);

        p2.add(okButton);
        p2.add(cancelButton);

        // set field
        setField();

        JPanel contentPane = (JPanel) getContentPane();
        contentPane.setLayout(new BorderLayout());

        contentPane.add("Center", p1);
        contentPane.add("South", p2);

        pack();
    }

    private void setField() {
        String htmlTitle = reportMain.report.getHTMLTitle();
        htmlTitleField.setText(htmlTitle);
    }

    //-----------------
    // For actionPerformed
    //-----------------
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okButton) {
            // Surrounding spaces are dropped, so "  Sales  " is stored as "Sales"; an empty title
            // is stored as is.
            String title = htmlTitleField.getText().trim();
            reportMain.report.setHTMLTitle(title);
            reportMain.setModified();
            reportMain.do_Refresh();
        }

        // close window
        setVisible(false);
        dispose();
    }
}
