/*
 * Applies one set of formatting choices (font, underline, alignment, colors, border, data format
 * and dual row colors) to every matching element of a report in one call. getSections walks the
 * report headers and footers, their subsections and the first report table into a flat vector,
 * which it caches. The set methods scan that vector, pick elements by kind name such as Label,
 * Formula or Column, and pass each one to setAttributes and, when a DataFormat is given, to
 * formatData. setColumnHeaderAttr instead reads the first table directly. Each setter then applies
 * the same values to the matching report-level setting or array (labelSetting,
 * columnHeaderSetting, formula, column).
 */
package sellerio.reportdesigner.report;

import java.awt.Color;
import java.awt.Font;
import java.lang.reflect.Array;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTableElement;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.util.BarcodeFormat;
import sellerio.reportdesigner.util.DateTimeFormat;
import sellerio.reportdesigner.util.IFormat;
import sellerio.reportdesigner.util.ImageURLFormat;
import sellerio.reportdesigner.util.LocaleDateTimeFormat;
import sellerio.reportdesigner.util.LocaleNumericFormat;
import sellerio.reportdesigner.util.LogicalFormat;
import sellerio.reportdesigner.util.NumericFormat;
import sellerio.reportdesigner.util.StringFormat;
import sellerio.reportdesigner.util.TextURLFormat;

public class GlobalFormat
{
    /**
     * Used only by addSection, at FINEST level, for subsections that cannot be read.
     */
    private static final Logger LOGGER = Logger.getLogger(GlobalFormat.class.getName());

    /**
     * Values for the changeOn argument of setColumnDualColors; any value other than the last
     * three, including this one, clears every dual-color mode and leaves the secondary font and
     * colors untouched.
     */
    public static final int DUAL_COLOR_CHANGE_ON_NOTHING	= 0;
    public static final int DUAL_COLOR_CHANGE_ON_ROW_INDEX	= 1;
    public static final int DUAL_COLOR_CHANGE_ON_GROUP		= 2;
    public static final int DUAL_COLOR_CHANGE_ON_COLUMN		= 3;

    /**
     * Flat list built by getSections on first use and then reused; null means it has not been
     * built yet.
     */
    Vector<ReportTableElement> sections = null;

    Report  report;

    /**
     * Only stores the report; the section list is built lazily by getSections.
     */
    public GlobalFormat(Report report)
    {
        this.report = report;
    }

    /**
     * Entry order: report header, page header, report footer and page footer, each followed by its
     * subsections, then the first table's header and footer, any row-break header/footer pairs,
     * and finally the table itself. Only element 0 of getReportTables is read.
     */
    public Vector<ReportTableElement> getSections()
    {
        // Every call after the first returns this same vector without reading the report again.
        if(sections != null)
        {
            return sections;
        }

        Vector<ReportTableElement> vec = new Vector<ReportTableElement>();

        vec = addSection(vec, report.getReportHeader());
        vec = addSection(vec, report.getPageHeader());
        vec = addSection(vec, report.getReportFooter());
        vec = addSection(vec, report.getPageFooter());

        ReportTable table = report.getReportTables().elementAt(0);
        sections = addTable(vec, table);
        return sections;
    }

    /**
     * Appends the section, then its subsections from index 0 to getSectionCount()-1 in order, and
     * returns the same vector it was given.
     */
    private Vector<ReportTableElement> addSection(Vector<ReportTableElement> vec, ReportSection section)
    {
        vec.addElement(section);

        for(int i = 0; i < section.getSectionCount(); i++)
        {
            // A subsection that throws is logged and skipped, so the rest are still added; with 3
            // subsections where index 1 fails, the vector gains the section, subsection 0 and
            // subsection 2.
            try
            {
                vec.addElement(section.getSection(i));
            }
            catch(Exception e)
            {
                LOGGER.log(Level.FINEST, "Can't add section", e);
            }
        }

        return vec;
    }

    /**
     * Header and footer come first, so the table object is the last entry this walk adds in both
     * branches.
     */
    private Vector<ReportTableElement> addTable(Vector<ReportTableElement> vec, ReportTable table)
    {
        vec = addSection(vec, table.getHeader());
        vec = addSection(vec, table.getFooter());

        if(table instanceof ReportMultiSectionTable)
        {
            ReportMultiSectionTable mTbl = (ReportMultiSectionTable)table;

            // Each row-break level adds its header and then its footer, so with 2 levels the order
            // is header0, footer0, header1, footer1.
            for(int i = 0; i < mTbl.countRowBreakHeader(); i++)
            {
                vec = addSection(vec, mTbl.getRowBreakHeader(i));
                vec = addSection(vec, mTbl.getRowBreakFooter(i));
            }

            vec.addElement(mTbl);
        }
        else
        {
            vec.addElement(table);
        }

        return vec;
    }

    /**
     * Only ReportSection entries are searched, so labels held by the table entry itself are not
     * reached here; report.labelSetting receives the same values last.
     */
    public void setLabelAttr(Font font, boolean isUnderline, short hAlign, short vAlign, Color fontColor, Color bgColor, int borderThickness, Color borderColor)
    {
        Vector<ReportTableElement> vec = getSections();
        int size = vec.size();
        for(int i = 0; i < size; i++)
        {
            ReportElement relt = vec.elementAt(i);
            if(relt instanceof ReportSection)
            {
                ReportCell[] rc = ((ReportSection)relt).getData();
                Vector<ReportElement> temp = new Vector<ReportElement>();
                // findSpecificElements selects elements by the kind name string, and its result
                // replaces the empty vector created just above.
                temp = ReportElement.findSpecificElements(rc, "Label");

                for(int j = 0; j < temp.size(); j++)
                {
                    ReportElement t = temp.elementAt(j);
                    setAttributes(t, font, isUnderline, hAlign, vAlign, fontColor, bgColor, borderThickness, borderColor);
                }
            }
        }

        setAttributes(report.labelSetting, font, isUnderline, hAlign, vAlign, fontColor, bgColor, borderThickness, borderColor);
    }

    /**
     * Works from the first table directly rather than from the cached section list: its header
     * and, for the two tree-table report types, also the first sub table's header and the master
     * section.
     */
    public void setColumnHeaderAttr(Font font, boolean isUnderline, short hAlign, short vAlign, Color fontColor, Color bgColor, int borderThickness, Color borderColor)
    {
        ReportTable table = report.getReportTables().elementAt(0);
        ReportSection section = table.getHeader();
        ReportCell[] rc = section.getData();
        Vector<ReportElement> temp = new Vector<ReportElement>();
        temp = ReportElement.findSpecificElements(rc, "ColumnHeader");

        for(int j = 0; j < temp.size(); j++)
        {
            ReportElement t = temp.elementAt(j);
            setAttributes(t, font, isUnderline, hAlign, vAlign, fontColor, bgColor, borderThickness, borderColor);
        }

        // Report types whose table is a tree table with sub tables
        if(report.getReportType() == 3 || report.getReportType() == 1)
        {
            // The cast relies on those report types carrying a ReportTreeTable; only sub table 0
            // is restyled, even when there are several.
            Vector<ReportTable> subTables = ((ReportTreeTable)table).getSubTable();
            if(subTables.size() > 0)
            {
                section = ((ReportTreeTable)table).getSubTable(0).getHeader();
                rc = section.getData();
                temp = new Vector<ReportElement>();
                temp = ReportElement.findSpecificElements(rc, "ColumnHeader");

                for(int j = 0; j < temp.size(); j++)
                {
                    ReportElement t = temp.elementAt(j);
                    setAttributes(t, font, isUnderline, hAlign, vAlign, fontColor, bgColor, borderThickness, borderColor);
                }
            }

            // The master section may be null, in which case only the headers above are changed.
            section = table.getMasterSection();
            if(section != null)
            {
                rc = section.getData();

                temp = new Vector<ReportElement>();
                temp = ReportElement.findSpecificElements(rc, "ColumnHeader");

                for(int j = 0; j < temp.size(); j++)
                {
                    ReportElement t = temp.elementAt(j);
                    setAttributes(t, font, isUnderline, hAlign, vAlign, fontColor, bgColor, borderThickness, borderColor);
                }
            }
        }
        setAttributes(report.columnHeaderSetting, font, isUnderline, hAlign, vAlign, fontColor, bgColor, borderThickness, borderColor);
    }

    /**
     * Restyles Formula elements in every section and in each table's master section, then every
     * entry of report.formula; when dataFormat is non-null, each cell's data format is also
     * swapped by formatData.
     */
    public void setFormulaAttr(Font font, boolean isUnderline, short hAlign, short vAlign, Color fontColor, Color bgColor, DataFormat dataFormat, int borderThickness, Color borderColor)
    {
        Vector<ReportTableElement> vec = getSections();
        int size = vec.size();
        for(int i = 0; i < size; i++)
        {
            ReportElement relt = vec.elementAt(i);
            if(relt instanceof ReportSection)
            {
                ReportCell[] rc = ((ReportSection)relt).getData();
                Vector<ReportElement> temp = new Vector<ReportElement>();
                temp = ReportElement.findSpecificElements(rc, "Formula");
                for(int j = 0; j < temp.size(); j++)
                {
                    ReportElement t = temp.elementAt(j);
                    setAttributes(t, font, isUnderline, hAlign, vAlign, fontColor, bgColor, borderThickness, borderColor);
                    // Only ReportCell matches can take a data format here; any other match gets
                    // styling only.
                    if(t instanceof ReportCell)
                    {
                        formatData((ReportCell)t, dataFormat);
                    }
                }
            }
            else if(relt instanceof ReportTable)
            {
                ReportSection rs = ((ReportTable)relt).getMasterSection();
                if(rs != null)
                {
                    ReportCell[] rc = rs.getData();
                    Vector<ReportElement> temp = new Vector<ReportElement>();
                    temp = ReportElement.findSpecificElements(rc, "Formula");

                    for(int j = 0; j < temp.size(); j++)
                    {
                        ReportElement t = temp.elementAt(j);
                        setAttributes(t, font, isUnderline, hAlign, vAlign, fontColor, bgColor, borderThickness, borderColor);
                        if(t instanceof ReportCell)
                        {
                            formatData((ReportCell)t, dataFormat);
                        }
                    }
                }
            }
        }

        ReportCell[] formula = report.formula;
        for(int j = 0; j < Array.getLength(report.formula); j++)
        {
            setAttributes(formula[j], font, isUnderline, hAlign, vAlign, fontColor, bgColor, borderThickness, borderColor);
            formatData(formula[j], dataFormat);
        }
    }

    /**
     * Unlike the label and formula setters, only table entries are searched, through their column
     * arrays; null entries in the section list are skipped.
     */
    public void setColumnAttr(Font font, boolean isUnderline, short hAlign, short vAlign, Color fontColor, Color bgColor, DataFormat dataFormat, int borderThickness, Color borderColor)
    {
        Vector<ReportTableElement> vec = getSections();
        int size = vec.size();
        for (int i = 0; i < size; i++)
        {
            ReportElement elt = vec.elementAt(i);
            if (elt != null)
            {
                // Every non-section entry is treated as a ReportTable, which matches the vectors
                // built by addTable.
                if (!(elt instanceof ReportSection))
                {
                    ReportTable relt = (ReportTable) elt;

                    ReportColumn[] rc = relt.getColumn();
                    Vector<ReportElement> temp = new Vector<ReportElement>();
                    temp = ReportElement.findSpecificElements(rc, "Column");

                    for (int j = 0; j < temp.size(); j++)
                    {
                        ReportElement t = temp.elementAt(j);
                        setAttributes(t, font, isUnderline, hAlign, vAlign, fontColor, bgColor, borderThickness, borderColor);
                        if (t instanceof ReportColumn)
                        {
                            formatData((ReportColumn) t, dataFormat);
                        }
                    }
                }
            }
        }

        // report.column receives the same styling and data format, so the report-level columns
        // match the table columns.
        ReportColumn[] column = report.column;
        for(int j = 0; j < Array.getLength(report.column); j++)
        {
            setAttributes(column[j], font, isUnderline, hAlign, vAlign, fontColor, bgColor, borderThickness, borderColor);
            formatData(column[j], dataFormat);
        }
    }

    /**
     * Each call enables exactly one dual-color mode and clears the other two. Example: changeOn =
     * DUAL_COLOR_CHANGE_ON_ROW_INDEX with rowIndex 2 sets alternate row 2, turns off row-break
     * switching, clears colInfoIndex, then sets font2, fontColor2 and bgColor2.
     */
    public void setColumnDualColors(Font font, Color fontColor, Color bgColor, int changeOn, int rowIndex, int[] colInfoIndex)
    {
        Vector<ReportTableElement> vec = getSections();
        int size = vec.size();
        for(int i = 0; i < size; i++)
        {
            ReportElement elt = vec.elementAt(i);
            if(!(elt instanceof ReportSection))
            {
                ReportTable relt = (ReportTable)elt;
                ReportColumn[] rc = relt.getColumn();
                Vector<ReportElement> temp = new Vector<ReportElement>();
                temp = ReportElement.findSpecificElements(rc, "Column");

                for(int j = 0; j < temp.size(); j++)
                {
                    Object tempObj = temp.elementAt(j);
                    if(tempObj instanceof ReportColumn)
                    {
                        ReportColumn t = (ReportColumn)tempObj;

                        switch (changeOn)
                        {
                            case DUAL_COLOR_CHANGE_ON_ROW_INDEX:
                                t.setAlternateRow(rowIndex);
                                t.setDualColorOnRowBreak(false);
                                t.setDualColorColInfoIndex(null);
                                break;
                            case DUAL_COLOR_CHANGE_ON_GROUP:
                                t.setDualColorOnRowBreak(true);
                                t.setAlternateRow(0);
                                t.setDualColorColInfoIndex(null);
                                break;
                            case DUAL_COLOR_CHANGE_ON_COLUMN:
                                t.setAlternateRow(0);
                                t.setDualColorColInfoIndex(colInfoIndex);
                                t.setDualColorOnRowBreak(false);
                                break;
                            default:
                                t.setAlternateRow(0);
                                t.setDualColorOnRowBreak(false);
                                t.setDualColorColInfoIndex(null);
                                // continue inside the switch moves on to the next column, so with
                                // no mode the secondary font and colors keep their earlier values.
                                continue;
                        }
                        t.setFont2(font);
                        t.setFontColor2(fontColor);
                        t.setBgColor2(bgColor);
                    }
                }
            }
        }

        // The same mode handling is repeated for the report-level column array.
        ReportColumn[] column = report.column;
        for(int j = 0; j < Array.getLength(report.column); j++)
        {
            switch (changeOn)
            {
                case DUAL_COLOR_CHANGE_ON_ROW_INDEX:
                    column[j].setAlternateRow(rowIndex);
                    column[j].setDualColorColInfoIndex(null);
                    column[j].setDualColorOnRowBreak(false);
                    break;
                case DUAL_COLOR_CHANGE_ON_GROUP:
                    column[j].setDualColorOnRowBreak(true);
                    column[j].setAlternateRow(0);
                    column[j].setDualColorColInfoIndex(null);
                    break;
                case DUAL_COLOR_CHANGE_ON_COLUMN:
                    column[j].setDualColorColInfoIndex(colInfoIndex);
                    column[j].setAlternateRow(0);
                    column[j].setDualColorOnRowBreak(false);
                    break;
                default:
                    column[j].setAlternateRow(0);
                    column[j].setDualColorOnRowBreak(false);
                    column[j].setDualColorColInfoIndex(null);
                    continue;

            }
            column[j].setFont2(font);
            column[j].setFontColor2(fontColor);
            column[j].setBgColor2(bgColor);
        }
    }

    /**
     * Keeps the cell's data category: its current format decides whether df's numeric, string,
     * logical or date/time replacement applies, and a null replacement leaves the format as it is.
     * A format in none of these groups, such as a barcode code outside both lists, is never
     * replaced.
     */
    private static void formatData(ReportCell formula, DataFormat df)
    {
        // A null DataFormat means only the styling changes.
        if(df == null)
        {
            return;
        }

        IFormat format = formula.getDataFormat();

        if (isNumericData(format))
        {
            if(df.numericFormat != null)
            {
                formula.setDataFormat(df.numericFormat);
            }
        }
        else if (isStringData(format))
        {
            if(df.stringFormat != null)
            {
                formula.setDataFormat(df.stringFormat);
            }
        }
        else if (isLogicData(format))
        {
            if(df.logicFormat != null)
            {
                formula.setDataFormat(df.logicFormat);
            }
        }
        else if (isDateTimeData(format))
        {
            formula.setDataFormat(pickDateFormat(format, df));
        }
    }

    /**
     * Same category rules as the ReportCell overload, applied to a column.
     */
    private static void formatData(ReportColumn rc, DataFormat df)
    {
        if(df == null)
        {
            return;
        }

        IFormat format = rc.getDataFormat();

        if(isNumericData(format))
        {
            if(df.numericFormat != null)
            {
                rc.setDataFormat(df.numericFormat);
            }
        }
        else if (isStringData(format))
        {
            if(df.stringFormat != null)
            {
                rc.setDataFormat(df.stringFormat);
            }
        }
        else if (isLogicData(format))
        {
            if(df.logicFormat != null)
            {
                rc.setDataFormat(df.logicFormat);
            }
        }
        else if (isDateTimeData(format))
        {
            rc.setDataFormat(pickDateFormat(format, df));
        }
    }

    /**
     * A standard override replaces any date/time format. Without one, a LocaleDateTimeFormat picks
     * by instance type: DATE uses localeDateFormat and TIME uses localeTimeFormat. When that one
     * is null, or the type is neither, localeDateTimeFormat is tried before the original is kept.
     * Example: a TIME format with localeTimeFormat null and localeDateTimeFormat set gets
     * localeDateTimeFormat.
     */
    private static IFormat pickDateFormat(IFormat match, DataFormat df)
    {
        // Formats that are not date/time come back unchanged.
        if (!isDateTimeData(match))
        {
            return match;
        }

        if(df.standardDateTimeFormat == null)
        {
            // Without a standard override, a plain DateTimeFormat is kept as it is.
            if(!(match instanceof LocaleDateTimeFormat))
            {
                return match;
            }
            int instanceType = ((LocaleDateTimeFormat)match).getInstanceType();
            if(instanceType == LocaleDateTimeFormat.DATE && df.localeDateFormat != null)
            {
                return df.localeDateFormat;
            }
            else if(instanceType == LocaleDateTimeFormat.TIME && df.localeTimeFormat != null)
            {
                return df.localeTimeFormat;
            }
            else if(df.localeDateTimeFormat != null)
            {
                return df.localeDateTimeFormat;
            }
            else
            {
                return match;
            }
        }
        else
        {
            return df.standardDateTimeFormat;
        }
    }

    /**
     * A barcode counts as numeric only for the codes listed below; any other barcode returns false
     * here and may still match isStringData.
     */
    private static boolean isNumericData(IFormat format)
    {
        if(format instanceof LocaleNumericFormat || format instanceof NumericFormat)
        {
            return true;
        }
        else if(format instanceof BarcodeFormat)
        {
            BarcodeFormat bf = (BarcodeFormat)format;
            int barcode = bf.getformat();
            // Barcode types that encode numeric data
            return (barcode == 6 || barcode == 11 || barcode == 10);
        }
        else
        {
            return false;
        }
    }

    /**
     * URL formats are grouped with strings, so they take df.stringFormat.
     */
    private static boolean isStringData(IFormat format)
    {
        if (format instanceof StringFormat || format instanceof ImageURLFormat || format instanceof TextURLFormat)
        {
            return true;
        }
        else if(format instanceof BarcodeFormat)
        {
            BarcodeFormat bf = (BarcodeFormat)format;
            int barcode = bf.getformat();
            // Barcode types that encode string data
            return (barcode == 0 || barcode == 4 || barcode == 2);
        }
        else
        {
            return false;
        }
    }

    private static boolean isLogicData(IFormat format)
    {
        return format instanceof LogicalFormat;
    }

    private static boolean isDateTimeData(IFormat format)
    {
        return format instanceof LocaleDateTimeFormat || format instanceof DateTimeFormat;
    }

    /**
     * All eight properties are overwritten, so a caller that wants to change only one must pass
     * the current values for the rest.
     */
    public static void setAttributes(ReportElement re, Font font, boolean isUnderline, short hAlign, short vAlign, Color fontColor, Color bgColor, int borderThickness, Color borderColor)
    {
        re.setFont(font);
        re.setUnderline(isUnderline);
        re.setAlign(hAlign);
        re.setVAlign(vAlign);
        re.setFontColor(fontColor);
        re.setBgColor(bgColor);
        re.setBorderThickness(borderThickness);
        re.setBorderColor(borderColor);
    }
}
