/*
 * Shows a modal dialog where the user picks one of three rotations for a report element, with the
 * element's current angle preselected. On OK, the choice is mapped to degrees (0, 90 or -90) and
 * applied in one of two ways. In group-format mode it goes through the ruler panel. Otherwise it
 * is written straight onto the element. The groupSelect flag, computed at the end of init, decides
 * which path actionPerformed takes; Cancel closes the dialog without changing anything.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportLine;

public class RotationDialog extends JDialog implements ActionListener {
	
	JButton okButton;
	JButton cancelButton;  
	ReportElement elt; 
	ReportMain reportMain;
	private JLabel rotLabel;

    JRadioButton none;
    JRadioButton clockwise;
    JRadioButton counterclockwise;
    
    boolean groupSelect = false;
    Vector tree = null;

	public RotationDialog(ReportMain reportMain, ReportElement elt) {
		super(reportMain, LanguageEncoder.getText("Rotation..."), true);

		this.reportMain = reportMain;
		this.elt = elt;
		init();
		setPosition();
	}

    /**
     * Packing before centering is required, since setLocationRelativeTo uses the dialog's size and
     * an unpacked dialog has none yet.
     */
    private void setPosition() {
        //This code is executed when window creation is complete.
        pack();
        setLocationRelativeTo(getParent());
    } 
    
	private void init() {
		setBackground(Color.lightGray);
		
		//========================================
		// Rotation options
		//========================================
		
		JPanel p1 = new JPanel();
		p1.setLayout(new FlowLayout(FlowLayout.LEFT));

		// Each button starts selected only when the element's angle equals that button's constant.
		// An angle matching none of the three leaves every button unselected.
		none = new JRadioButton(LanguageEncoder.getText("None"), elt.getRotateAngle() == ReportElement.ROTATE_NONE);
		clockwise = new JRadioButton(LanguageEncoder.getText("Clockwise"), elt.getRotateAngle() == ReportElement.ROTATE_CLOCKWISE);
		counterclockwise = new JRadioButton(LanguageEncoder.getText("Counterclockwise"), elt.getRotateAngle() == ReportElement.ROTATE_COUNTERCLOCKWISE);

		// The ButtonGroup makes the three buttons mutually exclusive, so at most one is ever
		// selected.
		ButtonGroup group = new ButtonGroup();
		group.add(none);
		group.add(clockwise);
		group.add(counterclockwise);

		p1.add(new JLabel(LanguageEncoder.getText("Horizontal:")));
		p1.add(none);
		p1.add(clockwise);
		p1.add(counterclockwise);

		JPanel alignPanel = new JPanel();
		alignPanel.setLayout(new BorderLayout());
		alignPanel.add("Center", p1);

		//========================================
		// Buttons
		//========================================
		JPanel p2 = new JPanel();
		p2.setLayout(new FlowLayout(FlowLayout.RIGHT));
        
		okButton = new JButton(LanguageEncoder.getText("OK"));
        okButton.addActionListener(this);
        cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
        cancelButton.addActionListener(this);
        
        p2.add(okButton);
        p2.add(cancelButton);

		setLayout(new BorderLayout());
		
		add("Center", alignPanel);
		add("South", p2);
		
		// This is true only when group formatting is on and the element is neither a grid nor a
		// line. Example: a line element with group formatting on still gets false, so only that
		// element is rotated.
		groupSelect = reportMain.groupFormatFlag() && !(elt instanceof ReportGrid) && !(elt instanceof ReportLine);
		
		pack();
	}

    /**
     * Converts the selection to degrees: none gives 0.0, clockwise gives 90.0 and counterclockwise
     * gives -90.0. When no button is selected, which happens if the element's angle matched no
     * constant, it falls back to 0.0.
     */
    public double getRotationSelection()
    {
    	if(none.isSelected())
    		return 0.0;
    	else if(clockwise.isSelected())
    		return 90.0;
    	else if(counterclockwise.isSelected())
    		return -90.0;
    	else
    		return 0.0;    
    	
    }

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			// Apply the selected rotation
			double rotation = getRotationSelection();
			
			// The group path enables undo but does not repaint here, while the single-element path
			// repaints the selected panel. Both mark the report as modified.
			if (groupSelect) {
				reportMain.designPanel.rulerPanel.groupFormatSetRotation(rotation);
				reportMain.setModified();
				reportMain.setIsUndoEnabled(true);
			} else {
				elt.setRotateAngle(rotation);

				reportMain.setModified();
				reportMain.repaintPanel(reportMain.selectedPanel);
			}
			// Because the dialog is modal, the caller's setVisible(true) returns only after this
			// hide. dispose then releases the window.
			setVisible(false);
			dispose();

		} else if (e.getSource() == cancelButton) {
			setVisible(false);
			dispose();
		}
	}

}
