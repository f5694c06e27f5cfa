/*
 * Context menu for a join line with two items, Join Properties and Delete, which pass the request
 * on to the IJoinLineMonitor given at construction. actionPerformed tells the items apart by their
 * translated text, so the two labels must differ.
 */
package sellerio.querybuilder.designer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import sellerio.common.util.internal.LanguageEncoder;

//popup menu for a join line
class PopupMenuForJoinLine extends JPopupMenu implements ActionListener {
  /**
   * False while the items are rebuilt, so any events that arrive then are dropped.
   */
  private boolean isReady = false;
  private IJoinLineMonitor lineMonitor;
  public PopupMenuForJoinLine(IJoinLineMonitor lm){
    lineMonitor = lm;
    addMenu();
  }

  private void addMenu(){
    isReady = false;
    removeAll();
    
    add( newMenuItem(LanguageEncoder.getText("Join Properties")) ); 
    add( newMenuItem(LanguageEncoder.getText("Delete")));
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
    if(menuStr.equals(LanguageEncoder.getText("Join Properties"))){
      lineMonitor.updateJoinProperty();
    }else if(menuStr.equals(LanguageEncoder.getText("Delete"))){
      lineMonitor.deleteJoinProperty();        
    }else{
        System.out.println("ActionPerform : "+menuStr);
    }
  }
//========END ACTIONLISTENER===============  
}
