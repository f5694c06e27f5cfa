/*
 * Shows a modal dialog that edits a StringFormat's maximum number of characters; a value of -1
 * means the original text is shown. The dialog handles both buttons and the "Show Original Text"
 * checkbox itself. OK replaces sf with a new StringFormat and sets modified. Cancel leaves sf as
 * it was passed in. After the dialog closes, callers read getFormat and isModified.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.util.StringFormat;

@SuppressWarnings("serial")
public class StringDialog extends JDialog implements ActionListener {
    private static final Logger LOGGER = Logger.getLogger(StringDialog.class.getName());

    StringFormat sf;

    JCheckBox showOriginalText;
    JTextField maxChar;

    JButton btnOk, btnCancel;

    /**
     * Becomes true only when OK is pressed and the number parses; it is never reset.
     */
    private boolean modified = false;

    public StringDialog(JFrame frame, String title, StringFormat sf) {
        super(frame, title, true);
        init(sf);
        setPosition();
    }

    private void setPosition() {
        pack();
        setLocationRelativeTo(getParent());
    }

    private void init(StringFormat sf) {
        this.sf = sf;

        this.setBackground(Color.lightGray);
        JPanel plMain = new JPanel();
        plMain.setBorder(new javax.swing.border.TitledBorder(LanguageEncoder.getText("String Format")));

        plMain.setLayout(new BorderLayout());
        plMain.add("West", new JLabel(LanguageEncoder.getText("Set Maximum Character")));
        plMain.add("Center", maxChar = new JTextField(3));
        plMain.add("South", showOriginalText = new JCheckBox(LanguageEncoder.getText("Show Original Text")));
        // The dialog also listens to the checkbox, so checkbox clicks reach the last branch of
        // actionPerformed.
        showOriginalText.addActionListener(this);
        showOriginalText.setSelected(sf.getMaxCharacter() < 0);
        // When there is no limit, the disabled field is filled with 15, so clearing the checkbox
        // gives a starting value.
        maxChar.setText(sf.getMaxCharacter() < 0 ? "15" : sf.getMaxCharacter() + "");
        maxChar.setEnabled(!showOriginalText.isSelected());

        JPanel plButton = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        btnOk = new JButton(LanguageEncoder.getText("OK"));
        btnOk.addActionListener(this);
        btnCancel = new JButton(LanguageEncoder.getText("Cancel"));
        btnCancel.addActionListener(this);
        plButton.add(btnOk);
        plButton.add(btnCancel);

        JPanel contentPane = (JPanel) this.getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add("North", plMain);
        contentPane.add("Center", plButton);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnOk) {
            try {
                // A checked box stores -1; otherwise the field is parsed. For example, "20" gives
                // StringFormat(20), while "abc" throws and is caught below.
                sf = new StringFormat(showOriginalText.isSelected() ? -1 : Integer.valueOf(maxChar.getText()).intValue());
            } catch (Exception ex) {
                LOGGER.log(Level.FINE, "String type is not supported", ex);
                new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("String type is not supported!"));                
                // Returning here keeps the dialog open with sf unchanged, so the user can correct
                // the number.
                return;
            }
            modified = true;
            dispose();
        } else if (e.getSource() == btnCancel) {
            dispose();
        } else {
            // the "Show Original Text" check box toggles the maximum field
            maxChar.setEnabled(!showOriginalText.isSelected());
        }
    }

    StringFormat getFormat() {
        return sf;
    }

    public boolean isModified() {
        return modified;
    }
}
