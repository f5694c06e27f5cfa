/*
 * Runs the first wizard step: it asks whether to start a new data registry or open an existing
 * one, then shows a file dialog when Next is pressed and checks the chosen path. The caller reads
 * isModified, isNewFile and getSelectedFile after the modal dialog closes. getSelectedFile returns
 * a non-null path ending in .xml only when every check passed, and only then is isModified true.
 * Manager provides the start directory, the Back button settings and the interchange process used
 * by Back.
 */
package sellerio.datasourcemanager.manager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import sellerio.common.swing.OpenFileDialog;
import sellerio.common.swing.OverWriteDialog;
import sellerio.common.util.internal.CloseUtils;
import sellerio.common.util.internal.IDataInterchange;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.ReadDataFile;

/**
 *  Startup dialog for Data Source Manager
 *
 *
 */
public class StartupDialog extends JDialog implements ActionListener {
    /**
     * Substrings that containInvalidChar rejects anywhere in a chosen path.
     */
    public static String[] invalidChar = {"*", "?", "\"", "<", ">", "|"};
    Manager manager;
    JButton cancelButton;
    JButton nextButton;
    JButton backButton;

    JRadioButton newcb;
    JRadioButton opencb;
    /**
     * Stays null unless the chosen path passes validation.
     */
    String selectedFile = null;
    boolean isModified = false;
    boolean isNewFile = false;

    public StartupDialog(Manager manager) {
        super(manager, LanguageEncoder.getText("Select Data Registry"), true);
        this.manager = manager;
        init();
        setPosition();
    }

    private void setPosition() {
        pack();
        this.setLocationRelativeTo(this.getParent());
    }

    private void init() {
        this.setBackground(Color.lightGray);
        JPanel bpanel = new JPanel();

        bpanel.setLayout(new BorderLayout());

        newcb = new JRadioButton(LanguageEncoder.getText("Start a new data registry"));
        opencb = new JRadioButton(LanguageEncoder.getText("Open an existing data registry"));

        // "Open an existing data registry" is selected initially.
        opencb.setSelected(true);

        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(newcb);
        buttonGroup.add(opencb);

        JPanel gridpanel = new JPanel();
        gridpanel.setLayout(new GridLayout(2, 1));
        gridpanel.add(newcb);
        gridpanel.add(opencb);
        bpanel.add("Center", gridpanel);

        JPanel okpanel = new JPanel();
        okpanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        backButton = new JButton(LanguageEncoder.getText("<< Back"));
        cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
        nextButton = new JButton(LanguageEncoder.getText("Next >>"));
        backButton.addActionListener(this);
        cancelButton.addActionListener(this);
        nextButton.addActionListener(this);
        // Back is shown only when both manager flags allow it.
        if (manager.showBackButton() && manager.showStartupBackButton()) {
            okpanel.add(backButton);
        }
        okpanel.add(cancelButton);
        okpanel.add(nextButton);

        opencb.requestFocus();
        bpanel.add("South", okpanel);

        JPanel contentPane = (JPanel) this.getContentPane();
        this.setBackground(Color.lightGray);
        contentPane.setBorder(new TitledBorder(LanguageEncoder.getText("Please select an option")));
        contentPane.setLayout(new BorderLayout());

        contentPane.add("Center", bpanel);
    }

    public boolean isNewFile() {
        return isNewFile;
    }

    public boolean isModified() {
        return isModified;
    }

    public String getSelectedFile() {
        return selectedFile;
    }

    /**
     * Reads the file line by line and returns true at the first line that contains "<DATASOURCES",
     * ignoring case; for example, "<DataSources>" matches. Reading failures propagate to the
     * caller. The finally block closes the reader, the wrapper and the stream in reverse order of
     * opening.
     */
    private static boolean isXMLDataRegistry(String url) throws Exception {
        InputStreamReader iReader = null;
        InputStream instream = null;
        BufferedReader buffer = null;
        try {
            instream = new ReadDataFile().getInputStream(url);
            iReader = new InputStreamReader(instream);
            buffer = new BufferedReader(iReader);
            String tmp = null;
            while ((tmp = buffer.readLine()) != null) {
                if (tmp.toUpperCase().indexOf("<DATASOURCES") >= 0) {
                    return true;
                }
            }
        } finally {
            CloseUtils.close(buffer);
            CloseUtils.close(iReader);
            CloseUtils.close(instream);
        }
        return false;
    }

    public void actionPerformed(ActionEvent e) {
        // Fetched for every button, but used only by Back.
        IDataInterchange ic = manager.getInterchangeProcess();
        if (e.getSource() == nextButton) {
            String title = LanguageEncoder.getText("Open Data Registry");
            isNewFile = newcb.isSelected();
            if (isNewFile) {
                isNewFile = true;
                title = LanguageEncoder.getText("New Data Registry");
            }
            // Closes this dialog before the file dialog opens, so the file dialog appears alone.
            setVisible(false);
            dispose();

            OpenFileDialog fDialog = new OpenFileDialog(manager, title, null, new String[]{"XML"}, manager.getDataRegistryDirectory(), true);
            fDialog.setVisible(true);

            selectedFile = fDialog.getSelectedFile();
            // The directory is saved even when no file was chosen.
            manager.setDataRegistryDirectory(fDialog.getCurrentDirectory());
            if (selectedFile != null) {
                String msg = null;
                // The checks run in order: invalid characters, then a length over 100, then a
                // new-file path ending in a separator. For example, "a?b" fails the first check.
                if (StartupDialog.containInvalidChar(selectedFile))
                    msg = LanguageEncoder.getText("A filename contains invalid characters");
                else if (selectedFile.length() > 100)
                    msg = LanguageEncoder.getText("Invalid file name!");
                else if (isNewFile && (selectedFile.endsWith("/") || selectedFile.endsWith("\\")))
                    msg = LanguageEncoder.getText("Invalid file name!");
                if (msg != null) {
                    selectedFile = null;
                    new JMessageDialog(manager, LanguageEncoder.getText("Error"), msg);
                    return;
                }
                // Appends the extension only if it is missing, ignoring case: "data" becomes
                // "data.xml", while "DATA.XML" is kept as it is.
                if (!selectedFile.toUpperCase().endsWith(".XML")) {
                    selectedFile += ".xml";
                }
                // A new file must be confirmed by continueSave, which can ask about overwriting.
                // An opened file must already exist.
                if ((isNewFile && !OverWriteDialog.continueSave(manager, selectedFile)) ||
                        (!isNewFile && !OverWriteDialog.isFileExisted(manager, selectedFile))) {
                    selectedFile = null;
                    return;
                }

                if (!isNewFile) {
                    // An exception while reading leaves msg null, so such a file is not rejected
                    // here.
                    try {
                        if (!StartupDialog.isXMLDataRegistry(selectedFile)) {
                            msg = LanguageEncoder.getText("It is not data registry file");
                        }
                    } catch (Exception ex) {
                    }
                    if (msg != null) {
                        selectedFile = null;
                        new JMessageDialog(manager, LanguageEncoder.getText("Error"), msg);
                        return;
                    }
                }
                // This is the only place isModified becomes true.
                isModified = true;
            }
        } else if (e.getSource() == backButton) {
            // Back goes to the interchange process when one exists; otherwise it only prints a
            // line.
            if (ic != null)
                ic.back();
            else
                System.out.println("StartupDialog : BACK");
        } else if (e.getSource() == backButton) {
            if (ic != null)
                ic.back();
            else
                System.out.println("StartupDialog : BACK");
        }

        // Cancel, Back and a Next that ran to the end all close the dialog here.
        setVisible(false);
        dispose();
    }

    /**
     * A plain substring test against each entry of invalidChar. For example, "x|y.xml" returns
     * true at the "|" entry.
     */
    public static boolean containInvalidChar(String str) {
        for (String element : invalidChar) {
            if (str.indexOf(element) >= 0) {
                return true;
            }
        }
        return false;
    }
}
