/*
 * Lays out a cross-tab report in which row breaks become nested tree tables and column breaks
 * expand into one report column per break value, plus optional subtotal columns. The constructor
 * builds a MultiDimData tree from the report's column data. It then creates the expanded
 * column-break columns and their header cells through insertAllColumns, and formatColumn shifts
 * and places those cells in the header. formatTable later walks the tree with createTable, which
 * produces a ReportTreeTable for each row-break group and a leaf ReportTable for each row, with
 * the row's column-break cells built by addColumnBreakColumns. The per-level value counts in
 * fieldsCount, recorded during construction, drive the column counts, the padding of empty
 * branches and the header placement used afterwards.
 */
package sellerio.reportdesigner.report;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.DataSet;
import sellerio.common.util.internal.DataSetColumn;
import sellerio.common.util.internal.FileInMemTable;
import sellerio.common.util.internal.IDataSet;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.CBAggrColumn;
import sellerio.reportdesigner.ReportElements.ColumnBreakColumn;
import sellerio.reportdesigner.ReportElements.CrossTabReportSection;
import sellerio.reportdesigner.ReportElements.FormattedCell;
import sellerio.reportdesigner.ReportElements.FormattedRow;
import sellerio.reportdesigner.ReportElements.FormattedRowKey;
import sellerio.reportdesigner.ReportElements.RBColumnHeader;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.designer.ReportStyle;
import sellerio.reportdesigner.util.ColInfo;
import sellerio.reportdesigner.util.IAggregateConstants;
import sellerio.reportdesigner.util.IFormat;
import sellerio.reportdesigner.util.internal.FormatUtil;

/**
 * A table must be built from a Report, or read through createMultiSectionTable, before it is
 * formatted. The no-argument constructor leaves mData, fieldsCount and headerCells null, and most
 * methods here read mData.report or fieldsCount.
 */
public class CrossTabTable extends ReportMultiSectionTable {

    private static final Logger LOGGER = Logger.getLogger(CrossTabTable.class.getName());

    /**
     * Root of the record tree; level 0 holds every record number, and its multiData children hold
     * one node per value of the first break column. The copy constructor shares this object rather
     * than rebuilding it.
     */
    MultiDimData mData;

    /** Counter variable used for creating sorted recIndex, if required. */
    int count;

    /**
     * Number of distinct values at each column-break level, with index 0 as the outermost column
     * break. It is sized in the constructor and filled by insertAllColumns; its length equals the
     * report's column break count.
     */
    private int[] fieldsCount;

    /**
     * Header cells for the column-break values, collected by insertAllColumns with x positions
     * relative to the first column-break column; formatColumn shifts them and adds them to the
     * header section.
     */
    private Vector<ReportCell> headerCells;
    /**
     * Attribute tree parallel to mData; crossTabColumn is indexed by value position at each
     * column-break level, and its null-column flags hide columns in fixed-field mode outside
     * design mode.
     */
    CrossTabColumnAttr colAttr;
    /**
     * In design mode with fixed fields, only the first value of each column break is expanded, so
     * the designer shows one representative set of columns.
     */
    private boolean isDesignMode = false;

    /**
     * Leaves every field unset; only usable when read() fills the table afterwards, as
     * createMultiSectionTable does.
     */
    public CrossTabTable() {
    }

    public CrossTabTable(Report report) {
        this(report, false);
    }

    /**
     * Sets the sort order of sorted columns, builds and aggregates the tree, and then adds the
     * columns in colInfo order, with all column-break columns inserted at the position of the
     * first column break. Finally it creates the per-level sections and lays out the header.
     */
    public CrossTabTable(Report report, boolean isDesignMode) {
        super(report.getLocale(),report.getTimeZone());
        this.isDesignMode = isDesignMode;
        boolean setupColumnBreak = true;
        setWidth(report.getActualPageWidth());
        headerCells = new Vector<ReportCell>();

        // Sort order must be set on colData before createMultiDimData builds the tree, because the
        // tree and recIndex follow the data's sorted order.
        for (ColInfo element : report.colInfo) {
            if (element.isSorted()) {
                report.colData[element.getMapping()]. setSortOrder(element.isAsc());
            }
        }

        // mData must be assigned before insertAllColumns and formatColumn run, since both read
        // mData.report.reportStyle.
        this.mData = createMultiDimData(report);
        mData.setAggrDataForMultiDimData(report.rowBreakAggrIncluded, report.colBreakAggrIncluded);
        // colAttr is derived from mData and must exist before insertAllColumns, which reads its
        // crossTabColumn array to size and hide columns.
        this.colAttr = new CrossTabColumnAttr(mData);
        int colBkValCt = 0;
        double defaultCellHeight = ReportStyle.getDefaultCellHeight(mData.report.reportStyle);
        for (int i = 0; i < report.colInfo.length; i++) {
            if (report.colInfo[i].isColumnBreak()) {
                // All column-break columns are expanded at the first column break met; later
                // column-break entries in colInfo add nothing.
                if (setupColumnBreak) {
                    fieldsCount = new int[report.getColumnBreakCount()];
                    insertAllColumns(report);
                    setupColumnBreak = false;
                }
            } else if (report.isShowRowAggregationGrandTotal() || !report.colInfo[i].isColumnBreakValue()) {
                ReportColumn rCol = report.createColumn(i, report.colInfo.length);
                if (report.colInfo[i].isColumnBreakValue()
                                && report.placeColumnBreakValueVertically()) {
                    colBkValCt++;
                }
                rCol.setVisible(report.colInfo[i].isVisible());
                rCol.setHeight(defaultCellHeight);
                addColumn(rCol);
            }
        }
        // One header and footer section per row-break level; for example 4 break columns with 2
        // column breaks give 4-1-2 = 1 section pair. createTable uses level-1 as the index.
        this.dataHeader = new CrossTabReportSection[report.breakColInfo.length-1-report.getColumnBreakCount()];
        this.dataFooter = new CrossTabReportSection[report.breakColInfo.length-1-report.getColumnBreakCount()];
        for (int i = 0; i < dataFooter.length; i++) {
            dataHeader[i] = new CrossTabReportSection(this);
            dataFooter[i] = new CrossTabReportSection(this);
        }
        // Runs last because it needs the columns added above and the headerCells and fieldsCount
        // filled by insertAllColumns.
        formatColumn();
    }

    /**
     * Returns object of ReportSectionFactory.
     * @return ReportSectionFactory
     */
    @Override
	public AbstractReportSectionFactory getReportSectionFactory() {
        return new CrossTabSectionFactory();
    }

    /**
     * The factory is created on the first call and reused, so later arguments are ignored; the
     * no-argument overload returns a new factory each time.
     */
    @Override
	public AbstractReportSectionFactory getReportSectionFactory(int version ,boolean pack,FileInMemTable subFilesTable,String domainPath) {
        if (reportSectionFactory == null) {
            reportSectionFactory = new CrossTabSectionFactory(version,pack,subFilesTable,domainPath);
        }
        return reportSectionFactory;
    }

    /**
     * Builds an empty table and fills it from the stream, so the constructor that builds the tree
     * from a Report never runs for read tables.
     */
    static CrossTabTable createMultiSectionTable(DataInput in, int version, boolean pack,boolean fromReportDesigner,FileInMemTable subFilesTable,String domainPath) throws Exception{
        CrossTabTable tbl = new CrossTabTable();
        tbl.read(in,version,pack,fromReportDesigner,subFilesTable,domainPath);
        return tbl;
    }

    /**
     * Builds the 'MultiDimData' tree and calculates the 'recIndex', if required.
     */
    private MultiDimData createMultiDimData(Report report) {

        // The root node gets every physical record number 0..size-1 before build(0) splits them
        // into groups.
        MultiDimData mData = new MultiDimData(report);

        // create a 0-level MultiDimData, which will point to the tree.
        for (int i = 0; i < report.colData[0].getSize(); i++) {
            mData.addRecNo(i);
        }

        // build the tree.
        mData.build(0);

        // calculate the sorted record index, if not already calculated.
        if (!report.isColDataSorted() && mData.report.recIndex == null) {
            mData.report.recIndex = new int[report.colData[0].getSize()];
            count = 0;
            traversMultiDataTree(mData, mData.report.recIndex);

            // the colData.recIndex data structure represents the logical rec index, and the
            // multiData.recNoVec data structure stores the sorted physical rec index...
            for (ColData element : mData.report.colData) {
                element.setRecIndex(report.recIndex);
            }
        }

        // Export-only reports skip the fixed-size child array and createTreeFromSortedData; the
        // tree from build(0) is used as it is.
        if (!report.isForExportOnly()) {
            try {
                // create a fixed size array of MultiDimData nodes, filled with nulls.
                mData.multiData = new MultiDimData[report.colData[report.breakColInfo[0].getMapping()].getNumField()];

                mData.createTreeFromSortedData();
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Failed to create multi dimensional data", e);
            }
        }

        return mData;
    }

    /**
     * Copy constructor, needed in formulas.
     * @param _table CrossTabTable
     */
    public CrossTabTable(CrossTabTable _table) {

        // mData, colAttr, fieldsCount, headerCells and the header and footer sections are shared
        // by reference with the source table; only the columns are new objects.
        super(_table);
        this.mData = _table.mData;
        this.count = _table.count;
        this.colAttr = _table.colAttr;
        this.fieldsCount = _table.fieldsCount ;
        this.headerCells = _table.headerCells;
        this.isDesignMode=_table.isDesignMode;
        this.header=_table.header;
        this.footer=_table.footer;

        // Each column is copied and its data cleared, so the copy keeps the column layout but
        // starts with no rows.
        for (int i = 0; i < _table.getColumnCount(); i++) {
            ReportColumn tcol = new ReportColumn(_table.getColumn(i));
            tcol.resetData();
            addColumn(tcol);
        }
    }

    /**
     * Traverses the tree and fills recIndex with the sorted record numbers of the leaves.
     */
    private void traversMultiDataTree(MultiDimData multiData, int[] recIndex) {
        // Walks the tree depth first, treating nodes whose multiData is null as leaves. It uses
        // the field count as the write position, so count must be reset to 0 before the first
        // call, and recIndex must have room for every leaf record number.
        if (multiData != null) {
            if (multiData.multiData != null) {
                for (MultiDimData element : multiData.multiData) {
                    traversMultiDataTree(element, recIndex);
                }
            } else {
                for (int i = 0; i < multiData.recNoVec.size(); i++) {
                    recIndex[count++] = (multiData.recNoVec.elementAt(i)).intValue();
                }
            }
        }
    }

    /**
     * formats table
     *
     * @exception Exception When error occurs.
     */
    @Override
	public void formatTable() throws Exception {
        formatTable(false);

    }

    /**
     * Rebuilds the whole tree of sub-tables from mData. It saves the current sub-tables first so
     * that their sorting info and table numbers can be carried over to the new ones when the
     * structure is unchanged.
     */
    public void formatTable(boolean isDesignMode) throws Exception {

        // Taken before reformat and createTable replace the sub-tables; compared by position
        // below.
        Vector<ReportTable> _subTables = getSubTable();

        this.isDesignMode = isDesignMode;

        reformat();

        //create DataSet array for CrossTab Table
        DataSet[] dataSetTree = new DataSet[ getColumnCount()];
        Properties treeProp2 = new Properties();
        for(int j = 0 ;j<dataSetTree.length;j++) {
            dataSetTree[j] = new DataSetColumn(getColumnAddress(j),ServerMessage.getMaxFieldSize(),getColumnCount(),true,treeProp2);
        }

        // Fills this table with one sub-table per first-level group, recursively, and then numbers
        // them 0..n-1.
        createTable(mData, this,dataSetTree);

        setTableNumber(this);

        // Start- Following code has been written for show relative position of repeated
        // RepeatedRBColumnHeaderCell in the design time.

        if (mData.report.isCrossTabFixedField()) {
            int[] rowBkIdx = new int[fieldsCount.length];
            for ( int i = 0; i < rowBkIdx.length; i++)
            {
                rowBkIdx[i] = 0;
            }
            // Header elements are sorted first so that headers of the same level are processed,
            // and counted in rowBkIdx, in a consistent order.
            ReportElement[] newCellsX = ReportElement.sortElement( getHeader().getData(), 1, true);

            for ( ReportElement element : newCellsX)
            {
                if ( element instanceof RBColumnHeader)
                {
                    // getColBreakLevel must be below fieldsCount.length, because rowBkIdx has one
                    // slot per column-break level.
                    int rowBkLevel = ( (RBColumnHeader) element).getColBreakLevel();
                    getCrossTabHeader().calcRBColumnHeaderWidth( (RBColumnHeader) element,
                                getColumns(), fieldsCount, mData.report.isRowAggregationSubtotalOnLeft(),
                                                  mData.report.isShowRowAggregationSubtotal(), rowBkIdx[ rowBkLevel]);
                    rowBkIdx[ rowBkLevel]++;
                }
            }

            // Moves the header cells to match the widths computed above, taking the subtotal
            // position and visibility into account.
            CrossTabReportSection.repositionCells(getHeader(), getHeader(),
                                                  getColumns(), fieldsCount, false,
                                                  mData.report.isRowAggregationSubtotalOnLeft(), mData.report.isShowRowAggregationSubtotal());

        }

        //The following block is needed to exclude Row Break values set in selectedColumns,
        //in Design-Time
        //update subTable Non Row Break values.

        Vector<ReportTable> subTables = getSubTable();
        // When the number of groups changed, positions no longer match, so sorting info and table
        // numbers are not copied and setTableID is skipped; disk buffers are still released.
        if (_subTables.size() != subTables.size()) {
            releaseDiskBuffer();
            ColData.releaseDiskBuffer(mData.report.colData);
            return;
        }


        // Old and new sub-tables are paired by index, which is valid only because the counts were
        // checked to be equal.
        for (int i = 0; i < _subTables.size(); i++) {
            ReportTable _tbl = _subTables.elementAt(i);
            ReportTable tbl = subTables.elementAt(i);

            tbl.copySortingInfo(_tbl,0, false,mData.report);
            tbl.setTableNumber(_tbl.getTableNumber());
        }

        setTableID();

        // Released on both exit paths once the sub-tables hold their data.
        releaseDiskBuffer();
        ColData.releaseDiskBuffer(mData.report.colData);
    }



    public CrossTabReportSection getCrossTabHeader() {
        return (CrossTabReportSection)header;
    }

    public CrossTabReportSection getCrossTabFooter() {
        return (CrossTabReportSection)footer;
    }

    /**
     * Gives index of the first column break column.
     * @return int
     */
     @Override
	public int getStartOfColumnBreakColumn(){
         // Column-break columns are the last fieldsCount.length entries of breakColIndex; with 4
         // entries and 2 column breaks this returns breakColIndex[2].
         return  mData.report.breakColIndex[mData.report.breakColIndex.length-fieldsCount.length];
     }


     /**
      * Gives index of the last column break column.
      * @return int
      */
      @Override
	public int getEndOfColumnBreakColumn(){
          // With no column-break columns the end equals the start, so a caller looping from start
          // to end sees one column.
          int count = getColumnBreakColumnCount();
          if(count <= 0)
              return getStartOfColumnBreakColumn();

          else
              return getStartOfColumnBreakColumn()+getColumnBreakColumnCount()-1;
      }

      /**
       * Gives the number of column break columns.
       * @return int
       */
     @Override
	public int getColumnBreakColumnCount(){

         int count = 1;
         // Counts columns from the innermost level out, adding one subtotal slot per level. For
         // example, fieldsCount [2,3] with subtotals gives 3+1 = 4, then 4*2+1 = 9; dropping the
         // outermost subtotal leaves 8, times the value count.
         for(int i = fieldsCount.length -1;i>=0;i--)count= (count*fieldsCount[i]) + (mData.report.isShowRowAggregationSubtotal()?1:0);
         			
         return mData.report.getColumnBreakValueCount()*(count-(mData.report.isShowRowAggregationSubtotal()?1:0));

     }


    /**
     * create the sub tables from MultiDimData to build the final report table.
     *
     * @param data
     *            The holder of the actual data.
     * @param cTbl
     *            The tree table to fill.
     * @param dataSetTree
     *            Data sets of the columns.
     * @exception Exception
     *                When error occurs.
     */
    private ReportTable createTable(MultiDimData data, ReportTreeTable cTbl,IDataSet[] dataSetTree) throws Exception {

        // Levels below the row-break depth become ReportTreeTable nodes whose sub-tables are the
        // children; the row-break depth itself yields one leaf ReportTable row. A null return
        // means the node produced nothing, and the parent leaves it out.
        int nCol = data.report.colInfo.length;

        // Row-break depth is the number of break columns minus the column breaks; column breaks
        // are expanded into columns rather than nested tables.
        if (data.level < data.report.breakColInfo.length-data.report.getColumnBreakCount()) {

            for (int i = 0; data.multiData != null && i < data.multiData.length; i++) {

                if (data.multiData[i] != null) {
                    //create DataSets for TreeTables
                    Properties treeProp = new Properties();
                    treeProp.put("DataSetTreeArray",dataSetTree);
                    // Each child gets a new tree table with the same column count, built
                    // recursively from the shared data set array.
                    ReportTable subTbl = createTable(data.multiData[i], new ReportTreeTable(this, cTbl.getColumnCount(),treeProp), dataSetTree);
                    if (subTbl != null) {
                        cTbl.addSubTable(subTbl);
                    }
                }
            }
            // The aggregation child becomes an extra sub-table marked as an aggregation table,
            // added after the value groups.
            if (data.aggrData != null) {
                //create DataSets for TreeTables
                Properties treeProp = new Properties();
                treeProp.put("DataSetTreeArray",dataSetTree);
                ReportTable subTbl = createTable(data.aggrData, new ReportTreeTable(this, cTbl.getColumnCount(),treeProp),dataSetTree);
                if (subTbl != null) {
                    subTbl.setAggregationTable(true);
                    cTbl.addSubTable(subTbl);
                }
            }

            // A node with no surviving children is dropped, so groups whose rows all lack
            // column-break data disappear.
            if (cTbl.countSubTable() == 0) {
                return null;
            }

            // Level 0 is the root table itself and has no group sections; levels
            // 1..dataHeader.length use section index level-1.
            if (data.level <= dataHeader.length && data.level > 0) {

                Object fieldName = data.getFieldName();
                cTbl.setHeader(dataHeader[data.level-1]);
                cTbl.setFooter(dataFooter[data.level-1]);
                // The group value is written as row 0 of the first sub-table at the column for
                // this level's break, and it is also registered as drill-down data for that
                // column.
                if(cTbl.getFirstTable().getColumn(getFormatColumnIndex(data)) != null)
                        cTbl.getFirstTable().getColumn(getFormatColumnIndex(data)).setData(0, fieldName);

                cTbl.setDrillDownData(getFormatColumnIndex(data), fieldName);
            }

            //copy formatted cells and rows, if any, into the sub tables
            copyFormattedInfo(cTbl);

            return cTbl;
        }

        else {
            // Computed values of the ordinary value columns start after the column-break values,
            // which take indexes 0..count-1.
            int vIndex = data.report.getColumnBreakValueCount();
            ReportTable rTbl = new ReportTable(this);
            boolean processColumnBreak = true;
            int colIdx = 0;
            int colBkValCt = 0;
            // The first pass adds one column per colInfo entry in order, with formula columns
            // getting a placeholder; colIdx counts template columns and may run ahead of i once
            // column breaks are expanded.
            for (int i = 0; i < nCol; i++) {
                Object tblCol = null;
                if (data.report.colInfo[i].isRowBreak()) {
                    // Only the break column of this row's level shows the group value; other
                    // row-break columns in the leaf row are blank.
                    if (i == data.report.breakColIndex[data.level-1]) {
                        tblCol = data.getFieldName();
                    } else {
                        tblCol = "";
                    }
                    //create DataSets for TreeTables
                    Properties treeProp = new Properties();
                    treeProp.put("DataSetTreeArray",dataSetTree);
                    rTbl.addColumn(createColumn(colIdx++,tblCol,treeProp));

                } else if (data.report.colInfo[i].isColumnBreak()) {
                    // All column-break columns are added together at the first column break; the
                    // call returns the next template index, or its negation when no value had
                    // data.
                    if (processColumnBreak) {
                        Vector<ReportColumn> rowList = new Vector<ReportColumn> ();
                        //create DataSets for TreeTables
                        Properties treeProp = new Properties();
                        treeProp.put("DataSetTreeArray",dataSetTree);
                        int newColIdx = addColumnBreakColumns(data, colAttr, rowList, fieldsCount.length,colIdx,treeProp);
                        for (int k = 0; k < rowList.size(); k++) {
                            rTbl.addColumn(rowList.elementAt(k));
                        }
                        // Rows without any column-break data are dropped, after their columns were
                        // added to rTbl.
                        if (newColIdx < 0) {
                            return null;
                        }
                        colIdx = newColIdx;
                        processColumnBreak = false;
                    }
                } else if (data.report.colInfo[i].getFormula() == null) {
                    // Skipped value columns still advance vIndex so that later columns read the
                    // computed value that matches their position.
                    if (data.report.isShowRowAggregationGrandTotal() || !data.report.colInfo[i].isColumnBreakValue()) {
                        tblCol = data.getComputedValue(vIndex);
                        //create DataSets for TreeTables
                        Properties treeProp = new Properties();
                        treeProp.put("DataSetTreeArray",dataSetTree);
                        ReportColumn temp_col = createColumn(colIdx++,tblCol,treeProp);

                        Vector<Object> aData = new Vector<Object> ();
                        data.getValueList(vIndex,aData);
                        int aDataSize = aData.size();
                        for(int o1=0;o1<aDataSize;o1++)
                            temp_col.addActualData(aData.elementAt(o1));

                        if (data.report.colInfo[i].isColumnBreakValue() && data.report.placeColumnBreakValueVertically()) {
                            colBkValCt++;
                        }
                        rTbl.addColumn(temp_col);
                    }
                    vIndex++;
                } else {
                //create DataSets for TreeTables
                Properties treeProp = new Properties();
                treeProp.put("DataSetTreeArray",dataSetTree);
                rTbl.addColumn(createColumn(colIdx++,tblCol,treeProp));
                }
            } // end of for loop

            // Each formula is evaluated against the finished row table rTbl; a formula object
            // already on colInfo is used, otherwise the text is parsed on each call.
            for (int i = 0; i < nCol; i++) {

                Formula formula;
                if (data.report.colInfo[i].getFormulaObj() == null) {
                    String name = data.report.colInfo[i].getFormulaName();
                    String text = data.report.colInfo[i].getFormula();
                    if (text == null) continue;
                    formula = new Formula(name,text);
                    // The formula text is parsed as UTF-8 using the report's query and formula
                    // parameters.
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(text.getBytes("UTF-8"));
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream,"UTF-8");
                    NewFormulaParser parser = new NewFormulaParser(inputStreamReader);
                    formula.setFormula(parser.parse(new Vector<Object>(),data.report.getQueryParameters(),data.report.getFormulaParameters(),null));

                } else {
                    formula = data.report.colInfo[i].getFormulaObj();
                    if(formula==null)continue;
                }

                Object obj = null;

                try {

                    // If evaluation fails, the failure is logged at FINEST and obj stays null, so
                    // the column receives a null value instead of aborting the row.
                    obj = formula.getValue(rTbl,0,1,1,1,1,data.report,null,null);

                } catch (Exception ex) {
                    LOGGER.log(Level.FINEST, "Cannot get formula value", ex);
                }

                try {
                    // The report column index is mapped through mData to the table column, since
                    // expanded column-break columns shift positions.
                    rTbl.getColumn(getFormatColumnIndex(mData,i)).addData(obj);
                } catch (Exception ex) {
                    LOGGER.log(Level.FINEST, "Failed to add formula value to column", ex);
                }
            }

            // Leaf rows at a level within the section range share that level's header and footer
            // sections.
            if (data.level <= dataHeader.length && data.level > 0) {
                rTbl.setHeader(dataHeader[data.level-1]);
                rTbl.setFooter(dataFooter[data.level-1]);
            }

            return rTbl;
        }
    }

    /**
     * Builds a unique address for the data set of column j.
     */
    private static String getColumnAddress(int j) {
        // The column index is combined with QbUtil.nextNumber so that data sets from different
        // formatTable calls get separate addresses.
        return "CRTCOL_"+j+"_"+QbUtil.nextNumber();
    }

    /**
     * copy formatted cell and row information, if any, into the sub tables they belong to
     *
     * @param cTbl CrossTabTable
     */
    private ReportTreeTable copyFormattedInfo(ReportTreeTable cTbl)
    {

        for(int i=0; i < cTbl.getColumnCount(); i++)
        {
            // Formatted cells and rows are keyed by their tree path, an array of sub-table indexes
            // from this table downward.
            Hashtable<FormattedRowKey, FormattedCell> formattedCellsTable = cTbl.getColumn(i).getFormattedCellsTable();

            if( formattedCellsTable != null)
            {
                Enumeration<FormattedRowKey> keys = formattedCellsTable.keys();
                while ( keys.hasMoreElements() )
                {
                    FormattedRowKey key = keys.nextElement();

                    int[] tree = key.getTreeStructure();
                    FormattedCell cell = formattedCellsTable.get(key);

                    ReportTable table = cTbl;

                    // Descends one sub-table per path entry while the current table is a tree
                    // table; once a plain ReportTable is reached, the remaining entries are
                    // ignored.
                    for(int element : tree)
                    {
                        if ( table instanceof ReportTreeTable)
                        {
                          table = ((ReportTreeTable)table).getSubTable( element);
                        }
                    }
                   table.getColumn( i).addFormattedCell( cell);

                }

            }

        }

        // Formatted rows follow the same path walk; keys without a tree structure are skipped.
        if(cTbl.getFormattedRows() != null)
        {
            Enumeration<FormattedRowKey> keys = cTbl.getFormattedRows().keys();
            while ( keys.hasMoreElements() )
            {
                FormattedRowKey key = keys.nextElement();
                int[] tree = key.getTreeStructure();

                if(tree == null)
                    continue;

                ReportTable table = cTbl;

                for(int j=0; j < tree.length-1; j++)
                {
                   ;
                } //for

                for(int element : tree)
                  {
                      if ( table instanceof ReportTreeTable)
                      {
                        table = ((ReportTreeTable)table).getSubTable( element);
                      }
                  }
                 table.addFormattedRow(key, cTbl.getFormattedRows().get(key) );

            }

        }

        return cTbl;
    }
    /**
     * Creates a new column from the template column at the given index.
     *
     * @param i
     *            column index
     * @param tblCol
     *            column values
     * @param dataSetTree
     * 			  DataSet holding the column data.
     * @return ReportColumn representing the newly created column.
     */
    private ReportColumn createColumn(int i, Object tblCol, IDataSet dataSetTree) {
    		// Wraps a single data set under the DataSetTree key, which the Properties overload
    		// then passes on to the column constructors.
    		Properties treeProp = new Properties();
    		treeProp.put("DataSetTree",dataSetTree);
    		return createColumn(i,tblCol,treeProp);
    }
    
    
	/**
	 * overloaded method to have 'treeProp' properties that contains Array of
	 * DataSetTree.
	 */
	private ReportColumn createColumn(int i, Object tblCol, Properties treeProp) {

		ReportColumn rCol = null;
		// When an array is present, the entry for index i replaces DataSetTree in the given
		// Properties, so one Properties object can be reused across columns as
		// addColumnBreakColumns does.
		IDataSet[] dataSetTree = (IDataSet[]) treeProp.get("DataSetTreeArray");
		
		if (dataSetTree != null && i < dataSetTree.length)
			treeProp.put("DataSetTree", dataSetTree[i]);

		// The new column copies the template column at index i; column-break and subtotal columns
		// also take the style of the first column with the same value index and level.
		if (getColumn(i) instanceof ColumnBreakColumn) {
			rCol = new ColumnBreakColumn((ColumnBreakColumn) getColumn(i),
					treeProp);
			rCol
					.applyStyle(getFirstColumnBreakColumn(((ColumnBreakColumn) getColumn(i))
							.getColBreakValueIndex()));
		} else if (getColumn(i) instanceof CBAggrColumn) {
			rCol = new CBAggrColumn((CBAggrColumn) getColumn(i), treeProp);
			rCol.applyStyle(getFirstCBAggrColumn(((CBAggrColumn) rCol)
					.getColBreakLevel(),
					((CBAggrColumn) rCol).getColBreakValueIndex()));
		} else {
			rCol = new ReportColumn(getColumn(i), treeProp);
		}
		// Data is cleared after copying, so each new column holds exactly the one value passed in.
		rCol.resetData();
		rCol.addData(tblCol);
		return rCol;
	}


    /**
     * Fixed-field reports need the value index on each column, so ColumnBreakColumn is used;
     * otherwise a plain column is enough.
     */
    private ReportColumn newColumnBreakColumn(String name, IFormat dataFormat, Report report, int colBKValIdx)
    {
        if( report.isCrossTabFixedField())
        {
          return new ColumnBreakColumn( name, dataFormat, colBKValIdx, report.colInfo.length);
        }
        else
        {
            return new ReportColumn( name, dataFormat, report.colInfo.length);
        }
    }

    /**
     * In fixed-field mode, the header carries its level so formatTable can compute its width per
     * level.
     */
    private ReportCell newRBColumnHeader(String text, int level, Report report)
    {
        if( report.isCrossTabFixedField()) {
          return new RBColumnHeader( text, level);
        } else {
          return new ReportCell(text);
        }
    }

    /**
     * Subtotal columns carry level and value index only in fixed-field mode.
     */
    private ReportColumn newCBAggrColumn(String name, IFormat dataFormat, int level, int colBkValIdx, Report report)
    {
        if( report.isCrossTabFixedField())
        {
          return new CBAggrColumn( name, dataFormat, level, colBkValIdx, report.colInfo.length);
        }
        else
        {
            return new ReportColumn( name, dataFormat, report.colInfo.length);
        }
    }

    private int getFormatColumnIndex(MultiDimData data)
    {
        // Uses the break column of the node's level, so data.level must be at least 1.
        return getFormatColumnIndex(mData, data.report.breakColIndex[data.level-1]);
    }

    /**
     * Export report to specified Output stream.
     *
     * @param out DataOutput
     * @throws IOException
     */
    @Override
	public void write(DataOutput out) throws IOException {
        // The table is reformatted before writing and then rebuilt afterwards. formatTable()
        // passes false, so design mode is off after a write; rebuild errors are only logged.
        reformat();
        super.write(out);
        try {
            formatTable();
        } catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Failed to format table", ex);
        }
    }

    /**
     * Method for add column break values as column for cross tab table.
     *
     * @param mdData Multi dimensional data.
     * @param columnAttr CrossTabColumnAttr
     * @param rowList Vector
     * @param level int  the level.
     * @param insertColumnIndex The column index.
     * @return int.
     */
    private int addColumnBreakColumns(MultiDimData mdData, CrossTabColumnAttr columnAttr, Vector<ReportColumn> rowList, int level, int insertColumnIndex, Properties treeProp) {

    	boolean hasData = false;
    	// One group of columns per value at this level, or only the first in fixed-field design
    	// mode, matching insertAllColumns.
    	int dimDataCt = mdData.multiData.length;
    	if(mData.report.isCrossTabFixedField() && isDesignMode)
    		dimDataCt = 1;

    	// Subtotal columns are added for every level except the outermost (level ==
    	// fieldsCount.length), matching getColumnBreakColumnCount. Left placement puts them before
    	// the value groups.
    	if (mData.report.isShowRowAggregationSubtotal() && mData.report.isRowAggregationSubtotalOnLeft() && level != fieldsCount.length) {

    		for (int i=0; i < mdData.report.getColumnBreakValueCount(); i++) {
    			Object aggrValue = mdData.getComputedValue(i);
                ReportColumn temp_col = createColumn(insertColumnIndex++,aggrValue,treeProp);

                Vector<Object> aData = new Vector<Object> ();
                mdData.getValueList(i,aData);

                for(int o=0;o<aData.size();o++)
                    temp_col.addActualData(aData.elementAt(o));

                rowList.add(temp_col);
            }
        }

        for (int j = 0; j < dimDataCt; j++) {
            // level counts down from fieldsCount.length to 1; above the innermost level, each
            // value recurses with the child attribute node.
            if (level > 1) {
                if (mdData.multiData[j] != null) {
                    insertColumnIndex = addColumnBreakColumns(mdData.multiData[j], columnAttr.crossTabColumn[j], rowList, level-1, insertColumnIndex,treeProp);
                    if (insertColumnIndex > 0) {
                        hasData = true;
                    }
                    else {
                        // A child without data returns a negated index; it is turned back to
                        // positive so the next columns continue at the right position.
                        insertColumnIndex = -insertColumnIndex;
                    }
                }
                else {
                	// A missing child still gets placeholder columns, so later columns keep their
                	// template indexes; with fieldsCount [2,3] and one value, this adds 3 value
                	// columns plus 1 subtotal when subtotals are shown.
                	IDataSet[] dataSetTree = (IDataSet[]) treeProp.get("DataSetTreeArray");
                    insertColumnIndex = insertEmptyColumns(fieldsCount.length-level+1, rowList, insertColumnIndex, columnAttr.crossTabColumn[j],dataSetTree);
                }
            }
            else {
                // Innermost level: one column per column-break value, holding the child's first
                // plotted value; a missing or empty child gives a null cell but still a column.
                for (int i = 0; i < mdData.report.getColumnBreakValueCount(); i++) {
                    Object tblCol = null;
                    // hasData turns true only for a child with plotted data; otherwise the branch
                    // may be reported as empty to the caller.
                    if ( (mdData.multiData[j] != null) && !mdData.multiData[j].plotData.isEmpty()) {
                        tblCol = mdData.multiData[j].getValue(0, i);
                        hasData = true;
                    }
                    
                    ReportColumn temp_col = createColumn(insertColumnIndex++,tblCol,treeProp);
                    
                    if(mdData.multiData[j] != null) {
                        Object[] columnValues = mdData.multiData[j].plotData.getColumnValue(i);
                        for (Object element : columnValues) {
                            temp_col.addActualData(element);
                        }
                    }
                    // In fixed-field mode outside design mode, columns for a value marked as a
                    // null column are kept but hidden, so indexes stay stable.
                    if (mData.report.isCrossTabFixedField() && columnAttr.crossTabColumn[j].isNullColumn() && !isDesignMode)
                    	temp_col.setVisible(false);
                    rowList.add(temp_col);                    
                }
            }
        }

        // Right-side subtotals follow the value groups; the outermost level again gets none.
        if (mData.report.isShowRowAggregationSubtotal() && !mData.report.isRowAggregationSubtotalOnLeft() && level != fieldsCount.length) {

            for (int i=0; i < mdData.report.getColumnBreakValueCount(); i++) {
                Object aggrValue = mdData.getComputedValue(i);
                ReportColumn temp_col = createColumn(insertColumnIndex++,aggrValue,treeProp);

                Vector<Object> aData = new Vector<Object> ();
                mdData.getValueList(i,aData);

                int aDataSize = aData.size();
                for(int o=0;o<aDataSize;o++)
                    temp_col.addActualData(aData.elementAt(o));

                rowList.add(temp_col);
            }
        }
        // The empty result is signalled by a negative index only outside fixed-field mode, so
        // fixed-field rows are never dropped.
        if(hasData==false && !mData.report.isCrossTabFixedField()) {
            insertColumnIndex = -insertColumnIndex;
        }


        return insertColumnIndex;
    }


    /**
     * Method to get count of column break columns visible.
     *
     * @return int
     */
    @Override
    public int getVisibleColumnCount() {

    	// In fixed-field design mode only one column-break group is shown, so the value count is
    	// counted once for the first visible column-break column and further column-break columns
    	// are ignored; 3 plain columns and 2 values give 5.
    	int ct = 0;
        boolean foundFirstColumnBreakColumn = false;

    	if(isDesignMode && mData.report.isCrossTabFixedField()){
    		for (int i = 0; i < getColumnCount(); i++) {
 	            if (getColumn(i).isVisible()) {
 	                if (!foundFirstColumnBreakColumn && getColumn(i) instanceof ColumnBreakColumn) {
 	                    ct += mData.report.getColumnBreakValueCount();
 	                    foundFirstColumnBreakColumn = true;
 	                } else if (! (getColumn(i) instanceof ColumnBreakColumn)) {
 	                    ct++;
 	                }
 	            }
 	        }
         return ct;
      }
      else
      return super.getVisibleColumnCount();

    }


    /**
     * This method set the column width and header for cross table.
     */
    @Override
	public void formatColumn() {
        super.formatColumn((mData.report.isCrossTabFixedField()));
        // Horizontally placed values need an extra header row under the break values to name each
        // value column, whenever there is more than one value.
        int extraspace = 0;
        if(mData.report.getColumnBreakValueCount() > 1 && !mData.report.placeColumnBreakValueVertically()) {
        	extraspace = 1;
        }
        ReportSection header = getCrossTabHeader();
        ReportCell[] reportCells = header.getData();
        double defaultCellHeight = ReportStyle.getDefaultCellHeight(mData.report.reportStyle);
        // Existing header cells move down below the column-break header rows; with 2 levels, the
        // extra row and a height of 20 they move by (2-1+1)*20 = 40.
        for (ReportCell element : reportCells) {
            element.setY(((fieldsCount.length-1+extraspace)*defaultCellHeight)+element.getY());
            element.setHeight(defaultCellHeight);
        }
        // Start - Following code has been written for show relative position of repeated
        // RepeatedRBColumnHeaderCell in the design time.
        int offset = 0;
        // offset is the number of visible columns before the column-break columns, since
        // headerCells x positions start at the first column-break column.
        for (int i = 0; i < getStartOfColumnBreakColumn(); i++) {
            if (getColumn(i).isVisible()) {
                offset++;
            }
        }
        insertHeaderCells(header, offset);
        // Header height covers one row per column-break level plus the optional value-name row,
        // for example (2+1)*20 = 60.
        header.setHeight((fieldsCount.length+extraspace)*defaultCellHeight);

    }


    private void insertHeaderCells(ReportSection header, int offset)
    {
        for (int i = 0; i < headerCells.size(); i++) {
            ReportCell cell = headerCells.elementAt(i);

            cell.setX(offset + cell.getX());


            // Outside fixed-field mode a wide header is shrunk to one unit around its centre: x 2
            // and width 4 become x 3.5 and width 1, still centred at 4.
            if (!mData.report.isCrossTabFixedField() && cell.getWidth() > 1) {
                cell.setX(cell.getX() + cell.getWidth()/2 - 0.5);
                cell.setWidth(1);
            }

            header.addData(cell);
        }

    }
    private double insertAllColumns(Report report) {
        Vector<ReportColumn> rowList = new Vector<ReportColumn> ();
        double defaultCellHeight = ReportStyle.getDefaultCellHeight(mData.report.reportStyle);
        // Vertically placed values stack one cell per value, so the table row is that many cells
        // high.
        if(report.placeColumnBreakValueVertically()) {
        	setHeight(report.getColumnBreakValueCount()*defaultCellHeight);
        }
        else {
        	setHeight(defaultCellHeight);
        }
        Vector<ReportCell> colBkValHdrList = new Vector<ReportCell> ();
        // Starts at the outermost column-break level with an empty value path; the result is the
        // total width in column units.
        double val = insertAllColumns(report, 0, new Vector<Object> (), "", 0, rowList, colBkValHdrList, colAttr);
        for (int i = 0; i < rowList.size(); i++) {
            addColumn(rowList.elementAt(i));
        }
        double curX = 0;
        // Value-name header cells are laid end to end: each one after the first starts where the
        // previous one ends.
        for (int i = 0; i < colBkValHdrList.size(); i++) {
        	ReportElement elt = colBkValHdrList.elementAt(i);
        	if(i != 0) {
        		elt.setX(curX);
        	}
        	curX = elt.getX() + elt.getWidth();
        }
        return val;
    }


    private double insertAllColumns(Report report, int level, Vector<Object> pathObjects, String pathString, double startX, Vector<ReportColumn> rowList, Vector<ReportCell> colBkValHdrList, CrossTabColumnAttr columnAttr) {


        double subWidthTotal = 0;
        // startIdx marks where this branch's columns begin in rowList, so left-side subtotals can
        // be inserted in front of them.
        int startIdx = rowList.size();

        // Column-break entries are the last fieldsCount.length entries of breakColInfo; level 0
        // maps to the first of them.
        int colBreakIndex = report.breakColInfo.length - fieldsCount.length + level;
        ColData rowCol = report.colData[report.breakColInfo[colBreakIndex].getMapping()];
        Object[] fieldName = rowCol.getFieldName();
        double cellHeight = ReportStyle.getDefaultCellHeight(report.reportStyle);
        
        // When aggregation is included for this level in fixed-field mode outside design mode, the
        // first field name is dropped before columns are built.
        if(report.colBreakAggrIncluded != null && level < report.colBreakAggrIncluded.length && report.colBreakAggrIncluded[level] && report.isCrossTabFixedField() && fieldName != null && !isDesignMode)
        {
      	  Object[] newFieldName = new Object[fieldName.length-1];

      	  for (int i = 0; i < newFieldName.length; i++) {
      		  newFieldName[i] = fieldName[i+1];
      	  }

      	  fieldName = newFieldName;
        }
        
        // Design mode with fixed fields keeps only the first value, matching the single group in
        // addColumnBreakColumns.
        if(isDesignMode && report.isCrossTabFixedField() && fieldName != null && fieldName.length>1){
        	fieldName = new Object[1];
            fieldName[0] = rowCol.getFieldName()[0];
        }
        if(fieldName != null) {

        	// Records the value count per level; getColumnBreakColumnCount and insertEmptyColumns
        	// depend on it.
        	fieldsCount[level] = fieldName.length;

        	// Innermost level: builds the value columns for each break value of this branch.
        	if (level == (fieldsCount.length-1)) {

                for (int m = 0; m < fieldName.length; m++) {
                	String columnName="";
                	// A null break value is labelled "Null".
                	if(fieldName[m]!=null)
                		columnName= fieldName[m].toString();
                    else
                    	columnName="Null";
                    
                    // With one value, or values stacked vertically, each break value gets one slot
                    // of width 1 holding its value columns at rising y positions.
                    if(report.getColumnBreakValueCount()==1 || report.placeColumnBreakValueVertically()) {
                     ReportColumn rCol;
                         for (int i = 0; i < report.getColumnBreakValueCount(); i++) {
                        	 rCol = newColumnBreakColumn(columnName, report.getDataFormat(report.breakColIndex[colBreakIndex]),report,i);
                        	 
                        	 if (rCol instanceof ColumnBreakColumn)
                        		 ((ColumnBreakColumn)rCol).setPathObjects(pathObjects);
                        	 
                        	 // The attribute tree can mark a break value as a null column; those
                        	 // columns are hidden outside design mode when the attribute array
                        	 // covers index m.
                        	 if(report.isCrossTabFixedField() && columnAttr.crossTabColumn!= null && m < columnAttr.crossTabColumn.length) 
                        	 	rCol.setVisible(report.breakColInfo[report.breakColInfo.length-fieldsCount.length].isVisible() && (isDesignMode || !columnAttr.crossTabColumn[m].isNullColumn()));
                        	 else
                        		 rCol.setVisible(report.breakColInfo[report.breakColInfo.length-fieldsCount.length].isVisible());
                        	 
                        	 rCol.setY(i*cellHeight);                          
                             rCol.setHeight(cellHeight);
                              rowList.add(rCol);
                         }
                         subWidthTotal++;
                    }
                    else {
                        // one header cell spans the columns of all column break values
                        ReportCell cell = newRBColumnHeader(columnName,
                        	    level,
                        	    report);
                    	cell.setY(level * ReportStyle.
                                getDefaultCellHeight(report.reportStyle));
                    	// The spanning cell covers one unit per value column, placed at this
                    	// branch's start plus m groups.
                    	cell.setX(startX + m*report.getColumnBreakValueCount());
                    	cell.setWidth(report.getColumnBreakValueCount());
                    	cell.setHeight(cellHeight);
                    	 headerCells.addElement(cell);
                    	 colBkValHdrList.addElement(cell);
                    	 for (int i = 0; i < report.getColumnBreakValueCount(); i++) {
                    		 ColData valCol = report.colData[report.colInfo[report.breakColValueIndex[i]].getMapping()];
                    		 ReportColumn rCol = newColumnBreakColumn(FormatUtil.formatLabel(valCol.getName(), valCol.dataFormat),
                    				 report.getDataFormat(report.breakColValueIndex[i]), report, i);
                    		 if (rCol instanceof ColumnBreakColumn) {
                    			 ((ColumnBreakColumn)rCol).setParentColumnName(columnName);
                    			 ((ColumnBreakColumn)rCol).setPathObjects(pathObjects);
                    		 }
                    		 rCol.setVisible(report.breakColInfo[report.breakColInfo.length-fieldsCount.length].isVisible());
                    		 rCol.setHeight(cellHeight);
                    		 rowList.add(rCol);
                    		 subWidthTotal++;
                    	 }
                    }
                }

            	// Innermost subtotals exist only below the outermost level; the top level's
            	// subtotal is left out everywhere.
            	if (level != 0) {
            		if (report.isShowRowAggregationSubtotal()) {
                    	if (!report.isRowAggregationSubtotalOnLeft()) {
                    		 for (int i=0; i < report.getColumnBreakValueCount(); i++) {
                    			 ReportColumn col = newCBAggrColumn(IAggregateConstants.AGGR[report.valColInfo[i].getAggregation()] +
        		                         " (" + pathString + ")",
                        			 report.getDataFormat(report.breakColIndex[colBreakIndex]),
                        			 0,
                        			 i, report);
                    		 	 col.setVisible(report.breakColInfo[report.breakColInfo.length-fieldsCount.length].isVisible());
                    			 if(report.placeColumnBreakValueVertically()) {
                    				 col.setY(i*cellHeight);      
                    				 rowList.add(col);
                                     if(i==0)
                                         subWidthTotal++;
                    			 }
                    			 else {
                    				 rowList.add(col);
                    				 subWidthTotal++;
                    			 }
                    			 col.setHeight(cellHeight);
                    		 }
                    	}
                    	else {
                    		// Inserting values from last to first at startIdx leaves them in order
                    		// 0..n-1 in front of the branch; when stacked vertically they add one
                    		// unit of width in total.
                    		for (int i=report.getColumnBreakValueCount()-1; i >= 0; i--) {
                    			 ReportColumn col = newCBAggrColumn(IAggregateConstants.AGGR[report.valColInfo[i].getAggregation()] +
        		                         " (" + pathString + ")",
                        			 report.getDataFormat(report.breakColIndex[colBreakIndex]),
                        			 0,
                        			 i, report);
                    			 col.setVisible(report.breakColInfo[report.breakColInfo.length-fieldsCount.length].isVisible());
                    			 if(report.placeColumnBreakValueVertically()) {
                    				 col.setY(i*cellHeight);      
                    				 rowList.insertElementAt(col, startIdx);
                                     if(i==0)
                                         subWidthTotal++;
                    			 }
                    			 else {
                    				 rowList.insertElementAt(col, startIdx);
                    				 subWidthTotal++;
                    			 }
                    			 col.setHeight(cellHeight);
                    		}
                    	}
                    }
            	}
            }
            else {
            	// Outer levels recurse once per value and then place a header over that value's
            	// columns.
            	String subpathString = "";
                for (int m = 0; m < fieldName.length; m++) {
                	String columnName = FormatUtil.formatLabel(fieldName[m],
                			rowCol.dataFormat);
                	if (pathString == null || pathString.trim().equals("")) {
                		subpathString = columnName;
                	}
                	else {
                		subpathString = pathString + " : " + columnName;
                	}
                	// Recursion happens only when the attribute tree has a child for this value;
                	// pathObjects gets the value pushed before the call and removed after it, so
                	// it always holds the path down to the current branch.
                	if (columnAttr.crossTabColumn != null && columnAttr.crossTabColumn.length > m) {
                    	pathObjects.add(fieldName[m]);
                    	subWidthTotal = subWidthTotal + insertAllColumns(report, level + 1, pathObjects, subpathString, subWidthTotal, rowList, colBkValHdrList, columnAttr.crossTabColumn[m]);
                    	pathObjects.remove(pathObjects.size() - 1);
                	}
                	ReportCell cell = newRBColumnHeader(columnName,
                            level, report);
                	cell.setY(level * cellHeight);
        	    	// The width is the average width per value so far, which equals this value's
        	    	// own width when every branch has the same width; for example, a total of 8
        	    	// after two values gives width 4 at x 4 plus startX.
        	    	cell.setX(subWidthTotal - (subWidthTotal / (m+1)) + startX);
        	    	cell.setWidth((subWidthTotal / (m+1)));
        	    	cell.setHeight(cellHeight);
        	    	 headerCells.addElement(cell);
                }
                // Subtotals for outer levels follow the same left-or-right rules as the innermost
                // level, carrying this level in the column.
                if (level != 0) {
                	if (report.isShowRowAggregationSubtotal()) {
                    	if (!report.isRowAggregationSubtotalOnLeft()) {
                    		 for (int i=0; i < report.getColumnBreakValueCount(); i++) {
                    			 ReportColumn col = newCBAggrColumn(IAggregateConstants.AGGR[report.valColInfo[i].getAggregation()] +
        		                         " (" + pathString + ")",
                        			 report.getDataFormat(report.breakColIndex[colBreakIndex]),
                        			 level,
                        			 i, report);
                    			 col.setVisible(report.breakColInfo[report.breakColInfo.length-fieldsCount.length].isVisible());
                    			 if(report.placeColumnBreakValueVertically()) {
                    				 col.setY(i*cellHeight);      
                    				 rowList.add(col);
                                     if(i==0)
                                         subWidthTotal++;
                    			 }
                    			 else {
                    				 rowList.add(col);
                    				 subWidthTotal++;
                    			 }
                    			 col.setHeight(cellHeight);
                    		 }
                    	}
                    	else {
                    		for (int i=report.getColumnBreakValueCount()-1; i >= 0; i--) {
                    			 ReportColumn col = newCBAggrColumn(IAggregateConstants.AGGR[report.valColInfo[i].getAggregation()] +
        		                         " (" + pathString + ")",
                        			 report.getDataFormat(report.breakColIndex[colBreakIndex]),
                        			 level,
                        			 i, report);
                    			 col.setVisible(report.breakColInfo[report.breakColInfo.length-fieldsCount.length].isVisible());
                    			 if(report.placeColumnBreakValueVertically()) {
                    				 col.setY(i*cellHeight);      
                    				 rowList.insertElementAt(col, startIdx);
                                     if(i==0)
                                         subWidthTotal++;
                    			 }
                    			 else {
                    				 rowList.insertElementAt(col, startIdx);
                    				 subWidthTotal++;
                    			 }
                    			 col.setHeight(cellHeight);
                    		}
                    	}
                    }
            	}
            }
        }

        return subWidthTotal;

    }

    /**
     * Fills a branch that has no data with null columns in the same layout as real data; level is
     * the depth from the outermost column break.
     */
    private int insertEmptyColumns(int level, Vector<ReportColumn> rowList, int insertColumnIndex, CrossTabColumnAttr columnAttr,IDataSet[] dataSetTree) {

        // At the innermost depth there are fieldsCount[level] values times the value count
        // columns, then the subtotal columns.
        if (level == fieldsCount.length-1) {
            for (int i = 0; i < fieldsCount[level]; i++) {
                for (int j = 0; j < mData.report.getColumnBreakValueCount(); j++) {
                    ReportColumn temp_col = createColumn(insertColumnIndex,null,dataSetTree[insertColumnIndex++]);
                    rowList.add(temp_col);
                }
            }
            insertColumnIndex = addSubTotalColumnsToRowList(rowList,insertColumnIndex,dataSetTree);
        }
        else {
            // Outer depths recurse once per value using the child attribute node, then add this
            // depth's subtotal columns.
            for (int i = 0; i < fieldsCount[level]; i++) {
                insertColumnIndex = insertEmptyColumns(level+1,rowList, insertColumnIndex, columnAttr.crossTabColumn[i],dataSetTree);
            }
            insertColumnIndex = addSubTotalColumnsToRowList(rowList,insertColumnIndex,dataSetTree);
        }
        return insertColumnIndex;

    }

   	/**
   	 * Adds one null column per value when subtotals are shown; dataSetTree must have an entry at
   	 * every index used.
   	 */
   	private int addSubTotalColumnsToRowList(Vector<ReportColumn> rowList, int insertColumnIndex, IDataSet[] dataSetTree) {
   		if (mData.report.isShowRowAggregationSubtotal()) {
   			for (int j = 0; j < mData.report.getColumnBreakValueCount(); j++) {
   				ReportColumn temp_col = createColumn(insertColumnIndex, null,dataSetTree[insertColumnIndex++]);
   				rowList.add(temp_col);
   	            }
		}
		

		return insertColumnIndex;
	}


	public boolean isDesignMode(){
        return isDesignMode;
    }

    /**
     * This method assigns sequence no. for tree's subTable.
     */
    private void setTableNumber(ReportTreeTable cTbl)
    {
        // Direct sub-tables are numbered 0..n-1 in their current order; deeper levels keep their
        // own numbers.
        for(int i = 0; i < cTbl.getSubTable().size();i++)
            cTbl.getSubTable(i).setTableNumber(i);
    }


    public int[] getFieldsCount() {
        return fieldsCount;
    }

    public CrossTabColumnAttr getColumnAttributes() {
        return colAttr;
    }

    @Override
	protected void copyDataHeaderAndFooter(boolean applyScript,boolean copyRpt,boolean keepElt,ReportCell[] globalFormatTemplates,ReportMultiSectionTable tmp,int columnCountMismatch,int separatingIndex,Vector<ReportColumn> columns,int[] fieldsCount,boolean isCrossTabSubTotalColumnPositionLeft,boolean isAddCrossTabSubTotalColumn,int i)
    {
        // Header and footer of section i are copied only when they are cross-tab sections, using
        // this table's header and columns to place cells among the expanded columns.
        if (dataHeader[i] instanceof CrossTabReportSection) {
            ((CrossTabReportSection)dataHeader[i]).copy(
                tmp.dataHeader[i],
                columnCountMismatch,
                separatingIndex,
                  columns,
                  globalFormatTemplates,
                  !copyRpt,
                  false,
                  true,
                  applyScript, keepElt, fieldsCount,isCrossTabSubTotalColumnPositionLeft, isAddCrossTabSubTotalColumn, getHeader(), getColumns());
        }
        if(tmp.dataFooter[i] != null)
        {
        	// The target footer has setNewExcelSheet(false) set before the copy.
        	tmp.dataFooter[i].setNewExcelSheet(false);
        }
        if (dataFooter[i] instanceof CrossTabReportSection) {
            ((CrossTabReportSection)dataFooter[i]).copy(
                tmp.dataFooter[i],
                columnCountMismatch,
                separatingIndex,
                columns,
                globalFormatTemplates,
                !copyRpt,
                false,
                true,
                applyScript, keepElt, fieldsCount,isCrossTabSubTotalColumnPositionLeft, isAddCrossTabSubTotalColumn,getHeader(),getColumns());
        }
    }


/**
 * Adds aggregate cells for every visible column-break column, in groups of one column per value,
 * with the aggregation and SQL type taken from the matching value column.
 */
public static void insertCrossTabFormula(Report report, ReportTable tbl, int rowBkFooterCount, double newY) {

    int startCol = tbl.getStartOfColumnBreakColumn();
    int count = tbl.getColumnBreakColumnCount()+startCol;

    // startCol and count come from the table passed in, so the range must contain whole groups of
    // the value count.
    for (int i =  startCol; i <  count; i = i + report.getColumnBreakValueCount()) {
           for(int k=0;k<report.getColumnBreakValueCount();k++){
            ColInfo rowBKVal = report.valColInfo[k];
            int dataType = report.getSQLType(rowBKVal);
            short aggr = rowBKVal.getAggregation();
            if (tbl.getColumn(i+k) != null && tbl.getColumn(i+k).isVisible()) {
                ReportCell cell = report.createReportCell(tbl.getColumn(i+k), i+k, aggr, dataType, null, true);
                cell.setX(tbl.getColumn(i+k).getX());
                // Aggregates go to the footer at the column's y, or to the header shifted by newY
                // when column aggregation is shown in the header.
                if(!report.isColumnAggregationInHeader()) {
                	tbl.getFooter().addData(cell);
                	cell.setY(tbl.getColumn(i+k).getY());
                }
                else {
                	tbl.getHeader().addData(cell);
                	cell.setY(tbl.getColumn(i+k).getY()+newY);
                }
                // Each row-break footer, or header, gets its own copy of the aggregate cell, one
                // per rowBkFooterCount.
                for(int j=0;j<rowBkFooterCount;j++) {

                    cell = report.createReportCell(tbl.getColumn(i+k), i+k, aggr, dataType, null, true);
                    cell.setX(tbl.getColumn(i+k).getX());
                    cell.setY(tbl.getColumn(i+k).getY());
                    if(!report.isColumnAggregationInHeader()){
                        tbl.getRowBreakFooter(j).addData(cell);
                    }
                    else {
                    	tbl.getRowBreakHeader(j).addData(cell);
                    }
                }
            }
        } //end of inner for loop
    } //end of main for loop
    }
}
