/*
 * Reopens a report's existing query for editing and reruns it so the wizard can show the new
 * result columns. updateReport picks an editor from the report's source: for database sources it
 * tries the query builder (one stored byte array), then the data view condition dialog (two
 * arrays), and falls back to the plain SQL dialog; for XML file sources it rebuilds an XML file
 * node and opens the XML query builder. Each path leaves the edited query in the inherited dbInfo
 * or xmlFileQueryInfo field, where null means there is nothing to run. prepareResultSet or
 * prepareXMLQueryResultSet then fetches the data and displayResult shows it. When the data source
 * registry file is writable, the user may overwrite the matching registry node or add a copy with
 * a new ID and file names. The query builder path is split: doQueryBuilder only shows the builder,
 * and next() later hides it and carries on with the same steps as the other paths.
 */
package sellerio.reportdesigner.designer;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

import sellerio.common.client.FileInfo;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.paramquery.QueryXMLFileInfo;
import sellerio.common.util.dtd.elements.DTD;
import sellerio.common.util.internal.CopyFile;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.DTDUtil;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.XMLFieldInfo;
import sellerio.common.util.internal.XMLFileQueryInfo;
import sellerio.datasourcemanager.manager.DTDTreeBuilderDialog;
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
import sellerio.datasourcemanager.manager.XMLFileNode;
import sellerio.datasourcemanager.manager.XMLQueryNode;
import sellerio.datasourcemanager.manager.xmlbuilder.XMLQueryBuilderDialog;
import sellerio.datasourcemanager.manager.xmlschema.XMLSchemaTreeBuilderDialog;
import sellerio.querybuilder.designer.ConditionDialog;
import sellerio.querybuilder.designer.QueryMain;
import sellerio.querybuilder.designer.SaveBackToRegistryDialog;
import sellerio.reportdesigner.report.ColData;
import sellerio.reportdesigner.report.DBAccess;
import sellerio.reportdesigner.report.DataFileInput;
import sellerio.reportdesigner.report.DrillDownNode;
import sellerio.reportdesigner.report.Parameter;

/**
 * This class provides a dialog to update the query of the report.
 */
public class UpdateQueryWizard extends UpdateDataSourceWizard {

   private static final Logger LOGGER =
      Logger.getLogger( UpdateQueryWizard.class.getName() );

   /**
    * Created by doQueryBuilder or doSQLStatement and stays null until then; next() reads the
    * edited SQL and bytes from it, and overwriteQuery/saveAsNewQuery write its query file only
    * when it is non-null.
    */
   private QueryMain queryMain = null;
   /**
    * Set only by doDataView; the overwrite and save-as-new branches for DataViewQueryNode call
    * into it, so those branches rely on doDataView having run first.
    */
   private ConditionDialog cDialog = null;

   /**
    * Appended to query and data view file names under QueryMain.QUERYDIR; the same names also
    * serve to check whether a file already exists.
    */
   private final String DATAVIEWFILEEXT =".dvw";
   private final String QUERYFILEEXT =".qry";
   /**
    * Constructor for the UpdateQueryWizard object.
    *
    * @param f the parent frame
    */
   public UpdateQueryWizard(ReportMain f) {
      super(f);
      setTitle(LanguageEncoder.getText("Modify Query"));
   }


   /**
    * Process with the original query.
    */
   public void updateReport() {
      // source data 1: database
      if (report.sourceData == 1 || report.getOriginalSourceData() == 1) {
         // Copies the report's registry locators into the wizard; overwriteQuery and
         // saveAsNewQuery find the node to change by matching dataSourceID and registryID.
         sourceData = reportmain.report.sourceData;
         registryID = reportmain.report.registryID;
         subReports = reportmain.report.subReports;
         dataSourceID = reportmain.report.dataSourceID;
         dataSourceLoc = reportmain.report.dataSourceLoc;

         // Starts as true so that any other source type, missing bytes or a wrong number of byte
         // arrays falls through to the plain SQL dialog below.
         boolean failed = true;
         int sourceType = report.getDBSourceType();
         byte[][] fileBytes = report.getQueryFileBytes();
         //process Query Builder
         if(sourceType == Manager.QUERY && fileBytes != null && fileBytes.length==1){
            // The query builder needs exactly one stored array. A fresh outer array is built so
            // that next(), which replaces dbFileBytes[0], does not replace the report's own entry.
            dbSourceType = Manager.QUERY;
            dbFileBytes = new byte[1][];
            dbFileBytes[0] = fileBytes[0];
            // doQueryBuilder returns false only when openQuery fails; true means the builder is
            // now showing and the rest of the edit happens in next().
            failed = !doQueryBuilder();
         }
         //process data view Query
         else if(sourceType == Manager.DATAVIEW && fileBytes != null && fileBytes.length==2){
            // A data view query carries two byte arrays, and both go to the ConditionDialog.
            dbSourceType = Manager.DATAVIEW;
            dbFileBytes = new byte[2][];
            dbFileBytes[0] = fileBytes[0];
            dbFileBytes[1] = fileBytes[1];
            // Any exception from doDataView leaves failed true, so the SQL dialog opens instead. A
            // user who closes the condition dialog without changes returns normally, so the SQL
            // dialog is not shown then.
            try {
               doDataView();
               failed = false;
            } catch (Exception ex) {
               LOGGER.log(Level.FINEST, "Failed to process data view", ex);
            }
         }
         //process SQL statement
         if(failed){
            // Marks the query as plain SQL; overwriteQuery and saveAsNewQuery store node bytes
            // only when dbFileBytes is non-null.
            dbSourceType = -1;
            dbFileBytes = (byte[][]) null;
            doSQLStatement();
         }

      // source data 7: XML file
      } else if (report.sourceData == 7 || report.getOriginalSourceData() == 7) {
         sourceData = reportmain.report.sourceData;
         registryID = reportmain.report.registryID;
         subReports = reportmain.report.subReports;
         dataSourceID = reportmain.report.dataSourceID;
         dataSourceLoc = reportmain.report.dataSourceLoc;
         // The XML path has no fallback; doXMLFileQuery ends by preparing the XML result itself.
         doXMLFileQuery();
      }
   }


   /**
    * Displays the result of this wizard to the user.
    */
   void displayResult() {
      // A new result step is built on every call. pack and validate run before setPos and
      // setVisible, so the dialog has its final size before it is placed and shown.
      step41 = new WizardStep41(this, false);
      JPanel contentPane = (JPanel) getContentPane();
      contentPane.add("Center", step41);

      pack();
      validate();

      setPos();
      setVisible(true);
   }

   /**
    * Updates report from SQL query specified in text.
    */
  private void doSQLStatement() {
      // The SQL path also creates a QueryMain: the SQL dialog uses it, and its table name format
      // is passed to the parameter dialog.
      queryMain = new QueryMain(this, this);
      queryMain.setBrowseDirectories(getBrowseDirectories());
      queryMain.setDefaultParamNames(reportmain.getDefaultParamNames());
      queryMain.setDefaultValueRequiredForParameters(reportmain.isDefaultValueRequiredForParameters());

      // The existing IN parameter set, the report parameters and any subreport parameter map are
      // passed only when the current query is already a parameterized QueryFileInfo.
      if (report.dbInfo instanceof QueryFileInfo) {
         queryMain.setInSet(((QueryFileInfo) report.dbInfo).getInSet());
         queryMain.setReportParameters(report.getQueryParameters());
         if( report.subReportObject != null ) {
            queryMain.setParameterMap(report.subReportObject.getParameterMap());
         }
      }

      // The dialog gets an initial parameter set only when the original query text has parameters
      // and carries a set.
      QueryInParamSet paramSet = null;
      if (QueryParser.hasParameters(report.dbInfo.getQuery()) && report.dbInfo instanceof QueryFileInfo) {
         paramSet = ((QueryFileInfo) report.dbInfo).getInSet();
      }

      EnterSQLDialog sqlDialog = new EnterSQLDialog(reportmain,
                                       queryMain,
                                       report.dbInfo,
                                       report.dbInfo.getQuery(),
                                       paramSet);

      sqlDialog.setVisible(true);
      // An unmodified dialog clears dbInfo, and prepareResultSet then returns at once, so nothing
      // is rerun.
      if( ! sqlDialog.isModified() ) {
         dbInfo = null;
      } else {
         String query = sqlDialog.getSQLStatement();
         // For a parameterized query, the dialog's own set is used when it has one. The set is
         // then passed through QueryParser.filterParameters against the new query text before
         // deciding whether its values must be initialized.
         if(QueryParser.hasParameters(query)) {
            if(sqlDialog.getInSet() != null)
               paramSet = sqlDialog.getInSet();

            paramSet = QueryParser.filterParameters(query, paramSet);
            boolean initializationRequired = QueryParser.initializationRequired(paramSet);

            // Initialization goes through INParametersDialog. dbInfo is assigned only if that
            // dialog reports a change and returns a non-null QueryFileInfo; otherwise this branch
            // leaves dbInfo as it was.
            if(initializationRequired) {
               try {
                  DBInfoBasic newDBInfo = null;
                  if(report.dbInfo.isUseJNDIDataSource())
                     newDBInfo = new DBInfoBasic(report.dbInfo.getJNDIName(),
                                                                 query,
                                                                 report.dbInfo.getEnvProperties());
                  else
                     newDBInfo = new DBInfoBasic(report.dbInfo.getURLString(),
                                                                  report.dbInfo.getDriverName(),
                                                                  report.dbInfo.getUserID(),
                                                                  report.dbInfo.getPassword(),
                                                                  query,
                                                                  report.dbInfo.getAdditionalDb());

                  // A temporary wrapper of the new connection, the query and the filtered
                  // parameters, built only so that INParametersDialog has something to edit.
                  QueryFileInfo tempqInfo = new QueryFileInfo("", 0, newDBInfo, paramSet);

                  INParametersDialog pDialog = new INParametersDialog(manager,
                                                                                 tempqInfo,
                                                                                 queryMain.getTableNameFormat());
                  pDialog.setVisible(true);
                  if(pDialog.isModified()) {
                     QueryFileInfo qinfo = pDialog.getQueryFileInfo();
                     // A null result is turned into an exception so that it reaches the same error
                     // dialog as any other failure in this block.
                     if(qinfo == null)
                        throw new Exception(LanguageEncoder.getText("This query contains irrecoverable errors."));

                     dbInfo = qinfo;
                  }
               } catch(Exception ex) {
                  LOGGER.log(Level.FINE,
                     "Failed to initialize parameters for parameterized query", ex);
                  new JMessageDialog(manager,
                                      LanguageEncoder.getText("Error"),
                                      LanguageEncoder.getText("Failed to initialize parameters for parameterized query."));
               }
            } else {
               // No initialization is needed, so the parameterized wrapper is built directly from
               // the filtered set.
               DBInfoBasic newDBInfo = null;
               if(report.dbInfo.isUseJNDIDataSource())
                  newDBInfo = new DBInfoBasic(report.dbInfo.getJNDIName(),
                                                              query,
                                                              report.dbInfo.getEnvProperties());
               else
                  newDBInfo = new DBInfoBasic(report.dbInfo.getURLString(),
                                                               report.dbInfo.getDriverName(),
                                                               report.dbInfo.getUserID(),
                                                               report.dbInfo.getPassword(),
                                                               query);

               dbInfo = new QueryFileInfo("", 0, newDBInfo, paramSet);
            }
         } else {
            // A query without parameters has no set. On a drill-down child report,
            // checkParameterChange treats a null set as a change and asks first; answering no
            // returns without running the query.
            paramSet = null;

            if( ! checkParameterChange(paramSet) ) {
               return;
            }

            if(report.dbInfo.isUseJNDIDataSource())
               dbInfo = new DBInfoBasic(report.dbInfo.getJNDIName(),
                                                        query,
                                                        report.dbInfo.getEnvProperties());
            else
               dbInfo = new DBInfoBasic(report.dbInfo.getURLString(),
                                                        report.dbInfo.getDriverName(),
                                                        report.dbInfo.getUserID(),
                                                        report.dbInfo.getPassword(),
                                                        query);
         }

         // The save-back prompt appears only when the registry file can be written. The true flag
         // stops the query builder's file from being saved. Cancel clears dbInfo so no result is
         // prepared; closing the prompt any other way keeps dbInfo, so the report is updated but
         // the registry is not.
         if( ! isReadOnly() ) {
            SaveBackToRegistryDialog dialog = new SaveBackToRegistryDialog(this);
            dialog.setVisible(true);

            if(dialog.isOverwrite())
               overwriteQuery(true);
            else if(dialog.isSaveAsNew())
               saveAsNewQuery(true);
            else if(dialog.isCancelled())
               dbInfo = null;
         }
      }
      prepareResultSet();
   }

   /**
    * Checks if the changed report parameter information
    * breaks the parameter sharing information.
    * @param reportParameters the report parameter vector
    * @param tempParamSet the in parameter set
    * @return a boolean value specifing if the changed report
    * parameter information breaks the parameter sharing
    */
   private boolean parameterSharingOK(Vector reportParameters, QueryInParamSet tempParamSet) {
      // A null parameter list passes. Otherwise the method returns false at the first shared or
      // share-referenced parameter that is missing from the new set or whose SQL type differs. For
      // example, a shared parameter "region" typed VARCHAR fails if the new set types it as
      // INTEGER. A null set fails only if at least one such parameter exists.
      if( reportParameters == null )
         return true;

      for(int i = 0; i < reportParameters.size(); i++) {
         Parameter parameter = (Parameter) reportParameters.elementAt(i);

         //parameter is shared
         if((parameter.isShared() || parameter.isShareReferenced())) {
            //new query does not have any parameter
            if(tempParamSet == null)
               return false;

            //new query does not have this parameter
            QueryInParam inParam = tempParamSet.getParameter(parameter.getName());
            if(inParam == null) {
               return false;
            } else {
               //parameter data type changed
               if(inParam.getSqlType() != parameter.getSQLType())
                  return false;
            }
         }
      }

      return true;
   }

   /**
    * Checks if the changed report parameter information
    * breaks the parameter mapping information.
    * @param reportParameters the report parameter vector
    * @param tempParamSet the in parameter set
    * @param parameterMap the parameter mapping string array
    * @return a boolean value specifing if the changed report
    * parameter information breaks the parameter mapping
    */
   private boolean parameterMappingOK(Vector reportParameters, QueryInParamSet tempParamSet, String[] parameterMap) {
      // parameterMap is read by the same index as reportParameters, so it must have at least as
      // many entries when it is non-null. Only parameters with a non-null map entry are checked:
      // with map {null, "p"}, only the second parameter must still exist in the new set with the
      // same SQL type.
      if( reportParameters == null )
         return true;

      for(int i = 0; i < reportParameters.size(); i++) {
         Parameter parameter = (Parameter) reportParameters.elementAt(i);

         //parameter has a parent param mapped to
         if(!(parameterMap == null || parameterMap[i] == null)) {
            //parent query does not have any parameter
            if(tempParamSet == null)
               return false;

            //parent repot does not have this parameter
            QueryInParam inParam = tempParamSet.getParameter(parameter.getName());
            if(inParam == null) {
               return false;
            } else {
               //parameter data type changed
               if(inParam.getSqlType() != parameter.getSQLType())
                  return false;
            }
         }
      }

      return true;
   }

   /**
    * Update the query for XML files.
    */
   private void doXMLFileQuery() {
      // The node name is the file name without its path and its first ".xml" part, matched in any
      // case: "C:\data\Orders.Xml" becomes "Orders". The name must contain ".xml", or indexOf
      // gives -1 and substring throws.
      sourceFile = report.sourceFile;
      XMLFileQueryInfo info = report.getXMLFileQueryInfo();

      String nodeName = info.getFileName();
      nodeName = nodeName.substring(nodeName.lastIndexOf('/') + 1);
      nodeName = nodeName.substring(nodeName.lastIndexOf('\\') + 1);
      nodeName = nodeName.substring(0, nodeName.toUpperCase().indexOf(".XML"));

      XMLFileNode parent = new XMLFileNode(nodeName);
      parent.setFile(info.getFileName());
      parent.setDTD(info.getDTDName());
      parent.setQBFormat(false);
      parent.setVerify(info.isVerify());

      // A tree file already recorded in the query info is reused. Otherwise one is built from the
      // DTD or XSD; for any other extension no tree file is set.
      if(info.getDTDTreeFileName() != null) {
         parent.setDTDTreeFileName(info.getDTDTreeFileName());
      } else {
         if (info.getDTDName().toUpperCase().endsWith(".DTD")){
            try {
               DTD dtdTree = DTDUtil.getDTDFromParser(info.getDTDName());

               // Picks a tree file name that is not yet taken: if Orders.ddt exists it tries
               // Orders_0, then Orders_1, and so on.
               int ct = 0;
               String tmp = nodeName;
               while(new FileInfo(QueryMain.QUERYDIR + nodeName + ".ddt").exists()) {
                  nodeName = tmp + "_" + (ct++);
               }

               String ddtFileName = QueryMain.QUERYDIR + nodeName + ".ddt";
               // The parsed tree is written before the builder dialog opens, so the file exists
               // even if the user changes nothing. It is written again only when the dialog
               // reports a change.
               DTDUtil.writeDTDTreeFile(dtdTree, ddtFileName, 2);

               DTDTreeBuilderDialog dtdBuilderDialog = new DTDTreeBuilderDialog(this, null, parent, dtdTree);
               dtdBuilderDialog.setVisible(true);

               if(dtdBuilderDialog.isModified()) {
                  DTDUtil.writeDTDTreeFile(dtdBuilderDialog.getDTD(), ddtFileName, 2);
               }

               // The tree file name goes into both the node and the query info, so the info saved
               // with the report keeps it.
               parent.setDTDTreeFileName(ddtFileName);
               info.setDTDTreeFileName(ddtFileName);
            }catch(Exception ex) {
               // On failure the tree file name is left unset and the XML query builder still
               // opens.
               LOGGER.log(Level.WARNING, "Failed to load DTD", ex);
            }
         }else if (info.getDTDName().toUpperCase().endsWith(".XSD")){
            try {
               // Same free-name search as for DTD trees, using the .xst extension.
               int ct = 0;
               String tmp = nodeName;
               while(new FileInfo(QueryMain.QUERYDIR + nodeName + ".xst").exists()) {
                  nodeName = tmp + "_" + (ct++);
               }

               String xstFileName = QueryMain.QUERYDIR + nodeName + ".xst";
               XMLSchemaTreeBuilderDialog builderDialog = new XMLSchemaTreeBuilderDialog(this, info.getDTDName(), info.getFileName(), xstFileName);
               builderDialog.setVisible(true);

               if(builderDialog.isModified()) {
                  builderDialog.save(xstFileName);
               }

               parent.setDTDTreeFileName(xstFileName);
               info.setDTDTreeFileName(xstFileName);
            }catch(Exception ex) {
               LOGGER.log(Level.WARNING, "Failed to load XSD", ex);
            }
         }
      }

      // A detached query node is seeded from the stored query's fields, condition and IN set, and
      // the builder edits it in place.
      XMLQueryNode node = new XMLQueryNode(null);
      Vector fields = new Vector();
      for (int i=0; i<info.getFieldInfo().length; i++) {
         fields.addElement (info.getFieldInfo()[i]);
      }
      node.setSelectedFields (fields);
      node.setConditionStatement (info.getCondition());
      node.setInSet(info.getInSet());

      XMLQueryBuilderDialog xqDialog = new XMLQueryBuilderDialog(new Manager(this,null,false,false,true,null), parent, node);
      xqDialog.setModifyQuery(true);
      xqDialog.setVisible(true);

      // Only a modified dialog copies the node's selected fields, condition and IN set back into
      // the info and assigns xmlFileQueryInfo. Without a change, prepareXMLQueryResultSet returns
      // at once.
      if (xqDialog.isModified()) {
         XMLFieldInfo[] xmlFields = new XMLFieldInfo[node.getSelectedFields().size()];
         for (int i=0; i<node.getSelectedFields().size(); i++)
            xmlFields[i] = (XMLFieldInfo) node.getSelectedFields().elementAt(i);
         info.setFieldInfo (xmlFields);
         info.setCondition (node.getConditionStatement());
         info.setInSet(node.getInSet());
         xmlFileQueryInfo = info;

         // The XML query is also placed in dbInfo as a QueryXMLFileInfo only when the node has an
         // IN set.
         if(node.getInSet() != null) {
            QueryXMLFileInfo xmlFileInfo = new QueryXMLFileInfo(xmlFileQueryInfo);
            dbInfo = xmlFileInfo;
         }
      }

      prepareXMLQueryResultSet();
   }

   /**
    * Updates report Query Builder Query.
    */
   private boolean doQueryBuilder() {
      queryMain = new QueryMain(this, this);
      queryMain.setBrowseDirectories(getBrowseDirectories());
      queryMain.setDefaultParamNames(reportmain.getDefaultParamNames());
      queryMain.setDefaultValueRequiredForParameters(reportmain.isDefaultValueRequiredForParameters());
      // The builder reopens from the report's stored query-builder bytes. The existing parameter
      // set and report parameters are passed only for a parameterized query.
      queryMain.setQueryFileBytes(dbFileBytes[0]);
      if( report.dbInfo instanceof QueryFileInfo) {
         queryMain.setInSet(((QueryFileInfo)report.dbInfo).getInSet());
         queryMain.setReportParameters(report.getQueryParameters());
      }

      // openQuery gets the report's connection details and current SQL. A false result makes
      // updateReport fall back to the SQL dialog.
      boolean state =  queryMain.openQuery(
                                LanguageEncoder.getText("Internal Query"),
                                report.dbInfo.isUseJNDIDataSource(),
                                report.dbInfo.getJNDIName(),
                                report.dbInfo.getEnvProperties(),
                                report.dbInfo.getDriverName(),
                                report.dbInfo.getURLString(),
                                report.dbInfo.getUserID(),
                                report.dbInfo.getPassword(),
                                report.dbInfo.getQuery());

      if( !state ) {
         return false;
      }
      // The builder is shown and the method returns true at once; the edit is finished in next().
      queryMain.setVisible(true);
      return true;
   }


   /**
    * Updates report with Data View Query.
    * @throws Exception
    */
   private void doDataView() throws Exception {

      // The report parameters are captured before the dialog runs, for the subreport sharing and
      // mapping checks below.
      Vector queryParameters = report.getQueryParameters();

      // The condition dialog gets the connection details and both data view byte arrays.
      cDialog = new ConditionDialog(reportmain,
                                       report.dbInfo.isUseJNDIDataSource(),
                                       report.dbInfo.getJNDIName(),
                                       report.dbInfo.getEnvProperties(),
                                       report.dbInfo.getDriverName(),
                                       report.dbInfo.getURLString(),
                                       report.dbInfo.getUserID(),
                                       report.dbInfo.getPassword(),
                                       report.dbInfo.getAdditionalDb(),
                                       dbFileBytes);

      cDialog.setDefaultParamNames(reportmain.getDefaultParamNames());
      cDialog.setDefaultValueRequiredForParameters(reportmain.isDefaultValueRequiredForParameters());

      cDialog.setVisible(true);
      // An unmodified dialog returns normally; updateReport counts this as success, so no SQL
      // dialog opens and no result is prepared.
      if( !cDialog.isModified() )
         return;

      if( ! checkParameterChange(cDialog.getInSet()) )
         return;

      String query = cDialog.getQuery();

      // For sub reports check if Parameter Sharing or Parameter Mapping information
      // became invalid
      if(!(report.subReportObject == null || parameterSharingOK(queryParameters, cDialog.getInSet()) && parameterMappingOK(queryParameters, cDialog.getInSet(), report.subReportObject.getParameterMap()))) {
         new JMessageDialog(this,  LanguageEncoder.getText("Error"), LanguageEncoder.getText("Cannot save query, it violates parameter sharing conditions"));
         return;
      }

      if(report.dbInfo.isUseJNDIDataSource())
         dbInfo = new DBInfoBasic(report.dbInfo.getJNDIName(),
                                                  query,
                                                  report.dbInfo.getEnvProperties());
      else
         dbInfo = new DBInfoBasic(report.dbInfo.getURLString(),
                                                  report.dbInfo.getDriverName(),
                                                  report.dbInfo.getUserID(),
                                                  report.dbInfo.getPassword(),
                                                  query,
                                                  report.dbInfo.getAdditionalDb());

      // A query with parameters is wrapped in a QueryFileInfo that carries the dialog's IN set;
      // plain queries stay as a DBInfoBasic.
      if(QueryParser.hasParameters(query)) {
         dbInfo =
            new QueryFileInfo("", 0, dbInfo, cDialog.getInSet());
      }

      // The dialog's updated bytes replace dbFileBytes before the save-back prompt, because
      // overwriteQuery and saveAsNewQuery store dbFileBytes in the data view node.
      dbFileBytes = cDialog.getFileBytes();

      if( ! isReadOnly() ) {
         SaveBackToRegistryDialog dialog = new SaveBackToRegistryDialog(this);
         dialog.setVisible(true);

         // The single-argument overloads pass false. On this path queryMain is still null unless
         // an earlier path created it, so normally no query builder file is written.
         if(dialog.isOverwrite())
            overwriteQuery();
         else if(dialog.isSaveAsNew())
            saveAsNewQuery();
         else {
            if(dialog.isCancelled()) {
               dbInfo = null;
            }
         }
      }
      prepareResultSet();
   }

   /**
    * Prepares the result set of the XML file to report.
    */
   private void prepareXMLQueryResultSet() {
      // Null means the XML query was not changed or was not set, so there is nothing to read.
      if(xmlFileQueryInfo == null)
         return;

      // source data 7: XML file
      sourceData = 7;
      ColData[] colData2 = null;

      // When the condition has parameters, the user is asked for their values through a static
      // parent dialog before the file is read.
      if(QueryParser.hasParameters(xmlFileQueryInfo.getCondition())) {
         QueryXMLFileInfo xmlFileInfo = new QueryXMLFileInfo(xmlFileQueryInfo);
         QueryFileInfo.setParentDialog(this);
         QueryFileInfo.getParameter(xmlFileInfo, true);
      }

      try {
         // Reads and processes the whole XML file through the edited query info with the current
         // sourceData value of 7.
         colData2 = new DataFileInput().readProcessedData(xmlFileQueryInfo.getFileName(), false, null,
                             null, null, 0, -1,
                             xmlFileQueryInfo, sourceData);
      } catch(Exception ex) {
              LOGGER.log(Level.FINE,
                  "Failed to retrieve result set from XML file", ex);
         // The edited info is still stored on the report before the error is shown, and no result
         // step is displayed.
         report.xmlFileQueryInfo = xmlFileQueryInfo;

         new JMessageDialog(this,
                             LanguageEncoder.getText("Error"),
                             LanguageEncoder.getText("Failed to retrieve result set from XML file.\n") +
                             ex.toString());
         return;
      }

      colData = colData2;
      displayResult();
   }

   /**
    * Prepares the result set from the query.
    */
   private void prepareResultSet() {
      // Null means the edit was cancelled, unchanged or failed earlier, so nothing is run and no
      // result is shown.
      if(dbInfo == null)
         return;

      // source data 1: database
      sourceData = 1;
      ColData[] colData2 = null;
      try {
         // A non-parameterized query runs with no parameter values.
         if(!(dbInfo instanceof QueryFileInfo)){
            sqlParams = null;
         }
         else {
            // Existing values are cleared so that getParameter asks for fresh ones instead of
            // reusing old input.
            QueryInParam[] paramarray = ((QueryFileInfo)dbInfo).getInSet().getParameter();
            for (int i = 0; i < paramarray.length; i++) {
               paramarray[i].setValue(null);
            }

            QueryFileInfo.setParentDialog(manager);
            sqlParams = QueryFileInfo.getParameter((QueryFileInfo)dbInfo, true);
            // When no values come back, the new query is still stored on the report, but nothing
            // is fetched and no result is shown.
            if(sqlParams == null) {
               report.dbInfo = dbInfo;
               return;
            }
         }
      } catch(Exception ex) {
             LOGGER.log(Level.FINE,
                 "Failed to get parameter values", ex);
         // A failure while collecting values is only logged; retrieval still runs below with no
         // parameter values.
         sqlParams = null;
      }

      try {
         // Report type 2 fetches without a row limit; every other type passes 0 and the designer's
         // display row count as the row range.
         if(reportType == 2)
            colData2 = DBAccess.retrieveResult(sqlParams, dbInfo, true, false, null, null, null, false);
         else
            colData2 = DBAccess.retrieveResult(sqlParams, dbInfo, true, false, null, null, null, 0, reportmain.getDisplayRow(), false);
      } catch(Exception ex) {
              LOGGER.log(Level.FINE,
                  "Failed to retrieve result set from database", ex);
         // On failure the new query is still stored on the report before the error dialog opens,
         // and no result step is shown.
         report.dbInfo = dbInfo;
         new JMessageDialog(this,
                             LanguageEncoder.getText("Error"),
                             LanguageEncoder.getText("Failed to retrieve result set from database.\n") +
                             ex.toString());
         return;
      }

      colData = colData2;

      displayResult();
   }

   /**
    * Perform the operation when the back button is pressed.
    */
   public void back() {
   }
   /**
    * These registry hooks do nothing here: the setters ignore their input and the getters return
    * null.
    */
   public void setPresetDataRegistry(String data){
   }
   public String getPresetDataRegistry(){
       return null;
   }
   public void setDataRegistryHiddenNodes(Vector data){
   }
   public Vector getDataRegistryHiddenNodes() {
      return null;
   }

   /**
    * Perform the operation when the next button is pressed.
    */
   public void next() {
      // The builder is hidden before its SQL is read. If the parameter check below fails, the
      // method returns with nothing prepared.
      queryMain.setVisible(false);
      String query = queryMain.getSQL();

      if( ! checkParameterChange(queryMain.getInSet()) ) {
         return;
      }

      // A parameterized result is wrapped with the builder's IN set and keeps the additional
      // database setting of the original connection.
      if(QueryParser.hasParameters(query)) {
         DBInfoBasic newDBInfo = null;
         if(report.dbInfo.isUseJNDIDataSource())
            newDBInfo = new DBInfoBasic(report.dbInfo.getJNDIName(),
                                                           query,
                                                           report.dbInfo.getEnvProperties());
         else
            newDBInfo = new DBInfoBasic(report.dbInfo.getURLString(),
                                                          report.dbInfo.getDriverName(),
                                                          report.dbInfo.getUserID(),
                                                          report.dbInfo.getPassword(),
                                                          query,
                                                          report.dbInfo.getAdditionalDb());
         dbInfo =
            new QueryFileInfo("", 0, newDBInfo, queryMain.getInSet());
      } else {
         // An unchanged plain query ends the edit without saving or rerunning it.
         if( report.dbInfo.getQuery().equals(query))
            return;

         if(report.dbInfo.isUseJNDIDataSource())
            dbInfo = new DBInfoBasic(report.dbInfo.getJNDIName(),
                                                     query,
                                                     report.dbInfo.getEnvProperties());
         else
            dbInfo = new DBInfoBasic(report.dbInfo.getURLString(),
                                                     report.dbInfo.getDriverName(),
                                                     report.dbInfo.getUserID(),
                                                     report.dbInfo.getPassword(),
                                                     query);
      }

      // Slot 0 gets the builder's current bytes; dbFileBytes was given one slot by updateReport
      // before the builder was opened.
      dbFileBytes[0] = queryMain.getQueryFileBytes();

      // Same save-back choices as the other paths; overwrite and save-as-new pass false here, so
      // the query builder file is written as well.
      if( ! isReadOnly() ) {
         SaveBackToRegistryDialog dialog = new SaveBackToRegistryDialog(this);
         dialog.setVisible(true);

         if(dialog.isOverwrite())
            overwriteQuery();
         else if(dialog.isSaveAsNew())
            saveAsNewQuery();
         else {
            if(dialog.isCancelled()) {
               dbInfo = null;
            }
         }
      }
      prepareResultSet();
   }

   /**
    * Overwrites the original query with the new query.
    */
   private void overwriteQuery() {
      // False marks the query as coming from the builder or data view, not the SQL dialog, so the
      // query builder file may also be saved.
      overwriteQuery(false);
   }

   /**
    * Checks if the datasource xml file is read-only.
    * @return a boolean value specifing if the datasource xml file is read-only
    */
   private boolean isReadOnly() {
      // Returns false only when the designer allows changes, the registry file exists and can be
      // read, and ReadXMLTable reports no read-only message. A missing file, any message or any
      // exception all count as read-only.
      if(!reportmain.canModify())
         return true;

      try {
         ReadXMLTable readxml = new ReadXMLTable();
         String file = reportmain.report.dataSourceLoc;
         if( ! new FileInfo(file).exists() )
            return true;
         readxml.getDataSources(file);

         String message = readxml.isReadOnly();

         if(message != null)
            return true;
         else
            return false;
      }
      catch(Exception ex) {
         LOGGER.log(Level.FINE,
            "Failed to check for modify privileges", ex);
      }

      return true;
   }

   /**
    * overwrite the sql statement of the original query with the new query.
    * @param sqlStatement a boolean value specifing if the query is
    * a SQL statement.
    */
   private void overwriteQuery(boolean sqlStatement) {
      // Loads the whole registry tree, changes the matching node in memory, then writes the whole
      // tree back to the same file. A failure anywhere is only logged.
      ReadXMLTable readxml = new ReadXMLTable();
      try{
         String file = reportmain.report.dataSourceLoc;
         DefaultDataSourceNode root =
                (DefaultDataSourceNode) readxml.getDataSources(file);

         overwriteQuery(root, root, sqlStatement);

         WriteXMLDataSources.writeDataSources(file, root);
      }
      catch(Exception ex) {
         LOGGER.log(Level.WARNING, "Failed to overwrite query", ex);
      }
   }

   /**
    * Overwrite the sql statement of the data source with the new query.
    * @param node the treenode in data source tree.
    * @param root the root node of the data source tree.
    * @param sqlStatement a boolean value specifing if the query is
    * a SQL statement.
    */
   private void overwriteQuery(DefaultDataSourceNode node, DefaultDataSourceNode root, boolean sqlStatement) {
      // Depth-first walk. A child matches when its ID equals dataSourceID and the root's registry
      // ID equals registryID. A matched child is updated but not searched below; every other child
      // is searched, so every matching node is updated.
      int ct = node.getChildCount();
      for(int i = 0; i < ct; i++) {
         DefaultDataSourceNode child = (DefaultDataSourceNode) node.getChildAt(i);
         if(dataSourceID.equals(child.getID()) && registryID.equals(root.getRegistryID())) {
            if(child instanceof QueryNode) {
               ((QueryNode)child).setSQL(dbInfo.getQuery());
               if(dbFileBytes != null) {
                  ((QueryNode)child).setBytes(dbFileBytes[0]);
               }

               if(dbInfo instanceof QueryFileInfo) {
                  ((QueryNode)child).setInSet(((QueryFileInfo)dbInfo).getInSet());
               }

               // The query builder file under QUERYDIR is rewritten only when a QueryMain exists
               // and the edit did not come from the plain SQL dialog.
               if(queryMain != null && !sqlStatement)
                  queryMain.saveFile(QueryMain.QUERYDIR + ((QueryNode)child).getQueryFile()+QUERYFILEEXT, true);
            } else if(child instanceof DataViewQueryNode) {
               ((DataViewQueryNode)child).setSQL(dbInfo.getQuery());
               ((DataViewQueryNode)child).setBytes(dbFileBytes);

               if(dbInfo instanceof QueryFileInfo) {
                  ((DataViewQueryNode)child).setInSet(((QueryFileInfo)dbInfo).getInSet());
               }

               // The data view query itself is saved through the condition dialog, which therefore
               // must have been created by doDataView.
               cDialog.setDataViewQueryNode((DataViewQueryNode)child);
               cDialog.doSaveQuery();
            }
         } else {
            overwriteQuery(child, root, sqlStatement);
         }
      }
   }

   /**
    * Saves the new query as a new data source node.
    */
   private void saveAsNewQuery() {
      saveAsNewQuery(false);
   }

   /**
    * Saves the new query as a new data source node.
    * @param sqlStatement a boolean value specifing if the query is
    * a SQL statement.
    */
   private void saveAsNewQuery(boolean sqlStatement) {
      // Same load, change and write cycle as overwriteQuery, except the matching node is copied
      // instead of changed.
      ReadXMLTable readxml = new ReadXMLTable();
      try{
         String file = reportmain.report.dataSourceLoc;
         DefaultDataSourceNode root =
                (DefaultDataSourceNode) readxml.getDataSources(file);

         saveAsNewQuery(root, root, sqlStatement);

         WriteXMLDataSources.writeDataSources(file, root);
      }
      catch(Exception ex) {
         LOGGER.log(Level.WARNING, "Cannot save as new query", ex);
      }
   }

   /**
    * Saves a copy of the original query with the new query.
    * @param node the treenode in data source tree.
    * @param root the root node of the data source tree.
    * @param sqlStatement a boolean value specifing if the query is
    * a SQL statement.
    */
   private void saveAsNewQuery(DefaultDataSourceNode node, DefaultDataSourceNode root, boolean sqlStatement) {
      // ct is read once, so the copy that node.add appends at the end of this parent is not
      // visited by this loop.
      int ct = node.getChildCount();
      for(int i = 0; i < ct; i++) {
         DefaultDataSourceNode child = (DefaultDataSourceNode) node.getChildAt(i);
         if(dataSourceID.equals(child.getID()) && registryID.equals(root.getRegistryID())) {
            DefaultDataSourceNode newNode = null;

            if(child instanceof QueryNode) {
               // The copy gets a name that is free among its siblings, such as "Orders2" when
               // "Orders1" exists.
               newNode = getNewQueryNode((QueryNode)child, getNewFileName(node, ((QueryNode)child).getName()));

               // IDs are numbered: if the root's last ID is "41", the copy gets "42", and the root
               // records it so the next copy gets "43". A non-numeric last ID makes parseLong
               // throw; the caller logs it and writes nothing.
               String id = (Long.valueOf(Long.parseLong(root.getLastID()) + 1)).toString();
               root.setLastID(id);
               ((QueryNode)newNode).setID(id);

               ((QueryNode)newNode).setSQL(dbInfo.getQuery());
               if(dbFileBytes != null) {
                  ((QueryNode)newNode).setBytes(dbFileBytes[0]);
               }

               if(dbInfo instanceof QueryFileInfo) {
                  ((QueryNode)newNode).setInSet(((QueryFileInfo)dbInfo).getInSet());
               }

               if(queryMain != null && !sqlStatement)
                  queryMain.saveFile(QueryMain.QUERYDIR + ((QueryNode)newNode).getQueryFile()+QUERYFILEEXT, true);
            } else if(child instanceof DataViewQueryNode) {
               newNode = getNewDataViewQueryNode((DataViewQueryNode)child, getNewFileName(node, ((DataViewQueryNode)child).getName()));

               String id = (Long.valueOf(Long.parseLong(root.getLastID()) + 1)).toString();
               root.setLastID(id);
               ((DataViewQueryNode)newNode).setID(id);

               ((DataViewQueryNode)newNode).setSQL(dbInfo.getQuery());
               ((DataViewQueryNode)newNode).setBytes(dbFileBytes);

               if(dbInfo instanceof QueryFileInfo) {
                  ((DataViewQueryNode)newNode).setInSet(((QueryFileInfo)dbInfo).getInSet());
               }

               cDialog.setDataViewQueryNode((DataViewQueryNode)newNode);
               cDialog.doSaveQuery();
            }

            // The copy is added next to the original, and both the report and the wizard now point
            // at the copy's ID, so later saves go to the copy.
            node.add(newNode);
            reportmain.report.dataSourceID = newNode.getID();
            dataSourceID = newNode.getID();
         } else {
            saveAsNewQuery(child, root, sqlStatement);
         }
      }
   }

   /**
    * Duplicates the specified QueryNode.
    * @param oldNode the original QueryNode.
    * @param newNodeName a string value specifing the name of the new node.
    * @return a new QueryNode.
    */
   private QueryNode getNewQueryNode(QueryNode oldNode, String newNodeName) {
      // Copies the SQL, flags and IN set; the caller then overwrites SQL, bytes and IN set with
      // the edited query.
      QueryNode newQueryNode = new QueryNode(newNodeName);
      newQueryNode.setSQL(oldNode.getSQL());

      newQueryNode.setQueryBuilderUsed(oldNode.isQueryBuilderUsed());

      String oldQueryFile = oldNode.getQueryFile();

      // The query builder file is duplicated under a fresh .qry name only when the old node used
      // the builder and has a query file.
      if( oldNode.isQueryBuilderUsed() && oldQueryFile != null ) {
         String newQueryFile = getNewQueryFile(oldNode, newNodeName, false, false);
         newQueryNode.setQueryFile( newQueryFile );
         CopyFile.copy(QueryMain.QUERYDIR + oldQueryFile + QUERYFILEEXT, QueryMain.QUERYDIR + newQueryFile + QUERYFILEEXT);
      }

      newQueryNode.setDictionaryCompatible(oldNode.isDictionaryCompatible());

      newQueryNode.setInSet(oldNode.getInSet());

      return newQueryNode;
   }

   /**
    * Duplicates the specified DataViewQueryNode.
    * @param oldNode the original DataViewQueryNode.
    * @param newNodeName a string value specifing the name of the new node.
    * @return a new DataViewQueryNode.
    */
   private DataViewQueryNode getNewDataViewQueryNode(DataViewQueryNode oldNode, String newNodeName) {
      // The copy gets a new data view file name with the .dvw extension. Its query file name is
      // that name plus "_query", numbered _0, _1 and so on while a .dvw file of that name exists.
      DataViewQueryNode dvQueryNode = new DataViewQueryNode(newNodeName);
      dvQueryNode.setSQL(oldNode.getSQL());

      String newDataViewFile = getNewQueryFile(oldNode, newNodeName, false, true);
      dvQueryNode.setDataViewFile(newDataViewFile);

      String oldQueryFile = oldNode.getQueryFile();
      String oldDataViewFile = oldNode.getDataViewFile();

      String newQueryFile = newDataViewFile + "_query";
      String tmp = newQueryFile;
      int ct = 0;
      try {
         while(new FileInfo(QueryMain.QUERYDIR + newQueryFile + DATAVIEWFILEEXT).exists()) {
            newQueryFile = tmp + "_" + (ct++);
         }
      }catch(Exception ex) {
              LOGGER.log(Level.FINE,
                  "Failed to choose query file name", ex);
      }
      // Unlike the data view file, the query file is stored with the QUERYDIR prefix as part of
      // its name, which is why the second copy below uses the stored names as they are.
      newQueryFile = QueryMain.QUERYDIR + newQueryFile;

      dvQueryNode.setQueryFile(newQueryFile);

      CopyFile.copy(QueryMain.QUERYDIR + oldDataViewFile + DATAVIEWFILEEXT, QueryMain.QUERYDIR + newDataViewFile + DATAVIEWFILEEXT);
      CopyFile.copy(oldQueryFile + DATAVIEWFILEEXT, newQueryFile + DATAVIEWFILEEXT);

      return dvQueryNode;
   }

   /**
    * Gets the new query file name.
    * @param oldNode the original data source node.
    * @param newNodeName the new data source node.
    * @param forDataViewNode a boolean value specifing if the restult of the query
    * is for data view node.
    * @param forDataViewQueryNode a booleand value specifing if the restult of the query
    * is for data view query node.
    * @return the name of the new query file.
    */
   private String getNewQueryFile(DefaultDataSourceNode oldNode, String newNodeName, boolean forDataViewNode, boolean forDataViewQueryNode) {
      // Builder query files use .qry; both data view cases use .dvw.
      String ext = (!forDataViewNode && !forDataViewQueryNode) ? QUERYFILEEXT:DATAVIEWFILEEXT;

      // The prefix is the registry file name without its path and its ".xml" part, so
      // "/cfg/sources.xml" gives "sources". The name must contain ".xml", or substring gets -1 and
      // throws.
      String fileprefix = reportmain.report.dataSourceLoc;
      fileprefix = fileprefix.substring(fileprefix.lastIndexOf('/') + 1);
      fileprefix = fileprefix.substring(fileprefix.lastIndexOf('\\') + 1);
      fileprefix = fileprefix.substring(0, fileprefix.toUpperCase().indexOf(".XML"));

      // Data view query nodes add their parent data view's name; other nodes add their grandparent
      // database's name. The casts require the tree to have that shape.
      if(forDataViewQueryNode)
         fileprefix += "_" + ((DataViewNode)oldNode.getParent()).getName() + "_";
      else
         fileprefix += "_" + ((DatabaseNode)oldNode.getParent().getParent()).getName() + "_";

      // For example "sources_Sales_" plus "Orders 2" becomes "sources_Sales_Orders_2"; if that
      // file exists in QUERYDIR, "_0", "_1" and so on are added until a free name is found.
      String newQueryFile = fileprefix + newNodeName;
      newQueryFile = newQueryFile.replace(' ','_');
      String tmp = newQueryFile;
      int ct = 0;
      try {
         while(new FileInfo(QueryMain.QUERYDIR + newQueryFile + ext).exists()) {
            newQueryFile = tmp + "_" + (ct++);
         }
      }catch(Exception ex) {
              LOGGER.log(Level.FINE,
                  "Failed to choose query file name", ex);
      }

      return newQueryFile;
   }

   /**
    * Generate the new file name.
    * @param parent the parent node of all data source nodes.
    * @param fileName the original file name
    * @return a new file name
    */
   private String getNewFileName(DefaultDataSourceNode parent, String fileName) {
      String newFile = null;

      // Trailing digits are split off but at least one character is kept: "Query12" gives base
      // "Query" and count 12, "Query" gives count 0 and the first candidate "Query0", and "123"
      // gives "1" and 23. A digit run beyond int range makes parseInt throw, outside the try.
      int len = fileName.length();
      int ct = 0;
      while( Character.isDigit(fileName.charAt(len-1)) && len > 1 ) {
         len --;
      }

      if( len < fileName.length() ) {
         String ctstring = fileName.substring(len, fileName.length());
         ct = Integer.parseInt(ctstring);
      }

      String tmp = fileName.substring(0, len);
      newFile = tmp + ct;
      // A candidate is taken when no sibling's user object equals it. Because the count is
      // post-incremented, the first retry for "Query12" rebuilds "Query12" and the next one tries
      // "Query13". A non-String user object throws ClassCastException, which is logged, and the
      // current candidate is returned.
      try{
         boolean exist = true;
         while(exist) {
            exist = false;
            for(int i = 0; i < parent.getChildCount(); i++) {
               if(((String) (((DefaultDataSourceNode)parent.getChildAt(i)).getUserObject())).equals(newFile)) {
                  exist = true;
                  break;
               }
            }

            if(exist)
               newFile = tmp + ct++;
         }
      } catch(Exception ex) {
              LOGGER.log(Level.FINEST,
                  "Failed to choose file name", ex);
      }

      return newFile;
   }

   /**
    * Check If Parameter Change for non-drilldown report.
    * @param newParamSet the new QueryInParamSet.
    * @return false if the parameters changed and the user chose
    *  not to continue, true otherwise.
    */
   private boolean checkParameterChange(QueryInParamSet newParamSet) {
      // Subreports and top-level reports never warn; only a report whose current node is a
      // drill-down child below the tree's root is checked.
      if( reportmain.isSubReport() ) {
         return true;
      }

      if( report.currentNode != null && !report.currentNode.equals((DrillDownNode) reportmain.getDrillDownTree().getModel().getRoot())) {
         boolean changed = false;
         QueryInParam[] param = null;
         // A change is assumed when the old query had no parameter set, when the new set or its
         // array is null, when the lengths differ, or when any pair differs by equals at the same
         // index. Order counts: old [a, b] against new [b, a] counts as a change unless equals
         // says otherwise. So editing one plain query into another on a drill-down child always
         // warns.
         if(report.dbInfo instanceof QueryFileInfo) {
            param = ((QueryFileInfo)report.dbInfo).getInSet().getParameter();
         } else {
            changed = true;
         }

         if( newParamSet != null && newParamSet.getParameter() != null) {
            if(param != null) {
               QueryInParam[] newParam = newParamSet.getParameter();
               if( param.length == newParam.length ) {
                  for(int i = 0; i < param.length; i++) {
                     if( !param[i].equals(newParam[i]) ) {
                        changed = true;
                        break;
                     }
                  }
               } else {
                  changed = true;
               }
            }
         } else {
            changed = true;
         }

         if( changed ) {
            // dialog type 2: yes/no; response 5: no
            JMessageDialog msgDialog = new JMessageDialog(this,
                                              LanguageEncoder.getText("Warning"),
                                              LanguageEncoder.getText("Changing parameter may cause drilldown report to " +
                                                        "work incorrectly! Are you sure you want to continue?"),
                                              2);

            // Only an explicit "no" stops the edit; any other response lets it continue.
            int response = msgDialog.getResponse();
            if(response == 5) {
               return false;
            }
         }

      }

      return true;
   }
}
