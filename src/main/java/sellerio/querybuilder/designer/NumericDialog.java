/*
 * Modal dialog that asks for a single non-negative integer, with a title and label supplied by the
 * caller. The initial value is shown in a text field. On OK the text is parsed, negatives are
 * clamped to zero, and the result is stored with isModified set; bad input shows an error and
 * keeps the dialog open. After it closes, the caller reads isModified and getValue.
 */
package sellerio.querybuilder.designer;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;

public class NumericDialog extends JDialog implements ActionListener{

  JTextField rowField;
  JButton okButton, cancelButton;
  DataSheetView dataSheet;  
  String label;
  int value;
  boolean isModified =false;  

  public NumericDialog(JFrame frame, int value, String title, String label){
    super(frame, title, true);
    this.label = label;
    this.value = value;
    init();
    setPosition();
  }  

  public NumericDialog(JDialog frame, int value, String title, String label){
    super(frame, title, true);
    this.label = label;
    this.value = value;
    init();
    setPosition();
  }
  
  void setPosition(){
    pack();
    setLocationRelativeTo(getParent());    
  }
  
  private void init(){
    setBackground(Color.lightGray);

    JPanel p1 = new JPanel();
    p1.setLayout(new FlowLayout(FlowLayout.LEFT));
    p1.add(new JLabel(label));
    // A zero or negative initial value shows an empty field, so pressing OK without typing
    // anything fails to parse and reports an error.
    if(value>0){
      p1.add(rowField = new JTextField(value+"",5));
    }else{
      p1.add(rowField = new JTextField("",5));
    }
    
    okButton = new JButton(LanguageEncoder.getText("OK"));
    okButton.addActionListener(this);
    cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
    cancelButton.addActionListener(this);
    JPanel p2 = new JPanel();
    p2.setLayout(new FlowLayout(FlowLayout.RIGHT));
    p2.add(okButton);
    p2.add(cancelButton);

    JPanel contentPane = (JPanel)getContentPane();
    contentPane.add("Center", p1);
    contentPane.add("South", p2);

    pack();
  }

  boolean isModified(){ return isModified; }
  int getValue(){ return value; }
  
  public void actionPerformed(ActionEvent e){
    if(e.getSource()==okButton){
      String msg = null;
    
      //check Row index field
      try{
        int rowIndex = Integer.parseInt(rowField.getText());
        // Example: "-3" becomes 0, while "12" stays 12.
        if(rowIndex<0) rowIndex = 0;
        value = rowIndex;
        
        isModified = true;
      }catch(Exception ex){
        msg = LanguageEncoder.getText("Row Index Field : Integer Only!");
      }
      if(msg!=null){
        new JMessageDialog(this, LanguageEncoder.getText("Error"), msg);
        // Returning skips the dispose below, so the user can correct the entry.
        return;
      }
    }
    setVisible(false);
    dispose();
  }
}
