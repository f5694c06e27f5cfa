/*
 * Stores the column break level of an aggregation column beside the footer data that
 * CBColumnFooter keeps. Every copy, stream and XML method handles colBkLevel first and then passes
 * the rest to the superclass, so the level always comes ahead of the inherited data. The two
 * static factories create an empty footer and fill it through read or readXML.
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
 * The footer of a cross-tab aggregation column (CBAggrColumn): the footer of the sub-total of a column
 * break level, for one column break value.
 */
public class CBAggrColFooter extends CBColumnFooter
{

    /**
     * Name of the footer's own XML element. createCBAggrColFooter(Node, int) rejects any other
     * name and compares without regard to case.
     */
    public static final String XMLTAG = "CBAGGRCOLFOOTER";

    /* the column break level of the aggregation column */
    int colBkLevel = 0;

    /**
     * Leaves colBkLevel at 0. The factories use this constructor and then read the real level into
     * it.
     */
    public CBAggrColFooter()
    {
    }

    public CBAggrColFooter(int colBkLevel, int colBkValIdx)
    {
        super(colBkValIdx);
        this.colBkLevel = colBkLevel;
    }

    public int getColBreakLevel()
    {
        return colBkLevel;
    }

    public void copy(CBAggrColFooter _elt)
    {
        colBkLevel = _elt.colBkLevel;
        super.copy(_elt);
    }

    public void deepCopy(CBAggrColFooter _elt)
    {
        colBkLevel = _elt.colBkLevel;
        super.deepCopy(_elt);
    }

    // =======================================================
    // Import/Export Methods
    // =======================================================

    public void write(DataOutput out) throws IOException
    {
        // The level is written before the inherited data, and read takes it back from the same
        // place. Moving either line shifts every later value in the stream.
        out.writeInt(colBkLevel);
        super.write(out);
    }

    public void read(DataInput in, int version) throws Exception
    {
        colBkLevel = in.readInt();
        super.read(in, version);
    }

    public static CBAggrColFooter createCBAggrColFooter(DataInput in, int version) throws Exception
    {
        CBAggrColFooter cell = new CBAggrColFooter();
        cell.read(in, version);
        return cell;
    }

    public void writeXML(Writer out, boolean writeElementTag) throws IOException
    {
        if (writeElementTag)
        {
            out.write("<" + XMLTAG + ">\n");
        }
        // The level is written as its own child element inside the footer element, and readXML
        // finds it again by this name.
        out.write("<CBAGGRCOLFOOTER_COLBKLEVEL>" + colBkLevel + "</CBAGGRCOLFOOTER_COLBKLEVEL>\n");
        super.writeXML(out, false);
        if (writeElementTag)
        {
            out.write("</" + XMLTAG + ">\n");
        }
    }

    public void readXML(Node node, int version) throws Exception
    {
        NodeList nodeList = node.getChildNodes();
        // Scans every child for the level element. If none is found, colBkLevel keeps its value,
        // which is 0 for a new footer. Text that is not a whole number makes parseInt throw.
        for (int i = 0; i < nodeList.getLength(); i++)
        {
            Node child = nodeList.item(i);
            if (child.getNodeName().equalsIgnoreCase("CBAGGRCOLFOOTER_COLBKLEVEL"))
            {
                colBkLevel = Integer.parseInt(LoadXMLReportHelper.readText(child).trim());
            }
        }
        // The inherited data is then read from the children of the same node.
        super.readXML(node, version);
    }

    public static CBAggrColFooter createCBAggrColFooter(Node node, int version) throws Exception
    {
        if (node.getNodeName().equalsIgnoreCase(XMLTAG))
        {
            CBAggrColFooter cell = new CBAggrColFooter();
            cell.readXML(node, version);
            return cell;
        }
        else
        {
            throw new Exception("'" + XMLTAG + "' element expected, but found '" + node.getNodeName() + "' element.");
        }
    }
}
