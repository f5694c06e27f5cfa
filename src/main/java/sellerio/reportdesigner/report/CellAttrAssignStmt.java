/*
 * Applies one scripted assignment to a named cell attribute, such as colour, font, alignment,
 * position, hyperlink, visibility or an alert. The constructor splits its operand into literal
 * values and operands to evaluate. On execute, these are turned into the values vector, and the
 * attribute name, matched case-insensitively, picks which setter on the script's cell, table
 * element or report receives them. The private helpers parse values into colours, fonts, font
 * styles and alignment codes, and each checks its argument count.
 */
package sellerio.reportdesigner.report;

import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

import sellerio.common.util.internal.FontTable;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.ReportSection;

/**
 * An assignment of value to a cell attribute.
 *
 */
public class CellAttrAssignStmt implements ERStatement
{
        /**
         * The raw attribute name; execute compares it ignoring case.
         */
        String cellAttr;
        /**
         * Evaluated arguments read by the setters; execute rebuilds it whenever there are operands
         * or a runtime array.
         */
        Vector values = new Vector();
		/**
		 * Operands that are evaluated on each execute and propagated data types by
		 * setThisDataType.
		 */
		Vector operandValues = new Vector();
	    /**
	     * Set only when the constructor received an empty ArraySet, so its contents are taken at
	     * run time instead.
	     */
	    ArraySet cellAttrArray;
		Script script;
	

    /**
     * Constructor
     *
     */
    public CellAttrAssignStmt(String cellAttr, Operand op)
	{
		this.cellAttr = cellAttr;
		if(op instanceof ArraySet)
		{

       		// An ArraySet with no elements and no operands is kept whole so it can be evaluated in
       		// execute.
       		if( ((ArraySet)op).size() == 0 && ((ArraySet)op).operandSize() == 0 )
			{
			   	cellAttrArray = (ArraySet)op;
			}
      		for(int i = 0; i < ((ArraySet)op).size() ; i ++)
        	   	values.addElement(((ArraySet)op).getElement(i));
			for(int i = 0; i < ((ArraySet)op).operandSize() ; i ++)                                           
				operandValues.addElement(((ArraySet)op).getOperandElement(i));
		}									  
		else
		{
   			operandValues.addElement(op);
		}											 	
    }

    /**
     * get cell attribute name
     *
     */
    public String getCellAttr(){
        return cellAttr;
    }

    /**
     * set cell attribute name
     *
     */
    public void setCellAttr(String cellAttr) {
        this.cellAttr =  cellAttr;
    }

    /**
     * get cell attribute value
     *
     */
    public Vector getValues(){
        return values;
    }

    /**
     * set cell attribute values
     *
     */
    public void setValues(Vector values) {
        this.values =  values;
    }

    /**
     * execute this assignment statement against a cell of a report. It
     * allows cell attribute to be modified using script
     *
     */
	public void execute(Script script) throws Exception
	{
	   this.script = script;
  	   // Any operands replace the constructor's literal values with freshly evaluated results.
  	   if (operandValues.size()>0)
    	 values = new Vector();

       for (int i=0; i<operandValues.size(); i++)
	   {   		
			Object object = ((Operand)operandValues.elementAt(i)).getValue(script.table,script.index,script.page,
				script.section,script.totalPages,script.totalSections,script.report,script.cell,
				script.dataobj,true);
			values.addElement(object);
	   }

	   // A runtime array is expanded from its evaluated result when that result is itself an
	   // ArraySet; otherwise its current elements are used.
	   if (cellAttrArray !=null)
	   {
		   values = new Vector();
			Object object = cellAttrArray.getValue(script.table,script.index,script.page,
				script.section,script.totalPages,script.totalSections,script.report,script.cell,
				script.dataobj);

			if (object instanceof ArraySet)
			{
				for(int i = 0; i < ((ArraySet)object).size() ; i ++)
           		values.addElement(((ArraySet)object).getElement(i));
			}
			else
			{
	      		for(int i = 0; i < cellAttrArray.size() ; i ++)
    	       	values.addElement(cellAttrArray.getElement(i));
			}
	   }


	   // A null value is stored as a fixed marker string rather than as null.
	   if (cellAttr.equalsIgnoreCase("value"))
			if (values.elementAt(0) == null)
		   	script.cell.setScriptedValue("Q#B#S#V#S#T#N");
		   else
			script.cell.setScriptedValue(values.elementAt(0));
	   else if (cellAttr.equalsIgnoreCase("bgcolor"))
	   {
	   	// bgcolor, height and visible update the cell and/or table element, whichever is present;
	   	// most other attributes write to script.cell only.
	   	if(script.cell != null)
			script.cell.setBgColor(getColor("BGCOLOR"));
	   	if(script.tableElt != null)
			script.tableElt.setBgColor(getColor("BGCOLOR"));
	   }
	   else if (cellAttr.equalsIgnoreCase("fontcolor"))
			script.cell.setFontColor(getColor("FONTCOLOR"));
	   else if (cellAttr.equalsIgnoreCase("font"))
	   {
			script.cell.setFont(getFont());
			script.cell.setUnderline(isUnderline());
	   }
	   else if (cellAttr.equalsIgnoreCase("align"))
			script.cell.setAlign(getAlignment((String)values.elementAt(0)));
	   else if (cellAttr.equalsIgnoreCase("valign"))
			script.cell.setVAlign(getVAlignment((String)values.elementAt(0)));
	   else if (cellAttr.equalsIgnoreCase("bordercolor"))
			script.cell.setBorderColor(getColor("BORDERCOLOR"));
	   else if (cellAttr.equalsIgnoreCase("borderthickness"))
			script.cell.setBorderThickness(((Number)values.elementAt(0)).intValue());
	   else if (cellAttr.equalsIgnoreCase("hyperlink"))
	   {
	   		// Arguments are link, hint and target, in that order.
	   		if (values.size() != 3)
		 		throw new ParseException("wrong number of arguments for HYPERLINK");

			script.cell.setLink((String)values.elementAt(0));
			script.cell.setHint((String)values.elementAt(1));
			script.cell.setTarget((String)values.elementAt(2));
	   }
	   else if (cellAttr.equalsIgnoreCase("xposition"))
			script.cell.setX(((Number)values.elementAt(0)).doubleValue());
	   else if (cellAttr.equalsIgnoreCase("yPosition"))
			script.cell.setY(((Number)values.elementAt(0)).doubleValue());
	   else if (cellAttr.equalsIgnoreCase("width"))
	   {
			script.cell.setWidth(((Number)values.elementAt(0)).doubleValue());
	   }
	   else if (cellAttr.equalsIgnoreCase("height"))
	   {
	   	if(script.cell != null)
			script.cell.setHeight(((Number)values.elementAt(0)).doubleValue());
	   	if(script.tableElt != null)
			script.tableElt.setHeight(((Number)values.elementAt(0)).doubleValue());
	   }
	   else if (cellAttr.equalsIgnoreCase("bookmark"))
			script.cell.setBookmark((String)values.elementAt(0));
	   else if (cellAttr.equalsIgnoreCase("rotation"))
	   {
	   	if(script.cell != null){
			int rotation = ((Number)values.elementAt(0)).intValue();
			// Only the three right-angle values are accepted; 45, for example, throws.
			if (rotation != 0 && rotation != -90 && rotation != 90)
			{
				 throw new ParseException("Invalid value for rotation. Use -90, 0 or 90.");
			}
			script.cell.setRotateAngle(rotation);
	   	}
	   }
	   else if (cellAttr.equalsIgnoreCase("visible"))
	   {
	   	if(script.cell != null)
			script.cell.setVisible((Boolean)values.elementAt(0));
	   	if(script.tableElt != null)
			script.tableElt.setVisible((Boolean)values.elementAt(0));
	   }
	   else if (cellAttr.equalsIgnoreCase("print_on_new_page"))
	   {
	   	if(script.tableElt != null)
			script.tableElt.setPrintOnNewPage((Boolean)values.elementAt(0));
	   }
		else if (cellAttr.equalsIgnoreCase("reset_page_number"))
	   {
	   	if(script.tableElt != null && script.tableElt instanceof ReportSection)
			((ReportSection)script.tableElt).setResetPageNumber((Boolean)values.elementAt(0));
	   }
		else if (cellAttr.equalsIgnoreCase("alert"))
		{
			// Arguments are alert name and description; the description is added to every
			// triggered alert with that name, and a new alert named after the script is added only
			// when none matches.
			if (values.size() != 2)
				throw new ParseException("Wrong number of arguments for alert");
			Vector alerts = script.report.getTriggeredAlerts();
			boolean found = false;
			for (int i = 0; alerts != null && i < alerts.size(); i++)
			{
				ReportAlertObject rao = (ReportAlertObject)alerts.get(i);
				if (rao.getAlertName().equals(values.elementAt(0)))
				{
					found = true;
					rao.addDesc((String)values.elementAt(1));
				}
			}
			if (!found)
				script.report.addTriggeredAlert(new ReportAlertObject(script.getName(), (String)values.elementAt(0),
				(String)values.elementAt(1), null, false));
		}
	   else
		   throw new Exception(LanguageEncoder.getText("Invalid statement"));
    }  

	/** Execute the script in test mode. It runs the same way as execute.
	* @param script Script object to be test executed.
	*/
	public void testExecute(Script script) throws Exception
	{
		// Identical to execute, so test runs change the cell just as a real run does.
		execute(script);
	}


	/** parse a color cell attribue expression
	* @param attrName attribute name
	*/
	private Color getColor(String attrName)  throws Exception
	{
		// Requires exactly three numeric values, read as red, green and blue; for example 255, 0,
		// 0 gives red.
		if (values.size() != 3)
		 {
		 String n = attrName;
		 throw new ParseException("wrong number of arguments for " +n);
		 }

		return new Color(((Number)values.elementAt(0)).intValue(),
			((Number)values.elementAt(1)).intValue(),
			((Number)values.elementAt(2)).intValue());
	}


	/** parse a FONT cell attribute expression
	*
	*/
		private Font getFont()  throws Exception
	{
		// Values are font name, style text and size, with an optional fourth underline flag read
		// by isUnderline.
		if (values.size() != 3 && values.size() != 4)
		 throw new ParseException("wrong number of arguments for FONT");

		return FontTable.newFont((String)values.elementAt(0),
			getFontStyle((String)values.elementAt(1)), ((Number)values.elementAt(2)).intValue());
	}

	/** determine whether the font is underline or not (4th argument)
	*
	*/
	private boolean isUnderline()  throws Exception
	{
		// The fourth value must be a Boolean when present.
		if (values.size() == 3)
			return false;
		else
			return (Boolean)values.elementAt(3);
	}
	/** parse a font style string
	* @param styleText font style string
	*/
	private int getFontStyle(String styleText) throws Exception
	{
		// Matches uppercase substrings only and combines the style bits, so "BOLD ITALIC" gives
		// BOLD|ITALIC and any other text gives plain.
		int tmp = 0;
		if (styleText.indexOf("BOLD") >= 0)
			tmp = tmp | Font.BOLD;
		if (styleText.indexOf("ITALIC") >= 0)
			tmp = tmp | Font.ITALIC;
			
		return tmp;
		
	}

	private short getAlignment(String alignText) throws Exception
	{
		// Matches substrings case-insensitively and checks LEFT before RIGHT; anything else is
		// centred, code 0.
		if (alignText.toUpperCase().indexOf("LEFT") >= 0)
			return 1; // left
		else if (alignText.toUpperCase().indexOf("RIGHT") >= 0)
			return 2; // right
		else // center
			return 0;
	}

	private short getVAlignment(String alignText) throws Exception
	{
		// TOP maps to 1 and BOTTOM to 2; any other text gives 0 for centre.
		if (alignText.toUpperCase().indexOf("TOP") >= 0)
			return 1; // top
		else if (alignText.toUpperCase().indexOf("BOTTOM") >= 0)
			return 2; // bottom
		else // center
			return 0;
	}
		 
	/**
	 * Passes the data type to each operand that is a ScriptReportElement, Function or Expression;
	 * other operands are skipped.
	 */
	public void setThisDataType(int datatype)
	{
		if ( operandValues == null)
			return;
		for (int i=0; i<operandValues.size(); i++)
		{
			if ( operandValues.elementAt(i) instanceof ScriptReportElement )
				( (ScriptReportElement)operandValues.elementAt(i) ).setThisDataType( datatype );
			else if ( operandValues.elementAt(i) instanceof Function )
				( (Function)operandValues.elementAt(i)).setThisDataType(datatype );
			else if ( operandValues.elementAt(i) instanceof Expression )
				( (Expression)operandValues.elementAt(i)).setThisDataType(datatype );
		}
	}

}
