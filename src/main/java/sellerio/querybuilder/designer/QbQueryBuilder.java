package sellerio.querybuilder.designer;

import java.awt.Component;
import java.util.Hashtable;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import sellerio.common.client.ServerMessage;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.util.IDBConnection;
import sellerio.common.util.internal.IInterchange;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;

/**
 * Public entry point that creates and drives a QueryMain dialog. Every method except the
 * constructor dereferences queryMain, so they all fail if startup failed.
 */
public class QbQueryBuilder 
{
  private QueryMain queryMain;

  

 public QbQueryBuilder(Object parent, IInterchange inter){
     	// The look-and-feel and server flags are set before QueryMain is built, so its components
     	// pick them up.
     	QbUtil.setWindowsLAF();
	ServerMessage.useServer = true;
	ServerMessage.setParent(parent);
	startProgram(parent,inter);
	
 	if (queryMain == null) return;
 }

 /**
  * If QueryMain construction throws, an error dialog is shown and queryMain stays null.
  */
 private void startProgram(Object parent,IInterchange interchange)
  {
    JFrame f;
    try{
        queryMain =  new QueryMain(interchange);
    }catch(Exception ex){
        System.out.println("Cannot start program!");
        f = null;
        if (parent instanceof Component) {
            // The error dialog's owner is the enclosing JFrame only when parent is a Component
            // inside one; otherwise the owner is null.
            f = (JFrame)SwingUtilities.getAncestorOfClass(JFrame.class, 
                    (Component)parent); 
        }
        new JMessageDialog(f,
                  LanguageEncoder.getText("Error"),
                  ex.toString());
    }
  }
 /**
    * Opens query
    *
    * @param sqlName query file name
    * @param useJNDIDataSource use JNDI Data Source
    * @param JNDIName JNDI name
    * @param env environmental properties
    * @param driver database driver
    * @param url database URL
    * @param username database user name
    * @param password database user password
    * @return true if query successfully opened
    */
  public boolean openQuery(String sqlName, boolean useJNDIDataSource,
            String JNDIName, Hashtable env,String driver, 
	    String url,String username,String password)
  {
        // The query file is set before opening, and the design divider is placed at 70% after
        // loading.
        queryMain.setQueryFile(sqlName);
	boolean opened = 
		queryMain.openQuery(sqlName,useJNDIDataSource,JNDIName,env,driver,url,username,password);
	queryMain.qbeWindow.designView.setDividerLocation(0.7);
	return opened;
  }

  /**
    * Opens query
    *
    * @param sqlName query file name
    * @param connection database connection
    * @return true if query successfully opened
    */
  public boolean openQuery(String sqlName, IDBConnection connection) 
  {
  	queryMain.setQueryFile(sqlName);
  	boolean opened =
  		queryMain.openQuery(sqlName,false,null,null,null,null,null,null, null, null,connection);
        queryMain.qbeWindow.designView.setDividerLocation(0.7);
  	return opened;
  }



  /**
    * Creates a new query
    *
    * @param sqlName query file name
    * @param useJNDIDataSource use JNDI Data Source
    * @param JNDIName JNDI name
    * @param env environmental properties
    * @param driver database driver
    * @param url database URL
    * @param username database user name
    * @param password database user password
    * @return always true
    */
  public boolean newQuery(String sqlName, boolean useJNDIDataSource,
            String JNDIName, Hashtable env,String driver,
            String url,String username,String password)
  {
          queryMain.newQuery(sqlName,useJNDIDataSource,JNDIName,env,driver,
			url,username,password,null,null);
	  queryMain.qbeWindow.designView.setDividerLocation(0.7);
          return true;
  }

  /**
    * Creates a new query
    *
    * @param sqlName query file name
    * @param connection database connection
    * @return always true
    */
  public boolean newQuery(String sqlName, IDBConnection connection)
  {
          queryMain.newQuery(sqlName,false,null,null,null,null,null,null,null,connection);
	  queryMain.qbeWindow.designView.setDividerLocation(0.7);
          return true;
  }


  /**
    * Returns query builder
    *
    * @return JDialog
    */
  public JDialog getBuilder()
  {
          // QueryMain is returned directly as the JDialog.
          return queryMain;
  }


  /**
    * Checks saveOnExit property
    *
    * @return saveOnExit
    */
  public boolean isSaveOnExit() 
  {
  	return queryMain.isSaveOnExit();
  }


  /**
    * Sets saveOnExit property
    *
    * @param saveOnExit saveOnExit property
    */
  public void setSaveOnExit(boolean saveOnExit) 
  {
  	queryMain.setSaveOnExit(saveOnExit);
  }

     /**
    * executes save command
    */
  public void save() {
  	queryMain.save();
  }


     /**
    * Saves query
    *
    * @param sqlName query file name
    */
  public void save(String sqlName) {
  	queryMain.saveFile(sqlName);
  }

  /**
    * Shows Tables Window
    */
  public void showTablesWindow() throws Exception
  {
    queryMain.showTablesWindow();
  }

  /**
    * Returns SQL
    *
    * @return SQL
    */
  public String getSQL()
  {
          return queryMain.getSQL();
  }

      /**
    * Sets query builder dialog visible
    * @param visible visible property
    */
  public void setVisible(boolean visible)
  {
          queryMain.setVisible(visible);
  }


  /**
   * Dispose query builder dialog
   */
  public void dispose()
  {
        queryMain.dispose();
  }

    public QueryInParamSet getInSet() {
        return queryMain.getInSet();
    }
}
