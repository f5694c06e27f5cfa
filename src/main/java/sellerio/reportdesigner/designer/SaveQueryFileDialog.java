/*
 * Shows a modal dialog asking for a query-file name, prefilled from the wizard's current name. OK,
 * or pressing Enter in the field, runs saveQueryFileInfo. That method trims the name, adds ".qry"
 * if it is missing, asks for confirmation before overwriting, and saves through QueryFileInfo.
 * After the dialog hides, the caller reads the outcome through getQueryFilename and hasError.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.swing.OverWriteDialog;
import sellerio.common.util.internal.LanguageEncoder;

public class SaveQueryFileDialog extends JDialog implements ActionListener {

	private static final Logger LOGGER = Logger.getLogger(SaveQueryFileDialog.class.getName());

    ReportWizard wizard;
    QueryFileInfo queryFileInfo;
    boolean hasError;
    String queryFilename = "";
    JTextField tf;
    JButton okButton;
    JButton cancelButton;

    public SaveQueryFileDialog(ReportWizard wizard, QueryFileInfo queryFileInfo) {
        super(wizard.reportmain, LanguageEncoder.getText("Saving Query File (*.qry)"), true);

        this.wizard = wizard;
        this.queryFileInfo = queryFileInfo;

        JPanel contentPane = (JPanel) getContentPane();
        contentPane.setBackground(Color.lightGray);

        JPanel mainPanel = new JPanel(new BorderLayout());

        JPanel filenamePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        filenamePanel.add(new JLabel(LanguageEncoder.getText("Filename:")));
        filenamePanel.add(tf = new JTextField(wizard.queryFilename, 42));
        // Enter in the text field fires an action event with the field as its source, which
        // actionPerformed handles the same way as OK.
        tf.addActionListener(this);
        mainPanel.add("North", filenamePanel);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton = new JButton(LanguageEncoder.getText("OK")));
        buttonPanel.add(cancelButton = new JButton(LanguageEncoder.getText("Cancel")));
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);

        mainPanel.add("South", buttonPanel);

        contentPane.add("Center", mainPanel);

        Dimension screensize = getToolkit().getScreenSize();
        // The dialog is centered on the screen. For a 1920x1080 screen and a 500x120 dialog, it is
        // placed at (710, 480).
        pack();  // Pack before calling getSize()!
        int width = getSize().width;
        int height = getSize().height;
        setBounds((screensize.width - width) / 2, (screensize.height - height) / 2, width, height);
    }

    public String getQueryFilename() { return queryFilename; }
    public boolean hasError() { return hasError; }

    public void actionPerformed(ActionEvent e) {
    	Object source = e.getSource();
        if ((source == okButton) || (source == tf)) {
            saveQueryFileInfo();
        } else if (source == cancelButton) {
            setVisible(false);
            // Cancel counts as an error only when the wizard has no filename yet; an existing name
            // stays usable. Either way, queryFilename keeps its last value, which is "" unless a
            // save succeeded.
            if (wizard.queryFilename == null || wizard.queryFilename.equals("")) {
            	// File name dialog box cancelled by user
            	hasError = true;
            } else {
            	hasError = false;
            }
        }
    }

    private void saveQueryFileInfo() {
        // Results are reset on every attempt, so a failed earlier attempt does not leave a stale
        // name or error flag behind.
        queryFilename = "";
        hasError = false;
        String filename = "";

        try {
            filename = tf.getText().trim();

            // A blank name shows a message and returns with hasError false and the dialog still
            // visible, so the user can try again.
            if (filename.equals("")) {
                JOptionPane.showMessageDialog(wizard.reportmain,
                    LanguageEncoder.getText("Please enter a filename"),
                    LanguageEncoder.getText("Error"),
                    JOptionPane.ERROR_MESSAGE);
                return;
            }
            // The suffix check is case-sensitive. "sales" becomes "sales.qry", but "sales.QRY"
            // becomes "sales.QRY.qry".
            if (!filename.endsWith(".qry")) filename = filename + ".qry";

            // If the user declines to overwrite, hasError is set and the method returns while the
            // dialog stays open.
            if (!OverWriteDialog.continueSave(wizard.reportmain, filename))
            	{ hasError = true; return; }

            queryFileInfo.saveFile(filename);

        } catch (Exception ex) {
			// Any exception from reading or saving is logged, shown with its text, and flagged as
			// an error; the dialog remains visible.
			LOGGER.log(Level.FINE, "Cannot save file: " + filename, ex);
            hasError = true;
            String message = LanguageEncoder.getText("Cannot save file") + " " + filename + " \n " + ex.toString();
            JOptionPane.showMessageDialog(wizard.reportmain,
                message,
                LanguageEncoder.getText("Error"),
                JOptionPane.ERROR_MESSAGE);
            return;
        }

        // This is reached only after a successful save. Only then is the chosen name exposed and
        // the dialog hidden.
        queryFilename = filename;
        setVisible(false);
    }

}
