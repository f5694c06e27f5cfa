/*
 * Evaluates a named report formula by resolving its source text to an Operand and caching that
 * operand for later calls. The short getValue overloads all funnel into the fourteen-argument
 * form, which tries, in order: a shortcut to an aggregation table's value, the cached operand, a
 * same-named formula from the report, and finally parsing the text with NewFormulaParser. The name
 * and text are saved and loaded in a binary form (write/read) and an XML form (writeXML/readXML).
 * read only stores the parse context, so parseThisFormula must follow it before the formula has an
 * operand, while readXML parses at once.
 */
package sellerio.reportdesigner.report;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbUtil;
import sellerio.common.util.internal.XMLUtil;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;

public class Formula extends Operand implements Comparable<Formula> {
    private static final Logger LOGGER = Logger.getLogger(Formula.class.getName());
    /**
     * Parse context stored by read and used only by parseThisFormula; readXML parses with its own
     * arguments and leaves these fields unset.
     */
    private Vector<Vector<Formula>> formulas;
    private Vector queryParams;
    private Vector formulaParams;
    String name;
    String text;
    /**
     * Cached operand, either produced by the parser or another Formula found in the report by
     * name; null means getValue must resolve it again.
     */
    Operand formula;
    /**
     * Set true at the start of each evaluation and cleared when the text uses page, section or
     * script values or when evaluation is deferred, so callers can tell the result may need
     * recomputing.
     */
    public boolean calculated = false;
    /**
     * A value of -1 means no subreport; an index of zero or more makes getValue load that
     * subreport and evaluate against its first table.
     */
    int subReportIndex = -1;

    public Formula() {
    }

    public Formula(String name) {
        this.name = name;
    }

    public Formula(String name, String text) {
        this.name = name;
        this.text = text;
    }

    /**
     * Returns the name of this formula.
     *
     * @return the name of the formula
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name of this formula.
     *
     * @param name the name of the formula
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the text of this formula.
     *
     * @return the text of the formula
     */
    public String getText() {
        return text;
    }

    /**
     * Sets the text of this formula.
     *
     * @param text the text of the formula
     */
    public void setText(String text) {
        this.text = text;
        // Dropping the cached operand forces the next getValue to parse the new text instead of
        // reusing the old result.
        formula = null;
    }

    public Operand getFormula() {
        return formula;
    }

    public void setFormula(Operand op) {
        formula = op;
    }

    public int getSubReportIndex() {
        return subReportIndex;
    }

    public void setSubReportIndex(int index) {
        subReportIndex = index;
    }
    /**
     * Each shorter overload passes false or null for the arguments it lacks and ends in the
     * fourteen-argument form.
     */
    public Object getValue(ReportTable table, int index, int page, int section, int totalpages, int totalsections,
            Report report, ReportCell cell, Object dataobj)
            throws Exception {
        return getValue(table, index, page, section, totalpages, totalsections, report, cell, dataobj, false, null, null);
    }

    @Override
    public Object getValue(ReportTable table, int index, int page, int section, int totalpages, int totalsections,
            Report report, ReportCell cell, Object dataobj, boolean secondRound)
            throws Exception {
        return getValue(table, index, page, section, totalpages, totalsections, report, cell, dataobj, secondRound, null, null);
    }

    @Override
    public Object getValue(ReportTable table, int index, int page, int section, int totalpages, int totalsections,
            Report report, ReportCell cell, Object dataobj, boolean secondRound, Vector preAggCol, Vector resultCol)
            throws Exception {
        return getValue(table, index, page, section, totalpages, totalsections, report, cell, dataobj, secondRound, preAggCol, resultCol, null);
    }

    @Override
    public Object getValue(ReportTable table, int index, int page, int section, int totalpages, int totalsections,
            Report report, ReportCell cell, Object dataobj, boolean secondRound, Vector preAggCol, Vector resultCol, ColData[] colData)
            throws Exception {
        return getValue(table, index, page, section, totalpages, totalsections, report, cell, dataobj, secondRound, preAggCol, resultCol, colData, false);
    }

    /**
     * When errorChecking is false, failures are logged and the method returns null; when it is
     * true, failures other than a deferral are rethrown.
     */
    public Object getValue(ReportTable table, int index, int page, int section, int totalpages, int totalsections,
            Report report, ReportCell cell, Object dataobj, boolean secondRound, Vector preAggCol, Vector resultCol, ColData[] colData,
            boolean errorChecking)
                    throws Exception {

        ReportTable aggrTbl = null;
        if (table instanceof ReportTreeTable) {
            aggrTbl = ((ReportTreeTable) table).getAggregationTable();
        }

        if (aggrTbl != null) {
            LOGGER.finest("Formula: " + text);
            try {
                int strIdx = -1;
                // strIdx is the prefix length, so the column number starts right after it; for
                // "SUM(COL(3))", strIdx is 8 and endIdx is 11 - 2 = 9, giving "3" and returning
                // row 0 of aggregation column 3.
                if (text.startsWith("SUM(COL(")) {
                    strIdx = 8;
                } else if (text.startsWith("MAX(COL(")) {
                    strIdx = 8;
                } else if (text.startsWith("MIN(COL(")) {
                    strIdx = 8;
                } else if (text.startsWith("COUNT(COL(")) {
                    strIdx = 10;
                } else if (text.startsWith("AVG(COL(")) {
                    strIdx = 8;
                } else if (text.startsWith("FIRST(COL(")) {
                    strIdx = 10;
                } else if (text.startsWith("LAST(COL(")) {
                    strIdx = 9;
                } else if (text.startsWith("SUMSQUARE(COL(")) {
                    strIdx = 14;
                } else if (text.startsWith("VARIANCE(COL(")) {
                    strIdx = 13;
                } else if (text.startsWith("STDDEV(COL(")) {
                    strIdx = 11;
                } else if (text.startsWith("COUNTDISTINCT(COL(")) {
                    strIdx = 18;
                }

                int endIdx = -1;
                if (text.endsWith("))")) {
                    endIdx = text.length() - 2;
                }

                // Text that matches no prefix or lacks the closing "))" skips the shortcut and
                // goes on to normal evaluation.
                if (strIdx != -1 && endIdx != -1) {
                    int colIdx = Integer.parseInt(text.substring(strIdx, endIdx));

                    return aggrTbl.getColumn(colIdx).getData(0);
                }
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Unknown aggregation type", ex);
            }
        }

        try {
            calculated = true;
            // These functions depend on pagination or script state, so the result is marked not
            // calculated even when evaluation succeeds.
            if ((text != null) && ((text.indexOf("getPage") >= 0) || (text.indexOf("getTotalPages") >= 0) || (text.indexOf("getTotalSections") >= 0) || (text.indexOf("getScriptValue") >= 0))) {
                calculated = false;
            }

            if (subReportIndex >= 0) {
                // report and table are replaced for the rest of this call, so every later lookup
                // and parse runs in the subreport's context.
                report = report.subReports.elementAt(subReportIndex).loadReport(report, table);

                report.formatTable();
                table = report.getReportTables().elementAt(0);
            }

            // The identity check stops the cached operand from calling this same object again and
            // recursing without end.
            if ((this.formula != null) && (this.formula != this)) {
                Object object = this.formula.getValue(table, index, page, section, totalpages, totalsections,
                        report, cell, dataobj, secondRound, preAggCol, resultCol, colData);
                this.datatype = this.formula.getDatatype(report);
                return object;
            } else if (this.name != null) {
                // Takes the first report formula with the same name and caches it, so the next
                // call uses the branch above without searching again.
                for (int i = 0; i < report.formulas.size(); i++) {
                    Formula candidate = report.formulas.elementAt(i);
                    if (candidate.getName().equals(this.name) && (this.formula != candidate)) {
                        this.formula = candidate;

                        Object obj = this.formula.getValue(table, index, page, section, totalpages, totalsections,
                                report, cell, dataobj, secondRound, preAggCol, resultCol, colData);
                        this.datatype = this.formula.getDatatype(report);
                        return obj;
                    }
                }
            }

            if (this.text == null) {
                return null;
            }
            boolean parsed = false;
            try {
                // The report's own formulas come first, followed by those of each loaded
                // subreport; null subreports are skipped.
                Vector<Vector<Formula>> formulaVec = new Vector<Vector<Formula>>();
                formulaVec.add(report.formulas);
                for (int i = 0; (report.subReports != null) && (i < report.subReports.size()); i++) {
                    Report subReport = report.getSubReportArray()[i];
                    if (subReport != null) {
                        formulaVec.add(subReport.formulas);
                    }
                }

                // The text is turned into UTF-8 bytes and read back because the parser takes a
                // Reader.
                ByteArrayInputStream inputStream = new ByteArrayInputStream(this.text.getBytes("UTF-8"));
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");

                NewFormulaParser parser = new NewFormulaParser(inputStreamReader);

                this.formula = parser.parse(formulaVec, report.getQueryParameters(), report.getFormulaParameters(), this.name);
                parsed = true;

                Object obj = this.formula.getValue(table, index, page, section, totalpages, totalsections,
                        report, cell, dataobj, secondRound, preAggCol, resultCol, colData);
                this.datatype = this.formula.getDatatype(report);
                return obj;
            } catch (Exception e) {
                // Only a parse failure is absorbed: the raw text is returned as a string value
                // with datatype 1, while errors from evaluating a parsed operand go on to the
                // outer handler.
                if (parsed) {
                    throw e;
                }
                LOGGER.finest("Cannot determine formula data type, using String");
                this.datatype = 1;
                return this.text;
            }
        } catch (Exception ex) {
            // A deferral message yields null with calculated cleared, rather than being treated as
            // an error.
            if ((ex.getMessage() != null) && ex.getMessage().equals("can not calculate at this time")) {
                LOGGER.log(Level.FINEST, "can not calculate at this time", ex);
                calculated = false;
                return null;
            }
            if (errorChecking) {	//errorChecking = true when we are trying to return an error
                LOGGER.log(Level.FINEST, "Error checking: error getting formula value", ex);
                throw ex;
            }
            // Any other error is logged and ends in the null return below.
            LOGGER.log(Level.FINEST, "Error getting formula value", ex);
        }
        return null;
    }

    /**
     * Writes only the name and then the text; read must consume them in the same order.
     */
    public void write(DataOutput out)
            throws IOException {
        IOUtil.writeStr(out, this.name);
        IOUtil.writeStr(out, this.text);
    }

    public void read(DataInput in, int version, Vector<Vector<Formula>> formulas, Vector queryParams,
            Vector formulaParams)
                    throws Exception {
        try {
            this.name = IOUtil.readStr(in);
            this.text = IOUtil.readStr(in);
            // Streams of versions 71 to 74 store a parameter list after the text, which is read
            // only to advance past it.
            if ((version >= 71) && (version <= 74))
            {
                int len = in.readInt();
                // read blank parameter for compatibility
                for (int i = 0; i < len; i++) {
                    Parameter param = new Parameter();
                    param.read(in, version);
                }
            }

            // Kept for a later parseThisFormula call; no parsing happens here.
            this.formulas = formulas;
            this.queryParams = queryParams;
            this.formulaParams = formulaParams;

            LOGGER.finest("Formula: " + text);
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, "Cannot read data", ex);
            throw ex;
        }
    }

    /**
     * Depends on the context stored by read and needs non-null text.
     */
    public void parseThisFormula()
            throws UnsupportedEncodingException, ParseException {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(this.text.getBytes("UTF-8"));
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");

        NewFormulaParser parser = new NewFormulaParser(inputStreamReader);
        this.formula = parser.parse(this.formulas, this.queryParams, this.formulaParams, this.name);
    }

    public void writeXML(Writer out)
            throws Exception {
        out.write("<FORMULA>\n");
        out.write("<FORMULA_NAME>"
                + XMLUtil.encodeCDATA(this.getName()) + "</FORMULA_NAME>\n");
        out.write("<FORMULA_TEXT>" + XMLUtil.encodeCDATA(this.getText()) + "</FORMULA_TEXT>\n");
        out.write("</FORMULA>\n");
    }

    /**
     * PARAMETER children are read and discarded; FORMULA_TEXT must be present because the text is
     * parsed straight after the loop.
     */
    public void readXML(Node node, int version, Vector<Vector<Formula>> formulas, Vector queryParams, Vector formulaParams)
            throws Exception {
        NodeList nodeList = node.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node child = nodeList.item(i);
            if (child.getNodeName().equalsIgnoreCase("FORMULA_NAME")) {
                this.name = LoadXMLReportHelper.readCDATA(child);
            } else if (child.getNodeName().equalsIgnoreCase("FORMULA_TEXT")) {
                this.text = LoadXMLReportHelper.readCDATA(child);
            } else if (child.getNodeName().equals("PARAMETER")) {
                Parameter param = new Parameter();
                param.readXML(child, version);
            }
        }

        ByteArrayInputStream inputStream = new ByteArrayInputStream(this.text.getBytes("UTF-8"));
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");

        NewFormulaParser parser = new NewFormulaParser(inputStreamReader);
        this.formula = parser.parse(formulas, queryParams, formulaParams, this.name);

    }

    @Override
    public String toString() {
        return "formula:" + text;
    }

    /**
     * Returns true if this formula refers to a given formula.
     *
     * @param formula the formula
     * @return true if this formula contains a reference to the given formula
     */
    public boolean formulaReferenced(Formula formula) {
        // This is a plain substring test, so a formula named "Tax" also matches text that contains
        // "@TaxTotal".
        if (this.text.indexOf("@" + formula.getName()) >= 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getDatatype(Report report) {
        // A non-negative datatype is returned as cached; otherwise the operand is asked once and
        // its answer is kept.
        if (this.datatype >= 0) {
            return this.datatype;
        }
        if (this.formula != null) {
            try {
                datatype = formula.getDatatype(report);
            } catch (Exception ex) {
                LOGGER.log(Level.FINEST, "Cannot determine data type", ex);
            }
        }

        return datatype;
    }

    /**
     * The copy shares the same operand object and does not carry the stored parse context.
     */
    public Formula copy() {
        Formula copied = new Formula(name, text);
        copied.calculated = calculated;
        copied.datatype = datatype;
        copied.formula = formula;
        copied.subReportIndex = subReportIndex;
        return copied;
    }

    /**
     * Overloads rather than overrides Object.equals, and compares evaluation state only, not the
     * name or text.
     */
    public boolean equals(Formula other) {
        if (other == this) {
            return true;
        }
        if (other.calculated != calculated) {
            return false;
        }
        if (other.datatype != datatype) {
            return false;
        }
        if (other.formula != formula) {
            return false;
        }
        if (other.subReportIndex != subReportIndex) {
            return false;
        }
        return true;
    }

    @Override
    public int compareTo(Formula other) {
        // Orders by name without regard to case, and null names sort as empty strings.
        return QbUtil.emptyStringIfNull(name).compareToIgnoreCase(QbUtil.emptyStringIfNull(other.name));
    }
}
