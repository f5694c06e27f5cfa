/*
 * Context menu for one table window in the design view, offering Alias, Delete and an Alphabetize
 * toggle. Every item routes to actionPerformed, which identifies the item by comparing its text
 * with the translated labels, so those labels must stay distinct. Delete and alias changes go
 * through DesignView, alphabetizing goes to the window itself, and the main query view is
 * repainted after a delete.
 */
package sellerio.querybuilder.designer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;

//popup menu for a table column window
class PopupMenuForColumnWindow extends JPopupMenu implements ActionListener {
  /**
   * Kept false while the items are being rebuilt, so actionPerformed ignores any events during
   * that time.
   */
  private boolean isReady = false;
  private DesignView designView;
  private ColumnFieldWindow colWindow;
  private JCheckBoxMenuItem alpha= null;
  public PopupMenuForColumnWindow(DesignView designView, 
                                  ColumnFieldWindow colWindow){
    this.designView = designView;
    this.colWindow = colWindow;
    addMenu();
  }

  private void addMenu(){
    isReady = false;
    removeAll();
    
    add( newMenuItem(LanguageEncoder.getText("Alias")) ); 
    add( newMenuItem(LanguageEncoder.getText("Delete") ));
    addSeparator();
    // The initial check state mirrors the window's current column ordering.
    alpha = new JCheckBoxMenuItem(LanguageEncoder.getText("Alphabetize"), colWindow.isAlphabetized());
    alpha.addActionListener(this);    
    add(alpha);
    isReady = true;
  }

//========ACTION LISTENER===================    
  private JMenuItem newMenuItem(String s){
    JMenuItem m = new JMenuItem(s);
    m.addActionListener(this);
    return m;
  }

  public void actionPerformed(ActionEvent e){
    if(!isReady) return;
    String menuStr = ((JMenuItem)e.getSource()).getText();
    if(menuStr.equals(LanguageEncoder.getText("Delete"))){
      designView.deleteColumnWindow(colWindow);
      designView.queryMain.repaint();
    }else if(menuStr.equals(LanguageEncoder.getText("Alias"))){
      String tmp = JOptionPane.showInputDialog(designView.queryMain, LanguageEncoder.getText("Enter Alias :"), LanguageEncoder.getText("Table Alias"), JOptionPane.QUESTION_MESSAGE );
      // Cancel returns null and an empty entry is ignored; in both cases the name stays unchanged.
      if(tmp==null || tmp.equals("")) return;
      if(containsIllegalCharacters(tmp)){
        new  JMessageDialog(designView.queryMain, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Table alias contains illegal characters.")+" "+LanguageEncoder.getText("Please use only letters or numbers."));
      }
      else if(!designView.isTableAliasExisted(tmp)){
        // Runs before setDisplayName so that getDisplayName still supplies the old name to be
        // replaced in the design view.
        designView.updateTableName(colWindow.getDisplayName(), tmp);
        colWindow.setDisplayName(tmp);
    }else{
        new  JMessageDialog(designView.queryMain, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Can't repeat table name")+" "+tmp);
      }
    }else if(menuStr.equals(LanguageEncoder.getText("Alphabetize"))){
      // Toggles the window's ordering, then sets the check mark from the window's resulting state
      // so the two stay in step.
      colWindow.orderColumns(!colWindow.isAlphabetized());
      alpha.setState(colWindow.isAlphabetized());
    }else{
      System.out.println("ActionPerform : "+menuStr);
    }
  }
  
  //only letters, digits, spaces and underscores are allowed in table alias
  private boolean containsIllegalCharacters(String alias) {
    // Example: "my_tab 2" passes, while "my-tab" fails at the hyphen; an empty string returns
    // false.
    for(int i=0; i<alias.length(); i++) {
      if(!( Character.isLetterOrDigit(alias.charAt(i)) || 
            alias.charAt(i)==' ' ||
            alias.charAt(i)=='_') ){
        return true;
      }
    }
    return false;
  }
//========END ACTIONLISTENER===============  
}
