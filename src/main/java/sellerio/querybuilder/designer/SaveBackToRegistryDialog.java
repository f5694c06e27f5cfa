/*
 * Modal dialog asking whether the designed query should be written back to the data source
 * registry as a new query, overwrite the existing one, or stay only in this template; No is
 * preselected. Pressing OK records which radio button was chosen, and Cancel sets a cancelled
 * flag; either button hides and disposes the dialog. Callers read the getters once the dialog has
 * closed. After OK, both isOverwrite and isSaveAsNew being false means No was chosen. Closing the
 * window without either button leaves all three flags false.
 */
package sellerio.querybuilder.designer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import sellerio.common.util.internal.LanguageEncoder;

/**
 * Dialog box class to confirm whether to save the created query in the registry
 *
 */
public class SaveBackToRegistryDialog extends JDialog implements ActionListener {
    private JRadioButton overwriteBtn;
    private JRadioButton saveAsNewBtn;
    private JRadioButton noBtn;
    private JButton okBtn;
    private JButton cancelBtn;
    /**
     * Set only when OK is pressed and false otherwise.
     */
    private boolean overwrite;
    private boolean saveAsNew;
    private boolean isCancelled = false;

    public SaveBackToRegistryDialog(JDialog parent) {
        super(parent, "Save Query", true);
        init();
        setPosition();
    }

    private void init() {
        // northern component: label which askes the user whether to overwrite the existing
        // query or save the current query as new one
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        topPanel.add(new Label(LanguageEncoder.getText("Do you want to save the query back to the data source registry?")));

        // central component: radio buttons to select whether to overwrite the existing
        // query or save the current query as new one
        JPanel midPanel = new JPanel();
        midPanel.setLayout(new GridLayout(3, 1, 5, 5));

        midPanel.add(saveAsNewBtn = new JRadioButton(LanguageEncoder.getText("Yes, Save As a new Query"), false));
        midPanel.add(overwriteBtn = new JRadioButton(LanguageEncoder.getText("Yes, Overwrite the existing query"), false));
        midPanel.add(noBtn = new JRadioButton(LanguageEncoder.getText("No, only save the modified query in this template"), true));

        // One group makes the three choices mutually exclusive, so at most one of overwrite and
        // saveAsNew can be true.
        ButtonGroup group = new ButtonGroup();
        group.add(overwriteBtn);
        group.add(saveAsNewBtn);
        group.add(noBtn);

        // southern component: OK and Cancel button
        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        bottomPanel.add(okBtn = new JButton(LanguageEncoder.getText("OK")));
        bottomPanel.add(cancelBtn = new JButton(LanguageEncoder.getText("Cancel")));
        
        okBtn.addActionListener(this);
        cancelBtn.addActionListener(this);
        
        JPanel panel = (JPanel) getContentPane();
        panel.setLayout(new BorderLayout());
        panel.add(BorderLayout.NORTH, topPanel);
        panel.add(BorderLayout.CENTER, midPanel);
        panel.add(BorderLayout.SOUTH, bottomPanel);
    }

    /**
     * pack must run first so the dialog has its final size before it is centred on the parent.
     */
    private void setPosition() {
    	pack();
        setLocationRelativeTo(getParent());
    }

    public void actionPerformed(ActionEvent e) {
        Object target = e.getSource();
        // Buttons are told apart by source object rather than by their translated text.
        if (target == okBtn) {
            overwrite = overwriteBtn.isSelected();
            saveAsNew = saveAsNewBtn.isSelected();
            this.setVisible(false);
            this.dispose();
        } else if (target == cancelBtn) {
            isCancelled = true;
            this.setVisible(false);
            this.dispose();
        }
    }
    
    public boolean isOverwrite() {
        return overwrite;
    }

    public boolean isSaveAsNew() {
        return saveAsNew;
    }

    public boolean isCancelled() {
        return isCancelled;
    }
}
