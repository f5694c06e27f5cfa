package sellerio.datasourcemanager.manager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import sellerio.common.util.internal.LanguageEncoder;

/**
 * A dialog box to display messages while updating data sources
 */

public class DisplayMsgDialog extends JDialog implements ActionListener {
    JTextArea ta;
    JButton okBtn;

    public DisplayMsgDialog(Manager parent){
        // The dialog is modeless and its title text is fixed rather than taken from the language
        // resources.
        super(parent, "Updating data sources");
        init();
        setPosition();
    }
    /**
     * Initializes the GUI components.
     */
    private void init() {
        //Add GUI components to the dialog box
        JPanel panel = (JPanel)getContentPane();
        panel.setLayout(new BorderLayout());

        // The 25 x 100 character size sets the preferred size that pack() uses.
        ta = new JTextArea(25,100);
        ta.setEditable(false);
        // Wrapping keeps long messages inside the 100-column width instead of scrolling sideways.
        ta.setLineWrap(true);

        okBtn = new JButton(LanguageEncoder.getText("CLOSE"));

        JScrollPane sp=new JScrollPane(ta);
        panel.add(sp, BorderLayout.NORTH);
        panel.add(okBtn, BorderLayout.SOUTH);

        //attach listeners
        okBtn.addActionListener(this);
    }

    /**
     * Sets the position and size of the dialog box.
     */
    private void setPosition() {

        // pack() must run before centering so that the final size is known.
        pack();
        setLocationRelativeTo(getParent());
    }


    /**
     * Closes the dialog box.
     * @see java.awt.event.ActionListener#actionPerformed
     */
    public void actionPerformed(ActionEvent e) {
        // Disposing releases the window, so appended messages are lost once the dialog is closed.
        setVisible(false);
        dispose();
    }

    /**
     * No newline is added, so callers must include their own line breaks.
     */
    public void appendMessage(String message){
        ta.append(message);
    }
}
