/*
 * Builds a summary report as a tree of tables grouped by the report's break columns: tree tables
 * for the upper break levels and plain tables holding rows or aggregated values at the lowest
 * level. The constructors copy the report's column layout and group all record numbers into a
 * MultiDimData tree; when the column data is unsorted and has no record index yet, they derive one
 * from that tree's leaf order. formatTable rebuilds the tree from the grouping (createTable), or,
 * once the data is sorted or indexed, by scanning records for value changes
 * (createTableFromSortedData). It then applies top-N, numbers the subtables, moves formatted cells
 * and rows onto the new subtables, and releases disk buffers. The dataHeader and dataFooter arrays
 * hold one shared header and footer section per break level.
 */
package sellerio.reportdesigner.report;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.DataSet;
import sellerio.common.util.internal.DataSetColumn;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.FormattedCell;
import sellerio.reportdesigner.ReportElements.FormattedRow;
import sellerio.reportdesigner.ReportElements.FormattedRowKey;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;

public class SummaryTable extends ReportMultiSectionTable
{
	private static final Logger LOGGER = Logger
			.getLogger(SummaryTable.class.getName());
	
	/**
	 * Grouping of record numbers by break values, built once per constructor; the copy constructor
	 * shares it by reference, and formatTable reads it on every rebuild.
	 */
	MultiDimData mData;
	/**
	 * Next free slot in the report's recIndex while traversMultiDataTree fills it; reset to zero
	 * before each traversal.
	 */
	int count;
	
	/**
	 * Creates one display column per report column, keeping each column's visibility, then groups
	 * the records and allocates one header and one footer section per break level. With
	 * aggregation on, one level fewer gets sections: three break columns give three sections
	 * without aggregation and two with it.
	 */
	public SummaryTable (Report report)
	{
		super (report.getLocale(), report.getTimeZone());
		setWidth(report.getActualPageWidth());
  
		for (int i = 0; i < report.colInfo.length; i++)
		{
			ReportColumn rCol = report.createColumn (i, report.colInfo.length);			
			rCol.setVisible (report.colInfo[i].isVisible());
  			
			addColumn (rCol);
		}

		formatColumn();
	
		// Runs after the columns exist. It may set report.recIndex, which decides the build path
		// formatTable takes later.
		mData = createMultiDimData(report);
    
		int sectionOffset = 0;
		if (report.isAggregationOn())
			sectionOffset = 1;

		dataHeader = new ReportSection[report.breakColInfo.length - sectionOffset];
		dataFooter = new ReportSection[report.breakColInfo.length - sectionOffset];

		for (int i=0; i<dataHeader.length; i++)
		{
			dataHeader[i] = new ReportSection (this);
			dataFooter[i] = new ReportSection (this);
		}
	}
  
	/**
	 * Same steps as the other report constructor, except that each column is created with the
	 * formatted cells table of the matching column in oldReport's first table, so cell formatting
	 * carries over. oldReport must have a table with at least as many columns as report has.
	 */
	public SummaryTable (Report report, Report oldReport)
	{
		super (report.getLocale(), report.getTimeZone());
		setWidth(report.getActualPageWidth());
  
		for (int i = 0; i < report.colInfo.length; i++)
		{
			ReportTable table = oldReport.getReportTables().elementAt(0);
			ReportColumn rCol = report.createColumn(i, table.getColumn(i).getFormattedCellsTable(), report.colInfo.length);
			rCol.setVisible (report.colInfo[i].isVisible());
 
			addColumn (rCol);
		}

		formatColumn();
	
		mData = createMultiDimData(report);
    
		int sectionOffset = 0;
		if (report.isAggregationOn())
			sectionOffset = 1;

		dataHeader = new ReportSection[report.breakColInfo.length - sectionOffset];
		dataFooter = new ReportSection[report.breakColInfo.length - sectionOffset];

		for (int i=0; i<dataHeader.length; i++)
		{
			dataHeader[i] = new ReportSection (this);
			dataFooter[i] = new ReportSection (this);
		}
	}

	/**
	 * Shares mData, header and footer with the source by reference and copies each column with its
	 * data reset, so the copy keeps the layout but starts without row data.
	 */
	public SummaryTable (SummaryTable _table)
	{
		super (_table);
		mData = _table.mData;
		count = _table.count;
		header = _table.header;
		footer = _table.footer;

		for (int i=0; i<_table.getColumnCount(); i++)
		{
			ReportColumn tcol = new ReportColumn (_table.getColumn(i));
			tcol.resetData();
			addColumn (tcol);

		}
	}

	/**
	 * Adds every record number from 0 to the first data column's size minus one, then builds the
	 * grouping from level 0. If the data is unsorted and has no record index, the grouping's leaf
	 * order becomes the record index and is pushed into every column's data, so records with equal
	 * break values become adjacent.
	 */
	private MultiDimData createMultiDimData(Report report)
	{
		MultiDimData mData = new MultiDimData(report);

		for (int i=0;i<report.colData[0].getSize();i++)
			mData.addRecNo(i);

		mData.build(0);
		// createTable tests these same two conditions on the same report, so once recIndex is set
		// here, formatTable takes the sorted-data path.
		if (!report.isColDataSorted() && mData.report.recIndex == null)
		{
			mData.report.recIndex = new int [report.colData[0].getSize()];
			// count is the write position shared by the recursive calls; resetting it makes the
			// first leaf's records start at index 0.
			count = 0;
			traversMultiDataTree(mData, mData.report.recIndex);
			for (int z = 0; z < mData.report.colData.length; z++ )
				mData.report.colData[z].setRecIndex(report.recIndex);
		}
		return mData;
	}

	/**
	 * Depth-first walk: inner nodes recurse into their children in array order, and leaves append
	 * their record numbers in stored order. Leaves holding [4, 7] and then [2] give recIndex [4,
	 * 7, 2]. Null nodes are skipped, and the array must hold all leaf record numbers.
	 */
	private void traversMultiDataTree(MultiDimData multiData, int [] recIndex)
	{
		if (multiData != null)
		{
			if(multiData.multiData != null)
			{
				for (int i = 0; i < multiData.multiData.length; i++ )
					traversMultiDataTree(multiData.multiData[i], recIndex);
			}
			else
			{
				for (int j = 0; j < multiData.recNoVec.size(); j++)
					recIndex[count++] = multiData.recNoVec.elementAt(j).intValue();
			}
		}
	}
  
    
	/* *********************************************************************************
	Starts from MultiDimData level 0
	if data.multiData != null descend into the sub levels
	if data.multiData == null check plotData 
	move over the plotData and create a ReportColumn for every column in data.report
	Aggregation done! -> add aggregation tblCol to rCol 

  
	******************************************************************************** */
  
	public void formatTable () throws Exception 
	{
		// Captures the subtable list from before the rebuild. After createTable, its entries are
		// paired by position with the new subtables.
		Vector _subTables = getSubTable();
		reformat();

		// One tree data set per column, each with a fresh address, shared by every table
		// createTable builds through the DataSetTree and DataSetTreeArray properties.
		Properties treeProp2 = new Properties ();
		int nCol = mData.report.colInfo.length;
		DataSet dataSetTree[] = new DataSet[nCol];
		for (int j=0;j<nCol;j++)
			dataSetTree[j] = new DataSetColumn (getColumnAddress(j), ServerMessage.getMaxFieldSize(), nCol, true, treeProp2);

		// This table is the root. The return value is ignored because subtables are attached to
		// this table directly.
		createTable (mData,this, dataSetTree);
            
		// Top-N runs only for a positive count and starts at break level 0.
		if(mData.report.getTopN() > 0)
			topN(this, mData.report, 0);

		setTableNumber(this);
		copyFormattedInfo(this);

		Vector subTables = getSubTable();
		// When the subtable count has changed, old and new subtables can't be paired, so sorting
		// info, table numbers and table IDs are left as built and only the buffers are released.
		if (_subTables.size() != subTables.size())
		{
			releaseDiskBuffer();
			ColData.releaseDiskBuffer(mData.report.colData);
			return;
		}

		// Each new subtable takes the sorting info and table number of the old subtable at the
		// same position.
		for (int i=0; i<_subTables.size(); i++)
		{
			ReportTable _tbl = (ReportTable) _subTables.elementAt(i);
			ReportTable tbl = (ReportTable) subTables.elementAt(i);
			tbl.copySortingInfo(_tbl, 0, false, mData.report);
			tbl.setTableNumber(_tbl.getTableNumber());
		}
                
		setTableID();
		releaseDiskBuffer();
		ColData.releaseDiskBuffer(mData.report.colData);
	}
  
	/**
	 * Recursively turns a MultiDimData node into a table. An inner node fills cTbl with one
	 * subtable per child that yields one, and returns null when none does. A leaf with plot data
	 * becomes a plain ReportTable with one column per report column. When the data is sorted or
	 * indexed, the whole tree comes from createTableFromSortedData instead.
	 */
	private ReportTable createTable(MultiDimData data, ReportTreeTable cTbl, DataSet [] dataSetTree) throws Exception
	{
		if (data == null)
			return null;
    
		if (!data.report.isColDataSorted() && data.report.recIndex == null)
		{
			int nCol = data.report.colInfo.length;
			if (data.multiData != null)
			{
				for (MultiDimData element : data.multiData)
				{
					ReportTable subTbl = null;
					if (element != null)
					{
						Properties treeProp = new Properties ();
						treeProp.put("DataSetTreeArray",dataSetTree);
						// Each child gets its own tree table sharing the same array of tree data
						// sets.
						subTbl = createTable (element, new ReportTreeTable(this, nCol, treeProp), dataSetTree);
					}
					if (subTbl != null)
						cTbl.addSubTable(subTbl);
				} // for

				if (cTbl.countSubTable() == 0)
					return null;
	
				// Level 0 is the root and gets no section. Level n uses the sections at index n-1,
				// and levels above dataHeader.length get none.
				if (data.level <= dataHeader.length && data.level > 0)
				{
					cTbl.setHeader (dataHeader[data.level - 1]);
					cTbl.setFooter (dataFooter[data.level - 1]);
					// The group's break value goes into the first row of the break column of the
					// table returned by getFirstTable, and is recorded as drill-down data for that
					// column.
					cTbl.getFirstTable().getColumn(data.report.breakColIndex[data.level-1]).setData(0, data.getFieldName());
					cTbl.setDrillDownData(data.report.breakColIndex[data.level-1], data.getFieldName());
				
					// With repeat break field, every row of every leaf table below this node shows
					// the break value, not just the first row.
					if (data.report.colInfo[data.report.breakColIndex[data.level-1]].isRepeatBreakField())
					{
						int columnIndex = data.report.breakColIndex[data.level-1];
						setRepeatBreakField(cTbl, columnIndex, data.getFieldName());
					}
				}
		
				return cTbl;
			} // if multi-Data!=null
			else
			{
				if (data.plotData != null && !data.plotData.isEmpty())
				{
					// vIndex counts only the columns that read plot values, so it indexes the
					// value lists in the order of the plain, non-break, non-formula columns.
					int nRow = data.getValueCount();
					int vIndex = 0;
					ReportTable rTbl = new ReportTable (this);
					for (int i=0; i<nCol; i++)
					{
						Properties treeProp = new Properties ();
						treeProp.put("DataSetTree",dataSetTree[i]);
						ReportColumn rCol = new ReportColumn(getColumn(i), treeProp);
						rCol.resetData();
						Object drillDownValue = null;
						
						Vector aData = new Vector();
						
						boolean nonRowBreak = false;
						for (int j = 0; j < nRow; j++)
						{
							Object tblCol = null;
							// Row-break columns show empty cells, except the break column of this
							// level. Its first row shows the group's field name, and later rows
							// show it only with repeat break field: with 3 rows and no repeat, the
							// column gets [name, "", ""].
							if (data.report.colInfo[i].isRowBreak())
							{
								LOGGER.finest("isRowBreak");
								tblCol = "";			
							
								if (i==data.report.breakColIndex[data.level-1])
								{
									if (j == 0)
									{
										tblCol =  data.getFieldName();
										drillDownValue = tblCol;
									}
									else
									if (data.report.colInfo[i].isRepeatBreakField())
									{
										LOGGER.finest("isRepeatBreakField");
										tblCol = data.getFieldName();
									}
								}
							}
							else if (data.report.colInfo[i].getFormula() == null)
							{
								nonRowBreak = true;
								tblCol = data.getValue(j, vIndex);
							}
							// Only columns mapped to a data column (mapping of 0 or more) get
							// display values in this loop.
							if (data.report.colInfo[i].getMapping() >= 0)
								rCol.addData(tblCol);
						} // for j
					
						// The column's full value list is collected and added below as actual
						// data, alongside the displayed values.
						if (nonRowBreak)
						{
							data.getValueList(vIndex, aData);
							vIndex++;
						}

						int aDataSize = aData.size();
						for (int j = 0; j < aDataSize; j++)
							rCol.addActualData (aData.elementAt(j));

						rCol.setDrillDownData(drillDownValue);
						rTbl.addColumn(rCol);
					} // for i

					// Formulas run after every column exists, because the parser and formula
					// objects read other columns of rTbl by row. The parser is created once per
					// table, and only if a string formula occurs.
					FormulaParser parser = null;

					for (int i = 0; i < nCol; i++)
					{
						// A formula object takes precedence over the formula string. A row that
						// fails is logged and stored as null, so the column still gets one value
						// per row.
						if(data.report.colInfo[i].getFormulaObj() == null)
						{
							String formula = data.report.colInfo[i].getFormula();
							if (formula != null)
							{
								int sqlType = data.report.colInfo[i].getDataType();
								if (parser == null)
									parser = new FormulaParser(rTbl, data.report);

								for (int j = 0; j < nRow; j++)
									rTbl.getColumn(i).addData(parser.parse(formula, sqlType, j));
							}
						}
						else
						{
							Formula formula = data.report.colInfo[i].getFormulaObj();
							if (formula != null)
							{
								for (int j = 0; j < nRow; j++)
								{
									try
									{
										rTbl.getColumn(i).addData(formula.getValue(rTbl, j, 1, 1, 1, 1, data.report, null, null));
									} 
									catch(Exception ex)
									{
										LOGGER.log(Level.FINER, "Can't add formula data to report column", ex);
										rTbl.getColumn(i).addData(null);
									}
								}
							}
						}
					}

					if (data.level <= dataHeader.length && data.level > 0)
					{
						rTbl.setHeader (dataHeader[data.level - 1]);
						rTbl.setFooter (dataFooter[data.level - 1]);
					}
					
					return rTbl;
				}
				else
					return null;
			} //else
		} //if !(data.report.isColDataSorted())
		else
			return createTableFromSortedData(this, data, cTbl);
	}
  

	/* *********************************************************************************
	Starts from MultiDimData level 0
	create a ReportColumn for every column in data.report
    
  
	******************************************************************************** */
	static ReportTable createTableFromSortedData(ReportMultiSectionTable pTable, MultiDimData data, ReportTreeTable cTbl) 
			throws Exception
	{
		// Builds the tree in one pass over the records in stored order, which must keep equal
		// break values together. currentRT holds the open table per break level, and storedRT
		// holds the finished tables waiting for their parent. cRTValues collects the current
		// lowest-level group's values, and masterValues holds the latest value per non-formula
		// column. Returns null when data or cTbl is null or when there are no records.
		if (data != null && cTbl != null)
		{
			Report report = data.report;
      
			int numBreakCol = report.breakColInfo.length;
			int numTotalRow = report.colData[0].getSize();
			int nCol = report.colInfo.length;
      
			int numRow = 0;
			ReportTable [] currentRT = new ReportTable[numBreakCol];
			// A separate set of tree data sets, shared by every table built in this call.
			DataSet dataSetTree[] = new DataSet[nCol];
			Vector storedRT[] = new Vector[numBreakCol];
			DataSet cRTValues[] = new DataSet[nCol];
			Object [] masterValues = new Object [nCol];
    
			Properties treeProp2 = new Properties ();
			for (int j=0;j<nCol;j++)
				dataSetTree[j] = new DataSetColumn (getColumnAddress(j), ServerMessage.getMaxFieldSize(), nCol, true, treeProp2);
    
			if (numTotalRow == 0)
				return null;
    	        
			// i==Index of Breakcolumn,start from the highes level
			for (int i = 0; i < numBreakCol; i++)
			{
				// not lowest breakcolumn, currentRT is a treetable over all columns
				if(i<numBreakCol-1)
				{
					Properties treeProp = new Properties ();
					treeProp.put("DataSetTreeArray",dataSetTree);
					currentRT[i] = new ReportTreeTable(pTable, nCol, treeProp);
				}
				else // lowest level, currentRT is always a reporttable
				{
					// The lowest level starts with record 0: its non-formula values seed cRTValues
					// and masterValues, and numRow counts it as the group's first row.
					currentRT[i] = new ReportTable (pTable);
					// first datarow, init cRTValues and masterValues
					for(int j=0;j<nCol;j++)
					{
						cRTValues[j] = new DataSet(getAddress(j), ServerMessage.getMaxFieldSize(), nCol, true, null);
						if (report.colInfo[j].getFormula() == null)
						{
							cRTValues[j].addElement(report.colData[report.colInfo[j].getMapping()].getData(0));
							masterValues[j] =  report.colData[report.colInfo[j].getMapping()].getData(0);
						}
					}
					numRow++;
				}
				// add header and footer
				if(i < pTable.dataHeader.length && i>=0)
				{
					currentRT[i].setHeader(pTable.dataHeader[i]);
					currentRT[i].setFooter(pTable.dataFooter[i]);
				}
				storedRT[i] = new Vector();
			}
			// recNo==Number of actual record .. start from 1
			for (int recNo = 1; recNo < numTotalRow; recNo++)
			{
				// i==Index of Breakcolumn,start from the highes level
				for (int i = 0; i < numBreakCol; i++)
				{
					// mapping, Mapped columns to the records
					int cMap = report.breakColInfo[i].getMapping();
					// Each record is compared with the previous one level by level from the top;
					// two nulls count as equal. Only when no level changed does the record join
					// the current lowest group.
					Object oldvalue = report.colData[cMap].getData(recNo - 1);
					Object newvalue = report.colData[cMap].getData(recNo) ;     
					// if there is a change in Values the change level and all sublevels change
	
					if ((oldvalue == null && newvalue == null) || 
							(oldvalue != null && newvalue != null && oldvalue.equals(newvalue)))
					{
						// Later rows of a group add only plain non-formula columns. Row-break
						// columns keep just the value taken when the group opened.
						if(i==numBreakCol-1)
						{
							for(int j = 0; j < nCol; j++)
							{
								if(!report.colInfo[j].isRowBreak() && report.colInfo[j].getFormula() == null)
									cRTValues[j].addElement(report.colData[report.colInfo[j].getMapping()].getData(recNo));
							}
							numRow++;
						}
					}
					else
					{
						// A change at level i closes that level and every level below it. With
						// break columns region and city, a new region closes the city table,
						// attaches the stored city tables to the region tree table, and opens
						// fresh tables at both levels.
						for (int j=i;j<numBreakCol;j++)
						{
							// if there is a change one level above, close the oldtable
							if(j==i)
							{
								storedRT[j].addElement(currentRT[j]);
							}
							// not the lowest breakcolumn
							if(j<numBreakCol-1)
							{
								// close all old subreporttables, because this level is not the lowest and can't get a reporttable
								storedRT[j+1].addElement(currentRT[j+1]);
						
								Vector cVect = storedRT[j+1];
								for (int k=0;k<cVect.size();k++)
								{
									ReportTable temprt = (ReportTable)cVect.elementAt(k);
									((ReportTreeTable)currentRT[j]).addSubTable(temprt);
								}
								cVect.removeAllElements();
								// create a tree-reporttable
								Properties treeProp = new Properties ();
								treeProp.put("DataSetTreeArray",dataSetTree);
								currentRT[j] = new ReportTreeTable (pTable, nCol, treeProp);
							}
							// lowest level, the old reporttable
							else
							{
								// add all data to this reporttable
								for (int k = 0; k < nCol; k++)
								{
									Object tblCol = null;
									Properties treeProp = new Properties ();
									treeProp.put("DataSetTree",dataSetTree[k]);
									ReportColumn rCol = new ReportColumn(pTable.getColumn(k), treeProp);
									rCol.resetData();
									Object drillDownValue = null;
									//adding data to columns
									if(report.isAggregationOn())
									{
										if(report.colInfo[k].isRowBreak() || report.colInfo[k].getFormula() != null)
										{
											if(cRTValues[k].size() > 0)
												tblCol = cRTValues[k].elementAt(0);
											else
											{
												if (report.colInfo[k].isRepeatBreakField())
													tblCol =  masterValues[k];
												else
													tblCol = "";
												
												drillDownValue = masterValues[k];
											}
										}
										else
										{
											Object[] counter = QbUtil.toArray(cRTValues[k]);
											tblCol = Aggregation.getComputedValue(report.colInfo[k].getAggregation(), counter);
										}
										rCol.addData(tblCol);
									}
									else
									{
										for (int m=0;m<numRow;m++)
										{
											if(cRTValues[k].size() > m)
												tblCol = cRTValues[k].elementAt(m);
											else
											{
												if (report.colInfo[k].isRepeatBreakField())
													tblCol =  masterValues[k];
												else
													tblCol = "";
								
												if(cRTValues[k].size() > 0)
													drillDownValue = cRTValues[k].elementAt(0);
												else
													drillDownValue = masterValues[k];
											}
											rCol.addData(tblCol);
										} // m
									}
							
									// All collected values are also kept as actual data, whatever
									// was displayed.
									int aDataSize = cRTValues[k].size();
									for (int m = 0; m < aDataSize; m++)
										rCol.addActualData(cRTValues[k].elementAt(m));

									rCol.setDrillDownData(drillDownValue);
									// Clears the column, then seeds it with the current record,
									// which opens the next group. Row-break columns are seeded
									// only from the changed break column's index onward, so
									// row-break columns before it start the new group empty.
									cRTValues[k].removeAllElements();
									currentRT[j].addColumn(rCol);
									if((!report.colInfo[k].isRowBreak() || k>=report.breakColIndex[i]) && report.colInfo[k].getFormula() == null)
									{
										cRTValues[k].addElement(report.colData[report.colInfo[k].getMapping()].getData(recNo));
										masterValues[k] = report.colData[report.colInfo[k].getMapping()].getData(recNo);
									}
								} // for k
								// add formula columns to the reportTable
								FormulaParser parser = null;
								for (int k = 0; k < nCol; k++)
								{
									if (report.colInfo[k].getFormulaObj() == null)
									{
										String formula = report.colInfo[k].getFormula();
										if (formula != null)
										{
											int sqlType = report.colInfo[k].getDataType();
											if (parser == null)
												parser = new FormulaParser(currentRT[j], report);
                      
											// Each formula column is reset and recomputed row by
											// row, replacing the placeholder values added above.
											// With aggregation on, it has a single row.
											if (report.isAggregationOn())
												numRow = 1;
                      
											Object tblCol = null;
											currentRT[j].getColumn(k).resetData();
											for (int m = 0; m < numRow; m++)
											{
												tblCol = parser.parse(formula, sqlType, m);
												currentRT[j].getColumn(k).addData(tblCol);
											}
										}
									}
									else
									{
										Formula formula = report.colInfo[k].getFormulaObj();
										if (formula != null)
										{                      
											if (report.isAggregationOn())
												numRow = 1;
                      
											Object tblCol = null;
											currentRT[j].getColumn(k).resetData();
											for (int m = 0; m < numRow; m++)
											{
												try
												{
													tblCol = (formula.getValue(currentRT[j], m, 1, 1, 1, 1, report, null, null));
												} 
												catch(Exception ex)
												{
													LOGGER.log(Level.FINER, "Can't add formula data to report column", ex);
													tblCol = null;
												}
												currentRT[j].getColumn(k).addData(tblCol);
											}
										}
									}
								}
								// The next group starts with one row, the record that caused the
								// change, in a fresh lowest-level table.
								numRow=1;
								currentRT[j] = new ReportTable (pTable);
							}// end lowest level
							// add header and footer

							if(j < pTable.dataHeader.length && j>=0)
							{
								currentRT[j].setHeader(pTable.dataHeader[j]);
								currentRT[j].setFooter(pTable.dataFooter[j]);
							}
						} // for j
						// leave the break column loop
						i=numBreakCol;
					} // end else
				} // end for i
			} // end for recNo
    
			// After the last record, the open tables are closed bottom-up. The lowest level is
			// filled from the last group just as inside the scan, and i == -1 attaches the stored
			// top-level tables to cTbl itself.
			for (int i = numBreakCol - 1; i>=-1; i--)
			{
				if(i>-1)
					storedRT[i].addElement(currentRT[i]);

				if(i<numBreakCol-1)
				{
					ReportTreeTable prtt = cTbl;
					if(i>-1)
						prtt = (ReportTreeTable)currentRT[i];

					Vector cVect = storedRT[i+1];
					for (int k=0;k<cVect.size();k++)
					{
						ReportTable temprt = (ReportTable)cVect.elementAt(k);
						prtt.addSubTable(temprt);
					}
					cVect.removeAllElements();
				}
				else
				{
					for (int k = 0; k < nCol; k++)
					{
						Object tblCol = null;
						Object drillDownValue = null;
						Properties treeProp = new Properties ();
						treeProp.put("DataSetTree",dataSetTree[k]);
						ReportColumn rCol = new ReportColumn(pTable.getColumn(k), treeProp);
						rCol.resetData();
						if(report.isAggregationOn())
						{
							if(report.colInfo[k].isRowBreak() || report.colInfo[k].getFormula() != null)
							{
								if(cRTValues[k].size() > 0)
									tblCol = cRTValues[k].elementAt(0);
								else
								{
									if (report.colInfo[k].isRepeatBreakField())
										tblCol =  masterValues[k];
									else
										tblCol = "";
							
									drillDownValue = masterValues[k];
								}
							}
							else
							{
								Object[] counter = QbUtil.toArray(cRTValues[k]);
								tblCol = Aggregation.getComputedValue(report.colInfo[k].getAggregation(), counter);
							}
							rCol.addData(tblCol);
						}
						else
						{
							for (int m=0;m<numRow;m++)
							{
								if(cRTValues[k].size() > m)
									tblCol = cRTValues[k].elementAt(m);
								else
								{
									if (report.colInfo[k].isRepeatBreakField())
										tblCol =  masterValues[k];
									else
										tblCol = "";
			
									if(cRTValues[k].size() > 0)
										drillDownValue = (cRTValues[k].elementAt(0));
									else
										drillDownValue = masterValues[k];
								}
								rCol.addData(tblCol);
							} // m
						}              
						rCol.setDrillDownData(drillDownValue);
            
						int aDataSize = cRTValues[k].size();
						for (int m = 0; m < aDataSize; m++)            
							rCol.addActualData(cRTValues[k].elementAt(m));
                                    
						cRTValues[k].removeAllElements();
						currentRT[i].addColumn(rCol);
					}
					// As in the scan, formula columns are recomputed over the finished columns of
					// the last group.
					FormulaParser parser = null;

					for (int k = 0; k < nCol; k++)
					{
						if(report.colInfo[k].getFormulaObj() == null)
						{
							String formula = report.colInfo[k].getFormula();
							if (formula != null)
							{
								int sqlType = report.colInfo[k].getDataType();
								if (parser == null)
									parser = new FormulaParser(currentRT[i], report);
								
								if (report.isAggregationOn())
									numRow = 1;
                  							
								Object tblCol = null;
								currentRT[i].getColumn(k).resetData();
                  
								for (int m = 0; m < numRow; m++)
								{
									tblCol = parser.parse(formula, sqlType, m);
									currentRT[i].getColumn(k).addData(tblCol);
								}
							}
						}
						else
						{
							Formula formula = report.colInfo[k].getFormulaObj();
							if (formula != null)
							{
								if (report.isAggregationOn())
									numRow = 1;
               				
								Object tblCol = null;
								currentRT[i].getColumn(k).resetData();
               				
								for (int m = 0; m < numRow; m++)
								{
									try
									{
										tblCol = formula.getValue(currentRT[i], m, 1, 1, 1, 1, report, null, null);
									} 
									catch(Exception ex)
									{
										LOGGER.log(Level.FINER, "Can't add formula data to report column", ex);
										tblCol = null;
									}
									currentRT[i].getColumn(k).addData(tblCol);
								}
							}
						}
					}
				} // last breakcol
			}
  
			return cTbl;
		}
		return null;
	}

	/**
	 * Address from a prefix, the column index and a running number: column 3 gives SUMT_3_
	 * followed by the next number.
	 */
	private static String getAddress(int j)
	{
		return "SUMT_" + j + "_" + QbUtil.nextNumber();
	}

	private static String getColumnAddress(int j)
	{
		return "SUMCOL_" + j + "_" + QbUtil.nextNumber();
	}
	
	
	/**
	 * Numbers only the direct subtables 0, 1, 2 and so on by position; deeper subtables keep their
	 * numbers.
	 */
	private void setTableNumber(ReportTreeTable cTbl)
	{
		for (int i = 0; i < cTbl.getSubTable().size(); i++)
		{
			 cTbl.getSubTable(i).setTableNumber(i);
		}
	}
	
	
	/**
	 * Recurses through tree tables down to every leaf table and overwrites every row of the given
	 * column with the break value.
	 */
	private void setRepeatBreakField(ReportTable table, int columnIndex, Object fieldName)
	{
		if (table instanceof ReportTreeTable)
		{
			ReportTreeTable treeTable = (ReportTreeTable)table;
			for (int i = 0; i < treeTable.getSubTable().size(); i++)
			{
				setRepeatBreakField(treeTable.getSubTable().elementAt(i), columnIndex, fieldName);
			}
		}
		else
		{
			ReportColumn column = table.getColumn(columnIndex);
			for (int i = 0; i < column.getDataCount(); i++)
			{
				column.setData(i, fieldName);
			}
		}
	}

	/**
	 * Moves formatting recorded on this table onto the rebuilt subtables by following each key's
	 * path of subtable indexes from cTbl down. A negative or out-of-range index is skipped and the
	 * walk stays where it is, so path [1, 5] with 3 subtables at the second level puts the cell on
	 * subtable 1.
	 */
	private ReportTreeTable copyFormattedInfo(ReportTreeTable cTbl)
	{
		for (int i = 0; i < cTbl.getColumnCount(); i++)
		{
			Hashtable formattedCellsTable = ((ReportTable)cTbl).getColumn(i).getFormattedCellsTable();

			if (formattedCellsTable != null)
			{
				LOGGER.finest("formattedCellsTable is not null");
				ReportTable table;
				Enumeration keys = formattedCellsTable.keys();
				while (keys.hasMoreElements())
				{
					FormattedRowKey key = (FormattedRowKey) keys.nextElement();

					int tree[] = key.getTreeStructure();
					FormattedCell cell = (FormattedCell) formattedCellsTable.get(key);

					if (tree != null && cell != null)
					{
						table = cTbl;
						for (int element : tree)
						{
							if (table instanceof ReportTreeTable && element >= 0 && element < ((ReportTreeTable) table).countSubTable())
								table = ((ReportTreeTable) table).getSubTable(element);
						}

						table.getColumn(i).addFormattedCell(cell);
					}
				}
			}
		}
  
		// Formatted rows are added to every table reached along the path, not only the last one:
		// path [0, 2] adds the row to subtable 0 and to its subtable 2.
		if (cTbl.getFormattedRows() != null)
		{
			Enumeration keys = cTbl.getFormattedRows().keys();
			while (keys.hasMoreElements())
			{
				FormattedRowKey key = (FormattedRowKey) keys.nextElement();
				int tree[] = key.getTreeStructure();
				if (tree!=null)
				{
					ReportTable table = cTbl;
					
					for (int j = 0; j < tree.length - 1; j++)
						;
	
					for (int element : tree)
					{
						if (table instanceof ReportTreeTable)
						{
							ReportTreeTable treeTable = (ReportTreeTable)table;
							if (element>=0 && element<treeTable.countSubTable())
							{
								table = ((ReportTreeTable)table).getSubTable(element);
								table.addFormattedRow(key, cTbl.getFormattedRows().get(key));
							}
						}
					}
				}
			}
		}
		return cTbl;
	}

    
	/**
	 * reformat and the superclass write run before formatTable rebuilds the tree. A failure in
	 * formatTable is only logged at FINER and never thrown to the caller.
	 */
	public void write(DataOutput out) throws IOException 
	{
  		reformat();
  
		super.write(out);

		try 
		{
			formatTable();
		} 
		catch (Exception ex) 
		{
			LOGGER.log(Level.FINER, "Can't format table", ex);
		}
	}
    
  
	/**
	 * Walks down from the given level to the first break level marked top-N. There the tree table
	 * sorts its subtables by that break column and keeps the first getTopN sorted indexes: top 3
	 * of 10 keeps 3, and top 5 of 2 keeps both. Leaf tables reached with no marked level sort the
	 * top-N column and pass the kept indexes to every column.
	 */
	public void topN(ReportTable table, Report report, int level)
	{
		if(table instanceof ReportTreeTable)
		{
			Vector subTable = ((ReportTreeTable)table).getSubTable();
			if(report.breakColInfo[level].isTopN())
			{
				int colIndex = 0;
				for (int i = 0; i < report.colInfo.length; i++)
				{
					// Matches by identity with this level's break column info; index 0 is used if
					// nothing matches.
					if(report.colInfo[i] == report.breakColInfo[level])
						colIndex = i;
				}
				int [] sortedIndex = ((ReportTreeTable)table).sort(colIndex, true);
				if (sortedIndex != null)
				{
					int size = report.getTopN()<sortedIndex.length ? report.getTopN() : sortedIndex.length;
					int [] sortedTopNIndex = new int [size];
					for(int i=0; i<size; i++)
					{ 
						sortedTopNIndex[i] = sortedIndex[i];
					}
					((ReportTreeTable)table).setTopNTable(sortedTopNIndex);
				}
			}
			else
			{
				for (int i = 0; i < subTable.size(); i++)
				{
					topN((ReportTable)subTable.elementAt(i), report, level + 1);
				}
			}
		}
		else
		{
			int colIndex = 0;
			// The last column marked top-N wins; column 0 is used if none is marked.
			for (int i = 0; i < report.colInfo.length; i++)
			{
				if(report.colInfo[i].isTopN())
					colIndex = i;
			}
      
			ReportColumn column = table.getColumn(colIndex);
			int [] sortedIndex = null;
			// Without aggregation the displayed values are sorted; with it, the collected actual
			// data is.
			if(!report.isAggregationOn())
				sortedIndex = column.sort(report.isAscending());
			else
				sortedIndex = column.sortActualdata(report.isAscending());
      
			// With no sort result, top-N data is cleared on every column.
			if (sortedIndex == null)
			{
				for (int i = 0; i < getColumnCount(); i++)
				{
					table.getColumn(i).setTopNData(null, false, (short)0);
				}
			}
			else
			{
				int size = report.getTopN() < sortedIndex.length ? report.getTopN() : sortedIndex.length;
				int [] sortedTopNIndex = new int [size];
				for (int i = 0; i < size; i++)
				{
					sortedTopNIndex[i] = sortedIndex[i];
				}
        				
				for (int i = 0; i < table.getColumnCount(); i++)
				{
					// Aggregated columns pass their aggregation type; the others pass 0.
					short aggr = 0;
					if(report.colInfo[i].isAggregatedColumn())
						aggr = report.colInfo[i].getAggregation();
            			
					table.getColumn(i).setTopNData(sortedTopNIndex, report.colInfo[i].isRowBreak(), aggr);
				}
			}
      
		}
	} // topN
}
