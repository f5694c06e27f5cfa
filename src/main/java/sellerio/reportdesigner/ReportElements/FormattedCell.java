/*
 * Holds a ReportCell placed in a report row; it carries the row index and an optional column
 * index, where -1 means none. Cells are usually built from an existing ReportCell plus a row id,
 * and the FormattedCell overloads then copy and compare them. The row index is stored after the
 * inherited cell data. The column index appears only in XML and only when it is set. Older formats
 * also carry a visibility flag, which is read only for versions before 138, and readXML throws if
 * the row index element is missing.
 */
package sellerio.reportdesigner.ReportElements;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sellerio.reportdesigner.report.LoadXMLReportHelper;

/**
 *
 * The definition of an object of type <code>FormattedCell</code> within Coherent
 * Report Designer. The data from <code>FormattedCell</code> is used to
 * display a single cell of a report row.
 *
 */
public class FormattedCell extends ReportCell implements Serializable
{
    private int rowIndex;
    private int columnIndex=-1;     // -1 when no column index is set
    
    public static final String XMLTAG = "FORMATTEDCELL";

    /**
     * Constructs a new FormattedCell.
     */
    public FormattedCell()
    {
        super();
    }
    
    public FormattedCell(String name)
    {
        super(name);
    }
    
    /**
     * The argument's static type is ReportCell, so this calls copy(ReportCell); even a
     * FormattedCell source passes on no row or column index, and columnIndex stays -1.
     */
    public FormattedCell(ReportCell _cell, int rowId)
    {
        copy(_cell);
        rowIndex=rowId;
    }
    
    public FormattedCell(ReportCell _cell, int rowId, boolean isVisible)
    {   
        copy(_cell);
        rowIndex=rowId;
        // visible is assigned after the copy, so it replaces any visibility taken from the cell.
        visible=isVisible;
    }   
    
    public void setColumnIndex(int index)
    {
    	this.columnIndex = index;
    }
    
    public int getColumnIndex()
    {
    	return this.columnIndex;
    }
    
    /**
     * This overload, unlike copy(ReportCell), also carries the row index, the visibility and the
     * column index.
     */
    public void copy(FormattedCell _formattedCell)
    {
        super.copy(_formattedCell);
        setRowIndex(_formattedCell.getRowIndex());
        setVisible(_formattedCell.getVisible());
        setColumnIndex(_formattedCell.getColumnIndex());
    }
    
    public void copy(ReportCell _cell)
    {
        super.copy(_cell);
    }
    
    public void deepCopy(FormattedCell _formattedCell)
    {
        super.deepCopy(_formattedCell);
        setRowIndex(_formattedCell.getRowIndex());
        setVisible(_formattedCell.getVisible());
        setColumnIndex(_formattedCell.getColumnIndex());
    }
    
    public void copyTemplate(FormattedCell _formattedCell)
    {
        super.copyTemplate(_formattedCell);
    }
    
    public void applyTemplate(FormattedCell _formattedCell)
    {
        super.applyTemplate(_formattedCell);
    }
    
    /**
     * After the superclass check, this compares the row index and the visibility but not the
     * column index. As an overload taking FormattedCell it runs only when the argument's static
     * type is FormattedCell; calls through equals(Object) do not reach it.
     */
    public boolean equals(FormattedCell _formattedCell)
    {
        if (_formattedCell == this)
            return true;
        if (!super.equals(_formattedCell))
            return false;
        if (rowIndex != _formattedCell.getRowIndex())
            return false;
        if (visible != _formattedCell.getVisible())
            return false;
        return true;
    }

    /**
     * Returns the row id of this cell.
     * @return The row id of this cell.
     */
    public int getRowIndex()
    {
        return rowIndex;
    }

    /**
     * Set the row id of this cell.
     * @param rowId The row id of this cell.
     */
    public void setRowIndex(int rowId)
    {
        rowIndex=rowId;
    }
    
    public boolean getVisible()
    {
        return isVisible();
    }

    // =======================================================
    // Import/Export Methods
    // =======================================================    
    
    public void write(DataOutput out) throws IOException
    {
        super.write(out);
        // The column index is not part of the binary form, so a cell read from a stream has
        // columnIndex -1.
        out.writeInt(rowIndex);
    }
 
    public void read(DataInput in, int version) throws Exception
    {
        super.read(in,version);
        // Streams before version 36 carry no row index, and rowIndex stays 0.
        if (version >= 36)
        {
            rowIndex=in.readInt();
            // Versions 36 to 137 store a visibility boolean after the row index; from 138 on the
            // stream has no flag here.
            if (version < 138)
                visible=in.readBoolean();
        }
    }
    
    public static FormattedCell createFormattedCell(DataInput in, int version) throws Exception
    {
        FormattedCell cell=new FormattedCell();
        cell.read(in,version);
        return cell;
    }

    public void writeXML(Writer out, boolean writeElementTag) throws IOException
    {
        if (writeElementTag)
        {
            out.write("<" + XMLTAG + ">\n");
        }
        super.writeXML(out, false);
        out.write("<FORMATTEDCELL_ROWINDEX>" + rowIndex + "</FORMATTEDCELL_ROWINDEX>\n" );
        // An unset (negative) column index is left out, so reading the cell back keeps the default
        // of -1.
        if (columnIndex > -1)
        {
        	out.write("<FORMATTEDCELL_COLUMNINDEX>" + columnIndex + "</FORMATTEDCELL_COLUMNINDEX>\n" );
        }
        if (writeElementTag)
        {
            out.write("</" + XMLTAG + ">\n");
        }     
    }

    public static FormattedCell createFormattedCell(Node node, int version) throws Exception
    {
        if (node.getNodeName().equalsIgnoreCase(XMLTAG))
        {
            FormattedCell cell = new FormattedCell();
            cell.readXML(node, version);
            return cell;
        }
        else
        {
            throw new Exception("'"+XMLTAG+"' element expected, but found '"+node.getNodeName()+"' element.");
        }    
    }

    public void readXML(Node node, int version) throws Exception
    {
        super.readXML(node, version);
        
        // Records whether a row index element was found, since that element is required.
        boolean check1 = false;

        NodeList nodeList = node.getChildNodes();
        for(int i=0; i<nodeList.getLength(); i++)
        {
            Node child = nodeList.item(i);
            if (child.getNodeName().equalsIgnoreCase("FORMATTEDCELL_ROWINDEX"))
            {
                rowIndex = Integer.parseInt(LoadXMLReportHelper.readText(child));
                check1 = true;
            }
            else if (child.getNodeName().equalsIgnoreCase("FORMATTEDCELL_VISIBLE"))
            {
                // For version 138 and later the element is skipped and visibility is left as the
                // superclass set it.
                if (version < 138)
                   visible = LoadXMLReportHelper.parseBoolean(LoadXMLReportHelper.readText(child));
            }
            else if (child.getNodeName().equalsIgnoreCase("FORMATTEDCELL_COLUMNINDEX"))
            {
                // Neither this value nor the row index is trimmed, so whitespace or non-numeric
                // text throws NumberFormatException.
                columnIndex = Integer.parseInt(LoadXMLReportHelper.readText(child));
            }
        }

        // A missing row index fails the load even when a column index element is present.
        if (!check1)
            throw new Exception("Missing 'FORMATTEDCELL' attributes.");     
    }
    
    /**
     * A cell prints as its text alone, with no row or column index.
     */
    public String toString()
    {
        return getText();
    }
}
