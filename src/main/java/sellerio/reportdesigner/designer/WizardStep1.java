/*
 * First wizard step: two exclusive radio buttons and Cancel and Next buttons that route the user's
 * choice back to the owning ReportWizard. Next with "new" selected calls newReport when no
 * connection info was supplied, or newreportType with this panel otherwise. Next with "open" calls
 * openReport, and Cancel calls cancel.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * WizardStep1 provides a choice to users to create a new report or open an existing one.
 */
@SuppressWarnings("serial")
public class WizardStep1 extends JPanel implements ActionListener {

    ReportWizard wizard;
    JButton cancelButton;
    JButton nextButton;	

    JRadioButton newcb;
    JRadioButton opencb;
    /**
     * May be null; it decides which new-report path Next takes.
     */
    DBInfoBasic dbInfo;
    
    /**
     * Constructs a WizardStep1 for ReportWizard.
     *
     * @param wizard The parent ReportWizard which contains this
     * WizardStep1.
     */
    public WizardStep1(ReportWizard wizard, DBInfoBasic dbInfo) {
        this.wizard = wizard;
        this.dbInfo = dbInfo;
        setBackground(Color.lightGray);
        setBorder(new TitledBorder(
                    LanguageEncoder.getText("Please select an option")));

        //Main Panel
        JPanel bpanel = new JPanel();
        bpanel.setLayout(new BorderLayout());
        //Top Panel
        newcb =  new JRadioButton(LanguageEncoder.getText(
                    "Start a new report"));
        // New is preselected, so pressing Next without changing anything starts a new report.
        newcb.setSelected(true);
        opencb = new JRadioButton(LanguageEncoder.getText(
                    "Open an existing report"));
        // The group keeps exactly one option selected, so when newcb is not selected, open is.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(newcb);
        buttonGroup.add(opencb);
        JPanel gridpanel = new JPanel();
        gridpanel.setLayout(new GridLayout(2, 1));
        gridpanel.add(newcb);
        gridpanel.add(opencb);
        bpanel.add("Center", gridpanel);

        //Bottom Panel
        JPanel okpanel = new JPanel();
        okpanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
        nextButton = new JButton(LanguageEncoder.getText("Next >>"));        
        cancelButton.addActionListener(this);
        nextButton.addActionListener(this);
        okpanel.add(cancelButton);
        okpanel.add(nextButton);

        newcb.requestFocus();
        bpanel.add("South", okpanel);

        //final panel in this step
        setLayout(new BorderLayout());
        add("Center", bpanel);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == nextButton) {
        	if(newcb.isSelected()){ 
        		// With no connection info the wizard starts a new report from scratch; with info
        		// it goes on to choose a report type.
        		if(this.dbInfo == null){
        			wizard.newReport();
        		}else{
        			wizard.newreportType(this);
        		}
        	}else{
                wizard.openReport();
            }
        } else {
            wizard.cancel();
        }
    }
}
