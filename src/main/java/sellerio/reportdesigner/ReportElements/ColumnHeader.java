/*
 * Holds a report cell used as a column heading, adding an isFormula flag that starts as true on
 * new headers. Each apply/copy method calls ReportCell first and then takes the flag from the
 * source. Three of them (the two-argument applyTemplate, applyStyle and copy) also copy the
 * source's text when the flag is false. In binary form the flag comes before the inherited cell
 * data; in XML it is a COLUMNHEADER_ISFORMULA child. The static factories build a header from
 * either form.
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
 * The definition of an object of type <code>ColumnHeader</code> within
 * Coherent Report Designer. The data from <code>ColumnHeader</code> is used
 * to generate a header for a column.
 * 
 */
public class ColumnHeader extends ReportCell
{

    /**
     * isFormula - flag to indicate whether text is formula or not
     */
    public boolean isFormula = true;
    
    /**
     * Both the factory check and the wrapper that writeXML emits use this value, so changing it
     * affects reading and writing alike.
     */
    static String XMLTAG = "COLUMNHEADER";

    /**
     * Creates new columnHeader
     */
    public ColumnHeader()
    {
        super();
    }

    public void applyTemplate(ColumnHeader colHeader)
    {
        super.applyTemplate(colHeader);
        // Unlike the two-argument variant, this copies only the flag and never copies the text
        // explicitly.
        this.isFormula = colHeader.isFormula;
    }
    
    public void applyTemplate(ColumnHeader colHeader, boolean applyScript)
    {
        super.applyTemplate(colHeader, applyScript);
        this.isFormula = colHeader.isFormula;
        // A plain-text heading ends with the source's literal text once the superclass step has
        // run.
        if (!isFormula)
        {
            this.setText(colHeader.getText());
        }
    }

    public void copyTemplate(ColumnHeader colHeader)
    {
        super.copyTemplate(colHeader);
        this.isFormula = colHeader.isFormula;
    }
    
    public void applyStyle(ColumnHeader colHeader)
    {
        super.applyStyle(colHeader);
        this.isFormula = colHeader.isFormula;
        if (!isFormula)
        {
            this.setText(colHeader.getText());
        }
    }    
    
    public void copy(ColumnHeader colHeader)
    {
        super.copy(colHeader);
        this.isFormula = colHeader.isFormula;
        if (!isFormula)
        {
            this.setText(colHeader.getText());
        }
    }

    public void deepCopy(ColumnHeader colHeader)
    {
        super.deepCopy(colHeader);
        // deepCopy takes the flag on top of super.deepCopy without a separate text step.
        this.isFormula = colHeader.isFormula;
    }

    // =======================================================
    // Import/Export Methods
    // =======================================================  

    public void write(DataOutput out) throws IOException
    {
        // The flag comes before the cell data, and read takes it back in the same position.
        out.writeBoolean(isFormula);
        super.write(out);
    }

    public void writeXML(Writer out, boolean writeElementTag) throws IOException
    {
        if (writeElementTag)
        {
            out.write("<" + XMLTAG + ">\n");
        }
        out.write("<" + "COLUMNHEADER_ISFORMULA>" + isFormula + "</"
                + "COLUMNHEADER_ISFORMULA" + ">\n");
        super.writeXML(out, false);
        if (writeElementTag)
        {
            out.write("</" + XMLTAG + ">\n");
        }
    }

    public void read(DataInput in, int version) throws Exception
    {
        // There is no version check, so every stream this reads must carry the boolean in this
        // position.
        isFormula = in.readBoolean();
        super.read(in, version);
    }

    public void readXML(Node node, int version) throws Exception
    {
        NodeList nodeList = node.getChildNodes();
        for(int i=0; i<nodeList.getLength(); i++)
        {
            Node child = nodeList.item(i);
            if (child.getNodeName().equalsIgnoreCase("COLUMNHEADER_ISFORMULA"))
            {
                // If the element is absent, isFormula keeps its current value, which is true for a
                // freshly built header.
                isFormula = LoadXMLReportHelper.parseBoolean(LoadXMLReportHelper.readText(child));
            }
        }
        
        super.readXML(node, version);
    }

    public static ColumnHeader createColumnHeader(Node node, int version) throws Exception
    {
        // Matching ignores case; any other element name throws with the found name in the message.
        if (node.getNodeName().equalsIgnoreCase(XMLTAG))
        {
            ColumnHeader columnHeader = new ColumnHeader();
            columnHeader.readXML(node, version);
            return columnHeader;
        }
        else
        {
            throw new Exception("'"+XMLTAG+"' element expected, but found '"+node.getNodeName()+"' element.");
        }
    }

    public static ColumnHeader createColumnHeader(DataInput in, int version) throws Exception
    {
        ColumnHeader columnHeader = new ColumnHeader();
        columnHeader.read(in, version);
        return columnHeader;
    }
}
