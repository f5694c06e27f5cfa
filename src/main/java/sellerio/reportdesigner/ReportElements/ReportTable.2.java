package sellerio.reportdesigner.ReportElements;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.report.Formula;
import sellerio.reportdesigner.report.NewFormulaParser;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.Script;

/**
 * A table element made of columns, a header and footer section, images and charts, subreports and
 * RTF objects, plus cached formatted rows; identity lookups and script references are searched
 * across all of these parts.
 */
public class ReportTable extends ReportTableElement implements Serializable {

	private Vector<ReportColumn> columns = new Vector<>();
	private Vector<ReportElement> charts = new Vector<>();
	private Locale locale = null;
	private TimeZone timeZone = null;
	protected ReportSection header;
	protected ReportSection footer;
	private Vector<SubReportObject> subReports = new Vector<>();
	private Vector<ReportElement> rtfObjects = new Vector<>();
	public int[] indexArray;
	private ReportColumn sectionStyle;
	public boolean[][] rowsWithMissingChart;

	private Hashtable<FormattedRowKey, FormattedRow> formattedRows = null;
	private boolean isAggrTable = false;

	private int printOnNewPageRowCount = 0;
	private int hashCode = super.hashCode();

	public void deepCopy(ReportTable _tbl) {
		super.deepCopy(_tbl);
		locale = _tbl.locale;
		timeZone = _tbl.timeZone;
		// deep copy the header/footer cells
		if (!(_tbl instanceof ReportTreeTable)) {
			header.deepCopy(_tbl.getHeader());
			footer.deepCopy(_tbl.getFooter());
		}

		// Only the columns both tables share are copied; extra columns on either side keep their
		// current state, so a 5-column source onto a 3-column target copies columns 0 to 2.
		int len = getColumnCount() <= _tbl.getColumnCount() ? getColumnCount()
				: _tbl.getColumnCount();
		for (int i = 0; i < len; i++) {
			getColumn(i).deepCopy(_tbl.getColumn(i));
		}

		// The chart list is rebuilt from the source's images, so any charts this table held before
		// are dropped.
		charts = new Vector<ReportElement>();

		ReportChartObject chart;
		for (int j = 0; j < _tbl.getImageCount(); j++) {
			ReportImage temp = _tbl.getImage(j);
			// The checks run from the most specific type down and the first match wins, so a new
			// image subtype must be tested before any type it extends or it will be copied as that
			// parent type.
			if (_tbl.getImage(j) instanceof ReportChartObject) {
				chart = new ReportChartObject();
				chart.deepCopy((ReportChartObject) _tbl.getImage(j));
				charts.addElement(chart);
			} else if (temp instanceof ColumnWrap) {
				ColumnWrap line = new ColumnWrap(temp.getX());
				line.deepCopy((ColumnWrap) temp);
				charts.addElement(line);
			} else if (temp instanceof GuideLine) {
				GuideLine line = new GuideLine();
				line.deepCopy((GuideLine) temp);
				charts.addElement(line);
			} else if (temp instanceof ReportLine) {
				ReportLine line = new ReportLine();
				line.deepCopy((ReportLine) temp);
				charts.addElement(line);
			} else if (_tbl.getImage(j) instanceof ReportGrid) {
				ReportGrid grid = new ReportGrid();
				grid.deepCopy((ReportGrid) _tbl.getImage(j));
				charts.addElement(grid);
			} else {
				ReportImage image = new ReportImage();
				image.deepCopy(_tbl.getImage(j));
				charts.addElement(image);
			}
		}

		subReports = new Vector<SubReportObject>();
		SubReportObject[] srs = _tbl.getSubReports();
		SubReportObject s;
		for (SubReportObject sr : srs) {
			s = new SubReportObject();
			s.deepCopy(sr);
			subReports.addElement(s);
		}
		
		rtfObjects = new Vector<ReportElement>();
		ReportRTFObject[] rro = _tbl.getRTFObjects();
		ReportRTFObject s1;
		for (ReportRTFObject element : rro) {
			s1 = new ReportRTFObject(null);
			s1.deepCopy(element);
			rtfObjects.addElement(s1);
		}

		if (_tbl.getMasterSection() != null) {
			ReportSection mSection = new ReportSection("MTR_SEC", "Master Section");
			mSection.deepCopy(_tbl.getMasterSection());
			this.setMasterSection(mSection);
		} else
			this.setMasterSection(null);

		// These arrays are shared with the source, not copied, so changing their contents in one
		// table shows in the other.
		indexArray = _tbl.indexArray;
		this.setTableNumber(_tbl.getTableNumber());
		isAggrTable = _tbl.isAggrTable;
		rowsWithMissingChart = _tbl.rowsWithMissingChart;
		this.setSectionStyle(_tbl.sectionStyle);
		printOnNewPageRowCount = _tbl.printOnNewPageRowCount;
	}

	/**
	 * Unlike deepCopy, this takes the header, footer, subreports, RTF objects and master section
	 * by reference, so the two tables share those objects afterwards; only columns and images get
	 * new instances.
	 */
	public void positionCopy(ReportTable _tbl) {

		super.copy(_tbl);
		// The source's stored hash value is carried over too.
		hashCode = _tbl.hashCode;
		// load the position/attributes of the header/footer cell
		locale = _tbl.locale;
		timeZone = _tbl.timeZone;
		if (!(_tbl instanceof ReportTreeTable)) {
			header = _tbl.getHeader();
			footer = _tbl.getFooter();
		}
		ReportColumn col;
		// New columns are appended to the existing list, not put in place of it, so this is meant
		// for a table whose column list is still empty; otherwise the columns double up.
		int len = _tbl.getColumnCount();
		for (int i = 0; i < len; i++) {
			col = new ReportColumn();
			col.positionCopy(_tbl.getColumn(i));
			columns.addElement(col);
		}

		charts = new Vector<ReportElement>();

		ReportChartObject chart;
		for (int j = 0; j < _tbl.getImageCount(); j++) {
			ReportImage temp = _tbl.getImage(j);
			if (_tbl.getImage(j) instanceof ReportChartObject) {
				chart = new ReportChartObject();
				chart.deepCopy((ReportChartObject) _tbl.getImage(j));
				charts.addElement(chart);
			} else if (temp instanceof ColumnWrap) {
				ColumnWrap line = new ColumnWrap(temp.getX());
				line.deepCopy((ColumnWrap) temp);
				charts.addElement(line);
			} else if (temp instanceof GuideLine) {
				GuideLine line = new GuideLine();
				line.deepCopy((GuideLine) temp);
				charts.addElement(line);
			} else if (temp instanceof ReportLine) {
				ReportLine line = new ReportLine();
				line.deepCopy((ReportLine) temp);
				charts.addElement(line);
			} else if (_tbl.getImage(j) instanceof ReportGrid) {
				ReportGrid grid = new ReportGrid();
				grid.deepCopy((ReportGrid) _tbl.getImage(j));
				charts.addElement(grid);
			} else {
				ReportImage image = new ReportImage();
				image.deepCopy(_tbl.getImage(j));
				charts.addElement(image);
			}
		}

		subReports = _tbl.subReports;
		rtfObjects = _tbl.rtfObjects;
		this.setMasterSection(_tbl.getMasterSection());

		indexArray = _tbl.indexArray;
		this.setTableNumber(_tbl.getTableNumber());
		rowsWithMissingChart = _tbl.rowsWithMissingChart;
		this.setSectionStyle(_tbl.sectionStyle);
		printOnNewPageRowCount = _tbl.printOnNewPageRowCount;

	}

	/**
	 * Repoints the report's guide lines from the columns of the report's first table to the
	 * matching columns of this table. Column j here is paired with column j there, so the first
	 * table needs at least as many columns as this one.
	 */
	public void copyGuideLineElts(Report _report) {
		ReportTable _tbl = (ReportTable) _report.getReportTables().elementAt(0);
		if (_report.getHGuideLines() != null) {
			for (int i = 0; i < _report.getHGuideLines().size(); i++) {
				for (int j = 0; j < this.getColumnCount(); j++) {
					((GuideLine) _report.getHGuideLines().elementAt(i)).replace(this.getColumn(j),
							_tbl.getColumn(j));
				}

			}

		}

		if (_report.getVGuideLines() != null) {
			for (int i = 0; i < _report.getVGuideLines().size(); i++) {
				for (int j = 0; j < this.getColumnCount(); j++) {
					((GuideLine) _report.getVGuideLines().elementAt(i)).replace(this.getColumn(j),
							_tbl.getColumn(j));
				}

			}
		}
	}

	/**
	 * Like copyGuideLineElts, but it also covers header and footer cells and takes the source
	 * table explicitly. The guide lines are read from report while the identity test looks in
	 * _report's lists at the same index, so both reports must list their horizontal guide lines in
	 * the same order.
	 */
	public void copyAllGuideLineElts(Report report, Report _report, ReportTable _tbl) {

		if (report.getHGuideLines() != null) {
			for (int i = 0; i < report.getHGuideLines().size(); i++) {

				for (int j = 0; j < this.getColumnCount(); j++) {
					((GuideLine) report.getHGuideLines().elementAt(i)).replace(this.getColumn(j),
							_tbl.getColumn(j));
				}

				for (int j = 0; j < header.getCells().length; j++) {
					// A header cell of the source that is itself the horizontal guide line is
					// replaced by the guide line from report, not remapped.
					if (_tbl.header.getCells()[j] == _report.getHGuideLines().elementAt(i))
						header.setData(((ReportCell) report.getHGuideLines().elementAt(i)), j);
					else
						((GuideLine) report.getHGuideLines().elementAt(i))
								.replace(header.getCells()[j], _tbl.header.getCells()[j]);

				}

				for (int j = 0; j < footer.getCells().length; j++) {
					if (_tbl.footer.getCells()[j] == _report.getHGuideLines().elementAt(i))
						footer.setData(((ReportCell) report.getHGuideLines().elementAt(i)), j);
					else
						((GuideLine) report.getHGuideLines().elementAt(i))
								.replace(footer.getCells()[j], _tbl.footer.getCells()[j]);
				}

			}
		}

		if (report.getVGuideLines() != null) {
			for (int i = 0; i < report.getVGuideLines().size(); i++) {

				for (int j = 0; j < this.getColumnCount(); j++) {
					((GuideLine) report.getVGuideLines().elementAt(i)).replace(this.getColumn(j),
							_tbl.getColumn(j));
				}

				for (int j = 0; j < header.getCells().length; j++) {
					((GuideLine) report.getVGuideLines().elementAt(i))
							.replace(header.getCells()[j], _tbl.header.getCells()[j]);
				}

				for (int j = 0; j < footer.getCells().length; j++) {
					((GuideLine) report.getVGuideLines().elementAt(i))
							.replace(footer.getCells()[j], _tbl.footer.getCells()[j]);
				}

			}
		}
	}

	/**
	 * Takes over the locale, time zone, header, footer and section style of the
	 * other table and applies its columns as templates to the matching columns of
	 * this table.
	 * 
	 * @param _tbl
	 *            other Table object.
	 */

	public void applyTemplate(ReportTable _tbl) {
		super.applyTemplate(_tbl);
		locale = _tbl.locale;
		timeZone = _tbl.timeZone;
		header.applyTemplate(_tbl.getHeader());
		footer.applyTemplate(_tbl.getFooter());
		this.setSectionStyle(_tbl.sectionStyle);
		int len = this.getColumnCount() <= _tbl.getColumnCount() ? this.getColumnCount()
				: _tbl.getColumnCount();
		for (int i = 0; i < len; i++) {
			this.getColumn(i).applyTemplate(_tbl.getColumn(i));
		}
	}

	/**
	 * Applies the security settings of the other table's columns to the matching
	 * columns of this table.
	 * 
	 * @param _tbl
	 *            other Table object.
	 */

	public void applySecurity(ReportTable _tbl) {

		int len = this.getColumnCount() <= _tbl.getColumnCount() ? this.getColumnCount()
				: _tbl.getColumnCount();
		for (int i = 0; i < len; i++) {
			this.getColumn(i).applySecurity(_tbl.getColumn(i));
		}

	}

	public void formatColumn() {
		formatColumn(false);
	}

	/**
	 * The level-0 header cells built by formatColumn replace the header's cell data entirely.
	 */
	public void formatColumn(boolean isFixedFieldCrossTab) {
		ReportCell[] cells = formatColumn(columns, isFixedFieldCrossTab);
		header.setData(cells);
	}

	private static int getColumnIndex(ReportColumn rcol, Vector<ReportColumn> cols) {
		for (int i = 0; i < cols.size(); i++) {
			if (rcol == cols.elementAt(i))
				return i;
		}
		return -1;
	}

	///////////////////////////////////////////////////////////////////////////////////////////
	// Gets a sorted vector of report columns (which is supposed to have multiple columns
	// within a level) and corrects the x positions for those columns (depending on how many
	// columns exist within a level), returns a ReportCell array which has same number of cells
	// as the no of visible columns in level 0.
	////////////////////////////////////////////////////////////////////////////////////////////
	static ReportCell[] formatColumn(Vector<ReportColumn> columnsList, boolean isFixedFieldCrossTab) {

		ReportColumn[] tmpCols = new ReportColumn[columnsList.size()];
		for (int i = 0; i < tmpCols.length; i++) {
			tmpCols[i] = columnsList.elementAt(i);
		}

		Vector<ReportElement[]> vecTbl = ReportElement.sortElement(tmpCols);
		ReportElement[] levelColumns;
		ReportColumn getColumn;

		// This stays -1 unless a fixed-field crosstab holds a visible break or aggregate column in
		// level 0; in that case it records the x of the first such column, and the deeper levels
		// are shifted by it.
		double startX = -1;

		// process level 0 separately as the header needs to be set for it
		int ct = 0;
		int ic = 0;
		double invisibleColOffset = 0.0;
		// The sort always gives at least one level here, even for an empty column list; then no
		// header cells are made.
		levelColumns = vecTbl.elementAt(0);
		ReportCell[] nCells = new ReportCell[getVisibleColumnCount(levelColumns)];
		if (levelColumns.length > 0)
			invisibleColOffset = nCells.length * ((ReportColumn) levelColumns[0]).getWidth();
		for (ReportElement element : levelColumns) {
			getColumn = (ReportColumn) element;
			if (getColumn.isVisible()) {
				getColumn.setX(ct * getColumn.getWidth());
				// Each header cell gets a formula pointing at its column's position in the
				// original, unsorted list, not its position after sorting.
				String str = "getHeader(COL(" + getColumnIndex(getColumn, columnsList) + "))";
				if (isFixedFieldCrossTab && getColumn instanceof ColumnBreakColumn) {
					if (startX == -1)
						startX = getColumn.getX();
					nCells[ct] = new CBColumnHeader(((ColumnBreakColumn) getColumn).getColBreakValueIndex());
				} else if (isFixedFieldCrossTab && getColumn instanceof CBAggrColumn) {
					if (startX == -1)
						startX = getColumn.getX();
					nCells[ct] = new CBAggrColHeader(((CBAggrColumn) getColumn).getColBreakLevel(),
							((CBAggrColumn) getColumn).getColBreakValueIndex());
				} else
					nCells[ct] = new ColumnHeader();
				Formula form = new Formula(null, str);
				try {

					ByteArrayInputStream bs = new ByteArrayInputStream(str.getBytes("UTF-8"));
					InputStreamReader inputStreamReader = new InputStreamReader(bs, "UTF-8");

					NewFormulaParser formParser = new NewFormulaParser(inputStreamReader);
					form.setFormula(formParser.parse(new Vector<>(), null, null, null));

				} catch (Exception e) {
				}
				nCells[ct].setFormulaObj(form);
				nCells[ct].setX(ct * nCells[ct].getWidth());
				ct++;
			} else {
				getColumn.setX((ic++) * getColumn.getWidth() + invisibleColOffset);
			}
		}

		// Handle multi-columns within the same level by correcting the width and X values
		for (int b = 1; b < vecTbl.size(); b++) {
			levelColumns = vecTbl.elementAt(b);
			int vColCt = getVisibleColumnCount(levelColumns);
			ct = 0;
			ic = 0;
			invisibleColOffset = 0.0;
			if (levelColumns.length > 0)
				invisibleColOffset = vColCt * ((ReportColumn) levelColumns[0]).getWidth();
			for (ReportElement element : levelColumns) {
				getColumn = (ReportColumn) element;
				if (getColumn.isVisible()) {
					getColumn.setX((ct++) * getColumn.getWidth() + startX);
				} else {
					getColumn.setX((ic++) * getColumn.getWidth() + invisibleColOffset + startX);
				}
			}
		}

		return nCells;
	}

	static ReportCell[] cloneNewData(ReportCell[] cells) {
		ReportCell[] nCells = new ReportCell[cells.length];
		for (int j = 0; j < cells.length; j++) {
			nCells[j] = ReportCell.clone(cells[j]);
		}
		return nCells;
	}

	@Override
	public void setID(String newID) {
		super.setID(newID);
		// Only empty IDs are filled in, so IDs that are already set stay as they are when the
		// table is renamed.
		if (header.getID().equals(""))
			header.setID(newID + "_HDR");

		if (footer.getID().equals(""))
			footer.setID(newID + "_FTR");
		ReportElement tmp;
		for (int i = 0; i < columns.size(); i++) {
			tmp = columns.elementAt(i);
			if (tmp.getID().equals("")) {
				// The whole list is passed so the new ID can be made different from those of its
				// siblings.
				tmp.setID(newID, QbUtil.toArray(columns));
			}
		}

		for (int i = 0; i < charts.size(); i++) {
			tmp = charts.elementAt(i);
			if (tmp.getID().equals("")) {
				tmp.setID(newID, QbUtil.toArray(charts));
			}
		}

		for (int i = 0; i < subReports.size(); i++) {
			tmp = subReports.elementAt(i);
			if (tmp.getID().equals("")) {
				tmp.setID(newID, QbUtil.toArray(subReports));
			}
		}

		FormattedRow row;
		if (formattedRows != null && formattedRows.size() > 0) {
			Object[] temp = formattedRows.values().toArray();

			for (Object element : temp) {
				row = (FormattedRow) element;
				Vector<ReportElement> elements = row.getRowElements();
				if (elements != null) {
					for (int j = 0; j < elements.size(); j++) {
						tmp = row.getReportElement(j);
						if (tmp.getID().equals("")) {
							tmp.setID(newID, QbUtil.toArray(row.getRowElements()));
						}
					}
				}
			}
		}

	}

	/*
	 * customIDExists() checks if the customID exists in the table
	 */

	public boolean customIDExists(String id) {
		// Header and footer are checked first, then columns, charts, subreports and RTF objects.
		// Columns, charts, subreports and RTF objects with a null custom ID never match.
		if (header.customIDExists(id))
			return true;

		if (footer.customIDExists(id))
			return true;

		for (int j = 0; j < this.getColumns().size(); j++) {
			if (this.getColumn(j).getCustomID() != null && this.getColumn(j).getCustomID().equals(id))
				return true;

		}

		for (int j = 0; j < charts.size(); j++) {
			if (charts.elementAt(j).getCustomID() != null && charts.elementAt(j).getCustomID().equals(id))
				return true;
		}

		for (int j = 0; j < subReports.size(); j++) {
			if (subReports.elementAt(j).getCustomID() != null
					&& subReports.elementAt(j).getCustomID().equals(id))
				return true;
		}
		
		for (int j = 0; j < rtfObjects.size(); j++) {
			if (rtfObjects.elementAt(j).getCustomID() != null
					&& rtfObjects.elementAt(j).getCustomID().equals(id))
				return true;
		}

		return false;
	}

	/*
	 * containsZIndex() checks if any of the report elements within the table uses
	 * a Z index greater than 0.
	 */

	public boolean containsZIndex() {
		if (header.containsZIndex())
			return true;

		if (footer.containsZIndex())
			return true;

		// Only the columns, charts, subreports and RTF objects are checked directly; header and
		// footer decide for themselves.
		for (int j = 0; j < this.getColumns().size(); j++) {
			if (this.getColumn(j).getZ() > 0)
				return true;

		}

		for (int j = 0; j < charts.size(); j++) {
			if (charts.elementAt(j).getZ() > 0)
				return true;
		}

		for (int j = 0; j < subReports.size(); j++) {
			if (subReports.elementAt(j).getZ() > 0)
				return true;
		}
		
		for (int j = 0; j < rtfObjects.size(); j++) {
			if (rtfObjects.elementAt(j).getZ() > 0)
				return true;
		}

		return false;
	}

	/**
	 * formulaReferenced() returns true if the formula is used in the header or
	 * footer of the table.
	 * 
	 * @param formula
	 *            Formula object.
	 */

	public boolean formulaReferenced(Formula formula) {
		if (header.formulaReferenced(formula))
			return true;
		if (footer.formulaReferenced(formula))
			return true;

		return false;
	}

	/**
	 * scriptReferenced() returns true if the script is used in the table.
	 * 
	 * @param script
	 *            Script object.
	 */

	@Override
	public boolean scriptReferenced(Script script) {
		return scriptReferenced(script, false);
	}

	// with checkTableOnly set, the header and footer are skipped
	public boolean scriptReferenced(Script script, boolean checkTableOnly) {
		if (!checkTableOnly && header.scriptReferenced(script))
			return true;
		if (!checkTableOnly && footer.scriptReferenced(script))
			return true;
		for (int j = 0; j < this.getColumns().size(); j++) {
			if (this.getColumn(j).scriptReferenced(script))
				return true;
		}

		if (this.getScriptObj() == script)
			return true;

		return false;
	}

	@Override
	public boolean securityScriptReferenced(Script script) {
		return securityScriptReferenced(script, false);
	}

	public boolean securityScriptReferenced(Script script, boolean checkTableOnly) {
		if (!checkTableOnly && header.securityScriptReferenced(script))
			return true;
		if (!checkTableOnly && footer.securityScriptReferenced(script))
			return true;

		for (int j = 0; j < this.getColumns().size(); j++) {
			if (this.getColumn(j).securityScriptReferenced(script))
				return true;
		}

		return false;
	}

	/**
	 * removeScriptReferenced() removes the references to a script in the table.
	 * 
	 * @param script
	 *            Script object.
	 */
	@Override
	public void removeScriptReferenced(Script script) {
		removeScriptReferenced(script, false);
	}

	public void removeScriptReferenced(Script script, boolean checkTableOnly) {
		if (!checkTableOnly)
			header.removeScriptReferenced(script);
		if (!checkTableOnly)
			footer.removeScriptReferenced(script);
		for (int j = 0; j < this.getColumns().size(); j++) {
			this.getColumn(j).removeScriptReferenced(script);
		}
		// A script used by the table itself is cleared through the object, name and script fields
		// together, so none of them keep a stale reference.
		if (this.getScriptObj() == script) {
			this.setScriptObj(null);
			this.setScriptName(null);
			this.setScript(null);
		}

	}

	/**
	 * createFormulaObject() creates the formula objects of the header and footer
	 * cells.
	 * 
	 * @param report
	 *            Report object
	 */

	public void createFormulaObject(Report report) {
		header.createFormulaObject(report);
		footer.createFormulaObject(report);
	}

	public void createFormulaObjectFromName(Report report) {
		header.createFormulaObjectFromName(report);
		footer.createFormulaObjectFromName(report);
	}

	/**
	 * createScriptObject() creates the script objects of the header, the columns
	 * and the footer.
	 * 
	 * @param scripts
	 *            available scripts
	 */

	@Override
	public void createScriptObject(Vector<Script> scripts) {
		// The header is handled first, then the columns, then the footer.
		header.createScriptObject(scripts);
		for (int i = 0; i < getColumns().size(); i++) {
			getColumn(i).createScriptObject(scripts);
		}
		footer.createScriptObject(scripts);
	}

	@Override
	public void createScriptObjectFromName(Vector<Script> scripts) {
		// Unlike createScriptObject, this also resolves the table's own script and those of all
		// table elements.
		super.createScriptObjectFromName(scripts);
		header.createScriptObjectFromName(scripts);
		footer.createScriptObjectFromName(scripts);
		ReportElement[] elements = getAllTableElements();
		for (ReportElement element : elements) {
			element.createScriptObjectFromName(scripts);
		}
	}

	public ReportColumn getColumnByID(String id) {
		ReportColumn tmp;
		for (int i = 0; i < columns.size(); i++) {
			tmp = columns.elementAt(i);
			// Only the generated ID is matched here, not the custom ID.
			if (tmp.getID().equals(id))
				return tmp;
		}
		return null;

	}

	/**
	 * The search order is header, columns, charts, subreports, formatted rows, then footer, and
	 * the first match wins. RTF objects are not searched. If a column, chart, subreport or row
	 * element is reached with a null custom ID and its generated ID does not match, the call
	 * throws.
	 */
	public ReportElement getData(String id) {
		ReportElement cell;
		cell = header.getData(id);
		if (cell != null)
			return cell;
		ReportElement tmp;
		for (int i = 0; i < columns.size(); i++) {
			tmp = columns.elementAt(i);
			if (tmp.getID().equals(id) || tmp.getCustomID().equals(id))
				return tmp;
		}

		for (int i = 0; i < charts.size(); i++) {
			tmp = charts.elementAt(i);
			if (tmp.getID().equals(id) || tmp.getCustomID().equals(id))
				return tmp;
		}

		for (int i = 0; i < subReports.size(); i++) {
			tmp = subReports.elementAt(i);
			if (tmp.getID().equals(id) || tmp.getCustomID().equals(id)) {
				return tmp;
			}

		}
		FormattedRow row;
		if (formattedRows != null && formattedRows.size() > 0) {
			Object[] temp = formattedRows.values().toArray();

			for (Object element : temp) {
				row = (FormattedRow) element;
				for (int j = 0; j < row.getRowElements().size(); j++) {
					tmp = row.getReportElement(j);
					if (tmp.getID().equals(id) || tmp.getCustomID().equals(id)) {
						return tmp;
					}
				}
			}
		}

		cell = footer.getData(id);
		if (cell != null) {
			return cell;
		}
		return null;
	}

}
