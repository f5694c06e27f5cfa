/*
 * Runs a modal progress dialog that rebuilds saved dataview queries so they match a dataview's
 * current column tree. A caller first picks connection settings and a target with one of the
 * update overloads, then calls run. run shows the dialog on a helper thread and works through
 * either every query child of a dataview node or one single query node. For each query,
 * updateDataViewQuery loads the dataview and the query, asks for a column mapping when needed, and
 * rewrites expressions and conditions through that mapping. It then rebuilds the query from the
 * new bytes and saves both files.
 */
package sellerio.querybuilder.designer;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import sellerio.common.client.ServerMessage;
import sellerio.common.server.datareg.DataRegClient;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.datasourcemanager.manager.DataViewNode;
import sellerio.datasourcemanager.manager.DataViewQueryNode;

public class UpdateDataView extends JDialog implements Runnable{
  /**
   * Rows of {old table, old alias, new table, new alias}, the layout replace turns into "{0.1}" to
   * "{2.3}" tokens. run clears this before each query, so it carries over only between redo
   * attempts for the same query.
   */
  private String[][] mapping = null;

  /**
   * Kept so closeEditNode can check whether the owning dialog is still shown.
   */
  private Dialog owner = null;
  private JLabel progressString = null;
  private JProgressBar progressBar = null;

 private boolean isUseJNDIDataSource;
  private String JNDIName;
  private Hashtable env;
  private String driver = null;
  private String url = null;
  private String username = null;
  private String password = null;
  private DataViewNode dataviewNode = null;
  private DataViewQueryNode dataviewQueryNode = null;

  /**
   * Modal to the owner; init builds the widgets before the owner is stored.
   */
  public UpdateDataView(Dialog owner){
    super(owner, true);
    init();
    this.owner = owner;
  }

  /**
   * Places a status label above a progress bar in one GridBagLayout column. The first insets pad
   * the label's top and the second pad the bar's bottom, so the two sit close together.
   */
  private void init(){
    setTitle( LanguageEncoder.getText( "Update Dataview Queries..."));

    JPanel mainPanel = (JPanel) getContentPane();
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    mainPanel.setLayout(gbl);

    gbc.anchor = GridBagConstraints.WEST;
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    gbc.gridx = 0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(10,10,0,10);


    progressString = new JLabel("Preparing to update...");
      gbl.setConstraints(progressString, gbc);
      mainPanel.add(progressString);



      gbc.insets = new Insets(0,10,10,10);

      // The range 0..1 is only an initial value; run sets the real maximum.
      progressBar = new JProgressBar(0,1);
      progressBar.setStringPainted(true);
      gbl.setConstraints(progressBar, gbc);
      mainPanel.add(progressBar);
  }


  /**
   * pack sets the preferred height first, then the width is fixed at a third of the screen; a
   * 1920-pixel-wide screen gives 640 pixels.
   */
  private void setPosition(){
    pack();
    Dimension screenSize = getToolkit().getScreenSize();
		Dimension dim = getPreferredSize();
		dim.width = screenSize.width/3;

		setSize( dim);
		setLocationRelativeTo(getParent());
  }


  /**
   * Targets every query under a dataview node; the query node is cleared so run takes the dataview
   * branch.
   */
  public void update(boolean isUseJNDIDataSource,
											String JNDIName,
											Hashtable env,
											String driver,
                            String url,
                            String username,
                            String password,
                            DataViewNode node){
		this.isUseJNDIDataSource = isUseJNDIDataSource;
		this.JNDIName = JNDIName;
		this.env = env;
    this.driver = driver;
    this.url = url;
    this.username = username;
    this.password = password;
    this.dataviewNode = node;
    this.dataviewQueryNode = null;
	}

  /**
   * Targets one query; the dataview node is cleared so run takes the single-query branch.
   */
  public void update(boolean isUseJNDIDataSource,
											String JNDIName,
											Hashtable env,
											String driver,
                            String url,
                            String username,
                            String password,
                            DataViewQueryNode node){
		this.isUseJNDIDataSource = isUseJNDIDataSource;
		this.JNDIName = JNDIName;
		this.env = env;
    this.driver = driver;
    this.url = url;
    this.username = username;
    this.password = password;
    this.dataviewQueryNode = node;
    this.dataviewNode = null;
	}

  /**
   * Returns at once when no target is set or the dataview has no children. The dialog is shown
   * from SimpleThread because setVisible(true) on a modal dialog blocks until the dialog is
   * hidden.
   */
  public void run(){

    if( dataviewNode == null && dataviewQueryNode == null)
      return;
    if( dataviewNode != null && dataviewNode.getChildCount() == 0)
      return;

    String errorQueries="";
    setPosition();
    new SimpleThread(UpdateDataView.this).start();
    // Busy-waits until the helper thread has made the dialog visible, so progress updates appear
    // on a shown window.
    while( !isVisible())
      Thread.yield();


    if( dataviewNode != null){
    // Each query gets five progress units, filled by startProgressValue+1..+5 inside
    // updateDataViewQuery; with 3 children the maximum is 15 and the third starts at 10.
    progressBar.setMaximum( dataviewNode.getChildCount()*5);
    for( int i=0;i<dataviewNode.getChildCount();i++){
      // Keeps one query's mapping choices from carrying over to the next query.
      mapping = null;
      boolean cont = true;

      // Children that are not query nodes are skipped and their progress slot is not filled.
      if( dataviewNode.getChildAt(i) instanceof DataViewQueryNode){
        progressString.setText( "Updating '" + ((DataViewQueryNode)dataviewNode.getChildAt(i)).getName() + "'...");

        try{
          cont = updateDataViewQuery(dataviewNode,
                               (DataViewQueryNode)dataviewNode.getChildAt(i),
                               isUseJNDIDataSource,
                               JNDIName,
                               env,
                               driver,
                               url,
                               username,
                               password,
                               i*5);
          // false comes only from a cancelled mapping dialog, and it ends the whole batch.
          if( !cont)
            break;
        }catch(Exception ex){
          // A failing query is only noted by name, and the loop goes on; all the names are
          // reported together after the loop.
          errorQueries += "- " + ((DataViewQueryNode)dataviewNode.getChildAt(i)).getName() + "\n";
        }
        progressBar.setValue((i+1)*5);
      }
    }
    }else{
      progressBar.setMaximum(5);

      try{
        // Uses the query's parent as its dataview, so the parent must be a DataViewNode; the
        // cancel result is not used here.
        updateDataViewQuery((DataViewNode)dataviewQueryNode.getParent(),dataviewQueryNode,isUseJNDIDataSource,JNDIName,env,driver,url,username,password, 0);
      }catch(Exception ex){
        ex.printStackTrace();
        String excep = "";
        try{
        // Puts a line break after the exception label for display; if formatting fails, the extra
        // detail stays empty.
        excep = QbUtil.replace(ex.toString(), "Exception: ", "Excepion:\n");
        excep = "\n" + excep;
        }catch(Exception ex1) {}
        new JMessageDialog( this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Failed to update query.") + excep);
      }
      progressBar.setValue(5);
    }

    if( dataviewNode != null && !errorQueries.equals("")){
      new JMessageDialog( this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Failed to update the following queries:\n") + errorQueries + "\nPlease try updating each query individually for more details.");
    }

    // Hiding the dialog returns the blocking setVisible call, which ends SimpleThread.
    setVisible(false);
    closeEditNode();
  }



  /**
   * Returns false only when the user cancels the mapping. It returns true on save, on skip, when
   * the mapping is unchanged, and when a column cannot be matched. The loop repeats only when the
   * user picks Redo Mapping after the rebuilt query reports an error; redoMap then forces the
   * mapping dialog.
   */
  private boolean updateDataViewQuery(DataViewNode dnode,
                                      DataViewQueryNode qnode,
                                      boolean isUseJNDIDataSource,
                                      String JNDIName,
                                      Hashtable env,
                                      String driver,
                                      String url,
                                      String username,
                                      String password,
                                      int startProgressValue
                                      ) throws Exception{
    boolean redoMap=false;
    do{

    // Loads the dataview's current definition from QUERYDIR plus its file name plus ".dvw"; its
    // tree is the target of the mapping.
    DataViewDialog dDialog = new DataViewDialog(
                                                UpdateDataView.this,
                                                isUseJNDIDataSource,
                                                JNDIName,
                                                env,
                                                driver,
                                                url,
                                                username,
                                                password,
                                                null,
                                                QueryMain.QUERYDIR + dnode.getQueryFile() + ".dvw",
                                                false,
                                                true);

    // Loads the stored query, which supplies the old view tree, the selected columns and the
    // condition grid.
    ConditionDialog qDialog = new ConditionDialog(
                                                  null,
                                                  isUseJNDIDataSource,
                                                  JNDIName,
                                                  env,
                                                  driver,
                                                  url,
                                                  username,
                                                  password,
                                                  qnode,
                                                  true);

    // Taken before the dialog's view table and dataview are replaced at the end, so later lookups
    // still see the old aliases.
    ColumnTreeNode[] old_selectedColumns = qDialog.getSelectedColumns();

    DataViewMappingDialog mapDialog = new DataViewMappingDialog(
                                              UpdateDataView.this,
                                              qnode.getName(),
                                              qDialog.getDataViewDialog().getViewTree(),
                                              qDialog.getSelectedColumns(),
                                              dDialog.getViewTree());

    progressBar.setValue(startProgressValue + 1);


                // The dialog is shown when the current mapping is not sufficient, or when a redo
                // forces it.
                if(!mapDialog.isMappingSufficient( mapping) || redoMap){
                    mapDialog.setVisible(true);

                    if( mapDialog.isCancelled())
                      return false;

                    // An unmodified mapping leaves nothing to apply, so the query is treated as
                    // done without saving.
                    if( !mapDialog.isModified())
                      return true;

                    if( mapping == null){
                      mapping = mapDialog.getMapping();
                    }else{
                        String[][] temp_mapping = mapDialog.getMapping();
                        // Merges each dialog row into the existing mapping. Rows are matched first
                        // by new alias (index 3, where null equals null) and then by old alias
                        // (index 1); a row with no match is appended. Example: existing {T,a,V,b}
                        // and dialog row {T,a,V,c}: no row has c at index 3, but row 0 has a at
                        // index 1, so row 0 becomes {T,a,V,c}.
                        for( int i=0;i<temp_mapping.length;i++){
                          boolean updated = false;

                          for( int j=0;j<mapping.length;j++){
                            if( mapping[j][3] == temp_mapping[i][3] || (mapping[j][3] != null && mapping[j][3].equals( temp_mapping[i][3]))){
                              mapping[j][0] = temp_mapping[i][0];
                              mapping[j][1] = temp_mapping[i][1];
                              mapping[j][2] = temp_mapping[i][2];
                              updated = true;
                            }
                          }
                          if( !updated){
                            for( int j=0;j<mapping.length;j++){
                              if( mapping[j][1].equals(temp_mapping[i][1])){
                                mapping[j][0] = temp_mapping[i][0];
                                mapping[j][2] = temp_mapping[i][2];
                                mapping[j][3] = temp_mapping[i][3];
                                updated = true;
                              }
                            }
                          }

                          if( !updated){
                            // Appends the row by copying into an array one row longer.
                            String[][] new_mapping = new String[mapping.length+1][4];
                            int j=0;
                            for( j=0;j<mapping.length;j++){
                              new_mapping[j][0] = mapping[j][0];
                              new_mapping[j][1] = mapping[j][1];
                              new_mapping[j][2] = mapping[j][2];
                              new_mapping[j][3] = mapping[j][3];
                            }
                            new_mapping[j][0] = temp_mapping[i][0];
                            new_mapping[j][1] = temp_mapping[i][1];
                            new_mapping[j][2] = temp_mapping[i][2];
                            new_mapping[j][3] = temp_mapping[i][3];

                            mapping = new_mapping;
                          }
                        }
                    }


                }


                JTree newTree = dDialog.getViewTree();

                // Collects rename rows for expression columns, in the same four-part layout as
                // mapping.
                Vector map = new Vector();
                for (int i=0;i<old_selectedColumns.length;i++)
                {
                    // Only expression columns are rebuilt in the new tree; plain columns are
                    // matched through mapping.
                    if (old_selectedColumns[i].isDataViewExpression())
                    {
                        String oldAlias = old_selectedColumns[i].getAlias();

                        String formula = old_selectedColumns[i].getColumnName();
                        // The formula's references are rewritten before the new tables it needs
                        // are looked up.
                        formula = replace(formula,mapping);

                        Vector selectedTablesVec = ConditionColumnSelectionDialog.getRequiredTableTreeNodes(formula,newTree);
                        TableTreeNode[] selectedTables = (TableTreeNode[]) (selectedTablesVec.toArray(new
                                TableTreeNode[selectedTablesVec.size()]));

                        ColumnTreeNode columnnode = new ColumnTreeNode(formula, selectedTables);
                        columnnode.setDataViewExpression(formula);


                        // Picks a free alias. For example, if "Expression" and "Expression_0" are
                        // taken, the loop tries "Expression_0" and then settles on "Expression_1".
                        String alias = oldAlias;
                        if( alias == null || alias.equals(""))
                            alias = "Expression";
                        int ct = 0;
                        while(aliasExists(alias, newTree))
                            alias = ("Expression_" + (ct++));

                        columnnode.setAlias(alias);

                        // The rebuilt expression is added under the first child of the new tree's
                        // root.
                        TreeNode newroot = (TreeNode)newTree.getModel().getRoot();
                        ((DefaultMutableTreeNode)newroot.getChildAt(0)).add(columnnode);

                        // Maps the old parent label and alias to the new header label and the
                        // unique alias chosen above.
                        String[] m = new String[4];
                        m [0] = (String)((DefaultMutableTreeNode)old_selectedColumns[i].getParent()).getUserObject();
                        m [1] = old_selectedColumns[i].getAlias();
                        m [2] = (String)((DefaultMutableTreeNode)newroot.getChildAt(0)).getUserObject();
                        m [3] = alias;

                        map.add (m);
                    }
                }

                String[][] dataViewExpressionNameMap = (String[][])map.toArray(new String[0][]);


                    progressBar.setValue(startProgressValue + 2);


                // Builds a fresh five-row grid with one column for each QBE column of the new
                // dataview; row 2 starts as TRUE in every column, and row 3 receives conditions
                // below.
                JTable qbeTable = dDialog.getQBETable();
                int colcount = qbeTable.getColumnCount();

                JTable viewTable = new JTable(5, colcount);

                viewTable.setGridColor( Color.lightGray);

                Object[][] data = new Object[5][colcount];
                String[] header = new String[colcount];

                for (int i=0;i<colcount;i++)
                {
                    header[i] = qbeTable.getModel().getColumnName(i);
                    data[0][i] = null;
                    data[1][i] = null;
                    data[2][i] = Boolean.TRUE;
                    data[3][i] = null;
                    data[4][i] = null;
                }
                ((DefaultTableModel)viewTable.getModel()).setDataVector (data, header);

                // Every column starts hidden at zero width; only columns matched in the next loop
                // are shown again.
                for (int i=0;i<viewTable.getColumnCount();i++)
                {
                    viewTable.getColumnModel().getColumn(i).setMinWidth(0);
                    viewTable.getColumnModel().getColumn(i).setMaxWidth(0);
                }

                JTable old_viewTable = qDialog.getViewTable();

                progressBar.setValue(startProgressValue + 3);

                // For each old selected column, finds its model index in the old grid by header,
                // finds its new alias, and copies its row-3 condition into the matching new
                // column. Each condition is rewritten first by the expression renames and then by
                // mapping.
                for (int i=0;i<old_selectedColumns.length;i++)
                {
                    int old_columnIndex = -1;
                    for( int j=0;j<old_viewTable.getColumnCount() && old_columnIndex < 0;j++){
                      if( old_viewTable.getColumnModel().getColumn(j).getHeaderValue().equals( old_selectedColumns[i].getAlias()))
                        old_columnIndex = old_viewTable.convertColumnIndexToModel(j);
                    }

                    String newAlias = null;
                    for( int j=0;j<dataViewExpressionNameMap.length && newAlias == null;j++){
                      if( dataViewExpressionNameMap[j][1].equals( old_selectedColumns[i].getAlias()))
                        newAlias = dataViewExpressionNameMap[j][3];
                    }
                    // Plain columns fall back to mapping when no expression rename matched.
                    if( newAlias == null){
                      for( int j=0;j<mapping.length && newAlias == null;j++){
                        if( mapping[j][1].equals( old_selectedColumns[i].getAlias()))
                          newAlias = mapping[j][3];
                      }
                    }

                    boolean success = false;
                    if( old_columnIndex >= 0 && newAlias != null){
                    for (int j=0;j<viewTable.getColumnCount();j++)
                    {
                        if ( viewTable.getColumnModel().getColumn(j).getHeaderValue().equals(newAlias))
                        {
                           int new_columnIndex = viewTable.convertColumnIndexToModel(j);

                             viewTable.getColumnModel().getColumn(j).setMinWidth(15);
                             viewTable.getColumnModel().getColumn(j).setMaxWidth(Integer.MAX_VALUE);

                            Object oldcond = old_viewTable.getModel().getValueAt(3, old_columnIndex);
                            if( oldcond != null){
                              String cond = replace( oldcond.toString(), dataViewExpressionNameMap);
                              cond = replace( cond, mapping);

                              viewTable.getModel().setValueAt(cond, 3, new_columnIndex);
                            }
                            success = true;
                        }
                    }
                    }else if( newAlias == null ){
                        success = true;
                    }
                    // If an alias is found but no old or new column matches it, the query is left
                    // unsaved; true is returned so a batch still goes on.
                    if( !success)
                      return true;
                }

                // Puts the new dataview and grid into the old query dialog, so getFileBytes
                // serialises the updated query.
                qDialog.setDataViewDialog(dDialog);
                qDialog.setViewTable(viewTable);

                    byte[][] filebytes = qDialog.getFileBytes();
                    progressBar.setValue(startProgressValue + 4);

                  // Rebuilds the query from the new bytes; getError then tells whether it loads.
                  ConditionDialog new_qDialog = new ConditionDialog(
                                                                   UpdateDataView.this,
                                                                   isUseJNDIDataSource,
                                                                   JNDIName,
                                                                   env,
                                                                   driver,
                                                                   url,
                                                                   username,
                                                                   password,
                                                                   filebytes,
                                                                   true);

                    progressBar.setValue(startProgressValue + 5);

                    redoMap = false;
                    Exception excep = new_qDialog.getError();
                    if (excep != null) {
                        String estring = "";
                        try{
                        estring = QbUtil.replace(excep.toString(), "Exception: ", "Excepion:\n");
                        estring = "\n" + estring;
                        }catch(Exception ex) {}


                   int option = JOptionPane.showOptionDialog(
                        UpdateDataView.this,
                        "Failed to update dataview query '" + qnode.getName() + "'.\n" + estring + "\nDo you want to redo column mapping for this query?",
                        LanguageEncoder.getText("Error"),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.ERROR_MESSAGE, null, new String[] {"Redo Mapping", "Skip Query"},
                        "Redo Mapping");

        // Option 0 is "Redo Mapping"; any other answer, including closing the dialog, skips the
        // query.
        if( option != 0)
          return true;
        else
          redoMap = true;

                    }else{
                      // Only a query that rebuilt without error gets new SQL, parameters and
                      // bytes, and has its query and dataview files written.
                      qnode.setSQL(new_qDialog.getQuery());
                      qnode.setInSet(new_qDialog.getParamSet());
                      qnode.setBytes( filebytes);
                      qDialog.save(qnode.getQueryFile());
                      dDialog.save( QueryMain.QUERYDIR + qnode.getDataViewFile());
                    }
    }while(redoMap);

    return true;
  }


    /**
     * Replaces every "{table.alias}" token using the map rows in order. Scanning resumes just
     * after the inserted token in the new text; for example, "{A.x}+{A.x}" with x->y gives
     * "{B.y}+{B.y}".
     */
    private String replace( String text, String[][] map)
    {
        // Rows are applied in order, so a later row can rewrite an earlier row's output; rows A.x
        // to B.y then B.y to C.z turn {A.x} into {C.z}.
        for (int i=0;i<map.length;i++)
        {
            String oldString = "{" + map[i][0] + "." + map[i][1] + "}";
            String newString = "{" + map[i][2] + "." + map[i][3] + "}";

            int beginIndex = 0;

            while( text.indexOf( oldString, beginIndex) >= 0){
                int old_begin = text.indexOf( oldString, beginIndex);
                int old_end = old_begin + oldString.length();

                text = text.substring( 0, old_begin) + newString + text.substring( old_end);
                // Resuming past the inserted token stops a replacement that contains its own old
                // token, such as x to xx, from matching again forever.
                beginIndex = old_begin + newString.length();
            }
        }

        return text;
    }

    /**
     * Searches two levels, headers under the root and the columns under each one; every column
     * child must be a ColumnTreeNode with a non-null alias.
     */
    private boolean aliasExists(String alias, JTree tree)
    {
        TreeNode root = (TreeNode) tree.getModel().getRoot();
        for (int j=0;j<root.getChildCount();j++)
        {
                TreeNode header = root.getChildAt(j);
                for (int i=0;i<header.getChildCount();i++)
                {
                        ColumnTreeNode column = (ColumnTreeNode)header.getChildAt(i);
                        if(column.getAlias().equals(alias))
                        {
                                return true;
                        }
                }
        }
        return false;
    }

    /**
     * Acts only in server mode and only while the owner dialog is still shown; a failure is shown
     * in a message dialog.
     */
    private void closeEditNode(){
      if (!ServerMessage.useServer)
          return;
      try{
      if( owner.isVisible())
        DataRegClient.closeEditNode();
      }catch(Exception e){
        new JMessageDialog(this, LanguageEncoder.getText("Error"), e.getMessage());
      }
    }

  /**
   * Calls the blocking modal setVisible(true) on its own thread, so run can go on and drive
   * progress updates.
   */
  private class SimpleThread extends Thread{
	private JDialog dialog=null;
	public SimpleThread( JDialog d){
		dialog = d;
	}
	public void run(){
    			dialog.setVisible(true);
	}
  }
}
