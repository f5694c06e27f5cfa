/*
 * Modal dialog that lets the user choose a join type for a JoinLine: inner (0), all rows of the
 * first table (1), or all rows of the second table (2). It copies the line's current type and
 * table names when constructed and builds three grouped radio buttons with the current type
 * preselected. On OK it stores the selected type and marks itself modified; Cancel leaves both
 * unchanged. The dialog never writes back to the line, so the caller reads isModified and
 * getJoinProperty after it closes and applies the value itself.
 */
package sellerio.querybuilder.designer;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import sellerio.common.util.internal.LanguageEncoder;

public class JoinPropertyDialog extends JDialog implements ActionListener{

  /**
   * Set only by OK, so it separates a confirmed choice from Cancel or closing the window.
   */
  boolean isModified =false;
  int property = 0;
  JRadioButton inner, left, right;
  String table1, table2;
  JButton okButton, cancelButton;

  public JoinPropertyDialog(JFrame frame, JoinLine selectedJoinLine){
    super(frame, LanguageEncoder.getText("Join Properties..."), true);
    property = selectedJoinLine.getJoinProperty();
    table1 = selectedJoinLine.getTableName1();
    table2 = selectedJoinLine.getTableName2();
    init();
    setPosition();
  }  

  public JoinPropertyDialog(JDialog dialog, JoinLine selectedJoinLine){
    super(dialog, LanguageEncoder.getText("Join Properties..."), true);
    property = selectedJoinLine.getJoinProperty();
    table1 = selectedJoinLine.getTableName1();
    table2 = selectedJoinLine.getTableName2();
    init();
    setPosition();
  }
  
  private void setPosition(){
    pack();
    setLocationRelativeTo(getParent());    
  }
  
  private void init(){
    setBackground(Color.lightGray);

    JPanel p1 = new JPanel();
    p1.setLayout(new GridLayout(3, 1));
    p1.add(inner = new JRadioButton(LanguageEncoder.getText("Only include rows where the joined fields from both tables are equal."), property==0));
    p1.add(left = new JRadioButton(LanguageEncoder.getText("Include ALL records from '")+table1+LanguageEncoder.getText("' and only those records from '")+table2+LanguageEncoder.getText("' where the joined fields are equal."), property==1));
    p1.add(right = new JRadioButton(LanguageEncoder.getText("Include ALL records from '")+table2+LanguageEncoder.getText("' and only those records from '")+table1+LanguageEncoder.getText("' where the joined fields are equal."), property==2));
    // Grouping makes the three buttons mutually exclusive, so getSelectedButton sees at most one
    // of them selected.
    ButtonGroup bg = new ButtonGroup();
    bg.add(inner);
    bg.add(left);
    bg.add(right);
      
    okButton = new JButton(LanguageEncoder.getText("OK"));
    okButton.addActionListener(this);
    cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
    cancelButton.addActionListener(this);
    JPanel pb = new JPanel();
    pb.setLayout(new FlowLayout(FlowLayout.CENTER));
    pb.add(okButton);
    pb.add(cancelButton);

    JPanel contentPane = (JPanel)getContentPane();
    contentPane.add("Center", p1);
    contentPane.add("South", pb);

    pack();
  }

  boolean isModified(){ return isModified; }

  /**
   * Maps the buttons back to the same codes used for the preselection in init: left is 1, right is
   * 2, and anything else, including no selection, is 0.
   */
  private int getSelectedButton(){
    if(left.isSelected()) return 1;
    if(right.isSelected()) return  2;
    return 0;
  }
  
  int getJoinProperty(){ return property; }
  
  public void actionPerformed(ActionEvent e){
    if(e.getSource()==okButton){
      isModified = true;
      property = getSelectedButton();
    }
    // Both buttons close the dialog; only the OK branch above changes any state.
    setVisible(false);
    dispose();
  }
}
