/*
 * Stores the column break level of an aggregation column beside the header data that
 * CBColumnHeader keeps. The level travels with copy and deepCopy, with the binary stream (written
 * before the inherited fields) and with XML (as a child element next to the inherited ones). The
 * static factories create an empty header and read into it.
 */
package sellerio.reportdesigner.ReportElements;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sellerio.reportdesigner.report.LoadXMLReportHelper;

/**
 * The header of a cross-tab aggregation column (CBAggrColumn): the header of the sub-total of a column
 * break level, for one column break value.
 */
public class CBAggrColHeader extends CBColumnHeader
{

    /**
     * Name of the header's XML element. The Node factory throws for any other name, compared
     * without regard to case.
     */
    public static final String XMLTAG = "CBAGGRCOLHEADER";

    /* the column break level of the aggregation column */
    int colBkLevel = 0;

    public CBAggrColHeader()
    {
    }

    public CBAggrColHeader(int colBkLevel, int colBkValIdx)
    {
        // colBkValIdx goes to the superclass, and colBkLevel stays in this class.
        super(colBkValIdx);
        this.colBkLevel = colBkLevel;
    }

    public int getColBreakLevel()
    {
        return colBkLevel;
    }

    public void copy(CBAggrColHeader _elt)
    {
        colBkLevel = _elt.colBkLevel;
        super.copy(_elt);
    }

    public void deepCopy(CBAggrColHeader _elt)
    {
        colBkLevel = _elt.colBkLevel;
        super.deepCopy(_elt);
    }

    // =======================================================
    // Import/Export Methods
    // =======================================================

    public void write(DataOutput out) throws IOException
    {
        // Read must take the int back at exactly this point, before super.read. Otherwise every
        // later field in the stream is read at the wrong place.
        out.writeInt(colBkLevel);
        super.write(out);
    }

    public void read(DataInput in, int version) throws Exception
    {
        colBkLevel = in.readInt();
        super.read(in, version);
    }

    public static CBAggrColHeader createCBAggrColHeader(DataInput in, int version) throws Exception
    {
        CBAggrColHeader cell = new CBAggrColHeader();
        cell.read(in, version);
        return cell;
    }

    public void writeXML(Writer out, boolean writeElementTag) throws IOException
    {
        if (writeElementTag)
        {
            out.write("<" + XMLTAG + ">\n");
        }
        // Written as a child element that readXML matches by name, without regard to case.
        out.write("<CBAGGRCOLHEADER_COLBKLEVEL>" + colBkLevel + "</CBAGGRCOLHEADER_COLBKLEVEL>\n");
        super.writeXML(out, false);
        if (writeElementTag)
        {
            out.write("</" + XMLTAG + ">\n");
        }
    }

    public void readXML(Node node, int version) throws Exception
    {
        // If the level element is absent, colBkLevel keeps 0 from construction. Text that does not
        // parse as an int throws NumberFormatException.
        NodeList nodeList = node.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++)
        {
            Node child = nodeList.item(i);
            if (child.getNodeName().equalsIgnoreCase("CBAGGRCOLHEADER_COLBKLEVEL"))
            {
                colBkLevel = Integer.parseInt(LoadXMLReportHelper.readText(child).trim());
            }
        }
        // The inherited header data comes from the same node, after the level has been read.
        super.readXML(node, version);
    }

    public static CBAggrColHeader createCBAggrColHeader(Node node, int version) throws Exception
    {
        if (node.getNodeName().equalsIgnoreCase(XMLTAG))
        {
            CBAggrColHeader cell = new CBAggrColHeader();
            cell.readXML(node, version);
            return cell;
        }
        else
        {
            throw new Exception("'" + XMLTAG + "' element expected, but found '" + node.getNodeName() + "' element.");
        }
    }
}
