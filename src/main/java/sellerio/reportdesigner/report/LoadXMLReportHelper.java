/*
 * Parses a REPORT document into a DOM, walks its top-level elements once and sorts each into a
 * typed collection (parameters, formulas, scripts, column info, formats, data sources, tables,
 * guide lines) or, for anything else, into a map keyed by the upper-cased element name. From these
 * it then builds the report in a fixed order: data, sections and tables, formulas and scripts,
 * then links and extra options. A fresh load fetches the data through readDataSource and readData,
 * falls back to the columns backed up in the file, and creates a new Report. A template load
 * copies sections, tables and, optionally, formulas into a Report it is given. The fields carry
 * the data-source state between these methods and are also pushed onto the shared LoadXMLReport.
 */
package sellerio.reportdesigner.report;

import java.awt.Color;
import java.io.DataInputStream;
import java.sql.Types;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sellerio.common.paramquery.QueryClassFileInfo;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryXMLFileInfo;
import sellerio.common.paramquery.SOAPQueryFileInfo;
import sellerio.common.paramquery.SalesForceQueryFileInfo;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.EJBInfo;
import sellerio.common.util.internal.ExcelFileInfo;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.XMLFileQueryInfo;
import sellerio.common.util.internal.XMLUtil;
import sellerio.reportdesigner.ReportElements.ColumnHeader;
import sellerio.reportdesigner.ReportElements.ColumnWrap;
import sellerio.reportdesigner.ReportElements.GuideLine;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportChartObject;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTitle;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.util.ColInfo;
import sellerio.reportdesigner.util.IFormat;
import sellerio.reportdesigner.util.internal.FormatUtil;

/**
 * Reads a report from the XML that SaveXMLReport writes, or applies such a report to another as
 * its template; and the small readers of XML text that the report elements use. The data of the
 * report is read from its data source, or from the data backed up in the file when the source
 * fails.
 */
public class LoadXMLReportHelper {

	private static final Logger LOGGER = Logger.getLogger(LoadXMLReportHelper.class.getName());

	/* what a LoadReport that only wants the columns of a report takes from it */
	ColInfo[] colInfo;
	/**
	 * Connection or query description of the data source, set by readDataSource. For a database
	 * with query parameters it is the QueryFileInfo that wraps it. readData passes it to DBAccess,
	 * and load checks it when deciding whether crosstab reports may use backup data.
	 */
	DBInfoBasic dbInfo;
	/**
	 * Set only when the source takes query parameters: a database with QueryInParam elements, or a
	 * class source marked isParameterized. load hands the caller's parameter sets to it, and
	 * readData falls back to its own parameters when the caller gives none.
	 */
	QueryFileInfo queryFileInfo;

	/** Whether query parameters are asked of the user. */
	boolean promptParamValue = true;

	/**
	 * Receives what is read (ids, source details, version, error message) and supplies the flags
	 * that steer loading: retrieveColInfoOnly, usingBackupData and copyEmptySection.
	 */
	private final LoadXMLReport loader;
	/**
	 * Taken from the VERSION element, or 7004 when it is missing. Every element reader is given
	 * it.
	 */
	private int version;
	private boolean saveAllData;
	/**
	 * The code readDataSource gives the Type attribute of DATASOURCE, or 3 once a second source is
	 * read. It is set to 0 when backup data replaces the source.
	 */
	private int sourceData;
	/**
	 * Stays -1 unless backup data replaces the source; it then keeps the code of the source named
	 * in the file.
	 */
	private int originalSourceData = -1;
	/**
	 * Read from DRILLDOWNTREE together with its whole subtree; null when the file has none.
	 */
	private DrillDownNode drillDownNode;
	/**
	 * Null unless the file has a SUBREPORTVECTOR element.
	 */
	private Vector<SubReportObject> subReports;
	/**
	 * Filled from CHILD_DRILLDOWNNODES during a fresh load, each node read without its nested
	 * children.
	 */
	private Vector<DrillDownNode> childNodes;
	/**
	 * Set only by the three-argument loadTemplate, and it stays at that value for later calls on
	 * the same helper.
	 */
	private boolean applyFormula;

	public LoadXMLReportHelper(LoadXMLReport loader) {
		this.loader = loader;
	}

	// =======================================================
	// Readers of XML text
	// =======================================================

	/** The text directly under a node. */
	public static String readText(Node node) {
		return XMLUtil.readText(node);
	}

	/** The CDATA text under a node. */
	public static String readCDATA(Node node) {
		return XMLUtil.readCDATA(node);
	}

	public static boolean parseBoolean(String s) {
		return XMLUtil.parseBoolean(s);
	}

	/** The first element under a node, or null. */
	public static Node getFirstElement(Node node) {
		// Skips text and comment nodes, so the whitespace between tags is never returned. A node
		// with no element children gives null.
		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			if (list.item(i).getNodeType() == Node.ELEMENT_NODE)
				return list.item(i);
		}
		return null;
	}

	/**
	 * Matches the name without regard to case, so "type" and "Type" both find the attribute. A
	 * node whose attribute map is null, as for non-element nodes, gives null.
	 */
	private static String attribute(Node node, String name) {
		NamedNodeMap map = node.getAttributes();
		for (int i = 0; map != null && i < map.getLength(); i++) {
			if (map.item(i).getNodeName().equalsIgnoreCase(name))
				return map.item(i).getNodeValue();
		}
		return null;
	}

	/**
	 * The default applies only when the attribute is absent. A present value is judged by
	 * parseBoolean, whatever its text.
	 */
	private static boolean booleanAttribute(Node node, String name, boolean dflt) {
		String value = attribute(node, name);
		return value == null ? dflt : parseBoolean(value);
	}

	/**
	 * Only the direct element children are collected, in document order. Deeper descendants are
	 * not included.
	 */
	private static Vector<Node> elements(Node node) {
		Vector<Node> list = new Vector<Node>();
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE)
				list.addElement(children.item(i));
		}
		return list;
	}

	/**
	 * Returns the first direct child whose name matches without regard to case, or null when none
	 * does.
	 */
	private static Node child(Node node, String name) {
		for (Node e : elements(node)) {
			if (e.getNodeName().equalsIgnoreCase(name))
				return e;
		}
		return null;
	}

	// =======================================================
	// What was read
	// =======================================================

	public boolean isSaveAllData() {
		return saveAllData;
	}

	public DrillDownNode getDrillDownNode() {
		return drillDownNode;
	}

	public Vector<SubReportObject> getSubReports() {
		return subReports;
	}

	public int getSourceDataType() {
		return sourceData;
	}

	public int getOriginalSourceDataType() {
		return originalSourceData;
	}

	public DBInfoBasic getDBInfo() {
		return dbInfo;
	}

	/**
	 * Null until a fresh load has read CHILD_DRILLDOWNNODES.
	 */
	public Vector getChildNodes() {
		return childNodes;
	}

	// =======================================================
	// Loading
	// =======================================================

	/**
	 * Reads a report and its data.
	 *
	 * @param params the query parameter sets, null for those saved with the report
	 * @param formulaParams the values of the formula parameters (the first element, an Object[])
	 * @param isEntServer whether the report server reads the report
	 */
	public Report loadReport(DataInputStream in, Vector<QueryInParamSet> params, Vector formulaParams,
			boolean isEntServer) throws Exception {
		// Passes a null report, which makes load build a new Report instead of applying a
		// template.
		return load(in, null, params, formulaParams);
	}

	/** Applies the report in the stream to the given report as its template. */
	public Report loadTemplate(Report report, DataInputStream in) throws Exception {
		// Uses whatever applyFormula a previous three-argument call left on this helper; false
		// when there was none.
		return load(in, report, null, null);
	}

	/**
	 * @param applyFormula whether the template's formulas are applied too
	 */
	public Report loadTemplate(Report report, DataInputStream in, boolean applyFormula) throws Exception {
		this.applyFormula = applyFormula;
		return load(in, report, null, null);
	}

	/**
	 * Matches the Type attribute of REPORT without regard to case. Example: "Crosstab" gives 2. A
	 * missing or unrecognised name gives the default 0.
	 */
	private static int reportType(String name) {
		if (name == null)
			return 0;
		if (name.equalsIgnoreCase("summary break"))
			return 1;
		if (name.equalsIgnoreCase("crosstab"))
			return 2;
		if (name.equalsIgnoreCase("master details"))
			return 3;
		if (name.equalsIgnoreCase("mailing labels"))
			return 4;
		return 0;
	}

	private Report load(DataInputStream in, Report report, Vector<QueryInParamSet> params, Vector formulaParams)
			throws Exception {
		boolean template = report != null;
		// Reads the whole stream into a DOM. The root element is then checked by name without
		// regard to case.
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		if (!root.getNodeName().equalsIgnoreCase("REPORT"))
			throw new Exception("'REPORT' element expected, but found '" + root.getNodeName() + "' element.");
		Node versionNode = child(root, "VERSION");
		// Integer.parseInt throws NumberFormatException when the VERSION text is not a number, and
		// the load then fails.
		version = versionNode == null ? 7004 : Integer.parseInt(readText(versionNode).trim());
		loader.version = version;
		int reportType = reportType(attribute(root, "Type"));

		// The parts that make the report, read in the order of the file.
		Vector<Parameter> formulaParameters = new Vector<Parameter>();
		Vector<Parameter> shareInfo = new Vector<Parameter>();
		Vector<Formula> formulas = new Vector<Formula>();
		Vector<Node> scriptNodes = new Vector<Node>();
		Vector<ColInfo> colInfoList = new Vector<ColInfo>();
		Vector<IFormat> columnFormats = new Vector<IFormat>();
		Vector<Integer> columnTypes = new Vector<Integer>();
		// Stays null unless SECURITY_QUERY_PARAMETER_MAP is present. It is handed unchanged to
		// setSecurityQueryParameterMap.
		Hashtable<String, QueryInParam[]> securityMap = null;
		Hashtable<String, String> fontMapping = new Hashtable<String, String>();
		// Null unless DATABACKUP exists. It is both the optional fallback and, when the loader
		// asks for it, the data used directly.
		ColData[] backupColData = null;
		// Each DATASOURCE with a source object adds one entry to multiSources and multiTypes. Each
		// MULTI_TRANSPOSE adds one entry to the two transpose vectors. The four vectors line up
		// only by position.
		Vector<Object> multiSources = new Vector<Object>();
		Vector<Integer> multiTypes = new Vector<Integer>();
		Vector<Boolean> multiTranspose = new Vector<Boolean>();
		Vector<Object> multiTransposeCol = new Vector<Object>();
		boolean isTransposed = false;
		boolean[] transposeCol = null;
		// If an element name appears more than once, the later element replaces the earlier one in
		// this map.
		Hashtable<String, Node> parts = new Hashtable<String, Node>();
		Vector<Node> tables = new Vector<Node>();
		Vector<Node> guideLines = new Vector<Node>();

		// Element names are upper-cased before the comparisons below, so their case in the file
		// does not matter.
		for (Node e : elements(root)) {
			String name = e.getNodeName().toUpperCase();
			if (name.equals("REGISTRYID"))
				loader.registryID = readText(e);
			else if (name.equals("DATASOURCEID"))
				loader.dataSourceID = readText(e);
			else if (name.equals("DATASOURCELOC"))
				loader.dataSourceLoc = readText(e);
			else if (name.equals("DRILLDOWNTREE")) {
				Node first = getFirstElement(e);
				if (first != null)
					drillDownNode = readTreeNode(first, true);
			} else if (name.equals("SUBREPORTVECTOR")) {
				// A second SUBREPORTVECTOR element replaces the list built from the first.
				subReports = new Vector<SubReportObject>();
				for (Node s : elements(e))
					subReports.addElement(SubReportObject.createSubReportObject(s, version));
			} else if (name.equals(SaveXMLReport.SAVE_ALL_DATA))
				saveAllData = parseBoolean(readText(e));
			else if (name.equals("DATABACKUP"))
				backupColData = readColData(e);
			else if (name.equals("DATASOURCE"))
				readDataSource(e, multiSources, multiTypes);
			else if (name.equals("MULTI_TRANSPOSE")) {
				// transpose is false when the attribute is missing. readIndexes adds a null entry
				// when no column list is given.
				multiTranspose.addElement(booleanAttribute(e, "transpose", false));
				multiTransposeCol.addElement(readIndexes(attribute(e, "transposeColumn")));
			} else if (name.equals("TRANSPOSE")) {
				isTransposed = booleanAttribute(e, "transpose", false);
				transposeCol = readIndexes(attribute(e, "transposeColumn"));
			} else if (name.equals("PDFFONTMAPPINGTABLE")) {
				// Later entries with the same Key overwrite earlier ones. Hashtable rejects null
				// keys and values, so an entry that lacks Key or Value throws
				// NullPointerException.
				for (Node m : elements(e))
					fontMapping.put(attribute(m, "Key"), attribute(m, "Value"));
			} else if (name.equals("SECURITY_QUERY_PARAMETER_MAP")) {
				securityMap = new Hashtable<String, QueryInParam[]>();
				for (Node m : elements(e)) {
					Vector<QueryInParam> list = new Vector<QueryInParam>();
					for (Node p : elements(m))
						list.addElement(QueryInParam.readXML(p, version));
					// Each child becomes one map entry keyed by its LevelName attribute, with its
					// parameters in file order.
					securityMap.put(attribute(m, "LevelName"), list.toArray(new QueryInParam[list.size()]));
				}
			} else if (name.equals("PARAMETER")) {
				Parameter param = new Parameter();
				param.readXML(e, version);
				formulaParameters.addElement(param);
			} else if (name.equals("PARAMETER_SHAREINFO")) {
				Parameter info = new Parameter();
				info.readXMLShareInfo(e, version);
				shareInfo.addElement(info);
			} else if (name.equals("FORMULA")) {
				Formula formula = new Formula();
				formula.readXML(e, version, null, null, null);
				formulas.addElement(formula);
			} else if (name.equals("SCRIPT"))
				scriptNodes.addElement(e);
			else if (name.equals("COLINFO") || name.equals(ColInfo.XMLTAG))
				colInfoList.addElement(ColInfo.readXML(e, version));
			else if (name.equals("COLUMN_ATTRIBUTE")) {
				// Types and formats are appended in pairs, so the index of a COLUMN_ATTRIBUTE
				// element is also its column index. A missing format child stores null, which
				// keeps both vectors aligned.
				columnTypes.addElement(typeOf(attribute(e, "Type")));
				Node f = getFirstElement(e);
				columnFormats.addElement(f == null ? null : FormatUtil.readXMLDataFormat(f, version));
			} else if (name.equals("DATATABLE"))
				tables.addElement(getFirstElement(e));
			else if (name.equals("VGUIDELINE") || name.equals("HGUIDELINE"))
				guideLines.addElement(e);
			else
				parts.put(name, e);
		}

		// Kept as a field so a caller that wants only the columns still gets them when load
		// returns null below.
		colInfo = colInfoList.toArray(new ColInfo[colInfoList.size()]);
		// each formula column takes the formula of its name, as the binary loader links them
		for (ColInfo c : colInfo) {
			// The first formula with a matching name is linked. Columns without a formula name are
			// left unchanged.
			for (Formula formula : formulas) {
				if (c.getFormulaName() != null && c.getFormulaName().equals(formula.getName())) {
					c.setFormulaObj(formula);
					break;
				}
			}
		}
		// Returns before any data is fetched. By this point colInfo, dbInfo and queryFileInfo are
		// already filled.
		if (loader.retrieveColInfoOnly && !template)
			return null;

		loader.isTransposed = isTransposed;
		loader.transposeCol = transposeCol;
		loader.setFontMapping(fontMapping);
		// Code 3 means readDataSource met more than one source, so the merged lists go to the
		// loader for ColData.getColData.
		if (sourceData == 3) {
			loader.sourceList = multiSources.toArray();
			loader.sourceType = new int[multiTypes.size()];
			for (int i = 0; i < loader.sourceType.length; i++)
				loader.sourceType[i] = multiTypes.elementAt(i);
			loader.doTranspose = new boolean[multiTranspose.size()];
			for (int i = 0; i < loader.doTranspose.length; i++)
				loader.doTranspose[i] = multiTranspose.elementAt(i);
			loader.transposeColList = multiTransposeCol.toArray();
		}

		// formula parameter values given by the caller
		if (formulaParams != null && formulaParams.size() > 0) {
			// Only the first element of formulaParams is used, and its values are applied by
			// position. Example: three values and two parameters set the first two parameters; the
			// third value is ignored.
			Object[] values = (Object[]) formulaParams.elementAt(0);
			for (int i = 0; values != null && i < values.length && i < formulaParameters.size(); i++)
				formulaParameters.elementAt(i).setValue(values[i]);
		}
		// Parameter sets from the caller replace those saved with the query file.
		if (queryFileInfo != null && params != null)
			queryFileInfo.setParameter(params);

		ColData[] colData = null;
		if (!template) {
			// Backup data is used directly only when the loader asks for it and a backup exists. A
			// crosstab report (type 2) also needs a parameterized QueryFileInfo source or
			// saveAllData.
			boolean useBackup = loader.usingBackupData && backupColData != null
					&& (reportType != 2 || dbInfo instanceof QueryFileInfo || saveAllData);
			if (!useBackup) {
				try {
					// When fetching fails and a backup exists, the error is logged and recorded on
					// the loader, and the backup is used. Without a backup the exception
					// propagates.
					colData = readData(params, isTransposed, transposeCol);
				} catch (Exception ex) {
					if (backupColData == null)
						throw ex;
					LOGGER.log(Level.FINE, "Failed to get data from data source, using backup data", ex);
					loader.errorMessage = "Failed to get data from data source:\n" + ex.getMessage() + " Use backup data!";
					useBackup = true;
				}
			}
			// With backup data the report behaves as an in-memory source (0). originalSourceData
			// keeps the code from the file so the real source is not lost.
			if (useBackup) {
				colData = backupColData;
				loader.originalColDataFromMemSource = colData;
				originalSourceData = sourceData;
				sourceData = 0;
			}
			// readData can return null, as in its default case without in-memory data, so the
			// backup is tried before giving up.
			if (colData == null)
				colData = backupColData;
			if (colData == null)
				throw new Exception("No data and no data source available !");
			// A saved format is applied only when the fetched column still has the saved type.
			// Example: a column saved as a number and now fetched as text keeps its default
			// format.
			for (int i = 0; i < colData.length && i < columnFormats.size(); i++) {
				if (columnFormats.elementAt(i) != null && colData[i].getOriginalDataType() == columnTypes.elementAt(i))
					colData[i].dataFormat = columnFormats.elementAt(i);
			}

			// The report is built on the fetched data. The free-form flag is the inverse of
			// CrossTabFixedField, so a missing attribute, read as true, gives a fixed crosstab.
			report = new Report(colData, false);
			report.crossTabFreeForm = !booleanAttribute(root, "CrossTabFixedField", true);
			report.setShowRowAggregationGrandTotal(booleanAttribute(root, "CrossTabRowSummaryColumn", false));
			report.setShowRowAggregationSubtotal(booleanAttribute(root, "AddCrossTabSubTotalColumn", false));
			report.setRowAggregationSubtotalOnLeft(booleanAttribute(root, "CrossTabSummaryColumnToLeft", false));
			report.setRowAggregationGrandTotalOnLeft(
					booleanAttribute(root, SaveXMLReport.SHOW_ROW_AGGREGATION_GRAND_TOTAL_ON_LEFT, false));
			report.setShowColumnAggregation(booleanAttribute(root, "CrossTabAggrFormulaIncluded", false));
			report.setColumnAggregationInHeader(booleanAttribute(root, "PlaceCrossTabFormulaOnHeader", false));
			report.setAlignCrossTabColBkValHori(booleanAttribute(root, "AlignColBkValColHori", false));
			// Creates the report's tables from the type and columns. The tables read later are
			// matched to these by position.
			report.createTable(reportType, colInfo, false);
			report.sourceData = sourceData;
			report.originalSourceData = originalSourceData;
			report.dbInfo = dbInfo;
			report.sourceFile = loader.sourceFile;
			report.xmlFileQueryInfo = loader.xmlFileQueryInfo;
			report.jndiName = loader.jndiName;
			report.homeName = loader.homeName;
			report.remoteName = loader.remoteName;
			report.selectedMethodName = loader.selectedMethodName;
			report.selectedMethodParamVal = loader.selectedMethodParamVal;
			report.environment = loader.getEnvironment();
			report.soapInfo = loader.soapInfo;
			report.sfQueryInfo = loader.sfQueryInfo;
			report.excelInfo = loader.excelInfo;
			report.mondrianConnectionString = loader.mondrianConnectionString;
			report.MDXQuery = loader.MDXQuery;
			report.xmlaURI = loader.xmlaURI;
			report.xmlaDataSource = loader.xmlaDataSource;
			report.xmlaCatalog = loader.xmlaCatalog;
			report.originalColDataFromMemSource = loader.originalColDataFromMemSource;
			report.sourceList = loader.sourceList;
			report.sourceType = loader.sourceType;
			report.doTranspose = loader.doTranspose;
			report.transposeColList = loader.transposeColList;
			report.setFontMapping(fontMapping);
			report.registryID = loader.registryID;
			report.dataSourceID = loader.dataSourceID;
			report.dataSourceLoc = loader.dataSourceLoc;
			report.setSecurityQueryParameterMap(securityMap);
			report.setPreviewSecurityLevel(loader.securityLevel);
			report.saveAllData = saveAllData;
			report.subReports = subReports;
			report.currentNode = drillDownNode;
			report.setQueryFileInfo(queryFileInfo);
			// Every data-source detail gathered on the loader is copied onto the report, so the
			// report can query its source again on its own.
			report.setTransposed(isTransposed, transposeCol);
		} else {
			// Template formula columns are added to the report's columns first, so the tables
			// copied below can refer to them.
			if (applyFormula)
				report = report.updateColInfo(report.addFormulaColumn(colInfo), true);
			report.copyFitGroupColInfo(report.colInfo, colInfo);
		}

		if (!template) {
			report.setName(attribute(root, "Name"));
			// The page attributes are required: Double.parseDouble(null) throws
			// NullPointerException when one is missing.
			report.setPageWidth(Double.parseDouble(attribute(root, "PageWidth")));
			report.setPageHeight(Double.parseDouble(attribute(root, "PageHeight")));
			report.setLeftMargin(Double.parseDouble(attribute(root, "LeftMargin")));
			report.setRightMargin(Double.parseDouble(attribute(root, "RightMargin")));
			report.setTopMargin(Double.parseDouble(attribute(root, "TopMargin")));
			report.setBottomMargin(Double.parseDouble(attribute(root, "BottomMargin")));
			// Only "LANDSCAPE", in any case, gives 1. Any other value, or none, gives 0.
			report.setOrientation("LANDSCAPE".equalsIgnoreCase(attribute(root, "Orientation")) ? 1 : 0);
			readReportInfo(report, parts);
		}

		// sections and tables
		Node n;
		// Sections are read in page order: the headers come before the tables and the footers
		// after them. A template copies into the report's existing sections instead of replacing
		// them.
		if ((n = parts.get("PAGEHEADER")) != null)
			setSection(report, template, ReportSection.createSection(getFirstElement(n), version), 0);
		if ((n = parts.get("REPORTHEADER")) != null)
			setSection(report, template, ReportSection.createSection(getFirstElement(n), version), 1);
		// The title goes into the report header just set from the file, so it must follow the
		// REPORTHEADER step.
		if (!template && report.hasTitle)
			report.getReportHeader().createReportTitle(report.reportTitle);
		report.setPackedSubReportByteArray(subReports);

		// Read before the tables, because loadTable and copy take the returned global format
		// templates. It is null when the file has no LABEL_SETTING.
		ReportCell[] globalFormatTemplates = readSettings(report, parts);
		Vector<ReportTable> vec = report.getReportTables();
		// Tables in the file are matched to the report's tables by position. Extra tables on
		// either side are ignored, and a null table read is skipped.
		for (int i = 0; i < tables.size() && i < vec.size(); i++) {
			ReportTable table = readTable(tables.elementAt(i));
			if (table == null)
				continue;
			if (vec.elementAt(i) instanceof ReportMultiSectionTable) {
				ReportMultiSectionTable mTable = (ReportMultiSectionTable) vec.elementAt(i);
				mTable.applyGlobalFormatToColumns(report.column);
				if (!template) {
					mTable.loadTable(table, true, -1, report.isShowRowAggregationGrandTotal(), true, true,
							globalFormatTemplates, -1);
					mTable.getHeader().copy(table.getHeader(), 0, -1, null, globalFormatTemplates, false);
					mTable.getFooter().copy(table.getFooter(), 0, -1, null, globalFormatTemplates, false);
				} else {
					mTable.copyTemplate(table, applyFormula, loader.copyEmptySection, false, false);
					mTable.getHeader().copyTemplate(table.getHeader(), loader.copyEmptySection);
					mTable.getFooter().copyTemplate(table.getFooter(), loader.copyEmptySection);
				}
			} else if (!template) {
				vec.elementAt(i).loadTable(table);
			} else {
				vec.elementAt(i).applyGlobalFormatToColumns(report.column);
				vec.elementAt(i).copyTemplate(table, applyFormula, loader.copyEmptySection);
			}
		}

		if ((n = parts.get("REPORTFOOTER")) != null)
			setSection(report, template, ReportSection.createSection(getFirstElement(n), version), 2);
		if ((n = parts.get("PAGEFOOTER")) != null)
			setSection(report, template, ReportSection.createSection(getFirstElement(n), version), 3);

		// Formulas are parsed only after every FORMULA element has been collected, so one formula
		// can refer to any other through formulaVec. A template load does this only with
		// applyFormula.
		if (!template || applyFormula) {
			Vector<Vector<Formula>> formulaVec = new Vector<Vector<Formula>>();
			formulaVec.addElement(formulas);
			Vector<Parameter> queryParameters = report.getQueryParameters();
			// Sharing details are copied by position from the PARAMETER_SHAREINFO elements onto
			// the report's query parameters, as far as both lists go.
			for (int i = 0; queryParameters != null && i < queryParameters.size() && i < shareInfo.size(); i++)
			{
				Parameter param = queryParameters.elementAt(i);
				param.shared = shareInfo.elementAt(i).shared;
				param.sharedReportName = shareInfo.elementAt(i).sharedReportName;
				param.sharedParamName = shareInfo.elementAt(i).sharedParamName;
				param.referenceDegree = shareInfo.elementAt(i).referenceDegree;
			}
			for (int i = 0; i < formulas.size(); i++) {
				Formula formula = formulas.elementAt(i);
				try {
					formula.setFormula(new NewFormulaParser(new java.io.StringReader(formula.getText()))
							.parse(formulaVec, queryParameters, formulaParameters, formula.getName()));
				} catch (ParseException ex) {
					LOGGER.log(Level.WARNING, "Cannot parse formula " + formula.getName() + ": " + formula.getText(), ex);
				}
			}
			Vector<Script> scripts = new Vector<Script>();
			for (Node s : scriptNodes) {
				Script script = new Script();
				// Scripts are read after the formulas, with the same formulas and parameters, so
				// they can refer to them.
				script.readXML(s, version, formulaVec, queryParameters, formulaParameters);
				scripts.addElement(script);
			}
			report.updateFormulas(formulas);
			report.updateScripts(scripts);
			report.updateFormulaParameters(formulaParameters);
		}
		// These links run for fresh and template loads alike, once all formulas and scripts are in
		// place.
		report.setGridLineLink();
		report.createFormulaObjectFromName();
		report.createScriptObjectFromName();

		if (!template) {
			if ((n = parts.get("APPLY_BOUND")) != null)
				report.setIsApplyBoundSelected(parseBoolean(readText(n)));
			// The child nodes are read without their subtrees. When the file has no drill-down
			// tree, a new "ROOT" node holding them becomes the report's current node.
			if ((n = parts.get("CHILD_DRILLDOWNNODES")) != null) {
				childNodes = new Vector<DrillDownNode>();
				for (Node c : elements(n))
					childNodes.addElement(readTreeNode(c, false));
				if (report.currentNode == null) {
					DrillDownNode top = new DrillDownNode("ROOT");
					for (DrillDownNode c : childNodes)
						top.add(c);
					report.currentNode = top;
				}
			}
			if ((n = parts.get("PARENT_NODE")) != null && getFirstElement(n) != null)
				report.parentNode = readTreeNode(getFirstElement(n), false);
			if ((n = parts.get("ROOT_NODE")) != null && getFirstElement(n) != null)
				report.rootNode = readTreeNode(getFirstElement(n), false);
			if ((n = parts.get("NULL_DATA_HANDLER")) != null)
				report.setNullDataOption(readCDATA(n), false);
			if ((n = parts.get("BACKGROUNDCOLOR")) != null)
				report.setBackgroundColor(new Color(Integer.parseInt(readText(n).trim()), true));
			if ((n = parts.get("BACKGROUNDIMAGE")) != null)
				report.setBackgroundImage(ReportImage.createImage(getFirstElement(n), version));
			for (Node g : guideLines) {
				// The guide line is found by the id in the element's text. An id that matches no
				// element is skipped.
				GuideLine gl = (GuideLine) report.getData(readText(g).trim());
				if (gl == null)
					continue;
				if (g.getNodeName().equalsIgnoreCase("VGUIDELINE")) {
					if (report.vGuideLines == null)
						report.vGuideLines = new Vector<GuideLine>();
					report.vGuideLines.addElement(gl);
				} else {
					if (report.hGuideLines == null)
						report.hGuideLines = new Vector<GuideLine>();
					report.hGuideLines.addElement(gl);
				}
				gl.linkSnappedElements(report);
			}
			if ((n = parts.get("COLUMNWRAP_HANDLE")) != null)
				report.setColumnWrap((ColumnWrap) report.getData(attribute(n, "ID")));
			// Each FILE element carries its slot in OrderIndex. Example: indexes 0 and 2 give an
			// array of length 3 whose slot 1 stays null.
			if ((n = parts.get("DATASOURCE_DETAIL")) != null) {
				report.setDBSourceType(Integer.parseInt(attribute(n, "Type")));
				// the FILE elements keep their places in the array, the null ones are not written
				int count = 0;
				for (Node f : elements(n))
					count = Math.max(count, Integer.parseInt(attribute(f, "OrderIndex")) + 1);
				// A count of 0 means there are no FILE children, so the filling loop below does
				// not run and null is stored.
				byte[][] bytes = count == 0 ? null : new byte[count][];
				for (Node f : elements(n))
					bytes[Integer.parseInt(attribute(f, "OrderIndex"))] = IOUtil.textToBytes(readCDATA(f));
				report.setQueryFileBytes(bytes);
			}
			report.setSideBySideLayout(booleanAttribute(root, "SideBySideLayout", false));
		}
		loader.saveAllData = saveAllData;
		// Formats the tables after all parts are in place, for fresh and template loads alike.
		report.formatTable();
		return report;
	}

	/** Sets (or, for a template, copies into) the page header 0, report header 1, report footer 2 or page footer 3. */
	private void setSection(Report report, boolean template, ReportSection section, int which) {
		if (!template) {
			switch (which) {
			case 0:
				report.setPageHeader(section);
				break;
			case 1:
				report.setReportHeader(section);
				break;
			case 2:
				report.setReportFooter(section);
				break;
			default:
				report.setPageFooter(section);
			}
			return;
		}
		ReportSection target = which == 0 ? report.getPageHeader() : which == 1 ? report.getReportHeader()
				: which == 2 ? report.getReportFooter() : report.getPageFooter();
		target.copyTemplate(section, loader.copyEmptySection);
	}

	private ReportTable readTable(Node node) throws Exception {
		if (node == null)
			return null;
		// The table kind is chosen by the element name. Any name other than the two special tags
		// is read as a plain ReportTable.
		String name = node.getNodeName();
		if (name.equalsIgnoreCase(ReportMultiSectionTable.XMLTAG))
			return ReportMultiSectionTable.createMultiSectionTable(node, version);
		if (name.equalsIgnoreCase("REPORTTREETABLE"))
			return sellerio.reportdesigner.ReportElements.ReportTreeTable.createTreeTable(node, version);
		return ReportTable.createTable(node, version);
	}

	private void readReportInfo(Report report, Hashtable<String, Node> parts) {
		Node n;
		// Each part is optional, and an absent part leaves the report's own value. Number texts
		// are trimmed, and a bad number throws NumberFormatException out of the load.
		if ((n = parts.get("TOP_N_REPORT")) != null)
			report.setTopN(Integer.parseInt(readText(n).trim()));
		if ((n = parts.get("TOP_N_ORDER")) != null)
			report.setAscending(parseBoolean(readText(n)));
		if ((n = parts.get("SNAP_TO_GRID")) != null)
			report.snapToGrid = parseBoolean(readText(n));
		if ((n = parts.get("GRID_STEP_SIZE")) != null)
			report.gridStepSize = Double.parseDouble(readText(n).trim());
		if ((n = parts.get("CM_GRID_STEP_SIZE")) != null)
			report.cmGridStepSize = Double.parseDouble(readText(n).trim());
		if ((n = parts.get("ADJUST_VIEWER_FONT")) != null)
			report.isAdjustFont = parseBoolean(readText(n));
		if ((n = parts.get("KEEP_DATA_SOURCE_ORDER")) != null)
			report.setKeepDataSourceOrder(parseBoolean(readText(n)));
		if ((n = parts.get("LIMITSUBREPORTQUERYEXECUTION")) != null)
			report.limitSubReportQueryExecution = parseBoolean(readText(n));
		if ((n = parts.get("ISPREVIEWPARAMETERPROMPT")) != null)
			report.isPrevParamPrompt = parseBoolean(readText(n));
		if ((n = parts.get("HASTITLE")) != null)
			report.hasTitle = parseBoolean(readText(n));
		if ((n = parts.get("HASLOGO")) != null)
			report.hasLogo = parseBoolean(readText(n));
		if ((n = parts.get("HASPAGENUMBER")) != null)
			report.hasPageNumber = parseBoolean(readText(n));
		if ((n = parts.get("HASDATE")) != null)
			report.hasDate = parseBoolean(readText(n));
		if ((n = parts.get("REPORTTITLE")) != null)
			report.reportTitle = readCDATA(n);
		if ((n = parts.get("LOGOFILE")) != null)
			report.logofile = readCDATA(n);
		if ((n = parts.get("LOGOPOS")) != null)
			report.logoPos = Integer.parseInt(readText(n).trim());
		if ((n = parts.get("PAGENUMBERFORMAT")) != null)
			report.pageNumberFormat = Integer.parseInt(readText(n).trim());
		if ((n = parts.get("PAGENUMBERPOS")) != null)
			report.pageNumberPos = Integer.parseInt(readText(n).trim());
		if ((n = parts.get("DATEFORMAT")) != null)
			report.dateFormat = Integer.parseInt(readText(n).trim());
		if ((n = parts.get("DATEPOS")) != null)
			report.datePos = Integer.parseInt(readText(n).trim());
		if ((n = parts.get("REPORTSTYLE")) != null)
			report.reportStyle = Integer.parseInt(readText(n).trim());
		if ((n = parts.get("HTMLTITLE")) != null)
			report.setHTMLTitle(readCDATA(n));
		if ((n = parts.get("EXTERNALSTYLESHEETNAME")) != null)
			report.setExternalStyleSheetName(readCDATA(n));
		if ((n = parts.get("EXPORTENCODING")) != null)
			report.setExportEncoding(readCDATA(n));
		if ((n = parts.get("HTMLCHARSET")) != null)
			report.setHTMLCharset(readCDATA(n));
		if ((n = parts.get("RTFENCODING")) != null)
			report.setRTFEncoding(readCDATA(n));
	}

	/**
	 * Sets the default elements of the report (label, chart, image, formula and column settings).
	 *
	 * @return the templates of the global format: the string formula, column header, logical,
	 *         numeric and time formula settings
	 */
	private ReportCell[] readSettings(Report report, Hashtable<String, Node> parts) throws Exception {
		// When LABEL_SETTING is present, every other setting part must be present too, because
		// getFirstElement reads each part's children without a null check.
		if (parts.get("LABEL_SETTING") == null)
			return null;
		// The order of this list is the order setSetting receives. The returned array also depends
		// on it.
		Vector<ReportElement> temp = new Vector<ReportElement>();
		temp.addElement(ReportCell.createCell(getFirstElement(parts.get("LABEL_SETTING")), version));
		temp.addElement(ReportChartObject.createChartObject(getFirstElement(parts.get("CHART_SETTING")), version));
		temp.addElement(ReportImage.createImage(getFirstElement(parts.get("IMAGE_SETTING")), version));
		temp.addElement(ReportCell.createCell(getFirstElement(parts.get("STRING_FORMULA_SETTING")), version));
		temp.addElement(ReportCell.createCell(getFirstElement(parts.get("LOGIC_FORMULA_SETTING")), version));
		temp.addElement(ReportCell.createCell(getFirstElement(parts.get("NUMERIC_FORMULA_SETTING")), version));
		temp.addElement(ReportCell.createCell(getFirstElement(parts.get("TIME_FORMULA_SETTING")), version));
		temp.addElement(ReportColumn.createColumn(getFirstElement(parts.get("STRING_COLUMN_SETTING")), version));
		temp.addElement(ReportColumn.createColumn(getFirstElement(parts.get("LOGIC_COLUMN_SETTING")), version));
		temp.addElement(ReportColumn.createColumn(getFirstElement(parts.get("NUMERIC_COLUMN_SETTING")), version));
		temp.addElement(ReportColumn.createColumn(getFirstElement(parts.get("TIME_COLUMN_SETTING")), version));
		temp.addElement(ReportColumn.createColumn(getFirstElement(parts.get("BARCODE_COLUMN_SETTING")), version));
		temp.addElement(ReportLine.createLine(getFirstElement(parts.get("LINE_SETTING")), version));
		temp.addElement(ReportGrid.createGrid(getFirstElement(parts.get("GRID_SETTING")), version));
		temp.addElement(ColumnHeader.createColumnHeader(getFirstElement(parts.get("COLUMNHEADER_SETTING")), version));
		temp.addElement(ReportTitle.createReportTitle(getFirstElement(parts.get("REPORT_TITLE")), version));
		report.setSetting(temp);
		// Index 3 is the string formula, 14 the column header, 4 logic, 5 numeric and 6 time
		// setting. This follows the order the list was filled.
		return new ReportCell[] { (ReportCell) temp.elementAt(3), (ReportCell) temp.elementAt(14),
				(ReportCell) temp.elementAt(4), (ReportCell) temp.elementAt(5), (ReportCell) temp.elementAt(6) };
	}

	// =======================================================
	// Data
	// =======================================================

	private void readDataSource(Node e, Vector<Object> multiSources, Vector<Integer> multiTypes) throws Exception {
		// The Type attribute, matched without regard to case, chooses the code and the source
		// object. An unrecognised or missing type is read as inline column data.
		String type = attribute(e, "Type");
		int code;
		Object source = null;
		if ("database".equalsIgnoreCase(type)) {
			code = 1;
			DBInfoBasic info = DBInfoBasic.readXML(child(e, "DATABASE"), version);
			Vector<QueryInParam> params = new Vector<QueryInParam>();
			// Only QueryInParam elements directly under DATASOURCE are taken as the query's
			// parameters.
			for (Node p : elements(e)) {
				if (p.getNodeName().equalsIgnoreCase(QueryInParam.XMLTAG))
					params.addElement(QueryInParam.readXML(p, version));
			}
			// With parameters, the database info is wrapped in a QueryFileInfo. That wrapper
			// becomes the source object, dbInfo and queryFileInfo.
			if (params.size() > 0) {
				QueryInParamSet inSet = new QueryInParamSet(params.toArray(new QueryInParam[params.size()]), info.getQuery());
				readParamOrder(e, inSet);
				queryFileInfo = new QueryFileInfo("", 0, info, inSet);
				info = queryFileInfo;
			}
			source = info;
			dbInfo = info;
		} else if ("file".equalsIgnoreCase(type)) {
			code = 2;
			source = readCDATA(e);
			// The file, xml and class types all keep their path in loader.sourceFile, where
			// readData reads it. With several such sources, the last one is kept there.
			loader.sourceFile = (String) source;
		} else if ("xml".equalsIgnoreCase(type)) {
			code = 4;
			source = readCDATA(e);
			loader.sourceFile = (String) source;
		} else if ("class".equalsIgnoreCase(type)) {
			code = 6;
			source = readCDATA(e);
			loader.sourceFile = (String) source;
			if (booleanAttribute(e, "isParameterized", false)) {
				queryFileInfo = new QueryClassFileInfo((String) source);
				dbInfo = queryFileInfo;
			}
		} else if ("xmlfilequery".equalsIgnoreCase(type)) {
			code = 7;
			loader.xmlFileQueryInfo = XMLFileQueryInfo.readXML(child(e, XMLFileQueryInfo.XMLTAG), version);
			loader.sourceFile = loader.xmlFileQueryInfo.getFileName();
			source = loader.xmlFileQueryInfo;
			Node isParamQuery = child(e, "ISPARAMQUERY");
			// Only a true ISPARAMQUERY makes the query parameterized. Its prompt order is then
			// read, and dbInfo wraps the query.
			if (isParamQuery != null && parseBoolean(readText(isParamQuery))) {
				readParamOrder(e, loader.xmlFileQueryInfo.getInSet());
				dbInfo = new QueryXMLFileInfo(loader.xmlFileQueryInfo);
			}
		} else if ("soap".equalsIgnoreCase(type)) {
			code = 12;
			loader.soapInfo = SOAPQueryFileInfo.readSOAPQueryFileInfoXML(e);
			source = loader.soapInfo;
			if (loader.soapInfo.isParameterized())
				dbInfo = loader.soapInfo;
		} else if ("salesforce".equalsIgnoreCase(type)) {
			code = 11;
			loader.sfQueryInfo = SalesForceQueryFileInfo.readSalesForceQueryInfoXML(e);
			source = loader.sfQueryInfo;
			if (loader.sfQueryInfo.isParameterized())
				dbInfo = loader.sfQueryInfo;
		} else if ("excel".equalsIgnoreCase(type)) {
			code = 13;
			loader.excelInfo = ExcelFileInfo.readXML(e);
			source = loader.excelInfo;
		} else if ("olap".equalsIgnoreCase(type)) {
			// No source object is made for OLAP, so it is never added to the merged source lists.
			code = 10;
			loader.mondrianConnectionString = attribute(e, "MondrianConnectionString");
			loader.MDXQuery = attribute(e, "MDXQuery");
			loader.xmlaURI = attribute(e, "XmlaURI");
			loader.xmlaDataSource = attribute(e, "XmlaDataSource");
			loader.xmlaCatalog = attribute(e, "XmlaCatalog");
		} else if ("ejb".equalsIgnoreCase(type)) {
			code = 5;
			// The paramSize and envsize attributes are required. The numbered attributes start at
			// 1, so paramValType_1 and paramValValue_1 fill values[0].
			int paramSize = Integer.parseInt(attribute(e, "paramSize"));
			Object[] values = new Object[paramSize];
			for (int i = 1; i <= paramSize; i++)
				values[i - 1] = ejbValue(attribute(e, "paramValType_" + i), attribute(e, "paramValValue_" + i));
			Hashtable<String, String> env = new Hashtable<String, String>();
			int envSize = Integer.parseInt(attribute(e, "envsize"));
			for (int i = 1; i <= envSize; i++)
				env.put(attribute(e, "envKey_" + i), attribute(e, "envValue_" + i));
			loader.jndiName = attribute(e, "jndiName");
			loader.homeName = attribute(e, "homeName");
			loader.remoteName = attribute(e, "remoteName");
			loader.selectedMethodName = attribute(e, "selectedMethodName");
			loader.selectedMethodParamVal = values;
			loader.setEnvironment(env);
			source = new EJBInfo(loader.jndiName, loader.homeName, loader.remoteName, loader.selectedMethodName,
					values, env);
		} else {
			code = 0;
			// readColData returns null when there are no COLUMN elements. Otherwise it returns the
			// columns plus the qbCount column.
			ColData[] data = readColData(e);
			if (data != null && data.length > 1)
				loader.originalColDataFromMemSource = data;
		}
		// Example: a first database source finds the lists empty and code 0, so it sets 1. A later
		// file source finds one listed source, so it sets 3, and 3 stays for any further source.
		if (multiSources.size() > 0 || sourceData != 0 && sourceData == code && source != null && code != 10) {
			// a second data source: the report merges several
			sourceData = 3;
		} else if (sourceData != 3) {
			sourceData = code;
		}
		// Only sources with an object are listed, which excludes OLAP and inline data.
		if (source != null) {
			multiSources.addElement(source);
			multiTypes.addElement(code);
		}
		// The loader receives the state after every source, so it reflects the last DATASOURCE
		// read.
		loader.sourceData = sourceData;
		loader.dbInfo = dbInfo;
		loader.queryFileInfo = queryFileInfo;
	}

	/**
	 * The parameter prompt order from the PARAM_ORDER elements under a data source, one level per
	 * element, as the binary loader sets it.
	 */
	private static void readParamOrder(Node e, QueryInParamSet inSet) {
		// Each PARAM_ORDER element is one prompt level. Its PARAM_NAME children are resolved by
		// name through inSet.getParameter.
		Vector<Node> levels = new Vector<Node>();
		for (Node o : elements(e)) {
			if (o.getNodeName().equalsIgnoreCase("PARAM_ORDER"))
				levels.addElement(o);
		}
		if (levels.isEmpty())
			return;
		QueryInParam[][] sequence = new QueryInParam[levels.size()][levels.size()];
		for (int i = 0; i < sequence.length; i++) {
			int j = 0;
			// A row is at least as long as the number of levels; unused slots stay null. Example:
			// two levels, the first with three names, give rows of length 3 and 2.
			sequence[i] = new QueryInParam[Math.max(sequence.length, elements(levels.elementAt(i)).size())];
			for (Node name : elements(levels.elementAt(i))) {
				if (name.getNodeName().equalsIgnoreCase("PARAM_NAME"))
					sequence[i][j++] = inSet.getParameter(readText(name));
			}
		}
		inSet.setParameterInPromptSequence(sequence);
	}

	/**
	 * A class name for String keeps the text. Any other class is built through its public String
	 * constructor. If anything fails (null name, unknown class, no such constructor, bad text),
	 * the raw text is kept.
	 */
	private static Object ejbValue(String className, String value) {
		try {
			if (className.equals(String.class.getName()))
				return value;
			return Class.forName(className).getConstructor(String.class).newInstance(value);
		} catch (Exception ex) {
			return value;
		}
	}

	/** The data of the report's data source. */
	private ColData[] readData(Vector<QueryInParamSet> params, boolean isTransposed, boolean[] transposeCol)
			throws Exception {
		// Chooses the reader by sourceData, which readDataSource or the merge rule has set by now.
		switch (sourceData) {
		case 1: {
			Vector parameters = params;
			// Without parameter sets from the caller, the ones saved in the query file are used.
			if (parameters == null && queryFileInfo != null)
				parameters = queryFileInfo.makeVector();
			return DBAccess.retrieveResult(parameters, dbInfo, true, isTransposed, transposeCol, null, null, false);
		}
		case 2:
			return new DataFileInput().readProcessedData(loader.sourceFile, isTransposed, transposeCol, null);
		case 4:
			return new DataFileInput().readProcessedData(loader.sourceFile, isTransposed, transposeCol, null, 4);
		case 6:
			// A parameterized class source passes its parameter set. An ordinary one is read like
			// any other file, with code 6.
			if (dbInfo instanceof QueryClassFileInfo)
				return new DataFileInput().readProcessedData(loader.sourceFile, isTransposed, transposeCol, null, null,
						0, -1, ((QueryClassFileInfo) dbInfo).getInSet());
			return new DataFileInput().readProcessedData(loader.sourceFile, isTransposed, transposeCol, null, 6);
		case 3:
			return ColData.getColData(loader.sourceList, loader.sourceType, loader.doTranspose, loader.transposeColList,
					isTransposed, transposeCol, false);
		case 5:
			return EJBAccess.retrieveResult(loader.jndiName, loader.homeName, loader.remoteName,
					loader.selectedMethodName, loader.selectedMethodParamVal, loader.getEnvironment());
		case 7:
			return new DataFileInput().readProcessedData(loader.sourceFile, isTransposed, transposeCol, null, null, 0,
					-1, loader.xmlFileQueryInfo, 7);
		case 10:
			return new OLAPAccess(null, loader.mondrianConnectionString, loader.MDXQuery, loader.xmlaURI,
					loader.xmlaDataSource, loader.xmlaCatalog).retrieveResult(0);
		case 11:
			return SalesForceAccess.getColData(loader.sfQueryInfo);
		case 12:
			return SOAPAccess.retrieveResult(loader.soapInfo);
		case 13:
			return ExcelAccess.getColData(loader.excelInfo, isTransposed, transposeCol);
		default:
			// In-memory data is sent through a ResultSet and processed again so the transposition
			// settings apply. Without such data the result is null.
			if (loader.originalColDataFromMemSource == null)
				return null;
			return ColData.getColData(DBAccess.processResultSet(
					ColData.getResultSet(loader.originalColDataFromMemSource), false, isTransposed, transposeCol, null,
					null));
		}
	}

	/** The COLUMN elements under a node, with the row counter column qbCount added. */
	private static ColData[] readColData(Node node) {
		// Only COLUMN children are read, and each DATA child's text is parsed by DataType.read.
		Vector<Node> columns = new Vector<Node>();
		for (Node c : elements(node)) {
			if (c.getNodeName().equalsIgnoreCase("COLUMN"))
				columns.addElement(c);
		}
		if (columns.isEmpty())
			return null;
		ColData[] colData = new ColData[columns.size() + 1];
		int nRow = 0;
		for (int i = 0; i < columns.size(); i++) {
			Node c = columns.elementAt(i);
			Vector<Node> data = new Vector<Node>();
			for (Node d : elements(c)) {
				if (d.getNodeName().equalsIgnoreCase("DATA"))
					data.addElement(d);
			}
			colData[i] = new ColData(attribute(c, "Name"), typeOf(attribute(c, "Type")), data.size(), colData.length);
			for (Node d : data)
				colData[i].add(DataType.read(readText(d)));
			nRow = Math.max(nRow, data.size());
		}
		// The extra qbCount column, of type 4, numbers the rows from 0. Example: columns with 3
		// and 5 DATA elements give nRow 5, so qbCount holds 0 to 4.
		colData[columns.size()] = new ColData("qbCount", 4, colData.length);
		for (int i = 0; i < nRow; i++)
			colData[columns.size()].add(i);
		return colData;
	}

	/**
	 * An unknown or missing type name falls back to VARCHAR instead of failing.
	 */
	private static int typeOf(String typeName) {
		try {
			return DataType.findType(typeName);
		} catch (Exception ex) {
			return Types.VARCHAR;
		}
	}

	/** "0 2 3" gives a column array true at 0, 2 and 3. */
	private static boolean[] readIndexes(String text) {
		// A null or blank text gives null, meaning no column list.
		if (text == null || text.trim().length() == 0)
			return null;
		Vector<Integer> indexes = new Vector<Integer>();
		int max = -1;
		for (StringTokenizer st = new StringTokenizer(text); st.hasMoreTokens();) {
			int i = Integer.parseInt(st.nextToken());
			indexes.addElement(i);
			max = Math.max(max, i);
		}
		// The array is as long as the largest index plus one. Example: "0 2 3" gives length 4 with
		// index 1 false. Duplicates are harmless, and a negative index throws
		// ArrayIndexOutOfBoundsException.
		boolean[] result = new boolean[max + 1];
		for (int i : indexes)
			result[i] = true;
		return result;
	}

	/**
	 * MAPPING elements give the column mapping in file order. Nested DRILLDOWNNODE elements are
	 * read only when loadChildren is true, and the recursion passes true down, so the whole
	 * subtree is read.
	 */
	private static DrillDownNode readTreeNode(Node node, boolean loadChildren) {
		DrillDownNode dnode = new DrillDownNode(attribute(node, "Name"));
		dnode.setFileName(attribute(node, "Filename"));
		Vector<Integer> mapping = new Vector<Integer>();
		for (Node c : elements(node)) {
			String name = c.getNodeName();
			if (name.equalsIgnoreCase("MAPPING"))
				mapping.addElement(Integer.parseInt(readText(c).trim()));
			else if (name.equalsIgnoreCase("CROSSTABDRILLDOWN"))
				dnode.setCrossTabDrillDown(parseBoolean(readText(c)));
			else if (loadChildren && name.equalsIgnoreCase("DRILLDOWNNODE"))
				dnode.add(readTreeNode(c, true));
		}
		int[] m = new int[mapping.size()];
		for (int i = 0; i < m.length; i++)
			m[i] = mapping.elementAt(i);
		dnode.setColumnMapping(m);
		return dnode;
	}
}
