/*
 * Lets the user re-edit the query behind an existing chart, then rebuilds the chart's column data
 * from the edited query. updateChart picks the editor from the chart's stored source type and file
 * bytes. The query builder finishes its edit later in next(). The data-view condition dialog is
 * the other editor, and a plain SQL dialog is the fallback for any other source or any failure.
 * Each path turns the edited SQL into dbInfo, a QueryFileInfo when the SQL has parameters, and,
 * unless the data source file is read-only, offers to overwrite the registry entry or save a copy.
 * prepareResultSet then runs the query and shows the result step; a null dbInfo means the edit was
 * cancelled.
 */
package sellerio.chart.designer;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

import sellerio.chart.ColData;
import sellerio.chart.DBAccess;
import sellerio.common.client.FileInfo;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.util.internal.CopyFile;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.datasourcemanager.manager.DataViewNode;
import sellerio.datasourcemanager.manager.DataViewQueryNode;
import sellerio.datasourcemanager.manager.DatabaseNode;
import sellerio.datasourcemanager.manager.DefaultDataSourceNode;
import sellerio.datasourcemanager.manager.EnterSQLDialog;
import sellerio.datasourcemanager.manager.INParametersDialog;
import sellerio.datasourcemanager.manager.Manager;
import sellerio.datasourcemanager.manager.QueryNode;
import sellerio.datasourcemanager.manager.ReadXMLTable;
import sellerio.datasourcemanager.manager.WriteXMLDataSources;
import sellerio.querybuilder.designer.ConditionDialog;
import sellerio.querybuilder.designer.QueryMain;
import sellerio.querybuilder.designer.SaveBackToRegistryDialog;

public class UpdateQueryWizard extends ModifyWizard
{
  private static final Logger LOGGER = Logger.getLogger(UpdateQueryWizard.class.getName());

  /**
   * Editor built by doSQLStatement or doQueryBuilder; next() reads the edited SQL from it, and the
   * save paths write its query file only when it is non-null and the edit was not a plain SQL one.
   */
  private QueryMain queryMain = null;

  /**
   * Created only by doDataView; the data-view branches of overwriteQuery and saveAsNewQuery call
   * it to save the matched node, so they depend on doDataView having run.
   */
  private ConditionDialog cDialog = null;

  /**
   * Extension for data-view files and for the companion query files copied with them; QUERYFILEEXT
   * is used for query-builder files.
   */
  private final String DATAVIEWFILEEXT = ".dvw";
  private final String QUERYFILEEXT = ".qry";

  /**
   * Takes the chart from the main frame, because updateChart and every editing path read the
   * current query and connection settings from it.
   */
  public UpdateQueryWizard(ChartMain frame)
  {
    super(frame, true);
    setTitle(LanguageEncoder.getText("Modify Query"));
    chart = chartmain.chart;
    stepMultiOp = false;
  }

  public void updateChart()
  {
    // Only query-backed charts are handled: sourceData 1, or 0 when the original source was 1;
    // anything else returns with nothing shown.
    if (chart.sourceData != 1
      && (chart.sourceData != 0
      || chart.getOriginalSourceData() != 1))
      return;
    // Copy the registry IDs and location into the wizard, since overwriteQuery and saveAsNewQuery
    // match tree nodes by dataSourceID and registryID.
    registryID = chartmain.chart.registryID;
    dataSourceID = chartmain.chart.dataSourceID;

    dataSourceLoc = chartmain.chart.dataSourceLoc;

    boolean failed = true;
    int sourceType = chart.getDBSourceType();
    // A query-builder source must carry exactly one byte array and a data-view source exactly two;
    // any other shape falls through to the SQL editor below.
    byte[][] fileBytes = chart.getQueryFileBytes();
    if (sourceType == Manager.QUERY && fileBytes != null && fileBytes.length == 1)
    {
      dbSourceType = Manager.QUERY;
      // A new outer array is made so next() and doDataView can replace entries without touching
      // the chart's array; the inner arrays are still shared.
      dbFileBytes = new byte[1][];
      dbFileBytes[0] = fileBytes[0];
      // False means the builder could not open the stored query; on success the edit continues in
      // next(), so nothing more happens here.
      failed = !doQueryBuilder();
    }
    else if (sourceType == Manager.DATAVIEW &&
      fileBytes != null && fileBytes.length == 2)
    {
      dbSourceType = Manager.DATAVIEW;
      dbFileBytes = new byte[2][];
      dbFileBytes[0] = fileBytes[0];
      dbFileBytes[1] = fileBytes[1];
      try
      {
        // Any exception thrown by doDataView leaves failed set and drops to the SQL editor.
        doDataView();
        failed = false;
      }
      catch (Exception ex)
      {
        LOGGER.log(Level.FINEST, "Failed to get data from data view", ex);
      }
    }

    // set failed flag for all other non-recognized sources.
    if (failed)
    {
      // Clearing the bytes makes overwriteQuery and saveAsNewQuery skip setting bytes on a matched
      // query node.
      dbSourceType = -1;
      dbFileBytes = null;

      // resume to changing SQL statement.
      doSQLStatement();
      // Runs even when the SQL edit was cancelled; prepareResultSet returns at once when dbInfo is
      // null.
      prepareResultSet();
    }
  }

  private void displayResult()
  {
    // Called only after prepareResultSet has stored the retrieved columns in colData; the panel is
    // preset from the chart.
    step41 = new WizardStep41(this, false);
    step41.presetValue(chart);

    JPanel contentPane = (JPanel) getContentPane();
    contentPane.add("Center", step41);
    pack();
    validate();
    setpos();
    setVisible(true);
  }

  private void doSQLStatement()
  {
    // The SQL dialog is handed this QueryMain, set up with the browse directories, default
    // parameter names and, for a QueryFileInfo, the current parameter set.
    queryMain = new QueryMain(this, this);
    queryMain.setBrowseDirectories(getBrowseDirectories());
    queryMain.setDefaultParamNames(chartmain.getDefaultParamNames());
    if (chart.dbInfo instanceof QueryFileInfo)
    {
      queryMain.setInSet(((QueryFileInfo) chart.dbInfo).getInSet());
    }

    QueryInParamSet paramSet = null;
    // The old parameter set is passed only when the current query has parameters and keeps them in
    // a QueryFileInfo; otherwise null is passed.
    if (QueryParser.hasParameters(chart.dbInfo.getQuery())
      && chart.dbInfo instanceof QueryFileInfo)
      paramSet = ((QueryFileInfo) chart.dbInfo).getInSet();
    EnterSQLDialog sqlDialog = new EnterSQLDialog(chartmain, queryMain,
      chart.dbInfo, chart.dbInfo.getQuery(), paramSet);
    sqlDialog.setVisible(true);

    // no change.
    if (!sqlDialog.isModified())
    {
      // Unchanged SQL clears dbInfo, which makes prepareResultSet do nothing.
      dbInfo = null;
      return;
    }

    String query = sqlDialog.getSQLStatement();

    // is this query a parameterized query?
    if (QueryParser.hasParameters(query))
    {
      // Prefer the set the dialog edited, then keep only the parameters the new query text uses.
      if (sqlDialog.getInSet() != null)
        paramSet = sqlDialog.getInSet();

      paramSet = QueryParser.filterParameters(query, paramSet);
      // When the kept parameters need initialization, the user completes them in the parameter
      // dialog, built on a copy of the chart's connection with the new query.
      boolean initializationRequired = QueryParser.initializationRequired(paramSet);
      if (initializationRequired)
      {
        try
        {
          DBInfoBasic newDBInfo;
          if (chart.dbInfo.isUseJNDIDataSource())
          {
            newDBInfo = new DBInfoBasic(chart.dbInfo.getJNDIName(), query,
              chart.dbInfo.getEnvProperties());
          } else
          {
            newDBInfo = new DBInfoBasic(chart.dbInfo.getURLString(),
              chart.dbInfo.getDriverName(), chart.dbInfo.getUserID(),
              chart.dbInfo.getPassword(), query, chart.dbInfo.getAdditionalDb());
          }
          INParametersDialog pDialog = new INParametersDialog(manager,
            new QueryFileInfo("", 0, newDBInfo, paramSet), false,
            queryMain.getTableNameFormat());
          pDialog.setVisible(true);
          // dbInfo is assigned only when the dialog reports a change; a change that yields no info
          // is raised as an error and reported below.
          if (pDialog.isModified())
          {
            QueryFileInfo qinfo = pDialog.getQueryFileInfo();
            if (qinfo != null)
            {
              dbInfo = qinfo;
            } else
              throw new Exception(LanguageEncoder.getText("This query contains irrecoverable errors."));
          }
        } catch (Exception ex)
        {
          // The error is shown, but the method still goes on to the save step with whatever dbInfo
          // holds.
          LOGGER.log(Level.FINE, "Failed to initialize parameters for parameterized query", ex);
          new JMessageDialog(manager, LanguageEncoder.getText("Error"),
            LanguageEncoder.getText("Failed to initialize parameters for parameterized query."));
        }
      } else
      {
        // No initialization needed: wrap the new query, on the chart's JNDI or JDBC connection, in
        // a QueryFileInfo carrying the filtered set.
        DBInfoBasic newDBInfo;
        if (chart.dbInfo.isUseJNDIDataSource())
        {
          newDBInfo = new DBInfoBasic(chart.dbInfo.getJNDIName(), query,
            chart.dbInfo.getEnvProperties());
        } else
        {
          newDBInfo = new DBInfoBasic(chart.dbInfo.getURLString(),
            chart.dbInfo.getDriverName(), chart.dbInfo.getUserID(),
            chart.dbInfo.getPassword(), query, chart.dbInfo.getAdditionalDb());
        }
        dbInfo = new QueryFileInfo("", 0, newDBInfo, paramSet);
      }
    }
    // not a parameterized query.
    else
    {
      // dbInfo is a non-query file info.
      if (chart.dbInfo.isUseJNDIDataSource())
      {
        // Without parameters a plain DBInfoBasic is enough; the connection settings are copied
        // from the chart.
        dbInfo = new DBInfoBasic(chart.dbInfo.getJNDIName(), query,
          chart.dbInfo.getEnvProperties());
      } else
      {
        dbInfo = new DBInfoBasic(chart.dbInfo.getURLString(),
          chart.dbInfo.getDriverName(), chart.dbInfo.getUserID(),
          chart.dbInfo.getPassword(), query, chart.dbInfo.getAdditionalDb());
      }
    }

    // Saving back is offered only when isReadOnly is false; true is passed so the save paths write
    // no query-builder file for a plain SQL edit.
    if (!isReadOnly())
    {
      SaveBackToRegistryDialog dialog = new SaveBackToRegistryDialog(this);
      dialog.setVisible(true);
      if (dialog.isOverwrite())
      {
        // overwrite query statement
        overwriteQuery(true);
      } else if (dialog.isSaveAsNew())
      {
        // save the query statement as a new query statement.
        saveAsNewQuery(true);
      } else if (dialog.isCancelled())
      {
        // Cancelling here discards the whole edit, not only the save.
        dbInfo = null;
      }
    }

    // if dbInfo == null, this means the user has cancelled this edit session.
    // so don't do anything here...
  }

  private boolean doQueryBuilder()
  {
    queryMain = new QueryMain(this, this);
    queryMain.setBrowseDirectories(getBrowseDirectories());
    queryMain.setDefaultParamNames(chartmain.getDefaultParamNames());
    queryMain.setQueryFileBytes(dbFileBytes[0]);
    if (chart.dbInfo instanceof QueryFileInfo)
    {
      queryMain.setInSet(((QueryFileInfo) chart.dbInfo).getInSet());
    }
    // openQuery gets the chart's connection settings and current SQL; its result decides whether
    // updateChart falls back to the SQL editor.
    boolean state = queryMain
      .openQuery(LanguageEncoder.getText("Internal Query"),
        chart.dbInfo.isUseJNDIDataSource(),
        chart.dbInfo.getJNDIName(),
        chart.dbInfo.getEnvProperties(), chart.dbInfo.getDriverName(),
        chart.dbInfo.getURLString(), chart.dbInfo.getUserID(),
        chart.dbInfo.getPassword(), chart.dbInfo.getQuery());
    if (!state)
    {
      return false;
    }

    // Showing the builder ends this method; the edited SQL is collected later in next().
    queryMain.setVisible(true);

    return true;
  }

  private void doDataView() throws Exception
  {
    // The condition dialog works on the two byte arrays copied in updateChart, with the chart's
    // connection settings.
    cDialog = new ConditionDialog(chartmain,
      chart.dbInfo.isUseJNDIDataSource(),
      chart.dbInfo.getJNDIName(), chart.dbInfo.getEnvProperties(),
      chart.dbInfo.getDriverName(), chart.dbInfo.getURLString(),
      chart.dbInfo.getUserID(), chart.dbInfo.getPassword(), chart.dbInfo.getAdditionalDb(),
      dbFileBytes);
    cDialog.setDefaultParamNames(chartmain.getDefaultParamNames());
    cDialog.setVisible(true);

    // no change.
    if (!cDialog.isModified())
      return;

    String query = cDialog.getQuery();

    // is this query a parameterized query?
    if (QueryParser.hasParameters(query))
    {
      DBInfoBasic newDBInfo;
      if (chart.dbInfo.isUseJNDIDataSource())
      {
        newDBInfo = new DBInfoBasic(chart.dbInfo.getJNDIName(), query,
          chart.dbInfo.getEnvProperties());
      } else
      {
        newDBInfo = new DBInfoBasic(chart.dbInfo.getURLString(),
          chart.dbInfo.getDriverName(), chart.dbInfo.getUserID(),
          chart.dbInfo.getPassword(), query, chart.dbInfo.getAdditionalDb());
      }
      // A parameterized data-view query keeps the condition dialog's parameter set as it is,
      // without the filtering done in doSQLStatement.
      dbInfo = new QueryFileInfo("", 0, newDBInfo, cDialog.getInSet());
    }
    // not a parameterized query.
    else
    {
      // dbInfo is a non-query file info.
      if (chart.dbInfo.isUseJNDIDataSource())
      {
        dbInfo = new DBInfoBasic(chart.dbInfo.getJNDIName(), query,
          chart.dbInfo.getEnvProperties());
      } else
      {
        dbInfo = new DBInfoBasic(chart.dbInfo.getURLString(),
          chart.dbInfo.getDriverName(), chart.dbInfo.getUserID(),
          chart.dbInfo.getPassword(), query, chart.dbInfo.getAdditionalDb());
      }
    }
    // The dialog's bytes replace the copied pair so the save paths store the edited data view.
    dbFileBytes = cDialog.getFileBytes();

    // Unlike doSQLStatement, this method prepares the result itself, so on success updateChart
    // does not run prepareResultSet again.
    if (!isReadOnly())
    {
      SaveBackToRegistryDialog dialog = new SaveBackToRegistryDialog(this);
      dialog.setVisible(true);

      if (dialog.isOverwrite())
      {
        // overwrite query statement
        overwriteQuery();
      } else if (dialog.isSaveAsNew())
      {
        // save the query statement as a new query statement.
        saveAsNewQuery();
      } else if (dialog.isCancelled())
      {
        dbInfo = null;
      }
    }

    // if dbInfo == null, this means the user has cancelled this edit session.
    // so don't do anything here...
    prepareResultSet();
  }

  private void prepareResultSet()
  {
    if (dbInfo == null)
      return;

    // The wizard's sourceData is set to 1, the query-source value tested in updateChart.
    sourceData = 1;
    ColData[] resultData = null;

    try
    {
      if (!(dbInfo instanceof QueryFileInfo))
      {
        sqlParams = null;
      } else
      {
        // Old values are cleared before new ones are collected with manager as the parent dialog.
        QueryInParam[] paramArray = ((QueryFileInfo) dbInfo).getInSet().getParameter();

        // forget last set values...
        for (QueryInParam element : paramArray) {
          element.setValue(null);
        }

        QueryFileInfo.setParentDialog(manager);
        sqlParams = QueryFileInfo.getParameter((QueryFileInfo) dbInfo, true);

        // parameter returns null probably because it has been cancelled.
        if (sqlParams == null)
        {
          return;
        }
      }
    } catch (Exception ex)
    {
      // If collecting parameters throws, retrieval still runs, with null parameters.
      LOGGER.log(Level.FINEST, "Failed to get parameter value(s)", ex);
      sqlParams = null;
    }

    try
    {
      // The parameter argument is null for a non-parameterized query.
      resultData = DBAccess.retrieveResult(sqlParams, dbInfo, true, false, null,
        null, null, 0, -1);
    } catch (Exception ex)
    {
      LOGGER.log(Level.FINE, "Failed to retrieve result set from database", ex);
      new JMessageDialog(this, LanguageEncoder.getText("Error"),
        LanguageEncoder.getText("Failed to retrieve result set from database.\n")
        + ex.toString());

      // On failure the wizard finishes with the unchanged chart after the error is shown.
      super.doneWizard(chart);
      return;
    }
    // Store the columns before displayResult builds the result panel.
    colData = resultData;
    displayResult();
  }

  /**
   * Back, and the registry preset and hidden-node hooks below, do nothing here; the getters return
   * null.
   */
  @Override
  public void back()
  {
  }

  @Override
  public void setPresetDataRegistry(String data)
  {
  }

  @Override
  public String getPresetDataRegistry()
  {
    return null;
  }

  @Override
  public void setDataRegistryHiddenNodes(Vector<String> data)
  {
  }

  @Override
  public Vector<String> getDataRegistryHiddenNodes()
  {
    return null;
  }

  /**
   * Completes the query-builder path started by doQueryBuilder: hides the builder, turns its SQL
   * and parameter set into dbInfo as the other paths do, stores the builder bytes and offers the
   * save.
   */
  @Override
  public void next()
  {
    queryMain.setVisible(false);
    String query = queryMain.getSQL();

    // is this query a parameterized query?
    if (QueryParser.hasParameters(query))
    {
      DBInfoBasic newDBInfo;
      if (chart.dbInfo.isUseJNDIDataSource())
      {
        newDBInfo = new DBInfoBasic(chart.dbInfo.getJNDIName(), query,
          chart.dbInfo.getEnvProperties());
      } else
      {
        newDBInfo = new DBInfoBasic(chart.dbInfo.getURLString(),
          chart.dbInfo.getDriverName(), chart.dbInfo.getUserID(),
          chart.dbInfo.getPassword(), query, chart.dbInfo.getAdditionalDb());
      }
      dbInfo = new QueryFileInfo("", 0, newDBInfo, queryMain.getInSet());
    }
    // not a parameterized query.
    else
    {
      // dbInfo is a non-query file info.
      if (chart.dbInfo.isUseJNDIDataSource())
      {
        dbInfo = new DBInfoBasic(chart.dbInfo.getJNDIName(), query,
          chart.dbInfo.getEnvProperties());
      } else
      {
        dbInfo = new DBInfoBasic(chart.dbInfo.getURLString(),
          chart.dbInfo.getDriverName(), chart.dbInfo.getUserID(),
          chart.dbInfo.getPassword(), query, chart.dbInfo.getAdditionalDb());
      }
    }
    // Needs dbFileBytes to hold at least one slot, which updateChart's query-builder branch sets
    // up.
    dbFileBytes[0] = queryMain.getQueryFileBytes();

    // The save calls here pass false, so a matched query node also gets its builder file saved
    // under QUERYDIR with the .qry extension.
    if (!isReadOnly())
    {
      SaveBackToRegistryDialog dialog = new SaveBackToRegistryDialog(this);
      dialog.setVisible(true);

      if (dialog.isOverwrite())
      {
        // overwrite query statement
        overwriteQuery();
      } else if (dialog.isSaveAsNew())
      {
        // save the query statement as a new query statement.
        saveAsNewQuery();
      } else if (dialog.isCancelled())
      {
        dbInfo = null;
      }
    }

    // if dbInfo == null, this means the user has cancelled this edit session.
    // so don't do anything here...
    prepareResultSet();
  }

  /**
   * Same as overwriteQuery(false), the form used for builder and data-view edits.
   */
  public void overwriteQuery()
  {
    overwriteQuery(false);
  }

  private boolean isReadOnly()
  {
    // Read-only unless the frame allows changes, the data source file exists and the reader
    // reports no read-only message; any read error also counts as read-only.
    if (!chartmain.canModify())
      return true;
    try
    {
      ReadXMLTable readxml = new ReadXMLTable();
      String file = chartmain.chart.dataSourceLoc;
      if (!(new FileInfo(file)).exists())
        return true;
      readxml.getDataSources(file);
      String message = readxml.isReadOnly();
      return message != null;
    } catch (Exception ex)
    {
      LOGGER.log(Level.FINE, "Failed to read data", ex);
    }
    return true;
  }

  public void overwriteQuery(boolean sqlStatement)
  {
    // Reads the whole data source tree, updates the matching node in memory and writes the tree
    // back to the same file; an exception is logged, and one before the write leaves the file as
    // it was.
    ReadXMLTable readxml = new ReadXMLTable();
    try
    {
      String file = chartmain.chart.dataSourceLoc;
      DefaultDataSourceNode root = (DefaultDataSourceNode) readxml
        .getDataSources(file);
      overwriteQuery(root, root, sqlStatement);

      LOGGER.finest("overwriteQuery");

      WriteXMLDataSources.writeDataSources(file, root);

      LOGGER.finest("writeDataSource");
    } catch (Exception ex)
    {
      LOGGER.log(Level.WARNING, "Failed to overwrite query file", ex);
    }
  }

  void overwriteQuery(DefaultDataSourceNode node,
    DefaultDataSourceNode root, boolean sqlStatement)
  {
    // Depth-first search; registryID is compared against the root at every step, so if the root's
    // registry ID differs nothing is changed. A matched node is updated but not searched further.
    int ct = node.getChildCount();
    for (int i = 0; i < ct; i++)
    {
      DefaultDataSourceNode child = (DefaultDataSourceNode) node.getChildAt(i);
      if (dataSourceID.equals(child.getID())
        && registryID.equals(root.getRegistryID()))
      {
        if (child instanceof QueryNode)
        {
          ((QueryNode) child).setSQL(dbInfo.getQuery());
          // Bytes are set only when the edit came with file bytes.
          if (dbFileBytes != null)
          {
            ((QueryNode) child).setBytes(dbFileBytes[0]);
          }
          if (dbInfo instanceof QueryFileInfo)
          {
            ((QueryNode) child).setInSet(((QueryFileInfo) dbInfo).getInSet());
          }
          // The builder file is written only for non-SQL edits; the SQL dialog path passes true
          // and skips it.
          if (queryMain != null && !sqlStatement)
          {
            queryMain.saveFile(QueryMain.QUERYDIR
              + ((QueryNode) child).getQueryFile() + QUERYFILEEXT, true);
          }
        } else if (child instanceof DataViewQueryNode)
        {
          ((DataViewQueryNode) child).setSQL(dbInfo.getQuery());
          ((DataViewQueryNode) child).setBytes(dbFileBytes);
          if (dbInfo instanceof QueryFileInfo)
          {
            ((DataViewQueryNode) child).setInSet(((QueryFileInfo) dbInfo).getInSet());
          }
          // The condition dialog saves the data view for this node itself.
          cDialog.setDataViewQueryNode((DataViewQueryNode) child);
          cDialog.doSaveQuery();
        }
      } else
      {
        overwriteQuery(child, root, sqlStatement);
      }
    }
  }

  public void saveAsNewQuery()
  {
    saveAsNewQuery(false);
  }

  public void saveAsNewQuery(boolean sqlStatement)
  {
    // Same read, change and write cycle as overwriteQuery(boolean), but the matched node is copied
    // rather than changed.
    ReadXMLTable readxml = new ReadXMLTable();
    try
    {
      String file = chartmain.chart.dataSourceLoc;
      DefaultDataSourceNode root = (DefaultDataSourceNode) readxml
        .getDataSources(file);
      saveAsNewQuery(root, root, sqlStatement);

      WriteXMLDataSources.writeDataSources(file, root);
    } catch (Exception ex)
    {
      LOGGER.log(Level.WARNING, "Failed to save query", ex);
    }
  }

  public void saveAsNewQuery(DefaultDataSourceNode node,
    DefaultDataSourceNode root, boolean sqlStatement)
  {
    // ct is read before the loop, so a copy appended to node is not visited by this loop.
    int ct = node.getChildCount();
    for (int i = 0; i < ct; i++)
    {
      DefaultDataSourceNode child = (DefaultDataSourceNode) node.getChildAt(i);
      if (dataSourceID.equals(child.getID())
        && registryID.equals(root.getRegistryID()))
      {
        DefaultDataSourceNode newNode = null;
        if (child instanceof QueryNode)
        {
          // The new name is made unique among the matched node's siblings by getNewFileName.
          newNode = getNewQueryNode((QueryNode) child,
            getNewFileName(node, ((QueryNode) child).getName()));
          // New IDs are the root's last ID plus one, e.g. "41" gives "42", written back to the
          // root; a non-numeric last ID makes parseLong throw, and the whole save is logged and
          // abandoned.
          String id = Long.valueOf(Long.parseLong(root
            .getLastID()) + 1).toString();
          root.setLastID(id);
          ((QueryNode) newNode).setID(id);
          ((QueryNode) newNode).setSQL(dbInfo.getQuery());
          if (dbFileBytes != null)
          {
            ((QueryNode) newNode).setBytes(dbFileBytes[0]);
          }
          if (dbInfo instanceof QueryFileInfo)
          {
            ((QueryNode) newNode).setInSet(((QueryFileInfo) dbInfo).getInSet());
          }
          if (queryMain != null && !sqlStatement)
          {
            // The builder file is written under the copy's own file name, chosen in
            // getNewQueryNode.
            queryMain.saveFile(QueryMain.QUERYDIR + ((QueryNode) newNode).getQueryFile()
              + QUERYFILEEXT, true);
          }
        } else if (child instanceof DataViewQueryNode)
        {
          newNode = getNewDataViewQueryNode((DataViewQueryNode) child,
            getNewFileName(node, ((DataViewQueryNode) child).getName()));
          String id = Long.valueOf(Long.parseLong(root
            .getLastID()) + 1).toString();
          root.setLastID(id);
          ((DataViewQueryNode) newNode).setID(id);
          ((DataViewQueryNode) newNode).setSQL(dbInfo.getQuery());
          ((DataViewQueryNode) newNode).setBytes(dbFileBytes);
          if (dbInfo instanceof QueryFileInfo)
          {
            ((DataViewQueryNode) newNode).setInSet(((QueryFileInfo) dbInfo).getInSet());
          }
          cDialog.setDataViewQueryNode((DataViewQueryNode) newNode);
          cDialog.doSaveQuery();
        }
        node.add(newNode);
        if (newNode != null)
        {
          // The chart and the wizard now point at the copy, so later edits and saves address it
          // instead of the original.
          chartmain.chart.dataSourceID = newNode.getID();
          dataSourceID = newNode.getID();
        }
      } else
      {
        saveAsNewQuery(child, root, sqlStatement);
      }
    }
  }

  private QueryNode getNewQueryNode(QueryNode oldNode, String newNodeName)
  {
    // Copies the SQL, builder flag, dictionary flag and parameter set; a builder file is copied on
    // disk under a new unique name only when the old node used the builder and has a file.
    QueryNode newQueryNode = new QueryNode(newNodeName);
    newQueryNode.setSQL(oldNode.getSQL());
    newQueryNode.setQueryBuilderUsed(oldNode.isQueryBuilderUsed());
    String oldQueryFile = oldNode.getQueryFile();
    if (oldNode.isQueryBuilderUsed() && oldQueryFile != null)
    {
      String newQueryFile = getNewQueryFile(oldNode, newNodeName, false, false);
      newQueryNode.setQueryFile(newQueryFile);
      CopyFile.copy(QueryMain.QUERYDIR + oldQueryFile + QUERYFILEEXT,
        QueryMain.QUERYDIR + newQueryFile + QUERYFILEEXT);
    }
    newQueryNode.setDictionaryCompatible(oldNode.isDictionaryCompatible());
    newQueryNode.setInSet(oldNode.getInSet());
    return newQueryNode;
  }

  private DataViewQueryNode getNewDataViewQueryNode(DataViewQueryNode oldNode,
    String newNodeName)
  {
    // A data-view copy always gets a fresh data view file and a fresh companion query file, both
    // copied on disk from the old node's files.
    DataViewQueryNode dvQueryNode = new DataViewQueryNode(newNodeName);
    dvQueryNode.setSQL(oldNode.getSQL());
    String newDataViewFile = getNewQueryFile(oldNode, newNodeName, false, true);
    dvQueryNode.setDataViewFile(newDataViewFile);
    String oldQueryFile = oldNode.getQueryFile();
    String oldDataViewFile = oldNode.getDataViewFile();
    // The companion file is named after the new data view: V becomes V_query, then V_query_0,
    // V_query_1 and so on while a .dvw file of that name exists in QUERYDIR.
    String newQueryFile = newDataViewFile + "_query";
    String tmp = newQueryFile;
    int ct = 0;
    try
    {
      while ((new FileInfo(QueryMain.QUERYDIR + newQueryFile + DATAVIEWFILEEXT)).exists())
        newQueryFile = tmp + "_" + ct++;
    } catch (Exception ex)
    {
      LOGGER.log(Level.WARNING, "Error choosing file name", ex);
    }
    // Unlike the data view file name, the stored query file name includes the QUERYDIR prefix,
    // which is why the old query file is copied below without adding it.
    newQueryFile = QueryMain.QUERYDIR + newQueryFile;
    dvQueryNode.setQueryFile(newQueryFile);
    CopyFile.copy(QueryMain.QUERYDIR + oldDataViewFile + DATAVIEWFILEEXT,
      QueryMain.QUERYDIR + newDataViewFile + DATAVIEWFILEEXT);
    CopyFile.copy(oldQueryFile + DATAVIEWFILEEXT, newQueryFile
      + DATAVIEWFILEEXT);

    return dvQueryNode;
  }

  private String getNewQueryFile(DefaultDataSourceNode oldNode,
    String newNodeName, boolean forDataViewNode,
    boolean forDataViewQueryNode)
  {
    String ext;
    if (forDataViewNode || forDataViewQueryNode)
      ext = DATAVIEWFILEEXT;
    else
      ext = QUERYFILEEXT;

    // The prefix is the data source file name without its folder, cut at the first .xml in any
    // case; a location with no .xml makes indexOf return -1 and substring throw.
    String fileprefix = chartmain.chart.dataSourceLoc;
    fileprefix = fileprefix.substring(fileprefix.lastIndexOf('/') + 1);
    fileprefix = fileprefix.substring(fileprefix.lastIndexOf('\\') + 1);

    fileprefix = fileprefix.substring(0, fileprefix.toUpperCase().indexOf(".XML"));

    // A data-view query node's parent names the data view; any other node's grandparent names the
    // database.
    if (forDataViewQueryNode)
    {
      fileprefix += "_"
        + ((DataViewNode) oldNode.getParent()).getName() + "_";
    } else
    {
      fileprefix += "_"
        + ((DatabaseNode) oldNode.getParent().getParent()).getName() + "_";
    }

    String newQueryFile = fileprefix + newNodeName;

    // Example: location reg/Reports.xml, database Main DB and node Query 2 give Reports_Main
    // DB_Query 2, then Reports_Main_DB_Query_2; if that file exists in QUERYDIR the next tries are
    // _0, _1 and so on.
    newQueryFile = newQueryFile.replace(' ', '_');
    String tmp = newQueryFile;
    int ct = 0;
    try
    {
      // Stops at the first name whose file does not exist; if the check throws, the last name
      // tried is returned.
      while ((new FileInfo(QueryMain.QUERYDIR + newQueryFile + ext)).exists())
        newQueryFile = tmp + "_" + ct++;
    } catch (Exception ex)
    {
      LOGGER.log(Level.WARNING, "Error choosing file name", ex);
    }
    return newQueryFile;
  }

  private String getNewFileName(DefaultDataSourceNode parent, String fileName)
  {
    // Splits off a trailing digit run as the starting counter; the loop keeps at least one
    // character, so 123 gives base 1 and counter 23. An empty name makes charAt throw, and a digit
    // run beyond int range makes parseInt throw, both outside the try.
    int len = fileName.length();
    int ct = 0;
    while (Character.isDigit(fileName.charAt(len - 1)) && len > 1)
      len--;
    if (len < fileName.length())
    {
      String ctstring = fileName.substring(len, fileName.length());
      ct = Integer.parseInt(ctstring);
    }
    String tmp = fileName.substring(0, len);
    // Trace for Query3 with siblings Query3 and Query4: base Query, counter 3; Query3 exists, so
    // the post-increment tries Query3 again while the counter moves to 4, then Query4, then
    // returns Query5. A name without digits starts at base plus 0.
    String newFile = tmp + ct;
    try
    {
      boolean exist = true;
      while (exist)
      {
        exist = false;
        for (int i = 0; i < parent.getChildCount(); i++)
        {
          // Siblings are compared by their user objects, cast to String; a failed cast is caught
          // and the current candidate is returned.
          if (((String) ((DefaultDataSourceNode) parent.getChildAt(i)).getUserObject()).equals(newFile))
          {
            exist = true;
            break;
          }
        }
        if (exist)
          newFile = tmp + ct++;
      }
    } catch (Exception ex)
    {
      LOGGER.log(Level.FINEST, "Error choosing file name", ex);
    }
    return newFile;
  }
}
