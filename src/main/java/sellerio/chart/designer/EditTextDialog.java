/*
 * Modal editor for one chart text, either a CString or the PropCString at a given index of a
 * Vector. A VariableDialog can be opened from it to insert variable strings into the text field
 * through the IVariableDialogOwner callbacks. Committing writes the text back, repaints the chart
 * panel and marks the chart modified.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import sellerio.chart.CString;
import sellerio.chart.Chart;
import sellerio.chart.PropCString;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.LanguageEncoder;

/**
* EditTextDialog
**/
public class EditTextDialog extends QbDialog implements IVariableDialogOwner{

  Chart chart;
  /**
   * Either a CString or a Vector of PropCString; pos is used only in the Vector case.
   */
  Object obj;
  int pos;

  ChartMain chartMain;
  JButton variableButton;
  JButton cancelButton;
  JButton okButton;
  JTextField tf;
  /**
   * Null until Variables... is pressed and again after resetVariableDialog; while it is set, the
   * button brings the same dialog to the front.
   */
  VariableDialog variableDialog;

  /**
  * EditTextDialog
  * @param frame the owning ChartMain
  * @param title the title of this dialog
  * @param obj  CString or Vector
  * @param pos position of this string in Vector
  */
  public EditTextDialog(ChartMain frame, String title, Object obj, int pos){

    super(frame, title, true);

    chartMain = frame;
    this.pos = pos;
    this.obj = obj;

    tf = new JTextField(20);
    JPanel p1 = new JPanel();
    JPanel p2 = new JPanel();
    p1.setLayout(new FlowLayout(FlowLayout.CENTER));
    p2.setLayout(new FlowLayout(FlowLayout.RIGHT));

    p1.add(tf);

    variableButton = new JButton(LanguageEncoder.getText("Variables...") );
    variableButton.addActionListener(this);
    p2.add(variableButton);

    okButton = new JButton(LanguageEncoder.getText("OK") );
    okButton.addActionListener(this);
    p2.add(okButton);

    cancelButton = new JButton(LanguageEncoder.getText("Cancel") );
    cancelButton.addActionListener(this);
    p2.add(cancelButton);

    JPanel cop = (JPanel)getContentPane();
    cop.setLayout(new BorderLayout());
    setBackground(Color.lightGray);
    cop.add("Center", p1);
    cop.add("South", p2);

    pack();


    tf.requestFocus();

    if(obj instanceof Vector)
      tf.setText(((PropCString)((Vector)obj).elementAt(pos)).str);
    else
      tf.setText(((CString)this.obj).str);

    // Enter in the text field reaches actionPerformed with the field as source, which commits the
    // text like OK.
    tf.addActionListener(this);
  }

  // from IVariableDialogOwner
  public ChartMain getChartMain(){
    return chartMain;
  }

  // from IVariableDialogOwner
  public void resetVariableDialog(){
    variableDialog = null;
  }

  // from IVariableDialogOwner
  public void insertSelectedString(){

    String newStr = variableDialog.getSelectedString();

    String str = tf.getText();
    String str1;
    String str2 = null;

    // The inserted string replaces the selection, or goes in at the caret when nothing is
    // selected.
    if(tf.getSelectedText() != null){
      str1 = str.substring(0, tf.getSelectionStart());
      str2 = str.substring(tf.getSelectionEnd());
    }
    else{
      str1 = str.substring(0, tf.getCaretPosition());
      str2 = str.substring(tf.getCaretPosition());
    }

    // A space is added before the following text unless it already starts with one. For example,
    // inserting X with the caret after ab in abcd gives abX cd.
    if(str2!=null)
      if(str2.length() > 0)
        if(str2.charAt(0) != ' ')
          str2 = " " + str2;

    tf.setText( str1 + newStr + str2 );
  }


  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();

    if (source == variableButton) { // show the variable dialog or bring it to front
      if (variableDialog == null) {
        variableDialog = new VariableDialog(this);
        variableDialog.setVisible(true);
      }
      else{
        variableDialog.toFront();
      }
    }
    else {
        // Every source other than Variables... closes the variable dialog and this one; only
        // Cancel skips writing the text back.
        if(variableDialog != null){
          variableDialog.close();
        }
        this.setVisible(false);
        this.dispose();
        if (source == cancelButton)
          return;
        // The entry is removed and re-inserted at its original index; blank text drops
        // it entirely.
        if(obj instanceof Vector){
          PropCString s = (PropCString)((Vector)obj).elementAt(pos);
          ((Vector)obj).removeElementAt(pos);
          s.setString(tf.getText());
          if(s.str != null && !s.str.trim().equals(""))
            ((Vector)obj).insertElementAt(s, pos);
        }
        else
          ((CString)this.obj).setString(tf.getText());
        // The redraw and the modified flag follow each commit, including one that drops a blank
        // Vector entry.
        chartMain.chartPanel.paint();
        chartMain.setModified();
    }

  }

}
