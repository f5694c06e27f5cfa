/*
 * Holds a layout marker line that records how many times columns wrap; it extends ReportLine and
 * sits in a chain of linked nodes reached through getHeadNode and next. setWrapCount writes the
 * count into every node of the chain, and copy, deepCopy, applyTemplate, copyTemplate, read and
 * readXML all set the count through it. The marker stays at y = 0 because setY ignores its
 * argument. In both binary and XML form the count comes after the inherited line data.
 */
package sellerio.reportdesigner.ReportElements;

import java.awt.Color;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.report.LoadXMLReportHelper;

public class ColumnWrap extends ReportLine
{

    /**
     * Stays 1 until setWrapCount runs on this node or on another node of the same chain.
     */
    int wrapCount = 1;
    public static final String XMLTAG = "COLUMNWRAP";

    /**
     * Only the static factories use this constructor, and they fill the marker from a stream or an
     * element.
     */
    private ColumnWrap()
    {
        super(true);
    }

    /**
     * Builds a light-gray marker at x, with height set to -1, width set to QbUtil.toInch(5.0) and
     * y forced to 0.
     */
    public ColumnWrap(double x)
    {
        super(true);
        setBgColor(Color.lightGray);
        setX(x);
        setHeight(-1);
        setWidth(QbUtil.toInch(5.0));
        setY(0);
    }

    public void setWrapCount(int ct)
    {
        // The walk starts at the head, not at this node, so earlier nodes in the chain are updated
        // too; each node is cast to ColumnWrap, so a node of another type throws
        // ClassCastException.
        ColumnWrap node = (ColumnWrap) getHeadNode();
        while (node != null)
        {
            node.wrapCount = ct;
            node = (ColumnWrap) node.next();
        }
    }

    public int getWrapCount()
    {
        return wrapCount;
    }

    public void setY(double yy)
    {
        // The argument is discarded and 0 is passed on, which holds even for calls made from
        // ReportLine.
        super.setY(0);
    }

    public void copy(ColumnWrap _line)
    {
        super.copy(_line);
        setWrapCount(_line.getWrapCount());
    }

    public void deepCopy(ColumnWrap _line)
    {
        super.deepCopy(_line);
        setWrapCount(_line.getWrapCount());
    }

    public void applyTemplate(ColumnWrap _line)
    {
        super.applyTemplate(_line);
        setWrapCount(_line.getWrapCount());
    }

    public void copyTemplate(ColumnWrap _line)
    {
        super.copyTemplate(_line);
        setWrapCount(_line.getWrapCount());
    }

    // =======================================================
    // Import/Export Methods
    // =======================================================  

    public void write(DataOutput out) throws IOException
    {
        super.write(out);
        // The count follows the line data, and read takes it back in the same order.
        out.writeInt(this.getWrapCount());
    }

    public void writeXML(Writer out, boolean writeElementTag) throws IOException
    {
        if (writeElementTag)
        {
            out.write("<" + XMLTAG + ">\n");
        }
        super.writeXML(out, false);
        // The count element comes after the superclass content, inside the wrapper when one is
        // written.
        out.write("<" + "COLUMNWRAP_WRAPCOUNT>" + this.getWrapCount() + "</"
                + "COLUMNWRAP_WRAPCOUNT>\n");
        if (writeElementTag)
        {
            out.write("</" + XMLTAG + ">\n");
        }
    }

    public static ColumnWrap createColumnWrap(Node node, int version) throws Exception
    {
        if (node.getNodeName().equalsIgnoreCase(XMLTAG))
        {
            ColumnWrap cell = new ColumnWrap();
            cell.readXML(node, version);
            return cell;
        }
        else
        {
            throw new Exception("'" + XMLTAG + "' element expected, but found '" + node.getNodeName()
                    + "' element.");
        }
    }

    public void readXML(Node node, int version) throws Exception
    {
        super.readXML(node, version);
        NodeList nodeList = node.getChildNodes();
        for(int i=0; i<nodeList.getLength(); i++)
        {
            Node child = nodeList.item(i);
            if (child.getNodeName().equalsIgnoreCase(XMLTAG + "_WRAPCOUNT"))
            {
                // The text is not trimmed, so whitespace around the number makes Integer.parseInt
                // throw NumberFormatException.
                setWrapCount(Integer.parseInt(LoadXMLReportHelper.readText(child)));
            }
        }
    }

    public static ColumnWrap createColumnWrap(DataInput in, int version) throws Exception
    {
        ColumnWrap cell = new ColumnWrap();
        cell.read(in, version);
        return cell;
    }

    public void read(DataInput in, int version) throws Exception
    {
        super.read(in, version);
        // The inherited line data must be read first, because the count is the last int in this
        // element's section of the stream.
        setWrapCount(in.readInt());
    }
}
