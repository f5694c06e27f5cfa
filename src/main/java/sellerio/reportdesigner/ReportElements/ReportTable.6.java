package sellerio.reportdesigner.ReportElements;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import sellerio.common.util.internal.FileInMemTable;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.report.AbstractReportSectionFactory;
import sellerio.reportdesigner.report.IndexNode;
import sellerio.reportdesigner.report.LoadXMLReportHelper;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.ReportMultiSectionTable;

public class ReportTable extends ReportTableElement implements Serializable 
{
    private Vector<ReportColumn> columns = new Vector<ReportColumn>();
    private Vector<ReportElement> charts = new Vector<ReportElement>();
    protected ReportSection header;
    protected ReportSection footer;      
    private Vector<ReportElement> rtfObjects = new Vector<ReportElement>();
    public int[] indexArray;  // row order produced by the last sort
    private IndexNode indexTree;
    private int index = 0;
    private ReportColumn sectionStyle;

    protected ReportSection masterSection = null;
    private Hashtable<FormattedRowKey, FormattedRow> formattedRows = null;
    private int printOnNewPageRowCount = 0;

    protected AbstractReportSectionFactory reportSectionFactory;



    public void readXML(Node node,int version) throws Exception
	{
		boolean check2=false, check1=false;

		NodeList nodeList = node.getChildNodes();

		for(int i=0;i<nodeList.getLength();i++)
		{
			Node child = nodeList.item(i);

            if (child.getNodeName().equalsIgnoreCase("PRINTONNEWPAGEROWCOUNT"))
            {
                printOnNewPageRowCount = Integer.parseInt(LoadXMLReportHelper.readText(child));
            }

			else if (child.getNodeName().equalsIgnoreCase("REPORTTABLE_TABLEHEADER"))
			{
				NodeList nl = child.getChildNodes();

				for(int j=0;j<nl.getLength();j++)
				{
					if(nl.item(j).getNodeName().equalsIgnoreCase("REPORTSECTION"))
					{
						setHeader(ReportSection.createSection(nl.item(j),version));
						check1= true;
						// Setting j to the length stops the loop, so only the first REPORTSECTION
						// becomes the header.
						j=nl.getLength();
					}
				}
			}
			else if (child.getNodeName().equalsIgnoreCase("REPORTTABLE_TABLEFOOTER"))
			{
				NodeList nl = child.getChildNodes();

				for(int j=0;j<nl.getLength();j++)
				{
					if(nl.item(j).getNodeName().equalsIgnoreCase("REPORTSECTION"))
					{
						setFooter(ReportSection.createSection(nl.item(j),version));
						check2=true;
						// Only the first REPORTSECTION becomes the footer.
						j=nl.getLength();
					}
				}
			}

            else if (child.getNodeName().equalsIgnoreCase("REPORTTABLE_STYLE")) {
                sectionStyle = ReportColumn.createColumn(child.getChildNodes().item(0),version);
            }

            else if(child.getNodeName().equalsIgnoreCase("COLUMNBREAKCOLUMN"))
                addColumn(ColumnBreakColumn.createColumnBreakColumn(child,version));

            else if(child.getNodeName().equalsIgnoreCase("CBAGGRCOLUMN"))
                addColumn(CBAggrColumn.createCBAggrColumn(child,version));

            else if (child.getNodeName().equalsIgnoreCase("REPORTCOLUMN"))
				addColumn(ReportColumn.createColumn(child,version));

            else if (child.getNodeName().equalsIgnoreCase("REPORTIMAGE"))
                addImage(ReportImage.createImage(child,version));

            else if (child.getNodeName().equalsIgnoreCase("REPORTCHARTOBJECT"))
                addImage(ReportChartObject.createChartObject(child,version));

            else if (child.getNodeName().equalsIgnoreCase("REPORTLINE"))
                addImage(ReportLine.createLine(child,version));

            else if (child.getNodeName().equalsIgnoreCase("GUIDELINE"))
                addImage(GuideLine.createGuideLine(child,version));

            else if (child.getNodeName().equalsIgnoreCase("REPORTGRID"))
                addImage(ReportGrid.createGrid(child,version));

            else if (child.getNodeName().equalsIgnoreCase("COLUMNWRAP"))
                addImage(ColumnWrap.createColumnWrap(child,version));

			else if (child.getNodeName().equalsIgnoreCase("SUBREPORTOBJECT"))
				addSubReport(SubReportObject.createSubReportObject(child,version));

            else if (child.getNodeName().equalsIgnoreCase("RTFOBJECT"))
                addRTFObject(ReportRTFObject.createReportRTFObject(child,version));

            else if (child.getNodeName().equalsIgnoreCase("REPORTSECTION"))
                masterSection = ReportSection.createSection(child,version);

            else if (child.getNodeName().equalsIgnoreCase("REPORTTABLE_FORMATTEDROWENTRY"))
            {
                NodeList entryList =  child.getChildNodes();
                FormattedRowKey key = null;
                FormattedRow row = null;
                for (int j = 0 ; j < entryList.getLength(); j++)
                {
                    Node entry = entryList.item(j);

                    if (entry.getNodeName().equalsIgnoreCase("FORMATTEDROWKEY"))
                    {
                         key = FormattedRowKey.createFormattedRowKey(entry,version);
                    }
                    else if (entry.getNodeName().equalsIgnoreCase("FORMATTEDROW"))
                    {
                          row = FormattedRow.createFormattedRow(entry,version);
                    }
                }
                // The table is created even when the entry lacks a key or a row, so one malformed
                // entry still leaves an empty table behind.
                if (formattedRows == null)
                {
                    formattedRows = new Hashtable<FormattedRowKey, FormattedRow>();
                }
                if ((key != null) && (row != null))
                {
                    addFormattedRow(key, row);
                }
            }

		}

		// The base element is read only after both a header and a footer section were found.
		// Otherwise the whole element is rejected.
		if(check1 && check2)
		{
			super.readXML(node,version);
            // Formatted rows loaded from XML are only needed during loading, so they are released
            // here, just as at the end of the binary read.
            formattedRows = null;
        }
        else
			throw new Exception("Invalid 'REPORTTABLE' element. Missing 'TABLEHEADER' or 'TABLEFOOTER' elements.");
	}



    public static ReportTable createTable(DataInput in ,int version) throws Exception
    {
        return createTable(in, version, false, false, null, "");
    }

    public static ReportTable createTable(DataInput in,int version, boolean pack,boolean fromReportDesigner,FileInMemTable subFilesTable,String domainPath) throws Exception
    {
        ReportTable tbl = new ReportTable();
        tbl.read(in, version, pack, fromReportDesigner, subFilesTable, domainPath);
        return tbl;
    }

    public void read(DataInput in,int version) throws Exception
    {
        read(in, version, false, false, null, "");
    }

    public void read(DataInput in,int version, boolean pack,boolean fromReportDesigner,FileInMemTable subFilesTable,String domainPath) throws Exception
    {
        // Binary layout, in order: columns, section style, images, subreports, RTF objects, master
        // section, formatted rows, page row count, header and footer, then the base element. Each
        // block is present only from the version that gates it, so reads must stay in this order
        // and under the same checks.
        int len=in.readInt();
        int type;
        for(int i=0;i<len;i++)
            if(version>=271)
            {
                // From version 271 each column carries a type tag: 18 is a CBAggrColumn, 19 a
                // ColumnBreakColumn, and any other value a plain ReportColumn.
                type = in.readInt();
                if(type==18)
                    addColumn(CBAggrColumn.createCBAggrColumn(in,version));
                else if(type==19)
                    addColumn(ColumnBreakColumn.createColumnBreakColumn(in,version));
                else
                    addColumn(ReportColumn.createColumn(in,version));
            }
            else
                addColumn(ReportColumn.createColumn(in,version));

        if(version>=205)
        {
            if(in.readBoolean())
            {
                sectionStyle=ReportColumn.createColumn(in, version);
            }
            // A column that matches the section style replaces the separately read style, so the
            // style ends up as the last matching column.
            for(int i=0;i<columns.size();i++)
                if(isSectionStyle(columns.elementAt(i)))
                    sectionStyle = columns.elementAt(i);
        }

        if(version>=7)
        {
            len=in.readInt();
            for(int i=0;i<len;i++)
            {
                if(version<10) // before version 10 every entry is a chart object
                    addImage(ReportChartObject.createChartObject(in,version, pack,subFilesTable,domainPath));
                else if(version>=10 && version<=13)
                {
                    if(in.readInt()==1) // a leading 1 marks a chart object, anything else an image
                        addImage(ReportChartObject.createChartObject(in,version, pack,subFilesTable,domainPath));
                    else
                        addImage(ReportImage.createImage(in,version, pack,subFilesTable));
                }
                else if(version>=14)
                {
                    // Tags 0 to 4 and 9 each pick one element kind. Any other tag adds nothing and
                    // reads no further bytes, so the stream stays aligned only when that element
                    // kind has no data of its own.
                    type=in.readInt();
                    if(type==0)
                        addImage(ReportImage.createImage(in,version, pack,subFilesTable));
                    if(type==1)
                        addImage(ReportChartObject.createChartObject(in,version, pack,subFilesTable,domainPath));
                    if(type==2)
                        addImage(ReportLine.createLine(in,version));
                    if(type==3)
                        addImage(ReportGrid.createGrid(in,version));
                    if(type==4)
                        addImage(ColumnWrap.createColumnWrap(in,version));
                    // Guide lines are read only for versions 144 to 159 and from 162 on. In
                    // versions 160 and 161 tag 9 adds nothing.
                    if((type==9) && ((version>=144 && version<160) || (version>=162)))
                        addImage(GuideLine.createGuideLine(in,version));
                }				
            }
        }

        if(version>22)
        {
            len=in.readInt();
            for(int i=0;i<len;i++)
                addSubReport(SubReportObject.createSubReportObject(in,version, pack, fromReportDesigner, subFilesTable, false, domainPath,true));
        }

        if(version>48)
        {
            len=in.readInt();
            for(int i=0;i<len;i++)
                addRTFObject(ReportRTFObject.createReportRTFObject(in,version));
        }

        if(version>=28)
        {
            boolean exists = in.readBoolean();
            if(exists)
            {
                AbstractReportSectionFactory reportSectionFactory = getReportSectionFactory(version, pack,subFilesTable,domainPath);
                masterSection = reportSectionFactory.createSection(in, fromReportDesigner);
            }
            else
                masterSection = null;
        }

        if(version>=37)
        {
            int count;
            boolean hasFormattedRows = in.readBoolean();
            if (hasFormattedRows)
            {
                count = in.readInt();
                // The table is created only when at least one row follows, so a count of 0 leaves
                // any existing table unchanged.
                if ((formattedRows == null) && (count > 0))
                {
                    formattedRows = new Hashtable<FormattedRowKey, FormattedRow>();
                }

                for (int i = 0; i < count; i++)
                {
                    FormattedRowKey key = FormattedRowKey.createFormattedRowKey(in,version);
                    FormattedRow row = FormattedRow.createFormattedRow(in, version);
                    addFormattedRow(key, row);
                }
            }
            else
            {
                formattedRows = null;
            }
         }

        if(version>=283)
        {
            printOnNewPageRowCount = in.readInt();
        }

        createHeaderAndFooter(in, version,pack, fromReportDesigner, subFilesTable, domainPath);

        super.read(in,version);

        // Formatted rows are only needed while columns and sections are being read, so they are
        // dropped once the whole table has been read.
        formattedRows = null;
    }


    protected void createHeaderAndFooter(DataInput in, int version, boolean pack, boolean fromReportDesigner, FileInMemTable subFilesTable, String domainPath) throws Exception
    {
        AbstractReportSectionFactory reportSectionFactory = getReportSectionFactory(version, pack,subFilesTable,domainPath);
        setHeader(reportSectionFactory.createSection(in,fromReportDesigner));
        setFooter(reportSectionFactory.createSection(in,fromReportDesigner));
    }


    /**
     * For a multi-section table the style and columns come from its first table, while images and
     * lines still come from this one. The boolean, count, tag and value order must match readSTL.
     */
    public void writeSTL(DataOutput out) throws Exception
    {
        ReportTable table = this;
        if (this instanceof ReportMultiSectionTable) {
            table = ((ReportMultiSectionTable)this).getFirstTable();
        }

        // An invisible section style is written as absent, and readSTL then reads no style.
        if(table.sectionStyle!=null && table.sectionStyle.isVisible()) {
            out.writeBoolean(true);
            table.sectionStyle.write(out);
        }
        else {
            out.writeBoolean(false);
        }

        out.writeInt(table.getColumnCount());
        for(int i=0;i<table.getColumnCount();i++)
            table.getColumn(i).write(out);

        Vector vec = getImagesAndLines();
        out.writeInt(vec.size());
        for(int i=0; i<vec.size();i++)
        {
            // Tags here match readSTL: 2 is a line, 3 is a grid, and 0 is any other image. Chart
            // objects and guide lines are filtered out beforehand.
            ReportImage img=(ReportImage)vec.elementAt(i);
            if(img instanceof ReportLine)
            {
                out.writeInt(2);
                ((ReportLine)img).write(out);
            }
            else if(img instanceof ReportGrid)
            {
                out.writeInt(3);
                ((ReportGrid)img).write(out);
            }
            else
            {
                out.writeInt(0);
                img.write(out);
            }
        }

        header.writeSTL(out);
        footer.writeSTL(out);
    }

    public void readSTL(DataInput in,int version) throws Exception
    {
        // The style is also kept as a column, and its style is applied to every column that
        // follows.
        if(in.readBoolean()) {
            sectionStyle = ReportColumn.createColumn(in, version);
            addColumn(sectionStyle);
        }
        int len=in.readInt();

        for(int i=0;i<len;i++) {
            ReportColumn col=ReportColumn.createColumn(in,version);
            if(sectionStyle!=null)
                col.applyStyle(sectionStyle);
            addColumn(col);
        }
        len=in.readInt();

        for(int i=0;i<len;i++)
        {
            int type=in.readInt();
            if(type==0)
                addImage(ReportImage.createImage(in,version));
            if(type==2)
                addImage(ReportLine.createLine(in,version));
            if(type==3)
                addImage(ReportGrid.createGrid(in,version));
        }

        ReportSection sect = new ReportSection();
        sect.readSTL(in, version);
        setHeader(sect);

        sect = new ReportSection();
        sect.readSTL(in, version);
        setFooter(sect);
    }

    /**
     * Returns only the entries that have a tag in the STL format. Every entry in charts is cast to
     * ReportImage.
     */
    private Vector getImagesAndLines()
    {
        Vector vec = new Vector();
        for(int i=0;i<charts.size();i++)
        {
            ReportImage image = (ReportImage)charts.elementAt(i);
            // Guide lines and chart objects are left out.
            if (!(image instanceof GuideLine) && !(image instanceof ReportChartObject))
            {
                vec.addElement(image);
            }
        }

        return vec;
    }

    public static ReportElement[] findElementstoRight(ReportElement r, ReportTable elt) {
        ReportElement rc[] = elt.getTableElements();
        return ReportElement.findElementsToRight(r,rc);
    }

    public static ReportElement[] findElementstoLeft(ReportElement r, ReportTable elt) {
        ReportElement rc[] = elt.getTableElements();
        return ReportElement.findElementsToLeft(r,rc);
    }

    public static ReportElement[] findElementsAbove(ReportElement r, ReportTable elt) {
        ReportElement rc[] = elt.getTableElements();
        return ReportElement.findElementsAbove(r,rc);
    }

    public static void resizeVerticallyAndShift(ReportElement r, ReportTable elt, double heightChange) {
        ReportElement rc[] = elt.getTableElements();
        ReportElement.resizeVerticallyAndShift(r,rc,heightChange);
    }

    /**
     * Tree tables pass the sort down to their subtables unless this level's break column, an
     * aggregated column, a master column in report type 3, or the second-to-last break level in
     * report type 2 is the sort column. In those cases the tree table sorts its own subtables.
     */
    public void createIndexArray(int colIndex, boolean isAsc, Report report, int level)
    {
        int [] breakColIndex = report.breakColIndex;
        int type = report.getReportType();
        boolean aggCol = report.colInfo[colIndex].isAggregatedColumn();

        if(this instanceof ReportTreeTable)
        {
            if(breakColIndex[level]!=colIndex && !aggCol &&
                !(type==3 && report.colInfo[colIndex].isMaster()) &&
                !(type==2 && level==breakColIndex.length-2))
            {
                Vector<ReportTable> subTables = ((ReportTreeTable)this).getSubTable();
                for(int i=0;i<subTables.size();i++)
                {
                    ReportTable tbl = subTables.elementAt(i);
                    tbl.createIndexArray(colIndex, isAsc, report, level+1);
                }
            }
            else
            {
                indexArray = ((ReportTreeTable)this).sort(colIndex, isAsc);
            }
        }
        else
        {
            indexArray = columns.elementAt(colIndex).sort(isAsc);
        }
    }

    /**
     * Multi-key sort: idx picks the current key in colIndex and isAsc. A plain table sorts by the
     * first key, then regroups rows with equal values and sorts each group by the next key, down
     * the keys, and flattens the result into indexArray.
     */
    public void createIndexArray(int [] colIndex, int idx, boolean isAsc[], Report report, int level)
    {
        int [] breakColIndex = report.breakColIndex;
        int type = report.getReportType();
        boolean aggCol = report.colInfo[colIndex[idx]].isAggregatedColumn();

        if(this instanceof ReportTreeTable)
        {
            if(breakColIndex[level]!=colIndex[idx] && !aggCol &&
                !(type==3 && report.colInfo[colIndex[idx]].isMaster()) &&
                !(type==2 && level==breakColIndex.length-2))
            {
                Vector<ReportTable> subTables = ((ReportTreeTable)this).getSubTable();
                for(int i=0;i<subTables.size();i++)
                {
                    ReportTable tbl = subTables.elementAt(i);
                    tbl.createIndexArray(colIndex, idx, isAsc, report, level+1);
                }
            }
            else
            {
                indexArray = ((ReportTreeTable) this).sort(colIndex[idx], isAsc[idx]);
                // After sorting at this level, the remaining keys go on to the subtables one level
                // deeper.
                if (idx < colIndex.length - 1) {
                    Vector<ReportTable> subTables = ((ReportTreeTable) this).getSubTable();
                    for (int i = 0; i < subTables.size(); i++) {
                        ReportTable tbl = subTables.elementAt(i);
                        tbl.createIndexArray(colIndex, idx + 1, isAsc, report, level + 1);
                    }
                }
            }
        }
        else
        {
            int [] idxArray = columns.elementAt(colIndex[idx]).sort(isAsc[idx]);
            indexTree = new IndexNode(idxArray);
            buildIndexTree(colIndex, idx, isAsc, report, indexTree);
            // The flattened array is the same size as the first sort. The index counter must be
            // reset before the tree is walked.
            indexArray = new int[idxArray.length];
            index = 0;
            buildIndexArrayFromIndexTree(indexTree);
        }
    }

    /**
     * Each pass splits the node into children by the values of the current key, then sorts each
     * child's rows by the next key and recurses. Example with keys {2,5}: rows are grouped by
     * column 2, and each group is ordered by column 5.
     */
    public void buildIndexTree(int [] colIndex, int idx, boolean isAsc[], Report report, IndexNode indexNode)
    {
        while(idx < colIndex.length - 1)
        {
            indexNode.generateChildIndexNode(
                 columns.elementAt(colIndex[idx]).getData());
            idx++;

            for(int i = 0; i < indexNode.getChildren().size(); i++)
            {
                IndexNode child = (IndexNode)indexNode.getChildren().elementAt(i);
                ReportColumn column = columns.elementAt(colIndex[idx]);
                int [] idxArray = column.sort(isAsc[idx], child.getIndexArray());
                child.setIndexArray(idxArray);
                buildIndexTree(colIndex, idx, isAsc, report, child);
            }
        }
    }

    /**
     * Leaves are emitted depth first, in child order. Writes past the array end are skipped, but
     * index still counts them.
     */
    public void buildIndexArrayFromIndexTree(IndexNode indexNode)
    {
        if(indexNode.getChildren() == null)
        {
            for(int i = 0; indexNode.getIndexArray() != null &&
            i < indexNode.getIndexArray().length; i++)
            {
                if(index < indexArray.length)
                indexArray[index] = indexNode.getIndexArray()[i];
                index++;
            }
        }
        else
        {
            for(int i = 0; i < indexNode.getChildren().size(); i++)
            {
                buildIndexArrayFromIndexTree(
                (IndexNode)indexNode.getChildren().elementAt(i));
            }
        }
    }

    /**
     * Copies the sort order from _tbl, which must have the same shape, and moves the break value
     * to the row that is shown first after the sort. For a tree table, the value is cleared from
     * the first leaf's row 0 and placed at the sorted first row of the leaf reached by following
     * each level's first index.
     */
    public void copySortingInfo(ReportTable _tbl, int level, boolean isMasterDetails, Report report)
    {
        if(_tbl instanceof ReportTreeTable) {
            if(_tbl.indexArray!=null)
                indexArray = _tbl.indexArray;

            Vector<ReportTable> _subTables = ((ReportTreeTable)_tbl).getSubTable();
            Vector<ReportTable> subTables = ((ReportTreeTable)this).getSubTable();
            for(int i=0;i<_subTables.size();i++)
                subTables.elementAt(i).copySortingInfo(_subTables.elementAt(i),level+1, isMasterDetails,report);

            // With no sort order, the first subtable is followed.
            int idx=0;
            if(indexArray!=null)
                idx = indexArray[0];

            ReportTable tbl = subTables.elementAt(idx);
            while (tbl instanceof ReportTreeTable) {
                idx = 0;
                if(tbl.indexArray!=null)
                    idx = tbl.indexArray[0];
                tbl = (ReportTable)(((ReportTreeTable)tbl).getSubTable().elementAt(idx));
            }

            ReportTable oldtbl = subTables.elementAt(0);
            while (oldtbl instanceof ReportTreeTable) {
                oldtbl = (ReportTable)((ReportTreeTable)oldtbl).getSubTable().elementAt(0);
            }

            ReportColumn column = tbl.getColumn(report.breakColIndex[level]);
            ReportColumn col = oldtbl.getColumn(report.breakColIndex[level]);
            idx=0;
            if(tbl.indexArray!=null)
                idx = tbl.indexArray[0];

            Object obj = col.getData(0);
            col.setData(0,"");
            column.setData(idx,obj);

        }
        else if(_tbl.indexArray!=null) {
            indexArray=_tbl.indexArray;

            ReportColumn column = getColumn(report.breakColIndex[level]);
            Object obj = column.getData(0);

            boolean isRepeatBreakField = false;
            if (report.getReportType() == 1)
            {
                isRepeatBreakField = report.colInfo[report.breakColIndex[level]].isRepeatBreakField();
            }

            // The break value stays on row 0 in master-detail reports, or when report type 1
            // repeats the break field. Otherwise it appears only on the first row after sorting.
            if (!isMasterDetails && (!isRepeatBreakField)) {
                column.setData(0,"");
            }
            column.setData(indexArray[0],obj);
        }
    }

    public void addRTFObject(ReportRTFObject rObj) {
        // An RTF object with no ID takes an ID derived from this table's ID and the existing RTF
        // objects, but only when this table has a non-empty ID.
        if(!getID().equals("") && rObj.getID().equals("")) rObj.setID(getID(),QbUtil.toArray(rtfObjects));
        rtfObjects.addElement(rObj);
    }
    public ReportRTFObject[] getSortedRTFObjects() {
        return (ReportRTFObject[])sortElement(getRTFObjects(),1,true);
    }
    private int indexOfRTFObject(ReportRTFObject cht) {
        for(int i=0; i<rtfObjects.size(); i++) {
            if(getRTFObject(i).equals(cht)) return i;
        }
        return -1;
    }
    public void removeRTFObject(ReportRTFObject cht) {
        int cellIndex=indexOfRTFObject(cht);
        // An object that is not in the list is ignored.
        if(cellIndex<0) return;
        removeRTFObject(cellIndex);
    }
    public void removeRTFObject(int index) {
        rtfObjects.removeElementAt(index);
    }
    public ReportRTFObject getRTFObject(int index) {
        if(index>=0 && index<rtfObjects.size()) return (ReportRTFObject)rtfObjects.elementAt(index);
        return null;
    }
    public int getRTFObjectCount() {
        return rtfObjects.size();
    }
    private ReportRTFObject[] getRTFObjects() {
        ReportRTFObject[] tmp = new ReportRTFObject[rtfObjects.size()];
        for(int i=0; i<rtfObjects.size(); i++) {
            tmp[i] = (ReportRTFObject)rtfObjects.elementAt(i);
        }
        return tmp;
    }
    public int[] findRTFObjectIndex(double cx, double cy) {
        Vector<Integer> index = new Vector<Integer>();
        // Searched from last to first, so the topmost object comes first in the result. Returns
        // null, not an empty array, when nothing contains the point.
        for(int i=getRTFObjectCount()-1;i>=0;i--) {
            if(getRTFObject(i).contains(cx, cy)) {
                index.addElement(i);
            }
        }
        if(index.size()==0) return null;

        int[] indexArray = new int[index.size()];
        for(int i=0;i<index.size();i++) {
            indexArray[i]=Integer.parseInt(index.elementAt(i).toString());
        }
        return indexArray;
    }

}
