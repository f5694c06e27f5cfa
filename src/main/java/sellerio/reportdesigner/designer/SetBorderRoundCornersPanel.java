/*
 * Wraps a SetRoundCornersPanel with an Apply button, built for a given element or, without one,
 * through the panel's element-less constructor. Apply saves through the inner panel, repaints the
 * ruler panel and marks the report modified. Every action event and focus loss this panel receives
 * also refreshes the inner panel's preview. reinitializePanel rebuilds all components from
 * scratch.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.ReportElement;

public class SetBorderRoundCornersPanel extends JPanel implements ActionListener, FocusListener {
    private JButton applyButton;
    private ReportMain reportMain;
    private ReportElement elt;
    private SetRoundCornersPanel setRoundCornersPanel;

    public SetBorderRoundCornersPanel(ReportMain reportMain){
    	this(reportMain, null);
    }
    
    public SetBorderRoundCornersPanel(ReportMain reportMain, ReportElement elt) {
        this.reportMain = reportMain;
        this.elt = elt;
        init();
    }

    private void init() {
        setLayout(new BorderLayout());

        if(elt != null){
        	setRoundCornersPanel = new SetRoundCornersPanel(elt, reportMain);
        }else{
        	setRoundCornersPanel = new SetRoundCornersPanel(reportMain);
        }
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        applyButton = new JButton(LanguageEncoder.getText("Apply"));
        applyButton.addActionListener(this);
        buttonPanel.add(applyButton);

        // The inner panel is only shown for an element that supports round corners. Otherwise it
        // is still built and used by Apply and the preview refresh, just not displayed.
        if(elt != null && ReportElement.doesElementSupportRoundCorners(elt)){
        	add("Center", setRoundCornersPanel);
        }
        add("South", buttonPanel);
    }
    
    public void reinitializePanel(){
    	// Clearing first stops a second set of components from stacking on the old ones. Because
    	// init creates a new inner panel, unsaved edits are dropped.
    	removeAll();
    	init();
    }

    public void actionPerformed(ActionEvent e) {
        Object eventSrc = e.getSource();
        if (eventSrc == applyButton) {
        	saveChanges();
            reportMain.designPanel.rulerPanel.repaintPanel();
            reportMain.setModified();
        }
        // Runs for every action event, including Apply, so the preview reflects the values just
        // saved.
        refreshRoundCornersPreviewPanel();
    }

    private void refreshRoundCornersPreviewPanel(){
    	setRoundCornersPanel.refreshPreviewPanel();
    }
    
    private void saveChanges(){
    	setRoundCornersPanel.saveChanges();
    }
    
    public void focusGained(FocusEvent e) { }

    public void focusLost(FocusEvent e) {
    	refreshRoundCornersPreviewPanel();
    }
}
