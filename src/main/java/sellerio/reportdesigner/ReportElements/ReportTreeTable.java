package sellerio.reportdesigner.ReportElements;

import java.io.IOException;

import sellerio.common.util.internal.FileInMemTable;
import sellerio.common.util.internal.IDataSet;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbUtil;
import sellerio.util.internal.BooleanCompare;
import sellerio.util.internal.DateCompare;
import sellerio.util.internal.ICompareObject;
import sellerio.util.internal.NumberCompare;
import sellerio.reportdesigner.util.internal.SortObject;
import sellerio.reportdesigner.util.internal.StringCompare;

/**
 * <p>Description: It contains ReportTable. The ReportTable can contains another sub ReportTreeTable. </p>
 */
public class ReportTreeTable extends ReportTable implements java.io.Serializable
{
    private java.util.Vector<ReportTable> subTables;

    public static final String XMLTAG = "REPORTTREETABLE";

    /**
     * Constructor of ReportTreeTable().It assigns the Vector
     */
    public ReportTreeTable()
    {

        super();
        subTables = new java.util.Vector<>();
    }

    /**
     * Constructor of ReportTreeTable(java.util.Locale locale, java.util.TimeZone timeZone).
     * @param locale The locale to use.
     * @param timeZone The time zone to use.
     */
    public ReportTreeTable(java.util.Locale locale, java.util.TimeZone timeZone)
    {
        super(locale, timeZone);
        subTables = new java.util.Vector<>();
    }

    /**
     * Constructor of ReportTreeTable(ReportTable _tbl).
     * @param _tbl the ReportTable which will be clone.
     */
    public ReportTreeTable(ReportTable _tbl)
    {
        super(_tbl);
        subTables = new java.util.Vector<>();
    }

    /**
     * The constructor of ReportTreeTable(ReportTable _tbl,int nCol,Properties treeProp)
     * @param _tbl A ReportTable object.
     * @param nCol The column number.
     * @param treeProp The tree properties of the report table.
     */
    public ReportTreeTable(ReportTable _tbl,int nCol,java.util.Properties treeProp)
    {
        this(_tbl);
        IDataSet[] dataSetTree = (IDataSet[])treeProp.get("DataSetTreeArray");
        // Builds nCol columns. Indexes past the source's column count get empty text. When a
        // per-column data set exists it is written into treeProp under "DataSetTree" before that
        // column is built, and a missing entry leaves the previous column's value in place.
        // dataSetTree must have at least nCol entries when it is not null.
        for(int i=0;i<nCol;i++)
        {
            String str = i < _tbl.getColumnCount()?_tbl.getColumn(i).getText():"";
            if(dataSetTree!= null && dataSetTree[i] != null)
                treeProp.put("DataSetTree",dataSetTree[i]);
            addColumn(new ReportColumn(str,nCol,true,treeProp));
        }
    }

    /**
     * Copies the template of parameter _tbl to this table and its sub tables.
     * @param _tbl ReportTable object
     */
    @Override
    public void copyTemplate(ReportTable _tbl)
    {
        super.copyTemplate(_tbl);
        if(_tbl instanceof ReportTreeTable)
        {
            ReportTreeTable tree = (ReportTreeTable)_tbl;
            // Pairs sub-tables by position up to the shorter of the two lists; extra sub-tables on
            // either side are left unchanged.
            int len = countSubTable() <= tree.countSubTable()?countSubTable():tree.countSubTable();
            for(int i=0;i< len;i++)
            {
                getSubTable(i).copyTemplate(tree.getSubTable(i));
            }
        }
    }

    /**
     * Clone the table include the script or not.
     * @param _tbl _tbl The ReportTable which will be cloned
     * @param applyScript True:the script will be cloned;False:the script will not be cloned
     */
    @Override
    public void copyTemplate(ReportTable _tbl, boolean applyScript)
    {
        super.copyTemplate(_tbl,applyScript);
        if(_tbl instanceof ReportTreeTable)
        {
            ReportTreeTable tree = (ReportTreeTable)_tbl;
            int len = countSubTable() <= tree.countSubTable()?countSubTable():tree.countSubTable();
            for(int i=0;i<len;i++)
            {
                getSubTable(i).copyTemplate(tree.getSubTable(i),applyScript);
            }
        }
    }

    /**
     * Applies the Template of parameter _tbl to this table and its sub tables.
     * @param _tbl Include the column of the template.
     */
    @Override
    public void applyTemplate(ReportTable _tbl)
    {
        super.applyTemplate(_tbl);
        if(_tbl instanceof ReportTreeTable)
        {
            ReportTreeTable tree = (ReportTreeTable)_tbl;
            int len = countSubTable() <= tree.countSubTable()?countSubTable():tree.countSubTable();
            for(int i=0;i<len;i++)
            {
                getSubTable(i).applyTemplate(tree.getSubTable(i));
            }
        }
    }

    /**
     * Return the collection of sub tables
     * @return Vector
     * @see Vector
     */
    public java.util.Vector<ReportTable> getSubTable()
    {
        return subTables;
    }

    /**
     * Apply the specified security settings
     * @param _tbl the table which has security settings and will be applied
     */
    @Override
    public void applySecurity(ReportTable _tbl)
    {
        super.applySecurity(_tbl);
    }

    /**
     * Return the ReportTable with the specified index
     * @param i the index of the tables in the Vector
     * @return The reference the ReportTable.
     */
    public ReportTable getSubTable(int i)
    {
        // Every lookup through this method reapplies this table's security to the child. Code that
        // reads subTables directly skips that step.
        ReportTable _tbl = subTables.elementAt(i);
        _tbl.applySecurity(this);
        return _tbl;
    }

    /**
     * Return the number of ReportTable
     * @return The number of subTables
     * @see Vector
     */
    public int countSubTable()
    {
        return subTables.size();
    }

    /**
     * Add table to ReportTable.If subTables.size>0, remove the subReport of table object.
     * @param table ReportTable
     * @see ReportTable#removeSubReportsReference
     */
    public void addSubTable(ReportTable table)
    {
        // Only the first sub-table added keeps its sub-report references; every later one has them
        // removed before it is stored.
        if(subTables.size()>0)
        {
            table.removeSubReportsReference();
        }
        subTables.addElement(table);
    }

    /**
     * Get the table which is aggregation table
     * @return The aggregation table, or null if there is none
     */
    public ReportTable getAggregationTable(){
        for(int i=0;i<subTables.size();i++){
            if(subTables.elementAt(i).isAggregationTable())
                return subTables.elementAt(i);
        }
        return null;
    }

    /**
     * Return the total of the rows include the its sub ReportTreeTable.
     * @return The total of the rows
     * For example: Country_code table(3) contains TableState table(50),
     * each State table contains City table(100). Then it will return 3*50*100
     */
    @Override
    public int getRowCount()
    {
        int count = 0;
        // Sums the row counts of the sub-tables only; this table's own rows are not added. An
        // empty tree returns 0.
        for(int i=0;i<countSubTable();i++)
        {
            count += getSubTable(i).getRowCount();
        }
        return count;
    }

    /**
     * The reference of ReportTable object.
     */
    private ReportTable firstTable = null;

    /**
     * Return the first ReportTable.If the ReportTable didn't have subtables, return null;
     * @return ReportTable
     */
    public ReportTable getFirstTable()
    {
        // The result is cached in firstTable. It is recomputed only after reformat() clears it, so
        // later changes to subTables are not reflected until then.
        if(firstTable != null)
            return firstTable;
        firstTable = this;
        while(firstTable instanceof ReportTreeTable)
        {
            if(((ReportTreeTable)firstTable).countSubTable()==0)
            {
                // A tree with no sub-tables anywhere along the first-child chain has no leaf, so
                // null is cached as well; the next call then walks the chain again.
                firstTable=null;
                return firstTable;
            }
            // getSubTable(int) applies this table's security to the child before it is returned.
            firstTable = ((ReportTreeTable) firstTable).getSubTable(0);
        }
        return firstTable;
    }

    /**
     * Reformat  the subtable of ReportTreeTable
     */
    public void reformat()
    {
        // Drops all sub-tables and clears the cached first table so that getFirstTable()
        // recomputes it.
        subTables = new java.util.Vector<>();
        firstTable = null;
    }


    /**
     * Write the name of ReportTreeTable object and its properties
     * to the DataOutput,then write positive number,which is 0.
     * @param out A data output stream.
     * @param pack Indicates whether it is packing the report or not.
     * @throws java.io.IOException One or more I/O errors occurred.
     */
    @Override
    public void write(java.io.DataOutput out,boolean pack) throws java.io.IOException
    {
        super.write(out,pack);
        // The sub-table count is always written as 0, so read() on this output finds no drill-down
        // entries and skips its loop entirely.
        out.writeInt(0);	// no sub tables are written
    }

    @Override
    public void writeXML(java.io.Writer out, boolean writeElementTag) throws IOException
    {
        if(writeElementTag)
        {
            out.write("<" + XMLTAG + ">\n");
        }
        // Only the tag differs from the base table's output; sub-tables are not written to the
        // XML.
        super.writeXML(out, false);
        if(writeElementTag)
        {
            out.write("</" + XMLTAG + ">\n");
        }
    }

    public static ReportTreeTable createTreeTable(org.w3c.dom.Node node, int version) throws Exception
    {

        // The element name is compared case-insensitively.
        if(!node.getNodeName().equalsIgnoreCase(XMLTAG))
            throw new Exception("'" + XMLTAG + "' element expected, but found '" + node.getNodeName() + "' element.");
        ReportTreeTable tbl = new ReportTreeTable();
        tbl.readXML(node, version);
        return tbl;
    }

    /**
     * Read the data from xml element
     * @param node The node of element
     * @param version Indicates the version of file
     * @throws Exception
     */
    @Override
    public void readXML(org.w3c.dom.Node node, int version) throws Exception
    {
        super.readXML(node, version);
    }

    /**
     * Initial report tree table from DataInput.
     * @param in A data input stream.
     * @param version Indicates the version of file.
     * @param pack Indicates whether it is packing the report or not.
     * @param fromReportDesigner Indicates whether it is report designer or not.
     * @param subFilesTable Sub files table.
     * @param reportPath report file's path.
     * @return The report tree table object.
     * @throws Exception One or more errors occurred while reading.
     */
    public static ReportTreeTable createTreeTable(java.io.DataInput in, int version,boolean pack,boolean fromReportDesigner, FileInMemTable subFilesTable, String reportPath) throws Exception
    {
        ReportTreeTable tbl = new ReportTreeTable();
        tbl.read(in, version, pack,fromReportDesigner, subFilesTable,reportPath);
        return tbl;
    }

    @Override
    public void read(java.io.DataInput in, int version,boolean pack, boolean fromReportDesigner, FileInMemTable subFilesTable, String reportPath) throws Exception
    {
        super.read(in, version,pack,fromReportDesigner,subFilesTable, reportPath);

        // read drill down report tables
        int len = in.readInt();
        // Each persisted entry is parsed only to advance the stream past it; the resulting tables
        // are discarded, so subTables stays empty after read().
        for(int i=0;i<len;++i)
        {
            if(in.readBoolean())
                createTreeTable(in, version,pack,fromReportDesigner, subFilesTable, reportPath);
            else
                ReportTable.createTable(in, version,pack,fromReportDesigner,subFilesTable, reportPath);
        }
    }

    /**
     * Call all of its subtable's setDrillDownData
     * @param columnIndex index of the column
     * @param data which is used to do drill down.
     */
    @Override
    public void setDrillDownData(int columnIndex,Object data)
    {
        for(int i=0;i<countSubTable();i++)
        {
            getSubTable(i).setDrillDownData(columnIndex,data );
        }
    }

    /**
     * Get the order array of of sorting
     * @param colIndex The index of column
     * @param isAsc Indicates whether the order is ascend or not.
     * @return An int array
     */
    public int[] sort(int colIndex,boolean isAsc)
    {
        java.util.Vector<ReportTable> subTables = getSubTable();
        int len = subTables.size();
        ICompareObject[] objects = new ICompareObject[len];
        for(int i=0;i<len;i++)
        {
            int idx = 0;
            ReportTable tbl = subTables.elementAt(i);
            while(tbl instanceof ReportTreeTable)
            {
                if(tbl.indexArray != null)
                    idx = tbl.indexArray[0];
                else
                    idx = 0;
                // Descends through nested tree tables, at each level following indexArray[0] when
                // set and otherwise the first sub-table, until a plain ReportTable is reached
                // whose row supplies the sort key.
                tbl = ((ReportTreeTable)tbl).getSubTable().elementAt(idx);
            }
            if(tbl.indexArray!= null)
                idx = tbl.indexArray[0];
            else
                idx = 0;
            Object object = tbl.getColumn(colIndex).getData(idx);
            // A null value and the literal "  Null  " text both get a null StringCompare, so they
            // sort together; a value of any other type leaves objects[i] null.
            if(object == null || (object.toString() != null && object.toString().equals("  Null  ")))
                objects[i] = new StringCompare(null,i);
            else if(object instanceof Boolean)
                objects[i] = new BooleanCompare((Boolean)object,i);
            else if(object instanceof java.lang.Number)
                objects[i] = new NumberCompare((java.lang.Number)object,i);
            else if(object instanceof String)
                objects[i] = new StringCompare((String)object,i);
            else if(object instanceof java.util.Date)
                objects[i] = new DateCompare((java.util.Date)object,i);
        }
        // The result holds positions into subTables in sorted order, ready to pass to
        // setTopNTable.
        return SortObject.sortIndex(objects,isAsc);
    }

    /**
     * Resort the ReportTable to get top N
     * @param sortedIndex the sorted order of the Table
     */
    public void setTopNTable(int [] sortedIndex)
    {
        java.util.Vector<ReportTable> newSubTables = new java.util.Vector<>();
        // Every index must be within the current sub-table range. Indexes may repeat or be left
        // out, so the result can be shorter than the original or hold the same table twice; for
        // example, {2,0} keeps only the third and first tables, in that order.
        for(int element : sortedIndex) {
            newSubTables.addElement(subTables.elementAt(element));
        }
        subTables = newSubTables;
    }

    @Override
    public void recalculateFormulaColumnValue(sellerio.reportdesigner.report.Report report)
    {
        for(int i=0;i<getSubTable().size();i++)
        {
            getSubTable(i).recalculateFormulaColumnValue(report);
        }
    }

    @Override
    public boolean scriptReferenced(sellerio.reportdesigner.report.Script script)
    {
        if(header.scriptReferenced(script))
            return true;
        if(footer.scriptReferenced(script))
            return true;
        for(int j=0;j<getSubTable().size();j++)
        {
            ReportTable table = getSubTable(j);
            if(table.scriptReferenced(script))
                return true;
        }
        return false;
    }

    /**
     * Return the parent table of the table which include the cell with the specified id
     * @param id The unique id of the cell
     * @param table The table whose parent table is searched
     * @return The parent table
     */
    @Override
    public ReportTable getParentTableWithCell(String id,ReportTable table)
    {
        ReportElement obj = header.getData(id);
        if(obj == null)
            obj = footer.getData(id);
        // A match in this table's header or footer counts only when the given table is this one or
        // lies beneath it.
        if(obj != null && hasSubTable(table))
            return this;
        for(int i=0;i<subTables.size();i++)
        {
            ReportTable tbl = subTables.elementAt(i);
            // The recursive search runs a second time to produce the return value.
            if(tbl.getParentTableWithCell(id,table)!= null)
                return tbl.getParentTableWithCell(id,table);
        }
        return null;
    }

    /**
     * Return the parent table of the table
     * @param table The table will be find its parent table
     * @return The parent table if it's found, or null
     */
    @Override
    public ReportTable getParentTable(ReportTable table)
    {
        // Direct children are checked by reference first, so the nearest parent is found before
        // any deeper search.
        for(int i=0;i<subTables.size();i++)
        {
            if(subTables.elementAt(i) == table)
            {
                return this;
            }
        }
        for(int i=0;i<subTables.size();i++)
        {
            ReportTable tbl = subTables.elementAt(i);
            ReportTable parent = tbl.getParentTable(table);
            if(parent != null)
                return parent;
        }
        return null;
    }

    /**
     * Check this table and all its subtables to find out whether any of them is the specified table
     * @param table The table to look for
     * @return return true if subtables contain the table, otherwise return false
     */
    @Override
    public boolean hasSubTable(ReportTable table)
    {
        // Matches use equals() on this table; children are checked by their own hasSubTable.
        if(equals(table))
        {
            return true;
        }
        for(int i=0;i<subTables.size();i++)
        {
            ReportTable tbl = subTables.elementAt(i);
            if(tbl.hasSubTable(table))
                return true;
        }
        return false;
    }

    @Override
    public int getColumnIndex(ReportColumn rpc)
    {
        // For a tree, column positions come from the first leaf table, matched by column ID; the
        // base lookup is used when there is no leaf or no ID matches.
        if(getFirstTable() != null)
        {
            for(int i=0;i<firstTable.getColumnCount();i++)
            {
                if(firstTable.getColumn(i).getID().equals(rpc.getID()))
                    return i;
            }
        }
        return super.getColumnIndex(rpc);
    }

    public void setTableID()
    {
        for(int i=0;i<getSubTable().size(); i++)
        {
            ReportTable table = getSubTable().elementAt(i);
            // IDs are assigned only when this table's ID is empty or "TBL0", giving children IDs
            // such as "_0" or "TBL0_1". Recursion into a child happens only under that same
            // condition.
            if(getID().equals("") || getID().equals("TBL0"))
            {
                table.setID(getID() + "_" + i);
                if(table instanceof ReportTreeTable)
                {
                    ((ReportTreeTable)table).setTableID();
                }
            }
        }
    }

    @Override
    public Object getFirstColumnValue(int index)
    {
        int i = 0;
        // Reads from the sub-table chosen by indexArray[0], or the first one when there is no
        // index array. This fails when there are no sub-tables.
        if(indexArray != null)
            i = indexArray[0];
        return (getSubTable().elementAt(i)).getFirstColumnValue(index);
    }

    @Override
    public Object getFirstColumnScriptedValue(int index)
    {
        int i = 0;
        if(indexArray != null)
            i = indexArray[0];
        return (getSubTable().elementAt(i)).getFirstColumnScriptedValue(index);
    }

    @Override
    public double getColumnWidths()
    {
        // Width comes from the first sub-table when there is one.
        if(getSubTable()!=null &&
                getSubTable().size()>0)
            return  (getSubTable().elementAt(0)).getColumnWidths();
        else
            return super.getColumnWidths();
    }

    public void cleanup()
    {
        try
        {
          // Any Throwable raised during finalization is rethrown as IllegalArgumentException
          // carrying its stack trace.
          finalize();
        }
        catch (Throwable ex)
        {
          throw new IllegalArgumentException(IOUtil.getStackTrace(ex));
        }
    }

    protected void finalize() throws Throwable
    {
        try
        {
            for (int i=0; i < countSubTable(); i++)
            {
                // Sub-tables are finalized depth-first. super.finalize() runs in the finally
                // block, so it still runs if a child throws.
                ReportTable _tbl = subTables.elementAt(i);
                if(_tbl != null)
                {
                    if(_tbl instanceof ReportTreeTable)
                    {
                        ((ReportTreeTable)_tbl).finalize();
                    }
                    else
                        _tbl.finalize();
                }
            }
        }
        finally
        {
            super.finalize();
        }
    }

    public void releaseDiskBuffer()
    {
        for (int i=0; i < countSubTable(); i++)
        {
            ReportTable _tbl = subTables.elementAt(i);
            if(_tbl != null)
            {
                if(_tbl instanceof ReportTreeTable)
                {
                    ((ReportTreeTable)_tbl).releaseDiskBuffer();
                }
                else
                    _tbl.releaseDiskBuffer();
            }
        }
    }

    @Override
    protected ReportImage[] getSectionReportImages()
    {
        java.util.Vector<ReportImage> images = new java.util.Vector<>();
        QbUtil.addArrayToVector(images, super.getSectionReportImages());
        for(int i=0; i < countSubTable(); i++)
        {
            // Collects this table's section images first, then each sub-table's, in order.
            QbUtil.addArrayToVector(images, getSubTable(i).getSectionReportImages());
        }
        return images.toArray(new ReportImage[images.size()]);
    }
}
