/*
 * Shows a modal dialog prefilled with the element's style class name and lets the user change it.
 * OK stores the trimmed text and marks the dialog modified, while Cancel leaves both unchanged.
 * Either button hides and disposes the dialog. Since it is modal, showing it blocks until a button
 * is pressed, and isModified and getStyleName then report the result.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.ReportElement;

@SuppressWarnings("serial")
public class SetStyleClassNameDialog extends JDialog implements ActionListener {
    ReportElement elt;

    /**
     * Holds the element's current name until OK replaces it with the trimmed field text.
     */
    String styleName = "";
    boolean modified = false;
    JButton okButton;
    JButton cancelButton;
    JTextField tf;

    public SetStyleClassNameDialog(ReportMain reportMain, ReportElement elt) {
        super(reportMain, LanguageEncoder.getText("Set Div Style Class Name ..."), true);
        this.elt = elt;
        init();
        setPosition();
    }

    /**
     * Packing first gives the dialog its size, so centering on the parent uses the real bounds.
     */
    private void setPosition() {
        this.pack();
        this.setLocationRelativeTo(this.getParent());
    }

    private void init() {
        JPanel contentPane = (JPanel) this.getContentPane();

        contentPane.setLayout(new BorderLayout());

        JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder(LanguageEncoder.getText("")));
        panel.setLayout(new FlowLayout(FlowLayout.LEFT));
        panel.add(new JLabel(LanguageEncoder.getText("Div Style Class Name:")));
        styleName = elt.getStyleName();
        panel.add(tf = new JTextField(styleName, 20));

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton = new JButton(LanguageEncoder.getText("OK")));
        buttonPanel.add(cancelButton = new JButton(LanguageEncoder.getText("Cancel")));

        okButton.addActionListener(this);
        cancelButton.addActionListener(this);

        // "Center" and "South" are the string values of BorderLayout.CENTER and
        // BorderLayout.SOUTH.
        contentPane.add("Center", panel);
        contentPane.add("South", buttonPanel);
    }

    /**
     * Any source other than OK, meaning Cancel, closes the dialog without setting modified.
     */
    @Override
	public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okButton) {
            modified = true;
            styleName = tf.getText().trim();
        }

        this.setVisible(false);
        dispose();
    }

    public boolean isModified() {
        return modified;
    }

    public String getStyleName() {
        return styleName;
    }
}
