/*
 * Holds a report column generated for one column break value: it keeps that value's index, the
 * name of the column it came from, and the chain of break values (pathObjects) that lead to it.
 * getText(Report, int) picks the heading text for a header row by counting the column-break
 * entries in report.colInfo that lie after the requested position. Only colBkValIdx is persisted,
 * ahead of the ReportColumn data in both binary and XML form. A column that is loaded therefore
 * has parentColName and pathObjects set to null. copy, deepCopy and clone share the source's
 * pathObjects vector, while setPathObjects stores its own copy.
 */
package sellerio.reportdesigner.ReportElements;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Writer;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sellerio.reportdesigner.report.LoadXMLReportHelper;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.util.IFormat;

/**
 * 
 * The definition of an object of type <code>ColumnBreakColumn</code> within
 * Coherent Report Designer. The data from <code>ColumnBreakColumn</code> is
 * used to display column based on multi column break column.
 * 
 */
public class ColumnBreakColumn extends ReportColumn
{

    public static final String XMLTAG = "COLUMNBREAKCOLUMN";
    /* index of the column break value this column belongs to */
    private int colBkValIdx = 0;
    /* it stores the parent column name */
    private String parentColName;
    /* it stores all the column break value of this report */
    private Vector<Object> pathObjects;

    /**
     * Creates new columnBreakColumn
     */

    public ColumnBreakColumn()
    {
        super();
    }

    /**
     * Only the index is set here; parentColName and pathObjects stay null until their setters run.
     */
    public ColumnBreakColumn(String name, IFormat dataFormat, int colBKValIdx, int noOfCol)
    {
        super(name, dataFormat, noOfCol);
        this.colBkValIdx = colBKValIdx;

    }

    /**
     * The copy constructors take the index and the parent name but not pathObjects, which stays
     * null on the new column.
     */
    public ColumnBreakColumn(ColumnBreakColumn col)
    {
        super(col);
        this.colBkValIdx = col.colBkValIdx;
        this.parentColName = col.parentColName;
    }

    public ColumnBreakColumn(ColumnBreakColumn col, Properties treeProp)
    {
        super(col, treeProp);
        this.colBkValIdx = col.colBkValIdx;
        this.parentColName = col.parentColName;
    }

    public int getColBreakValueIndex()
    {
        return colBkValIdx;
    }

    public void setParentColumnName(String tmp)
    {
        this.parentColName = tmp;
    }

    public String getParentColumnName()
    {
        return this.parentColName;
    }

    /**
     * Returns the stored vector itself, so changes made by the caller show up in later getText
     * results; it is null until setPathObjects or copy assigns it.
     */
    public Vector<Object> getPathObjects()
    {
        return this.pathObjects;
    }

    public void setPathObjects(Vector<Object> vect)
    {
        // The elements go into a new vector, so later changes to the caller's vector do not reach
        // this column; a null argument throws NullPointerException.
        this.pathObjects = new Vector<Object>(vect);
    }

    /**
     * level is the number of column-break entries in colInfo beyond colInfoIndex, and it selects a
     * break value counted from the end of pathObjects. Example: colInfo has 4 entries, entries 2
     * and 3 are column breaks and colInfoIndex is 1, so level is 2; with pathObjects [A, B, C] the
     * result is B (index 3 - 2 = 1).
     */
    public Object getText(Report report, int colInfoIndex)
    {
        int i, level = 0;
        for (i = report.colInfo.length - 1; i > colInfoIndex && i >= 0; i--)
        {
            if (report.colInfo[i].isColumnBreak())
            {
                level++;
            }
        }
        if (level == 0)
        {
            // At the innermost row, a report with more than one break value laid out horizontally
            // shows the parent column name; otherwise the column's own text is shown.
            if (report.getColumnBreakValueCount() > 1 && !report.placeColumnBreakValueVertically())
            {
                return this.parentColName;
            }
            else
            {
                return this.getText();
            }
        }
        // This requires pathObjects to be set and level to be no more than its size; otherwise
        // Vector.get throws.
        return this.pathObjects.get(this.pathObjects.size() - level);
    }

    public void copyTemplate(ReportColumn reportColumn, boolean keepElements)
    {
        super.copyTemplate(reportColumn, keepElements);
    }

    public void copy(ReportColumn rColumn)
    {
        if (rColumn instanceof ColumnBreakColumn)
        {
            this.colBkValIdx = ((ColumnBreakColumn) rColumn).colBkValIdx;
            this.parentColName = ((ColumnBreakColumn) rColumn).parentColName;
            // The vector reference is shared rather than copied, so both columns see later changes
            // to it.
            this.pathObjects = ((ColumnBreakColumn) rColumn).pathObjects;
        }
        super.copy(rColumn);
    }

    public void deepCopy(ReportColumn rColumn)
    {
        if (rColumn instanceof ColumnBreakColumn)
        {
            this.colBkValIdx = ((ColumnBreakColumn) rColumn).colBkValIdx;
            this.parentColName = ((ColumnBreakColumn) rColumn).parentColName;
            this.pathObjects = ((ColumnBreakColumn) rColumn).pathObjects;
        }
        super.deepCopy(rColumn);
    }

    // =======================================================
    // Import/Export Methods
    // =======================================================  

    public void write(DataOutput out) throws IOException
    {
        // Only the index is stored; parentColName and pathObjects are not written in binary or XML
        // form.
        out.writeInt(colBkValIdx);
        super.write(out);
    }

    public void read(DataInput in, int version) throws Exception
    {
        // Before version 278 the stream has no index, and the column keeps index 0.
        if(version>=278)
            this.colBkValIdx = in.readInt();
        super.read(in, version);
    }

    public static ColumnBreakColumn createColumnBreakColumn(DataInput in, int version) throws Exception
    {
        ColumnBreakColumn cbColumn = new ColumnBreakColumn();
        cbColumn.read(in, version);
        return cbColumn;
    }

    public void writeXML(Writer out, boolean writeElementTag) throws IOException
    {
        if (writeElementTag)
        {
            out.write("<" + "COLUMNBREAKCOLUMN>\n");
        }
        out.write("<" + "COLUMNBREAKCOLUMN_COLBKVALIDX>" + colBkValIdx + "</"
                + "COLUMNBREAKCOLUMN_COLBKVALIDX>\n");
        super.writeXML(out, false);
        if (writeElementTag)
        {
            out.write("</" + "COLUMNBREAKCOLUMN>\n");
        }
    }

    public void readXML(Node node, int version) throws Exception
    {
        NodeList nodeList = node.getChildNodes();
        for(int i=0; i<nodeList.getLength(); i++)
        {
            Node child = nodeList.item(i);
            if (child.getNodeName().equalsIgnoreCase("COLUMNBREAKCOLUMN_COLBKVALIDX"))
            {
                // The value is trimmed before parsing; non-numeric text throws
                // NumberFormatException.
                colBkValIdx = Integer.parseInt(LoadXMLReportHelper.readText(child).trim());
            }
        }
        super.readXML(node, version);
    }

    public static ColumnBreakColumn createColumnBreakColumn(Node node, int version) throws Exception
    {
        if (node.getNodeName().equalsIgnoreCase("COLUMNBREAKCOLUMN"))
        {
            ColumnBreakColumn cbColumn = new ColumnBreakColumn();
            cbColumn.readXML(node, version);
            return cbColumn;
        }
        else
        {
            throw new Exception("'COLUMNBREAKCOLUMN' element expected, but found '"+node.getNodeName()+"' element.");
        }
    }

    /**
     * Because this goes through copy, the clone shares pathObjects with this column.
     */
    public Object clone()
    {
        ColumnBreakColumn _new = new ColumnBreakColumn();
        _new.copy(this);
        return _new;
    }
}
