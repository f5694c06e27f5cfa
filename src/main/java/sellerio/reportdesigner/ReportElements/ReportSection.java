/*
 * Models one report section: an ordered array of ReportCell objects, a list of nested subsections
 * that link back through parentSection, and three lazily created lookup tables keyed by
 * integer-path vectors. Most tree-wide operations visit this section's cells and then recurse into
 * sectionList. Collection getters called with includeSubSections stop one level down. Binary
 * persistence pairs writeCell's integer type tags with createCell's dispatch. XML persistence
 * pairs each cell type's own element with the tag names that createXMLCell recognises. isModified
 * marks a pending width recalculation, which getWidth, write and writeXML run lazily through
 * formatSection; the copy and template methods merge another section's cells and subsections into
 * this one.
 */
package sellerio.reportdesigner.ReportElements;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.lang.reflect.Array;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sellerio.common.util.internal.FileInMemTable;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.report.Formula;
import sellerio.reportdesigner.report.LoadXMLReportHelper;
import sellerio.reportdesigner.report.NewFormulaParser;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.SaveReport;
import sellerio.reportdesigner.report.Script;
import sellerio.reportdesigner.util.IAggregateConstants;
import sellerio.reportdesigner.util.IReport;
import sellerio.reportdesigner.util.ISubReport;
import sellerio.reportdesigner.util.internal.FormatUtil;

/**
 * Inherits its ID, size, visibility, template and base persistence from ReportTableElement; write,
 * read, writeXML and readXML put the section-specific data first and then hand the rest to the
 * superclass.
 */
public class ReportSection extends ReportTableElement {
	/**
	 * addData keeps this order by re-sorting after every append. setData, setData(cell, i),
	 * update, loadStyle and applyStyle(ReportSection) store or alter the array without sorting, so
	 * the order holds only after addData or sortSection. The constructors start with an empty
	 * array, not null, but setData can store null.
	 */
	protected ReportCell cells []; //arranged in increasing x,y coord values
	private boolean repeatOnEveryPage;
	/**
	 * setResetPageNumber(true) also switches on print-on-new-page, so the two flags are not
	 * independent.
	 */
	private boolean isResetPageNumber = false;
    private boolean isNewExcelSheet = false;
	/**
	 * Set by setData, setData(cell, i), setDataForDeepCopy, addSectionCell and addFormattedCell;
	 * only formatSection clears it, and the copy methods carry the source's value across.
	 */
	protected boolean isModified = false; //true if the cell data changed since the last formatSection()
	/**
	 * Created on first use. write always records zero entries for it, and read and readXML set it
	 * back to null when they finish, so its contents never survive a save and load.
	 */
	private Hashtable<Vector<Integer>, Vector<ReportCell>> sectionCellsTable = null; //<keys, cellArray>
	/**
	 * The inner Integer is the position of the original cell in cells at the time addFormattedCell
	 * ran; later inserts or re-sorts of cells can make that position point at a different cell.
	 */
	private Hashtable<Vector<Integer>, Hashtable<Integer, ReportCell>> formattedCellsTable = null; //<keys, <cellIndex, newCell> >
	/**
	 * Missing entries are reported as -1 by getHeight, so callers must treat negative values as
	 * "no height recorded".
	 */
	private Hashtable<Vector<Integer>, Double> heightTable = null; //<keys, height>
	/**
	 * Assigned by addSection, insertSection, read, readXML and the subsection loop of copy;
	 * sections built any other way keep null here.
	 */
	protected ReportSection parentSection = null;
	/**
	 * When applyTemplate(ReportSection) runs, this field and the source's field refer to the same
	 * Vector, so later adds or removes show in both sections.
	 */
	protected Vector<ReportSection> sectionList = new Vector<ReportSection>();
    /**
     * After a binary read this is the same object as the cell in cells with a matching ID, and
     * loadStyle puts it at index 0 of cells. removeData drops it when a cell with its ID is
     * removed.
     */
    private ReportCell sectionStyle;
	/**
	 * Besides opening and closing the section element, this is the prefix of every child tag, for
	 * example REPORTSECTION_STYLE and REPORTSECTION_SECTIONCELLS.
	 */
	public static final String XMLTAG = "REPORTSECTION";
	    
    /**
     * Cells carrying either custom ID are treated specially by applyStyleForDHTMLViewer;
     * getData(boolean) also leaves out cells with the group-footer ID.
     */
    private static final String REPORT_FOOTER_ID = "quick_designer_report_footer";
    private static final String GROUP_FOOTER_ID = "quick_designer_group_footer";
    
	/**
	 * Border thickness and colour setters run before cells is assigned; setBorderThickness
	 * survives this because getCellCount returns 0 for a null array.
	 */
	public ReportSection()
	{
		super();
		setBorderThickness(0);
		setBgColor(null);
		cells = new ReportCell[0];
	}
    
    /**
     * setID runs after cells is empty, so it only sets this section's own ID here; with cells
     * present it would also fill blank cell IDs.
     */
    public ReportSection(String sectionID)
    {
        super(sectionID);
        setBorderThickness(0);
        setBgColor(null);
        cells = new ReportCell[0];
        setID(sectionID);
    }

    /**
     * this(reportID) first gives the superclass constructor and setID the report ID; the second
     * setID then replaces it, so the section ends up with sectionID.
     */
    public ReportSection(String sectionID, String reportID)
    {
        this(reportID);
        setID(sectionID);
    }

	/**
	 * The argument's static type is ReportTableElement, so this call resolves to the inherited
	 * copy for that type, not to any of this class's copy(ReportSection, ...) overloads.
	 */
	public ReportSection(ReportTableElement reporttableelement)
	{
		this();
		copy(reporttableelement);
	}

	/**
	 * setData keeps the caller's array itself and does not sort it, so the x,y order noted on
	 * cells depends on the caller.
	 */
	public ReportSection(ReportCell areportcell[])
	{
		this();
		setData(areportcell);
	}

	public ReportCell[] getCells()
	{
		return cells;
	}

    /**
     * Compares references, not equals, so an equal but distinct cell counts as absent.
     */
    public boolean hasCell(ReportCell cell)
    {
        if (cells != null)
        {
            for (ReportCell cell2 : cells)
            {
                if (cell2 == cell)
                    return true;
            }
        }
        return false;
    }

    public ReportImage [] getReportImages()
    {
        return getReportImages(true);
    }

    /**
     * Only this section's cells and the cells of its direct subsections are collected, because
     * each subsection is asked with includeSubSections false; deeper sections are skipped.
     */
    public ReportImage [] getReportImages(boolean includeSubSections)
    {
        Vector<ReportCell> images = new Vector<ReportCell>();

        for (ReportCell cell : cells)
        {
            if(cell instanceof ReportImage)
                images.addElement(cell);
        }

        if (sectionList!=null && includeSubSections)
        {
            for(int i=0; i<sectionList.size(); i++)
            {
                ReportImage[] temp = sectionList.elementAt(i).getReportImages(false);
                QbUtil.addArrayToVector(images, temp);
            }
        }

        ReportImage[] tmp = new ReportImage[images.size()];

        for(int i=0;i<images.size();i++)
        {
            // The Vector is untyped for ReportImage, so every element is cast; only ReportImage
            // instances were added above, so the cast holds.
            tmp[i]=(ReportImage)images.elementAt(i);
        }
        return tmp;
    }
    
    public ReportChartObject [] getReportChartObjects()
    {
        return getReportChartObjects(true);
    }

    /**
     * Works like getReportImages: this section plus one level of subsections, returned as a new
     * array that is empty rather than null when there are no charts.
     */
    public ReportChartObject [] getReportChartObjects(boolean includeSubSections)
    {
        Vector<ReportChartObject> charts = new Vector<ReportChartObject>();

        for (ReportCell cell : cells)
        {
            if(cell instanceof ReportChartObject)
                charts.addElement((ReportChartObject)cell);
        }

        if (sectionList!=null  && includeSubSections)
        {
            for(int i=0; i<sectionList.size(); i++)
            {
                ReportChartObject[] temp = sectionList.elementAt(i).getReportChartObjects(false);
                QbUtil.addArrayToVector(charts, temp);
            }
        }

        ReportChartObject[] tmp = new ReportChartObject[charts.size()];

        for(int i=0;i<charts.size();i++)
        {
            tmp[i]=charts.elementAt(i);
        }
        return tmp;
    }


	/**
	 * Unlike the image and chart getters, this one returns null instead of an empty array when
	 * every cell is an image or the section is empty.
	 */
	public ReportCell[] getTextCells()
	{
		Vector<ReportCell> textCells = new Vector<ReportCell>();
		for (int i=0;i<cells.length;i++)
		if (!(cells[i] instanceof ReportImage))
		{
			textCells.addElement(cells[i]);
		}
		if (textCells.size()==0)
			return null;

		ReportCell[] tmp = new ReportCell[textCells.size()];
		for(int i=0;i<textCells.size();i++)
		{
			tmp[i]=textCells.elementAt(i);
		}
		return tmp;
	}

	
    /**
     * Appends one cell and restores the sort. A cell with a blank ID gets one generated from the
     * section ID, with the current cells passed along; if the section's own ID is blank, the cell
     * keeps its blank ID.
     */
    public void addData(ReportCell reportcell)
	{
		if (!getID().equals("") && reportcell.getID().equals(""))
		{
			reportcell.setID(getID(), cells);
		}
		
		// Builds a copy one slot longer, so a null cells array is handled as empty and the new
		// cell becomes the only element.
		ReportCell areportcell[] = new ReportCell[cells!=null?cells.length+1:1];
		for(int i = 0; i < areportcell.length - 1; i++)
		{
			areportcell[i] = cells[i];
		}

		areportcell[areportcell.length - 1] = reportcell;
		// setData marks the section modified before sorting; the sort itself goes through
		// sortCell, which reads the array just stored.
		setData(areportcell);
		// Without this re-sort, the new cell would stay at the end and methods that rely on x,y
		// order, such as the HTML row grouping, would see it out of place.
		cells = sortCell(1, true);
	}
    

    /**
     * The int[] path is boxed into a Vector so it can serve as a Hashtable key: Vector equality is
     * element by element, so new int[]{1,2} and a later new int[]{1,2} reach the same entry.
     */
    public void addSectionCell(ReportCell reportcell, int [] tree)
    {
		addSectionCell(reportcell, convertToVector(tree));
	}

	/**
	 * Appends to the cell list stored under key, creating the table and the list as needed. The
	 * list is put back every time, which also stores a newly created list; a blank cell ID is
	 * filled from the section ID, with the key's cells passed along.
	 */
	public void addSectionCell(ReportCell reportcell, Vector<Integer> key)
	{
		Vector<ReportCell> cellArray;

		if (sectionCellsTable == null)
		{
			sectionCellsTable = new Hashtable<Vector<Integer>, Vector<ReportCell>>();
		}

		if(sectionCellsTable.containsKey(key))
		{
			cellArray = sectionCellsTable.get(key);
			if (cellArray == null)
				cellArray = new Vector<ReportCell>();
            cellArray.addElement(reportcell);
		}
		else
		{
			cellArray = new Vector<ReportCell>();
            cellArray.addElement(reportcell);
		}

		if (!getID().equals("") && reportcell.getID().equals(""))
		{
			reportcell.setID(getID(), QbUtil.toArray(cellArray));
		}

		sectionCellsTable.put(key, cellArray);
        isModified = true;
    }
    

	public void deleteSectionCell(ReportCell reportCell, int [] tree)
	{
		deleteSectionCell(reportCell, convertToVector(tree));
	}

	/**
	 * Removes one matching element from the key's list, found with Vector.removeElement, which
	 * uses equals. The key stays in the table even when its list becomes empty, so hasSectionCells
	 * keeps returning true for it.
	 */
	public void deleteSectionCell(ReportCell reportCell, Vector<Integer> key)
	{
		Vector<ReportCell> cellArray;

		if (sectionCellsTable == null || key == null)
		{
			return;
		}

		if (sectionCellsTable.containsKey(key)==false)
			return;
		cellArray = sectionCellsTable.get(key);
		if (cellArray == null)
			return;
        cellArray.removeElement(reportCell);
	}
    

	public boolean hasSectionCells(int [] tree)
	{
		return hasSectionCells(convertToVector(tree));
    }

	/**
	 * Reports whether the key is present, not whether its list has elements; a key whose cells
	 * were all deleted still answers true.
	 */
	public boolean hasSectionCells(Vector<Integer> key)
	{
		if (sectionCellsTable == null || key == null)
        {
			return false;
        }
		return sectionCellsTable.containsKey(key);
	}
    

	public boolean hasSectionCell(ReportCell cell, int [] tree)
	{
		return hasSectionCell(cell, convertToVector(tree));
    }

	/**
	 * Looks through the key's list by reference, so a different but equal cell is not found.
	 */
	public boolean hasSectionCell(ReportCell cell, Vector<Integer> key)
	{
		if(hasSectionCells(key))
		{
			Vector<ReportCell> sectionCells = sectionCellsTable.get(key);
            for(int i=0;i<sectionCells.size();i++)
            {
                if(sectionCells.elementAt(i)==cell)
                    return true;
            }
		}
		return false;
    }
	
	public Vector<ReportCell> getSectionCells(int [] tree)
	{
		return getSectionCells(convertToVector(tree));
    }

	/**
	 * Returns the live list held in the table, so changes a caller makes to it change the
	 * section's stored cells directly.
	 */
	public Vector<ReportCell> getSectionCells(Vector<Integer> key)
	{
		if(hasSectionCells(key))
		{
			return sectionCellsTable.get(key);
		}
		return null;
	}

    public Hashtable<Vector<Integer>, Vector<ReportCell>> getSectionCellsTable()
    {
        return sectionCellsTable;
    }

	public int getSectionCellsCount()
	{
		if (sectionCellsTable != null)
			return sectionCellsTable.size();
		else
			return 0;
    }


    public void setHeightOfSection(double height, int [] tree)
    {
		addToHeightTable(height, convertToVector(tree) );
    }

	/**
	 * A second call with an equal key replaces the earlier height; the table is created on first
	 * use.
	 */
	public void addToHeightTable(double height, Vector<Integer> key)
	{
		if (heightTable == null)
		{
			heightTable = new Hashtable<Vector<Integer>, Double>();
		}

		Double value = Double.valueOf(height);
		heightTable.put(key, value);
    }


	public double getHeightOfSection(int [] tree)
	{
		return getHeight(convertToVector(tree) );
    }

	/**
	 * Returns -1 when the table was never created, when the key is null, or when nothing was
	 * stored for it; for example, a section that only ever stored a height for [0,1] returns -1
	 * for [0,2].
	 */
	public double getHeight(Vector<Integer> key)
	{
	 	Double value;

		if (heightTable == null || key == null)
			return -1;
		value = heightTable.get(key);
		if (value != null)
			return value.doubleValue();
		else
			return -1;
	}

	public Hashtable<Vector<Integer>,Double> getHeightTable()
	{
		return heightTable;
	}

	public void setHeightTable(Hashtable<Vector<Integer>, Double> table)
	{
		heightTable = table;
	}

    public int getHeightTableCount()
    {
		if (heightTable != null)
			return heightTable.size();
		else
			return 0;
    }

	//put in newCell as well as the old cell index
	public void addFormattedCell(ReportCell newCell, ReportCell oldCell, Vector<Integer> key)
	{
		// The original cell is located by reference in cells. For cells [a, b, c], passing b
		// stores the new cell under index 1; a cell not in the array stores it under index 3, that
		// is cells.length.
		int i = 0;

		if (formattedCellsTable == null)
		{
			formattedCellsTable = new Hashtable<Vector<Integer>, Hashtable<Integer,ReportCell> >();
		}

		for (;i < cells.length; i++)
		{
			if (cells[i] == oldCell)
				break;
		}

		// Cells for the same key share one inner table, so a second replacement at the same index
		// overwrites the first.
		if (formattedCellsTable.containsKey(key))
		{
			Hashtable<Integer,ReportCell> cellTable = formattedCellsTable.get(key);
			cellTable.put(i, newCell);
		}
		else
		{
			Hashtable<Integer,ReportCell> cellTable = new Hashtable<Integer,ReportCell>();
			cellTable.put(i, newCell);
			formattedCellsTable.put(key, cellTable);
		}
        isModified = true;
	}

	public boolean hasFormattedCell(Vector<Integer> key)
	{
        if (formattedCellsTable == null || key == null)
        	return false;

		return formattedCellsTable.containsKey(key);
	}

	/**
	 * Repeats the reference search of addFormattedCell, so the same index is computed here; an
	 * unknown old cell maps to cells.length and finds only an entry stored for another unknown
	 * cell.
	 */
	public boolean hasFormattedCell(ReportCell old, Vector<Integer> key)
	{
		Hashtable<Integer,ReportCell> cellTable;
		int i= 0;

		if (hasFormattedCell(key))
		{
			cellTable = formattedCellsTable.get(key);
			for (;i < cells.length; i++)
				if (cells[i] == old)
					break;
			return cellTable.containsKey(i);
		}
		else
			return false;
    }

    /**
     * Hashtable.contains searches the stored replacement cells (the values) with equals, not the
     * index keys.
     */
    public boolean hasThisFormattedCell(ReportCell cell, Vector<Integer> key)
    {
        Hashtable<Integer,ReportCell> cellTable;

        if (hasFormattedCell(key))
        {
            cellTable = formattedCellsTable.get(key);
                return cellTable.contains(cell);
        }
        else
            return false;
    }

	/**
	 * Same index search as hasFormattedCell; returns null when the key has no table or the table
	 * has no entry for that index.
	 */
	public ReportCell getFormattedCell(ReportCell old, Vector<Integer> key)
	{
        Hashtable<Integer,ReportCell> cellTable;
        int i= 0;

        if (hasFormattedCell(key))
        {
            cellTable = formattedCellsTable.get(key);
            for (;i < cells.length; i++)
            {
                if (cells[i] == old)
                    break;
            }
            return cellTable.get(i);
        }
        else
            return null;
	}

    /**
     * Returns the live inner table, keyed by index in cells, so edits to it change the stored
     * replacements.
     */
    public Hashtable<Integer,ReportCell> getFormattedCells(Vector<Integer> key)
    {
        if (hasFormattedCell(key) == false)
            return null;

        return formattedCellsTable.get(key);
    }

    /**
     * Records newCell as the formatted replacement of oldCell for this path; the cells array
     * itself is not changed.
     */
    public void replaceCell(ReportCell newCell, ReportCell oldCell, int [] tree)
    {
		addFormattedCell(newCell, oldCell, convertToVector(tree));
    }

	public boolean hasFormattedCell(int [] tree)
	{
		return hasFormattedCell(convertToVector(tree));
    }

	public boolean hasFormattedCell(ReportCell old, int [] tree)
	{
		return hasFormattedCell(old, convertToVector(tree));
    }

	public ReportCell getFormattedCell(ReportCell old, int [] tree)
	{
		return getFormattedCell(old, convertToVector(tree));
    }

    public Hashtable getFormattedCells(int [] tree)
    {
		return getFormattedCells(convertToVector(tree));
    }

	/**
	 * A null tree throws NullPointerException from the for-each; each int is autoboxed so the
	 * result compares equal to other keys built the same way.
	 */
	private Vector<Integer> convertToVector(int [] tree)
	{
    	Vector<Integer> v = new Vector<Integer>();
    	for (int element : tree)
        {
        	v.addElement(element);
        }

    	return v;
	}

    public Hashtable<Vector<Integer>,Hashtable<Integer,ReportCell>> getFormattedCellsTable()
    {
        return formattedCellsTable;
    }

	public void setFormattedCellsTable(Hashtable cellArray)
	{
		this.formattedCellsTable = null;
	}


	public int getFormattedCellsCount()
	{
		if (formattedCellsTable != null)
			return formattedCellsTable.size();
		else
			return 0;
	}

    /**
     * Copies only what ReportTableElement holds, leaving cells, flags and subsections of this
     * section untouched.
     */
    public void superCopy(ReportSection reportSection)
    {
        super.copy(reportSection);
    }

	/**
	 * With column offset 0 and separating index -1, the column adjustment is skipped; with
	 * isApplyTemplateOp false every cell is merged and guide lines and scripts are kept.
	 */
	public void copy(ReportSection reportSection)
    {
        copy(reportSection, 0, -1, null, null, false);
    }

	public void copy(ReportSection reportSection, int columnOffset, int separatingIndex, Vector columns, ReportCell[] globalFormatTemplates, boolean isApplyTemplateOp)
    {
        copy(reportSection, columnOffset, separatingIndex, columns, globalFormatTemplates, isApplyTemplateOp, false);
    }

	public void copy(ReportSection reportSection, int columnOffset, int separatingIndex, Vector columns, ReportCell[] globalFormatTemplates, boolean isApplyTemplateOp, boolean copyEmptySection)
	{
		copy(reportSection, columnOffset, separatingIndex, columns, globalFormatTemplates, isApplyTemplateOp, copyEmptySection, true);
	}

	public void copy(ReportSection reportSection, int columnOffset, int separatingIndex, Vector columns, ReportCell[] globalFormatTemplates, boolean isApplyTemplateOp, boolean copyEmptySection, boolean copyGuideLine)
	{
		copy(reportSection, columnOffset, separatingIndex, columns, globalFormatTemplates, isApplyTemplateOp, copyEmptySection, copyGuideLine, true);
	}

	public void copy(ReportSection reportSection, int columnOffset, int separatingIndex, Vector columns, ReportCell[] globalFormatTemplates, boolean isApplyTemplateOp, boolean copyEmptySection, boolean copyGuideLine, boolean applyScript)
	{
        copy(reportSection, columnOffset, separatingIndex, columns, globalFormatTemplates, isApplyTemplateOp, copyEmptySection,
                copyGuideLine, applyScript, false);
    }

    public void copy(ReportSection reportSection, int columnOffset, int separatingIndex, Vector columns, ReportCell[] globalFormatTemplates, boolean isApplyTemplateOp, boolean copyEmptySection, boolean copyGuideLine, boolean applyScript, boolean keepElt)
    {
         copy(reportSection, columnOffset, separatingIndex, columns, globalFormatTemplates, isApplyTemplateOp, copyEmptySection, copyGuideLine, applyScript, keepElt, null, null, null);
    }
 
    /**
     * Returns null for null input; otherwise takes the first of the two groups
     * getFirst2RowOfColumns returns and sorts it in ascending order 1, which is the same sort
     * argument addData uses for cells.
     */
    public static Vector<ReportElement> getFirstRowOfColumns(Vector<ReportElement> columns)
	{

	    if (columns == null)
	    {
	     	return null;
	    }

	    Vector<ReportElement>[] vec = ReportElement.getFirst2RowOfColumns(columns);

	    ReportElement[] elt = ReportElement.sortElement(ReportElement.convertToREltArray(vec[0]),1,true);
	    return ReportElement.convertToVector(elt);
	}

    /**
     * Same first group as getFirstRowOfColumns, returned in the order getFirst2RowOfColumns gave
     * it, without sorting.
     */
    public static Vector<ReportElement> getFirstRowOfUnsortedColumns(Vector<ReportElement> columns)
	{

	    if (columns == null)
	    {
	     	return null;
	    }

	    Vector[] vec = ReportElement.getFirst2RowOfColumns(columns);
        return vec[0];
    }

    /**
     * Merges reportSection into this section. Flags and the section style are taken directly. If a
     * column shift applies, the source's formulas are rewritten for the merge and restored
     * afterwards. Cells are then merged position by position, and the source's subsections are
     * copied into a fresh list. Template mode drops security maps and, if asked, scripts, and
     * guide lines can be stripped at the end.
     */
    public void copy(ReportSection reportSection, int columnOffset, int separatingIndex, Vector columns, ReportCell[] globalFormatTemplates, boolean isApplyTemplateOp, boolean copyEmptySection, boolean copyGuideLine, boolean applyScript, boolean keepElt, int [] fieldsCount, ReportSection parentHeader, Vector newColumns)
    {
        super.copy(reportSection);
        setRepeatOnEveryPage(reportSection.isRepeatOnEveryPage());
        setResetPageNumber(reportSection.isResetPageNumber());
        setNewExcelSheet(reportSection.isNewExcelSheet());
        // isModified is copied instead of set, so a clean source produces a clean copy even though
        // the base copy may have changed the width.
        this.isModified = reportSection.isModified;
        setSectionStyle(reportSection.getSectionStyle());

        ReportSection temp = null;
        // The column shift needs a nonzero offset, a non-negative split index, column data and at
        // least one source cell; otherwise the source's formulas are used as they are.
        if ((columnOffset != 0) && separatingIndex >= 0 && columns != null && reportSection.getCellCount() > 0)
        {
            ReportCell[] newCells = null;
            temp = new ReportSection();
            // temp holds a deep copy of the source's cells taken before adjustColumnIndex rewrites
            // them; near the end of this method they are put back into the source.
            temp.setDataForDeepCopy(reportSection.getData());
            // The target column count is newColumns' size when given, else columns' size;
            // adjustColumnIndex clamps shifted COL indices to one less than this number.
            reportSection.adjustColumnIndex(columnOffset, separatingIndex, columns, globalFormatTemplates, newColumns != null ? newColumns.size() : columns.size());

            if (newCells != null)
            {
                ReportCell columnHeaderSettings = null;
                ReportCell stringFormulaSettings = null;
                ReportCell logicFormulaSettings = null;
                ReportCell numericFormulaSettings = null;
                ReportCell timeFormulaSettings = null;
                if (globalFormatTemplates != null && globalFormatTemplates.length > 0) stringFormulaSettings = globalFormatTemplates[0];
                if (globalFormatTemplates != null   && globalFormatTemplates.length > 1) columnHeaderSettings = globalFormatTemplates[1];
                if (globalFormatTemplates != null && globalFormatTemplates.length > 2) logicFormulaSettings = globalFormatTemplates[2];
                if (globalFormatTemplates != null && globalFormatTemplates.length > 3) numericFormulaSettings = globalFormatTemplates[3];
                if (globalFormatTemplates != null && globalFormatTemplates.length > 4) timeFormulaSettings = globalFormatTemplates[4];

                double supposeXPos = 0;
                if ((separatingIndex - 1 >= 0) && (separatingIndex - 1 < columns.size()))
                    supposeXPos = ((ReportColumn)columns.elementAt(separatingIndex - 1)).getX() + ((ReportColumn)columns.elementAt(separatingIndex - 1)).getWidth();

                for (ReportCell newCell : newCells)
                {
                    if (newCell != null)
                    {
                        double x = newCell.getX();
                        boolean isVisible;
                        isVisible = newCell.isVisible();

                        if (idExists(newCell.getID(), reportSection.getData()))
                        {
                            newCell.setID(getID(), reportSection.getData());
                        }
                        if (reportSection.getCellCount() > 0 && (reportSection.getData((reportSection.getCellCount()-1 ))!= null)
                            && !(reportSection.getData((reportSection.getCellCount()-1 )) instanceof ReportLine))
                            newCell.applyTemplate(reportSection.getData((reportSection.getCellCount()-1 )), true);

                        if (newCell instanceof ColumnHeader && columnHeaderSettings != null)
                        {
                            newCell.applyTemplate(columnHeaderSettings, true);
                            x = x * columnHeaderSettings.getWidth() + supposeXPos;
                        }
                        else if (stringFormulaSettings != null && FormatUtil.isFormatAppliabled(newCell.getDataFormat(), stringFormulaSettings.getDataFormat()))
                        {
                            newCell.applyTemplate(stringFormulaSettings, true);
                            x = x * stringFormulaSettings.getWidth() + supposeXPos;
                        }
                        else if (logicFormulaSettings != null && FormatUtil.isFormatAppliabled(newCell.getDataFormat(), logicFormulaSettings.getDataFormat()))
                        {
                           newCell.applyTemplate(logicFormulaSettings, true);
                           x = x * logicFormulaSettings.getWidth() + supposeXPos;
                        }
                        else if (numericFormulaSettings != null && FormatUtil.isFormatAppliabled(newCell.getDataFormat(), numericFormulaSettings.getDataFormat()))
                        {
                            newCell.applyTemplate(numericFormulaSettings, true);
                            x = x * numericFormulaSettings.getWidth() + supposeXPos;
                        }
                        else if (timeFormulaSettings != null && FormatUtil.isFormatAppliabled(newCell.getDataFormat(), timeFormulaSettings.getDataFormat()))
                        {
                           newCell.applyTemplate(timeFormulaSettings, true);
                           x = x * timeFormulaSettings.getWidth() + supposeXPos;
                        }
                        newCell.setX(x);
                        newCell.setVisible(isVisible);
                        reportSection.addData(newCell);
                    }
                }
            }
        }

        // The merge is skipped only in template mode, when the source is empty and
        // copyEmptySection is false; in that case this section keeps its own cells.
        if (!isApplyTemplateOp || copyEmptySection
                || (reportSection.getData() != null && reportSection.getData().length > 0))
        {
			// Line-only sections (all horizontal ReportLines) in keepElt mode append the source's
			// cells to this section's existing ones instead of replacing them, and each append
			// re-sorts.
			if (reportSection.isLineOnly() && keepElt && (reportSection.getData() != null && reportSection.getData().length > 0))
			{
				for (ReportCell cell : reportSection.cells)
				{
					this.addData(cell);
				}
			}
			else
			{
				// newCells is the source's own array, not a copy. Entries replaced below therefore
				// also change the source's cells, and after setData both sections hold the same
				// array.
				ReportCell newCells[] = reportSection.getData();
				for (int j=0; j<newCells.length; j++) {
					ReportCell newCell = newCells[j];
					// A position matches only when this section has a cell at that index with the
					// same ID and the same runtime class. The existing object is then kept and
					// updated from the source; otherwise the source's cell object is used.
					if (j < cells.length &&
							cells[j].getID().equals(newCell.getID()) &&
							cells[j].getClass().equals(newCell.getClass()))
					{
						// Keeping this section's cell preserves references to it held elsewhere,
						// while its appearance and content are taken from the template.
						newCells[j] = cells[j];
						newCells[j].applyTemplate(newCell);
						if (newCells[j] instanceof ColumnHeader)
						{
							((ColumnHeader)newCells[j]).isFormula = ((ColumnHeader)newCell).isFormula;
							newCells[j].setText(newCell.getText());
							// copyTemplate may make the cell visible; a header that was hidden
							// before the copy is hidden again, so templates never unhide a header.
							boolean visible = newCells[j].isVisible();
							newCells[j].copyTemplate(newCell);
							if (!visible && newCells[j].isVisible()) newCells[j].setVisible(false);
						}
						else if (newCells[j] instanceof RBColumnHeader)
						{
							((RBColumnHeader)newCells[j]).isFormula = ((RBColumnHeader)newCell).isFormula;
						}
						else
						{
							// Plain cells take the source's text, full template and data format.
							newCells[j].setText(newCell.getText());
							newCells[j].copyTemplate(newCell);
							newCells[j].setDataFormat(newCell.getDataFormat());
						}
					}
				}
            // The array is stored only when the non-line-only branch ran, so the line-only path
            // above relies solely on addData.
            setData(newCells);
            if (isApplyTemplateOp)
            {
                for (int i=0; i<cells.length; i++)
                {
                    // Template mode drops each cell's security map, and when applyScript is false
                    // also the script name, object and script text, so a template brings layout
                    // only.
                    cells[i].securityMap = null;
                    if (!applyScript)
                    {
                        cells[i].setScriptName(null);
                        cells[i].setScriptObj(null);
                        cells[i].setScript(null);
                    }
                }
            }
			}
        }
        // Every source subsection is copied into a new section first; whether it is kept depends
        // on the same emptiness rule as the cells above.
        Vector<ReportSection> newSectionList = new Vector<ReportSection>();
        for (int i=0; i<reportSection.sectionList.size(); i++)
        {
            ReportSection subSection = reportSection.sectionList.elementAt(i);
            ReportSection _subSection = new ReportSection();
            // The single-argument copy is used, so subsections get no column shift, are not in
            // template mode, and keep their guide lines until the check below.
            _subSection.copy(subSection);
            if (!isApplyTemplateOp ||
                    copyEmptySection ||
                    (_subSection.getData() != null && _subSection.getData().length > 0))
            {
                newSectionList.addElement(_subSection);
                // The parent link is set only on kept copies; copies discarded in favour of this
                // section's old subsection never become part of the tree.
                _subSection.parentSection = this;
                if (isApplyTemplateOp && !applyScript)
                {
                    //remove scripts from the elements of this subsection
                    for (int j=0; j<_subSection.getCellCount(); j++)
                    {
                        _subSection.getData(j).setScriptName(null);
                        _subSection.getData(j).setScriptObj(null);
                        _subSection.getData(j).setScript(null);
                    }
                }
            }
            else if (sectionList.size() > i)
            {
                newSectionList.addElement(sectionList.elementAt(i));
            }
            // This runs on the copy even when the copy was not kept, which has no effect on the
            // result because that object is not referenced afterwards.
            if (!copyGuideLine)
            {
                _subSection.setData(_subSection.getDataNoGuideLine());
            }
        }
        sectionList = newSectionList;

        // Restores the source's pre-shift cells, so after the copy the source's formulas and x
        // positions read as before.
        if (temp!=null)
        {
            reportSection.setData(temp.getData());
        }
        // getDataNoGuideLine also resets snapping on the remaining cells, so a copy made without
        // guide lines loses both.
        if (!copyGuideLine)
        {
            this.setData(this.getDataNoGuideLine());
        }
    }

	/**
	 * Counts CBAggrColumn entries whose break level equals aggrIdx and whose break value index
	 * equals colBkVal; other column types are ignored.
	 */
	int countAggrColumns(Vector<ReportElement> columns, int aggrIdx, int colBkVal)
    {
    	int ct = 0;
    	for(int i = 0; i < columns.size(); i++)
    	{
    		if (columns.elementAt(i) instanceof CBAggrColumn &&
    				((CBAggrColumn)columns.elementAt(i)).getColBreakLevel() == aggrIdx &&
    				((CBAggrColumn)columns.elementAt(i)).getColBreakValueIndex() == colBkVal)
    			ct++;
    	}

    	return ct;
    }

	/**
	 * True when every cell is a horizontal ReportLine, and also true for an empty section, so
	 * callers check for data separately.
	 */
	boolean isLineOnly()
	{
		for (int i = 0; i < cells.length; i++)
		{
			if (!(cells[i] instanceof ReportLine) || ((ReportLine)cells[i]).isVertical())
				return false;
		}

		return true;
	}

	/**
	 * Creates independent copies of the source's cells and subsections. Cells go through
	 * setDataForDeepCopy's type dispatch. Each subsection is first created with addSection, which
	 * gives it a new numbered ID, and is then deep-copied; if that copy throws, the new empty
	 * subsection stays in the list.
	 */
	public void deepCopy(ReportSection reportSection)
	{
		super.deepCopy(reportSection);
		setRepeatOnEveryPage(reportSection.isRepeatOnEveryPage());
		setResetPageNumber(reportSection.isResetPageNumber());
		setNewExcelSheet(reportSection.isNewExcelSheet());
		isModified = reportSection.isModified;
		setDataForDeepCopy(reportSection.getData());
        setSectionStyle(reportSection.getSectionStyle());

		sectionList = new Vector<ReportSection>();

		if (reportSection.sectionList != null)
		{
			for (int i=0; i<reportSection.sectionList.size(); i++)
			{
				ReportSection section = addSection();
				try
				{
					section.deepCopy(reportSection.getSection(i));
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/**
	 * Applies reportSection as a template, copying empty sections and scripts by default.
	 */
	public void copyTemplate(ReportSection reportSection)
	{
		copyTemplate(reportSection, true);
	}

	public void copyTemplate(ReportSection reportSection, boolean copyEmptySection)
	{
		copyTemplate(reportSection, copyEmptySection, true);
	}

	public void copyTemplate(ReportSection reportSection, boolean copyEmptySection, boolean applyScript)
	{
		copyTemplate(reportSection, copyEmptySection, applyScript, null, null);
	}

	/**
	 * Runs copy in template mode without guide lines, but keeps this section's own sub-report
	 * cells and subsections. They are captured before the copy and merged back by copyTemplates
	 * afterwards, so a template never brings in or removes sub-reports.
	 */
	public void copyTemplate(ReportSection reportSection, boolean copyEmptySection, boolean applyScript, Vector columns, int[] fieldsCount)
	{
		Vector<ReportCell> oldsubreports = getOldSubReports();
        Vector<ReportSection> oldSectionList = sectionList;
        copy(reportSection, 0, -1, columns, null, true, copyEmptySection, false, applyScript, false, fieldsCount, null, null);
        copyTemplates(oldsubreports, oldSectionList);
	}

	/**
	 * Any exception while scanning, such as a null cells array, is swallowed and yields whatever
	 * was collected so far, possibly an empty vector.
	 */
	protected Vector<ReportCell> getOldSubReports()
	{
		ReportCell[] oldData = getData();
		Vector<ReportCell> oldsubreports = new Vector<ReportCell>();
		try
		{
			for (ReportCell element : oldData)
			{
				if (element instanceof SubReportObject)
                {
                	oldsubreports.addElement(element);
                }
            }
		}catch (Exception e) { }

		return oldsubreports;
	}

	/**
	 * Restores state after a template copy. Sub-reports that came from the template are removed
	 * and the saved ones re-added. Each old subsection at an index the template also has takes the
	 * template subsection's layout and replaces it in the list. Old subsections beyond the
	 * template's count are appended, and if the template had none the old list is kept with guide
	 * lines stripped.
	 */
	protected void copyTemplates(Vector<ReportCell> oldsubreports, Vector<ReportSection> oldSectionList)
	{
		getData();
        try
        {
            // Removes sub-reports from this section and, through recursion, from all nested
            // sections before the saved ones are added back with addData.
            removeAllSubReports();
            for (int i=0;i<oldsubreports.size(); i++)
                addData(oldsubreports.elementAt(i));
        }catch (Exception e) { }

        if (sectionList != null)
        {
            for (int i=0; i<sectionList.size(); i++)
            {
                sectionList.elementAt(i).removeAllSubReports();
            }
        }

        if (oldSectionList != null)
        {
            if (sectionList != null && sectionList.size() > 0)
            {
                for (int i=0; i<oldSectionList.size(); i++)
                {
                    if (i<sectionList.size())
                    {
                        try
                        {
                            // The old subsection object stays in the tree and only takes its
                            // layout from the new one. This keeps its identity and, through
                            // copyTemplate, its own sub-reports.
                            oldSectionList.elementAt(i).copyTemplate(sectionList.elementAt(i));
                            // Inserting at i and then removing i+1 swaps the template copy for the
                            // old subsection without shifting the elements that follow.
                            sectionList.insertElementAt(oldSectionList.elementAt(i), i);
                            sectionList.removeElementAt(i+1);
                        }
                        catch (Exception e){}
                    }
                    else
                    {
                        sectionList.addElement(oldSectionList.elementAt(i));
                    }
                }
            }
            else
            {
                sectionList = oldSectionList;
                for(int i=0;i<sectionList.size();i++)
                {
                    sectionList.elementAt(i).setData(sectionList.elementAt(i).getDataNoGuideLine());
                }
            }
        }
	}

	/**
	 * Walks a snapshot backwards so each removeData leaves lower indices valid: cells [A, S1, B,
	 * S2] lose index 3 and then index 1, leaving [A, B]. Subsections are cleaned recursively.
	 */
	private void removeAllSubReports()
	{
		ReportCell[] oldData = getData();
		for (int i=oldData.length-1;i>=0; i--)
		{
			if (oldData[i] instanceof SubReportObject)
			{
				removeData(i);
			}
		}

		if (sectionList != null)
		{
			for (int i=0; i<sectionList.size(); i++)
			{
				sectionList.elementAt(i).removeAllSubReports();
			}
		}
	}

    /**
     * Applies templates pairwise only up to the shorter of the two cell arrays, so extra cells on
     * either side are left alone; afterwards both sections share one sectionList object.
     */
    @Deprecated
	public void applyTemplate(ReportSection reportSection)
	{
		super.applyTemplate(reportSection);
		setRepeatOnEveryPage(reportSection.isRepeatOnEveryPage());
		setResetPageNumber(reportSection.isResetPageNumber());
		setNewExcelSheet(reportSection.isNewExcelSheet());
		isModified = reportSection.isModified;
		if (cells!=null && reportSection.cells!=null)
		{
			int len = cells.length<reportSection.cells.length?cells.length:reportSection.cells.length;
			for (int i=0; i<len; i++)
			{
				cells[i].applyTemplate(reportSection.cells[i]);
			}
		}
		sectionList = reportSection.sectionList;
        setSectionStyle(reportSection.getSectionStyle());
	}

	/**
	 * Returns the cells grouped into rows of equal y, each row ordered by x, as built by
	 * getReportCellForHTML.
	 */
	public Vector getCellForHTML()
	{
		return getReportCellForHTML(cells);
	}

	public Vector getTextCellForHTML()//do not include images and subreports
	{
		return getTextCellForHTML(false);
	}

	/**
	 * Excludes images and sub-reports. With reverseOrder the filtered cells are handed over in the
	 * opposite array order; getReportCellForHTML then groups them into rows.
	 */
	public Vector getTextCellForHTML(boolean reverseOrder)//do not include images and subreports
	{
		Vector<ReportCell> _vecCells = new Vector<ReportCell>();
		Vector vecCells; 

		for (ReportCell cell : cells)
		{
			if (!(cell instanceof ReportImage) && !(cell instanceof SubReportObject))
			{
				_vecCells.addElement(cell);
			}
		}

		ReportCell[] arrCells = new ReportCell[_vecCells.size()];
		int j = 0;
		if (reverseOrder)
			j = arrCells.length-1;

		for (int i=0; i<arrCells.length; i++)
		{
			arrCells[i] = _vecCells.elementAt(j);
			if (reverseOrder)
				j = j-1;
			else
				j++;
		}

		vecCells = getReportCellForHTML(arrCells);

		return vecCells;
	}

	/**
	 * Only sub-report cells, grouped into rows the same way as the other HTML getters; the result
	 * is empty rather than null when there are none.
	 */
	public Vector getSubReportForHTML()
	{
		Vector vecCells = new Vector(); 

		for (ReportCell cell : cells)
		{
			if (cell instanceof SubReportObject)
			{
				vecCells.addElement(cell);
			}
		}

		ReportCell[] arrCells = new ReportCell[vecCells.size()];

		for (int i=0; i<arrCells.length; i++)
		{
			arrCells[i] = (ReportCell)vecCells.elementAt(i);
		}

		vecCells = getReportCellForHTML(arrCells);

		return vecCells;
	}
	public int getCellCount()
	{
		if (cells==null)
			return 0;
		else
			return cells.length;
	}
	
	/**
	 * A section counts as having nothing to draw when it is hidden, has no cell array, has no
	 * cells, or holds exactly one cell that is a ColumnWrap.
	 */
	public boolean hasNoDrawableData()
	{
		if (!isVisible() ||
				getData() == null ||
				getCellCount() == 0)
			return true;
		else if (getCellCount() == 1 &&
				(cells[0] instanceof ColumnWrap))
			return true;
		else
			return false;
	}
	
	/**
	 * Cells stored under the path key make the section drawable even if it is hidden or otherwise
	 * empty; without them the plain rules above apply.
	 */
	public boolean hasNoDrawableData(Vector key)
	{
		if (hasSectionCells(key))
			return false;
		else if (!isVisible() ||
				getData() == null ||
				getCellCount() == 0)
			return true;
		else if (getCellCount() == 1 &&
				(cells[0] instanceof ColumnWrap))
			return true;
		else
			return false;
	}

	public ReportCell[] getData()
	{
		return cells;
	}

	/**
	 * Skips cells whose custom ID is the group-footer ID and adds the cells of direct subsections
	 * only, since each is called with false.
	 */
	public ReportCell[] getData(boolean includeSubSections)
	{
		Vector list = new Vector();
		ReportCell [] temp;
		for(int i=0;i<cells.length;i++)
		{
			// getCustomID is dereferenced without a null check here, unlike customIDExists and
			// isQuickDesignerCustomCell.
			if (!cells[i].getCustomID().equals(GROUP_FOOTER_ID))
				list.addElement(cells[i]);   			
		}

		if (sectionList!=null && includeSubSections)
		{
			for(int i=0; i<sectionList.size(); i++)
			{
				temp = sectionList.elementAt(i).getData(false);
				QbUtil.addArrayToVector(list, temp);
			}
		}

		temp = new ReportCell[list.size()];
		for(int i=0;i<list.size();i++)
			temp[i]=(ReportCell)list.elementAt(i);
		return temp;
	}

	/**
	 * Matches by reference against this section and, when asked, its direct subsections only.
	 */
	public boolean sameSection(ReportElement _sec, boolean includeSubSections)
	{
		if (this==_sec)
		{
			return true;
		}
		if (sectionList!=null  && includeSubSections)
		{
			for(int i=0; i<sectionList.size(); i++)
			{
				if (((ReportSection)sectionList.elementAt(i))==_sec)
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Counts non-guide-line cells first so the result array has the exact size. Every cell kept
	 * also has both snap settings set to 0 on the live object, which affects this section even if
	 * the returned array is discarded.
	 */
	public ReportCell[] getDataNoGuideLine()
	{
		int count = cells.length;
		for (ReportCell cell : cells)
		{
			if (cell instanceof GuideLine)
				count--;
		}
		ReportCell temp[] = new ReportCell[count];
		count = 0;
		for(int i=0; i<cells.length; i++)
		{
			if (!(cells[i] instanceof GuideLine))
			{
				cells[i].setSnap((short)0);//no snap
				cells[i].setVSnap((short)0);//no snap
				temp[count] = cells[i];
				count++;
			}
		}
		return temp;
	}

	/**
	 * No bounds check; an index outside 0..getCellCount()-1 throws ArrayIndexOutOfBoundsException.
	 */
	public ReportCell getData(int i)
	{
		return cells[i];
	}
	
	/**
	 * Leaves out the column-break header and footer types (CBColumnHeader, RBColumnHeader,
	 * CBAggrColHeader, CBColumnFooter, CBAggrColFooter) and keeps every other cell in order.
	 */
	public ReportCell[] getDataIgnoreRepeatCells()
	{
		Vector ncells = new Vector();
		for(int i=0;i<cells.length;i++)
		{
			if (!(cells[i] instanceof CBColumnHeader) &&
				!(cells[i] instanceof RBColumnHeader) &&
				!(cells[i] instanceof CBAggrColHeader) &&
				!(cells[i] instanceof CBColumnFooter) &&
				!(cells[i] instanceof CBAggrColFooter))
				ncells.add(cells[i]);			
		}
		ReportCell [] cArr = new ReportCell[ncells.size()];
		for(int i=0;i<cArr.length;i++)
		{
			cArr[i] = (ReportCell)ncells.elementAt(i);
		}
		return cArr;
	}
	
	public ReportCell[] getDataIgnoreReportImages()
	{
		Vector ncells = new Vector();
		for(int i=0;i<cells.length;i++)
		{
			if (!(cells[i] instanceof ReportImage))
				ncells.add(cells[i]);			
		}
		ReportCell [] cArr = new ReportCell[ncells.size()];
		for(int i=0;i<cArr.length;i++)
		{
			cArr[i] = (ReportCell)ncells.elementAt(i);
		}
		return cArr;
	}

	/**
	 * Returns the first CBColumnHeader whose break value index matches. With no match it returns
	 * the last CBColumnHeader seen, and with none at all the cast is applied to the last cell of
	 * the array. For headers with indices 0, 1, 2, asking for 5 returns the one with index 2.
	 */
	public CBColumnHeader getFirstCBColumnHeader(int colBkValIdx)
	{
		int backup = cells.length-1;
		for(int i=0; i<cells.length; i++)
		{
			if(cells[i] instanceof CBColumnHeader)
			{
				backup = i;
				if (((CBColumnHeader)cells[i]).getColBreakValueIndex() == colBkValIdx)
					return (CBColumnHeader)cells[i];
			}
		}
		return (CBColumnHeader)cells[backup];
	}

	public ReportCell getFirstCBColumnFooter(int colBkValIdx)
	{
		for(ReportCell cell : cells)
		{
			if (cell instanceof CBColumnFooter &&
					((CBColumnFooter)cell).getColBreakValueIndex() == colBkValIdx)
				return cell;
		}
		return null;
	}
	
	/**
	 * Same fallback rule as getFirstCBColumnHeader, limited to headers of the given break level
	 * and without a cast: with no match the last header of that level is returned, otherwise the
	 * last cell.
	 */
	public ReportCell getFirstCBAggrColHeader(int level, int colBkValIdx)
    {
		int backup = cells.length-1;
		for(int i=0; i<cells.length; i++)
		{
			if(cells[i] instanceof CBAggrColHeader && ((CBAggrColHeader)cells[i]).getColBreakLevel() == level)
			{
				backup = i;
				if (((CBAggrColHeader)cells[i]).getColBreakValueIndex() == colBkValIdx)
					return cells[i];
			}
		}
		return cells[backup];
    }
	
	/**
	 * Returns the first RBColumnHeader of the given break level, or null when there is none.
	 */
	public ReportCell getFirstRBColumnHeader(int level)
    {
		for(ReportCell cell : cells)
		{
			if(cell instanceof RBColumnHeader && ((RBColumnHeader)cell).getColBreakLevel() == level)
			{
				return cell;
			}
		}
		return null;
    }
	
	public ReportCell getFirstCBAggrColFooter(int level, int colBkValIdx)
    {
		for(ReportCell cell : cells)
		{
			if(cell instanceof CBAggrColFooter && ((CBAggrColFooter)cell).getColBreakLevel() == level &&
					((CBAggrColFooter)cell).getColBreakValueIndex() == colBkValIdx)
				return cell;
		}
		return null;
    }
	
    /**
     * Searches the section and all nested sections, in two passes. A match on ID anywhere in this
     * section wins over a custom-ID match, so a cell with ID "X" is returned even if an earlier
     * cell has custom ID "X". Subsections are searched in list order, each with the same two
     * passes.
     */
    public ReportCell getData(String cellId)
    {
        for(ReportCell cell : cells)
        {
            if(cell.getID().equals(cellId))
                return cell;
        }

        for(ReportCell cell : cells)
        {
            if(cell.getCustomID().equals(cellId))
                return cell;
        }

        if(sectionList==null)
        {
            return null;
        }
        else
        {
            for(int i=0; i<sectionList.size(); i++)
            {
                ReportCell temp = sectionList.elementAt(i).getData(cellId);
                if (temp!=null)
                {
                    return temp;
                }
            }
        }
        return null;

    }

	/**
	 * The index is not checked against the key's list size, so an index past the end throws from
	 * Vector.elementAt.
	 */
	public ReportCell getSectionCell(int i, Vector<Integer> key)
	{
		if (key != null && hasSectionCells(key))
		{
			Vector<ReportCell> cellVector = getSectionCells(key);
			return cellVector.elementAt(i);
		}
		return null;
	}

    /**
     * The same vector is passed through the base element, every cell and every subsection in turn,
     * each returning the possibly extended vector.
     */
    public Vector<Color> getAllColors(Vector<Color> colors)
    {
        colors = super.getAllColors(colors);
        for (ReportCell cell : cells)
            colors = cell.getAllColors(colors);
        if (sectionList != null)
        {
            for (int i=0; i<sectionList.size(); i++)
            {
            	colors = sectionList.elementAt(i).getAllColors(colors);
            }
        }
        return colors;

    }
	
	@Override	
	public String [] getSecurityLevels()
	{
		Vector<String> levels = new Vector<String>();
		String temp[] = super.getSecurityLevels();
		for (String element : temp)
			levels.addElement(element);
		for (ReportCell cell : cells)
		{
			temp = cell.getSecurityLevels();
			for (int j=0; j<temp.length; j++)
			{
				if (!levels.contains(temp[j]))
					levels.addElement(temp[j]);
			}
		}

		if (sectionList != null)
		{
			for (int i=0; i<sectionList.size(); i++)
			{
				temp = sectionList.elementAt(i).getSecurityLevels();
				for (int j=0; j<temp.length; j++)
				{
					if (!levels.contains(temp[j]))
						levels.addElement(temp[j]);
				}
			}
		}

		String [] ls = new String[levels.size()];
		for (int i=0; i<ls.length; i++)
		{
			ls[i] = levels.elementAt(i);
		}
		return ls;
	}
	
	@Override	
	public String [] getSecuredScripts()
	{
		Vector<String> scripts = new Vector<String>();
		String temp[] = super.getSecuredScripts();
		for (String element : temp)
			scripts.addElement(element);
		for (ReportCell cell : cells)
		{
			temp = cell.getSecuredScripts();
			for (int j=0; j<temp.length; j++)
			{
				if (!scripts.contains(temp[j]))
					scripts.addElement(temp[j]);
			}
		}

		if (sectionList != null)
		{
			for (int i=0; i<sectionList.size(); i++)
			{
				temp = sectionList.elementAt(i).getSecuredScripts();
				for (int j=0; j<temp.length; j++)
				{
					if (!scripts.contains(temp[j]))
						scripts.addElement(temp[j]);
				}
			}
		}

		String [] ls = new String[scripts.size()];
		for (int i=0; i<ls.length; i++)
		{
			ls[i] = scripts.elementAt(i);
		}
		return ls;
	}

	/**
	 * Pushes the level's settings to the section itself, each cell and, recursively, every
	 * subsection.
	 */
	public void setSecurityLevelProperties(String levelName, ReportElement level)
	{
		super.setSecurityLevelProperties(levelName, level);
		for (ReportCell cell : cells)
		{
			cell.setSecurityLevelProperties(levelName, level);
		}

		if (sectionList != null)
		{
			for (int i=0; i<sectionList.size(); i++)
			{
				sectionList.elementAt(i).setSecurityLevelProperties(levelName, level);
			}
		}
	}

	/**
	 * Only sub-reports whose file name equals filename exactly receive the object; the walk covers
	 * all nesting levels.
	 */
	public void setReportObjectForSubReports(String filename, ISubReport rptobject)
	{
		for (ReportCell cell : cells)
		{
			if (cell instanceof SubReportObject)
			{
				SubReportObject sr = (SubReportObject)cell;
				if (sr.getFileName()!=null && sr.getFileName().equals(filename))
				{
					sr.setSubReport(rptobject);
				}
			}
		}

		if (sectionList != null)
		{
			for (int i=0; i<sectionList.size(); i++)
			{
				sectionList.elementAt(i).setReportObjectForSubReports(filename, rptobject);
			}
		}
	}

	/**
	 * Exact, case-sensitive match on the old file name, applied through the whole subsection tree.
	 */
	public void updateSubReportFileName(String oldfilename, String newfilename)
	{
		for (ReportCell cell : cells)
		{
			if (cell instanceof SubReportObject)
			{
				SubReportObject sr = (SubReportObject)cell;
				if (sr.getFileName()!=null && sr.getFileName().equals(oldfilename))
				{
					sr.setFileName(newfilename);
				}
			}
		}

		if (sectionList != null)
		{
			for (int i=0; i<sectionList.size(); i++)
			{
				sectionList.elementAt(i).updateSubReportFileName(oldfilename, newfilename);
			}
		}
	}

	/**
	 * Only charts and sub-reports take these parameters; other cell types are ignored.
	 */
	public void setHTMLParameters(String dirLocation, String url, String fileName)
	{
		for (ReportCell cell : cells)
		{
			if (cell instanceof ReportChartObject)
			{
				((ReportChartObject)cell).setHTMLParameters(dirLocation, url, fileName);
			}
			else if (cell instanceof SubReportObject)
			{
				((SubReportObject)cell).setHTMLParameters(dirLocation, url, fileName);
			}
		}

		if (sectionList != null)
		{
			for (int i=0; i<sectionList.size(); i++)
			{
				sectionList.elementAt(i).setHTMLParameters(dirLocation, url, fileName);
			}
		}

	}
	
	/**
	 * For charts, the cell text holds the chart's location. When Report.applyChartPathToAllCharts
	 * is set or the chart uses report data, that location is moved into path and keeps its file
	 * name. Backslashes become slashes and a trailing slash is ensured, so a path of C:\out
	 * becomes C:/out/ before the file name is appended.
	 */
	public void setChartPath(String path)
	{
		for (int i=0; i<cells.length; i++)
		{
			if (cells[i] instanceof ReportChartObject)
			{
				if (Report.applyChartPathToAllCharts || 
						((ReportChartObject)cells[i]).isReportDataUsed())
				{
					String loc = cells[i].getText();
					// Charts with no location are left as they are.
					if (loc==null || loc.trim().equals(""))
					{
						continue;
					}
					loc = loc.replace('\\','/');
					// path is normalised inside the loop, so sub-reports and subsections receive
					// the slash form only if a chart was processed before them.
					path = path.replace('\\','/');
					if (!path.endsWith("/"))  path += "/";
					String fileName = QbUtil.getFileName(loc);
					cells[i].setText(path+fileName);
				}
			}
			else if (cells[i] instanceof SubReportObject)
			{
				((SubReportObject)cells[i]).setChartPath(path);
			}
		}
		if (sectionList != null)
		{
			for (int i=0; i<sectionList.size(); i++)
			{
				sectionList.elementAt(i).setChartPath(path);
			}
		}
	}
	
	/**
	 * Same directory replacement as setChartPath, applied to plain images with a URL; charts,
	 * lines and grids are excluded. When IOUtil.isURL accepts the path a URL is built, otherwise a
	 * file path is set. Any failure is printed and the next cell is processed.
	 */
	public void setImagePath(String path)
	{
		for (int i=0; i<cells.length; i++)
		{
			if(cells[i] instanceof ReportImage && 
					!(cells[i] instanceof ReportChartObject) && 
					!(cells[i] instanceof ReportLine) && 
					!(cells[i] instanceof ReportGrid) &&
					((ReportImage)cells[i]).getImageURL() != null)
			{
				String loc = ((ReportImage)cells[i]).getImageURL().toString();
				if (loc==null || loc.trim().equals(""))
				{
					continue;
				}
				loc = loc.replace('\\','/');
				path = path.replace('\\','/');
				if (!path.endsWith("/"))  path += "/";
				String fileName = QbUtil.getFileName(loc);
				try
				{
					if (IOUtil.isURL(path))
						((ReportImage)cells[i]).setImageURL(new URL(path + fileName), true);
					else
						((ReportImage)cells[i]).setImagePath(path + fileName, true);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			else if (cells[i] instanceof SubReportObject)
			{
				((SubReportObject)cells[i]).setImagePath(path);
			}
		}
		if (sectionList != null)
		{
			for (int i=0; i<sectionList.size(); i++)
			{
				sectionList.elementAt(i).setImagePath(path);
			}
		}
	}
	
	/**
	 * Rewrites each sub-report's file name into path while keeping the file name. A null path
	 * leaves the whole tree untouched; sub-reports without a file name are skipped.
	 */
	public void setSubReportPath(String path)
	{
		if (path==null)
			return;
		for (ReportCell cell : cells)
		{
			if (cell instanceof SubReportObject)
			{
				String loc = ((SubReportObject)cell).getFileName();
				if (loc==null || loc.trim().equals(""))
				{
					continue;
				}
				loc = loc.replace('\\','/');
				path = path.replace('\\','/');
				if (!path.endsWith("/"))  path += "/";
				String fileName = QbUtil.getFileName(loc);
				((SubReportObject)cell).setFileName(path+fileName);
			}
		}
		if (sectionList != null)
		{
			for (int i=0; i<sectionList.size(); i++)
			{
				sectionList.elementAt(i).setSubReportPath(path);
			}
		}
	}
	
	/**
	 * The returned indices are positions in the key's section-cell list, not in cells. Null is
	 * returned when nothing contains the point or the key has no list.
	 */
	public int [] findSectionCellIndex(double cx, double cy, Vector<Integer> key)
	{
		Vector<Integer> index = new Vector<Integer>();
		if (key != null && hasSectionCells(key))
		{
			Vector<ReportCell> cellVector = getSectionCells(key);

			for (int i=0; i<cellVector.size(); i++)
			{
				ReportCell cell = cellVector.elementAt(i);
				if (cell.contains(cx, cy))
				{
					index.addElement(i);
				}
			}
		}
		if (index.size() == 0)
		{
			return null;
		}
		else
		{
			int[] indexArray = new int[index.size()];
			for (int i =0; i<index.size();i++)
			{
				// Parsing the Integer's text only unboxes it; the value is unchanged.
				indexArray[i] = Integer.parseInt(index.elementAt(i).toString());
			}
			return indexArray;
		}
	}

	/**
	 * Returns the first TableOfContents in this section's cells, in array order, that contains the
	 * point; subsections are not searched.
	 */
	public TableOfContents findTOC(double cx, double cy)
	{
		for (ReportCell cell : cells)
		{
			if (cell.contains(cx,cy) && (cell instanceof TableOfContents))
			{
					return (TableOfContents)cell;
			}
		}
		return null;
	}

	/**
	 * Searches this section first and then each subsection recursively, returning the first
	 * TableOfContents found.
	 */
	public TableOfContents getTOC()
	{
		for (ReportCell cell : cells)
		{
			if (cell instanceof TableOfContents)
			{
					return (TableOfContents)cell;
			}
		}

		if(sectionList==null)
		{
			return null;
		}
		else
		{
			TableOfContents toc;
			for(int i=0; i<sectionList.size(); i++)
			{
				toc = (sectionList.elementAt(i)).getTOC();
				if (toc!=null)
				{
					return toc;
				}
			}
		}
		return null;
	}
	
	/**
	 * Indices are collected in ascending array order, and null rather than an empty array means no
	 * image was hit.
	 */
	public int [] findImageIndex(double cx, double cy, Vector key)
	{
		Vector<Integer> index = new Vector<Integer>();
		
		for (int i=0; i<cells.length; i++)
		{
			if (cells[i].contains(cx,cy)&&(cells[i] instanceof ReportImage))
			{
					index.addElement(i);
			}
		}
		
		if (index.size() == 0)
		{
			return null;
		}
		else
		{
			int[] indexArray = new int[index.size()];
			for (int i =0; i<index.size();i++)
			{
				indexArray[i] = Integer.parseInt(index.elementAt(i).toString());
			}
			return indexArray;
		}
	}
	
	
	//If pos insides two or more Elements, all indice of the elements will be returned
	//Elements of higher position level (in the front) will be returned first
	public int [] findReportCellIndex(double cx, double cy, Vector key)
	{
		// Scanning from the end of the array puts higher indices first: with cells 0, 1 and 2,
		// where 0 and 2 contain the point, the result is [2, 0]. Images are excluded here and
		// handled by findImageIndex.
		Vector<Integer> index = new Vector<Integer>();
		
		for (int i=cells.length-1; i>=0; i--)
		{
			if (cells[i].contains(cx,cy)&&!(cells[i] instanceof ReportImage))
			{
					index.addElement(i);
			}
		}
		
		if (index.size() == 0)
		{
			return null;
		}
		else
		{
			int[] indexArray = new int[index.size()];
			for (int i =0; i<index.size();i++)
			{
				indexArray[i] = Integer.parseInt(index.elementAt(i).toString());
			}
			return indexArray;
		}
	}
	
	/**
	 * Sorts by y and cuts the result into runs of cells whose y does not exceed the first y of the
	 * run, which after the ascending sort means equal y. Each run is sorted by x and added as one
	 * row. For y values 0, 0, 1.5, 1.5, 2 the rows hold 2, 2 and 1 cells; an empty input gives an
	 * empty vector.
	 */
	private Vector<ReportElement[]> getReportCellForHTML(ReportCell []areportcell)
	{
		Vector<ReportElement []> vector = new Vector<ReportElement []>();
		areportcell = (ReportCell[])sortElement(areportcell,SORT_Y,true);
		int i = 0;
		for(int j = 0; j < areportcell.length;)
		{    
		    double d = areportcell[i].getY();

		    // j starts each pass equal to i and counts the run, including the cell at i itself, so
		    // every pass advances by at least one.
		    for(int k = i; k < areportcell.length && !(areportcell[k].getY() > d); k++)
		        j++;

		    if(j > i)
		    {
				ReportCell[] areportcell1 = new ReportCell[j - i];
				for(int l = 0; l < areportcell1.length; l++)
				areportcell1[l] = areportcell[i + l];
					vector.addElement(sortElement(areportcell1, SORT_X, true));
			}
		    i = j;
		}
		return vector;
	}

        
    /**
     * Uses equals, unlike hasCell, which compares references.
     */
    public int indexOf(ReportCell reportcell)
    {
        for(int i = 0; i < cells.length; i++)
            if(cells[i].equals(reportcell))
                return i;
        return -1;
    }

    /**
     * Replaces the first cell with the same ID and returns its index, or -1. The section is not
     * marked modified and the array is not re-sorted.
     */
    public int update(ReportCell reportcell)
    {
        for(int i = 0; i < cells.length; i++)
            if(cells[i].getID().equals(reportcell.getID()))
            {
                cells[i] = reportcell;
                return i;
            }
        return -1;
    }

    /**
     * Expects 0 <= i < getCellCount(). If the removed cell has the section style's ID, the style
     * is cleared as well. A new shorter array is stored through setData, which marks the section
     * modified.
     */
    public void removeData(int i)
    {
        if(cells==null || cells.length == 0)
        {
            return;
        }
        
        if(sectionStyle!=null && cells[i].getID().equals(sectionStyle.getID()))
            sectionStyle = null;
            
        ReportCell areportcell[] = new ReportCell[cells.length - 1];
        int i1 = 0;
        for(int j = 0; j < cells.length; j++)
            if(j != i)
                areportcell[i1++] = cells[j];

        setData(areportcell);
    }

    public void removeData(ReportCell reportcell)
    {
        int index = indexOf(reportcell);
        if(index<0)
        {
        	return;
        }
        removeData(index);
    }

    public void setData(ReportCell reportcell, int i)
    {
        cells[i] = reportcell;
        isModified = true;
    }

    /**
     * Stores the caller's array itself, without copying or sorting; later changes the caller makes
     * to that array show in this section.
     */
    public void setData(ReportCell areportcell[])
    {
        cells = areportcell;
        isModified = true;
    }
	
	/**
	 * Fills cells with new objects copied from the given ones, chosen by runtime type. A cell
	 * matches the first instanceof test that applies, so reordering these branches can change
	 * which copy routine a cell receives. The fallback copies any other cell as a plain
	 * ReportCell.
	 */
	public void setDataForDeepCopy(ReportCell reportCell[])
	{
		ReportCell cell;

		int l = Array.getLength(reportCell);
		cells = new ReportCell[l];
		for(int i = 0; i < l; i++)
		{
			cell = reportCell[i];
			if (cell instanceof TableOfContents)
			{
			    cells[i] = new TableOfContents();
			    ((TableOfContents)cells[i]).copy((TableOfContents)cell);
			}
			else if(cell instanceof ReportChartObject)
			{
				cells[i]=new ReportChartObject();
				((ReportChartObject)cells[i]).deepCopy((ReportChartObject)cell);
			}
			else if(cell instanceof ColumnWrap)
			{
				cells[i]=new ColumnWrap(cell.getX());
				((ColumnWrap)cells[i]).deepCopy((ColumnWrap)cell);
			}
			else if(cell instanceof GuideLine)
			{
				// Guide lines are not duplicated: the same object ends up in both arrays.
				cells[i]= cell;
			}
			else if(cell instanceof ReportLine)
			{
				cells[i]=new ReportLine();
				((ReportLine)cells[i]).deepCopy((ReportLine)cell);
			}
			else if(cell instanceof ReportGrid)
			{
				cells[i]=new ReportGrid();
				((ReportGrid)cells[i]).deepCopy((ReportGrid)cell);
			}
			else if(cell instanceof ReportImage)
			{
				cells[i]=new ReportImage();
				((ReportImage)cells[i]).deepCopy((ReportImage)cell);
			}
			else if(cell instanceof SubReportObject)
			{
				cells[i]=new SubReportObject();
				((SubReportObject)cells[i]).deepCopy((SubReportObject)cell);
			}
			else if(cell instanceof ReportRTFObject)
			{
				cells[i]= new ReportRTFObject(null);
				((ReportRTFObject)cells[i]).deepCopy((ReportRTFObject)cell);
			}
			else if (cell instanceof CBColumnHeader)
			{
				cells[i]= new CBColumnHeader(((CBColumnHeader)cell).getColBreakValueIndex());
				((CBColumnHeader)cells[i]).deepCopy((CBColumnHeader)cell);
			}
			else if (cell instanceof RBColumnHeader)
			{
				cells[i]= new RBColumnHeader(((RBColumnHeader)cell).getColBreakLevel());
				((RBColumnHeader)cells[i]).deepCopy((RBColumnHeader)cell);
			}
			else if (cell instanceof CBAggrColHeader)
			{
				cells[i]= new CBAggrColHeader(((CBAggrColHeader)cell).getColBreakLevel(), ((CBAggrColHeader)cell).getColBreakValueIndex());
				((CBAggrColHeader)cells[i]).deepCopy((CBAggrColHeader)cell);
			}
			else if (cell instanceof ColumnHeader)
			{
				cells[i]= new ColumnHeader();
				((ColumnHeader)cells[i]).deepCopy((ColumnHeader)cell);
			}
			else if (cell instanceof CBColumnFooter)
			{
				cells[i]= new CBColumnFooter(((CBColumnFooter)cell).getColBreakValueIndex());
				((CBColumnFooter)cells[i]).deepCopy((CBColumnFooter)cell);
			}
			else if (cell instanceof CBAggrColFooter)
			{
				cells[i]= new CBAggrColFooter(((CBAggrColFooter)cell).getColBreakLevel(), ((CBAggrColFooter)cell).getColBreakValueIndex());
				((CBAggrColFooter)cells[i]).deepCopy((CBAggrColFooter)cell);
			}
			else if (cell instanceof ReportTitle)
			{
				cells[i]= new ReportTitle();
				((ReportTitle)cells[i]).deepCopy((ReportTitle)cell);
			}
			else
			{
				cells[i]=new ReportCell();
				cells[i].deepCopy(cell);
			}
		}
		isModified = true;

	}

	/**
	 * Sets the section ID, then gives every cell and every section-table cell that has a blank ID
	 * one built from the new ID. Cells that already have an ID keep it.
	 */
	public void setID(String newID)
	{
		super.setID(newID);
		if (cells == null)
			return;

		for (ReportCell cell : cells)
		{
	        if (cell.getID().equals(""))
	        {
	            cell.setID(newID, cells);
	        }
		}

		if (sectionCellsTable == null)
			return;

        Enumeration<Vector<Integer>> keys = sectionCellsTable.keys();
        while (keys.hasMoreElements())
        {
	        Vector<Integer> key = keys.nextElement();
	        if (hasSectionCells(key))
	        {
	        	Vector<?> cellArray = getSectionCells(key);
	        	if (cellArray != null)
	        	{
			        for (int j=0;j<cellArray.size();j++)
			        {
	        			ReportCell cell = (ReportCell)cellArray.elementAt(j);
				        if (cell.getID().equals(""))
				        {
		            		cell.setID(newID, QbUtil.toArray(cellArray));
				        }
			        }
			    }
	        }        
        }
	}


    /**
     * Searches the whole tree; cells whose custom ID is null are skipped rather than compared.
     */
    public boolean customIDExists(String id)
    {
        if (cells != null)
        {
            for (ReportCell cell : cells)
            {
                if (cell.getCustomID() != null)
                {
                    if (cell.getCustomID().equals(id))
                        return true;
                }
            }
        }
        if (sectionList!=null)
        {
            for(int i=0; i<sectionList.size(); i++)
            {
                if (sectionList.elementAt(i).customIDExists(id))
                    return true;
            }
        }

        return false;
    }
    
	/**
	 * True as soon as any cell in the tree has a z value above 0.
	 */
	public boolean containsZIndex()
	{
		if (cells != null)
		{
			for (ReportCell cell : cells)
			{
				if (cell.getZ() > 0)
					return true;
			}
		}

		if (sectionList != null)
		{
			for (int i=0; i<sectionList.size(); i++)
			{
				if (sectionList.elementAt(i).containsZIndex())
					return true;
			}
		}

		return false;
	}
	
	public boolean formulaReferenced(Formula formula)
	{
		if (cells != null)
		{
			for (ReportCell cell : cells)
			{
				if (cell.formulaReferenced(formula))
				{
					return true;
				}
			}
		}

		if (sectionList != null)
		{
			for (int i=0; i<sectionList.size(); i++)
			{
				if (sectionList.elementAt(i).formulaReferenced(formula))
				{
					return true;
				}
			}
		}

		return false;
	}

	public boolean scriptReferenced(Script script)
	{
		return scriptReferenced(script, false);
    }

	/**
	 * Checks cells, then subsections (each checked with their full subtree), and finally the
	 * section's own script object by reference. With checkThisSectionOnly the subsections are
	 * skipped.
	 */
	public boolean scriptReferenced(Script script, boolean checkThisSectionOnly)
	{
		if (cells != null)
		{
			for (ReportCell cell : cells)
			{
				if (cell.scriptReferenced(script))
				{
					return true;
				}
			}
		}

		if (!checkThisSectionOnly)
		{
			if (sectionList != null)
			{
				for (int i=0; i<sectionList.size(); i++)
				{
					if (sectionList.elementAt(i).scriptReferenced(script))
					{
						return true;
					}
				}
			}
		}

		if (getScriptObj() == script)
		{
			return true;
		}

		return false;
	}

	public boolean securityScriptReferenced(Script script)
	{
		return securityScriptReferenced(script, false);
    }

	/**
	 * Same walk as scriptReferenced, but the section's own script object is not checked.
	 */
	public boolean securityScriptReferenced(Script script, boolean checkThisSectionOnly)
	{
		if (cells != null)
		{
			for (ReportCell cell : cells)
			{
				if (cell.securityScriptReferenced(script))
				{
					return true;
				}
			}
		}

		if (!checkThisSectionOnly)
		{
			if (sectionList != null)
			{
				for (int i=0; i<sectionList.size(); i++)
				{
					if (sectionList.elementAt(i).securityScriptReferenced(script))
					{
						return true;
					}
				}
			}
		}

		return false;
	}

	public void removeScriptReferenced(Script script)
	{
		removeScriptReferenced(script, false);
    }

	/**
	 * Tells every cell, and unless limited every subsection, to drop the script. The result only
	 * reports whether the section's own script object is the given script; that reference is left
	 * in place.
	 */
	public boolean removeScriptReferenced(Script script, boolean checkThisSectionOnly)
	{
		if (cells != null)
		{
			for (ReportCell cell : cells)
			{
				cell.removeScriptReferenced(script);
			}
		}

		if (!checkThisSectionOnly)
		{
			if (sectionList != null)
			{
				for (int i=0; i<sectionList.size(); i++)
				{
					sectionList.elementAt(i).removeScriptReferenced(script);
				}
			}
		}

		if (getScriptObj() == script)
		{
			return true;
		}

		return false;
	}

	public void createFormulaObject(Report report)
	{
		if (cells != null)
		{
			for (ReportCell cell : cells)
			{
				cell.createFormulaObject(report);
			}
		}

		if (sectionList != null)
		{
			for (int i=0; i<sectionList.size(); i++)
			{
				sectionList.elementAt(i).createFormulaObject(report);
			}
		}
	}

	public void createFormulaObjectFromName(Report report)
	{
		if (cells != null)
		{
			for (ReportCell cell : cells)
			{
				cell.createFormulaObjectFromName(report);
			}
		}

		if (sectionList != null)
		{
			for (int i=0; i<sectionList.size(); i++)
			{
				sectionList.elementAt(i).createFormulaObjectFromName(report);
			}
		}
	}

	public void createScriptObject(Vector<Script> scripts)
	{
		if (cells != null)
		{
			for (ReportCell cell : cells)
			{
				cell.createScriptObject(scripts);
			}
		}

		if (sectionList != null)
		{
			for (int i=0; i<sectionList.size(); i++)
			{
				sectionList.elementAt(i).createScriptObject(scripts);
			}
		}
	}

	/**
	 * Unlike createScriptObject, this also resolves the section's own script through the
	 * superclass before the cells and subsections.
	 */
	public void createScriptObjectFromName(Vector<Script> scripts)
	{
		super.createScriptObjectFromName(scripts);
		for (ReportCell cell : cells)
		{
			cell.createScriptObjectFromName(scripts);
		}

		if (sectionList != null)
		{
			for (int i=0; i<sectionList.size(); i++)
			{
				sectionList.elementAt(i).createScriptObjectFromName(scripts);
			}
		}
	}

	/**
	 * Resolves each line's or grid's previous ID through the whole report and links both
	 * directions. The looked-up element is cast to the same type, so an ID naming another element
	 * type throws ClassCastException; a missing ID sets previous to null.
	 */
	public void setGridLineLink(IReport report)
	{
		if (cells != null)
		{
			for (ReportCell cell : cells)
			{
				if (cell instanceof ReportLine)
				{
					ReportLine line = (ReportLine)cell;
					if (line.getPreviousID() != null)
					{
						ReportLine line2 = (ReportLine)report.getData(line.getPreviousID());
						line.setPrevious(line2);
						if (line2 != null)
						{
							line2.setNext(line);
						}
					}
				}
				else if (cell instanceof ReportGrid)
				{
					ReportGrid grid = (ReportGrid)cell;
					if (grid.getPreviousID() != null)
					{
						ReportGrid grid2 = (ReportGrid)report.getData(grid.getPreviousID());
						grid.setPrevious(grid2);
						if (grid2 != null)
						{
							grid2.setNext(grid);
						}
					}
				}
			}
		}

		if (sectionList != null)
		{
			for (int i=0; i<sectionList.size(); i++)
			{
				sectionList.elementAt(i).setGridLineLink(report);
			}
		}
	}

    /**
     * Returns a sorted array without storing it; sortSection is the variant that replaces cells.
     */
    public ReportCell[] sortCell(int order, boolean isAsc)
    {
        return (ReportCell[])sortElement(cells,order,isAsc);
    }

    public void sortSection(int order, boolean isAsc)
    {
        cells = sortCell(order, isAsc);
    }

    
	/**
	 * For a key with section cells, returns a new sorted array holding cells plus that key's
	 * cells; cells itself is left as it is. Without such a key it behaves like sortCell(order,
	 * isAsc).
	 */
	public ReportCell[] sortCell(int order, boolean isAsc, Vector<Integer> key)
	{
        if ( key != null && hasSectionCells(key))
        {
            Vector<ReportCell> cellVector = getSectionCells(key);
            ReportCell cellArray[] = new ReportCell[cellVector.size()];
            for (int i=0;i<cellVector.size();i++)
            {
                cellArray[i] = cellVector.elementAt(i);
            }

            if (cells == null)
            	return (ReportCell[])sortElement(cellArray,order,isAsc);
            else
            {
	            ReportCell[] areportcell = new ReportCell[cells.length + cellArray.length];
				for (int i=0;i<cells.length;i++)
				{
				    areportcell[i] = cells[i];
				}
				for (int i=0;i<cellArray.length;i++)
				{
				    areportcell[cells.length+i] = cellArray[i];
				}
				return (ReportCell[])sortElement(areportcell,order,isAsc);
			}
		}
		else
			return (ReportCell[])sortElement(cells,order,isAsc);
    }


    /**
     * Returns the largest bottom edge (y + height), or 0 for an empty section. Horizontal lines
     * subtract 0.02, and double lines add twice their height less 0.02: a double line at y 1 with
     * height 0.05 gives 1.03 + 0.06 = 1.09.
     */
    public double getMinHeight()
    {
        double max_Y = 0,val = 0;
        for(int i = 0; i < cells.length; i++)
        {
			val = cells[i].getHeight() + cells[i].getY();
			if (cells[i] instanceof ReportLine && !((ReportLine)cells[i]).isVertical())
			{			
				val -= 0.02;
				if (((ReportLine)cells[i]).getLineStyle() == ReportLine.DOUBLE)
					val += 2*(cells[i].getHeight()- 0.02);
			}
            if(val > max_Y)
                max_Y = val;
		}
        return max_Y;
    }
    

    /**
     * Returns the largest right edge (x + width) among non-guide-line cells, or 0 when cells is
     * null or holds only guide lines.
     */
    public double getMinWidth()
    {
        double max_X = 0,val = 0;
		if (cells == null)
			return max_X;

        for(ReportCell cell : cells)
        {
            if (cell instanceof GuideLine)
                continue;

            val = cell.getWidth() + cell.getX();

            if(val > max_X)
                max_X = val;
        }
        return max_X;
    }
    
    /**
     * Resizes this section's cells only; subsections and the section's own size are untouched.
     */
    public void resize(double xratio, double yratio)
    {
        for(ReportCell cell : cells)
		{
            cell.resize(xratio, yratio);
        }
    }

	/**
	 * Widens the section to fit its cells but never narrows it: with width 4 and cells reaching
	 * 3.5 the width stays 4. The width is read from the superclass to avoid this class's getWidth,
	 * which would call back into formatSection while isModified is set.
	 */
	public void formatSection()
	{
		double w = getMinWidth();

		if (w > super.getWidth())
		{
			super.setWidth(w);
		}

		this.isModified = false;
	}

	public boolean isRepeatOnEveryPage()
	{
		return repeatOnEveryPage;
	}

	public void setRepeatOnEveryPage(boolean state)
	{
		repeatOnEveryPage = state;
	}

	public boolean isResetPageNumber()
	{
		return isResetPageNumber;
	}

	/**
	 * Switching the reset on also forces a new page; switching it off leaves print-on-new-page as
	 * it was.
	 */
	public void setResetPageNumber(boolean state)
	{
		isResetPageNumber = state;
		if (state)
			setPrintOnNewPage(true);
	}

    public boolean isNewExcelSheet()
    {
        return isNewExcelSheet;
    }

    public void setNewExcelSheet(boolean state)
    {
        isNewExcelSheet = state;
    }


    /**
     * Spreads the thickness to every cell except guide lines, unless the section's text is exactly
     * "Master Section". getCellCount returns 0 while cells is still null during construction.
     */
    public void setBorderThickness(int border)
    {
    	super.setBorderThickness(border);
        if (!"Master Section".equals(getText()))
        {
	    	for (int i=0; i<getCellCount(); i++)
	    	{
                if (!(getData(i) instanceof GuideLine))
                {
                    getData(i).setBorderThickness(border);
                }
	        }
        }
    }

    /**
     * @deprecated use setBorderThickness(int)
     */
    public void setBorder(int border)
    {
    	setBorderThickness(border);
    }

    /**
     * Same propagation rule as setBorderThickness, applied to the border colour.
     */
    public void setBorderColor(Color color)
    {
    	super.setBorderColor(color);
        if (!"Master Section".equals(getText()))
        {
	    	for (int i=0; i<getCellCount(); i++)
	    	{
                if (!(getData(i) instanceof GuideLine))
                {
                    getData(i).setBorderColor(color);
                }
	        }
        }
    }
	
	public double getHeight()
	{
		return super.getHeight();
	}

	/**
	 * Pending cell changes are applied first, so the returned width is never smaller than the
	 * cells' right edge.
	 */
	public double getWidth()
	{
		if (isModified)
		{
			formatSection();
		}
		return super.getWidth();
	}

	public void setHeight(double h)
	{
		super.setHeight(h);
	}

	/**
	 * formatSection runs straight after, so a requested width narrower than the cells is widened
	 * again: setWidth(2) with cells reaching 3.5 leaves 3.5.
	 */
	public void setWidth(double w)
	{
		super.setWidth(w);
		formatSection();
	}

    public void setSectionStyle(ReportCell cell)
    {
        sectionStyle = cell;
    }

    public ReportCell getSectionStyle()
    {
        return sectionStyle;
    }

    public boolean hasSectionStyle()
    {
        return sectionStyle!=null;
    }

    public boolean isSectionStyle(ReportCell cell)
    {
        if(sectionStyle!=null && sectionStyle.getID().equals(cell.getID()))
            return true;
        return false;
    }

	public void write(DataOutput out)
		throws IOException
	{
		write(out, false);
	}

	/**
	 * Writes, in order: cell count and tagged cells, three flags, the style presence flag and the
	 * style cell, three zero counts standing for the lookup tables, subsection count and each
	 * subsection, and the base element last. read must consume exactly this order.
	 */
	public void write(DataOutput out, boolean pack)
		throws IOException
	{
		if (isModified)
		{
			formatSection();
		}

		// formatSection ran just above, so the width written later by super.write already fits the
		// cells.
		out.writeInt(getCellCount());

		for(int i=0;i<getCellCount();i++)
			writeCell(out, getData(i), pack);

		out.writeBoolean(isRepeatOnEveryPage());
		out.writeBoolean(isResetPageNumber());
		out.writeBoolean(isNewExcelSheet());

		if(sectionStyle==null)
		{
			out.writeBoolean(false);
		}
		else
		{
			out.writeBoolean(true);
			writeCell(out, sectionStyle, pack);
		}
		// The lookup tables are never written; the zeros let read's table loops run zero times.
		out.writeInt(0); //<keys, cellArray> -- sectionCellsTable
		out.writeInt(0); //<keys, <cellIndex, newCell> > -- formattedCellsTable
		out.writeInt(0); //<keys, height> -- heightTable
		if (sectionList!=null)
		{
			out.writeInt(sectionList.size());
			for (int i=0; i<sectionList.size(); i++)
			{
				sectionList.elementAt(i).write(out, pack);
			}
		}
		else
		{
			out.writeInt(0);
		}

		super.write(out);
	}

	public void read(DataInput in, int version)
		throws Exception
	{
		read(in, version, false, false, null, "");
    }

	/**
	 * Mirrors write, with version checks for fields older formats lack. Cells pass through
	 * addData, so they are re-sorted and blank IDs filled as they load. The lookup tables are
	 * parsed when present and then cleared at the end.
	 */
	public void read(DataInput in, int version, boolean pack, boolean fromReportDesigner, FileInMemTable subFilesTable, String domainPath)
		throws Exception
	{
		int len = in.readInt();

		for(int i=0;i<len;i++)
		{
			ReportCell cell = createCell(in, version, pack, fromReportDesigner, subFilesTable, domainPath);
			// createCell can return null, for example for a guide-line tag in versions that do not
			// load guide lines; such entries are skipped.
			if(cell!=null)
				addData(cell);
		}	

		setRepeatOnEveryPage(in.readBoolean());
		if (version >= 48)
		{
			// Goes through setResetPageNumber, so a stored true also sets print-on-new-page.
			setResetPageNumber(in.readBoolean());
		}
        if (version >= 171)
        {
            setNewExcelSheet(in.readBoolean());
        }
		if (version >= 205)
		{
			if(in.readBoolean())
			{
				// The style is read as its own cell, then replaced by the cell in cells with the
				// same ID if there is one, so the style and that cell are one object afterwards.
				sectionStyle = createCell(in, version, pack, fromReportDesigner, subFilesTable, domainPath);
				for (ReportCell cell : cells)
					if(isSectionStyle(cell))
						sectionStyle = cell;
			}
		}
		// Very old formats (below 5) store print-on-new-page here; versions between 16 and 100
		// store visibility.
		if (version < 5)
		{
			setPrintOnNewPage(in.readBoolean());
		}
		if (version < 101 && version > 15)
		{
			setVisible(in.readBoolean());
		}
		if (version >= 40)
		{
			int count;
			count = in.readInt();
			if (count > 0 && sectionCellsTable == null)
			{
				sectionCellsTable = new Hashtable<Vector<Integer>, Vector<ReportCell>>();
			}

			for (int i=0; i<count; i++)
			{
				// Each key is stored as its length followed by that many ints, rebuilt into the
				// Vector<Integer> form used by the tables.
				int keyCt = in.readInt();
				Vector<Integer> key = new Vector<Integer>();

				for (int j=0; j<keyCt; j++)
				{
					int k = in.readInt();
					key.addElement(k);
				}

				int cellCt = in.readInt();
				Vector<ReportCell> cellArray = new Vector<ReportCell>();
				
				for (int j=0; j<cellCt;j++)
				{
					ReportCell cell = createCell(in, version, pack, fromReportDesigner, subFilesTable, domainPath);
					cellArray.addElement(cell);
				}

				sectionCellsTable.put(key, cellArray);
			}

			count = in.readInt();
			if (count > 0 && formattedCellsTable == null)
			{
				formattedCellsTable = new Hashtable<Vector<Integer>, Hashtable<Integer, ReportCell>>();
			}

			for (int i=0; i<count; i++)
			{
				int keyCt = in.readInt();
				Vector<Integer> key = new Vector<Integer>();
				for (int j=0; j<keyCt; j++)
				{
					int k = in.readInt();
					key.addElement(k);
				}
				int cellCt = in.readInt();
				Hashtable<Integer, ReportCell> cellTable = new Hashtable<Integer, ReportCell>();
				for (int j=0; j<cellCt;j++)
				{
					// Each formatted entry is an int index into cells followed by a tagged cell,
					// matching the index convention of addFormattedCell.
					int index = in.readInt();
					Integer indexKey = Integer.valueOf(index);
					ReportCell cell = createCell(in, version, pack, fromReportDesigner, subFilesTable, domainPath);
					cellTable.put(indexKey,cell);
				}

				formattedCellsTable.put(key,cellTable);
			}

			count = in.readInt();
			if (count > 0 && heightTable == null)
			{
				heightTable = new Hashtable<Vector<Integer>, Double>();
			}

			for (int i=0; i<count; i++)
			{
				int keyCt = in.readInt();
				Vector<Integer> key = new Vector<Integer>();
				for (int j=0; j<keyCt; j++)
				{
					int k = in.readInt();
					key.addElement(k);
				}
				double height = in.readDouble();
				heightTable.put(key,height);
			}
		}
		if (version >= 47)
		{
			int count = in.readInt();
			sectionList = new Vector<ReportSection>();
			ReportSection sec;
			for (int i=0; i<count; i++)
			{
				// Subsections use the same format recursively and get their parent link here;
				// before version 47 the list is left as constructed.
				sec = createSection(in, version, pack, fromReportDesigner, subFilesTable, domainPath);
				sec.parentSection = this;
				sectionList.addElement(sec);
			}
		}

		// The base element is read last because write emits it last.
		super.read(in,version);
        // Tables read above are discarded, so they serve only to consume their bytes from the
        // stream.
        sectionCellsTable = null;
        formattedCellsTable = null;
		heightTable = null;
	}

	/**
	 * Emits flags, the optional style, the base element's fields without an element tag, each
	 * cell, and a SECTION_LIST with nested sections. The lookup tables are not written.
	 */
	public void writeXML(Writer out, boolean writeElementTag) throws IOException
	{
		if (isModified)
		{
			formatSection();
		}
		if (writeElementTag) out.write("<"+XMLTAG+">\n");
		out.write("<"+XMLTAG+"_REPEAT_ON_EVERY_PAGE>"+isRepeatOnEveryPage()+"</"+XMLTAG+"_REPEAT_ON_EVERY_PAGE>\n");
		out.write("<"+XMLTAG+"_RESETPAGENUMBER>"+isResetPageNumber()+"</"+XMLTAG+"_RESETPAGENUMBER>\n");
		out.write("<"+XMLTAG+"_NEWEXCELSHEET>"+isNewExcelSheet()+"</"+XMLTAG+"_NEWEXCELSHEET>\n");
        if (sectionStyle!=null)
        {
		    out.write("<"+XMLTAG+"_STYLE>\n");
            writeXMLCell(out, sectionStyle);
		    out.write("</"+XMLTAG+"_STYLE>\n");
        }
		
		super.writeXML(out, false);

        for(int i=0;i<getCellCount();i++)
        	writeXMLCell(out, getData(i));

		//write section list
		out.write("<SECTION_LIST>\n");
		if (sectionList != null)
		{
			for (int i=0;i<sectionList.size(); i++)
			{
				sectionList.elementAt(i).writeXML(out, true);
			}
		}
		out.write("</SECTION_LIST>\n");
		if (writeElementTag) out.write("</"+XMLTAG+">\n");
	}

	/**
	 * Rejects any node whose name is not the section tag, case-insensitive, before reading it into
	 * a new section.
	 */
	public static ReportSection createSection(Node node, int version)
		throws Exception
	{
        if(!node.getNodeName().equalsIgnoreCase(XMLTAG))
			throw new Exception("'"+XMLTAG+"' element expected, but found '" + node.getNodeName() + "' element.");
		ReportSection sect = new ReportSection();
		sect.readXML(node, version);
		return sect;
	}

	/**
	 * Dispatches each child node by name. Names not matched here go to createXMLCell, which
	 * returns null for unknown ones such as whitespace text nodes, so they are skipped. Unlike the
	 * binary read, the style cell stays separate from any equal cell in cells.
	 */
	public void readXML(Node node, int version)
		throws Exception
	{
		//read header cells
		NodeList nodeList = node.getChildNodes();

		Node child;
        for(int i=0; i<nodeList.getLength(); i++)
        {
        	child = nodeList.item(i);

            if(child.getNodeName().equalsIgnoreCase(XMLTAG+"_REPEAT_ON_EVERY_PAGE"))
            {
				setRepeatOnEveryPage(LoadXMLReportHelper.parseBoolean(LoadXMLReportHelper.readText(child)));
			}
			else if(child.getNodeName().equalsIgnoreCase(XMLTAG+"_RESETPAGENUMBER"))
			{
				setResetPageNumber(LoadXMLReportHelper.parseBoolean(LoadXMLReportHelper.readText(child)));
			}
			else if(child.getNodeName().equalsIgnoreCase(XMLTAG+"_NEWEXCELSHEET"))
			{
				setNewExcelSheet(LoadXMLReportHelper.parseBoolean(LoadXMLReportHelper.readText(child)));
			}
			else if(child.getNodeName().equalsIgnoreCase(XMLTAG+"_VISIBLE"))
			{
				// The visibility element is honoured only for version 137 and below; newer files
				// get visibility from the base element.
				if (version < 138)
					setVisible(LoadXMLReportHelper.parseBoolean(LoadXMLReportHelper.readText(child)));
			}
			else if(child.getNodeName().equalsIgnoreCase(XMLTAG+"_STYLE"))
			{
                sectionStyle = createXMLCell(LoadXMLReportHelper.getFirstElement(child), version);
			}
			else if (child.getNodeName().equalsIgnoreCase(XMLTAG+"_SECTIONCELLS"))
			{
				if (sectionCellsTable == null)
				{
					sectionCellsTable = new Hashtable<Vector<Integer>, Vector<ReportCell>>();
				}
				NodeList entryList = child.getChildNodes();
				Node entry;
				Vector<Integer> key = null;
				Vector<ReportCell> cellArray = null;
				for (int j=0; j<entryList.getLength(); j++)
				{
					entry = entryList.item(j);
					if (entry.getNodeName().equalsIgnoreCase(XMLTAG+"_SECTIONCELLKEY"))
					{
						key = new Vector<Integer>();
						NodeList keyElements = entry.getChildNodes();
						for (int k=0; k<keyElements.getLength(); k++)
						{
							if (keyElements.item(k).getNodeName().equalsIgnoreCase("KEYELEMENT"))
							{
								int value = Integer.parseInt(LoadXMLReportHelper.readText(keyElements.item(k)));
								key.addElement(value);
							}
						}
					}
					else if (entry.getNodeName().equalsIgnoreCase(XMLTAG+"_SECTIONCELLARRAY"))
					{
						cellArray = new Vector<ReportCell>();
						NodeList sectionCells = entry.getChildNodes();
						for (int k=0; k < sectionCells.getLength(); k++)
						{
							if (sectionCells.item(k).getNodeName().equalsIgnoreCase(XMLTAG+"_SECTIONCELLENTRY"))
							{
								ReportCell cell = createXMLCell(sectionCells.item(k).getChildNodes().item(0), version);
								if (cell != null) cellArray.addElement(cell);
							}
						}
					}
					// Checked after every child, so a key followed by a cell array stores one
					// entry; a later array with no new key overwrites the entry under the previous
					// key.
					if (key != null && cellArray != null) sectionCellsTable.put(key, cellArray);
				}
			}
			else if (child.getNodeName().equalsIgnoreCase(XMLTAG+"_FORMATTEDCELLS"))
			{
				if (formattedCellsTable == null)
				{
					formattedCellsTable = new Hashtable<Vector<Integer>, Hashtable<Integer, ReportCell>>();
				}
				NodeList entryList = child.getChildNodes();
				Node entry;
				Vector<Integer> key = null;
				Hashtable<Integer, ReportCell> cellTable = null;
				for (int j=0; j<entryList.getLength(); j++)
				{
					entry = entryList.item(j);
					if (entry.getNodeName().equalsIgnoreCase(XMLTAG+"_FORMATTEDCELLKEY"))
					{
						key = new Vector<Integer>();
						NodeList keyElements = entry.getChildNodes();
						for (int k=0; k<keyElements.getLength(); k++)
						{
							if (keyElements.item(k).getNodeName().equalsIgnoreCase("KEYELEMENT"))
							{
								int value = Integer.parseInt(LoadXMLReportHelper.readText(keyElements.item(k)));
								key.addElement(value);
							}
						}
					}
					else if (entry.getNodeName().equalsIgnoreCase(XMLTAG+"_FORMATTEDCELLARRAY"))
					{
						cellTable = new Hashtable<Integer, ReportCell>();
						NodeList formattedCells = entry.getChildNodes();
						for (int k=0; k < formattedCells.getLength(); k++)
						{
							Node n = formattedCells.item(k);
							if (n.getNodeName().equals(XMLTAG+"_FORMATTEDCELLENTRY"))
							{
								// The first child carries the index text and the second child
								// wraps the cell element; the layout is fixed by position, not by
								// tag name.
								Node in = n.getChildNodes().item(0);
								int index = Integer.parseInt(LoadXMLReportHelper.readText(in));
								Node rcell = n.getChildNodes().item(1);
								ReportCell cell = createXMLCell(rcell.getChildNodes().item(0), version);
								if (cell != null) cellTable.put(index, cell);
							}
						}
					}
					if (key != null && cellTable != null) formattedCellsTable.put(key, cellTable);
				}
			}
			else if (child.getNodeName().equalsIgnoreCase(XMLTAG+"_HEIGHTTABLE"))
			{
				if (heightTable == null)
				{
					heightTable = new Hashtable<Vector<Integer>, Double>();
				}
				NodeList entryList = child.getChildNodes();
				Node entry;
				Vector<Integer> key = new Vector<Integer>();
				double height = 0;
				for (int j=0; j<entryList.getLength(); j++)
				{
					entry = entryList.item(j);
					if (entry.getNodeName().equalsIgnoreCase(XMLTAG+"_HEIGHTTABLEKEY"))
					{
						NodeList keyElements = entry.getChildNodes();
						for (int k=0; k<keyElements.getLength(); k++)
						{
							int value = Integer.parseInt(LoadXMLReportHelper.readText(keyElements.item(k)));
							key.addElement(value);
						}
					}
					else if (entry.getNodeName().equalsIgnoreCase(XMLTAG+"_SECTIONHEIGHT"))
					{
						height = Double.parseDouble(LoadXMLReportHelper.readText(entry));

					}
					// A height entry is stored only once a nonzero height has been read, so a
					// height of 0 is never recorded.
					if (height != 0) heightTable.put(key, height);
				}
			}
			else if (child.getNodeName().equalsIgnoreCase("SECTION_LIST"))
			{
				NodeList children = child.getChildNodes();
				for (int j=0; j<children.getLength(); j++)
				{
					if (children.item(j).getNodeName().equalsIgnoreCase(XMLTAG))
					{
						// Nested sections are appended to the existing list and get their parent
						// link here.
						ReportSection sec = createSection(children.item(j), version);
						sec.parentSection = this;
						sectionList.addElement(sec);
					}
				}
			}
			else
			{
				ReportCell cell = createXMLCell(child, version);
				if (cell != null) addData(cell);
			}
		}

		// Base attributes are read after the section's own children, and the lookup tables are
		// then cleared, as in the binary read.
		super.readXML(node,version);
        sectionCellsTable = null;
        formattedCellsTable = null;
		heightTable = null;

	}

	public static ReportSection createSection(DataInput in , int version, boolean pack, boolean fromReportDesigner, FileInMemTable subFilesTable, String domainPath)
		throws Exception
	{
		ReportSection sect = new ReportSection();
		sect.read(in, version, pack, fromReportDesigner, subFilesTable, domainPath);
		return sect;
	}

	/**
	 * Writes an int type tag and then the cell. The tags must match the numbers createCell
	 * dispatches on. A cell takes the first instanceof branch that matches, so branch order
	 * decides the tag.
	 */
	private void writeCell(DataOutput out, ReportCell cell, boolean pack) throws IOException
	{
		if(cell instanceof GuideLine)
		{
			out.writeInt(9);
			((GuideLine)cell).write(out);
		}
		else if(cell instanceof ReportChartObject)
		{
			out.writeInt(1);
			((ReportChartObject)cell).write(out, pack);
		}
		else if(cell instanceof ColumnWrap)
		{
			out.writeInt(6);
			((ColumnWrap)cell).write(out);
		}
		else if(cell instanceof ReportLine)
		{
			out.writeInt(3);
			((ReportLine)cell).write(out);
		}
		else if(cell instanceof ReportGrid)
		{
			out.writeInt(4);
			((ReportGrid)cell).write(out);
		}
		else if(cell instanceof ReportImage)
		{
			out.writeInt(2);
			((ReportImage)cell).write(out, pack);
		}
		else if(cell instanceof SubReportObject)
		{
			out.writeInt(5);
			SubReportObject subReportObj = (SubReportObject)cell;
			// When packing, a sub-report whose file name does not end in .pak (case-insensitive)
			// is renamed through SaveReport.getPakFileName before writing; the rename stays on the
			// cell afterwards.
			if  (pack &&
				 !subReportObj.getFileName().toLowerCase().endsWith(".pak"))
            {
				subReportObj.setFileName(SaveReport.getPakFileName(subReportObj.getFileName()));
            }
			subReportObj.write(out);
		}
		else if(cell instanceof ReportRTFObject)
		{
			out.writeInt(7);
			((ReportRTFObject)cell).write(out);
		}
        else if(cell instanceof TableOfContents)
        {
			out.writeInt(10);
            ((TableOfContents)cell).write(out);
        }
		else if (cell instanceof ReportTitle)
		{
			out.writeInt(11);
			((ReportTitle)cell).write(out);
		}
		else if (cell instanceof RBColumnHeader)
		{
			out.writeInt(12);
			((RBColumnHeader)cell).write(out);
		}
		else if (cell instanceof CBAggrColHeader)
		{
			out.writeInt(15);
			((CBAggrColHeader)cell).write(out);
		}
		else if (cell instanceof CBAggrColFooter)
		{
			out.writeInt(16);
			((CBAggrColFooter)cell).write(out);
		}
		else if (cell instanceof CBColumnHeader)
		{
			out.writeInt(13);
			((CBColumnHeader)cell).write(out);
		}
		else if (cell instanceof CBColumnFooter)
		{
			out.writeInt(14);
			((CBColumnFooter)cell).write(out);
		}
		else if (cell instanceof ColumnHeader)
		{
			out.writeInt(8);
			((ColumnHeader)cell).write(out);
		}
		else
		{
			out.writeInt(0);
			cell.write(out);
		}
	}
	/**
	 * Each cell type writes its own element tag, which createXMLCell maps back to the same type on
	 * load.
	 */
	private void writeXMLCell(Writer out, ReportCell cell) throws IOException
	{
		if(cell instanceof GuideLine)
		{
			((GuideLine)cell).writeXML(out, true);
		}
		else if(cell instanceof ReportChartObject)
		{
			((ReportChartObject)cell).writeXML(out, true);
		}
		else if(cell instanceof ColumnWrap)
		{
			((ColumnWrap)cell).writeXML(out, true);
		}
		else if(cell instanceof ReportLine)
		{
			((ReportLine)cell).writeXML(out, true);
		}
		else if(cell instanceof ReportGrid)
		{
			((ReportGrid)cell).writeXML(out, true);
		}
		else if(cell instanceof ReportImage)
		{
			((ReportImage)cell).writeXML(out, true);
		}
		else if(cell instanceof ReportRTFObject)
		{
			((ReportRTFObject)cell).writeXML(out, true);
		} 
        else if(cell instanceof TableOfContents)
        {
            ((TableOfContents)cell).writeXML(out, true);
        }
		else if (cell instanceof ReportTitle)
		{
			((ReportTitle)cell).writeXML(out, true);
		}
		else if (cell instanceof RBColumnHeader)
		{
			((RBColumnHeader)cell).writeXML(out, true);
		}
		else if (cell instanceof CBColumnHeader)
		{
			((CBColumnHeader)cell).writeXML(out, true);
		}
		else if (cell instanceof CBColumnFooter)
		{
			((CBColumnFooter)cell).writeXML(out, true);
		}
		else if (cell instanceof CBAggrColHeader)
		{
			((CBAggrColHeader)cell).writeXML(out, true);
		}
		else if (cell instanceof CBAggrColFooter)
		{
			((CBAggrColFooter)cell).writeXML(out, true);
		}
		else if (cell instanceof ColumnHeader)
		{
			((ColumnHeader)cell).writeXML(out, true);
		}
		else
		{
			cell.writeXML(out, true);
		}
	}

	/**
	 * Before version 6 cells have no type tag and are read as plain cells. Otherwise the tag picks
	 * the factory, and tags not listed, including 0, fall back to ReportCell.createCell.
	 */
	private ReportCell createCell(DataInput in, int version, boolean pack, boolean fromReportDesigner, FileInMemTable subFilesTable, String domainPath)
			throws Exception
	{
        if(version < 6)
        {
    	return ReportCell.createCell(in,version);
        }
		else
		{
			int type = in.readInt();
			if(type==1)
			{
				return ReportChartObject.createChartObject(in,version, pack, subFilesTable, domainPath);
			}
			else if(type==2)
			{
				return ReportImage.createImage(in,version, pack, subFilesTable);
			}
			else if(type==3)
			{
				return ReportLine.createLine(in,version);
			}
			else if(type==4)
			{
				return ReportGrid.createGrid(in,version);
			}
			else if(type==5)
			{
				return SubReportObject.createSubReportObject(in, version, pack, fromReportDesigner, subFilesTable, false, domainPath, true);
			}
			else if(type==6)
			{
				return ColumnWrap.createColumnWrap(in,version);
			}
			else if(type==7)
			{
				return ReportRTFObject.createReportRTFObject(in,version);
			}
			else if(type==8)
			{
				return ColumnHeader.createColumnHeader(in,version);
			}
			else if(type==9)
			{
				// && binds tighter than ||, so guide lines load for versions 144 to 159 and from
				// 162 on. Version 161, for example, returns null after reading only the tag.
				if (version >= 144 && version < 160 || version >= 162)
					return GuideLine.createGuideLine(in,version);
				else
				{
					return null;
				}
			}
			else if(type==10)
			{
				return TableOfContents.createTableOfContents(in,version);
			}
			else if(type==11)
			{
				return ReportTitle.createReportTitle(in,version);
			}
			else if(type==12)
			{
				return RBColumnHeader.createRBColumnHeader(in,version);
			}
			else if(type==13)
			{
				return CBColumnHeader.createCBColumnHeader(in,version);
			}
			else if(type==14)
			{
				return CBColumnFooter.createCBColumnFooter(in,version);
			}
			else if(type==15)
			{
				return CBAggrColHeader.createCBAggrColHeader(in,version);
			}
			else if(type==16)
			{
				return CBAggrColFooter.createCBAggrColFooter(in,version);
			}
			else
				return ReportCell.createCell(in,version);
		}
	}

	/**
	 * Tag names are compared case-insensitively; an unrecognised tag returns null, and callers
	 * skip null.
	 */
	private ReportCell createXMLCell(Node node, int version)
			throws Exception
	{
		String tag = node.getNodeName();
        if(tag.equalsIgnoreCase("GUIDELINE"))
            return GuideLine.createGuideLine(node,version);
        if(tag.equalsIgnoreCase("REPORTCHARTOBJECT"))
            return ReportChartObject.createChartObject(node,version);
        if(tag.equalsIgnoreCase("REPORTIMAGE"))
            return ReportImage.createImage(node,version);
        if(tag.equalsIgnoreCase("REPORTLINE"))
            return ReportLine.createLine(node,version);
        if(tag.equalsIgnoreCase("REPORTGRID"))
            return ReportGrid.createGrid(node,version);
        if(tag.equalsIgnoreCase(ColumnHeader.XMLTAG))
            return ColumnHeader.createColumnHeader(node,version);
        if(tag.equalsIgnoreCase(ReportTitle.XMLTAG))
            return ReportTitle.createReportTitle(node,version);
        if (tag.equalsIgnoreCase("SUBREPORTOBJECT"))
            return SubReportObject.createSubReportObject(node,version);
        if(tag.equalsIgnoreCase("RTFOBJECT"))
            return ReportRTFObject.createReportRTFObject(node,version);
        if(tag.equalsIgnoreCase("COLUMNWRAP"))
            return ColumnWrap.createColumnWrap(node,version);
        if (tag.equalsIgnoreCase("REPORTCELL"))
            return ReportCell.createCell(node, version);
        if (tag.equalsIgnoreCase("TABLEOFCONTENTS"))
            return TableOfContents.createTableOfContents(node,version);
        if (tag.equalsIgnoreCase("RBCOLUMNHEADER"))
            return RBColumnHeader.createRBColumnHeader(node,version);
        if (tag.equalsIgnoreCase("CBCOLUMNHEADER"))
            return CBColumnHeader.createCBColumnHeader(node,version);
        if (tag.equalsIgnoreCase("CBCOLUMNFOOTER"))
            return CBColumnFooter.createCBColumnFooter(node,version);
        if (tag.equalsIgnoreCase("CBAGGRCOLHEADER"))
            return CBAggrColHeader.createCBAggrColHeader(node,version);
        if (tag.equalsIgnoreCase("CBAGGRCOLFOOTER"))
            return CBAggrColFooter.createCBAggrColFooter(node,version);
        return null;
	}


    /**
     * Writes height, the optional style cell, column headers unpacked, and then image cells other
     * than charts with pack set. readSTL reads this order back.
     */
    public void writeSTL(DataOutput out)
    throws Exception
    {
        out.writeDouble(getHeight());
        if (sectionStyle == null)
        {
            out.writeBoolean(false);
        }
        else
        {
            out.writeBoolean(true);
            writeCell(out, sectionStyle, false);
        }
        Vector vec = getColumnHeaders();
        out.writeInt(vec.size());
        for(int i=0;i<vec.size();i++)
        {
            writeCell(out,(ColumnHeader)vec.elementAt(i), false);
        }
        vec = getImagesAndLines();
        out.writeInt(vec.size());
        for(int i=0;i<vec.size();i++)
        {
            writeCell(out,(ReportCell)vec.elementAt(i),true);
        }
    }

	/**
	 * Reads a style stream. From version 279 the height comes first, the style cell is added to
	 * cells, and each column header takes the style and is added unless it equals the style cell.
	 * Image cells are read last.
	 */
	public void readSTL(DataInput in, int version)
		throws Exception
	{
        if (version >= 279)
        {
            double height = in.readDouble();
            setHeight(height);
        }
		if (in.readBoolean())
		{
			sectionStyle =  createCell(in, version, false, false, null, "");
			addData(sectionStyle);
		}
		if (version == 261 || version == 262)
		{
			//these two versions store the section height after the section style
			double height = in.readDouble();
			setHeight(height);
		}
        int ct = in.readInt();
        for (int i=0;i<ct;i++)
        {
            ColumnHeader ch = (ColumnHeader)createCell(in,version, false, false, null, "");
            if (sectionStyle!=null)
                ch.applyStyle(sectionStyle);
            if (sectionStyle==null || !sectionStyle.equals(ch))
            	addData(ch);
        }
        ct = in.readInt();
        for (int i=0;i<ct;i++)
        {
            addData(createCell(in,version, true, false, null, ""));
        }
	}

   
    /**
     * Same filtering as getDataNoGuideLine, but cell snap settings are left unchanged.
     */
    public ReportCell[] cellsNoGL()
    {
        Vector vec = new Vector();
        for(int i=0;i<cells.length;i++)
        {
            if (!(cells[i] instanceof GuideLine))
            {
                vec.addElement(cells[i]);
            }
        }
        ReportCell[] cellArray = new ReportCell[vec.size()];
        for(int i=0; i<vec.size(); i++)
        {
            cellArray[i] = (ReportCell)vec.elementAt(i);
        }
        return cellArray;
    }
    
    
    /**
     * Keeps cells that are not guide lines and for which filterElementForSecurity returns
     * non-null; the shift and resize helpers below work only on this filtered set.
     */
    public ReportCell[] cellsNoGLWithSecuredMode()
    {
        Vector<ReportCell> vec = new Vector<ReportCell>();
        for(ReportCell cell : cells)
        {
            if(!(cell instanceof GuideLine) && filterElementForSecurity(cell)!=null)
            {
                vec.addElement(cell);
            }
        }
        ReportCell[] cellArray = new ReportCell[vec.size()];
        for(int i=0; i<vec.size(); i++)
        {
        	cellArray[i] = vec.elementAt(i);
        }
        return cellArray;
    }

    
	public void shift(ReportElement elt, boolean isHorizontal, double change)
	{
		ReportElement.shift(elt, cellsNoGLWithSecuredMode(), isHorizontal, change);
	}
	 

	public void shiftOnMove(ReportElement elt, boolean isHorizontal, double change)
	{
		ReportElement.shiftOnMove(elt, cellsNoGLWithSecuredMode(), isHorizontal, change);
	}

	public void resizeForCrossTabFixedField(Vector resizeItems, double ratioW, double ratioH, double startXD, double startYD)
	{
		ReportElement.resizeForCrossTabFixedField(resizeItems, cellsNoGLWithSecuredMode(), ratioW, ratioH, startXD, startYD);
	}
	 

	public void shiftObjectsOnMove(ReportElement elt, boolean isHorizontal, double change)
	{
		ReportElement.shiftObjectsOnMove(elt, cellsNoGLWithSecuredMode(), isHorizontal, change);
	}

	/**
	 * These static helpers pass the full cell array, guide lines included, unlike the instance
	 * shift methods above.
	 */
	public static ReportElement [] findElementstoRight(ReportElement t, ReportSection relt)
	{
	  ReportCell [] rc = relt.getData();
	  return ReportElement.findElementsToRight(t, rc);
	}

	public static ReportElement [] findElementstoLeft(ReportElement t, ReportSection relt)
	{
	  ReportCell [] rc = relt.getData();
	  return ReportElement.findElementsToLeft(t, rc);
	}

	public static ReportElement [] findElementsAbove(ReportElement t, ReportSection relt)
	{
	  ReportCell [] rc = relt.getData();
	  return ReportElement.findElementsAbove(t, rc);
	}
	

	public static void resizeHorizontallyAndShift(ReportElement t, ReportSection relt, double heightChange)
	{
	  ReportCell [] rc = relt.getData();
	  ReportElement.resizeHorizontallyAndShift(t, rc, heightChange);
	}
	
	 

	public static void resizeVerticallyAndShift(ReportElement t, ReportSection relt, double heightChange)
	{
	  ReportCell [] rc = relt.getData();
	  ReportElement.resizeVerticallyAndShift(t, rc, heightChange);
	}

	/**
	 * Copies base fields and flags, then appends the source's image cells as the same objects
	 * rather than copies. Each append re-sorts, and images with blank IDs are given one.
	 */
	public void copyImage(ReportSection rs)
    {
	    super.copy(rs);
	   	setRepeatOnEveryPage(rs.isRepeatOnEveryPage());
	   	setResetPageNumber(rs.isResetPageNumber());
        setNewExcelSheet(rs.isNewExcelSheet());
	   	setVisible(rs.isVisible());
	   	this.isModified = rs.isModified;
	   	for (int m = 0; m < rs.getCellCount(); m++)
	   	{
	   		if (rs.cells[m] instanceof ReportImage)
	   		{
	   			addData(rs.cells[m]);
	   		}
	   	}
	}

	/**
	 * Keeps every cell that is not a sub-report with exactly this file name. setData runs even
	 * when nothing was removed, so the section is marked modified either way.
	 */
	public void removeSubReportWithFileName(String filename)
	{
		if(cells!=null && cells.length>0)
		{
			Vector newCells = new Vector();
			for(int i=0; i<cells.length; i++)
			{
				if((cells[i] instanceof SubReportObject && !((SubReportObject)cells[i]).getFileName().equals(filename))
				|| !(cells[i] instanceof SubReportObject))
					newCells.addElement(cells[i]);
			}
			ReportCell[] rcs = new ReportCell[newCells.size()];
			for(int i=0; i<rcs.length; i++)
				rcs[i] = (ReportCell)newCells.elementAt(i);
			setData(rcs);
		}
		if(sectionList!=null)
        {
            for(int i=0; i<sectionList.size(); i++)
            {
            	sectionList.elementAt(i).removeSubReportWithFileName(filename);
            }
        }
	}

	/**
	 * Pairs old and new names by index; the first matching old name renames a sub-report's file
	 * name and text, and the loop ends there. If the arrays are null or differ in length this
	 * section is skipped, but subsections still receive the call.
	 */
	public void renameSubReportFileNames(String oldFileNames[],String newFileNames[])
	{
		if(cells!=null && cells.length>0 && oldFileNames!=null && newFileNames!=null && oldFileNames.length==newFileNames.length)
		{
			for(ReportCell cell : cells)
			{
				if(cell instanceof SubReportObject)
				{
					for(int j=0; j<oldFileNames.length; j++)
					{
						if(oldFileNames[j].equals(((SubReportObject)cell).getFileName()))
						{
							((SubReportObject)cell).setFileName(newFileNames[j]);
							((SubReportObject)cell).setText(newFileNames[j]); 
							// Setting j to the length ends the inner loop after the first match,
							// so a name listed twice is renamed by its first pair only.
							j=oldFileNames.length;
						}
					}
				}
			}
		}
		if(sectionList!=null)
        {
            for(int i=0; i<sectionList.size(); i++)
            {
            	sectionList.elementAt(i).renameSubReportFileNames(oldFileNames, newFileNames);
            }
        }
	}

	public void setSubReportParameterMap(String filename, String []paramMap)
	{
		if(cells!=null && cells.length>0)
		{
			for(ReportCell cell : cells)
			{
				if(cell instanceof SubReportObject && ((SubReportObject)cell).getFileName().equals(filename))
				{
					((SubReportObject)cell).setParameterMap(paramMap);
				}
			}
		}
		if(sectionList!=null)
        {
            for(int i=0; i<sectionList.size(); i++)
            {
            	sectionList.elementAt(i).setSubReportParameterMap(filename, paramMap);
            }
        }
	}

	/**
	 * Charts are matched by their text against filename, ignoring case, unlike the exact match
	 * used for sub-reports.
	 */
	public void setChartParameterMap(String filename, String []paramMap)
	{
		if(cells!=null && cells.length>0)
		{
			for(ReportCell cell : cells)
			{
				if(cell instanceof ReportChartObject &&
					((ReportChartObject)cell).getText()!=null &&
					((ReportChartObject)cell).getText().equalsIgnoreCase(filename))
				{
					((ReportChartObject)cell).setParameterMap(paramMap);
				}
			}
		}
		if(sectionList!=null)
        {
            for(int i=0; i<sectionList.size(); i++)
            {
            	sectionList.elementAt(i).setChartParameterMap(filename, paramMap);
            }
        }
	}

	public SubReportObject [] getSubReports()
	{
		return getSubReports(true);
	}

	/**
	 * Compares by ID across this section and its direct subsections.
	 */
	public boolean containsSubReport(SubReportObject robj)
	{
		SubReportObject[] array = getSubReports();
		for (SubReportObject element : array)
		{
			if (element.getID().equals(robj.getID()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Direct subsections are asked with false, so sub-reports deeper than one level are not
	 * included.
	 */
	public SubReportObject [] getSubReports(boolean includeSubSections)
	{
		Vector vecCells = new Vector();

		for (ReportCell cell : cells)
		{
			if (cell instanceof SubReportObject)
			{
				vecCells.addElement(cell);
			}
		}

		if (sectionList!=null && includeSubSections)
		{
			for(int i=0; i<sectionList.size(); i++)
			{
				SubReportObject[] sreports = sectionList.elementAt(i).getSubReports(false);
				QbUtil.addArrayToVector(vecCells, sreports);
			}
		}

		SubReportObject[] tmp = new SubReportObject[vecCells.size()];
		for(int i=0; i<vecCells.size(); i++)
		{
			tmp[i] = (SubReportObject)vecCells.elementAt(i);
		}
		return tmp;
	}

	// ---Section in section
	public int getSectionCount()
	{
		return sectionList.size();
	}

	/**
	 * Child IDs are this section's ID plus a number. The number is one more than the larger of the
	 * child count and every numeric suffix already used. With parent "S" and children "S0" and
	 * "S1", the count 2 wins and the new ID is "S3"; an empty list gives "S0". Suffixes that do
	 * not parse are ignored.
	 */
	public ReportSection addSection()
	{
		String id = getID();
		if (sectionList.size() > 0)
		{
			int newSectionNumber  = sectionList.size();
			for(int i=0; i < sectionList.size(); i++)
			{
				try
				{
					String lastId = sectionList.elementAt(i).getID();
					int sectionNumber = Integer.parseInt(lastId.substring(id.length()));
					if (sectionNumber > newSectionNumber)
						newSectionNumber = sectionNumber;
				}
				catch (Exception e)
				{}
			}
			newSectionNumber+=1;
			id += newSectionNumber;
		}
		else
		{
			id += "0";
		}
		ReportSection section = new ReportSection(id);
		sectionList.addElement(section);
		section.parentSection = this;
		return section;
	}

	/**
	 * Uses the same ID numbering as addSection but inserts at index; Vector throws
	 * ArrayIndexOutOfBoundsException when index is larger than the list size.
	 */
	public ReportSection insertSection(int index)
		throws Exception
	{
		String id = getID();
		if (sectionList.size() > 0)
		{
			int newSectionNumber  = sectionList.size();
			for(int i=0; i < sectionList.size(); i++)
			{
				try
				{
					String lastId = sectionList.elementAt(i).getID();
					int sectionNumber = Integer.parseInt(lastId.substring(id.length()));
					if (sectionNumber > newSectionNumber)
						newSectionNumber = sectionNumber;
				}
				catch (Exception e)
				{}
			}
			newSectionNumber+=1;
			id += newSectionNumber;
		}
		else
		{
			id += "0";
		}
		ReportSection section = new ReportSection(id);
		sectionList.insertElementAt(section, index);
		section.parentSection = this;
		return section;
	}

	/**
	 * Uses Vector.indexOf, so it matches by equals and returns -1 for a section not in the list.
	 */
	public int getSectionIndex(ReportSection section)
	{
		return sectionList.indexOf(section);
	}

	public ReportSection getSection(int index)
		throws Exception
	{
		return sectionList.elementAt(index);
	}

	public void removeSection(int index)
		throws Exception
	{
		sectionList.removeElementAt(index);
	}

	public void removeSection(ReportSection section)
	{
		sectionList.removeElement(section);
	}

	public ReportSection getParentSection()
	{
		return parentSection;
	}

    /**
     * Removes header cells whose formula is getHeader(COL(n)) with n >= count. If addExtra is set
     * and the highest n found is below count-1, new ColumnHeaders are added for the missing
     * columns. With count 5 and headers for columns 0 to 2, headers for COL(3) and COL(4) are
     * added. The same is applied to every subsection.
     */
    public void adjustHeaderFormulas(int count, Vector columns, Report report, ReportCell globalFormatTemplate, boolean addExtra)
    {
    	ReportCell[] cs = getData();
    	if (cs == null) return;
		boolean containsFormula = false;
		int maxIndex = -1;
		//removes unnecessary fields.
    	for (int i = cs.length-1; i >= 0; i--)
    	{
    		String formula = cs[i].getFormula();
    		if (formula == null)
    		{
    			formula = cs[i].getFormulaName();
    		}
			if (formula != null && formula.trim().toLowerCase().startsWith("getheader(") && formula.trim().endsWith(")"))
    		{
				containsFormula = true;
				// Drops the ten characters of "getheader(" and then the final ")":
				// "getHeader(COL(3))" becomes "COL(3)", and after removing "col(" and cutting at
				// the first ')' (character code 41), "3" remains.
				formula = formula.trim().substring(10);
				formula = formula.substring(0,formula.length()-1);
				if (formula.trim().toLowerCase().startsWith("col("))
				{
					formula = formula.trim().substring(4);
					formula = formula.substring(0,formula.indexOf(41));
					try
					{
						int index = Integer.parseInt(formula);
						if(index > maxIndex)
							maxIndex = index;

						if(index >= count)
						{
							removeData(i);
						}
					}
					catch (Exception ex)
					{
						// A non-numeric index is printed and the cell is kept.
						ex.printStackTrace();
					}
				}
			}
    	}

		// New headers are added only when at least one getHeader(COL(...)) formula existed, so a
		// section without such headers is never filled.
		if (maxIndex < count-1 && containsFormula && addExtra)
		{
			for (int i = maxIndex + 1; i < count; i++)
			{
				// For reportType 2, columns are skipped when the row-aggregation grand total is
				// off or the column is a break value; the third clause repeats the break-value
				// test.
				if (  report.reportType == 2
				   && (!report.isShowRowAggregationGrandTotal()
					   || report.colInfo[report.getColInfoIndex(i)].isColumnBreakValue()
					   || (report.placeColumnBreakValueVertically()
					 	  && report.colInfo[report.getColInfoIndex(i)].isColumnBreakValue())))
				{
					continue;
				}
				
				ReportCell header = new ColumnHeader();
				if (globalFormatTemplate != null)
				{
					header.applyTemplate(globalFormatTemplate);
				}

				// The formula text is parsed into the Formula object; a parse failure leaves the
				// Formula with only its text.
				Formula form = new Formula(null, "getHeader(COL("+i+"))");
				try
				{
					ByteArrayInputStream inputStream = new ByteArrayInputStream(("getHeader(COL("+i+"))").getBytes("UTF-8"));
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
					NewFormulaParser parser = new NewFormulaParser(inputStreamReader);
					form.setFormula(parser.parse(new Vector(), null, null, null));
				}
				catch (Exception e)
				{
				}

				header.setFormulaObj(form);
				
				double x  = -1;
				boolean visible = true;
				try
				{
					// x comes from the column and visibility from the report's column info. If
					// either lookup fails, x stays -1 and becomes the column number; invisible
					// columns get no header.
					x = ((ReportColumn)columns.elementAt(i)).getX();
					visible = report.colInfo[report.getColInfoIndex(i)].isVisible();
				}
				catch (Exception e)
				{}
				if (x == -1)
				{
					x = i;
				}
				header.setX(x);
				// New cells sit 0.3 above the section's bottom edge.
				header.setY(getHeight()-0.3);
				if (visible)
				{	
					this.addData(header);
				}
			}
		}
        
        if (sectionList!=null && sectionList.size()>0)
        {
            for(int i=0; i<sectionList.size(); i++)
            {
            	sectionList.elementAt(i).adjustHeaderFormulas(count, columns, report, globalFormatTemplate, addExtra);
            }
        }
    }

	/**
	 * Same removal and fill-in as adjustHeaderFormulas, but for any formula containing "col(". The
	 * index ends at the first ')' (41) or ',' (44): "SUM(COL(4), 2)" yields 4. New cells use the
	 * column's aggregation name from IAggregateConstants.AGGR and the first format whose data
	 * format applies. Subsections are not visited.
	 */
	public void adjustFooterFormulas(int count, Vector columns, Report report, ReportCell[] formats, boolean addExtra)
    {
		ReportCell[] cs = getData();
    	if (cs == null) return;
		boolean containsFormula = false;
		int maxIndex = -1;

		//removes unnecessary fields.
		for (int i = cs.length-1; i >= 0; i--)
    	{
    		String formula = cs[i].getFormula();
    		if (formula == null)
    		{
    			formula = cs[i].getFormulaName();
    		}
    		if (formula != null)
    		{
				int start = formula.trim().toLowerCase().indexOf("col(");
				if (start >= 0)
    			{
					containsFormula = true;
					formula = formula.trim().substring(start+4);
					int index1 = formula.indexOf(41);
					int index2 = formula.indexOf(44);
					int indexx = 0;
					// When only one of the two characters appears, its position is used; when
					// neither appears, indexx is -1 and the substring throws, which the catch
					// below handles by printing the error and keeping the cell.
					if(index1 > 0 && index2 > 0)
					{
						indexx = (index1 < index2 ? index1 : index2);
					}
					else if(index1 > 0)
						indexx = index1;
					else
						indexx = index2;
					formula = formula.substring(0, indexx);
					try
					{
						int index = Integer.parseInt(formula);
						if(index > maxIndex)
							maxIndex = index;
						if(index >= count)
						{
							removeData(i);
						}	
					}		
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}
    	}
		
		if (maxIndex < count-1 && containsFormula && addExtra)
		{
			for (int i = maxIndex + 1; i < count; i++)
			{
				int colIdx = report.getColInfoIndex(i);
				// Columns whose info index lies past colInfo are skipped, so colInfo[colIdx] below
				// is never read out of range.
				if (colIdx >= report.colInfo.length
					|| report.reportType == 2
					   && (!report.isShowRowAggregationGrandTotal()
					   || report.colInfo[colIdx].isColumnBreakValue()))
				{
					continue;
				}

				ReportCell cell = new ReportCell();
				short aggregation = report.colInfo[colIdx].getAggregation();
				String agg = IAggregateConstants.AGGR[aggregation];
				Formula form = new Formula(null, agg+"(COL("+i+"))");
				try
				{
					ByteArrayInputStream inputStream = new ByteArrayInputStream((agg+"(COL("+i+"))").getBytes("UTF-8"));
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
					NewFormulaParser parser = new NewFormulaParser(inputStreamReader);
					form.setFormula(parser.parse(new Vector(), null, null, null));
				}
				catch (Exception e)
				{
				}
				cell.setFormulaObj(form);
				if (formats!=null)
				{
					boolean applied = false;
					for (int j=0;j<formats.length && !applied;j++)
					{
						if (FormatUtil.isFormatAppliabled(cell.getDataFormat(),formats[j].getDataFormat()))
						{
							cell.applyTemplate(formats[j]);
							applied = true;
						}
					}
				}
				double x  = -1;
				boolean visible = true;
				try
				{
					x = ((ReportColumn)columns.elementAt(i)).getX();
					visible = report.colInfo[report.getColInfoIndex(i)].isVisible();
				}
				catch (Exception e)
				{}
				if (x == -1)
				{
					x = i;
				}
				cell.setX(x);
				cell.setY(getHeight()-0.3);
				if (visible) this.addData(cell);
			}
		}
    }

 
	/**
	 * Rewrites every COL(n) in the cells' formulas after a column shift. n >= separatingIndex
	 * becomes n + offset, clamped to newColSize-1. The x of a cell whose first reference moved is
	 * shifted too. A cell whose only reference falls in the removed range is dropped. Cells are
	 * visited row by row and stored unsorted through setData.
	 */
	protected void adjustColumnIndex(int columnOffSet, int separatingIndex, Vector columns, ReportCell[] globalFormatTemplates, int newColSize)
	{
		boolean isCrossTabFixedField = false;
		if (columns != null)
		{
			isCrossTabFixedField = isCrossTabFixedField(columns);
		}
		ReportCell[] cs = getData();
		if (cs == null || columnOffSet == 0 || separatingIndex < 0 || columns == null)
			return;
		ReportCell columnHeaderSettings = null;
		ReportCell formulaSettings = null;
		if (globalFormatTemplates != null && globalFormatTemplates.length > 0) formulaSettings = globalFormatTemplates[0];
		if (globalFormatTemplates != null && globalFormatTemplates.length > 1) columnHeaderSettings = globalFormatTemplates[1];

		Vector newCells  = new Vector();
    	// Rows come from getCellForHTML and each row is walked from its end, so the rebuilt array
    	// is ordered row by row with each row reversed.
    	Vector cellRows = getCellForHTML();
		for (int r = 0; r< cellRows.size(); r++)
		{
			cs = (ReportCell[])cellRows.elementAt(r);
			for (int i = cs.length-1; i >= 0; i--)
    		{
    			String formula = cs[i].getFormula();
                boolean changeFormulaName = false;
    			// The formula name is used when there is no formula text. changeFormulaName
    			// records that the name no longer describes the new formula and must not be
    			// reused.
    			if (formula == null)
    			{
    			    formula = cs[i].getFormulaName();
    			    changeFormulaName = true;
    			}
    			else if (formula.equalsIgnoreCase(cs[i].getFormulaName()))
                {
                    changeFormulaName = true;
                }
    			if (formula != null)
    			{
    				try
    				{
		    			double xOffSet = 0;
		    			boolean first = true;
		    			boolean delete = false;
		    			String newformula = "";
		    			int colindex = formula.toLowerCase().indexOf("col(");
		    			int endindex = 0;

		    			while (colindex > -1)
		    			{
		    				// delete is reset on every reference after the first, so only a
		    				// formula with a single COL reference can be dropped.
		    				if (!first)
		    					delete = false;
		    				newformula = newformula + formula.substring(endindex, colindex+4);
		    				endindex = formula.indexOf(")", colindex);
		    				String indexstring = formula.substring(colindex+4, endindex);

		    				int oldindex = Integer.parseInt(indexstring.trim());
		    				if (oldindex >= separatingIndex && (oldindex + columnOffSet >= 0))
		    				{
		    					// Shifted indices are clamped: with newColSize 6, offset 2 and
		    					// COL(5), the result is COL(5), not COL(7).
		    					if (oldindex + columnOffSet < newColSize)
		    						newformula = newformula + (oldindex + columnOffSet);
		    					else
		    						newformula = newformula + (newColSize - 1);
                                changeFormulaName = true;
                                if (first)
                                {
                                    // For an insertion, x moves by the template cell width times
                                    // the offset. Column headers use the header template; other
                                    // cells use the formula template, and if that template is null
                                    // the exception ends up in the catch that keeps the cell
                                    // unchanged.
                                    if (columnOffSet > 0)
                                    {
                                        if (cs[i] instanceof ColumnHeader && columnHeaderSettings!=null)
                                        {
                                            xOffSet = columnHeaderSettings.getWidth() * columnOffSet;
                                        }
                                        else
                                        {
                                            xOffSet = formulaSettings.getWidth() * columnOffSet;
                                        }
                                    }
                                    else
                                    {
                                        // For a removal, x moves by the difference between the
                                        // target and source columns' x; with offset -1 and COL(4),
                                        // that is columns[3].x minus columns[4].x.
                                        xOffSet = ((ReportColumn)columns.elementAt(oldindex+columnOffSet)).getX() - ((ReportColumn)columns.elementAt(oldindex)).getX();
                                    }
                                }
		    					else
		    						xOffSet = 0.0;
		    				}
		    				else
		    				{
		    					// Only the first reference can mark a cell for deletion, when it
		    					// lies in [separatingIndex + offset, separatingIndex). With
		    					// separatingIndex 3 and offset -1, a first reference COL(2)
		    					// deletes the cell.
		    					if (first && oldindex < separatingIndex && oldindex >= separatingIndex+columnOffSet)
		    						delete = true;
		    					newformula = newformula + formula.substring(colindex+4, endindex);
		    				}
		    				colindex = formula.toLowerCase().indexOf("col(", endindex);
                            first = false;
		    			}
			
		    			if (!delete)
		    			{
		    				newformula = newformula + formula.substring(endindex);
		    				// The old formula name is kept only when no reference changed and the
		    				// formula text was not the name itself.
		    				Formula form = new Formula(changeFormulaName?null:cs[i].getFormulaName(), newformula);
		    				if (cs[i].getFormulaObj()!=null)
		    					form.setDatatype(cs[i].getFormulaObj().getDatatype(null));
                            try
                            {
                                ByteArrayInputStream inputStream = new ByteArrayInputStream(newformula.getBytes("UTF-8"));
                                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                                NewFormulaParser parser = new NewFormulaParser(inputStreamReader);
                                form.setFormula(parser.parse(new Vector(), null, null, null));
                            }
                            catch (Throwable e)
                            {
                            }	

		    				// changes the x-value for the formula
		    				if (cs[i].getX()+xOffSet < 0)
                                xOffSet = 0.0;
		    				cs[i].setX(cs[i].getX()+xOffSet);
		    				cs[i].setFormulaObj(form);
		    				newCells.addElement(cs[i]);
		    			}  			
	    			}
	    			catch (Exception ex)
	    			{
	    				// Any exception while rewriting, such as a non-numeric index, keeps the
	    				// cell as it was.
	    				newCells.addElement(cs[i]);
	    			}
    			}
    			else newCells.addElement(cs[i]);
    		}
		}

		cs = new ReportCell[newCells.size()];
		for (int i = 0; i<cs.length; i++)
			cs[i] = (ReportCell)newCells.elementAt(i);

		setData(cs);
        // Subsections are adjusted the same way unless the columns include a ColumnBreakColumn.
        if (isCrossTabFixedField == false && sectionList!=null && sectionList.size()>0)
        {
            for(int i=0; i<sectionList.size(); i++)
            {
            	sectionList.elementAt(i).adjustColumnIndex(columnOffSet, separatingIndex, columns, globalFormatTemplates, newColSize);
            }
        }

		return;
	}

	/**
	 * True if any column is a ColumnBreakColumn.
	 */
	static boolean isCrossTabFixedField(Vector columns)
	{
		for (int i=0; i<columns.size(); i++)
		{
			if (columns.elementAt(i) instanceof ColumnBreakColumn)
				return true;
		}

		return false;
	}
	
	/**
	 * True if any cell is a CBColumnHeader or CBAggrColHeader.
	 */
	public boolean isCrossTabFixedFieldHeader()
	{
		for (int i=0; i<getCellCount(); i++)
		{
			if (getData(i) instanceof CBColumnHeader || getData(i) instanceof CBAggrColHeader)
				return true;
		}
		return false;
	}

	/**
	 * A null cells array returns before the subsections are visited, so nested sections are
	 * updated only when this section has a cell array.
	 */
	public void setSnapToGrid(boolean snapToGrid, boolean metric, double stepSize)
	{
	    super.setSnapToGrid(snapToGrid, metric, stepSize);
		if (cells == null)
			return;
		for(ReportCell cell : cells)
		{
		    cell.setSnapToGrid(snapToGrid, metric, stepSize);
		}
		for(int i=0; i<sectionList.size(); i++)
		{
            ReportSection sec = sectionList.elementAt(i);
            sec.setSnapToGrid(snapToGrid, metric, stepSize);
		}
	}

	public void setSnapToGrid(boolean snapToGrid, double stepSize, double cmStepSize)
	{
	    super.setSnapToGrid(snapToGrid, stepSize, cmStepSize);
		if (cells == null)
			return;
		for(ReportCell cell : cells)
		{
		    cell.setSnapToGrid(snapToGrid, stepSize, cmStepSize);
		}
		for(int i=0; i<sectionList.size(); i++)
		{
            ReportSection sec = sectionList.elementAt(i);
            sec.setSnapToGrid(snapToGrid, stepSize, cmStepSize);
		}
	}
    
    /**
     * For each guide line of report, a cell of this section that is the same object as _report's
     * guide line at that index is swapped for report's guide line. For every other cell, report's
     * guide line is told to replace cells[j] with section's cell at position j, so section needs
     * at least as many cells as this one.
     */
    public void copyAllGuideLineElts(Report report, Report _report, ReportSection section)
    {
        if(report.getHGuideLines()!=null)
        {
            for(int i=0; i<report.getHGuideLines().size(); i++)
            {
                for(int j=0; j<getCells().length; j++)
                {
                	if(cells[j] == _report.getHGuideLines().elementAt(i))
                	{
                		setData((ReportCell)report.getHGuideLines().elementAt(i), j);
                	}
                	else
                	{
                		report.getHGuideLines().elementAt(i).replace(cells[j], section.getCells()[j]);
                	}
                }
            }
        }
        if(report.getVGuideLines()!=null)
        {
            for(int i=0; i<report.getVGuideLines().size(); i++)
            {
                for(int j=0; j<getCells().length; j++)
                {
                	if(cells[j] == _report.getVGuideLines().elementAt(i))
                	{
                		setData((ReportCell)report.getVGuideLines().elementAt(i), j);
                	}
                	else
                	{
                		report.getVGuideLines().elementAt(i).replace(cells[j], section.getCells()[j]);
                	}
                }
            }
        }
    }

    /**
     * Checks this section and its direct subsections by reference; deeper sections are not
     * searched.
     */
    public boolean containsSection(ReportSection sec)
    {
    	if (sec == this)
    		return true;
    	for(int i=0; i<sectionList.size();i++)
    	{
    		ReportSection rs = sectionList.elementAt(i);
    		if (sec == rs)
    			return true;
    	}
    	return false;
    }

    /**
     * Finds which row-break header of the report's first table is this section and sets
     * fit-group-on-page on the column info at the matching break column index; when there are no
     * tables nothing happens.
     */
    public void setFitGroupOnPage(Report report, boolean b) {  	
        Vector tbls = report.getReportTables();
        if (tbls != null && tbls.size()>0 && tbls.elementAt(0)!=null)
        {
            ReportTable table = (ReportTable)tbls.elementAt(0);
            for (int i=0; i<table.countRowBreakHeader(); i++)
            {
                ReportSection section = table.getRowBreakHeader(i);
                if (section == this)
                {
                    report.colInfo[report.breakColIndex[i]].setFitGroupOnPage(b);
                }
            }
        }
    }

    public void renameSecurityLevel(String oldName, String newName)
    {
        super.renameSecurityLevel(oldName, newName);
        for (ReportCell cell : cells)
        {
            cell.renameSecurityLevel(oldName, newName);
        }

        if (sectionList != null)
        {
            for(int i=0; i<sectionList.size(); i++)
            {
                sectionList.elementAt(i).renameSecurityLevel(oldName, newName);
            }
        }
    }

	/**
	 * Applies the locale to every cell's data format in the whole tree.
	 */
	public void setLocale(Locale l)
	{
		for (int i = 0; i < getCellCount(); i++)
		{
			FormatUtil.setLocale(getData(i).getDataFormat(), l);
		}

		if (sectionList != null)
		{
            for(int i=0; i<sectionList.size(); i++)
            {
                ReportSection sec = sectionList.elementAt(i);
                sec.setLocale(l);
            }
        }
	}

	/**
	 * Copies packed bytes from the matching sub-report in subReports, comparing file names
	 * resolved through subFilesTable; when several match, the last one's bytes stay.
	 */
	public void setPackedSubReportByteArray(FileInMemTable subFilesTable, Vector subReports)
	{
		if (cells != null)
		{
			for(ReportCell cell : cells)
			{
				if (cell instanceof SubReportObject)
				{
					SubReportObject sro = (SubReportObject)cell;
					for (int j=0; j<subReports.size(); j++)
					{
						if (sro.getFileName(subFilesTable).equals(((SubReportObject)subReports.elementAt(j)).getFileName(subFilesTable)))
						{
							sro.setByteArray(((SubReportObject)subReports.elementAt(j)).getByteArray());
						}
					}
				}
			}
		}
		if (sectionList != null)
		{
			for (int i=0; i<sectionList.size(); i++)
			{
				sectionList.elementAt(i).setPackedSubReportByteArray(subFilesTable, subReports);
			}
		}
	}

    
	/**
	 * Takes the other section's cells and height. If it has a style, that style is placed at index
	 * 0 in front of its cells; otherwise its array is used directly. The cells are shared objects
	 * and are not re-sorted.
	 */
	public void loadStyle(Report report, ReportSection _section)
    {

        if (_section.sectionStyle != null)
        {
            sectionStyle = _section.sectionStyle;
            cells = new ReportCell[_section.getCellCount()+1];
            cells[0] = sectionStyle;
            for (int i=1;i<cells.length;i++)
                cells[i] = _section.getData(i-1);
        }
        else
        {
            cells = _section.getData();
        }
        height = _section.getHeight();
    }

	/**
	 * Returns image cells, leaving out charts and guide lines.
	 */
	private Vector getImagesAndLines()
	{
		Vector vec = new Vector();
		for(ReportCell cell : cells)
		{
			if(!(cell instanceof GuideLine) && !(cell instanceof ReportChartObject))
			{
				if (cell instanceof ReportImage)
				{
					vec.addElement(cell);
				}
			}
		}
		return vec;
	}

	private Vector getColumnHeaders()
	{
		Vector vec = new Vector();
		for(ReportCell cell : cells)
		{
			if (cell instanceof ColumnHeader)
			{
				vec.addElement(cell);
			}
		}
		return vec;
	}

	/**
	 * Picks a style from setting by cell type: entry 1 for charts, 12 lines, 13 grids, 2 images,
	 * 14 column headers, 15 titles, 0 for cells without a formula, and entries 3 to 6, in that
	 * order, for formula cells. Column headers are then laid out side by side, and the section
	 * style and extra elements come from applyStyle(section).
	 */
	public void applyStyle(Vector setting, ReportSection section)
	{
		for (int i=0; i<getCellCount(); i++)
		{
			ReportCell cell = getData(i);
			if (cell instanceof ReportChartObject)
			{
				cell.applyStyle((ReportChartObject)setting.elementAt(1));
			}
			else if (cell instanceof ReportLine)
			{
				cell.applyStyle((ReportLine)setting.elementAt(12));
			}
			else if (cell instanceof ReportGrid)
			{
				cell.applyStyle((ReportGrid)setting.elementAt(13));
			}
			else if (cell instanceof ReportImage)
			{
				cell.applyStyle((ReportImage)setting.elementAt(2));
			}
			else if (cell instanceof ColumnHeader)
			{
				cell.applyStyle((ColumnHeader)setting.elementAt(14));
			}
            else if (cell instanceof ReportTitle)
            {
                cell.applyStyle((ReportTitle)setting.elementAt(15));
            }
			else if (cell.getFormula() == null)
			{
				cell.applyStyle((ReportCell)setting.elementAt(0));
			}
			else
			{
				cell.applyStyle((ReportCell)setting.elementAt(3));
				cell.applyStyle((ReportCell)setting.elementAt(4));
				cell.applyStyle((ReportCell)setting.elementAt(5));
				cell.applyStyle((ReportCell)setting.elementAt(6));
			}
		}
		//adjust column header locations				
		for (int i=0; i<getCellCount(); i++)
		{
			if (cells[i] instanceof ColumnHeader)
			{
				// The x uses the cell's position in the whole array, not among headers, so a
				// header at index 2 with width 1.5 goes to x 3.0 even if index 0 is not a header.
				cells[i].setX(cells[i].getWidth() * i);
			}
		}
		applyStyle(section);
	}

	/**
	 * A null custom ID means not custom.
	 */
	private boolean isQuickDesignerCustomCell(ReportCell cell) {
        if (cell.getCustomID() == null) return false;
        return cell.getCustomID().equals(REPORT_FOOTER_ID) ||
               cell.getCustomID().equals(GROUP_FOOTER_ID);
    }

    /**
     * Styles every cell of this section with the first visible cell in section that is neither an
     * image nor a custom footer cell. Visible images are then appended as shared objects, and
     * clones of visible custom cells are placed at the left of the content.
     */
    public void applyStyleForDHTMLViewer(ReportSection section)
    {
        super.applyStyle(section);

        //Use the first visible cell which is not an image or a custom cell.
        ReportElement tmpCell = null;
        for (int i = 0; i < section.getCellCount(); i++)
        {
            if (section.getData(i).isVisible() && !(section.getData(i) instanceof ReportImage) && !isQuickDesignerCustomCell(section.getData(i)))
            {
                tmpCell = section.getData(i);
                break;
            }
        }
        if (tmpCell != null)
        {
            for (int i = 0; i < getCellCount(); i++)
            {
                cells[i].applyStyle(tmpCell);
            }
        }
        //add the visible ReportImages
        for (int i = 0; i < section.getCellCount(); i++)
        {
            if (section.getData(i).isVisible() && section.getData(i) instanceof ReportImage)
            {
            	addData(section.getData(i));
            }
            // shift custom element to left-most position of section
            else if (section.getData(i).isVisible() && isQuickDesignerCustomCell(section.getData(i)))
            {
            	ReportCell newCell = ReportCell.clone(section.getData(i));
            	// A custom cell at x 0 stays at 0. Otherwise it ends where the leftmost content of
            	// this section starts, which already includes images appended earlier in this
            	// loop. With a leftmost x of 2.0 and width 1.5 the clone goes to 0.5; with width 3
            	// it is clamped to 0.
            	double x = getCustomCellXPosition(section.getData(i));
            	x -= newCell.getWidth();
            	if(x < 0)
            		x = 0;
            	newCell.setX(x);
            	addData(newCell);
            }
        }
    }

    private double getCustomCellXPosition(ReportCell _cell) {
        if (_cell.getX() == 0) return 0;
        return leftMostCellX();
    }

    /**
     * Skips charts and lines. If no other cell is present, the Double.MAX_VALUE start value is
     * turned into 0.
     */
    private double leftMostCellX() {
        ReportCell [] cells = getData();
        double leftMostX = Double.MAX_VALUE;

        for (ReportCell cell : cells)
        {
            if ((cell instanceof ReportChartObject) || (cell instanceof ReportLine))
                continue;

            if (cell.getX()<leftMostX)
                leftMostX = cell.getX();
        }
        if (leftMostX == Double.MAX_VALUE)
            leftMostX = 0;
        return leftMostX;
    }

	/**
	 * If section has a style cell, every cell takes it and column headers are laid out by index.
	 * Horizontal lines, grids and non-chart images from section are then appended as shared
	 * objects, without sorting or marking the section modified, and the height is copied.
	 */
	public void applyStyle(ReportSection section)
	{
        if (section.getSectionStyle() != null)
        {
        	for (int i=0; i<getCellCount(); i++)
        	{
        		cells[i].applyStyle(section.getSectionStyle());
        		if (cells[i] instanceof ColumnHeader)
				{
					cells[i].setX(cells[i].getWidth() * i);
				}
        	}
        }
    
		Vector temp = new Vector();
		for (int i=0; i<section.getCellCount(); i++)
		{
			if (section.getData(i) instanceof ReportLine &&
				!((ReportLine)section.getData(i)).isVertical())
			{
				temp.addElement(section.getData(i));
			}
			else if (section.getData(i) instanceof ReportGrid)
			{
				temp.addElement(section.getData(i));
			}
			else if (!(section.getData(i) instanceof ReportChartObject) && section.getData(i) instanceof ReportImage)
			{
        	    temp.addElement(section.getData(i));
			}
		}

		if (temp.size() > 0)
		{
			ReportCell[] newCells = new ReportCell[getCellCount()+temp.size()];
			for (int i=0; i<getCellCount(); i++)
			{
				newCells[i] = cells[i];
			}
			for (int i=0; i<temp.size(); i++)
			{
				newCells[i+getCellCount()] = (ReportCell)temp.elementAt(i);
			}
			cells = newCells;
		}
		height = section.getHeight();
	}

	/**
	 * Replaces every cell whose text equals text with a ReportTitle copy of it, in place. text
	 * must be non-null.
	 */
	public void createReportTitle(String text)
	{
		for (int i=0; i<getCellCount(); i++)
		{
			if (text.equals(cells[i].getText()))
			{
				ReportTitle title = new ReportTitle(text);
				title.copy(cells[i]);
				cells[i] = title;
			}
		}
	}

	/**
	 * True if any vertical line or any grid has a height of exactly -1.
	 */
	public boolean hasExtendVertLineOrGrid()
	{
		for (int i=0; i<getCellCount(); i++)
		{
			if (cells[i] instanceof ReportLine)
			{
				ReportLine l = (ReportLine)cells[i];
				if (l.isVertical() && l.getHeight() == -1)
					return true;
			}
			else if (cells[i] instanceof ReportGrid)
			{
				if (cells[i].getHeight() == -1)
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Calls refreshColData on every sub-report in the whole section tree.
	 */
	public void deleteSubReportColData()
	{
		ReportCell[] cells = getData();
		for (ReportCell cell : cells)
		{
			if  (cell instanceof SubReportObject)
				((SubReportObject)cell).refreshColData();					
		}

		if (sectionList!=null)
		{
			for (int i=0; i<sectionList.size(); i++)
			{
				sectionList.elementAt(i).deleteSubReportColData();
			}
		}
	}
    
}
