package sellerio.reportdesigner.report;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.util.IAlertable;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ColumnHeader;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportChartObject;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.util.ColInfo;
import sellerio.reportdesigner.util.IReport;
import sellerio.reportdesigner.util.IReportTypeConstants;
import sellerio.reportdesigner.util.ISubReport;

/**
 * A report is a page header, a report header, a list of tables, a report footer and a page footer.
 * Most methods apply one operation to each of these, and some also go into sub reports and
 * drill-down reports.
 */
public class Report implements IReportTypeConstants, IReport, IAlertable {

    private static final Logger LOGGER = Logger.getLogger(Report.class.getName());

    public ColInfo[] colInfo;
    public DrillDownNode currentNode = null;
    /**
     * Null means the report has no sub reports; every use checks for null first.
     */
    public Vector<SubReportObject> subReports = null;
    public Vector<Formula> formulas = new Vector<Formula>();
    public Vector<Script> scripts = new Vector<Script>();

    private ReportSection pageHeader = new ReportSection("PG_HDR");
    private ReportSection reportHeader = new ReportSection("RPT_HDR");
    private Vector<ReportTable> reportTables = new Vector<ReportTable>();
    private ReportSection reportFooter = new ReportSection("RPT_FTR");
    private ReportSection pageFooter = new ReportSection("PG_FTR");
    private String subReportPath = null;
    private Color backgroundColor = null;
    /**
     * Keys are security level names; null means no levels come from query parameters.
     */
    private Hashtable<String, QueryInParam[]> securityQueryParameterMap = null;

    /**
     * This method checks if a formula is referenced anywhere in the report: in the page header,
     * report header, report footer, page footer, the report table columns or the other formulas.
     * @param formula
     * @return boolean[2], first value is true if the formula is used, second value is true if the
     * formula is used by a column that is hidden
     */
    public boolean[] formulaReferenced(Formula formula) {
        if (pageHeader.formulaReferenced(formula)) {
            return new boolean[]{true, false};
        }

        if (reportHeader.formulaReferenced(formula)) {
            return new boolean[]{true, false};
        }

        if (reportFooter.formulaReferenced(formula)) {
            return new boolean[]{true, false};
        }

        if (pageFooter.formulaReferenced(formula)) {
            return new boolean[]{true, false};
        }

        for (int i = 0; i < reportTables.size(); i++) {
            ReportTable table = reportTables.elementAt(i);
            if (table.formulaReferenced((formula))) {
                return new boolean[]{true, false};
            }
            for (int j = 0; j < table.getColumns().size(); j++) {

                // Column j of each table is looked up in colInfo through getColInfoIndex, so
                // colInfo must hold an entry for every index this returns.
                int colInfoIndex = getColInfoIndex(j);
                // Identity, not equality: the same Formula instance must be passed, not an equal
                // copy.
                if (colInfo[colInfoIndex].getFormulaObj() == formula) {
                    return new boolean[]{true, !table.getColumn(j).isVisible()};
                } else if (colInfo[colInfoIndex].getFormulaObj() != null) {
                    // This also catches a column whose own formula uses the given one, and reports
                    // that column's visibility.
                    if (colInfo[colInfoIndex].getFormulaObj().formulaReferenced(formula)) {
                        return new boolean[]{true, !table.getColumn(j).isVisible()};
                    }
                }
            }
        }

        for (int i = 0; i < formulas.size(); i++) {
            if (formulas.elementAt(i).formulaReferenced(formula)) {
                return new boolean[]{true, false};
            }
        }

        return new boolean[]{false, false};
    }

    /**
     * This method checks if the passed script is referenced inside any of the objects in the report.
     * @param script
     * @return boolean, true if the script is referenced by any section of the report.
     */
    public boolean scriptReferenced(Script script) {
        // Each check returns on the first section that references the script; tables are checked
        // last.
        LOGGER.finest("Page header");
        if (pageHeader.scriptReferenced(script)) {
            return true;
        }

        LOGGER.finest("Report header");
        if (reportHeader.scriptReferenced(script)) {
            return true;
        }

        LOGGER.finest("Report footer");
        if (reportFooter.scriptReferenced(script)) {
            return true;
        }

        LOGGER.finest("Report footer");
        if (pageFooter.scriptReferenced(script)) {
            return true;
        }

        LOGGER.finest("Page footer");
        for (int i = 0; i < reportTables.size(); i++) {
            ReportTable table = reportTables.elementAt(i);
            if (table.scriptReferenced(script)) {
                return true;
            }
        }

        LOGGER.finest("Report table");
        return false;
    }

    /**
     * This method checks if the passed script is referenced as a security script inside any of
     * the objects in the report.
     * @param script
     * @return boolean, true if the script is referenced by any section of the report.
     */
    public boolean securityScriptReferenced(Script script) {
        // Same order and early return as scriptReferenced, but only security script references
        // count.
        if (pageHeader.securityScriptReferenced(script)) {
            return true;
        }
        LOGGER.finest("Page header");

        if (reportHeader.securityScriptReferenced(script)) {
            return true;
        }
        LOGGER.finest("Report header");
        LOGGER.finest("");

        if (reportFooter.securityScriptReferenced(script)) {
            return true;
        }
        LOGGER.finest("Report footer");

        if (pageFooter.securityScriptReferenced(script)) {
            return true;
        }
        LOGGER.finest("Page footer");

        for (int i = 0; i < reportTables.size(); i++) {
            ReportTable table = reportTables.elementAt(i);
            if (table.securityScriptReferenced(script)) {
                return true;
            }
        }
        LOGGER.finest("Report table");

        return false;
    }

    /**
     * This method removes the references to the passed script object from all sections of the report.
     * @param script
     */
    public void removeScriptReferenced(Script script) {
        // Unlike the checks above there is no early exit: every section and table is cleared.
        pageHeader.removeScriptReferenced(script);
        reportHeader.removeScriptReferenced(script);
        reportFooter.removeScriptReferenced(script);
        pageFooter.removeScriptReferenced(script);
        for (int i = 0; i < reportTables.size(); i++) {
            ReportTable table = reportTables.elementAt(i);
            table.removeScriptReferenced(script);
        }
    }

    /**
     * This method creates the formula objects referenced in all sections of this report.
     */
    public void buildFormulaList() {
        // Sections are visited top to bottom, with tables between the report header and the report
        // footer. The reference checks above visit the four sections first and the tables after
        // them.
        pageHeader.createFormulaObject(this);
        reportHeader.createFormulaObject(this);
        for (int i = 0; i < reportTables.size(); i++) {
            ReportTable table = reportTables.elementAt(i);
            table.createFormulaObject(this);
        }
        reportFooter.createFormulaObject(this);
        pageFooter.createFormulaObject(this);
    }

    /**
     * This method creates the Formula objects from the given formula names in all the sections of the report.
     */
    public void createFormulaObjectFromName() {
        pageHeader.createFormulaObjectFromName(this);
        reportHeader.createFormulaObjectFromName(this);
        for (int i = 0; i < reportTables.size(); i++) {
            ReportTable table = reportTables.elementAt(i);
            table.createFormulaObjectFromName(this);
        }
        reportFooter.createFormulaObjectFromName(this);
        pageFooter.createFormulaObjectFromName(this);
    }

    /**
     * This method pulls all the scripts that are referenced in this report
     * object. They are put into the instance variable scripts.
     */
    public void buildScriptList() {
        // All sections add into the single shared scripts vector.
        pageHeader.createScriptObject(scripts);
        reportHeader.createScriptObject(scripts);
        for (int i = 0; i < reportTables.size(); i++) {
            ReportTable table = reportTables.elementAt(i);
            table.createScriptObject(scripts);
        }
        reportFooter.createScriptObject(scripts);
        pageFooter.createScriptObject(scripts);
    }

    /**
     * This method converts the column header formulas such as getHeader(COL(3)) into
     * formulas that use the table and column name.
     */
    public void useIDForColumnHeader() {
        // Only ColumnHeader cells in each table header are rewritten; other cells are left alone.
        for (int i = 0; i < reportTables.size(); i++) {
            ReportTable table = reportTables.elementAt(i);
            ReportCell[] cells = table.getHeader().getData();
            for (ReportCell cell: cells) {
                if (cell instanceof ColumnHeader) {
                    replaceFormulaWithID((ColumnHeader)cell);
                }
            }
        }
    }

    /**
     * Replaces the inline formula with the same formula but using the DBTable.ColumnName syntax rather
     * than the column index syntax.
     * @param cell
     */
    private ColumnHeader replaceFormulaWithID(ColumnHeader cell) {
        // The cell must already have a formula object, or this throws NullPointerException; only
        // texts starting with the exact, case-sensitive prefix are rewritten.
        String oldFormula = cell.getFormulaObj().getText();
        if (oldFormula.startsWith("getHeader(COL(")) {
            // For "getHeader(COL(3))" the rest is "3))", the first ')' is at 1, so idx becomes "3"
            // and the new text is "getHeader({T.C})", where T and C are the table and column names
            // of column 3.
            String idx = oldFormula.substring("getHeader(COL(".length());
            int endIndex = idx.indexOf(')');
            // A header with no ')' after the prefix is left as it is.
            if (endIndex < 0) {
                return cell;
            }
            idx = idx.substring(0, endIndex);
            // Integer.valueOf throws NumberFormatException on anything but an optional sign and
            // digits, such as "COL( 3)", and nothing here catches it, so the exception reaches the
            // caller of useIDForColumnHeader.
            int colIdx = Integer.valueOf(idx).intValue();
            String colName = getDBTableName(colIdx) + "." + getColumnName(colIdx);
            String newFormula = "getHeader({" + colName +"})";
            rebuildColumnHeader(cell, newFormula);
        }
        return cell;
    }

    private void rebuildColumnHeader(ColumnHeader cell, String newFormula) {
        try {
            // Encoding and decoding both use UTF-8, so non-ASCII table or column names reach the
            // parser unchanged.
            ByteArrayInputStream inputStream = new ByteArrayInputStream(newFormula.getBytes("UTF-8"));
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            NewFormulaParser parser = new NewFormulaParser(inputStreamReader);
            cell.getFormulaObj().setText(newFormula);
            cell.getFormulaObj().setFormula(parser.parse(
                    formulas, this.getQueryParameters(), this.getFormulaParameters(), cell.getFormulaName()));
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, "Failed to rebuild column header", ex);
        }
    }

    /**
     * This method returns all report chart objects in all sections of the report.
     */
    public Vector<ReportChartObject> getAllCharts() {
        // Charts are returned in section order, with table charts between the report header and
        // the report footer.
        Vector<ReportChartObject> charts = new Vector<ReportChartObject>();
        QbUtil.addArrayToVector(charts, pageHeader.getReportChartObjects());
        QbUtil.addArrayToVector(charts, reportHeader.getReportChartObjects());
        for (int i = 0; i < reportTables.size(); i++) {
            ReportTable table = reportTables.elementAt(i);
            QbUtil.addArrayToVector(charts, table.getAllReportChartObjects());
        }
        QbUtil.addArrayToVector(charts, reportFooter.getReportChartObjects());
        QbUtil.addArrayToVector(charts, pageFooter.getReportChartObjects());
        return charts;
    }

    /**
     * This method creates the Script objects from the given script names in all the sections of the report.
     */
    public void createScriptObjectFromName() {
        pageHeader.createScriptObjectFromName(scripts);
        reportHeader.createScriptObjectFromName(scripts);
        for (int i = 0; i < reportTables.size(); i++) {
            ReportTable table = reportTables.elementAt(i);
            table.createScriptObjectFromName(scripts);
        }
        reportFooter.createScriptObjectFromName(scripts);
        pageFooter.createScriptObjectFromName(scripts);
    }

    /**
     * This method sets the properties of the passed object to the report elements having
     * the security level with the same name in the passed security level through levelName.
     * @param levelName, the name of the security level in the passed object.
     * @param level contains the elements to retrieve the properties.
     */
    public void setSecurityLevelProperties(String levelName, ReportElement level) {
        // The same level object is passed to every section and table; each decides which of its
        // elements match levelName.
        pageHeader.setSecurityLevelProperties(levelName, level);
        reportHeader.setSecurityLevelProperties(levelName, level);
        reportFooter.setSecurityLevelProperties(levelName, level);
        pageFooter.setSecurityLevelProperties(levelName, level);
        for (int i = 0; i < reportTables.size(); i++) {
            ReportTable tbl = reportTables.elementAt(i);
            tbl.setSecurityLevelProperties(levelName, level);
        }
    }

    /**
     * This method returns all the security level names that are used in this report,
     * its sub reports and its drill down reports.
     */
    public String[] getSecurityLevels() {
        // Names from the page header are added without a duplicate check; every later source adds
        // only names not already present. The result keeps first-seen order.
        String[] temp = pageHeader.getSecurityLevels();
        Vector<String> levels = new Vector<String>();
        for (String element : temp) {
            levels.addElement(element);
        }

        temp = reportHeader.getSecurityLevels();
        for (int i = 0; i < temp.length; i++) {
            if (!levels.contains(temp[i])) {
                levels.addElement(temp[i]);
            }
        }

        temp = reportFooter.getSecurityLevels();
        for (int i = 0; i < temp.length; i++) {
            if (!levels.contains(temp[i])) {
                levels.addElement(temp[i]);
            }
        }

        temp = pageFooter.getSecurityLevels();
        for (int i = 0; i < temp.length; i++) {
            if (!levels.contains(temp[i])) {
                levels.addElement(temp[i]);
            }
        }

        for (int i = 0; i < reportTables.size(); i++) {
            ReportTable tbl = reportTables.elementAt(i);
            temp = tbl.getSecurityLevels();
            for (int j = 0; j < temp.length; j++) {
                if (!levels.contains(temp[j])) {
                    levels.addElement(temp[j]);
                }
            }
        }

        // Levels named only in the security query parameter map are included even if no element
        // uses them.
        if (securityQueryParameterMap != null) {
            Enumeration<String> keys = securityQueryParameterMap.keys();
            while (keys.hasMoreElements()) {
                Object obj = keys.nextElement();
                if (obj != null) {
                    if (!levels.contains(obj)) {
                        levels.addElement(obj.toString());
                    }
                }
            }
        }

        // This recurses into sub reports and drill-down reports, so their levels appear after
        // those of this report.
        Report[] subRpt = getSubReportArray();
        if (subRpt != null) {
            for (Report element : subRpt) {
                if (element != null) {
                    temp = element.getSecurityLevels();
                    for (int j = 0; j < temp.length; j++) {
                        if (!levels.contains(temp[j])) {
                            levels.addElement(temp[j]);
                        }
                    }
                }
            }
        }

        Vector<Report> drillRpt = getDrillDownReportVector();
        if (drillRpt != null) {
            for (int i = 0; i < drillRpt.size(); i++) {
                temp = drillRpt.elementAt(i).getSecurityLevels();
                for (int j = 0; j < temp.length; j++) {
                    if (!levels.contains(temp[j])) {
                        levels.addElement(temp[j]);
                    }
                }
            }
        }
        
        String[] ls = new String[levels.size()];
        for (int i = 0; i < ls.length; i++) {
            ls[i] = levels.elementAt(i);
        }
        return ls;
    }

    /**
     * This method gets all the colors that are used in the report, its sections and its sub reports.
     * @return Color[]
     */
    public Color[] getAllColors() {
        Vector<Color> colors = new Vector<Color>();
        colors = getAllColors(colors);
        Color[] res = new Color[colors.size()];
        for (int i = 0; i < res.length; i++) {
            res[i] = colors.elementAt(i);
        }
        return res;
    }

    /**
     * Duplicates are kept: the same color appears once for each place it is used, with the
     * background first. Drill-down reports are not visited, only sub reports.
     */
    private Vector<Color> getAllColors(Vector<Color> colors) {
        if (backgroundColor != null) {
            colors.addElement(backgroundColor);
        }
        // Each call returns the vector to continue with, so the result must be reassigned rather
        // than ignored.
        colors = pageHeader.getAllColors(colors);
        colors = reportHeader.getAllColors(colors);
        colors = reportFooter.getAllColors(colors);
        colors = pageFooter.getAllColors(colors);
        for (int i = 0; i < reportTables.size(); i++) {
            ReportTable tbl = reportTables.elementAt(i);
            colors = tbl.getAllColors(colors);
        }
        Report[] subRpt = getSubReportArray();
        if (subRpt != null) {
            for (Report element : subRpt) {
                if (element != null) {
                    colors = element.getAllColors(colors);
                }
            }
        }
        return colors;
    }

    /**
     * This method returns the names of all the secured scripts used in the sections of the report.
     */
    public String[] getSecuredScripts() {
        // As in getSecurityLevels, page header names are copied as they are and later ones are
        // added only once; sub and drill-down reports are not included.
        String[] temp = pageHeader.getSecuredScripts();
        Vector<String> scripts = new Vector<String>();
        for (String element : temp) {
            scripts.addElement(element);
        }

        temp = reportHeader.getSecuredScripts();
        for (int i = 0; i < temp.length; i++) {
            if (!scripts.contains(temp[i])) {
                scripts.addElement(temp[i]);
            }
        }

        temp = reportFooter.getSecuredScripts();
        for (int i = 0; i < temp.length; i++) {
            if (!scripts.contains(temp[i])) {
                scripts.addElement(temp[i]);
            }
        }

        temp = pageFooter.getSecuredScripts();
        for (int i = 0; i < temp.length; i++) {
            if (!scripts.contains(temp[i])) {
                scripts.addElement(temp[i]);
            }
        }

        for (int i = 0; i < reportTables.size(); i++) {
            ReportTable tbl = reportTables.elementAt(i);
            temp = tbl.getSecuredScripts();
            for (int j = 0; j < temp.length; j++) {
                if (!scripts.contains(temp[j])) {
                    scripts.addElement(temp[j]);
                }
            }
        }

        String[] ls = new String[scripts.size()];
        for (int i = 0; i < ls.length; i++) {
            ls[i] = scripts.elementAt(i);
        }
        return ls;
    }

    /**
     * This method sets the passed ISubReport rptobject on every sub report whose
     * file name matches the passed filename.
     * @param filename
     * @param rptobject
     */
    public void setReportObjectForSubReports(String filename, ISubReport rptobject) {
        pageHeader.setReportObjectForSubReports(filename, rptobject);
        reportHeader.setReportObjectForSubReports(filename, rptobject);
        reportFooter.setReportObjectForSubReports(filename, rptobject);
        pageFooter.setReportObjectForSubReports(filename, rptobject);
        for (int i = 0; i < reportTables.size(); i++) {
            ReportTable tbl = reportTables.elementAt(i);
            tbl.setReportObjectForSubReports(filename, rptobject);
        }
        if (subReports != null) {
            for (int i = 0; i < subReports.size(); i++) {
                SubReportObject sr = subReports.elementAt(i);
                // Names must match exactly and case-sensitively; entries without a file name never
                // match, and a null filename matches none.
                if (sr.getFileName() != null && sr.getFileName().equals(filename)) {
                    sr.setSubReport(rptobject);
                }
            }
        }
    }

    /**
     * This method is used to update the sub report file name.
     * @param oldfilename this is the existing sub report file name, that is set for the report objects.
     * @param newfilename the file name of the sub report needs to be changed.
     */
    public void updateSubReportFileName(String oldfilename, String newfilename) {
        pageHeader.updateSubReportFileName(oldfilename, newfilename);
        reportHeader.updateSubReportFileName(oldfilename, newfilename);
        reportFooter.updateSubReportFileName(oldfilename, newfilename);
        pageFooter.updateSubReportFileName(oldfilename, newfilename);
        for (int i = 0; i < reportTables.size(); i++) {
            ReportTable tbl = reportTables.elementAt(i);
            tbl.updateSubReportFileName(oldfilename, newfilename);
        }
        if (subReports != null) {
            for (int i = 0; i < subReports.size(); i++) {
                SubReportObject sr = subReports.elementAt(i);
                // Only entries whose name equals oldfilename are renamed; a null oldfilename
                // matches no entry here.
                if (sr.getFileName() != null && sr.getFileName().equals(oldfilename)) {
                    sr.setFileName(newfilename);
                }
            }
        }
    }

    /**
     * This method sets the HTML export parameters for charts that are part of the report objects
     * and also for drill down and sub reports.
     * @param dirLocation, this is the directory location where the chart images need to go.
     * @param url, url used for the chart images.
     * @param fileName specifies the base name of the chart image files.
     */
    public void setChartExportHTMLParameters(String dirLocation, String url, String fileName) {
        // A formatting failure is logged and ignored, so the export parameters are still set.
        try {
            formatTable();
        } catch (Exception e) {
            LOGGER.log(Level.FINE, "Cannot format table", e);
        }

        pageHeader.setHTMLParameters(dirLocation, url, fileName);
        reportHeader.setHTMLParameters(dirLocation, url, fileName);
        reportFooter.setHTMLParameters(dirLocation, url, fileName);
        pageFooter.setHTMLParameters(dirLocation, url, fileName);
        for (int i = 0; i < reportTables.size(); i++) {
            ReportTable tbl = reportTables.elementAt(i);
            tbl.setHTMLParameters(dirLocation, url, fileName);
        }
        // The sections of this report were set above; the helper only covers its sub reports and
        // drill-down reports.
        setChartExportHTMLParametersHelper(this, dirLocation, url, fileName);
    }

    /**
     * Recursively sets the chart export HTML parameters on all reports (including sub-reports and drilldowns)
     * @param report
     */
    private void setChartExportHTMLParametersHelper(Report report, String dirLocation, String url, String fileName) {
        if (report.subReports != null && report.subReports.size() > 0) {
            // Entry i of this array and element i of subReports stand for the same sub report, so
            // the array must not be longer than the vector or elementAt throws. A null array entry
            // still gets its parameters, but its own sub reports and drill-downs are not visited.
            Report[] subReport = report.getSubReportArray();
            for (int i = 0; i < subReport.length; i++) {
                report.subReports.elementAt(i).setHTMLParameters(dirLocation, url, fileName);
                if (subReport[i] != null) {
                    setChartExportHTMLParametersHelper(subReport[i], dirLocation, url, fileName);
                }
            }
        }
        // Only the direct children of currentNode are loaded here; deeper drill-downs are reached
        // through the currentNode of each loaded report.
        if (report.currentNode != null) {
            for (int i = 0; i < report.currentNode.getChildCount(); i++) {
                DrillDownNode node = report.currentNode.getChildAt(i);
                node.setHTMLParameters(dirLocation, url);
                // Load the drill down report to process it further
                LoadReport lr = new LoadReport();
                lr.setBackupDataUsed(true);
                lr.setRelativeDomainPath(node.getDomainPath());
                try {
                    Report r;
                    // The embedded byte array takes precedence over the file name.
                    if (node.getByteArray() != null) {
                        r = lr.loadReportFromByteArray(node.getByteArray());
                    } else {
                        r = lr.loadReportFromFile(node.getFileName());
                    }
                    setChartExportHTMLParametersHelper(r, dirLocation, url, fileName);
                } catch (Exception ex) {
                    LOGGER.log(Level.FINEST, "Failed to load report", ex);
                }
            }
        }
    }

    /**
     * This method sets the directory path to store the images of the charts for all
     * chart objects in all sections of the report.
     * @param path the directory for the chart images.
     */
    public void setChartPath(String path) {
        pageHeader.setChartPath(path);
        reportHeader.setChartPath(path);
        reportFooter.setChartPath(path);
        pageFooter.setChartPath(path);
        for (int i = 0; i < reportTables.size(); i++) {
            ReportTable tbl = reportTables.elementAt(i);
            tbl.setChartPath(path);
        }
        setChartPathHelper(this, path);
    }

    /**
     * Recursively sets the chart path on all reports (including sub-reports and drilldowns)
     * @param report
     */
    private void setChartPathHelper(Report report, String path) {
        if (report.subReports != null && report.subReports.size() > 0) {
            // As in the HTML helper, array entry i pairs with subReports element i.
            Report[] subReport = report.getSubReportArray(true);
            for (int i = 0; i < subReport.length; i++) {
                report.subReports.elementAt(i).setChartPath(path);
                if (subReport[i] != null) {
                    setChartPathHelper(subReport[i], path);
                }
            }
        }
        if (report.currentNode != null) {
            // This walks the whole node tree below currentNode, including currentNode itself,
            // before any child report is loaded.
            setDrillDownChartPath(report.currentNode, path);//recursive set for nodes
            for (int i = 0; i < report.currentNode.getChildCount(); i++) {
                DrillDownNode node = report.currentNode.getChildAt(i);
                // Load the drill down report to process it further
                LoadReport lr = new LoadReport();
                lr.setBackupDataUsed(true);
                lr.setRelativeDomainPath(node.getDomainPath());
                try {
                    Report r;
                    if (node.getByteArray() != null) {
                        r = lr.loadReportFromByteArray(node.getByteArray());
                    } else {
                        r = lr.loadReportFromFile(node.getFileName());
                    }
                    setChartPathHelper(r, path);
                } catch (Exception ex) {
                    LOGGER.log(Level.FINEST, "Failed to load report", ex);
                }
            }
        }
    }

    /**
     * Sets the chart path for Drilldown and its child nodes
     * @param node
     */
    private void setDrillDownChartPath(DrillDownNode node, String path) {
        node.setChartPath(path);
        for (int i = 0; i < node.getChildCount(); i++) {
            setDrillDownChartPath(node.getChildAt(i), path);
        }
    }

    /**
     * This method sets the directory path to store the images of the report.
     * @param path the directory for the images.
     */
    public void setImagePath(String path) {
        pageHeader.setImagePath(path);
        reportHeader.setImagePath(path);
        reportFooter.setImagePath(path);
        pageFooter.setImagePath(path);
        for (int i = 0; i < reportTables.size(); i++) {
            ReportTable tbl = reportTables.elementAt(i);
            tbl.setImagePath(path);
        }
        setImagePathHelper(this, path);
    }

    /**
     * Recursively sets the image path on all reports (including sub-reports and drilldowns)
     * @param report
     */
    private void setImagePathHelper(Report report, String path) {
        if (report.subReports != null && report.subReports.size() > 0) {
            Report[] subReport = report.getSubReportArray(true);
            for (int i = 0; i < subReport.length; i++) {
                report.subReports.elementAt(i).setImagePath(path);
                if (subReport[i] != null) {
                    setImagePathHelper(subReport[i], path);
                }
            }
        }
        if (report.currentNode != null) {
            setDrillDownImagePath(report.currentNode, path);//recursive set for nodes
            for (int i = 0; i < report.currentNode.getChildCount(); i++) {
                DrillDownNode node = report.currentNode.getChildAt(i);
                // Load the drill down report to process it further
                LoadReport lr = new LoadReport();
                lr.setBackupDataUsed(true);
                lr.setRelativeDomainPath(node.getDomainPath());
                try {
                    Report r;
                    if (node.getByteArray() != null) {
                        r = lr.loadReportFromByteArray(node.getByteArray());
                    } else {
                        r = lr.loadReportFromFile(node.getFileName());
                    }
                    setImagePathHelper(r, path);
                } catch (Exception ex) {
                    LOGGER.log(Level.FINEST, "Failed to load report", ex);
                }
            }
        }
    }

    /**
     * Sets the image path for Drilldown and its child nodes
     * @param node
     */
    private void setDrillDownImagePath(DrillDownNode node, String path) {
        node.setImagePath(path);
        for (int i = 0; i < node.getChildCount(); i++) {
            setDrillDownImagePath(node.getChildAt(i), path);
        }
    }

    /**
     * This method gets the path of the sub report files.
     * @return the path (subReportPath) where the sub report files are.
     */
    public String getSubReportPath() {
        return subReportPath;
    }

    /**
     * This method sets the path of the sub report files and rebuilds the sub report array.
     * A null path is ignored.
     * @param path contains the path of the sub report files
     */
    public void setSubReportPath(String path) {
        // A null path keeps the previous path and changes nothing.
        if (path == null) {
            return;
        }

        subReportPath = path;
        pageHeader.setSubReportPath(path);
        reportHeader.setSubReportPath(path);
        reportFooter.setSubReportPath(path);
        pageFooter.setSubReportPath(path);
        for (int i = 0; i < reportTables.size(); i++) {
            ReportTable tbl = reportTables.elementAt(i);
            tbl.setSubReportPath(path);
        }
        // The sub report array is rebuilt last, after every section, table and the helper have
        // received the new path.
        setSubReportPathHelper(this, path);
        createSubReportArray(true);
    }
}
