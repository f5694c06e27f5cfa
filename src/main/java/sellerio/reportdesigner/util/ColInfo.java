/*
 * ColInfo holds the settings of one report column: the index it maps to, row and column break
 * flags, master and visibility flags, aggregation, sort order, formula, names and SQL type.
 * Constructors build it from a mapped index alone, from an IObject, from formula text parsed by
 * NewFormulaParser, or from a ready Formula. Once formula text is set, the three break setters do
 * nothing. State round-trips through a versioned binary form (write/read) and an XML element
 * (writeXML/readXML), and both forms store the formula name instead of the formula text when a
 * name exists.
 */
package sellerio.reportdesigner.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbUtil;
import sellerio.common.util.internal.XMLUtil;
import sellerio.reportdesigner.lang.IObject;
import sellerio.reportdesigner.report.Formula;
import sellerio.reportdesigner.report.LoadXMLReportHelper;
import sellerio.reportdesigner.report.NewFormulaParser;

/**
    Encapsulates information about a column.
 */
public class ColInfo implements IAggregateConstants
{

	/**
	 * Stays -1 when a formula or IObject constructor is used, because only ColInfo(int) and
	 * setMapping assign it.
	 */
	private int mapping = -1;
	private boolean rowBreak = false;
	private boolean colBreak = false;
	private boolean colBreakValue = false;
	private boolean isMaster = false;
	private boolean topN = false;

	/**
	 * Zero means no aggregation, and setAggregation then forces aggregateColumn to false.
	 */
	private short aggregation = 0;
	private boolean aggregateColumn = false;
	/**
	 * When non-null, setRowBreak, setColumnBreak and setColumnBreakValue return without changing
	 * anything.
	 */
	private String formula = null;
	private String formulaName = null;
	/**
	 * Takes precedence over formula and formulaName in the getters, and getDataType copies its SQL
	 * type into sqlType.
	 */
	private Formula formulaObj;
	private String colName = null;
	private String dbTableName = null;
	private int sqlType = -1;
	private boolean visible = true;
	private boolean repeatBreakField = false;
	private boolean fitGroupOnPage = false;

	public static final String XMLTAG = "COLUMN_INFO";

	/**
	 * Defaults to true and is not part of the binary or XML form.
	 */
	private boolean skipFirstValueFitGroup = true;
	/**
	 * 0 is unsorted, 1 is ascending and 2 is descending, matching the constants below; isSorted
	 * accepts any positive value.
	 */
	private int orderInfo = 0;

	public final int NOT_SORTED = 0;
	public final int ASC = 1;
	public final int DESC = 2;

	/**
	 * Stored as the last string of the binary form, which read loads only for version 210 and
	 * later, and as a DRILLDOWN_NAME element in XML.
	 */
	private String drillDownName;

	/**
	 * Only the mapping is set here and every other field keeps its default, which is why clone,
	 * read and readXML start from this constructor.
	 */
	public ColInfo(int colMappedIndex)
	{
		mapping = colMappedIndex;
	}

	public ColInfo(IObject object, String colName)
	{
		this(object, colName, object.getSQLType());
	}

	/**
	 * The Formula is built from the caller's colName even when that is null, because the "FORMULA
	 * COLUMN" placeholder is applied only to this.colName. Unlike the other formula constructors,
	 * a negative sqlType is stored as given.
	 */
	public ColInfo(IObject object, String colName, int sqlType)
	{
		formula = object.getFormula();
		formulaObj = new Formula(colName, formula);
		try
		{
			// The text is turned into UTF-8 bytes and read back through a Reader because the
			// parser takes a character stream; a null formula throws here and lands in the catch.
			java.io.ByteArrayInputStream ain = new java.io.ByteArrayInputStream(
					formula.getBytes("UTF-8"));

			java.io.InputStreamReader sr = new java.io.InputStreamReader(ain, "UTF-8");
			NewFormulaParser parser = new NewFormulaParser(sr);

			formulaObj.setFormula(parser.parse(null, null, null, null));
		}
		catch (Exception ex)
		{
			// A parse failure only prints a message, so formulaObj keeps the unparsed text it was
			// built with.
			System.out.println("invalid formula!");
		}
		this.sqlType = sqlType;
		if (colName != null)
			this.colName = colName;
		else
		{
			this.colName = "FORMULA COLUMN";
		}
	}

	public ColInfo(String formula, String colName, int sqlType)
	{
		// The cleaned text from QbUtil.removeSkipChar goes into both the field and the local
		// variable, so the stored text and the parsed text match.
		formula = this.formula = QbUtil.removeSkipChar(formula);

		formulaObj = new Formula(colName, formula);
		try
		{
			java.io.ByteArrayInputStream ain = new java.io.ByteArrayInputStream(
					formula.getBytes("UTF-8"));

			java.io.InputStreamReader sr = new java.io.InputStreamReader(ain, "UTF-8");
			NewFormulaParser parser = new NewFormulaParser(sr);

			formulaObj.setFormula(parser.parse(null, null, null, null));
		}
		catch (Exception ex)
		{
			System.out.println("invalid formula!");
		}
		// A negative sqlType leaves the default of -1.
		if (sqlType >= 0)
			this.sqlType = sqlType;
		if (colName != null)
			this.colName = colName;
		else
		{
			this.colName = "FORMULA COLUMN";
		}
	}

	/**
	 * No parsing happens here; text and name come from the given Formula. A null Formula leaves
	 * all three formula fields null, so the break setters keep working.
	 */
	public ColInfo(Formula formula, String colName, int sqlType)
	{
		formulaObj = formula;
		if (formulaObj != null)
		{
			this.formula = formulaObj.getText();
			this.formulaName = formulaObj.getName();
		}
		if (sqlType >= 0)
			this.sqlType = sqlType;
		if (colName != null)
			this.colName = colName;
		else
		{
			this.colName = "FORMULA COLUMN";
		}
	}

	public int getMapping()
	{
		return mapping;
	}

	public void setMapping(int colMappedIndex)
	{
		mapping = colMappedIndex;
	}

	public boolean isPrimaryKey()
	{
		return isRowBreak();
	}

	/**
	 * Also marks the column as master, which hides it; for a formula column the row break stays
	 * false but the master flag and hiding still apply.
	 */
	public void setPrimaryKey(boolean isPrimaryKey)
	{
		setRowBreak(isPrimaryKey);
		setMaster(isPrimaryKey);
	}

	public boolean isRowBreak()
	{
		return rowBreak;
	}

	public void setRowBreak(boolean breakOnThisColumn)
	{
		// Formula columns can't break, e.g. after ColInfo("A+B", null, 4), setRowBreak(true)
		// leaves rowBreak false.
		if (formula != null)
			return;

		rowBreak = breakOnThisColumn;
	}

	public boolean isColumnBreak()
	{
		return colBreak;
	}

	public void setColumnBreak(boolean breakOnThisColumn)
	{
		if (formula != null)
			return;

		colBreak = breakOnThisColumn;
	}

	public boolean isColumnBreakValue()
	{
		return colBreakValue;
	}

	public void setColumnBreakValue(boolean breakOnThisColumn)
	{
		if (formula != null)
			return;

		colBreakValue = breakOnThisColumn;
	}

	public void setMaster(boolean isMasterField)
	{
		isMaster = isMasterField;
		// Setting master hides the column, but clearing it does not make the column visible again.
		if(isMasterField)
			setVisible(false);
	}

	public boolean isMaster()
	{
		return isMaster;
	}
	
	public boolean isTopN()
	{
		return topN;
	}
	
	public void setTopN(boolean isTopN)
	{
		topN = isTopN;
	}

	public short getAggregation()
	{
		return aggregation;
	}

	public void setAggregation(short agg)
	{
		// Example: agg 3 gives aggregateColumn true, and agg 0 gives false.
		setAggregation((agg != 0), agg);
	}

	public void setAggregation(boolean aggregateColumn, short agg)
	{
		// The flag is kept only with a non-zero aggregation, so setAggregation(true, 0) still
		// leaves aggregateColumn false.
		if (agg == 0)
			this.aggregateColumn = false;
		else
			this.aggregateColumn = aggregateColumn;
		aggregation = agg;
	}
	
	public boolean isAggregatedColumn()
	{
		return aggregateColumn;
	}

	public boolean isRepeatBreakField()
	{
		return repeatBreakField;
	}

	public void setRepeatBreakField(boolean isRepeatBreakField)
	{
		repeatBreakField = isRepeatBreakField;
	}

	public boolean isFitGroupOnPage()
	{
		return fitGroupOnPage;
	}

	public void setFitGroupOnPage(boolean isFitGroupOnPage)
	{
		this.fitGroupOnPage = isFitGroupOnPage;
	}

	public String getName()
	{
		return colName;
	}

	public void setName(String colName)
	{
		this.colName = colName;
	}

	public String getDBTableName()
	{
		return dbTableName;
	}

	public void setDBTableName(String tableName)
	{		
		dbTableName = tableName;
	}

	public String getFormula()
	{
		// Formula object text wins over the plain formula field, so text set through setFormula is
		// hidden while a formula object exists.
		if (formulaObj != null)
			return formulaObj.getText();
		else
			return formula;
	}

	/**
	 * formulaObj is left as it is, and getDataType will overwrite the type given here whenever a
	 * formula object exists.
	 */
	public void setFormula(String txt, int type)
	{
		formula = txt;
		sqlType = type;
	}
	
	public Formula getFormulaObj()
	{
		return formulaObj;

	}

	/**
	 * The argument must be non-null because it is dereferenced at once. A negative SQL type from
	 * the Formula keeps the current sqlType.
	 */
	public void setFormulaObj(Formula formula)
	{
		formulaObj = formula;
		formulaName = formula.getName();
		this.formula = formula.getText();
		if (formula.getSQLType() >= 0)
			sqlType = formula.getSQLType();
	}

	public String getFormulaName()
	{
		if (formulaObj != null)
			return formulaObj.getName();
		else
			return formulaName;
	}

	public void setFormulaName(String name)
	{
		this.formulaName = name;
	}

	/**
	 * Reading the type also overwrites sqlType from the formula object, even with a negative
	 * value.
	 */
	public int getDataType()
	{
		if (formulaObj != null)
			sqlType = formulaObj.getSQLType();
		return sqlType;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void setVisible(boolean b)
	{
		this.visible = b;
	}

	/**
	 * Fields are assigned directly, so break flags are copied for formula columns too, without the
	 * setter guard. Strings are shared because they are immutable, and formulaObj is duplicated
	 * through its copy method.
	 */
	public Object clone()
	{
		ColInfo cInfo = new ColInfo(mapping);
		cInfo.rowBreak = rowBreak;
		cInfo.colBreak = colBreak;
		cInfo.colBreakValue = colBreakValue;
		cInfo.isMaster = isMaster;
		cInfo.aggregation = aggregation;
		cInfo.aggregateColumn = aggregateColumn;
		cInfo.formula = (formula == null) ? null : formula; // no clone needed for String fields.
		cInfo.formulaName = (formulaName == null) ? null : formulaName;
		cInfo.formulaObj = (formulaObj == null) ? null : formulaObj.copy();
		cInfo.colName = (colName == null) ? null : colName; //no clone needed for String fields.
		cInfo.sqlType = sqlType;
		cInfo.visible = visible;
		cInfo.repeatBreakField = repeatBreakField;
		cInfo.fitGroupOnPage = fitGroupOnPage;
		cInfo.orderInfo = orderInfo;
		cInfo.topN = topN;
		return cInfo;
	}

	public boolean equals(ColInfo cInfo)
	{
		return equals(cInfo, true);
	}

	/**
	 * The argument must be non-null. This is an overload, not an override of Object.equals.
	 * formulaObj is compared by identity, not by content, and colBreak, topN, dbTableName and
	 * drillDownName are not compared.
	 */
	public boolean equals(ColInfo cInfo, boolean checkRepeatField)
	{
		if (cInfo.mapping != mapping)
			return false;

		if (cInfo.rowBreak != rowBreak)
			return false;

		if (cInfo.colBreakValue != colBreakValue)
			return false;

		if (cInfo.isMaster != isMaster)
			return false;

		if (cInfo.aggregation != aggregation)
			return false;

		if (cInfo.aggregateColumn != aggregateColumn)
			return false;

		if (cInfo.formulaObj != formulaObj)
			return false;

		// Names are compared only when checkRepeatField is set or both names are present.
		if (checkRepeatField || colName != null && cInfo.colName != null)
		{
			if (cInfo.colName == null && colName != null)
				return false;
			// Both names null passes. A null name here against a non-null name there fails,
			// because equals(null) is false.
			if (cInfo.colName != null && !cInfo.colName.equals(colName))
				return false;
		}

		if (cInfo.sqlType != sqlType)
			return false;

		if (cInfo.visible != visible)
			return false;

		// The repeat flag is ignored when checkRepeatField is false.
		if (checkRepeatField && cInfo.repeatBreakField != repeatBreakField)
			return false;

		if (cInfo.fitGroupOnPage != fitGroupOnPage)
			return false;

		if (cInfo.orderInfo != orderInfo)
			return false;
		

		return true;
	}

	/**
	 * The field order here must match read for the current version. dbTableName is not written,
	 * and the formula name is written in place of the formula text whenever one exists.
	 */
	public void write(DataOutput out) throws IOException
	{
		out.writeInt(mapping);

		out.writeBoolean(topN);
		out.writeBoolean(rowBreak);
		out.writeBoolean(colBreak);
		out.writeBoolean(colBreakValue);
		out.writeBoolean(isMaster);
		out.writeBoolean(visible);
		out.writeBoolean(repeatBreakField);
		out.writeBoolean(fitGroupOnPage);
		out.writeBoolean(aggregateColumn);
		out.writeShort(aggregation);
		out.writeInt(orderInfo);

		if (getFormulaName() != null)
			IOUtil.writeStr(out, getFormulaName());
		else
			IOUtil.writeStr(out, getFormula());

		IOUtil.writeStr(out, colName);

		out.writeInt(sqlType);
		IOUtil.writeStr(out, getDrillDownName());
	}

	/**
	 * Each field is read only when the stream version has it. For example, version 50 has no TopN,
	 * no OrderInfo and no drill-down name, but has every flag in between plus the aggregation
	 * flag. The break flags are set before any formula string is loaded, so the formula guard
	 * can't drop them.
	 */
	public static ColInfo read(DataInput in, int version) throws Exception
	{
		ColInfo colInfo = new ColInfo(in.readInt());
		if (version >= 100)
			colInfo.setTopN(in.readBoolean());
		colInfo.setRowBreak(in.readBoolean());
		colInfo.setColumnBreak(in.readBoolean());
		if (version >= 3)
			colInfo.setColumnBreakValue(in.readBoolean());
		else
			in.readInt();
		if (version >= 4)
		{
			colInfo.setMaster(in.readBoolean());
			// Master is applied before Visible, so the stored visibility wins over the hiding done
			// by setMaster.
			colInfo.setVisible(in.readBoolean());
		}
		if (version >= 44)
			colInfo.setRepeatBreakField(in.readBoolean());

		if (version >= 45)
			colInfo.setFitGroupOnPage(in.readBoolean());

		if (version >= 12)
			colInfo.setAggregation(in.readBoolean(), in.readShort());
		else
		{
			colInfo.setAggregation(in.readShort());
		}
		if (version >= 142)
			colInfo.setOrderInfo(in.readInt());
		// The string is stored raw with no parsing, so formulaObj stays null after read.
		if (version >= 70)
			colInfo.formulaName = IOUtil.readStr(in);
		else
			colInfo.formula = IOUtil.readStr(in);

		colInfo.colName = IOUtil.readStr(in);
		colInfo.sqlType = in.readInt();
		if (version >= 210)
			colInfo.drillDownName = IOUtil.readStr(in);

		return colInfo;
	}

	/**
	 * The SQL type is written as a type name and mapped back by DataType.findType in readXML. NAME
	 * and DRILLDOWN_NAME are written only when non-null.
	 */
	public void writeXML(Writer out) throws IOException
	{
		out.write("<" + XMLTAG + 
				" Mapping=\"" + mapping + "\"" +
				" TopN=\"" + topN + "\"" +
				" RowBreak=\"" + rowBreak + "\"" + 
				" ColumnBreak=\"" + colBreak + "\"" + 
				" ColumnBreakValue=\"" + colBreakValue + "\"" + 
				" Master=\"" + isMaster + "\"" + 
				" Visible=\"" + visible + "\"" + 
				" RepeatBreakField=\"" + repeatBreakField + "\"" + 
				" FitGroupOnPage=\"" + fitGroupOnPage + "\"" + 
				" AggregatedColumn=\"" + aggregateColumn + "\"" + 
				" Aggregation=\"" + aggregation + "\"" + 
				" OrderInfo=\"" + orderInfo + "\"" + 
				" SqlType=\"" + DataType.getTypeName(sqlType) + "\">\n"); 
		
		if (colName != null)
		{
			out.write("<NAME>" + XMLUtil.encodeCDATA(colName) + "</NAME>\n");
		}
		
		if (drillDownName != null)
		{
			out.write("<DRILLDOWN_NAME>" + XMLUtil.encodeCDATA(drillDownName) + "</DRILLDOWN_NAME>\n");
		}
		
		// A FORMULA element is written only when a formula object exists; a plain formula string
		// or formula name alone is not written.
		if (formulaObj != null)
		{
			if (getFormulaName() != null)
			{
				out.write("<FORMULA>"
						+ XMLUtil.encodeCDATA(getFormulaName())
						+ "</FORMULA>\n");
			}
			else
			{
				out.write("<FORMULA>"
						+ XMLUtil.encodeCDATA(getFormula())
						+ "</FORMULA>\n");
			}
		}
		
		
		out.write("</" + XMLTAG + ">\n");
	}

	/**
	 * Returns null when the element is not COLUMN_INFO, and attribute names are matched
	 * case-insensitively. Mapping is found in a separate first pass because every other attribute
	 * needs the object that it creates.
	 */
	public static ColInfo readXML(Node dnode, int version) throws Exception
	{
		if (dnode.getNodeName().equalsIgnoreCase(XMLTAG))
		{
			//create colInfo object.
			ColInfo colInfo = null;
			NamedNodeMap map = dnode.getAttributes();
			for (int i = 0; i < map.getLength(); i++)
			{
				if (map.item(i).getNodeName().equalsIgnoreCase("Mapping"))
				{
					colInfo = new ColInfo(java.lang.Integer.parseInt(map.item(i).getNodeValue()));
					break;
				}
			}

			if (colInfo == null)
				throw new Exception("Invalid '" + XMLTAG + "' element. Missing 'Mapping' attribute.");

			boolean aggregateColumn = false;
			// Aggregation and its flag are held in locals and applied together after the loop, so
			// the order of the two attributes does not matter.
			short aggregation = -1;

			boolean visibleCheck = false;
			boolean masterCheck = false;
			boolean colBreakValueCheck = false;
			boolean colBreakCheck = false;
			boolean rowBreakCheck = false;
			boolean sqlTypeCheck = false;
			boolean aggregationCheck = false;
			boolean aggregateColumnCheck = false;

			// Only the first match counts for each attribute that has a check flag. If Master true
			// is handled after Visible, the column ends up hidden whatever Visible says.
			for (int i = 0; i < map.getLength(); i++)
			{
				Node attr = map.item(i);
				if (attr.getNodeName().equalsIgnoreCase("TopN"))
				{
					colInfo.setTopN(LoadXMLReportHelper.parseBoolean(attr
							.getNodeValue()));
				}
				else if (attr.getNodeName().equalsIgnoreCase("RowBreak") && !rowBreakCheck)
				{
					colInfo.setRowBreak(LoadXMLReportHelper.parseBoolean(attr.getNodeValue()));
					rowBreakCheck = true;
				}
				else if (attr.getNodeName().equalsIgnoreCase("ColumnBreak") && !colBreakCheck)
				{
					colInfo.setColumnBreak(LoadXMLReportHelper.parseBoolean(attr.getNodeValue()));
					colBreakCheck = true;
				}
				else if (attr.getNodeName().equalsIgnoreCase("ColumnBreakValue") && !colBreakValueCheck)
				{
					colInfo.setColumnBreakValue(LoadXMLReportHelper.parseBoolean(attr.getNodeValue()));
					colBreakValueCheck = true;
				}
				else if (attr.getNodeName().equalsIgnoreCase("Master") && !masterCheck)
				{
					colInfo.setMaster(LoadXMLReportHelper.parseBoolean(attr.getNodeValue()));
					masterCheck = true;
				}
				else if (attr.getNodeName().equalsIgnoreCase("Visible")&& !visibleCheck)
				{
					colInfo.setVisible(LoadXMLReportHelper.parseBoolean(attr.getNodeValue()));
					visibleCheck = true;
				}
				else if (attr.getNodeName().equalsIgnoreCase("RepeatBreakField"))
				{
					colInfo.setRepeatBreakField(LoadXMLReportHelper.parseBoolean(attr.getNodeValue()));
				}
				else if (attr.getNodeName().equalsIgnoreCase("FitGroupOnPage"))
				{
					colInfo.setFitGroupOnPage(LoadXMLReportHelper.parseBoolean(attr.getNodeValue()));
				}
				else if (attr.getNodeName().equalsIgnoreCase("AggregatedColumn") && !aggregateColumnCheck)
				{
					aggregateColumn = LoadXMLReportHelper.parseBoolean(attr.getNodeValue());
					aggregateColumnCheck = true;
				}

				else if (attr.getNodeName().equalsIgnoreCase("Aggregation") && !aggregationCheck)
				{
					aggregation = Short.parseShort(attr.getNodeValue());
					aggregationCheck = true;
				}
				else if (attr.getNodeName().equalsIgnoreCase("OrderInfo"))
				{
					colInfo.setOrderInfo(Integer.parseInt(attr.getNodeValue()));
				}
				else if (attr.getNodeName().equalsIgnoreCase("SQLType") && !sqlTypeCheck)
				{
					colInfo.sqlType = DataType.findType(attr.getNodeValue());
					sqlTypeCheck = true;
				}
			}
			// RowBreak, ColumnBreak, ColumnBreakValue, Master, Visible, AggregatedColumn,
			// Aggregation and SqlType are required; TopN, RepeatBreakField, FitGroupOnPage and
			// OrderInfo are optional.
			if (!(rowBreakCheck && colBreakCheck && colBreakValueCheck && masterCheck && visibleCheck && aggregateColumnCheck && aggregationCheck && sqlTypeCheck))
				throw new Exception("Invalid '" + XMLTAG + "' element. Missing one or more attributes.");

			colInfo.setAggregation(aggregateColumn, aggregation);
			// With no NAME child, colName stays null here instead of getting the placeholder that
			// the formula constructors use.
			colInfo.formula = null;
			colInfo.colName = null;
			NodeList nodeList = dnode.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++)
			{
				if (nodeList.item(i).getNodeName().equalsIgnoreCase("FORMULA"))
				{
					// The version split matches read: version 70 and later store the element as
					// the formula name, and older versions store it as formula text.
					if (version >= 70)
						colInfo.formulaName = LoadXMLReportHelper.readCDATA(nodeList.item(i));
					else
						colInfo.formula = LoadXMLReportHelper.readCDATA(nodeList.item(i));
				}
				else if (nodeList.item(i).getNodeName().equalsIgnoreCase("NAME"))
				{
					colInfo.colName = LoadXMLReportHelper.readCDATA(nodeList.item(i));
				}
				else if (nodeList.item(i).getNodeName().equalsIgnoreCase("DRILLDOWN_NAME"))
				{
					colInfo.drillDownName = LoadXMLReportHelper.readCDATA(nodeList.item(i));
				}
			}

			return colInfo;
		}
		return null;
	}

	public boolean skipFirstValueForFitGroup()
	{
		return skipFirstValueFitGroup;
	}

	public void setSkipFirstValueForFitGroup(boolean s)
	{
		skipFirstValueFitGroup = s;
	}

	public void setOrderInfo(int i)
	{
		orderInfo = i;
	}

	public int getOrderInfo()
	{
		return orderInfo;
	}
	
	public boolean isSorted()
	{
		// Any positive orderInfo counts as sorted, including values other than ASC and DESC.
		return orderInfo > 0;
	}
	
	public boolean isAsc()
	{
		return orderInfo == ASC;
	}
	
	public boolean isDsc()
	{
		return orderInfo == DESC;
	}
	
	public void setDrillDownName(String name)
	{
		drillDownName = name;
	}
	
	public String getDrillDownName()
	{
		return drillDownName;
	}
}
