/*
 * Modal dialog that edits an element's custom ID. The text field starts with the custom ID, or
 * with the element's ID when the custom ID is null or blank. OK stores the trimmed text and sets
 * the modified flag; both buttons close and dispose the dialog. The dialog never writes to the
 * element, so after the modal call returns the caller reads isModified and getCustomID and applies
 * the value itself.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.ReportElement;

public class SetCustomIDDialog extends JDialog implements ActionListener{
    ReportElement elt;
    /**
     * Holds the prefill value until OK replaces it with the trimmed field text.
     */
    String customID="";
    /**
     * Set only by OK, so closing by Cancel leaves it false.
     */
    boolean modified = false;
    JButton okButton;
    JButton cancelButton;
    JTextField tf;
        
    public SetCustomIDDialog(ReportMain reportMain, ReportElement elt) {
		super(reportMain, LanguageEncoder.getText("Set Custom ID ..."),
			true);
		this.elt = elt;
		init();
		setPosition();
    }
    
    private void setPosition() {
      pack();
      setLocationRelativeTo(getParent());
    }

    private void init() {
      JPanel contentPane = (JPanel)getContentPane();
      contentPane.setLayout(new BorderLayout());
    
      JPanel panel = new JPanel();
      panel.setBorder(new TitledBorder(LanguageEncoder.getText("")));
      panel.setLayout(new FlowLayout(FlowLayout.LEFT));
      panel.add(new JLabel(LanguageEncoder.getText("Custom ID:")));
      customID = elt.getCustomID();
      // A blank or null custom ID falls back to the element's ID as the starting text.
      if(customID==null || customID.trim().equals("")){
          customID = elt.getID();
      }
      panel.add(tf=new JTextField(customID, 15));

      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		
      buttonPanel.add(okButton = new JButton(LanguageEncoder.getText("OK")));
      buttonPanel.add(cancelButton = new JButton(LanguageEncoder.getText("Cancel")));

      okButton.addActionListener(this);
      cancelButton.addActionListener(this);

      contentPane.add("Center", panel);
      contentPane.add("South", buttonPanel);
    }
    
    public void actionPerformed(ActionEvent e) {
      // OK trims the text, so an entry of only spaces yields an empty ID.
      if (e.getSource() == okButton) {
           modified = true;
           customID = tf.getText().trim();
      }
      // Every button closes and disposes the dialog; the entered values stay readable afterwards
      // through the getters.
      setVisible(false);
      dispose();
    }
    
    public boolean isModified(){
        return this.modified;
    }
    
    public String getCustomID(){
        return customID;
    }
}
