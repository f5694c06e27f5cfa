package sellerio.reportdesigner.ReportAPI;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import sellerio.ChartAPI.QbChart;
import sellerio.common.client.ServerMessage;
import sellerio.common.util.IAlertable;
import sellerio.common.util.internal.CopyFile;
import sellerio.common.util.internal.FileInMemTable;
import sellerio.common.util.internal.LCKey;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ReportChartObject;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTableElement;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.report.ColData;
import sellerio.reportdesigner.report.DrillDownNode;
import sellerio.reportdesigner.report.LoadReport;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.util.ColInfo;
import sellerio.reportdesigner.util.IDatabaseInfo;
import sellerio.reportdesigner.util.IExportConstants;
import sellerio.reportdesigner.util.IQueryFileInfo;
import sellerio.reportdesigner.util.IReport;
import sellerio.reportdesigner.util.IReportPropertiesConstants;
import sellerio.reportdesigner.util.IReportTypeConstants;

/**
 * Wraps one Report in the report field. It handles drill-downs as children of report.currentNode,
 * and lists images, charts and sub-reports across all sections.
 */
public class QbReport implements IReportTypeConstants, IExportConstants,
        IReportPropertiesConstants, IReport, IAlertable {
    /**
     * Most methods use this without a null check. Only the drill-down getters treat null as having
     * no drill-downs.
     */
    public Report report; // the current report

    protected Vector<SubReportObject> subReports = null;

    /**
     * When set, this and the three paths below are copied onto each drill-down report loaded by
     * the lookup methods.
     */
    String subReportPath;

    String drilldownPath;

    String chartPath;

    String imagePath;

    /**
     * Written only by initDrillDownTree, which also makes it the report's currentNode.
     */
    private DrillDownNode root = null;

    /**
     * Passed to the loader and to drill-downs loaded by getDrillDownReportAt.
     */
    private boolean promptForParamValue = true;

    /**
     * Returns the highest row index whose first cdata.length - 1 columns match the converted
     * record by toString(), or -1 if none does. For example, with three columns only columns 0 and
     * 1 are compared. cdata must not be empty, because its first column sets the row count.
     */
    int searchRecord(ColData cdata[], String[] sarray)
            throws IllegalArgumentException {
        Object[] newRecord = getValidRecord(sarray);
        int size = cdata[0].getSize();
        // Scanning from the last row down means the latest of several equal rows is returned.
        for (int i = size - 1; i >= 0; i--) {
            boolean bfind = true;
            for (int j = 0; j < cdata.length - 1; j++) {
                if (!(cdata[j].getData(i).toString().equals(newRecord[j].toString()))) {
                    bfind = false;
                    break;
                }
            }
            if (bfind) {
                return i;
            }
        }
        return -1;

    }

    /**
     * A String[] is returned as the same array. Any other Object[] becomes a new array of the
     * elements' toString() values, and a null element throws NullPointerException. null or any
     * non-array value throws IllegalArgumentException.
     */
    String[] checkStrArr(Object value) throws IllegalArgumentException {
        String[] sarray;
        if (!(value instanceof String[])) {
            if (!(value instanceof Object[])) {
                throw new IllegalArgumentException(
                        "Value must be instance of String array or Object array");
            }
            Object[] objarr = (Object[]) value;
            sarray = new String[objarr.length];
            for (int i = 0; i < sarray.length; i++) {
                sarray[i] = objarr[i].toString();
            }
        } else {
            sarray = (String[]) value;
        }
        return sarray;
    }

    /**
     * The try/finally makes super.finalize() run even if cleanup of the component or report
     * throws.
     */
    protected void finalize() throws Throwable {
        try {
            ServerMessage.setComponent(null);
            if (report != null) {
                report.cleanup();
            }
        } finally {
            super.finalize();
        }
    }

    /**
     * Runs the same steps as finalize(). The garbage collector may still call finalize() later, so
     * both steps can run twice.
     */
    public void cleanup() throws Throwable {
        finalize();
    }

    /**
     * Get the number of drilldown reports directly embedded in the current report
     * 
     * @return number of drilldown reports of the current report
     */
    public int getDrillDownReportCount() {
        // Having no report, or no drill-down tree, counts as zero drill-downs.
        if (report == null || report.currentNode == null)
            return 0;
        return report.currentNode.getChildCount();
    }

    /**
     * Retrieves a DrillDownReport object by index
     * 
     * @param index
     *            the index of the drill-down report
     * @param useBackupData Sets whether the backup data will be used.
     * @return the drilldown report object or null, if drilldown report not found
     * @throws Exception
     */
    public DrillDownReport getDrillDownReportAt(int index, boolean useBackupData)
            throws Exception {
        // null is returned only when there is no report or tree. An out-of-range index is not
        // checked here.
        if (report == null || report.currentNode == null)
            return null;
        DrillDownNode node = (DrillDownNode) report.currentNode.getChildAt(index);
        node.setDomainPath(report.domainPath);
        // A loaded report is cached on its node and returned from then on. useBackupData and the
        // loader settings only affect the first load.
        if (node.getDrillDownReport() != null) {
            return node.getDrillDownReport();
        } else {
            LoadReport lr = new LoadReport();
            lr.readOnly = true;
            lr.setBackupDataUsed(useBackupData);
            lr.setSubFilesTable(report.getSubFilesTable());
            lr.setRelativeDomainPath(report.domainPath);
            lr.setPromptParamValue(promptForParamValue);
            Report ddr = null;
            // An in-memory byte array takes precedence over the file. Only a report read from a
            // file is linked back to this node through currentNode.
            if (node.getByteArray() != null)
                ddr = lr.loadReportFromByteArray(node.getByteArray());
            else {
                ddr = lr.loadReportFromFile(node.getFileName(), null);
                ddr.currentNode = node;
            }

            // Init the report, so user don't need to init it again
            DrillDownReport ret = new DrillDownReport(ddr);
            // Paths are copied only when set, so the drill-down keeps its own values otherwise.
            if (subReportPath != null)
                ret.setSubReportPath(subReportPath);
            if (drilldownPath != null)
                ret.setDrillDownPath(drilldownPath);
            if (chartPath != null)
                ret.setChartPath(chartPath);
            if (imagePath != null)
                ret.setImagePath(imagePath);
            ret.setPromptForParamValues(promptForParamValue);
            node.setDrillDownReport(ret);
            return ret;
        }
    }

    /**
     * Retrieves a DrillDownReport object by index
     * 
     * @param index
     *            the index of the drill-down report
     * @return the drilldown report object or null, if drilldown report not found
     * @throws Exception
     */
    public DrillDownReport getDrillDownReportAt(int index) throws Exception {
        return getDrillDownReportAt(index, false);
    }

    /**
     * Retrieves a DrillDownReport object by name
     * 
     * @param name
     *            the name or file name of the drill-down report
     * @param useBackupData Sets whether the backup data will be used.
     * @return the drilldown report object or null, if drilldown report not found
     * @throws Exception
     */
    public DrillDownReport getDrillDownReport(String name, boolean useBackupData)
            throws Exception {
        // name may match either the node name or its file name. The first child that matches wins.
        if (report == null || report.currentNode == null)
            return null;
        for (int i = 0; i < report.currentNode.getChildCount(); i++) {
            DrillDownNode node = (DrillDownNode) report.currentNode.getChildAt(i);
            node.setDomainPath(report.domainPath);
            if (!node.getName().equals(name) && !node.getFileName().equals(name))
                continue;
            if (node.getDrillDownReport() != null) {
                return node.getDrillDownReport();
            } else {
                LoadReport lr = new LoadReport();
                lr.setSubFilesTable(getReportObj().getSubFilesTable());
                lr.readOnly = true;
                lr.setBackupDataUsed(useBackupData);
                Report ddr = null;
                // Load order: the node's byte array, then an entry in the sub-files table keyed by
                // the given name, then the node's file.
                if (node.getByteArray() != null)
                    ddr = lr.loadReportFromByteArray(node.getByteArray());
                else if ((getReportObj().getSubFilesTable() != null)
                        && (getReportObj().getSubFilesTable().containsKey(name)))
                    ddr = lr.loadPakReportFromByteArray(name, getReportObj()
                            .getSubFilesTable().get(name));
                else {
                    ddr = lr.loadReportFromFile(node.getFileName(), null);
                    ddr.currentNode = node;
                }

                // Init the report, so user don't need to init it again
                DrillDownReport ret = new DrillDownReport(ddr);
                if (subReportPath != null)
                    ret.setSubReportPath(subReportPath);
                if (drilldownPath != null)
                    ret.setDrillDownPath(drilldownPath);
                if (chartPath != null)
                    ret.setChartPath(chartPath);
                if (imagePath != null)
                    ret.setImagePath(imagePath);
                node.setDrillDownReport(ret);
                return ret;
            }
        }
        return null;
    }

    /**
     * Retrieves a DrillDownReport object by name
     * 
     * @param name
     *            the name or file name of the drill-down report
     * @return the drilldown report object or null, if drilldown report not found
     * @throws Exception
     */
    public DrillDownReport getDrillDownReport(String name) throws Exception {
        return getDrillDownReport(name, false);
    }

    /**
     * Create a new drilldown report
     * 
     * @param name
     *            the name of this drilldown report
     * @param reportType
     *            the report template type
     * @param dbInfo
     *            needs to be IQueryFileInfo
     * @param mapping
     *            table data column defs
     * @param template
     *            report template name
     * @param columnMappings
     *            The column index of each parameter of the report.
     * @return the created drilldown report object
     * @exception Exception
     *                when failed to create the drill-down report or if the license
     *                doesn't allow
     */
    public DrillDownReport createDrillDownReport(String name, int reportType,
            IDatabaseInfo dbInfo, ColInfo mapping[], String template,
            int[] columnMappings) throws Exception {
        return createDrillDownReport(name, reportType, dbInfo, mapping, template,
                columnMappings, true, false);
    }

    /**
     * Create a new drilldown report
     * 
     * @param name
     *            the name of this drilldown report
     * @param reportType
     *            the report template type
     * @param dbInfo
     *            needs to be IQueryFileInfo
     * @param mapping
     *            table data column defs
     * @param template
     *            report template name
     * @param columnMappings
     *            The column index of each parameter of the report.
     * @param autoInsertDrillDownLink
     *            if true, the mapped columns of the first table get a link to
     *            this drilldown report
     * @return the created drilldown report object
     * @exception Exception
     *                when failed to create the drill-down report or if the license
     *                doesn't allow
     */
    public DrillDownReport createDrillDownReport(String name, int reportType,
            IDatabaseInfo dbInfo, ColInfo mapping[], String template,
            int[] columnMappings, boolean autoInsertDrillDownLink)
            throws Exception {
        return createDrillDownReport(name, reportType, dbInfo, mapping, template,
                columnMappings, autoInsertDrillDownLink, false);
    }

    /**
     * Create a new drilldown report
     * 
     * @param name
     *            the name of this drilldown report
     * @param reportType
     *            the report template type
     * @param dbInfo
     *            needs to be IQueryFileInfo
     * @param mapping
     *            table data column defs
     * @param template
     *            report template name
     * @param columnMappings
     *            The column index of each parameter of the report.
     * @param autoInsertDrillDownLink
     *            if true, the mapped columns of the first table get a link to
     *            this drilldown report
     * @param sideBySideLayout
     *            boolean whether to handle the side by side layout of column breaks
     * @return the created drilldown report object
     * @exception Exception
     *                when failed to create the drill-down report or if the license
     *                doesn't allow
     */
    public DrillDownReport createDrillDownReport(String name, int reportType,
            IDatabaseInfo dbInfo, ColInfo mapping[], String template,
            int[] columnMappings, boolean autoInsertDrillDownLink,
            boolean sideBySideLayout) throws Exception {
        return createDrillDownReport(name, reportType, dbInfo, mapping, template,
                columnMappings, autoInsertDrillDownLink, sideBySideLayout, true);
    }

    /**
     * Create a new drilldown report
     * 
     * @param name
     *            the name of this drilldown report
     * @param reportType
     *            the report template type
     * @param dbInfo
     *            needs to be IQueryFileInfo
     * @param mapping
     *            table data column defs
     * @param template
     *            report template name
     * @param columnMappings
     *            The column index of each parameter of the report.
     * @param autoInsertDrillDownLink
     *            if true, the mapped columns of the first table get a link to
     *            this drilldown report
     * @param sideBySideLayout
     *            boolean whether to handle the side by side layout of column breaks
     * @param prevParamPrompt
     *            value for the created report's previous parameter prompt flag
     * @return the created drilldown report object
     * @exception Exception
     *                when failed to create the drill-down report or if the license
     *                doesn't allow
     */
    public DrillDownReport createDrillDownReport(String name, int reportType,
            IDatabaseInfo dbInfo, ColInfo mapping[], String template,
            int[] columnMappings, boolean autoInsertDrillDownLink,
            boolean sideBySideLayout, boolean prevParamPrompt) throws Exception {
        // All checks run before any node is created: license, then parameterized query, then
        // mapping count, then unique name. A failure here changes nothing. report and
        // report.currentNode must be set, since they are used without a null check.
        if (LCKey.isFree())
            throw new Exception(
                    "This feature is only included in full version, please contact sales@vendor.example for more information.");
        if (!(dbInfo instanceof IQueryFileInfo))
            throw new IllegalArgumentException(
                    "Drill-down reports must use a parameterized query.");
        // There must be one mapping per query parameter. For example, a query with two parameters
        // needs two indices, such as {0, 3}.
        if (columnMappings.length != ((IQueryFileInfo) dbInfo).getInParam().length)
            throw new IllegalArgumentException(
                    "The number of column mapping indices does not match the number of parameters in the query.");

        // Names only need to be unique among the direct children. Lookup by name returns the first
        // match, so a duplicate would never be reached.
        for (int i = 0; i < report.currentNode.getChildCount(); i++) {
            if (((DrillDownNode) report.currentNode.getChildAt(i)).getName()
                    .equals(name))
                throw new IllegalArgumentException(
                        "A drill-down report already exists with the given name.");
        }

        // The node is added to the tree before the report is built. If building fails, the catch
        // removes it again, so the tree is left as it was.
        DrillDownNode node = report.currentNode.createNewChild(name, report
                .getSubFilesTable());
        node.setColumnMapping(columnMappings);
        node.setSaved(false);

        try {
            DrillDownReport ret = new DrillDownReport();
            ((QbReport) ret).createFromIDatabaseInfo(ServerMessage.getParent(), reportType,
                    dbInfo, mapping, template, true, sideBySideLayout, false);
            if (autoInsertDrillDownLink) {
                for (int columnMapping : columnMappings) {
                    // Negative indices are accepted and get no link. The others index columns of
                    // the parent's first report table.
                    if (columnMapping >= 0) {
                        report.getReportTables().elementAt(0).getColumn(columnMapping)
                                .setDrillDownName(name);
                    }
                }
            }
            ret.report.currentNode = node;
            node.setDrillDownReport(ret);
            // The flag is set only on the new report, not on the parent.
            ret.getReportObj().isPrevParamPrompt = prevParamPrompt;
            return ret;
        } catch (Exception ex) {
            report.currentNode.remove(node);
            throw ex;
        }
    }

    /**
     * Create a new drilldown report for cross tabs
     * 
     * @param name
     *            the name of this drilldown report
     * @param reportType
     *            the report template type
     * @param dbInfo
     *            needs to be IQueryFileInfo
     * @param mapping
     *            table data column defs
     * @param template
     *            report template name
     * @param columnMappings
     *            The column index of each parameter of the report.
     * @param sideBySideLayout
     *            boolean whether to handle the side by side layout of column breaks
     * @return the created drilldown report object
     * @exception Exception
     *                when failed to create the drill-down report or if the license
     *                doesn't allow
     */
    public DrillDownReport createCrossTabDrillDownReport(String name, int reportType,
            IDatabaseInfo dbInfo, ColInfo mapping[], String template,
            int[] columnMappings, boolean sideBySideLayout) throws Exception {
        // Same checks and rollback as createDrillDownReport. Here links are always inserted, but
        // only for mapped columns that are column breaks.
        if (LCKey.isFree())
            throw new Exception(
                    "This feature is only included in full version, please contact sales@vendor.example for more information.");
        if (!(dbInfo instanceof IQueryFileInfo))
            throw new IllegalArgumentException(
                    "Drill-down reports must use a parameterized query.");
        if (columnMappings.length != ((IQueryFileInfo) dbInfo).getInParam().length)
            throw new IllegalArgumentException(
                    "The number of column mapping indices does not match the number of parameters in the query.");

        for (int i = 0; i < report.currentNode.getChildCount(); i++) {
            if (((DrillDownNode) report.currentNode.getChildAt(i)).getName()
                    .equals(name))
                throw new IllegalArgumentException(
                        "A drill-down report already exists with the given name.");
        }

        DrillDownNode node = report.currentNode.createNewChild(name, report
                .getSubFilesTable());
        node.setColumnMapping(columnMappings);
        // This flag is copied to the recreated node when drill-downs are saved with new names.
        node.setCrossTabDrillDown(true);
        node.setSaved(false);

        try {
            DrillDownReport ret = new DrillDownReport();
            ((QbReport) ret).createFromIDatabaseInfo(ServerMessage.getParent(), reportType,
                    dbInfo, mapping, template, true, sideBySideLayout, false);
            for (int columnMapping : columnMappings) {
                ReportTable tbl = report.getReportTables().elementAt(0);
                // The mapping is based on column break columns
                if (report.colInfo[columnMapping].isColumnBreak()) {
                    for (int j = 0; j < tbl.getColumnCount(); j++) {
                        if (report.getColInfoIndex(tbl.getColumn(j)) == columnMapping) {
                            tbl.getColumn(j).setDrillDownName(name);
                            report.colInfo[report.getColInfoIndex(tbl.getColumn(j))]
                                    .setDrillDownName(name);
                        }
                    }
                }
            }
            ret.report.currentNode = node;
            node.setDrillDownReport(ret);
            return ret;
        } catch (Exception ex) {
            report.currentNode.remove(node);
            throw ex;
        }

    }

    protected void initDrillDownTree(Report r, DrillDownNode node) {
        initDrillDownTree(r, node, null);
    }

    /**
     * A given node becomes the root as is. Otherwise a new "ROOT" node is made and childNodes are
     * added in order. With r null, only the root field is set.
     */
    protected void initDrillDownTree(Report r, DrillDownNode node,
            Vector<DrillDownNode> childNodes) {
        if (node != null)
            root = node;
        else {
            root = new DrillDownNode("ROOT");
            if (childNodes != null)
                for (int i = 0; i < childNodes.size(); i++)
                    root.add(childNodes.elementAt(i));
        }
        if (r != null)
            r.currentNode = root;

    }

    /**
     * Rebuilds the child list of parent and saves every child whose drill-down report is loaded,
     * then recurses into grandchildren. Returns the report of the last child saved with a loaded
     * report, or null. A parent is handled only if it has a byte array or its file exists, with or
     * without ".rpt"; otherwise nothing is touched.
     */
    private Report saveDrillDownReports(DrillDownNode parent, boolean updateFileName,
            boolean saveAllData, FileInMemTable subFilesTable) throws Exception {
        if (LCKey.isFree() && parent.getChildCount() > 0)
            throw new Exception(
                    "This feature is only included in full version, please contact sales@vendor.example for more information.");

        if (parent == null)
            return null;

        String parentName = parent.getFileName(subFilesTable);
        if (parent.getByteArray() != null
                || (parentName != null
                && parentName.length() != 0
                && (Report.fileExists(subFilesTable, parentName) || Report.fileExists(
                        subFilesTable, parentName + ".rpt")))) {
            Report returnReport = null;
            Vector<DrillDownNode> children = new Vector<DrillDownNode>();
            // The children are copied out before removeAllChildren(), so the loop below can
            // rebuild the list without indices shifting under it.
            for (int i = 0; i < parent.getChildCount(); i++)
                children.addElement((DrillDownNode) parent.getChildAt(i));

            // Remove all children
            parent.removeAllChildren();

            // Add back all children
            for (int i = 0; i < children.size(); i++) {
                DrillDownNode newChild = null;
                DrillDownNode oldChild = children.elementAt(i);

                // Without renaming, a child already marked saved is put back unchanged. Otherwise
                // a new child is created with a fresh file name, and its mapping, cross-tab flag,
                // report, saved flag and bytes are copied over.
                if (!updateFileName && oldChild.isSaved()) {
                    newChild = oldChild;
                    parent.add(newChild);
                } else {
                    newChild = parent.createNewChild(oldChild.getName(),
                            subFilesTable);
                    newChild.setColumnMapping(oldChild.getColumnMapping());
                    newChild.setCrossTabDrillDown(oldChild.isCrossTabDrillDown());
                    newChild.setDrillDownReport(oldChild.getDrillDownReport());
                    newChild.setSaved(oldChild.isSaved());
                    newChild.setByteArray(oldChild.getByteArray());
                    for (int j = 0; j < oldChild.getChildCount(); j++) {
                        ((DrillDownNode) oldChild.getChildAt(j)).setParent(null);
                        newChild.add(oldChild.getChildAt(j));
                    }
                }

                if (newChild.getDrillDownReport() != null) {
                    // A child with no byte array and no entry in the in-memory table is written to
                    // its file. Otherwise it is serialized into memory, kept as the node's byte
                    // array and stored in the report's sub-files table under its file name.
                    // Sub-reports and charts are saved first in both cases.
                    if ((newChild.getByteArray() == null)
                            && (!Report.fileExistsInMemoryTable(subFilesTable, newChild
                                    .getFileName()))) {
                        ((QbReport) newChild.getDrillDownReport()).saveSubReports(
                                newChild.getFileName(subFilesTable), false, saveAllData,
                                1);
                        ((QbReport) newChild.getDrillDownReport()).saveCharts(newChild
                                .getFileName(subFilesTable), false);
                        newChild
                                .getDrillDownReport()
                                .report
                                .export(1, newChild
                                        .getFileName(subFilesTable), null, null, null,
                                        3900, saveAllData, null);
                    } else {
                        ((QbReport) newChild.getDrillDownReport()).saveSubReports(
                                newChild.getFileName(subFilesTable), false, saveAllData,
                                10);
                        ((QbReport) newChild.getDrillDownReport()).saveCharts(newChild
                                .getFileName(subFilesTable), false);
                        ByteArrayOutputStream fstream = new ByteArrayOutputStream(2048);
                        DataOutputStream out = new DataOutputStream(fstream);
                        newChild
                                .getDrillDownReport()
                                .report
                                .export(10, out, newChild
                                        .getFileName(subFilesTable), null, false,
                                        0, null, null, 3900,
                                        saveAllData);
                        // out is closed before toByteArray() so every written byte is in fstream.
                        // The 2048 is only the starting capacity; the buffer grows as needed.
                        out.close();
                        fstream.close();
                        newChild.setByteArray(fstream.toByteArray());
                        newChild.getDrillDownReport().report.getSubFilesTable().put(
                                newChild.getFileName(), newChild.getByteArray());
                    }
                    newChild.setSaved(true);
                    returnReport = newChild.getDrillDownReport().report;
                } else {
                    // A child whose report was never loaded has only a file. When names change,
                    // that file is copied from the old name to the new one.
                    if (updateFileName)
                        CopyFile.copy(getAbsolutePath(oldChild
                                .getFileName(subFilesTable)), getAbsolutePath(newChild
                                .getFileName(subFilesTable)));
                }

                // Recursion follows the node the saved report points to, so grandchildren are
                // walked in the tree the report holds.
                if (returnReport != null)
                    newChild = (DrillDownNode) returnReport.currentNode;

                int childs = newChild.getChildCount();
                if (childs > 0)
                    saveDrillDownReports(newChild, updateFileName, saveAllData,
                            subFilesTable);
            }

            return returnReport;
        } else
            return null;
    }

    /**
     * Both this object and r are left pointing at the same vector.
     */
    protected void setSubReports(Report r, Vector<SubReportObject> sr) {
        if (r != null)
            r.subReports = sr;
        subReports = sr;
    }

    public boolean isSubReport() {
        return false;
    }

    /**
     * Formatting errors are ignored, so listing images or charts still works with the current
     * layout.
     */
    private void formatTable() {
        try {
            getTable().formatTable();
        } catch (Exception e) {
        }// Ignored
    }

    /**
     * Return all the report images
     */
    public ReportImage[] getReportImages() {
        // The flat order is page header, report header, report footer, page footer, then each
        // table in order. Index lookups follow this order. Tables are formatted before their
        // contents are collected.
        Vector<ReportImage> images = new Vector<ReportImage>();
        QbUtil
                .addArrayToVector(images, report.getPageHeader()
                        .getReportImages());
        QbUtil.addArrayToVector(images, report.getReportHeader()
                .getReportImages());
        QbUtil.addArrayToVector(images, report.getReportFooter()
                .getReportImages());
        QbUtil
                .addArrayToVector(images, report.getPageFooter()
                        .getReportImages());
        formatTable();
        Vector<ReportTable> reportTables = report.getReportTables();
        for (int i = 0; (reportTables != null) && (i < reportTables.size()); i++) {
            ReportTable tbl = reportTables.elementAt(i);
            QbUtil.addArrayToVector(images, tbl.getAllReportImages());
        }
        ReportImage[] temp = new ReportImage[images.size()];
        for (int i = 0; i < images.size(); i++) {
            temp[i] = images.elementAt(i);
        }
        return temp;
    }

    /**
     * number of report images
     */
    public int getReportImageCount() {
        // Builds the whole list on every call, including formatting the table.
        return getReportImages().length;
    }

    /**
     * Get a report image anywhere in the report at index position
     * 
     * @param index
     *            index of flat list of all the report image objects
     * @return the ReportImage at index position
     */
    public ReportImage getReportImageAt(int index) {
        ReportImage[] images = getReportImages();
        // An index at or past the end gives null. A negative index throws
        // ArrayIndexOutOfBoundsException.
        if (index < images.length) {
            return images[index];
        } else
            return null;
    }

    /**
     * @param includeSubSection
     *            if true, additionally loops through all sub-sections
     * @return all the images contained by the section
     */
    public ReportImage[] getReportImages(ReportTableElement elt,
            boolean includeSubSection) {
        // Any other element type, or null, gives null.
        if (elt instanceof ReportSection)
            return ((ReportSection) elt).getReportImages(includeSubSection);
        else if (elt instanceof ReportTable) {
            return ((ReportTable) elt).getAllReportImages();
        }
        return null;
    }

    /**
     * @return all the report objects contained by the report
     */
    public ReportChartObject[] getReportChartObjects() {
        return getReportChartObjects(true);
    }

    /**
     * @return all the report objects contained by the report
     */
    public ReportChartObject[] getReportChartObjects(boolean formatTable) {
        // Uses the same order as getReportImages(). Formatting the table is optional here.
        Vector<ReportChartObject> charts = new Vector<ReportChartObject>();
        QbUtil
                .addArrayToVector(charts, report.getPageHeader()
                        .getReportChartObjects());
        QbUtil.addArrayToVector(charts, report.getReportHeader()
                .getReportChartObjects());
        QbUtil.addArrayToVector(charts, report.getReportFooter()
                .getReportChartObjects());
        QbUtil.addArrayToVector(charts, report.getPageFooter()
                .getReportChartObjects());
        if (formatTable)
            formatTable();
        Vector<ReportTable> reportTables = report.getReportTables();
        for (int i = 0; (reportTables != null) && (i < reportTables.size()); i++) {
            ReportTable tbl = reportTables.elementAt(i);
            QbUtil.addArrayToVector(charts, tbl.getAllReportChartObjects());
        }
        ReportChartObject[] temp = new ReportChartObject[charts.size()];
        for (int i = 0; i < charts.size(); i++) {
            temp[i] = charts.elementAt(i);
        }
        return temp;
    }

    /**
     * number of report objects
     */
    public int getReportChartObjectCount() {
        // Counting does not format the table, unlike getReportChartObjects() without arguments.
        return getReportChartObjects(false).length;
    }

    /**
     * Get a report object anywhere in the report at index position
     * 
     * @param index
     *            index of flat list of all the report object objects
     * @return the ReportChartObject at index position
     */
    public ReportChartObject getReportChartObjectAt(int index) {
        return getReportChartObjectAt(index, true);
    }

    /**
     * Get a report object anywhere in the report at index position
     * 
     * @param index
     *            index of flat list of all the report object objects
     * @return the ReportChartObject at index position
     */
    public ReportChartObject getReportChartObjectAt(int index, boolean formatTable) {
        ReportChartObject[] charts = getReportChartObjects(formatTable);
        if (index < charts.length) {
            return charts[index];
        } else
            return null;
    }

    /**
     * @param includeSubSection
     *            if true, additionally loops through all sub-sections
     * @return all the report object contained by the section
     */
    public ReportChartObject[] getReportChartObjects(ReportTableElement elt,
            boolean includeSubSection) {
        if (elt instanceof ReportSection)
            return ((ReportSection) elt).getReportChartObjects(includeSubSection);
        else if (elt instanceof ReportTable) {
            return ((ReportTable) elt).getAllReportChartObjects();
        }
        return null;
    }

    /**
     * @return all the sub-report objects contained by the report
     */
    public SubReportObject[] getSubReports() {
        return report.getSubReports();
    }

    /**
     * number of sub-report objects
     */
    public int getSubReportCount() {
        return getSubReports().length;
    }

    /**
     * Get the sub-report object anywhere in the report at index position
     * 
     * @param index
     *            index of flat list of all the report object objects
     * @return the SubReportObject at index position
     */
    public SubReportObject getSubReportAt(int index) {
        SubReportObject[] sreports = getSubReports();
        if (index < sreports.length) {
            return sreports[index];
        } else
            return null;
    }

    /**
     * @param includeSubSection
     *            if true, additionally loops through all sub-sections
     * @return all the sub-report object contained by the section
     */
    public SubReportObject[] getSubReports(ReportTableElement elt,
            boolean includeSubSection) {
        if (elt instanceof ReportSection)
            return ((ReportSection) elt).getSubReports(includeSubSection);
        else if (elt instanceof ReportTable) {
            return ((ReportTable) elt).getAllSubReports();
        }
        return null;
    }

    /**
     * Removes a SubReportObject in the subreports vector.
     * 
     * @param index
     *            the index of the SubReportObject to be removed
     */
    @Deprecated
    public void removeSubReportAt(int index) {
        // This works on the vector set by setSubReports, not on the array returned by
        // getSubReports().
        subReports.removeElementAt(index);
    }

    /**
     * With updateFileName, each chart that holds a loaded chart gets a new name. The suffix is
     * checked ignoring case: CHT maps to 0, TPL to 5, PAC to 16, and any other suffix keeps 0. The
     * name is stored back on every chart, but only loaded charts are exported.
     */
    private void saveCharts(String filename, boolean updateFileName)
            throws Exception {
        // Getting the list this way also formats the table.
        ReportChartObject[] charts = getReportChartObjects();
        if (LCKey.isFree() && (charts.length > 0))
            throw new Exception(
                    "This feature is only included in full version, please contact sales@vendor.example for more information.");

        for (ReportChartObject chart : charts) {
            int format = 0;
            String chartFileName = chart.getText();
            if (updateFileName && (chart.getChart() != null)) {
                if (report != null)
                    chartFileName = chart.getNewChartName(report.getSubFilesTable(),
                            filename);
                else
                    chartFileName = chart.getNewChartName(null, filename);
            }
            if (chartFileName.toUpperCase().endsWith("CHT")) {
                format = 0;
            } else if (chartFileName.toUpperCase().endsWith("TPL")) {
                format = 5;
            } else if (chartFileName.toUpperCase().endsWith("PAC")) {
                format = 16;
            }
            chart.setText(chartFileName);
            if (chart.getChart() != null) {
                ((QbChart) chart.getChart()).export(format, chart.getText());
            }
        }
    }
}
