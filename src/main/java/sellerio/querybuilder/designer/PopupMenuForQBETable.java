/*
 * Context menu for the query-by-example grid, with items for setting a column alias, building the
 * formula, inserting a row or column and deleting a column. Grid edits go to DesignView and Build
 * goes to the main query view; setBuildEnabled lets the owner grey out Build. The alias path
 * prompts with the current header name and escapes single quotes. It then checks the characters
 * and rejects names already used by another column before setting the header.
 */
package sellerio.querybuilder.designer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;

//popup menu for the query-by-example table
class PopupMenuForQBETable extends JPopupMenu implements ActionListener {
  private boolean isReady = false;
  private DesignView designView;
  private JMenuItem buildItem;
  public PopupMenuForQBETable(DesignView designView){
    this.designView = designView;
    addMenu();
  }

  private void addMenu(){
    isReady = false;
    removeAll();
    
    add( newMenuItem(LanguageEncoder.getText("Alias")) ); 
    add( buildItem = newMenuItem(LanguageEncoder.getText("Build")) ); 
    addSeparator();
    
    add( newMenuItem(LanguageEncoder.getText("Insert Row")) );
    add( newMenuItem(LanguageEncoder.getText("Insert Column")) );    
    add( newMenuItem(LanguageEncoder.getText("Delete Column")) );
    addSeparator();
    isReady = true;
  }

  void setBuildEnabled(boolean b){ buildItem.setEnabled(b); }
//========ACTION LISTENER===================    
  private JMenuItem newMenuItem(String s){
    JMenuItem m = new JMenuItem(s);
    m.addActionListener(this);
    return m;
  }

  public void actionPerformed(ActionEvent e){
    if(!isReady) return;
    String menuStr = ((JMenuItem)e.getSource()).getText();
    if(menuStr.equals(LanguageEncoder.getText("Alias"))){
      // The current header name is used as the default text in the input box.
      String tmp = (String)JOptionPane.showInputDialog(designView.queryMain,
                                               LanguageEncoder.getText("Enter Alias :"),  
                                               LanguageEncoder.getText("Column Alias"),
                                               JOptionPane.QUESTION_MESSAGE, null, null,
                                               designView.getHeaderName());
      if(tmp==null || tmp.equals("")) return;
      tmp = formatAlias(tmp);//format
      if(containsInvalidChar(tmp)){
        new  JMessageDialog(designView.queryMain, LanguageEncoder.getText("Error"), LanguageEncoder.getText("It contains invalid character!"));
        return;
      }

      // When the text has no space and is longer than one character, the first and last characters
      // are dropped, so "\"Total\"" is also checked as Total; text with a space is compared whole.
      String subTmp = tmp;//without first and last character (quotes)
      if(tmp.length()>1 && tmp.indexOf(' ')<0) subTmp = tmp.substring(1,tmp.length()-1);

      // Index -1 is passed to both lookups; the alias is set only if neither the formatted text
      // nor its inner form is already in use.
      if(!designView.isColumnAliasExisted(-1, tmp) && !designView.isColumnAliasExisted(-1, subTmp) ) {
        designView.setHeaderName(tmp);
      }else{
        new  JMessageDialog(designView.queryMain, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Can't repeat table name"));
      }
    }else if(menuStr.equals(LanguageEncoder.getText("Insert Row"))){
      designView.insertRow();      
    }else if(menuStr.equals(LanguageEncoder.getText("Insert Column"))){
      designView.insertColumn();
    }else if(menuStr.equals(LanguageEncoder.getText("Delete Column"))){
      designView.deleteColumn();
    }else if(menuStr.equals(LanguageEncoder.getText("Build"))){
      designView.queryMain.buildFormula();
    }else{
      System.out.println("ActionPerform : "+menuStr);
    }
  }

  /**
   * Doubles each single quote, so O'Neil becomes O''Neil; text containing a space is returned
   * unchanged.
   */
  private String formatAlias(String alias){
    if(alias.indexOf(' ')>=0) return alias;
    String ret = "";
    for(int i=0; i<alias.length(); i++){
      if(alias.charAt(i)=='\''){//single quote(')
        ret += "''";
      }else ret += alias.charAt(i);
    }
    return ret;
  }

  /**
   * Allows only letters, digits, double quotes, spaces and underscores; the first other character
   * makes it return true, and an empty string returns false.
   */
  private boolean containsInvalidChar(String alias){
    for(int i=0; i<alias.length(); i++){
      char c = alias.charAt(i);
      if( Character.isDigit(c) ||
          Character.isLetter(c) ||
          c=='\"' ||
          c==' ' ||
          c=='_') continue;
      else return true;
    }
    return false;
  }

//========END ACTIONLISTENER===============  
}
