package sellerio.reportdesigner.ReportElements;

import java.awt.Font;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.FontTable;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbUtil;
import sellerio.common.util.internal.XMLUtil;
import sellerio.reportdesigner.lang.IObject;
import sellerio.reportdesigner.report.Formula;
import sellerio.reportdesigner.report.LoadXMLReportHelper;
import sellerio.reportdesigner.report.NewFormulaParser;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.util.IFormat;
import sellerio.reportdesigner.util.internal.FormatUtil;

/**
 * Report cells are the data holding components of a report. A report cell holds a
 * data format, a 'formula' property which contains the element's associated expression
 * text, and a 'formulaObj' property that holds the parsed expression object.
 */
public class ReportCell extends ReportElement {
    /**
     * The data formatter for string values of the reportcell element data at run time.
     */
    private IFormat format  = null;
    /**
     * The report cell expression text which can be dynamically evaluated at run time. This property
     * is used with the formulaObj property to parse and encapsulate the expression.
     */
    private String formula  = null;
    /**
     * The data type of the evaluated reportcell element value. This, along with the dataFormat property,
     * is used to format the string representation of the value.
     */
    private int sqlType  = -1;
    /**
     * The report cell's expression value object. The formulaObj property is used in conjunction with the
     * formula property, which is the expression text.
     */
    private Formula formulaObj = null;
    /**
     * The report cell's expression name. This expression is defined in the
     * Report class, where it can be referred to from the report cell itself or from sub-reports.
     */
    private String formulaName = null;
    /**
     * Stores a value produced by a script.
     */
    private Object scriptedValue = null;

    /**
     * Bookmark entry associated with this cell.
     */
    private Bookmark entry = null;
    /**
     * The column associated with this cell, if any.
     */
    private ReportColumn column;

    public static final String XMLTAG = "REPORTCELL";

    /**
     * Constructor.<p>
     */
    public ReportCell() {
        setFont(FontTable.newFont("Dialog", Font.BOLD, QbUtil.getAdjustedFont(12, true)));
    }

    /**
     * Constructor.
     * @param str The text value of the report cell element.
     */
    public ReportCell(String str) {
        super(str);
        setFont( FontTable.newFont("Dialog" , Font.BOLD, QbUtil.getAdjustedFont(12, true)) );
    }

    /**
     * The formula text and SQL type are taken from the object. Its name is not.
     */
    public ReportCell(IObject formula) {
        this();
        this.setFormula(formula.getFormula());
        this.sqlType=formula.getSQLType();
    }

    public ReportCell(Formula formula) {
        this();
        this.formulaObj=formula;
        this.formulaName=formula.getName();
        this.setFormula(formula.getText());
        // A negative SQL type from the formula leaves the default of -1 in place.
        if (formula.getSQLType() >= 0)
            this.sqlType=formula.getSQLType();
        // Only create a default format based on the data type when none is set.
        if (format==null)
            setDataFormat(FormatUtil.createFormat(DataType.mapType(sqlType)));
    }

    public ReportCell(ReportColumn _col, int index) {
        super.copy(_col);
        this.setDataFormat(_col.getDataFormat());
        int altRow=_col.getAlternateRow();
        setStyleName(_col.getStyleName());
        // Rows switch colors in blocks of altRow. For example, with altRow 2, indices 0 and 1 give
        // block 0, which is even and keeps the primary style. Indices 2 and 3 give block 1, which
        // is odd and takes the second color set.
        if (altRow>0 && (index/altRow) % 2 != 0) {
            setBgColor(_col.getBgColor2());
            setFontColor(_col.getFontColor2());
            setFont(_col.getRefFont2());
            setStyleName(_col.getStyleName2());
            setUnderline(_col.isUnderline2());
        }
    }

    /**
     * Constructor.
     *
     * @param _col The holding column for this report cell.
     * @param index The order index of the data set for the holding column.
     * @param tableNumber The report table number index in the report, used for alternating colors.
     */
    ReportCell(ReportColumn _col, int index, int tableNumber) {
        this(_col, index, index, tableNumber);
    }

    /**
     * Constructor.
     * @param _col The holding column for this report cell.
     * @param dataidx The index of the data set for the holding column.
     * @param displayidx The cell's layout order in the holding column.
     * @param tableNumber The report table number index in the report. This argument is used to set the 
     * alternating color formatting of a table.
     */
    ReportCell(ReportColumn _col, int dataidx, int displayidx, int tableNumber) {
        super.copy(_col);
        this.setDataFormat(_col.getDataFormat());
        int altRow=_col.getAlternateRow();
        boolean dualColor = _col.isDualColorOnRowBreak();
        setStyleName(_col.getStyleName());
        // The second style applies if any of three conditions holds. The first is the row block
        // parity, based on the display index. The second is an odd table number when dual color on
        // row break is on. The third is a per-data-row flag, which uses the data index rather than
        // the display index.
        if ((altRow>0 && (displayidx/altRow) % 2 != 0)
                || (dualColor && tableNumber%2 !=0)
                || (_col.getDualColorColInfoIndex() != null && _col.getIsBGColor2(dataidx))) {
            setBgColor(_col.getBgColor2());
            setFontColor(_col.getFontColor2());
            setFont(_col.getRefFont2());
            setStyleName(_col.getStyleName2());
            setUnderline(_col.isUnderline2());
        }
    }

    /**
     * @return The report cell's data formatting.
     */
    public IFormat getDataFormat() {
        return this.format;
    }

    /**
     * @param format The report cell's data formatting to set to.
     */
    public void setDataFormat(IFormat format) {
        this.format=format;
    }

    /**
     * Copies the properties of a report cell to the calling report cell.<p>
     * @param _cell The report cell from which to copy properties.
     */
    public void copy(ReportCell _cell){
        super.copy(_cell);
        this.setDataFormat(_cell.getDataFormat());
        //	Set formula that belongs to this Cell (if any).
        formulaName=_cell.getFormulaName();
        // The formula object is copied, but the bookmark entry and the column are shared with the
        // source cell by reference.
        if (_cell.getFormulaObj()!=null)
            formulaObj = _cell.getFormulaObj().copy();
        else
            formulaObj=null;
        this.setFormula(_cell.getFormula());
        this.sqlType=_cell.getSQLType();
        this.entry=_cell.getEntry();
        this.column=_cell.getColumn();
    }

    /**
     * Deep copies the properties of a report cell to the calling report cell.<p>
     * @param _cell The report cell from which to copy properties.
     */
    public void deepCopy(ReportCell _cell){
        super.deepCopy(_cell);
        this.setDataFormat(_cell.getDataFormat());
        //	Set formula that belongs to this Cell (if any).
        formulaName=_cell.getFormulaName();
        if (_cell.getFormulaObj()!=null)
            formulaObj = _cell.getFormulaObj().copy();
        else
            formulaObj=null;
        this.setFormula(_cell.getFormula());
        this.sqlType=_cell.getSQLType();
        this.entry=_cell.getEntry();
        this.column=_cell.getColumn();
    }
    /**
     * Copies the template characteristics and the formula of a registered report cell to the calling report cell.
     * <p>
     * @param _cell The registered report cell from which to copy properties.
     */    
    public void copyTemplate(ReportCell _cell){
        super.copyTemplate(_cell);
        if (FormatUtil.isFormatAppliabled(this.getDataFormat(), _cell.getDataFormat())) {
            this.setDataFormat(_cell.getDataFormat());
        }
        //Set formula that belongs to this Cell (if any).
        formulaName=_cell.getFormulaName();
        if (_cell.getFormulaObj()!=null)
            formulaObj = _cell.getFormulaObj().copy();
        else
            formulaObj=null;
        this.setFormula(_cell.getFormula());
        this.sqlType=_cell.getSQLType();
        this.entry=_cell.getEntry();
        this.column=_cell.getColumn();
    }

    /**
     * Copies the style characteristics of a registered report cell to the calling report cell.
     * <p>
     * @param _cell The registered report cell from which to copy properties.
     */    
    public void applyTemplate(ReportCell _cell) {
        applyTemplate(_cell, false);
    }

    /**
     * Copies the style characteristics of a registered report cell to the calling report cell.
     * <p>
     * @param _cell The registered report cell from which to copy properties.
     * @param applyScript Specifies whether to also apply script.
     */    
    public void applyTemplate(ReportCell _cell, boolean applyScript) {
        // A null template leaves the cell unchanged.
        if (_cell==null) {
            return;
        }
        super.applyTemplate(_cell, applyScript);
        if (FormatUtil.isFormatAppliabled(this.getDataFormat(), _cell.getDataFormat())) {
            // When both the current and the template format have format type 4, the cell's own
            // format is kept. Any other applicable template format replaces it.
            if (format!=null && _cell.getDataFormat()!=null && format.getFormatType()==4 && _cell.getDataFormat().getFormatType()==4) {
                // If the new and old format are both of format type 4 => keep the existing format
            } else {
                // Take over the data format of the template cell
                this.setDataFormat(_cell.getDataFormat());
            }
        }
    }


    /**
     * @return true If the calling report cell contains the same properties as a passed report cell value.
     *
     * @param _cell The report cell object to compare for equivalence.
     */
    public boolean equals(ReportCell _cell){
        if (_cell==this) {
            return true;
        }
        if (!super.equals(_cell)) {
            return false;
        }
        if (format==null && _cell.format!=null) {
            return false;
        }
        // Formats are compared by their text form only, not by identity.
        if (format!=null && (_cell.format==null ||
                !format.getTextFormat().equals(_cell.format.getTextFormat()))) {
            return false;
        }
        if (formulaName==null && _cell.getFormulaName()!=null) {
            return false;
        }
        if (formulaName!=null && !formulaName.equals(_cell.getFormulaName())) {
            return false;
        }
        // The formula objects are compared only when this cell has one. A null formulaObj here
        // matches any formulaObj in the other cell.
        if (formulaObj!=null && !formulaObj.equals(_cell.getFormulaObj())) {
            return false;
        }
        if (formula==null && _cell.getFormula()!=null) {
            return false;
        }
        if (formula!=null && !formula.equals(_cell.getFormula())) {
            return false;
        }
        if (this.sqlType!= _cell.getSQLType()) {
            return false;
        }
        return true;
    }

    /**
     * Sets the cell's expression object, taking over its name, text and data type.<p>
     * A data format matching the data type is set if the current format does not fit.
     * @param f The cell's expression object.
     */
    public void setFormulaObj(Formula f) {
        // f must not be null. The name and text are taken from it, and its SQL type is used only
        // when it is zero or more. Otherwise the earlier sqlType is kept.
        this.formulaObj=f;
        this.formulaName=formulaObj.getName();
        this.setFormula(formulaObj.getText());
        if (f.getSQLType() >= 0)
            this.sqlType=formulaObj.getSQLType();
        IFormat formulaFormat = FormatUtil.createFormat(DataType.mapType(sqlType));
        // A default format for the data type replaces the current one only when no format is set
        // or the current one does not fit the new type.
        if (format==null || !FormatUtil.isFormatAppliabled(format, formulaFormat))
            // Auto set Formatting based on the SQL type (if not already set manually)
            setDataFormat(formulaFormat);
    }

    /**
     * @return The cell's expression object.
     */
    public Formula getFormulaObj() {
        return this.formulaObj;
    }

    /**
     * @return The cell's expression object name.
     */
    public String getFormulaName() {
        // The attached formula object's name always wins over the stored formulaName field.
        if (formulaObj!=null) {
            return formulaObj.getName();
        } else {
            return formulaName;
        }
    }

    /**
     * @return The cell's expression object text.
     */
    public String getFormula() {
        // Text is resolved in a fixed order: the formula object's text, then the raw formula
        // string, then the formula name. A cell loaded with only a name therefore reports that
        // name as its text.
        if (formulaObj!=null) {
            return formulaObj.getText();
        } else if (formula!=null) {
            return formula;
        } else {
            return formulaName;
        }
    }

    /**
     * @return The data type of the cell's expression object value. This data type information is embedded their respective Formula object value.
     */
    public int getSQLType() {
        // While a formula object is attached, the cached sqlType is overwritten with the formula's
        // type on every call. This is why copies and writes see the formula's type rather than the
        // stored one.
        if (formulaObj!=null) {
            sqlType=formulaObj.getSQLType();
        }
        return sqlType;
    }

    /**
     * Attempts to write the properties of the report cell object to an output location. These properties 
     * include the data format string (format), the expression name (formulaName), the expression text (formula), 
     * and the data type of the value that the expression evaluates to (sqlType), along with any other
     * properties from parent reportelement objects.
     *
     * @param out An output stream to write to.
     * @throws IOException Throws errors generated from IO operations.
     */
    @Override
    public void write(DataOutput out) throws IOException {
        // The field order here must match read() exactly: data format, then one string, then the
        // int SQL type, then the parent's fields. A reader of version 70 or later takes that
        // string as the formula name, so a cell without a name stores its text in that slot.
        FormatUtil.writeDataFormat(out, format);
        if (getFormulaName() != null)
            IOUtil.writeStr(out, getFormulaName());
        else
            IOUtil.writeStr(out, getFormula());
        out.writeInt(getSQLType());
        //Clear the text value if the cell references a formula, except for column header cells
        if (getFormulaObj()!=null && !(this instanceof ColumnHeader))
            this.setText("");
        super.write(out);
    }

    /**
     * Attempts to write the properties of the report cell object to an output location using XML formatting. These properties
     * include the data format string (format), the expression name (formulaName), the expression text (formula),
     * and the data type of the value that the expression evaluates to (sqlType), along with any other
     * properties from parent reportelement objects.
     *
     * @param out An output stream to write to.
     * @param writeElementTag Whether to enclose the output in the report cell element tag.
     * @throws IOException Throws errors generated from IO operations.
     */
    @Override
    public void writeXML(Writer out, boolean writeElementTag) throws IOException {
        if (writeElementTag) {
            out.write("<"+XMLTAG+">\n");
        }
        FormatUtil.writeXMLDataFormat(out, format);

        if (getFormulaName() != null) {
            out.write("<"+XMLTAG+"_FORMULA>"+XMLUtil.encodeCDATA(getFormulaName())
                    +"</"+XMLTAG+"_FORMULA>\n");
        }
        else if (getFormula() != null) {
            out.write("<"+XMLTAG+"_FORMULA>"+XMLUtil.encodeCDATA(getFormula())
                    +"</"+XMLTAG+"_FORMULA>\n");
        }

        out.write("<"+XMLTAG+"_SQLTYPE>"+DataType.getTypeName(getSQLType())
                +"</"+XMLTAG+"_SQLTYPE>\n");

        //Clear the text value if the cell references a formula, except for column header cells
        if (getFormulaObj() != null && !(this instanceof ColumnHeader)) {
            this.setText("");
        }
        super.writeXML(out, false);
        if (writeElementTag) {
            out.write("</"+XMLTAG+">\n");
        }        
    }

    /**
     * Loads XML parameters for report cell objects.
     * The XML file specifies what each element that was successfully parsed represents.
     *
     * @param xmlElement The XML element to be converted to a report cell object.
     * @param version The version of report that the object resides in.
     * @throws Exception Thrown when the XML element does not refer to a report cell tag.
     * @return A ReportCell object.
     */
    public static ReportCell createCell(Node xmlElement, int version) throws Exception {
        // The tag name is compared without regard to case.
        if (!xmlElement.getNodeName().equalsIgnoreCase(XMLTAG))
        {
            throw new Exception("'"+XMLTAG+"' element expected, but found '"
                    +xmlElement.getNodeName()+"' element.");
        }
        ReportCell cell = new ReportCell();
        cell.readXML(xmlElement,version);
        return cell;   
    }

    /**
     * Loads XML parameters for report cell objects.
     * The XML file specifies what each element that was successfully parsed represents.
     *
     * @param xmlElement
     * @param version
     * @throws Exception Thrown when the report cell SQL type element is missing.
     */
    @Override
    public void readXML(Node xmlElement, int version) throws Exception {
        formulaName=null;
        boolean check1 = false;

        NodeList xml_nodes = xmlElement.getChildNodes();
        for (int i = 0; i < xml_nodes.getLength(); i++) {
            Node node = xml_nodes.item(i);
            // Each child node is offered to the format reader until one yields a non-null format.
            // After that, later format nodes are ignored.
            if (getDataFormat()==null) {
                setDataFormat(FormatUtil.readXMLDataFormat(node,version));
            }

            // For reports before version 70 the tag held the expression text. From version 70 on
            // it holds the expression name, which createFormulaObjectFromName later resolves
            // against the report's expressions.
            if (node.getNodeName().equalsIgnoreCase(XMLTAG+"_FORMULA")) {
                //read formulaName if version>=70
                if(version>=70)
                    formulaName=LoadXMLReportHelper.readCDATA(node);
                else
                    this.formula=LoadXMLReportHelper.readCDATA(node);
            }
            else if (node.getNodeName().equalsIgnoreCase(XMLTAG+"_SQLTYPE")) {
                this.sqlType = DataType.findType(LoadXMLReportHelper.readText(node));
                check1 = true;
            }
        }

        // The SQL type element is mandatory. Without it the cell is rejected before the parent
        // reads any of its fields.
        if (!check1) {
            throw new Exception("Missing '"+XMLTAG+"' attribute.");
        }
        super.readXML(xmlElement,version);
    }

    /**
      * Reads the initial elements of a report cell.<p>
      * @param in The data input stream to read contents from.
      * @param version The report version where the report is located.
      * @throws Exception Thrown when reading fails.
      * @return A ReportCell object.
      */
    public static ReportCell createCell(DataInput in, int version) throws Exception {
        ReportCell cell = new ReportCell();
        cell.read(in,version);
        return cell;
    }

    /**
     * Reads the initial elements of a report cell.<p>
     *
     * @param in The data input stream to read contents from.
     * @param version The report version where the report is located.
     * @throws Exception Thrown when reading fails.
     */
    @Override
    public void read(DataInput in, int version) throws Exception {
        // The data format is present in the stream only from version 2 on. Older streams keep
        // whatever format the constructor left, which is null.
        if (version >= 2)
            setDataFormat(FormatUtil.readDataFormat(in, version));
            //Read formulaName if version>=70
        if(version >= 70)
            formulaName=IOUtil.readStr(in);
        else
            this.setFormula(IOUtil.readStr(in));
        sqlType = in.readInt();
        super.read(in, version);
    }

    /**
     * @return ReportCell A new report cell with cloned properties.
     *
     * @param _cell The report cell to clone.
     */
    public static ReportCell clone(ReportCell _cell) {
        // The checks run in a fixed order so that each cell is rebuilt as its most specific type.
        // A class that is also a ColumnHeader or a ReportCell must be tested before the broader
        // check that would otherwise catch it. The plain ReportCell at the end is reached only
        // when no listed type matches.
        if (_cell instanceof CBColumnHeader) {
            CBColumnHeader cell = new CBColumnHeader(((CBColumnHeader) _cell).getColBreakValueIndex());
            cell.copy((CBColumnHeader) _cell);
            return cell;
        }
        if (_cell instanceof CBAggrColHeader) {
            CBAggrColHeader cell = new CBAggrColHeader(((CBAggrColHeader) _cell).getColBreakLevel() , ((CBAggrColHeader) _cell).getColBreakValueIndex());
            cell.copy((CBAggrColHeader) _cell);
            return cell;
        }
        if (_cell instanceof RBColumnHeader) {
            RBColumnHeader cell = new RBColumnHeader(((RBColumnHeader) _cell).getColBreakLevel());
            cell.copy((RBColumnHeader) _cell);
            return cell;
        }
        if (_cell instanceof ColumnHeader) {
            ColumnHeader cell = new ColumnHeader();
            cell.copy((ColumnHeader) _cell);
            return cell;
        }

        if (_cell instanceof CBColumnFooter) {
            CBColumnFooter cell = new CBColumnFooter(((CBColumnFooter) _cell).getColBreakValueIndex());
            cell.copy((CBColumnFooter) _cell);
            return cell;
        }        
        if (_cell instanceof CBAggrColFooter) {
            CBAggrColFooter cell = new CBAggrColFooter(((CBAggrColFooter) _cell).getColBreakLevel(), ((CBAggrColFooter) _cell).getColBreakValueIndex());
            cell.copy((CBAggrColFooter) _cell);
            return cell;
        }

        if (_cell instanceof ReportLine) {
            ReportLine cell = new ReportLine();
            cell.copy((ReportLine) _cell);
            return cell;
        }
        if (_cell instanceof ReportGrid) {
            ReportGrid cell = new ReportGrid();
            cell.copy((ReportGrid) _cell);
            return cell;
        }
        if (_cell instanceof ReportChartObject) {
            ReportChartObject cell = new ReportChartObject();
            cell.copy((ReportChartObject) _cell);
            return cell;
        }
        if (_cell instanceof ReportImage) {
            ReportImage cell = new ReportImage();
            cell.copy((ReportImage) _cell);
            return cell;
        }
        if (_cell instanceof SubReportObject) {
            SubReportObject cell = new SubReportObject();
            cell.copy((SubReportObject) _cell);
            return cell;
        }
        if (_cell instanceof TableOfContents) {
            TableOfContents cell = new TableOfContents();
            cell.copy((TableOfContents) _cell);
            return cell;
        }
        if (_cell instanceof FormattedCell) {
            FormattedCell cell = new FormattedCell();
            cell.copy((FormattedCell) _cell);
            return cell;
        }
        if (_cell instanceof ReportRTFObject) {
            ReportRTFObject cell = new ReportRTFObject(null);
            cell.copy((ReportRTFObject) _cell);
            return cell;
        }
        
        ReportCell cell = new ReportCell();
        cell.copy(_cell);
        return cell;
    }

	/** Returns true if form is referenced by this ReportCell. */
	public boolean formulaReferenced(Formula form) {
		if (form==formulaObj) {
            return true;
        }
		if (formulaObj!=null && formulaObj.formulaReferenced(form)) {
            return true;
        }
		return false;
	}

	/** Creates, parses and adds a Formula object for the formula text if none exists yet. */
	public void createFormulaObject(Report r) {
		//if formulaObj specified, we're done.  there's nothing to do!!
		if (formulaObj==null) {
			//if formula is specified: create, add & parse Formula object.
			//if formula is NOT specified: assume no formula.
			if (formula!=null) {
				try {
					// The parser sees this report's expressions first, followed by each non-null
					// subreport's expressions.
					Vector<Vector<Formula>> formulaVec=new Vector<Vector<Formula>>();
					// The report's own expressions go first so that names are looked up in this
					// report before its subreports.
					formulaVec.add(r.formulas);
					for (int j=0; r.subReports!=null && j<r.subReports.size(); j++) {
						Report rpt=r.getSubReportArray(true)[j];
						if (rpt!=null) {
                            formulaVec.add(rpt.formulas);
                        }
					}
					// The generated name is one past the current count. For example, a report
					// holding 3 expressions names the new one "formula4".
					formulaObj=new Formula("formula"+(r.formulas.size()+1), formula);
					java.io.ByteArrayInputStream inputStream=new java.io.ByteArrayInputStream(formula.getBytes("UTF-8"));
					java.io.InputStreamReader inputStreamReader=new java.io.InputStreamReader(inputStream , "UTF-8");								
					NewFormulaParser parser=new NewFormulaParser(inputStreamReader);
					// If parsing throws, formulaObj stays assigned but is not added to r.formulas,
					// because the add comes after the parse. The error is swallowed.
					formulaObj.setFormula(parser.parse(formulaVec,r.getQueryParameters(),r.getFormulaParameters(),null));
					formulaObj.getDatatype(r);
					r.formulas.addElement(formulaObj);
				} catch (Throwable e) { } //errors are ignored
			}
		}
	}

	/**
	* Links the cell to the report expression named by the formula text,
	* or otherwise parses the formula text into a new expression object.
	*/
	public void createFormulaObjectFromText(Report r) {
		if (formula!=null) {	
			//1: See if the formula refers to an expression already in the report
			for (int i=0; i<r.formulas.size(); i++) {
				Formula f=r.formulas.elementAt(i);
				// The formula text is first matched against existing expression names. A match
				// links the cell to the shared object instead of creating a new one.
				if (formula.equals(f.getName())) {
					f.getDatatype(r);
					this.setFormulaObj(f);
					return;
				}
			} 
			//2: Refers to no existing expression...?
			//... we must create an expression object based on its text.
			if (formulaObj==null) {	
				try {
					Vector<Vector<Formula>> formulaVec=new Vector<Vector<Formula>>();
					formulaVec.add(r.formulas);
					for (int j=0; r.subReports!=null && j<r.subReports.size(); j++) {
						Report rpt=r.getSubReportArray(true)[j];
						if (rpt!=null) {
                            formulaVec.add(rpt.formulas);
                        }
					}
					// This expression has no name and, unlike in createFormulaObject, is not added
					// to the report's list.
					formulaObj=new Formula(null, formula);
					java.io.ByteArrayInputStream inputStream=new java.io.ByteArrayInputStream(formula.getBytes("UTF-8"));
					java.io.InputStreamReader inputStreamReader=new java.io.InputStreamReader(inputStream , "UTF-8");								
					NewFormulaParser parser=new NewFormulaParser(inputStreamReader);
					formulaObj.setFormula(parser.parse(formulaVec,r.getQueryParameters(),r.getFormulaParameters(),null));
					formulaObj.getDatatype(r);
				} catch (Throwable e) { 
					} //errors are ignored
			
			}
		}
	}

	/**
	* Links the cell to the report expression with the cell's formula name,
	* falling back to the formula text.
	*/
	public void createFormulaObjectFromName(Report r) {
		if (formulaName!=null) {	
			//1: See if an expression with the formula's name has already been defined
			for (int i=0; i<r.formulas.size(); i++) {
				Formula f=r.formulas.elementAt(i);
				if (formulaName.equals(f.getName())) {
					// A script expression without an id takes this cell's ID. A later cell with
					// the same name finds the id already set and leaves it.
					if (f.getFormula() instanceof sellerio.reportdesigner.report.ScriptReportElement && ((sellerio.reportdesigner.report.ScriptReportElement) f.getFormula()).getId()==null) {
						//assign this cell's ID to the script element.
						((sellerio.reportdesigner.report.ScriptReportElement) f.getFormula()).setId(getID());
					}
					                    
					f.getDatatype(r);
					this.setFormulaObj(f);
					return;
				}
			} 
			//2: If there is no expression with the given name, create one
			//   but first set.formula to this.formulaName
			if (formulaObj==null) {
				// Only if formulaObj is not already initialized
				this.setFormula(formulaName);
				createFormulaObjectFromText(r);	
			}
		}
		//3: If formulaName is null, ...we must create an expression 
		//   object based on its formula's text.
		else {
			createFormulaObjectFromText(r);				
		}
	}

	/**
	 * Returns the table column index referenced by the expression text, either as {column name}
	 * or as COL(index), or -1.
	 */
	public int getColIndex(ReportTable table) {
		if (formulaObj==null) {
            return -1;
        }
		String s=formulaObj.getText();
		// Text wrapped in braces is taken as a column name. For example, "{Price}" returns the
		// index of the first column whose text is "Price".
		if (s.startsWith("{") && s.endsWith("}")) {
			String colName=s.substring(s.indexOf('{')+1, s.indexOf('}'));
			for (int i=0; i<table.getColumnCount(); i++) {
				if (table.getColumn(i).getText().equals(colName)) {
                    return i;
                }
			}
		} else if (s.indexOf("COL(")>=0) {
			int index=s.indexOf("COL(");
			int index2=s.indexOf(")", index);
			return Integer.parseInt(s.substring(index+4, index2).trim());
		}
		return -1;
	}
    

    /**
     * @param value
     */
    public void setScriptedValue(Object value) {
       scriptedValue = value; 
    }
    
    public Object getScriptedValue() {
        return scriptedValue;
    }

    /**
     * Set the report cell's expression text.
     *
     * @deprecated Use setFormulaObj(Formula) instead, to set both the name, 
     * text, and data type of the formula.
     *
     * @param formula The expression text of this report cell.
     */
    @Deprecated
    public void setFormula(String formula) {
        this.formula = formula;
    }

    /**
     * @return Bookmark The bookmark entry of this cell.
     */
    public Bookmark getEntry() {
        return entry;
    }

    /**
     * @param entry The bookmark entry of this cell.
     */
    public void setEntry(Bookmark entry) {
        this.entry = entry;
    }

    /**
     * @return The column associated with this cell.
     */
    public ReportColumn getColumn() {
        return column;
    }

    /**
     * Sets the column associated with this cell.
     * @param column
     */
    public void setColumn(ReportColumn column) {
        this.column = column;
    }    



    
    /**
     * Copies the style characteristics of another report cell instance into this instance.
     * @param _cell The registered report cell with its style characteristics.
     */    
    public void applyStyle(ReportCell _cell){
		super.applyStyle(_cell);
		if (FormatUtil.isFormatAppliabled(this.getDataFormat(), _cell.getDataFormat())) {
			this.setDataFormat(_cell.getDataFormat());
		}
    }

    public void applyStyleButNotWH(ReportCell _cell){
		super.applyStyleButNotWH(_cell);
		if (FormatUtil.isFormatAppliabled(this.getDataFormat(), _cell.getDataFormat())) {
			this.setDataFormat(_cell.getDataFormat());
		}
    }
    /**
     * Copies the style characteristics of another report cell instance into this instance. If instructed to,
     * includes Script information. Also, does not copy width and height information.
     * @param _cell The registered report cell with its style characteristics.
     * @param copyScriptsAndDrillDownLinks If true, the script and drill down link information
     * of the passed report cell instance is applied to this instance.
     */    
    public void applyStyleButNotWHCopyScripts(ReportCell _cell, boolean copyScriptsAndDrillDownLinks){
		// Width and height are left untouched. Script, drill-down link and hint are copied only on
		// request.
		applyStyleButNotWH(_cell);
		if (copyScriptsAndDrillDownLinks) {
			setScriptName(_cell.getScriptName());
			setScriptObj(_cell.getScriptObj());
			setScript(_cell.getScript());
			setLink(_cell.getLink());
			setDrillDownName(_cell.getDrillDownName());
			setHint(_cell.getHint());
		}		
    }
}
