/*
 * Adds to a column-break column the level of column breaks that the column aggregates. The level
 * is carried by every copy path, including the constructor that copies from a tree and clone. It
 * is also written in the binary stream ahead of the inherited column data, and in XML as a child
 * element beside the inherited ones. The static factories create an empty column and fill it by
 * reading.
 */
package sellerio.reportdesigner.ReportElements;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Writer;
import java.util.Properties;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sellerio.reportdesigner.report.LoadXMLReportHelper;
import sellerio.reportdesigner.util.IFormat;

/**
 * The column of a cross-tab report that shows the aggregation (sub-total) of a column break
 * level, for one column break value.
 */
public class CBAggrColumn extends ColumnBreakColumn
{

    /**
     * Name of the column's XML element. createCBAggrColumn(Node, int) throws for any other element
     * name.
     */
    public static final String XMLTAG = "CBAGGRCOLUMN";

    /* the column break level that this column aggregates */
    int colBkLevel = 0;

    public CBAggrColumn()
    {
        super();
    }

    public CBAggrColumn(String name, IFormat dataFormat, int colBkLevel, int colBkValIdx, int noOfCol)
    {
        super(name, dataFormat, colBkValIdx, noOfCol);
        this.colBkLevel = colBkLevel;
    }

    /**
     * Takes the level from col. The remaining fields, together with treeProp, are handled by the
     * ColumnBreakColumn constructor.
     */
    public CBAggrColumn(CBAggrColumn col, Properties treeProp)
    {
        super(col, treeProp);
        this.colBkLevel = col.colBkLevel;
    }

    public int getColBreakLevel()
    {
        return colBkLevel;
    }

    public void copy(ReportColumn rColumn)
    {
        // Only another CBAggrColumn supplies a level. Any other ReportColumn leaves colBkLevel
        // unchanged and is copied by the superclass alone.
        if (rColumn instanceof CBAggrColumn)
            this.colBkLevel = ((CBAggrColumn) rColumn).colBkLevel;
        super.copy(rColumn);
    }

    public void deepCopy(ReportColumn rColumn)
    {
        if (rColumn instanceof CBAggrColumn)
            this.colBkLevel = ((CBAggrColumn) rColumn).colBkLevel;
        super.deepCopy(rColumn);
    }

    // =======================================================
    // Import/Export Methods
    // =======================================================

    public void write(DataOutput out) throws IOException
    {
        // The int goes ahead of the inherited column data. read expects it at the same position,
        // so the two must change together.
        out.writeInt(colBkLevel);
        super.write(out);
    }

    public void read(DataInput in, int version) throws Exception
    {
        colBkLevel = in.readInt();
        super.read(in, version);
    }

    public static CBAggrColumn createCBAggrColumn(DataInput in, int version) throws Exception
    {
        CBAggrColumn column = new CBAggrColumn();
        column.read(in, version);
        return column;
    }

    public void writeXML(Writer out, boolean writeElementTag) throws IOException
    {
        if (writeElementTag)
        {
            out.write("<" + XMLTAG + ">\n");
        }
        out.write("<CBAGGRCOLUMN_COLBKLEVEL>" + colBkLevel + "</CBAGGRCOLUMN_COLBKLEVEL>\n");
        super.writeXML(out, false);
        if (writeElementTag)
        {
            out.write("</" + XMLTAG + ">\n");
        }
    }

    public void readXML(Node node, int version) throws Exception
    {
        // Looks through all children for the level element. If it is missing, the level stays at
        // its current value, 0 for a new column, and text that is not an int makes parseInt throw.
        NodeList nodeList = node.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++)
        {
            Node child = nodeList.item(i);
            if (child.getNodeName().equalsIgnoreCase("CBAGGRCOLUMN_COLBKLEVEL"))
            {
                colBkLevel = Integer.parseInt(LoadXMLReportHelper.readText(child).trim());
            }
        }
        // The inherited column data is read from the same node once the level is known.
        super.readXML(node, version);
    }

    public static CBAggrColumn createCBAggrColumn(Node node, int version) throws Exception
    {
        if (node.getNodeName().equalsIgnoreCase(XMLTAG))
        {
            CBAggrColumn column = new CBAggrColumn();
            column.readXML(node, version);
            return column;
        }
        else
        {
            throw new Exception("'" + XMLTAG + "' element expected, but found '" + node.getNodeName() + "' element.");
        }
    }

    /**
     * Fills a new, empty column through copy rather than deepCopy, which also carries over the
     * level.
     */
    public Object clone()
    {
        CBAggrColumn _new = new CBAggrColumn();
        _new.copy(this);
        return _new;
    }
}
