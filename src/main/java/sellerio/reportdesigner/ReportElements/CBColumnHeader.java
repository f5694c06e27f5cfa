/*
 * Holds a column heading tied to one column break value by an integer index, layered on
 * ColumnHeader and its isFormula flag. In binary form the index comes first, followed by
 * ColumnHeader's isFormula boolean and then the cell data. read consumes the index only for
 * version 278 and later, and then delegates. In XML the index is a CBCOLUMNHEADER_COLBKVALIDX
 * child, read before ColumnHeader parses the same node. The static factories build an empty header
 * and fill it from a stream or from an element named CBCOLUMNHEADER.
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
 * The definition of an object of type <code>CBColumnHeader</code> within
 * Coherent Report Designer. The data from <code>CBColumnHeader</code> is used
 * to display header based on multi column break column.
 * 
 */
public class CBColumnHeader extends ColumnHeader
{

    public static final String XMLTAG = "CBCOLUMNHEADER";

    /* index of the column break value this header belongs to */
    int colBkValIdx = 0;

    public CBColumnHeader()
    {
    }

    public CBColumnHeader(int colBkValIdx)
    {
        this.colBkValIdx = colBkValIdx;
    }

    /**
     * This resolves to ColumnHeader.applyTemplate(ColumnHeader), so the source's isFormula flag is
     * applied but colBkValIdx is not.
     */
    public void applyTemplate(CBColumnHeader _elt)
    {
        super.applyTemplate(_elt);
    }
    
    public void copyTemplate(CBColumnHeader _elt)
    {
        super.copyTemplate(_elt);
    }
    
    public void applyStyle(CBColumnHeader _elt)
    {
        super.applyStyle(_elt);
    }

    public void copy(CBColumnHeader _elt)
    {
        // The index is set before delegating; ColumnHeader.copy then also copies the text when the
        // source heading is not a formula.
        colBkValIdx = _elt.colBkValIdx;
        super.copy(_elt);
    }

    public void deepCopy(CBColumnHeader _elt)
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
        // The layout is this int, then ColumnHeader's boolean, then the cell data, and read must
        // consume the fields in the same order.
        out.writeInt(colBkValIdx);
        super.write(out);
    }

    public void read(DataInput in, int version) throws Exception
    {
        // Streams before version 278 carry no index, so it stays 0 and the next value read is
        // ColumnHeader's boolean.
        if(version>=278)
            colBkValIdx = in.readInt();
        super.read(in, version);
    }

    public static CBColumnHeader createCBColumnHeader(DataInput in, int version) throws Exception
    {
        CBColumnHeader colHdr = new CBColumnHeader();
        colHdr.read(in, version);
        return colHdr;
    }

    public void writeXML(Writer out, boolean writeElementTag) throws IOException
    {
        if (writeElementTag)
        {
            out.write("<" + "CBCOLUMNHEADER>\n");
        }
        // The index element is written whether or not the wrapper tag is, so a caller that writes
        // its own wrapper still gets it.
        out.write("<" + "CBCOLUMNHEADER_COLBKVALIDX>" + colBkValIdx + "</"
                + "CBCOLUMNHEADER_COLBKVALIDX>\n");
        super.writeXML(out, false);
        if (writeElementTag)
        {
            out.write("</" + "CBCOLUMNHEADER>\n");
        }
    }

    public void readXML(Node node, int version) throws Exception
    {
        NodeList nodeList = node.getChildNodes();
        for(int i=0; i<nodeList.getLength(); i++)
        {
            Node child = nodeList.item(i);
            if (child.getNodeName().equalsIgnoreCase("CBCOLUMNHEADER_COLBKVALIDX"))
            {
                // Whitespace is trimmed before parsing; a non-numeric value throws
                // NumberFormatException and stops the load.
                colBkValIdx = Integer.parseInt(LoadXMLReportHelper.readText(child).trim());
            }
        }
        super.readXML(node, version);
    }

    public static CBColumnHeader createCBColumnHeader(Node node, int version) throws Exception
    {
        // Names are compared case-insensitively; any other element raises an exception naming the
        // tag that was found.
        if (node.getNodeName().equalsIgnoreCase("CBCOLUMNHEADER"))
        {
            CBColumnHeader columnHeader = new CBColumnHeader();
            columnHeader.readXML(node, version);
            return columnHeader;
        }
        else
        {
            throw new Exception("'CBCOLUMNHEADER' element expected, but found '"+node.getNodeName()+"' element.");
        }
    }

}
