/*
 * Holds a named script whose text is parsed by NewScriptParser into variables, arrays and
 * statements when it is read from binary or XML. Only the name and text are persisted, and the
 * parsed parts are rebuilt on each read. Each apply or test-apply call first stores its context
 * (table, page, section, report, cell or table element, data value) in fields. It then
 * re-initialises every variable and array and runs the statements in order, passing this object so
 * they can read and change that context. Because every call overwrites these fields, one instance
 * serves one application at a time.
 */
package sellerio.reportdesigner.report;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbUtil;
import sellerio.common.util.internal.XMLUtil;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTableElement;
import sellerio.reportdesigner.util.IFormat;

public class Script implements Comparable<Script>
{
	private static final Logger LOGGER = Logger.getLogger(Script.class.getName());
	public static final String SCRIPTED_VALUE_SET_TO_NULL = "Q#B#S#V#S#T#N";

	/**
	 * variables, arrays and statements hold Variable, ArraySet and ERStatement objects. They stay
	 * null until setScript, a setter or a successful parse fills them, and the apply methods skip
	 * any that are null.
	 */
	String name;
	String text;
	Vector variables;
	Vector arrays;
	Vector statements;

	/** cell attribute names */
	public static final String[] CELLATTR = { "VALUE", "BGCOLOR", "FONTCOLOR", "FONT", "ALIGN", "BORDERCOLOR", "BORDERTHICKNESS",
			"HYPERLINK", "BOOKMARK", "XPOSITION", "YPOSITION", "WIDTH", "HEIGHT", "ROTATION", "VISIBLE", "ALERT" };

	/** table attribute names */
	public static final String[] TABLEATTR = { "BGCOLOR", "PRINT_ON_NEW_PAGE", "VISIBLE" };

	/** section attribute names */
	public static final String[] SECTIONATTR = { "BGCOLOR", "PRINT_ON_NEW_PAGE", "RESET_PAGE_NUMBER", "VISIBLE", "HEIGHT" };

	/**
	 * Context for the statement currently running: the apply methods set these and statements read
	 * them through the Script passed to execute.
	 */
	ReportTable table = null;
	int index;
	int page;
	int section;
	int totalPages;
	int totalSections;
	Report report;
	ReportCell cell;
	ReportTableElement tableElt;
	IFormat cellFormat;
	Object dataobj;
	/**
	 * Only recomputed when a non-null data object is given, so otherwise it keeps the type from an
	 * earlier call.
	 */
	int datatype;

	/**
	 * constructor
	 */
	public Script()
	{
	}

	/**
	 * constructor with given script name
	 * 
	 * @param name
	 */
	public Script(String name)
	{
		this.name = name;
	}

	/** constructor */
	public Script(String name, String text)
	{
		this.name = name;
		this.text = text;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	/**
	 * Expects vec[0] to hold variables, vec[1] arrays and vec[2] statements. Variables and arrays
	 * whose names are already present are dropped, and every statement is kept in order.
	 */
	public void setScript(Vector vec[])
	{
		variables = new Vector();
		for (int i = 0; i < vec[0].size(); i++)
			addVariable((Variable) vec[0].elementAt(i));

		arrays = new Vector();
		for (int i = 0; i < vec[1].size(); i++)
			addArraySet((ArraySet) vec[1].elementAt(i));

		statements = new Vector();
		for (int i = 0; i < vec[2].size(); i++)
			addStatement((ERStatement) vec[2].elementAt(i));
	}

	public Vector getVariables()
	{
		return variables;
	}

	public void setVariables(Vector variables)
	{
		this.variables = variables;
	}

	public Vector getArrays()
	{
		return arrays;
	}

	public void setArrays(Vector arrays)
	{
		this.arrays = arrays;
	}

	public Vector getStatements()
	{
		return statements;
	}

	public void setStatements(Vector statements)
	{
		this.statements = statements;
	}

	/**
	 * Requires variables to be non-null. A name already present returns false and leaves the list
	 * unchanged.
	 */
	public boolean addVariable(Variable var)
	{
		if (!variableExists(var.getName()))
		{
			variables.addElement(var);
			return true;
		}
		else
			return false;
	}

	/**
	 * Linear search by exact, case-sensitive name; returns the first match, or null if there is
	 * none.
	 */
	public Variable getVariable(String varName)
	{
		for (int i = 0; i < variables.size(); i++)
		{
			Variable var = (Variable) variables.elementAt(i);
			if (var.getName().equals(varName))
				return var;
		}
		return null;
	}

	public boolean variableExists(String varName)
	{
		for (int i = 0; i < variables.size(); i++)
		{
			Variable var = (Variable) variables.elementAt(i);
			if (var.getName().equals(varName))
				return true;
		}
		return false;
	}

	public ArraySet getArraySet(String arrayName)
	{
		for (int i = 0; i < arrays.size(); i++)
		{
			ArraySet arraySet = (ArraySet) arrays.elementAt(i);
			if (arraySet.getName().equals(arrayName))
				return arraySet;
		}
		return null;
	}

	public boolean addArraySet(ArraySet arraySet)
	{
		if (!arrayExists(arraySet.getName()))
		{
			arrays.addElement(arraySet);
			return true;
		}
		else
			return false;
	}

	public boolean arrayExists(String arrayName)
	{
		for (int i = 0; i < arrays.size(); i++)
		{
			ArraySet arraySet = (ArraySet) arrays.elementAt(i);
			if (arraySet.getName().equals(arrayName))
				return true;
		}
		return false;
	}

	/**
	 * There is no duplicate check, and the order of addition is the order in which the statements
	 * execute.
	 */
	public void addStatement(ERStatement stmt)
	{
		statements.addElement(stmt);
	}

	/** applies a script to a cell */
	public ReportCell applyScript(ReportTable table, int index, int page, int section, int totalPages, int totalSections, Report report,
			ReportCell cell, Object dataobj, IFormat cellFormat) throws Exception
	{
		// Clears tableElt so that statements see a cell context rather than a table element.
		this.table = table;
		this.index = index;
		this.page = page;
		this.section = section;
		this.totalPages = totalPages;
		this.totalSections = totalSections;
		this.report = report;
		this.cell = cell;
		this.dataobj = dataobj;
		this.cellFormat = cellFormat;
		this.tableElt = null;
		if (dataobj != null)
			datatype = DataType.mapType(DataType.findType(dataobj));

		// Variables and arrays are reset before any statement runs, so values from the previous
		// cell do not carry over.
		for (int i = 0; variables != null && i < variables.size(); i++)
			((Variable) variables.elementAt(i)).init();

		for (int i = 0; arrays != null && i < arrays.size(); i++)
			((ArraySet) arrays.elementAt(i)).init();

		for (int i = 0; statements != null && i < statements.size(); i++)
		{
			((ERStatement) statements.elementAt(i)).execute(this);
		}
		// Returns the field rather than the argument, so the result is whatever cell the
		// statements left there.
		return this.cell;
	}

	/** test-applies a script to a cell */
	public ReportCell testApplyScript(ReportTable table, int index, int page, int section, int totalPages, int totalSections, Report report,
			ReportCell cell, Object dataobj, IFormat cellFormat) throws Exception
	{
		this.table = table;
		this.index = index;
		this.page = page;
		this.section = section;
		this.totalPages = totalPages;
		this.totalSections = totalSections;
		this.report = report;
		this.cell = cell;
		this.dataobj = dataobj;
		this.cellFormat = cellFormat;
		if (dataobj != null)
			datatype = DataType.mapType(DataType.findType(dataobj));

		this.tableElt = null;
		for (int i = 0; variables != null && i < variables.size(); i++)
			((Variable) variables.elementAt(i)).init();

		for (int i = 0; arrays != null && i < arrays.size(); i++)
			((ArraySet) arrays.elementAt(i)).init();

		// Identical to applyScript except that each statement runs testExecute instead of execute.
		for (int i = 0; statements != null && i < statements.size(); i++)
		{
			((ERStatement) statements.elementAt(i)).testExecute(this);
		}
		return this.cell;
	}

	/** applies a script to a table element */
	public ReportTableElement applyScript(ReportTable table, int page, int section, int totalPages, int totalSections, Report report,
			ReportTableElement tableElt) throws Exception
	{
		// index, dataobj, cellFormat and datatype are not touched here and keep their values from
		// the last cell call.
		this.table = table;
		this.page = page;
		this.section = section;
		this.totalPages = totalPages;
		this.totalSections = totalSections;
		this.report = report;
		this.tableElt = tableElt;
		// Setting cell to null tells statements that they act on a table element.
		this.cell = null;
		
		for (int i = 0; variables != null && i < variables.size(); i++)
			((Variable) variables.elementAt(i)).init();

		for (int i = 0; arrays != null && i < arrays.size(); i++)
			((ArraySet) arrays.elementAt(i)).init();

		for (int i = 0; statements != null && i < statements.size(); i++)
		{
			((ERStatement) statements.elementAt(i)).execute(this);
		}
		return this.tableElt;
	}

	/** test-applies a script to a table element */
	public ReportTableElement testApplyScript(ReportTable table, int page, int section, int totalPages, int totalSections, Report report,
			ReportTableElement tableElt) throws Exception
	{
		this.table = table;
		this.page = page;
		this.section = section;
		this.totalPages = totalPages;
		this.totalSections = totalSections;
		this.report = report;
		this.tableElt = tableElt;
		this.cell = null;
		for (int i = 0; variables != null && i < variables.size(); i++)
			((Variable) variables.elementAt(i)).init();

		for (int i = 0; arrays != null && i < arrays.size(); i++)
			((ArraySet) arrays.elementAt(i)).init();

		for (int i = 0; statements != null && i < statements.size(); i++)
		{
			((ERStatement) statements.elementAt(i)).testExecute(this);
		}
		return this.tableElt;
	}

	/** writes script name and text to binary output */
	public void write(DataOutput out) throws IOException
	{
		// Only the name and text are written; read rebuilds the variables, arrays and statements
		// by parsing the text.
		IOUtil.writeStr(out, name);
		IOUtil.writeStr(out, text);
	}

	/** reads script from binary file */
	public void read(DataInput in, int version, Vector formulas, Vector queryParams, Vector formulaParams) throws Exception
	{
		name = IOUtil.readStr(in);
		text = IOUtil.readStr(in);
		// these versions stored script parameters, which are read and discarded
		if (version >= 71 && version <= 74)
		{
			// The parameters must still be read to move the stream past them, even though their
			// values are not kept.
			int len = in.readInt();
			for (int i = 0; i < len; i++)
			{
				Parameter param = new Parameter();
				param.read(in, version);
			}
		}

		try
		{
			// The text goes through UTF-8 bytes and a UTF-8 reader because the parser reads
			// characters from a stream.
			ByteArrayInputStream inputStream = new ByteArrayInputStream(text.getBytes("UTF-8"));
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
			NewScriptParser parser = new NewScriptParser(inputStreamReader);
			Vector vec[] = parser.parse(formulas, queryParams, formulaParams, name, null);

			variables = vec[0];
			arrays = vec[1];
			statements = vec[2];
		}
		catch (Throwable t)
		{
			// Any parse failure is logged and swallowed, leaving the previous vectors in place
			// (null on a fresh instance), so applying then runs no statements.
			LOGGER.log(Level.WARNING, "Cannot parse script: " + text, t);
		}
	}

	/**
	 * writes script
	 * 
	 * @param out
	 * @throws Exception
	 */
	public void writeXML(Writer out) throws Exception
	{
		out.write("<SCRIPT>\n");
		out.write("<SCRIPT_NAME>" + XMLUtil.encodeCDATA(getName()) + "</SCRIPT_NAME>\n");
		out.write("<SCRIPT_TEXT>" + XMLUtil.encodeCDATA(getText()) + "</SCRIPT_TEXT>\n");
		out.write("</SCRIPT>\n");
	}

	/**
	 * reads script
	 * 
	 * @param node
	 * @param version
	 * @param formulas
	 * @param queryParams
	 * @param formulaParams
	 * @throws Exception
	 */
	public void readXML(Node node, int version, Vector formulas, Vector queryParams, Vector formulaParams) throws Exception
	{
		Node child;
		NodeList nodeList = node.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++)
		{
			child = nodeList.item(i);
			// SCRIPT_NAME and SCRIPT_TEXT are matched ignoring case, and a later element of the
			// same name overwrites an earlier one.
			if (child.getNodeName().equalsIgnoreCase("SCRIPT_NAME"))
				name = LoadXMLReportHelper.readCDATA(child);
			else if (child.getNodeName().equalsIgnoreCase("SCRIPT_TEXT"))
				text = LoadXMLReportHelper.readCDATA(child);
			else if (child.getNodeName().equals("PARAMETER"))
			{
				// PARAMETER is matched case-sensitively, and the parameter is read but its value
				// is not kept.
				Parameter param = new Parameter();
				param.readXML(child, version);
			}
		}

		try
		{
			ByteArrayInputStream inputStream = new ByteArrayInputStream(text.getBytes("UTF-8"));
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
			NewScriptParser parser = new NewScriptParser(inputStreamReader);
			Vector vec[] = parser.parse(formulas, queryParams, formulaParams, name, null);

			variables = vec[0];
			arrays = vec[1];
			statements = vec[2];
		}
		catch (Throwable t)
		{
			LOGGER.log(Level.WARNING, "Cannot parse script: " + text, t);
		}
	}

	/** returns the script text */
	@Override
	public String toString()
	{
		return text;
	}

	/** sets datatype of current "this" on every statement */
	public void setThisDataType(int datatype)
	{
		// A script that has not been parsed has no statements, so nothing is updated.
		if (statements == null)
			return;
		for (int i = 0; i < statements.size(); i++)
			((ERStatement) statements.elementAt(i)).setThisDataType(datatype);
	}
	
	
	/**
	 * compares the script
	 * 
	 * @param object
	 * @return true if name and text are equal
	 */
	@Override
	public boolean equals(Object object)
	{
		if (object == null)
			return false;
		// Two scripts are equal when both names are null or equal and both texts are null or
		// equal.
		if ((this.getName() == null && ((Script) object).getName() == null) || (this.getName() != null && this.getName().equals(((Script) object).getName())))
			if ((this.getText() == null && ((Script) object).getText() == null) || (this.getText() != null && this.getText().equals(((Script) object).getText())))
				return true;

		return false;
	}	
	
	@Override
	public int compareTo(Script o)
	{
		// Orders by name ignoring case, with null treated as empty. For example, "abc" sorts
		// before "ABD", and "Main" and "main" compare as 0.
		return QbUtil.emptyStringIfNull(this.name).compareToIgnoreCase(QbUtil.emptyStringIfNull(o.name));
	}

}
