package sellerio.reportdesigner.report;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Writer;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sellerio.common.util.internal.FileInMemTable;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ColumnWrap;
import sellerio.reportdesigner.ReportElements.CrossTabReportSection;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportChartObject;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.util.IReport;
import sellerio.reportdesigner.util.ISubReport;

/**
 * A table whose data rows repeat across several sections. dataHeader[i] and dataFooter[i] form the
 * pair for break level i, and the two arrays are treated as the same length everywhere below. Many
 * loops index dataFooter by dataHeader.length, so changing one array without the other breaks
 * them.
 */
public class ReportMultiSectionTable extends ReportTreeTable {
	/**
	 * The tag text is used for both writing and reading. Reading compares it case-insensitively,
	 * so the spelling must stay as it is or stored reports will no longer load.
	 */
	public static final String XMLTAG = "REPORTMULTISECIONTABLE";

	ReportSection[] dataHeader;
	ReportSection[] dataFooter;

	public ReportMultiSectionTable(Locale locale, TimeZone timeZone) {
		super(locale, timeZone);
	}

	/**
	 * Copy Constructor
	 *
	 * @param _tbl
	 *            ReportMultiSectionTable
	 */
	public ReportMultiSectionTable(ReportMultiSectionTable _tbl) {
		super(_tbl);

		// Only the array references are assigned, so this table and _tbl share the same arrays.
		// Replacing an element in one table also replaces it in the other.
		this.dataHeader = _tbl.dataHeader;
		this.dataFooter = _tbl.dataFooter;
	}

	/**
	 * Default Constructor.
	 */
	public ReportMultiSectionTable() {

	}

	/**
	 * Creates a new ReportMultiSectionTable object and reads its contents
	 * from the given input.
	 *
	 * @param in
	 *            DataInput
	 * @param version
	 *            int
	 * @param pack
	 *            boolean
	 * @param fromReportDesigner
	 *            boolean
	 * @param domainPath
	 *            String
	 * @throws Exception
	 * @return ReportMultiSectionTable
	 */
	static ReportMultiSectionTable createMultiSectionTable(DataInput in,
			int version, boolean pack, boolean fromReportDesigner,
			FileInMemTable subFilesTable,String domainPath) throws Exception {
		ReportMultiSectionTable tbl = new ReportMultiSectionTable();

		// read() leaves both section arrays filled from the stream; the returned table has no
		// other setup.
		tbl.read(in, version, pack, fromReportDesigner, subFilesTable,domainPath);
		return tbl;
	}

	/**
	 * Creates a new ReportMultiSectionTable object and reads its contents
	 * from the given XML node.
	 *
	 * @param node
	 *            Node
	 * @param version
	 *            int
	 * @throws Exception
	 * @return ReportMultiSectionTable
	 */
	static ReportMultiSectionTable createMultiSectionTable(Node node,
			int version) throws Exception {
		// Check if node name is same as what is expected.
		if (!node.getNodeName().equalsIgnoreCase(XMLTAG))
			throw new Exception("'" + XMLTAG + "' element expected, but found '"
					+ node.getNodeName() + "' element.");

		// Both section arrays are built by readXML, which throws if the header and footer counts
		// differ.
		ReportMultiSectionTable tbl = new ReportMultiSectionTable();
		tbl.readXML(node, version);
		return tbl;
	}

	/**
	 * Returns the number sections inserted in the multisection table object
	 * across which data is repeated.
	 * @return int
	 */
	public int countRowBreakHeader() {
		// An unread table has no array yet and counts as zero break levels.
		if(dataHeader == null) return 0;
		return dataHeader.length;
	}

	/**
	 * Returns the Section object from the dataHeader array which represents
	 * the header to be printed for the row break at breakLevel. If there is no
	 * row break Header for the given index, a null value will be returned.
	 * @param breakLevel int
	 * @return ReportSection
	 */
	public ReportSection getRowBreakHeader(int breakLevel) {
		// An out-of-range level returns null instead of throwing, so callers can probe levels past
		// the last one.
		if (breakLevel < 0 || breakLevel >= countRowBreakHeader())
			return null;

		return dataHeader[breakLevel];
	}

	/**
	 * Returns the number of footers that are to be printed when there is a
	 * break at any level.
	 * @return int
	 */
	public int countRowBreakFooter() {
		return dataFooter.length;
	}

	/**
	 * Returns the ReportSection object that represents the footer to be printed
	 * when there is a break at breakLevel.
	 * @param breakLevel int
	 * @return ReportSection
	 */
	public ReportSection getRowBreakFooter(int breakLevel) {
		if (breakLevel < 0 || breakLevel >= countRowBreakFooter())
			return null;

		// Relies on dataFooter having the same length as dataHeader.
		return dataFooter[breakLevel];
	}

	/**
	 * copy
	 *
	 * @param _tbl
	 *            ReportTable
	 */
	public void copy(ReportTable _tbl) {
		super.copy(_tbl);

		if (_tbl instanceof ReportMultiSectionTable) {
			ReportMultiSectionTable tmp = (ReportMultiSectionTable) _tbl;

			// Ensure that the _tbl has the proper number of sections.
			int len = countRowBreakHeader() <= tmp.countRowBreakHeader() ? countRowBreakHeader()
					: tmp.countRowBreakHeader();

			// len is the smaller of the two header counts, for example 3 and 2 gives 2. Extra
			// levels on either side are left untouched. The footer at index i is reached using the
			// header count, so each footer array must be at least that long.
			for (int i = 0; i < len; i++) {
				// Since we have already made sure that there are atleast those
				// many sections in the _tbl, there is no need to check again if
				// a null value
				// has been returned for the getRowBreakHeader and
				// getRowBreakFooter methods
				dataHeader[i].copy(tmp.dataHeader[i]);
				dataFooter[i].copy(tmp.dataFooter[i]);
			}
		}
	}

	/**
	 * loadTable
	 *
	 * @param _tbl
	 *            ReportTable
	 */
	public void loadTable(ReportTable _tbl) {
		super.loadTable(_tbl);
		loadTableHelper(_tbl, false,true,false,null);
	}

	/**
	 * loadTable
	 *
	 * @param _tbl
	 *            ReportTable
	 * @param separatingIndex
	 *            int
	 */
	public void loadTable(ReportTable _tbl, int separatingIndex) {
		super.loadTable(_tbl, separatingIndex);
		// dataType -1 marks a load with no data-type special case; only 3 is treated differently
		// in loadTableHelper.
		loadTableHelper(_tbl, false,true,false,null,-1);
	}

	/**
	 * loadTable
	 *
	 * @param _tbl
	 *            ReportTable
	 * @param applyScript
	 *            boolean
	 */
	public void loadTable(ReportTable _tbl, boolean applyScript) {
		super.loadTable(_tbl, applyScript);
		loadTableHelper(_tbl, applyScript,true,false,null);
	}

	public void loadTable(ReportTable _tbl, boolean applyScript,
			int separatingIndex, boolean generateCrossTabGrandTotalColumn) {
		super.loadTable(_tbl, applyScript, separatingIndex,
				generateCrossTabGrandTotalColumn);
		loadTableHelper(_tbl, applyScript,true,false,null,-1);
	}

	/**
	 * Runs only the superclass load and leaves the row-break sections alone, unlike the matching
	 * loadTable overload.
	 */
	public void superloadTable(ReportTable _tbl, boolean applyScript,
			int separatingIndex, boolean generateCrossTabGrandTotalColumn,
			boolean copyRpt, boolean copyVisible) {
		super.loadTable(_tbl, applyScript, separatingIndex,
				generateCrossTabGrandTotalColumn,copyRpt,copyVisible);
	}

	public void loadTable(ReportTable _tbl, boolean applyScript,
			int separatingIndex, boolean generateCrossTabGrandTotalColumn,
			boolean copyRpt, boolean copyVisible) {
		super.loadTable(_tbl, applyScript, separatingIndex,
				generateCrossTabGrandTotalColumn,copyRpt,copyVisible);
		// copyVisible is not used by the section copy; only copyRpt reaches the sections.
		loadTableHelper(_tbl, applyScript,copyRpt,false,null);
	}

	public void loadTable(ReportTable _tbl, boolean applyScript,
			int separatingIndex, boolean generateCrossTabGrandTotalColumn,
			boolean copyRpt, boolean copyVisible,
			ReportCell[] globalFormatTemplates,int dataType) {
		super.loadTable(_tbl, applyScript, separatingIndex,
				generateCrossTabGrandTotalColumn, copyRpt, copyVisible);
		loadTableHelper(_tbl, applyScript,copyRpt,false,globalFormatTemplates,dataType);
	}

	/**
	 * Superclass load only, with dataType -1. The row-break sections are not touched.
	 */
	public void superloadTable(ReportTable _tbl, boolean applyScript,
			int separatingIndex, boolean generateCrossTabGrandTotalColumn,
			boolean copyRpt, boolean copyVisible,ReportCell[] globalFormatTemplates) {

		super.loadTable(_tbl, applyScript, separatingIndex,
				generateCrossTabGrandTotalColumn,copyRpt,copyVisible,
					globalFormatTemplates,-1);

	}

	/**
	 * @param copyRpt a boolean value
	 */
	public void loadTable(ReportTable _tbl, boolean applyScript, boolean copyRpt) {
		super.loadTable(_tbl, applyScript,copyRpt);
		loadTableHelper(_tbl, applyScript, copyRpt,false,null);
	}

	public void loadTable(ReportTable _tbl, boolean applyScript, boolean copyRpt, boolean keepElt,int reportType)
	{
		super.loadTable(_tbl, applyScript,copyRpt);
		// Unlike the shorter overloads, keepElt and reportType are passed through to the sections.
		loadTableHelper(_tbl, applyScript, copyRpt,keepElt,null,reportType);
	}



	/**
	 *
	 * loads fixed field table style
	 */


	public void loadFixedFieldTableStyle(ReportTable _tbl, boolean applyScript, boolean copyRpt, boolean keepElt,int reportType)
	{
		// Only styles are applied at table level here; the final true makes the helper restyle the
		// sections instead of copying them.
		super.applyStyleForFixedFieldTable(_tbl,applyScript);
		loadTableHelper(_tbl, applyScript, copyRpt,keepElt,null,reportType,true);
	}




	/**
	 * The overloads only fill in defaults: dataType -1 and style-only false.
	 */
	private void loadTableHelper(ReportTable _tbl, boolean applyScript, boolean copyRpt, boolean keepElt,
		ReportCell[] globalFormatTemplates) {
		loadTableHelper(_tbl, applyScript, copyRpt, keepElt, globalFormatTemplates,-1);
	}



	private void loadTableHelper(ReportTable _tbl, boolean applyScript, boolean copyRpt, boolean keepElt,
					ReportCell[] globalFormatTemplates,int dataType) {
		loadTableHelper(_tbl, applyScript, copyRpt, keepElt, globalFormatTemplates,dataType,false);
	}


	private void loadTableHelper(ReportTable _tbl, boolean applyScript, boolean copyRpt, boolean keepElt,
						ReportCell[] globalFormatTemplates,int dataType,boolean applyFixedFieldStyleOnly) {
		// A source that is not multi-section leaves the sections unchanged; only the superclass
		// part was loaded.
		if (_tbl instanceof ReportMultiSectionTable) {
			ReportMultiSectionTable tmp = (ReportMultiSectionTable) _tbl;

			// A positive value means this table has more columns than the source. For example, 7
			// and 5 gives 2.
			int columnCountMismatch = this.getColumnCount()-_tbl.getColumnCount();
			// This is worked out before the dataType 3 reset below, so it always uses the real
			// difference. For example, a column-break start of 3, a break column count of 2 and a
			// mismatch of 2 give 3 + 2 - 2 = 3.
			int separatingIndex = getStartOfColumnBreakColumn() + getColumnBreakColumnCount()-columnCountMismatch;
			Vector<ReportColumn> columns = _tbl.getColumns();

			// Ensure that the _tbl has the proper number of sections.
			int len = countRowBreakHeader() <= tmp.countRowBreakHeader() ? countRowBreakHeader()
					: tmp.countRowBreakHeader();

			// data type 3 ignores the column count difference
			if (dataType == 3) {
				// Only the value passed to the sections is cleared; separatingIndex keeps the
				// difference computed above.
				columnCountMismatch = 0;
			}

			// fieldsCount stays null and the subtotal flags keep these defaults unless this table
			// is a CrossTabTable.
			int fieldsCount [] = null;
			boolean isCrossTabSubTotalColumnPositionLeft = false;
			boolean isAddCrossTabSubTotalColumn = true;

			if ((this instanceof CrossTabTable)) {
				fieldsCount = ((CrossTabTable) this).getFieldsCount();
				isCrossTabSubTotalColumnPositionLeft = ((CrossTabTable) this).
						mData.report.isRowAggregationSubtotalOnLeft();
				isAddCrossTabSubTotalColumn = ((CrossTabTable) this).
						mData.report.isShowRowAggregationSubtotal();
			}


			// Only the first len levels are copied, where len is the smaller of the two header
			// counts. Levels past that keep their current content.
			for (int i = 0; i < len; i++) {
				// Since we have already made sure that there are atleast those
				// many sections in the _tbl, there is no need to check again if
				// a null value
				// has been returned for the getRowBreakHeader and
				// getRowBreakFooter methods
				if(applyFixedFieldStyleOnly)
				{
					((CrossTabReportSection) dataHeader[i]).applyStyleForFixedFieldSection(tmp.dataHeader[i],applyScript);
					((CrossTabReportSection) dataFooter[i]).applyStyleForFixedFieldSection(tmp.dataFooter[i],applyScript);
				}else
				{
					// In fixed-field mode the casts above require every section of both tables to
					// be a CrossTabReportSection; any other type throws ClassCastException.
					copyDataHeaderAndFooter(applyScript, copyRpt, keepElt, globalFormatTemplates, tmp, columnCountMismatch,
							separatingIndex, columns, fieldsCount, isCrossTabSubTotalColumnPositionLeft, isAddCrossTabSubTotalColumn, i);
				}
			}
		}
	}

	protected void copyDataHeaderAndFooter(boolean applyScript, boolean copyRpt, boolean keepElt,
			ReportCell[] globalFormatTemplates, ReportMultiSectionTable tmp, int columnCountMismatch, int separatingIndex,
			Vector<ReportColumn> columns, int[] fieldsCount, boolean isCrossTabSubTotalColumnPositionLeft,
			boolean isAddCrossTabSubTotalColumn, int i) {
		// copyRpt is passed negated. The column arguments come from the source (columns, mismatch,
		// separatingIndex), while getHeader()/getColumns() come from this table.
		dataHeader[i].copy(tmp.dataHeader[i], columnCountMismatch,
				separatingIndex, columns, globalFormatTemplates,!copyRpt,
				false, true, applyScript,keepElt,fieldsCount,getHeader(),getColumns());
		// This clears the flag on the source footer, not on this table, before the copy, so the
		// copy sees it as false. The source table is changed as a side effect.
		if (tmp.dataFooter[i] != null)
			tmp.dataFooter[i].setNewExcelSheet(false);

		dataFooter[i].copy(tmp.dataFooter[i], columnCountMismatch,
				separatingIndex, columns, globalFormatTemplates,!copyRpt,
				false, true, applyScript,keepElt,fieldsCount,getHeader(),getColumns());
	}

	/**
	 * deepCopy
	 * @param _tbl ReportTable
	 */
	public void deepCopy(ReportTable _tbl) {
		super.deepCopy(_tbl);

		if (_tbl instanceof ReportMultiSectionTable) {
			ReportMultiSectionTable tmp = (ReportMultiSectionTable) _tbl;
			// Ensure that the _tbl has the proper number of sections.
			int len = countRowBreakHeader() <= tmp.countRowBreakHeader() ? countRowBreakHeader()
					: tmp.countRowBreakHeader();

			for (int i = 0; i < len; i++) {
				// Since we have already made sure that there are atleast those
				// many sections in the _tbl, there is no need to check again if
				// a null value
				// has been returned for the getRowBreakHeader and
				// getRowBreakFooter methods
				dataHeader[i].deepCopy(tmp.dataHeader[i]);
				dataFooter[i].deepCopy(tmp.dataFooter[i]);
			}
		}
	}

	/**
	 * @param _tbl ReportTable
	 */
	public void copyTemplate(ReportTable _tbl) {
		super.copyTemplate(_tbl);

		if (_tbl instanceof ReportMultiSectionTable) {
			ReportMultiSectionTable tmp = (ReportMultiSectionTable) _tbl;
			// Ensure that the _tbl has the proper number of sections.
			int len = countRowBreakHeader() <= tmp.countRowBreakHeader() ? countRowBreakHeader()
					: tmp.countRowBreakHeader();

			for (int i = 0; i < len; i++) {
				// Since we have already made sure that there are atleast those
				// many sections in the _tbl, there is no need to check again if
				// a null value
				// has been returned for the getRowBreakHeader and
				// getRowBreakFooter methods
				dataHeader[i].copyTemplate(tmp.dataHeader[i]);
				dataFooter[i].copyTemplate(tmp.dataFooter[i]);
			}
		}

	}

	/**
	 * @param _tbl ReportTable
	 * @param applyScript boolean
	 */
	public void copyTemplate(ReportTable _tbl, boolean applyScript) {
		copyTemplate(_tbl, applyScript, false);

	}

	/**
	 * @param _tbl ReportTable
	 * @param applyScript boolean
	 * @param copyEmptySection boolean
	 */
	public void copyTemplate(ReportTable _tbl, boolean applyScript,
			boolean copyEmptySection) {
		copyTemplate(_tbl, applyScript, copyEmptySection, false, false);

	}


	public void copyTemplate(ReportTable _tbl, boolean applyScript,
			boolean copyEmptySection, boolean copyGuideLine, boolean isApplyTemplateForDHTMLViewer) {
		super.copyTemplate(_tbl, applyScript, copyEmptySection, copyGuideLine, isApplyTemplateForDHTMLViewer);

		if (_tbl instanceof ReportMultiSectionTable) {
			ReportMultiSectionTable tmp = (ReportMultiSectionTable) _tbl;
			// Ensure that the _tbl has the proper number of sections.
			int len = countRowBreakHeader() <= tmp.countRowBreakHeader() ? countRowBreakHeader()
					: tmp.countRowBreakHeader();

			// With the DHTML flag set, headers still get a full template copy but footers get only
			// the style.
			for (int i = 0; i < len; i++) {
				// Since we have already made sure that there are atleast those
				// many sections in the _tbl, there is no need to check again if
				// a null value
				// has been returned for the getRowBreakHeader and
				// getRowBreakFooter methods
				dataHeader[i].copyTemplate(tmp.dataHeader[i], copyEmptySection);
				//For the DHTML viewer only the style of the footer is applied
				if(isApplyTemplateForDHTMLViewer){
					dataFooter[i].applyStyleForDHTMLViewer(tmp.dataFooter[i]);
				}else{
					dataFooter[i].copyTemplate(tmp.dataFooter[i], copyEmptySection);
				}

			}
		}
	}

	/**
	 * @param _tbl ReportTable
	 */
	public void applyTemplate(ReportTable _tbl) {
		super.applyTemplate(_tbl);

		if (_tbl instanceof ReportMultiSectionTable) {
			ReportMultiSectionTable tmp = (ReportMultiSectionTable) _tbl;
			// Ensure that the _tbl has the proper number of sections.
			int len = countRowBreakHeader() <= tmp.countRowBreakHeader() ? countRowBreakHeader()
					: tmp.countRowBreakHeader();

			for (int i = 0; i < len; i++) {
				// Since we have already made sure that there are atleast those
				// many sections in the _tbl, there is no need to check again if
				// a null value
				// has been returned for the getRowBreakHeader and
				// getRowBreakFooter methods
				dataHeader[i].applyTemplate(tmp.dataHeader[i]);
				dataFooter[i].applyTemplate(tmp.dataFooter[i]);
			}
		}
	}

	/**
	 * @param out DataOutput
	 * @param pack boolean
	 * @throws IOException
	 */
	public void write(DataOutput out, boolean pack) throws IOException {
		super.write(out, pack);

		// The binary layout is the count followed by alternating header and footer records.
		// createDataHeadersAndFooters reads them in exactly this order, so the two must change
		// together.
		out.writeInt(dataHeader.length);
		for (int i = 0; i < dataHeader.length; i++) {
			dataHeader[i].write(out, pack);
			dataFooter[i].write(out, pack);
		}
	}

	/**
	 * @param out Writer
	 * @param writeElementTag boolean
	 * @throws IOException
	 */
	public void writeXML(Writer out, boolean writeElementTag)
			throws IOException {
		if (writeElementTag) {
			out.write("<" + XMLTAG + ">\n");
		}
		// Passing false stops the superclass from writing its own element tag, so the section tags
		// below end up inside this one.
		super.writeXML(out, false);

		// Each header and footer sits in its own wrapper element. readXML pairs them by order of
		// appearance, not by nesting.
		for (int i = 0; i < dataHeader.length; i++) {
			out.write("<REPORTMULTISECTIONTABLE_TABLEHEADER>\n");
			dataHeader[i].writeXML(out, true);
			out.write("</REPORTMULTISECTIONTABLE_TABLEHEADER>\n");

			out.write("<REPORTMULTISECTIONTABLE_TABLEFOOTER>\n");
			dataFooter[i].writeXML(out, true);
			out.write("</REPORTMULTISECTIONTABLE_TABLEFOOTER>\n");
		}

		if (writeElementTag) {
			out.write("</" + XMLTAG + ">\n");
		}
	}

	/**
	 * setID
	 * @param newID String
	 */
	public void setID(String newID) {
		super.setID(newID);

		if (dataHeader == null)
			return;

		// Every header and footer is passed along so that a generated ID can be checked against
		// all of the sections.
		Object[] elts = getAllSections();
		for (int i = 0; i < dataHeader.length; i++) {
			// Only sections with an empty ID receive a derived one, newID + "_H" or newID + "_F".
			// Sections with an ID already set keep it.
			if (dataHeader[i].getID().equals(""))
				dataHeader[i].setID(newID + "_H",elts);
			if (dataFooter[i].getID().equals(""))
				dataFooter[i].setID(newID + "_F",elts);
		}
	}

	/**
	 * customIDExists
	 * @param id String
	 * @return boolean
	 */
	public boolean customIDExists(String id) {
		if (dataHeader == null)
			return false;

		for (int i = 0; i < dataHeader.length; i++) {
			if (dataHeader[i].customIDExists(id))
				return true;
			if (dataFooter[i].customIDExists(id))
				return true;
		}
		if (super.customIDExists(id))
			return true;
		return false;
	}

	/**
	 * containsZIndex
	 * @return boolean
	 */
	public boolean containsZIndex() {
		if (dataHeader == null)
			return false;

		for (int i = 0; i < dataHeader.length; i++) {
			if (dataHeader[i].containsZIndex())
				return true;
			if (dataFooter[i].containsZIndex())
				return true;
		}
		if (super.containsZIndex())
			return true;
		return false;
	}

	/**
	 * formulaReferenced
	 * @param formula Formula
	 * @return boolean
	 */
	public boolean formulaReferenced(Formula formula) {
		// Unlike most methods here, header and footer are checked before the null check on
		// dataHeader, so they must already exist.
		if (header.formulaReferenced(formula))
			return true;
		if (footer.formulaReferenced(formula))
			return true;
		if (dataHeader == null)
			return false;
		for (int i = 0; i < dataHeader.length; i++) {
			if (dataHeader[i].formulaReferenced(formula))
				return true;
			if (dataFooter[i].formulaReferenced(formula))
				return true;
		}
		return false;
	}

	/**
	 * scriptReferenced
	 * @param script Script
	 * @return boolean
	 */
	public boolean scriptReferenced(Script script) {
		return scriptReferenced(script, false);
	}

	/**
	 * scriptReferenced
	 * @param script Script
	 * @param checkThisTableOnly boolean
	 * @return boolean
	 */
	public boolean scriptReferenced(Script script, boolean checkThisTableOnly) {
		// With the flag set, the row-break sections and sub-tables are not searched at all.
		if (checkThisTableOnly)
			return super.scriptReferenced(script, true);

		if (header.scriptReferenced(script))
			return true;
		if (footer.scriptReferenced(script))
			return true;
		if (dataHeader != null) {
			for (ReportSection element : dataHeader) {
				if (element.scriptReferenced(script))
					return true;
			}
		}

		if (dataFooter != null) {
			for (ReportSection element : dataFooter) {
				if (element.scriptReferenced(script))
					return true;
			}
		}

		ReportTable table;
		// Sub-tables are searched only after every section has been checked.
		for (int j = 0; j < getSubTable().size(); j++) {
			table = getSubTable(j);
			if (table.scriptReferenced(script))
				return true;
		}
		return false;
	}

	/**
	 * @param id String
	 * @return ReportElement
	 */
	public ReportElement getData(String id) {
		ReportElement tmp = null;
		// The superclass match wins, then the headers, then the footers. The first element with
		// the ID is returned and later duplicates are never seen.
		tmp = super.getData(id);
		if (tmp != null)
			return tmp;

		if (dataHeader != null) {
			for (ReportSection element : dataHeader) {
				tmp = element.getData(id);
				if (tmp != null)
					return tmp;
			}
		}
		if (dataFooter != null) {
			for (ReportSection element : dataFooter) {
				tmp = element.getData(id);
				if (tmp != null)
					return tmp;
			}
		}
		return tmp;
	}

	/**
	 * getAllColors
	 *
	 * @param colors Vector
	 * @return Vector
	 */
	public Vector getAllColors(Vector colors) {
		// Colours are gathered in the order headers, table, footers, and each call receives the
		// vector returned by the one before it.
		if (dataHeader != null) {
			for (ReportSection element : dataHeader) {
				colors = element.getAllColors(colors);
			}
		}

		colors = super.getAllColors(colors);

		if (dataFooter != null) {
			for (ReportSection element : dataFooter) {
				colors = element.getAllColors(colors);
			}
		}

		return colors;
	}

	/**
	 * getSecurityLevels
	 * @return String[]
	 */
	public String[] getSecurityLevels() {
		Vector<String> levels = new Vector<String>();
		String[] temp = null;
		if (dataHeader != null) {
			for (ReportSection element : dataHeader) {
				temp = element.getSecurityLevels();
				for (int j = 0; j < temp.length; j++) {
					if (!levels.contains(temp[j]))
						levels.addElement(temp[j]);
				}
			}
		}
		// Entries from the superclass are appended without the contains check, so they can repeat.
		// Section entries are added only when not already present.
		temp = super.getSecurityLevels();
		for (int i = 0; i < temp.length; i++) {
			levels.addElement(temp[i]);
		}
		if (dataFooter != null) {
			for (ReportSection element : dataFooter) {
				temp = element.getSecurityLevels();
				for (int j = 0; j < temp.length; j++) {
					if (!levels.contains(temp[j]))
						levels.addElement(temp[j]);
				}
			}
		}
		String[] ls = new String[levels.size()];
		for (int i = 0; i < ls.length; i++) {
			ls[i] = levels.elementAt(i);
		}
		return ls;
	}

	/**
	 * getSecuredScripts
	 * @return String[]
	 */
	public String[] getSecuredScripts() {
		Vector<String> scripts = new Vector<String>();
		String[] temp = null;
		if (dataHeader != null) {
			for (ReportSection element : dataHeader) {
				temp = element.getSecuredScripts();
				for (int j = 0; j < temp.length; j++) {
					if (!scripts.contains(temp[j]))
						scripts.addElement(temp[j]);
				}
			}
		}
		// Same ordering and duplicate handling as getSecurityLevels: superclass entries skip the
		// contains check.
		temp = super.getSecuredScripts();
		for (int i = 0; i < temp.length; i++) {
			scripts.addElement(temp[i]);
		}
		if (dataFooter != null) {
			for (ReportSection element : dataFooter) {
				temp = element.getSecuredScripts();
				for (int j = 0; j < temp.length; j++) {
					if (!scripts.contains(temp[j]))
						scripts.addElement(temp[j]);
				}
			}
		}
		String[] ls = new String[scripts.size()];
		for (int i = 0; i < ls.length; i++) {
			ls[i] = scripts.elementAt(i);
		}
		return ls;
	}

	/**
	 * setSecurityLevelProperties
	 * @param levelName String
	 * @param level ReportElement
	 */
	public void setSecurityLevelProperties(String levelName, ReportElement level) {
		if (dataHeader != null) {
			for (ReportSection element : dataHeader) {
				element.setSecurityLevelProperties(levelName, level);
			}
		}
		super.setSecurityLevelProperties(levelName, level);

		if (dataFooter != null) {
			for (ReportSection element : dataFooter) {
				element.setSecurityLevelProperties(levelName, level);
			}
		}
	}

	/**
	 * setReportObjectForSubReports
	 * @param filename String
	 * @param rptobject ISubReport
	 */
	public void setReportObjectForSubReports(String filename,
			ISubReport rptobject) {
		if (dataHeader != null) {
			for (ReportSection element : dataHeader) {
				element.setReportObjectForSubReports(filename, rptobject);
			}
		}
		super.setReportObjectForSubReports(filename, rptobject);

		if (dataFooter != null) {
			for (ReportSection element : dataFooter) {
				element.setReportObjectForSubReports(filename, rptobject);
			}
		}
	}

	/**
	 * updateSubReportFileName
	 * @param oldfilename String
	 * @param newfilename String
	 */
	public void updateSubReportFileName(String oldfilename, String newfilename) {
		if (dataHeader != null) {
			for (ReportSection element : dataHeader) {
				element.updateSubReportFileName(oldfilename, newfilename);
			}
		}
		super.updateSubReportFileName(oldfilename, newfilename);

		if (dataFooter != null) {
			for (ReportSection element : dataFooter) {
				element.updateSubReportFileName(oldfilename, newfilename);
			}
		}
	}

	/**
	 * setChartPath
	 * @param path String
	 */
	public void setChartPath(String path) {
		if (dataHeader != null) {
			for (ReportSection element : dataHeader) {
				element.setChartPath(path);
			}
		}
		super.setChartPath(path);

		if (dataFooter != null) {
			for (ReportSection element : dataFooter) {
				element.setChartPath(path);
			}
		}
	}

	/**
	 * setSubReportPath
	 * @param path String
	 */
	public void setSubReportPath(String path) {
		if (dataHeader != null) {
			for (ReportSection element : dataHeader) {
				element.setSubReportPath(path);
			}
		}
		super.setSubReportPath(path);

		if (dataFooter != null) {
			for (ReportSection element : dataFooter) {
				element.setSubReportPath(path);
			}
		}
	}

	/**
	 * setImagePath
	 * @param path String
	 */
	public void setImagePath(String path) {
		if (dataHeader != null) {
			for (ReportSection element : dataHeader) {
				element.setImagePath(path);
			}
		}
		super.setImagePath(path);

		if (dataFooter != null) {
			for (ReportSection element : dataFooter) {
				element.setImagePath(path);
			}
		}
	}

	/**
	 * setSubReportParameterMap
	 * @param filename String
	 * @param params String[]
	 */
	public void setSubReportParameterMap(String filename, String[] params) {
		if (dataHeader != null) {
			for (ReportSection element : dataHeader) {
				element.setSubReportParameterMap(filename, params);
			}
		}
		super.setSubReportParameterMap(filename, params);

		if (dataFooter != null) {
			for (ReportSection element : dataFooter) {
				element.setSubReportParameterMap(filename, params);
			}
		}
	}

	/**
	 * setChartParameterMap
	 * @param filename String
	 * @param params String[]
	 */
	public void setChartParameterMap(String filename, String[] params) {
		if (dataHeader != null) {
			for (ReportSection element : dataHeader) {
				element.setChartParameterMap(filename, params);
			}
		}
		super.setChartParameterMap(filename, params);

		if (dataFooter != null) {
			for (ReportSection element : dataFooter) {
				element.setChartParameterMap(filename, params);
			}
		}
	}

	/**
	 * getMinWidth
	 * @return double
	 */
	public double getMinWidth() {
		double val;
		// The result is the widest of all sections and the table, and never less than 0.
		double maxX = 0;
		if (dataHeader != null) {
			for (ReportSection element : dataHeader) {
				val = element.getMinWidth();
				if (val > maxX)
					maxX = val;
			}
		}

		val = super.getMinWidth();
		if (val > maxX)
			maxX = val;
		if (dataHeader != null) {
			for (ReportSection element : dataFooter) {
				val = element.getMinWidth();
				if (val > maxX)
					maxX = val;
			}
		}
		return maxX;
	}

	/**
	 * resize
	 * @param xratio double
	 * @param yratio double
	 */
	public void resize(double xratio, double yratio) {
		if (dataHeader != null) {
			for (ReportSection element : dataHeader) {
				element.resize(xratio, yratio);
			}
		}
		super.resize(xratio, yratio);
		if (dataHeader != null) {
			for (ReportSection element : dataFooter) {
				element.resize(xratio, yratio);
			}
		}
	}

	/**
	 * setGridLineLink
	 * @param report IReport
	 */
	public void setGridLineLink(IReport report) {
		if (dataHeader != null) {
			for (ReportSection element : dataHeader) {
				element.setGridLineLink(report);
			}
		}
		super.setGridLineLink(report);
		if (dataHeader != null) {
			for (ReportSection element : dataFooter) {
				element.setGridLineLink(report);
			}
		}
	}

	/**
	 * @return Object[]
	 */
	private Object[] getAllSections() {
		// The array holds two entries per level, interleaved as header, footer, for example 3
		// levels give 6 entries. dataHeader must not be null here.
		Object[] elts = new Object[dataHeader.length * 2];
		int k = 0;
		for (int i = 0; i < dataHeader.length; i++) {
			elts[k++] = dataHeader[i];
			elts[k++] = dataFooter[i];
		}
		return elts;
	}

	/**
	 * @param in DataInput
	 * @param version int
	 * @param pack boolean
	 * @param fromReportDesigner boolean
	 * @param domainPath String
	 * @throws Exception
	 */
	public void read(DataInput in, int version, boolean pack,
			boolean fromReportDesigner,FileInMemTable subFilesTable,String domainPath) throws Exception {
		super.read(in, version, pack, fromReportDesigner,subFilesTable,domainPath);

		// This count is the number of header/footer pairs, not the number of sections; the stream
		// holds 2 * len section records.
		int len = in.readInt();
		createDataHeadersAndFooters(in,version,pack,fromReportDesigner,subFilesTable,domainPath,len);
	}

	/**
	 * @param in DataInput
	 * @param version int
	 * @param pack boolean
	 * @param fromReportDesigner boolean
	 * @param subFilesTable FileInMemTable
	 * @param domainPath String
	 * @param len int
	 * @throws Exception
	 */
	private void createDataHeadersAndFooters(DataInput in, int version, boolean pack,
			boolean fromReportDesigner, FileInMemTable subFilesTable, String domainPath,
			int len) throws Exception {
		dataHeader = new ReportSection[len];
		dataFooter = new ReportSection[len];

		// This must come before the loop, which reads each section through reportSectionFactory.
		getReportSectionFactory(version,pack, subFilesTable, domainPath);
		for (int i = 0; i < dataHeader.length; i++) {
			// Header then footer for each level, matching the order that write() uses.
			dataHeader[i] = reportSectionFactory.createSection(in,fromReportDesigner);
			dataFooter[i] = reportSectionFactory.createSection(in,fromReportDesigner);
		}
	}

	/**
	 * @param node Node
	 * @param version int
	 * @throws Exception
	 */
	public void readXML(Node node, int version) throws Exception {
		super.readXML(node, version);
		Vector<ReportSection> headers = new Vector<ReportSection>();
		Vector<ReportSection> footers = new Vector<ReportSection>();

		NodeList nodeList = node.getChildNodes();
		// Only direct children with the two wrapper names are used; any other child is ignored.
		// The i-th header is paired with the i-th footer.
		for (int i = 0; i < nodeList.getLength(); i++) {
			if (nodeList.item(i).getNodeName().equalsIgnoreCase(
					"REPORTMULTISECTIONTABLE_TABLEHEADER")) {
				headers.addElement(ReportSection.createSection(
						LoadXMLReportHelper.getFirstElement(nodeList.item(i)),
						version));
			} else if (nodeList.item(i).getNodeName().equalsIgnoreCase(
					"REPORTMULTISECTIONTABLE_TABLEFOOTER")) {
				footers.addElement(ReportSection.createSection(
						LoadXMLReportHelper.getFirstElement(nodeList.item(i)),
						version));
			}
		}

		// The check runs only after all children are parsed, so a mismatch throws without changing
		// the current arrays.
		if (headers.size() != footers.size())
			throw new Exception(
					"There must be the same number of '"
							+ "TABLEHEADER"
							+ "' and '"
							+ "TABLEFOOTER"
							+ "' elements in '"
							+ "REPORTMULTISECTIONTABLE"
							+ "' element.");

		dataHeader = new ReportSection[headers.size()];
		dataFooter = new ReportSection[headers.size()];
		for (int i = 0; i < headers.size(); i++) {
			dataHeader[i] = headers.elementAt(i);
			dataFooter[i] = footers.elementAt(i);
		}
	}

	/**
	 * writeSTL
	 * @param out DataOutput
	 * @throws Exception
	 */
	public void writeSTL(DataOutput out) throws Exception {
		super.writeSTL(out);
		// Same layout as write(): a count followed by header/footer pairs, which readSTL reads
		// back in the same order.
		out.writeInt(dataHeader.length);
		for (int i = 0; i < dataHeader.length; i++) {
			dataHeader[i].writeSTL(out);
			dataFooter[i].writeSTL(out);
		}
	}

	/**
	 * readSTL
	 * @param in DataInput
	 * @param version int
	 * @throws Exception
	 */
	public void readSTL(DataInput in, int version) throws Exception {
		super.readSTL(in, version);
		int len = in.readInt();
		dataHeader = new ReportSection[len];
		dataFooter = new ReportSection[len];
		for (int i = 0; i < dataHeader.length; i++) {
			// STL sections are always plain ReportSection objects, whatever section type the
			// binary read would have produced.
			dataHeader[i] = new ReportSection();
			dataHeader[i].readSTL(in, version);
			dataFooter[i] = new ReportSection();
			dataFooter[i].readSTL(in, version);
		}
	}

	/**
	 * loadStyle
	 * @param report Report
	 * @param table ReportTable
	 */
	public void loadStyle(Report report, ReportTable table) {
		super.loadStyle(report, table);

		// The table is cast without a type check and indexed up to this table's count. It must be
		// a ReportMultiSectionTable with at least as many levels as this one.
		for (int i = 0; i < dataHeader.length; i++) {
			dataHeader[i].loadStyle(report,
					((ReportMultiSectionTable) table).dataHeader[i]);
			dataFooter[i].loadStyle(report,
					((ReportMultiSectionTable) table).dataFooter[i]);
		}
	}

	/**
	 * applyStyle
	 * @param table ReportTable
	 */
	public void applyStyle(ReportTable table) {
		super.applyStyle(table);
		if (table instanceof ReportMultiSectionTable) {
			for (int i = 0; dataHeader != null && i < dataHeader.length; i++) {
				// Levels past the source's header count keep their own style; the footer at the
				// same index is assumed to exist in the source.
				if (i < ((ReportMultiSectionTable) table).dataHeader.length) {
					dataHeader[i]
							.applyStyle(((ReportMultiSectionTable) table).dataHeader[i]);
					dataFooter[i]
							.applyStyle(((ReportMultiSectionTable) table).dataFooter[i]);
				}
			}
		}
	}

	/**
	 * applyStyle
	 * @param setting Vector
	 * @param table ReportTable
	 */
	public void applyStyle(Vector setting, ReportTable table) {
		super.applyStyle(setting, table);
		if (table instanceof ReportMultiSectionTable) {
			for (int i = 0; dataHeader != null && i < dataHeader.length; i++) {
				if (i < ((ReportMultiSectionTable) table).dataHeader.length) {
					dataHeader[i].applyStyle(setting,
							((ReportMultiSectionTable) table).dataHeader[i]);
					dataFooter[i].applyStyle(setting,
							((ReportMultiSectionTable) table).dataFooter[i]);
				}
			}
		}
	}

	/**
	 * createFormulaObject
	 * @param report Report
	 */
	public void createFormulaObject(Report report) {
		super.createFormulaObject(report);
		for (int i = 0; dataHeader != null && i < dataHeader.length; i++) {
			dataHeader[i].createFormulaObject(report);
		}
		for (int i = 0; dataFooter != null && i < dataFooter.length; i++) {
			dataFooter[i].createFormulaObject(report);
		}

	}

	/**
	 * createFormulaObjectFromName
	 * @param report Report
	 */
	public void createFormulaObjectFromName(Report report) {
		super.createFormulaObjectFromName(report);
		for (int i = 0; dataHeader != null && i < dataHeader.length; i++) {
			dataHeader[i].createFormulaObjectFromName(report);
		}
		for (int i = 0; dataFooter != null && i < dataFooter.length; i++) {
			dataFooter[i].createFormulaObjectFromName(report);
		}
	}

	/**
	 * @param scripts Vector<Script>
	 */
	public void createScriptObject(Vector<Script> scripts) {
		super.createScriptObject(scripts);
		for (int i = 0; dataHeader != null && i < dataHeader.length; i++) {
			dataHeader[i].createScriptObject(scripts);
		}
		for (int i = 0; dataFooter != null && i < dataFooter.length; i++) {
			dataFooter[i].createScriptObject(scripts);
		}
	}

	/**
	 * createScriptObjectFromName
	 * @param scripts Vector<Script>
	 */
	public void createScriptObjectFromName(Vector<Script> scripts) {
		super.createScriptObjectFromName(scripts);
		for (int i = 0; dataHeader != null && i < dataHeader.length; i++) {
			dataHeader[i].createScriptObjectFromName(scripts);
		}
		for (int i = 0; dataFooter != null && i < dataFooter.length; i++) {
			dataFooter[i].createScriptObjectFromName(scripts);
		}
	}

	/**
	 * copyAllGuideLineElts
	 *
	 * @param report Report
	 * @param _report Report
	 * @param _table ReportTable
	 */
	public void copyAllGuideLineElts(Report report, Report _report,
			ReportTable _table) {
		super.copyAllGuideLineElts(report, _report, _table);

		for (ReportSection element : dataHeader) {
			// Each section is passed itself as the source section, not the matching section of
			// _table.
			element.copyAllGuideLineElts(report, _report, element);
		}

		for (ReportSection element : dataFooter) {
			element.copyAllGuideLineElts(report, _report, element);
		}

	}

	/**
	 * setSnapToGrid
	 * @param snapToGrid boolean
	 * @param metric boolean
	 * @param stepSize double
	 */
	public void setSnapToGrid(boolean snapToGrid, boolean metric,
			double stepSize) {
		super.setSnapToGrid(snapToGrid, metric, stepSize);
		for (int i = 0; dataHeader != null && i < dataHeader.length; i++) {
			dataHeader[i].setSnapToGrid(snapToGrid, metric, stepSize);
		}
		for (int i = 0; dataFooter != null && i < dataFooter.length; i++) {
			dataFooter[i].setSnapToGrid(snapToGrid, metric, stepSize);
		}
	}

	/**
	 * setSnapToGrid
	 * @param snapToGrid boolean
	 * @param stepSize double
	 * @param cmStepSize double
	 */
	public void setSnapToGrid(boolean snapToGrid, double stepSize, double cmStepSize) {
		super.setSnapToGrid(snapToGrid, stepSize, cmStepSize);
		for (int i = 0; dataHeader != null && i < dataHeader.length; i++) {
			dataHeader[i].setSnapToGrid(snapToGrid, stepSize, cmStepSize);
		}
		for (int i = 0; dataFooter != null && i < dataFooter.length; i++) {
			dataFooter[i].setSnapToGrid(snapToGrid, stepSize, cmStepSize);
		}
	}

	public void setLocale(Locale l) {
		super.setLocale(l);
		for (int i = 0; dataHeader != null && i < dataHeader.length; i++) {
			dataHeader[i].setLocale(l);
		}
		for (int i = 0; dataFooter != null && i < dataFooter.length; i++) {
			dataFooter[i].setLocale(l);
		}
	}

	/**
	 * @param col ColumnWrap
	 */
	public void removeColumnWrap(ColumnWrap col) {
		super.removeColumnWrap(col);

		for (int i = 0; dataHeader != null && i < dataHeader.length; i++) {
			// Removing a wrapped column also removes its data from every row-break section, not
			// only from the table body.
			dataHeader[i].removeData(col);
		}
		for (int i = 0; dataFooter != null && i < dataFooter.length; i++) {
			dataFooter[i].removeData(col);
		}
	}

	/**
	 * @param subFilesTable FileInMemTable
	 * @param vec Vector
	 */
	public void setPackedSubReportByteArray(FileInMemTable subFilesTable,
			Vector vec) {
		super.setPackedSubReportByteArray(subFilesTable, vec);

		for (int i = 0; dataHeader != null && i < dataHeader.length; i++) {
			dataHeader[i].setPackedSubReportByteArray(subFilesTable, vec);
		}
		for (int i = 0; dataFooter != null && i < dataFooter.length; i++) {
			dataFooter[i].setPackedSubReportByteArray(subFilesTable, vec);
		}
	}

	/**
	 * @return SubReportObject[]
	 */
	protected SubReportObject[] getSectionSubReports() {
		// Subreports are collected in layout order: table header, the row-break headers, the
		// row-break footers, then the table footer.
		Vector sreports = new Vector();

		QbUtil.addArrayToVector(sreports,
				header.getSubReports());

		for (ReportSection element : dataHeader) {
			QbUtil.addArrayToVector(sreports,
					element.getSubReports());
		}
		for (ReportSection element : dataFooter) {
			QbUtil.addArrayToVector(sreports,
					element.getSubReports());
		}

		QbUtil.addArrayToVector(sreports,
				footer.getSubReports());

		SubReportObject tmp[] = new SubReportObject[sreports.size()];
		for (int i = 0; i < sreports.size(); i++)
			tmp[i] = (SubReportObject) sreports.elementAt(i);
		return tmp;
	}

	/**
	 * deleteSubReportColData
	 */
	public void deleteSubReportColData() {
		super.deleteSubReportColData();
		for (ReportSection element : dataHeader) {
			element.deleteSubReportColData();
		}
		for (ReportSection element : dataFooter) {
			element.deleteSubReportColData();
		}
	}

	/**
	 * getSectionReportChartObjects
	 * @return ReportChartObject[]
	 */
	public ReportChartObject[] getSectionReportChartObjects() {
		// Charts are collected in the same layout order as getSectionSubReports: header, row-break
		// headers, row-break footers, footer.
		Vector charts = new Vector();

		QbUtil.addArrayToVector(charts,
				header.getReportChartObjects());

		for (ReportSection element : dataHeader) {
			QbUtil.addArrayToVector(charts,
					element.getReportChartObjects());
		}
		for (ReportSection element : dataFooter) {
			QbUtil.addArrayToVector(charts,
					element.getReportChartObjects());
		}

		QbUtil.addArrayToVector(charts,
				footer.getReportChartObjects());

		ReportChartObject tmp[] = new ReportChartObject[charts.size()];
		for (int i = 0; i < charts.size(); i++)
			tmp[i] = (ReportChartObject) charts.elementAt(i);

		return tmp;
	}

	/**
	 * @return ReportImage[]
	 */
	protected ReportImage[] getSectionReportImages() {
		Vector<ReportImage> images = new Vector<ReportImage>();
		// Unlike the subreport and chart lists, the superclass result comes first here, followed
		// by headers and then footers.
		QbUtil.addArrayToVector(images,
				super.getSectionReportImages());

		for (ReportSection reportSection : dataHeader) {
			QbUtil.addArrayToVector(images,
					reportSection.getReportImages());
		}
		for (ReportSection reportSection : dataFooter) {
			QbUtil.addArrayToVector(images,
					reportSection.getReportImages());
		}
		return images.toArray(new ReportImage[images.size()]);
	}
}
