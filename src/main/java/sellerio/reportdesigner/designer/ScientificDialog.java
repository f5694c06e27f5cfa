/*
 * Shows a modal dialog for editing the number of decimals in a scientific number format, with the
 * count prefilled from the given NumericFormat. On OK, the text is parsed, clamped to 0..15, and
 * stored in a new NumericFormat through setScientifExp. getFormat returns that object afterwards.
 * If the dialog is cancelled or the input is rejected, getFormat keeps returning the object that
 * was passed in.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.util.NumericFormat;

public class ScientificDialog extends JDialog implements ActionListener {

	private static final Logger LOGGER = Logger.getLogger(ScientificDialog.class.getName());

    NumericFormat nf;

    JTextField spinDecimals;
    JButton btnOk, btnCancel;

    public ScientificDialog(JFrame frame, String title, NumericFormat nf) {
        super(frame, title, true);

        init(nf);
        setPosition();
    }

    private void setPosition() {
        //This code is executed when window creation is complete.
        pack();
        setLocationRelativeTo(getParent());
    }

    private void init(NumericFormat nf) {
        this.nf = nf;

        setBackground(Color.lightGray);

        JPanel plMain = new JPanel();
        plMain.setBorder(new TitledBorder(LanguageEncoder.getText("Format")));
        plMain.setLayout(new java.awt.BorderLayout());
        // labelComponent wraps the label and the three-column field in a left-aligned row.
        plMain.add("North", labelComponent(LanguageEncoder.getText("Decimals:"), spinDecimals = new JTextField(3)));

        JPanel plButton = new JPanel(new java.awt.FlowLayout(FlowLayout.RIGHT));
        btnOk = new JButton(LanguageEncoder.getText("OK"));
        btnOk.addActionListener(this);
        btnCancel = new JButton(LanguageEncoder.getText("Cancel"));
        btnCancel.addActionListener(this);
        plButton.add(btnOk);
        plButton.add(btnCancel);

        JPanel contentPane = (JPanel) this.getContentPane();
        contentPane.setLayout(new java.awt.BorderLayout());
        contentPane.add("North", plMain);
        contentPane.add("Center", plButton);

        // The decimal count is converted to text for the field.
        spinDecimals.setText(nf.decimal + "");
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnOk) {
            try {
                // Text that is not an integer, such as a blank field or "2.5", throws
                // NumberFormatException, which is handled below.
                int dec = Integer.parseInt(spinDecimals.getText());
                // Clamps the value to 0..15. For example, 20 becomes 15, -3 becomes 0 and 7 stays
                // 7.
                dec = (dec > 15) ? 15 : ((dec < 0) ? 0 : dec);

                // A new NumericFormat is built instead of changing the passed one. Its other
                // settings are whatever a fresh NumericFormat holds.
                nf = new NumericFormat();
                nf.setScientifExp(dec);

            } catch (NumberFormatException ex) {
				LOGGER.log(Level.FINEST, "Invalid number", ex);
                JOptionPane.showMessageDialog(this,
                        LanguageEncoder.getText("Decimals Field : Integer Only!"),
                        LanguageEncoder.getText("Error"),
                        JOptionPane.ERROR_MESSAGE);
                // Returning skips dispose, so the dialog stays open for a correction.
                return;
            }
        }
        // Reached after a valid OK and on Cancel, so both close the dialog.
        dispose();
    }

    /**
     * Returns the new format after a valid OK, and the format passed to the constructor otherwise.
     */
    NumericFormat getFormat() {
        return nf;
    }

    private JPanel labelComponent(String label, Component component) {
        JPanel panel = new JPanel();

        panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));
        panel.add(new JLabel(label));
        panel.add(component);
        return panel;
    }
}
