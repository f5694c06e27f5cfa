/*
 * Lets the user point an existing report at a different data source and then carries the report's
 * column layout over to the new columns. updateReport opens a Manager dialog. The IDataInterchange
 * method next() reads the user's choice from that Manager, fetches sample column data for the
 * chosen source kind, and calls displayResult to show the result step. redoDataMapping then tries
 * to match old columns to new ones by type and name, and falls back to the ReportMapping panel
 * when no automatic mapping fits. doneWizard copies the gathered source settings into the new
 * Report, installs it in the main frame and disposes both dialogs.
 */
package sellerio.reportdesigner.designer;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Array;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import sellerio.common.paramquery.QueryClassFileInfo;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.paramquery.QueryXMLFileInfo;
import sellerio.common.paramquery.SOAPQueryFileInfo;
import sellerio.common.paramquery.SalesForceQueryFileInfo;
import sellerio.common.util.internal.ClassFileUtil;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.IDataInterchange;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.XMLFileQueryInfo;
import sellerio.datasourcemanager.manager.DataViewNode;
import sellerio.datasourcemanager.manager.DefaultDataSourceNode;
import sellerio.datasourcemanager.manager.Manager;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.report.ColData;
import sellerio.reportdesigner.report.DBAccess;
import sellerio.reportdesigner.report.DataFileInput;
import sellerio.reportdesigner.report.DrillDownNode;
import sellerio.reportdesigner.report.EJBAccess;
import sellerio.reportdesigner.report.ExcelAccess;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.SOAPAccess;
import sellerio.reportdesigner.report.SalesForceAccess;
import sellerio.reportdesigner.util.ColInfo;
import sellerio.reportdesigner.util.IQueryInParam;
import sellerio.reportdesigner.util.internal.ReportUtil;

/**
 * Description:
 * This class shows the wizard that allows user to update the original
 * data source in a existing report.
 */
public class UpdateDataSourceWizard extends ReportWizard implements IDataInterchange {

    private static final Logger LOGGER = Logger.getLogger(UpdateDataSourceWizard.class.getName());

    /**
     * Match strictness levels for getColDataMapping. CHECKALL needs a compatible type, an equal
     * name ignoring case and, when both sides have one, an equal table name. CHECKTYPEONLY needs
     * only the type and CHECKNAMEONLY only the name. Callers try them in that order and stop at
     * the first level that yields a mapping.
     */
    private static int CHECKALL = 0;
    private static int CHECKTYPEONLY = 1;
    private static int CHECKNAMEONLY = 2;

// =========================================================================================

/**
 * creates a new Update DataSource Wizard.
 * @param f main frame
 */
public UpdateDataSourceWizard(ReportMain f) {
    super(f, LanguageEncoder.getText("Update Data Source Wizard"));

    // Builds the wizard from the report currently open in the main frame. Nothing is shown here;
    // updateReport starts the flow.
    this.modified = false;
    reportmain = f;
    setBackground(Color.lightGray);

    // get a report information from main frame
    report = reportmain.report;
    // The registry, subreport and data source fields are copied from the current report, so
    // doneWizard writes the old values back unchanged when next() does not replace them.
    reportType = report.reportType;

    // registry info
    registryID = report.registryID;

    // subreports
    subReports = report.subReports;

    // datasource info
    dataSourceID = report.dataSourceID;
    dataSourceLoc = report.dataSourceLoc;

    // Closing the window by its frame button takes the same path as cancelling the wizard.
    addWindowListener(new WindowAdapter() {

            @Override
        public void windowClosing(WindowEvent e) {
            cancel();
        }
    });

        // set layout
    pack();
    validate();
    setPos();
}

// =========================================================================

public void updateReport() {
    // The Manager is built with the registry change options when the main frame enables them, and
    // in a fixed default mode otherwise. This wizard is passed in both as the owner and as the
    // IDataInterchange receiver.
    if (reportmain.isChangeDataRegistryEnabled()) {
        boolean showChangeButton = true;
        manager = new Manager(this, this, showChangeButton,
                              reportmain.getChangeDataRegObj(), reportmain.canModify());
    } else {
        manager = new Manager(this, this, true, false, false, null);
    }
    // When the Manager cannot initialize with the registry path and hidden nodes, the wizard is
    // cancelled and is never shown.
    if (manager.initialize(reportmain.getAbsoluteDataRegistryPath(), fromDesigner(), getDataRegistryHiddenNodes()) == true) {
        // The wizard stays hidden while the Manager is in front; displayResult makes it visible
        // again once data has been fetched.
        setVisible(false);
        manager.setVisible(true);
        manager.toFront();
    } else {
        cancel();
    }
}

/**
 * Displays the resulting colData.
 */
void displayResult() {
    // A new result step is built on every call. It is placed in the center of the content pane,
    // and the dialog is re-packed and re-positioned before it is shown.
    step41 = new WizardStep41(this);
    JPanel contentPane = (JPanel)getContentPane();

    // Removes the multi-step panel when one is present, so the result step does not share the
    // center with it.
    if (stepMulti != null) {
        contentPane.remove(stepMulti);
    }
    contentPane.add("Center", step41);
    pack();
    validate();
    setPos();
    setVisible(true);
}

    /**
     * A remap is needed when the column count changed or any column at the same index is no longer
     * of a compatible SQL type. Names are not compared here, so a rename alone keeps the existing
     * colInfo.
     */
    private boolean isRedoDataMapping() {
        if (report.colData.length != colData.length) { return true; }
        for (int i = 0; i < report.colData.length; i++) {
            if (!sameType(report.colData[i], colData[i])) { return true; }
        }
        return false;
    }

    /**
     * Returns null when no mapping level fits. When there are fewer new columns, the work goes to
     * removeColInfo. Otherwise the old colInfo is extended and re-pointed, and the equal-count
     * case also takes this branch.
     */
    private ColInfo[] remapColInfo() {
        if (colData.length < report.colData.length) { // remove cols
            return removeColInfo();
        } else { // add cols
            // The original count is captured before colInfo grows, so the remap loop below touches
            // only the columns that existed before.
            int orgColumnCt = report.colInfo.length;
            // Example: with the same count and one column whose type changed, CHECKALL leaves that
            // column unmatched and there is no spare slot, so it returns null. CHECKTYPEONLY fails
            // the same way, and CHECKNAMEONLY then maps the column by its name.
            int[] newMapping = getColDataMapping(report.colData, colData, CHECKALL);
            if (newMapping == null) { newMapping = getColDataMapping(report.colData, colData, CHECKTYPEONLY); }
            if (newMapping == null) { newMapping = getColDataMapping(report.colData, colData, CHECKNAMEONLY); }
            if (newMapping == null) { return null; }

            // Added columns inherit the aggregation state: if any existing column is aggregated,
            // each new one is marked aggregated too.
            boolean isAggregatedColumn = isAggregatedColumn(report.colInfo);

            // add columns - set new colInfo objects for colData objects added
            colInfo = report.colInfo;
            // Example: old columns A,B,C and new columns A,B,X,C give the mapping [0,1,3,2]. The
            // loop runs only for i=3, creating a ColInfo on new index 2 (X). Index bounds exclude
            // the trailing element of each colData array.
            for (int i = report.colData.length-1; i < colData.length-1; i++) { // -1 is to ignore the last column
                ColInfo cd = new ColInfo(newMapping[i]);
                cd.setAggregation(isAggregatedColumn, (short) 6);
                colInfo = Report.getNewColInfoSet(colInfo, cd, colInfo.length);
            }

            // remap columnheader/data mapping
            for (int i = 0; i < orgColumnCt; i++) {
                // Negative mappings mark columns not bound to data and are left alone. Others are
                // translated, so the old C column (mapping 2) becomes 3 in the example above.
                int oldMap = report.colInfo[i].getMapping();
                if (oldMap >= 0)
                    colInfo[i].setMapping(newMapping[oldMap]);
            }
        }
        return colInfo;
    }

    /**
     * The mapping is computed in reverse, new against old, so slots from the new column count
     * upward hold old columns that found no match. Example: old A,B,C,D and new A,C,D give
     * [0,2,3,1], and B at slot 3 is the dropped column. Returns null, which sends the caller to
     * manual mapping, when no level fits, when a dropped column is a key or break column, or when
     * a used column follows a dropped one. For report types other than 2, column headers are then
     * linked by id.
     */
    private ColInfo[] removeColInfo() {
        // check to see if the set eliminated is not used
        //   (assumes removed colData objects are always added to the end of array)
        // if not, set the new mapping to the colData objects
        int[] newMapping = getColDataMapping(colData, report.colData, CHECKALL);
        if (newMapping == null) { newMapping = getColDataMapping(colData, report.colData, CHECKTYPEONLY); }
        if (newMapping == null) { newMapping = getColDataMapping(colData, report.colData, CHECKNAMEONLY); }
        if (newMapping == null) { return null; }
        // Slots at or after this index hold old columns that have no counterpart among the new
        // columns.
        int unusedColDataIdx = colData.length-1;

        // remove columns - set new colInfo objects for colData objects new removed
        ColInfo cd;
        Vector<ColInfo> colInfoSet = new Vector<ColInfo>();
        boolean isUnusedColumnSection = false;
        // The first dropped column starts an "unused" run; any used column seen after that makes
        // the whole remap fail.
        for (int i = 0; i < report.colInfo.length; i++) {
            if (isUnusedColumn(report.colInfo[i], newMapping, unusedColDataIdx)) {
                // let's try to add this as an unused column
                isUnusedColumnSection = true;
                // Dropping a primary-key, column-break, break-value or row-break column needs a
                // manual mapping, so the automatic remap gives up.
                if (isRedoDataMapping(report.colInfo[i]))
                    return null;
            } else {
                // just did an unused column section, we can't now add a used column again
                if (isUnusedColumnSection)
                    return null;

                // add this a used column
                // so let's redo the colInfo object to add to the current usedColInfo
                cd = (ColInfo) report.colInfo[i].clone();
                // The clone is re-pointed from its old column index to the new one; with
                // [0,2,3,1], old mapping 2 becomes 1.
                cd = setMapping(cd, newMapping, unusedColDataIdx);
                colInfoSet.addElement(cd);
            }
        }

        // finish switcheroo
        colInfo = new ColInfo[colInfoSet.size()];
        // Vector order is kept, so the surviving columns keep their relative order in the new
        // colInfo.
        for (int i = 0; i < colInfoSet.size(); i++) {
            colInfo[i] = colInfoSet.elementAt(i);
        }

        // link column headers based on id
        if (report.getReportType() != 2)
            report.useIDForColumnHeader();

        return colInfo;
    }

    /**
     * True when the column's old data index appears at or after startIndex in the mapping, meaning
     * it was moved into the unmatched tail.
     */
    private boolean isUnusedColumn(ColInfo colInfo, int[] mapping, int startIndex) {
        for (int i = startIndex; i < mapping.length; i++) {
            if (colInfo.getMapping() == mapping[i])
                return true;
        }
        return false;
    }

    /**
     * Only primary-key, column-break, break-value and row-break roles block an automatic removal;
     * plain data columns can be dropped.
     */
    private boolean isRedoDataMapping(ColInfo colInfo) {
        if (colInfo.isPrimaryKey() ||
            colInfo.isColumnBreak() ||
            colInfo.isColumnBreakValue() ||
            colInfo.isRowBreak())
            return true;
        return false;
    }

    /**
     * Searches only the first mappingCt slots, the matched part. The colInfo is modified in place
     * and returned; an unbound or unmatched mapping is left as it was.
     */
    private ColInfo setMapping(ColInfo colInfo, int[] mapping, int mappingCt) {
        if (colInfo.getMapping() < 0)
            return colInfo;

        for (int i = 0; i < mappingCt; i++) {
            if (mapping[i] == colInfo.getMapping()) {
                colInfo.setMapping(i);
                return colInfo;
            }
        }
        return colInfo;
    }

    /**
     * Result slot j holds the index in n matched to org[j], or -1. Unmatched n columns are
     * appended from org.length-1 onward. The trailing element of each array takes no part.
     * Example: org A,B,C and n A,B,X,C give [0,1,3,2], with X stored at slot 3.
     */
    private int[] getColDataMapping(ColData[] org, ColData[] n, int checkLevel) {
        int newColIdx = org.length-1; // ignore the last column
        int[] newMapping = new int[n.length-1]; // ignore the last column
        for (int i = 0; i < newMapping.length; i++) { newMapping[i] = -1; }

        for (int i = 0; i < n.length-1; i++) { // ignore the last column
            boolean matched = false;
            // Only slots that exist in both arrays are searched for a match; slots beyond them are
            // reserved for unmatched columns.
            for (int j = 0; j < Math.min(org.length - 1, n.length - 1); j++) { // ignore the last column

                // Each org slot can take only one match, so with duplicate names or types the
                // first free slot wins.
                if (newMapping[j] == -1 && // a mapping hasn't already been set for this
                    equals(n[i], org[j], checkLevel)) {
                    newMapping[j] = i;
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                // No room is left for another unmatched column, so this strictness level fails as
                // a whole.
                if (newColIdx >= newMapping.length)
                    return null; // we don't allow different ColData if names and types all don't match
                newMapping[newColIdx] = i;
                newColIdx++;
            }
        }
        return newMapping;
    }

    /**
     * Compares the original data types, not any type assigned later, through the SQL compatibility
     * check.
     */
    private boolean sameType(ColData a, ColData b) {
        return DataType.isCompatibleSQLTypes(a.getOriginalDataType(), b.getOriginalDataType()) ? true : false;
    }

    /**
     * The level checks run as early returns, so the table name is compared only under CHECKALL and
     * only when both sides have a table name; a missing table name counts as a match.
     */
    private boolean equals(ColData a, ColData b, int checkLevel) {
        if (checkLevel == CHECKALL || checkLevel == CHECKTYPEONLY) {
            if (!sameType(a, b))
                return false;
            else if (checkLevel == CHECKTYPEONLY)
                return true;
        }
        if (checkLevel == CHECKALL || checkLevel == CHECKNAMEONLY) {
            if (!a.getName().equalsIgnoreCase(b.getName()))
                return false;
            else if (checkLevel == CHECKNAMEONLY)
                return true;
        }
        if (a.getTableName() != null && b.getTableName() != null) {
            return a.getTableName().equalsIgnoreCase(b.getTableName());
        }
        return true;
    }

/**
 * Maps the new column data onto the existing column info; shows the mapping
 * panel when no automatic mapping can be found.
 * @return whether the data mapping had to be redone
 */
    boolean redoDataMapping(JPanel prevPanel) {
        // Either keeps the existing colInfo, when counts and types still fit, or remaps it. A null
        // result sends the user to the manual mapping panel at the end of this method.
        boolean redoMapping = isRedoDataMapping();
    if (redoMapping) {
        colInfo = remapColInfo();
    } else {
        colInfo = report.colInfo;
    }

    // set new table and column mapping
    try {
        // Each bound column takes its table name and column name from the new data it now points
        // to.
        for (ColInfo element : colInfo) {
            if (element.getMapping() < 0)
                continue;
            ColData coldata = colData[element.getMapping()];
            element.setDBTableName(coldata.getTableName());
            element.setName(coldata.getName());
        }
    } catch (Exception ex) {
        // Index or null errors in the loop, including a null colInfo after a failed remap, are
        // logged at FINEST and do not stop the method.
        LOGGER.log(Level.FINEST, "Failed to set data mapping", ex);
    }

    if (colInfo != null) {
        try {
            // Counted before setNewData, because the count compares the new colInfo with the
            // report's current one.
            int newColCt = colInfo.length - report.colInfo.length;
            // New columns are laid out starting at the current body minimum width of the first
            // table.
            double xpos = report.getReportTables().elementAt(0).getBodyMinWidth();
            Report newReport = report.setNewData(colData, colInfo, false, report.getReportType(), true, false, reportmain.isDesignMode);
            // The last newColCt columns of the new report are placed left to right, each starting
            // where the previous one ends.
            if (newColCt > 0) {
                ReportColumn[] col = newReport.getReportTables().elementAt(0).getColumn();
                for (int i = col.length-newColCt; i < col.length; i++) {
                        col[i].setX(xpos);
                        xpos = xpos + col[i].getWidth();
                }
            }
            // The wizard flags are reset so doneWizard does not apply a template or formulas. The
            // side-by-side layout is taken from the current report.
            applyFormula = false;
            applyTemplate = false;
            sideBySide = report.isSideBySideLayout();
            doneWizard(newReport);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Failed to redo data mapping", ex);
        }
    } else
         swapPanel(prevPanel, new ReportMapping(this, prevPanel));
    return redoMapping;
    }

    @Override
void doneWizard(Report report) {
        // Column auto-fitting is on by default.
        doneWizard(report, true);
}

    @Override
void doneWizard(Report report, boolean autoFitColumns) {
    // remember the current drilldown node
    DrillDownNode newNode = reportmain.report.currentNode;

// Store original visible data
        Vector<Boolean>temp = new Vector<Boolean>();
        // In doneWizard the report parameter hides the field of the same name, so report is the
        // new report and reportmain.report is still the old one until setReport runs. The
        // drill-down node was read above for the same reason. Visibility flags are saved so they
        // can be written back after the optional template copy.
        for (int j=0;j < Array.getLength(report.colInfo);j++) {
            boolean visible = report.colInfo[j].isVisible();
            temp.addElement(visible);
        }
        boolean[] isVisible = new boolean[temp.size()];
        for (int k=0;k<temp.size();k++)
            isVisible[k]= temp.elementAt(k).booleanValue();

        // With applyTemplate set, the old report's settings are copied in and query parameters are
        // cleared.
        if (applyTemplate) {
            report.copyReport(reportmain.report);
            report.setQueryParameters(null);
        }

//restore visible data
        for (int k = 0;k<Array.getLength(isVisible);k++)
                        report.colInfo[k].setVisible(isVisible[k]);

        // Runs before report.dbInfo is overwritten below, so oldParams come from the report's
        // previous query and newParams from this wizard's dbInfo. Each new parameter takes the map
        // entry of the old parameter with the same name.
        if (report.subReportObject != null && report.subReportObject.getParameterMap() != null) {
            IQueryInParam[] oldParams = ReportUtil.getInParam(report.dbInfo);
            IQueryInParam[] newParams = ReportUtil.getInParam(dbInfo);
            // Example: old params [a,b] with map [x,y] and new params [b,c] give [y,null]; a new
            // parameter with no old namesake maps to null.
            String[] newParameterMap = new String[newParams.length];
            for (int i = 0; i < newParams.length; i++)
                for (int j = 0; j < oldParams.length; j++)
                    if (newParams[i].getParamName().equals(oldParams[j].getParamName()) && report.subReportObject.getParameterMap().length > j)
                        newParameterMap[i] = report.subReportObject.getParameterMap()[j];
            report.subReportObject.setParameterMap(newParameterMap);
        }
    // updating some info
    report.registryID = registryID;
    // These values come from the constructor, or from next() when the user changed the source.
    report.subReports = this.subReports;
    report.dataSourceID = dataSourceID;
    report.dataSourceLoc = dataSourceLoc;
    report.sourceData = sourceData;
    // Clears the original-source state on the new report.
    report.setOriginalSourceData(-1);
    report.originalColDataFromMemSource = null;

    // Copies only the settings that the matching branch of next() filled in, chosen by the same
    // sourceData codes.
    if (sourceData == 7) {
            report.sourceFile = sourceFile;
            report.setXMLFileQueryInfo(xmlFileQueryInfo);
            report.dbInfo = dbInfo;
    } else if (sourceData == 1) {
            report.dbInfo = dbInfo;
            report.setDBSourceType(dbSourceType);
            report.setQueryFileBytes(dbFileBytes);
    } else if (sourceData == 3) {
            // Builds four parallel arrays from the wizard vectors; the other three vectors are
            // indexed with the size of sourceInfo.
            report.sourceList = new Object[sourceInfo.size()];
            report.sourceType = new int[sourceInfo.size()];
            report.doTranspose = new boolean[sourceInfo.size()];
            report.transposeColList = new Object[sourceInfo.size()];
            for (int i = 0; i < sourceInfo.size(); i++) {
                report.sourceList[i] = sourceInfo.elementAt(i);
                report.sourceType[i] = sourceType.elementAt(i).intValue();
                report.doTranspose[i] = doTranspose.elementAt(i).booleanValue();
                report.transposeColList[i] = transposeColList.elementAt(i);
            }
    } else if (sourceData == 12) {
        report.soapInfo = soapInfo;
        report.dbInfo = dbInfo;
    } else if (sourceData == 11) {
            report.sfQueryInfo = sfQueryInfo;
            report.dbInfo = dbInfo;
    } else if (sourceData == 13) {
            report.excelInfo = excelInfo;
    } else if (sourceData == 5) {
            report.jndiName = jndiName;
            report.homeName =  homeName;
            report.remoteName = remoteName;
            report.selectedMethodName = selectedMethodName;
            report.selectedMethodParamVal = selectedMethodParamVal;
            report.environment = environment;
    } else {
        report.sourceFile = sourceFile;
            report.dbInfo = dbInfo;
    }

     // hide the header/footer of every table for this report type
      if (report.getReportType() == 4) {
          // For report type 4, the header and footer of every table are hidden.
          for (int i = 0; i < report.getReportTables().size(); i++) {
              ReportTable tbl = report.getReportTables().elementAt(i);
              tbl.getHeader().setVisible(false);
              tbl.getFooter().setVisible(false);
          }
        }

//        set the visible property of the newly resize columns
    if (report.getReportType() != 2) {
        // Column i of the first table takes the visibility of colInfo i, so that table needs at
        // least as many columns as colInfo has entries.
        ReportColumn[] column = report.getReportTables().elementAt(0).getColumn();
        for (int i = 0;i<Array.getLength(report.colInfo);i++)
                column[i].setVisible(report.colInfo[i].isVisible());
    }

    // The wait cursor covers the report swap, and the finally block restores the previous cursor
    // even when that work throws.
    Cursor currentCursor = getCursor();
    try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            report.setSnapToGrid(report.snapToGrid, report.gridStepSize, report.cmGridStepSize);
            report.parentNode = reportmain.report.parentNode;

            // After this call reportmain.report is the new report. The drill-down node read before
            // the swap is reattached to it.
            reportmain.setReport(report, false);
            // With no earlier node, a fresh ROOT tree with an empty subreport list is installed.
            if (newNode == null) {
            newNode = new DrillDownNode("ROOT");
                newNode.setDomainPath(reportmain.relativeDomainPath);
                reportmain.report.currentNode = newNode;
            reportmain.setDrillDownTree(new JTree(newNode));
            reportmain.setSubReports(new Vector<SubReportObject>());
          }
          reportmain.report.currentNode = newNode;

          // set the domain path of every subreport
          for (int i=0; i<reportmain.report.subReports.size(); i++) {
              // Each subreport takes the main frame's relative domain path.
              SubReportObject sro = reportmain.report.subReports.elementAt(i);
              sro.setDomainPath(reportmain.relativeDomainPath);
          }

          newNode.setSelected(true);
    } catch (Exception ex) {
        LOGGER.log(Level.FINEST, "Failed to set subreport/drilldown nodes", ex);
    } finally {
            setCursor(currentCursor);
    }
    // Undo is disabled, and the frame is marked modified and re-enabled for editing.
    reportmain.menuBar.setUndoEnabled(false);
    reportmain.setModified();
    reportmain.do_enable();
    reportmain.toFront();
    // update ruler positions
    reportmain.designPanel.rulerPanel.yRuler.updateYRuler();
    reportmain.designPanel.rulerPanel.xRuler.updateXRuler();

    // Both the Manager and this wizard are disposed. Column auto-fitting runs last, once the new
    // report is in place.
    if (manager != null) { manager.dispose(); }
    setVisible(false);
    dispose();

    if (autoFitColumns)
        reportmain.autoFitColumns();
    }

// =========================================================================
//   interface implementations for Manager
// =========================================================================

    @Override
    public void next() {
        // Invoked through IDataInterchange once a source is chosen. It reads the selection,
        // fetches column data for that source kind and shows the result step. Every failure path
        // restores the Manager's cursor and title and returns with the Manager still open.
        sourceData = manager.getSourceData();
        registryID = manager.getRegistryID();
        dataSourceLoc = manager.managerPane.dataSourceLoc;
        // The data source id changes only for data source nodes. A data view node uses the
        // Manager's last id, and any other selection keeps the previous id.
        DefaultMutableTreeNode node = manager.getSelectedNode();
        if (node instanceof DefaultDataSourceNode) {
            if (node instanceof DataViewNode) {
                dataSourceID = manager.getLastID();
            } else {
                dataSourceID = ((DefaultDataSourceNode) node).getID();
            }
        }
        ColData[] data = null;
        // The title is saved so that the wait title can be replaced on every exit path.
        String tmp = manager.getTitle();

    // wait cursor before getting colData
        manager.toFront();
        manager.setTitle(Manager.WAIT_TITLE);
        manager.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // Codes 2, 4, 6 and 7 go to the file branch at the bottom; every other code takes the
        // query branches, or fetches nothing when none of them matches.
        if (sourceData != 2 &&
            sourceData != 4 &&
            sourceData != 6 &&
            sourceData != 7) {

            // The branch read through SOAPAccess. A parameterized SOAP query becomes dbInfo, so
            // doneWizard stores it as the report's query info.
            if (sourceData == 12) {
                // Get queryinfo from manager
                soapInfo = manager.getSOAPQueryFileInfo();
                if (soapInfo.isParameterized())
                    dbInfo = soapInfo;

                // An empty err_msg means no failure yet. The second try throws an empty Exception
                // when it is set, so every failure ends in one catch that shows a dialog or logs a
                // cancel.
                String err_msg = "";
                // handle parameterized query
                try {
                    if (!soapInfo.isParameterized()) {
                        sqlParams = null;
                    } else {
                        // A parameterized query is refused while other column data sets are
                        // present in colDataList.
                        if (colDataList.size() > 0) {
                            err_msg = LanguageEncoder.getText("Parameterized query cannot be used with multiple datasources.");
                            throw new Exception();
                        }
                        // Each parameter value is reset to null before the prompt.
                        QueryInParam[] paramarray = soapInfo.getInSet().getParameter();
                        for (QueryInParam element : paramarray) {
                            element.setValue(null);
                        }
                        SOAPQueryFileInfo.setParentDialog(manager);
                        sqlParams = SOAPQueryFileInfo.getParameter(soapInfo, true);
                        // A null result from the prompt means the user cancelled. The CANCELED
                        // message later suppresses the error dialog.
                        if (sqlParams == null)
                            throw new Exception("CANCELED");
                    }
                } catch (Exception ex) {
                    sqlParams = null;
                    if ("CANCELED".equals(ex.getMessage())) {
                        LOGGER.log(Level.FINEST, "Get parameter values: canceled", ex);
                        err_msg = ex.getMessage();
                    } else {
                        LOGGER.log(Level.FINE, "Failed to get parameter values", ex);
                    }
                }
                // Result data is fetched only when no error or cancel was recorded above.
                try {
                    if (!err_msg.equals(""))
                        throw new Exception();
                    else
                        data = SOAPAccess.retrieveResult(soapInfo);
                } catch (Exception ex) {
                    if (err_msg.equals(""))
                        err_msg = LanguageEncoder.getText("Failed to retrieve result from SOAP service.") + "\n" + ex.toString();
                    // A cancel is logged only; any other error is also shown to the user.
                    if (!err_msg.equals("CANCELED")) {
                        LOGGER.log(Level.FINE, "Failed to perform action: " + err_msg, ex);
                        new JMessageDialog(this, LanguageEncoder.getText("Error"), err_msg);
                    } else
                        LOGGER.log(Level.FINEST, "Canceled", ex);
                    // The Manager is restored and brought to the front so the user can pick
                    // another source.
                    manager.setCursor(Cursor.getDefaultCursor());
                    manager.setTitle(tmp);
                    manager.toFront();
                    return;
                }
                colData = data;

            } else if (sourceData == 13){
                // The branch read through ExcelAccess. Failures show the exception message and
                // return.
                excelInfo = manager.getExcelFileInfo();
                try {
                    data = ExcelAccess.getColData(excelInfo);
                } catch (Exception ex) {
                    LOGGER.log(Level.FINE, "Cannot load excel data", ex);
                    new JMessageDialog(this, LanguageEncoder.getText("Error"), ex.getMessage());
                    manager.setCursor(Cursor.getDefaultCursor());
                    manager.setTitle(tmp);
                    manager.toFront();
                    return;
                }
                colData = data;
            } else if (sourceData == 5){

                // EJB lookup names and the method parameter are stored in fields first, because
                // doneWizard copies them into the report.
                jndiName = manager.getJNDIName();
                homeName = manager.getHomeName();
                remoteName = manager.getRemoteName();
                selectedMethodName = manager.getMethodName();
                selectedMethodParamVal = manager.getParam();
                environment = manager.getEnvironment();
                try {
                    data = EJBAccess.retrieveResult(jndiName, homeName, remoteName, selectedMethodName, selectedMethodParamVal, environment);
                } catch(Exception ex) {
                    LOGGER.log(Level.FINE, "Failed to load data from EJB", ex);
                    new JMessageDialog(this, LanguageEncoder.getText("Error"), ex.getMessage());
                    manager.setCursor(Cursor.getDefaultCursor());
                    manager.setTitle(tmp);
                    manager.toFront();
                    return;
                }
                colData = data;
        } else if (sourceData == 11) {
            // Get queryinfo from manager
            sfQueryInfo = manager.getSalesForceQueryInfo();
            // The SalesForce branch follows the same parameter and error pattern as the SOAP
            // branch.
            if (sfQueryInfo.isParameterized())
                dbInfo = sfQueryInfo;

            String err_msg = "";
            // handle parameterized query
            try {
                if (!sfQueryInfo.isParameterized()) {
                    sqlParams = null;
                } else {
                    if (colDataList.size() > 0) {
                        err_msg = LanguageEncoder.getText("Parameterized query cannot be used with multiple datasources.");
                        throw new Exception();
                    }
                    QueryInParam[] paramarray = manager.getInSet().getParameter();
                    for (QueryInParam element : paramarray) {
                        element.setValue(null);
                    }
                    SalesForceQueryFileInfo.setParentDialog(manager);
                    // The query takes a fresh parameter set built from the Manager's parameters
                    // and their prompt order.
                    sfQueryInfo.setInSet(new QueryInParamSet(manager.getInSet().getParameter(), manager.getInSet().getParameterInPromptSequence()));
                    sqlParams = SalesForceQueryFileInfo.getParameter(sfQueryInfo, true);
                    if (sqlParams == null)
                        throw new Exception("CANCELED");
                }
            } catch (Exception ex) {
                    sqlParams = null;
                if ("CANCELED".equals(ex.getMessage())) {
                    LOGGER.log(Level.FINEST, "Get parameter values: canceled", ex);
                    err_msg = ex.getMessage();
                } else {
                        LOGGER.log(Level.FINE, "Failed to get parameter values", ex);
                }
            }
            try {
                if (!err_msg.equals(""))
                    throw new Exception();
                else {
                    // Report type 2 uses the call without row bounds; other types fetch with the
                    // arguments 0 and 20.
                    if (reportType == 2)
                        data = SalesForceAccess.getColData(sfQueryInfo);
                    else
                        data = SalesForceAccess.getColData(sfQueryInfo, 0, 20);
                }
            } catch (Exception ex) {
                if (err_msg.equals(""))
                    err_msg = LanguageEncoder.getText("Failed to retrieve result from SalesForce.\n") + ex.toString();
                if (!err_msg.equals("CANCELED")) {
                    LOGGER.log(Level.FINE, "Failed to perform action: " + err_msg, ex);
                    new JMessageDialog(this, LanguageEncoder.getText("Error"), err_msg);
                } else
                        LOGGER.log(Level.FINEST, "Canceled", ex);
                    manager.setCursor(Cursor.getDefaultCursor());
                    manager.setTitle(tmp);
                    manager.toFront();
                    return;
                }
            colData = data;

        } else if (sourceData == 1) {
            // The database branch keeps the source type and the query file bytes for doneWizard.
            dbSourceType = manager.getDBSourceType();
            dbFileBytes = manager.getFileBytes();
            String query = manager.getSQL();
            // Connection details come either from a JNDI name with environment properties or from
            // URL, driver and credentials.
            if (manager.isUseJNDIDataSource()) {
                dbInfo = new DBInfoBasic(manager.getJNDIDBName(), query, manager.getEnvProperties());
            } else {
                dbInfo = new DBInfoBasic(manager.getURL(), manager.getDriver(), manager.getUserName(), manager.getPassword(), query, manager.getAdditionalDb());
            }

            String err_msg = "";
            // handle parameterized query
            try {
                if (!QueryParser.hasParameters(query)) {
                    sqlParams = null;
                } else {
                    if (colDataList.size() > 0) {
                        err_msg = LanguageEncoder.getText("Parameterized query cannot be used with multiple datasources.");
                        throw new Exception();
                    }
                    QueryInParam[] paramarray = manager.getInSet().getParameter();
                    for (QueryInParam element : paramarray) {
                        element.setValue(null);
                    }
                    // A parameterized query is wrapped in a QueryFileInfo with an empty name so
                    // the shared parameter prompt can be used.
                    QueryFileInfo qfInfo = new QueryFileInfo("", 0, dbInfo, new QueryInParamSet(manager.getInSet().getParameter(), manager.getInSet().getParameterInPromptSequence()));
                    QueryFileInfo.setParentDialog(manager);
                    sqlParams = QueryFileInfo.getParameter(qfInfo, true);
                    if (sqlParams == null)
                        throw new Exception("CANCELED");
                    // dbInfo is replaced by the wrapper only after the prompt succeeds.
                    dbInfo = qfInfo;
                }
            } catch (Exception ex) {
                sqlParams = null;
                if ("CANCELED".equals(ex.getMessage())) {
                    LOGGER.log(Level.FINEST, "Get parameter values: canceled", ex);
                    err_msg = ex.getMessage();
                } else {
                    LOGGER.log(Level.FINE, "Failed to get parameter values", ex);
                }
            }

            try {

                if (!err_msg.equals("")) {
                    throw new Exception();
                } else {
                    // Report type 2 calls the overload without start and row-count arguments;
                    // other types are limited to the frame's display row count.
                    if (reportType == 2)
                        data = DBAccess.retrieveResult(sqlParams, dbInfo, true, false, null, null, null, false);
                    else
                        data = DBAccess.retrieveResult(sqlParams, dbInfo, true, false, null, null, null, 0, reportmain.getDisplayRow(), false);
                }

            } catch (Exception ex) {
                if (err_msg.equals(""))
                    err_msg = LanguageEncoder.getText("Failed to retrieve result set from database.\n") + ex.toString();
                if (!err_msg.equals("CANCELED")) {
                    LOGGER.log(Level.FINE, "Failed to perform action: " + err_msg, ex);
                    new JMessageDialog(this, LanguageEncoder.getText("Error"), err_msg);
                } else {
                    LOGGER.log(Level.FINEST, "Canceled", ex);
                    }
                manager.setCursor(Cursor.getDefaultCursor());
                manager.setTitle(tmp);
                manager.toFront();
                return;
                }
            colData = data;
            }
        } else {
            // get data from parameterized class style query file
            String loc = manager.getFileName();
            // A parameterized class file is prompted for parameters, and only the first parameter
            // set returned is used to read data.
            if (sourceData == 6 && ClassFileUtil.isParameterized(loc)) {
                try {
                    QueryClassFileInfo classInfo = new QueryClassFileInfo(loc);
                    Vector<QueryInParamSet> paramV = null;
                    QueryFileInfo.setParentDialog(manager);
                    paramV = QueryFileInfo.getParameter(classInfo, true);
                    if (paramV == null)
                        throw new Exception("CANCELED");
                    // A row limit of -1 is passed for report type 2; other types get the display
                    // row count.
                    data = new DataFileInput().readProcessedData(
                            loc, false, null, null, null, 0,
                            reportType == 2 ? -1 : reportmain.getDisplayRow(),
                            paramV.elementAt(0));
                    colData = data;
                    // The class file info becomes dbInfo and carries the parameters into the
                    // report.
                    dbInfo = classInfo;
                } catch (Exception ex) {
                    if (!"CANCELED".equals(ex.getMessage())) {
                        new JMessageDialog(this,
                                LanguageEncoder.getText("Error"),
                                "An error occured with the parameterized class file data source.\n" +
                                ex.getMessage()
                        );
                    }
                    manager.setCursor(Cursor.getDefaultCursor());
                    manager.setTitle(tmp);
                    manager.toFront();
                    return;
                }
            } else if (sourceData == 7) {
                // The XML branch reads with the Manager's XML query info. dbInfo is replaced only
                // when the condition has parameters and is otherwise left as it was.
                XMLFileQueryInfo xmlInfo = manager.getXMLFileQueryInfo();

                if (QueryParser.hasParameters(xmlInfo.getCondition())) {
                    QueryXMLFileInfo xmlFileInfo = new QueryXMLFileInfo(xmlInfo);
                    dbInfo = xmlFileInfo;
                }

                    try {
                        data = new DataFileInput().readProcessedData(loc, false, null, null, null, 0, -1, xmlInfo, sourceData);
                    } catch (Exception ex) {
                        LOGGER.log(Level.FINE, "Failed to read data", ex);
                        new JMessageDialog(this, LanguageEncoder.getText("Error"), ex.getMessage());
                        manager.setCursor(Cursor.getDefaultCursor());
                        manager.setTitle(tmp);
                        manager.toFront();
                        return;
                    }
                colData = data;
                xmlFileQueryInfo = xmlInfo;
                } else {
                    try {
                        // Other file sources are read without query info, and dbInfo is cleared.
                        data = new DataFileInput().readProcessedData(loc, false, null, null, null, 0, -1, null, sourceData);
                    } catch (Exception ex) {
                        LOGGER.log(Level.FINE, "Failed to read data", ex);
                        new JMessageDialog(this, LanguageEncoder.getText("Error"), ex.getMessage());
                        manager.setCursor(Cursor.getDefaultCursor());
                        manager.setTitle(tmp);
                        manager.toFront();
                        return;
                    }
                    colData = data;
                    dbInfo = null;
                }
                // Every file branch that succeeds records the chosen location as the source file.
                sourceFile = loc;
            }

    // restore cursor before displaying result
    manager.setCursor(Cursor.getDefaultCursor());
    manager.setTitle(tmp);
    // The Manager is hidden but not disposed; doneWizard disposes it later.
    manager.setVisible(false);
    displayResult();
    }

    /**
     * Returns true as soon as one column is aggregated, and false for an empty array.
     */
    private boolean isAggregatedColumn(ColInfo[] cInfo) {
        boolean isAggregatedColumn = false;
        for (ColInfo element : cInfo) {
            if (element.isAggregatedColumn()) {
                isAggregatedColumn = true;
                break;
            }
        }
        return isAggregatedColumn;
    }
// END OF CLASS UpdateDataSourceWizard
}
