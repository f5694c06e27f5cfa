/*
 * A modal dialog for editing two SQL texts, one to run before a query and one after, each in its
 * own scrollable text area with undo. The caller builds it with the current texts, shows it, and
 * then reads isModified and the two getters. OK and Cancel both hide and dispose the dialog, and
 * only OK sets the modified flag.
 */
package sellerio.querybuilder.designer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import sellerio.common.swing.UndoTextArea;
import sellerio.common.util.internal.LanguageEncoder;

public class SupplementSQLDialog extends JDialog implements ActionListener {
    private UndoTextArea beforeArea = null;
    private UndoTextArea afterArea = null;
    /**
     * The getters return the edited text whichever button was used, so this flag is the only way
     * to tell OK from Cancel.
     */
    private boolean modified = false;

    public SupplementSQLDialog(JDialog  owner,
                            String beforeSQL,
                            String afterSQL) {
        // Modal, so setVisible(true) on this dialog blocks the caller until a button closes it.
        super(owner, true);
        init(beforeSQL, afterSQL);
        setPosition();
    }
    
    private void init(String beforeSQL, String afterSQL) {

        setTitle( LanguageEncoder.getText("Extra SQL..."));
        JPanel mainPanel = new JPanel();

        // Two rows of equal height with 10-pixel gaps, one row for each text area.
        mainPanel.setLayout(new GridLayout(2, 1, 10, 10));
        beforeArea = new UndoTextArea(5, 50);
        afterArea = new UndoTextArea(5, 50);

        // A null text leaves the matching area empty.
        if(beforeSQL != null ) {
            beforeArea.setText(beforeSQL);
        }
        if(afterSQL != null) {
            afterArea.setText(afterSQL);    
        }
        
        JScrollPane scroll = new JScrollPane(beforeArea);
        scroll.setBorder(new TitledBorder(LanguageEncoder.getText("Before Query")));
        mainPanel.add(scroll);
         scroll = new JScrollPane(afterArea);
        scroll.setBorder(new TitledBorder(LanguageEncoder.getText("After Query")));
        mainPanel.add(scroll);
                
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        JButton button = new JButton(LanguageEncoder.getText("OK"));
        button.setActionCommand("OK");
        button.addActionListener(this);
        buttonPanel.add(button);
    
        button = new JButton( LanguageEncoder.getText("Cancel"));
        button.setActionCommand("Cancel");
        button.addActionListener(this);
        buttonPanel.add(button);
                
        JPanel contentPane = (JPanel)getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(mainPanel, BorderLayout.CENTER);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
    }
    
    private void setPosition() {
        // pack runs first so the dialog's size is known when it is centered on its owner.
        pack();
        setLocationRelativeTo(getParent());
    }
    
    public void actionPerformed(ActionEvent e) {

        String command = e.getActionCommand();
        if("OK".equals(command)) {
            modified = true;    
        }
        // Any command other than OK, including Cancel, closes the dialog without setting the flag.
        setVisible(false);
        dispose();
    }
    public boolean isModified() {
        return modified;
    }
    public String getBeforeSQL() {

        return beforeArea.getText();
    }
    public String getAfterSQL() {
        return afterArea.getText();
    }
}
