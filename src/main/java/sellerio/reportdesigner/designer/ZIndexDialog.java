/*
 * Modal dialog where the user types an integer z-index for one report element, starting from that
 * element's current value. The constructor builds the form, then packs and centres it over the
 * parent. OK parses the text field and, only on success, stores the value and sets the modified
 * flag before closing; Cancel closes without touching either. After showing the dialog, the caller
 * reads isModified and then getZIndex.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.ReportElement;

public class ZIndexDialog extends JDialog implements ActionListener {
    private static final Logger LOGGER = Logger.getLogger( ZIndexDialog.class.getName() );
    
    /**
     * May be null, in which case the text field starts empty.
     */
    ReportElement elt;
    /**
     * Only meaningful when modified is true; otherwise it stays 0.
     */
    int zIndex = 0;
    boolean modified = false;
    JButton okButton;
    JButton cancelButton;
    JTextField tf;

    public ZIndexDialog(ReportMain reportMain,ReportElement elt)
    {
        // The final true makes the dialog modal.
        super(reportMain, LanguageEncoder.getText("Set Z-index ..."), true);
    	this.elt = elt;
    	init();
    	// Must run after init so that pack sizes the window to the components already added.
    	setPosition();
    }
    
	private void setPosition(){
    	pack();
    	setLocationRelativeTo( getParent() );
    }
    private void init() {
        JPanel contentPane = (JPanel) getContentPane();
        contentPane.setLayout(new BorderLayout());

        JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder(LanguageEncoder.getText("")));
        panel.setLayout(new GridLayout(1,2));
        
        panel.add(new JLabel(LanguageEncoder.getText("Z-Index:")));
        String s = "";
        
        if (elt!=null)
        	s = ((Integer)elt.getZ()).toString();
        panel.add(tf=new JTextField(s,8));
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton = new JButton(LanguageEncoder.getText("OK")));
        buttonPanel.add(cancelButton = new JButton(LanguageEncoder.getText("Cancel")));
        
        okButton.addActionListener(this); 
        cancelButton.addActionListener(this);
        
        contentPane.add("Center", panel);
        contentPane.add("South",buttonPanel);
    }

    public void actionPerformed(ActionEvent e) {
    	// Any other source, in practice the Cancel button, skips parsing and just closes.
    	if (e.getSource() == okButton) {
    	    try {
    	        zIndex = Integer.parseInt(tf.getText());
    	        modified = true;
	    	} catch (NumberFormatException nfe) {
	    	    LOGGER.log( Level.FINEST, "Invalid number", nfe );

	    	    new JMessageDialog(this, LanguageEncoder.getText("Warning"), LanguageEncoder.getText("Integer only please!"));
	    	    return;
	    	}
    	}
    	// Reached after a successful OK or after Cancel.
    	setVisible(false);
    	dispose();
    }
  
    /**
     * True only after OK was pressed with a parseable integer.
     */
    public boolean isModified() {
        return modified;
    }
    
    public int getZIndex() {
        return zIndex;
    }    
}
