/*
 * Evaluates one named function call from a report formula: column aggregates, math, string, date
 * and time, logic and comparison functions, table-position helpers, and functions from the
 * report's custom registry. Each getValue call copies its evaluation context into fields, then a
 * long name dispatch, matched ignoring case, picks a branch. The branch evaluates its argument
 * operands through the typed helpers (getdouble, getString, getBoolean, getDate,
 * getCalendarField), which reuse that stored context. Each branch also sets the inherited datatype
 * code, which getDatatype can also work out and cache without evaluating. Aggregates first try
 * values handed in by the caller, then values cached on the table, and only then gather column
 * data into a DataSet and compute.
 */
package sellerio.reportdesigner.report;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.DataSet;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.util.ColInfo;
import sellerio.reportdesigner.util.ICustomDefinedFunctions;
import sellerio.reportdesigner.util.NumericFormat;
import sellerio.reportdesigner.util.internal.FormatUtil;
import sellerio.util.IFunctionConstants;

/**
 * Datatype codes as used in this class: 0 for numbers (returned as Double), 1 for strings, 2 for
 * Boolean, and 3, 4 and 5 for java.sql Date, Time and Timestamp (the mapping median, max and min
 * apply to their results). Code 6 marks an operand that names a calendar field. The datatype field
 * is inherited from Operand, and getDatatype recomputes it whenever it is negative.
 */
public class Function extends Operand implements IFunctionConstants {

    private static final Logger LOGGER = Logger.getLogger(Function.class.getName());

    /**
     * Compared ignoring case against the built-in names, but exactly (case-sensitive) against
     * custom registry names in isCustomDefinedFunction.
     */
    String functionName;
    /**
     * Argument operands in positional order; every helper casts elements to Operand, so any other
     * element type fails with a ClassCastException when it is evaluated.
     */
    Vector args = new Vector();
    /**
     * Evaluation context written by the full getValue on every call and read by the argument
     * helpers. Each argument is therefore evaluated against the same table, row index, page and
     * section as the function itself, and the next call replaces the context.
     */
    private ReportTable table = null;
    private int index, page, section, totalpages, totalsections;
    private Report report;
    private ReportCell cell;
    private Object dataobj;
    /**
     * found is scratch state for findIndex: once a branch of the recursion reaches the target
     * table, later sibling tables stop adding to the running sum.
     */
    private boolean secondRound, found;
    /**
     * Entries are int[] pairs {column index, aggregation code}, matched by position to the entries
     * of resultCol; getComputedValue searches them before any data is gathered.
     */
    private Vector preAggCol;
    private Vector resultCol;
    private ColData[] colData;
    /**
     * Taken once per instance at construction; getAddress turns it into the suffix of the DataSet
     * names this instance creates.
     */
    private int uniqueNumber = QbUtil.nextNumber();
    private String address;
    /**
     * Field size handed to every DataSet this class constructs.
     */
    private int charLen = ServerMessage.getMaxFieldSize();

    /**
     * Keeps the given vector reference itself, so later changes to that vector change this
     * function's arguments.
     */
    public Function(String functionName, Vector args) {
        this.functionName = functionName;
        this.args = args;
    }

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public Vector getArgs() {
        return args;
    }

    public void setArgs(Vector args) {
        this.args = args;
    }

    /**
     * Overload without pre-aggregated columns: with null preAggCol, getComputedValue finds
     * nothing, so aggregates are computed from table data or the table cache.
     */
    @Override
    public Object getValue(ReportTable table, int index, int page, int section, int totalpages, int totalsections,
            Report r, ReportCell cell,
            Object dataobj, boolean secondRound) throws Exception {
        return getValue(table, index, page, section, totalpages, totalsections, r, cell, dataobj, secondRound, null, null);
    }

    /**
     * Overload that supplies pre-aggregated results but no column data; forwards null for colData.
     */
    @Override
    public Object getValue(ReportTable table, int index, int page, int section, int totalpages, int totalsections,
            Report r, ReportCell cell,
            Object dataobj, boolean secondRound, Vector preAggCol, Vector resultCol) throws Exception {
        return getValue(table, index, page, section, totalpages, totalsections, r, cell, dataobj, secondRound, preAggCol, resultCol, null);
    }

    /**
     * Full evaluation: stores the context, returns a typed default when any argument slot is null,
     * then dispatches on functionName. Every branch sets datatype to match the kind of value it
     * returns. A name that matches no branch and is not a custom function ends in the final
     * exception.
     */
    @Override
    public Object getValue(ReportTable table, int index, int page, int section, int totalpages, int totalsections,
            Report r, ReportCell cell,
            Object dataobj, boolean secondRound, Vector preAggCol, Vector resultCol, ColData[] colData) throws Exception {
        this.table = table;
        this.index = index;
        this.page = page;
        this.section = section;
        this.totalpages = totalpages;
        this.totalsections = totalsections;
        report = r;
        this.cell = cell;
        this.dataobj = dataobj;
        this.secondRound = secondRound;
        this.preAggCol = preAggCol;
        this.resultCol = resultCol;
        this.colData = colData;
        // A null slot in args (not a null value, but a missing operand) skips evaluation entirely.
        // The default depends on the datatype: for example a function whose type is 0 yields 0.0,
        // type 1 yields "", type 2 yields FALSE, and any other type yields null. The type is
        // worked out first only when it is still -1.
        boolean nullFound = false;
        for (int i = 0; args != null && i < args.size(); i++) {
            if (args.elementAt(i) == null) {
                nullFound = true;
            }
        }
        if (nullFound) {
            if (datatype == -1) {
                datatype = getDatatype(r);
            }
            if (datatype == 0) {
                return 0.0;
            } else if (datatype == 1) {
                return "";
            } else if (datatype == 2) {
                return Boolean.FALSE;
            } else {
                return null;
            }
        }
        // Each aggregate name maps to a fixed code for computeAggregation. getAggregation uses the
        // same name-to-code mapping, so the two lists must change together.
        if (functionName.equalsIgnoreCase("average") || functionName.equalsIgnoreCase("AVG")) {
            short agg = 5;
            datatype = 0;
            return computeAggregation(table, agg);
        } else if (functionName.equalsIgnoreCase("median")) {
            short agg = 12;
            Object object = computeAggregation(table, agg);
            if (object instanceof java.sql.Timestamp) {
                datatype = 5;
            } else if (object instanceof java.sql.Time) {
                datatype = 4;
            } else if (object instanceof java.sql.Date) {
                datatype = 3;
            } else if (object instanceof String) {
                datatype = 1;
            } else {
                datatype = 0;
            }
            return object;
        } else if (functionName.equalsIgnoreCase("count")) {
            short agg = 4;
            datatype = 0;
            return computeAggregation(table, agg);
        } else if (functionName.equalsIgnoreCase("countdistinct")) {
            short agg = 11;
            datatype = 0;
            return computeAggregation(table, agg);
        } else if (functionName.equalsIgnoreCase("max")) {
            short agg = 2;
            Object object = computeAggregation(table, agg);
            if (object instanceof java.sql.Timestamp) {
                datatype = 5;
            } else if (object instanceof java.sql.Time) {
                datatype = 4;
            } else if (object instanceof java.sql.Date) {
                datatype = 3;
            } else if (object instanceof String) {
                datatype = 1;
            } else {
                datatype = 0;
            }
            return object;
        } else if (functionName.equalsIgnoreCase("min")) {
            short agg = 3;
            Object object = computeAggregation(table, agg);
            if (object instanceof java.sql.Timestamp) {
                datatype = 5;
            } else if (object instanceof java.sql.Time) {
                datatype = 4;
            } else if (object instanceof java.sql.Date) {
                datatype = 3;
            } else if (object instanceof String) {
                datatype = 1;
            } else {
                datatype = 0;
            }
            return object;
        } else if (functionName.equalsIgnoreCase("stddev")) {
            short agg = 10;
            datatype = 0;
            return computeAggregation(table, agg);
        } else if (functionName.equalsIgnoreCase("sum")) {
            short agg = 1;
            datatype = 0;
            return computeAggregation(table, agg);
        } else if (functionName.equalsIgnoreCase("sumsquare")) {
            short agg = 8;
            datatype = 0;
            return computeAggregation(table, agg);
        } else if (functionName.equalsIgnoreCase("variance")) {
            short agg = 9;
            datatype = 0;
            return computeAggregation(table, agg);
        } else if (functionName.equalsIgnoreCase("first")) {
            short agg = 6;
            return computeAggregation(table, agg);
        } else if (functionName.equalsIgnoreCase("last")) {
            short agg = 7;
            return computeAggregation(table, agg);
        } else if (functionName.equalsIgnoreCase("none")) {
            short agg = 0;
            return computeAggregation(table, agg);
        } else if (functionName.equalsIgnoreCase("getColumnCount")) {
            datatype = 0;
            return (double) table.getColumnCount();
        } else if (functionName.equalsIgnoreCase("getGroupIndex")) {
            datatype = 0;
            return (double) findGroupIndex(r.getReportTables().elementAt(0), table, 0);
        } else if (functionName.equalsIgnoreCase("getRowIndex")) {
            datatype = 0;
            return (double) findIndex(r.getReportTables().elementAt(0), table, index);
        } else if (functionName.equalsIgnoreCase("getRowIndexOfCurrentTable")) {
            datatype = 0;
            return (double) findIndex(table, table, index);
        } else if (functionName.equalsIgnoreCase("getTotalRowIndex")) {
            datatype = 0;
            return (double) findTotalIndex(r.getReportTables().elementAt(0));
        } else if (functionName.equalsIgnoreCase("getTotalRowIndexOfCurrentTable")) {
            datatype = 0;
            return (double) findTotalIndex(table);
        } else if (functionName.equalsIgnoreCase("getSiblingCount")) {
            datatype = 0;
            int siblingCount = 0;
            ReportTable parent = r.getParentTable(table);
            if (parent instanceof ReportTreeTable) {
                siblingCount = ((ReportTreeTable) parent).getSubTable().size();
            }
            return (double) siblingCount;
        } else if (functionName.equalsIgnoreCase("getChildCount")) {
            datatype = 0;
            int childCount = 0;
            if (table instanceof ReportTreeTable) {
                childCount = ((ReportTreeTable) table).getSubTable().size();
            }
            return (double) childCount;
        } else if (functionName.equalsIgnoreCase("abs")) {
            datatype = 0;
            return computeMath1((short) 23);
        } else if (functionName.equalsIgnoreCase("acos")) {
            datatype = 0;
            return computeMath1((short) 6);
        } else if (functionName.equalsIgnoreCase("asin")) {
            datatype = 0;
            return computeMath1((short) 8);
        } else if (functionName.equalsIgnoreCase("atan")) {
            datatype = 0;
            return computeMath1((short) 10);
        } else if (functionName.equalsIgnoreCase("atan2")) {
            datatype = 0;
            return computeMath2((short) 11);
        } else if (functionName.equalsIgnoreCase("ceil")) {
            datatype = 0;
            return computeMath1((short) 13);
        } else if (functionName.equalsIgnoreCase("cos")) {
            datatype = 0;
            return computeMath1((short) 7);
        } else if (functionName.equalsIgnoreCase("e")) {
            datatype = 0;
            return Double.valueOf(Math.E);
        } else if (functionName.equalsIgnoreCase("exp")) {
            datatype = 0;
            return computeMath1((short) 14);
        } else if (functionName.equalsIgnoreCase("factorial")) {
            datatype = 0;
            return computeMath1((short) 33);
        } else if (functionName.equalsIgnoreCase("floor")) {
            datatype = 0;
            return computeMath1((short) 15);
        } else if (functionName.equalsIgnoreCase("log")) {
            datatype = 0;
            return computeMath1((short) 16);
        } else if (functionName.equalsIgnoreCase("mod")) {
            datatype = 0;
            return computeMath2((short) 4);
        } else if (functionName.equalsIgnoreCase("pi")) {
            datatype = 0;
            return Double.valueOf(Math.PI);
        } else if (functionName.equalsIgnoreCase("pow")) {
            datatype = 0;
            return computeMath2((short) 19);
        } else if (functionName.equalsIgnoreCase("random")) {
            // random ignores arguments and gives a new value on each evaluation, so repeated
            // renders differ.
            datatype = 0;
            return Math.random();
        } else if (functionName.equalsIgnoreCase("rint")) {
            datatype = 0;
            return computeMath1((short) 21);
        } else if (functionName.equalsIgnoreCase("sin")) {
            datatype = 0;
            return computeMath1((short) 9);
        } else if (functionName.equalsIgnoreCase("sqrt")) {
            datatype = 0;
            return computeMath1((short) 22);
        } else if (functionName.equalsIgnoreCase("tan")) {
            datatype = 0;
            return computeMath1((short) 12);
        } else if (functionName.equalsIgnoreCase("toDegrees")) {
            datatype = 0;
            return computeMath1((short) 17);
        } else if (functionName.equalsIgnoreCase("toRadians")) {
            datatype = 0;
            return computeMath1((short) 18);
        } else if (functionName.equalsIgnoreCase("toString")) {
            datatype = 1;
            checkNumberOfArgs(new int[]{1, 2, 3});
            // One argument uses Number.toString on the raw value, e.g. 2.5 gives "2.5"; a null
            // value becomes the Integer 0 in getNumber and gives "0".
            if (args.size() == 1) {
                return getNumber(args.elementAt(0)).toString();
            }
            double tmp = getdouble(args.elementAt(0));
            int decPt = getDouble(args.elementAt(1)).intValue();
            // A negative decimal count is clamped to 0 before formatting.
            if (decPt < 0) {
                decPt = 0;
            }
            String s = Double.valueOf(tmp).toString();
            // Digits after the point in Double.toString, e.g. 3.14159 gives 5; truncation happens
            // only when there are more digits than requested.
            int noDec = s.length() - s.indexOf('.') - 1;
            // Truncates toward zero when the third argument is false: 3.14159 with 2 decimals
            // gives floor(314.159)/100 = 3.14, and -3.149 is handled as 3.149 then negated back to
            // -3.14.
            if (args.size() == 3 && decPt > 0
                    && !getboolean(args.elementAt(2))) {
                if (noDec > decPt) {
                    boolean positive = true;
                    if (tmp < 0) {
                        positive = false;
                    }
                    tmp = Math.abs(tmp);
                    tmp = Math.floor(tmp * Math.pow(10, decPt)) / Math
                            .pow(10, decPt);
                    if (!positive) {
                        tmp *= -1;
                    }
                }
            }
            // The value, truncated or not, is formatted with NumericFormat set to decPt decimals.
            NumericFormat numFormat = new NumericFormat();
            numFormat.decimal = decPt;
            return numFormat.format(tmp);
        } else if (functionName.equalsIgnoreCase("getHeader")) {
            datatype = 1;
            checkNumberOfArgs(1);
            // Only a column reference can supply a header; any other operand raises an exception.
            if ((Operand) args.elementAt(0) instanceof ScriptReportElement) {
                return ((ScriptReportElement) args.elementAt(0)).getHeader(table);
            } else {
                String msg = LanguageEncoder.getText(
                        "Wrong argument type, expecting a Column Field");
                throw new Exception(msg);
            }
        } else if (functionName.equalsIgnoreCase("getPage")) {
            datatype = 1;
            // With more than one section the page text includes the section, e.g. page 3, section
            // 2 gives "3-2"; otherwise "3".
            return totalsections > 1 ? page + "-" + section : page + "";
        } else if (functionName.equalsIgnoreCase("getTotalPages")) {
            datatype = 1;
            // A totalpages of -1 yields the literal marker "#TP" in place of a count.
            if (totalpages == -1) {
                return "#TP";
            } else {
                return totalpages + "";
            }
        } else if (functionName.equalsIgnoreCase("getTotalSections")) {
            datatype = 1;
            return totalsections + "";
        } else if (functionName.equalsIgnoreCase("indexOf")) {
            datatype = 0;
            checkNumberOfArgs(new int[]{2, 3});
            String string = getString(args.elementAt(0));
            String pattern = getString(args.elementAt(1));
            // A null source string gives -1.0 without evaluating further; a start index beyond the
            // end also gives -1 under String.indexOf.
            if (string == null) {
                return -1.0;
            }
            if (args.size() == 2) {
                return (double) string.indexOf(pattern);
            } else {
                int start = getDouble(args.elementAt(2)).intValue();
                return (double) string.indexOf(pattern, start);
            }
        } else if (functionName.equalsIgnoreCase("insert")) {
            datatype = 1;
            checkNumberOfArgs(3);
            String string = getString(args.elementAt(0));
            int charNum = getDouble(args.elementAt(1)).intValue();
            String newChars = getString(args.elementAt(2));
            // Inserts at the given character position, e.g. "abc", 1, "X" gives "aXbc"; a position
            // outside 0..length makes StringBuffer throw.
            return new StringBuffer(string).insert(charNum, newChars)
                    .toString();
        } else if (functionName.equalsIgnoreCase("lastIndexOf")) {
            datatype = 0;
            checkNumberOfArgs(new int[]{2, 3});
            String string = getString(args.elementAt(0));
            String pattern = getString(args.elementAt(1));
            if (args.size() == 2) {
                return (double) string.lastIndexOf(pattern);
            } else {
                int start = getDouble(args.elementAt(2)).intValue();
                return (double) string.lastIndexOf(pattern, start);
            }
        } else if (functionName.equalsIgnoreCase("replace")) {
            datatype = 1;
            checkNumberOfArgs(new int[]{3, 4});
            // Three arguments replace by text through QbUtil.replace; four arguments replace a
            // character range.
            if (args.size() == 3) {
                String string = getString(args.elementAt(0));
                String oldStr = getString(args.elementAt(1));
                String newStr = getString(args.elementAt(2));
                return QbUtil.replace(string, oldStr, newStr);
            } else {
                String string = getString(args.elementAt(0));
                int start = getDouble(args.elementAt(1)).intValue();
                int end = getDouble(args.elementAt(2)).intValue();
                String newStr = getString(args.elementAt(3));
                // Range form keeps text before start and from end onward, e.g. "abcdef", 1, 3,
                // "XY" gives "aXYdef".
                return string.substring(0, start) + newStr + string.substring(end);
            }
        } else if (functionName.equalsIgnoreCase("setMaxLength")) {
            datatype = 1;
            checkNumberOfArgs(2);
            String string = getString(args.elementAt(0));
            int val = getDouble(args.elementAt(1)).intValue();
            // Cuts to at most val characters, e.g. "abcdef", 3 gives "abc"; a negative length or a
            // shorter string is returned unchanged.
            if (val >= 0 && string.length() > val) {
                return string.substring(0, val);
            }
            return string;
        } else if (functionName.equalsIgnoreCase("strcmp")) {
            datatype = 0;
            checkNumberOfArgs(2);
            String string1 = getString(args.elementAt(0));
            String string2 = getString(args.elementAt(1));
            // Returns String.compareTo as a double, so the sign carries the order and the
            // magnitude is a character or length difference, e.g. "a" vs "c" gives -2.0.
            return (double) string1.compareTo(string2);
        } else if (functionName.equalsIgnoreCase("strcmpIgnoreCase")) {
            datatype = 0;
            checkNumberOfArgs(2);
            String string1 = getString(args.elementAt(0));
            String string2 = getString(args.elementAt(1));
            return (double) string1.compareToIgnoreCase(string2);
        } else if (functionName.equalsIgnoreCase("strcat")) {
            // strcat takes any number of arguments and converts each by its own datatype before
            // appending.
            datatype = 1;
            StringBuffer strBuf = new StringBuffer();
            for (int i = 0; i < args.size(); i++) {
                int type = ((Operand) args.elementAt(i)).getDatatype(report);
                if (type == 1) {
                    strBuf.append(getString(args.elementAt(i)));
                } else if (type == 0) {
                    strBuf.append(getDouble(args.elementAt(i)).toString());
                } else if (type == 3) {
                    // Dates, times and timestamps use fixed patterns with the report's locale and
                    // time zone, not the column's display format.
                    strBuf.append(FormatUtil.getDateTimeText(r.getLocale(),
                            r.getTimeZone(), "MMM dd,yyyy", getDate(args.elementAt(i))));
                } else if (type == 4) {
                    strBuf.append(FormatUtil.getDateTimeText(r.getLocale(),
                            r.getTimeZone(), "hh:mm:ss", getDate(args.elementAt(i))));
                } else if (type == 5) {
                    strBuf.append(FormatUtil.getDateTimeText(r.getLocale(),
                            r.getTimeZone(), "MMM dd,yyyy hh:mm:ss", getDate(args.elementAt(i))));
                } else if (type == 2) {
                    strBuf.append(getBoolean(args.elementAt(i)).toString());
                } else {
                    strBuf.append(getString(args.elementAt(i)));
                }
            }
            return strBuf.toString();
        } else if (functionName.equalsIgnoreCase("strlen")) {
            datatype = 0;
            checkNumberOfArgs(1);
            return (double) getString(args.elementAt(0)).length();
        } else if (functionName.equalsIgnoreCase("substring")) {
            datatype = 1;
            checkNumberOfArgs(new int[]{2, 3});
            if (args.size() == 2) {
                // Indices are truncated from doubles and follow String.substring, so out-of-range
                // values throw.
                return getString(args.elementAt(0)).substring(
                        getDouble(args.elementAt(1)).intValue());
            } else {
                return getString(args.elementAt(0)).substring(
                        getDouble(args.elementAt(1)).intValue(),
                        getDouble(args.elementAt(2)).intValue());
            }
        } else if (functionName.equalsIgnoreCase("trim")) {
            datatype = 1;
            checkNumberOfArgs(1);
            String str = getString(args.elementAt(0));
            return str == null ? null : str.trim();
        } else if (functionName.equalsIgnoreCase("toLowerCase")) {
            datatype = 1;
            checkNumberOfArgs(1);
            String str = getString(args.elementAt(0));
            return str == null ? null : str.toLowerCase();
        } else if (functionName.equalsIgnoreCase("getAllRowData")) {
            datatype = 1;
            // Uses the row's position inside the current table (findIndex rooted at the table
            // itself).
            int i = findIndex(table, table, index);
            return getAllRowData(table, i);
        } else if (functionName.equalsIgnoreCase("toNumeric")) {
            datatype = 0;
            checkNumberOfArgs(1);
            // Parses the text with Double.valueOf, so non-numeric text raises
            // NumberFormatException.
            return Double.valueOf(getString(args.elementAt(0)));
        } else if (functionName.equalsIgnoreCase("toUpperCase")) {
            datatype = 1;
            checkNumberOfArgs(1);
            String str = getString(args.elementAt(0));
            return str == null ? null : str.toUpperCase();
        } else if (functionName.equalsIgnoreCase("addTime")) {
            // The result type follows the first argument; a negative type falls back to 3. The
            // date goes through Calendar.add in the report's locale and zone, so overflow carries
            // into larger fields. Exceptions inside this branch are logged at WARNING.
            try {
                datatype = ((Operand) args.elementAt(0)).getDatatype(r);
                checkNumberOfArgs(3);
                Calendar cal = createCalendar(r.getLocale(), r.getTimeZone());
                cal.setTime(getDate(args.elementAt(0)));
                cal.add(getCalendarField(args.elementAt(1)),
                        getDouble(args.elementAt(2)).intValue());
                java.util.Date date = cal.getTime();
                if (datatype < 0) {
                    datatype = 3;
                }
                if (datatype == 3) {
                    return date;
                } else if (datatype == 4) {
                    return new java.sql.Time(date.getTime());
                } else if (datatype == 5) {
                    return new java.sql.Timestamp(date.getTime());
                }
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Invalid date/time value", ex);
            }
        } else if (functionName.equalsIgnoreCase("getAmPm")) {
            datatype = 1;
            checkNumberOfArgs(1);
            // Text of the am/pm marker for the date, using the report's locale and zone.
            return FormatUtil.getDateTimeText(r.getLocale(), r.getTimeZone(),
                    "a", getDate(args.elementAt(0)));
        } else if (functionName.equalsIgnoreCase("getCurrentDate")
                || functionName.equalsIgnoreCase("currentDate")) {
            datatype = 3;
            // Current instant split into calendar fields in the report's zone and rebuilt by
            // newDate, newTimestamp or newTime.
            return newDate(new java.util.Date(), r.getLocale(), r.getTimeZone());
        } else if (functionName.equalsIgnoreCase("getCurrentDateTime")
                || functionName.equalsIgnoreCase("currentDateTime")) {
            datatype = 5;
            return newTimestamp(new java.util.Date(), r.getLocale(), r.getTimeZone());
        } else if (functionName.equalsIgnoreCase("getCurrentTime")
                || functionName.equalsIgnoreCase("currentTime")) {
            datatype = 4;
            return newTime(new java.util.Date(), r.getLocale(), r.getTimeZone());
        } else if (functionName.equalsIgnoreCase("getDateTime")) {
            // Returns the raw Calendar value of the chosen field, read in the report's locale and
            // zone; numbering follows Calendar (months start at 0).
            datatype = 0;
            checkNumberOfArgs(2);
            Calendar cal = createCalendar(r.getLocale(), r.getTimeZone());
            cal.setTime(getDate(args.elementAt(0)));
            return (double) cal.get(getCalendarField(args.elementAt(1)));
        } else if (functionName.equalsIgnoreCase("getDayDifference")) {
            datatype = 0;
            checkNumberOfArgs(2);
            // Signed difference of the two instants in milliseconds, first minus second.
            long diff = getDate(args.elementAt(0)).getTime()
                    - getDate(args.elementAt(1)).getTime();
            long abs = Math.abs(diff);
            // Adding one hour before the integer division lets a span up to an hour short of whole
            // days still count: 23 hours gives (82,800,000 + 3,600,000) / 86,400,000 = 1. The sign
            // is restored afterwards.
            int diffDay = (int) Math.floor((abs + 3600000) / 86400000);
            if (diff < 0) {
                diffDay = -1 * diffDay;
            }
            return (double) diffDay;
        } else if (functionName.equalsIgnoreCase("getDayOfWeek")) {
            datatype = 1;
            checkNumberOfArgs(1);
            return FormatUtil.getDateTimeText(r.getLocale(), r.getTimeZone(),
                    "EEEEE", getDate(args.elementAt(0)));
        } else if (functionName.equalsIgnoreCase("getWeekOfYear")) {
            // Week numbering depends on the first-day-of-week and minimal-days rules of the report
            // locale's Calendar.
            datatype = 0;
            checkNumberOfArgs(1);
            Calendar cal = createCalendar(r.getLocale(), r.getTimeZone());
            cal.setTime(getDate(args.elementAt(0)));
            return (double) cal.get(Calendar.WEEK_OF_YEAR);
        } else if (functionName.equalsIgnoreCase("getEra")) {
            datatype = 1;
            checkNumberOfArgs(1);
            return FormatUtil.getDateTimeText(r.getLocale(), r.getTimeZone(),
                    "G", getDate(args.elementAt(0)));
        } else if (functionName.equalsIgnoreCase("getMonth")) {
            datatype = 1;
            checkNumberOfArgs(1);
            return FormatUtil.getDateTimeText(r.getLocale(), r.getTimeZone(),
                    "MMMMM", getDate(args.elementAt(0)));
        } else if (functionName.equalsIgnoreCase("rollTime")) {
            // rollTime keeps the first argument's type, falling back to 3 like addTime, but uses
            // Calendar.roll. Unlike add, roll changes only the chosen field and wraps without
            // touching larger fields.
            datatype = ((Operand) args.elementAt(0)).getDatatype(r);
            Calendar cal = createCalendar(
                    r.getLocale(), r.getTimeZone());
            cal.setTime(getDate(args.elementAt(0)));
            int field = getCalendarField(args.elementAt(1));
            int amt = getDouble(args.elementAt(2)).intValue();
            // The sign gives the direction and the magnitude the number of single-step rolls, e.g.
            // -3 rolls down three times; 0 leaves the date unchanged.
            boolean up = amt > 0;
            amt = (int) Math.abs((double) amt);
            for (int i = 0; i < amt; i++) {
                cal.roll(field, up);
            }
            java.util.Date date = cal.getTime();
            if (datatype < 0) {
                datatype = 3;
            }
            if (datatype == 3) {
                return date;
            } else if (datatype == 4) {
                return new java.sql.Time(date.getTime());
            } else if (datatype == 5) {
                return new java.sql.Timestamp(date.getTime());
            }
        } else if (functionName.equalsIgnoreCase("printDate")) {
            datatype = 1;
            checkNumberOfArgs(new int[]{1, 2});
            // One argument prints java.sql.Date.toString (year-month-day); two arguments format
            // with the pattern text through FormatUtil.
            java.util.Date date = newDate(getDate(args.elementAt(0)),
                    r.getLocale(), r.getTimeZone());
            if (args.size() == 1) {
                return date.toString();
            }
            return FormatUtil.getDateTimeText(r.getLocale(), r.getTimeZone(),
                    getString(args.elementAt(1)), date);
        } else if (functionName.equalsIgnoreCase("printDateTime")) {
            datatype = 1;
            checkNumberOfArgs(new int[]{1, 2});
            // Same as printDate but keeps the time of day by rebuilding a Timestamp.
            java.util.Date date = newTimestamp(getDate(args.elementAt(0)),
                    r.getLocale(), r.getTimeZone());
            if (args.size() == 1) {
                return date.toString();
            }
            return FormatUtil.getDateTimeText(r.getLocale(), r.getTimeZone(),
                    getString(args.elementAt(1)), date);
        } else if (functionName.equalsIgnoreCase("printTime")) {
            datatype = 1;
            checkNumberOfArgs(new int[]{1, 2});
            // Same as printDate but rebuilds a Time, so only the time of day is printed.
            java.util.Date date = newTime(getDate(args.elementAt(0)),
                    r.getLocale(), r.getTimeZone());
            if (args.size() == 1) {
                return date.toString();
            }
            return FormatUtil.getDateTimeText(r.getLocale(), r.getTimeZone(),
                    getString(args.elementAt(1)), date);
        } else if (functionName.equalsIgnoreCase("toDate")) {
            datatype = 5;
            // The numeric argument is taken as milliseconds since the epoch, with the fraction
            // dropped by the long cast.
            return new java.sql.Timestamp((long) getdouble(args.elementAt(0)));
        } else if (functionName.equalsIgnoreCase("add")) {
            // Left fold over all arguments; with one argument the value is returned as is.
            datatype = 0;
            double number = getdouble(args.elementAt(0));
            for (int i = 1; i < args.size(); i++) {
                number += getdouble(args.elementAt(i));
            }
            return number;
        } else if (functionName.equalsIgnoreCase("subtract")) {
            datatype = 0;
            // Subtracts every later argument from the first, e.g. subtract(10, 3, 2) gives 5.0.
            double number = getdouble(args.elementAt(0));
            for (int i = 1; i < args.size(); i++) {
                number -= getdouble(args.elementAt(i));
            }
            return number;
        } else if (functionName.equalsIgnoreCase("multiply")) {
            datatype = 0;
            double number = getdouble(args.elementAt(0));
            for (int i = 1; i < args.size(); i++) {
                number *= getdouble(args.elementAt(i));
            }
            return number;
        } else if (functionName.equalsIgnoreCase("divide")) {
            datatype = 0;
            // Uses only the first two arguments; plain double division, so dividing by 0 yields
            // Infinity or NaN instead of throwing.
            double number1 = getdouble(args.elementAt(0));
            double number2 = getdouble(args.elementAt(1));
            return number1 / number2;
        } else if (functionName.equalsIgnoreCase("and")) {
            datatype = 2;
            // Stops at the first false argument, so later arguments are not evaluated; with no
            // arguments the result is TRUE.
            for (int i = 0; i < args.size(); i++) {
                boolean b = getboolean(args.elementAt(i));
                if (!b) {
                    return Boolean.FALSE;
                }
            }
            return Boolean.TRUE;
        } else if (functionName.equalsIgnoreCase("or")) {
            datatype = 2;
            // Stops at the first true argument; with no arguments the result is FALSE.
            for (int i = 0; i < args.size(); i++) {
                boolean b = getboolean(args.elementAt(i));
                if (b) {
                    return Boolean.TRUE;
                }
            }
            return Boolean.FALSE;
        } else if (functionName.equalsIgnoreCase("not")) {
            return !getboolean(args.elementAt(0));
        } else if (functionName.equalsIgnoreCase("nand")) {
            datatype = 2;
            // Because && short-circuits, arguments after the first false are not evaluated;
            // nand(true, false) gives true.
            boolean b = getboolean(args.elementAt(0));
            for (int i = 1; i < args.size(); i++) {
                b = b && getboolean(args.elementAt(i));
            }
            return !b;
        } else if (functionName.equalsIgnoreCase("nor")) {
            datatype = 2;
            // || short-circuits likewise once any argument is true; nor(false, false) gives true.
            boolean b = getboolean(args.elementAt(0));
            for (int i = 1; i < args.size(); i++) {
                b = b || getboolean(args.elementAt(i));
            }
            return !b;
        } else if (functionName.equalsIgnoreCase("xnor")) {
            datatype = 2;
            // xnor and xor read exactly the first two arguments and ignore any others.
            boolean b1 = getboolean(args.elementAt(0));
            boolean b2 = getboolean(args.elementAt(1));
            return (b1 && b2 || !b1 && !b2);
        } else if (functionName.equalsIgnoreCase("xor")) {
            datatype = 2;
            boolean b1 = getboolean(args.elementAt(0));
            boolean b2 = getboolean(args.elementAt(1));
            return (b1 && !b2 || !b1 && b2);
        } else if (functionName.equalsIgnoreCase("within")) {
            datatype = 2;
            return compare((short) 0);
        } else if (functionName.equalsIgnoreCase("greaterThanEqualTo")) {
            datatype = 2;
            return compare((short) 1);
        } else if (functionName.equalsIgnoreCase("lessThanEqualTo")) {
            datatype = 2;
            return compare((short) 2);
        } else if (functionName.equalsIgnoreCase("equals")) {
            datatype = 2;
            return compare((short) 3);
        } else if (functionName.equalsIgnoreCase("greaterThan")) {
            datatype = 2;
            return compare((short) 4);
        } else if (functionName.equalsIgnoreCase("lessThan")) {
            datatype = 2;
            return compare((short) 5);
        } else if (functionName.equalsIgnoreCase("ifElse")) {
            // Only the chosen branch is evaluated. The variants differ in the helper used, so
            // ifElse requires string branches, and _Bool, _Date and _Num require boolean, date and
            // number branches.
            datatype = 1;
            if (getboolean(args.elementAt(0))) {
                return getString(args.elementAt(1));
            } else {
                return getString(args.elementAt(2));
            }
        } else if (functionName.equalsIgnoreCase("ifElse_Bool")) {
            datatype = 2;
            if (getboolean(args.elementAt(0))) {
                return getBoolean(args.elementAt(1));
            } else {
                return getBoolean(args.elementAt(2));
            }
        } else if (functionName.equalsIgnoreCase("ifElse_Date")) {
            datatype = 3;
            if (getboolean(args.elementAt(0))) {
                return getDate(args.elementAt(1));
            } else {
                return getDate(args.elementAt(2));
            }
        } else if (functionName.equalsIgnoreCase("ifElse_Num")) {
            datatype = 0;
            if (getboolean(args.elementAt(0))) {
                return getDouble(args.elementAt(1));
            } else {
                return getDouble(args.elementAt(2));
            }
        } else if (functionName.equalsIgnoreCase("NUM")
                || functionName.equalsIgnoreCase("DBL")) {
            datatype = 0;
            return getDouble(args.elementAt(0));
        } else if (functionName.equalsIgnoreCase("STR")) {
            datatype = 1;
            return getString(args.elementAt(0));
        } else if (functionName.equalsIgnoreCase("DATE")) {
            datatype = ((Operand) args.elementAt(0)).getDatatype(r);
            return getDate(args.elementAt(0));
        } else if (functionName.equalsIgnoreCase("BOOL")) {
            datatype = 2;
            return getBoolean(args.elementAt(0));
        } else if (isCustomDefinedFunction()) {
            ICustomDefinedFunctions funcList = Report.getCustomDefinedFunctions();
            datatype = funcList.getReturnType(functionName);
            int[] paramType = funcList.getParamTypes(functionName);
            // The call must supply exactly as many arguments as the registry declares parameters.
            checkNumberOfArgs(paramType.length);
            Object[] obj = new Object[paramType.length];
            for (int i = 0; i < paramType.length; i++) {
                Operand operand = (Operand) args.elementAt(i);
                Object object = operand.getValue(table, index, page, section, totalpages, totalsections,
                        report, cell, dataobj, secondRound, preAggCol, resultCol, colData);
                // Types 0, 1 and 2 pass the evaluated value unchanged. Types 3, 4 and 5 are
                // rebuilt as java.sql values using the JVM default zone, and any other type leaves
                // the slot null.
                if (paramType[i] == 0) {
                    obj[i] = object;
                } else if (paramType[i] == 1) {
                    obj[i] = object;
                } else if (paramType[i] == 2) {
                    obj[i] = object;
                } else if (paramType[i] == 5) {
                    obj[i] = newTimestamp((java.util.Date) object);
                } else if (paramType[i] == 4) {
                    obj[i] = newTime((java.util.Date) object);
                } else if (paramType[i] == 3) {
                    obj[i] = newDate((java.util.Date) object);
                }
            }
            return funcList.getValue(functionName, obj);
        }
        // Reached for unknown names and for any branch that falls through without returning.
        throw new Exception(LanguageEncoder.getText("Function name not recognized"));
    }

    /**
     * Builds one line describing a row: for each column "(header) value", separated by two spaces.
     * Columns marked as row breaks take the last row-break value from the table tree. On a summary
     * row only row-break columns and the computed summary value appear.
     */
    private String getAllRowData(ReportTable table, int index) {
        StringBuffer sb = new StringBuffer();
        boolean isCrosstab = false;
        // Report type 2 changes two things: row-break lookups are skipped, and the summary tail
        // omits the formula name.
        if (report.getReportType() == 2) {
            isCrosstab = true;
        }
        boolean isSummary = false;
        // A row counts as a summary row when index is -1, or for report type 2 when there is a
        // cell and the index is past the table's rows.
        if (index == -1 || (cell != null && isCrosstab && index >= table.getRowCount())) {
            isSummary = true;
        }
        ColInfo[] reportMapping = report.colInfo;
        for (int i = 0; i < table.getColumnCount(); i++) {
            ReportColumn col = table.getColumn(i);
            String value = "";
            // colInfo is indexed by the table's column position, so it must line up with the
            // table's columns.
            if ((!isCrosstab) && reportMapping[i].isRowBreak()) {
                value = getLastRowBreakValue(report.getReportTables().elementAt(0), table, i);
                if (value == null) {
                    value = "";
                }
            } else {
                if (isSummary) {
                    continue;
                }
                // The column of the cell being computed shows the value handed in as dataobj,
                // since its scripted value is not final yet.
                if (cell != null && cell.getID().equals(table.getColumn(i).getID())) {
                    // cell is the summary cell that is being computed.
                    if (dataobj != null) {
                        value = dataobj.toString();
                    } else {
                        value = "";
                    }
                } else {
                    // Other columns show the first scripted value of the column; a null leaves the
                    // value empty.
                    Object obj = table.getFirstColumnScriptedValue(i);
                    if (obj != null) {
                        value = obj.toString();
                    }
                }
            }
            sb.append("(" + col.getText() + ") ");
            sb.append(value);
            // Two spaces follow every column except the last; the last gets them only on a data
            // row. For example, columns A, B on a summary row give "(A) x  (B) " followed by the
            // tail.
            if (i < table.getColumnCount() - 1
                    || (i == table.getColumnCount() - 1 && index > -1)) {
                sb.append("  ");
            }
        }
        // Summary rows end with the computed value, prefixed with "(formula name) " except for
        // report type 2.
        if (dataobj != null && isSummary) {
            if (isCrosstab) {
                sb.append(dataobj.toString());
            } else {
                sb.append("(" + cell.getFormulaName() + ") " + dataobj.toString());
            }
        }
        return sb.toString();
    }

    /**
     * Depth-first search for table below currentTbl. The target leaf returns its first-row value
     * for the column; any other leaf returns null, and null from a whole subtree means the target
     * is not there.
     */
    private String getLastRowBreakValue(ReportTable currentTbl, ReportTable table, int col) {
        if (!(currentTbl instanceof ReportTreeTable)) {
            if (currentTbl == table) {
                ReportColumn rcol = currentTbl.getColumn(col);
                // Scripted data for row 0 wins over raw data; when neither exists the result is
                // "".
                if (rcol.hasScriptedData(0) && rcol.getScriptedData(0) != null) {
                    return rcol.getScriptedData(0).toString();
                } else {
                    if (rcol.getData(0) != null) {
                        return rcol.getData(0).toString();
                    } else {
                        return "";
                    }
                }
            } else {
                return null;
            }
        } else {
            ReportTreeTable rtt = (ReportTreeTable) currentTbl;
            Vector subTables = rtt.getSubTable();
            for (int i = 0; i < subTables.size(); i++) {
                String val = getLastRowBreakValue((ReportTable) subTables.get(i), table, col);
                // An empty value from the target leaf is replaced by the enclosing tree table's
                // first scripted value for the column, so a group header can supply the break
                // value. A non-empty value passes up unchanged.
                if (val != null && val.equals("")) {
                    Object obj = rtt.getFirstColumnScriptedValue(col);
                    if (obj != null) {
                        return obj.toString();
                    } else {
                        return "";
                    }
                } else if (val != null) {
                    return val;
                }
            }
        }
        return null;
    }

    /**
     * Returns the cached type when set. Otherwise it maps the name without evaluating anything and
     * stores the result, so a later getValue may refine it (as for max or min). Unknown,
     * non-custom names leave datatype unchanged, so the caller can get a negative value.
     */
    @Override
    public int getDatatype(Report report) {
        if (datatype >= 0) {
            return datatype;
        }
        if (functionName.equalsIgnoreCase("average") || functionName.equalsIgnoreCase("AVG")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("count")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("countdistinct")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("max")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("min")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("stddev")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("sum")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("sumsquare")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("variance")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("median")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("getSiblingCount")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("getChildCount")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("first")) {
            // first, last and none take the type of their argument: last uses the final argument,
            // the others the first.
            datatype = ((Operand) args.elementAt(0)).getDatatype(report);
        } else if (functionName.equalsIgnoreCase("last")) {
            datatype = ((Operand) args.elementAt(args.size() - 1)).getDatatype(report);
        } else if (functionName.equalsIgnoreCase("none")) {
            datatype = ((Operand) args.elementAt(0)).getDatatype(report);
        } else if (functionName.equalsIgnoreCase("getColumnCount")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("getRowIndex")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("getTotalRowIndex")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("getRowIndexOfCurrentTable")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("getTotalRowIndexOfCurrentTable")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("getGroupIndex")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("abs")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("acos")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("asin")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("atan")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("atan2")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("ceil")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("cos")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("e")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("exp")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("factorial")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("floor")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("log")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("mod")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("pi")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("pow")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("random")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("rint")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("sin")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("sqrt")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("tan")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("toDegrees")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("toRadians")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("toString")) {
            datatype = 1;
        } else if (functionName.equalsIgnoreCase("getHeader")) {
            datatype = 1;
        } else if (functionName.equalsIgnoreCase("getPage")) {
            datatype = 1;
        } else if (functionName.equalsIgnoreCase("getTotalPages")) {
            datatype = 1;
        } else if (functionName.equalsIgnoreCase("getTotalSections")) {
            datatype = 1;
        } else if (functionName.equalsIgnoreCase("indexOf")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("insert")) {
            datatype = 1;
        } else if (functionName.equalsIgnoreCase("lastIndexOf")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("replace")) {
            datatype = 1;
        } else if (functionName.equalsIgnoreCase("setMaxLength")) {
            datatype = 1;
        } else if (functionName.equalsIgnoreCase("strcmp")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("strcmpIgnoreCase")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("strcat")) {
            datatype = 1;
        } else if (functionName.equalsIgnoreCase("strlen")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("substring")) {
            datatype = 1;
        } else if (functionName.equalsIgnoreCase("trim")) {
            datatype = 1;
        } else if (functionName.equalsIgnoreCase("toLowerCase")) {
            datatype = 1;
        } else if (functionName.equalsIgnoreCase("toNumeric")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("toUpperCase")) {
            datatype = 1;
        } else if (functionName.equalsIgnoreCase("getAllRowData")) {
            datatype = 1;
        } else if (functionName.equalsIgnoreCase("addTime")) {
            // addTime, rollTime and DATE follow the first argument's type, which may still be
            // negative.
            datatype = ((Operand) args.elementAt(0)).getDatatype(report);
        } else if (functionName.equalsIgnoreCase("getAmPm")) {
            datatype = 1;
        } else if (functionName.equalsIgnoreCase("getCurrentDate")) {
            datatype = 3;
        } else if (functionName.equalsIgnoreCase("getCurrentDateTime")) {
            datatype = 5;
        } else if (functionName.equalsIgnoreCase("getCurrentTime")) {
            datatype = 4;
        } else if (functionName.equalsIgnoreCase("getDateTime")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("getDayDifference")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("getDayOfWeek")) {
            datatype = 1;
        } else if (functionName.equalsIgnoreCase("getEra")) {
            datatype = 1;
        } else if (functionName.equalsIgnoreCase("getMonth")) {
            datatype = 1;
        } else if (functionName.equalsIgnoreCase("rollTime")) {
            datatype = ((Operand) args.elementAt(0)).getDatatype(report);
        } else if (functionName.equalsIgnoreCase("printDate")) {
            datatype = 1;
        } else if (functionName.equalsIgnoreCase("printDateTime")) {
            datatype = 1;
        } else if (functionName.equalsIgnoreCase("printTime")) {
            datatype = 1;
        } else if (functionName.equalsIgnoreCase("toDate")) {
            datatype = 5;
        } else if (functionName.equalsIgnoreCase("add")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("subtract")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("multiply")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("divide")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("and")) {
            datatype = 2;
        } else if (functionName.equalsIgnoreCase("or")) {
            datatype = 2;
        } else if (functionName.equalsIgnoreCase("not")) {
            datatype = 2;
        } else if (functionName.equalsIgnoreCase("nand")) {
            datatype = 2;
        } else if (functionName.equalsIgnoreCase("nor")) {
            datatype = 2;
        } else if (functionName.equalsIgnoreCase("xnor")) {
            datatype = 2;
        } else if (functionName.equalsIgnoreCase("xor")) {
            datatype = 2;
        } else if (functionName.equalsIgnoreCase("within")) {
            datatype = 2;
        } else if (functionName.equalsIgnoreCase("greaterThanEqualTo")) {
            datatype = 2;
        } else if (functionName.equalsIgnoreCase("lessThanEqualTo")) {
            datatype = 2;
        } else if (functionName.equalsIgnoreCase("equals")) {
            datatype = 2;
        } else if (functionName.equalsIgnoreCase("greaterThan")) {
            datatype = 2;
        } else if (functionName.equalsIgnoreCase("lessThan")) {
            datatype = 2;
        } else if (functionName.equalsIgnoreCase("ifElse")) {
            datatype = 1;
        } else if (functionName.equalsIgnoreCase("ifElse_Bool")) {
            datatype = 2;
        } else if (functionName.equalsIgnoreCase("ifElse_Date")) {
            datatype = 3;
        } else if (functionName.equalsIgnoreCase("ifElse_Num")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("NUM")
                || functionName.equalsIgnoreCase("DBL")) {
            datatype = 0;
        } else if (functionName.equalsIgnoreCase("STR")) {
            datatype = 1;
        } else if (functionName.equalsIgnoreCase("DATE")) {
            datatype = ((Operand) args.elementAt(0)).getDatatype(report);
        } else if (functionName.equalsIgnoreCase("BOOL")) {
            datatype = 2;
        } else if (isCustomDefinedFunction()) {
            ICustomDefinedFunctions funcList = Report.getCustomDefinedFunctions();
            datatype = funcList.getReturnType(functionName);
        }
        return datatype;
    }

    /**
     * Scans every registry name for an exact match; with no registry installed the answer is
     * false.
     */
    private boolean isCustomDefinedFunction() {
        boolean found = false;
        ICustomDefinedFunctions funcList = Report.getCustomDefinedFunctions();
        if (funcList != null) {
            String[] funcNames = funcList.getAllFunctionNames();
            for (String funcName : funcNames) {
                if (functionName.equals(funcName)) {
                    found = true;
                }
            }
        }
        return found;
    }

    /**
     * Built lazily from uniqueNumber and reused, so every DataSet created by this instance shares
     * the same suffix.
     */
    private String getAddress() {
        if (address == null) {
            address = String.valueOf(uniqueNumber);
        }
        return address;
    }

    /**
     * One argument aggregates a whole column, named either by a column reference or by a formula
     * shown as a column. Several arguments aggregate the argument values themselves. Precomputed
     * and cached values are tried before any data is collected.
     */
    private Object computeAggregation(ReportTable table, short agg) throws Exception {
        if (args.size() == 1) {
            if ((Operand) args.elementAt(0) instanceof ScriptReportElement) {
                ScriptReportElement elt = (ScriptReportElement) args.elementAt(0);
                // Columns from a sub report cannot be aggregated directly; this throws with
                // guidance to wrap them in a formula column.
                if (elt.getSubReportIndex() != -1) {
                    String msg = LanguageEncoder.getText("Aggregation on Sub Report columns"
                            + " are not supported! Please create a formula and insert the"
                            + " formula as a column in the main report, then apply aggregation"
                            + " on the column.");
                    throw new Exception(msg);
                }
                int col = elt.getColumnIndex(table);
                // Results supplied by the caller through preAggCol/resultCol take priority over
                // everything else.
                Object object = getComputedValue(agg, col);
                if (object != null) {
                    return object;
                }
                // The table caches results under a key made of the code, the element's text and
                // the column's script, joined by single spaces, so each code and column pair is
                // computed once per table.
                if (elt.getColumnIndex(table) >= 0
                        && table.getAggrValue(agg + " " + elt.toString() + " "
                        + table.getColumn(elt.getColumnIndex(table)).getScript()) != null) {
                    return table.getAggrValue(agg + " " + elt.toString() + " "
                            + table.getColumn(elt.getColumnIndex(table)).getScript());
                }
                int reportType = report.getReportType();
                Properties treeProp = new Properties();
                // The data set is named "FUNC_" plus this instance's address; the boolean passed
                // is true for report types 1, 2 and 3.
                DataSet obj = new DataSet("FUNC_" + getAddress(), charLen, table.getColumnCount(),
                        reportType == 1 || reportType == 2
                        || reportType == 3, treeProp);
                if (col >= 0) {
                    // Tree tables gather the column from every non-aggregation leaf, preferring
                    // leaves with actual data and falling back to all data when that total is 0.
                    if (table instanceof ReportTreeTable) {
                        Vector list = new Vector();
                        int size = collectActualData((ReportTreeTable) table, list, col);
                        if (size == 0) {
                            size = collectData((ReportTreeTable) table, list, col);
                        }
                        for (int i = 0; i < list.size(); i++) {
                            DataSet tmp = (DataSet) list.elementAt(i);
                            for (int j = 0; j < tmp.size(); j++) {
                                obj.addElement(tmp.elementAt(j));
                            }
                        }
                    } else {
                        // A flat table replaces the empty data set with the column's own scripted
                        // data.
                        obj = table.getColumn(col).getScriptedData(table, report, col);
                    }
                } else {
                    // An element that is not a column of this table is evaluated once at row 0
                    // (page, section and totals all 1, no cell). The first entry of each row it
                    // loaded into dbColumn is then aggregated.
                    elt.getValue(table, 0, 1, 1, 1, 1, report, null, null, secondRound,
                            preAggCol, resultCol, colData);
                    if (elt.dbColumn != null) {
                        for (int i = 0; i < elt.dbColumn.size(); i++) {
                            obj.addElement(((Vector) elt.dbColumn.elementAt(i)).elementAt(0));
                        }
                    }
                }
                object = Aggregation.getComputedValue(agg, obj, table);
                // Only results tied to a real column are cached, because the key needs the
                // column's script.
                if (object != null && col >= 0) {
                    table.addAggrValue(agg + " " + elt.toString() + " "
                            + table.getColumn(col).getScript(), object);
                }
                return object;
            } else if ((Operand) args.elementAt(0) instanceof Formula) {
                int col = -1;
                // The formula's column is the first colInfo entry whose formula name equals the
                // formula's name.
                for (int i = 0; i < report.colInfo.length; i++) {
                    if (report.colInfo[i].getFormulaName() != null
                            && report.colInfo[i].getFormulaName().equals(((Formula) args.elementAt(0)).getName())) {
                        col = i;
                        break;
                    }
                }
                if (col >= 0) {
                    // look thru computed values
                    Object object = getComputedValue(agg, col);
                    if (object != null) {
                        return object;
                    }
                }
                // Formula results are cached under the code and the formula name alone, e.g. code
                // 1 for formula Total gives "1 Total".
                if (table.getAggrValue(agg + " " + ((Formula) args.elementAt(0)).getName()) != null) {
                    return table.getAggrValue(agg + " " + ((Formula) args.elementAt(0)).getName());
                }
                if (col >= 0) {
                    int reportType = report.getReportType();
                    DataSet obj = new DataSet("AGGR2_" + getAddress(), charLen, table.getColumnCount(),
                            reportType == 1 || reportType == 2
                            || reportType == 3, null);
                    if (table instanceof ReportTreeTable) {
                        Vector list = new Vector();
                        int size = collectActualData((ReportTreeTable) table, list, col);
                        if (size == 0) {
                            size = collectData((ReportTreeTable) table, list, col);
                        }
                        for (int i = 0; i < list.size(); i++) {
                            DataSet tmp = (DataSet) list.elementAt(i);
                            for (int j = 0; j < tmp.size(); j++) {
                                obj.addElement(tmp.elementAt(j));
                            }
                        }
                    } else {
                        obj = table.getColumn(col).getScriptedData(table, report, col);
                    }
                    Object object = Aggregation.getComputedValue(agg, obj, table);
                    table.addAggrValue(agg + " " + ((Formula) args.elementAt(0)).getName(), object);
                    return object;
                }
                // A formula that is not placed as a column has no data to aggregate.
                String msg = LanguageEncoder.getText("This formula is not a column in the report");
                throw new Exception(msg);
            } else {
                String msg = LanguageEncoder.getText(
                        "Wrong argument type, expecting a Column Field");
                throw new Exception(msg);
            }
        } else {
            // aggregation for data instead of column
            Double[] obj = new Double[args.size()];
            for (int i = 0; i < args.size(); i++) {
                obj[i] = getDouble(args.elementAt(i));
            }
            return Aggregation.getComputedValue(agg, obj);
        }
    }

    /*
     * Collects the data of the sub tables whose column has actual data
     */
    private int collectActualData(ReportTreeTable table, Vector list, int col) {
        int count = 0;
        for (int i = 0; i < table.countSubTable(); i++) {
            ReportTable tmp = table.getSubTable(i);
            if (!tmp.isAggregationTable()) {
                if (tmp instanceof ReportTreeTable) {
                    count += collectActualData((ReportTreeTable) tmp, list, col);
                } else {
                    // A count of -1 marks a column without actual data, and that leaf is skipped.
                    if (tmp.getColumn(col) != null
                            && tmp.getColumn(col).getActualDataCount() != -1) {
                        list.addElement(tmp.getColumn(col).getScriptedData(tmp, report, col));
                        count += tmp.getColumn(col).getActualDataCount();
                    }
                }
            }
        }
        return count;
    }

    /**
     * Same walk as collectActualData but counted with getDataCount; used when no leaf reported
     * actual data.
     */
    private int collectData(ReportTreeTable table, Vector list, int col) {
        int count = 0;
        for (int i = 0; i < table.countSubTable(); i++) {
            ReportTable tmp = table.getSubTable(i);
            if (!tmp.isAggregationTable()) {
                if (tmp instanceof ReportTreeTable) {
                    count += collectData((ReportTreeTable) tmp, list, col);
                } else {
                    if (tmp.getColumn(col) != null
                            && tmp.getColumn(col).getDataCount() != -1) {
                        list.addElement(tmp.getColumn(col).getScriptedData(tmp, report, col));
                        count += tmp.getColumn(col).getDataCount();
                    }
                }
            }
        }
        return count;
    }

    /**
     * Applies the Math function chosen by the code to exactly one numeric argument; results follow
     * Math, so sqrt of a negative or log of 0 give NaN or -Infinity rather than an exception.
     */
    private Double computeMath1(short func) throws Exception {
        checkNumberOfArgs(1);
        double number = getdouble(args.elementAt(0));
        switch (func) {
            case 23:
                return Math.abs(number);
            case 6:
                return Math.acos(number);
            case 8:
                return Math.asin(number);
            case 10:
                return Math.atan(number);
            case 7:
                return Math.cos(number);
            case 9:
                return Math.sin(number);
            case 12:
                return Math.tan(number);
            case 13:
                return Math.ceil(number);
            case 15:
                return Math.floor(number);
            case 21:
                return Math.rint(number);
            case 22:
                return Math.sqrt(number);
            case 14:
                return Math.exp(number);
            case 16:
                return Math.log(number);
            case 17:
                return Math.toDegrees(number);
            case 18:
                return Math.toRadians(number);
            // Multiplies 2 up to the value: 5 gives 120.0, 4.5 gives 2*3*4 = 24.0, and anything
            // below 2 gives 1.0.
            case 33:
                double val = getdouble(args.elementAt(0));
                double val2 = 1;
                for (int i = 2; i <= val; i++) {
                    val2 *= i;
                }
                return val2;
            default:
                return null;
        }
    }

    /**
     * Applies a two-argument operation to exactly two numeric arguments.
     */
    private Double computeMath2(short func) throws Exception {
        checkNumberOfArgs(2);
        double number1 = getdouble(args.elementAt(0));
        double number2 = getdouble(args.elementAt(1));
        switch (func) {
            case 11:
                return Math.atan2(number1, number2);
            case 4:
                // Java remainder keeps the sign of the dividend: mod(-7, 3) gives -1.0.
                return number1 % number2;
            case 19:
                return Math.pow(number1, number2);
            default:
                return null;
        }
    }

    /**
     * Evaluates the argument and returns its Number unchanged, so Integer or Double values keep
     * their type. A null value gives 0; a column reference holding a non-number gives 0.0; any
     * other operand must report type 0.
     */
    private Number getNumber(Object arg) throws Exception {
        Operand operand = (Operand) arg;
        Object object = operand.getValue(table, index, page, section, totalpages, totalsections,
                report, cell, dataobj, secondRound, preAggCol, resultCol, colData);
        if (object == null) {
            return 0;
        }
        int type = operand.getDatatype(report);
        // Column references are accepted whatever their declared type; their non-numeric values
        // fall back to 0.0 instead of throwing.
        if (operand instanceof ScriptReportElement) {
            if (object instanceof Number) {
                return (Number) object;
            } else {
                return 0.0;
            }
        } else if (type == 0) {
            return (Number) object;
        } else {
            throw new Exception(LanguageEncoder.getText(
                    arg.toString() + " is of wrong datatype, NUMBER expected"));
        }
    }

    private Double getDouble(Object arg) throws Exception {
        return getdouble(arg);
    }

    /**
     * Same rules as getNumber but returns a primitive double: null gives 0, a non-number from a
     * column reference gives 0.0, and other operands must report type 0.
     */
    private double getdouble(Object arg) throws Exception {
        Operand operand = (Operand) arg;
        Object object = operand.getValue(table, index, page, section, totalpages, totalsections,
                report, cell,
                dataobj, secondRound, preAggCol, resultCol, colData);
        if (object == null) {
            return 0;
        }
        int type = operand.getDatatype(report);
        if (operand instanceof ScriptReportElement) {
            if (object instanceof Number) {
                return ((Number) object).doubleValue();
            } else {
                return 0.0;
            }
        } else if (type == 0) {
            return ((Number) object).doubleValue();
        } else {
            throw new Exception(LanguageEncoder.getText(
                    arg.toString() + " is of wrong datatype, NUMBER expected"));
        }
    }

    /**
     * Accepts type 1 operands and any column reference, and returns the value cast to String,
     * which can be null.
     */
    private String getString(Object arg) throws Exception {
        Operand operand = (Operand) arg;
        Object object = operand.getValue(table, index, page, section, totalpages, totalsections,
                report, cell, dataobj, secondRound, preAggCol, resultCol, colData);
        int type = operand.getDatatype(report);
        if (type == 1 || (operand instanceof ScriptReportElement)) {
            return (String) object;
        } else {
            throw new Exception(LanguageEncoder.getText(
                    arg.toString() + " is of wrong datatype, STRING expected"));
        }
    }

    /**
     * Column references yield their Boolean value or FALSE for any other value; other operands
     * must report type 2.
     */
    private Boolean getBoolean(Object arg) throws Exception {
        Operand operand = (Operand) arg;
        Object object = operand.getValue(table, index, page, section, totalpages, totalsections,
                report, cell,
                dataobj, secondRound, preAggCol, resultCol, colData);
        int type = operand.getDatatype(report);
        if (operand instanceof ScriptReportElement) {
            if (object instanceof Boolean) {
                return (Boolean) object;
            } else {
                return Boolean.FALSE;
            }
        } else if (type == 2) {
            return (Boolean) object;
        } else {
            throw new Exception(LanguageEncoder.getText(
                    arg.toString() + " is of wrong datatype, BOOLEAN expected"));
        }
    }

    private boolean getboolean(Object arg) throws Exception {
        return getBoolean(arg);
    }

    /**
     * Converts the argument to java.sql form by its type: a column reference's Date becomes a
     * Timestamp and a non-date from a column reference becomes the current time; types 3, 4 and 5
     * become Date, Time and Timestamp. The conversions use the JVM default zone.
     */
    private java.util.Date getDate(Object arg) throws Exception {
        Operand operand = (Operand) arg;
        Object object = operand.getValue(table, index, page, section, totalpages, totalsections,
                report, cell, dataobj, secondRound, preAggCol, resultCol, colData);
        int type = operand.getDatatype(report);
        if (operand instanceof ScriptReportElement) {
            if (object instanceof java.util.Date) {
                return newTimestamp((java.util.Date) object);
            } else {
                return new java.util.Date();
            }
        } else if (type == 3) {
            return newDate((java.util.Date) object);
        } else if (type == 4) {
            return newTime((java.util.Date) object);
        } else if (type == 5) {
            return newTimestamp((java.util.Date) object);
        } else {
            throw new Exception(LanguageEncoder.getText(
                    arg.toString() + " is of wrong datatype, DATE expected"));
        }
    }

    /**
     * The argument must be a type 6 operand whose text names a calendar field. The matching
     * position in CALENDAR_CONST is used directly as the Calendar field number, so the order of
     * that array decides the field; unmatched text gives 0.
     */
    private int getCalendarField(Object arg) throws Exception {
        Operand operand = (Operand) arg;
        Object object = operand.getValue(table, index, page, section, totalpages, totalsections,
                report, cell, dataobj, secondRound, preAggCol, resultCol, colData);
        int type = operand.getDatatype(report);
        if (type == 6) {
            String s = (String) object;
            for (int i = 0; i < CALENDAR_CONST.length; i++) {
                if (s.equalsIgnoreCase(CALENDAR_CONST[i])) {
                    return i;
                }
            }
            return 0;
        } else {
            throw new Exception(LanguageEncoder.getText(
                    arg.toString() + " is of wrong datatype, CALENDARFIELD expected"));
        }
    }

    /**
     * Throws when args is null or its size differs from the expected count.
     */
    private void checkNumberOfArgs(int number) throws Exception {
        if (args == null || args.size() != number) {
            throw new Exception(LanguageEncoder.getText(
                    functionName + " has wrong number of arguments"));
        }
    }

    /**
     * Passes when the argument count equals any listed count; this variant does not check args for
     * null.
     */
    private void checkNumberOfArgs(int[] number) throws Exception {
        boolean ok = false;
        for (int element : number) {
            if (args.size() == element) {
                ok = true;
            }
        }
        if (!ok) {
            throw new Exception(LanguageEncoder.getText(
                    functionName + " has wrong number of arguments"));
        }
    }

    /**
     * Null locale means the JVM default locale and null zone leaves the default zone, which is how
     * the one-argument newDate, newTime and newTimestamp behave.
     */
    private Calendar createCalendar(Locale locale, TimeZone zone) {
        Calendar cal;
        if (locale == null) {
            cal = Calendar.getInstance();
        } else {
            cal = Calendar.getInstance(locale);
        }
        if (zone != null) {
            cal.setTimeZone(zone);
        }
        return cal;
    }

    private Date newDate(java.util.Date date) {
        return newDate(date, null, null);
    }

    /**
     * Reads year, month and day in the given zone and rebuilds a java.sql.Date with the deprecated
     * constructor (year minus 1900), so the time of day is dropped and the result is midnight in
     * the JVM default zone.
     */
    private Date newDate(java.util.Date date, Locale locale, TimeZone zone) {
        Calendar cal = createCalendar(locale, zone);
        cal.setTime(date);
        return new Date(cal.get(Calendar.YEAR) - 1900, cal.get(Calendar.MONTH),
                cal.get(Calendar.DATE));
    }

    private Timestamp newTimestamp(java.util.Date date) {
        return newTimestamp(date, null, null);
    }

    /**
     * Reads the calendar fields in the given zone down to the second and rebuilds a Timestamp from
     * them, so the result shows the same wall-clock fields as seen in that zone.
     */
    private Timestamp newTimestamp(java.util.Date date, Locale locale, TimeZone zone) {
        Calendar cal = createCalendar(locale, zone);
        cal.setTime(date);
        return new Timestamp(cal.get(Calendar.YEAR) - 1900, cal.get(Calendar.MONTH),
                cal.get(Calendar.DATE), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
                cal.get(Calendar.SECOND), cal.get(Calendar.MILLISECOND));
    }

    private Time newTime(java.util.Date date) {
        return newTime(date, null, null);
    }

    /**
     * Keeps only hour, minute and second; the deprecated Time constructor places them on 1 January
     * 1970.
     */
    private Time newTime(java.util.Date date, Locale locale, TimeZone zone) {
        Calendar cal = createCalendar(locale, zone);
        cal.setTime(date);
        return new Time(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
                cal.get(Calendar.SECOND));
    }

    /**
     * Returns the position of child within the sub-table list of its own parent tree table, e.g.
     * the third group gives 2. The root itself gives the index passed in (0 from getValue), and a
     * child not found under parent gives -1.
     */
    private int findGroupIndex(ReportTable parent, ReportTable child, int index) {
        if (parent == child) {
            return index;
        } else if (parent instanceof ReportTreeTable) {
            int result = 0;
            Vector subTables = ((ReportTreeTable) parent).getSubTable();
            for (int i = 0; i < subTables.size(); i++) {
                result = findGroupIndex((ReportTable) subTables.elementAt(i), child, i);
                if (result >= 0) {
                    return result;
                }
            }
        }
        return -1;
    }

    /**
     * Walks the tree, summing the row counts of leaf tables met before the target and adding the
     * target's row index. The shared found flag stops the sum once the target is reached; it is
     * reset at the start of every call.
     */
    private int findIndex(ReportTable parent, ReportTable child, int index) {
        found = false;
        if (parent instanceof ReportTreeTable) {
            int sum = 0;
            Vector subTables = ((ReportTreeTable) parent).getSubTable();
            LOGGER.finest("ReportTreeTable size: " + subTables.size());
            for (int i = 0; i < subTables.size(); i++) {
                if (!found) {
                    sum += findIndex((ReportTable) subTables.elementAt(i), child, index);
                }
            }
            return sum;
        } else if (parent == child) {
            found = true;
            return index;
        } else {
            // A leaf that is not the same object is still treated as the target when the first row
            // of every column equals the child's first row; exceptions during that check are
            // logged at FINE and found keeps whatever value it had.
            found = true;
            try {
                for (int i = 0; i < parent.getColumnCount(); i++) {
                    if (parent.getColumn(i).getData(0) == null) {
                        if (child.getColumn(i).getData(0) != null) {
                            found = false;
                        }
                    } else if (!parent.getColumn(i).getData(0).
                            equals(child.getColumn(i).getData(0))) {
                        found = false;
                    }
                }
            } catch (Exception ex) {
                LOGGER.log(Level.FINE, "Failed to check for duplicite columns", ex);
            }
            if (found) {
                return index;
            } else {
                // A non-matching leaf contributes its full row count, as given by column 0, to the
                // running sum.
                return parent.getColumn(0).getDataCount();
            }
        }
    }

    /**
     * Sums column 0's row count over every leaf, e.g. leaves of 10 and 5 rows give 15; a plain
     * table gives its own count.
     */
    private int findTotalIndex(ReportTable table) {
        if (table instanceof ReportTreeTable) {
            int sum = 0;
            Vector subTables = ((ReportTreeTable) table).getSubTable();
            for (int i = 0; i < subTables.size(); i++) {
                sum += findTotalIndex((ReportTable) subTables.elementAt(i));
            }
            return sum;
        } else {
            return table.getColumn(0).getDataCount();
        }
    }

    /**
     * Compares arguments by the type of the first one: numbers by value, strings by compareTo, and
     * dates by before and after. Code 0 checks that the third argument lies within the first two,
     * inclusive. Booleans throw, and any other type gives false.
     */
    private boolean compare(short sign) throws Exception {
        Operand operand = (Operand) args.elementAt(0);
        // The first operand is evaluated once before its type is read, because a Function operand
        // settles its datatype during getValue. Numbers and dates then evaluate it again through
        // the typed helpers.
        operand.getValue(table, index, page, section, totalpages, totalsections, report, cell,
                dataobj, secondRound, preAggCol, resultCol, colData);
        int type = operand.getDatatype(report);
        if (type == 0) {
            double a = getdouble(args.elementAt(0));
            double b = getdouble(args.elementAt(1));
            switch (sign) {
                case 0:
                    double c = getdouble(args.elementAt(2));
                    // within(1, 10, 5) gives true; bounds are inclusive, so within(1, 10, 10) is
                    // also true.
                    return (c >= a && c <= b);
                case 1:
                    return (a >= b);
                case 2:
                    return (a <= b);
                case 3:
                    return (a == b);
                case 4:
                    return (a > b);
                case 5:
                    return (a < b);
            }
        } else if (type == 1) {
            String s1 = getString(args.elementAt(0));
            String s2 = getString(args.elementAt(1));
            // Two null strings compare as true for every code, and a single null gives false,
            // before any third argument is read.
            if (s1 == null && s2 == null) {
                return true;
            } else if (s1 == null || s2 == null) {
                return false;
            }
            switch (sign) {
                case 0:
                    String s3 = getString(args.elementAt(2));
                    return (s3.compareTo(s1) >= 0 && s3.compareTo(s2) <= 0);
                case 1:
                    return (s1.compareTo(s2) >= 0);
                case 2:
                    return (s1.compareTo(s2) <= 0);
                case 3:
                    return (s1.equals(s2));
                case 4:
                    return (s1.compareTo(s2) > 0);
                case 5:
                    return (s1.compareTo(s2) < 0);
            }
        } else if (type == 3 || type == 4 || type == 5) {
            java.util.Date d1 = getDate(args.elementAt(0));
            java.util.Date d2 = getDate(args.elementAt(1));
            // Two null dates count as true for every code, and one null as false.
            if (d1 == null || d2 == null) {
                return (d1 == null && d2 == null);
            }
            switch (sign) {
                case 0:
                    java.util.Date d3 = getDate(args.elementAt(2));
                    return (!d3.before(d1) && !d3.after(d2));
                case 1:
                    return (d1.after(d2) || d1.equals(d2));
                case 2:
                    return (d1.before(d2) || d1.equals(d2));
                case 3:
                    return (d1.equals(d2));
                case 4:
                    return (d1.after(d2));
                case 5:
                    return (d1.before(d2));
            }
        } else if (type == 2) {
            throw new Exception("Cannot compare boolean objects");
        }
        return false;
    }

    @Override
    public String toString() {
        // Renders as name(arg1,arg2) using each operand's own toString; with args null it gives
        // "name()".
        String s = functionName + "(";
        if (args == null) {
            return s + ")";
        }
        for (int i = 0; i < args.size() - 1; i++) {
            s = s + ((Operand) args.elementAt(i)).toString() + ",";
        }
        return s + ((Operand) args.elementAt(args.size() - 1)).toString() + ")";
    }

    /**
     * Does not change this function's own datatype. It forwards the type only to arguments that
     * are column references, through their setThisDataType.
     */
    @Override
    public void setDatatype(int datatype) {
        if (args == null) {
            return;
        }
        for (int i = 0; i < args.size(); i++) {
            if (args.elementAt(i) instanceof ScriptReportElement) {
                ((ScriptReportElement) args.elementAt(i)).setThisDataType(datatype);
            }
        }
    }

    /**
     * Forwards the type to every argument through setThisDataType, recursing into nested
     * functions.
     */
    @Override
    public void setThisDataType(int datatype) {
        if (args == null) {
            return;
        }
        for (int i = 0; i < args.size(); i++) {
            ((Operand) args.elementAt(i)).setThisDataType(datatype);
        }
    }

    /**
     * Returns the aggregation code for an aggregate name, using the same codes getValue passes to
     * computeAggregation, or -1 for every other function.
     */
    public short getAggregation() {
        if (functionName.equalsIgnoreCase("average") || functionName.equalsIgnoreCase("AVG")) {
            return 5;
        } else if (functionName.equalsIgnoreCase("count")) {
            return 4;
        } else if (functionName.equalsIgnoreCase("countdistinct")) {
            return 11;
        } else if (functionName.equalsIgnoreCase("max")) {
            return 2;
        } else if (functionName.equalsIgnoreCase("min")) {
            return 3;
        } else if (functionName.equalsIgnoreCase("stddev")) {
            return 10;
        } else if (functionName.equalsIgnoreCase("sum")) {
            return 1;
        } else if (functionName.equalsIgnoreCase("sumsquare")) {
            return 8;
        } else if (functionName.equalsIgnoreCase("variance")) {
            return 9;
        } else if (functionName.equalsIgnoreCase("first")) {
            return 6;
        } else if (functionName.equalsIgnoreCase("last")) {
            return 7;
        } else if (functionName.equalsIgnoreCase("median")) {
            return 12;
        } else if (functionName.equalsIgnoreCase("none")) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Finds the preAggCol entry for this column and code and returns the matching resultCol entry.
     * Depending on the code it is returned as stored or reduced first. With no matching entry, or
     * for codes listed in neither case group (such as 0), it returns null and the caller computes
     * from data.
     */
    private Object getComputedValue(short agg, int col) {
        if (preAggCol != null) {
            for (int i = 0; i < preAggCol.size(); i++) {
                int[] tmp = (int[]) preAggCol.elementAt(i);
                if (tmp[0] == col && ((short) tmp[1]) == agg) {
                    switch (agg) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 6:
                        case 7:
                            // For these codes the stored entry is already the final value.
                            return resultCol.elementAt(i);
                        case 5:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                            // For these codes the stored entry is a Vector of values that still
                            // has to be aggregated.
                            Vector tmpV = (Vector) resultCol.elementAt(i);
                            return Aggregation.getComputedValue(agg, QbUtil.toArray(tmpV));
                    }
                }
            }
        }
        return null;
    }
}
