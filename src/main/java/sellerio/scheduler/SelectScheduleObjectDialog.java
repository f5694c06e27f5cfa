/*
 * Modal dialog that asks whether to schedule a report or a command. On Next it closes itself and
 * opens the matching modal sub-dialog (PackageDialog or ScheduleCommandDialog) from inside its own
 * click handler. It keeps that sub-dialog's cancel flag and ScheduleObject for the caller to read
 * through isCancelled and getScheduleObject. setBrowseDirectories must be called before the dialog
 * is shown, because the directories are handed on to PackageDialog only when Next is clicked.
 */
package sellerio.scheduler;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import sellerio.common.util.BrowseDirectories;
import sellerio.common.util.internal.LanguageEncoder;

public class SelectScheduleObjectDialog extends JDialog implements ActionListener {
    private JButton ok;
    private JButton cancel;
    private Scheduler parent;
    /**
     * Stays null unless a sub-dialog finishes without cancelling, so callers should check
     * isCancelled before using getScheduleObject.
     */
    private ScheduleObject schObj = null;
    private JRadioButton insertReport;
    private JRadioButton insertCommand;
    /**
     * Set by the Cancel button, by closing the window, or when the chosen sub-dialog reports a
     * cancel.
     */
    private boolean isCancelled = false;
    /**
     * Null until setBrowseDirectories is called; the value is passed to PackageDialog as it
     * stands.
     */
    BrowseDirectories browseDir;
    
    public SelectScheduleObjectDialog(Scheduler parent) {
        // The dialog is modal with the scheduler's frame as owner, so setVisible(true) blocks the
        // caller until the dialog is hidden.
        super(parent.getFrame(), LanguageEncoder.getText("Set Schedule"), true);
        this.parent = parent;
        init();
        // Positioning comes after init so that pack sizes the window to the components that init
        // added.
        setPosition();
    }
    
    void setPosition() {
        pack();
        setLocationRelativeTo(getParent());
    }
    
    //initial layout
    void init() {
        JPanel contentPane = (JPanel)getContentPane();
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
        
        JPanel topPanel = new JPanel();
        topPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Select Schedule Object")));
        topPanel.setLayout(new GridLayout(1, 2, 5, 5));
        
        insertReport = new JRadioButton(LanguageEncoder.getText("Insert Report"));
        // Report is the default, so pressing Next without touching the radios opens PackageDialog.
        insertReport.setSelected(true);
        
        insertCommand = new JRadioButton(LanguageEncoder.getText("Insert Command"));
        
        topPanel.add(insertReport);
        topPanel.add(insertCommand);
        
        // The group makes the two radios exclusive, which lets actionPerformed treat "report not
        // selected" as "command selected".
        ButtonGroup radio_gp = new ButtonGroup();
        radio_gp.add(insertReport);
        radio_gp.add(insertCommand);
        
        contentPane.add(topPanel);
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(new EmptyBorder(20, 0, 20, 0));
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        
        ok = new JButton(LanguageEncoder.getText("Next"));
        cancel = new JButton(LanguageEncoder.getText("Cancel"));
        
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(ok);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(cancel);
        buttonPanel.add(Box.createHorizontalGlue());
        
        ok.addActionListener(this);
        cancel.addActionListener(this);
        
        contentPane.add(buttonPanel);
        
        // The title-bar close never reaches actionPerformed, so this listener is the only place
        // that marks that path as cancelled; schObj stays null.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                isCancelled = true;
            }
        });
    }
    
    ScheduleObject getScheduleObject() {
        return schObj;
    }
    
    boolean isCancelled() {
        return isCancelled;
    }
    
    public void actionPerformed(ActionEvent e) {
        Object target = e.getSource();
        // The dialog is hidden and disposed before any branch runs, so it is gone even when the
        // sub-dialog is cancelled afterwards.
        setVisible(false);
        dispose();
        
        if (target == cancel) {
            isCancelled = true;
        } else if (target == ok) {
            if (insertReport.isSelected()) {
                PackageDialog schDialog = new PackageDialog(parent);
                schDialog.setBrowseDirectories(browseDir);
                // The security level is read from the scheduler at click time, not when this
                // dialog was built.
                schDialog.setSecurityLevel(parent.getSecurityLevel());
                schDialog.setVisible(true);
                // A cancelled sub-dialog counts as a cancel of this dialog too, and schObj keeps
                // its previous value, which is null on first use.
                if (schDialog.isCancelled()) {
                    isCancelled = true;
                    return;
                }
                schObj = schDialog.getScheduleObject();
            } else {
                ScheduleCommandDialog schDialog = new ScheduleCommandDialog(parent);
                schDialog.setVisible(true);
                if (schDialog.isCancelled()) {
                    isCancelled = true;
                    return;
                }
                schObj = schDialog.getScheduleObject();
            }
        }
    }

	public void setBrowseDirectories(BrowseDirectories dir) {
		this.browseDir = dir;
	}
}
