/*
 * Holds a report cell tied to one column break value by an integer index, with everything else
 * inherited from ReportCell. Both storage forms put the index ahead of the inherited data. write
 * emits the int and then delegates, and read consumes it (only for version 278 and later) before
 * delegating, so the two must stay in step. In XML the index is a CBCOLUMNFOOTER_COLBKVALIDX
 * child; readXML scans for it and then lets ReportCell parse the same node. The static factories
 * start from an empty footer and fill it from a stream or from a DOM element, which must be named
 * CBCOLUMNFOOTER.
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
 * 
 * The definition of an object of type <code>CBColumnFooter</code> within
 * Coherent Report Designer. The data from <code>CBColumnFooter</code> is used
 * to display footer based on multi column break column.
 * 
 */
public class CBColumnFooter extends ReportCell
{

    public static final String XMLTAG = "CBCOLUMNFOOTER";

    /* index of the column break value this footer belongs to */
    int colBkValIdx = 0;

    public CBColumnFooter()
    {
    }

    public CBColumnFooter(int colBkValIdx)
    {
        this.colBkValIdx = colBkValIdx;
    }

    /**
     * Template and style application pass straight to ReportCell and leave colBkValIdx unchanged;
     * only copy and deepCopy carry the index across.
     */
    public void applyTemplate(CBColumnFooter _elt)
    {
        super.applyTemplate(_elt);
    }
    
    public void copyTemplate(CBColumnFooter _elt)
    {
        super.copyTemplate(_elt);
    }
    
    public void applyStyle(CBColumnFooter _elt)
    {
        super.applyStyle(_elt);
    }

    public void copy(CBColumnFooter _elt)
    {
        colBkValIdx = _elt.colBkValIdx;
        super.copy(_elt);
    }

    public void deepCopy(CBColumnFooter _elt)
    {
        colBkValIdx = _elt.colBkValIdx;
        super.deepCopy(_elt);
    }

    public int getColBreakValueIndex()
    {
        return colBkValIdx;
    }

    // =======================================================
    // Import/Export Methods
    // =======================================================  

    public void write(DataOutput out) throws IOException
    {
        // The stream layout is this int followed by whatever ReportCell writes, so read must take
        // the index first or every later field would be misaligned.
        out.writeInt(colBkValIdx);
        super.write(out);
    }

    public void read(DataInput in, int version) throws Exception
    {
        // Streams older than version 278 have no index field, so the footer keeps its default
        // index of 0.
        if(version>=278)
            colBkValIdx = in.readInt();
        super.read(in, version);
    }

    public static CBColumnFooter createCBColumnFooter(DataInput in, int version) throws Exception
    {
        CBColumnFooter colHdr = new CBColumnFooter();
        colHdr.read(in, version);
        return colHdr;
    }

    public void writeXML(Writer out, boolean writeElementTag) throws IOException
    {
        if (writeElementTag)
        {
            out.write("<" + "CBCOLUMNFOOTER>\n");
        }
        // The index element is written even when writeElementTag is false, so an enclosing element
        // that supplies its own wrapper still receives it.
        out.write("<" + "CBCOLUMNFOOTER_COLBKVALIDX>" + colBkValIdx + "</"
                + "CBCOLUMNFOOTER_COLBKVALIDX>\n");
        super.writeXML(out, false);
        if (writeElementTag)
        {
            out.write("</" + "CBCOLUMNFOOTER>\n");
        }
    }

    public void readXML(Node node, int version) throws Exception
    {
        NodeList nodeList = node.getChildNodes();
        for(int i=0; i<nodeList.getLength(); i++)
        {
            Node child = nodeList.item(i);
            if (child.getNodeName().equalsIgnoreCase("CBCOLUMNFOOTER_COLBKVALIDX"))
            {
                // Surrounding whitespace is trimmed; non-numeric text makes Integer.parseInt throw
                // NumberFormatException, which aborts the load.
                colBkValIdx = Integer.parseInt(LoadXMLReportHelper.readText(child).trim());
            }
        }
        super.readXML(node, version);
    }

    public static CBColumnFooter createCBColumnFooter(Node node, int version) throws Exception
    {
        // The tag comparison ignores case, so an element spelled "cbColumnFooter" is accepted as
        // well.
        if (node.getNodeName().equalsIgnoreCase("CBCOLUMNFOOTER"))
        {
            CBColumnFooter columnFooter = new CBColumnFooter();
            columnFooter.readXML(node, version);
            return columnFooter;
        }
        else
        {
            throw new Exception("'CBCOLUMNFOOTER' element expected, but found '"+node.getNodeName()+"' element.");
        }
    }
}
