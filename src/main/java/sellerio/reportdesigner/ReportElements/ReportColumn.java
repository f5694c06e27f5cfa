/*
 * Holds one report column's display settings and row values, turns each row into a drawable cell
 * element, and saves or loads the settings in binary and XML form. Row values live in up to three
 * lazily created data sets: data holds the values shown, actualdata the underlying values used for
 * top-N, sorting and scripting, and scriptedData per-row overrides that getScriptedData(int)
 * prefers over data. getFormatCell picks an image, document, formatted or plain cell for a row,
 * then lets the cell script have the last say. Formatted cells are kept both in a list matched by
 * row index and in a table keyed by row and tree path. The copy methods share the data set by
 * reference and set doNotFinalizeDataSet, so cleanup on a copy leaves the shared set alone.
 */
package sellerio.reportdesigner.ReportElements;

import java.awt.Color;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.DataSet;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.FontTable;
import sellerio.common.util.internal.IDataSet;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbUtil;
import sellerio.common.util.internal.XMLUtil;
import sellerio.reportdesigner.report.Aggregation;
import sellerio.reportdesigner.report.LoadXMLReportHelper;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.Script;
import sellerio.reportdesigner.util.ICellScript;
import sellerio.reportdesigner.util.IFormat;
import sellerio.reportdesigner.util.ImageURLFormat;
import sellerio.reportdesigner.util.StringFormat;
import sellerio.reportdesigner.util.TextURLFormat;
import sellerio.util.internal.BooleanCompare;
import sellerio.util.internal.DateCompare;
import sellerio.reportdesigner.util.internal.FormatUtil;
import sellerio.util.internal.ICompareObject;
import sellerio.util.internal.NumberCompare;
import sellerio.reportdesigner.util.internal.SortObject;
import sellerio.reportdesigner.util.internal.StringCompare;

/**
* ReportColumn class contains basic column information.  This class represents a
* column object in an abstract sense.  A <code>ReportDetail</code> object, for
* example, consists of multiple columns drawn across a specified area
* in a report. Each ReportColumn is consist of distinct set of data source.
*/
public class ReportColumn extends ReportElement implements Serializable
{

	/**
	 * Decides how getFormatData turns a value into text, and an ImageURLFormat or TextURLFormat
	 * makes getFormatCell build an image or document instead of a text cell.
	 */
	private IFormat format;
	/**
	 * When set, getFormatCell passes each finished cell through it, and the cell it returns
	 * replaces the one built here.
	 */
	private ICellScript cellScript = null;
	
	/**
	 * Created on the first addData call, and replaced outright by setDataSet, setTopNData and
	 * recalculateFormulaColumnValue.
	 */
	private IDataSet data;//The data to be drawn in that column
	private IDataSet actualdata = null;//the actual data set in the detail column
	/**
	 * Rows left null here fall back to the matching row of data in getScriptedData(int).
	 */
	private IDataSet scriptedData = null;//the data set which may be scripted
	
	/**
	* Data model for drawing second colors
	*/
	private String styleName2 = ""; 
	/**
	 * A light grey default, used as the second background for alternate row groups and odd table
	 * numbers.
	 */
	private java.awt.Color bgColor2 = new java.awt.Color(233, 233, 233);
	private java.awt.Color fontColor2 = java.awt.Color.black;
	private java.awt.Font font2 = FontTable.newFont("Dialog", java.awt.Font.PLAIN, QbUtil.getAdjustedFont(12, true));
	private boolean underline2 = false;
	/**
	 * Size of each alternating row group, and 0 or less turns alternation off. With 2, display
	 * rows 0–1 keep the primary colour and rows 2–3 take bgColor2.
	 */
	private int altRow = 0;
	private String dbTableName;
	/**
	 * When true, getFormatCell gives images in odd-numbered tables the second background colour.
	 */
	private boolean dualColorOnRowBreak = false;
	/**
	 * Only stored, copied and serialized here, and its length is what getDualColorColInfoCount
	 * reports.
	 */
	private int[] dualColorColInfoIndex;
	/**
	 * Per-row flags whose length follows data.size() at the time setIsBGColor2 creates or grows
	 * the array.
	 */
	private boolean[] isBGColor2;
	/**
	 * Passed unchanged to every DataSet this class creates. The -1 default stays unless a
	 * constructor or copy sets it.
	 */
	private int noOfCol = -1;
	private boolean isTreeReport = false;	
	/**
	 * When present, the three data sets are built from this tree rather than as new named sets.
	 */
	private IDataSet dataSetTree;//the tree structure
	/**
	 * When non-null, getDrillDownData returns this one object for every row instead of the row's
	 * own value.
	 */
	private Object drillDownData = null;
	/**
	 * Searched linearly by row index, with at most one cell per row kept by setFormattedCell.
	 */
	private Vector<FormattedCell> formattedCells = null;
	/**
	 * Keyed by row plus tree path, so tree reports can hold different formatting for the same row
	 * number.
	 */
	private Hashtable<FormattedRowKey, FormattedCell> formattedCellsTable = null;
	/**
	 * Character capacity handed to every DataSet created here. Changing it later does not resize
	 * sets that already exist.
	 */
	private int charLen = ServerMessage.getMaxFieldSize();
	
	/**
	* the XML element tag name for the ReportColumn
	*/
	public static final String XMLTAG = "REPORTCOLUMN";


	/**
	* the flag to skip data set finalization
	*/
	private boolean doNotFinalizeDataSet = false;


	/**
	* Default constructor
	*/
	public ReportColumn()
	{
		super();
		// readXML clears this default again before parsing.
		setBgColor(java.awt.Color.white);
	}
	
	/**
	 * Shares the source's data set by reference, through copy.
	 */
	public ReportColumn(ReportColumn _col)
	{
		this();
		copy(_col);
	}
	
	/**
	 * Marks the column as a tree report even when treeProp is null, in which case no tree data set
	 * is taken.
	 */
	public ReportColumn(ReportColumn _col, Properties treeProp)
	{
		this();
		copy(_col);
		isTreeReport = true;
		if(treeProp != null)
			dataSetTree = (IDataSet)treeProp.get("DataSetTree");
	}
	
	/**
	 * Does not chain to the default constructor, so it sets the white background itself.
	 */
	public ReportColumn(String name, int noOfCol, boolean isTreeReport, Properties treeProp)
	{
		super(name);
		this.noOfCol = noOfCol;
		this.isTreeReport = isTreeReport;
		if(treeProp != null)
		{
			dataSetTree = (IDataSet)treeProp.get("DataSetTree");
		}
		setBgColor(java.awt.Color.white);
	}
	
	public ReportColumn(String name, IFormat dataFormat, int noOfCol)
	{
		// This form always builds a tree-report column with no tree data set.
		this(name, noOfCol, true, null);
		format = dataFormat;
	}
	
	public ReportColumn(String name, String tableName, IFormat dataFormat, int columnDisplaySize, int noOfCol, boolean isTreeReport)
	{
		this(name, noOfCol, isTreeReport, null);
		dbTableName = tableName;
		format = dataFormat;
		// A display size of 0 or less keeps the default from ServerMessage.getMaxFieldSize().
		if(columnDisplaySize > 0)
			charLen = columnDisplaySize;
	}
	
	public ReportColumn(String name, String tableName, IFormat dataFormat, int columnDisplaySize, Hashtable<FormattedRowKey, FormattedCell> formattedCellsTable, int noOfCol, boolean isTreeReport)
	{
		// An empty Properties has no "DataSetTree" entry, so dataSetTree stays null here.
		this(name, noOfCol, isTreeReport, new Properties());
		dbTableName = tableName;
		format = dataFormat;
		// The caller's table is stored by reference, so later changes made by either side are seen
		// by both.
		this.formattedCellsTable = formattedCellsTable;
		if(columnDisplaySize > 0)
			charLen = columnDisplaySize;
	}


	/**
	* Returns true if specified point is in ReportElement
	*/
	public boolean contains(double cx, double cy)
	{
		// A hidden column never reports a hit. The other hit-test helpers below follow the same
		// rule before deferring to the base element.
		if(isVisible() == false)
			return false;
		return super.contains(cx, cy);
  }
  
   public boolean containsX(double cx, double w)
	{
		if(isVisible() == false)
			return false;
        return super.containsX(cx, w);
	}

  /**
	* Returns true if cy is vertically within the ReportElement
	*/
	public boolean containsY(double cy, double h)
	{
		if(isVisible() == false)
			return false;
		return super.containsY(cy, h);
	}

	/**
	* Returns true if cy is in top half of the ReportElement
	*/
	public boolean inTopHalf(double cy)
	{
		if(isVisible() == false)
			return false;
		return super.inTopHalf(cy);
	}

	/**
	* Returns true if cy is in bottom half of the ReportElement
	*/
	public boolean inBottomHalf(double cy)
	{
		if(isVisible() == false)
			return false;
		return super.inBottomHalf(cy);
  }

	/**
	* Returns true if cx is in left half of the ReportElement
	*/
	public boolean inLeftHalf(double cx)
	{
		if(isVisible() == false)
			return false;
		return super.inLeftHalf(cx);
  }

	/**
	* Returns true if cx is in right half of the ReportElement
	*/
	public boolean inRightHalf(double cx)
	{
		if(isVisible() == false)
			return false;
		return super.inRightHalf(cx);
  }
  
  
  public boolean inLeftEnd(double cx)
	{
		if(isVisible() == false)
			return false;
		return super.inLeftEnd(cx);
	}
	
	public boolean inRightEnd(double cx, double w)
	{
		if(isVisible() == false)
			return false;
		return super.inRightEnd(cx, w);
	}

  /**
	* Deep Copy
	*/
	public void copy(ReportColumn _col)
	{
		// The base element is copied before the null check, so a null source still reaches
		// super.copy.
		super.copy(_col);
		if (_col == null)
			return;

		setDataFormat(_col.getDataFormat());
		setCellScript( _col.getCellScript());
		setVisible(_col.isVisible());
		// Only the reference is taken, so both columns read and write the same rows.
		data = _col.data;
		//the data set is shared, so this copy must not clean it up
		doNotFinalizeDataSet = true;

		setStyleName2(_col.getStyleName2());
		setBgColor2(_col.getBgColor2());
	  setFontColor2(_col.getFontColor2());
	  setUnderline2(_col.isUnderline2());
	  // The second font is rebuilt from the source's name, style and size instead of being
	  // assigned directly.
	  setFont2(FontTable.newFont(_col.getRefFont2().getName(), _col.getRefFont2().getStyle(), _col.getRefFont2().getSize()));
	  setAlternateRow(_col.getAlternateRow());
	  // The formatted list and table are assigned by reference and so are shared with the source.
	  setFormattedCells(_col.getFormattedCells());
		setFormattedCellsTable(_col.getFormattedCellsTable());
		// A source without a table name leaves this column's own name in place.
		if(_col.getDBTableName() != null)
			setDBTableName(_col.getDBTableName());
		setDualColorOnRowBreak(_col.isDualColorOnRowBreak());
		setDualColorColInfoIndex(_col.getDualColorColInfoIndex());
		isBGColor2 = _col.isBGColor2;
		charLen = _col.charLen;
		// Unlike deepCopy, copy also carries the column count, the tree flag and the tree data
		// set.
		noOfCol = _col.noOfCol;
		isTreeReport = _col.isTreeReport;
		dataSetTree = _col.dataSetTree;
	}
	
	public void copyTemplate(ReportColumn _col)
	{
		copyTemplate(_col, false);
	}
	
	public void copyTemplate(ReportColumn _col, boolean applyFunction)
	{
		copyTemplate(_col, applyFunction, true, true);
	}
	
	public void copyTemplate(ReportColumn _col, boolean applyFunction, boolean applyElementPosition)
	{
		copyTemplate(_col, applyFunction, applyElementPosition, true);
	}
	
	public void copyTemplate(ReportColumn _col, boolean applyFunction, boolean applyElementPosition, boolean copyDrillDownName)
	{
		// Scripts are never applied through applyTemplate here. They are copied below only when
		// applyFunction is set, together with the security settings.
		applyTemplate(_col, false, applyElementPosition, copyDrillDownName);
		if(applyFunction) setScriptName(_col.getScriptName());
		if(applyFunction) setScriptObj(_col.getScriptObj());
		if(applyFunction) setScript(_col.getScript());
		if(applyFunction)
		{
			setSecurityMap(_col.getSecurityMap());
			setSecurityTextScript(_col.isSecurityTextScript());
			setShiftSecuredColX(_col.isShiftSecuredColX());
			setShiftSecuredColXIncludeHeaderAndFooter(_col.isShiftSecuredColXIncludeHeaderAndFooter());
		}
		setFormattedCells(_col.getFormattedCells());
		setFormattedCellsTable(_col.getFormattedCellsTable());
		// When either side has no format, the source's format is taken as is, so a null source
		// clears it. Otherwise it is taken only if FormatUtil.isFormatAppliabled accepts the pair.
		if(getDataFormat() == null || _col.getDataFormat() == null)
			setDataFormat(_col.getDataFormat());
		else if(FormatUtil.isFormatAppliabled(getDataFormat(), _col.getDataFormat()))
			setDataFormat(_col.getDataFormat());
		if(_col.getDBTableName() != null)
			setDBTableName(_col.getDBTableName());
		charLen = _col.charLen;
	}
	
	public void copyTemplateExceptOrigin(ReportColumn _col)
	{
		// The position is saved first because applyTemplate with its defaults also applies the
		// template element's position. It is put back afterwards.
		double x = getX();
		double y = getY();
		applyTemplate(_col);
		setCellScript(_col.getCellScript());
		setX(x);
		setY(y);
	}
	
	public void deepCopy(ReportColumn _col)
	{	
		// Differs from copy by using the base deepCopy and by copying the text, and it leaves
		// noOfCol and the tree settings as they are.
		super.deepCopy(_col);
		setDataFormat(_col.getDataFormat());
		setCellScript( _col.getCellScript());
		setVisible(_col.isVisible());
		data = _col.data;
		//the data set is shared, so this copy must not clean it up
		doNotFinalizeDataSet = true;

		setStyleName2(_col.getStyleName2());
		setBgColor2(_col.getBgColor2());
	  setFontColor2(_col.getFontColor2());
	  setUnderline2(_col.isUnderline2());
	  setFont2(FontTable.newFont(_col.getRefFont2().getName(), _col.getRefFont2().getStyle(), _col.getRefFont2().getSize()));
	  setAlternateRow(_col.getAlternateRow());
	  setCellScript(_col.getCellScript());
	  
	  setText(_col.getText());
	  setFormattedCells(_col.getFormattedCells());
	  setFormattedCellsTable(_col.getFormattedCellsTable());
		if(_col.getDBTableName() != null)
			setDBTableName(_col.getDBTableName());
		
		setDualColorOnRowBreak(_col.isDualColorOnRowBreak());
		setDualColorColInfoIndex(_col.getDualColorColInfoIndex());
		isBGColor2 = _col.isBGColor2;
		charLen = _col.charLen;
	}
	
	
	public void positionCopy(ReportColumn _col)
	{	
		// Same steps as deepCopy, with the column count copied as well.
		super.deepCopy(_col);
		setDataFormat(_col.getDataFormat());
		setCellScript( _col.getCellScript());
		setVisible(_col.isVisible());
		data = _col.data;
		//the data set is shared, so this copy must not clean it up
		doNotFinalizeDataSet = true;

		setStyleName2(_col.getStyleName2());
		setBgColor2(_col.getBgColor2());
	  setFontColor2(_col.getFontColor2());
	  setUnderline2(_col.isUnderline2());
	  setFont2(FontTable.newFont(_col.getRefFont2().getName(), _col.getRefFont2().getStyle(), _col.getRefFont2().getSize()));
	  setAlternateRow(_col.getAlternateRow());
	  setCellScript(_col.getCellScript());
	  
	  setText(_col.getText());
	  setFormattedCells(_col.getFormattedCells());
	  setFormattedCellsTable(_col.getFormattedCellsTable());
		if(_col.getDBTableName() != null)
			setDBTableName(_col.getDBTableName());
		
		setDualColorOnRowBreak(_col.isDualColorOnRowBreak());
		setDualColorColInfoIndex(_col.getDualColorColInfoIndex());
		isBGColor2 = _col.isBGColor2;
		charLen = _col.charLen;
		noOfCol = _col.noOfCol;
	}

	/**
	* Apply template
	*/
	public void applyTemplate(ReportColumn _col)
	{
		applyTemplate(_col, false);
	}

	public void applyTemplate(ReportColumn _col, boolean applyScript)
	{
		applyTemplate(_col, applyScript, true, true);
	}
	
	public void applyTemplate(ReportColumn _col, boolean applyScript, boolean applyElementPosition, boolean copyDrillDownName)
	{
		// Data and cell script are not taken from the template here. Only style, format,
		// formatting tables and layout settings are.
		super.applyTemplate(_col, applyScript, applyElementPosition, copyDrillDownName);
		// Unlike copyTemplate, the format changes only when both columns have one and the pair is
		// compatible.
		if(getDataFormat() != null && _col.getDataFormat() != null
				&& FormatUtil.isFormatAppliabled(getDataFormat(), _col.getDataFormat()))		
			setDataFormat(_col.getDataFormat());
		setVisible(_col.isVisible());

		setStyleName2(_col.getStyleName2());
		setBgColor2(_col.getBgColor2());
	  setFontColor2(_col.getFontColor2());
	  setUnderline2(_col.isUnderline2());
	  setFont2(FontTable.newFont(_col.getRefFont2().getName(), _col.getRefFont2().getStyle(), _col.getRefFont2().getSize()));
	  setAlternateRow(_col.getAlternateRow());
	  setFormattedCells(_col.getFormattedCells());
	  setFormattedCellsTable(_col.getFormattedCellsTable());
		if(_col.getDBTableName() != null)
			setDBTableName(_col.getDBTableName());
		
		setDualColorOnRowBreak(_col.isDualColorOnRowBreak());
		setDualColorColInfoIndex(_col.getDualColorColInfoIndex());
		isBGColor2 = _col.isBGColor2;
		charLen = _col.charLen;

	}
	
	/**
	 * Gives the charLen value that is passed to newly created data sets.
	 */
	public int getMaxCharForRecordFile()
	{
		return charLen;
	}
	
	public void setMaxCharForRecordFile(int cl) throws Exception
	{
		// Affects only data sets created after this call.
		charLen = cl;
	}
	public void setDBTableName(String name)
	{
		dbTableName = name;
	}
	
	public String getDBTableName()
	{
		return dbTableName;
	}

	public Vector<Color> getAllColors(Vector<Color> colors)
	{
	  // The base element's colours come first, and the two secondary colours are appended only if
	  // they are not null and not already listed.
	  colors = super.getAllColors(colors);
	  if(bgColor2!=null && colors.contains(bgColor2) == false)
	    colors.add(bgColor2);
	  if(fontColor2!=null && colors.contains(fontColor2) == false)
	    colors.add(fontColor2);
	  return colors;
	}
	
	public void setAlternateRow(int altRow)
	{
		this.altRow = altRow;
	}
	
	/**
	* Returns Alternate Row Option, Then Second Color Must Be Use
	*/
	public int getAlternateRow()
	{
		return altRow;
	}

	public void setDualColorOnRowBreak(boolean state)
	{
		dualColorOnRowBreak = state;
	}
	
	public boolean isDualColorOnRowBreak()
	{
		return dualColorOnRowBreak;
	}
	
	public void setDualColorColInfoIndex(int[] colInfoIndex)
	{
		dualColorColInfoIndex = colInfoIndex;
	}
	
	public int[] getDualColorColInfoIndex()
	{
		return dualColorColInfoIndex;
	}
	
	public int getDualColorColInfoCount()
	{
		// Returns 0 for no indexes instead of failing on null.
		if(dualColorColInfoIndex == null)
			return 0;
		else
			return dualColorColInfoIndex.length;
	}
	
	public void setIsBGColor2(int index, boolean bool)
	{
		// Without data there is no row count to size the array, so the call does nothing.
		if(data == null) return;
		if(isBGColor2 == null)
		{
			isBGColor2 = new boolean[data.size()];
		}
		// Grows the array to the current data size, keeping the earlier flags. For example, 3
		// stored flags with 5 data rows and index 4 give a new 5-element array with slots 0–2
		// copied.
		if(index >= isBGColor2.length)
		{
			boolean[] tmp = new boolean[data.size()];
			for(int i = 0; i < isBGColor2.length; i++)
				tmp[i] = isBGColor2[i];
			isBGColor2 = tmp;			
		}
		isBGColor2[index] = bool;
	}
	
	public boolean getIsBGColor2(int index)
	{
		// Rows never flagged read as false only while no array exists.
		if(isBGColor2 != null)
			return isBGColor2[index];
		else
			return false;
	}

  /**
	* Returns secondary style name.
	* @return the style name
	*/
	public String getStyleName2()
	{
		// Callers never get null, even though the field itself may hold null.
		return styleName2 == null ? "" : styleName2;
	}

	/**
	* Set secondary style name
	* @param newStyleName2 the style name
	*/
	public void setStyleName2(String newStyleName2)
	{
		styleName2 = newStyleName2;
	}

	/**
	* Returns secondary background color.
	* @return the color
	*/
	public java.awt.Color getBgColor2()
	{
		return bgColor2;
	}

	/**
	* Set secondary background color
	* @param newColorBg the color
	*/
	public void setBgColor2(java.awt.Color newColorBg)
	{
		bgColor2 = newColorBg;
	}

	/**
	* Returns secondary font color
	* @return the color
	*/
	public java.awt.Color getFontColor2()
	{
		return fontColor2;
	}

	/**
	* Set secondary font color
	* @param newColorFt the color
	*/
	public void setFontColor2(java.awt.Color newColorFt)
	{
		fontColor2 = newColorFt;
	}

   /**
	* Returns true if the secondary underline option is set
	* @return boolean the underline state
	*/
	public boolean isUnderline2()
	{
		return underline2;
	}

	/**
	* Set secondary underline option
	* @param underline secondary underline option boolean to set
	*/
	public void setUnderline2(boolean underline)
	{
		underline2 = underline;
	}

	/**
	* Returns secondary font.
	* @return the font
	*/
	public java.awt.Font getFont2()
	{
		// Returns a copy made by FontTable.clone, whereas getRefFont2 hands out the held object
		// itself.
		return FontTable.clone(font2);
	}

	public java.awt.Font getRefFont2()
	{
		return font2;
	}

	/**
	* Set secondary font
	* @param newFont the font
	*/
	public void setFont2(java.awt.Font newFont)
	{
		font2 = newFont;
  }

	/**
	* Returns data format for the detail cell type, if any
	* @return IFormat the data format
	*/
	public IFormat getDataFormat()
	{
		return format;
	}

	/**
	* Set data format
	* @param format data format to be set
	*/
	public void setDataFormat( IFormat format)
	{
		this.format = format;
	}

	public ICellScript getCellScript()
	{
		return cellScript;
	}

	public void setCellScript(ICellScript script)
	{
		cellScript = script;
	}

	/**
	* Returns the Formatted object vector for a Detail
	* @return Vector the the FormatCell Vector
	*/
	public Vector<FormattedCell> getFormattedCells()
	{
		return formattedCells;
	}

	/**
	* Set formatted object vector
	* @param formattedCells Vector to be set
	*/
	public void setFormattedCells(Vector<FormattedCell> formattedCells)
	{
		this.formattedCells = formattedCells;
	}

	/**
	* Returns the number of formatted cells
	* @return int number of formatted cells
	*/
	public int getFormattedCellsCount()
	{
		if(formattedCells == null)
			return 0;
		return formattedCells.size();
	}
	
	public Hashtable<FormattedRowKey, FormattedCell> getFormattedCellsTable()
	{
		return formattedCellsTable;
	}

	public void setFormattedCellsTable(Hashtable<FormattedRowKey, FormattedCell> table)
	{
		formattedCellsTable = table;
	}
	
	public int getFormattedCellsTableCount()
	{
		if(formattedCellsTable != null)
			return formattedCellsTable.size();
		return 0;
	}
	
	private void addFormattedCellToHashTable(FormattedRowKey key, FormattedCell cell)
	{
		if(formattedCellsTable == null)
			formattedCellsTable = new Hashtable<FormattedRowKey, FormattedCell>(); 
		formattedCellsTable.put(key, cell);
	}

	/**
	* Returns the formatted cell at index
	* @param index int the position in the formatted cell list
	* @return Object the formatted cell
	*/
	public Object getFormattedData(int index)
	{
		if(formattedCells == null)
			return null;
		// Same lookup as getFormattedCell, typed as Object.
		return formattedCells.elementAt(index); 
	}

	/**
	* Returns the formatted cell at supplied index
	* @return FormattedCell the formatted cell
	* @param index int the position in the formatted cell list
	*/
	public FormattedCell getFormattedCell(int index)
	{
		if(formattedCells == null)
			return null;
		return formattedCells.elementAt(index); 
	}

	/**
	 * Matches on the cell's stored row index, not on its list position, and returns the first
	 * match.
	 */
	public FormattedCell getFormattedCellAtRow(int row)
	{
		if(formattedCells == null)
			return null;
			
		for(int i=0; i<formattedCells.size(); i++)
		{
			if(row == getFormattedCell(i).getRowIndex())
				return getFormattedCell(i);
		}
		
		return null;
	}

	/**
	* Add a formatted cell
	* @param formattedCell the formatted cell
	*/
	public void addFormattedCell(FormattedCell formattedCell)
	{
        // Goes through setFormattedCell, so adding a cell for a row that already has one replaces
        // it.
        setFormattedCell(formattedCell);
	}

	/**
	* Replace the formatted cell of the same row with the new one, or add it
	* @param newCell the cell info
	*/
	public void setFormattedCell(FormattedCell newCell)
	{
		// The list keeps at most one cell per row index. A match is replaced in place, and only an
		// unmatched row is appended.
		int rowIndex = newCell.getRowIndex();
		if(formattedCells == null)
		{
			formattedCells = new Vector<FormattedCell>();
			formattedCells.addElement(newCell);
		}
		else
		{
			boolean cellFound = false;
			for(int i=0; (i<formattedCells.size() && !cellFound); i++)
			{
				if(rowIndex == getFormattedCell(i).getRowIndex())
				{
					formattedCells.setElementAt(newCell,i);
					cellFound = true;
				}
			}
			
			if(!cellFound)
				formattedCells.addElement(newCell);
		}
	}
	
	public void addFormattedCell(int row, Vector<Integer> tree, FormattedCell formattedCell)
	{
		// The tree path is turned into an int array so it can form part of the key. Hashtable.put
		// replaces any entry whose key is equal.
		int[] intArray = QbUtil.convertVectorToIntArray(tree);
		FormattedRowKey key = new FormattedRowKey(row, intArray);
		addFormattedCell(key, formattedCell);
	}
	
	public void addFormattedCell(int row, int[] tree, FormattedCell formattedCell)
	{
		FormattedRowKey key = new FormattedRowKey(row, tree);
		addFormattedCell(key, formattedCell);
	}
	
	public void addFormattedCell(FormattedRowKey key, FormattedCell formattedCell)
	{
		if(formattedCellsTable == null)
			formattedCellsTable  = new Hashtable<FormattedRowKey, FormattedCell>();
		// Unlike setFormattedCell, this writes only the keyed table and not the list.
		formattedCellsTable.put(key, formattedCell);
	}
	
	public void removeFormattedCell(int row, Vector<Integer> tree, FormattedCell formattedCell)
	{
		int[] intArray = QbUtil.convertVectorToIntArray(tree);
		// The cell is removed by reference equality, so the list and the table must hold the same
		// instance.
		if(formattedCells != null)
			formattedCells.removeElement(formattedCell);
		
		if(formattedCellsTable != null)
			formattedCellsTable.remove(new FormattedRowKey(row, intArray));
	}
	
	public int getFormattedCellsTableSize()
	{
		if(formattedCellsTable == null)
			return 0;
		return formattedCellsTable.size();
	}
	
	public boolean hasFormattedCell(int row, Vector<Integer> tree)
	{
		if(formattedCellsTable == null)
			return false;
		int[] intArray = QbUtil.convertVectorToIntArray(tree);
		FormattedRowKey key = new FormattedRowKey(row, intArray);
		return formattedCellsTable.containsKey(key);
	}
	
	public boolean hasFormattedCell(int row, Vector<Integer> tree, FormattedCell cell)
	{
		if(formattedCellsTable == null)
			return false;
		int[] intArray = QbUtil.convertVectorToIntArray(tree);
		FormattedRowKey key = new FormattedRowKey(row, intArray);
		// True only when the stored cell is the same instance as the argument, not merely an equal
		// one.
		if(formattedCellsTable.containsKey(key))
			if(cell == (FormattedCell)formattedCellsTable.get(key))
				return true;
		return false;
	}
	/**
	* Returns true if the data object is empty
	* @return boolean is empty
	*/
	public boolean isDataEmpty()
	{
		// Only a missing data set counts as empty. A set with zero rows returns false.
		return (data == null);
	}

	/**
	* Returns the size of data list
	* @return int number of row
	*/
	public int getDataCount()
	{
		if (data == null)
			return 0;
		else
			return data.size();
	}
  /**
	* Returns the size of data in bytes
	* @return long memory used
	*/
	public long getDataSize()
	{
		if (data == null)
			return 0;
		else
			return data.getMemSizeUsed();
	}
	
	/**
	* Returns the data vector
	* @return IDataSet data vector
	*/
	public IDataSet getDataSet()
	{
		return data;
	}

	/**
	* Returns the data as an array
	* @return Object[] the data
	*/
	public Object[] getData()
	{
		return (data == null)? null: QbUtil.toArray(data);
	}

	/**
	* Returns the data at specified index
	* @param index the index
	* @return Object the data at index
	*/
	public Object getData(int index)
	{
		// An index at or past the end gives null rather than an exception.
		if (data != null && data.size() > index)
			return data.elementAt(index);
		else
			return null;
	}

	/**
	* Returns the formatted data at specified index
	* @param index index of the data set
	* @return String the formatted string
	*/
	public String getFormatData(int index) throws Exception
	{
		// Formats with the column's own format, and the overload below uses the caller's format
		// instead.
		return FormatUtil.formatLabel(getData(index), format);
	}

	/**
	* Returns the formatted data at specified index
	* @param index index of the data set
	* @param format replaced format object
	* @return String the formatted string
	*/
	public String getFormatData(int index, IFormat format) throws Exception
	{
		return FormatUtil.formatLabel(getData(index), format);
	}
	
	public ReportElement getFormatCell(int index) throws Exception
	{
		// Uses the same index for data and display, table 0, and no design mode.
		return getFormatCell(index, index, 0, false);
	}
	
	public ReportElement getFormatCell(int dataindex, int displayindex) throws Exception
	{
		return getFormatCell(dataindex, displayindex, 0, false);
	}
	
	public ReportElement getFormatCell(int dataindex, int displayindex, int tableNumber) throws Exception
	{
		return getFormatCell(dataindex, displayindex, tableNumber, false);
	}
	
	/**
	* Returns the formatted data at specified index
	* @param dataindex index of the data set
	* @param displayindex index of the formatted data in display view
	* @return ReportElement the cell element
	*/
	public ReportElement getFormatCell(int dataindex, int displayindex, int tableNumber, boolean designMode) throws Exception
	{
		// Branches are tried in order: image stored in data, document stored in data, image URL
		// format, text URL format, then an ordinary or formatted cell. The URL branches fall
		// through to the ordinary cell when they cannot build their element.
		if (getData(dataindex) instanceof ReportImage)
		{
			ReportImage img = new ReportImage();
			img.copy((ReportImage)getData(dataindex));
			img.copy(this);
			// Each group of altRow display rows alternates colour. With altRow 3, display row 4
			// gives 4/3 = 1, which is odd, so bgColor2 is used. Row 7 gives 2, which is even, so
			// the primary colour stays.
			int altRow = getAlternateRow();
			if(altRow > 0)
				if( (displayindex/altRow) % 2 !=0)
					img.setBgColor(getBgColor2());
			if(dualColorOnRowBreak == true)
				if(tableNumber % 2 != 0)
					img.setBgColor(getBgColor2());
			return img;
		}
		else if (getData(dataindex) instanceof ReportDocument)
		{
			// The stored document object is changed in place by taking the column's settings,
			// unlike the image above, which is a fresh copy.
			ReportCell doc = (ReportCell)getData(dataindex);
			doc.copy(this);
			((ReportDocument)doc).setText();//reload the text from its path
			if(cellScript != null)
				doc = cellScript.formatCell(dataindex, doc, doc.getText(), format);
			return doc;
		}
		else if (format instanceof ImageURLFormat && getScript() == null)
		{
			ReportImage img = new ReportImage();
			img.copy(this);
			img.setDataFormat(format);
			java.net.URL url = null;
			Object data = getData(dataindex);
			if(data != null)
			{
			  	String path = getData(dataindex).toString();
				try{
		   			url =  new URL(path);
				 }
				 catch (java.net.MalformedURLException urlexc) 
				 {
					//in a web app, try the path as relative to the server context
					if (ServerMessage.isWebApp) 
					{	
		  			try
	   				{
						url =  new URL(ServerMessage.getServerInfo()+ ServerMessage.getContext()+path);
	   				}
	   				catch (MalformedURLException e) {
		  					//ignore at the moment
	   				}
					}
		 		}
			}
			if(url!=null)
			{
				img.setImageURL(url, false);
				return img;
			}
		}
		else if(format instanceof TextURLFormat && getScript() == null)
		{
			Object data = getData(dataindex);
			if(data != null)
			{
				ReportDocument doc = new ReportDocument();
				doc.copy(this);
				try
				{
					doc.setDataFormat(format);
					doc.setRelativePath(getData(dataindex).toString());
	      			doc.setText();
					return doc;
				}
				catch(Exception ex)
				{
					//ignore?
				}
			}
		}
		ReportCell cell = null;
		// Design mode always builds a fresh cell. Otherwise a formatted cell is looked up by
		// display index, not data index.
		if(formattedCells == null || designMode)
			cell = new ReportCell(this, dataindex, displayindex, tableNumber);
		else
		{
			boolean cellFound = false;
			for(int i=0; (i<formattedCells.size() && !cellFound); i++)
			{
				if(displayindex == getFormattedCell(i).getRowIndex())
				{
					cell = getFormattedCell(i);
					cellFound = true;
				}
			}
		
			if(cellFound == false)
				cell = new ReportCell(this, dataindex, displayindex, tableNumber);
		}
		
		if(cell instanceof FormattedCell)
		{
			// A hidden formatted cell is drawn with empty text, and a visible one formats the
			// value with its own format, not the column's.
			if(((FormattedCell)cell).getVisible() == false)
				cell.setText("");
			else
				cell.setText(getFormatData(dataindex, cell.getDataFormat()));
		}
		else
		cell.setText(getFormatData(dataindex));
			
		// The cell script receives the raw row value, not the formatted text.
		if(cellScript != null)
			cell = cellScript.formatCell(dataindex, cell, getData(dataindex), format);
			
		return cell;
	}


	/**
	* Reset data by clearing the data sets
	*/
	public void resetData()
	{
		// Drops the references without calling cleanup on the data sets.
		data = null;
		actualdata = null;
		scriptedData = null;
	}


	/**
	* to set the data set
	*/
	public void setDataSet(IDataSet dataSet)
	{
		// Stores a clone rather than the caller's object.
		data = (IDataSet)dataSet.clone();
	}


	/**
	* Add data of specified row
	* @param obj the data
	*/
	public void addData( Object obj )
	{
		if (data == null)
		{
			// New sets are named from a prefix plus this element's address. The three sets use the
			// prefixes D_, AD_ and SD_, or the tree selectors 0, 1 and 2.
			if(dataSetTree == null)
			{
				Properties treeProp = new Properties();
				data = new DataSet("D_" + getAddress(), charLen, noOfCol, isTreeReport, treeProp);
			}
			else
				data = new DataSet(0, dataSetTree);
		}

		data.addElement(obj);
	}

	/**
	* Replace data at specified row
	* @param obj the data
	* @param index the index
	*/
	public void replaceData(Object obj, int index )
	{
		// Does nothing when no data has been added yet.
		if (data == null)
			return;

		data.setElementAt(obj, index);
	}
	
	public void removeAllData()
	{
		// Scripted rows are cleared only when data exists, and actualdata is left untouched.
		if(data == null) return;
		data.removeAllElements();
		if(scriptedData == null) return;
		scriptedData.removeAllElements();
	}

	/**
	* Set data value at particular row
	* @param row the row index
	* @param newData new data value
	*/
	public void setData(int row, Object newData)
	{
		// Requires data to exist already, because there is no null guard here.
		data.setElementAt(newData, row);
	}
	
	public void addActualData(Object newData)
	{
		if (actualdata == null)
		{
			if(dataSetTree == null)
			{
				Properties treeProp = new Properties();
				actualdata = new DataSet("AD_" + getAddress(), charLen, noOfCol, isTreeReport, treeProp);
			}
			else
				actualdata = new DataSet(1, dataSetTree);
		}
			
		actualdata.addElement(newData);
	}
	
	public boolean isValid()
	{
		// The shown set decides first, and the actual set counts only when there is no shown set.
		// With neither, the column is valid.
		if(data != null)
			return data.isValid();
		else if(actualdata != null)
			return actualdata.isValid();
		else
			return true;
	}
	
	public void cleanup()
	{
		try 
		{
   			// Runs the same release as garbage collection would, on demand. Any Throwable is
   			// rethrown unchecked, carrying its stack trace text.
   			finalize();
		} 
		catch( Throwable ex ) 
		{
   			throw new java.lang.IllegalArgumentException(IOUtil.getStackTrace(ex));
		}
	} 
	
	protected void finalize() throws Throwable
	{
		try
		{
			// Columns built by a copy method share their data set with the source, so they skip
			// the release.
			if(doNotFinalizeDataSet == false)
			{
				if(data!=null)
					data.cleanup();
				
				if(actualdata!=null)
					actualdata.cleanup();
					
				if(scriptedData!=null)
					scriptedData.cleanup();
			}
		}
		finally
		{
			// The base finalizer runs even if a cleanup call throws.
			super.finalize();
		}
	}
	
	/**
	 * Unlike finalize, this ignores the shared-data flag and also releases the tree data set.
	 */
	public void releaseDiskBuffer()
	{
		if(data!=null)
			data.releaseDiskBuffer();
		
		if(actualdata!=null)
			actualdata.releaseDiskBuffer();
			
		if(scriptedData!=null)
			scriptedData.releaseDiskBuffer();
		
		if(dataSetTree!=null)
			dataSetTree.releaseDiskBuffer();
	}
	
	public Object getActualData(int i)
	{
		// Non-empty actual data wins. With no data set at all the result is null. Otherwise the
		// shown data is read. For example, an empty actualdata with 5 data rows and i = 2 returns
		// data row 2.
		if((actualdata != null && actualdata.size() != 0) || data == null)
		{
			if(actualdata != null && actualdata.size() > 0)
				return actualdata.elementAt(i);
			else
				return null;
		}
		else
			return data.elementAt(i);
	}
	
	public void addScriptedData(Object newData)
	{
		if(scriptedData == null)
		{
			if(dataSetTree == null)
			{
				Properties treeProp = new Properties();
				scriptedData = new DataSet("SD_" + getAddress(), charLen, noOfCol, isTreeReport, treeProp);
			}
			else
				scriptedData = new DataSet(2, dataSetTree);
		}
		
		scriptedData.addElement(newData);
	}
	
	public void insertScriptedDataAt(Object newData, int index)
	{
		if(scriptedData == null)
		{
			if(dataSetTree == null)
			{
				Properties treeProp = new Properties();
				scriptedData = new DataSet("SD_" + getAddress(), charLen, noOfCol, isTreeReport, treeProp);
			}
			else
				scriptedData = new DataSet(2, dataSetTree);
		}
	
		// Only slots at or past the current end are written, and an existing slot is left
		// unchanged. With size 2 and index 4, nulls are appended at 2, 3 and 4 and slot 4 is then
		// set, while index 1 would be ignored.
		if(index < scriptedData.size()) return;
		
		for(int i = scriptedData.size(); i <= index; i++)
		{
			scriptedData.addElement(null);
		}
		
		scriptedData.setElementAt(newData, index);
	}
	
	public boolean hasScriptedData(int i)
	{
		if(scriptedData == null) return false;
		// A null slot counts as having no scripted value, which matches the fallback in
		// getScriptedData(int).
		if(scriptedData.size() <= i)
			return false;
		else if(scriptedData.elementAt(i) == null)
			return false;
		else
			return true;
	}
	
	public Object getScriptedData(int i)
	{
		// Falls back to the shown data whenever no scripted value is stored for that row.
		if((scriptedData == null) || (i >= scriptedData.size()) || (scriptedData.elementAt(i) == null))
			return getData(i);
		else
			return scriptedData.elementAt(i);
	}
	
	public int getScriptedDataCount()
	{
		// -1 means no scripted set exists, which is distinct from an existing set with 0 rows.
		if(scriptedData == null)
			return -1;
		else
			return scriptedData.size();
	}

	public int getActualDataCount()
	{
		if(actualdata == null)
			return -1;
		else
			return actualdata.size();
	}

	public DataSet getScriptedData(ReportTable table, Report report, int col)
	{
		Properties treeProp = new Properties();
		// A new set is returned even when there is no data, so callers get an empty set instead of
		// null.
		DataSet scriptedObject = new DataSet("ASD_" + getAddress(), charLen, noOfCol, isTreeReport, treeProp);
		if(data == null) return scriptedObject;
		// The row count follows the actual data when present, otherwise the shown data.
		int ct = getActualDataCount();
		if(ct == -1) ct = data.size();	
			
		for(int i = 0; i < ct; i++)
		{
			scriptedObject.addElement(getScriptedData(table, report, col, i));
		}
		
		return scriptedObject;
	}
	
	public Object getScriptedData(ReportTable table, Report report, int col, int row)
	{
		// Without a column script the actual value is returned as is. With one, the script runs on
		// a fresh cell seeded with the actual value, using a default format built from the SQL
		// type of the column's info index.
		if(getScriptObj() != null)
		{
			Object scriptedObject = null;
			Object o = null;
			o = getActualData(row);
			
			try
			{
				int sqlType = report.getSQLType(report.getColInfoIndex(col));
				IFormat format = FormatUtil.createFormat(DataType.mapType(sqlType));
				
				ReportCell cell = new ReportCell();
				cell.setScriptedValue(o);
				getScriptObj().applyScript(table, row, 1, 1, 1, 1, report, cell, o, format);
				scriptedObject = cell.getScriptedValue();
				// A result equal to the fixed marker string is returned as null, and any other
				// value, including null, is returned as is.
				if(scriptedObject == null || !scriptedObject.equals("Q#B#S#V#S#T#N"))
					return scriptedObject;
				return null;
			}
			catch(Exception ex)
			{
				// The exception is printed and swallowed, so the method returns null unless the
				// value had already been read.
				ex.printStackTrace();
			}
			
			return scriptedObject;
		}
		else
			return getActualData(row);
	}

	public void setDrillDownData(Object data)
	{
		drillDownData = data;
	}
	
	public Object getDrillDownData(int row)
	{
		// A single drill-down object, once set, overrides the per-row values.
		if(drillDownData != null)
			return drillDownData;
		return getData(row);
	}

	/**
	* Write column properties for binary format
	* @param out the stream to serialize
	* @throws IOException
	*/
	public void write(DataOutput out) throws IOException
	{
		// The field order must match read(): format, second style, colours, underline, font,
		// alternation, dual colour settings, list cells, table entries, then the base element.
		FormatUtil.writeDataFormat(out, format);
		IOUtil.writeStr(out, getStyleName2());
		IOUtil.writeColor(out, bgColor2);
		IOUtil.writeColor(out, fontColor2);
		out.writeBoolean(underline2);
		IOUtil.writeFont(out, font2);
		out.writeInt(altRow);
		out.writeBoolean(dualColorOnRowBreak);
		// A null index array is written as length 0, which read() turns back into no array.
		if(dualColorColInfoIndex == null)
			out.writeInt(0);
		else
		{
			out.writeInt(dualColorColInfoIndex.length);
			for(int i = 0; i<dualColorColInfoIndex.length; i++)
				out.writeInt(dualColorColInfoIndex[i]);
		}
		int ct = getFormattedCellsCount();
		out.writeInt(ct);
		for (int i = 0; i < ct; i++)
			getFormattedCell(i).write(out);

		// Each table entry is written as its key followed by its cell.
		int count = getFormattedCellsTableCount();
		out.writeInt(count);
		if(formattedCellsTable != null)
		{
			Enumeration<FormattedRowKey> e = formattedCellsTable.keys();
			while(e.hasMoreElements())
			{
				FormattedRowKey key = e.nextElement();
				FormattedCell cell = formattedCellsTable.get(key);
				if(cell != null)
				{
					key.write(out);
					cell.write(out);
				}
			}
		}

		super.write(out);
	}

	/**
	* Write the column properties for XML format
	* @param out the stream to serialize
	* @throws IOException
	*/
	public void writeXML(Writer out, boolean writeElementTag) throws IOException
	{
		// The XML tag order mirrors the binary layout. readXML needs at least the alternate-row
		// and three font tags.
		if (writeElementTag)
			out.write("<"+XMLTAG+">\n");

		FormatUtil.writeXMLDataFormat(out, format);

		// The style name and underline tags are both written only when the style name is not null.
		if (styleName2 != null)
			out.write("<REPORTCOLUMN_STYLENAME2>"+XMLUtil.encodeCDATA(getStyleName2())+"</REPORTCOLUMN_STYLENAME2>\n");
		// Colours are stored as their packed RGB integer, which readXML passes back to the Color
		// constructor.
		if (bgColor2 != null)
			out.write("<REPORTCOLUMN_BGCOLOR2>"+bgColor2.getRGB()+"</REPORTCOLUMN_BGCOLOR2>\n");
		if (fontColor2 != null)
			out.write("<REPORTCOLUMN_FONTCOLOR2>"+fontColor2.getRGB()+"</REPORTCOLUMN_FONTCOLOR2>\n");
		if (styleName2 != null)
			out.write("<REPORTCOLUMN_UNDERLINE2>"+underline2+"</REPORTCOLUMN_UNDERLINE2>\n");
		out.write("<REPORTCOLUMN_FONTNAME2>"+XMLUtil.encodeCDATA(font2.getName())+"</REPORTCOLUMN_FONTNAME2>\n");
		out.write("<REPORTCOLUMN_FONTSTYLE2>"+font2.getStyle()+"</REPORTCOLUMN_FONTSTYLE2>\n");
		out.write("<REPORTCOLUMN_FONTSIZE2>"+font2.getSize()+"</REPORTCOLUMN_FONTSIZE2>\n");
		out.write("<REPORTCOLUMN_ALTERNATEROW>"+altRow+"</REPORTCOLUMN_ALTERNATEROW>\n");
		out.write("<REPORTCOLUMN_DUALCOLORONROWBREAK>"+dualColorOnRowBreak+"</REPORTCOLUMN_DUALCOLORONROWBREAK>\n");
		out.write("<REPORTCOLUMN_DUALCOLORCOLINFOCOUNT>"+getDualColorColInfoCount()+"</REPORTCOLUMN_DUALCOLORCOLINFOCOUNT>\n");
		if(dualColorColInfoIndex != null)
			for(int i = 0; i<dualColorColInfoIndex.length; i++)
				out.write("<REPORTCOLUMN_DUALCOLORCOLINFOINDEX>"+dualColorColInfoIndex[i]+"</REPORTCOLUMN_DUALCOLORCOLINFOINDEX>\n");

		int count = getFormattedCellsCount();
		out.write("<REPORTCOLUMN_FORMATTEDCELLSCOUNT>"+count+"</REPORTCOLUMN_FORMATTEDCELLSCOUNT>\n");
		if (count > 0)
			for (int i = 0; i < count; i++)
			{
				FormattedCell cell = getFormattedCell(i);
				cell.writeXML(out, true);
			}


		count = getFormattedCellsTableCount();
		out.write("<REPORTCOLUMN_FORMATTEDCELLSTABLECOUNT>"+count+"</REPORTCOLUMN_FORMATTEDCELLSTABLECOUNT>\n");
		if (count > 0)
		{
			Enumeration<FormattedRowKey> e = formattedCellsTable.keys();
			while(e.hasMoreElements())
			{
				FormattedRowKey key = e.nextElement();
				FormattedCell cell = formattedCellsTable.get(key);
				if(cell != null)
				{
					out.write("<REPORTCOLUMN_FORMATTEDCELLSTABLEENTRY>");
					key.writeXML(out, true);
					cell.writeXML(out, true);
					out.write("</REPORTCOLUMN_FORMATTEDCELLSTABLEENTRY>\n");
				}
			}
		}

		super.writeXML(out, false);

		if (writeElementTag)
			out.write("</"+XMLTAG+">\n");
	}

	/**
	* Create and parse xml tags for REPORTCOLUMN
	* @return ReportColumn Object
	*/
	public static ReportColumn createColumn(Node node, int version) throws Exception
	{
		// Two other tag names are handed to their own subclass factories before the plain column
		// tag is checked.
		if(node.getNodeName().equalsIgnoreCase("COLUMNBREAKCOLUMN"))
		{
			return ColumnBreakColumn.createColumnBreakColumn(node, version);
		}
		
		if(node.getNodeName().equalsIgnoreCase("CBAGGRCOLUMN"))
		{
			return CBAggrColumn.createCBAggrColumn(node, version);
		}
		
		// Any other tag is rejected with an exception naming the tag that was found.
		if(!node.getNodeName().equalsIgnoreCase(ReportColumn.XMLTAG))
			throw new Exception("'"+XMLTAG+"' element expected, but found '"+node.getNodeName()+"' element.");

		ReportColumn col = new ReportColumn();
		col.readXML(node, version);
		return col;
	}

	/**
	* Read and parse XML tags for REPORTCOLUMN
	*/
	public void readXML(Node node, int version) throws Exception
	{
	  boolean check2 = false;
	  int count = 0;
	  String fontname = null;
	  int fontstyle = -1;
	  int fontsize = -1;

		// Clears the white default set by the constructor before the element's own values are
		// read.
		setBgColor(null);

		String stylename2 = "";

		NodeList nodeList = node.getChildNodes();

		for (int i = 0; i < nodeList.getLength(); i++)
		{
			Node child = nodeList.item(i);

			if(child.getNodeName().equalsIgnoreCase("REPORTCOLUMN_VISIBLE"))
			{
				// The visibility tag is honoured only for versions below 138.
				if(version < 138)
					setVisible(LoadXMLReportHelper.parseBoolean(LoadXMLReportHelper.readText(child)));
			}
			else if(child.getNodeName().equalsIgnoreCase("REPORTCOLUMN_STYLENAME2"))
				stylename2 = LoadXMLReportHelper.readCDATA(child);
			else if(child.getNodeName().equalsIgnoreCase("REPORTCOLUMN_BGCOLOR2"))
				setBgColor2(new java.awt.Color(Integer.parseInt(LoadXMLReportHelper.readText(child))));
			else if(child.getNodeName().equalsIgnoreCase("REPORTCOLUMN_FONTCOLOR2"))
				setFontColor2(new java.awt.Color(Integer.parseInt(LoadXMLReportHelper.readText(child))));
			else if(child.getNodeName().equalsIgnoreCase("REPORTCOLUMN_UNDERLINE2"))
				setUnderline2(LoadXMLReportHelper.parseBoolean(LoadXMLReportHelper.readText(child)));
			else if(child.getNodeName().equalsIgnoreCase("REPORTCOLUMN_FONTNAME2"))
				fontname = LoadXMLReportHelper.readCDATA(child);
			else if(child.getNodeName().equalsIgnoreCase("REPORTCOLUMN_FONTSTYLE2"))
				fontstyle = Integer.parseInt(LoadXMLReportHelper.readText(child));
			else if(child.getNodeName().equalsIgnoreCase("REPORTCOLUMN_FONTSIZE2"))
				fontsize = Integer.parseInt(LoadXMLReportHelper.readText(child));
			else if(child.getNodeName().equalsIgnoreCase("REPORTCOLUMN_ALTERNATEROW"))
			{
				setAlternateRow(Integer.parseInt(LoadXMLReportHelper.readText(child)));
				check2 = true;
			}
			else if(child.getNodeName().equalsIgnoreCase("REPORTCOLUMN_DUALCOLORONROWBREAK"))
			{
				setDualColorOnRowBreak(LoadXMLReportHelper.parseBoolean(LoadXMLReportHelper.readText(child)));
			}
			else if(child.getNodeName().equalsIgnoreCase("REPORTCOLUMN_DUALCOLORCOLINFOCOUNT"))
			{
				// The count tag allocates the array, and each following index tag fills the next
				// slot in document order.
				dualColorColInfoIndex = new int[Integer.parseInt(LoadXMLReportHelper.readText(child))];
			}
			else if(child.getNodeName().equalsIgnoreCase("REPORTCOLUMN_DUALCOLORCOLINFOINDEX"))
			{
				dualColorColInfoIndex[count++] = Integer.parseInt(LoadXMLReportHelper.readText(child));
			}
			else if (child.getNodeName().equalsIgnoreCase("REPORTCOLUMN_FORMATTEDCELLSCOUNT"))
			{
				count = Integer.parseInt(LoadXMLReportHelper.readText(child));
				if (count > 0 && formattedCells == null)
					formattedCells = new Vector<FormattedCell>();
			}
			else if(child.getNodeName().equalsIgnoreCase("FORMATTEDCELL"))
			{
				// Appended to the list created by the earlier count tag.
				FormattedCell cell = FormattedCell.createFormattedCell(child, version);
				formattedCells.addElement(cell);
			}
			else if (child.getNodeName().equalsIgnoreCase("REPORTCOLUMN_FORMATTEDCELLSTABLECOUNT"))
			{
				count = Integer.parseInt(LoadXMLReportHelper.readText(child));
				if (count > 0 && formattedCellsTable == null)
					formattedCellsTable = new Hashtable<FormattedRowKey, FormattedCell>();
			}
			else if(child.getNodeName().equalsIgnoreCase("REPORTCOLUMN_FORMATTEDCELLSTABLEENTRY"))
			{
				NodeList entryList = child.getChildNodes();
				FormattedRowKey key = null;
				FormattedCell cell = null;
				for(int j = 0; j<entryList.getLength(); j++)
				{
					Node entry = entryList.item(j);
					if(entry.getNodeName().equalsIgnoreCase("FORMATTEDROWKEY"))
						key = FormattedRowKey.createFormattedRowKey(entry,  version);
					else if(entry.getNodeName().equalsIgnoreCase("FORMATTEDCELL"))
						cell = FormattedCell.createFormattedCell(entry, version);
				}

				// An entry with a missing key or cell is dropped, but the table is still created.
				if(formattedCellsTable == null)
					formattedCellsTable = new Hashtable<FormattedRowKey, FormattedCell>();

				if(key != null && cell != null)
					addFormattedCellToHashTable(key, cell);
			}
			else if (getDataFormat() == null)
				setDataFormat(FormatUtil.readXMLDataFormat(child, version));

		}

		// Alternate row and all three second-font values are required. Without any one of them the
		// column fails to load.
		if (!check2 || fontname == null || fontstyle == -1 || fontsize == -1)
		{
			throw new Exception("Missing '"+XMLTAG+"' attributes.");
		}

		setFont2(FontTable.newFont(fontname, fontstyle, fontsize));
		setStyleName2(stylename2);
		// The base element reads the same node after this column's own tags.
		super.readXML(node, version);
  }


	/**
	* Create a column from its binary format
	* @return ReportColumn Object
	*/
	public static ReportColumn createColumn(DataInput in, int version) throws Exception
	{
		ReportColumn col = new ReportColumn();
		col.read(in, version);
		return col;
	}
	
	/**
	* Read entire column properties for binary format
	* @param in the stream to deserialize
	* @param version the binary format version
	* @throws Exception
	*/
	public void read(DataInput in, int version) throws Exception
	{
		// Fields are read in the order write() puts them, with each version check skipping fields
		// absent from older streams.
		setDataFormat(FormatUtil.readDataFormat(in, version));

		if (version < 138)
			setVisible(in.readBoolean());

		if (version >= 169)
			setStyleName2(IOUtil.readStr(in));

		setBgColor2(IOUtil.readColor(in));
		setFontColor2(IOUtil.readColor(in));

		if(version >= 178)
			setUnderline2(in.readBoolean());

		setFont2(IOUtil.readFont(in));

		setAlternateRow(in.readInt());
		if(version >= 73)
			setDualColorOnRowBreak(in.readBoolean());
			
		if(version >= 105)
		{
			int size = in.readInt();
			// A size of 0 leaves the index array as it was, which matches a null array on write.
			if(size > 0)
			{
				dualColorColInfoIndex = new int[size];
				for(int i = 0; i<size; i++)
					dualColorColInfoIndex[i] = in.readInt();
			}
		}
		// The formatted cells and table entries are read and kept on this column.
		if (version >= 36)
		{
			int count = in.readInt();
			for (int i = 0; i < count; i++)
				setFormattedCell(FormattedCell.createFormattedCell(in, version));
		}

		if(version >= 38)
		{
			int count = in.readInt();
			for(int i = 0; i<count; i++)
			{
				FormattedRowKey key = FormattedRowKey.createFormattedRowKey(in, version);
				FormattedCell cell = FormattedCell.createFormattedCell(in, version);
				addFormattedCellToHashTable(key, cell);
			}
		}

		super.read(in, version);
	}
	
	public void setStringFormat(int code)
	{
		// Only a string format is switched: code 7 selects an image URL format and code 8 a text
		// URL format. Other codes and other formats leave it unchanged.
		if(format instanceof StringFormat)
		{
			if(code == 7)
				setDataFormat(new ImageURLFormat());
			else if(code == 8)
				setDataFormat(new TextURLFormat());
		}
	}

	/**
	 * Builds one comparer per row by the value's runtime type, and nulls and unknown types compare
	 * as a null string. Each comparer carries its row index, so the result lists data row indexes
	 * in sorted order. Returns null when there is no data.
	 */
	public int[] sort(boolean isAsc)
	{
		int len = getDataCount();
		if(len == 0) return null;
		
		int[] indexArray = null;
		ICompareObject[] objects = new ICompareObject[len];
		
			for(int i = 0; i < len; i++)
			{
				Object data = getData(i);
				if(data instanceof Boolean)
					objects[i] = new BooleanCompare((Boolean)getData(i), i);
				else if(data instanceof Number)
				{
					objects[i] = new NumberCompare((Number)getData(i), i);
				}
				else if(data instanceof String)
				{
					objects[i] = new StringCompare((String)getData(i), i);
				}
				else if(data instanceof java.util.Date)
				{
					objects[i] = new DateCompare((java.util.Date)getData(i), i);
				}
				else
				{
					objects[i] = new StringCompare(null, i);
				}
			}
	
		indexArray = SortObject.sortIndex(objects, isAsc);
		return indexArray;
	}

	public int[] sort(boolean isAsc, int[] indexArray)
	{
		// Sorts only the given rows. The comparers carry the original indexes, so the result is a
		// reordering of indexArray, such as {5, 2, 9} becoming {9, 5, 2}.
		if(indexArray == null || indexArray.length == 0) return null;
		int len = getDataCount();
		if(len == 0) return null;
		
		ICompareObject[] objects = new ICompareObject[indexArray.length];
		
		for(int i = 0; i < indexArray.length; i++)
		{
			Object d = getData(indexArray[i]);
			if(d instanceof Boolean)
				objects[i] = new BooleanCompare((Boolean)getData(indexArray[i]), indexArray[i]);
			else if(d instanceof Number)
			{
				objects[i] = new NumberCompare((Number)getData(indexArray[i]), indexArray[i]);
			}
			else if(d instanceof String)
			{
				objects[i] = new StringCompare((String)getData(indexArray[i]), indexArray[i]);
			}
			else if(d instanceof java.util.Date)
			{
				objects[i] = new DateCompare((java.util.Date)getData(indexArray[i]), indexArray[i]);
			}
			else
			{
				objects[i] = new StringCompare(null, indexArray[i]);
			}
		}

		return SortObject.sortIndex(objects, isAsc);		
	}
	
	public int[] sortActualdata(boolean isAsc)
	{
		// Without actual data this is the same as sorting the shown data.
		if(actualdata == null)
		{
			return sort(isAsc);
		}
		
		int len = actualdata.size();
		if(len == 0) return null;
		ICompareObject[] objects = new ICompareObject[len];
		// The comparer type is chosen per row, as in sort().
		for(int i = 0; i < len; i++)
		{
			Object d = actualdata.elementAt(i);
			if(d instanceof Boolean)
				objects[i] = new BooleanCompare((Boolean)d, i);
			else if(d instanceof Number)
				objects[i] = new NumberCompare((Number)d, i);
			else if(d instanceof String)
				objects[i] = new StringCompare((String)d, i);
			else if(d instanceof java.util.Date)
				objects[i] = new DateCompare((java.util.Date)d, i);
			else
				objects[i] = new StringCompare(null, i);
		}
		return SortObject.sortIndex(objects, isAsc);
	}
	
	public boolean scriptReferenced(Script script)
	{
		// A hidden column never counts as using a script.
		if(isVisible() == false) return false;
		return script.getName().equals(getScriptName());
	}
	
	public void setTopNData(int[] sortedIndex, boolean isRowBreak, short aggr)
	{
		// A missing index array or missing data clears the shown data and leaves actualdata as it
		// was.
		if(sortedIndex == null || data == null)
		{
			data = null;
			return;
		}
		IDataSet topNData = new DataSet("TOPN_" + getAddress(), charLen, noOfCol, isTreeReport, null);
		// On a row break the first rows are kept in their current order, up to the number of
		// sorted indexes, and the indexes themselves are not used.
		if(isRowBreak)
		{
			for(int i = 0; (i < sortedIndex.length) && (i < data.size()); i++)
			{
				topNData.addElement(data.elementAt(i));
			}
		}
		else
		{
			// Without aggregation, shown rows are picked in sorted order. For example, sortedIndex
			// {4, 1} keeps data rows 4 then 1. With aggregation the picks come from the actual
			// data instead.
			if(aggr == 0)
			{
				for(int i = 0; i < sortedIndex.length; i++)
					topNData.addElement(data.elementAt(sortedIndex[i]));
			}
			else
			{
				for(int i = 0; i < sortedIndex.length; i++)
					topNData.addElement(actualdata.elementAt(sortedIndex[i]));
			}
		}
		// The picked rows become the actual data. With aggregation, the shown data shrinks to one
		// row holding the aggregate of those rows.
		actualdata = topNData;
		if(aggr == 0)		
			data = topNData;
		else
		{
			data = new DataSet("TOPNA_" + getAddress(), charLen, noOfCol, isTreeReport, null);
 			data.addElement(Aggregation.getComputedValue(aggr, QbUtil.toArray(topNData)));
 		}
	}
	
	/**
	 * Recomputes every shown row from the formula of colInfo[i]. The new set replaces data only if
	 * all rows succeed, and any exception keeps the old data.
	 */
	public void recalculateFormulaColumnValue(Report report, int i, ReportTable table)
	{
		IDataSet newdata = null;

		newdata = new DataSet("RCD_" + getAddress(), charLen, noOfCol, isTreeReport, null);
		try
		{
			int ct = getDataCount();
			for (int j = 0; j < ct; j++)
				newdata.addElement(report.colInfo[i].getFormulaObj().getValue(table, j, 1, 1, 1, 1, report, null, null, true));
			data = newdata;
		}
		catch (Exception e)
		{
			//ignore?
		}
	}
	
	public void applyStyle(ReportColumn _col)
	{
		// Copies the secondary style, alternation and dual colour settings, but not data, scripts
		// or formatted cells.
		super.applyStyle(_col);
		
		setBgColor2(_col.getBgColor2());
		setFontColor2(_col.getFontColor2());
  		setFont2(FontTable.newFont(_col.getRefFont2().getName(), _col.getRefFont2().getStyle(), _col.getRefFont2().getSize()));
  		setStyleName2(_col.getStyleName2());
  		setUnderline2(_col.isUnderline2());
  		
		setAlternateRow(_col.getAlternateRow());
		setDualColorOnRowBreak(_col.isDualColorOnRowBreak());
		setDualColorColInfoIndex(_col.getDualColorColInfoIndex());
		
		// The format is replaced only when FormatUtil.isFormatAppliabled accepts the pair.
		if (FormatUtil.isFormatAppliabled(getDataFormat(), _col.getDataFormat() ) ) 
			setDataFormat(_col.getDataFormat());
	}
}
