/*
 * First step of a table-of-contents wizard, where the user chooses to build the table from groups
 * (row breaks) or from bookmarks. The choice is checked against the main report's type and break
 * levels, then written into the shared TableOfContents. After that, the dialog disposes itself and
 * opens TOCWizardStep2 with the same object, while Cancel ends the wizard here.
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
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.TableOfContents;

public class TOCWizardStep1 extends JDialog implements ActionListener
{
    /**
     * Both sit in one ButtonGroup, so exactly one is selected, and the initial choice mirrors
     * toc.isUseGroups.
     */
    JRadioButton useGroups,useBookmarks;
    JButton cancelButton,nextButton;
    TableOfContents toc;
    ReportMain reportMain;
    /**
     * Creates a new instance of TOCWizardStep1
     */
    public TOCWizardStep1(ReportMain reportMain, TableOfContents toc)
    {
        // The dialog is modal unless IOUtil.isMac() and IOUtil.isJava14() both return true.
        super(reportMain, LanguageEncoder.getText("Table of Contents"), !IOUtil.isMac() || !IOUtil.isJava14());
        this.reportMain=reportMain;
        this.toc=toc;
        init();
        // Runs after init so that pack sizes the dialog to the components already added before it
        // is centred on the parent.
        setPosition();
    }
    private void init()
    {
        setBackground(Color.lightGray);
        JPanel panel=new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBorder(new TitledBorder(LanguageEncoder.getText("Please select an option")));
        useGroups=new JRadioButton(LanguageEncoder.getText("Use Groups(Row Breaks)"), toc.isUseGroups());
        useBookmarks=new JRadioButton(LanguageEncoder.getText("Use Bookmarks"), !toc.isUseGroups());
        ButtonGroup group=new ButtonGroup();
        group.add(useGroups);
        group.add(useBookmarks);
        JPanel panel1=new JPanel();
        panel1.setLayout(new GridLayout(2,1,5,5));
        panel1.add(useGroups);
        panel1.add(useBookmarks);
        cancelButton=new JButton(LanguageEncoder.getText("Cancel"));
        cancelButton.addActionListener(this);
        nextButton=new JButton(LanguageEncoder.getText("Next>>"));
        nextButton.addActionListener(this);
        JPanel panel2=new JPanel();
        panel2.setLayout(new FlowLayout(FlowLayout.RIGHT));
        panel2.add(cancelButton);panel2.add(nextButton);
        panel.add(panel1,BorderLayout.NORTH);
        panel.add(panel2,BorderLayout.SOUTH);
        JPanel contentPane=(JPanel)getContentPane();
        contentPane.add(panel);
    }
    private void setPosition()
    {
        pack();
        setLocationRelativeTo(getParent());
    }
    public void actionPerformed(ActionEvent e)
    {
        if(e.getSource()==nextButton)
        {
            // The report is set first, as getLevels needs it; the mode only once it is accepted.
            toc.setReport(reportMain.report);
            // report types: 0 = columnar, 1 = summary break, 2 = crosstab
            if(useGroups.isSelected()&&(reportMain.report.getReportType()==0))
            {
                new JMessageDialog(this,LanguageEncoder.getText("Warning"),LanguageEncoder.getText("Cannot generate table of contents for Columnar report using groups"));
                return;
            }
            else if(useGroups.isSelected()&&(toc.getLevels()==0)&&(reportMain.report.getReportType()==2))
            {
                new JMessageDialog(this,LanguageEncoder.getText("Warning"),LanguageEncoder.getText("Cannot generate table of contents for Crosstab report with less than 2 row breaks using groups"));
                return;
            }
            else if(useGroups.isSelected()&&(toc.getLevels()==0)&&(reportMain.report.getReportType()==1))
            {
                new JMessageDialog(this,LanguageEncoder.getText("Warning"),LanguageEncoder.getText("Cannot generate table of contents for Summary break report with column aggregation using groups"));
                return;
            }
            // Reached only when no warning fired; a refused choice returns early and leaves the
            // dialog open with the mode unchanged, though the report set above stays on toc.
            toc.setUseGroups(useGroups.isSelected());
            setVisible(false);
            dispose();
            // Step 2 receives the same toc, so the report and mode chosen here carry forward.
            new TOCWizardStep2(reportMain, toc).setVisible(true);
        }
        else
        {
            // Any source other than Next, which here is Cancel, ends the wizard without changing
            // the mode.
            setVisible(false);
            dispose();
            // Cancel clears the modified flag of toc.
            toc.setModified(false);
        }
    }
}
