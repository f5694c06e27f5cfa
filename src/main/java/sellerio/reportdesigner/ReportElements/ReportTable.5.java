package sellerio.reportdesigner.ReportElements;

import java.awt.Color;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import org.w3c.dom.Node;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.IOUtil;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.ReportMultiSectionTable;
import sellerio.reportdesigner.report.Script;
import sellerio.reportdesigner.util.IFormat;
import sellerio.reportdesigner.util.ImageURLFormat;
import sellerio.reportdesigner.util.TextURLFormat;
import sellerio.reportdesigner.util.internal.FormatUtil;

public class ReportTable extends ReportTableElement implements Serializable {
    private Vector<ReportColumn> columns = new Vector<ReportColumn>();
    private Vector<ReportElement> charts = new Vector<ReportElement>();
    private Locale locale = null;
    private TimeZone timeZone = null;
    protected ReportSection header;
    protected ReportSection footer;
    private Vector<SubReportObject> subReports = new Vector<SubReportObject>();
    private Vector<ReportElement> rtfObjects = new Vector<ReportElement>();
    private int tableNumber = 0;
    private ReportColumn sectionStyle;
    protected ReportSection masterSection = null;
    private int printOnNewPageRowCount = 0;

    public Vector<ReportElement[]> getColumnsForHTML() {
        ReportElement[] elts = new ReportElement[columns.size()];

        for (int i = 0; i < columns.size(); i++) {
            elts[i] = getColumn(i);
        }

        return sortElement(elts);
    }

    public int getRowCount() {
        // The first column's data count is taken as the row count for the whole table; a table
        // with no columns has zero rows.
        if (getColumnCount() == 0) {
            return 0;
        } else {
            return getColumn(0).getDataCount();
        }
    }

    public ReportSection getHeader() {
        return header;
    }

    public void setHeader(ReportSection header) {
        this.header = header;
    }

    public ReportSection getFooter() {
        return footer;
    }

    public void setFooter(ReportSection cells) {
        footer = cells;
    }

    /**
     * A plain table has no row or column breaks; these return empty values that subclasses with
     * breaks override.
     */
    public int countRowBreakHeader() {
        return 0;
    }

    public ReportSection getRowBreakHeader(int breakLevel) {
        return null;
    }

    public int countRowBreakFooter() {
        return 0;
    }

    public ReportSection getRowBreakFooter(int breakLevel) {
        return null;
    }

    public int getStartOfColumnBreakColumn() {
        return -1;
    }

    public int getEndOfColumnBreakColumn() {
        return -1;
    }

    public int getColumnBreakColumnCount() {
        return 0;
    }
        
    @Override
    public void setBorderThickness(int border) {
        // Border thickness and color are pushed down to every current column; columns added later
        // do not pick them up.
        super.setBorderThickness(border);

        for (int i = 0; i < getColumnCount(); i++) {
            getColumn(i).setBorderThickness(border);
        }
    }

    @Override
    @Deprecated
    public void setBorder(int border) {
        setBorderThickness(border);
    }

    @Override
    public void setBorderColor(Color color) {
        super.setBorderColor(color);

        for (int i = 0; i < getColumnCount(); i++) {
            getColumn(i).setBorderColor(color);
        }
    }

    public void formatTable() throws Exception {
    }

    public Object getValue(ReportCell cell, int page, int section, int totalPages, int totalSections, Report r) {
        return getValue(cell, page, section, totalPages, totalSections, r, null, null);
    }
    
    public Object getValue(ReportCell cell, int page, int section, int totalPages, int totalSections, Report r, Vector preAggCol, Vector resultCol) {
        // The security level chosen for the preview level is copied into a fresh ReportCell, so
        // switching properties never changes the shared security element; the same object is
        // passed again in finally to switch back, even when evaluation throws.
        ReportElement securityLevel = cell.getSecurityLevel(r.getPreviewSecurityLevel());

        if (securityLevel != null) {
            ReportCell c = new ReportCell();
            c.copy(securityLevel);
            securityLevel = c;
        }

        cell.switchSecurityProperties(securityLevel);

        try {
            if ((cell.getFormulaName() != null) || (cell.getFormulaObj() != null) || (cell.getFormula() != null)) {
                Object dataobj = null;
                // A formula object is built only once, from the name first and then from the text;
                // if both are set, the one built from the text is the one left in place.
                if (cell.getFormulaObj() == null) {
                    if (cell.getFormulaName() != null) {
                        cell.createFormulaObjectFromName(r);
                    }
                    if (cell.getFormula() != null) {
                        cell.createFormulaObjectFromText(r);
                    }
                }
                dataobj = cell.getFormulaObj().getValue(this, -1, page, section, totalPages, totalSections, r, cell, null, true, preAggCol, resultCol);
                // A formula that yields an image is copied and then given this cell's layout, so
                // the returned image sits where the cell is without changing the formula's image.
                if (dataobj instanceof ReportImage) {
                    ReportImage img = new ReportImage();
                    img.copy((ReportImage) dataobj);
                    img.copy(cell);
                    return img;
                } else {
                    return dataobj;
                }
            } else {
                return cell.getText();
            }
        } catch (Exception ex) {
            // Both exceptions and errors are turned into IllegalArgumentException; for exceptions,
            // the stack trace text is carried as the message.
            throw new IllegalArgumentException(IOUtil.getStackTrace(ex));
        } catch (java.lang.Error err) {
            err.printStackTrace();
            throw new IllegalArgumentException();
        } finally {
            cell.switchSecurityProperties(securityLevel);
        }
    }

    public ReportCell formatCell(ReportCell cell, Report r) {
        return formatCell(cell, 1, 1, 1, 1, r, false);
    }
    
    public ReportCell formatCell(ReportCell cell, Report r, boolean designMode) {
        return formatCell(cell, 1, 1, 1, 1, r, designMode);
    }
    
    public ReportCell formatCell(ReportCell cell, int page, int section, int totalPages, int totalSections, Report r) {
        return formatCell(cell, page, section, totalPages, totalSections, r, false);
    }
    
    public ReportCell formatCell(ReportCell cell, int page, int section, int totalPages, int totalSections, Report r, boolean designMode) {
        return formatCell(cell, -1, page, section, totalPages, totalSections, r, designMode);
    }

    public ReportCell formatCell(ReportCell cell, int index, int page, int section, int totalPages, int totalSections, Report r, boolean designMode) {
        return formatCell(cell, index, page, section, totalPages, totalSections, r, designMode, null, null);
    }
    
    public ReportCell formatCell(ReportCell cell, int index, int page, int section, int totalPages, int totalSections, Report r, boolean designMode, Vector preAggCol, Vector resultCol) {        
        ReportElement securityLevel = null;
        // Design mode skips security switching entirely; securityLevel stays null, so the finally
        // block switches with null.
        if (designMode == false) {
            securityLevel = cell.getSecurityLevel(r.getPreviewSecurityLevel());
            if (securityLevel != null) {
                ReportCell c = new ReportCell();
                c.copy(securityLevel);
                securityLevel = c;
            }
            cell.switchSecurityProperties(securityLevel);
        }

        try {
            Object dataobj = null;
            IFormat cellFormat = cell.getDataFormat();
            // Plain column headers and plain run-time headers are shown as their text even when a
            // formula is set; any other cell uses its text only when it has no formula name,
            // object or text.
            if (((cell instanceof ColumnHeader) && ((cell instanceof ColumnHeader) && (((ColumnHeader) cell).isFormula == false))) || ((cell instanceof RBColumnHeader) && (((cell instanceof RBColumnHeader) && ((RBColumnHeader) cell).isFormula == false))) || ((cell.getFormulaName() == null) && (cell.getFormulaObj() == null) && (cell.getFormula() == null))) {
                if (cell instanceof SubReportObject) {
                    dataobj = ((SubReportObject) cell).getText(r.getSubFilesTable());
                } else if (cell instanceof ReportChartObject) {
                    dataobj = ((ReportChartObject) cell).getText(r.getSubFilesTable());
                } else {
                    dataobj = cell.getText();
                }
            } else {
                dataobj = getValue(cell, page, section, totalPages, totalSections, r, preAggCol, resultCol);
                // URL formats turn the value into an image or document only when no script is
                // attached, because a script may still change the value later. If the value is not
                // a usable URL string, the failure is ignored and normal text formatting follows.
                if ((cellFormat instanceof ImageURLFormat) && (cell.getScript() == null)) {
                    ReportImage img = new ReportImage();
                    img.copy(cell);
                    try {
                        img.setDataFormat(cellFormat);
                        img.setImageURL(new URL((String) dataobj), false);
                        return img;
                    } catch (java.lang.Exception ex) {
                    }
                }
                if ((cellFormat instanceof TextURLFormat) && (cell.getScript() == null)) {
                    ReportDocument doc = new ReportDocument();
                    doc.copy(cell);
                    try {
                        doc.setDataFormat(cellFormat);
                        doc.setRelativePath((String) dataobj);
                        doc.setText();
                        return doc;
                    } catch (java.lang.Exception ex) {
                    }
                }
                if (dataobj instanceof ReportImage) {
                    return (ReportImage) dataobj;
                }
            }

            IFormat format = FormatUtil.getDefaultFormat(DataType.mapType(cell.getSQLType()), locale, timeZone);
            // If the cell has no format, or its format does not apply to the SQL type, a new
            // format is created and stored on the cell, but only for non-null data. For null data
            // with no format, cellFormat stays null and the next line throws, which surfaces as
            // IllegalArgumentException.
            if ((cellFormat == null) || (FormatUtil.isFormatAppliabled(cellFormat, format) == false)) {
                if (dataobj != null) {
                    format = FormatUtil.createFormat(DataType.mapType(cell.getSQLType()), locale, timeZone);
                    cellFormat = format;
                    cell.setDataFormat(format);
                }
            }
            cell.setText(cellFormat.format(dataobj));

            if ((designMode == false) && ((cell.getScriptObj() != null) || (cell.getScriptName() != null))) {
            	if (cell.getScriptObj() == null) {
            	    // A script named on the cell is resolved once by name from the report and
            	    // cached on the cell; if no name matches, getScriptObj stays null and applying
            	    // it fails inside the try, so the unscripted clone is returned.
            	    for (int j = 0; j < r.scripts.size(); j++) {
            		Script script = (Script)r.scripts.elementAt(j);
            		if ((script.getName() != null) && (script.getName().equals(cell.getScriptName()))) {
            		    cell.setScriptObj(script);
            		    break;
            		}
            	    }
            	}
                // The script runs on a clone, so scripted text and any conversion never change the
                // cell kept by the caller.
                ReportCell newCell = ReportCell.clone(cell);

                try {
                    newCell.getScriptObj().applyScript(this, index, page, section, totalPages, totalSections, r, newCell, dataobj, cellFormat);
                    Object scrVal;
                    if (newCell.getScriptedValue() != null) {                        
                        scrVal = newCell.getScriptedValue();
                        // marker for a script result that stands for null
                        if (scrVal != null && scrVal.equals("Q#B#S#V#S#T#N")) {
                            scrVal = null;
                        }
                        newCell.setText(cellFormat.format(scrVal));
                    } else {
                        scrVal = dataobj;
                    }

                    if ((cellFormat instanceof ImageURLFormat) && scrVal != null) {
                        ReportImage img = new ReportImage();
                        img.copy(newCell);
                        img.setDataFormat(cellFormat);
                        String path = scrVal.toString();
                        URL url = null;
                        
                        try {
                            url = new URL(path);
                        } catch (MalformedURLException ex) {
                            // A path that is not an absolute URL is retried relative to the server
                            // and context when running as a web application; otherwise, or if that
                            // also fails, the cell stays text.
                            if (ServerMessage.isWebApp) {
                                try {
                                    url = new URL(ServerMessage.getServerInfo()+ServerMessage.getContext()+path);
                                } catch (MalformedURLException mex) {}
                            }
                        }
                       
                        if (url != null) {
                            img.setImageURL(url, false);
                            newCell = img;
                        }
                    }

                    if ((cellFormat instanceof TextURLFormat) && scrVal != null) {
                        ReportDocument doc = new ReportDocument();
                        doc.copy(newCell);
                        doc.setDataFormat(cellFormat);
                        doc.setRelativePath(scrVal.toString());
                        doc.setText();
                        newCell = doc;
                    }

                    return newCell;
                } catch (java.lang.Exception ex) {
                    ex.printStackTrace();
                    return newCell;
                }
            }

            return ReportCell.clone(cell);
        } catch (java.lang.Exception ex) {
            throw new IllegalArgumentException(ex);
        } catch (java.lang.Error err) {
            throw new IllegalArgumentException(err);
        } finally {
            cell.switchSecurityProperties(securityLevel);
        }
    }
    
    public ReportCell formatCell(ReportColumn col, int idx, Report r) {
        // In these short overloads, the page and section numbers and totals default to 1, and the
        // display index defaults to the data index.
        return formatCell(col, idx, 1, 1, 1, 1, idx, r, false);
    }
    
    public ReportCell formatCell(ReportColumn col, int idx, Report r, boolean designMode) {
        return formatCell(col, idx, 1, 1, 1, 1, idx, r, designMode);
    }
    
    public ReportCell formatCell(ReportColumn col, int dataidx, int displayidx, Report r) {
        return formatCell(col, dataidx, 1, 1, 1, 1, displayidx, r, false);
    }
    
    public ReportCell formatCell(ReportColumn col, int dataidx, int displayidx, Report r, boolean designMode) {
        return formatCell(col, dataidx, 1, 1, 1, 1, displayidx, r, designMode);
    }

    public ReportCell formatCell(ReportColumn col, int dataidx, int page, int section, int totalPages, int totalSections, Report r) {
        return formatCell(col, dataidx, page, section, totalPages, totalSections, dataidx, r, false);
    }
    
    public ReportCell formatCell(ReportColumn col, int dataidx, int page, int section, int totalPages, int totalSections, Report r, boolean designMode) {
        return formatCell(col, dataidx, page, section, totalPages, totalSections, dataidx, r, designMode);
    }
    
    public ReportCell formatCell(ReportColumn col, int dataidx, int page, int section, int totalPages, int totalSections, int displayidx, Report r) {
        return formatCell(col, dataidx, page, section, totalPages, totalSections, displayidx, r, false);
    }
    
    public ReportCell formatCell(ReportColumn col, int dataidx, int page, int section, int totalPages, int totalSections, int displayidx, Report r, boolean designMode) {
        ReportElement securityLevel = null;
        if (designMode == false) {
            securityLevel = col.getSecurityLevel(r.getPreviewSecurityLevel());
            if (securityLevel != null) {
                ReportCell c = new ReportCell();
                c.copy(securityLevel);
                securityLevel = c;
            }
            col.switchSecurityProperties(securityLevel);
        }

        try {
            try {
                IFormat cellFormat = col.getDataFormat();
                int colInfoIndex = r.getColInfoIndex(col);
                // The format is corrected from the report's column info only when the column maps
                // to a valid colInfo entry; otherwise the column keeps its own format.
                if (colInfoIndex >= 0 && colInfoIndex < r.colInfo.length) {
                    int sqlType = r.getSQLType(colInfoIndex);
                    IFormat format = FormatUtil.getDefaultFormat(DataType.mapType(sqlType), locale, timeZone);
                    if ((cellFormat == null) || (FormatUtil.isFormatAppliabled(cellFormat, format) == false)) {
                        format = FormatUtil.createFormat(DataType.mapType(sqlType), locale, timeZone);
                        cellFormat = format;
                        col.setDataFormat(format);
                    }
                    // A formula column that is not yet calculated has its value at dataidx
                    // computed and stored into the column before the cell is built.
                    if ((r.colInfo[colInfoIndex].getFormulaObj() != null) && (r.colInfo[colInfoIndex].getFormulaObj().calculated == false)) {
                        col.replaceData(r.colInfo[colInfoIndex].getFormulaObj().getValue(this, dataidx, page, section, totalPages, totalSections, r, null, null, true), dataidx);
                    }
                }
                ReportElement elt = col.getFormatCell(dataidx, displayidx, tableNumber, designMode);
                ReportCell cell = (ReportCell) elt;
                cell.setColumn(col);
                
                // In design mode, or when the cell has no script, a plain clone is returned with
                // no script run; the border increase at the end is not applied on this path.
                if ((designMode == true) || ((cell.getScriptObj() == null) && (cell.getScriptName() == null))) {
                    ReportCell newCell = ReportCell.clone(cell);
                    return newCell;
                }

                if (col.getScriptObj() == null) {
                    for (int j = 0; j < r.scripts.size(); j++) {
                        Script script = (Script)r.scripts.elementAt(j);
                        if ((script.getName() != null) && (script.getName().equals(col.getScriptName()))) {
                            col.setScriptObj(script);
                            break;
                        }
                    }
                }

                Object dataObj = col.getData(dataidx);
                ReportCell newCell = ReportCell.clone(cell);

                try {
                    // This script receives the original cell and returns the new cell, unlike the
                    // per-cell path above that passes a clone.
                    newCell = col.getScriptObj().applyScript(this, dataidx, page, section, totalPages, totalSections, r, cell, dataObj, cell.getDataFormat());
                    Object scrVal = newCell.getScriptedValue();

                    if (scrVal != null) {
                        if (scrVal.equals("Q#B#S#V#S#T#N"))
                            scrVal = null;
                        
                        // A non-null scripted value is stored per row in the column, so a later
                        // call for the same row with no new scripted value reuses it through
                        // hasScriptedData.
                        col.insertScriptedDataAt(scrVal, dataidx);
                        newCell.setText(cellFormat.format(scrVal));
                    } else if (col.hasScriptedData(dataidx)){
                        newCell.setScriptedValue(col.getScriptedData(dataidx));
                        // In this branch scrVal is still null, so the text is formatted from null,
                        // not from the stored scripted value set just above.
                        newCell.setText(cellFormat.format(scrVal));
                    }

                    if (cellFormat instanceof ImageURLFormat) {
                        ReportImage img = new ReportImage();
                        img.copy(newCell);
                        img.setDataFormat(cellFormat);
                        // With no scripted value, the raw row data is used as the URL path, so it
                        // must be a String or the cast throws; that exception is caught below and
                        // only printed.
                        String path = (scrVal != null) ? scrVal.toString() : (String)dataObj;
                        URL url = null;
                        
                        try {
                            url = new URL(path);
                        } catch (MalformedURLException ex) {
                            if (ServerMessage.isWebApp) {
                                try {
                                    url = new URL(ServerMessage.getServerInfo()+ServerMessage.getContext()+path);
                                } catch (MalformedURLException mex) {}
                            }
                        }
                        if (url != null) {
                            img.setImageURL(url, false);
                            newCell = img;
                        }
                    }

                    if (cellFormat instanceof TextURLFormat) {
                        ReportDocument doc = new ReportDocument();
                        doc.copy(newCell);
                        try {
                            doc.setDataFormat(cellFormat);
                            doc.setRelativePath((scrVal != null) ? scrVal.toString() : (String)dataObj);
                            doc.setText();
                            newCell = doc;
                        } catch (Exception ex) {}
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // In design mode, a one-pixel border is widened to two.
                if ((designMode == true) && (newCell.getBorderThickness() == 1)) {
                    newCell.setBorderThickness(newCell.getBorderThickness() + 1);
                }

                return newCell;
            } catch (java.lang.Exception ex) {
                ex.printStackTrace();
                throw new IllegalArgumentException(IOUtil.getStackTrace(ex));
            } catch (java.lang.Error err) {
                // Errors are rethrown as IllegalArgumentException without a message, so the
                // original error is lost here, unlike exceptions, which keep their stack trace as
                // the message.
                throw new IllegalArgumentException();
            }
        } finally {
            col.switchSecurityProperties(securityLevel);
        }
    }

    @Override
    public void write(DataOutput out) throws IOException {
        write(out, false);
    }

    public void write(DataOutput out, boolean pack) throws IOException {
        // Binary layout in order: column count and tagged columns, style flag, tagged chart list,
        // subreports, RTF objects, master-section flag, constant false, new-page row count,
        // header, footer, then the superclass fields; the reader must follow the same order.
        out.writeInt(columns.size());

        for (int i = 0; i < columns.size(); i++) {
            ReportColumn col = getColumn(i);
            if (col instanceof CBAggrColumn) {
                // Each column is preceded by a type tag so a reader can pick the subclass;
                // CBAggrColumn is tested before ColumnBreakColumn, and the tag values and this
                // order are part of the stream format, so changing either breaks reading of
                // previously written tables.
                out.writeInt(18);
                ((CBAggrColumn) getColumn(i)).write(out);
            } else if (col instanceof ColumnBreakColumn) {
                out.writeInt(19);
                ((ColumnBreakColumn) getColumn(i)).write(out);
            } else {
                out.writeInt(17);
                getColumn(i).write(out);
            }
        }
                
        ReportTable table = this;
        // A multi-section table writes the section style of its first table, so every section
        // shares one style in the binary stream; if there is no first table, false is written and
        // no style follows.
        if (this instanceof ReportMultiSectionTable) {
        	table = ((ReportMultiSectionTable)this).getFirstTable();
        }
        if (table != null && table.sectionStyle != null) {
            out.writeBoolean(true);
            table.sectionStyle.write(out);
        } else {
            out.writeBoolean(false);
        }

        out.writeInt(charts.size());
        for (int i = 0; i < charts.size(); i++) {
            ReportImage img = getImage(i);
            if (img instanceof GuideLine) {
                // Chart-list entries also carry a type tag (9, 1, 4, 2, 3, else 0); the more
                // specific types are tested first so that a subclass is never written under a
                // parent's tag.
                out.writeInt(9);
                ((GuideLine) img).write(out);
            } else if (img instanceof ReportChartObject) {
                out.writeInt(1);
                ((ReportChartObject) img).write(out, pack);
            } else if (img instanceof ColumnWrap) {
                out.writeInt(4);
                ((ColumnWrap) img).write(out);
            } else if (img instanceof ReportLine) {
                out.writeInt(2);
                ((ReportLine) img).write(out);
            } else if (img instanceof ReportGrid) {
                out.writeInt(3);
                ((ReportGrid) img).write(out);
            } else {
                out.writeInt(0);
                img.write(out, pack);
            }
        }
        out.writeInt(subReports.size());
        for (int i = 0; i < subReports.size(); i++) {
            subReports.elementAt(i).write(out);
        }

        out.writeInt(rtfObjects.size());
        for (int i = 0; i < rtfObjects.size(); i++) {
            ((ReportRTFObject) rtfObjects.elementAt(i)).write(out);
        }

        if (masterSection != null) {
            out.writeBoolean(true);
            masterSection.write(out, pack);
        } else {
            out.writeBoolean(false);
        }
        // A constant false is always written here so the field layout stays fixed for readers that
        // expect a flag at this position.
        out.writeBoolean(false);
        out.writeInt(printOnNewPageRowCount);
        // Header and footer are written unconditionally, so both must be non-null before writing
        // or this throws NullPointerException midway through the stream.
        header.write(out, pack);
        footer.write(out, pack);
        super.write(out);
    }

    @Override
    public void writeXML(Writer out, boolean writeElementTag) throws IOException {
        if (writeElementTag == true) {
            out.write("<REPORTTABLE>\n");
        }

        for (int i = 0; i < columns.size(); i++) {
            ReportColumn col = getColumn(i);
            if (col instanceof ColumnBreakColumn) {
                ((ColumnBreakColumn) col).writeXML(out, true);
            } else if (col instanceof CBAggrColumn) {
                ((CBAggrColumn) col).writeXML(out, true);
            } else {
                col.writeXML(out, true);
            }
        }

        if (sectionStyle != null) {
            out.write("<REPORTTABLE_STYLE>\n");
            sectionStyle.writeXML(out, true);
            out.write("</REPORTTABLE_STYLE>\n");
        }
        
        for (int i = 0; i < charts.size(); i++) {
            ReportImage img = getImage(i);
            if (img instanceof GuideLine) {
                ((GuideLine) img).writeXML(out, true);
            } else if (img instanceof ReportChartObject) {
                ((ReportChartObject) img).writeXML(out, true);
            } else if (img instanceof ColumnWrap) {
                ((ColumnWrap) img).writeXML(out, true);
            } else if (img instanceof ReportLine) {
                ((ReportLine) img).writeXML(out, true);
            } else if (img instanceof ReportGrid) {
                ((ReportGrid) img).writeXML(out, true);
            } else {
                img.writeXML(out, true);
            }
        }

        for (int i = 0; i < subReports.size(); i++) {
            subReports.elementAt(i).writeXML(out, true);
        }

        for (int i = 0; i < rtfObjects.size(); i++) {
            ((ReportRTFObject) rtfObjects.elementAt(i)).writeXML(out, true);
        }

        if (masterSection != null) {
            masterSection.writeXML(out, true);
        }

        // The XML form writes no counts or type tags; element names identify each child, unlike
        // the binary form.
        out.write("<PRINTONNEWPAGEROWCOUNT>" + printOnNewPageRowCount + "</PRINTONNEWPAGEROWCOUNT>\n");
        out.write("<REPORTTABLE_TABLEHEADER>\n");
        header.writeXML(out, true);
        out.write("</REPORTTABLE_TABLEHEADER>\n");
        out.write("<REPORTTABLE_TABLEFOOTER>\n");
        footer.writeXML(out, true);
        out.write("</REPORTTABLE_TABLEFOOTER>\n");
        // The superclass writes its fields inside this element without its own tag, so a table and
        // its base fields read back as one REPORTTABLE element.
        super.writeXML(out, false);
        if (writeElementTag == true) {
            out.write("</REPORTTABLE>\n");
        }
    }

    public static ReportTable createTable(Node node, int version) throws Exception {
        // The element name is matched without regard to case; any other element name is rejected
        // before a table is built.
        if (node.getNodeName().equalsIgnoreCase("REPORTTABLE") == false) {
            throw new Exception("'REPORTTABLE' element expected, but found '" + node.getNodeName() + "' element.");
        }

        ReportTable tbl = new ReportTable();
        tbl.readXML(node, version);
        return tbl;
    }
}
