/*
 * Builds a master-details report table that groups the report's records and shows each group's
 * master (break) values as label/value pairs, either stacked above the column headers or in a
 * separate master section beside them. The constructor creates one column per report column,
 * groups the record numbers into a MultiDimData tree and lays out the header cells. When the data
 * is unsorted and has no record index yet, the tree's leaf order is flattened into recIndex and
 * set on each ColData. formatTable later walks the same tree, builds a nested ReportTreeTable with
 * one ReportTable per non-empty group, then applies top-N and numbers the sub-tables. write
 * reformats, serializes through the superclass, then rebuilds with formatTable.
 */
package sellerio.reportdesigner.report;

import java.io.ByteArrayInputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.DataSet;
import sellerio.common.util.internal.DataSetColumn;
import sellerio.common.util.internal.IDataSet;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ColumnHeader;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;

public class  MasterDetailsTable extends ReportMultiSectionTable {
	
	private static final Logger LOGGER = Logger.getLogger(MasterDetailsTable.class.getName());

	/**
	 * Grouped record tree, built once in the constructor; the copy constructor shares this same
	 * instance instead of rebuilding it.
	 */
	MultiDimData mData;
	/**
	 * Write cursor into recIndex while traversMultiDataTree runs; it is reset to 0 before each
	 * traversal so the leaves fill the array from index 0.
	 */
	int count;

	/**
	 * Columns must exist and mData must be built before formatColumn, because the layout methods
	 * read both the column list and mData.report.
	 */
	public MasterDetailsTable(Report report) {
		super(report.getLocale(),report.getTimeZone());
        setWidth(report.getActualPageWidth());
		for (int i = 0; i < report.colInfo.length; i++) {
			ReportColumn rCol = report.createColumn(i, report.colInfo.length);
			rCol.setVisible(report.colInfo[i].isVisible());
			addColumn(rCol);
		}
		mData = createMultiDimData(report);
		// Only one header/footer section is created, so createTable's level check attaches
		// sections to level-1 groups only.
		dataHeader = new ReportSection[1];
		dataFooter = new ReportSection[1];
		dataHeader[0] = new ReportSection(this);
		dataFooter[0] = new ReportSection(this);
        formatColumn();
	}
	
	/**
	 * Shares mData, header and footer with the source but adds a fresh copy of each column,
	 * calling resetData on each copy.
	 */
	public MasterDetailsTable(MasterDetailsTable _table) {
		super(_table);
		mData = _table.mData;
		count = _table.count;
		header = _table.header;
		footer = _table.footer;
		for(int i=0; i<_table.getColumnCount(); i++) {
			ReportColumn tcol = new ReportColumn(_table.getColumn(i));
		    tcol.resetData();
		    addColumn(tcol);
		}
	}
    
    /**
     * Chooses the layout from the report's side-by-side flag; both variants fill dataHeader[0] and
     * also position every column.
     */
    public void formatColumn(){
        if(mData.report.isSideBySideLayout()){
            formatColumnForSideBySideLayout();
        }else{
            formatColumnForRegularLayout();
        }
    }
    
    /**
     * Regular layout: each master column gets a label/value row at the top, and the visible column
     * headers form one row underneath. Cells are indexed ct+mt, visible headers so far plus master
     * cells so far. Example: column 0 is master and visible, column 1 visible; i=0 fills cells[0]
     * label, cells[1] value (mt=2), then cells[2] header (ct=1); i=1 fills cells[3].
     */
    private void formatColumnForRegularLayout(){

        int visibleColCount = getVisibleColumnCount();
		// Room for one header per visible column plus a label and a value cell per masterIndex
		// entry.
		ReportCell[] cells = new ReportCell[visibleColCount + mData.report.masterIndex.length*2];
        int ct = 0,ic = 0,mt = 0;
        double  invisibleColOffset = 0,masterSlaveOffset = 0;
		if (getColumnCount() > 0) {
			// Hidden columns are placed after all visible ones, using column 0's width for every
			// slot; e.g. 3 visible columns of width 1.5 put hidden columns from x 4.5.
			invisibleColOffset = visibleColCount*getColumn(0).getWidth();
			// Headers start below the master rows; e.g. 2 master entries of height 0.25 put the
			// header row at y 0.5.
			masterSlaveOffset = mData.report.masterIndex.length*getColumn(0).getHeight();
		}
 		for (int i = 0; i < getColumnCount(); i++) {
            if(mData.report.colInfo[i].isMaster()){
                   
                   cells[ct+mt] = new ColumnHeader();
                   // Label formula is the column's header text followed by " :".
                   String text = "getHeader(COL(" + i + "))"+ "+ \" :\"";
                   Formula formulaObj = new Formula(null, text);
                   try{
                       // If parsing fails the failure is only logged, and the Formula keeps its
                       // text without a parsed formula.
                       ByteArrayInputStream inputStream = new ByteArrayInputStream(text.getBytes("UTF-8")); //checking if expr is valid or not
                       InputStreamReader inputStreamReader = new InputStreamReader(inputStream,"UTF-8");
                       NewFormulaParser parser = new NewFormulaParser(inputStreamReader);
                       formulaObj.setFormula(parser.parse(new Vector(), null, null, null));
                   } catch(Exception ex) {
				        LOGGER.log( Level.FINEST, "Cannot read formula" , ex );
                   }
                   cells[ct+mt].setFormulaObj(formulaObj);
                   // mt advances by 2 per master, so mt/2 is the pair's row: 0, 1, 2 for the first
                   // three masters.
                   cells[ct+mt].setY((mt/2)*cells[ct+mt].getHeight());
                   // Label spans x 0 to 2 and the value cell x 2 to 4.
                   cells[ct+mt].setWidth(2);
                   cells[ct+mt].setAlign((short)1);
                   
                   cells[ct+mt+1] = new ReportCell();
                   // Value cell shows the column's own field, referenced by its text in braces.
                   text = "{" +this.getColumn(i).getText()+ "}";
                   formulaObj = new Formula(null, text);
                   try{
                       ByteArrayInputStream inputStream = new ByteArrayInputStream(text.getBytes("UTF-8")); //checking if expr is valid or not
                       InputStreamReader inputStreamReader = new InputStreamReader(inputStream,"UTF-8");
                       NewFormulaParser parser = new NewFormulaParser(inputStreamReader);
                       formulaObj.setFormula(parser.parse(new Vector(), null,null, null));
                       // Runs before setFormulaObj, so if typing the formula throws, the value
                       // cell is left with no formula object.
                       formulaObj.getDatatype(mData.report);
                       cells[ct+mt+1].setFormulaObj(formulaObj);
                   } catch(Exception e) {
                       LOGGER.log( Level.FINE, "Failed to read formula" , e );
                   }
                   cells[ct+mt + 1].setY((mt/2)*cells[ct+mt].getHeight());
                   cells[ct+mt + 1].setX(2);
                   cells[ct+mt + 1].setWidth(2);
                   cells[ct+mt + 1].setAlign((short)1);
                            
                   mt += 2;
            }
            	// Visible columns take consecutive x slots; ct counts only visible columns, so
            	// hidden ones leave no gap.
            	if (getColumn(i).isVisible()) {
					getColumn(i).setX(ct*getColumn(i).getWidth());
                		cells[ct+mt] = new ColumnHeader();
                		String text = "getHeader(COL(" + i + "))";
                    Formula formulaObj = new Formula(null, text);
                    try{
                       ByteArrayInputStream inputStream = new ByteArrayInputStream(text.getBytes("UTF-8")); //checking if expr is valid or not
                       InputStreamReader inputStreamReader = new InputStreamReader(inputStream,"UTF-8");
                       NewFormulaParser parser = new NewFormulaParser(inputStreamReader);
                       formulaObj.setFormula(parser.parse(new Vector(), null, null, null));
                    } catch(Exception ex){
                        LOGGER.log( Level.FINEST, "Cannot read formula" , ex );
                    }
                    cells[ct+mt].setFormulaObj(formulaObj);
					cells[ct+mt].setX(ct*cells[ct+mt].getWidth());
					cells[ct+mt].setY(masterSlaveOffset);
					ct++;
				} else {
					getColumn(i).setX(ic*getColumn(i).getWidth() + invisibleColOffset);
					ic++;
				}
		}
		// Header height is one row per masterIndex entry plus the header row itself.
		if (cells.length > 0) {
			dataHeader[0].setData(cells);
			dataHeader[0].setHeight((mData.report.masterIndex.length+1)*cells[0].getHeight());
		}	
    }
	
	/**
	 * Side-by-side layout: column headers form a single row at y 0, shifted right by 2, while
	 * master pairs go into a separate master section of width 2 to the left.
	 */
	private void formatColumnForSideBySideLayout(){
	    
		int visibleColCount = getVisibleColumnCount();
		ReportCell[] headerCells = new ReportCell[visibleColCount];
        ReportCell[] masterCells = new ReportCell[mData.report.masterIndex.length*2];
		int ct = 0,ic = 0,mt = 0;
		double  invisibleColOffset = 0;
		if (getColumnCount() > 0) {
			invisibleColOffset = visibleColCount*getColumn(0).getWidth();
        }
        for (int i = 0; i < getColumnCount(); i++) {
			if(mData.report.colInfo[i].isMaster()){
				   
				   masterCells[mt] = new ColumnHeader();
				   String text = "getHeader(COL(" + i + "))"+ "+ \" :\"";
				   Formula formulaObj = new Formula(null, text);
				   try{
					   ByteArrayInputStream inputStream = new ByteArrayInputStream(text.getBytes("UTF-8")); //checking if expr is valid or not
					   InputStreamReader inputStreamReader = new InputStreamReader(inputStream,"UTF-8");
					   NewFormulaParser parser = new NewFormulaParser(inputStreamReader);
					   formulaObj.setFormula(parser.parse(new Vector(), null, null, null));
				   } catch(Exception ex) {
							LOGGER.log( Level.FINEST, "Cannot read formula" , ex );
				   }
				   masterCells[mt].setFormulaObj(formulaObj);
				   masterCells[mt].setY((mt/2)*masterCells[mt].getHeight());
				   // Label spans x 0 to 1 and the value x 1 to 2, filling the master section's
				   // width of 2.
				   masterCells[mt].setWidth(1);
				   masterCells[mt].setAlign((short)1);
				   
				   masterCells[mt+1] = new ReportCell();
				   text = "{" +this.getColumn(i).getText()+ "}";
				   formulaObj = new Formula(null, text);
				   try{
					   ByteArrayInputStream inputStream = new ByteArrayInputStream(text.getBytes("UTF-8")); //checking if expr is valid or not
					   InputStreamReader inputStreamReader = new InputStreamReader(inputStream,"UTF-8");
					   NewFormulaParser parser = new NewFormulaParser(inputStreamReader);
					   formulaObj.setFormula(parser.parse(new Vector(), null,null, null));
					   formulaObj.getDatatype(mData.report);
					   masterCells[mt+1].setFormulaObj(formulaObj);
				   } catch(Exception e) {
					   LOGGER.log( Level.FINE, "Cannot read formula" , e );
				   }
				   masterCells[mt + 1].setY((mt/2)*masterCells[mt].getHeight());
				   masterCells[mt + 1].setX(1);
				   masterCells[mt + 1].setWidth(1);
				   masterCells[mt + 1].setAlign((short)1);
						
					mt += 2;
			}
				if (getColumn(i).isVisible()) {
					// The +2 moves visible columns past the master section; hidden columns below
					// get no such shift.
					getColumn(i).setX(ct*getColumn(i).getWidth()+2);
						headerCells[ct] = new ColumnHeader();
						String text = "getHeader(COL(" + i + "))";
					Formula formulaObj = new Formula(null, text);
				try{
						ByteArrayInputStream inputStream = new ByteArrayInputStream(text.getBytes("UTF-8")); //checking if expr is valid or not
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream,"UTF-8");
					NewFormulaParser parser = new NewFormulaParser(inputStreamReader);
					formulaObj.setFormula(parser.parse(new Vector(), null, null, null));
					} catch(Exception ex){
						LOGGER.log( Level.FINEST, "Cannot read formula" , ex );
					}
						headerCells[ct].setFormulaObj(formulaObj);
					headerCells[ct].setX(ct*headerCells[ct].getWidth() + 2);
					headerCells[ct].setY(0);
						ct++;
				} else {
					getColumn(i).setX(ic*getColumn(i).getWidth() + invisibleColOffset);
					ic++;
				}
		}
		if (headerCells.length > 0) {
			dataHeader[0].setData(headerCells);
			dataHeader[0].setHeight(headerCells[0].getHeight());
		}
			
		if (masterCells.length > 0) {
			ReportSection masterSection = new ReportSection("MTR_SEC", "Master Section");
				masterSection.setData(masterCells);
				masterSection.setID("MTR_SEC");
			double masterH=mData.report.masterIndex.length*masterCells[0].getHeight();
			// Rounds the height up to a whole pixel; e.g. at 96 pixels per inch, 0.51 becomes
			// 48.96 px, then 49 px, then about 0.5104.
			masterH = Math.ceil( QbUtil.getPixelPerInch() * masterH ) / QbUtil.getPixelPerInch();
			masterSection.setHeight(masterH);
			masterSection.setWidth(2);
				   // Only this layout sets a master section, which is why the createFormulaObject
				   // overrides check it for null.
				   setMasterSection(masterSection);
		}
    }
	
	/**
	 * Adds every record number of the first column's data to the root node, then build(0) splits
	 * it into groups.
	 */
	private MultiDimData createMultiDimData(Report report) {
		MultiDimData mData = new MultiDimData(report);
		for(int i=0; i<report.colData[0].getSize(); i++) {
			mData.addRecNo(i);
		}
		mData.build(0);
		
		// Done only once, for unsorted data with no recIndex, so recIndex is sized to the record
		// count and filled in group order.
		if(!report.isColDataSorted() && mData.report.recIndex == null) {
			mData.report.recIndex = new int[report.colData[0].getSize()];
			count = 0;
			traversMultiDataTree(mData, mData.report.recIndex);
			for(ColData element : mData.report.colData){
				element.setRecIndex(report.recIndex);
			}
		}
		
		return mData;
	}
	
	/**
	 * Depth-first walk that appends each leaf's record numbers in order; e.g. leaves {3,1} and {2}
	 * give recIndex [3,1,2]. Relies on count having been reset first.
	 */
	private void traversMultiDataTree(MultiDimData multiData, int[] recIndex) {
		if(multiData != null) {
			if(multiData.multiData != null) {
				for(MultiDimData element : multiData.multiData) {
					traversMultiDataTree(element, recIndex);
				}
			} else {
				for(int i=0; i<multiData.recNoVec.size(); i++) {
					recIndex[count++] = (multiData.recNoVec.elementAt(i)).intValue();
				}
			}
		}
	}
		
	
	/**
	 * Rebuilds the table tree from mData and carries per-table sorting info and table numbers over
	 * from the previous build.
	 */
	public void formatTable() throws Exception {
				
		// Taken before reformat so the previous sub-tables are still available to copy from.
		Vector<ReportTable> _subTables = getSubTable();
		
		reformat();
		int nCol = mData.report.colInfo.length;
		// One DataSetColumn per report column, each with its own address, shared by every tree
		// table that createTable creates.
		DataSet[] dataSetTree = new DataSet[nCol];
		for(int j=0; j<nCol; j++) {
			dataSetTree[j] = new DataSetColumn(getColumnAddress(j), 
				ServerMessage.getMaxFieldSize(), nCol, true, null);
		}
		createTable(mData, this, dataSetTree);
		// No group produced a table, so a single table with copies of all columns and the level-1
		// header and footer stands in.
		if(countSubTable() == 0) {
			ReportTable rTbl = new ReportTable(this);
			for (int i = 0; i < mData.report.colInfo.length; i++) {
				ReportColumn rCol = new ReportColumn(getColumn(i));
				rTbl.addColumn(rCol);
			}
			addSubTable(rTbl);
			if(dataHeader.length > 0) {
				rTbl.setHeader(dataHeader[0]);
				rTbl.setFooter(dataFooter[0]);
			}
		}
			
		if(mData.report.getTopN()>0){
			topN(this,mData.report, 0);
		}
		setTableNumber(this);
		
		Vector<ReportTable> subTables = getSubTable();
		// Sorting info is matched by position, so if the number of sub-tables changed it is
		// dropped and the method returns without calling setTableID.
		if(_subTables.size() != subTables.size()) {
			releaseDiskBuffer();
			ColData.releaseDiskBuffer(mData.report.colData);
			return;
		}
		
		for(int i=0; i<_subTables.size(); i++) {
			ReportTable _tbl = _subTables.elementAt(i);
			ReportTable tbl  = subTables.elementAt(i);
			tbl.copySortingInfo(_tbl, 0, true, mData.report);
			tbl.setTableNumber(_tbl.getTableNumber());
		}
		
		setTableID();
		releaseDiskBuffer();
		ColData.releaseDiskBuffer(mData.report.colData);
	}
	
	/**
	 * Recursive: a node with children becomes the given ReportTreeTable holding one sub-table per
	 * child, and a leaf becomes a ReportTable. Returns null for a leaf without plot data or a node
	 * whose children all returned null. Sorted data, or data that already has a recIndex, goes to
	 * SummaryTable instead.
	 */
	private ReportTable createTable(MultiDimData data, ReportTreeTable cTbl, IDataSet[] dataSetTree) throws Exception {
	    
		if (!data.report.isColDataSorted() && data.report.recIndex == null) {
	    
	    	int nCol = data.report.colInfo.length;

			if (data.multiData != null) {

		    for (MultiDimData element : data.multiData) {
			Properties treeProp=new Properties();
			treeProp.put("DataSetTreeArray", dataSetTree);
			ReportTable subTbl = createTable(element ,new ReportTreeTable(this,nCol,treeProp), dataSetTree);
					if (subTbl != null) {
						cTbl.addSubTable(subTbl);
					}
		    }

				if (cTbl.countSubTable() == 0) return null;

				// Level-1 groups get the sections, and the break column's first value and the
				// drill-down value are set to the group's field name.
				if(data.level <= dataHeader.length && data.level > 0){
					cTbl.setHeader(dataHeader[data.level-1]);
					cTbl.setFooter((dataFooter[data.level-1]));
					cTbl.getFirstTable().getColumn(data.report.breakColIndex[data.level-1]).setData(0,data.getFieldName());
					cTbl.setDrillDownData(data.report.breakColIndex[data.level-1],data.getFieldName());
				}
				return cTbl;
			}
	
			if(data.plotData == null) return null;
	 	    if( data.plotData.isEmpty() ) return null;



			int nRow = data.getValueCount();
		    
			// Index into the node's value lists; it advances only for plain data columns, since
			// break and formula columns have no values there.
			int vIndex = 0;
			ReportTable rTbl = new ReportTable(this);
			
			for (int i = 0; i < nCol; i++) {
			
				ReportColumn rCol = new ReportColumn(this.getColumn(i),null);
				rCol.resetData();
				Object tblCol = null;
				Object drillDownValue = null;
				Vector aData = new Vector();
				// A break column shows the group's field name only in row 0 and only for this
				// level's break column; e.g. 3 rows give [name, "", ""], and break columns of
				// other levels stay blank.
				if(data.report.colInfo[i].isRowBreak()) {
					for (int j = 0; j < nRow; j++) {
					tblCol = "";
					if(j==0 && i == data.report.breakColIndex[data.level - 1]){
						tblCol = data.getFieldName();
							drillDownValue = tblCol;
						aData.addElement(tblCol);
					}
					rCol.addData(tblCol);
					}
				} else if(data.report.colInfo[i].getFormulaObj()==null){
					for (int j = 0; j < nRow; j++) {
					tblCol = data.getValue(j, vIndex);
					rCol.addData(tblCol);
					}
					data.getValueList(vIndex,aData);
											
					vIndex++;
				}
			
				int aDataSize = aData.size();
				for (int j = 0; j < aDataSize; j++){
					rCol.addActualData(aData.elementAt(j));
				}
				
				rCol.setDrillDownData(drillDownValue);
				rTbl.addColumn(rCol);
			}
			
				// Formulas are evaluated only after every column is in rTbl, because they are
				// computed against rTbl and may read other columns.
				for (int i = 0; i < nCol; i++) {
					
				Formula formulaObj = data.report.colInfo[i].getFormulaObj();
					if(formulaObj == null){
						String name = data.report.colInfo[i].getFormulaName();
						String text = data.report.colInfo[i].getFormula();
						// A parse error here is not caught and leaves createTable, while a per-row
						// evaluation error only stores null for that row.
						if (text != null) {
							formulaObj = new Formula(name, text);
								ByteArrayInputStream inputStream = new ByteArrayInputStream(text.getBytes("UTF-8"));
								InputStreamReader inputStreamReader = new InputStreamReader(inputStream,"UTF-8");
								NewFormulaParser parser = new NewFormulaParser(inputStreamReader);
								formulaObj.setFormula(parser.parse(new Vector(), null, null, null));
								Object obj = null;
								for (int j = 0; j < nRow; j++) {
						try{
										obj = formulaObj.getValue(rTbl, j, 1, 1, 1, 1, data.report, null, null);
						} catch (Exception ex){
										LOGGER.log( Level.FINEST, "Failed to get formula value" , ex );
										obj = null;
						}
						rTbl.getColumn(i).addData(obj);
								}
							}
					} else { 
								Object obj = null;
								for (int j = 0; j < nRow; j++) {
									try{
										obj = formulaObj.getValue(rTbl, j, 1, 1, 1, 1, data.report, null, null);
									} catch (Exception ex){
										LOGGER.log( Level.FINEST, "Failed to get formula value" , ex );
										obj = null;
									}
									rTbl.getColumn(i).addData(obj);
								}
				}
			}
			

			if(data.level <= dataHeader.length && data.level > 0) {
				rTbl.setHeader(dataHeader[data.level-1]);
				rTbl.setFooter((dataFooter[data.level-1]));
			}
			
			return rTbl;
		    
			} else{
			return SummaryTable.createTableFromSortedData(this, data, cTbl);
	    }
	}
	

	/**
	 * Combines the column index with QbUtil.nextNumber to build each data set's address.
	 */
	private static String getColumnAddress(int j) {
		return "MDCOL_"+j+"_"+QbUtil.nextNumber();
	}
		
	/**
	 * A failure in formatTable is logged at FINEST and not rethrown, so write completes once
	 * super.write has.
	 */
	@Override
	public void write(DataOutput out) throws IOException {
		reformat();
		super.write(out);
		try {
			formatTable();
		} catch(Exception ex) {
		    LOGGER.log( Level.FINEST, "Failed to format table" , ex );
		}
	}

	private void setTableNumber(ReportTreeTable cTbl) {
		for(int i=0; i<cTbl.getSubTable().size(); i++) {
			cTbl.getSubTable(i).setTableNumber(i);
		}
	}
	

	/**
	 * On a tree table, descends one level per call until the break level flagged top-N, then sorts
	 * that table's groups by the break column and keeps the first N. On a leaf table, sorts by the
	 * last column flagged top-N, or column 0 if none, and passes the first N indices to every
	 * column. Example: N=5 with 3 sorted indices keeps 3.
	 */
	public  void topN(ReportTable table,Report report, int level){
		int colIndex=0;
		if (table instanceof ReportTreeTable) {
		Vector<ReportTable> subTable = ((ReportTreeTable)table).getSubTable();
			
			if(report.breakColInfo[level].isTopN()){

				for(int i=0;i<report.colInfo.length;i++){
				   // Matches by reference to find the report column index of this level's break
				   // column.
				   if(report.colInfo[i] == report.breakColInfo[level])
						colIndex=i;
				}
				int[] sortedIndex = ((ReportTreeTable)table).sort(colIndex,true);
				if(sortedIndex == null) return;
				int size = report.getTopN() < sortedIndex.length ?  report.getTopN():sortedIndex.length;
				int[] sortedTopNIndex = new int[size];
				for(int i=0;i<size;i++){
					sortedTopNIndex[i] = sortedIndex[i];
				}
				((ReportTreeTable)table).setTopNTable(sortedTopNIndex);
			}else{
		for(int i=0; i<subTable.size(); i++) {
			topN(subTable.elementAt(i),report,level+1);
		}
			}
		} else {
			for(int i=0;i<report.colInfo.length;i++){
		  		if(report.colInfo[i].isTopN())
					colIndex=i;
			}
			ReportColumn column = table.getColumn(colIndex);
			int[] sortedIndex = null;
			// With aggregation on, the sort runs over the actual data instead of the displayed
			// data.
			if(!report.isAggregationOn()){
				sortedIndex = column.sort(report.isAscending());
			}else{
				sortedIndex = column.sortActualdata(report.isAscending());
			}
			// No sort result, so top-N data is cleared on the columns instead.
			if(sortedIndex == null) {
				for(int i=0;i<this.getColumnCount();i++)
					table.getColumn(i).setTopNData(null, false, (short)0);
					return;
			}
			int size = report.getTopN() < sortedIndex.length ?  report.getTopN():sortedIndex.length;
			int[] sortedTopNIndex = new int[size];
			for(int i=0;i<size;i++){
				sortedTopNIndex[i] = sortedIndex[i];
			}
			for(int i=0;i<table.getColumnCount();i++){
				short aggr = 0;
				// Non-aggregated columns pass aggregation 0.
				if(report.colInfo[i].isAggregatedColumn()){
					aggr = report.colInfo[i].getAggregation();
				}
				table.getColumn(i).setTopNData(sortedTopNIndex, report.colInfo[i].isRowBreak(),aggr);
				}	
		}
		}

	@Override
	public void createFormulaObject(Report report) {
		super.createFormulaObject(report);
		if(masterSection != null){ 
			masterSection.createFormulaObject(report);
		}
	}

	@Override
	public void createFormulaObjectFromName(Report report) {
		super.createFormulaObjectFromName(report);
		if(masterSection != null){ 
			masterSection.createFormulaObjectFromName(report);
		}		
	}

}
