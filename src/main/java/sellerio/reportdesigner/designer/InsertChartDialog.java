/*
 * Modal dialog that asks where a new chart's data comes from: report data (optionally with section
 * data), summary data, another data source, or an imported chart. The radio buttons share one
 * ButtonGroup, and the section-data checkbox is enabled only while report data is selected. On OK
 * the selections are copied into flags that callers read through the package accessors once the
 * dialog closes. Cancel or closing the window sets isCancelled instead and leaves those flags
 * false.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.LanguageEncoder;

public class InsertChartDialog extends JDialog implements ActionListener,
	ItemListener, WindowListener {

    JButton okButton, cancelButton;
    ReportMain reportMain;
    /**
     * Set by Cancel or by closing the window; OK leaves it false.
     */
    boolean isCancelled = false;
    JRadioButton summaryDataBut, reportDataBut, otherDataBut,importChartBut;
    JCheckBox sectionDataBox;
    /**
     * Snapshot of the choices, taken only on OK; every flag stays false otherwise.
     */
    boolean useReportData, useSectionData, useSummaryData, useImportChart;
    /**
     * Constructor options that hide or disable choices.
     */
    boolean disableChartDataSource, disableSummaryData;
    
    public InsertChartDialog(ReportMain reportMain, boolean disableChartDataSource,
    	boolean disableSummaryData) {
    	super(reportMain, LanguageEncoder.getText("Insert Chart ..."), true);
	this.reportMain = reportMain;
	this.disableChartDataSource = disableChartDataSource;
	this.disableSummaryData = disableSummaryData;
	init();
	setPosition();
	this.addWindowListener(this);
    }

    private void setPosition() {
	pack();
	setLocationRelativeTo(getParent());	
    }

    private void init() {
	setBackground(Color.lightGray);

	JPanel p1 = new JPanel();
	p1.setBorder(new TitledBorder(LanguageEncoder.getText("Setup Data...")));
	// Two columns; blank labels fill the right-hand cell of rows that have no checkbox.
	p1.setLayout(new GridLayout(-1,2));
	
	reportDataBut = new JRadioButton(LanguageEncoder.getText("Report Data"), true);
	sectionDataBox = new JCheckBox(LanguageEncoder.getText("Include Section Data"), false);
	otherDataBut = new JRadioButton(LanguageEncoder.getText("Other Data Source"), false);
	summaryDataBut = new JRadioButton(LanguageEncoder.getText("Summary Data"), false);
	importChartBut = new JRadioButton(LanguageEncoder.getText("Import Chart"),false);
	
	// The other-source button stays in the group but cannot be chosen.
	if(disableChartDataSource) {
	    otherDataBut.setEnabled(false);
	}
	ButtonGroup bg = new ButtonGroup();
	bg.add(reportDataBut);
	bg.add(otherDataBut);
	bg.add(importChartBut);
	p1.add(reportDataBut);
	p1.add(sectionDataBox);
	// When summary data is disabled its button is neither shown nor grouped, so it stays
	// unselected and useSummaryData reads false.
	if (!disableSummaryData) {
	    p1.add(summaryDataBut);
	    bg.add(summaryDataBut);
	    p1.add(new JLabel(""));
  	}
	p1.add(otherDataBut);
        p1.add(new JLabel(""));	
	p1.add(importChartBut);
	p1.add(new JLabel(""));

	// The summary button needs no listener: selecting it deselects report data, which fires the
	// report button's listener.
	reportDataBut.addItemListener(this);
	otherDataBut.addItemListener(this);
	importChartBut.addItemListener(this);

	JPanel p2 = new JPanel();
	p2.setLayout(new FlowLayout(FlowLayout.RIGHT));
	okButton = new JButton(LanguageEncoder.getText("OK"));
	okButton.addActionListener(this);
	cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
	cancelButton.addActionListener(this);
	p2.add(okButton);
	p2.add(cancelButton);

	JPanel contentPane = (JPanel)getContentPane();
	contentPane.setLayout(new BorderLayout());
	contentPane.add("Center", p1);
	contentPane.add("South", p2);
	pack();
    }
    
    boolean isCancelled() {
        return isCancelled;
    }

    public void itemStateChanged(ItemEvent e) {
	// Disabling the checkbox keeps its checked state; it is only made uneditable.
	sectionDataBox.setEnabled(reportDataBut.isSelected());
    }

    boolean useReportData() {
        return useReportData;
    }

    boolean useSectionData() {
        return useSectionData;
    }

    boolean useSummaryData() {
        return useSummaryData;
    }
    
    boolean importChart() {
	return useImportChart;
    }

    public void actionPerformed(ActionEvent e) {
	// OK copies the current selections into the flags.
	if (e.getSource() == okButton) {
	    useReportData = reportDataBut.isSelected();
	    useSectionData = sectionDataBox.isSelected();
	    useSummaryData = summaryDataBut.isSelected();
	    useImportChart = importChartBut.isSelected();
	}
	else if (e.getSource() == cancelButton)
	    isCancelled = true;
	
	// Every button closes and disposes the dialog.
	setVisible(false);
	dispose();
    }

    public void windowActivated(WindowEvent e) {
    }
    
    public void windowClosed(WindowEvent e) {
    }

    public void windowClosing(WindowEvent e) {
      // Closing through the window frame counts as cancel, and no OK snapshot is taken.
      isCancelled = true;
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }
}
