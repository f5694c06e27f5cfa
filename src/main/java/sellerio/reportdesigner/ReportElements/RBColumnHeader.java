/*
 * Models a column header cell for one level of multi-level report data, which can be split into
 * several narrower cells by a list of breakdown widths. isFormula travels with the template, style
 * and copy operations, and when it is false the header's plain text is copied too. The binary and
 * XML forms write level and isFormula before the base cell data, and the readers expect that
 * order.
 */
package sellerio.reportdesigner.ReportElements;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

import sellerio.common.util.internal.VersioningDataOutput;
import sellerio.reportdesigner.report.LoadXMLReportHelper;

/**
 * RBColumnHeader represents column header of multi level report data.
 */
public class RBColumnHeader extends ReportCell {
    /**
     * Records which report level's column header it represents.
     */
    int level = 0;
    
    /**
     * Widths of the breakdown cells this header is split into
     */
    Vector<Double> breakDownCellWidth = null;
    
    /**
     * Whether text of header is formula or normal text
     */
    public boolean isFormula = true;
    
    /**
     * Element name required by the XML factory; writeXML uses the same constant.
     */
    public static final String XMLTAG = "RBCOLUMNHEADER";

    /*------------------------------------------------------------------------*/

    /**
     * Default no-arg constructor for read.
     */ 
    public RBColumnHeader() {}

    /**
     * Constructor with break column level and text parameter.
     */
    public RBColumnHeader(String text, int lvl) {
        super(text);
        level = lvl;
    }

    
    /**
     * Constructor with break column level parameter.
     *
     */
    public RBColumnHeader(int lvl) {
        level = lvl;
    }
    
	public void applyTemplate(RBColumnHeader _elt){
	    super.applyTemplate(_elt);
	    isFormula = _elt.isFormula;
	}
	
	public void applyTemplate(RBColumnHeader _elt, boolean applyScript) {
		super.applyTemplate(_elt, applyScript);
		isFormula = _elt.isFormula;
		if(!isFormula)
		{
			//column header is still normal text
		    setText(_elt.getText());
		}
	}

	public void copyTemplate(RBColumnHeader _elt){
	    super.copyTemplate(_elt);
	    isFormula = _elt.isFormula;
	}
	
	public void applyStyle(RBColumnHeader _elt) {
	    super.applyStyle(_elt);
	    isFormula = _elt.isFormula;
		if(!isFormula)
		{
			//column header is still normal text
		    setText(_elt.getText());
		}
	}
	
	/**
	 * breakDownCellWidth is taken by reference, not copied, before the base copy runs.
	 */
	public void copy(RBColumnHeader _elt) {
		breakDownCellWidth = _elt.breakDownCellWidth;
		super.copy(_elt);
		isFormula = _elt.isFormula;
		if(!isFormula)
		{
			//column header is still normal text
		    setText(_elt.getText());   
		}

	}
    
    public void deepCopy(RBColumnHeader _elt) {
    	breakDownCellWidth = _elt.breakDownCellWidth;
    	super.deepCopy(_elt);
    	isFormula = _elt.isFormula;
    }

    /**
     * Get the report level which this column header belongs to.
     */
    public int getColBreakLevel() {
        return level;
    }
    
    /**
     * set widths of the breakdown cells
     * @param vec
     */
    public void setBreakDownCells(Vector<Double> vec) {
    	breakDownCellWidth = vec;
    }

    /**
     * Does nothing until setBreakDownCells has supplied a vector, so widths added before that are
     * dropped.
     */
    public void addBreakDownCell(double cellW) {
    	if(breakDownCellWidth != null) {
    		breakDownCellWidth.addElement(cellW);
    	}
    }

    /**
     * With no width list the header is returned alone. Otherwise one clone per width is placed
     * side by side from the original x, e.g. x 3 and widths 1 and 2 give pieces at x 3 and 4 with
     * IDs suffixed _S0 and _S1. An empty width list yields an empty array.
     */
    public ReportCell[] splitCell() {
        // break the cell into breakDownCell number of cells.
        if(breakDownCellWidth == null) {
        	return new ReportCell[]{this};
        }
        RBColumnHeader[] colHdrs = new RBColumnHeader[breakDownCellWidth.size()];
        
        double offset = 0;
        for(int i = 0; i < colHdrs.length; i ++) {
           colHdrs[i] = (RBColumnHeader)ReportCell.clone(this);
           colHdrs[i].setX(colHdrs[i].getX() + offset);
           colHdrs[i].setWidth(breakDownCellWidth.elementAt(i).doubleValue());
           colHdrs[i].setID(colHdrs[i].getID() + "" + "_S" + i);
           // The offset grows by each piece's width so the next clone starts at its right edge.
           offset += colHdrs[i].getWidth();
        }

        return colHdrs;
    }
    

    /**
     * out must be a VersioningDataOutput or the cast fails. isFormula is tagged with 298, matching
     * read, which only expects the flag from version 298 on.
     */
    public void write(DataOutput out) throws IOException {
        out.writeInt(level);
        ((VersioningDataOutput)out).writeBoolean(isFormula, (short) 298);
        super.write(out);
    }

    public void read(DataInput in, int version) throws Exception {
        level = in.readInt();
        // Older data lacks the flag, so isFormula keeps its default of true.
        if (version >= 298)
        {
        	isFormula = in.readBoolean();
        }
        super.read(in, version);
    }
    
    public static RBColumnHeader createRBColumnHeader(DataInput in, 
    		int version) throws Exception { 

        RBColumnHeader rbCol = new RBColumnHeader();
        rbCol.read(in, version);
        return rbCol;
    }
    
    public void writeXML(Writer out, boolean writeElementTag) throws IOException {
    	if (writeElementTag) out.write("<" + XMLTAG + ">\n");
    	out.write("<RBCOLUMNHEADER_LEVEL>" + level + "</RBCOLUMNHEADER_LEVEL>\n");
    	out.write("<RBCOLUMNHEADER_ISFORMULA>" + isFormula + "</RBCOLUMNHEADER_ISFORMULA>\n");
        super.writeXML(out, false);
    	if (writeElementTag) out.write("</" + XMLTAG + ">\n");
    }

    /**
     * This header's own tags are read before the base class handles the node. A non-numeric level
     * makes parseInt throw, and any isFormula text other than true, ignoring case, gives false.
     */
    public void readXML(org.w3c.dom.Node node, int version) throws Exception {
        org.w3c.dom.NodeList nodeList = node.getChildNodes();
        for (int i=0;i<nodeList.getLength();i++)
        {
            org.w3c.dom.Node child = nodeList.item(i);
        	if (child.getNodeName().equalsIgnoreCase("RBCOLUMNHEADER_LEVEL"))
            {
        		level = Integer.parseInt(LoadXMLReportHelper.readText(child).trim());
            }
        	if (child.getNodeName().equalsIgnoreCase("RBCOLUMNHEADER_ISFORMULA"))
        	{
        		isFormula = Boolean.valueOf(LoadXMLReportHelper.readText(child).trim()).booleanValue();
        	}
        }
        super.readXML(node, version);
    }
    
    public static RBColumnHeader createRBColumnHeader(org.w3c.dom.Node node,
    		int version) throws Exception { 

    	if (!node.getNodeName().equalsIgnoreCase(XMLTAG)){
    		throw new Exception("'" + XMLTAG + "' element expected, but found '" + node.getNodeName() + "' element.");
        }
        RBColumnHeader columnHeader = new RBColumnHeader();
        columnHeader.readXML(node, version);
        return columnHeader;
    }   
}
