/*
 * Shows a modal list of script names, with a None entry first, and records the one the user
 * confirms. Names are copied in order from the given Script vector, shifted by one so that index 0
 * stays None. OK with a selection stores that name and sets the modified flag. OK with nothing
 * selected does nothing and leaves the dialog open. Cancel closes it with the flag still false,
 * and isModified() and getSelectedScript() expose the outcome.
 */
package sellerio.reportdesigner.designer.globalformat;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;

import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.report.Script;

public class GlobalScriptSelectionDialog extends JDialog implements
        ActionListener {

    JList scriptList;
    Vector<Script> scripts;
    /**
     * Index 0 always holds None and index i+1 holds the name of scripts element i; with a null
     * vector, None is the only entry.
     */
    String scriptNames[];
    JButton okButton, cancelButton;
    boolean modified;
    String selectedScript;

    public GlobalScriptSelectionDialog(JDialog dialog, Vector<Script> scripts) {
        super(dialog, LanguageEncoder.getText("select script"), true);
        this.scripts = scripts;

        init();
        setPosition();
    }

    private void setPosition() {
        pack();
        setLocationRelativeTo(getParent());
    }

    private void init() {
        setBackground(Color.lightGray);

        if (scripts != null) {
            scriptNames = new String[scripts.size() + 1];
            for (int i = 0; i < scripts.size(); i++) {
                scriptNames[i + 1] = scripts.elementAt(i).getName();
            }
        } else {
            scriptNames = new String[1];
        }
        scriptNames[0] = "None";
        scriptList = new JList(scriptNames);

        JPanel p2 = new JPanel();
        p2.add(okButton = new JButton(LanguageEncoder.getText("OK")));
        okButton.addActionListener(this);
        p2.add(cancelButton = new JButton(LanguageEncoder.getText("Cancel")));
        cancelButton.addActionListener(this);

        JPanel contentPane = (JPanel) getContentPane();
        contentPane.setLayout(new GridLayout(2, 1));
        contentPane.add(scriptList);
        contentPane.add(p2);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okButton) {
            int index = scriptList.getSelectedIndex();
            // With no selection, OK returns before setVisible(false), so the dialog stays open.
            if (index < 0) {
                return;
            }
            // Choosing None stores the literal string None rather than null; selectedScript stays
            // null only when nothing was confirmed.
            selectedScript = scriptNames[index];
            modified = true;
        }
        setVisible(false);
        dispose();
    }

    public boolean isModified() {
        return modified;
    }

    public String getSelectedScript() {
        return selectedScript;
    }

}
